package game11;

import game11.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Assets {
  public Packet2 currentMessage = null;
  public short pendingId = 0;
  public static byte menuState;
  public static boolean loading;
  private static short pendingCount;
  public static int connectTime;
  private static byte[] buffer;
  public static short levelCap;
  public static ResourceLoader[] assets;
  private static short equipSlotA;
  private static short equipSlotB;
  public static byte flag;
  public static int lastIndex;
  public static byte level;

  /**
   * Party update, selected by a leading type byte: 0 full member list, 1 and 3 set a member's
   * status to 1 or 2, 2 clear the party with a message. levelCap is read for every type before
   * branching. Exceptions are swallowed, so a short packet leaves the state partly updated.
   */
  public static void handlePartyUpdate(Packet2 packet) {
    try {
      byte type = packet.stream().readByte();
      levelCap = packet.stream().readShort();
      if (type == 0) {
        Party.isLeader = false;
        Party.members.clear();
        String title = packet.stream().readUTF();
        byte count = packet.stream().readByte();

        for(int i = 0; i < count; ++i) {
          short id = packet.stream().readShort();
          EntityInfo member = new EntityInfo(id);
          member.init(packet.stream().readUTF(), packet.stream().readShort(), (byte)0, (byte)0);
          // The first member in the list is treated as leader: marked status 1, and the local
          // player becomes leader when their server id matches.
          if (i == 0) {
            member.status = 1;
            if (member.id == GameScreen.localPlayer.serverId) {
              Party.isLeader = true;
            }
          }

          Party.members.add(member);
        }

        Party.current = new Party((byte)-4, Party.members, title);
        Party.current.open(Game.mainScreen);
      } else if (type == 1) {
        short id = packet.stream().readShort();
        // Status updates for an id not in the list are ignored.
        if (Party.members != null) {
          for(int i = 0; i < Party.members.size(); ++i) {
            EntityInfo member;
            if ((member = (EntityInfo)Party.members.get(i)).id == id) {
              member.status = 1;
              return;
            }
          }

        }
      } else if (type == 2) {
        String text = packet.stream().readUTF();
        Party.members.clear();
        if (Game.currentScreen != Game.mainScreen) {
          Game.mainScreen.close();
        }

        Game.showText(text);
      } else {
        if (type != 3) {
          return;
        }
        short id = packet.stream().readShort();
        if (Party.members != null) {
          for(int i = 0; i < Party.members.size(); ++i) {
            EntityInfo member;
            if ((member = (EntityInfo)Party.members.get(i)).id == id) {
              member.status = 2;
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
      if ((type = packet.stream().readByte()) == 0) {
        byte count = packet.stream().readByte();
        Background.setMode((byte)0);
        // The array is sized before loading, so a failing block leaves later entries null and the
        // timer unread.
        assets = new ResourceLoader[count];

        for(int i = 0; i < count; ++i) {
          byte[] data = readBlock(packet);
          assets[i] = ResourceLoader.load(data);
        }

        Background.timer = packet.stream().readInt();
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
        byte count = packet.stream().readByte();
        GameScreen.localPlayer.actionState = 1;
        assets = new ResourceLoader[count];

        for(int i = 0; i < count; ++i) {
          byte[] data = readBlock(packet);
          assets[i] = ResourceLoader.load(data);
        }

        Background.timer = packet.stream().readInt();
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
    int length = packet.stream().readInt();
    // Rejects a negative length or one larger than the bytes still unread, so a bad length cannot
    // allocate a huge array or read past the packet; the exception ends the whole sub-packet in
    // the caller.
    if (length < 0 || length > packet.stream().available()) {
      throw new Exception("Invalid block length: " + length);
    }
    byte[] data = new byte[length];
    // A single read() may return fewer bytes than requested; only the length check above keeps
    // this within the available data.
    packet.stream().read(data);
    return data;
  }

  /**
   * Coin and message updates. Types 0 and 2 fill the chat message, 3 the party message, 1 the coin
   * and gem totals, 4 and 5 a status line with two flag bytes. Unknown types are ignored.
   */
  public static void handleCoinUpdate(Packet2 packet) {
    try {
      byte type;
      if ((type = packet.stream().readByte()) == 0 || type == 2) {
        short fromId = packet.stream().readShort();
        String text = packet.stream().readUTF();
        GameWorld.chatMessage.setId(fromId);
        GameWorld.chatMessage.text = text;
        GameWorld.chatMessage.channel = type;
        return;
      }
      if (type == 1) {
        GameWorld.coins = packet.stream().readInt();
        GameWorld.gems = packet.stream().readInt();
        return;
      }
      if (type == 3) {
        short fromId = packet.stream().readShort();
        String text = packet.stream().readUTF();
        GameWorld.partyMessage.setId(fromId);
        GameWorld.partyMessage.text = text;
        GameWorld.partyMessage.channel = type;
        return;
      }
      if (type == 4) {
        GameWorld.chatMessage.channel = type;
        short fromId = packet.stream().readShort();
        byte duelStatus = packet.stream().readByte();
        byte duelKills  = packet.stream().readByte();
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
        short fromId = packet.stream().readShort();
        byte reason  = packet.stream().readByte();
        byte level   = packet.stream().readByte();
        GameWorld.chatMessage.setId(fromId);
        GameWorld.chatMessage.flagA = reason;
        GameWorld.chatMessage.flagB = level;
        GameWorld.resultCode = packet.stream().readByte();
        return;
      }
      return;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void handleAreaEvent(Packet2 buffer) {
    try {
      // updateBonus runs after the kind and base are set but before levelBonus is read, so it sees
      // the previous levelBonus.
      Player.bonusKind = buffer.stream().readShort();
      Player.baseBonus = buffer.stream().readShort();
      Player.updateBonus();
      Player.levelBonus = buffer.stream().readShort();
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
      if ((type = packet.stream().readByte()) == 0) {
        if (GameScreen.localPlayer.titleInfo == null) {
          // Argument evaluation order reads the short before the UTF, matching the wire order.
          GameScreen.localPlayer.titleInfo = new FriendInfo(packet.stream().readShort(), packet.stream().readUTF());
        } else {
          GameScreen.localPlayer.titleInfo.id = packet.stream().readShort();
          GameScreen.localPlayer.titleInfo.title = packet.stream().readUTF();
        }
      } else if (type == 1) {
        if (GameScreen.localPlayer.titleInfo == null) {
          ClientState.instance().send((byte)9, "", 0, (byte)0);
        } else {
          String name = packet.stream().readUTF();
          byte rank = packet.stream().readByte();
          EntityInfo member = TabPanel.findItemByName(name);
          if (member != null) {
            member.rank = rank;
            if (member.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
              Player.guildRank = rank;
            }
          }
        }
      } else if (type == 2) {
        if (GameScreen.localPlayer.titleInfo == null) {
          ClientState.instance().send((byte)9, "", 0, (byte)0);
        } else {
          FriendInfo info = GameScreen.localPlayer.titleInfo;
          short ownerId = packet.stream().readShort();
          String ownerName = packet.stream().readUTF();
          short icon = packet.stream().readShort();
          int stars = packet.stream().readInt();
          int score = packet.stream().readInt();
          byte memberRank = packet.stream().readByte();
          byte tier = packet.stream().readByte();
          int remaining = packet.stream().readInt();
          String guildName = packet.stream().readUTF();
          info.ownerId = ownerId;
          info.ownerName = ownerName;
          info.icon = icon;
          info.stars = stars;
          info.score = score;
          info.memberRank = memberRank;
          info.tier = tier;
          info.remaining = remaining;
          info.guildName = GameMidlet.fixText(guildName);
          // The panel is only opened once; guildPanelState 1 marks it as shown and -1 is set when
          // the guild is left.
          if (Player.guildPanelState == 0) {
            if (Game.tabPanel == null) {
              Game.tabPanel = new TabPanel(GameScreen.localPlayer.titleInfo);
            }

            Game.tabPanel.open(Game.mainScreen);
            Player.guildPanelState = 1;
          }

          // These two fields follow the guild name and are read after the panel is opened, so
          // their order on the wire must stay after guildName.
          GameScreen.localPlayer.titleInfo.mode = packet.stream().readByte();
          GameScreen.localPlayer.titleInfo.stamp = packet.stream().readInt();
        }
      } else if (type == 3) {
        if (GameScreen.localPlayer.titleInfo == null) {
          ClientState.instance().send((byte)9, "", 0, (byte)0);
        } else {
          byte count = packet.stream().readByte();

          for(int i = 0; i < count; ++i) {
            handleEntityUpdate(packet);
          }

          Ticker.countdown = 10;
        }
      } else if (type == 4) {
        if (GameScreen.localPlayer.titleInfo == null) {
          ClientState.instance().send((byte)9, "", 0, (byte)0);
        } else {
          short bonusA = packet.stream().readShort();
          short bonusB = packet.stream().readShort();
          short[] skills = new short[5];

          for(int i = 0; i < skills.length; ++i) {
            skills[i] = packet.stream().readShort();
          }

          GameScreen.localPlayer.titleInfo.bonusB = bonusB;
          GameScreen.localPlayer.titleInfo.bonusA = bonusA;
          GameScreen.localPlayer.titleInfo.skills = skills;
        }
      } else if (type == 5) {
        Fighter fighter;
        // When no fighter matches, the rest of this sub-type is left unread.
        if ((fighter = Fighter.findByServerId(packet.stream().readShort(), (byte)0)) != null) {
          short id = packet.stream().readShort();
          short ownerId = packet.stream().readShort();
          byte lvl = packet.stream().readByte();
          if (fighter.titleInfo == null) {
            fighter.titleInfo = new FriendInfo(id, ownerId, lvl);
          } else {
            fighter.titleInfo.id = id;
            fighter.titleInfo.ownerId = ownerId;
            fighter.titleInfo.lvl = lvl;
          }

          if (fighter == GameScreen.localPlayer) {
            Player.guildRank = lvl;
          }

          byte badge = packet.stream().readByte();
          fighter.titleInfo.badge = badge;
        }

        if (fighter != null && fighter.mount != null) {
          fighter.mount.refresh();
        }
      } else if (type == 8) {
        if (GameScreen.localPlayer.titleInfo != null && Game.tabPanel != null) {
          handleChatEntry(packet, 0);
          Game.tabPanel.open(Game.tabPanel.chatTab);
        }
      } else if (type == 7) {
        EntityInfo.showMessage(packet.stream().readInt(), (byte)6, packet.stream().readUTF(), Strings.notice, 0, 0);
      } else if (type == 9) {
        if (GameScreen.localPlayer.titleInfo != null && Game.tabPanel != null) {
          GameScreen.localPlayer.titleInfo.messages.clear();
          short count = packet.stream().readShort();

          for(int i = 0; i < count; ++i) {
            handleChatEntry(packet, 0);
          }
        }
      } else if (type == 11) {
        if (GameScreen.localPlayer.titleInfo != null && Game.tabPanel != null) {
          short messageId = packet.stream().readShort();
          Tab tab = Game.tabPanel.chatTab;
          boolean found = false;

          // Removes the consecutive lines that belong to the message
          for(int i = 0; i < tab.items.size(); ++i) {
            Item3 item;
            if ((item = (Item3)tab.items.get(i)).messageId == messageId) {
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
          // with viewHeight 250 and a 40-high header gives 300 - 210 = 90. The scroll extent only
          // changes when this is positive.
          tab.overflow = tab.items.size() * Game.lineHeight - visibleHeight;
          if (tab.overflow > 0 && tab.overflow != tab.scrollBar.extent) {
            tab.scrollBar.extent = tab.overflow;
          }
        }
      } else if (type == 10) {
        Fighter fighter;
        if ((fighter = Fighter.findByServerId(packet.stream().readShort(), (byte)0)) != null && fighter.titleInfo != null) {
          fighter.titleInfo = null;
        }

        // Closes the guild panel only when the local player is the one removed and the panel is on
        // screen.
        if (fighter == GameScreen.localPlayer && Game.currentScreen == Game.tabPanel) {
          Game.mainScreen.close();
          Game.tabPanel = null;
          Player.guildPanelState = -1;
        }
      } else if (type == 12) {
        if (GameScreen.localPlayer.titleInfo != null && Game.tabPanel != null) {
          byte action;
          if ((action = packet.stream().readByte()) == 0) {
            handleEntityUpdate(packet);
          } else if (action == 1) {
            String name = packet.stream().readUTF();
            TabPanel.removeItemByName(name);
          }

          Game.tabPanel.open(Game.tabPanel.memberTab);
        }
      } else if (type == 13) {
        int points = packet.stream().readInt();
        Counter.guildPoints.set(points);
        int score = packet.stream().readInt();
        EntityInfo member = TabPanel.findItemById(GameScreen.localPlayer.serverId);
        if (member != null) {
          member.score = score;
        }
      } else if (type == 14) {
        if (GameScreen.localPlayer.titleInfo != null && Game.tabPanel != null) {
          String text = packet.stream().readUTF();
          GameScreen.localPlayer.titleInfo.guildName = text;
          Game.tabPanel.infoTab.setText(text, Game.tabPanel.infoTab.height - 6);
          Game.tabPanel.open(Game.tabPanel.infoTab);
        }
      } else if (type == 15) {
        short[] values = new short[5];

        for(int i = 0; i < 5; ++i) {
          values[i] = packet.stream().readShort();
        }

        // Only the first five slots receive values; any further slots keep their old values.
        for(int i = 0; i < Player.slots.length; ++i) {
          Slot slot = Player.slots[i];
          if (i < values.length) {
            slot.value = values[i];
          }
        }
      } else if (type == 16) {
        if (GameScreen.localPlayer.titleInfo != null) {
          GameScreen.localPlayer.titleInfo.mark = packet.stream().readByte();
          GameScreen.localPlayer.titleInfo.stars = packet.stream().readInt();
        }
      } else if (type == 17) {
        if (GameScreen.localPlayer.titleInfo != null) {
          GameScreen.localPlayer.titleInfo.posX = packet.stream().readInt();
          GameScreen.localPlayer.titleInfo.posY = packet.stream().readInt();
        }
      } else if (type == 19) {
        readItemList(packet, Player.clanInventory, (byte)110);
      } else if (type == 20) {
        if (GameScreen.localPlayer.titleInfo != null && Game.tabPanel != null) {
          Game.tabPanel.logTab.items.clear();

          // The log list has no count field; entries are read until the packet has no unread
          // bytes, so this sub-type must be the last data in the packet.
          while(packet.stream().available() > 0) {
            handleChatEntry(packet, 1);
          }

          Game.tabPanel.open(Game.tabPanel.logTab);
        }
      } else if (type == 21) {
        String text = packet.stream().readUTF();
        if (Game.currentScreen == Game.homeScreen) {
          Game.mainScreen.close();
        }

        Game.showText(text);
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
  private static void handleEntityUpdate(Packet2 packet) {
    try {
      short id = packet.stream().readShort();
      String name = packet.stream().readUTF();
      EntityInfo member = TabPanel.findItemByName(name);
      boolean added = false;
      if (member == null) {
        member = new EntityInfo(id);
        added = true;
      }

      short memberLevel = packet.stream().readShort();
      byte rank = packet.stream().readByte();
      short score = packet.stream().readShort();
      short power = packet.stream().readShort();
      short reputation = packet.stream().readShort();
      member.name = name;
      member.level = memberLevel;
      member.rank = rank;
      member.score = score;
      member.power = power;
      member.reputation = reputation;
      short partHead = packet.stream().readShort();
      short partBody = packet.stream().readShort();
      short partLegs = packet.stream().readShort();
      member.partHead = partHead;
      member.partBody = partBody;
      member.partLegs = partLegs;
      member.status = packet.stream().readByte();
      if (added) {
        // Requires titleInfo to be set; callers only reach here after checking it.
        GameScreen.localPlayer.titleInfo.members.add(member);
      }

      if (name.compareTo(GameScreen.localPlayer.displayName) == 0) {
        Player.guildRank = member.rank;
      }

      if (Game.tabPanel == null) {
        return;
      }

      Game.tabPanel.memberTab.refresh();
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
      byte kind = packet.stream().readByte();
      short messageId = packet.stream().readShort();
      short senderId = packet.stream().readShort();
      String sender = packet.stream().readUTF();
      String text = packet.stream().readUTF();
      // Converts the sent time into the client's time base by subtracting Game.timeOffset.
      long time = packet.stream().readLong() - Game.timeOffset;
      if (target == 0) {
        EventLog log = Game.tabPanel.chatTab;
        EntityInfo member = TabPanel.findItemByName(sender);
        String rankName = "";
        if (member != null) {
          rankName = EntityInfo.rankName(member.rank);
        }

        // The kind byte selects the layout: -1 own or other member's chat (own when the sender id
        // is the local player), 1, -2 and -4 other styles, -3 shown under the system name with the
        // sender in the rank column. Any other kind is read but not shown.
        if (kind == -1) {
          if (senderId == GameScreen.localPlayer.serverId) {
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
        Tab tab = Game.tabPanel.logTab;
        // The result is not used; the call has no effect here apart from whatever the lookup
        // itself does.
        TabPanel.findItemByName(sender);
        // Empty text is read but adds nothing to the log.
        if (text.length() > 0) {
          String fullText = (new StringBuffer(String.valueOf(sender))).append("\n").append(text).toString();
          String[] lines = Fonts.textFont.wrap(fullText, Game.display.width - 12);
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
  public final void handleSpeechBubble(Packet2 packet) {
    try {
      byte type;
      if ((type = packet.stream().readByte()) != 0 && Gauge.current == null) {
        Gauge.current = new Gauge((byte)7);
      }

      if (type == 0) {
        Gauge.current = new Gauge((byte)7);
        Gauge.current.open(Game.mainScreen);
      } else if (type == 1) {
        byte slot = packet.stream().readByte();
        short itemId = packet.stream().readShort();
        Actor actor;
        // The slot is only recorded when the item is found in the inventory; slot values other
        // than 0 or 1 still index ExtraData.slots directly.
        if ((actor = Actor.find((byte)3, itemId, Player.inventory)) != null) {
          if (slot == 0) {
            equipSlotA = itemId;
          } else if (slot == 1) {
            equipSlotB = itemId;
          }

          Actor copy = new Actor((byte)3, actor.tileX, actor.tileY, (short)1, actor.slotIndex, actor.category);
          ExtraData.slots[slot] = copy;
        }
      } else if (type == 3) {
        String title = packet.stream().readUTF();
        Gauge.current.title = title;
        flag = packet.stream().readByte();
        Gauge.current.visible = 1;
      } else if (type == 2) {
        Gauge.current.amount = packet.stream().readShort();
        ObjectList buttons = new ObjectList();
        Button button;
        (button = new Button((new StringBuffer(String.valueOf(Gauge.current.amount))).toString(), 4, this)).setImage(Assets.iconImage, 1, 1, 0);
        buttons.add(button);
        buttons.add(new Button(Strings.cancel, 1, 0, this));
        Game.showDialog((new StringBuffer(String.valueOf(Strings.confirmPrefix))).append(Gauge.current.amount).append(" ").append(Strings.amountSuffix).append("?").toString(), buttons, false);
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
      if ((type = packet.stream().readByte()) == 0) {
        byte kind = packet.stream().readByte();
        int start = packet.stream().readInt();
        int end = packet.stream().readInt();
        Task task;
        (task = new Task(kind)).start = start;
        task.end = end;
        GameScreen.bigBossGardens.add(task);
      } else if (type == 1) {
        byte kind = packet.stream().readByte();
        int value = packet.stream().readInt();
        int max = packet.stream().readInt();

        for(int i = 0; i < GameScreen.bigBossGardens.size(); ++i) {
          Task task;
          // Duplicate kinds are possible since type 0 never checks for one; only the earliest is
          // updated.
          if ((task = (Task)GameScreen.bigBossGardens.get(i)).kind == kind) {
            task.value = value;
            task.max = max;
            break;
          }
        }
      } else if (type == 2) {
        byte kind = packet.stream().readByte();
        int remaining = packet.stream().readInt();

        for(int i = 0; i < GameScreen.bigBossGardens.size(); ++i) {
          Task task;
          if ((task = (Task)GameScreen.bigBossGardens.get(i)).kind == kind) {
            task.activate((byte)1);
            task.remaining = remaining;
            break;
          }
        }
      } else if (type == 3) {
        byte kind = packet.stream().readByte();

        for(int i = 0; i < GameScreen.bigBossGardens.size(); ++i) {
          Task task;
          if ((task = (Task)GameScreen.bigBossGardens.get(i)).kind == kind) {
            task.activate((byte)3);
            break;
          }
        }
      }
    } catch (Exception ex) {
    }
  }
}
