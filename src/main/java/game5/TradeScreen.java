/*
 * Runs a two-sided trade screen: the left grid shows the local inventory (viewMode 0) and a panel
 * of eight slots shows up to four offered items per side (viewMode 1). initLayout computes panel
 * and slot positions and builds the buttons; key and pointer input move selectedIndex, and
 * updateSelection clamps it and rebuilds the menu through buildMenu and setMenu. Button presses
 * arrive in onButton, which sends trade requests through ClientState2 and opens InputDialog
 * prompts for amounts and messages. The player and opponent Player3 objects carry names, gold,
 * offered items, tradeState and pending chat text that the draw methods read.
 */
package game5;

public final class TradeScreen   extends MenuController { public static void cinitclone(){{
    }
}


    /**
     * Local side; its name comes from Renderer.localPlayer in initLayout and its tradeState
     * decides which buttons are offered.
     */
    public Player3 player;

    /**
     * Other side; its items fill slots 4 to 7.
     */
    public Player3 opponent;

    /**
     * Four text anchors, own name, own gold, opponent name and opponent gold, all at panelX and
     * stacked down from panelY.
     */
    private int[][] buttonPos;

    private Button acceptButton;

    private Button declineButton;

    private Button offerButton;

    private Button confirmButton;

    private Button cancelButton;

    private Button helpButton;

    private InputDialog dialog;

    /**
     * Left edge of the offer panel, set so a row of four slots is centred in the space right of
     * the inventory.
     */
    private int panelX;

    private int panelY;

    public static TradeScreen instance;

    static {
        Static.regClass(91);
        cinitclone();
    }

    public TradeScreen(byte kind) {
        super((byte) 6);
    }


