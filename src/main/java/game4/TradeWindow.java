/*
 * Runs a two-party trade screen: the player's inventory scrolls in one area, while a separate grid
 * shows up to four offers per side, own offers in slots 0 to 3 and the partner's in 4 to 7. layout
 * must run first, because it sizes the slots and creates the slot tables, both trader records, the
 * text dialog and the buttons that the other methods use. Input moves a selection through one area
 * or the other depending on viewMode, and refreshSelection rebuilds the buttons for the chosen
 * item. Button handlers send numbered trade messages through NetClient. Each side's tradeState
 * decides which buttons are offered and how its offer row is outlined.
 */
package game4;

public final class TradeWindow extends Menu {

    public Character myTrade;
    public Character otherTrade;
    /**
     * Holds four x,y pairs, filled in by layout: own name, own level, partner name and partner
     * level.
     */
    private int[][] slotPositions;
    private MenuItem cancelButton;
    private MenuItem confirmButton;
    private MenuItem offerButton;
    private MenuItem nameLabel;
    private MenuItem removeButton;
    private MenuItem closeButton;
    private TextDialog textDialog;
    /**
     * Top-left of the info and offer column, computed in layout; every slot and info position is
     * relative to it.
     */
    private int originX;
    private int originY;

    public TradeWindow(byte type) {
        super((byte) 6);
    }

