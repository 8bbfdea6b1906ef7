/*
 * Turns incoming server messages into client state changes. Each handler reads fields from a
 * NetMessage reader in a fixed order, then updates static game objects such as the trade screen,
 * the shop, the class preview, the counters and the player, or shows text. Field order must match
 * the sender's layout byte for byte. Most handlers catch every exception, so a short or malformed
 * payload stops decoding partway and leaves any changes already applied in place. The static
 * fields keep the last values read, for example the raw payload copy and the last drop position.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Two handlers are instance methods: applyStateUpdate, and onSpriteEvent, which passes this to the
 * dialog option it builds. Every other handler is static and works only through shared static
 * state.
 */
public final class PacketHandler extends BaseCanvas {
	public NetMessage currentMessage = null;

    public short pendingFlag = 0;

    public static byte mode;

    /**
     * Overwritten with each drop's posY inside loadMapObjects, so after a load it holds the last
     * drop's Y; it keeps its old value when the list is empty.
     */
    public static int count;

    /**
     * Replaced by readBuffer on every call; the previous array is dropped, not appended to.
     */
    private static byte[] buffer;

    public static short counter;

    public static byte flag;

    public static int counter2;

    /**
     * Handles trade messages. The first byte selects the action and the second selects the side: 0
     * is the local ship and 1 is the partner ship. For actions 1 to 4, any other side value
     * changes nothing.
     */
    public final void applyStateUpdate(NetMessage message)
    {
        try
        {
            byte byte0 = message.reader().readByte();
            byte byte1 = message.reader().readByte();
            // Every action except opening needs TradeScreen.instance, so one is created here when
            // missing; otherwise the later branches would dereference null.
            if(byte0 != 0 && TradeScreen.instance == null)
            {
                TradeScreen.instance = new TradeScreen((byte)6);
            }
            // Action 0 always builds a fresh screen and replaces any existing instance, so an
            // earlier trade's offers are dropped. The partner name follows the two header bytes.
            if(byte0 == 0)
            {
                String s = message.reader().readUTF();
                TradeScreen traderscreen;
                String s1 = String.valueOf(s);
                traderscreen = new TradeScreen((byte)6);
                TradeScreen.instance = traderscreen;
                String s3 = s1;
                TradeScreen tradescreen = traderscreen;
                TradeScreen tradescreen1 = tradescreen;
                tradescreen1.otherShip.displayName = s3;
                tradescreen1.scrollOffset = 0;
                // Keypad devices start with the first entry selected; touch devices start with -1,
                // meaning no selection. The offer set is chosen only when the index is
                // non-negative.
                if(Game.hasKeypad())
                {
                    tradescreen1.selectedIndex = 0;
                } else
                {
                    tradescreen1.selectedIndex = -1;
                }
                if(tradescreen1.selectedIndex >= 0)
                {
                    tradescreen1.setOffer(tradescreen1.pickItemSet());
                }
                TradeScreen.instance.open(Game.mainScreen);
            } else
            if(byte0 == 1)
            {
                // Action 1 changes one side's offer. The next byte is an item category, and
                // category 6 means money: the int that follows replaces tradeMoney rather than
                // adding to it.
                byte byte2 = message.reader().readByte();
                if(byte2 == 6)
                {
                    int i = message.reader().readInt();
                    if(byte1 == 0)
                    {
                        TradeScreen.instance.ownShip.tradeMoney = i;
                    } else
                    if(byte1 == 1)
                    {
                        TradeScreen.instance.otherShip.tradeMoney = i;
                    }
                } else
                {
                    // A flag of 1 adds an item and carries a full definition. A flag of 0 removes
                    // an item and carries only its id.
                    byte byte3 = message.reader().readByte();
                    Item2 aj1 = null;
                    if(byte3 == 1)
                    {
                        // Only categories 3, 7 and 4 have a definition parser here. Any other
                        // category with flag 1 leaves aj1 null, so the offer stays unchanged.
                        if(byte2 == 3)
                        {
                            aj1 = readNpcDefinition(message);
                        }
                        if(byte2 == 7)
                        {
                            aj1 = loadActorDefinition(message, false);
                        }
                        if(byte2 == 4)
                        {
                            aj1 = loadItemDefinition(message, false, byte2);
                        }
                    } else
                    if(byte3 == 0)
                    {
                        // The placeholder only needs its category and id to match entries during
                        // removal; its other fields are fixed defaults.
                        short word0 = message.reader().readShort();
                        aj1 = new Item2(byte2, word0, (short)0, (short)1, (byte)0, (byte)0);
                    }
                    if(aj1 != null)
                    {
                        TradeScreen fv1 = TradeScreen.instance;
                        Item2 aj2 = aj1;
                        byte byte4 = byte3;
                        byte byte5 = byte1;
                        Character a_3;
                        if(byte5 == 0)
                        {
                            a_3 = fv1.ownShip;
                        } else
                        {
                            a_3 = fv1.otherShip;
                        }
                        if(byte4 == 0)
                        {
                            // Removal deletes every entry whose id and type both match. The j--
                            // makes up for the shift after a removal. Example: for [A, A, B], j=0
                            // removes the first A, j goes to -1 and then back to 0, so the second
                            // A is checked too.
                            for(int j = 0; j < a_3.tradeItems.size(); j++)
                            {
                                Item2 aj3;
                                if((aj3 = (Item2)a_3.tradeItems.get(j)).itemId == aj2.itemId && aj3.itemType == aj2.itemType)
                                {
                                    a_3.tradeItems.remove(aj3);
                                    j--;
                                }
                            }

                        } else
                        if(byte4 == 1)
                        {
                            a_3.tradeItems.add(aj2);
                        }
                        // Only changes to the local side reset the cursor, because the partner's
                        // list is not the one being navigated.
                        if(byte5 == 0)
                        {
                            fv1.resetSelection();
                        }
                    }
                }
            } else
            if(byte0 == 3)
            {
                // Action 3 moves a side to trade state 1. For the local side, the screen also
                // switches to offer mode.
                if(byte1 == 0)
                {
                    TradeScreen.instance.ownShip.tradeState = 1;
                    TradeScreen.instance.showOfferMode();
                } else
                if(byte1 == 1)
                {
                    TradeScreen.instance.otherShip.tradeState = 1;
                }
            } else
            if(byte0 == 4)
            {
                // Action 4 moves a side to state 2. For the local side, the screen switches to
                // compact mode.
                if(byte1 == 0)
                {
                    TradeScreen.instance.ownShip.tradeState = 2;
                    TradeScreen.instance.showCompactMode();
                } else
                if(byte1 == 1)
                {
                    TradeScreen.instance.otherShip.tradeState = 2;
                }
            } else
            if(byte0 == 2)
            {
                // Action 2 carries free text, which replaces the side's last tradeMessage.
                String s4 = message.reader().readUTF();
                if(byte1 == 0)
                {
                    TradeScreen.instance.ownShip.tradeMessage = s4;
                } else
                if(byte1 == 1)
                {
                    TradeScreen.instance.otherShip.tradeMessage = s4;
                }
            } else
            if(byte0 == 5)
            {
                // Action 5 ends the trade: the main screen is dismissed before the server's text
                // is shown.
                String s5 = message.reader().readUTF();
                Game.mainScreen.dismiss();
                Game.showMessage(s5);
            } else
            if(byte0 == 6)
            {
                // Action 6 reads a player id and name and adds them as a friend entry of kind 4
                // with the shared note text.
                short word1 = message.reader().readShort();
                String s6 = message.reader().readUTF();
                Friend.addEntry(word1, (byte)4, s6, Strings.friendNote, 0, 0);
            }
        }
        catch(Exception exception)
        {
            // The stack trace is printed, and any fields already updated before the failure stay
            // as they are.
            exception.printStackTrace();
        }
    }

