/*
 * TradeWindow is an Inventory screen for a two-sided trade. A scrolling grid lists
 * Player.inventory4, and a side panel holds eight offer slots: four for playerShip and four for
 * otherShip. layout builds all geometry, both ship entities, the popup and the buttons, so it runs
 * before any draw or input. Button presses reach onButton, which sends trade commands through
 * HudPanel.sendTrade, and playerShip.tradeState decides which action buttons appear. viewMode 0
 * puts the focus in the inventory grid and 1 in the offer slots. handleInput and checkSlotTouch
 * move selectedIndex, then refreshSelection rebuilds selected and the button set.
 */
package game10;

public final class TradeWindow extends Inventory {
	/**
	 * This is the local side: a shortened copy of the player's name, the offered items in
	 * tradeList, and a tradeState that drives buttons and frame colours.
	 */
	public PlayerEntity playerShip;
	public PlayerEntity otherShip;
	/**
	 * Holds four anchors in the panel, as drawInfo uses them: [0] player name, [1] player value
	 * line, [2] other name, [3] other value line.
	 */
	private int[][] slotPositions;
	private ActionTrigger tradeButton;
	private ActionTrigger upgradeButton;
	private ActionTrigger repairButton;
	private ActionTrigger chatButton;
	private ActionTrigger dismissButton;
	private ActionTrigger closeButton;
	/**
	 * One popup is shared by the amount and chat prompts. It is replaced by a new WindowFrame
	 * after each confirmed input.
	 */
	private WindowFrame popupWindow;
	private int panelX;
	private int panelY;
	public static TradeWindow instance;

	static {
		Static.regClass(91);
		TradeWindow.cinitclone();
	}

	public TradeWindow(byte type) {
		super((byte)6);
	}

