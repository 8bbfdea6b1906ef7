/*
 * Decodes server packets from a PacketReader's stream and turns them into client game objects and
 * state changes. The private static read...Def methods each parse one definition record and return
 * a new object, or null when a read or lookup throws, since every one catches its own exceptions.
 * The public handlers change shared static state in Player, GameScreen, Character, Camera and Game
 * directly. Each method reads fields strictly in wire order, so the order of the reads is the
 * record layout. The only per-instance state is damageOffset, which readEntityStats carries from
 * one call to the next.
 */
package game8;

public final class PacketHandler extends BaseHandler
{
  public static byte mode;
  /**
   * Vertical offset for floating stat text; readEntityStats steps it 0, 10, 20 and back to 0 so
   * texts from consecutive packets do not draw on top of each other.
   */
  private int damageOffset = 0;

  public static int tickCount;
  public static int counter2;

  /**
   * Reads an item id and a count, then builds an entry from the base entry of the given type. Type
   * 4 comes from NameRegistry.lookup and type 8 from Item.itemMap keyed by the id's decimal text.
   * Any other type leaves the base null, so the NullPointerException is caught and null is
   * returned.
   */
  private static NameRegistry readItemDef(PacketReader reader, boolean stackable, byte type)
  {
    NameRegistry template1 = null;
    try
    {
      short itemId = reader.stream().readShort();
      short count = reader.stream().readShort();
      NameRegistry curTemplate = null;
      if (type == 4)
      {
        curTemplate = NameRegistry.lookup(itemId);
      }
      if (type == 8)
      {
        curTemplate = (NameRegistry)Item.itemMap.get(new StringBuffer().append(itemId).toString());
      }

      template1 = null;
      // With a base, the new entry copies its group, stats and flags and goes into pool only when
      // its own hasFlag test on the base flags fails; without one, a plain entry is registered
      // instead.
      if (curTemplate.hasBase)
      {
        template1 = new NameRegistry(type, itemId, curTemplate.group, curTemplate.subgroup, curTemplate.extra);
        template1.copyStats(curTemplate.minDamage, curTemplate.maxDamage, curTemplate.range, curTemplate.speed, curTemplate.critical, curTemplate.hits, curTemplate.bonus);
        template1.count = count;
        template1.stackable = stackable;
        if (type == 8)
          template1.variant = curTemplate.variant;
        if (!template1.hasFlag(curTemplate.flags)) {
          NameRegistry.pool.add(template1);
        }
      }
      else
      {
        template1 = new NameRegistry(type, itemId, count, stackable);
        NameRegistry.registry.register(template1);
      }
      // Both ids raise LuckyScreen.luckyDirty; every successfully built entry then goes to
      // QuickSlot.register.
      if (itemId == 232)
        LuckyScreen.luckyDirty = true;
      if (itemId == 441)
        LuckyScreen.luckyDirty = true;
      QuickSlot.register(template1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return template1;
  }

  /**
   * Wire layout: query id byte, UTF query text, usage byte, then two shorts read as min and max
   * damage. Returns null if any read throws.
   */
  private static ItemLookup readProjectileDef(PacketReader reader)
  {
    ItemLookup lookup = null;
    try
    {
      byte queryId = reader.stream().readByte();
      String query = reader.stream().readUTF();
      byte usage = reader.stream().readByte();
      short minDamage = reader.stream().readShort();
      short maxDamage = reader.stream().readShort();
      lookup = new ItemLookup(queryId, maxDamage, minDamage, query, usage);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return lookup;
  }

  /**
   * Reads id, UTF name, a byte and three shorts' worth of fields in that order; only id, bonus,
   * name and the caller's category reach the constructor.
   */
  private static ItemFactory readPrayerDef(PacketReader reader, byte category)
  {
    ItemFactory template1 = null;
    try
    {
      byte templateId = reader.stream().readByte();
      String templateName = reader.stream().readUTF();
      byte pour = reader.stream().readByte();
      short bonus = reader.stream().readShort();
      short count = reader.stream().readShort();
      template1 = new ItemFactory(templateId, bonus, templateName, category);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return template1;
  }

  /**
   * Sprite ids follow a one-byte count, so at most 127 can be listed. A negative count makes the
   * array allocation throw, and the method then returns null.
   */
  private static PrizeSprite readInventoryDef(PacketReader reader)
  {
    PrizeSprite template1 = null;
    try
    {
      byte groupId = reader.stream().readByte();
      String itemGroupName = reader.stream().readUTF();
      String itemName = reader.stream().readUTF();
      short sprite = reader.stream().readShort();
      short[] spriteIds = new short[reader.stream().readByte()];
      for (int i = 0; i < spriteIds.length; ++i)
        spriteIds[i] = reader.stream().readShort();
      template1 = new PrizeSprite(groupId, sprite, itemGroupName, itemName, spriteIds);
      // The ready flag is set before applyVariant runs, and the object's own current variant is
      // passed back in.
      template1.ready = true;
      template1.applyVariant(template1.variant);
      return template1;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return template1;
  }

  /**
   * Only the type byte and id come from the stream; category, subtype, level, stats and flags are
   * copied from the entry in Item.nameMap keyed by the type's decimal text. A missing entry throws
   * inside the try and yields null.
   */
  private static ItemTemplate readSpellDef(PacketReader reader, boolean stackable)
  {
    ItemTemplate template1 = null;
    try
    {
      byte itemType = reader.stream().readByte();
      short itemId = reader.stream().readShort();
      Item template2 = (ItemTemplate)Item.nameMap.get(new StringBuffer().append(itemType).toString());
      template1 = new ItemTemplate((byte)7, itemType, template2.category, template2.subtype, (byte)template2.level, itemId, template2.damage, template2.defense, template2.extra);
      template1.stackable = stackable;
      template1.setFlags(template2.flags);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return template1;
  }

  /**
   * Fixed header fields come first, then two shop lists, then a frame list. Each list is led by
   * its own count byte.
   */
  private static SlotInfo readNpcDef(PacketReader reader)
  {
    SlotInfo template1 = null;
    try
    {
      short sprite2 = reader.stream().readShort();
      String npcTypeName = reader.stream().readUTF();
      byte velocitySub = reader.stream().readByte();
      byte moveTypeFlag = reader.stream().readByte();
      short spriteWidth = reader.stream().readShort();
      short spriteHeight = reader.stream().readShort();
      byte attackRequires = reader.stream().readByte();
      byte numDirections = reader.stream().readByte();
      byte char_aoe = reader.stream().readByte();
      byte char_rarity = reader.stream().readByte();
      byte char_special = reader.stream().readByte();
      int char_exp = reader.stream().readInt();
      short char_gold = reader.stream().readShort();
      byte char_prizes = reader.stream().readByte();
      byte loadPrizes = reader.stream().readByte();
      byte numShops = reader.stream().readByte();
      // First list entries all get ObjectBlock.DEFAULT_GROUP.
      InventoryEntry[] shopKinds = new InventoryEntry[numShops];
      for (int i = 0; i < numShops; ++i)
      {
        byte shopType = reader.stream().readByte();
        short itemId = reader.stream().readShort();
        shopKinds[i] = new InventoryEntry(shopType, itemId);
        shopKinds[i].group = ObjectBlock.DEFAULT_GROUP;
      }

      byte numMoreShops = reader.stream().readByte();
      // The combined array holds the first list followed by the second. For example, 2 and 3
      // entries give indices 0-1 and 2-4, and setSlots later receives numShops so the split point
      // is known.
      InventoryEntry[] shopListCpy = new InventoryEntry[numShops + numMoreShops];
      for (int i = 0; i < numShops; ++i)
        shopListCpy[i] = new InventoryEntry(shopKinds[i].kind, shopKinds[i].value, shopKinds[i].group);
      for (int i = 0; i < numMoreShops; ++i)
      {
        byte shopKind = reader.stream().readByte();
        short itemId = reader.stream().readShort();
        shopListCpy[i + numShops] = new InventoryEntry(shopKind, itemId);
        // A second-list entry takes the tier of Item.itemDefs at its kind byte, falling back to 4
        // when that tier is 0; a kind beyond the array throws and the whole method returns null.
        if (Item.itemDefs[shopKind].tier != 0)
          shopListCpy[i + numShops].group = Item.itemDefs[shopKind].tier;
        else
          shopListCpy[i + numShops].group = 4;
      }
      byte animRate = reader.stream().readByte();
      short[] frameNums = new short[reader.stream().readByte()];
      for (int i = 0; i < frameNums.length; ++i)
        frameNums[i] = reader.stream().readShort();
      template1 = new SlotInfo((byte)3, sprite2, spriteWidth, npcTypeName, char_aoe);
      template1.configure(spriteHeight, velocitySub, numDirections, char_exp, moveTypeFlag, attackRequires, animRate, frameNums, char_gold, char_prizes, loadPrizes);
      template1.id = sprite2;
      template1.rarity = char_rarity;
      // Rarity 1 also forces special to 1; the separate special byte goes into mode, not special.
      if (template1.rarity == 1)
        template1.special = 1;
      template1.mode = char_special;
      template1.setSlots(shopListCpy, numShops);
      return template1;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return template1;
  }

  /**
   * Reads level, UTF name and row position into a type 5 window with the default title; exceptions
   * are swallowed without a trace.
   */
  private static TradeWindow readEffectDef(PacketReader reader)
  {
    TradeWindow template1 = null;
    try
    {
      short lvl = reader.stream().readShort();
      String itemName = reader.stream().readUTF();
      short position = reader.stream().readShort();
      template1 = new TradeWindow((byte)5, lvl, itemName);
      template1.rowId = position;
      template1.setTitle(Strings.DEFAULT_TITLE);
    }
    catch (Exception e) { } return template1;
  }

  /**
   * Delegates to the inherited applyUpdate with the player's inventory and code 100.
   */
  public final void readObjectAdd(PacketReader reader)
  {
    applyUpdate(reader, Player.inventory, (byte)100);
  }

  /**
   * Same as readObjectAdd but against Player.chest with code 99.
   */
  public final void readGroundAdd(PacketReader reader)
  {
    applyUpdate(reader, Player.chest, (byte)99);
  }

  /**
   * Looks up a type 4 item by id in the inventory and sets its new count. The count short is read
   * only when the item is found.
   */
  public static void readObjectRemove(PacketReader reader)
  {
    try
    {
      short itemId = reader.stream().readShort();
      Item t = Item.findItem((byte)4, itemId, Player.inventory);
      if (t != null)
      {
        short count = reader.stream().readShort();
        t.count = count;
        // Use modes 1 and 2 redisplay the item on the HUD on every count change, including the
        // final one.
        if ((t.useMode == 1) || (t.useMode == 2))
          Hud2.show(t);
        // A count of zero or below removes the item. Both player targets are cleared first, then
        // the full flag is dropped once size is under maxWeight. Every quick slot holding the same
        // id is cleared, and the screen is reloaded only while in STATE_GAME.
        if (count <= 0)
        {
          GameScreen.player.primaryTarget = null;
          GameScreen.player.secondaryTarget = null;
          Player.inventory.remove(t);
          if ((Player.inventoryFull) && (Player.inventory.size() < Player.maxWeight))
            Player.inventoryFull = false;
          for (int i = 0; i < Player.quickSlots.length; ++i)
            for (int j = 0; j < Player.quickSlots[i].length; ++j)
              if ((Player.quickSlots[i][j].item != null) && (Player.quickSlots[i][j].item.itemId == itemId))
                Player.quickSlots[i][j].item = null;
          if (Game.state == Game.STATE_GAME)
          {
            Game.screen.reloadScreen();
            return;
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Packet layout: id, kind, then current, new value and delta for HP. For any kind except 1 the
   * same three ints follow for MP.
   */
  public final void readEntityStats(PacketReader reader)
  {
    try
    {
      short entityId = reader.stream().readShort();
      byte type = reader.stream().readByte();
      Character c = Character.findByIdAndKind(entityId, type);
      // Unknown characters, and those whose canMove returns true, return before the stat fields
      // are read.
      if ((c == null) || (c.canMove()))
        return;
      c.shownHp = reader.stream().readInt();
      int level = reader.stream().readInt();
      int amount = reader.stream().readInt();
      if (amount != 0)
      {
        // The delta becomes signed text: 15 gives "+15", -15 gives "-15" from the default
        // formatting. Only the local player sees it.
        String text1 = new StringBuffer().append(amount).toString();
        if (amount > 0)
          text1 = new StringBuffer().append("+").append(amount).toString();
        if (c == GameScreen.player)
          GameScreen.addFloatingText(text1, c.posX - 12, c.posY - c.height / 4 * 3 - damageOffset, (byte)3);
      }

      c.hp = level;
      // A character in state 4 whose new HP is positive is brought back through respawn.
      if ((c.state == 4) && (c.hp > 0))
        c.respawn();
      // For kind 0, every party member with the same id is updated with new HP, shown HP and
      // level.
      if (type == 0)
        for (int i = 0; i < Player.party.size(); ++i)
        {
          Dialogs member = (Dialogs)Player.party.get(i);
          if ((member.memberId == entityId) && (type == 0))
            member.update(level, c.shownHp, c.level);
        }
      if (type != 1)
      {
        c.shownMp = reader.stream().readInt();
        level = reader.stream().readInt();
        amount = reader.stream().readInt();
        if (amount != 0)
        {
          String text1 = new StringBuffer().append(amount).toString();
          if (amount > 0)
            text1 = new StringBuffer().append("+").append(amount).toString();
          if (c == GameScreen.player)
            GameScreen.addFloatingText(text1, c.posX + 12, c.posY - c.height / 4 * 3 - damageOffset, (byte)4);
        }

        c.mana = level;
      }
      // The offset used this call was 0, 10 or 20; 20 + 10 = 30 exceeds 20 and wraps to 0.
      damageOffset += 10;
      if (damageOffset > 20)
        damageOffset = 0;
    } catch (Exception e) {
    }
  }

  /**
   * Applies movement and flag bytes to a kind 0 character. When the character is missing, or
   * canMove returns true, the method returns before reading the trailing short and two bytes.
   */
  public static void readEntityFlags(PacketReader reader)
  {
    try
    {
      short entityId = reader.stream().readShort();
      byte moveType = reader.stream().readByte();
      byte moveSub = reader.stream().readByte();
      byte flag2 = reader.stream().readByte();
      Character c = Character.findByIdAndKind(entityId, (byte)0);
      if ((c == null) || (c.canMove()))
        return;
      byte oldType = c.moveType;
      c.moveType = moveType;
      c.moveSub = moveSub;
      c.flag2 = flag2;
      if (c == GameScreen.player)
      {
        // The local player's status line resets to normal each time and shows frozen while
        // moveType is 0. The camera mode follows moveType only when serverType is 1.
        Game.screens.hud.statusLine = Strings.STATUS_NORMAL;
        if (moveType == 0)
          Game.screens.hud.statusLine = Strings.STATUS_FROZEN;
        if (GameData.serverType == 1)
          Camera.get().setMode(moveType, (byte)1);

        // Leaving type 0 shows STATUS_FORCED, and entering it shows STATUS_RELEASED; staying at
        // type 0 shows neither.
        if ((oldType == 0) && (moveType != 0))
          Hud2.show(Strings.STATUS_FORCED, Hud.font);
        else if ((oldType != 0) && (moveType == 0))
          Hud2.show(Strings.STATUS_RELEASED, Hud.font);
      }
      // The short is read to advance the stream; only the two bytes after it are kept.
      short flags = reader.stream().readShort();
      c.flag3 = reader.stream().readByte();
      c.flag4 = reader.stream().readByte();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The array is published to Player.ghostInputs before it is filled, so a failed read leaves a
   * partly filled array with zeros after the last good value.
   */
  public static void readActiveSpells(PacketReader reader)
  {
    try
    {
      short[] params = new short[reader.stream().readByte()];
      Player.ghostInputs = params;
      for (int i = 0; i < params.length; ++i)
      {
        params[i] = reader.stream().readShort();
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Common header: event type, entity id, entity kind and a short value. Some event types read
   * more fields after it inside their case.
   */
  public final void readEntityEvent(PacketReader reader)
  {
    try
    {
      byte eventType = reader.stream().readByte();
      short entityId = reader.stream().readShort();
      byte type = reader.stream().readByte();
      short eventValue = reader.stream().readShort();
      // The source character is looked up by id and kind. For all event types other than 16-18, a
      // missing character or one whose canMove returns true ends the handler.
      short g2 = 0;
      short g3 = 0;

      Character c = Character.findByIdAndKind(entityId, type);
      // events 16-18 act on the players around and do not need the source character
      if (((c == null) || (c.canMove())) && ((eventType < 16) || (eventType > 18)))
        return;
      switch (eventType)
      {
      case 0:
        // For the local player, stage 13 raises alert 13, otherwise level 20 raises alert 19. Then
        // every KIND_MATCH block inside type 3 items whose ownerId equals the player's level is
        // set to state 4.
        if (c == GameScreen.player)
        {
          if (GameScreen.stage == 13)
            GameScreen.addAlert(13, 0);
          else if (GameScreen.player.level == 20)
            GameScreen.addAlert(19, 0);
          for (int i = 0; i < Player.inventory.size(); ++i)
          {
            Item item = (Item)Player.inventory.get(i);
            if ((item.type == 3) && (item.ownerId == GameScreen.player.level))
              for (int j = 0; j < item.objects.size(); ++j)
              {
                ObjectBlock group = (ObjectBlock)item.objects.get(j);
                if (group.kind == ObjectBlock.KIND_MATCH)
                  group.state = 4;
              }
          }
        }
        GameScreen.addEffect((short)28, 0, c.posX, c.posY, c.entityId, c.kind, (byte)c.direction, c);
        break;
      case 1:
        if ((c == GameScreen.player) && ((Game.state == Game.STATE_GAME) || (Game.state == Game.STATE_BATTLE)))
        {
          Game.screens.dismiss();
        }
        c.playEffect((byte)3, (short)165, (short)0);
        break;
      case 2:
        // Coordinates arrive in 24 px tiles. Tile 10 becomes pixel 240, and the result is narrowed
        // to short.
        short tx = (short)(reader.stream().readShort() * 24);
        short ty = (short)(reader.stream().readShort() * 24);
        c.posX = tx;
        c.posY = ty;
        c.playEffect((byte)3, (short)17, eventValue);
        break;
      case 3:
        if (c != null)
          GameScreen.addEffect((short)46, 0, c.posX, c.posY, c.entityId, c.kind, (byte)c.direction, c);
        break;
      case 4:
        // Reads a second id and kind that replace the header ones as the effect's target, while
        // the effect still starts at the source position.
        entityId = reader.stream().readShort();
        type = reader.stream().readByte();
        GameScreen.addEffect((short)96, 0, c.posX, c.posY, entityId, type, (byte)c.direction, c, eventValue);
        break;
      case 5:
        entityId = reader.stream().readShort();
        type = reader.stream().readByte();
        GameScreen.addEffect((short)97, 0, c.posX, c.posY, entityId, type, (byte)c.direction, c, eventValue);
        break;
      case 6:
        // The other character's id and kind are read in that order; the effect shows at its
        // position only if found, while the source is reset either way.
        Character by = Character.findByIdAndKind(reader.stream().readShort(), reader.stream().readByte());
        if (by != null)
          GameScreen.addEffect((short)101, 0, by.posX, by.posY, by.entityId, by.kind, (byte)0, c);
        c.reset();
        break;
      case 7:
        GameScreen.addEffect((short)101, 0, c.posX, c.posY, c.entityId, c.kind, (byte)0, c);
        break;
      case 8:
        GameScreen.addEffect((short)104, reader.stream().readByte(), c.posX, c.posY, c.entityId, c.kind, (byte)0, c);
        break;
      case 9:
        GameScreen.addEffect((short)105, reader.stream().readByte(), c.posX, c.posY, c.entityId, c.kind, (byte)0, c);
        break;
      case 10:
        GameScreen.addEffect((short)106, 0, c.posX, c.posY, c.entityId, c.kind, (byte)0, c);
        break;
      case 11:
        GameScreen.addEffect((short)115, 0, c.posX, c.posY, 0, (byte)0, c);
        break;
      case 12:
        entityId = reader.stream().readShort();
        type = reader.stream().readByte();
        short itemId = reader.stream().readShort();

        // Maps the item id to an index 0-6 for the effect. Ids not listed keep the default 0.
        int skullId = 0;
        if (itemId == 180)
          skullId = 0;
        else if (itemId == 181)
          skullId = 1;
        else if (itemId == 182)
          skullId = 2;
        else if (itemId == 193)
          skullId = 3;
        else if (itemId == 233)
          skullId = 4;
        else if (itemId == 234)
          skullId = 5;
        else if (itemId == 235) {
          skullId = 6;
        }
        GameScreen.addEffect((short)127, skullId, c.posX, c.posY, entityId, type, (byte)0, c);
        break;
      case 13:
        entityId = reader.stream().readShort();
        type = reader.stream().readByte();
        itemId = reader.stream().readShort();
        // Same mapping shifted by 10 to 10-16; unlisted ids keep 10.
        skullId = 10;
        if (itemId == 180)
          skullId = 10;
        else if (itemId == 181)
          skullId = 11;
        else if (itemId == 182)
          skullId = 12;
        else if (itemId == 193)
          skullId = 13;
        else if (itemId == 233)
          skullId = 14;
        else if (itemId == 234)
          skullId = 15;
        else if (itemId == 235) {
          skullId = 16;
        }
        GameScreen.addEffect((short)127, skullId, c.posX, c.posY, entityId, type, (byte)0, c);
        break;
      case 14:
        GameScreen.addEffect((short)130, 0, c.posX, c.posY, entityId, type, (byte)0, c, eventValue);
        break;
      case 15:
        GameScreen.addEffect((short)131, 0, c.posX, c.posY, entityId, type, (byte)0, c, eventValue);
        break;
      case 16:
        // Applies to every kind 0 player whose owner is absent or has a different id from the one
        // read.
        entityId = reader.stream().readShort();
        for (int i = 0; i < GameScreen.players.size(); ++i)
        {
          Character pc = (Character)GameScreen.players.get(i);
          if ((pc.kind != 0) || ((pc.owner != null) && (entityId == pc.owner.id)))
            continue;
          pc.applyEffect((short)1, eventValue);
          GameScreen.addEffect((short)149, 0, pc.posX, pc.posY, pc.entityId, pc.kind, (byte)0, pc, eventValue);
        }

        break;
      case 17:
        entityId = reader.stream().readShort();
        for (int i = 0; i < GameScreen.players.size(); ++i)
        {
          Character pc = (Character)GameScreen.players.get(i);
          if ((pc.kind != 0) || ((pc.owner != null) && (pc.owner.id == entityId)))
            continue;
          GameScreen.addEffect((short)151, 0, pc.posX, pc.posY, pc.entityId, pc.kind, (byte)0, pc, eventValue);
          // The second effect gets a tenth of the value by integer division, so 255 gives 25.
          GameScreen.addEffect((short)150, 0, pc.posX, pc.posY, pc.entityId, pc.kind, (byte)0, pc, eventValue / 10);
        }

        break;
      case 18:
        // The reverse of 16 and 17: only kind 0 players owned by the read id are affected.
        entityId = reader.stream().readShort();
        for (int i = 0; i < GameScreen.players.size(); ++i)
        {
          Character pc = (Character)GameScreen.players.get(i);
          if ((pc.kind != 0) || (pc.owner == null) || (pc.owner.id != entityId))
            continue;
          GameScreen.addEffect((short)151, 1, pc.posX, pc.posY, pc.entityId, pc.kind, (byte)0, pc, eventValue);
          pc.applyEffect((short)11, eventValue);
        }

        break;
      case 19:
        // Effect 80 starts half the character's height above its position and has no target.
        GameScreen.addEffect((short)80, 0, c.posX, c.posY - c.height / 2, (byte)0, null);
        GameScreen.addEffect((short)152, 0, c.posX, c.posY, entityId, type, (byte)0, c, eventValue / 10);
        break;
      case 20:
        if ((Game.state == Game.STATE_GAME) || (Game.state == Game.STATE_BATTLE))
        {
          Game.screens.dismiss();
        }
        GameScreen.addEffect((short)153, 0, c.posX, c.posY, c.entityId, c.kind, (byte)0, c);
        break;
      case 21:
        GameScreen.addEffect((short)156, 0, c.posX, c.posY, c.entityId, c.kind, (byte)0, c, eventValue);
        break;
      case 22:
        GameScreen.addEffect((short)159, 0, c.posX, c.posY, c.entityId, c.kind, (byte)c.direction, c);
        break;
      case 23:
        if ((Game.state == Game.STATE_GAME) || (Game.state == Game.STATE_BATTLE))
        {
          Game.screens.dismiss();
        }
        GameScreen.addEffect((short)158, 0, c.posX, c.posY, c.entityId, c.kind, (byte)0, c);
        break;
      case 24:
        GameScreen.addEffect((short)162, 0, c.posX, c.posY - 2, c.entityId, c.kind, (byte)0, c);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Summons are removed before any read, so a packet that fails partway leaves only the spawns
   * added before the failure.
   */
  public static void readPlayerList(PacketReader reader)
  {
    GameScreen.removeSummons();
    try
    {
      byte count = reader.stream().readByte();
      boolean positioned = false;
      for (int i = 0; i < count; ++i)
      {
        short entityId = reader.stream().readShort();
        String entityName = reader.stream().readUTF();
        String entityAbbr = reader.stream().readUTF();
        String label = reader.stream().readUTF();
        short baseX = reader.stream().readShort();
        short baseY = reader.stream().readShort();
        byte moveType = reader.stream().readByte();
        byte spawnDelay = reader.stream().readByte();
        byte followMode = reader.stream().readByte();
        byte moveMode = reader.stream().readByte();
        byte spawnFlag = reader.stream().readByte();

        // The third and fourth bytes are stored into spawnDelay and variant respectively, separate
        // from the constructor arguments.
        MobSpawn spawn = new MobSpawn(entityName, entityAbbr, entityId, baseX, baseY, followMode, moveMode, spawnFlag);
        spawn.spawnDelay = moveType;
        spawn.label = label;
        spawn.variant = spawnDelay;
        // A nonzero flag adds a base position that overrides the constructor's, a fixed 52 height,
        // a radius of 26 or 100 when serverType is 4, and a drop list. Otherwise two range bytes
        // follow.
        if (spawnFlag != 0)
        {
          spawn.setBaseX(reader.stream().readShort());
          spawn.setBaseY(reader.stream().readShort());
          spawn.height = 52;
          spawn.radius = 26;
          if (GameData.serverType == 4)
            spawn.radius = 100;
          int dropCount = reader.stream().readByte();
          short[] drops = new short[dropCount];
          // Each drop slot defaults to -1 and gets a short only when its marker byte is 1. Markers
          // 1, 0, 1 with values 7 and 9 give {7, -1, 9}.
          for (int j = 0; j < drops.length; ++j)
            drops[j] = -1;
          for (int j = 0; j < dropCount; ++j)
          {
            int dropId = reader.stream().readByte();
            if (dropId == 1) {
              drops[j] = reader.stream().readShort();
            }
          }
          spawn.setDrops(drops);
        }
        else
        {
          spawn.setRange(reader.stream().readByte(), reader.stream().readByte());
        }

        // Each spawn is marked inactive but spawned, added to the screen and then spawned, in that
        // order.
        spawn.active = false;
        spawn.spawned = true;
        GameScreen.addEntity(spawn);
        spawn.spawn();

        // The camera refreshes at most once per packet, on the first record whose third byte is
        // 98.
        if ((moveType == 98) && (!positioned))
        {
          Camera.get().refresh();
          positioned = true;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
