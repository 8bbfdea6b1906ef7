/*
 * Runs an exchange screen: a scrolling inventory list and, beside it, a 4 by 2 grid whose top row
 * shows the own offered items and whose bottom row shows the other party's. layout must run first,
 * because it sizes cells and sets up grid and label anchors, the scroll bar, both Character
 * holders and every button. Keys in handleInput and the pointer in updateSelection move the cursor
 * between focusArea 0, the list, and focusArea 1, the grid. refreshSelection then picks the
 * selected item and rebuilds the buttons through setOffer. onButton turns presses into EventBus
 * messages, and ownShip.tradeStage decides which buttons and highlight boxes appear.
 */
package unnamed;

public final class TradeScreen extends MenuState {
	public Character ownShip;
	public Character otherShip;
	private int[][] slotPos;
	private Attribute btnRemoveOwn;
	private Attribute btnAddOwn;
	private Attribute btnAddOther;
	private Attribute btnConfirm;
	private Attribute btnRemoveOther;
	private Attribute btnClose;
	private WindowFrame dialog;
	private int gridX;
	private int gridY;

   public static TradeScreen instance;

	public TradeScreen(byte type) {
		super((byte) 6);
	}

	public final void layout(byte mode) {
		// cellSize << 3 is eight cells. When they don't fit in panelW - 30 the cells shrink:
		// panelW 200 with cellSize 24 gives 192 > 170, so cellSize becomes 170 / 8 = 21.
		if(this.cellSize << 3 > this.panelW - 30) {
			this.cellSize = (this.panelW - 30) / 8;
		}

		// The list width is cut to whole cells: 150 with cells of 21 loses 150 % 21 = 3 and
		// becomes 147.
		this.listW -= this.listW % this.cellSize;
		// (cellSize + 2) << 1 is half of four cell pitches, so the 4-column grid is centred in the
		// space beside the list and then shifted 5 pixels right.
		this.gridX = this.panelX + this.listW + (this.panelW - this.listW) / 2 - (this.cellSize + 2 << 1) + 5;
		this.gridY = this.listY;
		// Text anchors: 0 is the own name above the first cell row, 1 is the own rank line below
		// it, 2 is the other name and 3 is the other rank below the second row.
		this.slotPos = ArrayFactory.createIntArray(4, 2);
		this.slotPos[0][0] = this.gridX;
		this.slotPos[0][1] = this.gridY;
		this.slotPos[1][0] = this.gridX;
		this.slotPos[1][1] = this.gridY + 18 + this.cellSize + 1;
		this.slotPos[2][0] = this.gridX;
		this.slotPos[2][1] = this.gridY + 18 + this.cellSize + 13;
		this.slotPos[3][0] = this.gridX;
		this.slotPos[3][1] = this.gridY + 18 + this.cellSize + 15 + this.cellSize + 18;
		this.cellPos = ArrayFactory.createIntArray(8, 2);

		// Cells 0-3 form the own row and cells 4-7 the other's, with a row pitch of 30 + cellSize.
		// Cell 5 therefore sits at gridX + cellSize + 2 and gridY + 45 + cellSize, the offset
		// drawPanels highlights.
		for(int i = 0; i < this.cellPos.length; ++i) {
			this.cellPos[i][0] = this.gridX + i % 4 * (this.cellSize + 2);
			this.cellPos[i][1] = this.gridY + 15 + i / 4 * (30 + this.cellSize);
		}

		this.columns = this.listW / this.cellSize;
		// The row count is (itemCount - 1) / columns + 1: 10 items in 7 columns give 2 rows, and 0
		// items give 0 + 1 = 1 row because the division truncates. The scroll range is that height
		// minus listH.
		int scrollMax = ((Player2.itemCount - 1) / this.columns + 1) * this.cellSize - this.listH;
		this.scrollBar = new ScrollBar(this.listX, this.listY, this.listW, this.listH, 0, 0, scrollMax, true);
		this.ownShip = new Character();
		this.ownShip.displayName = GameScreen.localPlayer.displayName;
		// A name over 12 characters is shown as its first 8 characters plus an ellipsis, 11
		// characters in all.
		if(this.ownShip.displayName.length() > 12) {
			this.ownShip.displayName = (new StringBuffer(String.valueOf(GameScreen.localPlayer.displayName.substring(0, 8)))).append("...").toString();
		}

		this.otherShip = new Character();
		this.dialog = new WindowFrame();
		this.btnMain = new Attribute(Strings.labelSelect, 0, this);
		this.btnAddOwn = new Attribute(Strings.labelAddOwn, 1, this);
		this.btnRemoveOwn = new Attribute(Strings.labelRemoveOwn, 2, this);
		this.btnRemoveOther = new Attribute(Strings.labelAddOther, 4, this);
		this.btnAddOther = new Attribute(Strings.labelRemoveOther, 5, this);
		this.btnConfirm = new Attribute(Strings.labelDefault, 6, this);
		this.btnClose = new Attribute(Strings.labelClose, 8, this);
		this.btnBack = new Attribute(Strings.labelBack, -1, this);
		// With the HUD the buttons are placed on screen and registered as widgets; without it,
		// back and main become soft keys below.
		if(Game.hudEnabled) {
			this.btnBack.place(this.panelX + this.panelW - 15, this.panelY - 15 + 10 + 8, DisplayConfig.infoIcon, "");
			this.btnAddOwn.place(this.panelX + this.listW + (this.panelW - this.listW) / 2 - 4 + Attribute.defaultWidth / 2 + 7, this.panelY + this.panelH - Attribute.defaultHeight / 2 - 5, (Icon)null, this.btnAddOwn.label);
			this.btnRemoveOwn.place(this.panelX + this.listW + (this.panelW - this.listW) / 2 - Attribute.defaultWidth / 2 + 4 + 7, this.panelY + this.panelH - Attribute.defaultHeight / 2 - 5, (Icon)null, this.btnRemoveOwn.label);
			this.widgets.add(this.btnAddOwn);
			this.widgets.add(this.btnRemoveOwn);
			this.btnAddOther.place(this.panelX + this.listW + (this.panelW - this.listW) / 2 + Attribute.defaultWidth / 2 - 4, this.panelY + this.panelH - Attribute.defaultHeight / 2 - 5, (Icon)null, this.btnAddOther.label);
			this.btnRemoveOther.place(this.panelX + this.listW + (this.panelW - this.listW) / 2 - Attribute.defaultWidth / 2 + 4 + 5, this.panelY + this.panelH - Attribute.defaultHeight / 2 - 5, (Icon)null, this.btnRemoveOther.label);
			int nameWidth = Fonts.nameFont.width(this.ownShip.displayName);
			// The confirm icon sits just right of the own name, so its x depends on the measured
			// name width.
			this.btnConfirm.place(this.gridX + nameWidth + 13, this.gridY + 4, ChatState.icons[1], "", 2);
			this.widgets.add(this.btnConfirm);
			this.addRemoveButtons();
		}

		MenuState.slots = new Item2[this.cellPos.length];
		this.title = Strings.labelAddOther;
		if(!Game.hudEnabled) {
			this.leftButton = this.btnBack;
			this.rightButton = this.btnMain;
		}

		this.mainButton = this.btnMain;
		this.closeButton = this.btnClose;
		this.cancelButton = this.btnBack;
	}

