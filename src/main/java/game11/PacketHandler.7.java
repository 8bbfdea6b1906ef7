package game11;

import game11.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Assets {
   public static boolean loading;
   private static short pendingCount2;
   public static int connectTime;
   public static int lastIndex;

   /**
    * Shows one progress line for a monster kill count or an item count; other target types are
    * read and then ignored.
    */
   public static void showUnitStatus(Packet2 packet) {
      try {
         short targetId = packet.input().readShort();
         byte targetType = packet.input().readByte();
         short current = packet.input().readShort();
         short required = packet.input().readShort();
         Fonts font = Fonts.normal;
         // Bold marks a finished objective, for example 5/5 or 6/5; anything short of that stays
         // normal.
         if(current >= required) {
            font = Fonts.bold;
         }

         String line;
         if(targetType == 1) {
            MonsterData monster = NpcObject.find((int)(byte)targetId);
            // The monster is looked up by the low byte of the id, so ids above 127 wrap to
            // negative; a null result throws and the line is skipped.
            GameWorld.showLine(line = (new StringBuffer(String.valueOf(Strings.monsterLabel))).append(" ").append(monster.name).append(": ").append(current).append("/").append(required).toString(), font);
         } else if(targetType == 5 && targetId < QuestCondition.names.length) {
            GameWorld.showLine(line = (new StringBuffer(String.valueOf(Strings.itemLabel))).append(" ").append(QuestCondition.names[targetId]).append(": ").append(current).append("/").append(required).toString(), font);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Plays a one-off effect at the given point for a live fighter; unknown or dead fighters are
    * ignored without reading further.
    */
   public static void handleSkillUse(Packet2 packet) {
      try {
         short id = packet.input().readShort();
         byte category = packet.input().readByte();
         short x = packet.input().readShort();
         short y = packet.input().readShort();
         Fighter fighter;
         if((fighter = Fighter.findByServerId(id, category)) != null && !fighter.isDead()) {
            GameScreen.spawnEffectD((short)56, 0, x, y, id, category, (byte)fighter.moveDir, fighter);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Fields are read in a fixed order and the skill payload is read only for a live fighter, so an
    * unknown fighter leaves the rest unread.
    */
   public static void handleSkillCast(Packet2 packet) {
      try {
         short id = packet.input().readShort();
         byte category = packet.input().readByte();
         (new StringBuffer("SkillSpec cat = ")).append(category).toString();
         int unusedCount = 0;
         ObjectList sources = new ObjectList();
         ObjectList targets = new ObjectList();
         Fighter fighter;
         if((fighter = Fighter.findByServerId(id, category)) != null && !fighter.isDead()) {
            short skillId = packet.input().readShort();
            SpawnEntry source = new SpawnEntry(fighter.serverId, fighter.spawnIndex);
            short skillArg = packet.input().readShort();
            byte mode = packet.input().readByte();
            switch(skillId) {
            // This skill only plays an effect and reads nothing after the mode byte.
            case 10014:
               GameScreen.spawnEffectD((short)69, 0, 0, 0, id, category, (byte)fighter.moveDir, fighter);
               return;
            case 10016:
               // Two shorts are skipped so the point count and point list line up with the stream.
               packet.input().readShort();
               packet.input().readShort();
               byte pointCount = packet.input().readByte();

               // One effect is spawned per point, for example 3 points give 3 effects, all facing
               // the caster's direction.
               for(int index = 0; index < pointCount; ++index) {
                  Shot point = new Shot(packet.input().readShort(), packet.input().readShort());
                  GameScreen.spawnEffectD((short)70, 0, point.x, point.y, id, category, (byte)fighter.moveDir, fighter);
               }

               return;
            default:
               // Only modes 0 and 2 pass through; any other value is treated as 0.
               if(mode != 0 && mode != 2) {
                  mode = 0;
               }

               Packet action;
               (action = new Packet((short)-1, skillId)).configure((byte)2, (short)0, skillArg);
               short targetX = packet.input().readShort();
               short targetY = packet.input().readShort();
               byte targetCount = packet.input().readByte();

               for(int index = 0; index < targetCount; ++index) {
                  targets.add(new Shot(packet.input().readShort(), packet.input().readShort()));
               }

               // Targets are read in full before the action is configured, since the count byte
               // decides how many pairs follow.
               action.configureTargets(targetX, targetY, targets, mode);
               sources.add(source);
               fighter.queueAction(action, sources);
               return;
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Applies a new HP value for a live fighter and floats the change above it before storing the
    * value.
    */
   public static void updateHpEffect(Packet2 packet) {
      try {
         short id = packet.input().readShort();
         byte category = packet.input().readByte();
         int hp = packet.input().readInt();
         int maxHp = packet.input().readInt();
         short effectId = packet.input().readShort();
         short effectArg = packet.input().readShort();
         Fighter fighter;
         if((fighter = Fighter.findByServerId(id, category)) != null && !fighter.isDead()) {
            fighter.maxHp = maxHp;
            (new StringBuffer("add hp eff name=")).append(fighter.displayName).append(" maxhp=").append(fighter.maxHp).toString();
            // The delta must be built before fighter.hp is overwritten; a loss such as 80 to 50
            // shows "-30" and a gain shows "+20", while no change shows nothing.
            String delta = (new StringBuffer()).append(hp - fighter.hp).toString();
            if(hp > fighter.hp) {
               delta = (new StringBuffer("+")).append(hp - fighter.hp).toString();
            }

            if(hp - fighter.hp != 0) {
               // The text sits three quarters of the height above the position; with integer
               // division a height of 10 gives 10/4*3 = 6.
               GameScreen.addTextLine(delta, fighter.posX, fighter.posY - fighter.height / 4 * 3, (byte)3);
            }

            fighter.hp = hp;
            // -1 means no hit effect to play.
            if(effectId != -1) {
               fighter.addHitEffect(effectId, effectArg);
            }

            if(fighter == GameScreen.localPlayer) {
               ClientState.instance().sendPosition((short)fighter.posX, (short)fighter.posY);
            }

            (new StringBuffer("nhan update HP=")).append(hp).append("  ").append(maxHp).append(" ideff = ").append(effectId).toString();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Everything left in the packet after the name is taken as the file body, so this must be the
    * last field.
    */
   public static void receiveFileData(Packet2 packet) {
      try {
         // The counter goes up even when reading fails afterwards.
         ++MessageBox.counter;
         String name = packet.input().readUTF();
         byte[] data = new byte[packet.input().available()];
         packet.input().read(data);
         EventLog2.instance.add(new LogEvent(name, data));
      } catch (Exception e) {
         ;
      }

   }

   public static void showNotice(Packet2 packet) {
      try {
         String message = packet.input().readUTF();

         // Known messages are replaced by the entry that follows them
         for(int index = 0; index < Strings.questMessages.length; ++index) {
            // compareTo returning 0 is an exact, case-sensitive match; a null entry in the table
            // throws and the notice is never shown.
            if(message.compareTo(Strings.questMessages[index]) == 0) {
               // A matching entry is replaced by the one after it, so the table is read as pairs;
               // a match on the last entry reads past the end and the catch below drops the whole
               // notice.
               message = Strings.questMessages[index + 1];
               break;
            }
         }

         MessageBox.show((new StringBuffer(String.valueOf(Strings.messagePrefix))).append(message).toString());
         // The short after the message is read only after the box is shown, so a packet that ends
         // early still shows the text but leaves the state unset.
         MessageBox.setState(0, packet.input().readShort());
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Shows the loading text, snapshots the event log into the message box, then resets the screen
    * stack; the snapshot is taken before the reset.
    */
   public static void resetSession() {
      try {
         MessageBox.show(Strings.loadingText);
         MessageBox.state = 3;
         MessageBox.source = EventLog2.instance.snapshot();
         Game.screens.reset();
      } catch (Exception e) {
         ;
      }

   }

   public static void handleSelectionList(Packet2 packet) {
      try {
         byte count;
         // A zero or negative count closes the list and clears both selections without reading
         // more.
         if((count = packet.input().readByte()) <= 0) {
            GameWorld.listOpen = false;
            Player.lastIndex = -1;
            GameWorld.listIndex = -1;
         } else {
            GameWorld.listOpen = true;
            Player.lastIndex = -1;
            // The array is sized from the count byte, so at most 127 cooldowns are read.
            Player.buffCooldowns = new short[count];

            for(int index = 0; index < count; ++index) {
               Player.buffCooldowns[index] = packet.input().readShort();
            }

            // The list timer restarts at 30 each time a non-empty list arrives.
            GameWorld.listTimer = 30;
            GameWorld.listIndex = -1;
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Builds a fighter from a fixed field order; every read must stay in this order or all later
    * fields shift.
    */
   public final void readPlayerInfo(Packet2 packet) {
      try {
         Fighter fighter;
         (fighter = new Fighter()).displayName = packet.input().readUTF();
         fighter.maxHp = packet.input().readInt();
         fighter.mp = packet.input().readInt();
         fighter.hp = packet.input().readInt();
         fighter.exp = packet.input().readInt();
         fighter.mapId = packet.input().readShort();
         fighter.job = packet.input().readShort();
         fighter.setClass(packet.input().readShort());
         fighter.setRank(packet.input().readShort());
         short titleId;
         // A negative title id means no title, and the level and name fields are then absent.
         if((titleId = packet.input().readShort()) >= 0) {
            fighter.titleInfo = new FriendInfo();
            fighter.titleInfo.titleId = titleId;
            fighter.titleInfo.titleLevel = packet.input().readShort();
            String titleName = GameMidlet.convertText(packet.input().readUTF());
            fighter.titleInfo.titleName = titleName;
         }

         byte slotCount;
         short[] slots = new short[slotCount = packet.input().readByte()];

         // Every slot starts at -1 so slots with no entry keep that as the empty marker.
         for(int index = 0; index < slots.length; ++index) {
            slots[index] = -1;
         }

         for(int index = 0; index < slotCount; ++index) {
            byte present;
            // Only a present flag of 1 is followed by an NPC record and a slot value; any other
            // flag means the slot is empty.
            if((present = packet.input().readByte()) == 1) {
               NpcDef npc = readNpc(packet);
               // NPCs are keyed by the slot index as a string, for example slot 2 under "2".
               fighter.npcMap.put((new StringBuffer()).append(index).toString(), npc);
               slots[index] = packet.input().readShort();
            }
         }

         fighter.setSlots(slots);
         // The stance short is always read, but is applied only when the flag is 0.
         byte stanceFlag = packet.input().readByte();
         short stance = packet.input().readShort();
         if(stanceFlag == 0) {
            fighter.stance = stance;
         }

         fighter.weaponType = packet.input().readByte();
         ActorUpdate update;
         // The fighter is handed over through the game queue rather than applied here.
         Game.enqueue(update = new ActorUpdate(fighter));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The remainder of the packet is passed on as one compressed block.
    */
   public static void loadCompressedData(Packet2 packet) {
      try {
         byte[] data = new byte[packet.input().available()];
         packet.input().read(data);
         DataLoader.load(data, true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void updatePlayerValue(Packet2 packet) {
      try {
         GameScreen.localPlayer.coins = packet.input().readInt();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * While the game is frozen or the camera paused the packet is left unread and ignored.
    */
   public static void handleDialogState(Packet2 packet) {
      if(!Game.frozen && !Camera.paused) {
         try {
            byte state = packet.input().readByte();
            byte detail = packet.input().readByte();
            // A negative state clears the target and skips the detail handling.
            if(state < 0) {
               GameScreen.weatherA = null;
               return;
            }

            GameScreen.weatherA = new MapTarget(state, detail);
            // State 9 opens the menu without a null check and pauses the camera, which makes this
            // handler ignore later packets until the pause is lifted elsewhere.
            if(state == 9) {
               Game.activeMenu.open();
               Camera.paused = true;
            } else if(state == 8) {
               if(Game.activeMenu != null) {
                  Game.activeMenu.close();
               }
            } else if(state == 1 && Game.activeMenu != null) {
               Game.activeMenu.refresh();
            }
         } catch (Exception e) {
            ;
         }

      }
   }

   /**
    * Action 7 always builds a fresh ExtraData; any other action creates one only when none exists,
    * so the later branches can use it directly.
    */
   public final void handleMenuMessage(Packet2 packet) {
      try {
         byte action;
         if((action = packet.input().readByte()) != 7 && ExtraData.current == null) {
            ExtraData.current = new ExtraData((byte)5);
         }

         String text;
         Actor slotItem;
         if(action == 0) {
            Game.showMessage(text = packet.input().readUTF());
         } else if(action == 1) {
            text = packet.input().readUTF();
            int firstPrice = packet.input().readInt();
            short secondPrice = packet.input().readShort();
            // This count is kept in a static so the button callbacks on this object can read it
            // after the menu closes.
            pendingCount2 = packet.input().readShort();
            ObjectList buttons = new ObjectList();
            // A price button is added only when its price is positive; cancel is always last.
            if(firstPrice > 0) {
               Button firstButton;
               (firstButton = new Button((new StringBuffer(String.valueOf(firstPrice))).toString(), 1, 1, this)).setStyle(Assets.buttonFont, 1, 0, 0);
               buttons.add(firstButton);
            }

            if(secondPrice > 0) {
               Button secondButton;
               (secondButton = new Button((new StringBuffer(String.valueOf(secondPrice))).toString(), 1, 2, this)).setStyle(Assets.buttonFont, 1, 1, 0);
               buttons.add(secondButton);
            }

            buttons.add(new Button(Strings.cancel, 1, 0, this));
            Game.showMenu(text, buttons, false);
         } else if(action == 2) {
            text = packet.input().readUTF();
            ExtraData.current.text = text;
            ExtraData.current.mode = 1;
         } else if(action == 3) {
            text = packet.input().readUTF();
            ExtraData.current.text = text;
            ExtraData.current.mode = 2;
         } else {
            Actor found;
            byte flag;
            short itemId;
            if(action == 4) {
               if((found = Actor.find((byte)3, packet.input().readShort(), Player.inventory)) != null) {
                  slotItem = new Actor((byte)3, found.itemId, found.itemSub, (short)1, found.grade, found.bound);
                  ExtraData.slots[0] = slotItem;
                  ExtraData.refresh();
               }

               ExtraData.current.update();
            } else if(action == 5) {
               flag = packet.input().readByte();
               itemId = packet.input().readShort();
               if(flag == 0) {
                  ExtraData.slots[1] = null;
                  // Clearing the material resets the slot limit to 1.
                  ExtraData.slotLimit = 1;
               } else {
                  Actor material;
                  if((material = Actor.find((byte)7, itemId, Player.inventory)) != null) {
                     // Kind 4 allows 10 and kind 2 allows 20; any other kind keeps the previous
                     // limit.
                     if(material.kind == 4) {
                        ExtraData.slotLimit = 10;
                     } else if(material.kind == 2) {
                        ExtraData.slotLimit = 20;
                     }

                     found = new Actor((byte)7, material.itemId, material.itemSub, (short)1, material.grade, material.bound);
                     ExtraData.slots[1] = found;
                  }
               }

               ExtraData.current.update();
            } else if(action == 6) {
               flag = packet.input().readByte();
               itemId = packet.input().readShort();
               if(flag == 0) {
                  ExtraData.slots[2] = null;
               } else if((found = Actor.find((byte)7, itemId, Player.inventory)) != null) {
                  slotItem = new Actor((byte)7, found.itemId, found.itemSub, (short)1, found.grade, found.bound);
                  ExtraData.slots[2] = slotItem;
               }

               ExtraData.current.update();
            } else if(action == 7) {
               ExtraData.current = new ExtraData((byte)5);
               ExtraData.current.bind(Game.owner);
            } else if(action == 15) {
               // The view is created once and reused across packets.
               if(MenuView.instance == null) {
                  MenuView.instance = new MenuView();
               }

               MenuView.instance.show(Game.owner);
            } else if(action == 16 || action == 17) {
               text = packet.input().readUTF();
               // Replies assume the view was already opened by action 15.
               MenuView.instance.showReply(action, text);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same layout as handleMenuMessage but for mode 15, with button group 12 and extra material
    * slots 4, 5 and 3.
    */
   public final void handleMenuUpdate(Packet2 packet) {
      try {
         byte action;
         if((action = packet.input().readByte()) != 7 && ExtraData.current == null) {
            ExtraData.current = new ExtraData((byte)15);
         }

         String text;
         Actor slotItem;
         if(action == 0) {
            Game.showMessage(text = packet.input().readUTF());
         } else if(action == 1) {
            text = packet.input().readUTF();
            int firstPrice = packet.input().readInt();
            short secondPrice = packet.input().readShort();
            pendingCount2 = packet.input().readShort();
            ObjectList buttons = new ObjectList();
            if(firstPrice > 0) {
               Button firstButton;
               (firstButton = new Button((new StringBuffer(String.valueOf(firstPrice))).toString(), 12, 1, this)).setStyle(Assets.buttonFont, 1, 0, 0);
               buttons.add(firstButton);
            }

            if(secondPrice > 0) {
               Button secondButton;
               (secondButton = new Button((new StringBuffer(String.valueOf(secondPrice))).toString(), 12, 2, this)).setStyle(Assets.buttonFont, 1, 1, 0);
               buttons.add(secondButton);
            }

            buttons.add(new Button(Strings.cancel, 1, 0, this));
            Game.showMenu(text, buttons, false);
         } else if(action == 2) {
            text = packet.input().readUTF();
            ExtraData.current.text = text;
            ExtraData.current.mode = 1;
         } else if(action == 3) {
            text = packet.input().readUTF();
            ExtraData.current.text = text;
            ExtraData.current.mode = 2;
         } else {
            Actor found;
            byte flag;
            short itemId;
            if(action == 4) {
               if((found = Actor.find((byte)3, packet.input().readShort(), Player.inventory)) != null) {
                  slotItem = new Actor((byte)3, found.itemId, found.itemSub, (short)1, found.grade, found.bound);
                  ExtraData.slots[0] = slotItem;
               }

               // The two material pairs are read even when the main item is not found, keeping the
               // stream aligned.
               itemId = packet.input().readShort();
               short firstAmount = packet.input().readShort();
               // Definitions are looked up by the id as a decimal string; an unknown id gives null
               // and throws at the next line.
               Actor firstDef = (ItemInfo)Actor.itemTable.get((new StringBuffer()).append(itemId).toString());
               Actor firstMaterial;
               (firstMaterial = new Actor((byte)7, firstDef.itemSub, itemId)).amount = firstAmount;
               ExtraData.slots[4] = firstMaterial;
               itemId = packet.input().readShort();
               short secondAmount = packet.input().readShort();
               Actor secondDef = (ItemInfo)Actor.itemTable.get((new StringBuffer()).append(itemId).toString());
               Actor secondMaterial;
               (secondMaterial = new Actor((byte)7, secondDef.itemSub, itemId)).amount = secondAmount;
               ExtraData.slots[5] = secondMaterial;
            } else if(action == 5) {
               flag = packet.input().readByte();
               itemId = packet.input().readShort();
               if(flag == 0) {
                  ExtraData.slots[1] = null;
                  ExtraData.slotLimit = 1;
               } else {
                  Actor material;
                  if((material = Actor.find((byte)7, itemId, Player.inventory)) != null) {
                     if(material.kind == 4) {
                        ExtraData.slotLimit = 10;
                     } else if(material.kind == 2) {
                        ExtraData.slotLimit = 20;
                     }

                     found = new Actor((byte)7, material.itemId, material.itemSub, (short)1, material.grade, material.bound);
                     ExtraData.slots[1] = found;
                  }
               }

               ExtraData.current.update();
            } else if(action == 6) {
               flag = packet.input().readByte();
               itemId = packet.input().readShort();
               // This variant carries an amount byte that is read whatever the flag, so the stream
               // stays aligned.
               byte amount = packet.input().readByte();
               if(flag == 0) {
                  ExtraData.slots[2] = null;
               } else if((found = Actor.find((byte)7, itemId, Player.inventory)) != null) {
                  slotItem = new Actor((byte)7, found.itemId, found.itemSub, (short)1, found.grade, found.bound);
                  slotItem.amount = amount;
                  ExtraData.slots[2] = slotItem;
               }

               ExtraData.current.update();
            } else if(action == 14) {
               flag = packet.input().readByte();
               itemId = packet.input().readShort();
               if(flag == 0) {
                  ExtraData.slots[3] = null;
               } else if((found = Actor.find((byte)7, itemId, Player.inventory)) != null) {
                  slotItem = new Actor((byte)7, found.itemId, found.itemSub, (short)1, found.grade, found.bound);
                  ExtraData.slots[3] = slotItem;
               }

               ExtraData.current.update();
            } else if(action == 7) {
               ExtraData.current = new ExtraData((byte)15);
               ExtraData.current.bind(Game.owner);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The first byte picks the sub-protocol: 0 for the gauge, 1 for the item menu; other values are
    * ignored.
    */
   public final void handleTradeMessage(Packet2 packet) {
      try {
         byte kind;
         if((kind = packet.input().readByte()) == 0) {
            Packet2 gaugePacket = packet;

            try {
               byte action;
               // Action 3 always rebuilds the gauge; other actions create one only if missing.
               if((action = gaugePacket.input().readByte()) != 3 && Gauge.instance == null) {
                  Gauge.instance = new Gauge((byte)0);
               }

               if(action == 0) {
                  short itemId = gaugePacket.input().readShort();
                  byte itemType = gaugePacket.input().readByte();
                  short count = gaugePacket.input().readShort();
                  Actor found;
                  if((found = Actor.find(itemType, itemId, Player.inventory)) != null) {
                     byte grade = found.grade;
                     // Only type 3 items keep their own grade; all others are shown at grade 5.
                     if(itemType != 3) {
                        grade = 5;
                     }

                     Actor slotItem = new Actor(itemType, found.itemId, found.itemSub, count, grade, found.bound);
                     ExtraData.slots[0] = slotItem;
                     ExtraData.slots[1] = null;
                  }
               } else if(action == 1) {
                  String label = gaugePacket.input().readUTF();
                  Gauge.instance.label = label;
                  short itemId = gaugePacket.input().readShort();
                  byte itemType = gaugePacket.input().readByte();
                  short count = gaugePacket.input().readShort();
                  Actor found;
                  if((found = Actor.find(itemType, itemId, Player.inventory)) != null) {
                     byte grade = found.grade;
                     if(itemType != 3) {
                        grade = 5;
                     }

                     // Unlike action 0, this copy keeps the found item's own type id.
                     Actor slotItem = new Actor(found.typeId, found.itemId, found.itemSub, count, grade, found.bound);
                     ExtraData.slots[1] = slotItem;
                     ExtraData.slots[1].selected = true;
                     Gauge.instance.state = 1;
                     return;
                  }
               } else {
                  if(action == 3) {
                     Gauge.instance = new Gauge((byte)0);
                     Gauge.instance.show(Game.owner);
                     return;
                  }

                  if(action == 2) {
                     String message;
                     Game.showMessage(message = gaugePacket.input().readUTF());
                     return;
                  }
               }
            } catch (Exception e) {
               ;
            }

         } else if(kind == 1) {
            Packet2 menuPacket = packet;

            try {
               byte action;
               if((action = menuPacket.input().readByte()) == 0) {
                  String title = menuPacket.input().readUTF();
                  byte itemCount;
                  // The array is sized from a signed byte; each entry starts as a blank actor so
                  // unknown ids still leave a filled slot.
                  Actor[] items = new Actor[itemCount = menuPacket.input().readByte()];

                  for(int index = 0; index < itemCount; ++index) {
                     items[index] = new Actor();
                     short itemId = menuPacket.input().readShort();
                     byte itemType = menuPacket.input().readByte();
                     short count = menuPacket.input().readShort();
                     Actor itemDef = null;
                     // Definitions are looked up only for type 7; other types stay blank.
                     if(itemType == 7) {
                        itemDef = (ItemInfo)Actor.itemTable.get((new StringBuffer()).append(itemId).toString());
                     }

                     if(itemDef != null) {
                        byte grade = itemDef.grade;
                        if(itemType != 3) {
                           grade = 5;
                        }

                        items[index] = new Actor(itemType, itemDef.itemId, itemDef.itemSub, count, grade, itemDef.bound);
                     }
                  }

                  if(ItemMenu.instance == null) {
                     ItemMenu.instance = new ItemMenu();
                  }

                  ItemMenu.instance.setItems(title, items);
                  ItemMenu.instance.show(Game.owner);
               } else if(action == 1) {
                  Game.resetPanel();
                  int special = 0;
                  menuPacket.input().readUTF();
                  short itemId = menuPacket.input().readShort();
                  byte itemType;
                  // Type 7 with id 8 is flagged as special for the item view.
                  if((itemType = menuPacket.input().readByte()) == 7 && itemId == 8) {
                     special = 1;
                  }

                  short count = menuPacket.input().readShort();
                  Actor itemDef = null;
                  Actor item = null;
                  if(itemType == 7) {
                     itemDef = (ItemInfo)Actor.itemTable.get((new StringBuffer()).append(itemId).toString());
                  }

                  if(itemDef != null) {
                     byte grade = itemDef.grade;
                     if(itemType != 3) {
                        grade = 5;
                     }

                     item = new Actor(itemType, itemDef.itemId, itemDef.itemSub, count, grade, itemDef.bound);
                  }

                  if(ItemMenu.instance == null) {
                     ItemMenu.instance = new ItemMenu();
                  }

                  // Nothing opens when the item has no definition.
                  if(item != null) {
                     ItemMenu.instance.openItem(item, (byte)special);
                     return;
                  }
               } else if(action == 2) {
                  String message;
                  Game.showMessage(message = menuPacket.input().readUTF());
                  return;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      } catch (Exception e) {
         ;
      }

   }
}
