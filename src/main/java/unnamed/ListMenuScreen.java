/*
 * Shows a singleton menu as a column of icon-and-label entries that slides in from the left edge
 * and slides back out before deactivating. On entry, rows of (menu id, icon index) in itemTypes
 * become Attribute items, with some ids filtered by game state. Those items feed the ScrollBar
 * range and the layout. Each update animates the slide, then reads pointer or key input to
 * activate an entry. handleKey switches on the same numbers used as menu ids, plus -1, which
 * matches the back button's id, to open the matching sub-menu on GameCanvas.battle.
 */
package unnamed;

/**
 * Slide-in list menu screen
 */
public final class ListMenuScreen extends Widget {
    /**
     * Created lazily by getInstance and dropped by clears.
     */
    private static ListMenuScreen instance;
    
    public static ResourceLoader backgroundImage;
    public static ResourceLoader cursorImage;
    /**
     * Indexed by the second column of itemTypes, so it must be filled before enter runs.
     */
    public static Sprite[] icons;
    
    private boolean closing = false;
    private int scrollSpeed = 10;
    private ScrollBar scroller;
    /**
     * Horizontal slide position: -40 on entry, rising to 0 while opening and falling while
     * closing.
     */
    private int scrollOffset;
    
    /**
     * Two pairs of colours: indices 0 and 1 while the menu is at rest, 2 and 3 while it is
     * sliding.
     */
    private int[] colors = { 
        0xff8f4500,
        0xffffffff,
        0xffffffff,
        0xffffeb10
    };
    
    // Menu entries: menu id, icon index
    private static int[][] itemTypes;
    
    static {
        Static.regClass(31);
        cinitclone();
    }
    
    /**
     * Also the only code shown that refills itemTypes, so it must run again after clears before
     * enter is used.
     */
    public static void cinitclone() {
        itemTypes = new int[][] {
            {0, 0},
            {12, 12},
            {7, 7},
            {2, 2},
            {13, 13},
            {3, 3},
            {5, 5},
            {6, 6},
            {9, 8},
            {11, 11},
            {8, 9},
        };
    }
    
    public static ListMenuScreen getInstance() {
        if (instance == null) {
            instance = new ListMenuScreen();
        }
        return instance;
    }
    
    public void enter() {
        reset();
        closing = false;
        // Given id -1, the same value handleKey treats as back, and later stored as backTarget.
        backButton = new Attribute("", -1, this);
        
        if (GameCanvas.isKeyMode()) {
            // Pointer mode starts with no highlighted row.
            selected = 0;
        } else {
            selected = -1;
        }
        
        items = new ObjectList();
        
        for (int i = 0; i < itemTypes.length; i++) {
            boolean allowed = false;
            
            // Ids up to 5 are always shown; id 6 only with a non-empty party; id 10 only while the
            // local player has a ride. With the current table and an empty party, 10 of the 11
            // rows appear.
            if (itemTypes[i][0] <= 5) {
                allowed = true;
            }
            if (itemTypes[i][0] == 6) {
                allowed = allowed || (Player2.party.size() > 0);
            }
            if (itemTypes[i][0] == 7 || itemTypes[i][0] == 8 || itemTypes[i][0] == 9 || 
                itemTypes[i][0] == 12 ||
                itemTypes[i][0] == 11 ||
                (itemTypes[i][0] == 10 && GameScreen.localPlayer.ride != null) ||
                itemTypes[i][0] == 13) {
                allowed = true;
            }
            
            if (allowed) {
                // Ids outside the bounds of itemTypeNames fall back to the default label rather
                // than throwing.
                Attribute item = new Attribute(
                    itemTypes[i][0] >= 0 && itemTypes[i][0] < Strings.itemTypeNames.length ? 
                        Strings.itemTypeNames[itemTypes[i][0]] : Strings.defaultLabel, 
                    itemTypes[i][0], 
                    this
                );
                // The icon index can differ from the id; ids 9 and 8 use icons 8 and 9.
                item.setIcon(icons[itemTypes[i][1]]);
                items.add(item);
            }
        }
        
        itemWidth = 60;
        // Four updates at scrollSpeed 10 bring this to 0.
        scrollOffset = -40;
        itemHeight = 50;
        originX = 0;
        
        if (GameCanvas.hasSidebar) {
            originX = 30;
        }
        originY = 0;
        
        // Scroll range is the total list height minus the screen height. For example, 11 items of
        // 50 px on a 320 px screen give 230.
        scroller = new ScrollBar(originX, originY, itemHeight, 
            Config.scaledHeight, 0, 0, 
            items.size() * itemHeight - Config.scaledHeight, true);
        
        layout();
        active = true;
        // Pushes the singleton, which is this object when the screen was reached through
        // getInstance.
        GameCanvas.pushScreen(getInstance());
        backTarget = backButton;
    }
    