	/**
	 * Sets highlight 1 on every widget now in the list; every method that rebuilds widgets calls
	 * it last.
	 */
	private void addRemoveButtons() {
		for(int i = 0; i < this.widgets.size(); ++i) {
			Attribute button;
			(button = (Attribute)this.widgets.get(i)).highlight = 1;
		}

	}

   public final void onButton(int btnId, int arg) {
		switch (btnId) {
			// Back returns to the parent's parent or pops the screen stack, then sends message 5,
			// which case 5 sends before leaving.
			case -1:
				if(this.parent != null) {
					this.parent.open(this.parent.parent);
				} else {
					Game.screenStack.pop();
				}

				EventBus.get().send((byte)5, (short)0, (byte)0, 1, "");
            break;
			case 0:
				if(this.selected != null) {
					// Items of type 3 and items already offered are sent at once with a count of
					// 1. Other items first ask for a quantity, whose accept button comes back here
					// as id 3 with arg 1.
					if(this.selected.type != 3 && !this.containsItem(this.selected)) {
						this.dialog.show(Strings.titleItemQuantity, new Attribute(Strings.labelAccept, 3, 1, this), true, Strings.labelTitleTrade);
						Game.currentDialog = this.dialog;
					} else {
						EventBus.get().send((byte)1, this.selected.itemId, this.selected.type, 1, "");
					}
				}
				break;
			case 1:
				EventBus.get().send((byte)3, (short)0, (byte)0, 1, "");
				break;
			case 2:
				// This dialog comes back as id 3 with arg 0, which sends type 6 with item id 0.
				this.dialog.show(Strings.titleAddQuantity, new Attribute(Strings.labelAccept, 3, 0, this), true, Strings.labelRemoveOwn);
				Game.currentDialog = this.dialog;
				break;
			case 3:
				// Negative and unreadable input both become 0: "-5" and "abc" send 0, while "12"
				// sends 12.
				int amount = 0;

				try {
					amount = Integer.parseInt(this.dialog.input.getText());
					if(amount < 0) {
						amount = 0;
					}
				} catch (Exception e) {
					amount = 0;
				}

				if(arg == 0) {
					EventBus.get().send((byte)1, (short)0, (byte)6, amount, "");
				} else if(arg == 1) {
					EventBus.get().send((byte)1, this.selected.itemId, this.selected.type, amount, "");
				}
				// The closed dialog is replaced, so the next show call uses a new WindowFrame
				// rather than the one just closed.
				Game.closeWindow();
				this.dialog = new WindowFrame();
				break;
			case 4:
				EventBus.get().send((byte)4, (short)0, (byte)0, 1, "");
				break;
			case 5:
				EventBus.get().send((byte)5, (short)0, (byte)0, 1, "");
				if(this.parent != null) {
					this.parent.open(this.parent.parent);
				} else {
					Game.screenStack.pop();
				}
				break;
			case 6:
				this.dialog.show(Strings.titleQuantity, new Attribute(Strings.labelNext, 7, this), false, Strings.labelDefault);
				Game.currentDialog = this.dialog;
				break;
			case 7:
				String text;
				// Non-empty text is sent as message 2 and kept in pendingText, which the next
				// update turns into a chat bubble.
				if((text = this.dialog.input.getText()) != null && text.length() > 0) {
					EventBus.get().send((byte)2, (short)0, (byte)0, 1, text);
					this.ownShip.pendingText = text;
				}

				Game.closeWindow();
				this.dialog = new WindowFrame();
				break;
			case 8:
				TradeScreen screen = this;
				ObjectList options = new ObjectList();
				// The confirm label is filled only while the popup is open; update clears it once
				// the popup closes.
				screen.btnConfirm.label = Strings.labelDefault;
				options.add(screen.btnConfirm);
				// The popup follows own tradeStage as setOffer does: stage 0 gives the own pair,
				// stage 1 the other pair, and stage 2 only btnAddOther.
				if(screen.ownShip.tradeStage == 0) {
					options.add(screen.btnRemoveOwn);
					options.add(screen.btnAddOwn);
				} else if(screen.ownShip.tradeStage == 1) {
					options.add(screen.btnRemoveOther);
					options.add(screen.btnAddOther);
				} else if(screen.ownShip.tradeStage == 2) {
					options.add(screen.btnAddOther);
				}

				Game.popupMenu.open(options, 2, Strings.titleOptions);
			default:
		}

	}

