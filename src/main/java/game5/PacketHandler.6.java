package game5;

import d.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;

/**
 * Each handler reads one server packet from its stream in a fixed field order and applies it to
 * shared static game state: players, inventory, map objects, windows and cached data versions.
 * Because reads are sequential, every branch must consume fields in the order the server wrote
 * them. Most handlers catch every exception, so a short or malformed packet stops handling where
 * the read failed.
 */
public final class PacketHandler extends PacketHandlerBase {

	public short sequence = 0;
	
	/**
	 * Slot counter for items added to the inventory for the first time in handleGroundItem. It
	 * starts at 0 and goes up by one for each such item. Replaced items keep their old slot and do
	 * not advance it.
	 */
	private static short lastSlot;
	
    public static int count = 0;
    
    public static int counter = 0;
    

    /**
     * Field order is: short character id, byte id type, short head, short body, a count byte, then
     * per entry a flag byte, an item definition (only read for the local player when the flag is
     * 1) and a short look id. Three optional shorts follow.
     */
    public final void handleCharacterAppearance(Packet p)
    {
        try
        {
            short charId = p.getStream().readShort();
            byte charIdType = (byte)p.getStream().readByte();
            Player3 charToUpdate = (Player3) Player3.find((int)charId, (byte)charIdType);
            // An unknown character ends handling before head, body or the worn list are read, so
            // the rest of the packet is ignored.
            if (charToUpdate == null) {
               return;
            }
            String name = charToUpdate.name;
            new StringBuffer( "update charwearing name=" ).append( name ).toString();
            charToUpdate.setHead( p.getStream().readShort() );
            charToUpdate.setBody( p.getStream().readShort() );
            byte wearingLen = (byte) p.getStream().readByte();
            // A count byte above 127 reads as negative, so creating the array throws and the outer
            // catch ends handling.
            short [] wearing = new short[wearingLen];
            // -1 is the empty value for a worn entry.
            for(int i = 0; i < wearing.length; ++i )
            {
                wearing[i] = -1;
            }
            for(int i = 0; i < wearingLen; ++i)
            {
                short addId = -1;
                byte has = p.getStream().readByte();
                // The full item definition is read only when the character is the local player.
                // Other characters' entries carry just the flag and the look id.
                if (has == 1 && charToUpdate == GameScreen.localPlayer)
                {
                    Item2 ssii = (Item2) readObjectDef(p);
                    // Equipment is keyed by the entry's position as a decimal string, so entry 0
                    // is stored under "0" and entry 3 under "3".
                    GameScreen.localPlayer.equipment.put( String.valueOf(i), ssii );
                    // An equipped item with equipSlot 1 also sets the local player's main look id.
                    if ( ssii.equipSlot == 1 )
                    {
                        GameScreen.localPlayer.mainLookId = ssii.lookId;
                    }
                }
                addId = p.getStream().readShort();
                wearing[i] = addId;
            }
            // Id type 1 stores the list through setWearingAlt. Every other type uses setWearing.
            if (charIdType == 1) {
                charToUpdate.setWearingAlt( wearing );
            } else {
                charToUpdate.setWearing( wearing );
            }

            // For the local player, open message panels are refreshed, and the inventory and
            // equipment panel are marked for update so they show the new gear.
            if( charToUpdate == GameScreen.localPlayer )
            {
                if( game.currentScreen == game.messageScreen )
                {
                    for( int i = 0; i < game.messageScreen.messages.size(); ++i )
                    {
                        ( (Messages) game.messageScreen.messages.get( i ) ).refresh();
                    }

                }
                Inventory.changed = true;
                EquipPanel.update(false);
            }
            // The last three shorts are optional. Each is read in its own try, so a packet that
            // ends early gives -1 for the missing fields, and they are still applied. For example,
            // a packet ending right after the static frame sets the extra frame and the pet frame
            // to -1.
            short frameStatic = -1;
            try
            {
                frameStatic = (short) p.getStream().readShort();
            }
            catch (Exception e)
            {
            }
            charToUpdate.setStaticFrame(frameStatic);
            short charId2 = -1;
            try
            {
                charId2 = (short) p.getStream().readShort();
            }
            catch (Exception e)
            {
                charId2 = -1;
            }
            charToUpdate.setExtraFrame(charId2);
            short framePet_Id = -1;
            try
            {
                framePet_Id = (short)p.getStream().readShort();
            }
            catch (Exception e)
            {
                framePet_Id = -1;
            }
            charToUpdate.setPetFrame(framePet_Id);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
	/**
	 * Reads a block id byte, a short length and that many raw bytes, then passes the id and bytes
	 * to the data handler.
	 */
	public static void readDataBlock(Packet p)
    {
        try
        {
            byte blockId = (byte)p.getStream().readByte();
            short blockLen = (short)p.getStream().readShort();
            byte[] blockData = null;
            // A length of zero or less (a short above 32767 reads negative) passes null data to
            // the handler instead of an empty array.
            if (blockLen > 0)
            {
                blockData = new byte[blockLen];
                for (int i = 0; i < blockData.length; i++)
                {
                    blockData[i] = (byte)p.getStream().readByte();
                }
            }
            game.dataHandler.handle(blockId, blockData);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
	

    
    /**
     * The status byte chooses the action. 0 shows an item window. 1 adds or replaces an inventory
     * item. 2 updates an item's amount. 3 removes an item and its shortcuts. Any other value reads
     * nothing further.
     */
    public final void handleGroundItem(Packet p)
    {
        try
        {
            byte statusId = p.getStream().readByte();
            if (statusId == 0 || statusId == 1)
            {
                game5.Item ss = readItem(p);
                // Statuses 0 and 1 both need a parsed item. If none comes back, nothing is shown
                // or stored.
                if (ss == null)
                {
                    return;
                }
                if (statusId == 0)
                {
                    ItemWindow inf = new ItemWindow();
                    inf.setItem(ss);
                    game.showWindow(inf);
                }
                else if (statusId == 1)
                {
                    // A known item id means an update. The new object takes over the old one's
                    // slot so slot-based references stay valid.
                    game5.Item2 ssi2 = (game5.Item2) game5.Item.findById(ss.id);
                    if (ssi2 != null)
                    {
                        ss.slot = ssi2.slot;
                        // An item that is already known is replaced: the new entry is
                        // inserted at the old entry's index and reuses that slot number. The
                        // inventory is re-sorted immediately afterwards.
                        int oldIndex = Player2.inventory.indexOf(ssi2);
                        Player2.inventory.remove(ssi2);
                        Player2.inventory.insert( ss, oldIndex);
                    }
                    else
                    {
                    	// A new item takes the next free counter value. For example, if lastSlot
                    	// is 5, this item gets slot 5 and the next new item gets 6.
                    	ss.slot = lastSlot;
                        lastSlot++;
                        Player2.inventory.add( ss);
                    }
                    // The sorted list replaces the inventory reference, so the inventory order
                    // after an add is always the sorted order.
                    Player2.inventory = (ObjectList)Item2.sort(Player2.inventory);
                }
                if (statusId == 1)
                {
                    // Only category 1 items react on receipt. A single item is placed as a
                    // shortcut in the first empty cell of the current quick page. A stack of more
                    // than one shows floating "item received" text instead.
                    if (ss.category == 1)
                    {
                        if (ss.count == 1)
                        {
                            boolean isSet = false;
                            // The loop is bounded by the length of page 0's row but indexes the
                            // current page. isSet stops it after the first empty cell is filled.
                            for (int i = 0; i < Player2.quickSlots[0].length && !isSet; ++i)
                            {
                                TileCell co = Player2.quickSlots[Player2.quickPage][i];
                                if (co.shortcut == null)
                                {
                                    Coord tp = new Coord(ss.id,(short)-1);
                                    tp.slot = ss.slot;
                                    tp.iconId = ss.iconId;
                                    tp.isEquip = (ss.category == 2);
                                    Player2.setQuickSlot(i, tp, null);
                                    isSet = true;
                                }
                            }
                        }
                        else if (ss.count > 1)
                        {
                            Icon info = (Icon) Item.getIcon(ss.iconId);
                            Animation olgAn = null;
                            // The icon animation is built only when both the icon and its sprite
                            // exist. Otherwise the floating text is shown without an image.
                            if (info != null && info.sprite != null)
                            {
                                olgAn = new Animation(info.sprite, ResourceLoader.getFrameWidth(info.sprite.imageId),  ResourceLoader.getFrameHeight(info.sprite.imageId));
                            }
                            // The text is placed above the local player's head: y minus the
                            // player's height.
                            GameScreen.showFloatingText(Strings.itemReceived, GameScreen.localPlayer.x,GameScreen.localPlayer.y - GameScreen.localPlayer.height, (byte)2,olgAn, 0);
                        }
                    }
                    Player2.refreshInventory();
                }
                // If the new-items flag was already set, it is recomputed from the whole
                // inventory. It stays true only if some item has count -1 and is either not
                // category 3 or the player's level is below the level cap. If the flag was clear,
                // only this item's count of -1 can set it.
                if (Player2.hasNewItems)
                {
                    Player2.hasNewItems = false;
                    for (int i = 0; i < Player2.inventory.size(); i++)
                    {
                        game5.Item item = (game5.Item) Player2.inventory.get(i);
                        if (item.count == -1 && (item.category != 3 || PlayerStats.level < Player2.levelCap))
                        {
                            Player2.hasNewItems = true;
                            break;
                        }
                    }
                }
                else if (ss.count == -1)
                {
                    Player2.hasNewItems = true;
                }
            }
            short id;
            game5.Item ssii;
            if (statusId == 2)
            {
                // Status 2 reads a short id and, only when that id is known, a short amount. For
                // an unknown id the amount stays unread.
                ssii = (Item)game5.Item.findById(id = (short)p.getStream().readShort());
                if (ssii != null)
                {
                    ssii.amount = (short)p.getStream().readShort();
                }
            }
            if (statusId == 3)
            {
                id = (short)p.getStream().readShort();
                ssii = (Item)game5.Item.findById((id));
                // Every quick slot page is scanned, and any shortcut pointing at the removed id is
                // cleared before the item leaves the inventory.
                for (int i = 0; i < Player2.quickSlots.length; i++)
                {
                    for (int j = 0; j < Player2.quickSlots[i].length; j++)
                    {
                        TileCell co = Player2.quickSlots[i][j];
                        if (co.shortcut != null && co.shortcut.id == id)
                        {
                            co.shortcut = null;
                        }
                    }
                }
                Player2.inventory.remove(ssii);
                Player2.refreshInventory();
                return;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * The type byte chooses the action. 0 shows a notice from a short and a text. 1 removes an
     * object by int id. 2 replaces the whole list and opens the list window. 3 appends one object.
     */
    public final void handleMapObjects(Packet p)
    {
        try
        {
            byte objectListType = p.getStream().readByte();
            GameObject obj;
            if (objectListType == 0)
            {
                GameObject.showNotice(p.getStream().readShort(), (byte) 0,
                (String)p.getStream().readUTF(), Strings.noticeTitle,  0, 0);
            }
            else if (objectListType == 1)
            {
                int id = p.getStream().readInt();
                for (int i = 0; i < Player2.mapObjects.size(); i++)
                {
                	obj =  (GameObject) Player2.mapObjects.get(i);
                    if (obj.id == id)
                    {
                        // Returning right after the removal means only the first object with that
                        // id is removed, and the loop never continues over the changed list.
                        Player2.mapObjects.remove(obj);
                        return;
                    }
                }
            }
            else if (objectListType == 2)
            {
                ObjectList l = new ObjectList();
                byte mapObjectLen = p.getStream().readByte();
                // Entries whose parse returns null are left out, so the new list can be shorter
                // than the count byte.
                for (int i = 0; i < mapObjectLen; i++)
                {
                    obj = readMapObject(p);
                    if (obj != null)
                    {
                        l.add(obj);
                    }
                }
                Player2.mapObjects = l;
                ListWindow.visible = true;
                ListWindow.getInstance().items = Player2.mapObjects;
                ListWindow.getInstance().refresh();
                // The silent flag holds back showing the window for one full list only. It is
                // cleared after every full list, whether or not it was set.
                if (!WindowFlags.silent)
                {
                    ListWindow.getInstance().show(game.mainScreen);
                }
                WindowFlags.silent = false;
            }
            else if (objectListType == 3)
            {
                obj = readMapObject(p);
                if (obj == null)
                {
                    return;
                }
                Player2.mapObjects.add(obj);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads a list type, a title, a byte passed on as the window's hand value, a count and then
     * the entries. The type decides both how each entry is parsed and which window shows the list.
     */
    public final void handleSpawnList(Packet p)
    {
        try
        {
            byte type = p.getStream().readByte();
            String name = p.getStream().readUTF();
            byte hand = p.getStream().readByte();
            ObjectList chatList = new ObjectList();
            byte chatLen = p.getStream().readByte();
            for (int i = 0; i < chatLen; i++)
            {
                GameObject object = null;
                // Types that ChatLog marks as item lists use the short entry format. Type 9 uses
                // the character format. All other types use the map object format.
                if (ChatLog.isItemList(type))
                {
                    object = readItemEntry(p);
                }
                else if (( type == 9))
                {
                    object = readCharObject(p);
                }
                else
                {
                    object = readMapObject(p);
                }
                // A reader returns null only when its first id read fails. A failure later returns
                // a partly filled object, which is still added.
                if (object != null)
                {
                	chatList.add(object);
                }
            }
            // Type 2 opens a shop window, type 9 a character list, and anything else a chat log.
            // The shop and chat log are set to not editable after being shown.
            if (( type == 2 ))
            {
            	ShopWindow.current = new ShopWindow(type, chatList, name, hand);
                ShopWindow.current.show(game.mainScreen);
                ShopWindow.current.editable = false;
            }
            else if (( type == 9))
            {
           		CharListWindow.current =new CharListWindow(chatList, (byte)0, (byte)0);
                CharListWindow.current.show(game.mainScreen);
            }
            else
            {
                ChatLog.current = new ChatLog(type, chatList, name, hand);
                ChatLog.current.show(game.mainScreen);
                ChatLog.current.editable = false;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
     }
      
    /**
     * Field order is: int id, UTF owner name, short icon, price, quantity and level, a color byte,
     * a UTF description and a short time left. Any read failure returns what was filled so far, or
     * null if the id itself failed.
     */
    private static GameObject readMapObject(Packet packet)
    {
        GameObject mapObject = null;
        try
        {
            int id = (int)packet.getStream().readInt();
            mapObject = new GameObject(id);
            mapObject.ownerName = (String) packet.getStream().readUTF();
            // The object is marked as the player's own when the owner name exactly matches the
            // local player's name.
            if(mapObject.ownerName.compareTo(GameScreen.localPlayer.name) == 0)
            	mapObject.isMine = true;
            mapObject.iconId = (short)packet.getStream().readShort();
            mapObject.price = (short)packet.getStream().readShort();
            mapObject.quantity = (short)packet.getStream().readShort();
            mapObject.level = (short)packet.getStream().readShort();
            mapObject.color = (byte)packet.getStream().readByte();
            mapObject.description = (String)packet.getStream().readUTF();
            mapObject.timeLeft = (short)packet.getStream().readShort();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return mapObject;
    }
 
    
    /**
     * After the int id and the owner name, six shorts are applied in order to head, body, leg,
     * weapon, hat and cape of a fresh Player3, followed by an int experience and an int level.
     */
    private static GameObject readCharObject(Packet packet)
    {
        GameObject charObject = null;
        try
        {
            int id = (int)packet.getStream().readInt();
            charObject = new GameObject(id);
            charObject.ownerName = (String) packet.getStream().readUTF();
            if(charObject.ownerName.compareTo(GameScreen.localPlayer.name) == 0)
            	charObject.isMine = true;
            short charId =(short)packet.getStream().readShort();
            short isMye = (short)packet.getStream().readShort();
            short maxHp = (short)packet.getStream().readShort();
            short maxMp = (short)packet.getStream().readShort();
            short ki = (short)packet.getStream().readShort();
            short maxKi = (short)packet.getStream().readShort();
            charObject.character = new Player3();
            charObject.character.setHead(charId);
            charObject.character.setBody(isMye);
            charObject.character.leg = maxHp;
            charObject.character.weapon = maxMp;
            charObject.character.hat = ki;
            charObject.character.cape = maxKi;
            charObject.character.experience = packet.getStream().readInt();
            charObject.character.level = packet.getStream().readInt();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return charObject;
    }
    
    /**
     * Unlike the other readers, the id here is a short widened to int. The owner name passes
     * through GameMidlet.decodeText before it is stored.
     */
    private static GameObject readItemEntry(Packet packet)
    {
        GameObject itemObject = null;
        try
        {
            int id = (int)packet.getStream().readShort();
            itemObject = new GameObject(id);
            itemObject.ownerName = GameMidlet.decodeText((String) packet.getStream().readUTF());
            itemObject.description = (String)packet.getStream().readUTF();
            itemObject.type = (short)packet.getStream().readShort();
            itemObject.timeLeft = (short)packet.getStream().readShort();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return itemObject;
    }
    
    /**
     * Reads a type byte, a UTF text that is run through decodeText, and a color byte. Type 0 picks
     * the font from the server font table, type 1 from the chat table, and any other type leaves
     * the font null.
     */
    public static void handleServerInfo(Packet p)
    {
        try
        {
            byte type = (byte)p.getStream().readByte();
            String value = (String)p.getStream().readUTF();
            value = GameMidlet.decodeText(value);
            byte color_info = (byte)p.getStream().readByte();
            ChatMessage2 chatMsg = new ChatMessage2(value, type);
            Fonts color = null;
            if (type == 0)
            {
                color = PacketHandlerBase.getServerFont(color_info);
            }
            if (type == 1)
            {
                color = PacketHandlerBase.getChatFont(color_info);
            }
            chatMsg.setFont(color);
            // The sender id is an optional trailing short. If it is missing, the message is still
            // added without one.
            try
            {
                    short playerId = (short) p.getStream().readShort();
                    chatMsg.senderId = playerId;
            }
            catch (Exception ex)
            {
            }
            BattleState.addMessage( chatMsg);
            new StringBuffer("vao day info server info=" ).append( value ).toString();
        }
        catch (Exception ex)
        {
        }
    }
 
    /**
     * Each short is a version compared with the locally cached one. A mismatch asks the server for
     * that data set by request code. A match loads it from the stored record of the same name. The
     * reads must stay in the server's order, so two shorts are read and discarded to keep the
     * fields aligned.
     */
    public static void handleDataVersions(Packet p)
    {
        try
        {
            short versionMon = (short)p.getStream().readShort();
            short versionItem = (short)p.getStream().readShort();
            // Offline, the monster and item version checks are skipped and only the camera's
            // pending flag is set. The two shorts are still consumed by the reads above.
            if (!game.offline)
            {
                if (versionMon != ClientState2.monsterVersion)
                {
                	ClientState2.getInstance().requestData( (byte)15);
                }
                else
                {
                	DataInputStream is;
                	ItemInfo.load( is = ScreenState.openStream("dataMon"), false);
                }
                if (versionItem != ClientState2.potionVersion)
                {
                	ClientState2.getInstance().requestData( (byte)28);
                }
                else
                {
                	DataInputStream is;
                	ItemTemplate2.load( is = ScreenState.openStream("dataPotion"), false, (byte)4);
                }
            }
            else
            {
                CameraState.pending = true;
            }
            short versionAtrri = (short)p.getStream().readShort();
            if (versionAtrri != ClientState2.attributeVersion)
            {
            	ClientState2.getInstance().requestData( (byte)2);
            }
            else
            {
            	DataInputStream is;
            	Item2.load( is = ScreenState.openStream("dataAttri"), false);
            }
            p.getStream().readShort();

            short versionNameMap = (short)p.getStream().readShort();
            if (versionNameMap != ClientState2.mapNameVersion)
            {
            	ClientState2.getInstance().requestData( (byte)6);
            }
            else
            {
            	DataInputStream is;
            	ClientInfo.load( is = ScreenState.openStream("dataNameMap"), false);
            }
            short versionNamePotionQuest = (short)p.getStream().readShort();
            if (versionNamePotionQuest != ClientState2.questVersion)
            {
            	ClientState2.getInstance().requestData( (byte)7);
            }
            else
            {
            	DataInputStream is;
            	Task.load( is = ScreenState.openStream("dataNamePotionquest"), false);
            }
            p.getStream().readShort();
            short versionIMG = (short)p.getStream().readShort();
            if (versionIMG != ClientState2.imageVersion)
            {
            	// Image data is not requested. On a version change, cached images are cleared only
            	// if an earlier version was known (-1 means none), and the new version is saved
            	// for the next session.
            	if (ClientState2.imageVersion != -1)
            		GameMidlet.clearImages();
            	ClientState2.imageVersion = versionIMG;
                ScreenState.saveShort(versionIMG, "VerdataImageSave");
            }
            short versionUPSav = (short)p.getStream().readShort();
            if (versionUPSav != ClientState2.upgradeVersion)
            {
            	ClientState2.getInstance().requestData( (byte)12);
            }
            else
            {
            	DataInputStream is;
            	UpgradeSaveData.load(is = ScreenState.openStream("dataUpgradeSave"), false);
            }
            short versionItemClan = (short)p.getStream().readShort();
            if (versionItemClan != ClientState2.clanPotionVersion)
            {
                ClientState2.getInstance().requestData((byte) 29);
            }
            else
            {
            	DataInputStream is;
            	ItemTemplate2.load(is = ScreenState.openStream("dataPotionClan"), false, (byte)8);
            }
            // Only after every version is handled is drawing marked ready and onDataReady called.
            Drawing.ready = true;
            game.onDataReady();
            if (game.currentScreen == game.loginScreen)
            {
                // On the login screen, the login is sent again with the name and password still in
                // the fields.
                game.loginScreen.login(false, (byte)0, game.loginScreen.userField.getText(), game.loginScreen.passField.getText());
                return;
            }
            if (game.currentScreen == game.waitingScreen)
            {
                Dialogs.show(true);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads the dialog type, an actor id (present only for type 21), a title, a help text and the
     * options. Each option holds a byte, a UTF text, a short id, an int time and a type byte.
     */
    public static void handleDialogMenu(Packet p)
    {
        try
        {
            byte type = (byte)p.getStream().readByte();
            short actorId = -1;
            if ( type == 21)
            {
                actorId = (short)p.getStream().readShort();
            }
            // The actor id is cleared after it has been read, so hiding never shifts the later
            // fields.
            if (GameScreen.isHidden)
            {
                actorId = -1;
            }
            String name = (String)p.getStream().readUTF();
            String help = (String)p.getStream().readUTF();
            byte optionLen = (byte)p.getStream().readByte();
            DialogOption[] options = new DialogOption[optionLen];
            for (int i = 0; i < optionLen; i++)
            {
                byte nameO = (byte)p.getStream().readByte();
                String textOp = (String)p.getStream().readUTF();
                short id = (short)p.getStream().readShort();
                int time = (int)p.getStream().readInt();
                byte type2 = (byte)p.getStream().readByte();
                // Each option's index becomes its id. Position is 0,0 because these options are
                // not placed on the map.
                options[i] = new DialogOption((short)i, nameO, textOp, 0, 0, id, type2);
                options[i].time = time;
            }
            Dialog2 gir = new Dialog2();
            // Types 23 and 24 wrap the options as sub-options of one menu option at the local
            // player's position and open it right away. Type 22 prepares the dialog for the local
            // player and stores it as pending without showing it. All other types are set up and
            // shown as a window.
            if (type == 23)
            {
                DialogOption op = new DialogOption((short)-1, (byte)4, Strings.menuTitle, GameScreen.localPlayer.x, GameScreen.localPlayer.y, (short)325, (byte)4);
                op.subOptions = options;
                GameScreen.openDialog( op);
                return;
            }
            else if (type == 24)
            {
                DialogOption op = new DialogOption((short)-1, (byte)4, Strings.menuTitle, GameScreen.localPlayer.x, GameScreen.localPlayer.y, (short)(326), (byte)4);
                op.subOptions = options;
                GameScreen.openDialog( op);
                return;
            }
            else if (type == 22)
            {
                gir.setupFor(type, name, help, options, actorId,  GameScreen.localPlayer);
                game.pendingDialog = gir;
                return;
            }
            gir.setup(type, name, help, options, actorId);
            game.showWindow(  gir);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Only message type 0 is handled: object id, text, display time and an optional color byte.
     * Other types read nothing further.
     */
    public static void handleSimpleMessage(Packet p)
    {
        try
        {
            byte msgType = (byte)p.getStream().readByte();
            if (msgType == 0)
            {
                short objId = (short)p.getStream().readShort();
                String msg = (String)p.getStream().readUTF();
                short time = (short)p.getStream().readShort();
                byte color = 0;
                // The color byte is optional. Checking available() reads it only when the packet
                // still holds data, and otherwise keeps color 0.
                if (p.getStream().available() > 0)
                {
                    color = (byte)p.getStream().readByte();
                }
                GameObject.showNotice(objId, (byte) 3, (String)msg, Strings.messageTitle,  time, color);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * The header holds the buff type, effect id, caster id and type, source id, skill id,
     * duration, and the type and count of receivers. One BuffEffect is built and the same instance
     * is added to every receiver that is found.
     */
    public static void handleSkillEffect(Packet p)
    {
        try
        {
            byte buffType = (byte)p.getStream().readByte();
            short effectId = (short)p.getStream().readShort();
            short casterId = (short)p.getStream().readShort();
            byte casterType = (byte)p.getStream().readByte();
            short sourceId = (short)p.getStream().readShort();
            short skillId = (short)p.getStream().readShort();
            int duration = (int)p.getStream().readInt();
            byte receiverType = (byte)p.getStream().readByte();
            byte receiverLen = (byte)p.getStream().readByte();
            Player3 charBlur;
            // For buff type 1 the caster plays the skill animation, unless the caster is the local
            // player or is not found.
            if (buffType == 1)
            {
                charBlur = Player3.find((int)casterId, (byte)casterType);
                if (charBlur != null)
                {
                    if (charBlur != GameScreen.localPlayer)
                    {
                        charBlur.playSkill((byte)1, (short)skillId, (short) 0);
                    }
                }
            }
            BuffEffect buffer = new BuffEffect(effectId);
            buffer.setDuration(duration);
            buffer.sourceId = sourceId;
            ObjectList receivers = new ObjectList();
            for (short i = 0; i < receiverLen; i++)
            {
                short receiverId = (short)p.getStream().readShort();
                Player3 receiverArch = Player3.find((int)receiverId, (byte)receiverType);
                // An unknown receiver is skipped right after its id is read. Its entry then
                // contributes no buff list.
                if (receiverArch == null)
                {
                    continue;
                }
                receivers.add(receiverArch);
                // Only the local player's entry carries a list of byte id and short value pairs.
                // These are added to the shared buff's effects, so every receiver's buff holds
                // them.
                if (receiverArch == GameScreen.localPlayer)
                {
                    byte buffLen = (byte)p.getStream().readByte();
                    for (int j = 0; j < buffLen; j++)
                    {
                        byte buffId = (byte)p.getStream().readByte();
                        short buffValue = (short)p.getStream().readShort();
                        Drop2 info2 = new Drop2(buffId, buffValue);
                        new StringBuffer( "info.id=" ).append( info2.id ).append( " value=" ).append((int) info2.value).toString();
                        buffer.effects.add( info2);
                    }
                }
                Player3 receiver = (Player3) receiverArch;
                BuffEffect buffEffect = buffer;
                if (buffer.skillId ==  2057)
                {
                	receiver.showEffect((short)3,  buffEffect.animationId);
                }
                receiver.addBuff(buffer);
            }
            byte type = -1;
            // A trailing type byte of 3 adds an area: center x, center y and range. Every found
            // receiver then refreshes its buffs so the area applies.
            type = (byte)p.getStream().readByte();
            if (type == 3)
            {
                short x = (short)p.getStream().readShort();
                short y = (short)p.getStream().readShort();
                short n = (short)p.getStream().readShort();
                buffer.hasArea = true;
                buffer.areaX = x;
                buffer.areaY = y;
                buffer.areaRange = n;
                for (int i = 0; i < receivers.size(); i++)
                {
                    Player3 char2 = (Player3) receivers.get(i);
                    char2.updateBuffs();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * The map, world state, screen and camera step are reset before any field is read. Map type,
     * an entry byte, position and the HP and MP values then follow. enterMap runs last, after
     * every field is set.
     */
    public static void handleMapReset(Packet p)
    {
        try
        {
        	CameraState.step = 0;
            game.mapScreen.clear();
            game.world.state = game.world.startState;
            GameScreen.reset();
            game.mapScreen.mapType = (byte)p.getStream().readByte();
            byte X = (byte)p.getStream().readByte();
            // The old path is dropped so the player does not keep walking toward a target on the
            // previous map.
            GameScreen.localPlayer.path = null;
            GameScreen.localPlayer.x = (short)p.getStream().readShort();
            GameScreen.localPlayer.y = (short)p.getStream().readShort();
            GameScreen.localPlayer.maxHp = (int)p.getStream().readInt();
            GameScreen.localPlayer.hp = (int)p.getStream().readInt();
            GameScreen.localPlayer.maxMp = (int)p.getStream().readInt();
            GameScreen.localPlayer.mp = (int)p.getStream().readInt();
            // The camera is given a mode and a target id and is activated for the new map.
            CameraState.mode = p.getStream().readByte();
            CameraState.targetId = (short)p.getStream().readShort();
            CameraState.active = true;
            game.mainScreen.enterMap(X);
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Reads a character id and a count, then that many shorts into the slots of the type 0
     * character with that id. If no such character is found, the assignment throws and the silent
     * catch ends handling.
     */
    public static void handleCharSlots(Packet p)
    {
        try
        {
            short charId = (short) p.getStream().readShort();
            byte len = (byte) p.getStream().readByte();
            Player3 ach = (Player3) Player3.find( charId, (byte)0);
            ach.slots = new short[len];
            for (int i = 0; i < len; i++)
            {
            	ach.slots[i] = (short)p.getStream().readShort();
            }
        }
        catch (Exception ex)
        {
        }
    }
    
    public static void handleDataPacket(Packet p)
    {
        try
        {
            // A length byte is followed by that many bytes, which are loaded into a new Buffer and
            // shown as a window. A length above 127 reads negative and throws before anything is
            // shown.
            byte len = (byte)p.getStream().readByte();
            byte[] data = new byte[len];
            for (int i = 0; i < data.length; i++)
            {
                byte b = (byte)p.getStream().readByte();
                data[i] = b;
            }
            Buffer bb = new Buffer();
            bb.load(data, (byte)0);
            game.showWindow( bb);
        }
        catch (Exception ex)
        {
        }
    }
    
    public static void handleSwitchScreen(Packet p)
    {
        try
        {
            // Only type 0 is handled. It returns the login screen to state 0, resets it and shows
            // the server's message.
            byte type = (byte)p.getStream().readByte();
            if (type != 0)
            {
                return;
            }
            String msg = (String)p.getStream().readUTF();
            game.loginScreen.state = 0;
            game.loginScreen.reset();
            game.showMessage(msg);
        }
        catch (Exception ex)
        {
        }
    }
      
    /**
     * Updates flags on the character select list. For each entry whose id matches, a flag byte is
     * read, and an int time follows only when the flag is not zero. A zero flag sets the time to
     * 0.
     */
    public static void handleCharUpdateFlags(Packet p)
    {
        try
        {
            short charId = (short) p.getStream().readShort();
            for (int i = 0; i < CharSelectScreen.charList.size(); i++)
            {
                Player3 achar = (Player3)CharSelectScreen.charList.get(i);

                if (achar.charId == charId)
                {
                	achar.flag = (byte)p.getStream().readByte();
                	if (achar.flag != 0)
                	{
                		// The int time is widened to long without other conversion.
                		achar.flagTime = ( (long) p.getStream().readInt() );
                	}
                	else
                	{
                		achar.flagTime = 0L;
                	}
                }
            }

        }
        catch (Exception ex)
        {
        }
    }
      
    public static void handleCharDeselect(Packet p)
    {
        try
        {
            // Only characters of id type 1 are looked up. An unknown id ends handling.
            short charId = (short)p.getStream().readShort();
            Player3 ch = (Player3)Player3.find((int)charId, (byte)1);
            if (ch == null)
            {
                return;
            }
            // characters still inside the visible area are left untouched
            if (ch.x >= Screen3.viewport.x && ch.x <= Screen3.viewport.x + Display.width)
            {
                return;
            }
            // A character outside the view gets 0 HP and loses its target. For example, with
            // viewport x 100 and display width 240, x from 100 to 340 is left alone and x 341 is
            // cleared.
            ch.hp = 0;
            ch.setTarget((Player3) null);
        }
        catch (Exception ex)
        {
        }
    }
}
