/*
 * Decodes server packets for the game client and applies them to shared static state: character
 * appearance and effects, inventory and shortcuts, friend and NPC lists, dialogs, buffs, cached
 * data versions and map entry. Each handler reads fields from packet.reader() in a fixed order, so
 * any change to a read shifts every later field. The private readers readEntity,
 * readEntityWithStats and readSimpleEntity build the list entries that updateMapObjects and
 * updateNpcList collect. The handlers catch exceptions themselves, so a short or malformed packet
 * stops processing partway and keeps whatever was already applied.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;

public final class ServerPacketHandler extends BaseHandler {
    public short pendingId = 0;

    /**
     * Slot index for the next new inventory item in updateItemObjects. Each new item takes the
     * current value and then raises it by one. Nothing in this class resets it, and as a short it
     * wraps to a negative value after 32767.
     */
    private static short itemIndex;

    public static int count;

    /**
     * Reads a character id and type, then weapon, accessory and a count of parts. Each part has a
     * has-item flag, an optional item definition and a part id. It then applies the part ids,
     * refreshes the UI when the character is the local player, and reads three optional effect
     * ids.
     */
    public final void updateCharWearing(Packet packet) {
        try {
            short charId = packet.reader().readShort();
            byte charType = packet.reader().readByte();
            PlayerEntity character;

            // If the character is unknown, the handler returns before reading the rest of the
            // packet.
            if ((character = PlayerEntity.findById((int) charId, charType)) == null) {
                return;
            }

            String name = character.displayName;
            new StringBuffer("update charwearing name=").append(name).toString();
            character.setWeapon(packet.reader().readShort());
            character.setAccessory(packet.reader().readShort());
            byte partCount = packet.reader().readByte();

            short[] partIds = new short[partCount];

            for (int i = 0; i < partIds.length; ++i) {
                partIds[i] = -1;
            }

            for (int i = 0; i < partCount; ++i) {
                byte hasItem;
                // An item definition follows the flag only when the flag is 1 and this character
                // is the local player. In every other case the next field read is the part id.
                if ((hasItem = packet.reader().readByte()) == 1 && character == GameScreen.player) {
                    Item item = readNpcDef(packet);
                    GameScreen.player.inventory.put(i + "", item); //put item vao khung hinh 
                    // Only items whose glowType is 1 change the player's glow color. Other items
                    // keep the previous color.
                    if (item.glowType == 1) {
                        GameScreen.player.glowColor = item.glowValue;
                    }
                }

                partIds[i] = packet.reader().readShort();
            }

            // Type 1 characters take the ids as appearance ids and all other types take them as
            // equipment ids.
            if (charType == 1) {
                character.applyAppearanceIds(partIds);
            } else {
                character.applyEquipIds(partIds);
            }

            // UI refresh happens only for the local player. The character screen entries are
            // refreshed only while that screen is the current one.
            if (character == GameScreen.player) {
                if (Game.currentScreen == Game.characterScreen) {
                    for (int i = 0; i < Game.characterScreen.entries.size(); ++i) {
                        ((DisplayConfig) Game.characterScreen.entries.get(i)).refresh();
                    }
                }

                Screen.dirty = true;
                AvatarView.update(false);
            }

            // the trailing effect ids are optional; a missing value means none
            short skillFx;

            try {
                skillFx = packet.reader().readShort();
            } catch (Exception e) {
                skillFx = -1;
            }

            character.setSkillFx(skillFx);

            short moveFx;

            try {
                moveFx = packet.reader().readShort();
            } catch (Exception e) {
                moveFx = -1;
            }

            character.setMoveFx(moveFx);

            short specialFx;

            try {
                specialFx = packet.reader().readShort();
            } catch (Exception e) {
                specialFx = -1;
            }

            character.setSpecialFx(specialFx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a block type byte, a signed short length and then that many bytes, and hands both to
     * Game.blockReceiver. A length of zero or less passes null data, and the largest block is
     * 32767 bytes.
     */
    public static void handleDataBlock(Packet packet) {
        try {
            byte blockType = packet.reader().readByte();
            short length = packet.reader().readShort();
            byte[] data = null;
            if (length > 0) {
                data = new byte[length];
                for (int i = 0; i < data.length; i++) {
                    data[i] = packet.reader().readByte();
                }
            }
            Game.blockReceiver.receive(blockType, data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action byte selects the operation. 0 shows the item in a window, 1 adds or replaces an
     * inventory item, 2 updates a quantity and 3 removes an item along with every shortcut that
     * points to it.
     */
    public final void updateItemObjects(Packet packet) {
        try {
            byte action;
            if ((action = packet.reader().readByte()) == 0 || action == 1) {
                InventoryItem item;
                // If readItem returns null, the handler stops before any later field is read.
                if ((item = readItem(packet)) == null) {
                    return;
                }
                if (action == 0) {
                    ItemWindow window = new ItemWindow();
                    window.setItem(item);
                    Game.openDialog(window);
                } else if (action == 1) {
                    Item existing;
                    // A replacement keeps the old slot index and list position, because it is
                    // inserted at the old item's index before the old one is removed.
                    if ((existing = InventoryItem.findById(item.id)) != null) {
                        item.slotIndex = existing.slotIndex;

                        Player.items.insert(item, Player.items.indexOf(existing));
                        Player.items.remove(existing);
                    } else {
                        // A new item takes the counter's value. For example, with itemIndex at 5
                        // the item gets slot 5 and the next new item gets 6.
                        item.slotIndex = itemIndex;

                        itemIndex = (short) (itemIndex + 1);
                        Player.items.add(item);
                    }
                    // The list is re-sorted after every add or replace, so list positions change
                    // and must not be cached across packets.
                    Player.items = Item.sort(Player.items);
                }

                if (action == 1) {
                    if (item.type == 1) {
                        if (item.usage == 1) {
                            // put the new item into the first free shortcut slot of the current tab
                            int placed = 0;
                            // The placed flag ends the loop at the first empty slot. If no slot is
                            // empty, the item gets no shortcut.
                            for (int slot = 0; slot < Player.skillSlots[0].length && placed == 0; ++slot) {
                                TileCell cell;
                                if ((cell = Player.skillSlots[Player.tabIndex][slot]).shortcut == null) {
                                    Color shortcut;
                                    (shortcut = new Color(item.id, (short) -1)).inventoryIndex = item.slotIndex;
                                    (shortcut).iconId = item.iconId;
                                    (shortcut).secondType = item.type == 2;
                                    // The shortcut stores the item id, the inventory slot index
                                    // and the icon id, so the slot can find the item after
                                    // re-sorting.
                                    Player.setSlot(slot, shortcut, null);
                                    placed = 1;
                                }
                            }
                        } else if (item.usage > 1) {
                            // The sprite stays null when the icon or its image is missing, and the
                            // floating text is then shown without a picture.
                            Icon icon = InventoryItem.iconFor(item.iconId);
                            Sprite sprite = null;
                            if (icon != null && icon.image != null) {
                                sprite = new Sprite(icon.image, ImageLoader.widthOf(icon.image.id), ImageLoader.heightOf(icon.image.id));
                            }
                            // The text appears above the player's head: the player's y minus
                            // bodyHeight.
                            GameScreen.addFloatingText(Strings.itemReceived, GameScreen.player.x, GameScreen.player.y - GameScreen.player.bodyHeight, (byte) 2, sprite, 0);
                        }
                    }
                    Player.getRingFxId();
                }

                // When the flag is already set, it is recomputed from the whole list. It stays
                // true only if some item has usage -1 and either is not type 3 or its cooldown has
                // not ended. For example, if the only usage -1 item is type 3 and Clock.now is at
                // or past cooldownEnd, the flag becomes false.
                if (Player.chatOpen) {
                    Player.chatOpen = false;
                    for (int i = 0; i < Player.items.size(); ++i) {
                        InventoryItem other;
                        if ((other = (InventoryItem) Player.items.get(i)).usage == -1 && (other.type != 3 || Clock.now < Player.cooldownEnd)) {
                            Player.chatOpen = true;
                            break;
                        }
                    }
                } else if (item.usage == -1) {
                    Player.chatOpen = true;
                }
            }

            InventoryItem updated;
            // The quantity is read only when the id matches an item. Otherwise the packet's
            // remaining field is left unread.
            if (action == 2 && (updated = InventoryItem.findById(packet.reader().readShort())) != null) {
                updated.quantity = packet.reader().readShort();
            }

            if (action == 3) {
                short removedId;
                InventoryItem removed = InventoryItem.findById(removedId = packet.reader().readShort());

                // Every tab is scanned, not just the current one, so no slot keeps a shortcut to
                // the removed id.
                for (int tab = 0; tab < Player.skillSlots.length; ++tab) {
                    for (int slot = 0; slot < Player.skillSlots[tab].length; ++slot) {
                        TileCell cell;
                        if ((cell = Player.skillSlots[tab][slot]).shortcut != null && cell.shortcut.itemId == removedId) {
                            cell.shortcut = null;
                        }
                    }
                }

                Player.items.remove(removed);
                Player.getRingFxId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles friend-list actions. 0 pushes an invite request with a short id and name. 1 removes
     * the first friend with the given int id. 2 replaces the whole list and rebuilds the view. 3
     * appends one friend.
     */
    public final void updateMapObjects(Packet packet) {
        try {
            byte action;
            if ((action = packet.reader().readByte()) == 0) {
                // Java evaluates arguments left to right, so the id short is read before the name
                // string, matching the packet order.
                Player2.pushRequest(packet.reader().readShort(), (byte) 0, packet.reader().readUTF(), Strings.friendInvite, 0, 0);
            } else if (action == 1) {
                int friendId = packet.reader().readInt();

                for (int i = 0; i < Player.friendList.size(); ++i) {
                    Player2 friend;
                    if ((friend = (Player2) Player.friendList.get(i)).id == friendId) {
                        Player.friendList.remove(friend);
                        break;
                    }
                }
            } else {
                Player2 friend;
                if (action == 2) {
                    ObjectList friends = new ObjectList();
                    byte friendCount = packet.reader().readByte();

                    for (int i = 0; i < friendCount; ++i) {
                        // readEntity returns null only when reading the id fails, so partly read
                        // entries are still added.
                        if ((friend = readEntity(packet)) != null) {
                            friends.add(friend);
                        }
                    }
                    Player.friendList = friends;
                    FriendListView.dirty = true;
                    FriendListView.getInstance().entries = Player.friendList;
                    FriendListView.getInstance().rebuild();
                    // FriendSync.quiet suppresses showing the view once. It is cleared afterwards,
                    // so the next full list is shown again.
                    if (!FriendSync.quiet) {
                        FriendListView.getInstance().show(Game.gameCanvas);
                    }
                    FriendSync.quiet = false;
                } else if (action == 3 && (friend = readEntity(packet)) != null) {
                    Player.friendList.add(friend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a list type, title, option byte and entry count, then each entry in the format the
     * list type selects. The built list is opened as a side list for type 2, a stats list for type
     * 9, or a generic Dialog for all other types.
     */
    public final void updateNpcList(Packet packet) {
        try {
            byte listType = packet.reader().readByte();
            String title = packet.reader().readUTF();
            byte option = packet.reader().readByte();
            ObjectList entries = new ObjectList();
            byte entryCount = packet.reader().readByte();

            for (int i = 0; i < entryCount; ++i) {
                Player2 entry = null;
                // The list type is fixed for the packet, so every entry in one packet uses the
                // same reader.
                if (Dialog.isSimpleList(listType)) {
                    entry = readSimpleEntity(packet);
                } else if (listType == 9) {
                    entry = readEntityWithStats(packet);
                } else {
                    entry = readEntity(packet);
                }

                if (entry != null) {
                    entries.add(entry);
                }
            }

            if (listType == 2) {
                (SideListDialog.current = new SideListDialog(listType, entries, title, option)).show(Game.gameCanvas);
                // Side and generic lists are set non-blocking; the stats list keeps its default.
                SideListDialog.current.blocking = false;
            } else if (listType == 9) {
                (StatsListDialog.current = new StatsListDialog(entries, (byte) 0, (byte) 0)).show(Game.gameCanvas);
            } else {
                (Dialog.current = new Dialog(listType, entries, title, option)).show(Game.gameCanvas);
                Dialog.current.blocking = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads id as an int, then name, level, head, body, leg, online flag, description and icon id.
     * On a read failure it returns the entry with the fields read so far; it returns null only
     * when the id read fails.
     */
    private static Player2 readEntity(Packet packet) {
        Player2 entry = null;

        try {
            int id = packet.reader().readInt();
            (entry = new Player2(id)).name = packet.reader().readUTF();
            // compareTo returning 0 is an exact, case-sensitive match with the local player's
            // display name.
            if (entry.name.compareTo(GameScreen.player.displayName) == 0) {
                entry.isSelf = true;
            }

            entry.level = packet.reader().readShort();
            entry.head = packet.reader().readShort();
            entry.body = packet.reader().readShort();
            entry.leg = packet.reader().readShort();
            entry.online = packet.reader().readByte();
            entry.description = packet.reader().readUTF();
            entry.iconId = packet.reader().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Reads an int id and name, then six shorts of appearance and two ints. These are stored on a
     * fresh PlayerEntity so the stats list can draw the character.
     */
    private static Player2 readEntityWithStats(Packet packet) {
        Player2 entry = null;

        try {
            int id = packet.reader().readInt();
            (entry = new Player2(id)).name = packet.reader().readUTF();
            if (entry.name.compareTo(GameScreen.player.displayName) == 0) {
                entry.isSelf = true;
            }

            short weapon = packet.reader().readShort();
            short accessory = packet.reader().readShort();
            short cape = packet.reader().readShort();
            short hat = packet.reader().readShort();
            short shield = packet.reader().readShort();
            short helmet = packet.reader().readShort();

            entry.avatar = new PlayerEntity();

            entry.avatar.setWeapon(weapon);
            entry.avatar.setAccessory(accessory);
            entry.avatar.capeId = cape;
            entry.avatar.hatId = hat;
            entry.avatar.shieldId = shield;
            entry.avatar.helmetId = helmet;
            entry.avatar.buffStage = packet.reader().readInt();
            entry.avatar.deathCount = packet.reader().readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Unlike readEntity, the id here is a short and the name passes through GameMidlet.decodeText
     * before it is stored.
     */
    private static Player2 readSimpleEntity(Packet packet) {
        Player2 entry = null;

        try {
            short id = packet.reader().readShort();
            entry = new Player2(id);
            entry.name = GameMidlet.decodeText(packet.reader().readUTF());
            entry.description = packet.reader().readUTF();
            entry.rank = packet.reader().readShort();
            entry.iconId = packet.reader().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * The kind byte picks the badge: 0 uses primaryBadge, 1 uses secondaryBadge and any other
     * value sets none. Every exception is swallowed silently, so a bad packet adds nothing to the
     * chat log.
     */
    public static void handleServerInfo(Packet packet) {
        try {
            byte kind = packet.reader().readByte();
            String name = GameMidlet.decodeText(packet.reader().readUTF());
            byte badgeId = packet.reader().readByte();
            Request info;
            (info = new Request(name, kind)).setBadge(kind == 0 ? BaseHandler.primaryBadge(badgeId) : (kind == 1 ? BaseHandler.secondaryBadge(badgeId) : null));

            try {
                // The status short is optional. When it is missing, the Request keeps whatever
                // status it was built with.
                info.status = packet.reader().readShort();
            } catch (Exception e) {
            }

            ChatLog.add(info);
            new StringBuffer("vao day info server info=").append(name).toString();
        } catch (Exception e) {
        }

    }

    /**
     * Reads version shorts in a fixed order. For each one, a mismatch with the cached version
     * requests fresh data with a request code, and a match loads the cached stream instead. Image
     * data differs: a new version clears cached images and saves the version. After all checks it
     * marks effects ready, refreshes game data, and then either resubmits the login or opens the
     * account dialogs.
     */
    public static void handleDataLoad(Packet packet) {
        try {
            // each version is compared with the cached data; outdated data is requested again
            short monsterVersion = packet.reader().readShort();
            short potionVersion = packet.reader().readShort();
            // While the game is frozen, the monster and potion loads are deferred through
            // Flags.reloadPending. Both versions are still read above, so later fields stay
            // aligned.
            if (!Game.frozen) {
                if (monsterVersion != HudPanel.monsterDataVersion) {
                    HudPanel.getInstance().requestData((byte) 15);
                } else {
                    DataInputStream stream = DataChecksum.open("dataMon");
                    SkillInfo.load(stream, false);
                }

                if (potionVersion != HudPanel.potionDataVersion) {
                    HudPanel.getInstance().requestData((byte) 28);
                } else {
                    DataInputStream stream = DataChecksum.open("dataPotion");
                    ItemTemplate.load(stream, false, (byte) 4);
                }
            } else {
                Flags.reloadPending = true;
            }

            short version;
            if ((version = packet.reader().readShort()) != HudPanel.attributeDataVersion) {
                HudPanel.getInstance().requestData((byte) 2);
            } else {
                DataInputStream stream = DataChecksum.open("dataAttri");
                Item.load(stream, false);
            }

            packet.reader().readShort();

            if ((version = packet.reader().readShort()) != HudPanel.mapNameVersion) {
                HudPanel.getInstance().requestData((byte) 6);
            } else {
                DataInputStream stream = DataChecksum.open("dataNameMap");
                Config.load(stream, false);
            }

            if ((version = packet.reader().readShort()) != HudPanel.questPotionNameVersion) {
                HudPanel.getInstance().requestData((byte) 7);
            } else {
                DataInputStream stream = DataChecksum.open("dataNamePotionquest");
                NameData.load(stream, false);
            }

            packet.reader().readShort();

            if ((version = packet.reader().readShort()) != HudPanel.imageDataVersion) {
                // When the stored image version is -1, nothing was cached before, so the clear
                // step is skipped and only the new version is recorded.
                if (HudPanel.imageDataVersion != -1) {
                    GameMidlet.clearImageData();
                }
                HudPanel.imageDataVersion = version;
                DataChecksum.saveVersion(version, "VerdataImageSave");
            }

            if ((version = packet.reader().readShort()) != HudPanel.upgradeDataVersion) {
                HudPanel.getInstance().requestData((byte) 12);
            } else {
                DataInputStream stream = DataChecksum.open("dataUpgradeSave");
                UpgradeSaveData.load(stream, false);
            }

            if ((version = packet.reader().readShort()) != HudPanel.clanPotionVersion) {
                HudPanel.getInstance().requestData((byte) 29);
            } else {
                DataInputStream stream = DataChecksum.open("dataPotionClan");
                ItemTemplate.load(stream, false, (byte) 8);
            }

            EffectFactory.ready = true;
            Game.refreshData();
            // On the login screen, the current user and password texts are resubmitted. On the
            // account screen, dialogs open. On any other screen, the handler ends here.
            if (Game.currentScreen == Game.loginScreen) {
                Game.loginScreen.submit(false, (byte) 0, Game.loginScreen.userField.getText(), Game.loginScreen.passwordField.getText());
            } else {
                if (Game.currentScreen != Game.accountScreen) {
                    return;
                }

                Dialogs.open(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a dialog type, an npc id present only for type 21, a title, a text and a list of menu
     * items. Types 23 and 24 open a popup menu at the player's position, differing only in the
     * short passed to MenuItem. Type 22 is stored in Game.pendingDialog with the player attached.
     * All other types open immediately.
     */
    public static void handleDialog(Packet packet) {
        try {
            byte dialogType = packet.reader().readByte();
            short npcId = -1;
            if (dialogType == 21) {
                npcId = packet.reader().readShort();
            }
            // hideDialogNpc drops the npc id after it has been read, so the stream stays aligned
            // while the dialog shows no npc.
            if (GameScreen.hideDialogNpc) {
                npcId = -1;
            }

            String title = packet.reader().readUTF();
            String text = packet.reader().readUTF();
            // The item count is a signed byte. A negative count throws when the array is created,
            // and that exception is caught below.
            MenuItem[] items = new MenuItem[packet.reader().readByte()];

            for (int i = 0; i < items.length; ++i) {
                int value = 0;
                byte itemType = packet.reader().readByte();
                String label = packet.reader().readUTF();
                short itemId = packet.reader().readShort();
                // Each item is read as type, label, id, int value and color. The value is set
                // after construction because the constructor takes no value.
                value = packet.reader().readInt();

                byte color = packet.reader().readByte();

                (items[i] = new MenuItem((short) i, itemType, label, 0, 0, itemId, color)).value = value;
            }
            Dialog2 dialog = new Dialog2();
            if (dialogType == 23) {
                MenuItem menu;
                (menu = new MenuItem((short) -1, (byte) 4, Strings.chooseOption, GameScreen.player.x, GameScreen.player.y, (short) 325, (byte) 4)).children = items;
                GameScreen.openMenu(menu);
            } else if (dialogType == 24) {
                MenuItem menu;
                (menu = new MenuItem((short) -1, (byte) 4, Strings.chooseOption, GameScreen.player.x, GameScreen.player.y, (short) 326, (byte) 4)).children = items;
                GameScreen.openMenu(menu);
            } else if (dialogType == 22) {
                dialog.setup(dialogType, title, text, items, npcId, GameScreen.player);
                Game.pendingDialog = dialog;
            } else {
                dialog.setup(dialogType, title, text, items, npcId);
                Game.openDialog(dialog);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only notice type 0 is handled, and every other type returns at once.
     */
    public static void handleNotice(Packet packet) {
        try {
            byte noticeType;
            if ((noticeType = packet.reader().readByte()) != 0) {
                return;
            }

            short senderId = packet.reader().readShort();
            String senderName = packet.reader().readUTF();
            short param = packet.reader().readShort();
            byte extra = 0;
            // available() reports the bytes left in the packet, so the extra byte is optional and
            // defaults to 0.
            if (packet.reader().available() > 0) {
                extra = packet.reader().readByte();
            }

            Player2.pushRequest(senderId, (byte) 3, senderName, Strings.noticeTitle, param, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a header with mode, effect id, caster, x, damage, lifetime, target type and count. It
     * builds one BuffEffect and adds it to every target found. For the local player, a list of
     * status entries follows the target id. An end mode of 3 carries three more shorts that pause
     * the effect and set its movement.
     */
    public static void handleSkillUpdate(Packet packet) {
        try {
            byte mode = packet.reader().readByte();
            short effectId = packet.reader().readShort();
            short casterId = packet.reader().readShort();
            byte casterType = packet.reader().readByte();
            short baseX = packet.reader().readShort();
            short damage = packet.reader().readShort();
            int lifetime = packet.reader().readInt();
            byte targetType = packet.reader().readByte();
            byte targetCount = packet.reader().readByte();
            PlayerEntity caster;
            // Damage is shown over the caster only in mode 1, and only when the caster is someone
            // other than the local player.
            if (mode == 1 && (caster = PlayerEntity.findById((int) casterId, casterType)) != null && caster != GameScreen.player) {
                caster.showDamage((byte) 1, damage, (short) 0);
            }

            BuffEffect effect;
            (effect = new BuffEffect(effectId)).setLifetime(lifetime);
            effect.baseX = baseX;
            ObjectList targets = new ObjectList();

            for (int i = 0; i < targetCount; ++i) {
                PlayerEntity target;
                if ((target = PlayerEntity.findById((int) packet.reader().readShort(), targetType)) != null) {
                    targets.add(target);
                    // The status list is in the packet only for the local player's target entry.
                    // For other targets, the next field is the following target id.
                    if (target == GameScreen.player) {
                        byte infoCount = packet.reader().readByte();
                        for (int j = 0; j < infoCount; ++j) {
                            StatusEffect info = new StatusEffect(packet.reader().readByte(), packet.reader().readShort());
                            new StringBuffer("info.id=").append(info.id).append(" value=").append(info.value).toString();
                            effect.infoAttachments.add(info);
                        }
                    }

                    if (effect.kind == 0x801) {
                        target.showBuffFx((short) 3, effect.lifetime);
                    }

                    target.addBuff(effect);
                }
            }
            byte endMode;
            // Only end mode 3 carries the extra speed and offset shorts. For any other value, the
            // handler ends after this byte.
            if ((endMode = packet.reader().readByte()) == 3) {
                short speedY = packet.reader().readShort();
                short extraX = packet.reader().readShort();
                short extraY = packet.reader().readShort();
                effect.paused = true;
                effect.speedY = speedY;
                effect.extraX = extraX;
                effect.extraY = extraY;

                for (int i = 0; i < targets.size(); ++i) {
                    PlayerEntity target;
                    (target = (PlayerEntity) targets.get(i)).refreshBuffs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears map state and resets the game screen first, then reads the zone, load mode, position,
     * hp and mp values, a zone byte and the map id. It then marks the map loaded and enters it.
     * Exceptions are ignored, so a failed read leaves the reset state without entering the map.
     */
    public static void handleLoginInit(Packet packet) {
        try {
            Flags.mapStep = 0;
            Game.mapState.clear();
            Game.TileMap.activeLayer = Game.TileMap.defaultLayer;
            GameScreen.reset();
            Game.mapState.zoneId = packet.reader().readByte();
            byte loadMode = packet.reader().readByte();
            GameScreen.player.pathData = null;
            GameScreen.player.x = packet.reader().readShort();
            GameScreen.player.y = packet.reader().readShort();
            GameScreen.player.baseHp = packet.reader().readInt();
            GameScreen.player.realHp = packet.reader().readInt();
            GameScreen.player.baseMp = packet.reader().readInt();
            GameScreen.player.savedMp = packet.reader().readInt();
            Flags.zone = packet.reader().readByte();
            Flags.mapId = packet.reader().readShort();
            Flags.mapLoaded = true;
            Game.gameCanvas.enterMap(loadMode);
        } catch (Exception e) {
        }

    }

    /**
     * Reads a type 0 character id and stores the following count of part ids as that character's
     * equipOverride array.
     */
    public static void handleWearingData(Packet packet) {
        try {
            short charId = packet.reader().readShort();
            byte partCount = packet.reader().readByte();
            PlayerEntity character = PlayerEntity.findById((int) charId, (byte) 0);
            character.equipOverride = new short[partCount];
            for (int i = 0; i < character.equipOverride.length; ++i) {
                character.equipOverride[i] = packet.reader().readShort();
            }
        } catch (Exception e) {
        }

    }

    /**
     * The length is a signed byte, so at most 127 bytes are read. The bytes are loaded into a
     * Buffer with mode 0, which is then opened as a dialog.
     */
    public static void handleByteArrayMessage(Packet packet) {
        try {
            byte length = packet.reader().readByte();
            byte[] data = new byte[length];

            for (int i = 0; i < data.length; ++i) {
                data[i] = packet.reader().readByte();
            }

            Buffer message;
            (message = new Buffer()).load(data, (byte) 0);
            Game.openDialog(message);
        } catch (Exception e) {
        }

    }

    /**
     * Only result 0 is handled: it resets the login screen state and shows the server's message.
     * Any other result is ignored.
     */
    public static void handleServerLogin(Packet packet) {
        try {
            byte result;
            if ((result = packet.reader().readByte()) != 0) {
                return;
            }

            String message = packet.reader().readUTF();
            Game.loginScreen.state = 0;
            Game.loginScreen.reset();
            Game.showMessage(message);
        } catch (Exception e) {
        }

    }

    /**
     * Scans every player for the id and reads a loot status. A non-zero status is followed by an
     * int tick count; status 0 clears the ticks. If no player matches, the remaining fields stay
     * unread.
     */
    public static void updateCharMoney(Packet packet) {
        try {
            short charId = packet.reader().readShort();

            for (int i = 0; i < GameWorld.players.size(); ++i) {
                PlayerEntity character;
                if ((character = (PlayerEntity) GameWorld.players.get(i)).id == charId) {
                    character.lootStatus = packet.reader().readByte();
                    if (character.lootStatus != 0) {
                        character.stateTicks = packet.reader().readInt();
                    } else {
                        character.stateTicks = 0L;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up a type 1 character. If it lies outside the viewport, it sets realHp to 0 and calls
     * onKilled with no killer. For example, with viewport x at 100 and screenWidth 240, only
     * characters with x below 100 or above 340 are reset.
     */
    public static void handleCharCheck(Packet packet) {
        try {
            short charId = packet.reader().readShort();
            PlayerEntity character;
            // only characters outside the visible area are reset
            if ((character = PlayerEntity.findById((int) charId, (byte) 1)) != null && (character.x < Arena.viewport.x || character.x > Arena.viewport.x + Layout.screenWidth)) {
                character.realHp = 0;
                character.onKilled((PlayerEntity) null);
            }
        } catch (Exception e) {
        }
    }
}
