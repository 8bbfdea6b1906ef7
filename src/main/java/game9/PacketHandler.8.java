/*
 * Decodes server messages from a Packet's data stream and applies them to client state: trade
 * windows, reward panels, map layers, inventory, stats, hotbar slots, ship selection and stored
 * login records. Each handler reads fields from p.getStream() in a fixed order, so the reads must
 * match the order the server wrote them; one extra or missing read shifts every later field. Most
 * handlers are static and write into shared static state such as TradeWindow.instance,
 * TradeState.current, ShipSelect.instance and GameScreen.player instead of returning results. Each
 * handler catches its own exceptions, so a short or malformed packet stops that handler partway
 * and leaves whatever it already applied in place.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

// Handlers for incoming server messages. The class's other members are declared in its other
// source parts; readDialog and readItem are among them.
public final class PacketHandler extends BaseHandler {
    public Packet pendingInput = null;
    public short counter = (short) 0;
    public static byte phase;
    /**
     * Set by handleEntities to the posY of the last layer it reads; a packet with no layers leaves
     * the previous value.
     */
    public static int lastLayerY;
    /**
     * Filled by readPayload with the bytes still unread in a packet; each call replaces the array.
     */
    private static byte[] buffer;
    public static short delay;
    public static byte level;
    public static int serverPhase;


    /**
     * Applies one trade update. The first byte picks the action, and the second byte picks the
     * side: 0 is the own offer and 1 is the partner's. Every action other than 0 first makes sure
     * TradeWindow.instance exists, so the later branches can dereference it even if no open
     * message arrived.
     */
    public final void applyUpdate(Packet p) {
        try {
            byte action = p.getStream().readByte();
            byte side = p.getStream().readByte();
            if (action != 0 && TradeWindow.instance == null) {
                TradeWindow.instance = new TradeWindow((byte)6);
            }
            // Action 0 always builds a new window and replaces any existing one, then reads the
            // partner's name into it.
            if (action == 0) {
                String partnerName = p.getStream().readUTF();
                TradeWindow ui = new TradeWindow((byte)6);
                TradeWindow.instance = ui;
                ui.partnerOffer.displayName = partnerName;
                ui.tradeStep = 0;
                // Selection is 0 when online and -1 otherwise; the check below builds the
                // selection list only for the online case.
                if (Game.isOnline()) {
                    ui.selection = 0;
                } else {
                    ui.selection = -1;
                }

                if (ui.selection >= 0) {
                    ui.setList(ui.buildSelectionList());
                }

                // setList is then called with Game.ui in both cases, after the selection list when
                // online.
                TradeWindow.instance.setList(Game.ui);
            } else if (action == 1) {
                byte itemType = p.getStream().readByte();
                // Item type 6 carries a money amount instead of an item; a side value other than 0
                // or 1 reads the amount and drops it.
                if (itemType == 6) {
                    // Money offer
                    int money = p.getStream().readInt();
                    if (side == 0) {
                        TradeWindow.instance.ownOffer.tradeMoney = money;
                    } else if (side == 1) {
                        TradeWindow.instance.partnerOffer.tradeMoney = money;
                    }

                } else {
                    // Mode 1 adds an item whose full data follows, parsed by readDialog, readTrap
                    // or readItem for types 3, 7 and 4. Any other type leaves item null, so the
                    // offer is unchanged. Mode 0 removes: only an id follows, so a placeholder
                    // DataLoader built from the type and id is used for matching.
                    byte mode = p.getStream().readByte();
                    DataLoader item = null;
                    if (mode == 1) {
                        if (itemType == 3) {
                            item = readDialog(p);
                        }

                        if (itemType == 7) {
                            item = readTrap(p, false);
                        }

                        if (itemType == 4) {
                            item = readItem(p, false, itemType);
                        }
                    } else if (mode == 0) {
                        short itemId = p.getStream().readShort();
                        item = new DataLoader(itemType, itemId, (short)0, (short)1, (byte)0, (byte)0);
                    }

                    if (item != null) {
                        TradeWindow window = TradeWindow.instance;
                        Character offer;
                        if (side == 0) {
                            offer = window.ownOffer;
                        } else {
                            offer = window.partnerOffer;
                        }

                        // Side 0 edits the own offer; any other side value edits the partner's.
                        if (mode == 0) {
                            // Remove every offered entry matching the item
                            for(int i = 0; i < offer.vecTrade.size(); ++i) {
                                DataLoader entry = (DataLoader)offer.vecTrade.get(i);
                                // Entries match on both itemId and variant, so an entry with the
                                // same id but a different variant stays.
                                if (entry.itemId == item.itemId && entry.variant == item.variant) {
                                    offer.vecTrade.remove(entry);
                                    // Removal shifts the later entries left, so i steps back to
                                    // look at the same index again. For example, with [A, A, B],
                                    // removing A at index 0 moves the second A to index 0; without
                                    // the decrement it would be skipped.
                                    --i;
                                }
                            }
                        } else if (mode == 1) {
                            offer.vecTrade.add(item);
                        }

                        // Only changes to the own offer call window.reset().
                        if (side == 0) {
                            window.reset();
                        }
                    }

                }
            } else if (action == 3) {
                // Action 3 marks the side's tradeState as 1; for the own side it also switches the
                // window to the confirm view.
                if (side == 0) {
                    TradeWindow.instance.ownOffer.tradeState = 1;
                    TradeWindow.instance.showConfirmView();
                } else if (side == 1) {
                    TradeWindow.instance.partnerOffer.tradeState = 1;
                }
            } else if (action == 4) {
                // Action 4 sets tradeState 2 and, for the own side, returns to the trade view.
                if (side == 0) {
                    TradeWindow.instance.ownOffer.tradeState = 2;
                    TradeWindow.instance.showTradeView();
                } else if (side == 1) {
                    TradeWindow.instance.partnerOffer.tradeState = 2;
                }
            } else if (action == 2) {
                // Action 2 stores a line of speech on the chosen side's offer as pendingSpeech.
                String speech = p.getStream().readUTF();
                if (side == 0) {
                    TradeWindow.instance.ownOffer.pendingSpeech = speech;
                } else if (side == 1) {
                    TradeWindow.instance.partnerOffer.pendingSpeech = speech;
                }
            } else if (action == 5) {
                // Action 5 clears Game.ui before showing the server's message.
                String message = p.getStream().readUTF();
                Game.ui.clear();
                Game.showMessage(message);
            } else if (action == 6) {
                short popupId = p.getStream().readShort();
                String text = p.getStream().readUTF();
                // Action 6 shows a popup with the server-given id and text under
                // Strings.tradeTitle.
                Popup.show(popupId, (byte)4, text, Strings.tradeTitle, 0, 0);
            }
        } catch (Exception e) {
            // Any state set before the failing read stays applied.
            e.printStackTrace();
        }

    }

    /**
     * The result byte and the message are read for every result. Result 0 also carries an item id
     * for RewardPanel.item, and marks it pending only while the character screen is current.
     * Result 1 clears the UI only on that screen. Results other than 0 to 2 read the message and
     * drop it, and exceptions are swallowed silently.
     */
    public static void handleConnect(Packet p) {
        try {
            byte result = p.getStream().readByte();
            String message = p.getStream().readUTF();
            if (result == 0) {
                Game.showMessage(message);
                short itemId = p.getStream().readShort();
                RewardPanel.item = new DataLoader((byte)4, (short)-1, itemId);
                if (Game.currentScreen == Game.charScreen) {
                    RewardPanel.pending = true;
                }
            } else if (result == 1) {
                if (Game.currentScreen == Game.charScreen) {
                    Game.ui.clear();
                }

                Game.showMessage(message);
            } else if (result == 2) {
                Game.showMessage(message);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Shows a server dialog for a type 2 character. If the character is missing or offscreen, the
     * handler returns before the text is read.
     */
    public final void handleMapEnter(Packet p) {
        try {
            short characterId = p.getStream().readShort();
            Character character;
            if ((character = Character.findCharacter(characterId, (byte)2)) == null) {
                return;
            }

            if (character.offscreen) {
                return;
            }

            String text = p.getStream().readUTF();
            // The text parts are separated by '\b'; the first part is shown first
            Character.textParts = ChatWindow.split(text, "\b");
            Character.textIndex = 0;
            ObjectList menu = new ObjectList();
            // The menu has one entry labelled Strings.nextLabel, with action 3 and the character
            // id, and is bound to this handler instance.
            menu.add(new MenuItem2(Strings.nextLabel, 3, characterId, this));
            Game.spriteManager.showDialog(menu, Character.textParts[0], characterId, (byte)2, true, 2, false);
        } catch (Exception e) {
        }

    }

    /**
     * A first byte of 0 or less releases the player: it clears Player.frozen and spawns effect 84
     * 70 pixels above the player, facing the player's direction. A positive byte freezes the
     * player, clears the path and chat log, posts an event line and schedules sound 999 with 9000.
     */
    public static void handleStartGame(Packet p) {
        try {
            if (p.getStream().readByte() <= 0) {
                Player.frozen = false;
                GameScreen.spawnEffect((short)84, 0, GameScreen.player.posX, GameScreen.player.posY - 70, (byte)GameScreen.player.moveDirection, GameScreen.player);
                Sound.queue.remove("999");
            } else {
                // Both branches remove the "999" entry from Sound.queue; this branch does it
                // before scheduling 999 again.
                Sound.queue.remove("999");
                GameScreen.player.clearPath();
                Player.frozen = true;
                Player.chatLog.clear();
                ChatLine line;
                (line = new ChatLine(Strings.eventTitle, (byte)0)).setText(BaseHandler.lineText(0));
                Hud.addLine(line);
                Sound.schedule((short)999, Sound.queue, (short)9000);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The count is a signed byte, so a value above 127 reads as negative and the loop adds
     * nothing.
     */
    public static void handleEntities(Packet p) {
        try {
            byte count = p.getStream().readByte();

            for(int i = 0; i < count; ++i) {
                // Java evaluates arguments left to right, so the three shorts reach the
                // constructor in the order they appear in the packet.
                Layer layer = new Layer(p.getStream().readShort(), p.getStream().readShort(), p.getStream().readShort(), 0, (byte)2);
                lastLayerY = layer.posY;
                byte paramCount = p.getStream().readByte();
                // A parameter count of zero or less leaves layer.params unset, and no parameter
                // shorts are read.
                if (paramCount > 0) {
                    short[] params = new short[paramCount];

                    for(int j = 0; j < params.length; ++j) {
                        params[j] = p.getStream().readShort();
                    }

                    layer.params = params;
                }

                GameScreen.addLayer(layer, false);
            }

            // When the player has a mount, removes only the first boat whose objectId matches the
            // mount's, after all new layers have been added.
            if (GameScreen.player.mount != null) {
                for(int i = 0; i < GameScreen.boats.size(); ++i) {
                    Layer boat;
                    if ((boat = (Layer)GameScreen.boats.get(i)).objectId == GameScreen.player.mount.objectId) {
                        GameScreen.removeLayer(boat);
                        break;
                    }
                }
            }

            // Runs after each successful batch of layers, even when the count was zero.
            Random.load(GameConfig.resources[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while Player.counter is above zero or the player's state is nonzero;
     * handleTimer sets that counter to 1 for the local player.
     */
    public static void refreshQueue() {
        try {
            if (Player.counter > 0 || GameScreen.player.state != 0) {
                return;
            }

            ClientState.getInstance().update();
        } catch (Exception e) {
        }

    }

    public static void readPayload(Packet p) {
        try {
            // available() sizes the array to the bytes left in the packet, and read fills it from
            // the current position.
            buffer = new byte[p.getStream().available()];
            p.getStream().read(buffer);
        } catch (Exception e) {
        }

    }

    /**
     * Stores the login name followed by Game.loginType as one record, then deletes the stored
     * password and last-user records and blanks both login fields and DataCache.lastUser.
     */
    public static void saveLogin(Packet p) {
        try {
            String login = p.getStream().readUTF();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeUTF(login);
            out.writeByte((byte)Game.loginType);
            // DataOutputStream writes straight into the ByteArrayOutputStream, so toByteArray
            // already holds both fields before close.
            Random.saveRecord("MAIN_frist_login", stream.toByteArray());
            out.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            Game.loginScreen.userField.setText("");
            Game.loginScreen.passField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            DataCache.lastUser = "";
        } catch (Exception e) {
        }

    }

    /**
     * Reads a menu id, a title and a byte count followed by that many strings; a negative count
     * throws, and the exception is printed, leaving Game.menuResult unchanged.
     */
    public static void handleKeyList(Packet p) {
        try {
            short menuId = p.getStream().readShort();
            String title = p.getStream().readUTF();
            String[] entries = new String[p.getStream().readByte()];

            for(int i = 0; i < entries.length; ++i) {
                entries[i] = p.getStream().readUTF();
            }

            Game.menuResult = Game.buildMenu(entries, title, menuId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the user and password through DataCache.saveCredentials before deleting the
     * first-login record, then shows both values in one message.
     */
    public static void handleMessage(Packet p) {
        try {
            String user = p.getStream().readUTF();
            String password = p.getStream().readUTF();
            DataCache.saveCredentials(user, password);
            GameMidlet.deleteRecord("MAIN_frist_login");
            Game.showMessage(Strings.accountHeader + "\n" + Strings.userLabel + ": " + user + "\n" + Strings.passwordLabel + ": " + password);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The id and state are read every time, but the update reaches the views only while the
     * character screen is current.
     */
    public static void handleBroadcast(Packet p) {
        try {
            short itemId = p.getStream().readShort();
            byte state = p.getStream().readByte();
            if (Game.currentScreen == Game.charScreen) {
                for(int i = 0; i < Game.charScreen.views.size(); ++i) {
                    ((Display2)Game.charScreen.views.get(i)).updateItem(itemId, state);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Indexes 0 to 3 each set one of the four Display2 counters; any other index reads the value
     * and drops it.
     */
    public static void handleCounter(Packet p) {
        try {
            byte index = p.getStream().readByte();
            int value = p.getStream().readInt();
            if (index == 0) {
                Display2.firstCounter.setValue(value);
            }

            if (index == 1) {
                Display2.secondCounter.setValue(value);
            }

            if (index == 2) {
                Display2.thirdCounter.setValue(value);
            }

            if (index == 3) {
                Display2.fourthCounter.setValue(value);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Replaces the character's effect ids with the list from the packet. If the character is
     * missing, the handler returns before reading the list.
     */
    public static void handleSkillList(Packet p) {
        try {
            short characterId = p.getStream().readShort();
            byte type = p.getStream().readByte();
            Character character;
            if ((character = Character.findCharacter(characterId, type)) == null) {
                return;
            }

            short[] effects = new short[p.getStream().readByte()];

            for(int i = 0; i < effects.length; ++i) {
                effects[i] = p.getStream().readShort();
            }

            character.effectIds = effects;
            // The mount gets the same effects, with the character's guildRank, only when its
            // objectId equals the character's.
            if (character.mount != null && character.mount.objectId == character.objectId) {
                character.mount.setEffects(effects, character.guildRank);
            }

            // The character screen's views are refreshed only when it is the current screen.
            if (Game.currentScreen == Game.charScreen) {
                for(int i = 0; i < Game.charScreen.views.size(); ++i) {
                    ((Display2)Game.charScreen.views.get(i)).refresh();
                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * Moves ClientState to state 3 only when a character slot was chosen (lastSlot 0 or more);
     * Dialog3.open is cleared in every case.
     */
    public static void endSession() {
        if (ListCharScreen.lastSlot >= 0) {
            ClientState.getInstance().setState((byte)3);
        }

        Dialog3.open = false;
    }

    /**
     * Creates ShipSelect.instance on first use, so every action can dereference it.
     */
    public static void handleBlueprint(Packet p) {
        try {
            byte action = p.getStream().readByte();
            if (ShipSelect.instance == null) {
                ShipSelect.instance = new ShipSelect();
            }

            // Action 3 builds a new sprite from the name and ship type, then sets its frame
            // indexes from the switch below. Types outside 1 to 5 keep the sprite's own values,
            // and every listed type sets runFrame to -1.
            if (action == 3) {
                String name = p.getStream().readUTF();
                byte shipType = p.getStream().readByte();
                (ShipSelect.instance.sprite = new ShipSprite((short)0, (byte)0, name, 0, 0)).shipType = shipType;
                // Animation frames per ship type
                switch(ShipSelect.instance.sprite.shipType) {
                    case 1:
                        ShipSelect.instance.sprite.idleFrame = 0;
                        ShipSelect.instance.sprite.walkFrame = 1;
                        ShipSelect.instance.sprite.runFrame = -1;
                        ShipSelect.instance.sprite.attackFrame = 3;
                        ShipSelect.instance.sprite.hurtFrame = 4;
                        ShipSelect.instance.sprite.effectFrame = -1;
                        break;
                    case 2:
                        ShipSelect.instance.sprite.idleFrame = 0;
                        ShipSelect.instance.sprite.walkFrame = 24;
                        ShipSelect.instance.sprite.runFrame = -1;
                        ShipSelect.instance.sprite.attackFrame = 26;
                        ShipSelect.instance.sprite.hurtFrame = 27;
                        ShipSelect.instance.sprite.effectFrame = 5;
                        break;
                    case 3:
                        ShipSelect.instance.sprite.idleFrame = 0;
                        ShipSelect.instance.sprite.walkFrame = 28;
                        ShipSelect.instance.sprite.runFrame = -1;
                        ShipSelect.instance.sprite.attackFrame = 30;
                        ShipSelect.instance.sprite.hurtFrame = 31;
                        ShipSelect.instance.sprite.effectFrame = 180;
                        break;
                    case 4:
                        ShipSelect.instance.sprite.idleFrame = 0;
                        ShipSelect.instance.sprite.walkFrame = 32;
                        ShipSelect.instance.sprite.runFrame = -1;
                        ShipSelect.instance.sprite.attackFrame = 34;
                        ShipSelect.instance.sprite.hurtFrame = 35;
                        ShipSelect.instance.sprite.effectFrame = 6;
                        break;
                    case 5:
                        ShipSelect.instance.sprite.idleFrame = 0;
                        ShipSelect.instance.sprite.walkFrame = 36;
                        ShipSelect.instance.sprite.runFrame = -1;
                        ShipSelect.instance.sprite.attackFrame = 38;
                        ShipSelect.instance.sprite.hurtFrame = 39;
                        ShipSelect.instance.sprite.effectFrame = 7;
                }
            } else if (action == 4) {
                // Action 4 marks the first side ready when the byte is 0, and the second side for
                // any other value.
                if (p.getStream().readByte() == 0) {
                    ShipSelect.instance.firstReady = true;
                } else {
                    ShipSelect.instance.secondReady = true;
                }
            } else if (action == 6) {
                String message = p.getStream().readUTF();
                ShipSelect.instance.setMessage(message);
            } else if (action == 0) {
                ShipSelect.instance.selectedId = p.getStream().readShort();
            }

            // update runs with the action for every action value, including ones no branch above
            // handles.
            ShipSelect.instance.update(action);
        } catch (Exception e) {
        }

    }

    /**
     * Sets the caption shown for a type 2 character; if the character is missing, the text is not
     * read.
     */
    public static void handleCellText(Packet p) {
        try {
            short characterId = p.getStream().readShort();
            Character character;
            if ((character = Character.findCharacter(characterId, (byte)2)) == null) {
                return;
            }

            character.caption = p.getStream().readUTF();
        } catch (Exception e) {
        }

    }

    public static void handleNotice(Packet p) {
        try {
            String text = p.getStream().readUTF();
            Dialog3.show(new Notice(text, 0, 0, 7));
        } catch (Exception e) {
        }

    }

    /**
     * The bonus and inventory are reset before reading, so a packet that fails partway leaves a
     * partial inventory.
     */
    public static void handleInventory(Packet p) {
        try {
            Player.bonusValue = 0;
            GameScreen.player.inventory.clear();
            byte count = p.getStream().readByte();

            for(int i = 0; i < count; ++i) {
                // Each slot is a type byte followed by a value short, read in argument order.
                ItemSlot slot = new ItemSlot(p.getStream().readByte(), p.getStream().readShort());
                GameScreen.player.inventory.add(slot);
                // A slot of type 25 sets Player.bonusValue; if several are present, the last one
                // wins, and with none the bonus stays 0.
                if (slot.type == 25) {
                    Player.bonusValue = (short)slot.value;
                }
            }

            // Stats are recomputed only after the whole list has been read.
            Player.refreshStats();
        } catch (Exception e) {
        }

    }

    /**
     * Gold, stats[0] and stats[1] are read in that order; a failure partway keeps the values
     * already written.
     */
    public static void handleStats(Packet p) {
        try {
            GameScreen.player.gold = p.getStream().readInt();
            GameScreen.player.stats[0] = p.getStream().readInt();
            GameScreen.player.stats[1] = p.getStream().readInt();
        } catch (Exception e) {
        }

    }

    /**
     * Only action 0 works without a current TradeState; every other action returns before reading
     * more when TradeState.current is null.
     */
    public static void handlePlayerAction(Packet p) {
        try {
            byte action;
            if ((action = p.getStream().readByte()) != 0 && TradeState.current == null) {
                return;
            }

            if (action == 0) {
                byte mode = p.getStream().readByte();
                (TradeState.current = new TradeState(mode)).open(Game.ui);
            } else if (action == 1) {
                int slot = 0;
                short itemId = p.getStream().readShort();
                byte itemType = p.getStream().readByte();
                // Modes 1, 10 and 11 put items of any type other than 3 in hotbar slot 1, and
                // everything else goes to slot 0. For example, mode 10 with type 4 uses slot 1,
                // and mode 10 with type 3 uses slot 0.
                boolean secondSlot = TradeState.current.mode == 1 || TradeState.current.mode == 10 || TradeState.current.mode == 11;
                if (secondSlot && itemType != 3) {
                    slot = 1;
                }

                short amount = p.getStream().readShort();
                // If the item is not found in Player.inventoryList, the slot stays as it was, but
                // refreshSlots still runs.
                DataLoader owned = DataLoader.find(itemType, itemId, Player.inventoryList);
                if (owned != null) {
                    byte quality = owned.quality;
                    // Type 3 items keep the owned quality; every other type is given quality 5.
                    if (itemType != 3) {
                        quality = 5;
                    }

                    DataLoader placed = new DataLoader(itemType, owned.itemId, owned.count, amount, quality, owned.flags);
                    placed.extra = owned.extra;
                    Hotbar.slots[slot] = placed;
                }

                TradeState.current.refreshSlots();
            } else if (action == 2) {
                short itemId = p.getStream().readShort();
                byte itemType = p.getStream().readByte();

                // Clears every hotbar slot whose itemId matches and whose variant equals the type
                // byte read here.
                for(int i = 0; i < Hotbar.slots.length; ++i) {
                    if (Hotbar.slots[i] != null && Hotbar.slots[i].itemId == itemId && Hotbar.slots[i].variant == itemType) {
                        Hotbar.slots[i] = null;
                    }
                }
            } else if (action == 3) {
                String message = p.getStream().readUTF();
                Game.showMessage(message);
            } else if (action == 4) {
                String message = p.getStream().readUTF();
                // Message actions share one pattern: clear input, store the text, then set
                // messageState, which is 1 here and 3 for the actions that use it.
                TradeState.current.clearInput();
                TradeState.current.message = message;
                TradeState.current.messageState = 1;
            } else if (action == 5) {
                String message = p.getStream().readUTF();
                TradeState.current.clearInput();
                // This short is read only to reach the fields after it, and its value is dropped.
                p.getStream().readShort();
                short itemId = p.getStream().readShort();
                short amount = p.getStream().readShort();
                byte itemType;
                DataLoader owned;
                // The locked copy goes into slot 1 only when the item is owned and the amount is
                // positive.
                if ((owned = DataLoader.find(itemType = p.getStream().readByte(), itemId, Player.inventoryList)) != null && amount > 0) {
                    DataLoader placed;
                    (placed = new DataLoader(itemType, owned.itemId, owned.count, amount, owned.quality, owned.flags)).locked = true;
                    Hotbar.slots[1] = placed;
                }

                TradeState.current.message = message;
                TradeState.current.messageState = 1;
            } else if (action == 6) {
                String message = p.getStream().readUTF();
                TradeState.current.clearInput();
                TradeState.current.message = message;
                TradeState.current.messageState = 1;
            } else if (action == 7) {
                String message = p.getStream().readUTF();
                TradeState.current.clearInput();
                TradeState.current.message = message;
                TradeState.current.messageState = 1;
            } else if (action == 20 || action == 21 || action == 22 || action == 23) {
                String message = p.getStream().readUTF();
                TradeState.current.clearInput();
                TradeState.current.message = message;
                // Actions 20 and 22 use messageState 1; actions 21 and 23 use 3.
                if (action == 20 || action == 22) {
                    TradeState.current.messageState = 1;
                } else {
                    TradeState.current.messageState = 3;
                }
            } else if (action == 25) {
                String message = p.getStream().readUTF();
                TradeState.current.clearInput();
                TradeState.current.message = message;
                TradeState.current.messageState = 1;
            } else if (action == 28 || action == 29) {
                // Action 28 fills slot 0 and action 29 fills slot 1; the step is stored even when
                // the item is not owned.
                int slot = 0;
                if (action == 29) {
                    slot = 1;
                }

                short itemId = p.getStream().readShort();
                byte itemType = p.getStream().readByte();
                short amount = p.getStream().readShort();
                byte step = p.getStream().readByte();
                DataLoader owned;
                if ((owned = DataLoader.find(itemType, itemId, Player.inventoryList)) != null) {
                    byte quality = owned.quality;
                    if (itemType != 3) {
                        quality = 5;
                    }

                    DataLoader placed = new DataLoader(itemType, owned.itemId, owned.count, amount, quality, owned.flags);
                    Hotbar.slots[slot] = placed;
                }

                TradeState.current.step = step;
            } else if (action == 25) {
                String message = p.getStream().readUTF();
                TradeState.current.clearInput();
                TradeState.current.message = message;
                TradeState.current.messageState = 1;
            } else if (action == 27 || action == 30) {
                String message = p.getStream().readUTF();
                TradeState.current.clearInput();
                TradeState.current.message = message;
                // Action 30 uses messageState 3 and action 27 uses 1.
                if (action == 30) {
                    TradeState.current.messageState = 3;
                } else {
                    TradeState.current.messageState = 1;
                }
            } else if (action == 31) {
                String message = p.getStream().readUTF();
                // Action 31 reads an amount after the text and stores it before clearing input.
                TradeState.current.amount = p.getStream().readShort();
                TradeState.current.clearInput();
                TradeState.current.message = message;
                TradeState.current.messageState = 1;
            } else if (action == 32) {
                String message = p.getStream().readUTF();
                TradeState.current.clearInput();
                TradeState.current.message = message;
                TradeState.current.messageState = 3;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleAlert(Packet p) {
        try {
            // Arguments are evaluated left to right, so the text is read before the short,
            // matching the packet order.
            Game.showAlert(p.getStream().readUTF(), true, p.getStream().readShort(), null);
        } catch (Exception e) {
        }

    }

    public static void handleViewport(Packet p) {
        try {
            // Columns are read before rows.
            GameConfig.viewColumns = p.getStream().readByte();
            GameConfig.viewRows = p.getStream().readByte();
        } catch (Exception e) {
        }

    }

    public static void handleTimer(Packet p) {
        try {
            byte kind;
            // Only kind 1 is handled; other kinds return before reading the rest.
            if ((kind = p.getStream().readByte()) != 1) {
                return;
            }

            short characterId = p.getStream().readShort();
            byte type = p.getStream().readByte();
            int timer = p.getStream().readInt();
            Character character;
            if ((character = Character.findCharacter(characterId, type)) == null) {
                return;
            }

            // Setting Player.counter to 1 for the local player makes refreshQueue return early
            // while the counter stays above zero.
            if (character == GameScreen.player && Player.counter == 0) {
                Player.counter = 1;
            }

            // The timer is stored together with Game.currentTime at arrival, which marks when it
            // started.
            character.safeTimer = timer;
            character.safeStartTime = Game.currentTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
