/*
 * Turns menu commands into network requests, flag toggles or follow-up menus, and decodes server
 * packets into shared game state. dispatchCommand builds menus whose buttons carry command ids it
 * also handles itself: 7 and 9 lead to 8 and 10, and 3 leads back to 3. readItemList fills the
 * character-select list. readPendingAction either runs a spawn-table transition or calls
 * enterLevel, which must read its packet fields in a fixed order to set up the map, camera, player
 * and edge markers. readEffects and the two image handlers read whatever is left of a packet into
 * particle lists and image caches, and cinitclone resets the static state.
 */
package game5;

public final class PacketHandler extends PacketHandlerBase {
  /**
   * Five rows of three shortcut values; command 8 copies row `value` into the shortcuts of the
   * first three skills at most.
   */
  private short[][] presetsA = {
    {180, 181, 182},
    {183, 184, 185},
    {186, 187, 188},
    {189, 190, 191},
    {192, 193, 194}
  };
  /**
   * Same layout as presetsA, used by command 10.
   */
  private short[][] presetsB = {
    {212, 213, 214},
    {215, 216, 217},
    {218, 219, 220},
    {221, 222, 223},
    {224, 225, 226}
  };
  /**
   * Set together with sequence by readPendingAction when a spawn-table entry matches; the packet
   * is stored and enterLevel is not called.
   */
  public Packet currentPacket = null;
  public short sequence = 0;
  /**
   * Reset to 0 by readPendingAction each time a pending-action packet arrives.
   */
  public static byte mode;
  public static boolean pending;
  private static short lastSlot;
  /**
   * Starts at -1 and is sent unchanged by command 0.
   */
  private static short lastStatus;
  private int counter2 = 0;
  /**
   * Sent by commands 1 and 12.
   */
  private static short flags;
  public static int count;
  private static byte[] buffer;
  public static short activeSlot;
  public static ResourceLoader[] entries;
  /**
   * Sent with selectedIndex by command 4; both start at -1.
   */
  private static short slot0Id;
  private static short selectedIndex;
  public static byte lastState;
  public static int counter;
  public static byte direction;
  public static String authToken;
  
  static {
    // Registration runs before the defaults are applied, so cinitclone is the only place the
    // static fields get their starting values here.
    Static.regClass(70);
    cinitclone();
  }

  /**
   * Resets the listed statics; the slot, index, status, counter and direction fields start at -1.
   * buffer and entries are not touched.
   */
  public static void cinitclone() {
    mode = (byte)0;
    pending = false;
    lastSlot = (short)0;
    lastStatus = (short)-1;
    flags = (short)0;
    count = 0;
    activeSlot = (short)-1;
    slot0Id = (short)-1;
    selectedIndex = (short)-1;
    lastState = (byte)0;
    counter = -1;
    direction = (byte)-1;
    authToken = "";
  }

