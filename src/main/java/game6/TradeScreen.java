/*
 * Runs a two-party trade: the left grid browses the inventory (panelMode 0) and an eight-cell
 * panel on the right shows four offered items per side, the main player's in cells 0 to 3 and the
 * opponent's in 4 to 7. layout must run first, since it builds the cell and anchor coordinates,
 * the scroller, both players and every label that drawing, input and the menus read. Each label
 * carries the number of an onMenuAction case, and those cases send trade requests through
 * Minimap.sendTrade, opening the shared dialog first when an amount or message is needed. Each
 * player's fxLevel selects the buttons offered and the frames drawn around that player's row.
 */
package game6;

public final class TradeScreen extends ActionBar {

    public Player3 mainPlayer;
    public Player3 opponent;
    private int panelX;
    private int panelY;
    private Label nameButton;
    private Label offerButton;
    private Label acceptButton;
    private Label declineButton;
    private Label cancelButton;
    private Label closeButton;
    /**
     * The shared input dialog; after each confirm it is replaced with a new one so the next prompt
     * starts from a fresh frame.
     */
    private WindowFrame dialog;
    /**
     * Four anchors, each x then y: the main player's name and amount, then the opponent's name and
     * amount.
     */
    private int[][] slotPositions;
    public static TradeScreen instance;
    static {Static.regClass(91);cinitclone();}

    public TradeScreen(byte kind) {
        super((byte) 6);
    }