    /**
     * The text is read for every kind. Only kind 0 carries a trailing short, which becomes the id
     * of a category-4 reward item.
     */
    public static void handleSessionStart(NetMessage message)
    {
        try
        {
            byte byte0 = message.reader().readByte();
            String s = message.reader().readUTF();
            if(byte0 == 0)
            {
                Game.showMessage(s);
                short word0 = message.reader().readShort();
                Refresh.rewardItem = new Item2((byte)4, (short)-1, word0);
                // The reward is flagged as pending only while the panel screen is showing. The
                // item itself is stored in every case.
                if(Game.currentView == Game.panelScreen)
                {
                    Refresh.rewardPending = true;
                }
            } else
            if(byte0 == 1)
            {
                // Kind 1 closes the panel screen first, so the message does not show over it.
                if(Game.currentView == Game.panelScreen)
                {
                    Game.mainScreen.dismiss();
                }
                Game.showMessage(s);
            } else
            if(byte0 == 2)
            {
                Game.showMessage(s);
            }
        }
        catch(Exception _ex) { }
    }

    /**
     * Shows server dialog for a character of type 2, with a single continue option routed back to
     * this handler object.
     */
    public final void onSpriteEvent(NetMessage message)
    {
        try
        {
            short word0 = message.reader().readShort();
            Character aw;
            // Unknown or escaped characters end the handler early, and the text field is left
            // unread.
            if((aw = Character.find(word0, (byte)2)) == null || aw.escaped)
            {
                return;
            }
            String s = message.reader().readUTF();
            // The text is split at each "\b" separator. Each piece is shown in turn, starting from
            // index 0, which is reset here.
            Character.dialogLines = Fonts.split(s, "\b");
            Character.dialogLineIndex = 0;
            ObjectList es = new ObjectList();
            es.add(new Attribute(Strings.continueLabel, 3, word0, this));
            Game.dialogs.show(es, Character.dialogLines[0], word0, (byte)2, true, 2, false);
        }
        catch(Exception _ex) { }
    }

