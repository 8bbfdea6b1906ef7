/*
 * Builds a centered window whose four panels (an event log, a header bar, the player's item list
 * and a footer bar) share one area and are shown one at a time as tabs. The constructor sizes the
 * window, pushes the panels onto ScreenStack in tab order and gives each its data from the host
 * ItemRef. update and handleInput switch tabs by key or tap, and selectIndex opens the chosen
 * panel, which draw paints together with the tab strip and the back button. Static helpers find or
 * remove entries in the player's item store by id or name.
 */
package game8;

public final class ItemScreen extends Screen
{
  private ItemRef host;
  public EventLog tabBar;
  public HeaderBar headerPanel;
  public ItemList itemListPanel;
  public FooterBar detailPanel;
  /**
   * Static, so every instance shares one back button; each constructor replaces it and clears sets
   * it to null.
   */
  private static MenuItem actionButton;
  /**
   * Set by markSelected and reset to false by clears and by class initialisation.
   */
  public static boolean changed;
  /**
   * Polled in handleInput and drawn in draw; refreshButtons rebuilds it to hold just actionButton.
   */
  private ObjectList buttons;

  public ItemScreen(ItemRef scr)
  {
    this.buttons = new ObjectList();

    this.host = scr;

    this.panelWidth = 240;
    this.panelHeight = 220;
    this.selectedIndex = 0;

    // Clamps the window to the display, leaving room for the soft key bar plus a 10 px margin.
    if (this.panelWidth > Display.width)this.panelWidth = Display.width;
       if (this.panelHeight > Display.height - Game.softKeyHeight - 10)
    {
      this.panelHeight = (Display.height - Game.softKeyHeight - 10);
    }

    this.panelX = (Display.centerX - this.panelWidth / 2);

    if (Game.touchScreen)this.panelY = (Display.centerY - this.panelHeight / 2);
       else {
      // Without a touch screen the window is raised by half a soft key height so it clears the
      // soft key bar.
      this.panelY = (Display.centerY - this.panelHeight / 2 - Game.softKeyHeight / 2);
    }
    this.headerHeight = 24;

    this.innerX = (this.panelX + this.headerHeight + this.padding);
    this.innerY = (this.panelY + this.headerHeight + this.padding);

    this.innerHeight = (this.panelHeight - this.headerHeight - this.padding - (this.padding << 1));

    this.innerWidth = (this.panelWidth - (this.headerHeight << 1) - (this.padding << 1));

    // four tabs share the inner width
    this.colWidth = ((this.innerWidth + (this.padding << 1)) / 4);
    // Rounds the width to whole columns: with width 240 and header 24, colWidth = (240 - 48) / 4 =
    // 48 whatever the padding, and innerWidth becomes 192 minus twice the padding, so the tab
    // strip is exactly four columns wide.
    this.innerWidth = ((this.colWidth << 2) - (this.padding << 1));

    // Rows that fit in the inner height, plus two.
    this.rowCount = (this.innerHeight / Game.lineHeight + 2);
    this.tabBar = new EventLog(Strings.logTitle, (byte)3);
    this.tabBar.setBounds(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.padding, this.rowCount);

    // The order of adds fixes the tab index: log 0, header 1, item list 2, footer 3. All four get
    // the same bounds, so only the selected one is drawn.
    ScreenStack.add(this.tabBar);

    this.headerPanel = new HeaderBar(Strings.headerTitle, (byte)4);
    this.headerPanel.setBounds(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.padding, this.rowCount);

    ScreenStack.add(this.headerPanel);

    this.itemListPanel = new ItemList(Strings.itemsTitle, (byte)5, GameScreen.player.itemStore);
    this.itemListPanel.setBounds(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.padding, this.rowCount);

    ScreenStack.add(this.itemListPanel);

    this.detailPanel = new FooterBar(Strings.itemsTitle, (byte)5);
    this.detailPanel.setBounds(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.padding, this.rowCount);

    ScreenStack.add(this.detailPanel);
    ScreenStack.size();
    ScreenStack.size();

    this.selectedIndex = 0;

    // Command id 5 is the id onCommand answers by going back.
    actionButton = new MenuItem(Strings.backLabel, 5, this);

    if (Game.touchScreen)
    {
      // On touch screens the button sits as a close icon 13 px in from the window's top right
      // corner.
      actionButton.place(this.panelX + this.panelWidth - 13, this.panelY + 13, MissionView.closeIcon, "");
    }
    else
    {
      // Otherwise it becomes soft key 2 and is kept in pending.
      actionButton = Art.toSoftKey(actionButton, 2);
      pending = actionButton;
    }
    refreshButtons(null, (byte)-1);

    // The panels get their data from the host only after they are created and added.
    this.headerPanel.data = this.host.headerData;
    this.itemListPanel.owner = this.host;
    this.tabBar.data = this.host.logData;
    this.detailPanel.data = this.host.footerData;
    lastButton = actionButton;
  }
  
