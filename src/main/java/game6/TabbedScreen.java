/*
 * Builds a tabbed window over one owner's status data and drives it. The constructor fits the
 * window to the display, lays out one shared content rectangle, creates four panels, adds them to
 * ScreenStack in display order and hands each its slice of the owner's data. Tab indexes are
 * positions in ScreenStack, so selectTab, the draw loop and tab-bar taps all read tabs through it.
 * draw, update and handleInput first serve the parent screen and then forward to the current tab.
 * Static helpers find or remove actors in the session's actor list.
 */
package game6;

public final class TabbedScreen extends BaseScreen{
   private static Label backButton;
   private StatusEffect owner;
   public EventLog eventLog;
   public HeaderBar headerBar;
   public ItemList itemList;
   public FooterBar footerBar;
   public static boolean selectionChanged;
   private ObjectList buttons = new ObjectList();

   /**
    * The window starts at 240 by 220 and shrinks to fit the display. For example, on a display 176
    * wide the width becomes 176, and left is then centerX minus 88. Without touch mode the window
    * sits half a soft-key height higher, leaving room for the soft keys.
    */
   public TabbedScreen(StatusEffect owner) {
      this.owner = owner;
      this.width = 240;
      this.height = 220;
      this.selectedTab = 0;
      if(this.width > Display.screenWidth) {
         this.width = Display.screenWidth;
      }

      if(this.height > Display.screenHeight - Game.softKeyHeight - 10) {
         this.height = Display.screenHeight - Game.softKeyHeight - 10;
      }

      this.left = Display.centerX - this.width / 2;
      if(Game.touchMode) {
         this.top = Display.centerY - this.height / 2;
      } else {
         this.top = Display.centerY - this.height / 2 - Game.softKeyHeight / 2;
      }

      this.tabBarHeight = 24;
      this.contentX = this.left + this.tabBarHeight + this.padding;
      this.contentY = this.top + this.tabBarHeight + this.padding;
      this.contentHeight = this.height - this.tabBarHeight - this.padding - (this.padding << 1);
      this.contentWidth = this.width - (this.tabBarHeight << 1) - (this.padding << 1);
      // four tabs share the width of the tab bar
      this.tabWidth = (this.contentWidth + (this.padding << 1)) / 4;
      // Recomputing contentWidth from tabWidth makes the four tabs exactly cover the box. With
      // padding 4 and width 240, contentWidth is 240-48-8=184, tabWidth is (184+8)/4=48, and
      // contentWidth is 48*4-8=184 again. Any remainder from the division is dropped here.
      this.contentWidth = (this.tabWidth << 2) - (this.padding << 1);
      this.visibleRows = this.contentHeight / Game.lineHeight + 2;
      this.eventLog = new EventLog(Strings.logTitleText, (byte)3);
      EventLog log = this.eventLog;
      int logX = this.contentX;
      int logY = this.contentY;
      int logWidth = this.contentWidth;
      int logHeight = this.contentHeight;
      log.x = logX;
      log.y = logY;
      log.width = logWidth;
      log.height = logHeight;
      log.padding = this.padding;
      log.visibleRows = this.visibleRows;
      log.inputField = new TextLabel(logX + 60, logY + logHeight - TextLabel.defaultHeight(), logWidth - 60);
      log.inputField.setText(Strings.inputHintText);
      log.inputField.setEnabled(true);
      log.setSelectedRow(0, (byte)0);
      // The numbers 0 to 3 give each log button its own value within the log panel.
      log.firstButton = new Label(Strings.logFirstButtonText, 0, log);
      log.secondButton = new Label(Strings.logSecondButtonText, 1, log);
      log.thirdButton = new Label(Strings.logThirdButtonText, 2, log);
      log.mainButton = new Label(Strings.logTitleText, 3, log);
      if(!Game.touchMode) {
         log.defaultButton = log.mainButton;
      }

      // The order of the add calls fixes the tab order: log 0, header 1, item list 2, footer 3.
      ScreenStack.add(this.eventLog);
      this.headerBar = new HeaderBar(Strings.headerTitleText, (byte)4);
      this.headerBar.layout(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.padding, this.visibleRows);
      ScreenStack.add(this.headerBar);
      this.itemList = new ItemList(Strings.listTitleText, (byte)5, GameScreen.session.actors);
      ItemList list = this.itemList;
      int listX = this.contentX;
      int listY = this.contentY;
      int listWidth = this.contentWidth;
      int listHeight = this.contentHeight;
      list.x = listX;
      list.y = listY;
      list.width = listWidth;
      list.height = listHeight;
      list.padding = this.padding;
      list.visibleRows = this.visibleRows;
      list.rowHeight = Game.lineHeight + 4;
      ItemList.textFont = Fonts.defaultFont;
      ItemList.secondaryFont = Fonts.secondaryFont;
      // Each column starts exactly as wide as its title in the default font.
      list.columnWidths = new int[Strings.columnTitles.length];

      for(int column = 0; column < Strings.columnTitles.length; ++column) {
         list.columnWidths[column] = ItemList.textFont.stringWidth(Strings.columnTitles[column]);
      }

      list.owner = this.owner;
      list.wrappedLines = null;
      if(list.owner != null) {
         list.wrapText(list.owner.text, listWidth - 6);
      }

      // The scroll range counts one row per column title, three fixed rows, the extra lines and
      // the owner's wrapped text, which is floored at two rows. For example, 4 titles, 2 extra
      // lines and 3 wrapped lines give 12 rows. With rowHeight 18 and listHeight 184, the last
      // Scroller value is 12*18+5-184=37.
      int lineCount = Strings.columnTitles.length + 3 + Strings.extraLines.length;
      list.lineCount = 2;
      if(list.wrappedLines != null) {
         list.lineCount = list.wrappedLines.length;
      }

      if(list.lineCount < 2) {
         list.lineCount = 2;
      }

      lineCount += list.lineCount;
      list.scroller = new Scroller(listX, listY, listWidth, listHeight, list.rowHeight, 0, lineCount * list.rowHeight + 5 - listHeight, true);
      list.selectedIndex = 0;
      list.firstButton = new Label(Strings.listFirstButtonText, 1, list);
      list.secondButton = new Label(Strings.listSecondButtonText, 2, list);
      list.thirdButton = new Label(Strings.listThirdButtonText, 3, list);
      ScreenStack.add(this.itemList);
      this.footerBar = new FooterBar(Strings.listTitleText, (byte)5);
      Tab footer = this.footerBar;
      footer.x = this.contentX;
      footer.y = this.contentY;
      footer.width = this.contentWidth;
      footer.height = this.contentHeight;
      footer.padding = this.padding;
      footer.visibleRows = this.visibleRows;
      footer.setSelectedRow(0, (byte)0);
      ScreenStack.add(this.footerBar);
      ScreenStack.size();
      ScreenStack.size();
      this.selectedTab = 0;
      // Number 5 here matches the only case that onAction handles.
      backButton = new Label(Strings.backText, 5, this);
      if(Game.touchMode) {
         backButton.place(this.left + this.width - 13, this.top + 13, Sprite2.closeIcon, "");
      } else {
         backButton = PacketHandler2.toSoftKey(backButton, 2);
         this.softButton = backButton;
      }

      // Runs before the owner's data is copied into the panels, so the button list already holds
      // the back label when the tab contents are filled.
      this.rebuildButtons(null, (byte)-1);
      this.headerBar.content = this.owner.headerData;
      this.itemList.owner = this.owner;
      this.eventLog.content = this.owner.logData;
      this.footerBar.content = this.owner.footerData;
      this.backKeyButton = backButton;
   }

