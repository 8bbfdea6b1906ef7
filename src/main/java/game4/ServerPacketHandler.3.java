/*
 * Decodes server messages about the local player and the world: character data, spellbooks, menus,
 * loot drops, attack results, task assignments, removals and item-list changes. Each handler reads
 * fields from the message reader in a fixed order that has to match the message layout, then
 * writes the values into static state held on GameScreen, Player, Game, IconSet and related
 * classes. onCharacterInfo calls readSpellbooks in the middle of its own reads, so the spellbook
 * block sits between faceId and spawnRange in that message. Every handler wraps its reads in a try
 * block, so a short message stops partway and keeps whatever was already applied. onItemListUpdate
 * serves several item lists, and callerType 100 or 99 selects extra fields.
 */
package game4;

public final class ServerPacketHandler extends BaseHandler {

    public short flags = 0;

    /**
     * Id of the most recent menu read by readMenuDialog; it is static, so every handler instance
     * shares it.
     */
    private static short lastId;

    public static int pendingCount;

    private static byte[] buffer;

    public static int count;

    /**
     * Reads the local player's character data. On the first call it creates the local player,
     * resets the client state and requests the initial data sets from the server.
     *
     * @param array the incoming network message with character data
     */
    public final void onCharacterInfo(NetMessage array) {
        // One try block covers both the reset and the reads, so a failed read after the reset
        // leaves the player created and reset but only partly filled.
        try {
            // The reset block runs only while localPlayer is null; later messages of this kind
            // skip it and only refresh the fields read below.
            if (GameScreen.localPlayer == null) {
                GameScreen.localPlayer = new Player();

                // The session's account and password text are checked before the new player joins
                // the players list.
                DataChecksum.validate(Game.session.account.getText(), Game.session.password.getText());
                GameScreen.players.add(GameScreen.localPlayer);
                // Screen stack, stats and team ids are cleared so nothing from a previous
                // character carries over into the new one.
                Game.screenManager.stack.clear();
                Player.stats.clear();
                Player.teamIds = new short[0];

                // The bag screen's pending count, its state and its view are all cleared before
                // the icon and overlay state is dropped.
                Game.bagScreen.pendingCount = 0;
                Game.bagScreen.reset();
                Game.bagScreen.view.clear();
                IconSet.statusIcons.clear();
                IconSet.actionIcons.clear();
                IconSet.overlay = null;
                IconSet.overlayTop = null;
                IconSet.overlayBottom = null;
                IconSet.portrait = null;
                StatusPanel.instance = null;
                Config3.timer.reset();
                Config3.counter = 0;
                Player.events.clear();
                Player.chest.clear();
                Player.inventory.clear();
                Player.clanInventory.clear();
                Player.equipIds = null;
                Player.lastSlot2 = 0;
                Player.frozen = false;
                Player.displayedXp = 0L;
                // All four HUD selectors go back to index 0, together with game state 0 and no
                // active mode.
                Config2.mainHud.setIndex(0);
                Config2.subHud.setIndex(0);
                Config2.statHud.setIndex(0);
                Config2.chatHud.setIndex(0);
                Config3.gameState = 0;
                GameScreen.activeMode = -1;
                GameScreen.pendingOptions = null;
                // A message box with the title and OK strings is shown, then the screen manager is
                // put in mode 0 and redrawn.
                Game.screenManager.showMessage(Strings.MSG_TITLE, "", Strings.MSG_OK, (byte) 1, false);
                Game.screenManager.setMode(0);
                Game.screenManager.refresh();

                GameScreen.selectedCount = 0;
                MapFlags.loaded = false;
                Player.autoAttackEnabled = true;
                Player.autoPotionEnabled = true;
                Player.autoModeDefault = 1;
                Player.autoMode = 0;
                Player.lastCode = -1;

                // Each quick shop entry is set to null, and the array keeps its length.
                for (int j = 0; j < Player.shopSlots.length; ++j) {
                    Player.shopSlots[j] = null;
                }

                GameScreen.localPlayer.dirty = null;
                Game.pendingScene = null;
                ShopState.cache = null;
                Panel.cache = null;
                Player.setAutoMode(false);
                // Eight requests share first byte 0 and are sent in the order 1, 8, then 2 through
                // 7.
                NetClient.getInstance().send((byte) 0, (byte) 1, null);
                NetClient.getInstance().send((byte) 0, (byte) 8, null);
                NetClient.getInstance().send((byte) 0, (byte) 2, null);
                NetClient.getInstance().send((byte) 0, (byte) 3, null);
                NetClient.getInstance().send((byte) 0, (byte) 4, null);
                NetClient.getInstance().send((byte) 0, (byte) 5, null);
                NetClient.getInstance().send((byte) 0, (byte) 6, null);
                NetClient.getInstance().send((byte) 0, (byte) 7, null);

                // Only an autoRespawn value of 1 shows the level-up message, drawn in the default
                // font.
                if (Player.autoRespawn == 1) {
                    IconSet.show(Strings.MSG_LEVEL_UP, Fonts.defaultFont);
                }
            }

            // From here on the fields are read in a fixed order; inserting, removing or reordering
            // a read shifts every later field.
            GameScreen.localPlayer.id = ((short) array.reader().readShort());
            GameScreen.localPlayer.displayName = array.reader().readUTF();
            DataChecksum.validateName(GameScreen.localPlayer.displayName);
            GameScreen.localPlayer.hp = array.reader().readInt();
            GameScreen.localPlayer.maxHp = array.reader().readInt();
            GameScreen.localPlayer.mp = array.reader().readInt();
            GameScreen.localPlayer.maxMp = array.reader().readInt();
            GameScreen.localPlayer.str = ((short) array.reader().readShort());
            GameScreen.localPlayer.dex = ((short) array.reader().readShort());
            GameScreen.localPlayer.intel = ((short) array.reader().readShort());
            GameScreen.localPlayer.vit = ((short) array.reader().readShort());
            GameScreen.localPlayer.xp = array.reader().readInt();
            GameScreen.localPlayer.gender = ((byte) array.reader().readByte());
            // loaded is set before gold and the later fields are read, so it stays true even if
            // one of those reads fails.
            GameScreen.localPlayer.loaded = true;
            GameScreen.localPlayer.gold = array.reader().readInt();
            Player.baseLevel = ((short) array.reader().readShort());
            GameScreen.localPlayer.classId = ((byte) array.reader().readByte());
            // This byte is read and thrown away; the read must stay so that pvpState and the later
            // fields line up.
            array.reader().readByte();
            Player.pvpState = ((byte) array.reader().readByte());
            GameScreen.localPlayer.faceId = ((byte) array.reader().readByte());
            // equipBonus is cleared before the skill loop, so it stays 0 unless an entry of kind
            // 25 arrives.
            Player.equipBonus = 0;
            // The spellbook block is read inline here, and readSpellbooks catches its own errors;
            // if it stops midway, the reads below start at the wrong position.
            readSpellbooks(array);
            Player.spawnRange = ((short) array.reader().readShort());

            // One count byte sizes both arrays: all the states come first, then all the counts. A
            // negative count throws and ends the whole method in the outer catch.
            Player.slotStates = new byte[array.reader().readByte()];
            Player.slotCounts = new byte[Player.slotStates.length];
            for (int j = 0; j < Player.slotStates.length; ++j) {
                Player.slotStates[j] = ((byte) array.reader().readByte());
            }

            for (int j = 0; j < Player.slotCounts.length; ++j) {
                Player.slotCounts[j] = ((byte) array.reader().readByte());
            }

            GameScreen.localPlayer.skills.clear();

            // The count is a signed byte, so a value above 127 reads as negative and the loop runs
            // zero times.
            byte skillCount = ((byte) array.reader().readByte());

            Drop2 drop2;
            int col;
            for (int j1 = 0; j1 < skillCount; ++j1) {
                drop2 = new Drop2(array.reader().readByte(), array.reader().readInt());

                // Kinds 5 through 9 are kept out of the skills list but still reach the cost table
                // below; kind 7, for example, is not listed, yet its amount still fills any column
                // whose kind is 7.
                if ((drop2.kind <= 4) || (drop2.kind >= 10)) {
                    GameScreen.localPlayer.skills.add(drop2);
                }

                // Row 0 of skillCostTable holds the kinds and row 1 their amounts; every matching
                // column takes the amount, and a kind sent twice keeps the last value.
                for (col = 0; col < Player.skillCostTable[0].length; ++col) {
                    if (drop2.kind == Player.skillCostTable[0][col]) {
                        Player.skillCostTable[1][col] = drop2.amount;
                    }
                }

                // The kind 25 amount becomes the equip bonus, cast down to short.
                if (drop2.kind == 25) {
                    Player.equipBonus = (short) drop2.amount;
                }
            }

            // Bonuses are recalculated only after every entry has been applied.
            Player.updateBonuses();
            // Labels 0, 1, 3, 4 and 5 come from columns 0, 1, 4, 5 and 6 using format code 0 or 1,
            // while label 2 combines columns 2 and 3.
            Player.nameLabels[0] = Item.formatStat(Player.skillCostTable[1][0], (byte) 0);
            Player.nameLabels[1] = Item.formatStat(Player.skillCostTable[1][1], (byte) 1);
            // Column 3 scales column 2 in thousandths with integer division; a base of 200 and a
            // factor of 150 give 200 + 200*150/1000 = 230.
            Player.nameLabels[2] = new StringBuffer().append(Player.skillCostTable[1][2] + (Player.skillCostTable[1][2] * Player.skillCostTable[1][3]) / 1000).toString();
            Player.nameLabels[3] = Item.formatStat(Player.skillCostTable[1][4], (byte) 1);
            Player.nameLabels[4] = Item.formatStat(Player.skillCostTable[1][5], (byte) 1);
            Player.nameLabels[5] = Item.formatStat(Player.skillCostTable[1][6], (byte) 1);

            // The weapon, shield and armor ids are optional trailing shorts; a read that throws
            // gives -1, so a message that ends early sets every missing one to -1.
            short s;
            try {
                s = (short) array.reader().readShort();
            } catch (Exception e) {
                s = -1;
            }

            GameScreen.localPlayer.setWeapon(s);
            int n = 0;
            short k;
            try {
                k = (short) array.reader().readShort();
            } catch (Exception e) {
                k = -1;
            }

            GameScreen.localPlayer.setShield(k);
            int n2 = 0;
            short i;
            try {
                i = (short) array.reader().readShort();
            } catch (Exception e) {
                i = -1;
            }

            GameScreen.localPlayer.setArmor(i);
            String debugMsg = new StringBuffer("Main_char_Info name = ").append(GameScreen.localPlayer.displayName).append(" bay : ").append(s).append(" ").append(k).append(" ").append(i).toString();

        } catch (Exception e) {
            Exception exception = e;
            e.printStackTrace();
        }
    }

