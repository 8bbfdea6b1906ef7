/*
 * Reads server packets from a PacketReader and applies them to shared static game state: character
 * appearance, raw item data, inventory and quick slots, the friend list, dialog windows, server
 * messages, data-version checks, skill effects, map entry, skills, status and off-screen monsters.
 * Every handler reads its fields in a fixed order from reader.input(), so the order of reads must
 * match the packet layout byte for byte. Each handler catches its own exceptions and either prints
 * or ignores them, so whatever was applied before a failed read stays applied. updateEntityList
 * and createEntityGroup share the private readers readEntity, readPlayerEntity and
 * loadSimpleEntity. updateItemSlot alone advances the static itemIndex counter.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

/**
 * Extends BaseHandler; handleServerInfo uses BaseHandler's static lookupHud and lookupHudAlt to
 * turn a color byte into a font.
 */
public final class PacketHandler extends BaseHandler {
    // ── State ──────────────────────────────────────────────────────────
    public short counter = 0;

    // next uid handed to items that have no existing entry
    private static short itemIndex;

    public static int tickCount;
    public static int counter2;

    // ══════════════════════════════════════════════════════════════════
    //  Character equipment / appearance
    // ══════════════════════════════════════════════════════════════════

    /** Update character equipment: head, body, and wearing list. */
    public final void updateCharWearing(PacketReader reader) {
        try {
            // The id and kind together locate the character; if none matches, the rest of the
            // packet is left unread and nothing changes.
            short entityId = reader.input().readShort();
            byte kind = reader.input().readByte();
            Character ch = Character.findByIdAndKind((int) entityId, kind);

            if (ch != null) {
                String name = ch.displayName;
                new StringBuffer("update charwearing name=").append(name).toString();
                ch.setHead(reader.input().readShort());
                ch.setBody(reader.input().readShort());
                // The slot count is one signed byte, so a value above 127 reads as negative, array
                // creation throws, and the outer catch prints it after head and body have already
                // been set.
                short[] temp = new short[reader.input().readByte()];

                // Mark all wearing slots as empty initially
                for (int i = 0; i < temp.length; i++) {
                    temp[i] = -1;
                }

                for (int i = 0; i < temp.length; i++) {
                    // Each slot starts with a flag byte. A full item record follows only when the
                    // flag is 1 and the character is the local player; for any other character the
                    // flag is consumed and the next read is the slot's short id.
                    byte isEquipped = reader.input().readByte();
                    if (isEquipped == 1 && ch == GameScreen.player) {
                        Item item = readNpcDef(reader);
                        // store in player inventory under index key
                        GameScreen.player.inventory.put(i + "", item);
                        if (item.equipped == 1) {
                            // Slots are read in order, so when several items are equipped, the
                            // last one read becomes selectedItemId.
                            GameScreen.player.selectedItemId = item.itemId;
                        }
                    }
                    temp[i] = reader.input().readShort();
                }

                // Update wearing visuals
                if (kind == 1) {
                    ch.setWearingFull(temp);
                } else {
                    ch.setWearing(temp);
                }

                // If this is the player, refresh the loading screen entries
                if (ch == GameScreen.player) {
                    // The loading screen's entries are cast to Lock and refreshed only while that
                    // screen is the current state. pendingRefresh and the PlayerView rebuild run
                    // for the player in any state.
                    if (Game.currentState == Game.loadingScreen) {
                        for (int i = 0; i < Game.loadingScreen.entries.size(); i++) {
                            Lock lock;
                            (lock = (Lock) Game.loadingScreen.entries.get(i)).refresh();
                        }
                    }
                    Screen.pendingRefresh = true;
                    PlayerView.rebuild(false);
                }

                // Optional wearing slots: weapon, shield, helm
                short wearing;
                // The three trailing shorts are optional. Each read that throws, for example at
                // the end of the stream, falls back to -1, so the setter still runs. A packet that
                // ends after the slot ids therefore sets weapon, shield and helm to -1.
                try { wearing = reader.input().readShort(); } catch (Exception e) { wearing = -1; }
                ch.setWeapon(wearing);

                short val;
                try { val = reader.input().readShort(); } catch (Exception ex) { val = -1; }
                ch.setShield(val);

                short helm;
                try { helm = reader.input().readShort(); } catch (Exception e) { helm = -1; }
                ch.setHelm(helm);
            }
        } catch (Exception e2) {
            // A failure anywhere above is only printed; setters that already ran keep their
            // values.
            e2.printStackTrace();
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  Raw item data
    // ══════════════════════════════════════════════════════════════════

    /** Read an id-tagged raw byte array from the packet and store it. */
    public static void handleRawData(PacketReader reader) {
        try {
            byte id       = reader.input().readByte();
            // The length is a signed short. Zero or a negative value leaves data null, so
            // setItemData receives null for this id instead of an array.
            short length  = reader.input().readShort();
            byte[] data   = null;

            if (length > 0) {
                data = new byte[length];
                // A packet shorter than the stated length throws here, and the catch then skips
                // setItemData completely.
                for (int i = 0; i < data.length; i++) {
                    data[i] = reader.input().readByte();
                }
            }

            Game.itemInfo.setItemData(id, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  Item slot update — the main inventory operations handler
    // ══════════════════════════════════════════════════════════════════

    /**
     * Handle item slot packets with codes:
     *   0 = inspect item (show ItemWindow)
     *   1 = add/stack item to inventory
     *   2 = cooldown update
     *   3 = destroy/remove item
     */
    public final void updateItemSlot(PacketReader reader) {
        try {
            // The code byte selects the branch. Codes other than 0 to 3 read nothing more and
            // change nothing.
            byte code = reader.input().readByte();

            if (code == 0 || code == 1) {
                // 0 = inspect, 1 = add to inventory
                ItemInfo info = readInventoryItem(reader);
                // A null item returns at once, so the window, the inventory change and the flag
                // recomputation below are all skipped.
                if (info == null) return;

                if (code == 0) {
                    // ── Inspect mode: show item detail window ──
                    ItemWindow window = new ItemWindow();
                    window.setItem(info);
                    Game.showWindow(window);

                } else if (code == 1) {
                    // ── Add mode: stack with existing or append new ──
                    Item existing = ItemInfo.findById(info.templateId);
                    if (existing != null) {
                        info.uid = existing.uid;
                        Player.inventoryList.insert(info, Player.inventoryList.indexOf(existing));
                    } else {
                        // A new item takes the current counter value and the counter then
                        // advances. The counter is static, so it is shared across all handler
                        // instances. Being a short, it wraps from 32767 to -32768.
                        info.uid = itemIndex;
                        itemIndex++;
                        Player.inventoryList.add(info);
                    }
                    Player.inventoryList = Item.compact(Player.inventoryList);
                }

                // Added item: a single one goes into the first free quick slot
                if (code == 1) {
                    // Only category 1 items get a quick slot or a notice. A count of 1 takes the
                    // slot path, a count above 1 takes the notice path, and any other count does
                    // neither.
                    if (info.category == 1) {
                        if (info.count == 1) {
                            boolean inserted = false;
                            // Scans the current bar's slots from the left and stops after filling
                            // the first empty one, so at most one Attack is placed. If every slot
                            // is occupied, nothing is added.
                            for (int i = 0; i < Player.quickSlots[0].length && !inserted; i++) {
                                QuickSlot slot = Player.quickSlots[Player.barIndex][i];
                                if (slot.item == null) {
                                    // The Attack is linked back to the inventory entry through
                                    // ownerUid, which is the uid assigned above.
                                    Attack attack = new Attack(info.templateId, (short)-1);
                                    attack.ownerUid = info.uid;
                                    attack.icon = info.iconId;
                                    attack.bound = (info.category == 2);
                                    Player.setSlot(i, attack, null);
                                    inserted = true;
                                }
                            }
                        } else if (info.count > 1) {
                            // Several items: show a floating notice above the player
                            Icon icon = ItemInfo.findIcon(info.iconId);
                            // The frame stays null when the icon or its image is missing, and the
                            // floating text is still shown without it.
                            SpriteFrame frame = null;
                            if (icon != null && icon.image != null) {
                                // The frame size comes from the image's own encoded bytes rather
                                // than from fixed dimensions.
                                int iw = ImageLoader.getImageWidth(icon.image.data);
                                int ih = ImageLoader.getImageHeight(icon.image.data);
                                frame = new SpriteFrame(icon.image, iw, ih);
                            }
                            GameScreen.addFloatingText(
                                Strings.itemAddedText,
                                GameScreen.player.posX,
                                GameScreen.player.posY - GameScreen.player.heightOffset,
                                (byte)2, frame, 0);
                        }
                    }
                    // The skill bar refresh runs for every added item, whatever its category.
                    Player.refreshSkillBar();
                }

                // Recompute the flag for items whose count is -1
                if (Player.spawnDone) {
                    // When the flag is set, it is cleared and recomputed from the whole list. It
                    // turns back on for any item with count -1 that is not category 3, or is
                    // category 3 while Clock.now is still below Player.tradeState. Example: the
                    // only count -1 item is category 3 and tradeState has passed, so the flag ends
                    // false. When the flag is clear, only this item can set it.
                    Player.spawnDone = false;
                    for (int i = 0; i < Player.inventoryList.size(); i++) {
                        ItemInfo item = (ItemInfo) Player.inventoryList.get(i);
                        if (item.count == -1) {
                            if (item.category != 3 || Clock.now < Player.tradeState) {
                                Player.spawnDone = true;
                                break;
                            }
                        }
                    }
                } else if (info.count == -1) {
                    Player.spawnDone = true;
                }
            }

            // ── Cooldown update ──
            short itemId;
            ItemInfo item;
            // The && short-circuits, so the id is read only for code 2. An unknown id leaves the
            // cooldown short unread.
            if (code == 2 && (item = ItemInfo.findById(itemId = reader.input().readShort())) != null) {
                item.cooldownLeft = reader.input().readShort();
            }

            // ── Destroy item ──
            if (code == 3) {
                // Code 3 clears every quick slot on every bar whose item has this template id,
                // then removes the item from the inventory and refreshes the bar.
                itemId = reader.input().readShort();
                item = ItemInfo.findById(itemId);
                for (int i = 0; i < Player.quickSlots.length; i++) {
                    for (int j = 0; j < Player.quickSlots[i].length; j++) {
                        QuickSlot slot = Player.quickSlots[i][j];
                        if (slot.item != null && slot.item.templateId == itemId) {
                            slot.item = null;
                        }
                    }
                }
                Player.inventoryList.remove(item);
                Player.refreshSkillBar();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  Entity list / dialog / chat / group
    // ══════════════════════════════════════════════════════════════════

    /**
     * Handle entity list packets:
     *   0 = notice popup
     *   1 = remove a single entity by ID
     *   2 = full entity list dump
     *   3 = add a single entity
     */
    public final void updateEntityList(PacketReader reader) {
        try {
            byte code = reader.input().readByte();

            if (code == 0) {
                // Notice popup
                short popupType = reader.input().readShort();
                String text = reader.input().readUTF();
                // Uses popup style byte 0 with the notice caption and zero for both trailing
                // values.
                Friend.showNotice(popupType, (byte)0, text, Strings.noticeCaption, 0, 0);

            } else if (code == 1) {
                // Remove entity from friends list by ID
                int entityId = reader.input().readInt();
                // Only the first friend with a matching id is removed. The break also ends the
                // loop before removal can shift the later indices.
                for (int i = 0; i < Player.friends.size(); i++) {
                    Friend f = (Friend) Player.friends.get(i);
                    if (f.id == entityId) {
                        Player.friends.remove(f);
                        break;
                    }
                }

            } else if (code == 2) {
                // Full entity list dump
                ObjectList list = new ObjectList();
                // The count is a signed byte; a negative value runs no iterations and replaces the
                // friend list with an empty one.
                byte count = reader.input().readByte();

                for (int i = 0; i < count; i++) {
                    Friend entity = readEntity(reader);
                    // readEntity returns null only if the id itself cannot be read. A Friend whose
                    // later fields failed is still added with the values read so far.
                    if (entity != null) list.add(entity);
                }

                // The new list becomes both Player.friends and the Tutorial instance's entries, so
                // the two refer to the same object.
                Player.friends = list;
                Tutorial.listChanged = true;
                Tutorial.getInstance().entries = Player.friends;
                Tutorial.getInstance().rebuild();
                // MailScreen.skipFlag suppresses opening the list exactly once, because it is
                // reset right after the check.
                if (!MailScreen.skipFlag) {
                    Tutorial.getInstance().open(Game.playScreen);
                }
                MailScreen.skipFlag = false;

            } else if (code == 3) {
                // Add single entity
                Friend single = readEntity(reader);
                // The entry is appended without checking whether a friend with the same id is
                // already present.
                if (single != null) Player.friends.add(single);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Create a dialog/chat window:
     *   preType: 2=ChatDialog, 9=GroupDialog, other=Dialog
     */
    public final void createEntityGroup(PacketReader reader) {
        try {
            byte preType = reader.input().readByte();
            String title = reader.input().readUTF();
            byte flag = reader.input().readByte();
            ObjectList list = new ObjectList();
            byte count = reader.input().readByte();

            for (int i = 0; i < count; i++) {
                Friend f = null;

                // Dialog.isSimpleType is tested before the type-9 check, so a type it accepts uses
                // loadSimpleEntity even if that type is 9.
                if (Dialog.isSimpleType(preType)) {
                    f = loadSimpleEntity(reader);
                } else if (preType == 9) {
                    f = readPlayerEntity(reader);
                } else {
                    f = readEntity(reader);
                }

                if (f != null) list.add(f);
            }

            // Create the appropriate dialog type
            if (preType == 2) {
                (ChatDialog.current = new ChatDialog(preType, list, title, flag)).open(Game.playScreen);
                // Type 2 becomes a ChatDialog and every type other than 2 or 9 becomes a Dialog;
                // both are set non-modal after opening. Type 9 builds a GroupDialog from the list
                // and two zero bytes, without the title or flag.
                ChatDialog.current.modal = false;
            } else if (preType == 9) {
                (GroupDialog.current = new GroupDialog(list, (byte)0, (byte)0)).open(Game.playScreen);
            } else {
                (Dialog.current = new Dialog(preType, list, title, flag)).open(Game.playScreen);
                Dialog.current.modal = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Entity reading helpers ─────────────────────────────────────

    /** Read a list entry: id, name, four short values, a status byte, a title and an icon. */
    private static Friend readEntity(PacketReader reader) {
        // f stays null only when the id read fails. A later failure returns a Friend that is
        // partly filled.
        Friend f = null;
        try {
            int id = reader.input().readInt();
            f = new Friend(id);
            f.name = reader.input().readUTF();
            // isSelf is set only on an exact, case-sensitive match with the local player's display
            // name.
            if (f.name.compareTo(GameScreen.player.displayName) == 0) {
                f.isSelf = true;
            }
            f.level = reader.input().readShort();
            f.power = reader.input().readShort();
            f.rank = reader.input().readShort();
            f.score = reader.input().readShort();
            f.status = reader.input().readByte();
            f.title = reader.input().readUTF();
            f.iconId = reader.input().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return f;
    }

    /** Read player-type entity: includes full Character object with exp/gold. */
    private static Friend readPlayerEntity(PacketReader reader) {
        Friend f = null;
        try {
            int id = reader.input().readInt();
            f = new Friend(id);
            f.name = reader.input().readUTF();
            if (f.name.compareTo(GameScreen.player.displayName) == 0) {
                f.isSelf = true;
            }
            // All six appearance shorts are read before the Character is built, keeping the read
            // order identical to the packet.
            short head   = reader.input().readShort();
            short body   = reader.input().readShort();
            short facing = reader.input().readShort();
            short weapon = reader.input().readShort();
            short shield = reader.input().readShort();
            short helm   = reader.input().readShort();

            // The Character is attached only to this Friend; it is not looked up among or added to
            // existing characters.
            f.character = new Character();
            f.character.setHead(head);
            f.character.setBody(body);
            f.character.facing  = facing;
            f.character.weaponId = weapon;
            f.character.shieldId = shield;
            f.character.helmId   = helm;

            f.character.exp  = reader.input().readInt();
            f.character.gold = reader.input().readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return f;
    }

    /** Read a simplified entity: id, decoded name, title, type and icon. */
    private static Friend loadSimpleEntity(PacketReader reader) {
        Friend f = null;
        try {
            // Here the id is a short, whereas the other two readers read an int. Only the name
            // goes through GameMidlet.decodeText; the title is stored as received.
            short id = reader.input().readShort();
            f = new Friend(id);
            f.name = GameMidlet.decodeText(reader.input().readUTF());
            f.title = reader.input().readUTF();
            f.type = reader.input().readShort();
            f.iconId = reader.input().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return f;
    }

    // ══════════════════════════════════════════════════════════════════
    //  Server info / load progress / map enter
    // ══════════════════════════════════════════════════════════════════

    /** Show a server message on the chat / hud. */
    public static void handleServerInfo(PacketReader reader) {
        try {
            byte type = reader.input().readByte();
            String raw = reader.input().readUTF();
            String msg = GameMidlet.decodeText(raw);
            byte color = reader.input().readByte();

            ChatMessage cm = new ChatMessage(msg, type);
            Hud font = null;

            // Type 0 uses lookupHud and type 1 uses lookupHudAlt. For any other type the font
            // stays null and setFont receives null.
            if (type == 0) {
                font = BaseHandler.lookupHud(color);
            }
            if (type == 1) {
                font = BaseHandler.lookupHudAlt(color);
            }
            cm.setFont(font);

            try {
                // The display time is optional. If it is missing, the ChatMessage keeps its own
                // default and is still queued.
                cm.displayTime = reader.input().readShort();
            } catch (Exception eatIt) {
                // optional field, ignore errors
            }

            Hud2.enqueue(cm);
            new StringBuffer("vao day info server info=").append(msg).toString();

        } catch (Exception ignored) {}
    }

    /** Compare the server's data versions with the local ones; request outdated data, load the rest. */
    public static void handleLoadProgress(PacketReader reader) {
        try {
            // Ten shorts follow in this order: monster, potion, attribute, one skipped, map names,
            // quest names, one skipped, image, upgrade, clan potion. For each compared version, a
            // mismatch with Camera's local value requests fresh data by code, and a match loads
            // the cached stream from LoginData.
            short mapId1 = reader.input().readShort();
            short mapId2 = reader.input().readShort();

            // Quick login skips the first two checks, but both shorts were already read above, so
            // later fields stay aligned.
            if (!Game.quickLogin) {
                if (mapId1 != Camera.monsterVersion) {
                    Camera.getInstance().request((byte)15);
                } else {
                    MonsterData.load(LoginData.openStream("dataMon"), false);
                }
                if (mapId2 != Camera.potionVersion) {
                    Camera.getInstance().request((byte)28);
                } else {
                    NameRegistry.load(LoginData.openStream("dataPotion"), false, (byte) 4);
                }
            } else {
                MapLoadState.pending = true;
            }

            short currentMap3 = reader.input().readShort();
            if (currentMap3 != Camera.attributeVersion) {
                Camera.getInstance().request((byte)2);
            } else {
                Item.load(LoginData.openStream("dataAttri"), false);
            }

            // Read only to advance past this field.
            reader.input().readShort(); // skipped

            short currentMap5 = reader.input().readShort();
            if (currentMap5 != Camera.mapNameVersion) {
                Camera.getInstance().request((byte)6);
            } else {
                Collision.load(LoginData.openStream("dataNameMap"), false);
            }

            short currentMap6 = reader.input().readShort();
            if (currentMap6 != Camera.questNameVersion) {
                Camera.getInstance().request((byte)7);
            } else {
                NameData.load(LoginData.openStream("dataNamePotionquest"), false);
            }

            reader.input().readShort(); // skipped

            short imageVersion = reader.input().readShort();
            if (imageVersion != Camera.imageVersion) {
                // A changed image version requests nothing. It releases resources unless the local
                // value is -1, then stores and saves the new value. Example: local 3 and server 4
                // releases, sets 4 and saves; local -1 only sets and saves.
                if (Camera.imageVersion != -1) {
                    GameMidlet.releaseResources();
                }
                Camera.imageVersion = imageVersion;
                LoginData.saveData(imageVersion, "VerdataImageSave");
            }

            short currentMap9 = reader.input().readShort();
            if (currentMap9 != Camera.upgradeVersion) {
                Camera.getInstance().request((byte) 12);
            } else {
                UpgradeSaveData.load(LoginData.openStream("dataUpgradeSave"), false);
            }

            short currentMap10 = reader.input().readShort();
            if (currentMap10 != Camera.clanPotionVersion) {
                Camera.getInstance().request((byte) 29);
            } else {
                NameRegistry.load(LoginData.openStream("dataPotionClan"), false, (byte)8);
            }

            // These steps run only when every read and load above succeeded; an exception midway
            // skips the ready flag, the flush and the screen step.
            DataFlags.ready = true;

            Game.flushPending();

            if (Game.currentState == Game.menuScreen) {
                // On the menu screen, login is retried with the texts currently in the user and
                // password inputs.
                Game.menuScreen.enterScreen(false, (byte)0, Game.menuScreen.userInput.getText(), Game.menuScreen.passwordInput.getText());
            } else if (Game.currentState == Game.optionsScreen) {
                Dialogs.setReady(true);
            }

        } catch (Exception dw) {
            dw.printStackTrace();
        }
    }

    /** Handle dialog packets: parse the options and show them. */
    public static void handleDialog(PacketReader reader) {
        try {
            byte type = reader.input().readByte();
            short reserved = -1;
            // Only type 21 carries this extra short.
            if (type == 21) {
                reserved = reader.input().readShort();
            }

            // A locked screen forces the value back to -1 even after it has been read.
            if (GameScreen.locked) {
                reserved = -1;
            }

            String title   = reader.input().readUTF();
            String body    = reader.input().readUTF();
            // A negative count byte makes the array creation throw, and the dialog is not shown.
            byte count     = reader.input().readByte();
            MenuItem[] options = new MenuItem[count];

            for (int i = 0; i < count; i++) {
                byte arg = reader.input().readByte();
                String optTitle   = reader.input().readUTF();
                short iconId      = reader.input().readShort();
                int bindId        = reader.input().readInt();
                byte category     = reader.input().readByte();
                // Option ids are their indices 0 to count-1, with both positions set to zero.
                options[i] = new MenuItem((short)i, arg, optTitle, 0, 0, iconId, category);
                options[i].bindId = bindId;
            }

            Dialog2 question = new Dialog2();

            // Types 23 and 24 become a menu item at the player's position
            if (type == 23) {
                // Types 23 and 24 differ only in the icon constant. The options become children of
                // a menu item placed at the player's position, and the title, body and dialog
                // object are not used.
                MenuItem wild = new MenuItem(
                    (short)-1, (byte)4, Strings.menuCaption,
                    GameScreen.player.posX, GameScreen.player.posY,
                    (short)325, (byte)4);
                wild.children = options;
                GameScreen.add(wild);
                return;
            }
            if (type == 24) {
                MenuItem wild = new MenuItem(
                    (short)-1, (byte)4, Strings.menuCaption,
                    GameScreen.player.posX, GameScreen.player.posY,
                    (short)326, (byte)4);
                wild.children = options;
                GameScreen.add(wild);
                return;
            }

            // Type 22: register as pending dialog
            if (type == 22) {
                // Type 22 is stored in Game.pendingDialog instead of being shown, replacing any
                // earlier pending dialog.
                question.setupWithOwner(type, title, body, options, reserved, GameScreen.player);
                Game.pendingDialog = question;
                return;
            }

            // Every remaining type is set up without an owner and shown immediately.
            question.setup(type, title, body, options, reserved);
            Game.showDialog(question);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Show a notice popup for sub type 0. */
    public static void handleCharInfo(PacketReader reader) {
        try {
            byte subType = reader.input().readByte();
            // Only sub type 0 is read further; any other value ends the handler.
            if (subType != 0) {
                return;
            }
            short popupType = reader.input().readShort();
            String text     = reader.input().readUTF();
            short col1      = reader.input().readShort();
            byte col2       = (byte)0;
            // The second value is optional and is detected with available() rather than by
            // catching a failed read; it defaults to 0.
            if (reader.input().available() > 0) {
                col2 = reader.input().readByte();
            }
            // Uses popup style 3 with the request caption, unlike the entity-list notice, which
            // uses style 0.
            Friend.showNotice(popupType, (byte)3, text, Strings.requestCaption, col1, col2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Apply an effect to a list of characters; mode 1 also sets the caster's action. */
    public static void handlePlayerSpawn(PacketReader reader) {
        try {
            byte mode = reader.input().readByte();

            short id1      = reader.input().readShort();
            short entityId = reader.input().readShort();
            byte kind      = reader.input().readByte();
            short posX     = reader.input().readShort();
            short posY     = reader.input().readShort();
            int mapId      = reader.input().readInt();
            byte hpVal     = reader.input().readByte();
            byte byte2     = reader.input().readByte();

            Character self;
            // The caster's action is set only in mode 1, and only when the caster exists and is
            // not the local player; posY is passed as the action's argument.
            if (mode == 1 && (self = Character.findByIdAndKind((int) entityId, kind)) != null && self != GameScreen.player) {
                self.setAction((byte)1, posY, (short)0);
            }

            // A single Effect is built and added to every target, so all targets share one object.
            Effect effect = new Effect(id1);
            effect.setAmount(mapId);
            effect.origin = posX;
            ObjectList targetList = new ObjectList();

            // The byte read into hpVal serves as the kind for every target lookup. Targets that
            // are not found read nothing more. For the local player, a count byte and that many
            // byte-short pairs follow and are appended to the effect's infos.
            for (int i = 0; i < byte2; i++) {
                short subId = reader.input().readShort();
                Character target = Character.findByIdAndKind((int) subId, hpVal);
                if (target != null) {
                    targetList.add(target);
                    if (target == GameScreen.player) {
                        byte h = reader.input().readByte();
                        for (int j = 0; j < h; j++) {
                            InventoryEntry info = new InventoryEntry(reader.input().readByte(), reader.input().readShort());
                            new StringBuffer("info.id=").append(info.id).append(" value=").append(info.value).toString();
                            effect.infos.add(info);
                        }
                    }
                    // This skill id also applies status 3 at the effect's level before the effect
                    // is added.
                    if (effect.skillId == 2057) {
                        target.applyStatus((short)3, effect.level);
                    }
                    target.addEffect(effect);
                }
            }

            byte clientAction;
            // A trailing action byte of 3 carries three more shorts that set the follow-up fields
            // on the shared effect. Every collected target then refreshes its effects.
            if ((clientAction = reader.input().readByte()) == 3) {
                short subAction = reader.input().readShort();
                short delay     = reader.input().readShort();
                short duration  = reader.input().readShort();
                effect.hasFollowUp = true;
                effect.followAction = subAction;
                effect.followDelay = delay;
                effect.followDuration = duration;

                for (int i = 0; i < targetList.size(); i++) {
                    Character ch = (Character) targetList.get(i);
                    ch.refreshEffects();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Handle map enter packet: update player position, HP/MP, and start the play screen. */
    public static void handleMapEnter(PacketReader reader) {
        try {
            // Reset current state
            MapLoadState.progress = 0;
            Game.mapScreen.reset();
            Game.tileMap.position = Game.tileMap.startPosition;
            GameScreen.clearScene();

            Game.mapScreen.zoneIndex = reader.input().readByte();

            // This byte is held until the end and passed to playScreen.start.
            byte spawnX = reader.input().readByte();
            GameScreen.player.pendingAction = null;
            GameScreen.player.posX = reader.input().readShort();
            GameScreen.player.posY = reader.input().readShort();

            Character p = GameScreen.player;
            // The packet order is maxHp, hp, mp, maxMp; the mana pair comes in the opposite order
            // from the health pair.
            p.maxHp = reader.input().readInt();
            p.hp    = reader.input().readInt();
            p.mp    = reader.input().readInt();
            p.maxMp = reader.input().readInt();

            MapLoadState.zone  = reader.input().readByte();
            MapLoadState.mapId = reader.input().readShort();
            // loading is set before start is called.
            MapLoadState.loading = true;

            Game.playScreen.start(spawnX);
        } catch (Exception ignored) {}
    }

    /** Set character skills list. */
    public static void setCharSkills(PacketReader reader) {
        try {
            short playerId = reader.input().readShort();
            byte skillCount = reader.input().readByte();
            // The lookup uses kind 0. If no character matches, self is null, the assignment
            // throws, and the ignored exception leaves the skills unchanged.
            Character self = Character.findByIdAndKind((int) playerId, (byte)0);
            self.skillIds = new short[skillCount];
            for (int i = 0; i < skillCount; i++) {
                self.skillIds[i] = reader.input().readShort();
            }
        } catch (Exception ignored) {}
    }

    /** Handle byte-array data packet — show it in a buffer window. */
    public static void handleByteArray(PacketReader reader) {
        try {
            // The length is a signed byte, so at most 127 bytes; a negative length throws and
            // nothing is shown.
            byte length = reader.input().readByte();
            byte[] data = new byte[length];
            for (int i = 0; i < data.length; i++) {
                data[i] = reader.input().readByte();
            }
            Buffer buffer = new Buffer();
            buffer.load(data, (byte)0);
            Game.showBuffer(buffer);
        } catch (Exception ignored) {}
    }

    /** Handle logout packet — show message and return to menu. */
    public static void handleLogout(PacketReader reader) {
        try {
            // Only status 0 is handled: the menu returns to step 0, its inputs are cleared and the
            // reason is shown. Any other status does nothing.
            if (reader.input().readByte() == 0) {
                String reason = reader.input().readUTF();
                Game.menuScreen.step = 0;
                Game.menuScreen.clearInputs();
                Game.showMessage(reason);
            }
        } catch (Exception ignored) {}
    }

    /** Update a character's status type and its time value. */
    public static void updateCharStatus(PacketReader reader) {
        try {
            short charId = reader.input().readShort();
            // Every unit with this id reads its own status fields, so with duplicate ids the
            // packet is consumed once per match.
            for (int i = 0; i < Arena.units.size(); i++) {
                Character ch = (Character) Arena.units.get(i);
                if (ch.entityId == charId) {
                    ch.statusType = reader.input().readByte();
                    // A non-zero status reads an int time, widened to long. A zero status reads
                    // nothing more and sets the time to 0.
                    if (ch.statusType != 0) {
                        ch.statusTime = reader.input().readInt();
                    } else {
                        ch.statusTime = 0L;
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /** Kill off a monster that is outside the visible area. */
    public static void handleUnitRemove(PacketReader reader) {
        try {
            short monsterId = reader.input().readShort();
            Character monster = Character.findByIdAndKind((int) monsterId, (byte)1);
            if (monster != null) {
                // Only monsters, kind 1, outside the horizontal view are killed. Example: left 100
                // and width 240 kill posX 50 or 400 but leave posX 200 untouched.
                if (monster.posX < World.view.left
                      || monster.posX > World.view.left + Display.width) {
                    monster.hp = 0;
                    // Clearing the target as well as zeroing hp stops the monster from keeping
                    // anything selected.
                    monster.setTarget((Character) null);
                }
            }
        } catch (Exception ignored) {}
    }
}