	public final void layout(byte mode) {
		// slotSize << 3 is the width of eight slots. If that exceeds areaW - 30 the slot shrinks.
		// For example, areaW 230 with slotSize 30 gives 240 > 200, so slotSize becomes 25.
		if(super.slotSize << 3 > super.areaW - 30) {
			super.slotSize = (super.areaW - 30) / 8;
		}

		// Trims innerW to a multiple of slotSize so the grid columns divide evenly. For example,
		// 130 with slot 25 becomes 125, giving 5 columns.
		super.innerW -= super.innerW % super.slotSize;
		// Centres the four-slot row, each slot slotSize + 2 wide, in the space right of the grid,
		// then shifts it 5 right. (slotSize + 2) << 1 is half that row.
		this.panelX = super.baseX + super.innerW + (super.areaW - super.innerW) / 2 - (super.slotSize + 2 << 1) + 5;
		this.panelY = super.areaY;
		this.slotPositions = ArrayFactory.newIntMatrix(4, 2);
		this.slotPositions[0][0] = this.panelX;
		this.slotPositions[0][1] = this.panelY;
		this.slotPositions[1][0] = this.panelX;
		// With panelY 10 and slotSize 25, the anchors fall at y 54, 66 and 111 for entries 1, 2
		// and 3.
		this.slotPositions[1][1] = this.panelY + 18 + super.slotSize + 1;
		this.slotPositions[2][0] = this.panelX;
		this.slotPositions[2][1] = this.panelY + 18 + super.slotSize + 13;
		this.slotPositions[3][0] = this.panelX;
		this.slotPositions[3][1] = this.panelY + 18 + super.slotSize + 15 + super.slotSize + 18;
		super.slotCoords = ArrayFactory.newIntMatrix(8, 2);

		// first row holds the player's four offer slots, second row the other ship's
		for(int i = 0; i < super.slotCoords.length; ++i) {
			// Index i goes to column i % 4 and row i / 4. For example, i 5 with slotSize 25 gives
			// x panelX + 27 and y panelY + 15 + 55.
			super.slotCoords[i][0] = this.panelX + i % 4 * (super.slotSize + 2);
			super.slotCoords[i][1] = this.panelY + 15 + i / 4 * (30 + super.slotSize);
		}

		super.columns = super.innerW / super.slotSize;
		// The scroll range is the number of rows needed for pickRange items times slotSize, minus
		// the visible height. For example, 20 items in 5 columns make 4 rows, 100 high. The range
		// goes negative when everything fits.
		int scrollHeight = ((Player.pickRange - 1) / super.columns + 1) * super.slotSize - super.innerH;
		super.scroll = new ScrollBar(super.innerX, super.areaY, super.innerW, super.innerH, 0, 0, scrollHeight, true);
		this.playerShip = new PlayerEntity();
		this.playerShip.displayName = GameScreen.player.displayName;
		// Names longer than 12 characters show as their first 8 characters plus "...".
		if(this.playerShip.displayName.length() > 12) {
			this.playerShip.displayName = String.valueOf((new StringBuffer(String.valueOf(GameScreen.player.displayName.substring(0, 8)))).append("..."));
		}

		this.otherShip = new PlayerEntity();
		this.popupWindow = new WindowFrame();
		// Each trigger's number is the action code onButton switches on. Codes 3 and 7 come from
		// the confirm buttons that onButton itself creates.
		super.actionButton = new ActionTrigger(Strings.offerLabel, 0, this);
		this.upgradeButton = new ActionTrigger(Strings.upgradeLabel, 1, this);
		this.tradeButton = new ActionTrigger(Strings.tradeLabel, 2, this);
		this.repairButton = new ActionTrigger(Strings.repairLabel, 4, this);
		this.dismissButton = new ActionTrigger(Strings.dismissLabel, 5, this);
		this.chatButton = new ActionTrigger(Strings.chatLabel, 6, this);
		this.closeButton = new ActionTrigger(Strings.closeLabel, 8, this);
		super.backButton = new ActionTrigger(Strings.backLabel, -1, this);
		// Touch mode places the action buttons along the bottom edge and anchors chat just right
		// of the player's name, using the name font width.
		if(Game.touchMode) {
			super.backButton.setup(super.baseX + super.areaW - 15, super.baseY - 15 + 10 + 8, Animator.closeIcon, "");
			this.upgradeButton.setup(super.baseX + super.innerW + (super.areaW - super.innerW) / 2 - 4 + ActionTrigger.buttonWidth / 2 + 7, super.baseY + super.areaH - ActionTrigger.buttonHeight / 2 - 5, null, this.upgradeButton.label);
			this.tradeButton.setup(super.baseX + super.innerW + (super.areaW - super.innerW) / 2 - ActionTrigger.buttonWidth / 2 + 4 + 7, super.baseY + super.areaH - ActionTrigger.buttonHeight / 2 - 5, null, this.tradeButton.label);
			super.buttons.add(this.upgradeButton);
			super.buttons.add(this.tradeButton);
			this.dismissButton.setup(super.baseX + super.innerW + (super.areaW - super.innerW) / 2 + ActionTrigger.buttonWidth / 2 - 4, super.baseY + super.areaH - ActionTrigger.buttonHeight / 2 - 5, null, this.dismissButton.label);
			this.repairButton.setup(super.baseX + super.innerW + (super.areaW - super.innerW) / 2 - ActionTrigger.buttonWidth / 2 + 4 + 5, super.baseY + super.areaH - ActionTrigger.buttonHeight / 2 - 5, null, this.repairButton.label);
			int nameWidth = MoveType.nameFont.stringWidth(this.playerShip.displayName);
			this.chatButton.setupAnchored(this.panelX + nameWidth + 13, this.panelY + 4, ChatLog.icons[1], "", 2);
			super.buttons.add(this.chatButton);
			this.loadSelectionButtons();
		}

		// The static item array is sized to the eight offer slots.
		Inventory.items = new Item[super.slotCoords.length];
		super.title = Strings.repairLabel;
		// Without touch, back and offer act as the focus and second keys.
		if(!Game.touchMode) {
			super.focusButton = super.backButton;
			super.secondButton = super.actionButton;
		}

		super.initialButton = super.actionButton;
		super.rightButton = this.closeButton;
		super.leftButton = super.backButton;
	}

	/**
	 * Gives every button in the current list display mode 1. It is called after each rebuild so
	 * new buttons match.
	 */
	private void loadSelectionButtons() {
		for(int i = 0; i < super.buttons.size(); ++i) {
			ActionTrigger button;
			(button = (ActionTrigger)super.buttons.get(i)).displayMode = 1;
		}

	}

