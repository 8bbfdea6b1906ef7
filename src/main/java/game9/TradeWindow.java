/*
 * Drives a two-party trade screen. layoutPanels sizes the inventory grid and eight offer slots,
 * four for the local side and four for the partner, and wires up the buttons. handleButton turns
 * each button id into a sendTrade request or an input prompt. myOffer and partnerOffer hold each
 * side's name, level, lock state, offered items and pending chat text, which update turns into
 * speech bubbles. Selection runs in mode 0 over the inventory list and in mode 1 over the offer
 * slots. layoutPanels must run before drawing or input, because it creates the slot tables, both
 * offers and the dialog.
 */
package game9;

public final class TradeWindow extends MessageBox {

	public Character myOffer;

	public Character partnerOffer;

	/**
	 * Four anchors, each stored as x then y: local name, local level, partner name, partner level.
	 */
	private int[][] slotPositions;

	private MenuItem2 offerButton;

	private MenuItem2 removeButton;

	private MenuItem2 lockButton;

	private MenuItem2 cancelButton;

	private MenuItem2 confirmButton;

	private MenuItem2 closeButton;

	/**
	 * One prompt is shared by quantity, money and chat entry, and it is replaced with a fresh
	 * instance after each submitted entry.
	 */
	private Dialog2 inputDialog;

	/**
	 * Left edge of the offer panel, centred in the area to the right of the inventory list; panelY
	 * is its top.
	 */
	private int panelX;

	private int panelY;

	public static TradeWindow instance;

	static {
		Static.regClass(91);
		cinitclone();
	}

	public TradeWindow(byte kind) {
		super((byte) 6);
	}

