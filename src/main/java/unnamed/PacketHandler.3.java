/*
 * Decodes server messages into client game state: the local character's profile, a class table,
 * dialogs, dropped items scattered around a source, attack results with quest kill counting,
 * target links, entity removal, and item-list and currency updates. Each handler reads fields from
 * msg.stream() in a fixed order, so every read has to match the message layout exactly. Nearly all
 * state lives in static fields of GameScreen, Player2, Game and ShipState rather than in this
 * class. Most handlers catch every exception and either print or drop it, so a short or malformed
 * message leaves state partly updated.
 */
package unnamed;

public final class PacketHandler extends BaseCanvas {

	public short      pendingFlag  = 0;
	/**
	 * Static, so the id from the latest readDialog call is shared by every instance.
	 */
	private static short dialogId;
	public static int count;
	private static byte[] dirtyFlag;
	public static int tally;

	/**
	 * The first call, made while no local player exists, builds the player and resets all session
	 * state. Later calls skip the reset and only overwrite the profile fields read below, so lists
	 * such as the inventory are kept.
	 */
	public final void loadCharacter(NetMessage msg){
		try{
			if(GameScreen.localPlayer == null) {
				GameScreen.localPlayer = new Player2();
				DataCache.register(Game.serverInfo.host.getValue(), Game.serverInfo.port.getValue());
				GameScreen.playersList.add(GameScreen.localPlayer);
				Game.screenManager.stack.clear();
				Player2.buffList.clear();
				Player2.skillIds = new short[0];
				Game.mainScreen.selectedIndex = 0;
				Game.mainScreen.reset();
				Game.mainScreen.cache.clear();
				ShipState.activeList.clear();
				ShipState.queuedList.clear();
				ShipState.pendingA  = null;
				ShipState.pendingB  = null;
				ShipState.pendingC  = null;
				ShipState.pendingD  = null;
				MapData.current   = null;
				Config2.settings.reset();
				Config2.stage = 0;
				Player2.partyList.clear();
				Player2.friendList.clear();
				Player2.inventory.clear();
				Player2.storage.clear();
				Player2.tradeTarget = null;
				Player2.tradeState = 0;
				Player2.trading = false;
				Player2.lastActionTime = 0L;
				ScreenView.topMenu.select(0);
				ScreenView.leftMenu.select(0);
				ScreenView.rightMenu.select(0);
				ScreenView.bottomMenu.select(0);
				Config2.phase  = 0;
				GameScreen.screenState=-1;
				GameScreen.pendingMenu=null;
				Game.screenManager.showDialog(Strings.dialogTitle, "", Strings.dialogButton, (byte) 1, false);
				Game.screenManager.setTab(0);
				Game.screenManager.refresh();
				GameScreen.tickCount = 0;
				Preferences.autoLoot=false;
				Player2.autoTarget=true;
				Player2.autoAttack=true;
				Player2.moveStep    = 1;
				Player2.mode            = 0;
				Player2.selectedSlot  = -1;
				// The slot array is cleared in place rather than replaced, so code holding the
				// same array sees the nulls.
				for(int i = 0; i < (Player2.slotItems).length; i++) {
					(Player2.slotItems)[i] = null;
				}
				GameScreen.localPlayer.pendingSprite = null;
				Game.cachedDialog  = null;
				Sound.currentClip      = null;
				Music.currentTrack   = null;
				Player2.setReady(false);
				// Posts codes 1 to 8 with first argument 0, in the order 1, 8, 2, 3, 4, 5, 6, 7.
				EventBus.instance().post((byte)0, (byte)1, null);
				EventBus.instance().post((byte)0, (byte)8, null);
				EventBus.instance().post((byte)0, (byte)2, null);
				EventBus.instance().post((byte)0, (byte)3, null);
				EventBus.instance().post((byte)0, (byte)4, null);
				EventBus.instance().post((byte)0, (byte)5, null);
				EventBus.instance().post((byte)0, (byte)6, null);
				EventBus.instance().post((byte)0, (byte)7, null);
				if(Player2.debugFlag==1) ShipState.show(Strings.loadingText, Icons.loadingIcon);
			}
			// The fields below are read in the order the message carries them; moving or dropping
			// a read shifts every later field.
			GameScreen.localPlayer.objectId = msg.stream().readShort();
			GameScreen.localPlayer.displayName = msg.stream().readUTF();
			DataCache.register(GameScreen.localPlayer.displayName);
			GameScreen.localPlayer.exp = msg.stream().readInt();
			GameScreen.localPlayer.expNext = msg.stream().readInt();
			GameScreen.localPlayer.hp = msg.stream().readInt();
			GameScreen.localPlayer.mp = msg.stream().readInt();
			GameScreen.localPlayer.str = msg.stream().readShort();
			GameScreen.localPlayer.dex = msg.stream().readShort();
			GameScreen.localPlayer.intel = msg.stream().readShort();
			GameScreen.localPlayer.luck = msg.stream().readShort();
			GameScreen.localPlayer.rankLevel = msg.stream().readInt();
			GameScreen.localPlayer.skinType = msg.stream().readByte();
			GameScreen.localPlayer.loaded=true;
			GameScreen.localPlayer.gold   = msg.stream().readInt();
			Player2.mapId  = msg.stream().readShort();
			GameScreen.localPlayer.sexType = msg.stream().readByte();
			// This byte is read and discarded only to keep the following reads aligned.
			msg.stream().readByte();
			Player2.classIndex = msg.stream().readByte();
			GameScreen.localPlayer.buffCount = msg.stream().readByte();
			// Reset before the entry loop so bonusA stays 0 when no entry with id 25 arrives.
			Player2.bonusA = 0;
			// The class table sits in the middle of this message and has to be consumed here,
			// before coinCount.
			readBlockTable(msg);
			Player2.coinCount = msg.stream().readShort();
			// A negative count makes the array allocation throw; the outer catch prints it and the
			// rest of the message is not read.
			byte bonusCount = msg.stream().readByte();
			Player2.bonusIds = new byte[bonusCount];
			Player2.bonusLevels   = new byte[bonusCount];
			int index;
			// All ids come first, then all levels, as two parallel arrays rather than interleaved
			// pairs.
			for(index = 0; index < Player2.bonusIds.length; index++) {
				Player2.bonusIds[index] = msg.stream().readByte();
			}
			for(index = 0; index < Player2.bonusLevels.length; index++) {
				Player2.bonusLevels[index] = msg.stream().readByte();
			}
			GameScreen.localPlayer.itemEntries.clear();
			byte entryCount = msg.stream().readByte();
			for(index = 0; index < entryCount; index++) {
				ItemEntry entry;
				// Entries with ids 5 to 9 are left out of itemEntries but still update skillGrid
				// and bonusA. For example, ids 3, 7 and 12 keep 3 and 12 in the list.
				if((entry = new ItemEntry(msg.stream().readByte(), msg.stream().readInt())).id <= 4 || entry.id >= 10) {
					GameScreen.localPlayer.itemEntries.add(entry);
				}
				// Row 0 of skillGrid holds ids and row 1 their values; each column whose id
				// matches gets this entry's amount.
				for(int i = 0; i < Player2.skillGrid[0].length; i++) {
					if(entry.id == Player2.skillGrid[0][i]) {
						Player2.skillGrid[1][i] = entry.amount;
					}
				}
				// The amount is cast to short, so values beyond the short range wrap.
				if(entry.id == 25) {
					Player2.bonusA= (short)entry.amount;
				}
			}
			// Runs once, after every entry has updated skillGrid and bonusA.
			Player2.updateBonus();
			Player2.chatTabs[0] = Item2.formatCount(Player2.skillGrid[1][0], (byte)0);
			Player2.chatTabs[1] = Item2.formatCount(Player2.skillGrid[1][1], (byte)1);
			// Third value plus that value times the fourth, divided by 1000 with integer division.
			// For example, 2000 and 150 give 2000 + 300000/1000 = 2300.
			Player2.chatTabs[2] = (new StringBuffer()).append(Player2.skillGrid[1][2] + (Player2.skillGrid[1][2] * Player2.skillGrid[1][3]) / 1000).toString();
			Player2.chatTabs[3] = Item2.formatCount(Player2.skillGrid[1][4], (byte)1);
			Player2.chatTabs[4] = Item2.formatCount(Player2.skillGrid[1][5], (byte)1);
			Player2.chatTabs[5] = Item2.formatCount(Player2.skillGrid[1][6], (byte)1);
			short weaponId;
			// The three equipment ids at the end are optional: each read that throws yields -1,
			// and because each is caught separately a missing armor id keeps the weapon id already
			// read.
			try {
				weaponId = msg.stream().readShort();
			} catch (Exception e) {
				weaponId = -1;
			}
			GameScreen.localPlayer.setWeaponId(weaponId);
			index = 0;
			short armorId;
			try {
				armorId = msg.stream().readShort();
			} catch (Exception e) {
				armorId = -1;
			}

			GameScreen.localPlayer.setArmorId(armorId);
			index = 0;
			short helmetId;
			try {
				helmetId = msg.stream().readShort();
			} catch (Exception e) {
				helmetId = -1;
			}

			GameScreen.localPlayer.setHelmetId(helmetId);
			(new StringBuffer()).append("Main_char_Info name = ").append(GameScreen.localPlayer.displayName).append(" bay : ").append(weaponId).append(" ").append(armorId).append(" ").append(helmetId).toString();
		}catch (Exception e){e.printStackTrace();}
	}
	/**
	 * Reads a class count, then for each class a name, two shorts and a list of id/amount entries.
	 * The whole array is registered at once. Exceptions are dropped silently, so a short table
	 * registers nothing, and loadCharacter carries on from wherever reading stopped.
	 */
	public static void readBlockTable(NetMessage msg){
		try {
			ClassInfo[] classes = new ClassInfo[msg.stream().readByte()];
			for(int i=0;i<classes.length;i++){
				String name = msg.stream().readUTF();
				short base = msg.stream().readShort();
				short next = msg.stream().readShort();
				ItemEntry[] list = new ItemEntry[msg.stream().readByte()];
				for(int l=0;l<list.length;l++){
					list[l] = new ItemEntry(msg.stream().readByte(), msg.stream().readInt());
				}
				// The position in the message, cast to byte, becomes the class id.
				classes[i] = new ClassInfo((byte)i, base, next, name, list);
			}
			ClassRegistry.register(classes);
		} catch (Exception e) {}
	}