	public final void onButton(int action, int param) {
		switch(action) {
		// Leaving the screen also sends command 5, the same one dismiss sends.
		case -1:
			if(super.parentScreen != null) {
				super.parentScreen.switchTo(super.parentScreen.backScreen);
			} else {
				Game.navigator.back();
			}

			HudPanel.getInstance().sendTrade((byte)5, (short)0, (byte)0, 1, "");
			return;
		case 0:
			if(super.selected != null) {
				// An already-offered item that is not type 3 opens the amount prompt, whose
				// confirm returns action 3 with param 1. Any other item is offered directly with
				// amount 1.
				if(super.selected.itemType != 3 && !this.canTradeItem(super.selected)) {
					this.popupWindow.open(Strings.itemAmountPrompt, new ActionTrigger(Strings.confirmLabel, 3, 1, this), true, Strings.itemAmountTitle);
					Game.activeDialog = this.popupWindow;
					return;
				}

				HudPanel.getInstance().sendTrade((byte)1, super.selected.itemId, super.selected.itemType, 1, "");
				return;
			}
			break;
		case 1:
			HudPanel.getInstance().sendTrade((byte)3, (short)0, (byte)0, 1, "");
			return;
		case 2:
			// Confirming this prompt returns action 3 with param 0, which sends id 0 with type 6.
			this.popupWindow.open(Strings.goldAmountPrompt, new ActionTrigger(Strings.confirmLabel, 3, 0, this), true, Strings.tradeLabel);
			Game.activeDialog = this.popupWindow;
			return;
		case 3:
			int amount;
			try {
				// Negative or unparsable input becomes 0. For example, "-5" gives 0 and "abc"
				// gives 0, as does a number too large for int, since that throws.
				if((amount = Integer.parseInt(this.popupWindow.input.getText())) < 0) {
					amount = 0;
				}
			} catch (Exception e) {
				amount = 0;
			}

			if(param == 0) {
				HudPanel.getInstance().sendTrade((byte)1, (short)0, (byte)6, amount, "");
			} else if(param == 1) {
				// This relies on selected still holding the item chosen when case 0 opened the
				// prompt.
				HudPanel.getInstance().sendTrade((byte)1, super.selected.itemId, super.selected.itemType, amount, "");
			}

			Game.resetDialog();
			this.popupWindow = new WindowFrame();
			return;
		case 4:
			HudPanel.getInstance().sendTrade((byte)4, (short)0, (byte)0, 1, "");
			return;
		case 5:
			HudPanel.getInstance().sendTrade((byte)5, (short)0, (byte)0, 1, "");
			if(super.parentScreen != null) {
				super.parentScreen.switchTo(super.parentScreen.backScreen);
				return;
			}

			Game.navigator.back();
			return;
		case 6:
			this.popupWindow.open(Strings.chatPrompt, new ActionTrigger(Strings.sendLabel, 7, this), false, Strings.chatLabel);
			Game.activeDialog = this.popupWindow;
			return;
		case 7:
			String text;
			// Null or empty text sends nothing but still closes the dialog. Sent text is also set
			// as the local chatText, which update turns into a bubble.
			if((text = this.popupWindow.input.getText()) != null && text.length() > 0) {
				HudPanel.getInstance().sendTrade((byte)2, (short)0, (byte)0, 1, text);
				this.playerShip.chatText = text;
			}

			Game.resetDialog();
			this.popupWindow = new WindowFrame();
			return;
		case 8:
			// The menu always holds chat. tradeState 0 adds trade and upgrade, 1 adds repair and
			// dismiss, 2 adds dismiss, and any other value adds nothing. The chat label is
			// restored because update blanks it in touch mode.
			ObjectList menu = new ObjectList();
			this.chatButton.label = Strings.chatLabel;
			menu.add(this.chatButton);
			if(this.playerShip.tradeState == 0) {
				menu.add(this.tradeButton);
				menu.add(this.upgradeButton);
			} else if(this.playerShip.tradeState == 1) {
				menu.add(this.repairButton);
				menu.add(this.dismissButton);
			} else if(this.playerShip.tradeState == 2) {
				menu.add(this.dismissButton);
			}

			Game.screens.showMenu(menu, 2, Strings.tradeMenuTitle);
			return;
		}
	}