    /**
     * Reads the spellbooks with their names, values and effects and hands them to the
     * slot manager. Read errors are ignored.
     *
     * @param array the incoming network message containing spellbook data
     */
    public static void readSpellbooks(NetMessage array) {
        try {
            Spellbook[] arrver;
            // The book count is a signed byte and sizes the array directly; a negative count
            // throws before anything is handed over.
            byte bookCount = array.reader().readByte();
            arrver = new Spellbook[bookCount];

            // Each book is read as name, level, effect and spell count, then that many spells as
            // kind byte plus amount int pairs.
            for (int j = 0; j < bookCount; ++j) {
                String name = array.reader().readUTF();
                short level = array.reader().readShort();
                short effect = array.reader().readShort();
                byte spellCount = array.reader().readByte();
                Drop2[] spells = new Drop2[spellCount];

                for (int k = 0; k < spells.length; ++k) {
                    spells[k] = new Drop2(array.reader().readByte(), array.reader().readInt());
                }

                // The loop index becomes the book's id byte, so ids run from 0 to count-1 in
                // arrival order.
                arrver[j] = new Spellbook((byte) j, level, effect, name, spells);
            }

            // The books are passed on only after all of them are read; any failure skips this
            // call, so this method leaves the previous set untouched.
            SlotManager.setSpellbooks(arrver);
        } catch (Exception e) {
        }
    }

