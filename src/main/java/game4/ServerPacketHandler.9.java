/*
 * Decodes server packets into shared static game state: party roster, map resources, status and
 * chat slots, guild-style character data, trade dialogs and timed tasks. Each handler reads a
 * leading type byte from the packet's reader and picks a branch, and each branch reads its fields
 * in a fixed order that must match what the server writes. handleCharacterPacket hands roster
 * entries to readUnitEntry and message records to readMessage, and both rely on
 * GameScreen.localPlayer.extra and Game.tabScreen. Every handler catches its own exceptions, so
 * values assigned before a failed read stay in place.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;

// Server packet handler: reads lobby, resource, status, timer, character, dialog and buff
// packets, plus unit entries and chat messages.
public final class ServerPacketHandler extends BaseHandler {
    public Packet currentPacket = null;
    public short flags = 0;

    /**
     * Every lobby packet reads a kind byte and then a short into the static cursor before any
     * branch, so each kind consumes those three bytes. Kind 0 rebuilds the party roster and opens
     * it. Kind 1 sets a member's online to 1. Kind 2 clears the roster and shows a message. Kind 3
     * sets a member's online to 2. Any other kind reads nothing more.
     */
    public static void handleLobbyPacket(Packet packet) {
        try {
            byte kind = packet.reader().readByte();
            cursor = packet.reader().readShort();

            if (kind == 0) {
                // Reset before the loop so leaderOwned ends true only when the first listed member
                // is the local player.
                Party.leaderOwned = false;
                Party.members.clear();
                String name = packet.reader().readUTF();
                // A signed byte, so a sent value above 127 reads as negative and the loop does not
                // run.
                byte count = packet.reader().readByte();

                for (int i = 0; i < count; i++) {
                    short id = packet.reader().readShort();
                    Actor member = new Actor(id);
                    String memberName = packet.reader().readUTF();
                    // The readShort in the argument list runs after memberName is read, so each
                    // entry on the wire is id, name, then this short.
                    member.init(memberName, packet.reader().readShort(), (byte) 0, (byte) 0);

                    // Only the first entry gets online 1; the others keep whatever Actor and init
                    // give them.
                    if (i == 0) {
                        member.online = 1;
                        if (member.id == GameScreen.localPlayer.id) {
                            Party.leaderOwned = true;
                        }
                    }

                    Party.members.add(member);
                }

                // The party is given the shared static Party.members list and the name read at the
                // start.
                Party.current = new Party((byte) -4, Party.members, name);
                Party.current.open(Game.mainScreen);
                return;
            }

            if (kind == 1) {
                // The id is consumed even when the roster is null, and the loop stops at the first
                // match; an unknown id changes nothing.
                short memberId = packet.reader().readShort();
                if (Party.members != null) {
                    for (int i = 0; i < Party.members.size(); i++) {
                        Actor member = (Actor) Party.members.get(i);
                        if (member.id == memberId) {
                            member.online = 1;
                            break;
                        }
                    }
                }
                return;
            }

            if (kind == 2) {
                String message = packet.reader().readUTF();
                Party.members.clear();
                // The main screen is cleared only when another screen is showing; the message is
                // shown either way.
                if (Game.currentScreen != Game.mainScreen) {
                    Game.mainScreen.clear();
                }
                Game.showMessage(message);
                return;
            }

            if (kind == 3) {
                short memberId = packet.reader().readShort();
                if (Party.members != null) {
                    for (int i = 0; i < Party.members.size(); i++) {
                        Actor member = (Actor) Party.members.get(i);
                        if (member.id == memberId) {
                            member.online = 2;
                            break;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Silent handler
        }
    }

    /**
     * Actions 0 and 3 both load a counted list of image blobs and then a map seed; 0 also sets map
     * mode 0, and 3 sets the local player's flag to 1. Actions 1, 2, 4 and 5 drop the cached
     * images, show a notice and reset resourceId. Actions 1 and 2 then set map modes 1 and 2, and
     * actions 4 and 5 play cutscenes 2 and 3.
     */
    public static void handleResourcePacket(Packet packet) {
        try {
            byte action = packet.reader().readByte();
            switch (action) {
                case 0:
                    byte count = packet.reader().readByte();
                    MapView.setMode((byte) 0);
                    // The array is allocated before any blob is read, so if one load throws, later
                    // slots stay null and the seed, returnScreen and loadStep keep their old
                    // values.
                    ServerPacketHandler.cachedEntries = new ImageLoader[count];
                    for (int i = 0; i < count; i++) {
                        int size = packet.reader().readInt();
                        // Checked before allocating: with 1200 bytes left, a size of 5000 throws
                        // here instead of allocating a buffer larger than what remains, and a
                        // negative size is rejected too.
                        if (size < 0 || size > packet.reader().available()) {
                            throw new IllegalArgumentException("Invalid resource size: " + size);
                        }
                        byte[] data = new byte[size];
                        packet.reader().read(data);
                        ServerPacketHandler.cachedEntries[i] = ImageLoader.load(data);
                    }
                    // The seed is the last int, after all blobs.
                    MapView.mapSeed = packet.reader().readInt();
                    MapView.returnScreen = Game.fallbackScreen;
                    Player.resourceId = -1;
                    MapView.loadStep = 0;
                    break;
                case 1:
                    ServerPacketHandler.cachedEntries = null;
                    IconSet.show(Strings.disconnectedText, Fonts.bodyFont);
                    Player.resourceId = -1;
                    MapView.setMode((byte) 1);
                    break;
                case 2:
                    ServerPacketHandler.cachedEntries = null;
                    IconSet.show(Strings.kickedText, Fonts.bodyFont);
                    Player.resourceId = -1;
                    MapView.setMode((byte) 2);
                    break;
                case 3:
                    // Same layout as action 0: a signed count byte, then size-prefixed blobs, then
                    // the seed int.
                    byte stageCount = packet.reader().readByte();
                    GameScreen.localPlayer.flag = 1;
                    ServerPacketHandler.cachedEntries = new ImageLoader[stageCount];
                    for (int i = 0; i < stageCount; i++) {
                        int size = packet.reader().readInt();
                        if (size < 0 || size > packet.reader().available()) {
                            throw new IllegalArgumentException("Invalid resource size: " + size);
                        }
                        byte[] data = new byte[size];
                        packet.reader().read(data);
                        ServerPacketHandler.cachedEntries[i] = ImageLoader.load(data);
                    }
                    MapView.mapSeed = packet.reader().readInt();
                    MapView.returnScreen = Game.fallbackScreen;
                    Player.resourceId = -1;
                    MapView.loadStep = 0;
                    break;
                case 4:
                    ServerPacketHandler.cachedEntries = null;
                    IconSet.show(Strings.timeoutText, Fonts.bodyFont);
                    Player.resourceId = -1;
                    Cutscene.play((byte) 2);
                    break;
                case 5:
                    ServerPacketHandler.cachedEntries = null;
                    IconSet.show(Strings.bannedText, Fonts.bodyFont);
                    Player.resourceId = -1;
                    Cutscene.play((byte) 3);
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Types 0 and 2 fill chatLog with an actor id and text, type 3 does the same for chatLogB, and
     * type 1 sets the gold and silver amounts. Types 4 and 5 carry an actor id and two item bytes,
     * and type 5 adds a selection byte. Any other type returns after reading only the type byte.
     */
    public static void handleStatusPacket(Packet packet) {
        try {
            byte type = packet.reader().readByte();
            if (type == 0 || type == 2) {
                short actorId = packet.reader().readShort();
                String message = packet.reader().readUTF();
                IconSet.chatLog.setId(actorId);
                IconSet.chatLog.label = message;
                // The stored type, 0 or 2, is the only thing that tells the two kinds of entry
                // apart.
                IconSet.chatLog.type = type;
                return;
            }

            if (type == 1) {
                IconSet.goldAmount = packet.reader().readInt();
                IconSet.silverAmount = packet.reader().readInt();
                return;
            }

            if (type == 3) {
                short actorId = packet.reader().readShort();
                String message = packet.reader().readUTF();
                IconSet.chatLogB.setId(actorId);
                IconSet.chatLogB.label = message;
                IconSet.chatLogB.type = type;
                return;
            }

            if (type == 4) {
                // The type is set before the reads, so a failed read leaves type 4 with the old id
                // and slots.
                IconSet.chatLog.type = type;
                short actorId = packet.reader().readShort();
                byte itemSlot = packet.reader().readByte();
                byte itemKind = packet.reader().readByte();
                IconSet.chatLog.setId(actorId);
                IconSet.chatLog.slot = itemSlot;
                // The second byte goes into the field named itemSlot and the first into slot; the
                // field names differ from the local names.
                IconSet.chatLog.itemSlot = itemKind;
                return;
            }

            if (type != 5) {
                return;
            }

            // Narrow screens fall back to type 4
            if (Display.screenWidth >= 300) {
                GameScreen.followMode = true;
                IconSet.chatLog.type = type;
            } else {
                IconSet.chatLog.type = 4;
            }

            // The width check changes only the stored type and followMode. Both paths read the
            // same fields, so on a 240-pixel screen type 4 is stored but the trailing selection
            // byte is still read.
            short actorId = packet.reader().readShort();
            byte itemSlot = packet.reader().readByte();
            byte itemKind = packet.reader().readByte();
            IconSet.chatLog.setId(actorId);
            IconSet.chatLog.slot = itemSlot;
            IconSet.chatLog.itemSlot = itemKind;
            // The trailing byte read only for type 5.
            IconSet.selected = packet.reader().readByte();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads three shorts in order. updateBonuses runs after equipBonus is set but before
     * levelBonus is read, so it sees the previous levelBonus.
     */
    public static void handleTimerPacket(Packet packet) {
        try {
            Player.targetId = packet.reader().readShort();
            Player.equipBonus = packet.reader().readShort();
            Player.updateBonuses();
            Player.levelBonus = packet.reader().readShort();
        } catch (Exception exception) {
            // Silent handler
        }
    }

    /**
     * Dispatches on a sub byte through an if-chain covering 0 to 5, 7 to 17 and 19 to 21; any
     * other value reaches the final sub != 21 test and returns. Subs 1 to 4 answer a missing
     * localPlayer.extra by sending request 9 without reading the body. Several later subs silently
     * return when extra or the tab screen is absent.
     */
    public final void handleCharacterPacket(Packet packet) {
        try {
            byte sub = packet.reader().readByte();

            if (sub == 0) {
                if (GameScreen.localPlayer.extra == null) {
                    // Java evaluates arguments left to right, so the short comes before the
                    // string, which is the same order the update branch below reads.
                    GameScreen.localPlayer.extra = new Extra(packet.reader().readShort(), packet.reader().readUTF());
                    return;
                }
                GameScreen.localPlayer.extra.rank = packet.reader().readShort();
                GameScreen.localPlayer.extra.title = packet.reader().readUTF();
                return;
            }

            if (sub == 1) {
                if (GameScreen.localPlayer.extra == null) {
                    // The rest of the packet is left unread; the request sent with code 9 is the
                    // only response.
                    NetClient.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }

                String name = packet.reader().readUTF();
                byte classId = packet.reader().readByte();

                // A name with no roster match reads the class byte and discards it. A match that
                // is also the local player's display name updates Player.maxPotion as well.
                Actor actor = TabbedScreen.findItemByName(name);
                if (actor != null) {
                    actor.classId = classId;
                    if (actor.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
                        Player.maxPotion = classId;
                    }
                }
                return;
            }

            if (sub == 2) {
                if (GameScreen.localPlayer.extra == null) {
                    NetClient.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }

                // All nine values are read into locals before any field is assigned, so a failed
                // read leaves this group of fields unchanged.
                Extra extra = GameScreen.localPlayer.extra;
                short value = packet.reader().readShort();
                String name = packet.reader().readUTF();
                short level = packet.reader().readShort();
                int funds = packet.reader().readInt();
                int experience = packet.reader().readInt();
                byte category = packet.reader().readByte();
                byte status = packet.reader().readByte();
                int points = packet.reader().readInt();
                String description = packet.reader().readUTF();
                extra.value = value;
                extra.name = name;
                extra.level = level;
                extra.funds = funds;
                extra.experience = experience;
                extra.category = category;
                extra.status = status;
                extra.points = points;
                // The description is passed through GameMidlet.formatText before it is stored.
                extra.description = GameMidlet.formatText(description);

                // lastCode 0 opens the tab screen once, building it if needed, and setting
                // lastCode to 1 makes later sub 2 packets only refresh the data.
                if (Player.lastCode == 0) {
                    if (Game.tabScreen == null) {
                        Game.tabScreen = new TabbedScreen(GameScreen.localPlayer.extra);
                    }
                    Game.tabScreen.open(Game.mainScreen);
                    Player.lastCode = 1;
                }

                // State and timer follow the description on the wire, so they are read after the
                // screen may have opened.
                GameScreen.localPlayer.extra.state = packet.reader().readByte();
                GameScreen.localPlayer.extra.timer = packet.reader().readInt();
                return;
            }

            if (sub == 3) {
                if (GameScreen.localPlayer.extra == null) {
                    NetClient.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }

                // A signed byte count; each entry is decoded by readUnitEntry, which catches its
                // own errors so this loop continues.
                byte count = packet.reader().readByte();
                for (int i = 0; i < count; i++) {
                    readUnitEntry(packet);
                }
                HeaderBar.progress = 10;
                return;
            }

            if (sub == 4) {
                if (GameScreen.localPlayer.extra == null) {
                    NetClient.getInstance().send((byte) 9, "", 0, (byte) 0);
                    return;
                }

                short tierId = packet.reader().readShort();
                short previousLevel = packet.reader().readShort();
                // Exactly five reward shorts follow the tier id and previous level.
                short[] rewards = new short[5];
                for (int i = 0; i < rewards.length; i++) {
                    rewards[i] = packet.reader().readShort();
                }

                // Assigned only after every read succeeds.
                GameScreen.localPlayer.extra.previousLevel = previousLevel;
                GameScreen.localPlayer.extra.tierId = tierId;
                GameScreen.localPlayer.extra.rewards = rewards;
                return;
            }

            if (sub == 5) {
                short actorId = packet.reader().readShort();
                // If no character matches, the level, rating, class and flags bytes are left
                // unread.
                GameCharacter character = GameCharacter.findById((int) actorId, (byte) 0);

                if (character != null) {
                    short level = packet.reader().readShort();
                    short rating = packet.reader().readShort();
                    byte classId = packet.reader().readByte();

                    if (character.extra == null) {
                        // On an existing extra the first short goes into rank and the second into
                        // value. The three-argument constructor receives them in the same order.
                        character.extra = new Extra(level, rating, classId);
                    } else {
                        character.extra.rank = level;
                        character.extra.value = rating;
                        character.extra.classId = classId;
                    }

                    if (character == GameScreen.localPlayer) {
                        Player.maxPotion = classId;
                    }

                    // Flags follow the class byte, and they are read only after extra is sure to
                    // exist.
                    byte flags = packet.reader().readByte();
                    character.extra.flags = flags;
                }

                // This check is skipped when findById returned null.
                if (character != null && character.mount != null) {
                    character.mount.canShowName();
                }
                return;
            }

            if (sub == 8) {
                // One message record goes to the log, and then the log tab is shown; without extra
                // or a tab screen, nothing is read.
                if (GameScreen.localPlayer.extra != null && Game.tabScreen != null) {
                    readMessage(packet, 0);
                    Game.tabScreen.show(Game.tabScreen.log);
                }
                return;
            }

            if (sub == 7) {
                // Arguments evaluate left to right, so the int is read before the string.
                Actor.showMessage(packet.reader().readInt(), (byte) 6, packet.reader().readUTF(), Strings.mailText, 0, 0);
                return;
            }

            if (sub == 9) {
                if (GameScreen.localPlayer.extra == null || Game.tabScreen == null) {
                    return;
                }

                // The box is emptied, and then count records go through readMessage with target 0;
                // a count of zero or below reads none.
                GameScreen.localPlayer.extra.box.clear();
                short count = packet.reader().readShort();
                for (int i = 0; i < count; i++) {
                    readMessage(packet, 0);
                }
                return;
            }

            if (sub == 11) {
                if (GameScreen.localPlayer.extra == null || Game.tabScreen == null) {
                    return;
                }

                short actorId = packet.reader().readShort();
                Tab panel = Game.tabScreen.log;
                boolean removed = false;

                // Removes the run of consecutive rows that carry this id
                for (int i = 0; i < panel.items.size(); i++) {
                    Item3 current = (Item3) panel.items.get(i);
                    // With ids [4, 7, 7, 9, 7] and a target of 7, indices 1 and 2 are removed,
                    // then 9 ends the loop, so the last 7 stays.
                    if (current.id == actorId) {
                        panel.items.remove(i);
                        // Stepping back re-checks the item that shifted into index i after the
                        // removal.
                        i--;
                        removed = true;
                        continue;
                    }

                    if (removed) {
                        break;
                    }
                }

                // The visible height excludes the header's extent when a header exists.
                int height = panel.height;
                if (panel.header != null) {
                    height -= panel.header.extent;
                }

                // For example, a row height of 20, 12 items and a height of 200 give a scrollMax
                // of 40. A scrollMax of zero or below leaves the scroll extent as it was.
                panel.scrollMax = Game.rowHeight * panel.items.size() - height;
                if (panel.scrollMax > 0 && panel.scrollMax != panel.scroll.extent) {
                    panel.scroll.extent = panel.scrollMax;
                }
                return;
            }

            if (sub == 10) {
                short actorId = packet.reader().readShort();
                // Sub 10 drops the found character's extra. For the local player while the tab
                // screen is showing, it also discards the tab screen and sets lastCode to -1 so a
                // later sub 2 can rebuild it.
                GameCharacter character = GameCharacter.findById((int) actorId, (byte) 0);

                if (character != null && character.extra != null) {
                    character.extra = null;
                }

                if (character == GameScreen.localPlayer && Game.currentScreen == Game.tabScreen) {
                    Game.mainScreen.clear();
                    Game.tabScreen = null;
                    Player.lastCode = -1;
                }
                return;
            }

            if (sub == 12) {
                if (GameScreen.localPlayer.extra == null || Game.tabScreen == null) {
                    return;
                }

                // Mode 0 adds or updates one roster entry, mode 1 removes one by name, and other
                // modes read nothing more. The scroll bar tab is shown in every case.
                byte mode = packet.reader().readByte();
                if (mode == 0) {
                    readUnitEntry(packet);
                } else if (mode == 1) {
                    String targetName = packet.reader().readUTF();
                    TabbedScreen.removeItemByName(targetName);
                }

                Game.tabScreen.show(Game.tabScreen.scrollBar);
                return;
            }

            if (sub == 13) {
                int ping = packet.reader().readInt();
                // The first int resets the ping timer; the second is a level.
                Config2.pingTimer.reset(ping);
                int level = packet.reader().readInt();

                // The level goes to the roster entry whose id matches the local player, not to the
                // player object; without such an entry it is dropped.
                Actor actor = TabbedScreen.findItemById(GameScreen.localPlayer.id);
                if (actor != null) {
                    actor.level = level;
                }
                return;
            }

            if (sub == 14) {
                if (GameScreen.localPlayer.extra == null || Game.tabScreen == null) {
                    return;
                }

                String description = packet.reader().readUTF();
                GameScreen.localPlayer.extra.description = description;
                // The text is wrapped to the item list's width minus 6.
                Game.tabScreen.itemList.setText(description, Game.tabScreen.itemList.width - 6);
                Game.tabScreen.show(Game.tabScreen.itemList);
                return;
            }

            if (sub == 15) {
                // Five shorts are always read. Books past index 4 keep their cooldowns, and values
                // beyond the number of books are ignored.
                short[] cooldowns = new short[5];
                for (int i = 0; i < 5; i++) {
                    cooldowns[i] = packet.reader().readShort();
                }

                for (int i = 0; i < Player.spellBooks.length; i++) {
                    Spellbook book = Player.spellBooks[i];
                    if (i < cooldowns.length) {
                        book.cooldown = cooldowns[i];
                    }
                }
                return;
            }

            if (sub == 16) {
                if (GameScreen.localPlayer.extra == null) {
                    return;
                }

                // Mode byte, then funds int.
                GameScreen.localPlayer.extra.mode = packet.reader().readByte();
                GameScreen.localPlayer.extra.funds = packet.reader().readInt();
                return;
            }

            if (sub == 17) {
                if (GameScreen.localPlayer.extra == null) {
                    return;
                }

                GameScreen.localPlayer.extra.min = packet.reader().readInt();
                GameScreen.localPlayer.extra.max = packet.reader().readInt();
                return;
            }

            if (sub == 19) {
                // Delegates to readObjects with the clan inventory and code 110.
                readObjects(packet, Player.clanInventory, (byte) 110);
                return;
            }

            if (sub == 20) {
                if (GameScreen.localPlayer.extra == null || Game.tabScreen == null) {
                    return;
                }

                // The bar is emptied and records are read until no bytes remain, so these records
                // must be the last content of the packet.
                Game.tabScreen.bottomBar.items.clear();
                while (packet.reader().available() > 0) {
                    readMessage(packet, 1);
                }
                Game.tabScreen.show(Game.tabScreen.bottomBar);
                return;
            }

            if (sub != 21) {
                return;
            }

            // The main screen is cleared only from the login screen, and the message is shown
            // either way.
            String message = packet.reader().readUTF();
            if (Game.currentScreen == Game.loginScreen) {
                Game.mainScreen.clear();
            }
            Game.showMessage(message);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Finds a roster actor by name or creates one with the sent id; an existing actor keeps its
     * old id. It then reads nine fields in fixed order, appends a new actor to
     * localPlayer.extra.members and resets the tab scroll bar when a tab screen exists. Both
     * callers check that extra is not null first. Errors are printed here, so they do not reach
     * the caller's loop.
     */
    private static void readUnitEntry(Packet packet) {
        try {
            short actorId = packet.reader().readShort();
            String name = packet.reader().readUTF();
            Actor actor = TabbedScreen.findItemByName(name);
            boolean needAdd = false;

            if (actor == null) {
                actor = new Actor(actorId);
                needAdd = true;
            }

            actor.name = name;
            actor.mp = packet.reader().readShort();
            actor.classId = packet.reader().readByte();
            actor.level = packet.reader().readShort();
            actor.stamina = packet.reader().readShort();
            actor.power = packet.reader().readShort();
            actor.strength = packet.reader().readShort();
            actor.intellect = packet.reader().readShort();
            actor.agility = packet.reader().readShort();
            actor.online = packet.reader().readByte();

            if (needAdd) {
                // The actor is appended only after all fields are read, so a failed read leaves a
                // new actor out of the list.
                GameScreen.localPlayer.extra.members.add(actor);
            }

            // Matching the local display name copies this class into Player.maxPotion.
            if (name.compareTo(GameScreen.localPlayer.displayName) == 0) {
                Player.maxPotion = actor.classId;
            }

            if (Game.tabScreen == null) {
                return;
            }

            Game.tabScreen.scrollBar.reset();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads a fixed record: type byte, from and to shorts, channel and body strings, and a long
     * time. Target 0 adds a styled row to the tab screen's log, chosen by type. Target 1 wraps
     * channel and body into rows of the bottom bar. Any other target reads the record and drops
     * it. The local fromId shadows the static field of the same name.
     */
    private static void readMessage(Packet packet, int target) {
        try {
            byte type = packet.reader().readByte();
            short fromId = packet.reader().readShort();
            short toId = packet.reader().readShort();
            String channel = packet.reader().readUTF();
            String body = packet.reader().readUTF();
            // The server time minus Game.serverTimeOffset: a sent 10,000 with an offset of 2,500
            // stores 7,500.
            long time = packet.reader().readLong() - Game.serverTimeOffset;

            if (target == 0) {
                EventLog log = Game.tabScreen.log;
                Actor actor = TabbedScreen.findItemByName(channel);
                // The class text stays empty unless the channel names a roster actor.
                String className = "";
                if (actor != null) {
                    className = Actor.describe(actor.classId);
                }

                // Type -1 passes style 1 when the message is addressed to the local player and 0
                // otherwise.
                if (type == -1) {
                    if (toId == GameScreen.localPlayer.id) {
                        log.add(fromId, body, channel, className, (byte) 1, (byte) -1, toId, time);
                    } else {
                        log.add(fromId, body, channel, className, (byte) 0, (byte) -1, toId, time);
                    }
                    return;
                }

                if (type == 1) {
                    log.add(fromId, body, channel, "", (byte) 3, (byte) 1, toId, time);
                    return;
                }

                if (type == -2) {
                    log.add(fromId, body, channel, "", (byte) 2, (byte) -1, toId, time);
                    return;
                }

                if (type == -3) {
                    // Type -3 puts Strings.unknownText in the channel position and the channel in
                    // the class position.
                    log.add(fromId, body, Strings.unknownText, channel, (byte) 3, (byte) -1, toId, time);
                    return;
                }

                // Types not listed here, such as 0 or 2, add nothing.
                if (type == -4) {
                    log.add(fromId, body, channel, className, (byte) 5, (byte) -1, toId, time);
                }
                return;
            }

            if (target != 1) {
                return;
            }

            Tab bar = Game.tabScreen.bottomBar;
            TabbedScreen.findItemByName(channel);
            // An empty body adds no rows and skips layout.
            if (body.length() > 0) {
                // Channel "ops" and body "hi" give the two-line text "ops\nhi".
                String text = "\n" + body;
                text = channel + text;

                // Wrapped to the chat panel's line width minus 12.
                String[] wrap = Fonts.wrapFont.wrap(text, Game.chatPanel.lineWidth - 12);
                Item3[] items = Tab.wrapItems(wrap, (byte) 0);

                if (items != null) {
                    for (int i = 0; i < items.length; i++) {
                        if (i == 0) {
                            // With 3 wrapped rows, the first row gets count 4 and kind 9, covering
                            // the rows plus the trailing gap row.
                            items[0].count = (byte) (items.length + 1);
                            items[0].kind = 9;
                        }

                        bar.items.add(items[i]);
                    }

                    // The gap row carries the message time, and finish is called on it before it
                    // is added.
                    Item3 gap = new Item3("", (byte) 0);
                    gap.time = time;
                    gap.finish();
                    bar.items.add(gap);
                }

                bar.layout();
                // The bar scrolls by the number of wrapped lines only when content overflows.
                if (bar.scrollMax > 0) {
                    bar.scrollBy(wrap.length, (byte) 1);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sub 0 opens a fresh trade session. Subs 1 to 3 write to the current one, and sub 2 shows a
     * confirm dialog with the offer. Other subs only make sure a session exists.
     */
    public final void handleDialogPacket(Packet packet) {
        try {
            byte sub = packet.reader().readByte();
            // Creating a session here, without opening it, lets subs 1 to 3 use
            // TradeSession.current without a null check.
            if (sub != 0 && TradeSession.current == null) {
                TradeSession.current = new TradeSession((byte) 7);
            }

            if (sub == 0) {
                TradeSession.current = new TradeSession((byte) 7);
                TradeSession.current.open(Game.mainScreen);
                return;
            }

            if (sub == 1) {
                byte slot = packet.reader().readByte();
                short itemId = packet.reader().readShort();
                // The item is looked up with type 3 in the player inventory. When it is missing,
                // the slot and id are read but nothing changes.
                Item item = Item.find((byte) 3, itemId, Player.inventory);

                if (item != null) {
                    if (slot == 0) {
                        lastId = itemId;
                    } else if (slot == 1) {
                        fromId = itemId;
                    }

                    // A slot outside Menu.slots is skipped; slots 0 and 1 have already set lastId
                    // or fromId.
                    if (slot >= 0 && slot < Menu.slots.length) {
                        // The copy takes x, y, data and extra from the found item, with 1 as the
                        // fourth argument.
                        Item copy = new Item((byte) 3, item.x, item.y, (short) 1, item.data, item.extra);
                        Menu.slots[slot] = copy;
                    }
                }
                return;
            }

            if (sub == 3) {
                String partnerName = packet.reader().readUTF();
                TradeSession.current.partnerName = partnerName;
                // The byte goes into the static flag, between the partner name and marking the
                // session confirmed.
                flag = packet.reader().readByte();
                TradeSession.current.confirmed = 1;
                return;
            }

            if (sub != 2) {
                return;
            }

            TradeSession.current.offer = packet.reader().readShort();
            ObjectList options = new ObjectList();
            // The first option is labeled with the offer number and handled by this object.
            MenuItem yes = new MenuItem(new StringBuffer(String.valueOf(TradeSession.current.offer)).toString(), 4, this);
            yes.layout(BaseHandler.anchorTop, 1, 1, 0);
            options.add(yes);
            options.add(new MenuItem(Strings.cancelText, 1, 0, this));

            // Built as removeFriendText, then the offer, a space, questionText and "?".
            String message = String.valueOf(Strings.removeFriendText) + TradeSession.current.offer + " " + Strings.questionText + "?";
            Game.showDialog(message, options, false);
        } catch (Exception exception) {
            // Silent handler
        }
    }

    /**
     * Maintains GameScreen.taskList. Type 0 appends a task, type 1 sets progress, type 2 sets
     * state 1 with a reward, and type 3 sets state 3. Each update changes only the first task with
     * a matching id, and an unknown id reads its fields without effect.
     */
    public static void handleBuffPacket(Packet packet) {
        try {
            byte type = packet.reader().readByte();
            if (type == 0) {
                byte taskId = packet.reader().readByte();
                int startTime = packet.reader().readInt();
                int endTime = packet.reader().readInt();
                Task task = new Task(taskId);
                task.startTime = startTime;
                task.endTime = endTime;
                // Nothing checks for duplicates: adding id 5 twice gives two tasks, and later
                // updates reach only the first.
                GameScreen.taskList.add(task);
                return;
            }

            if (type == 1) {
                byte taskId = packet.reader().readByte();
                int current = packet.reader().readInt();
                int total = packet.reader().readInt();
                for (int i = 0; i < GameScreen.taskList.size(); i++) {
                    Task task = (Task) GameScreen.taskList.get(i);
                    if (task.taskId == taskId) {
                        task.current = current;
                        task.total = total;
                        break;
                    }
                }
                return;
            }

            if (type == 2) {
                byte taskId = packet.reader().readByte();
                int reward = packet.reader().readInt();
                for (int i = 0; i < GameScreen.taskList.size(); i++) {
                    Task task = (Task) GameScreen.taskList.get(i);
                    if (task.taskId == taskId) {
                        task.setState((byte) 1);
                        task.value = reward;
                        break;
                    }
                }
                return;
            }

            if (type == 3) {
                byte taskId = packet.reader().readByte();
                for (int i = 0; i < GameScreen.taskList.size(); i++) {
                    Task task = (Task) GameScreen.taskList.get(i);
                    if (task.taskId == taskId) {
                        task.setState((byte) 3);
                        break;
                    }
                }
            }
        } catch (Exception exception) {
            // Silent handler
        }
    }

    /**
     * Images loaded by resource actions 0 and 3, and set to null by actions 1, 2, 4 and 5.
     */
    public static ImageLoader[] cachedEntries;
    /**
     * Set from dialog sub 1 when the item goes to slot 1.
     */
    private static short fromId;
    /**
     * Set by dialog sub 3.
     */
    public static byte flag;
    /**
     * Set from dialog sub 1 when the item goes to slot 0.
     */
    private static short lastId;
    public static int count;
    private static short scrollY;
    private static byte[] buffer;
    public static byte phase;
    public static boolean active;
    public static int pendingCount;
    /**
     * Overwritten by the short at the start of every lobby packet.
     */
    public static short cursor;
}