	public final void layoutPanels(byte kind) {
		// Caps cellSize so that eight cells fit in width - 30. With width 200 and cellSize 24, 192
		// > 170, so cellSize becomes 170 / 8 = 21.
		if (this.cellSize << 3 > this.width - 30) {
			this.cellSize = (this.width - 30) / 8;
		}
		// Trims listWidth to whole cells; for example, 130 becomes 126 with 21-wide cells.
		this.listWidth -= this.listWidth % this.cellSize;
		// Starts from the centre of the right-hand area and moves left by half a row of four
		// slots. (cellSize + 2) << 1 is 2 * (cellSize + 2), since + binds tighter than <<.
		this.panelX = this.originX + this.listWidth
				+ (this.width - this.listWidth) / 2 - (this.cellSize + 2 << 1)
				+ 5;
		this.panelY = this.viewY;
		// Each side has its name above its slot row and its level below it. The local name is at
		// panelY, the local slots start at panelY + 15 and the local level is at panelY + 19 +
		// cellSize. The partner block repeats this about 30 + cellSize lower.
		this.slotPositions = ArrayFactory.newIntMatrix(4, 2);
		this.slotPositions[0][0] = this.panelX;
		this.slotPositions[0][1] = this.panelY;
		this.slotPositions[1][0] = this.panelX;
		this.slotPositions[1][1] = this.panelY + 18 + this.cellSize + 1;
		this.slotPositions[2][0] = this.panelX;
		this.slotPositions[2][1] = this.panelY + 18 + this.cellSize + 13;
		this.slotPositions[3][0] = this.panelX;
		this.slotPositions[3][1] = this.panelY + 18 + this.cellSize + 15
				+ this.cellSize + 18;
		this.slotCoords = ArrayFactory.newIntMatrix(8, 2);
		// Slot s sits in column s % 4 and row s / 4, so slots 0-3 are the local offer and 4-7 are
		// the partner's. For example, slot 5 is at panelX + cellSize + 2, panelY + 45 + cellSize.
		for (int slot = 0; slot < this.slotCoords.length; ++slot) {
			this.slotCoords[slot][0] = this.panelX + slot % 4 * (this.cellSize + 2);
			this.slotCoords[slot][1] = this.panelY + 15 + slot / 4
					* (30 + this.cellSize);
		}
		this.itemsPerRow = this.listWidth / this.cellSize;
		// Ceiling division: 30 inventory places at 6 per row give 29 / 6 + 1 = 5 rows, so the
		// scroll range is 5 * cellSize - viewH.
		final int rows = (Player.maxInventory - 1)
				/ this.itemsPerRow + 1;
		this.scroll = new ScrollState(this.viewX, this.viewY, this.listWidth,
				this.viewH, 0, 0, rows * this.cellSize - this.viewH, true);
		this.myOffer = new Character();
		this.myOffer.displayName = GameScreen.player.displayName;
		// Names longer than 12 characters become their first 8 characters plus "...".
		if (this.myOffer.displayName.length() > 12) {
			this.myOffer.displayName = String
					.valueOf(new StringBuffer(
							String.valueOf(
									GameScreen.player.displayName.substring(
											0, 8))).append("..."));
		}
		this.partnerOffer = new Character();
		this.inputDialog = new Dialog2();
		this.actionButton = new MenuItem2(Strings.addLabel, 0, this);
		this.removeButton = new MenuItem2(Strings.removeLabel, 1, this);
		this.offerButton = new MenuItem2(Strings.moneyLabel, 2, this);
		this.lockButton = new MenuItem2(Strings.lockLabel, 4, this);
		this.confirmButton = new MenuItem2(Strings.acceptLabel, 5, this);
		this.cancelButton = new MenuItem2(Strings.chatLabel, 6, this);
		this.closeButton = new MenuItem2(Strings.menuLabel, 8, this);
		this.backButton = new MenuItem2(Strings.closeLabel, -1, this);
		// In touch mode only removeButton, offerButton and cancelButton join the button list here;
		// backButton, confirmButton and lockButton are only positioned, and are added later by
		// applyButtons or the view methods.
		if (Game.touchMode) {
			this.backButton.place(this.originX + this.width - 15, this.originY - 15 + 10 + 8,
					Display2.closeIcon, "");
			this.removeButton.place(this.originX + this.listWidth
					+ (this.width - this.listWidth) / 2 - 4
					+ MenuItem2.buttonWidth / 2 + 7, this.originY + this.height
					- MenuItem2.buttonHeight / 2 - 5, null,
					this.removeButton.label);
			this.offerButton.place(this.originX + this.listWidth
					+ (this.width - this.listWidth) / 2
					- MenuItem2.buttonWidth / 2 + 4 + 7, this.originY + this.height
					- MenuItem2.buttonHeight / 2 - 5, null,
					this.offerButton.label);
			this.buttons.add(this.removeButton);
			this.buttons.add(this.offerButton);
			this.confirmButton.place(this.originX + this.listWidth
					+ (this.width - this.listWidth) / 2
					+ MenuItem2.buttonWidth / 2 - 4, this.originY + this.height
					- MenuItem2.buttonHeight / 2 - 5, null,
					this.confirmButton.label);
			this.lockButton.place(this.originX + this.listWidth
					+ (this.width - this.listWidth) / 2
					- MenuItem2.buttonWidth / 2 + 4 + 5, this.originY + this.height
					- MenuItem2.buttonHeight / 2 - 5, null,
					this.lockButton.label);
			final int nameWidth = ChatWindow.titleFont.stringWidth(this.myOffer.displayName);
			this.cancelButton.placeAligned(this.panelX + nameWidth + 13, this.panelY + 4,
					Hud.icons[1], "", 2);
			this.buttons.add(this.cancelButton);
			this.refreshButtonsAll();
		}
		// The shared itemSlots array gets one entry per offer slot.
		MessageBox.itemSlots = new DataLoader[this.slotCoords.length];
		this.title = Strings.lockLabel;
		// Soft keys are set only on key devices; the fire, menu and back bindings below apply in
		// both modes.
		if (!Game.touchMode) {
			this.rightSoftKey = this.backButton;
			this.leftSoftKey = this.actionButton;
		}
		this.fireKey = this.actionButton;
		this.menuKey = this.closeButton;
		this.backKey = this.backButton;
	}

