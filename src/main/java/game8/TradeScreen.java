/*
 * Runs a two-party trade window. The left area is a scrolled grid of the player's inventory (mode
 * 0), and the right side holds eight offer slots: 0-3 for myShip's offer and 4-7 for otherShip's
 * (mode 1). init must run first, since it sizes cells and builds the slot and name positions, the
 * scroller, both Character holders and the buttons. Button presses reach onButton by id and mostly
 * send a Network message or open the shared dialog, whose OK or Send button returns as id 3 or 7.
 * myShip.lockState decides which trade buttons appear, and chatText set on either Character
 * becomes a chat bubble during update.
 */
package game8;

public final class TradeScreen extends Hotbar {
    public Character myShip;
    public Character otherShip;
    /**
     * Four x/y pairs: myShip's name, myShip's money line, otherShip's name and otherShip's money
     * line.
     */
    private int[][] slotPositions;
    private MenuItem offerButton;
    private MenuItem lockButton;
    private MenuItem cancelButton;
    private MenuItem chatButton;
    private MenuItem confirmButton;
    private MenuItem closeButton;
    /**
     * Prompt dialog shared by ids 0, 2 and 6, and replaced with a new instance after each OK or
     * Send.
     */
    private Dialog4 dialog;
    private int slotStartX;
    private int slotStartY;
    public static TradeScreen instance;

    static {
        Static.regClass(91);
        initStatics();
    }

    public TradeScreen(byte type) {
        super((byte) 6);
    }

