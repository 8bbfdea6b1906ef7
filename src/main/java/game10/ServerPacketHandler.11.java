/*
 * Decodes incoming server messages and applies them to the client's shared static state and
 * screens. Each handler that takes a Message reads fields from message.input() in a fixed order.
 * Many handlers start with an action byte that picks which group of fields follows, so every read
 * must match the sender's layout field for field. Results are not returned; they land in static
 * members of Player, ChatLog, GameScreen, PlayerEntity, LuckyScreen, LuckyWheel and Dialog. Some
 * flows take several messages: action 0 of the two wheel handlers creates the screen instance that
 * later actions then fill. Read failures are caught inside each handler, some printed and some
 * dropped silently, so a short message never propagates out.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

/**
 * Extends BaseCanvas; handleHealthChange and handleRankingUpdate are instance methods because they
 * use this object's bubbleOffset or pass the object to each trigger they build.
 */
public final class ServerPacketHandler extends BaseCanvas {

    /**
     * Vertical lift, in pixels, added to floating HP/MP texts; it cycles through 0, 10 and 20
     * across successive handleHealthChange calls.
     */
    private int bubbleOffset = 0;
    public static int none;
    public static ImageLoader[] entities;
    public static byte charTypeA;
    /**
     * Set by handleServerInfo together with pendingName.
     */
    public static byte charTypeB;
    public static String pendingName;