	public final void drawPanels(Canvas canvas) {
		Fonts.nameFont.draw(canvas, this.ownShip.displayName, this.slotPos[0][0], this.slotPos[0][1], 0);
		BaseCanvas.gauge.draw(0, this.slotPos[1][0] + BaseCanvas.gauge.frameX / 2, this.slotPos[1][1] + 5, 0, 3, canvas);
		Fonts.infoFont.draw(canvas, BaseCanvas.rankName(this.ownShip.classId), this.slotPos[1][0] + BaseCanvas.gauge.frameX + 1, this.slotPos[1][1], 0);
		Fonts.nameFont.draw(canvas, this.otherShip.displayName, this.slotPos[2][0], this.slotPos[2][1], 0);
		BaseCanvas.gauge.draw(0, this.slotPos[3][0] + BaseCanvas.gauge.frameX / 2, this.slotPos[3][1] + 5, 0, 3, canvas);
		Fonts.infoFont.draw(canvas, BaseCanvas.rankName(this.otherShip.classId), this.slotPos[3][0] + BaseCanvas.gauge.frameX + 1, this.slotPos[3][1], 0);
		// A stage above 0 fills a box 2 pixels around the own cell row, four pitches plus 4 wide.
		// Stage 2 then fills a larger box 3 pixels around it in a second colour, drawn over the
		// first.
		if(this.ownShip.tradeStage > 0) {
			canvas.setColor(-65536);
			canvas.fillRect(this.gridX - 2, this.gridY - 2 + 15, (this.cellSize + 2 << 2) + 4, this.cellSize + 4);
		}

		if(this.ownShip.tradeStage == 2) {
			canvas.setColor(-16776961);
			canvas.fillRect(this.gridX - 3, this.gridY - 3 + 15, (this.cellSize + 2 << 2) + 6, this.cellSize + 6);
		}

		// The other party's boxes sit 30 + cellSize lower, matching the second cell row.
		if(this.otherShip.tradeStage > 0) {
			canvas.setColor(-65536);
			canvas.fillRect(this.gridX - 2, this.gridY - 2 + 45 + this.cellSize, (this.cellSize + 2 << 2) + 4, this.cellSize + 4);
		}

		if(this.otherShip.tradeStage == 2) {
			canvas.setColor(-16776961);
			canvas.fillRect(this.gridX - 3, this.gridY - 3 + 45 + this.cellSize, (this.cellSize + 2 << 2) + 6, this.cellSize + 6);
		}

	}

