/*
 * Runs a two-party trade screen with a scrollable inventory grid and eight offer slots. Slots 0 to
 * 3 hold the local side's offer and slots 4 to 7 the other side's. layout picks which area has
 * focus (0 for inventory, 1 for offer slots), and selected indexes into it. handleInput and
 * checkClick move these, refreshSelection clamps and scrolls, selectItem resolves the item, and
 * setItems rebuilds the buttons. Buttons call onButton with their id, which sends requests through
 * DataRegistry or opens the amount and text prompts. layoutPanels must run before drawing or
 * input, since it builds every position array, button and the popup.
 */
package game7;

public final class TradeWindow extends Menu2 {
    public Player2 playerSide;
    public Player2 otherSide;
    /**
     * Four text anchors, each x then y: own name, own coin amount, other side's name, other side's
     * coin amount.
     */
    private int[][] slotPositions;
    private BulletinEntry removeButton;
    private BulletinEntry offerButton;
    private BulletinEntry moneyButton;
    private BulletinEntry nameButton;
    private BulletinEntry clearButton;
    private BulletinEntry readyButton;
    /**
     * Prompt window for amounts and text. A fresh one replaces it after each confirm, so the next
     * prompt starts empty.
     */
    private WindowFrame popup;
    /**
     * Top-left of the offer panel. Slots, labels, highlight frames and speech bubbles are all
     * placed from it.
     */
    private int innerOffsetX;
    private int innerOffsetY;
    public static TradeWindow instance;
    
    static {
        Static.regClass(91);
        cinitclone();
    }
    
    public TradeWindow(final byte b) {
        super((byte)6);
    }
    