    /**
     * Must run before any drawing or input, as it creates buttonPos, slots, both Player3 objects,
     * the dialog and every button. Slot size shrinks so eight slots plus a 30-pixel margin fit the
     * screen: with screenWidth 176 and slotSize 24, 192 exceeds 146, so slotSize becomes 146 / 8 =
     * 18.
     */
    public final void initLayout(byte b) {
        if ((slotSize << 3) > (screenWidth - 30)) {
            slotSize = (screenWidth - 30) / 8;
        }
        // Trims the inventory area to whole slots: width 100 with 18-pixel slots becomes 90,
        // giving 5 columns.
        areaWidth = areaWidth - areaWidth % slotSize;
        // (slotSize + 2) << 1 is half the width of four slots with 2-pixel gaps, so subtracting it
        // from the middle of the free space centres the panel, plus 5 pixels.
        this.panelX = baseX + areaWidth + (screenWidth - areaWidth) / 2 - (slotSize + 2 << 1) + 5;
        this.panelY = areaY;
        this.buttonPos = ArrayFactory.create(4, 2);
        this.buttonPos[0][0] = this.panelX;
        this.buttonPos[0][1] = this.panelY;
        this.buttonPos[1][0] = this.panelX;
        // Own gold goes just below the own slot row, which spans panelY + 15 to panelY + 15 +
        // slotSize; the opponent name and gold follow around the second row.
        this.buttonPos[1][1] = this.panelY + 18 + slotSize + 1;
        this.buttonPos[2][0] = this.panelX;
        this.buttonPos[2][1] = this.panelY + 18 + slotSize + 13;
        this.buttonPos[3][0] = this.panelX;
        this.buttonPos[3][1] = this.panelY + 18 + slotSize + 15 + slotSize + 18;
        slots = ArrayFactory.create(8, 2);
        // Slots 0 to 3 form the own row and 4 to 7 the opponent row, 30 + slotSize lower: with
        // slotSize 18, slot 5 sits at panelX + 20, panelY + 63.
        for (int i = 0; i < slots.length; ++i) {
            slots[i][0] = this.panelX + i % 4 * (slotSize + 2);
            slots[i][1] = this.panelY + 15 + i / 4 * (30 + slotSize);
        }
        columns = areaWidth / slotSize;
        // Scroll range is the height of all inventory rows minus the visible height: 11 items in 5
        // columns make 3 rows, 54 pixels with 18-pixel slots.
        int i = ((Player2.itemCount - 1) / columns + 1) * slotSize - areaHeight;
        scrollBar = new ScrollBar(areaX, areaY, areaWidth, areaHeight, 0, 0, i, true);
        this.player = new Player3();
        this.player.name = Renderer.localPlayer.name;
        // Names longer than 12 characters are cut to their first 8 plus an ellipsis.
        if (this.player.name.length() > 12) {
            this.player.name = new StringBuffer(String.valueOf(Renderer.localPlayer.name.substring(0, 8))).append("...").toString();
        }
        this.opponent = new Player3();
        this.dialog = new InputDialog();
        this.tradeButton = new Button(Strings.offer, 0, this);
        this.declineButton = new Button(Strings.decline, 1, this);
        this.acceptButton = new Button(Strings.accept, 2, this);
        this.offerButton = new Button(Strings.tradeTitle, 4, this);
        this.confirmButton = new Button(Strings.message, 6, this);
        this.cancelButton = new Button(Strings.cancel, 5, this);
        this.helpButton = new Button(Strings.menu, 8, this);
        this.closeButton = new Button(Strings.close, -1, this);
        // In compact layout the buttons get fixed positions, decline, accept and confirm start in
        // menuItems, and confirmButton is placed right of the own name as measured with smallFont.
        if (Game.compact) {
            closeButton.place(baseX + screenWidth - 15, baseY - 15 + 10 + 8, Messages.labelText, "");
            this.declineButton.place(baseX + areaWidth + (screenWidth - areaWidth) / 2 - 4 + Button.buttonWidth / 2 + 7, baseY + totalHeight - Button.buttonHeight / 2 - 5, null, this.declineButton.label);
            this.acceptButton.place(baseX + areaWidth + (screenWidth - areaWidth) / 2 - Button.buttonWidth / 2 + 4 + 7, baseY + totalHeight - Button.buttonHeight / 2 - 5, null, this.acceptButton.label);
            this.menuItems.add(this.declineButton);
            this.menuItems.add(this.acceptButton);
            this.cancelButton.place(baseX + areaWidth + (screenWidth - areaWidth) / 2 + Button.buttonWidth / 2 - 4, baseY + totalHeight - Button.buttonHeight / 2 - 5, null, this.cancelButton.label);
            this.offerButton.place(baseX + areaWidth + (screenWidth - areaWidth) / 2 - Button.buttonWidth / 2 + 4 + 5, baseY + totalHeight - Button.buttonHeight / 2 - 5, null, this.offerButton.label);
            int nameWidth = Fonts.smallFont.measure(this.player.name);
            this.confirmButton.placeAnchored(this.panelX + nameWidth + 13, this.panelY + 4, BattleState.colors[1], "", 2);
            this.menuItems.add(this.confirmButton);
            resetSelectionButtons();
        }
        itemSlots = new Item[slots.length];
        titleText = Strings.tradeTitle;
        // Without compact layout the close and trade buttons serve as the two soft keys.
        if (!Game.compact) {
            this.firstButton = this.closeButton;
            this.rightItem = this.tradeButton;
        }
        this.primaryButton = this.tradeButton;
        this.backButton = this.helpButton;
        this.defaultButton = this.closeButton;
    }

    /**
     * Sets kind 1 on every button now in menuItems; called after each rebuild so buttons added
     * later share it.
     */
    private void resetSelectionButtons() {
        for (int i = 0; i < this.menuItems.size(); ++i) {
            Button button = (Button) this.menuItems.get(i);
            button.kind = 1;
        }
    }