	public final void drawGrid(Canvas canvas) {
		int i;
		for(i = 0; i < this.cellPos.length; ++i) {
			BaseCanvas.drawBox(canvas, this.cellPos[i][0], this.cellPos[i][1], this.cellSize, this.cellSize, (byte)1, 3);
		}

		// Offered items fill cells in list order, from cell 0 for the own ship and from cell 4 for
		// the other. Each item is centred in its cell, and type 3 items get a border first.
		for(i = 0; i < this.ownShip.tradeItems.size(); ++i) {
			Item2 item;
			if((item = (Item2)this.ownShip.tradeItems.get(i)).type == 3) {
				item.drawBorder(canvas, this.cellPos[i][0] + this.cellSize / 2, this.cellPos[i][1] + this.cellSize / 2, this.cellSize);
			}

			item.draw(canvas, this.cellPos[i][0] + this.cellSize / 2, this.cellPos[i][1] + this.cellSize / 2, this.cellSize);
		}

		for(i = 0; i < this.otherShip.tradeItems.size(); ++i) {
			Item2 item;
			if((item = (Item2)this.otherShip.tradeItems.get(i)).type == 3) {
				item.drawBorder(canvas, this.cellPos[i + 4][0] + this.cellSize / 2, this.cellPos[i + 4][1] + this.cellSize / 2, this.cellSize);
			}

			item.draw(canvas, this.cellPos[i + 4][0] + this.cellSize / 2, this.cellPos[i + 4][1] + this.cellSize / 2, this.cellSize);
		}

		// The cursor box is outlined at full size and inset again while not dragging.
		if(this.focusArea == 1) {
			for(i = 0; i < this.cellPos.length; ++i) {
				if(this.cursor == i) {
					canvas.setColor(-1);
					canvas.drawRect(this.cellPos[i][0] + 1, this.cellPos[i][1] + 1, this.cellSize - 2, this.cellSize - 2);
					if(!Game.dragging) {
						canvas.drawRect(this.cellPos[i][0] + 2, this.cellPos[i][1] + 2, this.cellSize - 4, this.cellSize - 4);
					}
				}
			}

		}
	}

