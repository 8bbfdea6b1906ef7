package game11;

import game11.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class  PacketHandler extends BaseHandler {
    private static byte[] buffer;
    public Packet currentMessage = null;
    public short pendingId = 0;
    public static byte menuState;
    public static byte flag;
    public static short levelCap;
    public static int lastIndex;
    public static int connectTime;

    public final void handleSceneUpdate(Packet packet) {
        try {
            byte action = packet.input().readByte();
            byte from = packet.input().readByte();
            // Every action except 0 (including 5 and 6, which never use it) makes sure a
            // TradeWindow exists, so later branches can dereference TradeWindow.instance without a
            // null check.
            if (action != 0 && TradeWindow.instance == null) {
                TradeWindow.instance = new TradeWindow((byte) 6);
            }
            // Action 0 always replaces any existing window with a fresh one, discarding offers and
            // states from an earlier trade.
            if (action == 0) {
                String username = packet.input().readUTF();
                TradeWindow tw = new TradeWindow((byte) 6);
                TradeWindow.instance = tw;
                tw.remotePlayer.displayName = username;
                tw.phase = 0;
                // When online the window starts with item 0 selected and laid out; when offline
                // confirmIndex is -1 and the layout step is skipped.
                if (Game.isOnline()) {
                    tw.confirmIndex = 0;
                } else {
                    tw.confirmIndex = -1;
                }
                if (tw.confirmIndex >= 0) {
                    tw.layout(tw.selectItem());
                }
                TradeWindow.instance.attach(Game.canvas);
                return;
            }
            if (action == 1) {
                byte type = packet.input().readByte();
                // Type 6 is a gold offer and carries an int amount instead of an item; a 'from'
                // other than 0 or 1 consumes the amount and changes nothing.
                if (type == 6) {
                    int coins = packet.input().readInt();
                    if (from == 0) {
                        TradeWindow.instance.localPlayer.offeredGold = coins;
                        return;
                    }
                    if (from == 1) {
                        TradeWindow.instance.remotePlayer.offeredGold = coins;
                        return;
                    }
                    return;
                }
                // hasItem doubles as the operation: 1 reads a full item record and adds it, 0
                // reads only an id and removes matching entries. Any other value leaves item null,
                // so nothing changes.
                byte hasItem = packet.input().readByte();
                ItemCache item = null;
                // For hasItem 1 only types 3, 7 and 4 are decoded; any other type leaves item null
                // and its remaining bytes unread.
                if (hasItem == 1) {
                    if (type == 3) {
                        item = readNpc(packet);
                    }
                    if (type == 7) {
                        item = readSpell(packet, false);
                    }
                    if (type == 4) {
                        item = readItem(packet, false, type);
                    }
                } else if (hasItem == 0) {
                    short itemId = packet.input().readShort();
                    // A removal needs only type and id to match entries, so the other fields are
                    // filled with fixed placeholder values.
                    item = new ItemCache(type, itemId, (short) 0, (short) 1, (byte) 0, (byte) 0);
                }
                if (item != null) {
                    TradeWindow tw = TradeWindow.instance;
                    ItemCache tradeItem = item;
                    byte op = hasItem;
                    byte side = from;
                    TradeWindow window = tw;
                    Actor side2;
                    if (side == 0) {
                        side2 = window.localPlayer;
                    } else {
                        side2 = window.remotePlayer;
                    }
                    // op 0 takes matching entries out of this side's offer, op 1 adds the item
                    if (op == 0) {
                        for (int j = 0; j < side2.trades.size(); j++) {
                            ItemCache entry;
                            // Deleting shifts later entries down one place, so j is stepped back
                            // to check the entry now at the same index. This removes every offered
                            // entry with the same id and type, not just the first.
                            if ((entry = (ItemCache) side2.trades.get(j)).id == tradeItem.id && entry.type == tradeItem.type) {
                                side2.trades.remove(entry);
                                j--;
                            }
                        }
                    } else if (op == 1) {
                        side2.trades.add(tradeItem);
                    }
                    // Only a change to the local side's offer calls reset on the window.
                    if (side == 0) {
                        window.reset();
                    }
                    return;
                }
                return;
            }
            // Action 3 sets tradeState 1 and action 4 sets tradeState 2 for the side named by
            // 'from'; only the local side also swaps its button set.
            if (action == 3) {
                if (from == 0) {
                    TradeWindow.instance.localPlayer.tradeState = 1;
                    TradeWindow.instance.showMainButtons();
                    return;
                }
                if (from == 1) {
                    TradeWindow.instance.remotePlayer.tradeState = 1;
                    return;
                }
                return;
            }
            if (action == 4) {
                if (from == 0) {
                    TradeWindow.instance.localPlayer.tradeState = 2;
                    TradeWindow.instance.showConfirmButtons();
                    return;
                }
                if (from == 1) {
                    TradeWindow.instance.remotePlayer.tradeState = 2;
                    return;
                }
                return;
            }
            if (action == 2) {
                String status = packet.input().readUTF();
                if (from == 0) {
                    TradeWindow.instance.localPlayer.pendingChat = status;
                    return;
                }
                if (from == 1) {
                    TradeWindow.instance.remotePlayer.pendingChat = status;
                    return;
                }
                return;
            }
            if (action == 5) {
                String reason = packet.input().readUTF();
                Game.canvas.dismiss();
                Game.showText(reason);
                return;
            }
            if (action != 6) {
                return;
            }
            // Action 6 reads a short and then a string, and shows them as a notification with
            // category 4.
            Friend.notify(packet.input().readShort(), (byte) 4, packet.input().readUTF(), Strings.notifyTitle, 0, 0);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message string is always read before the type is checked, so every type, including
     * unknown ones, consumes it.
     */
    public static void handleConnect(Packet packet) {
        try {
            byte type = packet.input().readByte();
            String message = packet.input().readUTF();
            if (type == 0) {
                Game.showText(message);
                short entityType = packet.input().readShort();
                DialogItem.dialogItem = new ItemCache((byte) 4, (short) -1, entityType);
                // The dialog item is always stored, but it opens right away only when the main
                // screen is showing.
                if (Game.currentScreen == Game.mainScreen) {
                    DialogItem.open = true;
                }
                return;
            }
            if (type == 1) {
                // Type 1 closes the current canvas content only on the main screen, then always
                // shows the message.
                if (Game.currentScreen == Game.mainScreen) {
                    Game.canvas.dismiss();
                }
                Game.showText(message);
                return;
            }
            if (type != 2) {
                return;
            }
            Game.showText(message);
            return;
        } catch (Exception ex) {
        }
    }

    public final void handleNpcSpeech(Packet packet) {
        try {
            short npcId = packet.input().readShort();
            Actor npc;
            // Speech for an NPC that is unknown or hidden is dropped before its text is read.
            if ((npc = Actor.findByServerId(npcId, (byte) 2)) == null || npc.hidden) {
                return;
            }
            // The text is split on backspace characters into separate lines; the popup starts at
            // line 0 and chatLineIndex tracks the line shown.
            Actor.chatLines = Fonts.split(packet.input().readUTF(), "\b");
            Actor.chatLineIndex = 0;
            ObjectList buttons = new ObjectList();
            buttons.add(new Button(Strings.buttonLabel, 3, npcId, this));
            Game.popupManager.openPopup(buttons, Actor.chatLines[0], npcId, (byte) 2, true, 2, false);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleBattleState(Packet packet) {
        try {
            byte state = packet.input().readByte();
            // Zero or negative values end the state: input is enabled again and an effect spawns
            // 70 pixels above the local player, facing the same way.
            if (state <= 0) {
                World.disabled = false;
                GameScreen.spawnEffect((short) 84, 0, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - 70, (byte) GameScreen.localPlayer.moveDir, GameScreen.localPlayer);
                ResourceCache.sound.play("999");
                return;
            }
            ResourceCache.sound.play("999");
            // Entering the state halts local motion and clears queued ghost input before
            // World.disabled takes effect, so movement that is already buffered does not replay.
            GameScreen.localPlayer.resetMotion();
            World.disabled = true;
            World.ghostInput.clear();
            ChatMessage chatMsg = new ChatMessage(Strings.chatTitle, (byte) 0);
            Object obj = null;
            chatMsg.setContent(BaseHandler.localize(0));
            ChatState.send(chatMsg);
            ResourceCache.playEffect((short) 999, ResourceCache.sound, (short) 9000);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleEntityList2(Packet packet) {
        try {
            byte count = packet.input().readByte();
            for (int i = 0; i < count; i++) {
                // Each record holds three shorts passed to MapObject, then a byte count of frame
                // shorts. A count of zero or less leaves the entity's frames unchanged.
                MapObject entity = new MapObject(packet.input().readShort(), packet.input().readShort(), packet.input().readShort(), 0, (byte) 2);
                // connectTime ends up holding posY of the last entity in the list.
                connectTime = entity.posY;
                byte modCount;
                if ((modCount = packet.input().readByte()) > 0) {
                    short[] mods = new short[modCount];
                    for (int j = 0; j < mods.length; j++) {
                        mods[j] = packet.input().readShort();
                    }
                    entity.frames = mods;
                }
                GameScreen.addDrawable(entity, false);
            }
            // While mounted, the first boat whose serverId matches the mount's serverId is removed
            // from the drawables.
            if (GameScreen.localPlayer.mount != null) {
                for (int k = 0; k < GameScreen.boats.size(); k++) {
                    MapObject boat;
                    if ((boat = (MapObject) GameScreen.boats.get(k)).serverId == GameScreen.localPlayer.mount.serverId) {
                        GameScreen.removeDrawable(boat);
                        break;
                    }
                }
            }
            RandomUtil.play(GameData.sounds[3]);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void refreshIfIdle() {
        try {
            // The flush happens only when World.state is 0 or less and the local player is not
            // moving.
            if (World.state > 0 || GameScreen.localPlayer.moveState != 0) {
                return;
            }
            Network.getInstance().flush();
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleResourceRead(Packet packet) {
        try {
            // The buffer is sized from available() and takes whatever is left in the packet,
            // replacing any earlier contents.
            buffer = new byte[packet.input().available()];
            packet.input().read(buffer);
            return;
        } catch (Exception ex) {
        }
    }

    /**
     * This stores the token together with the current user type under "MAIN_frist_login". It then
     * wipes the stored user/pass, the login fields and the last-login record, so only the token
     * remains.
     */
    public static void saveCredentials(Packet packet) {
        try {
            String token = packet.input().readUTF();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(token);
            dos.writeByte((byte) Game.userType);
            RandomUtil.save("MAIN_frist_login", baos.toByteArray());
            dos.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            Game.loginScreen.userField.setText("");
            Game.loginScreen.passField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            DataSaver.lastLogin = "";
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleStringList2(Packet packet) {
        try {
            short id = packet.input().readShort();
            String content = packet.input().readUTF();
            byte optionCount;
            // A negative count throws NegativeArraySizeException, which is caught and printed, and
            // no menu is built.
            String[] options = new String[optionCount = packet.input().readByte()];
            for (int i = 0; i < options.length; i++) {
                options[i] = packet.input().readUTF();
            }
            Game.menu = Game.buildServerMenu(options, content, id);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This persists the received username and password and deletes the token record, which
     * reverses what saveCredentials does. It then shows both values on screen.
     */
    public static void showInfoMessage(Packet packet) {
        try {
            String username = packet.input().readUTF();
            String password = packet.input().readUTF();
            DataSaver.save(username, password);
            GameMidlet.deleteRecord("MAIN_frist_login");
            Game.showText(Strings.loginTitle + "\n" + Strings.userLabel + ": " + username + "\n" + Strings.passLabel + ": " + password);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleEffectUpdate2(Packet packet) {
        try {
            short effectId = packet.input().readShort();
            byte state = packet.input().readByte();
            // Effect updates received while another screen is active are dropped, not queued.
            if (Game.currentScreen == Game.mainScreen) {
                for (int i = 0; i < Game.mainScreen.effects.size(); i++) {
                    Effect entry;
                    (entry = (Effect) Game.mainScreen.effects.get(i)).apply(effectId, state);
                }
                return;
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleCounterUpdate(Packet packet) {
        try {
            // Counter types 0 to 3 each select one counter; any other value is read and ignored.
            byte counterType = packet.input().readByte();
            int value = packet.input().readInt();
            if (counterType == 0) {
                Effect.goldCounter.setValue(value);
            }
            if (counterType == 1) {
                Effect.expCounter.setValue(value);
            }
            if (counterType == 2) {
                Effect.honorCounter.setValue(value);
            }
            if (counterType != 3) {
                return;
            }
            Effect.dropCounter.setValue(value);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleItemUpdate2(Packet packet) {
        try {
            Actor entity;
            // The entity id short is read before the class byte, in the order Java evaluates the
            // arguments, and this matches the wire order. When no entity matches, the buff list
            // stays unread.
            if ((entity = Actor.findByServerId(packet.input().readShort(), packet.input().readByte())) != null) {
                byte effectCount;
                short[] effects = new short[effectCount = packet.input().readByte()];
                for (int i = 0; i < effects.length; i++) {
                    effects[i] = packet.input().readShort();
                }
                entity.buffIds = effects;
                // The buffs are copied to the mount only when the mount has the same serverId as
                // the entity.
                if (entity.mount != null && entity.mount.serverId == entity.serverId) {
                    entity.mount.applyBuffs(effects, entity.buffTime);
                }
                if (Game.currentScreen == Game.mainScreen) {
                    for (int j = 0; j < Game.mainScreen.effects.size(); j++) {
                        Effect eff;
                        (eff = (Effect) Game.mainScreen.effects.get(j)).refresh();
                    }
                    return;
                }
                return;
            }
            return;
        } catch (Exception ex) {
        }
    }

    public static void closeItemWindow() {
        // A negative pendingLevel means nothing is pending, so no message is sent.
        if (GameWorld.pendingLevel >= 0) {
            Network.getInstance().send((byte) 3);
        }
        ItemWindow.visible = false;
    }

    public static void handleCharacterClass(Packet packet) {
        try {
            byte state = packet.input().readByte();
            if (Tutorial.instance == null) {
                Tutorial.instance = new Tutorial();
            }
            // State 3 replaces the tutorial character and assigns frame indices for class 1 to 5.
            // Other class ids keep the constructor's frames. Every state then passes through
            // advance.
            if (state == 3) {
                String classInfo = packet.input().readUTF();
                byte classId = packet.input().readByte();
                EntityFactory npc;
                (npc = new EntityFactory((short) 0, (byte) 0, classInfo, 0, 0)).classId = classId;
                Tutorial tutorial = Tutorial.instance;
                EntityFactory npcData = npc;
                Tutorial tut = tutorial;
                tut.character = npcData;
                byte npcClass = tut.character.classId;
                Tutorial truth = tut;
                // per-class frame setup of the shown character
                switch (npcClass) {
                    case 1:
                        truth.character.standFrame = 0;
                        truth.character.moveFrame = 1;
                        truth.character.jumpFrame = -1;
                        truth.character.attackFrame = 3;
                        truth.character.hurtFrame = 4;
                        truth.character.effectId = -1;
                        break;
                    case 2:
                        truth.character.standFrame = 0;
                        truth.character.moveFrame = 24;
                        truth.character.jumpFrame = -1;
                        truth.character.attackFrame = 26;
                        truth.character.hurtFrame = 27;
                        truth.character.effectId = 5;
                        break;
                    case 3:
                        truth.character.standFrame = 0;
                        truth.character.moveFrame = 28;
                        truth.character.jumpFrame = -1;
                        truth.character.attackFrame = 30;
                        truth.character.hurtFrame = 31;
                        truth.character.effectId = 180;
                        break;
                    case 4:
                        truth.character.standFrame = 0;
                        truth.character.moveFrame = 32;
                        truth.character.jumpFrame = -1;
                        truth.character.attackFrame = 34;
                        truth.character.hurtFrame = 35;
                        truth.character.effectId = 6;
                        break;
                    case 5:
                        truth.character.standFrame = 0;
                        truth.character.moveFrame = 36;
                        truth.character.jumpFrame = -1;
                        truth.character.attackFrame = 38;
                        truth.character.hurtFrame = 39;
                        truth.character.effectId = 7;
                        break;
                    default:
                        break;
                }
            } else if (state == 4) {
                byte checkResult;
                // Result 0 marks the tutorial done; any other value marks it skipped.
                if ((checkResult = packet.input().readByte()) == 0) {
                    Tutorial.instance.done = true;
                } else {
                    Tutorial.instance.skipped = true;
                }
            } else if (state == 6) {
                String lineText = packet.input().readUTF();
                Tutorial.instance.showLine(lineText);
            } else if (state == 0) {
                Tutorial.instance.step = packet.input().readShort();
            }
            Tutorial.instance.advance(state);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleNameUpdate(Packet packet) {
        try {
            short npcId = packet.input().readShort();
            Actor npc;
            if ((npc = Actor.findByServerId(npcId, (byte) 2)) == null) {
                return;
            }
            npc.tooltip = packet.input().readUTF();
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleNotice2(Packet packet) {
        try {
            String text = packet.input().readUTF();
            NoticeWindow notice = new NoticeWindow(text, 0, 0, 7);
            ItemWindow.show(notice);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleInventory(Packet packet) {
        try {
            // The bonus is reset before the rebuild, so it stays 0 unless a kind 25 slot arrives.
            // If several arrive, the last one wins.
            World.bonusValue = 0;
            GameScreen.localPlayer.inventory.clear();
            byte count = packet.input().readByte();
            for (int i = 0; i < count; i++) {
                InventorySlot slot = new InventorySlot(packet.input().readByte(), packet.input().readShort());
                GameScreen.localPlayer.inventory.add(slot);
                if (slot.kind == 25) {
                    World.bonusValue = (short) slot.amount;
                }
            }
            World.recalc();
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleStatsUpdate(Packet packet) {
        try {
            GameScreen.localPlayer.coins = packet.input().readInt();
            GameScreen.localPlayer.stats[0] = packet.input().readInt();
            GameScreen.localPlayer.stats[1] = packet.input().readInt();
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleQuestUpdate(Packet packet) {
        try {
            byte mode;
            // Every mode except 0 needs an existing Gauge; without one the packet is dropped
            // unread.
            if ((mode = packet.input().readByte()) != 0 && Gauge.instance == null) {
                return;
            }
            if (mode == 0) {
                byte ghostType = packet.input().readByte();
                Gauge.instance = new Gauge(ghostType);
                Gauge.instance.attach(Game.canvas);
                return;
            }
            if (mode == 1) {
                int effectIdx = 0;
                short itemId = packet.input().readShort();
                byte kind = packet.input().readByte();
                // Gauge modes 1, 10 and 11 put non-kind-3 items into hotbar slot 1. Everything
                // else goes into slot 0.
                if ((Gauge.instance.mode == 1 || Gauge.instance.mode == 10 || Gauge.instance.mode == 11) && kind != 3) {
                    effectIdx = 1;
                }
                short amount = packet.input().readShort();
                ItemCache item;
                if ((item = ItemCache.find(kind, itemId, World.inventory)) != null) {
                    byte quality = item.quality2;
                    // Only kind 3 keeps its own quality2; every other kind is shown with quality
                    // 5.
                    if (kind != 3) {
                        quality = 5;
                    }
                    ItemCache hotbarItem = new ItemCache(kind, item.id, item.quality, amount, quality, item.attribute);
                    hotbarItem.effect = item.effect;
                    Hotbar.slots[effectIdx] = hotbarItem;
                }
                Gauge.instance.refresh();
                return;
            }
            if (mode == 2) {
                short itemId = packet.input().readShort();
                byte kind = packet.input().readByte();
                for (int i = 0; i < Hotbar.slots.length; i++) {
                    // This clears every hotbar slot that holds this id and kind, not just the
                    // first match.
                    if (Hotbar.slots[i] != null && Hotbar.slots[i].id == itemId && Hotbar.slots[i].type == kind) {
                        Hotbar.slots[i] = null;
                    }
                }
                return;
            }
            if (mode == 3) {
                String wandErr = packet.input().readUTF();
                Game.showText(wandErr);
                return;
            }
            if (mode == 4) {
                String jellyField = packet.input().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = jellyField;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 5) {
                String wandErr = packet.input().readUTF();
                Gauge.instance.reset();
                // This short is read only to move past it; its value is not used.
                packet.input().readShort();
                int abilityIdx = 0;
                short itemId = packet.input().readShort();
                short rate = packet.input().readShort();
                byte kind;
                ItemCache found;
                // The slot 1 item is placed only when the inventory holds the item and the rate is
                // positive. The text and state are set either way.
                if ((found = ItemCache.find(kind = packet.input().readByte(), itemId, World.inventory)) != null && rate > 0) {
                    ItemCache item = new ItemCache(kind, found.id, found.quality, rate, found.quality2, found.attribute);
                    item.equipped = true;
                    Hotbar.slots[1] = item;
                }
                Gauge.instance.text = wandErr;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 6) {
                String wandDmg = packet.input().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = wandDmg;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 7) {
                String wandSpd = packet.input().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = wandSpd;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 20 || mode == 21 || mode == 22 || mode == 23) {
                String resultText = packet.input().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = resultText;
                // Modes 20 and 22 set state 1, modes 21 and 23 set state 3.
                if (mode == 20 || mode == 22) {
                    Gauge.instance.state = 1;
                    return;
                }
                Gauge.instance.state = 3;
                return;
            }
            if (mode == 25) {
                String wandAbility = packet.input().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = wandAbility;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 28 || mode == 29) {
                int slotOffset = 0;
                // Mode 28 fills hotbar slot 0 and mode 29 fills slot 1; the rank is stored even
                // when the item is missing.
                if (mode == 29) {
                    slotOffset = 1;
                }
                short itemId = packet.input().readShort();
                byte kind = packet.input().readByte();
                short amount = packet.input().readShort();
                byte rank = packet.input().readByte();
                ItemCache item;
                if ((item = ItemCache.find(kind, itemId, World.inventory)) != null) {
                    byte itemQuality = item.quality2;
                    if (kind != 3) {
                        itemQuality = 5;
                    }
                    ItemCache hotbarItem = new ItemCache(kind, item.id, item.quality, amount, itemQuality, item.attribute);
                    Hotbar.slots[slotOffset] = hotbarItem;
                }
                Gauge.instance.level = rank;
                return;
            }
            // Mode 25 is caught by the branch above, so this branch never runs.
            if (mode == 25) {
                String addFurniture = packet.input().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = addFurniture;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 27 || mode == 30) {
                String removeFurniture = packet.input().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = removeFurniture;
                if (mode == 30) {
                    Gauge.instance.state = 3;
                    return;
                }
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 31) {
                String restore = packet.input().readUTF();
                Gauge.instance.selectedId = packet.input().readShort();
                Gauge.instance.reset();
                Gauge.instance.text = restore;
                Gauge.instance.state = 1;
                return;
            }
            if (mode != 32) {
                return;
            }
            String clearFurniture = packet.input().readUTF();
            Gauge.instance.reset();
            Gauge.instance.text = clearFurniture;
            Gauge.instance.state = 3;
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleDialogOpen2(Packet packet) {
        try {
            Game.openDialog(packet.input().readUTF(), true, packet.input().readShort(), null);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleTimeSettings(Packet packet) {
        try {
            GameData.zone = packet.input().readByte();
            GameData.area = packet.input().readByte();
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleSpriteState(Packet packet) {
        try {
            byte updateType;
            // Only update type 1 is handled; every other type is ignored before the rest is read.
            if ((updateType = packet.input().readByte()) != 1) {
                return;
            }
            short entityId = packet.input().readShort();
            byte npcClass = packet.input().readByte();
            int serverTime = packet.input().readInt();
            Actor entity;
            if ((entity = Actor.findByServerId(entityId, npcClass)) == null) {
                return;
            }
            // The first timing update for the local player moves World.state from 0 to 1, and
            // later updates leave it alone.
            if (entity == GameScreen.localPlayer && World.state == 0) {
                World.state = 1;
            }
            entity.serverTime = serverTime;
            // Storing the local time next to the server time lets later code measure how much time
            // has passed since this tick.
            entity.lastTickTime = Game.time;
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