	public final void drawInfo(Canvas canvas) {
		MoveType.nameFont.drawString(canvas, this.playerShip.displayName, this.slotPositions[0][0], this.slotPositions[0][1], 0);
		BaseCanvas.valueIcon.drawFrame(0, this.slotPositions[1][0] + BaseCanvas.valueIcon.width / 2, this.slotPositions[1][1] + 5, 0, 3, canvas);
		// The value shown is joinTime passed through formatValue.
		MoveType.numberFont.drawString(canvas, BaseCanvas.formatValue(this.playerShip.joinTime), this.slotPositions[1][0] + BaseCanvas.valueIcon.width + 1, this.slotPositions[1][1], 0);
		MoveType.nameFont.drawString(canvas, this.otherShip.displayName, this.slotPositions[2][0], this.slotPositions[2][1], 0);
		BaseCanvas.valueIcon.drawFrame(0, this.slotPositions[3][0] + BaseCanvas.valueIcon.width / 2, this.slotPositions[3][1] + 5, 0, 3, canvas);
		MoveType.numberFont.drawString(canvas, BaseCanvas.formatValue(this.otherShip.joinTime), this.slotPositions[3][0] + BaseCanvas.valueIcon.width + 1, this.slotPositions[3][1], 0);
		// As ARGB colours, tradeState above 0 draws a red frame around the player's four slots.
		// State 2 adds a blue frame one pixel further out.
		if(this.playerShip.tradeState > 0) {
			canvas.setColor(-65536);
			canvas.drawRect(this.panelX - 2, this.panelY - 2 + 15, (super.slotSize + 2 << 2) + 4, super.slotSize + 4);
		}

		if(this.playerShip.tradeState == 2) {
			canvas.setColor(-16776961);
			canvas.drawRect(this.panelX - 3, this.panelY - 3 + 15, (super.slotSize + 2 << 2) + 6, super.slotSize + 6);
		}

		if(this.otherShip.tradeState > 0) {
			canvas.setColor(-65536);
			// The offset 45 + slotSize equals 15 + (30 + slotSize), which is row 1 of slotCoords.
			canvas.drawRect(this.panelX - 2, this.panelY - 2 + 45 + super.slotSize, (super.slotSize + 2 << 2) + 4, super.slotSize + 4);
		}

		if(this.otherShip.tradeState == 2) {
			canvas.setColor(-16776961);
			canvas.drawRect(this.panelX - 3, this.panelY - 3 + 45 + super.slotSize, (super.slotSize + 2 << 2) + 6, super.slotSize + 6);
		}

	}

	public final void drawShips(Canvas canvas) {
		int i;
		Item item;
		for(int slot = 0; slot < super.slotCoords.length; ++slot) {
			BaseCanvas.drawSlotFrame(canvas, super.slotCoords[slot][0], super.slotCoords[slot][1], super.slotSize, super.slotSize, (byte)1, 3);
		}

		// Item i of the player's list draws in slot i in list order. The other ship's items start
		// at slot 4.
		for(i = 0; i < this.playerShip.tradeList.size(); ++i) {
			// Type-3 items get a background drawn before their icon.
			if((item = (Item)this.playerShip.tradeList.get(i)).itemType == 3) {
				item.drawBackground(canvas, super.slotCoords[i][0] + super.slotSize / 2, super.slotCoords[i][1] + super.slotSize / 2, super.slotSize);
			}

			item.draw(canvas, super.slotCoords[i][0] + super.slotSize / 2, super.slotCoords[i][1] + super.slotSize / 2, super.slotSize);
		}

		for(i = 0; i < this.otherShip.tradeList.size(); ++i) {
			if((item = (Item)this.otherShip.tradeList.get(i)).itemType == 3) {
				item.drawBackground(canvas, super.slotCoords[i + 4][0] + super.slotSize / 2, super.slotCoords[i + 4][1] + super.slotSize / 2, super.slotSize);
			}

			item.draw(canvas, super.slotCoords[i + 4][0] + super.slotSize / 2, super.slotCoords[i + 4][1] + super.slotSize / 2, super.slotSize);
		}

		// The highlight shows only when focus is in the offer slots. The inner second rectangle is
		// left out while hideCursor is set.
		if(super.viewMode == 1) {
			for(i = 0; i < super.slotCoords.length; ++i) {
				if(super.selectedIndex == i) {
					canvas.setColor(-1);
					canvas.drawRect(super.slotCoords[i][0] + 1, super.slotCoords[i][1] + 1, super.slotSize - 2, super.slotSize - 2);
					if(!Game.hideCursor) {
						canvas.drawRect(super.slotCoords[i][0] + 2, super.slotCoords[i][1] + 2, super.slotSize - 4, super.slotSize - 4);
					}
				}
			}

		}
	}