    // lays out the name rows, the eight trade slots and the buttons
    public final void init(byte kind) {
        // Caps cellSize so eight cells fit in windowWidth minus 30: a 230-pixel window gives 200/8
        // = 25.
        if (this.cellSize << 3 > this.windowWidth - 30) {
            this.cellSize = (this.windowWidth - 30) / 8;
        }

        // Trims width to whole cells, so 103 with 25-pixel cells becomes 100 and cols below
        // divides evenly.
        this.width -= this.width % this.cellSize;
        // Centres the four-slot row in the space right of the inventory: half the leftover width,
        // minus two cells plus their gaps, plus 5.
        this.slotStartX = this.winX + this.width + (this.windowWidth - this.width) / 2 - (this.cellSize + 2 << 1) + 5;
        this.slotStartY = this.areaY;
        this.slotPositions = ArrayFactory.create(4, 2);
        this.slotPositions[0][0] = this.slotStartX;
        this.slotPositions[0][1] = this.slotStartY;
        this.slotPositions[1][0] = this.slotStartX;
        // Row 1 sits just below myShip's slot row; rows 2 and 3 hold the other trader's name and
        // money line around the second slot row.
        this.slotPositions[1][1] = this.slotStartY + 18 + this.cellSize + 1;
        this.slotPositions[2][0] = this.slotStartX;
        this.slotPositions[2][1] = this.slotStartY + 18 + this.cellSize + 13;
        this.slotPositions[3][0] = this.slotStartX;
        this.slotPositions[3][1] = this.slotStartY + 18 + this.cellSize + 15 + this.cellSize + 18;
        slots = ArrayFactory.create(8, 2);

        int i;
        for (i = 0; i < slots.length; ++i) {
            // Slot i goes to column i%4 and row i/4, with rows 30+cellSize apart. With 25-pixel
            // cells, slot 5 lands at slotStartX+27, slotStartY+70.
            slots[i][0] = this.slotStartX + i % 4 * (this.cellSize + 2);
            slots[i][1] = this.slotStartY + 15 + i / 4 * (30 + this.cellSize);
        }

        this.cols = this.width / this.cellSize;
        // Rows needed for maxWeight cells, rounded up: maxWeight 30 with 4 columns gives 29/4+1 =
        // 8 rows. That height times cellSize, minus the visible height, is the scroll range.
        i = (Player.maxWeight - 1) / this.cols + 1;
        i = i * this.cellSize - this.height;
        this.scroller = new Scroller(this.areaX, this.areaY, this.width, this.height, 0, 0, i, true);
        this.myShip = new Character();
        this.myShip.displayName = Renderer.player.displayName;
        // Names over 12 characters are cut to their first 8 plus "...", so a 13-character name
        // becomes 11.
        if (this.myShip.displayName.length() > 12) {
            this.myShip.displayName = new StringBuffer(String.valueOf(Renderer.player.displayName.substring(0, 8))).append("...").toString();
        }

        this.otherShip = new Character();
        this.dialog = new Dialog4();
        // The second MenuItem argument is the id that onButton receives.
        this.primaryButton = new MenuItem(Strings.addLabel, 0, this);
        this.confirmButton = new MenuItem(Strings.confirmLabel, 1, this);
        this.cancelButton = new MenuItem(Strings.cancelLabel, 2, this);
        this.lockButton = new MenuItem(Strings.lockLabel, 4, this);
        this.offerButton = new MenuItem(Strings.offerLabel, 5, this);
        this.chatButton = new MenuItem(Strings.chatLabel, 6, this);
        this.closeButton = new MenuItem(Strings.closeLabel, 8, this);
        this.exitButton = new MenuItem(Strings.exitLabel, -1, this);

        // Touch mode lays the trade buttons along the bottom edge and puts a chat icon right of
        // the own name. Keyboard mode relies on the focus fields set below instead.
        if (Game.touchMode) {
            this.exitButton.setBounds(this.winX + this.windowWidth - 15, this.winY - 15 + 10 + 8, MissionView.icon, "");
            this.confirmButton.setBounds(this.winX + this.width + (this.windowWidth - this.width) / 2 - 4 + MenuItem.width / 2 + 7, this.winY + this.winH - MenuItem.height / 2 - 5, (Icon) null, this.confirmButton.label);
            this.cancelButton.setBounds(this.winX + this.width + (this.windowWidth - this.width) / 2 - MenuItem.width / 2 + 4 + 7, this.winY + this.winH - MenuItem.height / 2 - 5, (Icon) null, this.cancelButton.label);
            this.buttons.add(this.confirmButton);
            this.buttons.add(this.cancelButton);
            this.offerButton.setBounds(this.winX + this.width + (this.windowWidth - this.width) / 2 + MenuItem.width / 2 - 4, this.winY + this.winH - MenuItem.height / 2 - 5, (Icon) null, this.offerButton.label);
            this.lockButton.setBounds(this.winX + this.width + (this.windowWidth - this.width) / 2 - MenuItem.width / 2 + 4 + 5, this.winY + this.winH - MenuItem.height / 2 - 5, (Icon) null, this.lockButton.label);
            i = Hud.fontSmall.textWidth(this.myShip.displayName);
            this.chatButton.setBounds(this.slotStartX + i + 13, this.slotStartY + 4, IconSet.tradeChat[1], "", 2);
            this.buttons.add(this.chatButton);
            this.refreshButtonsStyle();
        }

        // One slot item per offer slot, eight in all.
        Hotbar.slotItems = new Item[this.slots.length];
        this.title = Strings.lockLabel;
        if (!Game.touchMode) {
            this.firstItem = this.exitButton;
            this.focusButton = this.primaryButton;
        }

        this.defaultAction = this.primaryButton;
        this.rightButton = this.closeButton;
        this.defaultButton = this.exitButton;
    }

    private void refreshButtonsStyle() {
        for (int i = 0; i < this.buttons.size(); ++i) {
            MenuItem button;
            (button = (MenuItem) this.buttons.get(i)).style = 1;
        }

    }