    public final void layout(byte kind) {
        // Eight cells (cellSize << 3) must fit in screenWidth - 30; with width 230 and cells of
        // 30, 240 exceeds 200, so cells shrink to 25.
        if (cellSize << 3 > screenWidth - 30) {
            cellSize = (screenWidth - 30) / 8;
        }

        // Trimming the grid width to a whole number of cells lets columns below divide exactly,
        // e.g. 130 becomes 125 with 25-pixel cells.
        areaWidth -= areaWidth % cellSize;
        // Addition binds tighter than the shift, so the term is (cellSize + 2) * 2, half of four
        // spaced cells, and the panel is centred in the strip right of the grid. With baseX 0,
        // width 125, screen 230 and cells of 25: 0 + 125 + 52 - 54 + 5 = 128.
        panelX = baseX + areaWidth + (screenWidth - areaWidth) / 2
                - (cellSize + 2 << 1) + 5;
        panelY = areaY;
        slotPositions = ArrayFactory.create(4, 2);
        slotPositions[0][0] = panelX;
        slotPositions[0][1] = panelY;
        slotPositions[1][0] = panelX;
        // The amount line sits just under the main player's cells, which start at panelY + 15.
        slotPositions[1][1] =
                panelY
                        + 18 + cellSize + 1;
        slotPositions[2][0] = panelX;
        // The opponent's name follows 12 pixels lower, just above the opponent's cell row.
        slotPositions[2][1] =
                panelY
                        + 18 + cellSize + 13;
        slotPositions[3][0] = panelX;
        // The opponent's amount comes after that row, at panelY + 51 + 2 * cellSize.
        slotPositions[3][1] =
                panelY
                        + 18 + cellSize + 15 + cellSize
                        + 18;
        cellPositions = ArrayFactory.create(8, 2);

        for (int i = 0;
                i
                        < this.cellPositions.length; ++i) {
            // Cells run four to a row, cellSize + 2 apart; the second row is 30 + cellSize lower,
            // so with 25-pixel cells cell 5 lands at panelX + 27, panelY + 70.
            this.cellPositions[i][0] =
                    this.panelX
                            + i % 4 * (this.cellSize + 2);
            this.cellPositions[i][1] =
                    this.panelY
                            + 15 + i / 4 * (30 + this.cellSize);
        }

        columns = areaWidth / cellSize;
        // Scroll range is the height of all inventory rows minus the visible height: a limit of 20
        // in 5 columns gives 4 rows, so 4 * 25 - 80 = 20 with an 80-pixel area.
        int size =
                ((Player2.inventoryLimit - 1) / columns + 1) * cellSize
                        - areaHeight;
        scroller =
                new Scroller(
                        areaX, areaY, areaWidth, areaHeight, 0, 0, size, true);
        mainPlayer = new Player3();
        mainPlayer.displayName = Renderer.session.displayName;
        // Names over 12 characters keep their first 8 plus "...", so a 13-character name becomes
        // 11.
        if (mainPlayer.displayName.length() > 12) {
            mainPlayer.displayName =
                    new StringBuffer(String.valueOf(Renderer.session.displayName
                            .substring(0, 8))).append("...").toString();
        }
        this.opponent = new Player3();
        this.dialog = new WindowFrame();
        // The second number of each label is the onMenuAction case it triggers; the exit label
        // uses -1.
        this.backButton = new Label(Strings.addText, 0, this);
        this.acceptButton = new Label(Strings.acceptText, 1, this);
        this.declineButton = new Label(Strings.declineText, 2, this);
        this.offerButton = new Label(Strings.offerText, 4, this);
        this.cancelButton = new Label(Strings.cancelText, 5, this);
        this.nameButton = new Label(Strings.nameText, 6, this);
        this.closeButton = new Label(Strings.closeText, 8, this);
        this.owner =
                new Label(Strings.exitText, -1,
                        this);
        if (Game.touch) {
            this.owner.place(
                    this.baseX + this.screenWidth - 15, this.baseY - 15 + 10
                            + 8, Sprite2.closeIcon, "");
            // On touch, accept and decline sit side by side at the foot of the panel strip, as do
            // offer and cancel; only accept and decline are added now, the set for fxLevel 0.
            this.acceptButton.place(this.baseX + this.areaWidth
                    + (this.screenWidth - this.areaWidth) / 2 - 4
                    + Label.width / 2 + 7,
                    this.baseY
                            + this.contentHeight - Label.height / 2 - 5,
                    null, this.acceptButton.text);
            this.declineButton.place(this.baseX + this.areaWidth
                    + (this.screenWidth - this.areaWidth) / 2
                    - Label.width / 2 + 4
                    + 7,
                    this.baseY
                            + this.contentHeight - Label.height / 2 - 5,
                    null, this.declineButton.text);
            this.widgets.add(this.acceptButton);
            this.widgets.add(this.declineButton);
            this.cancelButton.place(
                    this.baseX + this.areaWidth
                            + (this.screenWidth - this.areaWidth) / 2
                            + Label.width / 2 - 4, this.baseY
                            + this.contentHeight - Label.height / 2 - 5,
                    null, this.cancelButton.text);
            this.offerButton.place(
                    this.baseX + this.areaWidth
                            + (this.screenWidth - this.areaWidth) / 2
                            - Label.width / 2 + 4
                            + 5, this.baseY
                            + this.contentHeight - Label.height / 2 - 5,
                    null, this.offerButton.text);
            int nameWidth =
                    Fonts.nameFont.stringWidth(this.mainPlayer.displayName);
            // The name button is placed just right of the player's name, measured in the name
            // font.
            this.nameButton.place(this.panelX + nameWidth + 13,
                    this.panelY + 4, ButtonIcons.images[1], "", 2);
            this.widgets.add(this.nameButton);
            this.refreshButtons();
        }

        // The shared slot array is sized to the eight trade cells.
        ActionBar.slots = new Item2[cellPositions.length];
        this.title = Strings.offerText;
        // On keys the soft buttons are the exit label on the left and the label showing addText on
        // the right.
        if (!Game.touch) {
            this.leftButton = this.owner;
            this.rightButton = this.backButton;
        }
        this.defaultButton = this.backButton;
        this.closeTarget = this.closeButton;
        this.Button2 = this.owner;
    }

    /**
     * Sets focus 1 on every current widget; called after each change to the widget list.
     */
    private void refreshButtons() {
        for (int i = 0; i < this.widgets.size(); i++) {
            Label button =
                    (Label) this.widgets.get(i);
            button.focus = 1;
        }

    }