  /**
   * Cases that end in break (0, 4, 12) reach the shared redraw at the bottom. Case 1 redraws
   * before returning, and every other case returns without a redraw.
   */
  public final void dispatchCommand(int command, int value) {
    switch(command) {
      case 0:
        Network.getInstance().sendUse(lastStatus, (byte)value);
        break;
      case 1:
        // A value of 0 sends nothing, but the screen is still redrawn.
        if(value != 0) {
          Network.getInstance().sendQuick((byte)2, flags, (byte)value);
        }

        Game.redraw();
        return;
      case 3:
        ObjectList menu;
        // pageIndex is incremented before the test. With three pages and pageIndex 0, it becomes
        // 1, which is below 2, so page 1 is shown with an OK button for command 3. The next press
        // makes it 2, and the last page is shown with no buttons.
        if(++Player4.pageIndex >= Player4.pages.length - 1) {
          Game.screens.show((ObjectList)null, Player4.pages[Player4.pages.length - 1], value, (byte)2, true, 2, false);
        } else {
          menu = new ObjectList();
          menu.add(new Button(Strings.okLabel, 3, value, this));
          Game.screens.show(menu, Player4.pages[Player4.pageIndex], value, (byte)2, true, 2, false);
        }

        return;
      case 4:
        Network.getInstance().sendPosition((byte)3, slot0Id, selectedIndex);
        break;
      case 5:
        // Each value from 0 to 7 flips one GameScreen flag. Value 7 falls into default after its
        // toggle, and any other value does nothing.
        switch(value) {
          case 0:
            GameScreen.allowMove = !GameScreen.allowMove;
            return;
          case 1:
            GameScreen.allowAttack = !GameScreen.allowAttack;
            return;
          case 2:
            GameScreen.blockGuard = !GameScreen.blockGuard;
            return;
          case 3:
            GameScreen.blockAll = !GameScreen.blockAll;
            return;
          case 4:
            GameScreen.isLocked = !GameScreen.isLocked;
            return;
          case 5:
            GameScreen.isScripted = !GameScreen.isScripted;
            return;
          case 6:
            GameScreen.isMuted = !GameScreen.isMuted;
            return;
          case 7:
            GameScreen.isWatching = !GameScreen.isWatching;
          default:
            return;
        }
      case 6:
        // -1 is sent unless the current unit is the selected unit, in which case that unit's slot
        // index is sent.
        byte slot = -1;
        if(Game.currentUnit == Game.selectedUnit) {
          slot = (byte)Game.selectedUnit.slotIndex;
        }

        Network.getInstance().sendTarget((byte)1, slot, (short)value, (byte)0, (short)1);
        return;
      case 7:
        menu = new ObjectList();

        // Skips class name 0. The five buttons use names 1 to 5, and each carries command 8 with
        // its row index 0 to 4.
        for(int index = 0; index < 5; ++index) {
          menu.add(new Button(Strings.classNames[index + 1], 8, index, this));
        }

        Game.screens.show(menu, 2, "Select Class");
        return;
      case 8:
        final int rowA = value;

        // Stops after the third skill or at the end of the list. With value 2 and four skills,
        // shortcuts 186, 187 and 188 are set and the fourth skill is left untouched.
        for(int index = 0; index < Player3.vecListSkill.size(); index++) {
            Item skill = (Item) Player3.vecListSkill.get(index);
            skill.shortcut = presetsA[rowA][index];
            if(index == 2) break;
        }
        return;
      case 9:
        menu = new ObjectList();

        // Same menu as command 7, but each button carries command 10, so the choice picks a row of
        // presetsB.
        for(int index = 0; index < 5; ++index) {
          menu.add(new Button(Strings.classNames[index + 1], 10, index, this));
        }

        Game.screens.show(menu, 2, "Select Class");
        return;
      case 10:
        final int rowB = value;
        for(int index = 0; index < Player3.vecListSkill.size(); index++) {
            Item skill = (Item) Player3.vecListSkill.get(index);
            skill.shortcut = presetsB[rowB][index];
            if(index == 2) break;
        }
        return;
      case 11:
        Network.getInstance().sendOption((byte)5, (short)value, (byte)0);
        return;
      case 12:
        // Same request as command 1 through sendAction, but it breaks so the redraw happens after
        // the send.
        if(value != 0) {
          Network.getInstance().sendAction((byte)2, flags, (byte)value, (byte)0);
        }
        break;
      default:
        return;
    }

    Game.redraw();
  }

