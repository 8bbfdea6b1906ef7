package game11;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends Assets {
    public short pendingId = 0;
    private static short bannerId;
    private static short pendingCount;
    public static int connectTime;
    public static short levelCap;
    public static ResourceLoader[] assets;
    public static byte flag;
    public static int lastIndex;

    /**
     * Reads one object's full state. Field order is fixed by the stream: subtype, subType, stance,
     * faction and team come before the name, then level, HP, stack, XP and state flag. Nothing is
     * read or changed when no fighter matches serverId and objKind.
     */
    public final void readObjectInfo(Packet2 packet) {
        try {
            short serverId = packet.reader().readShort();
            byte objKind = packet.reader().readByte();
            Fighter player = Fighter.findByServerId(serverId, objKind);
            if (player != null) {
                byte subtype = packet.reader().readByte();
                player.subType = packet.reader().readByte();
                player.stance = packet.reader().readByte();
                byte faction = packet.reader().readByte();
                player.team = packet.reader().readByte();
                player.displayName = packet.reader().readUTF();
                // kind is assigned after the name is read, but it drives the branches below, so it
                // has to be set before them.
                player.kind = subtype;
                player.level = packet.reader().readShort();
                player.maxHp = packet.reader().readInt();
                player.hp = packet.reader().readInt();
                player.stack = packet.reader().readShort();
                player.xpValue = packet.reader().readInt();
                player.stateFlag = packet.reader().readByte();
                if (player.kind == 1) {
                    player.animStep = 4;
                }

                // HP of zero or less marks the fighter dead and clears its target. Otherwise
                // moveState is reset to 0.
                if (player.hp <= 0) {
                    player.setTarget(null);
                    player.dead = true;
                } else {
                    player.moveState = 0;
                }

                // Kinds 2 and 3 read a different tail (owner, frame count, npc id, object type).
                // Any other kind reads subAction, one skipped byte, and the strings only present
                // for objKind 2.
                if (player.kind != 2 && player.kind != 3) {
                    if (GameData.platform == 4) {
                        player.mount = new Avatar(player.serverId, player.posX, player.posY, 0, (byte)player.facing);
                        player.setAnimFrames(4, 3);
                        player.animTimer = 100;
                        player.mountFrame = 4;
                    } else {
                        player.mount = null;
                        player.setAnimFrames(7, 7);
                        player.animTimer = 26;
                    }

                    player.subAction = packet.reader().readByte();
                    // This byte is read and discarded so the fields after it stay aligned.
                    packet.reader().readByte();
                    if (objKind == 2) {
                        player.tooltip = packet.reader().readUTF();
                        player.mapName = packet.reader().readUTF();
                    }

                    // extraInfo is optional and is read only when bytes remain, so shorter packets
                    // still parse.
                    if (packet.reader().available() > 0) {
                        player.extraInfo = packet.reader().readByte();
                    }

                    if (GameData.platform == 3) {
                        ClientState.getInstance().addKnownId(serverId);
                        player.initSkillSlots();
                    }

                    // In match mode 1, teamIndex is renumbered across every fighter in list order.
                    // For example, with teams [1,2,1] the indexes become 0,0,1. Fighters on any
                    // other team keep their old index.
                    if (GameScreen.matchMode == 1) {
                        byte team1Count = 0;
                        byte team2Count = 0;

                        for (int i = 0; i < GameScreen.fighters.size(); i++) {
                            Fighter fighter = (Fighter) GameScreen.fighters.get(i);
                            if (fighter.team == 1) {
                                fighter.teamIndex = team1Count;
                                ++team1Count;
                            } else if (fighter.team == 2) {
                                fighter.teamIndex = team2Count;
                                ++team2Count;
                            }
                        }

                        // The fighter that just arrived is tracked only when tracking is on and
                        // nothing is tracked yet.
                        if (GameScreen.trackFirst && GameScreen.trackedFighter == null) {
                            GameScreen.trackedFighter = player;
                        }
                    }
                } else {
                    // Faction 3 is stored as -1 before it reaches setFaction.
                    if (faction == 3) {
                        faction = -1;
                    }

                    player.animStep = 4;
                    if (player.kind == 3) {
                        player.animStep = 2;
                    }

                    player.ownerId = packet.reader().readShort();
                    byte frameCount = packet.reader().readByte();
                    short npcId = packet.reader().readShort();
                    byte objectType = packet.reader().readByte();
                    player.setAnimFrames(2, 2);
                    player.subType = objectType;
                    player.npcId = npcId;
                    player.setFrameCount(frameCount);
                    if (GameData.platform == 4) {
                        player.mount = new Avatar(player.serverId, player.posX, player.posY, 0, (byte)player.facing);
                        player.mountFrame = 4;
                    }
                }

                player.visible = true;
                player.setFaction(faction);
                player.updateNameWidth();
                // The last three shorts may be missing. Each failed read falls back to -1 without
                // stopping the others, so each setter still runs.
                short expGain;
                try {
                    expGain = packet.reader().readShort();
                } catch (Exception e) {
                    expGain = -1;
                }
                player.setExpGain(expGain);

                short skillExp;
                try {
                    skillExp = packet.reader().readShort();
                } catch (Exception e) {
                    skillExp = -1;
                }
                player.setSkillExp(skillExp);

                short guildId;
                try {
                    guildId = packet.reader().readShort();
                } catch (Exception e) {
                    guildId = -1;
                }
                player.setGuildId(guildId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs one action on an existing unit. Returns early for an empty body, for the local player's
     * own id, or for a unit already being removed. Otherwise it flags the unit for removal before
     * the switch, so a repeat of this packet for the same unit does nothing.
     */
    public static void handleMonsterAction(Packet2 packet) {
        try {
            short serverId = packet.reader().readShort();
            if (packet.reader().available() == 0) {
                return;
            }
            byte actionType = packet.reader().readByte();
            if (serverId == GameScreen.localPlayer.serverId) {
                return;
            }
            Fighter npc = Fighter.findByServerId(serverId, (byte) 0);
            if (npc == null || npc.removing) {
                return;
            }
            npc.removing = true;
            // While the game is frozen the unit is removed at once and no effect is played.
            if (Game.frozen) {
                GameScreen.removeUnit(serverId, (byte) 0);
                return;
            }
            switch (actionType) {
                case 1:
                    npc.actionTimer = 8;
                    if (GameScreen.ruleA) {
                        GameScreen.addEffect((short) 31, 0, npc.posX, npc.posY, (byte) npc.facing, null);
                        return;
                    }
                    return;
                case 2:
                    // Units within 100 of either map edge walk off that edge instead of playing
                    // the effect.
                    if (npc.posX < 100) {
                        npc.actionTimer = 10;
                        npc.targetX = 0;
                        return;
                    } else if (npc.posX > Game.currentMap.mapWidth - 100) {
                        npc.actionTimer = 10;
                        npc.targetX = Game.currentMap.mapWidth;
                        return;
                    } else {
                        GameScreen.addEffect((short) 80, 0, npc.posX, npc.posY - npc.height / 2, (byte) npc.facing, null);
                        return;
                    }
                case 3:
                    // Kinds other than 2 and 3 look for a matching avatar. If one is found and a
                    // mapEntries row matches the current map, the unit walks using columns 2 and 4
                    // of that row. Every other case falls through to effect 80.
                    if (npc.kind != 2 && npc.kind != 3) {
                        for (int i = 0; i < GameScreen.avatars.size(); i++) {
                            Fighter playerNpc = (Avatar) GameScreen.avatars.get(i);
                            if (playerNpc.serverId == npc.serverId) {
                                for (int j = 0; j < GameData.mapEntries.length; j++) {
                                    if (GameData.mapEntries[j][0] == Game.currentMap.mapId) {
                                        npc.actionTimer = 80;
                                        // Column 2 minus one is cast to byte, so values outside
                                        // -128..127 wrap around.
                                        int targetX = GameData.mapEntries[j][2] - 1;
                                        npc.walkTo((byte) targetX, playerNpc.posX, GameData.mapEntries[j][4]);
                                        return;
                                    }
                                }
                                break;
                            }
                        }
                        GameScreen.addEffect((short) 80, 0, npc.posX, npc.posY - npc.height / 2, (byte) npc.facing, null);
                        return;
                    }
                    npc.actionTimer = 80;
                    return;
                default:
                    GameScreen.addEffect((short) 80, 0, npc.posX, npc.posY - npc.height / 2, (byte) npc.facing, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up client data tables by type. An error anywhere is caught without any trace, and the
     * tables written before it stay as they are.
     */
    public final void handleDataPacket(Packet2 packet) {
        try {
            byte dataType = packet.reader().readByte();
            switch (dataType) {
                case 2:
                    Packet2 attriPacketRef = packet;
                    try {
                        // Takes the rest of the packet, parses it, then saves the raw bytes. If
                        // parsing throws, nothing is saved.
                        byte[] data = new byte[attriPacketRef.reader().available()];
                        attriPacketRef.reader().read(data);
                        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
                        Actor.loadAttributes(dataStream, true);
                        DataSaver.save(data, "dataAttri");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    loadInventory(packet);
                    break;
                case 4:
                    // count is a signed byte. A value above 127 arrives negative and makes new
                    // byte[count] throw, which the outer catch swallows.
                    byte count = packet.reader().readByte();
                    GameData.flagList = new byte[count];
                    for (int i = 0; i < count; i++) {
                        GameData.flagList[i] = packet.reader().readByte();
                    }
                    break;
                case 5:
                    loadCharPartData(packet);
                    break;
                case 6:
                    Packet2 nameMapPacketRef = packet;
                    try {
                        byte[] data = new byte[nameMapPacketRef.reader().available()];
                        nameMapPacketRef.reader().read(data);
                        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
                        GameData.loadNameMap(dataStream, true);
                        DataSaver.save(data, "dataNameMap");
                    } catch (Exception e) {
                        // ignore
                    }
                    break;
                case 7:
                    Packet2 potionQDataPacket = packet;
                    try {
                        byte[] data = new byte[potionQDataPacket.reader().available()];
                        potionQDataPacket.reader().read(data);
                        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
                        PotionQuestData.load(dataStream, true);
                        DataSaver.save(data, "dataNamePotionquest");
                    } catch (Exception e) {
                        // ignore
                    }
                    break;
                case 8:
                    TimerConfig.firstDelay = packet.reader().readShort();
                    TimerConfig.secondDelay = packet.reader().readShort();
                    TimerConfig.thirdDelay = packet.reader().readShort();
                    break;
                case 9:
                    Packet2 itemMapPacketRef = packet;
                    try {
                        byte[] data = new byte[itemMapPacketRef.reader().available()];
                        itemMapPacketRef.reader().read(data);
                        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
                        GameData.loadItemMap(dataStream, true);
                        DataSaver.save(data, "dataItemMap");
                    } catch (Exception e) {
                        // ignore
                    }
                    break;
                case 10:
                    count = packet.reader().readByte();
                    GameData.idList = new short[count];
                    for (int i = 0; i < count; i++) {
                        GameData.idList[i] = packet.reader().readShort();
                    }
                    break;
                case 11:
                    count = packet.reader().readByte();
                    for (int i = 0; i < count; i++) {
                        Actor itemInfo = new ItemInfo(
                            packet.reader().readByte(),
                            packet.reader().readUTF(),
                            packet.reader().readByte(),
                            packet.reader().readByte(),
                            packet.reader().readInt(),
                            packet.reader().readShort(),
                            packet.reader().readByte()
                        );
                        Actor.itemTable.put(new StringBuffer().append(itemInfo.key).toString(), itemInfo);
                    }
                    ClientState.itemsLoaded = true;
                    break;
                case 12:
                    Packet2 upgradeDataPacket = packet;
                    try {
                        byte[] data = new byte[upgradeDataPacket.reader().available()];
                        upgradeDataPacket.reader().read(data);
                        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
                        UpgradeData.load(dataStream, true);
                        DataSaver.save(data, "dataUpgradeSave");
                    } catch (Exception e) {
                        // ignore
                    }
                    break;
                case 13:
                    count = packet.reader().readByte();
                    GameData.mapEntries = new short[count][];
                    for (int i = 0; i < count; i++) {
                        // Each map entry is exactly six shorts, and handleMonsterAction reads
                        // columns 0, 2 and 4.
                        GameData.mapEntries[i] = new short[6];
                        for (int j = 0; j < GameData.mapEntries[i].length; j++) {
                            GameData.mapEntries[i][j] = packet.reader().readShort();
                        }
                    }
                    break;
                case 15:
                    Packet2 monsterPacket = packet;
                    try {
                        byte[] data = new byte[monsterPacket.reader().available()];
                        monsterPacket.reader().read(data);
                        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
                        MonsterData.load(dataStream, true);
                        DataSaver.save(data, "dataMon");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 17:
                    long serverTime = packet.reader().readLong();
                    // timeOffset is the server time minus the local base time, so adding it to
                    // baseTime gives server time.
                    Game.timeOffset = serverTime - Game.baseTime;
                    break;
                case 18:
                    loadPotionData(packet, (byte)8);
                    break;
                case 19:
                    byte leagueCount = packet.reader().readByte();
                    ExtraData.firstIds = new short[leagueCount];
                    for (int i = 0; i < leagueCount; i++) {
                        ExtraData.firstIds[i] = packet.reader().readShort();
                    }
                    // The same variable is reused for the second list's length.
                    leagueCount = packet.reader().readByte();
                    ExtraData.secondIds = new short[leagueCount];
                    for (int i = 0; i < leagueCount; i++) {
                        ExtraData.secondIds[i] = packet.reader().readShort();
                    }
                    break;
                case 21:
                    byte zoneState = packet.reader().readByte();
                    if (zoneState == 0) {
                        GameScreen.hudOffsetY = 0;
                        GameWorld.applyHudOffset();
                    } else {
                        GameScreen.hudOffsetY = 12;
                        GameWorld.applyHudOffset();
                    }
                    GameWorld.refreshLayout();
                    break;
                case 22:
                    byte mapFlag = packet.reader().readByte();
                    // Each flag value sets a different rule. Values other than 0, 1 and 2 change
                    // nothing.
                    if (mapFlag == 1) {
                        GameScreen.ruleB = true;
                    } else if (mapFlag == 0) {
                        GameScreen.ruleA = false;
                    } else if (mapFlag == 2) {
                        GameScreen.ruleC = true;
                    }
                    break;
                case 23:
                    loadCharPartData(packet);
                    break;
                case 25:
                    loadPotionData(packet, (byte)4);
                    break;
                case 26:
                    // The session is marked ready before the strings are read, so it stays marked
                    // even if they fail to parse. The strings are keyed by their index in decimal
                    // text.
                    ClientState.sessionReady = true;
                    byte strCount = packet.reader().readByte();
                    for (int i = 0; i < strCount; i++) {
                        String str = packet.reader().readUTF();
                        Actor.textTable.put(new StringBuffer().append(i).toString(), str);
                    }
                    break;
                case 27:
                    byte mapType = packet.reader().readByte();
                    if (mapType == 1) {
                        GameScreen.ruleM = true;
                    } else {
                        GameScreen.ruleM = false;
                    }
                    break;
                case 28:
                    loadPotionDefault(packet, (byte)4);
                    break;
                case 29:
                    loadPotionDefault(packet, (byte)4);
                    break;
                case 30:
                    count = packet.reader().readByte();
                    Strings.extraTexts = new String[count];
                    for (int i = 0; i < count; i++) {
                        Strings.extraTexts[i] = packet.reader().readUTF();
                    }
            }
        } catch (Exception e) {
            // ignore
        }

    }

    /**
     * Loads the remaining bytes as char-part data and saves them only if loading succeeds.
     */
    private static void loadCharPartData(Packet2 packet) {
        try {
            byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
            CharPartData.load(dataStream, 1);
            DataSaver.save(data, "dataCharPart");
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Version 4 saves to dataPotion and version 8 saves to dataPotionClan. Other versions are
     * loaded but not saved.
     */
    private static void loadPotionData(Packet2 packet, byte version) {
        try {
            byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
            PotionData.load(dataStream, true, version);
            if (version == 4) {
                DataSaver.save(data, "dataPotion");
            }
            if (version != 8) {
                return;
            }
            DataSaver.save(data, "dataPotionClan");
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Loads as version 4 whatever version is passed in.
     */
    private static void loadPotionDefault(Packet2 packet, byte version) {
        try {
            byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
            PotionData.load(dataStream, true, (byte)4);
            DataSaver.save(data, "dataPotion");
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Rebuilds the bag from scratch. slotIndex counts only items that parsed, so a failed item
     * leaves no gap. Sorting happens after the indexes are set, so slotIndex keeps the arrival
     * order.
     */
    private void loadInventory(Packet2 packet) {
        try {
            bannerId = 0;
            Player.bag.clear();
            byte itemCount = packet.reader().readByte();
            for (int i = 0; i < itemCount; i++) {
                Item item = readInventoryItem(packet);
                if (item != null) {
                    item.slotIndex = bannerId;
                    Player.bag.add(item);
                    ++bannerId;
                }
            }
            Player.bag = Actor.sortItems(Player.bag);
            ClientState.getInstance().refresh((byte) 0, (byte) 0, null);
            Player.hasNewItems = false;
            for (int i = 0; i < Player.bag.size(); i++) {
                Item item = (Item) Player.bag.get(i);
                // Items with location -1 count as new, except category 3, which counts only while
                // now is below vipFlag.
                if (item.location == -1 && (item.category != 3 || TimeSource.now < Player.vipFlag)) {
                    Player.hasNewItems = true;
                    break;
                }
            }
            Player.refreshBag();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A read failure after construction returns a partly filled item, and the caller adds it
     * anyway. Later items may then be read from misaligned bytes.
     */
    private static Item readInventoryItem(Packet2 packet) {
        Item item = null;
        try {
            item = new Item(packet.reader().readShort(), packet.reader().readShort(),
                    packet.reader().readShort(), packet.reader().readByte(),
                    packet.reader().readByte(), packet.reader().readUTF(),
                    packet.reader().readShort(), packet.reader().readShort(), (short) 0);
            item.setDetails(packet.reader().readByte(), packet.reader().readShort(),
                    packet.reader().readInt(), packet.reader().readShort(),
                    packet.reader().readInt(), packet.reader().readByte(),
                    packet.reader().readUTF(), packet.reader().readByte(),
                    packet.reader().readShort(), packet.reader().readByte());
            item.slots.clear();
            byte slotCount = packet.reader().readByte();
            for (int i = 0; i < slotCount; i++) {
                InventorySlot slot = new InventorySlot(
                        packet.reader().readByte(), packet.reader().readShort());
                item.slots.add(slot);
            }
            item.extraCount = packet.reader().readByte();
            // Two shorts follow only when extraCount is positive. They are read to keep alignment
            // and then dropped.
            if (item.extraCount > 0) {
                packet.reader().readShort();
                packet.reader().readShort();
            }
            item.rank = packet.reader().readByte();
            item.quality = packet.reader().readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public static void readNpcSpawn(Packet2 packet) {
        try {
            // Spawn packets are ignored while not connected. An existing unit with the same id is
            // flagged for removal before the new one is made.
            if (Connection.connected) {
                short serverId = packet.reader().readShort();
                short objId = packet.reader().readShort();
                Fighter old = Fighter.findByServerId(serverId, (byte)1);
                if (old != null) {
                    old.removing = true;
                }
                Fighter npc = NpcObject.spawn(serverId, packet.reader().readShort(),
                        packet.reader().readShort(), objId);
                if (npc == null) {
                    return;
                }
                npc.level = packet.reader().readShort();
                npc.hp = packet.reader().readInt();
                npc.maxHp = packet.reader().readInt();
                short cmd2 = packet.reader().readShort();
                npc.pendingCommand = new Packet((short) -1, cmd2);
                npc.attackSpeed = packet.reader().readShort();
                npc.rank = packet.reader().readByte();
                npc.visible = true;
                // The stack byte is optional. A positive stack is appended to the name, and the
                // name width is measured again.
                if (packet.reader().available() > 0) {
                    npc.stack = packet.reader().readByte();
                    if (npc.stack > 0) {
                        npc.displayName = new StringBuffer(String.valueOf(npc.displayName)).append(Strings.stackSeparator).append(npc
                                .stack).toString();
                        npc.updateNameWidth();
                    }
                }
                GameScreen.addUnit(npc);
                if (npc.effectCount > 0) {
                    GameScreen.addAttachedEffect((short) 32, 0, npc.posX, npc.posY, npc.serverId,
                            npc.effectId, (byte) npc.moveDir, null);
                }
                // Only mortal units that spawn with HP of zero or less start dead, with deathTime
                // 0.
                if (npc.isMortal() && npc.hp <= 0) {
                    npc.dead = true;
                    npc.deathTime = 0L;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void queueFirePacket(Packet2 packet) {
        try {
            if (Connection.connected) {
                // While frozen, the queue is kept near 20 by dropping index 1, so the entry at
                // index 0 stays.
                if (Game.frozen && GameScreen.objFires.size() > 20) {
                    GameScreen.objFires.removeAt(1);
                }
                packet.status = 1;
                GameScreen.objFires.add(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void stopNpc(Packet2 packet) {
        try {
            short serverId = packet.reader().readShort();
            NpcObject npcObj = (NpcObject) Fighter.findByServerId(serverId, (byte)1);
            if (npcObj == null) {
                return;
            }
            if (npcObj.isDisposed()) {
                return;
            }
            // A unit in moveState 4 with a negative attackSpeed is left moving.
            if (npcObj.moveState == 4) {
                if (npcObj.attackSpeed < 0) {
                    return;
                }
                npcObj.refreshState();
            }
            if (npcObj.movePath != null) {
                npcObj.clearPath();
            }
            npcObj.moving = false;
            npcObj.moveTarget = null;
            npcObj.nextWaypoint = null;
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The killer's lastHitBy is set even when the victim is missing. A victim that is missing,
     * disposed or already at zero HP is left alone, so a repeat kill packet changes nothing
     * further.
     */
    public static void handleKill(Packet2 packet) {
        try {
            short killerId = packet.reader().readShort();
            byte killerType = packet.reader().readByte();
            short victimId = packet.reader().readShort();
            byte victimType = packet.reader().readByte();
            short killCount = packet.reader().readShort();
            Fighter victim = Fighter.findByServerId(victimId, victimType);
            Fighter killer = Fighter.findByServerId(killerId, killerType);
            if (killerType == 0 && killer != null && !killer.isDisposed()) {
                killer.lastHitBy = killCount;
            }
            if (victim == null) {
                return;
            }
            if (victim.isDisposed()) {
                return;
            }
            if (victim.hp <= 0) {
                return;
            }
            victim.hp = 0;
            victim.setTarget(killer);
            // Every path through this check ends here, so it has no effect on state.
            if (victim != GameScreen.localPlayer && (victim.effectId != 0 || Rand.next(3) != 0) || victim.subAction == 4) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void updateHp(Packet2 packet) {
        try {
            short serverId = packet.reader().readShort();
            byte objKind = packet.reader().readByte();
            Fighter fighter = Fighter.findByServerId(serverId, objKind);
            if (fighter == null) {
                return;
            }
            if (fighter.isDisposed()) {
                return;
            }
            fighter.maxHp = packet.reader().readInt();
            // The second int goes into hpPercent, not hp.
            fighter.hpPercent = packet.reader().readInt();
            fighter.refreshState();
        } catch (Exception e) {
            // ignore
        }

    }

    public static void handleXpGain(Packet2 packet) {
        try {
            short serverId = packet.reader().readShort();
            Fighter fighter = Fighter.findByServerId(serverId, (byte)0);
            if (fighter == null) {
                return;
            }
            if (fighter.isDisposed()) {
                return;
            }
            // At level 100 the short is stored as xpGain; at any other level it goes into skillXp.
            if (fighter.level == 100) {
                fighter.xpGain = packet.reader().readShort();
            } else {
                fighter.skillXp = packet.reader().readShort();
            }
            int xpAmount = packet.reader().readInt();
            // While frozen, floating XP text appears only for the local player. The message box is
            // shown only for the local player, and only when ruleL is set.
            if (!Game.frozen || fighter == GameScreen.localPlayer) {
                GameScreen.addTextLine(new StringBuffer(String.valueOf(xpAmount)).append(
                        "xp").toString(), fighter.posX, fighter.posY - fighter.height,
                        (byte) 1);
            }
            if (fighter != GameScreen.localPlayer) {
                return;
            }
            if (GameScreen.ruleL) {
                Game.messageBox.show(Strings.titleXp,
                        "+Xp: ",
                        new StringBuffer().append(xpAmount).toString(),
                        (byte) 1, false);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void handleSkillXpGain(Packet2 packet) {
        try {
            short serverId = packet.reader().readShort();
            Fighter fighter = Fighter.findByServerId(serverId, (byte)0);
            if (fighter == null) {
                return;
            }
            if (fighter.isDisposed()) {
                return;
            }
            int xpSkill = packet.reader().readInt();
            // Same as handleXpGain, using text style 24.
            if (!Game.frozen || fighter == GameScreen.localPlayer) {
                GameScreen.addTextLine(new StringBuffer(String.valueOf(xpSkill)).append(
                        "xp").toString(), fighter.posX, fighter.posY - fighter.height,
                        (byte) 24);
            }
            if (fighter != GameScreen.localPlayer) {
                return;
            }
            if (GameScreen.ruleL) {
                Game.messageBox.show(Strings.titleXp,
                        "+XpSkill: ",
                        new StringBuffer().append(xpSkill).toString(),
                        (byte) 1, false);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void readScores(Packet2 packet) {
        try {
            GameData.scoreA = packet.reader().readInt();
            GameData.scoreB = packet.reader().readInt();
        } catch (Exception e) {
            // ignore
        }
    }

}