    public final void layoutPanels(final byte b) {
        // Shrinks cells so eight fit across the screen width minus 30. With screenWidth 190 and
        // cellSize 24, 192 > 160, so cellSize becomes 20.
        if (this.cellSize << 3 > this.screenWidth - 30) {
            this.cellSize = (this.screenWidth - 30) / 8;
        }
        // Trims the inventory area to whole columns: 205 with cellSize 20 becomes 200.
        this.areaWidth -= this.areaWidth % this.cellSize;
        // Starts at the middle of the space right of the inventory and moves back by half of four
        // cell widths, which centres the four-slot rows; then shifts 5 right.
        this.innerOffsetX = this.baseX + this.areaWidth + (this.screenWidth - this.areaWidth) / 2 - (this.cellSize + 2 << 1) + 5;
        this.innerOffsetY = this.originY;
        (this.slotPositions = ArrayFactory.create(4, 2))[0][0] = this.innerOffsetX;
        this.slotPositions[0][1] = this.innerOffsetY;
        this.slotPositions[1][0] = this.innerOffsetX;
        // Own money sits just below the first slot row. The other name is 12 pixels lower, and the
        // other money sits below the second slot row.
        this.slotPositions[1][1] = this.innerOffsetY + 18 + this.cellSize + 1;
        this.slotPositions[2][0] = this.innerOffsetX;
        this.slotPositions[2][1] = this.innerOffsetY + 18 + this.cellSize + 13;
        this.slotPositions[3][0] = this.innerOffsetX;
        this.slotPositions[3][1] = this.innerOffsetY + 18 + this.cellSize + 15 + this.cellSize + 18;
        this.itemPositions = ArrayFactory.create(8, 2);
        // Eight slots, four per row, with rows 30 + cellSize apart. With cellSize 20, slot 5 sits
        // 22 right of and 65 below the panel origin.
        for (int n = 0; n < this.itemPositions.length; ++n) {
            this.itemPositions[n][0] = this.innerOffsetX + n % 4 * (this.cellSize + 2);
            this.itemPositions[n][1] = this.innerOffsetY + 15 + n / 4 * (30 + this.cellSize);
        }
        this.columns = this.areaWidth / this.cellSize;
        // Counts the inventory rows, rounded up: 25 items in 10 columns give 24 / 10 + 1 = 3 rows.
        // The scroll range is rows times cellSize minus the visible height.
        final int totalHeight = (Player.inventorySize - 1) / this.columns + 1;
        this.scrollBar = new ScrollBar(this.originX, this.originY, this.areaWidth, this.areaHeight, 0, 0, totalHeight * this.cellSize - this.areaHeight, true);
        (this.playerSide = new Player2()).displayName = GameScreen.localPlayer.displayName;
        // Names over 12 characters show only their first 8 plus "...".
        if (this.playerSide.displayName.length() > 12) {
            this.playerSide.displayName = new StringBuffer(String.valueOf(GameScreen.localPlayer.displayName.substring(0, 8))).append("...").toString();
        }
        this.otherSide = new Player2();
        this.popup = new WindowFrame();
        // Each button's id is the value onButton receives: 0 accept, 1 offer, 2 remove, 4 money, 5
        // clear, 6 text prompt, 8 dialog menu, -1 back.
        this.acceptButton = new BulletinEntry(Strings.acceptLabel, 0, this);
        this.offerButton = new BulletinEntry(Strings.offerLabel, 1, this);
        this.removeButton = new BulletinEntry(Strings.removeLabel, 2, this);
        this.moneyButton = new BulletinEntry(Strings.moneyLabel, 4, this);
        this.clearButton = new BulletinEntry(Strings.clearLabel, 5, this);
        this.nameButton = new BulletinEntry(Strings.readyLabel, 6, this);
        this.readyButton = new BulletinEntry(Strings.closeLabel, 8, this);
        this.backButton = new BulletinEntry(Strings.backLabel, -1, this);
        // Compact mode lines the buttons up along the bottom edge. The name button sits just right
        // of the measured player name.
        if (Client.compact) {
            this.backButton.place(this.baseX + this.screenWidth - 15, this.baseY - 15 + 10 + 8, Layout.closeIcon, "");
            this.offerButton.place(this.baseX + this.areaWidth + (this.screenWidth - this.areaWidth) / 2 - 4 + BulletinEntry.width / 2 + 7, this.baseY + this.screenHeight - BulletinEntry.height / 2 - 5, null, this.offerButton.label);
            this.removeButton.place(this.baseX + this.areaWidth + (this.screenWidth - this.areaWidth) / 2 - BulletinEntry.width / 2 + 4 + 7, this.baseY + this.screenHeight - BulletinEntry.height / 2 - 5, null, this.removeButton.label);
            this.widgets.add(this.offerButton);
            this.widgets.add(this.removeButton);
            this.clearButton.place(this.baseX + this.areaWidth + (this.screenWidth - this.areaWidth) / 2 + BulletinEntry.width / 2 - 4, this.baseY + this.screenHeight - BulletinEntry.height / 2 - 5, null, this.clearButton.label);
            this.moneyButton.place(this.baseX + this.areaWidth + (this.screenWidth - this.areaWidth) / 2 - BulletinEntry.width / 2 + 4 + 5, this.baseY + this.screenHeight - BulletinEntry.height / 2 - 5, null, this.moneyButton.label);
            final int width = MessageType.nameFont.width(this.playerSide.displayName);
            this.nameButton.placeWithMode(this.innerOffsetX + width + 13, this.innerOffsetY + 4, BattleState2.frames[1], "", 2);
            this.widgets.add(this.nameButton);
            this.applyRenderMode();
        }
        // One shared slot entry per offer slot.
        Menu2.slots = new Item[this.itemPositions.length];
        Menu2.title = Strings.moneyLabel;
        // Only the non-compact layout uses back and accept as the default and right focus targets.
        if (!Client.compact) {
            Menu2.focusDefault = this.backButton;
            Menu2.focusRight = this.acceptButton;
        }
        Menu2.focusUp = this.acceptButton;
        Menu2.focusDown = this.readyButton;
        Menu2.focusCancel = this.backButton;
    }
    
    private void applyRenderMode() {
        // Runs after each rebuild so that every button added since shares render mode 1.
        for (int n = 0; n < this.widgets.size(); ++n) {
            ((BulletinEntry)this.widgets.get(n)).renderMode = 1;
        }
    }
    
    public final void showMoneyButtons() {
        // Keeps only the back button.
        for (int n = 0; n < this.widgets.size(); ++n) {
            final BulletinEntry child;
            if ((child = (BulletinEntry)this.widgets.get(n)) != this.backButton) {
                this.widgets.remove(child);
                // Steps back after a removal, so the entry that moved into this index is not
                // skipped.
                --n;
            }
        }
        this.widgets.add(this.moneyButton);
        this.widgets.add(this.clearButton);
        if (Client.compact) {
            this.widgets.add(this.nameButton);
        }
        this.applyRenderMode();
    }
    