    /**
     * Unknown ids fall through to default and do nothing; a switch matches by value, so placing
     * default before case 5 changes nothing.
     */
    public final void onButton(int id, int arg) {
        switch (id) {
            case -1:
                // Leaving sends message type 5 after navigating back, while id 5 sends it before
                // navigating.
                if (this.parent != null) {
                    this.parent.back(this.parent.parent);
                } else {
                    Game.mainMenu.showMain();
                }

                Network.getInstance().send((byte) 5, (short) 0, (byte) 0, 1, "");
                return;
            case 0:
                if (this.selectedItem != null) {
                    // Items not yet offered and not of kind 3 ask for an amount first. A kind 3
                    // item, or one already in the offer, is sent at once with amount 1.
                    if (this.selectedItem.kind != 3 && !this.containsItem(this.selectedItem)) {
                        this.dialog.add(Strings.amountPrompt, new MenuItem(Strings.okLabel, 3, 1, this), true, Strings.amountTitle);
                        Game.activeWindow = this.dialog;
                        return;
                    }

                    Network.getInstance().send((byte) 1, this.selectedItem.id, this.selectedItem.kind, 1, "");
                    return;
                }
                break;
            case 1:
                Network.getInstance().send((byte) 3, (short) 0, (byte) 0, 1, "");
                return;
            case 2:
                // The OK button carries arg 0, which marks the reply as a money amount when it
                // returns as id 3.
                this.dialog.add(Strings.moneyPrompt, new MenuItem(Strings.okLabel, 3, 0, this), true, Strings.cancelLabel);
                Game.activeWindow = this.dialog;
                return;
            case 3:
                // amount typed into the dialog; invalid or negative input counts as 0
                int amount = 0;

                try {
                    // Parse failures and negative values both become 0: "abc" and "-5" send 0,
                    // while "12" sends 12.
                    amount = Integer.parseInt(this.dialog.input.text());
                    if (amount < 0) {
                        amount = 0;
                    }
                } catch (Exception e) {
                    amount = 0;
                }

                // arg 0 sends the amount as kind 6 with item id 0; arg 1 sends the selected item
                // with the amount. Other args send nothing but still close the dialog.
                if (arg == 0) {
                    Network.getInstance().send((byte) 1, (short) 0, (byte) 6, amount, "");
                } else if (arg == 1) {
                    Network.getInstance().send((byte) 1, this.selectedItem.id, this.selectedItem.kind, amount, "");
                }

                Game.closeDialog();
                // A new dialog instance replaces the used one before the next prompt.
                this.dialog = new Dialog4();
                return;
            case 4:
                Network.getInstance().send((byte) 4, (short) 0, (byte) 0, 1, "");
                return;
            default:
                break;
            case 5:
                Network.getInstance().send((byte) 5, (short) 0, (byte) 0, 1, "");
                if (this.parent != null) {
                    this.parent.back(this.parent.parent);
                } else {
                    Game.mainMenu.showMain();
                }

                return;
            case 6:
                this.dialog.add(Strings.chatPrompt, new MenuItem(Strings.sendLabel, 7, this), false, Strings.chatLabel);
                Game.activeWindow = this.dialog;
                return;
            case 7:
                String text;
                if ((text = this.dialog.input.text()) != null && text.length() > 0) {
                    Network.getInstance().send((byte) 2, (short) 0, (byte) 0, 1, text);
                    // Storing the text on myShip lets update turn it into a chat bubble.
                    this.myShip.chatText = text;
                }

                Game.closeDialog();
                this.dialog = new Dialog4();
                return;
            case 8:
                TradeScreen screen = this;
                ObjectList options = new ObjectList();
                // Builds an options list from the same lockState button sets that setItems uses.
                // The chat label set here is cleared by update in touch mode once no dialog is
                // active.
                screen.chatButton.label = Strings.chatLabel;
                options.add(screen.chatButton);
                if (screen.myShip.lockState == 0) {
                    options.add(screen.cancelButton);
                    options.add(screen.confirmButton);
                } else if (screen.myShip.lockState == 1) {
                    options.add(screen.lockButton);
                    options.add(screen.offerButton);
                } else if (screen.myShip.lockState == 2) {
                    options.add(screen.offerButton);
                }

                Game.dialogs.open(options, 2, Strings.optionsTitle);
        }

    }

