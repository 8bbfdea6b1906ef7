/*
 * Decodes server messages and writes their contents into shared static game state: the character
 * list, the map and player for a new level, particle effects and image resources. It also acts as
 * the menu callback, since the menus it builds in handleAction pass this object as their action
 * target. Each reader consumes fields strictly in the order the server wrote them, so a read added
 * or removed in one place shifts every later field. A map-change packet goes through handlePacket,
 * which either defers it for a map transition or passes it to loadLevel. loadLevel may call
 * setupScroller, and it sets Session.ready, which readParticles needs before it accepts effects.
 * The static fields get their starting values from cinitclone, which the static initializer calls.
 */
package game4;

// Handles incoming server packets and applies them to the game: the character list, map and level
// setup, the scrolling stage, particle effects and image data, plus the actions of menus it opens.
public final class ServerPacketHandler extends BaseHandler
{
    public static byte packetType = 0;
    public static boolean isRunning = false;

    /**
     * Sent as the first argument of the menu choice in handleAction case 0; cinitclone starts it
     * at -1.
     */
    private static short cursor;
    /**
     * Passed as the level argument of the option and selection requests in handleAction cases 1
     * and 12; it starts at 0.
     */
    private static short level;

    private static short delay;
    
    private static byte[] buffer;

    public static int pendingCount;
    public static short spawnId;
    public static ImageLoader[] loadedImages;
    /**
     * lastId and limit are sent as a pair in handleAction case 4; cinitclone sets both to -1.
     */
    private static short lastId;
    private static short limit;
    public static byte pendingFormat;
    public static int pendingStatus;
    public static byte pendingSize;
    public static String pendingText;

    /**
     * Five rows of three icon ids. handleAction case 8 picks the row by the class chosen in the
     * case 7 menu, and each column goes to one of the first three hotbar items.
     */
    private short[][] firstSlotIds =
    {
        { 180, 181, 182 },
        { 183, 184, 185 },
        { 186, 187, 188 },
        { 189, 190, 191 },
        { 192, 193, 194 }
    };

    /**
     * Same layout as firstSlotIds, used by case 10 after the case 9 class menu.
     */
    private short[][] secondSlotIds =
    {
        { 212, 213, 214 },
        { 215, 216, 217 },
        { 218, 219, 220 },
        { 221, 222, 223 },
        { 224, 225, 226 }
    };

    /**
     * Holds a map-change message whose level load was deferred because handlePacket started a
     * transition. Its reader has already consumed the map id, so that id is kept in flags and must
     * be passed to loadLevel rather than read again.
     */
    public NetMessage pendingPacket = null;
    public short flags = 0;
    private int stage = 0;