    /**
     * Handles every button by the id it was created with: -1 closeButton, 0 tradeButton, 1
     * declineButton, 2 acceptButton, 4 offerButton, 5 cancelButton, 6 confirmButton, 8 helpButton,
     * and 3 and 7 for dialog buttons. Requests go out through ClientState2.send with a leading
     * code byte.
     */
    public final void onButton(int id, int offset) {
        switch (id) {
            // Close leaves the screen as cancel does and also sends code 5, but after the screen
            // change rather than before.
            case -1:
                if (this.returnScreen != null) {
                    this.returnScreen.activate(this.returnScreen.previous);
                } else {
                    Game.screenStack.pop();
                }
                ClientState2.get().send((byte) 5, (short) 0, (byte) 0, 1, "");
                break;
            case 0:
                // An item already in the own offer, or of kind 3, is sent at once with quantity 1;
                // anything else first asks for an amount through a dialog whose button carries id
                // 3 and offset 1.
                if (this.selectedItem != null) {
                    if ((this.selectedItem.kind == 3) || (isOwned(this.selectedItem))) {
                        ClientState2.get().send((byte) 1, this.selectedItem.id, this.selectedItem.kind, 1, "");
                    } else {
                        this.dialog.showDialog(Strings.confirmTitle, new Button(Strings.back, 3, 1, this), true, Strings.confirmText);
                        Game.activeDialog = this.dialog;
                    }
                }
                break;
            case 1:
                ClientState2.get().send((byte) 3, (short) 0, (byte) 0, 1, "");
                break;
            case 2:
                    // This dialog's button carries id 3 and offset 0, so case 3 sends the entered
                    // amount with kind 6 and no item id.
                    this.dialog.showDialog(Strings.tradeRequest, new Button(Strings.back, 3, 0, this), true, Strings.accept);
                    Game.activeDialog = this.dialog;              
                break;
            // Text that is not a number, and any negative amount, becomes 0 before sending. Offset
            // 1 sends for selectedItem, which case 0 required before opening the dialog.
            case 3: {
                int qt = 0;
                try {
                    qt = Integer.parseInt(this.dialog.inputField.getText());
                    if (qt < 0) {
                        qt = 0;
                    }
                } catch (Exception ex) {
                    qt = 0;
                }
                if (offset == 0) {
                    ClientState2.get().send((byte) 1, (short) 0, (byte) 6, qt, "");
                } else if (offset == 1) {
                    ClientState2.get().send((byte) 1, this.selectedItem.id, this.selectedItem.kind, qt, "");
                }
                Game.closeDialog();
                // A new InputDialog replaces the closed one so the next prompt starts with an
                // empty field.
                this.dialog = new InputDialog();
                break;
            }
            case 4:
                ClientState2.get().send((byte) 4, (short) 0, (byte) 0, 1, "");
                break;
            case 5:
                ClientState2.get().send((byte) 5, (short) 0, (byte) 0, 1, "");
                if (this.returnScreen != null) {
                    this.returnScreen.activate(this.returnScreen.previous);
                } else {
                    Game.screenStack.pop();
                }
                break;
            case 6:
                this.dialog.showDialog(Strings.enterAmount, new Button(Strings.amountTitle, 7, this), false, Strings.message);
                Game.activeDialog = this.dialog;
                break;
            case 7: {
                // Empty or missing text sends nothing, but the dialog still closes.
                String s = this.dialog.inputField.getText();
                if ((s != null) && (s.length() > 0)) {
                    ClientState2.get().send((byte) 2, (short) 0, (byte) 0, 1, s);
                    // Storing the text as pendingText lets updateInfoText show it as a label above
                    // the own name on the next update.
                    this.player.pendingText = s;
                }
                Game.closeDialog();
                this.dialog = new InputDialog();
                break;
            }
            case 8: {
                // Lists the same tradeState buttons that setMenu adds in compact layout: 0 gives
                // accept and decline, 1 offer and cancel, 2 only cancel. confirmButton gets its
                // label back here because updateScreen blanks it while the overlay is closed.
                ObjectList menu = new ObjectList();
                this.confirmButton.label = Strings.message;
                menu.add(this.confirmButton);
                if (this.player.tradeState == 0) {
                    menu.add(this.acceptButton);
                    menu.add(this.declineButton);
                } else if (player.tradeState == 1) {
                    menu.add(this.offerButton);
                    menu.add(this.cancelButton);
                } else if (player.tradeState == 2) {
                    menu.add(this.cancelButton);
                }
                Game.menuOverlay.show(menu, 2, Strings.menuTitle);
                break;
            }
        }
    }