	public final void drawEffects(Canvas canvas) {
		if(this.ownShip.chatBubble != null) {
			this.ownShip.chatBubble.draw(canvas);
		}

		if(this.otherShip.chatBubble != null) {
			this.otherShip.chatBubble.draw(canvas);
		}

	}

   public final void drawTradeIcon(Canvas canvas, int x, int y, Item2 item) {
		if(this.containsItem(item)) {
			// While no icon is loaded, a call only loads it; drawing begins on a later call.
			if(BaseCanvas.tradeIcon == null) {
				BaseCanvas.tradeIcon = ResourceLoader.loadImage("/interface/icontrade2.png");
			} else {
				canvas.drawImage(BaseCanvas.tradeIcon, x, y, 36);
			}
		}

	}

	public final void update() {
		super.update();
		// Each tick turns either ship's pendingText into its bubble and drops expired bubbles.
		this.drawOfferText(this.ownShip);
		this.drawOfferText(this.otherShip);
		if(Game.hudEnabled && !Game.popupMenu.open && this.btnConfirm.label.length() > 0) {
			this.btnConfirm.label = "";
		}

	}

	public final void handleInput() {
		boolean moved = false;
		// In focusArea 0 the cursor is an inventory index laid out in columns; in focusArea 1 it
		// is a trade cell from 0 to 7.
		if(this.focusArea == 0) {
			if(Game.isPressed(0)) {
				--this.cursor;
				Game.consume(0);
				moved = true;
			} else if(Game.isPressed(2)) {
				// Stepping forward from the last column or the last item jumps into the grid at
				// cell 0: with 6 columns, cursor 5 gives 5 % 6 = 5, the last column.
				if(this.cursor % this.columns != this.columns - 1 && this.cursor < Player2.inventory.size() - 1) {
					++this.cursor;
				} else {
					this.focusArea = 1;
					this.cursor = 0;
				}

				Game.consume(2);
				moved = true;
			} else if(Game.isPressed(1)) {
				if(this.cursor >= this.columns) {
					this.cursor -= this.columns;
				}

				Game.consume(1);
				moved = true;
			} else if(Game.isPressed(3)) {
				if(this.cursor < Player2.inventory.size() - this.columns) {
					this.cursor += this.columns;
				}

				Game.consume(3);
				moved = true;
			}
		} else if(this.focusArea == 1) {
			if(Game.isPressed(0)) {
				// Stepping back from the first column, cell 0 or 4, returns focus to the list at
				// index 0.
				if(this.cursor % 4 == 0) {
					this.focusArea = 0;
					this.cursor = 0;
				} else {
					--this.cursor;
				}

				Game.consume(0);
				moved = true;
			} else if(Game.isPressed(2)) {
				// In the last column the key is consumed but moved stays false, so no refresh
				// follows.
				if(this.cursor % 4 < 3) {
					++this.cursor;
					moved = true;
				}

				Game.consume(2);
			} else if(Game.isPressed(1)) {
				// Up and down swap between the two rows: cell 6 goes to 2, and cell 2 goes back to
				// 6.
				if(this.cursor >= 4) {
					this.cursor -= 4;
				}

				Game.consume(1);
				moved = true;
			} else if(Game.isPressed(3)) {
				if(this.cursor < 4) {
					this.cursor += 4;
				}

				Game.consume(3);
				moved = true;
			}
		}

		// The selection is rebuilt only after a real move, while base input handling and
		// refreshButtons run every time.
		if(moved) {
			this.refreshSelection();
		}

		super.handleInput();
		this.refreshButtons();
	}

	public final void updateSelection() {
		// A pointer outside the list focuses the first grid cell it lies in, if any; a pointer
		// inside the list returns focus to the list.
		if(!Game.isInside(this.listX, this.listY, this.listW, this.listH)) {
			for(int i = 0; i < this.cellPos.length; ++i) {
				if(Game.isInside(this.cellPos[i][0], this.cellPos[i][1], this.cellSize, this.cellSize)) {
					this.focusArea = 1;
					this.cursor = i;
					this.refreshSelection();
					break;
				}
			}
		} else {
			this.focusArea = 0;
		}

		super.updateSelection();
	}

