/*
 * Decodes server packets and applies them to client state. Each handler reads fields from the
 * packet's data stream in a fixed order and writes the results into shared static state such as
 * Game, GameScreen, Collision, QuickSlots, Dialogs and the per-class tables. Most handlers are
 * static; handleSceneRequest, loadScene and handleInventoryWindow are instance methods, and the
 * first of these shares the instance fields pendingPacket and counter. handleSceneRequest either
 * parks a scene packet and its map id or passes it straight on to loadScene. Each handler catches
 * its own exceptions, so a short or malformed packet stops that handler partway and keeps whatever
 * it had already written.
 */
package game8;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends PacketHandlerBase {
    /**
     * Set by handleSceneRequest only when dispatchLocal accepts the new map id; it holds the
     * packet with its remaining scene fields still unread, so they stay reachable after the
     * handler returns.
     */
    public PacketReader pendingPacket = null;
    /**
     * Map id of the deferred scene request, stored alongside pendingPacket.
     */
    public short counter = 0;
    /**
     * Reset to 0 at the start of every scene request, before the new map id is read.
     */
    public static byte mode;
    /**
     * Set to true here only when a scene request is deferred rather than loaded at once.
     */
    public static boolean active;
    public static int tickCount;
    /**
     * Set to 30 each time a collision data block is loaded in handleStreamPacket.
     */
    public static int counter2;
    public static byte phase;

    /**
     * The first byte selects the operation. Operation 0 reads an object code, an owner id and x as
     * shorts, then y as a single byte. If no Character has that owner id, a new ObjectSpawn entity
     * is added; otherwise the existing character's spawn is updated in place. Operation 1 marks
     * the owning character. Any other type byte reads nothing more, and read errors are swallowed.
     */
    public static void handleObjectUpdate(PacketReader p) {
        try {
            byte objType = p.input().readByte();
            switch (objType) {
                case 0:
                    short objCode = p.input().readShort();
                    short owner = p.input().readShort();
                    short x = p.input().readShort();
                    byte y = p.input().readByte();
                    Character obs = Character.findById(owner);
                    if (obs == null) {
                        GameScreen.addEntity(new ObjectSpawn(objCode, owner, x, y));
                        break;
                    } else {
                        obs.updateSpawn(objCode, x, y);
                    }
                    break;
                case 1:
                    // This short is read only to advance the stream, so that the owner id is taken
                    // from the correct bytes.
                    p.input().readShort();
                    short owner2 = p.input().readShort();
                    Character obs2 = Character.findById(owner2);
                    if (obs2 == null) {
                        break;
                    }
                    obs2.marked = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a menu id, a title, a one-byte option count and then that many UTF strings, and stores
     * the built menu as the active menu. The count is a signed byte, so a wire value of 200
     * becomes -56; the array allocation then throws, and the exception is printed with no menu
     * created.
     */
    public static void handleMenuOptions2(PacketReader p) {
        try {
            short menuId = p.input().readShort();
            String title = p.input().readUTF();
            byte size = p.input().readByte();
            String[] opts = new String[size];
            for (int i = 0; i < opts.length; i++) {
                opts[i] = p.input().readUTF();
            }
            Game.activeMenu = Game.createMenu(opts, title, menuId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one byte is read from the packet. A fresh menu item and prompt replace any earlier
     * ones, and the extra prompt text is added only when that byte equals 1.
     */
    public static void handleOpenShop(PacketReader p) {
        try {
            byte size = p.input().readByte();
            Dialogs.menuItem = new MenuItem(Strings.menuLabel, 3, Game.menuStyle);
            Dialogs.prompt = new PromptDialog();
            Dialogs.prompt.setup(Strings.promptTitle, Strings.promptText, (short) 0, Dialogs.menuItem, Strings.promptConfirm);
            if (size == 1) {
                Dialogs.prompt.setExtra(Strings.promptExtra);
            }
            Game.showDialog(Dialogs.prompt);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the current map id into previousMapId before the new id is read. That way it names
     * the map being left, even if the new scene later fails to load.
     */
    public final void handleSceneRequest(PacketReader p) {
        try {
            mode = 0;
            Game.world.previousMapId = Game.world.mapId;
            short newId = p.input().readShort();
            // When dispatchLocal accepts the id, the packet is parked with its remaining fields
            // unread and loadScene is not called now. Otherwise loadScene consumes the rest of the
            // packet immediately.
            if (dispatchLocal(newId)) {
                counter = newId;
                pendingPacket = p;
                active = true;
                return;
            }
            loadScene(p, newId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map view and scene are cleared first. The template is then looked up by the decimal
     * string of the id, so id 42 uses the key "42".
     */
    public final void loadScene(PacketReader p, short id) {
        try {
            Game.mapView.clear();
            GameScreen.clearScene();
            ClientState ms = (ClientState) ClientState.templates.get(new StringBuffer().append(id).toString());
            // With no cached template, the map is requested and the handler returns. The scene is
            // already cleared, world.mapId keeps its old value, and the rest of the packet is left
            // unread.
            if (ms == null) {
                Camera.getInstance().requestMap(id);
                return;
            }
            Game.world.mapId = id;
            // The title is blanked here and set again only after every field has been read. A read
            // failure partway through therefore leaves an empty title.
            Hud.mapTitle = "";
            // The wire order is: zone byte, water count byte, x and y shorts, then hp, maxHp, mp
            // and maxMp as ints, then the map flag byte and the scene type byte. The order must
            // match the sender exactly.
            Game.mapView.zone = p.input().readByte();
            byte waterCount = p.input().readByte();
            GameScreen.player.moveTarget = null;
            GameScreen.player.x = p.input().readShort();
            GameScreen.player.y = p.input().readShort();
            // Setting the targets equal to the new position, with moveTarget cleared, leaves the
            // player standing at the arrival point rather than walking toward an old destination.
            GameScreen.player.targetX = GameScreen.player.x;
            GameScreen.player.targetY = GameScreen.player.y;
            GameScreen.player.hp = p.input().readInt();
            GameScreen.player.maxHp = p.input().readInt();
            GameScreen.player.mp = p.input().readInt();
            GameScreen.player.maxMp = p.input().readInt();
            byte mapFlag = p.input().readByte();
            // This tests the scene type of the map being left, because sceneType is overwritten
            // with the new value only after this cleanup.
            if (Collision.sceneType == 3) {
                GameScreen.player.inEvent = false;
            } else if (Collision.sceneType == 4) {
                LoginData.apply(LoginData.current);
            }
            Collision.sceneType = p.input().readByte();
            if (Collision.sceneType == 1 && isSpecialLevel()) {
                GameScreen.specialTimer = 60;
            }
            // Flag 1 loads tiles, background and particles from the template. The particle list is
            // always cleared, but it is refilled only when the map id is not 157, 159 or 161.
            // Particles are added by reference, one at a time.
            if (mapFlag == 1) {
                Collision.hasScene = true;
                Game.world.loadTiles(ms.tiles);
                Game.mapView.background = ms.background;
                Collision.particles.clear();
                if (!(Game.world.mapId == 157 || Game.world.mapId == 159 || Game.world.mapId == 161)) {
                    for (int i = 0; i < ms.particles.size(); i++) {
                        Collision.particles.add((Particle) ms.particles.get(i));
                    }
                }
            }
            // Flag 0 marks the map as having no scene. Scene types 5 and 8 then start their own
            // setups. Flag values other than 0 and 1 leave hasScene unchanged.
            if (mapFlag == 0) {
                Collision.hasScene = false;
                if (Collision.sceneType == 5) {
                    initScene(false);
                } else if (Collision.sceneType == 8) {
                    ForestScene.start();
                }
            }
            // The lock range comes from the template for every map flag, whereas the water count
            // is applied only for flag 1.
            Lock.startValue = ms.lockStart;
            Lock.endValue = ms.lockEnd;
            Lock.enabled = true;
            if (mapFlag == 1) {
                Game.mainScreen.applySceneFlag(waterCount);
            }
            byte hp = p.input().readByte();
            byte mp = p.input().readByte();
            Lock.level = p.input().readByte();
            // A negative hp byte, or a frozen game, removes the primary status instead of building
            // one from the two bytes.
            if (hp < 0 || Game.frozen) {
                GameScreen.primaryStatus = null;
            } else {
                GameScreen.primaryStatus = new Status(hp, mp);
            }
            // Only scene type 3 carries these trailing fields: a count, two bytes per entry and a
            // UTF message. A count of 2, for example, reads four bytes into a 2 by 2 table.
            if (Collision.sceneType == 3) {
                Camera.getInstance().setMode((byte) 0);
                Player.attackMode = Player.defaultMode;
                byte npcCount = p.input().readByte();
                Character.scenePairs = ArrayFactory.create2D(npcCount, 2);
                for (int i2 = 0; i2 < npcCount; i2++) {
                    for (int j = 0; j < 2; j++) {
                        Character.scenePairs[i2][j] = p.input().readByte();
                    }
                }
                Player.lastMessage = p.input().readUTF();
            }
            Hud.mapTitle = ms.title;
            // Type 4 attaches entity data at the player's current position and direction, and adds
            // a secondary status unless the game is frozen. A scene map of any type except 5
            // detaches the player and resets the action instead. Other cases leave the player's
            // attachment and status as they were.
            if (Collision.sceneType == 4) {
                GameScreen.player.attachment = new EntityData(GameScreen.player.bodyId, GameScreen.player.x, GameScreen.player.y, 0, (byte) GameScreen.player.direction);
                GameScreen.player.setAction(4, 3);
                GameScreen.player.actionState = 4;
                if (!Game.frozen) {
                    GameScreen.secondaryStatus = new Status((byte) 4, (byte) 0);
                }
            } else if (Collision.hasScene && Collision.sceneType != 5) {
                GameScreen.player.attachment = null;
                GameScreen.player.setAction(7, 7);
                GameScreen.secondaryStatus = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes one byte straight to the HUD mode.
     */
    public static void handleSetMode(PacketReader p) {
        try {
            Hud.setMode(p.input().readByte());
        } catch (Exception e) {
        }
    }

    /**
     * Operation 0 builds an item list dialog. Operation 1 updates the state byte of one entry
     * already held in ItemTable.
     */
    public static void handleItemList(PacketReader p) {
        try {
            byte op = p.input().readByte();
            if (op == 0) {
                String titleRef = p.input().readUTF();
                byte n = p.input().readByte();
                ObjectList items = new ObjectList();
                for (int i = 0; i < n; i++) {
                    // Java evaluates constructor arguments left to right. The wire order is
                    // therefore two strings, two ints, a short and a byte, matching the argument
                    // order.
                    ItemDef it = new ItemDef(p.input().readUTF(), p.input().readUTF(), p.input().readInt(), p.input().readInt(), p.input().readShort(), p.input().readByte());
                    items.add(it);
                }
                Game.showDialog(Game.createItemList(titleRef, items));
            } else if (op == 1) {
                byte idx = p.input().readByte();
                // A missing table or an out-of-range index returns before the state byte is read.
                if (ItemTable.entries == null || idx < 0 || idx >= ItemTable.entries.size()) {
                    return;
                }
                ItemDef it2 = (ItemDef) ItemTable.entries.get(idx);
                it2.state = p.input().readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each option has a type byte, then two UTF lines for types 0 and 2 or four for type 1, then
     * an action byte. For any other type, lines stays null and no strings are read. The count is
     * sign-extended from a byte, so a negative count adds nothing.
     */
    public static void handleShopList(PacketReader p) {
        try {
            ObjectList items = new ObjectList();
            int n = p.input().readByte();
            for (int i = 0; i < n; i++) {
                DialogOption e = new DialogOption();
                e.type = p.input().readByte();
                if (e.type == 0 || e.type == 2) {
                    e.lines = new String[2];
                    e.lines[0] = p.input().readUTF();
                    e.lines[1] = p.input().readUTF();
                } else if (e.type == 1) {
                    e.lines = new String[4];
                    e.lines[0] = p.input().readUTF();
                    e.lines[1] = p.input().readUTF();
                    e.lines[2] = p.input().readUTF();
                    e.lines[3] = p.input().readUTF();
                }
                e.action = p.input().readByte();
                items.add(e);
                // The dialog is created and shown once per option, each time from the list built
                // so far. With three options it is shown three times, and the last showing holds
                // all three.
                Game.showDialog(Game.createOptionList(items));
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Reads a monster id and a drop count, then four bytes per drop: a short item id, a quantity
     * byte and a rate byte. The table is stored under the decimal string of the monster id.
     */
    public static void handleLootTable(PacketReader p) {
        try {
            short monsterId = p.input().readShort();
            byte dropCount = p.input().readByte();
            MonsterInfo drops = new MonsterInfo(dropCount);
            for (int i = 0; i < drops.drops.length; i++) {
                drops.drops[i] = new Drop();
                drops.drops[i].itemId = p.input().readShort();
                drops.drops[i].quantity = p.input().readByte();
                drops.drops[i].rate = p.input().readByte();
            }
            Speaker.lootTables.put(new StringBuffer().append(monsterId).toString(), drops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The NPC is looked up with kind 0. Its state is reset to 0 before anything else is read, so a
     * failed read leaves it at 0.
     */
    public static void handleNpcState(PacketReader p) {
        try {
            short id = p.input().readShort();
            Character npc = Character.findByIdAndKind(id, (byte) 0);
            if (npc == null) {
                return;
            }
            int stateValue = 0;
            npc.state = 0;
            npc.stateTime = p.input().readInt();
            byte state = p.input().readByte();
            // Wire state 1 maps to 6, and 2 or 3 map to 1. Any other value up to 10, including 0
            // and negative values, maps to 4. So 7 gives 4, while 12 returns early and leaves the
            // state at 0.
            if (state == 1) {
                stateValue = 6;
            } else if (state == 2 || state == 3) {
                stateValue = 1;
            } else if (state <= 10) {
                stateValue = 4;
            } else {
                return;
            }
            npc.state = stateValue;
        } catch (Exception e) {
        }
    }

    /**
     * After the shared type byte and title, type 0 shows a yes/no confirmation. Type 1 reads a
     * list, and type 2 shows the title as a message on the main screen.
     */
    public static void handleMenuData(PacketReader p) {
        try {
            byte menuType = p.input().readByte();
            String title = p.input().readUTF();
            if (menuType == 0) {
                ObjectList opts = new ObjectList();
                opts.add(DialogBox.yesOption);
                opts.add(DialogBox.noOption);
                Game.showConfirm(title, opts, true);
            } else if (menuType == 1) {
                ObjectList items = new ObjectList();
                byte size = p.input().readByte();
                for (int i = 0; i < size; i++) {
                    byte type = p.input().readByte();
                    String s = p.input().readUTF();
                    short nameKey = p.input().readShort();
                    // The loop position becomes the item's second constructor argument, so each
                    // entry records its place in the list.
                    Item item = new Item(type, (short) i, nameKey, (short) 0, (byte) 0, (byte) 0);
                    item.name = s;
                    items.add(item);
                }
                ListScreen screen1 = new ListScreen();
                screen1.setup(title, items, null, true);
                Game.openList(screen1);
            } else if (menuType == 2) {
                // The main screen is activated first, only when it is not already current, so the
                // message appears over it.
                if (Game.currentScreen != Game.mainScreen) {
                    Game.mainScreen.activate();
                }
                Game.showMessage(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleObjectFlag(PacketReader p) {
        try {
            short id = p.input().readShort();
            // Looks up the object with kind 2. The flag byte is read before the null check, and
            // onFlagChanged runs only after the new flag is stored.
            Character obj = Character.findByIdAndKind(id, (byte) 2);
            byte flag = p.input().readByte();
            if (obj == null) {
                return;
            }
            obj.flag = flag;
            obj.onFlagChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the new speed together with the current Game.tick at which it was received.
     */
    public static void handleObjectSpeed(PacketReader p) {
        try {
            short id = p.input().readShort();
            byte type = p.input().readByte();
            Character obj = Character.findByIdAndKind(id, type);
            short speed = p.input().readShort();
            if (obj == null) {
                return;
            }
            obj.speed = speed;
            obj.speedTime = Game.tick;
        } catch (Exception e) {
        }
    }

    /**
     * Reads a part id and an item short. Only part 0, the head, and part 6, through setExtraPart,
     * change the object; other part ids are read and ignored.
     */
    public static void handleObjectPart(PacketReader p) {
        try {
            short id = p.input().readShort();
            byte type = p.input().readByte();
            Character obj = Character.findByIdAndKind(id, type);
            if (obj == null) {
                return;
            }
            byte partId = p.input().readByte();
            short item = p.input().readShort();
            if (obj.charId == GameScreen.player.charId) {
                new StringBuffer().append("vao chuannnnnnnnnnnnn ").append((int) partId).append("  part=").append((int) item).toString();
            }
            if (partId == 0) {
                obj.headPart = item;
            }
            if (partId == 6) {
                obj.setExtraPart(item);
            }
        } catch (Exception e) {
        }
    }

    public final void handleInventoryWindow(PacketReader p) {
        try {
            byte invOp = p.input().readByte();
            if (invOp == 2) {
                // Centres a panel of panelWidth plus 130 on the display, clamped at zero. With
                // centerX 120 and panelWidth 200, this gives 120 minus 165, which is -45, clamped
                // to 0.
                int startX = Display.centerX - (DisplayConfig.panelWidth + 130) / 2;
                if (startX < 0) {
                    startX = 0;
                }
                Game.inventoryScreen = new Screen(startX, (byte) 0);
                ObjectList menuItems = new ObjectList();
                menuItems.add(new TabButton(Strings.tabLabel0, null, Game.inventoryScreen, (byte) 0));
                // setTabs receives the list after only the first tab has been added. The same list
                // object then receives the remaining tabs in the order 1, 2, 5, 6, 3, followed by
                // the inventory box.
                Game.inventoryScreen.setTabs(menuItems);
                menuItems.add(new TabButton(Strings.tabLabel1, null, Game.inventoryScreen, (byte) 1));
                menuItems.add(new TabButton(Strings.tabLabel2, null, Game.inventoryScreen, (byte) 2));
                menuItems.add(new TabButton(Strings.tabLabel5, null, Game.inventoryScreen, (byte) 5));
                menuItems.add(new TabButton(Strings.tabLabel6, null, Game.inventoryScreen, (byte) 6));
                menuItems.add(new TabButton(Strings.tabLabel3, null, Game.inventoryScreen, (byte) 3));
                Game.inventoryBox = new DialogBox(Strings.inventoryTitle, Player.inventory, (byte) 5, startX);
                Game.inventoryBox.init();
                menuItems.add(Game.inventoryBox);
                Game.inventoryScreen.selectedTab = 0;
                Game.inventoryScreen.show(Game.mainScreen);
                Game.inventoryScreen.layout();
            } else if (invOp == 3) {
                if (Game.inventoryScreen == null) {
                    return;
                }
                byte tabType = p.input().readByte();
                int itemCount = p.input().readShort();
                ObjectList inv = new ObjectList();
                for (int i = 0; i < itemCount; i++) {
                    // After each entry read by readNpcDef come a price int, a data int and a price
                    // type byte.
                    Item item = readNpcDef(p);
                    item.price = p.input().readInt();
                    item.applyData(p.input().readInt());
                    item.priceType = p.input().readByte();
                    inv.add(item);
                }
                Game.inventoryScreen.setItems(tabType, inv);
            } else if (invOp == 8) {
                // Only a count is read. The slot id array stays all zeros, and no slot bytes come
                // from the packet.
                int n = p.input().readByte();
                byte[] slotIds = new byte[n];
                for (int i2 = 0; i2 < n; i2++) {
                    slotIds[i2] = 0;
                }
                SelectionPanel panel = new SelectionPanel();
                panel.setup(slotIds, (byte) 1);
                Game.openSelection(panel);
            } else if (invOp == 9) {
                if (Game.inventoryScreen == null) {
                    return;
                }
                byte tabType2 = p.input().readByte();
                int itemCount2 = p.input().readShort();
                ObjectList inv2 = new ObjectList();
                for (int i3 = 0; i3 < itemCount2; i3++) {
                    byte itemType = p.input().readByte();
                    Item item2 = null;
                    // Each entry starts with its own type byte. Type 3 uses readNpcDef, and other
                    // types use readItemEntry. For types other than 4 and 7, readItemEntry returns
                    // null; setting the price then throws, the exception is caught, and the whole
                    // list is discarded.
                    if (itemType == 3) {
                        item2 = readNpcDef(p);
                    } else {
                        item2 = readItemEntry(p, itemType);
                    }
                    item2.price = p.input().readInt();
                    item2.applyData(p.input().readInt());
                    item2.priceType = p.input().readByte();
                    inv2.add(item2);
                }
                Game.inventoryScreen.setItems(tabType2, inv2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads slot, id and amount as shorts. Type 4 fills the item from its pet template and type 7
     * from its quest template. Any other type, or any exception, returns null.
     */
    private static Item readItemEntry(PacketReader p, byte type) {
        try {
            short slot = p.input().readShort();
            short id = p.input().readShort();
            short amount = p.input().readShort();
            Item item = null;
            if (type == 4) {
                PetTemplate pet = PetTemplate.get(id);
                item = new Item(type, pet.iconId, id);
                item.slot = slot;
                item.quantity = amount;
                item.name = pet.name;
                item.label = pet.name;
                // For a deferred pet template, the data is applied now when possible. When
                // applyData returns false, the item is queued in PetTemplate.pending.
                if (pet.deferred) {
                    if (!item.applyData(pet.dataId)) {
                        PetTemplate.pending.add(item);
                    }
                } else {
                    item.setAttributes(pet.attributes);
                }
            } else if (type == 7) {
                // Quest templates are keyed by the decimal string of the id.
                ItemTemplate quest = (ItemTemplate) Item.questItems.get(new StringBuffer().append(id).toString());
                item = new Item(type, quest.iconId, id);
                item.slot = slot;
                item.quantity = amount;
                item.name = quest.name;
                item.label = quest.name;
                item.setAttributes(quest.attributes);
            }
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Operations 13 to 19 drive the Gauge and operations 8 to 12 drive the Panel. Operations 17,
     * 19 and 12 use the existing instance, so if none was created first they throw and the
     * exception is printed. Slot indexes come straight from the packet, so an out-of-range index
     * also throws.
     */
    public static void handleQuickSlots(PacketReader p) {
        try {
            byte slotOp = p.input().readByte();
            if (slotOp == 13) {
                Gauge.instance = new Gauge((byte) 8);
                Gauge.instance.show(Game.mainScreen);
            } else if (slotOp == 14) {
                byte slotIndex = p.input().readByte();
                short itemId = p.input().readShort();
                byte itemType = p.input().readByte();
                short invIndex = p.input().readShort();
                Item invItem = Item.find(itemType, itemId, Player.inventory);
                if (invItem != null) {
                    byte invType = invItem.category;
                    // The inventory item's category is kept only for item type 3; every other type
                    // is stored with category 5.
                    if (itemType != 3) {
                        invType = 5;
                    }
                    Item qsItem = new Item(itemType, invItem.typeId, invItem.iconId, invIndex, invType, invItem.grade);
                    QuickSlots.slots[slotIndex] = qsItem;
                }
            } else if (slotOp == 15) {
                for (int i = 0; i < QuickSlots.slots.length; i++) {
                    QuickSlots.slots[i] = null;
                }
            } else if (slotOp == 16) {
                String info = p.input().readUTF();
                Game.showMessage(info);
            } else if (slotOp == 17) {
                byte result = p.input().readByte();
                Gauge.instance.message = p.input().readUTF();
                // A result byte of 1 sets resultState 1; every other value sets 3.
                if (result == 1) {
                    Gauge.instance.resultState = 1;
                } else {
                    Gauge.instance.resultState = 3;
                }
            } else if (slotOp == 19) {
                Gauge.instance.step = p.input().readByte();
            } else if (slotOp == 8) {
                Panel.instance = new Panel();
                Panel.instance.init();
                Panel.instance.show(Game.mainScreen);
            } else if (slotOp == 9) {
                byte slotIndex2 = p.input().readByte();
                short itemId2 = p.input().readShort();
                byte itemType2 = p.input().readByte();
                short invIndex2 = p.input().readShort();
                // Type 104 bypasses the inventory. It is built from ItemInfo with category 0, and
                // the handler returns.
                if (itemType2 == 104) {
                    Item passive = ItemInfo.getById(itemId2);
                    Item qsItem2 = new Item(itemType2, passive.typeId, passive.iconId, invIndex2, (byte) 0, passive.grade);
                    QuickSlots.slots[slotIndex2] = qsItem2;
                    return;
                }
                Item invItem2 = Item.find(itemType2, itemId2, Player.inventory);
                if (invItem2 != null) {
                    byte invType2 = invItem2.category;
                    if (itemType2 != 3) {
                        invType2 = 5;
                    }
                    Item qsItem3 = new Item(itemType2, invItem2.typeId, invItem2.iconId, invIndex2, invType2, invItem2.grade);
                    QuickSlots.slots[slotIndex2] = qsItem3;
                }
            } else if (slotOp == 10) {
                for (int i2 = 0; i2 < QuickSlots.slots.length; i2++) {
                    QuickSlots.slots[i2] = null;
                }
            } else if (slotOp == 11) {
                String info2 = p.input().readUTF();
                Game.showMessage(info2);
            } else if (slotOp == 12) {
                byte result2 = p.input().readByte();
                Panel.instance.message = p.input().readUTF();
                if (result2 == 1) {
                    Panel.instance.resultState = 1;
                } else {
                    Panel.instance.resultState = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Operation 2 creates and resets the bitmap only when it is missing, and then loads bytes into
     * it. Operation 3 always resets the bitmap before showing it. Operation 1 closes the dialog.
     */
    public static void handleSaveData(PacketReader p) {
        try {
            byte saveOp = p.input().readByte();
            if (saveOp == 2) {
                if (Game.saveBitmap == null) {
                    Game.saveBitmap = new Bitmap();
                    Game.saveBitmap.reset();
                }
                // The length is a signed byte, so a wire value above 127 becomes negative and the
                // array allocation throws. The exception is swallowed.
                int len = p.input().readByte();
                byte[] data = new byte[len];
                for (int i = 0; i < len; i++) {
                    data[i] = p.input().readByte();
                }
                Game.saveBitmap.setData(data);
            } else if (saveOp == 3) {
                if (Game.saveBitmap == null) {
                    Game.saveBitmap = new Bitmap();
                }
                Game.saveBitmap.reset();
                Game.showDialog(Game.saveBitmap);
            } else if (saveOp == 1) {
                Game.closeDialog();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The category byte is used only when a new panel is created; an existing panel keeps its own
     * category.
     */
    public static void handleShortTable(PacketReader p) {
        try {
            byte category = p.input().readByte();
            byte tableOp = p.input().readByte();
            if (tableOp == 2) {
                if (Game.itemPanel == null) {
                    Game.itemPanel = new ItemPanel(category);
                    Game.itemPanel.open((short[][]) null);
                }
                // Each pair is 3 bytes: a short code followed by a flag byte. A count of 4
                // therefore reads 12 bytes.
                byte pairCount = p.input().readByte();
                short[] codes = new short[pairCount];
                byte[] flags = new byte[pairCount];
                for (int i = 0; i < pairCount; i++) {
                    codes[i] = p.input().readShort();
                    flags[i] = p.input().readByte();
                }
                Game.itemPanel.consumeItems(codes, flags);
            } else if (tableOp == 3) {
                if (Game.itemPanel == null) {
                    Game.itemPanel = new ItemPanel(category);
                }
                // Rows are jagged, and each row carries its own short column count. For example,
                // row counts 3 and 1 read 2 plus 8 plus 4 bytes after the row count.
                short rowCount = p.input().readShort();
                short[][] rows = new short[rowCount][];
                for (int i2 = 0; i2 < rowCount; i2++) {
                    short colCount = p.input().readShort();
                    rows[i2] = new short[colCount];
                    for (int j = 0; j < colCount; j++) {
                        rows[i2][j] = p.input().readShort();
                    }
                }
                Game.itemPanel.open(rows);
                Game.showDialog(Game.itemPanel);
            } else if (tableOp == 1) {
                Game.closeDialog();
            }
        } catch (Exception e) {
        }
    }

    public static void handleStreamPacket(PacketReader p) {
        try {
            byte packetType = p.input().readByte();
            // Copies everything that available() reports after the type byte into a private
            // buffer. The selected loader then reads from its own stream, and the packet stream is
            // drained whatever the loader consumes.
            byte[] buff = new byte[p.input().available()];
            p.input().read(buff);
            ByteArrayInputStream bis = new ByteArrayInputStream(buff);
            DataInputStream dis = new DataInputStream(bis);
            if (packetType == 4) {
                PetTemplate.load(dis, (byte) 4);
                PetTemplate.rebuild();
            } else if (packetType == 1) {
                MonsterCatalog.load(dis);
            } else if (packetType == 98) {
                // After collision data loads, counter2 is set to 30 and the count of pending
                // collision loads is decremented.
                Collision.load(dis);
                counter2 = 30;
                Collision.pendingLoads--;
            } else if (packetType == 97) {
                Controller.load(dis);
            } else if (packetType == 96) {
                // Stores one description keyed by the decimal string of the byte k, then refreshes
                // the slot info.
                byte k = dis.readByte();
                String s = dis.readUTF();
                Item.descriptions.put(new StringBuffer().append(k).toString(), s);
                SlotInfo.refresh();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the stored player name and then refreshes the camera singleton.
     */
    public static void handleNameUpdate(PacketReader p) {
        try {
            Game.playerName = p.input().readUTF();
            Camera.getInstance().refresh();
        } catch (Exception e) {
        }
    }
}