	public final void drawSlots(Canvas canvas) {
		if(this.playerShip.chatBubble != null) {
			this.playerShip.chatBubble.draw(canvas);
		}

		if(this.otherShip.chatBubble != null) {
			this.otherShip.chatBubble.draw(canvas);
		}

	}

	public final void drawTradeIcon(Canvas canvas, int x, int y, Item item) {
		if(this.canTradeItem(item)) {
			// The first call only loads the image, so the icon first appears on the following
			// draw.
			if(BaseCanvas.tradeIcon == null) {
				BaseCanvas.tradeIcon = ImageLoader.load("/interface/icontrade2.png");
			} else {
				canvas.drawImage(BaseCanvas.tradeIcon, x, y, 36);
			}
		}

	}

	public final void update() {
		super.update();
		this.showChat(this.playerShip);
		this.showChat(this.otherShip);
		// In touch mode the chat label is blanked once the menu is hidden. Case 8 puts it back.
		if(Game.touchMode && !Game.screens.visible && this.chatButton.label.length() > 0) {
			this.chatButton.label = "";
		}

	}

	public final void handleInput() {
		boolean moved = false;
		if(super.viewMode == 0) {
			if(Game.isPressed(0)) {
				// There is no lower bound here; the index is corrected later through
				// BaseCanvas.clamp in refreshSelection.
				--super.selectedIndex;
				Game.consumeKey(0);
				moved = true;
			} else if(Game.isPressed(2)) {
				// Moving past the row's last column or the last item jumps to the offer slots at
				// index 0. For example, with 5 columns, index 4 has 4 % 5 == 4 and switches.
				if(super.selectedIndex % super.columns != super.columns - 1 && super.selectedIndex < Player.inventory4.size() - 1) {
					++super.selectedIndex;
				} else {
					super.viewMode = 1;
					super.selectedIndex = 0;
				}

				Game.consumeKey(2);
				moved = true;
			} else if(Game.isPressed(1)) {
				if(super.selectedIndex >= super.columns) {
					super.selectedIndex -= super.columns;
				}

				Game.consumeKey(1);
				moved = true;
			} else if(Game.isPressed(3)) {
				if(super.selectedIndex < Player.inventory4.size() - super.columns) {
					super.selectedIndex += super.columns;
				}

				Game.consumeKey(3);
				moved = true;
			}
		} else if(super.viewMode == 1) {
			if(Game.isPressed(0)) {
				// Key 0 at column 0 of either offer row returns to the grid at index 0.
				if(super.selectedIndex % 4 == 0) {
					super.viewMode = 0;
					super.selectedIndex = 0;
				} else {
					--super.selectedIndex;
				}

				Game.consumeKey(0);
				moved = true;
			} else if(Game.isPressed(2)) {
				// Stops at column 3. At that edge moved stays false, so no refresh happens.
				if(super.selectedIndex % 4 < 3) {
					++super.selectedIndex;
					moved = true;
				}

				Game.consumeKey(2);
			} else if(Game.isPressed(1)) {
				if(super.selectedIndex >= 4) {
					super.selectedIndex -= 4;
				}

				Game.consumeKey(1);
				moved = true;
			} else if(Game.isPressed(3)) {
				// Keys 1 and 3 move between the two offer rows, 4 apart.
				if(super.selectedIndex < 4) {
					super.selectedIndex += 4;
				}

				Game.consumeKey(3);
				moved = true;
			}
		}

		if(moved) {
			this.refreshSelection();
		}

		// Local movement is applied before the base handler, then the scroll is synced.
		super.handleInput();
		this.syncScroll();
	}