    public void handleKey(int key, int value) {
        switch (key) {
            case -1:  // Back
                closing = true;
                break;
                
            // Ids 0 and 3 open a two-choice notice instead of a single sub-menu.
            case 0: {
                ObjectList submenu = new ObjectList();
                submenu.add(GameCanvas.battle.potionMenu);
                submenu.add(GameCanvas.battle.questMenu);
                GameCanvas.notice.show(submenu, 2, Strings.cmdUse);
                break;
            }
                
            case 1:
                GameCanvas.battle.questMenu.open();
                break;
                
            case 2:
                GameCanvas.battle.skillMenu.open();
                break;
                
            case 3: {
                ObjectList equipSub = new ObjectList();
                equipSub.add(GameCanvas.battle.statMenu);
                equipSub.add(GameCanvas.battle.saveMenu);
                GameCanvas.notice.show(equipSub, 2, Strings.cmdEquip);
                break;
            }
                
            case 4:
                GameCanvas.battle.saveMenu.open();
                break;
                
            case 5:
                GameCanvas.battle.mapMenu.open();
                break;
                
            case 6:
                GameCanvas.battle.optionMenu.open();
                break;
                
            case 7:
                GameCanvas.battle.partyMenu.open();
                break;
                
            case 8:
                GameCanvas.battle.chatMenu.open();
                break;
                
            case 9:
                GameCanvas.battle.friendMenu.open();
                break;
                
            case 10:
                GameCanvas.battle.rideMenu.open();
                break;
                
            case 11:
                GameCanvas.battle.shopMenu.open();
                break;
                
            case 12:
                GameCanvas.battle.exitMenu.open();
                break;
                
            case 13:
                GameCanvas.battle.helpMenu.open();
                break;
        }
    }
    
    public void paint(Canvas g) {
        GameCanvas.drawBackground(g);
        
        // Background tiles are stacked every itemWidth pixels, with one extra tile to cover the
        // remainder. A 320 px screen gets 320/60 + 1 = 6 tiles.
        int x = originX + scrollOffset;
        int i;
        
        // Draw background pattern
        for (i = 0; i <= Config.scaledHeight / itemWidth; i++) {
            g.drawImage(backgroundImage, x, i * itemWidth, 0);
        }
        
        if (GameCanvas.hasSidebar) {
            for (i = 0; i <= Config.scaledHeight / itemWidth; i++) {
                g.drawImage(backgroundImage, x - 60, i * itemWidth, 0);
            }
        }
        
        int colorIdx = 0;
        // While sliding, the lower 24 px frame of the cursor sprite is used, along with the second
        // colour pair.
        if (scrollOffset != 0) {
            colorIdx = 1;
        }
        
        // Draw cursor
        g.drawRegion(cursorImage, 0, colorIdx * 24, 13, 24, 0, 
            x + itemWidth, Config.scaledHeight / 2 - 12, 0);
        
        // Draw accent lines
        g.setColor(colors[colorIdx << 1]);
        // Two-pixel accent lines run the full height and break around the 24 px cursor centred on
        // the screen; the inner line's gap is 2 px narrower.
        g.fillRect(x + itemWidth + 1, 0, 1, Config.scaledHeight / 2 - 12);
        g.fillRect(x + itemWidth + 1, Config.scaledHeight / 2 + 12, 1, Config.scaledHeight / 2 - 12);
        g.setColor(colors[(colorIdx << 1) + 1]);
        g.fillRect(x + itemWidth, 0, 1, Config.scaledHeight / 2 - 11);
        g.fillRect(x + itemWidth, Config.scaledHeight / 2 + 11, 1, Config.scaledHeight / 2 - 11);
        
        // Draw menu items
        g.translate(0, -scroller.offset);
        
        for (i = 0; i < items.size(); i++) {
            Attribute item = (Attribute) items.get(i);
            boolean highlighted = (selected == i);
            int flags = 0;
            if (highlighted) {
                flags = 1;
            }
            
            // The icon is drawn 5 px above the row centre and the label 7 px below it, in content
            // space shifted by the scroller offset.
            item.draw(g, x + itemWidth / 2, 
                originY + itemHeight / 2 + i * itemHeight - 5, (byte) flags);
            
            Icons.font.draw(g, item.label, x + itemWidth / 2, 
                originY + itemHeight / 2 + 7 + i * itemHeight, 2);
        }
    }
    
