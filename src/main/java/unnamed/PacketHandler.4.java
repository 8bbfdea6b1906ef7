/*
 * Decodes server messages read from NetMessage streams into client-side definitions and live
 * game-state changes. The private static readers each parse one fixed field layout and build a
 * definition object. The public handlers parse update messages and apply them to characters, the
 * inventory, the party, skill slots and the effect system. Every method reads fields strictly in
 * order, so adding or removing one read shifts every field after it. Most methods catch their own
 * exceptions: readers return whatever object they had built, which is often null, and handlers
 * simply return. The only instance state is textOffset, which staggers floating numbers across
 * successive health changes.
 */
package unnamed;

public final class PacketHandler extends BaseCanvas {
    public static byte mode;
    /**
     * Vertical lift in pixels subtracted from the floating-text y in handleHealthChange. It steps
     * through 0, 10 and 20, then wraps back to 0, so up to three consecutive changes stack instead
     * of overlapping.
     */
    private int textOffset = 0;
    public static int count;
    public static int counter2;

    /**
     * Reads an item reference (an id, then an index) and builds a PotionLoader for the given kind.
     * Kind 4 resolves its base through PotionLoader.find; kind 8 uses the Item2.byBase table,
     * keyed by the id's decimal text, so id 57 looks up "57". The item is passed to
     * SkillSlot.assign before it is returned. On any exception the stack trace is printed and
     * whatever item had been assigned, usually null, is returned.
     */
    private static PotionLoader loadItemDefinition(NetMessage message, boolean fromDb, byte kind) {
        PotionLoader item = null;
        try {
            // The first short is the definition id, used for the lookup and for the id checks
            // below; the second short becomes the item's index.
            short readShort = message.getStream().readShort();
            short readShort1 = message.getStream().readShort();
            PotionLoader base = null;
            if (kind == 4) {
                base = PotionLoader.find(readShort);
            }
            if (kind == 8) {
                base = (PotionLoader) Item2.byBase.get(new StringBuffer().append(readShort).toString());
            }
            item = null;
            // A loaded base lets the new item copy its type, size, flags and extra values at once.
            if (base.loaded) {
                item = new PotionLoader(kind, readShort, base.typeId, base.sizeX, base.sizeY);
                item.init(base.flagsA, base.flagsB, base.extraA, base.extraB, base.extraC, base.extraD, base.extraE);
                item.index = readShort1;
                item.fromDb = fromDb;
                if (kind == 8) {
                    item.extraG = base.extraG;
                }
                // Only items for which isLinked(base.extraF) returns false are added to the shared
                // registry.
                if (!item.isLinked(base.extraF)) {
                    PotionLoader.registry.add(item);
                }
            } else {
                // When the base is not yet loaded, a lighter item holding only kind, id, index and
                // origin goes into PotionLoader.queue rather than the registry.
                item = new PotionLoader(kind, readShort, readShort1, fromDb);
                PotionLoader.queue.add(item);
            }
            // Ids 232 and 441 both set Screen.dirty, whichever branch above built the item.
            if (readShort == 232) {
                Screen.dirty = true;
            }
            if (readShort == 441) {
                Screen.dirty = true;
            }
            SkillSlot.assign(item);
        } catch (Exception e) {
            Exception e1 = e;
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Reads a byte, a UTF string, a byte and two shorts, in that order, into an ItemLookup. The
     * second short is passed to the constructor ahead of the first. On failure the trace is
     * printed and null is returned.
     */
    private static ItemLookup readSpellDefinition(NetMessage message) {
        ItemLookup spell = null;
        try {
            byte readByte = message.getStream().readByte();
            String name = message.getStream().readUTF();
            byte readByte1 = message.getStream().readByte();
            short readShort = message.getStream().readShort();
            short readShort1 = message.getStream().readShort();
            spell = new ItemLookup(readByte, readShort1, readShort, name, readByte1);
        } catch (Exception e) {
            Exception e1 = e;
            e.printStackTrace();
        }
        return spell;
    }

    /**
     * Consumes the same layout as readSpellDefinition (byte, UTF, byte, short, short) but keeps
     * only the first byte, the name and the first short, and tags the result with the caller's
     * kind.
     */
    private static ItemFactory readSkillDefinition(NetMessage message, byte kind) {
        ItemFactory skill = null;
        try {
            byte readByte = message.getStream().readByte();
            String name = message.getStream().readUTF();
            // These discarded reads keep the stream aligned; without them every later field would
            // be misread.
            message.getStream().readByte();
            short readShort = message.getStream().readShort();
            message.getStream().readShort();
            skill = new ItemFactory(readByte, readShort, name, kind);
        } catch (Exception e) {
            Exception e1 = e;
            e.printStackTrace();
        }
        return skill;
    }

    /**
     * Reads an id byte, a name, a description and a short, then a count byte followed by that many
     * shorts, and builds a WheelPrizeItem marked as coming from the database. For example, a count
     * of 3 consumes six more bytes as three shorts.
     */
    private static WheelPrizeItem readAnimationDefinition(NetMessage message) {
        WheelPrizeItem prize = null;
        try {
            byte readByte = message.getStream().readByte();
            String name = message.getStream().readUTF();
            String description = message.getStream().readUTF();
            short readShort = message.getStream().readShort();
            byte readByte1;
            // The count is a signed byte, so at most 127 ids fit. A negative count throws, which
            // lands in the catch and returns null.
            short[] ids = new short[readByte1 = message.getStream().readByte()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = message.getStream().readShort();
            }
            (prize = new WheelPrizeItem(readByte, readShort, name, description, ids)).fromDb = true;
            // buildMenu runs after fromDb is set and uses the prize's own extraG value.
            prize.buildMenu(prize.extraG);
            return prize;
        } catch (Exception e) {
            Exception e1 = e;
            e.printStackTrace();
        }
        return prize;
    }

    /**
     * Builds an ItemTemplate of kind 7 from an id byte and a short. It copies stack size, price,
     * type, bonuses, slot count and extra data from the Item2.templateTable entry keyed by the
     * id's decimal text. The caller's fromDb flag is stored on the result; on failure the trace is
     * printed and null is returned.
     */
    private static ItemTemplate loadActorDefinition(NetMessage message, boolean fromDb) {
        ItemTemplate template = null;
        try {
            byte readByte = message.getStream().readByte();
            short readShort = message.getStream().readShort();
            Item2 source = (ItemTemplate) Item2.templateTable.get(new StringBuffer().append(readByte).toString());
            template = new ItemTemplate((byte) 7, readByte, source.maxStack, source.price, (byte) source.type, readShort, source.atkBonus, source.defBonus, source.slotCount);
            template.fromDb = fromDb;
            template.init(source.extra);
        } catch (Exception e) {
            Exception e1 = e;
            e.printStackTrace();
        }
        return template;
    }

    /**
     * Parses the longest layout in the file into a Buff of kind 3: a run of scalar fields, then
     * two item-entry lists, then a byte passed to configure, then a counted list of shorts. Every
     * field is read by position from the same stream, so their order must match the sender
     * exactly.
     */
    private static Buff readNpcDefinition(NetMessage message) {
        Buff npc = null;
        try {
            short readShort = message.getStream().readShort();
            String name = message.getStream().readUTF();
            byte readByte = message.getStream().readByte();
            byte readByte1 = message.getStream().readByte();
            short readShort1 = message.getStream().readShort();
            short readShort2 = message.getStream().readShort();
            byte readByte2 = message.getStream().readByte();
            byte readByte3 = message.getStream().readByte();
            byte readByte4 = message.getStream().readByte();
            byte readByte5 = message.getStream().readByte();
            byte readByte6 = message.getStream().readByte();
            int readInt = message.getStream().readInt();
            short readShort3 = message.getStream().readShort();
            byte readByte7 = message.getStream().readByte();
            byte readByte8 = message.getStream().readByte();
            byte readByte9 = message.getStream().readByte();
            Object placeholder = null;
            // The first list has readByte9 entries, each a type byte plus an id short, and every
            // one gets ObjectBlock.DEFAULT_SLOT.
            ItemEntry[] baseEntries = new ItemEntry[readByte9];
            for (int i = 0; i < readByte9; i++) {
                byte readByte10 = message.getStream().readByte();
                short readShort4 = message.getStream().readShort();
                baseEntries[i] = new ItemEntry(readByte10, readShort4);
                baseEntries[i].slot = ObjectBlock.DEFAULT_SLOT;
            }
            byte readByte10 = message.getStream().readByte();
            // The entries array joins the first list with a second list whose length is read next.
            // For example, 2 base entries and 3 extra ones give 5 entries, with the extras at
            // indices 2 to 4.
            ItemEntry[] entries = new ItemEntry[readByte9 + readByte10];
            for (int i = 0; i < readByte9; i++) {
                // Base entries are copied into new ItemEntry objects that carry the same type, id
                // and slot.
                entries[i] = new ItemEntry(baseEntries[i].type, baseEntries[i].id, baseEntries[i].slot);
            }
            for (int i = 0; i < readByte10; i++) {
                byte readByte11 = message.getStream().readByte();
                short readShort4 = message.getStream().readShort();
                entries[i + readByte9] = new ItemEntry(readByte11, readShort4);
                // An extra entry takes its slot from the Item2.table row for its type when that
                // row's dropType is nonzero, and slot 4 otherwise. The type byte indexes
                // Item2.table directly; an out-of-range value throws, and null is returned because
                // npc is not yet built.
                if (Item2.table[readByte11].dropType != 0) {
                    entries[i + readByte9].slot = Item2.table[readByte11].dropType;
                } else {
                    entries[i + readByte9].slot = 4;
                }
            }
            byte readByte11 = message.getStream().readByte();
            byte readByte12;
            short[] ids = new short[readByte12 = message.getStream().readByte()];
            for (int i = 0; i < readByte12; i++) {
                ids[i] = message.getStream().readShort();
            }
            (npc = new Buff((byte) 3, readShort, readShort1, name, readByte4)).configure(readShort2, readByte, readByte3, readInt, readByte1, readByte2, readByte11, ids, readShort3, readByte7, readByte8);
            npc.id = readShort;
            npc.flag = readByte5;
            // A flag of 1 also forces slot 1; other flag values leave slot as configure set it.
            if (npc.flag == 1) {
                npc.slot = 1;
            }
            npc.flagB = readByte6;
            // setItems receives the merged array together with the number of leading base entries.
            npc.setItems(entries, readByte9);
            return npc;
        } catch (Exception e) {
            Exception e1 = e;
            e.printStackTrace();
            return npc;
        }
    }

    /**
     * Reads an id, a name and a short slot into a ShipSlot of kind 5 labelled Strings.labelNone.
     * Exceptions are swallowed without a trace; if one occurs after construction, the partly set
     * effect is still returned.
     */
    private static ShipSlot readEffectDefinition(NetMessage message) {
        ShipSlot effect = null;
        try {
            short readShort = message.getStream().readShort();
            String name = message.getStream().readUTF();
            short readShort1 = message.getStream().readShort();
            effect = new ShipSlot((byte) 5, readShort, name);
            effect.slot = readShort1;
            effect.setLabel(Strings.labelNone);
        } catch (Exception ex) {}
        return effect;
    }

    /**
     * Passes the message to readUpdate with Player2.inventory and the code 100; handleObjectRemove
     * below does the same with Player2.chest and 99.
     */
    public final void handleObjectAdd(NetMessage message) {
        readUpdate(message, Player2.inventory, (byte) 100);
    }

    public final void handleObjectRemove(NetMessage message) {
        readUpdate(message, Player2.chest, (byte) 99);
    }

    /**
     * Finds the kind-4 item with the given id in the inventory and overwrites its count with the
     * second short. If no such item exists, the count field is left unread. A count of zero or
     * less removes the item and clears every skill-slot reference to its id.
     */
    public static void handleRemoveObject(NetMessage message) {
        try {
            short readShort = message.getStream().readShort();
            Item2 item;
            if ((item = Item2.find((byte) 4, readShort, Player2.inventory)) != null) {
                short readShort1 = message.getStream().readShort();
                item.count = readShort1;
                // Items in state 1 or 2 are passed to ChatState.apply on every count change,
                // before any removal.
                if (item.state == 1 || item.state == 2) {
                    ChatState.apply(item);
                }
                if (readShort1 <= 0) {
                    // Both minion fields of the local player are cleared whenever an item runs
                    // out, whichever item it was.
                    GameScreen.localPlayer.primaryMinion = null;
                    GameScreen.localPlayer.secondaryMinion = null;
                    Player2.inventory.remove(item);
                    int itemCount;
                    // The full flag is lowered only once the size drops below invenLimit. For
                    // example, with a limit of 20 and 20 items, removing one leaves 19 and clears
                    // it.
                    if (Player2.inventoryFull && (itemCount = Player2.inventory.size()) < Player2.invenLimit) {
                        Player2.inventoryFull = false;
                    }
                    // Every cell of the two-dimensional skill-slot grid whose item has the removed
                    // id is emptied.
                    for (int i = 0; i < Player2.skillSlots2.length; i++) {
                        for (int i1 = 0; i1 < Player2.skillSlots2[i].length; i1++) {
                            SkillSlot skillSlot;
                            if ((skillSlot = Player2.skillSlots2[i][i1]).item != null && skillSlot.item.id == readShort) {
                                skillSlot.item = null;
                            }
                        }
                    }
                    // The screen is refreshed only in the play scene; other scenes skip the
                    // refresh.
                    if (Game.scene == Game.SCENE_PLAY) {
                        Game.screen.refresh();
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
     * Applies a health update to the character found by id and type byte, plus a mana update for
     * every type except 1. Each block holds max, current and then a signed delta. A nonzero delta
     * shows floating text, but only over the local player.
     */
    public final void handleHealthChange(NetMessage message) {
        try {
            short readShort = message.getStream().readShort();
            byte readByte = message.getStream().readByte();
            Character character;
            // Unknown or dead characters return before maxHp is read, leaving the rest of the
            // message unread.
            if ((character = Character.find((int) readShort, readByte)) == null) {
                return;
            }
            if (character.isDead()) {
                return;
            }
            character.maxHp = message.getStream().readInt();
            int readInt = message.getStream().readInt();
            int readInt1;
            if ((readInt1 = message.getStream().readInt()) != 0) {
                // Positive deltas get an explicit plus sign and negative ones already carry a
                // minus, so 25 shows "+25" and -25 shows "-25".
                String text = new StringBuffer().append(readInt1).toString();
                if (readInt1 > 0) {
                    text = new StringBuffer("+").append(readInt1).toString();
                }
                if (character == GameScreen.localPlayer) {
                    // Hp text sits 12 pixels left of the character and mp text 12 pixels right,
                    // both three quarters of the height above y. With a height of 42, integer
                    // division gives 42/4*3 = 30, minus the current textOffset.
                    GameScreen.addFloatingText(text, character.x - 12, character.y - character.height / 4 * 3 - textOffset, (byte) 3);
                }
            }
            character.hp = readInt;
            // A character in state 4 whose hp becomes positive is reset out of that state.
            if (character.state == 4 && character.hp > 0) {
                character.resetState();
            }
            // Party members are updated only for type 0 records. Every party member with the same
            // id receives the new hp, the max hp and the character's fieldId.
            if (readByte == 0) {
                for (int i = 0; i < Player2.party.size(); i++) {
                    Player3 member;
                    if ((member = (Player3) Player2.party.get(i)).id == readShort && readByte == 0) {
                        member.applyHp(readInt, character.maxHp, character.fieldId);
                    }
                }
            }
            // Type 1 records end after the hp block; all other types carry a mana block with the
            // same layout.
            if (readByte != 1) {
                character.maxMp = message.getStream().readInt();
                int readInt2 = message.getStream().readInt();
                int readInt3;
                if ((readInt3 = message.getStream().readInt()) != 0) {
                    String text = new StringBuffer().append(readInt3).toString();
                    if (readInt3 > 0) {
                        text = new StringBuffer("+").append(readInt3).toString();
                    }
                    if (character == GameScreen.localPlayer) {
                        GameScreen.addFloatingText(text, character.x + 12, character.y - character.height / 4 * 3 - textOffset, (byte) 4);
                    }
                }
                character.mp = readInt2;
            }
            // Starting from 0, successive updates leave 10, then 20, then 30, which exceeds 20 and
            // resets to 0. The offset advances on every applied update, even one with zero deltas.
            textOffset += 10;
            if (textOffset <= 20) {
                return;
            }
            textOffset = 0;
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads a character id and three mode bytes and stores them on the type-0 character. For the
     * local player it also sets the status text, sends a notification in variant 1 and may post an
     * equip or unequip chat line. A short is then skipped, and extraFlag and nameStyle are read.
     */
    public static void handleFlagUpdate(NetMessage message) {
        try {
            short readShort = message.getStream().readShort();
            byte readByte = message.getStream().readByte();
            byte readByte1 = message.getStream().readByte();
            byte readByte2 = message.getStream().readByte();
            Character character;
            if ((character = Character.find((int) readShort, (byte) 0)) == null) {
                return;
            }
            if (character.isDead()) {
                return;
            }
            // The old mode is captured before it is overwritten so the chat message below can
            // compare old and new.
            byte previousMode = character.lastMode;
            character.lastMode = readByte;
            character.lastAux = readByte1;
            character.hideMode = readByte2;
            if (character == GameScreen.localPlayer) {
                Game.mainScreen.ui.statusText = Strings.statusIdle;
                // The status defaults to idle and switches to busy only when the new mode is 0.
                if (readByte == 0) {
                    Game.mainScreen.ui.statusText = Strings.statusBusy;
                }
                if (Config2.variant == 1) {
                    EventBus.get().notify(readByte, (byte) 1);
                }
                // If the old mode was 0, msgEquip is posted whatever the new mode. Otherwise
                // msgUnequip is posted only when the new mode is 0, so a change between two
                // nonzero modes posts nothing.
                if (previousMode == 0) {
                    ChatState.post(Strings.msgEquip, Icons.labelIcon);
                } else if (readByte == 0) {
                    ChatState.post(Strings.msgUnequip, Icons.labelIcon);
                }
            }
            // The skipped short keeps the two following bytes aligned.
            message.getStream().readShort();
            character.extraFlag = message.getStream().readByte();
            character.nameStyle = message.getStream().readByte();
            return;
        } catch (Exception e) {
            Exception e1 = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Replaces Player2.skillIds with a new array sized by the leading count byte and fills it with
     * that many shorts. The field is assigned as soon as the array exists, so a read failure
     * midway leaves a partly filled array with zeros in the unread slots. A negative count throws
     * before assignment and keeps the old array.
     */
    public static void readDataTable(NetMessage message) {
        try {
            byte readByte;
            Player2.skillIds = new short[readByte = message.getStream().readByte()];
            for (int i = 0; i < readByte; i++) {
                Player2.skillIds[i] = message.getStream().readShort();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads an effect kind, a character id, a character type and a short parameter, then
     * dispatches on the kind to play visual effects. Some kinds also move the character or close
     * menus. Kinds outside 0 to 24 are ignored, and several kinds read extra fields after this
     * header.
     */
    public final void handleEffect(NetMessage message) {
        try {
            byte readByte = message.getStream().readByte();
            short readShort = message.getStream().readShort();
            byte readByte1 = message.getStream().readByte();
            short readShort1 = message.getStream().readShort();
            int i = 0;
            int i1 = 0;
            int i2 = 0;
            Character character;
            // An unknown or dead character returns here, except for kinds 16 to 18, which do not
            // use it.
            if (((character = Character.find((int) readShort, readByte1)) == null || character.isDead()) && (readByte < 16 || readByte > 18)) {
                return;
            }
            switch (readByte) {
                case 0:
                    // For the local player, kind 0 re-enters mode 13 with argument 0, or sets mode
                    // 19 when the player's fieldId is 20. Then, in every category-3 inventory item
                    // owned by that fieldId, blocks of TYPE_FREE switch to mode 4.
                    if (character == GameScreen.localPlayer) {
                        if (GameScreen.mode == 13) {
                            GameScreen.setMode(13, 0);
                        } else if (GameScreen.localPlayer.fieldId == 20) {
                            GameScreen.setMode(19, 0);
                        }
                        for (int i3 = 0; i3 < Player2.inventory.size(); i3++) {
                            Item2 item;
                            if ((item = (Item2) Player2.inventory.get(i3)).category == 3 && item.ownerId == GameScreen.localPlayer.fieldId) {
                                for (int i4 = 0; i4 < item.blocks.size(); i4++) {
                                    ObjectBlock block;
                                    if ((block = (ObjectBlock) item.blocks.get(i4)).kind == ObjectBlock.TYPE_FREE) {
                                        block.mode = 4;
                                    }
                                }
                            }
                        }
                    }
                    GameScreen.spawnEffect((short) 28, 0, character.x, character.y, character.objectId, character.kind, (byte) character.facing, character);
                    return;
                case 1:
                    if (character == GameScreen.localPlayer) {
                        if (Game.scene == Game.SCENE_PLAY || Game.scene == Game.SCENE_SHOP) {
                            Game.mainScreen.dismiss();
                        }
                    }
                    character.playEffect((byte) 3, (short) 165, (short) 0);
                    return;
                case 2: {
                    // Coordinates arrive in units of 24 and are cast to short, so 5 becomes 120.
                    // Values above 1365 exceed the short range and wrap.
                    short px = (short) (message.getStream().readShort() * 24);
                    short py = (short) (message.getStream().readShort() * 24);
                    character.x = px;
                    character.y = py;
                    character.playEffect((byte) 3, (short) 17, readShort1);
                    return;
                }
                case 3:
                    // This case breaks out of the switch instead of returning; the method then
                    // ends the same way.
                    if (character != null) {
                        GameScreen.spawnEffect((short) 46, 0, character.x, character.y, character.objectId, character.kind, (byte) character.facing, character);
                    }
                    break;
                case 4: {
                    short readShort2 = message.getStream().readShort();
                    byte readByte2 = message.getStream().readByte();
                    GameScreen.spawnEffect((short) 96, 0, character.x, character.y, readShort2, readByte2, (byte) character.facing, character, readShort1);
                    return;
                }
                case 5: {
                    short readShort2 = message.getStream().readShort();
                    byte readByte2 = message.getStream().readByte();
                    GameScreen.spawnEffect((short) 97, 0, character.x, character.y, readShort2, readByte2, (byte) character.facing, character, readShort1);
                    return;
                }
                case 6: {
                    Character other;
                    // Kind 6 reads a second id and type and draws the effect on that other
                    // character if it is found. The original character's movement is cleared
                    // either way.
                    if ((other = Character.find((int) message.getStream().readShort(), message.getStream().readByte())) != null) {
                        GameScreen.spawnEffect((short) 101, 0, other.x, other.y, other.objectId, other.kind, (byte) 0, character);
                    }
                    character.clearMove();
                    return;
                }
                case 7:
                    GameScreen.spawnEffect((short) 101, 0, character.x, character.y, character.objectId, character.kind, (byte) 0, character);
                    return;
                case 8:
                    // Kinds 8 and 9 read one extra byte, which is passed as the effect variant.
                    GameScreen.spawnEffect((short) 104, message.getStream().readByte(), character.x, character.y, character.objectId, character.kind, (byte) 0, character);
                    return;
                case 9:
                    GameScreen.spawnEffect((short) 105, message.getStream().readByte(), character.x, character.y, character.objectId, character.kind, (byte) 0, character);
                    return;
                case 10:
                    GameScreen.spawnEffect((short) 106, 0, character.x, character.y, character.objectId, character.kind, (byte) 0, character);
                    return;
                case 11:
                    GameScreen.spawnEffect((short) 115, 0, character.x, character.y, 0, (byte) 0, character);
                    return;
                case 12: {
                    short readShort2 = message.getStream().readShort();
                    byte readByte2 = message.getStream().readByte();
                    short readShort4;
                    int i3 = 0;
                    // The third extra field selects variant 0 to 6 from a fixed list of seven ids;
                    // any other id keeps variant 0. Case 13 uses the same list mapped to 10 to 16,
                    // defaulting to 10.
                    if ((readShort4 = message.getStream().readShort()) == 180) {
                        i3 = 0;
                    } else if (readShort4 == 181) {
                        i3 = 1;
                    } else if (readShort4 == 182) {
                        i3 = 2;
                    } else if (readShort4 == 193) {
                        i3 = 3;
                    } else if (readShort4 == 233) {
                        i3 = 4;
                    } else if (readShort4 == 234) {
                        i3 = 5;
                    } else if (readShort4 == 235) {
                        i3 = 6;
                    }
                    GameScreen.spawnEffect((short) 127, i3, character.x, character.y, readShort2, readByte2, (byte) 0, character);
                    return;
                }
                case 13: {
                    short readShort2 = message.getStream().readShort();
                    byte readByte2 = message.getStream().readByte();
                    short readShort4;
                    int i3 = 10;
                    if ((readShort4 = message.getStream().readShort()) == 180) {
                        i3 = 10;
                    } else if (readShort4 == 181) {
                        i3 = 11;
                    } else if (readShort4 == 182) {
                        i3 = 12;
                    } else if (readShort4 == 193) {
                        i3 = 13;
                    } else if (readShort4 == 233) {
                        i3 = 14;
                    } else if (readShort4 == 234) {
                        i3 = 15;
                    } else if (readShort4 == 235) {
                        i3 = 16;
                    }
                    GameScreen.spawnEffect((short) 127, i3, character.x, character.y, readShort2, readByte2, (byte) 0, character);
                    return;
                }
                case 14:
                    // Kinds 14 and 15 pass the header's id and type instead of the character's
                    // objectId and kind.
                    GameScreen.spawnEffect((short) 130, 0, character.x, character.y, readShort, readByte1, (byte) 0, character, readShort1);
                    return;
                case 15:
                    GameScreen.spawnEffect((short) 131, 0, character.x, character.y, readShort, readByte1, (byte) 0, character, readShort1);
                    return;
                case 16: {
                    short readShort2 = message.getStream().readShort();
                    // Kind 16 visits every type-0 entry in playersList whose target is absent or
                    // has an id other than the extra short. It plays effect 1 and spawns effect
                    // 149 on each.
                    for (int i3 = 0; i3 < GameScreen.playersList.size(); i3++) {
                        Character other;
                        if ((other = (Character) GameScreen.playersList.get(i3)).kind == 0 && (other.target == null || readShort2 != other.target.id)) {
                            other.playEffect((short) 1, readShort1);
                            GameScreen.spawnEffect((short) 149, 0, other.x, other.y, other.objectId, other.kind, (byte) 0, other, readShort1);
                        }
                    }
                    return;
                }
                case 17: {
                    short readShort2 = message.getStream().readShort();
                    for (int i3 = 0; i3 < GameScreen.playersList.size(); i3++) {
                        Character other;
                        if ((other = (Character) GameScreen.playersList.get(i3)).kind == 0 && (other.target == null || other.target.id != readShort2)) {
                            GameScreen.spawnEffect((short) 151, 0, other.x, other.y, other.objectId, other.kind, (byte) 0, other, readShort1);
                            // Effect 150 gets the parameter divided by ten with integer
                            // truncation, so 95 gives 9.
                            GameScreen.spawnEffect((short) 150, 0, other.x, other.y, other.objectId, other.kind, (byte) 0, other, readShort1 / 10);
                        }
                    }
                    return;
                }
                case 18: {
                    short readShort2 = message.getStream().readShort();
                    for (int i3 = 0; i3 < GameScreen.playersList.size(); i3++) {
                        Character other;
                        // Kind 18 is the complement of 16 and 17: it acts only on players whose
                        // target id equals the extra short.
                        if ((other = (Character) GameScreen.playersList.get(i3)).kind == 0 && other.target != null && other.target.id == readShort2) {
                            GameScreen.spawnEffect((short) 151, 1, other.x, other.y, other.objectId, other.kind, (byte) 0, other, readShort1);
                            other.playEffect((short) 11, readShort1);
                        }
                    }
                    return;
                }
                case 19:
                    // Kind 19 spawns one effect half the character's height above it. It then
                    // spawns a second at its position, using the header id and type and the
                    // parameter divided by ten.
                    GameScreen.spawnEffect((short) 80, 0, character.x, character.y - character.height / 2, (byte) 0, null);
                    GameScreen.spawnEffect((short) 152, 0, character.x, character.y, readShort, readByte1, (byte) 0, character, readShort1 / 10);
                    return;
                case 20:
                    // Kinds 20 and 23 dismiss the main screen in the play or shop scene for any
                    // character, unlike kind 1, which does so only for the local player.
                    if (Game.scene == Game.SCENE_PLAY || Game.scene == Game.SCENE_SHOP) {
                        Game.mainScreen.dismiss();
                    }
                    GameScreen.spawnEffect((short) 153, 0, character.x, character.y, character.objectId, character.kind, (byte) 0, character);
                    return;
                case 21:
                    GameScreen.spawnEffect((short) 156, 0, character.x, character.y, character.objectId, character.kind, (byte) 0, character, readShort1);
                    return;
                case 22:
                    GameScreen.spawnEffect((short) 159, 0, character.x, character.y, character.objectId, character.kind, (byte) character.facing, character);
                    return;
                case 23:
                    if (Game.scene == Game.SCENE_PLAY || Game.scene == Game.SCENE_SHOP) {
                        Game.mainScreen.dismiss();
                    }
                    GameScreen.spawnEffect((short) 158, 0, character.x, character.y, character.objectId, character.kind, (byte) 0, character);
                    return;
                case 24:
                    GameScreen.spawnEffect((short) 162, 0, character.x, character.y - 2, character.objectId, character.kind, (byte) 0, character);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            Exception e1 = e;
            e.printStackTrace();
        }
    }

    /**
     * Clears dead players, then reads a count byte and that many mob records, building, adding and
     * spawning a MobSpawn for each. A record whose fifth byte is nonzero carries a range pair and
     * a skill list; otherwise it carries a two-byte position.
     */
    public static void handleEntityList(NetMessage message) {
        // removeDeadPlayers runs outside the try, before any field is read.
        GameScreen.removeDeadPlayers();
        try {
            byte readByte = message.getStream().readByte();
            boolean z = false;
            for (int i = 0; i < readByte; i++) {
                short readShort = message.getStream().readShort();
                String name = message.getStream().readUTF();
                String displayName = message.getStream().readUTF();
                String label = message.getStream().readUTF();
                short readShort1 = message.getStream().readShort();
                short readShort2 = message.getStream().readShort();
                byte readByte1 = message.getStream().readByte();
                byte readByte2 = message.getStream().readByte();
                byte readByte3 = message.getStream().readByte();
                byte readByte4 = message.getStream().readByte();
                byte readByte5 = message.getStream().readByte();
                MobSpawn mob;
                (mob = new MobSpawn(name, displayName, readShort, readShort1, readShort2, readByte3, readByte4, readByte5)).level = readByte1;
                mob.label = label;
                mob.flags = readByte2;
                // These records also get a fixed size of 26 by 52, or a width of 100 in variant 4.
                if (readByte5 != 0) {
                    mob.setRangeX(message.getStream().readShort());
                    mob.setRangeY(message.getStream().readShort());
                    mob.height = 52;
                    mob.width = 26;
                    if (Config2.variant == 4) {
                        mob.width = 100;
                    }
                    byte readByte6;
                    // Each skill slot starts at -1, then one presence byte per slot decides
                    // whether a short follows. For example, a count of 3 with flags 1, 0, 1 reads
                    // two shorts and yields {a, -1, b}.
                    short[] skills = new short[readByte6 = message.getStream().readByte()];
                    for (int i2 = 0; i2 < skills.length; i2++) {
                        skills[i2] = -1;
                    }
                    for (int i2 = 0; i2 < readByte6; i2++) {
                        byte readByte7;
                        if ((readByte7 = message.getStream().readByte()) == 1) {
                            skills[i2] = message.getStream().readShort();
                        }
                    }
                    mob.setSkills(skills);
                } else {
                    mob.setPos(message.getStream().readByte(), message.getStream().readByte());
                }
                // Both flags are set before addMob and spawn, so the mob enters the list already
                // configured.
                mob.flagA = false;
                mob.flagB = true;
                GameScreen.addMob(mob);
                mob.spawn();
                // The first record with level 98 triggers EventBus.reconnect; z limits this to one
                // call per message even if several such records arrive.
                if (readByte1 == 98 && !z) {
                    EventBus.get().reconnect();
                    z = true;
                }
            }
            return;
        } catch (Exception e) {
            Exception e1 = e;
            e.printStackTrace();
        }
    }

}
