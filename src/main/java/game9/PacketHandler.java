/*
 * Turns menu choices and server packets into client state for a game. handleCommand takes a
 * command id and the chosen value and either sends a network message, flips a display flag, opens
 * a follow-up menu or rewrites item look ids; the menus it builds pass this object with command
 * ids 3, 8 and 10, so each pick comes back into handleCommand. handleAck receives a map change and
 * either parks the packet in pendingInput when a trigger for the current map matches, or passes it
 * to readMapLoad. readMapLoad reads player, map, particle, camera and chat fields in a fixed order
 * and stores a MapState snapshot keyed by the trigger id. The static readers fill the entity list,
 * moving effects and image caches from packet bodies, and most of them print exceptions rather
 * than pass them on.
 */
package game9;

import java.io.EOFException;

// Handles game packets and the commands picked from its menus.
public final class PacketHandler extends BaseHandler {

    // Look ids applied to the first three items after a class is picked,
    // 5 classes x 3 entries.
    private short[][] primaryLookIds = new short[][] {
        { 180, 181, 182 },
        { 183, 184, 185 },
        { 186, 187, 188 },
        { 189, 190, 191 },
        { 192, 193, 194 }
    };

    /**
     * Same 5 by 3 shape as primaryLookIds, used by command 10: the row is the class index chosen
     * in the menu and the column is the item position.
     */
    private short[][] secondaryLookIds = new short[][] {
        { 212, 213, 214 },
        { 215, 216, 217 },
        { 218, 219, 220 },
        { 221, 222, 223 },
        { 224, 225, 226 }
    };

    // Packet kept back when a map change is deferred by a trigger
    public Packet pendingInput = null;
    /**
     * Holds the trigger id of the map change parked in pendingInput; handleAck sets it only when a
     * trigger matches.
     */
    public short counter = 0;
    /**
     * Put back to 0 on every map acknowledgement in handleAck.
     */
    public static byte phase = 0;
    /**
     * Cleared when a map change is parked behind a trigger.
     */
    public static boolean loading = false;
    private static short lastSlot = 0;
    /**
     * Sent together with the chosen value by command 0.
     */
    private static short lastId = -1;
    private int choice = 0;
    /**
     * Sent as the second argument of the skill messages in commands 1 and 12; initStatics puts it
     * back to 0.
     */
    private static short mapWidth = 0;
    public static int counter2 = 0;
    private static byte[] buffer = null;
    public static short delay = -1;
    public static ResourceLoader[] slots = null;
    /**
     * firstSlot and secondSlot are sent together as one pair by command 4, and both start at -1.
     */
    private static short firstSlot = -1;
    private static short secondSlot = -1;
    public static byte level = 0;
    public static int counter3 = -1;
    public static byte mode = -1;
    public static String pendingMessage = "";

    static {
        // Registers the class under 70 and then sets every static field to the same start values
        // that initStatics restores later.
        Static.regClass(70);
        initStatics();
    }

    // Resets the static fields to their start values
    public static void initStatics() {
        // buffer, slots, choice, counter and pendingInput are left as they are by this reset.
        phase = 0;
        loading = false;
        lastSlot = 0;
        lastId = (short)-1;
        mapWidth = 0;
        counter2 = 0;
        delay = (short)-1;
        firstSlot = (short)-1;
        secondSlot = (short)-1;
        level = 0;
        counter3 = (int)-1;
        mode = -1;
        pendingMessage = "";
    }