    public static void handleBattleStart(NetMessage message)
    {
        try
        {
            byte byte0;
            // A count of zero or less ends the battle. An effect of kind 84 is drawn 70 pixels
            // above the player, facing the player's direction, and the track "999" is stopped.
            if((byte0 = message.reader().readByte()) <= 0)
            {
                Player2.inBattle = false;
                GameScreen.showEffect((short)84, 0, GameScreen.player.posX, GameScreen.player.posY - 70, (byte)GameScreen.player.direction, GameScreen.player);
                ResourceCache.musicPlayer.stop("999");
                return;
            }
            // The track is stopped before it is started again below, so a repeated start does not
            // stack playback. The player's movement and any queued battle actions are cleared
            // first.
            ResourceCache.musicPlayer.stop("999");
            GameScreen.player.stopMoving();
            Player2.inBattle = true;
            Player2.battleQueue.clear();
            ChatMessage ee1;
            (ee1 = new ChatMessage(Strings.battleStartText, (byte)0)).setStyle(BaseCanvas.style(0));
            ShipState.post(ee1);
            // Track 999 is started on the same player that was stopped above, with a 9000 argument
            // passed through unchanged.
            ResourceCache.play((short)999, ResourceCache.musicPlayer, (short)9000);
        }
        catch(Exception _ex) { }
    }

