package game11;

import game11.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;

public final class PacketHandler extends BaseHandler {
   /**
    * A public counter that none of the handlers shown here read or write.
    */
   public short pendingId = 0;
   // next local id handed out to items that are new to the list
   private static short bannerId;
   public static int connectTime;
   public static int lastIndex;

   public final void handleCharWearing(Packet2 var1) {
      Object var2 = null;

      try {
         short var3 = var1.reader().readShort();
         byte var4 = var1.reader().readByte();
         Fighter var5;
         if((var5 = Fighter.find((int)var3, var4)) != null) {
            String var6 = var5.displayName;
            (new StringBuffer()).append("update charwearing name=").append(var6).toString();
            var5.setHeadId(var1.reader().readShort());
            var5.setBodyId(var1.reader().readShort());
            // The slot count is a signed byte. A negative count throws NegativeArraySizeException,
            // and the outer catch swallows it.
            short[] var7 = new short[var1.reader().readByte()];

            int var8;
            for(var8 = 0; var8 < var7.length; ++var8) {
               var7[var8] = -1;
            }

            byte var9;
            // Each slot has a flag byte, then the slot's short. For the local player, a flag of 1
            // also carries a full item record between the two, and it is read first.
            for(var8 = 0; var8 < var7.length; ++var8) {
               // Equipped items are keyed by the slot index as a string, so "0" is the first slot.
               if((var9 = var1.reader().readByte()) == 1 && var5 == GameScreen.localPlayer) {
                  Actor var11 = readNpc(var1);
                  GameScreen.localPlayer.equipMap.put((new StringBuffer()).append(var8).toString(), var11);
                  // A category 1 item in any slot sets the local player's weapon type. When
                  // several slots qualify, the last one read wins.
                  if(var11.category == 1) {
                     GameScreen.localPlayer.weaponType = var11.subType;
                  }
               }

               var7[var8] = var1.reader().readShort();
            }

            // The same byte that picked the fighter also picks the target. A value of 1 fills the
            // alternate wearing set and anything else fills the normal one.
            if(var4 == 1) {
               var5.setAltWearing(var7);
            } else {
               var5.setWearing(var7);
            }

            // Only a change to the local player's own gear refreshes effects, marks the flags
            // dirty and invalidates the renderer.
            if(var5 == GameScreen.localPlayer) {
               if(Game.currentScreen == Game.screenState) {
                  for(var8 = 0; var8 < Game.screenState.effects.size(); ++var8) {
                     Effect var10;
                     (var10 = (Effect)Game.screenState.effects.get(var8)).update();
                  }
               }

               Flags.dirty = true;
               Renderer.invalidate(false);
            }

            // the trailing parts are optional and default to -1
            try {
               var8 = var1.reader().readShort();
            } catch (Exception var13) {
               var8 = -1;
            }

            var5.setCostumeId((short)var8);

            try {
               var8 = var1.reader().readShort();
            } catch (Exception var12) {
               var8 = -1;
            }

            var5.setMountId((short)var8);

            try {
               var8 = var1.reader().readShort();
            } catch (Exception var11) {
               var8 = -1;
            }

            var5.setWingId((short)var8);
         }
      } catch (Exception var14) {
         Exception var3 = var14;
         var14.printStackTrace();
      }
   }

   public static void handleRawBytes(Packet2 var0) {
      try {
         byte var1 = var0.reader().readByte();
         short var3 = var0.reader().readShort();
         byte[] var2 = null;
         if(var3 > 0) {
            var2 = new byte[var3];

            for(int var4 = 0; var4 < var2.length; ++var4) {
               var2[var4] = var0.reader().readByte();
            }
         }

         Game.itemStore.setData(var1, var2);
      } catch (Exception var5) {
         Exception var4 = var5;
         var5.printStackTrace();
      }
   }