    public final void showReadyState() {
        for (int n = 0; n < this.widgets.size(); ++n) {
            final BulletinEntry child;
            if ((child = (BulletinEntry)this.widgets.get(n)) != this.backButton) {
                this.widgets.remove(child);
                --n;
            }
        }
        // The lone clear button is placed at the centre of the space right of the inventory.
        this.clearButton.place(this.baseX + this.areaWidth + (this.screenWidth - this.areaWidth) / 2, this.baseY + this.screenHeight - BulletinEntry.height / 2 - 5, null, this.clearButton.label);
        this.widgets.add(this.clearButton);
        if (Client.compact) {
            this.widgets.add(this.nameButton);
        }
        this.applyRenderMode();
    }
    
    public final void drawInfo(final Graphics graphics) {
        MessageType.nameFont.draw(graphics, this.playerSide.displayName, this.slotPositions[0][0], this.slotPositions[0][1], 0);
        Assets.coinIcon.draw(0, this.slotPositions[1][0] + Assets.coinIcon.width / 2, this.slotPositions[1][1] + 5, 0, 3, graphics);
        // The coin amount shown is the side's lastRespawn value, formatted.
        MessageType.numberFont.draw(graphics, Assets.formatNumber(this.playerSide.lastRespawn), this.slotPositions[1][0] + Assets.coinIcon.width + 1, this.slotPositions[1][1], 0);
        MessageType.nameFont.draw(graphics, this.otherSide.displayName, this.slotPositions[2][0], this.slotPositions[2][1], 0);
        Assets.coinIcon.draw(0, this.slotPositions[3][0] + Assets.coinIcon.width / 2, this.slotPositions[3][1] + 5, 0, 3, graphics);
        MessageType.numberFont.draw(graphics, Assets.formatNumber(this.otherSide.lastRespawn), this.slotPositions[3][0] + Assets.coinIcon.width + 1, this.slotPositions[3][1], 0);
        // Frames around own offer row: any tier above 0 gets one colour, 2 pixels past the four
        // slots. Tier 2 then paints a second colour one pixel wider on each side over it.
        if (this.playerSide.auraTier > 0) {
            graphics.setColor(-65536);
            graphics.fillRect(this.innerOffsetX - 2, this.innerOffsetY - 2 + 15, (this.cellSize + 2 << 2) + 4, this.cellSize + 4);
        }
        if (this.playerSide.auraTier == 2) {
            graphics.setColor(-16776961);
            graphics.fillRect(this.innerOffsetX - 3, this.innerOffsetY - 3 + 15, (this.cellSize + 2 << 2) + 6, this.cellSize + 6);
        }
        if (this.otherSide.auraTier > 0) {
            graphics.setColor(-65536);
            // 45 + cellSize equals 15 + (30 + cellSize), the top of the second slot row.
            graphics.fillRect(this.innerOffsetX - 2, this.innerOffsetY - 2 + 45 + this.cellSize, (this.cellSize + 2 << 2) + 4, this.cellSize + 4);
        }
        if (this.otherSide.auraTier == 2) {
            graphics.setColor(-16776961);
            graphics.fillRect(this.innerOffsetX - 3, this.innerOffsetY - 3 + 45 + this.cellSize, (this.cellSize + 2 << 2) + 6, this.cellSize + 6);
        }
    }
    