	private void refreshButtonsAll() {
		for (int index = 0; index < this.buttons.size(); ++index) {
			final MenuItem2 button = (MenuItem2) this.buttons
					.get(index);
			button.style = 1;
		}
	}

	@Override
	public final void handleButton(int buttonId, int arg) {
		// Button ids are: -1 close, 0 add, 1 remove, 2 money prompt, 3 prompt OK (arg 0 for money,
		// 1 for item quantity), 4 lock, 5 accept, 6 chat prompt, 7 chat send and 8 options menu.
		switch (buttonId) {
		case -1: {
			// Close shuts the window first, reopening the parent's parent or popping the screen
			// stack, and then sends opcode 5.
			if (this.parentWindow != null)
				this.parentWindow.reopen(this.parentWindow.parentWindow);
			else
				Game.screenStack.pop();
			ClientState.getInstance().sendTrade((byte) 5, (short) 0, (byte) 0, 1,
					"");
			break;
		}
		case 0: {
			if (this.selectedItem != null) {
				// Type 3 items and items already offered are sent at once with quantity 1.
				// Anything else asks for a quantity, which comes back through id 3 with arg 1.
				if (this.selectedItem.type == 3
						|| this.hasItem(this.selectedItem)) {
					ClientState.getInstance().sendTrade((byte) 1,
							this.selectedItem.id,
							this.selectedItem.type, 1, "");
					break;
				}
				this.inputDialog.open(Strings.quantityPrompt,
						new MenuItem2(Strings.okLabel, 3, 1, this), true,
						Strings.quantityTitle);
				Game.activeDialog = this.inputDialog;
				break;
			} else
				break;
		}
		case 1: {
			ClientState.getInstance().sendTrade((byte) 3, (short) 0, (byte) 0, 1,
					"");
			break;
		}
		case 2: {
			this.inputDialog.open(Strings.moneyPrompt,
					new MenuItem2(Strings.okLabel, 3, 0, this), true,
					Strings.moneyLabel);
			Game.activeDialog = this.inputDialog;
			break;
		}
		case 3: {
			int amount;
			try {
				// Negative or unparsable input becomes 0 before sending.
				if ((amount = Integer
						.parseInt(this.inputDialog.inputField.getText())) < 0) {
					amount = 0;
				}
			} catch (Exception e) {
				amount = 0;
			}
			if (arg == 0) {
				// Money is sent as item id 0 with type 6.
				ClientState.getInstance().sendTrade((byte) 1,
						(short) 0, (byte) 6, amount, "");
			} else if (arg == 1) {
				ClientState.getInstance().sendTrade((byte) 1,
						this.selectedItem.id,
						this.selectedItem.type, amount, "");
			}
			Game.closeDialog();
			// A fresh dialog replaces the used one, so the next prompt starts from a new instance.
			this.inputDialog = new Dialog2();
			break;
		}
		case 4: {
			ClientState.getInstance().sendTrade((byte) 4, (short) 0, (byte) 0, 1,
					"");
			break;
		}
		case 5: {
			// Accept sends opcode 5 before closing, the reverse of the order used by close.
			ClientState.getInstance().sendTrade((byte) 5, (short) 0, (byte) 0, 1,
					"");
			if (this.parentWindow != null)
				this.parentWindow.reopen(this.parentWindow.parentWindow);
			else
				Game.screenStack.pop();
			break;
		}
		case 6: {
			this.inputDialog.open(Strings.chatPrompt,
					new MenuItem2(Strings.sendLabel, 7, this), false,
					Strings.chatLabel);
			Game.activeDialog = this.inputDialog;
			break;
		}
		case 7: {
			String text;
			// Empty or null chat is dropped. Sent text is also queued as the local side's speech,
			// which update shows as a bubble.
			if ((text = this.inputDialog.inputField.getText()) != null
					&& text.length() > 0) {
				ClientState.getInstance().sendTrade((byte) 2,
						(short) 0, (byte) 0, 1,
						text);
				this.myOffer.pendingSpeech = text;
			}
			Game.closeDialog();
			this.inputDialog = new Dialog2();
			break;
		}
		case 8: {
			// The options follow the local lock state: 0 offers money and remove, 1 offers lock
			// and accept, and 2 offers accept only. Chat always comes first, with its label
			// restored because update blanks it in touch mode.
			TradeWindow window = this;
			ObjectList menuItems = new ObjectList();
			window.cancelButton.label = Strings.chatLabel;
			menuItems.add(window.cancelButton);
			if (window.myOffer.lockState == 0) {
				menuItems.add(window.offerButton);
				menuItems.add(window.removeButton);
			} else if (window.myOffer.lockState == 1) {
				menuItems.add(window.lockButton);
				menuItems.add(window.confirmButton);
			} else if (window.myOffer.lockState == 2) {
				menuItems.add(window.confirmButton);
			}
			Game.popupMenu.show(menuItems, 2, Strings.optionsTitle);
		}
		}
	}