   public final void handleItemUpdate(Packet2 var1) {
      try {
         byte var2;
         // Modes 0 and 1 carry a full inventory item. Mode 0 only shows it in a dialog, and mode 1
         // merges it into the list.
         if((var2 = var1.reader().readByte()) == 0 || var2 == 1) {
            Item var3;
            if((var3 = readInventoryItem(var1)) == null) {
               return;
            }

            if(var2 == 0) {
               ItemEvent var4;
               (var4 = new ItemEvent()).setItem(var3);
               Game.openDialog(var4);
            } else if(var2 == 1) {
               Actor var6;
               // An item already in the list keeps its old local id, so slot entries that hold
               // that id still match. It is replaced at the same index.
               if((var6 = Item.findById(var3.itemId)) != null) {
                  var3.localId = var6.localId;
                  Player.skillList.setAt(var3, Player.skillList.indexOf(var6));
               } else {
                  // The counter is a short. After 32767 it wraps to -32768.
                  var3.localId = bannerId++;
                  Player.skillList.add(var3);
               }

               // The list is re-sorted after every insert or replace. Any index taken before this
               // line is stale afterwards.
               Player.skillList = Actor.sort(Player.skillList);
            }

            if(var2 == 1) {
               if(var3.itemClass == 1) {
                  if(var3.useType == 1) {
                     boolean var8 = false;

                     // put the item into the first free slot of the current bar
                     for(int var5 = 0; var5 < Player.itemSlots[0].length && !var8; ++var5) {
                        if(Player.itemSlots[Player.slot][var5].entry == null) {
                           Packet var7 = new Packet(var3.itemId, (short)-1);
                           var7.localId = var3.localId;
                           var7.templateId = var3.templateId;
                           var7.special = var3.itemClass == 2;
                           Player.setSlot(var5, var7, null);
                           var8 = true;
                        }
                     }
                  } else if(var3.useType > 1) {
                     Object var9 = null;
                     Frame var13;
                     if((var13 = Item.getTemplate(var3.templateId)) != null && var13.image != null) {
                        var9 = new Sprite(var13.image, ResourceLoader.getWidth(var13.image.id), ResourceLoader.getHeight(var13.image.id));
                     }

                     GameScreen.showFloatingText(Strings.itemAddedText, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.spriteHeight, (byte)2, (Sprite)var9, 0);
                  }
               }

               Player.refreshSlots();
            }

            // The flag is cleared and rebuilt from the whole list. It stays set only if some item
            // with use type -1 is not of class 3, or if the current time is still below the VIP
            // value.
            if(Player.dead) {
               Player.dead = false;

               for(int var10 = 0; var10 < Player.skillList.size(); ++var10) {
                  Item var11;
                  if((var11 = (Item)Player.skillList.get(var10)).useType == -1) {
                     if(var11.itemClass != 3) {
                        Player.dead = true;
                        break;
                     }

                     if(TimeSource.now < Player.vipFlag) {
                        Player.dead = true;
                        break;
                     }
                  }
               }
            } else if(var3.useType == -1) {
               Player.dead = true;
            }
         }

         short var14;
         Item var15;
         // Mode 2 updates only the quantity of an item that is already known. An unknown id leaves
         // the quantity unread.
         if(var2 == 2 && (var15 = Item.findById(var14 = var1.reader().readShort())) != null) {
            var15.quantity = var1.reader().readShort();
         }

         // Mode 3 clears every slot on every bar that points at the item before it drops the item
         // from the list. No slot is left holding a removed item.
         if(var2 == 3) {
            short var12 = var1.reader().readShort();
            Slot var19;
            Item var20 = Item.findById(var12);

            for(int var17 = 0; var17 < Player.itemSlots.length; ++var17) {
               for(int var18 = 0; var18 < Player.itemSlots[var17].length; ++var18) {
                  if((var19 = Player.itemSlots[var17][var18]).entry != null && var19.entry.itemId == var12) {
                     var19.entry = null;
                  }
               }
            }

            Player.skillList.remove(var20);
            Player.refreshSlots();
            return;
         }
      } catch (Exception var21) {
         Exception var9 = var21;
         var21.printStackTrace();
      }
   }