    /**
     * Draws name and gold for both sides at the buttonPos anchors, then frames each side's slot
     * row: tradeState above 0 fills a rectangle reaching 2 pixels past the row, and tradeState 2
     * adds a second, 3-pixel frame in another colour.
     */
    public final void drawInfo(Canvas g) {
        Fonts.smallFont.drawString(g, this.player.name, this.buttonPos[0][0], this.buttonPos[0][1], 0);
        PacketHandlerBase.coinIcon.draw(0, this.buttonPos[1][0] + PacketHandlerBase.coinIcon.width / 2, this.buttonPos[1][1] + 5, 0, 3, g);
        Fonts.textFont.drawString(g, PacketHandlerBase.formatGold(this.player.gold), this.buttonPos[1][0] + PacketHandlerBase.coinIcon.width + 1, this.buttonPos[1][1], 0);
        Fonts.smallFont.drawString(g, this.opponent.name, this.buttonPos[2][0], this.buttonPos[2][1], 0);
        PacketHandlerBase.coinIcon.draw(0, this.buttonPos[3][0] + PacketHandlerBase.coinIcon.width / 2, this.buttonPos[3][1] + 5, 0, 3, g);
        Fonts.textFont.drawString(g, PacketHandlerBase.formatGold(this.opponent.gold), this.buttonPos[3][0] + PacketHandlerBase.coinIcon.width + 1, this.buttonPos[3][1], 0);
        if (this.player.tradeState > 0) {
            g.setColor(-65536);
            g.fillRect(this.panelX - 2, this.panelY - 2 + 15, (slotSize + 2 << 2) + 4, slotSize + 4);
        }
        if (this.player.tradeState == 2) {
            g.setColor(-16776961);
            g.fillRect(this.panelX - 3, this.panelY - 3 + 15, (slotSize + 2 << 2) + 6, slotSize + 6);
        }
        if (this.opponent.tradeState > 0) {
            g.setColor(-65536);
            // panelY + 45 + slotSize is the opponent row's top (panelY + 15 + 30 + slotSize), less
            // the same 2-pixel margin.
            g.fillRect(this.panelX - 2, this.panelY - 2 + 45 + slotSize, (slotSize + 2 << 2) + 4, slotSize + 4);
        }
        if (this.opponent.tradeState == 2) {
            g.setColor(-16776961);
            g.fillRect(this.panelX - 3, this.panelY - 3 + 45 + slotSize, (slotSize + 2 << 2) + 6, slotSize + 6);
        }
    }

    /**
     * Draws all eight empty slots, then own items from slot 0 and opponent items from slot 4, each
     * centred in its slot, with kind 3 items getting a background first. In viewMode 1 the
     * selected slot is filled, with a second inset fill when Game.showHighlight is off.
     */
    public final void drawGrid(Canvas g) {
        int j;
        for (int i = 0; i < slots.length; ++i) {
            PacketHandlerBase.drawSlot(g, slots[i][0], slots[i][1], slotSize, slotSize, (byte) 1, 3);
        }
        for ( j = 0; j < this.player.items.size(); ++j) {
            Item item = (Item) this.player.items.get(j);
            if (item.kind == 3) {
                item.drawBackground(g, slots[j][0] + slotSize / 2, slots[j][1] + slotSize / 2, slotSize);
            }
            item.drawItem(g, slots[j][0] + slotSize / 2, slots[j][1] + slotSize / 2, slotSize);
        }
        for ( j = 0; j < this.opponent.items.size(); ++j) {
            Item item = (Item) this.opponent.items.get(j);
            if (item.kind == 3) {
                item.drawBackground(g, slots[j + 4][0] + slotSize / 2, slots[j + 4][1] + slotSize / 2, slotSize);
            }
            item.drawItem(g, slots[j + 4][0] + slotSize / 2, slots[j + 4][1] + slotSize / 2, slotSize);
        }
        if (this.viewMode == 1) {
            for (int i = 0; i < slots.length; ++i) {
                if (this.selectedIndex == i) {
                    g.setColor(-1);
                    g.fillRect(slots[i][0] + 1, slots[i][1] + 1, slotSize - 2, slotSize - 2);
                    if (!(Game.showHighlight)) {
                        g.fillRect(slots[i][0] + 2, slots[i][1] + 2, slotSize - 4, slotSize - 4);
                    }
                }
            }
        }
    }

