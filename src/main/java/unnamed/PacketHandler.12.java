/*
 * Decodes incoming NetMessage payloads into client state. Each read method first takes a mode or
 * type byte from the message input, then reads fields in a fixed order, so each read sequence must
 * match the sender's layout byte for byte. Scoreboard, Zone, PlayerList and GameEvent receive a
 * newly built Player3 list or a single player and are shown or dispatched against Game.instance.
 * Later mode values of the first two work on that current instance, so a creating message must
 * arrive first. Tile tables and world settings go into static fields of Character, Item2 and Game.
 * clears resets this class's own static fields.
 */
package unnamed;

public final class PacketHandler extends BaseCanvas {

	public short pendingFlag = 0;

	/**
	 * These statics are shared across every PacketHandler instance, and clears puts each of them
	 * back to zero, false or null.
	 */
	public static byte mode;
	public static boolean ready;

	private static short itemIndex;
	private static short lastIndex;
	private static short lastCount;
	public static int count;
	private static byte[] buffer;

	public static short counter;
	public static ResourceLoader[] entries;
	private static short slotX;
	private static short resetTimer;
	public static byte flag;
	public static int counter2;
		public static byte mode2;
		public static String lastMessage;


	/**
	 * Mode 0 builds and shows a new Scoreboard from a player list. Mode 1 updates the existing
	 * one, so it needs an earlier mode 0; a null current would throw, and the catch prints the
	 * trace. Other modes read nothing more.
	 */
	public static void readSceneData(NetMessage packet) {
        try {
            byte mode = packet.input().readByte();

            if (mode == 0) {
                // The count is a signed byte, so a sent value of 0xFF arrives as -1 and the loop
                // reads no entries.
                byte count = packet.input().readByte();
                ObjectList peerInfoList = new ObjectList();
                Object object;
				for (int i = 0; i < count; i ++) {
					object = null;
					byte playerId = packet.input().readByte();
					Player3 peerInfo = new Player3(playerId);

					// Per entry, after the id byte, the wire order is three ints (points, elapsed,
					// remaining), a rank byte, the UTF name, deaths and kills shorts, an area byte
					// and a final byte.
					int etc = packet.input().readInt();
					int elapsed = packet.input().readInt();
					int remaining = packet.input().readInt();
					byte rank = packet.input().readByte();

					String peerName = packet.input().readUTF();
					short deaths = packet.input().readShort();
					short kills = packet.input().readShort();
					byte area = packet.input().readByte();
					byte score = packet.input().readByte();

					peerInfo.info = new EntityInfo(peerName, rank, deaths, kills, area);
					EntityInfo infoPanel = peerInfo.info; 
					infoPanel.points = etc;
					infoPanel.elapsed = elapsed;
					infoPanel.remaining = remaining;

					// The last byte of each entry, read into score, is stored as the player's
					// team.
					peerInfo.team = score;
					peerInfoList.add(peerInfo);
				}

				Scoreboard.current = new Scoreboard(peerInfoList);
				Scoreboard.current.show(Game.instance);
            } else if (mode == 1) {
                byte batteryLevel = packet.input().readByte();
                short minX = packet.input().readShort();
                int maxX = packet.input().readInt();
                int minY = packet.input().readInt();
                Scoreboard.current.update(batteryLevel, minX, maxX, minY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Mode 0 reads an int player id and a byte count of peers, then each peer's group header
	 * followed by its member records, and shows a new Zone. Mode 2 selects an entry on the Zone
	 * created earlier. Mode 1 and other values are ignored.
	 */
	public static void readInventoryData(NetMessage packet) {
        try {
            byte mode = packet.input().readByte();

            if (mode == 0) {
                int playerId = packet.input().readInt();
                byte count = packet.input().readByte();
                ObjectList peerInfoList = new ObjectList();

				for (int i = 0; i < count; i += 1) {
					Object object = null;
					byte peerId = packet.input().readByte();
					Player3 peerInfo = new Player3(peerId);

					int groupKey = packet.input().readInt();
					byte flag = packet.input().readByte();
					// The short read as wins also sets how many member records follow for this
					// peer; zero or a negative value reads none.
					short wins = packet.input().readShort();

					peerInfo.group = new GroupInfo(groupKey, flag, wins);
					ObjectList memberList = new ObjectList();
					
					for (int k = 0; k < wins; k++) {
						// Java evaluates constructor arguments left to right, so the five reads
						// consume UTF name, byte, short, short, byte in exactly that wire order.
						EntityInfo member = new EntityInfo(packet.input().readUTF(), packet.input().readByte(), packet.input().readShort(), packet.input().readShort(), packet.input().readByte());
						memberList.add(member);
					}

					GroupInfo groupInfo = peerInfo.group;
					groupInfo.members = memberList;
					peerInfoList.add(peerInfo);
				}

				Zone.current = new Zone(peerInfoList, playerId);
				Zone.current.show(Game.instance);
            } else if (mode == 2) {
                byte flag = packet.input().readByte();
				Zone.current.select(flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Types 0 and 3 read a short-counted list of entity headers and replace PlayerList.current.
	 * Types 1, 4 and 5 build one player and dispatch it as a GameEvent. Type 2 and unknown types
	 * fall to default and read nothing more.
	 */
	public final void readEntityUpdate(NetMessage packet) {
        try {
            byte type = packet.input().readByte();
            ObjectList peerInfoList = new ObjectList();

            switch (type) {
                case 0: {
                    short entryCount = packet.input().readShort();

                    // In type 0, each header from readEntityHeader is followed by one status byte.
                    for (int i = 0; i < entryCount; i++) {
                        Object object = null;
                        Player3 peerInfo;
                        (peerInfo = readEntityHeader(packet)).status = packet.input().readByte();

                        if (peerInfo != null) {
                            peerInfoList.add(peerInfo);
                        }
                    }

                    PlayerList.current = new PlayerList(type, peerInfoList);
                    PlayerList.current.show(Game.instance);
                    PlayerList.current.waiting = false;
                    return;
                }
                case 1:
                case 4:
                case 5: {
                    Object object = null;

                    try {
                        // Single-player layout: short id, UTF display name, int health, short
                        // class id, two shorts, a byte count of appearance slots, then that many
                        // shorts.
                        short playerId = packet.input().readShort();
                        Player3 player = new Player3(playerId);
                        player.character = new Character();
                        player.character.displayName = packet.input().readUTF();
                        int health = packet.input().readInt();
                        player.character.health = health;
                        player.character.classId = (short) packet.input().readShort();

                        short x = (short) packet.input().readShort();
                        short y = (short) packet.input().readShort();

                        // appearance parts, indexed by slot
                        short[] attributes = new short[packet.input().readByte()];

						for (int o = 0; o < attributes.length; o += 1) attributes[o] = (short) packet.input().readShort();

                        // Slots 0, 1, 3 and 5 are used, so at least six slots are needed. With
                        // fewer, the index throws, the inner catch prints it and the method
                        // returns without dispatching.
                        short faceId = (short) attributes[1];
                        short hatId = (short) attributes[3];
                        short shoeId = (short) attributes[5];
                        short hairId = (short) attributes[0];

                        if (player.character == null) {
                            player.character = new Character();
                        }

                        Character character = player.character;
                        character.setHealth(x);
                        character.setMana(y);

                        character.faceId = faceId;
                        character.hatId = hatId;
                        character.shoeId = shoeId;
                        character.hairId = hairId;

                        // Type 4 appends a stance byte; type 5 appends a stance byte and then a
                        // variant byte, so the order of these two checks matters.
                        if (type == 4 || type == 5) {
							player.stance = (byte) packet.input().readByte();
                        }

                        if (type == 5) {
                           player.variant = packet.input().readByte();
                        }

						GameEvent.current = new GameEvent(type, player);
                        GameEvent.current.dispatch(Game.instance);
                        // The break leaves the switch, and nothing follows it, so this ends the
                        // method like the returns in the other cases.
                        break;
				    } catch (Exception e) {
					    e.printStackTrace();
					    return;
				    }
                }
                case 3: {
                    // In type 3, each header is followed by a UTF message, a stance byte and a
                    // variant byte.
                    short entryCount = packet.input().readShort();

                    for (int i = 0; i < entryCount; i++) {
                        Object object = null;
                        Player3 peerInfo;
                        (peerInfo = readEntityHeader(packet)).message = packet.input().readUTF();
                        peerInfo.stance = packet.input().readByte();
                        peerInfo.variant = packet.input().readByte();

                        if (peerInfo != null) {
                            peerInfoList.add(peerInfo);
                        }
                    }

                    PlayerList.current = new PlayerList(type, peerInfoList);
                    PlayerList.current.show(Game.instance);
                    PlayerList.current.waiting = false;
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads a short id, UTF name, int health, UTF character display name, short class id and then
     * weapon, body and face shorts. On failure it prints the trace and returns what was filled so
     * far, or null if the id read itself failed.
     */
    private static Player3 readEntityHeader(NetMessage packet) {

    	Player3 player = null;

        try {           
            short playerId = packet.input().readShort();
            player = new Player3(playerId);
            player.name = packet.input().readUTF();
            
            // The player is marked local only when its name matches the local player's display
            // name exactly (compareTo returns 0).
            if (player.name.compareTo(GameScreen.localPlayer.displayName) == 0) player.isLocal = true;

            if (player.character == null) player.character = new Character();

            player.character.health = packet.input().readInt();
            player.character.displayName = packet.input().readUTF();
            player.character.classId = (short) packet.input().readShort();

            short weaponId = packet.input().readShort();
            short bodyId = packet.input().readShort();
            short faceId = packet.input().readShort();

			if (player.character == null) {
                player.character = new Character();
            }

			player.character.weaponId = weaponId;
			player.character.bodyId = bodyId;
			player.character.faceId = faceId;

        } catch (Exception e) {
        	e.printStackTrace();
        }

        return player;
    }

	/**
	 * Each table is sent as a short length followed by that many shorts. In modes 1 and 2 a
	 * negative length throws at allocation, the exception is swallowed, and the later tables in
	 * that message keep their old contents while earlier ones are already replaced.
	 */
	public static void readTileTables(NetMessage packet) {
        try {
            byte mode = packet.input().readByte();

            if (mode == 0) {
            	short length = packet.input().readShort();
            	// A zero or negative length leaves the previous Character.tileSet in place.
            	if(length > 0) {
            		Character.tileSet = new short[length];
            		for (int i = 0; i < length; i += 1) Character.tileSet[i] = (short) packet.input().readShort();
            	}
            } else if (mode == 1) {
            	Item2.itemTiles = new short[(short) packet.input().readShort()];
            	for (int i = 0; i < Item2.itemTiles.length; i += 1) Item2.itemTiles[i] = (short) packet.input().readShort();

            	Item2.itemOffsets = new short[(short) packet.input().readShort()];
            	for (int i = 0; i < Item2.itemOffsets.length; i += 1) Item2.itemOffsets[i] = (short) packet.input().readShort();

            } else if (mode == 2) {
            	Character.tileIndex = new short[(short) packet.input().readShort()];
            	for (int i = 0; i < Character.tileIndex.length; i += 1) Character.tileIndex[i] = (short) packet.input().readShort();

            	Character.tileOffset = new short[(short) packet.input().readShort()];
            	for (int i = 0; i < Character.tileOffset.length; i += 1) Character.tileOffset[i] = (short) packet.input().readShort();

            	Character.tileBase = new short[(short) packet.input().readShort()];
            	for (int i = 0; i < Character.tileBase.length; i += 1) Character.tileBase[i] = (short) packet.input().readShort();
            }
		} catch (Exception e) {
            
        }
	}

	/**
	 * Mode 0 clears the ready flag, then reads four shorts and an int seed.
	 */
	public static void readWorldSettings(NetMessage packet) {
        try {
            byte mode = (byte) packet.input().readByte();

            if (mode == 0) {
            	Game.instance.ready = false;

				Game.instance.timeOfDay = packet.input().readShort();
				Game.instance.weather = packet.input().readShort();
				Game.instance.width = packet.input().readShort();
				Game.instance.height = packet.input().readShort();

				Game.instance.seed = packet.input().readInt();

				// Ready comes back true only when both dimensions are zero: width 0 and height 0
				// gives true, width 64 and height 0 stays false. A read that fails partway also
				// leaves ready false.
				if (Game.instance.width == 0 && Game.instance.height == 0) {
					Game.instance.ready = true;
				}
            }
		} catch (Exception e) {
            
        }
	}

	public static void readServerCommand(NetMessage packet) {
        try {
            byte mode = (byte) packet.input().readByte();

            if (mode == 0) {
				// The buffer is sized from available(), so everything left in the message is taken
				// as the blob for Loader.loadData.
				byte[] buffer = new byte[packet.input().available()];
				packet.input().read(buffer);

				Loader.loadData(buffer);
            } else if (mode == 1) {
            	// Mode 1 layout: short character id, short health, int token and two bytes. All
            	// are read before the lookup, so an unknown id still consumes the whole record.
            	short characterId = (short) packet.input().readShort();
            	short health = packet.input().readShort();
            	int hitToken = packet.input().readInt();
            	byte param1 = packet.input().readByte();
            	byte param2 = packet.input().readByte();

            	Character character = GameScreen.findCharacter(characterId);

				if(character != null) {
					character.applyUpdate(health, hitToken, param1, param2);
				}
            } else if (mode == 2) {
            	// Mode 2 carries only a character id and a short state value; the state is applied
            	// only if the id resolves to a character.
            	short characterId = (short) packet.input().readShort();
            	short value = packet.input().readShort();

            	Character character = GameScreen.findCharacter(characterId);

            	if(character != null) {
					character.setState(value);
				}
			}
		} catch (Exception e) {
            
        }
	}

    /**
     * Resets each static field of this class; the instance field pendingFlag is not touched.
     */
    public static void clears() {
        PacketHandler.mode = (byte) 0;
        PacketHandler.ready = false;
        itemIndex = 0;
        lastIndex = 0;
        lastCount = 0;
        count = 0;
        buffer = null;
        counter = 0;
        entries = null;
        slotX = 0;
        resetTimer = 0;
        flag = (byte) 0;
        counter2 = 0;
        mode2 = (byte) 0;
        lastMessage = null;
    }
}
