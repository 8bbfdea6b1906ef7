/*
 * Trade screen between the local hero and another player. initLayout fits the inventory grid,
 * places name and gold rows and eight trade slots (four per side), and builds the buttons.
 * onButtonClick turns presses and dialog submissions into Battle send calls with numbered action
 * codes. viewMode 0 moves the cursor through World.items and viewMode 1 through the trade slots.
 * handleInput, handleTouch and updateSelection keep selectedIndex and selectedItem in step, and
 * setItemList rebuilds the button list. Each side's tradeState (0, 1 or 2) decides which buttons
 * are offered and how that side's slot row is framed.
 */
package game3;

public final class TradeWindow extends Panel {
    public Player2 localPlayer;
    public Player2 remotePlayer;
    private int[][] slotPositions;
    private Button lockButton;
    private Button confirmButton;
    private Button offerButton;
    private Button nameButton;
    private Button removeButton;
    private Button closeButton;
    private TextInput inputDialog;
    private int panelX;
    private int panelY;
    public static TradeWindow instance;

    static {
        Static.regClass(91);
        cinitclone();
    }

    /**
     * The type argument is not used; the panel kind is always 6.
     */
    public TradeWindow(byte type) {
        super((byte) 6);
    }

    public final void initLayout(byte playerId) {
        // Shrinks cellSize so eight cells fit in width minus 30; for example, width 230 with
        // cellSize 30 gives 240 > 200, so cellSize becomes 25. innerWidth is then trimmed to whole
        // cells.
        if (cellSize << 3 > width - 30) cellSize = (width - 30) / 8;
        innerWidth -= innerWidth % cellSize;        

        // The four-slot row, 4 * (cellSize + 2) wide, is shifted left by half that width, 2 *
        // (cellSize + 2), to centre it in the space beside the grid, plus 5 pixels.
        panelX = left + innerWidth + ((width - innerWidth) / 2) - (cellSize + 2 << 1) + 5;
        panelY = listY;
        
        /*
         * slotPositions[0] - local player's name
         * slotPositions[1] - local player's gold
         * slotPositions[2] - remote player's name
         * slotPositions[3] - remote player's gold
         */
        slotPositions = ArrayFactory.create(4, 2);
        slotPositions[0][0] = panelX;
        slotPositions[0][1] = panelY;
        slotPositions[1][0] = panelX;
        // Each gold row sits just under its slot row. The local row spans panelY + 15 to panelY +
        // 15 + cellSize with its gold at panelY + 19 + cellSize. The remote row starts at panelY +
        // 45 + cellSize, the same offsets drawPanels frames.
        slotPositions[1][1] = panelY + 18 + cellSize + 1;
        slotPositions[2][0] = panelX;
        slotPositions[2][1] = panelY + 18 + cellSize + 13;
        slotPositions[3][0] = panelX;
        slotPositions[3][1] = panelY + 18 + cellSize + 15 + cellSize + 18;

        // four trade slots per player, local row first
        itemSlots = ArrayFactory.create(8, 2);
        for (int i = 0; i < itemSlots.length; i++) {
            // Index i maps to column i % 4 and row i / 4; for example, slot 5 is column 1 of the
            // remote row at y = panelY + 45 + cellSize.
            itemSlots[i][0] = panelX + ((i % 4) * (cellSize + 2));
            itemSlots[i][1] = panelY + 15 + ((i / 4) * (30 + cellSize));
            
        }
        columns = innerWidth / cellSize;

        // Scroll range is the height of all inventory rows minus the visible height; for example,
        // 21 items in 5 columns need 5 rows.
        int overflowHeight = ((World.itemCount - 1) / columns + 1) * cellSize - innerHeight;
        scrollBar = new ScrollBar(listX, listY, innerWidth, innerHeight, 0, 0, overflowHeight, true);

        this.localPlayer = new Player2();
        this.localPlayer.displayName = Hero.instance.displayName;
        // Names longer than 12 characters are cut to 8 characters plus an ellipsis.
        if (this.localPlayer.displayName.length() > 12) this.localPlayer.displayName = Hero.instance.displayName.substring(0, 8) + "...";
        this.remotePlayer = new Player2();
        inputDialog = new TextInput();

        // The second argument is the case onButtonClick dispatches on; cases 3 and 7 come only
        // from the OK and send buttons that the dialogs create.
        selectButton = new Button(Strings.addItemLabel, 0, this);
        confirmButton = new Button(Strings.confirmLabel, 1, this);
        lockButton = new Button(Strings.goldLabel, 2, this);
        offerButton = new Button(Strings.tradeTitle, 4, this);
        removeButton = new Button(Strings.cancelLabel, 5, this);
        nameButton = new Button(Strings.chatLabel, 6, this);
        closeButton = new Button(Strings.menuLabel, 8, this);
        backButton = new Button(Strings.backLabel, -1, this);

        // On touch screens the action buttons share one bottom row under the side panel, and only
        // confirm, lock and chat go into items here.
        if (Game.touchEnabled) {
            backButton.place(left + width - 15, top - 15 + 10 + 8, Actor.backIcon, "");

            confirmButton.place(left + innerWidth + ((width - innerWidth) / 2) - 4 + (Button.width / 2) + 7, top + height - (Button.height / 2) - 5, null, confirmButton.label);
            lockButton.place(left + innerWidth + ((width - innerWidth) / 2) - (Button.width / 2) + 4 + 7, top + height - (Button.height / 2) - 5, null, lockButton.label);
            items.add(confirmButton);
            items.add(lockButton);
            removeButton.place(left + innerWidth + ((width - innerWidth) / 2) + (Button.width / 2) - 4, top + height - (Button.height / 2) - 5, null, removeButton.label);
            offerButton.place(left + innerWidth + ((width - innerWidth) / 2) - (Button.width / 2) + 4 + 5, top + height - (Button.height / 2) - 5, null, offerButton.label);
            int nwidth = Region.titleFont.width(localPlayer.displayName);
            // The chat button sits just right of the local name, offset by the name's measured
            // width.
            nameButton.placeWithStyle(panelX + nwidth + 13, panelY + 4, Menus.tabLabels[1], "", 2);
            items.add(nameButton);

            markSelectedAll();
        }
        
        Panel.slotItems = new Item[itemSlots.length];
        title = Strings.tradeTitle;
        // Key-driven play starts focused on back, with add-item as the default action.
        if (!Game.touchEnabled) {
            focused = backButton;
            defaultButton = selectButton;
        }
        primaryButton = selectButton;
        escapeButton = closeButton;
        backTarget = backButton;
    }