    /**
     * Adds drops to the map. The count is a signed byte, so values of 128 to 255 read as negative
     * and the loop runs zero times.
     */
    public static void loadMapObjects(NetMessage message)
    {
        try
        {
            byte byte0 = message.reader().readByte();
            for(int i = 0; i < byte0; i++)
            {
                Drop dl1;
                // The Drop constructor receives three shorts in read order: Java evaluates the
                // arguments left to right. The remaining values are fixed at 0 and kind 2.
                count = (dl1 = new Drop(message.reader().readShort(), message.reader().readShort(), message.reader().readShort(), 0, (byte)2)).posY;
                byte byte1;
                // An item-id list is attached only when its length byte is positive. Otherwise
                // itemIds keeps the constructor's value.
                if((byte1 = message.reader().readByte()) > 0)
                {
                    short aword0[] = new short[byte1];
                    for(int j = 0; j < aword0.length; j++)
                    {
                        aword0[j] = message.reader().readShort();
                    }

                    dl1.itemIds = aword0;
                }
                GameScreen.addDrop(dl1, false);
            }

            // After all drops are added, the first drop whose id equals the player's pet id is
            // selected. The search runs over the whole drop list, not only the new drops.
            if(GameScreen.player.pet != null)
            {
                for(int k = 0; k < GameScreen.drops.size(); k++)
                {
                    Drop dl2;
                    if((dl2 = (Drop)GameScreen.drops.get(k)).id == GameScreen.player.pet.id)
                    {
                        GameScreen.selectDrop(dl2);
                        break;
                    }
                }

            }
            // The sound plays once per message, after the whole list is loaded.
            RandomUtil.play(Config2.sounds[3]);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Flushes queued events only when the player is idle. If busyState is positive or an action is
     * running, events stay queued for a later call.
     */
    public static void flushQueue()
    {
        try
        {
            if(Player2.busyState > 0 || GameScreen.player.actionState != 0)
            {
                return;
            }
            EventBus.getInstance().flush();
        }
        catch(Exception _ex) { }
    }

    public static void readBuffer(NetMessage message)
    {
        try
        {
            // The array is sized to the bytes the reader reports as available at this moment, so
            // it captures the rest of the payload.
            buffer = new byte[message.reader().available()];
            message.reader().read(buffer);
        }
        catch(Exception _ex) { }
    }

    /**
     * Stores the server's string followed by the current server id as one record. It then wipes
     * the saved credentials, the last-user record and both login fields, so the next login starts
     * empty.
     */
    public static void saveLoginData(NetMessage message)
    {
        try
        {
            String s = message.reader().readUTF();
            ByteArrayOutputStream bytearrayoutputstream;
            DataOutputStream dataoutputstream;
            (dataoutputstream = new DataOutputStream(bytearrayoutputstream = new ByteArrayOutputStream())).writeUTF(s);
            dataoutputstream.writeByte((byte)Game.serverId);
            // toByteArray runs before close. DataOutputStream writes straight through to the byte
            // array stream, so the two fields are already complete at this point.
            RandomUtil.save("MAIN_frist_login", bytearrayoutputstream.toByteArray());
            dataoutputstream.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            Game.loginScreen.userField.setText("");
            Game.loginScreen.passwordField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            DataCache.lastUser = "";
        }
        catch(Exception _ex) { }
    }

    /**
     * Builds a menu from an id short, a title and a byte-counted list of strings. A negative count
     * throws when the array is allocated, and no menu is set.
     */
    public static void setServerList(NetMessage message)
    {
        try
        {
            short word0 = message.reader().readShort();
            String s = message.reader().readUTF();
            byte byte0;
            String as[] = new String[byte0 = message.reader().readByte()];
            for(int i = 0; i < as.length; i++)
            {
                as[i] = message.reader().readUTF();
            }

            Game.activeMenu = Game.createMenu(as, s, word0);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Saves the received user and password pair, removes the one-off record written by
     * saveLoginData and shows both values in the confirmation text.
     */
    public static void showChatMessage2(NetMessage message)
    {
        try
        {
            String s = message.reader().readUTF();
            String str = message.reader().readUTF();
            DataCache.saveLogin(s, str);
            GameMidlet.deleteRecord("MAIN_frist_login");
            Game.showMessage(new StringBuffer(String.valueOf(Strings.accountCreatedText)).append("\n").append(Strings.userLabel).append(": ").append(s).append("\n").append(Strings.passwordLabel).append(": ").append(str).toString());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void dispatchUpdate(NetMessage message)
    {
        try
        {
            short word0 = message.reader().readShort();
            byte byte0 = message.reader().readByte();
            // The id and value are read every time but are forwarded to every panel only while the
            // panel screen is current; otherwise they are dropped.
            if(Game.currentView == Game.panelScreen)
            {
                for(int i = 0; i < Game.panelScreen.panels.size(); i++)
                {
                    ScreenView go1;
                    (go1 = (ScreenView)Game.panelScreen.panels.get(i)).updateEntry(word0, byte0);
                }

            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void handleCounterUpdate(NetMessage message)
    {
        try
        {
            byte byte0 = message.reader().readByte();
            int i = message.reader().readInt();
            // Kinds 0 to 3 pick the gold, gem, honor or point counter. The int is read for any
            // kind, and other kinds change nothing.
            if(byte0 == 0)
            {
                ScreenView.goldCounter.setValue(i);
            }
            if(byte0 == 1)
            {
                ScreenView.gemCounter.setValue(i);
            }
            if(byte0 == 2)
            {
                ScreenView.honorCounter.setValue(i);
            }
            if(byte0 == 3)
            {
                ScreenView.pointCounter.setValue(i);
            }
        }
        catch(Exception _ex) { }
    }

    public static void updateSkillList(NetMessage message)
    {
        try
        {
            Character aw;
            // The arguments are read left to right, so the short id comes before the type byte.
            // When no character matches, the skill list is left unread.
            if((aw = Character.find(message.reader().readShort(), message.reader().readByte())) != null)
            {
                byte byte0;
                short aword0[] = new short[byte0 = message.reader().readByte()];
                for(int i = 0; i < aword0.length; i++)
                {
                    aword0[i] = message.reader().readShort();
                }

                aw.skills = aword0;
                // A pet receives the new skills only when its id equals its owner's id, using the
                // owner's skillLevel.
                if(aw.pet != null && aw.pet.id == aw.id)
                {
                    aw.pet.applySkills(aword0, aw.skillLevel);
                }
                // Open panels are refreshed so they show the new skills; when the panel screen is
                // not current, nothing is redrawn.
                if(Game.currentView == Game.panelScreen)
                {
                    for(int j = 0; j < Game.panelScreen.panels.size(); j++)
                    {
                        ScreenView go1;
                        (go1 = (ScreenView)Game.panelScreen.panels.get(j)).refresh();
                    }

                }
            }
        }
        catch(Exception _ex) { }
    }

    public static void resetState()
    {
        // Event 3 is posted only when a map id has been set, meaning zero or higher. The item
        // window is hidden in every case.
        if(GameWorld.mapId >= 0)
        {
            EventBus.getInstance().post((byte)3);
        }
        ItemWindow.visible = false;
    }

    public static void handleChannelConfig(NetMessage message)
    {
        try
        {
            byte byte0 = message.reader().readByte();
            // Every branch below dereferences the instance, so a preview is created first if none
            // exists.
            if(ClassPreview.instance == null)
            {
                ClassPreview.instance = new ClassPreview();
            }
            // Kind 3 builds a preview ship from a name and a ship type, with id, kind and position
            // set to zero.
            if(byte0 == 3)
            {
                String s = message.reader().readUTF();
                byte byte1 = message.reader().readByte();
                PlayerShip ft1;
                (ft1 = new PlayerShip((short)0, (byte)0, s, 0, 0)).shipType = byte1;
                ClassPreview e1 = ClassPreview.instance;
                PlayerShip ft2 = ft1;
                ClassPreview bl1 = e1;
                e1.ship = ft2;
                // animation frames depend on the ship type
                switch(bl1.ship.shipType)
                {
                case 1:
                    bl1.ship.baseFrame = 0;
                    bl1.ship.bodyFrame = 1;
                    bl1.ship.hatFrame = -1;
                    bl1.ship.leftFrame = 3;
                    bl1.ship.rightFrame = 4;
                    bl1.ship.effectFrame = -1;
                    break;

                case 2:
                    bl1.ship.baseFrame = 0;
                    bl1.ship.bodyFrame = 24;
                    bl1.ship.hatFrame = -1;
                    bl1.ship.leftFrame = 26;
                    bl1.ship.rightFrame = 27;
                    bl1.ship.effectFrame = 5;
                    break;

                case 3:
                    bl1.ship.baseFrame = 0;
                    bl1.ship.bodyFrame = 28;
                    bl1.ship.hatFrame = -1;
                    bl1.ship.leftFrame = 30;
                    bl1.ship.rightFrame = 31;
                    bl1.ship.effectFrame = 180;
                    break;

                case 4:
                    bl1.ship.baseFrame = 0;
                    bl1.ship.bodyFrame = 32;
                    bl1.ship.hatFrame = -1;
                    bl1.ship.leftFrame = 34;
                    bl1.ship.rightFrame = 35;
                    bl1.ship.effectFrame = 6;
                    break;

                case 5:
                    bl1.ship.baseFrame = 0;
                    bl1.ship.bodyFrame = 36;
                    bl1.ship.hatFrame = -1;
                    bl1.ship.leftFrame = 38;
                    bl1.ship.rightFrame = 39;
                    bl1.ship.effectFrame = 7;
                    break;
                }
            } else
            if(byte0 == 4)
            {
                byte byte2;
                // A result byte of 0 sets confirmed, and any other value sets cancelled. Neither
                // flag is cleared here, so earlier results persist.
                if((byte2 = message.reader().readByte()) == 0)
                {
                    ClassPreview.instance.confirmed = true;
                } else
                {
                    ClassPreview.instance.cancelled = true;
                }
            } else
            if(byte0 == 6)
            {
                String s1 = message.reader().readUTF();
                ClassPreview.instance.setMessage(s1);
            } else
            if(byte0 == 0)
            {
                ClassPreview.instance.selectedId = message.reader().readShort();
            }
            // update runs for every kind, including kinds with no branch above.
            ClassPreview.instance.update(byte0);
        }
        catch(Exception _ex) { }
    }

    public static void setNameText(NetMessage message)
    {
        try
        {
            short word0;
            Character aw;
            // When no type-2 character has this id, the name text is left unread.
            if((aw = Character.find(word0 = message.reader().readShort(), (byte)2)) == null)
            {
                return;
            }
            aw.nameText = message.reader().readUTF();
        }
        catch(Exception _ex) { }
    }

    public static void showNotice(NetMessage message)
    {
        try
        {
            String s = message.reader().readUTF();
            // The text is wrapped in a Notice at 0, 0 with a fixed 7 and shown in the item window.
            ItemWindow.show(new Notice(s, 0, 0, 7));
        }
        catch(Exception _ex) { }
    }

    public static void refreshItemList(NetMessage message)
    {
        try
        {
            // The bonus and buff list are cleared before reading, so the message replaces the old
            // list instead of adding to it.
            Player2.bonusValue = 0;
            GameScreen.player.buffs.clear();
            byte byte0 = message.reader().readByte();
            for(int i = 0; i < byte0; i++)
            {
                ItemEntry gq1 = new ItemEntry(message.reader().readByte(), message.reader().readShort());
                GameScreen.player.buffs.add(gq1);
                // An entry of type 25 sets the bonus, narrowed to a short; when there are several,
                // the last one wins.
                if(gq1.type == 25)
                {
                    Player2.bonusValue = (short)gq1.value;
                }
            }

            // This runs only after the full list has been read. A failure partway leaves a partial
            // list and skips the refresh.
            Player2.refreshBonus();
        }
        catch(Exception _ex) { }
    }

    public static void setPlayerStats(NetMessage message)
    {
        try
        {
            // Three ints in fixed order: money, then points[0], then points[1].
            GameScreen.player.money = message.reader().readInt();
            GameScreen.player.points[0] = message.reader().readInt();
            GameScreen.player.points[1] = message.reader().readInt();
        }
        catch(Exception _ex) { }
    }

    public static void handleCharacterUpdate(NetMessage message)
    {
        try
        {
            byte byte0;
            // Apart from kind 0, which opens a shop, every kind needs an open shop and is dropped
            // without reading further when none exists.
            if((byte0 = message.reader().readByte()) != 0 && ShopState.instance == null)
            {
                return;
            }
            if(byte0 == 0)
            {
                byte byte1 = message.reader().readByte();
                (ShopState.instance = new ShopState(byte1)).open(Game.mainScreen);
            } else
            if(byte0 == 1)
            {
                int i = 0;
                short word0 = message.reader().readShort();
                byte byte7 = message.reader().readByte();
                // In shop modes 1, 10 and 11, items whose type is not 3 go to slot 1, and
                // everything else goes to slot 0. Example: in mode 10 a type-4 item lands in slot
                // 1, while a type-3 item lands in slot 0.
                if((ShopState.instance.mode == 1 || ShopState.instance.mode == 10 || ShopState.instance.mode == 11) && byte7 != 3)
                {
                    i = 1;
                }
                short word1 = message.reader().readShort();
                Item2 aj1;
                // The slot item copies the inventory item with the new amount. Quality is kept
                // only for type 3 and is forced to 5 otherwise. When the item is not in the
                // inventory, the slot is unchanged, but the shop still refreshes.
                if((aj1 = Item2.find(byte7, word0, Player2.inventory)) != null)
                {
                    byte byte2 = aj1.quality;
                    if(byte7 != 3)
                    {
                        byte2 = 5;
                    }
                    Item2 aj2;
                    (aj2 = new Item2(byte7, aj1.itemId, aj1.iconId, word1, byte2, aj1.flags)).bound = aj1.bound;
                    MenuState.slots[i] = aj2;
                }
                ShopState.instance.refresh();
            } else
            if(byte0 == 2)
            {
                short word2 = message.reader().readShort();
                byte byte8 = message.reader().readByte();
                // Every slot holding an item with the same id and type is cleared, not just the
                // first.
                for(int j = 0; j < MenuState.slots.length; j++)
                {
                    if(MenuState.slots[j] != null && MenuState.slots[j].itemId == word2 && MenuState.slots[j].itemType == byte8)
                    {
                        MenuState.slots[j] = null;
                    }
                }

            } else
            if(byte0 == 3)
            {
                String s = message.reader().readUTF();
                Game.showMessage(s);
            } else
            if(byte0 == 4)
            {
                String s1 = message.reader().readUTF();
                ShopState.instance.clearSelection();
                ShopState.instance.message = s1;
                ShopState.instance.messageType = 1;
            } else
            if(byte0 == 5)
            {
                String s2 = message.reader().readUTF();
                ShopState.instance.clearSelection();
                // This short is read only to move past it; its value is not used.
                message.reader().readShort();
                int k = 0;
                short word3 = message.reader().readShort();
                short word4 = message.reader().readShort();
                byte byte9;
                Item2 aj3;
                // The preview item fills slot 1 only when the item is in the inventory and the
                // amount is positive.
                if((aj3 = Item2.find(byte9 = message.reader().readByte(), word3, Player2.inventory)) != null && word4 > 0)
                {
                    Item2 aj4;
                    (aj4 = new Item2(byte9, aj3.itemId, aj3.iconId, word4, aj3.quality, aj3.flags)).preview = true;
                    MenuState.slots[1] = aj4;
                }
                ShopState.instance.message = s2;
                ShopState.instance.messageType = 1;
            } else
            if(byte0 == 6)
            {
                String s3 = message.reader().readUTF();
                ShopState.instance.clearSelection();
                ShopState.instance.message = s3;
                ShopState.instance.messageType = 1;
            } else
            if(byte0 == 7)
            {
                String s4 = message.reader().readUTF();
                ShopState.instance.clearSelection();
                ShopState.instance.message = s4;
                ShopState.instance.messageType = 1;
            } else
            if(byte0 == 20 || byte0 == 21 || byte0 == 22 || byte0 == 23)
            {
                String s5 = message.reader().readUTF();
                ShopState.instance.clearSelection();
                ShopState.instance.message = s5;
                // Kinds 20 and 22 use message type 1; kinds 21 and 23 use type 3.
                if(byte0 == 20 || byte0 == 22)
                {
                    ShopState.instance.messageType = 1;
                } else
                {
                    ShopState.instance.messageType = 3;
                }
            } else
            if(byte0 == 25)
            {
                String s6 = message.reader().readUTF();
                ShopState.instance.clearSelection();
                ShopState.instance.message = s6;
                ShopState.instance.messageType = 1;
            } else
            if(byte0 == 28 || byte0 == 29)
            {
                // Kind 28 targets slot 0 and kind 29 targets slot 1. Quality follows the same
                // type-3 rule as kind 1.
                int l = 0;
                if(byte0 == 29)
                {
                    l = 1;
                }
                short word5 = message.reader().readShort();
                byte byte10 = message.reader().readByte();
                short word6 = message.reader().readShort();
                byte byte11 = message.reader().readByte();
                Item2 aj5;
                if((aj5 = Item2.find(byte10, word5, Player2.inventory)) != null)
                {
                    byte byte3 = aj5.quality;
                    if(byte10 != 3)
                    {
                        byte3 = 5;
                    }
                    Item2 aj6 = new Item2(byte10, aj5.itemId, aj5.iconId, word6, byte3, aj5.flags);
                    MenuState.slots[l] = aj6;
                }
                // The result byte is stored even when the item was not found and no slot changed.
                ShopState.instance.result = byte11;
            } else
            if(byte0 == 25)
            {
                String s7 = message.reader().readUTF();
                ShopState.instance.clearSelection();
                ShopState.instance.message = s7;
                ShopState.instance.messageType = 1;
            } else
            if(byte0 == 27 || byte0 == 30)
            {
                String s8 = message.reader().readUTF();
                ShopState.instance.clearSelection();
                ShopState.instance.message = s8;
                // Kind 27 uses message type 1, and kind 30 uses type 3.
                if(byte0 != 30)
                {
                    ShopState.instance.messageType = 1;
                } else
                {
                    ShopState.instance.messageType = 3;
                }
            } else
            if(byte0 == 31)
            {
                String s9 = message.reader().readUTF();
                // The amount is read before the selection is cleared.
                ShopState.instance.amount = message.reader().readShort();
                ShopState.instance.clearSelection();
                ShopState.instance.message = s9;
                ShopState.instance.messageType = 1;
            } else
            if(byte0 == 32)
            {
                String s10 = message.reader().readUTF();
                ShopState.instance.clearSelection();
                ShopState.instance.message = s10;
                ShopState.instance.messageType = 3;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void showAlert(NetMessage message)
    {
        try
        {
            // The arguments are read left to right: the prompt text, then the short, which is
            // passed on with true and null.
            Game.showPrompt(message.reader().readUTF(), true, message.reader().readShort(), null);
        }
        catch(Exception _ex) { }
    }

    public static void setTimeOfDay(NetMessage message)
    {
        try
        {
            // Two bytes in order: hour, then minute.
            Config2.hour = message.reader().readByte();
            Config2.minute = message.reader().readByte();
        }
        catch(Exception _ex) { }
    }

    public static void setUnitCooldown(NetMessage message)
    {
        try
        {
            byte byte0;
            // Only sub-kind 1 is decoded, and other sub-kinds end without reading further.
            if((byte0 = message.reader().readByte()) != 1)
            {
                return;
            }
            short word0 = message.reader().readShort();
            byte byte1 = message.reader().readByte();
            int i = message.reader().readInt();
            Character aw;
            if((aw = Character.find(word0, byte1)) == null)
            {
                return;
            }
            // A cooldown on the idle local player marks it busy, and flushQueue then holds queued
            // events while busyState stays positive.
            if(aw == GameScreen.player && Player2.busyState == 0)
            {
                Player2.busyState = 1;
            }
            aw.cooldown = i;
            // The current tick is recorded alongside the duration, so the cooldown is measured
            // from the moment this message was handled.
            aw.cooldownStart = Game.tick;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
