/*
 * Decodes server messages and menu callbacks for the game client, writing what it reads into
 * shared static state on Game, GameScreen, Config, Flags, WorldState and Ui. readMenuSelect reads
 * a level id and either defers it, keeping the message in packet and pendingId when a zone link
 * matches the current map, or passes it to readLevelLoad. readLevelLoad must read every field in
 * the exact order the message carries them, or all later reads go out of step. handleAction is the
 * callback target of the ActionTrigger menu entries built here, and it loops back into itself
 * through codes 3, 7 and 9.
 */
package game10;

import java.io.EOFException;

public final class ServerPacketHandler extends BaseCanvas {

    /**
     * Icon ids in five rows of three, one row per class choice; handleAction code 8 copies row i
     * into the first three skill items.
     */
    private short slotIconsA[][] = { {180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    /**
     * Second icon table with the same 5x3 shape, used by handleAction code 10.
     */
    private short slotIconsB[][] = { {212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    
    /**
     * Message held back when handleZoneEntry matched, stored together with pendingId instead of
     * being read by readLevelLoad.
     */
    public Message packet = null;
    public short pendingId = 0;

    /**
     * Set back to 0 at the start of every readMenuSelect.
     */
    public static byte mode = 0;
    public static boolean standalone = false;
    private static short idx = 0;
    /**
     * Sent as the first argument of sendMenuChoice in handleAction code 0; this file assigns it
     * only in cinitclone.
     */
    private static short chId = -1;
    /**
     * Passed to sendChoice and sendCommand by handleAction codes 12 and 1.
     */
    private static short mapId = 0;
    private int count = 0;
    private static byte data[] = null;
    public static short offsetY = -1;
    public static int groundY = 0;
    public static ImageLoader img[] = null;
    /**
     * itemId and counter are the two values sent by sendMove in handleAction code 4.
     */
    private static short itemId = -1;
    private static short counter = -1;
    public static byte timer = 0;
    public static int zoom = -1;
    public static byte thisZone = -1;
    public static String oldZone = "";

    // Resets the static state to its initial values
    public static void cinitclone() {
        // The instance fields, data and img are not touched here, so they keep whatever they
        // already hold.
        mode = 0;
        standalone = false;
        idx = 0;
        chId = -1;
        mapId = 0;
        groundY = 0;
        offsetY = -1;
        itemId = -1;
        counter = -1;
        timer = 0;
        zoom = -1;
        thisZone = -1;
        oldZone = "";
    }
    
    /**
     * c selects the action and i carries the chosen index or value; cases that break reach the
     * Game.redraw at the end, cases that return skip it, and case 1 redraws before returning.
     */
    public final void handleAction(final int c, final int i) {
        switch (c) {
            case 0: {
                HudPanel.getInstance().sendMenuChoice(ServerPacketHandler.chId, (byte)i);
             
                break;
            }
            case 12: {
                // A choice of 0 sends nothing, but the break still leads to the redraw.
                if (i != 0) {
                    HudPanel.getInstance().sendChoice((byte)2, ServerPacketHandler.mapId, (byte)i, (byte)0);
                }
                break;
            }
            case 1: {
                if (i != 0) {
                    HudPanel.getInstance().sendCommand((byte)2, ServerPacketHandler.mapId, (byte)i);
                }
                Game.redraw();
                return;
            }
            case 3: {
                // Pages through cachedNames one entry per call, for example with three names:
                // count 0 goes to 1 and shows name 1 with a next entry that re-triggers code 3;
                // count 2 reaches length-1 and shows the last name with no items.
                PlayerEntity.instanceCount++;
                if (PlayerEntity.instanceCount >= PlayerEntity.cachedNames.length - 1) {
                    Game.menu.show(null, PlayerEntity.cachedNames[PlayerEntity.cachedNames.length - 1], i, (byte)2, true, 2, false);
                    return;
                }
                final ObjectList items = new ObjectList();
                items.add(new ActionTrigger(Strings.nextLabel, 3, i, this));
                Game.menu.show(items, PlayerEntity.cachedNames[PlayerEntity.instanceCount], i, (byte)2, true, 2, false);
                return;
            }
            case 4: {
                HudPanel.getInstance().sendMove((byte)3, ServerPacketHandler.itemId, ServerPacketHandler.counter);
               
                break;
            }
            case 5: {
                // Each index flips one GameScreen display flag; indexes outside 0..7 change
                // nothing.
                switch (i) {
                    case 0: {
                        GameScreen.showGrid = !GameScreen.showGrid;
                        return;
                    }
                    case 1: {
                        GameScreen.showHud = !GameScreen.showHud;
                        return;
                    }
                    case 2: {
                        GameScreen.showDebug = !GameScreen.showDebug;
                        return;
                    }
                    case 3: {
                        GameScreen.showMinimap = !GameScreen.showMinimap;
                        return;
                    }
                    case 4: {
                        GameScreen.showChat = !GameScreen.showChat;
                        return;
                    }
                    case 5: {
                        GameScreen.showLabels = !GameScreen.showLabels;
                        return;
                    }
                    case 6: {
                        GameScreen.showWeather = !GameScreen.showWeather;
                        return;
                    }
                    case 7: {
                        GameScreen.showAuras = !GameScreen.showAuras;
                        return;
                    }
                }
                return;
            }
            case 6: {
                // The slot byte stays -1 unless the focused item is the selected one, in which
                // case it carries that item's slot.
                byte b = -1;
                if (Game.focusedItem == Game.selectedItem) {
                    b = (byte)Game.selectedItem.slot;
                }
                HudPanel.getInstance().sendUseSlot((byte)1, b, (short)i, (byte)0, (short)1);
                
                return;
            }
            case 7: {
                final ObjectList items = new ObjectList();
                // Builds five entries from classNames[1..5], each triggering code 8 with index
                // 0..4, one per row of slotIconsA.
                for (int j = 0; j < 5; ++j) {
                    items.add(new ActionTrigger(Strings.classNames[j + 1], 8, j, this));
                }
                Game.menu.show(items, 2, "Select Class");
                return;
            }
            case 8: {
                final int n = i;
                // Fills at most the first three skills; the break after index 2 keeps the column
                // inside a row of three, and fewer skills end the loop earlier.
                for (int i2 = 0; i2 < Player.skillList.size(); ++i2) {
                    ((Item)Player.skillList.get(i2)).iconId = this.slotIconsA[n][i2];
                    if (i2 == 2) {
                        break;
                    }
                }
                return;
            }
            case 9: {
                final ObjectList items = new ObjectList();
                // Same five-entry class menu as code 7, but its entries trigger code 10 and so use
                // slotIconsB.
                for (int k = 0; k < 5; ++k) {
                    items.add(new ActionTrigger(Strings.classNames[k + 1], 10, k, this));
                }
                Game.menu.show(items, 2, "Select Class");
                return;
            }
            case 10: {
                final int n2 = i;
                for (int i3 = 0; i3 < Player.skillList.size(); ++i3) {
                    ((Item)Player.skillList.get(i3)).iconId = this.slotIconsB[n2][i3];
                    if (i3 == 2) {
                        break;
                    }
                }
                return;
            }
            case 11: {
                HudPanel.getInstance().sendTarget((byte)5, (short)i, (byte)0);
                return;
            }
            default:
                return;
        }
        Game.redraw();
    }
    
    /**
     * Saves the typed credentials, then rebuilds charList from the message; each character carries
     * id, name, job, level, weapon, accessory, membership id, an equip table and a loot block.
     */
    public static void readObjectList(final Message m) {
        try {
            Settings.save(Game.account.username.getText(), Game.account.password.getText());
            CharSelectScreen.charList.clear();
            final byte charCount = m.b().readByte();
            for (int z = 0; z < charCount; ++z) {
                final short charId = m.b().readShort();
                final String charName = m.b().readUTF();
                final PlayerEntity ship = new Ship(charId, (byte)0, charName, 0, 0);
                ship.jobType = m.b().readByte();
                ship.levelNumber = m.b().readShort();
                ship.setWeapon(m.b().readShort());
                ship.setAccessory(m.b().readShort());
                final short membershipId = m.b().readShort();
                // A negative membership id means no membership object is created; a non-negative
                // one gets a fixed duration of 10.
                if (membershipId >= 0) {
                    ship.membership = new CharacterData();
                    ship.membership.itemId = membershipId;
                    ship.membership.durationTicks = 10;
                }
                final byte equipCount = m.b().readByte();
                // The array is sized by equipCount and prefilled with -1, so a slot whose flag
                // byte is not 1 stays empty; flags 1,0,1 give {id,-1,id}.
                final short[] equipIds = new short[equipCount];
                for (int i = 0; i < equipIds.length; ++i) {
                    equipIds[i] = -1;
                }
                for (int slot = 0; slot < equipCount; ++slot) {
                    if (m.b().readByte() == 1) {
                        equipIds[slot] = m.b().readShort();
                    }
                }
                ship.applyEquipIds(equipIds);
                ship.lootStatus = m.b().readByte();
                // stateTicks is present in the stream only when lootStatus is non-zero, so this
                // test must match what the server sent.
                if (ship.lootStatus != 0) {
                    ship.stateTicks = m.b().readInt();
                }
                CharSelectScreen.charList.add(ship);
            }
            // An empty list opens the account screen instead of character select; an exception is
            // only printed and leaves the characters added so far in charList.
            if (charCount == 0) {
                Navigator.getInstance().open(Game.account);
            }
            else {
                CharSelectScreen.getInstance().onEnter();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void readMenuSelect(final Message m) {
        try {
            ServerPacketHandler.mode = 0;
            // currentMapId is updated before handleZoneEntry runs, because the link lookup
            // compares each row against currentMapId.
            Game.tileMap.currentMapId = Game.tileMap.targetMapId;
            final short levelId = m.b().readShort();
            if (handleZoneEntry(levelId)) {
                // Zone entry handled: keep the packet and level id pending
                pendingId = levelId;
                packet = m;
                ServerPacketHandler.standalone = false;
            }
            else
            {
                readLevelLoad(m, levelId);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each zoneLinks row holds the source map at [0], the level id at [1], a 1-based zone at [2]
     * and two ints at [3] and [4] for setZone. The first row matching both maps wins, and a null
     * table yields false.
     */
    private static boolean handleZoneEntry(final int levelId) {

        if (Config.zoneLinks != null) {

            for (int i = 0; i < Config.zoneLinks.length; ++i) {
                if (Config.zoneLinks[i][1] == levelId && Config.zoneLinks[i][0] == Game.tileMap.currentMapId) {

                    GameScreen.player.setZone((byte)(Config.zoneLinks[i][2] - 1), (int)Config.zoneLinks[i][3], (int)Config.zoneLinks[i][4]);
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }
    

    /**
     * Reads in this order: turn, zone, position, four hp/mp ints, type, new game mode,
     * type-specific map data, zoom and time limit, two target bytes, lock level, a mode-3 block,
     * and finally the message text. Any exception disconnects.
     */
    public final void readLevelLoad(final Message m, final short levelId) {
        try {
            Game.session.clear();
            GameScreen.clearEnemies();

            final MapData mapData = new MapData();
            Game.tileMap.targetMapId = levelId;
            LastMessage.lastMessage = "";

            Game.session.turn       = m.b().readByte();
            final byte zone         = m.b().readByte();
            GameScreen.player.pathData       = null;
            GameScreen.player.x       = m.b().readShort();
            GameScreen.player.y       = m.b().readShort();
            // The destination is set equal to the position and pathData is cleared, so the player
            // starts with no movement pending.
            GameScreen.player.destX  = GameScreen.player.x;
            GameScreen.player.destY  = GameScreen.player.y;
            GameScreen.player.baseHp     = m.b().readInt();
            GameScreen.player.realHp      = m.b().readInt();
            GameScreen.player.baseMp     = m.b().readInt();
            GameScreen.player.savedMp     = m.b().readInt();
            final byte type     = m.b().readByte();
            // These tests use the game mode from before the new value is read below, so they undo
            // state left by the previous mode 3 or mode 4.
            if (Config.gameMode == 3) {
                GameScreen.player.inScene = false;
            }
            else if (Config.gameMode == 4) {
                Settings.apply(Settings.defaults);
            }
            Config.gameMode = m.b().readByte();
            // The countdown starts only when the new mode is 1 and the target map is one of those
            // listed in isPlaneChange.
            if (Config.gameMode == 1 && isPlaneChange()) {
               GameScreen.countdown = 60;
            }
            // Only type 1 carries map bytes, layout bytes and an object list, and it marks the
            // client as in game.
            if (type == 1) {
                Config.inGame = true;
                final int dataLength = m.b().readInt();
                byte[] mapBytes = null;
                if (dataLength > 0) {
                    // A length beyond the bytes left throws EOFException, which the catch turns
                    // into a disconnect; a length of zero or less leaves the array null.
                    if (dataLength > m.b().available()) {
                        throw new EOFException();
                    }
                    mapBytes = new byte[dataLength];
                    m.b().read(mapBytes);
                }
                mapData.setData(mapBytes);
                Game.tileMap.load(mapBytes);
                final int layoutLength = m.b().readInt();
                byte[] layoutBytes = null;
                if (layoutLength > 0) {
                    if (layoutLength > m.b().available()) {
                        throw new EOFException();
                    }
                    layoutBytes = new byte[layoutLength];
                    m.b().read(layoutBytes);
                }
                mapData.setLayout(layoutBytes);
                Game.session.saveData = layoutBytes;
                Config.particles.clear();

                // The count is a single signed byte, so this loop runs at most 127 times.
                final byte objectCount =m.b().readByte();
                mapData.objects.clear();
                
                // Every object is stored in mapData.objects, and only those that reach the end of
                // the loop are also added to particles. Placement takes the first matching branch
                // with a 115-pixel edge margin; for a 640-pixel-wide map, x 600 exceeds 525, so it
                // gets side 1 with its label at x+8, y-18.
                for (int i = 0; i < objectCount; ++i) {
                    final Particle mo = new Particle();
                    mo.label = m.b().readUTF();
                    mo.x = m.b().readShort();
                    mo.y = m.b().readShort();
                    
                    mapData.objects.add(mo);
                    
                    // On the five listed maps, any object above the bottom margin is moved up 10
                    // and labelled below, whatever its x.
                    if ((Game.tileMap.targetMapId == 158 || Game.tileMap.targetMapId == 160 || Game.tileMap.targetMapId == 162 || Game.tileMap.targetMapId == 164 || Game.tileMap.targetMapId == 166)&& mo.y < Game.tileMap.heightTiles * Config.tileSize - 115) {
                        mo.y -= 10;
                        mo.side = 2;
                        mo.anchor = 2;
                        mo.labelX = mo.x;
                        mo.labelY = mo.y + 10;
                        mo.vert = -1;
                    }
                    else if (Game.tileMap.targetMapId == 157 || Game.tileMap.targetMapId == 159 || Game.tileMap.targetMapId == 161 || Game.tileMap.targetMapId == 163 || Game.tileMap.targetMapId == 165 || ((Game.tileMap.targetMapId >= 167 && Game.tileMap.targetMapId <= 176) && mo.y <= 72)) {
                        // Kept in the map data only, not shown as a particle
                        continue;
                    }
                    else if (mo.x < 115) {
                        mo.side = 0;
                        mo.labelX = mo.x - 8;
                        mo.labelY = mo.y - 18;
                        mo.anchor = 0;
                        mo.dir = -1;
                    }
                    else if (mo.x > Game.tileMap.widthTiles * Config.tileSize - 115) {
                        mo.side = 1;
                        mo.anchor = 1;
                        mo.labelX = mo.x + 8;
                        mo.labelY = mo.y - 18;
                        mo.dir = 1;
                    }
                    else if (mo.y > Game.tileMap.heightTiles * Config.tileSize - 115) {
                        mo.side = 3;
                        mo.anchor = 2;
                        mo.labelX = mo.x;
                        mo.labelY = mo.y - 20;
                        mo.vert = 1;
                    }
                    else {
                        mo.y -= 10;
                        mo.side = 2;
                        mo.anchor = 2;
                        mo.labelX = mo.x;
                        mo.labelY = mo.y + 10;
                        mo.vert = -1;
                    }
                    Config.particles.add(mo);
                }
            }
            // Type 0 leaves the client out of game; mode 5 builds the scrolling layout in its
            // false variant, and mode 8 starts the scene manager.
            if (type == 0) {
                Config.inGame = false;
                if (Config.gameMode == 5) {
                    initScrollLayout(false);
                }
                else if (Config.gameMode == 8) {
                    SceneManager.start();
                }
            }
            // These fields follow for every type, so they are read after the type-specific blocks.
            Flags.zoomLevel = m.b().readByte();
            Flags.timeLimit = m.b().readShort();
            mapData.zoomLevel = Flags.zoomLevel;
            mapData.timeLimit = Flags.timeLimit;
            Flags.ready = true;
            if (type == 1) {
                Game.mapView.setZone(zone);
            }
            final byte fx = m.b().readByte();
            final byte fy = m.b().readByte();
            Flags.lockLevel = m.b().readByte();
            // Both target bytes are always read; a negative fx or a frozen game just drops the
            // target.
            if (fx < 0 || Game.frozen) {
                GameScreen.mapTarget = null;
            }
            else {
                GameScreen.mapTarget = new Combo(fx, fy);
            }
            // Only mode 3 carries this block: a rows x 2 byte table for faceOffsets, then the chat
            // log string, after a ready message is sent.
            if (Config.gameMode == 3) {
                HudPanel.getInstance().sendReady((byte)0);
                Player.targetMode = Player.defaultTargetMode;
                final byte rows = m.b().readByte();
                PlayerEntity.faceOffsets = ArrayFactory.create(rows, 2);
                for (int row = 0; row < rows; ++row) {
                    for (int col = 0; col < 2; ++col) {
                        PlayerEntity.faceOffsets[row][col] = m.b().readByte();
                    }
                }
                Player.chatLog = m.b().readUTF();
            }
            LastMessage.lastMessage = m.b().readUTF();
            mapData.message = LastMessage.lastMessage;
            // The map is cached under the decimal string of the level id, replacing any earlier
            // entry for it.
            MapData.cache.put(String.valueOf(levelId), mapData);
            // Mode 4 gives the player a mount at their position with speeds 4 and 3; other in-game
            // modes except 5 and 8 remove it and use 7 and 7, and type-0 loads leave both
            // unchanged.
            if (Config.gameMode == 4) {
                GameScreen.player.mount = new MapObject(GameScreen.player.id, GameScreen.player.x, GameScreen.player.y, 0, (byte)GameScreen.player.facingState);
                GameScreen.player.setMoveSpeeds(4, 3);
                GameScreen.player.gravity = 4;
                if (!Game.frozen) {
                    GameScreen.targetMarker = new Combo((byte)4, (byte)0);
                }
            }
            else if (Config.inGame && Config.gameMode != 5 && Config.gameMode != 8) {
                GameScreen.player.mount = null;
                GameScreen.player.setMoveSpeeds(7, 7);
                GameScreen.targetMarker = null;
            }
        }
        catch (Exception ex) {
            HudPanel.getInstance().disconnect();
            ex.printStackTrace();
        }
    }

    private static boolean isPlaneChange() {
        // True only for the seven listed target map ids.
        if (Game.tileMap.targetMapId != 58 && Game.tileMap.targetMapId != 59 && Game.tileMap.targetMapId != 109 && Game.tileMap.targetMapId != 119 && Game.tileMap.targetMapId != 120 && Game.tileMap.targetMapId != 121 && Game.tileMap.targetMapId != 123) {
            return false;
        }
        return true;
    }

    /**
     * b picks one of two layouts. With true, the ground sits at 3/5 of the height with 8 lanes and
     * the player at x 0; with false, it sits at 4/5 with 6 lanes and the player at splitX. Height
     * 320 gives 192 or 64<<2 = 256.
     */
    public static void initScrollLayout(final boolean b) {
        WorldState.setMode((byte)0);
        Game.session.saveData = null;
        Arena.viewOffset.x = 0;
        Arena.viewOffset.y = 0;

        WorldState.splitX = ClientInfo.width / 3;
        if (b) {
            WorldState.leftSide = true;
            WorldState.groundY = ClientInfo.height / 5 * 3;
            WorldState.lanes = 8;
            GameScreen.player.x = 0;
            GameScreen.player.y = WorldState.groundY + 20;
        }
        else {
            WorldState.leftSide = false;
            // The division happens before the shift, so a height of 322 still gives 64<<2 = 256.
            WorldState.groundY = ClientInfo.height / 5 << 2;
            WorldState.lanes = 6;
            GameScreen.player.x = WorldState.splitX;
            GameScreen.player.y = WorldState.groundY;
        }
        GameScreen.player.moveDirection = 2;
        GameScreen.player.facingState = 2;
        // The mount is created after the position is set, so it starts at the player's final x and
        // y.
        GameScreen.player.mount = new MapObject(GameScreen.player.id, GameScreen.player.x, GameScreen.player.y, 0, (byte)GameScreen.player.facingState);
        GameScreen.player.mount.setFrames(GameScreen.player.idleFrames, GameScreen.player.guildBadge);
        Player.turnPending = false;
        Player.phase = 0;
        GameScreen.player.glowCount = 2;
        GameScreen.player.glowTicks = 2;
        WorldState.scrollX = 0;
        // scrollLimit sits 40 pixels above the ground and also bounds how many mid-layer rows are
        // built below.
        WorldState.scrollLimit = WorldState.groundY - 40;
        WorldState.farLayer.clear();
        WorldState.midLayer.clear();
        WorldState.nearLayer.clear();
        WorldState.frontLayer.clear();
        WorldState.topLayer.clear();
        // Strips are 24 pixels apart, with width/24+4 of them so the row runs past the right edge;
        // width 240 gives 14. The y offset rises 5 per strip for true and falls 5 for false.
        for (int columns = ClientInfo.width / 24 + 4, i = 0; i < columns; ++i) {
            final Particle strip = new Particle();
            strip.x = i * 24;
            if (b) {
                strip.y = i * 5;
            }
            else {
                strip.y = -(i * 5);
            }
            strip.seed = RandomUtil.nextInt(7);
            WorldState.farLayer.add(strip);
        }
        for (int j = 0; j < ClientInfo.width / 24 + 2; ++j) {
            // Rows per column run from 0 to (height - scrollLimit + j*10 + 6)/24 inclusive; with
            // height 320 and limit 216, column 0 gets 110/24 = 4, so 5 tiles.
            for (int k = 0; k <= (ClientInfo.height - WorldState.scrollLimit + j * 10 + 6) / 24; ++k) {
                final Particle tile = new Particle();
                tile.x = j * 24;
                if (b) {
                    tile.y = j * 5 - 6 + k * 24;
                }
                else {
                    tile.y = -j * 5 - 6 + k * 24;
                }
                tile.seed = RandomUtil.nextInt(7);
                // Roughly one tile in ten, chosen at random, is marked to flicker.
                if (RandomUtil.nextInt(10) == 0) {
                    tile.flicker = true;
                }
                WorldState.midLayer.add(tile);
            }
        }
    }

    public static void readProjectileList(final Message m) {
        try {
            // Messages are ignored until readLevelLoad has set Flags.ready.
            if (!Flags.ready) {
                return;
            }
            // Reads 7-byte records until the stream is empty. Every record is consumed even when
            // the list is full, and an effect is added while the size is 50 or less, so the list
            // can reach 51.
            while (m.b().available() > 0) {
                final byte kind = m.b().readByte();
                final short startX = m.b().readShort();
                final short startY = m.b().readShort();
                final short value = m.b().readShort();
                if (GameScreen.objMoves.size() <= 50) {
                    final ParticleEffect objMove = new ParticleEffect(kind, startX, startY, value);
                    GameScreen.objMoves.add(objMove);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void readCacheResource(final Message m) {
        try {
            final short id = m.b().readShort();
            // Everything after the id is taken as the image bytes.
            final byte data[] = new byte[m.b().available()];
            m.b().read(data);
            if (Ui.isLogging()) {
                Network.eventLog.record(new FileData(id, data));
            }
            // The id range selects the target cache
            if (id >= 26000) {
                // Adding 10000 keeps these keys apart from the 10000-range ids, which map to keys
                // 0..9999; 26005 becomes "10005".
                Ui.mapSprites.add(String.valueOf(id - 26000 + 10000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 25000) {
                Ui.tiles.add(String.valueOf(id - 25000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 24000) {
                Ui.effects.add(String.valueOf(id - 24000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 23000) {
                Ui.shadows.add(String.valueOf(id - 23000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 22000) {
                Ui.uiPanels.add(String.valueOf(id - 22000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 21000) {
                // This range keeps the full id as its key, so it cannot clash with the 4000-range
                // item keys, which start at 0.
                Ui.items.add(String.valueOf(id), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 20000) {
                Ui.pets.add(String.valueOf(id - 20000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 10000) {
                Ui.mapSprites.add(String.valueOf(id - 10000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 9000) {
                Ui.skills.add(String.valueOf(id - 9000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 8000) {
                Ui.buffs.add(String.valueOf(id - 8000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 7000) {
                Ui.weapons.add(String.valueOf(id - 7000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 6500) {
                Ui.hats.add(String.valueOf(id - 6500), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 6000) {
                Ui.rings.add(String.valueOf(id - 6000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 5000) {
                Ui.npcSprites.add(String.valueOf(id - 5000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 4500) {
                Ui.portraits.add(String.valueOf(id - 4500), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 4000) {
                Ui.items.add(String.valueOf(id - 4000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 3000) {
                Ui.monsterSprites.add(String.valueOf(id - 3000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 2000) {
                Ui.fonts.add(String.valueOf(id - 2000), new Icon(ImageLoader.load(data)));
            }
            else if (id >= 1000) {
                Ui.maps.add(String.valueOf(id - 1000), new Icon(ImageLoader.load(data)));
            }
            else {
                Ui.misc.add(String.valueOf(id), new Icon(ImageLoader.load(data)));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void readCacheSprite(final Message m) {
        try {
            // A material byte precedes the id; the image is decoded for any material, but it is
            // stored only when the material is 7, under the raw id.
            final byte material = m.b().readByte();
            final short id = m.b().readShort();
            final byte data[] = new byte[m.b().available()];
            m.b().read(data);
            if (Ui.isLogging()) {
                Network.eventLog.record(new FileData(id, data));
            }
            final ImageLoader image = ImageLoader.load(data);
            if (material == 7) {
                Ui.mapSprites.add(String.valueOf(id), new Icon(image));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static {
        Static.regClass(70);
        // Running cinitclone at class load gives the static fields the values it assigns.
        cinitclone();
    }
}