	@Override
	public final void draw(final Canvas canvas) {
		// Names and levels use the four slotPositions anchors. The level icon is centred at half
		// its frameWidth, and the number starts just to the right of it.
		ChatWindow.titleFont.drawString(canvas, this.myOffer.displayName,
				this.slotPositions[0][0], this.slotPositions[0][1], 0);
		BaseHandler.levelIcon
				.drawFrame(0, this.slotPositions[1][0]
						+ BaseHandler.levelIcon.frameWidth / 2,
						this.slotPositions[1][1] + 5, 0, 3, canvas);
		ChatWindow.smallFont
				.drawString(canvas,
						BaseHandler.toText(this.myOffer.level),
						this.slotPositions[1][0]
								+ BaseHandler.levelIcon.frameWidth + 1,
								this.slotPositions[1][1], 0);
		ChatWindow.titleFont
				.drawString(canvas, this.partnerOffer.displayName,
						this.slotPositions[2][0],
						this.slotPositions[2][1], 0);
		BaseHandler.levelIcon
				.drawFrame(0, this.slotPositions[3][0]
						+ BaseHandler.levelIcon.frameWidth / 2,
						this.slotPositions[3][1] + 5, 0, 3, canvas);
		ChatWindow.smallFont
				.drawString(canvas,
						BaseHandler.toText(this.partnerOffer.level),
						this.slotPositions[3][0]
								+ BaseHandler.levelIcon.frameWidth + 1,
								this.slotPositions[3][1], 0);
		// When lockState is above 0, a red box is drawn around that side's four slots; state 2
		// adds a blue box one pixel further out. The width (cellSize + 2) * 4 + 4 spans the slot
		// row, and the partner's box starts 30 + cellSize lower.
		if (this.myOffer.lockState > 0) {
			canvas.setColor(-65536);
			canvas.drawRect(this.panelX - 2, this.panelY - 2 + 15,
					(this.cellSize + 2 << 2) + 4, this.cellSize + 4);
		}
		if (this.myOffer.lockState == 2) {
			canvas.setColor(-16776961);
			canvas.drawRect(this.panelX - 3, this.panelY - 3 + 15,
					(this.cellSize + 2 << 2) + 6, this.cellSize + 6);
		}
		if (this.partnerOffer.lockState > 0) {
			canvas.setColor(-65536);
			canvas.drawRect(this.panelX - 2, this.panelY - 2 + 45
					+ this.cellSize, (this.cellSize + 2 << 2) + 4,
					this.cellSize + 4);
		}
		if (this.partnerOffer.lockState == 2) {
			canvas.setColor(-16776961);
			canvas.drawRect(this.panelX - 3, this.panelY - 3 + 45
					+ this.cellSize, (this.cellSize + 2 << 2) + 6,
					this.cellSize + 6);
		}
	}

