/*
 * Decodes server packets for a game client and applies them to static UI and world state shared
 * across the program. Each handler reads fields from the PacketReader's stream in a fixed order
 * that must match the server's byte layout, because one field read out of place shifts every later
 * read. Handlers write to singletons such as TradeWindow.instance, Trade.instance,
 * ClassSelect.instance, GameScreen's sprite and layout lists and the local player, creating a
 * window first when a packet needs one. Every handler that takes a reader catches Exception, so a
 * short or malformed packet stops that handler midway and keeps whatever state it had already
 * changed.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class PacketHandler extends BaseHandler {
   public PacketReader connection = null;
   public short pendingId = 0;
   public static byte mode;
   /**
    * Overwritten by handleSpawnMonsters with the Y position of each monster it builds, so after a
    * spawn packet it holds the last monster's Y.
    */
   public static int timer;
   /**
    * Replaced as a whole by readRawBytes with everything left in a packet; no other method shown
    * here reads it.
    */
   private static byte[] buffer;
   public static byte flag;
   public static int counter;

   /**
    * Trade-window protocol: the first byte picks the action and the second picks the side, where 0
    * means the local player's playerSide and 1 means otherSide. Command 0 opens a fresh window, 1
    * adds or removes goods or sets gold, 2 sets chat text, 3 and 4 raise auraTier to 1 and 2, 5
    * shows a message and 6 shows a notice. The side byte is read for every command, including 0, 5
    * and 6, which do not use it.
    */
   public final void handleCommand(PacketReader reader) {
      try {
         byte cmd = reader.stream().readByte();
         byte sub = reader.stream().readByte();
         // Any command other than open that arrives with no window builds one first, so the field
         // writes below never hit a null instance; command 0 builds its own window anyway.
         if (cmd != 0 && TradeWindow.instance == null) {
            TradeWindow.instance = new TradeWindow((byte)6);
         }

         if (cmd == 0) {
            String names = reader.stream().readUTF();
            TradeWindow.instance = new TradeWindow((byte)6);
            TradeWindow.instance.otherSide.displayName = names;
            TradeWindow.instance.phase = 0;
            // Selection starts at 0 only while Game.isConnected() is true, and only a non-negative
            // selection is pushed through setSelection(selectItem()).
            if (Game.isConnected()) {
               TradeWindow.instance.selection = 0;
            } else {
               TradeWindow.instance.selection = -1;
            }

            if (TradeWindow.instance.selection >= 0) {
               TradeWindow.instance.setSelection(TradeWindow.instance.selectItem());
            }

            TradeWindow.instance.show(Game.display);
         } else if (cmd != 1) {
            if (cmd == 3) {
               if (sub == 0) {
                  // Only the local side's change drives the UI: tier 1 brings up the money buttons
                  // here and tier 2 the ready state below, while the other side just records its
                  // tier.
                  TradeWindow.instance.playerSide.auraTier = 1;
                  TradeWindow.instance.showMoneyButtons();
               } else if (sub == 1) {
                  TradeWindow.instance.otherSide.auraTier = 1;
               }
            } else if (cmd == 4) {
               if (sub == 0) {
                  TradeWindow.instance.playerSide.auraTier = 2;
                  TradeWindow.instance.showReadyState();
               } else if (sub == 1) {
                  TradeWindow.instance.otherSide.auraTier = 2;
               }
            } else if (cmd == 2) {
               String msg = reader.stream().readUTF();
               if (sub == 0) {
                  TradeWindow.instance.playerSide.chatText = msg;
               } else if (sub == 1) {
                  TradeWindow.instance.otherSide.chatText = msg;
               }
            } else if (cmd == 5) {
               String msg = reader.stream().readUTF();
               Game.display.refresh();
               Game.showMessage(msg);
            } else if (cmd == 6) {
               short gold = reader.stream().readShort();
               String name = reader.stream().readUTF();
               String info = Strings.sysMessage;
               Entity.showNotice(gold, (byte)4, name, info, 0, 0);
            }
         } else {
            // Command 1 carries a category byte; category 6 is an int gold amount, stored in
            // lastRespawn on the chosen side, and every other category carries an op byte next.
            byte itemCategory = reader.stream().readByte();
            if (itemCategory == 6) {
               int goldAmount = reader.stream().readInt();
               if (sub == 0) {
                  TradeWindow.instance.playerSide.lastRespawn = goldAmount;
               } else if (sub == 1) {
                  TradeWindow.instance.otherSide.lastRespawn = goldAmount;
               }

            } else {
               byte op = reader.stream().readByte();
               Item item = null;
               // Op 1 adds goods and decodes a full record for categories 3, 7 and 4 through
               // readNpcSpawn, readSpellRecord and readItem; any other category leaves item null,
               // so no list changes.
               if (op == 1) {
                  if (itemCategory == 3) {
                     item = readNpcSpawn(reader);
                  }

                  if (itemCategory == 7) {
                     item = readSpellRecord(reader, false);
                  }

                  if (itemCategory == 4) {
                     item = readItem(reader, false, itemCategory);
                  }
               } else if (op == 0) {
                  // A removal carries only the id, so a bare Item is built from the category and
                  // id for the loop below to compare id and slot against.
                  short itemId = reader.stream().readShort();
                  item = new Item(itemCategory, itemId, (short)0, (short)1, (byte)0, (byte)0);
               }

               if (item != null) {
                  TradeWindow tw = TradeWindow.instance;
                  Item copyItem = item;
                  Player2 target = sub == 0 ? tw.playerSide : tw.otherSide;
                  if (op == 0) {
                     // Stepping the index back after each removal keeps the next entry from being
                     // skipped, so every matching entry goes. With [A, B, B2] where B and B2
                     // match, B goes at index 1, the index drops to 0 and rises to 1 again, and B2
                     // goes next.
                     for(int remIdx = 0; remIdx < target.tradeList.size(); ++remIdx) {
                        Item ti = (Item)target.tradeList.get(remIdx);
                        if (ti.id == copyItem.id && ti.slot == copyItem.slot) {
                           target.tradeList.remove(ti);
                           --remIdx;
                        }
                     }
                  } else if (op == 1) {
                     target.tradeList.add(copyItem);
                  }

                  // Only changes to the local side reset the selection, because the selection
                  // refers to the local list.
                  if (sub == 0) {
                     tw.resetSelection();
                  }

               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Mode 0 shows the message, then reads a server id into Dialog2.item and marks it ready only on
    * the game screen; mode 1 refreshes the display on the game screen before showing the message;
    * mode 2 only shows it.
    */
   public static void handleServerSwitch(PacketReader reader) {
      try {
         // This local mode hides the static field of the same name, which the method leaves
         // unchanged.
         byte mode = reader.stream().readByte();
         String message = reader.stream().readUTF();
         if (mode == 0) {
            Game.showMessage(message);
            short serverId = reader.stream().readShort();
            Dialog2.item = new Item((byte)4, (short)-1, serverId);
            if (Game.currentScreen == Game.gameScreen) {
               Dialog2.ready = true;
            }

         } else if (mode == 1) {
            if (Game.currentScreen == Game.gameScreen) {
               Game.display.refresh();
            }

            Game.showMessage(message);
         } else if (mode == 2) {
            Game.showMessage(message);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Opens a dialog for an NPC found by id with type 2; when the NPC is missing or has fled, the
    * options string stays unread and nothing opens.
    */
   public final void handleNpcTalk(PacketReader reader) {
      try {
         short npcId = reader.stream().readShort();
         Player2 npc = Player2.findByTypeAndId(npcId, (byte)2);
         if (npc != null && !npc.fled) {
            String options = reader.stream().readUTF();
            // Options arrive as one string split on backspace characters into Player2.nameTable,
            // and its first entry becomes the dialog text passed to openDialog below.
            Player2.nameTable = MessageType.split(options, "\b");
            Player2.tableCount = 0;
            ObjectList opts = new ObjectList();
            BulletinEntry be = new BulletinEntry(Strings.bulletinTitle, 3, npcId, this);
            opts.add(be);
            Game.menu.openDialog(opts, Player2.nameTable[0], npcId, (byte)2, true, 2, false);
         }
      } catch (Exception e) {
      }
   }

   /**
    * A script id of zero or less resumes play: it unpauses, spawns effect 84 seventy pixels above
    * the local player in its facing direction and plays the music key. A positive id plays the
    * same key, stops and pauses the player, clears queued ghost inputs, pushes a chat message and
    * schedules the music again.
    */
   public static void handleCloseDialog(PacketReader reader) {
      try {
         byte scriptId = reader.stream().readByte();
         if (scriptId <= 0) {
            Player.paused = false;
            GameScreen.spawnEffect((short)84, 0, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - 70, (byte)GameScreen.localPlayer.moveDir, GameScreen.localPlayer);
            ResourceCache.music.play("999");
         } else {
            ResourceCache.music.play("999");
            GameScreen.localPlayer.stop();
            Player.paused = true;
            // Clearing ghostInputs while pausing drops any input queued before the pause.
            Player.ghostInputs.clear();
            ChatMessage conn = new ChatMessage(Strings.chatLabel, (byte)0);
            conn.setParam(BaseHandler.fetch(0));
            BattleState2.push(conn);
            ResourceCache.schedule((short)999, ResourceCache.music, (short)9000);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Reads a signed count byte, then for each monster its id, type and scale shorts and an
    * optional frame list, and adds each sprite to the game screen. A count byte of 200 reads as
    * -56, so the loop runs zero times and only the pet check and sound run.
    */
   public static void handleSpawnMonsters(PacketReader reader) {
      try {
         int count = reader.stream().readByte();

         for(int i = 0; i < count; ++i) {
            short id = reader.stream().readShort();
            short rawType = reader.stream().readShort();
            short scale = reader.stream().readShort();
            MapSprite monster = new MapSprite(id, rawType, scale, 0, (byte)2);
            PacketHandler.timer = monster.posY;
            byte frameCount = reader.stream().readByte();
            // Frames are assigned only when the count is positive; otherwise the sprite keeps
            // whatever frames its constructor gave it.
            if (frameCount > 0) {
               short[] frames = new short[frameCount];

               for(int j = 0; j < frames.length; ++j) {
                  frames[j] = reader.stream().readShort();
               }

               monster.frames = frames;
            }

            GameScreen.addSprite(monster, false);
         }

         // After the spawn, the first boat whose serial matches the local player's pet is attached
         // again, so a re-sent pet sprite stays linked to the player.
         if (GameScreen.localPlayer.petRef != null) {
            for(int idx = 0; idx < GameScreen.boats.size(); ++idx) {
               MapSprite m = (MapSprite)GameScreen.boats.get(idx);
               if (m.serial == GameScreen.localPlayer.petRef.serial) {
                  GameScreen.attachSprite(m);
                  break;
               }
            }
         }

         RandomUtil.play(GameData.sounds[3]);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Calls DataRegistry.sync only when Player.autoMode is zero or less and the local player's
    * state is 0; in every other case it does nothing.
    */
   public static void flushPending() {
      try {
         if (Player.autoMode <= 0) {
            if (GameScreen.localPlayer.state != 0) {
               return;
            }

            DataRegistry.instance().sync();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Sizes the buffer to the byte count the stream reports as available and reads into it.
    */
   public static void readRawBytes(PacketReader reader) {
      try {
         buffer = new byte[reader.stream().available()];
         reader.stream().read(buffer);
      } catch (Exception e) {
      }

   }

   /**
    * Stores the received string followed by Game.loginId under the first-login key, then clears
    * the saved user and password, both text fields and Storage.lastLogin.
    */
   public static void saveLoginInfo(PacketReader reader) {
      try {
         String data = reader.stream().readUTF();
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bos);
         // DataOutputStream writes straight through to the ByteArrayOutputStream, so toByteArray
         // already holds both fields before close.
         dos.writeUTF(data);
         dos.writeByte(Game.loginId);
         RandomUtil.save("MAIN_frist_login", bos.toByteArray());
         dos.close();
         GameMidlet.remove("MAIN_user_pass");
         Game.settings.user.setText("");
         Game.settings.pass.setText("");
         GameMidlet.remove("MAIN_user_last");
         Storage.lastLogin = "";
      } catch (Exception e) {
      }

   }

   /**
    * Reads a short time value, one encoded name string, a signed count byte and that many status
    * strings, and passes them to Game.buildList. A negative count makes the array allocation
    * throw, and Game.serverList keeps its old value.
    */
   public static void handleServerList(PacketReader reader) {
      try {
         short serverTime = reader.stream().readShort();
         String encodedNames = reader.stream().readUTF();
         int totalServers = reader.stream().readByte();
         String[] serverStatuses = new String[totalServers];

         for(int i = 0; i < serverStatuses.length; ++i) {
            serverStatuses[i] = reader.stream().readUTF();
         }

         Game.serverList = Game.buildList(serverStatuses, encodedNames, serverTime);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Saves the received username and password through Storage.save, removes the first-login
    * record, then shows both values under the account title, one per line.
    */
   public static void handleShowMessage(PacketReader reader) {
      try {
         String username = reader.stream().readUTF();
         String password = reader.stream().readUTF();
         Storage.save(username, password);
         GameMidlet.remove("MAIN_frist_login");
         StringBuffer msg = new StringBuffer(String.valueOf(Strings.accountInfoTitle));
         msg.append("\n").append(Strings.usernameLabel).append(": ").append(username).append("\n");
         msg.append(Strings.passwordLabel).append(": ").append(password);
         Game.showMessage(msg.toString());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Passes the effect type and item type to every layout, but only while the game screen is
    * current; elsewhere the values are read and dropped.
    */
   public static void handleItemEffect(PacketReader reader) {
      try {
         short effectType = reader.stream().readShort();
         byte itemType = reader.stream().readByte();
         if (Game.currentScreen == Game.gameScreen) {
            for(int i = 0; i < Game.gameScreen.layouts.size(); ++i) {
               Layout layout = (Layout)Game.gameScreen.layouts.get(i);
               layout.onData(effectType, itemType);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Types 0 to 3 select the inventory, skill, stat and quest layout in turn; any other type still
    * consumes the int but changes nothing.
    */
   public static void handleCounterUpdate(PacketReader reader) {
      try {
         byte type = reader.stream().readByte();
         int count = reader.stream().readInt();
         if (type == 0) {
            Layout.inventoryLayout.setValue(count);
         }

         if (type == 1) {
            Layout.skillLayout.setValue(count);
         }

         if (type == 2) {
            Layout.statLayout.setValue(count);
         }

         if (type == 3) {
            Layout.questLayout.setValue(count);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Finds the entity by id and type; if it is absent, the item list stays unread. Otherwise the
    * list replaces hitFrames, is also applied to the pet when the pet's serial equals the
    * entity's, and every layout refreshes on the game screen.
    */
   public static void handleSetItems(PacketReader reader) {
      try {
         short entityId = reader.stream().readShort();
         byte entityType = reader.stream().readByte();
         Player2 entity = Player2.findByTypeAndId(entityId, entityType);
         if (entity != null) {
            short[] items = new short[reader.stream().readByte()];

            for(int idx = 0; idx < items.length; ++idx) {
               items[idx] = reader.stream().readShort();
            }

            entity.hitFrames = items;
            if (entity.petRef != null && entity.petRef.serial == entity.serial) {
               entity.petRef.applyItemsTo(items, entity.guildIcon);
            }

            if (Game.currentScreen == Game.gameScreen) {
               for(int i = 0; i < Game.gameScreen.layouts.size(); ++i) {
                  Layout layout = (Layout)Game.gameScreen.layouts.get(i);
                  layout.refresh();
               }
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Sends request 3 only when a character index is pending, that is when
    * CharListScreen.pendingIndex is non-negative, and always hides ItemAction.
    */
   public static void resetTransientState() {
      if (CharListScreen.pendingIndex >= 0) {
         DataRegistry.instance().send((byte)3);
      }

      ItemAction.visible = false;
   }

   /**
    * Builds ClassSelect.instance on first use, then reads a payload that depends on the message
    * code: 3 gives a name and class, 4 a flag, 6 text and 0 a delay. apply(message) runs for every
    * code, including those with no payload.
    */
   public static void handleTutorialStep(PacketReader reader) {
      try {
         byte message = reader.stream().readByte();
         if (ClassSelect.instance == null) {
            ClassSelect.instance = new ClassSelect();
         }

         if (message == 3) {
            String actorName = reader.stream().readUTF();
            byte scriptId = reader.stream().readByte();
            PlayerShip ship = new PlayerShip((short)0, (byte)0, actorName, 0, 0);
            ship.classKind = scriptId;
            ClassSelect.instance.ship = ship;
            // Each class 1 to 5 gets fixed equipment ids, with capeId always -1 and weaponId
            // always 0; any other class keeps the ids the constructor set.
            switch(ClassSelect.instance.ship.classKind) {
            case 1:
               ClassSelect.instance.ship.weaponId = 0;
               ClassSelect.instance.ship.armorId = 1;
               ClassSelect.instance.ship.capeId = -1;
               ClassSelect.instance.ship.headId = 3;
               ClassSelect.instance.ship.handId = 4;
               ClassSelect.instance.ship.legId = -1;
               break;
            case 2:
               ClassSelect.instance.ship.weaponId = 0;
               ClassSelect.instance.ship.armorId = 24;
               ClassSelect.instance.ship.capeId = -1;
               ClassSelect.instance.ship.headId = 26;
               ClassSelect.instance.ship.handId = 27;
               ClassSelect.instance.ship.legId = 5;
               break;
            case 3:
               ClassSelect.instance.ship.weaponId = 0;
               ClassSelect.instance.ship.armorId = 28;
               ClassSelect.instance.ship.capeId = -1;
               ClassSelect.instance.ship.headId = 30;
               ClassSelect.instance.ship.handId = 31;
               ClassSelect.instance.ship.legId = 180;
               break;
            case 4:
               ClassSelect.instance.ship.weaponId = 0;
               ClassSelect.instance.ship.armorId = 32;
               ClassSelect.instance.ship.capeId = -1;
               ClassSelect.instance.ship.headId = 34;
               ClassSelect.instance.ship.handId = 35;
               ClassSelect.instance.ship.legId = 6;
               break;
            case 5:
               ClassSelect.instance.ship.weaponId = 0;
               ClassSelect.instance.ship.armorId = 36;
               ClassSelect.instance.ship.capeId = -1;
               ClassSelect.instance.ship.headId = 38;
               ClassSelect.instance.ship.handId = 39;
               ClassSelect.instance.ship.legId = 7;
            }
         } else if (message == 4) {
            // This local flag hides the static field of the same name. A value of 0 sets flagA and
            // any other value sets flagB; neither is cleared here.
            byte flag = reader.stream().readByte();
            if (flag == 0) {
               ClassSelect.instance.flagA = true;
            } else {
               ClassSelect.instance.flagB = true;
            }
         } else if (message == 6) {
            String text = reader.stream().readUTF();
            ClassSelect.instance.setText(text);
         } else if (message == 0) {
            short delay = reader.stream().readShort();
            ClassSelect.instance.delay = delay;
         }

         ClassSelect.instance.apply(message);
      } catch (Exception e) {
      }

   }

   /**
    * Sets the label of a type-2 player found by id; if none is found, the string stays unread.
    */
   public static void handleSetCharName(PacketReader reader) {
      try {
         short charId = reader.stream().readShort();
         Player2 player = Player2.findByTypeAndId(charId, (byte)2);
         if (player == null) {
            return;
         }

         String nameAndTitle = reader.stream().readUTF();
         player.label = nameAndTitle;
      } catch (Exception e) {
      }

   }

   public static void handleShowNotice(PacketReader reader) {
      try {
         String msg = reader.stream().readUTF();
         ItemAction.add(new Notice(msg, 0, 0, 7));
      } catch (Exception e) {
      }

   }

   /**
    * bonusExtra is reset and the inventory cleared before reading, so each packet fully replaces
    * the attribute list rather than adding to it.
    */
   public static void handleInventory(PacketReader reader) {
      try {
         Player.bonusExtra = 0;
         GameScreen.localPlayer.inventory.clear();

         int itemCount = reader.stream().readByte();
         for(int i = 0; i < itemCount; ++i) {
            byte category = reader.stream().readByte();
            short attrId = reader.stream().readShort();
            Attribute attribute = new Attribute(category, attrId);
            GameScreen.localPlayer.inventory.add(attribute);
            // An attribute with id 25 supplies bonusExtra, cast to short, and the last such
            // attribute in the packet wins; updateBonuses then runs once the whole list is read.
            if (attribute.id == 25) {
               Player.bonusExtra = (short)attribute.value;
            }
         }

         Player.updateBonuses();
      } catch (Exception e) {
      }

   }

   /**
    * Three ints in fixed order fill rewardTimer and the first two dirFrames entries of the local
    * player.
    */
   public static void handleSetStats(PacketReader reader) {
      try {
         GameScreen.localPlayer.rewardTimer = reader.stream().readInt();
         GameScreen.localPlayer.dirFrames[0] = reader.stream().readInt();
         GameScreen.localPlayer.dirFrames[1] = reader.stream().readInt();
      } catch (Exception e) {
      }

   }

   /**
    * Drives the Trade window by mode. Only mode 0 creates it; every other mode is ignored when no
    * window exists, and its payload stays unread. Text-only modes reset the window, set its text
    * and pick style 1 or 3: modes 4, 6, 7, 20, 22, 25, 27 and 31 use 1, and 21, 23, 30 and 32 use
    * 3.
    */
   public static void handlePlayerState(PacketReader reader) {
      try {
         byte mode = reader.stream().readByte();
         if (mode == 0 || Trade.instance != null) {
            if (mode == 0) {
               byte tradeType = reader.stream().readByte();
               Trade.instance = new Trade(tradeType);
               Trade.instance.show(Game.display);
            } else if (mode == 1) {
               byte category = 0;
               short itemId = reader.stream().readShort();
               byte slot = reader.stream().readByte();
               // For trade kinds 1, 10 and 11, an item from any slot but 3 goes into Menu2 slot 1;
               // everything else goes into slot 0. With kind 10 and slot 2, category becomes 1;
               // with slot 3, it stays 0.
               if ((Trade.instance.kind == 1 || Trade.instance.kind == 10 || Trade.instance.kind == 11) && slot != 3) {
                  category = 1;
               }

               short amount = reader.stream().readShort();
               // The item must already be in Player.inventory3 under this slot and id; if it is
               // not, the slot keeps its old content, but the window still refreshes.
               Item item = Item.find(slot, itemId, Player.inventory3);
               if (item != null) {
                  byte rank = item.rank;
                  // Only slot 3 items keep their own rank; items from every other slot show rank
                  // 5.
                  if (slot != 3) {
                     rank = 5;
                  }

                  Item slotItem = new Item(slot, item.id, item.data, amount, rank, item.tag);
                  slotItem.note = item.note;
                  Menu2.slots[category] = slotItem;
               }

               Trade.instance.refresh();
            } else if (mode == 2) {
               short eId = reader.stream().readShort();
               byte eSlot = reader.stream().readByte();

               // Clears every Menu2 slot holding an item with this id and slot, not just the
               // first.
               for(int i = 0; i < Menu2.slots.length; ++i) {
                  if (Menu2.slots[i] != null && Menu2.slots[i].id == eId && Menu2.slots[i].slot == eSlot) {
                     Menu2.slots[i] = null;
                  }
               }
            } else if (mode == 3) {
               String dialogText = reader.stream().readUTF();
               Game.showMessage(dialogText);
            } else if (mode == 4) {
               String text = reader.stream().readUTF();
               Trade.instance.reset();
               Trade.instance.text = text;
               Trade.instance.style = 1;
            } else if (mode == 5) {
               String text = reader.stream().readUTF();
               Trade.instance.reset();
               short dialogType = reader.stream().readShort();
               byte category = 0;
               short itemId = reader.stream().readShort();
               short amount = reader.stream().readShort();
               byte slot = reader.stream().readByte();
               Item item = Item.find(slot, itemId, Player.inventory3);
               // A bound copy lands in slot 1 only when the item is found and the amount is
               // positive; the text and style are set either way.
               if (item != null && amount > 0) {
                  byte rank = item.rank;
                  Item boundItem = new Item(slot, item.id, item.data, amount, rank, item.tag);
                  boundItem.bound = true;
                  Menu2.slots[1] = boundItem;
               }

               Trade.instance.text = text;
               Trade.instance.style = 1;
            } else if (mode == 6) {
               String dialogText = reader.stream().readUTF();
               Trade.instance.reset();
               Trade.instance.text = dialogText;
               Trade.instance.style = 1;
            } else if (mode == 7) {
               String dialogText = reader.stream().readUTF();
               Trade.instance.reset();
               Trade.instance.text = dialogText;
               Trade.instance.style = 1;
            } else if (mode != 20 && mode != 21 && mode != 22 && mode != 23) {
               if (mode == 25) {
                  String dialogText = reader.stream().readUTF();
                  Trade.instance.reset();
                  Trade.instance.text = dialogText;
                  Trade.instance.style = 1;
               } else if (mode != 28 && mode != 29) {
                  if (mode == 25) {
                     String dialogText = reader.stream().readUTF();
                     Trade.instance.reset();
                     Trade.instance.text = dialogText;
                     Trade.instance.style = 1;
                  } else if (mode != 27 && mode != 30) {
                     if (mode == 31) {
                        String dialogText = reader.stream().readUTF();
                        // The timeout follows the text in the stream, so it must be read between
                        // the text and any later field.
                        Trade.instance.timeout = reader.stream().readShort();
                        Trade.instance.reset();
                        Trade.instance.text = dialogText;
                        Trade.instance.style = 1;
                     } else if (mode == 32) {
                        String dialogText = reader.stream().readUTF();
                        Trade.instance.reset();
                        Trade.instance.text = dialogText;
                        Trade.instance.style = 3;
                     }
                  } else {
                     String dialogText = reader.stream().readUTF();
                     Trade.instance.reset();
                     Trade.instance.text = dialogText;
                     if (mode == 30) {
                        Trade.instance.style = 3;
                     } else {
                        Trade.instance.style = 1;
                     }
                  }
               } else {
                  // Mode 28 fills slot 0 and mode 29 slot 1, using the same rank rule as mode 1;
                  // the phase byte is stored even when the item is not found.
                  byte itemSlot = 0;
                  if (mode == 29) {
                     itemSlot = 1;
                  }

                  short itemId = reader.stream().readShort();
                  byte itemType = reader.stream().readByte();
                  short amount = reader.stream().readShort();
                  byte phase = reader.stream().readByte();
                  Item item = Item.find(itemType, itemId, Player.inventory3);
                  if (item != null) {
                     byte rank = item.rank;
                     if (itemType != 3) {
                        rank = 5;
                     }

                     Item slotItem = new Item(itemType, item.id, item.data, amount, rank, item.tag);
                     Menu2.slots[itemSlot] = slotItem;
                  }

                  Trade.instance.phase = phase;
               }
            } else {
               String dialogText = reader.stream().readUTF();
               Trade.instance.reset();
               Trade.instance.text = dialogText;
               if (mode != 20 && mode != 22) {
                  Trade.instance.style = 3;
               } else {
                  Trade.instance.style = 1;
               }
            }

         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Shows the message for the given number of seconds through Game.showTimedMessage.
    */
   public static void handleChatLine(PacketReader reader) {
      try {
         String message = reader.stream().readUTF();
         short seconds = reader.stream().readShort();
         Game.showTimedMessage(message, true, seconds, null);
      } catch (Exception e) {
      }

   }

   /**
    * Weather type and level are two signed bytes stored directly in GameData.
    */
   public static void handleSetWeather(PacketReader reader) {
      try {
         GameData.weatherType = reader.stream().readByte();
         GameData.weatherLevel = reader.stream().readByte();
      } catch (Exception e) {
      }

   }

   /**
    * Only a leading byte of 1 carries a timer; any other value ends the handler with the rest
    * unread. The target is found by id and type, and the handler stops if none is found.
    */
   public static void handleSetTimer(PacketReader reader) {
      try {
         byte entityId = reader.stream().readByte();
         if (entityId != 1) {
            return;
         }

         short targetId = reader.stream().readShort();
         byte entityType = reader.stream().readByte();
         int remaining = reader.stream().readInt();
         Player2 target = Player2.findByTypeAndId(targetId, entityType);
         if (target == null) {
            return;
         }

         // Receiving a timer moves the local player's autoMode from exactly 0 to 1; other values,
         // including negative ones, stay as they are.
         if (target == GameScreen.localPlayer && Player.autoMode == 0) {
            Player.autoMode = 1;
         }

         // Storing the remaining time together with Game.serverTime at receipt pairs the timer
         // with the moment it started.
         target.safeRemaining = remaining;
         target.safeStart = Game.serverTime;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
