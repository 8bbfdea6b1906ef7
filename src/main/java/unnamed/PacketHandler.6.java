/*
 * Decodes server messages into client game state: character looks, cached byte buffers, inventory
 * and shortcut changes, friend and player lists, chat and notices, data-table versions, buffs, map
 * changes and progress lines. Each handler reads its fields from message.input() strictly in
 * sequence, so the read order is the packet layout and must match the sender exactly. Most
 * handlers catch any exception and return, so a short or malformed packet keeps whatever was
 * applied before the failing read. The static itemIndex counter is shared state that numbers new
 * inventory items. The private readPlayer helpers decode the player records used by the friend and
 * group list handlers.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseCanvas {
    public short pendingFlag = 0;
    /**
     * Next index given to an item that is not yet in the inventory; it starts at 0 and rises by
     * one per new item, and as a short it wraps from 32767 to -32768.
     */
    private static short itemIndex;

    public static int count;
    public static int counter2;

    /**
     * Applies a character's worn appearance: id and type locate the character, then body, weapon
     * and a counted list of look slots follow. If the character is not found, nothing after the id
     * and type is read.
     */
    public final void handleCharWearing(NetMessage message) {
        try {
            short charId = message.input().readShort();
            byte charType = message.input().readByte();
            Character character = Character.findById((int) charId, charType);
            if (character != null) {
                String name = character.displayName;
                new StringBuffer("update charwearing name=").append(name).toString();
                character.setBody(message.input().readShort());
                character.setWeapon(message.input().readShort());
                byte slotCount = message.input().readByte();
                short[] slots = new short[slotCount];
                for (int i = 0; i < slots.length; i++) {
                    slots[i] = -1;
                }
                for (int i = 0; i < slotCount; i++) {
                    byte hasItem = message.input().readByte();
                    // An item definition is parsed only when the flag is 1 and the character is
                    // the local player; otherwise only the slot short follows.
                    if (hasItem == 1 && character == GameScreen.localPlayer) {
                        Item2 item = readNpcDefinition(message);
                        // Items are keyed by the slot position as a decimal string, so slot 3 is
                        // stored under "3".
                        GameScreen.localPlayer.itemMap.put(new StringBuffer().append(i).toString(), item);
                        if (item.equippable == 1) {
                            GameScreen.localPlayer.equippedItemId = item.itemId;
                        }
                    }
                    slots[i] = message.input().readShort();
                }
                // Type 1 characters take the slots as their buff look; every other type takes them
                // as the normal look.
                if (charType == 1) {
                    character.setBuffLookSlots(slots);
                } else {
                    character.setLookSlots(slots);
                }
                // Open menu entries are refreshed only when the menu is the current screen; the
                // equipment view and appearance flag are updated for the local player regardless.
                if (character == GameScreen.localPlayer) {
                    if (Game.currentScreen == Game.menuScreen) {
                        for (int i = 0; i < Game.menuScreen.entries.size(); i++) {
                            ScreenView view = (ScreenView) Game.menuScreen.entries.get(i);
                            view.refresh();
                        }
                    }
                    AppearanceState.changed = true;
                    EquipmentView.refresh(false);
                }

                // The trailing fields are optional in the packet.
                short skillEffect;
                // Each trailing short is read in its own try, so a missing field becomes -1
                // without skipping the setter. A packet that ends after the title gives a real
                // skill effect and title and a guild tag of -1.
                try {
                    skillEffect = message.input().readShort();
                } catch (Exception e) {
                    skillEffect = -1;
                }
                character.setSkillEffect(skillEffect);

                short title;
                try {
                    title = message.input().readShort();
                } catch (Exception e) {
                    title = -1;
                }
                character.setTitle(title);

                short guildTag;
                try {
                    guildTag = message.input().readShort();
                } catch (Exception e) {
                    guildTag = -1;
                }
                character.setGuildTag(guildTag);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Stores a keyed byte block. A length of 0 or less stores null rather than an empty array, and
     * the signed short caps the size at 32767 bytes.
     */
    public static void handleRawBuffer(NetMessage message) {
        try {
            byte key = message.input().readByte();
            short length = message.input().readShort();
            byte[] data = null;
            if (length > 0) {
                data = new byte[length];
                for (int i = 0; i < data.length; i++) {
                    data[i] = message.input().readByte();
                }
            }
            Game.bufferStore.store(key, data);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Action 0 shows an item notice, 1 adds or replaces an inventory item, 2 updates charges and 3
     * removes an item and its shortcuts. Any other action reads nothing further.
     */
    public final void handleItemUpdate(NetMessage message) {
        try {
            byte action = message.input().readByte();
            if (action == 0 || action == 1) {
                Item item = readItem(message);
                // A null item ends the handler before the notice, inventory or refresh steps run.
                if (item == null) {
                    return;
                }
                if (action == 0) {
                    Notice notice = new Notice();
                    notice.setItem(item);
                    Game.showDialog(notice);
                } else if (action == 1) {
                    // An existing item with the same template id keeps its index and is replaced
                    // at its list position. Only a new item consumes a value from itemIndex.
                    Item2 existing = Item.find(item.templateId);
                    if (existing != null) {
                        item.index = existing.index;
                        Player2.inventory.replace(item, Player2.inventory.indexOf(existing));
                    } else {
                        item.index = itemIndex;
                        itemIndex++;
                        Player2.inventory.add(item);
                    }
                    // The inventory is compacted after each add or replace, so positions found by
                    // indexOf earlier may no longer hold.
                    Player2.inventory = Item2.compact(Player2.inventory);
                }
                if (action == 1) {
                    if (item.kind == 1) {
                        if (item.useType == 1) {
                            // Put the new item into the first free slot of the active bank.
                            boolean placed = false;
                            // The loop bound is the length of bank 0 while slots are taken from
                            // the active bank, and it stops at the first slot whose packet is
                            // null.
                            for (int slot = 0; slot < Player2.skillSlots2[0].length && !placed; slot++) {
                                SkillSlot skillSlot = Player2.skillSlots2[Player2.activeBank][slot];
                                if (skillSlot.packet == null) {
                                    Packet shortcut = new Packet(item.templateId, (short) -1);
                                    shortcut.itemIndex = item.index;
                                    shortcut.iconId = item.iconId;
                                    shortcut.isStatic = item.kind == 2;
                                    Player2.setSlot(slot, shortcut, null);
                                    placed = true;
                                }
                            }
                        } else if (item.useType > 1) {
                            // The pickup popup is drawn above the player's head, at y minus
                            // bodyHeight. The sprite stays null when the icon or its image is not
                            // loaded.
                            Icon icon = Item.iconFor(item.iconId);
                            Sprite sprite = null;
                            if (icon != null && icon.image != null) {
                                sprite = new Sprite(icon.image, ResourceLoader.widthOf(icon.image.id),
                                        ResourceLoader.heightOf(icon.image.id));
                            }
                            GameScreen.showPopup(Strings.itemPickupText, GameScreen.localPlayer.x,
                                    GameScreen.localPlayer.y - GameScreen.localPlayer.bodyHeight, (byte) 2, sprite, 0);
                        }
                    }
                    Player2.resetPlayerState();
                }
                // When the flag is already set, it is recomputed over the whole inventory. It
                // stays true only if some item has useType -1 and either is not kind 3 or
                // Clock.ticks is still before lockUntil. With one such item of kind 3 and ticks
                // past lockUntil, it clears.
                if (Player2.needsRefresh) {
                    Player2.needsRefresh = false;
                    for (int i = 0; i < Player2.inventory.size(); i++) {
                        Item other = (Item) Player2.inventory.get(i);
                        if (other.useType == -1 && (other.kind != 3 || Clock.ticks < Player2.lockUntil)) {
                            Player2.needsRefresh = true;
                            break;
                        }
                    }
                } else if (item.useType == -1) {
                    Player2.needsRefresh = true;
                }
            }
            // The new charge count is read only when the item is found.
            if (action == 2) {
                short index = message.input().readShort();
                Item item = Item.find(index);
                if (item != null) {
                    item.charges = message.input().readShort();
                }
            }
            // Every bank and slot is scanned, so all shortcuts pointing at the removed item id are
            // cleared before the item leaves the inventory.
            if (action == 3) {
                short itemId = message.input().readShort();
                Item removed = Item.find(itemId);
                for (int bank = 0; bank < Player2.skillSlots2.length; bank++) {
                    for (int slot = 0; slot < Player2.skillSlots2[bank].length; slot++) {
                        SkillSlot skillSlot = Player2.skillSlots2[bank][slot];
                        if (skillSlot.packet != null && skillSlot.packet.itemId == itemId) {
                            skillSlot.packet = null;
                        }
                    }
                }
                Player2.inventory.remove(removed);
                Player2.resetPlayerState();
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Action 0 posts a system chat line, 1 removes a friend by id, 2 replaces the whole list and 3
     * appends one friend.
     */
    public final void handleFriendList(NetMessage message) {
        try {
            byte action = message.input().readByte();
            if (action == 0) {
                Player3.showChat(message.input().readShort(), (byte) 0, message.input().readUTF(), Strings.systemMessage, 0, 0);
                return;
            }
            if (action == 1) {
                int playerId = message.input().readInt();
                // Only the first friend with a matching id is removed, because the method returns
                // right after.
                for (int i = 0; i < Player2.friendList.size(); i++) {
                    Player3 friend = (Player3) Player2.friendList.get(i);
                    if (friend.playerId == playerId) {
                        Player2.friendList.remove(friend);
                        return;
                    }
                }
                return;
            }
            if (action == 2) {
                // The list is rebuilt from scratch, so friends missing from this packet are
                // dropped. Null records are skipped.
                ObjectList friends = new ObjectList();
                byte friendCount = message.input().readByte();
                for (int i = 0; i < friendCount; i++) {
                    Player3 friend = readPlayer(message);
                    if (friend != null) {
                        friends.add(friend);
                    }
                }
                Player2.friendList = friends;
                Preferences.dirty = true;
                Preferences.getInstance().friends = Player2.friendList;
                Preferences.getInstance().refresh();
                // suppressShow holds back the preferences view for one full list only, since it is
                // cleared after every action 2.
                if (!ScreenTransition.suppressShow) {
                    Preferences.getInstance().show(Game.screen);
                }
                ScreenTransition.suppressShow = false;
                return;
            }
            if (action != 3) {
                return;
            }
            Player3 friend = readPlayer(message);
            if (friend == null) {
                return;
            }
            Player2.friendList.add(friend);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * The record format depends on listType: Dialog.isListType selects the brief form, 9 the
     * detailed form with appearance, and any other type the full form. Type 2 opens a chat dialog,
     * 9 a list dialog and the rest a generic dialog; for 2 and the generic dialog, active is set
     * to false after show.
     */
    public final void handleGroupList(NetMessage message) {
        try {
            byte listType = message.input().readByte();
            String title = message.input().readUTF();
            byte page = message.input().readByte();
            ObjectList players = new ObjectList();
            byte playerCount = message.input().readByte();
            for (int i = 0; i < playerCount; i++) {
                Player3 player;
                if (Dialog.isListType(listType)) {
                    player = readPlayerBrief(message);
                } else if (listType == 9) {
                    player = readPlayerDetailed(message);
                } else {
                    player = readPlayer(message);
                }
                if (player != null) {
                    players.add(player);
                }
            }
            if (listType == 2) {
                ChatDialog.current = new ChatDialog(listType, players, title, page);
                ChatDialog.current.show(Game.screen);
                ChatDialog.current.active = false;
                return;
            }
            if (listType == 9) {
                ListDialog.current = new ListDialog(players, (byte) 0, (byte) 0);
                ListDialog.current.show(Game.screen);
                return;
            }
            Dialog.current = new Dialog(listType, players, title, page);
            Dialog.current.show(Game.screen);
            Dialog.current.active = false;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a full player record. It returns null only when reading the id fails; a later failure
     * returns a partly filled player, which callers still add.
     */
    private static Player3 readPlayer(NetMessage message) {
        Player3 player = null;
        try {
            int playerId = message.input().readInt();
            player = new Player3(playerId);
            player.name = message.input().readUTF();
            // isSelf is set only on an exact, case-sensitive match with the local player's display
            // name.
            if (player.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
                player.isSelf = true;
            }
            player.job = message.input().readShort();
            player.weapon = message.input().readShort();
            player.hat = message.input().readShort();
            player.shoe = message.input().readShort();
            player.gender = message.input().readByte();
            player.guildName = message.input().readUTF();
            player.level = message.input().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    /**
     * Reads id, name, six appearance shorts and two rank ints, and builds a fresh Character to
     * hold the appearance. As with readPlayer, a failure after the id returns a partial player.
     */
    private static Player3 readPlayerDetailed(NetMessage message) {
        Player3 player = null;
        try {
            int playerId = message.input().readInt();
            player = new Player3(playerId);
            player.name = message.input().readUTF();
            if (player.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
                player.isSelf = true;
            }
            short body = message.input().readShort();
            short weapon = message.input().readShort();
            short face = message.input().readShort();
            short hat = message.input().readShort();
            short shoe = message.input().readShort();
            short hair = message.input().readShort();
            player.character = new Character();
            player.character.setBody(body);
            player.character.setWeapon(weapon);
            player.character.faceId = face;
            player.character.hatId = hat;
            player.character.shoeId = shoe;
            player.character.hairId = hair;
            player.character.rankLevel = message.input().readInt();
            player.character.rankPoints = message.input().readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    /**
     * The brief form carries a short id rather than an int and passes the name through
     * GameMidlet.filterText, unlike the other record readers.
     */
    private static Player3 readPlayerBrief(NetMessage message) {
        Player3 player = null;
        try {
            short playerId = message.input().readShort();
            player = new Player3(playerId);
            player.name = GameMidlet.filterText(message.input().readUTF());
            player.guildName = message.input().readUTF();
            player.rank = message.input().readShort();
            player.level = message.input().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    /**
     * Type 0 uses the small font for the style byte, type 1 the large font, and any other type
     * leaves the font null.
     */
    public static void handleChatInfo(NetMessage message) {
        try {
            byte type = message.input().readByte();
            String text = GameMidlet.filterText(message.input().readUTF());
            byte style = message.input().readByte();
            ChatMessage chatMessage = new ChatMessage(text, type);
            Font font = null;
            if (type == 0) {
                font = BaseCanvas.smallFont(style);
            }
            if (type == 1) {
                font = BaseCanvas.largeFont(style);
            }
            chatMessage.setFont(font);
            // The channel short is optional; when it is absent, the exception is swallowed and
            // channel keeps its default.
            try {
                chatMessage.channel = message.input().readShort();
            } catch (Exception e) {
            }
            ShipState.addMessage(chatMessage);
            new StringBuffer("vao day info server info=").append(text).toString();
            return;
        } catch (Exception e) {
            // Failures here are dropped without a stack trace, so a bad chat packet is lost
            // silently.
            return;
        }
    }

    /**
     * Reads a series of table versions in a fixed order. A mismatch sends that table's request
     * code through EventBus; a match reloads the table from DataCache. After all tables, the
     * current screen is continued.
     */
    public static void handleDataLoad(NetMessage message) {
        try {
            // Each cached data table is reloaded when its version matches, otherwise it is requested again.
            short monsterVersion = message.input().readShort();
            short potionVersion = message.input().readShort();
            // While Game.frozen is set, the monster and potion tables are neither requested nor
            // loaded; only loadPending is set. Both versions have already been read, so later
            // fields stay aligned.
            if (!Game.frozen) {
                if (monsterVersion != EventBus.monsterVersion) {
                    EventBus.getInstance().send((byte) 15);
                } else {
                    MonsterData.load(DataCache.open("dataMon"), false);
                }
                if (potionVersion != EventBus.potionVersion) {
                    EventBus.getInstance().send((byte) 28);
                } else {
                    PotionLoader.load(DataCache.open("dataPotion"), false, (byte) 4);
                }
            } else {
                MapState.loadPending = true;
            }
            short attributeVersion = message.input().readShort();
            if (attributeVersion != EventBus.attributeVersion) {
                EventBus.getInstance().send((byte) 2);
            } else {
                Item2.load(DataCache.open("dataAttri"), false);
            }
            // This short is read and discarded so the following version lands at the right
            // position.
            message.input().readShort();
            short mapNameVersion = message.input().readShort();
            if (mapNameVersion != EventBus.mapNameVersion) {
                EventBus.getInstance().send((byte) 6);
            } else {
                Config2.load(DataCache.open("dataNameMap"), false);
            }
            short potionQuestVersion = message.input().readShort();
            if (potionQuestVersion != EventBus.potionQuestVersion) {
                EventBus.getInstance().send((byte) 7);
            } else {
                Quest.load(DataCache.open("dataNamePotionquest"), false);
            }
            message.input().readShort();
            short imageVersion = message.input().readShort();
            if (imageVersion != EventBus.imageVersion) {
                // A stored version of -1 skips the cache clear; any other mismatch clears cached
                // images before the new version is saved.
                if (EventBus.imageVersion != -1) {
                    GameMidlet.clearImageCache();
                }
                EventBus.imageVersion = imageVersion;
                DataCache.save(imageVersion, "VerdataImageSave");
            }
            short upgradeVersion = message.input().readShort();
            if (upgradeVersion != EventBus.upgradeVersion) {
                EventBus.getInstance().send((byte) 12);
            } else {
                UpgradeSaveData.load(DataCache.open("dataUpgradeSave"), false);
            }
            short clanPotionVersion = message.input().readShort();
            if (clanPotionVersion != EventBus.clanPotionVersion) {
                EventBus.getInstance().send((byte) 29);
            } else {
                PotionLoader.load(DataCache.open("dataPotionClan"), false, (byte) 8);
            }
            // Only after every version is handled is the effect player marked ready. The login
            // screen then resubmits the typed credentials, or the character select screen shows
            // its dialogs.
            EffectPlayer.ready = true;
            Game.refresh();
            if (Game.currentScreen == Game.loginScreen) {
                Game.loginScreen.submit(false, (byte) 0, Game.loginScreen.userField.getText(), Game.loginScreen.passField.getText());
                return;
            }
            if (Game.currentScreen != Game.charSelectScreen) {
                return;
            }
            Dialogs.show(true);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a titled notice with a counted list of options, each built as an Npc whose id is its
     * position in the list.
     */
    public static void handleNotice(NetMessage message) {
        try {
            byte type = message.input().readByte();
            short npcId = -1;
            if (type == 21) {
                npcId = message.input().readShort();
            }
            // The npc id is still read for type 21 so the stream stays aligned, but it is dropped
            // while the game screen is busy.
            if (GameScreen.busy) {
                npcId = -1;
            }
            String title = message.input().readUTF();
            String text = message.input().readUTF();
            byte optionCount = message.input().readByte();
            Npc[] options = new Npc[optionCount];
            for (int i = 0; i < optionCount; i++) {
                byte kind = message.input().readByte();
                String name = message.input().readUTF();
                short iconId = message.input().readShort();
                int price = message.input().readInt();
                byte flags = message.input().readByte();
                options[i] = new Npc((short) i, kind, name, 0, 0, iconId, flags);
                options[i].price = price;
            }
            Dialog2 dialog = new Dialog2();
            // Types 23 and 24 attach the options to a synthetic NPC at the player's position; they
            // differ only in the icon id passed. The Dialog2 built above is not used for them.
            if (type == 23) {
                Npc npc = new Npc((short) -1, (byte) 4, Strings.noticeTitle, GameScreen.localPlayer.x, GameScreen.localPlayer.y, (short) 325, (byte) 4);
                npc.options = options;
                GameScreen.showNpc(npc);
                return;
            }
            if (type == 24) {
                Npc npc = new Npc((short) -1, (byte) 4, Strings.noticeTitle, GameScreen.localPlayer.x, GameScreen.localPlayer.y, (short) 326, (byte) 4);
                npc.options = options;
                GameScreen.showNpc(npc);
                return;
            }
            // Type 22 is stored in Game.pendingDialog instead of being shown, and its init also
            // receives the local player.
            if (type == 22) {
                dialog.init(type, title, text, options, npcId, GameScreen.localPlayer);
                Game.pendingDialog = dialog;
                return;
            }
            dialog.init(type, title, text, options, npcId);
            Game.showDialog(dialog);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Only type 0 is handled. The trailing flag byte is read only when bytes remain, so older
     * packets without it still decode with flag 0.
     */
    public static void handleBroadcast(NetMessage message) {
        try {
            byte type = message.input().readByte();
            if (type != 0) {
                return;
            }
            short senderId = message.input().readShort();
            String text = message.input().readUTF();
            short value = message.input().readShort();
            byte flag = 0;
            if (message.input().available() > 0) {
                flag = message.input().readByte();
            }
            Player3.showChat(senderId, (byte) 3, text, Strings.broadcastTag, value, flag);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a buff effect header, applies one BuffEffect instance to every found target, then
     * reads a trailing mode byte.
     */
    public static void handleMapActors(NetMessage message) {
        try {
            byte type = message.input().readByte();
            short effectId = message.input().readShort();
            short casterId = message.input().readShort();
            byte casterType = message.input().readByte();
            short strength = message.input().readShort();
            short animation = message.input().readShort();
            int duration = message.input().readInt();
            byte targetType = message.input().readByte();
            byte targetCount = message.input().readByte();
            Character caster;
            // The caster animation runs only for type 1 and never for the local player.
            if (type == 1 && (caster = Character.findById((int) casterId, casterType)) != null && caster != GameScreen.localPlayer) {
                caster.applyEffect((byte) 1, animation, (short) 0);
            }
            BuffEffect effect = new BuffEffect(effectId);
            effect.setDuration(duration);
            effect.strength = strength;
            ObjectList targets = new ObjectList();
            // Targets that are not found are skipped entirely, including their attribute block.
            for (int i = 0; i < targetCount; i++) {
                short targetId = message.input().readShort();
                Character target = Character.findById((int) targetId, targetType);
                if (target != null) {
                    targets.add(target);
                    // Attribute details are sent only for the local player.
                    if (target == GameScreen.localPlayer) {
                        // These attributes go into the single effect object shared by all targets,
                        // so they are visible on every target, not only the local player.
                        byte infoCount = message.input().readByte();
                        for (int j = 0; j < infoCount; j++) {
                            BuffEffectInfo info = new BuffEffectInfo(message.input().readByte(), message.input().readShort());
                            new StringBuffer("info.id=").append(info.id).append(" value=").append(info.value).toString();
                            effect.infoAttributes.add(info);
                        }
                    }
                    // For effect id 2057, each target also gets applyEffectValue(3, lifetime)
                    // before the effect is added.
                    if (effect.effectId == 2057) {
                        target.applyEffectValue((short) 3, effect.lifetime);
                    }
                    target.addEffect(effect);
                }
            }
            // Only mode 3 has further fields; it hides the effect, records its offset and origin,
            // and refreshes the buff look on each collected target.
            byte mode = message.input().readByte();
            if (mode == 3) {
                short offsetX = message.input().readShort();
                short originX = message.input().readShort();
                short originY = message.input().readShort();
                effect.hidden = true;
                effect.offsetX = offsetX;
                effect.originX = originX;
                effect.originY = originY;
                for (int i = 0; i < targets.size(); i++) {
                    ((Character) targets.get(i)).applyBuffLook();
                }
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * World state, tile layer and view are reset before anything is read, so a failure leaves the
     * old map cleared without the new position. Fields then arrive as map index, mode, x, y, mp,
     * hp, maxMp, experience, facing and move step.
     */
    public static void handleMapChange(NetMessage message) {
        try {
            MapState.tickCounter = 0;
            Game.worldState.reset();
            Game.tileMap.activeLayer = Game.tileMap.baseLayer;
            GameScreen.resetView();
            Game.worldState.mapIndex = message.input().readByte();
            byte mode = message.input().readByte();
            GameScreen.localPlayer.moveTarget = null;
            GameScreen.localPlayer.x = message.input().readShort();
            GameScreen.localPlayer.y = message.input().readShort();
            GameScreen.localPlayer.mp = message.input().readInt();
            GameScreen.localPlayer.hp = message.input().readInt();
            GameScreen.localPlayer.maxMp = message.input().readInt();
            GameScreen.localPlayer.experience = message.input().readInt();
            MapState.facing = message.input().readByte();
            MapState.moveStep = message.input().readShort();
            MapState.needsRedraw = true;
            // The mode is applied last, after position and stats are set.
            Game.screen.setMode(mode);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Looks up a type 0 character. If it is missing, the null access throws and the exception is
     * silently ignored.
     */
    public static void handleEquipSlots(NetMessage message) {
        try {
            short charId = message.input().readShort();
            byte slotCount = message.input().readByte();
            Character character = Character.findById((int) charId, (byte) 0);
            character.slotIds = new short[slotCount];
            for (int i = 0; i < slotCount; i++) {
                character.slotIds[i] = message.input().readShort();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleBytesPacket(NetMessage message) {
        try {
            // The length is a signed byte, so at most 127 bytes fit. A length above 127 arrives
            // negative, the array allocation throws, and the packet is dropped.
            byte length = message.input().readByte();
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = message.input().readByte();
            }
            Buffer buffer = new Buffer();
            buffer.load(data, (byte) 0);
            Game.showDialog(buffer);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Only type 0 is handled: the login screen returns to its first entry and resets, then the
     * text is shown.
     */
    public static void handleRoomReset(NetMessage message) {
        try {
            byte type = message.input().readByte();
            if (type != 0) {
                return;
            }
            String text = message.input().readUTF();
            Game.loginScreen.selectedIndex = 0;
            Game.loginScreen.reset();
            Game.showMessage(text);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Every world object with a matching id reads its own status byte, so duplicate ids each
     * consume bytes; with no match, nothing is read. Each object is cast to Character, and a
     * failed cast ends the handler silently.
     */
    public static void handleStatusUpdate(NetMessage message) {
        try {
            short objectId = message.input().readShort();
            for (int i = 0; i < GameWorld.objects.size(); i++) {
                Character character = (Character) GameWorld.objects.get(i);
                if (character.objectId == objectId) {
                    character.statusFlag = message.input().readByte();
                    // The expiry is read only for a non-zero status, as an int widened to long;
                    // status 0 resets it to 0.
                    if (character.statusFlag != 0) {
                        character.expireTime = message.input().readInt();
                    } else {
                        character.expireTime = 0L;
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * A type 1 character is zeroed and loses its target only when its x is outside the arena span
     * from bounds.left to left plus arenaWidth. With left 100 and width 200, x 350 is zeroed,
     * while x 250 or a missing character is ignored.
     */
    public static void handleItemCooldown(NetMessage message) {
        try {
            short charId = message.input().readShort();
            Character character = Character.findById((int) charId, (byte) 1);
            if (character == null
                    || character.x >= Arena.bounds.left && character.x <= Arena.bounds.left + Config.arenaWidth) {
                return;
            }
            character.hp = 0;
            character.setTarget((Character) null);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Posts a progress line such as "label name: 3/10". It uses the done style once current
     * reaches goal, so 10/10 and 12/10 both count as done.
     */
    public static void handleMessage(NetMessage message) {
        try {
            short targetId = message.input().readShort();
            byte kind = message.input().readByte();
            short current = message.input().readShort();
            short goal = message.input().readShort();
            Font style = Font.progress;
            if (current >= goal) {
                style = Font.done;
            }
            if (kind == 1) {
                // The id is narrowed to a byte before lookup, so 300 becomes 44.
                MonsterData monster = Monster.dataFor((int) (byte) targetId);
                ShipState.addMessage(new StringBuffer(String.valueOf(Strings.monsterLabel)).append(" ").append(monster.name).append(": ")
                        .append(current).append("/").append(goal).toString(), style);
                return;
            }
            // Kind 5 uses the id as an index into the condition names and is skipped when the id
            // is too large. A negative id throws and is caught, as is a failed monster lookup.
            if (kind != 5 || targetId >= Condition.names.length) {
                return;
            }
            ShipState.addMessage(new StringBuffer(String.valueOf(Strings.questLabel)).append(" ").append(Condition.names[targetId]).append(": ")
                    .append(current).append("/").append(goal).toString(), style);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