	@Override
	public final void drawItemSlots(final Canvas canvas) {
		// Empty frames go down first for all eight slots. Then each side's items are drawn centred
		// on their cells, local items in slots 0-3 and partner items offset by 4; type 3 items get
		// a background beneath them.
		for (int slot = 0; slot < this.slotCoords.length; ++slot) {
			BaseHandler.drawSlot(canvas, this.slotCoords[slot][0],
					this.slotCoords[slot][1], this.cellSize, this.cellSize,
					(byte) 1, 3);
		}
		for (int mine = 0;
				mine < this.myOffer.vecTrade.size(); ++mine) {
			final DataLoader dl = (DataLoader) this.myOffer.vecTrade
					.get(mine);
			if (dl.type == 3) {
				dl.drawBackground(canvas, this.slotCoords[mine][0]
						+ this.cellSize / 2, this.slotCoords[mine][1]
								+ this.cellSize / 2, this.cellSize);
			}
			dl.draw(canvas, this.slotCoords[mine][0]
					+ this.cellSize / 2, this.slotCoords[mine][1]
							+ this.cellSize / 2, this.cellSize);
		}
		for (int theirs = 0;
				theirs < this.partnerOffer.vecTrade.size(); ++theirs) {
			final DataLoader dl2 = (DataLoader) this.partnerOffer.vecTrade
					.get(theirs);
			if (dl2.type == 3) {
				dl2.drawBackground(canvas, this.slotCoords[theirs + 4][0]
						+ this.cellSize / 2, this.slotCoords[theirs + 4][1]
								+ this.cellSize / 2, this.cellSize);
			}
			dl2.draw(canvas, this.slotCoords[theirs + 4][0]
					+ this.cellSize / 2, this.slotCoords[theirs + 4][1]
							+ this.cellSize / 2, this.cellSize);
		}
		// The selection box appears only in mode 1; thin-border mode keeps just the inner
		// rectangle.
		if (this.mode == 1) {
			for (int slot = 0; slot < this.slotCoords.length; ++slot) {
				if (this.selectedIndex == slot) {
					canvas.setColor(-1);
					canvas.drawRect(this.slotCoords[slot][0] + 1,
							this.slotCoords[slot][1] + 1,
							this.cellSize - 2, this.cellSize - 2);
					if (!Game.thinBorders) {
						canvas.drawRect(this.slotCoords[slot][0] + 2,
								this.slotCoords[slot][1] + 2,
								this.cellSize - 4, this.cellSize - 4);
					}
				}
			}
		}
	}

	@Override
	public final void drawEffects(final Canvas canvas) {
		if (this.myOffer.speechBubble != null) {
			this.myOffer.speechBubble.draw(canvas);
		}
		if (this.partnerOffer.speechBubble != null) {
			this.partnerOffer.speechBubble.draw(canvas);
		}
	}

	@Override
	public final void drawSlotIcon(Canvas canvas, int x, int y, DataLoader item) {
		// Marks inventory entries that are already in the local offer.
		if (this.hasItem(item)) {
			// the icon is loaded on first use and drawn from the next frame on
			if (BaseHandler.tradeIcon == null)
				BaseHandler.tradeIcon = ResourceLoader.loadImage("/interface/icontrade2.png");
			else
				canvas.drawImage(BaseHandler.tradeIcon, x, y, 36);
		}
	}

	@Override
	public final void update() {
		// Each frame turns pending chat into bubbles and drops finished ones. In touch mode the
		// chat button's label is blanked while no popup is showing.
		super.update();
		this.refreshOffer(this.myOffer);
		this.refreshOffer(this.partnerOffer);
		if (Game.touchMode) {
			if (!Game.popupMenu.visible) {
				if (this.cancelButton.label.length() > 0) {
					this.cancelButton.label = "";
				}
			}
		}
	}