   public final void handleEntityList(Packet2 var1) {
      try {
         byte var2;
         EntityInfo var3;
         // Mode 0 is an incoming friend invite and is shown as a request.
         if((var2 = var1.reader().readByte()) == 0) {
            EntityInfo.showRequest(var1.reader().readShort(), (byte)0, var1.reader().readUTF(), Strings.friendInviteText, 0, 0);
            return;
         }

         // Mode 1 removes the first friend with a matching id. An unknown id is ignored.
         if(var2 == 1) {
            int var6 = var1.reader().readInt();

            for(int var4 = 0; var4 < Player.friendList.size(); ++var4) {
               var3 = (EntityInfo)Player.friendList.get(var4);
               if(var3.entityId == var6) {
                  Player.friendList.remove(var3);
                  return;
               }
            }

            return;
         }

         // Mode 2 replaces the whole list. Entries that failed to parse come back null and are
         // skipped, so the list can be shorter than the count.
         if(var2 == 2) {
            ObjectList var7 = new ObjectList();
            byte var5 = var1.reader().readByte();

            for(int var8 = 0; var8 < var5; ++var8) {
               EntityInfo var9;
               if((var9 = readPlayerInfo2(var1)) != null) {
                  var7.add(var9);
               }
            }

            Player.friendList = var7;
            Navigator.opened = true;
            Navigator.getInstance().list = Player.friendList;
            Navigator.getInstance().refresh();
            // The skip flag suppresses showing the navigator exactly once and is always reset
            // afterwards.
            if(!Session.skipNext) {
               Navigator.getInstance().show(Game.display);
            }

            Session.skipNext = false;
            return;
         }

         if(var2 == 3 && (var3 = readPlayerInfo2(var1)) != null) {
            Player.friendList.add(var3);
            return;
         }
      } catch (Exception var10) {
         Exception var2 = var10;
         var10.printStackTrace();
      }
   }

   public final void handleDialogOpen(Packet2 var1) {
      try {
         byte var2 = var1.reader().readByte();
         String var3 = var1.reader().readUTF();
         byte var4 = var1.reader().readByte();
         ObjectList var5 = new ObjectList();
         byte var8 = var1.reader().readByte();

         for(int var6 = 0; var6 < var8; ++var6) {
            Object var7 = null;
            EntityInfo var10;
            // The entry format depends on the dialog type and must match what the server wrote.
            // Type 9 entries include appearance and guild data.
            if(Battle.usesShortEntries(var2)) {
               var10 = readShortPlayerInfo(var1);
            } else if(var2 == 9) {
               var10 = readPlayerWithStats(var1);
            } else {
               var10 = readPlayerInfo2(var1);
            }

            if(var10 != null) {
               var5.add(var10);
            }
         }

         // Type 2 opens a dialog screen, type 9 opens a screen state, and every other type opens a
         // battle. Only dialogs and battles are made non-closable.
         if(var2 == 2) {
            DialogScreen.instance = new DialogScreen(var2, var5, var3, var4);
            DialogScreen.instance.show(Game.display);
            DialogScreen.instance.closable = false;
         } else if(var2 == 9) {
            ScreenState.instance = new ScreenState(var5, (byte)0, (byte)0);
            ScreenState.instance.show(Game.display);
         } else {
            Battle.instance = new Battle(var2, var5, var3, var4);
            Battle.instance.show(Game.display);
            Battle.instance.closable = false;
         }
      } catch (Exception var9) {
         Exception var11 = var9;
         var9.printStackTrace();
      }
   }