    public final void onMenuAction(int action, int index) {
        switch (action) {
            case -1:
                // Exit navigates back first and then sends request 5, the same request the cancel
                // case sends before navigating.
                if (this.previousScreen != null) {
                    this.previousScreen.back(this.previousScreen.previousScreen);
                } else {
                    Game.screens.pop();
                }

                Minimap.getInstance().sendTrade((byte) 5, (short) 0, (byte) 0, 1, "");
                return;
            case 0:
                if (this.selectedItem != null) {
                    // Items in slot 3 or already on offer are sent at once with amount 1; others
                    // open the amount dialog, whose confirm label triggers case 3 with index 1.
                    // With no selected item nothing happens.
                    if (this.selectedItem.slot == 3
                            || this.isTraded(this.selectedItem)) {
                        Minimap.getInstance().sendTrade((byte) 1,
                                this.selectedItem.id, this.selectedItem.slot, 1, "");
                        return;
                    }

                    this.dialog.add(Strings.itemAmountTitle,
                            new Label(Strings.confirmText, 3, 1, this),
                            true,
                            Strings.itemAmountCaption);
                    Game.window = this.dialog;
                    return;
                }
                break;
            case 1:
                Minimap.getInstance().sendTrade((byte) 3, (short) 0, (byte) 0, 1, "");
                return;
            case 2:
                // The offer-amount dialog confirms through case 3 with index 0.
                this.dialog.add(Strings.offerAmountTitle,
                        new Label(Strings.confirmText, 3, 0, this),
                        true, Strings.declineText);
                Game.window = this.dialog;
                return;
            case 3:
                int amount;

                try {
                    // Negative or unparsable input counts as 0: "-5" and "abc" both send 0.
                    if ((amount = Integer.parseInt(this.dialog.input.text())) < 0) {
                        amount = 0;
                    }
                } catch (Exception exception) {
                    amount = 0;
                }

                // Index 0 sends the amount with item id 0 and slot 6; index 1 sends it for the
                // item chosen in case 0, which must still be selected.
                if (index == 0) {
                    Minimap.getInstance().sendTrade((byte) 1, (short) 0,
                            (byte) 6, amount, "");
                } else if (index == 1) {
                    Minimap.getInstance().sendTrade((byte) 1,
                            this.selectedItem.id,
                            this.selectedItem.slot, amount, "");
                }

                Game.closeWindow();
                this.dialog = new WindowFrame();
                return;
            case 4:
                Minimap.getInstance().sendTrade((byte) 4, (short) 0, (byte) 0, 1, "");
                return;
            case 5:
                Minimap.getInstance().sendTrade((byte) 5, (short) 0, (byte) 0, 1, "");
                if (this.previousScreen != null) {
                    this.previousScreen.back(this.previousScreen.previousScreen);
                } else {
                    Game.screens.pop();
                }

                return;
            case 6:
                this.dialog.add(Strings.messageTitle,
                        new Label(Strings.sendText, 7, this),
                        false,
                        Strings.nameText);
                Game.window = this.dialog;
                return;
            case 7:
                // Only non-empty text is sent; it also becomes the main player's pending message
                // so update shows it in a bubble locally. The dialog closes either way.
                String message = this.dialog.input.text();
                if (message != null && message.length() > 0) {
                    Minimap.getInstance().sendTrade((byte) 2, (short) 0, (byte) 0, 1,
                            message);
                    this.mainPlayer.pendingMessage = message;
                }

                Game.closeWindow();
                this.dialog = new WindowFrame();
                return;
            case 8:
                ObjectList menu = new ObjectList();
                // The name label's text is put back here because update blanks it on touch while
                // the chat is closed; the buttons follow fxLevel as in setButtons.
                this.nameButton.text = Strings.nameText;
                menu.add(this.nameButton);
                if (this.mainPlayer.fxLevel == 0) {
                    menu.add(this.declineButton);
                    menu.add(this.acceptButton);
                } else if (this.mainPlayer.fxLevel == 1) {
                    menu.add(this.offerButton);
                    menu.add(this.cancelButton);
                } else if (this.mainPlayer.fxLevel == 2) {
                    menu.add(this.cancelButton);
                }

                Game.chat.show(menu, 2, Strings.menuTitle);
                break;
            default:
                break;
        }

    }