    /**
     * s selects the command and t is the value picked; an s with no case, such as 2, does nothing.
     * The cases that end in return behave like the ones that end in break, because nothing follows
     * the switch.
     */
    public final void handleCommand(int s, int t) {
        switch (s) {
            case 0:
                // The chosen value is narrowed to a byte, and the tab bar is rebuilt after
                // sending.
                Network.instance().sendSelection(lastId, (byte) t);
                Game.setupTabBar();
                break;
            case 1:
                // A value of 0 means nothing was chosen, so no message is sent, but the tab bar is
                // rebuilt in either case.
                if (t != 0)
                    Network.instance().sendSkill((byte) 2, mapWidth, (byte) t);
                Game.setupTabBar();
                break;
            case 3:
                // spawnIndex is increased before the test. While another entry follows the new
                // one, that entry is shown with a button that runs command 3 again, so each press
                // moves one entry on. The last entry is shown with no buttons, which ends the
                // chain. Example: with length 3 and index 0, index becomes 1 and 1 < 2, so entry 1
                // is shown with a button; the next press makes it 2, and entry 2 is shown alone.
                if (++Character.spawnIndex < Character.spawnList.length - 1) {
                    ObjectList v = new ObjectList();
                    v.add(new Button(Strings.label, 3, t, this));
                    Game.menu.showMenu(v, Character.spawnList[Character.spawnIndex], t, (byte) 2, true, 2, false);
                } else
                    Game.menu.showMenu(null, Character.spawnList[Character.spawnList.length - 1], t, (byte) 2, true, 2, false);
                break;
            case 4:
                // Sends the two stored slots as one pair under kind 3.
                Network.instance().sendSlotPair((byte) 3, firstSlot, secondSlot);
                Game.setupTabBar();
                break;
            case 5:
                // t picks which GameScreen flag to flip; a value outside 0 to 7 changes nothing.
                switch (t) {
                    case 0:
                        GameScreen.showChatBubbles = !GameScreen.showChatBubbles;
                        break;
                    case 1:
                        GameScreen.showTimers = !GameScreen.showTimers;
                        break;
                    case 2:
                        GameScreen.showTerrain = !GameScreen.showTerrain;
                        break;
                    case 3:
                        GameScreen.allHidden = !GameScreen.allHidden;
                        break;
                    case 4:
                        GameScreen.showWater = !GameScreen.showWater;
                        break;
                    case 5:
                        GameScreen.showRanges = !GameScreen.showRanges;
                        break;
                    case 6:
                        GameScreen.showFog = !GameScreen.showFog;
                        break;
                    case 7:
                        GameScreen.showDebug = !GameScreen.showDebug;
                        break;
                }
                return;
            case 6:
                byte x = -1;
                // The target index stays -1 unless the current player is the local player.
                if (Game.currentPlayer == Game.localPlayer) {
                    x = (byte) Game.localPlayer.index;
                }
                // t is narrowed to a short and sent as the target value.
                Network.instance().sendTarget((byte) 1, x, (short) t, (byte) 0, (short) 1);
                break;
            case 7:
                ObjectList v7 = new ObjectList();
                // Five buttons for classNames entries 1 to 5 (entry 0 is skipped), each calling
                // back command 8 with the class index 0 to 4 as t.
                for (int j = 0; j < 5; j++)
                    v7.add(new Button(Strings.classNames[j + 1], 8, j, this));
                Game.menu.showList(v7, 2, "Select Class");
                break;
            case 8:
                int j = t;
                // Copies row t of primaryLookIds onto the world items in order. The break after
                // index 2 stops at the third item even when more exist, and with fewer items fewer
                // are changed. Example: t=1 with four items gives 183, 184 and 185 to items 0 to
                // 2, and item 3 keeps its id.
                for (int k = 0; k < World.items.size(); k++) {
                    Item i = (Item) World.items.get(k);
                    i.itemId = primaryLookIds[j][k];
                    if (k == 2) break;
                }
                break;
            case 9:
                ObjectList v9 = new ObjectList();
                // Same menu as command 7, but the buttons call back command 10.
                for (int m = 0; m < 5; m++)
                    v9.add(new Button(Strings.classNames[m + 1], 10, m, this));
                Game.menu.showList(v9, 2, "Select Class");
                break;
            case 10:
                int m = t;
                // Same walk as command 8 over secondaryLookIds; t=0 gives the first three items
                // 212, 213 and 214.
                for (int n = 0; n < World.items.size(); n++) {
                    Item i = (Item) World.items.get(n);
                    i.itemId = secondaryLookIds[m][n];
                    if (n == 2) break;
                }
                break;
            case 11:
                // Sends t as a short option under kind 5 with a trailing zero byte.
                Network.instance().sendOption((byte) 5, (short) t, (byte) 0);
                return;
            case 12:
                // Like command 1, but through sendSkillChoice with an extra zero byte; the tab bar
                // is rebuilt even when t is 0.
                if (t != 0) {
                    Network.instance().sendSkillChoice((byte) 2, mapWidth, (byte) t, (byte) 0);
                }
                Game.setupTabBar();
                return;
        }
    }