    private void markSelectedAll() {
        for (int i = 0; i < items.size(); i++) {
            Button b = (Button)items.get(i);
            b.mode = 1;
        }
    }

    public final void onButtonClick(int index, int mode) {
        switch(index) {
            case(-1):
            // Back closes the parent panel or pops the screen, then sends action 5, the same
            // message cancel sends.
            if(parentPanel != null) { parentPanel.close(parentPanel.returnTarget); }
            else { Game.screens.pop(); }
            Battle.instance().send((byte) 5, (short) 0, (byte) 0, 1, "");
            break;

            case(0):
            // An item that is not kind 3 and not yet offered asks for a quantity first. Kind-3
            // items and items already offered are sent directly with amount 1.
            if(selectedItem != null) {
                if(selectedItem.kind != 3 && !hasItem(selectedItem)) {
                    inputDialog.show(Strings.quantityPrompt, new Button(Strings.okLabel, 3, 1, this), true, Strings.itemQuantityTitle);
                    Game.activeDialog = inputDialog;
                    break;
                }
                Battle.instance().send((byte) 1, selectedItem.id, selectedItem.kind, 1, "");
            }
            break;

            case(1):
            Battle.instance().send((byte) 3, (short) 0, (byte) 0, 1, "");
            break;

            case(2): // set gold offer
            inputDialog.show(Strings.goldPrompt, new Button(Strings.okLabel, 3, 0, this), true, Strings.goldLabel);
            Game.activeDialog = inputDialog;
            break;

            case(3): // submit entered amount
            {
                // Blank, non-numeric and negative entries all become 0. The mode carried by the OK
                // button separates gold (mode 0, sent as kind 6) from an item quantity (mode 1).
                int quantity = 0;
                try
                {
                    quantity = Integer.parseInt(inputDialog.text.get());
                    if (quantity < 0) {
                        quantity = 0;
                    }
                }
                catch (Exception e)   {
                    quantity = 0;
                }
                if (mode == 0) {
                    Battle.instance().send((byte) 1, (short) 0, (byte) 6, quantity, "");
                }
                else if (mode == 1) {
                    Battle.instance().send((byte) 1, selectedItem.id, selectedItem.kind, quantity, "");
                }
                Game.hideDialog();
                // Each prompt gets a new TextInput after submission.
                inputDialog = new TextInput();
            }
            break;

            case(4):
            Battle.instance().send((byte) 4, (short) 0, (byte) 0, 1, "");
            break;

            case(5): // cancel trade
            Battle.instance().send((byte) 5, (short) 0, (byte) 0, 1, "");
            if(parentPanel != null) { parentPanel.close(parentPanel.returnTarget); break; }
            Game.screens.pop();
            break;

            case(6):
            inputDialog.show(Strings.chatPrompt, new Button(Strings.sendLabel, 7, this), false, Strings.chatLabel);
            Game.activeDialog = inputDialog;
            break;

            case(7): // submit entered text
            {
                String playerName = inputDialog.text.get();
                // Empty text is not sent; sent text is also stored as pendingText so update shows
                // it above the local name.
                if (playerName != null && playerName.length() > 0) {
                    Battle.instance().send((byte) 2, (short) 0, (byte) 0, 1, playerName);
                    localPlayer.pendingText = playerName;
                }
                Game.hideDialog();
                inputDialog = new TextInput();
            }
            break;
            
            case(8):
            {
                // Options menu: chat always, then lock and confirm at tradeState 0, offer and
                // cancel at 1, and only cancel at 2.
                TradeWindow instance = this;
                ObjectList itemList = new ObjectList();
                instance.nameButton.label = Strings.chatLabel;
                itemList.add(instance.nameButton);
                if (instance.localPlayer.tradeState == 0) {
                    itemList.add(instance.lockButton);
                    itemList.add(instance.confirmButton);
                } else if (instance.localPlayer.tradeState == 1) {
                    itemList.add(instance.offerButton);
                    itemList.add(instance.removeButton);
                } else if (instance.localPlayer.tradeState == 2) {
                    itemList.add(instance.removeButton);
                }
                Game.menuHost.showMenu(itemList, 2, Strings.optionsTitle);
                break;
            }
        }
    }

