/*
 * Decodes server packets and applies them to shared static client state: battle log lines, actor
 * effects, queued skill actions, HP changes, cached records, session reset, battle target lists,
 * character models, UI overlays, and the menu, shop and NPC dialog flows. Every handler reads its
 * fields from packet.reader() in a fixed order, so a read skipped or reordered shifts every later
 * field. Each handler catches Exception: some print the trace and others drop it, so a short
 * packet can leave state partly applied. The menu and shop handlers pass this as the listener of
 * the buttons they build and share the static flags field.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends PacketHandlerBase
{
	public static int count;
	public static int counter;
	/**
	 * Set from the packet by the price-dialog branch (action 1) of both the menu and the shop
	 * handler, so each new price dialog overwrites the last value.
	 */
	private static short flags;

    /**
     * Shows a progress line such as "item: 3/5" for an item (kind 1) or a condition (kind 5); any
     * other kind reads its four fields and shows nothing.
     */
    public static void showBattleLog(final Packet packet) {
        try {
            final short targetId = packet.reader().readShort();
            final byte kind = packet.reader().readByte();
            final short current = packet.reader().readShort();
            final short total = packet.reader().readShort();
            Fonts font;
            // A count at or past the goal uses the completed font: 5/5 and 6/5 both do, 3/5 keeps
            // the normal font.
            if (current >= total) {
                font = Fonts.completed;
            }
            else {
                font = Fonts.normal;
            }
            if (kind == 1) {
                // The id is narrowed to a byte for the lookup, so 300 becomes 44 and ids above 127
                // come out negative.
                final ItemInfo info = ItemTable.find((byte) targetId);
                BattleState.showMessage(String.valueOf(Strings.itemLabel) + " " + info.name + ": " + current + "/" + total, font);
            }
            else if (kind == 5 && targetId < Condition.names.length) {
                BattleState.showMessage(String.valueOf(Strings.conditionLabel) + " " + Condition.names[targetId] + ": " + current + "/" + total, font);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Plays effect 56 at the packet's point for a living actor, passing the actor's current
     * animation state.
     */
    public static void applyEffectPacket(final Packet packet) {
        try {
            // All four fields are read before the lookup, so a missing or dead actor still
            // consumes the whole packet.
            final short actorId = packet.reader().readShort();
            final byte actorType = packet.reader().readByte();
            final short x = packet.reader().readShort();
            final short y = packet.reader().readShort();
            final Player3 actor = Player3.findActor(actorId, actorType);
            if (actor == null || actor.isDead()) {
                return;
            }
            GameScreen.addEffectWithSound((short)56, 0, x, y, actorId, actorType, (byte)actor.animState, actor);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads the caster, then turns a skill packet into a visual effect or a queued action,
     * depending on the skill id.
     */
    public static void handleSkillUse(final Packet packet) {
        try {
            final short actorId = packet.reader().readShort();
            final byte actorType = packet.reader().readByte();
            new StringBuffer("SkillSpec cat = ").append(actorType).toString();
            final ObjectList targets = new ObjectList();
            final ObjectList points = new ObjectList();
            // The lookup comes before the skill id is read, so for a missing or dead caster the
            // rest of the packet stays unread.
            final Player3 actor = Player3.findActor(actorId, actorType);
            if (actor == null || actor.isDead()) {
                return;
            }
            final short skillId = packet.reader().readShort();
            // Built from the caster's own object id and side; it ends up as the only entry in the
            // target list of the default branch.
            final SpawnEntry spawnEntry = new SpawnEntry(actor.objectId, actor.side);
            final short skillLevel = packet.reader().readShort();
            
            byte mode = packet.reader().readByte();
            switch (skillId) {
	            // Skill 10014 only plays effect 69 with a zero point; the rest of the packet is
	            // left unread.
	            case 10014:
	                GameScreen.addEffectWithSound((short) 69, 0, 0, 0, actorId, actorType, (byte)actor.animState, actor);
	                return;
                case 10016: {
                    // Two shorts are read and dropped so that the point count lines up.
                    packet.reader().readShort();
                    packet.reader().readShort();
                    // The count is a signed byte, so a count byte of 0x80 or more is negative and
                    // the loop runs zero times.
                    final byte pointCount = packet.reader().readByte();
                    for (int i = 0; i < pointCount; ++i) {
                        // Plays effect 70 once for each point in the list.
                        final Projectile point = new Projectile(packet.reader().readShort(), packet.reader().readShort());
                        GameScreen.addEffectWithSound((short) 70, 0, point.posX, point.posY, actorId, actorType, (byte)actor.animState, actor);
                    }
                    return;
                }
                default:
                    // only modes 0 and 2 are valid, anything else falls back to 0
                    if (mode != 0 && mode != 2) {
                        mode = 0;
                    }
                    // The action is built in three steps: created with -1 and the skill id, given
                    // the skill level through setValue, then given the start point, the point list
                    // and the mode. Only after that is it queued on the caster.
                    final Coord action = new Coord((short) -1, skillId);
                    action.setValue((byte) 2, (short) 0, skillLevel);
                    // The start point comes before the point list on the wire, so these two reads
                    // must stay ahead of the count.
                    final short startX = packet.reader().readShort();
                    final short startY = packet.reader().readShort();
                    final byte pointCount = packet.reader().readByte();
                    for (int j = 0; j < pointCount; ++j) {
                        points.add(new Projectile(packet.reader().readShort(), packet.reader().readShort()));
                    }
                    action.setTargets(startX, startY, points, mode);
                    targets.add(spawnEntry);
                    actor.queueAction(action, targets);
                    break;
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Applies new current and maximum HP to an actor, floats the change above it, and runs an
     * optional HP effect.
     */
    public static void updateHpPacket(final Packet packet) {
        try {
            final short actorId = packet.reader().readShort();
            final byte actorType = packet.reader().readByte();
            // All six fields are read before the actor lookup, so the packet is fully consumed
            // even when the update is dropped.
            final int newHp = packet.reader().readInt();
            final int newMaxHp = packet.reader().readInt();
            final short effectId = packet.reader().readShort();
            final short effectParam = packet.reader().readShort();
            final Player3 actor = Player3.findActor(actorId, actorType);
            if (actor == null || actor.isDead()) {
                return;
            }
            // The maximum is written before the delta, which uses the old hp, so hp must not
            // change before the text is built.
            actor.maxHp = newMaxHp;
            new StringBuffer("add hp eff name=").append(actor.name).append(" maxhp=").append(actor.maxHp).toString();
            // A loss keeps the number's own minus sign, for example 100 to 80 gives "-20". A gain
            // gets an explicit plus, for example 100 to 130 gives "+30".
            String delta = new StringBuffer().append(newHp - actor.hp).toString();
            if (newHp > actor.hp) {
                delta = new StringBuffer("+").append(newHp - actor.hp).toString();
            }
            // An unchanged value shows no text. The text sits three quarters up the body using
            // integer division first: a height of 50 gives 50/4 = 12, times 3 = 36.
            if (newHp - actor.hp != 0) {
                GameScreen.addMessage(delta, actor.posX, actor.posY - actor.bodyHeight / 4 * 3, (byte)3);
            }
            actor.hp = newHp;
            // An effect id of -1 means no effect, and the param is ignored.
            if (effectId != -1) {
                actor.applyHpEffect(effectId, effectParam);
            }
            // Only for the local player, the client state is moved to the actor's position, cut to
            // shorts.
            if (actor == GameScreen.localPlayer) {
                ClientState2.getInstance().moveTo((short)actor.posX, (short)actor.posY);
            }
            new StringBuffer("nhan update HP=").append(newHp).append("  ").append(newMaxHp).append(" ideff = ").append(effectId).toString();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Saves the remaining bytes under a UTF key as a cache entry in the resource manager.
     */
    public static void storeRecord(final Packet packet) {
        try {
            // The counter goes up before any read, so a packet that fails to parse is still
            // counted.
            ClientState.receivedCount++;
            final String key = packet.reader().readUTF();
            // available() sizes the buffer to every byte left after the key, so the record must be
            // the last thing in the packet.
            final byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            ResourceManager.instance.store(new CacheEntry(key, data));
        }
        catch (Exception ex) {}
    }
    
    /**
     * Shows a server message, replacing a known key with its paired text, then sets the progress
     * value from a trailing short.
     */
    public static void showMessageFromKey(final Packet packet) {
        try {
            String text = packet.reader().readUTF();
            // keys and their texts are stored side by side
            for (int i = 0; i + 1 < Strings.messageKeys.length; i += 2) {
                if (text.compareTo(Strings.messageKeys[i]) == 0) {
                    text = Strings.messageKeys[i + 1];
                    break;
                }
            }
            // The message is set before the progress short is read, so a packet that ends early
            // still shows the text.
            ClientState.setMessage(String.valueOf(Strings.prefix) + text);
            ClientState.setProgress(0, packet.reader().readShort());
        }
        catch (Exception ex) {}
    }
    
    /**
     * Puts the client back into its connecting state and restarts the session. The loader is taken
     * from the resource manager before restart runs.
     */
    public static void resetSession() {
        try {
            ClientState.setMessage(Strings.connectingText);
            ClientState.state = 3;
            ClientState.loader = ResourceManager.instance.getLoader();
            Game.session.restart();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Replaces the battle target list with the ids in the packet, or ends battle mode when the
     * list is empty.
     */
    public static void applyTargetList(final Packet packet) {
        try {
            final byte targetCount = packet.reader().readByte();
            // A zero count clears battle mode. So does a count byte of 0x80 or more, since it
            // reads as negative.
            if (targetCount <= 0) {
                BattleState.active = false;
                Player2.lastIndex = -1;
                BattleState.target = -1;
                return;
            }
            BattleState.active = true;
            Player2.lastIndex = -1;
            // A new array is sized to the count every time, so ids from an earlier list never
            // carry over.
            Player2.partyIds = new short[targetCount];
            for (int i = 0; i < targetCount; ++i) {
                Player2.partyIds[i] = packet.reader().readShort();
            }
            // Each new list resets the timer to 30 and clears the chosen target, so the player
            // must pick again.
            BattleState.timer = 30;
            BattleState.target = -1;
        }
        catch (Exception ex) {}
    }
    
    /**
     * Builds a character model from a fixed sequence of fields and hands it to Game.showCharacter
     * wrapped in a CharacterAdded.
     */
    public final void readCharacterData(final Packet packet) {
        try {
            final Player3 model = new Player3();
            model.name = packet.reader().readUTF();
            model.maxHp = packet.reader().readInt();
            model.maxMp = packet.reader().readInt();
            model.hp = packet.reader().readInt();
            model.mp = packet.reader().readInt();
            model.level = packet.reader().readShort();
            model.rank = packet.reader().readShort();
            model.setStatA(packet.reader().readShort());
            model.setStatB(packet.reader().readShort());
            final short equipId = packet.reader().readShort();
            // The sub id and text follow only when the equip id is zero or more; a negative id
            // means these fields are not on the wire.
            if (equipId >= 0) {
                model.equipData = new FriendEntry();
                model.equipData.id = equipId;
                model.equipData.subId = packet.reader().readShort();
                final String rawText = packet.reader().readUTF();
                final String converted = GameMidlet.convert(rawText);
                model.equipData.text = converted;
            }
        	final byte slotCount = packet.reader().readByte();
            // Every hotkey starts at -1, so a slot the packet leaves empty keeps -1.
            final short[] hotkeys = new short[slotCount];
            for (int i = 0; i < hotkeys.length; ++i) {
                hotkeys[i] = -1;
            }
            for (int j = 0; j < slotCount; ++j) {
                // A flag byte of 1 means a definition and a hotkey short follow; any other value
                // means the slot carries nothing more.
                if (packet.reader().readByte() == 1) {
                    final ItemDefinition definition = readObjectDef(packet);
                    // Items are keyed by slot index as text, so slot 3 is stored under "3".
                    model.itemMap.put(new StringBuffer().append(j).toString(), definition);
                    hotkeys[j] = packet.reader().readShort();
                }
            }
            model.setHotkeys(hotkeys);
            // Both fields are always read, but only part type 0 sets the default part.
            final byte partType = packet.reader().readByte();
            final short partId = packet.reader().readShort();
            if (partType == 0) {
                model.defaultPart = partId;
            }
            // The drop level is the last field; the model is shown only after it is read.
            model.dropLevel = packet.reader().readByte();
            Game.showCharacter(new CharacterAdded(model));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Passes every byte left in the packet to Decoder.load with true as its second argument.
     */
    public static void loadCompressedData(final Packet packet) {
        try {
            final byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            Decoder.load(data, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void setCoinBalance(final Packet packet) {
        try {
            // A null local player throws here, and the catch drops the packet's value.
            GameScreen.localPlayer.coins = packet.reader().readInt();
        }
        catch (Exception ex) {}
    }
    
    public static void handleUiState(final Packet packet) {
        // While the game is frozen or the camera is locked the packet is ignored unread, and
        // nothing below runs.
        if (Game.frozen || CameraState.locked) {
            return;
        }
        try {
            final byte overlayType = packet.reader().readByte();
            final byte overlayParam = packet.reader().readByte();
            // A negative type removes the overlay; any other type replaces it with a new Position.
            if (overlayType < 0) {
                GameScreen.overlay = null;
            }
            else {
                GameScreen.overlay = new Position(overlayType, overlayParam);
                // Type 9 stops the current screen and sets the camera lock; while the lock stays
                // set, later UI-state packets return at the top.
                if (overlayType == 9) {
                    if (Game.currentScreen != null) {
                        Game.currentScreen.stop();
                    }
                    CameraState.locked = true;
                }
                else if (overlayType == 8) {
                    if (Game.currentScreen != null) {
                        Game.currentScreen.refresh();
                    }
                }
                else if (overlayType == 1 && Game.currentScreen != null) {
                    Game.currentScreen.resume();
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Drives the menu controller of type 5 from an action byte. Actions 0 to 6 fill or update the
     * controller, 7 opens a fresh one, 15 opens the trade window, and 16 and 17 forward text to
     * it.
     */
    public final void handleMenuPacket(final Packet packet) {
        try {
            final byte action = packet.reader().readByte();
            // Every action but 7 creates a controller if none exists, so the later branches can
            // use MenuController.current without a null check.
            if (action != 7 && MenuController.current == null) {
                MenuController.current = new MenuController((byte)5);
            }
            if (action == 0) {
                final String message = packet.reader().readUTF();
                Game.showAlert(message);
            }
            else if (action == 1) {
                final String title = packet.reader().readUTF();
                final int coinPrice = packet.reader().readInt();
                final short goldPrice = packet.reader().readShort();
                PacketHandler.flags = packet.reader().readShort();
                final ObjectList buttons = new ObjectList();
                // A price button is added only when that price is above zero. For example, coin
                // 500 and gold 0 give a "500" button and a cancel button.
                if (coinPrice > 0) {
                    final Button button = new Button(new StringBuffer(String.valueOf(coinPrice)).toString(), 1, 1, this);
                    // The coin button takes layout column 0 and the gold button column 1.
                    button.setLayout(PacketHandlerBase.defaultFont, 1, 0, 0);
                    buttons.add(button);
                }
                if (goldPrice > 0) {
                    final Button button2 = new Button(new StringBuffer(String.valueOf(goldPrice)).toString(), 1, 2, this);
                    button2.setLayout(PacketHandlerBase.defaultFont, 1, 1, 0);
                    buttons.add(button2);
                }
                buttons.add(new Button(Strings.cancel, 1, 0, this));
                Game.showDialog(title, buttons, false);
            }
            else if (action == 2) {
                final String label = packet.reader().readUTF();
                // Actions 2 and 3 set the same label but move the controller to stage 1 or stage
                // 2.
                MenuController.current.label = label;
                MenuController.current.stage = 1;
            }
            else if (action == 3) {
                final String label2 = packet.reader().readUTF();
                MenuController.current.label = label2;
                MenuController.current.stage = 2;
            }
            else if (action == 4) {
                // Looks up a kind-3 item by id and puts a copy with quantity 1 in slot 0; only
                // this branch rebuilds the controller.
                final Item found = Item.find((byte)3, packet.reader().readShort(), Player2.vecInventory);
                if (found != null) {
                    final Item copy = new Item((byte)3, found.group, found.type, (short)1, found.slot, found.flags);
                    MenuController.slots[0] = copy;
                    MenuController.rebuild();
                }
                MenuController.current.update();
            }
            else if (action == 5) {
                final byte present = packet.reader().readByte();
                final short itemId = packet.reader().readShort();
                // An absent item empties slot 1 and sets pending to 1. A found item sets pending
                // to 10 for category 4 or 20 for category 2, and leaves it unchanged for other
                // categories.
                if (present == 0) {
                    MenuController.slots[1] = null;
                    MenuController.pending = 1;
                }
                else {
                    final Item found2 = Item.find((byte)7, itemId, Player2.vecInventory);
                    // When the item is not in the inventory, slot 1 keeps its previous content.
                    if (found2 != null) {
                        if (found2.category == 4) {
                            MenuController.pending = 10;
                        }
                        else if (found2.category == 2) {
                            MenuController.pending = 20;
                        }
                        final Item copy2 = new Item((byte)7, found2.group, found2.type, (short)1, found2.slot, found2.flags);
                        MenuController.slots[1] = copy2;
                    }
                }
                MenuController.current.update();
            }
            else if (action == 6) {
                final byte present2 = packet.reader().readByte();
                final short itemId2 = packet.reader().readShort();
                // An absent item empties slot 2; otherwise a copy of the found item with quantity
                // 1 fills it.
                if (present2 == 0) {
                    MenuController.slots[2] = null;
                }
                else {
                    final Item found3 = Item.find((byte)7, itemId2, Player2.vecInventory);
                    if (found3 != null) {
                        final Item copy3 = new Item((byte)7, found3.group, found3.type, (short)1, found3.slot, found3.flags);
                        MenuController.slots[2] = copy3;
                    }
                }
                MenuController.current.update();
            }
            else if (action == 7) {
                (MenuController.current = new MenuController((byte)5)).show(Game.activeScreen);
            }
            else if (action == 15) {
                // The trade window is created on first use and reused after that.
                if (TradeWindow.instance == null) {
                    TradeWindow.instance = new TradeWindow();
                }
                TradeWindow.instance.open(Game.activeScreen);
            }
            else {
                // Actions 16 and 17 pass their text to the existing trade window; any other action
                // ends the handler.
                if (action != 16 && action != 17) {
                    return;
                }
                final String text = packet.reader().readUTF();
                TradeWindow.instance.receive(action, text);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same action protocol as the menu handler, with a controller of type 15. Price buttons take
     * 12 as their second argument while cancel keeps 1. Action 4 fills two extra slots, action 6
     * carries a quantity, and action 14 fills slot 3.
     */
    public final void handleShopPacket(final Packet packet) {
        try {
            final byte action = packet.reader().readByte();
            if (action != 7 && MenuController.current == null) {
                MenuController.current = new MenuController((byte)15);
            }
            if (action == 0) {
                final String message = packet.reader().readUTF();
                Game.showAlert(message);
            }
            else if (action == 1) {
                final String title = packet.reader().readUTF();
                final int coinPrice = packet.reader().readInt();
                final short goldPrice = packet.reader().readShort();
                PacketHandler.flags = packet.reader().readShort();
                final ObjectList buttons = new ObjectList();
                if (coinPrice > 0) {
                    final Button button = new Button(new StringBuffer(String.valueOf(coinPrice)).toString(), 12, 1, this);
                    button.setLayout(PacketHandlerBase.defaultFont, 1, 0, 0);
                    buttons.add(button);
                }
                if (goldPrice > 0) {
                    final Button button2 = new Button(new StringBuffer(String.valueOf(goldPrice)).toString(), 12, 2, this);
                    button2.setLayout(PacketHandlerBase.defaultFont, 1, 1, 0);
                    buttons.add(button2);
                }
                buttons.add(new Button(Strings.cancel, 1, 0, this));
                Game.showDialog(title, buttons, false);
            }
            else if (action == 2) {
                final String label = packet.reader().readUTF();
                MenuController.current.label = label;
                MenuController.current.stage = 1;
            }
            else if (action == 3) {
                final String label2 = packet.reader().readUTF();
                MenuController.current.label = label2;
                MenuController.current.stage = 2;
            }
            else if (action == 4) {
                // Slot 0 is filled only if the item is found, but both (id, quantity) pairs below
                // are always read so the fields stay aligned.
                final Item found = Item.find((byte)3, packet.reader().readShort(), Player2.vecInventory);
                if (found != null) {
                    final Item copy = new Item((byte)3, found.group, found.type, (short)1, found.slot, found.flags);
                    MenuController.slots[0] = copy;
                }
                final short firstId = packet.reader().readShort();
                final short firstQuantity = packet.reader().readShort();
                // Slots 4 and 5 come from item templates keyed by the id as text, for example id
                // 12 under "12". These slots carry the packet's quantity instead of 1. Unlike the
                // menu handler, this branch does not update the controller.
                final ItemTemplate firstTemplate = (ItemTemplate)Item.templates.get(new StringBuffer().append(firstId).toString());
                final Item firstItem = new Item((byte)7, firstTemplate.type, firstId);
                firstItem.quantity = firstQuantity;
                MenuController.slots[4] = firstItem;
                final short secondId = packet.reader().readShort();
                final short secondQuantity = packet.reader().readShort();
                final ItemTemplate secondTemplate = (ItemTemplate)Item.templates.get(new StringBuffer().append(secondId).toString());
                final Item secondItem = new Item((byte)7, secondTemplate.type, secondId);
                secondItem.quantity = secondQuantity;
                MenuController.slots[5] = secondItem;
            }
            else if (action == 5) {
                final byte present = packet.reader().readByte();
                final short itemId = packet.reader().readShort();
                if (present == 0) {
                    MenuController.slots[1] = null;
                    MenuController.pending = 1;
                }
                else {
                    final Item found2 = Item.find((byte)7, itemId, Player2.vecInventory);
                    if (found2 != null) {
                        if (found2.category == 4) {
                            MenuController.pending = 10;
                        }
                        else if (found2.category == 2) {
                            MenuController.pending = 20;
                        }
                        final Item copy2 = new Item((byte)7, found2.group, found2.type, (short)1, found2.slot, found2.flags);
                        MenuController.slots[1] = copy2;
                    }
                }
                MenuController.current.update();
            }
            else if (action == 6) {
                final byte present2 = packet.reader().readByte();
                final short itemId2 = packet.reader().readShort();
                // The quantity byte is read even when the item is absent, so it must stay before
                // the presence check.
                final byte quantity = packet.reader().readByte();
                if (present2 == 0) {
                    MenuController.slots[2] = null;
                }
                else {
                    final Item found3 = Item.find((byte)7, itemId2, Player2.vecInventory);
                    if (found3 != null) {
                        final Item copy3 = new Item((byte)7, found3.group, found3.type, (short)1, found3.slot, found3.flags);
                        copy3.quantity = quantity;
                        MenuController.slots[2] = copy3;
                    }
                }
                MenuController.current.update();
            }
            else if (action == 14) {
                // Action 14 works like action 6 but fills slot 3, always with quantity 1.
                final byte present3 = packet.reader().readByte();
                final short itemId3 = packet.reader().readShort();
                if (present3 == 0) {
                    MenuController.slots[3] = null;
                }
                else {
                    final Item found4 = Item.find((byte)7, itemId3, Player2.vecInventory);
                    if (found4 != null) {
                        final Item copy4 = new Item((byte)7, found4.group, found4.type, (short)1, found4.slot, found4.flags);
                        MenuController.slots[3] = copy4;
                    }
                }
                MenuController.current.update();
            }
            else {
                // Any action not handled above ends here. Action 7 replaces the controller with a
                // fresh type-15 one and shows it.
                if (action != 7) {
                    return;
                }
                (MenuController.current = new MenuController((byte)15)).show(Game.activeScreen);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Handles two sections of NPC traffic: section 0 drives the Dialog2 item exchange and section
     * 1 drives the quest item list. Each section has its own try block: section 0 drops errors
     * silently and section 1 prints them.
     */
    public final void handleNpcPacket(final Packet packet) {
        try {
            final byte section = packet.reader().readByte();
            if (section == 0) {
                try {
                    final byte action = packet.reader().readByte();
                    // Every action but 3 creates the dialog if it is missing, and action 3 always
                    // replaces it with a new one that is shown.
                    if (action != 3 && Dialog2.instance == null) {
                        Dialog2.instance = new Dialog2((byte)0);
                    }
                    if (action == 0) {
                        final short itemId = packet.reader().readShort();
                        final byte itemKind = packet.reader().readByte();
                        final short quantity = packet.reader().readShort();
                        final Item found = Item.find(itemKind, itemId, Player2.vecInventory);
                        if (found != null) {
                            // The inventory slot is kept only for kind 3; any other kind is placed
                            // in slot 5.
                            byte slot = found.slot;
                            if (itemKind != 3) {
                                slot = 5;
                            }
                            final Item copy = new Item(itemKind, found.group, found.type, quantity, slot, found.flags);
                            // Action 0 puts the offered item in slot 0 and clears slot 1, so any
                            // earlier counter-offer is dropped.
                            MenuController.slots[0] = copy;
                            MenuController.slots[1] = null;
                            return;
                        }
                    }
                    else if (action == 1) {
                        final String text = packet.reader().readUTF();
                        Dialog2.instance.text = text;
                        final short itemId2 = packet.reader().readShort();
                        final byte itemKind2 = packet.reader().readByte();
                        final short quantity2 = packet.reader().readShort();
                        final Item found2 = Item.find(itemKind2, itemId2, Player2.vecInventory);
                        if (found2 != null) {
                            byte slot2 = found2.slot;
                            if (itemKind2 != 3) {
                                slot2 = 5;
                            }
                            // Copies use the found item's own kind, not the kind read from the
                            // packet. The copy goes into slot 1 marked as equipped, and choice is
                            // set to 1.
                            final Item copy2 = new Item(found2.kind, found2.group, found2.type, quantity2, slot2, found2.flags);
                            MenuController.slots[1] = copy2;
                            MenuController.slots[1].equipped = true;
                            Dialog2.instance.choice = 1;
                            return;
                        }
                    }
                    else {
                        if (action == 3) {
                            (Dialog2.instance = new Dialog2((byte)0)).show(Game.activeScreen);
                            return;
                        }
                        if (action == 2) {
                            final String message = packet.reader().readUTF();
                            Game.showAlert(message);
                        }
                    }
                }
                catch (Exception ex) {}
            }
            else if (section == 1) {
                try {
                    final byte action2 = packet.reader().readByte();
                    if (action2 == 0) {
                        final String title = packet.reader().readUTF();
                        // Each entry starts as an empty Item, so entries without a template stay
                        // empty but still take up their place in the list.
                        final byte itemCount = packet.reader().readByte();
                        final Item[] items = new Item[itemCount];
                        for (int i = 0; i < itemCount; ++i) {
                            items[i] = new Item();
                            final short itemId3 = packet.reader().readShort();
                            final byte itemKind3 = packet.reader().readByte();
                            final short quantity3 = packet.reader().readShort();
                            Item template = null;
                            // Only kind 7 is looked up in the templates. A template is found only
                            // for kind 7, so the kind-3 test below never keeps its slot and every
                            // built entry uses slot 5.
                            if (itemKind3 == 7) {
                                template = (ItemTemplate)Item.templates.get(new StringBuffer().append(itemId3).toString());
                            }
                            if (template != null) {
                                byte slot3 = template.slot;
                                if (itemKind3 != 3) {
                                    slot3 = 5;
                                }
                                items[i] = new Item(itemKind3, template.group, template.type, quantity3, slot3, template.flags);
                            }
                        }
                        // The quest list is created on first use and reused after that, then
                        // filled and shown on the active screen.
                        if (QuestList.instance == null) {
                            QuestList.instance = new QuestList();
                        }
                        QuestList.instance.setItems(title, items);
                        QuestList.instance.show(Game.activeScreen);
                    }
                    else if (action2 == 1) {
                        // Action 1 closes the current dialog first, then reads and discards a UTF
                        // string before the item fields.
                        Game.closeDialog();
                        byte special = 0;
                        packet.reader().readUTF();
                        final short itemId4 = packet.reader().readShort();
                        final byte itemKind4 = packet.reader().readByte();
                        // The special flag is 1 only for kind 7 with id 8, and it is passed along
                        // when the reward is added.
                        if (itemKind4 == 7 && itemId4 == 8) {
                            special = 1;
                        }
                        final short quantity4 = packet.reader().readShort();
                        ItemTemplate itemTemplate = null;
                        Item reward = null;
                        if (itemKind4 == 7) {
                            itemTemplate = (ItemTemplate)Item.templates.get(new StringBuffer().append(itemId4).toString());
                        }
                        if (itemTemplate != null) {
                            byte slot4 = itemTemplate.slot;
                            if (itemKind4 != 3) {
                                slot4 = 5;
                            }
                            reward = new Item(itemKind4, itemTemplate.group, itemTemplate.type, quantity4, slot4, itemTemplate.flags);
                        }
                        if (QuestList.instance == null) {
                            QuestList.instance = new QuestList();
                        }
                        // Nothing is added when the item is not kind 7 or has no template, though
                        // the quest list is still created.
                        if (reward != null) {
                            QuestList.instance.addItem(reward, special);
                        }
                    }
                    else if (action2 == 2) {
                        final String message2 = packet.reader().readUTF();
                        Game.showAlert(message2);
                    }
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        catch (Exception ex3) {}
    }
}