    public final void drawInfo(Graphics g) {
        // Each amount shows the player's lastBuffTime through formatNumber, right of the amount
        // icon.
        Fonts.nameFont.drawString(g, this.mainPlayer.displayName,
                this.slotPositions[0][0],
                this.slotPositions[0][1], 0);
        PacketHandler2.amountIcon.drawIcon(0,
                this.slotPositions[1][0]
                        + PacketHandler2.amountIcon.width
                        / 2,
                this.slotPositions[1][1] + 5, 0, 3, g);

        Fonts.numberFont.drawString(g,
                PacketHandler2.formatNumber(this.mainPlayer.lastBuffTime),
                this.slotPositions[1][0]
                        + PacketHandler2.amountIcon.width
                        + 1,
                this.slotPositions[1][1], 0);

        Fonts.nameFont.drawString(g, this.opponent.displayName,
                this.slotPositions[2][0],
                this.slotPositions[2][1], 0);

        PacketHandler2.amountIcon.drawIcon(0,
                this.slotPositions[3][0]
                        + PacketHandler2.amountIcon.width
                        / 2,
                this.slotPositions[3][1]
                        + 5, 0, 3, g);

        Fonts.numberFont.drawString(g,
                PacketHandler2.formatNumber(this.opponent.lastBuffTime),
                this.slotPositions[3][0]
                        + PacketHandler2.amountIcon.width
                        + 1,
                this.slotPositions[3][1], 0);
        // fxLevel 1 or 2 draws a frame around the player's four cells, and level 2 adds a second
        // colour one pixel further out. The width covers four cells of cellSize + 2 plus the
        // border.
        if (this.mainPlayer.fxLevel > 0) {
            g.setColor(-65536);
            g.drawRect(this.panelX - 2, this.panelY - 2 + 15,
                    ((this.cellSize + 2) << 2) + 4, this.cellSize + 4);
        }

        if (this.mainPlayer.fxLevel == 2) {
            g.setColor(-16776961);
            g.drawRect(this.panelX - 3, this.panelY - 3 + 15,
                    ((this.cellSize + 2) << 2) + 6, this.cellSize + 6);
        }

        // The opponent's frames have the same shape at the second cell row, panelY + 45 +
        // cellSize.
        if (this.opponent.fxLevel > 0) {
            g.setColor(-65536);
            g.drawRect(this.panelX - 2, this.panelY - 2 + 45
                    + this.cellSize,
                    ((this.cellSize + 2) << 2) + 4, this.cellSize + 4);
        }

        if (this.opponent.fxLevel == 2) {
            g.setColor(-16776961);
            g.drawRect(this.panelX - 3, this.panelY - 3 + 45
                    + this.cellSize,
                    ((this.cellSize + 2) << 2) + 6, this.cellSize + 6);
        }

    }

    public final void drawSlots(Graphics g) {
        for (int i = 0; i < this.cellPositions.length; ++i) {
            PacketHandler2.drawBox(g, this.cellPositions[i][0],
                    this.cellPositions[i][1],
                    this.cellSize, this.cellSize, (byte) 1, 3);
        }

        // Item i goes in cell i for the main player and cell i + 4 for the opponent; each is drawn
        // at its cell centre, over a highlight when in slot 3.
        for (int i = 0; i < this.mainPlayer.tradeItems.size(); ++i) {
            Item2 item;

            if ((item =
                    (Item2) this.mainPlayer.tradeItems
                            .get(i)).slot == 3) {
                item.drawHighlight(g, this.cellPositions[i][0]
                        + this.cellSize
                        / 2, this.cellPositions[i][1]
                        + this.cellSize / 2, this.cellSize);
            }

            item.drawItem(g, this.cellPositions[i][0]
                    + this.cellSize
                    / 2, this.cellPositions[i][1]
                    + this.cellSize / 2, this.cellSize);
        }

        for (int i = 0; i < this.opponent.tradeItems.size(); ++i) {
            Item2 item;
            if ((item =
                    (Item2) this.opponent.tradeItems
                            .get(i)).slot == 3) {
                item.drawHighlight(g, this.cellPositions[i + 4][0]
                        + this.cellSize
                        / 2, this.cellPositions[i + 4][1]
                        + this.cellSize / 2, this.cellSize);
            }

            item.drawItem(g, this.cellPositions[i + 4][0]
                    + this.cellSize
                    / 2, this.cellPositions[i + 4][1]
                    + this.cellSize / 2, this.cellSize);
        }

        // In the trade panel the selected cell gets an outline, doubled unless lowDetail.
        if (this.panelMode == 1) {
            for (int i = 0; i < this.cellPositions.length; ++i) {
                if (this.selectedIndex == i) {
                    g.setColor(-1);
                    g.drawRect(this.cellPositions[i][0] + 1,
                            this.cellPositions[i][1] + 1,
                            this.cellSize - 2, this.cellSize - 2);
                    if (!Game.lowDetail) {
                        g.drawRect(this.cellPositions[i][0] + 2,
                                this.cellPositions[i][1] + 2,
                                this.cellSize - 4, this.cellSize - 4);
                    }
                }
            }

            return;
        }

    }