   /**
    * Action 5 comes from the back label and leaves this screen. All other actions are ignored.
    */
   public final void onAction(int action, int value) {
      switch(action) {
      case 5:
         Game.screens.back();
         break;
      default:
         break;
      }
   }

   /**
    * Paints back to front: the parent screen, the window frame, the content box, the tab bar
    * clipped to its strip, the current tab and finally the buttons.
    */
   public final void draw(Graphics g) {
      if(this.parentScreen != null) {
         this.parentScreen.draw(g);
      }

      Game.resetClip(g);
      Sprite2.drawWindow(g, this.left, this.top, this.width, this.height);
      PacketHandler2.drawBox(g, this.contentX - this.padding, this.contentY - this.padding, this.contentWidth + (this.padding << 1) - 1, this.contentHeight + (this.padding << 1), (byte)0, 4);
      g.setClip(this.left + this.tabBarHeight / 2, this.top, this.width - this.tabBarHeight, this.tabBarHeight + (this.padding << 1));

      int index;
      for(index = 0; index < ScreenStack.size(); ++index) {
         Tab tab = (Tab)ScreenStack.get(index);
         boolean active = false;
         if(index == this.selectedTab) {
            active = true;
         }

         // The source row offset of 19 picks the active or inactive tab image. Two calls paint the
         // left and right ends of each tab, and the second is placed 25 pixels before the tab's
         // right edge.
         g.drawRegion(PacketHandler2.tabImage, 0, (active?1:0) * 19, 25, 19, 0, this.contentX - this.padding + index * this.tabWidth, this.top + this.tabBarHeight - 18, 0);
         g.drawRegion(PacketHandler2.tabImage, 0, (active?1:0) * 19, 25, 19, 2, this.contentX - this.padding + index * this.tabWidth + this.tabWidth - 25, this.top + this.tabBarHeight - 18, 0);
         // Each tab has two title frames, inactive then active. For example, tab 1 when active
         // uses frame 3.
         PacketHandler2.tabTitleSprite.drawFrame((index << 1) + (active?1:0), this.contentX - this.padding + index * this.tabWidth + this.tabWidth / 2, this.top + this.tabBarHeight / 2 + 3, 0, 3, g);
         if(tab.highlighted) {
            g.drawImage(Icons.updateMarker, this.contentX - this.padding + index * this.tabWidth + 5, this.top + 7, 0);
         }
      }

      Game.resetClip(g);
      if(this.currentTab != null) {
         Game.resetClip(g);
         this.currentTab.draw(g);
      }

      // Buttons stay hidden while a popup is visible, so they are not drawn over it.
      if(!Game.isPopupVisible()) {
         for(index = 0; index < this.buttons.size(); ++index) {
            Label button;
            (button = (Label)this.buttons.get(index)).draw(g, button.posX, button.posY);
         }
      }

   }