    // names, money and lock borders of both traders
    public final void drawInfo(Graphics g) {
        Hud.fontSmall.draw(g, this.myShip.displayName, this.slotPositions[0][0], this.slotPositions[0][1], 0);
        Art.tagIcon.draw(0, this.slotPositions[1][0] + Art.tagIcon.width / 2, this.slotPositions[1][1] + 5, 0, 3, g);
        Hud.fontLabel.draw(g, Art.label(this.myShip.jobId), this.slotPositions[1][0] + Art.tagIcon.width + 1, this.slotPositions[1][1], 0);
        Hud.fontSmall.draw(g, this.otherShip.displayName, this.slotPositions[2][0], this.slotPositions[2][1], 0);
        Art.tagIcon.draw(0, this.slotPositions[3][0] + Art.tagIcon.width / 2, this.slotPositions[3][1] + 5, 0, 3, g);
        Hud.fontLabel.draw(g, Art.label(this.otherShip.jobId), this.slotPositions[3][0] + Art.tagIcon.width + 1, this.slotPositions[3][1], 0);
        // lockState above 0 outlines myShip's slot row in red. State 2 adds a blue outline one
        // pixel further out. The row spans four cells plus gaps, (cellSize+2)*4, plus the margin.
        if (this.myShip.lockState > 0) {
            g.setColor(-65536);
            g.drawRect(this.slotStartX - 2, this.slotStartY - 2 + 15, (this.cellSize + 2 << 2) + 4, this.cellSize + 4);
        }

        if (this.myShip.lockState == 2) {
            g.setColor(-16776961);
            g.drawRect(this.slotStartX - 3, this.slotStartY - 3 + 15, (this.cellSize + 2 << 2) + 6, this.cellSize + 6);
        }

        // The other trader's outline sits at 45+cellSize, which is 15 plus the 30+cellSize row
        // step used by slots 4-7.
        if (this.otherShip.lockState > 0) {
            g.setColor(-65536);
            g.drawRect(this.slotStartX - 2, this.slotStartY - 2 + 45 + this.cellSize, (this.cellSize + 2 << 2) + 4, this.cellSize + 4);
        }

        if (this.otherShip.lockState == 2) {
            g.setColor(-16776961);
            g.drawRect(this.slotStartX - 3, this.slotStartY - 3 + 45 + this.cellSize, (this.cellSize + 2 << 2) + 6, this.cellSize + 6);
        }

    }

    /**
     * Draws all eight empty frames first, then each offered item centred in its slot, with a badge
     * under kind 3 items.
     */
    public final void drawSlots(Graphics g) {
        int i;
        for (i = 0; i < this.slots.length; ++i) {
            Art.slot(g, this.slots[i][0], this.slots[i][1], this.cellSize, this.cellSize, (byte) 1, 3);
        }

        // own offer fills slots 0-3, the other trader's slots 4-7
        for (i = 0; i < this.myShip.items.size(); ++i) {
            Item item;
            if ((item = (Item) this.myShip.items.get(i)).kind == 3) {
                item.drawBadge(g, this.slots[i][0] + this.cellSize / 2, this.slots[i][1] + this.cellSize / 2, this.cellSize);
            }

            item.draw(g, this.slots[i][0] + this.cellSize / 2, this.slots[i][1] + this.cellSize / 2, this.cellSize);
        }

        for (i = 0; i < this.otherShip.items.size(); ++i) {
            Item item;
            if ((item = (Item) this.otherShip.items.get(i)).kind == 3) {
                item.drawBadge(g, this.slots[i + 4][0] + this.cellSize / 2, this.slots[i + 4][1] + this.cellSize / 2, this.cellSize);
            }

            item.draw(g, this.slots[i + 4][0] + this.cellSize / 2, this.slots[i + 4][1] + this.cellSize / 2, this.cellSize);
        }

        // In mode 1 the selected slot gets a white outline, doubled unless Game.cursorPlain is
        // set.
        if (this.mode == 1) {
            for (i = 0; i < this.slots.length; ++i) {
                if (this.selIndex == i) {
                    g.setColor(-1);
                    g.drawRect(this.slots[i][0] + 1, this.slots[i][1] + 1, this.cellSize - 2, this.cellSize - 2);
                    if (!Game.cursorPlain) {
                        g.drawRect(this.slots[i][0] + 2, this.slots[i][1] + 2, this.cellSize - 4, this.cellSize - 4);
                    }
                }
            }

        }
    }

