/*
 * Decodes server packets into client game state. Each handler reads a subtype byte from
 * reader.input() and then a fixed sequence of fields, so the read order must match the sender's
 * layout exactly. Decoded lists replace a static singleton (ObjectManager, ItemManager, MobManager
 * or ActionEvent) that is then started on Client.player, while other subtypes fill static id
 * tables on Player2 and Item or change effects on players found through GameScreen. Each handler
 * catches and prints its own exceptions, so a short or malformed packet keeps whatever was
 * assigned before the failure. clears resets the static fields to their defaults.
 */
package game7;

public final class PacketHandler extends Assets {
   public short pendingId = 0;
   public static byte mode;
   public static boolean loading;
   private static short itemIndex;
   private static short lastSeq;
   private static short pendingValue;
   public static int timer;
   private static byte[] buffer;
   public static short targetMapId;
   public static ImageLoader[] shopItems;
   private static short actionTargetA;
   private static short actionTargetB;
   public static byte flag;
   public static int counter;
   public static byte chatChannel;
   public static String lastMessage;

   public static void handleWorldUpdate(PacketReader reader) {
      try {
         byte type;
         // Subtype 0 sends the full object list, subtype 1 a single object update.
         if((type = reader.input().readByte()) == 0) {
            // The count is a signed byte, so a negative value makes the loop run zero times and an
            // empty list is still installed.
            byte count = reader.input().readByte();
            ObjectList entities = new ObjectList();

            for(int index = 0; index < count; ++index) {
               byte entityType = reader.input().readByte();
               Entity entity = new Entity(entityType);
               int width = reader.input().readInt();
               int height = reader.input().readInt();
               int offset = reader.input().readInt();
               byte itemType = reader.input().readByte();
               String label = reader.input().readUTF();
               short first = reader.input().readShort();
               short second = reader.input().readShort();
               byte extra = reader.input().readByte();
               byte kind = reader.input().readByte();
               // The MenuItem gets the label, type and three small fields from the wire, and its
               // size and text offset are patched in afterwards from the three ints read first.
               entity.info = new MenuItem(label, itemType, first, second, extra);
               MenuItem info = entity.info;
               info.itemWidth = width;
               info.itemHeight = height;
               info.textOffset = offset;
               entity.kind = kind;
               entities.add(entity);
            }

            (ObjectManager.instance = new ObjectManager(entities)).start(Client.player);
         } else {
            // Subtypes other than 0 and 1 are ignored without reading further.
            if(type != 1) {
               return;
            }

            // Java evaluates arguments left to right, so these four reads consume byte, short,
            // int, int in wire order.
            ObjectManager.instance.update(reader.input().readByte(), reader.input().readShort(), reader.input().readInt(), reader.input().readInt());
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleInventoryUpdate(PacketReader reader) {
      try {
         byte type;
         if((type = reader.input().readByte()) == 0) {
            // The total is read before the entry count and passed to the manager separately from
            // the list size.
            int total = reader.input().readInt();
            byte count = reader.input().readByte();
            ObjectList entities = new ObjectList();

            for(int index = 0; index < count; ++index) {
               byte entityType = reader.input().readByte();
               Entity entity = new Entity(entityType);
               int groupId = reader.input().readInt();
               byte groupType = reader.input().readByte();
               short itemCount = reader.input().readShort();
               entity.group = new ItemGroup(groupId, groupType, itemCount);
               ObjectList items = new ObjectList();

               for(int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                  // The five reads happen left to right as constructor arguments, giving the
                  // per-item order UTF, byte, short, short, byte.
                  items.add(new MenuItem(reader.input().readUTF(), reader.input().readByte(), reader.input().readShort(), reader.input().readShort(), reader.input().readByte()));
               }

               entity.group.items = items;
               entities.add(entity);
            }

            (ItemManager.instance = new ItemManager(entities, total)).start(Client.player);
         } else {
            // Only subtype 2 changes state on the existing manager; it assumes a full list
            // (subtype 0) has already created ItemManager.instance.
            if(type != 2) {
               return;
            }

            byte state = reader.input().readByte();
            ItemManager.instance.setState(state);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Unlike the other handlers this one is an instance method. Subtypes 0 and 3 rebuild the mob
    * list, and 1, 4 and 5 start a single ActionEvent.
    */
   public final void handleNpcUpdate(PacketReader reader) {
      try {
         byte type = reader.input().readByte();
         ObjectList entities = new ObjectList();
         switch(type) {
         case 0: {
            short count = reader.input().readShort();

            for(int index = 0; index < count; ++index) {
               Entity entity;
               (entity = readEntity2(reader)).slot = reader.input().readByte();
               if(entity != null) {
                  entities.add(entity);
               }
            }

            (MobManager.instance = new MobManager(type, entities)).start(Client.player);
            // The manager is started and then marked not ready, so readiness is left to be set
            // elsewhere.
            MobManager.instance.ready = false;
            return;
         }
         case 1:
         case 4:
         case 5: {
            Entity actor;
            (actor = new Entity(reader.input().readShort())).player = new Player2();
            actor.player.displayName = reader.input().readUTF();
            actor.player.goldGain = reader.input().readInt();
            actor.player.rank = reader.input().readShort();
            short weapon = reader.input().readShort();
            short armor = reader.input().readShort();
            byte partCount;
            // The part count comes from the wire, but indices 0, 1, 3 and 5 are read below, so at
            // least six parts are needed. With fewer the array access throws and the catch prints
            // it without starting an event.
            short[] parts = new short[partCount = reader.input().readByte()];

            for(int partIndex = 0; partIndex < partCount; ++partIndex) {
               parts[partIndex] = reader.input().readShort();
            }

            // Example: parts {10, 11, 12, 13, 14, 15} give leg 10, cape 11, head 13 and hand 15.
            short cape = parts[1];
            short head = parts[3];
            short hand = parts[5];
            short leg = parts[0];
            if(actor.player == null) {
               actor.player = new Player2();
            }

            actor.player.setWeapon(weapon);
            actor.player.setArmor(armor);
            actor.player.capeId = cape;
            actor.player.headId = head;
            actor.player.handId = hand;
            actor.player.legId = leg;
            // Subtypes 4 and 5 carry one extra byte and subtype 5 a second one, read after the
            // parts in that order.
            if(type == 4 || type == 5) {
               actor.paramA = reader.input().readByte();
            }

            if(type == 5) {
               actor.paramB = reader.input().readByte();
            }

            (ActionEvent.current = new ActionEvent(type, actor)).start(Client.player);
            return;
         }
         case 3: {
            short count = reader.input().readShort();

            for(int index = 0; index < count; ++index) {
               Entity entity;
               (entity = readEntity2(reader)).title = reader.input().readUTF();
               entity.paramA = reader.input().readByte();
               entity.paramB = reader.input().readByte();
               if(entity != null) {
                  entities.add(entity);
               }
            }

            (MobManager.instance = new MobManager(type, entities)).start(Client.player);
            MobManager.instance.ready = false;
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
    * Reads the shared entity layout: id, name, gold gain, display name, rank, weapon, armor and
    * cape. The entity is marked as self when its name equals the local player's display name
    * exactly. On an exception the entity as built so far is returned, or null if the id read
    * failed.
    */
   private static Entity readEntity2(PacketReader reader) {
      Entity entity = null;

      try {
         short entityId = reader.input().readShort();
         (entity = new Entity(entityId)).name = reader.input().readUTF();
         if(entity.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
            entity.isSelf = true;
         }

         if(entity.player == null) {
            entity.player = new Player2();
         }

         entity.player.goldGain = reader.input().readInt();
         entity.player.displayName = reader.input().readUTF();
         entity.player.rank = reader.input().readShort();
         short weapon = reader.input().readShort();
         short armor = reader.input().readShort();
         short cape = reader.input().readShort();
         if(entity.player == null) {
            entity.player = new Player2();
         }

         entity.player.weaponId = weapon;
         entity.player.armorId = armor;
         entity.player.capeId = cape;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return entity;
   }

   public static void handleTileData(PacketReader reader) {
      try {
         switch(reader.input().readByte()) {
         case 0: {
            short count;
            // A zero or negative count leaves the previous fxOnlyIds table in place instead of
            // clearing it.
            if((count = reader.input().readShort()) > 0) {
               Player2.fxOnlyIds = new short[count];

               for(int index = 0; index < count; ++index) {
                  Player2.fxOnlyIds[index] = reader.input().readShort();
               }
            }

            return;
         }
         case 1: {
            short count;
            // Each table's length comes straight from its own count short, so two tables are read
            // back to back in this subtype and three in subtype 2, and a later table's failure
            // keeps earlier replacements.
            Item.primaryIds = new short[count = reader.input().readShort()];

            for(int index = 0; index < count; ++index) {
               Item.primaryIds[index] = reader.input().readShort();
            }

            Item.secondaryIds = new short[count = reader.input().readShort()];

            for(int index = 0; index < count; ++index) {
               Item.secondaryIds[index] = reader.input().readShort();
            }

            return;
         }
         case 2: {
            short count;
            // A negative count throws when the array is created, which is caught below and stops
            // the remaining tables from being replaced.
            Player2.shieldIds = new short[count = reader.input().readShort()];

            for(int index = 0; index < count; ++index) {
               Player2.shieldIds[index] = reader.input().readShort();
            }

            Player2.chargeIds = new short[count = reader.input().readShort()];

            for(int index = 0; index < count; ++index) {
               Player2.chargeIds[index] = reader.input().readShort();
            }

            Player2.noShieldIds = new short[count = reader.input().readShort()];

            for(int index = 0; index < count; ++index) {
               Player2.noShieldIds[index] = reader.input().readShort();
            }

            return;
         }
         default:
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handlePlayerStats(PacketReader reader) {
      try {
         switch(reader.input().readByte()) {
         case 0:
            // isDead is cleared first and only set again when both serial and attack style arrive
            // as zero; for example serial 0 with style 3 leaves the player alive.
            Client.player.isDead = false;
            Client.player.nameTable = reader.input().readShort();
            Client.player.tableCount = reader.input().readShort();
            Client.player.serial = reader.input().readShort();
            Client.player.attackStyle = reader.input().readShort();
            Client.player.ownerId = reader.input().readInt();
            if(Client.player.serial == 0 && Client.player.attackStyle == 0) {
               Client.player.isDead = true;
            }
            return;
         // Subtype 1 is accepted but reads no payload.
         case 1:
            return;
         default:
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleObjectUpdate(PacketReader reader) {
      try {
         switch(reader.input().readByte()) {
         case 0: {
            // The buffer is sized by whatever the stream reports as available, so the rest of the
            // packet is taken as one compressed block.
            byte[] data = new byte[reader.input().available()];
            reader.input().read(data);
            Decompressor.decompress(data);
            return;
         }
         case 1: {
            short playerId = reader.input().readShort();
            short effectId = reader.input().readShort();
            int duration = reader.input().readInt();
            byte first = reader.input().readByte();
            byte second = reader.input().readByte();
            Player2 target;
            // Effects for players not found by id are skipped, but all fields are still read first
            // so the stream position is consistent.
            if((target = GameScreen.findPlayer(playerId)) != null) {
               target.addTimedEffect(effectId, duration, first, second);
            }
            return;
         }
         case 2: {
            short playerId = reader.input().readShort();
            short effectId = reader.input().readShort();
            Player2 target;
            if((target = GameScreen.findPlayer(playerId)) != null) {
               // Removal needs only the player id and effect id; unknown players are skipped the
               // same way as for additions.
               target.removeEffect(effectId);
            }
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
    * Resets every static field to zero, false or null; the instance field pendingId is not
    * touched.
    */
   public static void clears() {
      mode = 0;
      loading = false;
      itemIndex = 0;
      lastSeq = 0;
      pendingValue = 0;
      timer = 0;
      buffer = null;
      targetMapId = 0;
      shopItems = null;
      actionTargetA = 0;
      actionTargetB = 0;
      flag = 0;
      counter = 0;
      chatChannel = 0;
      lastMessage = null;
   }
}