   public final void update() {
      if(this.parentScreen != null) {
         this.parentScreen.update();
      }

      // The highlight is cleared on the tab being viewed, so the update marker only stays on tabs
      // that are not open.
      if(this.currentTab != null) {
         this.currentTab.update();
         if(this.currentTab.highlighted) {
            this.currentTab.highlighted = false;
         }
      }

      Sprite2.animation.tick();
   }

   /**
    * Key slot 4 steps to the previous tab and slot 6 to the next, clamped to 0 and
    * ScreenStack.size()-1. selectTab runs only when the index actually changed, so the tab's
    * onShow is not repeated while the user stays at either end.
    */
   public final void handleInput() {
      int previousTab = this.selectedTab;
      if(Game.keyPressed[4]) {
         Game.releaseKey(4);
         if(this.selectedTab > 0) {
            --this.selectedTab;
         }
      } else if(Game.keyPressed[6]) {
         Game.releaseKey(6);
         if(this.selectedTab < ScreenStack.size() - 1) {
            ++this.selectedTab;
         }
      }

      if(previousTab != this.selectedTab) {
         this.selectTab(this.selectedTab);
      }

      if(this.currentTab != null) {
         this.currentTab.handleInput();
      }

      this.handleSoftKeys();
      this.handlePointer();
   }

