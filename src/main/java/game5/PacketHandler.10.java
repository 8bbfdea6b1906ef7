/*
 * Packet handlers that read fields from a packet's data stream in a fixed order and apply them to
 * shared game state such as World, Game, MapData and the open dialogs. Each read consumes bytes,
 * so the order of reads in every handler must match the packet layout exactly. Each handler wraps
 * its reads in a try block, so a short or malformed packet stops that handler partway, either
 * silently or with a printed stack trace. Only map loading uses instance state: requestLoadMapData
 * either calls enterMap at once or stores the packet and map id for a later entry.
 */
package game5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends PacketHandlerBase {
   /**
    * Holds the map packet when its resources were still missing; its stream has already been read
    * past the map id, so the fields left are the ones enterMap reads.
    */
   public Packet pendingLoad = null;
   public short pendingMapId = 0;
   /**
    * Reset to zero each time a map load is requested.
    */
   public static byte timerCount;
   /**
    * Set to true when a map load is deferred because resources are missing.
    */
   public static boolean ready;
   public static int counter;
   /**
    * Set to 30 each time map data arrives in handleDataUpdate.
    */
   public static int reloadDelay;
   public static byte activeTab;

   /**
    * Action 0 applies an effect to an actor, and action 1 marks an actor's effect as ended; other
    * action values are ignored. Any read failure is swallowed silently.
    */
   public static void handleActorEffect(Packet packet) {
      try {
         byte action = packet.data().readByte();
         if (action == 0) {
            short effectId = packet.data().readShort();
            short actorId = packet.data().readShort();
            short duration = packet.data().readShort();
            byte level = packet.data().readByte();
            Actor actor = Actor.findById(actorId);
            // Effects for actors that are not in the world yet are queued rather than dropped.
            if (actor == null) {
               // the actor is not known yet, keep the effect until it appears
               World.addPendingEffect(new PendingEffect(effectId, actorId, duration, level));
               return;
            }

            actor.applyEffect(effectId, duration, level);
            return;
         }

         if (action != 1) {
            return;
         }

         // This short is read and discarded; it still has to be consumed so that the next read
         // lands on the actor id.
         packet.data().readShort();
         Actor actor = Actor.findById(packet.data().readShort());
         if (actor == null) {
            return;
         }

         actor.effectEnded = true;
      } catch (Exception exception) {
      }
   }

   /**
    * The option count is a signed byte, so a count above 127 reads as negative and the array
    * allocation throws; that exception is caught and printed, and no dialog is created.
    */
   public static void handleChoiceDialog(Packet packet) {
      try {
         short dialogId = packet.data().readShort();
         String title = packet.data().readUTF();
         String[] options = new String[packet.data().readByte()];

         for (int i = 0; i < options.length; ++i) {
            options[i] = packet.data().readUTF();
         }

         // The dialog id is passed through so that the chosen option can be matched to this
         // request.
         Game.choiceDialog = Game.createChoiceDialog(options, title, dialogId);
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   /**
    * Only a flag byte comes from the packet; the title, text and button labels all come from Text.
    * A new command and dialog are built on every call.
    */
   public static void handleNotice(Packet packet) {
      try {
         byte extra = packet.data().readByte();
         Notice.okCommand = new Command(Text.confirmLabel, 3, Game.listener);
         Notice.dialog = new NoticeDialog();
         Notice.dialog.setup(Text.noticeTitle, Text.noticeText, (short) 0, Notice.okCommand, Text.closeLabel);
         if (extra == 1) {
            Notice.dialog.addLine(Text.noticeExtra);
         }

         Game.showDialog(Notice.dialog);
      } catch (Exception exception) {
      }
   }

   public final void requestLoadMapData(Packet packet) {
      try {
         timerCount = 0;
         // The current map id is saved as the previous one before anything else, even when entry
         // is deferred below.
         Game.mapState.previousMapId = Game.mapState.mapId;
         short mapId = packet.data().readShort();
         // When resources are missing, the packet is kept with its stream positioned after the map
         // id, and enterMap is not called here.
         if (needsResources(mapId)) {
            // the map is entered later, once its resources are there
            this.pendingMapId = mapId;
            this.pendingLoad = packet;
            ready = true;
            return;
         }

         this.enterMap(packet, mapId);
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   /**
    * Reads the rest of a map-entry packet: zone, channel, player position and stats, an NPC flag,
    * map type, ambient settings, and arena data for map type 3. The screen and world are cleared
    * first, so they stay cleared even if the map info is missing and the method returns early.
    */
   public final void enterMap(Packet packet, short mapId) {
      try {
         Game.mapScreen.clear();
         World.clear();
         // Map info is cached under the decimal string of the id, for example map 42 under "42".
         MapInfo info = (MapInfo) MapInfo.cache.get(new StringBuffer().append(mapId).toString());
         if (info == null) {
            // The packet is left unread here, so its remaining fields are not applied on this
            // call.
            Requests.getInstance().requestMapInfo(mapId);
            return;
         }

         Game.mapState.mapId = mapId;
         Hud.mapTitle = "";
         Game.mapScreen.zoneId = packet.data().readByte();
         byte channel = packet.data().readByte();
         World.player.target = null;
         World.player.x = packet.data().readShort();
         World.player.y = packet.data().readShort();
         // The destination is set to the new position so the player does not walk on toward a
         // point on the old map.
         World.player.destX = World.player.x;
         World.player.destY = World.player.y;
         World.player.maxHp = packet.data().readInt();
         World.player.hp = packet.data().readInt();
         World.player.maxMp = packet.data().readInt();
         World.player.mp = packet.data().readInt();
         byte withNpcs = packet.data().readByte();
         // This check still sees the type of the map being left, because the new type is read only
         // at the next statement; it clears the arena flag or restores the normal view when
         // leaving such maps.
         if (MapData.mapType == 3) {
            World.player.inArena = false;
         } else if (MapData.mapType == 4) {
            ViewMode.set(ViewMode.normal);
         }

         // The new map type is stored and tested in one step; a type-1 map starts a 60-tick fade
         // when shouldFade allows it.
         if ((MapData.mapType = packet.data().readByte()) == 1 && shouldFade()) {
            World.fadeTicks = 60;
         }

         // With the flag at 1, the NPC list is rebuilt from the cached map info. With 0, NPCs are
         // hidden. Any other value leaves npcsVisible as it was.
         if (withNpcs == 1) {
            MapData.npcsVisible = true;
            Game.mapState.setTileset(info.tileset);
            Game.mapScreen.safeZone = info.safeZone;
            MapData.npcs.clear();
            // maps 157, 159 and 161 start without their NPCs
            if (Game.mapState.mapId != 157 && Game.mapState.mapId != 159 && Game.mapState.mapId != 161) {
               for (int i = 0; i < info.npcs.size(); ++i) {
                  NpcSpawn spawn = (NpcSpawn) info.npcs.get(i);
                  MapData.npcs.add(spawn);
               }
            }
         }

         if (withNpcs == 0) {
            MapData.npcsVisible = false;
            if (MapData.mapType == 5) {
               setBattleMode(false);
            } else if (MapData.mapType == 8) {
               EventMap.enter();
            }
         }

         // The map view size always comes from the cached info, whatever the flag says.
         MapView.width = info.width;
         MapView.height = info.height;
         MapView.dirty = true;
         if (withNpcs == 1) {
            Game.mainScreen.setChannel(channel);
         }

         byte ambientType = packet.data().readByte();
         byte ambientLevel = packet.data().readByte();
         MapView.style = packet.data().readByte();
         // A negative ambient type, or the low-graphics setting, leaves no ambient effect.
         if (ambientType >= 0 && !Game.lowGraphics) {
            World.ambientEffect = new AmbientEffect(ambientType, ambientLevel);
         } else {
            World.ambientEffect = null;
         }

         // Arena maps send the ready reply first and then read slotCount pairs of bytes; for
         // example, 3 slots read 6 bytes into a 3 by 2 matrix, followed by the caption.
         if (MapData.mapType == 3) {
            Requests.getInstance().sendArenaReady((byte) 0);
            Style.current = Style.arena;
            byte slotCount = packet.data().readByte();
            Actor.arenaSlots = ArrayUtil.newByteMatrix(slotCount, 2);

            for (int i = 0; i < slotCount; ++i) {
               for (int j = 0; j < 2; ++j) {
                  Actor.arenaSlots[i][j] = packet.data().readByte();
               }
            }

            Style.caption = packet.data().readUTF();
         }

         Hud.mapTitle = info.title;
         // Type-4 maps put the player on a vehicle built from their current body, position and
         // direction; the vehicle effect is added only without low graphics.
         if (MapData.mapType == 4) {
            World.player.vehicle = new Vehicle(World.player.bodyId, World.player.x, World.player.y, 0, (byte) World.player.direction);
            World.player.setAction(4, 3);
            World.player.state = 4;
            if (!Game.lowGraphics) {
               World.vehicleEffect = new AmbientEffect((byte) 4, (byte) 0);
               return;
            }

            return;
         }

         // The vehicle is removed only on maps with visible NPCs that are not of type 5; other
         // maps keep the player's current vehicle and action.
         if (!MapData.npcsVisible || MapData.mapType == 5) {
            return;
         }

         World.player.vehicle = null;
         World.player.setAction(7, 7);
         World.vehicleEffect = null;
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   public static void handleHudStatus(Packet packet) {
      try {
         Hud.setStatus(packet.data().readByte());
      } catch (Exception exception) {
      }
   }

   /**
    * Action 0 builds and shows a new entry list, and action 1 changes the status of one existing
    * entry; other actions are ignored.
    */
   public static void handleEntryList(Packet packet) {
      try {
         byte action = packet.data().readByte();
         if (action == 0) {
            String title = packet.data().readUTF();
            byte count = packet.data().readByte();
            ObjectList entries = new ObjectList();

            for (int i = 0; i < count; ++i) {
               // Java evaluates constructor arguments from left to right, so the fields are read
               // in the order two strings, two ints, a short and a byte.
               entries.add(new ListEntry(packet.data().readUTF(), packet.data().readUTF(), packet.data().readInt(), packet.data().readInt(),
                     packet.data().readShort(), packet.data().readByte()));
            }

            Game.showDialog(Game.createEntryList(title, entries));
            return;
         }

         if (action != 1) {
            return;
         }

         byte index = packet.data().readByte();
         // A negative or out-of-range index ends the handler without reading the status byte.
         if (EntryListDialog.entries == null || index < 0 || index >= EntryListDialog.entries.size()) {
            return;
         }

         ((ListEntry) EntryListDialog.entries.get(index)).status = packet.data().readByte();
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   /**
    * Each line starts with a type byte: types 0 and 2 carry two strings, type 1 carries four, and
    * any other type carries none. A color byte follows in every case.
    */
   public static void handleMessages(Packet packet) {
      try {
         ObjectList lines = new ObjectList();
         byte count = packet.data().readByte();

         for (int i = 0; i < count; ++i) {
            MessageLine line = new MessageLine();
            line.type = packet.data().readByte();
            if (line.type != 0 && line.type != 2) {
               if (line.type == 1) {
                  line.texts = new String[4];
                  line.texts[0] = packet.data().readUTF();
                  line.texts[1] = packet.data().readUTF();
                  line.texts[2] = packet.data().readUTF();
                  line.texts[3] = packet.data().readUTF();
               }
            } else {
               line.texts = new String[2];
               line.texts[0] = packet.data().readUTF();
               line.texts[1] = packet.data().readUTF();
            }

            line.color = packet.data().readByte();
            lines.add(line);
            Game.showDialog(Game.createMessageDialog(lines));
         }
      } catch (Exception exception) {
      }
   }

   /**
    * Reads an effect set made of partCount parts, each with an id and two signed-byte values
    * (range -128 to 127), and stores it in the cache under the decimal string of the set id.
    */
   public static void handleEffectSet(Packet packet) {
      try {
         short setId = packet.data().readShort();
         byte partCount = packet.data().readByte();
         EffectSet set = new EffectSet(partCount);

         for (int i = 0; i < set.parts.length; ++i) {
            set.parts[i] = new EffectPart();
            set.parts[i].id = packet.data().readShort();
            set.parts[i].x = packet.data().readByte();
            set.parts[i].y = packet.data().readByte();
         }

         EffectCache.sets.put(new StringBuffer().append(setId).toString(), set);
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   /**
    * The icon is reset to 0 first and then chosen from the status byte. Status 1 gives icon 6, and
    * 2 or 3 give icon 1. Anything above 10 keeps 0, and every other value, including 0 and
    * negatives, gives 4. For example, status 7 gives 4 and status 12 gives 0.
    */
   public static void handleActorStatus(Packet packet) {
      try {
         Actor actor = Actor.find(packet.data().readShort(), (byte) 0);
         if (actor == null) {
            return;
         }

         actor.statusIcon = 0;
         // The value is read before the status byte because it comes first in the packet.
         actor.statusValue = packet.data().readInt();
         byte status = packet.data().readByte();
         if (status == 1) {
            actor.statusIcon = 6;
            return;
         }

         if (status == 2 || status == 3) {
            actor.statusIcon = 1;
            return;
         }

         if (status > 10) {
            return;
         }

         actor.statusIcon = 4;
      } catch (Exception exception) {
      }
   }

   /**
    * The title is read for every kind. Kind 0 shows an accept/cancel menu, kind 1 an item dialog,
    * and kind 2 a plain message on the main screen.
    */
   public static void handleMenu(Packet packet) {
      try {
         byte kind = packet.data().readByte();
         String title = packet.data().readUTF();
         if (kind == 0) {
            ObjectList options = new ObjectList();
            options.add(MenuItem.accept);
            options.add(MenuItem.cancel);
            Game.showMenu(title, options, true);
            return;
         }

         if (kind == 1) {
            ObjectList items = new ObjectList();
            byte count = packet.data().readByte();

            for (int i = 0; i < count; ++i) {
               byte type = packet.data().readByte();
               String name = packet.data().readUTF();
               short imageId = packet.data().readShort();
               // The loop index is stored as the item's second value, which ties each shown item
               // to its position in the packet.
               Item item = new Item(type, (short) i, imageId, (short) 0, (byte) 0, (byte) 0);
               item.name = name;
               items.add(item);
            }

            ItemDialog dialog = new ItemDialog();
            dialog.setup(title, items, null, true);
            Game.showItemDialog(dialog);
            return;
         }

         if (kind != 2) {
            return;
         }

         if (Game.currentScreen != Game.mainScreen) {
            Game.mainScreen.activate();
         }

         Game.showMessage(title);
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   public static void handleActorRank(Packet packet) {
      try {
         Actor actor = Actor.find(packet.data().readShort(), (byte) 2);
         // The rank byte is read before the null check, so it is consumed even when the actor is
         // unknown.
         byte rank = packet.data().readByte();
         if (actor == null) {
            return;
         }

         actor.rank = rank;
         actor.updateRank();
      } catch (Exception exception) {
      }
   }

   public static void handleActorEmote(Packet packet) {
      try {
         // Arguments are read left to right: the actor id short first, then the type byte.
         Actor actor = Actor.find(packet.data().readShort(), packet.data().readByte());
         short emote = packet.data().readShort();
         if (actor == null) {
            return;
         }

         actor.emote = emote;
         // The current tick is recorded with the emote so its display can be timed from now.
         actor.emoteTime = Game.ticks;
      } catch (Exception exception) {
      }
   }

   public static void handleActorPart(Packet packet) {
      try {
         Actor actor = Actor.find(packet.data().readShort(), packet.data().readByte());
         if (actor == null) {
            return;
         }

         byte partType = packet.data().readByte();
         short part = packet.data().readShort();
         if (actor.id == World.player.id) {
            // debug line that is built but never shown
            new StringBuffer("vao chuannnnnnnnnnnnn ").append(partType).append("  part=").append(part).toString();
         }

         // Only part types 0 (head) and 6 (body) change the actor; other types are read and
         // ignored.
         if (partType == 0) {
            actor.headPart = part;
         }

         if (partType != 6) {
            return;
         }

         actor.setBodyPart(part);
      } catch (Exception exception) {
      }
   }

   /**
    * Action 2 builds the shop window and its tabs, actions 3 and 9 fill one tab with items, and
    * action 8 opens a slot dialog; other actions are ignored.
    */
   public final void handleShop(Packet packet) {
      try {
         byte action = packet.data().readByte();
         if (action == 2) {
            // The shop is centred horizontally and clamped to the left edge; for example, a width
            // of 240 with menuWidth 150 gives (240 - 280) / 2 = -20, which is clamped to 0.
            int left = (Display.width - (Layout.menuWidth + 130)) / 2;
            if (left < 0) {
               left = 0;
            }

            Game.shop = new ShopDialog(left, (byte) 0);
            ObjectList tabs = new ObjectList();
            // The tabs are added in the order 0, 1, 2, 5, 6, 3, and the shop button comes last.
            tabs.add(new ShopTab(Text.shopTab0, null, Game.shop, (byte) 0));
            Game.shop.setTabs(tabs);
            tabs.add(new ShopTab(Text.shopTab1, null, Game.shop, (byte) 1));
            tabs.add(new ShopTab(Text.shopTab2, null, Game.shop, (byte) 2));
            tabs.add(new ShopTab(Text.shopTab5, null, Game.shop, (byte) 5));
            tabs.add(new ShopTab(Text.shopTab6, null, Game.shop, (byte) 6));
            tabs.add(new ShopTab(Text.shopTab3, null, Game.shop, (byte) 3));
            Game.shopButton = new MenuItem(Text.shopButtonLabel, Style.font, (byte) 5, left);
            Game.shopButton.init();
            tabs.add(Game.shopButton);
            Game.shop.selectedTab = 0;
            Game.shop.setParent(Game.mainScreen);
            Game.shop.show();
            return;
         }

         if (action == 3) {
            // Item lists arriving before the shop was built are ignored and left unread.
            if (Game.shop == null) {
               return;
            }

            byte tab = packet.data().readByte();
            short count = packet.data().readShort();
            ObjectList items = new ObjectList();

            for (int i = 0; i < count; ++i) {
               Item item = readDetailedItem(packet);
               item.price = packet.data().readInt();
               // Each item is followed by its price, an int image key and a currency byte.
               item.loadImage(packet.data().readInt());
               item.currency = packet.data().readByte();
               items.add(item);
            }

            Game.shop.setItems(tab, items);
            return;
         }

         if (action == 8) {
            byte count = packet.data().readByte();
            byte[] slots = new byte[count];

            for (int i = 0; i < count; ++i) {
               slots[i] = 0;
            }

            SlotDialog dialog = new SlotDialog();
            dialog.setup(slots, (byte) 1);
            Game.showSlotDialog(dialog);
            return;
         }

         if (action == 9) {
            if (Game.shop == null) {
               return;
            }

            byte tab = packet.data().readByte();
            short count = packet.data().readShort();
            ObjectList items = new ObjectList();

            for (int i = 0; i < count; ++i) {
               byte type = packet.data().readByte();
               Item item;
               // Type 3 uses the detailed item layout, and every other type uses the catalog
               // layout. If readCatalogItem returns null, setting the price throws, and the caught
               // exception drops the rest of the list.
               if (type == 3) {
                  item = readDetailedItem(packet);
               } else {
                  item = readCatalogItem(packet, type);
               }

               item.price = packet.data().readInt();
               item.loadImage(packet.data().readInt());
               item.currency = packet.data().readByte();
               items.add(item);
            }

            Game.shop.setItems(tab, items);
         }
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   /**
    * The index, template id and amount are always read, whatever the type. Only types 4 and 7
    * build an item; other types, or any failure, give null.
    */
   private static Item readCatalogItem(Packet packet, byte type) {
      try {
         short index = packet.data().readShort();
         short templateId = packet.data().readShort();
         short amount = packet.data().readShort();
         Item item = null;
         if (type == 4) {
            ItemTemplate template = ItemTemplate.get(templateId);
            item = new Item(type, template.imageId, templateId);
            item.index = index;
            item.amount = amount;
            item.name = template.name;
            item.displayName = template.name;
            if (template.remoteImage) {
               // When the remote image cannot be loaded yet, the item is queued in pendingImages;
               // handleDataUpdate retries that queue after new item templates arrive.
               if (!item.loadImage(template.imageKey)) {
                  ItemTemplate.pendingImages.add(item);
               }
            } else {
               item.setImage(template.image);
            }
         } else if (type == 7) {
            // Items of type 7 are looked up by the decimal string of the template id in the item
            // cache.
            Item cached = (CachedItem) Item.cache.get(new StringBuffer().append(templateId).toString());
            item = new Item(type, cached.imageId, templateId);
            item.index = index;
            item.amount = amount;
            item.name = cached.name;
            item.displayName = cached.name;
            item.setImage(cached.image);
         }

         return item;
      } catch (Exception exception) {
         return null;
      }
   }

   /**
    * Actions 13 to 19 drive the craft dialog, and actions 8 to 12 drive the combine dialog. Both
    * write to the shared CraftSlots array. Status and step actions expect the matching dialog to
    * have been opened first; otherwise the resulting exception is caught and printed.
    */
   public static void handleCrafting(Packet packet) {
      try {
         byte action = packet.data().readByte();
         if (action == 13) {
            CraftDialog.instance = new CraftDialog((byte) 8);
            CraftDialog.instance.open(Game.mainScreen);
            return;
         }

         if (action == 14) {
            byte slot = packet.data().readByte();
            short itemId = packet.data().readShort();
            byte type = packet.data().readByte();
            short amount = packet.data().readShort();
            Item template = Item.create(type, itemId, Style.font);
            if (template != null) {
               byte quality = template.quality;
               // Items of any type other than 3 get quality 5 instead of the template's quality.
               if (type != 3) {
                  quality = 5;
               }

               Item slotItem = new Item(type, template.kind, template.imageId, amount, quality, template.grade);
               // The slot index comes from the packet; an index outside the array throws, and the
               // exception is caught.
               CraftSlots.slots[slot] = slotItem;
               return;
            }

            return;
         }

         if (action == 15) {
            for (int i = 0; i < CraftSlots.slots.length; ++i) {
               CraftSlots.slots[i] = null;
            }

            return;
         }

         if (action == 16) {
            Game.showMessage(packet.data().readUTF());
            return;
         }

         if (action == 17) {
            byte success = packet.data().readByte();
            String text = packet.data().readUTF();
            CraftDialog.instance.statusText = text;
            // A success byte of 1 shows the status in color 1; any other value uses color 3.
            if (success == 1) {
               CraftDialog.instance.statusColor = 1;
               return;
            }

            CraftDialog.instance.statusColor = 3;
            return;
         }

         if (action == 19) {
            byte step = packet.data().readByte();
            CraftDialog.instance.step = step;
            return;
         }

         if (action == 8) {
            CombineDialog.instance = new CombineDialog();
            CombineDialog.instance.init();
            CombineDialog.instance.open(Game.mainScreen);
            return;
         }

         if (action == 9) {
            byte slot = packet.data().readByte();
            short itemId = packet.data().readShort();
            byte type = packet.data().readByte();
            short amount = packet.data().readShort();
            // Type 104 items come from SpecialItems and always get quality 0.
            if (type == 104) {
               Item special = SpecialItems.get(itemId);
               Item slotItem = new Item(type, special.kind, special.imageId, amount, (byte) 0, special.grade);
               CraftSlots.slots[slot] = slotItem;
               return;
            }

            Item template = Item.create(type, itemId, Style.font);
            if (template != null) {
               byte quality = template.quality;
               if (type != 3) {
                  quality = 5;
               }

               Item slotItem = new Item(type, template.kind, template.imageId, amount, quality, template.grade);
               CraftSlots.slots[slot] = slotItem;
               return;
            }

            return;
         }

         if (action == 10) {
            for (int i = 0; i < CraftSlots.slots.length; ++i) {
               CraftSlots.slots[i] = null;
            }

            return;
         }

         if (action == 11) {
            Game.showMessage(packet.data().readUTF());
            return;
         }

         if (action != 12) {
            return;
         }

         byte success = packet.data().readByte();
         String text = packet.data().readUTF();
         CombineDialog.instance.statusText = text;
         if (success == 1) {
            CombineDialog.instance.statusColor = 1;
            return;
         }

         CombineDialog.instance.statusColor = 3;
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   /**
    * Action 2 fills the board's cells, action 3 resets and shows it, and action 1 closes the
    * current dialog.
    */
   public static void handleBoard(Packet packet) {
      try {
         byte action = packet.data().readByte();
         if (action == 2) {
            // The board is reset only when it is first created here, so cell updates to an
            // existing board keep its other state.
            if (Game.board == null) {
               Game.board = new BoardDialog();
               Game.board.reset();
            }

            byte count = packet.data().readByte();
            byte[] cells = new byte[count];

            for (int i = 0; i < count; ++i) {
               cells[i] = packet.data().readByte();
            }

            Game.board.setCells(cells);
            return;
         }

         if (action == 3) {
            if (Game.board == null) {
               Game.board = new BoardDialog();
            }

            Game.board.reset();
            Game.showDialog(Game.board);
            return;
         }

         if (action != 1) {
            return;
         }

         Game.closeDialog();
      } catch (Exception exception) {
      }
   }

   /**
    * The grid type is read on every call but is used only when a grid is created.
    */
   public static void handleGrid(Packet packet) {
      try {
         byte gridType = packet.data().readByte();
         byte action = packet.data().readByte();
         // Action 2 applies a partial update as pairs of a short id and a byte value, while action
         // 3 replaces every row; each row carries its own short length, so the rows may differ in
         // size.
         if (action == 2) {
            if (Game.grid == null) {
               Game.grid = new GridDialog(gridType);
               Game.grid.setRows((short[][]) null);
            }

            byte count = packet.data().readByte();
            short[] ids = new short[count];
            byte[] values = new byte[count];

            for (int i = 0; i < count; ++i) {
               ids[i] = packet.data().readShort();
               values[i] = packet.data().readByte();
            }

            Game.grid.update(ids, values);
            return;
         }

         if (action == 3) {
            if (Game.grid == null) {
               Game.grid = new GridDialog(gridType);
            }

            short rowCount = packet.data().readShort();
            short[][] rows = new short[rowCount][];

            for (int i = 0; i < rowCount; ++i) {
               short length = packet.data().readShort();
               rows[i] = new short[length];

               for (int j = 0; j < length; ++j) {
                  rows[i][j] = packet.data().readShort();
               }
            }

            Game.grid.setRows(rows);
            Game.showDialog(Game.grid);
            return;
         }

         if (action != 1) {
            return;
         }

         Game.closeDialog();
      } catch (Exception exception) {
      }
   }

   /**
    * The bytes left in the packet, as reported by available(), are copied into a separate stream,
    * so each loader reads only the payload after the kind byte.
    */
   public static void handleDataUpdate(Packet packet) {
      try {
         byte kind = packet.data().readByte();
         byte[] data = new byte[packet.data().available()];
         packet.data().read(data);
         ByteArrayInputStream stream = new ByteArrayInputStream(data);
         DataInputStream input = new DataInputStream(stream);
         if (kind == 4) {
            // Loading item templates is followed by a retry of images that readCatalogItem could
            // not load earlier.
            ItemTemplate.load(input, (byte) 4);
            ItemTemplate.loadPendingImages();
            return;
         }

         if (kind == 1) {
            SkillData.load(input);
            return;
         }

         if (kind == 98) {
            MapData.load(input);
            reloadDelay = 30;
            // The count of pending map updates goes down by one for each map data block received.
            MapData.pendingUpdates--;
            return;
         }

         if (kind == 97) {
            NpcData.load(input);
            return;
         }

         if (kind != 96) {
            return;
         }

         byte typeId = input.readByte();
         String typeName = input.readUTF();
         // The type name is stored under the decimal string of its id, and item labels are rebuilt
         // to pick it up.
         Item.typeNames.put(new StringBuffer().append(typeId).toString(), typeName);
         DetailedItem.reloadLabels();
      } catch (Exception exception) {
      }
   }

   public static void handleCode(Packet packet) {
      try {
         // The code is stored before submitCode is called, so it is in place when that request
         // runs.
         Game.receivedCode = packet.data().readUTF();
         Requests.getInstance().submitCode();
      } catch (Exception exception) {
      }
   }
}