  /**
   * Each character record is read field by field in a fixed order, so any change to the order
   * misaligns every later record. An exception is printed and leaves whatever characters were
   * already added.
   */
  public static void readItemList(Packet packet) {
    try {
      TileMap.reset(Game.serverEntry.host.get(), Game.serverEntry.port.get());
      CharSelectScreen.charList.clear();
      byte count = packet.stream().readByte();

      for(int index = 0; index < (int)count; ++index) {
        short unitId = packet.stream().readShort();
        String name = packet.stream().readUTF();
        Player4 unit = new ShipUnit(unitId, (byte) 0, name, 0, 0);
        unit.kind = packet.stream().readByte();
        unit.level = packet.stream().readShort();
        unit.setStatA(packet.stream().readShort());
        unit.setStatB(packet.stream().readShort());
        short effectId;
        // A negative id means no status effect. Any other id creates an entry with duration 10.
        if((effectId = packet.stream().readShort()) >= 0) {
          unit.statusEffect = new FriendEntry();
          unit.statusEffect.targetId = effectId;
          unit.statusEffect.duration = 10;
        }

        byte slotCount;
        // All slots start at -1. Only a presence byte equal to 1 is followed by a short; any other
        // byte uses up just itself.
        short[] slots = new short[slotCount = packet.stream().readByte()];

        int slot;
        for(slot = 0; slot < slots.length; ++slot) {
          slots[slot] = -1;
        }

        byte present;
        for(slot = 0; slot < slotCount; ++slot) {
          if((present = packet.stream().readByte()) == 1) {
            slots[slot] = packet.stream().readShort();
          }
        }

        unit.setSkillSlots(slots);
        // The int that follows is present only when this flag is non-zero.
        unit.extraFlag = packet.stream().readByte();
        if(unit.extraFlag != 0) {
          unit.extraValue = packet.stream().readInt();
        }

        CharSelectScreen.charList.add(unit);
      }

      // An empty list opens the server entry through Navigator instead of showing character
      // select.
      if(count == 0) {
        Navigator.getInstance().open(Game.serverEntry);
      } else {
        CharSelectScreen.getInstance().onEnter();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

  }

  public final void readPendingAction(Packet packet) {
    try {
      // targetMap is copied into currentMap before the lookup because tryTriggerEvent matches rows
      // on currentMap.
      mode = 0;
      Game.tileMap.currentMap = Game.tileMap.targetMap;
      short mapId;
      // On a match, the rest of the packet is not read here: the packet and id are kept and
      // pending is cleared.
      if(tryTriggerEvent(mapId = packet.stream().readShort())) {
        this.sequence = mapId;
        this.currentPacket = packet;
        pending = false;
      } else {
        this.enterLevel(packet, mapId);
      }

    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each spawnTable row is read as [current map, scene id, state + 1, x, y], and the first
   * matching row wins. For example, row {12, 30, 3, 100, 200} with current map 12 and scene 30
   * calls setState(2, 100, 200). A null table gives false.
   */
  private static boolean tryTriggerEvent(int sceneId) {
    if(ClientInfo.spawnTable != null) {
      for(int index = 0; index < ClientInfo.spawnTable.length; ++index) {
        if(ClientInfo.spawnTable[index][1] == sceneId && ClientInfo.spawnTable[index][0] == Game.tileMap.currentMap) {
          GameScreen.localPlayer.setState((byte)(ClientInfo.spawnTable[index][2] - 1), (int)ClientInfo.spawnTable[index][3], (int)ClientInfo.spawnTable[index][4]);
          return true;
        }
      }

      return false;
    } else {
      return false;
    }
  }

  /**
   * Read order: session mode, player count, position, max HP, HP, max MP, MP, zone flag, stage,
   * optional blobs and markers, camera, target, zoom, the stage-3 table and the name. Any
   * exception disconnects the network.
   */
  public final void enterLevel(Packet packet, short levelId) {
    try {
      Game.session.reset();
      GameScreen.resetWorld();
      MapTemplate mapTemplate = new MapTemplate();
      Game.tileMap.targetMap = levelId;
      BattleState.lastMessage = "";
      Game.session.mode = packet.stream().readByte();
      byte playerCount = packet.stream().readByte();
      GameScreen.localPlayer.currentPath = null;
      GameScreen.localPlayer.posX = (int)packet.stream().readShort();
      GameScreen.localPlayer.posY = (int)packet.stream().readShort();
      // The destination is set to the spawn position, so the player starts with no move pending.
      GameScreen.localPlayer.destX = GameScreen.localPlayer.posX;
      GameScreen.localPlayer.destY = GameScreen.localPlayer.posY;
      GameScreen.localPlayer.maxHp = packet.stream().readInt();
      GameScreen.localPlayer.hp = packet.stream().readInt();
      GameScreen.localPlayer.maxMp = packet.stream().readInt();
      GameScreen.localPlayer.mp = packet.stream().readInt();
      byte zoneHasData = packet.stream().readByte();
      // This tests the previous stage; the new stage overwrites it on the next statement.
      if(ClientInfo.stage == 3) {
        GameScreen.localPlayer.pathReached = false;
      } else if(ClientInfo.stage == 4) {
        TileMap.compute(TileMap.defaultKey);
      }

      // The countdown is set only when the new stage is 1 and the target map is one of the ids in
      // isSpecialLevel.
      if((ClientInfo.stage = packet.stream().readByte()) == 1 && isSpecialLevel()) {
        GameScreen.countdown = 60;
      }

      int length;
      byte[] gameData;
      // Two length-prefixed blobs follow. A length of 0 or less gives null, and a length larger
      // than the remaining bytes throws, which disconnects.
      if((int)zoneHasData == 1) {
        ClientInfo.inGame = true;
        length = packet.stream().readInt();
        gameData = null;
        if(length > 0) {
          if(length > packet.stream().available()) {
            throw new java.io.EOFException();
          }
          gameData = new byte[length];
          packet.stream().read(gameData);
        }

        // The first blob is map data. The second is tile data, which also becomes the session
        // data.
        mapTemplate.setMapData(gameData);
        Game.tileMap.load(gameData);
        length = packet.stream().readInt();
        gameData = null;
        if(length > 0) {
          if(length > packet.stream().available()) {
            throw new java.io.EOFException();
          }
          gameData = new byte[length];
          packet.stream().read(gameData);
        }

        mapTemplate.setTileData(gameData);
        Game.session.sessionData = gameData;
        ClientInfo.objects.clear();
        // The marker count is a single byte.
        length = packet.stream().readByte();
        mapTemplate.particles.clear();

        for(int index = 0; index < length; ++index) {
          Particle particle = new Particle();
          particle.label = packet.stream().readUTF();
          particle.x = packet.stream().readShort();
          particle.y = packet.stream().readShort();
          mapTemplate.particles.add(particle);
          // Work out which map edge the marker belongs to; some maps leave it out of the object list.
          placement: {
            // For the even-numbered map ids listed, a marker not within 115 pixels of the bottom
            // goes straight to the top-edge setup. Markers on maps 157, 159, 161, 163 and 165, and
            // on maps 167 to 176 with y at most 72, are kept in the template but left out of
            // ClientInfo.objects.
            if(Game.tileMap.targetMap != 158 && Game.tileMap.targetMap != 160 && Game.tileMap.targetMap != 162 && Game.tileMap.targetMap != 164 && Game.tileMap.targetMap != 166 || particle.y >= Game.tileMap.height * ClientInfo.tileSize - 115) {
              if(Game.tileMap.targetMap == 157 || Game.tileMap.targetMap == 159 || Game.tileMap.targetMap == 161 || Game.tileMap.targetMap == 163 || Game.tileMap.targetMap == 165 || Game.tileMap.targetMap >= 167 && Game.tileMap.targetMap <= 176 && particle.y <= 72) {
                continue;
              }

              if(particle.x < 115) {
                particle.edge = 0;
                particle.drawX = particle.x - 8;
                particle.drawY = particle.y - 18;
                particle.edgeIndex = 0;
                particle.dirX = -1;
                break placement;
              }

              // On a 960-pixel-wide map, a marker at x 900 is past 845, so it gets edge 1 with
              // drawX 908 and drawY 18 above it.
              if(particle.x > Game.tileMap.width * ClientInfo.tileSize - 115) {
                particle.edge = 1;
                particle.edgeIndex = 1;
                particle.drawX = particle.x + 8;
                particle.drawY = particle.y - 18;
                particle.dirX = 1;
                break placement;
              }

              if(particle.y > Game.tileMap.height * ClientInfo.tileSize - 115) {
                particle.edge = 3;
                particle.edgeIndex = 2;
                particle.drawX = particle.x;
                particle.drawY = particle.y - 20;
                particle.dirY = 1;
                break placement;
              }
            }

            // y is raised by 10, and drawY is set back to the value y had when it was read.
            particle.y -= 10;
            particle.edge = 2;
            particle.edgeIndex = 2;
            particle.drawX = particle.x;
            particle.drawY = particle.y + 10;
            particle.dirY = -1;
          }

          ClientInfo.objects.add(particle);
        }
      }

      // Without zone data, stage 5 builds the non-wrapping scroll layout and stage 8 starts the
      // cutscene.
      if((int)zoneHasData == 0) {
        ClientInfo.inGame = false;
        if(ClientInfo.stage == 5) {
          setupScrollLayout(false);
        } else if(ClientInfo.stage == 8) {
          Cutscene.start();
        }
      }

      // Camera X is sent as a byte and Y as a short. cameraReady lets readEffects start accepting
      // effects.
      CameraState.cameraX = (int)packet.stream().readByte();
      CameraState.cameraY = (int)packet.stream().readShort();
      mapTemplate.cameraX = CameraState.cameraX;
      mapTemplate.cameraY = CameraState.cameraY;
      CameraState.cameraReady = true;
      // playerCount is always read, but the phase is set only when zone data came with the packet.
      if((int)zoneHasData == 1) {
        Game.flow.setPhase(playerCount);
      }

      byte targetCol = packet.stream().readByte();
      byte targetRow = packet.stream().readByte();
      int zoom = packet.stream().readByte();
      CameraState.cameraZoom = (byte)zoom;
      // A negative column or a frozen game clears the overlay.
      if(targetCol >= 0 && !Game.frozen) {
        GameScreen.overlay = new MapTarget((byte)targetCol, (byte)targetRow);
      } else {
        GameScreen.overlay = null;
      }

      byte guildCount;
      // The skill-table count, its count × 2 bytes and the guild name are in the packet only for
      // stage 3.
      if(ClientInfo.stage == 3) {
        Network.getInstance().sendRequest((byte)0);
        Player3.defaultMode = Player3.targetMode;
        Player4.skillTable = ArrayFactory.create(guildCount = packet.stream().readByte(), 2);

        for(int index = 0; index < guildCount; ++index) {
          for(int subIndex = 0; subIndex < 2; ++subIndex) {
            Player4.skillTable[index][subIndex] = packet.stream().readByte();
          }
        }

        Player3.guildName = packet.stream().readUTF();
      }

      // The trailing string is both the last message and the map name; the template is cached
      // under levelId written in decimal.
      BattleState.lastMessage = packet.stream().readUTF();
      mapTemplate.mapName = BattleState.lastMessage;
      MapTemplate.cache.put((new StringBuffer()).append(levelId).toString(), mapTemplate);
      // Stage 4 rebuilds the avatar and shows the stage-4 banner. Other in-game stages, except 5
      // and 8, drop the sprite and banner.
      if(ClientInfo.stage == 4) {
        GameScreen.localPlayer.sprite = new Avatar(GameScreen.localPlayer.spriteId, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, 0, (byte)GameScreen.localPlayer.facing);
        GameScreen.localPlayer.setAction(4, 3);
        GameScreen.localPlayer.moveState = 4;
        if(!Game.frozen) {
          GameScreen.banner = new MapTarget((byte)4, (byte)0);
        }
      } else if(ClientInfo.inGame && ClientInfo.stage != 5 && ClientInfo.stage != 8) {
        GameScreen.localPlayer.sprite = null;
        GameScreen.localPlayer.setAction(7, 7);
        GameScreen.banner = null;
      }

    } catch(Exception e) {
      Network.getInstance().disconnect();
      e.printStackTrace();
    }
  }

  private static boolean isSpecialLevel() {
    // True only for the seven listed map ids.
    return Game.tileMap.targetMap != 58 && Game.tileMap.targetMap != 59 && Game.tileMap.targetMap != 109 && Game.tileMap.targetMap != 119 && Game.tileMap.targetMap != 120 && Game.tileMap.targetMap != 121 && Game.tileMap.targetMap != 123?false:true;
  }

  /**
   * With screenHeight 320, enable gives a band height of 192 (64 × 3) with wrapping and speed 8,
   * with the player at x 0. Disable gives 256 (64 × 4, by the shift) with speed 6, with the player
   * at one-third of the screen width.
   */
  public static void setupScrollLayout(boolean enable) {
    Background.reset((byte)0);
    Game.session.sessionData = null;
    Arena.origin.x = 0;
    Arena.origin.y = 0;
    Background.bandWidth = Layout.screenWidth / 3;
    if(enable) {
      Background.wrap = true;
      Background.bandHeight = Layout.screenHeight / 5 * 3;
      Background.scrollSpeed = 8;
      GameScreen.localPlayer.posX = 0;
      GameScreen.localPlayer.posY = Background.bandHeight + 20;
    } else {
      Background.wrap = false;
      Background.bandHeight = Layout.screenHeight / 5 << 2;
      Background.scrollSpeed = 6;
      GameScreen.localPlayer.posX = Background.bandWidth;
      GameScreen.localPlayer.posY = Background.bandHeight;
    }

    GameScreen.localPlayer.heading = 2;
    GameScreen.localPlayer.facing = 2;
    GameScreen.localPlayer.sprite = new Avatar(GameScreen.localPlayer.spriteId, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, 0, (byte)GameScreen.localPlayer.facing);
    GameScreen.localPlayer.sprite.setFrame(GameScreen.localPlayer.frameCol, GameScreen.localPlayer.frameRow);
    Player3.turnPending = false;
    Player3.questStage = 0;
    GameScreen.localPlayer.lastDirX = 2;
    GameScreen.localPlayer.moveDirX = 2;
    Background.scrollX = 0;
    // The scroll limit sits 40 pixels above the band height and also sets how many near-layer rows
    // are built.
    Background.scrollLimit = Background.bandHeight - 40;
    Background.farLayer.clear();
    Background.nearLayer.clear();
    Background.midLayer.clear();
    Background.foamLayer.clear();
    Background.waveLayer.clear();
    // One far-layer particle per 24 pixels of width plus four extra; 240 pixels wide gives 14. y
    // drops 5 per column when enabled and rises 5 per column when disabled.
    int columns = Layout.screenWidth / 24 + 4;

    int index;
    for(index = 0; index < columns; ++index) {
      Particle particle = new Particle();
      particle.x = index * 24;
      if(enable) {
        particle.y = index * 5;
      } else {
        particle.y = -(index * 5);
      }

      particle.randomValue = MathUtil.randomInt(7);
      Background.farLayer.add(particle);
    }

    for(index = 0; index < Layout.screenWidth / 24 + 2; ++index) {
      // The row count grows by 10 pixels per column, so later columns reach further down. About
      // one tile in ten is hidden at random.
      for(int subIndex = 0; subIndex <= (Layout.screenHeight - Background.scrollLimit + index * 10 + 6) / 24; ++subIndex) {
        Particle particle = new Particle();
        particle.x = index * 24;
        if(enable) {
          particle.y = index * 5 - 6 + subIndex * 24;
        } else {
          particle.y = -index * 5 - 6 + subIndex * 24;
        }

        particle.randomValue = MathUtil.randomInt(7);
        if(MathUtil.randomInt(10) == 0) {
          particle.hidden = true;
        }

        Background.nearLayer.add(particle);
      }
    }

  }

  /**
   * Does nothing until enterLevel has set cameraReady. It then reads 7-byte records until the
   * stream is empty.
   */
  public static void readEffects(Packet packet) {
    try {
      if(!CameraState.cameraReady) {
        return;
      }

      while(packet.stream().available() > 0) {
        byte type = packet.stream().readByte();
        short posX = packet.stream().readShort();
        short posY = packet.stream().readShort();
        short param = packet.stream().readShort();
        // A record is added only while 50 or fewer objects exist, so the list can reach 51. Later
        // records are still read and dropped, which keeps the stream aligned.
        if(GameScreen.movingObjects.size() <= 50) {
          ParticleEffect particle = new ParticleEffect(type, posX, posY, param);
          GameScreen.movingObjects.add(particle);
        }
      }

    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The whole rest of the packet after the id is the image data. It is loaded, and also logged raw
   * when logging is on.
   */
  public final void routeDataMessage(Packet packet) {
    try {
      short imageId = packet.stream().readShort();
      byte[] gameData = new byte[packet.stream().available()];
      packet.stream().read(gameData);
      if(ImageCache.isLogging()) {
        ResourceManager.log.add(new CacheEntry(imageId, gameData));
      }

      ResourceLoader resources = ResourceLoader.load(gameData);
      // The id range decides which cache the image goes into.
      if(imageId >= 26000) {
        ImageCache.bossCache.put((new StringBuffer()).append(imageId - 26000 + 10000).toString(), new Icon(resources));
      } else if(imageId >= 25000) {
        ImageCache.effectCache.put((new StringBuffer()).append(imageId - 25000).toString(), new Icon(resources));
      } else if(imageId >= 24000) {
        ImageCache.itemCache.put((new StringBuffer()).append(imageId - 24000).toString(), new Icon(resources));
      } else if(imageId >= 23000) {
        ImageCache.mapCache.put((new StringBuffer()).append(imageId - 23000).toString(), new Icon(resources));
      } else if(imageId >= 22000) {
        ImageCache.skillCache.put((new StringBuffer()).append(imageId - 22000).toString(), new Icon(resources));
      } else if(imageId >= 21000) {
        ImageCache.tileCache.put((new StringBuffer()).append(imageId).toString(), new Icon(resources));
      } else if(imageId >= 20000) {
        ImageCache.npcCache.put((new StringBuffer()).append(imageId - 20000).toString(), new Icon(resources));
      } else if(imageId >= 10000) {
        ImageCache.bossCache.put((new StringBuffer()).append(imageId - 10000).toString(), new Icon(resources));
      } else if(imageId >= 9000) {
        ImageCache.iconCache.put((new StringBuffer()).append(imageId - 9000).toString(), new Icon(resources));
      } else if(imageId >= 8000) {
        ImageCache.avatarCache.put((new StringBuffer()).append(imageId - 8000).toString(), new Icon(resources));
      } else if(imageId >= 7000) {
        ImageCache.unitCache.put((new StringBuffer()).append(imageId - 7000).toString(), new Icon(resources));
      } else if(imageId >= 6500) {
        ImageCache.petCache.put((new StringBuffer()).append(imageId - 6500).toString(), new Icon(resources));
      } else if(imageId >= 6000) {
        ImageCache.objectCache.put((new StringBuffer()).append(imageId - 6000).toString(), new Icon(resources));
      } else if(imageId >= 5000) {
        ImageCache.shipCache.put((new StringBuffer()).append(imageId - 5000).toString(), new Icon(resources));
      } else if(imageId >= 4500) {
        ImageCache.fxCache.put((new StringBuffer()).append(imageId - 4500).toString(), new Icon(resources));
      } else if(imageId >= 4000) {
        ImageCache.tileCache.put((new StringBuffer()).append(imageId - 4000).toString(), new Icon(resources));
      } else if(imageId >= 3000) {
        ImageCache.terrainCache.put((new StringBuffer()).append(imageId - 3000).toString(), new Icon(resources));
      } else if(imageId >= 2000) {
        ImageCache.uiCache.put((new StringBuffer()).append(imageId - 2000).toString(), new Icon(resources));
      } else if(imageId >= 1000) {
        ImageCache.buttonCache.put((new StringBuffer()).append(imageId - 1000).toString(), new Icon(resources));
      } else {
        ImageCache.defaultCache.put((new StringBuffer()).append(imageId).toString(), new Icon(resources));
      }

    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The data is always loaded and logged, but only type 7 is stored, in bossCache under the
   * unreduced id.
   */
  public final void handleSpecialData(Packet packet) {
    try {
      byte type = packet.stream().readByte();
      short imageId = packet.stream().readShort();
      byte[] gameData = new byte[packet.stream().available()];
      packet.stream().read(gameData);
      if(ImageCache.isLogging()) {
        ResourceManager.log.add(new CacheEntry(imageId, gameData));
      }

      ResourceLoader resources = ResourceLoader.load(gameData);
      if(type == 7) {
        ImageCache.bossCache.put((new StringBuffer()).append(imageId).toString(), new Icon(resources));
      }

    } catch(Exception e) {
      e.printStackTrace();
    }
  }

}
