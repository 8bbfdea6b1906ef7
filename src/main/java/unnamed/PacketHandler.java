/*
 * Handles menu commands and decodes server messages for the character list, map loads, map effects
 * and image assets. handleCommand dispatches a menu command id. It either sends a request through
 * the EventBus singleton, opens a follow-up dialog whose entries call back into it, or toggles a
 * GameScreen flag; some commands then call Game.pop(). A map change enters through handleSelect,
 * which lets tryWarp divert it to a warp, and otherwise hands the still-open message to
 * readMapLoad. readMapLoad reads its fields in a fixed order, and several later fields exist only
 * for certain map types, so its reads must stay in step with what the server sends. The static
 * fields hold state shared across calls, and cinitclone gives them their defaults.
 */
package unnamed;

import java.io.EOFException;

public final class PacketHandler extends BaseCanvas {
    /**
     * Five rows of three image ids, one row per class index (0–4). Case 8 of handleCommand copies
     * a row onto the first three items.
     */
    private short[][] frameTableA = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    /**
     * The same layout as frameTableA, read by case 10 instead of case 8.
     */
    private short[][] frameTableB = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    /**
     * Set by handleSelect only when a warp intercepts a map load; it holds the message whose
     * remaining fields were left unread.
     */
    public NetMessage currentMessage = null;
    /**
     * Receives the intercepted map id, alongside currentMessage.
     */
    public short pendingFlag = 0;
    public static byte loadStep;
    public static boolean ready;
    private static short savedValue;
    /**
     * Target id sent with menu action command 0; -1 until assigned elsewhere.
     */
    private static short actionTargetId;
    private int counter = 0;
    /**
     * Sent with the choice of command 1 and the answer of command 12.
     */
    private static short lastCount;
    public static int statusCode;
    private static byte[] buffer;
    public static short selectedId;
    public static ResourceLoader[] images;
    /**
     * Together with resetTimer, the pair of values sent by the slot move of command 4. Both start
     * at -1.
     */
    private static short slotX;
    private static short resetTimer;
    public static byte selectedType;
    public static int lastIndex;
    public static byte selectedSlot;
    public static String inputBuffer;

    static {
        Static.regClass(70);
        // The static initializer runs cinitclone once; because it is public, it can also be called
        // later to restore every listed static to its starting value.
        cinitclone();
    }

    public static void cinitclone() {
        loadStep = 0;
        ready = false;
        savedValue = 0;
        actionTargetId = -1;
        lastCount = 0;
        statusCode = 0;
        selectedId = -1;
        slotX = -1;
        resetTimer = -1;
        selectedType = 0;
        lastIndex = -1;
        selectedSlot = -1;
        inputBuffer = "";
    }

