/*
 * Turns incoming server messages into client game state. Each handler reads fields in a fixed
 * order from the reader's input stream and writes them into shared static holders such as
 * GameObjects, Hud2, GameScreen and LuckyScreen, or into the character found by id and kind. Most
 * handlers begin with an action byte that picks a sub-message. Every later field must be read in
 * exactly the order it was written, since one read out of order shifts all the fields after it.
 * Read errors are caught inside each handler and either dropped or printed, so a cut-short message
 * can leave state partly updated. handleHpUpdate and handleParty are instance methods: one uses
 * the per-instance text offset, the other passes this to each menu item.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

public final class PacketHandler extends Handler
{
  /**
   * Vertical stagger for HP and MP floating text, advanced by handleHpUpdate after each shown
   * update. It cycles 0, 10, 20, then 30 exceeds 20 and resets to 0, so three texts in a row land
   * 10 pixels apart.
   */
  private int textOffset = 0;
  public static int statusValue;
  public static byte statusFlag;
  public static int statusCount;
  /**
   * Holds the last notice read by handleNotice; each new notice overwrites both fields, with no
   * queue.
   */
  public static byte noticeType;
  public static String noticeText;

  /**
   * The rank value short is read for every action, before the branch, so it is always the second
   * field of the message.
   */
  public static void handleRanking(PacketReader reader)
  {
    try
    {
      byte action = reader.input().readByte();
      GameObjects.rankValue = reader.input().readShort();
      if (action == 0)
      {
        // The old list is emptied before the new one is read, so if a read fails partway the old
        // contents stay cleared and the partial list is dropped, because the assignment below is
        // never reached.
        GameObjects.rankList.removeAll();
        ObjectList entries = new ObjectList();
        byte count = reader.input().readByte();
        for (int index = 0; index < count; index++) {
          // Each entry is read as id short, name string, then two shorts, in the order the
          // RankEntry constructor takes them.
          entries.add(new RankEntry(reader.input().readShort(), reader.input().readUTF(), reader.input().readShort(), reader.input().readShort()));
        }
        GameObjects.rankList = entries;
        return;
      }
      if (action == 1)
      {
        // Action 1 reads one id, and then a new value short for each matching entry, only when it
        // matches; with no match no value is read, and with two matches two values are read.
        short entryId = reader.input().readShort();
        if (GameObjects.rankList != null)
          for (int index = 0; index < GameObjects.rankList.size(); index++)
          {
            RankEntry entry = (RankEntry)GameObjects.rankList.get(index);
            if (entry.id == entryId) {
              entry.value = reader.input().readShort();
            }
          }
      }
      else if (action == 2)
      {
        // Action 2 resets the screen manager and then shows the game canvas, in that order.
        ScreenManager.getInstance().reset();
        ScreenManager.getInstance().show(Game.canvas);
      }
    }
    catch (Exception ignored)
    {
    }
  }

  public static void handleStatusPanel(PacketReader reader)
  {
    try
    {
      byte action;
      // Action 4 only sets the player's money and returns before the panel is created or touched.
      if ((action = reader.input().readByte()) == 4)
      {
        GameScreen.player.money = reader.input().readInt();
        return;
      }
      // The panel is created on first use, so every action other than 4 has an instance to update.
      if (StatusPanel.instance == null)
        StatusPanel.instance = new StatusPanel();
      if (action == 5)
      {
        int amount = reader.input().readInt();
        StatusPanel.instance.update(amount);
      }
      else
      {
        // Any action other than 4 and 5 passes the action code itself to update, so here the code
        // doubles as the value.
        StatusPanel.instance.update(action);
      }
    }
    catch (Exception ignored) {}
  }

  public static void handleActiveParty(PacketReader reader)
  {
    try {
      byte action;
      if ((action = reader.input().readByte()) == 0) {
        byte slot = reader.input().readByte();
        short id = reader.input().readShort();
        short ownerId = reader.input().readShort();
        byte type = reader.input().readByte();
        String name = reader.input().readUTF();
        short minLevel = reader.input().readShort();
        short maxLevel = reader.input().readShort();
        short memberCount = reader.input().readShort();
        // The wire sends minimum level before maximum, but the SlotInfo constructor takes maxLevel
        // before minLevel. The slot byte indexes activeParties directly, so an out-of-range slot
        // throws, and the exception is caught and printed.
        SlotInfo activePartyInfo = new SlotInfo(type, id, ownerId, name, maxLevel, minLevel, memberCount);
        GameObjects.activeParties[slot] = activePartyInfo;
      }

      // Action 1 clears the given slot; the slot is read only for actions 0 and 1.
      if (action == 1) {
        byte slot = reader.input().readByte();
        GameObjects.activeParties[slot] = null;
      }
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public static void openDefaultChat()
  {
    // Entry 1 is selected first and then the stored channel, so the final selection is always
    // Game.chatChannel.
    Game.chatBox.select(1);
    Game.chatBox.select(Game.chatChannel);
  }

  public static void handleHudInfo(PacketReader reader)
  {
    try {
      byte action;
      if ((action = reader.input().readByte()) == 0) {
        byte count = reader.input().readByte();
        // Values are stored in column 1 of each row. Entries past the end of slotValues are not
        // read: with count 5 and three rows, two bytes stay unread in the stream.
        for (int index = 0; index < count; index++)
          if (index < Hud2.slotValues.length)
            Hud2.slotValues[index][1] = reader.input().readByte();
      }
      else if (action == 1) {
        byte count = reader.input().readByte();
        for (int index = 0; index < count; index++) {
          // Both id and emblem are read even when no kind-1 character matches, which keeps the
          // next pair aligned.
          short characterId = reader.input().readShort();
          byte emblem = reader.input().readByte();
          Character character = Character.findByIdAndKind(characterId, (byte)1);
          if (character != null)
            character.emblem = emblem;
        }
      }
      else if (action == 2) {
        byte emoteIndex = reader.input().readByte();
        byte messageType = reader.input().readByte();
        String sender = reader.input().readUTF();
        // Builds "sender: emote" from the emote table. An out-of-range emote index throws, and the
        // catch below drops it silently.
        ChatMessage chatMessage = new ChatMessage(new StringBuffer().append(sender).append(": ").append(Strings.emotes[emoteIndex]).toString(), messageType);
        // Inserting at index 0 keeps the chat log newest first.
        Hud2.chatLog.insert(chatMessage, 0);
      } else if (action == 3) {
        Hud2.scoreFirst = reader.input().readShort();
        Hud2.scoreSecond = reader.input().readShort();
        Hud2.scoreThird = reader.input().readShort();
        Hud2.scoreFourth = reader.input().readShort();
      } else if (action == 4) {
        Hud2.mode = (byte)reader.input().readByte();
      }
    }
    catch (Exception ignored) {
    }
  }

  public static void handleFiringObjects(PacketReader reader)
  {
    try
    {
      // When the lock is off the handler returns without reading the message body.
      if (!FieldLock.enabled) {
        return;
      }

      // While frozen, a list of more than 20 objects loses its element at index 1 before the new
      // data is read. For example, 21 objects drop to 20, so the list shrinks by one per message.
      if (Game.frozen) {
        int count = GameScreen.firingObjects.size();
        if (count > 20) {
          GameScreen.firingObjects.remove(1);
        }
      }
      GameScreen.firingObjects.read(reader);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public static void resetHunterState()
  {
    GameObjects.hunterState = 6;
  }

  public static void handleChatPhrase(PacketReader reader)
  {
    try {
      short characterId = reader.input().readShort();
      byte kind = reader.input().readByte();
      byte phraseIndex = reader.input().readByte();
      Character character = Character.findByIdAndKind(characterId, kind);
      // Negative byte indexes fail the lower bound check. The localized phrase is stored on the
      // character, and it is also added to the chat box only when chatFlag is 0.
      if ((character != null) && (phraseIndex >= 0) && (phraseIndex < Strings.chatPhrases.length)) {
        String text = GameMidlet.localize(Strings.chatPhrases[phraseIndex]);
        character.chatText = text;
        if (character.chatFlag == 0)
          Game.chatBox.addMessage(Strings.chatTitle, "", new StringBuffer().append(character.name).append(": ").append(text).toString(), (byte)1, false);
      }
    }
    catch (Exception ignored)
    {
    }
  }

  public static void handleNameUpdate(PacketReader reader)
  {
    try {
      short id = reader.input().readShort();
      String name = reader.input().readUTF();
      // Appending "" turns the id into its decimal string, so id 42 is stored under the key "42"
      // before the registry's own update is called.
      NameRegistry.names.put(new StringBuffer().append(id).append("").toString(), name);
      NameRegistry.update(id, name);
    }
    catch (Exception ignored) {
    }
  }

  public static void handleCharacterAction(PacketReader reader)
  {
    try {
      short characterId = reader.input().readShort();
      // Only kind 0 characters are looked up. When none matches, the method returns before reading
      // the type and the two coordinates.
      Character character = Character.findByIdAndKind(characterId, (byte)0);
      if (character == null) {
        return;
      }

      character.actionType = reader.input().readByte();
      character.actionX = reader.input().readShort();
      character.actionY = reader.input().readShort();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public final void handleHpUpdate(PacketReader reader)
  {
    try {
      short characterId = reader.input().readShort();
      byte kind = reader.input().readByte();
      Character character = Character.findByIdAndKind(characterId, kind);
      // Missing or dead characters end the handler before any stat field is read, and the text
      // offset is not advanced.
      if ((character == null) || (character.isDead())) {
        return;
      }

      byte displayMode = reader.input().readByte();
      character.maxHp = reader.input().readInt();
      int hp = reader.input().readInt();
      int hpChange;
      // hp is stored only when the change is nonzero. A message with change 0 updates maxHp but
      // leaves character.hp and the display unchanged.
      if ((hpChange = reader.input().readInt()) != 0) {
        // A positive change gets an explicit plus, as in "+15"; a negative one already prints its
        // minus, as in "-15".
        String text = new StringBuffer().append(hpChange).append("").toString();
        if (hpChange > 0)
          text = new StringBuffer().append("+").append(hpChange).toString();
        character.hp = hp;
        if (displayMode == 1) {
          GameScreen.addFloatingNumber(hpChange, 0, character.posX, character.posY - character.height, (byte)20);
        } else {
          // Integer division drops the remainder first: a height of 40 gives 40/4*3 = 30, and with
          // offset 10 the text sits 40 pixels above posY. HP text goes 12 pixels left of posX and
          // MP text 12 pixels right.
          GameScreen.addFloatingText(text, character.posX - 12, character.posY - character.height / 4 * 3 - this.textOffset, (byte)3);
        }
      }

      // state 4 with hp restored brings the character back
      if ((character.state == 4) && (character.hp > 0)) {
        character.revive();
      }

      // Only kind 0 characters update a party entry. They get the hp value from the message even
      // when the change was 0, and the loop stops at the first matching member.
      for (int index = 0; index < GameObjects.party.size(); index++) {
        Dialogs member = (Dialogs)GameObjects.party.get(index);
        if ((member.memberId == characterId) && (kind == 0)) {
          member.updateStats(hp, character.maxHp, character.level);
          break;
        }
      }

      // MP fields are present only for kinds other than 1; for kind 1 the message ends after the
      // HP change.
      if (kind != 1) {
        character.maxMp = reader.input().readInt();
        int mp = reader.input().readInt();
        int mpChange;
        if ((mpChange = reader.input().readInt()) != 0) {
          String text = new StringBuffer().append(mpChange).append("").toString();
          if (mpChange > 0)
            text = new StringBuffer().append("+").append(mpChange).toString();
          character.mp = mp;
          GameScreen.addFloatingText(text, character.posX + 12, character.posY - character.height / 4 * 3 - this.textOffset, (byte)4);
        }
      }

      // staggers consecutive floating texts vertically
      this.textOffset += 10;
      if (this.textOffset > 20)
        this.textOffset = 0;
    }
    catch (Exception ignored) {
    }
  }

  /**
   * The layout is fixed: effect type, duration, source id and kind, one discarded byte, source
   * value, then target id, kind, status type and value. Every field is read whether or not the
   * characters are found.
   */
  public static void handleSkillEffect(PacketReader reader) {
    try {
      byte effectType = reader.input().readByte();
      short durationSeconds = reader.input().readShort();
      short sourceId = reader.input().readShort();
      byte sourceKind = reader.input().readByte();
      reader.input().readByte();
      int sourceValue = reader.input().readInt();
      Character source = null;
      if ((source = Character.findByIdAndKind(sourceId, sourceKind)) != null) {
        // Every effect type except 11 plays visual 143 fifty pixels above the source. When the
        // source is the player, a buff icon with id effectType + 400 is also added and timed for
        // duration times 1000, so 30 seconds gives 30000.
        if (effectType != 11) {
          GameScreen.addEffect((short)143, effectType, source.posX, source.posY - 50, (byte)0, source);
          if (source == GameScreen.player) {
            Item buff;
            Hud2.addBuff(buff = new Projectile((short)(effectType + 400), effectType, 1500));
            GameObjects.setItemPrice(buff.id, durationSeconds * 1000, true, (byte)0);
          }
        }
      }

      short targetId = reader.input().readShort();
      byte targetKind = reader.input().readByte();
      byte statusType = reader.input().readByte();
      int targetValue = reader.input().readInt();

      Character target = null;
      target = Character.findByIdAndKind(targetId, targetKind);

      switch (effectType)
      {
      case 1:
        if (source != null) {
          GameScreen.addFloatingNumber(sourceValue, 0, source.posX, source.posY - source.height, (byte)21);
        }
        break;
      case 0:
        if (source != null) {
          // The short cast keeps only the low 16 bits, so a value of 70000 becomes 4464.
          Effect effect = new Effect(source, (short)11, (short)sourceValue);
          source.effects.add(effect);
        }
        break;
      case 5:
        if (source != null) {
          Effect effect = new Effect(source, (short)12, (short)sourceValue);
          source.effects.add(effect);
        }
        break;
      case 10:
      case 2:
        if (target != null) {
          target.applyStatus(statusType, (short)targetValue);
        }
        break;
      case 3:
        if (target != null) {
          // The target value is negated for display, so 25 shows as -25. Case 3 uses style 22
          // where case 4 uses 21.
          GameScreen.addFloatingNumber(-targetValue, 0, target.posX, target.posY - target.height, (byte)22);
        }
        break;
      case 6:
        if (source != null) {
          GameScreen.addFloatingNumber(sourceValue, 0, source.posX, source.posY - source.height, (byte)21);
        }
        break;
      case 4:
        if (target != null) {
          GameScreen.addFloatingNumber(-targetValue, 0, target.posX, target.posY - target.height, (byte)21);
        }
        break;
      case 11:
        if (source != null) {
          GameScreen.addFloatingNumber(sourceValue, 0, source.posX, source.posY - source.height, (byte)21);
        }
        break;
      case 8:
      case 9:
        // Only when the player is the source are status counters of kind 1 reset to zero; counters
        // of other kinds keep their values.
        if ((source != null) && (source == GameScreen.player))
        {
          Enumeration enumeration = GameObjects.statusEffects.keys();
          while (enumeration.hasMoreElements()) {
            String name = (String)enumeration.nextElement();
            Counter counter = (Counter)GameObjects.statusEffects.get(name);
            if (counter.kind == 1) {
              counter.value = 0;
            }
          }
        }
        break;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public static void handleBuff(PacketReader reader)
  {
    try {
      // The 20 icon slots are created on first use.
      if (Hud2.buffIcons == null) {
        Hud2.buffIcons = new Projectile[20];
      }

      byte buffType = reader.input().readByte();
      byte buffLevel = reader.input().readByte();
      // The scan runs from slot 0. A slot of the same type has its level updated in place, and the
      // first empty slot met ends the scan by creating a new icon there. If an empty slot comes
      // before an existing match, a second icon of that type is created, and when all 20 slots
      // hold other types the message is ignored.
      for (int index = 0; index < Hud2.buffIcons.length; index++) {
        if (Hud2.buffIcons[index] == null) {
          Hud2.buffIcons[index] = new Projectile((short)(buffType + 400), buffType, 1500);
          Hud2.buffIcons[index].level = buffLevel;
          Item buff = Hud2.buffIcons[index];

          // Types 9 and 10 use icon frame 1; every other type uses frame 6.
          if ((buff.type == 9) || (buff.type == 10)) {
            buff.iconFrame = 1;
          } else {
            buff.iconFrame = 6;
          }

          return;
        }

        if (Hud2.buffIcons[index].type == buffType) {
          Hud2.buffIcons[index].level = buffLevel;
          return;
        }
      }
    }
    catch (Exception ignored) {
    }
  }

  public static void handleNotice(PacketReader reader) {
    try {
      noticeType = reader.input().readByte();
      noticeText = reader.input().readUTF();
    } catch (Exception ignored) {
    }
  }

  public static void handleLucky(PacketReader reader) {
    try {
      byte action;
      if ((action = reader.input().readByte()) == 0) {
        // Action 0 has to arrive first: it creates the screen instance and the shared item list
        // that actions 1 to 3 use. Without it those actions throw, and the exception is caught and
        // printed.
        LuckyScreen.instance = new LuckyScreen();
        LuckyScreen.instance.show(Game.canvas);
        LuckyScreen.instance.results = null;
        Camera.getInstance().openLucky((byte)3);
        LuckyScreen.sharedItems = new ObjectList();
      } else if ((action == 1) || (action == 2)) {
        byte count = reader.input().readByte();
        LuckyScreen.instance.choice = 0;
        // Choice is 1 only when exactly 9 items are sent; any other count leaves it at 0.
        if (count == 9) {
          LuckyScreen.instance.choice = 1;
        }

        LuckyScreen.instance.state = 1;
        LuckyScreen.instance.timer = 0;
        ItemSlot[] itemArray = new ItemSlot[count];

        // Items are filled from the last index down, so for count 3 the items read first, second
        // and third land at 2, 1 and 0. Each ItemSlot takes its own array index as its slot
        // number.
        for (int index = count - 1; index >= 0; index--) {
          byte itemType = reader.input().readByte();
          String name = reader.input().readUTF();
          short itemId = reader.input().readShort();
          int amount = reader.input().readInt();
          byte rarity = reader.input().readByte();

          itemArray[index] = new ItemSlot((short)index, itemType, name, 0, 0, itemId, rarity);
          itemArray[index].amount = amount;
        }

        LuckyScreen.instance.setSlots(itemArray);
      } else if (action == 3) {
        LuckyScreen.sharedItems.removeAll();
        byte count = reader.input().readByte();
        // The shared list is rebuilt with slot numbers 0, 1, 2 in read order, and the screen is
        // refreshed after the last item.
        for (short slot = 0; slot < count; slot++) {
          byte itemType = reader.input().readByte();
          short itemId = reader.input().readShort();

          Item item = new Item(itemType, itemId, slot);
          LuckyScreen.sharedItems.add(item);
        }

        LuckyScreen.instance.refresh();
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public static void handleLuckyWheel(PacketReader reader)
  {
    try
    {
      byte action;
      // Like the grid screen, the wheel fills LuckyScreen.sharedItems, so the two screens use one
      // item list. The title is read before the screen is shown.
      if ((action = reader.input().readByte()) == 0) {
        LuckyWheelScreen.instance4 = new LuckyWheelScreen();
        LuckyWheelScreen.instance4.title = reader.input().readUTF();
        LuckyWheelScreen.instance4.show(Game.canvas);
        LuckyWheelScreen.instance4.results = null;
        Camera.getInstance().openWheel((byte)1);
        LuckyScreen.sharedItems = new ObjectList();
      } else if (action == 1) {
        LuckyScreen.sharedItems.removeAll();
        byte count = reader.input().readByte();
        byte[] collected = new byte[count];
        for (short slot = 0; slot < count; slot++) {
          byte position = reader.input().readByte();
          byte itemType = reader.input().readByte();
          short itemId = reader.input().readShort();
          int amount = reader.input().readInt();

          // Items keep the position sent on the wire, while the trailing collected flag is stored
          // by read order, not by position.
          Item item = new Item(itemType, itemId, position, amount);
          LuckyScreen.sharedItems.add(item);

          collected[slot] = reader.input().readByte();
        }

        LuckyWheelScreen.instance4.setCollected(collected);
        LuckyWheelScreen.instance4.refresh();
      } else if (action == 2) {
        byte selected = reader.input().readByte();
        LuckyWheelScreen.instance4.select(selected);
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public final void handleParty(PacketReader reader)
  {
    try {
      ObjectList entries = new ObjectList();
      byte action;
      if ((action = reader.input().readByte()) == 0) {
        byte count = reader.input().readByte();
        for (int index = 0; index < count; index++) {
          short partyId = reader.input().readShort();
          String name;
          // Names of 15 characters or more are cut to 12 plus "...", so a 20-character name
          // becomes 15 characters.
          if ((name = reader.input().readUTF()).length() >= 15) {
            name = new StringBuffer().append(name.substring(0, 12)).append("...").toString();
          }

          short value = reader.input().readShort();
          short level = reader.input().readShort();
          // The label reads as name, space, level label, space, level. Code 11, the party id and
          // this handler go to the menu item.
          MenuItem menuItem = new MenuItem(new StringBuffer().append(name).append(" ").append(Strings.levelLabel).append(" ").append(level).toString(), 11, partyId, this);
          menuItem.setValue(value);
          entries.add(menuItem);
        }

        Game.menu.open(entries, 2, Strings.partyListTitle);
      } else if (action == 4) {
        String text = reader.input().readUTF();
        Game.showAlert(text);
      } else if (action == 5) {
        short partyId = reader.input().readShort();
        String name;
        if ((name = reader.input().readUTF()).length() >= 15) {
          name = new StringBuffer().append(name.substring(0, 12)).append("...").toString();
        }
        short level = reader.input().readShort();
        byte inviteType = reader.input().readByte();
        Dialogs.showInvite(partyId, (byte)7, new StringBuffer().append(name).append(" ").append(Strings.levelLabel).append(" ").append(level).toString(), Strings.partyInviteText, 5, inviteType);
      }
      else if (action == 6) {
        byte count = reader.input().readByte();
        for (int index = 0; index < count; index++) {
          short memberId = reader.input().readShort();
          String name = reader.input().readUTF();
          short level = reader.input().readShort();

          // Member level text has no space between label and number, unlike the menu and invite
          // labels above.
          Dialogs member = new Dialogs(memberId);
          member.name = name;
          member.levelText = new StringBuffer().append(Strings.levelLabel).append(level).toString();
          member.index = index;
          entries.add(member);
        }

        (Dialog.active = new Dialog((byte)15, entries, Strings.partyTitle, (byte)0)).show(Game.canvas);
        // The party dialog is stored as the active dialog and cannot be closed.
        Dialog.active.closable = false;
      }
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public static void handleTradeRequest(PacketReader reader)
  {
    try
    {
      DialogRequest dialogRequest = new DialogRequest();
      String title = reader.input().readUTF();
      String message = reader.input().readUTF();
      byte count = reader.input().readByte();
      ItemSlot[] itemArray = new ItemSlot[count];
      for (short slot = 0; slot < count; slot++) {
        byte itemType = reader.input().readByte();
        String name = reader.input().readUTF();
        short itemId = reader.input().readShort();
        byte rarity = reader.input().readByte();

        // Each item is read as type, name, id and rarity, then an amount short and a second rarity
        // byte that overwrites the first.
        itemArray[slot] = new ItemSlot(slot, itemType, name, 0, 0, itemId, rarity);
        itemArray[slot].amount = reader.input().readShort();
        itemArray[slot].rarity = reader.input().readByte();
      }
      dialogRequest.setup((byte)0, title, itemArray, (byte)0, message, null);
      Game.showRequest(dialogRequest);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public static void handleItemTradeRequest(PacketReader reader)
  {
    try
    {
      DialogRequest dialogRequest = new DialogRequest();
      String title = reader.input().readUTF();
      String message = reader.input().readUTF();
      byte count = reader.input().readByte();
      ItemSlot[] itemArray = new ItemSlot[count];
      for (short slot = 0; slot < count; slot++) {
        byte itemType = reader.input().readByte();
        String name = reader.input().readUTF();
        short itemId = reader.input().readShort();
        byte rarity = reader.input().readByte();

        itemArray[slot] = new ItemSlot(slot, itemType, name, 0, 0, itemId, rarity);
        itemArray[slot].amount = reader.input().readShort();
        itemArray[slot].rarity = reader.input().readByte();
      }

      // After the item list come the offered item's position and type. That item is built with id
      // -1, and the title becomes its owner name.
      short itemPosition = reader.input().readShort();
      byte itemType = reader.input().readByte();
      Item item = new Item(itemType, (short)-1, itemPosition);
      item.ownerName = title;
      dialogRequest.setup((byte)1, title, itemArray, (byte)0, message, item);
      Game.showItemRequest(dialogRequest);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public static void exitGame()
  {
    GameMidlet.exit();
  }

  public static void handleRankingList(PacketReader reader)
  {
    try {
      // The new list is built in full before the old one is cleared, so a failed read leaves the
      // old ranking in place.
      ObjectList entries = new ObjectList();
      byte count = reader.input().readByte();
      for (int index = 0; index < count; index++) {
        ItemRef entry = new ItemRef();
        entry.name = reader.input().readUTF();
        entry.icon = reader.input().readShort();
        entry.amount = reader.input().readInt();
        entries.add(entry);
      }
      Hud2.rankingList.removeAll();
      Hud2.rankingList = entries;
    }
    catch (Exception ignored) {
    }
  }

  public static void handleItemInfo(PacketReader reader)
  {
    try {
      // A fresh object is assigned before reading, so a failed read leaves a partly filled
      // itemInfo.
      GameScreen.itemInfo = new ItemRef();
      GameScreen.itemInfo.id = reader.input().readShort();
      GameScreen.itemInfo.icon = reader.input().readShort();
      GameScreen.itemInfo.name = reader.input().readUTF();
      GameScreen.itemInfo.description = reader.input().readUTF();
      GameScreen.itemInfo.level = reader.input().readShort();
      GameScreen.itemInfo.type = reader.input().readByte();
      GameScreen.itemInfo.quality = reader.input().readByte();
      GameScreen.itemInfo.price = reader.input().readInt();
    }
    catch (Exception ignored) {
    }
  }

  public static void handleAppearance(PacketReader reader)
  {
    try {
      // Java evaluates arguments left to right, so the id short is read before the kind byte. A
      // missing or dead character returns before the three style bytes are read.
      Character character = Character.findByIdAndKind(reader.input().readShort(), reader.input().readByte());
      if ((character == null) || (character.isDead())) {
        return;
      }

      character.styleHead = reader.input().readByte();
      character.styleBody = reader.input().readByte();
      character.styleExtra = reader.input().readByte();
    }
    catch (Exception ignored) {
    }
  }

  public static void handlePositions(PacketReader reader) {
    try {
      byte count = reader.input().readByte();

      for (int index = 0; index < count; index++) {
        // Each entry is read as id, x, direction, y. All fields are read even when no kind 0
        // character matches, which keeps the next entry aligned.
        Character character = Character.findByIdAndKind(reader.input().readShort(), (byte)0);
        short targetX = reader.input().readShort();
        byte direction = reader.input().readByte();
        short targetY = reader.input().readShort();

        if (character != null) {
          character.moveTo(targetX, direction, targetY);
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Reads one UTF string and discards it, dropping any read error.
   */
  public static void skipString(PacketReader reader)
  {
    try
    {
      reader.input().readUTF(); } catch (Exception ignored) {
    }
  }

  /**
   * Reads one byte and discards it, dropping any read error.
   */
  public static void skipByte(PacketReader reader)
  {
    try {
      reader.input().readByte();
    } catch (Exception ignored) {
    }
  }
}