	public final void refreshSelection() {
		this.needsRefresh = false;
		if(this.focusArea == 0) {
			// In list focus the cursor is clamped to the inventory. Without the HUD the cursor's
			// row is kept near mid-panel: cursor 13, 6 columns, cellSize 20 and panelH 120 give (2
			// + 1) * 20 - 60 = 0.
			this.cursor = BaseCanvas.clampIndex(this.cursor, Player2.inventory.size() - 1, false);
			if(!Game.hudEnabled) {
				this.scrollBar.setOffset((this.cursor / this.columns + 1) * this.cellSize - this.panelH / 2);
			}
		}

		// A negative cursor leaves the current buttons as they are.
		if(this.cursor >= 0) {
			this.setOffer(this.pickItemSet());
		}

	}

	public final ObjectList pickItemSet() {
		ObjectList options = null;
		Item2 item;
		if(this.focusArea == 0) {
			// An empty inventory entry keeps the previous selection.
			if((item = (Item2)Player2.inventory.get(this.cursor)) != null) {
				this.selected = item;
			}

			if(this.selected != null) {
				this.btnMain.label = Strings.labelSelect;
				if(this.containsItem(this.selected)) {
					this.btnMain.label = Strings.labelDeselect;
				}

				// Only list focus returns a widget set; grid focus returns null, so setOffer adds
				// only the fixed buttons.
				options = Item2.buildList();
			}
		} else if(this.focusArea == 1) {
			this.selected = null;
			// Cells 0-3 read the own offered items and cells 4-7 the other's; an empty cell leaves
			// selected null.
			if(this.cursor < 4) {
				if(this.cursor < this.ownShip.tradeItems.size() && (item = (Item2)this.ownShip.tradeItems.get(this.cursor)) != null) {
					this.selected = item;
				}
			} else if(this.cursor < 8 && this.cursor - 4 < this.otherShip.tradeItems.size() && (item = (Item2)this.otherShip.tradeItems.get(this.cursor - 4)) != null) {
				this.selected = item;
			}
		}

		return options;
	}

	public final void setOffer(ObjectList widgetSet) {
		this.rightButton = null;
		this.centerButton = null;
		int i = 0;
		this.widgets.clear();
		if(widgetSet != null) {
			Attribute button;
			if(Game.hudEnabled) {
				// In HUD mode the given list itself becomes widgets, so the fixed buttons appended
				// below go into that same list object.
				this.widgets = widgetSet;

				for(i = 0; i < this.widgets.size(); ++i) {
					button = (Attribute)this.widgets.get(i);
					if(i == 0) {
						button = BaseCanvas.applyMode(button, 1);
					}

					if(i == 1) {
						BaseCanvas.applyMode(button, 2);
					}
				}
			} else {
				// Without the HUD the first two entries become the centre and right soft keys.
				for(i = 0; i < widgetSet.size(); ++i) {
					button = (Attribute)widgetSet.get(i);
					if(i == 0) {
						this.centerButton = button;
					}

					if(i == 1) {
						this.rightButton = button;
					}
				}
			}
		}

		// Fixed HUD buttons follow own tradeStage: stage 0 adds the own add and remove pair, stage
		// 1 the other pair, and stage 2 only btnAddOther.
		if(Game.hudEnabled) {
			this.widgets.add(this.btnBack);
			this.widgets.add(this.btnConfirm);
			if(this.ownShip.tradeStage == 0) {
				this.widgets.add(this.btnAddOwn);
				this.widgets.add(this.btnRemoveOwn);
			} else if(this.ownShip.tradeStage == 1) {
				this.widgets.add(this.btnRemoveOther);
				this.widgets.add(this.btnAddOther);
			} else if(this.ownShip.tradeStage == 2) {
				this.widgets.add(this.btnAddOther);
			}
		} else {
			this.leftButton = this.btnBack;
			this.rightButton = this.btnClose;
		}

		this.addRemoveButtons();
	}

