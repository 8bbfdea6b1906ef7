/*
 * Decodes server packets for a game client: each handler reads fields from the packet's input
 * stream in a fixed order and writes them into shared static state such as GameScreen.localPlayer,
 * Player's friend and item lists, the quick slots, DataVersions and Game's current screen and
 * dialogs. Because fields are read one after another, the read order in each method is the wire
 * format, and reading one field too many or too few shifts every later field. Each handler catches
 * its own exceptions, so a malformed packet stops that handler partway and keeps whatever state
 * was already assigned. Private readers turn one list entry into an Actor and are shared by the
 * friend-list and list-dialog handlers.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;

public final class ServerPacketHandler
        extends BaseHandler {

    public short flags = 0;
    public static int count;
    public static int pendingCount;
    /**
     * Supplies uid values to items that onItemUpdate subtype 1 adds when no item with the same
     * itemId exists yet; it starts at 0 and grows by one for each new item.
     */
    private static short nextItemId;

    /**
     * Applies an equipment update to one character found by id and type: position, then a count of
     * part slots, each with a flag byte, an optional worn-item record and a part id, then up to
     * three costume ids. Both loops run partCount times, so the -1 fill is overwritten by every
     * part id that is read.
     */
    public final void onCharacterWearing(Packet p) {
        try {
            short charId = p.input().readShort();
            byte charType = p.input().readByte();
            Character target;
            // If no character matches, the rest of the packet is not read at all.
            if ((target = Character.findById((int) charId, charType)) != null) {
                String name = target.displayName;
                new StringBuffer("update charwearing name=").append(name).toString();
                target.setX(p.input().readShort());
                target.setY(p.input().readShort());
                byte partCount;
                short[] parts = new short[partCount = p.input().readByte()];
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = -1;
                }
                for (int i = 0; i < partCount; i++) {
                    // The item record is parsed only when the flag is 1 and target is the local
                    // player; otherwise reading moves straight on to the part id.
                    if (p.input().readByte() == 1 && target == GameScreen.localPlayer) {
                        Item worn = readWornItem(p);
                        // Keys in wornItems are the slot index as a decimal string, so index 3
                        // becomes "3".
                        GameScreen.localPlayer.wornItems.put(new StringBuffer().append(i).toString(), worn);
                        // Only slot 1 copies a weapon class to the local player.
                        if (worn.slot == 1) {
                            GameScreen.localPlayer.weaponClass = worn.weaponClass;
                        }
                    }
                    parts[i] = p.input().readShort();
                }
                // Character type 1 sends the parts to setMonsterParts, and any other type sends
                // them to setParts.
                if (charType == 1) {
                    target.setMonsterParts(parts);
                } else {
                    target.setParts(parts);
                }
                if (target == GameScreen.localPlayer) {
                    // Equip rows are refreshed only while the equip screen is showing, but the HUD
                    // flag and the preview update run for the local player either way.
                    if (Game.currentScreen == Game.equipScreen) {
                        for (int i = 0; i < Game.equipScreen.rows.size(); i++) {
                            ((EquipRow) Game.equipScreen.rows.get(i)).refresh();
                        }
                    }
                    Hud.dirty = true;
                    EquipPreview.update(false);
                }
                // Trailing costume fields are optional and default to -1
                short top;
                try {
                    top = p.input().readShort();
                } catch (Exception e) {
                    top = -1;
                }
                target.setCostumeTop(top);
                // Each of the three reads fails on its own, so a packet that ends after the top id
                // still sets middle and bottom to -1.
                short middle;
                try {
                    middle = p.input().readShort();
                } catch (Exception e) {
                    middle = -1;
                }
                target.setCostumeMiddle(middle);
                short bottom;
                try {
                    bottom = p.input().readShort();
                } catch (Exception e) {
                    bottom = -1;
                }
                target.setCostumeBottom(bottom);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a kind byte and a length-prefixed byte block and passes both to Game.dataReceiver. A
     * length of zero or less leaves data null, so for example length 0 calls handle(kind, null)
     * rather than passing an empty array.
     */
    public static void onDataPacket(Packet p) {
        try {
            byte kind = p.input().readByte();
            short length = p.input().readShort();
            byte[] data = null;
            if (length > 0) {
                data = new byte[length];
                for (int i = 0; i < data.length; i++) {
                    data[i] = p.input().readByte();
                }
            }
            Game.dataReceiver.handle(kind, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maintains Player.friends according to a leading action byte: 0 queues a friend-request
     * notice, 1 removes a friend by id, 2 replaces the whole list and shows the friend panel, and
     * 3 appends one entry. Any other action byte reads nothing further.
     */
    public final void onSkillUpdate(Packet p) {
        try {
            byte b = p.input().readByte();
            if (b == 0) {
                short skillId = p.input().readShort();
                String name = p.input().readUTF();
                // Notice kind 0 carries the friend-request text, and its last two arguments are
                // zero, unlike the invite notice in onInviteRequest.
                Actor.addNotice(skillId, (byte) 0, name, Strings.friendRequest, 0, 0);
            } else if (b == 1) {
                int skillTypeId = p.input().readInt();
                // Removes at most the first actor whose id matches, and the break stops the loop
                // from indexing further into a list that has just shrunk.
                for (int i = 0; i < Player.friends.size(); i++) {
                    Actor i2 = (Actor) Player.friends.get(i);
                    if (i2.id == skillTypeId) {
                        Player.friends.remove(i2);
                        break;
                    }
                }
            } else if (b == 2) {
                ObjectList skillList = new ObjectList();
                // The count is a signed byte, so a value of 200 arrives as -56 and the loop adds
                // nothing.
                byte friendCount = p.input().readByte();
                for (int i = 0; i < friendCount; i++) {
                    Actor character = readCharacterEntry(p);
                    // readCharacterEntry returns null only when reading the id fails, so an entry
                    // that was only partly read is still added.
                    if (character != null) {
                        skillList.add(character);
                    }
                }
                Player.friends = skillList;
                FriendPanel.loaded = true;
                // The panel holds the same list object as Player.friends, so later adds and
                // removes from actions 1 and 3 act on it directly.
                FriendPanel.getInstance().entries = Player.friends;
                FriendPanel.getInstance().refresh();
                // suppressPanel skips showing the panel for one list load and is then cleared, so
                // the next full list shows the panel again.
                if (!FriendRequestState.suppressPanel) {
                    FriendPanel.getInstance().show(Game.mainCanvas);
                }
                FriendRequestState.suppressPanel = false;
            } else if (b == 3) {
                Actor friend = readCharacterEntry(p);
                if (friend != null) {
                    Player.friends.add(friend);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a list header (a type, a title, a count byte that is only handed to the dialog, and a
     * second byte used as the number of entries), then that many entries. The type picks the entry
     * layout: short-list types use readShortEntry, type 9 uses readMonsterEntry, and all others
     * use readCharacterEntry. The type then picks the window: 2 gives a ListDialog, 9 a
     * MonsterListDialog, and any other type a Dialog.
     */
    public final void onNpcList(Packet p) {
        try {
            byte type = p.input().readByte();
            String title = p.input().readUTF();
            byte count = p.input().readByte();
            ObjectList list = new ObjectList();
            byte subType = p.input().readByte();
            for (int i = 0; i < subType; i++) {
                Actor entry = null;
                if (Dialog.isShortListType(type)) {
                    entry = readShortEntry(p);
                } else if (type == 9) {
                    entry = readMonsterEntry(p);
                } else {
                    entry = readCharacterEntry(p);
                }
                if (entry != null) {
                    list.add(entry);
                }
            }
            if (type == 2) {
                ListDialog.instance = new ListDialog(type, list, title, count);
                ListDialog.instance.show(Game.mainCanvas);
                ListDialog.instance.modal = false;
            } else if (type == 9) {
                // Monster lists are shown without the title or the count.
                MonsterListDialog.instance = new MonsterListDialog(list, (byte) 0, (byte) 0);
                MonsterListDialog.instance.show(Game.mainCanvas);
            } else {
                Dialog.instance = new Dialog(type, list, title, count);
                Dialog.instance.show(Game.mainCanvas);
                Dialog.instance.modal = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one player entry: an int id, the name, job, hp, mp and level as shorts, a sex byte, a
     * title and a guild id. After a read failure the partly filled Actor is still returned, and
     * the result is null only if the id itself could not be read.
     */
    private static Actor readCharacterEntry(Packet p) {
        Actor entry = null;
        try {
            int playerId = p.input().readInt();
            entry = new Actor(playerId);
            entry.name = p.input().readUTF();
            // An exact match with the local player's displayName marks the entry as the player's
            // own.
            if (entry.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
                entry.isSelf = true;
            }
            entry.job = p.input().readShort();
            entry.hp = p.input().readShort();
            entry.mp = p.input().readShort();
            entry.level = p.input().readShort();
            entry.sex = p.input().readByte();
            entry.title = p.input().readUTF();
            entry.guildId = p.input().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return entry;
    }

    /**
     * Reads a monster entry: an int id, the name, four position and direction shorts, two state
     * shorts, then int exp and money, all stored on a new Character attached to the Actor.
     */
    private static Actor readMonsterEntry(Packet p) {
        Actor entry = null;
        try {
            int monsterId = p.input().readInt();
            entry = new Actor(monsterId);
            entry.name = p.input().readUTF();
            if (entry.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
                entry.isSelf = true;
            }
            // All six shorts are read before the Character is created, so a failure among them
            // leaves entry.character null.
            short locX = p.input().readShort();
            short locY = p.input().readShort();
            short dirX = p.input().readShort();
            short dirY = p.input().readShort();
            short state = p.input().readShort();
            short prevState = p.input().readShort();
            entry.character = new Character();
            entry.character.setX(locX);
            entry.character.setY(locY);
            entry.character.dirX = dirX;
            entry.character.dirY = dirY;
            entry.character.state = state;
            entry.character.prevState = prevState;
            entry.character.exp = p.input().readInt();
            entry.character.money = p.input().readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return entry;
    }

    /**
     * Compact layout with a short id; the name passes through GameMidlet.decodeText, followed by
     * title, rank and guild id, and no isSelf check is made.
     */
    private static Actor readShortEntry(Packet p) {
        Actor entry = null;
        try {
            short entryId = p.input().readShort();
            entry = new Actor(entryId);
            entry.name = GameMidlet.decodeText(p.input().readUTF());
            entry.title = p.input().readUTF();
            entry.rank = p.input().readShort();
            entry.guildId = p.input().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return entry;
    }

    /**
     * Builds a ServerInfo from a type byte, a decoded name and a state index. Type 0 looks the
     * state up with getServerState, type 1 with getAltServerState, and any other type leaves it
     * null. Exceptions are swallowed without output, so a failure before ServerList.add drops the
     * entry silently.
     */
    public static void onServerInfo(Packet p) {
        try {
            byte type = p.input().readByte();
            String name = GameMidlet.decodeText(p.input().readUTF());
            byte stateIndex = p.input().readByte();
            ServerInfo info = new ServerInfo(name, type);
            ServerState state = null;
            if (type == 0) {
                state = BaseHandler.getServerState(stateIndex);
            }
            if (type == 1) {
                state = BaseHandler.getAltServerState(stateIndex);
            }
            info.setState(state);
            // The status code is optional
            try {
                // Without this field, statusCode keeps whatever the ServerInfo constructor gave
                // it.
                info.statusCode = p.input().readShort();
            } catch (Exception e) {
            }
            ServerList.add(info);
            new StringBuffer("vao day info server info=").append(name).toString();
        } catch (Exception e) {
        }
    }

    /**
     * Compares each data version sent by the server with the stored one in DataVersions. A
     * mismatch requests fresh data by a numeric code, and a match loads the cached copy from
     * Storage. After all checks it marks the data ready, notifies Game, and resumes login or
     * registration depending on the current screen.
     */
    public static void onDataVersions(Packet p) {
        try {
            // Field order is monster, potion, attribute, one discarded short, map names, quest
            // potions, another discarded short, image, upgrade and clan potion; the discarded
            // shorts must still be read to keep later fields aligned.
            short monsterVersion = p.input().readShort();
            short potionVersion = p.input().readShort();
            // In quick-start mode monster and potion data are neither requested nor loaded and
            // only a pending flag is set, but both versions have already been read from the
            // stream.
            if (!Game.quickStart) {
                if (monsterVersion != DataVersions.monsterVersion) {
                    DataVersions.getInstance().request((byte) 15);
                } else {
                    MonsterData.load(Storage.open("dataMon"), false);
                }
                if (potionVersion != DataVersions.potionVersion) {
                    DataVersions.getInstance().request((byte) 28);
                } else {
                    // The same loader serves the clan potion set further down, and only the last
                    // argument tells them apart: 4 here, 8 there.
                    PotionData.load(Storage.open("dataPotion"), false, (byte) 4);
                }
            } else {
                LoadState.monstersPending = true;
            }
            if (p.input().readShort() != DataVersions.attributeVersion) {
                DataVersions.getInstance().request((byte) 2);
            } else {
                Item.loadAttributes(Storage.open("dataAttri"), false);
            }
            p.input().readShort();
            if (p.input().readShort() != DataVersions.mapNameVersion) {
                DataVersions.getInstance().request((byte) 6);
            } else {
                MapNames.load(Storage.open("dataNameMap"), false);
            }
            if (p.input().readShort() != DataVersions.questPotionVersion) {
                DataVersions.getInstance().request((byte) 7);
            } else {
                QuestPotionNames.load(Storage.open("dataNamePotionquest"), false);
            }
            p.input().readShort();
            short imageVersion;
            if ((imageVersion = p.input().readShort()) != DataVersions.imageVersion) {
                // When the image version changes, cached images are cleared unless the stored
                // version is -1, and the new version is then kept in memory and saved. For
                // example, stored 5 and server 6 clears the images and saves 6, while stored -1
                // and server 6 only saves 6.
                if (DataVersions.imageVersion != -1) {
                    GameMidlet.clearImages();
                }
                DataVersions.imageVersion = imageVersion;
                Storage.saveVersion(imageVersion, "VerdataImageSave");
            }
            if (p.input().readShort() != DataVersions.upgradeVersion) {
                DataVersions.getInstance().request((byte) 12);
            } else {
                UpgradeData.load(Storage.open("dataUpgradeSave"), false);
            }
            if (p.input().readShort() != DataVersions.clanPotionVersion) {
                DataVersions.getInstance().request((byte) 29);
            } else {
                PotionData.load(Storage.open("dataPotionClan"), false, (byte) 8);
            }
            DataStatus.ready = true;
            Game.onDataReady();
            // On the login screen the user and password fields are submitted again, on the
            // register screen the form is updated, and on any other screen nothing further
            // happens.
            if (Game.currentScreen == Game.loginScreen) {
                Game.loginScreen.login(false, (byte) 0, Game.loginScreen.userField.getText(), Game.loginScreen.passField.getText());
                return;
            }
            if (Game.currentScreen != Game.registerScreen) {
                return;
            }
            RegisterForm.update(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches on a subtype byte: 0 shows a received item in a window, 1 adds or replaces an
     * item in Player.skillList and may place it in a quick slot, 2 updates an item's charges, and
     * 3 removes an item and clears every quick slot that refers to it. Subtypes 0 and 1 also
     * recompute Player.ghosted.
     */
    public final void onItemUpdate(Packet p) {
        try {
            byte subType = p.input().readByte();
            if (subType == 0 || subType == 1) {
                ItemTemplate tpl = readItem(p);

                // A null template ends the handler before any list, slot or flag is changed.
                if (tpl == null) return;

                if (subType == 0) {
                    ItemWindow ItemBox = new ItemWindow();
                    ItemBox.setItem(tpl);
                    Game.showDialog(ItemBox);
                } else if (subType == 1) {
                    Item item = null;
                    // An existing item with the same itemId is replaced in place: the new template
                    // takes over its uid and its list position.
                    if ((item = ItemTemplate.findById(tpl.itemId)) != null) {
                        tpl.uid = item.uid;
                        Player.skillList.insertAt(tpl, Player.skillList.indexOf(item));
                        Player.skillList.remove(item);
                    } else {
                        // A new item gets the counter as its uid, so with nextItemId at 7 the item
                        // gets uid 7 and the counter becomes 8.
                        tpl.uid = nextItemId;
                        nextItemId++;
                        Player.skillList.add(tpl);
                    }
                    // The list is sorted again after every change, so the insert position used
                    // above holds only until this line.
                    Player.skillList = Item.sortList(Player.skillList);
                }
                if (subType == 1) {
                    if (tpl.itemType == 1) {
                        // A stack count of exactly 1 puts the item into the first empty quick
                        // slot, a count above 1 shows floating received text with the item icon
                        // instead, and counts of 0 or below do neither.
                        if (tpl.stackCount == 1) {
                            // Put the item into the first free quick slot
                            boolean added = false;
                            // The loop length comes from row 0 of quickSlots, slots are taken from
                            // the active set, and added stops the loop after the first empty slot.
                            for (int i = 0; i < Player.quickSlots[0].length && !added; i++) {
                                TileCell slot = Player.quickSlots[Player.activeSlotSet][i];
                                if (slot.action == null) {
                                    Action action = new Action(tpl.itemId, (short) -1);
                                    action.uid = tpl.uid;
                                    action.state = tpl.iconId;
                                    // itemType is known to be 1 here, so secondaryType is always
                                    // false.
                                    action.secondaryType = tpl.itemType == 2;
                                    Player.setSlot(i, action, null);
                                    added = true;
                                }
                            }
                        } else if (tpl.stackCount > 1) {
                            ImageRef iconRef = ItemTemplate.getImageRef(tpl.iconId);
                            Frame frame = null;
                            // If the icon image is not loaded, the text is shown with a null
                            // frame.
                            if (iconRef != null && iconRef.image != null) {
                                frame = new Frame(iconRef.image, ImageLoader.getWidth(iconRef.image.id), ImageLoader.getHeight(iconRef.image.id));
                            }
                            // The text appears at the player's x and one body height above posY.
                            GameScreen.showFloatingText(Strings.itemReceived, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.height, (byte) 2, frame, 0);
                        }
                    }
                    Player.refreshSlots();
                }

                // If ghosted was already set, it is worked out again from the whole list and stays
                // true only if some item has stackCount -1 and is either not type 3 or Clock.now
                // is still before Player.pvpState. If it was clear, only the incoming template can
                // set it.
                if (Player.ghosted) {
                    Player.ghosted = false;
                    for (int j = 0; j < Player.skillList.size(); j++) {
                        ItemTemplate check = (ItemTemplate) Player.skillList.get(j);
                        if (check.stackCount == -1 && (check.itemType != 3 || Clock.now < Player.pvpState)) {
                            Player.ghosted = true;
                            break;
                        }
                    }
                } else if (tpl.stackCount == -1) {
                    Player.ghosted = true;
                }
            }
            if (subType == 2) {
                short skillKey = p.input().readShort();
                ItemTemplate lookup = ItemTemplate.findById(skillKey);
                if (lookup != null) {
                    // The charges short is read only when an item with that id exists.
                    lookup.charges = p.input().readShort();
                }
            }
            if (subType == 3) {
                short itemId = p.input().readShort();
                ItemTemplate removed = ItemTemplate.findById(itemId);
                // Every slot set is scanned, not only the active one.
                for (int i = 0; i < Player.quickSlots.length; i++) {
                    for (int j = 0; j < Player.quickSlots[i].length; j++) {
                        TileCell slot = Player.quickSlots[i][j];
                        if (slot.action != null && slot.action.itemId == itemId) {
                            slot.action = null;
                        }
                    }
                }
                Player.skillList.remove(removed);
                Player.refreshSlots();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a dialog mode byte, a dialog id present only for mode 21, a title, an NPC name and a
     * counted list of options, each stored as type, label, icon, target id and payload. Modes 23
     * and 24 attach the options as children of a menu entry at the player's position, with icon
     * 325 or 326. Mode 22 sets up a dialog tied to the local player and stores it in
     * Game.pendingDialog without showing it, and every other mode shows the dialog at once.
     */
    public static void onDialog(Packet p) {
        try {
            byte size = p.input().readByte();
            short dialogId = -1;
            if (size == 21) {
                dialogId = p.input().readShort();
            }
            // While dialogs are locked the id is dropped to -1, but it has already been read, so
            // the stream stays aligned.
            if (GameScreen.dialogLocked) {
                dialogId = -1;
            }
            String title = p.input().readUTF();
            String npcName = p.input().readUTF();
            byte optionCount = p.input().readByte();
            MenuItem[] menuLinks = new MenuItem[optionCount];
            for (int i = 0; i < optionCount; i++) {
                byte type = p.input().readByte();
                String label = p.input().readUTF();
                short iconId = p.input().readShort();
                int targetId = p.input().readInt();
                byte payload = p.input().readByte();
                // Each option's own id is its index, running from 0 to optionCount - 1.
                menuLinks[i] = new MenuItem((short) i, type, label, 0, 0, iconId, payload);
                menuLinks[i].targetId = targetId;
            }
            NpcDialog dialog = new NpcDialog();
            MenuItem linkItem;
            if (size == 23) {
                linkItem = new MenuItem((short) -1, (byte) 4, Strings.menuTitle, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, (short) 325, (byte) 4);
                linkItem.children = menuLinks;
                GameScreen.addMenuItem(linkItem);
            } else if (size == 24) {
                linkItem = new MenuItem((short) -1, (byte) 4, Strings.menuTitle, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, (short) 326, (byte) 4);
                linkItem.children = menuLinks;
                GameScreen.addMenuItem(linkItem);
            } else if (size == 22) {
                dialog.setup(size, title, npcName, menuLinks, dialogId, GameScreen.localPlayer);
                Game.pendingDialog = dialog;
            } else {
                dialog.setup(size, title, npcName, menuLinks, dialogId);
                Game.showDialog(dialog);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles only action byte 0 and returns without reading further for any other value. The
     * trailing flag byte is read only when bytes remain and otherwise defaults to 0, and the
     * notice is queued with kind 3.
     */
    public static void onInviteRequest(Packet p) {
        try {
            if (p.input().readByte() != 0) {
                return;
            }
            short senderId = p.input().readShort();
            String senderName = p.input().readUTF();
            short extra = p.input().readShort();
            byte flag = 0;
            if (p.input().available() > 0) {
                flag = p.input().readByte();
            }
            Actor.addNotice(senderId, (byte) 3, senderName, Strings.inviteRequest, extra, flag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies one BuffEffect to a set of characters. It may play an animation on the source, then
     * builds the effect and adds it to each recipient found by id under a shared recipient type. A
     * trailing mode byte can then make the effect visible with a speed and starting coordinates.
     */
    public static void onPlayerMove(Packet c) {
        try {
            byte typeId = c.input().readByte();
            short effectId = c.input().readShort();
            short actorEffectId = c.input().readShort();
            byte actorType = c.input().readByte();
            short animId = c.input().readShort();
            short animDuration = c.input().readShort();
            int statId = c.input().readInt();
            byte amount = c.input().readByte();
            byte totalRecipients = c.input().readByte();

            Character actor;

            // The source animation plays only when typeId is 1, and never when the source is the
            // local player.
            if (typeId == 1 && (actor = Character.findById((int) actorEffectId, actorType)) != null && actor != GameScreen.localPlayer) {
                actor.playAnimation((byte) 1, animDuration, (short) 0);
            }
            BuffEffect buff = new BuffEffect(effectId);
            buff.setStat(statId);
            buff.frameStride = animId;
            ObjectList targets = new ObjectList();
            for (int i = 0; i < totalRecipients; i++) {
                short targetActorId = c.input().readShort();
                // Recipient ids that match no character are skipped, and the drop records after an
                // id are read only when that id resolves to the local player.
                if ((actor = Character.findById((int) targetActorId, amount)) != null) {
                    targets.add(actor);
                    if (actor == GameScreen.localPlayer) {
                        byte dropCount = c.input().readByte();
                        for (int j = 0; j < dropCount; j++) {
                            BuffInfo drop = new BuffInfo(c.input().readByte(), c.input().readShort());
                            new StringBuffer("info.id=").append(drop.id).append(" value=").append(drop.value).toString();
                            buff.infoAtts.add(drop);
                        }
                    }
                    // Effect id 2057 also sets effect 3 on the target for the buff's duration.
                    if (buff.effectId == 2057) {
                        actor.setEffect((short) 3, buff.duration);
                    }
                    // Every recipient receives the same BuffEffect instance, so the case 3
                    // settings below reach all of them.
                    actor.addBuff(buff);
                }
            }
            // typeId is reused for the trailing mode byte, and only mode 3 reads more: three
            // shorts stored as speed and initial x and y.
            switch (typeId = c.input().readByte()) {
                case 3: {
                    short flagKey = c.input().readShort();
                    short flagValue = c.input().readShort();
                    short posIndex = c.input().readShort();
                    buff.visible = true;
                    buff.speed = flagKey;
                    buff.initX = flagValue;
                    buff.initY = posIndex;
                    for (int j = 0; j < targets.size(); j++) {
                        actor = (Character) targets.get(j);
                        actor.updateBuffDisplay();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the world, viewport and scene before anything is read, so even a malformed packet
     * leaves the old map cleared, and exceptions are swallowed without output. It then reads the
     * map type, index, player position, HP and MP as ints, zone and map id, and enterMap is called
     * last so that all of these are already set.
     */
    public static void onMapEnter(Packet p) {
        try {
            LoadState.progress = 0;
            Game.world.clear();
            Game.viewport.current = Game.viewport.initial;
            GameScreen.clearScene();
            Game.world.mapType = p.input().readByte();
            byte mapIndex = p.input().readByte();
            GameScreen.localPlayer.moveTarget = null;
            GameScreen.localPlayer.posX = p.input().readShort();
            GameScreen.localPlayer.posY = p.input().readShort();
            GameScreen.localPlayer.maxHp = p.input().readInt();
            GameScreen.localPlayer.hp = p.input().readInt();
            GameScreen.localPlayer.maxMp = p.input().readInt();
            GameScreen.localPlayer.mp = p.input().readInt();
            LoadState.zone = p.input().readByte();
            LoadState.mapId = p.input().readShort();
            LoadState.mapReady = true;
            Game.mainCanvas.enterMap(mapIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the status id array of the character found by id under type 0. If none matches, the
     * access on a null target throws, the exception is swallowed, and nothing is stored.
     */
    public static void onStatusIds(Packet p) {
        try {
            short charId = p.input().readShort();
            byte idCount = p.input().readByte();
            Character target = Character.findById((int) charId, (byte) 0);
            target.statusIds = new short[idCount];
            for (int i = 0; i < idCount; i++) {
                target.statusIds[i] = p.input().readShort();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a counted byte array and shows it in an OptionDialog with mode 0, so a count of 0
     * shows an empty set.
     */
    public static void onOptionList(Packet p) {
        try {
            byte length;
            byte[] options = new byte[length = p.input().readByte()];
            for (int i = 0; i < length; i++) {
                options[i] = p.input().readByte();
            }
            OptionDialog dialog = new OptionDialog();
            dialog.setData(options, (byte) 0);
            Game.showDialog(dialog);
        } catch (Exception e) {
        }
    }

    /**
     * Only action 0 is handled: the login screen goes back to state 0, is reset, and the server
     * message is shown.
     */
    public static void onLoginMessage(Packet p) {
        try {
            if (p.input().readByte() != 0) {
                return;
            }
            String message = p.input().readUTF();
            Game.loginScreen.state = 0;
            Game.loginScreen.reset();
            Game.showMessage(message);
        } catch (Exception e) {
        }
    }

    /**
     * Updates every character in the scene whose charId matches, not only the first. The int
     * status value follows only when the flag is non-zero, and a zero flag resets the value to 0.
     */
    public static void onCharacterStatus(Packet p) {
        try {
            short charId = p.input().readShort();
            for (int i = 0; i < Scene.characters.size(); i++) {
                Character target;
                if ((target = (Character) Scene.characters.get(i)).charId == charId) {
                    target.statusFlag = p.input().readByte();
                    if (target.statusFlag != 0) {
                        target.statusValue = p.input().readInt();
                    } else {
                        target.statusValue = 0L;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds a monster by id under type 1 and, only when its x lies outside the camera's horizontal
     * span, sets its HP to zero and clears its target. For example, with view x at 100 and a
     * screen width of 240, a monster at x 150 is kept and one at x 400 is reset.
     */
    public static void onMonsterReset(Packet p) {
        try {
            Character monster;
            // Monsters inside the visible area are left alone
            if ((monster = Character.findById((int) p.input().readShort(), (byte) 1)) == null
                    || monster.posX >= Camera.view.x && monster.posX <= Camera.view.x + ScreenInfo.width) {
                return;
            }
            monster.hp = 0;
            monster.setTarget((Character) null);
        } catch (Exception e) {
        }
    }

}