    /**
     * Cases that end with break (0, 4, 12) fall through to Game.closeDialog at the end; cases that
     * return either close the dialog themselves or leave it open for a follow-up menu.
     */
    public final void handleAction( int menuId, int selectedOptionIndex)
        {
            switch (menuId)
            {
                case 0:
                   NetClient.getInstance().sendMenuChoice(cursor, (byte)selectedOptionIndex);
                    break;
                case 1:
                {
                // Option 0 closes the dialog without sending anything, and so does case 12.
                if (selectedOptionIndex != 0)
                {
                    NetClient.getInstance().sendOption( (byte) 2, level, (byte)selectedOptionIndex);
                }
                Game.closeDialog();
                }
                return;

            case 12:
                if (selectedOptionIndex != 0)
                {
                    NetClient.getInstance().sendSelection( (byte) 2, level, (byte)selectedOptionIndex, (byte) 0);
                }
                break;

            case 3:
            {
                // Steps through the quest dialog pages. With four pages, count goes to 1 and then
                // 2, and each of those pages offers a Next item that comes back here. When count
                // reaches 3, the last page is shown with no menu, which ends the chain.
                Character.count++;
                if (Character.count >= Character.questDialogs.length -1)
                {
                    Game.menuDialog.showDialog(null, Character.questDialogs[Character.questDialogs.length -1], selectedOptionIndex, (byte) 2, true, 2, false);
                    return;
                }
                ObjectList menu4 = new ObjectList();
                menu4.add(new MenuItem(Strings.nextLabel, 3, selectedOptionIndex, this));
                Game.menuDialog.showDialog(menu4, Character.questDialogs[Character.count], selectedOptionIndex, (byte) 2, true, 2, false);
            }
                return;

            case 4:
                {
                    NetClient.getInstance().sendPair((byte)3, lastId, limit);
                    break;
                }
                case 5:
            		// Each option flips one display flag and returns without closing the dialog,
            		// so several toggles can be made in a row.
            		switch (selectedOptionIndex)
            		{
            			case 0:
            			    GameScreen.showNames = !GameScreen.showNames;
            			    break;

            			case 1:
            			    GameScreen.showChat = !GameScreen.showChat;
            			    break;

            			case 2:
            			    GameScreen.showEffects = !GameScreen.showEffects;
            			    break;

            			case 3:
            			    GameScreen.showHealthBars = !GameScreen.showHealthBars;
            			    break;

            			case 4:
            			    GameScreen.showPets = !GameScreen.showPets;
            			    break;

            			case 5:
            			    GameScreen.showWeather = !GameScreen.showWeather;
            			    break;

            			case 6:
            			    GameScreen.showDamage = !GameScreen.showDamage;
            			    break;

            			case 7:
            			    GameScreen.autoAttack = !GameScreen.autoAttack;
            			    break;


            		}

            	return;

                case 6:
                {
                    // The item action carries the room id only while the room screen is active; on
                    // any other screen it carries -1.
                    byte id = -1;
                    if (Game.currentScreen == Game.roomScreen)
                        {
                            id = (byte)Game.roomScreen.roomId;
                        }
                    NetClient.getInstance().sendItemAction((byte)1, id, (short)selectedOptionIndex, (byte)0, (short)1);
                    return;

                }
                case 7:
                {
                    ObjectList playerClasses = new ObjectList();
                    // Lists classNames entries 1 to 5, skipping index 0. The item's index g (0 to
                    // 4) becomes selectedOptionIndex for case 8, which uses it to pick a row of
                    // firstSlotIds.
                    for(int g = 0; g < 5; g++)
                    {
                        playerClasses.add(new MenuItem(Strings.classNames[g + 1], 8, g, this));
                    }
                    Game.menuDialog.showMenu(playerClasses, 2, "Select Class");
                }
                return;
                case 8:
                {
                    int l = selectedOptionIndex;
                    // Stops after the third hotbar item, because each icon row holds only three
                    // ids; a shorter hotbar ends the loop sooner.
                    for(int k1 = 0; k1 < Player.hotbar.size(); k1++)
                    {
                        ItemTemplate useItem;
                        (useItem = (ItemTemplate)Player.hotbar.get(k1)).iconId = firstSlotIds[l][k1];
                        if(k1 == 2)
                        {
                            break;
                        }
                    }

                }
                return;
                case 9:
                {
                    ObjectList playerClasses = new ObjectList();
                    // Same class list as case 7, but the items lead to case 10 and so to
                    // secondSlotIds.
                    for(int g = 0; g < 5; g++)
                    {
                        playerClasses.add(new MenuItem(Strings.classNames[g + 1], 10, g, this));
                    }
                    Game.menuDialog.showMenu(playerClasses, 2, "Select Class");
                }
                return;
                case 10:
                {
                    int l = selectedOptionIndex;
                    // Mirrors case 8 with the second icon table; stops at the third item for the
                    // same reason.
                    for(int k1 = 0; k1 < Player.hotbar.size(); k1++)
                    {
                        ItemTemplate useItem;
                        (useItem = (ItemTemplate)Player.hotbar.get(k1)).iconId = secondSlotIds[l][k1];
                        if(k1 == 2)
                        {
                            break;
                        }
                    }

                }
                return;
                case 11:
                {
                    NetClient.getInstance().sendCommand( (byte)5, (short)selectedOptionIndex, (byte)0);
                }
                return;

                default:
                    return;
            }
            Game.closeDialog();
        }