	public final boolean checkTrade(short itemId, byte type) {
		// Always answers false.
		return false;
	}

	public final void resetSelection() {
		this.needsRefresh = false;
		this.refreshSelection();
	}

	public final void onShow() {
	}

	private boolean containsItem(Item2 item) {
		for(int i = 0; i < this.ownShip.tradeItems.size(); ++i) {
			Item2 offered;
			// An item matches on both itemId and type, and only among the own ship's offered
			// items.
			if((offered = (Item2)this.ownShip.tradeItems.get(i)).itemId == item.itemId && offered.type == item.type) {
				return true;
			}
		}

		return false;
	}

	public final void showOfferMode() {
		int i;
		Attribute button;
		for(i = 0; i < this.widgets.size(); ++i) {
			// After a removal i steps back, so the widget that shifted into slot i is checked too;
			// only btnBack is kept.
			if((button = (Attribute)this.widgets.get(i)) != this.btnBack) {
				this.widgets.remove(button);
				--i;
			}
		}

		this.widgets.add(this.btnRemoveOther);
		this.widgets.add(this.btnAddOther);
		if(Game.hudEnabled) {
			this.widgets.add(this.btnConfirm);
		}

		this.addRemoveButtons();
	}

	public final void showCompactMode() {
		int i;
		Attribute button;
		for(i = 0; i < this.widgets.size(); ++i) {
			if((button = (Attribute)this.widgets.get(i)) != this.btnBack) {
				this.widgets.remove(button);
				--i;
			}
		}

		// btnAddOther is moved to the midpoint of the area beside the list before it is added
		// again.
		this.btnAddOther.place(this.panelX + this.listW + (this.panelW - this.listW) / 2, this.panelY + this.panelH - Attribute.defaultHeight / 2 - 5, (Icon)null, this.btnAddOther.label);
		this.widgets.add(this.btnAddOther);
		if(Game.hudEnabled) {
			this.widgets.add(this.btnConfirm);
		}

		this.addRemoveButtons();
	}

	private void drawOfferText(Character ship) {
		if(ship.pendingText != null) {
			String pending = ship.pendingText;
			Character target = ship;
			String message = pending;
			TradeScreen screen = this;
			// The bubble is created on first use and reused after that. It is placed half its
			// width right of gridX and 5 pixels above that ship's name anchor.
			if(target.chatBubble == null) {
				target.chatBubble = new ChatBubble();
			}

			target.chatBubble.setText(message, true);
			if(target == screen.ownShip) {
				target.chatBubble.setPosition(screen.gridX + target.chatBubble.width / 2, screen.slotPos[0][1] - 5);
			} else {
				target.chatBubble.setPosition(screen.gridX + target.chatBubble.width / 2, screen.slotPos[2][1] - 5);
			}

			// pendingText is consumed here, so each message is set on the bubble only once.
			ship.pendingText = null;
		}

		// Expired bubbles are dropped, so drawEffects stops drawing them.
		if(ship.chatBubble != null && ship.chatBubble.isExpired()) {
			ship.chatBubble = null;
		}

	}

	public final void drawCursor() {
		if(this.focusArea == 0) {
			// The info box sits just below the cursor's row, less the scroll offset. In grid focus
			// it is right-aligned to the list edge using selected.width, so that branch needs a
			// selected item.
			this.showItemInfo(this.selected, this.listX, this.listY + (this.cursor / this.columns + 1) * this.cellSize - this.scrollBar.offset + 4);
		} else if(this.focusArea == 1) {
			this.showItemInfo(this.selected, this.listX + this.listW - this.selected.width, this.listY + 15 + this.cursor / 4 * (30 + this.cellSize) - this.scrollBar.offset + 4);
		}

	}

	public final void drawItemSlot(Canvas canvas, Item2 item, int x, int y) {
		// Only items with showSlot set, such as ShipSlot, get the slot background.
		if(item.showSlot != 0) {
			canvas.drawImage(BaseCanvas.slotBackground, 0, 0, this.cellSize, this.cellSize, 0, x, y, 3);
		}

	}

	static {
		Static.regClass(91);
		cinitclone();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
