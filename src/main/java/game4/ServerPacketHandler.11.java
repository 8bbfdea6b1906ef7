/*
 * Decodes server messages and writes their contents into the game's shared static state. Each
 * handler reads a NetMessage's input stream field by field. In most handlers the first byte is a
 * selector that picks the layout of the rest. The decoded values go onto Player, IconSet,
 * GameScreen, the Character registry and the various screens, or they open a screen or dialog.
 * Every read must match the sender's layout exactly, because each later field depends on the
 * stream position. Each handler catches its own exceptions, so a short or malformed message ends
 * that handler early, and any fields already assigned keep their new values.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

/**
 * handleDamageEvent and handleChatList are instance methods: the first uses the per-instance
 * counter, and the second passes this instance to the menu items it builds.
 */
public final class ServerPacketHandler extends BaseHandler
{
    /**
     * Pixel offset subtracted from the height of floating HP and MP text. It steps 0, 10, 20 and
     * then back to 0, so consecutive damage events on the same character are drawn at different
     * heights.
     */
    private int counter = 0;
    public static int count;
    public static Sprite[] sprites;
    public static byte mode;
    public static int timer;
    /**
     * Written by handleServerInfo together with message.
     */
    public static byte phase;
    public static String message;

    /**
     * Layout is a byte subType, then a short loot index, then a subtype-specific body. The loot
     * index is stored in Player.lootIndex before dispatch, so even an unknown subType updates it.
     * Subtype 0 replaces the item list, 1 updates one item's amount, and 2 redraws the game
     * screen.
     */
    public static void readItemUpdate(NetMessage packet)
    {
        try
        {
            byte subType = packet.input().readByte();
            short lootIndex = packet.input().readShort();
            Player.lootIndex = lootIndex;

            if (subType == 0)
            {
                // The old list object is emptied before the new one is built, so any other holder
                // of that reference sees it empty. If a read fails mid-loop,
                // Player.maxLevelAttributes is left as that cleared list.
                Player.maxLevelAttributes.clear();
                ObjectList items = new ObjectList();
                // count is a signed byte, so a value of 128 or more reads as negative and the loop
                // adds nothing.
                byte count = packet.input().readByte();

                for (int i = 0; i < count; ++i)
                {
                    short itemId = packet.input().readShort();
                    String itemName = packet.input().readUTF();
                    short firstValue = packet.input().readShort();
                    short secondValue = packet.input().readShort();
                    // Each record is a short id, a UTF name and two shorts, which are passed to
                    // ShopItem in read order.
                    items.add(new ShopItem(itemId, itemName, firstValue, secondValue));
                }

                Player.maxLevelAttributes = items;
                return;
            }

            if (subType == 1)
            {
                short targetId = packet.input().readShort();

                // When the list is null, the amount short is left unread; the handler returns
                // right after, so nothing else depends on the stream position.
                if (Player.maxLevelAttributes != null)
                {
                    for (int i2 = 0; i2 < Player.maxLevelAttributes.size(); ++i2)
                    {
                        ShopItem item;

                        // A short is read for every entry whose id matches. Two entries sharing
                        // the id consume two shorts, and no match consumes none.
                        if ((item = (ShopItem) Player.maxLevelAttributes.get(i2)).id == targetId)
                        {
                            item.amount = packet.input().readShort();
                        }
                    }

                    return;
                }

                return;
            }

            if (subType != 2)
            {
                return;
            }

            // The screen is refreshed before it is shown, so the first frame displayed reflects
            // the updated list.
            ScreenManager.getInstance().refresh();
            ScreenManager.getInstance().show(Game.display);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Selector 4 carries an int that becomes the local player's balance. Selector 5 carries an int
     * passed to StatusPanel.update. Any other selector is passed to update itself; for example,
     * selector 7 calls update(7) and reads nothing more.
     */
    public static void handleStatusPacket2(NetMessage packet)
    {
        try
        {
            byte selector;

            if ((selector = packet.input().readByte()) == 4)
            {
                GameScreen.localPlayer.balance = packet.input().readInt();
                return;
            }

            // The panel is created lazily and only after the balance case, so selector 4 never
            // creates it.
            if (StatusPanel.instance == null)
            {
                StatusPanel.instance = new StatusPanel();
            }

            if (selector == 5)
            {
                int i = packet.input().readInt();
                StatusPanel.instance.update(i);
                return;
            }

            StatusPanel.instance.update(selector);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sub-byte 0 stores a DropEntry in Player.shopSlots[slot], and sub-byte 1 clears the slot at
     * the index that follows. A slot byte outside the array's range throws, and the exception is
     * caught and printed.
     */
    public static void handleSlotUpdate(NetMessage packet)
    {
        try
        {
            byte b;

            if ((b = packet.input().readByte()) == 0)
            {
                byte slot = packet.input().readByte();
                short firstShort = packet.input().readShort();
                short secondShort = packet.input().readShort();
                byte kind = packet.input().readByte();
                String label = packet.input().readUTF();
                short thirdShort = packet.input().readShort();
                short fourthShort = packet.input().readShort();
                short fifthShort = packet.input().readShort();
                // The constructor receives the fields in a different order from how they are read:
                // kind first, then the first two shorts, the label, then the fourth short before
                // the third, and finally the fifth.
                DropEntry dropEntry = new DropEntry(kind, firstShort, secondShort, label, fourthShort, thirdShort,
                                                    fifthShort);
                Player.shopSlots[slot] = dropEntry;
            }

            // After the sub-byte 0 branch, control falls through to this test and returns because
            // b is 0.
            if (b != 1)
            {
                return;
            }

            byte idx = packet.input().readByte();
            Player.shopSlots[idx] = null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void returnToMainScreen()
    {
        // The window state is set before the current view is switched to the main menu.
        Game.window.setState(1);
        Game.window.setCurrent(Game.mainMenu);
    }

    /**
     * The selector picks among five layouts: 0 sets per-slot values, 1 sets character status
     * flags, 2 queues a canned chat phrase, 3 sets the icon bounds, and 4 sets IconSet.mode. Any
     * other selector reads nothing more.
     */
    public static void handleSettingsUpdate(NetMessage packet)
    {
        try
        {
            byte selector;

            if ((selector = packet.input().readByte()) == 0)
            {
                byte count = packet.input().readByte();

                for (int i = 0; i < count; ++i)
                {
                    // Entries past slotValues.length are not read from the stream. For example,
                    // with 3 rows and count 5, only 3 bytes are consumed, into rows 0 to 2. This
                    // is harmless only because the handler returns right after the loop.
                    if (i < IconSet.slotValues.length)
                    {
                        // Only column 1 of each row is written. The signed byte is widened, so
                        // 0xFF is stored as -1.
                        IconSet.slotValues[i][1] = (short) packet.input().readByte();
                    }
                }
                return;
            }

            if (selector == 1)
            {
                byte count = packet.input().readByte();

                for (int i = 0; i < count; ++i)
                {
                    short id = packet.input().readShort();
                    byte state = packet.input().readByte();
                    Character ch;

                    // Lookups use kind 1. The state byte has already been read, so an unknown id
                    // still keeps the stream aligned for the next pair.
                    if ((ch = Character.find(id, (byte) 1)) != null)
                    {
                        ch.statusFlag = state;
                    }
                }
                return;
            }

            if (selector == 2)
            {
                byte phraseIndex = packet.input().readByte();
                byte messageKind = packet.input().readByte();
                String senderName = packet.input().readUTF();
                // The text is built as sender name, colon, space, then the phrase at phraseIndex.
                // An index outside Strings.chatPhrases throws, and no message is queued.
                ChatMessage chatMessage = new ChatMessage(new StringBuffer(String.valueOf(senderName)).append(": ")
                                                          .append(Strings.chatPhrases[phraseIndex]).toString(), messageKind);
                // Inserting at position 0 puts the newest message at the front of the queue.
                IconSet.messageQueue.insert(chatMessage, 0);
                return;
            }

            if (selector == 3)
            {
                // Four shorts arrive in the order x, y, width, height.
                IconSet.boundsX = packet.input().readShort();
                IconSet.boundsY = packet.input().readShort();
                IconSet.boundsWidth = packet.input().readShort();
                IconSet.boundsHeight = packet.input().readShort();
                return;
            }

            if (selector != 4)
            {
                return;
            }

            IconSet.mode = packet.input().readByte();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * The packet object itself is stored in the chat log, so its remaining unread fields are
     * decoded later by whatever reads the log. Packets that arrive while Session.active is false
     * are dropped.
     */
    public static void handleChatMessage(NetMessage packet)
    {
        try
        {
            if (!Session.active)
            {
                return;
            }

            // Index 1 is removed, not index 0, so the first entry is always kept. With trimming on
            // and only this method adding, a log of 21 drops to 20 and grows back to 21, so it
            // settles at 21 entries.
            if (Game.trimChat && GameScreen.chatLog.size() > 20)
            {
                GameScreen.chatLog.remove(1);
            }

            GameScreen.chatLog.add(packet);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void resetTurnState()
    {
        // Sets the turn state to 6.
        Player.turnState = 6;
    }

    /**
     * Layout is a short character id, a byte kind and a byte emote index. The localized emote
     * becomes the character's speech text, and for characters whose own kind is 0 it is also shown
     * in a notice popup as "name: text".
     */
    public static void handleNameUpdate(NetMessage packet)
    {
        try
        {
            short charId = packet.input().readShort();
            byte kind = packet.input().readByte();
            byte nameIndex = packet.input().readByte();
            Character ch;

            // nameIndex is a signed byte, so the negative check also rejects raw values 128 to
            // 255.
            if ((ch = Character.find(charId, kind)) == null || nameIndex < 0
                    || nameIndex >= Strings.emotes.length)
            {
                return;
            }

            String text = GameMidlet.localize(Strings.emotes[nameIndex]);
            ch.speech = text;

            // This tests the character's stored kind, not the kind byte read from the packet.
            if (ch.kind != 0)
            {
                return;
            }

            Game.window.showPopup(Strings.noticeTitle, "",
                                  new StringBuffer(String.valueOf(ch.name)).append(": ").append(text).toString(), (byte) 1,
                                  false);
        }
        catch (Exception ex)
        {
        }
    }

    public static void handleRecordEntry(NetMessage packet)
    {
        try
        {
            short id = packet.input().readShort();
            String s = packet.input().readUTF();
            // The id is stored under its decimal string; for example, id 42 is cached under "42".
            // It is then also registered by number.
            ItemTemplate2.cache.put(new StringBuffer().append(id).toString(), s);
            ItemTemplate2.register(id, s);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Finds a kind-0 character by a short id, then reads a byte state type, a short value and a
     * short time into it. If no character is found, the three fields stay unread.
     */
    public static void handleUnitStats(NetMessage packet)
    {
        try
        {
            Character ch;

            if ((ch = Character.find((int) packet.input().readShort(), (byte) 0)) == null)
            {
                return;
            }

            ch.stateType = packet.input().readByte();
            ch.stateValue = packet.input().readShort();
            ch.stateTime = packet.input().readShort();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Layout: short id, byte kind, byte display mode, then int maxHp, int hp and int hpChange. For
     * any kind other than 1, an MP block follows: int maxMp, int mp and int mpChange. maxHp is
     * assigned unconditionally, but hp and mp are written only when their change value is nonzero.
     */
    public final void handleDamageEvent(NetMessage packet)
    {
        try
        {
            short charId = packet.input().readShort();
            byte kind = packet.input().readByte();
            Character ch;

            // Returning here also skips the counter step, so the next drawn text keeps the same
            // offset.
            if ((ch = Character.find(charId, kind)) == null || ch.isRemoved())
            {
                return;
            }

            byte displayMode = packet.input().readByte();
            ch.maxHp = packet.input().readInt();
            int hp = packet.input().readInt();
            int hpChange;

            if ((hpChange = packet.input().readInt()) != 0)
            {
                // StringBuffer.append already writes the minus sign for negatives, so only
                // positives get an explicit "+"; for example, 15 becomes "+15" and -7 becomes
                // "-7".
                String hpText = new StringBuffer().append(hpChange).toString();

                if (hpChange > 0)
                {
                    hpText = new StringBuffer("+").append(hpChange).toString();
                }

                ch.hp = hp;

                // Display mode 1 draws a numeric sprite at the top of the character. Otherwise the
                // text is drawn 12 pixels to the left, three quarters of the height up, minus
                // counter. With integer math, a height of 50 gives 50/4*3 = 36.
                if (displayMode == 1)
                {
                    GameScreen.showNumber(hpChange, 0, ch.posX, ch.posY - ch.height, (byte) 20);
                }
                else
                {
                    GameScreen.showText(hpText, ch.posX - 12,
                                        ch.posY - ch.height / 4 * 3 - counter, (byte) 3);
                }
            }

            // This uses ch.hp, which the packet only overwrote if hpChange was nonzero, so a
            // character in state 4 with positive stored hp is revived.
            if (ch.state == 4 && ch.hp > 0)
            {
                ch.revive();
            }

            // The party entry is updated only for kind 0, using the hp read from the packet even
            // when hpChange is 0. The loop stops at the first member with a matching id.
            for (int i = 0; i < Player.party.size(); ++i)
            {
                Actor member;

                if ((member = (Actor) Player.party.get(i)).id == charId && kind == 0)
                {
                    member.updateHp(hp, ch.maxHp, ch.level);
                    break;
                }
            }

            // Kind-1 packets carry no MP block, so reading stops here for them.
            if (kind != 1)
            {
                ch.maxMp = packet.input().readInt();
                int mp = packet.input().readInt();
                int mpChange;

                if ((mpChange = packet.input().readInt()) != 0)
                {
                    String mpText = new StringBuffer().append(mpChange).toString();

                    if (mpChange > 0)
                    {
                        mpText = new StringBuffer("+").append(mpChange).toString();
                    }

                    ch.mp = mp;
                    // MP text is drawn 12 pixels to the right of the character with style 4,
                    // mirroring the HP text on the left with style 3.
                    GameScreen.showText(mpText, ch.posX + 12,
                                        ch.posY - ch.height / 4 * 3 - counter, (byte) 4);
                }
            }

            // The sequence is 0 to 10 to 20, then 30 exceeds 20 and resets to 0, so the offsets
            // used cycle 0, 10, 20.
            counter += 10;

            if (counter > 20)
            {
                counter = 0;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Layout: byte hitResult, short srcId, then a first target (short id, byte class), one ignored
     * byte and an int damage. A second target follows: short id, byte class, byte team and an int
     * resultValue. The two targets are looked up separately, and hitResult picks what is done with
     * them.
     */
    public static void handleCombatEvent(NetMessage packet)
    {
        try
        {
            byte hitResult = packet.input().readByte();
            short srcId = packet.input().readShort();
            short tgtId = packet.input().readShort();
            byte tgtClass = packet.input().readByte();
            // This byte is read only to advance the stream.
            packet.input().readByte();
            int dmgAmt = packet.input().readInt();
            Character opponent;

            // For hitResult 11 the animation and buff are skipped, but case 11 below still shows
            // the damage number.
            if ((opponent = Character.find((int) tgtId, tgtClass)) != null
                    && hitResult != 11)
            {
                // Animation 143 plays with hitResult as its variant, 50 pixels above the first
                // target.
                GameScreen.addAnimation((short) 143, hitResult, opponent.posX,
                                        opponent.posY - 50, (byte) 0, opponent);

                if (opponent == GameScreen.localPlayer)
                {
                    Item icon;
                    // The icon id is hitResult plus 400; for example, 3 gives 403. Its timer is
                    // started with srcId times 1000, so srcId 5 gives 5000.
                    IconSet.addBuff(icon = new BuffItem((short) (hitResult + 400),
                                                        hitResult, 1500));
                    Player.startTimer(icon.iconId, srcId * 1000, true, (byte) 0);
                }
            }

            // The second-target fields are read whether or not the first target was found.
            short targetId = packet.input().readShort();
            byte targetClass = packet.input().readByte();
            byte targetTeam = packet.input().readByte();
            int resultValue = packet.input().readInt();
            Character ch = Character.find((int) targetId, targetClass);
            Status status;

            // Cases 0 and 5 add a Status with codes 11 and 12 to the first target. Cases 1, 6 and
            // 11 show its damage with style 21. Cases 3 and 4 act on the second target. Cases 2
            // and 10 apply an effect to it. Cases 8 and 9 touch the local player's buffs. Cases 7
            // and above 11 do nothing.
            switch (hitResult)
            {
                case 0:
                    if (opponent != null)
                    {
                        status = new Status(opponent, (short) 11, (short) dmgAmt);
                        opponent.effects.add(status);
                    }

                    return;

                case 1:
                    if (opponent != null)
                    {
                        GameScreen.showNumber(dmgAmt, 0, opponent.posX,
                                              opponent.posY - opponent.height, (byte) 21);
                    }

                    return;

                case 2:
                case 10:
                    if (ch != null)
                    {
                        ch.applyEffect(targetTeam, (short) resultValue);
                    }

                    return;

                case 3:
                    if (ch != null)
                    {
                        // The value is negated before display; a resultValue of 30 is shown as
                        // -30. Case 3 uses style 22, and case 4 uses style 21.
                        GameScreen.showNumber(-resultValue, 0, ch.posX,
                                              ch.posY - ch.height, (byte) 22);
                    }

                    return;

                case 4:
                    if (ch != null)
                    {
                        GameScreen.showNumber(-resultValue, 0, ch.posX,
                                              ch.posY - ch.height, (byte) 21);
                    }

                    return;

                case 5:
                    if (opponent != null)
                    {
                        status = new Status(opponent, (short) 12, (short) dmgAmt);
                        opponent.effects.add(status);
                    }

                    return;

                case 6:
                    if (opponent != null)
                    {
                        GameScreen.showNumber(dmgAmt, 0, opponent.posX,
                                              opponent.posY - opponent.height, (byte) 21);
                    }

                    return;

                case 8:
                case 9:
                    // This only runs when the first target is the local player.
                    if (opponent != null && opponent == GameScreen.localPlayer)
                    {
                        Enumeration keys = Player.buffTable.keys();

                        while (keys.hasMoreElements())
                        {
                            String key = (String) keys.nextElement();
                            Buff buff;

                            // Category-1 buffs are ended by setting their remaining time to 0;
                            // they stay in the table while it is being enumerated.
                            if ((buff = (Buff) Player.buffTable.get(key)).category == 1)
                            {
                                buff.remaining = 0;
                            }
                        }
                    }

                    return;

                case 11:
                    if (opponent != null)
                    {
                        GameScreen.showNumber(dmgAmt, 0, opponent.posX,
                                              opponent.posY - opponent.height, (byte) 21);
                    }

                    return;

                default:
                    return;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Adds or updates an entry in IconSet.activeBuffs, which is created lazily with 20 slots. The
     * scan runs in slot order. The first empty slot receives a new BuffItem, and the method
     * returns at once. An existing entry of the same type is therefore found only if it sits
     * before every empty slot. If all 20 slots are full and none matches, nothing changes.
     */
    public static void handleUnitSpawn(NetMessage packet)
    {
        try
        {
            if (IconSet.activeBuffs == null)
            {
                IconSet.activeBuffs = new BuffItem[20];
            }

            byte hitResult = packet.input().readByte();
            byte attackerType = packet.input().readByte();

            for (int i = 0; i < IconSet.activeBuffs.length; ++i)
            {
                if (IconSet.activeBuffs[i] == null)
                {
                    IconSet.activeBuffs[i] = new BuffItem((short) (hitResult + 400),
                                                          hitResult, 1500);
                    IconSet.activeBuffs[i].level = attackerType;

                    // types 9 and 10 use a single frame
                    if (IconSet.activeBuffs[i].type != 9 && IconSet.activeBuffs[i].type != 10)
                    {
                        // Every other type is animated with 6 frames.
                        IconSet.activeBuffs[i].frameCount = 6;
                        return;
                    }

                    IconSet.activeBuffs[i].frameCount = 1;
                    return;
                }

                if (IconSet.activeBuffs[i].type == hitResult)
                {
                    // An existing entry keeps its frames and only its level is replaced.
                    IconSet.activeBuffs[i].level = attackerType;
                    return;
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /** Handle server info messages: read phase byte + UTF message. */
    public static void handleServerInfo(NetMessage packet)
    {
        try
        {
            phase = packet.input().readByte();
            message = packet.input().readUTF();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Select 0 opens a fresh BattleScreen, requests a battle from NetClient and starts an empty
     * item list. Selects 1 and 2 carry a reward entry list. Select 3 carries an item list. Selects
     * 1 to 3 assume select 0 already created the screen and the list; otherwise the exception is
     * caught and printed.
     */
    public static void handleTaskList(NetMessage packet)
    {
        try
        {
            byte select;

            if ((select = packet.input().readByte()) == 0)
            {
                BattleScreen.instance = new BattleScreen();
                BattleScreen.instance.show(Game.display);
                // This is assigned after show, so anything show stored in previous is overwritten.
                BattleScreen.instance.previous = null;
                NetClient.getInstance().openBattle((byte) 3);
                BattleScreen.items = new ObjectList();
                return;
            }

            // Selects 1 and 2 share the reward-list branch below; only 3 is handled inside, and
            // anything else returns.
            if (select != 1 && select != 2)
            {
                if (select == 3)
                {
                    BattleScreen.items.clear();
                    byte itemCount = packet.input().readByte();

                    // The loop index is stored as each Item's position, so items keep their
                    // arrival order.
                    for (short index = 0; index < itemCount; ++index)
                    {
                        byte itemKind = packet.input().readByte();
                        short itemId = packet.input().readShort();
                        Item item = new Item(itemKind, itemId, index);
                        BattleScreen.items.add((Object) item);
                    }

                    BattleScreen.instance.refresh();
                }

                return;
            }

            byte count = packet.input().readByte();
            // A count of exactly 9 selects layout 1; any other count uses layout 0.
            BattleScreen.instance.layoutMode = 0;

            if (count == 9)
            {
                BattleScreen.instance.layoutMode = 1;
            }

            BattleScreen.instance.pageCount = 1;
            BattleScreen.instance.selectedIndex = 0;
            // A count byte of 128 or more reads as negative and makes this allocation throw.
            RewardEntry[] entries = new RewardEntry[count];

            // The array is filled back to front, and each entry's id is its array index. With
            // count 3, the first record read goes to slot 2 with id 2 and the last to slot 0 with
            // id 0.
            for (int j = count - 1; j >= 0; --j)
            {
                byte entryKind = packet.input().readByte();
                String entryName = packet.input().readUTF();
                short entryIcon = packet.input().readShort();
                int entryAmount = packet.input().readInt();
                byte entryQuality = packet.input().readByte();
                entries[j] = new RewardEntry((short) j, entryKind, entryName, 0, 0,
                                             entryIcon, entryQuality);
                entries[j].amount = entryAmount;
            }

            BattleScreen.instance.setEntries(entries);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Select 0 opens a titled WheelScreen and requests the wheel from NetClient. Select 1 supplies
     * its items with a result byte each. Select 2 passes a chosen index to the screen. The wheel's
     * items are kept in BattleScreen.items, so opening either screen replaces the list the other
     * one uses.
     */
    public static void handleGroupUpdate(NetMessage packet)
    {
        try
        {
            byte select;

            if ((select = packet.input().readByte()) == 0)
            {
                WheelScreen.instance = new WheelScreen();
                WheelScreen.instance.title = packet.input().readUTF();
                WheelScreen.instance.show(Game.display);
                WheelScreen.instance.previous = null;
                NetClient.getInstance().openWheel((byte) 1);
                BattleScreen.items = new ObjectList();
                return;
            }

            if (select == 1)
            {
                BattleScreen.items.clear();
                byte itemCount = packet.input().readByte();
                // The results array runs parallel to the items: results[i] belongs to the i-th
                // item added.
                byte[] results = new byte[itemCount];

                for (short index = 0; index < itemCount; ++index)
                {
                    byte itemLevel = packet.input().readByte();
                    byte itemKind = packet.input().readByte();
                    short itemId = packet.input().readShort();
                    int itemAmount = packet.input().readInt();
                    // Unlike the battle list, these Items are built from kind, id, level and
                    // amount, with no position index.
                    Item item = new Item(itemKind, itemId, itemLevel, itemAmount);
                    BattleScreen.items.add((Object) item);
                    results[index] = packet.input().readByte();
                }

                WheelScreen.instance.setResults(results);
                WheelScreen.instance.refresh();
                return;
            }

            if (select != 2)
            {
                return;
            }

            byte selection = packet.input().readByte();
            WheelScreen.instance.select(selection);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Selector 0 opens a list of players, 4 shows a notice, 5 shows an invitation request, and 6
     * opens a member dialog. Names of 15 or more characters are cut to their first 12 plus "...",
     * so a 20-character name becomes 15 characters while a 14-character name is kept whole.
     */
    public final void handleChatList(NetMessage packet)
    {
        try
        {
            ObjectList items = new ObjectList();
            byte selector;

            if ((selector = packet.input().readByte()) == 0)
            {
                byte count = packet.input().readByte();

                for (int index = 0; index < count; ++index)
                {
                    short playerId = packet.input().readShort();
                    String playerName;

                    if ((playerName = packet.input().readUTF()).length() >= 15)
                    {
                        playerName = new StringBuffer(String.valueOf(playerName.substring(0, 12)))
                                     .append("...").toString();
                    }

                    short value = packet.input().readShort();
                    short level = packet.input().readShort();
                    // The label reads "name levelLabel level". It is registered with action 11 and
                    // the player id, with this handler as its target.
                    MenuItem menuItem = new MenuItem(new StringBuffer(String.valueOf(
                                                                          playerName)).append(" ").append(Strings.levelLabel)
                                                     .append(" ").append(level).toString(), 11, playerId,
                                                     this);
                    menuItem.setValue(value);
                    items.add((Object) menuItem);
                }

                // The menu opens even when count is 0, showing an empty list.
                Game.listMenu.open(items, 2, Strings.listTitle);
                return;
            }

            if (selector == 4)
            {
                Game.showNotice(packet.input().readUTF());
                return;
            }

            if (selector == 5)
            {
                short playerId = packet.input().readShort();
                String playerName;

                if ((playerName = packet.input().readUTF()).length() >= 15)
                {
                    playerName = new StringBuffer(String.valueOf(playerName.substring(0, 12)))
                                 .append("...").toString();
                }

                short level = packet.input().readShort();
                byte requestKind = packet.input().readByte();
                // The same name-and-level label is used, with request type 7, the invite title and
                // the request kind read last.
                Actor.showRequest(playerId, (byte) 7,
                                  new StringBuffer(String.valueOf(playerName)).append(" ").append(Strings.levelLabel)
                                  .append(" ").append(level).toString(), Strings.inviteTitle, 5, requestKind);
                return;
            }

            if (selector != 6)
            {
                return;
            }

            byte memberCount = packet.input().readByte();

            for (int i = 0; i < memberCount; ++i)
            {
                short memberId = packet.input().readShort();
                String memberName = packet.input().readUTF();
                short level = packet.input().readShort();
                Actor member;
                (member = new Actor(memberId)).name = memberName;
                // The level is appended directly after Strings.levelLabel with no space, unlike
                // the labels built for selectors 0 and 5.
                member.info = new StringBuffer(String.valueOf(Strings.levelLabel)).append(
                                  level).toString();
                // The member's index records its position in the received order.
                member.index = i;
                items.add((Object) member);
            }

            (Dialog.instance = new Dialog((byte) 15, items, Strings.memberTitle, (byte) 0)).show(
                Game.display);
            // This is set after the dialog is shown, making the member list non-closable.
            Dialog.instance.closable = false;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Layout: UTF title, UTF text and a byte count. Each of the count entries is a byte kind, UTF
     * name, short icon, byte quality, short amount and a second byte. The dialog is set up in mode
     * 0 with no target item.
     */
    public static void handleMenuOpen2(NetMessage packet)
    {
        try
        {
            ChoiceDialog dialog = new ChoiceDialog();
            String title = packet.input().readUTF();
            String text = packet.input().readUTF();
            byte labelCount;
            RewardEntry[] entries = new RewardEntry[labelCount = packet
                                                    .input().readByte()];

            for (int i = 0; i < labelCount; ++i)
            {
                byte entryKind = packet.input().readByte();
                String entryName = packet.input().readUTF();
                short entryIcon = packet.input().readShort();
                byte entryQuality = packet.input().readByte();
                entries[i] = new RewardEntry((short) i, entryKind, entryName, 0, 0, entryIcon,
                                             entryQuality);
                entries[i].amount = packet.input().readShort();
                // After construction, a second byte from the record is assigned to quality.
                entries[i].quality = packet.input().readByte();
            }

            dialog.setup((byte) 0, title, entries, (byte) 0, text, null);
            Game.openDialog(dialog);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same layout as handleMenuOpen2, followed by a short index and a byte kind. These become a
     * target Item with id -1 that carries the title, and the dialog is set up in mode 1 through
     * openTargetDialog.
     */
    public static void handleMenuOpenWithTarget(NetMessage packet)
    {
        try
        {
            ChoiceDialog dialog = new ChoiceDialog();
            String title = packet.input().readUTF();
            String text = packet.input().readUTF();
            byte labelCount;
            RewardEntry[] entries = new RewardEntry[labelCount = packet
                                                    .input().readByte()];

            for (int i = 0; i < labelCount; ++i)
            {
                byte entryKind = packet.input().readByte();
                String entryName = packet.input().readUTF();
                short entryIcon = packet.input().readShort();
                byte entryQuality = packet.input().readByte();
                entries[i] = new RewardEntry((short) i, entryKind, entryName, 0, 0, entryIcon,
                                             entryQuality);
                entries[i].amount = packet.input().readShort();
                entries[i].quality = packet.input().readByte();
            }

            // The target fields come after all entries, so a wrong count would misread them.
            short targetIndex = packet.input().readShort();
            byte targetKind = packet.input().readByte();
            Item target;
            (target = new Item(targetKind, (short) -1, targetIndex)).title = title;
            dialog.setup((byte) 1, title, entries, (byte) 0, text, (Item) target);
            Game.openTargetDialog(dialog);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void refreshGame()
    {
        // Delegates directly to GameMidlet.refresh.
        GameMidlet.refresh();
    }

    /**
     * Each record is a UTF name, a short level and an int score. The new list is fully read before
     * the old one is cleared and replaced. A read failure therefore leaves IconSet.rankList as it
     * was.
     */
    public static void handleListReplace(NetMessage packet)
    {
        try
        {
            ObjectList entries = new ObjectList();
            byte count = packet.input().readByte();

            for (int i = 0; i < count; ++i)
            {
                Extra entry;
                (entry = new Extra()).name = packet.input().readUTF();
                entry.level = packet.input().readShort();
                entry.score = packet.input().readInt();
                entries.add((Object) entry);
            }

            IconSet.rankList.clear();
            IconSet.rankList = entries;
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * A new Extra replaces GameScreen.userInfo before its fields are read. If a read fails
     * partway, the new object stays with only its leading fields set. The fields are read in this
     * order: short id, short level, UTF name, UTF subtitle, short rank, byte category, byte
     * status, int experience.
     */
    public static void handleUserInfo(NetMessage packet)
    {
        try
        {
            (GameScreen.userInfo = new Extra()).id = packet
                                                     .input().readShort();
            GameScreen.userInfo.level = packet.input().readShort();
            GameScreen.userInfo.name = packet.input().readUTF();
            GameScreen.userInfo.subtitle = packet.input().readUTF();
            GameScreen.userInfo.rank = packet.input().readShort();
            GameScreen.userInfo.category = packet.input().readByte();
            GameScreen.userInfo.status = packet.input().readByte();
            GameScreen.userInfo.experience = packet.input().readInt();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Reads three bytes into the character's marker type, color and state. A missing or removed
     * character leaves them unread.
     */
    public static void handleUnitFlags(NetMessage packet)
    {
        try
        {
            short charId = packet.input().readShort();
            byte kind = packet.input().readByte();
            Character ch;

            if ((ch = Character.find((int) charId, kind)) == null || ch.isRemoved())
            {
                return;
            }

            ch.markerType = packet.input().readByte();
            ch.markerColor = packet.input().readByte();
            ch.markerState = packet.input().readByte();
        }
        catch (Exception ex)
        {
        }
    }

    /** Handle batch update: loop of [short id, short val, byte sub, short data]. */
    public static void handleBatchUpdate(NetMessage packet)
    {
        try
        {
            byte entryCount = packet.input().readByte();

            for (int i = 0; i < entryCount; ++i)
            {
                short charId = packet.input().readShort();
                // The character is looked up before its values are read, using kind 0.
                Character ch = Character.find((int) charId, (byte) 0);
                short val1 = packet.input().readShort();
                byte sub1 = packet.input().readByte();
                short val2 = packet.input().readShort();
                // All three values are read even for unknown ids, which keeps the next entry's id
                // aligned in the stream.
                if (ch != null)
                {
                    ch.setAction(val1, sub1, val2);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one UTF string and discards it, advancing the stream.
     */
    public static void skipString(NetMessage packet)
    {
        try
        {
            packet.input().readUTF();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Reads one byte and discards it, advancing the stream.
     */
    public static void skipByte(NetMessage packet)
    {
        try
        {
            packet.input().readByte();
        }
        catch (Exception ex)
        {
        }
    }
}