    public final void drawPanels(Graphics g)
    {
        Region.titleFont.draw(g, localPlayer.displayName, slotPositions[0][0], slotPositions[0][1], 0);
        UiUtil.barFrame.draw(0, slotPositions[1][0] + UiUtil.barFrame.width / 2, slotPositions[1][1] + 5, 0, 3, g);
        Region.valueFont.draw(g, UiUtil.formatGold(localPlayer.gold), slotPositions[1][0] + UiUtil.barFrame.width + 1, slotPositions[1][1], 0);
        Region.titleFont.draw(g, remotePlayer.displayName, slotPositions[2][0], slotPositions[2][1], 0);
        UiUtil.barFrame.draw(0, slotPositions[3][0] + UiUtil.barFrame.width / 2, slotPositions[3][1] + 5, 0, 3, g);
        Region.valueFont.draw(g, UiUtil.formatGold(remotePlayer.gold), slotPositions[3][0] + UiUtil.barFrame.width + 1, slotPositions[3][1], 0);
        // Red frames a side at tradeState 1 or more; at state 2, a blue frame one pixel larger is
        // drawn over it. Each frame spans the four slots, 4 * (cellSize + 2), plus border.
        if(localPlayer.tradeState > 0)
        {
            g.setColor(-65536);
            g.fillRect(panelX - 2, (panelY - 2) + 15, (cellSize + 2 << 2) + 4, cellSize + 4);
        }
        if(localPlayer.tradeState == 2)
        {
            g.setColor(-16776961);
            g.fillRect(panelX - 3, (panelY - 3) + 15, (cellSize + 2 << 2) + 6, cellSize + 6);
        }
        if(remotePlayer.tradeState > 0)
        {
            g.setColor(-65536);
            g.fillRect(panelX - 2, (panelY - 2) + 45 + cellSize, (cellSize + 2 << 2) + 4, cellSize + 4);
        }
        if(remotePlayer.tradeState == 2)
        {
            g.setColor(-16776961);
            g.fillRect(panelX - 3, (panelY - 3) + 45 + cellSize, (cellSize + 2 << 2) + 6, cellSize + 6);
        }
    }

