/*
 * Decodes server packets into client state and runs the menu actions the player picks. The packets
 * handled are the character list, map entry, effect spawns and image assets. handleRequest reads a
 * map id. If Collision.table holds a route from the previous map to that id, it parks the packet;
 * otherwise handleMapState decodes it, rebuilding the player, collision spawns, camera lock and a
 * SaveData entry stored under that id. handleMapState sets Lock.locked, and loadEffects accepts
 * nothing until then. Each reader consumes its stream in a fixed field order, so it must match the
 * sender's layout field for field.
 */
package game8;

import java.io.IOException;

public final class PacketHandler extends Art
{
    /**
     * Holds the map id of the request that handleRequest deferred after a route matched; it stays
     * 0 until then.
     */
    public short counter;
    /**
     * The packet handleRequest kept after a route matched, read only as far as its leading map id;
     * it stays null otherwise.
     */
    public PacketReader pendingPacket;
    public static byte mode;
    /**
     * Set to false by handleRequest whenever it defers a packet.
     */
    public static boolean active;
    private static short itemIndex;
    private static short lastIndex;
    private static short actionTarget;
    private int damageOffset = 0;

    public PacketHandler()
    {
        this.pendingPacket = null;
        this.counter = 0;
    }

    /**
     * Puts the listed static fields back to their start values: ids and markers to -1, counters
     * and codes to 0, active off and playerName empty. The static initializer calls it once.
     */
    public static void cinitclone()
    {
        mode = 0;
        active = false;
        itemIndex = 0;
        lastIndex = -1;
        actionTarget = 0;
        tickCount = 0;
        flags = -1;
        leftId = -1;
        rightId = -1;
        flag = 0;
        counter2 = -1;
        phase = -1;
        playerName = "";
    }

    static
    {
        // Registration under 70 happens before the statics are reset.
        Static.regClass( 70 );
        cinitclone();
    }

