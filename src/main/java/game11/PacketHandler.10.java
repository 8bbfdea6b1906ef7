package game11;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Decodes server packets one field at a time from packet.reader(); every handler reads fields in
 * wire order, so reordering or skipping a read shifts all later fields. Each handler catches its
 * own exceptions, so a short or malformed packet stops that handler without reaching the caller.
 */
public final class PacketHandler extends Assets {

    public Packet2 currentMessage = null;
    public short pendingId        = 0;
    public static byte menuState;
    public static boolean loading;
    public static int connectTime;
    public static int lastIndex;

    /**
     * Event 0 spawns an object or updates the one with the same instance id. Event 1 only marks an
     * existing entity removed. Other events are ignored.
     */
    public static void handleEntityUpdate(Packet2 packet) {
        try {
            byte eventType = packet.reader().readByte();

            if (eventType == 0) {
                short objectType   = packet.reader().readShort();
                short instanceId   = packet.reader().readShort();
                short modelId      = packet.reader().readShort();
                byte offset     = packet.reader().readByte();

                // A repeated spawn for a known instance id updates that fighter in place instead
                // of adding a second spawn.
                Fighter existing = Fighter.findByInstanceId(instanceId);

                if (existing == null) {
                    ObjectSpawn spawn = new ObjectSpawn(objectType, instanceId, modelId, offset);
                    GameScreen.addSpawn(spawn);
                } else {
                    existing.applySpawn(objectType, modelId, offset);
                }
            }
            else if (eventType == 1) {
                short mapId;
                mapId = packet.reader().readShort();

                short instanceId;
                instanceId = packet.reader().readShort();

                Fighter entity = Fighter.findByInstanceId(instanceId);
                if (entity == null) {
                    // A removal for an unknown instance is dropped without any error.
                    return;
                }
                entity.removed = true;
            }
            else {
                return;
            }
        } catch (Exception ex) {
        }
    }

    public static void handleStringList(Packet2 packet) {
        try {
            
            short menuId = packet.reader().readShort();


            String title;
            title = packet.reader().readUTF();


            byte count;
            count = packet.reader().readByte();


            // A negative count makes the array allocation throw, which is caught below, so the
            // menu is not replaced.
            String[] entries = new String[count];
            for (int i = 0; i < entries.length; ++i) {

                final String readUTF = packet.reader().readUTF();
                entries[i] = readUTF;

            }


            Game.menu = Game.buildMenu(entries, title, menuId);


        } catch (Exception ex) {
            Exception ex2;
            ex2 = ex;
            ex.printStackTrace();
        }
    }

    public static void handleWindowOpen(Packet2 packet) {
        try {
     
            byte mode = packet.reader().readByte();
            ScreenCommands.okButton = new Button(Strings.windowButtonText, 3, Game.listener);
            ScreenCommands.frame = new WindowFrame();
            ScreenCommands.frame.setup(Strings.windowTitle, Strings.windowMessage, (short) 0, ScreenCommands.okButton, Strings.windowFooter);
            if (mode == 1) {
                ScreenCommands.frame.addText(Strings.windowExtraText);
            }

            Game.showWindow(ScreenCommands.frame);
        } catch (Exception ex) {
            // Any read failure leaves the window unshown, though the button and frame fields may
            // already have been replaced.
            return;
        }
    }

