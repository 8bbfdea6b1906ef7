/*
 * Decodes incoming server packets and applies them to shared static game state: HUD messages,
 * character HP and skill effects, loading progress, the shortcut bar, new characters, scene
 * status, NPC and shop dialogs, and exchange and merchant menus. Each handler reads its fields
 * from the PacketReader's stream in a fixed order, so the sender's layout must match field for
 * field. Exceptions are caught inside each handler and either printed or ignored, so a short or
 * malformed packet just stops that handler partway. The instance handlers pass themselves into
 * each Button they build.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseHandler
{

	public static boolean active;
	
	
	/**
	 * Reads id, kind, current and maximum values, then adds one HUD line; the colour switches to
	 * LOW once now reaches max (for example 10/10). Kinds other than 1 and 5 are read but show
	 * nothing.
	 */
	public static void handleSystemMessage(PacketReader P)
	{
		try 
		{
			short id = P.stream().readShort() ;
			byte kind = P.stream().readByte();
			short now = P.stream().readShort() ;
			short max = P.stream().readShort() ;
			
			Hud color = Hud.NORMAL ;
			
			if(now >= max)
			{
				color = Hud.LOW ;
			}
			if(kind==1)//monster
			{
				// The short id is cast to byte for the lookup, so ids above 127 wrap (200 becomes
				// -56).
				MonsterInfo m = MonsterRegistry.find((byte) id);
				Hud2.addMessage(Strings.monsterHpLabel+" "+m.name+": "+now+"/"+max, color) ;
			}
			if(kind == 5)
			{
				// Only ids below the name table's length produce a message; larger ids are dropped
				// silently.
				if(id < NameTable.names.length){
					Hud2.addMessage(Strings.questHpLabel+" "+NameTable.names[id]+": "+now+"/"+max, color) ;	
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads owner id, owner kind and an x/y position, then adds effect 56 at that position. This
	 * happens only when the character exists and canMove() is false.
	 */
	public static void handleSkillEffect(PacketReader src)
	{
		try {
			short param1 = src.stream().readShort() ;
			byte  param2 = src.stream().readByte();
			short param3 = src.stream().readShort() ;
			short param4 = src.stream().readShort() ;
			
			Character ch = Character.findByIdAndKind(param1, param2);
			if(ch == null)return ;
			
			if(ch.canMove())
			{
				return ;
			}else
			{
				GameScreen.addEffect((short) 56, 0, param3, param4, param1, param2, (byte)ch.subtype,ch) ;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Plays a skill for an existing character whose canMove() is false, and returns early
	 * otherwise with the rest of the packet unread. Ids 10014 and 10016 only add effects; every
	 * other id builds an Attack and passes it to the character.
	 */
	public static void handleSkillUpdate(PacketReader src)
	{
		try {
			short id = src.stream().readShort() ;
			byte param2 = src.stream().readByte();
			String cat = "SkillSpec cat = "+param2 ;
			new StringBuffer(cat).toString() ;

			int count = 0 ;
			ObjectList lis1 = new ObjectList(), lis2 = new ObjectList() ;
			Character ch = Character.findByIdAndKind(id, param2);
			
			if(ch == null){ return ; }
			if(ch.canMove())
			{
				return ;
			}
			
			short defId = src.stream().readShort() ;
			SpawnEntry att = new SpawnEntry(ch.entityId, ch.kind) ;
			short hitX = src.stream().readShort() ;
			byte hitLR = src.stream().readByte();
			// Direction values other than 0 and 2 are forced to 0, so 1 or 3 become 0.
			if(hitLR != 0 && hitLR != 2)
			{
				hitLR = 0 ;
			}
			switch(defId){
			case 10014:
				GameScreen.addEffect((short) 69, 0, 0, 0, id, param2, (byte)ch.subtype,ch) ;
				return ;
			case 10016:
			{
				// The origin pair must still be read to reach the shot count and shot coordinates
				// that follow it.
				int ox = src.stream().readShort() ;
				int oy = src.stream().readShort() ;
				byte nshot = src.stream().readByte();
				// A zero or negative shot count runs no iterations, so no effect is added.
				for(int i=0;i<nshot;++i)
				{
					Shot s = new Shot(src.stream().readShort() , src.stream().readShort());
					GameScreen.addEffect((short) 70, 0, s.x, s.y, id, param2, (byte)ch.subtype,ch) ;
				}
				
				return ;
			}
			}
			
			// For generic skills the remaining fields follow in this order: target x, target y,
			// shot count, then one x/y pair per shot. The single attacker entry goes in lis1 and
			// the shots go in lis2.
			Attack atk1 = new Attack((short) -1, defId);
			atk1.setFlags((byte) 2, (short)0, hitX);
			
			short remx = src.stream().readShort() ;
			short remy = src.stream().readShort() ;
			
			byte nshot = src.stream().readByte();
			Shot s ;
			for(int i=0;i<nshot;++i)
			{
				s = new Shot(src.stream().readShort() , src.stream().readShort());
				lis2.add(s) ;
			}
			atk1.setTarget(remx, remy, lis2, hitLR);
			
			lis1.add(att) ;
			ch.apply(atk1, lis1);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads id, kind, new hp, max hp, a status id and its duration. It sets hp and max hp on an
	 * existing character whose canMove() is false, shows the change as floating text and applies
	 * any status.
	 */
	public static void handleHpUpdate(PacketReader src)
	{
		try {
			short id = src.stream().readShort() ;
			byte kind = src.stream().readByte();
			int hp = src.stream().readInt() ;
			int maxehp = src.stream().readInt();
			short idEff = src.stream().readShort() ;
			short durEff = src.stream().readShort() ;
			
			Character ch = Character.findByIdAndKind(id, kind);
			if(ch == null)return ;
			if(ch.canMove())
			{
				return ;
			}
			//update maxhp
			ch.maxHp = maxehp ;
			
			
			String cat = "add hp eff name="+ch.displayName+" maxhp="+ch.maxHp ;
			new StringBuffer(cat).toString() ;
			
			// The difference must be taken before ch.hp is overwritten below. Going from 100 to 80
			// shows "-20", going from 100 to 120 shows "+20", and no change shows nothing.
			String txtHit = ""+(hp - ch.hp) ;
			if(hp > ch.hp){
				txtHit = "+"+(hp - ch.hp) ;
			}
			if(hp - ch.hp != 0)
			{
				// The text sits three quarters of the character's height above posY, using integer
				// division: height 50 gives 50/4 = 12, times 3 = 36.
				GameScreen.addFloatingText(txtHit, ch.posX, ch.posY - (ch.height/4)*3, (byte) 3) ;
			}
			
			ch.hp = hp ;
			
			// A status id of -1 means the packet carries no status to apply.
			if(idEff != -1)
			{
				ch.applyStatus(idEff, durEff) ;
			}
			
			// Only the local player's updates move the camera.
			if(ch == GameScreen.player)
			{
				Camera.get().focus((short)ch.posX, (short)ch.posY) ;
			}
			
			cat = "nhan update HP="+hp+"  "+maxehp+" ideff = "+idEff ;
			new StringBuffer(cat).toString() ;
			
		} catch (Exception e) {
		}
	}
	
	public static int tickCount=0;

	/**
	 * Holds the target read by type-1 dialogs in both NPC handlers. The two handlers share it, so
	 * the most recent dialog wins.
	 */
	private static short actionTarget ;
	
	/**
	 * Counts the file before reading, so the counter rises even if reading fails. Everything left
	 * in the stream after the name becomes the file's bytes, and the file is queued for
	 * handleLoadComplete to pop.
	 */
	public static void handleDataPacket(PacketReader src) {
		try {
			Loader.loadCount++;
			String filename = src.stream().readUTF();
			byte[] data = new byte[src.stream().available()];
			src.stream().read(data);
			EventQueue.instance.push(new SaveFile(filename,data));
		} catch (Exception e) {
		}

	}

	/**
	 * Shows a loading message, translated through the chapter key table, and sets the progress.
	 */
	public static void handleLoadProgress(PacketReader src) {
		try {
			String text = src.stream().readUTF();

			// A match at index i is replaced by the entry at i + 1, so the keys work as key/text
			// pairs. For example, a match at 2 uses entry 3.
			int found = -1;
			for (int i = 0; i < Strings.chapterKeys.length; i++) {
				if (text.compareTo(Strings.chapterKeys[i]) == 0) {
					found = i;
					break;
				}
			}
			// A match on the last entry would index past the end. The exception skips both the
			// message and the progress read.
			if (found >= 0) {
				text = Strings.chapterKeys[found + 1];
			}
			Loader.setMessage(new StringBuffer(String.valueOf(Strings.chapterPrefix)).append(text).toString());
			// The progress value follows the text in the packet, so it is read only after the
			// message is set.
			Loader.setProgress(0, src.stream().readShort());

		} catch (Exception e) {
		}
	}

	/**
	 * Marks loading as finished (state 3) and takes the next queued file as the current one before
	 * refreshing the load screen.
	 */
	public static void handleLoadComplete() {
		try {
			Loader.setMessage(Strings.loadCompleteLabel);
			Loader.state = 3;
			Loader.current = EventQueue.instance.pop();
			Game.loadScreen.update();
		} catch (Exception e) {
		}
	}

	/**
	 * Sets up the quick-use bar with the given item IDs, or hides it when the list is empty.
	 */
	public static void handleShortcutList(PacketReader src) {
		try {
			byte count = src.stream().readByte();
			// A zero or negative count hides the bar and leaves the previous id array in place.
			// Both branches reset lastSkillId and barIndex to -1.
			if (count <= 0) {
				Hud2.showBar = false;
				Player.lastSkillId = -1;
				Hud2.barIndex = -1;
			} else {
				Hud2.showBar = true;
				Player.lastSkillId = -1;
				Player.ignoredIds = new short[count];
				for (int i = 0; i < count; i++) {
					Player.ignoredIds[i] = src.stream().readShort();
				}
				// Restarts the bar timer at 30 whenever a non-empty list arrives.
				Hud2.barTimer = 30;
				Hud2.barIndex = -1;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Builds a new Character from the packet and enqueues it as a PlayerJoin; nothing is enqueued
	 * if any read fails. Fields come in this order: name, max hp and mp, hp and mp, level,
	 * agility, speed, attack, then an optional item, the skill slots, a team entry and a
	 * direction.
	 */
	public final void handleCharacterInfo(PacketReader P)
	{
		try {
			
			Character ch = new Character();
			ch.displayName = P.stream().readUTF();
			ch.maxHp = P.stream().readInt();
			ch.maxMp = P.stream().readInt();
			ch.hp = P.stream().readInt();
			ch.mp = P.stream().readInt();
			ch.level = P.stream().readShort();
			ch.agility = P.stream().readShort();
			ch.setSpeed(P.stream().readShort());
			ch.setAttack(P.stream().readShort());
			short equip  = P.stream().readShort();
			// An equip id of -1 or below means the item count and name are absent from the packet.
			if(equip >= 0){
				ch.itemRef = new ItemRef() ;
				ch.itemRef.id = equip ;
				ch.itemRef.count = P.stream().readShort();
				String src11 = P.stream().readUTF() ;
				String src12 =  GameMidlet.convertText(src11);
				ch.itemRef.name = src12 ;
			}
			final byte nSkill = P.stream().readByte();
			byte type;
			// A negative slot count makes the array allocation throw; the catch prints the error
			// and the character is dropped.
			short []arrSkill = new short[nSkill];
			for(int i=0;i<arrSkill.length;++i)
			{
				arrSkill[i] = -1 ;
				
				type = P.stream().readByte();
				// Each slot starts with a type byte. Type 1 is followed by an entity and a skill
				// id, stored under the slot index as a string key (slot 0 uses "0"). Any other
				// type leaves the skill at -1.
				if(type == 1)
				{
					SlotInfo sl = readEntity(P) ;	
					ch.slotMap.put(i+"",sl) ;
					arrSkill[i] = P.stream().readShort();
				}
			}
			ch.setQuickSlots(arrSkill) ;
			type = P.stream().readByte();
			// The team short is always read to keep the stream aligned, but it is only assigned
			// when the preceding type is 0.
			short src07 = P.stream().readShort() ;
			if(type == 0){ch.team = src07; }
			
			ch.direction = P.stream().readByte();
			
			Game.enqueue(new PlayerJoin(ch));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	public static int counter2;
	
	/**
	 * Passes all remaining bytes of the packet to the decompressor in one call.
	 */
	public static void handleCompressedData(PacketReader src) {
		try {
			byte[] data = new byte[src.stream().available()];
			src.stream().read(data);
			Decompressor.decompress(data, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Updates the player's gold.
	 */
	public static void handleSetCurrency(PacketReader src) {
		try {
			final int newGold = src.stream().readInt();
			GameScreen.player.gold = newGold;
		} catch (Exception e) {
		}
	}

	
	public static void handleSceneEvent(PacketReader src) {
            // While the game is frozen or locked, the packet is dropped without being read.
            if(Game.frozen || Lock.locked)
            {
                return ;
            }
            
		try {
			final byte type_0 = src.stream().readByte();
			final byte type_1 = src.stream().readByte();
			// A non-negative type installs a new Status and may act on the active screen; a
			// negative type clears the status.
			if (type_0 >= 0) {
				GameScreen.status = new Status(type_0, type_1);
				if (type_0 == 9) {
					if (Game.activeScreen != null)
						Game.activeScreen.show();
					// After type 9 the lock stays set, so later scene events return at the first
					// check until something resets it.
					Lock.locked = true;
				} else if (type_0 == 8) {
					if (Game.activeScreen != null)
						Game.activeScreen.hide();
				} else if (type_0 == 1) {
					if (Game.activeScreen != null)
						Game.activeScreen.refresh();
				}
			} else {
				GameScreen.status = null;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Dispatches on the first byte. Every type except 7 reuses the current Hotbar, creating one
	 * with mode byte 5 if none exists. Type 7 always replaces it and opens the new one.
	 */
	public final void handleNpcDialog(PacketReader src) {
		try {
			
			final byte type_0 = src.stream().readByte();
			if (type_0 != 7) {
				if (Hotbar.current == null) {
					Hotbar.current = new Hotbar((byte) 5);
				}
			}
			if (type_0 == 0) {//show normal message
				String result = src.stream().readUTF();
				Game.showMessage(result);
				
			} else if (type_0 == 1) {
				String message = src.stream().readUTF();
				int id1_ = src.stream().readInt();
				int id2_ = src.stream().readShort();
				actionTarget = (short) (src.stream().readShort() & 0xffff);
				final ObjectList params = new ObjectList();
				Button bt = null;
				// Ids of zero or less get no button. The menu always ends with a close button, so
				// it has one to three entries.
				if (id1_ > 0) {
					bt = new Button(new StringBuffer(String.valueOf(id1_)).toString(), 1,
							1, this);
					bt.setFrame(FRAME_ICON, 1, 0, 0);
					params.add(bt);
				}
				if (id2_ > 0) {
					bt = new Button(new StringBuffer(String.valueOf(id2_)).toString(), 1,
							2, this);
					bt.setFrame(FRAME_ICON, 1, 1, 0);
					params.add(bt);
				}
				params.add(new Button(Strings.closeLabel, 1, 0, this));
				Game.showMenu(message, params, false);
			} else if (type_0 == 2) {
				String text = src.stream().readUTF();
				Hotbar.current.title = text;
				Hotbar.current.mode = 1;
			} else if (type_0 == 3) {
				String text = src.stream().readUTF();
				Hotbar.current.title = text;
				Hotbar.current.mode = 2;
			} else if (type_0 == 4) {
				// Looks up an item of category 3 in the inventory and puts a copy with count 1 in
				// slot 0. The hotbar is refreshed even when no item is found.
				final short kindId = src.stream().readShort();
				Item item = Item.find((byte) 3, kindId, Player.inventory);
				if (item != null) {
					Item matchItem = new Item((byte) 3, item.iconIndex, item.templateId, (short) 1, item.grade, item.extra);
					Hotbar.slots[0] = matchItem;
					Hotbar.rebuild();
				}
				Hotbar.current.refresh();
			} else if (type_0 == 5) {
				final byte equipment = src.stream().readByte();
				short itemId = src.stream().readShort();
				// Clearing slot 1 sets the timer to 1. A found item sets it to 10 for slot type 4
				// or 20 for slot type 2, and any other slot type keeps the previous timer.
				if (equipment == 0) {
					Hotbar.slots[1] = null;
					Hotbar.slotTimer = 1;
				} else {
					Item matchItem = Item.find((byte) 7, itemId, Player.inventory);
					if (matchItem != null) {
						if (matchItem.slotType == 4) {
							Hotbar.slotTimer = 10;
						} else if (matchItem.slotType == 2) {
							Hotbar.slotTimer = 20;
						}
						matchItem = new Item((byte) 7, matchItem.iconIndex, matchItem.templateId,
								(short) 1, matchItem.grade, matchItem.extra);
						Hotbar.slots[1] = matchItem;
					}
				}
				Hotbar.current.refresh();
			} else if (type_0 == 6) {
				byte equipment = src.stream().readByte();
				short itemId = src.stream().readShort();
				if (equipment == 0) {
					Hotbar.slots[2] = null;
				} else {
					Item item = Item.find((byte) 7, itemId, Player.inventory);
					if (item != null) {
						final Item matchItem = new Item((byte) 7, item.iconIndex, item.templateId,
								(short) 1, item.grade, item.extra);
						Hotbar.slots[2] = matchItem;
					}
				}
				Hotbar.current.refresh();

			} else if (type_0 == 7) {
				Hotbar.current = new Hotbar((byte) 5);
				Hotbar.current.open(Game.screenRef);
			} else if (type_0 == 15) {
				if (InfoPanel.instance == null) {
					InfoPanel.instance = new InfoPanel();
				}
				InfoPanel.instance.open(Game.screenRef);
			} else if (type_0 == 16 || type_0 == 17) {
				String text = src.stream().readUTF();
				InfoPanel.instance.setText(type_0, text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Mirrors handleNpcDialog but uses Hotbar mode byte 15 and button type 12, fills extra slots 3
	 * to 5, and carries a count in type 6.
	 */
	public final void handleNpcShopDialog(PacketReader src) {
		try {
			final byte type_0 = src.stream().readByte();
			if (type_0 != 7) {
				if (Hotbar.current == null) {
					Hotbar.current = new Hotbar((byte) 15);
				}
			}
			if (type_0 == 0) {
				String result = src.stream().readUTF();
				Game.showMessage(result);
			} else if (type_0 == 1) {
				String message = src.stream().readUTF();
				int id1_ = src.stream().readInt();
				int id2_ = src.stream().readShort();
				actionTarget = (short) (src.stream().readShort() & 0xffff);
				final ObjectList params = new ObjectList();
				Button bt = null;
				if (id1_ > 0) {
					bt = new Button(new StringBuffer(String.valueOf(id1_)).toString(), 12,
							1, this);
					bt.setFrame(FRAME_ICON, 1, 0, 0);
					params.add(bt);
				}
				if (id2_ > 0) {
					bt = new Button(new StringBuffer(String.valueOf(id2_)).toString(), 12,
							2, this);
					bt.setFrame(FRAME_ICON, 1, 1, 0);
					params.add(bt);
				}
				params.add(new Button(Strings.closeLabel, 1, 0, this));
				Game.showMenu(message, params, false);
			}
			else if (type_0 == 2) {
				String text = src.stream().readUTF();
				Hotbar.current.title = text;
				Hotbar.current.mode = 1;
			} else if (type_0 == 3) {
				String text = src.stream().readUTF();
				Hotbar.current.title = text;
				Hotbar.current.mode = 2;
			} else if (type_0 == 4) {
				final short kindId = src.stream().readShort();
				Item item = Item.find((byte) 3, kindId, Player.inventory);
				if (item != null) {
					Item matchItem = new Item((byte) 3, item.iconIndex, item.templateId, (short) 1, item.grade,
							item.extra);
					Hotbar.slots[0] = matchItem;
				}
				// Two template id/count pairs always follow, whether or not slot 0 was filled.
				// They go into slots 4 and 5.
				short ide = src.stream().readShort();
				short idTex = src.stream().readShort();
				// Templates are keyed by the decimal string of the id, so id 12 looks up "12". A
				// missing template throws and leaves slot 5 unset.
				Item matchItem = (ItemTemplate) Item.templates.get(new StringBuffer().append(ide).toString());
				short kindID = ide;
				Item t_m = new Item((byte) 7, matchItem.templateId, kindID);
				t_m.count = idTex;
				Hotbar.slots[4] = t_m;

				ide = src.stream().readShort();
				idTex = src.stream().readShort();
				matchItem = (ItemTemplate) Item.templates.get(new StringBuffer().append(ide).toString());
				kindID = ide;
				t_m = new Item((byte) 7, matchItem.templateId, kindID);
				t_m.count = idTex;
				Hotbar.slots[5] = t_m;
			} else if (type_0 == 5) {
				final byte equipment = src.stream().readByte();
				short itemId = src.stream().readShort();
				if (equipment == 0) {
					Hotbar.slots[1] = null;
					Hotbar.slotTimer = 1;
				} else {
					Item matchItem = Item.find((byte) 7, itemId, Player.inventory);
					if (matchItem != null) {
						if (matchItem.slotType == 4) {
							Hotbar.slotTimer = 10;
						} else if (matchItem.slotType == 2) {
							Hotbar.slotTimer = 20;
						}
						matchItem = new Item((byte) 7, matchItem.iconIndex, matchItem.templateId,
								(short) 1, matchItem.grade, matchItem.extra);
						Hotbar.slots[1] = matchItem;
					}
				}
				Hotbar.current.refresh();
			} else if (type_0 == 6) {
				final byte equipment = src.stream().readByte();
				short itemId = src.stream().readShort();
				// The extra byte becomes the copied item's count instead of the fixed 1 used
				// elsewhere.
				final byte sum = src.stream().readByte();

				if (equipment == 0) {
					Hotbar.slots[2] = null;
				} else {
					Item matchItem = Item.find((byte) 7, itemId, Player.inventory);
					if (matchItem != null) {
						matchItem = new Item((byte) 7, matchItem.iconIndex, matchItem.templateId,
								(short) 1, matchItem.grade, matchItem.extra);
						matchItem.count = sum;
						Hotbar.slots[2] = matchItem;
					}
				}
				Hotbar.current.refresh();
			}
			else if (type_0 == 14) {
				final byte equipment = src.stream().readByte();
				short itemId = src.stream().readShort();
				if (equipment == 0) {
					Hotbar.slots[3] = null;
				} else {
					Item matchItem = Item.find((byte) 7, itemId, Player.inventory);
					if (matchItem != null) {
						matchItem = new Item((byte) 7, matchItem.iconIndex, matchItem.templateId,
								(short) 1, matchItem.grade, matchItem.extra);
						Hotbar.slots[3] = matchItem;
					}

				}
				Hotbar.current.refresh();
			} else if (type_0 == 7) {
				Hotbar.current = new Hotbar((byte) 15);
				Hotbar.current.open(Game.screenRef);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles exchange and merchant menu updates.
	 */
	public final void handleMenuUpdate(PacketReader P)
	{
		// The first byte selects the exchange updates (0) or the merchant list (1). Each branch
		// has its own try, and only the merchant branch prints its errors.
		try {
			byte type = P.stream().readByte();

			if (type == 0) {// update loots exchange
				try {
					final byte type_0 = P.stream().readByte();
					// Type 3 always builds and opens a fresh Exchange; every other type reuses the
					// current one or creates it.
					if (type_0 != 3) {
						if (Exchange.instance == null) {
							Exchange.instance = new Exchange((byte) 0);
						}
					}
					if (type_0 == 0) {
						final short key = P.stream().readShort();
						final byte cate = P.stream().readByte();
						final short count = P.stream().readShort();
						Item find = Item.find(cate, key, Player.inventory);
						if (find != null) {
							byte grade = find.grade;
							// Items of any category other than 3 are shown with grade 5. For
							// example, category 7 always displays grade 5.
							if (cate != 3) {
								grade = 5;
							}
							Item e = new Item(cate, find.iconIndex, find.templateId, count, grade, find.extra);
							Hotbar.slots[0] = e;
							Hotbar.slots[1] = null;
						}
					} else if (type_0 == 1)
					{
						final String title = P.stream().readUTF();
						Exchange.instance.title = title;
						final short key = P.stream().readShort();
						final byte cate = P.stream().readByte();
						final short count = P.stream().readShort();
						Item find = Item.find(cate, key, Player.inventory);
						if (find != null) {
							byte grade = find.grade;
							if (cate != 3) {
								grade = 5;
							}
							// The copy takes its category from the found item rather than from the
							// packet byte.
							Item toUpdate = new Item(find.category, find.iconIndex, find.templateId, count, grade,
									find.extra);
							Hotbar.slots[1] = toUpdate;
							Hotbar.slots[1].selected = true;
							Exchange.instance.mode = 1;
						}
					} else if (type_0 == 3) {
						Exchange.instance = new Exchange((byte) 0);
						Exchange.instance.open(Game.screenRef);
					} else if (type_0 == 2) {
						String message = P.stream().readUTF();
						Game.showMessage(message);
					}

				} catch (Exception e) {

				}
			}

			else if (type == 1)// update loots merchant
			{
				try {
					final byte cate_0 = P.stream().readByte();
					if (cate_0 == 0) {
						String str = P.stream().readUTF();
						final byte length = P.stream().readByte();
						// Every entry is first a blank Item. Only category-7 entries with a known
						// template are replaced, so unknown entries stay blank in the list.
						Item[] e = new Item[length];

						for (int i = 0; i < length; ++i) {
							e[i] = new Item();
							final short key = P.stream().readShort();
							final byte cate = P.stream().readByte();
							final short count = P.stream().readShort();
							Item x = null;
							if (cate == 7) {
								x = (ItemTemplate) Item.templates.get(new StringBuffer().append(key).toString());
							}
							if (x != null) {
								byte grade = x.grade;
								if (cate != 3) {
									grade = 5;
								}
								e[i] = new Item(cate, x.iconIndex, x.templateId, count, grade, x.extra);
							}
						}
						if (MenuList.instance == null) {
							MenuList.instance = new MenuList();
						}
						MenuList.instance.setItems(str, e);
						MenuList.instance.open(Game.screenRef);

					}
					// insert
					else if (cate_0 == 1) {
						// Clears other content before one item is appended to the merchant list.
						Game.clearOthers();
						int mode = 0 ;
						String name = P.stream().readUTF();
						Item insert = null;
						Item created = null;
						short key = P.stream().readShort();
						byte cate = P.stream().readByte();
						// Key 8 in category 7 is added with mode 1, and every other item with mode
						// 0.
						if(cate == 7 && key == 8)
						{
							mode = 1 ;
						}
						short count = P.stream().readShort();
						if (cate == 7) {
							insert = (ItemTemplate) Item.templates.get(new StringBuffer().append(key).toString());
						}
						if (insert != null) {
							byte grade = insert.grade;
							if (cate != 3) {
								grade = 5;
							}
							created = new Item(cate, insert.iconIndex, insert.templateId, count, grade, insert.extra);
						}
						if (MenuList.instance == null) {
							MenuList.instance = new MenuList();
						}
						// Unknown or non-7 categories leave created null, so nothing is added.
						if (created != null) {
							MenuList.instance.addItem(created, (byte)mode);
						}
					} else if (cate_0 == 2) {
						String message = P.stream().readUTF();
						Game.showMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
		}
	}
	
}
