package game11;

public final class PacketHandler extends Assets {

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
    private static short pendingCount2;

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
        pendingCount2 = 0;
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
                Requests.get().answerInvite(pendingCount, (byte) buttonId);
                break;
            case ACTION_DECLINE_TEAM:
                // A buttonId of 0 sends no reply, but the screen still refreshes.
                if (buttonId != 0) {
                    Requests.get().sendReply((byte) 2, pendingCount2, (byte) buttonId);
                }
                Game.refresh();
                return;
            case ACTION_QUEST_REQUEST:
                // The last page is shown without a Next button. Every earlier page gets a Next
                // button that comes back here and advances dialogPage.
                if (++Fighter.dialogPage >= Fighter.dialogPages.length - 1) {
                    Game.dialogs.showDialog(null, Fighter.dialogPages[Fighter.dialogPages.length - 1], buttonId, (byte) 2, true, 2, false);
                    return;
                }
                ObjectList itemList;
                (itemList = new ObjectList()).add(new Button(Strings.nextLabel, ACTION_QUEST_REQUEST, buttonId, this));
                Game.dialogs.showDialog(itemList, Fighter.dialogPages[Fighter.dialogPage], buttonId, (byte) 2, true, 2, false);
                return;
            case 4:
                Requests.get().sendPair((byte) 3, equipSlotA, equipSlotB);
                break;
            case ACTION_OPEN_SLOT_A:
                ObjectList slotList;
                (slotList = new ObjectList()).add(new Button(Strings.classNames[1], ACTION_SELECT_SLOT_A, (int) 0, this));
                slotList.add(new Button(Strings.classNames[2], ACTION_SELECT_SLOT_A, (int) 1, this));
                slotList.add(new Button(Strings.classNames[3], ACTION_SELECT_SLOT_A, (int) 2, this));
                slotList.add(new Button(Strings.classNames[4], ACTION_SELECT_SLOT_A, (int) 3, this));
                slotList.add(new Button(Strings.classNames[5], ACTION_SELECT_SLOT_A, (int) 4, this));
                Game.dialogs.showMenu(slotList, 2, "Select Class");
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
                ObjectList slotList2;
                (slotList2 = new ObjectList()).add(new Button(Strings.classNames[1], ACTION_SELECT_SLOT_B, (int) 0, this));
                slotList2.add(new Button(Strings.classNames[2], ACTION_SELECT_SLOT_B, (int) 1, this));
                slotList2.add(new Button(Strings.classNames[3], ACTION_SELECT_SLOT_B, (int) 2, this));
                slotList2.add(new Button(Strings.classNames[4], ACTION_SELECT_SLOT_B, (int) 3, this));
                slotList2.add(new Button(Strings.classNames[5], ACTION_SELECT_SLOT_B, (int) 4, this));
                Game.dialogs.showMenu(slotList2, 2, "Select Class");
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
                if (Game.focus == Game.player) {
                    targetId = (byte) Game.player.index;
                }