    public final void drawSlots(final Graphics graphics) {
        for (int n = 0; n < this.itemPositions.length; ++n) {
            Assets.drawSlotFrame(graphics, this.itemPositions[n][0], this.itemPositions[n][1], this.cellSize, this.cellSize, (byte)1, 3);
        }
        // Own items fill slots 0 to 3 in list order; the other side's use slots 4 to 7 through the
        // +4 offset.
        for (int n2 = 0; n2 < this.playerSide.tradeList.size(); ++n2) {
            final Item item = (Item)this.playerSide.tradeList.get(n2);
            // Items of kind 3 get a badge drawn before the slot icon.
            if (item.kind == 3) {
                item.drawBadge(graphics, this.itemPositions[n2][0] + this.cellSize / 2, this.itemPositions[n2][1] + this.cellSize / 2, this.cellSize);
            }
            item.drawSlot(graphics, this.itemPositions[n2][0] + this.cellSize / 2, this.itemPositions[n2][1] + this.cellSize / 2, this.cellSize);
        }
        for (int n3 = 0; n3 < this.otherSide.tradeList.size(); ++n3) {
            final Item item2 = (Item)this.otherSide.tradeList.get(n3);
            if (item2.kind == 3) {
                item2.drawBadge(graphics, this.itemPositions[n3 + 4][0] + this.cellSize / 2, this.itemPositions[n3 + 4][1] + this.cellSize / 2, this.cellSize);
            }
            item2.drawSlot(graphics, this.itemPositions[n3 + 4][0] + this.cellSize / 2, this.itemPositions[n3 + 4][1] + this.cellSize / 2, this.cellSize);
        }
        // The fill on the selected slot is drawn only while the offer slots have focus.
        if (this.layout != 1) {
            return;
        }
        for (int n4 = 0; n4 < this.itemPositions.length; ++n4) {
            if (this.selected != n4) {
                continue;
            }
            graphics.setColor(-1);
            graphics.fillRect(this.itemPositions[n4][0] + 1, this.itemPositions[n4][1] + 1, this.cellSize - 2, this.cellSize - 2);
            // A second fill, inset by 2, is drawn unless flat slots are on.
            if (!Client.flatSlots) {
                graphics.fillRect(this.itemPositions[n4][0] + 2, this.itemPositions[n4][1] + 2, this.cellSize - 4, this.cellSize - 4);
            }
        }
    }
    
    public final void drawEffects(final Graphics graphics) {
        if (this.playerSide.speechBubble != null) {
            this.playerSide.speechBubble.draw(graphics);
        }
        if (this.otherSide.speechBubble != null) {
            this.otherSide.speechBubble.draw(graphics);
        }
    }
    
    public final void drawItemIcon(final Graphics graphics, final int n, final int n2, final Item item) {
        // Marks inventory items already offered by this side. The first such call only loads the
        // overlay, so drawing begins on a later call.
        if (this.containsItem(item)) {
            if (Assets.tradeBackground == null) {
                Assets.tradeBackground = ImageLoader.load("/interface/icontrade2.png");
            }
            else {
                graphics.drawImage(Assets.tradeBackground, n, n2, 36);
            }
        }
    }
    
    public final void update() {
        super.update();
        // Turns any pending chat text on either side into a bubble and drops expired bubbles.
        this.updateChat(this.playerSide);
        this.updateChat(this.otherSide);
        // In compact mode the name button's label is cleared whenever no dialog is open.
        if (Client.compact && !Client.dialogs.active && this.nameButton.label.length() > 0) {
            this.nameButton.label = "";
        }
    }
    
    public final void handleInput() {
        boolean b = false;
        if (this.layout == 0) {
            if (Client.isPressed(0)) {
                // No lower bound here; refreshSelection passes the index through Assets.clamp.
                --this.selected;
                Client.consume(0);
                b = true;
            }
            else if (Client.isPressed(2)) {
                // Moving right from the last column or the last item hands focus to offer slot 0.
                if (this.selected % this.columns != this.columns - 1 && this.selected < Player.inventory3.size() - 1) {
                    ++this.selected;
                }
                else {
                    this.layout = 1;
                    this.selected = 0;
                }
                Client.consume(2);
                b = true;
            }
            else if (Client.isPressed(1)) {
                if (this.selected >= this.columns) {
                    this.selected -= this.columns;
                }
                Client.consume(1);
                b = true;
            }
            else if (Client.isPressed(3)) {
                // Down is allowed only when a full row of items lies below.
                if (this.selected < Player.inventory3.size() - this.columns) {
                    this.selected += this.columns;
                }
                Client.consume(3);
                b = true;
            }
        }
        else if (this.layout == 1) {
            if (Client.isPressed(0)) {
                // The offer grid is 4 wide and 2 rows. Moving left from column 0 returns focus to
                // inventory index 0.
                if (this.selected % 4 != 0) {
                    --this.selected;
                }
                else {
                    this.layout = 0;
                    this.selected = 0;
                }
                Client.consume(0);
                b = true;
            }
            else if (Client.isPressed(2)) {
                // b is set only if the selection moved, so a blocked move skips refreshSelection.
                if (this.selected % 4 < 3) {
                    ++this.selected;
                    b = true;
                }
                Client.consume(2);
            }
            else if (Client.isPressed(1)) {
                if (this.selected >= 4) {
                    this.selected -= 4;
                }
                Client.consume(1);
                b = true;
            }
            else if (Client.isPressed(3)) {
                if (this.selected < 4) {
                    this.selected += 4;
                }
                Client.consume(3);
                b = true;
            }
        }
        if (b) {
            // Any move resolves the newly selected item and its buttons before base input runs.
            this.refreshSelection();
        }
        super.handleInput();
        this.refreshButtons();
    }
    