    /**
     * Draws the chat labels that updateInfoText keeps.
     */
    public final void drawEffects(Canvas g) {
        if (this.player.label != null) {
            this.player.label.draw(g);
        }
        if (this.opponent.label != null) {
            this.opponent.label.draw(g);
        }
    }

    /**
     * The icon is loaded on first use and that call draws nothing; later calls draw it for items
     * already in the own offer.
     */
    public final void drawTradeIcon(Canvas g, int x, int y, Item item) {
        if (this.isOwned(item)) {
            if (PacketHandlerBase.tradeIcon == null) {
                PacketHandlerBase.tradeIcon = ResourceLoader.load("/interface/icontrade2.png");
                return;
            }
            g.drawImage(PacketHandlerBase.tradeIcon, x, y, 36);
        }
    }

    /**
     * Pending chat text becomes labels on each update; in compact layout confirmButton's label is
     * blanked whenever the overlay menu is closed, and onButton case 8 restores it.
     */
    public final void updateScreen() {
        super.updateScreen();
        updateInfoText(this.player);
        updateInfoText(this.opponent);
        if (Game.compact && !Game.menuOverlay.open && this.confirmButton.label.length() > 0) {
            this.confirmButton.label = "";
        }
    }

    /**
     * Arrow handling depends on the view. In the inventory key 0 steps back, 2 forward, 1 and 3 a
     * row up or down; in the panel rows are four wide, key 0 from column 0 returns to inventory
     * index 0, and key 2 at column 3 does nothing.
     */
    public final void handleInput() {
        int moveFlag = 0;
        if (this.viewMode == 0) {
            if (Game.wasPressed(0)) {
                // Not bounded here; updateSelection passes it through PacketHandlerBase.clamp
                // against the last inventory index.
                --this.selectedIndex;
                Game.consume(0);
                moveFlag = 1;
            } else if (Game.wasPressed(2)) {
                // With 5 columns, index 4 or the last item leads into the panel at slot 0.
                if ((this.selectedIndex % columns == columns - 1) || (this.selectedIndex >= Player2.vecInventory.size() - 1)) {
                    this.viewMode = 1;
                    this.selectedIndex = 0;
                } else {
                    ++this.selectedIndex;
                }
                Game.consume(2);
                moveFlag = 1;
            } else if (Game.wasPressed(1)) {
                if (this.selectedIndex >= columns) {
                    this.selectedIndex -= columns;
                }
                Game.consume(1);
                moveFlag = 1;
            } else if (Game.wasPressed(3)) {
                // Down is taken only when a full row lies below: with 12 items and 5 columns,
                // index 6 moves to 11 but 7 stays.
                if (this.selectedIndex < Player2.vecInventory.size() - columns) {
                    this.selectedIndex += columns;
                }
                Game.consume(3);
                moveFlag = 1;
            }
        } else if (this.viewMode == 1) {
            if (Game.wasPressed(0)) {
                if (this.selectedIndex % 4 == 0) {
                    this.viewMode = 0;
                    this.selectedIndex = 0;
                } else {
                    --this.selectedIndex;
                }
                Game.consume(0);
                moveFlag = 1;
            } else if (Game.wasPressed(2)) {
                if (this.selectedIndex % 4 < 3) {
                    ++this.selectedIndex;
                    moveFlag = 1;
                }
                Game.consume(2);
            } else if (Game.wasPressed(1)) {
                if (this.selectedIndex >= 4) {
                    this.selectedIndex -= 4;
                }
                Game.consume(1);
                moveFlag = 1;
            } else if (Game.wasPressed(3)) {
                // Only the own row (0 to 3) can move down to the opponent row.
                if (this.selectedIndex < 4) {
                    this.selectedIndex += 4;
                }
                Game.consume(3);
                moveFlag = 1;
            }
        }
        // The menu is rebuilt only after a real move, before the base class sees the input.
        if (moveFlag != 0) {
            updateSelection();
        } 
        super.handleInput();
        updateTouch();
    }