    public final void drawSlots(Graphics g)
    {
        for(int i = 0; i < itemSlots.length; i++)
            UiUtil.drawSlot(g, itemSlots[i][0], itemSlots[i][1], cellSize, cellSize, (byte)1, 3);

        // Local offers fill slots 0-3 and remote offers fill slots 4-7 in list order; kind-3 items
        // get a backing drawn first, and each item is centred in its cell.
        for(int i = 0; i < localPlayer.tradeItems.size(); i++)
        {
            Item temp;
            if((temp = (Item)localPlayer.tradeItems.get(i)).kind == 3)
                temp.drawBack(g, itemSlots[i][0] + cellSize / 2, itemSlots[i][1] + cellSize / 2, cellSize);
            temp.draw(g, itemSlots[i][0] + cellSize / 2, itemSlots[i][1] + cellSize / 2, cellSize);
        }

        for(int i = 0; i < remotePlayer.tradeItems.size(); i++)
        {
            Item o;
            if((o = (Item)remotePlayer.tradeItems.get(i)).kind == 3)
                o.drawBack(g, itemSlots[i + 4][0] + cellSize / 2, itemSlots[i + 4][1] + cellSize / 2, cellSize);
            o.draw(g, itemSlots[i + 4][0] + cellSize / 2, itemSlots[i + 4][1] + cellSize / 2, cellSize);
        }

        // In slot mode the cursor cell is filled; when showGrid is off, a second fill 1 pixel
        // further in is drawn.
        if(viewMode == 1)
        {
            for(int i = 0; i < itemSlots.length; i++)
                if(selectedIndex == i)
                {
                    g.setColor(-1);
                    g.fillRect(itemSlots[i][0] + 1, itemSlots[i][1] + 1, cellSize - 2, cellSize - 2);
                    if(!Game.showGrid)
                        g.fillRect(itemSlots[i][0] + 2, itemSlots[i][1] + 2, cellSize - 4, cellSize - 4);
                }

        }
    }

    public final void drawPlayerEffects(Graphics g)
    {
        if(localPlayer.notice != null)
            localPlayer.notice.draw(g);
        if(remotePlayer.notice != null)
            remotePlayer.notice.draw(g);
    }

    public final void drawTradeIcon(Graphics g, int x, int y, Item item)
    {
        if(hasItem(item))
        {
            if(UiUtil.tradeIcon == null)
            {
                // The call that loads the icon draws nothing; the icon appears from the next call.
                UiUtil.tradeIcon = ResourceLoader.loadImage("/interface/icontrade2.png");
                return;
            }
            g.drawImage(UiUtil.tradeIcon, x, y, 36);
        }
    }

    public final void update()
    {
        super.update();
        // Moves any pending chat text into each side's notice label and drops expired labels.
        showNotice(localPlayer);
        showNotice(remotePlayer);
        // On touch screens the chat button's text is cleared whenever the menu is closed.
        if(Game.touchEnabled && !Game.menuHost.isOpen && nameButton.label.length() > 0)
            nameButton.label = "";
    }

    public final void handleInput()
    {
        boolean selectionChanged = false;
        // Keys 0 and 2 step the index by one and keys 1 and 3 by a full row.
        if(viewMode == 0)
        {
            if(Game.isPressed(0))
            {
                // This step has no lower bound here; updateSelection clamps the index in inventory
                // mode.
                selectedIndex--;
                Game.consumeKey(0);
                selectionChanged = true;
            } else
            if(Game.isPressed(2))
            {
                // Stepping right from the last column or the last item jumps to slot mode at slot
                // 0; for example, with 5 columns, index 4 moves to slot 0.
                if(selectedIndex % columns != columns - 1 && selectedIndex < World.items.size() - 1)
                    selectedIndex++;
                else
                {
                    viewMode = 1;
                    selectedIndex = 0;
                }
                Game.consumeKey(2);
                selectionChanged = true;
            } else
            if(Game.isPressed(1))
            {
                if(selectedIndex >= columns)
                    selectedIndex -= columns;
                Game.consumeKey(1);
                selectionChanged = true;
            } else
            if(Game.isPressed(3))
            {
                if(selectedIndex < World.items.size() - columns)
                    selectedIndex += columns;
                Game.consumeKey(3);
                selectionChanged = true;
            }
        } else
        if(viewMode == 1)
            if(Game.isPressed(0))
            {
                // Left from column 0 of either slot row goes back to the inventory at index 0; up
                // and down switch between the local row (0-3) and the remote row (4-7).
                if(selectedIndex % 4 == 0)
                {
                    viewMode = 0;
                    selectedIndex = 0;
                } else
                {
                    selectedIndex--;
                }
                Game.consumeKey(0);
                selectionChanged = true;
            } else
            if(Game.isPressed(2))
            {
                // Right from column 3 stays put and does not trigger updateSelection.
                if(selectedIndex % 4 < 3)
                {
                    selectedIndex++;
                    selectionChanged = true;
                }
                Game.consumeKey(2);
            } else
            if(Game.isPressed(1))
            {
                if(selectedIndex >= 4)
                    selectedIndex -= 4;
                Game.consumeKey(1);
                selectionChanged = true;
            } else
            if(Game.isPressed(3))
            {
                if(selectedIndex < 4)
                    selectedIndex += 4;
                Game.consumeKey(3);
                selectionChanged = true;
            }
        if(selectionChanged)
            updateSelection();
        super.handleInput();
        refreshTooltip();
    }