   public final void processClick() {
      int index;
      if(this.buttons != null) {
         for(index = 0; index < this.buttons.size(); ++index) {
            Label button;
            (button = (Label)this.buttons.get(index)).processClick();
         }
      }

      if(this.currentTab != null) {
         this.currentTab.processClick();
      }

      // a tap on the tab bar selects the tab under the pointer
      if(Game.pointerPressed && Game.pointerIn(this.contentX - this.padding, this.top + this.tabBarHeight - 24, this.contentWidth + (this.padding << 1), 28)) {
         // The tab index comes from the tap's offset along the bar. For example, with the bar
         // starting at x 24 and tabWidth 48, a tap at x 130 gives (130-24)/48=2.
         if((index = (Game.pointerX - (this.contentX - this.padding)) / this.tabWidth) >= 0 && index < ScreenStack.size()) {
            this.selectedTab = index;
            this.selectTab(this.selectedTab);
         }

         // The press is consumed even when it falls past the last tab, so it is not handled again.
         Game.pointerPressed = false;
      }

   }

   public final void selectTab(int tabIndex) {
      this.selectedTab = tabIndex;
      // The upper bound keeps tabIndex below ScreenStack.size(), so the get call only receives the
      // index of an existing tab.
      if(tabIndex >= 0 && tabIndex < ScreenStack.size()) {
         // The new tab becomes current, the button list is rebuilt and then onShow is called, so
         // the tab is shown with the current buttons in place.
         this.currentTab = (Tab)ScreenStack.get(tabIndex);
         this.rebuildButtons(null, (byte)-1);
         this.currentTab.onShow();
      }
   }

   // only the back button stays on screen for every tab
   private void rebuildButtons(Label button, byte mode) {
      // Both parameters are ignored.
      this.buttons.clear();
      this.buttons.add(backButton);
   }

   /**
    * Returns the first actor whose id matches. Actors with id -1 are skipped, so searching for -1
    * always returns null.
    */
   public static Actor findItemById(short id) {
      if(GameScreen.session.actors == null) {
         return null;
      } else {
         for(int index = 0; index < GameScreen.session.actors.list.size(); ++index) {
            Actor actor;
            if((actor = (Actor)GameScreen.session.actors.list.get(index)).id != -1 && actor.id == id) {
               return actor;
            }
         }

         return null;
      }
   }

   /**
    * Returns the first exact name match. Calling name.compareTo requires a non-null name.
    */
   public static Actor findItemByName(String name) {
      if(GameScreen.session.actors == null) {
         return null;
      } else {
         for(int index = 0; index < GameScreen.session.actors.list.size(); ++index) {
            Actor actor = (Actor)GameScreen.session.actors.list.get(index);
            if(name.compareTo(actor.name) == 0) {
               return actor;
            }
         }

         return null;
      }
   }

   /**
    * Removes only the first actor with a matching name. Returning right after remove means the
    * loop never runs on the shifted list.
    */
   public static void removeItemByName(String name) {
      if(GameScreen.session.actors != null) {
         for(int index = 0; index < GameScreen.session.actors.list.size(); ++index) {
            Actor actor;
            if((actor = (Actor)GameScreen.session.actors.list.get(index)).name.compareTo(name) == 0) {
               GameScreen.session.actors.list.remove(index);
               return;
            }
         }

      }
   }

   /**
    * Marks the given tab for the update marker only when another tab is current. selectionChanged
    * is set in every case.
    */
   public final void markSelected(Tab tab) {
      if(this.currentTab != null && this.currentTab != tab) {
         tab.highlighted = true;
      }

      selectionChanged = true;
   }

   /**
    * Resets the static back label and flag, which otherwise carry over between instances.
    */
   public static void clears() {
      backButton = null;
      selectionChanged = false;
   }

   static {
      Static.regClass(106);
      cinitclone();
   }

   public static void cinitclone() {
      selectionChanged = false;
   }
}
