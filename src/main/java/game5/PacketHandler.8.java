/*
 * Turns server packets into client state changes, one handler per message type, each reading its
 * fields from packet.input() in a fixed order that must match what the server writes. Handlers
 * mostly update shared static state instead of returning values: TradeScreen.instance,
 * Dialog2.instance, StepController.instance, Hotbar.slots, the local player on GameScreen and
 * stored login records. Several handlers stop reading early and return when a lookup fails or a
 * code is not handled, so the rest of the packet is left unread. Exceptions are caught in each
 * packet handler; some print a stack trace and the others are dropped silently.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class PacketHandler extends PacketHandlerBase {
   public Packet currentPacket = null;
   public short sequence = 0;
   public static byte mode;
   /**
    * Set by handleObjectList to the posY of the last MapObject it builds.
    */
   public static int count;
   /**
    * Filled by handleWarning with the bytes the packet input reports as still available.
    */
   private static byte[] buffer;
   public static short activeSlot;
   public static byte lastState;
   public static int counter;

   /**
    * Handles a trade exchange: the first byte picks the action and the second picks the side,
    * where side 0 updates screen.player and side 1 updates screen.opponent. Action 0 opens a new
    * screen, 1 changes coins or items, 2 sets status text, 3 and 4 set trade status 1 and 2, 5
    * closes with a message and 6 shows an error popup. A side value other than 0 or 1 makes
    * actions 2, 3 and 4 do nothing.
    */
   public final void handleSyncMessage(Packet packet) {
      try {
         byte action = packet.input().readByte();
         byte side = packet.input().readByte();
         // Any action other than 0 first makes sure a trade screen exists, so the later
         // dereferences of TradeScreen.instance do not hit null.
         if (action != 0 && TradeScreen.instance == null) {
            TradeScreen.instance = new TradeScreen((byte)6);
         }

         if (action == 0) {
            String opponentName = packet.input().readUTF();
            // Action 0 always replaces any existing screen, even when one is already open.
            TradeScreen screen = TradeScreen.instance = new TradeScreen((byte)6);
            screen.opponent.displayName = opponentName;
            screen.tradeState = 0;
            if (Game.hasSession()) {
               screen.selectedIndex = 0;
            } else {
               screen.selectedIndex = -1;
            }

            // The menu is only built when a session exists, because selectedIndex was set to 0
            // just above only in that case.
            if (screen.selectedIndex >= 0) {
               screen.setMenu(screen.buildMenu());
            }

            TradeScreen.instance.setMenu(Game.menu);
         } else if (action == 1) {
            byte itemType;
            // item type 6 carries a coin amount instead of an item
            if ((itemType = packet.input().readByte()) == 6) {
               int coins = packet.input().readInt();
               if (side == 0) {
                  TradeScreen.instance.player.coins = coins;
               } else if (side == 1) {
                  TradeScreen.instance.opponent.coins = coins;
               }

            } else {
               // A change byte of 1 means a full item definition follows and the item is added; 0
               // means only an id follows and matching items are removed. Any other value leaves
               // item null, so nothing changes.
               byte change = packet.input().readByte();
               Item item = null;
               // Only item types 3, 7 and 4 have a reader here; any other type with change 1
               // leaves item null and is ignored.
               if (change == 1) {
                  if (itemType == 3) {
                     item = readObjectDef(packet);
                  }

                  if (itemType == 7) {
                     item = readSpellDef(packet, false);
                  }

                  if (itemType == 4) {
                     item = readItemDef(packet, false, itemType);
                  }
               } else if (change == 0) {
                  short itemId = packet.input().readShort();
                  // A placeholder item built only to carry the id and type used for matching in
                  // the removal loop below.
                  item = new Item(itemType, itemId, (short)0, (short)1, (byte)0, (byte)0);
               }

               if (item != null) {
                  TradeScreen screen = TradeScreen.instance;

                  Player3 trader;
                  if (side == 0) {
                     trader = screen.player;
                  } else {
                     trader = screen.opponent;
                  }

                  if (change == 0) {
                     // Removes every match, not just the first. After remove() the later elements
                     // shift down, so --i makes the next pass look at the same index again.
                     // Example: [A, B, A] removing A: i=0 removes A, i goes back to 0 and finds B,
                     // then i=1 finds A and removes it, leaving [B].
                     for(int i = 0; i < trader.inventory.size(); ++i) {
                        Item existing;
                        if ((existing = (Item)trader.inventory.get(i)).itemId == item.itemId && existing.owner == item.owner) {
                           trader.inventory.remove(existing);
                           --i;
                        }
                     }
                  } else if (change == 1) {
                     trader.inventory.add(item);
                  }

                  // Only a change on the local side resets the screen; opponent changes just
                  // update the opponent's list.
                  if (side == 0) {
                     screen.reset();
                  }

               }
            }
         } else if (action == 3) {
            if (side == 0) {
               TradeScreen.instance.player.tradeStatus = 1;
               // Status 1 on the local side also switches the buttons on screen.
               TradeScreen.instance.showSellButtons();
               return;
            }

            if (side == 1) {
               TradeScreen.instance.opponent.tradeStatus = 1;
               return;
            }
         } else if (action == 4) {
            if (side == 0) {
               TradeScreen.instance.player.tradeStatus = 2;
               // Status 2 on the local side leaves only the cancel choice.
               TradeScreen.instance.showCancelOnly();
               return;
            }

            if (side == 1) {
               TradeScreen.instance.opponent.tradeStatus = 2;
               return;
            }
         } else if (action == 2) {
            String status = packet.input().readUTF();
            if (side == 0) {
               TradeScreen.instance.player.statusText = status;
               return;
            }

            if (side == 1) {
               TradeScreen.instance.opponent.statusText = status;
               return;
            }
         } else {
            if (action == 5) {
               String message = packet.input().readUTF();
               Game.menu.onEnter();
               Game.showMessage(message);
               return;
            }

            if (action == 6) {
               // Java evaluates arguments left to right, so the short is read before the UTF
               // string, which matches the wire order.
               GameObject.showPopup(packet.input().readShort(), (byte)4, packet.input().readUTF(), Strings.errorTitle, 0, 0);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads a state byte and a message string. State 0 also reads a short amount and stores it in a
    * pending item with id -1, marking it confirmed only when the game screen is active. State 1
    * calls onEnter on the menu (only on the game screen) before showing the message. State 2 only
    * shows the message, and any other state reads the message but ignores it.
    */
   public static void handleSessionState(Packet packet) {
      try {
         byte state = packet.input().readByte();
         String message = packet.input().readUTF();
         if (state == 0) {
            Game.showMessage(message);
            short amount = packet.input().readShort();
            Screen2.pendingItem = new Item((byte)4, (short)-1, amount);
            if (Game.screenState == Game.gameScreen) {
               Screen2.confirmed = true;
            }

         } else if (state == 1) {
            if (Game.screenState == Game.gameScreen) {
               Game.menu.onEnter();
            }

            Game.showMessage(message);
         } else {
            if (state == 2) {
               Game.showMessage(message);
            }

         }
      } catch (Exception e) {
      }
   }

   /**
    * Only type-2 entities that are found and not marked removed are handled; otherwise the method
    * returns before reading the text.
    */
   public final void handleEntityLoad(Packet packet) {
      try {
         short entityId = packet.input().readShort();
         Player3 entity;
         if ((entity = Player3.findById(entityId, (byte)2)) == null || entity.removed) {
            return;
         }

         String text = packet.input().readUTF();
         // the text is split into pages on backspace characters
         Player3.splitParts = Fonts.split(text, "\b");
         // The paging index is reset so the list opens on the first part, which is also passed as
         // the initial text below.
         Player3.splitIndex = 0;
         ObjectList buttons = new ObjectList();
         // The single button is bound to this entity id and uses this handler as its target.
         buttons.add(new Button(Strings.buttonLabel, 3, entityId, this));
         Game.entityLoader.showList(buttons, Player3.splitParts[0], entityId, (byte)2, true, 2, false);
      } catch (Exception e) {
      }
   }

   /**
    * A result of zero or less unpauses the player and plays effect 84 at the local player's
    * position with posY lowered by 70. A positive result stops movement, pauses, clears queued
    * ghost input, posts a chat message and schedules the dialog. Both paths set the dialog text to
    * the same value first.
    */
   public static void handleGameStart(Packet packet) {
      try {
         byte result;
         if ((result = packet.input().readByte()) <= 0) {
            Player2.paused = false;
            GameScreen.addEffectSimple((short)84, 0, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - 70, (byte)GameScreen.localPlayer.animState, GameScreen.localPlayer);
            ImageCache.dialog.setText("999");
         } else {
            ImageCache.dialog.setText("999");
            GameScreen.localPlayer.resetMove();
            Player2.paused = true;
            Player2.vecGhostInput.clear();
            ChatMessage2 message;
            (message = new ChatMessage2(Strings.loginPrompt, (byte)0)).setPayload(PacketHandlerBase.lookup(0));
            BattleState.post(message);
            ImageCache.schedule((short)999, ImageCache.dialog, (short)9000);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Reads a signed byte count, so values above 127 come out negative and the loop runs zero
    * times. Each object is three shorts passed to the constructor in order, followed by a byte
    * path length and that many shorts.
    */
   public static void handleObjectList(Packet packet) {
      try {
         byte objectCount = packet.input().readByte();

         for(int i = 0; i < objectCount; ++i) {
            MapObject object;
            count = (object = new MapObject(packet.input().readShort(), packet.input().readShort(), packet.input().readShort(), 0, (byte)2)).posY;
            byte pathLength;
            // A path length of zero or less leaves the object's path unset.
            if ((pathLength = packet.input().readByte()) > 0) {
               short[] path = new short[pathLength];

               for(int j = 0; j < path.length; ++j) {
                  path[j] = packet.input().readShort();
               }

               object.path = path;
            }

            GameScreen.addEntity(object, false);
         }

         // After the new objects are added, the first boat whose id matches the local player's
         // linked object is removed from the scene; the break means at most one is removed.
         if (GameScreen.localPlayer.linked != null) {
            for(int i = 0; i < GameScreen.boats.size(); ++i) {
               MapObject boat;
               if ((boat = (MapObject)GameScreen.boats.get(i)).id == GameScreen.localPlayer.linked.id) {
                  GameScreen.removeEntity(boat);
                  break;
               }
            }
         }

         MathUtil.play(ClientInfo.soundIds[3]);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Flushes queued client state only when no target mode is active and the local player is in
    * state 0; otherwise it does nothing.
    */
   public static void flushPending() {
      try {
         if (Player2.targetMode > 0 || GameScreen.localPlayer.state != 0) {
            return;
         }

         ClientState2.getInstance().flush();
      } catch (Exception e) {
      }
   }

   public static void handleWarning(Packet packet) {
      try {
         // The buffer is sized from available() at the moment of the call, so it holds whatever is
         // left in the packet after its header.
         buffer = new byte[packet.input().available()];
         packet.input().read(buffer);
      } catch (Exception e) {
      }
   }

   /**
    * Saves the account name and current login type under the first-login record, then erases the
    * saved user and password records, clears both input fields and empties the pending checksum.
    */
   public static void handleAutoLogin(Packet packet) {
      try {
         String account = packet.input().readUTF();
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out;
         (out = new DataOutputStream(bytes)).writeUTF(account);
         out.writeByte((byte)Game.loginType);
         // The bytes are taken before close(); the stream is in memory, so closing afterwards does
         // not change what was stored.
         MathUtil.store("MAIN_frist_login", bytes.toByteArray());
         out.close();
         GameMidlet.deleteRecord("MAIN_user_pass");
         Game.settings.userField.setText("");
         Game.settings.passwordField.setText("");
         GameMidlet.deleteRecord("MAIN_user_last");
         DataChecksum.pendingChecksum = "";
      } catch (Exception e) {
      }
   }

   /**
    * Reads an id, a title and a byte count of strings, then lets Game.resolveServer pick the
    * selected server from them.
    */
   public static void handleTextTable(Packet packet) {
      try {
         short serverId = packet.input().readShort();
         String title = packet.input().readUTF();
         String[] entries = new String[packet.input().readByte()];

         for(int i = 0; i < entries.length; ++i) {
            entries[i] = packet.input().readUTF();
         }

         Game.selectedServer = Game.resolveServer(entries, title, serverId);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Stores the received user and password through DataChecksum, deletes the first-login record
    * written by handleAutoLogin, and shows both values in one message with a header line.
    */
   public static void handleAccountInfo(Packet packet) {
      try {
         String user = packet.input().readUTF();
         String password = packet.input().readUTF();
         DataChecksum.store(user, password);
         GameMidlet.deleteRecord("MAIN_frist_login");
         Game.showMessage(Strings.headerText + "\n" + Strings.userLabel + ": " + user + "\n" + Strings.passLabel + ": " + password);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The event id and argument are always read, but they reach the listeners only while the game
    * screen is the active state; otherwise they are dropped.
    */
   public static void handleBroadcastEvent(Packet packet) {
      try {
         short eventId = packet.input().readShort();
         byte eventArg = packet.input().readByte();
         if (Game.screenState == Game.gameScreen) {
            for(int i = 0; i < Game.gameScreen.listeners.size(); ++i) {
               Messages listener;
               (listener = (Messages)Game.gameScreen.listeners.get(i)).handleEvent(eventId, eventArg);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Timer codes 0 to 3 map to timerA to timerD; any other code reads the value and ignores it.
    */
   public static void handleCounterUpdate(Packet packet) {
      try {
         byte timer = packet.input().readByte();
         int value = packet.input().readInt();
         if (timer == 0) {
            Messages.timerA.setValue(value);
         }

         if (timer == 1) {
            Messages.timerB.setValue(value);
         }

         if (timer == 2) {
            Messages.timerC.setValue(value);
         }

         if (timer == 3) {
            Messages.timerD.setValue(value);
         }
      } catch (Exception e) {
      }
   }

   /**
    * If the entity is not found, the skill list is left unread and nothing changes.
    */
   public static void handleItemIdList(Packet packet) {
      try {
         short entityId = packet.input().readShort();
         byte entityType = packet.input().readByte();
         Player3 entity;
         if ((entity = Player3.findById(entityId, entityType)) != null) {
            byte skillCount = packet.input().readByte();
            short[] skills = new short[skillCount];

            for(int i = 0; i < skills.length; ++i) {
               skills[i] = packet.input().readShort();
            }

            entity.skillIds = skills;
            // A linked object that shares the entity's id also receives the skills, together with
            // the entity's flags.
            if (entity.linked != null && entity.linked.id == entity.id) {
               entity.linked.setSkills(skills, entity.flags);
            }

            // Listeners are only refreshed while the game screen is active.
            if (Game.screenState == Game.gameScreen) {
               for(int i = 0; i < Game.gameScreen.listeners.size(); ++i) {
                  Messages listener;
                  (listener = (Messages)Game.gameScreen.listeners.get(i)).refresh();
               }
            }

         }
      } catch (Exception e) {
      }
   }

   /**
    * Sends request code 3 only when a character slot is selected (selectedSlot of 0 or more); the
    * item window is hidden in every case.
    */
   public static void handleStop() {
      if (CharSelectScreen.selectedSlot >= 0) {
         ClientState2.getInstance().send((byte)3);
      }

      ItemWindow.visible = false;
   }

   /**
    * Creates the step controller lazily, reads any extra fields for the step, then always calls
    * applyStep, including for step codes with no extra fields.
    */
   public static void handleRegistrationStep(Packet packet) {
      try {
         byte step = packet.input().readByte();
         if (StepController.instance == null) {
            StepController.instance = new StepController();
         }

         // Step 3 builds a new unit from a name and ship type, then sets its sprite, frame and
         // speed values from the table below.
         if (step == 3) {
            String name = packet.input().readUTF();
            byte shipType = packet.input().readByte();
            ShipUnit unit;
            (unit = new ShipUnit((short)0, (byte)0, name, 0, 0)).shipType = shipType;
            StepController controller = StepController.instance;
            controller.current = unit;

            // sprite and frame indices for each ship type
            switch(controller.current.shipType) {
            case 1:
               controller.current.animStart = 0;
               controller.current.spriteA = 1;
               controller.current.spriteB = -1;
               controller.current.frameA = 3;
               controller.current.frameB = 4;
               controller.current.speed = -1;
               break;
            case 2:
               controller.current.animStart = 0;
               controller.current.spriteA = 24;
               controller.current.spriteB = -1;
               controller.current.frameA = 26;
               controller.current.frameB = 27;
               controller.current.speed = 5;
               break;
            case 3:
               controller.current.animStart = 0;
               controller.current.spriteA = 28;
               controller.current.spriteB = -1;
               controller.current.frameA = 30;
               controller.current.frameB = 31;
               controller.current.speed = 180;
               break;
            case 4:
               controller.current.animStart = 0;
               controller.current.spriteA = 32;
               controller.current.spriteB = -1;
               controller.current.frameA = 34;
               controller.current.frameB = 35;
               controller.current.speed = 6;
               break;
            case 5:
               controller.current.animStart = 0;
               controller.current.spriteA = 36;
               controller.current.spriteB = -1;
               controller.current.frameA = 38;
               controller.current.frameB = 39;
               controller.current.speed = 7;
               break;
            // An unknown ship type keeps whatever values the ShipUnit constructor gave.
            default:
               break;
            }
         } else if (step == 4) {
            // A byte of 0 sets flagA and any other value sets flagB; neither flag is cleared here.
            if (packet.input().readByte() == 0) {
               StepController.instance.flagA = true;
            } else {
               StepController.instance.flagB = true;
            }
         } else if (step == 6) {
            String name = packet.input().readUTF();
            StepController.instance.setName(name);
         } else if (step == 0) {
            StepController.instance.delay = packet.input().readShort();
         }

         StepController.instance.applyStep(step);
      } catch (Exception e) {
      }
   }

   public static void handleNameUpdate(Packet packet) {
      try {
         short entityId = packet.input().readShort();
         Player3 entity;
         // Only type-2 entities are looked up; if none matches, the description string stays
         // unread.
         if ((entity = Player3.findById(entityId, (byte)2)) == null) {
            return;
         }

         entity.description = packet.input().readUTF();
      } catch (Exception e) {
      }
   }

   public static void handleAlertMessage(Packet packet) {
      try {
         String text = packet.input().readUTF();
         ItemWindow.show(new WindowMessage(text, 0, 0, 7));
      } catch (Exception e) {
      }
   }

   public static void handleInventoryRefresh(Packet packet) {
      try {
         // The bonus and buff list are cleared before reading, so each packet replaces the
         // previous list instead of adding to it.
         Player2.bonusA = 0;
         GameScreen.localPlayer.buffs.clear();
         byte buffCount = packet.input().readByte();

         for(int i = 0; i < buffCount; ++i) {
            Drop2 buff = new Drop2(packet.input().readByte(), packet.input().readShort());
            GameScreen.localPlayer.buffs.add(buff);
            // Buff kind 25 also sets bonusA; if several kind-25 buffs arrive, the last one's value
            // is kept.
            if (buff.kind == 25) {
               Player2.bonusA = (short)buff.value;
            }
         }

         // Regen is recomputed once, after the full list has been read.
         Player2.updateRegen();
      } catch (Exception e) {
      }
   }

   public static void handleStatsUpdate(Packet packet) {
      try {
         // Read order is charges, then values[0], then values[1].
         GameScreen.localPlayer.charges = packet.input().readInt();
         GameScreen.localPlayer.values[0] = packet.input().readInt();
         GameScreen.localPlayer.values[1] = packet.input().readInt();
      } catch (Exception e) {
      }
   }

   /**
    * Drives the Dialog2 exchange dialog. Action 0 opens a new dialog of the given kind; any other
    * action returns without reading more when no dialog is open. Most message actions reset the
    * dialog and set messageType 1 or 3, while the item actions copy an inventory item into
    * Hotbar.slots with the amount from the packet.
    */
   public static void handlePlayerStateChange(Packet packet) {
      try {
         byte action;
         if ((action = packet.input().readByte()) != 0 && Dialog2.instance == null) {
            return;
         }

         if (action == 0) {
            byte kind = packet.input().readByte();
            (Dialog2.instance = new Dialog2(kind)).open(Game.menu);
            return;
         }

         if (action == 1) {
            int slot = 0;
            short itemId = packet.input().readShort();
            byte itemType = packet.input().readByte();
            // Dialog kinds 1, 10 and 11 put non-type-3 items into slot 1; all other cases use slot
            // 0. Example: kind 10 with item type 4 goes to slot 1, but kind 10 with item type 3
            // goes to slot 0.
            if ((Dialog2.instance.kind == 1 || Dialog2.instance.kind == 10 || Dialog2.instance.kind == 11) && itemType != 3) {
               slot = 1;
            }

            short amount = packet.input().readShort();
            Item source;
            // The copy takes its ids and flags from the matching inventory item. If none is found
            // the slot is left as it was, but the dialog is still refreshed.
            if ((source = Item.find(itemType, itemId, Player2.vecInventory)) != null) {
               byte rarity = source.rarity;
               // Items of any type other than 3 have their rarity forced to 5 in the copy.
               if (itemType != 3) {
                  rarity = 5;
               }

               Item copy;
               (copy = new Item(itemType, source.itemId, source.subId, amount, rarity, source.flags)).extra = source.extra;
               Hotbar.slots[slot] = copy;
            }

            Dialog2.instance.refresh();
            return;
         }

         if (action == 2) {
            short itemId = packet.input().readShort();
            byte itemType = packet.input().readByte();

            // Clears every hotbar slot whose item matches both the id and the type read here, not
            // only the first.
            for(int i = 0; i < Hotbar.slots.length; ++i) {
               if (Hotbar.slots[i] != null && Hotbar.slots[i].itemId == itemId && Hotbar.slots[i].owner == itemType) {
                  Hotbar.slots[i] = null;
               }
            }

            return;
         }

         if (action == 3) {
            // Action 3 only shows a message and does not change the dialog.
            Game.showMessage(packet.input().readUTF());
            return;
         }

         if (action == 4) {
            String message = packet.input().readUTF();
            Dialog2.instance.reset();
            Dialog2.instance.message = message;
            Dialog2.instance.messageType = 1;
            return;
         }

         if (action == 5) {
            String message = packet.input().readUTF();
            Dialog2.instance.reset();
            // This short is read only to skip it, so the following fields line up.
            packet.input().readShort();
            short itemId = packet.input().readShort();
            short amount = packet.input().readShort();
            byte itemType;
            Item source;
            // A locked copy goes into slot 1 only when the item is in the inventory and the amount
            // is positive; otherwise slot 1 is untouched.
            if ((source = Item.find(itemType = packet.input().readByte(), itemId, Player2.vecInventory)) != null && amount > 0) {
               Item copy;
               (copy = new Item(itemType, source.itemId, source.subId, amount, source.rarity, source.flags)).locked = true;
               Hotbar.slots[1] = copy;
            }

            Dialog2.instance.message = message;
            Dialog2.instance.messageType = 1;
            return;
         }

         if (action == 6) {
            String message = packet.input().readUTF();
            Dialog2.instance.reset();
            Dialog2.instance.message = message;
            Dialog2.instance.messageType = 1;
            return;
         }

         if (action == 7) {
            String message = packet.input().readUTF();
            Dialog2.instance.reset();
            Dialog2.instance.message = message;
            Dialog2.instance.messageType = 1;
            return;
         }

         if (action == 20 || action == 21 || action == 22 || action == 23) {
            String message = packet.input().readUTF();
            Dialog2.instance.reset();
            Dialog2.instance.message = message;
            // Actions 20 and 22 use message type 1, while 21 and 23 use message type 3.
            if (action != 20 && action != 22) {
               Dialog2.instance.messageType = 3;
               return;
            }

            Dialog2.instance.messageType = 1;
            return;
         }

         if (action == 25) {
            String message = packet.input().readUTF();
            Dialog2.instance.reset();
            Dialog2.instance.message = message;
            Dialog2.instance.messageType = 1;
            return;
         }

         if (action == 28 || action == 29) {
            // Action 28 fills slot 0 and action 29 fills slot 1.
            int slot = 0;
            if (action == 29) {
               slot = 1;
            }

            short itemId = packet.input().readShort();
            byte itemType = packet.input().readByte();
            short amount = packet.input().readShort();
            byte selectedSlot = packet.input().readByte();
            Item source;
            if ((source = Item.find(itemType, itemId, Player2.vecInventory)) != null) {
               byte rarity = source.rarity;
               if (itemType != 3) {
                  rarity = 5;
               }

               Item copy = new Item(itemType, source.itemId, source.subId, amount, rarity, source.flags);
               Hotbar.slots[slot] = copy;
            }

            // The selected slot is stored even when the item was not found in the inventory.
            Dialog2.instance.activeSlot = selectedSlot;
            return;
         }

         if (action == 25) {
            String message = packet.input().readUTF();
            Dialog2.instance.reset();
            Dialog2.instance.message = message;
            Dialog2.instance.messageType = 1;
            return;
         }

         if (action == 27 || action == 30) {
            String message = packet.input().readUTF();
            Dialog2.instance.reset();
            Dialog2.instance.message = message;
            // Action 30 uses message type 3 and action 27 uses type 1.
            if (action == 30) {
               Dialog2.instance.messageType = 3;
               return;
            }

            Dialog2.instance.messageType = 1;
            return;
         }

         if (action == 31) {
            String message = packet.input().readUTF();
            // The extra short is stored in param before reset() runs.
            Dialog2.instance.param = packet.input().readShort();
            Dialog2.instance.reset();
            Dialog2.instance.message = message;
            Dialog2.instance.messageType = 1;
            return;
         }

         // Action 32 is the last one handled; any other code returns without reading further.
         if (action != 32) {
            return;
         }

         String message = packet.input().readUTF();
         Dialog2.instance.reset();
         Dialog2.instance.message = message;
         Dialog2.instance.messageType = 3;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Shows the text as a dialog for the delay read from the packet, with the flag set to true and
    * no callback.
    */
   public static void handleDialogMessage(Packet packet) {
      try {
         String text = packet.input().readUTF();
         short delay = packet.input().readShort();
         Game.showDialog(text, true, delay, null);
      } catch (Exception e) {
      }
   }

   /**
    * Music volume is read first, then sound-effect volume.
    */
   public static void handleDisplaySettings(Packet packet) {
      try {
         ClientInfo.musicVolume = packet.input().readByte();
         ClientInfo.sfxVolume = packet.input().readByte();
      } catch (Exception e) {
      }
   }

   public static void handleUnitStat(Packet packet) {
      try {
         byte kind;
         // Only kind 1 is handled; any other kind returns before reading the entity fields.
         if ((kind = packet.input().readByte()) != 1) {
            return;
         }

         short entityId = packet.input().readShort();
         byte entityType = packet.input().readByte();
         int value = packet.input().readInt();
         Player3 entity;
         if ((entity = Player3.findById(entityId, entityType)) == null) {
            return;
         }

         // A stat update for the local player turns on target mode 1, but only when no target mode
         // is already set.
         if (entity == GameScreen.localPlayer && Player2.targetMode == 0) {
            Player2.targetMode = 1;
         }

         entity.statValue = value;
         // The value is stamped with the current game time, so the client knows when the stat
         // arrived.
         entity.statTime = Game.gameTime;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