   /**
    * On a read error this returns the partly filled entry, or null if the id itself failed.
    * Nothing here rewinds the stream.
    */
   private static EntityInfo readPlayerInfo2(Packet2 var0) {
      EntityInfo var1 = null;

      try {
         int var2 = var0.reader().readInt();
         var1 = new EntityInfo(var2);
         var1.name = var0.reader().readUTF();
         // The player counts as self only when the name exactly equals the local player's display
         // name.
         if(var1.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
            var1.isSelf = true;
         }

         var1.level = var0.reader().readShort();
         var1.headPart = var0.reader().readShort();
         var1.bodyPart = var0.reader().readShort();
         var1.legPart = var0.reader().readShort();
         var1.state = var0.reader().readByte();
         var1.note = var0.reader().readUTF();
         var1.iconId = var0.reader().readShort();
      } catch (Exception var3) {
         Exception var4 = var3;
         var3.printStackTrace();
      }

      return var1;
   }

   private static EntityInfo readPlayerWithStats(Packet2 var0) {
      EntityInfo var1 = null;

      try {
         int var2 = var0.reader().readInt();
         var1 = new EntityInfo(var2);
         var1.name = var0.reader().readUTF();
         if(var1.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
            var1.isSelf = true;
         }

         short var3 = var0.reader().readShort();
         short var4 = var0.reader().readShort();
         short var5 = var0.reader().readShort();
         short var6 = var0.reader().readShort();
         short var7 = var0.reader().readShort();
         short var8 = var0.reader().readShort();
         EntityInfo var10000 = var1;
         var1.fighter = new Fighter();
         var10000.fighter.setHeadId((short)var3);
         var10000.fighter.setBodyId((short)var4);
         var10000.fighter.legId = (short)var5;
         var10000.fighter.animA = (short)var6;
         var10000.fighter.animB = (short)var7;
         var10000.fighter.animC = (short)var8;
         var1.fighter.guildId = var0.reader().readInt();
         var1.fighter.clanId = var0.reader().readInt();
      } catch (Exception var9) {
         Exception var10 = var9;
         var9.printStackTrace();
      }

      return var1;
   }

   private static EntityInfo readShortPlayerInfo(Packet2 var0) {
      EntityInfo var1 = null;

      try {
         // Here the id is sent as a short rather than an int, and the name passes through the text
         // decoder.
         short var2 = var0.reader().readShort();
         var1 = new EntityInfo(var2);
         var1.name = GameMidlet.decodeText(var0.reader().readUTF());
         var1.note = var0.reader().readUTF();
         var1.typeId = var0.reader().readShort();
         var1.iconId = var0.reader().readShort();
      } catch (Exception var4) {
         Exception var5 = var4;
         var4.printStackTrace();
      }

      return var1;
   }

   public static void handleServerInfo(Packet2 var0) {
      try {
         byte var1 = var0.reader().readByte();
         String var2 = GameMidlet.decodeText(var0.reader().readUTF());
         byte var3 = var0.reader().readByte();
         ServerInfo var4 = new ServerInfo(var2, var1);
         ServerStatus var5 = null;
         // The server kind picks the status table. Any kind other than 0 or 1 leaves the status
         // null.
         if(var1 == 0) {
            var5 = BaseHandler.primaryStatus(var3);
         }

         if(var1 == 1) {
            var5 = BaseHandler.secondaryStatus(var3);
         }

         var4.setStatus(var5);

         // the trailing count is optional
         try {
            var4.playerCount = var0.reader().readShort();
         } catch (Exception var6) {
         }

         ServerList.add(var4);
         (new StringBuffer()).append("vao day info server info=").append(var2).toString();
      } catch (Exception var7) {
      }
   }