	public final void checkSlotTouch() {
		// A touch outside the grid is tested against the eight slots. A touch inside only switches
		// to grid mode, and the base class handles the rest.
		if(!Game.hitTest(super.innerX, super.areaY, super.innerW, super.innerH)) {
			for(int i = 0; i < super.slotCoords.length; ++i) {
				if(Game.hitTest(super.slotCoords[i][0], super.slotCoords[i][1], super.slotSize, super.slotSize)) {
					super.viewMode = 1;
					super.selectedIndex = i;
					this.refreshSelection();
					break;
				}
			}
		} else {
			super.viewMode = 0;
		}

		super.checkSlotTouch();
	}

	public final void refreshSelection() {
		super.selectDirty = false;
		if(super.viewMode == 0) {
			// Only grid mode is clamped to the inventory. Without touch the selected row is
			// centred: index 12, 5 columns, slot 25 and areaH 100 give (2 + 1) * 25 - 50 = 25.
			super.selectedIndex = BaseCanvas.clamp(super.selectedIndex, Player.inventory4.size() - 1, false);
			if(!Game.touchMode) {
				super.scroll.scrollTo((super.selectedIndex / super.columns + 1) * super.slotSize - super.areaH / 2);
			}
		}

		// A negative index leaves the current buttons untouched.
		if(super.selectedIndex >= 0) {
			this.setItemList(this.buildSelection());
		}

	}

	public final ObjectList buildSelection() {
		ObjectList actions = null;
		if(super.viewMode == 0) {
			Item item;
			// A null inventory entry keeps the previous selection.
			if((item = (Item)Player.inventory4.get(super.selectedIndex)) != null) {
				super.selected = item;
			}

			if(super.selected != null) {
				super.actionButton.label = Strings.offerLabel;
				// The offer button's label switches to offeredLabel when the item is already in
				// the player's offer list.
				if(this.canTradeItem(super.selected)) {
					super.actionButton.label = Strings.offeredLabel;
				}

				actions = Item.buildActions();
			}
		} else if(super.viewMode == 1) {
			// In slot mode selected is cleared and set only from a filled slot, and null is
			// returned, so no item actions appear.
			super.selected = null;
			Item item;
			if(super.selectedIndex < 4) {
				if(super.selectedIndex < this.playerShip.tradeList.size() && (item = (Item)this.playerShip.tradeList.get(super.selectedIndex)) != null) {
					super.selected = item;
				}
			} else if(super.selectedIndex < 8 && super.selectedIndex - 4 < this.otherShip.tradeList.size() && (item = (Item)this.otherShip.tradeList.get(super.selectedIndex - 4)) != null) {
				super.selected = item;
			}
		}

		return actions;
	}

	public final void setItemList(ObjectList list) {
		super.secondButton = null;
		super.firstButton = null;
		super.buttons.clear();
		if(list != null) {
			if(Game.touchMode) {
				// buttons now refers to the passed list itself, so the additions below also change
				// that list object.
				super.buttons = list;

				for(int i = 0; i < super.buttons.size(); ++i) {
					ActionTrigger button = (ActionTrigger)super.buttons.get(i);
					if(i == 0) {
						button = BaseCanvas.positionButton(button, 1);
					}

					if(i == 1) {
						BaseCanvas.positionButton(button, 2);
					}
				}
			} else {
				for(int i = 0; i < list.size(); ++i) {
					ActionTrigger button = (ActionTrigger)list.get(i);
					if(i == 0) {
						super.firstButton = button;
					}

					if(i == 1) {
						super.secondButton = button;
					}
				}
			}
		}

		if(Game.touchMode) {
			super.buttons.add(super.backButton);
			super.buttons.add(this.chatButton);
			if(this.playerShip.tradeState == 0) {
				super.buttons.add(this.upgradeButton);
				super.buttons.add(this.tradeButton);
			} else if(this.playerShip.tradeState == 1) {
				super.buttons.add(this.repairButton);
				super.buttons.add(this.dismissButton);
			} else if(this.playerShip.tradeState == 2) {
				super.buttons.add(this.dismissButton);
			}
		} else {
			// This replaces the secondButton taken from the list with closeButton.
			super.focusButton = super.backButton;
			super.secondButton = this.closeButton;
		}

		this.loadSelectionButtons();
	}

