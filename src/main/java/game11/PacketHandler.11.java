package game11;

import game11.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

public final class PacketHandler extends Assets {
    public static int connectTime, lastIndex;
    public static byte flag, level;
    public static ResourceLoader[] assets;
    public static String lastMessage;

    public static void handleBufferedPacket(Packet2 message) {
        try {
            // Packets that arrive after the connection has dropped are discarded, not queued.
            if (!Connection.connected) {
                return;
            }
            // While the game is frozen the queue is held to about 21 entries: once it exceeds 20,
            // one entry is dropped before each push. Outside the frozen state the queue has no
            // bound here.
            if (Game.frozen && GameScreen.packetQueue.size() > 20) {
                GameScreen.packetQueue.drop(1);
            }
            GameScreen.packetQueue.push(message);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
    
    public static void handleNameChange(Packet2 message) {
        try {
            short serverId = message.reader().readShort();
            String label = message.reader().readUTF();
            PotionData.store.put(serverId + "", label);
            PotionData.register(serverId, label);
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    public static void handleListUpdate(Packet2 message) {
        try {
            byte action = message.reader().readByte();
            Player.frameCount2 = message.reader().readShort();
            if (action == 0) {
                Player.maxLevelAttri.clear();
                ObjectList members = new ObjectList();
                byte count = message.reader().readByte();
                for (int i = 0; i < count; i++) {
                    // The four arguments are read left to right: short, UTF, short, short.
                    // Reordering this expression would change the wire format.
                    PartyMember partyMember = new PartyMember(message.reader().readShort(), message.reader().readUTF(), message.reader().readShort(), message.reader().readShort());
                    members.add(partyMember);
                }
                // The new list replaces the old one only after every member has been read. A
                // failed read leaves the list cleared, not half-filled.
                Player.maxLevelAttri = members;
            } else if (action == 1) {
                short memberId = message.reader().readShort();
                if (Player.maxLevelAttri != null) {
                    for (int i = 0; i < Player.maxLevelAttri.size(); i++) {
                        PartyMember member = (PartyMember) Player.maxLevelAttri.elementAt(i);
                        // Each matching member consumes another short from the packet. With
                        // duplicate ids the reads shift, and with no match the trailing short is
                        // never read.
                        if (member.id == memberId) {
                            member.hp = message.reader().readShort();
                        }
                    }
                }
            } else if (action == 2) {
                ScreenManager.getInstance().reset();
                ScreenManager.getInstance().show(Game.display);
            }
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public static void handleDialogWithTarget(Packet2 message) {
        try {
            DialogData dialogData = new DialogData();
            String label = message.reader().readUTF();
            String body = message.reader().readUTF();
            // A negative count byte makes the array allocation throw. The exception is caught
            // below and no dialog opens.
            DialogOption[] options = new DialogOption[message.reader().readByte()];
            for (int i = 0; i < options.length; i++) {
                byte kind = message.reader().readByte();
                String name = message.reader().readUTF();
                short id = (short) message.reader().readShort();
                byte flag = (byte) message.reader().readByte();
                options[i] = new DialogOption((short) i, kind, name, 0, 0, id, flag);
                // Each option is followed by a short value and a second flag byte. The second flag
                // overwrites the one passed to the constructor.
                options[i].value = message.reader().readShort();
                options[i].flag = message.reader().readByte();
            }
            short serverId = (short) message.reader().readShort();
            byte kind = (byte) message.reader().readByte();
            Actor target;
            (target = new Actor(kind, (short) -1, serverId)).title = label;
            dialogData.setup((byte) 1, label, options, (byte) 0, body, target);
            Game.openTargetDialog(dialogData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleStatusUpdate3(Packet2 message) {
        try {
            byte action;
            // Action 4 only sets gold and returns before the status panel is created. Every other
            // action creates the panel lazily if it does not exist yet.
            if ((action = message.reader().readByte()) == 4) {
                GameScreen.localPlayer.gold = message.reader().readInt();
                return;
            }
            if (StatusPanel.instance == null) {
                StatusPanel.instance = new StatusPanel();
            }
            // Action 5 carries an int amount. Any other action value is passed straight to
            // showStatus with no payload.
            if (action == 5) {
                int amount = message.reader().readInt();
                StatusPanel.instance.showAmount(amount);
            } else {
                StatusPanel.instance.showStatus(action);
            }
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public final void handleDamageNumbers(Packet2 message) {
        try {
            short serverId = message.reader().readShort();
            byte kind = message.reader().readByte();
            Fighter fighter;
            // Updates apply only to a fighter found by server id and kind for which canMove() is
            // false. Otherwise the handler reads nothing more, and the rest of the packet is left
            // unread.
            if ((fighter = Fighter.findByServerId((int) serverId, kind)) != null && !fighter.canMove()) {
                byte hpMode = message.reader().readByte();
                fighter.hpAbs = message.reader().readInt();
                int hpValue = message.reader().readInt();
                int hpChange;
                if ((hpChange = message.reader().readInt()) != 0) {
                    String hpText;
                    // Without the explicit sign a gain and a loss would render alike, so
                    // non-negative values get "+". A change of 0 never reaches this point, so "+0"
                    // is not shown.
                    if (((String) (hpText = (String.valueOf(hpChange)))).charAt(0) != '-') {
                        hpText = "+" + hpText;
                    }
                    fighter.hpDelta = hpValue;
                    if (hpMode == 1) {
                        GameScreen.addLine(hpChange, 0, fighter.posX, fighter.posY - fighter.height, (byte) 20);
                    } else {
                        GameScreen.addTextLine(hpText, fighter.posX - 12, fighter.posY - fighter.height / 4 * 3 - textOffset, (byte) 3);
                    }
                }
                if (fighter.moveState == 4 && fighter.hpDelta > 0) {
                    fighter.reset();
                }
                for (int i = 0; i < Player.partyList.size(); i++) {
                    EntityInfo info;
                    // Party stats are refreshed only when kind is 0, and only for the first
                    // matching entry.
                    if ((info = (EntityInfo) Player.partyList.elementAt(i)).serverId == serverId && kind == 0) {
                        info.updateStats(hpValue, fighter.hpAbs, fighter.expAbs);
                        break;
                    }
                }
                // Kind 1 packets carry no MP block, so the three MP ints are read only for other
                // kinds. The wire layout therefore depends on kind.
                if (kind != 1) {
                    fighter.mpAbs = message.reader().readInt();
                    int mpValue = message.reader().readInt();
                    int mpChange;
                    if ((mpChange = message.reader().readInt()) != 0) {
                        String mpText;
                        if (((String) (mpText = (String.valueOf(mpChange)))).charAt(0) != '-') {
                            mpText = "+" + mpText;
                        }
                        fighter.mpDelta = mpValue;
                        GameScreen.addTextLine(mpText, fighter.posX + 12, fighter.posY - fighter.height / 4 * 3 - textOffset, (byte) 4);
                    }
                }
                // textOffset steps through 0, 10, 20 and then wraps to 0. This staggers the
                // floating numbers vertically, so consecutive updates on one fighter do not
                // overlap.
                textOffset += 10;
                if (textOffset > 20) {
                    textOffset = 0;
                }
            }
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public static void handleGeneralUpdate(Packet2 message) {
        try {
            byte action;
            if ((action = message.reader().readByte()) == 0) {
                byte count = message.reader().readByte();
                for (int i = 0; i < count; i++) {
                    // Entries beyond slotValues.length are skipped without being read. The
                    // trailing bytes then stay in the packet, which is harmless because nothing
                    // follows them.
                    if (i < GameWorld.slotValues.length) {
                        GameWorld.slotValues[i][1] = message.reader().readByte();
                    }
                }
            } else if (action == 1) {
                byte count = message.reader().readByte();
                for (int i = 0; i < count; i++) {
                    short fighterId = message.reader().readShort();
                    byte mark = message.reader().readByte();
                    Fighter fighter;
                    if ((fighter = Fighter.findByServerId(fighterId, (byte) 1)) != null) {
                        fighter.markType = mark;
                    }
                }
            } else if (action == 2) {
                byte phraseIndex = message.reader().readByte();
                byte messageType = message.reader().readByte();
                String sender = message.reader().readUTF();
                // A phraseIndex outside chatPhrases throws, and the catch swallows it silently.
                // New chat lines are inserted at index 0, so the newest comes first.
                ChatMessage chatMessage = new ChatMessage(sender + ": " + Strings.chatPhrases[phraseIndex], messageType);
                GameWorld.chatLog.insert(chatMessage, 0);
            } else if (action == 3) {
                GameWorld.areaX = message.reader().readShort();
                GameWorld.areaY = message.reader().readShort();
                GameWorld.areaWidth = message.reader().readShort();
                GameWorld.areaHeight = message.reader().readShort();
            } else if (action == 4) {
                GameWorld.chatMode = message.reader().readByte();
            }
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    /**
     * Per-instance vertical stagger for damage text, cycling through 0, 10 and 20.
     */
    private int textOffset;

    public static void handleStatsUpdate2(Packet2 message) {
        try {
            short serverId = message.reader().readShort();
            Fighter actor = Fighter.findByServerId(serverId, (byte) 0);
            if (actor == null) {
                return;
            }
            actor.statusType = message.reader().readByte();
            actor.statusValue = message.reader().readShort();
            actor.statusTimer = message.reader().readShort();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void handleNameUpdate2(Packet2 message) {
        try {
            short serverId = message.reader().readShort();
            byte kind = message.reader().readByte();
            byte index = message.reader().readByte();

            Fighter target = Fighter.findByServerId(serverId, kind);
            // Any out-of-range bubble index, or an unknown target, drops the packet without an
            // error.
            if (target == null || index < 0 || index >= Strings.bubbleTexts.length) {
                return;
            }

            String rawMessage = Strings.bubbleTexts[index];
            rawMessage = GameMidlet.processText(rawMessage);

            target.bubbleText = rawMessage;

            // Only actor type 0 also echoes the bubble text into the chat panel. Other types show
            // only the bubble.
            switch (target.actorType) {
                case 0: {
                    String text = target.displayName + ": " + rawMessage;
                    Game.chatPanel.addMessage(Strings.chatChannel, "", text, (byte) 1, false);
                    break;
                }
            }
        } catch (Exception exception) {
        }
    }

    public static void handleTradeUpdate(Packet2 message) {
        try {
            byte action;
            if ((action = message.reader().readByte()) == 0) {
                // Action 0 creates a fresh panel and item list. Actions 1 and 2 assume action 0
                // has already run, or they fail on null references and are caught.
                WheelPanel.instance7 = new WheelPanel();
                WheelPanel.instance7.title = message.reader().readUTF();
                WheelPanel.instance7.show(Game.display);
                WheelPanel.instance7.items = null;
                ClientState.getInstance().enterWheelState((byte) 1);
                LuckyScreen.itemList = new ObjectList();
            } else if (action == 1) {
                LuckyScreen.itemList.clear();
                byte[] array = new byte[message.reader().readByte()];
                for (short index = 0; index < array.length; index++) {
                    byte b = message.reader().readByte();
                    byte b2 = message.reader().readByte();
                    short b3 = (short) message.reader().readShort();
                    int n = message.reader().readInt();
                    Actor actor = new Actor(b2, b3, b, n);
                    LuckyScreen.itemList.add(actor);
                    // Each item is read as byte, byte, short, int and then a slot-taken byte. The
                    // last byte goes into the array passed to setSlotTaken.
                    array[index] = message.reader().readByte();
                }
                WheelPanel.instance7.setSlotTaken(array);
                WheelPanel.instance7.refresh();
            } else if (action == 2) {
                int readValue;
                byte targetIndex = (byte) (readValue = message.reader().readByte());
                WheelPanel.instance7.setTargetIndex(targetIndex);
            }
            return;
        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public static void setModeSix() {
        Player.viewMode = 6;
    }

    public static void handleEventEffect(Packet2 message) {
        try {
            byte effectType = (byte) message.reader().readByte();
            short buffSeconds = (short) message.reader().readShort();
            short actorId = (short) message.reader().readShort();
            byte actorType = message.reader().readByte();
            // This byte is read only to keep the stream aligned, and its value is not used.
            message.reader().readByte();
            int effectValue = message.reader().readInt();

            Fighter fighter = Fighter.findByServerId(actorId, actorType);
            // Effect type 0xb (11) gets no spawned visual or buff, though case 11 below still
            // draws its number.
            if (fighter != null && effectType != 0xb) {
                GameScreen.spawnEffectB((short) 143, effectType, fighter.posX, fighter.posY - 50, (byte) 0, fighter);
                if (fighter == GameScreen.localPlayer) {
                    // The buff actor's id is effectType + 400, the same scheme handleSpawnUpdate
                    // uses. The buff lasts buffSeconds * 1000 milliseconds.
                    Actor actor = new Monster((short) (effectType+400), effectType, 1500);
                    GameWorld.addActor(actor);
                    Player.addBuff(actor.buffId, buffSeconds * 1000, true, (byte) 0);
                }
            }

            // The target block is always read, even when the effect type ignores it. This keeps
            // every packet the same length.
            short targetId = (short) message.reader().readShort();
            byte targetType = message.reader().readByte();
            byte conditionType = message.reader().readByte();
            int conditionValue = message.reader().readInt();
            Fighter targetFighter = Fighter.findByServerId(targetId, targetType);

            switch (effectType) {
                default:
                    return;
                case 0: {
                    if (fighter == null) {
                        return;
                    }
                    Effect2 effect = new Effect2(fighter, (short) 11, (short) effectValue);
                    fighter.effects.add(effect);
                    return;
                }
                case 1: {
                    if (fighter != null) {
                        GameScreen.addLine(effectValue, 0, fighter.posX, fighter.posY - fighter.height, (byte) 21);
                        return;
                    }
                    return;
                }
                case 2:
                case 10: {
                    if (targetFighter == null) {
                        return;
                    }
                    targetFighter.setCondition(conditionType, (short) conditionValue);
                    return;
                }
                case 3: {
                    if (targetFighter == null) {
                        return;
                    }
                    // The condition value is negated before display. For example, 30 is shown as
                    // -30.
                    GameScreen.addLine(-conditionValue, 0, targetFighter.posX, targetFighter.posY - targetFighter.height, (byte) 22);
                    return;
                }
                case 4: {
                    if (targetFighter == null) {
                        return;
                    }
                    GameScreen.addLine(-conditionValue, 0, targetFighter.posX, targetFighter.posY - targetFighter.height, (byte) 21);
                    return;
                }
                case 5: {
                    if (fighter == null) {
                        return;
                    }
                    Effect2 effect = new Effect2(fighter, (short) 12, (short) effectValue);
                    fighter.effects.add(effect);
                    return;
                }
                case 6: {
                    if (fighter != null) {
                        GameScreen.addLine(effectValue, 0, fighter.posX, fighter.posY - fighter.height, (byte) 21);
                        return;
                    }
                    return;
                }
                case 8:
                case 9: {
                    // Only the local player's kind-1 counters are zeroed.
                    if (fighter == null || fighter != GameScreen.localPlayer) {
                        return;
                    }
                    Enumeration enumeration = Player.statusMap.keys();

                    while (enumeration.hasMoreElements()) {
                        String varName = (String)enumeration.nextElement();
                        Counter counter = (Counter) Player.statusMap.get(varName);
                        if (counter.kind == 1) {
                            counter.count = 0;
                        }
                    }
                    return;
                }
                case 11: {
                    if (fighter != null) {
                        GameScreen.addLine(effectValue, 0, fighter.posX, fighter.posY - fighter.height, (byte) 21);
                        return;
                    }
                    return;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void handleSlotUpdate2(Packet2 message) {
        try {
            byte action;
            if ((action = message.reader().readByte()) == 0) {
                byte slot = message.reader().readByte();
                short x = (short) message.reader().readShort();
                short y = (short) message.reader().readShort();
                byte npcKind = message.reader().readByte();
                String name = message.reader().readUTF();
                short imageId = (short) message.reader().readShort();
                short frameId = (short) message.reader().readShort();
                short detail = (short) message.reader().readShort();
                NpcDef npcDef = new NpcDef(npcKind, x, y, name, frameId, imageId, detail);
                // A slot outside Player.items throws and is caught. Action 1 uses the same index
                // to clear the slot.
                Player.items[slot] = npcDef;
            }
            if (action == 1) {
                byte slot = message.reader().readByte();
                Player.items[slot] = null;
            }
            return;
        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public static void notifyMidlet() {
        GameMidlet.performAction();
    }

    public static void handleSpawnUpdate(Packet2 message) {
        try {
            // The monster table is allocated with 20 entries on first use.
            if (GameWorld.monsters == null) {
                GameWorld.monsters = new Monster[20];
            }
            byte kind = message.reader().readByte();
            byte ownerId = (byte) message.reader().readByte();
            // The first empty slot gets a new monster. A slot already holding the same kind only
            // has its owner updated. The scan stops at the first of these, so a kind is never
            // added twice before a gap. When all 20 slots hold other kinds, the packet is ignored.
            for (int i = 0; i < GameWorld.monsters.length; i++) {
                if (GameWorld.monsters[i] == null) {
                    GameWorld.monsters[i] = new Monster((short) (kind + 400), kind, 1500);
                    GameWorld.monsters[i].ownerId = ownerId;
                    Actor actor = GameWorld.monsters[i];
                    // Kinds 9 and 10 use aiMode 1. All other kinds use aiMode 6.
                    if (actor.kind == 9 || actor.kind == 10) {
                        actor.aiMode = 1;
                    } else {
                        actor.aiMode = 6;
                    }
                    return;
                }
                if (GameWorld.monsters[i].kind == kind) {
                    GameWorld.monsters[i].ownerId = ownerId;
                    return;
                }
            }
        } catch (Exception exception) {
        }
    }

    public static void handleFriendList(Packet2 message) {
        try {
            ObjectList list = new ObjectList();
            int count = message.reader().readByte();
            for (int j = 0; j < count; j++) {
                FriendInfo user = new FriendInfo();
                user.name = message.reader().readUTF();
                user.rank = message.reader().readShort();
                user.score = message.reader().readInt();
                list.add(user);
            }
            // The old list is cleared only after the new one has been fully read. A read failure
            // keeps the previous friends.
            GameWorld.friendList.clear();
            GameWorld.friendList = list;
        } catch (Exception exception) {
        }
    }

    public static void handleServerInfo(Packet2 message) {
        try {
            level = message.reader().readByte();
            lastMessage = message.reader().readUTF();
        } catch (Exception exception) {
        }
    }

    public static void handleInfoUpdate(Packet2 message) {
        try {
            GameScreen.lastDialog = new FriendInfo();
            GameScreen.lastDialog.id = message.reader().readShort();
            GameScreen.lastDialog.rank = message.reader().readShort();
            GameScreen.lastDialog.name = message.reader().readUTF();
            GameScreen.lastDialog.title = message.reader().readUTF();
            GameScreen.lastDialog.level = message.reader().readShort();
            GameScreen.lastDialog.mode = message.reader().readByte();
            GameScreen.lastDialog.flag = message.reader().readByte();
            GameScreen.lastDialog.exp = message.reader().readInt();
        } catch (Exception exception) {
        }
    }

    public static void handleQuestUpdate2(Packet2 message) {
        try {
            byte action;
            if ((action = message.reader().readByte()) == 0) {
                LuckyScreen.instance = new LuckyScreen();
                LuckyScreen.instance.show(Game.display);
                LuckyScreen.instance.items = null;
                ClientState.getInstance().enterLuckyState((byte) 3);
                LuckyScreen.itemList = new ObjectList();
            } else if (action == 1 || action == 2) {
                byte optionCount = message.reader().readByte();
                LuckyScreen.instance.layoutType = 0;
                // A count of exactly 9 selects layout 1. Every other count uses layout 0.
                if (optionCount == 9) {
                    LuckyScreen.instance.layoutType = 1;
                }
                LuckyScreen.instance.pageCount = 1;
                LuckyScreen.instance.cursor = 0;
                DialogOption[] options = new DialogOption[optionCount];
                // Options are filled from the last index down to 0, so the wire order is the
                // reverse of the display order.
                for (int i = optionCount - 1; i >= 0; i--) {
                    byte kind = message.reader().readByte();
                    String name = message.reader().readUTF();
                    short id = message.reader().readShort();
                    int value = message.reader().readInt();
                    byte flag = message.reader().readByte();
                    options[i] = new DialogOption((short) i, kind, name, 0, 0, id, flag);
                    options[i].value = value;
                }
                LuckyScreen.instance.setOptions(options);
            } else if (action == 3) {
                LuckyScreen.itemList.clear();
                int itemCount = message.reader().readByte();
                for (short index = 0; index < itemCount; index++) {
                    byte kind = message.reader().readByte();
                    short id = (short) message.reader().readShort();
                    Actor actor = new Actor(kind, id, index);
                    LuckyScreen.itemList.add(actor);
                }
                LuckyScreen.instance.refresh();
            }
            return;
        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Consumes one byte so the stream stays aligned, and ignores its value.
     */
    public static void handleIgnoredByte(Packet2 message) {
        try {
            message.reader().readByte();
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public static void handleAttributeUpdates(Packet2 message) {
        try {
            byte count = (byte) message.reader().readByte();
            for (int i = 0; i < count; i++) {
                short serverId = (short) message.reader().readShort();
                Fighter fighter = Fighter.findByServerId(serverId, (byte) 0);
                short bubbleId = (short) message.reader().readShort();
                byte bubbleType = (byte) message.reader().readByte();
                short duration = (short) message.reader().readShort();
                if (fighter != null) {
                    fighter.showBubble(bubbleId, bubbleType, duration);
                }
            }
            return;
        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public final void handleListMessages(Packet2 message) {
        try {
            ObjectList list = new ObjectList();
            byte action;
            if ((action = message.reader().readByte()) == 0) {
                byte count = message.reader().readByte();
                for (int i = 0; i < count; i++) {
                    short id = (short) message.reader().readShort();
                    String name = message.reader().readUTF();
                    // Names of 15 characters or more are cut to 12 characters plus "...". For
                    // example, a 15-character name becomes 15 visible characters.
                    if (name.length() >= 15) {
                        name = name.substring(0, 12) + "...";
                    }
                    short buttonValue = (short) message.reader().readShort();
                    short number = (short) message.reader().readShort();
                    Button button;
                    (button = new Button(name + " " + Strings.numberLabel + " " + number, 11, id, this)).setValue(buttonValue);
                    list.add(button);
                }
                Game.menu.showList(list, 2, Strings.listTitle);
            } else if (action == 4) {
                String notice = message.reader().readUTF();
                Game.showNotice(notice);
            } else if (action == 5) {
                short id = (short) message.reader().readShort();
                String name;
                if ((name = message.reader().readUTF()).length() >= 15) {
                    name = name.substring(0, 12) + "...";
                }
                short number = (short) message.reader().readShort();
                byte requestType = message.reader().readByte();
                EntityInfo.showRequest(id, (byte) 7, name + " " + Strings.numberLabel + " " + number, Strings.promptTitle, 5, requestType);
            } else if (action == 6) {
                // The count is a signed byte, so a value of 128 or more reads as negative and the
                // loop adds nothing.
                short count = message.reader().readByte();
                for (int i = 0; i < count; i++) {
                    short id = (short) message.reader().readShort();
                    String name = message.reader().readUTF();
                    short number = (short) message.reader().readShort();
                    EntityInfo info;
                    (info = new EntityInfo(id)).name = name;
                    info.label = Strings.numberLabel + number;
                    info.order = i;
                    list.add(info);
                }
                Battle.instance = new Battle((byte) 15, list, Strings.battleTitle, (byte) 0);
                Battle.instance.show(Game.display);
                Battle.instance.active = false;
            }
            return;
        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public static void handleFlagUpdate(Packet2 message) {
        try {
            Fighter fighter;
            // The short is read before the byte because Java evaluates arguments left to right,
            // and this matches the wire order.
            if ((fighter = Fighter.findByServerId((int) message.reader().readShort(), message.reader().readByte())) == null || fighter.canMove()) {
                return;
            }
            fighter.hairType = message.reader().readByte();
            fighter.armorType = message.reader().readByte();
            fighter.weaponType = message.reader().readByte();
        } catch (Exception exception) {
        }
    }

    public static void handleDialogOpen3(Packet2 message) {
        try {
            DialogData dialogData = new DialogData();
            String label = message.reader().readUTF();
            String body = message.reader().readUTF();
            // The layout is the same as in handleDialogWithTarget, but with no trailing target id
            // and kind.
            DialogOption[] options = new DialogOption[message.reader().readByte()];
            for (int i = 0; i < options.length; i++) {
                byte kind = message.reader().readByte();
                String name = message.reader().readUTF();
                short id = (short) message.reader().readShort();
                byte flag = (byte) message.reader().readByte();
                options[i] = new DialogOption((short) i, kind, name, 0, 0, id, flag);
                options[i].value = message.reader().readShort();
                options[i].flag = message.reader().readByte();
            }
            dialogData.setup((byte) 0, label, options, (byte) 0, body, null);
            Game.openDialog(dialogData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes one UTF string so the stream stays aligned, and ignores its value.
     */
    public static void handleIgnoredString(Packet2 message) {
        try {
            message.reader().readUTF();
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public static void resetScreen() {
        Game.chatPanel.selectTab(1);
        Game.chatPanel.attachTo(Game.mainScreen);
    }
}