   /**
    * Each data set arrives as a version short in a fixed order. A mismatch asks the server for
    * fresh data, and a match reloads the saved copy. Every short must be read, even an unused one,
    * or all the later versions shift.
    */
   public static void handleDataSync(Packet2 var0) {
      try {
         short var1 = var0.reader().readShort();
         short var2 = var0.reader().readShort();
         // While the game is frozen, only the monster and potion sets are skipped. The rest are
         // still checked.
         if(!Game.frozen) {
            if(var1 != ClientState.monsterVersion) {
               ClientState.getInstance().requestData((byte)15);
            } else {
               DataInputStream var3;
               MonsterData.load(var3 = DataSaver.openStream("dataMon"), false);
            }

            if(var2 != ClientState.potionVersion) {
               ClientState.getInstance().requestData((byte)28);
            } else {
               DataInputStream var4;
               PotionData.load(var4 = DataSaver.openStream("dataPotion"), false, (byte)4);
            }
         } else {
            Connection.skipLoad = true;
         }

         short var6;
         if((var6 = var0.reader().readShort()) != ClientState.attributeVersion) {
            ClientState.getInstance().requestData((byte)2);
         } else {
            DataInputStream var7;
            Actor.load(var7 = DataSaver.openStream("dataAttri"), false);
         }

         // This version is read only to advance the stream.
         var0.reader().readShort();
         short var5;
         if((var5 = var0.reader().readShort()) != ClientState.mapNameVersion) {
            ClientState.getInstance().requestData((byte)6);
         } else {
            DataInputStream var15;
            Flags2.load(var15 = DataSaver.openStream("dataNameMap"), false);
         }

         if((var5 = var0.reader().readShort()) != ClientState.potionQuestVersion) {
            ClientState.getInstance().requestData((byte)7);
         } else {
            DataInputStream var16;
            PotionQuestData.load(var16 = DataSaver.openStream("dataNamePotionquest"), false);
         }

         // This version is also read only to keep the position.
         var0.reader().readShort();
         if((var5 = var0.reader().readShort()) != ClientState.imageVersion) {
            // A version of -1 means no images were cached yet, so there is nothing to clear. The
            // new version is saved either way.
            if(ClientState.imageVersion != -1) {
               GameMidlet.clearImageCache();
            }

            ClientState.imageVersion = var5;
            DataSaver.saveVersion(var5, "VerdataImageSave");
         }

         if((var5 = var0.reader().readShort()) != ClientState.upgradeVersion) {
            ClientState.getInstance().requestData((byte)12);
         } else {
            DataInputStream var17;
            UpgradeData.load(var17 = DataSaver.openStream("dataUpgradeSave"), false);
         }

         if((var5 = var0.reader().readShort()) != ClientState.clanPotionVersion) {
            ClientState.getInstance().requestData((byte)29);
         } else {
            DataInputStream var18;
            PotionData.load(var18 = DataSaver.openStream("dataPotionClan"), false, (byte)8);
         }

         Painter.loaded = true;
         Game.refreshData();
         // After the sync, the screen that was waiting continues. The map screen resubmits its
         // name and password fields.
         if(Game.currentScreen == Game.mapScreen) {
            Game.mapScreen.submit(false, (byte)0, Game.mapScreen.nameField.getText(), Game.mapScreen.passwordField.getText());
         } else if(Game.currentScreen == Game.commandScreen) {
            ScreenCommands.refresh(true);
         }

      } catch (Exception var9) {
         Exception var8 = var9;
         var9.printStackTrace();
      }
   }

   public static void handleDialogMenu(Packet2 var0) {
      try {
         byte var1 = var0.reader().readByte();
         short var2 = -1;
         // Only type 21 carries the extra short. The rule flag discards its value after it is
         // read, so the stream stays in step.
         if(var1 == 21) {
            var2 = var0.reader().readShort();
         }

         if(GameScreen.ruleH) {
            var2 = -1;
         }

         String var3 = var0.reader().readUTF();
         String var4 = var0.reader().readUTF();
         byte var5;
         DialogOption[] var6 = new DialogOption[var5 = var0.reader().readByte()];

         for(int var7 = 0; var7 < var5; ++var7) {
            byte var8 = var0.reader().readByte();
            String var9 = var0.reader().readUTF();
            short var10 = var0.reader().readShort();
            int var11 = var0.reader().readInt();
            byte var12 = var0.reader().readByte();
            // Option ids are their positions, 0 to count-1. The int value is set after
            // construction.
            var6[var7] = new DialogOption((short)var7, var8, var9, 0, 0, var10, var12);
            var6[var7].value = var11;
         }

         DialogMenu var14 = new DialogMenu();
         DialogOption var13;
         // Types 23 and 24 do not open a menu. They attach the options as children of one option
         // placed at the player's position.
         if(var1 == 23) {
            (var13 = new DialogOption((short)-1, (byte)4, Strings.menuTitle, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, (short)325, (byte)4)).children = var6;
            GameScreen.addOption(var13);
         } else if(var1 == 24) {
            (var13 = new DialogOption((short)-1, (byte)4, Strings.menuTitle, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, (short)326, (byte)4)).children = var6;
            GameScreen.addOption(var13);
         } else if(var1 == 22) {
            var14.setup(var1, var3, var4, var6, var2, GameScreen.localPlayer);
            Game.activeDialog = var14;
         } else {
            var14.setup(var1, var3, var4, var6, var2);
            Game.openDialog(var14);
         }
      } catch (Exception var15) {
         Exception var1 = var15;
         var15.printStackTrace();
      }
   }