  public final void onCommand(int id, int value) {
  // Only the back button's id is handled; other commands are ignored.
  if (id == 5) {
    Game.navigator.back();
  }
}

  public final void draw(Graphics g)
  {
    if (popup != null) {
      popup.draw(g);
    }
    Game.resetClip(g);

    MissionView.drawWindow(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
    Art.drawPanel(g, this.innerX - this.padding, this.innerY - this.padding, this.innerWidth + (this.padding << 1) - 1, this.innerHeight + (this.padding << 1), (byte)0, 4);
    g.fillRect(this.panelX + this.headerHeight / 2, this.panelY, this.panelWidth - this.headerHeight, this.headerHeight + (this.padding << 1));

    for (int i = 0; i < ScreenStack.size(); i++) {
      // Every ScreenStack entry is cast to PartyMember, so a different type there would throw
      // ClassCastException.
      PartyMember member = (PartyMember)ScreenStack.get(i);
      int highlight = 0;
      if (i == this.selectedIndex)
        highlight = 1;
      // The highlight value picks the tabImage row, 0 for a plain tab and 19 for the selected one.
      // The second call draws the same row with transform 2 at the column's far end, 25 px in.
      g.drawRegion(Art.tabImage, 0, highlight * 19, 25, 19, 0, this.innerX - this.padding + i * this.colWidth, this.panelY + this.headerHeight - 18, 0);
      g.drawRegion(Art.tabImage, 0, highlight * 19, 25, 19, 2, this.innerX - this.padding + i * this.colWidth + this.colWidth - 25, this.panelY + this.headerHeight - 18, 0);

      // Frame 2i is the plain label and 2i+1 the highlighted one, so a selected tab 2 uses frame
      // 5.
      Art.tabLabels.drawFrame((i << 1) + highlight, this.innerX - this.padding + i * this.colWidth + this.colWidth / 2, this.panelY + this.headerHeight / 2 + 3, 0, 3, g);

      // Tabs whose member has its selected flag set get the modified icon.
      if (member.selected)
        g.drawImage(Icons.modified, this.innerX - this.padding + i * this.colWidth + 5, this.panelY + 7, 0);
    }
    Game.resetClip(g);

    if (this.selectedMember != null)
    {
      Game.resetClip(g);
      this.selectedMember.draw(g);
    }

    if (!Game.buttonsHidden()) {
      for (int i = 0; i < this.buttons.size(); i++) {
        MenuItem button;
        (button = (MenuItem)this.buttons.get(i)).draw(g, button.x, button.y);
      }
    }
  }

  public final void release()
  {
    if (this.popup != null) {
      this.popup.release();
    }
    if (this.selectedMember != null) {
      this.selectedMember.release();
      // Clears the flag that markSelected may have set, so the modified icon goes away.
      if (this.selectedMember.selected) {
        this.selectedMember.selected = false;
      }
    }

    MissionView.animator.reset();
  }

  public final void update()
  {
    // The old index is kept so that selectIndex, and with it open, runs only when the tab actually
    // changes and not on every frame.
    int i = this.selectedIndex;

    // keys 4 and 6 step through the tabs
    if (Game.keyPressed[4]) {
      Game.clearKey(4);
      // Stops at the first tab rather than wrapping.
      if (this.selectedIndex > 0)
        this.selectedIndex -= 1;
    } else if (Game.keyPressed[6]) {
      Game.clearKey(6);
      // Stops at the last tab.
      if (this.selectedIndex < ScreenStack.size() - 1) {
        this.selectedIndex += 1;
      }
    }
    if (i != this.selectedIndex) {
      selectIndex(this.selectedIndex);
    }
    if (this.popup != null) {
      this.popup.update();
    }
    updateState();
    postUpdate();
  }

  public final void handleInput()
  {
    if (this.buttons != null) {
      for (int i = 0; i < this.buttons.size(); i++) {
        MenuItem button;
        (button = (MenuItem)this.buttons.get(i)).handleInput();
      }
    }
    if (this.popup != null) {
      this.popup.handleInput();
    }
    if ((Game.pointerPressed) && (Game.pointerIn(this.innerX - this.padding, this.panelY + this.headerHeight - 24, this.innerWidth + (this.padding << 1), 28))) {
      // The hit area is 4 * colWidth wide, so a tap 100 px right of its left edge gives 100 / 48 =
      // 2, the third tab.
      int i = (Game.pointerX - (this.innerX - this.padding)) / this.colWidth;

      // The upper bound keeps i below ScreenStack.size(), so selectIndex passes ScreenStack.get
      // a valid index.
      if ((i >= 0) && (i < ScreenStack.size())) {
        this.selectedIndex = i;
        selectIndex(this.selectedIndex);
      }
      // The tap is consumed so that it does not trigger again.
      Game.pointerPressed = false;
    }
  }

  public final void selectIndex(int index)
  {
    // The index is stored even when out of range; selectedMember then stays as it was.
    this.selectedIndex = index;

    if ((index >= 0) && (index < ScreenStack.size()))
    {
      this.selectedMember = ((PartyMember)ScreenStack.get(index));

      refreshButtons(null, (byte)-1);

      this.selectedMember.open();
    }
  }

  private void refreshButtons(MenuItem button, byte flag)
  {
    // Whatever the arguments, the list ends up holding only actionButton.
    this.buttons.clear();
    this.buttons.add(actionButton);
  }

  public static Dialogs findItemById(short id)
  {
    if (GameScreen.player.itemStore == null) return null;
    for (int i = 0; i < GameScreen.player.itemStore.items.size(); i++) {
      Dialogs item;
      // Entries with id -1 are skipped, so a search for -1 returns null.
      if ((item = (Dialogs)GameScreen.player.itemStore.items.get(i)).id != -1)
      {
        if (item.id == id) return item;
      }
    }
    return null;
  }

  public static Dialogs findItemByName(String name)
  {
    if (GameScreen.player.itemStore == null) return null;
    for (int i = 0; i < GameScreen.player.itemStore.items.size(); i++) {
      Dialogs item = (Dialogs)GameScreen.player.itemStore.items.get(i);

      // The match is exact and case-sensitive, and the first match is returned; a null name
      // throws.
      if (name.compareTo(item.name) == 0) return item;
    }
    return null;
  }

  public static void removeItemByName(String name)
  {
    if (GameScreen.player.itemStore == null) return;
    for (int i = 0; i < GameScreen.player.itemStore.items.size(); i++) {
      Dialogs item;
      if ((item = (Dialogs)GameScreen.player.itemStore.items.get(i)).name.compareTo(name) == 0) {
        // Only the first match is removed, and returning at once keeps the index shift from
        // mattering.
        GameScreen.player.itemStore.items.remove(i);

        return;
      }
    }
  }

  public final void markSelected(PartyMember member)
  {
    // The passed member is marked only while a different member is open, but changed is set in
    // every case.
    if ((this.selectedMember != null) && (this.selectedMember != member))
    {
      member.selected = true;
    }
    changed = true;
  }

  public static void clears()
  {
    // Resets the static state that all instances share.
    actionButton = null;
    changed = false;
  }

  static
  {
    // Registers the class on load, then sets its static fields.
    Static.regClass(106);
    cinitclone();
  }

  public static void cinitclone() {
    changed = false;
  }
}