    public final void drawItems(Graphics g) {
        if (this.myShip.chatBubble != null) {
            this.myShip.chatBubble.draw(g);
        }

        if (this.otherShip.chatBubble != null) {
            this.otherShip.chatBubble.draw(g);
        }

    }

    public final void drawTradeIcon(Graphics g, int x, int y, Item item) {
        // The first call for an offered item only loads tradeIcon; drawing starts on the next
        // call.
        if (this.containsItem(item)) {
            if (Art.tradeIcon == null) {
                Art.tradeIcon = ResourceLoader.load("/interface/icontrade2.png");
            } else {
                g.draw(Art.tradeIcon, x, y, 36);
            }
        }

    }

    public final void update() {
        // Each update turns pending chatText into bubbles and drops expired ones for both traders.
        super.update();
        this.drawSideMessage(this.myShip);
        this.drawSideMessage(this.otherShip);
        // In touch mode the chat label set by the options menu is cleared once no dialog is open.
        if (Game.touchMode && !Game.dialogs.active && this.chatButton.label.length() > 0) {
            this.chatButton.label = "";
        }

    }

    public final void handleInput() {
        boolean moved = false;
        // In mode 0, left may push selIndex below 0; refreshSelection clamps it back.
        if (this.mode == 0) {
            if (Game.isPressed(0)) {
                --this.selIndex;
                Game.consume(0);
                moved = true;
            } else if (Game.isPressed(2)) {
                // Right at the last column or the last item jumps to offer slot 0.
                if (this.selIndex % this.cols != this.cols - 1 && this.selIndex < Player.inventory.size() - 1) {
                    ++this.selIndex;
                } else {
                    this.mode = 1;
                    this.selIndex = 0;
                }

                Game.consume(2);
                moved = true;
            } else if (Game.isPressed(1)) {
                if (this.selIndex >= this.cols) {
                    this.selIndex -= this.cols;
                }

                Game.consume(1);
                moved = true;
            } else if (Game.isPressed(3)) {
                // Down only moves when a full row exists below: with 10 items and 4 columns, index
                // 5 moves to 9 and index 6 stays.
                if (this.selIndex < Player.inventory.size() - this.cols) {
                    this.selIndex += this.cols;
                }

                Game.consume(3);
                moved = true;
            }
        } else if (this.mode == 1) {
            if (Game.isPressed(0)) {
                // Left from slot 0 or 4 returns to inventory index 0.
                if (this.selIndex % 4 == 0) {
                    this.mode = 0;
                    this.selIndex = 0;
                } else {
                    --this.selIndex;
                }

                Game.consume(0);
                moved = true;
            } else if (Game.isPressed(2)) {
                // Right stops at column 3 without marking a move, so no refresh runs.
                if (this.selIndex % 4 < 3) {
                    ++this.selIndex;
                    moved = true;
                }

                Game.consume(2);
            } else if (Game.isPressed(1)) {
                // Up and down switch between the slot rows 0-3 and 4-7.
                if (this.selIndex >= 4) {
                    this.selIndex -= 4;
                }

                Game.consume(1);
                moved = true;
            } else if (Game.isPressed(3)) {
                if (this.selIndex < 4) {
                    this.selIndex += 4;
                }

                Game.consume(3);
                moved = true;
            }
        }

        // The selection and button set are rebuilt only after a move.
        if (moved) {
            this.refreshSelection();
        }

        super.handleInput();
        this.updateFocus();
    }

    public final void checkMouse() {
        // Hovering the inventory area selects mode 0. Otherwise the first hovered slot switches to
        // mode 1 and becomes the selection.
        if (!Game.isHover(this.areaX, this.areaY, this.width, this.height)) {
            for (int i = 0; i < this.slots.length; ++i) {
                if (Game.isHover(this.slots[i][0], this.slots[i][1], this.cellSize, this.cellSize)) {
                    this.mode = 1;
                    this.selIndex = i;
                    this.refreshSelection();
                    break;
                }
            }
        } else {
            this.mode = 0;
        }

        super.checkMouse();
    }