	public final void readDialog(NetMessage msg){
		// In the login state the menu is cleared and the message is left unread.
		if(Game.state == Game.loginState){
			Game.menuList  = null;
			Game.menuTitle  = null;
			return;
		}
		try{
			dialogId          =  msg.stream().readShort();
			byte type        =  msg.stream().readByte();
			String dialogTitle       =  msg.stream().readUTF();
			String dialogContent           = msg.stream().readUTF();
			ObjectList dialogItems         = new ObjectList();
			byte count      =  msg.stream().readByte();
			Attribute item;
			for(int i=0; i<count; i++) {

				String itemLabel   = msg.stream().readUTF();
				byte typeFlag           = msg.stream().readByte();
				item  = new Attribute(itemLabel, 0, typeFlag,this);
				byte iconIndex       = 0; 
				// A negative icon index means no icon is attached; zero and above attach an Item2
				// of kind 100.
				if((iconIndex = msg.stream().readByte())>=0){		
					item.attach(new Item2((byte)100, iconIndex, (short)0));
				}
				dialogItems.add(item);
			}
			// The type picks the presentation. Types 0 and 2 open a menu with the flag true or
			// false, and type 1 shows a Notice built only from the content and title, ignoring the
			// items. Any other value is fully read but shows nothing.
			if(type == 0) {
				Game.openMenu(dialogContent, dialogItems,true);
			} else if(type == 1) {
				Notice notice           = new Notice();
				notice.show(dialogContent, dialogTitle);
				Game.openWindow(notice);
			} else if (type == 2) {
				Game.openMenu(dialogContent, dialogItems,false);
			} else if (type == 3) {
				// This extra int follows the items and is present only for type 3.
				Game.openMenuWithId(dialogContent, false,msg.stream().readInt(),dialogItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Reads the item list, then an owner id and kind, then a fallback id that is looked up as kind
	 * 0. The drop point is the owner's position, or the fallback's if the owner is not found.
	 * Three or fewer items spawn on that point; larger lists are scattered on rings around it.
	 */
	public static void readSpawnList(NetMessage msg){
		try{
			ObjectList list = new ObjectList();
			byte count = msg.stream().readByte();
			for(int i=0;i<count;i++){
				short id = msg.stream().readShort();
				byte kind = msg.stream().readByte();
				short frame = msg.stream().readShort();
				byte color = msg.stream().readByte();
				String title = msg.stream().readUTF();
				Item2 item = new Item2(kind, id, frame, title, (byte)0);
				item.color = color;
				list.add(item);
			}
			short ownerId = msg.stream().readShort();
			byte ownerKind = msg.stream().readByte();
			short fallbackId = msg.stream().readShort();
			int x = 0;
			int y = 0;
			Character player = Character.find((int) ownerId, ownerKind);
			if(player!=null){
				x = player.x;
				y = player.y;
			}else{
				player = Character.find((int) fallbackId, (byte)0);
				if(player!=null){
					x = player.x;
					y = player.y;
				}
			}
			// Position (0,0) counts as not found, so an entity standing exactly at the origin also
			// spawns nothing.
			if(x==0 && y==0) return;
			if(list.size()<=3){
				for(int k=0;k<list.size();k++){
					Item2 item = (Item2)list.get(k);
					Npc npc = new Npc(item.id, item.type, item.iconId, x, y,item.name, item.color);
					GameScreen.addNpc(npc);
				}
				return;
			}
			// spread the drops over widening rings around the source
			int radius = 40;
			// Items 0 to 7 use radius 40 and step 45, items 8 to 19 radius 60 and step 30, items
			// 20 to 35 radius 80 and step 22, and items from 36 on radius 100 and step 15. Each
			// ring starts at a random offset below its step. Step times ring size is 360 for the
			// first two rings and 352 for the third.
			int step = 45;
			int angle = RandomUtil.nextInt(step);
			for(int i=0;i<list.size();i++){
				if(i==8){
					radius=60;
					step=30;
					angle = RandomUtil.nextInt(step);
				}else if(i==20){
					radius=80;
					step=22;
					angle = RandomUtil.nextInt(step);
				}else if(i==36){
					radius=100;
					step=15;
					angle = RandomUtil.nextInt(step);
				}
				// The cos and sin results are used as fixed-point values scaled by 1000. For
				// example, 707 * 40 / 1000 gives an offset of 28.
				int tx = x+(RandomUtil.cosOf(RandomUtil.angle(angle))*radius)/1000;
				int ty = y+(RandomUtil.sinOf(RandomUtil.angle(angle))*radius)/1000;
				Item2 item = (Item2)list.get(i);
				// Each item is created at the source point with tx,ty as a second position, not
				// placed at tx,ty directly.
				Npc npc = new Npc(item.id, item.type, item.iconId, x, y, item.name, item.color,tx, ty);
				GameScreen.addNpc(npc);					
				angle+=step;				
			}
		}catch (Exception e){e.printStackTrace();}
	}
	/**
	 * Reads the attacker's id and kind, then a target id that is looked up as kind 0. A missing or
	 * dead attacker ends handling. A missing or dead target marks the attacker as escaped.
	 * Otherwise the attacker's name floats above the target, and for the local player a kind 5
	 * attacker counts toward a quest.
	 */
	public static void readAttackResult(NetMessage msg){
		try {
			short id = msg.stream().readShort();
			byte kind = msg.stream().readByte();
			short targetId = msg.stream().readShort();
			// If the entity found is not an Npc, the cast throws and the silent catch ends
			// handling.
			Npc npc = (Npc)Character.find((int) id,kind);
			if(npc==null || npc.isDead()) return;
			Character player = Character.find((int) targetId,(byte)0);
			if(player==null || player.isDead()){
				npc.escaped = true;
				return;
			}
			if(player == GameScreen.localPlayer){
				if(GameScreen.screenState==9) Player2Menu.setVisible(false);
				Player2Menu.setViewMode(8);
			}
			// While Game.frozen is set, the text is shown only when the target is the local
			// player.
			if(!Game.frozen || player == GameScreen.localPlayer){
				// Kind 4 at level 5 uses style 10 with the font; kinds 3 and 4 with a positive
				// level pass the negated level as the style byte; all others use 5.
				if(npc.kind == 4 && npc.kindLevel == 5){
					GameScreen.addFloatText(npc.displayName, player.x, player.y-player.height/2, (byte)10, BaseCanvas.fontStyle, 0);
				}else if((npc.kind == 3 || npc.kind == 4) && npc.kindLevel>0){
					GameScreen.addFloatText(npc.displayName, player.x, player.y-player.height/2, (byte)(-npc.kindLevel));
				}else{
					GameScreen.addFloatText(npc.displayName, player.x, player.y-player.height/2, (byte)5);
				}
			}
			npc.lastTarget = player;
			if(player != GameScreen.localPlayer) return;
			if(kind == 5){
				// count the kill for the best-ranked active quest that still needs this monster
				short templateId = npc.itemId;
				Quest quest = null;
				boolean found = false;
				// A quest qualifies when it has type 1 and an unfinished kind 2 condition for this
				// template. A later qualifying quest replaces the current choice when its priority
				// value is equal or lower. For example, matches with priorities 3 then 2 end on
				// the second, and the first priority 1 match stops the search.
				for(int i=0; i<Player2.quest.size() && !found; i++) {
					Quest candidate = (Quest)Player2.quest.get(i);
					if(candidate.type == 1 && (quest == null || quest.priority >= candidate.priority)) {
						for(int k=0; k<candidate.conditions.size(); k++) {
							Condition condition = (Condition)candidate.conditions.get(k);
							if(condition.kind == 2 && condition.target == templateId && condition.progress < condition.goal) {
								quest = candidate;
								if(candidate.priority == 1) found = true;
								break;
							}
						}
					}
				}
				if(quest != null) {
					// Only the first matching condition of the chosen quest advances, by one per
					// kill.
					for(int i=0; i<quest.conditions.size(); i++) {
						Condition condition = (Condition)quest.conditions.get(i);
						if(condition.kind == 2 && condition.target == templateId && condition.progress < condition.goal) {
							condition.progress++;
							break;
						}
					}
				}
			}
		} catch (Exception e) {}
	}

	public static void readTargetSelect(NetMessage msg){
		try {
			// Outside phase 7 the message is left unread.
			if(Config2.phase != 7) return;
			short id = msg.stream().readShort();
			byte kind = msg.stream().readByte();
			byte slotId = msg.stream().readByte();
			Npc npc = (Npc)Character.find((int) id,kind);
			if(npc==null || npc.isDead()) return;
			Slot slot = null;
			for(int i=0; i<GameScreen.slotList.size(); i++) {
				Slot candidate = (Slot)GameScreen.slotList.get(i);
				// The first slot whose ownerId equals the byte read becomes the partner; with no
				// match the npc is marked escaped.
				if(candidate.ownerId == slotId) {
					slot = candidate;
					break;
				}
			}
			if(slot!=null) npc.partner = slot;
			else npc.escaped = true;
		} catch (Exception e) {}
	}

	/**
	 * The local player is never removed. Another entity is marked escaped with actionState 2 only
	 * the first time.
	 */
	public static void readRemoveEntity(NetMessage msg){
		try {
			Character player;
			if((player = Character.find((int) msg.stream().readShort(), msg.stream().readByte())) == GameScreen.localPlayer) return;
			if(player != null && !player.escaped) { (player).escaped = true; (player).actionState = 2; }
		}catch (Exception e){e.printStackTrace();}
	}
	/**
	 * Reads a kind and a category slot, then applies the change to list s: kind 0 rebuilds a
	 * category, 1 adds or replaces one entry, 2 marks an entry equipped, 3 updates currencies, and
	 * 6 sets capacity or option level. b changes both the fields read and the side effects: 100
	 * adds currency, stat and capacity handling, and 99 adds option level.
	 */
	private void readUpdate(NetMessage msg, ObjectList s, byte b){
		try{
			byte kind = msg.stream().readByte();
			byte slot = msg.stream().readByte();
			if(kind==0){
				// Called before the new entries for this slot are added.
				Item2.refreshKind(slot, s);
				byte count = msg.stream().readByte();
				// Slots 4 and 8 share the item loader, 3 uses the npc loader, 5 the effect loader
				// and 7 the actor loader. Any other slot reads the count but decodes no entries.
				// Null results are skipped.
				if(slot==4||slot==8){
					for(int i=0;i<count;i++){
						PotionLoader item = loadItemDefinition(msg ,false, slot);
						if(item==null) continue;
						s.add(item);
					}
				}else if(slot==3){
					for(int i=0;i<count;i++){
						Buff npc = readNpcDefinition(msg);
						if(npc==null) continue;
						s.add(npc);
					}
				}else if(slot==5){
					for(int i=0;i<count;i++){
						ShipSlot item = readEffectDefinition(msg);
						if(item==null) continue;
						s.add(item);
					}
				}else if(slot==7){
					for(int i=0;i<count;i++){
						ItemTemplate stat = loadActorDefinition(msg ,false);
						if(stat==null) continue;
						s.add(stat);
					}
				}
			}else if(kind==1){
				if(slot==4||slot==8){
					PotionLoader item = loadItemDefinition(msg ,false, slot);
					if(item==null) return;
					// If an entry with the same id exists, the new one is inserted at its index;
					// otherwise it is appended.
					Item2 prev =  Item2.findById(slot, item.id, s);
					if(prev==null) s.add(item);
					else s.insert(item, s.indexOf(prev));
				}else if(slot==3){
					Buff item = readNpcDefinition(msg);
					if(item==null) return;
					Item2 prev =  Item2.findById(slot, item.id, s);
					if(prev==null) s.add(item);
					else s.insert(item, s.indexOf(prev));
				}else if(slot==5){
					ShipSlot item = readEffectDefinition(msg);
					if(item==null) return;
					Item2 prev =  Item2.findById(slot, item.id, s);
					if(prev==null) s.add(item);
					else s.insert(item, s.indexOf(prev));
				}else if(slot==7){
					ItemTemplate stat = loadActorDefinition(msg ,false);
					if(stat==null) return;
					Item2 prev =  Item2.findById(slot, stat.id, s);
					if(prev==null) s.add(stat);
					else s.insert(stat, s.indexOf(prev));
				}
				// Marks the list for the refreshList call at the end of this method.
				Refresh.pending  = true;
			}else if(kind==2){
				short uid = msg.stream().readShort();
				Item2 item = Item2.findById(slot, uid, s);
				if(item!=null){
					item.position = 0;
					item.equipped = true;
					s.update(item);
				}
				// For the b 100 list, skill slots that pointed at this item id are emptied.
				if(b == 100 && slot==4){
					for(int j=0; j<Player2.skillSlots2.length; j++)
						for(int k=0; k<Player2.skillSlots2[j].length; k++){
							SkillSlot act = Player2.skillSlots2[j][k];
							if(act.item!=null && act.item.id == uid) act.item = null;
						}
				}
				if(Game.state == Game.mainScreen) Game.currentScreen.refresh();
			}else if(kind==3){
				long oldGold;
				long gold = oldGold = msg.stream().readLong();
				int silver = msg.stream().readInt();
				// Only b 100 messages carry the stamina short here and the exp bonus and four
				// status bytes below. Other values of b go straight to the bank and points ints.
				if(b==100){
					boolean refresh = false;
					short points = 0;
					points = msg.stream().readShort();

					int oldSilver = silver;
					long oldG = gold;
					short oldP = points;
					String text = null;

					// The text is stored value minus new value with a sign. For example, stored
					// 500 and new 450 show "-50", while new 600 shows "+100".
					if(GameScreen.localPlayer.goldCount != oldG){
						text = (GameScreen.localPlayer.goldCount>oldG)?("-"+(GameScreen.localPlayer.goldCount-oldG)):("+"+(oldG-GameScreen.localPlayer.goldCount));
						if(Game.state == Game.mainScreen || Game.state == Game.shopState){
							FloatingText.show(text, ScreenView.panelX-20, ScreenView.panelY+23-13, (byte)10, BaseCanvas.fontStyle, 0);
						}else if(Game.state == Game.worldState){
							GameScreen.addFloatText(text, GameScreen.localPlayer.x, GameScreen.localPlayer.y-GameScreen.localPlayer.height, (byte)10, BaseCanvas.fontStyle, 0);
						}
					}
					if(GameScreen.localPlayer.lastCoins != oldSilver){
						text = (GameScreen.localPlayer.lastCoins>oldSilver)?("-"+(GameScreen.localPlayer.lastCoins-oldSilver)):("+"+(oldSilver-GameScreen.localPlayer.lastCoins));
						if(Game.state == Game.mainScreen || Game.state == Game.shopState){
							FloatingText.show(text, ScreenView.panelX-20, ScreenView.panelY+20+3, (byte)10, BaseCanvas.fontStyle, 1);
						}else if(Game.state == Game.worldState){
							GameScreen.addFloatText(text, GameScreen.localPlayer.x, GameScreen.localPlayer.y-GameScreen.localPlayer.height, (byte)10, BaseCanvas.fontStyle, 1);
							ShipState.timer = 40; ShipState.tick = 0;
						}else if(Game.state == LuckyWheelScreen.instance){
							LuckyWheelScreen.instance.showMessage(text, ScreenView.panelX-10, ScreenView.panelY+36, (byte)10, BaseCanvas.fontStyle, 1);
						}
					}
					if(Player2.lastStamina > points && Game.state == Game.worldState){
						int diff = Player2.lastStamina-points;
						text="-"+diff;
						GameScreen.addFloatText(text, GameScreen.localPlayer.x, GameScreen.localPlayer.y-GameScreen.localPlayer.height, (byte)10, BaseCanvas.fontStyle, 2);
						ShipState.timer = 40; ShipState.tick = 1;
					}
					// The new values are stored only after the differences are shown, so the next
					// message compares against them.
					GameScreen.localPlayer.goldCount = oldGold;
					GameScreen.localPlayer.lastCoins = oldSilver;
					Player2.lastStamina = oldP;
					Player2.expBonus = msg.stream().readShort();
					byte status = msg.stream().readByte();
					// A change in statusA or statusC restarts the ShipState timer; statusB and
					// statusD are stored without that check.
					if(status != Player2.statusA) refresh = true;
					Player2.statusB = msg.stream().readByte();
					Player2.statusA = status;
					status = msg.stream().readByte();
					if(status != Player2.statusC) refresh = true;
					Player2.statusC = status;
					Player2.statusD = msg.stream().readByte();
					if(refresh) { ShipState.timer = 40; ShipState.tick = 1; }
				}
				// The bank int is always read, whatever b is, but the text shows only while the
				// bank screen is active.
				if(GameScreen.localPlayer.lastBank != (silver = msg.stream().readInt()) && Game.bankScreen != null && Game.state == Game.bankScreen){
					String xu = null;
					if(GameScreen.localPlayer.lastBank>silver) xu = "-"+(GameScreen.localPlayer.lastBank-silver);
					else xu = "+"+(silver-GameScreen.localPlayer.lastBank);
					FloatingText.show(xu, ScreenView.panelX-20, ScreenView.panelY+36, (byte)10, BaseCanvas.fontStyle, 7);
				}
				GameScreen.localPlayer.lastBank = silver;
				// The points int is read the same way; its text shows only on the scoreboard
				// screen.
				if(GameScreen.localPlayer.lastPoints != (silver = msg.stream().readInt()) && Game.state == Scoreboard.screen){
					String xu = null;
					if(GameScreen.localPlayer.lastPoints>silver) xu = "-"+(GameScreen.localPlayer.lastPoints-silver);
					else xu = "+"+(silver-GameScreen.localPlayer.lastPoints);
					Scoreboard.show(xu, ScreenView.panelX-10, ScreenView.panelY+36, (byte)10, BaseCanvas.fontStyle, 8);
				}
				GameScreen.localPlayer.lastPoints = silver;
			}else if(kind==6){
				if(b==100){
					Player2.capacity = msg.stream().readShort();
					Game.mainScreen.cache.setCapacity(Player2.capacity);
				}else if(b==99){
					Player2.optionLevel = msg.stream().readShort();
					if(Game.state == Game.shopState) for(int i=0; i<Game.shopState.list.size(); i++) {
						ScreenView item = (ScreenView)Game.shopState.list.get(i);
						if(item.kind == 7) item.level = Player2.optionLevel;
					}
				}
			}
			FloatingText.dirty  = true;
			// The full-inventory flag is cleared once the inventory size drops below capacity.
			if(b==100 && Player2.inventoryFull){
				int size = Player2.inventory.size();
				if(size < Player2.capacity) Player2.inventoryFull = false;
			}
			// Outside the main and shop screens the pending flag stays set until a later update
			// runs here on one of those screens.
			if(Refresh.pending && (Game.state == Game.mainScreen || Game.state == Game.shopState)) {
				Item2.refreshList(s);
				Refresh.pending = false;
			}
		}catch (Exception e){e.printStackTrace();}
	}
}
