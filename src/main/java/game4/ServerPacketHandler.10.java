/*
 * Decodes server packets and applies them to the client's shared static game state: actors,
 * renderer, map, hotbar, shop, dialogs and loaded data tables. Each handler reads its fields from
 * packet.stream() in a fixed order, so a handler must consume every field it skips past, or later
 * reads land on the wrong bytes. Most handlers catch every exception and either ignore it or print
 * it, so a short or malformed packet stops a handler partway and keeps whatever it already wrote.
 * A map load runs as handleMapLoad then loadMap, unless triggerEvent defers it. In that case the
 * packet and map id are parked in the instance fields and active is set. The shop handler builds
 * its item lists through readMonsterInfo and readItem.
 */
package game4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Instance fields hold one deferred map load, and the static fields are flags and counters shared
 * with the rest of the client.
 */
public final class ServerPacketHandler
extends BaseHandler {
    /**
     * Packet parked by handleMapLoad when triggerEvent accepts the new map id; its stream has
     * already consumed that id, so the remaining fields are positioned exactly where loadMap
     * starts reading.
     */
    public Packet pendingPacket = null;
    /**
     * Despite the name, handleMapLoad stores the deferred next map id here, always together with
     * pendingPacket.
     */
    public short flags = 0;
    /**
     * Reset to 0 at the start of every handleMapLoad, whether or not the load is deferred.
     */
    public static byte mode;
    /**
     * Set true at the same moment pendingPacket and flags are filled for a deferred map load.
     */
    public static boolean active;
    public static int pendingCount;
    /**
     * Set to 30 in handleCompressedData right after the command 98 game-data block loads.
     */
    public static int count;
    public static byte phase;

    /**
     * The first byte selects the update. 0 moves an existing player or queues a new ObjectSpawn
     * with the Renderer, and 1 marks a player as removed. Any other value reads nothing further.
     * Exceptions are swallowed, so a truncated body leaves the actor untouched.
     */
    public static void handleObjectUpdate(Packet packet) {
        try {
            ObjectSpawn spawn;
            byte updateType = packet.stream().readByte();
            if (updateType == 0) {
                short mapX = packet.stream().readShort();
                short direction = packet.stream().readShort();
                short playerId = packet.stream().readShort();
                byte state = packet.stream().readByte();
                // The lookup key is the second short of the body, even though it is named
                // direction. The first and third shorts and the state go to applyMove or to the
                // spawn.
                Actor actor = Actor.findOwnedPlayer(direction);
                if (actor == null) {
                    spawn = new ObjectSpawn(mapX, direction, playerId, state);
                    Renderer.addObject(spawn);
                } else {
                    actor.applyMove(mapX, playerId, state);
                }
            } else if (updateType == 1) {
                // Read and discarded only to advance the stream, so the next short is the id used
                // for the lookup.
                packet.stream().readShort();
                short playerId = packet.stream().readShort();
                Actor act = Actor.findOwnedPlayer(playerId);
                if (act == null) {
                    return;
                }
                // Only the removed flag is set here; the actor object itself stays where it is.
                act.removed = true;
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Layout is a width short, a title string, a count byte, then that many UTF strings. The count
     * byte is signed, so a value of 3 reads three strings, while a negative value throws before
     * any string is read. In that case the trace is printed and dialogStrings keeps its previous
     * value.
     */
    public static void handleStringArray(Packet packet) {
        try {
            short textWidth = packet.stream().readShort();
            String title = packet.stream().readUTF();
            String[] arr = new String[packet.stream().readByte()];
            for (int i = 0; i < arr.length; ++i) {
                arr[i] = packet.stream().readUTF();
            }
            Game.dialogStrings = Game.createText(arr, title, textWidth);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new confirm button and a new WindowFrame on every call, replacing any earlier
     * Dialogs.frame. setup must run before addText so the extra edit text is appended to a
     * configured frame, and it appears only when the byte is 1.
     */
    public static void handleMenuOpen(Packet packet) {
        try {
            byte edit = packet.stream().readByte();
            Dialogs.confirmButton = new Button(Strings.menuButtonText, 3, Game.menuListener);
            Dialogs.frame = new WindowFrame();
            Dialogs.frame.setup(Strings.menuFrameTitle, Strings.menuFrameText, (short)0, Dialogs.confirmButton, Strings.menuFrameFooter);
            if (edit == 1) {
                Dialogs.frame.addText(Strings.menuEditText);
            }
            Game.showWindow(Dialogs.frame);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Decides whether the map switch runs now or is deferred until later, based on triggerEvent
     * for the new id.
     */
    public final void handleMapLoad(Packet packet) {
        try {
            ServerPacketHandler.mode = 0;
            // Copied before the new id is read, so previousMapId names the map being left even
            // when the load is deferred or the map is not cached yet.
            Game.currentMap.previousMapId = Game.currentMap.mapId;
            short nextMapId = packet.stream().readShort();
            if (ServerPacketHandler.triggerEvent(nextMapId)) {
                this.flags = nextMapId;
                // No further fields are read here, which keeps the stream positioned right after
                // the map id for a later loadMap call.
                this.pendingPacket = packet;
                ServerPacketHandler.active = true;
            } else {
                this.loadMap(packet, nextMapId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Precondition: the packet stream is positioned just after the map id. The view and targets
     * are reset before the cache check, so they are cleared even on a miss. On a miss the map is
     * requested from the network and the rest of the packet is left unread, with mapId unchanged.
     */
    public final void loadMap(Packet packet, short nextMapId) {
        try {
            Game.mapView.reset();
            Renderer.clearTargets();
            // The cache key is the decimal text of the id, so map 42 is looked up as "42".
            ClientState clientState = (ClientState)ClientState.cache.get(new StringBuffer().append(nextMapId).toString());
            if (clientState == null) {
                Network.getInstance().requestMap(nextMapId);
                return;
            }
            // mapId changes only once the cached state is known to exist, which keeps it
            // consistent with the layout loaded below.
            Game.currentMap.mapId = nextMapId;
            ChatState.mapTitle = "";
            Game.mapView.zone = packet.stream().readByte();
            byte flag = packet.stream().readByte();
            // Clearing moveTarget and copying the new position into destX and destY stops any walk
            // carried over from the previous map.
            Renderer.player.moveTarget = null;
            Renderer.player.x = packet.stream().readShort();
            Renderer.player.y = packet.stream().readShort();
            Renderer.player.destX = Renderer.player.x;
            Renderer.player.destY = Renderer.player.y;
            Renderer.player.hp = packet.stream().readInt();
            Renderer.player.maxHp = packet.stream().readInt();
            Renderer.player.mp = packet.stream().readInt();
            Renderer.player.maxMp = packet.stream().readInt();
            byte mapType = packet.stream().readByte();
            // zoneType still holds the previous map's value at this point, so these branches undo
            // arena mode or a special state belonging to the map being left. Only after that is
            // the new type read.
            if (GameData.zoneType == 3) {
                Renderer.player.arenaMode = false;
            } else if (GameData.zoneType == 4) {
                StateManager.setState(StateManager.defaultState);
            }
            GameData.zoneType = packet.stream().readByte();
            // Starts a 60-unit bonus timer only for zone type 1 when isBonusLevel agrees.
            if (GameData.zoneType == 1 && ServerPacketHandler.isBonusLevel()) {
                Renderer.bonusTimer = 60;
            }
            // For mapType 1 the layout, tiles and particles come from the cached ClientState.
            // mapEffects is cleared before copying so effects do not pile up across loads.
            if (mapType == 1) {
                GameData.instanced = true;
                Game.currentMap.loadData(clientState.layout);
                Game.mapView.tiles = clientState.tiles;
                GameData.mapEffects.clear();
                // Maps 157, 159 and 161 keep an empty mapEffects list; every other map receives
                // each cached particle.
                if (Game.currentMap.mapId != 157 && Game.currentMap.mapId != 159 && Game.currentMap.mapId != 161) {
                    for (int i = 0; i < clientState.particles.size(); ++i) {
                        Particle particle = (Particle)clientState.particles.get(i);
                        GameData.mapEffects.add(particle);
                    }
                }
            }
            // For mapType 0 only instanced is cleared, plus zone-specific setup: 5 sets up the
            // scroller and 8 starts the cutscene. Other mapType values leave instanced as it was.
            if (mapType == 0) {
                GameData.instanced = false;
                if (GameData.zoneType == 5) {
                    ServerPacketHandler.setupScroller(false);
                } else if (GameData.zoneType == 8) {
                    Cutscene.start();
                }
            }
            // Camera bounds come from the cached state for every map type, not only instanced
            // ones.
            Camera.boundX = clientState.boundX;
            Camera.boundY = clientState.boundY;
            Camera.bounded = true;
            if (mapType == 1) {
                // The flag byte was read earlier to keep the stream in order, but it is applied
                // only here, after the new tiles are in place.
                Game.mainScreen.applyMapFlag(flag);
            }
            byte mapX = packet.stream().readByte();
            byte vending = packet.stream().readByte();
            Camera.followMode = packet.stream().readByte();
            // Both target bytes are always read so the stream stays aligned. A negative first
            // byte, for example -1, or hidden targets leaves no map target.
            if (mapX < 0 || Game.targetsHidden) {
                Renderer.mapTarget = null;
            } else {
                Renderer.mapTarget = new MapTarget(mapX, vending);
            }
            // These fields exist in the packet only for zone type 3. Examples: teamSize 3 reads 3
            // × 2 = 6 bytes into arenaTeams, then the arena name.
            if (GameData.zoneType == 3) {
                Network.getInstance().sendState((byte)0);
                World.currentView = World.arenaView;
                byte teamSize = packet.stream().readByte();
                Actor.arenaTeams = ArrayFactory.create2D(teamSize, 2);
                for (int u = 0; u < teamSize; ++u) {
                    for (int v = 0; v < 2; ++v) {
                        Actor.arenaTeams[u][v] = packet.stream().readByte();
                    }
                }
                World.arenaName = packet.stream().readUTF();
            }
            // The title was blanked at the start and is set only at the end, so a load that throws
            // midway leaves it empty rather than showing the old map's name.
            ChatState.mapTitle = clientState.mapName;
            // Zone 4 attaches a MapObject copy of the player at the current position and sets its
            // action. Otherwise, in instanced maps outside zone 5, any attachment and event target
            // are cleared instead.
            if (GameData.zoneType != 4) {
                if (GameData.instanced && GameData.zoneType != 5) {
                    Renderer.player.attachedObject = null;
                    Renderer.player.setAction(7, 7);
                    Renderer.eventTarget = null;
                }
            } else {
                Renderer.player.attachedObject = new MapObject(Renderer.player.appearance, Renderer.player.x, Renderer.player.y, 0, (byte)Renderer.player.direction);
                Renderer.player.setAction(4, 3);
                Renderer.player.actionState = 4;
                if (!Game.targetsHidden) {
                    Renderer.eventTarget = new MapTarget((byte)4, (byte)0);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single byte passed through to ChatState.applyFlags; errors are ignored.
     */
    public static void handleFlagUpdate(Packet packet) {
        try {
            byte flags = packet.stream().readByte();
            ChatState.applyFlags(flags);
        }
        catch (Exception e2) {
        }
    }

    /**
     * Type 0 builds and shows a new item table, and type 1 changes the state of one entry already
     * in ItemTable.items. Any other type reads nothing more.
     */
    public static void handleDialogUpdate(Packet packet) {
        try {
            ItemTable itemCache;
            byte type = packet.stream().readByte();
            if (type == 0) {
                String count = packet.stream().readUTF();
                byte itemCount = packet.stream().readByte();
                ObjectList items = new ObjectList();
                for (int i = 0; i < itemCount; ++i) {
                    // Java evaluates constructor arguments left to right. The wire order per item
                    // is therefore two strings, two ints, a short and a byte, matching the
                    // argument order.
                    items.add(new ItemDef(packet.stream().readUTF(), packet.stream().readUTF(), packet.stream().readInt(), packet.stream().readInt(), packet.stream().readShort(), packet.stream().readByte()));
                }
                itemCache = Game.createItemTable(count, items);
                Game.showWindow(itemCache);
            } else if (type == 1) {
                byte slot = packet.stream().readByte();
                if (ItemTable.items == null) {
                    return;
                }
                // Bounds check on the signed slot byte: with 4 items, slots 0 to 3 pass, while 4
                // or -1 return without reading the state byte.
                if (slot < 0 || slot >= ItemTable.items.size()) {
                    return;
                }
                ItemDef item = (ItemDef)ItemTable.items.get(slot);
                item.state = packet.stream().readByte();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleOptionsList(Packet packet) {
        try {
            ObjectList options = new ObjectList();
            // The count is a signed byte, so a negative value skips the loop and nothing is shown.
            int count = packet.stream().readByte();
            for (int i = 0; i < count; ++i) {
                Result dialog;
                DialogOption option = new DialogOption();
                option.type = packet.stream().readByte();
                // Types 0 and 2 carry two strings and type 1 carries four. Any other type carries
                // none and leaves texts unset, but the action byte below is still read for every
                // type.
                if (option.type == 0 || option.type == 2) {
                    option.texts = new String[2];
                    option.texts[0] = packet.stream().readUTF();
                    option.texts[1] = packet.stream().readUTF();
                } else if (option.type == 1) {
                    option.texts = new String[4];
                    option.texts[0] = packet.stream().readUTF();
                    option.texts[1] = packet.stream().readUTF();
                    option.texts[2] = packet.stream().readUTF();
                    option.texts[3] = packet.stream().readUTF();
                }
                option.action = packet.stream().readByte();
                options.add(option);
                dialog = Game.createOptionsDialog(options);
                Game.showWindow(dialog);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Reads a key short and a drop count byte, then three fields per drop: item id short, amount
     * byte and chance byte. The table is stored only after every drop is read, under the decimal
     * text of the key, replacing any earlier table for that key.
     */
    public static void handleTableData(Packet packet) {
        try {
            short slot = packet.stream().readShort();
            byte count = packet.stream().readByte();
            MonsterInfo table = new MonsterInfo(count);
            for (int i = 0; i < table.drops.length; ++i) {
                table.drops[i] = new Drop();
                table.drops[i].itemId = packet.stream().readShort();
                table.drops[i].amount = packet.stream().readByte();
                table.drops[i].chance = packet.stream().readByte();
            }
            CharPartData.monsterInfos.put(new StringBuffer().append(slot).toString(), table);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only actors of kind 0 are updated; an unknown id returns before reading the hit points. The
     * state is reset to 0 and then remapped from the wire byte. Examples: 1 becomes 6, 2 or 3
     * become 1, 5 or 0 become 4, and 12 stays 0.
     */
    public static void handleNpcState(Packet packet) {
        try {
            int id = packet.stream().readShort();
            Actor npc = Actor.find((int)id, (byte)0);
            if (npc == null) {
                return;
            }
            npc.state = 0;
            npc.hitPoints = packet.stream().readInt();
            int state = packet.stream().readByte();
            if (state == 1) {
                npc.state = 6;
            } else if (state == 2 || state == 3) {
                npc.state = 1;
            } else if (state <= 10) {
                npc.state = 4;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * The type byte and title are always read. Type 0 shows a yes/no menu, type 1 opens an item
     * window, and type 2 shows the title as a message. For type 2 the main screen is hidden first
     * whenever another screen is active.
     */
    public static void handleChatOrMenu(Packet packet) {
        try {
            byte type = packet.stream().readByte();
            String title = packet.stream().readUTF();
            if (type == 0) {
                ObjectList options = new ObjectList();
                options.add(DialogBox.yesOption);
                options.add(DialogBox.noOption);
                Game.showMenu(title, options, true);
            } else if (type == 1) {
                String vel;
                short stack;
                byte itemType;
                Item2 item;
                ObjectList items = new ObjectList();
                // Each entry is a type byte, a name and a stack short. The loop index becomes the
                // item's id, so the first item gets 0.
                int slot = packet.stream().readByte();
                for (int i = 0; i < slot; ++i) {
                    itemType = packet.stream().readByte();
                    vel = packet.stream().readUTF();
                    stack = packet.stream().readShort();
                    item = new Item2(itemType, (short)i, stack, (short)0, (byte)0, (byte)0);
                    item.name = vel;
                    items.add(item);
                }
                ItemWindow itemWindow = new ItemWindow();
                itemWindow.setup(title, items, null, true);
                Game.openScreen(itemWindow);
            } else if (type == 2) {
                if (Game.activeScreen != Game.mainScreen) {
                    Game.mainScreen.hide();
                }
                Game.showMessage(title);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up an actor of kind 2, stores the flag byte as its status flags, then calls onRespawn
     * so the new flags take effect. Unknown ids are ignored.
     */
    public static void handleObjectFlag(Packet packet) {
        try {
            int objectId = packet.stream().readShort();
            Actor actor = Actor.find((int)objectId, (byte)2);
            byte flags = packet.stream().readByte();
            if (actor == null) {
                return;
            }
            actor.statusFlags = (byte)flags;
            actor.onRespawn();
        }
        catch (Exception e) {
        }
    }

    /**
     * The id, kind and value are all read before the null check. The short value becomes
     * lastDamage and is stamped with Game.currentTime, so the time always matches the latest hit.
     */
    public static void handleObjectHealth(Packet packet) {
        try {
            short direction;
            Actor actor;
            int objectId = packet.stream().readShort();
            int type = packet.stream().readByte();
            actor = Actor.find((int)objectId, (byte)type);
            direction = packet.stream().readShort();
            if (actor == null) {
                return;
            }
            actor.lastDamage = direction;
            actor.damageTime = Game.currentTime;
        }
        catch (Exception exception) {
        }
    }

    /**
     * Unknown actors return before the part fields are read. Type 0 sets bodyPart, type 6 goes
     * through setPart, and other types are read and ignored.
     */
    public static void handleObjectPart(Packet packet) {
        try {
            int objectId = packet.stream().readShort();
            byte sprite = packet.stream().readByte();
            Actor actor = Actor.find((int)objectId, (byte)sprite);
            if (actor == null) {
                return;
            }
            byte type = packet.stream().readByte();
            short part = packet.stream().readShort();
            if (actor.id == Renderer.player.id) {
                // debug text for the local player; the result is not used
                new StringBuffer("vao chuannnnnnnnnnnnn ").append(type).append("  part=").append(part).toString();
            }
            if (type == 0) {
                actor.bodyPart = part;
            }
            if (type == 6) {
                actor.setPart(part);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Sub-type 2 builds the shop screen, 3 and 9 fill one of its tabs, and 8 opens a zero-filled
     * Buffer screen. Any other value reads nothing further.
     */
    public final void handleShopPacket(Packet packet) {
        try {
            byte subType = packet.stream().readByte();
            if (subType == 2) {
                // Centres a panel menuWidth + 130 wide, using integer division. Example: centerX
                // 120 and menuWidth 150 give 120 - 140 = -20, which is clamped to 0.
                int shopX = Layout.centerX - (DisplayConfig.menuWidth + 130) / 2;
                if (shopX < 0) {
                    shopX = 0;
                }
                Game.shopScreen = new Screen(shopX, (byte)0);
                ObjectList shopButtons = new ObjectList();
                Button2 b1 = new Button2(Strings.shopTab0, null, Game.shopScreen, (byte)0);
                shopButtons.add(b1);
                // setTabs receives the list after only the first button. The remaining buttons and
                // the dialog are added to that same list object afterwards.
                Game.shopScreen.setTabs(shopButtons);
                Button2 b2 = new Button2(Strings.shopTab1, null, Game.shopScreen, (byte)1);
                shopButtons.add(b2);
                Button2 b3 = new Button2(Strings.shopTab2, null, Game.shopScreen, (byte)2);
                shopButtons.add(b3);
                // Buttons carry ids 0, 1, 2, 5, 6, 3 in that order, so a button's id is not its
                // list position.
                Button2 b4 = new Button2(Strings.shopTab5, null, Game.shopScreen, (byte)5);
                shopButtons.add(b4);
                Button2 b5 = new Button2(Strings.shopTab6, null, Game.shopScreen, (byte)6);
                shopButtons.add(b5);
                Button2 b6 = new Button2(Strings.shopTab3, null, Game.shopScreen, (byte)3);
                shopButtons.add(b6);
                Game.shopDialog = new DialogBox(Strings.shopDialogTitle, World.inventory, (byte)5, shopX);
                Game.shopDialog.prepare();
                shopButtons.add(Game.shopDialog);
                // Tab 0 is selected before open and refresh so the first refresh draws a defined
                // tab.
                Game.shopScreen.selectedTab = 0;
                Game.shopScreen.open(Game.mainScreen);
                Game.shopScreen.refresh();
                return;
            }
            if (subType == 3) {
                // Tab data arriving before sub-type 2 has built the screen is dropped without
                // reading the rest of the packet.
                if (Game.shopScreen == null) {
                    return;
                }
                byte tab = packet.stream().readByte();
                short itemCount = packet.stream().readShort();
                ObjectList items = new ObjectList();
                for (int i = 0; i < itemCount; ++i) {
                    Item2 item;
                    item = ServerPacketHandler.readMonsterInfo(packet);
                    // Each entry ends with a price int, an amount int and a price-type byte, after
                    // the fields consumed by readMonsterInfo.
                    item.price = packet.stream().readInt();
                    item.setAmount(packet.stream().readInt());
                    item.priceType = packet.stream().readByte();
                    items.add(item);
                }
                Game.shopScreen.setTabItems(tab, items);
                return;
            }
            if (subType == 8) {
                // Only the length byte comes from the packet; the array contents are zeros.
                byte[] data = new byte[packet.stream().readByte()];
                for (int i = 0; i < data.length; ++i) {
                    data[i] = 0;
                }
                Buffer buffer = new Buffer();
                buffer.setData(data, (byte)1);
                Game.openScreen(buffer);
                return;
            }
            if (subType == 9) {
                short itemCount;
                if (Game.shopScreen == null) {
                    return;
                }
                byte tab = packet.stream().readByte();
                itemCount = packet.stream().readShort();
                ObjectList items = new ObjectList();
                // Each entry starts with a type byte: 3 is read by readMonsterInfo, and any other
                // value by readItem. readItem yields null for types other than 4 and 7, so the
                // price assignment then throws, and the catch ends the handler with the tab
                // unchanged.
                for (int i = 0; i < itemCount; ++i) {
                    Item2 item = null;
                    byte itemType = packet.stream().readByte();
                    if (itemType == 3) {
                        item = ServerPacketHandler.readMonsterInfo(packet);
                    } else {
                        item = ServerPacketHandler.readItem(packet, itemType);
                    }
                    item.price = packet.stream().readInt();
                    item.setAmount(packet.stream().readInt());
                    item.priceType = packet.stream().readByte();
                    items.add(item);
                }
                Game.shopScreen.setTabItems(tab, items);
                return;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three shorts are read before branching, so the stream advances the same way for every
     * type. Type 4 builds from ItemTemplate. Type 7 builds from Item2.records, keyed by the
     * decimal text of the id. Any exception, including a missing template, returns null.
     */
    private static Item2 readItem(Packet packet, byte itemType) {
        try {
            short qty = packet.stream().readShort();
            short equip = packet.stream().readShort();
            short upgrade = packet.stream().readShort();
            Item2 item = null;
            if (itemType == 4) {
                ItemTemplate itemType2 = ItemTemplate.get(equip);
                item = new Item2(itemType, itemType2.icon, equip);
                item.quantity = qty;
                item.upgrade = upgrade;
                item.name = itemType2.name;
                item.displayName = itemType2.name;
                if (itemType2.dynamic) {
                    // For dynamic templates the option data is parsed here. When addOptions
                    // reports false, the item is queued in ItemTemplate.pendingItems instead.
                    if (!item.addOptions(itemType2.optionData)) {
                        ItemTemplate.pendingItems.add(item);
                    }
                } else {
                    item.setOptions(itemType2.options);
                }
            } else if (itemType == 7) {
                Item2 itemType2 = (ItemRecord)Item2.records.get(new StringBuffer().append(equip).toString());
                item = new Item2(itemType, itemType2.icon, equip);
                item.quantity = qty;
                item.upgrade = upgrade;
                item.name = itemType2.name;
                item.displayName = itemType2.name;
                item.setOptions(itemType2.options);
            }
            return item;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The type byte dispatches. 13, 17 and 19 drive Gauge.current, while 8 and 12 drive
     * Panel.current. 9 and 14 fill a hotbar slot, 10 and 15 clear the hotbar, and 11 and 16 show a
     * message. Types 17, 19 and 12 need the gauge or panel created by an earlier 13 or 8;
     * otherwise the null access is caught and printed.
     */
    public static void handleItemSlot(Packet packet) {
        try {
            Item2 invItem;
            byte level;
            byte type = packet.stream().readByte();
            if (type == 13) {
                Gauge.current = new Gauge((byte)8);
                Gauge.current.open(Game.mainScreen);
                return;
            }
            if (type == 14) {
                // Slot layout: hotbar index byte, inventory index short, slot type byte, equip
                // short. The hotbar index is not range-checked, so an out-of-range value throws
                // and is printed.
                byte hb = packet.stream().readByte();
                short invIndex = packet.stream().readShort();
                byte slotType = packet.stream().readByte();
                short slotEquip = packet.stream().readShort();
                Item2 ni = Item2.find(slotType, invIndex, World.inventory);
                if (ni != null) {
                    // Slot type 3 keeps the found item's level; any other type is fixed at 5. For
                    // example, a type 1 item of level 2 is shown as level 5.
                    level = ni.level;
                    if (slotType != 3) {
                        level = 5;
                    }
                    invItem = new Item2(slotType, ni.itemId, ni.icon, slotEquip, level, ni.attributes);
                    Hotbar.slots[hb] = invItem;
                }
                return;
            }
            if (type == 15) {
                for (short nn = 0; nn < Hotbar.slots.length; nn = (short)(nn + 1)) {
                    Hotbar.slots[nn] = null;
                }
                return;
            }
            if (type == 16) {
                String timeData = packet.stream().readUTF();
                Game.showMessage(timeData);
                return;
            }
            if (type == 17) {
                byte timeSource = packet.stream().readByte();
                String text = packet.stream().readUTF();
                Gauge.current.message = text;
                if (timeSource == 1) {
                    // A time source of 1 sets status 1; any other value sets status 3.
                    Gauge.current.status = 1;
                } else {
                    Gauge.current.status = 3;
                }
                return;
            }
            if (type == 19) {
                byte gaugeMax = packet.stream().readByte();
                Gauge.current.value = (byte)gaugeMax;
                return;
            }
            if (type == 8) {
                Panel.current = new Panel();
                Panel.current.init();
                Panel.current.open(Game.mainScreen);
                return;
            }
            if (type == 9) {
                byte hb = packet.stream().readByte();
                short invIndex = packet.stream().readShort();
                byte slotType = packet.stream().readByte();
                short slotEquip = packet.stream().readShort();
                // Slot type 104 is resolved through Item.findById rather than the inventory and is
                // always given level 0.
                if (slotType == 104) {
                    Item2 xItem = Item.findById(invIndex);
                    Item2 item = new Item2(slotType, xItem.itemId, xItem.icon, slotEquip, (byte)0, xItem.attributes);
                    Hotbar.slots[hb] = item;
                    return;
                }
                Item2 found = Item2.find(slotType, invIndex, World.inventory);
                if (found != null) {
                    level = found.level;
                    if (slotType != 3) {
                        level = 5;
                    }
                    invItem = new Item2(slotType, found.itemId, found.icon, slotEquip, level, found.attributes);
                    Hotbar.slots[hb] = invItem;
                }
                return;
            }
            if (type == 10) {
                for (int m = 0; m < Hotbar.slots.length; ++m) {
                    Hotbar.slots[m] = null;
                }
                return;
            }
            if (type == 11) {
                String timeData = packet.stream().readUTF();
                Game.showMessage(timeData);
                return;
            }
            if (type == 12) {
                byte timeSource = packet.stream().readByte();
                String text = packet.stream().readUTF();
                Panel.current.message = text;
                if (timeSource == 1) {
                    Panel.current.status = 1;
                } else {
                    Panel.current.status = 3;
                }
                return;
            }
        }
        catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    /**
     * Command 2 feeds data into a Bitmap, creating and resetting it only when none exists yet, and
     * does not show it. Command 3 resets and shows the Bitmap, and 1 closes the dialog.
     */
    public static void handleByteData(Packet packet) {
        try {
            byte command = packet.stream().readByte();
            if (command == 2) {
                if (Game.bitmap == null) {
                    Game.bitmap = new Bitmap();
                    Game.bitmap.reset();
                }
                // A length byte followed by that many bytes. A negative length throws, and the
                // exception is swallowed.
                byte[] bmpData = new byte[packet.stream().readByte()];
                for (int i = 0; i < bmpData.length; ++i) {
                    bmpData[i] = packet.stream().readByte();
                }
                Game.bitmap.setData(bmpData);
            } else if (command == 3) {
                if (Game.bitmap == null) {
                    Game.bitmap = new Bitmap();
                }
                Game.bitmap.reset();
                Game.showWindow(Game.bitmap);
            } else if (command == 1) {
                Game.closeDialog();
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * The first byte is used only when a new Collision is created; an existing one keeps its
     * original argument. Sub-type 2 sets cells, 3 sets the grid and shows the window, and 1 closes
     * the dialog.
     */
    public static void handleShortArray(Packet packet) {
        try {
            byte command = packet.stream().readByte();
            byte subType = packet.stream().readByte();
            if (subType == 2) {
                if (Game.collision == null) {
                    Game.collision = new Collision(command);
                    Game.collision.setGrid((short[][])null);
                }
                // Each cell is an id short followed by a type byte, so a count of 3 consumes 9
                // bytes.
                byte arraySize = packet.stream().readByte();
                short[] cmdIds = new short[arraySize];
                byte[] cmdTypes = new byte[arraySize];
                for (int i = 0; i < arraySize; ++i) {
                    cmdIds[i] = packet.stream().readShort();
                    cmdTypes[i] = packet.stream().readByte();
                }
                Game.collision.setCells(cmdIds, cmdTypes);
            } else if (subType == 3) {
                if (Game.collision == null) {
                    Game.collision = new Collision(command);
                }
                // Rows are length-prefixed. Example: 2 rows with lengths 3 and 1 read 2 + 2 + 6 +
                // 2 + 2 = 14 bytes after the row count.
                short arraySize = packet.stream().readShort();
                short[][] hotbarData = new short[arraySize][];
                for (int i = 0; i < arraySize; ++i) {
                    short dataLen = packet.stream().readShort();
                    hotbarData[i] = new short[dataLen];
                    for (int j = 0; j < dataLen; ++j) {
                        hotbarData[i][j] = packet.stream().readShort();
                    }
                }
                Game.collision.setGrid(hotbarData);
                Game.showWindow(Game.collision);
            } else if (subType == 1) {
                Game.closeDialog();
            }
        }
        catch (Exception ex) {
        }
    }

    public static void handleCompressedData(Packet packet) {
        try {
            byte command = packet.stream().readByte();
            // the rest of the packet is read through its own stream
            byte[] payload = new byte[packet.stream().available()];
            packet.stream().read(payload);
            ByteArrayInputStream bais = new ByteArrayInputStream(payload);
            DataInputStream dis = new DataInputStream(bais);
            // The command byte picks which loader parses the copied stream; unknown commands
            // ignore the payload.
            if (command == 4) {
                ItemTemplate.load(dis, (byte)4);
                ItemTemplate.refresh();
            } else if (command == 1) {
                MonsterData.load(dis);
            } else if (command == 98) {
                GameData.load(dis);
                ServerPacketHandler.count = 30;
                // Reached only if GameData.load returns normally, so a failed load does not
                // decrement loadCounter.
                GameData.loadCounter--;
            } else if (command == 97) {
                Dialog4.load(dis);
            } else if (command == 96) {
                byte index = dis.readByte();
                String text = dis.readUTF();
                // The name is stored under the decimal text of the signed index byte, for example
                // "5", before the item cache is rebuilt from it.
                Item2.names.put(new StringBuffer().append(index).toString(), text);
                ItemCache.reload();
            }
        }
        catch (Exception e5) {
        }
    }

    /**
     * The name is stored before confirmName is sent, so the confirmation always follows the
     * updated playerName.
     */
    public static void handleUsername(Packet packet) {
        try {
            String nick = packet.stream().readUTF();
            Game.playerName = nick;
            Network.getInstance().confirmName();
        }
        catch (Exception e) {
        }
    }

}