    public void update() {
        if (!closing) {
            // Opening stops at exactly 0 because -40 is a multiple of scrollSpeed.
            if (scrollOffset < 0) {
                scrollOffset += scrollSpeed;
            }
            scroller.animate();
            updateScroll();
        } else {
            scrollOffset -= scrollSpeed;
            // Starting from 0, this takes seven updates (reaching -70) before the screen
            // deactivates.
            if (scrollOffset < -itemWidth) {
                active = false;
            }
        }
    }
    
    public void updateScroll() {
        if (GameCanvas.pointerDown) {
            // A press outside the menu column starts the slide-out instead of selecting anything.
            if (!GameCanvas.isPointerIn(originX, originY, itemHeight, Config.scaledHeight)) {
                closing = true;
            } else {
                // The press is mapped into content space. For example, scroller offset 100 and
                // pointer offset 30 give 130/50 = row 2.
                int index = (scroller.offset + GameCanvas.pointerOffset) / itemHeight;
                
                if (index >= 0 && index < items.size()) {
                    Attribute item = (Attribute) items.get(index);
                    item.activate();
                    active = false;
                }
            }
        }
        
        scroller.update();
        super.updateScroll();
    }
    
    public void handleSelection() {
        int previousSelection = selected;
        
        // Both keys of a pair are consumed together, so either one moves the selection by only one
        // step per update.
        if (GameCanvas.isKeyHeld(0) || GameCanvas.isKeyHeld(1)) {
            selected--;
            GameCanvas.consumeKey(0);
            GameCanvas.consumeKey(1);
        } else if (GameCanvas.isKeyHeld(2) || GameCanvas.isKeyHeld(3)) {
            selected++;
            GameCanvas.consumeKey(2);
            GameCanvas.consumeKey(3);
        }
        
        selected = BaseCanvas.clampIndex(selected, items.size() - 1, false);
        
        // Activating an entry ends this screen immediately without the slide-out animation.
        if (GameCanvas.keyPressed[5]) {
            GameCanvas.clearKey(5);
            
            if (selected < items.size() && selected >= 0) {
                Attribute item = (Attribute) items.get(selected);
                item.activate();
                active = false;
            }
        }
        
        if (previousSelection != selected && GameCanvas.isKeyMode()) {
            // Centres the selected row. For example, selection 3 on a 320 px screen scrolls to
            // 4*50 - 160 = 40.
            scroller.scrollTo((selected + 1) * itemHeight - Config.scaledHeight / 2);
        }
        
        flushInput();
    }
    
    /**
     * Clear static data
     */
    public static void clears() {
        instance = null;
        icons = null;
        backgroundImage = null;
        cursorImage = null;
        // The entry table is cleared too, so enter needs cinitclone to run again afterwards.
        itemTypes = null;
    }
}