    public final void handleTouch()
    {
        // A touch outside the inventory list is hit-tested against the eight slots; a touch inside
        // it returns to inventory mode.
        if(!Game.isTouchInside(listX, listY, innerWidth, innerHeight))
        {
            for(int i = 0; i < itemSlots.length; i++)
                if(Game.isTouchInside(itemSlots[i][0], itemSlots[i][1], cellSize, cellSize))
                {
                    viewMode = 1;
                    selectedIndex = i;
                    updateSelection();
                    break;
                }

        } else
        {
            viewMode = 0;
        }
        super.handleTouch();
    }

    public final void updateSelection()
    {
        dirty = false;
        if(viewMode == 0)
        {
            // The index is clamped to the last inventory entry. Without touch, the list scrolls
            // the selected row toward mid-height: index 12, 5 columns, cellSize 24 and height 200
            // give (2 + 1) * 24 - 100 = -28.
            selectedIndex = UiUtil.clamp(selectedIndex, World.items.size() - 1, false);
            if(!Game.touchEnabled)
                scrollBar.setOffset((selectedIndex / columns + 1) * cellSize - height / 2);
        }
        // A negative index leaves the button list unchanged.
        if(selectedIndex >= 0)
            setItemList(getSelectedItem());
    }

    public final ObjectList getSelectedItem()
    {
        ObjectList items = null;
        // Inventory mode keeps the previous selectedItem when the grid entry is null and switches
        // the label to remove when the item is already offered. Slot mode only resolves the item
        // under the cursor and returns null, so setItemList adds just the window buttons.
        if(viewMode == 0)
        {
            Item selected;
            if((selected = (Item)World.items.get(selectedIndex)) != null)
                this.selectedItem = selected;
            if(this.selectedItem != null)
            {
                selectButton.label = Strings.addItemLabel;
                if(hasItem(this.selectedItem))
                    selectButton.label = Strings.removeItemLabel;
                items = Item.buildList();
            }
        } else
        if(viewMode == 1)
        {
            selectedItem = null;
            if(selectedIndex < 4)
            {
                Item selected;
                if(selectedIndex < localPlayer.tradeItems.size() && (selected = (Item)localPlayer.tradeItems.get(selectedIndex)) != null)
                    selectedItem = selected;
            } else
            {
                Item selected;
                // Slots 4-7 map to remote positions 0-3; an empty slot leaves selectedItem null.
                if(selectedIndex < 8 && selectedIndex - 4 < remotePlayer.tradeItems.size() && (selected = (Item)remotePlayer.tradeItems.get(selectedIndex - 4)) != null)
                    selectedItem = selected;
            }
        }
        return items;
    }

