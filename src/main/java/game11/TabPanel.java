/*
 * A four-tab panel built from a FriendInfo: an event log with an input field, a member list, a
 * scrolling profile and a page list, all sharing one content rectangle centred on screen. The
 * constructor computes the geometry once, copies it into each tab and hands each tab its data list
 * from the FriendInfo. selectTab sets selectedTab and resets the overlay button list, which only
 * ever holds the close button. Each frame, update ticks the optional overlay screen and the
 * selected tab, while updateKeys and handleTouch move the selection and pass input to that tab.
 * paint draws the overlay first, then the frame, tab headers, selected tab and buttons on top.
 * Static helpers search or edit the player's titleInfo members by id or name.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class TabPanel extends BaseScreen
{
static 
{
Static.regClass(106);
// The static block resets the updated flag through cinitclone.
cinitclone();
}
	/**
	 * Static, so clears() can drop it; each constructor run makes a new one.
	 */
	private static Button closeButton;
    private FriendInfo info;

    /**
     * Tab 0: the message log with input field and four buttons.
     */
    public EventLog panel;

    public ListTab listTab;

    public ProfileTab profileTab;

    public PageTab pageTab;

    public static boolean updated;

    private ObjectList overlays = new ObjectList();

    public int x;
    public int y;
    public int width;
    public int height;
    public int selectedIndex;
    public int padding = 4;
    public int headerHeight;
    public int contentX;
    public int contentY;
    public int contentWidth;
    public int contentHeight;
    public int tabWidth;
    public int visibleRows;
    public ObjectList tabs = new ObjectList();
    public Tab selectedTab;
    // a screen drawn and updated under the panel, if any
    public BaseScreen overlay;
    private Button focusButton;

    public TabPanel(FriendInfo chatInfo)
    {
        info = chatInfo;
        width = 240;
        height = 220;

        // With a 240x220 box and padding 4, content is 184x184 and each of the four tabs is 48
        // wide.
        selectedIndex = 0;

        // Both clamps keep the box on screen, leaving 10 pixels above the bottom bar.
        if(width > Layout.screenWidth)
            width = Layout.screenWidth;

        if(height > Layout.screenHeight - Game.bottomBarHeight - 10)
            height = Layout.screenHeight - Game.bottomBarHeight - 10;

        x = Layout.centerX - width / 2;

        if(Game.touchMode)
        {
            y = Layout.centerY - height / 2;
        } else
        {
            // Without touch the box is lifted by half the bottom bar so the soft-key bar does not
            // cover it.
            y = Layout.centerY - height / 2 - Game.bottomBarHeight / 2;
        }

        headerHeight = 24;

        contentX = x + headerHeight + padding;
        contentY = y + headerHeight + padding;

        // The header and one padding sit above the content and two paddings below it: 220 - 24 - 4
        // - 8 = 184.
        contentHeight = height - headerHeight - padding - (padding << 1);

        // A header-wide margin on each side plus two paddings: 240 - 48 - 8 = 184.
        contentWidth = width - (headerHeight << 1) - (padding << 1);

        // Four tabs span the content plus its padding: with width 230, content 174 gives tabWidth
        // (174 + 8) / 4 = 45, and the next line trims content to 172.
        tabWidth = (contentWidth + (padding << 1)) / 4;

        // round the content width to a whole number of tabs
        contentWidth = (tabWidth << 2) - (padding << 1);

        // Two extra rows beyond what fits, passed to every tab as its row count.
        visibleRows = contentHeight / Game.lineHeight + 2;

        panel = new EventLog(Strings.panelTitle, (byte)3);

        panel.x = contentX;
        panel.y = contentY;
        panel.width = contentWidth;
        panel.height = contentHeight;
        panel.padding = padding;
        panel.rows = visibleRows;

        // The input field sits on the bottom edge of the content, 60 pixels in from the left.
        panel.input = new InputField(contentX + 60, contentY + contentHeight - InputField.height(), contentWidth - 60);
        panel.input.setHint(Strings.inputHint);
        panel.input.setActive(true);

        panel.setSelection(0, (byte)0);

        panel.firstButton = new Button(Strings.panelFirstLabel, 0, panel);

        panel.secondButton = new Button(Strings.panelSecondLabel, 1, panel);

        panel.thirdButton = new Button(Strings.panelThirdLabel, 2, panel);

        panel.fourthButton = new Button(Strings.panelTitle, 3, panel);

        if(!Game.touchMode)
            panel.softButton = panel.fourthButton;

        // Tabs are added in header order, so list index equals header position and selectedIndex.
        tabs.add(panel);

        listTab = new ListTab(Strings.listTitle, (byte)4);

        listTab.setBounds(contentX, contentY, contentWidth, contentHeight, padding, visibleRows);

        tabs.add(listTab);

        profileTab = new ProfileTab(Strings.profileTitle, (byte)5, info);

        profileTab.x = contentX;
        profileTab.y = contentY;
        profileTab.width = contentWidth;
        profileTab.height = contentHeight;
        profileTab.padding = padding;
        profileTab.rows = visibleRows;
        profileTab.lineHeight = Game.lineHeight + 4;

        ProfileTab.labelFont = Fonts.small;
        ProfileTab.valueFont = Fonts.medium;

        profileTab.labelWidths = new int[Strings.profileLabels.length];

        for(int i = 0; i < Strings.profileLabels.length; i++)
            profileTab.labelWidths[i] = ProfileTab.labelFont.getWidth(Strings.profileLabels[i]);

        // lines stays null unless the profile already has info to wrap; the description is wrapped
        // 6 pixels narrower than the content.
        profileTab.lines = null;

        if(profileTab.info != null)
            profileTab.wrap(profileTab.info.description, contentWidth - 6);

        // Scroll height counts one line per label, 3 fixed lines, one per profile row, and at
        // least 2 description lines.
        int lineTotal = Strings.profileLabels.length + 3 + Strings.profileRows.length;

        profileTab.lineCount = 2;

        if(profileTab.lines != null)
            profileTab.lineCount = profileTab.lines.length;

        if(profileTab.lineCount < 2)
            profileTab.lineCount = 2;

        lineTotal += profileTab.lineCount;

        // Maximum scroll is total text height plus 5 minus the visible height, so content shorter
        // than the view gives a negative maximum.
        profileTab.scroller = new Scroller(contentX, contentY, contentWidth, contentHeight, profileTab.lineHeight, 0, lineTotal * profileTab.lineHeight + 5 - contentHeight, true);

        profileTab.scrollY = 0;

        profileTab.firstButton = new Button(Strings.profileFirstLabel, 1, profileTab);

        profileTab.secondButton = new Button(Strings.profileSecondLabel, 2, profileTab);

        profileTab.thirdButton = new Button(Strings.profileThirdLabel, 3, profileTab);

        tabs.add(profileTab);

        // The page tab reuses the profile title and type 5.
        pageTab = new PageTab(Strings.profileTitle, (byte)5);

        pageTab.x = contentX;
        pageTab.y = contentY;
        pageTab.width = contentWidth;
        pageTab.height = contentHeight;
        pageTab.padding = padding;
        pageTab.rows = visibleRows;

        pageTab.setSelection(0, (byte)0);

        tabs.add(pageTab);

        selectedIndex = 0;

        // Id 5 routes back to handleAction, which closes the panel.
        closeButton = new Button(Strings.closeLabel, 5, this);

        // close button: an icon in the corner on touch screens, a soft key otherwise
        if(Game.touchMode)
        {
            closeButton.place(x + width - 13, y + 13, Assets.closeIcon, "");
        } else
        {
            closeButton = Assets.toSoftKey(closeButton, 2);

            // Without touch, close is the right soft command.
            rightCommand = closeButton;
        }

        rebuildButtons(null, (byte)-1);

        // info is dereferenced here, so the data lists are attached only after the layout is
        // built.
        listTab.items = info.members;

        profileTab.info = info;

        panel.items = info.messages;

        pageTab.items = info.pageItems;

        // Fire or back with no other handler presses close.
        focusButton = closeButton;
    }

    public final void handleAction(int id, int value)
    {
        // Only id 5 is handled; other ids are ignored.
        switch(id)
        {
        default:
            break;

        case 5:
            close();
            break;
        }
    }

    public final void paint(Graphics g)
    {
        // The overlay screen is drawn first so the panel covers it.
        if(overlay != null)
            overlay.paint(g);

        Game.resetGraphics(g);

        Assets.drawPanel(g, x, y, width, height);

        // The frame wraps the content with one padding on every side.
        Assets.drawBox(g, contentX - padding, contentY - padding, (contentWidth + (padding << 1)) - 1, contentHeight + (padding << 1), (byte)0, 4);

        g.fillRect(x + headerHeight / 2, y, width - headerHeight, headerHeight + (padding << 1));

        for(int i = 0; i < tabs.size(); i++)
        {
            Tab tab = (Tab)tabs.get(i);

            // j picks the image row and font frame: 0 for normal, 1 for the selected tab.
            int j = 0;

            if(i == selectedIndex)
                j = 1;

            // left and mirrored right edge of the tab header
            g.drawRegion(Assets.tabImage, 0, j * 19, 
                    25, 19, 0, contentX - padding + i * tabWidth, y + headerHeight - 18, 0);

            // Transform 2 mirrors the same 25x19 region horizontally to form the right edge.
            g.drawRegion(Assets.tabImage, 0, j * 19, 
                    25, 19, 2, contentX - padding + i * tabWidth + tabWidth - 25, y + headerHeight - 18, 0);

            // Each tab owns two font frames, 2i and 2i + 1; tab 2 when selected draws frame 5.
            Assets.tabFont.drawFrame((i << 1) + j, contentX - padding + i * tabWidth + tabWidth / 2 - 

            0, y + headerHeight / 2 + 3, 0, Graphics.HCENTER | Graphics.VCENTER, g);

            // The alert icon marks tabs flagged by notifyTab.
            if(tab.highlighted)
            {
                g.drawImage(Assets.alertIcon, 
                        contentX - padding + i * tabWidth + 5, y + 7, 0);
            }
        }

        Game.resetGraphics(g);

        if(selectedTab != null)
        {
            Game.resetGraphics(g);
            selectedTab.paint(g);
        }

        // Buttons are hidden while a popup is showing.
        if(!Game.hasPopup())
        {
            for(int k = 0; k < overlays.size(); k++)
            {
                Button button = (Button)overlays.get(k);

                button.draw(g, button.x, button.y);
            }

        }
    }

    public final void update()
    {
        if(overlay != null)
            overlay.update();

        if(selectedTab != null)
        {
            selectedTab.tick();

            // The current tab's alert flag is cleared each frame, so the icon only stays on other
            // tabs.
            if(selectedTab.highlighted)
                selectedTab.highlighted = false;
        }

        Assets.animation.update();
    }

    public final void updateKeys()
    {
        int previousIndex = selectedIndex;

        // Key 4 moves left and wins over key 6 if both are down; both stop at the ends of the tab
        // list.
        if(Game.keys[4])
        {
            Game.releaseKey(4);

            if(selectedIndex > 0)
                selectedIndex--;
        } else
        if(Game.keys[6])
        {
            Game.releaseKey(6);

            if(selectedIndex < tabs.size() - 1)
                selectedIndex++;
        }

        // The tab is only reactivated when the index actually changed, not every frame.
        if(previousIndex != selectedIndex)
            selectTab(selectedIndex);

        if(selectedTab != null)
            selectedTab.handleKeys();

        // The button list is reset to the close button every key frame.
        updateButtons();

        updateFocus();
    }

    public final void handleTouch()
    {
        // Overlay buttons see the pointer before the selected tab.
        if(overlays != null)
        {
            for(int i = 0; i < overlays.size(); i++)
            {
                Button button = (Button)overlays.get(i);

                button.handlePointer();
            }

        }

        if(selectedTab != null)
            selectedTab.handlePointer();

        if(!Game.pointerClicked)
            return;

        // tap on the tab header strip
        if(Game.isPointerIn(contentX - padding, y + headerHeight - 24, contentWidth + (padding << 1), 28))
        {
            // With tabWidth 48, a tap 100 pixels from the strip's left edge gives tab 2.
            int i = (Game.pointerX - (contentX - padding)) / tabWidth;

            if(i >= 0 && i < tabs.size())
            {
                selectedIndex = i;

                selectTab(selectedIndex);
            }

            // The click is consumed even if the computed index is out of range.
            Game.pointerClicked = false;
        }
    }

    /**
     * The panel opens on its selected tab.
     */
    public final void onEnter()
    {
        selectTab(selectedIndex);
    }

    public final void selectTab(int i)
    {
        // An out-of-range index is stored but leaves selectedTab unchanged.
        selectedIndex = i;

        if(selectedIndex >= 0 && selectedIndex < tabs.size())
        {
            selectedTab = (Tab)tabs.get(selectedIndex);
            rebuildButtons(null, (byte)-1);
            selectedTab.activate();
        }
    }

    private void rebuildButtons(Button button, byte unused)
    {
        // Both arguments are ignored; the list is always reset to the close button alone.
        overlays.clear();

        overlays.add(closeButton);
    }

    public static EntityInfo findItemById(short selectedEntity)
    {
        // Returns null when the player has no titleInfo; otherwise the first member with a
        // matching id.
        if(GameScreen.player.titleInfo == null)
            return null;

        for(int i = 0; i < GameScreen.player.titleInfo.members.size(); i++)
        {
            EntityInfo entityInfo = (EntityInfo)GameScreen.player.titleInfo.members.get(i);

            // Members with id -1 are skipped, so searching for -1 never matches.
            if(entityInfo.id != -1)
            {
                if(entityInfo.id == selectedEntity)
                    return entityInfo;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive match on name, returning the first member found.
     */
    public static EntityInfo findItemByName(String name)
    {
        if(GameScreen.player.titleInfo == null)
            return null;

        for(int i = 0; i < GameScreen.player.titleInfo.members.size(); i++)
        {
            EntityInfo entityInfo = (EntityInfo)GameScreen.player.titleInfo.members.get(i);

            if(name.compareTo(entityInfo.name) == 0)
                return entityInfo;
        }

        return null;
    }

    /**
     * Removes only the first member with that name; returning at once keeps the loop index valid
     * after removal.
     */
    public static void removeItemByName(String name)
    {
        if(GameScreen.player.titleInfo == null)
            return;

        for(int i = 0; i < GameScreen.player.titleInfo.members.size(); i++)
        {
            EntityInfo entityInfo = (EntityInfo)GameScreen.player.titleInfo.members.get(i);

            if(entityInfo.name.compareTo(name) == 0)
            {
                GameScreen.player.titleInfo.members.remove(i);
                return;
            }
        }

    }

    private void updateButtons()
    {
        rebuildButtons(null, (byte)-1);
    }

    /**
     * The fire key runs the member tab's action on the selected member; else it (unless the tab
     * took it) or the back key presses the focused button (the close button).
     */
    private void updateFocus()
    {
        if(Game.keys[5] && selectedTab == listTab)
        {
            Game.releaseKey(5);
            listTab.handleAction(0, listTab.selectedIndex);
        }
        // Both keys are released before the press, so one key hit presses the button once.
        if((Game.keys[5] || Game.keys[13]) && focusButton != null)
        {
            Game.releaseKey(5);
            Game.releaseKey(13);
            focusButton.press();
        }
    }

    /**
     * Resets the static state; a new panel rebuilds closeButton in its constructor.
     */
    public static void clears()
    {
        closeButton = null;
        updated = false;
    }

    /**
     * Marks tab for the alert icon unless it is the current tab or no tab is selected yet. The
     * static flag is set in every case.
     */
    public final void notifyTab(Tab tab)
    {
        if(selectedTab == null || selectedTab == tab)
        {
        } else
        {
            tab.highlighted = true;
        }

        updated = true;
    }

    /**
     * Called from the static initializer to start with no pending update.
     */
    public static void cinitclone()
    {
        updated = false;
    }
}