	@Override
	public final void handleInput() {
		// Keys by effect: 0 steps back, 2 steps forward, 1 goes up a row and 3 goes down a row.
		// flag records a move, so the selection and buttons are rebuilt once.
		boolean flag = false;
		if (this.mode == 0) {
			if (Game.isKeyDown(0)) {
				// There is no lower bound here; refreshSelection passes the index through
				// clampIndex.
				--this.selectedIndex;
				flag = true;
				Game.clearKey(0);
			} else if (Game.isKeyDown(2)) {
				// Moving right past a row end or past the last item jumps to offer slot 0 in mode
				// 1.
				if (this.selectedIndex % this.itemsPerRow != this.itemsPerRow - 1 &&
						this.selectedIndex < Player.inventoryList.size() - 1) {
					++this.selectedIndex;
				} else {
					this.mode = 1;
					this.selectedIndex = 0;
				}
				flag = true;
				Game.clearKey(2);
			} else if (Game.isKeyDown(1)) {
				if (this.selectedIndex >= this.itemsPerRow) {
					this.selectedIndex -= this.itemsPerRow;
				}
				flag = true;
				Game.clearKey(1);
			} else if (Game.isKeyDown(3)) {
				if (this.selectedIndex < Player.inventoryList.size() - this.itemsPerRow) {
					this.selectedIndex += this.itemsPerRow;
				}
				flag = true;
				Game.clearKey(3);
			}
		} else if (this.mode == 1) {
			if (Game.isKeyDown(0)) {
				// In mode 1, moving left from column 0 returns to inventory index 0; moving right
				// past column 3 only consumes the key.
				if (this.selectedIndex % 4 == 0) {
					this.mode = 0;
					this.selectedIndex = 0;
				} else {
					--this.selectedIndex;
				}
				flag = true;
				Game.clearKey(0);
			} else if (Game.isKeyDown(2)) {
				if (this.selectedIndex % 4 < 3) {
					++this.selectedIndex;
					flag = true;
				}
				Game.clearKey(2);
			} else if (Game.isKeyDown(1)) {
				// Up and down just switch between the local row (0-3) and the partner row (4-7).
				if (this.selectedIndex >= 4) {
					this.selectedIndex -= 4;
				}
				flag = true;
				Game.clearKey(1);
			} else if (Game.isKeyDown(3)) {
				if (this.selectedIndex < 4) {
					this.selectedIndex += 4;
				}
				flag = true;
				Game.clearKey(3);
			}
		}
		if (flag) {
			this.refreshSelection();
		}
		super.handleInput();
		refreshSelectionView();
	}

	@Override
	public final void onTouch() {
		// A touch outside the inventory list selects the offer slot it hits, if any, in mode 1. A
		// touch inside the list switches to mode 0 and leaves the rest to super.onTouch.
		if (!Game.isTouchInside(this.viewX, this.viewY, this.listWidth, this.viewH)) {
			for (int slot = 0; slot < this.slotCoords.length; ++slot) {
				if (Game.isTouchInside(this.slotCoords[slot][0], this.slotCoords[slot][1],
						this.cellSize, this.cellSize)) {
					this.mode = 1;
					this.selectedIndex = slot;
					this.refreshSelection();
					break;
				}
			}
		} else {
			this.mode = 0;
		}
		super.onTouch();
	}

