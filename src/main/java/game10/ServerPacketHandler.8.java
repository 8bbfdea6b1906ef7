/*
 * Decodes incoming server messages and applies them to client state. Each message handler reads
 * its fields from the Message input stream in a fixed order and writes the results into shared
 * static state, such as TradeWindow.instance, UpgradeWindow.instance, EventScreen.instance,
 * GameScreen.player, PlayerState and UpgradeSlots.items. The trade and upgrade handlers read an
 * action byte first and branch on it. Later actions write into a window that an earlier action
 * built, so the opening message has to come first. The handlers catch their own exceptions, so a
 * truncated or malformed message stops partway and keeps any fields already written.
 */
package game10;

import i.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class ServerPacketHandler
  extends BaseCanvas
{
  public Message packet = null;
  public short pendingId = 0;
  public static byte mode;
  /**
   * Overwritten by handleNpcList with the posY of each NPC it reads, so after a list arrives it
   * holds the last NPC's value.
   */
  public static int count;
  /**
   * Filled by readRawPayload and replaced, not appended to, on each call.
   */
  private static byte[] buffer;
  public static short flags;
  public static byte mode2;
  
  /**
   * Reads an action byte and a side byte, then dispatches. 0 opens a fresh trade window for the
   * named partner. 1 adds or removes an offered item, or sets offered money. 2 sets a side's text.
   * 3 and 4 set a side's tradeState to 1 or 2. 5 closes the current screen and shows a notice. 6
   * shows a friend invite. The side byte is read for every action, even ones that never use it.
   */
  public final void handleTradeMessage(Message message)
  {
    try
    {
      byte action = message.getInput().readByte();
      // side 0 is the local player, side 1 the trade partner
      byte side = message.getInput().readByte();
      // Every action except 0 writes into TradeWindow.instance, so if no window exists one is
      // built with the same argument that the open action uses. This keeps later field writes from
      // dereferencing null.
      if ((action != 0) && (TradeWindow.instance == null)) {
        TradeWindow.instance = new TradeWindow((byte)6);
      }
      switch (action)
      {
        case 0: 
          String name = message.getInput().readUTF();
          
          // Action 0 always builds a new window, even if one already exists, and discards the
          // earlier instance.
          TradeWindow.instance = new TradeWindow((byte)6);
          
          TradeWindow window = TradeWindow.instance;
          window.otherShip.displayName = name;
          window.selectedSlot = 0;
          // activeSide is 0 when Game.isConnected() returns true and -1 otherwise. A negative side
          // skips building the initial selection layout, but the window is attached either way.
          if (Game.isConnected()) {
            window.activeSide = 0;
          } else {
            window.activeSide = -1;
          }
          if (window.activeSide >= 0) {
            window.layout(window.buildSelection());
          }
          TradeWindow.instance.attach(Game.canvas);
          
          break;
        case 1: 
          byte kind = message.getInput().readByte();
          // Kind 6 carries only an int money amount and returns right after storing it, so no
          // operation byte follows it in the message.
          if (kind == 6)
          {
            int money = message.getInput().readInt();
            if (side == 0) {
              TradeWindow.instance.playerShip.tradeMoney = money;
            } else if (side == 1) {
              TradeWindow.instance.otherShip.tradeMoney = money;
            }
            return;
          }
          byte operation = message.getInput().readByte();
          Item2 item = null;
          // Operation 1 adds an item whose full data follows, decoded by a reader chosen by kind
          // (3, 7 or 4). Any other kind leaves item null, and the message changes nothing.
          // Operation 0 removes an item and carries only a short id.
          if (operation == 1)
          {
            if (kind == 3) {
              item = readNpcDef(message);
            }
            if (kind == 7) {
              item = readItemInfo(message, false);
            }
            if (kind == 4) {
              item = readItem(message, false, kind);
            }
          }
          else if (operation == 0)
          {
            short itemId = message.getInput().readShort();
            
            // This Item2 is used only for matching by id and type in the removal loop below.
            item = new Item2(kind, itemId, (short)0, (short)1, (byte)0, (byte)0);
          }
          if (item != null)
          {
            TradeWindow tradeWindow = TradeWindow.instance;
            
            Actor owner = side == 0 ? tradeWindow.playerShip : tradeWindow.otherShip;
            if (operation == 0)
            {
              // Removes every entry matching both id and type, not just the first. Stepping i back
              // keeps the element that shifted into index i in the check. Example: [A, A, B]
              // removing A: i=0 matches, the list becomes [A, B] and i becomes -1, then 0. It
              // matches again, leaving [B]. Then B fails and the loop ends at i=1.
              for (int i = 0; i < owner.tradeItems.size(); i++)
              {
                Item2 existing = (Item2)owner.tradeItems.get(i);
                if ((existing.id == item.id) && (existing.type == item.type))
                {
                  owner.tradeItems.remove(existing);
                  i--;
                }
              }
            }
            else if (operation == 1)
            {
              owner.tradeItems.add(item);
            }
            // Only changes to the local player's offer rebuild the selection list. Partner changes
            // update the data alone.
            if (side == 0) {
              tradeWindow.refreshSelection();
            }
          }
          break;
        // For the local side, state 1 also calls onHide and state 2 calls showDismiss. For the
        // partner, only the state value is recorded.
        case 3: 
          if (side == 0)
          {
            TradeWindow.instance.playerShip.tradeState = 1;
            TradeWindow.instance.onHide();
          }
          else if (side == 1)
          {
            TradeWindow.instance.otherShip.tradeState = 1;
          }
          break;
        case 4: 
          if (side == 0)
          {
            TradeWindow.instance.playerShip.tradeState = 2;
            TradeWindow.instance.showDismiss();
          }
          else if (side == 1)
          {
            TradeWindow.instance.otherShip.tradeState = 2;
          }
          break;
        case 2: 
          String text = message.getInput().readUTF();
          if (side == 0) {
            TradeWindow.instance.playerShip.tradeMessage = text;
          } else if (side == 1) {
            TradeWindow.instance.otherShip.tradeMessage = text;
          }
          break;
        case 5: 
          String notice = message.getInput().readUTF();
          // Closes the current canvas screen before showing the server's notice text.
          Game.canvas.dismiss();
          Game.showMessage(notice);
          break;
        case 6: 
          // Java evaluates arguments left to right, so the short is read before the UTF string,
          // matching their order in the message.
          Friend.showInvite(message.getInput().readShort(), (byte)4, message.getInput().readUTF(), Strings.friendInviteTitle, 0, 0);
          
          break;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  public static void handleRewardMessage(Message message)
  {
    try
    {
      // Result 0 shows the text and then reads a trailing item id, which it stores as a reward
      // item in PendingReward.item. It flags the reward pending only while the party screen is
      // active. Result 1 closes the party screen if it is showing, then displays the text. Result
      // 2 only displays it. Any other value reads the text and ignores it.
      byte result = message.getInput().readByte();
      String text = message.getInput().readUTF();
      if (result == 0)
      {
        Game.showMessage(text);
        // The item id follows the text only when result is 0. Other results end after the text.
        short itemId = message.getInput().readShort();
        PendingReward.item = new Item2((byte)4, (short)-1, itemId);
        if (Game.activeScreen == Game.partyScreen) {
          PendingReward.pending = true;
        }
      }
      else if (result == 1)
      {
        if (Game.activeScreen == Game.partyScreen) {
          Game.canvas.dismiss();
        }
        Game.showMessage(text);
      }
      else if (result == 2)
      {
        Game.showMessage(text);
      }
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public final void showGainXp(Message message)
  {
    try
    {
      short actorId = message.getInput().readShort();
      // Looks up an actor of type 2. When it is missing or removed, the method returns before the
      // text is read and leaves the rest of the message unconsumed.
      Actor actor = Actor.findById(actorId, (byte)2);
      if ((actor == null) || (actor.removed)) {
        return;
      }
      String text = message.getInput().readUTF();
      // Splits the text on backspace characters. The first piece becomes the menu's heading, and
      // the whole array stays in Actor.chatText.
      Actor.chatText = TextUtil.split(text, "\b");
      Actor.instanceCount = 0;
      
      ObjectList options = new ObjectList();
      // The single option carries this handler instance and the actor id, with 3 as its action
      // code.
      options.add(new ActionTrigger(Strings.talkLabel, 3, actorId, this));
      
      Game.actionBar.showMenu(options, Actor.chatText[0], actorId, (byte)2, true, 2, false);
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleTransform(Message message)
  {
    try
    {
      byte state = message.getInput().readByte();
      // A state of 0 or less ends the transform. It clears the flag and plays effect 84 at 70
      // pixels above the player's posY, facing the player's direction. Then it cancels the job
      // keyed "999".
      if (state <= 0)
      {
        PlayerState.transformed = false;
        GameScreen.showEffect((short)84, 0, GameScreen.player.posX, GameScreen.player.posY - 70, (byte)GameScreen.player.facing, GameScreen.player);
        Scheduler.mainQueue.cancel("999");
        return;
      }
      // A positive state cancels any job keyed "999" before scheduling a new one with id 999 and
      // 9000 as its last argument. It first stops the player's current action and resets the
      // transform timer.
      Scheduler.mainQueue.cancel("999");
      GameScreen.player.stopAction();
      PlayerState.transformed = true;
      PlayerState.transformTimer.reset();
      Notice notice = new Notice(Strings.statusNotice, (byte)0);
      notice.setIcon(BaseCanvas.loadIcon(0));
      NoticeQueue.add(notice);
      Scheduler.schedule((short)999, Scheduler.mainQueue, (short)9000);
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleNpcList(Message message)
  {
    try
    {
      // Reads a signed byte count. A negative value adds no NPCs, but target reselection and the
      // storage refresh still run.
      byte total = message.getInput().readByte();
      for (int i = 0; i < total; i++)
      {
        // The three shorts are passed to MapNpc in the order they are read, since arguments are
        // evaluated left to right.
        MapNpc npc = new MapNpc(message.getInput().readShort(), message.getInput().readShort(), message.getInput().readShort(), 0, (byte)2);
        count = npc.posY;
        byte markerCount = message.getInput().readByte();
        // A marker count of zero or less leaves npc.markers as the constructor set it.
        if (markerCount > 0)
        {
          short[] markers = new short[markerCount];
          for (int j = 0; j < markers.length; j++) {
            markers[j] = message.getInput().readShort();
          }
          npc.markers = markers;
        }
        GameScreen.addNpc(npc, false);
      }
      // keep the current target selected after the list is rebuilt
      if (GameScreen.player.target != null) {
        for (int i = 0; i < GameScreen.npcs.size(); i++)
        {
          MapNpc npc = (MapNpc)GameScreen.npcs.get(i);
          // Matching is by id because the list now holds newly built objects. If the target's id
          // is absent, nothing is selected.
          if (npc.id == GameScreen.player.target.id)
          {
            GameScreen.selectNpc(npc);
            break;
          }
        }
      }
      Storage.refresh(GameData.settings[3]);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  public static void refreshIfIdle()
  {
    try
    {
      // Calls Session.update only when waitState is 0 or below and the player's actionState is 0.
      // Otherwise it does nothing.
      if ((PlayerState.waitState > 0) || (GameScreen.player.actionState != 0)) {
        return;
      }
      Session.getInstance().update();
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void readRawPayload(Message message)
  {
    try
    {
      // available() counts only the bytes not yet consumed from this message, so buffer receives
      // the remainder after whatever the caller already read. An empty remainder yields a
      // zero-length array.
      buffer = new byte[message.getInput().available()];
      message.getInput().read(buffer);
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleAccountReset(Message message)
  {
    try
    {
      // Stores the user name and the current server index under "MAIN_frist_login". Then it erases
      // the saved credentials record, the login form fields and the last-user record.
      String userName = message.getInput().readUTF();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      output.writeUTF(userName);
      // The server index is cast to a byte, so only its low 8 bits are stored.
      output.writeByte((byte)Game.serverIndex);
      Storage.write("MAIN_frist_login", bytes.toByteArray());
      output.close();
      GameMidlet.deleteRecord("MAIN_user_pass");
      Game.loginForm.userField.setText("");
      Game.loginForm.passwordField.setText("");
      GameMidlet.deleteRecord("MAIN_user_last");
      LoginStore.lastUser = "";
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleChoiceDialog(Message message)
  {
    try
    {
      // Reads a dialog id, a title and a byte count of option strings. It builds the dialog and
      // keeps it in Game.currentDialog.
      short dialogId = message.getInput().readShort();
      String title = message.getInput().readUTF();
      byte optionCount = message.getInput().readByte();
      // A negative count makes the array allocation throw NegativeArraySizeException. It is caught
      // below, so Game.currentDialog keeps its earlier value.
      String[] options = new String[optionCount];
      for (int i = 0; i < options.length; i++) {
        options[i] = message.getInput().readUTF();
      }
      Game.currentDialog = Game.createChoiceDialog(options, title, dialogId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  public static void handleAccountCreated(Message message)
  {
    try
    {
      String userName = message.getInput().readUTF();
      String password = message.getInput().readUTF();
      // Saves the new credentials through LoginStore, then deletes the record that
      // handleAccountReset writes under the same key. It also shows the name and password in a
      // message built from localized labels.
      LoginStore.saveLogin(userName, password);
      GameMidlet.deleteRecord("MAIN_frist_login");
      Game.showMessage(Strings.accountCreated + "\n" + Strings.userLabel + ": " + userName + "\n" + Strings.passwordLabel + ": " + password);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  public static void handlePanelUpdate(Message message)
  {
    try
    {
      short memberId = message.getInput().readShort();
      byte state = message.getInput().readByte();
      // Forwards the member id and state to every party panel, but only while the party screen is
      // active. Otherwise the message is read and dropped.
      if (Game.activeScreen == Game.partyScreen) {
        for (int i = 0; i < Game.partyScreen.panels.size(); i++) {
          ((PartyPanel)Game.partyScreen.panels.get(i)).updateMember(memberId, state);
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  public static void handleCounterUpdate(Message message)
  {
    try
    {
      byte counter = message.getInput().readByte();
      int value = message.getInput().readInt();
      // Counter values 0 to 3 each select one of four PartyPanel counters. Any other value is read
      // and ignored.
      if (counter == 0) {
        PartyPanel.firstCounter.setValue(value);
      }
      if (counter == 1) {
        PartyPanel.secondCounter.setValue(value);
      }
      if (counter == 2) {
        PartyPanel.thirdCounter.setValue(value);
      }
      if (counter == 3) {
        PartyPanel.fourthCounter.setValue(value);
      }
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleBuffList(Message message)
  {
    try
    {
      // The short id and the byte type are read in argument order. When no actor matches, the buff
      // list that follows is left unread.
      Actor actor = Actor.findById(message.getInput().readShort(), message.getInput().readByte());
      if (actor != null)
      {
        byte buffCount = message.getInput().readByte();
        short[] buffs = new short[buffCount];
        for (int i = 0; i < buffs.length; i++) {
          buffs[i] = message.getInput().readShort();
        }
        // The new array replaces actor.buffIds outright. If the actor's target has the actor's own
        // id, the buffs are also shown there with actor.buffStamp.
        actor.buffIds = buffs;
        if ((actor.target != null) && (actor.target.id == actor.id)) {
          actor.target.showBuffs(buffs, actor.buffStamp);
        }
        // Party panels are refreshed only while the party screen is active.
        if (Game.activeScreen == Game.partyScreen) {
          for (int i = 0; i < Game.partyScreen.panels.size(); i++) {
            ((PartyPanel)Game.partyScreen.panels.get(i)).refresh();
          }
        }
      }
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void finishWaiting()
  {
    // Sends request code 3 through the session only when LoginState.slot is 0 or above. Unlike the
    // message handlers this method has no try block, so an exception from send reaches the caller
    // before Hud.busy is cleared.
    if (LoginState.slot >= 0) {
      Session.getInstance().send((byte)3);
    }
    Hud.busy = false;
  }
  
  public static void handleEventMessage(Message message)
  {
    try
    {
      byte step = message.getInput().readByte();
      // Creates the screen on first use, so any step can arrive first.
      if (EventScreen.instance == null) {
        EventScreen.instance = new EventScreen();
      }
      // Step 3 sets a new mascot from a name and kind. Step 4 marks one side ready, step 6 shows
      // text, and step 0 stores an event id. Every step, including ones with no extra fields, ends
      // with update(step).
      if (step == 3)
      {
        String name = message.getInput().readUTF();
        byte kind = message.getInput().readByte();
        Figure figure = new Figure((short)0, (byte)0, name, 0, 0);
        figure.kind = kind;
        EventScreen screen = EventScreen.instance;
        screen.mascot = figure;
        // animation frames depend on the figure kind
        switch (screen.mascot.kind)
        {
          // Each known kind sets standFrame 0 and jumpFrame -1. Kinds 2 to 5 put actionFrame and
          // hurtFrame at moveFrame+2 and moveFrame+3 (kind 3: 28, 30, 31), while kind 1 uses 1, 3,
          // 4. Any other kind keeps whatever the Figure constructor set.
          case 1: 
            screen.mascot.standFrame = 0;
            screen.mascot.moveFrame = 1;
            screen.mascot.jumpFrame = -1;
            screen.mascot.actionFrame = 3;
            screen.mascot.hurtFrame = 4;
            screen.mascot.iconId = -1;
            break;
          case 2: 
            screen.mascot.standFrame = 0;
            screen.mascot.moveFrame = 24;
            screen.mascot.jumpFrame = -1;
            screen.mascot.actionFrame = 26;
            screen.mascot.hurtFrame = 27;
            screen.mascot.iconId = 5;
            break;
          case 3: 
            screen.mascot.standFrame = 0;
            screen.mascot.moveFrame = 28;
            screen.mascot.jumpFrame = -1;
            screen.mascot.actionFrame = 30;
            screen.mascot.hurtFrame = 31;
            screen.mascot.iconId = 180;
            break;
          case 4: 
            screen.mascot.standFrame = 0;
            screen.mascot.moveFrame = 32;
            screen.mascot.jumpFrame = -1;
            screen.mascot.actionFrame = 34;
            screen.mascot.hurtFrame = 35;
            screen.mascot.iconId = 6;
            break;
          case 5: 
            screen.mascot.standFrame = 0;
            screen.mascot.moveFrame = 36;
            screen.mascot.jumpFrame = -1;
            screen.mascot.actionFrame = 38;
            screen.mascot.hurtFrame = 39;
            screen.mascot.iconId = 7;
            break;
          default: 
            break;
        }
      }
      else if (step == 4)
      {
        // A 0 byte marks the left side ready, and any other value marks the right.
        if (message.getInput().readByte() == 0) {
          EventScreen.instance.leftReady = true;
        } else {
          EventScreen.instance.rightReady = true;
        }
      }
      else if (step == 6)
      {
        String text = message.getInput().readUTF();
        EventScreen.instance.showText(text);
      }
      else if (step == 0)
      {
        EventScreen.instance.eventId = message.getInput().readShort();
      }
      EventScreen.instance.update(step);
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleActorTitle(Message message)
  {
    try
    {
      short actorId = message.getInput().readShort();
      // When no type-2 actor has this id, the title string is left unread.
      Actor actor = Actor.findById(actorId, (byte)2);
      if (actor == null) {
        return;
      }
      actor.title = message.getInput().readUTF();
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void showToast(Message message)
  {
    try
    {
      String text = message.getInput().readUTF();
      // Queues the text as a toast with 0, 0 and 7 as its remaining constructor arguments.
      Hud.addToast(new Toast(text, 0, 0, 7));
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleStatusEffects(Message message)
  {
    try
    {
      // Both the special value and the effect list are cleared first, so effects absent from this
      // message disappear.
      PlayerState.specialEffectValue = 0;
      GameScreen.player.effects.clear();
      byte total = message.getInput().readByte();
      for (int i = 0; i < total; i++)
      {
        StatusEffect effect = new StatusEffect(message.getInput().readByte(), message.getInput().readShort());
        GameScreen.player.effects.add(effect);
        // Type 25 copies its value into specialEffectValue. If several type-25 entries arrive, the
        // last one wins.
        if (effect.type == 25) {
          PlayerState.specialEffectValue = (short)effect.value;
        }
      }
      // Stats are recalculated once, after the whole list is read. A failed read skips this step
      // and leaves a partial effect list.
      PlayerState.recalculateStats();
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleMoney(Message message)
  {
    try
    {
      // Three ints in order: gold, then balances[0] and balances[1]. A failure after the first
      // read leaves gold updated and the balances unchanged.
      GameScreen.player.gold = message.getInput().readInt();
      GameScreen.player.balances[0] = message.getInput().readInt();
      GameScreen.player.balances[1] = message.getInput().readInt();
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleUpgradeMessage(Message message)
  {
    try
    {
      byte action = message.getInput().readByte();
      // Action 0 builds and attaches a new window in the given mode. Every other action is ignored
      // when no window exists yet.
      if ((action != 0) && (UpgradeWindow.instance == null)) {
        return;
      }
      if (action == 0)
      {
        byte windowMode = message.getInput().readByte();
        (UpgradeWindow.instance = new UpgradeWindow(windowMode)).attach(Game.canvas);
        return;
      }
      if (action == 1)
      {
        int slot = 0;
        short itemId = message.getInput().readShort();
        byte itemType = message.getInput().readByte();
        // In modes 1, 10 and 11, an item whose type is not 3 goes to slot 1, and everything else
        // goes to slot 0. Example: mode 10 with type 4 gives slot 1. Mode 10 with type 3, or mode
        // 2 with any type, gives slot 0.
        if (((UpgradeWindow.instance.mode == 1) || (UpgradeWindow.instance.mode == 10) || (UpgradeWindow.instance.mode == 11)) && (itemType != 3)) {
          slot = 1;
        }
        short quantity = message.getInput().readShort();
        // The slot gets a new Item2 built from the inventory template with the server's quantity.
        // If the inventory lacks the item, the slot keeps its old content, but the window still
        // refreshes.
        Item2 template = Item2.find(itemType, itemId, PlayerState.inventory);
        if (template != null)
        {
          byte grade = template.grade;
          // Only type 3 keeps its template grade. Other types are shown with grade 5.
          if (itemType != 3) {
            grade = 5;
          }
          Item2 copy = new Item2(itemType, template.id, template.level, quantity, grade, template.flags);
          copy.bindState = template.bindState;
          UpgradeSlots.items[slot] = copy;
        }
        UpgradeWindow.instance.refresh();
        return;
      }
      if (action == 2)
      {
        short itemId = message.getInput().readShort();
        byte itemType = message.getInput().readByte();
        // Clears every slot whose item matches both id and type, not only the first.
        for (int i = 0; i < UpgradeSlots.items.length; i++) {
          if ((UpgradeSlots.items[i] != null) && (UpgradeSlots.items[i].id == itemId) && (UpgradeSlots.items[i].type == itemType)) {
            UpgradeSlots.items[i] = null;
          }
        }
        return;
      }
      if (action == 3)
      {
        Game.showMessage(message.getInput().readUTF());
        return;
      }
      if (action == 4)
      {
        String text = message.getInput().readUTF();
        UpgradeWindow.instance.resetResult();
        UpgradeWindow.instance.resultText = text;
        UpgradeWindow.instance.resultState = 1;
        return;
      }
      if (action == 5)
      {
        String text = message.getInput().readUTF();
        UpgradeWindow.instance.resetResult();
        // The first short after the text is read and discarded so the stream lines up with the
        // result fields that follow.
        message.getInput().readShort();
        short resultId = message.getInput().readShort();
        short resultCount = message.getInput().readShort();
        byte resultType = message.getInput().readByte();
        Item2 template = Item2.find(resultType, resultId, PlayerState.inventory);
        // The result item replaces slot 1 only if it is found in the inventory and the count is
        // positive. The text and state are set either way.
        if ((template != null) && (resultCount > 0))
        {
          Item2 result = new Item2(resultType, template.id, template.level, resultCount, template.grade, template.flags);
          result.highlighted = true;
          UpgradeSlots.items[1] = result;
        }
        UpgradeWindow.instance.resultText = text;
        UpgradeWindow.instance.resultState = 1;
        return;
      }
      if (action == 6)
      {
        String text = message.getInput().readUTF();
        UpgradeWindow.instance.resetResult();
        UpgradeWindow.instance.resultText = text;
        UpgradeWindow.instance.resultState = 1;
        return;
      }
      if (action == 7)
      {
        String text = message.getInput().readUTF();
        UpgradeWindow.instance.resetResult();
        UpgradeWindow.instance.resultText = text;
        UpgradeWindow.instance.resultState = 1;
        return;
      }
      if ((action == 20) || (action == 21) || (action == 22) || (action == 23))
      {
        String text = message.getInput().readUTF();
        UpgradeWindow.instance.resetResult();
        UpgradeWindow.instance.resultText = text;
        // Of these four actions, 20 and 22 set resultState 1, and 21 and 23 set 3.
        if ((action != 20) && (action != 22))
        {
          UpgradeWindow.instance.resultState = 3;
          return;
        }
        UpgradeWindow.instance.resultState = 1;
        return;
      }
      if (action == 25)
      {
        String text = message.getInput().readUTF();
        UpgradeWindow.instance.resetResult();
        UpgradeWindow.instance.resultText = text;
        UpgradeWindow.instance.resultState = 1;
        return;
      }
      if ((action == 28) || (action == 29))
      {
        int slot = 0;
        // Action 28 fills slot 0 and action 29 fills slot 1. The success rate is stored even when
        // the item is not in the inventory.
        if (action == 29) {
          slot = 1;
        }
        short itemId = message.getInput().readShort();
        byte itemType = message.getInput().readByte();
        short quantity = message.getInput().readShort();
        byte successRate = message.getInput().readByte();
        Item2 template = Item2.find(itemType, itemId, PlayerState.inventory);
        if (template != null)
        {
          byte grade = template.grade;
          if (itemType != 3) {
            grade = 5;
          }
          Item2 copy = new Item2(itemType, template.id, template.level, quantity, grade, template.flags);
          UpgradeSlots.items[slot] = copy;
        }
        UpgradeWindow.instance.successRate = successRate;
        return;
      }
      if (action == 25)
      {
        String text = message.getInput().readUTF();
        UpgradeWindow.instance.resetResult();
        UpgradeWindow.instance.resultText = text;
        UpgradeWindow.instance.resultState = 1;
        return;
      }
      if ((action == 27) || (action == 30))
      {
        String text = message.getInput().readUTF();
        UpgradeWindow.instance.resetResult();
        UpgradeWindow.instance.resultText = text;
        // Action 30 sets resultState 3, and action 27 sets 1.
        if (action == 30)
        {
          UpgradeWindow.instance.resultState = 3;
          return;
        }
        UpgradeWindow.instance.resultState = 1;
        return;
      }
      if (action == 31)
      {
        String text = message.getInput().readUTF();
        // Action 31 also carries a short price, read after the text and before the result is
        // reset.
        UpgradeWindow.instance.price = message.getInput().readShort();
        UpgradeWindow.instance.resetResult();
        UpgradeWindow.instance.resultText = text;
        UpgradeWindow.instance.resultState = 1;
        return;
      }
      // Of the remaining action values only 32 is handled, and it always sets resultState 3.
      if (action != 32) {
        return;
      }
      String text = message.getInput().readUTF();
      UpgradeWindow.instance.resetResult();
      UpgradeWindow.instance.resultText = text;
      UpgradeWindow.instance.resultState = 3;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  public static void showPrompt(Message message)
  {
    try
    {
      // Arguments are read left to right, so the message carries the text before the short.
      Game.showPrompt(message.getInput().readUTF(), true, message.getInput().readShort(), null);
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleEventFlags(Message message)
  {
    try
    {
      // Two bytes in order: the event flag, then the event level.
      GameData.eventFlag = message.getInput().readByte();
      GameData.eventLevel = message.getInput().readByte();
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public static void handleCountdown(Message message)
  {
    try
    {
      byte kind = message.getInput().readByte();
      // Only kind 1 is handled. Other kinds stop after the first byte.
      if (kind != 1) {
        return;
      }
      short actorId = message.getInput().readShort();
      byte actorType = message.getInput().readByte();
      int value = message.getInput().readInt();
      Actor actor = Actor.findById(actorId, actorType);
      if (actor == null) {
        return;
      }
      // When the actor is the local player and waitState is 0, waitState becomes 1. That also
      // makes refreshIfIdle skip Session.update while it stays above 0.
      if ((actor == GameScreen.player) && (PlayerState.waitState == 0)) {
        PlayerState.waitState = 1;
      }
      actor.countdown = value;
      // Stores the current Game.tick alongside the value as the countdown's starting tick.
      actor.countdownStart = Game.tick;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
}