    /*
    loadEntities
    - Stores the login details, then reads the character list sent by the server
    - Each entry holds the character's id, name, class, index, look, extra image, equipment and guild data
    - With no characters the creation screen opens, otherwise the character selection screen is shown
    */
    public static void loadEntities(NetMessage msg)
    {
        try
        {
            // The account and password are saved before the list is read, so they are kept even if
            // parsing fails later.
            DataChecksum.save(Game.billingService.accountField.getText(), Game.billingService.passwordField.getText());
            // Clearing first keeps a repeated list packet from duplicating characters.
            CharSelectScreen.charList.clear();
            byte listLength = msg.reader().readByte();
            for(int i = 0; i < listLength; i++)
            {
                short charID = msg.reader().readShort();
                String name = msg.reader().readUTF();

                Character msgSender;
                (msgSender = new PlayerCharacter(charID, (byte)0, name, 0, 0)).classId = msg.reader().readByte();
                msgSender.index = msg.reader().readShort();

                msgSender.setHead(msg.reader().readShort());
                msgSender.setBody(msg.reader().readShort());
                short extraIndex;
                // A negative index means the character has no extra image; only zero or higher
                // creates one.
                if ((extraIndex = msg.reader().readShort()) >= 0){
                    msgSender.extra = new Extra();
                    msgSender.extra.id = extraIndex;
                    msgSender.extra.type = 10;
                }
                byte eqSize;
                // Every slot starts at -1. Slots whose flag byte is not 1 carry no id and stay -1.
                // For example, three slots flagged 1, 0, 1 give [id, -1, id].
                short[] eqq = new short[eqSize = msg.reader().readByte()];
                for(int a = 0; a < eqq.length; a++)
                    eqq[a] = -1;

                for(int s = 0; s < eqSize; s++)
                {
                    byte isEquipped;
                    if((isEquipped = msg.reader().readByte()) == 1)
                    {
                        eqq[s] = msg.reader().readShort();
                    }
                }
                msgSender.setEquipment(eqq);
                msgSender.guildRank = msg.reader().readByte();
                // The guild id is present in the stream only when the rank is nonzero, so this
                // condition must match the server's layout or every later field shifts.
                if(msgSender.guildRank != 0)
                    msgSender.guildId = msg.reader().readInt();
                CharSelectScreen.charList.add(msgSender);
            }
            // An empty list sends the user to the billing service screen rather than to character
            // selection.
            if (listLength == 0)
            {
                //new character
                Navigator.getInstance().open(Game.billingService);
                return;
            }
            CharSelectScreen.getInstance().show();
        }
        catch (Exception e_)
        {
            // On a read failure the list keeps whatever entries were added before it, and no
            // screen is opened.
            Exception ex;
            (ex = e_).printStackTrace();
            return;
        }
    }


    /*
    handlePacket
    - Reads the id of the map to enter; the current map becomes the previous one
    - If a transition from the previous map to that id exists, the player starts it and the packet is stored as pending to be handled later, otherwise the level is loaded immediately
    */

    public final void handlePacket(NetMessage msg1)
    {
        try
        {
            packetType = 0;
            // The current map is copied into previousMapId before triggerEvent runs, because
            // triggerEvent matches transitions against previousMapId.
            Game.map.previousMapId = Game.map.mapId;
            short pkID;
            if(triggerEvent(pkID = msg1.reader().readShort()))
            {
                // Keeps the map id that was already read, so the deferred packet can be loaded
                // later without rereading it.
                flags = pkID;
                pendingPacket = msg1;
                isRunning = false;
            }
            else
            	loadLevel(msg1, pkID);
        }
        catch (Exception e_)
        {
            Exception ex;
            (ex = e_).printStackTrace();
        }
    }