    /**
     * Reads the list of characters of the current area.
     */
    public static void readEntityList(Packet packet) {
        // The checksum check runs before the entity list is cleared. Fields are read per entry in
        // a fixed order: id, name, job, level, hair, face, party, looks and death timer, so this
        // order must match the sender. After an exception the list keeps the entries read so far.
        try {
            DataChecksum.verify(Game.profile.checksumA.value(), Game.profile.checksumB.value());
            GameWorld.entities.clear();
            // The count is a signed byte; a negative value reads no entries but is not 0, so it
            // still takes the refresh branch.
            byte spawnCount = packet.stream().readByte();
            for (int index = 0; index < spawnCount; index++) {
                short runtimeId = packet.stream().readShort();
                String entityName = packet.stream().readUTF();
                Character character = new EntityFactory(runtimeId, (byte) 0, entityName, 0, 0);
                character.job = packet.stream().readByte();
                character.level = packet.stream().readShort();
                character.setHairId(packet.stream().readShort());
                character.setFaceId(packet.stream().readShort());
                short partyId = packet.stream().readShort();
                // A negative party id means no party; otherwise a GameContext of kind 10 holds the
                // id.
                if (partyId >= 0) {
                    character.party = new GameContext();
                    character.party.id = partyId;
                    character.party.kind = 10;
                }
                // Every look slot starts at -1, and a short follows only when its flag byte is 1.
                // Example: flags 1, 0, 1 with shorts 5 and 7 give {5, -1, 7}.
                short[] lookIds = new short[packet.stream().readByte()];
                for (int lookIndex = 0; lookIndex < lookIds.length; lookIndex++)
                    lookIds[lookIndex] = -1;
                for (int lookIndex = 0; lookIndex < lookIds.length; lookIndex++) {
                    byte enabled = packet.stream().readByte();
                    if (enabled == 1)
                        lookIds[lookIndex] = packet.stream().readShort();
                }
                character.setLookIds(lookIds);
                // A nonzero flag is followed by an int timer; with 0 no int is read.
                character.hasDeathTimer = packet.stream().readByte();
                if (character.hasDeathTimer != 0)
                    character.deathTimer = packet.stream().readInt();
                GameWorld.entities.add(character);
            }
            // An empty list opens the Navigator on the profile instead of refreshing the screen.
            if (spawnCount == 0)
                Navigator.instance().open(Game.profile);
            else
                GameWorld.screen().refresh();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handles a map change: keeps the packet back when a trigger matches,
     * otherwise loads the map at once.
     */
    public final void handleAck(Packet packet) {
        // The current map id takes the pending one before the trigger check, because
        // matchTriggerEntry compares against currentMapId.
        try {
            phase = 0;
            Game.tileMap.currentMapId = Game.tileMap.pendingMapId;
            short triggerId = packet.stream().readShort();
            // On a match the player action has already been started inside matchTriggerEntry, and
            // the packet and its id are kept so that loading can run later.
            if (matchTriggerEntry(triggerId)) {
                counter = triggerId;
                pendingInput = packet;
                loading = false;
            } else {
                // With no matching trigger the rest of the packet is read at once.
                readMapLoad(packet, triggerId);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Scans trigger rows with the map id in column 0 and the trigger id in column 1. The first
     * match starts the player action, passing column 2 minus 1 as a byte and columns 3 and 4 as
     * ints. A null table gives false.
     */
    private static boolean matchTriggerEntry(int triggerId) {
        if (GameData.triggers != null) {
            for (int index = 0; index < GameData.triggers.length; index++) {
                if (GameData.triggers[index][1] == triggerId
                    && GameData.triggers[index][0] == Game.tileMap.currentMapId) {
                    GameScreen.player.onAction((byte) (GameData.triggers[index][2] - 1),
                        (int) GameData.triggers[index][3],
                        (int) GameData.triggers[index][4]);
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Loads and stores a single map snapshot.
     */
    public final void readMapLoad(Packet packet, short triggerId) {
        // Clears the session and screen first. It then reads the player state, map and tile
        // blocks, particles, camera, optional skill table and chat text. Any exception here also
        // closes the network connection.
        try {
            Game.session.clear();
            GameScreen.reset();
            MapState state = new MapState();
            // Set before the particle loop and isSpecialMap, which both read it.
            Game.tileMap.pendingMapId = triggerId;
            ChatState.lastMessage = "";

            Game.session.unitCount = packet.stream().readByte();
            byte weather = packet.stream().readByte();
            GameScreen.player.pathPoints = null;
            GameScreen.player.posX = packet.stream().readShort();
            GameScreen.player.posY = packet.stream().readShort();
            // The move target equals the new position and the path is cleared, so no earlier
            // movement target carries over.
            GameScreen.player.targetX = GameScreen.player.posX;
            GameScreen.player.targetY = GameScreen.player.posY;
            GameScreen.player.maxHp = packet.stream().readInt();
            GameScreen.player.hpCurrent = packet.stream().readInt();
            GameScreen.player.maxHpBase = packet.stream().readInt();
            GameScreen.player.prevHp = packet.stream().readInt();
            byte hasMap = packet.stream().readByte();

            // The old mode is checked before it is overwritten below: leaving mode 3 hides the
            // player, and leaving mode 4 resets the checksum.
            if (GameData.mode == 3) {
                GameScreen.player.visible = false;
            } else if (GameData.mode == 4) {
                DataChecksum.reset(DataChecksum.defaultChecksum);
            }

            GameData.mode = packet.stream().readByte();
            // The highlight timer is set to 60 only when the new mode is 1 and the pending map is
            // one of the isSpecialMap ids.
            if (GameData.mode == 1 && isSpecialMap()) {
                GameScreen.highlightTimer = 60;
            }

            if (hasMap == 1) {
                GameData.inMap = true;
                int mapLength = packet.stream().readInt();
                byte[] mapData = null;
                // A length of 0 or less leaves mapData null. A length larger than the bytes
                // available throws EOFException before any array is made. Example: a length of 500
                // with 300 bytes left throws, and the catch closes the connection.
                if (mapLength > 0) {
                    if (mapLength > packet.stream().available()) {
                        throw new EOFException();
                    }
                    mapData = new byte[mapLength];
                    packet.stream().read(mapData);
                }
                state.setMapData(mapData);
                Game.tileMap.setData(mapData);

                // Same length check for the tile block, which is also kept in the session.
                int tileLength = packet.stream().readInt();
                byte[] tileData = null;
                if (tileLength > 0) {
                    if (tileLength > packet.stream().available()) {
                        throw new EOFException();
                    }
                    tileData = new byte[tileLength];
                    packet.stream().read(tileData);
                }
                state.setTileData(tileData);
                Game.session.extraData = tileData;

                // Both the live list and the snapshot are cleared. Every particle read goes into
                // the snapshot, but the skipped ones never reach GameData.particles.
                GameData.particles.clear();
                // A signed byte; a negative count reads no particles.
                byte particleCount = packet.stream().readByte();
                state.particles.clear();

                for (int index = 0; index < particleCount; index++) {
                    Particle particle = new Particle();
                    particle.name = packet.stream().readUTF();
                    particle.x = packet.stream().readShort();
                    particle.y = packet.stream().readShort();
                    state.particles.add(particle);

                    // The tests run in order. The first map group places a particle facing up when
                    // it sits above the bottom 115 pixel band. The second group is skipped.
                    // Otherwise the particle goes to the left edge when x < 115, then the right
                    // edge, then the bottom edge, and otherwise faces up. Example: with a map 800
                    // pixels wide, x=700 is above 685, so side becomes 1 and the marker goes to
                    // x+8.
                    if ((Game.tileMap.pendingMapId == 158 || Game.tileMap.pendingMapId == 160
                        || Game.tileMap.pendingMapId == 162 || Game.tileMap.pendingMapId == 164
                        || Game.tileMap.pendingMapId == 166)
                        && particle.y < Game.tileMap.mapHeight * GameData.tileSize - 115) {
                        particle.y -= 10;
                        particle.side = 2;
                        particle.facing = 2;
                        particle.markerX = particle.x;
                        particle.markerY = particle.y + 10;
                        particle.offsetY = -1;
                    } else if (Game.tileMap.pendingMapId == 157 || Game.tileMap.pendingMapId == 159
                        || Game.tileMap.pendingMapId == 161 || Game.tileMap.pendingMapId == 163
                        || Game.tileMap.pendingMapId == 165
                        || (Game.tileMap.pendingMapId >= 167 && Game.tileMap.pendingMapId <= 176
                        && particle.y <= 72)) {
                        // kept in the saved state only
                        continue;
                    } else if (particle.x < 115) {
                        particle.side = 0;
                        particle.markerX = particle.x - 8;
                        particle.markerY = particle.y - 18;
                        particle.facing = 0;
                        particle.offsetX = -1;
                    } else if (particle.x > Game.tileMap.mapWidth * GameData.tileSize - 115) {
                        particle.side = 1;
                        particle.facing = 1;
                        particle.markerX = particle.x + 8;
                        particle.markerY = particle.y - 18;
                        particle.offsetX = 1;
                    } else if (particle.y > Game.tileMap.mapHeight * GameData.tileSize - 115) {
                        particle.side = 3;
                        particle.facing = 2;
                        particle.markerX = particle.x;
                        particle.markerY = particle.y - 20;
                        particle.offsetY = 1;
                    } else {
                        // Moves y up by 10 so the marker sits at the old y.
                        particle.y -= 10;
                        particle.side = 2;
                        particle.facing = 2;
                        particle.markerX = particle.x;
                        particle.markerY = particle.y + 10;
                        particle.offsetY = -1;
                    }
                    GameData.particles.add(particle);
                }
            }

            // With no map, mode 5 builds the scroll layout without reversal and mode 8 starts a
            // cutscene.
            if (hasMap == 0) {
                GameData.inMap = false;
                if (GameData.mode == 5) {
                    setupScrollLayout(false);
                } else if (GameData.mode == 8) {
                    Cutscene.start();
                }
            }

            // The camera fields are read whether or not a map came and are copied into the
            // snapshot; enabling the camera also lets readEffectList accept effects.
            Camera.cameraMode = packet.stream().readByte();
            Camera.zoom = packet.stream().readShort();
            state.cameraMode = Camera.cameraMode;
            state.zoom = Camera.zoom;
            Camera.enabled = true;

            // The weather byte read earlier is applied only when map data came.
            if (hasMap == 1) {
                Game.effects.setWeather(weather);
            }

            byte weatherX = packet.stream().readByte();
            byte weatherY = packet.stream().readByte();
            Camera.lock = packet.stream().readByte();

            // A negative weatherX means no overlay; none is made while the game is frozen either.
            if (weatherX >= 0 && !Game.frozen) {
                GameScreen.overlay = new MapTarget(weatherX, weatherY);
            } else {
                GameScreen.overlay = null;
            }

            // Only mode 3 sends the ready message and reads a rows by 2 byte table and a status
            // text, so the packet layout depends on the mode.
            if (GameData.mode == 3) {
                Network.instance().sendReady((byte) 0);
                World.mode = World.defaultMode;
                byte rows = packet.stream().readByte();
                Character.skillLevels = ArrayFactory.create(rows, 2);
                for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
                    for (int columnIndex = 0; columnIndex < 2; columnIndex++) {
                        Character.skillLevels[rowIndex][columnIndex] = packet.stream().readByte();
                    }
                }
                World.statusText = packet.stream().readUTF();
            }

            // The chat text is the last field; the snapshot is stored under the trigger id as a
            // decimal string and replaces any earlier one.
            ChatState.lastMessage = packet.stream().readUTF();
            state.chatText = ChatState.lastMessage;
            MapState.states.put("" + triggerId, state);

            // Mode 4 gives the player a mount at its position. Having no map, or mode 5 or 8,
            // returns and leaves the mount as set elsewhere, for example by setupScrollLayout. Any
            // other mode clears the mount and the weather.
            if (GameData.mode == 4) {
                GameScreen.player.mount = new MapObject(GameScreen.player.serverId, GameScreen.player.posX,
                    GameScreen.player.posY, 0, (byte) GameScreen.player.facing);
                GameScreen.player.setAnimation(4, 3);
                GameScreen.player.gravity = 4;
                if (!Game.frozen) {
                    GameScreen.weather = new MapTarget((byte) 4, (byte) 0);
                }
            } else if (!GameData.inMap || GameData.mode == 5 || GameData.mode == 8) {
                return;
            } else {
                GameScreen.player.mount = null;
                GameScreen.player.setAnimation(7, 7);
                GameScreen.weather = null;
            }
        } catch (Exception exception) {
            // Any failure, including the EOFException from the length checks, closes the
            // connection before the trace is printed.
            Network.instance().close();
            exception.printStackTrace();
        }
    }

    /**
     * True for exactly seven pending map ids; readMapLoad uses it only to start the highlight
     * timer.
     */
    private static boolean isSpecialMap() {
        return Game.tileMap.pendingMapId == 58
            || Game.tileMap.pendingMapId == 59
            || Game.tileMap.pendingMapId == 109
            || Game.tileMap.pendingMapId == 119
            || Game.tileMap.pendingMapId == 120
            || Game.tileMap.pendingMapId == 121
            || Game.tileMap.pendingMapId == 123;
    }

    /**
     * Sets up the scrolling background layers and places the player.
     */
    public static void setupScrollLayout(boolean reverse) {
        // bandY is (screenHeight / 5) * 4 normally and times 3 when reversed, since the division
        // happens before the shift. Example: a height of 320 gives 256 or 192, and scrollLimit
        // becomes 216 or 152. The player starts at one third of the width on the band, or at x 0
        // just below it when reversed.
        Background.reset((byte) 0);
        Game.session.extraData = null;
        Arena.origin.x = 0;
        Arena.origin.y = 0;
        Background.spacingX = Layout.screenWidth / 3;
        if (reverse) {
            Background.wrap = true;
            Background.bandY = Layout.screenHeight / 5 * 3;
            Background.tileSpan = 8;
            GameScreen.player.posX = 0;
            GameScreen.player.posY = Background.bandY + 20;
        } else {
            Background.wrap = false;
            Background.bandY = Layout.screenHeight / 5 << 2;
            Background.tileSpan = 6;
            GameScreen.player.posX = Background.spacingX;
            GameScreen.player.posY = Background.bandY;
        }

        GameScreen.player.moveDirection = 2;
        GameScreen.player.facing = 2;
        GameScreen.player.mount = new MapObject(GameScreen.player.serverId, GameScreen.player.posX,
            GameScreen.player.posY, 0, (byte) GameScreen.player.facing);
        GameScreen.player.mount.setFrame(GameScreen.player.spriteIndex, GameScreen.player.guildRank);
        World.turnPending = false;
        World.patrolPhase = 0;
        GameScreen.player.previousFacing = 2;
        GameScreen.player.lastDirection = 2;
        Background.scrollX = 0;
        Background.scrollLimit = Background.bandY - 40;
        Background.layerSky.clear();
        Background.layerFar.clear();
        Background.layerMid.clear();
        Background.layerNear.clear();
        Background.layerFront.clear();

        // Sky particles sit every 24 pixels with 4 to spare. Example: a width of 240 gives 14
        // particles, each 5 pixels lower than the last when reversed and higher otherwise.
        int count = Layout.screenWidth / 24 + 4;
        for (int index = 0; index < count; index++) {
            Particle particle = new Particle();
            particle.x = index * 24;
            if (reverse) {
                particle.y = index * 5;
            } else {
                particle.y = -(index * 5);
            }
            particle.frame = RandomUtil.nextInt(7);
            Background.layerSky.add(particle);
        }

        // Each far column gets enough rows to fill from scrollLimit to the bottom, with the span
        // growing 10 pixels per column. Example: a height of 320 and scrollLimit 216 give
        // (104+6)/24 = 4, so column 0 gets 5 rows. About one tile in ten is marked alternate.
        for (int row = 0; row < Layout.screenWidth / 24 + 2; row++) {
            for (int rowIndex = 0; rowIndex <= (Layout.screenHeight - Background.scrollLimit + row * 10 + 6) / 24; rowIndex++) {
                Particle particle = new Particle();
                particle.x = row * 24;
                if (reverse) {
                    particle.y = row * 5 - 6 + rowIndex * 24;
                } else {
                    particle.y = -row * 5 - 6 + rowIndex * 24;
                }
                particle.frame = RandomUtil.nextInt(7);
                if (RandomUtil.nextInt(10) == 0) {
                    particle.alternate = true;
                }
                Background.layerFar.add(particle);
            }
        }
    }

    /**
     * Reads a list of temporary effects.
     */
    public static void readEffectList(Packet packet) {
        // Effects are ignored until readMapLoad has enabled the camera.
        try {
            if (!Camera.enabled) {
                return;
            }
            // Records of one byte and three shorts are read until the stream is empty. A record is
            // always consumed but dropped once the list is over 50; the test is <= 50, so the list
            // can reach 51.
            while (packet.stream().available() > 0) {
                byte typeIndex = packet.stream().readByte();
                short x = packet.stream().readShort();
                short y = packet.stream().readShort();
                short variant = packet.stream().readShort();
                if (GameScreen.movingObjects.size() <= 50) {
                    ParticleEffect effect = new ParticleEffect(typeIndex, x, y, variant);
                    GameScreen.movingObjects.add(effect);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stores a received resource image in the cache for its index range.
     */
    public final void routeDataPacket(Packet packet) {
        // The index is a short and the rest of the packet is the image. Ranges are tested from the
        // highest down, so each index goes to the first band whose lower bound it reaches, and the
        // key is the offset within that band. There are exceptions: 21000 and up keep the full
        // index in tiles, and 26000 and up become 10000 plus the offset in portraits, above the 0
        // to 9999 keys of the 10000 band. Example: 26005 is stored as "10005" and 10005 as "5".
        try {
            short index = packet.stream().readShort();
            byte[] payload = new byte[packet.stream().available()];
            packet.stream().read(payload);
            // The raw payload is logged before decoding, so it is logged even when loading fails.
            if (ResourceCache.isLogging()) {
                EventLog2.log.add(new LogEvent(index, payload));
            }
            ResourceLoader loader = ResourceLoader.load(payload);
            if (index >= 26000) {
                ResourceCache.portraits.put("" + (10000 + (index - 26000)), new Icon(loader));
            } else if (index >= 25000) {
                ResourceCache.bossImages.put("" + (index - 25000), new Icon(loader));
            } else if (index >= 24000) {
                ResourceCache.petImages.put("" + (index - 24000), new Icon(loader));
            } else if (index >= 23000) {
                ResourceCache.mountImages.put("" + (index - 23000), new Icon(loader));
            } else if (index >= 22000) {
                ResourceCache.questImages.put("" + (index - 22000), new Icon(loader));
            } else if (index >= 21000) {
                ResourceCache.tiles.put("" + index, new Icon(loader));
            } else if (index >= 20000) {
                ResourceCache.npcImages.put("" + (index - 20000), new Icon(loader));
            } else if (index >= 10000) {
                ResourceCache.portraits.put("" + (index - 10000), new Icon(loader));
            } else if (index >= 9000) {
                ResourceCache.monsterImages.put("" + (index - 9000), new Icon(loader));
            } else if (index >= 8000) {
                ResourceCache.playerImages.put("" + (index - 8000), new Icon(loader));
            } else if (index >= 7000) {
                ResourceCache.uiImages.put("" + (index - 7000), new Icon(loader));
            } else if (index >= 6500) {
                ResourceCache.maskImages.put("" + (index - 6500), new Icon(loader));
            } else if (index >= 6000) {
                ResourceCache.iconImages.put("" + (index - 6000), new Icon(loader));
            } else if (index >= 5000) {
                ResourceCache.textures.put("" + (index - 5000), new Icon(loader));
            } else if (index >= 4500) {
                ResourceCache.sounds.put("" + (index - 4500), new Icon(loader));
            } else if (index >= 4000) {
                ResourceCache.tiles.put("" + (index - 4000), new Icon(loader));
            } else if (index >= 3000) {
                ResourceCache.sceneImages.put("" + (index - 3000), new Icon(loader));
            } else if (index >= 2000) {
                ResourceCache.dialogImages.put("" + (index - 2000), new Icon(loader));
            } else if (index >= 1000) {
                ResourceCache.buildingImages.put("" + (index - 1000), new Icon(loader));
            } else {
                ResourceCache.defaultCache.put("" + index, new Icon(loader));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stores a received resource image when its category is 7.
     */
    public final void routeHeaderPacket(Packet packet) {
        // The payload is always read, logged and loaded, but it is stored only for category 7,
        // under the plain index in the same portraits map that routeDataPacket fills, so keys from
        // the two routes can overlap.
        try {
            byte category = packet.stream().readByte();
            short index = packet.stream().readShort();
            byte[] payload = new byte[packet.stream().available()];
            packet.stream().read(payload);
            if (ResourceCache.isLogging()) {
                EventLog2.log.add(new LogEvent(index, payload));
            }
            ResourceLoader loader = ResourceLoader.load(payload);
            if (category == 7) {
                ResourceCache.portraits.put("" + index, new Icon(loader));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
