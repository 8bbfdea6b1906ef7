/*
 * Runs the in-world game screen: it holds the shared static lists of entities, effects, damage
 * numbers, map objects and queued network events, advances them in update and draws them in a
 * fixed layer order in paint. Entity moves and hit packets queue in objMoves and objFires; update
 * drains both early in each world frame, creating or repositioning entities and applying damage.
 * New effects wait in pendingEffects and join effects only after the entity pass, so an effect
 * added during a frame first appears on the next one. handleAction switches on the action ids
 * given to the screen's buttons and maps each one to a network request, popup or setting toggle.
 * The static initializer calls initStatics before any list is used, and clearStatics sets them all
 * back to null.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

public final class GameScreen extends Arena {
   /**
    * The local player; other code finds it by identity (owner == player, ce == player) to exempt
    * it from effect caps, distance culling and enemy clearing.
    */
   public static Player player;
   /**
    * The selected entity; update drops it, together with the center soft key, as soon as isDead()
    * reports true, and paint draws its HP bar and nameplate.
    */
   public static PlayerEntity target;
   /**
    * Entity the player-targeted actions (trade, whisper, invite, gift, lock chat) work on; every
    * such case checks it for null first, and only clearStatics resets it.
    */
   public static PlayerEntity focusTarget;
   /**
    * Filled by update with the first kind-0 entity other than the player while selectingTarget is
    * set and the field is still null; paint hands it to paintCompare.
    */
   public static PlayerEntity nearestTarget;
   public static ObjectList players;
   /**
    * Staging queue for new effects; update moves each ready entry into effects and discards the
    * rest, so effects are never added to effects directly from the addEffect methods.
    */
   private static ObjectList pendingEffects;
   /**
    * Live effect actors; entries that are hidden but not dead count as reusable slots for
    * findFreeEffectIndex and are marked dead by unloadLayer.
    */
   public static ObjectList effects;
   /**
    * Floating text and damage-number actors, filled by addMessage with the same hidden-slot reuse
    * as effects.
    */
   public static ObjectList numbers;
   public static ObjectList boats;
   /**
    * Queue of MapObject position updates; update consumes it from the head, and entries flagged
    * expired are dropped without spawning.
    */
   public static ObjectList objMoves;
   /**
    * Queue of hit packets (Message objects) that update parses and applies while loading is
    * finished.
    */
   public static ObjectList objFires;
   /**
    * Decompressor animations, drawn in two passes per frame (drawBack before the depth-sorted
    * entities, paint after them) and removed once done.
    */
   private static ObjectList explosions;
   /**
    * Read positions into players and Layout.layers[3] during the depth merge in paint.
    */
   private int entityIndex;
   private int markerIndex;
   private PlayerEntity currentEntity;
   /**
    * Sentinel whose y is set to 10000 before each merge, so once every player has been drawn every
    * remaining marker compares as behind it and is painted.
    */
   private PlayerEntity entitySentinel = new PlayerEntity();
   private static Marker currentMarker;
   private static Marker markerSentinel;
   public static ChatState hud;
   public Button backButton;
   public Button menuButton;
   public Button skillButton;
   public Button itemButton;
   public Button selectButton;
   public Button shopButton;
   public Button guildButton;
   public Button questButton;
   public Button settingsButton;
   public Button friendButton;
   private Button tradeButton;
   public Button partyButton;
   public Button chatButton;
   public Button spinButton;
   public Button emoteButton;
   public Button rewardButton;
   public Button sellButton;
   public Button useButton;
   public Button dropButton;
   public Button mapButton;
   public Button hpButton;
   public Button statusButton;
   public Button unequipButton;
   public Button rollButton;
   public Button inventoryButton;
   public Button messageButton;
   public Button buyButton;
   public Button zoneButton;
   private Button bellButton;
   private Button infoButton;
   public Button mailButton;
   public Button rankButton;
   public Button clanButton;
   private Button lowPowerButton;
   private Button autoPlayButton;
   private Button autoPickupButton;
   private Button inviteOptionButton;
   private Button requestOptionButton;
   private Button lockButton;
   public Button worldButton;
   public Button reportButton;
   public Button inviteButton;
   public Button lockChatButton;
   private Button kickButton;
   private Button banButton;
   public Button giftButton;
   public Button extraButton;
   public static Button luckyWheel;
   public static Button emblemButton;
   public static Button wheelButton;
   /**
    * Number of ready players in the current room, recomputed by countReadyEffects.
    */
   public static int readyCount;
   public static boolean dragging;
   public static boolean viewLocked;
   public static boolean selectingTarget;
   /**
    * Drag offsets subtracted from the anchor to give the free-camera position: the viewport
    * scrolls to (anchorX - dragX, anchorY - dragY).
    */
   public static int dragX;
   public static int dragY;
   public static int anchorX;
   public static int anchorY;
   /**
    * Set to 40 on every free-camera key press.
    */
   public static int scrollTimer;
   public static int lastAction;
   public static MapTarget mapTarget;
   public static MapTarget mapMarker;
   /**
    * 0 makes the camera follow the player and routes touch to the normal HUD; any other value
    * gives the free camera with its own soft keys.
    */
   public static byte viewMode;
   public static PlayerEntity hoverEntity;
   public static boolean wasInView;
   public static boolean pausedFlag;
   public static boolean chatVisible;
   private Dialog inviteMenu;
   public static ObjectList eventQueue;
   public static int currentWorld;
   public static int spawnCount;
   /**
    * While positive, and with more than one player present, the camera follows another entity
    * instead of the player; update counts it down once per frame.
    */
   public static int flashTicks;
   public static int chatOffset;
   public static ObjectList bigBossList;
   public static boolean effectsEnabled;
   public static boolean debugEnabled;
   public static boolean lowPowerMode;
   public static boolean showFps;
   public static boolean showStatus;
   public static boolean showBubbles;
   public static boolean hideAll;
   public static boolean showOverlay;
   public static boolean soundMuted;
   public static boolean autoAccept;
   public static boolean hideNames;
   public static boolean hidePets;
   public static boolean hideWings;
   public static CharacterData charData;
   public static boolean charDataReady;
   /**
    * Clip rectangle handed to Canvas.clip after the map paints; a width of 0 turns it off, and
    * clearEnemies zeroes all of it.
    */
   public int viewLeft;
   public int viewTop;
   public int viewWidth;
   public int viewHeight;
   public int viewClip;
   /**
    * When set, paint clips to the full map size (width and height times 24) instead of the view
    * rectangle.
    */
   public boolean clipEnabled = false;
   /**
    * Non-zero switches paint to the striped backdrop scene with sparks; set by buildBackdrop and
    * reset by clearBackdrop.
    */
   public static byte backgroundMode;
   public static int shakeX;
   public static int shakeY;
   private static ObjectList sparks;
   /**
    * Half-height of the backdrop's central band, one sixth of the screen height.
    */
   private static int sideMargin;
   /**
    * Count of live, non-hidden effects from the last update, used by canSpawnMore to cap new
    * effects.
    */
   private static int visibleCount;
   /**
    * Frames spent on this screen with no dialog while a pending hint is waiting.
    */
   private static int idleTicks;
   private static ObjectList smokeParticles;

   /**
    * Creates every list and resets the flags to their starting values; lowPowerMode and
    * chatVisible start true and currentWorld starts at -1. focusTarget, eventQueue and charData
    * are not touched here.
    */
   public static void initStatics() {
      player = new Player();
      target = null;
      nearestTarget = null;
      players = new ObjectList("GameScreen.vecPlayers");
      pendingEffects = new ObjectList("GameScreen.vecEffTam");
      effects = new ObjectList("GameScreen.vecEffect");
      numbers = new ObjectList("GameScreen.vecNum");
      boats = new ObjectList("GameScreen.vecBoat");
      objMoves = new ObjectList("GameScreen.vecObjMove");
      objFires = new ObjectList("GameScreen.vecObjFire");
      explosions = new ObjectList();
      markerSentinel = new Marker();
      hud = new ChatState();
      readyCount = 0;
      dragging = false;
      viewLocked = false;
      selectingTarget = false;
      lastAction = 0;
      viewMode = 0;
      hoverEntity = null;
      wasInView = false;
      pausedFlag = false;
      chatVisible = true;
      currentWorld = -1;
      spawnCount = 0;
      chatOffset = 0;
      bigBossList = new ObjectList("GameScreen.vecBigBossLittleGraden");
      new ObjectList("GameScreen.getItemLittle");
      effectsEnabled = true;
      debugEnabled = false;
      lowPowerMode = true;
      showFps = false;
      showStatus = true;
      showBubbles = true;
      hideAll = false;
      showOverlay = true;
      soundMuted = false;
      autoAccept = false;
      hideNames = false;
      hidePets = false;
      hideWings = false;
      backgroundMode = 0;
      shakeX = 0;
      shakeY = 0;
      sparks = new ObjectList();
      // With a 240-pixel screen this is 40, so the backdrop band spans 80 pixels around three
      // quarters of the height.
      sideMargin = ClientInfo.height / 6;
      idleTicks = 0;
      smokeParticles = new ObjectList();
   }

   /**
    * The three soft keys are cleared on Game.gameScreen before super.onShow, and setViewMode then
    * reapplies the current mode, which resets any drag and, outside mode 0, installs the view-mode
    * keys again.
    */
   public final void onShow() {
      Game.gameScreen.selectKey = null;
      Game.gameScreen.backKey = null;
      Game.gameScreen.centerKey = null;
      ChatState.alertTimer = 0;
      super.onShow();
      Game.screen = null;
      this.setViewMode(viewMode);
      smokeParticles.clear();
      // tmpMode 3 takes both branches, so it calls changeMode(7) and then isOnMount.
      if (Game.map.isActive()) {
         if (Player.tmpMode == 1 || Player.tmpMode == 3) {
            Player.changeMode((byte)7);
         }

         if (Player.tmpMode == 2 || Player.tmpMode == 3) {
            Player.isOnMount();
         }
      }

      // Clearing lockButton lets update build a fresh one the next time flashTicks starts a camera
      // follow.
      this.lockButton = null;
      countReadyEffects();
      TabPanel.visible = false;
      // TabPanel.visible ends up true only if some list entry is selected; the loop returns at the
      // first one it finds.
      if (player.membership != null && Game.activeList != null) {
         for(int i = 0; i < Game.activeList.items.size(); ++i) {
            ListView listView = (ListView)Game.activeList.items.get(i);
            if (listView.selected) {
               TabPanel.visible = true;
               return;
            }
         }

      }
   }

   public final void onHide() {
      // Hiding this screen moves the game into state 2.
      Game.state = 2;
   }

   /**
    * Counts the room's players whose ready flag is set; readyCount stays 0 when there is no room
    * or no player list.
    */
   public static void countReadyEffects() {
      readyCount = 0;
      if (Game.currentRoom != null && Game.currentRoom.players != null) {
         for(int i = 0; i < Game.currentRoom.players.size(); ++i) {
            Friend friend = (Friend)Game.currentRoom.players.get(i);
            if (friend.ready) {
               ++readyCount;
            }
         }

      }
   }

   /**
    * The action ids passed to these Button constructors are the case numbers handleAction switches
    * on, and the optional third argument is the value it receives.
    */
   public GameScreen() {
      this.backButton = new Button(Strings.backText, 0, this);
      this.menuButton = new Button(Strings.menuText, 1, this);
      this.hpButton = new Button(Strings.hpText, 2, 0, this);
      this.skillButton = new Button(Strings.skillText, 3, 1, this);
      this.itemButton = new Button(Strings.itemText, 27, 2, this);
      this.statusButton = new Button(Strings.statusText, 28, this);
      this.selectButton = new Button(Strings.selectText, 6, 0, this);
      this.shopButton = new Button(Strings.shopText, 7, 0, this);
      this.guildButton = new Button(Strings.guildText, 8, 0, this);
      luckyWheel = new Button(Strings.luckyText, 9, 0, this);
      this.questButton = new Button(Strings.questText, 10, 0, this);
      this.settingsButton = new Button(Strings.settingsText, 11, 0, this);
      wheelButton = new Button(Strings.wheelText, 12, 0, this);
      this.friendButton = new Button(Strings.friendText, 13, 0, this);
      // inventoryButton carries action 13, the same id as friendButton.
      this.inventoryButton = new Button(Strings.itemText, 13, 0, this);
      this.tradeButton = new Button(Strings.tradeText, 14, 0, this);
      this.partyButton = new Button(Strings.tradeText, 15, 0, this);
      this.chatButton = new Button(Strings.chatMenuText, 16, 0, this);
      this.spinButton = new Button(Strings.confirmText, 17, 0, this);
      this.emoteButton = new Button(Strings.emoteText, 20, this);
      this.rewardButton = new Button(Strings.rewardText, 21, this);
      this.sellButton = new Button(Strings.sellText, 22, this);
      this.useButton = new Button(Strings.useText, 23, this);
      this.useButton.marked = true;
      this.dropButton = new Button(Strings.dropText, 24, this);
      this.mapButton = new Button(Strings.mapText, 26, this);
      this.unequipButton = new Button(Strings.chatMenuText, 29, this);
      // On touch devices the unequip button is wrapped by Items.wrap; setViewMode later installs
      // this wrapped instance as the select key.
      if (Game.touchScreen) {
         this.unequipButton = Items.wrap(this.unequipButton, 1);
      }

      this.rollButton = new Button(Strings.itemText, 30, this);
      this.messageButton = new Button(Strings.messageText, 33, this);
      this.buyButton = new Button(Strings.buyText, 35, this);
      this.zoneButton = new Button(Strings.zoneText + " " + Strings.zoneSuffix, 36, this);
      this.bellButton = new Button(Strings.bellText, 37, this);
      new Button(Strings.itemText, 38, this);
      this.infoButton = new Button(Strings.infoText, 39, this);
      this.mailButton = new Button(Strings.mailText, 40, this);
      this.clanButton = new Button(Strings.clanText, 41, this);
      this.rankButton = new Button(Strings.rankText, 42, this);
      this.lowPowerButton = new Button(Strings.lowPowerText, 43, this);
      this.lockButton = new Button(Strings.statusText, 47, this);
      this.worldButton = new Button(Strings.worldText, 48, this);
      this.reportButton = new Button(Strings.reportText, 49, this);
      this.inviteButton = new Button(Strings.luckyText, 52, this);
      this.lockChatButton = new Button("LockChat", 53, this);
      this.kickButton = new Button(Strings.kickText, 55, this);
      this.banButton = new Button(Strings.banText, 57, this);
      this.giftButton = new Button(Strings.giftText, 58, this);
      this.extraButton = new Button(Strings.extraText, 59, this);
      // Only key-driven devices get the back and select soft keys here; touch devices draw their
      // commands instead.
      if (!Game.touchScreen) {
         this.backKey = this.backButton;
         this.selectKey = this.selectButton;
      }

      new DamageEffect();
   }

   /**
    * actionId picks the case; value carries the button's third constructor argument, such as a
    * list index, an entity id or the setting to switch to.
    */
   public final void handleAction(int actionId, int value) {
      switch(actionId) {
      case 0:
         if (target != null && !target.isDead()) {
            player.getHatFxId();
         }
         break;
      // The menu button (2,1) sets the flag to 1 straight away, while hpButton (2,0) first opens a
      // confirmation whose button (2,2) sets it to 0.
      case 1: {
         ObjectList optionsList = new ObjectList();
         optionsList.add(new Button(Strings.menuText, 2, 1, this));
         optionsList.add(this.hpButton);
         Game.openDialog(Strings.menuTitle, optionsList, true);
         break;
      }
      case 2:
         if (value == 0) {
            Game.openDialog(Strings.hpPrompt, new Button(Strings.hpText, 2, 2, this), true);
         } else if (value == 1) {
            Network.get().setFlag((byte)1);
            Game.closeMenus();
         } else if (value == 2) {
            Network.get().setFlag((byte)0);
            Game.closeMenus();
         }
         break;
      case 3:
         Network.get().setSkillLevel((byte)value);
         break;
      case 4:
         Game.popups.open(this.buildMenuList(), 2, Strings.selectText);
         break;
      case 5:
         Network.get().sendItemUse((byte)value, (byte)0);
         Game.closeMenus();
         break;
      case 6:
         Network.get().sendLeave();
         Game.audio.reset((byte)0);
         Game.transition.handle(this);
         player.stopMoving();
         Game.leaveMap();
         if (currentWorld == 10 || currentWorld == 14 || currentWorld == 15 || currentWorld == 16) {
            MapEvent.setOpen(true);
         }
         break;
      // Dead players get a message instead of the shop; otherwise seven options are built, one
      // default with value -1 and then shopOptions[3] to [8], each sent through case 5 as its item
      // value.
      case 7: {
         if (player.realHp <= 0) {
            Game.openMessage(Strings.deadMessage);
            return;
         }

         ObjectList actions = new ObjectList();

         // For i = 2 the option uses shopOptions[5], value 5 and icon frame 15 from iconSheet.
         for(int i = -1; i < 6; ++i) {
            Button option;
            if (i == -1) {
               option = new Button(Strings.shopDefaultText, 5, -1, this);
            } else {
               option = new Button(Strings.shopOptions[i + 3], 5, i + 3, this);
               option.setPosition(Items.iconSheet, 3, (i + 3) * 3, 0);
            }

            actions.add(option);
         }

         Game.popups.open(actions, 2, Strings.shopText);
         break;
      }
      case 8:
         if (player.realHp <= 0) {
            Game.openMessage(Strings.deadMessage);
            return;
         }

         // badgeType 0 sends item value -1 and shows the off message; any other badge sends 0 and
         // shows the on message.
         if (player.badgeType == 0) {
            Network.get().sendItemUse((byte)-1, (byte)0);
            ChatState.show(Strings.teamOffMessage, Fonts.small);
         } else {
            Network.get().sendItemUse((byte)0, (byte)0);
            ChatState.show(Strings.teamOnMessage, Fonts.small);
         }
         break;
      case 9:
         if (target != null) {
            target.openMenu();
         }
         break;
      case 10:
         if (Player.partyList.size() > 0) {
            Controller.get().reset();
            Controller.get().open(Game.gameScreen);
         }
         break;
      case 11:
         if (focusTarget != null) {
            Network.get().sendTrade((byte)0, focusTarget.id);
         }
         break;
      case 12:
         Game.chatInput.clear();
         // The chat text is sent only when the field still holds text after clear(); otherwise the
         // panel's own input is cleared.
         if (Game.chatInput.field.text().length() > 0) {
            Game.chatInput.send(false, (byte)0, Game.chatInput.field.text(), Game.chatInput.target.text());
         } else {
            Game.chatPanel.input.clear();
         }
         break;
      case 13:
         ChatTarget.index = -1;
         Game.chatInput.clear();
         break;
      case 14:
         Game.inbox.add(Game.gameScreen);
         break;
      case 15:
         if (focusTarget != null) {
            announce(focusTarget.displayName);
         }
         break;
      case 16: {
         ObjectList subActions = this.buildMainMenu();
         Game.popups.open(subActions, 2, Strings.chatMenuText);
         break;
      }
      case 17:
         // Toggles input only when this screen is on top with no options menu, dialog or busy
         // player, so the toggle cannot fire under an open dialog.
         if (Game.currentScreen == this && !Game.optionsMenu.visible && Game.dialog == null && !Player.busy) {
            InputManager.get().toggle();
         }
         break;
      case 18:
         // Turning auto play off happens at once and rebuilds the options menu labels; turning it
         // on opens the Menu screen instead of setting the flag here.
         if (Player.autoPlayEnabled) {
            Player.autoPlayEnabled = false;
            Settings.stopAutoPlay();
            this.refreshMainMenu();
         } else {
            Menu menu = new Menu();
            menu.init();
            Game.show(menu);
         }
         break;
      case 19: {
         Menu2 menu2 = new Menu2();
         menu2.init();
         Game.show(menu2);
         break;
      }
      case 20:
         if (focusTarget != null) {
            Network.get().sendOpen((byte)0, focusTarget.id);
         }
         break;
      case 21:
         if (Panel.available) {
            Panel.get().open(this);
         } else {
            Network.get().sendOpen((byte)2, 0);
         }
         break;
      case 22:
         Network.get().sendRequest((byte)2, (byte)2, (byte)0);
         break;
      case 23:
         Game.currentRoom.add(this);
         break;
      case 24:
         // touchType flips between 0 and 1, and the drop button label and the chat notice follow
         // the new value.
         if (ChatState.touchType == 0) {
            ChatState.touchType = 1;
         } else {
            ChatState.touchType = 0;
         }

         this.dropButton.label = Strings.dropText;
         if (ChatState.touchType == 0) {
            this.dropButton.label = Strings.dropAltText;
            ChatState.show(Strings.touchOffMessage, Fonts.small);
         } else {
            ChatState.show(Strings.touchOnMessage, Fonts.small);
         }

         // The choice is saved as a one-byte record; if saving fails the error is only printed and
         // the new touch type still applies.
         try {
            Random.saveRecord("SUB_TYPETOUCH", new byte[]{ChatState.touchType});
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         ChatState.applyTouchType();
         ChatState.layoutButtons();
         break;
      case 25:
         // Mirrors case 18 for auto pickup: disabling happens here, enabling goes through Menu3.
         if (Player.autoPickupEnabled) {
            Player.autoPickupEnabled = false;
            Settings.stopAutoPickup();
            this.refreshMainMenu();
         } else {
            Menu3 menu3 = new Menu3();
            menu3.init();
            Game.show(menu3);
         }
         break;
      case 26: {
         ObjectList mapOptions = new ObjectList();
         mapOptions.add(new Button(Strings.mapLocalText, 54, 0, this));
         mapOptions.add(new Button(Strings.mapWorldText, 54, 1, this));
         Game.popups.open(mapOptions, 2, Strings.mapText);
         break;
      }
      case 27:
         Game.openDialog(Strings.friendPrompt, this.friendButton, true);
         break;
      case 28:
         if (focusTarget != null) {
            String name = focusTarget.displayName;
            Network.get().sendWhisper(name);
         }
         break;
      case 29:
         // Only in free-camera mode: the popup offers a cancel entry (action 32) plus one entry
         // per player with a non-zero battleSide (action 31, value = entity id).
         if (viewMode != 0) {
            ObjectList cancelOptions = new ObjectList();
            cancelOptions.add(new Button(Strings.cancelViewText, 32, this));

            for(int i = 0; i < players.size(); ++i) {
               PlayerEntity entity = (PlayerEntity)players.get(i);
               if (entity.battleSide != 0) {
                  cancelOptions.add(new Button(Strings.viewPrefix + entity.displayName, 31, entity.id, this));
               }
            }

            Game.popups.open(cancelOptions, 2, Strings.viewTitle);
         }
         break;
      case 30:
         if (viewMode != 0) {
            Network.get().sendTradeCancel();
         }
         break;
      case 31:
         // The camera follows the chosen entity; update centres on it while viewMode is non-zero.
         hoverEntity = PlayerEntity.find(value, (byte)0);
         break;
      case 32:
         hoverEntity = null;
         break;
      case 33:
         // The dialog is built once and later reused with its field emptied; case 36 also stores
         // its bell dialog in this field, so case 33 reuses whichever dialog it holds.
         if (this.inviteMenu == null) {
            this.inviteMenu = new Dialog();
            Button sendAction = new Button(Strings.confirmText, 34, this);
            this.inviteMenu.setup(Strings.messagePrompt, sendAction, false, Strings.messageText);
         } else {
            this.inviteMenu.field.setText("");
         }

         Game.show(this.inviteMenu);
         break;
      case 34:
         // Sends whatever text the shared inviteMenu field holds at the moment the confirm button
         // fires.
         Network.get().sendMessage((byte)0, this.inviteMenu.field.text());
         break;
      case 35:
         if (focusTarget != null) {
            Network.get().sendPrivate((byte)6, focusTarget.id, focusTarget.kind, 0, "");
         }
         break;
      case 36:
         // In guest mode the server list is shown instead of the bell dialog, and login type 1
         // gets a blocked message.
         if (Game.isGuestMode()) {
            this.buildNumberMenuPlayer();
            return;
         }

         if (Game.loginType == 1) {
            Game.openMessage(Strings.guestBlockedMessage);
         } else {
            this.inviteMenu = Game.openDialog(Strings.bellPrompt, Strings.bellText, this.bellButton);
            Game.show(this.inviteMenu);
         }

         return;
      case 37:
         // Needs inviteMenu to have been set by case 33 or 36; the first two option fields are
         // sent as a pair only when at least two exist, and the sent message is shown either way.
         if (this.inviteMenu.options != null) {
            String[] names = new String[this.inviteMenu.options.length];

            for(int j = 0; j < this.inviteMenu.options.length; ++j) {
               names[j] = this.inviteMenu.options[j].text();
            }

            if (names.length >= 2) {
               Network.get().sendPair(names[0], names[1]);
            }
         }

         Game.openMessage(Strings.bellSentMessage);
         break;
      case 38:
         Game.openDialog(Strings.inventoryPrompt, this.inventoryButton, true);
         break;
      case 39: {
         ObjectList infoList = new ObjectList();
         infoList.add(Game.gameScreen.shopButton);
         infoList.add(Game.gameScreen.guildButton);
         Game.popups.open(infoList, 2, Strings.infoText);
         break;
      }
      case 40:
         // Any state other than 1 sends request 9, shows the sent message and resets the state to
         // 0; state 1 with a membership opens the tab panel, which is created only once.
         if (Player.membershipState != 1) {
            Network.get().sendPlayerState((byte)9, "", 0, (byte)0);
            Game.openMessage(Strings.mailSentMessage, true);
            Player.membershipState = 0;
         } else if (player.membership != null) {
            if (Game.activeList == null) {
               Game.activeList = new TabPanel(player.membership);
            }

            Game.activeList.open(this);
         }
         break;
      case 41:
         if (focusTarget != null) {
            Network.get().sendPlayerState((byte)10, "", focusTarget.id, (byte)0);
         }
         break;
      case 42:
         if (focusTarget != null && focusTarget.membership != null) {
            Network.get().sendPlayerState((byte)11, "", focusTarget.membership.groupId, (byte)0);
         }
         break;
      case 43:
         // Flips low-power mode in memory only; unlike case 55, no settings save follows.
         lowPowerMode = !lowPowerMode;
         break;
      case 44:
         Network.get().setRate((byte)0, (byte)value);
         break;
      case 45:
         Network.get().setRate((byte)1, (byte)value);
         break;
      case 46: {
         String clipText = "";

         // Any failure leaves clipText empty, and text of 10 characters or fewer is replaced by
         // the unavailable message.
         try {
            clipText = GameMidlet.format(GameMidlet.getDeviceInfo());
         } catch (Exception ex) {
         }

         if (clipText != null && clipText.length() > 10) {
            Game.openMessage(clipText);
         } else {
            Game.openMessage(Strings.infoUnavailableMessage);
         }
         break;
      }
      case 47:
         // Whispers only the first entity in the list that is not the local player, then stops.
         for(int j = 0; j < players.size(); ++j) {
            PlayerEntity other = (PlayerEntity)players.get(j);
            if (other != player) {
               String targetName = other.displayName;
               Network.get().sendWhisper(targetName);
               break;
            }
         }

         return;
      case 48:
         // With no entries a message is shown; a single entry is ticked directly.
         if (Player.requestList.size() == 0) {
            Game.openMessage(Strings.noWorldsMessage);
            return;
         }

         if (Player.requestList.size() == 1) {
            for(int j = 0; j < Player.requestList.size(); ++j) {
               Player2 world = (Player2)Player.requestList.get(j);
               world.tick();
            }

            return;
         }

         // With several entries, mode-0 entries tick and the rest are reset to mode 0, so they
         // tick on the next press.
         for(int j = 0; j < Player.requestList.size(); ++j) {
            Player2 world = (Player2)Player.requestList.get(j);
            if (world.mode == 0) {
               world.tick();
            } else {
               world.mode = 0;
            }
         }

         return;
      case 49: {
         ObjectList itemMenu;
         // Layout mode 10 offers quickChats (action 50); other modes offer chatPhrases (action
         // 51).
         if (Layout.mode == 10) {
            itemMenu = this.buildItemMenu();
         } else {
            itemMenu = this.buildNumberMenu();
         }

         Game.popups.open(itemMenu, 2, Strings.reportText);
         break;
      }
      case 50: {
         // channelMode 0 sends on channel 4 and anything else on channel 3; the line is also
         // inserted locally at the top of the chat history as "name: phrase".
         int channel = 3;
         if (Player.channelMode == 0) {
            channel = 4;
         }

         Network.get().sendPlayerChat((byte)2, (byte)value, (byte)channel, player.displayName);
         Request request = new Request(player.displayName + ": " + Strings.quickChats[value], (byte)channel);
         ChatState.chatHistory.insert(request, 0);
         break;
      }
      case 51:
         // Rejects an index outside chatPhrases before it is used to look up the phrase.
         if (value < 0 || value >= Strings.chatPhrases.length) {
            return;
         }

         player.chatText = Strings.chatPhrases[value];
         Network.get().sendChatText(Strings.chatPhrases[value]);
         break;
      case 52:
         if (focusTarget != null) {
            Network.get().sendPlayerAction(Network2.guildChannel, focusTarget.id, focusTarget.kind);
         }
         break;
      case 53:
         if (focusTarget != null) {
            Network.get().sendChatText("ops lockchat " + focusTarget.displayName);
         }
         break;
      case 54:
         if (focusTarget != null) {
            Network.get().sendInvite((byte)0, focusTarget.id, (byte)value);
         }
         break;
      case 55:
         // Toggling chat visibility is saved at once, and buildMainMenu labels kickButton from
         // this flag.
         chatVisible = !chatVisible;
         Settings.save();
         break;
      case 56:
         if (value < 0 || value >= GameMidlet.serverAddresses.length) {
            return;
         }
         break;
      case 57: {
         Dialog3 filterMenu = new Dialog3();
         filterMenu.init();
         Game.push(filterMenu);
         break;
      }
      case 58:
         if (focusTarget != null) {
            Network.get().sendPlayerAction((byte)2, focusTarget.id, focusTarget.kind);
         }
         break;
      case 59:
         Network.get().sendRaw((byte)-91, (byte)0);
      }

   }

   /**
    * Builds one entry per server name, each carrying its index as the value for action 56.
    */
   private void buildNumberMenuPlayer() {
      ObjectList numberOptions = new ObjectList();

      for(int i = 0; i < GameMidlet.serverNames.length; ++i) {
         Button sub = new Button(GameMidlet.serverNames[i], 56, i, this);
         sub.setPosition(Items.flagSheet, 1, 7, 2);
         numberOptions.add(sub);
      }

      Game.popups.open(numberOptions, 2, Strings.bellText);
   }

   /**
    * One entry per quickChats phrase, with the phrase index as the value for action 50.
    */
   private ObjectList buildItemMenu() {
      ObjectList sub = new ObjectList();

      for(int i = 0; i < Strings.quickChats.length; ++i) {
         sub.add(new Button(Strings.quickChats[i], 50, i, this));
      }

      return sub;
   }

   /**
    * One entry per chatPhrases phrase, with the index as the value for action 51.
    */
   private ObjectList buildNumberMenu() {
      ObjectList sub = new ObjectList();

      for(int i = 0; i < Strings.chatPhrases.length; ++i) {
         sub.add(new Button(Strings.chatPhrases[i], 51, i, this));
      }

      return sub;
   }

   /**
    * Rebuilds the options list each call so the on/off prefixes match the current flags; autoPlay
    * and autoPickup get new buttons, the other toggle buttons only get new labels.
    */
   private ObjectList buildMainMenu() {
      ObjectList options = new ObjectList();
      this.autoPickupButton = new Button(Strings.offPrefix + Strings.autoPickupText, 25, this);
      if (Player.autoPickupEnabled) {
         this.autoPickupButton.label = Strings.onPrefix + Strings.autoPickupText;
         this.autoPickupButton.selected = true;
      }

      this.autoPlayButton = new Button(Strings.offPrefix + Strings.autoPlayText, 18, this);
      if (Player.autoPlayEnabled) {
         this.autoPlayButton.label = Strings.onPrefix + Strings.autoPlayText;
         this.autoPlayButton.selected = true;
      }

      if (lowPowerMode) {
         this.lowPowerButton.label = Strings.onPrefix + Strings.lowPowerText;
      } else {
         this.lowPowerButton.label = Strings.offPrefix + Strings.lowPowerText;
      }

      options.add(new Button(Strings.controlsText, 19, this));
      options.add(this.autoPlayButton);
      options.add(this.autoPickupButton);
      options.add(this.banButton);
      options.add(this.lowPowerButton);
      // The button value is the setting to switch to: inviteSetting 0 shows "on" and sends 1
      // through case 44, any other setting shows "off" and sends 0.
      this.inviteOptionButton = new Button(Strings.onPrefix + Strings.inviteOptionText, 44, 1, this);
      if (player.inviteSetting != 0) {
         this.inviteOptionButton = new Button(Strings.offPrefix + Strings.inviteOptionText, 44, 0, this);
      }

      // The request option is listed only when optionLevel is zero or more, following the same
      // on/off value rule as the invite option.
      if (Player.optionLevel >= 0) {
         this.requestOptionButton = new Button(Strings.onPrefix + Strings.requestOptionText, 45, 1, this);
         if (player.requestSetting != 0) {
            this.requestOptionButton = new Button(Strings.offPrefix + Strings.requestOptionText, 45, 0, this);
         }

         options.add(this.requestOptionButton);
      }

      options.add(this.inviteOptionButton);
      if (chatVisible) {
         this.kickButton.label = Strings.onPrefix + Strings.kickText;
      } else {
         this.kickButton.label = Strings.offPrefix + Strings.kickText;
      }

      options.add(this.kickButton);
      return options;
   }

   /**
    * Swaps the options menu items for a freshly built list so toggle labels update in place.
    */
   private void refreshMainMenu() {
      Game.optionsMenu.setItems(this.buildMainMenu());
   }

   /**
    * Stops the player before building the menu; the quest entry needs a non-empty party list and
    * the mail entry needs a membership.
    */
   public final ObjectList buildMenuList() {
      player.stopMoving();
      ObjectList options = new ObjectList();
      options.add(this.rewardButton);
      options.add(this.sellButton);
      options.add(this.worldButton);
      options.add(this.reportButton);
      options.add(this.extraButton);
      options.add(this.useButton);
      options.add(this.infoButton);
      if (Player.partyList.size() > 0) {
         options.add(this.questButton);
      }

      if (player.membership != null) {
         options.add(this.mailButton);
      }

      options.add(this.tradeButton);
      options.add(this.chatButton);
      options.add(this.messageButton);
      options.add(this.friendButton);
      return options;
   }

   /**
    * Draws in screen space shifted by the shake offsets and the viewport, then picks one of three
    * scenes: the backdrop, the world, or the non-world modes 5 and 8.
    */
   public final void paint(Canvas g) {
      shakeX = 0;
      shakeY = 0;
      // screen shake
      if (Layout.sideFlag > 0) {
         // Values above 100 shake only vertically and jump to -1 after the frame at 101; values 1
         // to 100 shake both axes and count down to 0. For example 103 gives vertical shake for
         // three frames.
         if (Layout.sideFlag > 100) {
            shakeY = Random.signed(3);
            if (Layout.sideFlag == 101) {
               Layout.sideFlag = 0;
            }
         } else {
            shakeY = Random.signed(3);
            shakeX = Random.randomRange(0, 2);
         }

         --Layout.sideFlag;
      }

      g.translate(shakeX, shakeY);
      g.translate(-Arena.viewport.x, -Arena.viewport.y);
      if (backgroundMode != 0) {
         g.setColor(-13499120);
         g.fillRect(Arena.viewport.x, Arena.viewport.y, ClientInfo.width, ClientInfo.height);
         g.setColor(-697986);
         // Bands are centred at three quarters of the height: with height 240 and margin 40, the
         // wide band covers y 140 to 220 and the inner one 160 to 200.
         g.fillRect(Arena.viewport.x, Arena.viewport.y + ClientInfo.height / 4 * 3 - sideMargin, ClientInfo.width, sideMargin << 1);
         g.setColor(-690283);
         g.fillRect(Arena.viewport.x, Arena.viewport.y + ClientInfo.height / 4 * 3 - sideMargin / 2, ClientInfo.width, sideMargin);
         g.setColor(-3534275);
         // An 8-pixel strip on each edge of the band, then a 4-pixel strip beyond it, so with
         // height 240 the edges reach y 128 and 232.
         g.fillRect(Arena.viewport.x, Arena.viewport.y + ClientInfo.height / 4 * 3 - sideMargin - 8, ClientInfo.width, 8);
         g.fillRect(Arena.viewport.x, Arena.viewport.y + ClientInfo.height / 4 * 3 + sideMargin, ClientInfo.width, 8);
         g.setColor(-5238730);
         g.fillRect(Arena.viewport.x, Arena.viewport.y + ClientInfo.height / 4 * 3 - sideMargin - 12, ClientInfo.width, 4);
         g.fillRect(Arena.viewport.x, Arena.viewport.y + ClientInfo.height / 4 * 3 + sideMargin + 8, ClientInfo.width, 4);
         g.setColor(-814166);

         // One-pixel lines every 12 pixels from the outer strip's top to its bottom.
         for(int i = ClientInfo.height / 4 * 3 - sideMargin - 12; i < ClientInfo.height / 4 * 3 + sideMargin + 12; i += 12) {
            g.fillRect(Arena.viewport.x, Arena.viewport.y + i, ClientInfo.width, 1);
         }

         for(int i = 0; i < sparks.size(); ++i) {
            Particle part = (Particle)sparks.get(i);
            // Only sparks whose frame is 0 or 1 or lower are drawn; initParticle picks frames from
            // a smaller range inside the band.
            if (part.frame <= 1) {
               g.setColor(part.color);
               g.fillRect(Arena.viewport.x + part.x - part.width / 2, Arena.viewport.y + part.y - part.height / 2, part.width, part.height);
            }
         }

         for(int k = 0; k < effects.size(); ++k) {
            Actor2 ae = (Actor2)effects.get(k);
            // The backdrop shows only the player's own effects: layer -1 under the entities, layer
            // 0 and up over them.
            if (ae != null && ae.owner != null && ae.owner == player && ae.layer == -1 && !ae.dead && !ae.hidden) {
               ae.paint(g);
            }
         }

         Random.sortByDepth(players);

         for(int k = 0; k < players.size(); ++k) {
            PlayerEntity ce = (PlayerEntity)players.get(k);
            // Entities show here only when flagged invisible or when they are the player;
            // clearBackdrop resets the invisible flags.
            if (!ce.removed && (ce.invisible || ce == player)) {
               ce.paint(g);
            }
         }

         for(int k = 0; k < effects.size(); ++k) {
            Actor2 ae = (Actor2)effects.get(k);
            if (ae != null && ae.owner != null && ae.owner == player && ae.layer >= 0 && !ae.dead && !ae.hidden) {
               ae.paint(g);
            }
         }
      } else if (Layout.inWorld) {
         if (Game.background != null) {
            Game.background.paint(g);
         }

         for(int i = 0; i < bigBossList.size(); ++i) {
            ParticleEffect boss = (ParticleEffect)bigBossList.get(i);
            boss.paint(g, Arena.viewport.x);
         }

         paintLayer(g, 0);
         paintLayer(g, 1);
         Game.map.paint(g);
         // The clip is set after the map and background layers so it affects only what is drawn
         // afterwards.
         if (this.clipEnabled) {
            g.clipRect(0, 0, Game.map.width * 24, Game.map.height * 24, this.viewClip);
         } else if (this.viewWidth > 0) {
            g.clip(this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight, this.viewClip);
         }

         if (Game.background != null) {
            Game.background.afterPaint(g);
         }

         if (mapMarker != null) {
            mapMarker.paintBelow(g);
         }

         for(int i = 0; i < smokeParticles.size(); ++i) {
            Particle part = (Particle)smokeParticles.get(i);
            // Frame index is variant * 3 + stage, so kind-0 smoke uses frames 0 to 5 of
            // smokeSheet.
            if (part.kind == 0) {
               Items.smokeSheet.draw(part.variant * 3 + part.stage, part.x, part.y, part.frame, 3, g);
            }
         }

         ChatState.paintMarks(g);
         // Arrows flank every targetable entity not yet done dying; the arrow image loads the
         // first time one is needed.
         if (Layout.mode == 10 && !Game.lowEnd) {
            for(int i = 0; i < players.size(); ++i) {
               PlayerEntity ce = (PlayerEntity)players.get(i);
               if (ce.isTargetable() && !ce.deathDone) {
                  if (ChatState.arrowImage == null) {
                     ChatState.arrowImage = ResourceLoader.load("/interface/lol11.png");
                     ChatState.arrowImage.load();
                  }

                  g.draw(ChatState.arrowImage, 0, 0, ChatState.arrowImage.w, ChatState.arrowImage.h, 0, ce.drawX - ChatState.arrowImage.w / 2, ce.drawY, 3);
                  g.draw(ChatState.arrowImage, 0, 0, ChatState.arrowImage.w, ChatState.arrowImage.h, 2, ce.drawX + ChatState.arrowImage.w / 2, ce.drawY, 3);
               }
            }
         }

         paintLayer(g, 2);

         for(int i = 0; i < effects.size(); ++i) {
            Actor2 ae = (Actor2)effects.get(i);
            if (ae != null && ae.layer == -1 && !ae.dead && !ae.hidden) {
               ae.paint(g);
            }
         }

         for(int i = 0; i < explosions.size(); ++i) {
            Decompressor ex = (Decompressor)explosions.get(i);
            if (ex != null) {
               ex.drawBack(g);
            }
         }

         Random.sortByDepth(players);
         this.entityIndex = 0;
         this.markerIndex = 0;
         this.entitySentinel.y = 10000;
         markerSentinel.y = 10000;

         // players and layer-3 markers are merged by depth
         while(this.entityIndex < players.size() || this.markerIndex < Layout.layers[3].size()) {
            try {
               this.currentEntity = this.entitySentinel;
               currentMarker = markerSentinel;
               if (this.entityIndex < players.size()) {
                  this.currentEntity = (PlayerEntity)players.get(this.entityIndex);
               }

               if (this.markerIndex < Layout.layers[3].size()) {
                  currentMarker = (Marker)Layout.layers[3].get(this.markerIndex);
               }

               // A marker is painted first when the entity's depth (y + depthOffset) reaches the
               // marker's: type-1 markers compare with marker.y, others with marker.y +
               // markerOffset. With entity y 200, depthOffset 10 and a type-0 marker at y 190 with
               // offset 15, 210 >= 205, so the marker goes first.
               if (currentMarker != null && (currentMarker.type == 1 || this.currentEntity.y + this.currentEntity.depthOffset >= currentMarker.y + Layout.markerOffset)
                     && (currentMarker.type != 1 || this.currentEntity.y + this.currentEntity.depthOffset >= currentMarker.y)) {
                  ++this.markerIndex;
                  if (currentMarker.isVisible()) {
                     currentMarker.paint(g);
                  }
                  continue;
               }

               ++this.entityIndex;
               // A null slot in the marker list is skipped along with the entity.
               if (currentMarker == null) {
                  ++this.markerIndex;
               }

               if (isVisibleTarget(this.currentEntity)) {
                  this.currentEntity.paint(g);
               }
            } catch (Exception ex) {
            }
         }

         if (mapTarget != null) {
            mapTarget.paint(g);
         }

         for(int i = 0; i < Layout.fallingItems.size(); ++i) {
            Particle drop = (Particle)Layout.fallingItems.get(i);
            // The offset cycles every 6 frames: with speedX 2 the drop shifts 0, 2, 4, 6, 8, 10
            // pixels and then back to 0.
            g.draw(Items.dropImage, 0, 0, 12, 16, Layout.itemTransforms[drop.frame], drop.x + Game.frameCount % 6 * drop.speedX, drop.y + Game.frameCount % 6 * drop.speedY, 3);
            Items.drawText(g, drop.label, drop.labelX + Game.frameCount % 6 * drop.speedX, drop.labelY + Game.frameCount % 6 * drop.speedY, drop.counter);
         }

         for(int i = 0; i < effects.size(); ++i) {
            Actor2 ae = (Actor2)effects.get(i);
            if (ae != null && ae.layer == 0 && !ae.dead && !ae.hidden) {
               ae.paint(g);
            }
         }

         for(int i = 0; i < explosions.size(); ++i) {
            Decompressor ex = (Decompressor)explosions.get(i);
            if (ex != null) {
               ex.paint(g);
            }
         }

         for(int i = 0; i < numbers.size(); ++i) {
            Actor2 ae = (Actor2)numbers.get(i);
            if (ae != null && ae.layer == 0 && !ae.dead && !ae.hidden) {
               ae.paint(g);
            }
         }

         for(int i = 0; i < numbers.size(); ++i) {
            Actor2 ae = (Actor2)numbers.get(i);
            if (ae != null && ae.layer == 1 && !ae.dead && !ae.hidden) {
               ae.paint(g);
            }
         }

         if (Game.overlay != null) {
            Game.overlay.paint(g);
         }

         paintLayer(g, 4);
         paintLayer(g, 5);

         for(int i = 0; i < effects.size(); ++i) {
            Actor2 ae = (Actor2)effects.get(i);
            if (ae != null && ae.layer == 1 && !ae.dead && !ae.hidden) {
               ae.paint(g);
            }
         }

         // The target's HP bar is drawn for kinds 0 and 2 and its nameplate for kinds 0 and 1
         // unless actionState is 4; all of it is skipped while the status channel is blocked or
         // the free camera is on.
         if (!isBlocked((byte)1) && target != null && viewMode == 0) {
            if (target.kind == 0 || target.kind == 2) {
               target.paintHpBar(g, target.hpBarStyle, 1);
            }

            if (target.actionState != 4 && (target.kind == 0 || target.kind == 1)) {
               target.drawNameplate(g);
            }
         }

         if (!isBlocked((byte)2)) {
            for(int i = 0; i < players.size(); ++i) {
               PlayerEntity ce = (PlayerEntity)players.get(i);
               // The local player's bubble is hidden while Player.busy is set.
               if ((ce != player || !Player.busy) && ce.chatBubble != null) {
                  ce.chatBubble.paint(g);
               }
            }
         }

         ChatState.paintEffects(g, true);
         if (Game.currentScreen == this) {
            // Mode 0 draws status, HUD, minimap or comparison, or the progress bar in Layout mode
            // 3; the free camera draws the view hint and touch commands instead.
            if (viewMode == 0) {
               if (Layout.mode != 3 && !isBlocked((byte)1)) {
                  ChatState.paintStatus(g);
               }

               Game.paintUi(g);
               // The HUD is painted only when nothing covers the screen: no options menu, dialog
               // or popup.
               if (Game.currentScreen == Game.gameScreen && Layout.mode != 3 && !isBlocked((byte)1) && !Game.optionsMenu.visible && Game.dialog == null && Game.popup == null) {
                  ChatState.beginClip(g, 0, 0);
                  hud.paint(g);
                  ChatState.endClip(g);
               }

               if (Layout.mode == 3) {
                  ChatState.drawProgress(g, Layout.progress, Layout.progressMax, ClientInfo.centerX - 47, ClientInfo.height / 8, 100, 12, 15);
                  Fonts.bold.paint(g, Player.statusText, ClientInfo.centerX, ClientInfo.height / 8 - 10, 2);
               } else if (!isBlocked((byte)1)) {
                  if (!selectingTarget) {
                     ChatState.paintMiniMap(g);
                     boolean showFull = true;
                     if (Game.compactHud) {
                        showFull = false;
                     }

                     ChatState.paintText(g, 3, 3 + chatOffset, showFull, Fonts.regular);
                  } else {
                     ChatState.paintCompare(g, player, nearestTarget);
                  }
               }
            } else if (Game.currentScreen == Game.gameScreen && !Game.optionsMenu.visible && Game.dialog == null) {
               Game.paintUi(g);
               ChatState.paintViewHint(g);
               if (Game.touchScreen) {
                  super.paintTouchCommands(g);
               }
            }

            Game.paintUi(g);
            if (!isBlocked((byte)1)) {
               hud.paintIcons(g);
            }

            // Soft commands are drawn only with no dialog, popup or options menu open, as touch
            // commands or key labels depending on the device.
            if (Game.dialog == null && Game.popup == null && !Game.optionsMenu.visible) {
               if (Game.touchScreen) {
                  this.paintTouchCommands(g);
               } else {
                  this.paintCommands(g);
               }
            }

            ChatState.paintNotices(g);
            // The timer text is drawn at the top centre only when no notice is showing.
            if (ChatState.activeNotice == null) {
               ChatState.paintText(g, ClientInfo.centerX - ChatState.timerWidth / 2, 0 + chatOffset, false, ChatState.timerFont);
            }

            if (!isBlocked((byte)1)) {
               // Boss panels sit at the right edge, 2 pixels in, moved down by chatOffset; each
               // has an animated icon (frames 12 to 14 when status is 0, else 15 to 17, changing
               // every 3 frames), the title, an HP bar 13 pixels lower and an MP bar 5 pixels
               // below that.
               for(int j = 0; j < bigBossList.size(); ++j) {
                  ParticleEffect boss = (ParticleEffect)bigBossList.get(j);
                  int top = boss.top + chatOffset;
                  int left = ClientInfo.width - boss.width - 2;
                  int titleWidth = Fonts.bold.width(boss.title);
                  Items.fillPanel(g, left, top - 1, boss.width, 26);
                  if (boss.status == 0) {
                     Items.iconSheet.draw(12 + Game.frameCount / 3 % 3, left + boss.width / 2 - titleWidth / 2 - 4, top + 6, 0, 3, g);
                  } else {
                     Items.iconSheet.draw(15 + Game.frameCount / 3 % 3, left + boss.width / 2 - titleWidth / 2 - 4, top + 6, 0, 3, g);
                  }

                  Items.drawText(g, boss.title, left + boss.width / 2 + 6, top, 2);
                  top += 13;
                  ChatState.drawBar(g, (byte)1, boss.hp, boss.maxHp, left + (boss.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false, 0);
                  top += 5;
                  ChatState.drawBar(g, (byte)2, boss.mp, boss.maxMp, left + (boss.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false, 0);
               }
            }
         }
      } else {
         if (Layout.mode == 5) {
            WorldState.paint(g);
         }

         if (Layout.mode == 8) {
            SceneManager.paint(g);
         }
      }

      hud.paintOverlay(g);
   }

   /**
    * Null is never drawn; an entity counts as visible when it is in view or, failing that, when it
    * is targetable.
    */
   private static boolean isVisibleTarget(PlayerEntity e) {
      if (e == null) {
         return false;
      } else if (PlayerEntity.isInView(e)) {
         return true;
      } else {
         return e.isTargetable();
      }
   }

   /**
    * Draws one layer in list order and leaves currentMarker pointing at the last marker visited.
    */
   private static void paintLayer(Canvas g, int layer) {
      for(int i = 0; i < Layout.layers[layer].size(); ++i) {
         currentMarker = (Marker)Layout.layers[layer].get(i);
         if (currentMarker.isVisible()) {
            currentMarker.paint(g);
         }
      }

   }

   /**
    * Outside the world only modes 5 and 8 update; mode 8 also drains objMoves. In the world the
    * order is background, markers, moves, hits, entities, effects, camera, pending effects, chat,
    * particles, hints, cache release and map reload.
    */
   public final void update() {
      if (!Layout.inWorld) {
         if (Layout.mode == 5) {
            WorldState.update();
         }

         if (Layout.mode == 8) {
            SceneManager.update();

            // Each queued move is taken from the head and removed whether or not it spawns, so the
            // queue is empty after this loop.
            while(0 < objMoves.size()) {
               MapObject obj = (MapObject)objMoves.get(0);
               if (!obj.expired) {
                  spawnFromPacket(obj);
               }

               objMoves.remove(0);
            }
         }

      } else {
         if (Game.overlay != null) {
            Game.overlay.update();
         }

         for(int i = 0; i < bigBossList.size(); ++i) {
            ParticleEffect boss = (ParticleEffect)bigBossList.get(i);
            boss.update();
         }

         if (ChatState.alertTimer > -5) {
            ChatState.updateAlert();
         }

         if (Game.background != null) {
            Game.background.scroll();
            Game.background.update();
         }

         for(int i = 0; i < Layout.layers[3].size(); ++i) {
            Marker marker = (Marker)Layout.layers[3].get(i);
            if (marker.type == 1 || marker.type == 1) {
               marker.update();
            }
         }

         while(0 < objMoves.size()) {
            MapObject obj = (MapObject)objMoves.get(0);
            if (!obj.expired) {
               spawnFromPacket(obj);
            }

            objMoves.remove(0);
         }

         try {
            while(0 < objFires.size()) {
               Message evt = (Message)objFires.get(0);

               try {
                  PlayerEntity hitTarget;
                  // Hit packets are read field by field in a fixed order: target id, target kind,
                  // hp, mp, effect id, hit count, then each hit. Before loading finishes, the loop
                  // breaks and this packet waits at the head of objFires for a later frame. A
                  // missing target, or a distant target on a low-end device, drops the packet.
                  if (!LoadState.loaded) {
                     break;
                  }

                  // The packet is dropped with no further reads when the target is missing, or on
                  // low-end devices when a target other than the player is 240 or more units away.
                  if ((hitTarget = PlayerEntity.find((int)evt.data().readShort(), evt.data().readByte())) == null
                        || Game.lowEnd && player != hitTarget && PlayerEntity.distance(player.x, player.y, hitTarget.x, hitTarget.y) >= 240) {
                     objFires.remove(0);
                     continue;
                  }

                  // The flash starts only when the previous hit window has run out; every hit then
                  // restarts the 150-tick window.
                  if (hitTarget.buffTimer <= 0) {
                     hitTarget.hitFlash = 20;
                  }

                  hitTarget.buffTimer = 150;
                  hitTarget.realHp = evt.data().readInt();
                  hitTarget.savedMp = evt.data().readInt();
                  short effectId = evt.data().readShort();
                  byte hitCount = evt.data().readByte();
                  // A packet with zero or negative hits is dropped after HP and MP have already
                  // been applied.
                  if (hitCount <= 0) {
                     objFires.remove(0);
                     continue;
                  }

                  ObjectList hits = new ObjectList();

                  for(int i = 0; i < hitCount; ++i) {
                     short attackerId = evt.data().readShort();
                     byte attackerKind = evt.data().readByte();
                     SpawnEntry entry = new SpawnEntry(attackerId, attackerKind);
                     int damage = evt.data().readInt();
                     int maxHp = 0;
                     // Only packets of type 0 carry a max HP per hit; for other types it stays 0.
                     if (evt.type == 0) {
                        maxHp = evt.data().readInt();
                     }

                     int flags = evt.data().readInt();
                     byte jumpCount = evt.data().readByte();
                     // jumpCount sizes the three parallel arrays, and each jump reads x offset, y
                     // offset and delay, in that order.
                     entry.offsetsX = new int[jumpCount];
                     entry.offsetsY = new int[jumpCount];
                     entry.delays = new int[jumpCount];

                     for(int i2 = 0; i2 < jumpCount; ++i2) {
                        entry.offsetsX[i2] = evt.data().readShort();
                        entry.offsetsY[i2] = evt.data().readShort();
                        entry.delays[i2] = evt.data().readShort();
                     }

                     entry.setValues(damage, flags, maxHp);
                     hits.add(entry);
                  }

                  hitTarget.applyHits(new Color((short)-1, effectId), hits);
               } catch (Exception ex) {
               }

               // Reached after a fully applied packet or after a parse error, so a bad packet is
               // still removed.
               objFires.remove(0);
            }
         } catch (Exception ex) {
         }

         // Live entities update and store their depth in stepCount. A kind-0 entity that stays out
         // of view for 1000 consecutive updates is marked removed. Removed entities are deleted at
         // once on low-end devices; elsewhere they keep updating while deathCount counts down,
         // then are deleted.
         for(int j = 0; j < players.size(); ++j) {
            PlayerEntity pe = (PlayerEntity)players.get(j);
            if (pe != null && !pe.removed) {
               pe.update();
               pe.stepCount = pe.y + pe.depthOffset;
               if (pe.kind == 0) {
                  if (isVisibleTarget(pe)) {
                     pe.lastAttackTick = 0;
                  } else {
                     ++pe.lastAttackTick;
                     if (pe.lastAttackTick >= 1000) {
                        pe.removed = true;
                     }
                  }

                  if (selectingTarget && pe != player && nearestTarget == null) {
                     nearestTarget = pe;
                  }
               }
            } else if (Game.lowEnd) {
               // Decrementing j after remove keeps the next entity from being skipped.
               players.remove(j);
               --j;
            } else if (pe != null && pe.deathCount > 0) {
               --pe.deathCount;
               pe.update();
               pe.stepCount = pe.y + pe.depthOffset;
            } else {
               players.remove(j);
               --j;
            }
         }

         for(int j = 0; j < explosions.size(); ++j) {
            Decompressor ex = (Decompressor)explosions.get(j);
            if (ex != null) {
               ex.update();
               if (ex.done) {
                  explosions.remove(j);
               }
            }
         }

         visibleCount = 0;

         // Null or dead effects are removed; hidden ones stay as reusable slots but are neither
         // updated nor counted in visibleCount.
         for(int j = 0; j < effects.size(); ++j) {
            Actor2 eff = (Actor2)effects.get(j);
            if (eff != null && !eff.dead) {
               if (!eff.hidden) {
                  ++visibleCount;
                  eff.update();
               }
            } else {
               effects.remove(j);
               --j;
            }
         }

         for(int j = 0; j < numbers.size(); ++j) {
            Actor2 eff = (Actor2)numbers.get(j);
            if (eff != null && !eff.dead && !eff.hidden) {
               eff.update();
            }
         }

         if (flashTicks > 0) {
            --flashTicks;
            // The center key is cleared only if it still holds lockButton when the flash ends.
            if (flashTicks == 0 && this.centerKey == this.lockButton) {
               this.centerKey = null;
            }
         }

         // A drag scrolls to anchor minus offset; mode 0 follows the player unless the view is
         // locked; the free camera scrolls by drag, or centres on hoverEntity when one is chosen.
         if (dragging) {
            Arena.viewport.scrollTo(anchorX - dragX, anchorY - dragY, isPanningEnabled());
         } else if (viewMode == 0) {
            if (!viewLocked) {
               boolean followed = false;
               if (flashTicks > 0 && players.size() > 1) {
                  for(int i = 0; i < players.size(); ++i) {
                     PlayerEntity pe = (PlayerEntity)players.get(i);
                     // On map 59 the camera follows the first kind-1 entity, elsewhere the first
                     // entity that is not the player.
                     if (Game.map.mapId == 59) {
                        if (pe.kind == 1) {
                           Arena.viewport.moveTo(pe.x - ClientInfo.width / 2, pe.y - (ClientInfo.height / 3 << 1));
                           followed = true;
                           break;
                        }
                     } else if (pe != player) {
                        Arena.viewport.moveTo(pe.x - ClientInfo.width / 2, pe.y - (ClientInfo.height / 3 << 1));
                        followed = true;
                        break;
                     }
                  }

                  // The lock button is created once per flash and becomes the center soft key,
                  // except on map 59.
                  if (this.lockButton == null && Game.map.mapId != 59) {
                     this.lockButton = new Button(Strings.statusText, 47, this);
                     Game.gameScreen.centerKey = Game.gameScreen.lockButton;
                     Game.gameScreen.lockButton = Items.wrap(Game.gameScreen.lockButton, 0);
                  }
               }

               if (!followed) {
                  if (Layout.mode == 7) {
                     // Mode 7 puts the player at four fifths of the height; other modes at two
                     // thirds. With height 320, 320/3 << 1 is 212, so the player is drawn 212
                     // pixels from the top.
                     Arena.viewport.moveTo(player.x - ClientInfo.width / 2, player.y - (ClientInfo.height / 5 << 2));
                  } else {
                     Arena.viewport.moveTo(player.x - ClientInfo.width / 2, player.y - (ClientInfo.height / 3 << 1));
                  }
               }
            }
         } else if (hoverEntity == null) {
            Arena.viewport.scrollTo(anchorX - dragX, anchorY - dragY, isPanningEnabled());
         } else {
            Arena.viewport.moveTo(hoverEntity.x - ClientInfo.width / 2, hoverEntity.y - (ClientInfo.height / 3 << 1));
         }

         Arena.viewport.update();
         if (target != null && target.isDead()) {
            target = null;
            this.centerKey = null;
         }

         // Only the entries present when the loop starts are handled, always from the head;
         // entries that are not ready are discarded, not kept for later.
         int inserted = pendingEffects.size();

         for(int index = 0; index < inserted; ++index) {
            Actor2 eff = (Actor2)pendingEffects.get(0);
            if (eff.ready()) {
               // A ready effect takes the first hidden-but-live slot, or is appended when none
               // exists.
               int slot = findFreeEffectIndex(effects);
               if (slot == effects.size()) {
                  effects.add(eff);
               } else {
                  effects.add(eff, slot);
               }
            }

            pendingEffects.remove(0);
         }

         ChatState.updateChat();
         ChatState.updateNotices();
         ChatState.updateEffects();
         if (mapTarget != null) {
            mapTarget.update();
         }

         if (mapMarker != null) {
            mapMarker.tick();
         }

         for(int j = 0; j < smokeParticles.size(); ++j) {
            Particle part = (Particle)smokeParticles.get(j);
            part.counter++;
            if (part.kind == 0) {
               // For lifetime 18 the stage becomes 1 at counter 12 ((18/6) << 2) and 2 at counter
               // 15 (18/6 * 5).
               if (part.counter == part.lifetime / 6 << 2) {
                  part.stage = 1;
               }

               if (part.counter == part.lifetime / 6 * 5) {
                  part.stage = 2;
               }

               // A particle goes once it reaches its lifetime while more than 20 exist, once it
               // passes one and a half lifetimes, or at 100 ticks, whichever comes first.
               if (part.counter >= part.lifetime && smokeParticles.size() > 20 || part.counter > part.lifetime + part.lifetime / 2 || part.counter >= 100) {
                  smokeParticles.remove(part);
                  --j;
               }
            }
         }

         if (backgroundMode != 0) {
            for(int j = 0; j < sparks.size(); ++j) {
               Particle part = (Particle)sparks.get(j);
               part.update();
               // A spark that leaves the left edge restarts past the right edge in its own row: y
               // is 5 + index * 10 plus a small random offset.
               if (part.x < -10) {
                  part.x = ClientInfo.width + Random.nextInt(ClientInfo.width / 4);
                  part.y = 5 + j * 10 + Random.signed(4);
                  initParticle(part);
               }
            }
         }

         // After 50 idle frames on this screen the hint is cleared and banButton is triggered
         // once.
         if (Game.pendingHint == 1) {
            if (Game.dialog == null && Game.currentScreen == this) {
               ++idleTicks;
            }

            if (idleTicks >= 50) {
               Game.pendingHint = 0;
               Game.gameScreen.banButton.trigger();
            }
         }

         // cached image groups are released in turn
         int eventId;
         // Over a 4000-frame cycle the cache groups are released at frames 1000, 2000, 3000 and
         // 3999, and the entity list is sent at frame 2100.
         if ((eventId = Game.frameCount % 4000) == 3999) {
            unloadLayer(1);
         } else if (eventId == 1000) {
            unloadLayer(2);
         } else if (eventId == 2000) {
            unloadLayer(3);
         } else if (eventId == 3000) {
            unloadLayer(4);
         } else if (eventId == 2100) {
            Network.get().sendPlayers(players);
         }

         // While the reload timer runs, reloadTicks at 1000 forces an immediate map reload, and
         // when the timer reaches 10 the map reloads and every layer is sorted by depth again.
         if (Network2.reloadTimer > 0) {
            if (Layout.reloadTicks == 1000) {
               Layout.reloadTicks = 0;
               Game.map.reload();
            }

            --Network2.reloadTimer;
            if (Network2.reloadTimer == 10) {
               Game.map.reload();

               for(int i = 0; i < Layout.layers.length; ++i) {
                  Random.sortByDepth(Layout.layers[i]);
               }
            }
         }

      }
   }

   /**
    * On low-end devices at most 20 visible effects are allowed, elsewhere at most 100; with 21 on
    * a low-end device it returns false.
    */
   private static boolean canSpawnMore() {
      if (!Game.lowEnd || visibleCount <= 20) {
         if (visibleCount > 100) {
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Flags every queued kind-0 move with this id as expired, so the drain skips it; the kind
    * argument takes no part in the match.
    */
   public static void markEffectDone(short spawnId, byte kind) {
      for(int i = 0; i < objMoves.size(); ++i) {
         MapObject obj = (MapObject)objMoves.get(i);
         if (spawnId == obj.id && obj.kind == 0) {
            obj.expired = true;
         }
      }
   }

   /**
    * Groups: 0 or 1 releases the effect caches and kills hidden effects; 2 the map tiles, objects
    * and items; 3 the digit caches and hidden numbers; 4 the creature sprites. Other values
    * release nothing, and System.gc runs in every case.
    */
   public static void unloadLayer(int layer) {
      if (layer == 0 || layer == 1) {
         ImageCache.release(Decompressor.cache, 120, false);
         ImageCache.unload(ImageCache.skillEffects, 120, false);
         ImageCache.unload(ImageCache.hitEffects, 120, false);
         ImageCache.unload(ImageCache.buffEffects, 120, false);

         for(int i = 0; i < effects.size(); ++i) {
            Actor2 ae = (Actor2)effects.get(i);
            if (ae.hidden) {
               ae.dead = true;
            }
         }
      } else if (layer != 0 && layer != 2) {
         if (layer == 0 || layer == 3) {
            ImageCache.unload(ImageCache.numberDigits, 120, false);
            ImageCache.unload(ImageCache.damageDigits, 120, false);
            ImageCache.unload(ImageCache.healDigits, 120, false);
            ImageCache.unload(ImageCache.critDigits, 120, false);

            for(int i = 0; i < numbers.size(); ++i) {
               Actor2 ae = (Actor2)numbers.get(i);
               if (ae.hidden) {
                  ae.dead = true;
               }
            }
         } else if (layer == 0 || layer == 4) {
            ImageCache.unload(ImageCache.monsterSprites, 120, false);
            ImageCache.unload(ImageCache.npcSprites, 120, false);
            ImageCache.unload(ImageCache.petSprites, 120, false);
            ImageCache.unload(ImageCache.bossSprites, 120, false);
         }
      } else {
         ImageCache.unload(ImageCache.mapTiles, 120, false);
         ImageCache.unload(ImageCache.mapObjects, 120, false);
         Tuning.unload(Tuning.cache, 240);
         ImageCache.unload(ImageCache.mapItems, 120, false);
      }

      System.gc();
   }

   /**
    * An unknown id creates a monster for kind 1 or a ship for kinds 0 and 2 and tells the network
    * layer. A known entity is moved only when the new server position is at least moveSpeed away.
    */
   private static void spawnFromPacket(MapObject obj) {
      PlayerEntity existing = PlayerEntity.find((int)obj.id, obj.kind);
      if (existing == null) {
         if (obj.kind == 1) {
            Monster monster = new Monster(obj.id, obj.x, obj.y);
            players.add(monster);
            Network.get().removeEntity(obj.id);
            monster.spawnTick = Game.currentTime;
         } else if (obj.kind == 0 || obj.kind == 2) {
            Ship boat = new Ship(obj.id, obj.kind, "", obj.x, obj.y);
            // Each new ship starts with stateFlag 0 or 2, picked at random.
            boat.stateFlag = Random.nextInt(2) == 0 ? 0 : 2;
            players.add(boat);
            Network.get().addEntity(obj.id);
            boat.spawnTick = Game.currentTime;
         }
      } else if (PlayerEntity.distance(existing.serverX, existing.serverY, obj.x, obj.y) >= existing.moveSpeed) {
         // For the local player only the server position is stored and holding is set; its own
         // movement is left to it.
         if (existing == player) {
            existing.serverX = obj.x;
            existing.serverY = obj.y;
            existing.isHolding = true;
         } else if (existing.actionState != 2 && existing.actionState != 4 && existing.currentGuild == null) {
            // A negative cooldown becomes 1 to 10 from the frame count, so at frame 23 it is 4,
            // spreading out when entities react.
            if (existing.hitCooldown < 0) {
               existing.hitCooldown = Game.frameCount % 10 + 1;
            }

            existing.homeX = obj.x;
            existing.homeY = obj.y;
         }
      }

   }

   /**
    * In mode 0 the player handles keys; in the free camera one held direction per frame moves the
    * drag offset by 10, with left before right before up before down.
    */
   public final void handleInput() {
      if (viewMode == 0) {
         if (player != null) {
            player.tick();
         }
      } else {
         boolean moved = false;
         if (Game.isKeyHeld(0)) {
            dragX += 10;
            moved = true;
         } else if (Game.isKeyHeld(2)) {
            dragX -= 10;
            moved = true;
         } else if (Game.isKeyHeld(1)) {
            dragY += 10;
            moved = true;
         } else if (Game.isKeyHeld(3)) {
            dragY -= 10;
            moved = true;
         }

         if (moved) {
            scrollTimer = 40;
            // The first press only records the anchor and zeroes the offsets, so the view starts
            // moving on the next held frame.
            if (!dragging) {
               anchorX = Arena.viewport.x;
               anchorY = Arena.viewport.y;
               dragX = 0;
               dragY = 0;
               dragging = true;
            } else {
               // Keeps the scroll target within 0 to maxX on each axis: with anchorX 50 and dragX
               // 60 the target would be -10, so dragX becomes 50 and the view stops at 0.
               if (anchorX - dragX <= 0) {
                  dragX = anchorX;
               }

               if (anchorX - dragX >= Arena.viewport.maxX) {
                  dragX = anchorX - Arena.viewport.maxX;
               }

               if (anchorY - dragY <= 0) {
                  dragY = anchorY;
               }

               if (anchorY - dragY >= Arena.viewport.maxY) {
                  dragY = anchorY - Arena.viewport.maxY;
               }
            }
         }
      }

      super.handleInput();
   }

   /**
    * Outside the world, modes 5 and 8 send touches to WorldState; in the world, touches go to the
    * HUD only while this screen is current, by view mode.
    */
   public final void onTouch() {
      super.onTouch();
      if (!Layout.inWorld) {
         if (Layout.mode == 5 || Layout.mode == 8) {
            WorldState.handleTouch();
         }

      } else {
         if (Game.currentScreen == Game.gameScreen) {
            if (viewMode == 0) {
               hud.handleTouch();
            } else {
               hud.handleViewTouch();
            }
         }

      }
   }

   /**
    * Adds the object to boats and to marker layer 3; sorting the layer by depth is left to the
    * caller when sort is false.
    */
   public static void addEntity(WorldObject boat, boolean sort) {
      boats.add(boat);
      Layout.layers[3].add(boat);
      if (sort) {
         Random.sortByDepth(Layout.layers[3]);
      }

   }

   public static void removeMapObject(WorldObject entity) {
      boats.remove(entity);
      Layout.layers[3].remove(entity);
   }

   public static void addEntity(PlayerEntity entity) {
      players.add(entity);
   }

   public static Marker createMarker(String prefix, String text) {
      Marker mark = new EventPanel(text);
      return mark;
   }

   /**
    * Marks every entity removed except the player and its own summons (kind 10 whose summonId is
    * the player's id), then empties boats and turns off the view clip.
    */
   public static void clearEnemies() {
      for(int i = 0; i < players.size(); ++i) {
         PlayerEntity e = (PlayerEntity)players.get(i);
         if (e != player && (e.kind != 10 || e.summonId != player.id)) {
            e.removed = true;
         }
      }

      boats.clear();
      Game.gameScreen.viewClip = 0;
      Game.gameScreen.viewLeft = 0;
      Game.gameScreen.viewTop = 0;
      Game.gameScreen.viewWidth = 0;
      Game.gameScreen.viewHeight = 0;
      Game.gameScreen.clipEnabled = false;
   }

   /**
    * Deletes kind-2 entities at once, stepping the index back after each removal.
    */
   public static void removeCorpses() {
      for(int i = 0; i < players.size(); ++i) {
         PlayerEntity e = (PlayerEntity)players.get(i);
         if (e.kind == 2) {
            players.remove(e);
            --i;
         }
      }

   }

   /**
    * Returns the index of the first hidden but live effect, or the list size when none exists; for
    * [visible, hidden, hidden] it returns 1.
    */
   public static int findFreeEffectIndex(ObjectList effects) {
      int index = effects.size();

      for(int i = 0; i < effects.size(); ++i) {
         Actor2 effect = (Actor2)effects.get(i);
         if (effect.hidden && !effect.dead) {
            index = i;
            break;
         }
      }

      return index;
   }

   /**
    * Effects owned by the player always queue; others are dropped when canSpawnMore refuses.
    * Queued effects join the list on the next update once ready.
    */
   public static void addEffect(short id, int option, int x, int y, int frame, byte layer, PlayerEntity owner) {
      if (owner == player || canSpawnMore()) {
         EffectAnimation en = new EffectAnimation(id, (byte)option, x, y, frame, layer, owner);
         pendingEffects.add(en);
      }
   }

   public static void addEffect(short id, int option, int x, int y, byte layer, PlayerEntity owner) {
      if (owner == player || canSpawnMore()) {
         EffectAnimation en = new EffectAnimation(id, (byte)option, x, y, layer, owner);
         pendingEffects.add(en);
      }
   }

   public static void addEffect(short id, int option, int x, int y, int power, int femaleBlend, byte layer, PlayerEntity owner) {
      if (owner == player || canSpawnMore()) {
         EffectAnimation en = new EffectAnimation(id, (byte)option, x, y, power, femaleBlend, layer, owner);
         pendingEffects.add(en);
      }
   }

   public static void addEffect(short id, int option, int x, int y, short target, byte mode, byte layer, PlayerEntity owner) {
      if (owner == player || canSpawnMore()) {
         EffectAnimation en = new EffectAnimation(id, (byte)option, x, y, target, mode, layer, owner, 0);
         pendingEffects.add(en);
      }
   }

   /**
    * Returns the effect without queuing it, so the caller must add it to a list itself.
    */
   public static Actor2 createEffect(short id, int option, int x, int y, short target, byte mode, byte layer, PlayerEntity owner) {
      Actor2 en = new EffectAnimation(id, (byte)option, x, y, target, mode, layer, owner, 0);
      return en;
   }

   public static void addEffect(short id, int option, int x, int y, short target, byte mode, byte layer, PlayerEntity owner, int width) {
      if (owner == player || canSpawnMore()) {
         EffectAnimation en = new EffectAnimation(id, (byte)option, x, y, target, mode, layer, owner, width);
         pendingEffects.add(en);
      }
   }

   /**
    * Damage effects from packets and spawns skip the spawn cap and always queue.
    */
   public static void addPacketEffect(Color effect, PlayerEntity owner, ObjectList hits) {
      DamageEffect en = new DamageEffect(effect.id, 0, owner, hits);
      pendingEffects.add(en);
   }

   public static void addSpawnEffect(short value, PlayerEntity owner, SpawnEntry entry, int balanceX, int balanceY) {
      ObjectList hits = new ObjectList();
      hits.add(entry);
      DamageEffect en = new DamageEffect(-1, 0, owner, hits, balanceX, balanceY);
      pendingEffects.add(en);
   }

   public static void addHitEffect(Color effect, PlayerEntity owner) {
      DamageEffect en = new DamageEffect(effect, owner, effect.targetX, effect.targetY, effect.range);
      pendingEffects.add(en);
   }

   /**
    * Floating text reuses the first hidden slot in numbers, or is appended when none is free.
    */
   public static void addMessage(String chat, int actor, int target, byte kind) {
      Dialog2 dm = new Dialog2(chat, actor, target, kind);
      int index;
      if ((index = findFreeEffectIndex(numbers)) == numbers.size()) {
         numbers.add(dm);
      } else {
         numbers.add(dm, index);
      }

   }

   public static void addMessage(String chat, int actor, int target, byte kind, SpriteSheet image, int accent) {
      Dialog2 dm = new Dialog2(chat, actor, target, kind, image, accent);
      int index;
      if ((index = findFreeEffectIndex(numbers)) == numbers.size()) {
         numbers.add(dm);
      } else {
         numbers.add(dm, index);
      }

   }

   public static void addMessage(int id, int damage, int cluster, int level, byte boss) {
      Dialog2 dm = new Dialog2(id, damage, cluster, level, boss);
      int index;
      if ((index = findFreeEffectIndex(numbers)) == numbers.size()) {
         numbers.add(dm);
      } else {
         numbers.add(dm, index);
      }

   }

   public static Actor2 createEffect(short id, int option, int x, int y, byte layer, PlayerEntity owner) {
      Actor2 en = new EffectAnimation(id, (byte)0, x, y, layer, null);
      return en;
   }

   public static Actor2 createEffect(short id, int option, int x, int y, int power, int femaleBlend) {
      Actor2 en = new EffectAnimation(id, (byte)option, x, y, power, femaleBlend, (byte)0, null);
      return en;
   }

   public static Actor2 createEffect(short id, int option, int x, int y, int power, byte layer, PlayerEntity owner) {
      Actor2 en = new EffectAnimation((short)144, (byte)1, x, y, 2300, (byte)0, null);
      return en;
   }

   /**
    * Leaves backdrop mode, drops its sparks and makes invisible entities show normally again.
    */
   public static void clearBackdrop() {
      backgroundMode = 0;
      sparks.clear();

      for(int i = 0; i < players.size(); ++i) {
         PlayerEntity e = (PlayerEntity)players.get(i);
         if (e.invisible) {
            e.invisible = false;
         }
      }

   }

   /**
    * Creates one spark per 10 pixels of height, so 24 sparks on a 240-pixel screen fill rows from
    * the top down.
    */
   public static void buildBackdrop() {
      int count = ClientInfo.height / 10;
      backgroundMode = 1;
      sparks.clear();

      for(int i = 0; i < count; ++i) {
         Particle part = initParticle(new Particle());
         sparks.add(part);
      }

   }

   /**
    * Sparks move left at a random speed and get a random size and one of two colours; the frame
    * range is narrower inside the central band than outside it.
    */
   private static Particle initParticle(Particle part) {
      part.speedX = -Random.randomBetween(25, 35);
      part.width = Random.randomBetween(16, 30);
      part.height = Random.randomBetween(2, 7) / 2;
      part.color = -806463;
      if (Random.nextInt(4) == 3) {
         part.color = -985749;
      }

      if (part.y >= ClientInfo.height / 4 * 3 - sideMargin - 12 && part.y <= ClientInfo.height / 4 * 3 + sideMargin + 12) {
         part.frame = Random.nextInt(4);
      } else {
         part.frame = Random.nextInt(10);
      }

      return part;
   }

   /**
    * Every call resets the drag; a non-zero mode also drops the hover entity and the center key,
    * installs the unequip and roll soft keys, centres on the player and anchors at the viewport's
    * target position.
    */
   public final void setViewMode(byte mode) {
      viewMode = mode;
      dragging = false;
      dragX = 0;
      dragY = 0;
      if (viewMode != 0) {
         wasInView = true;
         hoverEntity = null;
         this.centerKey = null;
         this.selectKey = this.unequipButton;
         this.backKey = this.rollButton;
         Arena.viewport.moveTo(player.x - ClientInfo.width / 2, player.y - (ClientInfo.height / 3 << 1));
         anchorX = Arena.viewport.targetX;
         anchorY = Arena.viewport.targetY;
      }

   }

   public static void setViewLocked(boolean value) {
      viewLocked = value;
   }

   /**
    * Skipped on low-end devices or above 100 particles; past 50 particles new ones get a shorter
    * lifetime, 8 to 15 instead of 15 to 25.
    */
   public static void spawnParticle(byte color, int x, int y, int frame, byte mode) {
      if (!Game.lowEnd && smokeParticles.size() <= 100) {
         Particle part = new Particle(x + Random.signed(2), y + Random.signed(2));
         part.kind = 0;
         part.variant = mode % 2;
         if (smokeParticles.size() < 50) {
            part.lifetime = Random.randomBetween(15, 25);
         } else {
            part.lifetime = Random.randomBetween(8, 15);
         }

         part.frame = frame;
         smokeParticles.add(part);
      }

   }

   /**
    * Always uses effect 157 with option 0 and no owner, so canSpawnMore decides; frame is used as
    * the layer.
    */
   public static void spawnEffectAt(short ignored, int x, int y, int frame) {
      addEffect((short)157, 0, x, y, (byte)frame, null);
   }

   /**
    * eventQueue must be assigned before this runs; neither initStatics nor clearStatics creates
    * it.
    */
   public static void addMapEvent(int effectId, int durationTicks) {
      MapEvent ev = new MapEvent(effectId, durationTicks);
      eventQueue.add(ev);
   }

   public static void sendChat(String text) {
      Network.get().sendWhisper(text);
   }

   /**
    * The message is always posted; when Dialog3.contains(1, message) is true a second copy with
    * the announce tag is posted, then it is recorded and the inbox opens.
    */
   public static void announce(String message) {
      Game.inbox.post(message, "", "", (byte)0, true);
      if (Dialog3.contains(1, message)) {
         Game.inbox.post(message, "", Strings.announceTag, (byte)0, true);
      }

      Friend.record(-1, (byte)2, message, "", 0, 0);
      Game.inbox.add(Game.gameScreen);
   }

   /**
    * hideAll blocks every channel; otherwise channel 0 follows showOverlay, 1 showStatus and 2
    * showBubbles, and any other channel is never blocked.
    */
   public static boolean isBlocked(byte channel) {
      if (hideAll) {
         return true;
      } else if (channel == 0 && !showOverlay) {
         return true;
      } else if (channel == 1 && !showStatus) {
         return true;
      } else {
         return channel == 2 && !showBubbles;
      }
   }

   /**
    * Map ids 100 and 101 pass true as the third argument of every scrollTo call.
    */
   private static boolean isPanningEnabled() {
      return Game.map.mapId == 100 || Game.map.mapId == 101;
   }

   /**
    * A target with rewards wins; otherwise the first non-removed entity with rewards within 160
    * units in list order, not the nearest, is returned, or -1 when none qualifies.
    */
   public static short findNearbyPlayerId() {
      if (target != null && target.rewardCount > 0) {
         return target.id;
      } else {
         int maxRange = 160;

         for(int i = 0; i < players.size(); ++i) {
            PlayerEntity e = (PlayerEntity)players.get(i);
            if (!e.removed && e.rewardCount > 0) {
               int distance = PlayerEntity.distance(player.x, player.y, e.x, e.y);
               if (distance <= maxRange) {
                  return e.id;
               }
            }
         }

         return -1;
      }
   }

   public static void addDecompressor(short id, int x, int y) {
      Decompressor dc = new Decompressor(id, x, y);
      explosions.add(dc);
   }

   /**
    * Finds the first live queued move matching both id and kind, or null.
    */
   public static MapObject findEffect(short switchId, byte state) {
      for(int i = 0; i < objMoves.size(); ++i) {
         MapObject obj = (MapObject)objMoves.get(i);
         if (!obj.expired && obj.id == switchId && obj.kind == state) {
            return obj;
         }
      }

      return null;
   }

   public static PlayerEntity findEntity(short actorId) {
      for(int i = 0; i < players.size(); ++i) {
         PlayerEntity e = (PlayerEntity)players.get(i);
         if (e != null && e.id == actorId) {
            return e;
         }
      }

      return null;
   }

   /**
    * Sets every static list back to null, so update and paint cannot run again until initStatics
    * has been called.
    */
   public static void clearStatics() {
      player = null;
      target = null;
      focusTarget = null;
      nearestTarget = null;
      players = null;
      pendingEffects = null;
      effects = null;
      numbers = null;
      boats = null;
      objMoves = null;
      objFires = null;
      explosions = null;
      currentMarker = null;
      markerSentinel = null;
      hud = null;
      luckyWheel = null;
      emblemButton = null;
      wheelButton = null;
      readyCount = 0;
      dragging = false;
      viewLocked = false;
      selectingTarget = false;
      dragX = 0;
      dragY = 0;
      anchorX = 0;
      anchorY = 0;
      scrollTimer = 0;
      lastAction = 0;
      mapTarget = null;
      mapMarker = null;
      viewMode = 0;
      hoverEntity = null;
      wasInView = false;
      pausedFlag = false;
      chatVisible = false;
      eventQueue = null;
      currentWorld = 0;
      spawnCount = 0;
      flashTicks = 0;
      chatOffset = 0;
      bigBossList = null;
      effectsEnabled = false;
      debugEnabled = false;
      lowPowerMode = false;
      showFps = false;
      showStatus = false;
      showBubbles = false;
      hideAll = false;
      showOverlay = false;
      soundMuted = false;
      autoAccept = false;
      hideNames = false;
      hidePets = false;
      hideWings = false;
      charData = null;
      charDataReady = false;
      backgroundMode = 0;
      shakeX = 0;
      shakeY = 0;
      sparks = null;
      sideMargin = 0;
      visibleCount = 0;
      idleTicks = 0;
      smokeParticles = null;
   }

   static {
      // Class registration runs before initStatics, so the lists exist as soon as the class is
      // loaded.
      Static.regClass(103);
      initStatics();
   }
}
