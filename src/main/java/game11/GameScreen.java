/*
 * Runs the in-world screen. It owns the static lists of fighters, effects, floating numbers,
 * boats, queued moves and queued attack packets. Other code adds to these lists, and update drains
 * and ages them once per frame. paint draws them back to front, merging the y-sorted fighters with
 * map layer 3 so characters and objects overlap by depth, and then draws the HUD, chat and soft
 * keys on top. Commands built in the constructor carry action codes that handleAction switches on,
 * mostly to send requests through ClientState or open menus. cinitclone builds the shared static
 * state and clears nulls it, so cinitclone must run again after clears before the screen is used.
 */
package game11;

import game11.com.silvershield.onepiece.GameMidlet;
import javax.microedition.lcdui.Graphics;

/**
 * Instance state is the command set, the tint rectangle and the merge cursors. Almost everything
 * else is static and shared with the rest of the game through direct field access and
 * Game.gameScreen.
 */
public final class GameScreen extends BaseScreen {

   /**
    * The session's own fighter. It is compared by identity to exempt it from the effect budget,
    * the low-graphics distance cull and the show-others filter.
    */
   public static Player player;

   /**
    * The selected fighter. update clears it, together with the center command, once it goes off
    * the map.
    */
   public static Fighter focusChar;

   /**
    * The fighter that per-character actions such as request, chat, invite, inspect, clan invite
    * and challenge are about. Those actions do nothing while it is null.
    */
   public static Fighter menuTarget;

   /**
    * The second fighter for paintDualInfo in dual view. While it is null, update fills it with the
    * first other side-type-0 fighter it meets.
    */
   public static Fighter otherChar;

   /**
    * Every fighter on the map, re-sorted by y in each paint. Entries marked offMap stay until
    * update removes them or their fade runs out.
    */
   public static ObjectList vecPlayers;

   /**
    * Staging list for new effects. update moves an entry into vecEffect only after its prepare()
    * succeeds, so code can add effects at any time without touching the list being painted.
    */
   private static ObjectList vecEffTam;

   /**
    * Live effects, kept with active entries ahead of pooled ones. An effect's layer (-1, 0 or 1)
    * decides at which point of paint it is drawn.
    */
   public static ObjectList vecEffect;

   /**
    * Floating numbers. They are inserted in the same active-before-pooled order as vecEffect and
    * painted in two passes, layer 0 and then layer 1.
    */
   public static ObjectList vecNum;

   /**
    * Boats. Each one is also in map layer 3, so it takes part in the depth merge.
    */
   public static ObjectList vecBoat;

   /**
    * Queued position updates. update empties the whole list every frame and applies only the
    * entries not marked done.
    */
   public static ObjectList vecObjMove;

   /**
    * Queued attack packets, consumed from the head by update.
    */
   public static ObjectList vecObjFire;

   /**
    * Map effects. They are painted in two passes around the character pass and removed once done.
    */
   private static ObjectList vecMapEffect;

   /**
    * Cursor into the y-sorted vecPlayers during the depth merge in paint.
    */
   private int playerDrawIndex;

   /**
    * Cursor into map layer 3 during the same merge.
    */
   private int objectDrawIndex;

   /**
    * The fighter currently considered by the merge. Once every real fighter has been used it is
    * sentinelChar.
    */
   private Fighter drawChar;

   // Placeholder drawn last when all characters have been handled
   private Fighter sentinelChar = new Fighter();

   /**
    * Scratch sprite shared by the merge loop and paintLayer.
    */
   private static Sprite drawSprite;

   /**
    * Stands in for layer 3 once that layer is exhausted. Its y of 10000 lets every remaining
    * fighter draw.
    */
   private static Sprite sentinelSprite;

   /**
    * Paints the HUD and chat and handles world keys for this screen.
    */
   public static GameWorld gameWorld;

   /**
    * For every command, the second constructor argument is the action code handleAction receives.
    * The optional third argument arrives there as the index.
    */
   public Button cmdFocusAction;

   public Button cmdAskConfirm;

   public Button cmdSelectMode;

   public Button cmdAskLogout;

   public Button cmdReturn;

   public Button cmdChangeStatus;

   public Button cmdToggleStatus;

   public Button cmdTaskList;

   public Button cmdCharRequest;

   /**
    * Also the confirm button of the logout question (action 27). It shares action 13 with
    * cmdConfirmLogout.
    */
   public Button cmdLogout;

   private Button cmdChat;

   public Button cmdChatWith;

   public Button cmdSettings;

   public Button cmdController;

   public Button cmdInvite;

   public Button cmdNavigator;

   public Button cmdListRequest;

   public Button cmdInbox;

   public Button cmdTouchType;

   public Button cmdChoice;

   public Button cmdConfirm;

   public Button cmdViewPlayer;

   public Button cmdSpectateMenu;

   public Button cmdSpectateExit;

   public Button cmdConfirmLogout;

   public Button cmdTextInput;

   public Button cmdInspect;

   public Button cmdAccount;

   private Button cmdAccountSubmit;

   private Button cmdStatusMenu;

   public Button cmdClan;

   public Button cmdClanInfo;

   public Button cmdClanInvite;

   private Button cmdToggleOthers;

   private Button cmdAutoHp;

   private Button cmdAutoMp;

   private Button cmdAcceptParty;

   private Button cmdAcceptTrade;

   /**
    * update rebuilds it when the camera starts following another fighter, and switchToMe clears
    * it, so each visit to the screen builds a fresh one.
    */
   private Button cmdViewOther;

   public Button cmdQueue;

   public Button cmdQuickChat;

   public Button cmdSendRequest;

   public Button cmdLockChat;

   private Button cmdShowExtras;

   private Button cmdOptionsPanel;

   public Button cmdChallenge;

   public Button cmdSpecial;

   public Button cmdMenu;

   public Button mapCommand;

   public Button inventoryCommand;

   public Button reviveCommand;

   public static Button cmdFocusInfo;

   public static Button cmdExtra;

   public static Button cmdLogin;

   /**
    * Count of unread inbox messages, recomputed from zero by countUnread.
    */
   public static int flaggedCount;

   /**
    * While true, the camera targets camBase minus camOffset instead of following a fighter.
    * setViewMode turns it off.
    */
   public static boolean freeCamera;

   /**
    * While true, and the camera is not free, the play-mode camera keeps its current target.
    */
   public static boolean cameraLocked;

   public static boolean dualView;

   /**
    * Distance the free camera has been pushed by keys. It is subtracted from camBaseX, so adding
    * 10 moves the target 10 px toward smaller x.
    */
   public static int camOffsetX;

   public static int camOffsetY;

   /**
    * Camera position captured when free movement began.
    */
   public static int camBaseX;

   public static int camBaseY;

   /**
    * Set to 40 on every free-camera key move.
    */
   public static int camMoveTimer;

   public static int idleTicks;

   /**
    * Drawn in front of the characters with paintFront and advanced with tick() in each update.
    */
   public static MapTarget overlayTop;

   /**
    * Drawn behind the characters with paintBack and advanced with update() in each update.
    */
   public static MapTarget overlayBottom;

   /**
    * 0 is normal play with player input. Any other value is spectating, with camera keys and the
    * spectate soft keys.
    */
   public static byte viewMode;

   /**
    * When set during spectating, the camera follows this fighter. When null, the camera stays
    * under key control.
    */
   public static Fighter spectateTarget;

   public static boolean spectateStarted;

   public static boolean spectateEnded;

   /**
    * Toggled by action 55 and saved through DataSaver.
    */
   public static boolean showExtras;

   /**
    * Shared by the text-input dialog (actions 33, 34) and the account dialog (36, 37). Whichever
    * dialog opened last holds it.
    */
   private WindowFrame inputFrame;

   public static ObjectList vecPoints;

   public static int reservedValue;

   /**
    * While positive, the play camera follows another fighter. update counts it down, and at zero
    * the view-other command is withdrawn.
    */
   public static int followTimer;

   /**
    * Vertical shift added to the status line and to the boss panels.
    */
   public static int hudOffsetY;

   /**
    * Task entries. They are updated every frame, painted in the world, and shown as panels stacked
    * at the right edge of the HUD.
    */
   public static ObjectList vecBigBossLittleGraden;

   public static boolean showPlayerNames;

   public static boolean showDamage;

   /**
    * When off, other players' characters and bubbles are not drawn. Action 43 toggles it.
    */
   public static boolean showOthers;

   public static boolean showChat;

   public static boolean showHudLayer;

   public static boolean showChatBubbles;

   /**
    * While set, isHidden returns true for every layer, whatever the other flags say.
    */
   public static boolean hideAll;

   public static boolean showMenuLayer;

   public static boolean autoPickup;

   public static boolean autoRevive;

   public static boolean autoBuff;

   public static boolean autoHeal;

   public static boolean autoSkill;

   public static StatusEffect statusEffect;

   public static boolean inTutorial;

   /**
    * The tint rectangle in map coordinates. A width of 0 or less turns it off.
    */
   public int overlayX;

   public int overlayY;

   public int overlayW;

   public int overlayH;

   /**
    * ARGB colour. Its alpha byte decides whether fillOverlay blends.
    */
   public int overlayColor;

   /**
    * When true, the tint covers the whole tile map instead of the rectangle.
    */
   public boolean overlayFullMap = false;

   /**
    * Any non-zero value replaces the whole map drawing with the rain scene.
    */
   public static byte rainMode;

   /**
    * Per-frame shake offsets, recomputed at the start of every paint.
    */
   public static int shakeX;

   public static int shakeY;

   /**
    * Rain drops in screen coordinates; paint adds the camera position to them.
    */
   private static ObjectList vecRain;

   /**
    * Half-height of the central rain band, one sixth of the screen height when set up.
    */
   private static int rainBand;

   /**
    * Unpooled live effects counted by the last update; canAddEffect reads it.
    */
   private static int activeEffectCount;

   /**
    * Frames the pending notice has been shown. At 50 the options panel opens.
    */
   private static int noticeTicks;

   private static ObjectList vecDust;

   // The map's object spawns (MobSpawn, ObjectSpawn) that readGameObjects rebuilds.
   public static ObjectList vecSpawns;

   static {
      // Registers the class and then builds the initial shared state.
      Static.regClass(103);
      cinitclone();
   }

   /**
    * Gives every static field it sets a fresh list or its default. A list obtained from before
    * this call stays the old instance.
    */
   public static void cinitclone() {
      player = new Player();
      focusChar = null;
      otherChar = null;
      vecPlayers = new ObjectList("GameScreen.vecPlayers");
      // The session's own player is on the world's list from the start.
      vecPlayers.addElement(player);
      vecEffTam = new ObjectList("GameScreen.vecEffTam");
      vecEffect = new ObjectList("GameScreen.vecEffect");
      vecNum = new ObjectList("GameScreen.vecNum");
      vecBoat = new ObjectList("GameScreen.vecBoat");
      vecObjMove = new ObjectList("GameScreen.vecObjMove");
      vecObjFire = new ObjectList("GameScreen.vecObjFire");
      vecMapEffect = new ObjectList();
      sentinelSprite = new Sprite();
      gameWorld = new GameWorld();
      flaggedCount = 0;
      freeCamera = false;
      cameraLocked = false;
      dualView = false;
      idleTicks = 0;
      viewMode = 0;
      spectateTarget = null;
      spectateStarted = false;
      spectateEnded = false;
      showExtras = true;
      GameData.mapType = -1;
      reservedValue = 0;
      hudOffsetY = 0;
      vecBigBossLittleGraden = new ObjectList("GameScreen.vecBigBossLittleGraden");
      new ObjectList("GameScreen.getItemLittle");
      showPlayerNames = true;
      showDamage = false;
      showOthers = true;
      showChat = false;
      showHudLayer = true;
      showChatBubbles = true;
      hideAll = false;
      showMenuLayer = true;
      autoPickup = false;
      autoRevive = false;
      autoBuff = false;
      autoHeal = false;
      autoSkill = false;
      rainMode = 0;
      shakeX = 0;
      shakeY = 0;
      vecRain = new ObjectList();
      // Computed once, from the screen height in effect at setup.
      rainBand = Layout.screenHeight / 6;
      noticeTicks = 0;
      vecDust = new ObjectList();
      vecSpawns = new ObjectList("GameScreen.vecSpawns");
   }