   public static void handleNotice(Packet2 var0) {
      try {
         byte var1;
         if((var1 = var0.reader().readByte()) != 0) {
            return;
         }

         short var2 = var0.reader().readShort();
         String var3 = var0.reader().readUTF();
         short var4 = var0.reader().readShort();
         byte var5 = 0;
         // The trailing byte is optional and defaults to 0.
         if(var0.reader().available() > 0) {
            var5 = var0.reader().readByte();
         }

         EntityInfo.showRequest(var2, (byte)3, var3, Strings.noticeTitle, var4, var5);
      } catch (Exception var6) {
         Exception var1 = var6;
         var6.printStackTrace();
      }
   }

   public static void handleCharUpdate(Packet2 var0) {
      try {
         byte var1 = var0.reader().readByte();
         short var2 = var0.reader().readShort();
         short var3 = var0.reader().readShort();
         byte var4 = var0.reader().readByte();
         short var5 = var0.reader().readShort();
         short var6 = var0.reader().readShort();
         int var7 = var0.reader().readInt();
         byte var8 = var0.reader().readByte();
         byte var9 = var0.reader().readByte();
         Fighter var13;
         // Mode 1 also sets state on the caster, but never when the caster is the local player.
         if(var1 == 1 && (var13 = Fighter.find((int)var3, var4)) != null && var13 != GameScreen.localPlayer) {
            var13.setState((byte)1, var6, (short)0);
         }

         BuffEffect var10 = new BuffEffect(var2);
         var10.setDuration(var7);
         var10.slotIndex = var5;
         ObjectList var11 = new ObjectList();

         short var14;
         for(int var12 = 0; var12 < var9; ++var12) {
            Fighter var15;
            // All targets share one buff object. A target id that is not found is skipped, so only
            // found fighters get the buff.
            if((var15 = Fighter.find((int)(var14 = var0.reader().readShort()), var8)) != null) {
               var11.add(var15);
               if(var15 == GameScreen.localPlayer) {
                  // Only the local player's entry carries the attribute list. For other targets it
                  // is absent.
                  byte var17 = var0.reader().readByte();

                  for(int var16 = 0; var16 < var17; ++var16) {
                     InventorySlot var18 = new InventorySlot(var0.reader().readByte(), var0.reader().readShort());
                     (new StringBuffer()).append("info.id=").append(var18.attrId).append(" value=").append(var18.value).toString();
                     var10.infoAttBuffs.add(var18);
                  }
               }

               // Buff type 2057 also adds status 3, using the buff's amount.
               if(var10.typeId == 2057) {
                  var15.addStatus((short)3, var10.amount);
               }

               var15.addBuff(var10);
            }
         }

         // Mode 3 gives the buff an area with a centre and a range, and every found target takes a
         // hit.
         if((var14 = var0.reader().readByte()) == 3) {
            short var19 = var0.reader().readShort();
            short var20 = var0.reader().readShort();
            short var21 = var0.reader().readShort();
            var10.hasArea = true;
            var10.areaX = var19;
            var10.areaY = var20;
            var10.areaRange = var21;

            for(int var22 = 0; var22 < var11.size(); ++var22) {
               Fighter var23;
               (var23 = (Fighter)var11.get(var22)).applyHit();
            }
         }
      } catch (Exception var24) {
         Exception var1 = var24;
         var24.printStackTrace();
      }
   }

