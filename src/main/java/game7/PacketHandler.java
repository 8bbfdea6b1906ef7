/*
 * Turns menu choices and server packets into client state. handleAction maps an action code and a
 * chosen value to requests sent through the DataRegistry singleton, to dialogs built from
 * BulletinEntry objects that call back into it, or to display-flag and sprite changes. The static
 * and instance readers each consume a PacketReader stream in a fixed field order: the character
 * list, teleports and map loads, effect records, and image resources that go into ResourceCache
 * sections chosen by id. handleTeleport saves the current map id before reading the new code, and
 * then either parks the reader or hands the rest of the same stream to loadMap. The static fields
 * shared by these methods start from the values set in cinitclone.
 */
package game7;

// Handles incoming network packets and menu actions

public final class PacketHandler extends Assets {

    /**
     * Five rows, one per class index picked through the case 7 dialog (values 0 to 4), each with
     * three sprite ids that case 8 copies into the first three skill slots.
     */
    private short[][] slotSpritesA = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, { 192, 193, 194 } };
    /**
     * Same layout as slotSpritesA, read by case 10 after the case 9 dialog.
     */
    private short[][] slotSpritesB = { { 212, 213, 214 }, { 215, 216, 217 }, { 218, 219, 220 }, { 221, 222, 223 }, { 224, 225, 226 } };
    /**
     * Set only by handleTeleport when the map code matches a warpTable row; holds the reader with
     * the rest of that packet still unread.
     */
    public PacketReader connection = null;
    /**
     * The map code read by that matched teleport.
     */
    public short pendingId = 0;

    /**
     * Dispatches on action; value is the selection or index that comes with it. Cases 3, 7 and 9
     * build BulletinEntry objects that carry this handler and an action code (3, 8 or 10), so
     * choosing one comes back here. Codes that no case matches do nothing.
     */
    public final void handleAction(int action, int value) {
        int i;
        int j;

        switch (action) {

        case 0:
            // value is narrowed to a byte and sent with lastSeq, which cinitclone sets to -1.
            DataRegistry.getInstance().sendIndex(lastSeq, (byte) value);
            Game.refreshScreen();
            return;

        case 4:
            DataRegistry.getInstance().sendPosition((byte) 3, actionTargetA, actionTargetB);
            Game.refreshScreen();
            return;

        case 3: {

            // The counter is incremented before the test, so each pass moves one name ahead.
            // Example: with a table of length 4 and tableCount 1, the count becomes 2, 2 < 3, and
            // nameTable[2] is shown with a next entry; the next pass makes it 3 and shows
            // nameTable[3] with no entries, which ends the chain.
            if (++Player2.tableCount >= Player2.nameTable.length - 1) {
                Game.dialogs.show(null, Player2.nameTable[Player2.nameTable.length - 1], value, (byte) 2, true, 2, false);
                return;
            }

            ObjectList entries = new ObjectList();
            // The entry carries action 3 and the same value, so picking it re-enters this case and
            // advances the table.
            entries.add(new BulletinEntry(Strings.nextLabel, 3, value, this));

            Game.dialogs.show(entries, Player2.nameTable[Player2.tableCount], value, (byte) 2, true, 2, false);

            return;
        }

        case 1:
            // A value of 0 sends nothing, but the screen is still refreshed.
            if (value != 0) {
                DataRegistry.getInstance().sendValue((byte) 2, pendingValue, (byte) value);
            }
            Game.refreshScreen();
            return;

        case 12:
            // Same zero guard as case 1, using sendOption with a trailing 0.
            if (value != 0)
                DataRegistry.getInstance().sendOption((byte) 2, pendingValue, (byte) value, (byte) 0);
            Game.refreshScreen();
            return;

        // Toggle display options
        case 5: {

            // Values 0 to 7 each flip one GameScreen flag; any other value changes nothing.
            switch (value) {

            case 0:
                GameScreen.showNames = !GameScreen.showNames;
                return;

            case 1:
                GameScreen.showHp = !GameScreen.showHp;
                return;

            case 2:
                GameScreen.showGrid = !GameScreen.showGrid;
                return;

            case 3:
                GameScreen.showDebug = !GameScreen.showDebug;
                return;

            case 4:
                GameScreen.showChat = !GameScreen.showChat;
                return;

            case 5:
                GameScreen.showFps = !GameScreen.showFps;
                return;

            case 6:
                GameScreen.showPaths = !GameScreen.showPaths;
                return;

            case 7:
                GameScreen.showBounds = !GameScreen.showBounds;
                return;

            }

            return;

        }
        case 6:
            // Stays -1 unless the current target is the main player, in which case that player's
            // id is narrowed to a byte.
            byte target = -1;
            if (Game.currentTarget == Game.mainPlayer) {
                target = (byte) Game.mainPlayer.id;
            }
            DataRegistry.getInstance().sendTarget((byte) 1, target, (short) value, (byte) 0, (short) 1);
            return;

            // Select a class for sprite set A
        case 7:
            // Labels come from classLabels[1..5], so index 0 is skipped; entry i carries action 8
            // and value i, which case 8 uses as the row of slotSpritesA.
            ObjectList list = new ObjectList();
            for (i = 0; i < 5; i++) {
                list.add(new BulletinEntry(Strings.classLabels[i + 1], 8, i, this));
            }

            Game.dialogs.show(list, 2, "Select Class");

            return;

        case 8:
            // The loop writes to at most three skill entries because it breaks once j reaches 2,
            // matching the three ids in each row; a shorter skill list gets fewer writes.
            int classIndex = value;

            for (j = 0; j < Player.skillList.size(); j++) {
                ((MapItem) Player.skillList.get(j)).spriteId = slotSpritesA[classIndex][j];

                if (j == 2) {
                    break;
                }
            }
            return;

            // Select a class for sprite set B
        case 9:
            ObjectList list2 = new ObjectList();
            for (i = 0; i < 5; i++) {
                list2.add(new BulletinEntry(Strings.classLabels[i + 1], 10, i, this));
            }
            Game.dialogs.show(list2, 2, "Select Class");
            return;

        case 10:
            // Reuses classIndex declared in case 8, since all cases share one switch scope.
            classIndex = value;

            for (j = 0; j < Player.skillList.size(); j++) {
                ((MapItem) Player.skillList.get(j)).spriteId = slotSpritesB[classIndex][j];

                if (j == 2) {
                    break;
                }
            }

            return;

        case 11:
            // Sends item command type 5 with value narrowed to a short.
            DataRegistry.getInstance().sendItemCommand((byte) 5, (short) value, (byte) 0);
            return;

        }
    }

    /**
     * handleTeleport sets this back to 0 at the start of every teleport.
     */
    public static byte mode;
    /**
     * Cleared when a teleport is parked instead of loaded.
     */
    public static boolean loading;
    private static short pendingStep;
    private static short lastSeq;
    private int floatOffset = 0;
    private static short pendingValue;
    public static int timer;
    private static byte[] buffer;
    public static short targetMapId;
    public static ImageLoader shopItems[];
    private static short actionTargetA;
    private static short actionTargetB;
    public static byte flag;
    public static int counter;
    public static byte chatChannel;

    static {
        // Registers class id 70, then sets the static defaults.
        Static.regClass(70);
        cinitclone();
    }

    public static String lastMessage;

    /**
     * Sets every static field to its starting value; lastSeq, targetMapId, both action targets,
     * counter and chatChannel start at -1.
     */
    public static void cinitclone() {
        mode = 0;
        loading = false;

        pendingStep = 0;

        lastSeq = -1;
        pendingValue = 0;

        timer = 0;

        targetMapId = -1;

        actionTargetA = -1;
        actionTargetB = -1;
        flag = 0;

        counter = -1;
        chatChannel = -1;
        lastMessage = "";
    }

    public static void loadObjects(PacketReader msg) {
        try {
            Storage.verify(Game.gameState.primaryBlock.checksum(), Game.gameState.secondaryBlock.checksum());

            // load character list
            Player2 c;
            int itemsLength;

            // Cleared first so the list holds only the characters in this packet.
            CharListScreen.charList.clear();

            // The count is a signed byte, so the loop runs from 0 to 127 times.
            byte listSize = msg.input().readByte();
            for (int i = 0; i < listSize; i++) {
                short charId = msg.input().readShort();
                String name = msg.input().readUTF();

                // Each character starts as a PlayerShip of type 0 at position 0,0 before the rest
                // of its fields are read.
                c = new PlayerShip(charId, (byte) 0, name, 0, 0);

                c.classKind = msg.input().readByte();
                c.rank = msg.input().readShort();
                c.setWeapon(msg.input().readShort());
                c.setArmor(msg.input().readShort());

                short guildId;
                // A negative guild id leaves guildInfo unset; zero or more creates an entry with
                // its rank fixed at 10.
                if ((guildId = msg.input().readShort()) >= 0) {
                    c.guildInfo = new FriendEntry();
                    c.guildInfo.guildId = guildId;
                    c.guildInfo.guildRank = 10;
                }

                // Equipment
                itemsLength = msg.input().readByte();
                short[] eqs;
                // Filled with -1 so that slots without an item reach applyItems as -1. Example: a
                // length of 3 with flags 1, 0, 1 gives {a, -1, b}.
                eqs = new short[itemsLength];

                for (int x = 0; x < eqs.length; x++) {
                    eqs[x] = -1;
                }

                byte slotFlag;
                for (int j = 0; j < itemsLength; j++) {
                    // A flag of 1 is followed by a short item id; any other flag reads nothing
                    // more for that slot.
                    if ((slotFlag = msg.input().readByte()) == 1) {
                        eqs[j] = (short) msg.input().readShort();
                    }
                }
                c.applyItems(eqs);

                c.pkFlag = msg.input().readByte();

                // The int is present in the stream only when pkFlag is non-zero, so the later
                // fields line up only if this test follows the packet layout.
                if (c.pkFlag != 0) {
                    c.floatTicks = msg.input().readInt();
                }

                CharListScreen.charList.add(c);
            }

            // No character
            if (listSize == 0) {
                // An empty list goes straight to the game state; otherwise the character list
                // screen is set up.
                Navigator.getInstance().navigateTo(Game.gameState);
            } else {
                CharListScreen.getInstance().initScreen();
            }

        } catch (Exception e) {
            // If the stream ends early, the characters already added stay in charList.
            e.printStackTrace();
        }
    }

    /**
     * prevMapId must be saved before the code is read, because isValidCode matches warpTable rows
     * against it.
     */
    public final void handleTeleport(PacketReader msg) {
        try {
            mode = 0;
            Game.tileMap.prevMapId = Game.tileMap.mapId;
            short mapCode = -1;
            // On a match the reader is stored with its remaining bytes unread and loadMap is not
            // called.
            if (isValidCode(mapCode = msg.input().readShort())) {
                pendingId = mapCode;
                connection = msg;
                loading = false;
                return;
            }
            // Otherwise loadMap keeps reading from the same stream, just after the map code.
            loadMap(msg, mapCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans warpTable rows, where column 0 is the source map and column 1 the code. The first row
     * that matches both passes column 2 minus 1 as a byte, plus columns 3 and 4, to onOther and
     * returns true. A null table or no match gives false.
     */
    private static boolean isValidCode(int code) {
        int i;
        if (GameData.warpTable != null) {
            for (i = 0; i < GameData.warpTable.length; i++) {
                if (GameData.warpTable[i][1] == code && GameData.warpTable[i][0] == Game.tileMap.prevMapId) {
                    GameScreen.localPlayer.onOther((byte) (GameData.warpTable[i][2] - 1), (int) GameData.warpTable[i][3], (int) GameData.warpTable[i][4]);
                    return true;
                }
            }
            return false;
        }
        return false;

    }

    /**
     * Reads, in order: map flags, stage, position, four HP ints, a data flag, the transition mode,
     * optional map data, tile coordinates, portal bytes, an extra block for mode 3, and the chat
     * text. Any exception disconnects.
     */
    public final void loadMap(PacketReader msg, final short mapCode) {
        try {

            // Reset map objects
            Game.mapSession.reset();
            GameScreen.resetObjects();

            // Collects this map's data and is stored in ClientState.states only if parsing reaches
            // the end.
            ClientState mapInfo = new ClientState();
            Game.tileMap.mapId = mapCode;

            ChatBox.chatText = "";
            Game.mapSession.mapFlags = msg.input().readByte();

            byte stage = msg.input().readByte();

            GameScreen.localPlayer.pathX = null;

            // Player position
            GameScreen.localPlayer.posX = ((int) msg.input().readShort());
            GameScreen.localPlayer.posY = ((int) msg.input().readShort());

            // The spawn position also becomes the home position.
            GameScreen.localPlayer.homeX = GameScreen.localPlayer.posX;
            GameScreen.localPlayer.homeY = GameScreen.localPlayer.posY;
            // HP
            GameScreen.localPlayer.totalHp = msg.input().readInt();
            GameScreen.localPlayer.maxDisplayHp = msg.input().readInt();

            GameScreen.localPlayer.baseHp = msg.input().readInt();

            GameScreen.localPlayer.prevDisplayHp = msg.input().readInt();

            byte flag = msg.input().readByte();

            // transitionMode still holds the previous map's mode here, because it is replaced from
            // the packet on the next read.
            if (GameData.transitionMode == 3) {
                GameScreen.localPlayer.active = false;
            } else if (GameData.transitionMode == 4) {
                Storage.verify(Storage.fallbackSeed);
            }

            GameData.transitionMode = msg.input().readByte();
            // The 60 countdown is set only when the new mode is 1 and the map id is in the
            // isInstanceMap set.
            if (GameData.transitionMode == 1 && isInstanceMap()) {
                GameScreen.countdown = 60;
            }

            // A flag of 1 means the packet carries full map data: two length-prefixed byte blocks
            // and an object list. A flag of 0 carries none of these.
            if (flag == 1) {

                GameData.mapLoading = true;

                byte tiles[];
                int length = msg.input().readInt();
                tiles = null;

                // A length of zero or less leaves the block null, and null is what setTiles and
                // loadTiles receive.
                if (length > 0) {
                    tiles = readBlock(msg, length);
                }

                mapInfo.setTiles(tiles);

                Game.tileMap.loadTiles(tiles);

                length = msg.input().readInt();
                tiles = null;
                if (length > 0) {
                    tiles = readBlock(msg, length);
                }

                mapInfo.setAux(tiles);
                Game.mapSession.extraData = tiles;

                GameData.mapObjects.clear();
                byte count = msg.input().readByte();

                mapInfo.particles.clear();
                for (int i = 0; i < count; i++) {
                    Particle object;
                    object = new Particle();
                    object.name = msg.input().readUTF();
                    object.x = msg.input().readShort();
                    object.y = msg.input().readShort();

                    // Every object goes into mapInfo.particles before the placement checks, so one
                    // skipped by the continue below is kept there and left out only of mapObjects.
                    mapInfo.particles.add(object);

                    // Give direction
                    if (!(((Game.tileMap.mapId == 158) || (Game.tileMap.mapId == 160)
                            || (Game.tileMap.mapId == 162) || (Game.tileMap.mapId == 164) || (Game.tileMap.mapId == 166)) && ((object.y < Game.tileMap.height * GameData.tileScale - 115)))) {
                        // These maps keep the object out of the map objects list
                        if ((Game.tileMap.mapId == 157) || (Game.tileMap.mapId == 159)
                                || (Game.tileMap.mapId == 161) || (Game.tileMap.mapId == 163) || (Game.tileMap.mapId == 165)
                                || ((Game.tileMap.mapId >= 167) && (Game.tileMap.mapId <= 176) && (object.y <= 72))) {
                            // Reached only when the outer test passes. It always skips objects on
                            // maps 157, 159, 161, 163 and 165, and on maps 167 to 176 skips those
                            // with y at most 72.
                            continue;
                        }
                        // Placement follows the nearest edge, using a 115-pixel margin on a map
                        // width*tileScale wide. Example: a width of 20 and tileScale 24 give 480,
                        // so x = 400 is past 365 and gets mode 1 with dx 1. Near the left edge it
                        // gets mode 0, near the bottom mode 3 with dy 1, and otherwise mode 2,
                        // moved up 10 with dy -1.
                        if (object.x < 115) {
                            object.mode = 0;
                            object.drawX = object.x - 8;
                            object.drawY = object.y - 18;
                            object.dir = 0;
                            object.dx = -1;
                        } else if (object.x > Game.tileMap.width * GameData.tileScale - 115) {
                            object.mode = 1;
                            object.dir = 1;
                            object.drawX = object.x + 8;
                            object.drawY = object.y - 18;
                            object.dx = 1;
                        } else if (object.y > Game.tileMap.height * GameData.tileScale - 115) {
                            object.mode = 3;
                            object.dir = 2;
                            object.drawX = object.x;
                            object.drawY = object.y - 20;
                            object.dy = 1;
                        } else {
                            object.y -= 10;
                            object.mode = 2;
                            object.dir = 2;
                            object.drawX = object.x;
                            object.drawY = object.y + 10;
                            object.dy = -1;
                        }
                    } else {
                        // On maps 158, 160, 162, 164 and 166, an object above the bottom margin
                        // always gets the upward placement without the edge tests.
                        object.y -= 10;
                        object.mode = 2;
                        object.dir = 2;
                        object.drawX = object.x;
                        object.drawY = object.y + 10;
                        object.dy = -1;
                    }
                    GameData.mapObjects.add(object);
                }
            }

            // Without map data, mode 5 starts the leftward scrolling background and mode 8 begins
            // SceneFlow.
            if (flag == 0) {
                GameData.mapLoading = false;
                if (GameData.transitionMode == 5) {
                    initScrollingBackground(false);
                } else if (GameData.transitionMode == 8) {
                    SceneFlow.begin();
                }
            }

            // These coordinates are read whether or not map data was present.
            Player3.tileX = msg.input().readByte();
            Player3.tileY = msg.input().readShort();

            mapInfo.tileX = Player3.tileX;
            mapInfo.tileY = Player3.tileY;

            // From here on readEffects stops ignoring packets.
            Player3.ready = true;

            if (flag == 1) {
                // The stage byte read earlier is applied only when map data was included.
                Game.worldView.setStage(stage);
            }

            // Portal
            byte portalId = msg.input().readByte();
            byte exitTile = msg.input().readByte();
            Player3.pose = msg.input().readByte();

            // A portal target is created only for a non-negative id while the game is not frozen;
            // otherwise it is cleared.
            if (portalId >= 0 && Game.frozen != true) {
                GameScreen.mapTarget = new MenuState2(portalId, exitTile);
            } else {
                GameScreen.mapTarget = null;
            }

            // Only in mode 3 does the stream carry this block: a byte count, that many rows of two
            // bytes, then the player name.
            if (GameData.transitionMode == 3) {
                DataRegistry.getInstance().sendInit((byte) 0);
                Player.autoMode = Player.defaultTarget;

                // Player look up table
                byte tableLength;

                tableLength = msg.input().readByte();
                Player2.lookupTable = ArrayFactory.createTable(tableLength, 2);

                for (byte b = 0; b < tableLength; b++) {
                    for (byte d = 0; d < 2; d++) {
                        Player2.lookupTable[b][d] = msg.input().readByte();
                    }
                }
                Player.playerName = msg.input().readUTF();

            }

            ChatBox.chatText = msg.input().readUTF();

            mapInfo.chatText = ChatBox.chatText;

            // The key is the map code as a decimal string, for example "12", so a later load of
            // the same map replaces the entry.
            ClientState.states.put(mapCode + "", mapInfo);

            // Player spawn
            if (GameData.transitionMode == 4) {

                // Mode 4 places a MapSprite at the player's current position and facing, and sets
                // combat state 4, 3.
                GameScreen.localPlayer.petRef = new MapSprite(GameScreen.localPlayer.serial, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, 0, (byte) GameScreen.localPlayer.facing);
                GameScreen.localPlayer.setCombat(4, 3);
                GameScreen.localPlayer.hpStep = 4;

                if (Game.frozen != true) {
                    GameScreen.portalMarker = new MenuState2((byte) 4, (byte) 0);
                }
            } else if (GameData.mapLoading && GameData.transitionMode != 5 && GameData.transitionMode != 8) {

                // The pet sprite and portal marker are cleared only after a full map load that is
                // not mode 5 or 8.
                GameScreen.localPlayer.petRef = null;
                GameScreen.localPlayer.setCombat(7, 7);
                GameScreen.portalMarker = null;
            }

        } catch (Exception exception) {
            // Unlike the other readers, a failure here also disconnects.
            DataRegistry.getInstance().disconnect();
            exception.printStackTrace();
        }
    }

    /**
     * A length larger than the bytes still available throws EOFException before the array is
     * allocated.
     */
    private static byte[] readBlock(PacketReader msg, int length) throws java.io.IOException {
        if (length > msg.input().available()) {
            throw new java.io.EOFException();
        }
        byte[] block = new byte[length];
        msg.input().read(block);
        return block;
    }

    /**
     * True only for map ids 58, 59, 109, 119, 120, 121 and 123.
     */
    private static boolean isInstanceMap() {
        if (!((Game.tileMap.mapId == 58) || (Game.tileMap.mapId == 59)
                || (Game.tileMap.mapId == 109) || (Game.tileMap.mapId == 119) || (Game.tileMap.mapId == 120)
                || (Game.tileMap.mapId == 121) || (Game.tileMap.mapId == 123))) {
            return false;
        }
        return true;
    }

    public static void initScrollingBackground(final boolean direction) { // true = -> , false = <-
        DataLoader.reset((byte) 0);

        Game.mapSession.extraData = null;
        BaseScreen.viewport.panY = 0;
        BaseScreen.viewport.panX = 0;

        // Both directions place the start a third of the way across the screen; only the leftward
        // case puts the player there.
        DataLoader.startX = Config2.screenWidth / 3;

        if (direction) {
            DataLoader.scrollRight = true;
            // Example: with a screen height of 320, this case gives baseY 192 and the player y
            // 212, while the other case gives (320/5)<<2 = 256.
            DataLoader.baseY = Config2.screenHeight / 5 * 3;
            DataLoader.scrollSpeed = 8;
            GameScreen.localPlayer.posX = 0;
            GameScreen.localPlayer.posY = DataLoader.baseY + 20;
        } else {
            DataLoader.scrollRight = false;
            DataLoader.baseY = (Config2.screenHeight / 5) << 2;
            DataLoader.scrollSpeed = 6;
            GameScreen.localPlayer.posX = DataLoader.startX;
            GameScreen.localPlayer.posY = DataLoader.baseY;
        }
        GameScreen.localPlayer.moveDir = 2;
        GameScreen.localPlayer.facing = 2;
        GameScreen.localPlayer.petRef = new MapSprite(GameScreen.localPlayer.serial, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, 0, (byte) GameScreen.localPlayer.facing);

        GameScreen.localPlayer.petRef.setSprites(GameScreen.localPlayer.hitFrames, GameScreen.localPlayer.guildIcon);

        Player.ready = false;
        Player.patrolPhase = 0;

        GameScreen.localPlayer.lastDirection = 2;
        GameScreen.localPlayer.direction = 2;

        DataLoader.offsetX = 0;

        // The ground band begins 40 pixels above baseY, and the near layer below fills from there
        // to the bottom of the screen.
        DataLoader.limitY = (DataLoader.baseY - 40);

        DataLoader.farLayer.clear();
        DataLoader.nearLayer.clear();
        DataLoader.midLayer.clear();
        DataLoader.skyLayer.clear();
        DataLoader.groundLayer.clear();

        // Background scenery items
        int length = Config2.screenWidth / 24 + 4;

        // One far particle per 24-pixel column, plus 4 spare columns. Example: a width of 240
        // gives 14 particles at x 0 to 312, and y steps 5 per column, down for the rightward case
        // and up for the leftward one.
        for (int i = 0; i < length; i++) {
            Particle p_Snow = new Particle();
            p_Snow.x = i * 24;

            if (direction) {
                p_Snow.y = i * 5;
            } else {
                p_Snow.y = -(i * 5);
            }

            p_Snow.frame = RandomUtil.nextInt(7);

            DataLoader.farLayer.add(p_Snow);
        }

        length = Config2.screenWidth / 24 + 2;

        for (int i = 0; i < length; i++) {
            // Example: a height of 320 and limitY 216 give (320 - 216 + 0 + 6) / 24 = 4 for column
            // 0. Because the loop uses <=, that column gets 5 tiles spaced 24 apart.
            int groundCount = (Config2.screenHeight - DataLoader.limitY + i * 10 + 6) / 24;
            for (int n = 0; n <= groundCount; n++) {
                Particle p_Snow = new Particle();
                p_Snow.x = i * 24;

                if (direction) {
                    p_Snow.y = i * 5 - 6 + n * 24;
                } else {
                    p_Snow.y = -i * 5 - 6 + n * 24;
                }

                p_Snow.frame = RandomUtil.nextInt(7);

                // About one tile in ten is flagged.
                if (RandomUtil.nextInt(10) == 0) {
                    p_Snow.flagged = true;
                }

                DataLoader.nearLayer.add(p_Snow);
            }
        }

    }

    /**
     * Reads 7-byte records (a byte and three shorts) until the stream is empty; nothing is read
     * before a map has set Player3.ready.
     */
    public static void readEffects(final PacketReader packetReader) {

        if (!Player3.ready) {
            return;
        }

        try {
            while (packetReader.input().available() > 0) {
                byte type = packetReader.input().readByte();
                short mx = packetReader.input().readShort();
                short my = packetReader.input().readShort();
                short elapsedHPs = packetReader.input().readShort();

                ParticleEffect object;
                // at most 50 queued effects
                if (GameScreen.objMove.size() < 50) {
                    object = new ParticleEffect(type, mx, my, elapsedHPs);
                    GameScreen.objMove.add(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleResourceData(final PacketReader packetReader) {
        try {
            short id = packetReader.input().readShort();
            // All bytes left after the id form the image data.
            byte[] data = new byte[packetReader.input().available()];
            packetReader.input().read(data);

            if (ResourceCache.isRecording()) {
                Monster.log.record(new FileChunk(id, data));
            }

            ImageLoader cachedImage = null;
            short fileId = -1;

            cachedImage = ImageLoader.fromBytes(data);

            fileId = id;

            // The id range selects the cache section
            if (fileId < 26000) {
                // The id range picks the section, and the key is the id minus that range's base.
                // Example: 4200 goes to uiCache as "200". Ids 21000 to 21999 go to uiCache
                // unshifted, for example "21500", so they can't collide with keys 0 to 499. Ids
                // from 26000 go to mainCache as id - 26000 + 10000, so 26005 becomes "10005".
                // Negative ids take the first branch.
                if (fileId < 25000) {
                    if (fileId < 24000) {
                        if (fileId < 23000) {
                            if (fileId < 22000) {
                                if (fileId < 21000) {
                                    if (fileId < 20000) {
                                        if (fileId < 10000) {
                                            if (fileId < 9000) {
                                                if (fileId < 8000) {
                                                    if (fileId < 7000) {
                                                        if (fileId < 6500) {
                                                            if (fileId < 6000) {
                                                                if (fileId < 5000) {
                                                                    if (fileId < 4500) {
                                                                        if (fileId < 4000) {
                                                                            if (fileId < 3000) {
                                                                                if (fileId < 2000) {
                                                                                    if (fileId < 1000) {
                                                                                        ResourceCache.genericCache.put(fileId + "", new QuestInfo(cachedImage));
                                                                                    } else {
                                                                                        ResourceCache.sectionB.put((fileId - 1000) + "", new QuestInfo(cachedImage));
                                                                                    }
                                                                                } else {
                                                                                    ResourceCache.sectionD.put((fileId - 2000) + "", new QuestInfo(cachedImage));
                                                                                }
                                                                            } else {
                                                                                ResourceCache.sectionC.put((fileId - 3000) + "", new QuestInfo(cachedImage));
                                                                            }
                                                                        } else {
                                                                            ResourceCache.uiCache.put((fileId - 4000) + "", new QuestInfo(cachedImage));
                                                                        }
                                                                    } else {
                                                                        ResourceCache.sectionF.put((fileId - 4500) + "", new QuestInfo(cachedImage));
                                                                    }
                                                                } else {
                                                                    ResourceCache.sectionG.put((fileId - 5000) + "", new QuestInfo(cachedImage));
                                                                }
                                                            } else {
                                                                ResourceCache.sectionH.put((fileId - 6000) + "", new QuestInfo(cachedImage));
                                                            }
                                                        } else {
                                                            ResourceCache.sectionI.put((fileId - 6500) + "", new QuestInfo(cachedImage));
                                                        }
                                                    } else {
                                                        ResourceCache.sectionJ.put((fileId - 7000) + "", new QuestInfo(cachedImage));
                                                    }
                                                } else {
                                                    ResourceCache.sectionL.put((fileId - 8000) + "", new QuestInfo(cachedImage));
                                                }
                                            } else {
                                                ResourceCache.sectionM.put((fileId - 9000) + "", new QuestInfo(cachedImage));
                                            }
                                        } else {
                                            ResourceCache.mainCache.put((fileId - 10000) + "", new QuestInfo(cachedImage));
                                        }
                                    } else {
                                        ResourceCache.sectionO.put((fileId - 20000) + "", new QuestInfo(cachedImage));
                                    }
                                } else {
                                    ResourceCache.uiCache.put((fileId) + "", new QuestInfo(cachedImage));
                                }
                            } else {
                                ResourceCache.sectionK.put((fileId - 22000) + "", new QuestInfo(cachedImage));
                            }
                        } else {
                            ResourceCache.sectionP.put((fileId - 23000) + "", new QuestInfo(cachedImage));
                        }
                    } else {
                        ResourceCache.sectionQ.put((fileId - 24000) + "", new QuestInfo(cachedImage));
                    }
                } else {
                    ResourceCache.sectionR.put((fileId - 25000) + "", new QuestInfo(cachedImage));
                }
            } else {
                ResourceCache.mainCache.put(((fileId - 26000) + 10000) + "", new QuestInfo(cachedImage));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a type byte, a short id and the remaining bytes as image data. Every type is decoded
     * and, while recording is on, logged, but only type 7 is stored, in mainCache under the
     * unshifted id.
     */
    public final void handleTypedData(final PacketReader packetReader) {

        try {

            byte type = packetReader.input().readByte();

            short id = packetReader.input().readShort();
            byte[] data = new byte[packetReader.input().available()];
            packetReader.input().read(data);

            if (ResourceCache.isRecording()) {
                Monster.log.record(new FileChunk(id, data));
            }

            ImageLoader cachedImage = null;
            short fileId = -1;

            cachedImage = ImageLoader.fromBytes(data);

            fileId = id;

            switch (type) {

            case 7:
                ResourceCache.mainCache.put(fileId + "", new QuestInfo(cachedImage));
                break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