    public final void layout(byte type) {
        // Eight slot widths must fit within panelWidth - 30. With panelWidth 190 and slotSize 24,
        // 192 exceeds 160, so slotSize drops to 160 / 8 = 20.
        if (slotSize << 3 > panelWidth - 30) {
            slotSize = (panelWidth - 30) / 8;
        }

        // Trims innerWidth to a whole number of slots, so 150 with slotSize 20 becomes 140 and
        // columns below divides evenly.
        innerWidth -= innerWidth % slotSize;
        // Centres on the space right of the inventory, then moves left by two slots plus gaps,
        // since (slotSize + 2 << 1) is 2 * (slotSize + 2).
        originX = panelX + innerWidth
                + (panelWidth - innerWidth) / 2 - (slotSize + 2 << 1) + 5;
        originY = top;

        // Create partner info and trade item display areas
        slotPositions = ArrayUtil.create(4, 2);
        slotPositions[0][0] = originX;          // My name
        slotPositions[0][1] = originY;
        slotPositions[1][0] = originX;          // My level
        slotPositions[1][1] = originY + 18 + slotSize + 1;  // Row 2
        slotPositions[2][0] = originX;          // Other name
        slotPositions[2][1] = originY + 18 + slotSize + 13; // Row 3
        slotPositions[3][0] = originX;          // Other level
        // The partner level row lies below the partner's offer row, whose top is originY + 45 +
        // slotSize.
        slotPositions[3][1] = originY + 18 + slotSize + 15
                + slotSize + 18;  // Row 4

        // Create trade item display array
        itemSlots = ArrayUtil.create(8, 2);  // 4 slots for player, 4 for partner
        // Slot i sits in column i % 4 and row i / 4, with rows 30 + slotSize apart. Slot 5, for
        // example, is column 1, row 1, at originX + slotSize + 2 and originY + 45 + slotSize.
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i][0] = originX + i % 4 * (slotSize + 2);
            itemSlots[i][1] = originY + 15 + (i / 4) * (30 + slotSize);
        }

        // Configure scrollable inventory area
        columns = innerWidth / slotSize;
        // The row count rounds up: an inventory limit of 30 with 7 columns gives 29 / 7 + 1 = 5
        // rows. innerLeft, also passed as the area's height, is then subtracted.
        int scrollHeight = ((Player.inventoryLimit - 1) / columns + 1)
                * slotSize - innerLeft;
        scrollBar = new Scrollbar(left, top, innerWidth, innerLeft,
                0, 0, scrollHeight, true);

        // Initialize trader display objects
        myTrade = new Character();
        myTrade.displayName = GameScreen.localPlayer.displayName;
        // Names longer than 12 characters are cut to their first 8 plus an ellipsis, 11 characters
        // in all.
        if (myTrade.displayName.length() > 12) {
            myTrade.displayName = (new StringBuffer(
                    GameScreen.localPlayer.displayName.substring(0, 8))).append("...").toString();
        }
        otherTrade = new Character();
        textDialog = new TextDialog();

        // Configure trade dialog buttons
        firstButton = new MenuItem(Strings.ADD_ITEM, 0, this);
        confirmButton = new MenuItem(Strings.ACCEPT, 1, this);
        cancelButton = new MenuItem(Strings.MONEY, 2, this);
        offerButton = new MenuItem(Strings.OFFER, 4, this);
        removeButton = new MenuItem(Strings.CANCEL, 5, this);
        nameLabel = new MenuItem(Strings.CHAT, 6, this);
        closeButton = new MenuItem(Strings.MORE, 8, this);
        backButton = new MenuItem(Strings.BACK, -1, this);

        // Place buttons for compact layout
        if (Game.compact) {
            backButton.place(panelX + panelWidth - 15,
                    super.panelY - 15 + 10 + 8, Config2.closeIcon, "");
            confirmButton.place(panelX + innerWidth +
                    (panelWidth - innerWidth) / 2 - 4
                            + MenuItem.buttonWidth / 2 + 7,
                    super.panelY + panelHeight - MenuItem.buttonHeight / 2 - 5,
                    null, confirmButton.label);
            cancelButton.place(panelX + innerWidth +
                    (panelWidth - innerWidth) / 2
                            - MenuItem.buttonWidth / 2 + 4 + 7,
                    super.panelY + panelHeight - MenuItem.buttonHeight / 2 - 5,
                    null, cancelButton.label);
            (super.widgets).add(confirmButton);
            (super.widgets).add(cancelButton);
            removeButton.place(panelX + innerWidth +
                    (panelWidth - innerWidth) / 2
                            + MenuItem.buttonWidth / 2 - 4,
                    super.panelY + panelHeight - MenuItem.buttonHeight / 2 - 5,
                    null, removeButton.label);
            offerButton.place(panelX + innerWidth +
                    (panelWidth - innerWidth) / 2
                            - MenuItem.buttonWidth / 2 + 4 + 5,
                    super.panelY + panelHeight - MenuItem.buttonHeight / 2 - 5,
                    null, offerButton.label);
            int dialogWidth = Fonts.body.width(myTrade.displayName);
            nameLabel.place(originX + dialogWidth + 13, originY + 4,
                    IconSet.icons[1], "", 2);
            (super.widgets).add(nameLabel);
            markVisible();
        }
        slotItems = new Item[itemSlots.length];
        title = Strings.OFFER;

        // focusLeft and focusFirst are set here only outside compact mode; the other three focus
        // links are set in both layouts.
        if (!Game.compact) {
            focusLeft = backButton;
            focusFirst = firstButton;
        }
        focusUp = firstButton;
        focusRight = closeButton;
        focusDown = backButton;
    }

    /**
     * Sets visible to 1 on every widget currently listed; it is called after each change to the
     * list.
     */
    private void markVisible() {
        for (int i = 0; i < (super.widgets).size(); i++) {
            MenuItem item;
            (item = (MenuItem) (super.widgets).get(i)).visible = 1;
        }
    }

    public final void onButtonClick(int buttonId, int value) {
        // Ids -1 and 5 both leave the window and send message 5, -1 after leaving and 5 before. Id
        // 0 offers or withdraws the selected item. Ids 2 and 6 open money and chat prompts whose
        // OK buttons return as ids 3 and 7. Ids 1 and 4 send messages 3 and 4, and id 8 lists the
        // options for the current tradeState.
        switch (buttonId) {
            case -1:
                if (parentMenu != null) {
                    parentMenu.open(parentMenu.parentMenu);
                } else {
                    Game.screenStack.pop();
                }
                NetClient.get().send((byte) 5, (short) 0, (byte) 0, 1, "");
                break;
            case 0:
                if (selectedItem != null) {
                    // A non-type-3 item not yet offered needs a quantity first. Type 3 items and
                    // items already offered go straight out as message 1 with amount 1.
                    if (selectedItem.itemType != 3 && !containsItem(selectedItem)) {
                        textDialog.show(Strings.ENTER_QUANTITY,
                                new MenuItem(Strings.OK,
                                        3, 1,
                                        this), true, Strings.QUANTITY);
                        Game.activeDialog = textDialog;
                    } else {
                        NetClient.get().send((byte) 1, selectedItem.itemId,
                                selectedItem.itemType, 1, "");
                    }
                }
                break;
            case 1:
                NetClient.get().send((byte) 3, (short) 0, (byte) 0, 1, "");
                break;
            case 2:
                textDialog.show(Strings.ENTER_AMOUNT,
                        new MenuItem(Strings.OK,
                                3, 0, this),
                        true, Strings.MONEY);
                Game.activeDialog = textDialog;
                break;
            case 3:
                // Text that does not parse leaves the quantity at 0, and negative input is raised
                // to 0.
                int quantity = 0;

                try {
                    quantity = Integer.parseInt(textDialog.input.text());
                    if (quantity < 0) {
                        quantity = 0;
                    }
                } catch (Exception x) {
                    // use default
                }

                // value tells which prompt asked: 0 is the money prompt, sent with type 6 and id
                // 0, and 1 is the item prompt, sent with the selected item.
                if (value == 0) {
                    NetClient.get().send((byte) 1, (short) 0, (byte) 6, quantity, "");
                } else if (value == 1) {
                    NetClient.get().send((byte) 1, selectedItem.itemId,
                            selectedItem.itemType, quantity, "");
                }

                Game.closeDialog();
                // A fresh dialog replaces the used one, so the next prompt starts from new input.
                textDialog = new TextDialog();
                break;
            case 4:
                NetClient.get().send((byte) 4, (short) 0, (byte) 0, 1, "");
                break;
            case 5:
                NetClient.get().send((byte) 5, (short) 0, (byte) 0, 1, "");

                if (parentMenu != null) {
                    parentMenu.open(parentMenu.parentMenu);
                } else {
                    Game.screenStack.pop();
                }
                break;
            case 6:
                textDialog.show(Strings.ENTER_MESSAGE,
                        new MenuItem(Strings.SEND, 7, this),
                        false, Strings.CHAT);
                Game.activeDialog = textDialog;
                break;
            case 7:
                String who;
                // Null or empty text sends nothing. Sent text is also stored as chatText, so
                // update shows it in the player's bubble.
                if ((who = textDialog.input.text()) != null && who.length() > 0) {
                    NetClient.get().send((byte) 2, (short) 0, (byte) 0, 1, who);
                    myTrade.chatText = who;
                }

                Game.closeDialog();
                textDialog = new TextDialog();
                break;
            case 8:
                // The options depend on tradeState: 0 gives the MONEY and ACCEPT buttons, 1 gives
                // OFFER and CANCEL, and 2 only CANCEL. The chat button always comes first with its
                // label restored, and update clears that label again once no dialog is active.
                TradeWindow menu = this;
                ObjectList dialogObj = new ObjectList();
                menu.nameLabel.label = Strings.CHAT;
                dialogObj.add(menu.nameLabel);
                if (menu.myTrade.tradeState == 0) {
                    dialogObj.add(menu.cancelButton);
                    dialogObj.add(menu.confirmButton);
                } else if (menu.myTrade.tradeState == 1) {
                    dialogObj.add(menu.offerButton);
                    dialogObj.add(menu.removeButton);
                } else if (menu.myTrade.tradeState == 2) {
                    dialogObj.add(menu.removeButton);
                }
                Game.dialogs.show(dialogObj, 2, Strings.OPTIONS);
            default:
                break;
        }
    }

    public final void drawTrade(Graphics g) {
        // Draw player info
        Fonts.body.draw(g, myTrade.displayName,
                slotPositions[0][0], slotPositions[0][1], 0);
        BaseHandler.levelIcon.drawIcon(0, slotPositions[1][0]
                + BaseHandler.levelIcon.frameWidth / 2, slotPositions[1][1] + 5,
                0, 3, g);
        Fonts.label.draw(g, BaseHandler.formatLevel(myTrade.level),
                slotPositions[1][0] + BaseHandler.levelIcon.frameWidth + 1,
                slotPositions[1][1], 0);

        // Draw partner info
        Fonts.body.draw(g, otherTrade.displayName,
                slotPositions[2][0], slotPositions[2][1], 0);
        BaseHandler.levelIcon.drawIcon(0, slotPositions[3][0]
                + BaseHandler.levelIcon.frameWidth / 2, slotPositions[3][1] + 5,
                0, 3, g);
        Fonts.label.draw(g, BaseHandler.formatLevel(otherTrade.level),
                slotPositions[3][0] + BaseHandler.levelIcon.frameWidth + 1,
                slotPositions[3][1], 0);

        // Highlight based on confirmation state
        if (myTrade.tradeState > 0) {
            g.setColor(0xFFFF0000);
            g.drawRect(originX - 2, originY - 2 + 15,
                    (slotSize + 2 << 2) + 4, slotSize + 4);
        }
        if (myTrade.tradeState == 2) {
            g.setColor(0xFF0000FF);
            g.drawRect(originX - 3, originY - 3 + 15,
                    (slotSize + 2 << 2) + 6, slotSize + 6);
        }
        // Partner boxes use originY + 45 + slotSize, the top of slot row 1 in itemSlots.
        if (otherTrade.tradeState > 0) {
            g.setColor(0xFFFF0000);
            g.drawRect(originX - 2, originY - 2 + 45 + slotSize,
                    (slotSize + 2 << 2) + 4, slotSize + 4);
        }
        if (otherTrade.tradeState == 2) {
            g.setColor(0xFF0000FF);
            g.drawRect(originX - 3, originY - 3 + 45 + slotSize,
                    (slotSize + 2 << 2) + 6, slotSize + 6);
        }
    }

    public final void drawItemGrid(Graphics g) {
        // Empty slot frames are drawn first so the items sit on top of them.
        for (int i = 0; i < itemSlots.length; i++) {
            BaseHandler.drawSlot(g, itemSlots[i][0], itemSlots[i][1],
                    slotSize, slotSize, (byte) 1, 3);
        }
        int j;
        Item item;
        // Draw player offers
        for (j = 0; j < myTrade.offeredItems.size(); j++) {
            if ((item = (Item) myTrade.offeredItems.get(j)).itemType == 3) {
                item.drawBack(g, itemSlots[j][0] + slotSize / 2,
                        itemSlots[j][1] + slotSize / 2, slotSize);
            }
            item.draw(g, itemSlots[j][0] + slotSize / 2,
                    itemSlots[j][1] + slotSize / 2, slotSize);
        }

        // Draw partner offers
        for (j = 0; j < otherTrade.offeredItems.size(); j++) {
            if ((item = (Item) otherTrade.offeredItems.get(j)).itemType == 3) {
                item.drawBack(g, itemSlots[j + 4][0] + slotSize / 2,
                        itemSlots[j + 4][1] + slotSize / 2, slotSize);
            }
            item.draw(g, itemSlots[j + 4][0] + slotSize / 2,
                    itemSlots[j + 4][1] + slotSize / 2, slotSize);
        }

        // Draw selection highlight if focused
        if (viewMode == 1) {
            for (int i = 0; i < itemSlots.length; i++) {
                if (selectedIndex == i) {
                    g.setColor(0xFFFFFFFF);
                    g.drawRect(itemSlots[i][0] + 1,
                            itemSlots[i][1] + 1, slotSize - 2, slotSize - 2);
                    if (!Game.noHighlight) {
                        g.drawRect(itemSlots[i][0] + 2,
                                itemSlots[i][1] + 2, slotSize - 4, slotSize - 4);
                    }
                }
            }
        }
    }

    public final void drawNotes(Graphics g) {
        // Draw chat bubbles for both players
        if (myTrade.bubble != null) {
            myTrade.bubble.draw(g);
        }
        if (otherTrade.bubble != null) {
            otherTrade.bubble.draw(g);
        }
    }

    public final void drawTradeIcon(Graphics g, int x, int y, Item item) {
        // Marks items already offered. A call made while no icon is loaded only loads it, so the
        // icon appears from the next call on.
        if (containsItem(item)) {
            if (BaseHandler.tradeIcon == null) {
                BaseHandler.tradeIcon = ImageLoader.load("/interface/icontrade2.png");
            } else {
                g.drawImage(BaseHandler.tradeIcon, x, y, 36);
            }
        }
    }

    public final void update() {
        super.update();
        showBubble(myTrade);
        showBubble(otherTrade);

        // In compact mode the chat button's label, set by option 8, is emptied again once no
        // dialog is active.
        if (Game.compact) {
            if (!Game.dialogs.active
                    && nameLabel.label.length() > 0) {
                nameLabel.label = "";
            }
        }
    }

    public final void handleInput() {
        boolean changed = false;

        // Handle keyboard navigation for the inventory
        if (viewMode == 0) {
            if (Game.isKeyPressed(0)) {
                selectedIndex--;
                Game.consumeKey(0);
                changed = true;
            } else if (Game.isKeyPressed(2)) {
                if (selectedIndex % columns == columns - 1
                        || selectedIndex >= Player.inventory.size() - 1) {
                    viewMode = 1;
                    selectedIndex = 0;
                } else {
                    selectedIndex++;
                }
                Game.consumeKey(2);
                changed = true;
            } else if (Game.isKeyPressed(1)) {
                if (selectedIndex >= columns) {
                    selectedIndex -= columns;
                }
                Game.consumeKey(1);
                changed = true;
            } else if (Game.isKeyPressed(3)) {
                // Down moves a full row only if a slot exists there: with 20 items and 7 columns,
                // index 13 stays put because 13 is not below 20 - 7 = 13.
                if (selectedIndex < Player.inventory.size() - columns) {
                    selectedIndex += columns;
                }
                Game.consumeKey(3);
                changed = true;
            }
        } // Handle keyboard navigation for trade item display
        else if (viewMode == 1) {
            // Trade-grid mode is two rows of four. Left from column 0 goes back to inventory slot
            // 0, right stops at column 3, and up and down switch rows. Right only counts as a
            // change when it actually moved.
            if (Game.isKeyPressed(0)) {
                if (selectedIndex % 4 == 0) {
                    viewMode = 0;
                    selectedIndex = 0;
                } else {
                    selectedIndex--;
                }
                Game.consumeKey(0);
                changed = true;
            } else if (Game.isKeyPressed(2)) {
                if (selectedIndex % 4 < 3) {
                    selectedIndex++;
                    changed = true;
                }
                Game.consumeKey(2);
            } else if (Game.isKeyPressed(1)) {
                if (selectedIndex >= 4) {
                    selectedIndex -= 4;
                }
                Game.consumeKey(1);
                changed = true;
            } else if (Game.isKeyPressed(3)) {
                if (selectedIndex < 4) {
                    selectedIndex += 4;
                }
                Game.consumeKey(3);
                changed = true;
            }
        }
        // The button list is rebuilt only when the selection moved or switched areas.
        if (changed) {
            refreshSelection();
        }

        super.handleInput();
        updateHints();
    }

    public final void onTouch() {
        // A touch outside the inventory area selects the trade slot under it, if any. A touch
        // inside switches to inventory mode and leaves the selection to the base handler.
        if (!Game.contains(left, top, innerWidth, innerLeft)) {
            // Handle touch on trade item display
            for (int i = 0; i < itemSlots.length; i++) {
                if (Game.contains(itemSlots[i][0], itemSlots[i][1],
                        slotSize, slotSize)) {
                    viewMode = 1;
                    selectedIndex = i;
                    refreshSelection();
                    break;
                }
            }
        } else { // Handle touch on inventory
            viewMode = 0;
        }
        super.onTouch();
    }

    /**
     * In inventory mode the index is clamped to at most the last inventory slot. Outside compact
     * mode the scroll offset then aims to centre its row: index 15 with 7 columns is row 2, giving
     * 3 * slotSize - panelHeight / 2. A negative index builds no list.
     */
    public final void refreshSelection() {
        refreshPending = false;
        if (viewMode == 0) {
            selectedIndex = BaseHandler.clamp(selectedIndex,
                    Player.inventory.size() - 1, false);
            if (!Game.compact) {
                scrollBar.setOffset((selectedIndex / columns + 1)
                        * slotSize - panelHeight / 2);
            }
        }
        if (selectedIndex >= 0) {
            setWidgetList(getSelectedList());
        }
    }

    /**
     * Inventory mode keeps the previous item when the slot is empty and returns the item menu,
     * with the first button reading REMOVE_ITEM for items already offered. Trade mode clears the
     * selection, takes the item at that own or partner slot if present, and returns null, so no
     * item buttons are listed.
     */
    public final ObjectList getSelectedList() {
        ObjectList dialogObj = null;
        Item item;
        if (viewMode == 0) {
            if ((item = (Item) Player.inventory.get(selectedIndex)) != null) {
                selectedItem = item;
            }
            if (selectedItem != null) {
                firstButton.label = Strings.ADD_ITEM;
                if (containsItem(selectedItem)) {
                    firstButton.label = Strings.REMOVE_ITEM;
                }
                dialogObj = Item.menu();
            }
        } else if (viewMode == 1) {
            selectedItem = null;
            if (selectedIndex < 4) {
                if (selectedIndex < myTrade.offeredItems.size()) {
                    if ((item = (Item) myTrade.offeredItems.get(selectedIndex)) != null) {
                        selectedItem = item;
                    }
                }
            } else if (selectedIndex < 8
                    && selectedIndex - 4 < otherTrade.offeredItems.size()) {
                if ((item = (Item) otherTrade.offeredItems.get(selectedIndex - 4)) != null) {
                    selectedItem = item;
                }
            }
        }
        return dialogObj;
    }

    /**
     * In compact mode the given list itself becomes widgets, so the fixed buttons below are
     * appended to that same list, and focus moves to its first two entries. Otherwise the first
     * two entries become focus targets, and focusFirst is then set to closeButton.
     */
    public final void setWidgetList(ObjectList list) {
        focusFirst = null;
        focusSecond = null;
        widgets.clear();

        if (list != null) {
            if (Game.compact) {
                widgets = list;

                for (int i = 0; i < widgets.size(); i++) {
                    MenuItem item = (MenuItem) widgets.get(i);

                    if (i == 0) {
                        item = BaseHandler.focusTo(item, 1);
                    }
                    if (i == 1) {
                        BaseHandler.focusTo(item, 2);
                    }
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    MenuItem item = (MenuItem) list.get(i);
                    if (i == 0) {
                        focusSecond = item;
                    }
                    if (i == 1) {
                        focusFirst = item;
                    }
                }
            }
        }

        if (Game.compact) {
            widgets.add(backButton);
            widgets.add(nameLabel);
            // The fixed buttons follow tradeState in the same way as option 8.
            if (myTrade.tradeState == 0) {
                widgets.add(confirmButton);
                widgets.add(cancelButton);
            } else if (myTrade.tradeState == 1) {
                widgets.add(offerButton);
                widgets.add(removeButton);
            } else if (myTrade.tradeState == 2) {
                widgets.add(removeButton);
            }
        } else {
            focusLeft = backButton;
            focusFirst = closeButton;
        }
        markVisible();
    }

    /**
     * Returns false for any arguments.
     */
    public final boolean isAllowed(short x, byte y) {
        return false;
    }

    public final void refresh() {
        refreshPending = false;
        refreshSelection();
    }

    public final void onClose() {
    }

    /**
     * Matches on both itemId and itemType, and only against the player's own offers.
     */
    private boolean containsItem(Item findMe) {
        for (int i = 0; i < myTrade.offeredItems.size(); i++) {
            Item item;
            if ((item = (Item) myTrade.offeredItems.get(i)).itemId == findMe.itemId
                    && item.itemType == findMe.itemType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every widget except backButton, stepping the index back after each removal so the
     * entry that shifted into its place is checked too. OFFER and CANCEL are then shown, plus the
     * chat button in compact mode.
     */
    public final void showMainButtons() {
        MenuItem button;
        int n2;
        for (n2 = 0; n2 < widgets.size(); n2++) {
            button = (MenuItem) widgets.get(n2);

            if (button == backButton) {
                continue;
            }
            widgets.remove(button);
            n2--;
        }
        widgets.add(offerButton);
        widgets.add(removeButton);
        if (Game.compact) {
            widgets.add(nameLabel);
        }
        markVisible();
    }

    /**
     * Clears the list the same way as showMainButtons, but only CANCEL remains, re-centred under
     * the offer column.
     */
    public final void showConfirmOnly() {
        MenuItem button;
        int n2;
        for (n2 = 0; n2 < widgets.size(); n2++) {
            button = (MenuItem) widgets.get(n2);

            if (button == backButton) {
                continue;
            }
            widgets.remove(button);
            n2--;
        }
        removeButton.place(panelX + innerWidth +
                (panelWidth - innerWidth) / 2,
                super.panelY + panelHeight - MenuItem.buttonHeight / 2 - 5,
                null, removeButton.label);
        widgets.add(removeButton);

        if (Game.compact) {
            widgets.add(nameLabel);
        }
        markVisible();
    }

    /**
     * Each new chatText is shown once and then cleared. The bubble is placed above the speaker's
     * name row, shifted right by half its width, and dropped once it reports done.
     */
    private void showBubble(Character target) {
        if (target.chatText != null) {
            if (target.bubble == null) {
                target.bubble = new TextView();
            }
            target.bubble.show(target.chatText, true);

            if (target == myTrade) {
                target.bubble.place
                        (originX + target.bubble.width / 2,
                                slotPositions[0][1] - 5);
            } else {
                target.bubble.place
                        (originX + target.bubble.width / 2,
                                slotPositions[2][1] - 5);
            }
            target.chatText = null;
        }
        if (target.bubble != null
                && target.bubble.isDone()) {
            target.bubble = null;
        }
    }

    /**
     * The frame's y follows the selected row, minus the scroll offset: in inventory mode the row
     * is index / columns, and in trade mode it is index / 4 with rows 30 + slotSize apart.
     */
    public final void drawSelected() {
        if (viewMode == 0) {
            drawSelectedFrame(selectedItem, left,
                    top + (selectedIndex / columns + 1) * slotSize
                            - scrollBar.offset + 4);
            return;
        }

        if (viewMode == 1 && selectedItem != null) {
            drawSelectedFrame(selectedItem, left + innerWidth - selectedItem.width,
                    top + 15 + (selectedIndex / 4)
                            * (30 + slotSize)
                            - scrollBar.offset + 4);
        }
    }

    public final void drawLocked(Graphics g, Item item, int x, int y) {
        // Only items with a non-zero locked value get the lock icon.
        if (item.locked != 0) {
            g.drawRegion(BaseHandler.lockIcon, 0, 0, slotSize, slotSize, 0, x, y, 3);
        }
    }

    public static TradeWindow instance;

    public static void initStatics() {
    }

    static {
        Static.regClass(91);
        initStatics();
    }

    /**
     * Drops the reference held in the static instance field.
     */
    public static void clearInstance() {
        instance = null;
    }

}
