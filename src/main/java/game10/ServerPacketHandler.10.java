/*
 * Decodes server messages into client state: each handler reads fields from msg.reader() in the
 * exact order the server wrote them, so one misread field shifts every later one. Results go into
 * shared static state such as Game, GameScreen, Config, Flags, Inventory and the PlayerEntity
 * tables, or are shown as screens and dialogs. Map changes start in handlePrepareLoad, which
 * either runs handleLoadMap at once or stores the message in pk and mapId_pk and sets waiting.
 * Most handlers swallow exceptions, so a short message leaves state partly updated.
 */
package game10;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Unqualified calls such as shouldDeferLoad, isPlaneChange, initScrollLayout and readNpcDef are
 * not declared here, so they are inherited from BaseHandler or its ancestors.
 */
public final class ServerPacketHandler extends BaseHandler {

    /**
     * Action 0 carries spawn id, entity id, value and kind; action 1 carries an ignored short and
     * an entity id; any other action byte is dropped without reading further.
     */
    public static void handleEntityUpdate(Message msg) {
        try {
            byte action = msg.reader().readByte();
            if(action == 0) {
                short spawnId = msg.reader().readShort();
                short entityId = msg.reader().readShort();
                short value = msg.reader().readShort();
                byte kind = msg.reader().readByte();
                PlayerEntity entity = PlayerEntity.findById(entityId);
                if(entity == null) {
                    // The entity is not known yet, so the spawn is queued on GameScreen rather
                    // than lost.
                    GameScreen.addSpawn(new ObjectSpawn(spawnId, entityId, value, kind));
                    return;
                }

                entity.applyState(spawnId, value, kind);
                return;
            }

            if(action != 1) {
                return;
            }

            // This short is read only to advance the stream to the entity id.
            msg.reader().readShort();
            short entityId = msg.reader().readShort();
            PlayerEntity entity = PlayerEntity.findById(entityId);
            if(entity == null) {
                return;
            }

            entity.flagged = true;
        }
        catch(Exception e) {
        }
    }