   /**
    * Clears the soft keys first, because super.switchToMe and setViewMode set them again for the
    * current mode. The spectate keys come from setViewMode.
    */
   public final void switchToMe() {
      Game.gameScreen.leftCommand = null;
      Game.gameScreen.rightCommand = null;
      Game.gameScreen.centerCommand = null;
      GameWorld.alertTicks = 0;
      super.switchToMe();
      Game.pendingScreen = null;
      this.setViewMode(viewMode);
      // A target kept from before gets its command back, as when it was chosen.
      if (focusChar != null && viewMode == 0 && !Game.touchMode) {
         this.centerCommand = focusChar.getMenuCommand();
      }
      // Dust particles left from the previous visit are dropped.
      vecDust.removeAllElements();
      if (Game.tileMap.isLoaded()) {
         // restoreMode 1 restores items, 2 restores skills and 3 restores both. Nothing is
         // restored until the tile map has loaded.
         if (Player.restoreMode == 1 || Player.restoreMode == 3) {
            Player.restoreItems((byte)7);
         }

         if (Player.restoreMode == 2 || Player.restoreMode == 3) {
            Player.restoreSkills();
         }
      }

      // Makes update build a fresh view-other command the next time the camera follows someone.
      this.cmdViewOther = null;
      countUnread();
      TabPanel.updated = false;
      // TabPanel.updated ends true only if at least one tab of the title panel has new content. It
      // stays false when there is no title or no panel.
      if (player.titleInfo != null && Game.tabPanel != null) {
         for(int i = 0; i < Game.tabPanel.tabs.size(); ++i) {
            if (((Tab)Game.tabPanel.tabs.elementAt(i)).hasNew) {
               TabPanel.updated = true;
               break;
            }
         }

      }
   }

   /**
    * Shows the world once the map has arrived (handleMapEnter), in place of the waiting box of the
    * character selection; mode is the view mode it opens in.
    */
   public final void enterMap(byte mode) {
      viewMode = mode;
      Game.closeDialog();
      this.switchToMe();
   }

   /**
    * Records screen state 2 with Game when another screen takes over.
    */
   public final void onHide() {
      Game.screenState = 2;
   }

   /**
    * Recounts from zero, so the result stays 0 when there is no inbox or no message list.
    */
   public static void countUnread() {
      flaggedCount = 0;
      if (Game.inboxPanel != null && Game.inboxPanel.messages != null) {
         for(int i = 0; i < Game.inboxPanel.messages.size(); ++i) {
            if (((InboxMessage)Game.inboxPanel.messages.elementAt(i)).unread) {
               ++flaggedCount;
            }
         }

      }
   }

   /**
    * Builds every command with its action code. In key mode the soft keys start as the focus
    * action on the right and the menu return on the left; touch mode leaves them empty.
    */
   public GameScreen() {
      this.cmdFocusAction = new Button(Strings.focusActionText, 0, this);
      this.cmdAskConfirm = new Button(Strings.askConfirmText, 1, this);
      this.cmdConfirm = new Button(Strings.confirmText, 2, 0, this);
      this.cmdSelectMode = new Button(Strings.selectModeText, 3, 1, this);
      this.cmdAskLogout = new Button(Strings.backText, 27, 2, this);
      this.cmdViewPlayer = new Button(Strings.viewPlayerText, 28, this);
      this.cmdReturn = new Button(Strings.menuText, 6, 0, this);
      this.cmdChangeStatus = new Button(Strings.changeStatusText, 7, 0, this);
      this.cmdToggleStatus = new Button(Strings.toggleStatusText, 8, 0, this);
      cmdFocusInfo = new Button(Strings.infoText, 9, 0, this);
      this.cmdTaskList = new Button(Strings.taskText, 10, 0, this);
      this.cmdCharRequest = new Button(Strings.requestText, 11, 0, this);
      cmdLogin = new Button(Strings.loginText, 12, 0, this);
      this.cmdLogout = new Button(Strings.logoutText, 13, 0, this);
      this.cmdConfirmLogout = new Button(Strings.backText, 13, 0, this);
      this.cmdChat = new Button(Strings.chatText, 14, 0, this);
      this.cmdChatWith = new Button(Strings.chatText, 15, 0, this);
      this.cmdSettings = new Button(Strings.settingsText, 16, 0, this);
      this.cmdController = new Button(Strings.okText, 17, 0, this);
      this.cmdInvite = new Button(Strings.inviteText, 20, this);
      this.cmdNavigator = new Button(Strings.navigatorText, 21, this);
      this.cmdListRequest = new Button(Strings.listText, 22, this);
      this.cmdInbox = new Button(Strings.inboxText, 23, this);
      this.cmdInbox.showBadge = true;
      this.cmdTouchType = new Button(Strings.touchTypeText, 24, this);
      this.cmdChoice = new Button(Strings.choiceText, 26, this);
      this.cmdSpectateMenu = new Button(Strings.settingsText, 29, this);
      // In touch mode the spectate menu button is replaced by its soft-key form.
      if (Game.touchMode) {
         this.cmdSpectateMenu = Assets.toSoftKey(this.cmdSpectateMenu, 1);
      }

      this.cmdSpectateExit = new Button(Strings.backText, 30, this);
      this.cmdTextInput = new Button(Strings.inputText, 33, this);
      this.cmdInspect = new Button(Strings.inspectText, 35, this);
      this.cmdAccount = new Button(Strings.accountPrefix + " " + Strings.accountText, 36, this);
      this.cmdAccountSubmit = new Button(Strings.accountSubmitText, 37, this);
      new Button(Strings.backText, 38, this);
      this.cmdStatusMenu = new Button(Strings.statusMenuText, 39, this);
      this.cmdClan = new Button(Strings.clanText, 40, this);
      this.cmdClanInvite = new Button(Strings.clanInviteText, 41, this);
      this.cmdClanInfo = new Button(Strings.clanInfoText, 42, this);
      this.cmdToggleOthers = new Button(Strings.showOthersText, 43, this);
      this.cmdViewOther = new Button(Strings.viewPlayerText, 47, this);
      this.cmdQueue = new Button(Strings.queueText, 48, this);
      this.cmdQuickChat = new Button(Strings.quickChatText, 49, this);
      this.cmdSendRequest = new Button(Strings.infoText, 52, this);
      this.cmdLockChat = new Button("LockChat", 53, this);
      this.cmdShowExtras = new Button(Strings.showExtrasText, 55, this);
      this.cmdOptionsPanel = new Button(Strings.optionsPanelText, 57, this);
      this.cmdChallenge = new Button(Strings.challengeText, 58, this);
      this.cmdSpecial = new Button(Strings.specialText, 59, this);
      // The world menu (action 4) sits on the left soft key beside the inventory.
      this.cmdMenu = new Button(Strings.menuText, 4, this);
      // Map and inventory open the menu screen at the tab of keys 14 and 13.
      this.mapCommand = new Button(Strings.mapText, 60, 14, this);
      this.inventoryCommand = new Button(Strings.inventoryText, 60, 13, this);
      this.reviveCommand = new Button(Strings.reviveText, 61, this);
      if (!Game.touchMode) {
         this.rightCommand = this.cmdFocusAction;
         this.leftCommand = this.cmdReturn;
      }

      new BattleAnimation();
   }