    public final void checkClick() {
        // A click outside the inventory area that lands on an offer slot selects it. A click
        // inside only switches focus back to the inventory.
        if (!Client.isOver(this.originX, this.originY, this.areaWidth, this.areaHeight)) {
            for (int n = 0; n < this.itemPositions.length; ++n) {
                if (Client.isOver(this.itemPositions[n][0], this.itemPositions[n][1], this.cellSize, this.cellSize)) {
                    this.layout = 1;
                    this.selected = n;
                    this.refreshSelection();
                    break;
                }
            }
        }
        else {
            this.layout = 0;
        }
        super.checkClick();
    }
    
    public final void refreshSelection() {
        this.dirty = false;
        if (this.layout == 0) {
            // In layout 0, selected is clamped against the inventory size and the grid is scrolled
            // to it.
            this.selected = Assets.clamp(this.selected, Player.inventory3.size() - 1, false);
            if (!Client.compact) {
                // Scrolls so the selected row sits near mid-screen: selected 23 in 10 columns with
                // cellSize 20 and screenHeight 160 gives (2 + 1) * 20 - 80 = -20.
                this.scrollBar.scrollTo((this.selected / this.columns + 1) * this.cellSize - this.screenHeight / 2);
            }
        }
        // A negative index leaves the buttons unchanged.
        if (this.selected >= 0) {
            this.setItems(this.selectItem());
        }
    }
    
    public final ObjectList selectItem() {
        ObjectList emptyList = null;
        if (this.layout == 0) {
            final Item selectedItem;
            // An empty inventory cell keeps the previously selected item.
            if ((selectedItem = (Item)Player.inventory3.get(this.selected)) != null) {
                this.selectedItem = selectedItem;
            }
            if (this.selectedItem != null) {
                this.acceptButton.label = Strings.acceptLabel;
                // An item already offered shows the unready label on the accept button.
                if (this.containsItem(this.selectedItem)) {
                    this.acceptButton.label = Strings.unreadyLabel;
                }
                // Only the inventory layout returns a list. Layout 1 returns null, so setItems
                // shows only the fixed buttons.
                emptyList = Item.emptyList();
            }
        }
        else if (this.layout == 1) {
            this.selectedItem = null;
            if (this.selected < 4) {
                final Item selectedItem2;
                if (this.selected < this.playerSide.tradeList.size() && (selectedItem2 = (Item)this.playerSide.tradeList.get(this.selected)) != null) {
                    this.selectedItem = selectedItem2;
                }
            }
            else {
                final Item selectedItem3;
                // Indexes 4 to 7 map to the other side's list at selected - 4. An index beyond
                // that list leaves selectedItem null.
                if (this.selected < 8 && this.selected - 4 < this.otherSide.tradeList.size() && (selectedItem3 = (Item)this.otherSide.tradeList.get(this.selected - 4)) != null) {
                    this.selectedItem = selectedItem3;
                }
            }
        }
        return emptyList;
    }
    