    /**
     * Slot ids applied by action 8. The row is the class index chosen in the menu built by action
     * 7 and the column is the skill position; for example, row 2 gives 186, 187 and 188.
     */
    private short[][] classSlotIdsA = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, { 192, 193, 194 } };
    /**
     * Same layout, applied by action 10 from the menu built by action 9; row 2 gives 218, 219 and
     * 220.
     */
    private short[][] classSlotIdsB = { { 212, 213, 214 }, { 215, 216, 217 }, { 218, 219, 220 }, { 221, 222, 223 }, { 224, 225, 226 } };
    public static int counter2;
    public static byte phase;
    public static String playerName;

    public static byte flag;

    /**
     * Runs menu action n with value n2; any code not listed falls to default and does nothing.
     * Actions that answer the server go through Camera.instance(), and several then pop the
     * current menu.
     */
    public final void handleAction( final int n, int n2 )
    {
        switch ( n )
        {
        case 0:
            // Sends lastIndex with the chosen value narrowed to a byte, then closes the menu.
            Camera.instance().sendChoice( lastIndex, (byte)n2 );
            Game.popMenu();
            break;

        case 3:
            // The index advances before the test, so the last seat is shown only by this branch,
            // with no list. For example, with 4 seats and index 1, the index becomes 2, which is
            // below 3, so seats[2] is shown with a back item; the next call makes it 3 and shows
            // seats[3].
            if ( ++Character.seatIndex >= Character.seats.length - 1 )
            {
                Game.screenManager.open( null, Character.seats[Character.seats.length - 1], n2, (byte)2, true, 2, false );
                break;
            }
            final ObjectList list8 = new ObjectList();
            list8.add( new MenuItem( Strings.back, 3, n2, this ) );
            Game.screenManager.open( list8, Character.seats[Character.seatIndex], n2, (byte)2, true, 2, false );
            break;

        case 7:
            final ObjectList list9 = new ObjectList();
            // Five entries labelled classNames[1] to classNames[5], each carrying action 8 and its
            // row index 0 to 4 into classSlotIdsA.
            for ( int i = 0; i < 5; ++i )
            {
                list9.add( new MenuItem( Strings.classNames[i + 1], 8, i, this ) );
            }
            Game.screenManager.open( list9, 2, "Select Class" );
            break;

        case 9:
            final ObjectList list10 = new ObjectList();
            // The same menu, but its entries carry action 10, so the choice lands on
            // classSlotIdsB.
            for ( int j = 0; j < 5; ++j )
            {
                list10.add( new MenuItem( Strings.classNames[j + 1], 10, j, this ) );
            }
            Game.screenManager.open( list10, 2, "Select Class" );
            break;

        case 12:
            // A value of 0 sends nothing, but the menu is still popped.
            if ( n2 != 0 )
            {
                Camera.instance().sendTargetOption( (byte)2, actionTarget, (byte)n2, (byte)0 );
            }
            Game.popMenu();
            break;

        case 8:
        {
            // Writes row n2 into at most the first three skills; the break at index 2 stops the
            // loop before column 3, which the rows do not have. With fewer than three skills, the
            // rest of the row goes unused. An n2 outside 0 to 4 throws
            // ArrayIndexOutOfBoundsException.
            for ( int k = 0; k < Player.skillList.size(); ++k )
            {
                final ItemInfo itemInfo = (ItemInfo)Player.skillList.get( k );
                itemInfo.slot = this.classSlotIdsA[n2][k];
                if ( k == 2 )
                {
                    break;
                }
            }
            break;
        }

        case 10:
            // Same as action 8, but the ids come from classSlotIdsB.
            for ( int l = 0; l < Player.skillList.size(); ++l )
            {
                final ItemInfo itemInfo2 = (ItemInfo)Player.skillList.get( l );
                itemInfo2.slot = this.classSlotIdsB[n2][l];
                if ( l == 2 )
                {
                    break;
                }
            }
            break;

        case 11:
            // Sends the value as a short with fixed codes 5 and 0; the menu stays open.
            Camera.instance().sendValueAction( (byte)5, (short)n2, (byte)0 );
            break;

        case 1:
            // A value of 0 sends nothing, and the menu is popped either way.
            if ( n2 != 0 )
            {
                Camera.instance().sendTargetAction( (byte)2, actionTarget, (byte)n2 );
            }
            Game.popMenu();
            break;

        case 4:
            // Sends the stored leftId and rightId as a pair under code 3.
            Camera.instance().sendPairAction( (byte)3, leftId, rightId );
            Game.popMenu();
            break;

        case 5:
        {
            // Values 0 to 7 each flip one GameScreen display flag; any other value changes
            // nothing.
            switch ( n2 )
            {
            case 0:
                GameScreen.showNames = !GameScreen.showNames;
                break;

            case 1:
                GameScreen.showHp = !GameScreen.showHp;
                break;

            case 2:
                GameScreen.showGrid = !GameScreen.showGrid;
                break;

            case 3:
                GameScreen.showPaths = !GameScreen.showPaths;
                break;

            case 4:
                GameScreen.showDamage = !GameScreen.showDamage;
                break;

            case 5:
                GameScreen.showTimers = !GameScreen.showTimers;
                break;

            case 6:
                GameScreen.showChat = !GameScreen.showChat;
                break;

            case 7:
                GameScreen.showFps = !GameScreen.showFps;
                break;
            }
            break;
        }

        case 6:
        {
            // Sends -1 as the index unless the active item is the default item; in that case its
            // index, narrowed to a byte, is sent.
            byte byte1 = -1;
            if ( Game.activeItem == Game.defaultItem )
            {
                byte1 = (byte)Game.defaultItem.index;
            }
            Camera.instance().sendItemAction( (byte)1, byte1, (short)n2, (byte)0, (short)1 );
            break;
        }

        default:
            return;
        }
    }

    public static int tickCount;

    /**
     * Rebuilds ListCharScreen.charList from a character-list packet. Each entry holds a short id,
     * UTF name, byte rank, short xpValue, short level, short exp, short effect skill and byte slot
     * count. Next comes one flag byte per slot, followed by a short only when that flag is 1, then
     * a byte kind and an int only when kind is not 0.
     */
    public static void loadObjects( final PacketReader protocol )
    {
        try
        {
            // The login field text is stored before parsing starts, so it is kept even when
            // parsing later throws.
            LoginData.store( Game.loginState.userField.getText(), Game.loginState.passwordField.getText() );
            // The list is cleared first, so a failure partway through leaves only the entries
            // parsed so far.
            ListCharScreen.charList.clear();
            final byte byte1 = protocol.stream().readByte();
            // The count is a signed byte, so a value above 127 reads as negative and the loop adds
            // nothing.
            for ( int i = 0; i < byte1; ++i )
            {
                final short short1 = protocol.stream().readShort();
                final Character playerShip = new PlayerShip( short1, (byte)0, protocol.stream().readUTF(), 0, 0 );
                playerShip.rank = protocol.stream().readByte();
                playerShip.xpValue = protocol.stream().readShort();
                playerShip.setLevel( protocol.stream().readShort() );
                playerShip.setExp( protocol.stream().readShort() );
                final short short2;
                // A negative skill id means no effect. A non-negative one creates an ItemRef whose
                // remaining count starts at 10.
                if ( ( short2 = protocol.stream().readShort() ) >= 0 )
                {
                    playerShip.effect = new ItemRef();
                    playerShip.effect.skillId = short2;
                    playerShip.effect.remaining = 10;
                }
                final short[] skillSlots = new short[protocol.stream().readByte()];
                // Every slot starts at -1, so a slot whose flag byte is not 1 stays empty. For
                // example, flags 1, 0, 1 followed by shorts 40 and 41 give {40, -1, 41}.
                for ( int j = 0; j < skillSlots.length; ++j )
                {
                    skillSlots[j] = -1;
                }
                for ( int k = 0; k < skillSlots.length; ++k )
                {
                    if ( protocol.stream().readByte() == 1 )
                    {
                        skillSlots[k] = protocol.stream().readShort();
                    }
                }
                playerShip.setSlots( skillSlots );
                playerShip.kind = protocol.stream().readByte();
                if ( playerShip.kind != 0 )
                {
                    playerShip.extraValue = protocol.stream().readInt();
                }
                ListCharScreen.charList.add( playerShip );
            }
            // An empty list opens Game.loginState again instead of refreshing the character
            // screen.
            if ( byte1 == 0 )
            {
                Navigator.get().open( Game.loginState );
            }
            else
            {
                ListCharScreen.getInstance().refresh();
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Entry point for a map change. It reads the target map id, then either defers the packet or
     * decodes it through handleMapState; any exception is printed and goes no further.
     */
    public final void handleRequest( final PacketReader pendingPacket )
    {
        try
        {
            mode = 0;
            // This must run before isRouteMatch, which compares route rows against previous. At
            // this point current still holds the map being left, because handleMapState sets
            // current only later.
            Game.tileMap.previous = Game.tileMap.current;
            final short short1;
            // When a route matches, isRouteMatch has already placed the player, and the rest of
            // the packet stays unread in pendingPacket.
            if ( isRouteMatch( short1 = pendingPacket.stream().readShort() ) )
            {
                this.counter = short1;
                this.pendingPacket = pendingPacket;
                PacketHandler.active = false;
            }
            else
            {
                this.handleMapState( pendingPacket, short1 );
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Scans Collision.table for a row whose column 1 equals the requested id and whose column 0
     * equals the previous map. The first match places the player using column 2 minus 1 and
     * columns 3 and 4, then returns true. A null table or no match returns false and leaves the
     * player where it is.
     */
    private static boolean isRouteMatch( final int n )
    {
        if ( Collision.table != null )
        {
            for ( int i = 0; i < Collision.table.length; ++i )
            {
                if ( Collision.table[i][1] == n && Collision.table[i][0] == Game.tileMap.previous )
                {
                    GameScreen.player.placeAt( (byte)( Collision.table[i][2] - 1 ), Collision.table[i][3], Collision.table[i][4] );
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static short flags;
    private static short leftId;
    private static short rightId;

    /**
     * Decodes a full map-state packet for map n and mirrors the camera, layout, entity and chat
     * fields into a new SaveData. The read order is: mapIndex, mode byte, position, four hp/mp
     * ints, layout flag, stage, optional map blocks, camera zone and offset, three marker bytes,
     * the stage-3 grid and message, then chat text.
     */
    public final void handleMapState( final PacketReader protocol, final short n )
    {
        try
        {
            // Both resets run before any field is read, and tileMap.current switches to n before
            // the packet body is decoded.
            Game.mapState.reset();
            GameScreen.reset();
            final SaveData saveData = new SaveData();
            Game.tileMap.current = n;
            Hud2.chatText = "";
            Game.mapState.mapIndex = protocol.stream().readByte();
            // The mode byte reaches Game.modeSwitcher only later, and only when the layout flag is
            // 1.
            final byte byte1 = protocol.stream().readByte();
            GameScreen.player.targetPath = null;
            GameScreen.player.posX = protocol.stream().readShort();
            GameScreen.player.posY = protocol.stream().readShort();
            // The spawn point is a copy of the received position.
            GameScreen.player.spawnX = GameScreen.player.posX;
            GameScreen.player.spawnY = GameScreen.player.posY;
            GameScreen.player.maxHp = protocol.stream().readInt();
            GameScreen.player.hp = protocol.stream().readInt();
            GameScreen.player.maxMp = protocol.stream().readInt();
            GameScreen.player.mp = protocol.stream().readInt();
            // A layout flag of 1 means map, layout and entity blocks follow. A flag of 0 means
            // none follow, and stage 5 or 8 builds a scene instead.
            final byte byte2 = protocol.stream().readByte();
            // These tests see the stage of the map being left, because the new stage is read on
            // the next statement. Moving that read above them would change which branch runs.
            if ( Collision.stage == 3 )
            {
                GameScreen.player.canMove = false;
            }
            else if ( Collision.stage == 4 )
            {
                LoginData.apply( LoginData.pendingLogin );
            }
            // A map listed in isSpecialLevel that enters stage 1 starts GameScreen.loadTimer at
            // 60.
            if ( ( Collision.stage = protocol.stream().readByte() ) == 1 && isSpecialLevel() )
            {
                GameScreen.loadTimer = 60;
            }
            if ( byte2 == 1 )
            {
                Collision.active = true;
                final int int1 = protocol.stream().readInt();
                byte[] map = null;
                // A length of 0 or less leaves the array null. A length above the bytes still
                // available throws IOException, which the catch below reports, before any
                // allocation.
                if ( int1 > 0 )
                {
                    if ( int1 > protocol.stream().available() )
                    {
                        throw new IOException();
                    }
                    map = new byte[int1];
                    protocol.stream().read( map );
                }
                saveData.setMap( map );
                Game.tileMap.setData( map );
                final int int2 = protocol.stream().readInt();
                byte[] mapData = null;
                // The layout block follows the same length rules as the map block.
                if ( int2 > 0 )
                {
                    if ( int2 > protocol.stream().available() )
                    {
                        throw new IOException();
                    }
                    mapData = new byte[int2];
                    protocol.stream().read( mapData );
                }
                saveData.setLayout( mapData );
                Game.mapState.mapData = mapData;
                // Spawns are rebuilt from scratch for each layout packet.
                Collision.spawns.clear();
                final byte byte3 = protocol.stream().readByte();
                saveData.entities.clear();
                for ( int i = 0; i < byte3; ++i )
                {
                    // Each entity is a UTF text followed by x and y shorts. It goes into
                    // saveData.entities before placement, so entities dropped by continue are
                    // still saved.
                    final Particle obj;
                    ( obj = new Particle() ).text = protocol.stream().readUTF();
                    obj.x = protocol.stream().readShort();
                    obj.y = protocol.stream().readShort();
                    saveData.entities.add( obj );
                    // entries near the left, right or bottom edge get an edge layout, the rest are laid out upwards
                    placement:
                    {
                        // On maps 158, 160, 162, 164 and 166, an entity with y below
                        // height*tileSize-115 skips the tests below and takes the default upward
                        // layout. On other maps, or within that bottom band, the skip and edge
                        // tests run.
                        if ( ( Game.tileMap.current != 158 && Game.tileMap.current != 160 && Game.tileMap.current != 162 && Game.tileMap.current != 164 && Game.tileMap.current != 166 ) || obj.y >= Game.tileMap.height * Collision.tileSize - 115 )
                        {
                            // On maps 157, 159, 161, 163 and 165, and on maps 167 to 176 for y up
                            // to 72, continue leaves the entity out of Collision.spawns.
                            if ( Game.tileMap.current == 157 || Game.tileMap.current == 159 || Game.tileMap.current == 161 || Game.tileMap.current == 163 || Game.tileMap.current == 165 || ( Game.tileMap.current >= 167 && Game.tileMap.current <= 176 && obj.y <= 72 ) )
                            {
                                continue;
                            }
                            // Edges are 115-pixel bands. For example, with a map 40 tiles wide and
                            // 16-pixel tiles, x below 115 counts as the left edge and x above
                            // 640-115=525 as the right edge. The tests run left, right, then
                            // bottom, so a corner entity takes the first that matches.
                            if ( obj.x < 115 )
                            {
                                obj.modeA = 0;
                                obj.left = obj.x - 8;
                                obj.top = obj.y - 18;
                                obj.modeB = 0;
                                obj.dirX = -1;
                                break placement;
                            }
                            if ( obj.x > Game.tileMap.width * Collision.tileSize - 115 )
                            {
                                obj.modeA = 1;
                                obj.modeB = 1;
                                obj.left = obj.x + 8;
                                obj.top = obj.y - 18;
                                obj.dirX = 1;
                                break placement;
                            }
                            if ( obj.y > Game.tileMap.height * Collision.tileSize - 115 )
                            {
                                obj.modeA = 3;
                                obj.modeB = 2;
                                obj.left = obj.x;
                                obj.top = obj.y - 20;
                                obj.dirY = 1;
                                break placement;
                            }
                        }
                        // The default layout moves the entity up by 10 while top keeps the
                        // received y; for example, y=200 becomes y=190 with top 200.
                        obj.y -= 10;
                        obj.modeA = 2;
                        obj.modeB = 2;
                        obj.left = obj.x;
                        obj.top = obj.y + 10;
                        obj.dirY = -1;
                    }
                    Collision.spawns.add( obj );
                }
            }
            // A layout flag that is neither 0 nor 1 runs neither block.
            if ( byte2 == 0 )
            {
                Collision.active = false;
                if ( Collision.stage == 5 )
                {
                    initScene( false );
                }
                else if ( Collision.stage == 8 )
                {
                    ForestScene.enter();
                }
            }
            // Setting Lock.locked here is what lets loadEffects accept spawn records. The camera
            // zone and offset are copied into saveData as well.
            Lock.zone = protocol.stream().readByte();
            Lock.offsetY = protocol.stream().readShort();
            saveData.cameraZoom = Lock.zone;
            saveData.cameraOffset = Lock.offsetY;
            Lock.locked = true;
            if ( byte2 == 1 )
            {
                Game.modeSwitcher.setMode( byte1 );
            }
            final byte byte4 = protocol.stream().readByte();
            final byte byte5 = protocol.stream().readByte();
            Lock.mode = protocol.stream().readByte();
            // A negative marker id, or Game.frozen, clears the spawn marker instead of setting it.
            if ( byte4 >= 0 && !Game.frozen )
            {
                GameScreen.spawnMarker = new Status( byte4, byte5 );
            }
            else
            {
                GameScreen.spawnMarker = null;
            }
            // This test uses the new stage read above. The stage-3 grid is a row-count byte
            // followed by two bytes per row, then a UTF message.
            if ( Collision.stage == 3 )
            {
                Camera.instance().sendMode( (byte)0 );
                Player.attackMode = Player.defaultMode;
                final byte rows;
                Character.grid = ArrayFactory.create( rows = protocol.stream().readByte(), 2 );
                for ( int j = 0; j < rows; ++j )
                {
                    for ( int k = 0; k < 2; ++k )
                    {
                        Character.grid[j][k] = protocol.stream().readByte();
                    }
                }
                Player.lastMessage = protocol.stream().readUTF();
            }
            Hud2.chatText = protocol.stream().readUTF();
            saveData.chat = Hud2.chatText;
            // Stored under the decimal string of the map id; map 158, for example, is stored under
            // "158".
            SaveData.saves.put( new StringBuffer().append( n ).toString(), saveData );
            // Stage 4 builds entity data at the current position and sets state 4, 3. Otherwise,
            // when a layout was loaded outside stages 5 and 8, the entity data and target marker
            // are cleared.
            if ( Collision.stage == 4 )
            {
                GameScreen.player.entityData = new EntityData( GameScreen.player.spriteId, GameScreen.player.posX, GameScreen.player.posY, 0, (byte)GameScreen.player.facing );
                GameScreen.player.setState( 4, 3 );
                GameScreen.player.stateCode = 4;
                if ( !Game.frozen )
                {
                    GameScreen.targetMarker = new Status( (byte)4, (byte)0 );
                }
            }
            else if ( Collision.active && Collision.stage != 5 && Collision.stage != 8 )
            {
                GameScreen.player.entityData = null;
                GameScreen.player.setState( 7, 7 );
                GameScreen.targetMarker = null;
            }
        }
        catch ( Exception ex )
        {
            // Any decoding failure is reported through Camera before the trace is printed. Fields
            // set before the failure keep their new values.
            Camera.instance().reportFailure();
            ex.printStackTrace();
        }
    }

    /**
     * Map ids that start the load timer when they enter stage 1.
     */
    private static boolean isSpecialLevel()
    {
        if ( Game.tileMap.current == 58 || Game.tileMap.current == 59 || Game.tileMap.current == 109 || Game.tileMap.current == 119 || Game.tileMap.current == 120 || Game.tileMap.current == 121 || Game.tileMap.current == 123 )
        {
            return true;
        }
        return false;
    }

    /**
     * Resets RaftScene for a scrolling scene and fills its far and mid layers with 24-pixel tiles.
     * With b true, the overlay is on, the base sits at three fifths of the display height, speed
     * is 8, and the player starts at x 0, 20 below the base. With b false, the base sits at four
     * fifths, speed is 6, and the player starts at a third of the width.
     */
    public static void initScene( final boolean b )
    {
        RaftScene.reset( (byte)0 );
        Game.mapState.mapData = null;
        ScreenBase.scroll.x = 0;
        ScreenBase.scroll.y = 0;
        RaftScene.midX = Display.width / 3;
        if ( b )
        {
            RaftScene.overlay = true;
            // Integer division runs first: a height of 320 gives 64*3 = 192.
            RaftScene.baseY = Display.height / 5 * 3;
            RaftScene.speed = 8;
            GameScreen.player.posX = 0;
            GameScreen.player.posY = RaftScene.baseY + 20;
        }
        else
        {
            RaftScene.overlay = false;
            // height/5 shifted left by 2 is multiplied by four: a height of 320 gives 256.
            RaftScene.baseY = Display.height / 5 << 2;
            RaftScene.speed = 6;
            GameScreen.player.posX = RaftScene.midX;
            GameScreen.player.posY = RaftScene.baseY;
        }
        GameScreen.player.gridSize = 2;
        GameScreen.player.facing = 2;
        ( GameScreen.player.entityData = new EntityData( GameScreen.player.spriteId, GameScreen.player.posX, GameScreen.player.posY, 0, (byte)GameScreen.player.facing ) ).setSpeed( GameScreen.player.walkSpeed, GameScreen.player.walkStep );
        Player.turnPending = false;
        Player.phase = 0;
        GameScreen.player.prevFacing = 2;
        GameScreen.player.facing4 = 2;
        RaftScene.scrollStep = 0;
        // limitX sits 40 above the base, for example 256 gives 216. It sets how deep the mid layer
        // reaches below.
        RaftScene.limitX = RaftScene.baseY - 40;
        RaftScene.far.clear();
        RaftScene.mid.clear();
        RaftScene.near.clear();
        RaftScene.front.clear();
        RaftScene.overlayList.clear();
        // The far layer has width/24+4 tiles, so a width of 240 gives 14 tiles at x 0 to 312, past
        // the screen edge. y steps by 5 per column, downward when b is true and upward otherwise.
        for ( int n = Display.width / 24 + 4, i = 0; i < n; ++i )
        {
            final Particle obj;
            ( obj = new Particle() ).x = i * 24;
            if ( b )
            {
                obj.y = i * 5;
            }
            else
            {
                obj.y = -( i * 5 );
            }
            obj.variant = MathUtil.roll( 7 );
            RaftScene.far.add( obj );
        }
        for ( int j = 0; j < Display.width / 24 + 2; ++j )
        {
            // Each column gets rows 0 to (height - limitX + j*10 + 6)/24 inclusive, so later
            // columns get more rows. With height 320 and limitX 216, column 0 gives 110/24 = 4,
            // which is 5 rows, and column 3 gives 140/24 = 5, which is 6 rows.
            for ( int k = 0; k <= ( Display.height - RaftScene.limitX + j * 10 + 6 ) / 24; ++k )
            {
                final Particle obj2;
                ( obj2 = new Particle() ).x = j * 24;
                if ( b )
                {
                    obj2.y = j * 5 - 6 + k * 24;
                }
                else
                {
                    obj2.y = -j * 5 - 6 + k * 24;
                }
                obj2.variant = MathUtil.roll( 7 );
                // special is set only when MathUtil.roll(10) returns 0; variant comes from
                // roll(7).
                if ( MathUtil.roll( 10 ) == 0 )
                {
                    obj2.special = true;
                }
                RaftScene.mid.add( obj2 );
            }
        }
    }

    private static byte[] sb;

    /**
     * Reads fixed seven-byte spawn records (a byte type and three shorts) until the stream is
     * empty, adding a SpawnData to GameScreen.particles for each. The whole packet is ignored
     * until handleMapState has set Lock.locked.
     */
    public static void loadEffects( final PacketReader protocol )
    {
        try
        {
            if ( !Lock.locked )
            {
                return;
            }
            while ( protocol.stream().available() > 0 )
            {
                final byte byte1 = protocol.stream().readByte();
                final short short1 = protocol.stream().readShort();
                final short short2 = protocol.stream().readShort();
                final short short3 = protocol.stream().readShort();
                // At 50 particles each record is still read, which keeps the next one aligned, but
                // the record is dropped.
                if ( GameScreen.particles.size() >= 50 )
                {
                    continue;
                }
                final SpawnData spawnData = new SpawnData( byte1, short1, short2, short3 );
                GameScreen.particles.add( spawnData );
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    public static ImageLoader[] blobs;

    /**
     * Reads a short asset id and treats the rest of the packet as image data, logging the raw
     * bytes when Sound.isEnabled. It stores an Icon in the bank for the id's range, keyed by the
     * id minus that range's base. Tests run from the highest base down, so the first match wins:
     * 6750 goes to bank6500 as "250", 999 goes to bank as "999", and negative ids also reach the
     * last branch.
     */
    public final void routeServerData( final PacketReader in )
    {
        try
        {
            final short short1 = in.stream().readShort();
            // The buffer is sized to whatever the stream reports as still available.
            final byte[] buf = new byte[in.stream().available()];
            in.stream().read( buf );
            if ( Sound.isEnabled() )
            {
                EventQueue.log.add( new SaveFile( short1, buf ) );
            }
            final short id = short1;
            final ImageLoader source = ImageLoader.load( buf );
            if ( id >= 26000 )
            {
                // Ids of 26000 and above join bank10000 with keys from 10000 up; 26005 becomes
                // "10005", clear of the 10000-range keys 0 to 9999.
                Sound.bank10000.put( new StringBuffer().append( id - 26000 + 10000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 25000 )
            {
                Sound.bank25000.put( new StringBuffer().append( id - 25000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 24000 )
            {
                Sound.bank24000.put( new StringBuffer().append( id - 24000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 23000 )
            {
                Sound.bank23000.put( new StringBuffer().append( id - 23000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 22000 )
            {
                Sound.bank22000.put( new StringBuffer().append( id - 22000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 21000 )
            {
                // this range keeps the full id as its key
                Sound.bank21000.put( new StringBuffer().append( id ).toString(), new Icon( source ) );
            }
            else if ( id >= 20000 )
            {
                Sound.bank20000.put( new StringBuffer().append( id - 20000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 10000 )
            {
                Sound.bank10000.put( new StringBuffer().append( id - 10000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 9000 )
            {
                Sound.bank9000.put( new StringBuffer().append( id - 9000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 8000 )
            {
                Sound.bank8000.put( new StringBuffer().append( id - 8000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 7000 )
            {
                Sound.bank7000.put( new StringBuffer().append( id - 7000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 6500 )
            {
                Sound.bank6500.put( new StringBuffer().append( id - 6500 ).toString(), new Icon( source ) );
            }
            else if ( id >= 6000 )
            {
                Sound.bank6000.put( new StringBuffer().append( id - 6000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 5000 )
            {
                Sound.bank5000.put( new StringBuffer().append( id - 5000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 4500 )
            {
                Sound.bank4500.put( new StringBuffer().append( id - 4500 ).toString(), new Icon( source ) );
            }
            else if ( id >= 4000 )
            {
                Sound.bank21000.put( new StringBuffer().append( id - 4000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 3000 )
            {
                Sound.bank3000.put( new StringBuffer().append( id - 3000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 2000 )
            {
                Sound.bank2000.put( new StringBuffer().append( id - 2000 ).toString(), new Icon( source ) );
            }
            else if ( id >= 1000 )
            {
                Sound.bank1000.put( new StringBuffer().append( id - 1000 ).toString(), new Icon( source ) );
            }
            else
            {
                Sound.bank.put( new StringBuffer().append( id ).toString(), new Icon( source ) );
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a type byte, a short id and the rest as image data. Every type is decoded and logged,
     * but only type 7 is stored, in bank10000 under the raw id, for example "42".
     */
    public final void routeDataByType( final PacketReader protocol )
    {
        try
        {
            final byte byte1 = protocol.stream().readByte();
            final short short1 = protocol.stream().readShort();
            final byte[] buf = new byte[protocol.stream().available()];
            protocol.stream().read( buf );
            if ( Sound.isEnabled() )
            {
                EventQueue.log.add( new SaveFile( short1, buf ) );
            }
            final ImageLoader source = ImageLoader.load( buf );
            if ( byte1 == 7 )
            {
                Sound.bank10000.put( new StringBuffer().append( short1 ).toString(), new Icon( source ) );
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }
}