    public final void drawEffects(Graphics g) {
        if (this.mainPlayer.chatBubble != null) {
            this.mainPlayer.chatBubble.draw(g);
        }

        if (this.opponent.chatBubble != null) {
            this.opponent.chatBubble.draw(g);
        }

    }

    public final void drawTradeIcon(Graphics g, int xPos, int yPos, Item2 item) {
        if (this.isTraded(item)) {
            // The icon is loaded on first use; that call draws nothing and drawing starts with the
            // next call.
            if (PacketHandler2.tradeIcon == null) {
                PacketHandler2.tradeIcon =
                        ResourceLoader.load("/interface/icontrade2.png");
                return;
            }

            g.drawImage(PacketHandler2.tradeIcon, xPos, yPos, 36);
        }

    }

    public final void update() {
        super.update();
        // Turns each player's pending line into a bubble and drops finished ones.
        this.drawInfoText(this.mainPlayer);
        this.drawInfoText(this.opponent);
        // On touch the name label is blank while the chat is closed; case 8 restores its text for
        // the menu.
        if (Game.touch && !Game.chat.open
                && this.nameButton.text.length() > 0) {
            this.nameButton.text = "";
        }

    }

    public final void handleInput() {
        boolean moved = false;
        // In the grid, left moves back one without a bound here; refreshSelection then passes the
        // index through PacketHandler2.clamp.
        if (this.panelMode == 0) {
            if (Game.pressed(0)) {
                --this.selectedIndex;
                Game.consume(0);
                moved = true;
            } else if (Game.pressed(2)) {
                // Right moves one cell unless on the last column or the last item, and then focus
                // jumps to trade cell 0. With 5 columns, index 4 gives 4 % 5 = 4, the last column,
                // so it jumps.
                if (this.selectedIndex % this.columns
                        != this.columns - 1
                        && this.selectedIndex < Player2.inventory.size() - 1) {
                    ++this.selectedIndex;
                } else {
                    this.panelMode = 1;
                    this.selectedIndex = 0;
                }

                Game.consume(2);
                moved = true;
            } else if (Game.pressed(1)) {
                // Up and down move a whole row and stay put when that row does not exist.
                if (this.selectedIndex >= this.columns) {
                    this.selectedIndex -= this.columns;
                }

                Game.consume(1);
                moved = true;
            } else if (Game.pressed(3)) {
                if (this.selectedIndex < Player2.inventory.size() - this.columns) {
                    this.selectedIndex += this.columns;
                }

                Game.consume(3);
                moved = true;
            }
        } else if (this.panelMode == 1) {
            if (Game.pressed(0)) {
                // In the panel, left from a row's first cell returns to grid item 0; up and down
                // switch between the main row (0 to 3) and the opponent row (4 to 7).
                if (this.selectedIndex % 4 == 0) {
                    this.panelMode = 0;
                    this.selectedIndex = 0;
                } else {
                    --this.selectedIndex;
                }

                Game.consume(0);
                moved = true;
            } else if (Game.pressed(2)) {
                // Right stops at column 3; only a real move counts, so the selection is not
                // refreshed there.
                if (this.selectedIndex % 4 < 3) {
                    ++this.selectedIndex;
                    moved = true;
                }

                Game.consume(2);
            } else if (Game.pressed(1)) {
                if (this.selectedIndex >= 4) {
                    this.selectedIndex -= 4;
                }

                Game.consume(1);
                moved = true;
            } else if (Game.pressed(3)) {
                if (this.selectedIndex < 4) {
                    this.selectedIndex += 4;
                }

                Game.consume(3);
                moved = true;
            }
        }

        if (moved) {
            this.refreshSelection();
        }

        super.handleInput();
        checkTouch2();
    }

    public final void checkTouch() {
        // A touch inside the grid selects grid mode; otherwise the first trade cell containing the
        // touch is selected. A touch on neither leaves the mode and index unchanged.
        if (!Game.isTouchIn(this.areaX, this.areaY, this.areaWidth, this.areaHeight)) {
            for (int i = 0; i < this.cellPositions.length; ++i) {
                if (Game.isTouchIn(this.cellPositions[i][0],
                        this.cellPositions[i][1], this.cellSize, this.cellSize)) {
                    this.panelMode = 1;
                    this.selectedIndex = i;
                    this.refreshSelection();
                    break;
                }
            }
        } else {
            this.panelMode = 0;
        }

        super.checkTouch();
    }