   /**
    * Dispatches a pressed command by action code, with index carrying the option the command was
    * built with. Cases whose focus or menuTarget is null fall out of the switch and do nothing.
    */
   public final void handleAction(int action, int index) {
      ObjectList list;
      switch(action) {
      case 0:
         // Interacts only with a focused fighter that is still on the map.
         if (focusChar != null && !focusChar.offMap) {
            player.interact();
            return;
         }
         break;
      case 1:
         (list = new ObjectList()).addElement(new Button(Strings.askConfirmText, 2, 1, this));
         list.addElement(this.cmdConfirm);
         Game.showConfirm(Strings.confirmTitle, list, true);
         return;
      case 2:
         // Index 0 asks again with a button of index 2. Index 1 sends exit code 1 and index 2
         // sends exit code 0; both close the dialog.
         if (index == 0) {
            Game.showConfirm(Strings.confirmAgainTitle, new Button(Strings.confirmText, 2, 2, this), true);
            return;
         }

         if (index == 1) {
            ClientState.getInstance().sendExit((byte)1);
            Game.closeDialog();
            return;
         }

         if (index == 2) {
            ClientState.getInstance().sendExit((byte)0);
            Game.closeDialog();
            return;
         }
         break;
      case 3:
         ClientState.getInstance().sendSelectMode((byte)index);
         Game.closeDialog();
         return;
      case 4:
         Game.menu.show(this.createMainMenu(), 2, Strings.menuText);
         return;
      case 5:
         ClientState.getInstance().sendChangeStatus((byte)index, (byte)0);
         Game.closeDialog();
         return;
      case 6:
         // Returns to character selection. It sets loading mode 0, makes this screen the selection
         // screen's parent so it can come back, and stops the player before every dialog closes.
         ClientState.getInstance().sendReturn();
         Game.loadingScreen.setMode((byte)0);
         Game.listCharScreen.parentScreen = this;
         player.stopMoving();
         Game.closeAll();
         // For map types 10, 14, 15 and 16 the event marker is switched on as well.
         if (GameData.mapType != 10 && GameData.mapType != 14 && GameData.mapType != 15 && GameData.mapType != 16) {
            break;
         }

         EventMarker.setActive(true);
         return;
      case 7:
         // Status changes are refused while the player's hp is 0 or less.
         if (player.hp <= 0) {
            Game.showMessage(Strings.deadMessage);
            return;
         }

         list = new ObjectList();

         // Builds seven entries: index -1 for the default status, then for i from 0 to 5 status i
         // + 3 with icon frame (i + 3) * 3. For example, i = 0 gives status 3 and frame 9.
         for(int i = -1; i < 6; ++i) {
            Button item;
            if (i == -1) {
               item = new Button(Strings.defaultStatusText, 5, -1, this);
            } else {
               (item = new Button(Strings.statusNames[i + 3], 5, i + 3, this)).setIcon(Assets.iconSheet, 3, (i + 3) * 3, 0);
            }

            list.addElement(item);
         }

         Game.menu.show(list, 2, Strings.changeStatusText);
         return;
      case 8:
         if (player.hp <= 0) {
            Game.showMessage(Strings.deadMessage);
            return;
         }

         // Mode 0 sends -1 to turn the status on; any other mode sends 0 to turn it off.
         if (player.mode == 0) {
            ClientState.getInstance().sendChangeStatus((byte)-1, (byte)0);
            GameWorld.showNotice(Strings.statusOnMessage, Fonts.notice);
            return;
         }

         ClientState.getInstance().sendChangeStatus((byte)0, (byte)0);
         GameWorld.showNotice(Strings.statusOffMessage, Fonts.notice);
         return;
      case 9:
         if (focusChar != null) {
            focusChar.showInfo();
            return;
         }
         break;
      case 10:
         if (Player.questList.size() > 0) {
            TaskScreen.getInstance().refresh();
            TaskScreen.getInstance().show(Game.gameScreen);
            return;
         }
         break;
      case 11:
         if (menuTarget != null) {
            ClientState.getInstance().sendCharRequest((byte)0, menuTarget.charId);
            return;
         }
         break;
      case 12:
         Game.loginScreen.switchToMe();
         // With a stored user name it logs in again with the saved fields. Otherwise the login
         // screen simply stays shown.
         if (Game.loginScreen.userField.getString().length() > 0) {
            Game.loginScreen.login(false, (byte)0, Game.loginScreen.userField.getString(), Game.loginScreen.passwordField.getString());
            return;
         }

         Game.loginScreen.switchToMe();
         return;
      case 13:
         // Clears the chosen server before returning to login.
         ServerSelect.selectedIndex = -1;
         Game.loginScreen.switchToMe();
         return;
      case 14:
         Game.chatPanel.show(Game.gameScreen);
         return;
      case 15:
         if (menuTarget != null) {
            openChatWith(menuTarget.name);
            return;
         }
         break;
      case 16:
         ObjectList settings = this.createSettingList();
         Game.menu.show(settings, 2, Strings.settingsText);
         return;
      case 17:
         // The controller starts only on an uncovered world screen: no menu, no dialog, and the
         // player not locked.
         if (Game.currentScreen == this && !Game.menu.showing && Game.currentDialog == null && !player.locked) {
            Controller.getInstance().start();
            return;
         }
         break;
      case 18:
         // When auto HP is on, it is switched off and saved at once and the open settings menu is
         // refreshed. When it is off, the setup screen opens and turning it on is left to that
         // screen.
         if (Player.autoHp) {
            Player.autoHp = false;
            DataSaver.saveAutoHp();
            this.refreshSettingList();
            return;
         }

         AutoHpScreen autoHpScreen;
         (autoHpScreen = new AutoHpScreen()).init();
         Game.showForm(autoHpScreen);
         return;
      case 19:
         KeySetupScreen keySetupScreen;
         (keySetupScreen = new KeySetupScreen()).init();
         Game.showForm(keySetupScreen);
         return;
      case 20:
         if (menuTarget != null) {
            ClientState.getInstance().sendRequest((byte)0, menuTarget.charId);
            return;
         }
         break;
      case 21:
         // Shows the navigator once it has been opened. Until then it asks the server with request
         // type 2.
         if (Navigator.opened) {
            Navigator.getInstance().show(this);
            return;
         }

         ClientState.getInstance().sendRequest((byte)2, 0);
         return;
      case 22:
         ClientState.getInstance().sendListRequest((byte)2, (byte)2, (byte)0);
         return;
      case 23:
         Game.inboxPanel.show(this);
         return;
      case 24:
         // Flips between touch types 0 and 1. In type 0 the button shows the alternative caption.
         if (GameWorld.touchType == 0) {
            GameWorld.touchType = 1;
         } else {
            GameWorld.touchType = 0;
         }

         this.cmdTouchType.caption = Strings.touchTypeText;
         if (GameWorld.touchType == 0) {
            this.cmdTouchType.caption = Strings.touchTypeAltText;
            GameWorld.showNotice(Strings.touchTypeOnMessage, Fonts.notice);
         } else {
            GameWorld.showNotice(Strings.touchTypeOffMessage, Fonts.notice);
         }

         // Saved as one byte under its record name. A failed save is only logged, and the new type
         // still applies.
         try {
            Rand.saveRecord("SUB_TYPETOUCH", new byte[]{GameWorld.touchType});
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Controls are reloaded and laid out again to match the new touch type.
         GameWorld.reloadControls();
         GameWorld.relayoutControls();
         return;
      case 25:
         if (Player.autoMp) {
            Player.autoMp = false;
            DataSaver.saveAutoMp();
            this.refreshSettingList();
            return;
         }

         AutoMpScreen autoMpScreen;
         (autoMpScreen = new AutoMpScreen()).init();
         Game.showForm(autoMpScreen);
         return;
      case 26:
         (list = new ObjectList()).addElement(new Button(Strings.choiceFirst, 54, 0, this));
         list.addElement(new Button(Strings.choiceSecond, 54, 1, this));
         Game.menu.show(list, 2, Strings.choiceText);
         return;
      case 27:
         Game.showConfirm(Strings.logoutQuestion, this.cmdLogout, true);
         return;
      case 28:
         if (menuTarget != null) {
            ClientState.getInstance().requestPlayerInfo(menuTarget.name);
            return;
         }
         break;
      case 29:
         // The spectate menu holds a stop entry plus every fighter whose fightState is not 0. Each
         // fighter entry carries its charId as the index for action 31.
         if (viewMode != 0) {
            list = new ObjectList();
            list.addElement(new Button(Strings.stopSpectateText, 32, this));

            for(int i = 0; i < vecPlayers.size(); ++i) {
               Fighter ch;
               if ((ch = (Fighter)vecPlayers.elementAt(i)).fightState != 0) {
                  list.addElement(new Button(Strings.spectatePrefix + ch.name, 31, ch.charId, this));
               }
            }

            Game.menu.show(list, 2, Strings.spectateTitle);
            return;
         }
         break;
      case 30:
         if (viewMode != 0) {
            ClientState.getInstance().sendLeaveView();
            return;
         }
         break;
      case 31:
         // Looked up as type 0. If no fighter is found, spectateTarget becomes null and the camera
         // returns to key control.
         spectateTarget = Fighter.findChar(index, (byte)0);
         return;
      case 32:
         spectateTarget = null;
         return;
      case 33:
         // The frame is built once; later opens only clear its text.
         if (this.inputFrame == null) {
            this.inputFrame = new WindowFrame();
            Button okButton = new Button(Strings.okText, 34, this);
            this.inputFrame.open(Strings.inputTitle, okButton, false, Strings.inputText);
         } else {
            this.inputFrame.input.setText("");
         }

         Game.showForm(this.inputFrame);
         return;
      case 34:
         ClientState.getInstance().sendText((byte)0, this.inputFrame.input.getText());
         Game.closeDialog();
         return;
      case 35:
         if (menuTarget != null) {
            ClientState.getInstance().sendAction((byte)6, menuTarget.charId, menuTarget.sideType, 0, "");
            return;
         }
         break;
      case 36:
         if (Game.hasServerList()) {
            this.showServerList();
            return;
         }

         if (Game.loginType == 1) {
            Game.showMessage(Strings.accountUnavailable);
            break;
         }

         this.inputFrame = Game.createInputFrame(Strings.accountTitle, Strings.accountSubmitText, this.cmdAccountSubmit);
         Game.showForm(this.inputFrame);
         return;
      case 37:
         // Reads every field's text. The account is sent only when there are at least two fields,
         // but the dialog closes and the sent message shows either way.
         if (this.inputFrame.fields != null) {
            String[] values = new String[this.inputFrame.fields.length];

            for(int i = 0; i < this.inputFrame.fields.length; ++i) {
               values[i] = this.inputFrame.fields[i].getText();
            }

            if (values.length >= 2) {
               ClientState.getInstance().sendAccount(values[0], values[1]);
            }
         }

         Game.closeDialog();
         Game.showMessage(Strings.accountSentMessage);
         return;
      case 38:
         Game.showConfirm(Strings.confirmLogoutQuestion, this.cmdConfirmLogout, true);
         return;
      case 39:
         (list = new ObjectList()).addElement(Game.gameScreen.cmdChangeStatus);
         list.addElement(Game.gameScreen.cmdToggleStatus);
         Game.menu.show(list, 2, Strings.statusMenuText);
         return;
      case 40:
         // Without clan state 1, a request is sent and the state is reset to 0. With it, the title
         // panel opens, created on first use from the player's title info.
         if (Player.clanState != 1) {
            ClientState.getInstance().sendClanAction((byte)9, "", 0, (byte)0);
            Game.showMessage(Strings.clanRequestMessage, true);
            Player.clanState = 0;
            return;
         }

         if (player.titleInfo != null) {
            if (Game.tabPanel == null) {
               Game.tabPanel = new TabPanel(player.titleInfo);
            }

            Game.tabPanel.show(this);
            return;
         }
         break;
      case 41:
         if (menuTarget != null) {
            ClientState.getInstance().sendClanAction((byte)10, "", menuTarget.charId, (byte)0);
            return;
         }
         break;
      case 42:
         if (menuTarget != null && menuTarget.titleInfo != null) {
            ClientState.getInstance().sendClanAction((byte)11, "", menuTarget.titleInfo.id, (byte)0);
            return;
         }
         break;
      case 43:
         showOthers = !showOthers;
         return;
      case 44:
         // The index is sent to the server and also stored as the player's new setting.
         ClientState.getInstance().sendSetting((byte)0, (byte)index);
         player.acceptParty = (byte)index;
         return;
      case 45:
         ClientState.getInstance().sendSetting((byte)1, (byte)index);
         player.acceptTrade = (byte)index;
         return;
      case 46:
         String info = "";

         try {
            // If reading the client info fails, the string stays empty. That, like any text of 10
            // characters or fewer, shows the no-info message.
            info = GameMidlet.formatInfo(GameMidlet.getClientInfo());
         } catch (Exception e) {
         }

         if (info != null && info.length() > 10) {
            Game.showMessage(info);
            return;
         }

         Game.showMessage(Strings.noInfoMessage);
         return;
      case 47:
         // Requests info about the first fighter in the list that is not the player, then stops.
         for(int i = 0; i < vecPlayers.size(); ++i) {
            Fighter ch;
            if ((ch = (Fighter)vecPlayers.elementAt(i)) != player) {
               ClientState.getInstance().requestPlayerInfo(ch.name);
               return;
            }
         }

         return;
      case 48:
         // With one queued entry it runs whatever its state. With several, entries at state 0 run
         // and the rest are reset to 0. So a press with states [0, 1] runs the first and readies
         // the second for the next press.
         if (Player.queue.size() == 0) {
            Game.showMessage(Strings.queueEmptyMessage);
            return;
         }

         if (Player.queue.size() == 1) {
            for(int i = 0; i < Player.queue.size(); ++i) {
               ((Renderer)Player.queue.elementAt(i)).run();
            }

            return;
         }

         for(int i = 0; i < Player.queue.size(); ++i) {
            Renderer entry;
            if ((entry = (Renderer)Player.queue.elementAt(i)).state == 0) {
               entry.run();
            } else {
               entry.state = 0;
            }
         }

         return;
      case 49:
         if (GameData.mapType == 10) {
            list = this.createEmoteList();
         } else {
            list = this.createQuickMessageList();
         }

         Game.menu.show(list, 2, Strings.quickChatText);
         return;
      case 50:
         // Chat mode 4 is used when the player's chat mode is 0, otherwise 3. The emote is sent
         // and also put at the top of the local chat log.
         int chatMode = 3;
         if (Player.chatMode == 0) {
            chatMode = 4;
         }

         ClientState.getInstance().sendEmote((byte)2, (byte)index, (byte)chatMode, player.name);
         ChatMessage message = new ChatMessage(player.name + ": " + Strings.emotes[index], (byte)chatMode);
         GameWorld.chatLog.insertAt(message, 0);
         return;
      case 51:
         // Out-of-range indices do nothing. A valid one becomes the player's status text and is
         // sent as chat.
         if (index >= 0 && index < Strings.quickMessages.length) {
            player.statusText = Strings.quickMessages[index];
            ClientState.getInstance().sendChat(Strings.quickMessages[index]);
            return;
         }
         break;
      case 52:
         if (menuTarget != null) {
            // The command kind is whatever Response.requestType currently holds.
            ClientState.getInstance().sendCharCommand(Response.requestType, menuTarget.charId, menuTarget.sideType);
            return;
         }
         break;
      case 53:
         if (menuTarget != null) {
            ClientState.getInstance().sendChat("ops lockchat " + menuTarget.name);
            return;
         }
         break;
      case 54:
         if (menuTarget != null) {
            ClientState.getInstance().sendChoice((byte)0, menuTarget.charId, (byte)index);
            return;
         }
         break;
      case 55:
         showExtras = !showExtras;
         DataSaver.saveShowExtras();
         return;
      case 56:
         if (index >= 0 && index < GameMidlet.serverAddresses.length) {
            return;
         }
         break;
      case 57:
         SoundOptionsScreen soundOptions;
         (soundOptions = new SoundOptionsScreen()).initialize();
         Game.showWindow(soundOptions);
         return;
      case 58:
         if (menuTarget != null) {
            ClientState.getInstance().sendCharCommand((byte)2, menuTarget.charId, menuTarget.sideType);
            return;
         }
         break;
      case 59:
         ClientState.getInstance().sendSpecial((byte)-91, (byte)0);
         break;
      case 60:
         player.openMenu((byte)index);
         return;
      case 61:
         ClientState.getInstance().sendRevive((byte)0);
         return;
      default:
         break;
      }
   }

   /**
    * Lists every server as action 56, with the server's index.
    */
   private void showServerList() {
      ObjectList list = new ObjectList();

      for(int i = 0; i < GameMidlet.serverNames.length; ++i) {
         Button item;
         (item = new Button(GameMidlet.serverNames[i], 56, i, this)).setIcon(Assets.serverIcons, 1, 7, 2);
         list.addElement(item);
      }

      Game.menu.show(list, 2, Strings.accountSubmitText);
   }

   /**
    * Emote buttons use action 50 with their index into Strings.emotes.
    */
   private ObjectList createEmoteList() {
      ObjectList list = new ObjectList();

      for(int i = 0; i < Strings.emotes.length; ++i) {
         list.addElement(new Button(Strings.emotes[i], 50, i, this));
      }

      return list;
   }

   /**
    * Quick-message buttons use action 51 with their index into Strings.quickMessages.
    */
   private ObjectList createQuickMessageList() {
      ObjectList list = new ObjectList();

      for(int i = 0; i < Strings.quickMessages.length; ++i) {
         list.addElement(new Button(Strings.quickMessages[i], 51, i, this));
      }

      return list;
   }

   /**
    * Rebuilds the settings entries from current state each time, so captions and checkmarks follow
    * the stored flags. Each accept button carries the value to switch to: with acceptParty 0 the
    * entry shows checked and pressing it sends 1, otherwise it shows unchecked and sends 0.
    */
   private ObjectList createSettingList() {
      ObjectList list = new ObjectList();
      this.cmdAutoMp = new Button(Strings.uncheckedPrefix + Strings.autoMpText, 25, this);
      if (Player.autoMp) {
         this.cmdAutoMp.caption = Strings.checkedPrefix + Strings.autoMpText;
         this.cmdAutoMp.checked = true;
      }

      this.cmdAutoHp = new Button(Strings.uncheckedPrefix + Strings.autoHpText, 18, this);
      if (Player.autoHp) {
         this.cmdAutoHp.caption = Strings.checkedPrefix + Strings.autoHpText;
         this.cmdAutoHp.checked = true;
      }

      if (showOthers) {
         this.cmdToggleOthers.caption = Strings.checkedPrefix + Strings.showOthersText;
      } else {
         this.cmdToggleOthers.caption = Strings.uncheckedPrefix + Strings.showOthersText;
      }

      list.addElement(new Button(Strings.keySetupText, 19, this));
      list.addElement(this.cmdAutoHp);
      list.addElement(this.cmdAutoMp);
      list.addElement(this.cmdOptionsPanel);
      list.addElement(this.cmdToggleOthers);
      this.cmdAcceptParty = new Button(Strings.checkedPrefix + Strings.acceptPartyText, 44, 1, this);
      if (player.acceptParty != 0) {
         this.cmdAcceptParty = new Button(Strings.uncheckedPrefix + Strings.acceptPartyText, 44, 0, this);
      }

      // The trade entry appears only when tradeLevel is 0 or more.
      if (Player.tradeLevel >= 0) {
         this.cmdAcceptTrade = new Button(Strings.checkedPrefix + Strings.acceptTradeText, 45, 1, this);
         if (player.acceptTrade != 0) {
            this.cmdAcceptTrade = new Button(Strings.uncheckedPrefix + Strings.acceptTradeText, 45, 0, this);
         }

         list.addElement(this.cmdAcceptTrade);
      }

      list.addElement(this.cmdAcceptParty);
      if (showExtras) {
         this.cmdShowExtras.caption = Strings.checkedPrefix + Strings.showExtrasText;
      } else {
         this.cmdShowExtras.caption = Strings.uncheckedPrefix + Strings.showExtrasText;
      }

      list.addElement(this.cmdShowExtras);
      return list;
   }

   /**
    * Replaces the open menu's items so a toggle shows without closing the menu.
    */
   private void refreshSettingList() {
      Game.menu.setItems(this.createSettingList());
   }

   /**
    * Stops the player's movement before the menu opens. Party, task and clan entries appear only
    * when there are party members, quests or a title; the rest always appear in this fixed order.
    */
   public final ObjectList createMainMenu() {
      player.stopMoving();
      ObjectList list;
      (list = new ObjectList()).addElement(this.cmdNavigator);
      list.addElement(this.cmdListRequest);
      list.addElement(this.cmdQueue);
      list.addElement(this.cmdQuickChat);
      list.addElement(this.cmdSpecial);
      list.addElement(this.cmdInbox);
      list.addElement(this.cmdController);
      if (Party.members.size() > 0) {
         list.addElement(new Button(Party.current.title, 2, Party.current));
      }

      list.addElement(this.cmdStatusMenu);
      if (Player.questList.size() > 0) {
         list.addElement(this.cmdTaskList);
      }

      if (player.titleInfo != null) {
         list.addElement(this.cmdClan);
      }

      list.addElement(this.cmdChat);
      list.addElement(this.cmdSettings);
      list.addElement(this.cmdTextInput);
      list.addElement(this.cmdLogout);
      return list;
   }

   /**
    * Draws one frame. It applies the shake offset, then draws one of three things: the rain scene,
    * the map with fighters, effects and HUD, or (before the map is ready) the background or
    * cutscene for map types 5 and 8. gameWorld.paintOverlay always runs last.
    */
   public final void paint(Graphics g) {
      shakeX = 0;
      shakeY = 0;
      // Above 100 ticks only the vertical axis shakes. At 101 the counter is zeroed before the
      // decrement, so it ends at -1 and no further shake follows. From 100 down both axes shake
      // until the counter reaches 0.
      if (GameData.shakeTicks > 0) {
         if (GameData.shakeTicks > 100) {
            shakeY = Rand.spread(3);
            if (GameData.shakeTicks == 101) {
               GameData.shakeTicks = 0;
            }
         } else {
            shakeY = Rand.spread(3);
            shakeX = Rand.between(0, 2);
         }

         --GameData.shakeTicks;
      }

      g.translate(shakeX, shakeY);
      // From here on, drawing is in map coordinates; screen-fixed parts add camera.x and camera.y
      // back.
      g.translate(-BaseScreen.camera.x, -BaseScreen.camera.y);
      if (rainMode != 0) {
         // Sky and bands of the rain scene
         g.setColor(-13499120);
         g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y, Layout.screenWidth, Layout.screenHeight);
         g.setColor(-697986);
         // Bands are centred at three quarters of the screen height. With height 320 and rainBand
         // 53 the wide band spans 187 to 293, and the thin lines every 12 px run from 175 to just
         // below 305.
         g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Layout.screenHeight / 4 * 3 - rainBand, Layout.screenWidth, rainBand << 1);
         g.setColor(-690283);
         g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Layout.screenHeight / 4 * 3 - rainBand / 2, Layout.screenWidth, rainBand);
         g.setColor(-3534275);
         g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Layout.screenHeight / 4 * 3 - rainBand - 8, Layout.screenWidth, 8);
         g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Layout.screenHeight / 4 * 3 + rainBand, Layout.screenWidth, 8);
         g.setColor(-5238730);
         g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Layout.screenHeight / 4 * 3 - rainBand - 12, Layout.screenWidth, 4);
         g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Layout.screenHeight / 4 * 3 + rainBand + 8, Layout.screenWidth, 4);
         g.setColor(-814166);
         for(int i = Layout.screenHeight / 4 * 3 - rainBand - 12; i < Layout.screenHeight / 4 * 3 + rainBand + 12; i += 12) {
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + i, Layout.screenWidth, 1);
         }

         for(int i = 0; i < vecRain.size(); ++i) {
            Particle drop;
            // Only drops with mode 0 or 1 are drawn; the others exist but stay invisible.
            if ((drop = (Particle)vecRain.elementAt(i)).mode <= 1) {
               g.setColor(drop.color);
               g.fillRect(BaseScreen.camera.x + drop.x - drop.width / 2, BaseScreen.camera.y + drop.y - drop.height / 2, drop.width, drop.height);
            }
         }

         // Only the player's own effects are drawn in the rain scene: layer -1 behind the
         // fighters, layer 0 and above in front.
         for(int i = 0; i < vecEffect.size(); ++i) {
            Scene2 effect;
            if ((effect = (Scene2)vecEffect.elementAt(i)) != null && effect.owner != null && effect.owner == player && effect.layer == -1 && !effect.finished && !effect.pooled) {
               effect.paint(g);
            }
         }

         Rand.sortByY(vecPlayers);

         for(int i = 0; i < vecPlayers.size(); ++i) {
            Fighter ch;
            // Other fighters appear only if flagged visibleInRain. The player is always drawn
            // while on the map.
            if (!(ch = (Fighter)vecPlayers.elementAt(i)).offMap && (ch.visibleInRain || ch == player)) {
               ch.paint(g);
            }
         }

         for(int i = 0; i < vecEffect.size(); ++i) {
            Scene2 effect;
            if ((effect = (Scene2)vecEffect.elementAt(i)) != null && effect.owner != null && effect.owner == player && effect.layer >= 0 && !effect.finished && !effect.pooled) {
               effect.paint(g);
            }
         }

      } else if (ClientState.mapReady) {
         if (Game.mapBackground != null) {
            Game.mapBackground.paintBack(g);
         }

         for(int i = 0; i < vecBigBossLittleGraden.size(); ++i) {
            ((Task)vecBigBossLittleGraden.elementAt(i)).paint(g, BaseScreen.camera.x);
         }

         // Layers 0 and 1 sit behind the tile map and layer 2 above it. Layer 3 is merged with the
         // fighters, and layers 4 and 5 are drawn over them.
         paintLayer(g, 0);
         paintLayer(g, 1);
         Game.tileMap.paint(g);
         // The map uses 24 px per tile, so a 50-column map is tinted 1200 px wide.
         if (this.overlayFullMap) {
            fillOverlay(g, 0, 0, Game.tileMap.columns * 24, Game.tileMap.rows * 24, this.overlayColor);
         } else if (this.overlayW > 0) {
            fillOverlay(g, this.overlayX, this.overlayY, this.overlayW, this.overlayH, this.overlayColor);
         }

         if (Game.mapBackground != null) {
            Game.mapBackground.paintFront(g);
         }

         if (overlayBottom != null) {
            overlayBottom.paintBack(g);
         }

         for(int i = 0; i < vecDust.size(); ++i) {
            Particle dust;
            if ((dust = (Particle)vecDust.elementAt(i)).kind == 0) {
               // The frame index is variant * 3 + frame, so variant 0 uses frames 0 to 2 and
               // variant 1 uses frames 3 to 5.
               Assets.dustSheet.drawFrame(dust.variant * 3 + dust.frame, dust.x, dust.y, dust.mode, Graphics.HCENTER | Graphics.VCENTER, g);
            }
         }

         GameWorld.paintMarks(g);
         // On map type 10, unless low graphics is on, selected fighters without markHidden get the
         // team mark. The image is loaded once and drawn twice: plain to the left of drawX and
         // with transform 2 (mirrored) to the right.
         if (GameData.mapType == 10 && !Game.lowGraphics) {
            for(int i = 0; i < vecPlayers.size(); ++i) {
               Fighter ch;
               if ((ch = (Fighter)vecPlayers.elementAt(i)).selected && !ch.markHidden) {
                  if (GameWorld.teamMark == null) {
                     GameWorld.teamMark = ResourceLoader.load("/interface/lol11.png");
                  }

                  g.drawRegion(GameWorld.teamMark, 0, 0, GameWorld.teamMark.getWidth(), GameWorld.teamMark.getHeight(), 0, ch.drawX - GameWorld.teamMark.getWidth() / 2, ch.drawY, Graphics.HCENTER | Graphics.VCENTER);
                  g.drawRegion(GameWorld.teamMark, 0, 0, GameWorld.teamMark.getWidth(), GameWorld.teamMark.getHeight(), 2, ch.drawX + GameWorld.teamMark.getWidth() / 2, ch.drawY, Graphics.HCENTER | Graphics.VCENTER);
               }
            }
         }

         paintLayer(g, 2);

         // Layer -1 effects of any owner are drawn here, behind the fighters.
         for(int i = 0; i < vecEffect.size(); ++i) {
            Scene2 effect;
            if ((effect = (Scene2)vecEffect.elementAt(i)) != null && effect.layer == -1 && !effect.finished && !effect.pooled) {
               effect.paint(g);
            }
         }

         for(int i = 0; i < vecMapEffect.size(); ++i) {
            Decoder mapEffect;
            if ((mapEffect = (Decoder)vecMapEffect.elementAt(i)) != null) {
               mapEffect.paintBack(g);
            }
         }

         // The merge needs both lists in y order; layer 3 is re-sorted after a map reload in
         // update.
         Rand.sortByY(vecPlayers);
         this.playerDrawIndex = 0;
         this.objectDrawIndex = 0;
         // A sentinel y of 10000 lets the other list drain once one list is exhausted, provided
         // map y values stay below it.
         this.sentinelChar.posY = 10000;
         sentinelSprite.y = 10000;

         // Draw characters and map objects interleaved by their y position
         while(this.playerDrawIndex < vecPlayers.size() || this.objectDrawIndex < GameData.layers[3].size()) {
            try {
               this.drawChar = this.sentinelChar;
               drawSprite = sentinelSprite;
               if (this.playerDrawIndex < vecPlayers.size()) {
                  this.drawChar = (Fighter)vecPlayers.elementAt(this.playerDrawIndex);
               }

               if (this.objectDrawIndex < GameData.layers[3].size()) {
                  drawSprite = (Sprite)GameData.layers[3].elementAt(this.objectDrawIndex);
               }

               // The object draws first when the fighter's sortY (posY + yOffset) has reached it.
               // Kind-1 objects compare with their y, others with y + layerOffset. With a fighter
               // at 200, a kind-1 object at 180 draws first, but a kind-0 object at 180 with
               // layerOffset 30 waits for a fighter at 210 or more.
               if (drawSprite != null && (drawSprite.kind == 1 || this.drawChar.posY + this.drawChar.yOffset >= drawSprite.y + GameData.layerOffset) && (drawSprite.kind != 1 || this.drawChar.posY + this.drawChar.yOffset >= drawSprite.y)) {
                  ++this.objectDrawIndex;
                  if (drawSprite.isVisible()) {
                     drawSprite.paint(g);
                  }
                  continue;
               }

               ++this.playerDrawIndex;
               // A null layer entry is skipped along with the fighter, so both cursors still move
               // on.
               if (drawSprite == null) {
                  ++this.objectDrawIndex;
               }

               // Fighters are drawn only when visible or selected, and other players only while
               // show-others is on.
               if (shouldDraw(this.drawChar) && isShown(this.drawChar)) {
                  this.drawChar.paint(g);
               }
            } catch (Exception e) {
            }
         }

         if (overlayTop != null) {
            overlayTop.paintFront(g);
         }

         for(int i = 0; i < GameData.arrows.size(); ++i) {
            Particle arrow = (Particle)GameData.arrows.elementAt(i);
            // Arrows bob with the tick: the offset cycles through 0 to 5 steps of their speed. For
            // example, tick % 6 = 4 with speedX 2 shifts an arrow 8 px.
            g.drawRegion(Assets.arrowImage, 0, 0, 12, 16, GameData.arrowTransforms[arrow.mode], arrow.x + Game.tick % 6 * arrow.speedX, arrow.y + Game.tick % 6 * arrow.speedY, Graphics.HCENTER | Graphics.VCENTER);
            Assets.drawText(g, arrow.label, arrow.labelX + Game.tick % 6 * arrow.speedX, arrow.labelY + Game.tick % 6 * arrow.speedY, arrow.counter);
         }

         // Layer 0 effects draw in front of the fighters, and layer 1 effects later, above map
         // layers 4 and 5.
         for(int i = 0; i < vecEffect.size(); ++i) {
            Scene2 effect;
            if ((effect = (Scene2)vecEffect.elementAt(i)) != null && effect.layer == 0 && !effect.finished && !effect.pooled) {
               effect.paint(g);
            }
         }

         for(int i = 0; i < vecMapEffect.size(); ++i) {
            Decoder mapEffect;
            if ((mapEffect = (Decoder)vecMapEffect.elementAt(i)) != null) {
               mapEffect.paintFront(g);
            }
         }

         for(int i = 0; i < vecNum.size(); ++i) {
            Scene2 number;
            if ((number = (Scene2)vecNum.elementAt(i)) != null && number.layer == 0 && !number.finished && !number.pooled) {
               number.paint(g);
            }
         }

         for(int i = 0; i < vecNum.size(); ++i) {
            Scene2 number;
            if ((number = (Scene2)vecNum.elementAt(i)) != null && number.layer == 1 && !number.finished && !number.pooled) {
               number.paint(g);
            }
         }

         if (Game.mapEvent != null) {
            Game.mapEvent.paint(g);
         }

         paintLayer(g, 4);
         paintLayer(g, 5);

         for(int i = 0; i < vecEffect.size(); ++i) {
            Scene2 effect;
            if ((effect = (Scene2)vecEffect.elementAt(i)) != null && effect.layer == 1 && !effect.finished && !effect.pooled) {
               effect.paint(g);
            }
         }

         // Focus marks show only in play mode with the HUD layer on. Side types 0 and 2 get the
         // focus frame; side types 0 and 1 get the info, unless actionState is 4.
         if (!isHidden((byte)1) && focusChar != null && viewMode == 0) {
            if (focusChar.sideType == 0 || focusChar.sideType == 2) {
               focusChar.paintFocus(g, focusChar.focusFrame, 1);
            }

            if (focusChar.actionState != 4 && (focusChar.sideType == 0 || focusChar.sideType == 1)) {
               focusChar.paintInfo(g);
            }
         }

         if (!isHidden((byte)2)) {
            for(int i = 0; i < vecPlayers.size(); ++i) {
               Fighter ch;
               // The player's own bubble is hidden while the player is locked; other players'
               // bubbles follow show-others.
               if (((ch = (Fighter)vecPlayers.elementAt(i)) != player || !player.locked) && ch.bubble != null && isShown(ch)) {
                  ch.bubble.paint(g);
               }
            }
         }

         GameWorld.paintEffects(g, true);
         // Screen-level parts are drawn only while this screen is the current one.
         if (Game.currentScreen == this) {
            if (viewMode == 0) {
               if (GameData.mapType != 3 && !isHidden((byte)1)) {
                  GameWorld.paintMiniMap(g);
               }

               Game.paintOverlay(g);
               // The HUD needs an uncovered world: no menu, no dialog, and a map type other than
               // 3.
               if (Game.currentScreen == Game.gameScreen && GameData.mapType != 3 && !isHidden((byte)1) && !Game.menu.showing && Game.currentDialog == null) {
                  GameWorld.beginClip(g, 0, 0);
                  gameWorld.paintHud(g);
                  GameWorld.endClip(g);
               }

               // Map type 3 shows a progress bar and countdown in place of the player status.
               if (GameData.mapType == 3) {
                  GameWorld.paintProgress(g, GameData.progress, GameData.progressMax, Layout.centerX - 47, Layout.screenHeight / 8, 100, 12, 15);
                  Fonts.normal.drawString(g, Player.countdownText, Layout.centerX, Layout.screenHeight / 8 - 10, 2);
               } else if (!isHidden((byte)1)) {
                  if (!dualView) {
                     GameWorld.paintPlayerInfo(g);
                     boolean showBar = true;
                     if (Game.lowGraphics) {
                        showBar = false;
                     }

                     GameWorld.paintStatus(g, 3, 3 + hudOffsetY, showBar, Fonts.bold);
                  } else {
                     GameWorld.paintDualInfo(g, player, otherChar);
                  }
               }
            } else if (Game.currentScreen == Game.gameScreen && !Game.menu.showing && Game.currentDialog == null) {
               Game.paintOverlay(g);
               GameWorld.paintSpectateInfo(g);
               if (Game.touchMode) {
                  this.superPaintTouchCommands(g);
               }
            }

            Game.paintOverlay(g);
            if (!isHidden((byte)1)) {
               gameWorld.paintChat(g);
            }

            if (Game.currentDialog == null && !Game.menu.showing) {
               if (Game.touchMode) {
                  this.paintTouchCommands(g);
               } else {
                  this.paintCommands(g);
               }
            }

            GameWorld.paintNotices(g);
            NoticeBoard.paint(g);
            if (Tutorial.instance != null && !Tutorial.instance.done && !Tutorial.instance.skipped) {
               Tutorial.instance.paint(g);
            }
            // With no active notice, the status line moves to the top centre.
            if (GameWorld.activeNotice == null) {
               GameWorld.paintStatus(g, Layout.centerX - GameWorld.noticeWidth / 2, 0 + hudOffsetY, false, GameWorld.noticeFont);
            }

            if (!isHidden((byte)1)) {
               // Each task panel is right-aligned 2 px from the edge, at its own top plus
               // hudOffsetY. Its icon cycles three frames every three ticks (12 to 14 for kind 0,
               // 15 to 17 otherwise). A 44 px hp bar sits 13 px down and an mp bar 5 px below
               // that.
               for(int i = 0; i < vecBigBossLittleGraden.size(); ++i) {
                  Task task = (Task)vecBigBossLittleGraden.elementAt(i);
                  int top = task.top + hudOffsetY;
                  int left = Layout.screenWidth - task.width - 2;
                  int nameWidth = Fonts.normal.getWidth(task.name);
                  Assets.drawPanel(g, left, top - 1, task.width, 26);
                  if (task.kind == 0) {
                     Assets.iconSheet.drawFrame(12 + Game.tick / 3 % 3, left + task.width / 2 - nameWidth / 2 - 4, top + 6, 0, Graphics.HCENTER | Graphics.VCENTER, g);
                  } else {
                     Assets.iconSheet.drawFrame(15 + Game.tick / 3 % 3, left + task.width / 2 - nameWidth / 2 - 4, top + 6, 0, Graphics.HCENTER | Graphics.VCENTER, g);
                  }

                  Assets.drawText(g, task.name, left + task.width / 2 + 6, top, 2);
                  top += 13;
                  HealthBar.draw(g, (byte)1, task.hp, task.maxHp, left + (task.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false, 0);
                  top += 5;
                  HealthBar.draw(g, (byte)2, task.mp, task.maxMp, left + (task.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false, 0);
               }
            }
         }

      } else {
         if (GameData.mapType == 5) {
            Background.paint(g);
         }

         if (GameData.mapType == 8) {
            Cutscene.paint(g);
         }
      }

      gameWorld.paintOverlay(g);
   }

   // Fills the area with the colour; an alpha byte below 0xFF blends it over the scene.
   private static void fillOverlay(Graphics g, int x, int y, int w, int h, int color) {
      // An empty width or height draws nothing and allocates nothing.
      if (w <= 0 || h <= 0) {
         return;
      }

      int[] row = new int[w];

      for(int i = 0; i < w; ++i) {
         row[i] = color;
      }

      // A scan length of 0 makes drawRGB repeat the one row for all h rows. Alpha processing is on
      // only when the top byte is neither 0xFF nor 0, so a top byte of 0x80 blends while a zero
      // alpha draws opaque.
      g.drawRGB(row, 0, 0, x, y, w, h, (color >>> 24) != 0xFF && (color >>> 24) != 0);
   }

   /**
    * True for a visible or selected fighter. A null fighter is never drawn.
    */
   private static boolean shouldDraw(Fighter ch) {
      if (ch == null) {
         return false;
      } else if (Fighter.isVisible(ch)) {
         return true;
      } else if (ch.selected) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Draws the visible sprites of one map layer in list order, using the static drawSprite as
    * scratch.
    */
   private static void paintLayer(Graphics g, int layer) {
      for(int i = 0; i < GameData.layers[layer].size(); ++i) {
         if ((drawSprite = (Sprite)GameData.layers[layer].elementAt(i)).isVisible()) {
            drawSprite.paint(g);
         }
      }

   }

   /**
    * Advances one frame. Before the map is ready only the background or cutscene runs, and for map
    * type 8 queued moves are still drained. Afterwards it applies moves and attack packets,
    * updates fighters and effects, promotes staged effects, moves the camera and runs the periodic
    * cache clearing.
    */
   public final void update() {
      if (!ClientState.mapReady) {
         if (GameData.mapType == 5) {
            Background.update();
         }

         if (GameData.mapType == 8) {
            Cutscene.update();

            // Emptied here so moves do not pile up while the cutscene runs.
            while(0 < vecObjMove.size()) {
               ParticleEffect move;
               if (!(move = (ParticleEffect)vecObjMove.elementAt(0)).done) {
                  applyMove(move);
               }

               vecObjMove.removeElementAt(0);
            }
         }

         return;
      }

      if (Game.mapEvent != null) {
         Game.mapEvent.update();
      }

      for(int i = 0; i < vecBigBossLittleGraden.size(); ++i) {
         ((Task)vecBigBossLittleGraden.elementAt(i)).update();
      }

      if (GameWorld.alertTicks > -5) {
         GameWorld.updateAlert();
      }

      if (Game.mapBackground != null) {
         Game.mapBackground.scroll();
         Game.mapBackground.update();
      }

      for(int i = 0; i < GameData.layers[3].size(); ++i) {
         Sprite sprite;
         // Only kind-1 objects of layer 3 get an update.
         if ((sprite = (Sprite)GameData.layers[3].elementAt(i)).kind == 1 || sprite.kind == 1) {
            sprite.update();
         }
      }

      // Every queued move is removed this frame. Those marked done by markMoveDone are discarded
      // without being applied.
      while(0 < vecObjMove.size()) {
         ParticleEffect move;
         if (!(move = (ParticleEffect)vecObjMove.elementAt(0)).done) {
            applyMove(move);
         }

         vecObjMove.removeElementAt(0);
      }

      try {
         // Each queued attack packet is consumed from the head. A packet whose attacker is unknown,
         // or far in low-memory mode (240 px or more), is dropped. A disconnect stops the loop with
         // the packet left queued for the next update.
         while(0 < vecObjFire.size()) {
            Packet2 packet = (Packet2)vecObjFire.elementAt(0);

            try {
               Fighter attacker;
               if (!ClientState.connected) {
                  break;
               }

               if ((attacker = Fighter.findChar(packet.reader().readShort(), packet.reader().readByte())) == null
                     || Game.lowGraphics && player != attacker && Fighter.distance(player.posX, player.posY, attacker.posX, attacker.posY) >= 240) {
                  vecObjFire.removeElementAt(0);
                  continue;
               }

               // A hidden hp bar gets a 20-tick delay before it shows. Every attack packet resets
               // the bar to 150 ticks.
               if (attacker.hpBarTicks <= 0) {
                  attacker.hpBarDelay = 20;
               }

               attacker.hpBarTicks = 150;
               // Fields must be read in packet order. These are hp and maxHp, skill id and hit
               // count. Then, for each hit: target id and type, damage, an extra int only when the
               // packet type is 0, hp left, and a counted list of short triples.
               attacker.hp = packet.reader().readInt();
               attacker.maxHp = packet.reader().readInt();
               short skillId = packet.reader().readShort();
               byte hitCount;
               // A packet with no hits is dropped, after the attacker's hp has already been
               // updated.
               if ((hitCount = packet.reader().readByte()) <= 0) {
                  vecObjFire.removeElementAt(0);
                  continue;
               }

               ObjectList hits = new ObjectList();

               for(int i = 0; i < hitCount; ++i) {
                  short targetId = packet.reader().readShort();
                  byte targetType = packet.reader().readByte();
                  SpawnEntry hit = new SpawnEntry(targetId, targetType);
                  int damage = packet.reader().readInt();
                  int extra = 0;
                  if (packet.type == 0) {
                     extra = packet.reader().readInt();
                  }

                  int hpLeft = packet.reader().readInt();
                  byte effectCount = packet.reader().readByte();
                  hit.hitIds = new int[effectCount];
                  hit.hitDamage = new int[effectCount];
                  hit.hitTypes = new int[effectCount];

                  for(int j = 0; j < effectCount; ++j) {
                     hit.hitIds[j] = packet.reader().readShort();
                     hit.hitDamage[j] = packet.reader().readShort();
                     hit.hitTypes[j] = packet.reader().readShort();
                  }

                  hit.set(damage, hpLeft, extra);
                  hits.addElement(hit);
               }

               // All hits go to the attacker in one call, with a skill packet of id -1.
               attacker.onAttacked(new Packet((short)-1, skillId), hits);
            } catch (Exception e) {
            }

            // Also reached after a parse failure, so a packet that cannot be read is dropped
            // rather than retried.
            vecObjFire.removeElementAt(0);
         }
      } catch (Exception e) {
      }

      // Fighters on the map update and store sortY, which the next paint uses for depth order.
      for(int i = 0; i < vecPlayers.size(); ++i) {
         Fighter ch;
         if ((ch = (Fighter)vecPlayers.elementAt(i)) != null && !ch.offMap) {
            ch.update();
            ch.sortY = ch.posY + ch.yOffset;
            // A side-type-0 fighter that stays undrawable for 1000 consecutive updates is taken
            // off the map.
            if (ch.sideType == 0) {
               if (shouldDraw(ch)) {
                  ch.hiddenTicks = 0;
               } else {
                  ++ch.hiddenTicks;
                  if (ch.hiddenTicks >= 1000) {
                     ch.offMap = true;
                  }
               }

               // In dual view, the first other side-type-0 fighter met fills the empty second
               // slot.
               if (dualView && ch != player && otherChar == null) {
                  otherChar = ch;
               }
            }
         } else if (Game.lowGraphics) {
            vecPlayers.removeElementAt(i);
            --i;
         } else if (ch != null && ch.fadeTicks > 0) {
            --ch.fadeTicks;
            ch.update();
            ch.sortY = ch.posY + ch.yOffset;
         } else {
            vecPlayers.removeElementAt(i);
            --i;
         }
      }

      for(int i = 0; i < vecMapEffect.size(); ++i) {
         Decoder mapEffect;
         if ((mapEffect = (Decoder)vecMapEffect.elementAt(i)) != null) {
            mapEffect.update();
            if (mapEffect.done) {
               // The index steps back after removal so the entry after a finished map effect still
               // updates this frame.
               vecMapEffect.removeElementAt(i);
               --i;
            }
         }
      }

      activeEffectCount = 0;

      // Null and finished effects are removed. Pooled ones stay in the list but are neither
      // updated nor counted.
      for(int i = 0; i < vecEffect.size(); ++i) {
         Scene2 effect;
         if ((effect = (Scene2)vecEffect.elementAt(i)) != null && !effect.finished) {
            if (!effect.pooled) {
               ++activeEffectCount;
               effect.update();
            }
         } else {
            vecEffect.removeElementAt(i);
            --i;
         }
      }

      // Numbers are updated here but not removed.
      for(int i = 0; i < vecNum.size(); ++i) {
         Scene2 number;
         if ((number = (Scene2)vecNum.elementAt(i)) != null && !number.finished && !number.pooled) {
            number.update();
         }
      }

      // When the follow timer reaches 0, the view-other command is withdrawn only if it is still
      // the center command.
      if (followTimer > 0 && --followTimer == 0 && this.centerCommand == this.cmdViewOther) {
         this.centerCommand = null;
      }

      // Camera order of choice: the free camera first, then play mode unless locked, then
      // spectating with or without a target.
      if (freeCamera) {
         BaseScreen.camera.setTarget(camBaseX - camOffsetX, camBaseY - camOffsetY, isScrollMap());
      } else if (viewMode == 0) {
         if (!cameraLocked) {
            boolean found = false;
            // While following, the first fighter other than the player is framed. On map 59 the
            // first side-type-1 fighter is framed instead, and no view-other command is offered
            // there.
            if (followTimer > 0 && vecPlayers.size() > 1) {
               for(int i = 0; i < vecPlayers.size(); ++i) {
                  Fighter ch = (Fighter)vecPlayers.elementAt(i);
                  if (Game.tileMap.mapId == 59) {
                     if (ch.sideType == 1) {
                        BaseScreen.camera.setTarget(ch.posX - Layout.screenWidth / 2, ch.posY - (Layout.screenHeight / 3 << 1));
                        found = true;
                        break;
                     }
                  } else if (ch != player) {
                     BaseScreen.camera.setTarget(ch.posX - Layout.screenWidth / 2, ch.posY - (Layout.screenHeight / 3 << 1));
                     found = true;
                     break;
                  }
               }

               if (this.cmdViewOther == null && Game.tileMap.mapId != 59) {
                  this.cmdViewOther = new Button(Strings.viewPlayerText, 47, this);
                  Game.gameScreen.centerCommand = Game.gameScreen.cmdViewOther;
                  Game.gameScreen.cmdViewOther = Assets.toSoftKey(Game.gameScreen.cmdViewOther, 0);
               }
            }

            if (!found) {
               if (GameData.mapType == 7) {
                  BaseScreen.camera.setTarget(player.posX - Layout.screenWidth / 2, player.posY - (Layout.screenHeight / 5 << 2));
               } else {
                  // Default framing centres the player horizontally and two thirds down: with
                  // height 320 that is 212 px below the view's top. Map type 7 uses four fifths,
                  // 256 px.
                  BaseScreen.camera.setTarget(player.posX - Layout.screenWidth / 2, player.posY - (Layout.screenHeight / 3 << 1));
               }
            }
         }
      } else if (spectateTarget == null) {
         BaseScreen.camera.setTarget(camBaseX - camOffsetX, camBaseY - camOffsetY, isScrollMap());
      } else {
         BaseScreen.camera.setTarget(spectateTarget.posX - Layout.screenWidth / 2, spectateTarget.posY - (Layout.screenHeight / 3 << 1));
      }

      BaseScreen.camera.update();
      if (focusChar != null && focusChar.offMap) {
         focusChar = null;
         this.centerCommand = null;
      }

      // Only the entries present at the start are moved, taken from the head each time, so effects
      // staged during this loop wait for the next frame. An effect whose prepare() fails is
      // discarded.
      int pendingCount = vecEffTam.size();

      for(int i = 0; i < pendingCount; ++i) {
         Scene2 effect;
         if ((effect = (Scene2)vecEffTam.elementAt(0)).prepare()) {
            int index;
            if ((index = findInsertIndex(vecEffect)) == vecEffect.size()) {
               vecEffect.addElement(effect);
            } else {
               vecEffect.insertElementAt(effect, index);
            }
         }

         vecEffTam.removeElementAt(0);
      }

      GameWorld.updateNotices();
      GameWorld.updateChat();
      GameWorld.updateEffects();
      if (overlayTop != null) {
         overlayTop.tick();
      }

      if (overlayBottom != null) {
         overlayBottom.update();
      }

      for(int i = 0; i < vecDust.size(); ++i) {
         Particle dust = (Particle)vecDust.elementAt(i);
         ++dust.counter;
         if (dust.kind == 0) {
            // Dust switches to frame 1 at four sixths of its lifetime and to frame 2 at five
            // sixths; with lifetime 18 that is at 12 and 15.
            if (dust.counter == dust.lifetime / 6 << 2) {
               dust.frame = 1;
            }

            if (dust.counter == dust.lifetime / 6 * 5) {
               dust.frame = 2;
            }

            // Dust is removed at its lifetime when more than 20 particles are alive, otherwise
            // past one and a half lifetimes (after 27 for lifetime 18), and in every case at 100.
            if (dust.counter >= dust.lifetime && vecDust.size() > 20 || dust.counter > dust.lifetime + dust.lifetime / 2 || dust.counter >= 100) {
               vecDust.removeElement(dust);
               --i;
            }
         }
      }

      if (rainMode != 0) {
         for(int i = 0; i < vecRain.size(); ++i) {
            Particle drop;
            (drop = (Particle)vecRain.elementAt(i)).update();
            // A drop that passes the left edge respawns right of the screen, by up to a quarter of
            // its width, on row i at 10 px spacing with a small jitter.
            if (drop.x < -10) {
               drop.x = Layout.screenWidth + Rand.nextInt(Layout.screenWidth / 4);
               drop.y = 5 + i * 10 + Rand.spread(4);
               resetRainDrop(drop);
            }
         }
      }

      // The pending notice counts only frames where this screen shows without a dialog. At 50 it
      // ends and presses the options panel command.
      if (Game.noticeState == 1) {
         if (Game.currentDialog == null && Game.currentScreen == this) {
            ++noticeTicks;
         }

         if (noticeTicks >= 50) {
            Game.noticeState = 0;
            Game.gameScreen.cmdOptionsPanel.press();
         }
      }

      int phase;
      // Within each 4000-tick cycle the cache groups are cleared at ticks 3999, 1000, 2000 and
      // 3000, and the player list is sent at 2100.
      if ((phase = Game.tick % 4000) == 3999) {
         freeCache(1);
      } else if (phase == 1000) {
         freeCache(2);
      } else if (phase == 2000) {
         freeCache(3);
      } else if (phase == 3000) {
         freeCache(4);
      } else if (phase == 2100) {
         ClientState.getInstance().sendPlayerList(vecPlayers);
      }

      // While a reload is pending, the map reloads when the reload counter hits exactly 1000, and
      // again when the delay counts down to 10. After that second reload every layer is re-sorted
      // by y for the depth merge.
      if (Response.reloadDelay > 0) {
         if (GameData.reloadCounter == 1000) {
            GameData.reloadCounter = 0;
            Game.tileMap.reload();
         }

         if (--Response.reloadDelay == 10) {
            Game.tileMap.reload();

            for(int i = 0; i < GameData.layers.length; ++i) {
               Rand.sortByY(GameData.layers[i]);
            }
         }
      }
   }

   /**
    * Refuses new effects when more than 20 are active in low graphics, or more than 100 otherwise.
    * For example, at 21 active effects in low graphics no more are accepted.
    */
   private static boolean canAddEffect() {
      if (Game.lowGraphics && activeEffectCount > 20 || activeEffectCount > 100) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Every matching entry is marked, so update skips duplicates as well.
    */
   public static void markMoveDone(short id, byte type) {
      for(int i = 0; i < vecObjMove.size(); ++i) {
         ParticleEffect move = (ParticleEffect)vecObjMove.elementAt(i);
         // Only entries of the given type match.
         if (id == move.id && move.type == type) {
            move.done = true;
         }
      }

   }

   /**
    * Mode 0 or 1 clears the effect caches and finishes pooled effects. Mode 2 clears monster,
    * boss, boat and part data. Mode 3 clears numbers, icons, items and NPC parts and finishes
    * pooled numbers, and mode 4 clears heads, bodies, legs and weapons. Any other mode only runs
    * the garbage collector.
    */
   public static void freeCache(int mode) {
      if (mode == 0 || mode == 1) {
         ResourceCache.clear(Decoder.cache, 120, false);
         ResourceCache.clear(ResourceCache.effects, 120, false);
         ResourceCache.clear(ResourceCache.skillEffects, 120, false);
         ResourceCache.clear(ResourceCache.hitEffects, 120, false);

         for(int i = 0; i < vecEffect.size(); ++i) {
            Scene2 effect;
            if ((effect = (Scene2)vecEffect.elementAt(i)).pooled) {
               effect.finished = true;
            }
         }
      } else if (mode != 0 && mode != 2) {
         if (mode == 0 || mode == 3) {
            ResourceCache.clear(ResourceCache.numbers, 120, false);
            ResourceCache.clear(ResourceCache.icons, 120, false);
            ResourceCache.clear(ResourceCache.items, 120, false);
            ResourceCache.clear(ResourceCache.npcParts, 120, false);

            for(int i = 0; i < vecNum.size(); ++i) {
               Scene2 number;
               if ((number = (Scene2)vecNum.elementAt(i)).pooled) {
                  number.finished = true;
               }
            }
         } else if (mode == 0 || mode == 4) {
            ResourceCache.clear(ResourceCache.heads, 120, false);
            ResourceCache.clear(ResourceCache.bodies, 120, false);
            ResourceCache.clear(ResourceCache.legs, 120, false);
            ResourceCache.clear(ResourceCache.weapons, 120, false);
         }
      } else {
         ResourceCache.clear(ResourceCache.monsters, 120, false);
         ResourceCache.clear(ResourceCache.bosses, 120, false);
         CharPartData.clear(CharPartData.parts, 240);
         ResourceCache.clear(ResourceCache.boats, 120, false);
      }

      System.gc();
   }

   /**
    * For an unknown fighter it creates one at the move's position and requests it from the server:
    * a Monster for type 1, or a PlayerShip facing 0 or 2 at random for types 0 and 2. Other types
    * are ignored. A known fighter is changed only when the move lands at least syncRange from its
    * last sync point.
    */
   private static void applyMove(ParticleEffect move) {
      Fighter ch;
      if ((ch = Fighter.findChar(move.id, move.type)) == null) {
         if (move.type == 1) {
            Monster monster = new Monster(move.id, move.x, move.y);
            vecPlayers.addElement(monster);
            ClientState.getInstance().requestMonster(move.id);
            monster.lastUpdate = Game.currentTime;
            return;
         }

         if (move.type == 0 || move.type == 2) {
            Fighter ship;
            (ship = new PlayerShip(move.id, move.type, "", move.x, move.y)).facing = Rand.nextInt(2) == 0 ? 0 : 2;
            vecPlayers.addElement(ship);
            ClientState.getInstance().requestPlayer(move.id);
            ship.lastUpdate = Game.currentTime;
            return;
         }
      } else if (Fighter.distance(ch.syncX, ch.syncY, move.x, move.y) >= ch.syncRange) {
         // For the player, the point is stored and flagged for sync instead of being walked to.
         if (ch == player) {
            ch.syncX = move.x;
            ch.syncY = move.y;
            ch.needSync = true;
            return;
         }

         // Other fighters get the new target unless they are in action state 2 or 4 or following
         // someone. A negative moveDelay is first set to 1 to 10 from the tick; for example, tick
         // 37 gives 8.
         if (ch.actionState != 2 && ch.actionState != 4 && ch.followTarget == null) {
            if (ch.moveDelay < 0) {
               ch.moveDelay = Game.tick % 10 + 1;
            }

            ch.targetX = move.x;
            ch.targetY = move.y;
         }
      }

   }

   /**
    * In play mode the player handles input. When spectating, one direction key per frame moves the
    * free camera 10 px. super.updateKeys runs in both modes.
    */
   public final void updateKeys() {
      if (viewMode == 0) {
         if (player != null) {
            player.handleInput();
         }
      } else {
         boolean moved = false;
         if (Game.isKeyDown(0)) {
            camOffsetX += 10;
            moved = true;
         } else if (Game.isKeyDown(2)) {
            camOffsetX -= 10;
            moved = true;
         } else if (Game.isKeyDown(1)) {
            camOffsetY += 10;
            moved = true;
         } else if (Game.isKeyDown(3)) {
            camOffsetY -= 10;
            moved = true;
         }

         if (moved) {
            camMoveTimer = 40;
            // The first move only captures the current camera as the base and zeroes the offsets,
            // so it does not shift the view yet. Later moves are clamped so the target stays
            // between 0 and maxX or maxY. For example, base x 300 with offset 320 would target
            // -20, so the offset becomes 300 and the target 0.
            if (!freeCamera) {
               camBaseX = BaseScreen.camera.x;
               camBaseY = BaseScreen.camera.y;
               camOffsetX = 0;
               camOffsetY = 0;
               freeCamera = true;
            } else {
               if (camBaseX - camOffsetX <= 0) {
                  camOffsetX = camBaseX;
               }

               if (camBaseX - camOffsetX >= BaseScreen.camera.maxX) {
                  camOffsetX = camBaseX - BaseScreen.camera.maxX;
               }

               if (camBaseY - camOffsetY <= 0) {
                  camOffsetY = camBaseY;
               }

               if (camBaseY - camOffsetY >= BaseScreen.camera.maxY) {
                  camOffsetY = camBaseY - BaseScreen.camera.maxY;
               }
            }
         }
      }

      super.updateKeys();
   }

   /** A click on a command presses it; a click elsewhere on the map walks the player there. */
   public final void handleTouch() {
      // Only in play mode with the map ready. The pointer position is shifted by the camera into
      // map coordinates.
      if (viewMode == 0 && ClientState.mapReady && !onCommand(this.leftCommand) && !onCommand(this.centerCommand) && !onCommand(this.rightCommand)) {
         player.walkTo(BaseScreen.camera.x + Game.pointerX, BaseScreen.camera.y + Game.pointerY);
      }

      super.handleTouch();
   }

   /**
    * A command's x and y are its centre, so the hit box reaches half its size each way. A null
    * command is never hit.
    */
   private static boolean onCommand(Button command) {
      return command != null && Game.isPointerIn(command.x - command.width / 2, command.y - command.height / 2, command.width, command.height);
   }

   /**
    * Before the map is ready, map types 5 and 8 pass keys to Background. Afterwards keys reach the
    * world only while this is the current screen, as spectate keys when viewMode is not 0.
    */
   public final void keyPressed() {
      super.keyPressed();
      if (!ClientState.mapReady) {
         if (GameData.mapType == 5 || GameData.mapType == 8) {
            Background.keyPressed();
         }

      } else {
         if (Game.currentScreen == Game.gameScreen) {
            if (viewMode == 0) {
               gameWorld.onKey();
            } else {
               gameWorld.onSpectateKey();
            }
         }

      }
   }

   /**
    * A boat lives in both vecBoat and layer 3. Pass sort false when adding several and sort once
    * afterwards, since the depth merge needs layer 3 in y order.
    */
   public static void addBoat(Avatar boat, boolean sort) {
      vecBoat.addElement(boat);
      GameData.layers[3].addElement(boat);
      if (sort) {
         Rand.sortByY(GameData.layers[3]);
      }

   }

   /**
    * Takes the boat out of both lists it was added to.
    */
   public static void removeBoat(Avatar boat) {
      vecBoat.removeElement(boat);
      GameData.layers[3].removeElement(boat);
   }

   public static void addChar(Fighter ch) {
      vecPlayers.addElement(ch);
   }

   // The character leaves at once, as a removed one does in low-memory mode.
   public static void removeUnit(short id, byte type) {
      Fighter ch;
      if ((ch = Fighter.findChar(id, type)) != null) {
         vecPlayers.removeElement(ch);
      }
   }

   // Brings the inbox count on the menu up to date.
   public final void refresh() {
      countUnread();
   }

   /**
    * Empties the spawn list only.
    */
   public static void clearAll() {
      vecSpawns.removeAllElements();
   }

   public static void addSpawn(ObjectSpawn spawn) {
      vecSpawns.addElement(spawn);
   }

   public static void removeDrawable(MobSpawn spawn) {
      vecSpawns.removeElement(spawn);
   }

   // Closes whatever is open over the world and shows the world again.
   public final void dismiss() {
      Game.closeAll();
      this.switchToMe();
   }

   public static Sprite createLabel(String name, String text) {
      return new LabelSprite(text);
   }

   /**
    * Marks every fighter off the map except the player and side-type-10 fighters owned by the
    * player; update then removes them or lets them fade. Boats leave vecBoat and the tint overlay
    * is reset.
    */
   public static void clearMap() {
      for(int i = 0; i < vecPlayers.size(); ++i) {
         Fighter ch;
         if ((ch = (Fighter)vecPlayers.elementAt(i)) != player && (ch.sideType != 10 || ch.ownerId != player.charId)) {
            ch.offMap = true;
         }
      }

      vecBoat.removeAllElements();
      Game.gameScreen.overlayColor = 0;
      Game.gameScreen.overlayX = 0;
      Game.gameScreen.overlayY = 0;
      Game.gameScreen.overlayW = 0;
      Game.gameScreen.overlayH = 0;
      Game.gameScreen.overlayFullMap = false;
   }

   /**
    * Removes side-type-2 fighters, stepping back after each removal so the next entry is not
    * skipped.
    */
   public static void removeNpcs() {
      for(int i = 0; i < vecPlayers.size(); ++i) {
         Fighter ch;
         if ((ch = (Fighter)vecPlayers.elementAt(i)).sideType == 2) {
            vecPlayers.removeElement(ch);
            --i;
         }
      }

   }

   // Index of the first pooled, unfinished effect, or the list size if none
   public static int findInsertIndex(ObjectList list) {
      // The size is read before the scan, so an empty list or one with no pooled, unfinished entry
      // gives its current size.
      int size = list.size();

      for(int i = 0; i < list.size(); ++i) {
         Scene2 effect;
         if ((effect = (Scene2)list.elementAt(i)).pooled && !effect.finished) {
            return i;
         }
      }

      return size;
   }

   /**
    * Stages a skill effect for update to promote. Effects not owned by the player are dropped
    * while canAddEffect refuses.
    */
   public static void addSkillEffect(short id, int kind, int x, int y, int value, byte flag, Fighter owner) {
      if (owner != player && !canAddEffect()) {
         return;
      }

      BattleScene effect = new BattleScene(id, (byte)kind, x, y, value, flag, owner);
      vecEffTam.addElement(effect);
   }

   public static void addSkillEffect(short id, int kind, int x, int y, byte flag, Fighter owner) {
      if (owner != player && !canAddEffect()) {
         return;
      }

      BattleScene effect = new BattleScene(id, (byte)kind, x, y, flag, owner);
      vecEffTam.addElement(effect);
   }

   public static void addSkillEffect(short id, int kind, int x, int y, int toX, int toY, byte flag, Fighter owner) {
      if (owner != player && !canAddEffect()) {
         return;
      }

      BattleScene effect = new BattleScene(id, (byte)kind, x, y, toX, toY, flag, owner);
      vecEffTam.addElement(effect);
   }

   public static void addSkillEffect(short id, int kind, int x, int y, short targetId, byte targetType, byte flag, Fighter owner) {
      if (owner != player && !canAddEffect()) {
         return;
      }

      BattleScene effect = new BattleScene(id, (byte)kind, x, y, targetId, targetType, flag, owner, 0);
      vecEffTam.addElement(effect);
   }

   /**
    * Builds the same effect without staging it or checking the budget; the caller decides where it
    * goes.
    */
   public static Scene2 createSkillEffect(short id, int kind, int x, int y, short targetId, byte targetType, byte flag, Fighter owner) {
      return new BattleScene(id, (byte)kind, x, y, targetId, targetType, flag, owner, 0);
   }

   public static void addSkillEffect(short id, int kind, int x, int y, short targetId, byte targetType, byte flag, Fighter owner, int delay) {
      if (owner != player && !canAddEffect()) {
         return;
      }

      BattleScene effect = new BattleScene(id, (byte)kind, x, y, targetId, targetType, flag, owner, delay);
      vecEffTam.addElement(effect);
   }

   /**
    * Animations are staged without the effect budget check.
    */
   public static void addSkillAnimation(Packet skill, Fighter owner, ObjectList hits) {
      BattleAnimation animation = new BattleAnimation(skill.id, 0, owner, hits);
      vecEffTam.addElement(animation);
   }

   public static void addSkillAnimation(short id, Fighter owner, SpawnEntry hit, int x, int y) {
      ObjectList hits;
      (hits = new ObjectList()).addElement(hit);
      BattleAnimation animation = new BattleAnimation(id, 0, owner, hits, x, y);
      vecEffTam.addElement(animation);
   }

   public static void addSkillAnimation(Packet skill, Fighter owner) {
      BattleAnimation animation = new BattleAnimation(skill, owner, skill.targetX, skill.targetY, skill.targets);
      vecEffTam.addElement(animation);
   }

   /**
    * Inserts before the first pooled, unfinished entry so live numbers stay ahead of pooled ones.
    * It appends when there is none.
    */
   public static void addNumber(String text, int x, int y, byte kind) {
      NumberEffect number = new NumberEffect(text, x, y, kind);
      int index;
      if ((index = findInsertIndex(vecNum)) == vecNum.size()) {
         vecNum.addElement(number);
         return;
      }

      vecNum.insertElementAt(number, index);
   }

   public static void addNumber(String text, int x, int y, byte kind, Sprite style, int value) {
      NumberEffect number = new NumberEffect(text, x, y, kind, style, value);
      int index;
      if ((index = findInsertIndex(vecNum)) == vecNum.size()) {
         vecNum.addElement(number);
         return;
      }

      vecNum.insertElementAt(number, index);
   }

   public static void addNumber(int value, int x, int y, int color, byte kind) {
      NumberEffect number = new NumberEffect(value, x, y, color, kind);
      int index;
      if ((index = findInsertIndex(vecNum)) == vecNum.size()) {
         vecNum.addElement(number);
         return;
      }

      vecNum.insertElementAt(number, index);
   }

   public static Scene2 createSkillEffect(short id, int kind, int x, int y, byte flag, Fighter owner) {
      return new BattleScene(id, (byte)kind, x, y, flag, owner);
   }

   public static Scene2 createSkillEffect(short id, int kind, int x, int y, int toX, int toY) {
      return new BattleScene(id, (byte)kind, x, y, toX, toY, (byte)0, null);
   }

   public static Scene2 createSkillEffect(short id, int kind, int x, int y, int value, byte flag, Fighter owner) {
      return new BattleScene(id, (byte)kind, x, y, value, flag, owner);
   }

   /**
    * Ends the rain scene, drops every drop and clears visibleInRain on every fighter.
    */
   public static void stopRain() {
      rainMode = 0;
      vecRain.removeAllElements();

      for(int i = 0; i < vecPlayers.size(); ++i) {
         Fighter ch;
         if ((ch = (Fighter)vecPlayers.elementAt(i)).visibleInRain) {
            ch.visibleInRain = false;
         }
      }

   }

   /**
    * Starts with one drop per 10 px of screen height, for example 32 drops at height 320.
    * resetRainDrop gives each one its look.
    */
   public static void startRain() {
      int count = Layout.screenHeight / 10;
      rainMode = 1;
      vecRain.removeAllElements();

      for(int i = 0; i < count; ++i) {
         Particle drop;
         resetRainDrop(drop = new Particle());
         vecRain.addElement(drop);
      }

   }

   /**
    * Sets speed, size, colour and visibility mode but leaves the position as given. The height is
    * Rand.between(2, 7) halved by integer division, so 1 to 3 px. paint shows only modes 0 and 1,
    * and drops inside the band choose from four modes instead of ten, so they show more often
    * there.
    */
   private static Particle resetRainDrop(Particle drop) {
      drop.speedX = -Rand.between(25, 35);
      drop.width = Rand.between(16, 30);
      drop.height = Rand.between(2, 7) / 2;
      drop.color = -806463;
      if (Rand.nextInt(4) == 3) {
         drop.color = -985749;
      }

      if (drop.y >= Layout.screenHeight / 4 * 3 - rainBand - 12 && drop.y <= Layout.screenHeight / 4 * 3 + rainBand + 12) {
         drop.mode = Rand.nextInt(4);
      } else {
         drop.mode = Rand.nextInt(10);
      }

      return drop;
   }

   /**
    * Any mode change drops the free camera. A spectate mode also clears the target, swaps in the
    * spectate soft keys and frames the player, keeping that target as the base for key moves.
    */
   public final void setViewMode(byte mode) {
      GameScreen.viewMode = mode;
      freeCamera = false;
      camOffsetX = 0;
      camOffsetY = 0;
      if (GameScreen.viewMode != 0) {
         spectateStarted = true;
         spectateTarget = null;
         this.centerCommand = null;
         this.leftCommand = this.cmdSpectateMenu;
         this.rightCommand = this.cmdSpectateExit;
         BaseScreen.camera.setTarget(player.posX - Layout.screenWidth / 2, player.posY - (Layout.screenHeight / 3 << 1));
         camBaseX = BaseScreen.camera.targetX;
         camBaseY = BaseScreen.camera.targetY;
      }

   }

   public static void setCameraLocked(boolean locked) {
      cameraLocked = locked;
   }

   /**
    * Skipped in low graphics or when there are more than 100 dust particles. Lifetimes are shorter
    * once 50 or more exist, the position jitters by Rand.spread(2), and the variant is reduced to
    * 0 or 1.
    */
   public static void addDust(byte kind, int x, int y, int mode, byte variant) {
      if (!Game.lowGraphics && vecDust.size() <= 100) {
         Particle dust;
         (dust = new Particle(x + Rand.spread(2), y + Rand.spread(2))).kind = 0;
         dust.variant = variant % 2;
         if (vecDust.size() < 50) {
            dust.lifetime = Rand.between(15, 25);
         } else {
            dust.lifetime = Rand.between(8, 15);
         }

         dust.mode = mode;
         vecDust.addElement(dust);
      }
   }

   /**
    * Always stages skill effect 157 with no owner, so the effect budget applies to it.
    */
   public static void addDefaultEffect(short id, int x, int y, int flag) {
      addSkillEffect((short)157, 0, x, y, (byte)flag, null);
   }

   public static void addEventMarker(int x, int y) {
      EventMarker marker = new EventMarker(x, y);
      vecPoints.addElement(marker);
   }

   public static void requestPlayerInfo(String name) {
      ClientState.getInstance().requestPlayerInfo(name);
   }

   /**
    * Opens a conversation with name: an empty chat entry, a session notice when Session already
    * holds the name, and an inbox entry. Then it shows the chat panel.
    */
   public static void openChatWith(String name) {
      Game.chatPanel.addMessage(name, "", "", (byte)0, true);
      if (Session.contains(1, name)) {
         Game.chatPanel.addMessage(name, "", Strings.sessionNotice, (byte)0, true);
      }

      InboxMessage.add(-1, (byte)2, name, "", 0, 0);
      Game.chatPanel.show(Game.gameScreen);
   }

   /** Whether ch is drawn: other players (side type 0) only while show others is on. */
   private static boolean isShown(Fighter ch) {
      return showOthers || ch == player || ch.sideType != 0;
   }

   /**
    * Layer 0 is the menu, 1 the HUD and 2 the chat bubbles. Any other layer is hidden only by
    * hideAll.
    */
   public static boolean isHidden(byte layer) {
      if (hideAll) {
         return true;
      } else if (layer == 0 && !showMenuLayer) {
         return true;
      } else if (layer == 1 && !showHudLayer) {
         return true;
      } else {
         return layer == 2 && !showChatBubbles;
      }
   }

   /**
    * True only on maps 100 and 101. The result is passed to camera.setTarget when the camera is
    * free or spectating.
    */
   private static boolean isScrollMap() {
      if (Game.tileMap.mapId != 100 && Game.tileMap.mapId != 101) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Prefers the focused fighter if it is attackable. Otherwise it takes the first attackable
    * fighter on the map within 160 of the player, in list order (y order after the last paint).
    * Returns -1 when there is none.
    */
   public static short findAttackTarget() {
      if (focusChar != null && focusChar.attackable > 0) {
         return focusChar.charId;
      }

      for(int i = 0; i < vecPlayers.size(); ++i) {
         Fighter ch;
         if (!(ch = (Fighter)vecPlayers.elementAt(i)).offMap && ch.attackable > 0 && Fighter.distance(player.posX, player.posY, ch.posX, ch.posY) <= 160) {
            return ch.charId;
         }
      }

      return -1;
   }

   public static void addMapEffect(short id, int x, int y) {
      Decoder mapEffect = new Decoder(id, x, y);
      vecMapEffect.addElement(mapEffect);
   }

   /**
    * Returns the first queued move for the fighter that is not yet marked done, or null.
    */
   public static ParticleEffect findPendingMove(short id, byte type) {
      for(int i = 0; i < vecObjMove.size(); ++i) {
         ParticleEffect move;
         if (!(move = (ParticleEffect)vecObjMove.elementAt(i)).done && move.id == id && move.type == type) {
            return move;
         }
      }

      return null;
   }

   /**
    * Matches charId only, unlike Fighter.findChar, which also takes a type. Returns the first
    * match.
    */
   public static Fighter findChar(short id) {
      for(int i = 0; i < vecPlayers.size(); ++i) {
         Fighter ch;
         if ((ch = (Fighter)vecPlayers.elementAt(i)) != null && ch.charId == id) {
            return ch;
         }
      }

      return null;
   }

   /**
    * Drops all shared state. The lists are null afterwards, so cinitclone must run before the
    * screen is painted or updated again.
    */
   public static void clears() {
      player = null;
      focusChar = null;
      menuTarget = null;
      otherChar = null;
      vecPlayers = null;
      vecEffTam = null;
      vecEffect = null;
      vecNum = null;
      vecBoat = null;
      vecObjMove = null;
      vecObjFire = null;
      vecMapEffect = null;
      drawSprite = null;
      sentinelSprite = null;
      gameWorld = null;
      cmdFocusInfo = null;
      cmdExtra = null;
      cmdLogin = null;
      flaggedCount = 0;
      freeCamera = false;
      cameraLocked = false;
      dualView = false;
      camOffsetX = 0;
      camOffsetY = 0;
      camBaseX = 0;
      camBaseY = 0;
      camMoveTimer = 0;
      idleTicks = 0;
      overlayTop = null;
      overlayBottom = null;
      viewMode = 0;
      spectateTarget = null;
      spectateStarted = false;
      spectateEnded = false;
      showExtras = false;
      vecPoints = null;
      GameData.mapType = 0;
      reservedValue = 0;
      followTimer = 0;
      hudOffsetY = 0;
      vecBigBossLittleGraden = null;
      showPlayerNames = false;
      showDamage = false;
      showOthers = false;
      showChat = false;
      showHudLayer = false;
      showChatBubbles = false;
      hideAll = false;
      showMenuLayer = false;
      autoPickup = false;
      autoRevive = false;
      autoBuff = false;
      autoHeal = false;
      autoSkill = false;
      statusEffect = null;
      inTutorial = false;
      rainMode = 0;
      shakeX = 0;
      shakeY = 0;
      vecRain = null;
      rainBand = 0;
      activeEffectCount = 0;
      noticeTicks = 0;
      vecDust = null;
      vecSpawns = null;
   }

   /**
    * Calls the base class's touch-command painting directly; paint uses it in the spectate view.
    */
   private void superPaintTouchCommands(Graphics g) {
      super.paintTouchCommands(g);
   }

   public static boolean ruleA;

   public static boolean ruleB;

   public static boolean ruleC;

   public static boolean ruleD;

   public static boolean ruleE;

   public static boolean ruleF;

   public static boolean ruleG;

   public static boolean ruleH;

   public static boolean ruleI;

   public static boolean ruleJ;

   public static boolean ruleK;

   public static boolean ruleL;

   public static boolean ruleM;

   public static boolean showScores;

   public static boolean showAllNames;

   public static boolean debugDamage;

   public static boolean debugMode;

   public static boolean arenaMode;

   public static boolean gathering;

   public static boolean playerDied;

   public static boolean trackFirst;

   public static boolean showCoordinates;

   public static byte targetMode;

   public static byte partyEnabled;

   public static byte matchMode;

   public static byte statusMode;

   public static byte feedbackMode;

   public static int scrollOffset;

   public static int flashTimer;

   public static int stageIndex;

   public static Fighter trackedFighter;

   public static Fighter focusTarget;

   public static Fighter hoverTarget;

   public static FriendInfo lastDialog;

   /** The world screen's HUD status line. */
   public Hud hud = new Hud();

   /** An effect attached to a fighter (target id) on the map. */
   public static void addAttachedEffect(short id, int kind, int x, int y, short targetId, short effectId, byte flag, Fighter owner) {
      // Stages the effect with target type 1 through addSkillEffect, so the same budget applies.
      addSkillEffect(id, kind, x, y, targetId, (byte)1, flag, owner);
   }

   /** The tutorial moves past stage when its event happens: the next stage's message shows. */
   public static void addMessage(int stage, int step) {
      // stageIndex points at the next stage. A stage past the end of the message table only
      // advances it.
      stageIndex = stage + 1;
      if (stage < Strings.questMessages.length) {
         GameWorld.showMessage(Strings.questMessages[stage], Fonts.notice);
      }
   }
}