    /**
     * The pointer inside the inventory area selects viewMode 0; outside it, the first trade slot
     * under the pointer switches to viewMode 1 and selects that slot.
     */
    public final void checkMouse() {
        if (!(Game.isHovering(areaX, areaY, areaWidth, areaHeight))) {
            for (int i = 0; i < slots.length; ++i) {
                if (Game.isHovering(slots[i][0], slots[i][1], slotSize, slotSize)) {
                    this.viewMode = 1;
                    this.selectedIndex = i;
                    updateSelection();
                    break;
                }
            }
        } else {
            this.viewMode = 0;
        }
        super.checkMouse();
    }

    /**
     * Clamps the index in inventory view and scrolls so the selected row sits near mid-height:
     * index 7 with 5 columns, 18-pixel slots and totalHeight 100 gives offset (1 + 1) * 18 - 50 =
     * -14. A negative index leaves the menu as it was.
     */
    public final void updateSelection() {
        this.dirty = false;
        if (this.viewMode == 0) {
            this.selectedIndex = PacketHandlerBase.clamp(this.selectedIndex, Player2.vecInventory.size() - 1, false);
            if (!(Game.compact)) {
                this.scrollBar.setOffset((this.selectedIndex / columns + 1) * slotSize - totalHeight / 2);
            }
        }
        if (this.selectedIndex >= 0) {
            setMenu(buildMenu());
        }
    }

    /**
     * Also sets selectedItem. In inventory view the slot's item is selected, the previous one
     * staying when the slot holds null, tradeButton reads withdraw for an item already offered,
     * and the menu comes from Item.actions(). In panel view selectedItem is cleared and refilled
     * only when the index points at an item on either side, and null is returned.
     */
    public final ObjectList buildMenu() {
        ObjectList menu = null;
        if (this.viewMode == 0) {
            Item item = null;
            if ((item = (Item) Player2.vecInventory.get(this.selectedIndex)) != null) {
                this.selectedItem = item;
            }
            if (this.selectedItem != null) {
                this.tradeButton.label = Strings.offer;
                if (isOwned(this.selectedItem)) {
                    this.tradeButton.label = Strings.withdraw;
                }
                menu = Item.actions();
            }
        } else if (this.viewMode == 1) {
            this.selectedItem = null;
            if (this.selectedIndex < 4) {
                if (this.selectedIndex < this.player.items.size()) {
                    Item item = (Item) this.player.items.get(this.selectedIndex);
                    if (item != null) {
                        this.selectedItem = item;
                    }
                }
            } else if ((this.selectedIndex < 8) && (this.selectedIndex - 4 < this.opponent.items.size())) {
                Item item = (Item) this.opponent.items.get(this.selectedIndex - 4);
                if (item != null) {
                    this.selectedItem = item;
                }
            }
        }
        return menu;
    }

    /**
     * Without compact layout the first two entries become the left and right soft keys, and
     * helpButton then takes the right one. In compact layout the given list becomes menuItems and
     * the close, confirm and tradeState buttons are appended to it, matching onButton case 8.
     */
    public final void setMenu(ObjectList menuItem) {
        this.rightItem = null;
        this.leftItem = null;
        this.menuItems.clear();
        if (menuItem != null) {
            if (Game.compact) {
                this.menuItems = menuItem;
                for (int i = 0; i < this.menuItems.size(); ++i) {
                    Button button = (Button) this.menuItems.get(i);
                    if (i == 0) {
                        button = PacketHandlerBase.withStyle(button, 1);
                    }
                    if (i == 1) {
                        button = PacketHandlerBase.withStyle(button, 2);
                    }
                }
            } else {
                for (int i = 0; i < menuItem.size(); ++i) {
                    Button button = (Button) menuItem.get(i);
                    if (i == 0) {
                        this.leftItem = button;
                    }
                    if (i == 1) {
                        this.rightItem = button;
                    }
                }
            }
        }
        if (Game.compact) {
            this.menuItems.add(this.closeButton);
            this.menuItems.add(this.confirmButton);
            if (player.tradeState == 0) {
                this.menuItems.add(this.declineButton);
                this.menuItems.add(this.acceptButton);
            } else if (this.player.tradeState == 1) {
                this.menuItems.add(this.offerButton);
                this.menuItems.add(this.cancelButton);
            } else if (this.player.tradeState == 2) {
                this.menuItems.add(this.cancelButton);
            }
        } else {
            this.firstButton = this.closeButton;
            this.rightItem = this.helpButton;
        }
        resetSelectionButtons();
    }

