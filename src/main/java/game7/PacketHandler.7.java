/*
 * Decodes server packets from a PacketReader's input stream and applies them to shared static game
 * state. That state includes actors looked up through Player2, effects and floating text on
 * GameScreen, session status, battle shortcuts, and the menu, trade, inventory and quest windows.
 * Each handler reads its fields in one fixed order, so a read skipped or reordered would misalign
 * every later field of the packet. Every handler catches its own exceptions, some printing the
 * trace and some dropping it. A short or malformed packet therefore stops partway and keeps
 * whatever state it had already changed.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseHandler {
	public static boolean loading;
	/**
	 * Set from the fourth field of sub-command 1 in both window handlers; since it is one static,
	 * whichever of them runs last wins.
	 */
	private static short pendingValue;
	public static int timer;
	public static int counter;

    /**
     * Reads actor type (short), actor id (byte) and an aim point (two shorts), then queues effect
     * 56 at that aim point for the actor; nothing happens when the actor is unknown or dead.
     */
    public static void onSkillUse(PacketReader reader) {
        try {
            short actorType = reader.input().readShort();
            byte actorId = reader.input().readByte();
            short aimX = reader.input().readShort();
            short aimY = reader.input().readShort();
            Player2 actor = Player2.findByTypeAndId((int) actorType, actorId);
            // All four fields are already consumed before this check, so returning here leaves no
            // unread data that this handler would need.
            if (actor == null || actor.isDead()) {
                return;
            }
            GameScreen.queueEffect((short) 56, 0, aimX, aimY, actorType,
                    actorId, (byte) actor.actorClass, actor);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads caster type and id, looks the caster up, and only then reads the skill id, a target id
     * and an action count; if the caster is missing or dead the rest of the packet is left unread.
     */
    public static void onSkillCast(PacketReader reader) {
        try {
            short CasterId = reader.input().readShort();
            byte targetCat = reader.input().readByte();
            new StringBuffer("SkillSpec cat = ").append((int) targetCat)
                    .toString();
            byte specCount = 0;
            ObjectList targets = new ObjectList();
            ObjectList bulletList = new ObjectList();
            Player2 actor = Player2.findByTypeAndId((int) CasterId,
                    targetCat);
            if (actor == null || actor.isDead()) {
                return;
            }
            short skillId = reader.input().readShort();
            // Built from the caster's serial and side; only the default branch uses it, as the
            // sole entry of the target list.
            SpawnEntry attacker = new SpawnEntry(actor.serial, actor.side);
            short type5TargetId = reader.input().readShort();
            byte actionCount = reader.input().readByte();
            // Skills 10014 and 10016 only queue visual effects; every other skill id is turned
            // into an action that the caster performs.
            switch (skillId) {
                case 10014:
                    GameScreen.queueEffect((short) 69, 0, (short) 0,
                            (short) 0, CasterId, targetCat,
                            (byte) actor.actorClass, actor);
                    break;
                case 10016:
                    // Both coordinates are consumed so that the bullet count is read from the
                    // right offset.
                    short hitX = reader.input().readShort();
                    short fixX = 0;
                    short hitY = reader.input().readShort();
                    short fixY = 0;
                    byte bulletCount = reader.input().readByte();
                    // The count is a signed byte, so a negative value skips the loop; each bullet
                    // is an x,y pair of shorts and gets its own effect 70 at that point.
                    for (int bi = 0; bi < (int) bulletCount; bi++) {
                        Bullet bl = new Bullet(reader.input().readShort(), reader
                                .input().readShort());
                        GameScreen.queueEffect((short) 70, 0, bl.x, bl.y,
                                CasterId, targetCat, (byte) actor.actorClass,
                                actor);
                    }
                    break;
                default:
                    // Only 0 and 2 pass through unchanged; for example 1 or 5 becomes 0.
                    if (actionCount != 0 && actionCount != 2) {
                        actionCount = 0;
                    }
                    MapObject atkInfo = new MapObject((short) -1, skillId);
                    // Configured with mode 2, a spec count that is always 0 in this handler, and
                    // the target id read before the switch.
                    atkInfo.configure((byte) 2, specCount, type5TargetId);
                    short selfX = reader.input().readShort();
                    short selfY = reader.input().readShort();
                    byte proCount = reader.input().readByte();
                    // Projectile points are stored in packet order and then given, with the
                    // caster's own position, to configureTargets.
                    for (int pi = 0; pi < (int) proCount; pi++) {
                        Bullet bl = new Bullet(reader.input().readShort(), reader
                                .input().readShort());
                        bulletList.add(bl);
                    }
                    atkInfo.configureTargets(selfX, selfY, bulletList, actionCount);
                    targets.add(attacker);
                    // The target list holds just the attacker entry built above.
                    actor.onAction(atkInfo, targets);
                    break;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads actor type, actor id, two ints, an effect id and an effect index. The second int
     * becomes totalHp. The first int is compared with the stored maxDisplayHp to produce a
     * floating number, and then it replaces that stored value.
     */
    public static void onHpUpdate(PacketReader reader) {
        try {
            short type2 = reader.input().readShort();
            byte actorId = reader.input().readByte();
            int oldHp = reader.input().readInt();
            int newHp = reader.input().readInt();
            short effId = reader.input().readShort();
            short effIndex = reader.input().readShort();
            Player2 actor = Player2.findByTypeAndId((int) type2, actorId);
            if (actor == null || actor.isDead()) {
                return;
            }
            actor.totalHp = newHp;
            new StringBuffer("add hp eff name=").append(actor.displayName)
                    .append(" maxhp=").append(actor.totalHp).toString();
            // For example, with 500 stored and 450 received the text is "-50" (the minus sign
            // comes from the negative int), while 520 gives "+20" through the branch below; an
            // equal value shows nothing.
            String hpText = new StringBuffer().append(oldHp - actor.maxDisplayHp)
                    .toString();
            if (oldHp > actor.maxDisplayHp) {
                hpText = new StringBuffer("+").append(oldHp - actor.maxDisplayHp)
                        .toString();
            }
            if (oldHp - actor.maxDisplayHp != 0) {
                // The text rises above posY by three quarters of nameHeight, divided before
                // multiplying; a nameHeight of 20 gives 20/4 = 5, times 3 = 15 pixels.
                GameScreen.showFloatText(hpText, actor.posX, actor.posY
                        - actor.nameHeight / 4 * 3, (byte) 3);
            }
            // Stored only after the text is built, so the next update measures its change against
            // this value.
            actor.maxDisplayHp = oldHp;
            // An effect id of -1 means no projectile effect is attached.
            if (effId != -1) {
                actor.addProjectile(effId, effIndex);
            }
            // Only for the local player is the current position passed on to DataRegistry after
            // the HP change.
            if (actor == GameScreen.localPlayer) {
                DataRegistry.getInstance().notifyPosition((short) actor.posX,
                        (short) actor.posY);
            }
            new StringBuffer("nhan update HP=").append(oldHp).append("  ")
                    .append(newHp).append(" ideff = ").append(effId)
                    .toString();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads a UTF file name and then takes every byte still available as the contents, so the name
     * must come first and the data must run to the end of the packet. The name and bytes are
     * wrapped in a FileChunk and pushed onto Monster.queue.
     */
    public static void onFileReceived(PacketReader reader) {
        try {
            // Incremented before any read, so the count grows even when the rest of the packet
            // fails to decode.
            Session.fileCount++;
            String fileName = reader.input().readUTF();
            int size = reader.input().available();
            byte[] contents = new byte[size];
            reader.input().read(contents);
            FileChunk adata = new FileChunk(fileName, contents);
            Monster.queue.push(adata);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads a status string, swaps it for a display text when it matches a label, shows it after
     * Strings.prefix, and then resets the progress using a short that follows the string.
     */
    public static void onRefresh(PacketReader reader) {
		try {
			String status = reader.input().readUTF();
			// a matching label is replaced by the entry that follows it
			int i = 0;
			// Labels are treated as key/replacement pairs, so only even indices are compared; with
			// labels {"a","b"}, status "a" becomes "b", while "b" itself matches nothing and stays
			// as it is.
			while (i < Strings.labels.length) {
                if (status.compareTo(Strings.labels[i]) == 0) {
                    status = Strings.labels[i + 1];
                    break;
                }
                i += 2;
            }
            Session.showStatus(new StringBuffer(String.valueOf(Strings.prefix))
                    .append(status).toString());
            // The short is read only after the status string, matching the packet order.
            Session.setProgress(0, reader.input().readShort());
        } catch (Exception e) {
		}
	}

    /**
     * Shows the default text, switches the session to mode 3, and records in lastDataId how many
     * file chunks are queued at this moment before resetting the client screen.
     */
    public static void onConnectionReset() {
        try {
            Session.showStatus(Strings.defaultText);
            Session.mode = 3;
            Session.lastDataId = Monster.queue.count();
            Client.screen.reset();
        } catch (Exception e) {
        }
    }

    /**
     * A positive count turns battle shortcuts on and reads that many shorts into a fresh levelCaps
     * array. Zero or a negative count turns them off and leaves levelCaps as it was. Both paths
     * clear equipSlot and pendingSlot to -1.
     */
    public static void onShortcutList(PacketReader reader) {
        try {
            byte skillCount = reader.input().readByte();
            if (skillCount > 0) {
                BattleState2.active = true;
                Player.equipSlot = -1;
                Player.levelCaps = new short[skillCount];
                for (int i1 = 0; i1 < skillCount; i1++) {
                    Player.levelCaps[i1] = reader.input().readShort();
                }
                // The timeout is set to 30 only when shortcuts are turned on.
                BattleState2.timeout = 30;
                BattleState2.pendingSlot = -1;
            } else {
                BattleState2.active = false;
                Player.equipSlot = -1;
                BattleState2.pendingSlot = -1;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Builds a Player2 field by field in packet order. The steps are name, four HP ints, rank, the
     * xp needed, weapon, armor, an optional guild block, the item slots, the boots and the enchant
     * level. The result is handed to Client.addSpawn as the last step, so a failed read adds
     * nothing.
     */
    public final void onPlayerLoad(PacketReader r) {
        try {
            Player2 cha = new Player2();
            cha.displayName = r.input().readUTF();
            cha.totalHp = r.input().readInt();
            cha.baseHp = r.input().readInt();
            cha.maxDisplayHp = r.input().readInt();
            cha.prevDisplayHp = r.input().readInt();
            cha.rank = r.input().readShort();
            cha.xpNeeded = r.input().readShort();
            cha.setWeapon(r.input().readShort());
            cha.setArmor(r.input().readShort());
            short guildId = r.input().readShort();
            // The guild rank and name follow only when the guild id is zero or more; a negative id
            // means the packet holds no guild block and guildInfo is not set.
            if (guildId >= 0) {
                cha.guildInfo = new FriendEntry();
                cha.guildInfo.id = guildId;
                cha.guildInfo.rank = r.input().readShort();
                String name = r.input().readUTF();
                // The guild name is passed through GameMidlet.convertText before it is stored.
                name = GameMidlet.convertText(name);
                cha.guildInfo.name = name;
            }
            byte octCount = r.input().readByte();
            // slots without an entry keep the id -1
            short[] slotIds = new short[(int) octCount];
            for (int iOct = 0; iOct < slotIds.length; iOct++) {
                slotIds[iOct] = -1;
            }
            // Only type 1 entries carry a payload, the data read by readNpcSpawn followed by a
            // slot id short. Other types are just the type byte, so their slot keeps -1. Entries
            // are keyed by their index as a decimal string, such as "0" or "1".
            for (int iOct = 0; iOct < (int) octCount; iOct++) {
                byte octType = r.input().readByte();
                if (octType == 1) {
                    ItemSlot oct = readNpcSpawn(r);
                    cha.inventory.put(new StringBuffer().append(iOct)
                            .toString(), oct);
                    slotIds[iOct] = r.input().readShort();
                }
            }
            // Called once, after every slot has been read, with the full id array.
            cha.applyItems(slotIds);
            byte shoeType = r.input().readByte();
            // The id is always read to keep the stream aligned, but it is kept as bootsId only
            // when the type is 0.
            short shoeId = r.input().readShort();
            if (shoeType == 0) {
                cha.bootsId = shoeId;
            }
            cha.enchantLevel = (int) r.input().readByte();
            ActorSpawn eff = new ActorSpawn(cha);
            Client.addSpawn(eff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything left in the packet is passed to MapLoader.load as raw map bytes, with the flag
     * set to true.
     */
    public static void onMapData(PacketReader r) {
        try {
            int al = r.input().available();
            byte[] adata = new byte[al];
            r.input().read(adata);
            MapLoader.load(adata, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The int is the whole payload; if there is no local player the assignment throws and the
     * packet is dropped silently.
     */
    public static void onCoinUpdate(PacketReader reader) {
        try {
            GameScreen.localPlayer.displayedGold = reader.input().readInt();
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is read while the client is frozen or Player3 is locked. Otherwise a state byte and
     * an extra byte are read. A negative state clears menuState, and any other state stores a new
     * MenuState2 before acting on the active menu.
     */
    public static void onMenuState(PacketReader reader) {
        if (Client.frozen || Player3.locked) {
            return;
        }
        try {
            byte state = reader.input().readByte();
            byte extra = reader.input().readByte();
            if (state < 0) {
                GameScreen.menuState = null;
                return;
            }
            GameScreen.menuState = new MenuState2(state, extra);
            // State 9 opens the active menu with no null check and then sets Player3.locked. From
            // then on every menu-state packet is ignored until something else clears the lock. If
            // activeMenu is null, the exception is caught after menuState has been set but before
            // the lock is taken.
            if (state == 9) {
                Client.activeMenu.open();
                Player3.locked = true;
            } else if (state == 8) {
                if (Client.activeMenu != null) {
                    Client.activeMenu.close();
                }
            } else if (state == 1) {
                if (Client.activeMenu != null) {
                    Client.activeMenu.refresh();
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Dispatches on a sub-command byte for a type 5 Menu2 window. Every sub-command except 7 first
     * creates the window if it is missing, and 7 always replaces it. Sub-commands 0 to 6 handle
     * messages, choice menus, status text and the item slots. Sub-commands 15 to 17 drive the
     * quest window instead.
     */
    public final void onWindowCommand(PacketReader reader) {
        try {
            byte sub = reader.input().readByte();
            if (sub != 7 && Menu2.current == null) {
                Menu2.current = new Menu2((byte) 5);
            }
            if (sub == 0) {
                String msg = reader.input().readUTF();
                Client.showMessage(msg);
                return;
            }
            // Reads the menu text, an int, a short count and the pending value; an entry is added
            // for the int and for the count only when each is positive, and the cancel entry is
            // always last, so the menu holds one to three entries.
            if (sub == 1) {
                String msg = reader.input().readUTF();
                int id1 = reader.input().readInt();
                short cnt1 = reader.input().readShort();
                pendingValue = reader.input().readShort();
                ObjectList items = new ObjectList();
                if (id1 > 0) {
                    BulletinEntry b1 = new BulletinEntry(
                            new StringBuffer(
                                    String.valueOf((int) id1)).toString(),
                            1, 1, this);
                    b1.setStyle(BaseHandler.font, 1, 0, 0);
                    items.add(b1);
                }
                if (cnt1 > 0) {
                    BulletinEntry b2 = new BulletinEntry(
                            new StringBuffer(
                                    String.valueOf((int) cnt1)).toString(),
                            1, 2, this);
                    b2.setStyle(BaseHandler.font, 1, 1, 0);
                    items.add(b2);
                }
                BulletinEntry cancelEntry = new BulletinEntry(
                        Strings.cancel, 1, 0, this);
                items.add(cancelEntry);
                Client.showMenu(msg, items, false);
            } else if (sub == 2) {
                // Sub-commands 2 and 3 differ only in the statusType they set, 1 or 2.
                String text1 = reader.input().readUTF();
                Menu2.current.statusText = text1;
                Menu2.current.statusType = 1;
            } else if (sub == 3) {
                String text2 = reader.input().readUTF();
                Menu2.current.statusText = text2;
                Menu2.current.statusType = 2;
            } else if (sub == 4) {
                // A kind 3 item is looked up in inventory3 and copied with quantity 1 into slot 0;
                // when it is not found, slot 0 is left as it was, but the window is still redrawn.
                Item v4 = Item.find((byte) 3, reader.input().readShort(), Player.inventory3);
                if (v4 != null) {
                    v4 = new Item((byte) 3, v4.id, v4.subId, (short) 1,
                            v4.quality, v4.bound);
                    Menu2.slots[0] = v4;
                    Menu2.refreshSlots();
                }
                Menu2.current.redraw();
            } else if (sub == 5) {
                byte hasItem3 = reader.input().readByte();
                short itemIndex3 = reader.input().readShort();
                // A zero flag empties slot 1 and sets the cooldown to 1. A found item sets it to
                // 10 for category 4 and to 20 for category 2, and leaves it unchanged for any
                // other category.
                if (hasItem3 == 0) {
                    Menu2.slots[1] = null;
                    Menu2.cooldown = 1;
                } else {
                    Item v5 = Item.find((byte) 7, itemIndex3,
                            Player.inventory3);
                    if (v5 != null) {
                        if (v5.category == 4) {
                            Menu2.cooldown = 10;
                        } else if (v5.category == 2) {
                            Menu2.cooldown = 20;
                        }
                        v5 = new Item((byte) 7, v5.id, v5.subId, (short) 1,
                                v5.quality, v5.bound);
                        Menu2.slots[1] = v5;
                    }
                }
                Menu2.current.redraw();
            } else if (sub == 6) {
                // Like sub-command 5 but for slot 2, and the cooldown is never touched.
                byte hasItem4 = reader.input().readByte();
                short itemIndex4 = reader.input().readShort();
                if (hasItem4 == 0) {
                    Menu2.slots[2] = null;
                } else {
                    Item v6 = Item.find((byte) 7, itemIndex4,
                            Player.inventory3);
                    if (v6 != null) {
                        v6 = new Item((byte) 7, v6.id, v6.subId, (short) 1,
                                v6.quality, v6.bound);
                        Menu2.slots[2] = v6;
                    }
                }
                Menu2.current.redraw();
            } else if (sub == 7) {
                Menu2.current = new Menu2((byte) 5);
                Menu2.current.show(Client.playerName);
            } else if (sub == 15) {
                if (Quest.current == null) {
                    Quest.current = new Quest();
                }
                Quest.current.start(Client.playerName);
            } else if (sub == 16 || sub == 17) {
                String text3 = reader.input().readUTF();
                Quest.current.update(sub, text3);
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Follows the same sub-command layout as onWindowCommand but for a type 15 window, with no
     * quest sub-commands. Its menu entries carry 12 instead of 1, except the cancel entry.
     * Sub-command 4 also fills slots 4 and 5, sub-command 6 reads an extra position byte, and
     * sub-command 14 manages slot 3.
     */
    public final void onWindowCommandEx(PacketReader reader) {
        try {
            byte sub = reader.input().readByte();
            if (sub != 7 && Menu2.current == null) {
                Menu2.current = new Menu2((byte) 15);
            }
            if (sub == 0) {
                String msg = reader.input().readUTF();
                Client.showMessage(msg);
                return;
            }
            if (sub == 1) {
                String msg = reader.input().readUTF();
                int id1 = reader.input().readInt();
                short cnt1 = reader.input().readShort();
                pendingValue = reader.input().readShort();
                ObjectList items = new ObjectList();
                if (id1 > 0) {
                    BulletinEntry b1 = new BulletinEntry(
                            new StringBuffer(
                                    String.valueOf((int) id1)).toString(),
                            12, 1, this);
                    b1.setStyle(BaseHandler.font, 1, 0, 0);
                    items.add(b1);
                }
                if (cnt1 > 0) {
                    BulletinEntry b2 = new BulletinEntry(
                            new StringBuffer(
                                    String.valueOf((int) cnt1)).toString(),
                            12, 2, this);
                    b2.setStyle(BaseHandler.font, 1, 1, 0);
                    items.add(b2);
                }
                BulletinEntry cancelEntry = new BulletinEntry(
                        Strings.cancel, 1, 0, this);
                items.add(cancelEntry);
                Client.showMenu(msg, items, false);
            } else if (sub == 2) {
                String text1 = reader.input().readUTF();
                Menu2.current.statusText = text1;
                Menu2.current.statusType = 1;
            } else if (sub == 3) {
                String text2 = reader.input().readUTF();
                Menu2.current.statusText = text2;
                Menu2.current.statusType = 2;
            } else if (sub == 4) {
                // Unlike the matching case in onWindowCommand, this branch neither calls
                // refreshSlots nor redraws the window.
                Item v4 = Item.find((byte) 3, reader.input().readShort(), Player.inventory3);
                if (v4 != null) {
                    v4 = new Item((byte) 3, v4.id, v4.subId, (short) 1,
                            v4.quality, v4.bound);
                    Menu2.slots[0] = v4;
                }
                short name1 = reader.input().readShort();
                short hasItem20 = reader.input().readShort();
                // The cache is keyed by the item id as a decimal string. A missing entry returns
                // null, and reading its subId throws, which drops the rest of the packet while
                // slot 0 stays already set.
                CachedItem cached2 = (CachedItem) Item.cache
                        .get(new StringBuffer().append((int) name1)
                                .toString());
                Item v11 = new Item((byte) 7, cached2.subId, name1);
                // Each of the two extra items takes its slot from the short that follows its id.
                v11.slot = hasItem20;
                Menu2.slots[4] = v11;
                short name2 = reader.input().readShort();
                short hasItem21 = reader.input().readShort();
                CachedItem cached3 = (CachedItem) Item.cache
                        .get(new StringBuffer().append((int) name2)
                                .toString());
                Item v12 = new Item((byte) 7, cached3.subId, name2);
                v12.slot = hasItem21;
                Menu2.slots[5] = v12;
            } else if (sub == 5) {
                byte hasItem3 = reader.input().readByte();
                short itemIndex3 = reader.input().readShort();
                if (hasItem3 == 0) {
                    Menu2.slots[1] = null;
                    Menu2.cooldown = 1;
                } else {
                    Item v5 = Item.find((byte) 7, itemIndex3,
                            Player.inventory3);
                    if (v5 != null) {
                        if (v5.category == 4) {
                            Menu2.cooldown = 10;
                        } else if (v5.category == 2) {
                            Menu2.cooldown = 20;
                        }
                        v5 = new Item((byte) 7, v5.id, v5.subId, (short) 1,
                                v5.quality, v5.bound);
                        Menu2.slots[1] = v5;
                    }
                }
                Menu2.current.redraw();
            } else if (sub == 6) {
                byte hasItem4 = reader.input().readByte();
                short itemIndex4 = reader.input().readShort();
                // The position byte is always read to keep the stream aligned, but it is stored
                // only on an item that was found.
                byte pos = reader.input().readByte();
                if (hasItem4 == 0) {
                    Menu2.slots[2] = null;
                } else {
                    Item v6 = Item.find((byte) 7, itemIndex4,
                            Player.inventory3);
                    if (v6 != null) {
                        v6 = new Item((byte) 7, v6.id, v6.subId, (short) 1,
                                v6.quality, v6.bound);
                        v6.slot = pos;
                        Menu2.slots[2] = v6;
                    }
                }
                Menu2.current.redraw();
            } else if (sub == 14) {
                // Follows the same pattern as sub-command 6 but for slot 3, with no cooldown or
                // position.
                byte hasItem5 = reader.input().readByte();
                short itemIndex5 = reader.input().readShort();
                if (hasItem5 == 0) {
                    Menu2.slots[3] = null;
                } else {
                    Item v7 = Item.find((byte) 7, itemIndex5,
                            Player.inventory3);
                    if (v7 != null) {
                        v7 = new Item((byte) 7, v7.id, v7.subId, (short) 1,
                                v7.quality, v7.bound);
                        Menu2.slots[3] = v7;
                    }
                }
                Menu2.current.redraw();
            } else if (sub == 7) {
                Menu2.current = new Menu2((byte) 15);
                Menu2.current.show(Client.playerName);
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * An outer byte picks the group: 0 for trade messages, 1 for inventory messages, and any other
     * value reads nothing more. Each group has its own catch block, so a failure inside one group
     * stops only that packet's remaining reads.
     */
    public final void onInventoryMessage(PacketReader reader) {
        try {
            byte outer = reader.input().readByte();
            if (outer == 0) {
                try {
                    byte sub = reader.input().readByte();
                    // Every sub-command except 3 creates a Trade when none exists, and 3 always
                    // replaces it and begins a new session.
                    if (sub != 3 && Trade.current == null) {
                        Trade.current = new Trade((byte) 0);
                    }
                    if (sub == 0) {
                        short id1 = reader.input().readShort();
                        byte kind1 = reader.input().readByte();
                        short cnt1 = reader.input().readShort();
                        Item item1 = Item.find(kind1, id1,
                                Player.inventory3);
                        if (item1 == null) {
                            return;
                        }
                        // An item whose kind is not 3 is shown with quality 5; for example a kind
                        // 7 item with quality 2 appears as quality 5.
                        byte q1 = item1.quality;
                        if (kind1 != 3) {
                            q1 = 5;
                        }
                        item1 = new Item(kind1, item1.id, item1.subId, cnt1, q1,
                                item1.bound);
                        // The player's own offer goes into slot 0, and slot 1 is cleared, so any
                        // earlier counter-offer is gone.
                        Menu2.slots[0] = item1;
                        Menu2.slots[1] = null;
                    } else if (sub == 1) {
                        String partner = reader.input().readUTF();
                        Trade.current.partner = partner;
                        short id2 = reader.input().readShort();
                        byte kind2 = reader.input().readByte();
                        short cnt2 = reader.input().readShort();
                        Item item2 = Item.find(kind2, id2,
                                Player.inventory3);
                        if (item2 == null) {
                            return;
                        }
                        byte q2 = item2.quality;
                        if (kind2 != 3) {
                            q2 = 5;
                        }
                        // The kind copied here is the found item's own kind, whereas the lookup
                        // used the kind read from the packet.
                        item2 = new Item(item2.kind, item2.id, item2.subId, cnt2, q2,
                                item2.bound);
                        Menu2.slots[1] = item2;
                        Menu2.slots[1].selected = true;
                        // Receiving the partner's item marks it selected in slot 1 and moves the
                        // trade to stage 1.
                        Trade.current.stage = 1;
                    } else if (sub == 3) {
                        Trade.current = new Trade((byte) 0);
                        Trade.current.begin(Client.playerName);
                    } else if (sub == 2) {
                        String msg1 = reader.input().readUTF();
                        Client.showMessage(msg1);
                    }
                } catch (Exception ex2) {
                }
            } else if (outer == 1) {
                try {
                    byte sub = reader.input().readByte();
                    if (sub == 0) {
                        String cat = reader.input().readUTF();
                        // The count is a signed byte; a negative value makes the allocation throw,
                        // which the catch block below prints.
                        Item[] items = new Item[reader.input().readByte()];
                        for (int i = 0; i < items.length; i++) {
                            // Each entry starts as a default Item, and its id, kind and count are
                            // always read, so the stream stays aligned even when the entry is not
                            // replaced.
                            items[i] = new Item();
                            short id2 = reader.input().readShort();
                            byte kind2 = reader.input().readByte();
                            short cnt2 = reader.input().readShort();
                            CachedItem cached3 = null;
                            // Only kind 7 entries are looked up in the cache; entries of other
                            // kinds or not found there stay as default items.
                            if (kind2 == 7) {
                                cached3 = (CachedItem) Item.cache
                                        .get(new StringBuffer().append(
                                                (int) id2).toString());
                            }
                            if (cached3 != null) {
                                byte q3 = cached3.quality;
                                if (kind2 != 3) {
                                    q3 = 5;
                                }
                                items[i] = new Item(kind2, cached3.id, cached3.subId,
                                        cnt2, q3, cached3.bound);
                            }
                        }
                        if (Inventory.current == null) {
                            Inventory.current = new Inventory();
                        }
                        // The list is shown under the category string, and the window is created
                        // first when none exists.
                        Inventory.current.setItems(cat, items);
                        Inventory.current.open(Client.playerName);
                    } else if (sub == 1) {
                        Client.hideDialog();
                        boolean isRemove = false;
                        String cat = reader.input().readUTF();
                        short id = reader.input().readShort();
                        byte kind = reader.input().readByte();
                        // A kind 7 item with id 8 makes addItem run with mode 1 instead of 0.
                        if (kind == 7 && id == 8) {
                            isRemove = true;
                        }
                        short cnt = reader.input().readShort();
                        Item item = null;
                        CachedItem cached = null;
                        if (kind == 7) {
                            cached = (CachedItem) Item.cache.get(new StringBuffer()
                                    .append((int) id).toString());
                        }
                        if (cached != null) {
                            byte q = cached.quality;
                            if (kind != 3) {
                                q = 5;
                            }
                            item = new Item(kind, cached.id, cached.subId, cnt, q,
                                    cached.bound);
                        }
                        if (Inventory.current == null) {
                            Inventory.current = new Inventory();
                        }
                        // Nothing is added when the item was not found in the cache or its kind is
                        // not 7, but the dialog has already been hidden and the window created.
                        if (item != null) {
                            Inventory.current.addItem(item, (byte) (isRemove ? 1 : 0));
                        }
                    } else if (sub == 2) {
                        String msg = reader.input().readUTF();
                        Client.showMessage(msg);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        } catch (Exception ex3) {
        }
    }
}