    /**
     * Reads a menu sent by the server and shows it in the form given by its type byte:
     * 0 and 2 show the option list, 1 shows a text window, 3 shows the list with a value.
     * While the loading screen is active the pending menu is dropped instead.
     *
     * @param array the incoming network message with menu data
     */
    public final void readMenuDialog(NetMessage array) {
        // During the loading screen the message body is not read at all; only the stored pending
        // menu and text are cleared.
        if (Game.state == Game.loadingScreen) {
            Game.pendingMenu = null;
            Game.pendingText = null;
        } else {
            try {
                // lastId is stored first and keeps its value even if a later read fails.
                lastId = ((short) array.reader().readShort());
                byte i = array.reader().readByte();
                // The response text is used only by type 1, as the second argument to init; the
                // body is used by every type.
                String response = array.reader().readUTF();
                String body = array.reader().readUTF();
                ObjectList menuItems = new ObjectList();
                byte itemCount = array.reader().readByte();

                for (int n = 0; n < itemCount; ++n) {
                    // Each entry is a label, one byte passed to MenuItem, and an icon byte; this
                    // handler is given to every item.
                    MenuItem menuItem = new MenuItem(array.reader().readUTF(), 0, array.reader().readByte(), this);
                    byte iconId;
                    // A negative icon byte means no icon; a value from 0 to 127 attaches an Item
                    // built from 100, the icon value and 0.
                    if ((iconId = array.reader().readByte()) >= 0) {
                        byte icon = iconId;
                        MenuItem withIcon = menuItem;
                        withIcon.setItem(new Item((byte) 100, icon, (short) 0));
                        menuItem = withIcon;
                    }

                    menuItems.add(menuItem);
                }

                // The item list is read for every type, even type 1, which ignores it; a type
                // outside 0 to 3 reads everything and shows nothing.
                if (i == 0) {
                    Game.showMenu(body, menuItems, true);
                } else if (i == 1) {
                    ItemWindow itemWindow = new ItemWindow();
                    itemWindow.init(body, response);
                    Game.showWindow(itemWindow);
                } else if (i == 2) {
                    Game.showMenu(body, menuItems, false);
                } else if (i == 3) {
                    // Type 3 carries one extra int after the items, so it is read only in this
                    // branch.
                    int value = array.reader().readInt();
                    Game.showValueMenu(body, false, value, menuItems);
                }
            } catch (Exception e) {
                Exception exception = e;
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows dropped items at the position of the dropping character, or of the second
     * character when the first is not found. Up to three items drop on the spot; more are
     * spread around it in rings that widen after 8, 20 and 36 items.
     *
     * @param array the incoming network message with loot drop data
     */
    public static void showLootDrop(NetMessage array) {
        try {
            ObjectList items = new ObjectList();

            // Each item is read as id short, kind byte, value short, quality byte and text, in
            // that order.
            byte itemCount = array.reader().readByte();
            for (int n = 0; n < itemCount; ++n) {
                short itemId = array.reader().readShort();
                byte itemKind = array.reader().readByte();
                short itemValue = array.reader().readShort();
                byte quality = array.reader().readByte();
                String string = array.reader().readUTF();
                Item item = new Item(itemKind, itemId, itemValue, string, (byte) 0);
                item.quality = quality;
                items.add(item);
            }

            // The owner is looked up with its own type byte; the fallback id is always looked up
            // with type 0.
            short ownerId = array.reader().readShort();
            byte ownerType = array.reader().readByte();
            short fallbackId = array.reader().readShort();
            int x = 0;
            int y = 0;

            Character actor = Character.findById(ownerId, ownerType);

            if (actor != null) {
                x = actor.posX;
                y = actor.posY;
            } else {
                actor = Character.findById(fallbackId, (byte) 0);
                if (actor != null) {
                    x = actor.posX;
                    y = actor.posY;
                }
            }

            // Position (0,0) stands for "not found": when neither character exists, or the one
            // found stands exactly at (0,0), nothing is shown.
            if ((x == 0) && (y == 0)) {
                return;
            }

            // Three items or fewer all appear on the drop point with no spread.
            if (items.size() <= 3) {
                for (int k = 0; k < items.size(); ++k) {
                    Item item = (Item) items.get(k);
                    GameScreen.addEffect(new ActorSprite(item.id, item.kind, item.level, x, y, item.count, item.quality));
                }

                return;
            }

            // Rings fill outward: items 0 to 7 at radius 40 in 45-degree steps (8 × 45 = 360), 8
            // to 19 at 60 in 30-degree steps (12 × 30), 20 to 35 at 80 in 22-degree steps (16 × 22
            // = 352), and 36 onward at 100 in 15-degree steps. Each ring starts at a random angle
            // within one step.
            int radius = 40;
            int step = 45;
            int angle = MathUtil.nextInt(45);

            for (int l = 0; l < items.size(); ++l) {
                if (l == 8) {
                    radius = 60;
                    step = 30;
                    angle = MathUtil.nextInt(30);
                } else if (l == 20) {
                    radius = 80;
                    step = 22;
                    angle = MathUtil.nextInt(22);
                } else if (l == 36) {
                    radius = 100;
                    step = 15;
                    angle = MathUtil.nextInt(15);
                }

                // The offset is the sine or cosine value times the radius, divided by 1000; a
                // value of 500 at radius 60 moves the item 30 units.
                final int dropX = x + MathUtil.sin(MathUtil.toAngle(angle)) * radius / 1000;
                final int dropY = y + MathUtil.cos(MathUtil.toAngle(angle)) * radius / 1000;

                final Item item = (Item) items.get(l);
                // The sprite gets both the drop point and its ring position.
                GameScreen.addEffect(new ActorSprite(item.id, item.kind, item.level, x, y, item.count, item.quality, dropX, dropY));

                // The angle keeps growing within a ring and is never wrapped back below 360 here.
                angle += step;
            }
        } catch (Exception e) {
            Exception exception = e;
            e.printStackTrace();
        }
    }

    /**
     * Applies an attack result: shows the attacker's text above the target and remembers the
     * target on the attacker. When the target is the local player and the action is 5, the
     * attacker's type counts towards an unfinished kill condition of an active quest.
     * If the target is missing or locked, the attacker is marked as removed.
     *
     * @param array the incoming network message containing attacker and target data
     */
    public static void onAttackResult(NetMessage array) {
        try {
            // The type byte read here serves both as the attacker's lookup type and as the action
            // tested below; the target is always looked up with type 0.
            final short id = array.reader().readShort();
            final byte action = array.reader().readByte();
            final short targetId = array.reader().readShort();
            // A character that is not an ActorSprite makes this cast throw, and the outer catch
            // then ends the method with no effect.
            final Character attacker = (ActorSprite) Character.findById(id, action);
            if ((attacker != null) && !attacker.isInputLocked()) {
                final Character target;
                if ((target = Character.findById(targetId, (byte) 0)) != null) {
                    if (!target.isInputLocked()) {
                        if (target == GameScreen.localPlayer) {
                            // Busy is cleared only in mode 9, but any hit on the local player sets
                            // the cursor to mode 8.
                            if (GameScreen.activeMode == 9) {
                                CursorControl.setBusy(false);
                            }

                            CursorControl.setMode(8);
                        }

                        // When ownDamageOnly is set, text appears only for hits on the local
                        // player.
                        if (!Game.ownDamageOnly || (target == GameScreen.localPlayer)) {
                            // The text is drawn half the target's height above its position. Kind
                            // 4 with kindValue 5 uses floating text; kinds 3 and 4 with a positive
                            // kindValue pass it negated as the style (3 becomes -3); everything
                            // else uses style 5.
                            if ((attacker.kind == 4) && (attacker.kindValue == 5)) {
                                GameScreen.showFloatingText(attacker.displayName, target.posX, target.posY - (target.height / 2), (byte) 10, BaseHandler.floatStyle, 0);
                            } else if (((attacker.kind == 3) || (attacker.kind == 4)) && (attacker.kindValue > 0)) {
                                GameScreen.showDamage(attacker.displayName, target.posX, target.posY - (target.height / 2), (byte) (-attacker.kindValue));
                            } else {
                                GameScreen.showDamage(attacker.displayName, target.posX, target.posY - (target.height / 2), (byte) 5);
                            }
                        }

                        // The attacker records the target even when no quest is credited.
                        attacker.lastAttacker = target;
                        // Only action 5 against the local player counts toward quests.
                        if ((target == GameScreen.localPlayer) && (action == 5)) {
                            final short typeId = attacker.typeId;

                            Quest best = null;
                            int priorityFound = 0;

                            // Pick the active quest with the lowest priority value that still needs this
                            // kill; a quest with priority 1 ends the search.
                            for (int qi = 0; qi < Player.questList.size() && priorityFound == 0; ++qi) {
                                final Quest q = (Quest) Player.questList.get(qi);
                                // Only quests with status 1 are checked; with >=, a tie goes to
                                // the later quest, so three matching quests of priority 3, 2 and 2
                                // leave best on the third.
                                if (q.status == 1 && (best == null || best.priority >= q.priority)) {
                                    for (int qi2 = 0; qi2 < q.conditions.size(); ++qi2) {
                                        QuestTrace kill;
                                        if ((kill = (QuestTrace) q.conditions.get(qi2)).kind == 2 && kill.target == typeId && kill.progress < kill.goal) {
                                            best = q;
                                            if (q.priority == 1) {
                                                priorityFound = 1;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                            // Credit the first unfinished matching kill condition of that quest.
                            if (best != null) {
                                // The chosen quest is scanned again, and a single message credits
                                // one unit to one condition even when several match.
                                for (int qi = 0; qi < best.conditions.size(); ++qi) {
                                    final QuestTrace cond;
                                    if ((cond = (QuestTrace) best.conditions.get(qi)).kind == 2 && cond.target == typeId && cond.progress < cond.goal) {
                                        ++cond.progress;
                                        break;
                                    }
                                }
                            }
                        }

                        return;
                    }
                }

                // This is reached when the target is missing or input-locked; the return above
                // skips it for a valid target.
                attacker.removed = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Assigns an active task to a character while the game state is 7. If no active task has
     * the given id, the character is marked as removed.
     *
     * @param array the incoming network message containing character and task data
     */
    public static void onActionTarget(NetMessage array) {
        try {
            // In any other game state the message is ignored without being read.
            if (Config3.gameState != 7) {
                return;
            }

            short actorId = array.reader().readShort();
            byte actorType = array.reader().readByte();
            byte taskId = array.reader().readByte();
            Character actor;
            // The same ActorSprite cast applies here; a locked or missing character is skipped
            // without any change.
            if ((actor = (ActorSprite) Character.findById(actorId, actorType)) != null && !actor.isInputLocked()) {
                Task task = null;

                // The first active task with a matching id is used.
                for (int j = 0; j < GameScreen.activeTasks.size(); ++j) {
                    Task candidate;
                    if ((candidate = (Task) GameScreen.activeTasks.get(j)).taskId == taskId) {
                        task = candidate;
                        break;
                    }
                }

                if (task != null) {
                    actor.assignedTask = task;
                } else {
                    actor.removed = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks a character as removed and sets its death state to 2. The local player and
     * characters that are already removed are left alone.
     *
     * @param array the incoming network message containing the character to remove
     */
    public static void onEntityRemoved(NetMessage array) {
        try {
            // Java evaluates arguments left to right, so the id short is read before the type
            // byte, matching the message order.
            final Character dead = Character.findById(array.reader().readShort(), array.reader().readByte());
            // The local player is never marked removed by this message.
            if (dead == GameScreen.localPlayer) {
                return;
            }

            // A character that is already removed keeps its existing death state.
            if (dead != null && !dead.removed) {
                dead.removed = true;
                dead.deathState = 2;
            }
        } catch (Exception e) {
            Exception exception = e;
            exception.printStackTrace();
        }
    }

    /**
     * Applies a change to an item list. Mode 0 replaces all items of a type, 1 adds or
     * replaces one item, 2 empties one item, 3 updates the player's currencies and stat
     * values, and 6 updates a limit.
     *
     * @param packetAddr the incoming network message containing the change
     * @param tabList    the item list to change
     * @param callerType the list the change belongs to (100 and 99 have extra data)
     */
    private void onItemListUpdate(NetMessage packetAddr, ObjectList tabList, byte callerType) {
        try {
            // Mode and type are read first for every mode; modes 4 and 5 and unknown modes read
            // nothing more.
            byte mode = packetAddr.reader().readByte();
            byte type = packetAddr.reader().readByte();
            if (mode == 0) {
                // Every entry of this type is removed before the count is read, so a type with no
                // reader below ends up empty and its entries are left unread.
                Item.removeType(type, tabList);
                byte count = packetAddr.reader().readByte();
                // Types 4 and 8 share readItem, while 3, 5 and 7 each use their own reader;
                // entries a reader returns as null are skipped.
                if (type == 4 || type == 8) {
                    for (int n = 0; n < count; ++n) {
                        ItemTemplate2 item;
                        if ((item = readItem(packetAddr, false, type)) != null) {
                            tabList.add(item);
                        }
                    }
                } else if (type == 3) {
                    for (int n = 0; n < count; ++n) {
                        DropEntry info;
                        if ((info = readMonsterInfo(packetAddr)) != null) {
                            tabList.add(info);
                        }
                    }
                } else if (type == 5) {
                    for (int n = 0; n < count; ++n) {
                        ShopItem info;
                        if ((info = readSkillInfo(packetAddr)) != null) {
                            tabList.add(info);
                        }
                    }
                } else if (type == 7) {
                    for (int n = 0; n < count; ++n) {
                        ItemRecord item;
                        if ((item = readSpellEffect(packetAddr, false)) != null) {
                            tabList.add(item);
                        }
                    }
                }
            } else if (mode == 1) {
                Item item;
                // An entry with the same type and id is replaced at its own index, which keeps
                // list order; otherwise the new one is appended. A null read returns early, which
                // also skips the flag and sort steps at the end.
                if (type == 4 || type == 8) {
                    if ((item = readItem(packetAddr, false, type)) == null) {
                        return;
                    }

                    Item existing;
                    if ((existing = Item.find(type, item.id, tabList)) == null) {
                        tabList.add(item);
                    } else {
                        tabList.update(item, tabList.indexOf(existing));
                    }
                } else if (type == 3) {
                    item = readMonsterInfo(packetAddr);
                    if (item == null) {
                        return;
                    }

                    Item existing;
                    if ((existing = Item.find(type, item.id, tabList)) == null) {
                        tabList.add(item);
                    } else {
                        tabList.update(item, tabList.indexOf(existing));
                    }
                } else if (type == 5) {
                    item = readSkillInfo(packetAddr);
                    if (item == null) {
                        return;
                    }

                    Item existing;
                    if ((existing = Item.find(type, item.id, tabList)) == null) {
                        tabList.add(item);
                    } else {
                        tabList.update(item, tabList.indexOf(existing));
                    }
                } else if (type == 7) {
                    if ((item = readSpellEffect(packetAddr, false)) == null) {
                        return;
                    }

                    Item existing;
                    if ((existing = Item.find(type, item.id, tabList)) == null) {
                        tabList.add(item);
                    } else {
                        tabList.update(item, tabList.indexOf(existing));
                    }
                }

                // Only mode 1 sets this flag, and only that flag leads to the sort at the end.
                InventorySync.changed = true;
            } else if (mode == 2) {
                short itemId = packetAddr.reader().readShort();
                Item emptied;
                // The emptied item stays in the list with zero charges and is marked dirty instead
                // of being removed.
                if ((emptied = Item.find(type, itemId, tabList)) != null) {
                    emptied.charges = 0;
                    emptied.dirty = true;
                    tabList.refresh(emptied);
                }

                // For the inventory list (100), quick slots holding this id are cleared even when
                // the item was not found in the list.
                if (callerType == 100 && type == 4) {
                    for (int row = 0; row < Player.quickSlots.length; ++row) {
                        for (int slot = 0; slot < Player.quickSlots[row].length; ++slot) {
                            QuickSlot quickItem;
                            if ((quickItem = Player.quickSlots[row][slot]).item != null && quickItem.item.id == itemId) {
                                quickItem.item = null;
                            }
                        }
                    }
                }

                if (Game.state == Game.bagScreen) {
                    Game.screen.refresh();
                }
            } else if (mode == 3) {
                // Xp and gold are read for every caller, but only callerType 100 compares them and
                // reads the stat block; the A and B ints follow for every caller.
                long xp = packetAddr.reader().readLong();
                int gold = packetAddr.reader().readInt();
                if (callerType == 100) {
                    int changed = 0;
                    short strRead = packetAddr.reader().readShort();
                    int strVal = strRead;
                    int goldVal = gold;
                    long xpVal = xp;
                    Object ignored = null;
                    // The change is shown with a sign: a stored 500 and a new 620 give "+120". It
                    // appears above the player on the map, at the panel on the bag or shop screen,
                    // and nowhere else.
                    if (GameScreen.localPlayer.lastXp != xpVal) {
                        String xpText;
                        xpText = (GameScreen.localPlayer.lastXp > xpVal) ? new StringBuffer("-").append(GameScreen.localPlayer.lastXp - xpVal).toString() : new StringBuffer("+").append(xpVal - GameScreen.localPlayer.lastXp).toString();
                        if (Game.state != Game.bagScreen && Game.state != Game.shopScreen) {
                            if (Game.state == Game.mapScreen) {
                                GameScreen.showFloatingText(xpText, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.height, (byte) 10, BaseHandler.floatStyle, 0);
                            }
                        } else {
                            Screen.showFloatingText(xpText, Config2.panelX - 20, Config2.panelY + 10, (byte) 10, BaseHandler.floatStyle, 0);
                        }
                    }

                    // Gold works the same way; on the map it also starts a 40-tick fade in mode 0,
                    // and on the wheel screen it is drawn at that screen's panel.
                    if (GameScreen.localPlayer.lastGold != goldVal) {
                        String goldText;
                        goldText = (GameScreen.localPlayer.lastGold > goldVal) ? new StringBuffer("-").append(GameScreen.localPlayer.lastGold - goldVal).toString() : new StringBuffer("+").append(goldVal - GameScreen.localPlayer.lastGold).toString();
                        if (Game.state != Game.bagScreen && Game.state != Game.shopScreen) {
                            if (Game.state == Game.mapScreen) {
                                GameScreen.showFloatingText(goldText, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.height, (byte) 10, BaseHandler.floatStyle, 1);
                                IconSet.fadeTimer = 40;
                                IconSet.fadeMode = 0;
                            } else if (Game.state == WheelScreen.instance) {
                                WheelScreen.instance.showFloatingText(goldText, Config2.panelX - 10, Config2.panelY + 36, (byte) 10, BaseHandler.floatStyle, 1);
                            }
                        } else {
                            Screen.showFloatingText(goldText, Config2.panelX - 20, Config2.panelY + 23, (byte) 10, BaseHandler.floatStyle, 1);
                        }
                    }

                    // Only a drop in strength is shown, and only on the map.
                    if (Player.bonusStr > strVal && Game.state == Game.mapScreen) {
                        GameScreen.showFloatingText(new StringBuffer("-").append(Player.bonusStr - strVal).toString(), GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.height, (byte) 10, BaseHandler.floatStyle, 2);
                        IconSet.fadeTimer = 40;
                        IconSet.fadeMode = 1;
                    }

                    // The stored xp and gold are updated even when no text was shown, so the next
                    // difference is measured from these values.
                    GameScreen.localPlayer.lastXp = xp;
                    GameScreen.localPlayer.lastGold = gold;

                    Player.bonusStr = strRead;
                    // The stat block follows strength in this order: vit short, then int, agi, dex
                    // and luk bytes; int is compared before it is stored.
                    Player.bonusVit = packetAddr.reader().readShort();

                    byte newInt;
                    if ((newInt = packetAddr.reader().readByte()) != Player.bonusInt) {
                        changed = 1;
                    }

                    Player.bonusAgi = packetAddr.reader().readByte();
                    Player.bonusInt = newInt;
                    byte newDex;
                    if ((newDex = packetAddr.reader().readByte()) != Player.bonusDex) {
                        changed = 1;
                    }

                    Player.bonusDex = newDex;
                    Player.bonusLuk = packetAddr.reader().readByte();
                    // Only a change to int or dex starts the fade in mode 1.
                    if (changed != 0) {
                        IconSet.fadeTimer = 40;
                        IconSet.fadeMode = 1;
                    }
                }

                int newA;
                // A is shown only on the points screen and B only in MapState.MODE; both are
                // stored whether or not they were shown.
                if ((newA = packetAddr.reader().readInt()) != GameScreen.localPlayer.lastA) {
                    if (Game.pointsScreen != null && Game.state == Game.pointsScreen) {
                        Object ignored = null;
                        String aText;
                        aText = (GameScreen.localPlayer.lastA > newA) ? new StringBuffer("-").append(GameScreen.localPlayer.lastA - newA).toString() : new StringBuffer("+").append(newA - GameScreen.localPlayer.lastA).toString();
                        Screen.showFloatingText(aText, Config2.panelX - 20, Config2.panelY + 36, (byte) 10, BaseHandler.floatStyle, 7);
                    }
                }

                GameScreen.localPlayer.lastA = newA;
                int newB;
                if ((newB = packetAddr.reader().readInt()) != GameScreen.localPlayer.lastB) {
                    if (Game.state == MapState.MODE) {
                        Object ignored = null;
                        String bText;
                        bText = (GameScreen.localPlayer.lastB > newB) ? new StringBuffer("-").append(GameScreen.localPlayer.lastB - newB).toString() : new StringBuffer("+").append(newB - GameScreen.localPlayer.lastB).toString();
                        MapState.showFloatingText(bText, Config2.panelX - 10, Config2.panelY + 36, (byte) 10, BaseHandler.floatStyle, 8);
                    }
                }

                GameScreen.localPlayer.lastB = newB;
            } else if (mode == 6) {
                // Mode 6 reads a short only for caller 100 (bag capacity) or 99 (copied to every
                // shop entry of kind 7); other callers read nothing.
                if (callerType == 100) {
                    Player.inventoryLimit = packetAddr.reader().readShort();
                    Game.bagScreen.view.setCapacity(Player.inventoryLimit);
                } else if (callerType == 99) {
                    Player.sellLimit = packetAddr.reader().readShort();
                    if (Game.state == Game.shopScreen) {
                        for (int n = 0; n < Game.shopScreen.items.size(); ++n) {
                            Config2 barItem;
                            if ((barItem = (Config2) Game.shopScreen.items.get(n)).kind == 7) {
                                barItem.value = Player.sellLimit;
                            }
                        }
                    }
                }
            }

            // The dirty flag is set after every mode, including unknown ones.
            Screen.dirtyFlag = true;
            int size;
            if (callerType == 100) {
                // This method only clears the full flag, once the inventory holds fewer items than
                // the limit; it never sets it.
                if (Player.inventoryFull && (size = Player.inventory.size()) < Player.inventoryLimit) {
                    Player.inventoryFull = false;
                }
            }

            // Sorting happens only on the bag or shop screen; elsewhere the flag stays set, so the
            // next update there sorts the list.
            if (InventorySync.changed && (Game.state == Game.bagScreen || Game.state == Game.shopScreen)) {
                Item.sortList(tabList);

                InventorySync.changed = false;
            }
        } catch (Exception e) {
            Exception exception = e;
            e.printStackTrace();
        }
    }

}
