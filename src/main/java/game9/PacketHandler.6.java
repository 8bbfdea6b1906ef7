/*
 * Decodes server packets and applies them to the client's shared state: character looks, the
 * player's items and shortcut slots, entry lists and windows, dialogs, chat lines, buff effects,
 * cached data-file versions and map restore. Each handler reads its fields in a fixed order from
 * packet.getStream(), so that order must match what the server writes, and one extra or missing
 * read shifts every later value. Handlers return nothing and write straight into static state on
 * GameScreen, Player, App, Config2 and ClientState. Each handler catches its own exceptions, so a
 * short packet stops processing partway and keeps any writes already made.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;

/**
 * Instance handlers use readDialog and readItem inherited from BaseHandler to decode embedded
 * records; the static handlers only read plain fields or use the private entry readers below.
 */
public final class PacketHandler extends BaseHandler {

    public short counter = 0;
    /**
     * Next index given to an item whose template is not already in Player.items; it starts at 0,
     * rises by one per such insert and is never reset here.
     */
    private static short lastSlot;
    public static int sharedState;
    public static int sharedIndex;

    /**
     * Packet layout: character id, kind, head, body, part count, then for each part a flag byte,
     * an optional embedded item record and a look short, followed by up to three optional look
     * shorts.
     */
    public final void updateWearing(Packet packet) {
        try {
            DataInputStream dataInputStream = packet.getStream();
            short s = dataInputStream.readShort();
            byte kind = dataInputStream.readByte();
            Character game;
            // An unknown character ends the handler with the rest of the packet unread.
            if ((game = Character.find((int) s, kind)) == null) {
                return;
            }
            String str = game.displayName;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("update charwearing name=");
            stringBuffer.append(str);
            stringBuffer.toString();
            game.setHead(dataInputStream.readShort());
            game.setBody(dataInputStream.readShort());
            // The count is a signed byte, so a value above 127 arrives negative and the array
            // allocation throws into the outer catch before any wearing is applied.
            short[] parts = new short[dataInputStream.readByte()];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = -1;
            }
            for (int i2 = 0; i2 < parts.length; i2++) {
                // The embedded item record is read only when the flag is 1 and the character is
                // the local player; other characters get just the look short.
                if (dataInputStream.readByte() == 1 && game == GameScreen.player) {
                    DataLoader comp = readDialog(packet);
                    // The inventory key is the part index as a string, so part 0 is stored under
                    // "0".
                    GameScreen.player.inventory.put("" + i2, comp);
                    // Only an item of slot type 1 copies its value into the player's
                    // mainItemValue.
                    if (comp.slotType == 1) {
                        GameScreen.player.mainItemValue = comp.itemValue;
                    }
                }
                parts[i2] = dataInputStream.readShort();
            }
            // Kind 1 goes through setOtherWearing and every other kind through setWearing,
            // matching the kind used in the lookup above.
            if (kind == 1) {
                game.setOtherWearing(parts);
            } else {
                game.setWearing(parts);
            }
            // Only the local player's change refreshes the open item screen, marks floating text
            // dirty and re-runs the task update.
            if (game == GameScreen.player) {
                if (App.currentScreen == App.itemScreen) {
                    for (int i3 = 0; i3 < App.itemScreen.items.size(); i3++) {
                        Display2 display = (Display2) App.itemScreen.items.elementAt(i3);
                        display.refresh();
                    }
                }
                FloatingText.dirty = true;
                Task.update(false);
            }
            // trailing looks are optional in the packet
            try {
                // Once the stream runs out, this read and every later one throws, so a packet
                // carrying only the costume leaves both accessory and aura at -1.
                s = dataInputStream.readShort();
            } catch (Exception exception) {
                s = -1;
            }
            // The setter is called even when the value is absent, receiving -1 in that case.
            game.setCostume(s);
            try {
                s = dataInputStream.readShort();
            } catch (Exception exception) {
                s = -1;
            }
            game.setAccessory(s);
            try {
                s = dataInputStream.readShort();
            } catch (Exception exception) {
                s = -1;
            }
            game.setAura(s);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Packet layout: a type byte, a signed length short, then that many bytes, which are written
     * to the record store under that type.
     */
    public static void handleBinaryData(Packet packet) {
        try {
            byte type = packet.getStream().readByte();
            byte[] data = null;
            short s = packet.getStream().readShort();
            // A length of 0 or less leaves data null, so the record store receives null rather
            // than an empty array; a length of 3 reads exactly three bytes.
            if (s > 0) {
                data = new byte[s];
                for (int i = 0; i < data.length; i++) {
                    data[i] = packet.getStream().readByte();
                }
            }
            App.recordStore.write(type, data);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The first byte picks the action: 0 shows the item in a popup, 1 adds it to the inventory, 2
     * changes an existing item's value and 3 removes an item and clears its slots.
     */
    public final void updateMapObject(Packet packet) {
        try {
            byte type = packet.getStream().readByte();
            if (type == 0 || type == 1) {
                Item item;
                // A null item ends the handler before the new-item flag is recomputed.
                if ((item = readItem(packet)) == null) {
                    return;
                }
                if (type == 0) {
                    Dialog3 tantrumGame = new Dialog3();
                    tantrumGame.setItem(item);
                    App.pushPopup(tantrumGame);
                } else if (type == 1) {
                    DataLoader loaded;
                    // If an item with the same template already exists, the new one takes that
                    // item's index and is inserted just before it; otherwise it takes lastSlot,
                    // for example lastSlot 4 gives index 4 and leaves lastSlot at 5.
                    if ((loaded = Item.findById(item.templateId)) != null) {
                        item.index = loaded.index;
                        Player.items.insertElementAt(item, Player.items.indexOf(loaded));
                    } else {
                        item.index = lastSlot;
                        lastSlot++;
                        Player.items.addElement(item);
                    }
                    // sort returns a list that replaces Player.items, so other holders of the old
                    // list do not see the new item.
                    Player.items = DataLoader.sort(Player.items);
                }
                if (type == 1) {
                    // Category 1 items with quantity 1 go onto a shortcut slot; quantity above 1
                    // only shows a gain popup; other categories only refresh the slots.
                    if (item.category == 1) {
                        if (item.quantity == 1) {
                            boolean f = false;
                            // The loop stops at the first empty slot on the current page; if the
                            // page is full, the item gets no shortcut. The bound uses the width of
                            // page 0 for every page.
                            for (int i = 0; i < Player.slots[0].length && !f; i++) {
                                Slot slot;
                                if ((slot = Player.slots[Player.page][i]).attribute == null) {
                                    Attribute att = new Attribute(item.templateId, (short) -1);
                                    att.index = item.index;
                                    att.iconId = item.iconId;
                                    att.special = item.category == 2;
                                    Player.setSlot(i, att, null);
                                    f = true;
                                }
                            }
                        } else if (item.quantity > 1) {
                            ImageHolder image = Item.iconFor(item.iconId);
                            Animation animation = null;
                            // The popup carries an icon animation only when the icon and its frame
                            // are loaded; otherwise it shows text alone.
                            if (image != null && image.frame != null) {
                                animation = new Animation(image.frame, ResourceLoader.width(image.frame.id), ResourceLoader.height(image.frame.id));
                            }
                            GameScreen.showPopupText(Strings.itemGainText, GameScreen.player.x, GameScreen.player.y - GameScreen.player.height, (byte) 2, animation, 0);
                        }
                    }
                    Player.refreshSlots();
                }
                // This runs for both type 0 and type 1. When the flag is already set, it is
                // rebuilt from the whole list: any item with quantity -1 keeps it set, unless it
                // is category 3 and Clock.now has reached Player.expireTime. Otherwise only this
                // item's quantity of -1 can set it.
                if (Player.hasNewItem) {
                    Player.hasNewItem = false;
                    for (int i = 0; i < Player.items.size(); i++) {
                        Item listed = (Item) Player.items.elementAt(i);
                        if (listed.quantity == -1 && (listed.category != 3 || Clock.now < Player.expireTime)) {
                            Player.hasNewItem = true;
                            break;
                        }
                    }
                } else if (item.quantity == -1) {
                    Player.hasNewItem = true;
                }
            }
            short s;
            Item found;
            // Type 2 reads the template id and, only when that item exists, its new value; an
            // unknown id leaves the value short unread, which is harmless because nothing is read
            // after it.
            if (type == 2 && (found = Item.findById(s = packet.getStream().readShort())) != null) {
                found.value = packet.getStream().readShort();
            }
            if (type == 3) {
                // Type 3 clears every slot on every page whose attribute has this template id
                // before removing the item itself, so no slot keeps pointing at the removed item.
                Item item = Item.findById(s = packet.getStream().readShort());
                for (int i = 0; i < Player.slots.length; i++) {
                    for (int k = 0; k < Player.slots[i].length; k++) {
                        Slot slot;
                        if ((slot = Player.slots[i][k]).attribute != null && slot.attribute.templateId == s) {
                            slot.attribute = null;
                        }
                    }
                }
                Player.items.removeElement(item);
                Player.refreshSlots();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The first byte selects the change: 0 shows a request, 1 removes one entry by id, 2 replaces
     * the whole list and 3 appends one entry.
     */
    public final void updateEntryList(Packet packet) {
        try {
            byte type = packet.getStream().readByte();
            if (type == 0) {
                Buff.showRequest(packet.getStream().readShort(), (byte) 0, packet.getStream().readUTF(), Strings.requestText, 0, 0);
                return;
            }
            if (type == 1) {
                int ok = packet.getStream().readInt();
                // Only the first entry with a matching id is removed, and the handler returns
                // right after.
                for (int i = 0; i < Player.entries.size(); i++) {
                    Buff entry = (Buff) Player.entries.elementAt(i);
                    if (entry.id == ok) {
                        Player.entries.removeElement(entry);
                        return;
                    }
                }
                return;
            }
            if (type == 2) {
                ObjectList list = new ObjectList();
                byte count = packet.getStream().readByte();
                // The count is a signed byte, so a negative value gives an empty list that still
                // replaces the current one.
                for (int i = 0; i < count; i++) {
                    Buff entry;
                    // readEntry returns null only when the id itself could not be read; a record
                    // that breaks later is still added with the fields read so far.
                    if ((entry = readEntry(packet)) != null) {
                        list.addElement(entry);
                    }
                }
                Player.entries = list;
                ChatState.updated = true;
                // The chat state is given the same list object as Player.entries, so later type 3
                // appends also reach it.
                ChatState.getInstance().entries = Player.entries;
                ChatState.getInstance().rebuild();
                // Prompt.silent suppresses showing only this one list, because it is cleared right
                // after.
                if (!Prompt.silent) {
                    ChatState.getInstance().show(App.gameCanvas);
                }
                Prompt.silent = false;
            } else {
                Buff entry;
                if (type == 3 && (entry = readEntry(packet)) != null) {
                    Player.entries.addElement(entry);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Packet layout: window type, title, kind, entry count, then entries whose format depends on
     * the type.
     */
    public final void openWindow(Packet packet) {
        try {
            byte type = packet.getStream().readByte();
            String str = packet.getStream().readUTF();
            byte kind = packet.getStream().readByte();
            ObjectList list = new ObjectList();
            byte count = packet.getStream().readByte();
            for (int i = 0; i < count; i++) {
                Buff entry = null;
                // Simple types are tested first, then type 9 with look stats; every other type
                // uses the full entry format.
                if (Dialog.isSimpleType(type)) {
                    entry = readSimpleEntry(packet);
                } else if (type == 9) {
                    entry = readEntryWithStats(packet);
                } else {
                    entry = readEntry(packet);
                }
                if (entry != null) {
                    list.addElement(entry);
                }
            }
            // Type 2 opens a ChatDialog, type 9 a PartyList, and any other type a general Dialog;
            // both dialogs are made non-closable only after show.
            if (type == 2) {
                ChatDialog.current = new ChatDialog(type, list, str, kind);
                ChatDialog.current.show(App.gameCanvas);
                ChatDialog.current.closable = false;
                return;
            }
            if (type == 9) {
                PartyList.current = new PartyList(list, (byte) 0, (byte) 0);
                PartyList.current.show(App.gameCanvas);
                return;
            }
            Dialog.current = new Dialog(type, list, str, kind);
            Dialog.current.show(App.gameCanvas);
            Dialog.current.closable = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Field order: int id, name, level, score, wins, losses, status byte, description, icon id.
     */
    private static Buff readEntry(Packet packet) {
        Buff entry = null;
        try {
            DataInputStream dataInputStream = packet.getStream();
            entry = new Buff(dataInputStream.readInt());
            entry.name = dataInputStream.readUTF();
            // isSelf is set only on an exact match with the player's display name, as compareTo is
            // case-sensitive.
            if (entry.name.compareTo(GameScreen.player.displayName) == 0) {
                entry.isSelf = true;
            }
            entry.level = dataInputStream.readShort();
            entry.score = dataInputStream.readShort();
            entry.wins = dataInputStream.readShort();
            entry.losses = dataInputStream.readShort();
            entry.status = dataInputStream.readByte();
            entry.description = dataInputStream.readUTF();
            entry.iconId = dataInputStream.readShort();
        } catch (Exception exception) {
            // An exception returns the entry with the fields read so far, or null if the id read
            // failed.
            exception.printStackTrace();
            return entry;
        }
        return entry;
    }

    /**
     * Field order: int id, name, six look shorts, then experience and money as ints.
     */
    private static Buff readEntryWithStats(Packet packet) {
        Buff entry = null;
        try {
            DataInputStream dataInputStream = packet.getStream();
            entry = new Buff(dataInputStream.readInt());
            entry.name = dataInputStream.readUTF();
            if (entry.name.compareTo(GameScreen.player.displayName) == 0) {
                entry.isSelf = true;
            }
            short s1 = dataInputStream.readShort();
            short s2 = dataInputStream.readShort();
            short s3 = dataInputStream.readShort();
            short s4 = dataInputStream.readShort();
            short s5 = dataInputStream.readShort();
            short s6 = dataInputStream.readShort();
            // A new Character that is not looked up in the world holds the looks, so the entry can
            // be drawn with that appearance.
            entry.character = new Character();
            entry.character.setHead(s1);
            entry.character.setBody(s2);
            entry.character.weaponLook = s3;
            entry.character.armorLook = s4;
            entry.character.hatLook = s5;
            entry.character.extraLook = s6;
            entry.character.experience = dataInputStream.readInt();
            entry.character.money = dataInputStream.readInt();
        } catch (Exception exception) {
            exception.printStackTrace();
            return entry;
        }
        return entry;
    }

    /**
     * Field order: short id, name, description, count, icon id; unlike the other readers, it never
     * sets isSelf.
     */
    private static Buff readSimpleEntry(Packet packet) {
        Buff entry = null;
        try {
            DataInputStream dataInputStream = packet.getStream();
            entry = new Buff(dataInputStream.readShort());
            entry.name = GameMidlet.normalize(dataInputStream.readUTF());
            entry.description = dataInputStream.readUTF();
            entry.count = dataInputStream.readShort();
            entry.iconId = dataInputStream.readShort();
        } catch (Exception exception) {
            exception.printStackTrace();
            return entry;
        }
        return entry;
    }

    /**
     * Packet layout: line type, text, tab byte, then an optional colour short.
     */
    public static void handleChatInfo(Packet packet) {
        try {
            byte type = packet.getStream().readByte();
            String utf = GameMidlet.normalize(packet.getStream().readUTF());
            ChatWindow chatWindow = null;
            byte tab = packet.getStream().readByte();
            ChatLine line = new ChatLine(utf, type);
            // Type 0 attaches to a chat window and type 1 to a party chat window for the tab; any
            // other type leaves the window null.
            if (type == 0) {
                chatWindow = BaseHandler.findChatWindow(tab);
            }

            if (type == 1) {
                chatWindow = BaseHandler.findPartyChatWindow(tab);
            }

            line.setWindow(chatWindow);
            // A missing colour keeps the line's default colour and is not treated as an error.
            try {
                line.color = packet.getStream().readShort();
            } catch (Exception e) {
            }
            Hud.addChatLine(line);
            StringBuffer sb = new StringBuffer();
            sb.append("vao day info server info=");
            sb.append(utf);
            sb.toString();
        } catch (Exception exception2) {
        }
    }

    /**
     * Reads a run of version shorts in fixed order and, for each data file, requests it from the
     * server when the version differs or loads the cached copy when it matches, then resumes the
     * login or server screen.
     */
    public static void loadDataFiles(Packet packet) {
        DataInputStream stream = null;
        try {
            short version;
            short s2 = packet.getStream().readShort();
            short versionPotion = packet.getStream().readShort();
            // a differing version requests the data from the server, a matching one loads the stored copy
            if (!App.useLocalData) {
                if (s2 != ClientState.monsterVersion) {
                    ClientState.getInstance().requestData((byte) 15);
                } else {
                    stream = DataCache.open("dataMon");
                    ItemInfo.load(stream, false);
                }
                if (versionPotion != ClientState.potionVersion) {
                    ClientState.getInstance().requestData((byte) 28);
                } else {
                    stream = DataCache.open("dataPotion");
                    Item3.load(stream, false, (byte) 4);
                }
            } else {
                Config2.skipDataCheck = true;
            }
            if ((version = packet.getStream().readShort()) != ClientState.attributeVersion) {
                ClientState.getInstance().requestData((byte) 2);
            } else {
                stream = DataCache.open("dataAttri");
                DataLoader.load(stream, false);
            }
            // This short is read and ignored; the read must stay so the later versions line up.
            packet.getStream().readShort();
            if ((version = packet.getStream().readShort()) != ClientState.mapNameVersion) {
                ClientState.getInstance().requestData((byte) 6);
            } else {
                stream = DataCache.open("dataNameMap");
                GameConfig.load(stream, false);
            }
            if ((version = packet.getStream().readShort()) != ClientState.questVersion) {
                ClientState.getInstance().requestData((byte) 7);
            } else {
                stream = DataCache.open("dataNamePotionquest");
                Quest.load(stream, false);
            }
            packet.getStream().readShort();
            // Images are never requested here: a new version clears the image cache, unless no
            // version was stored yet (-1), and saves the new number.
            if ((version = packet.getStream().readShort()) != ClientState.imageVersion) {
                if (ClientState.imageVersion != -1) {
                    GameMidlet.clearImageCache();
                }
                ClientState.imageVersion = version;
                DataCache.saveVersion(version, "VerdataImageSave");
            }
            if ((version = packet.getStream().readShort()) != ClientState.upgradeVersion) {
                ClientState.getInstance().requestData((byte) 12);
            } else {
                stream = DataCache.open("dataUpgradeSave");
                UpgradeSave.load(stream, false);
            }
            if ((version = packet.getStream().readShort()) != ClientState.clanPotionVersion) {
                ClientState.getInstance().requestData((byte) 29);
            } else {
                stream = DataCache.open("dataPotionClan");
                Item3.load(stream, false, (byte) 8);
            }
            // These steps run only after every version was read, whether files were loaded or
            // requested.
            EffectSpawner.ready = true;
            App.onDataLoaded();
            if (App.currentScreen == App.loginScreen) {
                // On the login screen the login is sent again with the typed username and
                // password; on the server screen the dialogs are refreshed.
                App.loginScreen.login(false, (byte) 0, App.loginScreen.userField.getText(), App.loginScreen.passField.getText());
            } else if (App.currentScreen == App.serverScreen) {
                Dialogs.refresh(true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Packet layout: type, an icon short only for type 21, title, message, option count, then per
     * option a kind, label, short, int value and look byte.
     */
    public static void handleDialog(Packet packet) {
        try {
            DataInputStream dataInputStream = packet.getStream();
            byte type = dataInputStream.readByte();
            short s = -1;
            if (type == 21) {
                s = dataInputStream.readShort();
            }
            // Hiding dialog icons forces the icon to -1 even when the packet carries one.
            if (GameScreen.hideDialogIcon) {
                s = -1;
            }
            String str = dataInputStream.readUTF();
            String message = dataInputStream.readUTF();
            Npc[] npcs = new Npc[dataInputStream.readByte()];
            for (int i = 0; i < npcs.length; i++) {
                byte kind = dataInputStream.readByte();
                String str2 = dataInputStream.readUTF();
                short s2 = dataInputStream.readShort();
                int ok = dataInputStream.readInt();
                byte look = dataInputStream.readByte();
                // Each option is an Npc whose id is its position in the list, placed at 0,0.
                npcs[i] = new Npc((short) i, kind, str2, 0, 0, s2, look);
                npcs[i].value = ok;
            }
            Npc menu = null;
            Dialog2 comp = new Dialog2();
            // Types 23 and 24 do not open a dialog: they add a menu Npc at the player's position
            // holding the options, differing only in the short 325 or 326 passed to it.
            if (type == 23) {
                menu = new Npc((short) -1, (byte) 4, Strings.npcMenuTitle, GameScreen.player.x, GameScreen.player.y, (short) 325, (byte) 4);
                menu.options = npcs;
                GameScreen.addNpc(menu);
                return;
            }
            if (type == 24) {
                menu = new Npc((short) -1, (byte) 4, Strings.npcMenuTitle, GameScreen.player.x, GameScreen.player.y, (short) 326, (byte) 4);
                menu.options = npcs;
                GameScreen.addNpc(menu);
                return;
            }
            // Type 22 is set up against the player and stored as the pending dialog instead of
            // being pushed.
            if (type == 22) {
                comp.setupFor(type, str, message, npcs, s, GameScreen.player);
                App.pendingDialog = comp;
                return;
            }
            comp.setup(type, str, message, npcs, s);
            App.pushDialog(comp);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only type 0 is handled: item type, text, cost, and an optional quantity byte.
     */
    public static void handleNotice(Packet packet) {
        try {
            byte type = packet.getStream().readByte();
            if (type != 0) {
                return;
            }

            short itemType = packet.getStream().readShort();
            String moonPurchase = packet.getStream().readUTF();
            short cost = packet.getStream().readShort();
            byte quantity = 0;

            // available() decides whether the quantity was sent; without it the quantity stays 0.
            if (packet.getStream().available() > 0) {
                quantity = packet.getStream().readByte();
            }

            Buff.showRequest(itemType, (byte) 3, moonPurchase, Strings.purchaseText, cost, quantity);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Packet layout: type, effect id, caster id, caster kind, source id, action, duration int,
     * target kind, target count, the target ids (each followed by an info block when it is the
     * local player), then a mode byte with an optional position block.
     */
    public static void handleUnitUpdate(Packet packet) {
        try {
            DataInputStream dataInputStream = packet.getStream();
            byte type = dataInputStream.readByte();
            short s = dataInputStream.readShort();
            short s2 = dataInputStream.readShort();
            byte kind = dataInputStream.readByte();
            short s3 = dataInputStream.readShort();
            short s4 = dataInputStream.readShort();
            int ok = dataInputStream.readInt();
            byte targetKind = dataInputStream.readByte();
            byte targetCount = dataInputStream.readByte();
            Character game;
            // Only for type 1, and only for a caster other than the local player, is the action
            // animation played.
            if (type == 1 && (game = Character.find((int) s2, kind)) != null && game != GameScreen.player) {
                game.playAction((byte) 1, s4, (short) 0);
            }
            // One EffectBuff instance is shared by every target, so a change to it later shows on
            // all of them.
            EffectBuff effect = new EffectBuff(s);
            effect.setDuration(ok);
            effect.sourceId = s3;
            ObjectList list = new ObjectList();
            for (int i = 0; i < targetCount; i++) {
                Character game2;
                if ((game2 = Character.find((int) dataInputStream.readShort(), targetKind)) != null) {
                    list.addElement(game2);
                    if (game2 == GameScreen.player) {
                        // The info block is read only when the resolved target is the local
                        // player: a count, then (byte, short) pairs added to the shared effect.
                        byte infoCount = dataInputStream.readByte();
                        for (int i2 = 0; i2 < infoCount; i2++) {
                            ItemSlot info = new ItemSlot(dataInputStream.readByte(), dataInputStream.readShort());
                            StringBuffer sb = new StringBuffer();
                            sb.append("info.id=");
                            sb.append(info.id);
                            sb.append(" value=");
                            sb.append(info.value);
                            sb.toString();
                            effect.infos.addElement(info);
                        }
                    }
                    // Effect id 2057 also applies state 3 with the effect's value before the buff
                    // is added.
                    if (effect.effectId == 2057) {
                        game2.applyState((short) 3, effect.value);
                    }
                    game2.addBuff(effect);
                }
            }
            byte mode;
            // Mode 3 adds a position x, y and range to the shared effect and refreshes each
            // target's buffs; other modes read nothing more.
            if ((mode = dataInputStream.readByte()) == 3) {
                s = dataInputStream.readShort();
                s2 = dataInputStream.readShort();
                s3 = dataInputStream.readShort();
                effect.hasPosition = true;
                effect.posX = s;
                effect.posY = s2;
                effect.range = s3;
                for (int i = 0; i < list.size(); i++) {
                    Character game2 = (Character) list.elementAt(i);
                    game2.refreshBuffs();
                }
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The map, viewport and scene are cleared before anything is read, so a failed read leaves an
     * empty scene; setState comes last so that it sees the new map, position and stats.
     */
    public static void restorePlayerState(Packet packet) {
        try {
            Config2.waitCount = 0;
            App.mapView.clear();
            App.viewport.position = App.viewport.homePosition;
            GameScreen.resetScene();
            App.mapView.mapId = packet.getStream().readByte();
            byte state = packet.getStream().readByte();
            GameScreen.player.pendingTarget = null;
            GameScreen.player.x = packet.getStream().readShort();
            GameScreen.player.y = packet.getStream().readShort();
            GameScreen.player.maxHp = packet.getStream().readInt();
            GameScreen.player.hp = packet.getStream().readInt();
            GameScreen.player.maxMp = packet.getStream().readInt();
            GameScreen.player.mp = packet.getStream().readInt();
            Config2.mapType = packet.getStream().readByte();
            Config2.zoneId = packet.getStream().readShort();
            Config2.restored = true;
            App.gameCanvas.setState(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Layout: character id, skill count, then that many skill ids, which replace the kind-0
     * character's skill array.
     */
    public static void setSkillList(Packet packet) {
        try {
            short s = packet.getStream().readShort();
            byte count = packet.getStream().readByte();
            Character game = Character.find((int) s, (byte) 0);
            game.skills = new short[count];
            for (int i = 0; i < count; i++) {
                game.skills[i] = packet.getStream().readShort();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * The length is a signed byte, so at most 127 bytes fit, and a value above 127 throws and
     * drops the packet silently.
     */
    public static void handleSaveData(Packet pk) {
        try {
            byte length = pk.getStream().readByte();
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = pk.getStream().readByte();
            }
            Buffer readDataFromSlot = new Buffer();
            readDataFromSlot.init(data, (byte) 0);
            App.pushBuffer(readDataFromSlot);
        } catch (Exception exception) {
        }
    }

    /**
     * Only response type 0 is handled: it resets the login screen to state 0 before showing the
     * received text.
     */
    public static void handleRequestResponse(Packet pk) {
        try {
            byte respType = pk.getStream().readByte();
            if (respType != 0) {
                return;
            }
            String respURL = pk.getStream().readUTF();
            App.loginScreen.state = 0;
            App.loginScreen.reset();
            App.showResponse(respURL);
        } catch (Exception exception) {
        }
    }

    /**
     * Every listed character whose id matches gets a status byte, plus an int time when the status
     * is non-zero; status 0 sets the time to 0.
     */
    public static void updateCharState(Packet packet) {
        try {
            short s = packet.getStream().readShort();
            for (int i = 0; i < ListCharScreen.characters.size(); i++) {
                Character game = (Character) ListCharScreen.characters.elementAt(i);
                if (game.id == s) {
                    game.statusType = packet.getStream().readByte();
                    if (game.statusType != 0) {
                        game.statusTime = packet.getStream().readInt();
                    } else {
                        game.statusTime = 0L;
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * A kind-1 character outside the visible horizontal range is given 0 hp and its target is
     * cleared; for example, with view.x 100 and width 240, x 400 is outside and x 300 is inside.
     */
    public static void resetCharTarget(Packet packet) {
        Character game;
        try {
            short s = packet.getStream().readShort();
            if ((game = Character.find((int) s, (byte) 1)) != null && (game.x < BaseScreen.view.x || game.x > BaseScreen.view.x + Display.screenWidth)) {
                game.hp = 0;
                game.setTarget((Character) null);
            }
        } catch (Exception exception) {
        }
    }
}
