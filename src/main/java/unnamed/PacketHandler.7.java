/*
 * Decodes server messages into client state: character HP and status, skill effects, file
 * downloads, slot lists, character info, battle state, and the upgrade, shop and NPC item screens.
 * Each handler reads its fields from message.data() in a fixed order, so every read must match the
 * sender's layout; one skipped or extra read shifts all later fields. Most handlers find the
 * affected Character by id and type, then write into shared static state such as GameScreen,
 * MenuState, ShopState, NpcState, Player2 and ShipState. Each handler catches its own exceptions,
 * so a malformed message ends that handler without reaching the caller.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

/**
 * Extends BaseCanvas so the instance handlers can pass themselves into each Attribute option they
 * build and use BaseCanvas.font for its layout.
 */
public final class PacketHandler extends BaseCanvas {
    public static boolean enabled;
    /**
     * Holds the fourth field of an action-1 message in handleMenuPacket or handleShopPacket; each
     * such message overwrites it.
     */
    private static short lastCount;
    public static int counter;
    public static int counter2;


    /**
     * Reads character id (short), type (byte) and target x and y (shorts), then plays effect 56 at
     * the target, facing the caster's current direction.
     */
    public static void handleSkillCast(NetMessage message) {
        try {
            short charId = message.data().readShort();
            byte charType = message.data().readByte();
            short targetX = message.data().readShort();
            short targetY = message.data().readShort();
            Character character;
            // The lookup is assigned inside the condition; the handler stops quietly when no
            // character matches or when canMove() returns true, so effects play only for a found
            // character whose canMove() is false.
            if ((character = Character.findCharacter(charId, charType)) == null || character.canMove()) {
                return;
            }
            GameScreen.spawnEffect((short) 56, 0, targetX, targetY, charId, charType, (byte) character.direction, character);
        } catch (Exception exception) {
        }
    }

