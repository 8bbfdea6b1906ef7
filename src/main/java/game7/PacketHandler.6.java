/*
 * Decodes server packets from a PacketReader's DataInputStream and applies them to shared static
 * client state: players, inventory, quick slots, entity lists, menus, chat messages and cached
 * data sets. Each handler reads its fields in a fixed order that matches the wire layout, so
 * skipping or reordering one read shifts every later field. Every handler catches its own
 * exceptions; some print the trace and others drop it silently, and changes made before a failed
 * read stay in place. Three private readers decode the entity record layouts that onEntityList and
 * onNpcDialog share.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;

public final class PacketHandler extends BaseHandler {
    public short state = 0;
    /**
     * Static, so all PacketHandler instances share it; onItemUpdate uses its value as the uid for
     * an item whose template is not already held, then increments it.
     */
    private static short itemIndex;
    public static int timer;
    public static int counter;

    /**
     * Reads a session id and a type byte, then weapon, armor and a slot count, then for each slot
     * a presence byte, an item record (read only when the byte is 1 and the player is the local
     * one) and a slot short. Three optional trailing shorts follow.
     */
    public final void onCharWearing(final PacketReader packetReader) {
        Player2 player = null;
        try {
            final short sessionId = packetReader.stream().readShort();
            final byte type = packetReader.stream().readByte();

            // An unknown player ends the handler here, so the rest of the packet is left unread.
            if ((player = Player2.findByTypeAndId(sessionId, type)) == null) {
                return;
            }

            final String version = player.displayName;
            new StringBuffer("update charwearing name=").append(version).toString();

            player.setWeapon(packetReader.stream().readShort());
            player.setArmor(packetReader.stream().readShort());
            final byte numSlots = packetReader.stream().readByte();
            // numSlots is a signed byte, so a negative count makes the array allocation throw, and
            // the outer catch prints it; zero gives an empty array and no slot reads.
            final short[] slots = new short[numSlots];

            for (int numIndependentSlots = 0; numIndependentSlots < slots.length; ++numIndependentSlots) {
                slots[numIndependentSlots] = -1;
            }

            Item2 item = null;

            for (int i = 0; i < slots.length; ++i) {
                final byte hasItem = packetReader.stream().readByte();
                // Only the local player's slots carry full item data
                if (hasItem == 1 && player == GameScreen.localPlayer) {
                    item = readNpcSpawn(packetReader);
                    // The key is the slot index as a string, so the item in slot 3 is stored under
                    // "3".
                    GameScreen.localPlayer.inventory.put(i + "", item);
                    // When several items have toneType 1, each one overwrites colorTone, so the
                    // last in slot order wins.
                    if (item.toneType == 1) {
                        GameScreen.localPlayer.colorTone = item.colorTone;
                    }
                }
                slots[i] = packetReader.stream().readShort();
            }

            // Type 1 passes the slot array to applyItemsPair; every other type uses applyItems.
            if (type == 1) {
                player.applyItemsPair(slots);
            } else {
                player.applyItems(slots);
            }

            // The shop refresh, the ready flag and the screen refresh run only when the decoded
            // player is the local one.
            if (player == GameScreen.localPlayer) {
                if (Client.currentScreen == Client.shop) {
                    for (int n = 0; n < Client.shop.items.size(); ++n) {
                        final ShopSlot slot = (ShopSlot) Client.shop.items.get(n);
                        slot.refresh();
                    }
                }

                Screen.ready = true;
                ScreenManager2.refresh(false);
            }

            // The trailing slots are optional; a missing value becomes -1
            short sword = -1;
            // Each trailing read has its own try, so a packet that ends after the sword value
            // still sets the sword and leaves armor and shield at -1; all three setters are called
            // either way.
            try {
                sword = packetReader.stream().readShort();
            } catch (final Exception ex2) {
            }

            player.setWeaponSlot(sword);
            short armor = -1;
            try {
                armor = packetReader.stream().readShort();
            } catch (final Exception ex3) {
            }

            player.setArmorSlot(armor);
            short shield = -1;
            try {
                shield = packetReader.stream().readShort();
            } catch (final Exception ex4) {
            }

            player.setShieldSlot(shield);
        } catch (final Exception exception) {
            final Exception ex = exception;
            ex.printStackTrace();
        }
    }

    /**
     * Reads an action byte and a signed short length, then that many bytes one at a time, and
     * passes both to Client.mapItems.onRawAction. A length of zero or below leaves rawBytes null,
     * so onRawAction gets null rather than an empty array; a length of 3 reads exactly three
     * bytes.
     */
    public static void onRawData(final PacketReader packetReader) {
        try {
            final byte actionType = packetReader.stream().readByte();
            final short dataLength = packetReader.stream().readShort();
            byte[] rawBytes = null;

            if (dataLength > 0) { // If dataLength > 0, allocate a byte[] with dataLength bytes and read data from DataInputStream into the array.
                rawBytes = new byte[dataLength];

                for (int i = 0; i < rawBytes.length; ++i) {
                    rawBytes[i] = packetReader.stream().readByte();
                }
            }

            Client.mapItems.onRawAction(actionType, rawBytes);
        } catch (final Exception exception) {
            final Exception ex = exception;
            ex.printStackTrace();
        }
    }

    /**
     * A leading type byte picks the operation: 0 opens a window for the decoded item, 1 adds or
     * replaces the item in Player.items, 2 sets a stack count, and 3 removes an item. Types 0 and
     * 1 share the item decode and the expiry bookkeeping below, and any other type reads nothing
     * more.
     */
    public final void onItemUpdate(final PacketReader packetReader) {
        try {
            final byte type = packetReader.stream().readByte();
            if (type == 0 || type == 1) {
                final MapItem mapItem = readMapObject(packetReader);
                // A null record ends the handler for types 0 and 1 before the quick slot and
                // expiry steps run.
                if (mapItem == null) {
                    return;
                }
                if (type == 0) {
                    final ItemWindow itemWindow = new ItemWindow();
                    itemWindow.setItem(mapItem);
                    Client.show(itemWindow);
                }
                else if (type == 1){
                // A known template gives the new item its uid and replaces that item at its index.
                // A new template gets the next uid from the static counter, which starts at 0 and
                // wraps past 32767.
                final Item2 mapItem2 = MapItem.find(mapItem.templateId);
                if (mapItem2 != null) {
                    mapItem.uid = mapItem2.uid;
                    Player.items.setAt(mapItem, Player.items.indexOf(mapItem2));
                }
                else {
                    mapItem.uid = PacketHandler.itemIndex;
                    ++PacketHandler.itemIndex;
                    Player.items.add(mapItem);
                }
                // Sorting runs after the replace, so the index only matters until this
                // reassignment.
                Player.items = Item2.sort(Player.items);
                }
                // For type 1, a kind-1 item with amount exactly 1 goes into a quick slot, an
                // amount above 1 shows floating text, and an amount of 0 or below does neither;
                // refreshItems runs for every type 1 item.
                if (type == 1) {
                    if (mapItem.kind == 1) {
                        if (mapItem.amount == 1) {
                            // Reset flag: no free slot found yet
                            boolean freeSlotFound = false;

                            // Iterate over the slots of the current page until a free slot is found.
                             for (int m = 0; m < Player.quickSlots[0].length && !freeSlotFound; ++m) {
                                // The loop bound is the width of page 0, but it indexes the
                                // current page, so it relies on every page having at least that
                                // many slots.
                                final MapTile mapTile = Player.quickSlots[Player.quickSlotPage][m];

                                // Nothing in that slot yet?
                                if (mapTile.content == null) {
                                    // Create the slot object for this item.
                                    final MapObject slotObject = new MapObject(mapItem.templateId, (short)(-1));
                                    slotObject.uid = mapItem.uid;
                                    slotObject.itemId = mapItem.itemId;
                                    slotObject.isSpecial = (mapItem.kind == 2);

                                    // Setting the flag ends the loop, so only the first empty slot
                                    // gets the item; when the page is full, the item is left off
                                    // the quick bar.
                                    Player.setQuickSlot(m, slotObject, null);
                                    freeSlotFound = true; // Free slot was found
                                }
                            }
                        }
                        else if (mapItem.amount > 1) {
                            // The quest info lookup uses itemId, while the uid logic above matches
                            // on templateId.
                            QuestInfo questInfo = MapItem.findQuestInfo(mapItem.itemId);
                            Sprite icon = null;

                            // With no quest info or no icon, the floating text is sent with a null
                            // sprite.
                            if (questInfo != null && questInfo.icon != null)
                            {
                                // If template exists and has an icon — create sprite from icon ID
                                icon = new Sprite(questInfo.icon, ImageLoader.getWidth(questInfo.icon.imageId), ImageLoader.getHeight(questInfo.icon.imageId));
                            }
                            // Show a floating text above the local player.
                            GameScreen.addFloatingText(Strings.itemsReceived,
                                    GameScreen.localPlayer.x,
                                    GameScreen.localPlayer.y - GameScreen.localPlayer.heightOffset,
                                    (byte)2,
                                    icon,
                                    0);
                        }
                    }
                    // Call Player.refreshItems() to update UI or status.
                    Player.refreshItems();
                }

                // If the flag is already set, it is recomputed by scanning every item; otherwise
                // only the new item can set it. For example, if the flag is true and the only item
                // with amount -1 is kind 3 while GameTimer.now has reached Player.expireCheckTime,
                // the scan finds no match and the flag becomes false. This block also runs for
                // type 0.
                if (Player.hasExpiring) {
                    Player.hasExpiring = false;
                    for (int k = 0; k < Player.items.size(); ++k) {
                        final MapItem other = (MapItem)Player.items.get(k);
                        // An item keeps the flag set when its amount is -1 and it is either not
                        // kind 3 or checked before expireCheckTime; the break stops at the first
                        // such item.
                        if (other.amount == -1 && (other.kind != 3 || GameTimer.now < Player.expireCheckTime)) {
                            Player.hasExpiring = true;
                            break;
                        }
                    }
                }
                else if (mapItem.amount == -1) {
                    Player.hasExpiring = true;
                }
            }

            // Type 2 reads an id and then the new stack count; for an unknown id the count is left
            // unread, and nothing follows it in this handler.
            if (type == 2) {
                final short docId = packetReader.stream().readShort();
                final MapItem mapItem3 = MapItem.find(docId);
                if (mapItem3 != null) {
                    mapItem3.stackCount = packetReader.stream().readShort();
                }
            }

            // Type 3 clears every quick slot on every page whose content has this template id,
            // then removes the matching item from Player.items and refreshes.
            if (type == 3) {
                final short roomID = packetReader.stream().readShort();
                final MapItem mapItem4 = MapItem.find(roomID);

                for (int row = 0; row < Player.quickSlots.length; ++row) {
                    for (int col = 0; col < Player.quickSlots[row].length; ++col) {
                        final MapTile slot = Player.quickSlots[row][col];
                        if (slot.content != null && slot.content.templateId == roomID) {
                            slot.content = null;
                        }
                    }
                }

                Player.items.remove(mapItem4);
                Player.refreshItems();
            }
        } catch (final Exception exception) {
            final Exception ex = exception;
            ex.printStackTrace();
        }
    }

    /**
     * A leading action byte picks the operation: 0 shows an invite request, 1 removes one entity
     * by int id, 2 replaces the whole list and opens the dialog, and 3 appends one entity.
     */
    public final void onEntityList(final PacketReader packetReader) {
        try
        {
            final byte actionType = packetReader.stream().readByte();

            if (actionType == 0)
            {
                short entityId = packetReader.stream().readShort();
                byte type = 0;
                String name = packetReader.stream().readUTF();
                // This is the same request call that onTradeNotice makes; here the type is 0, the
                // label is the invite label, and the image and frame count are zero.
                Entity.showRequest(entityId, type, name, Strings.inviteLabel, 0, 0);
            }
            else if (actionType == 1)
            {
                final int targetId = packetReader.stream().readInt();
                // Only the first entity with a matching id is removed, and the return ends the
                // handler.
                for (int n = 0; n < Player.entities.size(); ++n) {
                    final Entity entity = (Entity)Player.entities.get(n);
                    if (entity.id == targetId) {
                        Player.entities.remove(entity);
                        return;
                    }
                }
            }
            else if (actionType == 2)
            {

                final ObjectList list = new ObjectList();
                final byte count = packetReader.stream().readByte();

                // readEntity returns null only when its first read fails, so a record that fails
                // partway is still added with only some fields set.
                for (int j = 0; j < count; ++j) {
                    final Entity entity = readEntity(packetReader);
                    if (entity != null) {
                        list.add(entity);
                    }
                }

                // Player.entities and the dialog's list become the same object, so later type 1
                // and type 3 changes are visible to the dialog.
                Player.entities = list;
                Dialog.dirty = true;
                Dialog.getInstance().list = Player.entities;
                Dialog.getInstance().refresh();

                // suppressShow skips showing the dialog once and is then cleared, so it affects
                // only one list packet.
                if (!ScreenFlag.suppressShow) {
                    Dialog.getInstance().show(Client.gameCanvas);
                }
               ScreenFlag.suppressShow = false;
            }
            else if (actionType == 3)
            {
                final Entity entity = readEntity(packetReader);
                if (entity != null) {
                    Player.entities.add(entity);
                }
            }
        }
        catch (Exception localException)
        {
            Exception e = localException;
            e.printStackTrace();
        }
    }

    /**
     * leftIcon picks both the record layout and the window. BulletinScreen.usesShortIds is checked
     * first and selects the short-id layout; otherwise 9 selects the character layout, and
     * anything else uses the full entity layout. For the window, 2 opens a Menu, 9 opens a
     * Config2, and any other value opens a BulletinScreen.
     */
    public final void onNpcDialog(final PacketReader packetReader) {
        try
        {
            final byte leftIcon = packetReader.stream().readByte();
            final String popupMessage = packetReader.stream().readUTF();
            final byte messageFlag = packetReader.stream().readByte();
            final ObjectList entities = new ObjectList();

            // count and n are both declared as bytes in the loop header; a count of zero or below
            // reads no records.
            for (byte count = packetReader.stream().readByte(), n = 0; n < count; ++n) {
                Entity npc = null;
                if (BulletinScreen.usesShortIds(leftIcon)) {
                    npc = readMiniEntity(packetReader);
                }
                else if (leftIcon == 9) {
                    npc = readCharacter(packetReader);
                }
                else {
                    npc = readEntity(packetReader);
                }
                if (npc != null) {
                    entities.add(npc);
                }
            }
            // Menu and BulletinScreen are made non-closable after they are shown; the Config2
            // branch leaves closability unchanged.
            if (leftIcon == 2) {
                Menu.instance = new Menu(leftIcon, entities, popupMessage, messageFlag);
                Menu.instance.show(Client.gameCanvas);
                Menu.instance.closable = false;
            }
            else if (leftIcon == 9) {
                Config2.instance = new Config2(entities, (byte)0, (byte)0);
                Config2.instance.show(Client.gameCanvas);
            }
            else {
                BulletinScreen.instance = new BulletinScreen(leftIcon, entities, popupMessage, messageFlag);
                BulletinScreen.instance.show(Client.gameCanvas);
                BulletinScreen.instance.closable = false;
            }
        }
        catch (Exception localException) {
            Exception e = localException;
            e.printStackTrace();
        }
    }

    /**
     * Layout: an int id, a UTF name, four shorts (level, avatar, class, quest), a status byte, a
     * UTF info string and an icon short. It returns null only when the id read fails; a later
     * failure returns the entity with the fields read so far. isSelf is set only when the name
     * exactly equals the local player's display name.
     */
    private static Entity readEntity(final PacketReader packetReader) {
        Entity bp = null;
        try
        {
            final int n = packetReader.stream().readInt();
            bp = new Entity(n);
            bp.name = packetReader.stream().readUTF();
            if (bp.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
                bp.isSelf = true;
            }
            bp.level = packetReader.stream().readShort();
            bp.avatarId = packetReader.stream().readShort();
            bp.classId = packetReader.stream().readShort();
            bp.questId = packetReader.stream().readShort();
            bp.status = packetReader.stream().readByte();
            bp.info = packetReader.stream().readUTF();
            bp.iconId = packetReader.stream().readShort();
        }
        catch (Exception localException)
        {
            final Exception e = localException;
            e.printStackTrace();
        }
        return bp;
    }

    /**
     * Layout: an int id, a UTF name, six shorts for weapon, armor, hair, head, body and legs, then
     * two ints. These fill a new Player2 attached to the entity, and the same rules for null and
     * partial records apply as in readEntity.
     */
    private static Entity readCharacter(final PacketReader packetReader) {
        Entity bp = null;
        try
        {
            final int n = packetReader.stream().readInt();
            bp = new Entity(n);
            bp.name = packetReader.stream().readUTF();
            if (bp.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
                bp.isSelf = true;
            }
            final short weapon = packetReader.stream().readShort();
            final short armor = packetReader.stream().readShort();
            final short hair = packetReader.stream().readShort();
            final short head = packetReader.stream().readShort();
            final short body = packetReader.stream().readShort();
            final short legs = packetReader.stream().readShort();

            bp.character = new Player2();
            bp.character.setWeapon(weapon);
            bp.character.setArmor(armor);

            bp.character.hairId = hair;
            bp.character.headId = head;
            bp.character.bodyId = body;
            bp.character.legId = legs;

            bp.character.guildRole = packetReader.stream().readInt();
            bp.character.xpGain = packetReader.stream().readInt();
        }
        catch (Exception localException)
        {
            final Exception e = localException;
            e.printStackTrace();
        }
        return bp;
    }

    /**
     * Uses a short id where readEntity uses an int. The name is passed through
     * GameMidlet.convertText, then the info, type and icon fields follow; this reader performs no
     * isSelf check.
     */
    private static Entity readMiniEntity(final PacketReader packetReader) {
        Entity bp = null;
        try
        {
            final short entityId = packetReader.stream().readShort();
            bp = new Entity(entityId);
            final String tempString = packetReader.stream().readUTF();
            bp.name = GameMidlet.convertText(tempString);
            bp.info = packetReader.stream().readUTF();
            bp.typeId = packetReader.stream().readShort();
            bp.iconId = packetReader.stream().readShort();
        }
        catch (Exception localException)
        {
            final Exception e = localException;
            e.printStackTrace();
        }
        return bp;
    }

    /**
     * Reads a state byte, a converted text and an info id byte. State 0 takes its message type
     * from normalType and state 1 from alertType; any other state leaves the type null. A failure
     * before addMessage drops the message without a trace.
     */
    public static void onServerInfo(final PacketReader packetReader) {
        try
        {
            final byte serverState = packetReader.stream().readByte();
            final String tempString = packetReader.stream().readUTF();
            final String serverReason = GameMidlet.convertText(tempString);
            final byte serverInfoId = packetReader.stream().readByte();
            final ChatMessage message = new ChatMessage(serverReason, serverState);
            MessageType icon = null;
            if (serverState == 0) {
                icon = BaseHandler.normalType(serverInfoId);
            }
            if (serverState == 1) {
                icon = BaseHandler.alertType(serverInfoId);
            }
            message.setType(icon);

            // The duration is optional
            try
            {
                // When the packet ends here, the message keeps its default duration and is still
                // added.
                message.duration = packetReader.stream().readShort();
            }
            catch (Exception ex) {
            }
            ChatState.addMessage(message);
            new StringBuffer("vao day info server info=").append(serverReason).toString();
        }
        catch (Exception localException1)
        {
        }
    }

    /**
     * Reads a series of version shorts in a fixed order. For each cached data set, the received
     * version is compared with the one stored in DataRegistry: a mismatch requests that set by its
     * code byte, and a match loads it from Storage under its key. After all checks, the data is
     * marked ready and the current screen is continued.
     */
    public static void onDataLoad(final PacketReader packetReader) {
        try
        {
            final short monstersVersion = packetReader.stream().readShort();
            final short itemVersion = packetReader.stream().readShort();

            // In local data mode, the monster and item versions are read to keep the stream
            // aligned but are neither compared nor loaded; only reloadPending is set.
            if (Client.localDataMode ==false) {
                if (monstersVersion != DataRegistry.monsterVersion) {// File version doesn't match
                    DataRegistry.getInstance().requestData((byte)15);
                } else { // File version matches
                    final DataInputStream dataInputStream = Storage.open("dataMon");
                    MonsterInfo.load(dataInputStream, false);
                }

                // Check items version
                if (itemVersion != DataRegistry.potionVersion) {
                    DataRegistry.getInstance().requestData((byte)28);
                } else {
                    final DataInputStream misc = Storage.open("dataPotion");
                    ItemTemplate.load(misc, false, (byte)4);
                }
            }
            else {
                Camera.reloadPending = true;
            }
            final short attriVersion = packetReader.stream().readShort();
            if (attriVersion != DataRegistry.attributeVersion) {
                DataRegistry.getInstance().requestData((byte)2);
            } else {
                final DataInputStream dataInputStream2 = Storage.open("dataAttri");
                Item2.load(dataInputStream2, false);
            }
            final short vuaphambao = packetReader.stream().readShort();
            final short nameMapV = packetReader.stream().readShort();
            if(nameMapV != DataRegistry.mapNameVersion) {
                DataRegistry.getInstance().requestData((byte)6);
            } else {
                final DataInputStream nameMapData = Storage.open("dataNameMap");
                GameData.load(nameMapData, false);
            }

            final short dataCombatScenesAndTemplatesVersion = packetReader.stream().readShort();
            if (dataCombatScenesAndTemplatesVersion != DataRegistry.questItemNameVersion) {
                DataRegistry.getInstance().requestData((byte)7);
            } else {
                final DataInputStream combatScenesAndTemplatesData = Storage.open("dataNamePotionquest");
                Task.load(combatScenesAndTemplatesData, false);
            }
            final short vgang= packetReader.stream().readShort();
            // Check image version
            final short imgVersion = packetReader.stream().readShort();
            // Images are never requested here; a mismatch only records the new version. For
            // example, a stored 5 and a received 6 clears the images and saves 6, while a stored
            // -1 saves 6 without clearing.
            if (imgVersion != DataRegistry.imageVersion) {
                // Clear cached images unless no version was known yet
                if (DataRegistry.imageVersion != -1) {
                    GameMidlet.clearImages();
                }

                // Set DataRegistry version = loaded version.
                DataRegistry.imageVersion = imgVersion;
                Storage.saveVersion(imgVersion, "VerdataImageSave");
            }

            // Check upgrade version
            final short upgradeVersion = packetReader.stream().readShort();
            if (upgradeVersion != DataRegistry.upgradeVersion) {
                DataRegistry.getInstance().requestData((byte)12);
            } else { // Version matches
                final DataInputStream dataInputStream3 = Storage.open("dataUpgradeSave");
                UpgradeData.load(dataInputStream3, false);
            }

            // Check clan potion version
            final short clanPotionVersion = packetReader.stream().readShort();
            if (clanPotionVersion != DataRegistry.clanPotionVersion) {
                DataRegistry.getInstance().requestData((byte)29);
            } else {
                final DataInputStream dataInputStream3 = Storage.open("dataPotionClan");
                ItemTemplate.load(dataInputStream3, false, (byte)8);
            }

            // Update data and refresh screens if necessary.
            LoadState.dataReady = true;
            Client.refreshData();
            // On the login screen, login runs again with the current field texts; on the character
            // screen, the character list reloads; other screens get only the data refresh.
            if (Client.currentScreen == Client.loginScreen) {
                Client.loginScreen.login(false, (byte)0, Client.loginScreen.userField.getText(), Client.loginScreen.passwordField.getText());
            } else if (Client.currentScreen == Client.characterScreen) {
                CharacterList.reload(true);
            }
        }
        catch (Exception localException)
        {
            final Exception e = localException;
            e.printStackTrace();
        }
    }

    /**
     * Reads a menu type, an optional quest action id, a title, a description and a counted list of
     * options. The type then decides the result: 23 and 24 open a root menu at the player's
     * position, 22 is stored as pending, and any other type is shown at once.
     */
    public static void onMenuOptions(final PacketReader packetReader) {
        try
        {
            final byte menuType = packetReader.stream().readByte();
            short questActionId = -1;
            // Menu type 21 carries a quest action id
            if (menuType == 21) {
                questActionId = packetReader.stream().readShort();
            }

            // Force to default if mode is GameScreen.questLocked
            if (GameScreen.questLocked) {
                // The quest action short is still read before this reset, so the stream stays
                // aligned when questLocked forces -1.
                questActionId = -1;
            }

            // Read title, description.
            final String options = packetReader.stream().readUTF();
            final String innerDescription = packetReader.stream().readUTF();
            final byte optionCount = packetReader.stream().readByte();
            final MenuItem[] selectedOptions = new MenuItem[optionCount];

            // Read each option: id, label, gold, value, type.
            for (int i = 0; i < selectedOptions.length; ++i)
            {
                final byte optId = packetReader.stream().readByte();
                final String label = packetReader.stream().readUTF();
                final short gold = packetReader.stream().readShort();
                final int icon = packetReader.stream().readInt();
                final byte type = packetReader.stream().readByte();
                // Each option gets its loop index as its id, with zero for the two position
                // arguments; the int read just above is stored in value, not passed to the
                // constructor.
                selectedOptions[i] = new MenuItem((short)i, optId, label,0,0, gold, type);
                selectedOptions[i].value = icon;
            }

            // menuState is built before the type checks, but types 23 and 24 return without using
            // it.
            final MenuState menuState = new MenuState();

            // Create appropriate menu window by type.
            if (menuType == 23) {
                final MenuItem menuItem = new MenuItem((short)(-1), (byte)4, Strings.optionsTitle, GameScreen.localPlayer.x, GameScreen.localPlayer.y, (short)325, (byte)4);
                menuItem.subItems = selectedOptions;
                GameScreen.showMenu(menuItem);
                return;
            }
            if (menuType == 24) {
                final MenuItem menuItem = new MenuItem((short)(-1), (byte)4, Strings.optionsTitle, GameScreen.localPlayer.x, GameScreen.localPlayer.y, (short)326, (byte)4);
                menuItem.subItems = selectedOptions;
                GameScreen.showMenu(menuItem);
                return;
            }
            if (menuType == 22) {
                menuState.setup(menuType, options, innerDescription, selectedOptions, questActionId, GameScreen.localPlayer);
                // Type 22 is not shown; it is set up with the local player and parked in
                // Client.pendingMenu.
                Client.pendingMenu = menuState;
                return;
            }
            menuState.setup(menuType, options, innerDescription, selectedOptions, questActionId);
            Client.show(menuState);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Only action 0 is handled; any other action returns without reading further. The frame count
     * is optional and stays 0 when no bytes remain.
     */
    public static void onTradeNotice(final PacketReader packetReader) {
        try
        {
            final byte actionType = packetReader.stream().readByte();

            if (actionType != 0) {
                return;
            }

            final short npcId = packetReader.stream().readShort();
            final String dialogText = packetReader.stream().readUTF();
            final short imageId = packetReader.stream().readShort();
            byte frameCount = 0;
            if (packetReader.stream().available() > 0)
            {
                frameCount = packetReader.stream().readByte();
            }
            Entity.showRequest(npcId, (byte)3, dialogText, Strings.noticeLabel, imageId, frameCount);
        }
        catch (Exception localException)
        {
            final Exception e = localException;
            e.printStackTrace();
        }
    }
    /**
     * Reads a fixed header, builds one EffectSpawner, and attaches it to each target found by id
     * and targetType. A flag of 1 triggers onOther on the player looked up with hp and op as its
     * id and type, unless that player is the local one. A trailing byte of 3 adds a position.
     */
    public static void onCharStateUpdate(final PacketReader packetReader) {
        try
        {
            final byte missDamage = packetReader.stream().readByte();
            final short kind = packetReader.stream().readShort();
            final short hp = packetReader.stream().readShort();
            final byte op = packetReader.stream().readByte();
            final short props = packetReader.stream().readShort();
            final short duration = packetReader.stream().readShort();
            final int eid = packetReader.stream().readInt();
            final byte targetType = packetReader.stream().readByte();
            final byte targetCount = packetReader.stream().readByte();

            if (missDamage == 1)
            {
                final Player2 player1 = Player2.findByTypeAndId(hp, op);
                if ((player1 != null) && (player1 != GameScreen.localPlayer))
                {
                    player1.onOther((byte)1, duration, (short)0);
                }
            }

            final EffectSpawner effect = new EffectSpawner(kind);
            effect.setSourceId(eid);
            effect.power = props;

            ObjectList targets = new ObjectList();

            for (int t = 0; t < targetCount; t++)
            {
                final short optValue = packetReader.stream().readShort();
                final Player2 op2 = Player2.findByTypeAndId(optValue, targetType);
                if (op2 != null)
                {
                    targets.add(op2);
                    // Attribute changes are only sent for the local player
                    if (op2 == GameScreen.localPlayer)
                    {
                        // An attribute block follows only the local player's target id, so ids of
                        // other players are read back to back.
                        final byte attrCount = packetReader.stream().readByte();

                        for (int j = 0; j < attrCount; j++)
                        {
                            final byte attrKey = packetReader.stream().readByte();
                            final short attrValue = packetReader.stream().readShort();
                            GameAttribute attribute = new GameAttribute(attrKey, attrValue);
                            new StringBuffer("info.id=").append(attribute.id).append(" value=").append(attribute.value).toString();
                            effect.attributes.add(attribute);
                        }
                    }
                    // When the spawner's typeId equals 2057, each target gets applyState with 3
                    // and the spawner's stateValue before the effect is added.
                    if (effect.typeId == 2057)
                    {
                        op2.applyState((short)3, effect.stateValue);
                    }
                    // Every target receives the same EffectSpawner instance, so the position set
                    // below is visible through each of them.
                    op2.addEffect(effect);
                }
            }
            final byte has_pos = packetReader.stream().readByte();
            // Any value other than 3 leaves hasPosition unset and reads nothing more.
            if (has_pos == 3) {
                final short pos_x = packetReader.stream().readShort();
                final short pos_y = packetReader.stream().readShort();
                final short pos_z = packetReader.stream().readShort();

                effect.hasPosition = true;
                effect.posX = pos_x;
                effect.posY = pos_y;
                effect.posZ = pos_z;

                for (int i = 0; i < targets.size(); i++)
                {
                    ((Player2)targets.get(i)).updateEffects();
                }
            }
            return;
        }
        catch (Exception localException)
        {
            final Exception e = localException;
            e.printStackTrace();
        }
    }

    /**
     * Camera, map view, view state and game screen are reset before any read, so a failed read
     * leaves them reset, and the error is dropped silently. enterMap runs only after every field
     * has been read.
     */
    public static void onMapEnter(final PacketReader packetReader) {
        try
        {
            Camera.offset = 0;
            Client.mapView.reset();
            Client.viewState.current = Client.viewState.initial;
            GameScreen.reset();
            Client.mapView.mapId = packetReader.stream().readByte();
            final byte mapIndex = packetReader.stream().readByte();
            // Any pending move target is cleared before the new coordinates are set.
            GameScreen.localPlayer.moveTarget = null;
            GameScreen.localPlayer.x = packetReader.stream().readShort();
            GameScreen.localPlayer.y = packetReader.stream().readShort();
            GameScreen.localPlayer.maxHp = packetReader.stream().readInt();
            GameScreen.localPlayer.hp = packetReader.stream().readInt();
            GameScreen.localPlayer.maxMp = packetReader.stream().readInt();
            GameScreen.localPlayer.mp = packetReader.stream().readInt();
            Camera.zoneType = packetReader.stream().readByte();
            Camera.zoneId = packetReader.stream().readShort();
            Camera.active = true;
            Client.gameCanvas.enterMap(mapIndex);
        }
        catch (Exception ex){}
    }

    /**
     * Looks up the player with type 0 and replaces the whole skillIds array, so earlier skill ids
     * are dropped; a count of zero leaves an empty array.
     */
    public static void onCharSkills(final PacketReader packetReader) {
        try
        {
            final short characterId = packetReader.stream().readShort();
            final byte skillCount = packetReader.stream().readByte();
            final Player2 player = Player2.findByTypeAndId(characterId, (byte)0);
            player.skillIds = new short[skillCount];

            for (int i = 0; i < skillCount; i++)
            {
                player.skillIds[i] = packetReader.stream().readShort();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * The length is a signed byte, so at most 127 bytes are read; a negative length throws and is
     * dropped silently.
     */
    public static void onByteArray(final PacketReader packetReader) {
        try
        {
            final byte dataLen = packetReader.stream().readByte();
            final byte[] data = new byte[dataLen];

            for (int i = 0; i < data.length; i++)
            {
                data[i] = packetReader.stream().readByte();
            }

            final ByteBuffer portion = new ByteBuffer();
            portion.load(data, (byte)0);
            Client.show(portion);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Only flag 0 is handled: the login screen is returned to step 0 and reset, and the server
     * text is shown.
     */
    public static void onMapReset(final PacketReader packetReader) {
        try
        {
            final byte mapFlag = packetReader.stream().readByte();

            if (mapFlag != 0)
            {
                return;
            }

            final String message = packetReader.stream().readUTF();
            Client.loginScreen.step = 0;
            Client.loginScreen.reset();
            Client.showMessage(message);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Scans every player in GameWorld; each player whose serial matches reads its own flag byte
     * and, when the flag is nonzero, an int time that is widened into flagTime.
     */
    public static void onPlayerFlags(final PacketReader packetReader) {
        try
        {
            final short serial = packetReader.stream().readShort();
            final int numFlag = GameWorld.players.size();

            for (int i = 0; i < numFlag; i++)
            {
                final Player2 player = (Player2)GameWorld.players.get(i);
                if (player.serial == serial)
                {
                    player.flag = packetReader.stream().readByte();

                    if (player.flag != 0)
                    {
                        player.flagTime = packetReader.stream().readInt();
                    }
                    else
                    {
                        player.flagTime = 0L;
                    }
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Looks up the player with type 1 and resets it only when its x lies outside the viewport's
     * horizontal span. With viewport x 100 and width 240, x 50 and x 400 are reset, while x 200
     * and x 340 are left alone; y is not checked.
     */
    public static void onCharTarget(final PacketReader packetReader) {
        try
        {
            final short playerId = packetReader.stream().readShort();
            final Player2 player = Player2.findByTypeAndId(playerId, (byte)1);

            if (player != null)
            {
                // Only players outside the visible area are reset
                if ((player.x < Arena.viewport.x)
                        || (player.x > (Arena.viewport.x + DisplayConfig.viewWidth)))
                {
                    player.hp = 0;
                    player.setTarget((Player2)null);
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Reads an id, a flag byte, a current value and a maximum. The type is completed when current
     * is at least max, so 5/5 counts as completed and 4/5 as in progress. Flag 1 names a monster
     * and flag 5 names an item; other flags add nothing.
     */
    public static void onSystemMessage(final PacketReader packetReader) {
        try
        {
            final short messageId = packetReader.stream().readShort();
            final byte flags = packetReader.stream().readByte();
            final short currentValue = packetReader.stream().readShort();
            final short maxValue = packetReader.stream().readShort();

            MessageType type = MessageType.inProgress;

            if (currentValue >= maxValue)
            {
                type = MessageType.completed;
            }

            if (flags == 1)
            {
                // The id is passed to the lookup as read, so id 300 looks up 300.
                final MonsterInfo info = MonsterData.get((int)messageId);
                ChatState.addMessage(new StringBuffer(String.valueOf(Strings.killLabel)).append(" ").append(info.name).append(": ").append(currentValue).append("/").append(maxValue).toString(), type);
                return;
            }
            if (flags == 5)
            {
                // Ids past the end of Names.itemNames add no message.
                if (messageId < Names.itemNames.length)
                {
                    ChatState.addMessage(new StringBuffer(String.valueOf(Strings.collectLabel)).append(" ").append(Names.itemNames[messageId]).append(": ").append(currentValue).append("/").append(maxValue).toString(), type);
                }
            }
        }
        catch (Exception localException)
        {
            final Exception e = localException;
            e.printStackTrace();
        }
    }
}
