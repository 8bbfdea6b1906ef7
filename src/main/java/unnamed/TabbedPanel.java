/*
 * A centred modal dialog with a row of tabs. Each tab is a screen that shares one inner content
 * rectangle. The constructor sizes the dialog to fit the display and lays out that rectangle and
 * the tab width. It then builds four tab screens on screenStack and wires them to the owner's
 * data. Each frame, update moves the selection with keys 4 and 6 and processInput routes pointer
 * input to the buttons, the active tab and the tab row. draw then paints the dialog, tab strip,
 * active tab and buttons. The static helpers search or edit the local player's directory list.
 */
package unnamed;

public final class TabbedPanel extends BaseScreen
{
	
	
	/**
	 * The constructor reads owner.list, owner.events and owner.records, so a null owner fails
	 * there.
	 */
	private StatusEffect owner;
	
	/**
	 * Static, so shared by every instance; selectItem sets it, while cinitclone and clears reset
	 * it.
	 */
	public static boolean changed;

	// tab screens
    public EventLog mainList;
    public HeaderBar statusBar;
    public ItemList detailPanel;
    public FooterBar footer;
    
    /**
     * Rebuilt by rebuildButtons to hold only rootWidget; draw paints it and processInput polls it.
     */
    private ObjectList buttons = new ObjectList();
    
    /**
     * Static: each new panel overwrites it, and clears sets it to null.
     */
    private static Attribute rootWidget;

    static
    {
        Static.regClass(106);
        cinitclone();
    }

    // resets the static state
    public static void cinitclone()
    {
        changed = false;
    }

