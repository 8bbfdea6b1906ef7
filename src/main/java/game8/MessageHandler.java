/*
 * Decodes server packets and applies them to shared static game state: the trade screen, the
 * exchange screen, the chat state, on-map characters and entities, the inventory, player stats and
 * the stored login records. Each handler reads its fields from PacketReader.stream() in a fixed
 * order and often branches on a leading mode or event byte, so the read order must match what the
 * sender wrote. Most handlers catch every exception, so a short or malformed packet leaves state
 * partly applied; some also print the stack trace. handleUnitState and processPending are linked
 * through Player.lockState: once the first sets it above zero, the second stops resuming the
 * camera.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Handlers are a mix of static and instance methods; handleSpawnEntity passes this object to each
 * MenuItem it builds, so instance handlers need a live MessageHandler.
 */
public final class MessageHandler extends Art {
    public PacketReader pendingPacket = null;
    public short counter = 0;
    public static byte flagValue;
    /**
     * Written only by handleEntityList, which stores the posY of each new EntityData, so after a
     * batch it holds the value from the last entry.
     */
    public static int tickCount;
    public static short shortValue;
    public static byte modeValue;
    public static int intValue;

    /**
     * Reads a mode byte and then a role byte, where role 0 targets TradeScreen.instance.myShip and
     * role 1 targets otherShip. Other role values are read but change nothing. Mode 0 opens a
     * fresh trade, 1 changes gold or offered items, 2 sets a name, 3 and 4 set ship status, 5
     * shows a message and 6 shows a dialog.
     */
    public final void handleSceneUpdate(PacketReader packet) {
        try {
            byte mode = packet.stream().readByte();
            byte role = packet.stream().readByte();
            // Every non-zero mode dereferences TradeScreen.instance, so one is created on demand
            // here. Mode 0 always replaces it below, even when one already exists.
            if (mode != 0 && TradeScreen.instance == null) {
                TradeScreen.instance = new TradeScreen((byte) 6);
            }
            if (mode == 0) {
                String playerName = packet.stream().readUTF();
                TradeScreen.instance = new TradeScreen((byte) 6);
                TradeScreen.instance.otherShip.displayName = playerName;
                TradeScreen.instance.offerStatus = 0;
                // Only a connected game gets a starting selection of 0. At -1 the init call below
                // is skipped and the screen is shown without a selected item.
                if (Game.isConnected()) {
                    TradeScreen.instance.selectionIndex = 0;
                } else {
                    TradeScreen.instance.selectionIndex = -1;
                }
                if (TradeScreen.instance.selectionIndex >= 0) {
                    TradeScreen.instance.init(TradeScreen.instance.selectItem());
                }
                TradeScreen.instance.show(Game.screenManager);
                return;
            }
            if (mode == 1) {
                byte kind = packet.stream().readByte();
                // Kind 6 carries an int gold amount in place of an item, and no variant byte
                // follows.
                if (kind == 6) {
                    int value = packet.stream().readInt();
                    if (role == 0) {
                        TradeScreen.instance.myShip.gold = value;
                        return;
                    } else if (role == 1) {
                        TradeScreen.instance.otherShip.gold = value;
                        return;
                    } else {
                        return;
                    }
                }
                Item item = null;
                // Variant 1 carries a full definition, read by a helper chosen by kind (3, 7 or
                // 4). Any other kind leaves item null, and the packet is then ignored. Variant 0
                // carries only a definition id. The Item built from it, with quantity 1, serves
                // only as a match key for removal.
                byte variant = packet.stream().readByte();
                if (variant == 1) {
                    if (kind == 3) {
                        item = readNpcDefItem(packet);
                    }
                    if (kind == 7) {
                        item = readSpellDefItem(packet, false);
                    }
                    if (kind == 4) {
                        item = readItemDef(packet, false, kind);
                    }
                } else if (variant == 0) {
                    short defId = packet.stream().readShort();
                    item = new Item(kind, defId, (short) 0, (short) 1, (byte) 0, (byte) 0);
                }
                if (item != null) {
                    Character ship;
                    if (role == 0) {
                        ship = TradeScreen.instance.myShip;
                    } else {
                        ship = TradeScreen.instance.otherShip;
                    }
                    // variant 0 removes every matching offer, variant 1 adds the item
                    if (variant == 0) {
                        // Removes every offer whose defId and kind match, not just the first.
                        // After a removal, i is decremented so that the element shifted into slot
                        // i is checked. Example: with offers [A, A, B] and A to remove, i=0
                        // removes the first A, i goes back to 0, and the second A is removed too.
                        for (int i = 0; i < ship.offerItems.size(); i++) {
                            Item offered = (Item) ship.offerItems.get(i);
                            if (offered.defId == item.defId && offered.kind == item.kind) {
                                ship.offerItems.remove(offered);
                                i--;
                            }
                        }
                    } else if (variant == 1) {
                        ship.offerItems.add(item);
                    }
                    // Only changes to the local side call reset on the trade screen; changes to
                    // the partner side just edit the list.
                    if (role == 0) {
                        TradeScreen.instance.reset();
                    }
                    return;
                }
                return;
            }
            if (mode == 3) {
                // Status 1 on the local side also brings up the trade buttons; the partner side
                // only records the status.
                if (role == 0) {
                    TradeScreen.instance.myShip.status = 1;
                    TradeScreen.instance.showTradeButtons();
                    return;
                } else if (role == 1) {
                    TradeScreen.instance.otherShip.status = 1;
                    return;
                } else {
                    return;
                }
            }
            if (mode == 4) {
                // Status 2 on the local side opens the confirmation; the partner side only records
                // it.
                if (role == 0) {
                    TradeScreen.instance.myShip.status = 2;
                    TradeScreen.instance.showConfirm();
                    return;
                } else if (role == 1) {
                    TradeScreen.instance.otherShip.status = 2;
                    return;
                } else {
                    return;
                }
            }
            if (mode == 2) {
                String playerName = packet.stream().readUTF();
                if (role == 0) {
                    TradeScreen.instance.myShip.playerName = playerName;
                    return;
                } else if (role == 1) {
                    TradeScreen.instance.otherShip.playerName = playerName;
                    return;
                } else {
                    return;
                }
            }
            if (mode == 5) {
                String message = packet.stream().readUTF();
                // Clears the screen stack before showing the message, so the message appears with
                // no other screens stacked under it.
                Game.screenManager.clearStack();
                Game.showMessage(message);
                return;
            }
            if (mode == 6) {
                short id = packet.stream().readShort();
                String text = packet.stream().readUTF();
                // Shows the dialog under the id from the packet, with type 4 and the shared dialog
                // title.
                Dialogs.show(id, (byte) 4, text, Strings.dialogTitle, 0, 0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The status byte and message string are always read first. Status 0 also reads a short and
     * stores it as a pending kind-4 Item with id -1. Status 1 clears the screen stack when the
     * lobby is showing. Status 2 only shows the message. Any other status reads the message but
     * shows nothing.
     */
    public static void handleLoginResult(PacketReader packet) {
        try {
            byte status = packet.stream().readByte();
            String message = packet.stream().readUTF();
            if (status == 0) {
                Game.showMessage(message);
                short guildId = packet.stream().readShort();
                Session.pendingItem =  new Item((byte) 4, (short)-1, guildId);
                if (Game.currentScreen == Game.lobby) {
                    // The pending item is always stored, but the flag announcing it is raised only
                    // while the lobby is the current screen.
                    Session.hasPendingItem = true;
                }
                return;
            }
            if (status == 1) {
                if (Game.currentScreen == Game.lobby) {
                    Game.screenManager.clearStack();
                }
                Game.showMessage(message);
                return;
            }
            if (status == 2) {
                Game.showMessage(message);
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up a kind-2 character by id. A missing or hidden one returns before the name string is
     * read, so the rest of the packet stays unread.
     */
    public final void handleSpawnEntity(PacketReader packet) {
        try {
            short entityId = packet.stream().readShort();
            Character c = Character.findByIdAndKind(entityId, (byte) 2);
            if (c == null || c.isHidden) {
                return;
            }
            String name = packet.stream().readUTF();
            Character.menuLines = MathUtil.split(name, "\b");
            Character.menuLineIndex = 0;
            ObjectList items = new ObjectList();
            // Builds a single talk option with action 3, the entity id and this handler as the
            // callback target.
            items.add(new MenuItem(Strings.talkLabel, 3, entityId, this));
            Game.screenManager2.addSpawn(
                    items,
                    Character.menuLines[0],
                    entityId,
                    (byte) 2,
                    true,
                    2,
                    false
            );
        } catch (Exception e) {
        }
    }

    /**
     * Any value of zero or below, negatives included, turns battle mode off.
     */
    public static void handleBattleToggle(PacketReader packet) {
        try {
            byte enabled = packet.stream().readByte();
            if (enabled <= 0) {
                Player.battleMode = false;
                // The effect is placed 70 units above the player's position, in the player's
                // facing direction.
                GameScreen.spawnEffect((short) 84, 0, GameScreen.player.posX, GameScreen.player.posY - 70, (byte) GameScreen.player.direction, GameScreen.player);
                Sound.bgm.stop("999");
            } else {
                // The "999" track is stopped before it is played again, so turning battle on twice
                // restarts it rather than stacking it.
                Sound.bgm.stop("999");
                GameScreen.player.resetAction();
                Player.battleMode = true;
                // The effect list is emptied and the player's action is reset before the flag is
                // raised, so battle starts from a clean state.
                Player.battleEffects.clear();
                ChatMessage notice = new ChatMessage(Strings.battleNotice, (byte) 0);
                notice.setColor(Art.colorOf(0));
                Hud2.addMessage(notice);
                Sound.play((short) 999, Sound.bgm, (short) 9000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each entry is three shorts (id, type, sub), an extra-count byte and that many extra shorts.
     * The count bytes are signed, so a negative count skips its loop.
     */
    public static void handleEntityList(PacketReader packet) {
        try {
            byte count = packet.stream().readByte();
            for (int i = 0; i < count; i++) {
                short id = packet.stream().readShort();
                short type = packet.stream().readShort();
                short sub = packet.stream().readShort();
                EntityData data = new EntityData(id, type, sub, 0, (byte) 2);
                tickCount = data.posY;
                byte extra = packet.stream().readByte();
                // extraIds is set only when extras follow, so entries without any keep whatever
                // the EntityData constructor set.
                if (extra > 0) {
                    short[] arr = new short[extra];
                    for (int j = 0; j < arr.length; j++) {
                        arr[j] = packet.stream().readShort();
                    }
                    data.extraIds = arr;
                }
                GameScreen.addEntity(data, false);
            }
            // After the batch is added, the player's current target uid is looked up in
            // GameScreen.entities, and the first match is passed to focusEntity.
            if (GameScreen.player.target != null) {
                for (int i = 0; i < GameScreen.entities.size(); i++) {
                    EntityData entity = (EntityData) GameScreen.entities.get(i);
                    if (entity.uid == GameScreen.player.target.uid) {
                        GameScreen.focusEntity(entity);
                        break;
                    }
                }
            }
            Util.refresh(GameData.resources[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera resumes only when Player.lockState is zero or below and the player's actionState
     * is 0. Otherwise the call does nothing.
     */
    public static void processPending() {
        try {
            if (Player.lockState > 0 || GameScreen.player.actionState != 0) {
                return;
            }
            Camera.getInstance().resume();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the static buffer with a new array sized to the bytes still available and reads
     * them into it. Each call discards the previous contents.
     */
    public static void readRawData(PacketReader packet) {
        try {
            buffer = new byte[packet.stream().available()];
            packet.stream().read(buffer);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the username as UTF followed by Game.regionId as one byte under the
     * "MAIN_frist_login" record. It then deletes the "MAIN_user_pass" and "MAIN_user_last" records
     * and blanks the login fields and LoginData.lastUser.
     */
    public static void saveLoginCredentials(PacketReader packet) {
        try {
            String userName = packet.stream().readUTF();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(userName);
            dos.writeByte(Game.regionId);
            // toByteArray is taken before the stream is closed, so the record holds both written
            // fields.
            Util.saveRecord("MAIN_frist_login", bos.toByteArray());
            dos.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            Game.loginForm.userField.setText("");
            Game.loginForm.passField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            LoginData.lastUser = "";
        } catch (Exception e) {
        }
    }

    /**
     * Reads an id, a title and a count byte, then that many strings. A negative count makes the
     * array constructor throw, the exception is printed, and Game.choiceDialog keeps its old
     * value.
     */
    public static void handleStringArray(PacketReader packet) {
        try {
            short id = packet.stream().readShort();
            String name = packet.stream().readUTF();
            byte count = packet.stream().readByte();
            String[] values = new String[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = packet.stream().readUTF();
            }
            Game.choiceDialog = Game.createChoiceDialog(values, name, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the username and session string through LoginData.save. It then deletes the
     * first-login record written by saveLoginCredentials, and shows both values, with the session
     * listed under the password label.
     */
    public static void handleLoginInfo(PacketReader packet) {
        try {
            String username = packet.stream().readUTF();
            String session = packet.stream().readUTF();
            LoginData.save(username, session);
            GameMidlet.deleteRecord("MAIN_frist_login");
            Game.showMessage(
                    Strings.accountInfoTitle + "\n" + Strings.usernameLabel + ": " + username + "\n" + Strings.passwordLabel + ": " + session
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are read even when the lobby is not showing, so the packet is consumed either
     * way. Only the lobby's views receive the update.
     */
    public static void handleEventBroadcast(PacketReader packet) {
        try {
            short type = packet.stream().readShort();
            byte status = packet.stream().readByte();
            if (Game.currentScreen == Game.lobby) {
                for (int i = 0; i < Game.lobby.views.size(); i++) {
                    // Every lobby view is cast to MissionView. A view of another type throws, the
                    // exception is printed, and any views after it are not updated.
                    MissionView mission = (MissionView) Game.lobby.views.get(i);
                    mission.updateStatus(type, status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 0 to 3 select one of the four MissionView counters. Any other type is read and
     * ignored.
     */
    public static void handleCounterUpdate(PacketReader packet) {
        try {
            byte type = packet.stream().readByte();
            int value = packet.stream().readInt();
            if (type == 0) {
                MissionView.firstCounter.setValue(value);
            }
            if (type == 1) {
                MissionView.secondCounter.setValue(value);
            }
            if (type == 2) {
                MissionView.thirdCounter.setValue(value);
            }
            if (type == 3) {
                MissionView.fourthCounter.setValue(value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the character by the id and kind given in the packet; an unknown one returns before
     * the slot list is read. The count byte is signed, so a negative count throws and is silently
     * dropped.
     */
    public static void handleCellData(PacketReader packet) {
        try {
            short entityId = packet.stream().readShort();
            byte type = packet.stream().readByte();
            Character entity = Character.findByIdAndKind(entityId, type);
            if (entity == null) {
                return;
            }
            int count = packet.stream().readByte();
            short[] values = new short[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = packet.stream().readShort();
            }
            entity.slotValues = values;
            // The slots are applied to the target too, using this character's slotMode, but only
            // when the target's uid equals the character's own uid.
            if (entity.target != null && entity.target.uid == entity.uid) {
                entity.target.applySlots(values, entity.slotMode);
            }
            if (Game.currentScreen == Game.lobby) {
                for (int i = 0; i < Game.lobby.views.size(); i++) {
                    MissionView mission = (MissionView) Game.lobby.views.get(i);
                    mission.refresh();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches the camera to mode 3 only when ListCharScreen.lastIndex is 0 or higher. Screen3 is
     * hidden in every case.
     */
    public static void resetState() {
        if (ListCharScreen.lastIndex >= 0) {
            Camera.getInstance().setMode((byte) 3);
        }
        Screen3.visible = false;
    }

    /**
     * Creates ChatState.instance if needed, reads fields that depend on the mode, and then always
     * calls handle(mode), unknown modes included.
     */
    public static void handleChatState(PacketReader packet) {
        try {
            byte mode = packet.stream().readByte();
            if (ChatState.instance == null) {
                ChatState.instance = new ChatState();
            }
            if (mode == 3) {
                String name = packet.stream().readUTF();
                byte job = packet.stream().readByte();
                // Mode 3 replaces the chat player with a new PlayerShip carrying the name and job
                // from the packet.
                PlayerShip player = new PlayerShip((short) 0, (byte) 0, name, 0, 0);
                player.job = job;
                ChatState.instance.player = player;
                // animation frames depend on the job
                switch (ChatState.instance.player.job) {
                    case 1:
                        ChatState.instance.player.idleFrame = 0;
                        ChatState.instance.player.walkFrame = 1;
                        ChatState.instance.player.jumpFrame = -1;
                        ChatState.instance.player.attackFrame = 3;
                        ChatState.instance.player.hitFrame = 4;
                        ChatState.instance.player.effectId = -1;
                        break;
                    case 2:
                        ChatState.instance.player.idleFrame = 0;
                        ChatState.instance.player.walkFrame = 24;
                        ChatState.instance.player.jumpFrame = -1;
                        ChatState.instance.player.attackFrame = 26;
                        ChatState.instance.player.hitFrame = 27;
                        ChatState.instance.player.effectId = 5;
                        break;
                    case 3:
                        ChatState.instance.player.idleFrame = 0;
                        ChatState.instance.player.walkFrame = 28;
                        ChatState.instance.player.jumpFrame = -1;
                        ChatState.instance.player.attackFrame = 30;
                        ChatState.instance.player.hitFrame = 31;
                        ChatState.instance.player.effectId = 180;
                        break;
                    case 4:
                        ChatState.instance.player.idleFrame = 0;
                        ChatState.instance.player.walkFrame = 32;
                        ChatState.instance.player.jumpFrame = -1;
                        ChatState.instance.player.attackFrame = 34;
                        ChatState.instance.player.hitFrame = 35;
                        ChatState.instance.player.effectId = 6;
                        break;
                    case 5:
                        ChatState.instance.player.idleFrame = 0;
                        ChatState.instance.player.walkFrame = 36;
                        ChatState.instance.player.jumpFrame = -1;
                        ChatState.instance.player.attackFrame = 38;
                        ChatState.instance.player.hitFrame = 39;
                        ChatState.instance.player.effectId = 7;
                        break;
                }
            } else {
                if (mode == 4) {
                    byte panel = packet.stream().readByte();
                    // Panel 0 marks the left side ready. Any other panel value marks the right
                    // side.
                    if (panel == 0) {
                        ChatState.instance.leftReady = true;
                    } else {
                        ChatState.instance.rightReady = true;
                    }
                }
                if (mode == 6) {
                    String text = packet.stream().readUTF();
                    ChatState.instance.showText(text);
                } else if (mode == 0) {
                    // Mode 0 stores the short in counterValue before handle(mode) runs.
                    ChatState.instance.counterValue = packet.stream().readShort();
                }
            }
            ChatState.instance.handle(mode);
        } catch (Exception e) {
        }
    }

    public static void handleSetName(PacketReader packet) {
        try {
            short entityId = packet.stream().readShort();
            // Only kind-2 characters can be renamed. If the id is unknown, the title string is
            // left unread.
            Character entity = Character.findByIdAndKind(entityId, (byte) 2);
            if (entity == null) {
                return;
            }
            entity.title = packet.stream().readUTF();
        } catch (Exception e) {
        }
    }

    public static void handleMessageBox(PacketReader packet) {
        try {
            String text = packet.stream().readUTF();
            // The text is shown through Screen3 at position 0,0, with 7 as the last constructor
            // argument.
            FloatingText message = new FloatingText(text, 0, 0, 7);
            Screen3.addText(message);
        } catch (Exception e) {
        }
    }

    public static void handleInventory(PacketReader packet) {
        try {
            // The special value and the inventory are cleared before any read. A truncated packet
            // therefore leaves a partial inventory, and the refreshStats call is skipped.
            Player.specialValue = 0;
            GameScreen.player.inventory.clear();
            byte count = packet.stream().readByte();
            for (int i = 0; i < count; i++) {
                byte slot = packet.stream().readByte();
                short itemId = packet.stream().readShort();
                InventoryEntry entry = new InventoryEntry(slot, itemId);
                GameScreen.player.inventory.add(entry);
                // If several entries have type 25, the last one sets the special value. Its amount
                // is cast to short.
                if (entry.type == 25) {
                    Player.specialValue = (short) entry.amount;
                }
            }
            Player.refreshStats();
        } catch (Exception e) {
        }
    }

    /**
     * Experience comes first, then the lower and upper level bounds, as three ints in that order.
     */
    public static void handleStats(PacketReader packet) {
        try {
            GameScreen.player.experience = packet.stream().readInt();
            GameScreen.player.levelBounds[0] = packet.stream().readInt();
            GameScreen.player.levelBounds[1] = packet.stream().readInt();
        } catch (Exception e) {
        }
    }

    /**
     * Event 0 opens a new Exchange. Every other event needs Exchange.current and returns without
     * reading further if it is null. Most text events reset the exchange and set a message with
     * style 1 or 3.
     */
    public static void handleMissionUpdate(PacketReader packet) {
        try {
            byte event = packet.stream().readByte();
            if (event != 0 && Exchange.current == null) {
                return;
            }
            if (event == 0) {
                byte missionId = packet.stream().readByte();
                Exchange.current = new Exchange(missionId);
                Exchange.current.show(Game.screenManager);
                return;
            }
            if (event == 1) {
                boolean isReward = false;
                short defId = packet.stream().readShort();
                byte type = packet.stream().readByte();
                // The item goes into reward slot 1 when the exchange type is 1, 10 or 11 and the
                // item type is not 3; otherwise it goes into slot 0.
                if ((Exchange.current.type == 1 || Exchange.current.type == 10 || Exchange.current.type == 11) && type != 3) {
                    isReward = true;
                }
                short qty = packet.stream().readShort();
                Item defItem = Item.find(type, defId, Player.itemDefs);
                if (defItem != null) {
                    byte sopt = defItem.grade;
                    // Only type-3 items keep their definition grade. All others are shown with
                    // grade 5.
                    if (type != 3) {
                        sopt = 5;
                    }
                    Item item = new Item(type, defItem.defId, defItem.subId, qty, sopt, defItem.flags);
                    item.extra = defItem.extra;
                    Dialog3.slots[isReward ? 1 : 0] = item;
                }
                // refresh runs even when the definition is not found in Player.itemDefs.
                Exchange.current.refresh();
                return;
            }
            if (event == 2) {
                short iId = packet.stream().readShort();
                byte type = packet.stream().readByte();
                // Clears every slot whose defId and kind match, not just the first one.
                for (int i = 0; i < Dialog3.slots.length; i++) {
                    if (Dialog3.slots[i] != null && Dialog3.slots[i].defId == iId && Dialog3.slots[i].kind == type) {
                        Dialog3.slots[i] = null;
                    }
                }
                return;
            }
            if (event == 3) {
                String message = packet.stream().readUTF();
                Game.showMessage(message);
                return;
            }
            if (event == 4) {
                String text = packet.stream().readUTF();
                Exchange.current.reset();
                Exchange.current.message = text;
                Exchange.current.messageStyle = 1;
                return;
            }
            if (event == 5) {
                String text = packet.stream().readUTF();
                Exchange.current.reset();
                // skipped field
                packet.stream().readShort();
                short iId = packet.stream().readShort();
                short qty = packet.stream().readShort();
                byte type = packet.stream().readByte();
                Item defItem = Item.find(type, iId, Player.itemDefs);
                // The result item goes into slot 1, marked highlighted, only when its definition
                // exists and the quantity is positive. Unlike event 1, it keeps the definition's
                // grade for every type.
                if (defItem != null && qty > 0) {
                    Item item = new Item(type, defItem.defId, defItem.subId, qty, defItem.grade, defItem.flags);
                    item.highlighted = true;
                    Dialog3.slots[1] = item;
                }
                Exchange.current.message = text;
                Exchange.current.messageStyle = 1;
                return;
            }
            if (event == 6) {
                String text = packet.stream().readUTF();
                Exchange.current.reset();
                Exchange.current.message = text;
                Exchange.current.messageStyle = 1;
                return;
            }
            if (event == 7) {
                String text = packet.stream().readUTF();
                Exchange.current.reset();
                Exchange.current.message = text;
                Exchange.current.messageStyle = 1;
                return;
            }
            if (event == 20 || event == 21 || event == 22 || event == 23) {
                String text = packet.stream().readUTF();
                Exchange.current.reset();
                Exchange.current.message = text;
                // Events 20 and 22 use style 1, and 21 and 23 use style 3.
                if (event == 20 || event == 22) {
                    Exchange.current.messageStyle = 1;
                } else {
                    Exchange.current.messageStyle = 3;
                }
                return;
            }
            if (event == 25) {
                String text = packet.stream().readUTF();
                Exchange.current.reset();
                Exchange.current.message = text;
                Exchange.current.messageStyle = 1;
                return;
            }
            if (event == 28 || event == 29) {
                boolean isReward = false;
                // Event 29 places the item in reward slot 1, and event 28 places it in slot 0.
                if (event == 29) {
                    isReward = true;
                }
                short itemId = packet.stream().readShort();
                byte type = packet.stream().readByte();
                short qty = packet.stream().readShort();
                byte rarity = packet.stream().readByte();
                Item defItem = Item.find(type, itemId, Player.itemDefs);
                if (defItem != null) {
                    byte sopt = defItem.grade;
                    if (type != 3) {
                        sopt = 5;
                    }
                    Item item = new Item(type, defItem.defId, defItem.subId, qty, sopt, defItem.flags);
                    Dialog3.slots[isReward ? 1 : 0] = item;
                }
                // The rarity byte is stored even when the item definition is not found.
                Exchange.current.rarity = rarity;
                return;
            }
            if (event == 25) {
                String text = packet.stream().readUTF();
                Exchange.current.reset();
                Exchange.current.message = text;
                Exchange.current.messageStyle = 1;
                return;
            }
            if (event == 27 || event == 30) {
                String text = packet.stream().readUTF();
                Exchange.current.reset();
                Exchange.current.message = text;
                // Event 30 uses style 3, and event 27 uses style 1.
                if (event == 30) {
                    Exchange.current.messageStyle = 3;
                } else {
                    Exchange.current.messageStyle = 1;
                }
                return;
            }
            if (event == 31) {
                String text = packet.stream().readUTF();
                // The cost short follows the text and is assigned before reset runs.
                Exchange.current.costValue = packet.stream().readShort();
                Exchange.current.reset();
                Exchange.current.message = text;
                Exchange.current.messageStyle = 1;
                return;
            }
            if (event == 32) {
                String text = packet.stream().readUTF();
                Exchange.current.reset();
                Exchange.current.message = text;
                Exchange.current.messageStyle = 3;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleShowDialog(PacketReader packet) {
        try {
            String text = packet.stream().readUTF();
            short iconId = packet.stream().readShort();
            // The dialog is shown with the text, the flag true, the icon id from the packet and a
            // null final argument.
            Game.showDialog(text, true, iconId, null);
        } catch (Exception e) {
        }
    }

    public static void handleSetFlags(PacketReader packet) {
        try {
            // Two bytes are read in order: the primary flag first, then the secondary.
            GameData.primaryFlag = packet.stream().readByte();
            GameData.secondaryFlag = packet.stream().readByte();
        } catch (Exception e) {
        }
    }

    /**
     * Only action 1 is processed. Any other action returns after reading one byte and leaves the
     * rest unread.
     */
    public static void handleUnitState(PacketReader packet) {
        try {
            byte action = packet.stream().readByte();
            if (action != 1) {
                return;
            }
            short unitId = packet.stream().readShort();
            byte type = packet.stream().readByte();
            int seed = packet.stream().readInt();
            Character current = Character.findByIdAndKind(unitId, type);
            if (current == null) {
                return;
            }
            // When the unit is the local player, a lockState of 0 is raised to 1. That makes
            // processPending stop resuming the camera.
            if (current == GameScreen.player && Player.lockState == 0) {
                Player.lockState = 1;
            }
            current.seed = seed;
            // The seed is stamped with Game.ticks at the time it arrives.
            current.seedTime = Game.ticks;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Holds the bytes from the most recent readRawData call and stays null until the first call.
     */
    private static byte[] buffer;

}