   public static void handleMapEnter(Packet2 var0) {
      try {
         // The world and map are cleared before any position is read, so the new coordinates are
         // applied to an empty map.
         Connection.frame = 0;
         Game.gameWorld.clear();
         Game.tileMap.prevState = Game.tileMap.state;
         GameScreen.clearMap();
         Game.gameWorld.mode = var0.reader().readByte();
         byte var1 = var0.reader().readByte();
         GameScreen.localPlayer.pendingAction = null;
         GameScreen.localPlayer.posX = var0.reader().readShort();
         GameScreen.localPlayer.posY = var0.reader().readShort();
         GameScreen.localPlayer.hp = var0.reader().readInt();
         GameScreen.localPlayer.mp = var0.reader().readInt();
         GameScreen.localPlayer.maxHp = var0.reader().readInt();
         GameScreen.localPlayer.maxMp = var0.reader().readInt();
         Connection.mapType = var0.reader().readByte();
         Connection.timeout = var0.reader().readShort();
         // The ready flag is set only after every field has been read. A short packet aborts
         // before entering the map.
         Connection.ready = true;
         Game.display.enterMap(var1);
      } catch (Exception var2) {
      }
   }

   public static void handleWearingSlots(Packet2 var0) {
      try {
         short var1 = var0.reader().readShort();
         byte var2 = var0.reader().readByte();
         Fighter var4;
         (var4 = Fighter.find((int)var1, (byte)0)).wearSlots = new short[var2];

         for(int var3 = 0; var3 < var2; ++var3) {
            var4.wearSlots[var3] = var0.reader().readShort();
         }
      } catch (Exception var5) {
      }
   }

   public static void handleByteBlob(Packet2 var0) {
      try {
         byte var1;
         byte[] var2 = new byte[var1 = var0.reader().readByte()];

         for(int var3 = 0; var3 < var1; ++var3) {
            var2[var3] = var0.reader().readByte();
         }

         ByteBlob var4;
         (var4 = new ByteBlob()).setData(var2, (byte)0);
         Game.openDialog(var4);
      } catch (Exception var5) {
      }
   }

   public static void handleLogout(Packet2 var0) {
      try {
         byte var1;
         if((var1 = var0.reader().readByte()) != 0) {
            return;
         }

         String var2 = var0.reader().readUTF();
         Game.mapScreen.step = 0;
         Game.mapScreen.reset();
         Game.showMessage(var2);
      } catch (Exception var3) {
      }
   }

   public static void handleStatusUpdate2(Packet2 var0) {
      try {
         short var1 = var0.reader().readShort();

         for(int var2 = 0; var2 < ListCharScreen.charList.size(); ++var2) {
            Fighter var3 = (Fighter)ListCharScreen.charList.get(var2);
            if(var3.charId == var1) {
               // Only the character with a matching id consumes bytes. The time int is present
               // only when the flag is non-zero.
               var3.buffFlag = var0.reader().readByte();
               if(var3.buffFlag != 0) {
                  var3.buffTime = (long)var0.reader().readInt();
               } else {
                  var3.buffTime = 0L;
               }
            }
         }
      } catch (Exception var4) {
      }
   }

   public static void handleItemRemove(Packet2 var0) {
      try {
         short var1;
         Fighter var2;
         // only characters outside the visible area are reset
         if((var2 = Fighter.find((int)(var1 = var0.reader().readShort()), (byte)1)) == null || var2.posX >= Arena.rect.x && var2.posX <= Arena.rect.x + Layout.width) {
            return;
         }

         // The reset sets MP to 0 and drops the target.
         var2.mp = 0;
         var2.setTarget((Fighter)null);
      } catch (Exception var3) {
      }
   }
}