    public TabbedPanel(StatusEffect owner)
    {
    	this.owner = owner;
    	
         width = 240;
         height = 220;
         selectedIndex = 0;
 		
 		// Clamp the dialog so it fits the screen above the soft-key bar with a 10 px margin, e.g.
 		// on a 208 px screen with a 20 px bar the height becomes 208-20-10=178.
 		if (width > ScreenView.screenWidth)
 			width = ScreenView.screenWidth;
 		if (height > ScreenView.screenHeight - Game.softKeyBarHeight - 10)
 			height = ScreenView.screenHeight - Game.softKeyBarHeight - 10;
 		x = ScreenView.centerX - width / 2;
 		// Without a touch screen the dialog is raised by half the soft-key bar so it centres in
 		// the space above the bar.
 		if (Game.touchScreen)
 			y = ScreenView.centerY - height / 2;
 		else
 			y = ScreenView.centerY - height / 2 - Game.softKeyBarHeight / 2;
 		
         headerHeight = 24;
 		// The header height is used as a side inset too, which is why innerWidth subtracts it
 		// twice.
 		innerX = x + headerHeight + padding;
 		innerY = y + headerHeight + padding;
 		innerHeight = height - headerHeight - padding - (padding << 1);
 		innerWidth = width - (headerHeight << 1) - (padding << 1);    	
 		// Four tabs span innerWidth plus both paddings, and innerWidth is recomputed from tabWidth
 		// to drop the remainder. With padding 4, an innerWidth of 185 gives tabWidth (185+8)/4=48
 		// and innerWidth 48*4-8=184.
 		tabWidth = (innerWidth + (padding << 1)) / 4;
 		innerWidth = (tabWidth << 2) - (padding << 1);
 		// Rows that fit plus two, so a partly visible row above and below still gets drawn.
 		visibleCount = innerHeight / Game.lineHeight + 2;
 		 		
 		mainList = new EventLog(Strings.logLabel, (byte) 3);
         mainList.x = innerX;
         mainList.y = innerY;
         mainList.width = innerWidth;
         mainList.height = innerHeight;
         mainList.padding = padding;
         mainList.visibleCount = visibleCount;
         // The input line sits flush with the bottom of the content area, starting 60 px in from
         // its left edge.
         mainList.input = new TextLabel(innerX + 60, innerY + innerHeight - TextLabel.preferredHeight(), innerWidth - 60);
         mainList.input.setText(Strings.logInputHint);
         mainList.input.setEnabled(true);
         
         mainList.setSelection(0, (byte) 0);
         mainList.optionsButton = new Attribute(Strings.logOptionsLabel, 0, mainList);
         mainList.channelButton = new Attribute(Strings.logChannelLabel, 1, mainList);
         mainList.clearButton = new Attribute(Strings.logClearLabel, 2, mainList);
         mainList.sendButton = new Attribute(Strings.logLabel, 3, mainList);
         // Keypad devices reach the send action through the right soft key.
         if (!Game.touchScreen)
            mainList.rightSoftKey = mainList.sendButton;
		screenStack.add(mainList);
		
		statusBar = new HeaderBar(Strings.statusTitle, (byte) 4);
        statusBar.setBounds(innerX, innerY, innerWidth, innerHeight, padding, visibleCount);
		screenStack.add(statusBar);
		
		detailPanel = new ItemList(Strings.listTitle, (byte) 5, Session.localPlayer.directory);
        detailPanel.x = innerX;
        detailPanel.y = innerY;
        detailPanel.width = innerWidth;
        detailPanel.height = innerHeight;
        detailPanel.padding = padding;
        detailPanel.visibleCount = visibleCount;

        detailPanel.rowHeight = Game.lineHeight + 4;
        // The static fonts are set before the loop because the label widths are measured with
        // labelFont.
        ItemList.labelFont = Fonts.boldFont;
        ItemList.valueFont = Fonts.plainFont;
        detailPanel.labelWidths = new int[Strings.detailFieldLabels.length];
        for (int i = 0; i < Strings.detailFieldLabels.length; i++)
            detailPanel.labelWidths[i] = ItemList.labelFont.stringWidth(Strings.detailFieldLabels[i]);
        detailPanel.wrappedLines = null;
        detailPanel.subject = owner;
        if (detailPanel.subject != null)
            detailPanel.wrapText(detailPanel.subject.description, innerWidth - 6);
        // Total row count: detail labels, 3 fixed rows, extra labels and the description lines,
        // with at least 2 lines reserved even for a short or missing description.
        int indexed = Strings.detailFieldLabels.length + 3 + Strings.detailExtraLabels.length;
        detailPanel.lineCount = 2;
        if (detailPanel.wrappedLines != null)
            detailPanel.lineCount = detailPanel.wrappedLines.length;
        if (detailPanel.lineCount < 2)
            detailPanel.lineCount = 2;
        indexed += detailPanel.lineCount;
        // The scroll limit is content height minus view height. For example, 5 labels, 2 extras
        // and 4 lines give 14 rows; at rowHeight 20 that is 285-innerHeight px of scrolling.
        detailPanel.scrollBar = new ScrollBar(
    			innerX, innerY, innerWidth, innerHeight, detailPanel.rowHeight, 0, 
    			indexed * detailPanel.rowHeight + 5 - innerHeight, true);

        detailPanel.scrollOffset = 0;
        detailPanel.addButton = new Attribute(Strings.detailAddLabel, 1, detailPanel);
        detailPanel.editButton = new Attribute(Strings.detailEditLabel, 2, detailPanel);
        detailPanel.removeButton = new Attribute(Strings.detailRemoveLabel, 3, detailPanel);
		screenStack.add(detailPanel);
		
		footer = new FooterBar(Strings.listTitle, (byte) 5);
        footer.x = innerX;
        footer.y = innerY;
        footer.width = innerWidth;
        footer.height = innerHeight;
        footer.padding = padding;
        footer.visibleCount = visibleCount;
        footer.setSelection(0, (byte) 0);

		screenStack.add(footer);

		screenStack.size();
		screenStack.size();
        
		selectedIndex = 0;
        // command 5 closes the panel
        rootWidget = new Attribute(Strings.closeLabel, 5, this);
        // On touch screens the close button is an icon in the top-right corner; otherwise it
        // becomes soft key 2 of this screen.
        if (Game.touchScreen)
        {
            rootWidget.place(x + width - 13, y + 13, UiSkin.closeIcon, "");
        } else {
            rootWidget = BaseCanvas.toSoftKey(rootWidget, 2);
            super.softKeyButton = rootWidget;
        }
                        
        // Must run after rootWidget is assigned, since rebuildButtons adds rootWidget to the list.
        rebuildButtons(null, (byte) -1);

        TabbedPanel whatevs = this;
       // Point each tab at the owner's collections so they display live data.
       whatevs.statusBar.entries = whatevs.owner.list;
       whatevs.detailPanel.subject = whatevs.owner;
       whatevs.mainList.entries = whatevs.owner.events;
       whatevs.footer.entries = whatevs.owner.records;

       // Focus starts on the close button.
       focusedButton = rootWidget;
    }
    