    public final void setItemList(ObjectList o)
    {
        defaultButton = null;
        secondButton = null;

        items.clear();

        // With touch, the given list replaces items and its first two buttons get styles 1 and 2.
        // Without touch, the first button becomes secondButton and the second becomes
        // defaultButton.
        if(o != null)
            if(Game.touchEnabled)
            {
                items = o;
                for(int i = 0; i < items.size(); i++)
                {
                    Button option = (Button)items.get(i);
                    if(i == 0)
                        option = UiUtil.styleButton(option, 1);
                    if(i == 1)
                        UiUtil.styleButton(option, 2);
                }

            } else
            for(int i = 0; i < o.size(); i++)
            {
                Button temp = (Button)o.get(i);
                if(i == 0)
                    secondButton = temp;
                if(i == 1)
                    defaultButton = temp;
            }

        // Touch mode appends back, chat and the buttons for the current tradeState after the item
        // actions, using the same per-state choice as the options menu.
        if(Game.touchEnabled)
        {
            items.add(backButton);
            items.add(nameButton);
            if(localPlayer.tradeState == 0)
            {
                items.add(confirmButton);
                items.add(lockButton);
            } else
            if(localPlayer.tradeState == 1)
            {
                items.add(offerButton);
                items.add(removeButton);
            } else
            if(localPlayer.tradeState == 2)
                items.add(removeButton);
        } else
        {
            focused = backButton;
            defaultButton = closeButton;
        }
        markSelectedAll();
    }

    public final boolean isTradeLocked(short itemId, byte kind)
    {
        // Always returns false, whatever the arguments.
        return false;
    }

    public final void resetSelection()
    {
        dirty = false;
        updateSelection();
    }

    public final void onHide()
    {
    }

    /**
     * Matches by both id and kind, and checks only the local offer list.
     */
    private boolean hasItem(Item item)
    {
        for(int i = 0; i < localPlayer.tradeItems.size(); i++)
        {
            Item i2;
            if((i2 = (Item)localPlayer.tradeItems.get(i)).id == item.id && i2.kind == item.kind)
                return true;
        }

        return false;
    }

    public final void resetItemStates()
    {
        // Removes every button except back; i is decremented so the element that shifts into this
        // index is not skipped. Offer and cancel are then added.
        for(int i = 0; i < items.size(); i++)
        {
            Button button;
            if((button = (Button)items.get(i)) != backButton)
            {
                items.remove(button);
                i--;
            }
        }

        items.add(offerButton);
        items.add(removeButton);

        if (Game.touchEnabled) {
            items.add(nameButton);
        }
        markSelectedAll();
    }

    public final void showRemoveList()
    {
        for(int i = 0; i < items.size(); i++)
        {
            Button r;
            // Same removal pass as resetItemStates, leaving back in place.
            if((r = (Button)items.get(i)) != backButton)
            {
                items.remove(r);
                i--;
            }
        }

        // Cancel is re-placed at the centre of the side area, since it is the only action left.
        removeButton.place(left + innerWidth + ((width - innerWidth) / 2), top + height - Button.height / 2 - 5, null, removeButton.label);
        items.add(removeButton);
        if(Game.touchEnabled)
            items.add(nameButton);
        markSelectedAll();
    }

    private void showNotice(Player2 player)
    {
        // Pending text goes into that player's label, placed 5 pixels above their name row, and is
        // then cleared so it is set only once; the label is discarded after it expires.
        if(player.pendingText != null)
        {
            if(player.notice == null)
                player.notice = new TextLabel();
            player.notice.setText(player.pendingText, true);
            if(player == localPlayer)
                player.notice.setPos((panelX + player.notice.width / 2), slotPositions[0][1] - 5);
            else
                player.notice.setPos((panelX + player.notice.width / 2), slotPositions[2][1] - 5);
            player.pendingText = null;
        }
        if(player.notice != null && player.notice.isExpired())
            player.notice = null;
    }

    public final void drawSelectionBox()
    {
        // The info box sits below the selected inventory row, or in slot mode it is right-aligned
        // to the list at the selected slot row's height.
        if(viewMode == 0)
            showItemInfo(selectedItem, listX, listY + (selectedIndex / columns + 1) * cellSize - scrollBar.offset + 4);
        else
        if(viewMode == 1)
            showItemInfo(selectedItem, listX + innerWidth - selectedItem.width, listY + 15 + (selectedIndex / 4) * (30 + cellSize) - scrollBar.offset + 4);
    }

    public final void drawItemFrame(Graphics g, Item item, int posX, int posY)
    {
        // Only items with non-zero cols get the frame.
        if(item.cols != 0)
            g.drawRegion(UiUtil.slotFrame, 0, 0, cellSize, cellSize, 0, posX, posY, 3);
    }

    public static void cinitclone() {}
 
    /**
     * Drops the static reference to the window.
     */
    public static void clears() {
        instance = null;
    }
}