    /**
     * The count is a signed byte, so a count of 128 or more reads as negative and the array
     * allocation throws, leaving Game.serverList unchanged.
     */
    public static void handleServerList(Message msg) {
        try {
            short selected = msg.reader().readShort();
            String title = msg.reader().readUTF();
            byte count = msg.reader().readByte();
            String[] names = new String[count];
            int i;
            for(i = 0; i < names.length; ++i) {
                names[i] = msg.reader().readUTF();
            }

            Game.serverList = Game.buildServerList(names, title, selected);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The button and window are rebuilt on every call; a flag of 1 adds the extra line after setup
     * and before the window is shown.
     */
    public static void handleOpenWindow(Message msg) {
        try {
            byte flag = msg.reader().readByte();
            Screens.button = new Button(Strings.windowButtonText, 3, Game.listener);
            Screens.window = new ItemWindow();
            Screens.window.setup(Strings.windowTitle, Strings.windowText, ((short)0), Screens.button, Strings.windowHint);
            if(flag == 1) {
                Screens.window.addLine(Strings.windowExtra);
            }

            Game.show(Screens.window);
        }
        catch(Exception e) {
        }
    }

	/**
	 * Holds the map message whose loading was put off, already positioned just after its map id.
	 */
	public Message pk = null;
	
	/**
	 * Map id that belongs to the message stored in pk.
	 */
	public short mapId_pk = 0;
	/**
	 * Reset to 0 on each prepare-load; handlers that declare a local named mode shadow this field,
	 * so they never touch it.
	 */
	public static byte mode = 0;
	public final void handlePrepareLoad(Message msg) {
		try {
			mode = 0;
			// Saved before handleLoadMap runs, because handleLoadMap overwrites world.mapId only
			// after it finds the cached map state.
			Game.world.previousMapId = Game.world.mapId;
			short mapId = msg.reader().readShort();
			// the map is loaded later, so the message is kept until then
			if (shouldDeferLoad(mapId)) {
				mapId_pk = mapId;
				this.pk = msg;
				waiting = true;
				return;
			}
			// The reader has already consumed the map id, and handleLoadMap continues from the
			// zone byte, so the two methods share one read position.
			handleLoadMap(msg, mapId);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Set to true when a map load is put off and its message kept in pk.
	 */
	public static boolean waiting = false;
	public static int counter;
	/**
	 * Set to 30 when the config block (mode 98) arrives.
	 */
	public static int loginStamp;
	public static byte phase;
	
	/**
	 * Reads the rest of a map-change message, after the map id, into player, view and map state.
	 */
	public final void handleLoadMap(Message msg, short mapId) {
		try {
			Game.mapView.reset();
			GameScreen.reset();
			// Cached map states are keyed by the decimal string of the id, so map 42 is looked up
			// as "42".
			ClientState j = (ClientState)
					ClientState.states.get(new StringBuffer().append(mapId).toString());
	         if (j == null)
	         {
	             // Without cached data the map is requested, and the method returns before reading
	             // anything else, so the player's position and stats keep their old values.
	             HudPanel.get().requestMap(mapId);
	             return;
	         }
			Game.world.mapId = mapId;
	         // Cleared here and set again from j.name further down, so an exception between the
	         // two leaves the zone name empty.
	         ChatLog.zoneName = "";
	         Game.mapView.zoneId = msg.reader().readByte();
	         byte tab = msg.reader().readByte();
	         GameScreen.player.moveTarget = null;
	         GameScreen.player.posX = msg.reader().readShort();
	         GameScreen.player.posY = msg.reader().readShort();
	         // Setting the destination to the new position stops the player walking toward a
	         // target left over from the old map.
	         GameScreen.player.destX = GameScreen.player.posX;
	         GameScreen.player.destY = GameScreen.player.posY;
	         GameScreen.player.hp = msg.reader().readInt();
	         GameScreen.player.maxHp = msg.reader().readInt();
	         GameScreen.player.mp = msg.reader().readInt();
	         GameScreen.player.maxMp = msg.reader().readInt();
	         byte newMap = msg.reader().readByte();
			// These checks see the old map type, since the new one is read just below: leaving
			// type 3 deactivates the player, and leaving type 4 restores the default effects.
			if(Config.mapType == 3) {
	         	GameScreen.player.active = false;
	         }
	         else if (Config.mapType == 4)
		     {
		         Effects.apply(Effects.defaultState);
		     }
	         
	         Config.mapType = msg.reader().readByte();
	         
	         // Only the new type is checked here, so a plane change into a type 1 map starts a
	         // 60-tick automatic phase.
	         if ((Config.mapType == 1) && (isPlaneChange())) {
	        	 GameScreen.autoTicks = 60;
	        }

	         // A new map (flag 1) copies tiles, view data and particles from the cached state; the
	         // particle list is cleared first so the old map's particles do not remain.
	         if (newMap == 1)
		       {
		           Config.newMap = true;
		           Game.world.loadTiles(j.tiles);
		           Game.mapView.viewData = j.viewData;
		           Config.particles.clear();
		           // these maps are shown without their particles
		           if (Game.world.mapId == 157 || Game.world.mapId == 159 || Game.world.mapId == 161) {
		        	   
		           } else {
			           for (int k = 0; k < j.particles.size(); k++)
			           {
			               Particle particle = (Particle)j.particles.get(k);
			               Config.particles.add(particle);
			           }
		           }
		       }
	         // Flag 0 keeps the current tiles, and only re-initializes the scroll layout (type 5)
	         // or resets the scene (type 8).
	         if (newMap == 0)
             {
                 Config.newMap = false;
                 if (Config.mapType == 5)
		        {
		            initScrollLayout(false);
		        }
                 else if (Config.mapType == 8)
                 {
                	 SceneManager.reset();
                 }
             }
	         Flags.topColor = j.topColor;
             Flags.bottomColor = j.bottomColor;
             Flags.changed = true;
             if (newMap == 1)
             {
                 // The tab byte read near the top is applied only when a new map was loaded.
                 Game.panel.selectTab(tab);
             }
             byte targetType = msg.reader().readByte();
             byte targetValue = msg.reader().readByte();
             Flags.effect = msg.reader().readByte();
             // A negative target type, or a suppressed game, clears the target; for example, type
             // -1 sets it to null.
             if (targetType >= 0 && !Game.suppressed)
             {
                 GameScreen.target = new MapTarget(targetType, targetValue);
             }
             else
             {
                 GameScreen.target = null;
             }
             
             // Only type 3 maps carry this block: a pair count, two bytes per pair and then the
             // event text. A count of 2 reads four bytes into a 2x2 table.
             if (Config.mapType == 3)
	         {
            	 HudPanel.get().setPage((byte)0);
	             Player.mode = Player.eventMode;
	             byte pairCount = msg.reader().readByte();
	             PlayerEntity.pairTable = ArrayFactory.byteMatrix(pairCount, 2);
	             for (int k = 0; k < pairCount; k++)
	             {
	                 for (int l = 0; l < 2; l++)
	                 {

	                         PlayerEntity.pairTable[k][l] = msg.reader().readByte();

	                 }
	             }
	             Player.eventText = msg.reader().readUTF();
	         }
	         ChatLog.zoneName = j.name;

	         // Type 4 places a map object at the player's position and facing with action 4,3;
	         // other new maps, except type 5, drop the object and use action 7,7.
	         if (Config.mapType == 4)
	         {
	        	 GameScreen.player.mapObject = new MapObject(GameScreen.player.typeId, GameScreen.player.posX, GameScreen.player.posY, 0, ((byte)(GameScreen.player.direction)));
	        	 GameScreen.player.setAction(4, 3);
	        	 GameScreen.player.actionState = 4;
	        	 if (!Game.suppressed)
	            {
	        		 GameScreen.modeTarget = new MapTarget((byte)4, (byte)0);
	            }
	         }
	         else if (Config.newMap && Config.mapType != 5)
	        {
	            GameScreen.player.mapObject = null;
	            GameScreen.player.setAction(7, 7);
	            GameScreen.modeTarget = null;
	        }
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	

	/**
	 * The message is a single byte giving the chat mode.
	 */
	public static void handleChatMode(Message msg) {
		try {
			ChatLog.setMode(msg.reader().readByte());
		} catch (Exception exception) {}
	}

	/**
	 * Mode 0 builds and shows an item menu; mode 1 updates the state byte of one listed entry.
	 */
	public static void handleInventory(Message msg) {
		try {
			byte mode = msg.reader().readByte();
			if (mode == 0) {
				String title = msg.reader().readUTF();
				byte length = msg.reader().readByte();
				ObjectList categoryList = new ObjectList();
				for (int i = 0; i < length; i++) {
					// Java evaluates arguments left to right, so the constructor's order (two
					// strings, two ints, a short, a byte) is also the order on the wire.
					ItemDef category = new ItemDef(msg.reader().readUTF(), msg.reader().readUTF(), msg.reader().readInt(), msg.reader().readInt(), msg.reader().readShort(), msg.reader().readByte());
					categoryList.add(category);
				}
				ItemTable menu = Game.buildItemMenu(title, categoryList);
				Game.show(menu);
			} else if(mode == 1) {
				byte selected = msg.reader().readByte();
				// An out-of-range index, or no list at all, skips the update and leaves the state
				// byte unread.
				if(ItemTable.entries != null && selected >= 0 && selected < ItemTable.entries.size()) {
					ItemDef m = (ItemDef)ItemTable.entries.get(selected);
					m.state = msg.reader().readByte();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry is a type byte, then texts (two strings for types 0 and 2, four for type 1, none
	 * for other types), then an action byte.
	 */
	public static void handleQuestList(Message msg) {
		try {
			ObjectList menu = new ObjectList();
			byte length = msg.reader().readByte();
			for (int i = 0; i < length; i++) {
				OptionEntry entry = new OptionEntry();
				entry.type = msg.reader().readByte();
				if (entry.type == 0 || entry.type == 2) {
					entry.texts = new String[2];
					entry.texts[0] = msg.reader().readUTF();
					entry.texts[1] = msg.reader().readUTF();
					
				} else if (entry.type == 1) {
					entry.texts = new String[4];
					entry.texts[0] = msg.reader().readUTF();
					entry.texts[1] = msg.reader().readUTF();
					entry.texts[2] = msg.reader().readUTF();
					entry.texts[3] = msg.reader().readUTF();
				} 
				entry.action = msg.reader().readByte();
				menu.add(entry);
				Result title = Game.buildOptionMenu(menu);
				Game.show(title);
			}
		} catch (Exception exception) {}
	}

	/**
	 * The number of drops read is set by the array that MonsterInfo builds from level, not by a
	 * count in the message; each drop is a short id, a byte kind and a byte chance.
	 */
	public static void handleAttributes(Message msg) {
		try {
			short templateId = msg.reader().readShort();
			byte level = msg.reader().readByte();
			MonsterInfo attributeMap = new MonsterInfo(level);
			for (int i = 0; i < attributeMap.drops.length; i++) {
				attributeMap.drops[i] = new Drop();
				attributeMap.drops[i].id = msg.reader().readShort();
				attributeMap.drops[i].kind = msg.reader().readByte();
				attributeMap.drops[i].chance = msg.reader().readByte();
			} 
			// Stored under the decimal string of the template id, for example "105".
			MonsterData.cache.put(new StringBuffer().append(templateId).toString(), attributeMap);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The state code starts at 0 and is set from the flag: 1 gives 6, 2 or 3 gives 1, any other
	 * value up to 10 (negatives too) gives 4, and values above 10 keep 0. For example, flag 0
	 * gives 4 and flag 12 gives 0.
	 */
	public static void handleMobState(Message msg) {
		try {
			int id = msg.reader().readShort();
			PlayerEntity mob = PlayerEntity.find((int)id, (byte)0);
			if(mob == null) {
				return;
			}

			mob.stateCode = 0;
			mob.statValue = msg.reader().readInt();
			byte flag = msg.reader().readByte();
			if(flag == 1) {
				mob.stateCode = 6;
				return;
			}

			if(flag != 2 && flag != 3) {
				if(flag > 10) {
					return;
				}

				mob.stateCode = 4;
				return;
			}

			mob.stateCode = 1;
			return;
		}
		catch(Exception e) {
		}
	}

	/**
	 * Mode 0 shows a yes/no choice, mode 1 a list screen, and mode 2 a plain message; all three
	 * use the title read first.
	 */
	public static void handleMenuData2(Message msg) {
		try {
			byte mode = msg.reader().readByte();
			String title = msg.reader().readUTF();
			if(mode == 0) {
				ObjectList options = new ObjectList();
				options.add(DialogBox.yesOption);
				options.add(DialogBox.noOption);
				Game.showChoice(title, options, true);
				return;
			}

			if(mode == 1) {
				ObjectList items = new ObjectList();
				byte count = msg.reader().readByte();
				byte i;
				for(i = 0; i < count; ++i) {
					byte flag = msg.reader().readByte();
					String text = msg.reader().readUTF();
					short value = msg.reader().readShort();
					// The loop index becomes the item's second value, so each item records its
					// position in the list.
					Item2 item = new Item2(flag, ((short)i), value, ((short)0), ((byte)0), ((byte)0));
					item.name = text;
					items.add(item);
				}
				
				ScreenManager screen = new ScreenManager();
				screen.setup(title, items, null, true);
				Game.showScreen(screen);
				
				return;
			}

			if(mode != 2) {
				return;
			}

			if(Game.currentScreen != Game.panel) {
				Game.panel.close();
			}

			Game.showMessage(title);
			return;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleMobFlag(Message msg) {
		try {
			short index = msg.reader().readShort();
			PlayerEntity entity = PlayerEntity.find(index, (byte)2);
			byte flag = msg.reader().readByte();
			if (entity == null) {
				return;
			}
			entity.flagByte = flag;
			// The byte is stored first so that onFlagChanged sees the new value.
			entity.onFlagChanged();
		} catch (Exception exception) {}
	}
		
	public static void handleMobValue(Message msg) {
		try {
			// Arguments are evaluated left to right, so the short id is read before the byte type.
			PlayerEntity entity = PlayerEntity.find(msg.reader().readShort(), msg.reader().readByte());
			short value = msg.reader().readShort();
			if(entity == null) {
				return;
			}

			entity.shownValue = value;
			// Records the tick at which the value arrived.
			entity.valueStamp = Game.tick;
			return;
		}
		catch(Exception e) {
		}
	}
	
	public static void handleMobPart(Message msg) {
		try {
			short mobId = msg.reader().readShort();
			byte partSlot = msg.reader().readByte();
			PlayerEntity mob = PlayerEntity.find(mobId, partSlot);
			if (mob == null) {
				return;
			}
			byte index = msg.reader().readByte();
			short value = msg.reader().readShort();
			if(mob.entityId == GameScreen.player.entityId){
					// debug text that is built but never shown
					new StringBuffer().append("vao chuannnnnnnnnnnnn ").append(index).append("  part=").append(value).toString();
			} 
			// Only index 0 (base part) and index 6 (passed to applyPart) change the mob; other
			// indexes are read and ignored.
			if (index == 0) {
				mob.basePart = value;
			}
			if (index == 6) {
				mob.applyPart(value);
			}
		} catch (Exception exception) {}
	}
	
	public final void handleShopData(Message msg) {
		try {
			byte mode = msg.reader().readByte();
			if (mode == 2) {
				// Centers a box of panel width plus 130 on the display and clamps it at 0; with
				// centerX 120 and panelWidth 160 this gives 120 - 145 = -25, so 0.
				int i = Display.centerX - (Layout.panelWidth + 130) / 2;
				if (i < 0) {
					i = 0;
				}
				Game.shopDialog = new ActionTrigger(i, (byte)0);
				ObjectList buttonList = new ObjectList();
				// Each button carries its action id (0, 1, 2, 5, 6, 3 in display order), and the
				// input box is appended last.
				buttonList.add(new Button2(Strings.shopAction0, null, Game.shopDialog, (byte)0));
				Game.shopDialog.setButtons(buttonList);
				buttonList.add(new Button2(Strings.shopAction1, null, Game.shopDialog, (byte)1));
				buttonList.add(new Button2(Strings.shopAction2, null, Game.shopDialog, (byte)2));
				buttonList.add(new Button2(Strings.shopAction5, null, Game.shopDialog, (byte)5));
				buttonList.add(new Button2(Strings.shopAction6, null, Game.shopDialog, (byte)6));
				buttonList.add(new Button2(Strings.shopAction3, null, Game.shopDialog, (byte)3));
				Game.inputBox = new DialogBox(Strings.shopInputTitle, Player.items, (byte)5, i);
				Game.inputBox.focus();
				buttonList.add(Game.inputBox);
				Game.shopDialog.selectedIndex = 0;
				Game.shopDialog.attach(Game.panel);
				Game.shopDialog.open();
			} else if (mode == 3) {
				// Item lists (modes 3 and 9) are dropped when no shop dialog is open, before any
				// item is read.
				if (Game.shopDialog == null) {
					return;
				}
				// The first byte picks the tab the items go to; the short after it is the item
				// count.
				byte count = msg.reader().readByte();
				short p = msg.reader().readShort();
				ObjectList items = new ObjectList();
				for (int i = 0; i < p; i++) {
					Item2 shopItem = readNpcDef(msg);
					shopItem.price = msg.reader().readInt();
					shopItem.setAmount(msg.reader().readInt());
					shopItem.currency = msg.reader().readByte();
					items.add(shopItem);
				} 
				Game.shopDialog.setItems(count, items);
			} else if (mode == 8) {
				byte nameId = msg.reader().readByte();
				// The length byte is followed by that many data bytes.
				byte[] rawData = new byte[nameId];
				for (int i = 0; i < nameId; i++)
					rawData[i] = msg.reader().readByte(); 
				Buffer buffer = new Buffer();
				buffer.init(rawData, (byte)1);
				Game.showBuffer(buffer);
			} else if(mode == 9) { 
				if (Game.shopDialog == null) {
					return;
				}
				byte tab = msg.reader().readByte();
				short count = msg.reader().readShort();
				ObjectList itemList = new ObjectList();
				for (int i = 0; i < count; i++) {
					Item2 shopItem = null;
					byte type = msg.reader().readByte();
					// Type 3 entries are read with readNpcDef and every other type with readItem;
					// price, amount and currency follow in both cases.
					if (type == 3) {
						shopItem = readNpcDef(msg);
					} else {
						shopItem = readItem(msg, type);
					}
					shopItem.price = msg.reader().readInt();
					shopItem.setAmount(msg.reader().readInt());
					shopItem.currency = msg.reader().readByte();
					itemList.add(shopItem);
				} 
				Game.shopDialog.setItems(tab, itemList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Reads an instance id, a template id and a third short stored as quantity; only types 4 and 7
	 * build an item, other types return null after consuming those shorts.
	 */
	private static Item2 readItem(Message msg, byte type) {
		try {
			short instanceId = msg.reader().readShort();
			short templateId = msg.reader().readShort();
			short price = msg.reader().readShort();
			Item2 item = null;
			if (type == 4) {
				ItemTemplate template = ItemTemplate.get(templateId);
				item = new Item2(type, template.iconId, templateId);
				item.instanceId = instanceId;
				item.quantity = price;
				item.name = template.name;
				item.label = template.name;
				// Stackable templates take an amount, and an item whose setAmount returns false is
				// added to pendingItems; other templates copy their attributes.
				if (template.stackable) {
					if (!item.setAmount(template.amount))
						ItemTemplate.pendingItems.add(item); 
				} else {
					item.setAttributes(template.attributes);
				} 
			} else if (type == 7) {
				// The record cache is keyed by the decimal string of the template id.
				Item2 itemData = (ItemRecord)Item2.recordCache.get(new StringBuffer().append(templateId).toString());
				item = new Item2(type, itemData.iconId, templateId);
				item.instanceId = instanceId;
				item.quantity = price;
				item.name = itemData.name;
				item.label = itemData.name;
				item.setAttributes(itemData.attributes);
			} 
			return item;
		} catch (Exception e) {
			// Any exception returns null to the caller, with the read position wherever the
			// failure happened.
			return null;
		} 
	}

	/**
	 * Modes 13 to 17 and 19 drive Gauge.instance, and modes 8 to 12 drive Panel.instance; both
	 * groups write to the shared Inventory.slots.
	 */
	public static void handleItemSlots(Message msg) {
		try {
			byte mode = msg.reader().readByte();
			if (mode == 13) {
				Gauge.instance = new Gauge((byte)8);
				Gauge.instance.open(Game.panel);
			} else if (mode == 14) {
				byte target = msg.reader().readByte();
				short itemId = msg.reader().readShort();
				byte type = msg.reader().readByte();
				short quantity = msg.reader().readShort();
				Item2 item = Item2.find(type, itemId, Player.items);
				if (item != null) {
				byte level = item.level;
				// The inventory item's level is kept only for type 3; every other type is placed
				// with level 5.
				if (type != 3)
					level = 5; 
				Item2 itm2 = new Item2(type, item.slot, item.iconId, quantity, level, item.grade);
				Inventory.slots[target] = itm2;
				} 
			} else if (mode == 15) {
				for (int i = 0; i < (Inventory.slots).length; i++)
					Inventory.slots[i] = null;
			} else if (mode == 16) {
				String current = msg.reader().readUTF();
				Game.showMessage(current);
			} else if (mode == 17) {
				byte avatarId = msg.reader().readByte();
				String button = msg.reader().readUTF();
				Gauge.instance.message = button;
				if (avatarId == 1) {
					Gauge.instance.state = 1;
				} else {
					Gauge.instance.state = 3;
				} 
			} else if (mode == 19) {
				byte state = msg.reader().readByte();
				Gauge.instance.status = state;
			} else if (mode == 8) {
				Panel.instance = new Panel();
				Panel.instance.init();
				Panel.instance.open(Game.panel);
			} else if (mode == 9) {
				byte level1 = msg.reader().readByte();
				short itemId = msg.reader().readShort();
				byte type = msg.reader().readByte();
				short quantity = msg.reader().readShort();
				// Type 104 items come from ItemCache and get level 0; other types are copied from
				// the player's inventory.
				if (type == 104) {
					Item2 item = ItemCache.get(itemId);
					Item2 itm2 = new Item2(type, item.slot, item.iconId, quantity, ((byte)0), item.grade);
					Inventory.slots[level1] = itm2;
				} else {
					Item2 item = Item2.find(type, itemId, Player.items);
					if (item != null) {
						byte level = item.level;
						if (type != 3)
							level = 5; 
						Item2 itm2 = new Item2(type, item.slot, item.iconId, quantity, level, item.grade);
						Inventory.slots[level1] = itm2;
					} 
				} 
			} else if (mode == 10) {
				for (int i = 0; i < (Inventory.slots).length; i++)
					Inventory.slots[i] = null;
			} else if (mode == 11) {
				String current = msg.reader().readUTF();
				Game.showMessage(current);
			} else if (mode == 12) {
				byte avatarId = msg.reader().readByte();
				String button = msg.reader().readUTF();
				Panel.instance.message = button;
				// An avatar id of 1 gives state 1, and any other value gives state 3.
				if (avatarId == 1) {
					Panel.instance.state = 1;
				} else {
					Panel.instance.state = 3;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	public static void handleCollisionData(Message msg) {
		try {
			byte mode = msg.reader().readByte();
			// Mode 2 creates and initializes the collision view if needed, then applies a byte
			// list whose length comes first; mode 3 always re-initializes and shows it; mode 1
			// closes the dialog.
			if (mode == 2) {
				if (Game.collision == null) {
					Game.collision = new Collision();
					Game.collision.init();
				} 
				byte rows = msg.reader().readByte();
				byte[] posList = new byte[rows];
				for (int row = 0; row < rows; row++)
					posList[row] = msg.reader().readByte(); 
				Game.collision.setCells(posList);
			} else if (mode == 3) {
				if (Game.collision == null)
					Game.collision = new Collision(); 
				Game.collision.init();
				Game.show(Game.collision);
			} else if (mode == 1) {
				Game.closeDialog();
			} 
		} catch (Exception exception) {}
	}

	public static void handleTileData(Message msg) {
		try {
			// The board type is read for every mode but is used only when a new SlotBoard is
			// created.
			byte boardType = msg.reader().readByte();
			byte mode =  msg.reader().readByte();
			if (mode == 2) {
				if (Game.slotBoard == null) {
					Game.slotBoard = new SlotBoard(boardType);
					Game.slotBoard.setRows((short[][])null);
				} 
				// Mode 2 sends a count, then a short and a byte for each cell, gathered into two
				// parallel arrays.
				byte currentIndex = msg.reader().readByte();
				short[] row = new short[currentIndex];
				byte[] type = new byte[currentIndex];
				for (short i = 0; i < currentIndex; i++) {
					row[i] = msg.reader().readShort();
					type[i] = msg.reader().readByte();
				} 
				Game.slotBoard.update(row, type);
			} else if (mode == 3) {
				if (Game.slotBoard == null)
					Game.slotBoard = new SlotBoard(boardType); 
				// Mode 3 sends a row count, then for each row its length and that many shorts,
				// building a jagged array.
				short row_len0 = msg.reader().readShort();
				short[][] rows = new short[row_len0][];
				for (int j = 0; j < row_len0; j++) {
					short row_len = msg.reader().readShort();
					rows[j] = new short[row_len];
						for (int k = 0; k < row_len; k++)
							rows[j][k] = msg.reader().readShort(); 
				} 
				Game.slotBoard.setRows(rows);
				Game.show(Game.slotBoard);
			} else if (mode == 1) {
				Game.closeDialog();
			} 
		} catch (Exception exception) {}
	}

	public static void handleCompressedData(Message msg) {
		try {
			byte mode = msg.reader().readByte();
			// The bytes still unread are copied into a separate stream, so each loader reads only
			// the payload that follows the mode byte.
			byte[] compressedData = new byte[msg.reader().available()];
			msg.reader().read(compressedData);
			ByteArrayInputStream bis = new ByteArrayInputStream(compressedData);
			DataInputStream dis = new DataInputStream(bis);
			if (mode == 4) {
				ItemTemplate.load(dis, (byte)4);
				ItemTemplate.rebuild();
			} else if (mode == 1) {
				SkillInfo.load(dis);
			} else if(mode == 98) {
				Config.load(dis);
				// Mode 98 loads the config, sets loginStamp to 30 and decrements the pending-load
				// count before returning.
				loginStamp = 30;
				Config.pendingLoads--;
				return;
			}  else if(mode == 97) {
				PlayerState.load(dis);
			} else if(mode == 96) {
				byte i = dis.readByte();
				String content = dis.readUTF();
				// Descriptions are keyed by the decimal string of the id byte, and the dialog is
				// refreshed to show the new text.
				Item2.descriptions.put(new StringBuffer().append(i).toString(), content);
				Dialog.refresh();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Reads a single UTF title and refreshes the HUD so it shows the new title.
	 */
	public static void handleTitle(Message msg)
    {

        try
        {
        	Game.title = msg.reader().readUTF();
            HudPanel.get().refreshTitle();
        }
        catch (Exception ex)
        {
        }
    }
}