	@Override
	public final void refreshSelection() {
		this.refreshFlag = false;
		if (this.mode == 0) {
			// Mode 0 keeps the index within the inventory through clampIndex. Key devices then
			// scroll so the selected row sits near mid-height: index 13 at 6 per row is row 2, so
			// the scroll target is 3 * cellSize - height / 2.
			this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, Player.inventoryList.size() - 1,
					false);
			if (!Game.touchMode) {
				this.scroll.scrollTo((this.selectedIndex / this.itemsPerRow + 1)
						* this.cellSize - this.height / 2);
			}
		}
		// Buttons are rebuilt only when the index is non-negative.
		if (this.selectedIndex >= 0) {
			this.applyButtons(this.buildSelectionList());
		}
	}

	@Override
	public final ObjectList buildSelectionList() {
		ObjectList actions = null;
		// Mode 0 keeps the previous selectedItem when the inventory entry is null, relabels add as
		// add-more for items already offered, and returns that item's actions. Mode 1 only picks
		// the offer item, 0-3 from the local offer and 4-7 from the partner's at index - 4. It
		// then returns null, so no item buttons appear.
		if (this.mode == 0) {
			DataLoader inventoryItem = (DataLoader) Player.inventoryList
					.get(this.selectedIndex);
			if (inventoryItem != null) {
				this.selectedItem = inventoryItem;
			}
			if (this.selectedItem != null) {
				this.actionButton.label = Strings.addLabel;
				if (this.hasItem(this.selectedItem)) {
					this.actionButton.label = Strings.addMoreLabel;
				}
				actions = DataLoader.buildActions();
			}
		} else if (this.mode == 1) {
			this.selectedItem = null;
			if (this.selectedIndex < 4) {
				DataLoader myItem;
				if (this.selectedIndex < this.myOffer.vecTrade.size() &&
						(myItem = (DataLoader) this.myOffer.vecTrade
								.get(this.selectedIndex)) != null) {
					this.selectedItem = myItem;
				}
			} else {
				DataLoader partnerItem;
				if (this.selectedIndex < 8
						&& this.selectedIndex - 4 < this.partnerOffer.vecTrade
								.size()
						&& (partnerItem = (DataLoader) this.partnerOffer.vecTrade
								.get(this.selectedIndex - 4)) != null) {
					this.selectedItem = partnerItem;
				}
			}
		}
		return actions;
	}

	@Override
	public final void applyButtons(ObjectList list) {
		// Each call starts from no soft keys and an empty button list.
		this.leftSoftKey = null;
		this.centerSoftKey = null;
		this.buttons.clear();
		if (list != null) {
			if (Game.touchMode) {
				// Touch mode adopts the given list itself as the button list and styles its first
				// two entries.
				this.buttons = list;
				for (int index = 0; index < this.buttons.size(); ++index) {
					MenuItem2 button = (MenuItem2) this.buttons
							.get(index);
					if (index == 0) {
						button = BaseHandler.styleButton(button, 1);
					}
					if (index == 1) {
						BaseHandler.styleButton(button, 2);
					}
				}
			} else {
				// On key devices the first action becomes the centre key and the second the left
				// key, but the left key is reassigned to closeButton further down.
				for (int index = 0; index < list.size(); ++index) {
					MenuItem2 button = (MenuItem2) list
							.get(index);
					if (index == 0) {
						this.centerSoftKey = button;
					}
					if (index == 1) {
						this.leftSoftKey = button;
					}
				}
			}
		}
		// Touch mode then appends close, chat and the lock-state buttons, in the same pattern as
		// the options menu.
		if (Game.touchMode) {
			this.buttons.add(this.backButton);
			this.buttons.add(this.cancelButton);
			if (this.myOffer.lockState == 0) {
				this.buttons.add(this.removeButton);
				this.buttons.add(this.offerButton);
			} else if (this.myOffer.lockState == 1) {
				this.buttons.add(this.lockButton);
				this.buttons.add(this.confirmButton);
			} else if (this.myOffer.lockState == 2) {
				this.buttons.add(this.confirmButton);
			}
		} else {
			this.rightSoftKey = this.backButton;
			this.leftSoftKey = this.closeButton;
		}
		this.refreshButtonsAll();
	}

	@Override
	public final boolean canPlace(short id, byte type) {
		// Rejects every id and type.
		return false;
	}

	@Override
	public final void reset() {
		// Clears refreshFlag and rebuilds the selection buttons at once.
		this.refreshFlag = false;
		this.refreshSelection();
	}

	@Override
	public final void onRefresh() {
	}

	private boolean hasItem(final DataLoader item) {
		// Matches on id and type together, against the local offer only.
		for (int index = 0; index < this.myOffer.vecTrade
				.size(); ++index) {
			final DataLoader offered = (DataLoader) this.myOffer.vecTrade
					.get(index);
			if (offered.id == item.id && offered.type == item.type) {
				return true;
			}
		}
		return false;
	}

	public final void showTradeView() {
		// Removes every button except backButton. Decrementing index after each removal stops the
		// loop from skipping the entry that slid into its place. Lock and accept are added
		// afterwards, plus chat in touch mode.
		for (int index = 0; index < this.buttons.size(); ++index) {
			final MenuItem2 button = (MenuItem2) this.buttons
					.get(index);
			if (button == this.backButton) {
				continue;
			}
			this.buttons.remove(button);
			--index;
		}
		this.buttons.add(this.lockButton);
		this.buttons.add(this.confirmButton);
		if (Game.touchMode) {
			this.buttons.add(this.cancelButton);
		}
		this.refreshButtonsAll();
	}

	public final void showConfirmView() {
		for (int index = 0; index < this.buttons.size(); ++index) {
			final MenuItem2 button = (MenuItem2) this.buttons
					.get(index);
			if (button == this.backButton) {
				continue;
			}
			this.buttons.remove(button);
			--index;
		}
		// Accept alone is placed again, at the centre of the right-hand area.
		this.confirmButton.place(this.originX + this.listWidth
				+ (this.width - this.listWidth) / 2, this.originY + this.height
				- MenuItem2.buttonHeight / 2 - 5, null,
				this.confirmButton.label);
		this.buttons.add(this.confirmButton);
		if (Game.touchMode) {
			this.buttons.add(this.cancelButton);
		}
		this.refreshButtonsAll();
	}

	private void refreshOffer(final Character offer) {
		// Pending text is shown once. The bubble is created if needed and anchored 5 above the
		// owner's name row (slotPositions 0 for the local side, 2 for the partner), with x at
		// panelX plus half its width. pendingSpeech is then cleared.
		if (offer.pendingSpeech != null) {
			final String speech = offer.pendingSpeech;
			final Character owner = offer;
			final String message = speech;
			final TradeWindow window = this;
			if (owner.speechBubble == null) {
				owner.speechBubble = new SpeechBubble();
			}
			owner.speechBubble.setText(message, true);
			if (owner == window.myOffer) {
				owner.speechBubble
						.setPosition(window.panelX + owner.speechBubble.width / 2,
								window.slotPositions[0][1] - 5);
			} else {
				owner.speechBubble
						.setPosition(window.panelX + owner.speechBubble.width / 2,
								window.slotPositions[2][1] - 5);
			}
			offer.pendingSpeech = null;
		}
		// Finished bubbles are dropped, so drawEffects stops drawing them.
		if (offer.speechBubble != null && offer.speechBubble.isFinished()) {
			offer.speechBubble = null;
		}
	}

	@Override
	public final void showItemDetails() {
		if (this.mode == 0) {
			// Mode 0 puts the tooltip at the list's left, under the selected row, minus the scroll
			// offset. Mode 1 right-aligns it to the list edge by detailWidth at the slot row's
			// height; slot 5, for example, gives viewY + 15 + 30 + cellSize - offset + 4.
			this.showTooltip(this.selectedItem, this.viewX,
					this.viewY + (this.selectedIndex / this.itemsPerRow + 1)
							* this.cellSize - this.scroll.offset + 4);
		} else if (this.mode == 1) {
			this.showTooltip(this.selectedItem, this.viewX + this.listWidth
					- this.selectedItem.detailWidth, this.viewY + 15
					+ this.selectedIndex / 4
					* (30 + this.cellSize) - this.scroll.offset + 4);
		}
	}

	@Override
	public final void drawHighlight(final Canvas canvas, final DataLoader item, final int x,
			final int y) {
		// Only items with a non-zero columnCount get the highlight, drawn as one cellSize square.
		if (item.columnCount != 0) {
			canvas.drawRegion(BaseHandler.highlightImage, 0, 0, this.cellSize,
					this.cellSize, 0, x, y, 3);
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