    public final void refreshSelection() {
        this.needsRefresh = false;
        if (this.mode == 0) {
            // selIndex is clamped to the inventory. Outside touch mode, the list scrolls so the
            // row sits mid-window: index 9 with 4 columns is row 2, giving an offset of 3*cellSize
            // - winH/2.
            this.selIndex = Art.clamp(this.selIndex, Player.inventory.size() - 1, false);
            if (!Game.touchMode) {
                this.scroller.set((this.selIndex / this.cols + 1) * this.cellSize - this.winH / 2);
            }
        }

        // A negative selIndex leaves the buttons unchanged.
        if (this.selIndex >= 0) {
            this.setItems(this.getSelectedItemList());
        }

    }

    public final ObjectList getSelectedItemList() {
        ObjectList list = null;
        Item item;
        // Mode 0 keeps the previous selectedItem if the inventory lookup yields null, and returns
        // a button list. Mode 1 returns null and only picks the item in slot selIndex, from
        // myShip's offer for 0-3 or otherShip's for 4-7.
        if (this.mode == 0) {
            if ((item = (Item) Player.inventory.get(this.selIndex)) != null) {
                this.selectedItem = item;
            }

            if (this.selectedItem != null) {
                this.primaryButton.label = Strings.addLabel;
                if (this.containsItem(this.selectedItem)) {
                    // The primary button reads as already added when the item is in myShip's
                    // offer.
                    this.primaryButton.label = Strings.addedLabel;
                }

                list = Item.createSlots();
            }
        } else if (this.mode == 1) {
            this.selectedItem = null;
            if (this.selIndex < 4) {
                if (this.selIndex < this.myShip.items.size() && (item = (Item) this.myShip.items.get(this.selIndex)) != null) {
                    this.selectedItem = item;
                }
            } else if (this.selIndex < 8 && this.selIndex - 4 < this.otherShip.items.size() && (item = (Item) this.otherShip.items.get(this.selIndex - 4)) != null) {
                this.selectedItem = item;
            }
        }

        return list;
    }

    public final void setItems(ObjectList list) {
        // Clears focus and buttons. In touch mode the given list itself becomes the button list,
        // so the fixed buttons below are appended to it.
        this.focusButton = null;
        this.firstButton = null;
        this.buttons.clear();
        MenuItem button;
        if (list != null) {
            int i;
            if (Game.touchMode) {
                this.buttons = list;

                for (i = 0; i < this.buttons.size(); ++i) {
                    MenuItem item = (MenuItem) this.buttons.get(i);
                    // The first two entries go through Art.tint with 1 and 2.
                    if (i == 0) {
                        item = Art.tint(item, 1);
                    }

                    if (i == 1) {
                        Art.tint(item, 2);
                    }
                }
            } else {
                for (i = 0; i < list.size(); ++i) {
                    button = (MenuItem) list.get(i);
                    if (i == 0) {
                        this.firstButton = button;
                    }

                    if (i == 1) {
                        this.focusButton = button;
                    }
                }
            }
        }

        // Touch mode always ends with exit, chat and the lockState set: 0 adds confirm and cancel,
        // 1 adds lock and offer, 2 adds offer only, and other states add none.
        if (Game.touchMode) {
            this.buttons.add(this.exitButton);
            this.buttons.add(this.chatButton);
            if (this.myShip.lockState == 0) {
                this.buttons.add(this.confirmButton);
                this.buttons.add(this.cancelButton);
            } else if (this.myShip.lockState == 1) {
                this.buttons.add(this.lockButton);
                this.buttons.add(this.offerButton);
            } else if (this.myShip.lockState == 2) {
                this.buttons.add(this.offerButton);
            }
        } else {
            this.firstItem = this.exitButton;
            this.focusButton = this.closeButton;
        }

        this.refreshButtonsStyle();
    }

