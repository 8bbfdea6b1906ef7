/*
 * Shows the singleton side menu that slides in from the left and triggers game-screen buttons.
 * init builds one button per allowed menuTable row, sets the layout and scroller, and makes the
 * menu the current screen. tick slides the column in by slideSpeed until slideOffset reaches 0,
 * then steps the scroller and handles taps. Once closing, it slides out and sets running false.
 * Touch taps, keys, and onOption tags all end by activating one button.
 */
package game9;

public final class TitleMenu extends Widget {

    private static TitleMenu instance;

    public static Animation[] sprites;
    public static ResourceLoader background;
    public static ResourceLoader cursorImage;

    private ScrollState scroller;
    private boolean closing;
    private int slideSpeed;
    private int slideOffset;

    /**
     * Each row is {label tag, sprite index}. The tag picks the label from Texts.text_name and is
     * passed to MenuItem2, and the second value picks the icon from sprites.
     */
    private static int[][] menuTable;

    private int[] colors;

    static {
        Static.regClass(31);
        cinitclone();
    }

    public TitleMenu() {
        closing = false;
        slideSpeed = 10;
        // Read in pairs at gray << 1: indexes 0 and 1 while the column sits still, and 2 and 3
        // while it is sliding.
        colors = new int[]{0xFF8F4500, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFEB10};
    }

    public static void cinitclone() {
        menuTable = new int[][]{{0, 0}, {12, 12}, {7, 7}, {2, 2},
            {13, 13}, {3, 3}, {5, 5}, {6, 6},
            {9, 8}, {11, 11}, {8, 9}};
    }

    public static TitleMenu getInstance() {
        if (instance == null) {
            instance = new TitleMenu();
        }
        return instance;
    }

    public final void init() {
        reset();
        closing = false;
        rootItem = new MenuItem2("", -1, this);
        // Touch starts with the first item selected; key input starts with none (-1).
        if (App.isTouch()) {
            selected = 0;
        } else {
            selected = -1;
        }
        items = new ObjectList();
        for (int i = 0; i < menuTable.length; i++) {
            // Tags up to 5 and tags 7, 8, 9, 11, 12 and 13 always show. Tag 6 needs a non-empty
            // party list and tag 10 needs the player to be in a party.
            if (menuTable[i][0] <= 5 || (menuTable[i][0] == 6 && Player.partyList.size() > 0) || menuTable[i][0] == 7 || menuTable[i][0] == 8 || menuTable[i][0] == 9 || menuTable[i][0] == 12 || menuTable[i][0] == 11 || (menuTable[i][0] == 10 && GameScreen.player.party != null) || menuTable[i][0] == 13) {
                MenuItem2 button = new MenuItem2(menuTable[i][0] >= 0 && menuTable[i][0] < Texts.text_name.length ? Texts.text_name[menuTable[i][0]] : Texts.text_name_default, menuTable[i][0], this);
                button.setIcon(sprites[menuTable[i][1]]);
                items.add(button);
            }
        }
        cellSize = 60;
        // Starts 40 left of its rest position. At slideSpeed 10 it reaches 0 after four ticks.
        slideOffset = -40;
        itemHeight = 50;
        startX = 0;
        if (App.wideLayout) {
            startX = 30;
        }
        startY = 0;
        // The scroll range ends at items × itemHeight − screenWidth. For example, 11 items of 50
        // on a screenWidth of 320 give 230.
        scroller = new ScrollState(startX, startY, itemHeight, Display.screenWidth, 0, 0, items.size() * itemHeight - Display.screenWidth, true);
        layout();
        running = true;
        App.setScreen(getInstance());
        focusItem = rootItem;
    }

    /**
     * Tag -1 starts the slide-out. Tags 0 and 3 open a two-button submenu with a tip text. Every
     * other listed tag activates one game-screen button, and unknown tags do nothing.
     */
    public final void onOption(int optionTag, int optionValue) {
        ObjectList friends;
        switch (optionTag) {
            case -1:
                closing = true;
                break;
            case 0:
                friends = new ObjectList();
                friends.add(App.gameScreen.btnAchieve);
                friends.add(App.gameScreen.btnTask);
                App.menuHost.show(friends, 2, Texts.text_menu_tip2);
                break;
            case 1:
                App.gameScreen.btnTask.activate();
                break;
            case 2:
                App.gameScreen.btnFriends.activate();
                break;
            case 3:
                friends = new ObjectList();
                friends.add(App.gameScreen.btnAttack);
                friends.add(App.gameScreen.btnSkill);
                App.menuHost.show(friends, 2, Texts.text_menu_tip1);
                break;
            case 4:
                App.gameScreen.btnSkill.activate();
                break;
            case 5:
                App.gameScreen.btnSetting.activate();
                break;
            case 6:
                App.gameScreen.btnRank.activate();
                break;
            case 7:
                App.gameScreen.btnPartyLeave.activate();
                break;
            case 8:
                App.gameScreen.btnReward.activate();
                break;
            case 9:
                App.gameScreen.btnMap.activate();
                break;
            case 10:
                App.gameScreen.btnRanking.activate();
                break;
            case 11:
                App.gameScreen.btnLabel.activate();
                break;
            case 12:
                App.gameScreen.btnPlayerInfo.activate();
                break;
            case 13:
                App.gameScreen.btnPayment.activate();
                break;
        }
    }

