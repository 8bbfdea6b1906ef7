/*
 * Turns server messages into client state. Each handler reads fields from a Message's stream in a
 * fixed order, usually finds the affected entity with PlayerEntity.findById, and writes to that
 * entity or to shared static tables in Config, GameScreen, Inventory, Item and Player. The read
 * order is the wire layout, so adding or skipping a read shifts every later field. Every method
 * catches all exceptions and either prints the trace or drops it, so a short message leaves state
 * partly updated instead of failing. handleDataPacket dispatches on a leading sub-type byte and
 * hands bulk blobs to loaders, which then pass the same bytes to Settings.verify under a label.
 */
package game10;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * updateEntity, handleDataPacket and readInventory are instance methods; every other handler is
 * static and works only on the message and static game state.
 */
public final class ServerPacketHandler extends BaseCanvas {

public short pendingId=0;
   /**
    * Running slot counter for readInventory, reset to 0 at the start of each call; because it is
    * static, its last value stays until the next reset.
    */
   private static short itemIndex;
   private static short activeMenuId;
   public static int count;
   public static short flags;
   public static ImageLoader[] entities;
   public static byte mode2;
   public static byte charTypeB;


   /**
    * Refreshes an entity that already exists. If findById finds no match for the id and type, the
    * rest of the message is left unread. The stance byte picks between two layouts. Stance 2 or 3
    * reads a group id, a state, a summon id and a badge. Any other stance reads a job type and a
    * discarded byte, and for type 2 it also reads two strings. Both layouts end with up to three
    * optional effect ids.
    */
   public final void updateEntity(Message packet) {
      try {
         short entityId = packet.stream().readShort();
         byte type = packet.stream().readByte();
         PlayerEntity entity;
         if((entity = PlayerEntity.findById(entityId, type)) != null) {
            // Read here to keep the wire order, but stored into stance only after the name, so
            // only the read position matters.
            byte statusType1 = packet.stream().readByte();

            entity.guildBadge = packet.stream().readByte();
            entity.badgeType = packet.stream().readByte();
            // Kept in a local because the stance 2/3 branch may rewrite 3 to -1 before
            // applyTransition receives it.
            byte alignment = packet.stream().readByte();

            entity.statusEffect = packet.stream().readByte();
            entity.displayName = packet.stream().readUTF();
            entity.stance = statusType1;
            entity.levelNumber = packet.stream().readShort();
            entity.baseHp = packet.stream().readInt();
            entity.realHp = packet.stream().readInt();
            entity.titleLevel = packet.stream().readShort();
            entity.buffStage = packet.stream().readInt();
            entity.auraLevel = packet.stream().readByte();
            // Stance 1 forces stateFlag 4. Stances 2 and 3 set stateFlag again in their own branch
            // below.
            if(entity.stance == 1) {
               entity.stateFlag = 4;
            }

            // Zero or negative hp runs the kill handling with no killer and marks the death as
            // done. Any live hp resets actionState to 0.
            if(entity.realHp <= 0) {
               entity.onKilled((PlayerEntity)null);
               entity.deathDone = true;
            } else {
               entity.actionState = 0;
            }

            if(entity.stance != 2 && entity.stance != 3) {
               // In runMode 4 the entity gets a MapObject mount at its current position and
               // facing, slower speeds (4, 3), width 100 and gravity 4. In other modes the mount
               // is dropped, speeds are 7 and 7, and width is 26.
               if(Config.runMode == 4) {
                  entity.mount = new MapObject(entity.id, entity.x, entity.y, 0, (byte)entity.facingState);
                  entity.setMoveSpeeds(4, 3);
                  entity.bodyWidth = 100;
                  entity.gravity = 4;
               } else {
                  entity.mount = null;
                  entity.setMoveSpeeds(7, 7);
                  entity.bodyWidth = 26;
               }

               entity.jobType = packet.stream().readByte();
               // This byte is read and thrown away so that the fields after it stay aligned.
               packet.stream().readByte();
               // Only type 2 carries the title and player-name strings.
               if(type == 2) {
                  entity.titleText = packet.stream().readUTF();
                  entity.playerName = packet.stream().readUTF();
               }

               // glowColor is optional and is read only if bytes remain. If it is absent, the
               // stream is empty and the effect-id reads below fall back to -1.
               if(packet.stream().available() > 0) {
                  entity.glowColor = packet.stream().readByte();
               }

               if(Config.runMode == 3) {
                  HudPanel.getInstance().refreshEntity(entityId);
                  entity.initRandomFaces();
               }

               // In viewMode 1 every player's pvpFlag is renumbered in list order, with
               // statusEffect 1 and statusEffect 2 counted separately from 0. For example,
               // statuses [1, 2, 1, 0, 2] give flags 0, 0, 1, unchanged, 1. Players with any other
               // status keep their flag.
               if(GameScreen.viewMode == 1) {
                  byte firstTeamIndex = 0;
                  byte secondTeamIndex = 0;

                  for(int i = 0; i < GameScreen.players.size(); ++i) {
                     PlayerEntity other;
                     if((other = (PlayerEntity)GameScreen.players.get(i)).statusEffect == 1) {
                        other.pvpFlag = firstTeamIndex;
                        ++firstTeamIndex;
                     } else if(other.statusEffect == 2) {
                        other.pvpFlag = secondTeamIndex;
                        ++secondTeamIndex;
                     }
                  }

                  // While a leader is awaited and none is set, this updated entity becomes the
                  // leader.
                  if(GameScreen.waitingLeader && GameScreen.leader == null) {
                     GameScreen.leader = entity;
                  }
               }
            } else {
               if(alignment == 3) {
                  alignment = -1;
               }

               // Stance 2 ends with stateFlag 4 and stance 3 with stateFlag 2.
               entity.stateFlag = 4;
               if(entity.stance == 3) {
                  entity.stateFlag = 2;
               }

               entity.groupId = packet.stream().readShort();
               byte newState = packet.stream().readByte();
               short summonId = packet.stream().readShort();
               byte badge = packet.stream().readByte();

               entity.setMoveSpeeds(2, 2);
               // The badge read in this branch overwrites the guildBadge stored earlier from the
               // same message.
               entity.guildBadge = badge;
               entity.summonId = summonId;
               entity.onStateChange(newState);
               if(Config.runMode == 4) {
                  entity.mount = new MapObject(entity.id, entity.x, entity.y, 0, (byte)entity.facingState);
                  entity.gravity = 4;
               }
            }

            // Runs for both layouts, after the stance branch has settled alignment.
            entity.cannotEnter = true;
            entity.applyTransition(alignment);
            entity.updateNameWidth();

            // The trailing effect ids are optional; a missing value counts as -1
            short skillFx;
            // Each effect id has its own try, so one failed read still lets its setter run with
            // -1. Once the stream is exhausted, every later read also fails. If only skillFx is
            // present, moveFx and specialFx both become -1.
            try {
               skillFx = packet.stream().readShort();
            } catch (Exception ex) {
               skillFx = -1;
            }

            entity.setSkillFx(skillFx);

            short moveFx;
            try {
               moveFx = packet.stream().readShort();
            } catch (Exception ex) {
               moveFx = -1;
            }

            entity.setMoveFx(moveFx);

            short specialFx;
            try {
               specialFx = packet.stream().readShort();
            } catch (Exception ex) {
               specialFx = -1;
            }

            entity.setSpecialFx(specialFx);
         }

      } catch (Exception ex) {
         // A failure before the trailing ids lands here and leaves the entity with whichever
         // fields were already assigned.
         ex.printStackTrace();
      }
   }

