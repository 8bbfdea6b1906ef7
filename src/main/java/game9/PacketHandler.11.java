/*
 * Decodes server packets into client state. Each method reads fields from packet.input() in a
 * fixed order and writes them into shared globals such as Player, Hud, GameScreen, LuckyScreen and
 * LuckyWheel, or into Character objects looked up by id and kind. Most methods start with an
 * action byte that selects a sub-format, so the read order must match the sender exactly; one
 * extra or missing read shifts every field after it. Each method catches its own exceptions,
 * either silently or by printing the trace, so a short packet leaves state partly updated instead
 * of propagating. Only the instance methods use this object: one for the damage-number stagger and
 * one as the menu listener.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

/**
 * The handler object must be kept across calls, because applyDamagePacket's stagger lives in an
 * instance field and applyNotifyPacket passes this to every MenuItem2 it builds.
 */
public final class PacketHandler extends BaseHandler {

    // Vertical stagger for consecutive floating numbers; cycles through 0, 10 and 20
    private int damageOffset = 0;
    public static int counter2;
    public static ResourceLoader[] slots;
    public static int counter3;
    /**
     * Overwritten together with pendingMessage on every applyServerFlag call; no other method in
     * this class reads them.
     */
    public static byte mode;
    public static String pendingMessage;


    /**
     * Sub-formats by action byte: 0 replaces the whole list, 1 updates one value by key, 2
     * restarts the current screen. spareCounter is read for every action, so it always sits right
     * after the action byte.
     */
    public static void applyRankPacket(Packet packet) {
        try {
            byte action = packet.input().readByte();
            Player.spareCounter = packet.input().readShort();
            if (action == (byte)0) {
                // The old list is cleared before the new one is read. If a read fails partway,
                // maxLevelAttrList stays as this emptied list, because the new list is only
                // assigned after the loop.
                Player.maxLevelAttrList.clear();
                ObjectList entries = new ObjectList();
                // The count is a signed byte, so a count above 127 reads as negative and the loop
                // does not run.
                byte count = packet.input().readByte();
                for (int i = 0; i < count; ++i) {
                    short key = packet.input().readShort();
                    String label = packet.input().readUTF();
                    short value = packet.input().readShort();
                    short extra = packet.input().readShort();
                    ListEntry entry = new ListEntry(key, label, value, extra);
                    entries.add(entry);
                }
                Player.maxLevelAttrList = entries;
            } else if (action == (byte)1) {
                short key = packet.input().readShort();
                if (Player.maxLevelAttrList != null) {
                    ListEntry entry;
                    // The new value is read inside the loop and only when a key matches. If two
                    // entries share the key, each match takes its own short from the stream. If
                    // nothing matches, the value is left unread.
                    for (int i = 0; i < Player.maxLevelAttrList.size(); ++i) {
                        entry = (ListEntry)Player.maxLevelAttrList.get(i);
                        if (entry.key == key) {
                            entry.value = packet.input().readShort();
                        }
                    }
                }
            } else if (action == (byte)2) {
                ScreenManager.current().reset();
                ScreenManager.current().start(App.context);
            }
        }
        catch (Exception exception) {}
    }

    /**
     * Action 4 returns before Resources is touched, so it never creates the singleton. Every other
     * action creates Resources lazily and then calls update.
     */
    public static void applyStatePacket(Packet packet) {
        byte action;
        try {
            action = packet.input().readByte();
            if (action == (byte)4) {
                GameScreen.player.points = packet.input().readInt();
                return;
            }
            if (Resources.instance == null) {
                Resources.instance = new Resources();
            }
            // Only action 5 carries an int payload. Any other action is passed to update as the
            // value itself, so action 7 calls update(7).
            if (action == (byte)5) {
                int value = packet.input().readInt();
                Resources.instance.update(value);
            } else {
                Resources.instance.update(action);
            }
        }
        catch (Exception exception) {}
    }


