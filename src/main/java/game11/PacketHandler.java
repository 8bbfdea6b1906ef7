package game11;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import game11.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

/**
 * Decodes server packets one field at a time from packet.reader(); every handler reads fields in
 * wire order, so reordering or skipping a read shifts all later fields. Each handler catches its
 * own exceptions, so a short or malformed packet stops that handler without reaching the caller.
 */
public final class PacketHandler extends Assets implements ButtonListener {

    // Action IDs

    private static final byte ACTION_ACCEPT_TEAM = 0;
    private static final byte ACTION_DECLINE_TEAM = 1;
    private static final byte ACTION_QUEST_REQUEST = 3;
    private static final byte ACTION_OPEN_SLOT_A = 7;
    private static final byte ACTION_SELECT_SLOT_A = 8;
    private static final byte ACTION_OPEN_SLOT_B = 9;
    private static final byte ACTION_SELECT_SLOT_B = 10;

    // Preview item ids per class, applied to the first three preview entries
    private short[][] slotIdsA = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    private short[][] slotIdsB = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};

    public Packet2 currentMessage = null;
    public short pendingId = 0;

    public static byte menuState;

    public static boolean loading;

    private static short bannerId;

    private static short pendingCount;
    private static short pendingReplyId;

    public static int connectTime;

    private static byte[] buffer;

    public static short levelCap;

    public static byte flag;

    public static byte level;

    private static short equipSlotA;
    private static short equipSlotB;
    private int textOffset = 0;

    public static ResourceLoader[] assets;

    public static int lastIndex;

    public static String lastMessage;

    static {
        Static.regClass(70);
        cinitclone();
    }

    public static void cinitclone() {
        menuState = 0;
        loading = false;
        bannerId = 0;
        // -1 and "" serve as unset markers. This method resets all static state to them.
        pendingCount = -1;
        pendingReplyId = 0;
        connectTime = 0;
        levelCap = -1;
        equipSlotA = -1;
        equipSlotB = -1;
        flag = 0;
        lastIndex = -1;
        level = -1;
        lastMessage = "";
    }

    /**
     * Handles button clicks and general menu actions.
     */
    public final void handleAction(int actionId, int buttonId) {
        switch (actionId) {
            case ACTION_ACCEPT_TEAM:
                ClientState.getInstance().answerInvite(pendingId, (byte) buttonId);
                Game.closeDialog();
                break;
            case ACTION_DECLINE_TEAM:
                // A buttonId of 0 sends no reply, but the screen still refreshes.
                if (buttonId != 0) {
                    ClientState.getInstance().sendReply((byte) 2, pendingReplyId, (byte) buttonId);
                }
                Game.closeDialog();
                Game.refresh();
                return;
            case ACTION_QUEST_REQUEST:
                // The last page is shown without a Next button. Every earlier page gets a Next
                // button that comes back here and advances dialogPage.
                if (++Fighter.dialogPage >= Fighter.dialogPages.length - 1) {
                    Game.menu.showTalk(null, Fighter.dialogPages[Fighter.dialogPages.length - 1], buttonId, (byte) 2, true, 2, false);
                    return;
                }
                ObjectList itemList;
                (itemList = new ObjectList()).add(new Button(Strings.nextLabel, ACTION_QUEST_REQUEST, buttonId, this));
                Game.menu.showTalk(itemList, Fighter.dialogPages[Fighter.dialogPage], buttonId, (byte) 2, true, 2, false);
                return;
            case 4:
                ClientState.getInstance().sendPair((byte) 3, equipSlotA, equipSlotB);
                break;
            case ACTION_OPEN_SLOT_A:
                ObjectList classListA;
                (classListA = new ObjectList()).add(new Button(Strings.classNames[1], ACTION_SELECT_SLOT_A, 0, this));
                classListA.add(new Button(Strings.classNames[2], ACTION_SELECT_SLOT_A, 1, this));
                classListA.add(new Button(Strings.classNames[3], ACTION_SELECT_SLOT_A, 2, this));
                classListA.add(new Button(Strings.classNames[4], ACTION_SELECT_SLOT_A, 3, this));
                classListA.add(new Button(Strings.classNames[5], ACTION_SELECT_SLOT_A, 4, this));
                Game.menu.show(classListA, 2, "Select Class");
                return;
            case ACTION_SELECT_SLOT_A:
                // Only the first three preview entries are overwritten, because each class row
                // holds three ids. The loop also stops early when there are fewer than three
                // entries. buttonId must be 0 to 4, the row index set by the menu built under
                // ACTION_OPEN_SLOT_A.
                for (int i = 0; i < Player.previewItems.size(); i++) {
                    ((PreviewItem) Player.previewItems.get(i)).itemId = slotIdsA[buttonId][i];
                    if (i == 2) {
                        break;
                    }
                }
                return;
            case ACTION_OPEN_SLOT_B:
                ObjectList classListB;
                (classListB = new ObjectList()).add(new Button(Strings.classNames[1], ACTION_SELECT_SLOT_B, 0, this));
                classListB.add(new Button(Strings.classNames[2], ACTION_SELECT_SLOT_B, 1, this));
                classListB.add(new Button(Strings.classNames[3], ACTION_SELECT_SLOT_B, 2, this));
                classListB.add(new Button(Strings.classNames[4], ACTION_SELECT_SLOT_B, 3, this));
                classListB.add(new Button(Strings.classNames[5], ACTION_SELECT_SLOT_B, 4, this));
                Game.menu.show(classListB, 2, "Select Class");
                return;
            case ACTION_SELECT_SLOT_B:
                // Mirrors ACTION_SELECT_SLOT_A but takes its ids from slotIdsB. buttonId must be
                // in 0 to 4.
                for (int i = 0; i < Player.previewItems.size(); i++) {
                    ((PreviewItem) Player.previewItems.get(i)).itemId = slotIdsB[buttonId][i];
                    if (i == 2) {
                        break;
                    }
                }
                return;
            case 5:
                switch (buttonId) {
                    case 0:
                        GameScreen.ruleD = !GameScreen.ruleD;
                        break;
                    case 1:
                        GameScreen.ruleE = !GameScreen.ruleE;
                        break;
                    case 2:
                        GameScreen.ruleG = !GameScreen.ruleG;
                        break;
                    case 3:
                        GameScreen.ruleF = !GameScreen.ruleF;
                        break;
                    case 4:
                        GameScreen.ruleI = !GameScreen.ruleI;
                        break;
                    case 5:
                        GameScreen.ruleK = !GameScreen.ruleK;
                        break;
                    case 6:
                        GameScreen.ruleJ = !GameScreen.ruleJ;
                        break;
                    case 7:
                        GameScreen.ruleL = !GameScreen.ruleL;
                        break;
                }
                return;
            case 6:
                byte targetId = -1;
                // The player's own index is sent only when the player has focus. Otherwise -1 is
                // sent.
                if (GameScreen.focusChar == GameScreen.player) {
                    targetId = (byte) GameScreen.player.index;
                }

                ClientState.getInstance().sendItemAction((byte) 1, targetId, (short) buttonId, (byte) 0, (short) 1);
                return;
            case 11:
                ClientState.getInstance().sendCommand((byte) 5, (short) buttonId, (byte) 0);
                return;
            case 12:
                if (buttonId != 0) {
                    ClientState.getInstance().sendReplyWithFlag((byte) 2, pendingReplyId, (byte) buttonId, (byte) 0);
                }
                break;
            default:
                return;
        }
        Game.refresh();
    }

    /**
     * Reads the list of player characters shown on the selection screen.
     */
    public static void readEntityList(Packet2 packet) {
        try {
            DataSaver.saveLogin(Game.loginScreen.userField.getString(), Game.loginScreen.passwordField.getString());

            ListCharScreen.charList.clear();
            byte count = packet.reader().readByte();
            for (int i = 0; i < count; i++) {
                short id = packet.reader().readShort();
                String name = packet.reader().readUTF();
                Fighter entity;
                (entity = new PlayerShip(id, (byte) 0, name, 0, 0)).classId = packet.reader().readByte();
                entity.level = packet.reader().readShort();
                entity.setHead(packet.reader().readShort());
                entity.setBody(packet.reader().readShort());
                short titleId = packet.reader().readShort();

                // A negative title id means the character has no title.
                if (titleId >= 0) {
                    entity.titleInfo = new FriendInfo();
                    entity.titleInfo.iconId = titleId;
                    entity.titleInfo.kind = 10;
                }

                byte slotCount = packet.reader().readByte();
                // Every equipment layer starts at -1 and only gets an id when its slot byte is 1.
                // Any other slot byte means the slot is empty and reads no id.
                short[] layers = new short[slotCount];

                for (int b = 0; b < layers.length; b++) {
                    layers[b] = -1;
                }

                for (int s = 0; s < slotCount; s++) {
                    byte slot = packet.reader().readByte();

                    if (slot == 1) {
                        layers[s] = packet.reader().readShort();
                    }
                }

                entity.setOutfit(layers);
                entity.guildRole = packet.reader().readByte();
                // A guild id follows only when the role is non-zero.
                if (entity.guildRole != 0) {
                    entity.guildId = packet.reader().readInt();
                }

                ListCharScreen.charList.add(entity);
            }

            // With no characters, the account screen opens instead of an empty selection list.
            if (count == 0) {
                ScreenManager2.getInstance().open(Game.loginScreen);
                return;
            }

            ListCharScreen.getInstance().switchToMe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a level switch message (warps the player to a new level).
     */
    public final void readLevelSwitch(Packet2 packet) {
        try {
            menuState = 0;
            Game.tileMap.previousMapId = Game.tileMap.mapId;
            short levelType = packet.reader().readShort();

            // When the server warp matches a local event for the map being left, the packet and
            // target id are stored and the event plays first. The map body is not read yet, so it
            // stays in currentMessage for a later readMapLoad.
            if (tryLocalEvent(levelType)) {
                pendingId = levelType;
                this.currentMessage = packet;
                loading = false;
                return;
            }

            readMapLoad(packet, levelType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean tryLocalEvent(int levelType) {
        if (GameData.localEvents != null) {
            for (int i = 0; i < GameData.localEvents.length; i++) {
                // Each row is read as {fromMap, toMap, eventType+1, argA, argB}. A match needs
                // both the destination and the previous map id, so the same destination reached
                // from another map loads normally.
                if (GameData.localEvents[i][1] == levelType && GameData.localEvents[i][0] == Game.tileMap.previousMapId) {
                    // The third column is stored one higher than the type that playEvent receives.
                    // For example, a stored 3 plays event type 2.
                    GameScreen.player.playEvent((byte) (GameData.localEvents[i][2] - 1), GameData.localEvents[i][3], GameData.localEvents[i][4]);
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Reads a map-load packet and rebuilds the visible tilemap and world.
     */
    public final void readMapLoad(Packet2 packet, short levelType) {
        try {
            Game.session.reset();
            GameScreen.clearMap();
            SaveData saveData = new SaveData();
            Game.tileMap.mapId = levelType;
            GameWorld.statusText = "";
            Game.session.zone = packet.reader().readByte();
            byte pattern = packet.reader().readByte();
            GameScreen.player.pendingDialog = null;
            GameScreen.player.posX = packet.reader().readShort();
            GameScreen.player.posY = packet.reader().readShort();
            GameScreen.player.targetX = GameScreen.player.posX;
            GameScreen.player.targetY = GameScreen.player.posY;
            GameScreen.player.hp = packet.reader().readInt();
            GameScreen.player.maxHp = packet.reader().readInt();
            GameScreen.player.mp = packet.reader().readInt();
            GameScreen.player.maxMp = packet.reader().readInt();
            byte mapDataFlag = packet.reader().readByte();

            // These checks read the mode of the map being left, so they must run before mapType is
            // overwritten from the packet below. Leaving mode 3 turns off auto-move, and leaving
            // mode 4 restores the saved state.
            if (GameData.mapType == 3) {
                GameScreen.player.autoMove = false;
            } else if (GameData.mapType == 4) {
                DataSaver.apply(DataSaver.savedState);
            }

            GameData.mapType = packet.reader().readByte();
            if (GameData.mapType == 1 && isSpecialLevel()) {
                GameScreen.flashTimer = 60;
            }

            if (mapDataFlag == 1) {
                GameData.hasMapData = true;
                int dataLen = packet.reader().readInt();
                byte[] tileData = null;
                if (dataLen > 0) {
                    // Rejects a declared length larger than the bytes still unread before
                    // allocating, so a bad length raises EOFException into the load-failure path
                    // instead of allocating a huge array. A length of 0 or less leaves the map
                    // data null.
                    if (dataLen > packet.reader().available()) {
                        throw new java.io.EOFException();
                    }
                    tileData = new byte[dataLen];
                    packet.reader().read(tileData);
                }

                saveData.setMapData(tileData);
                Game.tileMap.load(tileData);
                int npcLen = packet.reader().readInt();
                byte[] npcData = null;
                if (npcLen > 0) {
                    // Same guard as for the tile data: an NPC block longer than the remaining
                    // packet aborts the whole map load through onLoadFailed.
                    if (npcLen > packet.reader().available()) {
                        throw new java.io.EOFException();
                    }
                    npcData = new byte[npcLen];
                    packet.reader().read(npcData);
                }

                saveData.setNpcData(npcData);
                Game.session.npcData = npcData;
                GameData.particleList.clear();
                byte portalCount = packet.reader().readByte();
                saveData.portals.clear();

                for (int i = 0; i < portalCount; i++) {
                    Particle portal;
                    (portal = new Particle()).label = packet.reader().readUTF();
                    portal.x = packet.reader().readShort();
                    portal.y = packet.reader().readShort();
                    saveData.portals.add(portal);
                    // On maps 158, 160, 162, 164 and 166, a portal more than 115 px above the
                    // bottom edge is forced to the upward style. Everywhere else, and for portals
                    // near the bottom, the position test below applies.
                    if ((Game.tileMap.mapId != 158 && Game.tileMap.mapId != 160 && Game.tileMap.mapId != 162 && Game.tileMap.mapId != 164 && Game.tileMap.mapId != 166) || portal.y >= Game.tileMap.rows * GameData.tileSize - 115) {
                        // On maps 157, 159, 161, 163 and 165, and on maps 167 to 176 when y is 72
                        // or less, the portal is still recorded in saveData but skipped here, so
                        // it never reaches particleList and shows no marker.
                        if (Game.tileMap.mapId != 157 && Game.tileMap.mapId != 159 && Game.tileMap.mapId != 161 && Game.tileMap.mapId != 163 && Game.tileMap.mapId != 165 && (Game.tileMap.mapId < 167 || Game.tileMap.mapId > 176 || portal.y > 72)) {
                            // The side is chosen by whichever 115 px margin the portal falls in,
                            // checked left, right, bottom, then anything else as top. With 24 px
                            // tiles and 40 cols, the right test is x > 845.
                            if (portal.x < 115) {
                                portal.side = 0;
                                portal.labelX = portal.x - 8;
                                portal.labelY = portal.y - 18;
                                portal.arrowType = 0;
                                portal.dx = -1;
                            } else if (portal.x > Game.tileMap.columns * GameData.tileSize - 115) {
                                portal.side = 1;
                                portal.arrowType = 1;
                                portal.labelX = portal.x + 8;
                                portal.labelY = portal.y - 18;
                                portal.dx = 1;
                            } else if (portal.y > Game.tileMap.rows * GameData.tileSize - 115) {
                                portal.side = 3;
                                portal.arrowType = 2;
                                portal.labelX = portal.x;
                                portal.labelY = portal.y - 20;
                                portal.dy = 1;
                            } else {
                                // Top portals are lifted 10 px first, so the label at y + 10 ends
                                // up at the portal's original y.
                                portal.y -= 10;
                                portal.side = 2;
                                portal.arrowType = 2;
                                portal.labelX = portal.x;
                                portal.labelY = portal.y + 10;
                                portal.dy = -1;
                            }
                        } else {
                            continue;
                        }
                    } else {
                        portal.y -= 10;
                        portal.side = 2;
                        portal.arrowType = 2;
                        portal.labelX = portal.x;
                        portal.labelY = portal.y + 10;
                        portal.dy = -1;
                    }

                    GameData.particleList.add(portal);
                }
            }

            if (mapDataFlag == 0) {
                GameData.hasMapData = false;
                if (GameData.mapType == 5) {
                    buildMapLayout(false);
                } else if (GameData.mapType == 8) {
                    Cutscene.start();
                }
            }

            ClientState.ambientType = packet.reader().readByte();
            ClientState.ambientValue = packet.reader().readShort();
            saveData.ambientType = ClientState.ambientType;
            saveData.ambientValue = ClientState.ambientValue;
            ClientState.mapReady = true;

            if (mapDataFlag == 1) {
                Background.setPattern(pattern);
            }

            byte tx = packet.reader().readByte();
            byte ty = packet.reader().readByte();
            ClientState.ambientFlag = packet.reader().readByte();

            // A negative tx means no move target. A frozen game also never gets one.
            if (tx >= 0 && !Game.frozen) {
                GameScreen.overlayBottom = new MapTarget(tx, ty);
            } else {
                GameScreen.overlayBottom = null;
            }

            // Mode 3 carries extra trailing fields, the waypoints and chat text. These must be
            // read before statusText, or every later field is misaligned.
            if (GameData.mapType == 3) {
                ClientState.getInstance().sendCommand((byte) 0);
                Player.fightMode = Player.defaultMode;

                byte waypointCount = packet.reader().readByte();
                Fighter.waypoints = ArrayUtil.newByteGrid(waypointCount, 2);
                for (int i = 0; i < waypointCount; i++) {
                    for (int c = 0; c < 2; c++) {
                        Fighter.waypoints[i][c] = packet.reader().readByte();
                    }
                }

                Player.countdownText = packet.reader().readUTF();
            }

            GameWorld.statusText = packet.reader().readUTF();
            saveData.title = GameWorld.statusText;
            // The save data is cached by the level id in decimal, for example "158".
            SaveData.cache.put(new StringBuffer().append(levelType).toString(), saveData);

            if (GameData.mapType == 4) {
                GameScreen.player.mount = new Avatar(GameScreen.player.charId, GameScreen.player.posX, GameScreen.player.posY, 0, (byte) GameScreen.player.facing);
                GameScreen.player.setSpeed(4, 3);
                GameScreen.player.actionState = 4;
                if (!Game.frozen) {
                    GameScreen.overlayTop = new MapTarget((byte) 4, (byte) 0);
                }
            } else if (GameData.hasMapData) {
                // Modes 5 and 8 with map data return early, which keeps the mount and state set up
                // elsewhere.
                if (GameData.mapType == 5 || GameData.mapType == 8) {
                    return;
                }

                GameScreen.player.mount = null;
                GameScreen.player.setSpeed(7, 7);
                GameScreen.overlayTop = null;
            }
        } catch (Exception e) {
            // Any parse failure, including the length guards above, reports the load failure
            // before logging the exception.
            ClientState.getInstance().onLoadFailed();
            e.printStackTrace();
        }
    }

    private static boolean isSpecialLevel() {
        return Game.tileMap.mapId == 58 || Game.tileMap.mapId == 59 || Game.tileMap.mapId == 109 || Game.tileMap.mapId == 119 || Game.tileMap.mapId == 120 || Game.tileMap.mapId == 121 || Game.tileMap.mapId == 123;
    }

    /**
     * Builds the scrolling background from the screen size and places the player on it.
     */
    public static void buildMapLayout(boolean isDemoMode) {
        Background.init((byte) 0);
        Game.session.npcData = null;
        Arena.camera.x = 0;
        Arena.camera.y = 0;
        Background.startX = Layout.screenWidth / 3;
        if (isDemoMode) {
            Background.ascending = true;
            Background.groundY = Layout.screenHeight / 5 * 3;
            Background.speed = 8;
            GameScreen.player.posX = 0;
            GameScreen.player.posY = Background.groundY + 20;
        } else {
            Background.ascending = false;
            // The ground sits at 4/5 of the height, since << 2 multiplies the fifth by 4. For a
            // height of 320 that is 256. Demo mode uses 3/5, which is 192.
            Background.groundY = Layout.screenHeight / 5 << 2;
            Background.speed = 6;
            GameScreen.player.posX = Background.startX;
            GameScreen.player.posY = Background.groundY;
        }
        GameScreen.player.facing = 2;
        GameScreen.player.facing = 2;
        GameScreen.player.mount = new Avatar(GameScreen.player.charId, GameScreen.player.posX, GameScreen.player.posY, 0, (byte) GameScreen.player.facing);
        GameScreen.player.mount.setAppearance(GameScreen.player.headId, GameScreen.player.bodyColor);
        Player.started = false;
        Player.phase = 0;
        GameScreen.player.animA = 2;
        GameScreen.player.animB = 2;
        Background.scrollX = 0;
        Background.horizonY = Background.groundY - 40;
        Background.edgeTiles.clear();
        Background.groundTiles.clear();
        Background.props.clear();
        Background.actors.clear();
        Background.effects.clear();
        // The strip holds enough 24 px tiles to span the width plus 4 spare for scrolling. A width
        // of 240 gives 14 tiles.
        int count = (Layout.screenWidth / 24) + 4;

        for (int i = 0; i < count; i++) {
            Particle edgeTile;
            (edgeTile = new Particle()).x = i * 24;
            if (isDemoMode) {
                edgeTile.y = i * 5;
            } else {
                edgeTile.y = -(i * 5);
            }
            edgeTile.variant = Rand.nextInt(7);
            Background.edgeTiles.add(edgeTile);
        }

        for (int i = 0; i < Layout.screenWidth / 24 + 2; i++) {
            // Each column goes deeper by 10 px per index to follow the 5 px per column slope, plus
            // 6 px of slack. The <= adds one extra row so there is no gap at the bottom.
            for (int j = 0; j <= (Layout.screenHeight - Background.horizonY + i * 10 + 6) / 24; j++) {
                Particle groundTile;
                (groundTile = new Particle()).x = i * 24;

                if (isDemoMode) {
                    groundTile.y = i * 5 - 6 + j * 24;
                } else {
                    groundTile.y = -i * 5 - 6 + j * 24;
                }
                groundTile.variant = Rand.nextInt(7);
                if (Rand.nextInt(10) == 0) {
                    groundTile.highlighted = true;
                }
                Background.groundTiles.add(groundTile);
            }
        }
    }

    /**
     * Reads the characters' moves (type, x, y, id) and queues them while fewer than 50 are pending.
     */
    public static void readProjectiles(Packet2 packet) {
        try {
            // Moves are ignored until a map load has set mapReady.
            if (!ClientState.mapReady) {
                return;
            }

            while (packet.reader().available() > 0) {
                byte projectileID = packet.reader().readByte();
                short x = packet.reader().readShort();
                short y = packet.reader().readShort();
                short angle = packet.reader().readShort();
                // The check runs before each add, so the list grows to at most 50 entries. Moves
                // that arrive beyond that are still read to keep the stream aligned, then dropped.
                if (GameScreen.vecObjMove.size() < 50) {
                    ParticleEffect proj = new ParticleEffect(projectileID, x, y, angle);
                    GameScreen.vecObjMove.add(proj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dispatchWidgetMessage(Packet2 packet) {
        try {
            short id = packet.reader().readShort();
            // Everything after the id is taken as the resource body, so this message must carry
            // nothing else after it.
            byte[] bytes = new byte[packet.reader().available()];
            packet.reader().read(bytes);
            if (ResourceCache.isRecording()) {
                EventLog2.recorder.add(new LogEvent(id, bytes));
            }

            ResourceLoader image = ResourceLoader.fromBytes(bytes);

            // This must be tested before the 25000 range. Ids from 26000 up fold into cache10000
            // at key id-16000, for example 26005 becomes "10005", so they stay clear of the keys 0
            // and up that come from ids 10000 to 25999.
            if (id >= 26000) {
                ResourceCache.cache10000.put(new StringBuffer().append(id - 26000 + 10000).toString(), new Frame(image));
                return;
            }
            // Ranges are tested from highest to lowest. Each bucket stores id minus its base as a
            // decimal string, for example 6512 becomes "12" in cache6500.
            if (id >= 25000) {
                ResourceCache.cache25000.put(new StringBuffer().append(id - 25000).toString(), new Frame(image));
            } else if (id >= 24000) {
                ResourceCache.cache24000.put(new StringBuffer().append(id - 24000).toString(), new Frame(image));
            } else if (id >= 23000) {
                ResourceCache.cache23000.put(new StringBuffer().append(id - 23000).toString(), new Frame(image));
            } else if (id >= 22000) {
                ResourceCache.cache22000.put(new StringBuffer().append(id - 22000).toString(), new Frame(image));
            } else if (id >= 21000) {
                ResourceCache.cache4000.put(new StringBuffer().append(id).toString(), new Frame(image));
            } else if (id >= 20000) {
                ResourceCache.cache20000.put(new StringBuffer().append(id - 20000).toString(), new Frame(image));
            } else if (id >= 10000) {
                ResourceCache.cache10000.put(new StringBuffer().append(id - 10000).toString(), new Frame(image));
            } else if (id >= 9000) {
                ResourceCache.cache9000.put(new StringBuffer().append(id - 9000).toString(), new Frame(image));
            } else if (id >= 8000) {
                ResourceCache.cache8000.put(new StringBuffer().append(id - 8000).toString(), new Frame(image));
            } else if (id >= 7000) {
                ResourceCache.cache7000.put(new StringBuffer().append(id - 7000).toString(), new Frame(image));
            } else if (id >= 6500) {
                ResourceCache.cache6500.put(new StringBuffer().append(id - 6500).toString(), new Frame(image));
            } else if (id >= 6000) {
                ResourceCache.cache6000.put(new StringBuffer().append(id - 6000).toString(), new Frame(image));
            } else if (id >= 5000) {
                ResourceCache.cache5000.put(new StringBuffer().append(id - 5000).toString(), new Frame(image));
            } else if (id >= 4500) {
                ResourceCache.cache4500.put(new StringBuffer().append(id - 4500).toString(), new Frame(image));
            } else if (id >= 4000) {
                ResourceCache.cache4000.put(new StringBuffer().append(id - 4000).toString(), new Frame(image));
            } else if (id >= 3000) {
                ResourceCache.cache3000.put(new StringBuffer().append(id - 3000).toString(), new Frame(image));
            } else if (id >= 2000) {
                ResourceCache.cache2000.put(new StringBuffer().append(id - 2000).toString(), new Frame(image));
            } else if (id >= 1000) {
                ResourceCache.cache1000.put(new StringBuffer().append(id - 1000).toString(), new Frame(image));
            } else {
                ResourceCache.cache0.put(new StringBuffer().append(id).toString(), new Frame(image));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dispatchSmallMessage(Packet2 packet) {
        try {
            byte flag = packet.reader().readByte();
            short id = packet.reader().readShort();
            byte[] bytes = new byte[packet.reader().available()];
            packet.reader().read(bytes);
            if (ResourceCache.isRecording()) {
                EventLog2.recorder.add(new LogEvent(id, bytes));
            }

            ResourceLoader image = ResourceLoader.fromBytes(bytes);

            // Only flag 7 stores the resource, keyed by the raw id in cache10000. Other flags are
            // still recorded when recording is on, then discarded.
            if (flag == 7) {
                ResourceCache.cache10000.put(new StringBuffer().append(id).toString(), new Frame(image));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads one object's full state. Field order is fixed by the stream: subtype, subType, stance,
     * faction and team come before the name, then level, HP, stack, XP and state flag. Nothing is
     * read or changed when no fighter matches serverId and objKind.
     */
    public final void readObjectInfo(Packet2 packet) {
        try {
            short serverId = packet.reader().readShort();
            byte objKind = packet.reader().readByte();
            Fighter player = Fighter.findChar(serverId, objKind);
            if (player != null) {
                byte subtype = packet.reader().readByte();
                player.subType = packet.reader().readByte();
                player.stance = packet.reader().readByte();
                byte faction = packet.reader().readByte();
                player.team = packet.reader().readByte();
                player.name = packet.reader().readUTF();
                // kind is assigned after the name is read, but it drives the branches below, so it
                // has to be set before them.
                player.kind = subtype;
                if (player instanceof PlayerShip) {
                    ((PlayerShip) player).talkMode = subtype;
                }
                player.level = packet.reader().readShort();
                player.maxHp = packet.reader().readInt();
                player.hp = packet.reader().readInt();
                player.stackCount = packet.reader().readShort();
                player.xp = packet.reader().readInt();
                player.stateFlag = packet.reader().readByte();
                if (player.kind == 1) {
                    player.animStep = 4;
                }

                // HP of zero or less marks the fighter dead and clears its target. Otherwise
                // moveState is reset to 0.
                if (player.hp <= 0) {
                    player.setTarget(null);
                    player.deadFlag = true;
                } else {
                    player.mode = 0;
                }

                // Kinds 2 and 3 read a different tail (owner, frame count, npc id, object type).
                // Any other kind reads subAction, one skipped byte, and the strings only present
                // for objKind 2.
                if (player.kind != 2 && player.kind != 3) {
                    if (GameData.platform == 4) {
                        player.mount = new Avatar(player.charId, player.posX, player.posY, 0, (byte)player.facing);
                        player.setSpeed(4, 3);
                        player.animTimer = 100;
                        player.mountFrame = 4;
                    } else {
                        player.mount = null;
                        player.setSpeed(7, 7);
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
                        player.initOffsets();
                    }

                    // In match mode 1, teamIndex is renumbered across every fighter in list order.
                    // For example, with teams [1,2,1] the indexes become 0,0,1. Fighters on any
                    // other team keep their old index.
                    if (GameScreen.matchMode == 1) {
                        byte team1Count = 0;
                        byte team2Count = 0;

                        for (int i = 0; i < GameScreen.vecPlayers.size(); i++) {
                            Fighter fighter = (Fighter) GameScreen.vecPlayers.get(i);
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
                    player.setSpeed(2, 2);
                    player.subType = objectType;
                    player.npcId = npcId;
                    player.setFrameCount(frameCount);
                    if (GameData.platform == 4) {
                        player.mount = new Avatar(player.charId, player.posX, player.posY, 0, (byte)player.facing);
                        player.mountFrame = 4;
                    }
                }

                player.visibleFlag = true;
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
            if (serverId == GameScreen.player.charId) {
                return;
            }
            Fighter npc = Fighter.findChar(serverId, (byte) 0);
            if (npc == null || npc.offMap) {
                return;
            }
            npc.offMap = true;
            // While the game is frozen the unit is removed at once and no effect is played.
            if (Game.frozen) {
                GameScreen.removeUnit(serverId, (byte) 0);
                return;
            }
            switch (actionType) {
                case 1:
                    npc.actionTimer = 8;
                    if (GameScreen.ruleA) {
                        GameScreen.addSkillEffect((short) 31, 0, npc.posX, npc.posY, (byte) npc.facing, null);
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
                    } else if (npc.posX > Game.tileMap.width - 100) {
                        npc.actionTimer = 10;
                        npc.targetX = Game.tileMap.width;
                        return;
                    } else {
                        GameScreen.addSkillEffect((short) 80, 0, npc.posX, npc.posY - npc.bodyHeight / 2, (byte) npc.facing, null);
                        return;
                    }
                case 3:
                    // Kinds other than 2 and 3 look for a matching avatar. If one is found and a
                    // mapEntries row matches the current map, the unit walks using columns 2 and 4
                    // of that row. Every other case falls through to effect 80.
                    if (npc.kind != 2 && npc.kind != 3) {
                        for (int i = 0; i < GameScreen.vecBoat.size(); i++) {
                            Fighter boat = (Avatar) GameScreen.vecBoat.get(i);
                            if (boat.charId == npc.charId) {
                                for (int j = 0; j < GameData.mapEntries.length; j++) {
                                    if (GameData.mapEntries[j][0] == Game.tileMap.mapId) {
                                        npc.actionTimer = 80;
                                        // Column 2 minus one is cast to byte, so values outside
                                        // -128..127 wrap around.
                                        int targetX = GameData.mapEntries[j][2] - 1;
                                        npc.walkTo((byte) targetX, boat.posX, GameData.mapEntries[j][4]);
                                        return;
                                    }
                                }
                                break;
                            }
                        }
                        GameScreen.addSkillEffect((short) 80, 0, npc.posX, npc.posY - npc.bodyHeight / 2, (byte) npc.facing, null);
                        return;
                    }
                    npc.actionTimer = 80;
                    return;
                default:
                    GameScreen.addSkillEffect((short) 80, 0, npc.posX, npc.posY - npc.bodyHeight / 2, (byte) npc.facing, null);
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
                    try {
                        // Takes the rest of the packet, parses it, then saves the raw bytes. If
                        // parsing throws, nothing is saved.
                        byte[] data = new byte[packet.reader().available()];
                        packet.reader().read(data);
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
                    try {
                        byte[] data = new byte[packet.reader().available()];
                        packet.reader().read(data);
                        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
                        GameData.loadNameMap(dataStream, true);
                        DataSaver.save(data, "dataNameMap");
                    } catch (Exception e) {
                        // ignore
                    }
                    break;
                case 7:
                    try {
                        byte[] data = new byte[packet.reader().available()];
                        packet.reader().read(data);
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
                    try {
                        byte[] data = new byte[packet.reader().available()];
                        packet.reader().read(data);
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
                        Actor itemInfo = new Actor(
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
                    try {
                        byte[] data = new byte[packet.reader().available()];
                        packet.reader().read(data);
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
                    try {
                        byte[] data = new byte[packet.reader().available()];
                        packet.reader().read(data);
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
                    // Game.currentTime gives server time.
                    Game.timeOffset = serverTime - Game.currentTime;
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
                    loadPotionData(packet, (byte)8);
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
            Player.inventory.clear();
            byte itemCount = packet.reader().readByte();
            for (int i = 0; i < itemCount; i++) {
                Item item = readInventoryItem(packet);
                if (item != null) {
                    item.slotIndex = bannerId;
                    Player.inventory.add(item);
                    ++bannerId;
                }
            }
            Player.inventory = Actor.sortItems(Player.inventory);
            ClientState.getInstance().send((byte) 0, (byte) 0, null);
            Player.hasNewItems = false;
            for (int i = 0; i < Player.inventory.size(); i++) {
                Item item = (Item) Player.inventory.get(i);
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
            if (ClientState.connected) {
                short serverId = packet.reader().readShort();
                short objId = packet.reader().readShort();
                Fighter old = Fighter.findChar(serverId, (byte)1);
                if (old != null) {
                    old.offMap = true;
                }
                Fighter npc = NpcObject.spawn(serverId, packet.reader().readShort(),
                        packet.reader().readShort(), objId);
                if (npc == null) {
                    return;
                }
                npc.level = packet.reader().readShort();
                npc.hp = packet.reader().readInt();
                npc.maxHp = packet.reader().readInt();
                short skillId = packet.reader().readShort();
                npc.pendingCommand = new Packet((short) -1, skillId);
                npc.attackSpeed = packet.reader().readShort();
                npc.rank = packet.reader().readByte();
                npc.visibleFlag = true;
                // The stack byte is optional. A positive stack is appended to the name, and the
                // name width is measured again.
                if (packet.reader().available() > 0) {
                    npc.stackCount = packet.reader().readByte();
                    if (npc.stackCount > 0) {
                        npc.name = new StringBuffer(String.valueOf(npc.name)).append(Strings.stackSeparator).append(npc
                                .stackCount).toString();
                        npc.updateNameWidth();
                    }
                }
                GameScreen.addChar(npc);
                if (npc.effectCount > 0) {
                    GameScreen.addAttachedEffect((short) 32, 0, npc.posX, npc.posY, npc.charId,
                            npc.effectId, (byte) npc.facing, null);
                }
                // Only mortal units that spawn with HP of zero or less start dead, with deathTime
                // 0.
                if (npc.isMortal() && npc.hp <= 0) {
                    npc.deadFlag = true;
                    npc.deathTime = 0L;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void queueFirePacket(Packet2 packet) {
        try {
            if (ClientState.connected) {
                // While frozen, the queue is kept near 20 by dropping index 1, so the entry at
                // index 0 stays.
                if (Game.frozen && GameScreen.vecObjFire.size() > 20) {
                    GameScreen.vecObjFire.removeAt(1);
                }
                packet.status = 1;
                GameScreen.vecObjFire.add(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void stopNpc(Packet2 packet) {
        try {
            short serverId = packet.reader().readShort();
            NpcObject npcObj = (NpcObject) Fighter.findChar(serverId, (byte)1);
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
            Fighter victim = Fighter.findChar(victimId, victimType);
            Fighter killer = Fighter.findChar(killerId, killerType);
            if (killerType == 0 && killer != null && !killer.offMap) {
                killer.lastHitBy = killCount;
            }
            if (victim == null) {
                return;
            }
            if (victim.offMap) {
                return;
            }
            if (victim.hp <= 0) {
                return;
            }
            victim.hp = 0;
            victim.setTarget(killer);
            // Every path through this check ends here, so it has no effect on state.
            if (victim != GameScreen.player && (victim.effectId != 0 || Rand.nextInt(3) != 0) || victim.subAction == 4) {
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
            Fighter fighter = Fighter.findChar(serverId, objKind);
            if (fighter == null) {
                return;
            }
            if (fighter.offMap) {
                return;
            }
            fighter.maxHp = packet.reader().readInt();
            // The second int goes into hpPercent, not hp.
            fighter.hpPercent = packet.reader().readInt();
            fighter.refreshBody();
        } catch (Exception e) {
            // ignore
        }

    }

    public static void handleXpGain(Packet2 packet) {
        try {
            short serverId = packet.reader().readShort();
            Fighter fighter = Fighter.findChar(serverId, (byte)0);
            if (fighter == null) {
                return;
            }
            if (fighter.offMap) {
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
            if (!Game.frozen || fighter == GameScreen.player) {
                GameScreen.addNumber(new StringBuffer(String.valueOf(xpAmount)).append(
                        "xp").toString(), fighter.posX, fighter.posY - fighter.bodyHeight,
                        (byte) 1);
            }
            if (fighter != GameScreen.player) {
                return;
            }
            if (GameScreen.ruleL) {
                Game.chatPanel.addMessage(Strings.titleXp,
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
            Fighter fighter = Fighter.findChar(serverId, (byte)0);
            if (fighter == null) {
                return;
            }
            if (fighter.offMap) {
                return;
            }
            int xpSkill = packet.reader().readInt();
            // Same as handleXpGain, using text style 24.
            if (!Game.frozen || fighter == GameScreen.player) {
                GameScreen.addNumber(new StringBuffer(String.valueOf(xpSkill)).append(
                        "xp").toString(), fighter.posX, fighter.posY - fighter.bodyHeight,
                        (byte) 24);
            }
            if (fighter != GameScreen.player) {
                return;
            }
            if (GameScreen.ruleL) {
                Game.chatPanel.addMessage(Strings.titleXp,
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


    /**
     * Fills or refreshes the local player from the server's character-info packet. Any parse error
     * is printed and the rest of the packet is dropped, so fields read before the error keep their
     * new values.
     */
    public void handleLocalCharInfo(Packet2 packet) {
        try {
            // First info packet for this session: create the local player and clear all
            // per-account state left from any earlier login. Later packets skip this block and
            // only refresh the stats below.
            if (GameScreen.player == null) {
                GameScreen.player = new Player();
                // Credentials are stored only once the server has answered with character data.
                DataSaver.saveLogin(Game.loginScreen.userField.getString(), Game.loginScreen.passwordField.getString());
                GameScreen.vecPlayers.add(GameScreen.player);
                Game.chatPanel.lines.clear();
                Player.skillList.clear();
                Player.questIds = new short[0];
                Game.mapState.taskIndex = 0;
                Game.mapState.resetState();
                Game.mapState.panel.reset();
                GameWorld.messages.clear();
                GameWorld.notices.clear();
                GameWorld.selectedMessage = null;
                GameWorld.selectedNotice = null;
                GameWorld.replyTarget = null;
                GameWorld.activeConversation = null;
                ChatPanel.instance = null;
                GameData.animator.reset();
                GameData.stepCount = 0;
                Player.blacklist.clear();
                Player.applicants.clear();
                Player.inventory.clear();
                Player.friendList.clear();
                Player.pendingTrade = null;
                Player.targetState = 0;
                Player.isAutoWalking = false;
                Player.lastActionTime = 0L;
                Assets.listScroll.scrollTo(0);
                Assets.tabScroll.scrollTo(0);
                Assets.pageScroll.scrollTo(0);
                Assets.menuScroll.scrollTo(0);
                GameData.phase = 0;
                GameScreen.stageIndex = -1;
                GameScreen.focusTarget = null;
                Game.chatPanel.addMessage(Strings.channelTitle, "", Strings.channelHint, (byte) 1, false);
                Game.chatPanel.selectTab(0);
                Game.chatPanel.refresh();
                GameScreen.scrollOffset = 0;
                Dialog.isExpanded = false;
                Player.showNames = true;
                Player.showHealthBars = true;
                Player.zoomLevel = 1;
                Player.cycle = 0;
                Player.selectedIndex = -1;
                for (int slot = 0; slot < Player.quickSlots.length; slot++) {
                    Player.quickSlots[slot] = null;
                }
                GameScreen.player.mount = null;
                Game.questScreen = null;
                NoticeBoard.active = null;
                Banner.active = null;
                Player.setFollowMode(false);
                // Each send pairs group 0 with a subtype. Their order here is the order the
                // requests leave the client.
                ClientState.getInstance().send((byte) 0, (byte) 1, null);
                ClientState.getInstance().send((byte) 0, (byte) 8, null);
                ClientState.getInstance().send((byte) 0, (byte) 2, null);
                ClientState.getInstance().send((byte) 0, (byte) 3, null);
                ClientState.getInstance().send((byte) 0, (byte) 4, null);
                ClientState.getInstance().send((byte) 0, (byte) 5, null);
                ClientState.getInstance().send((byte) 0, (byte) 6, null);
                ClientState.getInstance().send((byte) 0, (byte) 7, null);
                if (Player.travelStartX == 1) {
                    GameWorld.showNotice(Strings.travelNotice, Fonts.standard);
                }
            }
            // The field order from here on is the wire layout and must match the sender exactly;
            // one added, dropped or resized read shifts every later field.
            GameScreen.player.charId = packet.reader().readShort();
            GameScreen.player.name = packet.reader().readUTF();
            DataSaver.saveName(GameScreen.player.name);
            GameScreen.player.hp = packet.reader().readInt();
            GameScreen.player.mp = packet.reader().readInt();
            GameScreen.player.exp = packet.reader().readInt();
            GameScreen.player.level = packet.reader().readInt();
            GameScreen.player.str = packet.reader().readShort();
            GameScreen.player.agi = packet.reader().readShort();
            GameScreen.player.vit = packet.reader().readShort();
            GameScreen.player.luk = packet.reader().readShort();
            GameScreen.player.gold = packet.reader().readInt();
            GameScreen.player.cls = packet.reader().readByte();
            GameScreen.player.loaded = true;
            GameScreen.player.maxExp = packet.reader().readInt();
            Player.maxSlots = packet.reader().readShort();
            GameScreen.player.rank = packet.reader().readByte();
            // This byte is read and thrown away only to keep the stream aligned with the next
            // field.
            packet.reader().readByte();
            Player.vipFlag = packet.reader().readByte();
            GameScreen.player.gender = packet.reader().readByte();
            // Reset before the bay loop so a packet without bay 25 leaves no bonus from an earlier
            // packet.
            Player.baseBonus = 0;
            // Slot groups sit in the middle of this packet, so they must be parsed here, between
            // gender and bonusRange. A failure inside is swallowed there, which leaves the stream
            // at an unknown position for the reads that follow.
            readSlotGroups(packet);
            Player.bonusRange = packet.reader().readShort();
            byte count = packet.reader().readByte();
            // Both arrays use the same count. The server sends all levels first and then all
            // flags, not interleaved pairs, and a negative count throws and ends the handler.
            Player.skillLevels = new byte[count];
            Player.skillFlags = new byte[count];
            for (int i = 0; i < Player.skillLevels.length; i++) {
                Player.skillLevels[i] = packet.reader().readByte();
            }
            for (int i = 0; i < Player.skillFlags.length; i++) {
                Player.skillFlags[i] = packet.reader().readByte();
            }
            // Equipment is rebuilt from scratch on every info packet, so items the server no
            // longer lists disappear.
            GameScreen.player.equipped.clear();
            byte bayCount = packet.reader().readByte();
            for (int i = 0; i < bayCount; i++) {
                ActorSlot bay;
                // Only bays with id up to 4 or from 10 up go into the equipped list; ids 5 to 9
                // are still matched against the skill table and bay 25 below, but are never shown
                // as equipped.
                if ((bay = new ActorSlot(packet.reader().readByte(), packet.reader().readInt())).id <= 4 || bay.id >= 10) {
                    GameScreen.player.equipped.add(bay);
                }
                for (int idx = 0; idx < Player.skillTable[0].length; idx++) {
                    if (bay.id == Player.skillTable[0][idx]) {
                        Player.skillTable[1][idx] = bay.amount;
                    }
                }
                if (bay.id == 25) {
                    Player.baseBonus = (short) bay.amount;
                }
            }
            // Runs after the bay loop because bay 25 sets baseBonus inside it.
            Player.updateBonus();
            Player.slotNames[0] = Actor.createLabel(Player.skillTable[1][0], (byte) 0);
            Player.slotNames[1] = Actor.createLabel(Player.skillTable[1][1], (byte) 1);
            // This label is the raw value plus a per-mille bonus from the next column, e.g. 200
            // with 150 gives 200 + 200*150/1000 = 230. The division truncates toward zero.
            Player.slotNames[2] = new StringBuffer().append(Player.skillTable[1][2] + Player.skillTable[1][2] * Player.skillTable[1][3] / 1000).toString();
            Player.slotNames[3] = Actor.createLabel(Player.skillTable[1][4], (byte) 1);
            Player.slotNames[4] = Actor.createLabel(Player.skillTable[1][5], (byte) 1);
            Player.slotNames[5] = Actor.createLabel(Player.skillTable[1][6], (byte) 1);
            short bayFirst = -1;
            // The three trailing shorts may be absent from the packet. A failed read leaves the
            // value at -1, and each is read on its own so a short packet still sets the earlier
            // ones.
            try {
                bayFirst = packet.reader().readShort();
            }
            catch (Exception ex) {
            }
            GameScreen.player.setBayFirst(bayFirst);
            short baySecond = -1;
            try {
                baySecond = packet.reader().readShort();
            }
            catch (Exception ex) {
            }
            GameScreen.player.setBaySecond(baySecond);
            short bayThird = -1;
            try {
                bayThird = packet.reader().readShort();
            }
            catch (Exception ex) {
            }
            GameScreen.player.setBayThird(bayThird);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the labelled slot groups and hands them to SlotManager. Each group's index in the
     * packet becomes its id. Any read error drops every group silently and leaves SlotManager
     * unchanged.
     */
    public static void readSlotGroups(Packet2 packet) {
        try {
            byte groupCount = packet.reader().readByte();
            Slot[] groups = new Slot[groupCount];
            for (int i = 0; i < groupCount; i++) {
                String label = packet.reader().readUTF();
                short startSlot = packet.reader().readShort();
                short endSlot = packet.reader().readShort();
                byte slotCount = packet.reader().readByte();
                // A negative slotCount throws, which aborts the whole group list.
                ActorSlot[] slots = new ActorSlot[slotCount];
                for (int j = 0; j < slots.length; j++) {
                    slots[j] = new ActorSlot(packet.reader().readByte(), packet.reader().readInt());
                }
                groups[i] = new Slot((byte) i, startSlot, endSlot, label, slots);
            }
            SlotManager.setSlots(groups);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Builds a server-driven dialog. While the login screen is active, any open dialog is cleared
     * and the packet is left unread.
     */
    public void handleDialogOpen(Packet2 packet) {
        if (Game.currentScreen == Game.loginScreen) {
            Game.dialogOptions = null;
            Game.dialogWindow = null;
            return;
        }
        try {
            pendingId = packet.reader().readShort();
            byte dlgType = packet.reader().readByte();
            String dlgTitle = packet.reader().readUTF();
            String dlgBody = packet.reader().readUTF();
            ObjectList dlgButtons = new ObjectList();
            byte numButtons = packet.reader().readByte();
            for (int bi = 0; bi < numButtons; bi++) {
                String btnText = packet.reader().readUTF();
                byte btnStage = packet.reader().readByte();
                Button btn = new Button(btnText, 0, btnStage, this);
                byte iconFrame = packet.reader().readByte();
                // A negative frame means the button has no icon.
                if (iconFrame >= 0) {
                    btn.setTag(new Actor((byte) 100, iconFrame, (short) 0));
                }
                dlgButtons.add(btn);
            }
            // Type 1 uses only the title and body; its buttons are parsed but not used. Type 3 has
            // an extra int after the buttons, so that read must stay inside this branch.
            if (dlgType == 0) {
                Game.showConfirm(dlgBody, dlgButtons, true);
            }
            else if (dlgType == 1) {
                ItemWindow window = new ItemWindow();
                window.setContent(dlgBody, dlgTitle);
                Game.showWindow(window);
            }
            else if (dlgType == 2) {
                Game.showConfirm(dlgBody, dlgButtons, false);
            }
            else if (dlgType == 3) {
                Game.openPrompt(dlgBody, false, packet.reader().readInt(), dlgButtons);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Spawns dropped items at the position of the entity that dropped them. The first lookup uses
     * the given type, and the second falls back to fallbackId as type 0. If neither is found, or the
     * entity stands at 0,0, nothing spawns.
     */
    public static void handleDropSpawn(Packet2 packet) {
        try {
            ObjectList drops = new ObjectList();
            byte dropCount = packet.reader().readByte();
            for (int i = 0; i < dropCount; i++) {
                short itemId = packet.reader().readShort();
                byte itemType = packet.reader().readByte();
                short itemAmount = packet.reader().readShort();
                byte itemQuality = packet.reader().readByte();
                String itemName = packet.reader().readUTF();
                Actor drop = new Actor(itemType, itemId, itemAmount, itemName, (byte) 0);
                drop.slot = itemQuality;
                drops.add(drop);
            }
            short srcId = packet.reader().readShort();
            byte srcType = packet.reader().readByte();
            short fallbackId = packet.reader().readShort();
            int dropX = 0;
            int dropY = 0;
            Fighter srcEntity = Fighter.findChar(srcId, srcType);
            if (srcEntity != null) {
                dropX = srcEntity.posX;
                dropY = srcEntity.posY;
            }
            else {
                Fighter fallbackEntity = Fighter.findChar(fallbackId, (byte) 0);
                if (fallbackEntity != null) {
                    dropX = fallbackEntity.posX;
                    dropY = fallbackEntity.posY;
                }
            }
            if (dropX == 0 && dropY == 0) {
                return;
            }
            // Up to three drops all land on the source point with no scatter target.
            if (drops.size() <= 3) {
                for (int i = 0; i < drops.size(); i++) {
                    Actor drop = (Actor)drops.get(i);
                    GameScreen.addChar(new DialogOption(drop.id, drop.amount, drop.tier, dropX, dropY, drop.level, drop.slot));
                }
                return;
            }
            // Larger drops are spread on rings around the source, each ring wider and denser
            int ringRadius = 40;
            int ringAngle = 45;
            int ringAngleIdx = Rand.nextInt(45);
            for (int i = 0; i < drops.size(); i++) {
                if (i == 8) {
                    ringRadius = 60;
                    ringAngle = 30;
                    ringAngleIdx = Rand.nextInt(30);
                }
                else if (i == 20) {
                    ringRadius = 80;
                    ringAngle = 22;
                    ringAngleIdx = Rand.nextInt(22);
                }
                else if (i == 36) {
                    ringRadius = 100;
                    ringAngle = 15;
                    ringAngleIdx = Rand.nextInt(15);
                }
                int targetX = dropX + Rand.cosOf(Rand.toIndex(ringAngleIdx)) * ringRadius / 1000;
                int targetY = dropY + Rand.sinOf(Rand.toIndex(ringAngleIdx)) * ringRadius / 1000;
                Actor ringDrop = (Actor)drops.get(i);
                GameScreen.addChar(new DialogOption(ringDrop.id, ringDrop.amount, ringDrop.tier, dropX, dropY, ringDrop.level, ringDrop.slot, targetX, targetY));
                // Advances by the current ring's step; the start angle is random per ring so drops
                // from different kills do not line up.
                ringAngleIdx += ringAngle;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a hit from a sender entity on a target. A missing target marks the sender off the map.
     * Hits on the local player from type 5 also advance the matching quest condition.
     */
    public static void handleHitResult(Packet2 packet) {
        try {
            short senderId = packet.reader().readShort();
            byte senderType = packet.reader().readByte();
            short targetId = packet.reader().readShort();
            Fighter sender = (DialogOption) Fighter.findChar(senderId, senderType);
            if (sender == null || sender.offMap) {
                return;
            }
            Fighter target = Fighter.findChar(targetId, (byte) 0);
            if (target == null || target.offMap) {
                sender.offMap = true;
                return;
            }
            if (target == GameScreen.player) {
                if (GameScreen.stageIndex == 9) {
                    Sound.enable(false);
                }
                Sound.play(8);
            }
            // While frozen, only hits on the local player draw their text.
            if (!Game.frozen || target == GameScreen.player) {
                if (sender.sideType == 4 && sender.value == 5) {
                    GameScreen.addNumber(sender.name, target.posX, target.posY - target.bodyHeight / 2, (byte) 10, Assets.fontHandle, 0);
                }
                else if ((sender.sideType == 3 || sender.sideType == 4) && sender.value > 0) {
                    GameScreen.addNumber(sender.name, target.posX, target.posY - target.bodyHeight / 2, (byte) (-sender.value));
                }
                else {
                    GameScreen.addNumber(sender.name, target.posX, target.posY - target.bodyHeight / 2, (byte) 5);
                }
            }
            sender.followTarget = target;
            if (target == GameScreen.player && senderType == 5) {
                short effectId = sender.skillId;
                PotionQuestData bestQuest = null;
                boolean topLocked = false;
                // Picks the quest whose condition still needs this effect, preferring lower or
                // equal priority values, with later equal ones winning. Priority 1 ends the search
                // at once. Only one condition of one quest gains a single point per hit.
                for (int qi = 0; qi < Player.questList.size() && !topLocked; qi++) {
                    PotionQuestData quest = (PotionQuestData)Player.questList.get(qi);
                    if (quest.type == 1 && (bestQuest == null || bestQuest.priority >= quest.priority)) {
                        for (int ci = 0; ci < quest.conditions.size(); ci++) {
                            QuestCondition cond = (QuestCondition)quest.conditions.get(ci);
                            if (cond.kind == 2 && cond.target == effectId && cond.progress < cond.required) {
                                bestQuest = quest;
                                if (quest.priority == 1) {
                                    topLocked = true;
                                }
                                break;
                            }
                        }
                    }
                }
                if (bestQuest != null) {
                    for (int ci = 0; ci < bestQuest.conditions.size(); ci++) {
                        QuestCondition cond = (QuestCondition)bestQuest.conditions.get(ci);
                        if (cond.kind == 2 && cond.target == effectId && cond.progress < cond.required) {
                            cond.progress++;
                            return;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Accepted only in phase 7. The target byte picks a boss garden by its kind, and a sender with
     * no matching garden is marked off the map.
     */
    public static void handleTargetUpdate(Packet2 packet) {
        try {
            if (GameData.phase != 7) {
                return;
            }
            short senderId = packet.reader().readShort();
            byte senderType = packet.reader().readByte();
            byte targetId = packet.reader().readByte();
            Fighter sender = (DialogOption) Fighter.findChar(senderId, senderType);
            if (sender == null || sender.offMap) {
                return;
            }
            Task bossTarget = null;
            for (int i = 0; i < GameScreen.vecBigBossLittleGraden.size(); i++) {
                Task target = (Task) GameScreen.vecBigBossLittleGraden.get(i);
                if (target.kind == targetId) {
                    bossTarget = target;
                    break;
                }
            }
            if (bossTarget != null) {
                sender.mountTarget = bossTarget;
            }
            else {
                sender.offMap = true;
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * The local player is never removed by this packet, and an entity already off the map does not
     * have its action timer set to 2 a second time.
     */
    public static void handleEntityGone(Packet2 packet) {
        try {
            short targetId = packet.reader().readShort();
            byte targetType = packet.reader().readByte();
            Fighter entity = Fighter.findChar(targetId, targetType);
            if (entity == GameScreen.player) {
                return;
            }
            if (entity == null || entity.offMap) {
                return;
            }
            entity.offMap = true;
            entity.actionTimer = 2;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies one list update. Opcode 0 replaces every entry of this kind, 1 adds or replaces one
     * entry, 2 marks one as fresh, 3 updates the currency counters, and 6 updates a range. Type
     * 100 marks the player's own list, which alone clears matching shortcuts and reads the extra
     * stat fields.
     */
    private void handleItemBatch(Packet2 packet, ObjectList list, byte type) {
        try {
            byte opcode = packet.reader().readByte();
            byte itemKind = packet.reader().readByte();
            if (opcode == 0) {
                Actor.filterByKind(itemKind, list);
                byte count = packet.reader().readByte();
                if (itemKind == 4 || itemKind == 8) {
                    for (int j = 0; j < count; j++) {
                        PotionData item;
                        if ((item = readItem(packet, false, itemKind)) != null) {
                            list.add(item);
                        }
                    }
                }
                else if (itemKind == 3) {
                    for (int j = 0; j < count; j++) {
                        NpcDef item;
                        if ((item = readNpc(packet)) != null) {
                            list.add(item);
                        }
                    }
                }
                else if (itemKind == 5) {
                    for (int j = 0; j < count; j++) {
                        ShopItemSlot item;
                        if ((item = readStatus(packet)) != null) {
                            list.add(item);
                        }
                    }
                }
                else if (itemKind == 7) {
                    for (int j = 0; j < count; j++) {
                        Actor item;
                        if ((item = readSpell(packet, false)) != null) {
                            list.add(item);
                        }
                    }
                }
            }
            else if (opcode == 1) {
                if (itemKind != 4 && itemKind != 8) {
                    if (itemKind == 3) {
                        Actor item;
                        if ((item = readNpc(packet)) == null) {
                            return;
                        }
                        Actor existing;
                        if ((existing = Actor.findMatch(itemKind, item.id, list)) == null) {
                            list.add(item);
                        }
                        else {
                            // The entry replaces the old one at its index, so the list keeps its
                            // order.
                            list.setAt(item, list.indexOf(existing));
                        }
                    }
                    else if (itemKind == 5) {
                        Actor item;
                        if ((item = readStatus(packet)) == null) {
                            return;
                        }
                        Actor existing;
                        if ((existing = Actor.findMatch(itemKind, item.id, list)) == null) {
                            list.add(item);
                        }
                        else {
                            list.setAt(item, list.indexOf(existing));
                        }
                    }
                    else if (itemKind == 7) {
                        Actor item;
                        if ((item = readSpell(packet, false)) == null) {
                            return;
                        }
                        Actor existing;
                        if ((existing = Actor.findMatch(itemKind, item.id, list)) == null) {
                            list.add(item);
                        }
                        else {
                            list.setAt(item, list.indexOf(existing));
                        }
                    }
                }
                else {
                    Actor item;
                    if ((item = readItem(packet, false, itemKind)) == null) {
                        return;
                    }
                    Actor existing;
                    if ((existing = Actor.findMatch(itemKind, item.id, list)) == null) {
                        list.add(item);
                    }
                    else {
                        list.setAt(item, list.indexOf(existing));
                    }
                }
                Dialog3.pendingRedraw = true;
            }
            else if (opcode == 2) {
                short itemId = packet.reader().readShort();
                Actor entry;
                if ((entry = Actor.findMatch(itemKind, itemId, list)) != null) {
                    entry.age = 0;
                    entry.fresh = true;
                    list.update(entry);
                }
                if (type == 100 && itemKind == 4) {
                    for (int j = 0; j < Player.itemSlots.length; j++) {
                        for (int k = 0; k < Player.itemSlots[j].length; k++) {
                            TileCell skillSlot;
                            // A removed inventory item must not stay bound to a shortcut.
                            if ((skillSlot = Player.itemSlots[j][k]).actor != null && skillSlot.actor.id == itemId) {
                                skillSlot.actor = null;
                            }
                        }
                    }
                }
                if (Game.currentScreen == Game.mapState) {
                    Game.gameScreen.hud.update();
                }
            }
            else if (opcode == 3) {
                long newGold = packet.reader().readLong();
                int newExp = packet.reader().readInt();
                if (type == 100) {
                    boolean showBubble = false;
                    // Only in type 100 do these stat shorts and bytes sit between exp and the cash
                    // int. Other types go straight to the cash int, so the layout differs by type.
                    short newAttackBonus = packet.reader().readShort();
                    if (GameScreen.player.goldValue != newGold) {
                        String delta;
                        if (GameScreen.player.goldValue > newGold) {
                            delta = (new StringBuffer("-")).append(GameScreen.player.goldValue - newGold).toString();
                        }
                        else {
                            delta = (new StringBuffer("+")).append(newGold - GameScreen.player.goldValue).toString();
                        }
                        if (Game.currentScreen == Game.mapState || Game.currentScreen == Game.menuScreen) {
                            GameScreen.addNumber(delta, Assets.originX - 20, Assets.originY + 10, (byte) 10, Assets.fontHandle, 0);
                        }
                        else if (Game.currentScreen == Game.battleState) {
                            GameScreen.addNumber(delta, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.bodyHeight, (byte) 10, Assets.fontHandle, 0);
                        }
                    }
                    if (GameScreen.player.xp != newExp) {
                        String delta;
                        if (GameScreen.player.xp > newExp) {
                            delta = (new StringBuffer("-")).append(GameScreen.player.xp - newExp).toString();
                        }
                        else {
                            delta = (new StringBuffer("+")).append(newExp - GameScreen.player.xp).toString();
                        }
                        if (Game.currentScreen == Game.mapState || Game.currentScreen == Game.menuScreen) {
                            GameScreen.addNumber(delta, Assets.originX - 20, Assets.originY + 23, (byte) 10, Assets.fontHandle, 1);
                        }
                        else if (Game.currentScreen == Game.battleState) {
                            GameScreen.addNumber(delta, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.bodyHeight, (byte) 10, Assets.fontHandle, 1);
                            GameWorld.bubbleTicks = 40;
                            GameWorld.bubbleSide = 0;
                        }
                        else if (Game.currentScreen == WheelPanel.instance) {
                            WheelPanel.instance.showPopup(delta, Assets.originX - 10, Assets.originY + 36, (byte) 10, Assets.fontHandle, 1);
                        }
                    }
                    // Read before Player.attackBonus is overwritten below, so the drop shows as a negative
                    // delta.
                    if (Player.attackBonus > newAttackBonus && Game.currentScreen == Game.battleState) {
                        GameScreen.addNumber((new StringBuffer("-")).append(Player.attackBonus - newAttackBonus).toString(), GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.bodyHeight, (byte) 10, Assets.fontHandle, 2);
                        GameWorld.bubbleTicks = 40;
                        GameWorld.bubbleSide = 1;
                    }
                    GameScreen.player.goldValue = newGold;
                    GameScreen.player.xp = newExp;
                    Player.attackBonus = newAttackBonus;
                    Player.evadeBonus = packet.reader().readShort();
                    byte newHit = packet.reader().readByte();
                    // A change to hit or def raises the bubble even when gold and exp are
                    // unchanged.
                    if (newHit != Player.hitBonus) {
                        showBubble = true;
                    }
                    Player.bonusSpeed = packet.reader().readByte();
                    Player.hitBonus = newHit;
                    byte newDefense = packet.reader().readByte();
                    if (newDefense != Player.defenseBonus) {
                        showBubble = true;
                    }
                    Player.defenseBonus = newDefense;
                    Player.bonusCrit = packet.reader().readByte();
                    if (showBubble) {
                        GameWorld.bubbleTicks = 40;
                        GameWorld.bubbleSide = 1;
                    }
                }
                int newCash;
                // Float text shows only on the shop screen, but the stored value is always
                // updated.
                if ((newCash = packet.reader().readInt()) != GameScreen.player.cashValue && Game.shopState != null && Game.currentScreen == Game.shopState) {
                    String delta;
                    if (GameScreen.player.cashValue > newCash) {
                        delta = (new StringBuffer("-")).append(GameScreen.player.cashValue - newCash).toString();
                    }
                    else {
                        delta = (new StringBuffer("+")).append(newCash - GameScreen.player.cashValue).toString();
                    }
                    GameScreen.addNumber(delta, Assets.originX - 20, Assets.originY + 36, (byte) 10, Assets.fontHandle, 7);
                }
                GameScreen.player.cashValue = newCash;
                int newHonor;
                if ((newHonor = packet.reader().readInt()) != GameScreen.player.honorValue && Game.currentScreen == SceneManager.roomScene) {
                    String delta;
                    if (GameScreen.player.honorValue > newHonor) {
                        delta = (new StringBuffer("-")).append(GameScreen.player.honorValue - newHonor).toString();
                    }
                    else {
                        delta = (new StringBuffer("+")).append(newHonor - GameScreen.player.honorValue).toString();
                    }
                    GameScreen.addNumber(delta, Assets.originX - 10, Assets.originY + 36, (byte) 10, Assets.fontHandle, 8);
                }
                GameScreen.player.honorValue = newHonor;
            }
            else if (opcode == 6) {
                if (type == 100) {
                    Player.lastIndex = packet.reader().readShort();
                    Game.mapState.panel.setRange(Player.lastIndex);
                }
                else if (type == 99) {
                    Player.pickRange = packet.reader().readShort();
                    if (Game.currentScreen == Game.menuScreen) {
                        for (int f = 0; f < Game.menuScreen.items.size(); f++) {
                            Effect e;
                            if ((e = (Effect)Game.menuScreen.items.get(f)).kind == 7) {
                                e.range = Player.pickRange;
                            }
                        }
                    }
                }
            }
            Flags.needsRedraw = true;
            // Leaves the waiting state once the inventory is below the visible range again.
            if (type == 100 && Player.hasWaited) {
                int itemCount = Player.inventory.size();
                if (itemCount < Player.lastIndex) {
                    Player.hasWaited = false;
                }
            }
            // A redraw set by opcode 1 waits until the map or menu screen is showing.
            if (Dialog3.pendingRedraw && (Game.currentScreen == Game.mapState || Game.currentScreen == Game.menuScreen)) {
                Actor.refreshList(list);
                Dialog3.pendingRedraw = false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public short requestId = 0;

	
	/**
	 * Reads an item.
	 *
	 * @param packet The packet to handle.
	 * @param flag the bound flag
	 * @param source the item source (4 or 8)
	 * @return    the item template
	 */
	private static ItemTemplate readItem(Packet2 packet, boolean flag,
			byte source) {
		ItemTemplate item = null;
		try {
			// Fields are read in wire order: item id, then stack size, each a short; reordering
			// these reads shifts every later field in the packet.
			short itemId = packet.reader().readShort();
			short stack = packet.reader().readShort();
			ItemTemplate def = null;
			// Only sources 4 and 8 resolve a template; any other source leaves def null, the next
			// dereference throws, and the catch returns null.
			if (source == 4) {
				def = ItemTemplate.byId(itemId);
			}
			if (source == 8) {
				def = (ItemTemplate) Actor.templateCache.get(new StringBuffer()
						.append(itemId).toString());
			}
			item = null;
			// A loaded template is copied field by field into a new instance; an unloaded one gets
			// a placeholder built from id and stack only, registered so it can be filled in later.
			if (def.loaded) {
				item = new ItemTemplate(source, itemId, def.category,
						def.group, def.slots);
				item.copyStats(def.width, def.height, def.price,
						def.maxStack, def.weight, def.level,
						def.durability);
				item.quantity = stack;
				item.bound = (byte) (flag ? 1 : 0);
				if (source == 8)
					item.extra = def.extra;
				// Copies whose source differs from the template's are queued on the pending list.
				if (!item.hasSource(def.source))
					ItemTemplate.pending.add(item);
			} else {
				item = new ItemTemplate(source, itemId, stack, flag);
				ItemTemplate.registry.add(item);
			}

			// Receiving either of these two item ids marks the lucky screen for refresh.
			if (itemId == 232)
				LuckyScreen.dirty = true;
			if (itemId == 441)
				LuckyScreen.dirty = true;
			// Runs for both the loaded and the placeholder path, so every item read here is stored
			// in a slot.
			Slot.store(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return item;
	}

	/**
	 * Reads a player effect.
	 *
	 * @param packet The packet to handle.
	 * @return The player effect definition.
	 */
	private static EffectDef readPlayerEffect(Packet2 packet) {
		EffectDef def = null;
		try {
			byte id = packet.reader().readByte();
			String name = packet.reader().readUTF();
			byte amount = packet.reader().readByte();
			short durability = packet.reader().readShort();
			short time = packet.reader().readShort();
			def = new EffectDef(id, time, durability, name, amount);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return def;
	}

	/**
	 * Reads an effect.
	 *
	 * @param packet The packet to handle.
	 * @param count the count
	 * @return The effect definition.
	 */
	private static FxEffect readEffect(Packet2 packet, byte count) {
		FxEffect def = null;
		try {
			byte id = packet.reader().readByte();
			// The unnamed byte and the second short are read only to keep the stream aligned with
			// the player effect layout, which carries an amount and a time in those positions.
			String name = packet.reader().readUTF();
			packet.reader().readByte();
			short level = packet.reader().readShort();
			packet.reader().readShort();
			def = new FxEffect(id, level, name, count);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return def;
	}

	/**
	 * Reads a spawn group.
	 *
	 * @param packet The packet to handle.
	 * @return The spawn group definition.
	 */
	private static PrizeSlot readSpawnGroup(Packet2 packet) {
		PrizeSlot spawnGroup = null;
		try {
			byte id = packet.reader().readByte();
			String name = packet.reader().readUTF();
			String description = packet.reader().readUTF();
			short level = packet.reader().readShort();
			// The count is a signed byte, so at most 127 ids; a negative count makes the array
			// constructor throw and the method returns null.
			short[] spawnIds = new short[packet.reader().readByte()];
			for (int i = 0; i < spawnIds.length; i++)
				spawnIds[i] = packet.reader().readShort();
			spawnGroup = new PrizeSlot(id, level, name, description, spawnIds);
			spawnGroup.bound = 1;
			spawnGroup.applyExtra(spawnGroup.extra);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return spawnGroup;
	}

	/**
	 * Reads a spell.
	 *
	 * @param packet The packet to handle.
	 * @param flag the bound flag
	 * @return The spell definition.
	 */
	private static Actor readSpell(Packet2 packet, boolean flag) {
		Actor spell = null;
		try {
			byte id = packet.reader().readByte();
			short level = packet.reader().readShort();
			// The cached info is looked up by the decimal string of the id; a missing entry leaves
			// orig null and the method returns null through the catch.
			Actor orig = (Actor) Actor.itemTable.get(new StringBuffer()
					.append(id).toString());
			spell = new Actor((byte) 7, id, orig.group, orig.rarity,
					orig.category, level, orig.width, orig.height,
					orig.slots);
			spell.bound = (byte) (flag ? 1 : 0);
			spell.applyExtra(orig.extra);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return spell;
	}

	/**
	 * Reads an NPC.
	 *
	 * @param packet The packet to handle.
	 * @return The NPC definition.
	 */
	private static NpcDef readNpc(Packet2 packet) {
		NpcDef def = null;
		try {
			short id = packet.reader().readShort();
			String name = packet.reader().readUTF();
			byte id2 = packet.reader().readByte();
			byte id3 = packet.reader().readByte();
			short offX = packet.reader().readShort();
			short offY = packet.reader().readShort();
			byte x = packet.reader().readByte();
			byte y = packet.reader().readByte();
			byte rangeX = packet.reader().readByte();
			byte respawn = packet.reader().readByte();
			byte mode = packet.reader().readByte();
			int exp = packet.reader().readInt();
			short queue = packet.reader().readShort();
			byte firstDrop = packet.reader().readByte();
			byte lastDrop = packet.reader().readByte();
			byte count = packet.reader().readByte();
			// Drops use the first count entries of items below; extra items follow at offset
			// count, so items.length is count + extraCount.
			InventorySlot[] drops = new InventorySlot[count];
			for (int i = 0; i < count; i++) {
				byte itemSource = packet.reader().readByte();
				short itemId = packet.reader().readShort();
				drops[i] = new InventorySlot(itemSource, itemId);
				drops[i].slot = ObjectBlock.defaultState;
			}
			byte extraCount = packet.reader().readByte();
			InventorySlot[] items = new InventorySlot[count + extraCount];
			for (int i = 0; i < count; i++)
				items[i] = new InventorySlot(drops[i].kind, drops[i].amount,
						drops[i].slot);
			for (int i = 0; i < extraCount; i++) {
				byte itemSource = packet.reader().readByte();
				short itemId = packet.reader().readShort();
				items[i + count] = new InventorySlot(itemSource, itemId);
				// Extra items take their slot from the item definition's tier, falling back to 4
				// when the tier is 0.
				if (Actor.itemDefs[itemSource].tier != 0)
					items[i + count].slot = Actor.itemDefs[itemSource].tier;
				else
					items[i + count].slot = 4;
			}
			byte spawnFlag = packet.reader().readByte();
			short[] portraitIds = new short[packet.reader().readByte()];
			for (int i = 0; i < portraitIds.length; i++)
				portraitIds[i] = packet.reader().readShort();
			// The wire order differs from the constructor order: offX and rangeX go to the
			// constructor, while offY, id2, y and the rest go to setStats.
			def = new NpcDef((byte) 3, id, offX, name, rangeX);
			def.setStats(offY, id2, y, exp, id3, x, spawnFlag,
					portraitIds, queue, firstDrop, lastDrop);
			def.spriteId = id;
			def.mode = respawn;
			// Respawn value 1 also forces spawn mode 1; other values leave the spawn mode
			// unchanged.
			if (def.mode == 1)
				def.spawnMode = 1;
			def.group = mode;
			// count tells setDrops where the drop entries end and the extra items begin.
			def.setDrops(items, count);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return def;
	}

	/**
	 * Reads a message.
	 *
	 * @param packet The packet to handle.
	 * @return The message definition.
	 */
	private static ShopItemSlot readStatus(Packet2 packet) {
		ShopItemSlot message = null;
		try {
			short level = packet.reader().readShort();
			String text = packet.reader().readUTF();
			short earnedExp = packet.reader().readShort();
			message = new ShopItemSlot((byte) 5, level, text);
			message.quantity = earnedExp;
			message.setLabel(Strings.DEFAULT_LABEL);
		} catch (Exception ex) {
		}
		return message;
	}

	/**
	 * Reads an object list into the inventory.
	 *
	 * @param packet the packet
	 */
	public final void readInventoryAdd(Packet2 packet) {
		// 100 and 99 are the markers handleItemBatch receives to tell the inventory list from the
		// chest list.
		handleItemBatch(packet, Player.inventory, (byte) 100);
	}

	/**
	 * Reads an object list into the chest.
	 *
	 * @param packet the packet
	 */
	public final void readInventoryRemove(Packet2 packet) {
		handleItemBatch(packet, Player.chest, (byte) 99);
	}

	/**
	 * Updates the quantity of an inventory item and removes it once none is left.
	 *
	 * @param packet The packet to handle.
	 */
	public static void readObjectRemove(Packet2 packet) {
		try {
			short objId = packet.reader().readShort();
			Actor itemWrapper;
			// The quantity short is read only when the item is found; for an unknown id the rest
			// of the packet is left unread.
			if ((itemWrapper = Actor.find((byte) 4, objId, Player.inventory)) != null) {
				short amount = packet.reader().readShort();
				itemWrapper.quantity = amount;
				// Only level 1 and 2 items are pushed to the world view on a quantity change.
				if (itemWrapper.level == 1 || itemWrapper.level == 2)
					GameWorld.updateActor(itemWrapper);

				// Zero or a negative amount removes the item; both cached potions are cleared first so
				// the player no longer points at it.
				if (amount <= 0) {
					GameScreen.player.hpPotion = null;
					GameScreen.player.mpPotion = null;
					Player.inventory.remove(itemWrapper);

					if (Player.hasWaited) {
						int itemCount = Player.inventory.size();

						// The waited flag clears once the inventory shrinks below the visible
						// range.
						if (itemCount < Player.lastIndex)
							Player.hasWaited = false;
					}

					// Every slot that shows this item id is emptied, in every slot row.
					for (int i = 0; i < Player.itemSlots.length; i++) {
						for (int j = 0; j < Player.itemSlots[i].length; j++) {
							TileCell slot;
							if ((slot = Player.itemSlots[i][j]).actor != null)
								if (slot.actor.itemId == objId)
									slot.actor = null;
						}

					}

					if (Game.state == Game.STATE_ACTIVE) {
						Game.gameScreen.refresh();
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads health changes.
	 *
	 * @param packet The packet to handle.
	 */
	public final void readHealthChange(Packet2 packet) {
		try {
			short entityId = packet.reader().readShort();
			byte entityType = packet.reader().readByte();
			Fighter fighter;
			if ((fighter = Fighter.findChar(entityId, entityType)) != null) {
				// When offMap is true the packet is dropped before maxHp and the values after
				// it are read.
				if (fighter.offMap)
					return;
				fighter.maxHp = packet.reader().readInt();
				int health = packet.reader().readInt();
				int change = packet.reader().readInt();
				if (change != 0) {
					String message = new StringBuffer().append(change)
							.toString();
					if (change > 0)
						message = new StringBuffer("+").append(change)
								.toString();
					if (fighter == GameScreen.player) {
						GameScreen.addNumber(message, fighter.posX - 12,
								fighter.posY - fighter.bodyHeight / 4 * 3
										- textOffset, (byte) 3);
					}
				}
				fighter.hp = health;
				// A fighter in move state 4 is reset as soon as positive health arrives.
				if ((fighter.mode == 4) && fighter.hp > 0)
					fighter.resetMove();
				if (entityType == 0) {
					for (int i = 0; i < Player.partyList.size(); i++) {
						EntityInfo hp;
						if ((hp = (EntityInfo) Player.partyList.get(i)).serverId == entityId)
							if (entityType == 0)
								hp.applyHpChange(health, fighter.maxHp,
										fighter.level);
					}
				}
				// Type 1 entities send no mana block; for every other type three more ints follow,
				// and the reads must match what the sender writes.
				if (entityType != 1) {
					fighter.maxMp = packet.reader().readInt();
					int mana = packet.reader().readInt();
					change = packet.reader().readInt();
					if (change != 0) {
						String message = new StringBuffer().append(change)
								.toString();
						if (change > 0)
							message = new StringBuffer("+").append(change)
									.toString();
						if (fighter == GameScreen.player) {
							GameScreen.addNumber(message, fighter.posX + 12,
									fighter.posY - fighter.bodyHeight / 4 * 3
											- textOffset, (byte) 4);
						}
					}
					fighter.mp = mana;
				}
				// The offset cycles 0, 10, 20, 0 so that successive changes do not overlap on
				// screen.
				textOffset += 10;
				if (textOffset > 20)
					textOffset = 0;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads character state changes.
	 *
	 * @param packet The packet to handle.
	 */
	public static void readCharState(Packet2 packet) {
		try {
			short charId = packet.reader().readShort();
			byte mode = packet.reader().readByte();
			byte subMode = packet.reader().readByte();
			byte flags = packet.reader().readByte();
			Fighter fighter;
			if ((fighter = Fighter.findChar(charId, (byte) 0)) != null) {
				if (fighter.offMap)
					return;
				byte oldMode = (byte) fighter.mode;
				fighter.mode = mode;
				fighter.subMode = subMode;
				fighter.flags = flags;
				if (fighter == GameScreen.player) {
					Game.gameScreen.hud.label = Strings.STATUS_IDLE;
					// Mode 0 shows the busy label; every other mode shows idle.
					if (mode == 0)
						Game.gameScreen.hud.label = Strings.STATUS_BUSY;
					if (GameData.mode == 1)
						ClientState.getInstance().sendStatus(mode, (byte) 1);
					// A safe-mode message appears only when leaving or entering mode 0; both
					// checks use the mode saved before it was overwritten.
					if (oldMode == 0 && mode != 0)
						GameWorld.showMessage(Strings.MSG_SAFE_ON,
								Fonts.normal);
					else if (oldMode != 0 && mode == 0)
						GameWorld.showMessage(Strings.MSG_SAFE_OFF,
								Fonts.normal);
				}

				// This short is skipped to reach the direction and animation bytes.
				packet.reader().readShort();
				fighter.dirIndex = packet.reader().readByte();
				fighter.animType = packet.reader().readByte();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	

	/**
	 * Reads the pending cooldown list.
	 *
	 * @param packet The packet to handle.
	 */
	public static void readTileIndices(Packet2 packet) {
		try {
			// The length is a signed byte, so the list holds at most 127 entries.
			Player.pendingCooldowns = new short[packet.reader().readByte()];
			for (int i = 0; i < Player.pendingCooldowns.length; i++)
				Player.pendingCooldowns[i] = packet.reader().readShort();
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads entity actions.
	 *
	 * @param packet The packet to handle.
	 */
	public final void readEntityAction(Packet2 packet) {
		try {
			byte id = packet.reader().readByte();
			short entityId = packet.reader().readShort();
			
			byte entityType = packet.reader().readByte();
			short areaLevel = packet.reader().readShort();
			Fighter fighter;
			// Actions 16 to 18 do not need the acting entity.
			if (((fighter = Fighter.findChar(entityId, entityType)) == null
					|| fighter.offMap)
					&& (id < 16 || id > 18))
				return;

			switch (id) {
			case 0:
				if (fighter == GameScreen.player) {
					if (GameScreen.stageIndex == 13)
						GameScreen.addMessage(13, 0);
					else if (GameScreen.player.level == 20)
						GameScreen.addMessage(19, 0);
					for (int i = 0; i < Player.inventory.size(); i++) {
						Actor item = (Actor) Player.inventory.get(i);
						if (item.kind == 3
								&& item.requiredLevel == GameScreen.player.level)
							for (int j = 0; j < item.blocks.size(); j++) {
								ObjectBlock block = (ObjectBlock) item.blocks
										.get(j);
								if (block.type == ObjectBlock.typeChest)
									block.state = 4;
							}
					}
				}
				GameScreen.addSkillEffect((short) 28, 0, fighter.posX,
						fighter.posY, fighter.charId, fighter.sideType,
						(byte) fighter.facing, fighter);
				return;
			case 1:
				if (fighter == GameScreen.player)
					if (Game.state == Game.STATE_ACTIVE
							|| Game.state == Game.STATE_PAUSED)
						Game.gameScreen.dismiss();
				fighter.showHitEffect((byte) 3, (short) 165, (short) 0);
				return;
			case 2: {
				// The server sends tile coordinates; times 24 converts them to pixels, for example
				// tile 5 becomes 120. The short cast wraps for tiles above 1365.
				short x = (short) (packet.reader().readShort() * 24);
				short y = (short) (packet.reader().readShort() * 24);
				fighter.posX = x;
				fighter.posY = y;
				fighter.showHitEffect((byte) 3, (short) 17, areaLevel);
				return;
			}
			case 3:
				// The only case that checks fighter for null, although the guard above already
				// returns for a null fighter here.
				if (fighter != null)
					GameScreen.addSkillEffect((short) 46, 0, fighter.posX,
							fighter.posY, fighter.charId, fighter.sideType,
							(byte) fighter.facing, fighter);
				return;
			case 4: {
				short skillLevel = packet.reader().readShort();
				byte index = packet.reader().readByte();
				GameScreen.addSkillEffect((short) 96, 0, fighter.posX,
						fighter.posY, skillLevel, index, (byte) fighter.facing,
						fighter, areaLevel);
				return;
			}
			case 5: {
				short skillLevel = packet.reader().readShort();
				byte index = packet.reader().readByte();
				GameScreen.addSkillEffect((short) 97, 0, fighter.posX,
						fighter.posY, skillLevel, index, (byte) fighter.facing,
						fighter, areaLevel);
				return;
			}
			case 6: {
				Fighter target;
				// Id and type of the target are always read, even when no target is found, so the
				// stream stays aligned.
				if ((target = Fighter.findChar(packet.reader()
						.readShort(), packet.reader().readByte())) != null)
					GameScreen.addSkillEffect((short) 101, 0, target.posX,
							target.posY, target.charId, target.sideType,
							(byte) 0, fighter);
				fighter.stopMoving();
				return;
			}
			case 7:
				GameScreen.addSkillEffect((short) 101, 0, fighter.posX,
						fighter.posY, fighter.charId, fighter.sideType,
						(byte) 0, fighter);
				return;
			case 8:
				GameScreen.addSkillEffect((short) 104,
						packet.reader().readByte(), fighter.posX,
						fighter.posY, fighter.charId, fighter.sideType,
						(byte) 0, fighter);
				return;
			case 9:
				GameScreen.addSkillEffect((short) 105, packet
						.reader().readByte(), fighter.posX, fighter.posY,
						fighter.charId, fighter.sideType, (byte) 0, fighter);
				return;
			case 10:
				GameScreen.addSkillEffect((short) 106, 0, fighter.posX,
						fighter.posY, fighter.charId, fighter.sideType,
						(byte) 0, fighter);
				return;
			case 11:
				GameScreen.addSkillEffect((short) 115, 0, fighter.posX,
						fighter.posY, 0, (byte) 0, fighter);
				return;
			case 12: {
				short serverId = packet.reader().readShort();
				byte sType = packet
						.reader().readByte();
				short skillLevel = packet.reader().readShort();
				int variant = 0;
				// Maps the seven known skill levels to effect variants 0 to 6; any other level
				// keeps variant 0. Case 13 uses the same table shifted to 10 to 16.
				if (skillLevel == 180)
					variant = 0;
				else if (skillLevel == 181)
					variant = 1;
				else if (skillLevel == 182)
					variant = 2;
				else if (skillLevel == 193)
					variant = 3;
				else if (skillLevel == 233)
					variant = 4;
				else if (skillLevel == 234)
					variant = 5;
				else if (skillLevel == 235)
					variant = 6;
				GameScreen.addSkillEffect((short) 127, variant, fighter.posX,
						fighter.posY, serverId, sType, (byte) 0, fighter);
				return;
			}
			case 13: {
				short serverId = packet.reader().readShort();
				byte sType = packet
						.reader().readByte();
				short skillLevel = packet.reader().readShort();
				int variant = 10;
				if (skillLevel == 180)
					variant = 10;
				else if (skillLevel == 181)
					variant = 11;
				else if (skillLevel == 182)
					variant = 12;
				else if (skillLevel == 193)
					variant = 13;
				else if (skillLevel == 233)
					variant = 14;
				else if (skillLevel == 234)
					variant = 15;
				else if (skillLevel == 235)
					variant = 16;
				GameScreen.addSkillEffect((short) 127, variant, fighter.posX,
						fighter.posY, serverId, sType, (byte) 0, fighter);
				return;
			}
			case 14:
				GameScreen.addSkillEffect((short) 130, 0, fighter.posX,
						fighter.posY, entityId, entityType, (byte) 0, fighter,
						areaLevel);
				return;
			case 15:
				GameScreen.addSkillEffect((short) 131, 0, fighter.posX,
						fighter.posY, entityId, entityType, (byte) 0, fighter,
						areaLevel);
				return;
			case 16: {
				short titleId = packet.reader().readShort();
				for (int i = 0; i < GameScreen.vecPlayers.size(); i++) {
					Fighter player;
					// Only faction 0 fighters are affected: 16 and 17 hit those without the given
					// title, 18 hits those with it.
					if ((player = (Fighter) GameScreen.vecPlayers.get(i)).sideType == 0
							&& (player.titleInfo == null || titleId != player.titleInfo.id)) {
						player.addEffect((short) 1, areaLevel);

						GameScreen.addSkillEffect((short) 149, 0, player.posX,
								player.posY, player.charId, player.sideType,
								(byte) 0, player, areaLevel);
					}
				}
				return;
			}
			case 17: {
				short titleId = packet.reader().readShort();
				for (int i = 0; i < GameScreen.vecPlayers.size(); i++) {
					Fighter player;
					if ((player = (Fighter) GameScreen.vecPlayers.get(i)).sideType == 0
							&& (player.titleInfo == null || player.titleInfo.id != titleId)) {
						GameScreen.addSkillEffect((short) 151, 0, player.posX,
								player.posY, player.charId, player.sideType,
								(byte) 0, player, areaLevel);
						GameScreen.addSkillEffect((short) 150, 0, player.posX,
								player.posY, player.charId, player.sideType,
								(byte) 0, player, areaLevel / 10);
					}
				}
				return;
			}
			case 18: {
				short titleId = packet.reader().readShort();
				for (int i = 0; i < GameScreen.vecPlayers.size(); i++) {
					Fighter player;
					if ((player = (Fighter) GameScreen.vecPlayers.get(i)).sideType == 0
							&& player.titleInfo != null
							&& player.titleInfo.id == titleId) {
						GameScreen.addSkillEffect((short) 151, 1, player.posX,
								player.posY, player.charId, player.sideType,
								(byte) 0, player, areaLevel);
						player.addEffect((short) 11, areaLevel);
					}
				}
				return;
			}
			case 19:
				GameScreen.addSkillEffect((short) 80, 0, fighter.posX,
						fighter.posY - fighter.bodyHeight / 2, (byte) 0, null);
				GameScreen.addSkillEffect((short) 152, 0, fighter.posX,
						fighter.posY, entityId, entityType, (byte) 0, fighter,
						areaLevel / 10);
				return;
			case 20:
				if (Game.state == Game.STATE_ACTIVE
						|| Game.state == Game.STATE_PAUSED)
					Game.gameScreen.dismiss();
				GameScreen.addSkillEffect((short) 153, 0, fighter.posX,
						fighter.posY, fighter.charId, fighter.sideType,
						(byte) 0, fighter);
				return;
			case 21:
				GameScreen.addSkillEffect((short) 156, 0, fighter.posX,
						fighter.posY, fighter.charId, fighter.sideType,
						(byte) 0, fighter, areaLevel);
				return;
			case 22:
				GameScreen.addSkillEffect((short) 159, 0, fighter.posX,
						fighter.posY, fighter.charId, fighter.sideType,
						(byte) fighter.facing, fighter);
				return;
			case 23:
				if (Game.state == Game.STATE_ACTIVE
						|| Game.state == Game.STATE_PAUSED)
					Game.gameScreen.dismiss();
				GameScreen.addSkillEffect((short) 158, 0, fighter.posX,
						fighter.posY, fighter.charId, fighter.sideType,
						(byte) 0, fighter);
				return;
			case 24:
				GameScreen.addSkillEffect((short) 162, 0, fighter.posX,
						fighter.posY - 2, fighter.charId, fighter.sideType,
						(byte) 0, fighter);
				return;
			default:
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
 
	/**
	 * Reads the game objects.
	 *
	 * @param packet the packet
	 */
	public static void readGameObjects(Packet2 packet) {
		// Existing objects are cleared before the list is read, so this packet replaces
		// everything; a read failure leaves the list partly rebuilt.
		GameScreen.clearAll();
		try {
			byte count = packet.reader().readByte();
			boolean load = false;
			for (int i = 0; i < count; i++) {
				// Construct a new spawn.
				short id = packet.reader().readShort();
				String name = packet.reader().readUTF();
				String name2 = packet.reader().readUTF();
				String mapName = packet.reader().readUTF();
				short respawnDelay = packet.reader().readShort();
				short activateId = packet.reader().readShort();
				byte spawnTier = packet.reader().readByte();
				byte dir = packet.reader().readByte();
				byte mobCount = packet.reader().readByte();
				byte changeable = packet.reader().readByte();
				byte pathOffset = packet.reader().readByte();
				MobSpawn spawn = new MobSpawn(name, name2, id, respawnDelay,
						activateId, mobCount, changeable, pathOffset);
				spawn.tier = spawnTier;
				spawn.mapName = mapName;
				spawn.dir = dir;
				// A nonzero path offset means an offset pair and a slot list follow; otherwise
				// only two range bytes follow.
				if (pathOffset != 0) {
					spawn.setOffsetX(packet.reader().readShort());
					spawn.setOffsetY(packet.reader().readShort());
					spawn.spriteHeight = 52;
					spawn.spriteWidth = 26;
					if (GameData.mode == 4)
						spawn.spriteWidth = 100;
					// Slots default to -1 and take a short id only when their flag byte is 1, so a
					// slot with no id sends no short.
					short[] spawnIds = new short[packet.reader().readByte()];
					for (int j = 0; j < spawnIds.length; j++)
						spawnIds[j] = -1;
					for (int j = 0; j < spawnIds.length; j++) {
						byte idFlag = packet.reader().readByte();
						if (idFlag == 1)
							spawnIds[j] = packet.reader().readShort();
					}
					spawn.setIds(spawnIds);
				} else {
					spawn.setRange(packet.reader().readByte(), packet.reader()
							.readByte());
				}
				spawn.visible = false;
				spawn.active = true;
				// The spawn is removed before spawn() so it is never registered twice for drawing.
				GameScreen.removeDrawable(spawn);
				spawn.spawn();
				// The network is flushed once per packet, at the first spawn of tier 98.
				if (spawnTier == 98)
					if (!load) {
						ClientState.getInstance().flush();
						load = true;
					}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Reads a typed list of entries, attaches a status message to each one, and opens the resulting list or panel in
	 * {@link Game#screenManager}. Each amount message is built from the matching label in {@link Strings}.
	 */
	public final void handleItemList(final Packet2 p) {
		try {
			byte mode = p.reader().readByte();
			String title = p.reader().readUTF();
			byte listType = p.reader().readByte();
			short count = p.reader().readShort();
			ObjectList actors = new ObjectList();
			if (listType == 4 || listType == 8) {
				for (int i = 0; i < count; ++i) {
					Actor actor;
					// Entries for which readItem returns null are dropped from the list, so the
					// list can hold fewer than count entries.
					if ((actor = readItem(p, true, listType)) != null) {
						if (actor.amountHp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
											.append(" ").append(Strings.hpSuffix).toString(),
									(byte) 5);
						} else if (actor.amountMp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountMp)
											.append(" ").append(Strings.mpSuffix).toString(),
									(byte) 5);
						}
						actors.add(actor);
					}
				}
			} else if (listType == 3) {
				for (int i = 0; i < count; ++i) {
					Actor actor = readNpc(p);
					// The suffix type and amount are read before the null check, so the stream
					// stays aligned with the next entry even when readNpc returns null.
					byte suffixType = p.reader().readByte();
					int amount = p.reader().readInt();
					if (actor != null) {
						actor.amountHp = amount;
						actor.addMessage(
								new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
										.append(" ").append(suffixType == 0 ? Strings.hpSuffix : Strings.mpSuffix).toString(),
								(byte) 5);
						actors.add(actor);
					}
				}
			} else if (listType == 7) {
				for (int i = 0; i < count; ++i) {
					Actor actor;
					if ((actor = readSpell(p, true)) != null) {
						if (actor.amountHp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
											.append(" ").append(Strings.hpSuffix).toString(),
									(byte) 5);
						} else {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountMp)
											.append(" ").append(Strings.mpSuffix).toString(),
									(byte) 5);
						}
						actors.add(actor);
					}
				}
			} else if (listType == 102) {
				for (int i = 0; i < count; ++i) {
					Actor actor;
					(actor = readPlayerEffect(p)).amountHp = p.reader().readInt();
					actor.amountMp = p.reader().readShort();
					// The field reads above already dereference actor, so this check never stops a
					// null from readPlayerEffect; a null surfaces as an exception caught at the
					// end of the method.
					if (actor != null) {
						if (actor.amountHp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
											.append(" ").append(Strings.hpSuffix).toString(),
									(byte) 5);
						} else if (actor.amountMp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountMp)
											.append(" ").append(Strings.mpSuffix).toString(),
									(byte) 5);
						} else {
							boolean found = false;
							if (GameScreen.player.skillIds != null) {
								for (int slot = 0; slot < GameScreen.player.skillIds.length; ++slot) {
									// A skill counts as a hit only when the actor's index equals
									// the slot and its expected ID matches the skill stored in
									// that slot; otherwise the miss text is used.
									if (slot == actor.index && actor.expectedId == GameScreen.player.skillIds[slot]) {
										actor.addMessage(Strings.hitText, (byte) 4);
										actor.msgType = 1;
										found = true;
									}
								}
							}
							if (!found) {
								actor.addMessage(Strings.missText, (byte) 1);
								actor.msgType = 1;
							}
						}
						actors.add(actor);
					}
				}
				// Only list type 102 refreshes the client state after building its list.
				ClientState.getInstance().refresh();
			} else if (listType == 103 || listType == 108) {
				for (int i = 0; i < count; ++i) {
					// List type 103 compares each entry against the player's default unit, and
					// list type 108 against the current unit.
					short unitId = GameScreen.player.defaultUnit;
					if (listType == 108) {
						unitId = GameScreen.player.currentUnit;
					}
					Actor actor;
					// Item ID 772 is flagged and renamed to the wear text before the amounts are
					// read.
					if ((actor = readEffect(p, listType)).itemId == 772) {
						actor.flagged = 1;
						actor.setName(Strings.wearText);
					}
					actor.amountHp = p.reader().readInt();
					actor.amountMp = p.reader().readShort();
					// As with the list type 102 branch, actor has already been dereferenced here,
					// so this check cannot catch a null from readEffect.
					if (actor != null) {
						if (actor.amountHp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
											.append(" ").append(Strings.hpSuffix).toString(),
									(byte) 5);
						} else if (actor.amountMp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountMp)
											.append(" ").append(Strings.mpSuffix).toString(),
									(byte) 5);
						} else if (actor.itemId == unitId) {
							actor.addMessage(Strings.hitText, (byte) 4);
							actor.msgType = 4;
						} else {
							actor.addMessage(Strings.missText, (byte) 1);
							actor.msgType = 1;
						}
						actors.add(actor);
					}
				}
			} else if (listType == 105) {
				for (int i = 0; i < count; ++i) {
					Actor actor;
					(actor = readSpawnGroup(p)).amountHp = p.reader().readInt();
					actor.amountMp = p.reader().readShort();
					// The reads above dereference actor first, so this check does not guard
					// against a null from readSpawnGroup.
					if (actor != null) {
						if (actor.amountHp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
											.append(" ").append(Strings.hpSuffix).toString(),
									(byte) 5);
						} else if (actor.amountMp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountMp)
											.append(" ").append(Strings.mpSuffix).toString(),
									(byte) 5);
						} else if (actor.amountHp == -2) {
							actor.addMessage(Strings.fullText, (byte) 5);
						} else if (actor.amountHp == -1) {
							actor.addMessage(Strings.deadText, (byte) 6);
							actor.msgType = 6;
						} else if (actor.kind == Player.selectedIndex && mode != 114) {
							actor.addMessage(Strings.hitText, (byte) 4);
							actor.msgType = 4;
						} else {
							actor.addMessage(Strings.missText, (byte) 1);
							actor.msgType = 1;
						}
						actors.add(actor);
					}
				}
			} else if (listType == 107) {
				for (int i = 0; i < count; ++i) {
					short potionId = p.reader().readShort();
					short potionKind = p.reader().readShort();
					String potionName = p.reader().readUTF();
					String potionText = p.reader().readUTF();
					short potionValue = p.reader().readShort();
					PotionData potion;
					// Potions are built straight from the stream and never come back null, so
					// every one of the count entries is added.
					if ((potion = new PotionData(potionId, potionKind, potionName, potionText, potionValue)).amountHp > 0) {
						potion.addMessage(
								new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(potion.amountHp)
										.append(" ").append(Strings.hpSuffix).toString(),
								(byte) 5);
					} else if (potion.amountMp > 0) {
						potion.addMessage(
								new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(potion.amountMp)
										.append(" ").append(Strings.mpSuffix).toString(),
								(byte) 5);
					}
					actors.add(potion);
				}
			} else if (listType == 11) {
				for (int i = 0; i < count; ++i) {
					Actor actor;
					(actor = new Actor()).kind = p.reader().readShort();
					actor.quality = p.reader().readByte();
					actor.label = p.reader().readUTF();
					actor.itemId = p.reader().readShort();
					String name = p.reader().readUTF();
					actor.flagged = 1;
					actor.setName(name);
					actors.add(actor);
				}
			}
			Dialog3 listMenu = null;
			// A new screen manager replaces the previous one on every call, so earlier state such
			// as focus and layout is not carried over.
			Game.screenManager = new Flags(Assets.dialogStyle, (byte) 0);
			ObjectList panels = new ObjectList();
			// Mode 110 puts a timer dialog first. List type 107 puts nothing first, and every
			// other list type puts Game.flags first. This choice sets which index the focus below
			// points at.
			if (mode == 110) {
				Game.screenManager.isOpen = true;
				(Game.activeDialog = new TimerConfig(Strings.dialogTitle, Player.chest, (byte) 4, Assets.dialogStyle)).prepare();
				panels.add(Game.activeDialog);
			} else if (listType != 107) {
				panels.add(Game.flags);
			} else {
				Game.screenManager.isOpen = true;
			}
			// Mode 99 opens a trade panel instead of the item list, so the actors read above are
			// not shown in this case.
			if (mode == 99) {
				Game.flags.setMode((byte) 2);
				Dialog3 panel = new DialogPanel(title, Player.chest, Assets.dialogStyle);
				new Button(Strings.btnCancel, 2, panel);
				DialogPanel.okBtn = new Button(Strings.btnOk, 4, panel);
				DialogPanel.cancelBtn = new Button(Strings.btnOk, 11, panel);
				DialogPanel.tradeBtn = new Button(Strings.btnAccept, 7, panel);
				DialogPanel.giftBtn = new Button(Strings.btnGive, 9, panel);
				panel.footer = new Button(Strings.btnClose, 10, panel);
				DialogPanel.closeBtn = new Button(Strings.btnTake, 13, panel);
				panels.add(panel);
			} else {
				Game.flags.setMode((byte) 1);
				listMenu = new ListMenu(title, actors, mode, Assets.dialogStyle);
				panels.add(listMenu);
			}
			Game.screenManager.setItems(panels);
			// Focus 1 skips the leading panel that list types other than 107 add. List type 107
			// has no leading panel unless the mode is 110, so it focuses index 0.
			if (listType != 107) {
				Game.screenManager.focusIndex = 1;
			} else {
				Game.screenManager.focusIndex = 0;
			}
			Game.screenManager.attach(Game.playerData);
			if (mode == 99) {
				Game.screenManager.layoutMode = 0;
			} else {
				Game.screenManager.layoutMode = 1;
			}
			Game.screenManager.open();
			// Only mode 101 activates the list menu after opening; listMenu is null when mode is
			// 99.
			if (mode != 101 || listMenu == null) {
				return;
			}
			listMenu.activate();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Builds an option list from the packet. The leading byte selects how each option is tagged; type 2 opens the list
	 * in {@link Game#menu} with fixed settings, every other type opens it with the title and a layout value.
	 */
	public final void handleMenuOptions(Packet2 p) {
		try {
			byte type = p.reader().readByte();
			short listId = p.reader().readShort();
			byte mode = p.reader().readByte();
			String title = p.reader().readUTF();
			byte count = p.reader().readByte();
			ObjectList options = new ObjectList();
			for (int i = 0; i < count; ++i) {
				Button option = new Button(p.reader().readUTF(), 0, null);
				// Each option type has its own extra fields after the label, so the type has to
				// match what the sender wrote or every later option will be misread.
				if (type == 1) {
					byte iconIndex = p.reader().readByte();
					byte styleId = p.reader().readByte();
					if (type == 1 && iconIndex >= 0) {
						option.setIcon(Assets.iconSheet, 1, iconIndex, 0);
					}
					option.setTag(Assets.fontForColor(styleId));
				} else if (type == 3) {
					short itemKey = p.reader().readShort();
					byte itemType;
					if ((itemType = p.reader().readByte()) == 7) {
						Actor record;
						// Item records are keyed by the decimal string of the key, so 12 looks up
						// "12".
						if ((record = (Actor) Actor.itemTable.get(new StringBuffer().append(itemKey).toString())) != null) {
							option.setTag(new Actor(itemType, record.itemId, (short) 0));
						}
					} else {
						PotionData potion;
						// Only visible potions of item type 4 get a tag; other item types read
						// their key and type but stay untagged.
						if (itemType == 4 && (potion = PotionData.find(itemKey)) != null && potion.visible) {
							option.setTag(new Actor(itemType, potion.itemId, (short) 0));
						}
					}
				} else if (type == 4) {
					short itemId = p.reader().readShort();
					option.setTag(new Actor((byte) 104, itemId, (short) 0));
				} else if (type == 5) {
					short itemId = p.reader().readShort();
					option.setTag(new Actor((byte) 100, (short) i, itemId, (short) 0, (byte) 0, (byte) 0));
				} else if (type == 6) {
					short itemId = p.reader().readShort();
					byte styleId = p.reader().readByte();
					// The second setTag call runs after the Actor tag, so whether the style
					// replaces it depends on how setTag stores tags.
					option.setTag(new Actor((byte) 100, (short) i, itemId, (short) 0, (byte) 0, (byte) 0));
					option.setTag(Assets.fontForColor(styleId));
				}
				options.add(option);
			}
			if (type == 2) {
				Game.menu.showTalk(options, "", listId, (byte) 2, false, 0, true);
				Game.menu.mode = mode;
				return;
			}
			// Every type other than 1 and 2 uses layout 2; type 1 uses layout 4 because its
			// options carry icons.
			int layout = 2;
			if (type == 1) {
				layout = 4;
			}
			Game.menu.show(options, layout, mode, listId, title);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Handles quest-list packets. The leading byte picks the branch: 0 = full quest list replace, 1 = single quest
	 * add/update (by simple/options/end reader), 2 = remove by ID, 5 = open quest detail window. After updating
	 * {@link Player#questList}, updates fighter crown status and the quest alert flag.
	 */
	public final void handleTaskList(Packet2 p) {
		try {
			ObjectList quests = new ObjectList();
			byte action;
			// Action 0 rebuilds the list in the order simple, options, end. Each group has its own
			// byte count, so a count above 127 reads as negative and that group is skipped.
			if ((action = p.reader().readByte()) == 0) {
				byte simpleCount = p.reader().readByte();
				for (int i = 0; i < simpleCount; ++i) {
					quests.add(readQuestSimple(p));
				}
				byte optionsCount = p.reader().readByte();
				for (int i = 0; i < optionsCount; ++i) {
					quests.add(readQuestOptions(p));
				}
				byte endCount = p.reader().readByte();
				for (int i = 0; i < endCount; ++i) {
					quests.add(readQuestEnd(p));
				}
				Player.questList = quests;
			} else if (action == 1) {
				byte questKind = p.reader().readByte();
				PotionQuestData quest = null;
				if (questKind == 0) {
					// Only a kind 0 quest whose status is not 2 becomes the player hint.
					if ((quest = readQuestSimple(p)).status != 2) {
						Player.hintQuest = quest;
					}
				} else if (questKind == 1) {
					quest = readQuestOptions(p);
					if (GameScreen.stageIndex == 14) {
						GameScreen.addMessage(14, 1);
					}
				} else if (questKind == 2) {
					quest = readQuestEnd(p);
					if (GameScreen.stageIndex == 14) {
						GameScreen.addMessage(14, 1);
					}
				}
				PotionQuestData existing;
				// quest stays null when questKind is not 0, 1 or 2; then nothing is removed or
				// added.
				if (quest != null && (existing = PotionQuestData.find(quest.id, Player.questList)) != null) {
					Player.questList.remove(existing);
				}
				if (quest != null) {
					Player.questList.add(quest);
				}
			} else if (action == 2) {
				PotionQuestData quest;
				if ((quest = PotionQuestData.find(p.reader().readShort(), Player.questList)) != null) {
					Player.questList.remove(quest);
				}
			} else {
				PotionQuestData quest;
				if (action == 5 && (quest = PotionQuestData.find(p.reader().readShort(), PotionQuestData.table)) != null) {
					Game.reset();
					ItemWindow window;
					(window = new ItemWindow()).setQuest(quest, true);
					Game.showWindow(window);
				}
			}
			// This cast assumes every entry in GameScreen.vecPlayers is a Fighter.
			for (int i = 0; i < GameScreen.vecPlayers.size(); ++i) {
				Fighter fighter;
				if ((fighter = (Fighter) GameScreen.vecPlayers.get(i)).group == 2) {
					fighter.updateCrownStatus();
				}
			}
			// The alert is set when any quest of kind 0 or kind 2 remains in the list; returning
			// at the first match is enough.
			Notifier.alert = false;
			for (int i = 0; i < Player.questList.size(); ++i) {
				PotionQuestData quest;
				if ((quest = (PotionQuestData) Player.questList.get(i)).kind == 0 || quest.kind == 2) {
					Notifier.alert = true;
					return;
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/** Reads a quest entry of kind 2 with a single condition and returns it. */
	private static PotionQuestData readQuestEnd(Packet2 p) {
		PotionQuestData quest = null;
		try {
			short questId = p.reader().readShort();
			(quest = new PotionQuestData(questId)).kind = 2;
			quest.status = p.reader().readByte();
			// This byte is read only to keep the stream aligned, and its value is dropped. The two
			// other quest readers do the same.
			p.reader().readByte();
			quest.title = p.reader().readUTF();
			quest.level = p.reader().readShort();
			quest.count = p.reader().readShort();
			quest.desc = p.reader().readUTF();
			byte conditionType = p.reader().readByte();
			QuestCondition condition = new QuestCondition(conditionType);
			quest.conditions.add(condition);
			quest.giver = p.reader().readUTF();
			quest.reward = p.reader().readUTF();
			quest.hint = p.reader().readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When a read fails, a partly filled quest is returned rather than null, as long as its
		// construction succeeded.
		return quest;
	}

	/**
	 * Reads a quest entry of kind 1 with a variable number of conditions; conditions of type 1 or 2 carry three extra
	 * values.
	 */
	private static PotionQuestData readQuestOptions(Packet2 p) {
		PotionQuestData quest = null;
		try {
			short questId = p.reader().readShort();
			(quest = new PotionQuestData(questId)).kind = 1;
			quest.status = p.reader().readByte();
			p.reader().readByte();
			quest.title = p.reader().readUTF();
			quest.level = p.reader().readShort();
			quest.hint = p.reader().readUTF();
			quest.giver = p.reader().readUTF();
			byte conditionCount = p.reader().readByte();
			for (int i = 0; i < conditionCount; ++i) {
				byte conditionType = p.reader().readByte();
				QuestCondition condition = new QuestCondition(conditionType);
				if (conditionType == 2 || conditionType == 1) {
					condition.set(p.reader().readShort(), p.reader().readShort(), p.reader().readShort());
				}
				quest.conditions.add(condition);
			}
			quest.reward = p.reader().readUTF();
			quest.itemId = p.reader().readShort();
			return quest;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return quest;
	}

	/** Reads a quest entry of kind 0 with a single condition and returns it. */
	private static PotionQuestData readQuestSimple(Packet2 p) {
		PotionQuestData quest = null;
		try {
			short questId = p.reader().readShort();
			(quest = new PotionQuestData(questId)).kind = 0;
			quest.status = p.reader().readByte();
			p.reader().readByte();
			quest.title = p.reader().readUTF();
			quest.level = p.reader().readShort();
			quest.desc = p.reader().readUTF();
			byte conditionType = p.reader().readByte();
			// In this layout the giver comes between the condition type and the condition object,
			// unlike readQuestEnd, so the read order must match the sender's order exactly.
			quest.giver = p.reader().readUTF();
			QuestCondition condition = new QuestCondition(conditionType);
			quest.conditions.add(condition);
			quest.reward = p.reader().readUTF();
			quest.rewardId = p.reader().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return quest;
	}

	public static void handlePlayerInfo(Packet2 p) {
		try {
			Fighter fighter;
			(fighter = Fighter.findChar(p.reader().readShort(), (byte) 2)).param = p.reader().readShort();
			fighter.tooltip = p.reader().readUTF();
			byte cueX = p.reader().readByte();
			byte cueY = p.reader().readByte();
			Game.tileMap.playCue(fighter.posX, fighter.posY, cueX, cueY);
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Handles party-list packets. The action byte selects replace-all (5), add or update (1), remove (2), clear (3) or
	 * a notice (0 and 7). Stats of visible fighters from {@link GameScreen#vecPlayers} are copied into matching entries.
	 * The active controller is refreshed only when the list size changed.
	 */
	public static void handleFriendUpdate(Packet2 p) {
		try {
			int previousSize = Player.partyList.size();
			byte action;
			if ((action = p.reader().readByte()) == 5) {
				Player.partyList.clear();
				byte count = p.reader().readByte();
				for (int i = 0; i < count; ++i) {
					short serverId = p.reader().readShort();
					EntityInfo entry;
					(entry = new EntityInfo(serverId))
							.setInfo(p.reader().readUTF(), p.reader().readShort(), p.reader().readByte(), p.reader().readByte());
					Player.partyList.add(entry);
				}
				for (int i = 0; i < GameScreen.vecPlayers.size(); ++i) {
					Fighter fighter = (Fighter) GameScreen.vecPlayers.get(i);
					for (int j = 0; j < Player.partyList.size(); ++j) {
						EntityInfo entry;
						// Stats are copied only from fighters in group 0 that share the entry's
						// server ID.
						if ((entry = (EntityInfo) Player.partyList.get(j)).serverId == fighter.charId && fighter.group == 0) {
							entry.setStats(fighter.attack, fighter.defense, fighter.luck);
						}
					}
				}
			} else if (action == 1) {
				short serverId;
				EntityInfo entry;
				if ((entry = EntityInfo.find(serverId = p.reader().readShort(), Player.partyList)) == null) {
					entry = new EntityInfo(serverId);
					Player.partyList.add(entry);
				}
				entry.setInfo(p.reader().readUTF(), p.reader().readShort(), p.reader().readByte(), p.reader().readByte());
				for (int i = 0; i < GameScreen.vecPlayers.size(); ++i) {
					Fighter fighter = (Fighter) GameScreen.vecPlayers.get(i);
					if (serverId == fighter.charId && fighter.group == 0) {
						entry.setStats(fighter.attack, fighter.defense, fighter.luck);
					}
				}
			} else if (action == 2) {
				EntityInfo entry;
				if ((entry = EntityInfo.find(p.reader().readShort(), Player.partyList)) != null) {
					Player.partyList.remove(entry);
				}
			} else if (action == 3) {
				Player.partyList.clear();
			} else if (action == 0) {
				InboxMessage.add(p.reader().readShort(), (byte) 1, p.reader().readUTF(), Strings.welcomeText, 0, 0);
			} else if (action == 7) {
				InboxMessage.add(p.reader().readShort(), (byte) 5, p.reader().readUTF(), Strings.kickText, 0, 0);
			}
			// A refresh happens only when the list size changed and the active controller is
			// current, so an in-place update through action 1 does not trigger one.
			if (Player.partyList.size() == previousSize || Game.activeController != Controller.getInstance()) {
				return;
			}
			Controller.getInstance().refresh();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public static void handleSpeechBubble(Packet2 p) {
		try {
			Fighter fighter;
			if ((fighter = Fighter.findChar(p.reader().readShort(), p.reader().readByte())) == null) {
				return;
			}
			String text = GameMidlet.filterText(p.reader().readUTF());
			fighter.pendingChat = text;
			// Every fighter gets the bubble text, but only group 0 fighters also echo it to the
			// whisper channel of the chat log.
			if (fighter.group != 0) {
				return;
			}
			Game.chatPanel.addMessage(Strings.chanWhisper, "",
					new StringBuffer(String.valueOf(fighter.name)).append(": ").append(text).toString(), (byte) 1, false);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Handles a chat-line packet. Reads the channel name and message body, passes the message through
	 * {@link GameMidlet#filterText}, and routes it to the matching {@link Game#chatPanel} channel; unknown channels get the
	 * channel name as prefix.
	 */
	public static void handleChatChannel(Packet2 p) {
		try {
			String channel = p.reader().readUTF();
			String text;
			// Messages that are empty after filtering, or contain only whitespace, are dropped.
			if ((text = GameMidlet.filterText(p.reader().readUTF())) == null || text.trim().length() == 0) {
				return;
			}
			if (channel.compareTo(Strings.chanWhisper) == 0) {
				Game.chatPanel.addMessage(channel, new StringBuffer(String.valueOf(Strings.whisperPrefix)).append(": ").toString(), text, (byte) 1,
						false);
				return;
			}
			if (channel.compareTo(Strings.chanParty) == 0) {
				Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
				return;
			}
			if (channel.compareTo(Strings.chanClan) == 0) {
				Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
				return;
			}
			if (channel.compareTo(Strings.chanGuild) == 0) {
				Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
				return;
			}
			if (channel.compareTo(Strings.chanTrade) == 0) {
				Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
				return;
			}
			if (channel.compareTo(Strings.chanShout) == 0) {
				// Shout and say use style 0 while whisper, party, clan, guild and trade use style
				// 1.
				Game.chatPanel.addMessage(channel, "", text, (byte) 0, false);
				return;
			}
			if (channel.compareTo(Strings.chanSay) == 0) {
				Game.chatPanel.addMessage(channel, "", text, (byte) 0, false);
				return;
			}
			// Unknown channels go through the same addMessage call, with the channel name as the
			// prefix.
			Game.chatPanel.addMessage(channel, new StringBuffer(String.valueOf(channel)).append(": ").toString(), text, (byte) 0, false);
			return;
		} catch (Exception e) {
			return;
		}
	}


   public final void handleCharWearing(Packet2 packet) {
      try {
         short charId = packet.reader().readShort();
         byte charType = packet.reader().readByte();
         Fighter fighter;
         if((fighter = Fighter.findChar(charId, charType)) != null) {
            fighter.setHead(packet.reader().readShort());
            fighter.setBody(packet.reader().readShort());
            // The slot count is a signed byte. A negative count throws NegativeArraySizeException,
            // and the outer catch swallows it.
            short[] outfit = new short[packet.reader().readByte()];

            int i;
            for(i = 0; i < outfit.length; ++i) {
               outfit[i] = -1;
            }

            byte flag;
            // Each slot has a flag byte, then the slot's short. For the local player, a flag of 1
            // also carries a full item record between the two, and it is read first.
            for(i = 0; i < outfit.length; ++i) {
               // Equipped items are keyed by the slot index as a string, so "0" is the first slot.
               if((flag = packet.reader().readByte()) == 1 && fighter == GameScreen.player) {
                  Actor item = readNpc(packet);
                  GameScreen.player.equipMap.put((new StringBuffer()).append(i).toString(), item);
                  // A category 1 item in any slot sets the local player's weapon type. When
                  // several slots qualify, the last one read wins.
                  if(item.category == 1) {
                     GameScreen.player.weaponType = item.subType;
                  }
               }

               outfit[i] = packet.reader().readShort();
            }

            // The same byte that picked the fighter also picks the target. A value of 1 fills the
            // alternate wearing set and anything else fills the normal one.
            if(charType == 1) {
               fighter.setOutfitBasic(outfit);
            } else {
               fighter.setOutfit(outfit);
            }

            // Only a change to the local player's own gear refreshes effects, marks the flags
            // dirty and invalidates the renderer.
            if(fighter == GameScreen.player) {
               if(Game.currentScreen == Game.gameScreen) {
                  for(i = 0; i < GameScreen.player.effects.size(); ++i) {
                     ((Effect)GameScreen.player.effects.get(i)).update();
                  }
               }

               Flags.dirty = true;
               Renderer.invalidate(false);
            }

            // the trailing parts are optional and default to -1
            try {
               i = packet.reader().readShort();
            } catch (Exception ignored) {
               i = -1;
            }

            fighter.setBodyEffect((short)i);

            try {
               i = packet.reader().readShort();
            } catch (Exception ignored) {
               i = -1;
            }

            fighter.setLegEffect((short)i);

            try {
               i = packet.reader().readShort();
            } catch (Exception ignored) {
               i = -1;
            }

            fighter.setAltEffect((short)i);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleRawBytes(Packet2 packet) {
      try {
         byte kind = packet.reader().readByte();
         short length = packet.reader().readShort();
         byte[] data = null;
         if(length > 0) {
            data = new byte[length];

            for(int i = 0; i < data.length; ++i) {
               data[i] = packet.reader().readByte();
            }
         }

         Game.itemStore.setData(kind, data);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void handleItemUpdate(Packet2 packet) {
      try {
         byte mode;
         // Modes 0 and 1 carry a full inventory item. Mode 0 only shows it in a dialog, and mode 1
         // merges it into the list.
         if((mode = packet.reader().readByte()) == 0 || mode == 1) {
            Item item;
            if((item = readInventoryItem(packet)) == null) {
               return;
            }

            if(mode == 0) {
               ItemEvent event;
               (event = new ItemEvent()).setItem(item);
               Game.showWindow(event);
            } else if(mode == 1) {
               Actor existing;
               // An item already in the list keeps its old local id, so slot entries that hold
               // that id still match. It is replaced at the same index.
               if((existing = Item.findById(item.itemId)) != null) {
                  item.localId = existing.localId;
                  Player.skillList.setAt(item, Player.skillList.indexOf(existing));
               } else {
                  // The counter is a short. After 32767 it wraps to -32768.
                  item.localId = bannerId++;
                  Player.skillList.add(item);
               }

               // The list is re-sorted after every insert or replace. Any index taken before this
               // line is stale afterwards.
               Player.skillList = Actor.sortItems(Player.skillList);
            }

            if(mode == 1) {
               if(item.category == 1) {
                  if(item.useType == 1) {
                     boolean placed = false;

                     // put the item into the first free slot of the current bar
                     for(int i = 0; i < Player.itemSlots[0].length && !placed; ++i) {
                        if(Player.itemSlots[Player.slot][i].packet == null) {
                           Packet slotPacket = new Packet(item.itemId, (short)-1);
                           slotPacket.localId = item.localId;
                           slotPacket.templateId = item.templateId;
                           slotPacket.special = item.category == 2;
                           Player.setSlot(i, slotPacket, null);
                           placed = true;
                        }
                     }
                  } else if(item.useType > 1) {
                     Sprite icon = null;
                     Frame template;
                     if((template = Item.getTemplate(item.templateId)) != null && template.image != null) {
                        icon = new Sprite(template.image.handle, ResourceLoader.getWidth(template.image.handle), ResourceLoader.getHeight(template.image.handle));
                     }

                     GameScreen.addNumber(Strings.itemAddedText, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.bodyHeight, (byte)2, icon, 0);
                  }
               }

               Player.refreshSlots();
            }

            // The flag is cleared and rebuilt from the whole list. It stays set only if some item
            // with use type -1 is not of class 3, or if the current time is still below the VIP
            // value.
            if(Player.dead) {
               Player.dead = false;

               for(int i = 0; i < Player.skillList.size(); ++i) {
                  Item entry;
                  if((entry = (Item)Player.skillList.get(i)).useType == -1) {
                     if(entry.category != 3) {
                        Player.dead = true;
                        break;
                     }

                     if(TimeSource.now < Player.vipFlag) {
                        Player.dead = true;
                        break;
                     }
                  }
               }
            } else if(item.useType == -1) {
               Player.dead = true;
            }
         }

         Item owned;
         // Mode 2 updates only the quantity of an item that is already known. An unknown id leaves
         // the quantity unread.
         if(mode == 2 && (owned = Item.findById(packet.reader().readShort())) != null) {
            owned.quantity = packet.reader().readShort();
         }

         // Mode 3 clears every slot on every bar that points at the item before it drops the item
         // from the list. No slot is left holding a removed item.
         if(mode == 3) {
            short itemId = packet.reader().readShort();
            TileCell cell;
            Item removed = Item.findById(itemId);

            for(int i = 0; i < Player.itemSlots.length; ++i) {
               for(int j = 0; j < Player.itemSlots[i].length; ++j) {
                  if((cell = Player.itemSlots[i][j]).packet != null && cell.packet.itemId == itemId) {
                     cell.packet = null;
                  }
               }
            }

            Player.skillList.remove(removed);
            Player.refreshSlots();
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void handleEntityList(Packet2 packet) {
      try {
         byte mode;
         EntityInfo friend;
         // Mode 0 is an incoming friend invite and is shown as a request.
         if((mode = packet.reader().readByte()) == 0) {
            InboxMessage.add(packet.reader().readShort(), (byte)0, packet.reader().readUTF(), Strings.friendInviteText, 0, 0);
            return;
         }

         // Mode 1 removes the first friend with a matching id. An unknown id is ignored.
         if(mode == 1) {
            int friendId = packet.reader().readInt();

            for(int i = 0; i < Player.friendList.size(); ++i) {
               friend = (EntityInfo)Player.friendList.get(i);
               if(friend.id == friendId) {
                  Player.friendList.remove(friend);
                  return;
               }
            }

            return;
         }

         // Mode 2 replaces the whole list. Entries that failed to parse come back null and are
         // skipped, so the list can be shorter than the count.
         if(mode == 2) {
            ObjectList friends = new ObjectList();
            byte count = packet.reader().readByte();

            for(int i = 0; i < count; ++i) {
               EntityInfo info;
               if((info = readPlayerInfo2(packet)) != null) {
                  friends.add(info);
               }
            }

            Player.friendList = friends;
            Navigator.opened = true;
            Navigator.getInstance().list = Player.friendList;
            Navigator.getInstance().refresh();
            // The skip flag suppresses showing the navigator exactly once and is always reset
            // afterwards.
            if(!Session.skipNext) {
               Navigator.getInstance().show(Game.gameScreen);
            }

            Session.skipNext = false;
            return;
         }

         if(mode == 3 && (friend = readPlayerInfo2(packet)) != null) {
            Player.friendList.add(friend);
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void handleDialogOpen4(Packet2 packet) {
      try {
         byte kind = packet.reader().readByte();
         String title = packet.reader().readUTF();
         byte style = packet.reader().readByte();
         ObjectList entries = new ObjectList();
         byte count = packet.reader().readByte();

         for(int i = 0; i < count; ++i) {
            EntityInfo entry;
            // The entry format depends on the dialog type and must match what the server wrote.
            // Type 9 entries include appearance and guild data.
            if(DialogScreen.usesShortEntries(kind)) {
               entry = readShortPlayerInfo(packet);
            } else if(kind == 9) {
               entry = readPlayerWithStats(packet);
            } else {
               entry = readPlayerInfo2(packet);
            }

            if(entry != null) {
               entries.add(entry);
            }
         }

         // Type 2 opens a dialog screen, type 9 opens a screen state, and every other type opens a
         // battle. Only dialogs and battles are made non-closable.
         if(kind == 2) {
            DialogScreen.instance = new DialogScreen(kind, entries, title, style);
            DialogScreen.instance.show(Game.gameScreen);
            DialogScreen.instance.closable = false;
         } else if(kind == 9) {
            ScreenState.instance = new ScreenState(entries, (byte)0, (byte)0);
            ScreenState.instance.show(Game.gameScreen);
         } else {
            DialogScreen.instance = new DialogScreen(kind, entries, title, style);
            DialogScreen.instance.show(Game.gameScreen);
            DialogScreen.instance.closable = false;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * On a read error this returns the partly filled entry, or null if the id itself failed.
    * Nothing here rewinds the stream.
    */
   private static EntityInfo readPlayerInfo2(Packet2 packet) {
      EntityInfo info = null;

      try {
         int id = packet.reader().readInt();
         info = new EntityInfo(id);
         info.name = packet.reader().readUTF();
         // The player counts as self only when the name exactly equals the local player's display
         // name.
         if(info.name.compareTo(GameScreen.player.name) == 0) {
            info.isSelf = true;
         }

         info.level = packet.reader().readShort();
         info.headPart = packet.reader().readShort();
         info.bodyPart = packet.reader().readShort();
         info.legPart = packet.reader().readShort();
         info.state = packet.reader().readByte();
         info.note = packet.reader().readUTF();
         info.iconId = packet.reader().readShort();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return info;
   }

   private static EntityInfo readPlayerWithStats(Packet2 packet) {
      EntityInfo info = null;

      try {
         int id = packet.reader().readInt();
         info = new EntityInfo(id);
         info.name = packet.reader().readUTF();
         if(info.name.compareTo(GameScreen.player.name) == 0) {
            info.isSelf = true;
         }

         short headId = packet.reader().readShort();
         short bodyId = packet.reader().readShort();
         short legId = packet.reader().readShort();
         short animA = packet.reader().readShort();
         short animB = packet.reader().readShort();
         short animC = packet.reader().readShort();
         info.fighter = new Fighter();
         info.fighter.setHead(headId);
         info.fighter.setBody(bodyId);
         info.fighter.legId = legId;
         info.fighter.animA = animA;
         info.fighter.animB = animB;
         info.fighter.animC = animC;
         info.fighter.guildId = packet.reader().readInt();
         info.fighter.clanId = packet.reader().readInt();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return info;
   }

   private static EntityInfo readShortPlayerInfo(Packet2 packet) {
      EntityInfo info = null;

      try {
         // Here the id is sent as a short rather than an int, and the name passes through the text
         // decoder.
         short id = packet.reader().readShort();
         info = new EntityInfo(id);
         info.name = GameMidlet.decodeText(packet.reader().readUTF());
         info.note = packet.reader().readUTF();
         info.typeId = packet.reader().readShort();
         info.iconId = packet.reader().readShort();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return info;
   }

   public static void handleServerInfo(Packet2 packet) {
      try {
         byte kind = packet.reader().readByte();
         String name = GameMidlet.decodeText(packet.reader().readUTF());
         byte color = packet.reader().readByte();
         ServerInfo server = new ServerInfo(name, kind);
         Fonts status = null;
         // The server kind picks the status table. Any kind other than 0 or 1 leaves the status
         // null.
         if(kind == 0) {
            status = Assets.fontForColor(color);
         }

         if(kind == 1) {
            status = Assets.secondaryStatus(color);
         }

         server.setStatus(status);

         // the trailing count is optional
         try {
            server.playerCount = packet.reader().readShort();
         } catch (Exception ignored) {
         }

         ServerList.add(server);
      } catch (Exception ignored) {
      }
   }

   /**
    * Each data set arrives as a version short in a fixed order. A mismatch asks the server for
    * fresh data, and a match reloads the saved copy. Every short must be read, even an unused one,
    * or all the later versions shift.
    */
   public static void handleDataSync(Packet2 packet) {
      try {
         short monsterVersion = packet.reader().readShort();
         short potionVersion = packet.reader().readShort();
         // While the game is frozen, only the monster and potion sets are skipped. The rest are
         // still checked.
         if(!Game.frozen) {
            if(monsterVersion != ClientState.monsterVersion) {
               DataSaver.versions.put("dataMon", new Short(monsterVersion));
               ClientState.getInstance().requestData((byte)15);
            } else {
               MonsterData.load(DataSaver.openStream("dataMon"), false);
            }

            if(potionVersion != ClientState.potionVersion) {
               DataSaver.versions.put("dataPotion", new Short(potionVersion));
               ClientState.getInstance().requestData((byte)28);
            } else {
               PotionData.load(DataSaver.openStream("dataPotion"), false, (byte)4);
            }
         } else {
            ClientState.skipLoad = true;
         }

         short attributeVersion;
         if((attributeVersion = packet.reader().readShort()) != ClientState.attributeVersion) {
            DataSaver.versions.put("dataAttri", new Short(attributeVersion));
            ClientState.getInstance().requestData((byte)2);
         } else {
            Actor.loadAttributes(DataSaver.openStream("dataAttri"), false);
         }

         // This version is read only to advance the stream.
         packet.reader().readShort();
         short version;
         if((version = packet.reader().readShort()) != ClientState.mapNameVersion) {
            DataSaver.versions.put("dataNameMap", new Short(version));
            ClientState.getInstance().requestData((byte)6);
         } else {
            GameData.loadNameMap(DataSaver.openStream("dataNameMap"), false);
         }

         if((version = packet.reader().readShort()) != ClientState.potionQuestVersion) {
            DataSaver.versions.put("dataNamePotionquest", new Short(version));
            ClientState.getInstance().requestData((byte)7);
         } else {
            PotionQuestData.load(DataSaver.openStream("dataNamePotionquest"), false);
         }

         // This version is also read only to keep the position.
         packet.reader().readShort();
         if((version = packet.reader().readShort()) != ClientState.imageVersion) {
            // A version of -1 means no images were cached yet, so there is nothing to clear. The
            // new version is saved either way.
            if(ClientState.imageVersion != -1) {
               GameMidlet.clearImageCache();
            }

            ClientState.imageVersion = version;
            DataSaver.saveVersion(version, "VerdataImageSave");
         }

         if((version = packet.reader().readShort()) != ClientState.upgradeVersion) {
            DataSaver.versions.put("dataUpgradeSave", new Short(version));
            ClientState.getInstance().requestData((byte)12);
         } else {
            UpgradeData.load(DataSaver.openStream("dataUpgradeSave"), false);
         }

         if((version = packet.reader().readShort()) != ClientState.clanPotionVersion) {
            DataSaver.versions.put("dataPotionClan", new Short(version));
            ClientState.getInstance().requestData((byte)29);
         } else {
            PotionData.load(DataSaver.openStream("dataPotionClan"), false, (byte)8);
         }

         Painter.loaded = true;
         Game.refreshData();
         // After the sync, the screen that was waiting continues. The login screen, which only
         // connected, now sends its name and password fields.
         if(Game.currentScreen == Game.loginScreen) {
            Game.loginScreen.login(false, (byte)0, Game.loginScreen.userField.getString(), Game.loginScreen.passwordField.getString());
         } else if(Game.currentScreen == Game.commandScreen) {
            ScreenCommands.refresh(true);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleDialogMenu(Packet2 packet) {
      try {
         byte kind = packet.reader().readByte();
         short dialogId = -1;
         // Only type 21 carries the extra short. The rule flag discards its value after it is
         // read, so the stream stays in step.
         if(kind == 21) {
            dialogId = packet.reader().readShort();
         }

         if(GameScreen.ruleH) {
            dialogId = -1;
         }

         String title = packet.reader().readUTF();
         String text = packet.reader().readUTF();
         byte count;
         DialogOption[] options = new DialogOption[count = packet.reader().readByte()];

         for(int i = 0; i < count; ++i) {
            byte optionKind = packet.reader().readByte();
            String name = packet.reader().readUTF();
            short shortValue = packet.reader().readShort();
            int value = packet.reader().readInt();
            byte flag = packet.reader().readByte();
            // Option ids are their positions, 0 to count-1. The int value is set after
            // construction.
            options[i] = new DialogOption((short)i, optionKind, name, 0, 0, shortValue, flag);
            options[i].value = value;
         }

         DialogMenu menu = new DialogMenu();
         DialogOption holder;
         // Types 23 and 24 do not open a menu. They attach the options as children of one option
         // placed at the player's position.
         if(kind == 23) {
            (holder = new DialogOption((short)-1, (byte)4, Strings.menuTitle, GameScreen.player.posX, GameScreen.player.posY, (short)325, (byte)4)).children = options;
            GameScreen.addChar(holder);
         } else if(kind == 24) {
            (holder = new DialogOption((short)-1, (byte)4, Strings.menuTitle, GameScreen.player.posX, GameScreen.player.posY, (short)326, (byte)4)).children = options;
            GameScreen.addChar(holder);
         } else if(kind == 22) {
            menu.setup(kind, title, text, options, dialogId, GameScreen.player);
            Game.activeDialog = menu;
         } else {
            menu.setup(kind, title, text, options, dialogId);
            Game.showWindow(menu);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleNotice(Packet2 packet) {
      try {
         byte kind;
         if((kind = packet.reader().readByte()) != 0) {
            return;
         }

         short id = packet.reader().readShort();
         String name = packet.reader().readUTF();
         short time = packet.reader().readShort();
         byte count = 0;
         // The trailing byte is optional and defaults to 0.
         if(packet.reader().available() > 0) {
            count = packet.reader().readByte();
         }

         InboxMessage.add(id, (byte)3, name, Strings.noticeTitle, time, count);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleCharUpdate(Packet2 packet) {
      try {
         byte mode = packet.reader().readByte();
         short buffTypeId = packet.reader().readShort();
         short casterId = packet.reader().readShort();
         byte casterType = packet.reader().readByte();
         short slotIndex = packet.reader().readShort();
         short skillId = packet.reader().readShort();
         int duration = packet.reader().readInt();
         byte targetType = packet.reader().readByte();
         byte targetCount = packet.reader().readByte();
         Fighter caster;
         // Mode 1 also sets state on the caster, but never when the caster is the local player.
         if(mode == 1 && (caster = Fighter.findChar(casterId, casterType)) != null && caster != GameScreen.player) {
            caster.setState((byte)1, skillId, (short)0);
         }

         BuffEffect buff = new BuffEffect(buffTypeId);
         buff.setDuration(duration);
         buff.slotIndex = slotIndex;
         ObjectList targets = new ObjectList();

         for(int i = 0; i < targetCount; ++i) {
            Fighter target;
            // All targets share one buff object. A target id that is not found is skipped, so only
            // found fighters get the buff.
            if((target = Fighter.findChar(packet.reader().readShort(), targetType)) != null) {
               targets.add(target);
               if(target == GameScreen.player) {
                  // Only the local player's entry carries the attribute list. For other targets it
                  // is absent.
                  byte attrCount = packet.reader().readByte();

                  for(int j = 0; j < attrCount; ++j) {
                     InventorySlot attr = new InventorySlot(packet.reader().readByte(), packet.reader().readShort());
                     buff.vecInfoAtt.add(attr);
                  }
               }

               // Buff type 2057 also adds status 3, using the buff's amount.
               if(buff.typeId == 2057) {
                  target.setStatusEffect((short)3, buff.amount);
               }

               target.addBuff(buff);
            }
         }

         // Mode 3 gives the buff an area with a centre and a range, and every found target takes a
         // hit.
         if(packet.reader().readByte() == 3) {
            short areaX = packet.reader().readShort();
            short areaY = packet.reader().readShort();
            short areaRange = packet.reader().readShort();
            buff.hasArea = true;
            buff.areaX = areaX;
            buff.areaY = areaY;
            buff.areaRange = areaRange;

            for(int i = 0; i < targets.size(); ++i) {
               ((Fighter)targets.get(i)).applyHit();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleMapEnter(Packet2 packet) {
      try {
         // The world and map are cleared before any position is read, so the new coordinates are
         // applied to an empty map.
         ClientState.frame = 0;
         GameScreen.gameWorld.clear();
         Game.tileMap.prevState = Game.tileMap.state;
         GameScreen.clearMap();
         GameScreen.gameWorld.mode = packet.reader().readByte();
         byte mode = packet.reader().readByte();
         GameScreen.player.pendingAction = null;
         GameScreen.player.posX = packet.reader().readShort();
         GameScreen.player.posY = packet.reader().readShort();
         GameScreen.player.hp = packet.reader().readInt();
         GameScreen.player.mp = packet.reader().readInt();
         GameScreen.player.maxHp = packet.reader().readInt();
         GameScreen.player.maxMp = packet.reader().readInt();
         ClientState.mapType = packet.reader().readByte();
         ClientState.timeout = packet.reader().readShort();
         // The ready flag is set only after every field has been read. A short packet aborts
         // before entering the map.
         ClientState.ready = true;
         Game.gameScreen.enterMap(mode);
      } catch (Exception ignored) {
      }
   }

   public static void handleWearingSlots(Packet2 packet) {
      try {
         short charId = packet.reader().readShort();
         byte count = packet.reader().readByte();
         Fighter fighter;
         (fighter = Fighter.findChar(charId, (byte)0)).wearSlots = new short[count];

         for(int i = 0; i < count; ++i) {
            fighter.wearSlots[i] = packet.reader().readShort();
         }
      } catch (Exception ignored) {
      }
   }

   public static void handleByteBlob(Packet2 packet) {
      try {
         byte length;
         byte[] data = new byte[length = packet.reader().readByte()];

         for(int i = 0; i < length; ++i) {
            data[i] = packet.reader().readByte();
         }

         ByteBlob blob;
         (blob = new ByteBlob()).setData(data, (byte)0);
         Game.showWindow(blob);
      } catch (Exception ignored) {
      }
   }

   public static void handleLogout(Packet2 packet) {
      try {
         byte kind;
         if((kind = packet.reader().readByte()) != 0) {
            return;
         }

         String message = packet.reader().readUTF();
         Game.loginScreen.step = 0;
         Game.loginScreen.reset();
         Game.showMessage(message);
      } catch (Exception ignored) {
      }
   }

   public static void handleStatusUpdate2(Packet2 packet) {
      try {
         short charId = packet.reader().readShort();

         for(int i = 0; i < ListCharScreen.charList.size(); ++i) {
            Fighter character = (Fighter)ListCharScreen.charList.get(i);
            if(character.charId == charId) {
               // Only the character with a matching id consumes bytes. The time int is present
               // only when the flag is non-zero.
               character.buffFlag = packet.reader().readByte();
               if(character.buffFlag != 0) {
                  character.buffTime = packet.reader().readInt();
               } else {
                  character.buffTime = 0L;
               }
            }
         }
      } catch (Exception ignored) {
      }
   }

   public static void handleItemRemove(Packet2 packet) {
      try {
         Fighter fighter;
         // only characters outside the visible area are reset
         if((fighter = Fighter.findChar(packet.reader().readShort(), (byte)1)) == null || fighter.posX >= Arena.rect.x && fighter.posX <= Arena.rect.x + Layout.screenWidth) {
            return;
         }

         // The reset sets MP to 0 and drops the target.
         fighter.mp = 0;
         fighter.setTarget(null);
      } catch (Exception ignored) {
      }
   }


   /**
    * Shows one progress line for a monster kill count or an item count; other target types are
    * read and then ignored.
    */
   public static void showUnitStatus(Packet2 packet) {
      try {
         short targetId = packet.reader().readShort();
         byte targetType = packet.reader().readByte();
         short current = packet.reader().readShort();
         short required = packet.reader().readShort();
         Fonts font = Fonts.normal;
         // Bold marks a finished objective, for example 5/5 or 6/5; anything short of that stays
         // normal.
         if(current >= required) {
            font = Fonts.bold;
         }

         if(targetType == 1) {
            MonsterData monster = NpcObject.find(targetId);
            // The monster is looked up by the id as read; a null result throws and the line is
            // skipped.
            GameWorld.showLine((new StringBuffer(String.valueOf(Strings.monsterLabel))).append(" ").append(monster.name).append(": ").append(current).append("/").append(required).toString(), font);
         } else if(targetType == 5 && targetId < QuestCondition.names.length) {
            GameWorld.showLine((new StringBuffer(String.valueOf(Strings.itemLabel))).append(" ").append(QuestCondition.names[targetId]).append(": ").append(current).append("/").append(required).toString(), font);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Plays a one-off effect at the given point for a live fighter; unknown or dead fighters are
    * ignored without reading further.
    */
   public static void handleSkillUse(Packet2 packet) {
      try {
         short id = packet.reader().readShort();
         byte category = packet.reader().readByte();
         short x = packet.reader().readShort();
         short y = packet.reader().readShort();
         Fighter fighter;
         if((fighter = Fighter.findChar(id, category)) != null && !fighter.deadFlag) {
            GameScreen.addSkillEffect((short)56, 0, x, y, id, category, (byte)fighter.facing, fighter);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Fields are read in a fixed order and the skill payload is read only for a live fighter, so an
    * unknown fighter leaves the rest unread.
    */
   public static void handleSkillCast(Packet2 packet) {
      try {
         short id = packet.reader().readShort();
         byte category = packet.reader().readByte();
         ObjectList sources = new ObjectList();
         ObjectList targets = new ObjectList();
         Fighter fighter;
         if((fighter = Fighter.findChar(id, category)) != null && !fighter.deadFlag) {
            short skillId = packet.reader().readShort();
            SpawnEntry source = new SpawnEntry(fighter.charId, fighter.spawnIndex);
            short skillArg = packet.reader().readShort();
            byte mode = packet.reader().readByte();
            switch(skillId) {
            // This skill only plays an effect and reads nothing after the mode byte.
            case 10014:
               GameScreen.addSkillEffect((short)69, 0, 0, 0, id, category, (byte)fighter.facing, fighter);
               return;
            case 10016:
               // Two shorts are skipped so the point count and point list line up with the stream.
               packet.reader().readShort();
               packet.reader().readShort();
               byte pointCount = packet.reader().readByte();

               // One effect is spawned per point, for example 3 points give 3 effects, all facing
               // the caster's direction.
               for(int index = 0; index < pointCount; ++index) {
                  Shot point = new Shot(packet.reader().readShort(), packet.reader().readShort());
                  GameScreen.addSkillEffect((short)70, 0, point.x, point.y, id, category, (byte)fighter.facing, fighter);
               }

               return;
            default:
               // Only modes 0 and 2 pass through; any other value is treated as 0.
               if(mode != 0 && mode != 2) {
                  mode = 0;
               }

               Packet action;
               (action = new Packet((short)-1, skillId)).addEffect(2, 0, skillArg);
               short targetX = packet.reader().readShort();
               short targetY = packet.reader().readShort();
               byte targetCount = packet.reader().readByte();

               for(int index = 0; index < targetCount; ++index) {
                  targets.add(new Shot(packet.reader().readShort(), packet.reader().readShort()));
               }

               // Targets are read in full before the action is configured, since the count byte
               // decides how many pairs follow.
               action.configureTargets(targetX, targetY, targets, mode);
               sources.add(source);
               fighter.onAttacked(action, sources);
               return;
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Applies a new HP value for a live fighter and floats the change above it before storing the
    * value.
    */
   public static void updateHpEffect(Packet2 packet) {
      try {
         short id = packet.reader().readShort();
         byte category = packet.reader().readByte();
         int hp = packet.reader().readInt();
         int maxHp = packet.reader().readInt();
         short effectId = packet.reader().readShort();
         short effectArg = packet.reader().readShort();
         Fighter fighter;
         if((fighter = Fighter.findChar(id, category)) != null && !fighter.deadFlag) {
            fighter.maxHp = maxHp;
            // The delta must be built before fighter.hp is overwritten; a loss such as 80 to 50
            // shows "-30" and a gain shows "+20", while no change shows nothing.
            String delta = (new StringBuffer()).append(hp - fighter.hp).toString();
            if(hp > fighter.hp) {
               delta = (new StringBuffer("+")).append(hp - fighter.hp).toString();
            }

            if(hp - fighter.hp != 0) {
               // The text sits three quarters of the height above the position; with integer
               // division a height of 10 gives 10/4*3 = 6.
               GameScreen.addNumber(delta, fighter.posX, fighter.posY - fighter.bodyHeight / 4 * 3, (byte)3);
            }

            fighter.hp = hp;
            // -1 means no hit effect to play.
            if(effectId != -1) {
               fighter.addEffect(effectId, effectArg);
            }

            if(fighter == GameScreen.player) {
               ClientState.getInstance().sendPosition((short)fighter.posX, (short)fighter.posY);
            }

         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Everything left in the packet after the name is taken as the file body, so this must be the
    * last field.
    */
   public static void receiveFileData(Packet2 packet) {
      try {
         // The counter goes up even when reading fails afterwards.
         ++MessageBox.counter;
         String name = packet.reader().readUTF();
         byte[] data = new byte[packet.reader().available()];
         packet.reader().read(data);
         EventLog2.instance.add(new LogEvent(name, data));
      } catch (Exception e) {
         ;
      }

   }

   public static void showNotice(Packet2 packet) {
      try {
         String message = packet.reader().readUTF();

         // Known messages are replaced by the entry that follows them
         for(int index = 0; index + 1 < Strings.questMessages.length; index += 2) {
            // compareTo returning 0 is an exact, case-sensitive match; a null entry in the table
            // throws and the notice is never shown.
            if(message.compareTo(Strings.questMessages[index]) == 0) {
               // A matching key is replaced by the entry after it, so the table is read as
               // key/value pairs.
               message = Strings.questMessages[index + 1];
               break;
            }
         }

         MessageBox.show((new StringBuffer(String.valueOf(Strings.messagePrefix))).append(message).toString());
         // The short after the message is read only after the box is shown, so a packet that ends
         // early still shows the text but leaves the state unset.
         MessageBox.setState(0, packet.reader().readShort());
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Shows the loading text, snapshots the event log into the message box, then resets the screen
    * stack; the snapshot is taken before the reset.
    */
   public static void resetSession() {
      try {
         MessageBox.show(Strings.loadingText);
         MessageBox.state = 3;
         MessageBox.source = EventLog2.instance.snapshot();
         Game.closeAll();
      } catch (Exception e) {
         ;
      }

   }

   public static void handleSelectionList(Packet2 packet) {
      try {
         byte count;
         // A zero or negative count closes the list and clears both selections without reading
         // more.
         if((count = packet.reader().readByte()) <= 0) {
            GameWorld.listOpen = false;
            Player.lastIndex = -1;
            GameWorld.listIndex = -1;
         } else {
            GameWorld.listOpen = true;
            Player.lastIndex = -1;
            // The array is sized from the count byte, so at most 127 cooldowns are read.
            Player.buffCooldowns = new short[count];

            for(int index = 0; index < count; ++index) {
               Player.buffCooldowns[index] = packet.reader().readShort();
            }

            // The list timer restarts at 30 each time a non-empty list arrives.
            GameWorld.listTimer = 30;
            GameWorld.listIndex = -1;
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Builds a fighter from a fixed field order; every read must stay in this order or all later
    * fields shift.
    */
   public final void readPlayerInfo(Packet2 packet) {
      try {
         Fighter fighter;
         (fighter = new Fighter()).name = packet.reader().readUTF();
         fighter.maxHp = packet.reader().readInt();
         fighter.mp = packet.reader().readInt();
         fighter.hp = packet.reader().readInt();
         fighter.exp = packet.reader().readInt();
         fighter.mapId = packet.reader().readShort();
         fighter.job = packet.reader().readShort();
         fighter.setClass(packet.reader().readShort());
         fighter.setRank(packet.reader().readShort());
         short titleId;
         // A negative title id means no title, and the level and name fields are then absent.
         if((titleId = packet.reader().readShort()) >= 0) {
            fighter.titleInfo = new FriendInfo();
            fighter.titleInfo.titleId = titleId;
            fighter.titleInfo.titleLevel = packet.reader().readShort();
            String titleName = GameMidlet.convertText(packet.reader().readUTF());
            fighter.titleInfo.titleName = titleName;
         }

         byte slotCount;
         short[] slots = new short[slotCount = packet.reader().readByte()];

         // Every slot starts at -1 so slots with no entry keep that as the empty marker.
         for(int index = 0; index < slots.length; ++index) {
            slots[index] = -1;
         }

         for(int index = 0; index < slotCount; ++index) {
            // Only a present flag of 1 is followed by an NPC record and a slot value; any other
            // flag means the slot is empty.
            if(packet.reader().readByte() == 1) {
               NpcDef npc = readNpc(packet);
               // NPCs are keyed by the slot index as a string, for example slot 2 under "2".
               fighter.npcMap.put((new StringBuffer()).append(index).toString(), npc);
               slots[index] = packet.reader().readShort();
            }
         }

         fighter.setSlots(slots);
         // The stance short is always read, but is applied only when the flag is 0.
         byte stanceFlag = packet.reader().readByte();
         short stance = packet.reader().readShort();
         if(stanceFlag == 0) {
            fighter.stance = stance;
         }

         fighter.weaponType = packet.reader().readByte();
         // The fighter is handed over through the game queue rather than applied here.
         Game.enqueue(new ActorUpdate(fighter));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The remainder of the packet is passed on as one compressed block.
    */
   public static void loadCompressedData(Packet2 packet) {
      try {
         byte[] data = new byte[packet.reader().available()];
         packet.reader().read(data);
         DataLoader.load(data, true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void updatePlayerValue(Packet2 packet) {
      try {
         GameScreen.player.coins = packet.reader().readInt();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * While the game is frozen or the camera paused the packet is left unread and ignored.
    */
   public static void handleDialogState(Packet2 packet) {
      if(!Game.frozen && !Camera.paused) {
         try {
            byte state = packet.reader().readByte();
            byte detail = packet.reader().readByte();
            // A negative state clears the target and skips the detail handling.
            if(state < 0) {
               GameScreen.overlayTop = null;
               return;
            }

            GameScreen.overlayTop = new MapTarget(state, detail);
            // State 9 opens the menu when one exists and pauses the camera, which makes this
            // handler ignore later packets until the pause is lifted elsewhere.
            if(state == 9) {
               if(Game.activeMenu != null) {
                  Game.activeMenu.open();
               }
               Camera.paused = true;
            } else if(state == 8) {
               if(Game.activeMenu != null) {
                  Game.activeMenu.close();
               }
            } else if(state == 1 && Game.activeMenu != null) {
               Game.activeMenu.refresh();
            }
         } catch (Exception e) {
            ;
         }

      }
   }

   /**
    * Action 7 always builds a fresh ExtraData; any other action creates one only when none exists,
    * so the later branches can use it directly.
    */
   public final void handleMenuMessage(Packet2 packet) {
      try {
         byte action;
         if((action = packet.reader().readByte()) != 7 && ExtraData.current == null) {
            ExtraData.current = new ExtraData((byte)5);
         }

         String text;
         Actor slotItem;
         if(action == 0) {
            Game.showMessage(packet.reader().readUTF());
         } else if(action == 1) {
            text = packet.reader().readUTF();
            int firstPrice = packet.reader().readInt();
            short secondPrice = packet.reader().readShort();
            // This id is kept in a static so the button callbacks on this object can read it
            // after the menu closes.
            pendingReplyId = packet.reader().readShort();
            ObjectList buttons = new ObjectList();
            // A price button is added only when its price is positive; cancel is always last.
            if(firstPrice > 0) {
               Button firstButton;
               (firstButton = new Button((new StringBuffer(String.valueOf(firstPrice))).toString(), 1, 1, this)).setStyle(Assets.buttonFont, 1, 0, 0);
               buttons.add(firstButton);
            }

            if(secondPrice > 0) {
               Button secondButton;
               (secondButton = new Button((new StringBuffer(String.valueOf(secondPrice))).toString(), 1, 2, this)).setStyle(Assets.buttonFont, 1, 1, 0);
               buttons.add(secondButton);
            }

            buttons.add(new Button(Strings.cancel, 1, 0, this));
            Game.showConfirm(text, buttons, false);
         } else if(action == 2) {
            text = packet.reader().readUTF();
            ExtraData.current.text = text;
            ExtraData.current.mode = 1;
         } else if(action == 3) {
            text = packet.reader().readUTF();
            ExtraData.current.text = text;
            ExtraData.current.mode = 2;
         } else {
            Actor found;
            byte flag;
            short itemId;
            if(action == 4) {
               if((found = Actor.find((byte)3, packet.reader().readShort(), Player.inventory)) != null) {
                  slotItem = new Actor((byte)3, found.itemId, found.itemSub, (short)1, found.grade, found.bound);
                  ExtraData.slots[0] = slotItem;
                  ExtraData.refresh();
               }

               ExtraData.current.update();
            } else if(action == 5) {
               flag = packet.reader().readByte();
               itemId = packet.reader().readShort();
               if(flag == 0) {
                  ExtraData.slots[1] = null;
                  // Clearing the material resets the slot limit to 1.
                  ExtraData.slotLimit = 1;
               } else {
                  Actor material;
                  if((material = Actor.find((byte)7, itemId, Player.inventory)) != null) {
                     // Kind 4 allows 10 and kind 2 allows 20; any other kind keeps the previous
                     // limit.
                     if(material.kind == 4) {
                        ExtraData.slotLimit = 10;
                     } else if(material.kind == 2) {
                        ExtraData.slotLimit = 20;
                     }

                     found = new Actor((byte)7, material.itemId, material.itemSub, (short)1, material.grade, material.bound);
                     ExtraData.slots[1] = found;
                  }
               }

               ExtraData.current.update();
            } else if(action == 6) {
               flag = packet.reader().readByte();
               itemId = packet.reader().readShort();
               if(flag == 0) {
                  ExtraData.slots[2] = null;
               } else if((found = Actor.find((byte)7, itemId, Player.inventory)) != null) {
                  slotItem = new Actor((byte)7, found.itemId, found.itemSub, (short)1, found.grade, found.bound);
                  ExtraData.slots[2] = slotItem;
               }

               ExtraData.current.update();
            } else if(action == 7) {
               ExtraData.current = new ExtraData((byte)5);
               ExtraData.current.addButtons();
               ExtraData.current.show(Game.gameScreen);
            } else if(action == 15) {
               // The view is created once and reused across packets.
               if(MenuView.instance == null) {
                  MenuView.instance = new MenuView();
               }

               MenuView.instance.show(Game.gameScreen);
            } else if(action == 16 || action == 17) {
               text = packet.reader().readUTF();
               // Replies assume the view was already opened by action 15.
               MenuView.instance.showReply(action, text);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same layout as handleMenuMessage but for mode 15, with button group 12 and extra material
    * slots 4, 5 and 3.
    */
   public final void handleMenuUpdate(Packet2 packet) {
      try {
         byte action;
         if((action = packet.reader().readByte()) != 7 && ExtraData.current == null) {
            ExtraData.current = new ExtraData((byte)15);
         }

         String text;
         Actor slotItem;
         if(action == 0) {
            Game.showMessage(packet.reader().readUTF());
         } else if(action == 1) {
            text = packet.reader().readUTF();
            int firstPrice = packet.reader().readInt();
            short secondPrice = packet.reader().readShort();
            pendingReplyId = packet.reader().readShort();
            ObjectList buttons = new ObjectList();
            if(firstPrice > 0) {
               Button firstButton;
               (firstButton = new Button((new StringBuffer(String.valueOf(firstPrice))).toString(), 12, 1, this)).setStyle(Assets.buttonFont, 1, 0, 0);
               buttons.add(firstButton);
            }

            if(secondPrice > 0) {
               Button secondButton;
               (secondButton = new Button((new StringBuffer(String.valueOf(secondPrice))).toString(), 12, 2, this)).setStyle(Assets.buttonFont, 1, 1, 0);
               buttons.add(secondButton);
            }

            buttons.add(new Button(Strings.cancel, 1, 0, this));
            Game.showConfirm(text, buttons, false);
         } else if(action == 2) {
            text = packet.reader().readUTF();
            ExtraData.current.text = text;
            ExtraData.current.mode = 1;
         } else if(action == 3) {
            text = packet.reader().readUTF();
            ExtraData.current.text = text;
            ExtraData.current.mode = 2;
         } else {
            Actor found;
            byte flag;
            short itemId;
            if(action == 4) {
               if((found = Actor.find((byte)3, packet.reader().readShort(), Player.inventory)) != null) {
                  slotItem = new Actor((byte)3, found.itemId, found.itemSub, (short)1, found.grade, found.bound);
                  ExtraData.slots[0] = slotItem;
               }

               // The two material pairs are read even when the main item is not found, keeping the
               // stream aligned.
               itemId = packet.reader().readShort();
               short firstAmount = packet.reader().readShort();
               // Definitions are looked up by the id as a decimal string; an unknown id gives null
               // and leaves its slot unset.
               Actor firstDef = (Actor)Actor.itemTable.get((new StringBuffer()).append(itemId).toString());
               Actor firstMaterial;
               if(firstDef != null) {
                  (firstMaterial = new Actor((byte)7, firstDef.itemSub, itemId)).amount = firstAmount;
                  ExtraData.slots[4] = firstMaterial;
               }
               itemId = packet.reader().readShort();
               short secondAmount = packet.reader().readShort();
               Actor secondDef = (Actor)Actor.itemTable.get((new StringBuffer()).append(itemId).toString());
               Actor secondMaterial;
               if(secondDef != null) {
                  (secondMaterial = new Actor((byte)7, secondDef.itemSub, itemId)).amount = secondAmount;
                  ExtraData.slots[5] = secondMaterial;
               }
            } else if(action == 5) {
               flag = packet.reader().readByte();
               itemId = packet.reader().readShort();
               if(flag == 0) {
                  ExtraData.slots[1] = null;
                  ExtraData.slotLimit = 1;
               } else {
                  Actor material;
                  if((material = Actor.find((byte)7, itemId, Player.inventory)) != null) {
                     if(material.kind == 4) {
                        ExtraData.slotLimit = 10;
                     } else if(material.kind == 2) {
                        ExtraData.slotLimit = 20;
                     }

                     found = new Actor((byte)7, material.itemId, material.itemSub, (short)1, material.grade, material.bound);
                     ExtraData.slots[1] = found;
                  }
               }

               ExtraData.current.update();
            } else if(action == 6) {
               flag = packet.reader().readByte();
               itemId = packet.reader().readShort();
               // This variant carries an amount byte that is read whatever the flag, so the stream
               // stays aligned.
               byte amount = packet.reader().readByte();
               if(flag == 0) {
                  ExtraData.slots[2] = null;
               } else if((found = Actor.find((byte)7, itemId, Player.inventory)) != null) {
                  slotItem = new Actor((byte)7, found.itemId, found.itemSub, (short)1, found.grade, found.bound);
                  slotItem.amount = amount;
                  ExtraData.slots[2] = slotItem;
               }

               ExtraData.current.update();
            } else if(action == 14) {
               flag = packet.reader().readByte();
               itemId = packet.reader().readShort();
               if(flag == 0) {
                  ExtraData.slots[3] = null;
               } else if((found = Actor.find((byte)7, itemId, Player.inventory)) != null) {
                  slotItem = new Actor((byte)7, found.itemId, found.itemSub, (short)1, found.grade, found.bound);
                  ExtraData.slots[3] = slotItem;
               }

               ExtraData.current.update();
            } else if(action == 7) {
               ExtraData.current = new ExtraData((byte)15);
               ExtraData.current.show(Game.gameScreen);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The first byte picks the sub-protocol: 0 for the gauge, 1 for the item menu; other values are
    * ignored.
    */
   public final void handleTradeMessage(Packet2 packet) {
      try {
         byte kind;
         if((kind = packet.reader().readByte()) == 0) {

            try {
               byte action;
               // Action 3 always rebuilds the gauge; other actions create one only if missing.
               if((action = packet.reader().readByte()) != 3 && Gauge.instance == null) {
                  Gauge.instance = new Gauge((byte)0);
               }

               if(action == 0) {
                  short itemId = packet.reader().readShort();
                  byte itemType = packet.reader().readByte();
                  short count = packet.reader().readShort();
                  Actor found;
                  if((found = Actor.find(itemType, itemId, Player.inventory)) != null) {
                     byte grade = found.grade;
                     // Only type 3 items keep their own grade; all others are shown at grade 5.
                     if(itemType != 3) {
                        grade = 5;
                     }

                     Actor slotItem = new Actor(itemType, found.itemId, found.itemSub, count, grade, found.bound);
                     ExtraData.slots[0] = slotItem;
                     ExtraData.slots[1] = null;
                  }
               } else if(action == 1) {
                  String label = packet.reader().readUTF();
                  Gauge.instance.label = label;
                  short itemId = packet.reader().readShort();
                  byte itemType = packet.reader().readByte();
                  short count = packet.reader().readShort();
                  Actor found;
                  if((found = Actor.find(itemType, itemId, Player.inventory)) != null) {
                     byte grade = found.grade;
                     if(itemType != 3) {
                        grade = 5;
                     }

                     // Unlike action 0, this copy keeps the found item's own type id.
                     Actor slotItem = new Actor(found.category, found.itemId, found.itemSub, count, grade, found.bound);
                     ExtraData.slots[1] = slotItem;
                     ExtraData.slots[1].selected = true;
                     Gauge.instance.state = 1;
                     return;
                  }
               } else {
                  if(action == 3) {
                     Gauge.instance = new Gauge((byte)0);
                     Gauge.instance.show(Game.gameScreen);
                     return;
                  }

                  if(action == 2) {
                     Game.showMessage(packet.reader().readUTF());
                     return;
                  }
               }
            } catch (Exception e) {
               ;
            }

         } else if(kind == 1) {

            try {
               byte action;
               if((action = packet.reader().readByte()) == 0) {
                  String title = packet.reader().readUTF();
                  byte itemCount;
                  // The array is sized from a signed byte; each entry starts as a blank actor so
                  // unknown ids still leave a filled slot.
                  Actor[] items = new Actor[itemCount = packet.reader().readByte()];

                  for(int index = 0; index < itemCount; ++index) {
                     items[index] = new Actor();
                     short itemId = packet.reader().readShort();
                     byte itemType = packet.reader().readByte();
                     short count = packet.reader().readShort();
                     Actor itemDef = null;
                     // Definitions are looked up only for type 7; other types stay blank.
                     if(itemType == 7) {
                        itemDef = (Actor)Actor.itemTable.get((new StringBuffer()).append(itemId).toString());
                     }

                     if(itemDef != null) {
                        byte grade = itemDef.grade;
                        if(itemType != 3) {
                           grade = 5;
                        }

                        items[index] = new Actor(itemType, itemDef.itemId, itemDef.itemSub, count, grade, itemDef.bound);
                     }
                  }

                  if(ItemMenu.instance == null) {
                     ItemMenu.instance = new ItemMenu();
                  }

                  ItemMenu.instance.setItems(title, items);
                  ItemMenu.instance.show(Game.gameScreen);
               } else if(action == 1) {
                  Game.resetPanel();
                  int special = 0;
                  packet.reader().readUTF();
                  short itemId = packet.reader().readShort();
                  byte itemType;
                  // Type 7 with id 8 is flagged as special for the item view.
                  if((itemType = packet.reader().readByte()) == 7 && itemId == 8) {
                     special = 1;
                  }

                  short count = packet.reader().readShort();
                  Actor itemDef = null;
                  Actor item = null;
                  if(itemType == 7) {
                     itemDef = (Actor)Actor.itemTable.get((new StringBuffer()).append(itemId).toString());
                  }

                  if(itemDef != null) {
                     byte grade = itemDef.grade;
                     if(itemType != 3) {
                        grade = 5;
                     }

                     item = new Actor(itemType, itemDef.itemId, itemDef.itemSub, count, grade, itemDef.bound);
                  }

                  if(ItemMenu.instance == null) {
                     ItemMenu.instance = new ItemMenu();
                  }

                  // Nothing opens when the item has no definition.
                  if(item != null) {
                     ItemMenu.instance.openItem(item, (byte)special);
                     return;
                  }
               } else if(action == 2) {
                  Game.showMessage(packet.reader().readUTF());
                  return;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      } catch (Exception e) {
         ;
      }

   }


    public final void handleSceneUpdate(Packet2 packet) {
        try {
            byte action = packet.reader().readByte();
            byte from = packet.reader().readByte();
            // Every action except 0 (including 5 and 6, which never use it) makes sure a
            // TradeWindow exists, so later branches can dereference TradeWindow.instance without a
            // null check.
            if (action != 0 && TradeWindow.instance == null) {
                TradeWindow.instance = new TradeWindow((byte) 6);
            }
            // Action 0 always replaces any existing window with a fresh one, discarding offers and
            // states from an earlier trade.
            if (action == 0) {
                String username = packet.reader().readUTF();
                TradeWindow window = new TradeWindow((byte) 6);
                TradeWindow.instance = window;
                window.remotePlayer.name = username;
                window.phase = 0;
                // When online the window starts with item 0 selected and laid out; when offline
                // confirmIndex is -1 and the layout step is skipped.
                if (Game.isOnline()) {
                    window.confirmIndex = 0;
                } else {
                    window.confirmIndex = -1;
                }
                if (window.confirmIndex >= 0) {
                    window.layout((byte) 0);
                    window.reset();
                }
                TradeWindow.instance.show(Game.gameScreen);
                return;
            }
            if (action == 1) {
                byte type = packet.reader().readByte();
                // Type 6 is a gold offer and carries an int amount instead of an item; a 'from'
                // other than 0 or 1 consumes the amount and changes nothing.
                if (type == 6) {
                    int coins = packet.reader().readInt();
                    if (from == 0) {
                        TradeWindow.instance.localPlayer.gold = coins;
                        return;
                    }
                    if (from == 1) {
                        TradeWindow.instance.remotePlayer.gold = coins;
                        return;
                    }
                    return;
                }
                // hasItem doubles as the operation: 1 reads a full item record and adds it, 0
                // reads only an id and removes matching entries. Any other value leaves item null,
                // so nothing changes.
                byte hasItem = packet.reader().readByte();
                Actor item = null;
                // For hasItem 1 only types 3, 7 and 4 are decoded; any other type leaves item null
                // and its remaining bytes unread.
                if (hasItem == 1) {
                    if (type == 3) {
                        item = readNpc(packet);
                    }
                    if (type == 7) {
                        item = readSpell(packet, false);
                    }
                    if (type == 4) {
                        item = readItem(packet, false, type);
                    }
                } else if (hasItem == 0) {
                    short itemId = packet.reader().readShort();
                    // A removal needs only type and id to match entries, so the other fields are
                    // filled with fixed placeholder values.
                    item = new Actor(type, itemId, (short) 0, (short) 1, (byte) 0, (byte) 0);
                }
                if (item != null) {
                    TradeWindow window = TradeWindow.instance;
                    Fighter trader;
                    if (from == 0) {
                        trader = window.localPlayer;
                    } else {
                        trader = window.remotePlayer;
                    }
                    // hasItem 0 takes matching entries out of this side's offer, hasItem 1 adds the item
                    if (hasItem == 0) {
                        for (int j = 0; j < trader.trades.size(); j++) {
                            Actor entry;
                            // Deleting shifts later entries down one place, so j is stepped back
                            // to check the entry now at the same index. This removes every offered
                            // entry with the same id and type, not just the first.
                            if ((entry = (Actor) trader.trades.get(j)).itemId == item.itemId && entry.category == item.category) {
                                trader.trades.remove(entry);
                                j--;
                            }
                        }
                    } else if (hasItem == 1) {
                        trader.trades.add(item);
                    }
                    // Only a change to the local side's offer calls reset on the window.
                    if (from == 0) {
                        window.reset();
                    }
                    return;
                }
                return;
            }
            // Action 3 sets tradeState 1 and action 4 sets tradeState 2 for the side named by
            // 'from'; only the local side also swaps its button set.
            if (action == 3) {
                if (from == 0) {
                    TradeWindow.instance.localPlayer.tradeState = 1;
                    TradeWindow.instance.showMainButtons();
                    return;
                }
                if (from == 1) {
                    TradeWindow.instance.remotePlayer.tradeState = 1;
                    return;
                }
                return;
            }
            if (action == 4) {
                if (from == 0) {
                    TradeWindow.instance.localPlayer.tradeState = 2;
                    TradeWindow.instance.showConfirmButtons();
                    return;
                }
                if (from == 1) {
                    TradeWindow.instance.remotePlayer.tradeState = 2;
                    return;
                }
                return;
            }
            if (action == 2) {
                String status = packet.reader().readUTF();
                if (from == 0) {
                    TradeWindow.instance.localPlayer.pendingChat = status;
                    return;
                }
                if (from == 1) {
                    TradeWindow.instance.remotePlayer.pendingChat = status;
                    return;
                }
                return;
            }
            if (action == 5) {
                String reason = packet.reader().readUTF();
                Game.gameScreen.dismiss();
                Game.showMessage(reason);
                return;
            }
            if (action != 6) {
                return;
            }
            // Action 6 reads a short and then a string, and shows them as a notification with
            // category 4.
            InboxMessage.add(packet.reader().readShort(), (byte) 4, packet.reader().readUTF(), Strings.notifyTitle, 0, 0);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message string is always read before the type is checked, so every type, including
     * unknown ones, consumes it.
     */
    public static void handleConnect(Packet2 packet) {
        try {
            byte type = packet.reader().readByte();
            String message = packet.reader().readUTF();
            if (type == 0) {
                Game.showMessage(message);
                short entityType = packet.reader().readShort();
                DialogItem.dialogItem = new Actor((byte) 4, (short) -1, entityType);
                // The dialog item is always stored, but it opens right away only when the main
                // screen is showing.
                if (Game.currentScreen == Game.gameScreen) {
                    DialogItem.open = true;
                }
                return;
            }
            if (type == 1) {
                // Type 1 closes the current canvas content only on the main screen, then always
                // shows the message.
                if (Game.currentScreen == Game.gameScreen) {
                    Game.gameScreen.dismiss();
                }
                Game.showMessage(message);
                return;
            }
            if (type != 2) {
                return;
            }
            Game.showMessage(message);
            return;
        } catch (Exception ex) {
        }
    }

    public final void handleNpcSpeech(Packet2 packet) {
        try {
            short npcId = packet.reader().readShort();
            Fighter npc;
            // Speech for an NPC that is unknown or hidden is dropped before its text is read.
            if ((npc = Fighter.findChar(npcId, (byte) 2)) == null || npc.hiding) {
                return;
            }
            // The text is split on backspace characters into pages; the popup starts at page 0
            // and dialogPage tracks the page shown.
            Fighter.dialogPages = Fonts.split(packet.reader().readUTF(), "\b");
            Fighter.dialogPage = 0;
            ObjectList buttons = new ObjectList();
            buttons.add(new Button(Strings.buttonLabel, 3, npcId, this));
            Game.menu.showTalk(buttons, Fighter.dialogPages[0], npcId, (byte) 2, true, 2, false);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleBattleState(Packet2 packet) {
        try {
            byte state = packet.reader().readByte();
            // Zero or negative values end the state: input is enabled again and an effect spawns
            // 70 pixels above the local player, facing the same way.
            if (state <= 0) {
                Player.disabled = false;
                GameScreen.addSkillEffect((short) 84, 0, GameScreen.player.posX, GameScreen.player.posY - 70, (byte) GameScreen.player.facing, GameScreen.player);
                ResourceCache.sound.play("999");
                return;
            }
            ResourceCache.sound.play("999");
            // Entering the state halts local motion and clears queued ghost input before
            // Player.disabled takes effect, so movement that is already buffered does not replay.
            GameScreen.player.resetMotion();
            Player.disabled = true;
            Player.ghostInput.clear();
            ChatMessage chatMsg = new ChatMessage(Strings.chatTitle, (byte) 0);
            chatMsg.setContent(Assets.fontForColor(0));
            ChatState.send(chatMsg);
            ResourceCache.playEffect((short) 999, ResourceCache.sound, (short) 9000);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleEntityList2(Packet2 packet) {
        try {
            byte count = packet.reader().readByte();
            for (int i = 0; i < count; i++) {
                // Each record holds three shorts passed to Avatar, then a byte count of frame
                // shorts. A count of zero or less leaves the entity's frames unchanged.
                Avatar entity = new Avatar(packet.reader().readShort(), packet.reader().readShort(), packet.reader().readShort(), 0, (byte) 2);
                // connectTime ends up holding posY of the last entity in the list.
                connectTime = entity.posY;
                byte modCount;
                if ((modCount = packet.reader().readByte()) > 0) {
                    short[] mods = new short[modCount];
                    for (int j = 0; j < mods.length; j++) {
                        mods[j] = packet.reader().readShort();
                    }
                    entity.frames = mods;
                }
                GameScreen.addBoat(entity, false);
            }
            // While mounted, the first boat whose serverId matches the mount's serverId is removed
            // from the drawables.
            if (GameScreen.player.mount != null) {
                for (int k = 0; k < GameScreen.vecBoat.size(); k++) {
                    Avatar boat;
                    if ((boat = (Avatar) GameScreen.vecBoat.get(k)).charId == GameScreen.player.mount.charId) {
                        GameScreen.removeBoat(boat);
                        break;
                    }
                }
            }
            ResourceCache.sound.play(GameData.sounds[3]);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void refreshIfIdle() {
        try {
            // The flush happens only when Player.state is 0 or less and the local player is not
            // moving.
            if (Player.state > 0 || GameScreen.player.mode != 0) {
                return;
            }
            ClientState.getInstance().flush();
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleResourceRead(Packet2 packet) {
        try {
            // The buffer is sized from available() and takes whatever is left in the packet,
            // replacing any earlier contents.
            buffer = new byte[packet.reader().available()];
            packet.reader().read(buffer);
            return;
        } catch (Exception ex) {
        }
    }

    /**
     * This stores the token together with the current user type under "MAIN_frist_login". It then
     * wipes the stored user/pass, the login fields and the last-login record, so only the token
     * remains.
     */
    public static void saveCredentials(Packet2 packet) {
        try {
            String token = packet.reader().readUTF();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(token);
            dos.writeByte((byte) Game.userType);
            Rand.saveRecord("MAIN_frist_login", baos.toByteArray());
            dos.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            Game.loginScreen.userField.setString("");
            Game.loginScreen.passwordField.setString("");
            GameMidlet.deleteRecord("MAIN_user_last");
            DataSaver.lastLogin = "";
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleStringList2(Packet2 packet) {
        try {
            short id = packet.reader().readShort();
            String content = packet.reader().readUTF();
            // A negative count throws NegativeArraySizeException, which is caught and printed, and
            // no menu is built.
            String[] options = new String[packet.reader().readByte()];
            for (int i = 0; i < options.length; i++) {
                options[i] = packet.reader().readUTF();
            }
            Game.menu = Game.buildServerMenu(options, content, id);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This persists the received username and password and deletes the token record, which
     * reverses what saveCredentials does. It then shows both values on screen.
     */
    public static void showInfoMessage(Packet2 packet) {
        try {
            String username = packet.reader().readUTF();
            String password = packet.reader().readUTF();
            DataSaver.saveLogin(username, password);
            GameMidlet.deleteRecord("MAIN_frist_login");
            Game.showMessage(Strings.loginTitle + "\n" + Strings.userLabel + ": " + username + "\n" + Strings.passLabel + ": " + password);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleEffectUpdate2(Packet2 packet) {
        try {
            short effectId = packet.reader().readShort();
            byte state = packet.reader().readByte();
            // Effect updates received while another screen is active are dropped, not queued.
            if (Game.currentScreen == Game.gameScreen) {
                for (int i = 0; i < GameScreen.player.effects.size(); i++) {
                    ((Effect) GameScreen.player.effects.get(i)).apply(effectId, state);
                }
                return;
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleCounterUpdate(Packet2 packet) {
        try {
            // Counter types 0 to 3 each select one counter; any other value is read and ignored.
            byte counterType = packet.reader().readByte();
            int value = packet.reader().readInt();
            if (counterType == 0) {
                Counter.goldCounter.set(value);
            }
            if (counterType == 1) {
                Counter.expCounter.set(value);
            }
            if (counterType == 2) {
                Counter.honorCounter.set(value);
            }
            if (counterType != 3) {
                return;
            }
            Counter.dropCounter.set(value);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleItemUpdate2(Packet2 packet) {
        try {
            Fighter entity;
            // The entity id short is read before the class byte, in the order Java evaluates the
            // arguments, and this matches the wire order. When no entity matches, the buff list
            // stays unread.
            if ((entity = Fighter.findChar(packet.reader().readShort(), packet.reader().readByte())) != null) {
                short[] effects = new short[packet.reader().readByte()];
                for (int i = 0; i < effects.length; i++) {
                    effects[i] = packet.reader().readShort();
                }
                entity.buffIds = effects;
                // The buffs are copied to the mount only when the mount has the same serverId as
                // the entity.
                if (entity.mount != null && entity.mount.charId == entity.charId) {
                    entity.mount.applyBuffs(effects, entity.buffTime);
                }
                if (Game.currentScreen == Game.gameScreen) {
                    for (int j = 0; j < GameScreen.player.effects.size(); j++) {
                        ((Effect) GameScreen.player.effects.get(j)).refresh();
                    }
                    return;
                }
                return;
            }
            return;
        } catch (Exception ex) {
        }
    }

    public static void closeItemWindow() {
        // A negative pendingLevel means nothing is pending, so no message is sent.
        if (GameWorld.pendingLevel >= 0) {
            ClientState.getInstance().send((byte) 3);
        }
        ItemWindow.visible = false;
    }

    public static void handleCharacterClass(Packet2 packet) {
        try {
            byte state = packet.reader().readByte();
            if (Tutorial.instance == null) {
                Tutorial.instance = new Tutorial();
            }
            // State 3 replaces the tutorial character and assigns frame indices for class 1 to 5.
            // Other class ids keep the constructor's frames. Every state then passes through
            // advance.
            if (state == 3) {
                String classInfo = packet.reader().readUTF();
                byte classId = packet.reader().readByte();
                EntityFactory npc;
                (npc = new EntityFactory((short) 0, (byte) 0, classInfo, 0, 0)).classId = classId;
                Tutorial tutorial = Tutorial.instance;
                tutorial.character = npc;
                byte npcClass = tutorial.character.classId;
                // per-class frame setup of the shown character
                switch (npcClass) {
                    case 1:
                        tutorial.character.standFrame = 0;
                        tutorial.character.moveFrame = 1;
                        tutorial.character.jumpFrame = -1;
                        tutorial.character.attackFrame = 3;
                        tutorial.character.hurtFrame = 4;
                        tutorial.character.effectId = -1;
                        break;
                    case 2:
                        tutorial.character.standFrame = 0;
                        tutorial.character.moveFrame = 24;
                        tutorial.character.jumpFrame = -1;
                        tutorial.character.attackFrame = 26;
                        tutorial.character.hurtFrame = 27;
                        tutorial.character.effectId = 5;
                        break;
                    case 3:
                        tutorial.character.standFrame = 0;
                        tutorial.character.moveFrame = 28;
                        tutorial.character.jumpFrame = -1;
                        tutorial.character.attackFrame = 30;
                        tutorial.character.hurtFrame = 31;
                        tutorial.character.effectId = 180;
                        break;
                    case 4:
                        tutorial.character.standFrame = 0;
                        tutorial.character.moveFrame = 32;
                        tutorial.character.jumpFrame = -1;
                        tutorial.character.attackFrame = 34;
                        tutorial.character.hurtFrame = 35;
                        tutorial.character.effectId = 6;
                        break;
                    case 5:
                        tutorial.character.standFrame = 0;
                        tutorial.character.moveFrame = 36;
                        tutorial.character.jumpFrame = -1;
                        tutorial.character.attackFrame = 38;
                        tutorial.character.hurtFrame = 39;
                        tutorial.character.effectId = 7;
                        break;
                    default:
                        break;
                }
            } else if (state == 4) {
                // Result 0 marks the tutorial done; any other value marks it skipped.
                if (packet.reader().readByte() == 0) {
                    Tutorial.instance.done = true;
                } else {
                    Tutorial.instance.skipped = true;
                }
            } else if (state == 6) {
                String lineText = packet.reader().readUTF();
                Tutorial.instance.showLine(lineText);
            } else if (state == 0) {
                Tutorial.instance.step = packet.reader().readShort();
            }
            Tutorial.instance.advance(state);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleNameUpdate(Packet2 packet) {
        try {
            short npcId = packet.reader().readShort();
            Fighter npc;
            if ((npc = Fighter.findChar(npcId, (byte) 2)) == null) {
                return;
            }
            npc.tooltip = packet.reader().readUTF();
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleNotice2(Packet2 packet) {
        try {
            String text = packet.reader().readUTF();
            NoticeWindow notice = new NoticeWindow(text, 0, 0, 7);
            ItemWindow.show(notice);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleInventory(Packet2 packet) {
        try {
            // The bonus is reset before the rebuild, so it stays 0 unless a kind 25 slot arrives.
            // If several arrive, the last one wins.
            Player.baseBonus = 0;
            GameScreen.player.inventory.clear();
            byte count = packet.reader().readByte();
            for (int i = 0; i < count; i++) {
                InventorySlot slot = new InventorySlot(packet.reader().readByte(), packet.reader().readShort());
                GameScreen.player.inventory.add(slot);
                if (slot.kind == 25) {
                    Player.baseBonus = (short) slot.amount;
                }
            }
            Player.updateBonus();
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleStatsUpdate(Packet2 packet) {
        try {
            GameScreen.player.coins = packet.reader().readInt();
            GameScreen.player.stats[0] = packet.reader().readInt();
            GameScreen.player.stats[1] = packet.reader().readInt();
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleQuestUpdate(Packet2 packet) {
        try {
            byte mode;
            // Every mode except 0 needs an existing Gauge; without one the packet is dropped
            // unread.
            if ((mode = packet.reader().readByte()) != 0 && Gauge.instance == null) {
                return;
            }
            if (mode == 0) {
                byte gaugeType = packet.reader().readByte();
                Gauge.instance = new Gauge(gaugeType);
                Gauge.instance.show(Game.gameScreen);
                return;
            }
            if (mode == 1) {
                int slotIndex = 0;
                short itemId = packet.reader().readShort();
                byte kind = packet.reader().readByte();
                // Gauge modes 1, 10 and 11 put non-kind-3 items into hotbar slot 1. Everything
                // else goes into slot 0.
                if ((Gauge.instance.mode == 1 || Gauge.instance.mode == 10 || Gauge.instance.mode == 11) && kind != 3) {
                    slotIndex = 1;
                }
                short amount = packet.reader().readShort();
                Actor item;
                if ((item = Actor.find(kind, itemId, Player.inventory)) != null) {
                    byte quality = item.grade;
                    // Only kind 3 keeps its own quality; every other kind is shown with quality
                    // 5.
                    if (kind != 3) {
                        quality = 5;
                    }
                    Actor hotbarItem = new Actor(kind, item.itemId, item.itemSub, amount, quality, item.bound);
                    hotbarItem.effect = item.effect;
                    Hotbar.slots[slotIndex] = hotbarItem;
                }
                Gauge.instance.refresh();
                return;
            }
            if (mode == 2) {
                short itemId = packet.reader().readShort();
                byte kind = packet.reader().readByte();
                for (int i = 0; i < Hotbar.slots.length; i++) {
                    // This clears every hotbar slot that holds this id and kind, not just the
                    // first match.
                    if (Hotbar.slots[i] != null && Hotbar.slots[i].itemId == itemId && Hotbar.slots[i].category == kind) {
                        Hotbar.slots[i] = null;
                    }
                }
                return;
            }
            if (mode == 3) {
                String text = packet.reader().readUTF();
                Game.showMessage(text);
                return;
            }
            if (mode == 4) {
                String text = packet.reader().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = text;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 5) {
                String text = packet.reader().readUTF();
                Gauge.instance.reset();
                // This short is read only to move past it; its value is not used.
                packet.reader().readShort();
                short itemId = packet.reader().readShort();
                short rate = packet.reader().readShort();
                byte kind;
                Actor found;
                // The slot 1 item is placed only when the inventory holds the item and the rate is
                // positive. The text and state are set either way.
                if ((found = Actor.find(kind = packet.reader().readByte(), itemId, Player.inventory)) != null && rate > 0) {
                    Actor item = new Actor(kind, found.itemId, found.itemSub, rate, found.grade, found.bound);
                    item.equipped = true;
                    Hotbar.slots[1] = item;
                }
                Gauge.instance.text = text;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 6) {
                String text = packet.reader().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = text;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 7) {
                String text = packet.reader().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = text;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 20 || mode == 21 || mode == 22 || mode == 23) {
                String resultText = packet.reader().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = resultText;
                // Modes 20 and 22 set state 1, modes 21 and 23 set state 3.
                if (mode == 20 || mode == 22) {
                    Gauge.instance.state = 1;
                    return;
                }
                Gauge.instance.state = 3;
                return;
            }
            if (mode == 25) {
                String text = packet.reader().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = text;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 28 || mode == 29) {
                int slotOffset = 0;
                // Mode 28 fills hotbar slot 0 and mode 29 fills slot 1; the rank is stored even
                // when the item is missing.
                if (mode == 29) {
                    slotOffset = 1;
                }
                short itemId = packet.reader().readShort();
                byte kind = packet.reader().readByte();
                short amount = packet.reader().readShort();
                byte rank = packet.reader().readByte();
                Actor item;
                if ((item = Actor.find(kind, itemId, Player.inventory)) != null) {
                    byte itemQuality = item.grade;
                    if (kind != 3) {
                        itemQuality = 5;
                    }
                    Actor hotbarItem = new Actor(kind, item.itemId, item.itemSub, amount, itemQuality, item.bound);
                    Hotbar.slots[slotOffset] = hotbarItem;
                }
                Gauge.instance.level = rank;
                return;
            }
            // Mode 25 is caught by the branch above, so this branch never runs.
            if (mode == 25) {
                String text = packet.reader().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = text;
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 27 || mode == 30) {
                String text = packet.reader().readUTF();
                Gauge.instance.reset();
                Gauge.instance.text = text;
                if (mode == 30) {
                    Gauge.instance.state = 3;
                    return;
                }
                Gauge.instance.state = 1;
                return;
            }
            if (mode == 31) {
                String text = packet.reader().readUTF();
                Gauge.instance.selectedId = packet.reader().readShort();
                Gauge.instance.reset();
                Gauge.instance.text = text;
                Gauge.instance.state = 1;
                return;
            }
            if (mode != 32) {
                return;
            }
            String text = packet.reader().readUTF();
            Gauge.instance.reset();
            Gauge.instance.text = text;
            Gauge.instance.state = 3;
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleDialogOpen2(Packet2 packet) {
        try {
            Game.openPrompt(packet.reader().readUTF(), true, packet.reader().readShort(), null);
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleTimeSettings(Packet2 packet) {
        try {
            GameData.zone = packet.reader().readByte();
            GameData.area = packet.reader().readByte();
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleSpriteState(Packet2 packet) {
        try {
            // Only update type 1 is handled; every other type is ignored before the rest is read.
            if (packet.reader().readByte() != 1) {
                return;
            }
            short entityId = packet.reader().readShort();
            byte entityType = packet.reader().readByte();
            int serverTime = packet.reader().readInt();
            Fighter entity;
            if ((entity = Fighter.findChar(entityId, entityType)) == null) {
                return;
            }
            // The first timing update for the local player moves Player.state from 0 to 1, and
            // later updates leave it alone.
            if (entity == GameScreen.player && Player.state == 0) {
                Player.state = 1;
            }
            entity.serverTime = serverTime;
            // Storing the local time next to the server time lets later code measure how much time
            // has passed since this tick.
            entity.lastTickTime = Game.currentTime;
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


  /**
   * Party update, selected by a leading type byte: 0 full member list, 1 and 3 set a member's
   * status to 1 or 2, 2 clear the party with a message. levelCap is read for every type before
   * branching. Exceptions are swallowed, so a short packet leaves the state partly updated.
   */
  public static void handlePartyUpdate(Packet2 packet) {
    try {
      byte type = packet.reader().readByte();
      levelCap = packet.reader().readShort();
      if (type == 0) {
        Party.isLeader = false;
        Party.members.clear();
        String title = packet.reader().readUTF();
        byte count = packet.reader().readByte();

        for(int i = 0; i < count; ++i) {
          short id = packet.reader().readShort();
          EntityInfo member = new EntityInfo(id);
          member.setInfo(packet.reader().readUTF(), packet.reader().readShort(), (byte)0, (byte)0);
          // The first member in the list is treated as leader: marked status 1, and the local
          // player becomes leader when their server id matches.
          if (i == 0) {
            member.status = 1;
            if (member.id == GameScreen.player.charId) {
              Party.isLeader = true;
            }
          }

          Party.members.add(member);
        }

        Party.current = new Party((byte)-4, Party.members, title);
        Party.current.open(Game.gameScreen);
      } else if (type == 1) {
        short id = packet.reader().readShort();
        // Status updates for an id not in the list are ignored.
        if (Party.members != null) {
          for(int i = 0; i < Party.members.size(); ++i) {
            EntityInfo member;
            if ((member = (EntityInfo)Party.members.get(i)).id == id) {
              member.status = 1;
              Party.current.refresh();
              return;
            }
          }

        }
      } else if (type == 2) {
        String text = packet.reader().readUTF();
        Party.members.clear();
        if (Game.currentScreen != Game.gameScreen) {
          Game.gameScreen.close();
        }

        Game.showMessage(text);
      } else {
        if (type != 3) {
          return;
        }
        short id = packet.reader().readShort();
        if (Party.members != null) {
          for(int i = 0; i < Party.members.size(); ++i) {
            EntityInfo member;
            if ((member = (EntityInfo)Party.members.get(i)).id == id) {
              member.status = 2;
              Party.current.refresh();
              return;
            }
          }
        }
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Level/event result. Types 0 and 3 load count resource blocks then a timer; 1, 2, 4 and 5 drop
   * the loaded assets and show a closing message. Field order must match the sender exactly since
   * fields are read sequentially.
   */
  public static void onLevelComplete(Packet2 packet) {
    try {
      byte type;
      if ((type = packet.reader().readByte()) == 0) {
        byte count = packet.reader().readByte();
        Background.setMode((byte)0);
        // The array is sized before loading, so a failing block leaves later entries null and the
        // timer unread.
        assets = new ResourceLoader[count];

        for(int i = 0; i < count; ++i) {
          byte[] data = readBlock(packet);
          assets[i] = ResourceLoader.fromBytes(data);
        }

        Background.timer = packet.reader().readInt();
        Background.mapId = Game.sceneMode;
        Player.selectedIndex = -1;
        Background.stage = 0;
      } else if (type == 1) {
        assets = null;
        GameWorld.showMessage(Strings.serverClosed, Fonts.messageFont);
        Player.selectedIndex = -1;
        Background.setMode((byte)1);
      } else if (type == 2) {
        assets = null;
        GameWorld.showMessage(Strings.serverKicked, Fonts.messageFont);
        Player.selectedIndex = -1;
        Background.setMode((byte)2);
      } else if (type == 3) {
        byte count = packet.reader().readByte();
        GameScreen.player.actionState = 1;
        assets = new ResourceLoader[count];

        for(int i = 0; i < count; ++i) {
          byte[] data = readBlock(packet);
          assets[i] = ResourceLoader.fromBytes(data);
        }

        Background.timer = packet.reader().readInt();
        Background.mapId = Game.sceneMode;
        Player.selectedIndex = -1;
        Background.stage = 0;
      } else if (type == 5) {
        assets = null;
        GameWorld.showMessage(Strings.eventClosed, Fonts.messageFont);
        Player.selectedIndex = -1;
        Cutscene.play((byte)3);
      } else if (type == 4) {
        assets = null;
        GameWorld.showMessage(Strings.eventEnded, Fonts.messageFont);
        Player.selectedIndex = -1;
        Cutscene.play((byte)2);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads one length-prefixed blob: a 4-byte int length, then that many bytes.
   */
  private static byte[] readBlock(Packet2 packet) throws Exception {
    int length = packet.reader().readInt();
    // Rejects a negative length or one larger than the bytes still unread, so a bad length cannot
    // allocate a huge array or read past the packet; the exception ends the whole sub-packet in
    // the caller.
    if (length < 0 || length > packet.reader().available()) {
      throw new Exception("Invalid block length: " + length);
    }
    byte[] data = new byte[length];
    // A single read() may return fewer bytes than requested; only the length check above keeps
    // this within the available data.
    packet.reader().read(data);
    return data;
  }

  /**
   * Coin and message updates. Types 0 and 2 fill the chat message, 3 the party message, 1 the coin
   * and gem totals, 4 and 5 a status line with two flag bytes. Unknown types are ignored.
   */
  public static void handleCoinUpdate(Packet2 packet) {
    try {
      byte type;
      if ((type = packet.reader().readByte()) == 0 || type == 2) {
        short fromId = packet.reader().readShort();
        String text = packet.reader().readUTF();
        GameWorld.chatMessage.setId(fromId);
        GameWorld.chatMessage.text = text;
        GameWorld.chatMessage.channel = type;
        return;
      }
      if (type == 1) {
        GameWorld.coins = packet.reader().readInt();
        GameWorld.gems = packet.reader().readInt();
        return;
      }
      if (type == 3) {
        short fromId = packet.reader().readShort();
        String text = packet.reader().readUTF();
        GameWorld.partyMessage.setId(fromId);
        GameWorld.partyMessage.text = text;
        GameWorld.partyMessage.channel = type;
        return;
      }
      if (type == 4) {
        GameWorld.chatMessage.channel = type;
        short fromId = packet.reader().readShort();
        byte duelStatus = packet.reader().readByte();
        byte duelKills  = packet.reader().readByte();
        GameWorld.chatMessage.setId(fromId);
        GameWorld.chatMessage.flagA = duelStatus;
        GameWorld.chatMessage.flagB = duelKills;
        return;
      }
      if (type == 5) {
        // Narrow screens (under 300 px) show type 5 with the type 4 layout and do not set
        // playerDied; the fields are still read so the stream stays aligned.
        if (Layout.screenWidth >= 300) {
          GameScreen.playerDied = true;
          GameWorld.chatMessage.channel = type;
        } else {
          GameWorld.chatMessage.channel = 4;
        }
        short fromId = packet.reader().readShort();
        byte reason  = packet.reader().readByte();
        byte level   = packet.reader().readByte();
        GameWorld.chatMessage.setId(fromId);
        GameWorld.chatMessage.flagA = reason;
        GameWorld.chatMessage.flagB = level;
        GameWorld.resultCode = packet.reader().readByte();
        return;
      }
      return;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void handleAreaEvent(Packet2 packet) {
    try {
      // updateBonus runs after the kind, base and levelBonus are all read, so it sees the new
      // levelBonus.
      Player.bonusKind = packet.reader().readShort();
      Player.baseBonus = packet.reader().readShort();
      Player.levelBonus = packet.reader().readShort();
      Player.updateBonus();
    } catch (Exception ex) {
    }
  }

  /**
   * Guild packets keyed by a type byte. Most sub-types need the local player's guild info; when it
   * is absent, types 1 to 4 send request 9 instead of reading, and the rest of the packet is left
   * unread.
   */
  public final void handleGuildPacket(Packet2 packet) {
    try {
      byte type;
      if ((type = packet.reader().readByte()) == 0) {
        if (GameScreen.player.titleInfo == null) {
          // Argument evaluation order reads the short before the UTF, matching the wire order.
          GameScreen.player.titleInfo = new FriendInfo(packet.reader().readShort(), packet.reader().readUTF());
        } else {
          GameScreen.player.titleInfo.id = packet.reader().readShort();
          GameScreen.player.titleInfo.title = packet.reader().readUTF();
        }
      } else if (type == 1) {
        if (GameScreen.player.titleInfo == null) {
          ClientState.getInstance().sendClanAction((byte)9, "", 0, (byte)0);
        } else {
          String name = packet.reader().readUTF();
          byte rank = packet.reader().readByte();
          EntityInfo member = TabPanel.findItemByName(name);
          if (member != null) {
            member.rank = rank;
            if (member.name.compareTo(GameScreen.player.name) == 0) {
              Player.guildRank = rank;
            }
          }
        }
      } else if (type == 2) {
        if (GameScreen.player.titleInfo == null) {
          ClientState.getInstance().sendClanAction((byte)9, "", 0, (byte)0);
        } else {
          FriendInfo info = GameScreen.player.titleInfo;
          short ownerId = packet.reader().readShort();
          String ownerName = packet.reader().readUTF();
          short icon = packet.reader().readShort();
          int stars = packet.reader().readInt();
          int score = packet.reader().readInt();
          byte memberRank = packet.reader().readByte();
          byte tier = packet.reader().readByte();
          int remaining = packet.reader().readInt();
          String guildName = packet.reader().readUTF();
          info.ownerId = ownerId;
          info.ownerName = ownerName;
          info.icon = icon;
          info.stars = stars;
          info.score = score;
          info.memberRank = memberRank;
          info.tier = tier;
          info.remaining = remaining;
          info.guildName = GameMidlet.fixText(guildName);
          // The panel is opened once; clanState 1 marks it as shown (the main menu's Clan entry
          // reopens it from then on) and -1 is set when the guild is left.
          if (Player.clanState == 0) {
            if (Game.tabPanel == null) {
              Game.tabPanel = new TabPanel(GameScreen.player.titleInfo);
            }

            Game.tabPanel.show(Game.gameScreen);
            Player.clanState = 1;
          }

          // These two fields follow the guild name and are read after the panel is opened, so
          // their order on the wire must stay after guildName.
          GameScreen.player.titleInfo.mode = packet.reader().readByte();
          GameScreen.player.titleInfo.stamp = packet.reader().readInt();
        }
      } else if (type == 3) {
        if (GameScreen.player.titleInfo == null) {
          ClientState.getInstance().sendClanAction((byte)9, "", 0, (byte)0);
        } else {
          byte count = packet.reader().readByte();

          for(int i = 0; i < count; ++i) {
            handleEntityUpdate2(packet);
          }

          Ticker.countdown = 10;
        }
      } else if (type == 4) {
        if (GameScreen.player.titleInfo == null) {
          ClientState.getInstance().sendClanAction((byte)9, "", 0, (byte)0);
        } else {
          short bonusA = packet.reader().readShort();
          short bonusB = packet.reader().readShort();
          short[] skills = new short[5];

          for(int i = 0; i < skills.length; ++i) {
            skills[i] = packet.reader().readShort();
          }

          GameScreen.player.titleInfo.bonusB = bonusB;
          GameScreen.player.titleInfo.bonusA = bonusA;
          GameScreen.player.titleInfo.skills = skills;
        }
      } else if (type == 5) {
        Fighter fighter;
        // When no fighter matches, the rest of this sub-type is left unread.
        if ((fighter = Fighter.findChar(packet.reader().readShort(), (byte)0)) != null) {
          short id = packet.reader().readShort();
          short ownerId = packet.reader().readShort();
          byte lvl = packet.reader().readByte();
          if (fighter.titleInfo == null) {
            fighter.titleInfo = new FriendInfo(id, ownerId, lvl);
          } else {
            fighter.titleInfo.id = id;
            fighter.titleInfo.ownerId = ownerId;
            fighter.titleInfo.lvl = lvl;
          }

          if (fighter == GameScreen.player) {
            Player.guildRank = lvl;
          }

          byte badge = packet.reader().readByte();
          fighter.titleInfo.badge = badge;
        }

        if (fighter != null && fighter.mount != null) {
          fighter.mount.refresh();
        }
      } else if (type == 8) {
        if (GameScreen.player.titleInfo != null && Game.tabPanel != null) {
          handleChatEntry(packet, 0);
          Game.tabPanel.notifyTab(Game.tabPanel.panel);
        }
      } else if (type == 7) {
        InboxMessage.add(packet.reader().readInt(), (byte)6, packet.reader().readUTF(), Strings.notice, 0, 0);
      } else if (type == 9) {
        if (GameScreen.player.titleInfo != null && Game.tabPanel != null) {
          GameScreen.player.titleInfo.messages.clear();
          short count = packet.reader().readShort();

          for(int i = 0; i < count; ++i) {
            handleChatEntry(packet, 0);
          }
        }
      } else if (type == 11) {
        if (GameScreen.player.titleInfo != null && Game.tabPanel != null) {
          short messageId = packet.reader().readShort();
          Tab tab = Game.tabPanel.panel;
          boolean found = false;

          // Removes the consecutive lines that belong to the message
          for(int i = 0; i < tab.items.size(); ++i) {
            if (((Item3)tab.items.get(i)).messageId == messageId) {
              tab.items.remove(i);
              --i;
              found = true;
            } else if (found) {
              break;
            }
          }

          int visibleHeight = tab.viewHeight;
          if (tab.header != null) {
            visibleHeight -= tab.header.extent;
          }

          // Overflow is the content height beyond the visible area, e.g. 20 items at lineHeight 15
          // with viewHeight 250 and a 40-high header gives 300 - 210 = 90. When this is zero or
          // negative the scroll extent becomes 0.
          tab.overflow = tab.items.size() * Game.lineHeight - visibleHeight;
          if (tab.overflow > 0 && tab.overflow != tab.scrollBar.extent) {
            tab.scrollBar.extent = tab.overflow;
          } else if (tab.overflow <= 0) {
            tab.scrollBar.extent = 0;
          }
        }
      } else if (type == 10) {
        Fighter fighter;
        if ((fighter = Fighter.findChar(packet.reader().readShort(), (byte)0)) != null && fighter.titleInfo != null) {
          fighter.titleInfo = null;
        }

        // Closes the guild panel only when the local player is the one removed and the panel is on
        // screen.
        if (fighter == GameScreen.player && Game.currentScreen == Game.tabPanel) {
          Game.gameScreen.close();
          Game.tabPanel = null;
          Player.clanState = -1;
        }
      } else if (type == 12) {
        if (GameScreen.player.titleInfo != null && Game.tabPanel != null) {
          byte action;
          if ((action = packet.reader().readByte()) == 0) {
            handleEntityUpdate2(packet);
          } else if (action == 1) {
            String name = packet.reader().readUTF();
            TabPanel.removeItemByName(name);
          }

          Game.tabPanel.notifyTab(Game.tabPanel.listTab);
        }
      } else if (type == 13) {
        int points = packet.reader().readInt();
        Counter.guildPoints.set(points);
        int score = packet.reader().readInt();
        EntityInfo member = TabPanel.findItemById(GameScreen.player.charId);
        if (member != null) {
          member.score = score;
        }
      } else if (type == 14) {
        if (GameScreen.player.titleInfo != null && Game.tabPanel != null) {
          String text = packet.reader().readUTF();
          GameScreen.player.titleInfo.guildName = text;
          Game.tabPanel.profileTab.setText(text, Game.tabPanel.profileTab.height - 6);
          Game.tabPanel.notifyTab(Game.tabPanel.profileTab);
        }
      } else if (type == 15) {
        short[] values = new short[5];

        for(int i = 0; i < 5; ++i) {
          values[i] = packet.reader().readShort();
        }

        // Only the first five slots receive values; any further slots keep their old values.
        for(int i = 0; i < Player.buffSlots.length; ++i) {
          Slot slot = Player.buffSlots[i];
          if (i < values.length) {
            slot.value = values[i];
          }
        }
      } else if (type == 16) {
        if (GameScreen.player.titleInfo != null) {
          GameScreen.player.titleInfo.mark = packet.reader().readByte();
          GameScreen.player.titleInfo.stars = packet.reader().readInt();
        }
      } else if (type == 17) {
        if (GameScreen.player.titleInfo != null) {
          GameScreen.player.titleInfo.posX = packet.reader().readInt();
          GameScreen.player.titleInfo.posY = packet.reader().readInt();
        }
      } else if (type == 19) {
        handleItemBatch(packet, Player.clanInventory, (byte)110);
      } else if (type == 20) {
        if (GameScreen.player.titleInfo != null && Game.tabPanel != null) {
          Game.tabPanel.pageTab.items.clear();

          // The log list has no count field; entries are read until the packet has no unread
          // bytes, so this sub-type must be the last data in the packet.
          while(packet.reader().available() > 0) {
            handleChatEntry(packet, 1);
          }

          Game.tabPanel.notifyTab(Game.tabPanel.pageTab);
        }
      } else if (type == 21) {
        String text = packet.reader().readUTF();
        if (Game.currentScreen == Game.homeScreen) {
          Game.gameScreen.close();
        }

        Game.showMessage(text);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads one member record and updates the entry with the same name, or appends a new one to the
   * local guild's members. The new entry keeps the id read here; an existing entry keeps its own
   * id.
   */
  private static void handleEntityUpdate2(Packet2 packet) {
    try {
      short id = packet.reader().readShort();
      String name = packet.reader().readUTF();
      EntityInfo member = TabPanel.findItemByName(name);
      boolean added = false;
      if (member == null) {
        member = new EntityInfo(id);
        added = true;
      }

      short memberLevel = packet.reader().readShort();
      byte rank = packet.reader().readByte();
      short score = packet.reader().readShort();
      short power = packet.reader().readShort();
      short reputation = packet.reader().readShort();
      member.name = name;
      member.level = memberLevel;
      member.rank = rank;
      member.score = score;
      member.power = power;
      member.reputation = reputation;
      short partHead = packet.reader().readShort();
      short partBody = packet.reader().readShort();
      short partLegs = packet.reader().readShort();
      member.partHead = partHead;
      member.partBody = partBody;
      member.partLegs = partLegs;
      member.status = packet.reader().readByte();
      if (added) {
        // Requires titleInfo to be set; callers only reach here after checking it.
        GameScreen.player.titleInfo.members.add(member);
      }

      if (name.compareTo(GameScreen.player.name) == 0) {
        Player.guildRank = member.rank;
      }

      if (Game.tabPanel == null) {
        return;
      }

      Game.tabPanel.listTab.refresh();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads one chat entry; target 0 adds it to the chat tab, target 1 to the log tab. The tab panel
   * must exist.
   */
  private static void handleChatEntry(Packet2 packet, int target) {
    try {
      byte kind = packet.reader().readByte();
      short messageId = packet.reader().readShort();
      short senderId = packet.reader().readShort();
      String sender = packet.reader().readUTF();
      String text = packet.reader().readUTF();
      // Converts the sent time into the client's time base by subtracting Game.timeOffset.
      long time = packet.reader().readLong() - Game.timeOffset;
      if (target == 0) {
        EventLog log = Game.tabPanel.panel;
        EntityInfo member = TabPanel.findItemByName(sender);
        String rankName = "";
        if (member != null) {
          rankName = EntityInfo.rankName(member.rank);
        }

        // The kind byte selects the layout: -1 own or other member's chat (own when the sender id
        // is the local player), 1, -2 and -4 other styles, -3 shown under the system name with the
        // sender in the rank column. Any other kind is read but not shown.
        if (kind == -1) {
          if (senderId == GameScreen.player.charId) {
            log.add(messageId, text, sender, rankName, (byte)1, (byte)-1, senderId, time);
          } else {
            log.add(messageId, text, sender, rankName, (byte)0, (byte)-1, senderId, time);
          }
        } else if (kind == 1) {
          log.add(messageId, text, sender, "", (byte)3, (byte)1, senderId, time);
        } else if (kind == -2) {
          log.add(messageId, text, sender, "", (byte)2, (byte)-1, senderId, time);
        } else if (kind == -3) {
          log.add(messageId, text, Strings.systemName, sender, (byte)3, (byte)-1, senderId, time);
        } else if (kind == -4) {
          log.add(messageId, text, sender, rankName, (byte)5, (byte)-1, senderId, time);
        }
      } else if (target == 1) {
        Tab tab = Game.tabPanel.pageTab;
        // The result is not used; the call has no effect here apart from whatever the lookup
        // itself does.
        TabPanel.findItemByName(sender);
        // Empty text is read but adds nothing to the log.
        if (text.length() > 0) {
          String fullText = (new StringBuffer(String.valueOf(sender))).append("\n").append(text).toString();
          String[] lines = Fonts.textFont.wrap(fullText, Layout.screenWidth - 12);
          Item3[] items;
          if ((items = Tab.buildItems(lines, (byte)0)) != null) {
            for(int i = 0; i < items.length; ++i) {
              if (i == 0) {
                // The first wrapped line records how many rows the entry takes, including the
                // timestamp row added after the loop (items.length + 1).
                items[0].lineCount = (byte)(items.length + 1);
                items[0].lineType = 9;
              }

              tab.items.add(items[i]);
            }

            Item3 stampItem = new Item3("", (byte)0);
            stampItem.stamp = time;
            stampItem.refresh();
            tab.items.add(stampItem);
          }

          tab.relayout();
          if (tab.overflow > 0) {
            tab.addLines(lines.length, (byte)1);
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Gauge dialog. Any type other than 0 creates a gauge if none exists so the later branches can
   * use it; type 0 always replaces it and opens it.
   */
  public final void handleSpeechBubble2(Packet2 packet) {
    try {
      byte type;
      if ((type = packet.reader().readByte()) != 0 && Gauge.current == null) {
        Gauge.current = new Gauge((byte)7);
      }

      if (type == 0) {
        Gauge.current = new Gauge((byte)7);
        Gauge.current.show(Game.gameScreen);
      } else if (type == 1) {
        byte slot = packet.reader().readByte();
        short itemId = packet.reader().readShort();
        Actor actor;
        // The slot is only recorded when the item is found in the inventory; slot values other
        // than 0 or 1 still index ExtraData.slots directly.
        if ((actor = Actor.find((byte)3, itemId, Player.inventory)) != null) {
          if (slot == 0) {
            equipSlotA = itemId;
          } else if (slot == 1) {
            equipSlotB = itemId;
          }

          Actor copy = new Actor((byte)3, actor.itemId, actor.itemSub, (short)1, actor.grade, actor.bound);
          ExtraData.slots[slot] = copy;
        }
      } else if (type == 3) {
        String title = packet.reader().readUTF();
        Gauge.current.title = title;
        flag = packet.reader().readByte();
        Gauge.current.visible = 1;
      } else if (type == 2) {
        Gauge.current.amount = packet.reader().readShort();
        ObjectList buttons = new ObjectList();
        Button button;
        (button = new Button((new StringBuffer(String.valueOf(Gauge.current.amount))).toString(), 4, this)).setIcon(Assets.iconImage, 1, 1, 0);
        buttons.add(button);
        buttons.add(new Button(Strings.cancel, 1, 0, this));
        Game.showConfirm((new StringBuffer(String.valueOf(Strings.confirmPrefix))).append(Gauge.current.amount).append(" ").append(Strings.amountSuffix).append("?").toString(), buttons, false);
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Timed tasks keyed by kind. Type 0 appends a new task; types 1 to 3 update only the first task
   * with that kind, and a kind with no task is ignored.
   */
  public static void handleTaskUpdate(Packet2 packet) {
    try {
      byte type;
      if ((type = packet.reader().readByte()) == 0) {
        byte kind = packet.reader().readByte();
        int start = packet.reader().readInt();
        int end = packet.reader().readInt();
        Task task;
        (task = new Task(kind)).start = start;
        task.end = end;
        GameScreen.vecBigBossLittleGraden.add(task);
      } else if (type == 1) {
        byte kind = packet.reader().readByte();
        int value = packet.reader().readInt();
        int max = packet.reader().readInt();

        for(int i = 0; i < GameScreen.vecBigBossLittleGraden.size(); ++i) {
          Task task;
          // Duplicate kinds are possible since type 0 never checks for one; only the earliest is
          // updated.
          if ((task = (Task)GameScreen.vecBigBossLittleGraden.get(i)).kind == kind) {
            task.value = value;
            task.max = max;
            break;
          }
        }
      } else if (type == 2) {
        byte kind = packet.reader().readByte();
        int remaining = packet.reader().readInt();

        for(int i = 0; i < GameScreen.vecBigBossLittleGraden.size(); ++i) {
          Task task;
          if ((task = (Task)GameScreen.vecBigBossLittleGraden.get(i)).kind == kind) {
            task.activate((byte)1);
            task.remaining = remaining;
            break;
          }
        }
      } else if (type == 3) {
        byte kind = packet.reader().readByte();

        for(int i = 0; i < GameScreen.vecBigBossLittleGraden.size(); ++i) {
          Task task;
          if ((task = (Task)GameScreen.vecBigBossLittleGraden.get(i)).kind == kind) {
            task.activate((byte)3);
            break;
          }
        }
      }
    } catch (Exception ex) {
    }
  }


    /**
     * Event 0 spawns an object or updates the one with the same instance id. Event 1 only marks an
     * existing entity removed. Other events are ignored.
     */
    public static void handleEntityUpdate(Packet2 packet) {
        try {
            byte eventType = packet.reader().readByte();

            if (eventType == 0) {
                short objectType   = packet.reader().readShort();
                short instanceId   = packet.reader().readShort();
                short modelId      = packet.reader().readShort();
                byte offset     = packet.reader().readByte();

                // A repeated spawn for a known instance id updates that fighter in place instead
                // of adding a second spawn.
                Fighter existing = Fighter.findByTemplate(instanceId);

                if (existing == null) {
                    ObjectSpawn spawn = new ObjectSpawn(objectType, instanceId, modelId, offset);
                    GameScreen.addSpawn(spawn);
                } else {
                    existing.applySpawn(objectType, modelId, offset);
                }
            }
            else if (eventType == 1) {
                short mapId;
                mapId = packet.reader().readShort();

                short instanceId;
                instanceId = packet.reader().readShort();

                Fighter entity = Fighter.findByTemplate(instanceId);
                if (entity == null) {
                    // A removal for an unknown instance is dropped without any error.
                    return;
                }
                entity.offMap = true;
            }
            else {
                return;
            }
        } catch (Exception ex) {
        }
    }

    public static void handleStringList(Packet2 packet) {
        try {
            
            short menuId = packet.reader().readShort();


            String title;
            title = packet.reader().readUTF();


            byte count;
            count = packet.reader().readByte();


            // A negative count makes the array allocation throw, which is caught below, so the
            // menu is not replaced.
            String[] entries = new String[count];
            for (int i = 0; i < entries.length; ++i) {

                entries[i] = packet.reader().readUTF();

            }


            Game.menu = Game.buildMenu(entries, title, menuId);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleWindowOpen(Packet2 packet) {
        try {
     
            byte mode = packet.reader().readByte();
            ScreenCommands.okButton = new Button(Strings.windowButtonText, 3, Game.listener);
            ScreenCommands.frame = new WindowFrame();
            ScreenCommands.frame.open(Strings.windowTitle, Strings.windowMessage, (short) 0, ScreenCommands.okButton, Strings.windowFooter);
            if (mode == 1) {
                ScreenCommands.frame.addText(Strings.windowExtraText);
            }

            Game.showForm(ScreenCommands.frame);
        } catch (Exception ex) {
            // Any read failure leaves the window unshown, though the button and frame fields may
            // already have been replaced.
            return;
        }
    }

    /**
     * Resets menuState and records the current map as previousMapId before reading the target id. If
     * tryLocalEvent accepts the id, the packet is kept in currentMessage with pendingId set and
     * loading raised, and the rest of its fields stay unread for later handling. Otherwise the map
     * change is applied at once.
     */
    public final void handlePendingRequest(Packet2 packet) {
            try {
                menuState = 0;
                Game.tileMap.previousMapId = Game.tileMap.mapId;
                
                short mapId = packet.reader().readShort();
                
                if (tryLocalEvent(mapId)) {
                    pendingId = mapId;
                    currentMessage = packet;
                    loading = true;
                    return;
                }
                
                handleMapChange(packet, mapId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Applies a map change whose fields follow the map id already read by the caller. The session
     * is reset and cleared before the template lookup. A missing template only requests the map
     * and returns, leaving the remaining fields unread and the old mapId in place.
     */
    public final void handleMapChange(Packet2 packet, short mapId) {
        try {
            Game.session.reset();
            GameScreen.clearMap();

            SaveData save;
            // Templates are keyed by the map id as a decimal string, e.g. map 12 is looked up
            // under "12".
            save = (SaveData) SaveData.templates.get(mapId + "");
            if (save == null) {
                ClientState.getInstance().requestMap(mapId);
                return;
            }

            Game.tileMap.mapId = mapId;
            GameWorld.chatLine = "";
            Game.session.index = packet.reader().readByte();
            byte panelMode;
            panelMode = packet.reader().readByte();
            GameScreen.player.pendingAction = null;
            GameScreen.player.posX = packet.reader().readShort();
            GameScreen.player.posY = packet.reader().readShort();
            // Target is set equal to the new position so the player does not walk toward a stale
            // destination after the jump.
            GameScreen.player.targetX = GameScreen.player.posX;
            GameScreen.player.targetY = GameScreen.player.posY;
            GameScreen.player.xp = packet.reader().readInt();
            GameScreen.player.gold = packet.reader().readInt();
            GameScreen.player.hp = packet.reader().readInt();
            GameScreen.player.maxHp = packet.reader().readInt();
            byte worldFlag;
            worldFlag = packet.reader().readByte();

            // GameData.mode still holds the previous mode here. This branch acts on the mode being
            // left, before the new mode is read below.
            if (GameData.mode == 3) {
                GameScreen.player.visibleFlag = false;
            } else if (GameData.mode == 4) {
                DataSaver.apply(DataSaver.savedState);
            }

            // The new mode must be read after the check above and before the layout, effect and
            // mount logic that follows, all of which test the new value.
            GameData.mode = packet.reader().readByte();
            if (GameData.mode == 1 && isSpecialLevel()) {
                GameScreen.flashTimer = 60;
            }

            if (worldFlag == 1) {
                GameData.active = true;
                Game.tileMap.load(save.layout);
                Game.session.flag = save.sessionFlag;
                // The effect list is cleared on every world load, but filled from the template
                // only for maps other than 157, 159 and 161, so those maps load with no effects.
                GameData.effectList.clear();
                if (Game.tileMap.mapId != 157 && Game.tileMap.mapId != 159 && Game.tileMap.mapId != 161) {
                    for (int i = 0; i < save.effects.size(); ++i) {
                        Particle effect = (Particle) save.effects.get(i);
                        GameData.effectList.add(effect);
                    }
                }
            }

            if (worldFlag == 0) {
                GameData.active = false;
                if (GameData.mode == 5) {
                    buildMapLayout(false);
                } else if (GameData.mode == 8) {
                    Cutscene.start();
                }
            }

            ClientState.primaryData = save.primaryData;
            ClientState.secondaryData = save.secondaryData;
            ClientState.ready = true;
            // The panel mode is read for every packet but applied only for world maps; for
            // worldFlag 0 it is read and then dropped.
            if (worldFlag == 1) {
                Game.panel.setMode(panelMode);
            }

            byte targetX = packet.reader().readByte();
            byte targetY = packet.reader().readByte();
            ClientState.regionType = packet.reader().readByte();
            // A negative targetX, or the game being busy, clears the weather target rather than
            // keeping an old one.
            if (targetX >= 0 && !Game.busy) {
                GameScreen.overlayBottom = new MapTarget(targetX, targetY);
            } else {
                GameScreen.overlayBottom = null;
            }


            // Only mode 3 packets carry the extra tile table and chat text, so other modes must
            // not read them or later fields would be misread.
            if (GameData.mode == 3) {
                ClientState.getInstance().sendCommand((byte) 0);
                Player.fightMode = Player.defaultMode;

                int length = packet.reader().readByte();



                // Table of length rows by 2 columns, filled row by row from single bytes; e.g.
                // length 3 reads 6 bytes.
                Fighter.tileTable = ArrayUtil.create(length, 2);
                for (int i = 0; i < length; i++) {
                    for (int j = 0; j < 2; j++) {
                        Fighter.tileTable[i][j] = packet.reader().readByte();
                    }
                }



                Player.countdownText = packet.reader().readUTF();

            }

            // Overwrites the empty chatLine set earlier, so the template text is applied only once
            // the whole packet has been read.
            GameWorld.chatLine = save.chatLine;
            if (GameData.mode == 4) {
                GameScreen.player.mount = new Avatar(GameScreen.player.charId, GameScreen.player.posX, GameScreen.player.posY, 0, (byte) GameScreen.player.facing);
                GameScreen.player.setState(4, 3);
                GameScreen.player.mode = 4;
                if (!Game.busy) {
                    GameScreen.overlayTop = new MapTarget((byte) 4, (byte) 0);
                }
            } else if (!GameData.active || GameData.mode == 5) {
                // nothing to reset in these modes
            } else {
                GameScreen.player.mount = null;
                GameScreen.player.setState(7, 7);
                GameScreen.overlayTop = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleSetFlag(Packet2 packet) {
        try {
            byte state = packet.reader().readByte();
            GameWorld.setState(state);
        } catch (Exception ex) {
            return;
        }

    }

    /**
     * Mode 0 builds and shows a fresh item list. Mode 1 updates the state byte of one entry in the
     * current list, and only when the index is inside that list.
     */
    public static void handleItemList2(Packet2 packet) {
        try {
            byte dataMode = packet.reader().readByte();

            if (dataMode == 0) {
                String dialogName;
                dialogName = packet.reader().readUTF();

                byte count;
                count = packet.reader().readByte();

                ObjectList refreshedList = new ObjectList();
                for (int i = 0; i < count; i++) {
                    String codeName = packet.reader().readUTF();
                    String roleName = packet.reader().readUTF();
                    int statusId = packet.reader().readInt();
                    int flagValue = packet.reader().readInt();
                    short itemKind = packet.reader().readShort();
                    byte vipLevel = packet.reader().readByte();
                    ItemDef entry = new ItemDef(codeName, roleName, statusId, flagValue, itemKind, vipLevel);
                    refreshedList.add(entry);
                }

                ItemTable targetList = Game.createItemTable(dialogName, refreshedList);
                Game.showWindow(targetList);
            }
            else if (dataMode == 1) {
                byte listIndex;
     
                listIndex = packet.reader().readByte();

                if (ItemTable.current == null) {
                    return;
                }
                ObjectList activeList = ItemTable.current;
                // The index is checked against the list size, so an out-of-range index is dropped
                // instead of throwing.
                if (listIndex < 0 || listIndex >= activeList.size()) {
                    return;
                }
                ItemDef targetEntry = (ItemDef) activeList.get(listIndex);
                targetEntry.state = packet.reader().readByte();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleOptionsList(Packet2 packet) {
        try {


            ObjectList options = new ObjectList();

            byte count;
            count = packet.reader().readByte();

            for (int i = 0; i < count; i++) {
                DialogOption option;
                option = new DialogOption();

                option.kind = packet.reader().readByte();

                // Kinds 0 and 2 carry two strings and kind 1 carries four. Any other kind carries
                // no strings, leaves lines null, and goes straight to the action byte.
                if (option.kind == 0 || option.kind == 2) {
                    option.lines = new String[2];

                    String first;
                    first = packet.reader().readUTF();

                    option.lines[0] = first;
                    String second;
                    second = packet.reader().readUTF();

                    option.lines[1] = second;
                } else if (option.kind == 1) {
                    option.lines = new String[4];

                    String first;
                    first = packet.reader().readUTF();

                    option.lines[0] = first;
                    String second;
                    second = packet.reader().readUTF();

                    option.lines[1] = second;
                    String third;
                    third = packet.reader().readUTF();

                    option.lines[2] = third;
                    String fourth;
                    fourth = packet.reader().readUTF();

                    option.lines[3] = fourth;
                }

                option.action = packet.reader().readByte();


                options.add(option);
                // The result is rebuilt and shown after each option is added, so the last call
                // shows the full list. A count of 0 or less shows nothing.
                Result r = Game.createResult(options);

                Game.showWindow(r);
            }


        } catch (Exception ex) {
            return;
        }
    }

    public static void handleCacheEntries(Packet2 packet) {
        try {

            short monsterId;
            monsterId = packet.reader().readShort();


            byte dropCount;
            dropCount = packet.reader().readByte();


            // MonsterInfo is sized by dropCount, and the loop reads one 4-byte record per drop: a
            // short item id, then a quantity byte, then a rate byte.
            MonsterInfo info = new MonsterInfo(dropCount);

            for (int i = 0; i < info.drops.length; ++i) {
                info.drops[i] = new Drop();
                
                info.drops[i].itemId = packet.reader().readShort();
                info.drops[i].quantity = packet.reader().readByte();
                info.drops[i].rate = packet.reader().readByte();

            }

            // The entry for the same monster id is replaced, keyed by its decimal string.
            CharPartData.partCache.put(monsterId + "", info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleNpcState(Packet2 packet) {
        try {
            short npcId = packet.reader().readShort();

            Fighter npc = Fighter.findChar(npcId, (byte) 0);
            if (npc == null) {
                return;
            }

            // The state is reset before the level is read, so a failed read or a level above 10
            // leaves mode at 0 with hpValue already set.
            npc.mode = 0;

            int maxHp = packet.reader().readInt();
            npc.hpValue = maxHp;

            byte level = packet.reader().readByte();
            if (level == 1) {
                npc.mode = 6;
            } else if (level == 2 || level == 3) {
                npc.mode = 1;
            } else {
                if (level > 10) {
                    return;
                }
                npc.mode = 4;
            }

        } catch (Exception ex) {
        }
    }

    public static void handleDialog(Packet2 packet) {
        try {
            byte dialogType = packet.reader().readByte();

            String title = packet.reader().readUTF();

            if (dialogType == 0) {
                ObjectList items = new ObjectList();

                // Ok answers like the server dialogs' buttons; Cancel (index 0) closes unanswered
                TimerConfig.defaultItems.listener = TimerConfig.extraItems.listener = instance;
                items.add(TimerConfig.defaultItems);
                items.add(TimerConfig.extraItems);

                Game.showConfirm(title, items, true);
            } else {
                if (dialogType == 1) {
                    ObjectList items = new ObjectList();

                    byte count;
                    count = packet.reader().readByte();

                    for (int i = 0; i < count; ++i) {
                        byte itemType = packet.reader().readByte();
                        String label;
                        label = packet.reader().readUTF();

                        short itemId;
                        itemId = packet.reader().readShort();


                        Actor item = new Actor(itemType, (short) i, itemId, (short) 0, (byte) 0, (byte) 0);
                        item.label = label;

                        items.add(item);
                    }


                    ItemEvent event = new ItemEvent();

                    event.setup(title, items, null, true);
                    Game.showWindow(event);
                } else {
                    if (dialogType != 2) {
                        return;
                    }

                    if (Game.activePanel != Game.panel) {
                        Game.panel.reset();
                    }

                    Game.showMessage(title);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleObjectDirection(Packet2 packet) {
        try {

            short objectId;
            objectId = packet.reader().readShort();


            // The value byte is read before the null check, so the whole packet is read even when
            // no fighter matches.
            Fighter fighter = Fighter.findChar(objectId, (byte) 2);
            byte value;
            value = packet.reader().readByte();

            if (fighter == null) {
                return;
            }

            fighter.flagValue = value;
            fighter.refreshBody();


        } catch (Exception ex) {
        }
    }

    public static void handleObjectTarget(Packet2 packet) {
        try {

            short objectId;
            objectId = packet.reader().readShort();


            byte objectType;
            objectType = packet.reader().readByte();


            // The timer is read before the null check for the same reason, so the packet is read
            // in full either way.
            Fighter fighter = Fighter.findChar(objectId, objectType);
            short timer;
            timer = packet.reader().readShort();

            if (fighter == null) {
                return;
            }

            fighter.effectTimer = timer;
            fighter.lastHitTick = Game.tick;


        } catch (Exception ex) {
        }
    }

    public static void handleObjectPart(Packet2 packet) {
        try {

            short objectId;
            objectId = packet.reader().readShort();

            byte objectType;
            objectType = packet.reader().readByte();

            Fighter fighter = Fighter.findChar(objectId, objectType);
            // Here the part fields are not read when no fighter matches. That is harmless only
            // because nothing else is read from this packet.
            if (fighter == null) {
                return;
            }

            byte partType;
            partType = packet.reader().readByte();


            short partId;
            partId = packet.reader().readShort();



            // Only part types 0 and 6 have an effect; other types are read and ignored.
            if (partType == 0) {
                fighter.headPart = partId;
            }


            if (partType == 6) {
                fighter.setHead(partId);
            }

        } catch (Exception ex) {
        }
    }

    public final void handleWindowUpdate(Packet2 packet) {
        try {
            byte command;
            command = packet.reader().readByte();


            if (command == 2) {
                // Centres the overlay, clamped at 0. For example, width 300 and panelWidth 150
                // give (300 - 280) / 2 = 10.
                int left = (Layout.screenWidth - (Assets.panelWidth + 130)) / 2;
                if (left < 0) {
                    left = 0;
                }

                Game.overlay = new Flags(left, (byte) 0);
                ObjectList buttons = new ObjectList();
                buttons.add(new Button(Strings.firstOverlayLabel, 0, Game.overlay));
                // addButtons gets the list while it holds only the first button; the rest are
                // added to the same list afterwards.
                Game.overlay.addButtons(buttons);
                buttons.add(new Button(Strings.secondOverlayLabel, 1, Game.overlay));
                buttons.add(new Button(Strings.thirdOverlayLabel, 2, Game.overlay));
                buttons.add(new Button(Strings.fourthOverlayLabel, 5, Game.overlay));
                buttons.add(new Button(Strings.fifthOverlayLabel, 6, Game.overlay));
                buttons.add(new Button(Strings.sixthOverlayLabel, 3, Game.overlay));
                Game.timerConfig = new TimerConfig(Strings.timerLabel, Player.localData, (byte) 5, left);
                Game.timerConfig.start();
                buttons.add(Game.timerConfig);
                Game.overlay.selected = 0;
                Game.overlay.attach(Game.panel);
                Game.overlay.layout();
            } else if (command == 3) {
                if (Game.overlay == null) {
                    return;
                }

                byte tab;
                tab = packet.reader().readByte();


                short count;
                count = packet.reader().readShort();


                ObjectList items = new ObjectList();

                for (int i = 0; i < count; ++i) {
                    Actor item = readNpc(packet);

                    item.price = packet.reader().readInt();
                    item.setValue(packet.reader().readInt());
                    item.quality = packet.reader().readByte();

                    items.add(item);
                }

                Game.overlay.update(tab, items);
            } else if (command == 8) {
                byte length;
                length = packet.reader().readByte();


                // The length byte is followed by that many payload bytes.
                byte[] data = new byte[length];

                for (int i = 0; i < data.length; ++i) {
                    data[i] = packet.reader().readByte();
                }

                ByteBlob blob = new ByteBlob();

                blob.setData(data, (byte) 1);
                Game.showWindow(blob);
            } else if (command == 9) {
                if (Game.overlay == null) {
                    return;
                }

                byte tab;
                tab = packet.reader().readByte();


                short count;
                count = packet.reader().readShort();


                ObjectList items = new ObjectList();

                for (int i = 0; i < count; ++i) {
                    byte itemType;
                    itemType = packet.reader().readByte();

                    Actor item = null;
                    // Type 3 entries are read through readNpc; all other types go through
                    // readItem, which can return null. In that case the price write throws and the
                    // whole update is dropped.
                    if (itemType == 3) {
                        item = readNpc(packet);
                    } else {
                        item = readItem(packet, itemType);
                    }

                    item.price = packet.reader().readInt();
                    item.setValue(packet.reader().readInt());
                    item.quality = packet.reader().readByte();

                    items.add(item);
                }

                Game.overlay.update(tab, items);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads owner, item id and slot for every type, but builds an item only for types 4 and 7;
     * other types return null. A missing potion or template also returns null through the caught
     * exception.
     */
    private static Actor readItem(Packet2 packet, byte itemType) {
        try {
            Actor item = null;

            short ownerId;
            ownerId = packet.reader().readShort();


            short itemId;
            itemId = packet.reader().readShort();


            short slot;
            slot = packet.reader().readShort();



            if (itemType == 4) {
                PotionData potion = PotionData.find(itemId);
                item = new Actor(itemType, potion.kind, itemId);
                item.ownerId = ownerId;
                item.slot = slot;
                item.label = potion.label;
                item.tooltip = potion.label;
                if (potion.stackable) {
                    // A stackable potion that cannot be equipped with its equipFlag is also queued
                    // in the fallback table.
                    if (!item.canEquip(potion.equipFlag)) {
                        PotionData.fallbackTable.add(item);
                    }
                } else {
                    item.setStats(potion.statBlock);
                }
            } else if (itemType == 7) {
                Actor template = (Actor) Actor.itemTable.get(itemId + "");
                item = new Actor(itemType, template.kind, itemId);
                item.ownerId = ownerId;
                item.slot = slot;
                item.label = template.label;
                item.tooltip = template.label;
                item.setStats(template.statBlock);
            }

            return item;
        } catch (Exception ex) {
        }


        return null;
    }

    public static void handleSlotUpdate(Packet2 packet) {
        try {
            byte command;
            command = packet.reader().readByte();



            if (command == 13) {
                Gauge.current = new Gauge((byte) 8);
                Gauge.current.show(Game.panel);
                return;
            }

            if (command == 14) {
                byte index;
                index = packet.reader().readByte();
 
                short itemIndex;
                itemIndex = packet.reader().readShort();
  
                byte itemKind;
                itemKind = packet.reader().readByte();
                
                short displayId;
                displayId = packet.reader().readShort();

                Actor existing = Actor.find(itemKind, itemIndex, Player.localData);
                if (existing != null) {
                    byte level = existing.level;
                    if (itemKind != 3) {
                        // Only kind 3 keeps the stored level; every other kind is shown at level
                        // 5.
                        level = 5;
                    }
                    Actor copy = new Actor(itemKind, existing.index, existing.kind, displayId, level, existing.extra);
                    ExtraData.slots[index] = copy;
                }

                return;
            }

            if (command == 15) {
                for (int i = 0; i < ExtraData.slots.length; i++) {
                    ExtraData.slots[i] = null;
                }
                return;
            }

            if (command == 16) {
                String title;
                title = packet.reader().readUTF();
 
                Game.showMessage(title);
                return;
            }

            if (command == 17) {
                byte style;
                style = packet.reader().readByte();
                
                String text;
                text = packet.reader().readUTF();

                // Commands 17 and 19 assume command 13 already created Gauge.current. Without it
                // the write throws and is caught.
                Gauge.current.text = text;
                if (style == 1) {
                    Gauge.current.style = 1;
                    return;
                }

                Gauge.current.style = 3;
                return;
            }

            if (command == 19) {
                byte value;
                value = packet.reader().readByte();
    
                Gauge.current.value = value;
                return;
            }

            if (command == 8) {
                Panel.current = new Panel();
                Panel.current.init();
                Panel.current.attach(Game.panel);
                return;
            }

            if (command == 9) {
                byte slotIndex;
                slotIndex = packet.reader().readByte();

                short sourceIndex;
                sourceIndex = packet.reader().readShort();

                byte sourceType;
                sourceType = packet.reader().readByte();

                short displayId;
                displayId = packet.reader().readShort();

                // Source type 104 is resolved through Item.find at level 0 rather than through the
                // local inventory lookup.
                if (sourceType == 104) {
                    Actor copy = Item.find(sourceIndex);
                    Actor display = new Actor(sourceType, copy.index, copy.kind, displayId, (byte) 0, copy.extra);
                    ExtraData.slots[slotIndex] = display;
                    return;
                }

                Actor existing = Actor.find(sourceType, sourceIndex, Player.localData);
                if (existing != null) {
                    byte level = existing.level;
                    if (sourceType != 3) {
                        level = 5;
                    }
                    Actor copy = new Actor(sourceType, existing.index, existing.kind, displayId, level, existing.extra);
                    ExtraData.slots[slotIndex] = copy;
                }

                return;
            }

            if (command == 10) {
                for (int i = 0; i < ExtraData.slots.length; i++) {
                    ExtraData.slots[i] = null;
                }
                return;
            }

            if (command == 11) {
                String title;
                title = packet.reader().readUTF();
                
                Game.showMessage(title);
                return;
            }

            if (command != 12) {
                return;
            }

            byte style;
            style = packet.reader().readByte();
            String text;
            text = packet.reader().readUTF();

            // Command 12 assumes command 8 already created Panel.current.
            Panel.current.text = text;
            if (style == 1) {
                Panel.current.style = 1;
                return;
            }

            Panel.current.style = 3;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleBytePayload(Packet2 packet) {
        try {
            byte command;
            command = packet.reader().readByte();


            if (command == 2) {
                // The bitmap is created and initialised once, on the first command 2, then reused;
                // command 3 re-initialises it before showing it.
                if (Game.bitmap == null) {
                    Game.bitmap = new Bitmap();
                    Game.bitmap.init();
                }

                byte length;
                length = packet.reader().readByte();


                // A negative length throws and is caught, so nothing is loaded.
                byte[] data = new byte[length];

                for (int i = 0; i < data.length; ++i) {
                    data[i] = packet.reader().readByte();
                }

                Game.bitmap.load(data);
            } else if (command == 3) {
                if (Game.bitmap == null) {
                    Game.bitmap = new Bitmap();
                }

                Game.bitmap.init();
                Game.showWindow(Game.bitmap);
            } else {
                if (command != 1) {
                    return;
                }

                Game.clearAll();
            }

        } catch (Exception ex) {
        }
    }

    public static void handleShortArrayUpdate(Packet2 packet) {
        try {
            byte packetVersion;
            packetVersion = packet.reader().readByte();


            byte packetType;
            packetType = packet.reader().readByte();


            if (packetType == 2) {
                // The board is created with this packet's version only when none exists; a later
                // version byte does not rebuild it.
                if (Game.slotBoard == null) {
                    Game.slotBoard = new SlotBoard(packetVersion);
                    Game.slotBoard.setSlots((short[][]) null);
                }

                byte slotCount;
                slotCount = packet.reader().readByte();

                short[] itemIds = new short[slotCount];
                byte[] quantities = new byte[slotCount];

                for (int i = 0; i < slotCount; i++) {
                    itemIds[i] = packet.reader().readShort();
                    quantities[i] = packet.reader().readByte();
                }

                Game.slotBoard.setCounts(itemIds, quantities);
            } else if (packetType == 3) {
                if (Game.slotBoard == null) {
                    Game.slotBoard = new SlotBoard(packetVersion);
                }

                short rowCount;
                rowCount = packet.reader().readShort();


                // Jagged array of rows read as a short count, each row as a short length followed
                // by that many shorts; e.g. 2 rows of lengths 1 and 3 read 2 + (2 + 2) + (2 + 6) =
                // 14 bytes.
                short[][] slots = new short[rowCount][];

                for (int i = 0; i < rowCount; ++i) {
                    short slotLen;
                    slotLen = packet.reader().readShort();


                    slots[i] = new short[slotLen];

                    for (int j = 0; j < slotLen; ++j) {
                        slots[i][j] = packet.reader().readShort();
                    }
                }

                Game.slotBoard.setSlots(slots);
                Game.showWindow(Game.slotBoard);
            } else {
                if (packetType != 1) {
                    return;
                }

                Game.clearAll();
            }

        } catch (Exception ex) {
        }
    }

    public static void handleCompressedData(Packet2 packet) {
        try {
            byte dataType;
            dataType = packet.reader().readByte();


            byte[] payload;
            // Takes every remaining byte of the packet, so the type byte must be read first and
            // nothing may follow the payload.
            payload = new byte[packet.reader().available()];

            packet.reader().read(payload);


            ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);

            DataInputStream input = new DataInputStream(byteStream);

            if (dataType == 4) {
                PotionData.load(input, (byte) 4);
                PotionData.reload();
            } else if (dataType == 1) {
                MonsterData.load(input);
            } else if (dataType == 98) {
                GameData.load(input);
                // Loading type 98 also sets lastIndex to 30 and counts one pending load down.
                lastIndex = 30;
                --GameData.loadCount;
            } else if (dataType == 97) {
                Message.load(input);
            } else {
                if (dataType != 96) {
                    return;
                }

                byte nameId;
                nameId = input.readByte();


                String key = "";

                // Names are keyed by the id byte as a decimal string, e.g. id -3 becomes "-3".
                key = nameId + "";

                String name = "";
                name = input.readUTF();


                Actor.nameMap.put(key, name);
                NpcDef.refresh();
            }

        } catch (Exception ex) {
        }
    }

    public static void handleStatusName(Packet2 packet) {
        try {

            String message;
            message = packet.reader().readUTF();


            Game.lastMessage = message;
            ClientState.getInstance().flush();
        } catch (Exception ex) {
        }
    }


    public static void handleBufferedPacket(Packet2 message) {
        try {
            // Packets that arrive after the connection has dropped are discarded, not queued.
            if (!ClientState.connected) {
                return;
            }
            // While the game is frozen the queue is held to about 21 entries: once it exceeds 20,
            // one entry is dropped before each push. Outside the frozen state the queue has no
            // bound here.
            if (Game.frozen && GameScreen.vecObjFire.size() > 20) {
                GameScreen.vecObjFire.removeAt(1);
            }
            GameScreen.vecObjFire.add(message);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
    
    public static void handleNameChange(Packet2 message) {
        try {
            short serverId = message.reader().readShort();
            String label = message.reader().readUTF();
            PotionData.store.put(serverId + "", label);
            PotionData.register(serverId, label);
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    public static void handleListUpdate(Packet2 message) {
        try {
            byte action = message.reader().readByte();
            Player.frameCount2 = message.reader().readShort();
            if (action == 0) {
                Player.maxLevelAttri.clear();
                ObjectList members = new ObjectList();
                byte count = message.reader().readByte();
                for (int i = 0; i < count; i++) {
                    // The four arguments are read left to right: short, UTF, short, short.
                    // Reordering this expression would change the wire format.
                    PartyMember partyMember = new PartyMember(message.reader().readShort(), message.reader().readUTF(), message.reader().readShort(), message.reader().readShort());
                    members.add(partyMember);
                }
                // The new list replaces the old one only after every member has been read. A
                // failed read leaves the list cleared, not half-filled.
                Player.maxLevelAttri = members;
            } else if (action == 1) {
                short memberId = message.reader().readShort();
                if (Player.maxLevelAttri != null) {
                    for (int i = 0; i < Player.maxLevelAttri.size(); i++) {
                        PartyMember member = (PartyMember) Player.maxLevelAttri.elementAt(i);
                        // Each matching member consumes another short from the packet. With
                        // duplicate ids the reads shift, and with no match the trailing short is
                        // never read.
                        if (member.id == memberId) {
                            member.hp = message.reader().readShort();
                        }
                    }
                }
            } else if (action == 2) {
                ScreenManager.getInstance().reset();
                ScreenManager.getInstance().show(Game.gameScreen);
            }
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public static void handleDialogWithTarget(Packet2 message) {
        try {
            DialogData dialogData = new DialogData();
            String label = message.reader().readUTF();
            String body = message.reader().readUTF();
            // A negative count byte makes the array allocation throw. The exception is caught
            // below and no dialog opens.
            DialogOption[] options = new DialogOption[message.reader().readByte()];
            for (int i = 0; i < options.length; i++) {
                byte kind = message.reader().readByte();
                String name = message.reader().readUTF();
                short id = message.reader().readShort();
                byte flag = message.reader().readByte();
                options[i] = new DialogOption((short) i, kind, name, 0, 0, id, flag);
                // Each option is followed by a short value and a second flag byte. The second flag
                // overwrites the one passed to the constructor.
                options[i].value = message.reader().readShort();
                options[i].flag = message.reader().readByte();
            }
            short serverId = message.reader().readShort();
            byte kind = message.reader().readByte();
            Actor target;
            (target = new Actor(kind, (short) -1, serverId)).title = label;
            dialogData.setup((byte) 1, label, options, (byte) 0, body, target);
            Game.showWindow(dialogData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleStatusUpdate3(Packet2 message) {
        try {
            byte action;
            // Action 4 only sets gold and returns before the status panel is created. Every other
            // action creates the panel lazily if it does not exist yet.
            if ((action = message.reader().readByte()) == 4) {
                GameScreen.player.gold = message.reader().readInt();
                return;
            }
            if (StatusPanel.instance == null) {
                StatusPanel.instance = new StatusPanel();
            }
            // Action 5 carries an int amount. Any other action value is passed straight to
            // showStatus with no payload.
            if (action == 5) {
                int amount = message.reader().readInt();
                StatusPanel.instance.showAmount(amount);
            } else {
                StatusPanel.instance.showStatus(action);
            }
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public final void handleDamageNumbers(Packet2 message) {
        try {
            short serverId = message.reader().readShort();
            byte kind = message.reader().readByte();
            Fighter fighter;
            // Updates apply only to a fighter found by server id and kind for which offMap is
            // false. Otherwise the handler reads nothing more, and the rest of the packet is left
            // unread.
            if ((fighter = Fighter.findChar(serverId, kind)) != null && !fighter.offMap) {
                byte hpMode = message.reader().readByte();
                fighter.maxHp = message.reader().readInt();
                int hpValue = message.reader().readInt();
                int hpChange;
                if ((hpChange = message.reader().readInt()) != 0) {
                    String hpText;
                    // Without the explicit sign a gain and a loss would render alike, so
                    // non-negative values get "+". A change of 0 never reaches this point, so "+0"
                    // is not shown.
                    if ((hpText = String.valueOf(hpChange)).charAt(0) != '-') {
                        hpText = "+" + hpText;
                    }
                    fighter.hp = hpValue;
                    if (hpMode == 1) {
                        GameScreen.addNumber(hpChange, 0, fighter.posX, fighter.posY - fighter.bodyHeight, (byte) 20);
                    } else {
                        GameScreen.addNumber(hpText, fighter.posX - 12, fighter.posY - fighter.bodyHeight / 4 * 3 - textOffset, (byte) 3);
                    }
                }
                if (fighter.mode == 4 && fighter.hp > 0) {
                    fighter.resetMove();
                }
                for (int i = 0; i < Player.partyList.size(); i++) {
                    EntityInfo info;
                    // Party stats are refreshed only when kind is 0, and only for the first
                    // matching entry.
                    if ((info = (EntityInfo) Player.partyList.elementAt(i)).serverId == serverId && kind == 0) {
                        info.updateStats(hpValue, fighter.maxHp, fighter.level);
                        break;
                    }
                }
                // Kind 1 packets carry no MP block, so the three MP ints are read only for other
                // kinds. The wire layout therefore depends on kind.
                if (kind != 1) {
                    fighter.maxMp = message.reader().readInt();
                    int mpValue = message.reader().readInt();
                    int mpChange;
                    if ((mpChange = message.reader().readInt()) != 0) {
                        String mpText;
                        if ((mpText = String.valueOf(mpChange)).charAt(0) != '-') {
                            mpText = "+" + mpText;
                        }
                        fighter.mp = mpValue;
                        GameScreen.addNumber(mpText, fighter.posX + 12, fighter.posY - fighter.bodyHeight / 4 * 3 - textOffset, (byte) 4);
                    }
                }
                // textOffset steps through 0, 10, 20 and then wraps to 0. This staggers the
                // floating numbers vertically, so consecutive updates on one fighter do not
                // overlap.
                textOffset += 10;
                if (textOffset > 20) {
                    textOffset = 0;
                }
            }
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public static void handleGeneralUpdate(Packet2 message) {
        try {
            byte action;
            if ((action = message.reader().readByte()) == 0) {
                byte count = message.reader().readByte();
                for (int i = 0; i < count; i++) {
                    // Entries beyond slotValues.length are skipped without being read. The
                    // trailing bytes then stay in the packet, which is harmless because nothing
                    // follows them.
                    if (i < GameWorld.slotValues.length) {
                        GameWorld.slotValues[i][1] = message.reader().readByte();
                    }
                }
            } else if (action == 1) {
                byte count = message.reader().readByte();
                for (int i = 0; i < count; i++) {
                    short fighterId = message.reader().readShort();
                    byte mark = message.reader().readByte();
                    Fighter fighter;
                    if ((fighter = Fighter.findChar(fighterId, (byte) 1)) != null) {
                        fighter.markType = mark;
                    }
                }
            } else if (action == 2) {
                byte phraseIndex = message.reader().readByte();
                byte messageType = message.reader().readByte();
                String sender = message.reader().readUTF();
                // A phraseIndex outside chatPhrases throws, and the catch swallows it silently.
                // New chat lines are inserted at index 0, so the newest comes first.
                ChatMessage chatMessage = new ChatMessage(sender + ": " + Strings.chatPhrases[phraseIndex], messageType);
                GameWorld.chatLog.insertAt(chatMessage, 0);
            } else if (action == 3) {
                GameWorld.areaX = message.reader().readShort();
                GameWorld.areaY = message.reader().readShort();
                GameWorld.areaWidth = message.reader().readShort();
                GameWorld.areaHeight = message.reader().readShort();
            } else if (action == 4) {
                GameWorld.chatMode = message.reader().readByte();
            }
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public static void handleStatsUpdate2(Packet2 message) {
        try {
            short serverId = message.reader().readShort();
            Fighter actor = Fighter.findChar(serverId, (byte) 0);
            if (actor == null) {
                return;
            }
            actor.statusType = message.reader().readByte();
            actor.statusValue = message.reader().readShort();
            actor.statusTimer = message.reader().readShort();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void handleNameUpdate2(Packet2 message) {
        try {
            short serverId = message.reader().readShort();
            byte kind = message.reader().readByte();
            byte index = message.reader().readByte();

            Fighter target = Fighter.findChar(serverId, kind);
            // Any out-of-range bubble index, or an unknown target, drops the packet without an
            // error.
            if (target == null || index < 0 || index >= Strings.bubbleTexts.length) {
                return;
            }

            String rawMessage = Strings.bubbleTexts[index];
            rawMessage = GameMidlet.processText(rawMessage);

            target.bubbleText = rawMessage;

            // Only actor type 0 also echoes the bubble text into the chat panel. Other types show
            // only the bubble.
            switch (target.actorType) {
                case 0: {
                    String text = target.name + ": " + rawMessage;
                    Game.chatPanel.addMessage(Strings.chatChannel, "", text, (byte) 1, false);
                    break;
                }
            }
        } catch (Exception exception) {
        }
    }

    public static void handleTradeUpdate(Packet2 message) {
        try {
            byte action;
            if ((action = message.reader().readByte()) == 0) {
                // Action 0 creates a fresh panel and item list. Actions 1 and 2 assume action 0
                // has already run, or they fail on null references and are caught.
                WheelPanel.instance = new WheelPanel();
                WheelPanel.instance.title = message.reader().readUTF();
                WheelPanel.instance.show(Game.gameScreen);
                WheelPanel.instance.items = null;
                ClientState.getInstance().sendMode((byte) 1);
                LuckyScreen.spinners = new ObjectList();
            } else if (action == 1) {
                LuckyScreen.spinners.clear();
                byte[] slotsTaken = new byte[message.reader().readByte()];
                for (short index = 0; index < slotsTaken.length; index++) {
                    byte grade = message.reader().readByte();
                    byte category = message.reader().readByte();
                    short itemId = message.reader().readShort();
                    int amount = message.reader().readInt();
                    Actor actor = new Actor(category, itemId, grade, amount);
                    LuckyScreen.spinners.add(actor);
                    // Each item is read as byte, byte, short, int and then a slot-taken byte. The
                    // last byte goes into the array passed to setSlotTaken.
                    slotsTaken[index] = message.reader().readByte();
                }
                WheelPanel.instance.setSlotTaken(slotsTaken);
                WheelPanel.instance.layoutSpinners();
            } else if (action == 2) {
                byte targetIndex = message.reader().readByte();
                WheelPanel.instance.setTargetIndex(targetIndex);
            }
            return;
        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public static void setModeSix() {
        Player.viewMode = 6;
    }

    public static void handleEventEffect(Packet2 message) {
        try {
            byte effectType = message.reader().readByte();
            short buffSeconds = message.reader().readShort();
            short actorId = message.reader().readShort();
            byte actorType = message.reader().readByte();
            // This byte is read only to keep the stream aligned, and its value is not used.
            message.reader().readByte();
            int effectValue = message.reader().readInt();

            Fighter fighter = Fighter.findChar(actorId, actorType);
            // Effect type 0xb (11) gets no spawned visual or buff, though case 11 below still
            // draws its number.
            if (fighter != null && effectType != 0xb) {
                GameScreen.addSkillEffect((short) 143, effectType, fighter.posX, fighter.posY - 50, (byte) 0, fighter);
                if (fighter == GameScreen.player) {
                    // The buff actor's id is effectType + 400, the same scheme handleSpawnUpdate
                    // uses. The buff lasts buffSeconds * 1000 milliseconds.
                    Actor actor = new Summon((short) (effectType+400), effectType, 1500);
                    GameWorld.addActor(actor);
                    Player.addBuff(actor.buffId, buffSeconds * 1000, true, (byte) 0);
                }
            }

            // The target block is always read, even when the effect type ignores it. This keeps
            // every packet the same length.
            short targetId = message.reader().readShort();
            byte targetType = message.reader().readByte();
            byte conditionType = message.reader().readByte();
            int conditionValue = message.reader().readInt();
            Fighter targetFighter = Fighter.findChar(targetId, targetType);

            switch (effectType) {
                default:
                    return;
                case 0: {
                    if (fighter == null) {
                        return;
                    }
                    Effect effect = new Effect(fighter, (short) 11, (short) effectValue);
                    fighter.effects.add(effect);
                    return;
                }
                case 1: {
                    if (fighter != null) {
                        GameScreen.addNumber(effectValue, 0, fighter.posX, fighter.posY - fighter.bodyHeight, (byte) 21);
                        return;
                    }
                    return;
                }
                case 2:
                case 10: {
                    if (targetFighter == null) {
                        return;
                    }
                    targetFighter.setStatusEffect(conditionType, (short) conditionValue);
                    return;
                }
                case 3: {
                    if (targetFighter == null) {
                        return;
                    }
                    // The condition value is negated before display. For example, 30 is shown as
                    // -30.
                    GameScreen.addNumber(-conditionValue, 0, targetFighter.posX, targetFighter.posY - targetFighter.bodyHeight, (byte) 22);
                    return;
                }
                case 4: {
                    if (targetFighter == null) {
                        return;
                    }
                    GameScreen.addNumber(-conditionValue, 0, targetFighter.posX, targetFighter.posY - targetFighter.bodyHeight, (byte) 21);
                    return;
                }
                case 5: {
                    if (fighter == null) {
                        return;
                    }
                    Effect effect = new Effect(fighter, (short) 12, (short) effectValue);
                    fighter.effects.add(effect);
                    return;
                }
                case 6: {
                    if (fighter != null) {
                        GameScreen.addNumber(effectValue, 0, fighter.posX, fighter.posY - fighter.bodyHeight, (byte) 21);
                        return;
                    }
                    return;
                }
                case 8:
                case 9: {
                    // Only the local player's kind-1 counters are zeroed.
                    if (fighter == null || fighter != GameScreen.player) {
                        return;
                    }
                    Enumeration enumeration = Player.statusMap.keys();

                    while (enumeration.hasMoreElements()) {
                        String key = (String)enumeration.nextElement();
                        Variable counter = (Variable) Player.statusMap.get(key);
                        if (counter.type == 1) {
                            counter.remaining = 0;
                        }
                    }
                    return;
                }
                case 11: {
                    if (fighter != null) {
                        GameScreen.addNumber(effectValue, 0, fighter.posX, fighter.posY - fighter.bodyHeight, (byte) 21);
                        return;
                    }
                    return;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void handleSlotUpdate2(Packet2 message) {
        try {
            byte action;
            if ((action = message.reader().readByte()) == 0) {
                byte slot = message.reader().readByte();
                short x = message.reader().readShort();
                short y = message.reader().readShort();
                byte npcKind = message.reader().readByte();
                String name = message.reader().readUTF();
                short imageId = message.reader().readShort();
                short frameId = message.reader().readShort();
                short detail = message.reader().readShort();
                NpcDef npcDef = new NpcDef(npcKind, x, y, name, frameId, imageId, detail);
                // A slot outside Player.items throws and is caught. Action 1 uses the same index
                // to clear the slot.
                Player.items[slot] = npcDef;
            }
            if (action == 1) {
                byte slot = message.reader().readByte();
                Player.items[slot] = null;
            }
            return;
        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public static void notifyMidlet() {
        GameMidlet.performAction();
    }

    public static void handleSpawnUpdate(Packet2 message) {
        try {
            // The monster table is allocated with 20 entries on first use.
            if (GameWorld.monsters == null) {
                GameWorld.monsters = new Summon[20];
            }
            byte kind = message.reader().readByte();
            byte ownerId = message.reader().readByte();
            // The first empty slot gets a new monster. A slot already holding the same kind only
            // has its owner updated. The scan stops at the first of these, so a kind is never
            // added twice before a gap. When all 20 slots hold other kinds, the packet is ignored.
            for (int i = 0; i < GameWorld.monsters.length; i++) {
                if (GameWorld.monsters[i] == null) {
                    GameWorld.monsters[i] = new Summon((short) (kind + 400), kind, 1500);
                    GameWorld.monsters[i].ownerId = ownerId;
                    Actor actor = GameWorld.monsters[i];
                    // Kinds 9 and 10 use aiMode 1. All other kinds use aiMode 6.
                    if (actor.kind == 9 || actor.kind == 10) {
                        actor.aiMode = 1;
                    } else {
                        actor.aiMode = 6;
                    }
                    return;
                }
                if (GameWorld.monsters[i].kind == kind) {
                    GameWorld.monsters[i].ownerId = ownerId;
                    return;
                }
            }
        } catch (Exception exception) {
        }
    }

    public static void handleFriendList(Packet2 message) {
        try {
            ObjectList list = new ObjectList();
            int count = message.reader().readByte();
            for (int j = 0; j < count; j++) {
                FriendInfo user = new FriendInfo();
                user.name = message.reader().readUTF();
                user.rank = message.reader().readShort();
                user.score = message.reader().readInt();
                list.add(user);
            }
            // The old list is cleared only after the new one has been fully read. A read failure
            // keeps the previous friends.
            GameWorld.friendList.clear();
            GameWorld.friendList = list;
        } catch (Exception exception) {
        }
    }

    public static void handleServerInfo2(Packet2 message) {
        try {
            level = message.reader().readByte();
            lastMessage = message.reader().readUTF();
        } catch (Exception exception) {
        }
    }

    public static void handleInfoUpdate(Packet2 message) {
        try {
            GameScreen.lastDialog = new FriendInfo();
            GameScreen.lastDialog.id = message.reader().readShort();
            GameScreen.lastDialog.rank = message.reader().readShort();
            GameScreen.lastDialog.name = message.reader().readUTF();
            GameScreen.lastDialog.title = message.reader().readUTF();
            GameScreen.lastDialog.level = message.reader().readShort();
            GameScreen.lastDialog.mode = message.reader().readByte();
            GameScreen.lastDialog.flag = message.reader().readByte();
            GameScreen.lastDialog.exp = message.reader().readInt();
        } catch (Exception exception) {
        }
    }

    public static void handleQuestUpdate2(Packet2 message) {
        try {
            byte action;
            if ((action = message.reader().readByte()) == 0) {
                LuckyScreen.instance = new LuckyScreen();
                LuckyScreen.instance.show(Game.gameScreen);
                LuckyScreen.instance.items = null;
                ClientState.getInstance().sendMode((byte) 3);
                LuckyScreen.spinners = new ObjectList();
            } else if (action == 1 || action == 2) {
                byte optionCount = message.reader().readByte();
                LuckyScreen.instance.stage = 0;
                // A count of exactly 9 selects layout 1. Every other count uses layout 0.
                if (optionCount == 9) {
                    LuckyScreen.instance.stage = 1;
                }
                LuckyScreen.instance.state = 1;
                LuckyScreen.instance.phase = 0;
                DialogOption[] options = new DialogOption[optionCount];
                // Options are filled from the last index down to 0, so the wire order is the
                // reverse of the display order.
                for (int i = optionCount - 1; i >= 0; i--) {
                    byte kind = message.reader().readByte();
                    String name = message.reader().readUTF();
                    short id = message.reader().readShort();
                    int value = message.reader().readInt();
                    byte flag = message.reader().readByte();
                    options[i] = new DialogOption((short) i, kind, name, 0, 0, id, flag);
                    options[i].value = value;
                }
                LuckyScreen.instance.setItems(options);
            } else if (action == 3) {
                LuckyScreen.spinners.clear();
                int itemCount = message.reader().readByte();
                for (short index = 0; index < itemCount; index++) {
                    byte kind = message.reader().readByte();
                    short id = message.reader().readShort();
                    Actor actor = new Actor(kind, id, index);
                    LuckyScreen.spinners.add(actor);
                }
                LuckyScreen.instance.layoutSpinners();
            }
            return;
        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Consumes one byte so the stream stays aligned, and ignores its value.
     */
    public static void handleIgnoredByte(Packet2 message) {
        try {
            message.reader().readByte();
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public static void handleAttributeUpdates(Packet2 message) {
        try {
            byte count = message.reader().readByte();
            for (int i = 0; i < count; i++) {
                short serverId = message.reader().readShort();
                Fighter fighter = Fighter.findChar(serverId, (byte) 0);
                short bubbleId = message.reader().readShort();
                byte bubbleType = message.reader().readByte();
                short duration = message.reader().readShort();
                if (fighter != null) {
                    fighter.showEmote(bubbleId, bubbleType, duration);
                }
            }
            return;
        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public final void handleListMessages(Packet2 message) {
        try {
            ObjectList list = new ObjectList();
            byte action;
            if ((action = message.reader().readByte()) == 0) {
                byte count = message.reader().readByte();
                for (int i = 0; i < count; i++) {
                    short id = message.reader().readShort();
                    String name = message.reader().readUTF();
                    // Names of 15 characters or more are cut to 12 characters plus "...". For
                    // example, a 15-character name becomes 15 visible characters.
                    if (name.length() >= 15) {
                        name = name.substring(0, 12) + "...";
                    }
                    short buttonValue = message.reader().readShort();
                    short number = message.reader().readShort();
                    Button button;
                    (button = new Button(name + " " + Strings.numberLabel + " " + number, 11, id, this)).setValue(buttonValue);
                    list.add(button);
                }
                Game.menu.show(list, 2, Strings.listTitle);
            } else if (action == 4) {
                String notice = message.reader().readUTF();
                Game.showMessage(notice);
            } else if (action == 5) {
                short id = message.reader().readShort();
                String name;
                if ((name = message.reader().readUTF()).length() >= 15) {
                    name = name.substring(0, 12) + "...";
                }
                short number = message.reader().readShort();
                byte requestType = message.reader().readByte();
                InboxMessage.add(id, (byte) 7, name + " " + Strings.numberLabel + " " + number, Strings.promptTitle, 5, requestType);
            } else if (action == 6) {
                // The count is a signed byte, so a value of 128 or more reads as negative and the
                // loop adds nothing.
                short count = message.reader().readByte();
                for (int i = 0; i < count; i++) {
                    short id = message.reader().readShort();
                    String name = message.reader().readUTF();
                    short number = message.reader().readShort();
                    EntityInfo info;
                    (info = new EntityInfo(id)).name = name;
                    info.label = Strings.numberLabel + number;
                    info.order = i;
                    list.add(info);
                }
                DialogScreen.instance = new DialogScreen((byte) 15, list, Strings.battleTitle, (byte) 0);
                DialogScreen.instance.show(Game.gameScreen);
                DialogScreen.instance.active = false;
            }
            return;
        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public static void handleFlagUpdate(Packet2 message) {
        try {
            Fighter fighter;
            // The short is read before the byte because Java evaluates arguments left to right,
            // and this matches the wire order.
            if ((fighter = Fighter.findChar(message.reader().readShort(), message.reader().readByte())) == null || fighter.offMap) {
                return;
            }
            fighter.hairType = message.reader().readByte();
            fighter.armorType = message.reader().readByte();
            fighter.weaponType = message.reader().readByte();
        } catch (Exception exception) {
        }
    }

    public static void handleDialogOpen3(Packet2 message) {
        try {
            DialogData dialogData = new DialogData();
            String label = message.reader().readUTF();
            String body = message.reader().readUTF();
            // The layout is the same as in handleDialogWithTarget, but with no trailing target id
            // and kind.
            DialogOption[] options = new DialogOption[message.reader().readByte()];
            for (int i = 0; i < options.length; i++) {
                byte kind = message.reader().readByte();
                String name = message.reader().readUTF();
                short id = message.reader().readShort();
                byte flag = message.reader().readByte();
                options[i] = new DialogOption((short) i, kind, name, 0, 0, id, flag);
                options[i].value = message.reader().readShort();
                options[i].flag = message.reader().readByte();
            }
            dialogData.setup((byte) 0, label, options, (byte) 0, body, null);
            Game.showWindow(dialogData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes one UTF string so the stream stays aligned, and ignores its value.
     */
    public static void handleIgnoredString(Packet2 message) {
        try {
            message.reader().readUTF();
            return;
        } catch (final Exception ignored) {
            return;
        }
    }

    public static void resetScreen() {
        Game.chatPanel.selectTab(1);
        Game.chatPanel.attachTo(Game.gameScreen);
    }

    private static PacketHandler instance;
    private static WorldPacketHandler worldHandler;

    /** Hands one received packet to the handler its command id names (CommandIds). */
    public static void dispatch(Packet2 packet) {
        if (instance == null) {
            instance = new PacketHandler();
            worldHandler = new WorldPacketHandler();
        }
        switch (packet.id) {
            case CommandIds.READ_ENTITY_LIST:
                PacketHandler.readEntityList(packet);
                break;
            case CommandIds.READ_LEVEL_SWITCH:
                instance.readLevelSwitch(packet);
                break;
            case CommandIds.READ_PROJECTILES:
                PacketHandler.readProjectiles(packet);
                break;
            case CommandIds.DISPATCH_WIDGET_MESSAGE:
                instance.dispatchWidgetMessage(packet);
                break;
            case CommandIds.DISPATCH_SMALL_MESSAGE:
                instance.dispatchSmallMessage(packet);
                break;
            case CommandIds.READ_OBJECT_INFO:
                instance.readObjectInfo(packet);
                break;
            case CommandIds.MONSTER_ACTION:
                PacketHandler.handleMonsterAction(packet);
                break;
            case CommandIds.DATA_PACKET:
                instance.handleDataPacket(packet);
                break;
            case CommandIds.READ_NPC_SPAWN:
                PacketHandler.readNpcSpawn(packet);
                break;
            case CommandIds.QUEUE_FIRE_PACKET:
                PacketHandler.queueFirePacket(packet);
                break;
            case CommandIds.STOP_NPC:
                PacketHandler.stopNpc(packet);
                break;
            case CommandIds.KILL:
                PacketHandler.handleKill(packet);
                break;
            case CommandIds.UPDATE_HP:
                PacketHandler.updateHp(packet);
                break;
            case CommandIds.XP_GAIN:
                PacketHandler.handleXpGain(packet);
                break;
            case CommandIds.SKILL_XP_GAIN:
                PacketHandler.handleSkillXpGain(packet);
                break;
            case CommandIds.READ_SCORES:
                PacketHandler.readScores(packet);
                break;
            case CommandIds.LOCAL_CHAR_INFO:
                instance.handleLocalCharInfo(packet);
                break;
            case CommandIds.DIALOG_OPEN:
                instance.handleDialogOpen(packet);
                break;
            case CommandIds.DROP_SPAWN:
                PacketHandler.handleDropSpawn(packet);
                break;
            case CommandIds.HIT_RESULT:
                PacketHandler.handleHitResult(packet);
                break;
            case CommandIds.TARGET_UPDATE:
                PacketHandler.handleTargetUpdate(packet);
                break;
            case CommandIds.ENTITY_GONE:
                PacketHandler.handleEntityGone(packet);
                break;
            case CommandIds.READ_INVENTORY_ADD:
                instance.readInventoryAdd(packet);
                break;
            case CommandIds.READ_INVENTORY_REMOVE:
                instance.readInventoryRemove(packet);
                break;
            case CommandIds.READ_OBJECT_REMOVE:
                PacketHandler.readObjectRemove(packet);
                break;
            case CommandIds.READ_HEALTH_CHANGE:
                instance.readHealthChange(packet);
                break;
            case CommandIds.READ_CHAR_STATE:
                PacketHandler.readCharState(packet);
                break;
            case CommandIds.READ_TILE_INDICES:
                PacketHandler.readTileIndices(packet);
                break;
            case CommandIds.READ_ENTITY_ACTION:
                instance.readEntityAction(packet);
                break;
            case CommandIds.READ_GAME_OBJECTS:
                PacketHandler.readGameObjects(packet);
                break;
            case CommandIds.MENU_OPTIONS:
                instance.handleMenuOptions(packet);
                break;
            case CommandIds.TASK_LIST:
                instance.handleTaskList(packet);
                break;
            case CommandIds.PLAYER_INFO:
                PacketHandler.handlePlayerInfo(packet);
                break;
            case CommandIds.FRIEND_UPDATE:
                PacketHandler.handleFriendUpdate(packet);
                break;
            case CommandIds.SPEECH_BUBBLE:
                PacketHandler.handleSpeechBubble(packet);
                break;
            case CommandIds.CHAT_CHANNEL:
                PacketHandler.handleChatChannel(packet);
                break;
            case CommandIds.CHAR_WEARING:
                instance.handleCharWearing(packet);
                break;
            case CommandIds.RAW_BYTES:
                PacketHandler.handleRawBytes(packet);
                break;
            case CommandIds.ITEM_UPDATE:
                instance.handleItemUpdate(packet);
                break;
            case CommandIds.ENTITY_LIST:
                instance.handleEntityList(packet);
                break;
            case CommandIds.DIALOG_OPEN4:
                instance.handleDialogOpen4(packet);
                break;
            case CommandIds.SERVER_INFO:
                PacketHandler.handleServerInfo(packet);
                break;
            case CommandIds.DATA_SYNC:
                PacketHandler.handleDataSync(packet);
                break;
            case CommandIds.DIALOG_MENU:
                PacketHandler.handleDialogMenu(packet);
                break;
            case CommandIds.NOTICE:
                PacketHandler.handleNotice(packet);
                break;
            case CommandIds.CHAR_UPDATE:
                PacketHandler.handleCharUpdate(packet);
                break;
            case CommandIds.MAP_ENTER:
                PacketHandler.handleMapEnter(packet);
                break;
            case CommandIds.WEARING_SLOTS:
                PacketHandler.handleWearingSlots(packet);
                break;
            case CommandIds.BYTE_BLOB:
                PacketHandler.handleByteBlob(packet);
                break;
            case CommandIds.LOGOUT:
                PacketHandler.handleLogout(packet);
                break;
            case CommandIds.STATUS_UPDATE2:
                PacketHandler.handleStatusUpdate2(packet);
                break;
            case CommandIds.ITEM_REMOVE:
                PacketHandler.handleItemRemove(packet);
                break;
            case CommandIds.SHOW_UNIT_STATUS:
                PacketHandler.showUnitStatus(packet);
                break;
            case CommandIds.SKILL_USE:
                PacketHandler.handleSkillUse(packet);
                break;
            case CommandIds.SKILL_CAST:
                PacketHandler.handleSkillCast(packet);
                break;
            case CommandIds.UPDATE_HP_EFFECT:
                PacketHandler.updateHpEffect(packet);
                break;
            case CommandIds.RECEIVE_FILE_DATA:
                PacketHandler.receiveFileData(packet);
                break;
            case CommandIds.SHOW_NOTICE:
                PacketHandler.showNotice(packet);
                break;
            case CommandIds.SELECTION_LIST:
                PacketHandler.handleSelectionList(packet);
                break;
            case CommandIds.READ_PLAYER_INFO:
                instance.readPlayerInfo(packet);
                break;
            case CommandIds.LOAD_COMPRESSED_DATA:
                PacketHandler.loadCompressedData(packet);
                break;
            case CommandIds.UPDATE_PLAYER_VALUE:
                PacketHandler.updatePlayerValue(packet);
                break;
            case CommandIds.DIALOG_STATE:
                PacketHandler.handleDialogState(packet);
                break;
            case CommandIds.MENU_MESSAGE:
                instance.handleMenuMessage(packet);
                break;
            case CommandIds.MENU_UPDATE:
                instance.handleMenuUpdate(packet);
                break;
            case CommandIds.TRADE_MESSAGE:
                instance.handleTradeMessage(packet);
                break;
            case CommandIds.SCENE_UPDATE:
                instance.handleSceneUpdate(packet);
                break;
            case CommandIds.CONNECT:
                PacketHandler.handleConnect(packet);
                break;
            case CommandIds.NPC_SPEECH:
                instance.handleNpcSpeech(packet);
                break;
            case CommandIds.BATTLE_STATE:
                PacketHandler.handleBattleState(packet);
                break;
            case CommandIds.ENTITY_LIST2:
                PacketHandler.handleEntityList2(packet);
                break;
            case CommandIds.RESOURCE_READ:
                PacketHandler.handleResourceRead(packet);
                break;
            case CommandIds.SAVE_CREDENTIALS:
                PacketHandler.saveCredentials(packet);
                break;
            case CommandIds.STRING_LIST2:
                PacketHandler.handleStringList2(packet);
                break;
            case CommandIds.SHOW_INFO_MESSAGE:
                PacketHandler.showInfoMessage(packet);
                break;
            case CommandIds.EFFECT_UPDATE2:
                PacketHandler.handleEffectUpdate2(packet);
                break;
            case CommandIds.COUNTER_UPDATE:
                PacketHandler.handleCounterUpdate(packet);
                break;
            case CommandIds.ITEM_UPDATE2:
                PacketHandler.handleItemUpdate2(packet);
                break;
            case CommandIds.CHARACTER_CLASS:
                PacketHandler.handleCharacterClass(packet);
                break;
            case CommandIds.NAME_UPDATE:
                PacketHandler.handleNameUpdate(packet);
                break;
            case CommandIds.NOTICE2:
                PacketHandler.handleNotice2(packet);
                break;
            case CommandIds.INVENTORY:
                PacketHandler.handleInventory(packet);
                break;
            case CommandIds.STATS_UPDATE:
                PacketHandler.handleStatsUpdate(packet);
                break;
            case CommandIds.QUEST_UPDATE:
                PacketHandler.handleQuestUpdate(packet);
                break;
            case CommandIds.DIALOG_OPEN2:
                PacketHandler.handleDialogOpen2(packet);
                break;
            case CommandIds.TIME_SETTINGS:
                PacketHandler.handleTimeSettings(packet);
                break;
            case CommandIds.SPRITE_STATE:
                PacketHandler.handleSpriteState(packet);
                break;
            case CommandIds.PARTY_UPDATE:
                PacketHandler.handlePartyUpdate(packet);
                break;
            case CommandIds.ON_LEVEL_COMPLETE:
                PacketHandler.onLevelComplete(packet);
                break;
            case CommandIds.COIN_UPDATE:
                PacketHandler.handleCoinUpdate(packet);
                break;
            case CommandIds.AREA_EVENT:
                PacketHandler.handleAreaEvent(packet);
                break;
            case CommandIds.GUILD_PACKET:
                instance.handleGuildPacket(packet);
                break;
            case CommandIds.SPEECH_BUBBLE2:
                instance.handleSpeechBubble2(packet);
                break;
            case CommandIds.TASK_UPDATE:
                PacketHandler.handleTaskUpdate(packet);
                break;
            case CommandIds.ENTITY_UPDATE:
                PacketHandler.handleEntityUpdate(packet);
                break;
            case CommandIds.STRING_LIST:
                PacketHandler.handleStringList(packet);
                break;
            case CommandIds.WINDOW_OPEN:
                PacketHandler.handleWindowOpen(packet);
                break;
            case CommandIds.PENDING_REQUEST:
                instance.handlePendingRequest(packet);
                break;
            case CommandIds.SET_FLAG:
                PacketHandler.handleSetFlag(packet);
                break;
            case CommandIds.ITEM_LIST2:
                PacketHandler.handleItemList2(packet);
                break;
            case CommandIds.OPTIONS_LIST:
                PacketHandler.handleOptionsList(packet);
                break;
            case CommandIds.CACHE_ENTRIES:
                PacketHandler.handleCacheEntries(packet);
                break;
            case CommandIds.NPC_STATE:
                PacketHandler.handleNpcState(packet);
                break;
            case CommandIds.DIALOG:
                PacketHandler.handleDialog(packet);
                break;
            case CommandIds.OBJECT_DIRECTION:
                PacketHandler.handleObjectDirection(packet);
                break;
            case CommandIds.OBJECT_TARGET:
                PacketHandler.handleObjectTarget(packet);
                break;
            case CommandIds.OBJECT_PART:
                PacketHandler.handleObjectPart(packet);
                break;
            case CommandIds.WINDOW_UPDATE:
                instance.handleWindowUpdate(packet);
                break;
            case CommandIds.SLOT_UPDATE:
                PacketHandler.handleSlotUpdate(packet);
                break;
            case CommandIds.BYTE_PAYLOAD:
                PacketHandler.handleBytePayload(packet);
                break;
            case CommandIds.SHORT_ARRAY_UPDATE:
                PacketHandler.handleShortArrayUpdate(packet);
                break;
            case CommandIds.COMPRESSED_DATA:
                PacketHandler.handleCompressedData(packet);
                break;
            case CommandIds.STATUS_NAME:
                PacketHandler.handleStatusName(packet);
                break;
            case CommandIds.NAME_CHANGE:
                PacketHandler.handleNameChange(packet);
                break;
            case CommandIds.LIST_UPDATE:
                PacketHandler.handleListUpdate(packet);
                break;
            case CommandIds.DIALOG_WITH_TARGET:
                PacketHandler.handleDialogWithTarget(packet);
                break;
            case CommandIds.STATUS_UPDATE3:
                PacketHandler.handleStatusUpdate3(packet);
                break;
            case CommandIds.DAMAGE_NUMBERS:
                instance.handleDamageNumbers(packet);
                break;
            case CommandIds.GENERAL_UPDATE:
                PacketHandler.handleGeneralUpdate(packet);
                break;
            case CommandIds.STATS_UPDATE2:
                PacketHandler.handleStatsUpdate2(packet);
                break;
            case CommandIds.NAME_UPDATE2:
                PacketHandler.handleNameUpdate2(packet);
                break;
            case CommandIds.TRADE_UPDATE:
                PacketHandler.handleTradeUpdate(packet);
                break;
            case CommandIds.EVENT_EFFECT:
                PacketHandler.handleEventEffect(packet);
                break;
            case CommandIds.SLOT_UPDATE2:
                PacketHandler.handleSlotUpdate2(packet);
                break;
            case CommandIds.SPAWN_UPDATE:
                PacketHandler.handleSpawnUpdate(packet);
                break;
            case CommandIds.FRIEND_LIST:
                PacketHandler.handleFriendList(packet);
                break;
            case CommandIds.SERVER_INFO2:
                PacketHandler.handleServerInfo2(packet);
                break;
            case CommandIds.INFO_UPDATE:
                PacketHandler.handleInfoUpdate(packet);
                break;
            case CommandIds.QUEST_UPDATE2:
                PacketHandler.handleQuestUpdate2(packet);
                break;
            case CommandIds.IGNORED_BYTE:
                PacketHandler.handleIgnoredByte(packet);
                break;
            case CommandIds.ATTRIBUTE_UPDATES:
                PacketHandler.handleAttributeUpdates(packet);
                break;
            case CommandIds.LIST_MESSAGES:
                instance.handleListMessages(packet);
                break;
            case CommandIds.FLAG_UPDATE:
                PacketHandler.handleFlagUpdate(packet);
                break;
            case CommandIds.DIALOG_OPEN3:
                PacketHandler.handleDialogOpen3(packet);
                break;
            case CommandIds.IGNORED_STRING:
                PacketHandler.handleIgnoredString(packet);
                break;
            case CommandIds.SPAWN_ENTITY:
                WorldPacketHandler.handleSpawnEntity(packet);
                break;
            case CommandIds.SPAWN_PLAYER:
                WorldPacketHandler.handleSpawnPlayer(packet);
                break;
            case CommandIds.APPLY_FIGHTER_STATE:
                worldHandler.applyFighterState(packet);
                break;
            case CommandIds.WORLD_DATA:
                WorldPacketHandler.handleWorldData(packet);
                break;
            case CommandIds.PLAYER_VITALS:
                WorldPacketHandler.handlePlayerVitals(packet);
                break;
            case CommandIds.SERVER_COMMAND:
                WorldPacketHandler.handleServerCommand(packet);
                break;
            case CommandIds.ITEM_LIST:
                instance.handleItemList(packet);
                break;
            default:
                break;
        }
    }
}
