/*
 * Decodes incoming server packets from a PacketReader and applies them to shared static game
 * state: Player, BattleState2, GameScreen, the lucky-draw screens, and others. Each handler reads
 * its fields strictly in wire order, so reading one field too many or too few shifts every later
 * value in the same packet. Many handlers first read an action byte and branch on it, and
 * unrecognised actions return without reading further. Every handler that reads catches Exception;
 * some print the stack trace and others discard it. A truncated packet can therefore leave state
 * partly updated.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

/**
 * Nearly all handlers are static; the only instance state is floatOffset, used by
 * handleDamageNumbers, and handleBulletinList passes this instance into each BulletinEntry it
 * builds, so both must be called on an object.
 */
public final class PacketHandler extends Assets
{
   
    // Vertical offset that staggers consecutive floating damage numbers
    private int floatOffset;
   
    public static int timer;

    public static ImageLoader[] shopItems;
    public static byte pendingMode;

    public static int counter;
    /**
     * chatChannel and lastMessage are written together by handleLabelUpdate, the channel byte
     * first and then the UTF string.
     */
    public static byte chatChannel;
    public static String lastMessage;

    /**
     * The short after the action byte is stored in Player.statusFlag for every action, including
     * unknown ones, because it is read before the branch. Action 0 rebuilds the list of SkillEntry
     * records, action 1 updates one entry's level by id, and action 2 resets the ScreenManager and
     * shows Client.screen.
     */
    public static void handleRankList(final PacketReader packetReader) {
        try {
            final byte action = packetReader.input().readByte();
            Player.statusFlag = packetReader.input().readShort();
            if (action == 0) {
                // The old list is cleared before the new one is read, so if reading fails midway
                // the assignment below never runs and Player.maxLevelAttributes is left empty
                // rather than stale.
                Player.maxLevelAttributes.clear();
                final ObjectList objectList = new ObjectList();
                // The count is a signed byte, so any count above 127 arrives negative and the loop
                // reads no entries. Constructor arguments are evaluated left to right, which
                // matches the wire order short, UTF, short, short.
                for (byte count = packetReader.input().readByte(), index = 0; index < count; ++index) {
                    objectList.add(new SkillEntry(packetReader.input().readShort(), packetReader.input().readUTF(), packetReader.input().readShort(), packetReader.input().readShort()));
                }
                Player.maxLevelAttributes = objectList;
            }
            else if (action == 1) {
                final short id = packetReader.input().readShort();
                if (Player.maxLevelAttributes != null) {
                    // The level short is read only when an id matches. If nothing matches, or the
                    // list is null, it stays unread; each additional entry with the same id
                    // consumes another short.
                    for (int i = 0; i < Player.maxLevelAttributes.size(); ++i) {
                        final SkillEntry skillEntry;
                        if ((skillEntry = (SkillEntry) Player.maxLevelAttributes.get(i)).id == id) {
                            skillEntry.level = packetReader.input().readShort();
                        }
                    }
                }
            }
            else {
                if (action != 2) {
                    return;
                }
                ScreenManager.instance().reset();
                ScreenManager.instance().show(Client.screen);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Action 4 only stores an int in the local player's goldGain and never creates the
     * StatusPanel. Every other action creates the panel on first use. Action 5 passes the
     * following int to update; any other action passes the action byte itself, so action 3 calls
     * update(3).
     */
    public static void handleStatusUpdate2(final PacketReader packetReader) {
        try {
            final byte action;
            if ((action = packetReader.input().readByte()) == 4) {
                GameScreen.localPlayer.goldGain = packetReader.input().readInt();
                return;
            }
            if (StatusPanel.instance == null) {
                StatusPanel.instance = new StatusPanel();
            }
            if (action == 5) {
                final int value = packetReader.input().readInt();
                StatusPanel.instance.update(value);
                return;
            }
            StatusPanel.instance.update(action);
        }
        catch (Exception ex) {}
    }

    /**
     * Action 0 builds an ItemCache in a hotkey slot and action 1 clears one slot. A slot byte
     * outside Player.hotkeys raises ArrayIndexOutOfBoundsException, which is caught and printed.
     */
    public static void handleItemSlot(final PacketReader packetReader) {
        try {
            final byte action;
            if ((action = packetReader.input().readByte()) == 0) {
                final byte slot = packetReader.input().readByte();
                final short itemId = packetReader.input().readShort();
                final short quantity = packetReader.input().readShort();
                final byte kind = packetReader.input().readByte();
                final String name = packetReader.input().readUTF();
                // cooldown is read before duration on the wire, but the ItemCache constructor
                // receives duration before cooldown, so the two must not be swapped when the reads
                // are edited.
                final short cooldown = packetReader.input().readShort();
                final short duration = packetReader.input().readShort();
                final short iconId = packetReader.input().readShort();
                final ItemCache itemCache = new ItemCache(kind, itemId, quantity, name, duration, cooldown, iconId);
                Player.hotkeys[slot] = itemCache;
            }
            // Action 0 falls through to this check and returns here, so only action 1 reads a
            // second slot byte.
            if (action != 1) {
                return;
            }
            final byte clearedSlot = packetReader.input().readByte();
            Player.hotkeys[clearedSlot] = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * setState is called twice: first with 1, then with Client.stateCode, which therefore is the
     * state left set.
     */
    public static void openHome() {
        {
            Client.ui.setState(1);
            Client.ui.setState(Client.stateCode);
        }
    }

    /**
     * Dispatches five unrelated updates on the action byte: 0 stats values, 1 rank icons, 2 a chat
     * line, 3 the box rectangle and 4 the layout byte.
     */
    public static void handleMiscUpdate(final PacketReader packetReader) {
        try {
            final byte action;
            if ((action = packetReader.input().readByte()) == 0) {
                for (byte count = packetReader.input().readByte(), index = 0; index < count; ++index) {
                    if (index < BattleState2.stats.length) {
                        // Each byte is widened to short and stored in column 1 of the matching
                        // stats row.
                        BattleState2.stats[index][1] = (short)packetReader.input().readByte();
                    }
                }
                return;
            }
            if (action == 1) {
                for (byte count = packetReader.input().readByte(), index = 0; index < count; ++index) {
                    // The short and byte are read even when no type-1 player has that id, which
                    // keeps the stream aligned for the next pair.
                    final short playerId = packetReader.input().readShort();
                    final byte icon = packetReader.input().readByte();
                    final Player2 player;
                    if ((player = Player2.findByTypeAndId(playerId, (byte)1)) != null) {
                        player.rankIcon = icon;
                    }
                }
                return;
            }
            if (action == 2) {
                final byte channel = packetReader.input().readByte();
                final byte color = packetReader.input().readByte();
                final String sender = packetReader.input().readUTF();
                // The line is built as the sender, ": ", then the channel name indexed by the
                // channel byte. An index outside Strings.channelNames throws and is swallowed.
                // Inserting at 0 keeps the newest line first.
                final ChatMessage chatMessage = new ChatMessage(sender + ": " + Strings.channelNames[channel], color);
                BattleState2.chatLog.insert(chatMessage, 0);
                return;
            }
            if (action == 3) {
                // The four shorts arrive as x, y, width and height, in that order.
                BattleState2.boxX = packetReader.input().readShort();
                BattleState2.boxY = packetReader.input().readShort();
                BattleState2.boxW = packetReader.input().readShort();
                BattleState2.boxH = packetReader.input().readShort();
                return;
            }
            if (action != 4) {
                return;
            }
            BattleState2.layout = packetReader.input().readByte();
        }
        catch (Exception ex) {}
    }

    /**
     * Packets are dropped entirely until Player3.ready is set. Otherwise the rest of the decoding
     * is delegated to GameScreen.objFire.read.
     */
    public static void handleQueuedPacket(final PacketReader packetReader) {
        try {
            if (!Player3.ready) {
                return;
            }
            // Trimming happens only while Client.busy is set and objFire holds more than 20
            // entries, and then only one remove(1) call is made per packet.
            if (Client.busy && GameScreen.objFire.count() > 20) {
                GameScreen.objFire.remove(1);
            }
            GameScreen.objFire.read(packetReader);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void resetState() {
        // The only effect is setting Player.aiState to 6; nothing is read.
        Player.aiState = 6;
    }

    /**
     * Reads an id, a type and an emote index. The index is bounds-checked against Strings.emotes,
     * so a negative or too-large value returns quietly instead of throwing. The formatted emote
     * becomes the player's chatText.
     */
    public static void handleNameUpdate(final PacketReader packetReader) {
        try {
            final short id = packetReader.input().readShort();
            final byte type = packetReader.input().readByte();
            final byte emoteIndex = packetReader.input().readByte();
            final Player2 player;
            if ((player = Player2.findByTypeAndId(id, type)) == null || emoteIndex < 0 || emoteIndex >= Strings.emotes.length) {
                return;
            }
            final String emoteKey = Strings.emotes[emoteIndex];
            final String emote;
            player.chatText = (emote = GameMidlet.formatText(emoteKey));
            // Only players whose side is 0 also get the emote echoed into the UI message log,
            // prefixed by their display name.
            if (player.side != 0) {
                return;
            }
            Client.ui.addMessage(Strings.chatTitle, "", player.displayName + ": " + emote, (byte)1, false);
        }
        catch (Exception ex) {}
    }

    /**
     * The key is stored in ItemTemplate.cache as its decimal string, so key 42 becomes "42", and
     * the same pair is also passed to ItemTemplate.register.
     */
    public static void handleNamedValue(final PacketReader packetReader) {
        try {
            final short key = packetReader.input().readShort();
            final String value = packetReader.input().readUTF();
            ItemTemplate.cache.put(key + "", value);
            ItemTemplate.register(key, value);
        }
        catch (Exception ex) {}
    }

    /**
     * Looks up only type-0 characters. When none matches, the three remaining fields are left
     * unread.
     */
    public static void handleCharStats(final PacketReader packetReader) {
        try {
            final short id;
            final Player2 player;
            if ((player = Player2.findByTypeAndId(id = packetReader.input().readShort(), (byte)0)) == null) {
                return;
            }
            player.stunTimer = packetReader.input().readByte();
            player.kills = packetReader.input().readShort();
            player.deaths = packetReader.input().readShort();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Skips the packet when the character is missing or canAct() is true. Otherwise it reads a
     * primary block of total HP, current HP and change, and for types other than 1 a secondary
     * block. Floating numbers are stacked using floatOffset.
     */
    public final void handleDamageNumbers(final PacketReader packetReader) {
        try {
            final short id;
            final byte type;
            final Player2 player;
            if ((player = Player2.findByTypeAndId(id = packetReader.input().readShort(), type = packetReader.input().readByte())) == null || player.canAct()) {
                return;
            }
            final byte displayMode = packetReader.input().readByte();
            player.totalHp = packetReader.input().readInt();
            final int hp = packetReader.input().readInt();
            final int hpChange;
            // A zero change draws nothing and leaves maxDisplayHp unchanged. Positive values get
            // an explicit sign, so 35 becomes "+35" while -20 stays "-20".
            if ((hpChange = packetReader.input().readInt()) != 0) {
                String changeText = hpChange + "";
                if (hpChange > 0) {
                    changeText = "+" + hpChange;
                }
                player.maxDisplayHp = hp;
                // Display mode 1 passes the raw number with style 20 at the head. Any other mode
                // draws the signed text 12 pixels left of centre, raised by three quarters of
                // nameHeight plus floatOffset.
                if (displayMode == 1) {
                    GameScreen.addFloatingText(hpChange, 0, player.posX, player.posY - player.nameHeight, (byte)20);
                }
                else {
                    // nameHeight / 4 * 3 uses integer division first: a nameHeight of 30 gives 7 *
                    // 3 = 21, not 22.
                    GameScreen.addFloatingText(changeText, player.posX - 12, player.posY - player.nameHeight / 4 * 3 - this.floatOffset, (byte)3);
                }
            }
            // A character in state 4 is reset once the shown HP is positive again, which relies on
            // maxDisplayHp having been set above.
            if (player.state == 4 && player.maxDisplayHp > 0) {
                player.reset();
            }
            // Only a type-0 character can match a party member, even though the loop runs for
            // every type. The first member with a matching id receives hp, totalHp and rank, and
            // the loop stops.
            for (int i = 0; i < Player.party.size(); ++i) {
                final Entity member;
                if ((member = (Entity) Player.party.get(i)).id == id && type == 0) {
                    member.applyDamage(hp, player.totalHp, player.rank);
                    break;
                }
            }
            // Packets for type 1 end after the first block. Other types carry three more ints:
            // base HP, secondary HP and its change.
            if (type != 1) {
                player.baseHp = packetReader.input().readInt();
                final int secondaryHp = packetReader.input().readInt();
                final int secondaryChange;
                if ((secondaryChange = packetReader.input().readInt()) != 0) {
                    String secondaryText = secondaryChange + "";
                    if (secondaryChange > 0) {
                        secondaryText = "+" + secondaryChange;
                    }
                    player.prevDisplayHp = secondaryHp;
                    // The secondary number is drawn 12 pixels right of centre with style 4,
                    // mirroring the primary text on the left at the same height.
                    GameScreen.addFloatingText(secondaryText, player.posX + 12, player.posY - player.nameHeight / 4 * 3 - this.floatOffset, (byte)4);
                }
            }
            // floatOffset cycles 0, 10, 20, 0: after 20 it becomes 30, which is over 20 and
            // resets. Early returns and exceptions skip this step.
            this.floatOffset += 10;
            if (this.floatOffset > 20) {
                this.floatOffset = 0;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Each packet carries a source block and then a target block, and both are always read. The
     * effect byte selects what the switch does with them.
     */
    public static void handleCombatEvent(final PacketReader packetReader) {
        try {
            final byte effect = packetReader.input().readByte();
            final short cooldownSeconds = packetReader.input().readShort();
            final short sourceId = packetReader.input().readShort();
            final byte sourceType = packetReader.input().readByte();
            // This byte is read and discarded so that sourceValue is taken from the correct
            // position.
            packetReader.input().readByte();
            final int sourceValue = packetReader.input().readInt();
            final Player2 source;
            // For any effect except 11, an overlay with id 143 is drawn 50 pixels above a found
            // source. If that source is the local player, a Monster2 with id 400 + effect is added
            // and a cooldown is started. For example, effect 3 with cooldown 5 gives id 403 and
            // 5000 ms.
            if ((source = Player2.findByTypeAndId(sourceId, sourceType)) != null && effect != 11) {
                GameScreen.addOverlay((short)143, effect, source.posX, source.posY - 50, (byte)0, source);
                if (source == GameScreen.localPlayer) {
                    final Item monster = new Monster2((short)(400 + effect), effect, 1500);
                    BattleState2.addMonster(monster);
                    Player.setCooldownTimer(monster.id, cooldownSeconds * 1000, true, (byte)0);
                }
            }
            // The target fields are read even when the source was not found, keeping the reads
            // aligned.
            final short targetId = packetReader.input().readShort();
            final byte targetType = packetReader.input().readByte();
            final byte buffId = packetReader.input().readByte();
            final int targetValue = packetReader.input().readInt();
            final Player2 target = Player2.findByTypeAndId(targetId, targetType);
            switch (effect) {
                case 0: {
                    if (source == null) {
                        break;
                    }
                    // Effects 0 and 5 attach a CombatEffect of kind 11 and 12 respectively.
                    // sourceValue is cast to short, so values beyond the short range wrap; 40000
                    // becomes -25536.
                    final CombatEffect combatEffect = new CombatEffect(source, (short)11, (short)sourceValue);
                    source.effSpecs.add(combatEffect);
                    break;
                }
                case 1: {
                    if (source == null) {
                        break;
                    }
                    // Effects 1, 6 and 11 all show sourceValue above the source with style 21.
                    GameScreen.addFloatingText(sourceValue, 0, source.posX, source.posY - source.nameHeight, (byte)21);
                    break;
                }
                case 10:
                case 2: {
                    if (target == null) {
                        break;
                    }
                    // Effects 2 and 10 both add a timed buff to the target, with targetValue
                    // narrowed to short.
                    target.addTimedBuff(buffId, (short)targetValue);
                    break;
                }
                case 3: {
                    if (target == null) {
                        break;
                    }
                    // Effects 3 and 4 show the negated target value, so 50 is drawn as -50. Effect
                    // 3 uses style 22 and effect 4 uses style 21.
                    GameScreen.addFloatingText(-targetValue, 0, target.posX, target.posY - target.nameHeight, (byte)22);
                    break;
                }
                case 4: {
                    if (target == null) {
                        break;
                    }
                    GameScreen.addFloatingText(-targetValue, 0, target.posX, target.posY - target.nameHeight, (byte)21);
                    break;
                }
                case 5: {
                    if (source == null) {
                        break;
                    }
                    final CombatEffect combatEffect2 = new CombatEffect(source, (short)12, (short)sourceValue);
                    source.effSpecs.add(combatEffect2);
                    break;
                }
                case 6: {
                    if (source == null) {
                        break;
                    }
                    GameScreen.addFloatingText(sourceValue, 0, source.posX, source.posY - source.nameHeight, (byte)21);
                    break;
                }
                case 8:
                case 9: {
                    // Effects 8 and 9 act only for the local player and zero every entry in
                    // Player.attributes whose kind is 1. Effect 7 and values above 11 match no
                    // case.
                    if (source == null || source != GameScreen.localPlayer) {
                        break;
                    }
                    final Enumeration keys = Player.attributes.keys();
                    while (keys.hasMoreElements()) {
                        final String key = (String)keys.nextElement();
                        final Variable variable;
                        if ((variable = (Variable) Player.attributes.get(key)).kind == 1) {
                            variable.value = 0;
                        }
                    }
                    break;
                }
                case 11: {
                    if (source == null) {
                        break;
                    }
                    GameScreen.addFloatingText(sourceValue, 0, source.posX, source.posY - source.nameHeight, (byte)21);
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps up to 20 monster slots, allocated on first use. The first empty slot receives a new
     * Monster2, or the first slot already holding the same type just has its level updated. If all
     * 20 slots hold other types, the packet changes nothing.
     */
    public static void handleSpawnSlot(final PacketReader packetReader) {
        try {
            if (BattleState2.monsters == null) {
                BattleState2.monsters = new Monster2[20];
            }
            final byte monsterType = packetReader.input().readByte();
            final byte level = packetReader.input().readByte();
            for (int i = 0; i < BattleState2.monsters.length; ++i) {
                if (BattleState2.monsters[i] == null) {
                    // Uses the same 400 + type id scheme as the combat-event handler. Types 9 and
                    // 10 start in state 1 and all others in state 6.
                    BattleState2.monsters[i] = new Monster2((short)(400 + monsterType), monsterType, 1500);
                    BattleState2.monsters[i].level = level;
                    BattleState2.monsters[i].state = ((BattleState2.monsters[i].type == 9 || BattleState2.monsters[i].type == 10) ? 1 : 6);
                    break;
                }
                if (BattleState2.monsters[i].type == monsterType) {
                    BattleState2.monsters[i].level = level;
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    public static void handleLabelUpdate(final PacketReader packetReader) {
        try {
            chatChannel = packetReader.input().readByte();
            lastMessage = packetReader.input().readUTF();
        }
        catch (Exception ex) {}
    }

    /**
     * Action 0 creates a fresh LuckyScreen and an empty wheelItems list. Actions 1 and 2 load
     * prizes, and action 3 loads wheel items. Actions 1 to 3 dereference LuckyScreen.instance, so
     * they depend on an earlier action 0; without it the NullPointerException is caught and
     * printed.
     */
    public static void handleShopOpen(final PacketReader packetReader) {
        try {
            final byte action;
            if ((action = packetReader.input().readByte()) == 0) {
                LuckyScreen.instance = new LuckyScreen();
                LuckyScreen.instance.init(Client.screen);
                LuckyScreen.instance.prizes = null;
                EntryRegistry.instance().openPanel((byte)3);
                LuckyScreen.wheelItems = new ObjectList();
                return;
            }
            if (action == 1 || action == 2) {
                final byte count = packetReader.input().readByte();
                LuckyScreen.instance.pickSlot = 0;
                // pickSlot is 1 only when exactly 9 prizes arrive, and 0 for any other count.
                if (count == 9) {
                    LuckyScreen.instance.pickSlot = 1;
                }
                LuckyScreen.instance.state = 1;
                LuckyScreen.instance.tick = 0;
                final MenuItem2[] prizes = new MenuItem2[count];
                // Prizes are filled from the last index down, so with a count of 3 the wire
                // entries land at indices 2, 1 and 0. Each MenuItem2 id is the index it lands at.
                for (int i = count - 1; i >= 0; --i) {
                    final byte itemType = packetReader.input().readByte();
                    final String itemName = packetReader.input().readUTF();
                    final short itemId = packetReader.input().readShort();
                    final int value = packetReader.input().readInt();
                    final byte rarity = packetReader.input().readByte();
                    (prizes[i] = new MenuItem2((short)i, itemType, itemName, 0, 0, itemId, rarity)).value = value;
                }
                LuckyScreen.instance.setPrizes(prizes);
                return;
            }
            if (action == 3) {
                LuckyScreen.wheelItems.clear();
                final byte count = packetReader.input().readByte();
                // Each wheel item records its arrival order as its index before the screen lays
                // the items out.
                for (short index = 0; index < count; ++index) {
                    final byte itemType = packetReader.input().readByte();
                    final short itemId = packetReader.input().readShort();
                    LuckyScreen.wheelItems.add(new Item(itemType, itemId, index));
                }
                LuckyScreen.instance.layoutWheelItems();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Action 0 creates the LuckyPickScreen and its message. Action 1 loads items with a parallel
     * array of opened flags, and action 2 selects one. The items go into LuckyScreen.wheelItems,
     * which this handler shares with the lucky-draw screen.
     */
    public static void handleDialogUpdate(final PacketReader packetReader) {
        try {
            final byte action;
            if ((action = packetReader.input().readByte()) == 0) {
                (LuckyPickScreen.instance3 = new LuckyPickScreen()).message = packetReader.input().readUTF();
                LuckyPickScreen.instance3.init(Client.screen);
                LuckyPickScreen.instance3.parent = null;
                EntryRegistry.instance().openWindow((byte)1);
                LuckyScreen.wheelItems = new ObjectList();
                return;
            }
            if (action == 1) {
                LuckyScreen.wheelItems.clear();
                final byte count;
                // The flag byte trails each item on the wire, so openedFlags[i] belongs to the
                // i-th item added.
                final byte[] openedFlags = new byte[count = packetReader.input().readByte()];
                for (short index = 0; index < count; ++index) {
                    final byte slot = packetReader.input().readByte();
                    final byte itemType = packetReader.input().readByte();
                    final short itemId = packetReader.input().readShort();
                    final int amount = packetReader.input().readInt();
                    final Item item = new Item(itemType, itemId, slot, amount);
                    LuckyScreen.wheelItems.add(item);
                    openedFlags[index] = packetReader.input().readByte();
                }
                LuckyPickScreen.instance3.setOpenedFlags(openedFlags);
                LuckyPickScreen.instance3.layoutWheelItems();
                return;
            }
            if (action != 2) {
                return;
            }
            final byte selection = packetReader.input().readByte();
            LuckyPickScreen.instance3.select(selection);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One list is created per packet but filled only by actions 0 and 6. Action 0 shows bulletin
     * entries, 4 shows a message, 5 adds a single text row and 6 opens a non-closable
     * BulletinScreen.
     */
    public final void handleBulletinList(final PacketReader packetReader) {
        try {
            final ObjectList objectList = new ObjectList();
            final byte action;
            if ((action = packetReader.input().readByte()) == 0) {
                for (byte count = packetReader.input().readByte(), index = 0; index < count; ++index) {
                    final short entryId = packetReader.input().readShort();
                    String name;
                    // Names of 15 or more characters are cut to 12 plus "...", so a 16-character
                    // name displays as 15 characters while a 14-character name is kept whole.
                    if ((name = packetReader.input().readUTF()).length() >= 15) {
                        name = name.substring(0, 12) + "...";
                    }
                    final short tag = packetReader.input().readShort();
                    final short level = packetReader.input().readShort();
                    final BulletinEntry bulletinEntry;
                    (bulletinEntry = new BulletinEntry(name + " " + Strings.levelLabel + " " + level, 11, entryId, this)).setTag(tag);
                    objectList.add(bulletinEntry);
                }
                Client.panels.show(objectList, 2, Strings.bulletinTitle);
                return;
            }
            if (action == 4) {
                final String message;
                Client.showMessage(message = packetReader.input().readUTF());
                return;
            }
            if (action == 5) {
                final short entryId = packetReader.input().readShort();
                String name;
                if ((name = packetReader.input().readUTF()).length() >= 15) {
                    name = name.substring(0, 12) + "...";
                }
                final short level = packetReader.input().readShort();
                final byte mark = packetReader.input().readByte();
                Entity.addText(entryId, (byte)7, name + " " + Strings.levelLabel + " " + level, Strings.tagLabel, 5, mark);
                return;
            }
            if (action == 6) {
                for (byte count = packetReader.input().readByte(), index = 0; index < count; ++index) {
                    final short entryId = packetReader.input().readShort();
                    final String name = packetReader.input().readUTF();
                    final short level = packetReader.input().readShort();
                    final Entity entity;
                    (entity = new Entity(entryId)).name = name;
                    // Unlike actions 0 and 5, this label has no space before the level and the
                    // name is not shortened.
                    entity.levelText = Strings.levelLabel + level;
                    entity.index = index;
                    objectList.add(entity);
                }
                (BulletinScreen.current = new BulletinScreen((byte)15, objectList, Strings.windowTitle, (byte)0)).init(Client.screen);
                BulletinScreen.current.closable = false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each item reads type, name, id, rarity, then a short value and an extra byte. The menu is
     * set up in mode 0 with no target.
     */
    public static void handleNpcMenu(final PacketReader packetReader) {
        try {
            final NpcMenu npcMenu = new NpcMenu();
            final String title = packetReader.input().readUTF();
            final String description = packetReader.input().readUTF();
            final MenuItem2[] items = new MenuItem2[packetReader.input().readByte()];
            for (int i = 0; i < items.length; ++i) {
                final byte itemType = packetReader.input().readByte();
                final String itemName = packetReader.input().readUTF();
                final short itemId = packetReader.input().readShort();
                final byte rarity = packetReader.input().readByte();
                (items[i] = new MenuItem2((short)i, itemType, itemName, 0, 0, itemId, rarity)).value = packetReader.input().readShort();
                items[i].extra = packetReader.input().readByte();
            }
            npcMenu.setup((byte)0, title, items, (byte)0, description, null);
            Client.showMenu(npcMenu);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleNpcMenuWithTarget(final PacketReader packetReader) {
        try {
            final NpcMenu npcMenu = new NpcMenu();
            final String title = packetReader.input().readUTF();
            final String description = packetReader.input().readUTF();
            final MenuItem2[] items = new MenuItem2[packetReader.input().readByte()];
            for (int i = 0; i < items.length; ++i) {
                final byte itemType = packetReader.input().readByte();
                final String itemName = packetReader.input().readUTF();
                final short itemId = packetReader.input().readShort();
                final byte rarity = packetReader.input().readByte();
                (items[i] = new MenuItem2((short)i, itemType, itemName, 0, 0, itemId, rarity)).value = packetReader.input().readShort();
                items[i].extra = packetReader.input().readByte();
            }
            // The target id and type follow the item list. They build an Item with id -1 carrying
            // the menu title, and the menu is set up in mode 1.
            final short targetId = packetReader.input().readShort();
            final byte targetType = packetReader.input().readByte();
            final Item item;
            (item = new Item(targetType, (short)(-1), targetId)).title = title;
            npcMenu.setup((byte)1, title, items, (byte)0, description, item);
            Client.showMenuWithTarget(npcMenu);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void exitGame() {
        GameMidlet.exitApp();
    }

    /**
     * The new list is fully read before the old one is cleared and replaced, so a failed read
     * leaves the previous friend list intact. Level is read as an int here, while most other level
     * fields are shorts.
     */
    public static void handleFriendList(final PacketReader packetReader) {
        try {
            final ObjectList objectList = new ObjectList();
            final byte count = packetReader.input().readByte();
            for (int i = 0; i < count; ++i) {
                final FriendEntry friendEntry;
                (friendEntry = new FriendEntry()).name = packetReader.input().readUTF();
                friendEntry.serverId = packetReader.input().readShort();
                friendEntry.level = packetReader.input().readInt();
                objectList.add(friendEntry);
            }
            BattleState2.items.clear();
            BattleState2.items = objectList;
        }
        catch (Exception ex) {}
    }

    public static void handleSelfInfo(final PacketReader packetReader) {
        try {
            // selfInfo is replaced before its fields are read, so a failure leaves a partly filled
            // object in place of the old one.
            GameScreen.selfInfo = new FriendEntry();
            GameScreen.selfInfo.playerId = packetReader.input().readShort();
            GameScreen.selfInfo.serverId = packetReader.input().readShort();
            GameScreen.selfInfo.name = packetReader.input().readUTF();
            GameScreen.selfInfo.guild = packetReader.input().readUTF();
            GameScreen.selfInfo.job = packetReader.input().readShort();
            GameScreen.selfInfo.online = packetReader.input().readByte();
            GameScreen.selfInfo.sex = packetReader.input().readByte();
            GameScreen.selfInfo.lastSeen = packetReader.input().readInt();
        }
        catch (Exception ex) {}
    }

    public static void handleCharFlags(final PacketReader packetReader) {
        try {
            final Player2 player;
            // Uses the same skip rule as handleDamageNumbers: a missing character, or one whose
            // canAct() is true, leaves the three mark bytes unread.
            if ((player = Player2.findByTypeAndId(packetReader.input().readShort(), packetReader.input().readByte())) == null || player.canAct()) {
                return;
            }
            player.topMark = packetReader.input().readByte();
            player.bottomMark = packetReader.input().readByte();
            player.enchantLevel = packetReader.input().readByte();
        }
        catch (Exception ex) {}
    }

    /**
     * All four fields of each entry are read before the null check, so entries for unknown
     * characters still keep the stream aligned.
     */
    public static void handleBatchUpdate(final PacketReader packetReader) {
        try {
            for (byte count = packetReader.input().readByte(), index = 0; index < count; ++index) {
                final Player2 player = Player2.findByTypeAndId(packetReader.input().readShort(), (byte)0);
                final short code = packetReader.input().readShort();
                final byte kind = packetReader.input().readByte();
                final short duration = packetReader.input().readShort();
                if (player != null) {
                    player.showChatCode(code, kind, duration);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleEmoteOnly(final PacketReader packetReader) {
        try {
            // The string is read and discarded.
            packetReader.input().readUTF();
        }
        catch (Exception ex) {}
    }

    public static void handleSingleByte(final PacketReader packetReader) {
        try {
            // The byte is read and discarded.
            packetReader.input().readByte();
        }
        catch (Exception ex) {}
    }
}