    /**
     * Action 0 fills a party slot and action 1 empties one. A slot byte outside partySlots throws,
     * and the trace is printed.
     */
    public static void applyItemSlotPacket(Packet packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) == 0) {
                byte slot = packet.input().readByte();
                short first = packet.input().readShort();
                short second = packet.input().readShort();
                byte kind = packet.input().readByte();
                String name = packet.input().readUTF();
                short third = packet.input().readShort();
                short fourth = packet.input().readShort();
                short fifth = packet.input().readShort();
                // The wire order is first, second, kind, name, third, fourth, fifth, but the
                // constructor receives fourth before third. Keep this swap if either side changes.
                PartyMember member = new PartyMember(kind, first, second, name, fourth, third, fifth);
                Player.partySlots[slot] = member;
            }
            // After action 0 this check fails and the method returns, so one packet never both
            // fills and clears a slot.
            if (action != (byte)1) return;
            byte slot = packet.input().readByte();
            Player.partySlots[slot] = null;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Switching to screen 1 and then back to lastScreen makes the previous screen be set again.
     */
    public static void resetScreen() {
        App.screens.setScreen(1);
        App.screens.setScreen(App.lastScreen);
    }


    /**
     * Handles several HUD updates chosen by the action byte: stat values, title icons, a chat line
     * announcing a title, the box bounds, and the HUD mode.
     */
    public static void handleMiscPacket(Packet packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) == (byte)0) {
                byte count = packet.input().readByte();
                for (int i = 0; i < count; ++i) {
                    // For indices past the end of Hud.stats, the continue also skips the read.
                    // Those bytes stay unconsumed, which is harmless only because nothing is read
                    // after this loop.
                    if (i >= Hud.stats.length) continue;
                    Hud.stats[i][1] = (short)packet.input().readByte();
                }
            } else if (action == (byte)1) {
                Character character;
                byte count = packet.input().readByte();
                for (int i = 0; i < count; ++i) {
                    short id = packet.input().readShort();
                    byte icon = packet.input().readByte();
                    // Both fields are read before the lookup, so a character that is not found
                    // still consumes its three bytes and the next entry stays aligned.
                    character = Character.find((int)id, (byte)1);
                    if (character == null) continue;
                    character.titleIcon = icon;
                }
            } else if (action == (byte)2) {
                byte titleIndex = packet.input().readByte();
                byte color = packet.input().readByte();
                String name = packet.input().readUTF();
                // titleIndex indexes Strings.titles directly. An out-of-range index throws, the
                // exception is swallowed, and no chat line is added.
                ChatLine line = new ChatLine(name + ": " + Strings.titles[titleIndex], color);
                // Insertion at index 0 places the announcement at the front of the chat list.
                Hud.chat.insert(line, 0);
            } else if (action == (byte)3) {
                Hud.boxX = packet.input().readShort();
                Hud.boxY = packet.input().readShort();
                Hud.boxW = packet.input().readShort();
                Hud.boxH = packet.input().readShort();
            } else if (action == (byte)4) {
                Hud.mode = packet.input().readByte();
            }
        }
        catch (Exception exception) {}
    }

    /**
     * Does nothing unless Config2.enabled. Otherwise it passes the remaining packet bytes to
     * fireObjects.consume, which does the parsing.
     */
    public static void handleEffectPacket(Packet packet) {
        try {
            if (!Config2.enabled) return;
            // In debug mode only, once more than 20 fire objects exist, remove(1) is called before
            // each new packet is consumed.
            if (App.debugMode && GameScreen.fireObjects.count() > 20) {
                GameScreen.fireObjects.remove(1);
            }
            GameScreen.fireObjects.consume(packet);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets Player.aiPhase to the fixed phase 6 and reads no packet.
     */
    public static void resetPhase() {
        Player.aiPhase = 6;
    }

    /**
     * Shows a speech line for a character. The packet carries an index into Strings.names rather
     * than the text itself.
     */
    public static void applyNameChange(Packet packet) {
        try {
            short id = packet.input().readShort();
            byte kind = packet.input().readByte();
            byte index = packet.input().readByte();
            Character character = Character.find((int)id, kind);
            // The index is bounds-checked against Strings.names, so a negative or too-large byte
            // is dropped quietly instead of throwing.
            if (character == null || index < 0 || index >= Strings.names.length) return;
            String speech = GameMidlet.formatText(Strings.names[index]);
            character.pendingSpeech = speech;
            // Every found character gets pendingSpeech, but only charType 0 also echoes the line
            // into the chat log, prefixed with its displayName.
            if (character.charType != 0) return;
            String line = character.displayName + ": " + speech;
            App.screens.addLine(Strings.systemTag, "", line, (byte)1, false);
        }
        catch (Exception exception) {}
    }

    /**
     * The text is stored twice: in Item3.registry under the decimal string of the id (id 42 gives
     * key "42"), and through Item3.setEntry under the numeric id.
     */
    public static void handleChatPacket(Packet packet) {
        try {
            short id = packet.input().readShort();
            String text = packet.input().readUTF();
            Item3.registry.put(new StringBuffer().append(id).toString(), text);
            Item3.setEntry(id, text);
        }
        catch (Exception exception) {}
    }

    public static void applyStatusPacket(Packet packet) {
        try {
            short id = packet.input().readShort();
            // The lookup always uses kind 0. If no such character exists, the method returns
            // before reading the five remaining bytes, which is harmless because nothing follows
            // in this packet.
            Character character = Character.find((int)id, (byte)0);
            if (character == null) return;
            character.extraByte = packet.input().readByte();
            character.extraShort1 = packet.input().readShort();
            character.extraShort2 = packet.input().readShort();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Applies HP and, for kinds other than 1, MP changes to a character, and spawns floating
     * numbers for any nonzero change. Characters that are not found, or whose canMove() is true,
     * are skipped before the stagger advances.
     */
    public final void applyDamagePacket(Packet packet) {
        try {
            Buff buff;
            short id = packet.input().readShort();
            byte kind = packet.input().readByte();
            Character character = Character.find((int)id, kind);
            if (character == null) return;
            if (character.canMove()) return;
            byte hitType = packet.input().readByte();
            character.maxHp = packet.input().readInt();
            int hp = packet.input().readInt();
            int hpDelta = packet.input().readInt();
            // hpCurrent is only written when the delta is nonzero. A packet with delta 0 leaves
            // the old HP in place, even though hp is still passed to the party entry below.
            if (hpDelta != 0) {
                String text = hpDelta + "";
                // Positive deltas get an explicit sign: 15 becomes "+15", while -30 keeps its own
                // minus sign as "-30".
                if (hpDelta > 0) {
                    text = "+" + hpDelta;
                }
                character.hpCurrent = hp;
                // hitType 1 shows the raw number through addNoticeAt with style 20. Every other
                // hit type shows the signed text 12 pixels left of centre with style 3.
                if (hitType == (byte)1) {
                    GameScreen.addNoticeAt(hpDelta, 0, character.posX, character.posY - character.heightOffset, (byte)20);
                } else {
                    // The height is divided before it is multiplied, so heightOffset 42 gives
                    // 42/4*3 = 30. The stagger then lifts the text a further 0, 10 or 20 pixels.
                    GameScreen.addNotice(text, character.posX - 12, character.posY - character.heightOffset / 4 * 3 - damageOffset, (byte)3);
                }
            }
            // A character in state 4 whose new HP is above zero is reset.
            if (character.state == 4 && character.hpCurrent > 0) {
                character.reset();
            }
            // Only kind 0 characters are matched against party entries. The first entry with the
            // same targetId is refreshed and the search stops.
            for (int i = 0; i < Player.partyList.size(); ++i) {
                buff = (Buff)Player.partyList.get(i);
                if (buff.targetId != id || kind != (byte)0) continue;
                buff.update(hp, character.maxHp, character.level);
                break;
            }
            // Kind 1 packets end after the HP block, so they carry no MP fields. Reading the MP
            // fields for them would fail on a shorter packet.
            if (kind != (byte)1) {
                character.maxMp = packet.input().readInt();
                int mp = packet.input().readInt();
                int mpDelta = packet.input().readInt();
                if (mpDelta != 0) {
                    String text = mpDelta + "";
                    if (mpDelta > 0) {
                        text = "+" + mpDelta;
                    }
                    // The new MP value is stored in prevHp. The MP notice appears 12 pixels right
                    // of centre, mirroring the HP notice, with style 4.
                    character.prevHp = mp;
                    GameScreen.addNotice(text, character.posX + 12, character.posY - character.heightOffset / 4 * 3 - damageOffset, (byte)4);
                }
            }
            // The stagger steps 0 to 10 to 20. On the next call it reaches 30, exceeds 20, and
            // wraps to 0.
            this.damageOffset += 10;
            if (this.damageOffset <= 20) return;
            this.damageOffset = 0;
        }
        catch (Exception exception) {}
    }


    /**
     * Reads a caster block and then a target block, and the effect byte selects what is shown or
     * applied. Both blocks are always read, even when the caster is not found.
     */
    public static void applyCombatEvent(Packet packet) {
        try {
            byte effect = packet.input().readByte();
            short duration = packet.input().readShort();
            short casterId = packet.input().readShort();
            byte casterKind = packet.input().readByte();
            // This byte is read and discarded to keep the following int aligned.
            packet.input().readByte();
            int value = packet.input().readInt();
            Character caster = Character.find((int)casterId, casterKind);
            // Every effect except 11 spawns the same effect sprite 50 pixels above a found caster.
            if (caster != null && effect != 11) {
                GameScreen.spawnFxShort((short)143, effect, caster.posX, caster.posY - 50, (byte)0, caster);
                if (caster == GameScreen.player) {
                    // For the local player, a HUD buff is created with id effect + 400 (effect 3
                    // gives 403). The duration is converted from seconds to milliseconds, so 5
                    // becomes 5000.
                    DataLoader buff = new ItemBuff((short)(effect + 400), effect, 1500);
                    Hud.add(buff);
                    Player.setAttrValue(buff.id, duration * 1000, true, (byte)0);
                }
            }
            short targetId = packet.input().readShort();
            byte targetKind = packet.input().readByte();
            byte targetEffect = packet.input().readByte();
            int targetValue = packet.input().readInt();
            Character target = Character.find((int)targetId, targetKind);
            // Effect 7, and any value not listed, reads both blocks but changes nothing else.
            switch (effect) {
                case 0: {
                    if (caster == null) return;
                    // Effects 0 and 5 attach a Skill to the caster's vecEffSpec, with fixed type
                    // 11 or 12 and the packet value.
                    Skill skill = new Skill(caster, (short)11, (short)value);
                    caster.vecEffSpec.add(skill);
                    return;
                }
                case 1: {
                    if (caster == null) return;
                    GameScreen.addNoticeAt(value, 0, caster.posX, caster.posY - caster.heightOffset, (byte)21);
                    return;
                }
                case 2: 
                case 10: {
                    if (target == null) return;
                    // Effects 2 and 10 are the only ones that forward targetEffect to the target.
                    target.applyEffect(targetEffect, (short)targetValue);
                    return;
                }
                case 3: {
                    if (target == null) return;
                    // Effects 3 and 4 negate the target value, so 250 is shown as -250. They
                    // differ only in the notice style, 22 versus 21.
                    GameScreen.addNoticeAt(-targetValue, 0, target.posX, target.posY - target.heightOffset, (byte)22);
                    return;
                }
                case 4: {
                    if (target == null) return;
                    GameScreen.addNoticeAt(-targetValue, 0, target.posX, target.posY - target.heightOffset, (byte)21);
                    return;
                }
                case 5: {
                    Skill skill;
                    if (caster == null) return;
                    skill = new Skill(caster, (short)12, (short)value);
                    caster.vecEffSpec.add(skill);
                    return;
                }
                case 6: {
                    if (caster == null) return;
                    GameScreen.addNoticeAt(value, 0, caster.posX, caster.posY - caster.heightOffset, (byte)21);
                    return;
                }
                case 8: 
                case 9: {
                    String key;
                    if (caster == null) return;
                    // Effects 8 and 9 act only when the caster is the local player. They zero
                    // every attrTable variable of kind 1 and leave all other kinds unchanged.
                    if (caster != GameScreen.player) return;
                    Enumeration enumeration = Player.attrTable.keys();
                    while (enumeration.hasMoreElements()) {
                        key = (String)enumeration.nextElement();
                        Variable variable = (Variable)Player.attrTable.get(key);
                        if (variable.kind != 1) continue;
                        variable.value = 0;
                    }
                    return;
                }
                case 11: {
                    if (caster == null) return;
                    GameScreen.addNoticeAt(value, 0, caster.posX, caster.posY - caster.heightOffset, (byte)21);
                    return;
                }
                default:
                    return;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Records or updates a summon entry in a HUD table of 20 slots, which is created on first use.
     */
    public static void applyObjectSpawn(Packet packet) {
        try {
            if (Hud.summons == null) {
                Hud.summons = new ItemBuff[20];
            }
            byte type = packet.input().readByte();
            byte level = packet.input().readByte();
            // The scan stops at the first empty slot and fills it, or at the first slot of the
            // same type and updates only its level. Slots are filled in order, so a same-type
            // entry can never sit behind a gap. With all 20 slots taken by other types, the packet
            // changes nothing.
            for (int i = 0; i < Hud.summons.length; ++i) {
                if (Hud.summons[i] == null) {
                    Hud.summons[i] = new ItemBuff((short)(type + 400), type, 1500);
                    Hud.summons[i].level = level;
                    DataLoader summon = Hud.summons[i];
                    // Types 9 and 10 start in phase 1; every other type starts in phase 6.
                    if (summon.type != 9 && summon.type != 10) {
                        summon.phase = 6;
                    } else {
                        summon.phase = 1;
                    }
                    break;
                }
                if (Hud.summons[i].type != type) continue;
                Hud.summons[i].level = level;
                break;
            }
        }
        catch (Exception exception) {}
    }

    public static void applyServerFlag(Packet packet) {
        try {
            mode = packet.input().readByte();
            pendingMessage = packet.input().readUTF();
        }
        catch (Exception exception) {}
    }

    /**
     * Drives LuckyScreen. Action 0 creates the screen and must come first. Actions 1 and 2 load
     * its prize entries, and action 3 reloads its player list. If no action 0 came earlier,
     * instance is null and the resulting exception is printed.
     */
    public static void applyTeamPacket(Packet packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) == (byte)0) {
                LuckyScreen.instance = new LuckyScreen();
                LuckyScreen.instance.enter(App.context);
                LuckyScreen.instance.prizes = null;
                // The client phase is set to 3, and the shared player list is replaced with an
                // empty one, while the screen opens.
                ClientState.get().setPhase((byte)3);
                LuckyScreen.playerList = new ObjectList();
                return;
            }
            if (action != (byte)1 && action != (byte)2) {
                if (action == (byte)3) {
                    LuckyScreen.playerList.clear();
                    byte count = packet.input().readByte();
                    for (short index = 0; index < count; ++index) {
                        byte kind = packet.input().readByte();
                        short itemId = packet.input().readShort();
                        // Each player gets its position in the packet as its index, starting at 0.
                        DataLoader player = new DataLoader(kind, itemId, index);
                        LuckyScreen.playerList.add(player);
                    }
                    LuckyScreen.instance.layoutPlayers();
                }
                return;
            }
            byte count = packet.input().readByte();
            LuckyScreen.instance.layoutMode = 0;
            // A count of exactly 9 selects layoutMode 1; any other count keeps mode 0. Page and
            // cursor are reset so the new entries are shown from the start.
            if (count == 9) {
                LuckyScreen.instance.layoutMode = 1;
            }
            LuckyScreen.instance.page = 1;
            LuckyScreen.instance.cursor = 0;
            Npc[] entries = new Npc[count];
            // Filled from the last slot down to the first
            for (int i = count - 1; i >= 0; --i) {
                byte kind = packet.input().readByte();
                String name = packet.input().readUTF();
                short icon = packet.input().readShort();
                int value = packet.input().readInt();
                byte flag = packet.input().readByte();
                entries[i] = new Npc((short)i, kind, name, 0, 0, icon, flag);
                entries[i].value = value;
            }
            LuckyScreen.instance.setEntries(entries);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Drives LuckyWheel with the same open, load and select pattern. It shares
     * LuckyScreen.playerList as its player store, so opening the wheel discards any list a
     * LuckyScreen had loaded.
     */
    public static void applyListPacket(Packet packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) == 0) {
                LuckyWheel.instance5 = new LuckyWheel();
                LuckyWheel.instance5.caption = packet.input().readUTF();
                LuckyWheel.instance5.enter(App.context);
                LuckyWheel.instance5.prizes = null;
                // Unlike LuckyScreen, opening the wheel sets the client status rather than the
                // phase.
                ClientState.get().setStatus((byte)1);
                LuckyScreen.playerList = new ObjectList();
                return;
            }
            if (action == 1) {
                LuckyScreen.playerList.clear();
                byte count = packet.input().readByte();
                // claimedFlags runs parallel to playerList: flag i belongs to the i-th player
                // added. The flag is the last byte of each entry.
                byte[] claimedFlags = new byte[count];
                for (short index = 0; index < count; ++index) {
                    byte slot = packet.input().readByte();
                    byte kind = packet.input().readByte();
                    short itemId = packet.input().readShort();
                    int amount = packet.input().readInt();
                    DataLoader player = new DataLoader(kind, itemId, slot, amount);
                    LuckyScreen.playerList.add(player);
                    claimedFlags[index] = packet.input().readByte();
                }
                LuckyWheel.instance5.setClaimedFlags(claimedFlags);
                LuckyWheel.instance5.layoutPlayers();
                return;
            }
            if (action == 2) {
                byte target = packet.input().readByte();
                // Action 2 only selects a target on the existing wheel. Other unknown actions
                // return without reading anything further.
                LuckyWheel.instance5.selectTarget(target);
            } else {
                return;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds menus and dialogs from server lists. The items list is shared by actions 0 and 6;
     * actions 4 and 5 do not use it.
     */
    public final void applyNotifyPacket(Packet packet) {
        try {
            ObjectList items = new ObjectList();
            byte action = packet.input().readByte();
            if (action == 0) {
                byte count = packet.input().readByte();
                for (int i = 0; i < count; ++i) {
                    short id = packet.input().readShort();
                    String name = packet.input().readUTF();
                    // Names of 15 or more characters are cut to 12 and given "...", so a
                    // 20-character name becomes 15 characters. Shorter names pass through
                    // unchanged.
                    if (name.length() >= 15) {
                        name = name.substring(0, 12) + "...";
                    }
                    short value = packet.input().readShort();
                    short level = packet.input().readShort();
                    // Each menu item carries action code 11 and the entry id, and this handler as
                    // its listener. The value short is attached separately through setValue.
                    MenuItem2 item = new MenuItem2(name + " " + Strings.levelLabel + " " + level, 11, id, this);
                    item.setValue(value);
                    items.add(item);
                }
                App.menu.show(items, 2, Strings.listTitle);
            } else if (action == (byte)4) {
                String message = packet.input().readUTF();
                App.showMessage(message);
            } else if (action == (byte)5) {
                short id = packet.input().readShort();
                String name = packet.input().readUTF();
                if (name.length() >= 15) {
                    name = name.substring(0, 12) + "...";
                }
                short level = packet.input().readShort();
                byte flag = packet.input().readByte();
                String text = name + " " + Strings.levelLabel + " " + level;
                // Action 5 shows a single entry through Buff.show. It adds a trailing flag byte
                // that the list format does not have.
                Buff.show(id, (byte)7, text, Strings.infoTitle, 5, flag);
            } else if (action == (byte)6) {
                byte count = packet.input().readByte();
                for (int i = 0; i < count; ++i) {
                    short id = packet.input().readShort();
                    String name = packet.input().readUTF();
                    short level = packet.input().readShort();
                    Buff buff = new Buff(id);
                    buff.name = name;
                    // Here the level label and number are joined without a space, unlike the
                    // labels built in actions 0 and 5.
                    buff.value = String.valueOf(Strings.levelLabel) + level;
                    buff.index = i;
                    items.add(buff);
                }
                Dialog.current = new Dialog((byte)15, items, Strings.dialogTitle, (byte)0);
                Dialog.current.enter(App.context);
                // The dialog is marked not closable after enter, so this setting is what is in
                // force once it is open.
                Dialog.current.closable = false;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Opens a choice dialog whose entries come from the packet. Each entry is kind, name, icon,
     * flag, value short and a second flag byte.
     */
    public static void applyDialogOpen(Packet packet) {
        try {
            ChoiceDialog dialog = new ChoiceDialog();
            String title = packet.input().readUTF();
            String text = packet.input().readUTF();
            byte count = packet.input().readByte();
            Npc[] entries = new Npc[count];
            for (int i = 0; i < count; ++i) {
                byte kind = packet.input().readByte();
                String name = packet.input().readUTF();
                short icon = packet.input().readShort();
                byte flag = packet.input().readByte();
                entries[i] = new Npc((short)i, kind, name, 0, 0, icon, flag);
                entries[i].value = packet.input().readShort();
                // The second flag byte overwrites the flag passed to the constructor. Both bytes
                // must still be read to stay aligned.
                entries[i].flag = packet.input().readByte();
            }
            dialog.init((byte)0, title, entries, (byte)0, text, null);
            App.showChoice(dialog);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Uses the same entry format as applyDialogOpen, followed by a target trailer. The dialog is
     * initialised in mode 1 and shown through the targeted variant.
     */
    public static void applyDialogWithTarget(Packet packet) {
        try {
            ChoiceDialog dialog = new ChoiceDialog();
            String title = packet.input().readUTF();
            String text = packet.input().readUTF();
            byte count = packet.input().readByte();
            Npc[] entries = new Npc[count];
            for (int i = 0; i < count; ++i) {
                byte kind = packet.input().readByte();
                String name = packet.input().readUTF();
                short icon = packet.input().readShort();
                byte flag = packet.input().readByte();
                entries[i] = new Npc((short)i, kind, name, 0, 0, icon, flag);
                entries[i].value = packet.input().readShort();
                entries[i].flag = packet.input().readByte();
            }
            short targetIndex = packet.input().readShort();
            byte targetKind = packet.input().readByte();
            // The target is built with item id -1 and the trailer's index and kind. It is named
            // after the dialog title.
            DataLoader target = new DataLoader(targetKind, (short)-1, targetIndex);
            target.name = title;
            dialog.init((byte)1, title, entries, (byte)0, text, target);
            App.showChoiceWithTarget(dialog);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void closeGame() {
        GameMidlet.exit();
    }

    /**
     * Builds the whole new list before touching Hud.list, so a failed read leaves the old list
     * intact. After success, the old list is cleared and then replaced.
     */
    public static void applyFriendList(Packet packet) {
        try {
            ObjectList friends = new ObjectList();
            byte count = packet.input().readByte();
            for (int i = 0; i < count; ++i) {
                GameContext friend = new GameContext();
                friend.name = packet.input().readUTF();
                friend.rank = packet.input().readShort();
                friend.count = packet.input().readInt();
                friends.add(friend);
            }
            Hud.list.clear();
            Hud.list = friends;
        }
        catch (Exception exception) {}
    }


    public static void applyPlayerInfo(Packet packet) {
        try {
            // A fresh GameContext is assigned before any field is read. A truncated packet
            // therefore leaves a partly filled hint visible.
            GameScreen.hint = new GameContext();
            GameScreen.hint.id = packet.input().readShort();
            GameScreen.hint.rank = packet.input().readShort();
            GameScreen.hint.name = packet.input().readUTF();
            GameScreen.hint.title = packet.input().readUTF();
            GameScreen.hint.value = packet.input().readShort();
            GameScreen.hint.kind = packet.input().readByte();
            GameScreen.hint.flags = packet.input().readByte();
            GameScreen.hint.expire = packet.input().readInt();
        }
        catch (Exception exception) {}
    }

    public static void applyUnitStats(Packet packet) {
        try {
            short id = packet.input().readShort();
            byte kind = packet.input().readByte();
            Character character = Character.find((int)id, kind);
            if (character == null) return;
            // The same guard as applyDamagePacket: characters that are missing or can move get no
            // update, and their remaining three bytes are left unread.
            if (character.canMove()) return;
            character.buffIconA = packet.input().readByte();
            character.buffIconB = packet.input().readByte();
            character.fightLevel = packet.input().readByte();
        }
        catch (Exception exception) {}
    }

    /**
     * Applies a batch of attribute changes to kind 0 characters.
     */
    public static void applyUnitUpdates(Packet packet) {
        try {
            byte count = packet.input().readByte();
            for (int i = 0; i < count; ++i) {
                short id = packet.input().readShort();
                Character character = Character.find((int)id, (byte)0);
                short attr = packet.input().readShort();
                byte kind = packet.input().readByte();
                short value = packet.input().readShort();
                // All four fields are read before the null check, so an entry for an unknown id is
                // skipped without shifting the entries after it.
                if (character == null) continue;
                character.setAttr(attr, kind, value);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads one UTF string and discards it, leaving the stream positioned after that field.
     */
    public static void skipString(Packet packet) {
        try {
            packet.input().readUTF();
        }
        catch (Exception exception) {}
    }

    /**
     * Reads one byte and discards it. Any read error is swallowed.
     */
    public static void skipByte(Packet packet) {
        try {
            packet.input().readByte();
        }
        catch (Exception exception) {}
    }
}