    /**
     * Reads character id and type, then skill id, a header value and a mode byte; what follows
     * depends on the skill id. Two skill ids only play effects, and every other id queues a Packet
     * on the character.
     */
    public static void handleSkillCastList(NetMessage message) {
        try {
            short charId = message.data().readShort();
            byte charType = message.data().readByte();
            (new StringBuffer()).append("SkillSpec cat = ").append(charType).toString();
            ObjectList spawns = new ObjectList();
            ObjectList points = new ObjectList();
            Character character;
            if ((character = Character.findCharacter(charId, charType)) == null || character.canMove()) {
                return;
            }
            short skillId = message.data().readShort();
            // The Spawn copies the caster's objectId and kind; it becomes the only element of the
            // spawn list given to queueAction.
            Spawn spawn = new Spawn(character.objectId, character.kind);
            short headerValue = message.data().readShort();
            byte mode = message.data().readByte();
            short startY;
            byte pointCount;
            int index;
            Projectile point;
            Packet packet;
            switch (skillId) {
                // Plays effect 69 at the origin and reads nothing more from the stream.
                case 10014:
                    GameScreen.spawnEffect((short) 69, 0, 0, 0, charId, charType, (byte) character.direction, character);
                    return;
                case 10016:
                    // Skill 10016 reads two start-coordinate shorts and discards them. It then
                    // reads a point count and that many (x, y) pairs, playing effect 70 at each
                    // point. Nothing is queued on the character.
                    message.data().readShort();
                    int skippedX = 0;
                    message.data().readShort();
                    int skippedY = 0;
                    pointCount = message.data().readByte();

                    for (index = 0; index < pointCount; ++index) {
                        point = new Projectile(message.data().readShort(), message.data().readShort());
                        GameScreen.spawnEffect((short) 70, 0, point.x, point.y, charId, charType, (byte) character.direction, character);
                    }
                    return;
                default:
                    // Normalizes the mode: only 0 and 2 are kept and every other value becomes 0.
                    // For example, mode 1 or -3 becomes 0, while 2 passes through unchanged.
                    if (mode != 0 && mode != 2) {
                        mode = 0;
                    }

                    (packet = new Packet((short) -1, skillId)).setHeader((byte) 2, (short) 0, headerValue);
                    // The packet built on the line above carries skillId with header (2, 0,
                    // headerValue). The start point, the collected points and the normalized mode
                    // then become its data.
                    short startX = message.data().readShort();
                    startY = message.data().readShort();
                    // The count is a signed byte, so a sent value of 128 or more reads as negative
                    // and the loop below adds no points.
                    pointCount = message.data().readByte();

                    for (index = 0; index < pointCount; ++index) {
                        points.add(new Projectile(message.data().readShort(), message.data().readShort()));
                    }

                    packet.setData(startX, startY, points, mode);
                    spawns.add(spawn);
                    // The packet and its one-element spawn list go to the character's action
                    // queue; this handler plays no effect itself.
                    character.queueAction(packet, spawns);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Reads id, type, new HP and max HP (ints), then an effect id and effect time (shorts). It
     * updates the character, shows the HP change as floating text, and applies any status effect.
     */
    public static void handleHpUpdate(NetMessage message) {
        try {
            short charId = message.data().readShort();
            byte charType = message.data().readByte();
            int newHp = message.data().readInt();
            int newMaxHp = message.data().readInt();
            short effectId = message.data().readShort();
            short effectTime = message.data().readShort();
            Character character;
            if ((character = Character.findCharacter(charId, charType)) == null || character.canMove()) {
                return;
            }

            character.maxHp = newMaxHp;
            new StringBuffer("add hp eff name=").append(character.displayName).append(" maxhp=").append(character.maxHp).toString();
            // The change is measured against the old hp before it is overwritten. For example, 100
            // to 70 gives "-30", because the minus comes from the number. Going from 70 to 100
            // gives "30", which the next branch turns into "+30".
            String deltaText = (new StringBuffer()).append(newHp - character.hp).toString();
            if (newHp > character.hp) {
                deltaText = (new StringBuffer("+")).append(newHp - character.hp).toString();
            }

            // A zero change shows no floating text.
            if (newHp - character.hp != 0) {
                // The text sits three quarters of the height above y, with integer division first.
                // For a height of 50, 50/4 = 12 and 12*3 = 36, so it appears at y - 36.
                GameScreen.addFloatText(deltaText, character.x, character.y - character.height / 4 * 3, (byte) 3);
            }

            // Must come after the delta is computed; assigning hp first would make every delta
            // zero.
            character.hp = newHp;
            // An effect id of -1 means no status effect; the effect time was still read from the
            // stream.
            if (effectId != -1) {
                character.applyStatus(effectId, effectTime);
            }

            // Only for the local player, the current position is reported to the tracker after the
            // HP change.
            if (character == GameScreen.localPlayer) {
                PositionTracker.getInstance().notifyMove((short) character.x, (short) character.y);
            }

            (new StringBuffer()).append("nhan update HP=").append(newHp).append("  ").append(newMaxHp).append(" ideff = ").append(effectId).toString();
        } catch (Exception exception) {
        }
    }

    /**
     * The counter rises before any read, so a message that then fails to parse is still counted.
     * After the UTF name, all remaining bytes are the file content, sized by available().
     */
    public static void handleFileData(NetMessage message) {
        try {
            ++NetState.fileCount;
            String fileName = message.data().readUTF();
            byte[] content = new byte[message.data().available()];
            message.data().read(content);
            // The decoded file is pushed onto Network.eventLog; enterLoginState pops from the same
            // log.
            Network.eventLog.push(new FileData(fileName, content));
        } catch (Exception exception) {
        }
    }

    /**
     * Reads a text and, if it exactly matches a key in Strings.keys, replaces it with that key's
     * paired text. It shows the result after Strings.prefix, then sets a wait from a trailing
     * short.
     */
    public static void handleTextMessage(NetMessage message) {
        try {
            String text = message.data().readUTF();

            // keys hold pairs: a key followed by its replacement text
            for (int index = 0; index + 1 < Strings.keys.length; index += 2) {
                // compareTo returning 0 means an exact match. Only the first matching key applies,
                // and the loop bound ignores a trailing key that has no partner.
                if (text.compareTo(Strings.keys[index]) == 0) {
                    text = Strings.keys[index + 1];
                    break;
                }
            }

            NetState.show((new StringBuffer()).append(Strings.prefix).append(text).toString());
            // The wait value is the short that follows the text in the stream, passed with 0 as
            // the first argument.
            NetState.setWait(0, message.data().readShort());
        } catch (Exception exception) {
        }
    }

    /**
     * Shows the loading text, sets NetState.state to 3, and takes the pending entry from the top
     * of Network.eventLog. The pending entry is in place before screenManager.update() runs.
     */
    public static void enterLoginState() {
        try {
            NetState.show(Strings.loadingText);
            NetState.state = 3;
            NetState.pending = Network.eventLog.pop();
            Game.screenManager.update();
        } catch (Exception exception) {
        }
    }

    /**
     * The signed count byte decides the branch. Zero or negative, including sent values of 128 or
     * more, clears hasShip and resets both indexes while leaving Player2.slots as it was.
     */
    public static void handleSlotList(NetMessage message) {
        try {
            byte slotCount;
            if ((slotCount = message.data().readByte()) <= 0) {
                ShipState.hasShip = false;
                Player2.selectedIndex = -1;
                ShipState.targetIndex = -1;
                return;
            }

            // A positive count replaces Player2.slots with a new array of that many shorts read in
            // order. It then resets the timeout to 30 and clears both selection indexes.
            ShipState.hasShip = true;
            Player2.selectedIndex = -1;
            Player2.slots = new short[slotCount];

            for (int index = 0; index < slotCount; ++index) {
                Player2.slots[index] = message.data().readShort();
            }

            ShipState.timeout = 30;
            ShipState.targetIndex = -1;
        } catch (Exception exception) {
        }
    }

    /**
     * Builds a new Character from the message: name, four int stats, level, rank, look and head.
     * An optional status effect, a slot table with buffs, a weapon slot and a body effect follow,
     * and the result is posted as a CharacterEvent. If a read fails, no event is posted and the
     * stack trace is printed.
     */
    public final void handleCharacterInfo(NetMessage message) {
        try {
            Character character;
            (character = new Character()).displayName = message.data().readUTF();
            character.maxHp = message.data().readInt();
            character.mp = message.data().readInt();
            character.hp = message.data().readInt();
            character.maxMp = message.data().readInt();
            character.level = message.data().readShort();
            character.rank = message.data().readShort();
            character.setLook(message.data().readShort());
            character.setHead(message.data().readShort());
            short effectId;
            // A negative effect id means no status block; only a value of 0 or more is followed by
            // a value short and a UTF text.
            if ((effectId = message.data().readShort()) >= 0) {
                character.statusEffect = new StatusEffect();
                character.statusEffect.id = effectId;
                character.statusEffect.value = message.data().readShort();
                String rawText = message.data().readUTF();
                character.statusEffect.text = GameMidlet.formatText(rawText);
            }
            byte slotCount;
            // The slot array is sized by a signed byte. A negative count throws here and is caught
            // below, so no event is posted.
            short[] slots = new short[slotCount = message.data().readByte()];

            int index;
            // Every slot starts at -1, so an index with no buff stays at -1 in the table given to
            // setSlots.
            for (index = 0; index < slots.length; ++index) {
                slots[index] = -1;
            }

            for (index = 0; index < slotCount; ++index) {
                byte present;
                // Only a flag of exactly 1 is followed by a buff definition and a slot short. The
                // buff is stored under the decimal index string, such as "0" or "3", and any other
                // flag value reads nothing more for that index.
                if ((present = message.data().readByte()) == 1) {
                    Buff buff = readNpcDefinition(message);
                    character.buffs.put((new StringBuffer()).append(index).toString(), buff);
                    slots[index] = message.data().readShort();
                }
            }

            character.setSlots(slots);
            byte weaponFlag = message.data().readByte();
            short weaponId = message.data().readShort();
            // The weapon id is always read to keep the stream aligned, but it is stored only when
            // the flag is 0.
            if (weaponFlag == 0) {
                character.weaponSlot = weaponId;
            }

            character.bodyEffect = message.data().readByte();
            Game.postEvent(new CharacterEvent(character));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * All remaining bytes are passed to Decompressor.decompress with true as its second argument;
     * any failure is printed.
     */
    public static void handleCompressedPacket(NetMessage message) {
        try {
            byte[] content = new byte[message.data().available()];
            message.data().read(content);
            Decompressor.decompress(content, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Only the local player's gold is replaced with the int read; any exception is dropped.
     */
    public static void handleCurrencyUpdate(NetMessage message) {
        try {
            GameScreen.localPlayer.gold = message.data().readInt();
        } catch (Exception exception) {
        }

    }

    /**
     * Nothing is read while Game.frozen or BattleState.locked is set, so those messages are
     * dropped whole. A negative state clears weatherEffect; any other state stores a new
     * ActionState and may act on the active screen.
     */
    public static void handleBattleState(NetMessage message) {
        if (!Game.frozen && !BattleState.locked) {
            try {
                byte state = message.data().readByte();
                byte stateParam = message.data().readByte();
                if (state < 0) {
                    GameScreen.weatherEffect = null;
                    return;
                }

                GameScreen.weatherEffect = new ActionState(state, stateParam);
                // State 9 shows the active screen and sets the lock. While the lock stays true,
                // every later call returns at the first check.
                if (state == 9) {
                    if (Game.activeScreen != null) {
                        Game.activeScreen.show();
                    }
                    BattleState.locked = true;
                    return;
                }

                // State 8 hides the active screen if there is one, and state 1 sends it back.
                // Other non-negative states only replace weatherEffect.
                if (state == 8) {
                    if (Game.activeScreen != null) {
                        Game.activeScreen.hide();
                        return;
                    }

                    return;
                }

                if (state == 1 && Game.activeScreen != null) {
                    Game.activeScreen.back();
                }
            } catch (Exception exception) {
            }

        }
    }

    /**
     * Dispatches on an action byte. For any action except 7, a type-5 MenuState is created when
     * none exists, so later branches can use MenuState.instance. Action 7 always replaces it with
     * a fresh one and opens it. Action codes not handled below read nothing further.
     */
    public final void handleMenuPacket(NetMessage message) {
        try {
            byte action;
            if ((action = message.data().readByte()) != 7 && MenuState.instance == null) {
                MenuState.instance = new MenuState((byte) 5);
            }

            ObjectList options;
            if (action == 0) {
                Game.showMessage(message.data().readUTF());
            } else {
                Attribute entry;
                if (action == 1) {
                    String title = message.data().readUTF();
                    int firstPrice = message.data().readInt();
                    short secondPrice = message.data().readShort();
                    lastCount = message.data().readShort();
                    options = new ObjectList();
                    // An option is added only for a positive price. For example, firstPrice 500
                    // and secondPrice 0 give the options "500" and the back label. Each Attribute
                    // also gets this handler and a code of 1 or 2.
                    if (firstPrice > 0) {
                        (entry = new Attribute((new StringBuffer(String.valueOf(firstPrice))).toString(), 1, 1, this)).layout(BaseCanvas.font, 1, 0, 0);
                        options.add(entry);
                    }

                    if (secondPrice > 0) {
                        (entry = new Attribute((new StringBuffer(String.valueOf(secondPrice))).toString(), 1, 2, this)).layout(BaseCanvas.font, 1, 1, 0);
                        options.add(entry);
                    }

                    // The back option is always added last, even when both prices are zero.
                    options.add(new Attribute(Strings.backLabel, 1, 0, this));
                    Game.openMenu(title, options, false);
                } else {
                    String text;
                    if (action == 2) {
                        text = message.data().readUTF();
                        MenuState.instance.title = text;
                        MenuState.instance.stage = 1;
                    } else if (action == 3) {
                        text = message.data().readUTF();
                        MenuState.instance.title = text;
                        MenuState.instance.stage = 2;
                    } else if (action == 4) {
                        Item2 found;
                        // Searches Player2.inventory for a category-3 item with the read id. The
                        // slot gets a new Item2 with count 1, and the inventory entry is not
                        // changed here. Only this action calls MenuState.refresh().
                        if ((found = Item2.find((byte) 3, message.data().readShort(), Player2.inventory)) != null) {
                            Item2 item = new Item2((byte) 3, found.itemId, found.subType,
                                    (short) 1, found.rarity, found.option);
                            MenuState.slots[0] = item;
                            MenuState.refresh();
                        }

                        MenuState.instance.layout();
                    } else if (action == 5) {
                        byte hasItem = message.data().readByte();
                        short itemId = message.data().readShort();
                        // A flag of 0 empties slot 1 and resets grade to 1. Otherwise grade
                        // becomes 10 for tier 4 and 20 for tier 2, while other tiers keep the
                        // previous grade. If no item is found, slot 1 is left unchanged.
                        if (hasItem == 0) {
                            MenuState.slots[1] = null;
                            MenuState.grade = 1;
                        } else {
                            Item2 found;
                            if ((found = Item2.find((byte) 7, itemId, Player2.inventory)) != null) {
                                if (found.tier == 4) {
                                    MenuState.grade = 10;
                                } else if (found.tier == 2) {
                                    MenuState.grade = 20;
                                }

                                Item2 item = new Item2((byte) 7, found.itemId, found.subType,
                                        (short) 1, found.rarity, found.option);
                                MenuState.slots[1] = item;
                            }
                        }

                        MenuState.instance.layout();
                    } else if (action == 6) {
                        byte hasItem = message.data().readByte();
                        short itemId = message.data().readShort();
                        // Same as action 5 but for slot 2, and grade is not touched.
                        if (hasItem == 0) {
                            MenuState.slots[2] = null;
                        } else {
                            Item2 found;
                            if ((found = Item2.find((byte) 7, itemId, Player2.inventory)) != null) {
                                Item2 item = new Item2((byte) 7, found.itemId, found.subType,
                                        (short) 1, found.rarity, found.option);
                                MenuState.slots[2] = item;
                            }
                        }

                        MenuState.instance.layout();
                    } else if (action == 7) {
                        (MenuState.instance = new MenuState((byte) 5)).open(Game.canvas);
                    } else if (action == 15) {
                        // The dialog is created only when absent and then opened, so action 15
                        // reuses an existing dialog.
                        if (DialogState.instance == null) {
                            DialogState.instance = new DialogState();
                        }

                        DialogState.instance.open(Game.canvas);
                    } else if (action == 16 || action == 17) {
                        // Actions 16 and 17 expect the dialog that action 15 creates; the action
                        // code is passed to showText together with the text.
                        text = message.data().readUTF();
                        DialogState.instance.showText(action, text);
                    }
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Follows the same action layout as handleMenuPacket but uses a type-15 MenuState and code 12
     * on the price options. Action 4 also fills material slots 4 and 5, action 6 carries a level
     * byte, and action 14 fills slot 3. There is no refresh call and no dialog actions.
     */
    public final void handleShopPacket(NetMessage message) {
        try {
            byte action;
            if ((action = message.data().readByte()) != 7 && MenuState.instance == null) {
                MenuState.instance = new MenuState((byte) 15);
            }

            ObjectList options;
            if (action == 0) {
                Game.showMessage(message.data().readUTF());
            } else {
                Attribute entry;
                if (action == 1) {
                    String title = message.data().readUTF();
                    int firstPrice = message.data().readInt();
                    short secondPrice = message.data().readShort();
                    lastCount = message.data().readShort();
                    options = new ObjectList();
                    if (firstPrice > 0) {
                        (entry = new Attribute((new StringBuffer(String.valueOf(firstPrice))).toString(), 12, 1, this)).layout(BaseCanvas.font, 1, 0, 0);
                        options.add(entry);
                    }

                    if (secondPrice > 0) {
                        (entry = new Attribute((new StringBuffer(String.valueOf(secondPrice))).toString(), 12, 2, this)).layout(BaseCanvas.font, 1, 1, 0);
                        options.add(entry);
                    }

                    options.add(new Attribute(Strings.backLabel, 1, 0, this));
                    Game.openMenu(title, options, false);
                } else {
                    String text;
                    if (action == 2) {
                        text = message.data().readUTF();
                        MenuState.instance.title = text;
                        MenuState.instance.stage = 1;
                    } else if (action == 3) {
                        text = message.data().readUTF();
                        MenuState.instance.title = text;
                        MenuState.instance.stage = 2;
                    } else {
                        Item2 found;
                        if (action == 4) {
                            // Action 4 reads the item id and then two (template id, level) pairs
                            // whether or not the item was found, so every field is read each time.
                            if ((found = Item2.find((byte) 3, message.data().readShort(), Player2.inventory)) != null) {
                                Item2 item = new Item2((byte) 3, found.itemId, found.subType,
                                        (short) 1, found.rarity, found.option);
                                MenuState.slots[0] = item;
                            }

                            short templateId = message.data().readShort();
                            short level = message.data().readShort();
                            // Templates are keyed by the decimal string of the id; for example, id
                            // 37 looks up "37". An unknown id yields null, the subType access then
                            // throws, and the slot is left unset while the trace is printed.
                            Item2 template = (ItemTemplate) Item2.templates.get((new StringBuffer()).append(templateId).toString());
                            Item2 material;
                            (material = new Item2((byte) 7, template.subType, templateId)).level = level;
                            MenuState.slots[4] = material;
                            short secondTemplateId = message.data().readShort();
                            short secondLevel = message.data().readShort();
                            Item2 secondTemplate = (ItemTemplate) Item2.templates.get((new StringBuffer()).append(secondTemplateId).toString());
                            Item2 secondMaterial;
                            (secondMaterial = new Item2((byte) 7, secondTemplate.subType, secondTemplateId)).level = secondLevel;
                            MenuState.slots[5] = secondMaterial;
                        } else {
                            byte hasItem;
                            short itemId;
                            if (action == 5) {
                                hasItem = message.data().readByte();
                                itemId = message.data().readShort();
                                if (hasItem == 0) {
                                    MenuState.slots[1] = null;
                                    MenuState.grade = 1;
                                } else if ((found = Item2.find((byte) 7, itemId, Player2.inventory)) != null) {
                                    if (found.tier == 4) {
                                        MenuState.grade = 10;
                                    } else if (found.tier == 2) {
                                        MenuState.grade = 20;
                                    }

                                    Item2 item = new Item2((byte) 7, found.itemId, found.subType,
                                            (short) 1, found.rarity, found.option);
                                    MenuState.slots[1] = item;
                                }

                                MenuState.instance.layout();
                            } else if (action == 6) {
                                hasItem = message.data().readByte();
                                itemId = message.data().readShort();
                                // This level byte is read even when the flag is 0. It is applied
                                // only to a found item's copy.
                                byte level = message.data().readByte();
                                if (hasItem == 0) {
                                    MenuState.slots[2] = null;
                                } else if ((found = Item2.find((byte) 7, itemId, Player2.inventory)) != null) {
                                    Item2 item = new Item2((byte) 7, found.itemId, found.subType,
                                            (short) 1, found.rarity, found.option);
                                    item.level = level;
                                    MenuState.slots[2] = item;
                                }

                                MenuState.instance.layout();
                            } else if (action == 14) {
                                hasItem = message.data().readByte();
                                itemId = message.data().readShort();
                                if (hasItem == 0) {
                                    MenuState.slots[3] = null;
                                } else if ((found = Item2.find((byte) 7, itemId, Player2.inventory)) != null) {
                                    Item2 item = new Item2((byte) 7, found.itemId,
                                            found.subType, (short) 1, found.rarity, found.option);
                                    MenuState.slots[3] = item;
                                }

                                MenuState.instance.layout();
                            } else if (action == 7) {
                                (MenuState.instance = new MenuState((byte) 15)).open(Game.canvas);
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A section byte picks the flow. Section 0 drives ShopState and the shared MenuState slots,
     * and section 1 fills NpcState with an item list or adds one item. Each section has its own
     * try: failures in section 0 are dropped, and failures in section 1 are printed.
     */
    public final void handleNpcPacket(NetMessage message) {
        try {
            byte section;
            byte action;
            if ((section = message.data().readByte()) == 0) {
                try {
                    // Any action except 3 creates a type-0 ShopState when none exists; action 3
                    // always replaces it with a fresh one and opens it.
                    if ((action = message.data().readByte()) != 3 && ShopState.instance == null) {
                        ShopState.instance = new ShopState((byte) 0);
                    }

                    byte category;
                    Item2 found;
                    short itemId;
                    if (action == 0) {
                        itemId = message.data().readShort();
                        category = message.data().readByte();
                        short count = message.data().readShort();
                        if ((found = Item2.find(category, itemId, Player2.inventory)) != null) {
                            byte rarity = found.rarity;
                            // Only category 3 keeps the found item's rarity. Every other category
                            // shows rarity 5; for example, a category-7 item with rarity 2 is
                            // shown as 5.
                            if (category != 3) {
                                rarity = 5;
                            }

                            Item2 item = new Item2(category, found.itemId, found.subType,
                                    count, rarity, found.option);
                            // Action 0 puts the copy with the sent count in slot 0 and clears slot
                            // 1. These are MenuState's shared slots, not ShopState fields.
                            MenuState.slots[0] = item;
                            MenuState.slots[1] = null;
                            return;
                        }
                    } else if (action == 1) {
                        String title = message.data().readUTF();
                        ShopState.instance.title = title;
                        itemId = message.data().readShort();
                        category = message.data().readByte();
                        short count = message.data().readShort();
                        if ((found = Item2.find(category, itemId, Player2.inventory)) != null) {
                            byte rarity = found.rarity;
                            if (category != 3) {
                                rarity = 5;
                            }

                            // Action 1 sets the shop title and places the copy in slot 1 marked
                            // selected, then moves the shop to stage 1. If no item matches, only
                            // the title changes.
                            Item2 item = new Item2(found.category, found.itemId, found.subType, count, rarity, found.option);
                            MenuState.slots[1] = item;
                            MenuState.slots[1].selected = true;
                            ShopState.instance.stage = 1;
                            return;
                        }
                    } else {
                        if (action == 3) {
                            (ShopState.instance = new ShopState((byte) 0)).open(Game.canvas);
                            return;
                        }

                        if (action == 2) {
                            Game.showMessage(message.data().readUTF());
                            return;
                        }
                    }
                } catch (Exception exception) {
                }
            } else if (section == 1) {
                try {
                    if ((action = message.data().readByte()) == 0) {
                        String title = message.data().readUTF();
                        byte itemCount;
                        // The array is sized by a signed byte, so a negative count throws and is
                        // printed.
                        Item2[] items = new Item2[itemCount = message.data().readByte()];

                        for (int index = 0; index < itemCount; ++index) {
                            // Each entry starts as an empty Item2, so an entry that is not
                            // category 7, or whose template is missing, stays as a placeholder
                            // rather than null.
                            items[index] = new Item2();
                            short itemId = message.data().readShort();
                            byte category = message.data().readByte();
                            short count = message.data().readShort();
                            ItemTemplate template = null;
                            // Only category 7 is looked up, so a non-null template always means
                            // category 7. Since 7 differs from 3, the rarity in this branch is
                            // always 5.
                            if (category == 7) {
                                template = (ItemTemplate) Item2.templates.get((new
                                        StringBuffer()).append(itemId).toString());
                            }

                            if (template != null) {
                                byte rarity = template.rarity;
                                if (category != 3) {
                                    rarity = 5;
                                }

                                items[index] = new Item2(category, template.itemId,
                                        template.subType, count, rarity, template.option);
                            }
                        }

                        if (NpcState.instance == null) {
                            NpcState.instance = new NpcState();
                        }

                        NpcState.instance.setNpcItems(title, items);
                        NpcState.instance.open(Game.canvas);
                        return;
                    }

                    if (action == 1) {
                        // Game.reset() runs before the rest is read, and the UTF title that
                        // follows is read and discarded.
                        Game.reset();
                        int special = 0;
                        message.data().readUTF();
                        short itemId = message.data().readShort();
                        byte category;
                        // The special flag becomes 1 only for category 7 with item id 8; it is
                        // passed to addItem as a byte.
                        if ((category = message.data().readByte()) == 7 && itemId == 8) {
                            special = 1;
                        }

                        short count = message.data().readShort();
                        ItemTemplate template = null;
                        Item2 item = null;
                        if (category == 7) {
                            template = (ItemTemplate) Item2.templates.get((new StringBuffer()).append(itemId).toString());
                        }

                        if (template != null) {
                            byte rarity = template.rarity;
                            if (category != 3) {
                                rarity = 5;
                            }

                            item = new Item2(category, template.itemId, template.subType, count, rarity, template.option);
                        }

                        if (NpcState.instance == null) {
                            NpcState.instance = new NpcState();
                        }

                        // With no template, nothing is added, but NpcState.instance has still been
                        // created.
                        if (item != null) {
                            NpcState.instance.addItem(item, (byte) special);
                            return;
                        }
                    } else if (action == 2) {
                        Game.showMessage(message.data().readUTF());
                        return;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        } catch (Exception exception) {
        }
    }
}