    /**
     * Resets menuState and records the current map as pendingMap before reading the target id. If
     * tryLocalEvent accepts the id, the packet is kept in currentMessage with pendingId set and
     * loading raised, and the rest of its fields stay unread for later handling. Otherwise the map
     * change is applied at once.
     */
    public final void handlePendingRequest(Packet2 packet) {
            try {
                menuState = 0;
                Game.tileMap.pendingMap = Game.tileMap.mapId;
                
                short mapId = packet.reader().readShort();
                
                if (tryLocalEvent(mapId)) {
                    pendingId = mapId;
                    currentMessage = packet;
                    loading = true;
                    return;
                }
                
                handleMapChange(packet, mapId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Applies a map change whose fields follow the map id already read by the caller. The session
     * is reset and cleared before the template lookup. A missing template only requests the map
     * and returns, leaving the remaining fields unread and the old mapId in place.
     */
    public final void handleMapChange(Packet2 packet, short mapId) {
        try {
            Game.session.reset();
            GameScreen.clearSession();

            SaveData save;
            // Templates are keyed by the map id as a decimal string, e.g. map 12 is looked up
            // under "12".
            save = (SaveData) SaveData.templates.get(mapId + "");
            if (save == null) {
                ClientState.getInstance().requestMap(mapId);
                return;
            }

            Game.tileMap.mapId = mapId;
            GameWorld.chatLine = "";
            Game.session.index = packet.reader().readByte();
            byte panelMode;
            panelMode = packet.reader().readByte();
            GameScreen.localPlayer.pendingAction = null;
            GameScreen.localPlayer.posX = packet.reader().readShort();
            GameScreen.localPlayer.posY = packet.reader().readShort();
            // Target is set equal to the new position so the player does not walk toward a stale
            // destination after the jump.
            GameScreen.localPlayer.targetX = GameScreen.localPlayer.posX;
            GameScreen.localPlayer.targetY = GameScreen.localPlayer.posY;
            GameScreen.localPlayer.xp = packet.reader().readInt();
            GameScreen.localPlayer.gold = packet.reader().readInt();
            GameScreen.localPlayer.hp = packet.reader().readInt();
            GameScreen.localPlayer.maxHp = packet.reader().readInt();
            byte worldFlag;
            worldFlag = packet.reader().readByte();

            // Flags2.mode still holds the previous mode here. This branch acts on the mode being
            // left, before the new mode is read below.
            if (Flags2.mode == 3) {
                GameScreen.localPlayer.visible = false;
            } else if (Flags2.mode == 4) {
                DataSaver.save(DataSaver.pendingData);
            }

            // The new mode must be read after the check above and before the layout, effect and
            // mount logic that follows, all of which test the new value.
            Flags2.mode = packet.reader().readByte();
            if (Flags2.mode == 1 && isSpecialLevel()) {
                GameScreen.flashTimer = 60;
            }

            if (worldFlag == 1) {
                Flags2.active = true;
                Game.tileMap.load(save.layout);
                Game.session.flag = save.sessionFlag;
                // The effect list is cleared on every world load, but filled from the template
                // only for maps other than 157, 159 and 161, so those maps load with no effects.
                Flags2.effectList.clear();
                if (Game.tileMap.mapId != 157 && Game.tileMap.mapId != 159 && Game.tileMap.mapId != 161) {
                    for (int i = 0; i < save.effects.size(); ++i) {
                        Particle effect = (Particle) save.effects.get(i);
                        Flags2.effectList.add(effect);
                    }
                }
            }

            if (worldFlag == 0) {
                Flags2.active = false;
                if (Flags2.mode == 5) {
                    buildMapLayout(false);
                } else if (Flags2.mode == 8) {
                    Cutscene.start();
                }
            }

            Connection.primaryData = save.primaryData;
            Connection.secondaryData = save.secondaryData;
            Connection.ready = true;
            // The panel mode is read for every packet but applied only for world maps; for
            // worldFlag 0 it is read and then dropped.
            if (worldFlag == 1) {
                Game.panel.setMode(panelMode);
            }

            byte targetX = packet.reader().readByte();
            byte targetY = packet.reader().readByte();
            Connection.regionType = packet.reader().readByte();
            // A negative targetX, or the game being busy, clears the weather target rather than
            // keeping an old one.
            if (targetX >= 0 && !Game.busy) {
                GameScreen.weatherTarget = new MapTarget(targetX, targetY);
            } else {
                GameScreen.weatherTarget = null;
            }


            // Only mode 3 packets carry the extra tile table and chat text, so other modes must
            // not read them or later fields would be misread.
            if (Flags2.mode == 3) {
                ClientState.getInstance().sendCommand((byte) 0);
                Player.currentMode = Player.defaultMode;

                int length = packet.reader().readByte();



                // Table of length rows by 2 columns, filled row by row from single bytes; e.g.
                // length 3 reads 6 bytes.
                Fighter.tileTable = Arrays.create(length, 2);
                for (int i = 0; i < length; i++) {
                    for (int j = 0; j < 2; j++) {
                        Fighter.tileTable[i][j] = packet.reader().readByte();
                    }
                }



                Player.chatText = packet.reader().readUTF();

            }

            // Overwrites the empty chatLine set earlier, so the template text is applied only once
            // the whole packet has been read.
            GameWorld.chatLine = save.chatLine;
            if (Flags2.mode == 4) {
                GameScreen.localPlayer.mount = new Avatar(GameScreen.localPlayer.serverId, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, 0, (byte) GameScreen.localPlayer.facing);
                GameScreen.localPlayer.setAnim(4, 3);
                GameScreen.localPlayer.moveState = 4;
                if (!Game.busy) {
                    GameScreen.moveTarget = new MapTarget((byte) 4, (byte) 0);
                }
            } else if (!Flags2.active || Flags2.mode == 5) {
                // nothing to reset in these modes
            } else {
                GameScreen.localPlayer.mount = null;
                GameScreen.localPlayer.setAnim(7, 7);
                GameScreen.moveTarget = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleSetFlag(Packet2 packet) {
        try {
            byte state = packet.reader().readByte();
            GameWorld.setState(state);
        } catch (Exception ex) {
            return;
        }

    }

    /**
     * Mode 0 builds and shows a fresh item list. Mode 1 updates the state byte of one entry in the
     * current list, and only when the index is inside that list.
     */
    public static void handleItemList2(Packet2 packet) {
        try {
            byte dataMode = packet.reader().readByte();

            if (dataMode == 0) {
                String dialogName;
                dialogName = packet.reader().readUTF();

                byte count;
                count = packet.reader().readByte();

                ObjectList refreshedList = new ObjectList();
                for (int i = 0; i < count; i++) {
                    String codeName = packet.reader().readUTF();
                    String roleName = packet.reader().readUTF();
                    int statusId = packet.reader().readInt();
                    int flagValue = packet.reader().readInt();
                    short itemKind = packet.reader().readShort();
                    byte vipLevel = packet.reader().readByte();
                    ItemDef entry = new ItemDef(codeName, roleName, statusId, flagValue, itemKind, vipLevel);
                    refreshedList.add(entry);
                }

                ItemTable targetList = Game.createItemTable(dialogName, refreshedList);
                Game.showItemList(targetList);
            }
            else if (dataMode == 1) {
                byte listIndex;
     
                listIndex = packet.reader().readByte();

                if (ItemTable.current == null) {
                    return;
                }
                ObjectList activeList = ItemTable.current;
                // The index is checked against the list size, so an out-of-range index is dropped
                // instead of throwing.
                if (listIndex < 0 || listIndex >= activeList.size()) {
                    return;
                }
                ItemDef targetEntry = (ItemDef) activeList.get(listIndex);
                targetEntry.state = packet.reader().readByte();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleOptionsList(Packet2 packet) {
        try {


            ObjectList options = new ObjectList();

            byte count;
            count = packet.reader().readByte();

            for (int i = 0; i < count; i++) {
                DialogOption option;
                option = new DialogOption();

                option.kind = packet.reader().readByte();

                // Kinds 0 and 2 carry two strings and kind 1 carries four. Any other kind carries
                // no strings, leaves lines null, and goes straight to the action byte.
                if (option.kind == 0 || option.kind == 2) {
                    option.lines = new String[2];

                    String first;
                    first = packet.reader().readUTF();

                    option.lines[0] = first;
                    String second;
                    second = packet.reader().readUTF();

                    option.lines[1] = second;
                } else if (option.kind == 1) {
                    option.lines = new String[4];

                    String first;
                    first = packet.reader().readUTF();

                    option.lines[0] = first;
                    String second;
                    second = packet.reader().readUTF();

                    option.lines[1] = second;
                    String third;
                    third = packet.reader().readUTF();

                    option.lines[2] = third;
                    String fourth;
                    fourth = packet.reader().readUTF();

                    option.lines[3] = fourth;
                }

                option.action = packet.reader().readByte();


                options.add(option);
                // The result is rebuilt and shown after each option is added, so the last call
                // shows the full list. A count of 0 or less shows nothing.
                Result r = Game.createResult(options);

                Game.showResult(r);
            }


        } catch (Exception ex) {
            return;
        }
    }

    public static void handleCacheEntries(Packet2 packet) {
        try {

            short monsterId;
            monsterId = packet.reader().readShort();


            byte dropCount;
            dropCount = packet.reader().readByte();


            // MonsterInfo is sized by dropCount, and the loop reads one 4-byte record per drop: a
            // short item id, then a quantity byte, then a rate byte.
            MonsterInfo info = new MonsterInfo(dropCount);

            for (int i = 0; i < info.drops.length; ++i) {
                info.drops[i] = new Drop();
                
                info.drops[i].itemId = packet.reader().readShort();
                info.drops[i].quantity = packet.reader().readByte();
                info.drops[i].rate = packet.reader().readByte();

            }

            // The entry for the same monster id is replaced, keyed by its decimal string.
            CharPartData.partCache.put(monsterId + "", info);
        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
    }

    public static void handleNpcState(Packet2 packet) {
        try {
            short npcId = packet.reader().readShort();

            Fighter npc = Fighter.find(npcId, (byte) 0);
            if (npc == null) {
                return;
            }

            // The state is reset before the level is read, so a failed read or a level above 10
            // leaves animState at 0 with hpValue already set.
            npc.animState = 0;

            int maxHp = packet.reader().readInt();
            npc.hpValue = maxHp;

            byte level = packet.reader().readByte();
            if (level == 1) {
                npc.animState = 6;
            } else if (level == 2 || level == 3) {
                npc.animState = 1;
            } else {
                if (level > 10) {
                    return;
                }
                npc.animState = 4;
            }

        } catch (Exception ex) {
        }
    }

    public static void handleDialog(Packet2 packet) {
        try {
            byte dialogType = packet.reader().readByte();

            String title = packet.reader().readUTF();

            if (dialogType == 0) {
                ObjectList items = new ObjectList();

                items.add(TimerConfig.defaultItems);
                items.add(TimerConfig.extraItems);

                Game.openDialog(title, items, true);
            } else {
                if (dialogType == 1) {
                    ObjectList items = new ObjectList();

                    byte count;
                    count = packet.reader().readByte();

                    for (int i = 0; i < count; ++i) {
                        byte itemType = packet.reader().readByte();
                        String label;
                        label = packet.reader().readUTF();

                        short itemId;
                        itemId = packet.reader().readShort();


                        ItemInfo item = new ItemInfo(itemType, (short) i, itemId, (short) 0, (byte) 0, (byte) 0);
                        item.label = label;

                        items.add(item);
                    }


                    ItemEvent event = new ItemEvent();

                    event.setup(title, items, null, true);
                    Game.showItemWindow(event);
                } else {
                    if (dialogType != 2) {
                        return;
                    }

                    if (Game.activePanel != Game.panel) {
                        Game.panel.reset();
                    }

                    Game.showMessage(title);
                }
            }

        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
    }

    public static void handleObjectDirection(Packet2 packet) {
        try {

            short objectId;
            objectId = packet.reader().readShort();


            // The value byte is read before the null check, so the whole packet is read even when
            // no fighter matches.
            Fighter fighter = Fighter.find(objectId, (byte) 2);
            byte value;
            value = packet.reader().readByte();

            if (fighter == null) {
                return;
            }

            fighter.flagValue = value;
            fighter.refreshSprite();


        } catch (Exception ex) {
        }
    }

    public static void handleObjectTarget(Packet2 packet) {
        try {

            short objectId;
            objectId = packet.reader().readShort();


            byte objectType;
            objectType = packet.reader().readByte();


            // The timer is read before the null check for the same reason, so the packet is read
            // in full either way.
            Fighter fighter = Fighter.find(objectId, objectType);
            short timer;
            timer = packet.reader().readShort();

            if (fighter == null) {
                return;
            }

            fighter.effectTimer = timer;
            fighter.lastHitTick = Game.tick;


        } catch (Exception ex) {
        }
    }

    public static void handleObjectPart(Packet2 packet) {
        try {

            short objectId;
            objectId = packet.reader().readShort();

            byte objectType;
            objectType = packet.reader().readByte();

            Fighter fighter = Fighter.find(objectId, objectType);
            // Here the part fields are not read when no fighter matches. That is harmless only
            // because nothing else is read from this packet.
            if (fighter == null) {
                return;
            }

            byte partType;
            partType = packet.reader().readByte();


            short partId;
            partId = packet.reader().readShort();



            if (fighter.objectId == GameScreen.localPlayer.objectId) {
               String debug = "vao chuannnnnnnnnnnnn " + partType + "  part=" + partId;
            }
            // Only part types 0 and 6 have an effect; other types are read and ignored.
            if (partType == 0) {
                fighter.headPart = partId;
            }


            if (partType == 6) {
                fighter.setPart(partId);
            }

        } catch (Exception ex) {
        }
    }

    public final void handleWindowUpdate(Packet2 packet) {
        try {
            byte command;
            command = packet.reader().readByte();


            if (command == 2) {
                // Centres the overlay, clamped at 0. For example, width 200 and panelWidth 150
                // give 200 - 140 = 60.
                int left = Layout.width - (Effect.panelWidth + 130) / 2;
                if (left < 0) {
                    left = 0;
                }

                Game.overlay = new Flags(left, (byte) 0);
                ObjectList buttons = new ObjectList();
                buttons.add(new Button2(Strings.firstOverlayLabel, null, Game.overlay, (byte) 0));
                // addButtons gets the list while it holds only the first button; the rest are
                // added to the same list afterwards.
                Game.overlay.addButtons(buttons);
                buttons.add(new Button2(Strings.secondOverlayLabel, null, Game.overlay, (byte) 1));
                buttons.add(new Button2(Strings.thirdOverlayLabel, null, Game.overlay, (byte) 2));
                buttons.add(new Button2(Strings.fourthOverlayLabel, null, Game.overlay, (byte) 5));
                buttons.add(new Button2(Strings.fifthOverlayLabel, null, Game.overlay, (byte) 6));
                buttons.add(new Button2(Strings.sixthOverlayLabel, null, Game.overlay, (byte) 3));
                Game.timerConfig = new TimerConfig(Strings.timerLabel, Player.localData, (byte) 5, left);
                Game.timerConfig.start();
                buttons.add(Game.timerConfig);
                Game.overlay.selected = 0;
                Game.overlay.attach(Game.panel);
                Game.overlay.layout();
            } else if (command == 3) {
                if (Game.overlay == null) {
                    return;
                }

                byte tab;
                tab = packet.reader().readByte();


                short count;
                count = packet.reader().readShort();


                ObjectList items = new ObjectList();

                for (int i = 0; i < count; ++i) {
                    ItemInfo item = readNpc(packet);

                    item.price = packet.reader().readInt();
                    item.setValue(packet.reader().readInt());
                    item.quality = packet.reader().readByte();

                    items.add(item);
                }

                Game.overlay.update(tab, items);
            } else if (command == 8) {
                byte length;
                length = packet.reader().readByte();


                // A buffer of the given length is allocated and zeroed, and no payload bytes are
                // read from the packet.
                byte[] data = new byte[length];

                for (int i = 0; i < data.length; ++i) {
                    data[i] = 0;
                }

                ByteBlob blob = new ByteBlob();

                blob.setData(data, (byte) 1);
                Game.showBlob(blob);
            } else if (command == 9) {
                if (Game.overlay == null) {
                    return;
                }

                byte tab;
                tab = packet.reader().readByte();


                short count;
                count = packet.reader().readShort();


                ObjectList items = new ObjectList();

                for (int i = 0; i < count; ++i) {
                    byte itemType;
                    itemType = packet.reader().readByte();

                    ItemInfo item = null;
                    // Type 3 entries are read through readNpc; all other types go through
                    // readItem, which can return null. In that case the price write throws and the
                    // whole update is dropped.
                    if (itemType == (byte) 3) {
                        item = readNpc(packet);
                    } else {
                        item = readItem(packet, itemType);
                    }

                    item.price = packet.reader().readInt();
                    item.setValue(packet.reader().readInt());
                    item.quality = packet.reader().readByte();

                    items.add(item);
                }

                Game.overlay.update(tab, items);
            }

        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
    }

    /**
     * Reads owner, item id and slot for every type, but builds an item only for types 4 and 7;
     * other types return null. A missing potion or template also returns null through the caught
     * exception.
     */
    private static ItemInfo readItem(Packet2 packet, byte itemType) {
        try {
            ItemInfo item = null;

            short ownerId;
            ownerId = packet.reader().readShort();


            short itemId;
            itemId = packet.reader().readShort();


            short slot;
            slot = packet.reader().readShort();



            if (itemType == 4) {
                PotionData potion = PotionData.find(itemId);
                item = new ItemInfo(itemType, potion.kind, itemId);
                item.ownerId = ownerId;
                item.slot = slot;
                item.label = potion.label;
                item.tooltip = potion.label;
                if (potion.stackable) {
                    // A stackable potion that cannot be equipped with its equipFlag is also queued
                    // in the fallback table.
                    if (!item.canEquip(potion.equipFlag)) {
                        PotionData.fallbackTable.add(item);
                    }
                } else {
                    item.setStats(potion.statBlock);
                }
            } else if (itemType == 7) {
                ItemInfo template = (ItemRecord) ItemInfo.infoTable.get(itemId + "");
                item = new ItemInfo(itemType, template.kind, itemId);
                item.ownerId = ownerId;
                item.slot = slot;
                item.label = template.label;
                item.tooltip = template.label;
                item.setStats(template.statBlock);
            }

            return item;
        } catch (Exception ex) {
        }


        return null;
    }

    public static void handleSlotUpdate(Packet2 packet) {
        try {
            byte command;
            command = packet.reader().readByte();



            if (command == 13) {
                Gauge.current = new Gauge((byte) 8);
                Gauge.current.attach(Game.panel);
                return;
            }

            if (command == 14) {
                byte index;
                index = packet.reader().readByte();
 
                short itemIndex;
                itemIndex = packet.reader().readShort();
  
                byte itemKind;
                itemKind = packet.reader().readByte();
                
                short displayId;
                displayId = packet.reader().readShort();

                ItemInfo existing = ItemInfo.lookup(itemKind, itemIndex, Player.localData);
                if (existing != null) {
                    byte level = existing.level;
                    if (itemKind != 3) {
                        // Only kind 3 keeps the stored level; every other kind is shown at level
                        // 5.
                        level = 5;
                    }
                    ItemInfo copy = new ItemInfo(itemKind, existing.index, existing.kind, displayId, level, existing.extra);
                    ExtraData.slots[index] = copy;
                }

                return;
            }

            if (command == 15) {
                for (int i = 0; i < ExtraData.slots.length; i++) {
                    ExtraData.slots[i] = null;
                }
                return;
            }

            if (command == 16) {
                String title;
                title = packet.reader().readUTF();
 
                Game.showMessage(title);
                return;
            }

            if (command == 17) {
                byte style;
                style = packet.reader().readByte();
                
                String text;
                text = packet.reader().readUTF();

                // Commands 17 and 19 assume command 13 already created Gauge.current. Without it
                // the write throws and is caught.
                Gauge.current.text = text;
                if (style == 1) {
                    Gauge.current.style = 1;
                    return;
                }

                Gauge.current.style = 3;
                return;
            }

            if (command == 19) {
                byte value;
                value = packet.reader().readByte();
    
                Gauge.current.value = value;
                return;
            }

            if (command == 8) {
                Panel.current = new Panel();
                Panel.current.init();
                Panel.current.attach(Game.panel);
                return;
            }

            if (command == 9) {
                byte slotIndex;
                slotIndex = packet.reader().readByte();

                short sourceIndex;
                sourceIndex = packet.reader().readShort();

                byte sourceType;
                sourceType = packet.reader().readByte();

                short displayId;
                displayId = packet.reader().readShort();

                // Source type 104 is resolved through Item.find at level 0 rather than through the
                // local inventory lookup.
                if (sourceType == 104) {
                    ItemInfo copy = Item.find(sourceIndex);
                    ItemInfo display = new ItemInfo(sourceType, copy.index, copy.kind, displayId, (byte) 0, copy.extra);
                    ExtraData.slots[slotIndex] = display;
                    return;
                }

                ItemInfo existing = ItemInfo.lookup(sourceType, sourceIndex, Player.localData);
                if (existing != null) {
                    byte level = existing.level;
                    if (sourceType != 3) {
                        level = 5;
                    }
                    ItemInfo copy = new ItemInfo(sourceType, existing.index, existing.kind, displayId, level, existing.extra);
                    ExtraData.slots[slotIndex] = copy;
                }

                return;
            }

            if (command == 10) {
                for (int i = 0; i < ExtraData.slots.length; i++) {
                    ExtraData.slots[i] = null;
                }
                return;
            }

            if (command == 11) {
                String title;
                title = packet.reader().readUTF();
                
                Game.showMessage(title);
                return;
            }

            if (command != 12) {
                return;
            }

            byte style;
            style = packet.reader().readByte();
            String text;
            text = packet.reader().readUTF();

            // Command 12 assumes command 8 already created Panel.current.
            Panel.current.text = text;
            if (style == 1) {
                Panel.current.style = 1;
                return;
            }

            Panel.current.style = 3;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleBytePayload(Packet2 packet) {
        try {
            byte command;
            command = packet.reader().readByte();


            if (command == 2) {
                // The bitmap is created and initialised once, on the first command 2, then reused;
                // command 3 re-initialises it before showing it.
                if (Game.bitmap == null) {
                    Game.bitmap = new Bitmap();
                    Game.bitmap.init();
                }

                byte length;
                length = packet.reader().readByte();


                // A negative length throws and is caught, so nothing is loaded.
                byte[] data = new byte[length];

                for (int i = 0; i < data.length; ++i) {
                    data[i] = packet.reader().readByte();
                }

                Game.bitmap.load(data);
            } else if (command == 3) {
                if (Game.bitmap == null) {
                    Game.bitmap = new Bitmap();
                }

                Game.bitmap.init();
                Game.showBitmap(Game.bitmap);
            } else {
                if (command != 1) {
                    return;
                }

                Game.clearAll();
            }

        } catch (Exception ex) {
        }
    }

    public static void handleShortArrayUpdate(Packet2 packet) {
        try {
            byte packetVersion;
            packetVersion = packet.reader().readByte();


            byte packetType;
            packetType = packet.reader().readByte();


            if (packetType == 2) {
                // The board is created with this packet's version only when none exists; a later
                // version byte does not rebuild it.
                if (Game.slotBoard == null) {
                    Game.slotBoard = new SlotBoard(packetVersion);
                    Game.slotBoard.setSlots((short[][]) null);
                }

                byte slotCount;
                slotCount = packet.reader().readByte();

                short[] itemIds = new short[slotCount];
                byte[] quantities = new byte[slotCount];

                for (int i = 0; i < slotCount; i++) {
                    itemIds[i] = packet.reader().readShort();
                    quantities[i] = packet.reader().readByte();
                }

                Game.slotBoard.setCounts(itemIds, quantities);
            } else if (packetType == 3) {
                if (Game.slotBoard == null) {
                    Game.slotBoard = new SlotBoard(packetVersion);
                }

                short slotsData;
                slotsData = packet.reader().readShort();


                // Jagged array of rows read as a short count, each row as a short length followed
                // by that many shorts; e.g. 2 rows of lengths 1 and 3 read 2 + (2 + 2) + (2 + 6) =
                // 14 bytes.
                short[][] slots = new short[slotsData][];

                for (int i = 0; i < slotsData; ++i) {
                    short slotLen;
                    slotLen = packet.reader().readShort();


                    slots[i] = new short[slotLen];

                    for (int j = 0; j < slotLen; ++j) {
                        slots[i][j] = packet.reader().readShort();
                    }
                }

                Game.slotBoard.setSlots(slots);
                Game.showBoard(Game.slotBoard);
            } else {
                if (packetType != 1) {
                    return;
                }

                Game.clearAll();
            }

        } catch (Exception ex) {
        }
    }

    public static void handleCompressedData(Packet2 packet) {
        try {
            byte dataType;
            dataType = packet.reader().readByte();


            byte[] payload;
            // Takes every remaining byte of the packet, so the type byte must be read first and
            // nothing may follow the payload.
            payload = new byte[packet.reader().available()];

            packet.reader().read(payload);


            ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);

            DataInputStream input = new DataInputStream(byteStream);

            if (dataType == 4) {
                PotionData.load(input, (byte) 4);
                PotionData.reload();
            } else if (dataType == 1) {
                MonsterData.load(input);
            } else if (dataType == 98) {
                Flags2.load(input);
                // Loading type 98 also sets lastIndex to 30 and counts one pending load down.
                lastIndex = 30;
                --Flags2.loadCount;
            } else if (dataType == 97) {
                Message.load(input);
            } else {
                if (dataType != 96) {
                    return;
                }

                byte nameId;
                nameId = input.readByte();


                String key = "";

                // Names are keyed by the id byte as a decimal string, e.g. id -3 becomes "-3".
                key = nameId + "";

                String name = "";
                name = input.readUTF();


                ItemInfo.nameMap.put(key, name);
                NpcDef.refresh();
            }

        } catch (Exception ex) {
        }
    }

    public static void handleStatusName(Packet2 packet) {
        try {

            String message;
            message = packet.reader().readUTF();


            Game.lastMessage = message;
            ClientState.getInstance().sync();
        } catch (Exception ex) {
        }
    }

}