    /**
     * Only commands 0, 4 and 12 leave the switch with break and reach Game.pop() at the end.
     * Command 1 pops by itself, and every other command returns without popping. Unknown ids,
     * including 2, do nothing.
     */
    public final void handleCommand(int cmd, int arg) {
        switch(cmd) {
            case 0:
                EventBus.getInstance().sendMenuAction(actionTargetId, (byte)arg);
                break;
            case 1:
                // Zero means no choice. The dialog is still popped.
                if(arg != 0) {
                    EventBus.getInstance().sendChoice((byte)2, lastCount, (byte)arg);
                }

                Game.pop();
                return;
            case 3:
                // Each press advances the shared intro page. For example, with three pages and
                // introPage at 0, the first press shows page 1 with a next entry (1 < 2), and the
                // next press reaches page 2, which is shown without a menu.
                if(++Character.introPage < Character.introPages.length - 1) {
                    ObjectList pageMenu = new ObjectList();
                    // The entry carries command 3 and the same arg, so choosing it re-enters this
                    // case.
                    pageMenu.add(new Attribute(Strings.nextLabel, 3, arg, this));
                    Game.dialog.show(pageMenu, Character.introPages[Character.introPage], arg, (byte)2, true, 2, false);
                    return;
                }

                // The last page gets a null menu, so no further next entry is offered.
                Game.dialog.show((ObjectList)null, Character.introPages[Character.introPages.length - 1], arg, (byte)2, true, 2, false);
                return;
            case 4:
                EventBus.getInstance().sendSlotMove((byte)3, slotX, resetTimer);
                break;
            case 5:
                // Each arg from 0 to 7 flips one GameScreen display flag. Any other value is
                // ignored.
                switch(arg) {
                    case 0:
                        GameScreen.showPlayers = !GameScreen.showPlayers;
                        return;
                    case 1:
                        GameScreen.showNames = !GameScreen.showNames;
                        return;
                    case 2:
                        GameScreen.showChat = !GameScreen.showChat;
                        return;
                    case 3:
                        GameScreen.showEffects = !GameScreen.showEffects;
                        return;
                    case 4:
                        GameScreen.showDamage = !GameScreen.showDamage;
                        return;
                    case 5:
                        GameScreen.showPets = !GameScreen.showPets;
                        return;
                    case 6:
                        GameScreen.showHpBars = !GameScreen.showHpBars;
                        return;
                    case 7:
                        GameScreen.autoTarget = !GameScreen.autoTarget;
                        return;
                    default:
                        return;
                }
            case 6: {
                // The class index is sent only when the last canvas was the selection screen;
                // otherwise -1 is sent.
                byte classIndex = -1;
                if(Game.lastCanvas == Game.selectScreen) {
                    classIndex = (byte)Game.selectScreen.selectedIndex;
                }

                EventBus.getInstance().sendSelect((byte)1, classIndex, (short)arg, (byte)0, (short)1);
                return;
            }
            case 7: {
                ObjectList classMenu = new ObjectList();

                // classNames is offset by one, so its entry 0 never appears in this list. Each
                // entry carries command 8 and the class index, matching case 8 below.
                for(int classId = 0; classId < 5; ++classId) {
                    classMenu.add(new Attribute(Strings.classNames[classId + 1], 8, classId, this));
                }

                Game.dialog.showList(classMenu, 2, "Select Class");
                return;
            }
            case 8: {
                // arg selects the row and must be 0–4, or the array access throws.
                int row = arg;
                PacketHandler handler = this;

                // Assigns at most the first three items; the break at col 2 keeps col inside the
                // three-column row. For example, arg 1 gives the items 183, 184 and 185. With
                // fewer than three items, only those present change.
                for(int col = 0; col < Player2.items.size(); ++col) {
                    Item item = (Item)Player2.items.get(col);
                    item.imageId = handler.frameTableA[row][col];
                    if(col == 2) {
                        break;
                    }
                }

                return;
            }
            case 9: {
                ObjectList classMenu = new ObjectList();

                for(int classId = 0; classId < 5; ++classId) {
                    // The same list as case 7, but the entries carry command 10, so the choice
                    // lands in frameTableB.
                    classMenu.add(new Attribute(Strings.classNames[classId + 1], 10, classId, this));
                }

                Game.dialog.showList(classMenu, 2, "Select Class");
                return;
            }
            case 10: {
                int row = arg;
                PacketHandler handler = this;

                for(int col = 0; col < Player2.items.size(); ++col) {
                    Item item = (Item)Player2.items.get(col);
                    // With arg 1 the items receive 215, 216 and 217.
                    item.imageId = handler.frameTableB[row][col];
                    if(col == 2) {
                        break;
                    }
                }

                return;
            }
            case 11:
                EventBus.getInstance().sendUse((byte)5, (short)arg, (byte)0);
                return;
            case 12:
                // As in case 1, a zero arg sends nothing; unlike case 1, this case reaches the
                // shared Game.pop() through break.
                if(arg != 0) {
                    EventBus.getInstance().sendAnswer((byte)2, lastCount, (byte)arg, (byte)0);
                }
                break;
            default:
                return;
        }

        Game.pop();
    }

