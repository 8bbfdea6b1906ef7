/*
 * Singleton side menu that slides in and out. init builds one MenuItem per menuTable row that
 * passes its visibility test, sizes a Scroller and shows the screen. Each update slides the strip
 * in by scrollSpeed and handles pointer and scrolling; once closing is set it slides the strip
 * back out and then turns the screen inactive. Pressing an item by key or pointer deactivates the
 * screen at once, without the slide-out.
 */
package game8;

public final class ItemMenu extends Screen2 {

    private static ItemMenu instance;
    public static SpriteFrame[] sprites;
    public static ImageLoader background;
    public static ImageLoader cursor;
    private Scroller scroller;
    private boolean closing = false;
    /**
     * Pixels per update; from -40 a step of 10 reaches exactly 0, but a step that does not divide
     * 40 would overshoot past 0, because update only stops adding once offsetX is no longer
     * negative.
     */
    private int scrollSpeed = 10;
    private int offsetX;
    //label index, icon index
    private static int[][] menuTable;
    //main color, dark color	full part
    private int[] colors = {0xff8f4500, 0xffffffff, 0xffffffff, 0xffffeb10};

    static {
        Static.regClass(31);
        cinitclone();
    }

    public ItemMenu() {
    }

    /**
     * Each row is {label index, sprite index}; the label index also becomes the MenuItem id and is
     * what the visibility test in init checks.
     */
    public static void cinitclone() {
        menuTable = new int[][]{
            new int[2],
            {12, 12},
            {7, 7},
            {2, 2},
            {13, 13},
            {3, 3},
            {5, 5},
            {6, 6},
            {9, 8},
            {11, 11},
            {8, 9}
        };
    }

    public static ItemMenu getInstance() {
        if (instance == null) {
            instance = new ItemMenu();
        }
        return instance;
    }

    public final void init() {
        reset();
        closing = false;
        button = new MenuItem("", -1, this);
        if (Game.isPointer()) {
            selected = 0;
        } else {
            selected = -1;
        }
        items = new ObjectList();
        for (int i = 0; i < menuTable.length; i++) {
            // Labels 0-5, 7, 8, 9, 11, 12 and 13 always appear; 6 appears only with a non-empty
            // party, and 10 only while the player has a chat target.
            if (menuTable[i][0] <= 5
                    || (menuTable[i][0] == 6 && Player.party.size() > 0)
                    || menuTable[i][0] == 7
                    || menuTable[i][0] == 8
                    || menuTable[i][0] == 9
                    || menuTable[i][0] == 12
                    || menuTable[i][0] == 11
                    || (menuTable[i][0] == 10 && GameScreen.player.chatTarget != null)
                    || menuTable[i][0] == 13) {
                MenuItem item = new MenuItem(menuTable[i][0] >= 0 && menuTable[i][0] < Strings.labels.length ? Strings.labels[menuTable[i][0]] : Strings.defaultLabel, menuTable[i][0], this);
                item.setSprite(sprites[menuTable[i][1]]);
                items.add(item);
            }
        }
        slotWidth = 60;
        offsetX = -slotWidth + 20;
        slotHeight = 50;
        originX = 0;
        if (Game.hasSidePanel) {
            originX = 30;
        }
        originY = 0;
        // Last argument is the full list height (items × 50) minus Display.width, e.g. 10 items
        // give 500 - Display.width.
        scroller = new Scroller(originX, originY, slotHeight, Display.width, 0, 0, items.size() * slotHeight - Display.width, true);
        layout();
        active = true;
        Game.showScreen(getInstance());
        focusButton = button;
    }

    /**
     * Ids 0 and 3 open a two-entry list of screen menu items, -1 starts the slide-out, other
     * listed ids press one Game.screen item, and unknown ids do nothing.
     */
    public final void onCommand(int command, int targetId) {
        switch (command) {
            case -1:
                closing = true;
                break;
            case 0:
                ObjectList uMail = new ObjectList();
                uMail.add(Game.screen.menuMail);
                uMail.add(Game.screen.menuProfile);
                Game.screenManager.showList(uMail, 2, Strings.titleMain);
                break;
            case 1:
                Game.screen.menuProfile.press();
                break;
            case 2:
                Game.screen.menuShop.press();
                break;
            case 3:
                ObjectList uOptions = new ObjectList();
                uOptions.add(Game.screen.menuUse);
                uOptions.add(Game.screen.menuDrop);
                Game.screenManager.showList(uOptions, 2, Strings.titleSecond);
                break;
            case 4:
                Game.screen.menuDrop.press();
                break;
            case 5:
                Game.screen.menuTouchType.press();
                break;
            case 6:
                Game.screen.menuMission.press();
                break;
            case 7:
                Game.screen.menuLockChat.press();
                break;
            case 8:
                Game.screen.menuBag.press();
                break;
            case 9:
                Game.screen.menuRecruit.press();
                break;
            case 10:
                Game.screen.menuGift.press();
                break;
            case 11:
                Game.screen.menuTitle.press();
                break;
            case 12:
                Game.screen.menuLock.press();
                break;
            case 13:
                Game.screen.menuLeave.press();
                break;
            default:
                break;
        }
    }