	public final boolean canTrade(short itemId, byte itemType) {
		return false;
	}

	public final void onRefresh() {
		super.selectDirty = false;
		this.refreshSelection();
	}

	public final void onHide() {
	}

	private boolean canTradeItem(Item item) {
		for(int i = 0; i < this.playerShip.tradeList.size(); ++i) {
			Item offered;
			// An offer matches only when both itemId and itemType are equal.
			if((offered = (Item)this.playerShip.tradeList.get(i)).itemId == item.itemId && offered.itemType == item.itemType) {
				return true;
			}
		}

		return false;
	}

	public final void showShipItems() {
		for(int i = 0; i < super.buttons.size(); ++i) {
			ActionTrigger button;
			if((button = (ActionTrigger)super.buttons.get(i)) != super.backButton) {
				super.buttons.remove(button);
				// i steps back after each removal so the next element, which shifts into this
				// index, is not skipped.
				--i;
			}
		}

		super.buttons.add(this.repairButton);
		super.buttons.add(this.dismissButton);
		if(Game.touchMode) {
			super.buttons.add(this.chatButton);
		}

		this.loadSelectionButtons();
	}

	public final void showDismiss() {
		for(int i = 0; i < super.buttons.size(); ++i) {
			ActionTrigger button;
			if((button = (ActionTrigger)super.buttons.get(i)) != super.backButton) {
				super.buttons.remove(button);
				--i;
			}
		}

		// Dismiss is re-centred because it is the only action button left.
		this.dismissButton.setup(super.baseX + super.innerW + (super.areaW - super.innerW) / 2, super.baseY + super.areaH - ActionTrigger.buttonHeight / 2 - 5, null, this.dismissButton.label);
		super.buttons.add(this.dismissButton);
		if(Game.touchMode) {
			super.buttons.add(this.chatButton);
		}

		this.loadSelectionButtons();
	}

	private void showChat(PlayerEntity ship) {
		// Pending chatText is consumed once into a bubble placed above that side's name. The
		// bubble is dropped when it finishes.
		if(ship.chatText != null) {
			String text = ship.chatText;
			if(ship.chatBubble == null) {
				ship.chatBubble = new ChatBubble();
			}

			ship.chatBubble.setText(text, true);
			if(ship == this.playerShip) {
				ship.chatBubble.setPosition(this.panelX + ship.chatBubble.width / 2, this.slotPositions[0][1] - 5);
			} else {
				ship.chatBubble.setPosition(this.panelX + ship.chatBubble.width / 2, this.slotPositions[2][1] - 5);
			}

			ship.chatText = null;
		}

		if(ship.chatBubble != null && ship.chatBubble.isFinished()) {
			ship.chatBubble = null;
		}

	}

	public final void drawSelection() {
		if(super.viewMode == 0) {
			// In grid mode the info box is placed one row below the selected row, adjusted for the
			// scroll offset.
			this.showItemInfo(super.selected, super.innerX, super.areaY + (super.selectedIndex / super.columns + 1) * super.slotSize - super.scroll.offset + 4);
			return;
		}

		if(super.viewMode == 1) {
			// In slot mode the box is right-aligned to the grid using the selected item's width,
			// at that slot row's height.
			this.showItemInfo(super.selected, super.innerX + super.innerW - super.selected.width, super.areaY + 15 + super.selectedIndex / 4 * (30 + super.slotSize) - super.scroll.offset + 4);
		}

	}

	public final void drawItemFrame(Canvas canvas, Item item, int x, int y) {
		// The marker is drawn only for a nonzero quantity.
		if(item.quantity != 0) {
			canvas.drawRegion(BaseCanvas.itemMarker, 0, 0, super.slotSize, super.slotSize, 0, x, y, 3);
		}

	}

	public static void cinitclone() {
	}

	public static void clears() {
		// Clears the shared static instance.
		TradeWindow.instance = null;
	}
}