    /**
     * Action 0 replaces Player.maxLevelAttrs with a freshly read list of ShopItem records, action
     * 1 updates the price of the item with the given id, and action 2 resets the screen stack to
     * Game.graphics; every action first reads a short into Player.zeroCounter.
     */
    public static void handleListUpdate(Message message) {
        try {
            byte action = message.input().readByte();
            // Read for every action before the branch, so the action-specific fields start after
            // it.
            Player.zeroCounter = message.input().readShort();
            if (action == 0) {
                // The old list is cleared before the new one is read; if a read fails partway,
                // maxLevelAttrs stays as the emptied old list rather than a partial new one.
                Player.maxLevelAttrs.clear();
                ObjectList items = new ObjectList();
                byte count = message.input().readByte();

                for (int i = 0; i < count; ++i) {
                    // Each record is a short id, a UTF name and then two shorts; Java evaluates
                    // constructor arguments left to right, so the argument order here is the wire
                    // order.
                    items.add(new ShopItem(message.input().readShort(), message.input().readUTF(), message.input().readShort(), message.input().readShort()));
                }

                Player.maxLevelAttrs = items;
            } else if (action == 1) {
                short itemId = message.input().readShort();
                if (Player.maxLevelAttrs != null) {
                    for (int i = 0; i < Player.maxLevelAttrs.size(); ++i) {
                        ShopItem item;
                        if ((item = (ShopItem) Player.maxLevelAttrs.get(i)).itemId == itemId) {
                            item.price = message.input().readShort();
                        }
                    }
                }
            } else {
                // Any action other than 0, 1 or 2 leaves state untouched once the counter has been
                // read.
                if (action != 2) {
                    return;
                }

                // The stack is cleared before the push so Game.graphics ends up as its only entry.
                ScreenManager.getInstance().clear();
                ScreenManager.getInstance().push(Game.graphics);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Action 4 stores an int as the player's deathCount. Otherwise StatusPanel.instance is created
     * on first use and given a stat value: for action 5 an int read from the message, for any
     * other action the action byte itself, so action 2 calls updateStat(2).
     */
    public static void handleStatusUpdate(Message message) {
        try {
            byte action;
            if ((action = message.input().readByte()) == 4) {
                GameScreen.player.deathCount = message.input().readInt();
            } else {
                // Lazy creation keeps one panel alive across messages, so later updates reach the
                // same instance.
                if (StatusPanel.instance == null) {
                    StatusPanel.instance = new StatusPanel();
                }

                if (action == 5) {
                    int value = message.input().readInt();
                    StatusPanel.instance.updateStat(value);
                } else {
                    StatusPanel.instance.updateStat(action);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Action 0 fills an equipment slot from the message and action 1 empties one; the slot byte
     * indexes Player.equipment directly.
     */
    public static void handleSlotUpdate(Message message) {
        try {
            byte action;
            if ((action = message.input().readByte()) == 0) {
                byte slot = message.input().readByte();
                short itemId = message.input().readShort();
                short iconId = message.input().readShort();
                byte itemType = message.input().readByte();
                String itemName = message.input().readUTF();
                short statA = message.input().readShort();
                short statB = message.input().readShort();
                short statC = message.input().readShort();
                // The constructor takes the stats as statB, statA, statC, so the second short read
                // comes before the first.
                EquipmentItem item = new EquipmentItem(itemType, itemId, iconId, itemName, statB, statA, statC);
                Player.equipment[slot] = item;
            }

            // Action 0 also reaches this check and returns here, so only action 1 reads the second
            // slot byte.
            if (action != 1) {
                return;
            }

            byte slot = message.input().readByte();
            // An out-of-range slot throws here, and the catch below prints the trace.
            Player.equipment[slot] = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches the screen manager to mode 1 and pushes the main screen on top.
     */
    public static void resetDisplay() {
        Game.screens.setMode(1);
        Game.screens.push(Game.mainScreen);
    }

    /**
     * Dispatches on an action byte: 0 fills column 1 of ChatLog.slotFlags, 1 sets badge types on
     * player entities, 2 prepends a request line to the chat log, 3 sets the chat log's rectangle
     * and 4 sets its chat mode.
     */
    public static void handleMiscUpdate(Message message) {
        try {
            byte action;
            if ((action = message.input().readByte()) == 0) {
                byte count = message.input().readByte();

                for (int i = 0; i < count; ++i) {
                    // Only as many rows as slotFlags holds are written, so a larger count never
                    // writes past the array.
                    if (i < ChatLog.slotFlags.length) {
                        // The byte is widened with its sign, so a wire value of -1 is stored as
                        // the short -1.
                        ChatLog.slotFlags[i][1] = (short) message.input().readByte();
                    }
                }

                return;
            }

            if (action == 1) {
                byte count = message.input().readByte();

                for (int i = 0; i < count; ++i) {
                    short entityId = message.input().readShort();
                    byte badge = message.input().readByte();
                    PlayerEntity entity;
                    // Entities are looked up with type 1; when the id has no match the badge byte
                    // has still been read, so the following pairs stay aligned.
                    if ((entity = PlayerEntity.findById((int) entityId, (byte) 1)) != null) {
                        entity.badgeType = badge;
                    }
                }

                return;
            }

            if (action == 2) {
                byte labelIndex = message.input().readByte();
                byte requestType = message.input().readByte();
                String senderName = message.input().readUTF();
                // The request text is the sender name, then ": ", then the label chosen by
                // labelIndex; a sender "X" gives "X: " followed by that label.
                Request request = new Request(String.valueOf(String.valueOf(String.valueOf(senderName)).concat(": ")).concat(String.valueOf(String.valueOf(Strings.chatLabels[labelIndex]))), requestType);
                // Inserting at index 0 puts the newest request first.
                ChatLog.messages.insert(request, 0);
                return;
            }

            if (action == 3) {
                // Four shorts in the order left, top, width, height.
                ChatLog.left = message.input().readShort();
                ChatLog.top = message.input().readShort();
                ChatLog.width = message.input().readShort();
                ChatLog.height = message.input().readShort();
                return;
            }

            if (action != 4) {
                return;
            }

            ChatLog.chatMode = message.input().readByte();
        } catch (Exception e) {
        }

    }

    /**
     * Forwards the message to GameScreen.objFires for decoding, but only while Flags.stats is set;
     * otherwise the message is ignored.
     */
    public static void handleEffect(Message message) {
        try {
            if (!Flags.stats) {
                return;
            }

            // drop(1) is called before processing only while Game.frozen is set and the list holds
            // more than 20 entries, for example at 21.
            if (Game.frozen && GameScreen.objFires.size() > 20) {
                GameScreen.objFires.drop(1);
            }

            GameScreen.objFires.process(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets Player.state to 6.
     */
    public static void setMenuState() {
        Player.state = 6;
    }

    /**
     * Reads an entity id, an entity type and a text index, then stores the chosen chat text on the
     * entity. For entities of kind 0 it also shows that text in the chat window as "displayName:
     * text".
     */
    public static void handleNameUpdate(Message message) {
        try {
            short entityId = message.input().readShort();
            byte entityType = message.input().readByte();
            byte textIndex = message.input().readByte();
            PlayerEntity entity;
            // Returns early when the entity is not found or the index falls outside
            // Strings.chatTexts, so an out-of-range index never reaches the array.
            if ((entity = PlayerEntity.findById((int) entityId, entityType)) == null || textIndex < 0 || textIndex >= Strings.chatTexts.length) {
                return;
            }

            // The text is passed through GameMidlet.processText first, and the chat line below
            // uses that same processed string.
            String text = GameMidlet.processText(Strings.chatTexts[textIndex]);
            entity.chatText = text;
            // Only kind 0 entities get a chat-window line; others keep the text on the entity
            // alone.
            if (entity.kind != 0) {
                return;
            }

            Game.screens.showChat(Strings.chatTag, "", String.valueOf(String.valueOf(entity.displayName)).concat(String.valueOf(String.valueOf(": "))).concat(String.valueOf(String.valueOf(text))), (byte) 1, false);
        } catch (Exception e) {
        }

    }

    /**
     * Records a display name for an item template in nameTable, keyed by the template id as a
     * decimal string (id 37 becomes key "37"), and also through ItemTemplate.setName.
     */
    public static void handleSystemMessage(Message message) {
        try {
            short templateId = message.input().readShort();
            String name = message.input().readUTF();
            ItemTemplate.nameTable.put(new StringBuffer().append(templateId).toString(), name);
            ItemTemplate.setName(templateId, name);
        } catch (Exception e) {
        }

    }

    /**
     * Sets stun ticks and left/right damage for the type 0 entity with the given id; when no such
     * entity exists those three fields are left unread.
     */
    public static void handleStatusValues(Message message) {
        try {
            short entityId = message.input().readShort();
            PlayerEntity entity;
            if ((entity = PlayerEntity.findById((int) entityId, (byte) 0)) == null) {
                return;
            }

            entity.stunTicks = message.input().readByte();
            entity.damageLeft = message.input().readShort();
            entity.damageRight = message.input().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies HP and, for entity types other than 1, MP figures to an entity. It spawns floating
     * numbers or text for nonzero changes, clears state 4 on an entity whose HP is positive, and
     * copies HP into the matching party member.
     */
    public final void handleHealthChange(Message message) {
        try {
            short entityId = message.input().readShort();
            byte entityType = message.input().readByte();
            PlayerEntity entity;
            // A missing or dying entity ends the handler before any further field is read.
            if ((entity = PlayerEntity.findById((int) entityId, entityType)) != null && !entity.isDying()) {
                byte displayMode = message.input().readByte();
                // The wire order is display mode, base HP, new HP, then HP delta; base HP is
                // stored even when the delta is zero.
                entity.baseHp = message.input().readInt();
                int newHp = message.input().readInt();
                int hpDelta;
                // realHp changes only when the delta is nonzero; a zero delta keeps the old value
                // and spawns nothing.
                if ((hpDelta = message.input().readInt()) != 0) {
                    String hpText = String.valueOf(hpDelta);
                    // Positive deltas get a leading plus sign, so 15 becomes "+15"; negative ones
                    // already carry "-" from String.valueOf.
                    if (hpDelta > 0) {
                        StringBuffer buffer = new StringBuffer("+");
                        hpText = buffer.append(hpDelta).toString();
                    }

                    entity.realHp = newHp;
                    // Display mode 1 uses the numeric popup at the entity's head height. Any other
                    // mode uses a text bubble 12 pixels to the left, three quarters of the way up
                    // the body, lifted by bubbleOffset.
                    if (displayMode == 1) {
                        GameScreen.spawnNumber(hpDelta, 0, entity.x, entity.y - entity.bodyHeight, (byte) 20);
                    } else {
                        // bodyHeight / 4 * 3 divides first in integer arithmetic, so a height of
                        // 50 gives 12 * 3 = 36, not 37.
                        GameScreen.spawnText(hpText, entity.x - 12, entity.y - entity.bodyHeight / 4 * 3 - this.bubbleOffset, (byte) 3);
                    }
                }

                // This uses realHp as updated above, so a heal that arrives for an entity in state
                // 4 clears that state.
                if (entity.state == 4 && entity.realHp > 0) {
                    entity.clearState();
                }

                // Party members are matched only for type 0 entities; the first member with the
                // same id receives newHp, base HP and level, and the search stops there.
                for (int i = 0; i < Player.partyList.size(); ++i) {
                    Player2 member;
                    if ((member = (Player2) Player.partyList.get(i)).id == entityId && entityType == 0) {
                        member.applyDamage(newHp, entity.baseHp, entity.levelNumber);
                        break;
                    }
                }

                // Type 1 entities carry no MP block, so for them the message ends after the HP
                // fields.
                if (entityType != 1) {
                    entity.baseMp = message.input().readInt();
                    int newMp = message.input().readInt();
                    int mpDelta;
                    if ((mpDelta = message.input().readInt()) != 0) {
                        String mpText = String.valueOf(mpDelta);
                        if (mpDelta > 0) {
                            StringBuffer buffer = new StringBuffer("+");
                            mpText = buffer.append(mpDelta).toString();
                        }

                        entity.savedMp = newMp;
                        // MP text sits 12 pixels to the right, the mirror of the HP text's 12
                        // pixels to the left, so both can show at once.
                        GameScreen.spawnText(mpText, entity.x + 12, entity.y - entity.bodyHeight / 4 * 3 - this.bubbleOffset, (byte) 4);
                    }
                }

                // Stagger successive floating texts so they do not overlap.
                this.bubbleOffset += 10;
                // Trace: starting from 0, successive calls leave 10, 20, then 30, which resets to
                // 0, so the offsets used repeat as 0, 10, 20.
                if (this.bubbleOffset > 20) {
                    this.bubbleOffset = 0;
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a target block (action, duration, target id and type, one ignored byte, amount) and
     * then a source block (id, type, effect type, effect value). The action then selects whether
     * to attach an Effect, spawn a number, or change the source entity or the player's status
     * table.
     */
    public static void handleActionEffect(Message message) {
        try {
            byte action = message.input().readByte();
            short duration = message.input().readShort();
            short targetId = message.input().readShort();
            byte targetType = message.input().readByte();
            // This byte is read and discarded so that the amount int lines up.
            message.input().readByte();
            int amount = message.input().readInt();
            PlayerEntity target;
            // Action 11 skips the effect sprite and the summon entry, but its switch case below
            // still spawns a number.
            if ((target = PlayerEntity.findById((int) targetId, targetType)) != null && action != 11) {
                GameScreen.spawnEffect((short) 143, action, target.x, target.y - 50, (byte) 0, target);
                if (target == GameScreen.player) {
                    Item summon;
                    // The summon id is action + 400, so action 3 yields 403; that id is logged in
                    // ChatLog and also passed to Player.startAction.
                    ChatLog.addEntry(summon = new Summon((short) (action + 400), action, 1500));
                    // The duration is multiplied by 1000, so 5 becomes 5000.
                    Player.startAction(summon.ownerId, duration * 1000, true, (byte) 0);
                }
            }

            // The source block is read even when the target was not found, so the switch always
            // has both halves.
            short sourceId = message.input().readShort();
            byte sourceType = message.input().readByte();
            byte effectType = message.input().readByte();
            int effectValue = message.input().readInt();
            Effect effect;
            PlayerEntity source = PlayerEntity.findById((int) sourceId, sourceType);
            switch (action) {
                case 0:
                    if (target != null) {
                        // Actions 0 and 5 differ only in the effect code they attach, 11 versus
                        // 12, each with the amount as its value.
                        effect = new Effect(target, (short) 11, (short) amount);
                        target.specialEffects.add(effect);
                    }
                    break;
                case 1:
                    if (target != null) {
                        GameScreen.spawnNumber(amount, 0, target.x, target.y - target.bodyHeight, (byte) 21);
                    }
                    break;
                case 2:
                // Actions 2 and 10 apply the source block's effect type and value to the source
                // entity itself.
                case 10:
                    if (source != null) {
                        source.applyEffect(effectType, (short) effectValue);
                    }
                    break;
                default:
                    break;
                case 3:
                    if (source != null) {
                        // The value is negated for display, so 30 shows as -30; action 3 uses
                        // popup style 22 and action 4 uses style 21.
                        GameScreen.spawnNumber(-effectValue, 0, source.x, source.y - source.bodyHeight, (byte) 22);
                    }
                    break;
                case 4:
                    if (source != null) {
                        GameScreen.spawnNumber(-effectValue, 0, source.x, source.y - source.bodyHeight, (byte) 21);
                    }
                    break;
                case 5:
                    if (target != null) {
                        effect = new Effect(target, (short) 12, (short) amount);
                        target.specialEffects.add(effect);
                    }
                    break;
                case 6:
                    if (target != null) {
                        GameScreen.spawnNumber(amount, 0, target.x, target.y - target.bodyHeight, (byte) 21);
                    }
                    break;
                case 8:
                case 9:
                    // Statuses are reset only when the target is the local player: every entry of
                    // Player.statusTable with active equal to 1 has its value set to 0, and the
                    // rest are untouched.
                    if (target != null && target == GameScreen.player) {
                        Enumeration keys = Player.statusTable.keys();

                        while (keys.hasMoreElements()) {
                            Variable status;
                            if ((status = (Variable) Player.statusTable.get((String) keys.nextElement())).active == 1) {
                                status.value = 0;
                            }
                        }
                    }
                    break;
                // As the last case, 11 needs no break; an action with no case, such as 7, reaches
                // default and does nothing.
                case 11:
                    if (target != null) {
                        GameScreen.spawnNumber(amount, 0, target.x, target.y - target.bodyHeight, (byte) 21);
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a summon of the given kind and level in ChatLog.summons, a 20-slot array created on
     * first use.
     */
    public static void handleMonsterSpawn(Message message) {
        try {
            byte kind;
            if (ChatLog.summons == null) {
                ChatLog.summons = new Summon[20];
            }

            kind = message.input().readByte();
            byte level = message.input().readByte();

            // The scan stops at the first slot that is empty or already holds this kind. An empty
            // slot gets a new summon, and a same-kind slot only has its level updated; if all 20
            // slots hold other kinds, nothing is recorded.
            for (int i = 0; i < ChatLog.summons.length; ++i) {
                if (ChatLog.summons[i] == null) {
                    // As in handleActionEffect, the id is kind + 400.
                    ChatLog.summons[i] = new Summon((short) (kind + 400), kind, 1500);
                    ChatLog.summons[i].level = level;
                    Item summon;
                    // Kinds 9 and 10 start in state 1, and every other kind starts in state 6.
                    if ((summon = ChatLog.summons[i]).kind != 9 && summon.kind != 10) {
                        summon.state = 6;
                    } else {
                        summon.state = 1;
                    }

                    return;
                }

                if (ChatLog.summons[i].kind == kind) {
                    ChatLog.summons[i].level = level;
                    break;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Stores the received byte in charTypeB and the string in pendingName; charTypeA is not
     * touched here.
     */
    public static void handleServerInfo(Message message) {
        try {
            charTypeB = message.input().readByte();
            pendingName = message.input().readUTF();
        } catch (Exception e) {
        }

    }

    /**
     * Drives LuckyScreen. Action 0 creates a fresh screen and an empty wheel list, actions 1 and 2
     * deliver a prize list and start the screen, and action 3 fills the wheel items. Actions 1 to
     * 3 depend on action 0 having created LuckyScreen.instance and wheelItems first.
     */
    public static void handleTaskUpdate2(Message message) {
        try {
            byte action;
            if ((action = message.input().readByte()) == 0) {
                LuckyScreen.instance = new LuckyScreen();
                // The new screen is painted once with Game.graphics before its prizes are reset to
                // null.
                LuckyScreen.instance.paint(Game.graphics);
                LuckyScreen.instance.prizes = null;
                HudPanel.getInstance().setPhase((byte) 3);
                LuckyScreen.wheelItems = new ObjectList();
                return;
            }

            if (action != 1 && action != 2) {
                if (action == 3) {
                    LuckyScreen.wheelItems.clear();
                    byte count = message.input().readByte();

                    // Each wheel item gets its loop index as its third constructor argument, so
                    // items are numbered from 0 to count minus 1 in wire order.
                    for (short i = 0; i < count; ++i) {
                        byte itemType = message.input().readByte();
                        short itemId = message.input().readShort();
                        Item item = new Item(itemType, itemId, i);
                        LuckyScreen.wheelItems.add(item);
                    }

                    LuckyScreen.instance.layoutWheel();
                }

                return;
            }

            byte count = message.input().readByte();
            LuckyScreen.instance.choice = 0;
            // A count of exactly 9 sets choice to 1; any other count leaves it at 0.
            if (count == 9) {
                LuckyScreen.instance.choice = 1;
            }

            LuckyScreen.instance.state = 1;
            LuckyScreen.instance.timer = 0;
            MenuItem[] prizes = new MenuItem[count];

            // Prizes are filled from the end: with a count of 3, the first record read goes to
            // index 2 and the last to index 0, and each MenuItem's id is its array index.
            for (int i = count - 1; i >= 0; i--) {
                byte itemType = message.input().readByte();
                String itemName = message.input().readUTF();
                short iconId = message.input().readShort();
                int value = message.input().readInt();
                byte flag = message.input().readByte();
                prizes[i] = new MenuItem((short) i, itemType, itemName, 0, 0, iconId, flag);
                prizes[i].value = value;
            }

            LuckyScreen.instance.setPrizes(prizes);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the pattern of handleTaskUpdate2 for LuckyWheel.instance6. Action 0 creates the
     * wheel with a UTF message, action 1 reads items together with their revealed flags, and
     * action 2 selects an entry; actions 1 and 2 depend on action 0 having run first.
     */
    public static void handleCraftUpdate(Message message) {
        try {
            byte action;
            if ((action = message.input().readByte()) == 0) {
                (LuckyWheel.instance6 = new LuckyWheel()).message = message.input().readUTF();
                LuckyWheel.instance6.paint(Game.graphics);
                LuckyWheel.instance6.prizes = null;
                HudPanel.getInstance().setState((byte) 1);
                // The wheel uses LuckyScreen.wheelItems as its item list, so this resets the list
                // that both wheel handlers share.
                LuckyScreen.wheelItems = new ObjectList();
                return;
            }

            if (action != 1) {
                if (action == 2) {
                    byte selection = message.input().readByte();
                    LuckyWheel.instance6.select(selection);
                }

                return;
            }

            LuckyScreen.wheelItems.clear();
            byte count;
            byte[] revealed = new byte[count = message.input().readByte()];

            for (short i = 0; i < count; ++i) {
                // Unlike handleTaskUpdate2, the slot position comes from the message rather than
                // the loop index, and each item also carries an int value.
                byte slot = message.input().readByte();
                byte itemType = message.input().readByte();
                short itemId = message.input().readShort();
                int value = message.input().readInt();
                Item item = new Item(itemType, itemId, slot, value);
                LuckyScreen.wheelItems.add(item);
                // revealed[i] lines up with the i-th item added, not with its slot byte.
                revealed[i] = message.input().readByte();
            }

            // The revealed flags are set before layoutWheel runs.
            LuckyWheel.instance6.setRevealed(revealed);
            LuckyWheel.instance6.layoutWheel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Action 0 shows a menu of ranked entries, 4 shows a message, 5 opens a popup for one entry,
     * and 6 builds a member dialog that starts hidden.
     */
    public final void handleRankingUpdate(Message message) {
        try {
            ObjectList entries = new ObjectList();
            byte action;
            byte count;
            if ((action = message.input().readByte()) == 0) {
                count = message.input().readByte();

                for (int i = 0; i < count; ++i) {
                    short entryId = message.input().readShort();
                    String name;
                    // Long names are shortened for display.
                    if ((name = message.input().readUTF()).length() >= 15) {
                        // A 20-character name becomes its first 12 characters plus "...", 15 in
                        // all; a 14-character name is kept whole.
                        name = new StringBuffer(String.valueOf(name.substring(0, 12))).append("...").toString();
                    }

                    short value = message.input().readShort();
                    short level = message.input().readShort();
                    ActionTrigger trigger;
                    (trigger = new ActionTrigger(new StringBuffer(String.valueOf(name)).append(" ").append(Strings.levelLabel).append(" ")
                            .append(level).toString(), 11, entryId, this)).setValue(value);
                    // Each trigger is labelled "name level-label level" and receives this object,
                    // so the method needs an instance.
                    entries.add(trigger);
                }

                Game.menuPanel.show(entries, 2, Strings.shopTitle);
                return;
            }

            if (action == 4) {
                Game.showMessage(message.input().readUTF());
                return;
            }

            if (action == 5) {
                short entryId = message.input().readShort();
                String name;
                if ((name = message.input().readUTF()).length() >= 15) {
                    name = new StringBuffer(String.valueOf(name.substring(0, 12))).append("...").toString();
                }

                short level = message.input().readShort();
                count = message.input().readByte();
                // Here count is the last byte of the message, and it is passed as the popup's
                // final argument.
                Player2.showPopup(entryId, (byte) 7,
                        new StringBuffer(String.valueOf(name)).append(" ").append(Strings.levelLabel).append(" ").append(level)
                        .toString(), Strings.rankTitle, 5, count);
                return;
            }

            if (action != 6) {
                return;
            }

            count = message.input().readByte();

            for (int i = 0; i < count; ++i) {
                short memberId = message.input().readShort();
                String name = message.input().readUTF();
                short level = message.input().readShort();
                Player2 member;
                (member = new Player2(memberId)).name = name;
                // Unlike the action 0 labels, no space separates Strings.levelLabel from the level
                // here.
                member.title = new StringBuffer(String.valueOf(Strings.levelLabel)).append(level).toString();
                // index records each member's position in the message.
                member.index = i;
                entries.add(member);
            }

            (Dialog.instance = new Dialog((byte) 15, entries, Strings.menuTitle, (byte) 0)).paint(Game.graphics);
            // The dialog is painted once on creation and then marked not visible.
            Dialog.instance.visible = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a mode 0 ChoiceDialog from a title, body text and an item list, then shows it through
     * Game.showChoice.
     */
    public static void handleDialogOpen(Message message) {
        try {
            ChoiceDialog dialog = new ChoiceDialog();
            String title = message.input().readUTF();
            String text = message.input().readUTF();
            byte count;
            MenuItem[] items = new MenuItem[count = message.input().readByte()];

            for (int i = 0; i < count; ++i) {
                byte itemType = message.input().readByte();
                String itemName = message.input().readUTF();
                short iconId = message.input().readShort();
                byte itemFlag = message.input().readByte();
                items[i] = new MenuItem((short) i, itemType, itemName, 0, 0, iconId, itemFlag);
                // Each item carries a trailing short value and a trailing flag byte after its four
                // constructor fields; that trailing byte is assigned to flag after construction.
                items[i].value = message.input().readShort();
                items[i].flag = message.input().readByte();
            }

            dialog.init((byte) 0, title, items, (byte) 0, text, null);
            Game.showChoice(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same item layout as handleDialogOpen, followed by a task short and a task type
     * byte. The dialog is built in mode 1 with a task item labelled with the title and is shown
     * through Game.showTaskChoice.
     */
    public static void handleDialogWithTask(Message message) {
        try {
            ChoiceDialog dialog = new ChoiceDialog();
            String title = message.input().readUTF();
            String text = message.input().readUTF();
            byte count;
            MenuItem[] items = new MenuItem[count = message.input().readByte()];

            for (int i = 0; i < count; ++i) {
                byte itemType = message.input().readByte();
                String itemName = message.input().readUTF();
                short iconId = message.input().readShort();
                byte itemFlag = message.input().readByte();
                items[i] = new MenuItem((short) i, itemType, itemName, 0, 0, iconId, itemFlag);
                items[i].value = message.input().readShort();
                items[i].flag = message.input().readByte();
            }

            short taskValue = message.input().readShort();
            // The task item is created with -1 as its second argument and the task short as its
            // third.
            byte taskType = message.input().readByte();
            Item task;
            (task = new Item(taskType, (short) -1, taskValue)).label = title;
            dialog.init((byte) 1, title, items, (byte) 0, text, task);
            Game.showTaskChoice(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates to GameMidlet.reloadResources.
     */
    public static void reloadResources() {
        GameMidlet.reloadResources();
    }

    /**
     * Replaces ChatLog.entries with a list of records, each holding a name, a level and a value.
     */
    public static void handleListReplace(Message message) {
        try {
            ObjectList entries = new ObjectList();
            byte count = message.input().readByte();

            for (int i = 0; i < count; ++i) {
                CharacterData entry;
                (entry = new CharacterData()).name = message.input().readUTF();
                entry.level = message.input().readShort();
                entry.value = message.input().readInt();
                entries.add(entry);
            }

            // The new list is read in full before the old one is cleared, so a failed read leaves
            // ChatLog.entries as it was.
            ChatLog.entries.clear();
            ChatLog.entries = entries;
        } catch (Exception e) {
        }

    }

    /**
     * GameScreen.playerInfo is replaced before the reads, so a read failure leaves a partly filled
     * record in place.
     */
    public static void handleInfoUpdate(Message message) {
        try {
            (GameScreen.playerInfo = new CharacterData()).id = message.input().readShort();
            GameScreen.playerInfo.level = message.input().readShort();
            GameScreen.playerInfo.name = message.input().readUTF();
            GameScreen.playerInfo.title = message.input().readUTF();
            GameScreen.playerInfo.power = message.input().readShort();
            GameScreen.playerInfo.kind = message.input().readByte();
            GameScreen.playerInfo.rank = message.input().readByte();
            GameScreen.playerInfo.stamp = message.input().readInt();
        } catch (Exception e) {
        }

    }

    /**
     * The id short is read before the type byte because Java evaluates arguments left to right; a
     * missing or dying entity leaves the three effect bytes unread.
     */
    public static void handleFlagUpdate(Message message) {
        try {
            PlayerEntity entity;
            if ((entity = PlayerEntity.findById((int) message.input().readShort(), message.input().readByte())) == null || entity.isDying()) {
                return;
            }

            entity.topEffect = message.input().readByte();
            entity.bottomEffect = message.input().readByte();
            entity.skillBuff = message.input().readByte();
        } catch (Exception e) {
        }

    }

    /**
     * Each record holds an id, status id, level and time; all four are read even when the entity
     * is absent, so later records stay aligned.
     */
    public static void handleBatchUpdate(Message message) {
        try {
            byte count = message.input().readByte();

            for (int i = 0; i < count; ++i) {
                PlayerEntity entity = PlayerEntity.findById((int) message.input().readShort(), (byte) 0);
                short statusId = message.input().readShort();
                byte statusLevel = message.input().readByte();
                short statusTime = message.input().readShort();
                if (entity != null) {
                    entity.applyStatusEffect(statusId, statusLevel, statusTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads and discards one UTF string, ignoring a failed read.
     */
    public static void skipString(Message message) {
        try {
            message.input().readUTF();
        } catch (Exception e) {
        }

    }

    /**
     * Reads and discards one byte, ignoring a failed read.
     */
    public static void skipByte(Message message) {
        try {
            message.input().readByte();
        } catch (Exception e) {
        }

    }
}