    public final void render(Graphics g) {
        Game.drawBackground(g);
        int startX = originX + offsetX;
        for (int j = 0; j <= Display.width / slotWidth; j++) {
            g.drawImage(background, startX, j * slotWidth, 0);
        }
        if (Game.hasSidePanel) {
            for (int j = 0; j <= Display.width / slotWidth; j++) {
                g.drawImage(background, startX - 60, j * slotWidth, 0);
            }
        }
        int animY = 0;
        // animY is 0 once the slide has settled and 1 while it moves; it selects the 24-pixel
        // cursor frame row and the colour pair, colors[0..1] when settled and colors[2..3] while
        // sliding.
        if (offsetX != 0) {
            animY = 1;
        }
        g.drawRegion(cursor, 0, 24 * animY, 13, 24, 0, startX + slotWidth, Display.width / 2 - 12, 0);
        g.setColor(colors[animY << 1]);
        g.fillRect(startX + slotWidth + 1, 0, 1, Display.width / 2 - 12);
        g.fillRect(startX + slotWidth + 1, Display.width / 2 + 12, 1, Display.width / 2 - 12);
        g.setColor(colors[(animY << 1) + 1]);
        g.fillRect(startX + slotWidth, 0, 1, Display.width / 2 - 11);
        g.fillRect(startX + slotWidth, Display.width / 2 + 11, 1, Display.width / 2 - 11);
        g.translate(0, -scroller.offset);
        for (int t = 0; t < items.size(); t++) {
            MenuItem item = (MenuItem) items.get(t);
            int state = 0;
            if (selected == t) {
                state = 1;
            }
            item.render(g, startX + slotWidth / 2, originY + slotHeight / 2 + t * slotHeight - 5, (byte) state);
            Hud.font.drawText(g, item.label, startX + slotWidth / 2, originY + slotHeight / 2 + 7 + t * slotHeight, 2);
        }
    }

    public final void update() {
        if (!closing) {
            // Slide-in from -40 takes four updates; slide-out from 0 needs seven, until offsetX
            // reaches -70, which is below -60.
            if (offsetX < 0) {
                offsetX += scrollSpeed;
            }
            scroller.update();
            updateCursor();
        } else {
            offsetX -= scrollSpeed;
            if (offsetX < -slotWidth) {
                active = false;
            }
        }
    }

    public final void updateCursor() {
        if (Game.pointerPressed) {
            // A press outside the list rect closes the menu; inside, the row comes from the
            // scrolled Y, e.g. offset 30 and pointerY 120 give row (30 + 120) / 50 = 3.
            if (!Game.isPointerIn(originX, originY, slotHeight, Display.width)) {
                closing = true;
            } else {
                int i = (scroller.offset + Game.pointerY) / slotHeight;
                if (i >= 0 && i < items.size()) {
                    MenuItem item = (MenuItem) items.get(i);
                    item.press();
                    active = false;
                }
            }
        }
        scroller.handlePointer();
        super.updateCursor();
    }

    public final void handleInput() {
        int selected_tmp = selected;
        if (Game.isKeyDown(0) || Game.isKeyDown(1)) {
            selected--;
            Game.consumeKey(0);
            Game.consumeKey(1);
        } else if (Game.isKeyDown(2) || Game.isKeyDown(3)) {
            selected++;
            Game.consumeKey(2);
            Game.consumeKey(3);
        }
        selected = BaseHandler.clampIndex(selected, items.size() - 1, false);
        if (Game.keyPressed[5]) {
            Game.clearKey(5);
            if (selected < items.size() && selected >= 0) {
                ((MenuItem) items.get(selected)).press();
                active = false;
            }
        }
        // On pointer devices a changed selection scrolls so the slot's lower edge sits at
        // mid-screen, e.g. selected 4 scrolls to 250 - Display.width / 2.
        if (selected_tmp != selected && Game.isPointer()) {
            scroller.scrollTo((selected + 1) * slotHeight - Display.width / 2);
        }
        processInput();
    }

    /**
     * After this, getInstance builds a fresh menu, but init needs cinitclone to have run again
     * first because menuTable is null.
     */
    public static void clears() {
        instance = null;
        sprites = null;
        background = null;
        cursor = null;
        menuTable = null;
    }
}