    public final boolean canTrade(short id, byte kind) {
        return false;
    }

    public final void refresh() {
        this.dirty = false;
        updateSelection();
    }

    public final void onHide() {
    }

    /**
     * Matches on both id and kind, so the same id of another kind does not count as offered.
     */
    private boolean isOwned(Item item) {
        for (int i = 0; i < this.player.items.size(); ++i) {
            Item myitem = (Item) this.player.items.get(i);
            if (myitem.id == item.id && myitem.kind == item.kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stepping i back after each removal keeps the loop on the element that shifted into the freed
     * index, so every entry but closeButton goes.
     */
    public final void showSellButtons() {
        for (int i = 0; i < this.menuItems.size(); ++i) {
            Button button = (Button) this.menuItems.get(i);
            if (button != this.closeButton) {
                this.menuItems.removeElement(button);
                --i;
            }
        }
        this.menuItems.add(this.offerButton);
        this.menuItems.add(this.cancelButton);
        if (Game.compact) {
            this.menuItems.add(this.confirmButton);
        }
        resetSelectionButtons();
    }

    /**
     * Same clearing as showSellButtons, then cancelButton is placed at the middle of the free
     * space right of the inventory.
     */
    public final void showCancelOnly() {
        for (int i = 0; i < this.menuItems.size(); ++i) {
            Button button = (Button) this.menuItems.get(i);
            if (button != this.closeButton) {
                this.menuItems.removeElement(button);
                --i;
            }
        }
        this.cancelButton.place(baseX + areaWidth + (screenWidth - areaWidth) / 2, baseY + totalHeight - Button.buttonHeight / 2 - 5, null, this.cancelButton.label);
        this.menuItems.add(this.cancelButton);
        if (Game.compact) {
            this.menuItems.add(this.confirmButton);
        }
        resetSelectionButtons();
    }

    /**
     * Turns a side's pendingText into a label once, reusing its TextLabel and centring it by half
     * its width from panelX just above that side's name; clearing pendingText stops it being set
     * again on every update. Expired labels are dropped so drawEffects stops drawing them.
     */
    private void updateInfoText(Player3 player) {
        if (player.pendingText != null) {
            String text = player.pendingText;
            if (player.label == null) {
                player.label = new TextLabel();
            }
            player.label.setText(text, true);
            if (player == this.player) {
                player.label.setPosition(this.panelX + player.label.width / 2, this.buttonPos[0][1] - 5);
            } else {
                player.label.setPosition(this.panelX + player.label.width / 2, this.buttonPos[2][1] - 5);
            }
            player.pendingText = null;
        }
        if ((player.label != null) && (player.label.isExpired())) {
            player.label = null;
        }
    }

    /**
     * Places the item info box: in inventory view below the selected row, corrected for scrolling;
     * in panel view right-aligned to the inventory area by the item's infoWidth, at the selected
     * slot row.
     */
    public final void drawSelection() {
        if (this.viewMode == 0) {
            showInfo(this.selectedItem, areaX, areaY + (this.selectedIndex / columns + 1) * slotSize - this.scrollBar.offset + 4);
            return;
        }
        if (this.viewMode == 1) {
            showInfo(this.selectedItem, areaX + areaWidth - this.selectedItem.infoWidth, areaY + 15 + this.selectedIndex / 4 * (30 + slotSize) - this.scrollBar.offset + 4);
        }
    }

    /**
     * Items with a nonzero rank get the highlight image over their slot.
     */
    public final void drawHighlight(Canvas g, Item item, int x, int y) {
        if (item.rank != 0) {
            g.drawRegion(PacketHandlerBase.highlightIcon, 0, 0, slotSize, slotSize, 0, x, y, 3);
        }
    }

    /**
     * Drops the static instance reference.
     */
    public static void clears() {
        instance = null;
    }

}
