/*
 * Decodes server packets into client objects (items, effects, tiles, lucky groups, traps, dialogs,
 * feature panels) and applies incoming updates to the player's inventory, character stats,
 * creature modes, spell list, visual effects and the monster list. Every method reads fields from
 * packet.input() in one fixed order, so each read sequence must match the sender's layout exactly,
 * and a field is only reachable after all fields before it have been consumed. Most methods catch
 * any exception, print or drop it, and return whatever was built so far, which may be null.
 * Results mostly go into static state on Player, GameScreen, App and DataLoader; the only
 * per-instance state is the vertical offset applyDamage uses for floating notices.
 */
package game9;

public final class PacketHandler extends BaseHandler {
    public static byte state;
    /**
     * Vertical lift in pixels for the next HP/MP notice from applyDamage; it cycles through 0, 10
     * and 20 so notices from consecutive packets stack instead of drawing on top of each other.
     */
    private int damageOffset = 0;
    public static int counter;
    public static int position;

    /**
     * Reads an item id and quantity, then builds an Item3 either from a fully loaded template or
     * as a placeholder queued on Item3.requestList until its template arrives. type selects the
     * template source (4 or 8) and is also stored on the item. Any read or lookup failure is
     * printed and the method returns the item built so far, possibly null.
     */
    private static Item3 readItem(Packet packet, boolean isNew, byte type) {
        Item3 item = null;

        try {
            short id = packet.input().readShort();
            short quantity = packet.input().readShort();
            Item3 template = null;
            // Type 4 resolves the template through Item3.byId; type 8 looks it up in
            // DataLoader.itemTemplates under the decimal text of the id, so id 57 uses the key
            // "57".
            if (type == 4) {
                template = Item3.byId(id);
            }

            if (type == 8) {
                template = (Item3) DataLoader.itemTemplates.get(new StringBuffer().append(id).toString());
            }

            item = null;
            // A loaded template supplies kind, name, quality and every stat, so only quantity and
            // isNew come from the packet; the description is copied only for type 8 templates.
            if (template.loaded) {
                (item = new Item3(type, id, template.kind, template.name, template.quality)).setStats(template.price, template.sellPrice, template.requiredLevel, template.durability, template.requiredClass, template.equipType, template.bonus);
                item.quantity = quantity;
                item.isNew = isNew;
                if (type == 8) {
                    item.description = template.description;
                }

                // When applyExtraData reports false, the item goes onto Item3.checkList for later
                // handling rather than being dropped, and it is still returned to the caller.
                if (!item.applyExtraData(template.extraData)) {
                    Item3.checkList.add(item);
                }
            } else {
                // Without a loaded template only the id, quantity and isNew flag are known, so the
                // item joins Item3.requestList, where the missing template data can be filled in
                // later.
                item = new Item3(type, id, quantity, isNew);
                Item3.requestList.add(item);
            }

            // Receiving either of these two ids, in either branch, marks the lucky screen's
            // jackpot as needing a refresh.
            if (id == 232) {
                LuckyScreen.jackpotDirty = true;
            }

            if (id == 441) {
                LuckyScreen.jackpotDirty = true;
            }

            // Runs for both the template and the placeholder branch, so any slot showing this item
            // is updated at once.
            Slot.refresh(item);
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Field order on the wire is kind, name, level, icon, id; the Effect constructor takes them in
     * a different order (kind, id, icon, name, level), so reordering the reads would silently swap
     * values.
     */
    private static Effect readEffect(Packet packet) {
        Effect effect = null;
        try {
            byte kind = packet.input().readByte();
            String name = packet.input().readUTF();
            byte level = packet.input().readByte();
            short icon = packet.input().readShort();
            short id = packet.input().readShort();
            effect = new Effect(kind, id, icon, name, level);
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

        return effect;
    }

    /**
     * Uses the same wire layout as readEffect but reads and discards the level byte and the
     * trailing short, keeping only kind, name and icon; the discarded reads are still needed to
     * keep the stream aligned.
     */
    private static Tile readTile(Packet packet, byte type) {
        Tile tile = null;

        try {
            byte kind = packet.input().readByte();
            String name = packet.input().readUTF();
            packet.input().readByte();
            short icon = packet.input().readShort();
            packet.input().readShort();
            tile = new Tile(kind, icon, name, type);
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

        return tile;
    }

    /**
     * Reads a lucky group: kind, name, text, icon, then a count byte followed by that many short
     * item ids. The group is always flagged new before its description is set.
     */
    private static LuckyItem readGroup(Packet packet) {
        LuckyItem group = null;

        try {
            byte kind = packet.input().readByte();
            String name = packet.input().readUTF();
            String text = packet.input().readUTF();
            short icon = packet.input().readShort();
            byte count;
            // The count byte sizes the id array directly; a count of 0 yields an empty array and
            // no further reads.
            short[] itemIds = new short[count = packet.input().readByte()];

            for (int i = 0; i < itemIds.length; ++i) {
                itemIds[i] = packet.input().readShort();
            }

            (group = new LuckyItem(kind, icon, name, text, itemIds)).isNew = true;
            group.setDescription(group.description);
            return group;
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

        return group;
    }

    /**
     * Reads a trap template id byte and quantity, then builds an ItemInfo2 of type 7 whose name,
     * label, kind, prices, quality and description all come from DataLoader.trapTemplates, keyed
     * by the decimal text of the id.
     */
    private static ItemInfo2 readTrap(Packet packet, boolean isNew) {
        ItemInfo2 trap = null;

        try {
            byte templateId = packet.input().readByte();
            short quantity = packet.input().readShort();
            DataLoader template = (ItemInfo2) DataLoader.trapTemplates.get(new StringBuffer().append(templateId).toString());
            (trap = new ItemInfo2((byte) 7, templateId, template.name, template.label, (byte) template.kind, quantity, template.price, template.sellPrice, template.quality)).isNew = isNew;
            trap.setDescription(template.description);
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

        return trap;
    }

    /**
     * Reads a full equipment-style entry and builds a type 3 Dialog from it. The layout is a fixed
     * block of scalar fields, then base options, bonus options, a set id and a list of part ids.
     * On any failure the partly built dialog, possibly null, is returned after the stack trace is
     * printed.
     */
    private static Dialog readDialog(Packet packet) {
        Dialog dialog = null;

        try {
            short id = packet.input().readShort();
            String name = packet.input().readUTF();
            byte classType = packet.input().readByte();
            byte gender = packet.input().readByte();
            short icon = packet.input().readShort();
            short level = packet.input().readShort();
            byte power = packet.input().readByte();
            byte slot = packet.input().readByte();
            byte kind = packet.input().readByte();
            byte locked = packet.input().readByte();
            byte grade = packet.input().readByte();
            int price = packet.input().readInt();
            short durability = packet.input().readShort();
            byte minRank = packet.input().readByte();
            byte maxRank = packet.input().readByte();
            byte baseCount = packet.input().readByte();
            Object o = null;
            // Each base option is a type byte plus value short, all painted with
            // ObjectBlock.defaultColor.
            ItemSlot[] baseOptions = new ItemSlot[baseCount];

            for (int i = 0; i < baseCount; ++i) {
                byte optionType = packet.input().readByte();
                short optionValue = packet.input().readShort();
                baseOptions[i] = new ItemSlot(optionType, optionValue);
                baseOptions[i].color = ObjectBlock.defaultColor;
            }

            byte bonusCount = packet.input().readByte();
            // The final option array holds the base options first and the bonus options after
            // them. For example, baseCount 2 and bonusCount 1 gives length 3, where index 2 is the
            // only bonus entry.
            ItemSlot[] options = new ItemSlot[baseCount + bonusCount];

            for (int i = 0; i < baseCount; ++i) {
                options[i] = new ItemSlot(baseOptions[i].type, baseOptions[i].value, baseOptions[i].color);
            }

            for (int i = 0; i < bonusCount; ++i) {
                byte optionType = packet.input().readByte();
                short optionValue = packet.input().readShort();
                options[i + baseCount] = new ItemSlot(optionType, optionValue);
                // A bonus option takes the colour registered for its option type in
                // DataLoader.optionTypes; if that colour is 0, it falls back to colour 4.
                if (DataLoader.optionTypes[optionType].color != 0) {
                    options[i + baseCount].color = DataLoader.optionTypes[optionType].color;
                } else {
                    options[i + baseCount].color = 4;
                }
            }

            byte setId = packet.input().readByte();
            byte partCount;
            // A count byte followed by that many short part ids, passed to setDetails together
            // with the set id.
            short[] parts = new short[partCount = packet.input().readByte()];

            for (int i = 0; i < partCount; ++i) {
                parts[i] = packet.input().readShort();
            }

            (dialog = new Dialog((byte) 3, id, icon, name, kind)).setDetails(level, classType, slot, price, gender, power, setId, parts, durability, minRank, maxRank);
            dialog.baseId = id;
            dialog.locked = locked;
            // A locked entry (locked == 1) has its quality forced to 1 after setDetails; other
            // values leave quality untouched.
            if (dialog.locked == 1) {
                dialog.quality = 1;
            }

            dialog.grade = grade;
            // baseCount is passed along so the dialog can tell the copied base options apart from
            // the bonus options that follow them.
            dialog.setOptions(options, baseCount);
            return dialog;
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
            return dialog;
        }
    }

    /**
     * Reads an id, a name and a quantity into a type 5 TextPanel with the shared feature
     * description. Errors are swallowed without printing, and whatever panel exists at that point
     * is returned.
     */
    private static TextPanel readFeature(Packet packet) {
        TextPanel panel = null;
        try {
            short id = packet.input().readShort();
            String name = packet.input().readUTF();
            short quantity = packet.input().readShort();
            (panel = new TextPanel((byte) 5, id, name)).quantity = quantity;
            panel.setDescription(Strings.featureText);
        } catch (Exception e) {
            ;
        }

        return panel;
    }

    /**
     * Applies an object update to the player's inventory, tagged 100; readBankUpdate does the same
     * for the bank with tag 99.
     */
    public final void readInventoryUpdate(Packet packet) {
        readObjectUpdate(packet, Player.inventory, (byte) 100);
    }

    public final void readBankUpdate(Packet packet) {
        readObjectUpdate(packet, Player.bank, (byte) 99);
    }

    /**
     * Sets an inventory item's quantity from the packet and removes the item once the quantity
     * drops to zero or below. The quantity short is read only when the id matches an inventory
     * entry of type 4. Errors are dropped silently.
     */
    public static void removeItem(Packet packet) {
        try {
            short id = packet.input().readShort();
            DataLoader item;
            if ((item = DataLoader.find((byte) 4, id, Player.inventory)) != null) {
                short quantity = packet.input().readShort();
                item.quantity = quantity;
                // Equip types 1 and 2 are also shown on the HUD, so their display is refreshed on
                // any quantity change, including the final one.
                if (item.equipType == 1 || item.equipType == 2) {
                    Hud.refreshEquip(item);
                }

                // Selection and target are cleared before removal so the player object holds no
                // reference to a removed entry.
                if (quantity <= 0) {
                    GameScreen.player.selectedItem = null;
                    GameScreen.player.targetItem = null;
                    Player.inventory.remove(item);
                    // Clears the full flag only once the size is back under capacity; with
                    // capacity 30 and 29 remaining items, the flag resets.
                    if (Player.inventoryFull && Player.inventory.size() < Player.inventoryCapacity) {
                        Player.inventoryFull = false;
                    }

                    // clear quick slots that still point at the removed item
                    for (int i = 0; i < Player.quickSlots.length; ++i) {
                        for (int j = 0; j < Player.quickSlots[i].length; ++j) {
                            Slot slot;
                            if ((slot = Player.quickSlots[i][j]).item != null && slot.item.id == id) {
                                slot.item = null;
                            }
                        }
                    }

                    // The open inventory view is redrawn only when it is the current state;
                    // otherwise it refreshes when it is next shown.
                    if (App.currentState == App.inventoryState) {
                        App.inventoryView.refresh();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates a character's HP and, unless type is 1, its MP, from maxima, current values and
     * signed change amounts. Floating +/- notices are shown only for the local player. The packet
     * carries the MP block only when type is not 1, so the type byte decides how much is read.
     */
    public final void applyDamage(Packet packet) {
        try {
            short id = packet.input().readShort();
            byte type = packet.input().readByte();
            Character character;
            // Returns before reading the stat fields when the character is unknown or canMove() is
            // true; in that case damageOffset also does not advance.
            if ((character = Character.handleEvent((int) id, type)) == null || character.canMove()) {
                return;
            }

            // maxHp is stored before the hp and change values are read; current hp is applied
            // further down, after the notice.
            character.maxHp = packet.input().readInt();
            int hp = packet.input().readInt();

            int hpChange;
            if ((hpChange = packet.input().readInt()) != 0) {
                // A negative change already prints its minus sign, and a positive one gets an
                // explicit plus: 12 becomes "+12" and -35 stays "-35". A change of 0 shows no
                // notice.
                String text = new StringBuffer().append(hpChange).toString();
                if (hpChange > 0) {
                    text = new StringBuffer("+").append(hpChange).toString();
                }

                if (character == GameScreen.player) {
                    // The HP notice is drawn 12 pixels left of the character and three quarters of
                    // its height above its position, raised further by damageOffset; style 3 is
                    // used here and style 4 for MP.
                    GameScreen.addNotice(text, character.posX - 12, character.posY - character.height / 4 * 3 - this.damageOffset, (byte) 3);
                }
            }

            character.hp = hp;
            // A character in state 4 whose new hp is positive is reset, so receiving HP brings it
            // out of that state.
            if (character.state == 4 && character.hp > 0) {
                character.reset();
            }

            // For type 0 targets, every buff in Player.buffs whose ownerId matches this id
            // receives the new HP, max HP and map id.
            if (type == 0) {
                for (int i = 0; i < Player.buffs.size(); ++i) {
                    Buff buff;
                    if ((buff = (Buff) Player.buffs.get(i)).ownerId == id && type == 0) {
                        buff.update(hp, character.maxHp, character.mapId);
                    }
                }
            }

            // Only present in the packet when type is not 1; the MP notice mirrors the HP one, 12
            // pixels to the right.
            if (type != 1) {
                character.maxMp = packet.input().readInt();
                int mp = packet.input().readInt();

                int mpChange;
                if ((mpChange = packet.input().readInt()) != 0) {
                    String text = new StringBuffer().append(mpChange).toString();
                    if (mpChange > 0) {
                        text = new StringBuffer("+").append(mpChange).toString();
                    }

                    if (character == GameScreen.player) {
                        GameScreen.addNotice(text, character.posX + 12, character.posY - character.height / 4 * 3 - this.damageOffset, (byte) 4);
                    }
                }

                character.mp = mp;
            }

            // stagger consecutive notices so they do not overlap
            this.damageOffset += 10;
            // Trace from 0: this call draws at 0, offset becomes 10; next draws at 10, becomes 20;
            // next draws at 20, becomes 30, which exceeds 20 and resets to 0.
            if (this.damageOffset <= 20) {
                return;
            }

            this.damageOffset = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Sets a character's mode, mode level and mode time. For the local player it also updates the
     * mode button, optionally echoes the mode to the network and shows an on/off message. A
     * trailing short is skipped, then rank and rank colour are read.
     */
    public static void setCreatureState(Packet packet) {
        try {
            short id = packet.input().readShort();
            byte mode = packet.input().readByte();
            byte modeLevel = packet.input().readByte();
            byte modeTime = packet.input().readByte();
            Character character;
            // The four header fields are read before the lookup; if the character is missing or
            // can move, the method returns and the rank fields after them are not read.
            if ((character = Character.handleEvent((int) id, (byte) 0)) == null || character.canMove()) {
                return;
            }

            byte oldMode = character.mode;
            character.mode = mode;
            character.modeLevel = modeLevel;
            character.modeTime = modeTime;
            if (character == GameScreen.player) {
                // The button shows the "on" label for any non-zero mode and the "off" label only
                // for mode 0.
                App.gameView.modeButton.text = Strings.modeOnLabel;
                if (mode == 0) {
                    App.gameView.modeButton.text = Strings.modeOffLabel;
                }

                // On device type 1 the new mode is sent back through the network singleton with a
                // second argument of 1.
                if (GameConfig.deviceType == 1) {
                    Network.getInstance().sendMode(mode, (byte) 1);
                }

                // The "on" message appears when the previous mode was 0 and the new one is not;
                // otherwise the "off" message appears only when a non-zero mode becomes 0, so
                // switching between two non-zero modes, or staying at 0, shows nothing.
                if (oldMode == 0 && mode != 0) {
                    Hud.showMessage(Strings.modeOnMessage, Fonts.highlight);
                } else if (oldMode != 0 && mode == 0) {
                    Hud.showMessage(Strings.modeOffMessage, Fonts.highlight);
                }
            }

            // This short is read and discarded to reach the rank byte and rank colour byte that
            // follow.
            packet.input().readShort();
            character.rank = packet.input().readByte();
            character.rankColor = packet.input().readByte();
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }
    }

    /**
     * Replaces Player.spellIds with a new array sized by the count byte, filled with that many
     * short ids; errors are dropped silently.
     */
    public static void readSpellIds(Packet packet) {
        try {
            byte count;
            Player.spellIds = new short[count = packet.input().readByte()];

            for (int i = 0; i < count; ++i) {
                Player.spellIds[i] = packet.input().readShort();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a common header (effect code, source id, source type, duration) and then plays the
     * visual or state change chosen by the effect code. Some cases read further fields such as
     * targets, tile coordinates, skill ids or party ids, so each case consumes exactly its own
     * trailing layout.
     */
    public final void playEffect(Packet packet) {
        try {
            byte effect = packet.input().readByte();
            short id = packet.input().readShort();
            byte type = packet.input().readByte();
            short duration = packet.input().readShort();
            int i = 0;
            int i1 = 0;
            int i2 = 0;
            Character character;
            // effects 16 to 18 act on all players and need no source character
            if (((character = Character.handleEvent((int) id, type)) == null || character.canMove()) && (effect < 16 || effect > 18)) {
                return;
            }

            // In most cases character is used without a null check, which relies on the guard
            // above; only case 3 checks it again.
            switch (effect) {
                case 0: {
                    if (character == GameScreen.player) {
                        // For the local player a marker is added first, chosen by the last scene
                        // (13) or else by map id 20; otherwise no marker is added.
                        if (GameScreen.lastScene == 13) {
                            GameScreen.addMarker(13, 0);
                        } else if (GameScreen.player.mapId == 20) {
                            GameScreen.addMarker(19, 0);
                        }

                        // Inventory entries of category 3 that belong to the player's current map
                        // get every block of the marked kind recoloured to 4.
                        for (int j = 0; j < Player.inventory.size(); ++j) {
                            DataLoader item;
                            if ((item = (DataLoader) Player.inventory.get(j)).category == 3 && item.mapId == GameScreen.player.mapId) {
                                for (int k = 0; k < item.blocks.size(); ++k) {
                                    ObjectBlock block;
                                    if ((block = (ObjectBlock) item.blocks.get(k)).kind == ObjectBlock.markKind) {
                                        block.color = 4;
                                    }
                                }
                            }
                        }
                    }

                    GameScreen.spawnFxTimed((short) 28, 0, character.posX, character.posY, character.id, character.type, (byte) character.direction, character);
                    return;
                }

                case 1: {
                    if (character == GameScreen.player && (App.currentState == App.inventoryState || App.currentState == App.equipState)) {
                        App.gameView.closeMenu();
                    }

                    character.startAction((byte) 3, (short) 165, (short) 0);
                    return;
                }

                case 2: {
                    // Tile coordinates are scaled by 24 into pixels, so tile (5, 3) becomes (120,
                    // 72). The short cast wraps for tiles above 1365, since 1366 * 24 = 32784.
                    short tileX = (short) (packet.input().readShort() * 24);
                    short tileY = (short) (packet.input().readShort() * 24);
                    character.posX = tileX;
                    character.posY = tileY;
                    character.startAction((byte) 3, (short) 17, duration);
                    return;
                }

                case 3: {
                    // The only case that checks the source again before spawning; if character is
                    // null it breaks out of the switch and ends with no effect.
                    if (character != null) {
                        GameScreen.spawnFxTimed((short) 46, 0, character.posX, character.posY, character.id, character.type, (byte) character.direction, character);
                        return;
                    }
                    break;
                }

                case 4: {
                    // Cases 4 and 5 read a separate target id and type; the effect starts at the
                    // source's position but is aimed at that target for the given duration.
                    short targetId = packet.input().readShort();
                    byte targetType = packet.input().readByte();
                    GameScreen.spawnFxTimedOffset((short) 96, 0, character.posX, character.posY, targetId, targetType, (byte) character.direction, character, duration);
                    return;
                }

                case 5: {
                    short targetId = packet.input().readShort();
                    byte targetType = packet.input().readByte();
                    GameScreen.spawnFxTimedOffset((short) 97, 0, character.posX, character.posY, targetId, targetType, (byte) character.direction, character, duration);
                    return;
                }

                case 6: {
                    Character target;
                    // The target id and type are read even when no such character exists;
                    // onDamaged then runs on the source character either way.
                    if ((target = Character.handleEvent((int) packet.input().readShort(), packet.input().readByte())) != null) {
                        GameScreen.spawnFxTimed((short) 101, 0, target.posX, target.posY, target.id, target.type, (byte) 0, character);
                    }

                    character.onDamaged();
                    return;
                }

                case 7: {
                    GameScreen.spawnFxTimed((short) 101, 0, character.posX, character.posY, character.id, character.type, (byte) 0, character);
                    return;
                }

                case 8: {
                    GameScreen.spawnFxTimed((short) 104, packet.input().readByte(), character.posX, character.posY, character.id, character.type, (byte) 0, character);
                    return;
                }

                case 9: {
                    GameScreen.spawnFxTimed((short) 105, packet.input().readByte(), character.posX, character.posY, character.id, character.type, (byte) 0, character);
                    return;
                }

                case 10: {
                    GameScreen.spawnFxTimed((short) 106, 0, character.posX, character.posY, character.id, character.type, (byte) 0, character);
                    return;
                }

                case 11: {
                    GameScreen.spawnFx((short) 115, 0, character.posX, character.posY, 0, (byte) 0, character);
                    return;
                }

                case 12: {
                    short targetId = packet.input().readShort();
                    byte targetType = packet.input().readByte();
                    short skillId = packet.input().readShort();
                    // Known skill ids map to variants 0 to 6; any other id keeps variant 0. For
                    // example, skill 193 gives variant 3.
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

                    GameScreen.spawnFxTimed((short) 127, variant, character.posX, character.posY, targetId, targetType, (byte) 0, character);
                    return;
                }

                case 13: {
                    short targetId = packet.input().readShort();
                    byte targetType = packet.input().readByte();
                    short skillId = packet.input().readShort();
                    // The same mapping shifted by 10, so skill 193 gives variant 13 and an unknown
                    // skill keeps 10.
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

                    GameScreen.spawnFxTimed((short) 127, variant, character.posX, character.posY, targetId, targetType, (byte) 0, character);
                    return;
                }

                case 14: {
                    // Cases 14 and 15 use the header's own id and type as the effect target,
                    // binding the effect to the source for the given duration.
                    GameScreen.spawnFxTimedOffset((short) 130, 0, character.posX, character.posY, id, type, (byte) 0, character, duration);
                    return;
                }

                case 15: {
                    GameScreen.spawnFxTimedOffset((short) 131, 0, character.posX, character.posY, id, type, (byte) 0, character, duration);
                    return;
                }

                case 16: {
                    short partyId = packet.input().readShort();

                    // Applies to every player of type 0 that has no party or belongs to a
                    // different party from partyId; each gets state effect 1 and effect 149 for
                    // the full duration.
                    for (int j = 0; j < GameScreen.players.size(); ++j) {
                        Character other;
                        if ((other = (Character) GameScreen.players.get(j)).type == 0 && (other.party == null || partyId != other.party.id)) {
                            other.addEffect((short) 1, duration);
                            GameScreen.spawnFxTimedOffset((short) 149, 0, other.posX, other.posY, other.id, other.type, (byte) 0, other, duration);
                        }
                    }
                    return;
                }

                case 17: {
                    short partyId = packet.input().readShort();

                    for (int j = 0; j < GameScreen.players.size(); ++j) {
                        Character other;
                        if ((other = (Character) GameScreen.players.get(j)).type == 0 && (other.party == null || other.party.id != partyId)) {
                            GameScreen.spawnFxTimedOffset((short) 151, 0, other.posX, other.posY, other.id, other.type, (byte) 0, other, duration);
                            // Same selection as case 16, with a second effect running one tenth as
                            // long: a duration of 50 gives 5, and integer division turns anything
                            // under 10 into 0.
                            GameScreen.spawnFxTimedOffset((short) 150, 0, other.posX, other.posY, other.id, other.type, (byte) 0, other, duration / 10);
                        }
                    }
                    return;
                }

                case 18: {
                    short partyId = packet.input().readShort();

                    for (int j = 0; j < GameScreen.players.size(); ++j) {
                        Character other;
                        // The inverse of cases 16 and 17: only type 0 players whose party id
                        // equals partyId get effect 151 variant 1 and state effect 11.
                        if ((other = (Character) GameScreen.players.get(j)).type == 0 && other.party != null && other.party.id == partyId) {
                            GameScreen.spawnFxTimedOffset((short) 151, 1, other.posX, other.posY, other.id, other.type, (byte) 0, other, duration);
                            other.addEffect((short) 11, duration);
                        }
                    }
                    return;
                }

                case 19: {
                    // The first effect is placed at half the character's height above its position
                    // and tied to no character; the second is bound to the source with one tenth
                    // of the duration.
                    GameScreen.spawnFxShort((short) 80, 0, character.posX, character.posY - character.height / 2, (byte) 0, null);
                    GameScreen.spawnFxTimedOffset((short) 152, 0, character.posX, character.posY, id, type, (byte) 0, character, duration / 10);
                    return;
                }

                case 20: {
                    // Unlike case 1, the inventory or equip menu is closed whichever character
                    // triggered the effect.
                    if (App.currentState == App.inventoryState || App.currentState == App.equipState) {
                        App.gameView.closeMenu();
                    }

                    GameScreen.spawnFxTimed((short) 153, 0, character.posX, character.posY, character.id, character.type, (byte) 0, character);
                    return;
                }

                case 21: {
                    GameScreen.spawnFxTimedOffset((short) 156, 0, character.posX, character.posY, character.id, character.type, (byte) 0, character, duration);
                    return;
                }

                case 22: {
                    GameScreen.spawnFxTimed((short) 159, 0, character.posX, character.posY, character.id, character.type, (byte) character.direction, character);
                    return;
                }

                case 23: {
                    if (App.currentState == App.inventoryState || App.currentState == App.equipState) {
                        App.gameView.closeMenu();
                    }

                    GameScreen.spawnFxTimed((short) 158, 0, character.posX, character.posY, character.id, character.type, (byte) 0, character);
                    return;
                }

                case 24: {
                    GameScreen.spawnFxTimed((short) 162, 0, character.posX, character.posY - 2, character.id, character.type, (byte) 0, character);
                    return;
                }

                // Unknown effect codes read nothing beyond the header and are ignored.
                default:
                    return;
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }
    }

    /**
     * Replaces the current monster list with the entries in this packet. Each entry has a fixed
     * header followed by either humanoid appearance data or two sprite bytes, chosen by the
     * humanoid byte.
     */
    public static void loadObjects(Packet packet) {
        // Existing monsters are removed before anything is read, so a read failure still leaves
        // the old list cleared.
        GameScreen.removeMonsters();

        try {
            byte count = packet.input().readByte();
            boolean notified = false;

            for (int i = 0; i < count; ++i) {
                short id = packet.input().readShort();
                String name = packet.input().readUTF();
                String label = packet.input().readUTF();
                String title = packet.input().readUTF();
                short posX = packet.input().readShort();
                short posY = packet.input().readShort();
                byte mobType = packet.input().readByte();
                byte level = packet.input().readByte();
                byte direction = packet.input().readByte();
                byte kind = packet.input().readByte();
                byte humanoid = packet.input().readByte();
                MobSpawn mob;
                (mob = new MobSpawn(name, label, id, posX, posY, direction, kind, humanoid)).mobType = mobType;
                mob.title = title;
                mob.level = level;
                // Humanoid mobs read a head and body short and use a 52 by 26 size; device type 4
                // widens them to 100.
                if (humanoid != 0) {
                    mob.setHead(packet.input().readShort());
                    mob.setBody(packet.input().readShort());
                    mob.height = 52;
                    mob.width = 26;
                    if (GameConfig.deviceType == 4) {
                        mob.width = 100;
                    }

                    byte equipCount;
                    // Every slot starts at -1, so slots the packet marks as absent stay -1.
                    short[] equipment = new short[equipCount = packet.input().readByte()];

                    for (int j = 0; j < equipment.length; ++j) {
                        equipment[j] = -1;
                    }

                    // Each slot has a presence byte, followed by an item short only when that byte
                    // is 1. With 3 slots and presence bytes 1, 0, 1, the result is [a, -1, c],
                    // reading two shorts.
                    for (int j = 0; j < equipCount; ++j) {
                        byte present;
                        if ((present = packet.input().readByte()) == 1) {
                            equipment[j] = packet.input().readShort();
                        }
                    }

                    mob.setEquipment(equipment);
                } else {
                    // Non-humanoid mobs carry exactly two sprite bytes instead of the appearance
                    // block.
                    mob.setSprite(packet.input().readByte(), packet.input().readByte());
                }

                mob.dying = false;
                mob.visible = true;
                // The mob is made visible and not dying, spawned into the screen, then
                // initialised; init runs after spawnEntity.
                GameScreen.spawnEntity(mob);
                mob.init();
                // onSpecialMob is called at most once per packet, on the first mob of type 98,
                // however many such mobs follow.
                if (mobType == 98 && !notified) {
                    Network.getInstance().onSpecialMob();
                    notified = true;
                }
            }
        } catch (Exception e) {
            // Mobs spawned before a failure stay on screen; the remaining entries are skipped.
            Exception error = e;
            e.printStackTrace();
        }
    }

}