    public final void handleCommand(int cmd, int screenID)
    {
        switch (cmd)
        {
        // Only command 5 does anything; every other command is ignored.
        case 5:
            Game.screenManager.back();
            break;
        default:
            break;
        }
    }

    public final void draw(Canvas canvas)
    {
        // The child screen is painted first so the dialog covers it.
        if (childScreen != null)
        	childScreen.draw(canvas);
        	
        Game.resetClip(canvas);

        // base dialog
        UiSkin.drawDialog(canvas, x, y, width, height);
        // content area
        BaseCanvas.drawPanel(
        		canvas, innerX - padding, innerY - padding, innerWidth + (padding << 1) - 1, innerHeight + (padding << 1), 
        		(byte) 0, 4);			
        // Tab background
        canvas.fillRect(
        		x + (headerHeight / 2), y, 
        		width - headerHeight, headerHeight + (padding << 1));


        for (int i = 0; i < screenStack.size(); i++)
        {
            // Every element of screenStack is cast to Tab, so only Tab screens may be added to it.
            Tab projectile = (Tab) screenStack.get(i);
            
            int aptr = 0;

            // aptr picks the 19 px sprite row and label frame, 0 for unselected and 1 for
            // selected, so each tab has two frames at i*2 and i*2+1.
            if (i == selectedIndex)
            	aptr = 1;

            // left half of the tab, then the mirrored right half
            canvas.drawRegion(BaseCanvas.tabImage, 0, 19 * aptr, 25, 19, 0, 
            			innerX - padding + i * tabWidth, y + headerHeight - 18, 0);
            // The second cap is placed 25 px in from the tab's right edge, so the two 25 px halves
            // frame a tabWidth-wide tab.
            canvas.drawRegion(BaseCanvas.tabImage, 0, 19 * aptr, 25, 19, 2, 
            			(innerX - padding + i * tabWidth) + tabWidth - 25, y + headerHeight - 18, 0);
            
            BaseCanvas.tabLabels.drawFrame(i * 2 + aptr, innerX - padding + i * tabWidth + tabWidth / 2, y + headerHeight / 2 + 3, 0, 3, canvas);
            
            // A tab flagged by selectItem shows a marker until release clears it.
            if (projectile.highlighted)
                canvas.drawImage(Icons.newMarker, innerX - padding + i * tabWidth + 5, y + 7, 0);
        }

        Game.resetClip(canvas);

        if (selectedTab != null)
        {
            Game.resetClip(canvas);
            selectedTab.draw(canvas);
        }

        // The close button is painted last so it stays above the tab content.
        if (!Game.buttonsHidden())
            for (int i = 0; i < buttons.size(); i++)
            {
                Attribute aButton = (Attribute) buttons.get(i);
                aButton.draw(canvas, aButton.x, aButton.y);
            }
    }

    public final void release()
    {
        if (childScreen != null)
        	childScreen.release();
        if (selectedTab != null)
        {
        	selectedTab.release();
            // Clearing the flag on the tab being viewed removes its new-content marker.
            if (selectedTab.highlighted)
            	selectedTab.highlighted = false;
        }
        UiSkin.touchFeedback.reset();
    }

