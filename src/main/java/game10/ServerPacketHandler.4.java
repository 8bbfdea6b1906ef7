/*
 * Decodes server messages into client objects and applies them to shared game state. Private
 * static readers each pull a fixed run of fields from the message reader and build one object: an
 * item, projectile lookup, factory animation, prize, spell, NPC dialog or trade item. The public
 * handlers write straight into static state on Player, GameScreen, Game and the HUD. Every read
 * consumes bytes in wire order, so fields must be read in exactly the server's order, including
 * those whose value is thrown away. The instance field bubbleOffset carries over between
 * readDamage calls to stagger floating text.
 */
package game10;

// Processes packets received from the server
public final class ServerPacketHandler extends BaseHandler
{
    /**
     * Extra upward pixel shift for floating damage and mana text, advanced by each applied
     * readDamage call through 0, 10, 20 and back to 0 so that nearby numbers do not overlap.
     */
    private int bubbleOffset = 0;

    public static int count;
    public static byte mode;
	

	/**
	 * Reads a template id and amount and builds an item of the given stack type. Type 4 looks the
	 * template up with ItemTemplate.find, and type 8 uses Item.templateMap. A valid template gives
	 * a full copy of its stats; otherwise a bare placeholder goes to the pending list. On an
	 * exception the trace is printed and the item assigned so far is returned, which is null if
	 * the failure came before creation.
	 */
	private static ItemTemplate readItem(Message msg, boolean bound, byte stackType)
	{
		ItemTemplate item = null;
		try
		{
			// Read item info
			short templateId        = msg.reader().readShort();
            short amount            = msg.reader().readShort();
            ItemTemplate template   = null;
			
			// Lookup the template
            if (stackType == 4) 
				template = ItemTemplate.find(templateId);
			// The map is keyed by the id's decimal string, so id 232 is looked up as "232".
			if (stackType == 8) 
				template = (ItemTemplate)Item.templateMap.get(String.valueOf(templateId));

            // The valid flag decides between a full copy and a placeholder carrying only id,
            // amount and bound.
            if (template.valid)
            {
				// Create a new item instance with templated data
                item = new ItemTemplate(stackType, templateId, template.typeCode, template.extra, template.typeFlags);
                item.setStats(template.price, template.maxStack, template.weight, template.tier, template.useValue, template.useType, template.bonus);
                item.amount = amount;
                item.bound  = bound;

                // Only stack type 8 carries the template's tooltip over.
                if (stackType == 8) 
					item.tooltip = template.tooltip;

				// Add to known items if not a duplicate
                if (!item.matches(template.matchKey))
                    ItemTemplate.knownItems.add(item);
            }
			else
            {
				// Item template not yet loaded
                item = new ItemTemplate(stackType, templateId, amount, bound);
				// This list holds items whose template was not valid when they arrived.
				ItemTemplate.pendingItems.add(item);
            }

			// Check for specific items, for special handling
            if (templateId == 232) 
				LuckyScreen.bonusCached = true;
			if (templateId == 441)  
				LuckyScreen.bonusCached = true;

			// Placement runs for both the full and the placeholder item.
			Cell.place(item);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return item;
	}
    // Read an item lookup entry from the msg
	private static ItemLookup readProjectile(Message msg)
    {
		byte type;
		String name;
		byte speed;
        short horizontalOffset;
        short verticalOffset;
		ItemLookup projectile = null;

        try
        {
			// Wire order is type byte, UTF name, speed byte, horizontal short, vertical short.
			type = msg.reader().readByte();
            name = msg.reader().readUTF();
            speed = msg.reader().readByte();
            horizontalOffset = msg.reader().readShort();
            verticalOffset   = msg.reader().readShort();
			
			// The constructor takes the vertical offset before the horizontal one, the reverse of
			// the read order.
			projectile = new ItemLookup(type, verticalOffset, horizontalOffset, name, speed);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		return projectile;
    }

	// Reads a factory animation from server message
    private static ItemFactory readAnimation(Message msg, byte requiredClass)
    {
		ItemFactory factory = null;
		try
		{
			byte type           = msg.reader().readByte();
			String imageName	= msg.reader().readUTF();
            // The discarded byte and short still have to be read to keep the stream aligned for
            // later fields.
            msg.reader().readByte(); // skipped
			short maxTicks 		= msg.reader().readShort();
			msg.reader().readShort(); // skipped

			// requiredClass comes from the caller, not from the message.
			factory = new ItemFactory(type, maxTicks, imageName, requiredClass);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return factory;
    }
	
	// Reads a prize definition from server message
    private static Prize readSpellGraphic(Message msg)
    {
		Prize effect = null;
		try
		{
			byte id 			= msg.reader().readByte();
			String imageName   	= msg.reader().readUTF();
            String iconName     = msg.reader().readUTF();
			short durationMs	= msg.reader().readShort();
			// A count byte gives the number of projectile shorts that follow, at most 127. A
			// negative count makes the array allocation throw, and the method then returns null.
			byte size = msg.reader().readByte();
			short[] projectiles = new short[size];
			for (int i = 0; i < projectiles.length; i++)
				projectiles[i] = msg.reader().readShort();
			
			effect = new Prize(id, durationMs, imageName, iconName, projectiles);
            // The prize is marked bound, and its text is set from its own tooltip after
            // construction.
            effect.bound = true;
            effect.setText(effect.tooltip);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return effect;
    }
	
	// Reads a skill item, copying its data from the cached record
	private static Spell readSpell(Message msg, boolean chatLog)
	{
		Spell nextItem = null;
		try 
		{
			byte reagentId = msg.reader().readByte();			
			short reagentNo = msg.reader().readShort();			
            // The byte id is looked up in recordMap by its decimal string and cast to Spell. Only
            // the amount comes from the message; every other stat is copied from this record.
            Item template = (Spell)Item.recordMap.get(String.valueOf(reagentId));

			// The stack type is fixed at 7 here, and reagentNo from the message becomes the
			// amount.
			nextItem = new Spell((byte) 7, reagentId, template.extra, template.subType, (byte) template.typeCode, reagentNo, template.price, template.maxStack, template.typeFlags);
            // The caller's chatLog flag is stored as the bound state.
            nextItem.bound = chatLog;
            nextItem.setText(template.tooltip);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return nextItem;
	}

	// Reads an NPC definition from a server message
	private static Dialog readNpcDef(Message msg)
	{
		Dialog mob = null;
		try
		{
			// Sixteen fixed header fields are read in this order before the two buff lists, ending
			// with the first list's count.
			short level 		= msg.reader().readShort();
			String name 		= msg.reader().readUTF();
			byte maxHp 			= msg.reader().readByte();
			byte reward 		= msg.reader().readByte();
			short group			= msg.reader().readShort();
			short skills 		= msg.reader().readShort();
			byte specialFlag 	= msg.reader().readByte();
			byte style			= msg.reader().readByte();
			byte uniqueFlag		= msg.reader().readByte();
			byte onspawnHouseFlag= msg.reader().readByte();
			byte onspawnSkills  = msg.reader().readByte();
			int spellGraphics   = msg.reader().readInt();
			short store        	= msg.reader().readShort();
            byte length         = msg.reader().readByte();
            byte dropStyle      = msg.reader().readByte();
			byte buffCount		= msg.reader().readByte();

			StatusEffect[] permanentBuffs = null;
			// Entries in the first buff list take ObjectBlock.defaultSlot as their slot.
			StatusEffect[] temporaryBuffs = new StatusEffect[buffCount]; 
			for (int i = 0; i < buffCount; i++)
			{
				byte effectType = msg.reader().readByte();
                short effectVal = msg.reader().readShort();
				temporaryBuffs[i] = new StatusEffect(effectType, effectVal);
                temporaryBuffs[i].slot = ObjectBlock.defaultSlot;
			}
			
			// buffCount is reused for the second list's count.
			buffCount 	  = msg.reader().readByte();		
			// The combined array puts copies of the first list first and the second list after
			// them. For example, 2 and 3 entries give length 5, with copies at 0 to 1 and new
			// entries at 2 to 4.
			permanentBuffs = new StatusEffect[temporaryBuffs.length + buffCount];
			for (int i = 0; i < temporaryBuffs.length; i++)
				permanentBuffs[i] = new StatusEffect(temporaryBuffs[i].type, temporaryBuffs[i].value, temporaryBuffs[i].slot);
			
			for (int i = 0; i < buffCount; i++)
			{				
				byte effectType = msg.reader().readByte();
                short effectVal = msg.reader().readShort();
				// effectType also indexes Item.itemDefs below, which supplies the slot for entries
				// in the second list.
				permanentBuffs[i + temporaryBuffs.length] = new StatusEffect(effectType, effectVal);

                // Use the definition's layer as slot, defaulting to 4
				if(Item.itemDefs[effectType].layer != 0)
                    permanentBuffs[i + temporaryBuffs.length].slot = Item.itemDefs[effectType].layer;
				else
                    permanentBuffs[i + temporaryBuffs.length].slot = 0x04;
			}
			// After the buffs come one on-death byte, then a count byte and that many shorts.
			byte onDeathEffect = msg.reader().readByte();
			
			byte buffPlusCount = msg.reader().readByte();
            short[] buffsPlus = new short[buffPlusCount];
			for (int i = 0; i < buffsPlus.length; i++)
				buffsPlus[i] = msg.reader().readShort();

			// Dialogs built here use the fixed kind 3.
			mob = new Dialog((byte) 3, level, group, name, uniqueFlag);
			mob.setStats(skills, maxHp, style, spellGraphics, reward, specialFlag, onDeathEffect, buffsPlus, store, length, dropStyle);
            mob.level = level;
            mob.guild = onspawnHouseFlag;
			// A guild flag of 1 also sets typeFlags to 1; other values leave typeFlags untouched.
			if (mob.guild == 1) 
				mob.typeFlags = 1;
            mob.spawnSkills = onspawnSkills;

			// Passes the combined array along with the length of its leading part copied from the
			// first list.
			mob.setEffects(permanentBuffs, (byte) temporaryBuffs.length); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mob;
	}

	/**
	 * Builds a kind-5 trade item from category, name and amount, with its text fixed to
	 * NOT_AVAILABLE. Exceptions are swallowed silently, returning null or the partly set item.
	 */
	private static TradeItem readMapItem(Message msg)
	{
		TradeItem item = null;
		try
		{
			short category  = msg.reader().readShort();
			String name = msg.reader().readUTF();
			short value   = msg.reader().readShort();
			item = new TradeItem((byte) 5, category, name);
            item.amount  = value;
            item.setText(Strings.NOT_AVAILABLE);
		}
		catch(Exception e){}
		return item;
	}

    // Handles a state packet for the inventory list
    public final void readAddEntity(Message msg) 
	{
		// Delegates to handleStatePacket with the inventory and code 100; readRemoveEntity uses
		// the chest and code 99.
		handleStatePacket(msg, Player.inventory4, (byte) 100);
    }

   // Handles a state packet for the chest list
    public final void readRemoveEntity(Message msg)
	{
		handleStatePacket(msg, Player.chest, (byte) 99);
    }

    // Reads a packet updating an inventory item's amount, removing the item when none is left
    public static void readRemoveObject(Message msg)
    {
        try
        {
            short id = msg.reader().readShort();
			Item temp;

            // The id is searched as type 4 within inventory4. If it is not found, the amount short
            // is left unread and nothing changes.
            if ((temp = Item.find((byte) 4, id, Player.inventory4)) != null)
            {
                short amount = msg.reader().readShort();
                temp.amount = amount;

                // Items with useType 1 or 2 are shown in the chat log on every amount update, not
                // only on removal.
                if (temp.useType == 1 ||
					temp.useType == 2)
					ChatLog.show(temp);
					
                // If none left, remove entirely
                if (amount <= 0)
                {
                    // Both auto-skill references are cleared whenever any item runs out, whatever
                    // they held.
                    GameScreen.player.autoSkill1 = null;
                    GameScreen.player.autoSkill2 = null;
                    Player.inventory4.remove(temp);
					int size; 
                    // Clear the full flag once the inventory is below the limit
                    if (Player.inventoryFull && (size = Player.inventory4.size()) < Player.pickRange)
                        Player.inventoryFull = false;
					
                    // Clear associated skills in skillslot container
                    for (int i = 0; i < Player.skillSlots.length; i++)
                        for (int j = 0; j < Player.skillSlots[i].length; j++)
                        {
                            // Scans every cell of the two-dimensional skill slot grid and empties
                            // each one whose occupant has the removed id.
                            Cell slot = Player.skillSlots[i][j];
                            if (slot.occupant != null && slot.occupant.entityId == id)
                                slot.occupant = null;
                        }
                    // The screen refresh happens only while in play state.
                    if (Game.state == Game.STATE_PLAY)
                        Game.screen.refresh();
                }
            }
        }
        catch (Exception e) 
		{
		}
    }

    // Handles a packet updating an entity's hit points and, for non-NPCs, its second stat
    public final void readDamage(Message msg)
	{
		try 
		{
			// The id and type locate the entity. The type also decides whether a mana block
			// follows the hit-point block.
			short id = msg.reader().readShort();
            byte type = msg.reader().readByte();
			PlayerEntity entity = PlayerEntity.findById(id, type);
			// If the entity is missing or canInteract is true, the rest of the message is not read
			// and bubbleOffset stays unchanged.
			if (entity != null && !entity.canInteract())
			{
				// Three ints follow: base hit points, current hit points and the change to show.
				entity.baseHp = msg.reader().readInt();
				int realHp  = msg.reader().readInt();	
				int damage = msg.reader().readInt();	
				if (damage != 0)
				{
					// Positive changes get a leading plus, and negative ones keep their minus, so
					// 20 shows "+20" and -35 shows "-35". The text sits 12 pixels left of the
					// entity and three quarters of its body height up: a height of 48 gives 36, or
					// 46 with an offset of 10.
					String src = String.valueOf(damage);
					if (damage > 0) src = "+" + src;
					// Only show local player damage
					if (entity == GameScreen.player) GameScreen.showFloatText(src, entity.x - 12, entity.y - (entity.bodyHeight / 4 * 3) - bubbleOffset, (byte) 3);
				}
				entity.realHp = realHp;	

                // An entity in action state 4 is reset once its current hit points are positive.
                if (entity.actionState == 4 && entity.realHp > 0)
                    entity.clearState();

				// Update the matching party member's stats
                if (type == 0)
                for (int i = 0; i < Player.partyList.size(); i++)
				{
					// Runs only for type 0, pushing the new current and base hit points and the
					// level to the party member with the same id.
					Player2 member = (Player2)Player.partyList.get(i);
					if (member.id == id && type == 0)
                        member.update(realHp, entity.baseHp, entity.levelNumber);
				}
					
				// Type 1 messages carry no mana block. Any other type reads three more ints: base,
				// current and change.
				if (type != 1)
				{
					entity.baseMp = msg.reader().readInt();	
					int curMp     = msg.reader().readInt();	
					int mpDamage  = msg.reader().readInt();	
					if (mpDamage != 0)
					{
						String src = String.valueOf(mpDamage);
						if (mpDamage > 0) src = "+" + src;
						// Only show local player mana
						if (entity == GameScreen.player) GameScreen.showFloatText(src, entity.x + 12, entity.y - (entity.bodyHeight / 4 * 3) - bubbleOffset, (byte) 4);
					}
					entity.savedMp = curMp;	
				}
				
				// From 20, adding 10 gives 30, which exceeds 20 and resets the offset to 0, so the
				// cycle is 0, 10, 20.
				bubbleOffset += 10;
				if (bubbleOffset > 20)
					bubbleOffset = 0;
			}
		}
		catch (Exception e){}
	}
	
	public static void readPlayerState(Message msg)
	{
		try
		{
			// These four fields are read before the lookup, so they are consumed whether or not
			// the entity is found. The trailing fields are read only when it is.
			short id		= msg.reader().readShort();
			byte entityKind	= msg.reader().readByte();
			byte guildBadge = msg.reader().readByte();
			byte hatStyle 	= msg.reader().readByte();
			// The lookup always uses kind 0.
			PlayerEntity entity = PlayerEntity.findById(id, (byte) 0);
			if (entity != null && !entity.canInteract())
			{
				// The old badge type is kept so the chat messages below can compare before and
				// after.
				byte lastType = entity.badgeType;
				entity.badgeType = (byte)entityKind;
				entity.guildBadge = (byte)guildBadge;
				entity.hatStyle = (byte)hatStyle;
				if (entity == GameScreen.player)
				{
					// The HUD title starts at the default and switches to the alternate one only
					// when the new badge type is 0.
					Game.screenManager.hud.titleText = Strings.TITLE_DEFAULT;
					if (entity.badgeType == 0)
						Game.screenManager.hud.titleText = Strings.TITLE_ALT;	
					// Only platform 1 forwards the badge type to the HUD panel.
					if (Config.platform == 1) 
					{
						HudPanel panel = HudPanel.getInstance();
						panel.setFlag(entityKind, (byte)1);
					}
					// Leaving badge type 0 shows the lost message; entering it from another type
					// shows the gained one. If the type stays 0, neither message is shown.
					if (lastType == 0 && entityKind != 0) 
						ChatLog.show(Strings.CHAT_LOST, Fonts.SMALL);
					else if (lastType != 0 && entityKind == 0) 
						ChatLog.show(Strings.CHAT_GAINED, Fonts.SMALL);
				}
				// One short is discarded, then a hair style byte and a name mode byte are applied.
				msg.reader().readShort();
				int layer			= msg.reader().readByte();
				byte nameStyle 		= msg.reader().readByte();
				entity.hairStyle = (byte)layer;
				entity.nameMode = (byte)nameStyle;
				
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void readRegionIds(Message msg)
	{
		try
		{
			// A count byte followed by that many shorts replaces Player.pendingPath. A negative
			// count throws before the assignment, leaving the previous path in place.
			Player.pendingPath = new short[msg.reader().readByte()];
			for (int i = 0; i < Player.pendingPath.length; i++) Player.pendingPath[i] = msg.reader().readShort();
		}
		catch (Exception e){}
	}
	
	public final void readSpecialEffect(Message msg)
	{
		try 
		{
			// Header fields shared by every effect. Each case then reads its own extra fields, and
			// an unlisted effect code reads nothing more and does nothing.
			byte effect       = msg.reader().readByte();
			short entityId	  = msg.reader().readShort();
			byte entityKind   = msg.reader().readByte();
            short value       = msg.reader().readShort();

			// Because && binds tighter than ||, effects 16 to 18 run even when the entity is
			// missing or interactive; the others need an entity for which canInteract is false.
			PlayerEntity entity = PlayerEntity.findById(entityId, entityKind);
			// Effects 16 to 18 work on the player list and need no entity
			if (entity != null && !entity.canInteract() || (effect >= 16 && effect <= 18))
			{
               switch(effect)
                {
                    case 0:
                    {
                        if (entity == GameScreen.player)
						{
							// Scene 13 switches to state 13; otherwise a player at level 20
							// switches to state 19.
							if (GameScreen.sceneId == 13) GameScreen.changeState(13, 0);
							else if (GameScreen.player.levelNumber == 20) GameScreen.changeState(19, 0);
							// Reset the target blocks of items on the player's level
							for (int i = 0; i < Player.inventory4.size(); i++)
                            {
                                Item item = (Item)Player.inventory4.get(i);
                                // Items of category 3 whose typeId equals the player's level have
                                // each target-kind object block set to state 4.
                                if (item.category == 3 && item.typeId == GameScreen.player.levelNumber)
                                {                            
									for (int j = 0; j < item.objects.size(); j++)
									{
										ObjectBlock block = (ObjectBlock)item.objects.get(j);
										if (block.kind == ObjectBlock.TYPE_TARGET)
											block.state = 4;
									}
                                }
                            }
                        }
						// Effect 28 is spawned for any entity, not only the local player.
						GameScreen.spawnEffect((short) 28, 0, entity.x, entity.y, entity.id, entity.kind, (byte)entity.moveDirection, entity);
                        break;
                    }
                    case 1:
                    {
                        if (entity == GameScreen.player) 
						{
							// Only the local player's own screens are dismissed here. Cases 20 and
							// 23 dismiss for any entity.
							if (Game.state == Game.STATE_PLAY || Game.state == Game.STATE_MENU)
								Game.screenManager.dismiss();
						}
                        entity.showDamage((byte) 3, (short) 165, (short) 0);
                        break;
                    }
                    case 2:
                    {
                        // Tile coordinates are scaled to pixels by 24, so tile 5 becomes 120, then
                        // narrowed to short.
                        short x = (short) (msg.reader().readShort() * 24);
						short y = (short) (msg.reader().readShort() * 24);
                        entity.x = x;
                        entity.y = y;
                        entity.showDamage((byte) 3, (short) 17, value);
                        break;
                    }
                    case 3:
                    {
                        if (entity != null) 
							GameScreen.spawnEffect((short) 46, 0, entity.x, entity.y, entity.id, entity.kind, (byte)entity.moveDirection, entity);

                        break;
                    }
                    case 4:
                    {
						// Cases 4 and 5 read a second id and kind and pass them, together with
						// value, to the spawned effect.
						short id = msg.reader().readShort();
						byte kind = msg.reader().readByte();
                        GameScreen.spawnEffect((short) 96, 0, entity.x, entity.y, id, kind, (byte)entity.moveDirection, entity, value);
                        break;
                    }
                    case 5:
                    {
						short id = msg.reader().readShort();
						byte kind = msg.reader().readByte();
                        GameScreen.spawnEffect((short) 97, 0, entity.x, entity.y, id, kind, (byte)entity.moveDirection, entity, value);
                        break;
                    }
                    case 6:
                    {
						short targetId = msg.reader().readShort();
						byte targetKind = msg.reader().readByte();
						// The effect is drawn at the target only if the target is found, but
						// onTick runs on the source entity in either case.
						PlayerEntity other = PlayerEntity.findById(targetId, targetKind);
						if (other != null) 
                            GameScreen.spawnEffect((short) 101, 0, other.x, other.y, other.id, other.kind, (byte)0, entity);

						entity.onTick();
                        break;
                    }
                    case 7:
                    {
                        GameScreen.spawnEffect((short) 101, 0, entity.x, entity.y, entity.id, entity.kind, (byte)0, entity);
                        break;
                    }
                    case 8:
                    {
						// Cases 8 and 9 read a position byte and pass it as the effect's second
						// argument.
						int arcPos     = msg.reader().readByte();
                        GameScreen.spawnEffect((short) 104, arcPos, entity.x, entity.y, entity.id, entity.kind, (byte)0, entity);
                        break;
                    }
                    case 9:
                    {
						int arcPos     = msg.reader().readByte();
                        GameScreen.spawnEffect((short) 105, arcPos, entity.x, entity.y, entity.id, entity.kind, (byte)0, entity);
                        break;
                    }
                    case 10:
                    {
                         GameScreen.spawnEffect((short) 106, 0, entity.x, entity.y, entity.id, entity.kind, (byte)0, entity);
                        break;
                    }
                    case 11:
                    {
                         GameScreen.spawnEffect((short) 115, 0, entity.x, entity.y, 0, (byte)0, entity);
                        break;
                    } 
                    case 12:
                    {
                        short extra = msg.reader().readShort();
                        byte kind   = msg.reader().readByte();
                        int spawnType = 0;
						short spellId = msg.reader().readShort();
						// Maps spell ids to variants 0 to 6. An unlisted id keeps variant 0, the
						// same as spell 180.
						switch (spellId)
						{
							case 180: spawnType = 0; break;
							case 181: spawnType = 1; break;
							case 182: spawnType = 2; break;
							case 193: spawnType = 3; break;
							case 233: spawnType = 4; break;
							case 234: spawnType = 5; break;
							case 235: spawnType = 6; break;
						}
                        GameScreen.spawnEffect((short) 127, spawnType, entity.x, entity.y, extra, kind, (byte)0, entity);
                        break;
                    }
                    case 13:
                    {
                        short extra = msg.reader().readShort();
                        byte kind   = msg.reader().readByte();
                        int spawnType = 10;
                        short spellId = msg.reader().readShort();
                        // Same spell mapping shifted to variants 10 to 16. An unlisted id keeps
                        // 10.
                        switch(spellId)
                        {
                            case 180: spawnType = 10; break;
                            case 181: spawnType = 11; break;
                            case 182: spawnType = 12; break;
                            case 193: spawnType = 13; break;
                            case 233: spawnType = 14; break;
                            case 234: spawnType = 15; break;
                            case 235: spawnType = 16; break;                          
                        }
                        GameScreen.spawnEffect((short) 127, spawnType, entity.x, entity.y, extra, kind, (byte)0, entity);
                        break;
                    }
                    case 14:
                    {
                        // Cases 14 and 15 pass the header id and kind read from the message rather
                        // than the found entity's fields.
                        GameScreen.spawnEffect((short) 130, 0, entity.x, entity.y, entityId, entityKind, (byte)0, entity, value);
                        break;
                    }
                    case 15:
                    {
                        GameScreen.spawnEffect((short) 131, 0, entity.x, entity.y, entityId, entityKind, (byte)0, entity, value);
                        break;
                    }
                    case 16: // Players outside the given party
                    {
						short partyId = msg.reader().readShort();
						for (int i = 0; i < GameScreen.players.size(); i++)
						{
							PlayerEntity player = (PlayerEntity)GameScreen.players.get(i);
							// Targets kind-0 players that have no membership or a membership key
							// different from the given party id. Each gets special effect 1 and
							// effect 149.
							if (player.kind == 0 && (player.membership == null || partyId != player.membership.key))
							{
								player.addSpecialEffect((short) 1, value);
								GameScreen.spawnEffect((short) 149, 0, player.x, player.y, player.id, player.kind, (byte)0, player, value);
							}
						}
                        break;
                    }
                    case 17: // Players outside the given party
                    {
                        short partyId = msg.reader().readShort();
						for (int i = 0; i < GameScreen.players.size(); i++)
						{
							PlayerEntity player = (PlayerEntity)GameScreen.players.get(i);
							if (player.kind == 0 && (player.membership == null || player.membership.key != partyId))
							{
								GameScreen.spawnEffect((short) 151, 0, player.x, player.y, player.id, player.kind, (byte)0, player, value);
								// The second effect receives a tenth of value, so 250 becomes 25
								// after integer division.
								GameScreen.spawnEffect((short) 150, 0, player.x, player.y, player.id, player.kind, (byte)0, player, (value / 10));
							}
						}
                        break;
                    }
                    case 18: // Players in the given party
                    {
                        short partyId = msg.reader().readShort();
						for (int i = 0; i < GameScreen.players.size(); i++)
						{
							PlayerEntity player = (PlayerEntity)GameScreen.players.get(i);
							// The opposite of cases 16 and 17: only kind-0 players whose
							// membership key equals the party id are affected.
							if (player.kind == 0 && (player.membership != null && partyId == player.membership.key))
							{
                                GameScreen.spawnEffect((short) 151, 1, player.x, player.y, player.id, player.kind, (byte)0, player, value);
                                player.addSpecialEffect((short) 11, value);
							}
						}
						break;
                    }
                    case 19:
                    {
                        // Effect 80 is placed half a body height above the entity; effect 152 then
                        // gets a tenth of value.
                        GameScreen.spawnEffect((short) 80, 0, entity.x, entity.y-(entity.bodyHeight/2), (byte)0, null);
                        GameScreen.spawnEffect((short) 152, 0, entity.x, entity.y, entityId, entityKind, (byte)0, entity, value / 10);
                        break;
                    }
                    case 20:
                     {
                         if (Game.state == Game.STATE_PLAY || Game.state == Game.STATE_MENU)
                             Game.screenManager.dismiss();

                         GameScreen.spawnEffect((short) 153, 0, entity.x, entity.y, entity.id, entity.kind, (byte)0, entity);
                         break;
                     }
                    case 21:
					{
						GameScreen.spawnEffect((short) 156, 0, entity.x, entity.y, entity.id, entity.kind, (byte)0, entity, value);
						break;
					}
					case 22:
					{
						GameScreen.spawnEffect((short) 159, 0, entity.x, entity.y, entity.id, entity.kind, (byte)entity.moveDirection, entity);
						break;
					}
					case 23:
					{
						if (Game.state == Game.STATE_PLAY || Game.state == Game.STATE_MENU)
							Game.screenManager.dismiss();
							
						GameScreen.spawnEffect((short) 158, 0, entity.x, entity.y, entity.id, entity.kind, (byte)0, entity);
						break;
					}
                    case 24:
                    {
                        // Drawn 2 pixels above the entity's position.
                        GameScreen.spawnEffect((short) 162, 0, entity.x, entity.y - 2, entity.id, entity.kind, (byte)0, entity);
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

    // Reads the map's characters, replacing the current ones
    public static void readObjectDefs(Message msg)
    {
        // The current characters are cleared before anything is read, so a failed read leaves only
        // those added before the failure.
        GameScreen.clear();
        try
        {
			// Makes the HUD panel sync at most once per message, however many type-98 entries
			// arrive.
			boolean flag = false;
			// A count byte gives the number of entries. A zero or negative count adds none, after
			// the screen has already been cleared.
			byte count = msg.reader().readByte();
            for (int i = 0; i < count; i++)
            {
                short id          	= msg.reader().readShort();
                String name      	= msg.reader().readUTF();
                String nameExp      = msg.reader().readUTF();
                String imageName    = msg.reader().readUTF();
                short x             = msg.reader().readShort();
                short y             = msg.reader().readShort();
				byte type 	    	= msg.reader().readByte();				
				byte direction  	= msg.reader().readByte();	
				byte width			= msg.reader().readByte();
                byte height         = msg.reader().readByte();
				byte style			= msg.reader().readByte();
			
                MobSpawn mob = new MobSpawn(name, nameExp, id, x, y, width, height, style);
				mob.spawnType = type;
				mob.title = imageName;
				mob.facing = (byte)direction;

				// A nonzero style reads a position pair and an equipment list; a zero style reads
				// a two-byte tile instead.
				if (style != 0)
				{
					mob.setX(msg.reader().readShort());
					mob.setY(msg.reader().readShort());
					// The body is 52 high and 26 wide, widened to 100 on platform 4.
					mob.bodyHeight = 52;
					mob.bodyWidth = 26;
					if (Config.platform == 4)
						mob.bodyWidth = 100;
					
					byte equipCount = msg.reader().readByte();
					// Every slot starts at -1, and a short follows only when the slot's flag byte
					// is 1. For example, flags 1, 0, 1 with ids 7 and 9 give {7, -1, 9}.
					short[] items  = new short[equipCount];
					for (int j = 0; j < items.length; j++)
						items[j] = -1;
					
					for (int j = 0; j < equipCount; j++)
					{
						byte isItem = msg.reader().readByte();
						if (isItem == 1)
							items[j] = (short)msg.reader().readShort();
					}
					
					mob.setEquips(items);
				}
				else
				{
                    // Java evaluates arguments left to right, so the first byte read becomes the
                    // first argument.
                    mob.setTile(msg.reader().readByte(), msg.reader().readByte());
				}
				// Each character is marked not removed and not enterable before it is added and
				// spawned.
				mob.removed = false;
				mob.cannotEnter = true;
				GameScreen.addMob(mob);
				mob.spawn();
				if (type == 98 && !flag)
				{
					HudPanel panel = HudPanel.getInstance();
					panel.sync();
					flag = true;
				}
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