    public final void render(Canvas g) {
        App.drawBackground(g);
        //Draw background
        int offset = startX + slideOffset;
        // Tiles the background down the column every cellSize. The extra iteration covers a
        // partial tile at the bottom.
        for (int y = 0; y <= Display.screenWidth / cellSize; y++) {
            g.drawImage(background, offset, y * cellSize, 0);
        }
        if (App.wideLayout) {
            for (int y = 0; y <= Display.screenWidth / cellSize; y++) {
                g.drawImage(background, offset - 60, y * cellSize, 0);
            }
        }
        //Draw cursor
        int gray = 0;
        if (slideOffset != 0) {
            gray = 1;
        }
        // A 13×24 cursor frame is drawn at the column's right edge, centred on screenWidth / 2.
        // Row gray picks the sliding or resting frame, and the two-pixel edge lines above and
        // below it leave a gap around the cursor.
        g.drawRegion(cursorImage, 0, gray * 24, 13, 24, 0, offset + cellSize, Display.screenWidth / 2 - 12, 0);
        g.setColor(colors[gray << 1]);
        g.fillRect(offset + cellSize + 1, 0, 1, Display.screenWidth / 2 - 12);
        g.fillRect(offset + cellSize + 1, Display.screenWidth / 2 + 12, 1, Display.screenWidth / 2 - 12);
        g.setColor(colors[(gray << 1) + 1]);
        g.fillRect(offset + cellSize, 0, 1, Display.screenWidth / 2 - 11);
        g.fillRect(offset + cellSize, Display.screenWidth / 2 + 11, 1, Display.screenWidth / 2 - 11);
        // Everything after this point is shifted up by the scroll position, so item rows scroll
        // while the background and cursor stay fixed.
        g.translate(0, -scroller.position);
        //Draw content
        for (int k = 0; k < items.size(); k++) {
            MenuItem2 button = (MenuItem2) items.get(k);
            byte flag = 0;
            if (selected == k) {
                flag = 1;
            }
            // Row k is centred at startY + 25 + k × 50 − 5 with the default height of 50. Its
            // label is drawn 12 below that centre.
            button.draw(g, offset + cellSize / 2, startY + itemHeight / 2 + k * itemHeight - 5, flag);
            ChatWindow.font.drawString(g, button.label, offset + cellSize / 2, startY + itemHeight / 2 + 7 + k * itemHeight, 2);
        }
    }

    public final void tick() {
        if (!closing) {
            if (slideOffset < 0) {
                slideOffset += slideSpeed;
            }
            scroller.step();
            updateSelection();
        } else {
            slideOffset -= slideSpeed;
            // Sliding out from 0 at 10 per tick passes -60 on the seventh tick (-70), which ends
            // the menu.
            if (slideOffset < -cellSize) {
                running = false;
            }
        }
    }

    /**
     * A press outside the column closes the menu. A press inside picks the row at (scroll position
     * + pointerY) / itemHeight; for example, position 30 and pointerY 120 give row 3, which is
     * activated at once.
     */
    public final void updateSelection() {
        if (App.pointerDown) {
            if (!App.pointInRect(startX, startY, itemHeight, Display.screenWidth)) {
                closing = true;
            } else {
                int index = (scroller.position + App.pointerY) / itemHeight;
                if (index >= 0 && index < items.size()) {
                    MenuItem2 button = (MenuItem2) items.get(index);
                    button.activate();
                    running = false;
                }
            }
        }
        scroller.settle();
        super.updateSelection();
    }

    public final void handleInput() {
        int oldSelection = selected;
        // keys 0 and 1 move the selection back, keys 2 and 3 move it forward
        if (App.isKeyDown(0) || App.isKeyDown(1)) {
            selected--;
            App.consumeKey(0);
            App.consumeKey(1);
        } else if (App.isKeyDown(2) || App.isKeyDown(3)) {
            selected++;
            App.consumeKey(2);
            App.consumeKey(3);
        }
        // Keeps the selection inside the item list after the key step.
        selected = BaseHandler.clamp(selected, items.size() - 1, false);
        if (App.keyPressed[5]) {
            App.clearKey(5);
            if (selected < items.size() && selected >= 0) {
                MenuItem2 button = (MenuItem2) items.get(selected);
                button.activate();
                running = false;
            }
        }
        if (oldSelection != selected && App.isTouch()) {
            // On touch, the scroller re-centres so the newly selected row sits near mid-screen:
            // target = (selected + 1) × itemHeight − screenWidth / 2.
            scroller.setTarget((selected + 1) * itemHeight - Display.screenWidth / 2);
        }
        finishInput();
    }

    public static void clears() {
        // Drops the singleton and the shared images. cinitclone must rebuild menuTable before the
        // next init.
        instance = null;
        sprites = null;
        background = null;
        cursorImage = null;
        menuTable = null;
    }
}