    public final void setItems(final ObjectList list) {
        // Focus targets and widgets are reset before the new buttons are added.
        this.focusRight = null;
        this.focusAlternate = null;
        this.widgets.clear();
        if (list != null) {
            if (Client.compact) {
                // In compact mode the given list becomes the widget list, and its first two
                // entries get button states 1 and 2.
                this.widgets = list;
                for (int n = 0; n < this.widgets.size(); ++n) {
                    BulletinEntry entry = (BulletinEntry)this.widgets.get(n);
                    if (n == 0) {
                        entry = Assets.applyButtonState(entry, 1);
                    }
                    if (n == 1) {
                        Assets.applyButtonState(entry, 2);
                    }
                }
            }
            else {
                for (int n2 = 0; n2 < list.size(); ++n2) {
                    final BulletinEntry focusRight = (BulletinEntry)list.get(n2);
                    // Outside compact mode the list is not shown; its first two entries only
                    // become focus targets.
                    if (n2 == 0) {
                        Menu2.focusAlternate = focusRight;
                    }
                    if (n2 == 1) {
                        Menu2.focusRight = focusRight;
                    }
                }
            }
        }
        if (Client.compact) {
            this.widgets.add(this.backButton);
            this.widgets.add(this.nameButton);
            // Own auraTier picks the extra buttons: 0 gives offer and remove, 1 gives money and
            // clear, 2 gives clear only.
            if (this.playerSide.auraTier == 0) {
                this.widgets.add(this.offerButton);
                this.widgets.add(this.removeButton);
            }
            else if (this.playerSide.auraTier == 1) {
                this.widgets.add(this.moneyButton);
                this.widgets.add(this.clearButton);
            }
            else if (this.playerSide.auraTier == 2) {
                this.widgets.add(this.clearButton);
            }
        }
        else {
            Menu2.focusDefault = this.backButton;
            // This replaces any focusRight set from the list above.
            Menu2.focusRight = this.readyButton;
        }
        this.applyRenderMode();
    }
    
    public final boolean canDrop(final short n, final byte b) {
        // Nothing can be dropped into this window.
        return false;
    }
    
    private boolean containsItem(final Item item) {
        // Matches on item id and kind only, so stacks of different size count as the same item.
        for (int n = 0; n < this.playerSide.tradeList.size(); ++n) {
            final Item item2 = (Item)this.playerSide.tradeList.get(n);
            if (item2.itemId == item.itemId && item2.kind == item.kind) {
                return true;
            }
        }
        return false;
    }
    
    public final void onButton(final int n, final int n2) {
        switch (n) {
            case 5: {
                // Sends a request with first byte 5, then leaves through the parent screen if
                // there is one, or else pops the screen stack.
                DataRegistry.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
                if (this.parentScreen != null) {
                    this.parentScreen.back(this.parentScreen.returnTarget);
                    break;
                }
                Client.screens.pop();
                break;
            }
            case 3: {
                // Confirm callback for the amount prompt. Text that is not a number leaves 0, and
                // a negative value becomes 0.
                int intValue = 0;
                try {
                    if ((intValue = Integer.parseInt(this.popup.input.getText())) < 0) {
                        intValue = 0;
                    }
                }
                catch (Exception ex) {
                    final Exception ex2 = ex;
                }
                // Sub-id 0 sends the amount with id 0 and kind 6. Sub-id 1 sends the selected item
                // with that amount.
                if (n2 == 0) {
                    DataRegistry.getInstance().send((byte)1, (short)0, (byte)6, intValue, "");
                }
                else if (n2 == 1) {
                    DataRegistry.getInstance().send((byte)1, this.selectedItem.itemId, this.selectedItem.kind, intValue, "");
                }
                Client.closeWindow();
                this.popup = new WindowFrame();
                break;
            }
            case 6: {
                // Opens the text prompt; its OK button returns here as id 7.
                this.popup.open(Strings.moneyPrompt, new BulletinEntry(Strings.okLabel, 7, this), false, Strings.readyLabel);
                Client.activeWindow = this.popup;
                break;
            }
            case 7: {
                String text;
                // Empty or null text sends nothing. Otherwise the text is sent and set as this
                // side's chat text, which becomes a bubble on the next update.
                if ((text = this.popup.input.getText()) != null && text.length() > 0) {
                    DataRegistry.getInstance().send((byte)2, (short)0, (byte)0, 1, text);
                    this.playerSide.chatText = text;
                }
                Client.closeWindow();
                this.popup = new WindowFrame();
                break;
            }
            case 1: {
                DataRegistry.getInstance().send((byte)3, (short)0, (byte)0, 1, "");
                break;
            }
            case 2: {
                // Asks for an amount, which comes back through id 3 with sub-id 0.
                this.popup.open(Strings.amountPrompt, new BulletinEntry(Strings.cancelLabel, 3, 0, this), true, Strings.removeLabel);
                Client.activeWindow = this.popup;
                break;
            }
            case 0: {
                if (this.selectedItem != null) {
                    // Kind 3 items and items already offered are sent straight away with amount 1.
                    // Other items prompt for an amount, which returns through id 3 with sub-id 1.
                    if (this.selectedItem.kind == 3 || this.containsItem(this.selectedItem)) {
                        DataRegistry.getInstance().send((byte)1, this.selectedItem.itemId, this.selectedItem.kind, 1, "");
                    }
                    else {
                        this.popup.open(Strings.confirmOfferPrompt, new BulletinEntry(Strings.cancelLabel, 3, 1, this), true, Strings.errorTitle);
                        Client.activeWindow = this.popup;
                    }
                    break;
                }
                break;
            }
            case 4: {
                DataRegistry.getInstance().send((byte)4, (short)0, (byte)0, 1, "");
                break;
            }
            case 8: {
                final ObjectList menuItems;
                // Builds a dialog from the name button plus the same tier-based buttons setItems
                // uses.
                this.nameButton.label = Strings.readyLabel;
                (menuItems = new ObjectList()).add(this.nameButton);
                if (this.playerSide.auraTier == 0) {
                    menuItems.add(this.removeButton);
                    menuItems.add(this.offerButton);
                }
                else if (this.playerSide.auraTier == 1) {
                    menuItems.add(this.moneyButton);
                    menuItems.add(this.clearButton);
                }
                else if (this.playerSide.auraTier == 2) {
                    menuItems.add(this.clearButton);
                }
                Client.dialogs.open(menuItems, 2, Strings.dialogTitle);
                break;
            }
            case -1: {
                // Sends the same request as id 5, but after leaving the screen instead of before.
                if (this.parentScreen != null) {
                    this.parentScreen.back(this.parentScreen.returnTarget);
                }
                else {
                    Client.screens.pop();
                }
                DataRegistry.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
                break;
            }
        }
    }
    
