/*
 * Turns server messages into client state changes: each handler reads its fields from the
 * message's input stream in a fixed order, then updates static game state such as actors, HUD,
 * loading screen and the trade, group or guild windows, or opens a screen. Field order must match
 * the sender's layout exactly, because a skipped or extra read shifts every later field. Nearly
 * every handler swallows exceptions, so a short or malformed message keeps whatever was updated
 * before the failure. Loading works in steps: handleResourceFile collects files into
 * ResourceStore, handleLoadingMessage shows progress text, and finishLoading passes the collected
 * files to the loading screen and completes the loader. The two trade handlers share
 * Inventory.current and Inventory.slots and create a window lazily before any sub-action other
 * than 7.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

// -----------------------------------------------------------------------
// ServerPacketHandler
// Handles incoming packets from the server.
// -----------------------------------------------------------------------
public final class ServerPacketHandler extends BaseHandler {
    public static boolean active;
    /**
     * Overwritten by the last short of sub-action 1 in both handleTradeMessage and
     * handleTradeUpdate.
     */
    private static short mapWidth;
    public static int mode;

    // Quest progress line: "label name: current/required"
    public static void handleQuestProgress(Message msg) {
        // The four fields are always read in the order target id, target type, current count,
        // required count, before any lookup.
        try {
            short targetId = msg.input().readShort();
            byte targetType = msg.input().readByte();
            short current = msg.input().readShort();
            short required = msg.input().readShort();
            TextStyle style = TextStyle.normal;
            // Counts at or above the goal switch to the highlight style, e.g. 5/5 or 6/5 is
            // highlighted and 4/5 stays normal.
            if (current >= required) {
                style = TextStyle.highlight;
            }
            if (targetType == 1) {
                // The id is narrowed to a byte before widening, so only its low 8 bits pick the
                // monster: id 300 becomes 44.
                MonsterTemplate monster = MonsterData.get((int) (byte) targetId);
                Hud.showMessage(new StringBuffer(String.valueOf(Strings.questKillLabel)).append(" ").append(monster.name).append(": ")
                        .append(current).append("/").append(required).toString(), style);
                return;
            }
            // Only type 5 reaches the item line; other types are dropped silently, and a negative
            // id throws an exception that the catch absorbs.
            if (targetType != 5 || targetId >= QuestItems.names.length) {
                return;
            }
            Hud.showMessage(new StringBuffer(String.valueOf(Strings.questItemLabel)).append(" ").append(QuestItems.names[targetId]).append(": ")
                    .append(current).append("/").append(required).toString(), style);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void handleEffect(Message msg) {
        try {
            // Layout is actor id, actor type, then the x and y where the effect is drawn.
            short actorId = msg.input().readShort();
            byte actorType = msg.input().readByte();
            short posX = msg.input().readShort();
            short posY = msg.input().readShort();
            Actor actor;
            // The position fields are already consumed, so an unknown or removed actor just ends
            // the handler.
            if ((actor = Actor.find((int) actorId, actorType)) == null || actor.isRemoved()) {
                return;
            }
            // Spawns effect 56 at the server-given position, bound to the actor and its kind.
            World.spawnEffect((short) 56, 0, posX, posY, actorId, actorType, (byte) actor.kind, actor);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleSkill(Message msg) {
        try {
            // The actor is resolved before the skill fields are read; if it is missing, the rest
            // of the message is never parsed.
            short actorId = msg.input().readShort();
            byte actorType = msg.input().readByte();
            new StringBuffer("SkillSpec cat = ").append(actorType).toString();
            ObjectList targets = new ObjectList();
            ObjectList points = new ObjectList();
            Actor actor;
            if ((actor = Actor.find((int) actorId, actorType)) == null || actor.isRemoved()) {
                return;
            }
            // Fields after the actor: skill id, skill level, then a cast mode byte; the Target is
            // built from the actor found, not from message data.
            short skillId = msg.input().readShort();
            Target target = new Target(actor.actorId, actor.actorType);
            short skillLevel = msg.input().readShort();
            byte castMode = msg.input().readByte();
            // Two skill ids only spawn visual effects and never reach castSkill; every other id is
            // cast through a Skill object.
            switch (skillId) {
                case 10014:
                    // The remaining fields are left unread; the effect is placed at 0,0 and bound
                    // to the actor.
                    World.spawnEffect((short) 69, 0, 0, 0, actorId, actorType, (byte) actor.kind, actor);
                    return;
                case 10016:
                    {
                        // These two shorts take the place of the area coordinates read by the
                        // default branch and are discarded, so the point list starts at the same
                        // offset.
                        msg.input().readShort();
                        msg.input().readShort();
                        byte pointCount = msg.input().readByte();
                        // A zero or negative count (a byte above 127 reads negative) spawns no
                        // effects.
                        for (int i = 0; i < pointCount; i++) {
                            TilePoint point = new TilePoint(msg.input().readShort(), msg.input().readShort());
                            // One effect 70 is spawned per received point, at that point's
                            // coordinates.
                            World.spawnEffect((short) 70, 0, point.x, point.y, actorId, actorType, (byte) actor.kind, actor);
                        }
                        return;
                    }
                default:
                    {
                        // Any mode other than 0 or 2 is turned into 0, e.g. 1 or 3 becomes 0.
                        if (castMode != 0 && castMode != 2) {
                            castMode = 0;
                        }
                        Skill skill;
                        (skill = new Skill((short) -1, skillId)).setup((byte) 2, (short) 0, skillLevel);
                        short areaX = msg.input().readShort();
                        short areaY = msg.input().readShort();
                        // Each point is two shorts, x then y, collected in the list passed to
                        // setTargets.
                        byte pointCount = msg.input().readByte();
                        for (int i = 0; i < pointCount; i++) {
                            points.add(new TilePoint(msg.input().readShort(), msg.input().readShort()));
                        }
                        // The area coordinates, point list and normalised mode are all given to
                        // the skill before the cast.
                        skill.setTargets(areaX, areaY, points, castMode);
                        // The target list holds only the Target built from the casting actor.
                        targets.add(target);
                        actor.castSkill(skill, targets);
                        break;
                    }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleHpUpdate(Message msg) {
        try {
            short actorId = msg.input().readShort();
            byte actorType = msg.input().readByte();
            // Layout: actor id, type, new hp and max hp as ints, then an effect id and an effect
            // parameter as shorts.
            int hp = msg.input().readInt();
            int maxHp = msg.input().readInt();
            short effectId = msg.input().readShort();
            short effectParam = msg.input().readShort();
            Actor actor;
            // All fields are read first, so an unknown actor leaves no unread data before
            // returning.
            if ((actor = Actor.find((int) actorId, actorType)) == null || actor.isRemoved()) {
                return;
            }
            // Max HP is replaced even when HP does not change.
            actor.maxHp = maxHp;
            new StringBuffer("add hp eff name=").append(actor.name).append(" maxhp=").append(actor.maxHp).toString();
            // The delta is computed from the old hp, so a drop from 100 to 80 gives "-20" from the
            // int's own sign, and a rise from 80 to 100 gets an explicit "+20".
            String delta = new StringBuffer().append(hp - actor.hp).toString();
            if (hp > actor.hp) {
                delta = new StringBuffer("+").append(hp - actor.hp).toString();
            }
            // floating text above the actor showing the HP change
            if (hp - actor.hp != 0) {
                // Shown only for a real change, three quarters of the actor's height above its y;
                // with integer division a height of 50 gives 50/4 = 12, times 3 = 36.
                World.showFloatingText(delta, actor.x, actor.y - actor.height / 4 * 3, (byte) 3);
            }
            // The new hp is stored only after the delta is built; storing it earlier would make
            // every delta zero and hide the floating text.
            actor.hp = hp;
            // An effect id of -1 means no effect is attached.
            if (effectId != -1) {
                actor.addEffect(effectId, effectParam);
            }
            // The camera recentres only when the updated actor is the local player.
            if (actor == World.player) {
                Camera.getInstance().centerOn((short) actor.x, (short) actor.y);
            }
            new StringBuffer("nhan update HP=").append(hp).append("  ").append(maxHp).append(" ideff = ")
                    .append(effectId).toString();
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleResourceFile(Message msg) {
        try {
            // The counter is incremented before reading, so it counts a file even if the read then
            // fails.
            LoadingScreen.fileCount++;
            String fileName = msg.input().readUTF();
            // Everything after the UTF name is taken as file content, sized by available().
            byte[] data = new byte[msg.input().available()];
            msg.input().read(data);
            // Files accumulate in the shared ResourceStore until finishLoading collects them.
            ResourceStore.instance.add(new ResourceFile(fileName, data));
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleLoadingMessage(Message msg) {
        try {
            String text = msg.input().readUTF();
            // translations holds key/value pairs: replace a matching key by the entry after it
            for (int i = 0; i + 1 < Strings.translations.length; i += 2) {
                if (text.compareTo(Strings.translations[i]) == 0) {
                    text = Strings.translations[i + 1];
                    break;
                }
            }
            // The text, translated or not, is shown after the loading prefix.
            LoadingScreen.setMessage(new StringBuffer(String.valueOf(Strings.loadingPrefix)).append(text).toString());
            // The short that follows the text is passed as the second argument, with 0 as the
            // first.
            LoadingScreen.setProgress(0, msg.input().readShort());
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Sets the done message, moves the loading screen to state 3, takes all stored files collected
     * by handleResourceFile and then completes the resource loader, in that order.
     */
    public static void finishLoading() {
        try {
            LoadingScreen.setMessage(Strings.loadingDone);
            LoadingScreen.state = 3;
            LoadingScreen.files = ResourceStore.instance.getAll();
            Game.resourceLoader.complete();
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleListIds(Message msg) {
        try {
            byte count;
            // A zero or negative count (a byte above 127 reads negative) hides the list and clears
            // selection and cursor, keeping the old id array.
            if ((count = msg.input().readByte()) <= 0) {
                Hud.listVisible = false;
                Player.listSelection = -1;
                Hud.listCursor = -1;
                return;
            }
            Hud.listVisible = true;
            Player.listSelection = -1;
            // A new array of exactly count ids replaces the previous list; the selection is reset
            // so it cannot point past the new length.
            Player.listIds = new short[count];
            for (int i = 0; i < count; i++) {
                Player.listIds[i] = msg.input().readShort();
            }
            // The timer and cursor are reset only once all ids have been read.
            Hud.listTimer = 30;
            Hud.listCursor = -1;
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void handleActorInfo(Message msg) {
        try {
            Actor actor;
            (actor = new Actor()).name = msg.input().readUTF();
            actor.maxHp = msg.input().readInt();
            actor.maxMp = msg.input().readInt();
            actor.hp = msg.input().readInt();
            actor.mp = msg.input().readInt();
            actor.attack = msg.input().readShort();
            actor.defense = msg.input().readShort();
            actor.setHead(msg.input().readShort());
            actor.setBody(msg.input().readShort());
            short badgeIcon;
            // Badge color and text are present only when the icon id is non-negative; otherwise
            // the next field is the slot count.
            if ((badgeIcon = msg.input().readShort()) >= 0) {
                actor.badge = new Badge();
                actor.badge.iconId = badgeIcon;
                actor.badge.color = msg.input().readShort();
                // The badge text passes through GameMidlet.decodeText before it is stored.
                String badgeText = GameMidlet.decodeText(msg.input().readUTF());
                actor.badge.text = badgeText;
            }
            byte slotCount;
            // All slots start at -1, so a slot sent as empty stays -1 in the array given to
            // setEquipment.
            short[] equipIds = new short[slotCount = msg.input().readByte()];
            for (int i = 0; i < equipIds.length; i++) {
                equipIds[i] = -1;
            }
            for (int i = 0; i < slotCount; i++) {
                // Each slot begins with a flag; only 1 is followed by item data and a short id,
                // and any other value means an empty slot with nothing more to read.
                if (msg.input().readByte() == 1) {
                    EquipItem item = readItem(msg);
                    // Equipment map keys are the slot index as a decimal string, e.g. "0" or "3".
                    actor.equipment.put(new StringBuffer().append(i).toString(), item);
                    equipIds[i] = msg.input().readShort();
                }
            }
            actor.setEquipment(equipIds);
            byte portraitFlag = msg.input().readByte();
            // The portrait id is always read to keep the layout fixed, but it is applied only when
            // the flag is 0.
            short portraitId = msg.input().readShort();
            if (portraitFlag == 0) {
                actor.portrait = portraitId;
            }
            actor.rank = msg.input().readByte();
            // The screen opens only after the whole message parses; any exception skips it.
            Game.openScreen(new ActorInfoScreen(actor));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void handleMapData(Message msg) {
        try {
            // The rest of the message is passed whole to DataParser.parse with true as the second
            // argument.
            byte[] data = new byte[msg.input().available()];
            msg.input().read(data);
            DataParser.parse(data, true);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void handleMoney(Message msg) {
        try {
            // Money is replaced, not added to; a missing player throws and the catch absorbs it.
            World.player.money = msg.input().readInt();
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleWorldEvent(Message msg) {
        // While loading or after the finished flag is set, the message is not read at all.
        if (!Game.loading && !EventState.finished) {
            try {
                byte eventType = msg.input().readByte();
                byte eventValue = msg.input().readByte();
                // A negative type clears the current event, and its value byte is read but not
                // used.
                if (eventType < 0) {
                    World.event = null;
                    return;
                }
                // The event is stored before the type checks, so types 9, 8 and 1 also become the
                // current event.
                World.event = new WorldEvent(eventType, eventValue);
                if (eventType == 9) {
                    // Type 9 finishes the event view when one exists and sets the finished flag,
                    // so later events are dropped until the flag is reset elsewhere.
                    if (Game.eventView != null) {
                        Game.eventView.finish();
                    }
                    EventState.finished = true;
                    return;
                }
                // Type 8 stops the view when one exists; type 1 starts it; other non-negative
                // types are only recorded.
                if (eventType == 8) {
                    if (Game.eventView != null) {
                        Game.eventView.stop();
                        return;
                    }
                    return;
                }
                if (eventType != 1 || Game.eventView == null) {
                    return;
                }
                Game.eventView.start();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    public final void handleTradeMessage(Message msg) {
        try {
            byte action = msg.input().readByte();               // sub-action code

            // Any sub-action except 7 creates a window with argument 5 if none exists, so the
            // later label, stage and refresh lines have a target; 7 always makes a new one.
            if (action != 7 && Inventory.current == null) {
                Inventory.current = new Inventory((byte) 5);
            }

            if (action == 0) {
                String msgText = msg.input().readUTF();
                Game.showNotice(msgText);

            } else if (action == 1) {
                // Sub-action 1 layout: text, an int, a short, then a short stored in mapWidth.
                String msgText = msg.input().readUTF();

                int gold1 = msg.input().readInt();
                short gold2 = msg.input().readShort();
                mapWidth = msg.input().readShort();

                final ObjectList noticeItems = new ObjectList();

                // A button is added only for a positive value; the two use trigger arguments 1,1
                // and 1,2 and different layout arguments.
                if (gold1 > 0) {
                    ActionTrigger noticeItem = new ActionTrigger(
                            new StringBuffer().append(gold1).toString(),
                            1, 1, this);
                    noticeItem.layout(BaseHandler.defaultFont, 1, 0, 0);
                    noticeItems.add(noticeItem);
                }
                if (gold2 > 0) {
                    ActionTrigger noticeItem = new ActionTrigger(
                            new StringBuffer().append(gold2).toString(),
                            1, 2, this);
                    noticeItem.layout(BaseHandler.defaultFont, 1, 1, 0);
                    noticeItems.add(noticeItem);
                }

                // The OK button is always added, so the dialog has one to three entries.
                noticeItems.add(new ActionTrigger(Strings.ok, 1, 0, this));
                // This handler is passed with each trigger, so the dialog's actions come back to
                // it.
                Game.showDialog(msgText, noticeItems, false);

            } else if (action == 2) {
                String msgText = msg.input().readUTF();
                // Sub-actions 2 and 3 differ only in the stage they set, 1 or 2.
                Inventory.current.label = msgText;
                Inventory.current.stage = 1;

            } else if (action == 3) {
                String msgText = msg.input().readUTF();
                Inventory.current.label = msgText;
                Inventory.current.stage = 2;

            } else if (action == 4) {
                // Looks up a kind-3 item with the received id in the player's inventory.
                Item pricePanel = Item.find(
                        (byte) 3,
                        msg.input().readShort(),
                        Player.inventory);

                if (pricePanel != null) {
                    // A copy with count 1 goes into slot 0 and the slots are rebuilt; refresh runs
                    // even when nothing was found.
                    Item clone = new Item(
                            (byte) 3, pricePanel.icon, pricePanel.info, (short) 1,
                            pricePanel.slot, pricePanel.equipped);
                    Inventory.slots[0] = clone;
                    Inventory.rebuild();
                }
                Inventory.current.refresh();

            } else if (action == 5) {
                byte slotId = msg.input().readByte();
                short itemId = msg.input().readShort();

                // Slot id 0 clears slot 1 and resets the tab to 1; any other value loads the item
                // by kind 7.
                if (slotId == 0) {
                    Inventory.slots[1] = null;
                    Inventory.activeTab = 1;
                } else {
                    Item loadedItem = Item.find(
                            (byte) 7, itemId, Player.inventory);

                    if (loadedItem != null) {
                        // Category 4 selects tab 10 and category 2 tab 20; other categories keep
                        // the current tab.
                        if (loadedItem.category == 4) {
                            Inventory.activeTab = 10;
                        } else if (loadedItem.category == 2) {
                            Inventory.activeTab = 20;
                        }
                        Item clone = new Item(
                                (byte) 7, loadedItem.icon, loadedItem.info, (short) 1,
                                loadedItem.slot, loadedItem.equipped);
                        Inventory.slots[1] = clone;
                    }
                }

                Inventory.current.refresh();

            } else if (action == 6) {
                // Same as sub-action 5 but for slot 2, without a tab change.
                byte slotIndex = msg.input().readByte();
                short itemId = msg.input().readShort();

                if (slotIndex == 0) {
                    Inventory.slots[2] = null;
                } else {
                    Item loadedItem = Item.find(
                            (byte) 7, itemId, Player.inventory);

                    if (loadedItem != null) {
                        Item clone = new Item(
                                (byte) 7, loadedItem.icon, loadedItem.info, (short) 1,
                                loadedItem.slot, loadedItem.equipped);
                        Inventory.slots[2] = clone;
                    }
                }

                Inventory.current.refresh();

            } else if (action == 7) {
                // Replaces any existing window with a new one and opens it on the game canvas.
                Inventory.current = new Inventory((byte) 5);
                Inventory.current.open(Game.canvas);

            } else if (action == 15) {
                // The chat window is created once and reused on later opens.
                if (Chat.instance == null) {
                    Chat.instance = new Chat();
                }
                Chat.instance.open(Game.canvas);
                // Returns at once, skipping everything after the if chain.
                return;

            } else if (action == 16 || action == 17) {
                // Both codes append one line, tagged with the code itself; this expects the chat
                // created by sub-action 15.
                String msgText = msg.input().readUTF();
                Chat.instance.addLine(action, msgText);

            }

        } catch (Exception exception) {
            // Earlier slot or label changes made before the failure are kept.
            exception.printStackTrace();

        }
    }

    // -------------------------------------------------------------------------
    // handleTradeUpdate
    //
    // Sub-action codes (first byte):
    //   0  show notice
    //   1  show dialog with gold values
    //   2, 3  set window label and stage
    //   4  fill slots 0, 4 and 5
    //   5  slot 1 updated
    //   6  slot 2 updated (with amount)
    //   7  open window
    //  14  slot 3 updated
    // -------------------------------------------------------------------------

        public final void handleTradeUpdate(Message msg) {
        try {
            // Mirrors handleTradeMessage but with window argument 15, extra slots 3 to 5 and an
            // amount byte in sub-action 6.
            byte action = msg.input().readByte();

            if (action != 7 && Inventory.current == null) {
                // A window is created only when none exists and the sub-action is not 7.
                Inventory.current = new Inventory((byte) 15);
            }

            if (action == 0) {
                String msgText = msg.input().readUTF();
                Game.showNotice(msgText);

            } else if (action == 1) {
                String msgText = msg.input().readUTF();
                int gold1 = msg.input().readInt();
                short gold2 = msg.input().readShort();
                // Same field layout as sub-action 1 of handleTradeMessage.
                mapWidth = msg.input().readShort();

                final ObjectList noticeItems = new ObjectList();

                if (gold1 > 0) {
                    ActionTrigger noticeItem = new ActionTrigger(
                            new StringBuffer().append(gold1).toString(),
                            12, 1, this);
                    noticeItem.layout(BaseHandler.defaultFont, 1, 0, 0);
                    noticeItems.add(noticeItem);
                }
                if (gold2 > 0) {
                    ActionTrigger noticeItem = new ActionTrigger(
                            new StringBuffer().append(gold2).toString(),
                            12, 2, this);
                    noticeItem.layout(BaseHandler.defaultFont, 1, 1, 0);
                    noticeItems.add(noticeItem);
                }

                noticeItems.add(new ActionTrigger(Strings.ok, 1, 0, this));
                Game.showDialog(msgText, noticeItems, false);

            } else if (action == 2) {
                String msgText = msg.input().readUTF();
                Inventory.current.label = msgText;
                Inventory.current.stage = 1;

            } else if (action == 3) {
                String msgText = msg.input().readUTF();
                Inventory.current.label = msgText;
                Inventory.current.stage = 2;

            } else if (action == 4) {
                // Unlike handleTradeMessage, this sub-action neither rebuilds nor refreshes after
                // filling the slots.
                Item pricePanel = Item.find(
                        (byte) 3,
                        msg.input().readShort(),
                        Player.inventory);

                if (pricePanel != null) {
                    Inventory.slots[0] = new Item(
                            (byte) 3, pricePanel.icon, pricePanel.info, (short) 1,
                            pricePanel.slot, pricePanel.equipped);
                }

                // --  sale item (slot 4) ----
                short saleItemId = msg.input().readShort();
                // The second short is stored as the clone's amount.
                short saleItemIcon = msg.input().readShort();

                // The template is keyed by the id as a decimal string; a missing template throws
                // on .info, and the catch leaves slot 0 already set.
                Item saleTemplate = (ItemTemplate) Item.templates
                        .get(new StringBuffer().append(saleItemId).toString());

                // Built through the three-argument constructor from template info and id, not from
                // an inventory item.
                Item saleClone = new Item(
                        (byte) 7, saleTemplate.info, saleItemId);
                saleClone.amount = saleItemIcon;
                Inventory.slots[4] = saleClone;

                // --  price item (slot 5) --
                short priceItemId = msg.input().readShort();
                // Same pattern as slot 4: id, then a short used as the amount.
                short priceItemIcon = msg.input().readShort();

                Item priceTemplate = (ItemTemplate) Item.templates
                        .get(new StringBuffer().append(priceItemId).toString());

                Item priceClone = new Item(
                        (byte) 7, priceTemplate.info, priceItemId);
                priceClone.amount = priceItemIcon;
                Inventory.slots[5] = priceClone;

            } else if (action == 5) {
                // Updates Inventory.slots[1]; the item's category selects the active tab.
                byte slotId = msg.input().readByte();
                short itemId = msg.input().readShort();

                if (slotId == 0) {
                    Inventory.slots[1] = null;
                    Inventory.activeTab = 1;
                } else {
                    Item loadedItem = Item.find(
                            (byte) 7, itemId, Player.inventory);

                    if (loadedItem != null) {
                        if (loadedItem.category == 4) {
                            Inventory.activeTab = 10;
                        } else if (loadedItem.category == 2) {
                            Inventory.activeTab = 20;
                        }
                        Item clone = new Item(
                                (byte) 7, loadedItem.icon, loadedItem.info, (short) 1,
                                loadedItem.slot, loadedItem.equipped);
                        Inventory.slots[1] = clone;
                    }
                }

                Inventory.current.refresh();

            } else if (action == 6) {
                byte slotIndex = msg.input().readByte();
                short itemId = msg.input().readShort();
                // The amount byte is always read, even when the slot is cleared, so the layout
                // stays fixed.
                byte amount = msg.input().readByte();

                if (slotIndex == 0) {
                    Inventory.slots[2] = null;
                } else {
                    Item loadedItem = Item.find(
                            (byte) 7, itemId, Player.inventory);

                    if (loadedItem != null) {
                        Item clone = new Item(
                                (byte) 7, loadedItem.icon, loadedItem.info, (short) 1,
                                loadedItem.slot, loadedItem.equipped);
                        // The received amount replaces the count of 1 given to the constructor.
                        clone.amount = amount;
                        Inventory.slots[2] = clone;
                    }
                }

                Inventory.current.refresh();

            } else if (action == 14) {
                // Sub-action 14 fills or clears slot 3 the same way sub-action 6 of
                // handleTradeMessage handles slot 2.
                byte slotIndex = msg.input().readByte();
                short itemId = msg.input().readShort();

                if (slotIndex == 0) {
                    Inventory.slots[3] = null;
                } else {
                    Item loadedItem = Item.find(
                            (byte) 7, itemId, Player.inventory);

                    if (loadedItem != null) {
                        Item clone = new Item(
                                (byte) 7, loadedItem.icon, loadedItem.info, (short) 1,
                                loadedItem.slot, loadedItem.equipped);
                        Inventory.slots[3] = clone;
                    }
                }

                Inventory.current.refresh();

            } else if (action == 7) {
                // Always replaces the current window with a new one before opening it.
                Inventory.current = new Inventory((byte) 15);
                Inventory.current.open(Game.canvas);
            }

        } catch (Exception exception) {
            exception.printStackTrace();

        }
    }

    // -----------------------------------------------------------------------
    // Sub-action codes (first byte):
    //   0  group window: item slots, notice, open
    //   1  guild window: item list, single item, notice
    // -----------------------------------------------------------------------
    public final void handleGroupMessage(Message msg) {
        try {
            // The inner handlers have their own catch, so a failure inside them never reaches the
            // outer one.
            byte action = msg.input().readByte();               // sub-action code

            if (action == 0) {
                Message inner = msg;
                try {
                    byte itemSource = inner.input().readByte();
                    // Every source except 3 creates a group window lazily; source 3 always
                    // replaces it below.
                    if(itemSource!=3) {
                        if (Group.instance == null) {
                            Group.instance = new Group((byte) 0);
                        }
                    }
                    if (itemSource == 0) {
                        // put a copy of the found item into slot 0
                        short itemId1 = inner.input().readShort();
                        // Item layout: id, kind, count; the lookup uses the received kind.
                        byte itemKind = inner.input().readByte();
                        short itemCount1 = inner.input().readShort();
                        Item loadedItem     = Item.find(itemKind, itemId1, Player.inventory);
                        if (loadedItem != null) {
                            byte slotType = loadedItem.slot;
                            // Only kind 3 keeps the item's own slot type; all other kinds use 5.
                            if (itemKind != 3)
                                slotType = 5;

                            // The clone takes the received count, not 1.
                            Item clone    = new Item(itemKind, loadedItem.icon, loadedItem.info, itemCount1, slotType, loadedItem.equipped);

                            Inventory.slots[0] = clone;
                            // Slot 1 is cleared whenever slot 0 is replaced.
                            Inventory.slots[1] = null;
                            return;
                        }
                    } else if (itemSource == 1) {
                        // Source 1 reads a label before the same item layout as source 0.
                        String shopName1 = inner.input().readUTF();
                        Group.instance.label = shopName1;
                        short itemId1 = inner.input().readShort();
                        byte itemKind = inner.input().readByte();
                        short itemCount1 = inner.input().readShort();
                        Item loadedItem     = Item.find(itemKind, itemId1, Player.inventory);
                        if (loadedItem != null) {
                            byte slotType = loadedItem.slot;
                            if (itemKind != 3)
                                slotType = 5;

                            // The clone takes the found item's kind rather than the received kind.
                            Item clone    = new Item(loadedItem.kind,loadedItem.icon, loadedItem.info, itemCount1, slotType, loadedItem.equipped);

                            Inventory.slots[1] = clone;
                            Inventory.slots[1].selected = true;
                            // The new slot 1 item is marked selected and the group moves to stage
                            // 1.
                            Group.instance.stage = 1;
                            return;
                        }
                    }else if (itemSource == 3) {
                        (Group.instance = new Group((byte) 0)).open(Game.canvas);
                        return;

                    }else if (itemSource == 2) {
                        String msgText = inner.input().readUTF();
                        Game.showNotice(msgText);
                        return;
                    }
                } catch (Exception ignored) {

                }
                return;

            } else if (action == 1) {
                Message inner = msg;
                try {
                    byte itemSource = inner.input().readByte();
                    if (itemSource == 0) {
                        String shopName1 = inner.input().readUTF();
                        // One entry per received item; each starts as an empty Item and stays so
                        // when no template is found.
                        Item[] items = new Item[inner.input().readByte()];
                        for(int i = 0; i < items.length; i++) {
                            items[i] = new Item();

                            short itemId1 = inner.input().readShort();
                            byte itemKind = inner.input().readByte();
                            short itemCount1 = inner.input().readShort();
                            Item template = null;
                            // Templates are looked up only for kind 7; other kinds leave the empty
                            // placeholder.
                            if (itemKind == 7) {
                                template = (ItemTemplate) Item.templates.get(new StringBuffer().append(itemId1).toString());
                            }
                            if (template != null) {
                                byte slotType = template.slot;
                                // A template exists only when the kind is 7, so this test always
                                // passes and the slot type is always 5.
                                if(itemKind!=3) {
                                    slotType= 5;
                                }

                                Item clone = new Item(itemKind, template.icon, template.info, itemCount1, slotType, template.equipped);

                                items[i] = clone;
                            }
                        }
                        if (Guild.instance == null) {
                            Guild.instance = new Guild();
                        }
                        // The guild window gets the label and the full array, including
                        // placeholders, and then opens.
                        Guild.instance.ShowAddItemGuild(shopName1, items);
                        Guild.instance.open(Game.canvas);
                        return;


                    } else if (itemSource == 1) {
                        // The view is reset before parsing, so it happens even if a later read
                        // fails.
                        Game.resetView();
                        boolean hasItem = false;
                        // The leading text is read only to reach the item fields.
                        inner.input().readUTF();
                        short itemId1 = inner.input().readShort();
                        byte itemKind = inner.input().readByte();
                        // Kind 7 with id 8 sets the flag that becomes 1 in addItem; all other
                        // items pass 0.
                        if(itemKind==7 && itemId1==8){
                            hasItem = true;
                        }
                        short itemCount1 = inner.input().readShort();
                        Item template = null;
                        Item clone = null;
                        if (itemKind == 7) {
                            template = (ItemTemplate) Item.templates.get(new StringBuffer().append(itemId1).toString());
                        }
                        if (template != null) {
                            byte slotType = template.slot;
                            if(itemKind!=3) {
                                slotType= 5;
                            }

                            clone = new Item(itemKind, template.icon, template.info, itemCount1, slotType, template.equipped);

                        }
                        // The guild instance is created even when no item is added.
                        if (Guild.instance == null) {
                            Guild.instance = new Guild();
                        }
                        // Without a template no item is added, and the handler just returns.
                        if (clone != null) {
                            Guild.instance.addItem(clone, (byte) (hasItem == true ? 1 : 0));
                            return;
                        }
                    } else if (itemSource == 2) {
                        String msgText = inner.input().readUTF();
                        Game.showNotice(msgText);
                        return;
                    }

                } catch (Exception ignored) {
                    // Failures in the guild branch print their trace, unlike the group branch.
                    ignored.printStackTrace();
                }
                return;

            }

        } catch (Exception ignored) {
        }
    }



}
