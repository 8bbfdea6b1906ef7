/*
 * Decodes server packets read field by field from a PacketReader stream and applies them to client
 * state. Private read helpers build item, spell, group, record and equipment objects. Public
 * handlers update inventory quantities, entity health and mana, combat mode, the index list,
 * visual effects and the map's spawned non-player objects. Every handler reads fields in a fixed
 * order, so each read must match the sender's layout or every later field shifts. Most methods
 * catch any exception and either print or drop it, keeping whatever state was already applied. The
 * only instance state is textOffset, which carries over between onEntityUpdate calls to stagger
 * floating numbers.
 */
package game7;

/**
 * Reads incoming server packets and applies them to items, players, effects and map entities.
 */
public final class PacketHandler extends Assets {

    public static byte mode;

    public static int timer;

    public static int counter;

    // Vertical offset of floating value text; cycles so that successive updates do not overlap.
    private int textOffset = 0;

    // Loaded templates are copied into a full item; otherwise a placeholder is queued for loading.
    private static ItemTemplate readItemTemplate(PacketReader reader, boolean owned, byte kind) {
        // Stays null if anything below throws, so a caller receives null for a truncated or
        // malformed packet.
        ItemTemplate item = null;

        try {
            // Wire order is the template id, then the quantity, both shorts.
            short templateId = reader.stream().readShort();
            short quantity = reader.stream().readShort();
            ItemTemplate template = null;
            // Kind 4 looks the template up by id. Kind 8 looks it up in Item.templateCache by the
            // decimal string of the id, so id 57 becomes the key "57".
            if (kind == 4) {
                template = ItemTemplate.byId(templateId);
            }

            if (kind == 8) {
                template = (ItemTemplate)Item.templateCache.get("" + templateId);
            }

            // A loaded template is copied field by field into a fresh item that carries this
            // packet's quantity and ownership. Otherwise a placeholder holding only kind, id,
            // quantity and ownership is put in ItemTemplate.pendingItems.
            if (template.loaded) {
                item = new ItemTemplate(kind, templateId, template.iconId, template.name, template.grade);
                item.setStats(template.price, template.resalePrice, template.requiredLevel, template.durability, template.cooldown, template.useType, template.duration);
                item.quantity = quantity;
                item.owned = owned;
                // Only kind 8 copies the description.
                if (kind == 8) {
                    item.description = template.description;
                }

                // When loadIcon returns false, the item is queued in ItemTemplate.iconQueue.
                if (!item.loadIcon(template.iconKey)) {
                    ItemTemplate.iconQueue.put(item);
                }
            } else {
                item = new ItemTemplate(kind, templateId, quantity, owned);
                ItemTemplate.pendingItems.put(item);
            }

            // Either of these two template ids sets GameFlags.specialItemFound. The check runs for
            // both loaded and placeholder items.
            if (templateId == 232) {
                GameFlags.specialItemFound = true;
            }

            if (templateId == 441) {
                GameFlags.specialItemFound = true;
            }

            MapTile.linkItem(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Reads kind, name, level, icon id and cost in that order, but passes them to ItemSlot3 as
     * kind, cost, icon id, name, level.
     */
    private static ItemSlot3 readSpellInfo(PacketReader reader) {
        ItemSlot3 info = null;

        try {
            byte kind = reader.stream().readByte();
            String name = reader.stream().readUTF();
            byte level = reader.stream().readByte();
            short iconId = reader.stream().readShort();
            short cost = reader.stream().readShort();
            info = new ItemSlot3(kind, cost, iconId, name, level);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    private static AnimationDefinition readAmbientInfo(PacketReader reader, byte kind) {
        AnimationDefinition animation = null;

        try {
            byte animationId = reader.stream().readByte();
            String name = reader.stream().readUTF();
            // This byte, and the short after the frame id, are read and discarded so the stream
            // stays aligned for the next packet field.
            reader.stream().readByte();
            short frameId = reader.stream().readShort();
            reader.stream().readShort();
            animation = new AnimationDefinition(animationId, frameId, name, kind);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return animation;
    }

    private static LuckyItem readGroupDef(PacketReader reader) {
        LuckyItem group = null;

        try {
            byte groupId = reader.stream().readByte();
            String name = reader.stream().readUTF();
            String text = reader.stream().readUTF();
            short iconId = reader.stream().readShort();
            // memberCount sizes the member array, and each member is one short, so a count of 3
            // consumes 6 more bytes.
            byte memberCount = reader.stream().readByte();
            short[] members = new short[memberCount];

            for (int i = 0; i < members.length; ++i) {
                members[i] = reader.stream().readShort();
            }

            group = new LuckyItem(groupId, iconId, name, text, members);
            // The group is marked owned whatever the packet says.
            group.owned = true;
            group.setDescription(group.description);
            return group;
        } catch (Exception e) {
            e.printStackTrace();
            return group;
        }
    }

    private static CachedItem readSpellRecord(PacketReader reader, boolean owned) {
        CachedItem record = null;

        try {
            byte recordId = reader.stream().readByte();
            short amount = reader.stream().readShort();
            // The record id is a byte, and the cached template is keyed by its decimal string. The
            // new record takes name, info, prices, grade and description from the template; only
            // the amount comes from the packet.
            Item template = (CachedItem)Item.recordCache.get("" + recordId);
            // Kind is fixed at 7, and the template's icon id is narrowed to a byte.
            record = new CachedItem((byte)7, recordId, template.name, template.info, (byte)template.iconId, amount, template.price, template.resalePrice, template.grade);
            record.owned = owned;
            record.setDescription(template.description);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return record;
    }

    private static ItemSlot readNpcSpawn(PacketReader reader) {
        ItemSlot slot = null;

        try {
            // Fifteen fixed fields precede the attribute lists, and their order must match the
            // sender exactly.
            short templateId = reader.stream().readShort();
            String name = reader.stream().readUTF();
            byte category = reader.stream().readByte();
            byte subCategory = reader.stream().readByte();
            short iconId = reader.stream().readShort();
            short requiredLevel = reader.stream().readShort();
            byte gender = reader.stream().readByte();
            byte job = reader.stream().readByte();
            byte quality = reader.stream().readByte();
            byte enhanceLevel = reader.stream().readByte();
            byte socketCount = reader.stream().readByte();
            int price = reader.stream().readInt();
            short durability = reader.stream().readShort();
            byte bonusType = reader.stream().readByte();
            byte bonusValue = reader.stream().readByte();
            byte baseCount = reader.stream().readByte();
            // Every base attribute takes ObjectBlock.baseColor.
            Attribute[] baseAttributes = new Attribute[baseCount];

            for (int i = 0; i < baseCount; ++i) {
                byte attributeType = reader.stream().readByte();
                short attributeValue = reader.stream().readShort();
                baseAttributes[i] = new Attribute(attributeType, attributeValue);
                baseAttributes[i].color = ObjectBlock.baseColor;
            }

            byte extraCount = reader.stream().readByte();
            // The combined array holds copies of the base attributes first and the extras after
            // them. With 2 base and 3 extra attributes it has length 5, and the extras fill
            // indices 2 to 4.
            Attribute[] attributes = new Attribute[baseCount + extraCount];

            for (int i = 0; i < baseCount; ++i) {
                attributes[i] = new Attribute(baseAttributes[i].type, baseAttributes[i].value, baseAttributes[i].color);
            }

            for (int i = 0; i < extraCount; ++i) {
                byte attributeType = reader.stream().readByte();
                short attributeValue = reader.stream().readShort();
                attributes[i + baseCount] = new Attribute(attributeType, attributeValue);
                // An extra attribute takes its type's color from Item.attributeTypes, falling back
                // to 4 when that color is 0.
                if (Item.attributeTypes[attributeType].color != 0) {
                    attributes[i + baseCount].color = Item.attributeTypes[attributeType].color;
                } else {
                    attributes[i + baseCount].color = 4;
                }
            }

            // The slot index and the linked id list follow the attributes; linkedCount shorts are
            // read into linkedIds.
            byte slotIndex = reader.stream().readByte();
            byte linkedCount = reader.stream().readByte();
            short[] linkedIds = new short[linkedCount];

            for (int i = 0; i < linkedCount; ++i) {
                linkedIds[i] = reader.stream().readShort();
            }

            // Kind is fixed at 3. setDetails receives the header fields in its own parameter
            // order, which differs from the wire order above.
            slot = new ItemSlot((byte)3, templateId, iconId, name, quality);
            slot.setDetails(requiredLevel, category, job, price, subCategory, gender, slotIndex, linkedIds, durability, bonusType, bonusValue);
            slot.templateId = templateId;
            slot.enhanceLevel = enhanceLevel;
            // An enhance level of exactly 1 forces grade 1; any other level leaves the grade as it
            // was.
            if (slot.enhanceLevel == 1) {
                slot.grade = 1;
            }

            slot.socketCount = socketCount;
            // baseCount is passed with the combined array so the boundary between base and extra
            // entries is known.
            slot.setAttributes(attributes, baseCount);
            return slot;
        } catch (Exception e) {
            e.printStackTrace();
            return slot;
        }
    }

    private static ItemSlot2 readEffectRecord(PacketReader reader) {
        ItemSlot2 record = null;

        // Failures here are dropped without printing. The method then returns null, or the record
        // if it was built before a later step threw.
        try {
            short recordId = reader.stream().readShort();
            String name = reader.stream().readUTF();
            short quantity = reader.stream().readShort();
            // Kind is fixed at 5, and every such record gets the shared Strings.effectDescription
            // text.
            record = new ItemSlot2((byte)5, recordId, name);
            record.quantity = quantity;
            record.setDescription(Strings.effectDescription);
        } catch (Exception e) {
        }

        return record;
    }

    public final void onAddItem(PacketReader reader) {
        // Delegates to the inherited applyUpdate with the main inventory list. onUpdateItem below
        // passes Player.chest and a different code instead.
        applyUpdate(reader, Player.inventory3, (byte)100);
    }

    public final void onUpdateItem(PacketReader reader) {
        applyUpdate(reader, Player.chest, (byte)99);
    }

    public static void onObjectRemove(PacketReader reader) {
        try {
            // Only kind 4 items in Player.inventory3 are matched, and the new quantity short is
            // read only after a match.
            short itemId = reader.stream().readShort();
            Item item;
            if ((item = Item.findItem((byte)4, itemId, Player.inventory3)) != null) {
                short quantity = reader.stream().readShort();
                item.quantity = quantity;
                // Items with use type 1 or 2 go to BattleState2.handleItem. This happens before
                // the zero check, so it already sees the updated quantity.
                if (item.useType == 1 || item.useType == 2) {
                    BattleState2.handleItem(item);
                }

                // A quantity of zero or below removes the item. The selection is cleared,
                // inventoryFull is lowered once the list is below Player.inventoryCapacity, and
                // every shortcut holding this item id is emptied.
                if (quantity <= 0) {
                    GameScreen.localPlayer.selectedItem = null;
                    GameScreen.localPlayer.selectedItemMenu = null;
                    Player.inventory3.remove(item);
                    if (Player.inventoryFull && Player.inventory3.size() < Player.inventoryCapacity) {
                        Player.inventoryFull = false;
                    }

                    // Scans the whole shortcut grid, using each row's own length.
                    for (int row = 0; row < Player.shortcuts.length; ++row) {
                        for (int column = 0; column < Player.shortcuts[row].length; ++column) {
                            MapTile shortcut;
                            if ((shortcut = Player.shortcuts[row][column]).item != null && shortcut.item.itemId == itemId) {
                                shortcut.item = null;
                            }
                        }
                    }

                    // The list view is refreshed only while the client is showing it.
                    if (Client.state == Client.listState) {
                        Client.listView.refresh();
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public final void onEntityUpdate(PacketReader reader) {
        try {
            // Wire order is id, type, max hp, hp and hp change. For any type other than 1, the
            // same three ints follow for mp.
            short id = reader.stream().readShort();
            byte type = reader.stream().readByte();
            Player2 target;
            // An unknown or removed entity ends the handler before its stat fields are read.
            if ((target = Player2.find(id, type)) == null || target.isRemoved()) {
                return;
            }

            target.maxHp = reader.stream().readInt();
            int hp = reader.stream().readInt();
            int hpChange;
            // A nonzero change becomes text with an explicit plus for gains, so 25 shows "+25" and
            // -40 shows "-40". Only the local player gets the floating text.
            if ((hpChange = reader.stream().readInt()) != 0) {
                String text = "" + hpChange;
                if (hpChange > 0) {
                    text = "+" + hpChange;
                }

                if (target == GameScreen.localPlayer) {
                    // HP text sits 12 pixels left of the entity and MP text 12 pixels right. Both
                    // sit three quarters of its height above posY, minus textOffset; with height
                    // 52 that is 52/4*3 = 39 pixels up.
                    GameScreen.showText(text, target.posX - 12, target.posY - target.height / 4 * 3 - this.textOffset, (byte)3);
                }
            }

            // An entity in action state 4 whose new hp is above zero is revived.
            target.hp = hp;
            if (target.actionState == 4 && target.hp > 0) {
                target.revive();
            }

            // For player-type entities, each matching party member entry gets the new hp, max hp
            // and role id.
            if (type == 0) {
                for (int i = 0; i < Player.partyMembers.size(); ++i) {
                    Entity member;
                    if ((member = (Entity)Player.partyMembers.get(i)).playerId == id && type == 0) {
                        member.updateStats(hp, target.maxHp, target.roleId);
                    }
                }
            }

            // Type 1 entities carry no mana fields, so the mp reads are skipped for them.
            if (type != 1) {
                target.maxMp = reader.stream().readInt();
                int mp = reader.stream().readInt();
                int mpChange;
                if ((mpChange = reader.stream().readInt()) != 0) {
                    String text = "" + mpChange;
                    if (mpChange > 0) {
                        text = "+" + mpChange;
                    }

                    if (target == GameScreen.localPlayer) {
                        GameScreen.showText(text, target.posX + 12, target.posY - target.height / 4 * 3 - this.textOffset, (byte)4);
                    }
                }

                target.mp = mp;
            }

            // textOffset steps through 0, 10, 20 and back to 0, so three consecutive updates place
            // their text at different heights.
            this.textOffset += 10;
            if (this.textOffset > 20) {
                this.textOffset = 0;
            }
        } catch (Exception e) {
        }

    }

    public static void onPlayerState(PacketReader reader) {
        try {
            // Id, mode, rank and flag are always read. The trailing short, rank type and rank
            // level are read only when the player is found.
            short id = reader.stream().readShort();
            byte combatMode = reader.stream().readByte();
            byte combatRank = reader.stream().readByte();
            byte combatFlag = reader.stream().readByte();
            Player2 player;
            if ((player = Player2.find(id, (byte)0)) != null && !player.isRemoved()) {
                // The old mode is kept to detect transitions. A change from 0 to nonzero shows the
                // on message, nonzero to 0 shows the off message, and nonzero to another nonzero
                // shows nothing.
                byte previousMode = player.combatMode;
                player.combatMode = combatMode;
                player.combatRank = combatRank;
                player.combatFlag = combatFlag;
                if (player == GameScreen.localPlayer) {
                    // The HUD label defaults to the on text and switches to the off text only for
                    // mode 0.
                    Client.hud.modeLabel.text = Strings.modeOnLabel;
                    if (combatMode == 0) {
                        Client.hud.modeLabel.text = Strings.modeOffLabel;
                    }

                    // In data variant 1, the new mode is also passed to DataRegistry.get().
                    if (GameData.variant == 1) {
                        DataRegistry.get().setMode(combatMode, (byte)1);
                    }

                    if (previousMode == 0 && combatMode != 0) {
                        BattleState2.showMessage(Strings.modeOnMessage, Fonts.defaultFont);
                    } else if (previousMode != 0 && combatMode == 0) {
                        BattleState2.showMessage(Strings.modeOffMessage, Fonts.defaultFont);
                    }
                }

                // This short is read and discarded to reach the rank fields.
                reader.stream().readShort();
                player.rankType = reader.stream().readByte();
                player.rankLevel = reader.stream().readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void onSetIndices(PacketReader reader) {
        try {
            // A byte count followed by that many shorts replaces Player.indices. The new array is
            // assigned before filling, so a failure leaves it partly filled.
            Player.indices = new short[reader.stream().readByte()];

            for (int i = 0; i < Player.indices.length; ++i) {
                Player.indices[i] = reader.stream().readShort();
            }
        } catch (Exception e) {
        }

    }

    public final void onEffect(PacketReader reader) {
        try {
            // Every effect packet starts with effect code, entity id, entity type and duration,
            // and some codes then read extra fields. Codes not listed fall to the default case and
            // do nothing.
            byte effect = reader.stream().readByte();
            short id = reader.stream().readShort();
            byte type = reader.stream().readByte();
            short duration = reader.stream().readShort();
            Player2 player;
            // Effects 16 to 18 act on all players and do not need the sender.
            if (((player = Player2.find(id, type)) == null || player.isRemoved()) && (effect < 16 || effect > 18)) {
                return;
            }

            switch (effect) {
                case 0:
                    // For the local player, code 0 changes screen state when the screen mode is 13
                    // or the role is 20. It also sets state 4 on every objective of the target
                    // type in category 3 items for that role.
                    if (player == GameScreen.localPlayer) {
                        if (GameScreen.screenMode == 13) {
                            GameScreen.changeState(13, 0);
                        } else if (GameScreen.localPlayer.roleId == 20) {
                            GameScreen.changeState(19, 0);
                        }

                        for (int i = 0; i < Player.inventory3.size(); ++i) {
                            Item item;
                            if ((item = (Item)Player.inventory3.get(i)).category == 3 && item.roleId == GameScreen.localPlayer.roleId) {
                                for (int j = 0; j < item.objectives.size(); ++j) {
                                    ObjectBlock objective;
                                    if ((objective = (ObjectBlock)item.objectives.get(j)).type == ObjectBlock.targetType) {
                                        objective.state = 4;
                                    }
                                }
                            }
                        }
                    }

                    GameScreen.spawnEffect((short)28, 0, player.posX, player.posY, player.id, player.type, (byte)player.direction, player);
                    return;
                case 1:
                    if (player == GameScreen.localPlayer && (Client.state == Client.listState || Client.state == Client.detailState)) {
                        Client.hud.closePanel();
                    }

                    player.addEffect((byte)3, (short)165, (short)0);
                    return;
                case 2: {
                    // Tile coordinates are scaled by 24 into pixels, so tile (5, 3) moves the
                    // player to (120, 72).
                    short tileX = (short)(reader.stream().readShort() * 24);
                    short tileY = (short)(reader.stream().readShort() * 24);
                    player.posX = tileX;
                    player.posY = tileY;
                    player.addEffect((byte)3, (short)17, duration);
                    return;
                }
                case 3:
                    if (player != null) {
                        GameScreen.spawnEffect((short)46, 0, player.posX, player.posY, player.id, player.type, (byte)player.direction, player);
                        return;
                    }

                    break;
                case 4: {
                    // Codes 4 and 5 read a target id and type and pass them to spawnEffect in
                    // place of the player's own, together with the duration.
                    short targetId = reader.stream().readShort();
                    byte targetType = reader.stream().readByte();
                    GameScreen.spawnEffect((short)96, 0, player.posX, player.posY, targetId, targetType, (byte)player.direction, player, duration);
                    return;
                }
                case 5: {
                    short targetId = reader.stream().readShort();
                    byte targetType = reader.stream().readByte();
                    GameScreen.spawnEffect((short)97, 0, player.posX, player.posY, targetId, targetType, (byte)player.direction, player, duration);
                    return;
                }
                case 6: {
                    Player2 target;
                    // The target is resolved from the stream. The effect is drawn on it only if
                    // found, but the sender's action is finished either way.
                    if ((target = Player2.find(reader.stream().readShort(), reader.stream().readByte())) != null) {
                        GameScreen.spawnEffect((short)101, 0, target.posX, target.posY, target.id, target.type, (byte)0, player);
                    }

                    player.finishAction();
                    return;
                }
                case 7:
                    GameScreen.spawnEffect((short)101, 0, player.posX, player.posY, player.id, player.type, (byte)0, player);
                    return;
                case 8:
                    // Codes 8 and 9 read one extra byte as the effect variant.
                    GameScreen.spawnEffect((short)104, reader.stream().readByte(), player.posX, player.posY, player.id, player.type, (byte)0, player);
                    return;
                case 9:
                    GameScreen.spawnEffect((short)105, reader.stream().readByte(), player.posX, player.posY, player.id, player.type, (byte)0, player);
                    return;
                case 10:
                    GameScreen.spawnEffect((short)106, 0, player.posX, player.posY, player.id, player.type, (byte)0, player);
                    return;
                case 11:
                    GameScreen.spawnEffect((short)115, 0, player.posX, player.posY, 0, (byte)0, player);
                    return;
                case 12: {
                    short targetId = reader.stream().readShort();
                    byte targetType = reader.stream().readByte();
                    // The skill id picks a variant from 0 to 6, and ids not listed keep 0; for
                    // example skill 193 gives 3.
                    short skillId = reader.stream().readShort();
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

                    GameScreen.spawnEffect((short)127, variant, player.posX, player.posY, targetId, targetType, (byte)0, player);
                    return;
                }
                case 13: {
                    short targetId = reader.stream().readShort();
                    byte targetType = reader.stream().readByte();
                    short skillId = reader.stream().readShort();
                    // Uses the same mapping as code 12 shifted by 10, so skill 193 gives 13 and an
                    // unlisted skill keeps 10.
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

                    GameScreen.spawnEffect((short)127, variant, player.posX, player.posY, targetId, targetType, (byte)0, player);
                    return;
                }
                case 14:
                    GameScreen.spawnEffect((short)130, 0, player.posX, player.posY, id, type, (byte)0, player, duration);
                    return;
                case 15:
                    GameScreen.spawnEffect((short)131, 0, player.posX, player.posY, id, type, (byte)0, player, duration);
                    return;
                case 16: {
                    // Applies to every player-type entity that has no team or a team id different
                    // from the one sent. Each such entity gets status 1 and effect 149 for the
                    // duration.
                    short teamId = reader.stream().readShort();

                    for (int i = 0; i < GameScreen.players.size(); ++i) {
                        Player2 other;
                        if ((other = (Player2)GameScreen.players.get(i)).type == 0 && (other.team == null || teamId != other.team.id)) {
                            other.applyStatus((short)1, duration);
                            GameScreen.spawnEffect((short)149, 0, other.posX, other.posY, other.id, other.type, (byte)0, other, duration);
                        }
                    }

                    return;
                }
                case 17: {
                    // Uses the same filter as code 16. The second effect runs for a tenth of the
                    // duration, so 300 becomes 30.
                    short teamId = reader.stream().readShort();

                    for (int i = 0; i < GameScreen.players.size(); ++i) {
                        Player2 other;
                        if ((other = (Player2)GameScreen.players.get(i)).type == 0 && (other.team == null || other.team.id != teamId)) {
                            GameScreen.spawnEffect((short)151, 0, other.posX, other.posY, other.id, other.type, (byte)0, other, duration);
                            GameScreen.spawnEffect((short)150, 0, other.posX, other.posY, other.id, other.type, (byte)0, other, duration / 10);
                        }
                    }

                    return;
                }
                case 18: {
                    // Only player-type entities on the sent team get the effect and status 11, the
                    // opposite filter to codes 16 and 17.
                    short teamId = reader.stream().readShort();

                    for (int i = 0; i < GameScreen.players.size(); ++i) {
                        Player2 other;
                        if ((other = (Player2)GameScreen.players.get(i)).type == 0 && other.team != null && other.team.id == teamId) {
                            GameScreen.spawnEffect((short)151, 1, other.posX, other.posY, other.id, other.type, (byte)0, other, duration);
                            other.applyStatus((short)11, duration);
                        }
                    }

                    return;
                }
                case 19:
                    // Draws one effect at the player's mid-height with no owner, and another for a
                    // tenth of the duration.
                    GameScreen.spawnEffect((short)80, 0, player.posX, player.posY - player.height / 2, (byte)0, null);
                    GameScreen.spawnEffect((short)152, 0, player.posX, player.posY, id, type, (byte)0, player, duration / 10);
                    return;
                case 20:
                    // Codes 20 and 23 close an open list or detail panel whichever player
                    // triggered them, unlike code 1, which does so only for the local player.
                    if (Client.state == Client.listState || Client.state == Client.detailState) {
                        Client.hud.closePanel();
                    }

                    GameScreen.spawnEffect((short)153, 0, player.posX, player.posY, player.id, player.type, (byte)0, player);
                    return;
                case 21:
                    GameScreen.spawnEffect((short)156, 0, player.posX, player.posY, player.id, player.type, (byte)0, player, duration);
                    return;
                case 22:
                    GameScreen.spawnEffect((short)159, 0, player.posX, player.posY, player.id, player.type, (byte)player.direction, player);
                    return;
                case 23:
                    if (Client.state == Client.listState || Client.state == Client.detailState) {
                        Client.hud.closePanel();
                    }

                    GameScreen.spawnEffect((short)158, 0, player.posX, player.posY, player.id, player.type, (byte)0, player);
                    return;
                case 24:
                    GameScreen.spawnEffect((short)162, 0, player.posX, player.posY - 2, player.id, player.type, (byte)0, player);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onLoadEntities(PacketReader reader) {
        // Existing objects are cleared before reading, so a failure partway leaves only the spawns
        // added so far.
        GameScreen.clearObjects();

        try {
            // The count is a signed byte, and a value read as negative skips the loop.
            byte count = reader.stream().readByte();

            boolean refreshed = false;

            for (int i = 0; i < count; ++i) {
                short spawnId = reader.stream().readShort();
                String name = reader.stream().readUTF();
                String label = reader.stream().readUTF();
                String title = reader.stream().readUTF();
                short tileX = reader.stream().readShort();
                short tileY = reader.stream().readShort();
                byte category = reader.stream().readByte();
                byte status = reader.stream().readByte();
                byte direction = reader.stream().readByte();
                byte kind = reader.stream().readByte();
                byte lookType = reader.stream().readByte();
                MobSpawn spawn = new MobSpawn(name, label, spawnId, tileX, tileY, direction, kind, lookType);
                spawn.category = category;
                spawn.title = title;
                spawn.status = status;
                // A nonzero look type reads head and body ids, sets a fixed 26 by 52 size (width
                // 100 in data variant 4) and reads an equipment list. Look type 0 reads two look
                // bytes instead.
                if (lookType != 0) {
                    spawn.setHeadId(reader.stream().readShort());
                    spawn.setBodyId(reader.stream().readShort());
                    spawn.height = 52;
                    spawn.width = 26;
                    if (GameData.variant == 4) {
                        spawn.width = 100;
                    }

                    byte equipmentCount = reader.stream().readByte();
                    short[] equipment = new short[equipmentCount];

                    // Every slot starts at -1, so slots sent without an id stay -1; flags 1, 0, 1
                    // give [id, -1, id].
                    for (int j = 0; j < equipment.length; ++j) {
                        equipment[j] = -1;
                    }

                    // A slot is only sent with an id when its flag byte is 1.
                    for (int j = 0; j < equipmentCount; ++j) {
                        byte present = reader.stream().readByte();
                        if (present == 1) {
                            equipment[j] = reader.stream().readShort();
                        }
                    }

                    spawn.setEquipment(equipment);
                } else {
                    spawn.setLook(reader.stream().readByte(), reader.stream().readByte());
                }

                // Every spawn is marked as a non-walking npc before it is added.
                spawn.walking = false;
                spawn.npc = true;
                GameScreen.addObject(spawn);
                spawn.refreshLook();
                // The registry refresh runs at most once per packet, on the first spawn of
                // category 98.
                if (category == 98 && !refreshed) {
                    DataRegistry.get().refresh();
                    refreshed = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
