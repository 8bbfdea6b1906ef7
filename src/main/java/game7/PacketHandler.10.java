/*
 * Decodes server packets field by field from each packet's reader and writes the results into
 * shared static game and UI state such as Game, Renderer, Actor, Hotbar and the dialog holders.
 * Each handler's read order must match the sender's byte layout exactly, because one skipped or
 * extra read shifts every later field. Most handlers catch every exception, some silently and some
 * by printing it, so a short or malformed packet just stops the handler partway through. Scene
 * changes go through onSceneEnter, which either stores the packet in pendingPacket for later or
 * passes it straight to onMapChange. Several handlers use a leading command byte to choose a
 * branch and ignore values they don't know.
 */
package game7;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends BaseHandler {

    /**
     * Holds a scene packet that onSceneEnter deferred; its reader has already consumed the leading
     * map code, which is the position onMapChange expects to continue from.
     */
    public Packet pendingPacket;
    /**
     * The map code read from a deferred scene packet; it is set only together with pendingPacket.
     */
    public short lastAutoSort;
    /**
     * Reset to 0 at the start of every scene entry.
     */
    public static byte loadState;
    /**
     * Set to true when a scene change is deferred; no handler here clears it.
     */
    public static boolean mapChangePending;
    public static int nextOpenDelay;
    /**
     * Set to 30 each time a type 98 data block is loaded in onCompressedData.
     */
    public static int lastProbeTimeMs;
    public static byte lastProbeByte;

    /**
     * The first byte picks the action: 0 spawns or updates an object and 1 marks an actor as fled.
     * Any other value is read and then ignored, and exceptions are swallowed.
     */
    public static void onObjectUpdate(final Packet packet) {
        try {
            final byte update = packet.reader().readByte();
            if (update == 0) {
                final short kind = packet.reader().readShort();
                final short uid = packet.reader().readShort();
                final short spawnId = packet.reader().readShort();
                final byte flags = packet.reader().readByte();
                final Actor actor;
                // An unknown uid means the actor does not exist yet, so the spawn is queued on
                // Renderer instead of being applied. For example, update 0 for uid 12 with no
                // actor 12 queues an ObjectSpawn, while a known actor 12 is updated in place.
                if ((actor = Actor.findById(uid)) == null) {
                    Renderer.queueSpawn(new ObjectSpawn(kind, uid, spawnId, flags));
                    return;
                }
                actor.updateSpawn(kind, spawnId, flags);
            } else if (update == 1) {
                // This first short is discarded, but it still has to be read to reach the actor
                // id.
                packet.reader().readShort();
                final short s = packet.reader().readShort();
                final Actor actor;
                if ((actor = Actor.findById(s)) == null) {
                    return;
                }
                actor.fled = true;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Layout: a short id, a UTF prompt, a byte count, then that many UTF options. The count is a
     * signed byte, so a value above 127 reads as negative and the array allocation throws; the
     * error is printed and optionsDialog keeps its old value.
     */
    public static void onTextOptions(final Packet packet) {
        try {
            final short id = packet.reader().readShort();
            final String utf = packet.reader().readUTF();
            final String[] array = new String[packet.reader().readByte()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = packet.reader().readUTF();
            }
            Game.optionsDialog = Game.createOptionsDialog(array, utf, id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void onWindowOpen(final Packet packet) {
        try {
            // Only the byte value 1 adds the extra text; every other value counts as false.
            final boolean b = packet.reader().readByte() == 1;
            // The button and frame go into static Dialogs fields, so each packet replaces the
            // previous window objects.
            Dialogs.okButton = new Button(Strings.windowButtonText, 3, Game.buttonStyle);
            (Dialogs.frame = new WindowFrame()).setup(Strings.windowTitle, Strings.windowMessage, (short)0, Dialogs.okButton, Strings.windowFooter);
            if (b) {
                Dialogs.frame.addText(Strings.windowExtraText);
            }
            Game.showWindow(Dialogs.frame);
        } catch (Exception ex) {
        }
    }

    public final void onSceneEnter(final Packet packet) {
        try {
            loadState = 0;
            // The current map id is saved as the previous one before anything is read, so it
            // records the map being left even if the change is deferred.
            Game.mapState.previousMapId = Game.mapState.mapId;
            final short short1 = packet.reader().readShort();
            // Codes that isValidCode accepts are deferred rather than applied now; all other codes
            // go directly to onMapChange with the same packet.
            if (isValidCode(short1)) {
                lastAutoSort = short1;
                this.pendingPacket = packet;
                mapChangePending = true;
            } else {
                this.onMapChange(packet, short1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Layout after the map code: an orientation byte, a mode byte, the x and y shorts, hp, maxHp,
     * mp and maxMp ints, a load flag byte, the map type byte, two target bytes and a camera style
     * byte. Arena maps then add a point count, the point pairs and a UTF title.
     */
    public final void onMapChange(final Packet packet, final short n) {
        try {
            // The view and renderer are cleared before the registry lookup, so the old scene is
            // dropped even when the map has not been fetched yet.
            Game.mapView.clear();
            Renderer.reset();
            final ClientState gameState;
            // The registry is keyed by the decimal text of the code, so code 42 looks up "42". On
            // a miss the map is requested and the method returns without reading further and
            // without updating mapId.
            if ((gameState = (ClientState)ClientState.registry.get(new StringBuffer().append(n).toString())) == null) {
                Network.getInstance().requestMap(n);
                return;
            }
            Game.mapState.mapId = n;
            ChatState.mapTitle = "";
            Game.mapView.orientation = packet.reader().readByte();
            final byte b = packet.reader().readByte();
            // Clearing moveTarget and setting the target equal to the new position stops the
            // player from walking on from coordinates on the old map.
            Renderer.player.moveTarget = null;
            Renderer.player.x = packet.reader().readShort();
            Renderer.player.y = packet.reader().readShort();
            Renderer.player.targetX = Renderer.player.x;
            Renderer.player.targetY = Renderer.player.y;
            Renderer.player.hp = packet.reader().readInt();
            Renderer.player.maxHp = packet.reader().readInt();
            Renderer.player.mp = packet.reader().readInt();
            Renderer.player.maxMp = packet.reader().readInt();
            final byte b2 = packet.reader().readByte();
            if (GameData.mapType == 3) {
                Renderer.player.specialMode = false;
            } else if (GameData.mapType == 4) {
                DataChecksum.apply(DataChecksum.current);
            }
            // The new type is stored first and then tested; a type 1 map that isInstanceMap
            // accepts gets an enterDelay of 60.
            if ((GameData.mapType = packet.reader().readByte()) == 1 && isInstanceMap()) {
                Renderer.enterDelay = 60;
            }
            // A load flag of 1 copies map data, tiles and particles from the registry entry. The
            // particle list is cleared first and left empty for maps 157, 159 and 161.
            if (b2 == 1) {
                GameData.mapLoaded = true;
                Game.mapState.load(gameState.mapData);
                Game.mapView.tiles = gameState.tiles;
                GameData.particles.clear();
                if (Game.mapState.mapId != 157 && Game.mapState.mapId != 159 && Game.mapState.mapId != 161) {
                    for (int i = 0; i < gameState.particles.size(); ++i) {
                        final OriginalParticleDef originalParticleDef = (OriginalParticleDef)gameState.particles.get(i);
                        GameData.particles.add(originalParticleDef);
                    }
                }
            }
            // A load flag of 0 marks the map as not loaded, and types 5 and 8 get their own
            // start-up. A flag that is neither 0 nor 1 leaves mapLoaded unchanged.
            if (b2 == 0) {
                GameData.mapLoaded = false;
                if (GameData.mapType == 5) {
                    refreshMapMode(false);
                } else if (GameData.mapType == 8) {
                    Cutscene.start();
                }
            }
            // The camera bounds come from the registry entry whatever the load flag is, and the
            // dirty flag makes the camera pick them up.
            Camera.mapWidth = gameState.width;
            Camera.mapHeight = gameState.height;
            Camera.dirty = true;
            if (b2 == 1) {
                Game.mainScreen.setMode(b);
            }
            final byte b3 = packet.reader().readByte();
            final byte b4 = packet.reader().readByte();
            Camera.style = packet.reader().readByte();
            // A negative first target byte, or simple mode, leaves no map target.
            if (b3 >= 0 && !Game.simpleMode) {
                Renderer.mapTarget = new MapTarget(b3, b4);
            } else {
                Renderer.mapTarget = null;
            }
            // Arena maps send action 0 and then read a count of points, each made of two bytes,
            // into mapPoints with shape [count][2]. For example, a count of 3 reads 6 bytes before
            // the UTF title.
            if (GameData.mapType == 3) {
                Network.getInstance().sendAction((byte)0);
                World.mode = World.arenaMode;
                final byte b5;
                Actor.mapPoints = ArrayFactory.create2D(b5 = packet.reader().readByte(), 2);
                for (int j = 0; j < b5; ++j) {
                    for (int k = 0; k < 2; ++k) {
                        Actor.mapPoints[j][k] = packet.reader().readByte();
                    }
                }
                World.arenaTitle = packet.reader().readUTF();
            }
            ChatState.mapTitle = gameState.title;
            // A type 4 map places a map object at the player's position, sets action 4, and
            // returns before the cleanup for loaded maps below.
            if (GameData.mapType == 4) {
            	Renderer.player.mapObject = new MapObject(Renderer.player.bodyId, Renderer.player.x, Renderer.player.y, 0, (byte)Renderer.player.direction);
                Renderer.player.setAction(4, 3);
                Renderer.player.actionState = 4;
                if (!Game.simpleMode) {
                    Renderer.battleTarget = new MapTarget((byte)4, (byte)0);
                }
                return;
            }
            // Loaded maps of any type except 5 drop the player's map object and the battle target.
            if (GameData.mapLoaded && GameData.mapType != 5) {
                Renderer.player.mapObject = null;
                Renderer.player.setAction(7, 7);
                Renderer.battleTarget = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * One byte is read and passed unchanged to ChatState.setFlag.
     */
    public static void onFlagSet(Packet packet) {
        try {
            final byte flag = packet.reader().readByte();
            ChatState.setFlag(flag);
        } catch (Exception ex) {
        }
    }

    /**
     * Sub-command 0 builds a whole item table and sub-command 1 changes the status of one row of
     * the table already shown. Other sub-commands do nothing.
     */
    public static void onInventoryUpdate(Packet packet) {
        try {
            byte readByte = packet.reader().readByte();
            if (readByte == 0) {
                String title = packet.reader().readUTF();
                byte b = packet.reader().readByte();
                ObjectList objList = new ObjectList();
                // Each row reads icon and asset id as UTF strings, price and quantity as ints, an
                // index short and a booth byte. The count is a signed byte, so a negative count
                // gives an empty table.
                for (int i = 0; i < b; i++) {
                    String icon = packet.reader().readUTF();
                    String assetId = packet.reader().readUTF();
                    int price = packet.reader().readInt();
                    int qty = packet.reader().readInt();
                    short index = packet.reader().readShort();
                    byte boothIndex = packet.reader().readByte();
                    objList.add(new ItemDef(icon, assetId, price, qty, index, boothIndex));
                }
                ItemTable result = Game.createItemTable(title, objList);
                Game.showWindow(result);
            } else if (readByte == 1) {
                byte readByte2 = packet.reader().readByte();
                // The row index is checked against the current table first. When the check fails
                // the status byte is left unread, and nothing else follows it in the packet.
                if (ItemTable.current != null && readByte2 >= 0 && readByte2 < ItemTable.current.size()) {
                	ItemDef itemDef = (ItemDef)ItemTable.current.get(readByte2);
                	itemDef.status = packet.reader().readByte();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Each option reads a type byte, then two UTF lines for types 0 and 2 or four lines for type
     * 1, then an action byte. Any other type reads no lines before its action byte.
     */
    public static void onDialogOptions(Packet packet) {
        try {
            ObjectList objectList = new ObjectList();
            byte b = packet.reader().readByte();
            for (int i = 0; i < b; i++) {
                DialogOption dialogOption = new DialogOption();
                dialogOption.type = packet.reader().readByte();
                switch (dialogOption.type) {
                  case 0:
                  case 2:
                    dialogOption.lines = new String[2];
                    dialogOption.lines[0] = packet.reader().readUTF();
                    dialogOption.lines[1] = packet.reader().readUTF();
                    break;
                  case 1:
                    dialogOption.lines = new String[4];
                    dialogOption.lines[0] = packet.reader().readUTF();
                    dialogOption.lines[1] = packet.reader().readUTF();
                    dialogOption.lines[2] = packet.reader().readUTF();
                    dialogOption.lines[3] = packet.reader().readUTF();
                    break;
                }
                dialogOption.action = packet.reader().readByte();
                objectList.add(dialogOption);
                Game.showWindow(Game.createDialog(objectList));
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Reads an id short and a drop count byte, then an item id short, a quantity byte and a chance
     * byte for each entry of the drops array that MonsterInfo builds from that count.
     */
    public static void onShopStock(Packet packet) {
        try {
            short id = packet.reader().readShort();
            byte b2 = packet.reader().readByte();
            MonsterInfo monsterInfo = new MonsterInfo(b2);
            for (int i = 0; i < monsterInfo.drops.length; i++) {
                monsterInfo.drops[i] = new Drop();
                monsterInfo.drops[i].itemId = packet.reader().readShort();
                monsterInfo.drops[i].quantity = packet.reader().readByte();
                monsterInfo.drops[i].chance = packet.reader().readByte();
            }
            // The cache key is the decimal text of the id, so a second packet with the same id
            // replaces the earlier entry.
            CharPartData.cache.put(id + "", monsterInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The actor is looked up with type 0, and an unknown actor leaves the rest of the packet
     * unread. Its status is reset to 0 and the int value is stored before the state byte is read.
     */
    public static void onItemState(Packet packet) {
        try {
            short actorId = packet.reader().readShort();
            Actor actor;
            if ((actor = Actor.find(actorId, (byte)0)) == null)
                return;
            actor.status = 0;
            actor.statusValue = packet.reader().readInt();
            byte b2 = packet.reader().readByte();
            // State byte mapping: 1 gives status 6, 2 or 3 give 1, values above 10 keep 0, and
            // every other value, including zero, negatives and 4 through 10, gives 4. For example,
            // 5 gives 4 and 12 gives 0.
            if (b2 == 1) {
                actor.status = 6;
                return;
            } else if (b2 == 2 || b2 == 3) {
                actor.status = 1;
                return;
            } else if (b2 > 10) {
                return;
            } 
            actor.status = 4;
        } catch (Exception exception) {}
    }

    /**
     * A mode byte and a UTF text come first. Mode 0 shows a confirm and cancel menu, mode 1 opens
     * an item window, and mode 2 shows a message.
     */
    public static void onChatOrMenu(Packet packet) {
        try {
            byte b = packet.reader().readByte();
            String str = packet.reader().readUTF();
            if (b == 0) {
                ObjectList objectList = new ObjectList();
                objectList.add(DialogBox.confirmOption);
                objectList.add(DialogBox.cancelOption);
                Game.showMenu(str, objectList, true);
            } else if (b == 1) {
                ObjectList objectList = new ObjectList();
                byte b2 = packet.reader().readByte();
                // Each row reads a type byte, a UTF name and a short. The loop index becomes the
                // item's second constructor argument, so rows are numbered in packet order from 0.
                for (int i = 0; i < b2; i++) {
                    byte b4 = packet.reader().readByte();
                    String str1 = packet.reader().readUTF();
                    short b5 = packet.reader().readShort();
                    Item2 item = new Item2(b4, (short)i, b5, (short)0, (byte)0, (byte)0);
                    item.name = str1;
                    objectList.add(item);
                } 
                ItemWindow itemWindow;
                (itemWindow = new ItemWindow()).setup(str, objectList, null, true);
                Game.openItemWindow(itemWindow);
            } else if (b == 2) {
                // The main screen is closed only when it is not the screen currently shown, and
                // then the message is displayed.
                if (Game.currentScreen != Game.mainScreen) {
                    Game.mainScreen.close();
                }
                Game.showMessage(str);
            } 
        } catch (Exception exception) {
            exception.printStackTrace();
        } 
    }

    public static void onSkillLevel(Packet packet) {
        try {
            short actorId = packet.reader().readShort();
            Actor actor = Actor.find(actorId, (byte)2);
            // The level is read before the null check, so the whole packet is consumed even when
            // no actor matches.
            byte level = packet.reader().readByte();
            if (actor == null)
                return; 
            actor.bowLevel = level;
            actor.updateAppearance();
        } catch (Exception exception) {}
    }

    public static void onPlayerAttribute(Packet packet) {
        try {
            short playerId = packet.reader().readShort();
            byte type = packet.reader().readByte();
            Actor actor = Actor.find(playerId, type);
            short value = packet.reader().readShort();
            if (actor == null)
                return; 
            actor.attributeValue = value;
            // The value is stamped with the current Game.time, which records when it arrived.
            actor.attributeTime = Game.time;
        } catch (Exception exception) {}
    }

    public static void onObjectPart(Packet packet) {
        try {
            // The actor id short and type byte are read first and used together for the lookup.
            Actor actor = Actor.find(packet.reader().readShort(), packet.reader().readByte());
            if (actor == null)
                return; 
            byte partType = packet.reader().readByte();
            short partId = packet.reader().readShort();
            if (actor.id == Renderer.player.id) {
                new StringBuffer("vao chuannnnnnnnnnnnn ").append(partType).append("  part=").append(partId)
                        .toString();
            }
            // Part type 0 sets basePart and part type 6 applies the part. Every other type is read
            // and then ignored.
            if (partType == 0)
                actor.basePart = partId; 
            if (partType != 6)
                return; 
            actor.applyPart(partId);
        } catch (Exception exception) {}
    }

    /**
     * The window type byte chooses the action: 2 builds the shop screen, 3 fills a tab with
     * entries read by readNpcSpawn, 8 opens a buffer, and 9 fills a tab with mixed entries. Other
     * values are ignored.
     */
    public final void onWindowInit(Packet packet) {
        try {
            byte windowTypeket = packet.reader().readByte();
            if (windowTypeket == 2) {
                // The panel is centred and then clamped to zero. For example, centerX 120 and
                // panelWidth 200 give 120 - 165 = -45, so x becomes 0.
                int x = Layout.centerX - (DisplayConfig.panelWidth + 130) / 2;
                if (x < 0)
                    x = 0; 
                Game.shopScreen = new Screen(x, (byte)0);
                ObjectList objectList = new ObjectList();
                objectList.add(new Button2(Strings.tabLabel0, null, Game.shopScreen, (byte)0));
                // The list is handed to the screen before the remaining tabs and the search box
                // are added to it. Tabs are added in the order 0, 1, 2, 5, 6, 3.
                Game.shopScreen.setButtons(objectList);
                objectList.add(new Button2(Strings.tabLabel1, null, Game.shopScreen, (byte)1));
                objectList.add(new Button2(Strings.tabLabel2, null, Game.shopScreen, (byte)2));
                objectList.add(new Button2(Strings.tabLabel5, null, Game.shopScreen, (byte)5));
                objectList.add(new Button2(Strings.tabLabel6, null, Game.shopScreen, (byte)6));
                objectList.add(new Button2(Strings.tabLabel3, null, Game.shopScreen, (byte)3));
                Game.searchBox = new DialogBox(Strings.searchLabel, World.items, (byte)5, x);
                Game.searchBox.focus();
                objectList.add(Game.searchBox);
                Game.shopScreen.selectedTab = 0;
                Game.shopScreen.show(Game.mainScreen);
                Game.shopScreen.refresh();
            } else if (windowTypeket == 3) {
                // Type 3 needs a shop screen that type 2 has already created; without one it
                // returns before reading anything more.
                if (Game.shopScreen == null)
                    return; 
                byte type = packet.reader().readByte();
                short size = packet.reader().readShort();
                ObjectList objectList = new ObjectList();
                for (int i = 0; i < size; i++) {
                    // Each entry is decoded by readNpcSpawn, followed by a price int, a cost int
                    // and a currency byte.
                    Item2 item = readNpcSpawn(packet);
                    item.price = packet.reader().readInt();
                    item.setCost(packet.reader().readInt());
                    item.currencyType = packet.reader().readByte();
                    objectList.add(item);
                } 
                Game.shopScreen.setItems(type, objectList);
            } else {
                if (windowTypeket == 8) {
                    // The size is a signed byte, so a value above 127 makes the array allocation
                    // throw, and the error is printed.
                    byte size1 = packet.reader().readByte();
                    byte[] arrayOfByte = new byte[size1];
                    for (int i = 0; i < size1; i++)
                        arrayOfByte[i] = 0; 
                    Buffer buffer = new Buffer();
                    buffer.init(arrayOfByte, (byte)1);
                    Game.openBuffer(buffer);
                    return;
                } 
                if (windowTypeket == 9) {
                    if (Game.shopScreen == null)
                        return; 
                    byte type = packet.reader().readByte();
                    short size1 = packet.reader().readShort();
                    ObjectList objectList = new ObjectList();
                    byte dc;
                    for (int i = 0; i < size1; i++) {
                        Item2 item;
                        // Each entry starts with a kind byte: 3 goes to readNpcSpawn and every
                        // other kind goes to readItem. readItem returns null for kinds other than
                        // 4 and 7, and the next field write then throws, so the handler ends in
                        // the catch without calling setItems.
                        if ((dc = packet.reader().readByte()) == 3) {
                            item = readNpcSpawn(packet);
                        } else {
                            item = readItem(packet, dc);
                        }
                        item.price = packet.reader().readInt();
                        item.setCost(packet.reader().readInt());
                        item.currencyType = packet.reader().readByte();
                        objectList.add(item);
                    } 
                    Game.shopScreen.setItems(type, objectList);
                    return;
                } 
                return;
            } 
        } catch (Exception exception) {
            exception.printStackTrace();
        } 
    }

    /**
     * Always reads the uid, template id and amount shorts, six bytes in all, whatever the type.
     * Type 4 resolves the template through ItemTemplate and type 7 through Item2.templates keyed
     * by decimal text; any exception returns null.
     */
    private static Item2 readItem(Packet packet, byte type) {
        try {
            short uid = packet.reader().readShort();
            short templateId = packet.reader().readShort();
            short amount = packet.reader().readShort();
            Item2 item = null;
            if (type == 4) {
                ItemTemplate template = ItemTemplate.get(templateId);
                (item = new Item2(type, template.iconId, templateId)).uid = uid;
                item.amount = amount;
                item.name = template.name;
                item.displayName = template.name;
                // A template with lazyImage set tries to load its image from the path. If that
                // fails the item is queued in pendingImages; otherwise the template's preloaded
                // image is used.
                if (template.lazyImage) {
                    if (!item.loadImage(template.imagePath)) {
                        ItemTemplate.pendingImages.add(item);
                    }
                } else {
                    item.setImage(template.image);
                }
            } else if (type == 7) {
                Item2 source = (ItemEntry)Item2.templates.get(templateId + "");
                (item = new Item2(type, source.iconId, templateId)).uid = uid;
                item.amount = amount;
                item.name = source.name;
                item.displayName = source.name;
                item.setImage(source.image);
            }
            return item;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Commands 13 to 19 work on Gauge.current and commands 8 to 12 on Panel.current, and both
     * groups can fill or clear Hotbar.slots. Commands 17, 19 and 12 need the gauge or panel that
     * 13 or 8 created, or the null access throws and the error is printed.
     */
    public static void onEffectUpdate(Packet packet) {
        try {
            final byte command = packet.reader().readByte();
            if (command == 13) {
                (Gauge.current = new Gauge((byte)8)).show(Game.mainScreen);
            } else if (command == 14) {
                final byte slot = packet.reader().readByte();
                final short itemId = packet.reader().readShort();
                final byte itemType = packet.reader().readByte();
                final short count = packet.reader().readShort();
                Item2 item2;
                if ((item2 = Item2.find(itemType, itemId, World.items)) != null) {
                    byte quality;
                    // Items of any type except 3 get quality 5; type 3 items keep the quality of
                    // the item found in World.items.
                    if (itemType != 3) {
                        quality = 5;
                    } else {
                        quality = item2.quality;
                    }
                    // The slot index comes straight from the packet, so an index outside
                    // Hotbar.slots throws and the error is printed.
                    Hotbar.slots[slot] = new Item2(itemType, item2.slot, item2.iconId, count, quality, item2.flags);
                }
            } else if (command == 15) {
                for (int i = 0; i < Hotbar.slots.length; ++i) {
                    Hotbar.slots[i] = null;
                }
            } else if (command == 16) {
                Game.showMessage(packet.reader().readUTF());
            } else if (command == 17) {
                final boolean success = packet.reader().readByte() == 1;
                Gauge.current.message = packet.reader().readUTF();
                if (success) {
                    Gauge.current.state = 1;
                } else {
                    Gauge.current.state = 3;
                }
            } else if (command == 19) {
                // The gauge value is the raw signed byte from the packet.
                Gauge.current.value = packet.reader().readByte();
            } else if (command == 8) {
                (Panel.current = new Panel()).init();
                Panel.current.show(Game.mainScreen);
            } else if (command == 9) {
                final byte slot = packet.reader().readByte();
                final short itemId = packet.reader().readShort();
                final byte itemType = packet.reader().readByte();
                final short count = packet.reader().readShort();
                // Type 104 is resolved through Item.find with quality 0. All other types search
                // World.items and are skipped when no match is found.
                if (itemType == 104) {
                    final Item2 source = Item.find(itemId);
                    Hotbar.slots[slot] = new Item2(itemType, source.slot, source.iconId, count, (byte)0, source.flags);
                } else {
                    final Item2 item = Item2.find(itemType, itemId, World.items);
                    if (item != null) {
                        byte quality;
                        if (itemType != 3) {
                            quality = 5;
                        } else {
                            quality = item.quality;
                        }
                        Hotbar.slots[slot] = new Item2(itemType, item.slot, item.iconId, count, quality, item.flags);
                    }
                }
            } else if (command == 10) {
                for (int j = 0; j < Hotbar.slots.length; ++j) {
                    Hotbar.slots[j] = null;
                }
            } else if (command == 11) {
                Game.showMessage(packet.reader().readUTF());
            } else if (command == 12) {
                final boolean success = packet.reader().readByte() == 1;
                Panel.current.message = packet.reader().readUTF();
                if (success) {
                    Panel.current.state = 1;
                } else {
                    Panel.current.state = 3;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Command 1 closes the window, command 2 appends one length-prefixed chunk of bytes to
     * Game.bitmap, and command 3 resets the bitmap and shows it.
     */
    public static void onDataBlock(final Packet packet) {
        try {
            final byte command;
            if ((command = packet.reader().readByte()) == 1) {
                Game.closeWindow();
            } else if (command == 2) {
                if (Game.bitmap == null) {
                    (Game.bitmap = new Bitmap()).reset();
                }
                // The chunk length is a signed byte, so one chunk holds at most 127 bytes and a
                // negative length throws, which is swallowed.
                final byte[] array = new byte[packet.reader().readByte()];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = packet.reader().readByte();
                }
                Game.bitmap.append(array);
            } else if (command == 3) {
                if (Game.bitmap == null) {
                    Game.bitmap = new Bitmap();
                }
                Game.bitmap.reset();
                Game.showWindow(Game.bitmap);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A table id byte and a command byte come first. Command 2 applies pairs of a column short and
     * a value byte, and command 3 replaces the data with length-prefixed rows of shorts and shows
     * it.
     */
    public static void onTable(Packet packet) {
        try {
            byte tableId = packet.reader().readByte();
            byte command = packet.reader().readByte();
            if (command == 1) {
                Game.closeWindow();
            } else if (command == 2) {
                // The Collision object is created with the table id only when none exists; an
                // existing one is reused even if the packet carries a different table id.
                if (Game.collision == null) {
                    Game.collision = new Collision(tableId);
                    Game.collision.setData((short[][]) null);
                } 
                short[] columns = new short[packet.reader().readByte()];
                byte[] values = new byte[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = packet.reader().readShort();
                    values[i] = packet.reader().readByte();
                } 
                Game.collision.update(columns, values);
            } else if (command == 3) {
                if (Game.collision == null)
                    Game.collision = new Collision(tableId); 
                // The row count and each row length are shorts. For example, 2 rows of lengths 3
                // and 1 read 2 + (2 + 6) + (2 + 2) = 14 bytes.
                short[][] data = new short[packet.reader().readShort()][];
                for (int i = 0; i < data.length; i++) {
                    short rowSize = packet.reader().readShort();
                    data[i] = new short[rowSize];
                    for (int j = 0; j < rowSize; j++)
                        data[i][j] = packet.reader().readShort(); 
                } 
                Game.collision.setData(data);
                Game.showWindow(Game.collision);
            } 
        } catch (Exception exception) {}
    }

    public static void onCompressedData(Packet packet) {
        try {
            byte dataType = packet.reader().readByte();
            // All bytes left after the type byte are copied into a separate stream, so each loader
            // reads only this block.
            byte[] dataBytes = new byte[packet.reader().available()];
            packet.reader().read(dataBytes);
            ByteArrayInputStream byteArrayInputStream;
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(dataBytes));
            if (dataType == 4) {
                ItemTemplate.load(dataInputStream, (byte)4);
                ItemTemplate.finishLoad();
            } else if (dataType == 1) {
                MonsterData.load(dataInputStream);
            } else if (dataType == 98) {
                // Type 98 also sets lastProbeTimeMs and decrements the pending load counter once
                // per block.
                GameData.load(dataInputStream);
                lastProbeTimeMs = 30;

                GameData.pendingLoads--;
            } else if (dataType == 97) {
                Message.load(dataInputStream);
            } else if (dataType == 96) {
                // Type 96 stores one name under the decimal text of its id byte and then refreshes
                // the item cache.
                byte id = dataInputStream.readByte();
                String text = dataInputStream.readUTF();
                Item2.names.put(id + "", text);
                ItemCache.refresh();
            } 
        } catch (Exception exception) {}
    }

    public static void onAccountName(Packet packet) {
        try {
            // The name is stored before the account refresh so that the refresh sees the new
            // value.
            Game.accountName = packet.reader().readUTF();
            Network.getInstance().refreshAccount();
        } catch (Exception exception) {}
    }

}