   /**
    * Handles an entity leaving through one of several exit actions. A message holding only the id
    * is ignored, and so is the local player's own id. Only type-0 entities are looked up.
    */
   public static void handleEntityAction(Message packet) {
      try {
         short targetId = packet.stream().readShort();
         if(packet.stream().available() == 0) {
            return;
         }

         byte targetType = packet.stream().readByte();
         if(targetId == GameScreen.player.id) {
            return;
         }

         PlayerEntity player;
         // Setting removed first means a repeated message for the same entity does nothing.
         if((player = PlayerEntity.findById(targetId, (byte)0)) != null && !player.removed) {
            player.removed = true;
            // While the game is frozen, the actor is only hidden, with no timer or effect.
            if(Game.frozen) {
               GameScreen.hideActor(targetId, (byte)0);
               return;
            }

            switch(targetType) {
            // Code 1 sets revive timer 8 and plays effect 31 only when effects are enabled.
            case 1:
               player.reviveTimer = 8;
               if(GameScreen.effectsEnabled) {
                  GameScreen.spawnEffect((short)31, 0, player.x, player.y, (byte)player.facingState, null);
               }
               break;
            case 2:
               // Within 100 px of either map edge, the entity heads to that edge with timer 10.
               // With pixelWidth 2000 and x 1950, destX becomes 2000. Elsewhere, effect 80 plays
               // half a body height above the entity's y.
               if(player.x < 100) {
                  player.reviveTimer = 10;
                  player.destX = 0;
               } else if(player.x > Game.TileMap.pixelWidth - 100) {
                  player.reviveTimer = 10;
                  player.destX = Game.TileMap.pixelWidth;
               } else {
                  GameScreen.spawnEffect((short)80, 0, player.x, player.y - player.bodyHeight / 2, (byte)player.facingState, null);
               }
               break;
            case 3:
               // Looks for a boat with the same id. If a groupTable row's column 0 equals the
               // current map id, it calls onSkillEffect with column 2 minus 1, the boat's x and
               // column 4, then returns. If there is no matching boat or no matching row, effect
               // 80 plays instead. Stances 2 and 3 only set the timer.
               if(player.stance != 2 && player.stance != 3) {
                  for(int i = 0; i < GameScreen.boats.size(); ++i) {
                     PlayerEntity boat;
                     if((boat = (MapObject)GameScreen.boats.get(i)).id == player.id) {
                        for(int j = 0; j < Config.groupTable.length; ++j) {
                           if(Config.groupTable[j][0] == Game.TileMap.mapId) {
                              player.reviveTimer = 80;
                              player.onSkillEffect((byte)(Config.groupTable[j][2] - 1), boat.x, Config.groupTable[j][4]);
                              return;
                           }
                        }
                        break;
                     }
                  }

                  GameScreen.spawnEffect((short)80, 0, player.x, player.y - player.bodyHeight / 2, (byte)player.facingState, null);
               } else {
                  player.reviveTimer = 80;
               }
               break;
            default:
               // Any other action code plays effect 80.
               GameScreen.spawnEffect((short)80, 0, player.x, player.y - player.bodyHeight / 2, (byte)player.facingState, null);
            }

         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Reads one sub-type byte and updates the matching global table or flag. Codes 14, 16, 20, 24
    * and any unknown code do nothing. Failures outside the inner tries are dropped silently.
    */
   public final void handleDataPacket(Message packet) {
      try {
         byte packetType = 0;
         switch(packetType = packet.stream().readByte()) {
         case 2:
            try {
               // Blob pattern: copies all remaining bytes, parses them through a fresh stream
               // limited to that array, then verifies the same bytes under a label. If the loader
               // throws, verification is skipped.
               byte[] data = new byte[packet.stream().available()];
               packet.stream().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream dataStream;
               Item.load(dataStream = new DataInputStream(byteStream), true);
               Settings.verify(data, "dataAttri");
            } catch (Exception ex) {
               ex.printStackTrace();
            }
            break;
         case 3:
            readInventory(packet);
            break;
         case 4:
            byte length = 0;
            // The count is a signed byte, so a value above 127 arrives negative. The array
            // allocation then throws, and the outer catch absorbs it.
            Config.rawBytes = new byte[length = packet.stream().readByte()];

            for(int i = 0; i < length; ++i) {
               Config.rawBytes[i] = packet.stream().readByte();
            }
            break;
         case 5:
            loadCharParts(packet);
            break;
         case 6:
            try {
               byte[] data = new byte[packet.stream().available()];
               packet.stream().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream dataStream;
               Config.loadNames(dataStream = new DataInputStream(byteStream), true);
               Settings.verify(data, "dataNameMap");
            } catch (Exception ex) {
            }
            break;
         case 7:
            try {
               byte[] data = new byte[packet.stream().available()];
               packet.stream().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream dataStream;
               NameData.load(dataStream = new DataInputStream(byteStream), true);
               Settings.verify(data, "dataNamePotionquest");
            } catch (Exception ex) {
            }
            break;
         case 8:
            DialogBox.anchorX = packet.stream().readShort();
            DialogBox.anchorY = packet.stream().readShort();
            DialogBox.anchorZ = packet.stream().readShort();
            break;
         case 9:
            try {
               byte[] data = new byte[packet.stream().available()];
               packet.stream().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream dataStream;
               Config.loadItems(dataStream = new DataInputStream(byteStream), true);
               Settings.verify(data, "dataItemMap");
            } catch (Exception ex) {
            }
            break;
         case 10:
            // Reuses length for a counted list of shorts that replaces Config.shortTable.
            Config.shortTable = new short[length = packet.stream().readByte()];

            for(int i = 0; i < length; ++i) {
               Config.shortTable[i] = packet.stream().readShort();
            }
            break;
         case 11:
            length = packet.stream().readByte();

            for(int i = 0; i < length; ++i) {
               // Each entry is built from seven fields read in order and cached under its key as a
               // string. itemsReady is set only after the whole loop, so a mid-loop failure leaves
               // it unset.
               Item entry = new ItemEntry(packet.stream().readByte(), packet.stream().readUTF(), packet.stream().readByte(), packet.stream().readByte(), packet.stream().readInt(), packet.stream().readShort(), packet.stream().readByte());
               Item.cache.put(entry.key + "", entry);
            }

            HudPanel.itemsReady = true;
            break;
         case 12:
            try {
               byte[] data = new byte[packet.stream().available()];
               packet.stream().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream dataStream;
               UpgradeSaveData.load(dataStream = new DataInputStream(byteStream), true);
               Settings.verify(data, "dataUpgradeSave");
            } catch (Exception ex) {
               return;
            }
            break;
         case 13:
            // Each row holds exactly six shorts. handleEntityAction's code 3 reads columns 0, 2
            // and 4.
            Config.groupTable = new short[length = packet.stream().readByte()][];

            for(int i = 0; i < length; ++i) {
               Config.groupTable[i] = new short[6];

               for(int j = 0; j < Config.groupTable[i].length; ++j) {
                  Config.groupTable[i][j] = packet.stream().readShort();
               }
            }
            break;
         case 14:
         case 16:
         case 20:
         case 24:
         default:
            break;
         case 15:
            try {
               byte[] data = new byte[packet.stream().available()];
               packet.stream().read(data);
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream dataStream;
               MonsterData.load(dataStream = new DataInputStream(byteStream), true);
               Settings.verify(data, "dataMon");
            } catch (Exception ex) {
               ex.printStackTrace();
               return;
            }
            break;
         case 17:
            long serverTime;
            // The offset is server time minus the local base. A server time of 1000500 against a
            // base of 1000000 gives 500.
            Game.clockOffset = (serverTime = packet.stream().readLong()) - Game.clockBase;
            break;
         case 18:
            // Mode 8 makes loadPotionData verify under dataPotionClan. Case 25 passes mode 4,
            // which verifies under dataPotion.
            loadPotionData(packet, (byte)8);
            break;
         case 19:
            // Two counted lists of shorts follow each other, quick ids first and then skill ids,
            // and each count is a single byte.
            byte skillCount = packet.stream().readByte();
            Inventory.quickIds = new short[skillCount];

            for(int i = 0; i < skillCount; ++i) {
               Inventory.quickIds[i] = packet.stream().readShort();
            }

            skillCount = packet.stream().readByte();
            Inventory.skillIds = new short[skillCount];

            for(int i = 0; i < skillCount; ++i) {
               Inventory.skillIds[i] = packet.stream().readShort();
            }
            break;
         case 21:
            // A value of 0 selects menuMode 0 and any other value selects 12. The chat log is
            // cleared in both cases and then refreshed.
            if((packetType = packet.stream().readByte()) == 0) {
               GameScreen.menuMode = 0;
               ChatLog.clear();
            } else {
               GameScreen.menuMode = 12;
               ChatLog.clear();
            }

            ChatLog.refresh();
            break;
         case 22:
            // 1 opens the panel, 0 turns effects off and 2 opens the dialog. Other values change
            // nothing, and none of these branches reset a flag.
            if((packetType = packet.stream().readByte()) == 1) {
               GameScreen.panelOpen = true;
            } else if(packetType == 0) {
               GameScreen.effectsEnabled = false;
            } else if(packetType == 2) {
               GameScreen.dialogOpen = true;
            }
            break;
         case 23:
            loadCharParts(packet);
            break;
         case 25:
            loadPotionData(packet, (byte)4);
            break;
         case 26:
            // textReady is set before any string is read, so it stays true even if reading fails.
            // Each text is keyed by its index as a string.
            HudPanel.textReady = true;
            length = packet.stream().readByte();

            for(int i = 0; i < length; ++i) {
               String text = packet.stream().readUTF();
               Item.textTable.put(i + "", text);
            }
            break;
         case 27:
            // 1 shows the HUD and any other value hides it.
            if((packetType = packet.stream().readByte()) == 1) {
               GameScreen.hudVisible = true;
            } else {
               GameScreen.hudVisible = false;
            }
            break;
         case 28:
            loadPotionDataDefault(packet, (byte)4);
            break;
         case 29:
            loadPotionDataDefault(packet, (byte)4);
            break;
         case 30:
            // Replaces textList with a fresh array sized by one count byte.
            Strings.textList = new String[length = packet.stream().readByte()];

            for(int i = 0; i < length; ++i) {
               Strings.textList[i] = packet.stream().readUTF();
            }
         }
      } catch (Exception ex) {
      }
      
   }

   /**
    * Shared by sub-types 5 and 23. It loads the rest of the message as char-part data with
    * argument 1, then verifies it under dataCharPart. Errors are dropped.
    */
   private static void loadCharParts(Message packet) {
      try {
         byte[] data = new byte[packet.stream().available()];
         packet.stream().read(data);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream dataStream;
         CharPartData.load(dataStream = new DataInputStream(byteStream), 1);
         Settings.verify(data, "dataCharPart");
      } catch (Exception ex2) {
      }
   }

   /**
    * Mode 4 verifies under dataPotion and mode 8 under dataPotionClan. Any other mode only loads.
    * A load failure skips verification.
    */
   private static void loadPotionData(Message packet, byte potionMode) {
      try {
         byte[] data = new byte[packet.stream().available()];
         packet.stream().read(data);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream dataStream;
         ItemTemplate.load(dataStream = new DataInputStream(byteStream), true, potionMode);
         if(potionMode == 4) {
            Settings.verify(data, "dataPotion");
         }

         if(potionMode != 8) {
            return;
         }

         Settings.verify(data, "dataPotionClan");
      } catch (Exception ex2) {
      }
   }

   /**
    * Always loads with mode 4 and verifies under dataPotion.
    */
   private static void loadPotionDataDefault(Message packet, byte potionMode) {
      try {
         byte[] data = new byte[packet.stream().available()];
         packet.stream().read(data);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream dataStream;
         ItemTemplate.load(dataStream = new DataInputStream(byteStream), true, (byte)4);
         Settings.verify(data, "dataPotion");
      } catch (Exception ex2) {
      }
   }

   /**
    * Rebuilds Player.skillList from a counted list of items. Successfully parsed items get
    * consecutive slot indexes from 0, the list is merged and the panel is shown. chatOpen then
    * becomes true if any item is unequipped and is either outside category 3 or read while
    * Clock.ticks is below Player.mode.
    */
   private void readInventory(Message packet) {
      try {
         itemIndex = 0;
         Player.skillList.clear();
         byte itemCount = packet.stream().readByte();

         for(int i = 0; i < itemCount; ++i) {
            Item item;
            // readItem returns null only when a constructor read fails. Once the stream breaks,
            // later items also come back null and are skipped, so slot indexes stay contiguous.
            if((item = readItem(packet)) != null) {
               item.slotIndex = itemIndex;
               Player.skillList.add(item);
               ++itemIndex;
            }
         }

         Player.skillList = Item.merge(Player.skillList);
         HudPanel.getInstance().show((byte)0, (byte)0, null);
         Player.chatOpen = false;

         for(int i = 0; i < Player.skillList.size(); ++i) {
            InventoryItem item2;
            // An unequipped category-3 item opens chat only while Clock.ticks is below
            // Player.mode. Any other unequipped item opens it at once.
            if((item2 = (InventoryItem)Player.skillList.get(i)).equipSlot == -1
                  && (item2.category != 3 || Clock.ticks < Player.mode)) {
               Player.chatOpen = true;
               break;
            }
         }

         Player.getRingFxId();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Reads one item in this order: eight constructor fields plus a constant 0, ten stat fields, a
    * counted list of byte/short pairs, a count, then tier and grade. The assignment happens before
    * setStats reads its arguments, so a later failure returns a partly filled item rather than
    * null.
    */
   private static InventoryItem readItem(Message packet) {
      InventoryItem item = null;

      try {
         (item = new InventoryItem(packet.stream().readShort(), packet.stream().readShort(), packet.stream().readShort(), packet.stream().readByte(), packet.stream().readByte(), packet.stream().readUTF(), packet.stream().readShort(), packet.stream().readShort(), (short)0)).setStats(packet.stream().readByte(), packet.stream().readShort(), packet.stream().readInt(), packet.stream().readShort(), packet.stream().readInt(), packet.stream().readByte(), packet.stream().readUTF(), packet.stream().readByte(), packet.stream().readShort(), packet.stream().readByte());
         // Cleared first so the list holds only the pairs read from this message.
         item.dropList.clear();
         byte propertyCount = packet.stream().readByte();

         for(int i = 0; i < propertyCount; ++i) {
            StatusEffect perk = new StatusEffect(packet.stream().readByte(), packet.stream().readShort());
            item.dropList.add(perk);
         }

         item.count = packet.stream().readByte();
         // The two shorts are present only when count is positive. They are skipped so that tier
         // and grade are read from the right place.
         if(item.count > 0) {
            packet.stream().readShort();
            packet.stream().readShort();
         }

         item.tier = packet.stream().readByte();
         item.grade = packet.stream().readByte();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return item;
   }

   /**
    * Runs only when Flags.enabled. Any existing type-1 entity with this id is marked removed, then
    * a replacement is spawned. Arguments are read left to right, so the two position shorts come
    * after kindId. Unlike updateEntity, current hp is read before base hp.
    */
   public static void readEntityChange(Message packet) {
      try {
         if(!Flags.enabled) {
            return;
         }

         short entityId = packet.stream().readShort();
         short kindId = packet.stream().readShort();
         PlayerEntity previous;
         if((previous = PlayerEntity.findById(entityId, (byte)1)) != null) {
            previous.removed = true;
         }

         PlayerEntity entity;
         if((entity = SkillTable.spawn(entityId, packet.stream().readShort(), packet.stream().readShort(), kindId)) == null) {
            return;
         }

         entity.levelNumber = packet.stream().readShort();
         entity.realHp = packet.stream().readInt();
         entity.baseHp = packet.stream().readInt();
         entity.pendingAction = new Color((short)-1, (short) packet.stream().readShort());
         entity.attackCooldown = packet.stream().readShort();
         entity.alignment = packet.stream().readByte();
         entity.cannotEnter = true;
         // The title level is optional. A positive value is appended to the name after the
         // separator, for example a name followed by the separator and 3, and the name width is
         // recomputed.
         if(packet.stream().available() > 0) {
            entity.titleLevel = packet.stream().readByte();
            if(entity.titleLevel > 0) {
               entity.displayName = entity.displayName + Strings.levelSeparator + entity.titleLevel;
               entity.updateNameWidth();
            }
         }

         GameScreen.addActor(entity);
         // Entities with a positive handMode play effect 32 when they appear.
         if(entity.handMode > 0) {
            GameScreen.spawnEffect((short)32, 0, entity.x, entity.y, entity.id, entity.kind, (byte)entity.moveDirection, null);
         }

         // A targetable entity that arrives with zero or negative hp is marked dead at once, with
         // its state timer reset to 0.
         if(entity.isTargetable() && entity.realHp <= 0) {
            entity.deathDone = true;
            entity.stateTicks = 0L;
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Queues the message on GameScreen.objFires with priority 1, but only when Flags.enabled. While
    * frozen and holding more than 20 entries, it removes the entry at index 1 and keeps index 0. A
    * queue of 21 drops to 20 and then grows back to 21.
    */
   public static void queuePacket(Message packet) {
      try {
         if(!Flags.enabled) {
            return;
         }

         if(Game.frozen && GameScreen.objFires.size() > 20) {
            GameScreen.objFires.removeAt(1);
         }

         packet.priority = 1;
         GameScreen.objFires.add(packet);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Deactivates a type-1 entity and clears its owner and path. Nothing happens if it is missing
    * or canInteract is true. A match that is not a SkillTable throws on the cast, and the empty
    * catch absorbs it.
    */
   public static void removeEntity(Message packet) {
      try {
         short id;
         SkillTable chest;
         if((chest = (SkillTable)PlayerEntity.findById(id = packet.stream().readShort(), (byte)1)) == null) {
            return;
         }

         if(chest.canInteract()) {
            return;
         }

         // In actionState 4, a negative cooldown leaves the entity untouched. Otherwise its state
         // is cleared before deactivation.
         if(chest.actionState == 4) {
            if(chest.attackCooldown < 0) {
               return;
            }

            chest.clearState();
         }

         if(chest.currentGuild != null) {
            chest.isVisibleToLocal();
         }

         chest.active = false;
         chest.ownerCharacter = null;
         chest.pathData = null;
      } catch (Exception ex) {
         
      }

   }

   /**
    * All five fields are read before any lookup. The second id/type pair gets partyScore set to
    * effectId when it is type 0 and not interactable. The first pair is killed, with the second
    * passed as killer, which may be null.
    */
   public static void handleEntityMove(Message packet) {
      try {
         short entityId = packet.stream().readShort();
         byte entityType = packet.stream().readByte();
         short actorId = packet.stream().readShort();
         byte actorType = packet.stream().readByte();
         short effectId = packet.stream().readShort();
         PlayerEntity actor = PlayerEntity.findById(actorId, actorType);
         PlayerEntity entity = PlayerEntity.findById(entityId, entityType);
         if(entityType == 0 && entity != null && !entity.canInteract()) {
            entity.partyScore = effectId;
         }

         if(actor == null) {
            return;
         }

         if(actor.canInteract()) {
            return;
         }

         // Only a live, non-interactable actor is killed. Its hp is forced to 0 before onKilled
         // runs.
         if(actor.realHp <= 0) {
            return;
         }

         actor.realHp = 0;
         actor.onKilled(entity);
         if(actor == GameScreen.player || actor.kind == 0 && RandomUtil.nextInt(3) == 0) {
            
         }

         if(actor.jobType == 4) {
            return;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * The id is read before the type because arguments are evaluated left to right. Interactable
    * entities are skipped. Otherwise base hp and base mp are replaced and state is cleared.
    */
   public static void updateEntityStats(Message packet) {
      try {
         PlayerEntity entity;
         if((entity = PlayerEntity.findById(packet.stream().readShort(), (byte)packet.stream().readByte())) == null) {
            return;
         }

         if(entity.canInteract()) {
            return;
         }

         entity.baseHp = packet.stream().readInt();
         entity.baseMp = packet.stream().readInt();
         entity.clearState();
      } catch (Exception ex) {
         
      }

   }

   public static void showGainXp(Message packet) {
      try {
         short entityId;
         PlayerEntity entity;
         if((entity = PlayerEntity.findById(entityId = packet.stream().readShort(), (byte)0)) == null) {
            return;
         }

         if(entity.canInteract()) {
            return;
         }

         // The same short is stored as honor when the level is exactly 100 and as killCount at any
         // other level.
         if(entity.levelNumber == 100) {
            entity.honor = packet.stream().readShort();
         } else {
            entity.killCount = packet.stream().readShort();
         }

         int xpAmount = packet.stream().readInt();
         // The floating text, such as 250xp for 250, appears one body height above the entity in
         // style 1. For other entities it appears only when the game is not frozen. The chat line
         // is added only for the local player with showXpText on.
         if(!Game.frozen || entity == GameScreen.player) {
            GameScreen.addFloatingText(xpAmount + "xp", entity.x, entity.y - entity.bodyHeight, (byte)1);
         }

         if(entity != GameScreen.player || !GameScreen.showXpText) {
            return;
         }

         Game.messages.addMessage(Strings.xpTitle, "+Xp: ", xpAmount + "", (byte)1, false);
      } catch (Exception ex) {
      }

   }

   /**
    * Same flow as showGainXp but with no honor or kill short, floating-text style 24, and a
    * +XpSkill chat label.
    */
   public static void showGainSkillXp(Message packet) {
      try {
         short entityId;
         PlayerEntity entity;
         if((entity = PlayerEntity.findById(entityId = packet.stream().readShort(), (byte)0)) == null) {
            return;
         }

         if(entity.canInteract()) {
            return;
         }

         int xpAmount = packet.stream().readInt();
         if(!Game.frozen || entity == GameScreen.player) {
            GameScreen.addFloatingText(xpAmount + "xp", entity.x, entity.y - entity.bodyHeight, (byte)24);
         }

         if(entity != GameScreen.player || !GameScreen.showXpText) {
            return;
         }

         Game.messages.addMessage(Strings.xpTitle, "+XpSkill: ", xpAmount + "", (byte)1, false);
      } catch (Exception ex) {
      }

   }

   /**
    * If the second read fails, expRate has already changed while dropRate keeps its old value.
    */
   public static void setRates(Message packet) {
      try {
         Config.expRate = packet.stream().readInt();
         Config.dropRate = packet.stream().readInt();
      } catch (Exception ex) {
      }

   }
}