    public final void refreshSelection() {
        this.resetSelection2 = false;
        // In grid mode the index is passed through PacketHandler2.clamp against the last inventory
        // index, and on keys the scroll puts the selected row near mid-height: row 3 with 25-pixel
        // cells and content 100 high gives 4 * 25 - 50 = 50.
        if (this.panelMode == 0) {
            this.selectedIndex = PacketHandler2.clamp(this.selectedIndex, Player2.inventory
                    .size() - 1, false);
            if (!Game.touch) {
                this.scroller.setOffset((this.selectedIndex / this.columns + 1)
                        * this.cellSize - this.contentHeight / 2);
            }
        }

        if (this.selectedIndex >= 0) {
            this.setButtons(this.selectedItem());
        }

    }

    public final ObjectList selectedItem() {
        ObjectList src = null;
        // In the grid a null entry keeps the previous selectedItem; the add label reads addText,
        // or tradedText if the item is already offered, and the item button list is returned.
        if (this.panelMode == 0) {
            Item2 item;
            if ((item =
                    (Item2) Player2.inventory
                            .get(this.selectedIndex)) != null) {
                this.selectedItem = item;
            }

            if (this.selectedItem != null) {
                this.backButton.text = Strings.addText;
                if (this.isTraded(this.selectedItem)) {
                    this.backButton.text = Strings.tradedText;
                }

                src = Item2.list();
            }
        } else if (this.panelMode == 1) {
            // In the panel the selection is cleared first and refilled only when the cell holds an
            // item, cells 0 to 3 from the main player's list and 4 to 7 from the opponent's. The
            // result is null, so setButtons shows only the fixed buttons.
            this.selectedItem = null;
            Item2 item;
            if (this.selectedIndex < 4) {
                if (this.selectedIndex < this.mainPlayer.tradeItems.size()
                        && (item =
                        (Item2) this.mainPlayer.tradeItems
                                .get(this.selectedIndex)) != null) {
                    this.selectedItem = item;
                }
            } else if (this.selectedIndex < 8
                    && this.selectedIndex - 4
                    < this.opponent.tradeItems.size()
                    && (item =
                    (Item2) this.opponent.tradeItems
                            .get(this.selectedIndex - 4)) != null) {
                this.selectedItem = item;
            }
        }

        return src;
    }

    public final void setButtons(ObjectList src) {
        this.rightButton = null;
        this.centerButton = null;
        this.widgets.clear();
        if (src != null) {
            // On keys the first label becomes the centre button and the second the right button,
            // though the branch below then sets the right button to closeButton.
            if (!Game.touch) {
                for (int i = 0; i < src.size(); i++) {
                    Label button =
                            (Label) src.get(i);
                    if (i == 0) {
                        this.centerButton = button;
                    }

                    if (i == 1) {
                        this.rightButton = button;
                    }
                }
            } else {
                // On touch the given list becomes the widget list, and the fixed buttons are
                // appended to it below.
                this.widgets = src;
                Label widget;
                for (int i = 0; i < this.widgets.size(); i++) {
                    widget =
                            (Label) this.widgets.get(i);
                    if (i == 0) {
                        widget = PacketHandler2.focus(widget, 1);
                    }

                    if (i == 1) {
                        widget = PacketHandler2.focus(widget, 2);
                    }
                }
            }
        }

        if (Game.touch) {
            this.widgets.add(this.owner);
            this.widgets.add(this.nameButton);
            // The fxLevel choice matches case 8: accept and decline at level 0, offer and cancel
            // at 1, cancel only at 2.
            if (this.mainPlayer.fxLevel == 0) {
                this.widgets.add(this.acceptButton);
                this.widgets.add(this.declineButton);
            } else if (this.mainPlayer.fxLevel == 1) {
                this.widgets.add(this.offerButton);
                this.widgets.add(this.cancelButton);
            } else if (this.mainPlayer.fxLevel == 2) {
                this.widgets.add(this.cancelButton);
            }
        } else {
            this.leftButton = this.owner;
            this.rightButton = this.closeButton;
        }

        this.refreshButtons();
    }

