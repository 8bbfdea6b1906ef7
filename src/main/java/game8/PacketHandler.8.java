/*
 * Decodes server packets into client game state. Most handlers read a leading action byte and
 * branch on it, then read the remaining fields in fixed wire order. The values go into static
 * state on classes such as Party, RaftScene, Hud2, Player and GameScreen. Clan packets go through
 * the readMember and readMessage helpers, which share the clan info held on the local player and
 * the open clan screen. Each handler catches its own exceptions, so a short or malformed packet
 * stops processing midway and leaves any fields already written in place.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import java.io.IOException;

// Handlers for incoming server packets that update the party roster, resources, status,
// stats, clan, menu and records.
// Member used here but declared elsewhere in this class:
//   private void applyUpdate(PacketReader packet, ObjectList list, byte kind);
public final class PacketHandler extends Art {

    public PacketReader pendingPacket = null;
    public short counter = 0;

    public static byte mode;
    public static boolean active;
    private static short lastIndex;
    public static int tickCount;
    private static byte[] buffer;
    public static short flags;

    /**
     * Images decoded from the blobs of the latest start packet (actions 0 and 3 of
     * onResourceSync); set back to null by every end or close action there.
     */
    public static ImageLoader[] blobs;

    /**
     * Skill id last assigned to hotbar slot 0 by onMenuUpdate action 1; rightId holds the same for
     * slot 1.
     */
    private static short leftId;
    private static short rightId;
    /**
     * Byte read right after the gauge message in onMenuUpdate action 3.
     */
    public static byte flag;

    public static int counter2;
    public static byte phase;

    /**
     * Action 0 rebuilds the whole member list and opens a new Party dialog. Actions 1 and 3 set
     * one member's state to 1 or 2 by id, and action 2 clears the list and shows a server text.
     * Exceptions are swallowed without output.
     */
    public static void onRosterUpdate(PacketReader packet) {
        try {
            byte action = packet.input().readByte();
            // This short follows the action byte in every roster packet, so it is stored before
            // branching, even for unknown actions.
            flags = packet.input().readShort();
            if (action == 0) {
                // Reset before the loop so the flag ends true only if this rebuild lists the local
                // player first.
                Party.selfIsLeader = false;
                Party.members.clear();
                String name = packet.input().readUTF();
                byte count = packet.input().readByte();
                // count is a signed byte, so a value above 127 reads as negative and the loop adds
                // no members.
                for (int i = 0; i < count; ++i) {
                    short id = packet.input().readShort();
                    Friend friend;
                    (friend = new Friend(id)).init(packet.input().readUTF(), packet.input().readShort(), (byte) 0, (byte) 0);
                    // The first entry is the party leader.
                    if (i == 0) {
                        friend.state = 1;
                        // Matching the leader's id with the local player's entity id decides
                        // whether the player leads the party.
                        if (friend.id == GameScreen.player.entityId) {
                            Party.selfIsLeader = true;
                        }
                    }
                    Party.members.add(friend);
                }
                (Party.dialog = new Party((byte) -4, Party.members, name)).open(Game.mainScreen);
            } else if (action == 1) {
                short id = packet.input().readShort();
                // Lookups that arrive before any roster are skipped; the first matching id is
                // updated and the method returns, so later duplicates keep their state.
                if (Party.members != null) {
                    for (int i = 0; i < Party.members.size(); ++i) {
                        Friend friend;
                        if ((friend = (Friend) Party.members.get(i)).id == id) {
                            friend.state = 1;
                            return;
                        }
                    }
                }
            } else if (action == 2) {
                String name2 = packet.input().readUTF();
                Party.members.clear();
                // d is called on the main screen only when another screen is current, and the
                // server text is shown after that.
                if (Game.currentScreen != Game.mainScreen) {
                    Game.mainScreen.d();
                }
                Game.showMessage(name2);
            } else if (action == 3) {
                short id = packet.input().readShort();
                if (Party.members != null) {
                    for (int i = 0; i < Party.members.size(); ++i) {
                        Friend friend;
                        if ((friend = (Friend) Party.members.get(i)).id == id) {
                            friend.state = 2;
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Actions 0 and 3 read a byte count, that many length-prefixed blobs decoded into images, and
     * an int timer. Actions 1 and 2 move RaftScene to states 1 and 2 with a notice, and actions 5
     * and 4 move ForestScene to states 3 and 2. Exceptions print a stack trace.
     */
    public static void onResourceSync(PacketReader packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) == 0) {
                byte count = packet.input().readByte();
                RaftScene.setState((byte) 0);
                // The array is sized before decoding, so a failing blob leaves the later slots
                // null and skips the timer and scene fields that follow it.
                blobs = new ImageLoader[count];
                for (int i = 0; i < count; ++i) {
                    byte[] bytes = readBlob(packet);
                    blobs[i] = ImageLoader.decode(bytes);
                }
                // The timer comes after all blobs on the wire. The current game scene id is
                // captured and elapsed is reset to zero for this start.
                RaftScene.timer = packet.input().readInt();
                RaftScene.sceneId = Game.sceneId;
                // Each branch of this method sets lastSceneId to -1.
                Player.lastSceneId = -1;
                RaftScene.elapsed = 0;
            } else if (action == 1) {
                blobs = null;
                Hud2.showNotice(Strings.raftEnded, Fonts.normal);
                Player.lastSceneId = -1;
                RaftScene.setState((byte) 1);
            } else if (action == 2) {
                blobs = null;
                Hud2.showNotice(Strings.raftClosed, Fonts.normal);
                Player.lastSceneId = -1;
                RaftScene.setState((byte) 2);
            } else if (action == 3) {
                byte count = packet.input().readByte();
                // Unlike action 0, this start does not call RaftScene.setState; it sets the
                // player's state2 to 1 instead but stores the timer and scene the same way.
                GameScreen.player.state2 = 1;
                blobs = new ImageLoader[count];
                for (int i = 0; i < count; ++i) {
                    byte[] bytes2 = readBlob(packet);
                    blobs[i] = ImageLoader.decode(bytes2);
                }
                RaftScene.timer = packet.input().readInt();
                RaftScene.sceneId = Game.sceneId;
                Player.lastSceneId = -1;
                RaftScene.elapsed = 0;
            } else if (action == 5) {
                blobs = null;
                Hud2.showNotice(Strings.forestEnded, Fonts.normal);
                Player.lastSceneId = -1;
                ForestScene.setState((byte) 3);
            } else if (action == 4) {
                blobs = null;
                Hud2.showNotice(Strings.forestClosed, Fonts.normal);
                Player.lastSceneId = -1;
                ForestScene.setState((byte) 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads an int length and then that many bytes. A length that is negative or larger than
     * available() throws IOException, which aborts the calling handler. For example, length 5000
     * with 300 bytes left is rejected before any array is allocated.
     */
    private static byte[] readBlob(PacketReader packet) throws IOException {
        int length = packet.input().readInt();
        if (length < 0 || length > packet.input().available()) {
            throw new IOException("Invalid blob length: " + length);
        }
        byte[] bytes = new byte[length];
        packet.input().read(bytes);
        return bytes;
    }

    /**
     * Actions 0 and 2 set the main status id and label, and action 3 does the same for the sub
     * status. Action 1 sets the current and limit counters, and actions 4 and 5 set id, level and
     * grade. Where a status is touched, the action value itself becomes its type, except for the
     * downgrade in action 5.
     */
    public static void onStatusUpdate(PacketReader packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) == 0 || action == 2) {
                short id = packet.input().readShort();
                String name = packet.input().readUTF();
                Hud2.mainStatus.setId(id);
                Hud2.mainStatus.label = name;
                Hud2.mainStatus.type = action;
            } else if (action == 1) {
                Hud2.current = packet.input().readInt();
                Hud2.limit = packet.input().readInt();
            } else if (action == 3) {
                short id2 = packet.input().readShort();
                String name2 = packet.input().readUTF();
                Hud2.subStatus.setId(id2);
                Hud2.subStatus.label = name2;
                Hud2.subStatus.type = action;
            } else if (action == 4) {
                // Type is assigned before the reads, so a failed read still leaves type 4 in
                // place.
                Hud2.mainStatus.type = action;
                short id3 = packet.input().readShort();
                byte value1 = packet.input().readByte();
                byte value2 = packet.input().readByte();
                Hud2.mainStatus.setId(id3);
                Hud2.mainStatus.level = value1;
                Hud2.mainStatus.grade = value2;
            } else if (action == 5) {
                // Type 5 and the status alert apply only at 300 points or more; at 299 the type is
                // set to 4. The same fields are read either way, so the stream stays aligned.
                if (Progress.points >= 300) {
                    GameScreen.statusAlert = true;
                    Hud2.mainStatus.type = action;
                } else {
                    Hud2.mainStatus.type = 4;
                }
                short id4 = packet.input().readShort();
                byte value3 = packet.input().readByte();
                byte value4 = packet.input().readByte();
                Hud2.mainStatus.setId(id4);
                Hud2.mainStatus.level = value3;
                Hud2.mainStatus.grade = value4;
                // Only action 5 carries this trailing turns byte.
                Hud2.turns = packet.input().readByte();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * There is no action byte: max HP and max MP are read, refreshStats is called, and statPoints
     * is read only after that call. Exceptions are swallowed without output.
     */
    public static void onStatsUpdate(PacketReader packet) {
        try {
            Player.maxHp = packet.input().readShort();
            Player.maxMp = packet.input().readShort();
            Player.refreshStats();
            Player.statPoints = packet.input().readShort();
        } catch (Exception ex) {}
    }

    /**
     * Dispatches on an action byte for clan state held in GameScreen.player.info. Actions 1 to 4
     * call Camera.instance().request with code 9 when that info is null, leaving the rest of the
     * packet unread. Actions 8, 9, 11, 12, 14 and 20 also need Game.itemScreen and do nothing
     * without it.
     */
    public void onClanUpdate(PacketReader packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) == 0) {
                // With no info yet, one is created from id and name; otherwise the existing object
                // is updated in place, so code holding it sees the new values.
                if (GameScreen.player.info == null) {
                    GameScreen.player.info = new ItemRef(packet.input().readShort(), packet.input().readUTF());
                } else {
                    GameScreen.player.info.clanId = packet.input().readShort();
                    GameScreen.player.info.name = packet.input().readUTF();
                }
            } else if (action == 1) {
                if (GameScreen.player.info == null) {
                    Camera.instance().request((byte) 9, "", 0, (byte) 0);
                } else {
                    String name = packet.input().readUTF();
                    byte value = packet.input().readByte();
                    Friend member;
                    if ((member = ItemScreen.findMemberByName(name)) != null) {
                        member.rank = value;
                        // compareTo equal to 0 is an exact, case-sensitive match; only the local
                        // player's own rank is copied into Player.clanRank.
                        if (member.name.compareTo(GameScreen.player.displayName) == 0) {
                            Player.clanRank = value;
                        }
                    }
                }
            } else if (action == 2) {
                if (GameScreen.player.info == null) {
                    Camera.instance().request((byte) 9, "", 0, (byte) 0);
                } else {
                    ItemRef info;
                    (info = GameScreen.player.info).emblemId = packet.input().readShort();
                    info.leaderName = packet.input().readUTF();
                    info.level = packet.input().readShort();
                    info.funds = packet.input().readInt();
                    info.experience = packet.input().readInt();
                    info.memberCount = packet.input().readByte();
                    info.maxMembers = packet.input().readByte();
                    info.reputation = packet.input().readInt();
                    String text = packet.input().readUTF();
                    info.notice = GameMidlet.formatText(text);
                    // State 0 opens the clan screen once and moves to 1, so later detail packets
                    // update the info without reopening it. The screen is built only if absent and
                    // is reused otherwise.
                    if (Player.clanScreenState == 0) {
                        if (Game.itemScreen == null) {
                            Game.itemScreen = new ItemScreen(GameScreen.player.info);
                        }
                        Game.itemScreen.open(Game.mainScreen);
                        Player.clanScreenState = 1;
                    }
                    // State and score follow the notice on the wire, so they are read after the
                    // screen is opened.
                    GameScreen.player.info.state = packet.input().readByte();
                    GameScreen.player.info.score = packet.input().readInt();
                }
            } else if (action == 3) {
                if (GameScreen.player.info == null) {
                    Camera.instance().request((byte) 9, "", 0, (byte) 0);
                } else {
                    byte count = packet.input().readByte();
                    for (int i = 0; i < count; ++i) {
                        readMember(packet);
                    }
                    Tab.timer = 10;
                }
            } else if (action == 4) {
                if (GameScreen.player.info == null) {
                    Camera.instance().request((byte) 9, "", 0, (byte) 0);
                } else {
                    short techLevel = packet.input().readShort();
                    short buildingLevel = packet.input().readShort();
                    // Exactly five upgrade shorts follow the two levels.
                    short[] items = new short[5];
                    for (int j = 0; j < items.length; ++j) {
                        items[j] = packet.input().readShort();
                    }
                    GameScreen.player.info.buildingLevel = buildingLevel;
                    GameScreen.player.info.techLevel = techLevel;
                    GameScreen.player.info.upgrades = items;
                }
            } else if (action == 5) {
                short id;
                Actor target;
                // The actor is looked up by id with second argument 0; when none is found the
                // remaining fields are not read and nothing changes.
                if ((target = Actor.find((int) (id = packet.input().readShort()), (byte) 0)) != null) {
                    short value2 = packet.input().readShort();
                    short value3 = packet.input().readShort();
                    byte value4 = packet.input().readByte();
                    if (target.info == null) {
                        target.info = new ItemRef(value2, value3, value4);
                    } else {
                        target.info.clanId = value2;
                        target.info.emblemId = value3;
                        target.info.rank = value4;
                    }
                    // This is an identity test, so the rank is copied only when the actor is the
                    // local player object itself.
                    if (target == GameScreen.player) {
                        Player.clanRank = value4;
                    }
                    byte value5 = packet.input().readByte();
                    target.info.title = value5;
                }
                // The bar is refreshed only for a found actor that has one.
                if (target != null && target.bar != null) {
                    target.bar.update();
                }
            } else if (action == 8) {
                if (GameScreen.player.info != null && Game.itemScreen != null) {
                    // Appends one event through readMessage mode 0 and then selects the event log
                    // tab.
                    readMessage(packet, 0);
                    Game.itemScreen.selectTab(Game.itemScreen.tabBar);
                }
            } else if (action == 7) {
                // Java evaluates arguments left to right, so the int is read before the name,
                // matching wire order.
                Friend.showRequest(packet.input().readInt(), (byte) 6, packet.input().readUTF(), Strings.clanInvite, 0, 0);
            } else if (action == 9) {
                if (GameScreen.player.info != null && Game.itemScreen != null) {
                    // The stored messages are cleared, then a short count of entries is read into
                    // the event log through readMessage mode 0.
                    GameScreen.player.info.messages.clear();
                    short count2 = packet.input().readShort();
                    for (int k = 0; k < count2; ++k) {
                        readMessage(packet, 0);
                    }
                }
            } else if (action == 11) {
                if (GameScreen.player.info != null && Game.itemScreen != null) {
                    short id = packet.input().readShort();
                    PartyMember list = Game.itemScreen.tabBar;
                    // Removes the consecutive rows that belong to the deleted message.
                    boolean removed = false;
                    // After a match, the loop stops at the first row that does not match, so only
                    // the first run of rows with this id is removed. i2 steps back after each
                    // removal so the row shifted into that place is checked.
                    for (int i2 = 0; i2 < list.rows.size(); ++i2) {
                        Item3 row;
                        if ((row = (Item3) list.rows.get(i2)).id == id) {
                            list.rows.remove(i2);
                            --i2;
                            removed = true;
                        } else if (removed) {
                            break;
                        }
                    }
                    int height = list.height;
                    if (list.titleBar != null) {
                        height -= list.titleBar.height;
                    }
                    // Overflow is total row height minus visible height. For example, 20 rows of
                    // line height 12 in a list 200 high with a 20-high title give 240 - 180 = 60.
                    // The range changes only for positive overflow, so a list that now fits keeps
                    // its old range.
                    list.overflow = list.rows.size() * Game.lineHeight - height;
                    if (list.overflow > 0 && list.overflow != list.scrollBar.range) {
                        list.scrollBar.range = list.overflow;
                    }
                }
            } else if (action == 10) {
                short id;
                Actor target;
                // Clears the matched actor's clan info. For the local player with the clan screen
                // showing, d is called on the main screen, the screen is dropped and the state
                // becomes -1. Detail packets then no longer reopen the screen, because they check
                // for state 0.
                if ((target = Actor.find((int) (id = packet.input().readShort()), (byte) 0)) != null && target.info != null) {
                    target.info = null;
                }
                if (target == GameScreen.player && Game.currentScreen == Game.itemScreen) {
                    Game.mainScreen.d();
                    Game.itemScreen = null;
                    Player.clanScreenState = -1;
                }
            } else if (action == 12) {
                if (GameScreen.player.info != null && Game.itemScreen != null) {
                    byte value6;
                    // Sub-action 0 adds or updates one member and 1 removes one by name; the
                    // member tab is selected either way.
                    if ((value6 = packet.input().readByte()) == 0) {
                        readMember(packet);
                    } else if (value6 == 1) {
                        ItemScreen.removeMember(packet.input().readUTF());
                    }
                    Game.itemScreen.selectTab(Game.itemScreen.memberTab);
                }
            } else if (action == 13) {
                // The first int goes to the gold display. The second becomes the contribution of
                // the local player's entry, found by entity id.
                int value7 = packet.input().readInt();
                MissionView.gold.setValue(value7);
                int value8 = packet.input().readInt();
                Friend member;
                if ((member = ItemScreen.findMemberById(GameScreen.player.entityId)) != null) {
                    member.contribution = value8;
                }
            } else if (action == 14) {
                if (GameScreen.player.info != null && Game.itemScreen != null) {
                    String text3 = packet.input().readUTF();
                    GameScreen.player.info.notice = text3;
                    Game.itemScreen.noticeTab.setText(text3, Game.itemScreen.noticeTab.height - 6);
                    Game.itemScreen.selectTab(Game.itemScreen.noticeTab);
                }
            } else if (action == 15) {
                short[] items2 = new short[5];
                for (int l = 0; l < 5; ++l) {
                    items2[l] = packet.input().readShort();
                }
                // Copies up to five values into Player.slots: extra slots keep their value, and
                // values beyond the slot count are dropped.
                for (int i3 = 0; i3 < Player.slots.length; ++i3) {
                    Slot slot2 = Player.slots[i3];
                    if (i3 < items2.length) {
                        slot2.value = items2[i3];
                    }
                }
            } else if (action == 16) {
                if (GameScreen.player.info == null) {
                    return;
                }
                GameScreen.player.info.taxRate = packet.input().readByte();
                GameScreen.player.info.funds = packet.input().readInt();
            } else if (action == 17) {
                if (GameScreen.player.info == null) {
                    return;
                }
                GameScreen.player.info.donation = packet.input().readInt();
                GameScreen.player.info.donationLimit = packet.input().readInt();
            } else if (action == 19) {
                // Delegates to applyUpdate with Player.pendingList and kind 110.
                this.applyUpdate(packet, Player.pendingList, (byte) 110);
            } else if (action == 20) {
                if (GameScreen.player.info != null && Game.itemScreen != null) {
                    // There is no count: messages are read until the stream is exhausted, so they
                    // must be the last data in the packet.
                    Game.itemScreen.messageTab.rows.clear();
                    while (packet.input().available() > 0) {
                        readMessage(packet, 1);
                    }
                    Game.itemScreen.selectTab(Game.itemScreen.messageTab);
                }
            } else if (action == 21) {
                String text4 = packet.input().readUTF();
                // d is called on the main screen only while the lobby screen is current, and the
                // server text is shown after that.
                if (Game.currentScreen == Game.lobbyScreen) {
                    Game.mainScreen.d();
                }
                Game.showMessage(text4);
            }
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Members are matched by name, not id: an existing entry with the same name is updated in
     * place, and a new Friend is added only when no name matches. The id is used only for a new
     * entry. Adding needs GameScreen.player.info, which every caller checks first.
     */
    private static void readMember(PacketReader packet) {
        try {
            short id = packet.input().readShort();
            String name;
            Friend member = ItemScreen.findMemberByName(name = packet.input().readUTF());
            boolean created = false;
            if (member == null) {
                member = new Friend(id);
                created = true;
            }
            member.name = name;
            member.level = packet.input().readShort();
            member.rank = packet.input().readByte();
            member.contribution = packet.input().readShort();
            member.classId = packet.input().readShort();
            member.avatarId = packet.input().readShort();
            member.mapId = packet.input().readShort();
            member.posX = packet.input().readShort();
            member.posY = packet.input().readShort();
            member.state = packet.input().readByte();
            if (created) {
                GameScreen.player.info.members.add(member);
            }
            // Keeps Player.clanRank in step when the record is the local player's own.
            if (name.compareTo(GameScreen.player.displayName) == 0) {
                Player.clanRank = member.rank;
            }
            if (Game.itemScreen == null) {
                return;
            }
            Game.itemScreen.memberTab.refresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one record: type, id, target id, sender name, body and a long timestamp. All fields
     * are read before branching, so the stream stays aligned whatever the type. Mode 0 adds an
     * entry to the clan event log; mode 1 wraps name and body into rows of the message tab.
     */
    private static void readMessage(PacketReader packet, int mode) {
        try {
            byte type = packet.input().readByte();
            short id = packet.input().readShort();
            short targetId = packet.input().readShort();
            String name = packet.input().readUTF();
            String body = packet.input().readUTF();
            // The server timestamp is reduced by Game.timeOffset before it is stored.
            long stamp = packet.input().readLong() - Game.timeOffset;
            if (mode == 0) {
                EventLog eventLog = Game.itemScreen.tabBar;
                Friend member = ItemScreen.findMemberByName(name);
                // Only known members get their rank name as status; unknown senders get an empty
                // one.
                String status = "";
                if (member != null) {
                    status = Friend.rankName(member.rank);
                }
                // The type picks the byte arguments. For -1 the first is 1 when the message
                // targets the local player and 0 otherwise. Type 1 uses 3 and 1, -2 uses 2, -3
                // uses 3 with the system sender and the name in the status slot, and -4 uses 5.
                // Other types add nothing.
                if (type == -1) {
                    if (targetId == GameScreen.player.entityId) {
                        eventLog.addEntry(id, body, name, status, (byte) 1, (byte) -1, targetId, stamp);
                    } else {
                        eventLog.addEntry(id, body, name, status, (byte) 0, (byte) -1, targetId, stamp);
                    }
                } else if (type == 1) {
                    eventLog.addEntry(id, body, name, "", (byte) 3, (byte) 1, targetId, stamp);
                } else if (type == -2) {
                    eventLog.addEntry(id, body, name, "", (byte) 2, (byte) -1, targetId, stamp);
                } else if (type == -3) {
                    eventLog.addEntry(id, body, Strings.systemSender, name, (byte) 3, (byte) -1, targetId, stamp);
                } else if (type == -4) {
                    eventLog.addEntry(id, body, name, status, (byte) 5, (byte) -1, targetId, stamp);
                }
            } else if (mode == 1) {
                PartyMember list = Game.itemScreen.messageTab;
                ItemScreen.findMemberByName(name);
                // An empty body adds nothing, not even the sender's name.
                if (body.length() > 0) {
                    String text = new StringBuffer(String.valueOf(name)).append("\n").append(body).toString();
                    String[] lines;
                    Item3[] rows;
                    // Name and body are joined with a newline and wrapped to the panel width minus
                    // 12.
                    if ((rows = PartyMember.toRows(lines = Fonts.small.wrap(text, Game.panel.width - 12), (byte) 0)) != null) {
                        for (int i2 = 0; i2 < rows.length; i2++) {
                            if (i2 == 0) {
                                // The first row carries the block's line count and style 9. The
                                // count is rows.length + 1 so that it includes the closing time
                                // row added after the loop.
                                rows[0].lineCount = (byte) (rows.length + 1);
                                rows[0].style = 9;
                            }
                            list.rows.add(rows[i2]);
                        }
                        // Closing row that carries the message time.
                        Item3 spacer;
                        (spacer = new Item3("", (byte) 0)).time = stamp;
                        spacer.finish();
                        list.rows.add(spacer);
                    }
                    list.layout();
                    // Scrolls by the number of wrapped lines, and only when the content overflows
                    // the view.
                    if (list.overflow > 0) {
                        list.scrollBy(lines.length, (byte) 1);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each action other than 0 creates a Gauge with argument 7 when none exists, so the later
     * fields have a target. Action 0 always replaces the gauge with a fresh one and opens it on
     * the main screen. Exceptions are swallowed without output.
     */
    public void onMenuUpdate(PacketReader packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) != 0 && Gauge.current == null) {
                Gauge.current = new Gauge((byte) 7);
            }
            if (action == 0) {
                (Gauge.current = new Gauge((byte) 7)).open(Game.mainScreen);
            } else if (action == 1) {
                byte slot = packet.input().readByte();
                short skillId = packet.input().readShort();
                Item2 item;
                // Only a skill found in Player.skills is placed. The slot gets a new Item2 built
                // from that skill's template, icon, label and level. Only slots 0 and 1 update
                // leftId and rightId.
                if ((item = Item2.find((byte) 3, skillId, Player.skills)) != null) {
                    if (slot == 0) {
                        leftId = skillId;
                    } else if (slot == 1) {
                        rightId = skillId;
                    }
                    Item2 skillObj = new Item2((byte) 3, item.templateId, item.iconId, (short) 1, item.label, item.level);
                    Hotbar.slots[slot] = skillObj;
                }
            } else if (action == 3) {
                String text2 = packet.input().readUTF();
                Gauge.current.message = text2;
                flag = packet.input().readByte();
                Gauge.current.state = 1;
            } else if (action == 2) {
                // Builds a confirm dialog with a button labelled with the amount (action 4) and a
                // cancel button. With amount 50 the text reads confirmPrefix, 50, a space,
                // confirmSuffix and a question mark.
                Gauge.current.amount = packet.input().readShort();
                ObjectList buttons = new ObjectList();
                ButtonItem buttonObj;
                (buttonObj = new ButtonItem(new StringBuffer(String.valueOf(Gauge.current.amount)).toString(), 4, this)).setIcon(Art.buttonIcon, 1, 1, 0);
                buttons.add(buttonObj);
                buttons.add(new ButtonItem(Strings.cancel, 1, 0, this));
                Game.showDialog(new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(Gauge.current.amount).append(" ").append(Strings.confirmSuffix).append("?").toString(), buttons, false);
            }
        } catch (Exception ex2) {}
    }

    /**
     * Action 0 appends a new Npc with goal and reward without checking for duplicates, so later
     * updates reach only the earliest entry with that id. Actions 1 to 3 update the first Npc
     * whose byte id matches: progress and bonus, state 1 with a result, or state 3. Unknown ids
     * are ignored after their fields are read.
     */
    public static void onRecordUpdate(PacketReader packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) == 0) {
                byte id = packet.input().readByte();
                int value1 = packet.input().readInt();
                int value2 = packet.input().readInt();
                Npc npc;
                (npc = new Npc(id)).goal = value1;
                npc.reward = value2;
                GameScreen.npcs.add(npc);
            } else if (action == 1) {
                byte id = packet.input().readByte();
                int value3 = packet.input().readInt();
                int value4 = packet.input().readInt();
                for (int i = 0; i < GameScreen.npcs.size(); ++i) {
                    Npc npc2;
                    if ((npc2 = (Npc) GameScreen.npcs.get(i)).id == id) {
                        npc2.progress = value3;
                        npc2.bonus = value4;
                        return;
                    }
                }
            } else if (action == 2) {
                byte id = packet.input().readByte();
                int value5 = packet.input().readInt();
                for (int j = 0; j < GameScreen.npcs.size(); ++j) {
                    Npc npc3;
                    if ((npc3 = (Npc) GameScreen.npcs.get(j)).id == id) {
                        npc3.setState((byte) 1);
                        npc3.result = value5;
                        return;
                    }
                }
            } else if (action == 3) {
                byte id = packet.input().readByte();
                for (int k = 0; k < GameScreen.npcs.size(); ++k) {
                    Npc npc4;
                    if ((npc4 = (Npc) GameScreen.npcs.get(k)).id == id) {
                        npc4.setState((byte) 3);
                        return;
                    }
                }
            }
        } catch (Exception ex) {}
    }
}