    public final boolean isTradable(short id, byte kind) {
        // Returns false for every id and kind.
        return false;
    }

    public final void reset() {
        this.needsRefresh = false;
        this.refreshSelection();
    }

    public final void onClose() {
    }

    private boolean containsItem(Item item) {
        // Matches on both id and kind, within myShip's offer only.
        for (int i = 0; i < this.myShip.items.size(); ++i) {
            Item offered;
            if ((offered = (Item) this.myShip.items.get(i)).id == item.id && offered.kind == item.kind) {
                return true;
            }
        }

        return false;
    }

    public final void showTradeButtons() {
        // Removes every button but exitButton; stepping i back after each removal keeps the next
        // button from being skipped.
        for (int i = 0; i < this.buttons.size(); ++i) {
            MenuItem button;
            if ((button = (MenuItem) this.buttons.get(i)) != this.exitButton) {
                this.buttons.removeElement(button);
                --i;
            }
        }

        this.buttons.add(this.lockButton);
        this.buttons.add(this.offerButton);
        if (Game.touchMode) {
            this.buttons.add(this.chatButton);
        }

        this.refreshButtonsStyle();
    }

    public final void showConfirm() {
        int i;
        MenuItem button;
        for (i = 0; i < this.buttons.size(); ++i) {
            if ((button = (MenuItem) this.buttons.get(i)) != this.exitButton) {
                this.buttons.removeElement(button);
                --i;
            }
        }

        // Re-centres the offer button on its own at the bottom edge.
        this.offerButton.setBounds(this.winX + this.width + (this.windowWidth - this.width) / 2, this.winY + this.winH - MenuItem.height / 2 - 5, (Icon) null, this.offerButton.label);
        this.buttons.add(this.offerButton);
        if (Game.touchMode) {
            this.buttons.add(this.chatButton);
        }

        this.refreshButtonsStyle();
    }

    private void drawSideMessage(Character ship) {
        // chatText is consumed once. It fills a bubble placed above the matching trader's name row
        // and is then cleared.
        if (ship.chatText != null) {
            String text = ship.chatText;
            Character owner = ship;
            TradeScreen screen = this;
            if (owner.chatBubble == null) {
                owner.chatBubble = new ChatBubble();
            }

            owner.chatBubble.set(text, true);
            if (owner == screen.myShip) {
                owner.chatBubble.place(screen.slotStartX + owner.chatBubble.width / 2, screen.slotPositions[0][1] - 5);
            } else {
                owner.chatBubble.place(screen.slotStartX + owner.chatBubble.width / 2, screen.slotPositions[2][1] - 5);
            }

            ship.chatText = null;
        }

        // An expired bubble is dropped, which stops drawItems from drawing it.
        if (ship.chatBubble != null && ship.chatBubble.isExpired()) {
            ship.chatBubble = null;
        }

    }

    public final void drawCursor() {
        if (this.mode == 0) {
            // The tooltip sits one row below the selected inventory row, shifted by the scroll
            // offset. In mode 1 it is right-aligned and uses the slot row step.
            this.showTooltip(this.selectedItem, this.areaX, this.areaY + (this.selIndex / this.cols + 1) * this.cellSize - this.scroller.offset + 4);

        } else if (this.mode == 1 && this.selectedItem != null) {
            this.showTooltip(this.selectedItem, this.areaX + this.width - this.selectedItem.width, this.areaY + 15 + this.selIndex / 4 * (30 + this.cellSize) - this.scroller.offset + 4);

        }
    }

    public final void drawItemIcon(Graphics g, Item item, int x, int y) {
        // Items with quantity 0 get no slot frame.
        if (item.quantity != 0) {
            g.draw(Art.slotFrame, 0, 0, this.cellSize, this.cellSize, 0, x, y, 3);
        }
    }

    public static void initStatics() {
    }

    public static void clearInstance() {
        // Drops the shared instance reference.
        instance = null;
    }
}