    public final boolean canHandle(short tab, byte panel) {
        // Returns false for every tab and panel.
        boolean handled = false;

        return handled;
    }

    public final void resetSelection() {
        this.resetSelection2 = false;
        this.refreshSelection();
    }

    public final void onEnter() {
    }

    private boolean isTraded(Item2 item) {
        // Matches only the main player's offers, by both id and slot, so the same id in another
        // slot counts as separate.
        for (int i = 0; i < this.mainPlayer.tradeItems.size(); ++i) {
            Item2 offered;
            if ((offered =
                    (Item2) this.mainPlayer.tradeItems
                            .get(i)).id == item.id
                    && offered.slot == item.slot) {
                return true;
            }
        }

        return false;
    }

    public final void restoreButtons() {
        for (int i = 0; i < this.widgets.size(); ++i) {
            Label button;
            // Every label except the exit label is removed; the index steps back after each
            // removal so the element shifted into that place is not skipped.
            if ((button =
                    (Label) this.widgets.get(i))
                    != this.owner) {
                this.widgets.removeElement(button);
                --i;
            }
        }

        // Leaves the fxLevel 1 set: offer and cancel, plus the name label on touch.
        this.widgets.add(this.offerButton);
        this.widgets.add(this.cancelButton);
        if (Game.touch) {
            this.widgets.add(this.nameButton);
        }

        this.refreshButtons();
    }

    public final void showSellButton() {
        for (int i = 0; i < this.widgets.size(); ++i) {
            Label button =
                    (Label) this.widgets.get(i);
            if (button != this.owner) {
                this.widgets.removeElement(button);
                --i;
            }
        }

        // Cancel is moved to the centre of the strip, and restoreButtons does not move it back.
        this.cancelButton.place(
                this.baseX + this.areaWidth
                        + (this.screenWidth - this.areaWidth) / 2,
                this.baseY + this.contentHeight - Label.height / 2 - 5, null,
                this.cancelButton.text);
        this.widgets.add(this.cancelButton);
        if (Game.touch) {
            this.widgets.add(this.nameButton);
        }

        this.refreshButtons();
    }

    private void drawInfoText(Player3 player) {
        // A pending message is shown once, in a bubble created on demand, with its left edge at
        // panelX just above that player's name line, and then cleared.
        if (player.pendingMessage != null) {
            String pendingMessage =
                    player.pendingMessage;
            Player3 player3 =
                    player;
            String message = pendingMessage;
            TradeScreen screen =
                    this;
            if (player3.chatBubble == null) {
                player3.chatBubble = new ChatState();
            }

            player3.chatBubble.show(message, true);
            if (player3 == screen.mainPlayer) {
                player3.chatBubble.place(screen.panelX
                                +
                                player3.chatBubble.width
                                / 2,
                        screen.slotPositions[0][1] - 5);
            } else {
                player3.chatBubble.place(screen.panelX
                                +
                                player3.chatBubble.width
                                / 2,
                        screen.slotPositions[2][1] - 5);
            }

            player.pendingMessage = null;
        }

        // A finished bubble is dropped so drawEffects stops drawing it.
        if (player.chatBubble != null && player.chatBubble.isDone()) {
            player.chatBubble = null;
        }

    }

    public final void drawSelection() {
        if (this.panelMode == 0) {
            // The tooltip goes below the selected grid row, shifted by the scroll offset; in the
            // panel it is right-aligned to the area using the same row formula as the cells.
            this.showTooltip(this.selectedItem, this.areaX,
                    this.areaY + (this.selectedIndex / this.columns + 1) * this.cellSize
                            - this.scroller.offset + 4);
        } else if (this.panelMode == 1) {
            this.showTooltip(this.selectedItem,
                    this.areaX + this.areaWidth -
                            this.selectedItem.width,
                    this.areaY
                            + 15 + this.selectedIndex / 4 * (30 + this.cellSize)
                            -
                            this.scroller.offset + 4);
        }
    }

    public final void drawHighlight(Graphics g, Item2 item, int xPos, int yPos) {
        // The quantity marker is drawn only for items with a non-zero quantity.
        if (item.quantity != 0) {
            g.drawRegion(
                    PacketHandler2.quantityMarker,
                    0, 0,
                    cellSize,
                    cellSize, 0,
                    xPos, yPos, 3);
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