    public final void resetSelection() {
        // Clears the dirty flag (refreshSelection clears it again), then resolves the selection.
        this.dirty = false;
        this.refreshSelection();
    }
    
    public final void onHide() {
    }

    private void updateChat(Player2 p) {
        final String chatText;
        // Pending text is shown once, then cleared, so the bubble is not restarted on every
        // update.
        if ((chatText = p.chatText) != null) {
            if (p.speechBubble == null) {
                (p.speechBubble = new SpeechBubble()).show(chatText, true);
            }
            else {
                p.speechBubble.show(chatText, true);
            }
            if (p == this.playerSide) {
                // Each bubble sits 5 pixels above its own side's name line.
                p.speechBubble.setPosition(this.innerOffsetX + p.speechBubble.width / 2, this.slotPositions[0][1] - 5);
            }
            else {
                p.speechBubble.setPosition(this.innerOffsetX + p.speechBubble.width / 2, this.slotPositions[2][1] - 5);
            }
            p.chatText = null;
        }
        // An expired bubble is dropped, so drawEffects stops drawing it.
        if (p.speechBubble != null && p.speechBubble.isExpired()) {
            p.speechBubble = null;
        }
    }
    
    public final void drawSelection() {
        if (this.layout == 0) {
            // In layout 0 the box is placed one row below the selected item's row, adjusted for
            // the scroll position.
            this.drawSelectionAt(this.selectedItem, this.originX, this.originY + (this.selected / this.columns + 1) * this.cellSize - this.scrollBar.offset + 4);
        }
        else if (this.layout == 1) {
            // In layout 1 the box is right-aligned to the inventory area by the item's tooltip
            // width, one slot row down per four slots.
            this.drawSelectionAt(this.selectedItem, this.originX + this.areaWidth - this.selectedItem.tooltipWidth, this.originY + 15 + this.selected / 4 * (30 + this.cellSize) - this.scrollBar.offset + 4);
        }
    }
    
    public final void drawTradeIcon(final Graphics graphics, final int n, final int n2, final Item item) {
        // Only items with a non-zero stackLimit get the highlight.
        if (item.stackLimit != 0) {
            graphics.drawRegion(Assets.slotHighlight, 0, 0, this.cellSize, this.cellSize, 0, n, n2, 3);
        }
    }
    
    public static void cinitclone() {
    }
    
    public static void clears() {
        // Releases the shared instance.
        TradeWindow.instance = null;
    }
}
