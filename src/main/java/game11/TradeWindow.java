/*
 * A two-sided trade screen: the player's inventory grid on the left and, on the right, eight
 * slots, four for each side's offer, with both names, gold amounts and chat bubbles. The
 * constructor sizes the panel from the screen, and layout() must run next to place the slots,
 * scroller and buttons. Keys and touch move a cursor between the list (focusMode 0) and the slots
 * (focusMode 1); refreshSelection() then picks selectedItem and rebuilds the commands.
 * handleAction() turns button ids -1 to 8 into trade messages through ClientState. Offers, gold
 * and trade states come from both Fighters' trades, gold and tradeState, which this class only
 * reads.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class TradeWindow extends ExtraData {
    // Both sides exist from the start: the trade message names the other player and sets offers
    // before or without a layout.
    public Fighter localPlayer = new Fighter();
    public Fighter remotePlayer = new Fighter();
    public int phase;
    public int confirmIndex;
    /**
     * Text anchors set by layout(): own name, own gold, other side's name, other side's gold, in
     * that order.
     */
    private int[][] slotPos;
    private Button goldButton;
    private Button lockButton;
    private Button confirmButton;
    private Button chatButton;
    private Button cancelButton;
    private Button menuButton;
    private WindowFrame dialog;
    /**
     * Top left corner of the slot area, right of the inventory list.
     */
    private int slotX;
    private int slotY;
    // cell positions of the eight trade slots
    private int[][] slots;
    // the panel and, on its left, the inventory list (listOffset is its visible height)
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int listX;
    private int listWidth;
    private int listOffset;
    // the item whose name shows in a box beside the list (showSelectedInfo), and where
    private Actor detailItem;
    private int detailX;
    private int detailY;
    private Button downFocus;
    private Button upFocus;
    private Button defaultFocus;
    /**
     * Dropped again by clears().
     */
    public static TradeWindow instance;

    static {
        Static.regClass(91);
        cinitclone();
    }

    public TradeWindow(byte type) {
        super((byte) 6);
        this.panelX = 10;
        this.panelWidth = Layout.screenWidth - 20;
        // The panel is the screen height minus 40, capped at 200: a 320-high screen gives 200, a
        // 220-high one gives 180. baseY centres it, and the list starts 20 below its top, under
        // the title.
        this.panelHeight = Layout.screenHeight - 40 < 200 ? Layout.screenHeight - 40 : 200;
        this.baseY = (Layout.screenHeight - this.panelHeight) / 2;
        this.panelY = this.baseY + 20;
        this.listX = this.panelX + 4;
        this.listWidth = this.panelWidth / 2;
        // The list takes half the panel width and stops 30 above the panel bottom, which leaves
        // room for the bottom buttons.
        this.listOffset = this.panelHeight - 30;
    }

    public final void layout(byte alpha) {
        // The cell shrinks until eight cells fit in the panel width less 30: panelWidth 220 and
        // cellSize 30 give 240 > 190, so cellSize becomes 190 / 8 = 23.
        if (this.cellSize * 8 > this.panelWidth - 30) {
            this.cellSize = (this.panelWidth - 30) / 8;
        }

        // The list is trimmed to whole cells: 110 wide with 23-pixel cells loses 110 % 23 = 18,
        // leaving 92 and so 4 columns.
        this.listWidth -= this.listWidth % this.cellSize;
        // The shift binds looser than the additions, so this subtracts 2 * (cellSize + 2) to
        // centre a row of four cells in the right part. With panelX 10, listWidth 92, panelWidth
        // 220 and cellSize 23: 10 + 92 + 64 - 50 + 5 = 121.
        this.slotX = this.panelX + this.listWidth + (this.panelWidth - this.listWidth) / 2 - (this.cellSize + 2 << 1) + 5;
        this.slotY = this.panelY;

        this.slotPos = ArrayUtil.create(4, 2);

        this.slotPos[0][0] = this.slotX;
        this.slotPos[0][1] = this.slotY;
        this.slotPos[1][0] = this.slotX;
        // Own gold sits under the first slot row, the other name 12 pixels lower, and the other
        // side's gold under the second slot row.
        this.slotPos[1][1] = this.slotY + 18 + this.cellSize + 1;
        this.slotPos[2][0] = this.slotX;
        this.slotPos[2][1] = this.slotY + 18 + this.cellSize + 13;
        this.slotPos[3][0] = this.slotX;
        this.slotPos[3][1] = this.slotY + 18 + this.cellSize + 15 + this.cellSize + 18;

        this.slots = ArrayUtil.create(8, 2);

        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i][0] = this.slotX + i % 4 * (this.cellSize + 2);
            // Slots 0 to 3 form the local row at slotY + 15 and slots 4 to 7 the remote row 30 +
            // cellSize lower; draw() frames the same two rows.
            this.slots[i][1] = this.slotY + 15 + i / 4 * (30 + this.cellSize);
        }

        this.columns = this.listWidth / this.cellSize;
        // Scroll range is the list's full height less the visible part. With 10 items in 4
        // columns, (9 / 4 + 1) = 3 rows of 23 pixels, so 69 minus listOffset. An empty inventory
        // still counts one row, since -1 / 4 is 0.
        int scrollHeight = ((Player.inventory.size() - 1) / this.columns + 1) * this.cellSize - this.listOffset;
        this.scroller = new Scroller(this.listX, this.panelY, this.listWidth, this.listOffset, 0, 0, scrollHeight, true);

        this.localPlayer.name = GameScreen.player.name;
        // Names longer than 12 characters are cut to their first 8 plus "...".
        if (this.localPlayer.name.length() > 12)
        {
            this.localPlayer.name = (new StringBuffer()).append(GameScreen.player.name.substring(0, 8)).append("...").toString();
        }

        this.dialog = new WindowFrame();

        // Each button's number is the action id that handleAction() receives; the close button
        // uses -1.
        this.mainButton = new Button(Strings.addItemLabel, 0, this);
        this.lockButton  = new Button(Strings.lockLabel, 1, this);
        this.goldButton = new Button(Strings.goldLabel, 2, this);
        this.confirmButton = new Button(Strings.confirmLabel, 4, this);
        this.cancelButton = new Button(Strings.cancelLabel, 5, this);
        this.chatButton = new Button(Strings.chatLabel, 6, this);
        this.menuButton = new Button(Strings.menuLabel, 8, this);
        this.backButton = new Button(Strings.closeLabel, -1, this);

        // In touch mode only lock, gold and chat are added now; confirm and cancel are placed here
        // and added later by setItemList() or the show methods.
        if (Game.touchMode) {
            this.backButton.place(this.panelX + this.panelWidth - 15, this.baseY - 15 + 10 + 8, Assets.closeIcon, "");

            this.lockButton.place(this.panelX + this.listWidth + (this.panelWidth - this.listWidth) / 2 - 4 + Button.defaultWidth / 2 + 7, this.baseY + this.panelHeight - Button.defaultHeight / 2 - 5, null, this.lockButton.caption);
            this.goldButton.place(this.panelX + this.listWidth + (this.panelWidth - this.listWidth) / 2 - Button.defaultWidth / 2 + 4 + 7, this.baseY + this.panelHeight - Button.defaultHeight / 2 - 5, null, this.goldButton.caption);
            this.buttons.add(this.lockButton);
            this.buttons.add(this.goldButton);

            this.cancelButton.place(this.panelX + this.listWidth + (this.panelWidth - this.listWidth) / 2 + Button.defaultWidth / 2 - 4, this.baseY + this.panelHeight - Button.defaultHeight / 2 - 5, null, this.cancelButton.caption);

            this.confirmButton.place(this.panelX + this.listWidth + (this.panelWidth - this.listWidth) / 2 - Button.defaultWidth / 2 + 4 + 5, this.baseY + this.panelHeight - Button.defaultHeight / 2 - 5, null, this.confirmButton.caption);

            int nameWidth = Fonts.normal.getWidth(this.localPlayer.name);
            // The chat icon sits just right of the player's own name.
            this.chatButton.place(this.slotX + nameWidth + 13, this.slotY + 4, Assets.images[1], "", 2);
            this.buttons.add(this.chatButton);
            refreshButtonStates();
        }

        // One entry per slot, eight in all.
        ExtraData.slotItems = new Actor[this.slots.length];

        this.text = Strings.confirmLabel;

        // Without touch the soft keys start as close and add; setItemList() later sets the right
        // one to the menu.
        if(!Game.touchMode)
        {
            this.leftCommand = backButton;
            this.rightCommand = mainButton;
        }

        this.downFocus = mainButton;
        this.upFocus = menuButton;
        this.defaultFocus = backButton;
    }

    private void refreshButtonStates() {
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button b = (Button) buttons.get(i);
            b.style = 1;
        }
    }

    public final void handleAction(int action, int option)
    {
        switch(action)
        {
            // Closing leaves for the screen below the parent, or for the game screen, and sends
            // code 5, which case 5 also sends, before leaving.
            case -1:
                {
                    if(this.parentScreen != null)
                    {
                        parentScreen.returnTo(parentScreen.parentScreen);
                    } else {
                        Game.gameScreen.switchToMe();
                    }
                    ClientState.getInstance().sendTradeAction((byte)5, (short)0, (byte)0, 1, "");
                    break;
                }

            case 0:
                {
                    if(this.selectedItem != null)
                    {
                        // Category 3 items and items already offered go out at once with amount 1.
                        // Any other item first asks for an amount in a dialog whose OK button
                        // returns action 3 with option 1.
                        if(this.selectedItem.category == 3 || this.containsItem(this.selectedItem))
                        {
                            ClientState.getInstance().sendTradeAction((byte)1, this.selectedItem.itemId, this.selectedItem.category, 1, "");
                        }
                        else
                        {
                            this.dialog.open(Strings.itemAmountPrompt, new Button(Strings.okLabel, 3, 1, this), true, Strings.itemAmountTitle);
                            Game.showForm(this.dialog);
                        }
                    }
                    break;
                }

            case 1:
                {
                    ClientState.getInstance().sendTradeAction((byte)3, (short)0, (byte)0, 1, "");
                    break;
                }

            case 2:
                {
                    dialog.open(Strings.goldPrompt, new Button(Strings.okLabel, 3, 0, this), true, Strings.goldLabel);
                    Game.showForm(dialog);
                    break;
                }

            case 3:
                {
                    // A non-number or a negative entry both become 0: "-5" and "abc" each send
                    // amount 0. Option 0 sends it as gold with id 0 and category 6, and option 1
                    // as the selected item.
                    int amount = 0;
                    try
                    {
                        amount = Integer.parseInt(this.dialog.input.getText());
                        if(amount < 0)
                        {
                            amount = 0;
                        }
                    }
                    catch(Exception e)
                    {
                        amount = 0;
                    }
                    if(option == 0)
                    {
                        ClientState.getInstance().sendTradeAction((byte)1, (short)0, (byte)6, amount, "");
                    }
                    else if(option == 1)
                    {
                        ClientState.getInstance().sendTradeAction((byte)1, this.selectedItem.itemId, this.selectedItem.category, amount, "");
                    }
                    Game.closeDialog();
                    // A fresh dialog after each use, so the next prompt starts with empty input.
                    this.dialog = new WindowFrame();
                    break;
                }

            case 4:
                {
                    ClientState.getInstance().sendTradeAction((byte)4, (short)0, (byte)0, 1, "");
                    break;
                }

            case 5:
                {
                    ClientState.getInstance().sendTradeAction((byte)5, (short)0, (byte)0, 1, "");
                    if(this.parentScreen != null)
                    {
                        parentScreen.returnTo(parentScreen.parentScreen);
                    } else {
                        Game.gameScreen.switchToMe();
                    }
                    break;
                }

            case 6:
            {
                this.dialog.open(Strings.chatPrompt, new Button(Strings.sendLabel, 7, this), false, Strings.chatLabel);
                Game.showForm(this.dialog);
                break;
            }
            case 7:
                String text;
                // Empty or missing text sends nothing; sent text is also set as the player's
                // pending chat, which update() turns into their own speech bubble.
                if((text = this.dialog.input.getText()) != null && text.length() > 0)
                {
                    ClientState.getInstance().sendTradeAction((byte)2, (short)0, (byte)0, 1, text);
                    this.localPlayer.pendingChat = text;
                }
                Game.closeDialog();
                this.dialog = new WindowFrame();
                break;
            case 8:
                {
                    ObjectList options = new ObjectList();
                    // The caption is restored because update() empties it in touch mode whenever
                    // no menu shows.
                    this.chatButton.caption = Strings.chatLabel;

                    options.add(this.chatButton);

                    // Chat always comes first; trade state 0 adds gold and lock, 1 adds confirm
                    // and cancel, and 2 adds only cancel. setItemList() builds the touch buttons
                    // with the same rule.
                    if(this.localPlayer.tradeState == 0)
                    {
                        options.add(this.goldButton);
                        options.add(this.lockButton);
                    }
                    else if(this.localPlayer.tradeState == 1)
                    {
                        options.add(this.confirmButton);
                        options.add(this.cancelButton);
                    }
                    else if(this.localPlayer.tradeState == 2)
                    {
                        options.add(this.cancelButton);
                    }
                    Game.menu.show(options, 2, Strings.menuTitle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The window over the screen it was opened on: the panel, the inventory grid on the left (with
     * the trade badge, the stack mark and the cursor), then the two offers, the chat bubbles,
     * the buttons and, with no popup over it, the soft keys.
     */
    public final void paint(Graphics g)
    {
        if (this.parentScreen != null) {
            this.parentScreen.paint(g);
        }
        Game.resetGraphics(g);
        Assets.drawPanel(g, this.panelX, this.baseY, this.panelWidth, this.panelHeight);
        Fonts.normal.drawString(g, this.text, this.panelX + this.panelWidth / 2, this.baseY + 4, 2);
        if (this.scroller != null) {
            // The clip cuts rows scrolled out of the list. An item's cell is column i % columns
            // and row i / columns, shifted up by the scroll offset: item 6 in 4 columns is column
            // 2, row 1.
            g.setClip(this.listX, this.panelY, this.listWidth, this.listOffset);
            for (int i = 0; i < Player.inventory.size(); ++i) {
                Actor item = (Actor) Player.inventory.get(i);
                int x = this.listX + i % this.columns * this.cellSize;
                int y = this.panelY + i / this.columns * this.cellSize - this.scroller.offset;
                item.drawIcon(g, x + this.cellSize / 2, y + this.cellSize / 2, this.cellSize);
                this.drawItemBadge(g, x, y, item);
                this.drawStackMark(g, item, x + this.cellSize / 2, y + this.cellSize / 2);
                // The white cursor frame shows only while the list has focus.
                if (this.focusMode == 0 && this.selectedIndex == i) {
                    g.setColor(0xFFFFFFFF);
                    g.drawRect(x, y, this.cellSize - 1, this.cellSize - 1);
                }
            }
            Game.resetGraphics(g);
        }
        this.draw(g);
        this.drawSlots(g);
        this.drawEffects(g);
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button b = (Button) this.buttons.get(i);
            b.draw(g, b.x, b.y);
        }
        if (!Game.hasPopup()) {
            this.paintCommands(g);
        }
    }

    public final void draw(Graphics g)
    {
        Fonts.normal.drawString(g, this.localPlayer.name, slotPos[0][0], this.slotPos[0][1], 0);
        Assets.goldIcon.drawFrame(0, this.slotPos[1][0] + Assets.goldIcon.width / 2, this.slotPos[1][1] + 5, 0, Graphics.HCENTER | Graphics.VCENTER, g);
        Fonts.small.drawString(g, Assets.formatGold(this.localPlayer.gold), this.slotPos[1][0] + Assets.goldIcon.width + 1, this.slotPos[1][1], 0);
        Fonts.normal.drawString(g, this.remotePlayer.name, this.slotPos[2][0], this.slotPos[2][1], 0);
        Assets.goldIcon.drawFrame(0, this.slotPos[3][0] + Assets.goldIcon.width / 2, this.slotPos[3][1] + 5, 0, Graphics.HCENTER | Graphics.VCENTER, g);
        Fonts.small.drawString(g, Assets.formatGold(this.remotePlayer.gold), this.slotPos[3][0] + Assets.goldIcon.width + 1, this.slotPos[3][1], 0);
        // A side whose trade state is above 0 gets a red frame around its slot row, and state 2
        // adds a blue frame one pixel further out. The remote row sits 45 + cellSize below slotY,
        // the second slot row.
        if (this.localPlayer.tradeState > 0) {
            g.setColor(0xFFFF0000);
            g.drawRect(this.slotX - 2, this.slotY - 2 + 15, 4 * (this.cellSize + 2) + 4, this.cellSize + 4);
        }
        if (this.localPlayer.tradeState == 2) {
            g.setColor(0xFF0000FF);
            g.drawRect(this.slotX - 3, this.slotY - 3 + 15, 4 * (this.cellSize + 2) + 6, this.cellSize + 6);
        }
        if (this.remotePlayer.tradeState > 0) {
            g.setColor(0xFFFF0000);
            g.drawRect(this.slotX - 2, this.slotY - 2 + 45 + this.cellSize, 4 * (this.cellSize + 2) + 4, this.cellSize + 4);
        }
        if (this.remotePlayer.tradeState == 2) {
            g.setColor(0xFF0000FF);
            g.drawRect(this.slotX - 3, this.slotY - 3 + 45 + this.cellSize, 4 * (this.cellSize + 2) + 6, this.cellSize + 6);
        }
        // The detail box shows only for an item that has a title, sized to the item's popupWidth.
        if (this.detailItem != null && this.detailItem.title != null) {
            Assets.drawPanel(g, this.detailX, this.detailY, this.detailItem.popupWidth, Fonts.normal.getHeight() + 4);
            Fonts.normal.drawString(g, this.detailItem.title, this.detailX + 2, this.detailY + 2, 0);
        }
    }

    public final void drawSlots(Graphics g)
    {
        for (int i = 0; i < this.slots.length; ++i)
        {
            Assets.drawBox(g, this.slots[i][0], this.slots[i][1], this.cellSize, this.cellSize, (byte) 1, 3);
        }

        // Offers fill slots in list order: local offers use slots 0 to 3 and remote offers i + 4.
        // Category 3 items get a highlight drawn under their icon.
        for (int i = 0; i < this.localPlayer.trades.size(); ++i)
        {
            Actor item = (Actor) this.localPlayer.trades.get(i);
            if(item.category == 3)
            {
                item.drawHighlight(g, this.slots[i][0] + this.cellSize / 2, this.slots[i][1] + this.cellSize / 2, this.cellSize);
            }
            item.drawIcon(g, this.slots[i][0] + this.cellSize / 2, this.slots[i][1] + this.cellSize / 2, this.cellSize);
        }

        for (int i = 0; i < this.remotePlayer.trades.size(); ++i)
        {
            Actor item = (Actor) this.remotePlayer.trades.get(i);
            if(item.category == 3)
            {
                item.drawHighlight(g, this.slots[i + 4][0] + this.cellSize / 2, this.slots[i + 4][1] + this.cellSize / 2, this.cellSize);
            }
            item.drawIcon(g, this.slots[i + 4][0] + this.cellSize / 2, this.slots[i + 4][1] + this.cellSize / 2, this.cellSize);
        }

        if(this.focusMode == 1)
        {
            for(int i = 0; i < this.slots.length; ++i)
            {
                if(this.selectedIndex == i)
                {
                    g.setColor(0xFFFFFFFF);
                    g.drawRect(this.slots[i][0] + 1 , this.slots[i][1] + 1, this.cellSize - 2, this.cellSize - 2);

                    // The cursor gets a second, inner frame unless lowGraphics is set.
                    if(!Game.lowGraphics)
                    {
                        g.drawRect(this.slots[i][0] + 2, this.slots[i][1] + 2, this.cellSize - 4, this.cellSize - 4);
                    }
                }
            }
        }
    }

    public final void drawEffects(Graphics g)
    {
        if (this.localPlayer.bubble != null) {
            this.localPlayer.bubble.paint(g);
        }
        if (this.remotePlayer.bubble != null) {
            this.remotePlayer.bubble.paint(g);
        }
    }

    public final void drawItemBadge(Graphics g, int x, int y, Actor item) {
        // Only items already in the local offer get the trade icon. The icon loads on first need,
        // and that call draws nothing.
        if (!this.containsItem(item)) {
            return;
        }
        if (Assets.tradeIcon == null) {
            Assets.tradeIcon = ResourceLoader.load("/interface/icontrade2.png");
            return;
        }
        g.drawImage(Assets.tradeIcon, x, y, Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void update()
    {
        super.update();
        this.updateChatBubble(this.localPlayer);
        updateChatBubble(this.remotePlayer);

        // In touch mode the chat button shows only its icon outside the menu; case 8 gives it the
        // caption back.
        if(Game.touchMode && !Game.menu.showing && this.chatButton.caption.length() > 0)
        {
            this.chatButton.caption = "";
        }
    }

    public final void handleInput() {
        boolean moved = false;
        if (this.focusMode == 0) {
            // Left may take the index to -1; refreshSelection() clamps it to the inventory.
            if (Game.isKeyPressed(0)) {
                --selectedIndex;
                Game.releaseKey(0);
                moved = true;
            } else if (Game.isKeyPressed(2)) {
                // Right stays in the row unless at the row's last column or the last item; then
                // the cursor jumps to slot 0. With 4 columns, index 3 has 3 % 4 == 3, so it moves
                // to the slots.
                if (selectedIndex % columns != columns - 1 && selectedIndex < (Player.inventory.size() - 1)) {
                    ++selectedIndex;
                } else {
                    this.focusMode = 1;
                    this.selectedIndex = 0;
                }
                Game.releaseKey(2);
                moved = true;
            } else if (Game.isKeyPressed(1)) {
                if (selectedIndex >= columns) {
                    selectedIndex -= columns;
                }
                Game.releaseKey(1);
                moved = true;
            } else if (Game.isKeyPressed(3)) {
                // Down moves one row only when a full row of items lies below; up only from the
                // second row on.
                if (selectedIndex < Player.inventory.size() - columns) {
                    selectedIndex += columns;
                }
                Game.releaseKey(3);
                moved = true;
            }
        } else if (focusMode == 1) {
            // The slots are a 4-by-2 grid. Left from column 0 returns to the start of the list,
            // and right at column 3 leaves moved false, so nothing is refreshed.
            if (Game.isKeyPressed(0)) {
                if (selectedIndex % 4 == 0) {
                    focusMode = 0;
                    selectedIndex = 0;
                } else {
                    --selectedIndex;
                }
                Game.releaseKey(0);
                moved = true;
            } else if (Game.isKeyPressed(2)) {
                if (selectedIndex % 4 < 3) {
                    ++selectedIndex;
                    moved = true;
                }
                Game.releaseKey(2);
            } else if (Game.isKeyPressed(1)) {
                if (selectedIndex >= 4) {
                    selectedIndex -= 4;
                }
                Game.releaseKey(1);
                moved = true;
            } else if (Game.isKeyPressed(3)) {
                if (selectedIndex < 4) {
                    selectedIndex += 4;
                }
                Game.releaseKey(3);
                moved = true;
            }
        }

        // The selection and commands are rebuilt only when the cursor moved; base input and the
        // pending slot change follow.
        if (moved) {
            this.refreshSelection();
        }
        super.handleInput();
        this.afterInput();
    }


    public final void onFocus()
    {
        // A touch in the list gives it focus; a touch on a slot gives slot focus to that slot. A
        // touch elsewhere keeps the current focus.
        if(!Game.isPointerIn(this.listX, this.panelY, this.listWidth, this.listOffset))
        {
            for(int i = 0; i < this.slots.length; ++i)
            {
                if(Game.isPointerIn(this.slots[i][0], this.slots[i][1], this.cellSize, this.cellSize))
                {
                    this.focusMode = 1;
                    this.selectedIndex = i;
                    this.refreshSelection();
                    break;
                }
            }
        }
        else
        {
            this.focusMode = 0;
        }
        super.onFocus();
    }


    public final void refreshSelection() {
        this.dirty = false;
        this.detailItem = null;

        if (focusMode == 0) {
            // inventory list view
            selectedIndex = Assets.clamp(selectedIndex, Player.inventory.size() - 1, false);
            if(!Game.touchMode)
            {
                scroller.scrollTo((selectedIndex / columns + 1) * cellSize - panelHeight / 2);
            }
        }

        // Commands are rebuilt only for a real index; -1 leaves them as they were.
        if(selectedIndex >= 0)
        {
            setItemList(selectItem());
        }
    }

    public final ObjectList selectItem() {
        ObjectList result = null;
        if (focusMode == 0) {
            // resolve selected inventory item
            Actor obj;
            // A null inventory entry keeps the previous selectedItem. The main button then reads
            // add or remove, depending on whether the item is already offered.
            if ((obj = (Actor) Player.inventory.get(selectedIndex)) != null) {
                selectedItem = obj;
            }
            if (selectedItem != null) {
                this.mainButton.caption = Strings.addItemLabel;
                if (this.containsItem(selectedItem)) {
                    this.mainButton.caption = Strings.removeItemLabel;
                }
                result = getOptionButtons();
            }
        }
        else if(focusMode == 1) {
            // choose item from trade slots
            selectedItem = null;
            if (selectedIndex < 4) {
                // selected from local trade side
                Actor obj;
                if (selectedIndex < localPlayer.trades.size() && (obj = (Actor) localPlayer.trades.get(selectedIndex)) != null) {
                    selectedItem = obj;
                }
            } else {
                // selected from remote trade side
                Actor obj;
                if (selectedIndex < 8 && selectedIndex - 4 < remotePlayer.trades.size() && (obj = (Actor) remotePlayer.trades.get(selectedIndex - 4)) != null) {
                    selectedItem = obj;
                }
            }
        }
        return result;
    }

    public final void setItemList(ObjectList opt) {
        // All item commands and buttons are cleared first, so only the new options and the fixed
        // buttons remain.
        this.rightCommand = null;
        this.centerCommand = null;
        this.buttons.removeAllElements();
        if(opt != null)
        {
            if(Game.touchMode)
            {
                // In touch mode the option list itself becomes the button list, and its first two
                // entries are turned into soft keys 1 and 2.
                this.buttons = opt;
                for(int i = 0; i < this.buttons.size(); i++)
                {
                    Button b = (Button) this.buttons.get(i);
                    if(i == 0)
                    {
                        b = Assets.toSoftKey(b, 1);
                    }
                    if(i == 1)
                    {
                        Assets.toSoftKey(b, 2);
                    }
                }
            }
            else
            {
                for(int i = 0; i < opt.size(); i++)
                {
                    Button b = (Button) opt.get(i);
                    if(i == 0)
                    {
                        this.centerCommand = b;
                    }
                    if(i == 1)
                    {
                        this.rightCommand = b;
                    }
                }
            }
        }

        // Touch mode then adds close and chat plus the trade-state buttons; without touch, the
        // soft keys become close and menu.
        if(Game.touchMode)
        {
            this.buttons.add(this.backButton);
            this.buttons.add(this.chatButton);
            if(this.localPlayer.tradeState == 0)
            {
                this.buttons.add(this.lockButton);
                this.buttons.add(this.goldButton);
            }
            else if(this.localPlayer.tradeState == 1)
            {
                this.buttons.add(this.confirmButton);
                this.buttons.add(this.cancelButton);
            }
            else if(this.localPlayer.tradeState == 2)
            {
                this.buttons.add(this.cancelButton);
            }
        }
        else
        {
            this.leftCommand = this.backButton;
            this.rightCommand = this.menuButton;
        }
        refreshButtonStates();
    }

    public final boolean canTrade(short gfxId, byte x)
    {
        return false;
    }

    public final void reset()
    {
        this.dirty = false;
        this.refreshSelection();
    }

    public final void onBack()
    {
    }

    /**
     * Matching is by itemId and category, so two inventory stacks with the same pair both count as
     * offered.
     */
    private boolean containsItem(Actor actor) {
        for (int i = 0; i < this.localPlayer.trades.size(); ++i) {
            Actor other = (Actor) this.localPlayer.trades.get(i);
            if (other.itemId == actor.itemId && other.category == actor.category) {
                return true;
            }
        }
        return false;
    }

    public final void showMainButtons() {
        // Everything but the close button is removed; the index steps back after each removal so
        // no button is skipped.
        for (int i = 0; i < buttons.size(); ++i) {
            Button b = (Button) buttons.get(i);

            if (b == this.backButton) {
                continue;
            }
            buttons.remove(b);
            --i;
        }

        // Confirm and cancel sit side by side, centred under the slot area.
        this.confirmButton.place(this.panelX + this.listWidth + (this.panelWidth - this.listWidth) / 2 - Button.defaultWidth / 2 - 1, this.baseY + this.panelHeight - Button.defaultHeight / 2 - 5, null, this.confirmButton.caption);
        this.cancelButton.place(this.panelX + this.listWidth + (this.panelWidth - this.listWidth) / 2 + Button.defaultWidth / 2 + 1, this.baseY + this.panelHeight - Button.defaultHeight / 2 - 5, null, this.cancelButton.caption);
        buttons.add(this.confirmButton);
        buttons.add(this.cancelButton);
        if (Game.touchMode) {
            buttons.add(this.chatButton);
        }

        refreshButtonStates();
    }

    public final void showConfirmButtons() {
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button b = (Button) buttons.get(i);
            if (b == this.backButton) {
                continue;
            }
            buttons.remove(b);
            --i;
        }

        // Cancel alone is centred under the slot area.
        this.cancelButton.place(this.panelX + this.listWidth + (this.panelWidth - this.listWidth) / 2, baseY + this.panelHeight - Button.defaultHeight / 2 - 5, null, this.cancelButton.caption);
        this.buttons.add(this.cancelButton);
        if (Game.touchMode) {
            this.buttons.add(this.chatButton);
        }

        this.refreshButtonStates();
    }

    private void updateChatBubble(Fighter player)
    {
        // A pending chat line is used once: the bubble is created if needed and filled with the
        // line, then the line is cleared.
        if(player.pendingChat != null)
        {
            if(player.bubble == null)
            {
                player.bubble = new SpeechBubble();
            }

            player.bubble.setText(player.pendingChat, true);

            if(player == this.localPlayer)
            {
                // The bubble's centre is half its text width right of slotX and 5 pixels above
                // that side's name line.
                player.bubble.setPosition(this.slotX + Fonts.normal.getWidth(player.bubble.text) / 2, this.slotPos[0][1] - 5);
            }
            else
            {
                player.bubble.setPosition(this.slotX + Fonts.normal.getWidth(player.bubble.text) / 2, this.slotPos[2][1] - 5);
            }
            player.pendingChat = null;
        }

        // A finished bubble is dropped, so drawEffects() skips it.
        if(player.bubble != null && player.bubble.isDone())
        {
            player.bubble = null;
        }
    }

    /**
     * A change to the shared slots (dirty) is shown once the keys were read.
     */
    private void afterInput()
    {
        if(this.dirty)
        {
            this.reset();
        }
    }

    private void showItemDetails(Actor item, int x, int y)
    {
        this.detailItem = item;
        this.detailX = x;
        this.detailY = y;
    }

    public final void showSelectedInfo()
    {
        if(this.focusMode == 0)
        {
            // In list focus the box goes just under the selected row, at the list's left edge.
            this.showItemDetails(this.selectedItem, this.listX, this.panelY + (this.selectedIndex / this.columns + 1) * this.cellSize - this.scroller.offset + 4);
            return;
        }
        if(this.focusMode == 1 && this.selectedItem != null)
        {
            // In slot focus the box is right-aligned to the list's edge at the chosen slot row's
            // height, and only for a filled slot.
            this.showItemDetails(this.selectedItem, this.listX + this.listWidth - this.selectedItem.popupWidth, this.panelY + 15 + this.selectedIndex / 4 * (30 + this.cellSize) + 4);
        }
    }

    public final void drawStackMark(Graphics g, Actor item, int x, int y)
    {
        // Any non-zero stackLimit draws a cellSize square from the top left of stackIcon, centred
        // on the cell.
        if(item.stackLimit != 0)
        {
            g.drawRegion(Assets.stackIcon, 0, 0, this.cellSize, this.cellSize, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }

    /** The commands on a chosen inventory item: add (or take back) the item, and its menu. */
    public final ObjectList getOptionButtons() {
        // A fresh list on each call, since setItemList() in touch mode keeps it as the button list
        // and appends to it.
        ObjectList options = new ObjectList();
        options.add(this.mainButton);
        options.add(this.menuButton);
        return options;
    }
}