    public final void update()
    {
        // The old index is kept so selectTab, and with it onSelected, runs only when the selection
        // actually moves.
        int tabIndex = selectedIndex;
        
        if (Game.keyPressed[4])
        {
            // The key is cleared so one press moves the selection by one tab, clamped at both
            // ends.
            Game.clearKey(4);
            if (selectedIndex > 0)
                selectedIndex--;
        } else if (Game.keyPressed[6])
        {
            Game.clearKey(6);
            if (selectedIndex < screenStack.size() - 1)
                selectedIndex++;
        }
        
        if (tabIndex != selectedIndex)
            selectTab(selectedIndex);
        if (selectedTab != null)
            selectedTab.update();
        
        needUpdate();
        updateAttributes();
    }

    public final void processInput()
    {
        // Buttons take the pointer first, then the active tab, then the tab row.
        if (buttons != null)
            for (int i = 0; i < buttons.size(); i++)
            {
                Attribute aButton = (Attribute) buttons.get(i);
                aButton.handlePointer();
            }

        if (selectedTab != null)
        	selectedTab.processInput();
        
        // a touch on the tab row selects the tab under it
        if (Game.pointerPressed && Game.isTouching(innerX - padding, y + headerHeight - 24, innerWidth + (padding << 1), 28))
        {
            // Integer division maps the touch to a tab column, e.g. with a left edge at 20 and
            // tabWidth 48, touchX 120 gives 100/48=2, the third tab.
            int firstTab = (Game.touchX - (innerX - padding)) / tabWidth;
            if (firstTab >= 0 && firstTab < screenStack.size())
            {
                selectedIndex = firstTab;
                selectTab(selectedIndex);
            }
            // The press is consumed so nothing else acts on it this frame.
            Game.pointerPressed = false;
        }
    }

    public final void selectTab(int i)
    {
        selectedIndex = i;
        if (i >= 0 && i <= screenStack.size())
        {
            // Selecting a tab rebuilds the buttons before notifying the tab.
            selectedTab = (Tab) screenStack.get(i);
            rebuildButtons(null, (byte) -1);
            selectedTab.onSelected();
        }
    }
    
    /**
     * Both parameters are ignored; the list always ends up holding only rootWidget.
     */
    private void rebuildButtons(Attribute arg, byte f) {
        buttons.clear();
        buttons.add(rootWidget);
    }
    
    /**
     * A linear scan that returns the first match; entries whose id is -1 never match, so
     * findById(-1) returns null.
     */
    public static Friend findById(short id)
    {
        if (Session.localPlayer.directory == null)
            return null;
    	for (int i = 0; i < Session.localPlayer.directory.list.size(); i++) {
            Friend friend = (Friend) Session.localPlayer.directory.list.get(i);
            if (friend.id != -1 && friend.id == id)
            	return friend;
        }
        return null;
    }
    
    public static Friend findByName(String name)
    {
        if (Session.localPlayer.directory == null)
            return null;
    	for (int i = 0; i < Session.localPlayer.directory.list.size(); i++) {
            Friend friend = (Friend) Session.localPlayer.directory.list.get(i);
            // name must be non-null, as compareTo is called on it; a result of 0 means equal
            // strings.
            if (name.compareTo(friend.name) == 0)
            	return friend;
    
        }
    	
        return null;
    }
    
    public static void removeByName(String name)
    {
        if (Session.localPlayer.directory == null)
            return;
    	// Only the first entry with that name is removed, and the method returns at once, so
    	// removing during the loop cannot skip an element.
    	for (int i = 0; i < Session.localPlayer.directory.list.size(); i++) {
            Friend friend = (Friend) Session.localPlayer.directory.list.get(i);
            if (friend.name.compareTo(name) == 0) {
            	Session.localPlayer.directory.list.remove(i);
                return;
            }
        }   	
    }

    public final void selectItem(Tab selectedItem)
    {
        // The given tab is flagged only when a different tab is active, but changed is set either
        // way.
        if (selectedTab != null && selectedTab != selectedItem)
        {
        	selectedItem.highlighted = true;
        }
        changed = true;
    }

    /**
     * Drops the shared close button and resets the flag.
     */
    public static void clears()
    {
        rootWidget = null;
        changed = false;
    }
}