                Requests.get().sendItemAction((byte) 1, targetId, (short) buttonId, (byte) 0, (short) 1);
                return;
            case 11:
                Requests.get().sendCommand((byte) 5, (short) buttonId, (byte) 0);
                return;
            case 12:
                if (buttonId != 0) {
                    Requests.get().sendReplyWithFlag((byte) 2, pendingCount2, (byte) buttonId, (byte) 0);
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
            DataSaver.saveLogin(Game.account.userField.getText(), Game.account.passwordField.getText());

            ListCharScreen.charList.clear();
            byte count = packet.reader().readByte();
            for (int i = 0; i < count; i++) {
                short id = packet.reader().readShort();
                String name = packet.reader().readUTF();
                Fighter entity;
                (entity = new PlayerShip(id, (byte) 0, name, 0, 0)).charClass = packet.reader().readByte();
                entity.level = packet.reader().readShort();
                entity.setHead(packet.reader().readShort());
                entity.setBody(packet.reader().readShort());
                short titleId = packet.reader().readShort();

                // A negative title id means the character has no title.
                if (titleId >= 0) {
                    entity.title = new FriendInfo();
                    entity.title.iconId = titleId;
                    entity.title.kind = 10;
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

                entity.setEquipment(layers);
                entity.guildRole = packet.reader().readByte();
                // A guild id follows only when the role is non-zero.
                if (entity.guildRole != 0) {
                    entity.guildId = packet.reader().readInt();
                }

                ListCharScreen.charList.add(entity);
            }

            // With no characters, the account screen opens instead of an empty selection list.
            if (count == 0) {
                ScreenManager2.getInstance().open(Game.account);
                return;
            }

            ListCharScreen.getInstance().show();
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
            Game.TileMap.previousMapId = Game.TileMap.mapId;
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
                if (GameData.localEvents[i][1] == levelType && GameData.localEvents[i][0] == Game.TileMap.previousMapId) {
                    // The third column is stored one higher than the type that playEvent receives.
                    // For example, a stored 3 plays event type 2.
                    GameScreen.localPlayer.playEvent((byte) (GameData.localEvents[i][2] - 1), (int) GameData.localEvents[i][3], (int) GameData.localEvents[i][4]);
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
            GameScreen.clearWorld();
            SaveData saveData = new SaveData();
            Game.TileMap.mapId = levelType;
            GameWorld.statusText = "";
            Game.session.zone = packet.reader().readByte();
            byte pattern = packet.reader().readByte();
            GameScreen.localPlayer.pendingDialog = null;
            GameScreen.localPlayer.x = packet.reader().readShort();
            GameScreen.localPlayer.y = packet.reader().readShort();
            GameScreen.localPlayer.targetX = GameScreen.localPlayer.x;
            GameScreen.localPlayer.targetY = GameScreen.localPlayer.y;
            GameScreen.localPlayer.hp = packet.reader().readInt();
            GameScreen.localPlayer.maxHp = packet.reader().readInt();
            GameScreen.localPlayer.mp = packet.reader().readInt();
            GameScreen.localPlayer.maxMp = packet.reader().readInt();
            byte l = packet.reader().readByte();

            // These checks read the mode of the map being left, so they must run before mapMode is
            // overwritten from the packet below. Leaving mode 3 turns off auto-move, and leaving
            // mode 4 restores the saved state.
            if (GameData.mapMode == 3) {
                GameScreen.localPlayer.autoMove = false;
            } else if (GameData.mapMode == 4) {
                DataSaver.apply(DataSaver.savedState);
            }

            GameData.mapMode = packet.reader().readByte();
            if (GameData.mapMode == 1 && isSpecialLevel()) {
                GameScreen.flashTimer = 60;
            }

            if (l == 1) {
                GameData.hasMapData = true;
                int dataLen = packet.reader().readInt();
                byte[] tilemap_data2d = null;
                if (dataLen > 0) {
                    // Rejects a declared length larger than the bytes still unread before
                    // allocating, so a bad length raises EOFException into the load-failure path
                    // instead of allocating a huge array. A length of 0 or less leaves the map
                    // data null.
                    if (dataLen > packet.reader().available()) {
                        throw new java.io.EOFException();
                    }
                    tilemap_data2d = new byte[dataLen];
                    packet.reader().read(tilemap_data2d);
                }

                saveData.setMapData(tilemap_data2d);
                Game.TileMap.load(tilemap_data2d);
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
                byte characterEntityCount = packet.reader().readByte();
                saveData.portals.clear();

                for (int i = 0; i < characterEntityCount; i++) {
                    Particle portal;
                    (portal = new Particle()).label = packet.reader().readUTF();
                    portal.x = packet.reader().readShort();
                    portal.y = packet.reader().readShort();
                    saveData.portals.add(portal);
                    // On maps 158, 160, 162, 164 and 166, a portal more than 115 px above the
                    // bottom edge is forced to the upward style. Everywhere else, and for portals
                    // near the bottom, the position test below applies.
                    if ((Game.TileMap.mapId != 158 && Game.TileMap.mapId != 160 && Game.TileMap.mapId != 162 && Game.TileMap.mapId != 164 && Game.TileMap.mapId != 166) || portal.y >= Game.TileMap.rows * GameData.tileSize - 115) {
                        // On maps 157, 159, 161, 163 and 165, and on maps 167 to 176 when y is 72
                        // or less, the portal is still recorded in saveData but skipped here, so
                        // it never reaches particleList and shows no marker.
                        if (Game.TileMap.mapId != 157 && Game.TileMap.mapId != 159 && Game.TileMap.mapId != 161 && Game.TileMap.mapId != 163 && Game.TileMap.mapId != 165 && (Game.TileMap.mapId < 167 || Game.TileMap.mapId > 176 || portal.y > 72)) {
                            // The side is chosen by whichever 115 px margin the portal falls in,
                            // checked left, right, bottom, then anything else as top. With 24 px
                            // tiles and 40 cols, the right test is x > 845.
                            if (portal.x < 115) {
                                portal.side = 0;
                                portal.labelX = portal.x - 8;
                                portal.labelY = portal.y - 18;
                                portal.arrowType = 0;
                                portal.dx = -1;
                            } else if (portal.x > Game.TileMap.cols * GameData.tileSize - 115) {
                                portal.side = 1;
                                portal.arrowType = 1;
                                portal.labelX = portal.x + 8;
                                portal.labelY = portal.y - 18;
                                portal.dx = 1;
                            } else if (portal.y > Game.TileMap.rows * GameData.tileSize - 115) {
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

            if (l == 0) {
                GameData.hasMapData = false;
                if (GameData.mapMode == 5) {
                    buildMapLayout(false);
                } else if (GameData.mapMode == 8) {
                    Cutscene.start();
                }
            }

            Connection.ambientType = packet.reader().readByte();
            Connection.ambientValue = packet.reader().readShort();
            saveData.ambientType = Connection.ambientType;
            saveData.ambientValue = Connection.ambientValue;
            Connection.mapReady = true;

            if (l == 1) {
                Game.scene.setPattern(pattern);
            }

            byte tx = packet.reader().readByte();
            byte ty = packet.reader().readByte();
            Connection.ambientFlag = packet.reader().readByte();

            // A negative tx means no move target. A frozen game also never gets one.
            if (tx >= 0 && !Game.frozen) {
                GameScreen.moveTarget = new MapTarget(tx, ty);
            } else {
                GameScreen.moveTarget = null;
            }

            // Mode 3 carries extra trailing fields, the arena pairs and chat text. These must be
            // read before statusText, or every later field is misaligned.
            if (GameData.mapMode == 3) {
                Requests.get().sendState((byte) 0);
                Player.mode = Player.defaultMode;

                byte pvpCount = packet.reader().readByte();
                Fighter.arenaPairs = ArrayUtil.newByteGrid(pvpCount, 2);
                for (int i = 0; i < pvpCount; i++) {
                    for (int c = 0; c < 2; c++) {
                        Fighter.arenaPairs[i][c] = packet.reader().readByte();
                    }
                }

                Player.chatText = packet.reader().readUTF();
            }

            GameWorld.statusText = packet.reader().readUTF();
            saveData.title = GameWorld.statusText;
            // The save data is cached by the level id in decimal, for example "158".
            SaveData.cache.put(new StringBuffer().append(levelType).toString(), saveData);

            if (GameData.mapMode == 4) {
                GameScreen.localPlayer.mount = new Avatar(GameScreen.localPlayer.appearance, GameScreen.localPlayer.x, GameScreen.localPlayer.y, 0, (byte) GameScreen.localPlayer.faceDir);
                GameScreen.localPlayer.setState(4, 3);
                GameScreen.localPlayer.actionState = 4;
                if (!Game.frozen) {
                    GameScreen.buildTeamChoices = new MapTarget((byte) 4, (byte) 0);
                }
            } else if (GameData.hasMapData) {
                // Modes 5 and 8 with map data return early, which keeps the mount and state set up
                // elsewhere.
                if (GameData.mapMode == 5 || GameData.mapMode == 8) {
                    return;
                }

                GameScreen.localPlayer.mount = null;
                GameScreen.localPlayer.setState(7, 7);
                GameScreen.buildTeamChoices = null;
            }
        } catch (Exception e) {
            // Any parse failure, including the length guards above, reports the load failure
            // before logging the exception.
            Requests.get().onLoadFailed();
            e.printStackTrace();
        }
    }

    private static boolean isSpecialLevel() {
        return Game.TileMap.mapId == 58 || Game.TileMap.mapId == 59 || Game.TileMap.mapId == 109 || Game.TileMap.mapId == 119 || Game.TileMap.mapId == 120 || Game.TileMap.mapId == 121 || Game.TileMap.mapId == 123;
    }

    /**
     * Builds the scrolling background from the screen size and places the player on it.
     */
    public static void buildMapLayout(boolean isDemoMode) {
        Background.init((byte) 0);
        Game.session.npcData = null;
        Arena.camera.x = 0;
        Arena.camera.y = 0;
        Background.startX = Layout.width / 3;
        if (isDemoMode) {
            Background.ascending = true;
            Background.groundY = Layout.height / 5 * 3;
            Background.speed = 8;
            GameScreen.localPlayer.x = 0;
            GameScreen.localPlayer.y = Background.groundY + 20;
        } else {
            Background.ascending = false;
            // The ground sits at 4/5 of the height, since << 2 multiplies the fifth by 4. For a
            // height of 320 that is 256. Demo mode uses 3/5, which is 192.
            Background.groundY = Layout.height / 5 << 2;
            Background.speed = 6;
            GameScreen.localPlayer.x = Background.startX;
            GameScreen.localPlayer.y = Background.groundY;
        }
        GameScreen.localPlayer.moveDir = 2;
        GameScreen.localPlayer.faceDir = 2;
        GameScreen.localPlayer.mount = new Avatar(GameScreen.localPlayer.appearance, GameScreen.localPlayer.x, GameScreen.localPlayer.y, 0, (byte) GameScreen.localPlayer.faceDir);
        GameScreen.localPlayer.mount.setParts(GameScreen.localPlayer.head, GameScreen.localPlayer.bodyColor);
        Player.started = false;
        Player.phase = 0;
        GameScreen.localPlayer.animA = 2;
        GameScreen.localPlayer.animB = 2;
        Background.scroll = 0;
        Background.horizonY = Background.groundY - 40;
        Background.edgeTiles.clear();
        Background.groundTiles.clear();
        Background.props.clear();
        Background.actors.clear();
        Background.effects.clear();
        // The strip holds enough 24 px tiles to span the width plus 4 spare for scrolling. A width
        // of 240 gives 14 tiles.
        int count = (Layout.width / 24) + 4;

        for (int i = 0; i < count; i++) {
            Particle particle;
            (particle = new Particle()).x = i * 24;
            if (isDemoMode) {
                particle.y = i * 5;
            } else {
                particle.y = -(i * 5);
            }
            particle.variant = Rand.nextInt(7);
            Background.edgeTiles.add(particle);
        }

        for (int i = 0; i < Layout.width / 24 + 2; i++) {
            // Each column goes deeper by 10 px per index to follow the 5 px per column slope, plus
            // 6 px of slack. The <= adds one extra row so there is no gap at the bottom.
            for (int j = 0; j <= (Layout.height - Background.horizonY + i * 10 + 6) / 24; j++) {
                Particle particle2;
                (particle2 = new Particle()).x = i * 24;

                if (isDemoMode) {
                    particle2.y = i * 5 - 6 + j * 24;
                } else {
                    particle2.y = -i * 5 - 6 + j * 24;
                }
                particle2.variant = Rand.nextInt(7);
                if (Rand.nextInt(10) == 0) {
                    particle2.highlighted = true;
                }
                Background.groundTiles.add(particle2);
            }
        }
    }

    /**
     * Reads projectile effects and queues them while no more than 50 are pending.
     */
    public static void readProjectiles(Packet2 packet) {
        try {
            // Projectiles are ignored until a map load has set mapReady.
            if (!Connection.mapReady) {
                return;
            }

            while (packet.reader().available() > 0) {
                byte projectileID = packet.reader().readByte();
                short x = packet.reader().readShort();
                short y = packet.reader().readShort();
                short angle = packet.reader().readShort();
                // The check runs before each add, so the list can grow to 51 entries. Packets that
                // arrive beyond that are still read to keep the stream aligned, then dropped.
                if (GameScreen.effects.size() <= 50) {
                    ParticleEffect proj = new ParticleEffect(projectileID, x, y, angle);
                    GameScreen.effects.add(proj);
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

            ResourceLoader resource;
            ResourceLoader loader = resource = ResourceLoader.fromBytes(bytes);
            ResourceLoader image = loader;
            short id2 = id;

            // This must be tested before the 25000 range. Ids from 26000 up fold into cache10000
            // at key id-16000, for example 26005 becomes "10005", so they stay clear of the keys 0
            // and up that come from ids 10000 to 25999.
            if (id2 >= 26000) {
                ResourceCache.cache10000.put(new StringBuffer().append(id2 - 26000 + 10000).toString(), new Frame(image));
                return;
            }
            // Ranges are tested from highest to lowest. Each bucket stores id minus its base as a
            // decimal string, for example 6512 becomes "12" in cache6500.
            if (id2 >= 25000) {
                ResourceCache.cache25000.put(new StringBuffer().append(id2 - 25000).toString(), new Frame(image));
            } else if (id2 >= 24000) {
                ResourceCache.cache24000.put(new StringBuffer().append(id2 - 24000).toString(), new Frame(image));
            } else if (id2 >= 23000) {
                ResourceCache.cache23000.put(new StringBuffer().append(id2 - 23000).toString(), new Frame(image));
            } else if (id2 >= 22000) {
                ResourceCache.cache22000.put(new StringBuffer().append(id2 - 22000).toString(), new Frame(image));
            } else if (id2 >= 21000) {
                ResourceCache.cache4000.put(new StringBuffer().append(id2).toString(), new Frame(image));
            } else if (id2 >= 20000) {
                ResourceCache.cache20000.put(new StringBuffer().append(id2 - 20000).toString(), new Frame(image));
            } else if (id2 >= 10000) {
                ResourceCache.cache10000.put(new StringBuffer().append(id2 - 10000).toString(), new Frame(image));
            } else if (id2 >= 9000) {
                ResourceCache.cache9000.put(new StringBuffer().append(id2 - 9000).toString(), new Frame(image));
            } else if (id2 >= 8000) {
                ResourceCache.cache8000.put(new StringBuffer().append(id2 - 8000).toString(), new Frame(image));
            } else if (id2 >= 7000) {
                ResourceCache.cache7000.put(new StringBuffer().append(id2 - 7000).toString(), new Frame(image));
            } else if (id2 >= 6500) {
                ResourceCache.cache6500.put(new StringBuffer().append(id2 - 6500).toString(), new Frame(image));
            } else if (id2 >= 6000) {
                ResourceCache.cache6000.put(new StringBuffer().append(id2 - 6000).toString(), new Frame(image));
            } else if (id2 >= 5000) {
                ResourceCache.cache5000.put(new StringBuffer().append(id2 - 5000).toString(), new Frame(image));
            } else if (id2 >= 4500) {
                ResourceCache.cache4500.put(new StringBuffer().append(id2 - 4500).toString(), new Frame(image));
            } else if (id2 >= 4000) {
                ResourceCache.cache4000.put(new StringBuffer().append(id2 - 4000).toString(), new Frame(image));
            } else if (id2 >= 3000) {
                ResourceCache.cache3000.put(new StringBuffer().append(id2 - 3000).toString(), new Frame(image));
            } else if (id2 >= 2000) {
                ResourceCache.cache2000.put(new StringBuffer().append(id2 - 2000).toString(), new Frame(image));
            } else if (id2 >= 1000) {
                ResourceCache.cache1000.put(new StringBuffer().append(id2 - 1000).toString(), new Frame(image));
            } else {
                ResourceCache.cache0.put(new StringBuffer().append(id2).toString(), new Frame(image));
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

            ResourceLoader logo;
            ResourceLoader loader = logo = ResourceLoader.fromBytes(bytes);
            ResourceLoader image = loader;
            short id2 = id;
            byte flag2 = flag;

            // Only flag 7 stores the resource, keyed by the raw id in cache10000. Other flags are
            // still recorded when recording is on, then discarded.
            if (flag2 == 7) {
                ResourceCache.cache10000.put(new StringBuffer().append(id2).toString(), new Frame(image));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