    /**
     * Rebuilds CharListScreen.characters from a count byte followed by one record per character.
     * The account screen's user and password text are stored before any parsing, so they are saved
     * even if the message later fails to parse. On an exception, the characters added so far stay
     * in the list.
     */
    public static void readPlayerList(NetMessage nm) {
        try {
            DataCache.storeAccount(Game.accountScreen.userField.getText(), Game.accountScreen.passwordField.getText());
            CharListScreen.characters.clear();
            byte count = nm.data().readByte();

            for(int i = 0; i < count; ++i) {
                short id = nm.data().readShort();
                String name = nm.data().readUTF();
                Character character;
                (character = new PlayerShip(id, (byte)0, name, 0, 0)).skinType = nm.data().readByte();
                character.level = nm.data().readShort();
                character.setPrimaryLook(nm.data().readShort());
                character.setSecondaryLook(nm.data().readShort());
                short effectId;
                // A negative effect id means no status effect. Otherwise the effect starts with
                // duration 10.
                if((effectId = nm.data().readShort()) >= 0) {
                    character.statusEffect = new StatusEffect();
                    character.statusEffect.effectId = effectId;
                    character.statusEffect.duration = 10;
                }

                byte slotCount;
                short[] equipment = new short[slotCount = nm.data().readByte()];

                // Slots default to -1 so that empty slots are marked even though the wire carries
                // no id for them.
                for(int slot = 0; slot < equipment.length; ++slot) {
                    equipment[slot] = -1;
                }

                for(int slot = 0; slot < slotCount; ++slot) {
                    // Each slot has a flag byte, and an item id follows only when the flag is 1.
                    if(nm.data().readByte() == 1) {
                        equipment[slot] = nm.data().readShort();
                    }
                }

                character.setEquipment(equipment);
                character.extraType = nm.data().readByte();
                // The int value is present only for a nonzero extra type, so reading it
                // unconditionally would misalign every later record.
                if(character.extraType != 0) {
                    character.extraValue = nm.data().readInt();
                }

                CharListScreen.characters.add(character);
            }

            // An empty list sends the user back to the account screen instead of initializing the
            // character list.
            if(count == 0) {
                Navigator.getInstance().show(Game.accountScreen);
                return;
            }

            CharListScreen.getInstance().init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void handleSelect(NetMessage nm) {
        try {
            loadStep = 0;
            // previousMapId must be recorded before tryWarp runs, because tryWarp matches warps
            // against it.
            Game.TileMap.previousMapId = Game.TileMap.mapId;
            short mapId;
            // On a warp, the rest of the message is left unread and is kept in currentMessage, and
            // ready is cleared. Otherwise readMapLoad continues from the position just after the
            // map id.
            if(tryWarp(mapId = nm.data().readShort())) {
                pendingFlag = mapId;
                this.currentMessage = nm;
                ready = false;
                return;
            }

            this.readMapLoad(nm, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // A configured warp from the previous map to this one moves the player instead of loading the map now
    private static boolean tryWarp(int mapId) {
        // Row layout: [0] source map, [1] destination map, [2] a value passed to warpTo minus one,
        // [3] and [4] two further warpTo arguments. The first matching row wins. For example, the
        // row {12, 15, 3, 40, 60}, with previous map 12 and incoming map 15, calls warpTo(2, 40,
        // 60).
        if(Config2.warpTable != null) {
            for(int i = 0; i < Config2.warpTable.length; ++i) {
                if(Config2.warpTable[i][1] == mapId && Config2.warpTable[i][0] == Game.TileMap.previousMapId) {
                    GameScreen.localPlayer.warpTo((byte)(Config2.warpTable[i][2] - 1), Config2.warpTable[i][3], Config2.warpTable[i][4]);
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Resets the scene, then reads the rest of the map message into both live game state and a
     * ClientState snapshot. The snapshot is cached under the map id only if parsing reaches the
     * title at the end; any exception reports a failure through EventBus instead.
     */
    public final void readMapLoad(NetMessage nm, short mapId) {
        try {
            Game.mapView.reset();
            GameScreen.resetScene();
            ClientState state = new ClientState();
            // Setting the new map id here means that isSpecialMap and the marker checks below test
            // the incoming map.
            Game.TileMap.mapId = mapId;
            ShipState.mapTitle = "";
            Game.mapView.style = nm.data().readByte();
            byte sceneryId = nm.data().readByte();
            GameScreen.localPlayer.path = null;
            GameScreen.localPlayer.x = nm.data().readShort();
            GameScreen.localPlayer.y = nm.data().readShort();
            GameScreen.localPlayer.lastX = GameScreen.localPlayer.x;
            GameScreen.localPlayer.lastY = GameScreen.localPlayer.y;
            GameScreen.localPlayer.maxHp = nm.data().readInt();
            GameScreen.localPlayer.hp = nm.data().readInt();
            GameScreen.localPlayer.maxMp = nm.data().readInt();
            GameScreen.localPlayer.mp = nm.data().readInt();
            byte hasData = nm.data().readByte();
            // Config2.mapType still holds the previous map's type at this point, because the new
            // type is read only at the next statement. These branches therefore react to leaving
            // an arena-type (3) or type-4 map.
            if(Config2.mapType == 3) {
                GameScreen.localPlayer.canAct = false;
            } else if(Config2.mapType == 4) {
                DataCache.select(DataCache.defaultEntry);
            }

            // The new map type is read here. A type-1 map that isSpecialMap lists starts the intro
            // timer at 60.
            if((Config2.mapType = nm.data().readByte()) == 1 && isSpecialMap()) {
                GameScreen.introTimer = 60;
            }

            if(hasData == 1) {
                Config2.hasMapData = true;
                int length = nm.data().readInt();
                byte[] tileData = null;
                // A length of zero or less leaves the data null. A length larger than the bytes
                // still available throws before allocating, and the catch reports this as a
                // failure.
                if(length > 0) {
                    if(length > nm.data().available()) {
                        throw new EOFException();
                    }

                    tileData = new byte[length];
                    nm.data().read(tileData);
                }

                state.setTileData(tileData);
                Game.TileMap.loadTiles(tileData);
                int overlayLength = nm.data().readInt();
                byte[] overlayData = null;
                if(overlayLength > 0) {
                    if(overlayLength > nm.data().available()) {
                        throw new EOFException();
                    }

                    overlayData = new byte[overlayLength];
                    nm.data().read(overlayData);
                }

                state.setOverlayData(overlayData);
                Game.mapView.overlayData = overlayData;
                Config2.exitMarkers.clear();
                byte markerCount = nm.data().readByte();
                // Every marker is kept in the snapshot, but exitMarkers receives only the markers
                // that do not hit the continue below.
                state.markers.clear();

                for(int i = 0; i < markerCount; ++i) {
                    Particle marker;
                    (marker = new Particle()).label = nm.data().readUTF();
                    marker.x = nm.data().readShort();
                    marker.y = nm.data().readShort();
                    state.markers.add(marker);
                    // Place the marker's label by the map edge it is nearest to
                    if((Game.TileMap.mapId == 158 || Game.TileMap.mapId == 160 || Game.TileMap.mapId == 162 || Game.TileMap.mapId == 164 || Game.TileMap.mapId == 166) && marker.y < -115 + Game.TileMap.rows * Config2.tileSize) {
                        marker.y -= 10;
                        marker.side = 2;
                        marker.arrowDir = 2;
                        marker.labelX = marker.x;
                        marker.labelY = marker.y + 10;
                        marker.dy = -1;
                    } else if(Game.TileMap.mapId == 157 || Game.TileMap.mapId == 159 || Game.TileMap.mapId == 161 || Game.TileMap.mapId == 163 || Game.TileMap.mapId == 165 || Game.TileMap.mapId >= 167 && Game.TileMap.mapId <= 176 && marker.y <= 72) {
                        continue;
                    } else if(marker.x < 115) {
                        marker.side = 0;
                        marker.labelX = marker.x - 8;
                        marker.labelY = marker.y - 18;
                        marker.arrowDir = 0;
                        marker.dx = -1;
                    } else if(marker.x > Game.TileMap.columns * Config2.tileSize - 115) {
                        marker.side = 1;
                        marker.arrowDir = 1;
                        marker.labelX = marker.x + 8;
                        marker.labelY = marker.y - 18;
                        marker.dx = 1;
                    } else if(marker.y > Game.TileMap.rows * Config2.tileSize - 115) {
                        marker.side = 3;
                        marker.arrowDir = 2;
                        marker.labelX = marker.x;
                        marker.labelY = marker.y - 20;
                        marker.dy = 1;
                    } else {
                        marker.y -= 10;
                        marker.side = 2;
                        marker.arrowDir = 2;
                        marker.labelX = marker.x;
                        marker.labelY = marker.y + 10;
                        marker.dy = -1;
                    }

                    Config2.exitMarkers.add(marker);
                }
            }

            // Without map data, type 5 builds the non-rising scroll layer, and type 8 starts a
            // cutscene instead of drawing tiles.
            if(hasData == 0) {
                Config2.hasMapData = false;
                if(Config2.mapType == 5) {
                    initScrollLayer(false);
                } else if(Config2.mapType == 8) {
                    Cutscene.start();
                }
            }

            BattleState.areaType = nm.data().readByte();
            BattleState.areaId = nm.data().readShort();
            state.areaType = BattleState.areaType;
            state.areaId = BattleState.areaId;
            // readEffects discards every message until this flag is set.
            BattleState.loaded = true;
            if(hasData == 1) {
                // Scenery is loaded only with map data, using the id read near the start of the
                // message.
                Game.scenery.load(sceneryId);
            }

            byte weatherType = nm.data().readByte();
            byte weatherLevel = nm.data().readByte();
            BattleState.areaFlag = nm.data().readByte();
            // A negative weather type means no weather. A frozen game also gets none.
            if(weatherType >= 0 && !Game.frozen) {
                GameScreen.weatherEffect = new ActionState(weatherType, weatherLevel);
            } else {
                GameScreen.weatherEffect = null;
            }

            // The ready signal, arena slots and arena title exist on the wire only for type 3, and
            // they come before the title that every message ends with.
            if(Config2.mapType == 3) {
                EventBus.getInstance().sendReady((byte)0);
                Player2.state = Player2.arenaState;
                byte slotCount;
                Character.arenaSlots = ArrayFactory.createByteMatrix(slotCount = nm.data().readByte(), 2);

                for(int slot = 0; slot < slotCount; ++slot) {
                    for(int part = 0; part < 2; ++part) {
                        Character.arenaSlots[slot][part] = nm.data().readByte();
                    }
                }

                Player2.arenaTitle = nm.data().readUTF();
            }

            ShipState.mapTitle = nm.data().readUTF();
            state.title = ShipState.mapTitle;
            ClientState.cache.put(String.valueOf(mapId), state);
            // A type-4 map keeps a Drop at the player's position as its pet, plus an overlay
            // effect, and returns before the reset below runs.
            if(Config2.mapType == 4) {
                GameScreen.localPlayer.pet = new Drop(GameScreen.localPlayer.objectId, GameScreen.localPlayer.x, GameScreen.localPlayer.y, 0, (byte)GameScreen.localPlayer.facing);
                GameScreen.localPlayer.setAction(4, 3);
                GameScreen.localPlayer.actionState = 4;
                if(!Game.frozen) {
                    GameScreen.overlayEffect = new ActionState((byte)4, (byte)0);
                }

                return;
            }

            // Any other map with tile data, other than the scroll (5) and cutscene (8) types,
            // clears the pet and overlay.
            if(Config2.hasMapData && Config2.mapType != 5 && Config2.mapType != 8) {
                GameScreen.localPlayer.pet = null;
                GameScreen.localPlayer.setAction(7, 7);
                GameScreen.overlayEffect = null;
            }

        } catch (Exception e) {
            EventBus.getInstance().reportFailure();
            e.printStackTrace();
        }
    }

    private static boolean isSpecialMap() {
        return Game.TileMap.mapId == 58 || Game.TileMap.mapId == 59 || Game.TileMap.mapId == 109 || Game.TileMap.mapId == 119 || Game.TileMap.mapId == 120 || Game.TileMap.mapId == 121 || Game.TileMap.mapId == 123;
    }

    /**
     * Lays out a side-scrolling scene. rising places the ground at 3/5 of the screen height with
     * speed 8 and starts the player at x 0; otherwise the ground sits at 4/5 with speed 6 and the
     * player starts at a third of the width. For example, with a screen height of 320 the ground
     * is at 192 or 256, and the horizon sits 40 pixels above it.
     */
    public static void initScrollLayer(boolean rising) {
        Background.setup((byte)0);
        Game.mapView.overlayData = null;
        Arena.camera.x = 0;
        Arena.camera.y = 0;
        Background.startX = Config.screenWidth / 3;
        if(rising) {
            Background.rising = true;
            Background.groundY = Config.screenHeight / 5 * 3;
            Background.speed = 8;
            GameScreen.localPlayer.x = 0;
            GameScreen.localPlayer.y = Background.groundY + 20;
        } else {
            Background.rising = false;
            // / is applied before <<, so this computes (height / 5) × 4.
            Background.groundY = Config.screenHeight / 5 << 2;
            Background.speed = 6;
            GameScreen.localPlayer.x = Background.startX;
            GameScreen.localPlayer.y = Background.groundY;
        }

        GameScreen.localPlayer.direction = 2;
        GameScreen.localPlayer.facing = 2;
        GameScreen.localPlayer.pet = new Drop(GameScreen.localPlayer.objectId, GameScreen.localPlayer.x, GameScreen.localPlayer.y, 0, (byte)GameScreen.localPlayer.facing);
        GameScreen.localPlayer.pet.setLook(GameScreen.localPlayer.bodyId, GameScreen.localPlayer.colorId);
        Player2.turnPending = false;
        Player2.turnCounter = 0;
        GameScreen.localPlayer.animFrame = 2;
        GameScreen.localPlayer.animDelay = 2;
        Background.offset = 0;
        Background.horizonY = Background.groundY - 40;
        Background.topTiles.clear();
        Background.groundTiles.clear();
        Background.backObjects.clear();
        Background.frontObjects.clear();
        Background.effects.clear();
        // Four spare columns beyond the screen width, each 24 pixels wide. Each column's y steps 5
        // pixels, downward when rising and upward otherwise, giving the slope.
        int columns = 4 + Config.screenWidth / 24;

        for(int col = 0; col < columns; ++col) {
            Particle tile;
            (tile = new Particle()).x = col * 24;
            if(rising) {
                tile.y = col * 5;
            } else {
                tile.y = -(col * 5);
            }

            tile.frame = RandomUtil.nextInt(7);
            Background.topTiles.add(tile);
        }

        for(int col = 0; col < Config.screenWidth / 24 + 2; ++col) {
            // Each column gets enough 24-pixel rows to reach from the horizon to the bottom of the
            // screen, plus the slope and a 6-pixel margin. For example, with height 320 and
            // horizon 216, column 0 gets rows 0 to (320 − 216 + 6) / 24 = 4.
            for(int row = 0; row <= (Config.screenHeight - Background.horizonY + col * 10 + 6) / 24; ++row) {
                Particle tile;
                (tile = new Particle()).x = col * 24;
                if(rising) {
                    tile.y = col * 5 - 6 + row * 24;
                } else {
                    tile.y = -col * 5 - 6 + row * 24;
                }

                tile.frame = RandomUtil.nextInt(7);
                // A ground tile is decorated only when RandomUtil.nextInt(10) returns 0.
                if(RandomUtil.nextInt(10) == 0) {
                    tile.decorated = true;
                }

                Background.groundTiles.add(tile);
            }
        }

    }

    /**
     * Reads seven-byte records (type, x, y, value) until the message is empty. Records are still
     * read once the list is full, so the stream is fully consumed. A trailing partial record
     * throws, and effects added before it remain.
     */
    public static void readEffects(NetMessage nm) {
        try {
            if(!BattleState.loaded) {
                return;
            }

            while(nm.data().available() > 0) {
                byte type = nm.data().readByte();
                short x = nm.data().readShort();
                short y = nm.data().readShort();
                short value = nm.data().readShort();
                // The check comes before the add, so this method can grow the list to at most 51
                // entries.
                if(GameScreen.effects.size() <= 50) {
                    ParticleEffect effect = new ParticleEffect(type, x, y, value);
                    GameScreen.effects.add(effect);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The image id is followed by the raw image bytes for the rest of the message. When the store
     * is enabled, the undecoded bytes are saved before decoding, so a decode failure still leaves
     * them stored.
     */
    public final void readImageAsset(NetMessage nm) {
        try {
            short imageId = nm.data().readShort();
            byte[] bytes = new byte[nm.data().available()];
            nm.data().read(bytes);
            if(ResourceCache.isStoreEnabled()) {
                Network.fileStore.save(new FileData(imageId, bytes));
            }

            Icon rawImage = null;
            // The id range selects the cache the image belongs to
            if(imageId >= 26000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images10000.put(String.valueOf(imageId - 26000 + 10000), rawImage);
            } else if(imageId >= 25000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images25000.put(String.valueOf(imageId - 25000), rawImage);
            } else if(imageId >= 24000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images24000.put(String.valueOf(imageId - 24000), rawImage);
            } else if(imageId >= 23000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images23000.put(String.valueOf(imageId - 23000), rawImage);
            } else if(imageId >= 22000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images22000.put(String.valueOf(imageId - 22000), rawImage);
            } else if(imageId >= 21000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images4000.put(String.valueOf(imageId), rawImage);
            } else if(imageId >= 20000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images20000.put(String.valueOf(imageId - 20000), rawImage);
            } else if(imageId >= 10000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images10000.put(String.valueOf(imageId - 10000), rawImage);
            } else if(imageId >= 9000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images9000.put(String.valueOf(imageId - 9000), rawImage);
            } else if(imageId >= 8000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images8000.put(String.valueOf(imageId - 8000), rawImage);
            } else if(imageId >= 7000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images7000.put(String.valueOf(imageId - 7000), rawImage);
            } else if(imageId >= 6500) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images6500.put(String.valueOf(imageId - 6500), rawImage);
            } else if(imageId >= 6000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images6000.put(String.valueOf(imageId - 6000), rawImage);
            } else if(imageId >= 5000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images5000.put(String.valueOf(imageId - 5000), rawImage);
            } else if(imageId >= 4500) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images4500.put(String.valueOf(imageId - 4500), rawImage);
            } else if(imageId >= 4000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images4000.put(String.valueOf(imageId - 4000), rawImage);
            } else if(imageId >= 3000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images3000.put(String.valueOf(imageId - 3000), rawImage);
            } else if(imageId >= 2000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images2000.put(String.valueOf(imageId - 2000), rawImage);
            } else if(imageId >= 1000) {
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.images1000.put(String.valueOf(imageId - 1000), rawImage);
            } else {
                // Ids below 1000, including negative ones, fall through to baseImages under their
                // own id.
                rawImage = new Icon(ResourceLoader.decode(bytes));
                ResourceCache.baseImages.put(String.valueOf(imageId), rawImage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void readSpecialAsset(NetMessage nm) {
        try {
            byte type = nm.data().readByte();
            short imageId = nm.data().readShort();
            byte[] bytes = new byte[nm.data().available()];
            nm.data().read(bytes);
            if(ResourceCache.isStoreEnabled()) {
                Network.fileStore.save(new FileData(imageId, bytes));
            }

            // Decoding happens for every type, so a decode failure throws even for types that are
            // not cached. Only type 7 is cached, in images10000 under the unshifted id.
            ResourceLoader image = ResourceLoader.decode(bytes);
            if(type == 7) {
                ResourceCache.images10000.put(String.valueOf(imageId), new Icon(image));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
