/*
 * Decodes server packets read through Packet.input() and applies them to shared static game state:
 * room member lists, resource loaders, HUD bubbles and points, party data and its ItemWindow,
 * trade state and hotbar items, and map labels. Each handler reads a leading action byte and then
 * a field layout fixed for that action, so reads must follow exact wire order; one misread shifts
 * every later field. Each handler catches its own exceptions, so a malformed packet stops partway
 * and leaves any state already assigned in place. handleClanPacket passes the same stream to
 * readSpriteEntry and handleMessageFeed, which read from wherever it currently stands.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

import java.io.IOException;

// Reads inbound packets/messages and performs the resulting state changes.
public final class PacketHandler extends BaseHandler {

    public Packet pendingInput = null;

    public short counter = 0;


    public static byte phase;

    public static boolean loading;

    private static short lastId;

    public static int counter2;

    private static byte[] pendingData;

    /**
     * Set from the second field of every room-update packet before the action is examined, so it
     * is refreshed even for actions 1 to 3 and for unrecognised actions.
     */
    public static short delay;

    /**
     * Holds one ResourceLoader per block from resource-sync actions 0 and 3 and is replaced as a
     * whole array each time; actions 1, 2, 4 and 5 set it to null, so readers must handle null.
     */
    public static ResourceLoader[] slots;

    /**
     * Item id most recently placed in hotbar slot 0 by trade action 1; written only when the item
     * lookup succeeds.
     */
    private static short firstSlot;

    /**
     * Item id most recently placed in hotbar slot 1 by trade action 1; written only when the item
     * lookup succeeds.
     */
    private static short secondSlot;

    /**
     * Byte read by trade action 3 right after the title, set together with
     * TradeState.current.ready = 1.
     */
    public static byte level;

    public static int counter3;

    public static byte mode;


    /**
     * Applies a room update whose layout is action byte, delay short, then per action: 0 = room
     * name UTF, member count byte and that many records of id short, name UTF and a short; 1 and 3
     * = an entity id; 2 = a UTF message. Action 0 rebuilds the member list and opens a new
     * PlayerList screen. Actions 1 and 3 set the matching member's status to 1 or 2. Other action
     * values only update delay, and read errors are dropped silently.
     */
    public static void handleRoomUpdate(Packet packet) {
        try {
            byte roomAction = packet.input().readByte();

            delay = packet.input().readShort();

            // The leader flag and member list are reset before any member is read, so the leader
            // flag is true only if the first record is read and matches the local player.
            if (roomAction == 0) {
                PlayerList.isLeader = false;
                PlayerList.members.clear();

                String roomName = packet.input().readUTF();
                // Read as a signed byte, so a count above 127 arrives negative and the loop body
                // runs zero times.
                byte memberCount = packet.input().readByte();

                for (int i = 0; i < memberCount; i++) {
                    short entityId = packet.input().readShort();
                    Friend member = new Friend(entityId);

                    // Only the name and a short come from the packet; the two zero bytes are
                    // supplied here. Java evaluates the arguments left to right, so the UTF is
                    // read before the short, matching wire order.
                    member.init(packet.input().readUTF(), packet.input().readShort(), (byte) 0, (byte) 0);

                    // Only the first record is marked with status 1 and compared with the local
                    // player's serverId to decide isLeader.
                    if (i == 0) {
                        member.status = 1;

                        if (member.playerId == GameScreen.player.serverId) {
                            PlayerList.isLeader = true;
                        }
                    }

                    PlayerList.members.add(member);
                }

                // The screen is built and pushed on Game.screenStack only after the whole list is
                // read; -4 is passed to PlayerList as given.
                PlayerList.current = new PlayerList((byte) -4, PlayerList.members, roomName);
                PlayerList.current.open(Game.screenStack);
            }
            else if (roomAction == 1) {
                short entityId = packet.input().readShort();

                if (PlayerList.members != null) {
                    // Linear search stopping at the first matching playerId; with no match the id
                    // is consumed and nothing changes.
                    for (int i = 0; i < PlayerList.members.size(); i++) {
                        Friend member = (Friend) PlayerList.members.get(i);

                        if (member.playerId == entityId) {
                            member.status = 1;
                            break;
                        }
                    }
                }
            }
            else if (roomAction == 2) {
                String message = packet.input().readUTF();

                // Empties the member list, then clears the screen stack unless the current screen
                // is the stack itself, and finally shows the message text.
                PlayerList.members.clear();

                if (Game.currentScreen != Game.screenStack) {
                    Game.screenStack.clear();
                }

                Game.showText(message);
            }
            else if (roomAction == 3) {
                // Same lookup as action 1, but the matching member gets status 2.
                short entityId = packet.input().readShort();

                if (PlayerList.members != null) {
                    for (int i = 0; i < PlayerList.members.size(); i++) {
                        Friend member = (Friend) PlayerList.members.get(i);

                        if (member.playerId == entityId) {
                            member.status = 2;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Read errors are ignored.
        }
    }

    /**
     * Handles a resource sync. Actions 0 and 3 read a count byte, then that many length-prefixed
     * blocks through readBlock, each turned into a ResourceLoader, then an int for
     * Background.loadCount; both copy Game.sceneState into loadMode and reset Background.loadState
     * to 0. They differ only in that 0 first calls Background.setState(0) while 3 sets the local
     * player's turn to 1. Actions 1, 2, 4 and 5 drop slots, show a notice and set Background or
     * Input state; other values change nothing.
     */
    public static void handleResourceSync(Packet packet) {
        try {
            byte syncAction = packet.input().readByte();

            if (syncAction == 0) {
                byte count = packet.input().readByte();

                // Background state changes before any block is read, so a failing block still
                // leaves this state change in place.
                Background.setState((byte) 0);

                // The array is allocated at full size first; if a later block throws, the
                // remaining entries stay null and loadCount, loadMode and loadState keep their old
                // values.
                slots = new ResourceLoader[count];

                for (int i = 0; i < count; i++) {
                    byte[] data = readBlock(packet);

                    slots[i] = ResourceLoader.load(data);
                }

                // Blocks are variable length, so this int can only be reached after every block
                // has been consumed in order.
                Background.loadCount = packet.input().readInt();
                Background.loadMode = Game.sceneState;
                // Player.mapId is reset to -1 by every handled action, including the ones that
                // release the loaders.
                Player.mapId = -1;
                Background.loadState = 0;
            } else if (syncAction == 1) {
                // Actions 1, 2, 4 and 5 share one pattern: release the loaders, show a notice in
                // the small font, reset mapId, then set a state; 1 and 2 use Background.setState
                // while 4 and 5 use Input.setState.
                slots = null;
                Hud.showNotice(Strings.MSG_RECONNECT, Fonts.smallFont);
                Player.mapId = -1;
                Background.setState((byte) 1);
            } else if (syncAction == 2) {
                slots = null;
                Hud.showNotice(Strings.MSG_DISCONNECT, Fonts.smallFont);
                Player.mapId = -1;
                Background.setState((byte) 2);
            } else if (syncAction == 3) {
                byte count = packet.input().readByte();

                // The only difference from action 0: the local player's turn is set to 1 instead
                // of changing Background state.
                GameScreen.player.turn = 1;

                slots = new ResourceLoader[count];

                for (int i = 0; i < count; i++) {
                    byte[] data = readBlock(packet);

                    slots[i] = ResourceLoader.load(data);
                }

                Background.loadCount = packet.input().readInt();
                Background.loadMode = Game.sceneState;
                Player.mapId = -1;
                Background.loadState = 0;
            } else if (syncAction == 5) {
                slots = null;
                Hud.showNotice(Strings.MSG_ABORT, Fonts.smallFont);
                Player.mapId = -1;
                Input.setState((byte) 3);
            } else if (syncAction == 4) {
                slots = null;
                Hud.showNotice(Strings.MSG_FAILED, Fonts.smallFont);
                Player.mapId = -1;
                Input.setState((byte) 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an int length followed by that many bytes. The length is checked against zero and
     * against the bytes still available before any allocation, so for example length 5000 with 200
     * bytes left throws IOException instead of allocating 5000 bytes. The exception propagates to
     * the calling handler's catch, which ends that whole sync.
     */
    private static byte[] readBlock(Packet packet) throws IOException {
        int length = packet.input().readInt();
        if (length < 0 || length > packet.input().available()) {
            throw new IOException("Invalid block length: " + length);
        }
        byte[] data = new byte[length];
        packet.input().read(data);
        return data;
    }

    /**
     * Updates HUD bubbles and points from an action byte. Actions 0 and 2 fill bubbleOne with a
     * channel id and text, 3 does the same for bubbleTwo, and 1 reads current and maximum points.
     * Actions 4 and 5 fill bubbleOne with a channel id and two bytes stored as hp and sp, and 5
     * also reads Hud.hudMode. In each bubble case the action byte itself becomes the bubble mode,
     * except action 5 on narrow screens.
     */
    public static void handleStatusUpdate(Packet packet) {
        try {
            byte statusAction = packet.input().readByte();

            if (statusAction == 0 || statusAction == 2) {
                short channelId = packet.input().readShort();
                String message = packet.input().readUTF();

                Hud.bubbleOne.setId(channelId);
                Hud.bubbleOne.text = message;
                Hud.bubbleOne.mode = statusAction;
            } else if (statusAction == 1) {
                // Current points come before maximum points on the wire.
                Hud.currentPoints = packet.input().readInt();
                Hud.maxPoints = packet.input().readInt();
            } else if (statusAction == 3) {
                short channelId = packet.input().readShort();
                String message = packet.input().readUTF();

                Hud.bubbleTwo.setId(channelId);
                Hud.bubbleTwo.text = message;
                Hud.bubbleTwo.mode = statusAction;
            } else if (statusAction == 4) {
                // Mode is set before the reads here, so a read failure still leaves bubbleOne in
                // mode 4 with its previous id, hp and sp.
                Hud.bubbleOne.mode = statusAction;

                short channelId = packet.input().readShort();
                byte hp = packet.input().readByte();
                byte sp = packet.input().readByte();

                Hud.bubbleOne.setId(channelId);
                Hud.bubbleOne.hp = hp;
                Hud.bubbleOne.sp = sp;
            } else if (statusAction == 5) {
                // Mode 5 and spectating apply only when the screen is at least 300 wide; for
                // example width 240 gives mode 4 and leaves spectating untouched. The remaining
                // fields are read the same way on both paths, so the stream stays aligned.
                if (Display.screenWidth >= 300) {
                    GameScreen.spectating = true;
                    Hud.bubbleOne.mode = statusAction;
                } else {
                    Hud.bubbleOne.mode = 4;
                }

                short channelId = packet.input().readShort();
                byte hp = packet.input().readByte();
                byte sp = packet.input().readByte();

                Hud.bubbleOne.setId(channelId);
                Hud.bubbleOne.hp = hp;
                Hud.bubbleOne.sp = sp;
                Hud.hudMode = packet.input().readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads three shorts in order. updateBonus runs between the second and third reads, so at that
     * moment lastTarget and bonusBase hold the new values and defenseModifier still holds the old
     * one. Read errors are dropped silently, which can leave only the first one or two fields
     * updated.
     */
    public static void handleTimerSync(Packet packet) {
        try {
            Player.lastTarget = packet.input().readShort();
            Player.bonusBase = packet.input().readShort();

            Player.updateBonus();

            Player.defenseModifier = packet.input().readShort();
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches party updates by an action byte through a nested if/else chain. Actions 1 to 4
     * send a type-9 message with an empty payload and return when the local player has no party.
     * Actions 8, 9, 11, 12, 14, 16, 17 and 20 return silently when there is no party, and several
     * of them also when Game.itemWindow is null. Any early return leaves the rest of the packet
     * unread. Member records go through readSpriteEntry and feed messages through
     * handleMessageFeed.
     */
    public final void handleClanPacket(Packet packet) {
        try {
            byte clanAction = packet.input().readByte();
            if (clanAction == 0) {
                // Action 0 either creates the party from an id and name or overwrites just those
                // two fields, keeping the rest of the existing party data.
                if (GameScreen.player.party == null) {
                    GameScreen.player.party = new GameContext(packet.input().readShort(), packet.input().readUTF());
                } else {
                    GameScreen.player.party.id = packet.input().readShort();
                    GameScreen.player.party.name = packet.input().readUTF();
                }
            } else {
                if (clanAction == 1) {
                    if (GameScreen.player.party == null) {
                        Network.get().send((byte) 9, "", 0, (byte) 0);
                        return;
                    }
                    // Action 1 updates the level of a member already listed by name. When the name
                    // equals the local player's displayName, Player.maxLevel follows it. Names
                    // that are not found are ignored after both fields are read.
                    String name = packet.input().readUTF();
                    byte updatedLevel = packet.input().readByte();
                    Friend member = ItemWindow.findItemByName(name);
                    if (member != null) {
                        member.level = updatedLevel;
                        if (member.name.compareTo(GameScreen.player.displayName) == 0) {
                            Player.maxLevel = updatedLevel;
                        }
                    }
                } else {
                    if (clanAction == 2) {
                        if (GameScreen.player.party == null) {
                            Network.get().send((byte) 9, "", 0, (byte) 0);
                            return;
                        }
                        GameContext party = GameScreen.player.party;
                        // All nine fields are read into locals before any is assigned, so a read
                        // failure here leaves the party completely unchanged.
                        short leaderId = packet.input().readShort();
                        String leaderName = packet.input().readUTF();
                        short partyLevel = packet.input().readShort();
                        int funds = packet.input().readInt();
                        int exp = packet.input().readInt();
                        byte memberCount = packet.input().readByte();
                        byte maxMembers = packet.input().readByte();
                        int points = packet.input().readInt();
                        String description = packet.input().readUTF();
                        party.leaderId = leaderId;
                        party.leaderName = leaderName;
                        party.level = partyLevel;
                        party.funds = funds;
                        party.exp = exp;
                        party.memberCount = memberCount;
                        party.maxMembers = maxMembers;
                        party.points = points;
                        // The description is passed through GameMidlet.formatText before being
                        // stored as the notice.
                        party.notice = GameMidlet.formatText(description);
                        // Player.lastSlot gates opening. The window is created if needed and
                        // opened only while lastSlot is 0, then lastSlot becomes 1, so later
                        // action-2 packets refresh the data without opening it again.
                        if (Player.lastSlot == 0) {
                            if (Game.itemWindow == null) {
                                Game.itemWindow = new ItemWindow(GameScreen.player.party);
                            }
                            Game.itemWindow.open(Game.screenStack);
                            Player.lastSlot = 1;
                        }
                        // These two fields follow the description on the wire but are read after
                        // the window logic, so a failure here still leaves the earlier fields
                        // applied.
                        GameScreen.player.party.state = packet.input().readByte();
                        GameScreen.player.party.score = packet.input().readInt();
                    } else {
                        if (clanAction == 3) {
                            if (GameScreen.player.party == null) {
                                Network.get().send((byte) 9, "", 0, (byte) 0);
                                return;
                            }
                            // Action 3 reads a signed-byte count of member records.
                            // readSpriteEntry catches its own errors, so the loop always runs
                            // count times, each pass reading from wherever the stream stopped.
                            byte count = packet.input().readByte();
                            for (int i = 0; i < count; i++) {
                                readSpriteEntry(packet);
                            }
                            ScrollBar.scrollTo = 10;
                        } else {
                            if (clanAction == 4) {
                                if (GameScreen.player.party == null) {
                                    Network.get().send((byte) 9, "", 0, (byte) 0);
                                    return;
                                }
                                short health = packet.input().readShort();
                                short magic = packet.input().readShort();
                                // Action 4 reads health first, then magic, then exactly five skill
                                // shorts. The skills array is replaced as a whole.
                                short[] skills = new short[5];
                                for (int i = 0; i < skills.length; i++) {
                                    skills[i] = packet.input().readShort();
                                }
                                GameScreen.player.party.magic = magic;
                                GameScreen.player.party.health = health;
                                GameContext party = GameScreen.player.party;
                                party.skills = skills;
                            } else {
                                if (clanAction == 5) {
                                    // Action 5 targets any character found by id with lookup type
                                    // 0, not only the local player. The party id, leader id, rank
                                    // and badge are read only when that character exists. The rank
                                    // also becomes Player.maxLevel when the character is the local
                                    // player.
                                    short characterId = packet.input().readShort();
                                    Character entity = Character.findById((int) characterId, (byte) 0);
                                    if (entity != null) {
                                        short partyId = packet.input().readShort();
                                        short leaderId = packet.input().readShort();
                                        byte rank = packet.input().readByte();
                                        if (entity.party == null) {
                                            entity.party = new GameContext(partyId, leaderId, rank);
                                        } else {
                                            entity.party.id = partyId;
                                            entity.party.leaderId = leaderId;
                                            entity.party.rank = rank;
                                        }
                                        if (entity == GameScreen.player) {
                                            Player.maxLevel = rank;
                                        }
                                        byte badge = packet.input().readByte();
                                        entity.party.badge = badge;
                                    }
                                    // Runs whenever the character exists and has a mount; the
                                    // return value is discarded.
                                    if (entity != null && entity.mount != null) {
                                        entity.mount.isNameVisible();
                                    }
                                } else {
                                    if (clanAction == 8) {
                                        if (GameScreen.player.party == null || Game.itemWindow == null) {
                                            return;
                                        }
                                        // Action 8 appends one message record to the window's
                                        // panel as messageType 0, then selects that panel.
                                        handleMessageFeed(packet, 0);
                                        Game.itemWindow.select(Game.itemWindow.panel);
                                    } else {
                                        if (clanAction == 7) {
                                            // Action 7 needs no party: it reads a sender int and a
                                            // name, then raises a Friend notification passing 6
                                            // and the notice string.
                                            int senderId = packet.input().readInt();
                                            String name = packet.input().readUTF();
                                            Friend.notify(senderId, (byte) 6, name, Strings.MSG_NOTICE, 0, 0);
                                        } else {
                                            if (clanAction == 9) {
                                                if (GameScreen.player.party == null || Game.itemWindow == null) {
                                                    return;
                                                }
                                                // Action 9 empties party.messages, then reads a
                                                // short count of message records into the panel.
                                                GameScreen.player.party.messages.clear();
                                                short count = packet.input().readShort();
                                                for (int i = 0; i < count; i++) {
                                                    handleMessageFeed(packet, 0);
                                                }
                                            } else {
                                                if (clanAction == 11) {
                                                    if (GameScreen.player.party == null || Game.itemWindow == null) {
                                                        return;
                                                    }
                                                    // Action 11 removes rows carrying this message id.
                                                    // After a row is removed, i-- keeps the index on the
                                                    // row that shifted into its place. The loop stops at
                                                    // the first non-matching row after a match, so only
                                                    // the first consecutive run of matching rows is
                                                    // removed.
                                                    short messageId = packet.input().readShort();
                                                    Item2 list = Game.itemWindow.panel;
                                                    boolean found = false;
                                                    for (int i = 0; i < list.rows.size(); i++) {
                                                        ListItem item = (ListItem) list.rows.get(i);
                                                        if (item.messageId == messageId) {
                                                            list.rows.remove(i);
                                                            i--;
                                                            found = true;
                                                        } else {
                                                            if (found) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // Overflow is the total row height minus the visible
                                                    // height without the header. For example, 12 rows of
                                                    // rowHeight 15 give 180, viewHeight 160 less a 20
                                                    // header gives 140, so overflow is 40. The scroll
                                                    // bar max changes only when overflow is positive and
                                                    // differs from it; otherwise the max keeps its
                                                    // previous value.
                                                    int height = list.viewHeight;
                                                    if (list.header != null) {
                                                        height -= list.header.height;
                                                    }
                                                    list.overflow = list.rows.size() * Game.rowHeight - height;
                                                    if (list.overflow > 0 && list.overflow != list.scrollBar.max) {
                                                        list.scrollBar.max = list.overflow;
                                                    }
                                                } else {
                                                    if (clanAction == 10) {
                                                        // Action 10 detaches the character found by id from
                                                        // its party. If that character is the local player
                                                        // and the item window is the current screen, the
                                                        // stack is cleared, the window reference is dropped
                                                        // and lastSlot is set to -1.
                                                        short characterId = packet.input().readShort();
                                                        Character member = Character.findById((int) characterId, (byte) 0);
                                                        if (member != null) {
                                                            if (member.party != null) {
                                                                member.party = null;
                                                            }
                                                        }
                                                        if (member == GameScreen.player && Game.currentScreen == Game.itemWindow) {
                                                            Game.screenStack.clear();
                                                            Game.itemWindow = null;
                                                            Player.lastSlot = -1;
                                                        }
                                                    } else {
                                                        if (clanAction == 12) {
                                                            if (GameScreen.player.party == null || Game.itemWindow == null) {
                                                                return;
                                                            }
                                                            // Action 12 adds or updates one member with
                                                            // operation 0 or removes one by name with operation
                                                            // 1. The scroller is selected afterwards for any
                                                            // operation value.
                                                            byte operation = packet.input().readByte();
                                                            if (operation == 0) {
                                                                readSpriteEntry(packet);
                                                            } else {
                                                                if (operation == 1) {
                                                                    String name = packet.input().readUTF();
                                                                    ItemWindow.removeItemByName(name);
                                                                }
                                                            }
                                                            Game.itemWindow.select(Game.itemWindow.scroller);
                                                        } else {
                                                            if (clanAction == 13) {
                                                                // Action 13 sets the Display2 timer, then stores the
                                                                // contribution on the local player's entry found by
                                                                // serverId, if that entry is listed.
                                                                int timerValue = packet.input().readInt();
                                                                Display2.timer.setValue(timerValue);
                                                                int contribution = packet.input().readInt();
                                                                Friend member = ItemWindow.findItemById(GameScreen.player.serverId);
                                                                if (member != null) {
                                                                    member.contribution = contribution;
                                                                }
                                                            } else {
                                                                if (clanAction == 14) {
                                                                    if (GameScreen.player.party == null || Game.itemWindow == null) {
                                                                        return;
                                                                    }
                                                                    // Action 14 replaces the notice and passes it to the
                                                                    // tab bar along with the tab bar width minus 6, then
                                                                    // selects the tab bar.
                                                                    String name = packet.input().readUTF();
                                                                    GameScreen.player.party.notice = name;
                                                                    Game.itemWindow.tabBar.setText(name, Game.itemWindow.tabBar.width - 6);
                                                                    Game.itemWindow.select(Game.itemWindow.tabBar);
                                                                } else if (clanAction == 15) {
                                                                    // Action 15 always reads five shorts and copies them
                                                                    // into the first five skill slots. Slots after the
                                                                    // fifth keep their values, and if there are fewer
                                                                    // than five slots the extra values are discarded.
                                                                    short[] skills = new short[5];
                                                                    for (int i = 0; i < 5; i++) {
                                                                        skills[i] = packet.input().readShort();
                                                                    }
                                                                    for (int i = 0; i < Player.skillSlots.length; i++) {
                                                                        Slot slot = Player.skillSlots[i];
                                                                        if (i < skills.length) {
                                                                            slot.value = skills[i];
                                                                        }
                                                                    }
                                                                } else {
                                                                    if (clanAction == 16) {
                                                                        if (GameScreen.player.party == null) {
                                                                            return;
                                                                        }
                                                                        // Action 16 sets tier and funds, and action 17 sets
                                                                        // donated and donateLimit; both need only a party,
                                                                        // not the item window.
                                                                        GameScreen.player.party.tier = packet.input().readByte();
                                                                        GameScreen.player.party.funds = packet.input().readInt();
                                                                    } else {
                                                                        if (clanAction == 17) {
                                                                            if (GameScreen.player.party == null) {
                                                                                return;
                                                                            }
                                                                            GameScreen.player.party.donated = packet.input().readInt();
                                                                            GameScreen.player.party.donateLimit = packet.input().readInt();
                                                                        } else {
                                                                            if (clanAction == 19) {
                                                                                // Action 19 hands the rest of the packet to
                                                                                // readObjectUpdate with the clan inventory list and
                                                                                // 110, and has no party check.
                                                                                readObjectUpdate(packet, Player.clanInventoryList, (byte) 110);
                                                                            } else {
                                                                                if (clanAction == 20) {
                                                                                    if (GameScreen.player.party == null || Game.itemWindow == null) {
                                                                                        return;
                                                                                    }
                                                                                    // Action 20 rebuilds the footer from every message
                                                                                    // record left in the packet, reading until
                                                                                    // available() reports zero bytes.
                                                                                    Game.itemWindow.footer.rows.clear();
                                                                                    while (packet.input().available() > 0) {
                                                                                        handleMessageFeed(packet, 1);
                                                                                    }
                                                                                    Game.itemWindow.select(Game.itemWindow.footer);
                                                                                } else {
                                                                                    // Any value not matched above returns here without
                                                                                    // reading further.
                                                                                    if (clanAction != 21) {
                                                                                        return;
                                                                                    }
                                                                                    // Action 21 shows a text message, first clearing the
                                                                                    // stack when the chat screen is current.
                                                                                    String name = packet.input().readUTF();
                                                                                    if (Game.currentScreen == Game.chatScreen) {
                                                                                        Game.screenStack.clear();
                                                                                    }
                                                                                    Game.showText(name);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one member record: id, name, grade, level, contribution, job, honor, three appearance
     * ids and status. Lookup goes through ItemWindow.findItemByName, so a name already listed
     * reuses its existing Friend object and keeps its original id. Only unmatched names produce a
     * new Friend built with the packet id, which is appended to the party's member list. Errors
     * are caught here rather than in the caller.
     */
    private static void readSpriteEntry(Packet packet) {
        try {
            short playerId = packet.input().readShort();
            String name = packet.input().readUTF();
            Friend member = ItemWindow.findItemByName(name);
            boolean isNew = false;
            if (member == null) {
                member = new Friend(playerId);
                isNew = true;
            }
            short grade = packet.input().readShort();
            byte memberLevel = packet.input().readByte();
            short contribution = packet.input().readShort();
            short job = packet.input().readShort();
            short honor = packet.input().readShort();
            // Assignment starts only after the first six fields are read. If a later read throws,
            // a new member is never appended, while an existing member keeps whatever fields were
            // already assigned.
            member.name = name;
            member.grade = grade;
            member.level = memberLevel;
            member.contribution = contribution;
            member.job = job;
            member.honor = honor;
            short headId = packet.input().readShort();
            short bodyId = packet.input().readShort();
            short legId = packet.input().readShort();
            member.headId = headId;
            member.bodyId = bodyId;
            member.legId = legId;
            member.status = packet.input().readByte();
            if (isNew) {
                GameScreen.player.party.members.add(member);
            }
            // The name comparison is exact and case-sensitive; a match copies the member level
            // into Player.maxLevel.
            if (name.compareTo(GameScreen.player.displayName) == 0) {
                Player.maxLevel = member.level;
            }
            if (Game.itemWindow == null) {
                return;
            }
            // The scroller is rebuilt only when the item window exists; the member data is stored
            // either way.
            Game.itemWindow.scroller.rebuild();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one message record: tag byte, message id, sender id, sender name, text, and a long
     * timestamp offset by Game.timeOffset. messageType 0 adds one entry to the item window's
     * panel, with the entry kind chosen from the tag. messageType 1 appends wrapped rows to the
     * footer list. Any other type reads the record and discards it. Callers check Game.itemWindow
     * before calling.
     */
    private static void handleMessageFeed(Packet packet, int messageType) {
        try {
            byte messageTag = packet.input().readByte();
            short messageId = packet.input().readShort();
            short senderId = packet.input().readShort();
            String senderName = packet.input().readUTF();
            String messageText = packet.input().readUTF();
            // For example, a wire value of 10000 with a timeOffset of 2500 stores 7500.
            long firstTimestamp = packet.input().readLong() - Game.timeOffset;
            if (messageType == 0) {
                Panel panel = Game.itemWindow.panel;
                long timestamp = firstTimestamp;
                byte state = messageTag;
                String text = messageText;
                String name = senderName;
                Friend member = ItemWindow.findItemByName(name);
                // The level text stays empty when the sender is not listed in the item window.
                String levelText = "";
                if (member != null) {
                    levelText = Friend.levelName(member.level);
                }
                // Tag -1 adds kind 1 when the local player sent it and kind 0 otherwise, both with
                // the level text. Tags 1, -2, -3 and -4 map to kinds 3, 2, 3 and 5. Tag -3 moves
                // the sender name into the level-text position and shows MSG_UNKNOWN as the name.
                // Any other tag adds nothing.
                if (state == -1) {
                    if (senderId == GameScreen.player.serverId) {
                        panel.add(messageId, text, name, levelText, (byte) 1, (byte) -1, senderId, timestamp);
                    } else {
                        panel.add(messageId, text, name, levelText, (byte) 0, (byte) -1, senderId, timestamp);
                    }
                } else if (state == 1) {
                    panel.add(messageId, text, name, "", (byte) 3, (byte) 1, senderId, timestamp);
                } else if (state == -2) {
                    panel.add(messageId, text, name, "", (byte) 2, (byte) -1, senderId, timestamp);
                } else if (state == -3) {
                    panel.add(messageId, text, Strings.MSG_UNKNOWN, name, (byte) 3, (byte) -1, senderId, timestamp);
                } else if (state == -4) {
                    panel.add(messageId, text, name, levelText, (byte) 5, (byte) -1, senderId, timestamp);
                }
            } else {
                if (messageType != 1) {
                    return;
                }
                Item2 list = Game.itemWindow.footer;
                long timestamp = firstTimestamp;
                String text = messageText;
                String name = senderName;
                ItemWindow.findItemByName(name);
                // Used as the indent of the first wrapped row.
                int labelHeight = 9;
                // Empty text adds nothing and skips the refresh. Otherwise name and text are
                // joined with a newline, so the name is always the first wrapped line.
                if (text.length() > 0) {
                    String fullText = new StringBuffer(String.valueOf(name)).append("\n").append(text).toString();
                    // Lines are wrapped to the font info width minus 12.
                    String[] lines = Fonts.font.wrap(fullText, Game.fontInfo.width - 12);
                    ListItem[] rowItems = Item2.buildItems(lines, (byte) 0);
                    if (rowItems != null) {
                        for (int i = 0; i < rowItems.length; i++) {
                            if (i == 0) {
                                // The first row stores the message's row count plus one for the
                                // spacer appended below; for example, 3 wrapped rows give
                                // lineCount 4.
                                rowItems[0].lineCount = (byte) (rowItems.length + 1);
                                rowItems[0].indent = labelHeight;
                            }
                            list.rows.add(rowItems[i]);
                        }
                        // Each message ends with a blank spacer row that carries the timestamp.
                        ListItem spacer = new ListItem("", (byte) 0);
                        spacer.timestamp = timestamp;
                        spacer.init();
                        list.rows.add(spacer);
                    }
                    // After the refresh, a positive overflow passes the wrapped line count to
                    // update.
                    list.refresh();
                    if (list.overflow > 0) {
                        list.update(lines.length, (byte) 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles trade updates by action byte. Any non-zero action first creates a TradeState with 7
     * if none exists, so later branches can write to it. Action 0 always replaces the state and
     * opens it. Action 1 puts a single copy of an item into a hotbar slot, action 3 sets the
     * title, level and ready flag, and action 2 reads a count and shows a two-option dialog.
     * Unrecognised actions and read errors are ignored.
     */
    public final void handleTradeUpdate(Packet packet) {
        try {
            byte tradeAction = packet.input().readByte();
            if ((tradeAction != 0) && (TradeState.current == null)) {
                TradeState.current = new TradeState((byte) 7);
            }
            if (tradeAction == 0) {
                TradeState.current = new TradeState((byte) 7);
                TradeState.current.open(Game.screenStack);
            } else if (tradeAction == 1) {
                byte slot = packet.input().readByte();
                short itemId = packet.input().readShort();
                // The lookup passes type 3 and Player.maxCount. An unknown item still consumes the
                // slot and id but changes nothing.
                Item3 item = Item3.findById((byte) 3, itemId, Player.maxCount);
                if (item != null) {
                    if (slot == 0) {
                        firstSlot = itemId;
                    } else if (slot == 1) {
                        secondSlot = itemId;
                    }
                    // The hotbar gets a new Item3 that copies id, icon, quality and name from the
                    // found item, with the count forced to 1. The slot byte indexes Hotbar.items
                    // directly; only slots 0 and 1 are also recorded in firstSlot or secondSlot.
                    Item3 slotItem = new Item3((byte) 3, item.itemId, item.iconId, (short) 1, item.quality, item.itemName);
                    Hotbar.items[slot] = slotItem;
                }
            } else if (tradeAction == 3) {
                String name = packet.input().readUTF();
                TradeState.current.title = name;
                level = packet.input().readByte();
                TradeState.current.ready = 1;
            } else {
                if (tradeAction != 2) {
                    return;
                }
                // The count is stored on the trade state before the dialog is built, and both the
                // label and the message use it.
                TradeState.current.count = packet.input().readShort();
                ObjectList options = new ObjectList();
                // The confirm option is labelled with the count and carries code 4 and the ICON
                // from BaseHandler; cancel carries code 1. Both receive this handler as their
                // listener, which is why this method is an instance method.
                MenuItem2 yesOption = new MenuItem2(new StringBuffer(String.valueOf(TradeState.current.count)).toString(), 4, this);
                yesOption.setIcon(BaseHandler.ICON, 1, 1, 0);
                options.add(yesOption);
                options.add(new MenuItem2(Strings.LABEL_CANCEL, 1, 0, this));
                // The message is the prefix, the count, a space, the question string and "?"; a
                // count of 5 gives the prefix, then "5 ", the question and "?".
                Game.showDialog(new StringBuffer(String.valueOf(Strings.MSG_PREFIX)).append(TradeState.current.count).append(" ").append(Strings.MSG_QUESTION).append("?").toString(), options, false);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Manages map labels in GameScreen.labels, keyed by a byte id. Action 0 adds a label at an x,
     * y position. Action 1 sets the target position of the first label with that id, 2 puts it in
     * state 1 with a duration, and 3 puts it in state 3. Action 0 allows duplicate ids, but the
     * other actions reach only the earliest match. Unknown ids are read and ignored, and read
     * errors are dropped silently.
     */
    public static void handleBuffUpdate(Packet packet) {
        try {
            byte buffAction = packet.input().readByte();
            if (buffAction == 0) {
                byte id = packet.input().readByte();
                int x = packet.input().readInt();
                int y = packet.input().readInt();
                Label label = new Label(id);
                label.posX = x;
                label.posY = y;
                GameScreen.labels.add(label);
            } else if (buffAction == 1) {
                byte id = packet.input().readByte();
                int x = packet.input().readInt();
                int y = packet.input().readInt();
                for (int i = 0; i < GameScreen.labels.size(); i++) {
                    Label label = (Label) GameScreen.labels.get(i);
                    if (label.id == id) {
                        // Only the target is set here; posX and posY keep the values given at
                        // creation.
                        label.targetX = x;
                        label.targetY = y;
                        break;
                    }
                }
            } else if (buffAction == 2) {
                byte id = packet.input().readByte();
                int duration = packet.input().readInt();
                for (int i = 0; i < GameScreen.labels.size(); i++) {
                    Label label = (Label) GameScreen.labels.get(i);
                    if (label.id == id) {
                        label.setState((byte) 1);
                        label.duration = duration;
                        break;
                    }
                }
            } else if (buffAction == 3) {
                byte id = packet.input().readByte();
                for (int i = 0; i < GameScreen.labels.size(); i++) {
                    Label label = (Label) GameScreen.labels.get(i);
                    if (label.id == id) {
                        label.setState((byte) 3);
                        break;
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

}