    /**
     * Treats each transitions row as [from map, to map, value, x, y] and acts on the first row
     * that matches. For example, row {10, 12, 3, 100, 200} with previous map 10 and ID 12 calls
     * moveToMap(2, 100, 200), since column 2 is reduced by one. It returns false when no table
     * exists or no row matches.
     */
    private static boolean triggerEvent(int ID)
    {
        if(Config3.transitions != null)
        {
            for(int i = 0; i < Config3.transitions.length; i++)
            {
                if(Config3.transitions[i][1] == ID && Config3.transitions[i][0] == Game.map.previousMapId)
                {
                    GameScreen.localPlayer.moveToMap((byte)(Config3.transitions[i][2] - 1), (int)Config3.transitions[i][3], (int)Config3.transitions[i][4]);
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


    /*
    loadLevel
    - Loads and applies level/map data received from the server
    - Reads the map type, player position and stats, and the map mode
    - Optionally loads map data, menu data and the map's exits, or sets up the scroller/cutscene
    - Reads the time values, layer effect, rest data for mode 3 and the map title
    - Caches the received level data under the level id
    - Updates the local player and its pet for the newly loaded level
    */
    public final void loadLevel(NetMessage msg, short levelId)
    {
        try
        {
            // Map info and the screen are cleared before any field is read, so a packet that fails
            // partway leaves an emptied level rather than the old one.
            Game.mapInfo.reset();
            GameScreen.clear();
            ClientState saveData = new ClientState();
            Game.map.mapId = levelId;
            IconSet.mapTitle = "";
            Game.mapInfo.type = msg.reader().readByte();
            byte hasExtraData = msg.reader().readByte();
            GameScreen.localPlayer.target = null;
            GameScreen.localPlayer.x = msg.reader().readShort();
            GameScreen.localPlayer.y = msg.reader().readShort();
            GameScreen.localPlayer.targetX = GameScreen.localPlayer.x;
            GameScreen.localPlayer.targetY = GameScreen.localPlayer.y;
            GameScreen.localPlayer.hp = msg.reader().readInt();
            GameScreen.localPlayer.maxHp = msg.reader().readInt();
            GameScreen.localPlayer.mp = msg.reader().readInt();
            GameScreen.localPlayer.maxMp = msg.reader().readInt();
            byte mapSize = msg.reader().readByte();
            // These two checks see the mode of the level being left, because the new mode is read
            // only on the next statement.
            if(Config3.mapMode == 3)
            {
                GameScreen.localPlayer.regenEnabled = false;
            }
            else if(Config3.mapMode == 4)
            {
                DataChecksum.restore(DataChecksum.saved);
            }
            // mapId was set above, so isBonusLevel checks the level being entered; the 60-unit
            // bonus timer starts only for mode 1 on those maps.
            if((Config3.mapMode = msg.reader().readByte()) == 1 && isBonusLevel())
            {
                GameScreen.bonusTimer = 60 * 1;
            }
            // mapSize 1 means a block with map bytes, menu bytes and exits follows; 0 means there
            // is no map block.
            if(mapSize == 1)
            {
                Config3.hasMapData = true;
                int cutsceneDataSize = msg.reader().readInt();
                byte[] tData = null;
                if(cutsceneDataSize > 0)
                {
                    // Each length is checked against the bytes left before allocating, so an
                    // oversized length throws into the catch, which resets the connection.
                    if(cutsceneDataSize > msg.reader().available())
                    {
                        throw new IllegalArgumentException("map data size");
                    }
                    tData = new byte[cutsceneDataSize];
                    msg.reader().read(tData);
                }
                saveData.setMapData(tData);
                Game.map.load(tData);
                int menuInfoSize = msg.reader().readInt();
                byte[] mData = null;
                if(menuInfoSize > 0)
                {
                    if(menuInfoSize > msg.reader().available())
                    {
                        throw new IllegalArgumentException("menu data size");
                    }
                    mData = new byte[menuInfoSize];
                    msg.reader().read(mData);
                }
                saveData.setMenuData(mData);
                Game.mapInfo.menuData = mData;
                Config3.exits.clear();
                byte L = msg.reader().readByte();
                saveData.exits.clear();
                for(int i = 0; i < L; i++)
                {
                    Particle P0;
                    (P0 = new Particle()).text = msg.reader().readUTF();
                    P0.x = msg.reader().readShort();
                    P0.y = msg.reader().readShort();
                    // Every exit is recorded in the cached state, including those skipped by the
                    // continue below, which are left out of Config3.exits.
                    saveData.exits.add(P0);
                    // On the listed even map ids, an exit above the band 115 pixels from the
                    // bottom edge is always treated as a top exit by the else branch below.
                    if(!((Game.map.mapId == 158 || Game.map.mapId == 160 || Game.map.mapId == 162 || Game.map.mapId == 164 || Game.map.mapId == 166) && P0.y < Config3.tileSize * Game.map.height - 115))
                    	{
                    		// On the listed odd map ids, and on maps 167 to 176 when y is at most
                    		// 72, the exit is not shown at all.
                    		if(!((Game.map.mapId == 157 || Game.map.mapId == 159 || Game.map.mapId == 161 || Game.map.mapId == 163 || Game.map.mapId == 165) || (Game.map.mapId >= 167 && Game.map.mapId <= 176 && P0.y <= 72)))
                    		{
	                            // Exits within 115 pixels of the left, right or bottom edge get
	                            // that side, tested in that order. For example, with tileSize 24
	                            // and width 40 (960 pixels), x = 900 is past 845 and becomes a
	                            // right exit. Anything else is a top exit.
	                            if(P0.x < 115)
	                            {
	                                //left
	                                P0.side = 0;
	                                P0.labelX = P0.x - 8;
	                                P0.labelY = P0.y - 18;
	                                P0.arrowFrame = 0;
	                                P0.dx = -1;
	                            }
	                            else if(P0.x > Config3.tileSize * Game.map.width - 115)
	                            {
	                                //right
	                                P0.side = 1;
	                                P0.arrowFrame = 1;
	                                P0.labelX = P0.x + 8;
	                                P0.labelY = P0.y - 18;
	                                P0.dx = 1;
	                            }
	                            else if(P0.y > Config3.tileSize * Game.map.height - 115)
	                            {
	                                //bottom

	                                P0.side = 3;
	                                P0.arrowFrame = 2;
	                                P0.labelX = P0.x;
	                                P0.labelY = P0.y - 20;
	                                P0.dy = 1;
	                            }
	                            else
	                            {
	                                //top
	                                P0.y -= 10;
	                                P0.side = 2;
	                                P0.arrowFrame = 2;
	                                P0.labelX = P0.x;
	                                P0.labelY = P0.y + 10;
	                                P0.dy = -1;
	                            }
                    		}
                    		else
                    			continue;

                    	}
                    	else
                    	{
                            P0.y -= 10;
                            P0.side = 2;
                            P0.arrowFrame = 2;
                            P0.labelX = P0.x;
                            P0.labelY = P0.y + 10;
                            P0.dy = -1;
                    	}
                    Config3.exits.add(P0);
                } //end for
            }
            // Without map data, mode 5 builds the rightward scroller and mode 8 starts the
            // cutscene; other modes set up nothing here.
            if(mapSize == 0)
            {
                Config3.hasMapData = false;
                if(Config3.mapMode == 5)
                {
                    setupScroller(false);
                }
                else
                if (Config3.mapMode == 8)
                {
                    Cutscene.start();
                }
            }
            Session.dayPhase = msg.reader().readByte();
            Session.dayTime = msg.reader().readShort();
            saveData.dayPhase = Session.dayPhase;
            saveData.dayTime = Session.dayTime;
            // Setting ready here lets readParticles accept effects, and it does so only from the
            // first level load onward.
            Session.ready = true;
            if(mapSize == 1)
            {
                // The audio call uses the second byte of the packet and happens only when map data
                // was sent.
                Game.audio.play(hasExtraData);
            }
            byte hasSubLayer = msg.reader().readByte();
            byte particleID = msg.reader().readByte();
            Session.weatherType = msg.reader().readByte();

            // A negative layer id, or the low graphics setting, leaves the level without a
            // background layer.
            if(hasSubLayer >= 0 && !Game.lowGraphics)
            {
                GameScreen.backgroundLayer = new LayerEffect(hasSubLayer, particleID);
            }
            else
            {
                GameScreen.backgroundLayer = null;
            }
            if(Config3.mapMode == 3)
            {
                NetClient.getInstance().sendState( (byte)0);
                Player.mode = Player.restMode;
                byte sleepingPlayers;
                // In rest mode the packet carries a count followed by two bytes per rest spot; for
                // example, a count of 3 reads six bytes into a 3-by-2 table.
                Character.restSpots = ArrayUtil.create2D(sleepingPlayers = msg.reader().readByte(), 2);
                for(int k = 0; k < sleepingPlayers; k++)
                {
                    for(int j1 = 0; j1 < 2; j1++)
                    {
                        Character.restSpots[k][j1] = msg.reader().readByte();
                    }
                }
                Player.restText = msg.reader().readUTF();

            }
            IconSet.mapTitle = msg.reader().readUTF();
            saveData.title = IconSet.mapTitle;
            // The cache key is the decimal text of the level id; level 158 is stored under "158".
            ClientState.cache.put(new StringBuffer().append(levelId).toString(), saveData);
            // Mode 4 gives the player a pet and a foreground layer, then returns early, so the pet
            // removal below does not run.
            if(Config3.mapMode == 4)
            {
                GameScreen.localPlayer.pet = new Pet(GameScreen.localPlayer.spriteId, GameScreen.localPlayer.x, GameScreen.localPlayer.y, 0, (byte)GameScreen.localPlayer.facing);
                GameScreen.localPlayer.setAnimation(4, 3);
                GameScreen.localPlayer.state = 4;
                if(!Game.lowGraphics)
                {
                    GameScreen.foregroundLayer = new LayerEffect((byte) 4, (byte) 0);
                }
                return;
            }
            // Ordinary levels with map data drop the pet and foreground layer. Scroller and
            // cutscene modes keep whatever their own setup created.
            if(Config3.hasMapData && Config3.mapMode != 5 && Config3.mapMode != 8)
            {
                GameScreen.localPlayer.pet = null;
                GameScreen.localPlayer.setAnimation(7, 7);
                GameScreen.foregroundLayer = null;
            }
        }
        catch (Exception e_) {
            // Any failure while parsing resets the network client instead of leaving a half-read
            // message in place.
            NetClient.getInstance().reset();
            e_.printStackTrace();
        }
    }

    private static boolean isBonusLevel()
    {
        // Reads Game.map.mapId, so it must run after loadLevel has stored the new id.
        return Game.map.mapId == 58 || Game.map.mapId == 59 || Game.map.mapId == 109 || Game.map.mapId == 119 || Game.map.mapId == 120 || Game.map.mapId == 121 || Game.map.mapId == 123;
    }


    /**
     * Builds the side-scrolling stage. Going left puts the ground at three fifths of the screen
     * height and uses speed 8, starting the player at x 0 and 20 pixels below the ground line.
     * Going right puts the ground at four fifths of the height and uses speed 6, starting the
     * player at the start column on the ground line. For example, a height of 320 gives ground 192
     * going left and 256 going right.
     */
    public static void setupScroller(boolean left)
    {
        MapView.reset((byte)0);
        Game.mapInfo.menuData = null;
        BaseScreen.camera.x = 0;
        BaseScreen.camera.y = 0;
        MapView.startX = Display.width / 3;
        if(left)
        {
            MapView.leftward = true;
            MapView.groundY = (Display.height / 5) * 3;
            MapView.speed = 8;
            GameScreen.localPlayer.x = 0;
            GameScreen.localPlayer.y = MapView.groundY + 20;
        }
        else
        {
            MapView.leftward = false;
            MapView.groundY = (Display.height / 5) << 2;
            MapView.speed = 6;
            GameScreen.localPlayer.x = MapView.startX;
            GameScreen.localPlayer.y = MapView.groundY;
        }
        GameScreen.localPlayer.direction = 2;
        GameScreen.localPlayer.facing = 2;
        // The pet is placed at the player's final position and facing, so those fields must be set
        // before this line.
        GameScreen.localPlayer.pet = new Pet(GameScreen.localPlayer.spriteId, GameScreen.localPlayer.x, GameScreen.localPlayer.y, 0, (byte)GameScreen.localPlayer.facing);
        GameScreen.localPlayer.pet.setLook(GameScreen.localPlayer.outfit, GameScreen.localPlayer.color);
        Player.moving = false;
        Player.moveTimer = 0;
        GameScreen.localPlayer.speedX = 2;
        GameScreen.localPlayer.speedY = 2;
        MapView.offset = 0;
        // Tile row counts below depend on horizonY, so it must be set before the tile loop runs.
        MapView.horizonY = MapView.groundY - 40;
        MapView.clouds.clear();
        MapView.tiles.clear();
        MapView.props.clear();
        MapView.pickups.clear();
        MapView.foes.clear();
        // Clouds are spaced 24 pixels apart across the width plus four extra. For example, a width
        // of 240 gives 14 clouds, whose height shifts 5 pixels per column, downward going left and
        // upward going right.
        int cloudIDs = 4 + Display.width / 24;
        for(int k = 0; k < cloudIDs; k++)
        {
            Particle e;
            (e = new Particle()).x = k * 24;
            if(left)
                e.y = k * 5;
            else
                e.y = -(k * 5);
            e.variant = MathUtil.random(7);
            MapView.clouds.add(e);
        }
        for(int k = 0; k < 2 + Display.width / 24; k++)
        {
            // Each column gets one more row than (height - horizonY + 6 + k*10) / 24. For example,
            // height 320 and horizonY 216 give 5 rows in column 0; later columns get more rows as
            // k grows.
            for(int p = 0; p <= (Display.height - MapView.horizonY + 6 + k * 10) / 24; p++)
            {
                Particle e;
                (e = new Particle()).x = k * 24;
                if(left)
                    e.y = -6 + k * 5 + p * 24;
                else
                    e.y = -6 + -k * 5 + p * 24;
                e.variant = MathUtil.random(7);
                if(MathUtil.random(10) == 0)
                    e.decorated = true;
                MapView.tiles.add(e);
            }

        }

    }

    /*
    readParticles
    - Reads particle/special effect data sent by the server, once the session is ready
    - Processes each particle entry from the packet stream until there are no more bytes left to read
    - Reads particle information such as particle type, ID, X position and Y position
    - Creates a new ParticleEffect for each entry and stores it in the game, as long as no more than 50 are held
    */
    public static void readParticles(NetMessage msg)
    {
        try
        {
            // Effects that arrive before the first level load are dropped unread.
            if(!Session.ready) {
                return;
            }
            // Entries are 7 bytes each (a type byte and three shorts), read until the message is
            // exhausted.
            while(msg.reader().available() > 0)
            {
                byte particleType            = msg.reader().readByte();
                short particleID             = msg.reader().readShort();
                short particleX              = msg.reader().readShort();
                short particleY              = msg.reader().readShort();
                // Once the list holds more than 50 effects, entries are still read but discarded,
                // which keeps the stream aligned for the entries after them.
                if(GameScreen.effects.size() <= 50) {
                    GameScreen.effects.add(new ParticleEffect(particleType, particleID, particleX, particleY));
                }
            }
        }
        catch(Exception e_)
        {
            Exception e;
            (e = e_).printStackTrace();
        }
    }

    /*
    dispatchPayload
    - Receives image data from the server
    - Each payload starts with a 16-bit resource ID
    - Reads the remaining payload bytes after that header
    - Saves the payload when the local caching feature is enabled
    - Converts those bytes into an image object
    - Stores the image in the resource group that the ID's range selects
    */
    public final void dispatchPayload(NetMessage msgEvent)
    {
        try
        {
            // The cache record below uses this key before any range offset is taken off.
            short itemKey = msgEvent.reader().readShort();
            byte[] itemData = new byte[msgEvent.reader().available()];
            msgEvent.reader().read(itemData);
            if(Resources.isCaching())
            {
                Storage.queue.add(new Record(itemKey, itemData));
            }
            ImageLoader img = ImageLoader.create(itemData);
            // Each range stores the image under the key minus the range start. For example, 25012
            // goes into images25000 as "12", 4510 into images4500 as "10", and 999 into baseImages
            // as "999". Keys of 26000 and up go into images10000 with 10000 added, so 26005
            // becomes "10005", above the 0 to 9999 keys that come from the 10000 range.
            if(itemKey >= 26000)
                Resources.images10000.put((new StringBuffer().append(itemKey - 26000 + 10000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 25000)
                Resources.images25000.put((new StringBuffer().append(itemKey -= 25000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 24000)
                Resources.images24000.put((new StringBuffer().append(itemKey -= 24000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 23000)
                Resources.images23000.put((new StringBuffer().append(itemKey -= 23000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 22000)
                Resources.images22000.put((new StringBuffer().append(itemKey -= 22000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 21000)
                Resources.images4000.put((new StringBuffer().append(itemKey).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 20000)
                Resources.images20000.put((new StringBuffer().append(itemKey -= 20000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 10000)
                Resources.images10000.put((new StringBuffer().append(itemKey -= 10000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 9000)
                Resources.images9000.put((new StringBuffer().append(itemKey -= 9000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 8000)
                Resources.images8000.put((new StringBuffer().append(itemKey -= 8000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 7000)
                Resources.images7000.put((new StringBuffer().append(itemKey -= 7000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 6500)
                Resources.images6500.put((new StringBuffer().append(itemKey -= 6500).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 6000)
                Resources.images6000.put((new StringBuffer().append(itemKey -= 6000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 5000)
                Resources.images5000.put((new StringBuffer().append(itemKey -= 5000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 4500)
                Resources.images4500.put((new StringBuffer().append(itemKey -= 4500).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 4000)
                Resources.images4000.put((new StringBuffer().append(itemKey -= 4000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 3000)
                Resources.images3000.put((new StringBuffer().append(itemKey -= 3000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 2000)
                Resources.images2000.put((new StringBuffer().append(itemKey -= 2000).toString()), (new ImageRef(img)));
            else
            if(itemKey >= 1000)
                Resources.images1000.put((new StringBuffer().append(itemKey -= 1000).toString()), (new ImageRef(img)));
            else
                Resources.baseImages.put((new StringBuffer().append(itemKey).toString()), (new ImageRef(img)));

        }
        catch (Exception e_)
        {
            Exception ex;
            (ex = e_).printStackTrace();
        }
    }

    /*
    handleEvent
    - Receives image data from the server
    - Each event starts with a type byte and a 16-bit resource ID
    - Reads the remaining payload bytes after that header
    - Saves the payload when the local caching feature is enabled
    - Converts those bytes into an image object
    - Stores the image under its ID when the type is 7
    */
    public final void handleEvent(NetMessage msgEvent)
    {
        try
        {
            // The image is decoded and queued for caching whatever the type byte is; only type 7
            // stores it, in images10000 under the unchanged key.
            byte s = msgEvent.reader().readByte();
            short itemKey = msgEvent.reader().readShort();
            byte[] itemData = new byte[msgEvent.reader().available()];
            msgEvent.reader().read(itemData);
            if(Resources.isCaching())
            {
                Storage.queue.add(new Record(itemKey, itemData));
            }
            ImageLoader img = ImageLoader.create(itemData);
            if(s == 7){
                Resources.images10000.put(new StringBuffer().append(itemKey).toString(), (new ImageRef(img)));
            }
        }
        catch (Exception e_)
        {
            Exception ex;
            (ex = e_).printStackTrace();
        }
    }


	static {
        Static.regClass(70);
        // Gives the static fields their starting values when the class is loaded; it is public, so
        // calling it again restores them.
        cinitclone();
    }

    public static void cinitclone()
    {
    	packetType = 0;
        isRunning = false;
        delay = 0;
        cursor = -1;
        level = 0;
        pendingCount = 0;
        spawnId = -1;
        lastId = -1;
        limit = -1;
        pendingFormat = 0;
        // Counters and ids start at -1 as an empty marker, except pendingCount and pendingFormat,
        // which start at 0.
        pendingStatus = -1;
        pendingSize = -1;
        pendingText = "";
    }

}
