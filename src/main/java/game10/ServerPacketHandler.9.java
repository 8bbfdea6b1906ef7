/*
 * Turns incoming server messages into client-side game state. Each handler reads a leading type
 * byte from the message reader, branches on it, and reads the remaining fields in the exact order
 * the server wrote them. It then writes those values into shared static state: room members, the
 * image and result panels, chat log entries, player stats, clan membership data, the group and
 * buffs. The helpers readImageBytes, readMember and readMessageEntry read sub-records for several
 * branches, so they must consume fields in step with their callers. Each handler catches its own
 * exceptions, so a malformed message stops only that message's processing; some handlers print the
 * stack trace and others drop it silently.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

import java.io.IOException;

public final class ServerPacketHandler extends BaseHandler {
    public Message message = null;
    public short code = 0;
    public static byte state;
    public static boolean active;
    private static short lastId;
    public static int value;
    private static byte[] data;
    public static short roomId;
    /**
     * Decoded images from the latest image list; filled by handleImages types 0 and 3 and set to
     * null by its failure and rejection types.
     */
    public static ImageLoader[] images;
    /**
     * Item id last equipped into slot 0 by handleGroup type 1; the next field holds the id for
     * slot 1.
     */
    private static short firstSlotItemId;
    private static short secondSlotItemId;
    /**
     * Raw status byte from handleGroup type 3, kept apart from Group.current.status, which that
     * branch always sets to 1.
     */
    public static byte groupStatus;
    public static int amount;
    public static byte kind;

    /**
     * Reads the room type byte and the room id first for every type, then rebuilds or updates
     * Room.members. Room ids are stored even for unknown types, and all failures are swallowed
     * silently.
     */
    public static void handleRoom(Message msg) {
        try {
            byte type = msg.reader().readByte();
            roomId = msg.reader().readShort();
            // Type 0 carries the full member list. The first member listed becomes the leader with
            // status 1, and isLeader is set only when that leader is the local player.
            if (type == 0) {
                Room.isLeader = false;
                Room.members.clear();
                String title = msg.reader().readUTF();
                byte count = msg.reader().readByte();
                for (int j = 0; j < count; j++) {
                    short memberId = msg.reader().readShort();
                    Player2 member = new Player2(memberId);
                    // Java evaluates arguments left to right, so the name UTF is read before the
                    // short, which matches the wire order.
                    member.setInfo(msg.reader().readUTF(), msg.reader().readShort(), (byte) 0, (byte) 0);
                    if (j == 0) {
                        member.status = 1;
                        if (member.id == GameScreen.player.id) {
                            Room.isLeader = true;
                        }
                    }
                    Room.members.add(member);
                }
                // The new Room is given the shared Room.members list just filled above, then shown
                // over the main screen.
                Room.current = new Room((byte) -4, Room.members, title);
                Room.current.show(Game.mainScreen);
                return;
            }
            // Types 1 and 3 mark the first member with a matching id as status 1 or 2
            // respectively; ids not in the list change nothing.
            if(type == 1) {
                short memberId = msg.reader().readShort();
                if (Room.members != null) {
                    for (int j = 0; j < Room.members.size(); ++j) {
                        Player2 member = (Player2) Room.members.get(j);
                        if (member.id == memberId) {
                            member.status = 1;
                            break;
                        }
                    }
                    return;
                }
            } else if(type == 2) {
                String text = msg.reader().readUTF();
                Room.members.clear();
                if (Game.currentScreen != Game.mainScreen) {
                    Game.mainScreen.display();
                }
                Game.showMessage(text);
                return;
            } else if(type == 3) {
                short memberId = msg.reader().readShort();
                if (Room.members != null) {
                    for (int j = 0; j < Room.members.size(); ++j) {
                        Player2 member = (Player2) Room.members.get(j);
                        if (member.id == memberId) {
                            member.status = 2;
                            break;
                        }
                    }
                    return;
                }
            }
        } catch (Exception exception) {
        }

    }

    /**
     * Dispatches image-list results. Types 0 and 3 load a new image set, while types 1, 2, 4 and 5
     * discard images and move a panel to a failure or rejection state.
     */
    public static void handleImages(Message msg) {
        try {
            byte type = msg.reader().readByte();
            // The wire layout is a count byte, then count length-prefixed blobs, then an int
            // timeout. A negative count makes the array allocation throw, which is caught and
            // printed below.
            if (type == 0) {
                byte count = msg.reader().readByte();
                ImagePanel.setState((byte) 0);
                images = new ImageLoader[count];
                for (int j = 0; j < count; j++) {
                    byte[] bytes = readImageBytes(msg);
                    images[j] = ImageLoader.create(bytes);
                }
                ImagePanel.timeout = msg.reader().readInt();
                // Stamping the start with the current time means the timeout is measured from
                // receipt of this message.
                ImagePanel.startTime = Game.currentTime;
                Player.selectedIndex = -1;
                ImagePanel.selected = 0;
            } else if (type == 1) {
                images = null;
                ChatLog.show(Strings.imageFailedText, Fonts.normal);
                Player.selectedIndex = -1;
                ImagePanel.setState((byte) 1);
            } else if (type == 2) {
                images = null;
                ChatLog.show(Strings.imageRejectedText, Fonts.normal);
                Player.selectedIndex = -1;
                ImagePanel.setState((byte) 2);
            } else if (type == 3) {
                byte count = msg.reader().readByte();
                GameScreen.player.imageState = 1;
                images = new ImageLoader[count];
                for (int j = 0; j < count; j++) {
                    byte[] bytes = readImageBytes(msg);
                    images[j] = ImageLoader.create(bytes);
                }
                ImagePanel.timeout = msg.reader().readInt();
                ImagePanel.startTime = Game.currentTime;
                Player.selectedIndex = -1;
                ImagePanel.selected = 0;
            } else if (type == 5) {
                images = null;
                ChatLog.show(Strings.resultFailedText, Fonts.normal);
                Player.selectedIndex = -1;
                ResultPanel.setState((byte) 3);
            } else if (type == 4) {
                images = null;
                ChatLog.show(Strings.resultRejectedText, Fonts.normal);
                Player.selectedIndex = -1;
                ResultPanel.setState((byte) 2);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads an int length and then that many bytes. The length is checked before allocation, so a
     * corrupt length cannot create a huge array; for example, a length of 500 with 300 bytes
     * available throws and aborts the whole image message.
     */
    private static byte[] readImageBytes(Message msg) throws IOException {
        int length = msg.reader().readInt();
        if (length < 0 || length > msg.reader().available()) {
            throw new IOException("Invalid image length: " + length);
        }
        byte[] bytes = new byte[length];
        msg.reader().read(bytes);
        return bytes;
    }

    /**
     * Updates chat log entries or the clock from the type byte; the type is also stored on the
     * entry so it can be told apart later.
     */
    public static void handleChatState(Message msg) {
        try {
            byte type = msg.reader().readByte();
            // Types 0 and 2 share the text layout and write into the primary entry, while type 3
            // uses the same layout for the secondary entry.
            if ((type == 0) || (type == 2)) {
                short id = msg.reader().readShort();
                String text = msg.reader().readUTF();
                ChatLog.primaryEntry.setId(id);
                ChatLog.primaryEntry.text = text;
                ChatLog.primaryEntry.type = type;
            } else if(type == 1) {
                ChatLog.clockValue = msg.reader().readInt();
                ChatLog.clockBase = msg.reader().readInt();
            } else if(type == 3) {
                short id = msg.reader().readShort();
                String text = msg.reader().readUTF();
                ChatLog.secondaryEntry.setId(id);
                ChatLog.secondaryEntry.text = text;
                ChatLog.secondaryEntry.type = type;
            } else if(type == 4) {
                // The type is assigned before the fields are read, so if a read fails the primary
                // entry keeps its old id but already has type 4.
                ChatLog.primaryEntry.type = type;
                short id = msg.reader().readShort();
                byte first = msg.reader().readByte();
                byte second = msg.reader().readByte();
                ChatLog.primaryEntry.setId(id);
                ChatLog.primaryEntry.first = first;
                ChatLog.primaryEntry.second = second;
            } else if(type == 5) {
                // With a version of 300 or more the entry keeps type 5 and extraUnlocked is set;
                // older versions record it as type 4. The extra byte is read either way, so the
                // stream stays aligned.
                if (GameConfig.version >= 300) {
                    GameScreen.extraUnlocked = true;
                    ChatLog.primaryEntry.type = type;
                } else {
                    ChatLog.primaryEntry.type = 4;
                }
                short id = msg.reader().readShort();
                byte first = msg.reader().readByte();
                byte second = msg.reader().readByte();
                ChatLog.primaryEntry.setId(id);
                ChatLog.primaryEntry.first = first;
                ChatLog.primaryEntry.second = second;
                ChatLog.extraType = msg.reader().readByte();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Reads three shorts into the player's stat fields and then recalculates. If a read fails, any
     * stats already assigned stay updated, recalculation is skipped, and the error is swallowed.
     */
    public static void handlePlayerStats(Message msg) {
        try {
            Player.primaryStat = msg.reader().readShort();
            Player.secondaryStat = msg.reader().readShort();
            // Stats are recalculated after all three values are read, so that recalculation runs
            // with the new extraStat.
            Player.extraStat = msg.reader().readShort();
            Player.recalculateStats();
        } catch (Exception exception) {
        }

    }

    /**
     * Dispatches clan membership updates by type byte. Most branches first require
     * GameScreen.player.membership, and the list-based branches also require Game.membershipPanel;
     * otherwise they return early, sometimes after a HUD prompt.
     */
    public final void handleMembership(Message msg) {
        try {
            byte type = msg.reader().readByte();
            // Type 0 creates the membership record on first sight and otherwise overwrites only
            // its id and name, keeping the other fields already loaded.
            if (type == 0) {
                if(GameScreen.player.membership == null) {
                    GameScreen.player.membership = new CharacterData(msg.reader().readShort(), msg.reader().readUTF());
                }
                else {
                    GameScreen.player.membership.id = msg.reader().readShort();
                    GameScreen.player.membership.name = msg.reader().readUTF();
                }
            }
            else if (type == 1) {
                if (GameScreen.player.membership == null) {
                    HudPanel.getInstance().show((byte) 9, "", 0, (byte) 0);
                    return;
                }
                String name = msg.reader().readUTF();
                byte rank = msg.reader().readByte();
                Player2 member = TabPanel.findMember(name);
                if (member != null) {
                    member.rank = rank;
                    if (member.name.compareTo(GameScreen.player.displayName) == 0) {
                        Player.clanRank = rank;
                    }
                }
            }
            else if(type == 2) {
                if (GameScreen.player.membership == null) {
                    HudPanel.getInstance().show((byte) 9, "", 0, (byte) 0);
                    return;
                }
                // Every field is read into a local before any is assigned, so a truncated message
                // leaves the record unchanged. The flags and points at the end are the exception:
                // they are read after the panel step.
                CharacterData info = GameScreen.player.membership;
                short iconId = msg.reader().readShort();
                String ownerName = msg.reader().readUTF();
                short level = msg.reader().readShort();
                int funds = msg.reader().readInt();
                int maxFunds = msg.reader().readInt();
                byte memberCount = msg.reader().readByte();
                byte maxMembers = msg.reader().readByte();
                int reputation = msg.reader().readInt();
                String notice = msg.reader().readUTF();
                info.iconId = iconId;
                info.ownerName = ownerName;
                info.level = level;
                info.funds = funds;
                info.maxFunds = maxFunds;
                info.memberCount = memberCount;
                info.maxMembers = maxMembers;
                info.reputation = reputation;
                info.notice = GameMidlet.decodeText(notice);
                // The panel is built lazily once and opened only while panelState is 0. Setting it
                // to 1 lets later type 2 messages refresh the data without reopening the panel.
                if (Player.panelState == 0) {
                    if (Game.membershipPanel == null) {
                        Game.membershipPanel = new TabPanel(GameScreen.player.membership);
                    }
                    Game.membershipPanel.show(Game.mainScreen);
                    Player.panelState = 1;
                }
                GameScreen.player.membership.flags = msg.reader().readByte();
                GameScreen.player.membership.points = msg.reader().readInt();
            }
            else if (type == 3) {
                if (GameScreen.player.membership == null) {
                    HudPanel.getInstance().show((byte) 9, "", 0, (byte) 0);
                    return;
                }
                // Type 3 carries count member records, each handled by readMember, which adds new
                // members or updates existing ones.
                byte count = msg.reader().readByte();
                for (int j = 0; j < count; j++) {
                    readMember(msg);
                }
                Progress.value = 10;
            }
            else if (type == 4) {
                if (GameScreen.player.membership == null) {
                    HudPanel.getInstance().show((byte) 9, "", 0, (byte) 0);
                    return;
                }
                short upgradeLevel = msg.reader().readShort();
                short capacity = msg.reader().readShort();
                // The upgrade array always has exactly five entries, whatever its previous length
                // was.
                short upgrades[] = new short[5];
                for (int j = 0; j < upgrades.length; j++) {
                    upgrades[j] = msg.reader().readShort();
                }
                GameScreen.player.membership.capacity = capacity;
                GameScreen.player.membership.upgradeLevel = upgradeLevel;
                GameScreen.player.membership.upgrades = upgrades;
            }
            else if(type == 5) {
                short entityId;
                PlayerEntity entity;
                // Type 5 updates another entity's clan badge. If the id is not found, the rest of
                // the record is left unread; nothing follows it in this message.
                if ((entity = PlayerEntity.find((int) (entityId = msg.reader().readShort()), (byte) 0)) != null) {
                    short membershipId = msg.reader().readShort();
                    short iconId = msg.reader().readShort();
                    byte rank = msg.reader().readByte();
                    if (entity.membership == null) {
                        entity.membership = new CharacterData(membershipId, iconId, rank);
                    } else  {
                        entity.membership.id = membershipId;
                        entity.membership.iconId = iconId;
                        entity.membership.rank = rank;
                    }
                    if (entity == GameScreen.player) {
                        Player.clanRank = rank;
                    }
                    entity.membership.role = msg.reader().readByte();
                }
                // The mount is refreshed even when the entity was found but its membership block
                // was skipped, as long as it has a mount.
                if (entity != null && entity.mount != null) {
                    entity.mount.refresh();
                }
            }
            else if(type == 8) {
                if (GameScreen.player.membership == null || Game.membershipPanel == null) {
                    return;
                }
                // Type 8 appends a single chat entry in mode 0 and then switches to the chat tab.
                readMessageEntry(msg, 0);
                Game.membershipPanel.showTab(Game.membershipPanel.tabBar);
            }
            else if(type == 7) {
                int id = msg.reader().readInt();
                String text = msg.reader().readUTF();
                Player2.showNotice(id, (byte) 6, text, Strings.membershipNoticeTitle, 0, 0);
            }
            else if(type == 9) {
                if (GameScreen.player.membership == null || Game.membershipPanel == null) {
                    return;
                }
                // Type 9 replaces history: the stored messages are cleared and then count entries
                // are read in mode 0.
                GameScreen.player.membership.messages.clear();
                short count = msg.reader().readShort();
                for (int j = 0; j < count; j++) {
                    readMessageEntry(msg, 0);
                }
            }
            else if(type == 11) {
                if (GameScreen.player.membership == null || Game.membershipPanel == null) {
                    return;
                }
                short messageId = msg.reader().readShort();
                ListView view = Game.membershipPanel.tabBar;
                // drop the consecutive lines of the removed message, then recompute the scroll range
                boolean removed = false;
                // Removal stops at the first non-matching item after a matching run, so only one
                // consecutive block goes. For example, ids [4,7,7,9,7] with 7 removes the two at
                // indexes 1 and 2 and leaves the final 7.
                for (int j = 0; j < view.items.size(); j++) {
                    ListItem item = (ListItem) view.items.get(j);
                    if (item.messageId == messageId) {
                        view.items.remove(j);
                        j--;
                        removed = true;
                    } else if (removed) {
                        break;
                    }
                }
                int visibleHeight = view.height;
                if (view.header != null) {
                    visibleHeight -= view.header.height;
                }
                // The overflow is the content height minus the visible height. For example, 12
                // items at lineHeight 20 with height 200 and a header of 30 give 240 minus 170,
                // which is 70. The scroller's maxOffset changes only when the overflow is
                // positive.
                view.overflow = view.items.size() * Game.lineHeight - visibleHeight;
                if (view.overflow > 0 && view.overflow != view.scroller.maxOffset) {
                    view.scroller.maxOffset = view.overflow;
                }
            }
            else if(type == 10) {
                short entityId;
                PlayerEntity entity;
                // Type 10 drops an entity's membership. Only when that entity is the local player
                // viewing the membership panel does the UI return to main, discard the panel and
                // set panelState to -1, so the next type 2 message rebuilds it.
                if ((entity = PlayerEntity.find((int) (entityId = msg.reader().readShort()), (byte) 0)) != null) {
                    if (entity.membership != null) {
                        entity.membership = null;
                    }
                }
                if (entity == GameScreen.player && Game.currentScreen == Game.membershipPanel) {
                    Game.mainScreen.display();
                    Game.membershipPanel = null;
                    Player.panelState = -1;
                }
            }
            else if(type == 12) {
                if (GameScreen.player.membership == null || Game.membershipPanel == null) {
                    return;
                }
                // Action 0 adds or updates one member and action 1 removes one by name; other
                // actions change nothing. The info tab is shown afterwards in every case.
                byte action = msg.reader().readByte();
                if (action == 0) {
                    readMember(msg);
                } else if(action == 1) {
                    String name;
                    TabPanel.removeMember(name = msg.reader().readUTF());
                }
                Game.membershipPanel.showTab(Game.membershipPanel.infoBar);
            }
            else if(type == 13) {
                int counterValue = msg.reader().readInt();
                Animator.counter.setValue(counterValue);
                int contribution = msg.reader().readInt();
                Player2 member;
                // The contribution is written to the local player's own entry in the member list,
                // found by player id; if that entry is absent, only the counter changes.
                if ((member = TabPanel.findMemberById(GameScreen.player.id)) != null) {
                    member.contribution = contribution;
                }
            }
            else if(type == 14) {
                if (GameScreen.player.membership == null || Game.membershipPanel == null) {
                    return;
                }
                String notice = msg.reader().readUTF();
                GameScreen.player.membership.notice = notice;
                Game.membershipPanel.itemList.setText(notice, Game.membershipPanel.itemList.width - 6);
                Game.membershipPanel.showTab(Game.membershipPanel.itemList);
            }
            else if(type == 15) {
                // Five shorts are always read, keeping the stream aligned. Slots at index 5 or
                // higher keep their values, and with fewer than five slots the extra values are
                // dropped.
                short values[] = new short[5];
                for (int j = 0; j < 5; j++) {
                    values[j] = msg.reader().readShort();
                }

                for (int j = 0; j < Player.slots.length; j++) {
                    Slot slot = Player.slots[j];
                    if (j < values.length) {
                        slot.value = values[j];
                    }
                }
            }
            else if(type == 16) {
                if(GameScreen.player.membership == null) return;
                GameScreen.player.membership.taxRate = msg.reader().readByte();
                GameScreen.player.membership.funds = msg.reader().readInt();
            }
            else if(type == 17) {
                if(GameScreen.player.membership == null) return;
                GameScreen.player.membership.weeklyIncome = msg.reader().readInt();
                GameScreen.player.membership.weeklyExpense = msg.reader().readInt();
            }
            else if (type == 19) {
                // Delegates to the inherited showOptionList with Player.options and the byte 110
                // for this type.
                showOptionList(msg, Player.options, (byte) 110);
            } else if (type == 20) {
                if (GameScreen.player.membership == null || Game.membershipPanel == null) {
                    return;
                }
                Game.membershipPanel.detailPanel.items.clear();
                // Type 20 has no count field: entries are read in mode 1 until the reader has no
                // bytes left, after the detail list has been cleared.
                while (msg.reader().available() > 0) {
                    readMessageEntry(msg, 1);
                }
                Game.membershipPanel.showTab(Game.membershipPanel.detailPanel);
            } else if(type == 21) {
                String text = msg.reader().readUTF();
                // The popup is closed by returning to the main screen before the message is shown;
                // on any other screen the message is shown in place.
                if(Game.currentScreen == Game.popupScreen) {
                    Game.mainScreen.display();
                }
                Game.showMessage(text);
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads one member record and merges it into the clan member list by name. The callers in
     * handleMembership check that membership is non-null before calling, which the append below
     * relies on.
     */
    private static void readMember(Message msg) {
        try {
            boolean exists = true;
            short memberId = msg.reader().readShort();
            String name = msg.reader().readUTF();
            // The lookup is by name, so an existing member keeps its stored id even if the record
            // carries a different memberId; only new members get memberId.
            Player2 member = TabPanel.findMember(name);
            if (member == null) {
                member = new Player2(memberId);
                exists = false;
            }
            short level = msg.reader().readShort();
            byte rank = msg.reader().readByte();
            short contribution = msg.reader().readShort();
            short score = msg.reader().readShort();
            short reputation = msg.reader().readShort();
            member.name = name;
            member.level = level;
            member.rank = rank;
            member.contribution = contribution;
            member.score = score;
            member.reputation = reputation;
            short headPart = msg.reader().readShort();
            short bodyPart = msg.reader().readShort();
            short legPart = msg.reader().readShort();
            member.headPart = headPart;
            member.bodyPart = bodyPart;
            member.legPart = legPart;
            member.status = msg.reader().readByte();
            // New members are appended only after every field is set, so a failed read never
            // leaves a half-filled member in the list.
            if(!exists) {
                GameScreen.player.membership.members.add(member);
            }
            if (name.compareTo(GameScreen.player.displayName) == 0) {
                Player.clanRank = member.rank;
            }
            // The info list is refreshed only when the panel exists; the data update above happens
            // either way.
            if(Game.membershipPanel == null) return;
            Game.membershipPanel.infoBar.refresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one message record and renders it. Mode 0 adds it to the chat tab and mode 1 to the
     * detail list. Both modes dereference Game.membershipPanel, and their callers check it first.
     */
    private static void readMessageEntry(Message msg, int mode) {
        try {
            byte type = msg.reader().readByte();
            short messageId = msg.reader().readShort();
            short senderId = msg.reader().readShort();
            String sender = msg.reader().readUTF();
            String text = msg.reader().readUTF();
            // The server timestamp is shifted by Game.timeOffset before it is stored on any list
            // item.
            long time = msg.reader().readLong() - Game.timeOffset;
            if(mode == 0) {
                MessageList messages = Game.membershipPanel.tabBar;
                Player2 member = TabPanel.findMember(sender);
                String rankName = "";
                if (member != null) {
                    rankName = Player2.rankName(member.rank);
                }
                // The sender's rank name is looked up for all types but passed only for types -1
                // and -4. For type -1 the style byte is 1 for the local player's own messages and
                // 0 for others. Any other type is dropped, but its fields have already been
                // consumed.
                if(type == -1) {
                    if (senderId == GameScreen.player.id) {
                        messages.addMessage(messageId, text, sender, rankName, (byte) 1, (byte) -1, senderId, time);
                    } else {
                        messages.addMessage(messageId, text, sender, rankName, (byte) 0, (byte) -1, senderId, time);
                    }
                } else if (type == 1) {
                    messages.addMessage(messageId, text, sender, "", (byte) 3, (byte) 1, senderId, time);
                } else if(type == -2) {
                    messages.addMessage(messageId, text, sender, "", (byte) 2, (byte) -1, senderId, time);
                } else if(type == -3) {
                    // Type -3 shows the system sender name, and the received sender string goes in
                    // the rank-name position.
                    messages.addMessage(messageId, text, Strings.systemSenderName, sender, (byte) 3, (byte) -1, senderId, time);
                } else if(type == -4) {
                    messages.addMessage(messageId, text, sender, rankName, (byte) 5, (byte) -1, senderId, time);
                }
            } else if(mode == 1) {
                ListView view = Game.membershipPanel.detailPanel;
                TabPanel.findMember(sender);
                String content = sender;
                // Entries with empty text are skipped only after all their fields were read, so
                // the while loop of type 20 stays aligned.
                if (text.length() <= 0) {
                    return;
                }
                content = new StringBuffer(String.valueOf(content)).append("\n").append(text).toString();
                String lines[] = Fonts.small.wrap(content, Game.contentArea.width - 12);
                ListItem items[] = ListView.createItems(lines, (byte) 0);
                if (items != null) {
                    for (int k = 0; k < items.length; k++) {
                        if (k == 0) {
                            // The first line's lineCount includes the timestamp item appended
                            // after the text lines. For example, three wrapped lines give a
                            // lineCount of 4.
                            items[0].lineCount = (byte) (items.length + 1);
                            items[0].color = 9;
                        }
                        view.items.add(items[k]);
                    }

                    ListItem timeItem = new ListItem("", (byte) 0);
                    timeItem.time = time;
                    timeItem.updateTime();
                    view.items.add(timeItem);
                }
                view.layout();
                // After layout, the list scrolls by the number of wrapped lines only when the
                // content exceeds the visible area.
                if (view.overflow > 0) {
                    view.scrollBy(lines.length, (byte) 1);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handles group flow. Every type except 0 first ensures Group.current exists, so the branches
     * below can dereference it; type 0 always replaces the group with a new one and shows it.
     */
    public final void handleGroup(Message msg) {
        try {
            byte type = msg.reader().readByte();
            if (type != 0 && Group.current == null) {
                Group.current = new Group((byte) 7);
            }
            if(type == 0) {
                (Group.current = new Group((byte) 7)).show(Game.mainScreen);
                return;
            }
            if(type == 1) {
                byte slot = msg.reader().readByte();
                short itemId = msg.reader().readShort();
                Item item;
                // Only an item found in the player's items with kind 3 is equipped. The equipped
                // copy has quantity 1, and its id is recorded for slots 0 and 1. A slot outside
                // the equipped array throws, and the error is swallowed.
                if ((item = Item.find((byte) 3, itemId, Player.items)) != null) {
                    if (slot == 0) {
                        firstSlotItemId = itemId;
                    } else if(slot == 1) {
                        secondSlotItemId = itemId;
                    }
                    item = new Item((byte) 3, item.templateId, item.category, (short) 1, item.quality, item.attributes);
                    Inventory.equipped[slot] = item;
                }
                return;
            }
            if(type == 3) {
                String leaderName = msg.reader().readUTF();
                Group.current.leaderName = leaderName;
                groupStatus = msg.reader().readByte();
                Group.current.status = 1;
                return;
            }
            // Type 2 stores the cost and asks for confirmation. The confirm button is labelled
            // with the cost and triggers action 4 on this handler; for example, a cost of 50 gives
            // the prompt prefix, then "50 ", then the unit and "?".
            if(type == 2) {
                Group.current.cost = msg.reader().readShort();
                ObjectList options = new ObjectList();
                ActionTrigger confirm = new ActionTrigger(new StringBuffer(String.valueOf(Group.current.cost)).toString(), 4, this);
                confirm.setStyle(highlightColor, 1, 1, 0);
                options.add(confirm);
                options.add(new ActionTrigger(Strings.cancelLabel, 1, 0, this));
                Game.showDialog((new StringBuffer(String.valueOf(Strings.groupCostPrefix))).append(Group.current.cost).append(" ").append(Strings.groupCostUnit).append("?").toString(), options, false);
                return;
            }
        } catch (Exception exception) {
        }

    }

    /**
     * Maintains GameScreen.buffs. Type 0 appends a buff, while types 1 to 3 update the first buff
     * whose type matches; unmatched types and failures are ignored silently.
     */
    public static void handleBuffs(Message msg) {
        try {
            byte type = msg.reader().readByte();
            // Appending does not check for an existing buff of the same type, so a repeated type 0
            // adds a duplicate, and later updates reach only the first of them.
            if(type == 0) {
                byte buffType = msg.reader().readByte();
                int baseValue = msg.reader().readInt();
                int baseLimit = msg.reader().readInt();
                Buff buff = new Buff(buffType);
                buff.baseValue = baseValue;
                buff.baseLimit = baseLimit;
                GameScreen.buffs.add(buff);
            } else {
                Buff buff;
                if(type == 1) {
                    byte buffType = msg.reader().readByte();
                    int currentValue = msg.reader().readInt();
                    int currentLimit = msg.reader().readInt();
                    for (int j = 0; j < GameScreen.buffs.size(); j++) {
                        buff = (Buff) GameScreen.buffs.get(j);
                        if (buff.type == buffType) {
                            buff.currentValue = currentValue;
                            buff.currentLimit = currentLimit;
                            break;
                        }
                    }

                } else if(type == 2) {
                    byte buffType = msg.reader().readByte();
                    int result = msg.reader().readInt();
                    for (int j = 0; j < GameScreen.buffs.size(); j++) {
                        buff = (Buff) GameScreen.buffs.get(j);
                        if (buff.type == buffType) {
                            buff.setState((byte) 1);
                            buff.result = result;
                            break;
                        }
                    }

                } else if(type == 3) {
                    byte buffType = msg.reader().readByte();
                    for (int j = 0; j < GameScreen.buffs.size(); j++) {
                        buff = (Buff) GameScreen.buffs.get(j);
                        if (buff.type == buffType) {
                            buff.setState((byte) 3);
                            break;
                        }
                    }

                }
            }
        } catch (Exception exception) {
        }
    }
}
