/*
 * Decodes server messages into client-side game objects and applies them to shared static state:
 * the inventory and chest lists, quick slots, characters on screen, the party, NPCs, effects and
 * HUD text. The private static readers each parse one record from the message reader in a fixed
 * field order and return the object they built, or null when a read or a template lookup fails.
 * The public handlers read a whole message and change Player, GameScreen and Game state in place.
 * Every read consumes bytes, so the order of reads must match the server's layout exactly. The
 * instance field counter is carried from one hit-result message to the next.
 */
package game4;

public final class ServerPacketHandler extends BaseHandler {

    /**
     * Pixel offset subtracted from the y of floating hit text so that texts from messages arriving
     * close together do not overlap; handleHitResult adds 10 per message and resets it to 0 once
     * it passes 20, giving offsets 0, 10, 20, 0, 10, and so on.
     */
    private int counter = 0;
    public static int lastResult;
    public static int lastIndex;

    /**
     * Reads an item id and a quantity, then finds a template by itemType: type 4 goes through
     * ItemTemplate2.byId and type 8 through Item.itemTable. For any other type, or an id with no
     * template, template stays null, the dereference throws, and the catch makes the method return
     * null. Detailed templates yield a full copy that is added to detailedItems, unless
     * applyOptions returns true; other templates yield a lightweight item that is added to
     * basicItems.
     */
    private static ItemTemplate2 readItem(final NetMessage message, final boolean owned, final byte itemType) {
        ItemTemplate2 item = null;
        try {
            final short itemId = message.reader().readShort();
            final short quantity = message.reader().readShort();
            ItemTemplate2 template = null;
            if (itemType == 4) {
                template = ItemTemplate2.byId(itemId);
            }
            if (itemType == 8) {
                // itemTable is keyed by the id's decimal text, so id 232 is looked up as "232".
                template = (ItemTemplate2) Item.itemTable.get(new StringBuffer().append(itemId).toString());
            }
            item = null;
            if (template.detailed) {
                // detailed items copy their stats from the template
                (item = new ItemTemplate2(itemType, itemId, template.category, template.name, template.grade))
                        .setStats(template.rank, template.price, template.attackBonus, template.defenseBonus, template.healthBonus, template.useKind, template.durability);
                item.quantity = quantity;
                item.owned = owned;
                // Only type 8 items take the template's details; type 4 copies keep whatever the
                // constructor gave them.
                if (itemType == 8) {
                    item.details = template.details;
                }
                if (!item.applyOptions(template.options)) {
                    ItemTemplate2.detailedItems.add(item);
                }
            } else {
                item = new ItemTemplate2(itemType, itemId, quantity, owned);
                ItemTemplate2.basicItems.add(item);
            }
            // Ids 232 and 441 both raise the same flag, and nothing here ever clears it.
            if (itemId == 232) {
                BattleScreen.specialItemFound = true;
            }
            if (itemId == 441) {
                BattleScreen.specialItemFound = true;
            }
            // Runs for both the detailed and the basic branch, after the item is already
            // registered in its list.
            QuickSlot.refresh(item);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the exception is thrown after construction, for example inside QuickSlot.refresh, the
        // item is still returned and stays in the list it was added to.
        return item;
    }

    /**
     * Wire order is type byte, name, currency byte, price short, entry id short. The constructor
     * takes the id before the price, so its argument order differs from the read order.
     */
    private static ShopEntry readTypeInfo(final NetMessage message) {
        ShopEntry entry = null;
        try {
            final byte type = message.reader().readByte();
            final String name = message.reader().readUTF();
            final byte currency = message.reader().readByte();
            final short price = message.reader().readShort();
            final short entryId = message.reader().readShort();
            entry = new ShopEntry(type, entryId, price, name, currency);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return entry;
    }

    /**
     * Reads the same layout as readTypeInfo: byte, UTF string, byte, short, short. It keeps only
     * the type, the name and the first short, and takes the category from the caller.
     */
    private static ObjectSlot readStatusInfo(final NetMessage message, final byte category) {
        ObjectSlot slot = null;
        try {
            final byte type = message.reader().readByte();
            final String name = message.reader().readUTF();
            // The discarded byte and the trailing short must still be read so that the next record
            // in the message starts at the right byte.
            message.reader().readByte();
            final short value = message.reader().readShort();
            message.reader().readShort();
            slot = new ObjectSlot(type, value, name, category);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return slot;
    }

    /**
     * Reads type, name, description and icon id, then a byte count followed by that many part ids.
     * For example, a count of 3 reads three shorts into partIds. The returned item is marked
     * owned.
     */
    private static WheelItem readMapObject(final NetMessage message) {
        WheelItem wheelItem = null;
        try {
            final byte type = message.reader().readByte();
            final String name = message.reader().readUTF();
            final String description = message.reader().readUTF();
            final short iconId = message.reader().readShort();
            final short[] partIds = new short[message.reader().readByte()];
            for (int index = 0; index < partIds.length; index++) {
                partIds[index] = message.reader().readShort();
            }
            (wheelItem = new WheelItem(type, iconId, name, description, partIds)).owned = true;
            wheelItem.setDetails(wheelItem.details);
            return wheelItem;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return wheelItem;
    }

    /**
     * Reads a byte id and a short quantity, then copies name, description, category, rank, price,
     * grade and details from the record template keyed by the id's decimal text. A missing key
     * leaves template null, the dereference throws, and the method returns null. The record is
     * always built with type 7.
     */
    private static ItemRecord readSpellEffect(final NetMessage message, final boolean owned) {
        ItemRecord record = null;
        try {
            final byte recordId = message.reader().readByte();
            final short quantity = message.reader().readShort();
            Item template = (ItemRecord) Item.recordTable.get(new StringBuffer().append(recordId).toString());
            (record = new ItemRecord((byte) 7, recordId, template.name, template.description, (byte) template.category, quantity, template.rank, template.price, template.grade)).owned = owned;
            record.setDetails(template.details);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return record;
    }

    /**
     * Parses a monster profile. A fixed header of 16 fields comes first, then a list of fixed
     * drops, a list of extra drops, a skill level and a list of skill ids, each list preceded by a
     * byte count. The drops are merged into one array that is handed to setDrops together with the
     * fixed count.
     */
    private static DropEntry readMonsterInfo(final NetMessage message) {
        DropEntry monster = null;
        try {
            final short monsterId = message.reader().readShort();
            final String name = message.reader().readUTF();
            final byte level = message.reader().readByte();
            final byte race = message.reader().readByte();
            final short iconId = message.reader().readShort();
            final short moveSpeed = message.reader().readShort();
            final byte attackType = message.reader().readByte();
            final byte element = message.reader().readByte();
            final byte size = message.reader().readByte();
            final byte bossFlag = message.reader().readByte();
            final byte rank = message.reader().readByte();
            final int maxHp = message.reader().readInt();
            final short respawnTime = message.reader().readShort();
            final byte aggroRange = message.reader().readByte();
            final byte attackRange = message.reader().readByte();
            final byte fixedDropCount = message.reader().readByte();
            // Fixed drops all take ObjectBlock.defaultDropKind, whatever their type.
            Drop2[] fixedDrops = new Drop2[fixedDropCount];
            for (int index = 0; index < fixedDropCount; index++) {
                final byte dropType = message.reader().readByte();
                final short dropValue = message.reader().readShort();
                fixedDrops[index] = new Drop2(dropType, dropValue);
                fixedDrops[index].kind = ObjectBlock.defaultDropKind;
            }
            final byte extraDropCount = message.reader().readByte();
            // The combined array holds the fixed drops at the front and the extra drops after
            // them. With 2 fixed and 3 extra drops it has length 5, and the extras land at indices
            // 2, 3 and 4.
            Drop2[] drops = new Drop2[fixedDropCount + extraDropCount];
            for (int index = 0; index < fixedDropCount; index++) {
                // Each fixed drop is copied through the three-argument constructor so that its
                // kind carries over into the combined array.
                drops[index] = new Drop2(fixedDrops[index].type, fixedDrops[index].value, fixedDrops[index].kind);
            }
            for (int index = 0; index < extraDropCount; index++) {
                final byte dropType = message.reader().readByte();
                final short dropValue = message.reader().readShort();
                drops[index + fixedDropCount] = new Drop2(dropType, dropValue);
                // extra drops take their kind from the item type, or 4 when it has none
                if (Item.typeInfos[dropType].defaultKind != 0) {
                    drops[index + fixedDropCount].kind = Item.typeInfos[dropType].defaultKind;
                } else {
                    drops[index + fixedDropCount].kind = 4;
                }
            }
            final byte skillLevel = message.reader().readByte();
            final byte skillCount;
            // The skill count is read before the ids, and exactly that many shorts follow.
            final short[] skillIds = new short[skillCount = message.reader().readByte()];
            for (int index = 0; index < skillCount; index++) {
                skillIds[index] = message.reader().readShort();
            }
            (monster = new DropEntry((byte) 3, monsterId, iconId, name, size))
                    .setProfile(moveSpeed, level, element, maxHp, race, attackType, skillLevel, skillIds, respawnTime,
                    aggroRange, attackRange);
            monster.templateId = monsterId;
            monster.bossFlag = bossFlag;
            // A boss flag of 1 forces grade 1; any other value leaves the grade the constructor
            // set.
            if (monster.bossFlag == 1) {
                monster.grade = 1;
            }
            monster.rank = rank;
            // Receives fixedDropCount as the boundary between the two drop groups in the merged
            // array.
            monster.setDrops(drops, fixedDropCount);
            return monster;
        } catch (Exception ex) {
            ex.printStackTrace();
            // monster is null unless the failure came after the constructor ran, in which case the
            // partly configured object is returned.
            return monster;
        }
    }

    /**
     * Reads skill id, name and quantity into a ShopItem of type 5 whose details always come from
     * Strings.skillDetails, whatever the id. Exceptions are swallowed without a trace, and the
     * method then returns null or the partly built item.
     */
    private static ShopItem readSkillInfo(final NetMessage message) {
        ShopItem skill = null;
        try {
            final short skillId = message.reader().readShort();
            final String name = message.reader().readUTF();
            final short quantity = message.reader().readShort();
            (skill = new ShopItem((byte) 5, skillId, name)).quantity = quantity;
            skill.setDetails(Strings.skillDetails);
        } catch (Exception ex) {
        }
        return skill;
    }

    /**
     * This handler and the next share applyObjectList and differ only in the target list and code:
     * Player.inventory with 100 here, Player.chest with 99 below.
     */
    public final void handleInventoryAdd(final NetMessage message) {
        applyObjectList(message, Player.inventory, (byte) 100);
    }

    public final void handleInventoryRemove(final NetMessage message) {
        applyObjectList(message, Player.chest, (byte) 99);
    }

    /**
     * Updates the quantity of a type 4 inventory item by id. The quantity short is read only when
     * the item is found; otherwise the method returns with it unread. A quantity of zero or less
     * removes the item everywhere the client references it. Exceptions end the method silently.
     */
    public static void handleObjectRemove(final NetMessage message) {
        try {
            final short itemId = message.reader().readShort();
            Item item;
            if ((item = Item.find((byte) 4, itemId, Player.inventory)) != null) {
                final short quantity = message.reader().readShort();
                item.quantity = quantity;
                // Items of use kind 1 or 2 have their icon entry refreshed with the new quantity,
                // even when that quantity is about to remove them.
                if (item.useKind == 1 || item.useKind == 2) {
                    IconSet.updateItem(item);
                }
                if (quantity <= 0) {
                    // Clears the local player's selection and hover first, so neither keeps
                    // pointing at the item being removed.
                    GameScreen.localPlayer.selectedItem = null;
                    GameScreen.localPlayer.hoveredItem = null;
                    Player.inventory.remove(item);
                    // The full flag is cleared only once the list drops below the limit: with a
                    // limit of 20 and 19 items left after removal it becomes false, but at 20 or
                    // more it stays set.
                    if (Player.inventoryFull && Player.inventory.size() < Player.inventoryLimit) {
                        Player.inventoryFull = false;
                    }
                    // Every quick slot in every row is scanned and matched by id rather than by
                    // object, so all slots holding any item with this id are emptied.
                    for (int row = 0; row < Player.quickSlots.length; row++) {
                        for (int column = 0; column < Player.quickSlots[row].length; column++) {
                            QuickSlot quickSlot;
                            if ((quickSlot = Player.quickSlots[row][column]).item != null && quickSlot.item.id == itemId) {
                                quickSlot.item = null;
                            }
                        }
                    }
                    // The inventory panel is redrawn only when the inventory screen is showing;
                    // both paths then return the same way.
                    if (Game.currentScreen == Game.inventoryScreen) {
                        Game.inventoryPanel.refresh();
                        return;
                    }
                    return;
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Finds the character by id and type and stops before reading further when it is missing or
     * removed. It then reads max HP, HP and the HP change, and for every type except 1 a matching
     * MP block. Nonzero changes float above the local player only, HP at x - 12 with style 3 and
     * MP at x + 12 with style 4, so the two texts sit side by side.
     */
    public final void handleHitResult(final NetMessage message) {
        try {
            final short characterId = message.reader().readShort();
            final byte characterType = message.reader().readByte();
            Character character;
            if ((character = Character.find((int) characterId, characterType)) == null || character.isRemoved()) {
                return;
            }
            character.maxHp = message.reader().readInt();
            final int hp = message.reader().readInt();
            final int hpChange;
            if ((hpChange = message.reader().readInt()) != 0) {
                // A negative change already carries its minus sign from number formatting, so only
                // positive values get an explicit "+": -35 shows as "-35" and 20 as "+20".
                String text = new StringBuffer().append(hpChange).toString();
                if (hpChange > 0) {
                    text = new StringBuffer("+").append(hpChange).toString();
                }
                if (character == GameScreen.localPlayer) {
                    // Integer division applies: a height of 52 gives 52 / 4 * 3 = 39, so with
                    // counter at 10 the text sits 49 pixels above y.
                    GameScreen.showFloatingText(text, character.x - 12, character.y - character.height / 4 * 3 - counter, (byte) 3);
                }
            }
            // HP is assigned before the state check, so revive sees the new value.
            character.hp = hp;
            if (character.state == 4 && character.hp > 0) {
                character.revive();
            }
            // Party members are matched only by character id, and only for type 0 characters; a
            // matching member gets the new HP, the max HP and the character's level.
            if (characterType == 0) {
                for (int index = 0; index < Player.party.size(); index++) {
                    Actor member;
                    if ((member = (Actor) Player.party.get(index)).characterId == characterId && characterType == 0) {
                        member.updateHp(hp, character.maxHp, character.level);
                    }
                }
            }
            // Type 1 messages end after the HP block; every other type carries the max MP, MP and
            // MP change.
            if (characterType != 1) {
                character.maxMp = message.reader().readInt();
                final int mp = message.reader().readInt();
                final int mpChange;
                if ((mpChange = message.reader().readInt()) != 0) {
                    String text = new StringBuffer().append(mpChange).toString();
                    if (mpChange > 0) {
                        text = new StringBuffer("+").append(mpChange).toString();
                    }
                    if (character == GameScreen.localPlayer) {
                        GameScreen.showFloatingText(text, character.x + 12, character.y - character.height / 4 * 3 - counter, (byte) 4);
                    }
                }
                character.mp = mp;
            }
            // shifts the next floating text up so that texts do not overlap
            counter += 10;
            // With counter going 10, then 20, then 30, the third message in a row resets it to 0.
            if (counter <= 20) {
                return;
            }
            counter = 0;
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Only type 0 characters are looked up, and a missing or removed one stops the read before the
     * remaining fields. The previous mode is saved before it is overwritten so that transitions
     * can be detected. The title fields at the end are applied to any character found, not only to
     * the local player.
     */
    public static void handleStateUpdate(final NetMessage message) {
        try {
            final short characterId = message.reader().readShort();
            final byte combatMode = message.reader().readByte();
            final byte combatLevel = message.reader().readByte();
            final byte combatTeam = message.reader().readByte();
            Character character;
            if ((character = Character.find((int) characterId, (byte) 0)) == null || character.isRemoved()) {
                return;
            }
            final byte previousMode = character.combatMode;
            character.combatMode = combatMode;
            character.combatLevel = combatLevel;
            character.combatTeam = combatTeam;
            if (character == GameScreen.localPlayer) {
                // The label defaults to the combat text and is replaced only when the mode is 0.
                Game.hud.statusBar.text = Strings.combatModeLabel;
                if (combatMode == 0) {
                    Game.hud.statusBar.text = Strings.normalModeLabel;
                }
                if (NetClient.mode == 1) {
                    // In network mode 1 the new mode is sent back to the server with a second
                    // argument of 1.
                    NetSender.getInstance().sendCombatMode(combatMode, (byte) 1);
                }
                // A notice appears only when the mode crosses between zero and nonzero; a change
                // from one nonzero mode to another shows none.
                if (previousMode == 0 && combatMode != 0) {
                    IconSet.showNotice(Strings.combatModeOnNotice, Fonts.regular);
                } else if (previousMode != 0 && combatMode == 0) {
                    IconSet.showNotice(Strings.combatModeOffNotice, Fonts.regular);
                }
            }
            // This short is skipped but must be consumed before the title id and color can be
            // read.
            message.reader().readShort();
            character.titleId = message.reader().readByte();
            character.titleColor = message.reader().readByte();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Replaces Player.pendingTeamIds with a new array sized by the count byte and fills it from
     * the following shorts; a count of 0 leaves an empty array. Because the array is assigned
     * before the loop, a failed read leaves it partly filled, with zeros in the unread positions.
     */
    public static void handleRecipeList(final NetMessage message) {
        try {
            final byte count;
            Player.pendingTeamIds = new short[count = message.reader().readByte()];
            for (int index = 0; index < count; index++) {
                Player.pendingTeamIds[index] = message.reader().readShort();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Every message starts with action, character id, character type and a value short; some
     * actions then read further fields of their own. The action selects an effect id and its
     * arguments. For actions outside 16 to 18, reaching the switch means the character was found
     * and is not removed.
     */
    public final void handleSpriteAction(final NetMessage message) {
        try {
            final byte action = message.reader().readByte();
            final short characterId = message.reader().readShort();
            final byte characterType = message.reader().readByte();
            final short value = message.reader().readShort();
            Character character;
            // actions 16 to 18 act on all players and need no target
            if (((character = Character.find((int) characterId, characterType)) == null || character.isRemoved()) && (action < 16 || action > 18)) {
                return;
            }
            switch (action) {
                case 0:
                    // Action 0 for the local player handles markers and completes level
                    // objectives: kind 3 inventory items whose target level equals the player's
                    // current level have each objective of ObjectBlock.levelKind set to status 4.
                    // The effect 28 afterwards plays for any character.
                    if (character == GameScreen.localPlayer) {
                        if (GameScreen.currentMarker == 13) {
                            GameScreen.addMarker(13, 0);
                        } else if (GameScreen.localPlayer.level == 20) {
                            GameScreen.addMarker(19, 0);
                        }
                        for (int index = 0; index < Player.inventory.size(); index++) {
                            Item item;
                            if ((item = (Item) Player.inventory.get(index)).kind == 3 && item.targetLevel == GameScreen.localPlayer.level) {
                                for (int objectiveIndex = 0; objectiveIndex < item.objectives.size(); objectiveIndex++) {
                                    ObjectBlock objective;
                                    if ((objective = (ObjectBlock) item.objectives.get(objectiveIndex)).kind == ObjectBlock.levelKind) {
                                        objective.status = 4;
                                    }
                                }
                            }
                        }
                    }
                    GameScreen.addEffect((short) 28, 0, character.x, character.y, character.id, character.type, (byte) character.direction, character);
                    return;
                case 1:
                    // Action 1 closes an open inventory or equipment menu only for the local
                    // player, whereas actions 20 and 23 close it whichever character they concern.
                    if (character == GameScreen.localPlayer && (Game.currentScreen == Game.inventoryScreen || Game.currentScreen == Game.equipmentScreen)) {
                        Game.hud.closeMenu();
                    }
                    character.startAction((byte) 3, (short) 165, (short) 0);
                    return;
                case 2: {
                    // Coordinates arrive in tiles and are scaled by 24 to pixels, so tile 10
                    // becomes 240. The result is cast to short, so tiles above 1365 wrap to
                    // negative values.
                    final short newX = (short) (message.reader().readShort() * 24);
                    final short newY = (short) (message.reader().readShort() * 24);
                    character.x = newX;
                    character.y = newY;
                    character.startAction((byte) 3, (short) 17, value);
                    return;
                }
                case 3:
                    if (character != null) {
                        GameScreen.addEffect((short) 46, 0, character.x, character.y, character.id, character.type, (byte) character.direction, character);
                        return;
                    }
                    break;
                case 4: {
                    // Actions 4 and 5 read a target id and type after the header, and both pass
                    // the header value to their effect.
                    final short targetId = message.reader().readShort();
                    final byte targetType = message.reader().readByte();
                    GameScreen.addEffectWithValue((short) 96, 0, character.x, character.y, targetId, targetType, (byte) character.direction, character, value);
                    return;
                }
                case 5: {
                    final short targetId = message.reader().readShort();
                    final byte targetType = message.reader().readByte();
                    GameScreen.addEffectWithValue((short) 97, 0, character.x, character.y, targetId, targetType, (byte) character.direction, character, value);
                    return;
                }
                case 6: {
                    Character source;
                    // Java evaluates arguments left to right, so the source id short is read
                    // before its type byte. The effect starts at the source's position but belongs
                    // to the acting character, and resetAction runs even when no source is found.
                    if ((source = Character.find((int) message.reader().readShort(), message.reader().readByte())) != null) {
                        GameScreen.addEffect((short) 101, 0, source.x, source.y, source.id, source.type, (byte) 0, character);
                    }
                    character.resetAction();
                    return;
                }
                case 7:
                    GameScreen.addEffect((short) 101, 0, character.x, character.y, character.id, character.type, (byte) 0, character);
                    return;
                case 8:
                    // Actions 8 and 9 read one more byte and use it as the effect variant.
                    GameScreen.addEffect((short) 104, message.reader().readByte(), character.x, character.y, character.id, character.type, (byte) 0, character);
                    return;
                case 9:
                    GameScreen.addEffect((short) 105, message.reader().readByte(), character.x, character.y, character.id, character.type, (byte) 0, character);
                    return;
                case 10:
                    GameScreen.addEffect((short) 106, 0, character.x, character.y, character.id, character.type, (byte) 0, character);
                    return;
                case 11:
                    GameScreen.addGroundEffect((short) 115, 0, character.x, character.y, 0, (byte) 0, character);
                    return;
                case 12: {
                    final short targetId = message.reader().readShort();
                    final byte targetType = message.reader().readByte();
                    final short skillId = message.reader().readShort();
                    // Skill ids 180, 181, 182, 193, 233, 234 and 235 map to variants 0 to 6; any
                    // other id keeps 0, the same as 180. Action 13 below uses the same mapping
                    // offset by 10, so 233 gives 4 here and 14 there.
                    int variant = 0;
                    if (skillId == 180) {
                        variant = 0;
                    } else if (skillId == 181) {
                        variant = 1;
                    } else if (skillId == 182) {
                        variant = 2;
                    } else if (skillId == 193) {
                        variant = 3;
                    } else if (skillId == 233) {
                        variant = 4;
                    } else if (skillId == 234) {
                        variant = 5;
                    } else if (skillId == 235) {
                        variant = 6;
                    }
                    GameScreen.addEffect((short) 127, variant, character.x, character.y, targetId, targetType, (byte) 0, character);
                    return;
                }
                case 13: {
                    final short targetId = message.reader().readShort();
                    final byte targetType = message.reader().readByte();
                    final short skillId = message.reader().readShort();
                    int variant = 10;
                    if (skillId == 180) {
                        variant = 10;
                    } else if (skillId == 181) {
                        variant = 11;
                    } else if (skillId == 182) {
                        variant = 12;
                    } else if (skillId == 193) {
                        variant = 13;
                    } else if (skillId == 233) {
                        variant = 14;
                    } else if (skillId == 234) {
                        variant = 15;
                    } else if (skillId == 235) {
                        variant = 16;
                    }
                    GameScreen.addEffect((short) 127, variant, character.x, character.y, targetId, targetType, (byte) 0, character);
                    return;
                }
                case 14:
                    // Actions 14 and 15 target the acting character itself, using the ids from the
                    // header.
                    GameScreen.addEffectWithValue((short) 130, 0, character.x, character.y, characterId, characterType, (byte) 0, character, value);
                    return;
                case 15:
                    GameScreen.addEffectWithValue((short) 131, 0, character.x, character.y, characterId, characterType, (byte) 0, character, value);
                    return;
                case 16: {
                    // Actions 16 and 17 affect type 0 players with no clan or with a different
                    // clan id, while action 18 affects only members of the given clan. Action 16
                    // adds status 1, and action 18 adds status 11 with variant 1 of effect 151.
                    final short clanId = message.reader().readShort();
                    for (int index = 0; index < GameScreen.players.size(); index++) {
                        Character player;
                        if ((player = (Character) GameScreen.players.get(index)).type == 0 && (player.clan == null || clanId != player.clan.id)) {
                            player.addStatus((short) 1, value);
                            GameScreen.addEffectWithValue((short) 149, 0, player.x, player.y, player.id, player.type, (byte) 0, player, value);
                        }
                    }
                    return;
                }
                case 17: {
                    final short clanId = message.reader().readShort();
                    for (int index = 0; index < GameScreen.players.size(); index++) {
                        Character player;
                        if ((player = (Character) GameScreen.players.get(index)).type == 0 && (player.clan == null || player.clan.id != clanId)) {
                            GameScreen.addEffectWithValue((short) 151, 0, player.x, player.y, player.id, player.type, (byte) 0, player, value);
                            // The second effect gets a tenth of the value by integer division, so
                            // 250 becomes 25 and 9 becomes 0.
                            GameScreen.addEffectWithValue((short) 150, 0, player.x, player.y, player.id, player.type, (byte) 0, player, value / 10);
                        }
                    }
                    return;
                }
                case 18: {
                    final short clanId = message.reader().readShort();
                    for (int index = 0; index < GameScreen.players.size(); index++) {
                        Character player;
                        if ((player = (Character) GameScreen.players.get(index)).type == 0 && player.clan != null && player.clan.id == clanId) {
                            GameScreen.addEffectWithValue((short) 151, 1, player.x, player.y, player.id, player.type, (byte) 0, player, value);
                            player.addStatus((short) 11, value);
                        }
                    }
                    return;
                }
                case 19:
                    // The point effect appears at half the character's height above its feet, and
                    // effect 152 also receives a tenth of the value.
                    GameScreen.addPointEffect((short) 80, 0, character.x, character.y - character.height / 2, (byte) 0, null);
                    GameScreen.addEffectWithValue((short) 152, 0, character.x, character.y, characterId, characterType, (byte) 0, character, value / 10);
                    return;
                case 20:
                    if (Game.currentScreen == Game.inventoryScreen || Game.currentScreen == Game.equipmentScreen) {
                        Game.hud.closeMenu();
                    }
                    GameScreen.addEffect((short) 153, 0, character.x, character.y, character.id, character.type, (byte) 0, character);
                    return;
                case 21:
                    GameScreen.addEffectWithValue((short) 156, 0, character.x, character.y, character.id, character.type, (byte) 0, character, value);
                    return;
                case 22:
                    GameScreen.addEffect((short) 159, 0, character.x, character.y, character.id, character.type, (byte) character.direction, character);
                    return;
                case 23:
                    if (Game.currentScreen == Game.inventoryScreen || Game.currentScreen == Game.equipmentScreen) {
                        Game.hud.closeMenu();
                    }
                    GameScreen.addEffect((short) 158, 0, character.x, character.y, character.id, character.type, (byte) 0, character);
                    return;
                case 24:
                    GameScreen.addEffect((short) 162, 0, character.x, character.y - 2, character.id, character.type, (byte) 0, character);
                    return;
                // Unknown actions read nothing further and do nothing.
                default:
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces every NPC on screen with the list in the message. The old NPCs are cleared before
     * any read, so a failed read leaves only those added before the failure. Each record has a
     * fixed header; NPCs with a custom look then carry head, body and equipment ids, while the
     * others carry two appearance bytes.
     */
    public static void handleObjectHealth(final NetMessage message) {
        GameScreen.clearNpcs();
        try {
            final byte count = message.reader().readByte();
            boolean requested = false;
            for (int index = 0; index < count; index++) {
                final short npcId = message.reader().readShort();
                final String name = message.reader().readUTF();
                final String label = message.reader().readUTF();
                final String title = message.reader().readUTF();
                final short spawnX = message.reader().readShort();
                final short spawnY = message.reader().readShort();
                final byte npcType = message.reader().readByte();
                final byte faction = message.reader().readByte();
                final byte direction = message.reader().readByte();
                final byte state = message.reader().readByte();
                final byte customLook = message.reader().readByte();
                MobSpawn npc;
                (npc = new MobSpawn(name, label, npcId, spawnX, spawnY, direction, state, customLook)).npcType = npcType;
                npc.title = title;
                npc.faction = faction;
                if (customLook != 0) {
                    npc.setHeadId(message.reader().readShort());
                    npc.setBodyId(message.reader().readShort());
                    // Custom-look NPCs get a fixed size of 52 by 26 pixels, widened to 100 in
                    // network mode 4.
                    npc.height = 52;
                    npc.width = 26;
                    if (NetClient.mode == 4) {
                        npc.width = 100;
                    }
                    final byte partCount;
                    final short[] equipment = new short[partCount = message.reader().readByte()];
                    // Parts are pre-filled with -1, and an id follows only a flag byte of 1. With
                    // 3 parts flagged 1, 0, 1, ids are read for parts 0 and 2, and part 1 stays
                    // -1.
                    for (int part = 0; part < equipment.length; part++) {
                        equipment[part] = -1;
                    }
                    // only the parts flagged with 1 carry an id
                    for (int part = 0; part < partCount; part++) {
                        if (message.reader().readByte() == 1) {
                            equipment[part] = message.reader().readShort();
                        }
                    }
                    npc.setEquipment(equipment);
                } else {
                    // The two appearance bytes are read left to right in argument order.
                    npc.setAppearance(message.reader().readByte(), message.reader().readByte());
                }
                // Movement and visibility are set before the NPC is added and before onSpawn runs.
                npc.moving = false;
                npc.visible = true;
                GameScreen.addNpc(npc);
                npc.onSpawn();
                // NPC data is requested at most once per message, on the first NPC of type 98;
                // later ones only add themselves.
                if (npcType == 98 && !requested) {
                    NetSender.getInstance().requestNpcData();
                    requested = true;
                }
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }
}
