/*
 * The friends screen, one shared instance: list holds EntityInfo entries and rows holds just their
 * names, which is what the keys, the commands and paint work on. Each show() rebuilds rows from
 * list first, so whatever was put into list since the last showing appears then. The command ids
 * 0, 1 and 2 set on the buttons come back as the action in handleAction.
 */
package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The friends list (action 21). The first opening asks the server for the list; its answer
 * fills list and opens the screen, later openings show the list kept. Fire chats with the
 * selected friend, the info command asks for the friend's details.
 */
public final class Navigator extends BaseScreen {

   public static boolean opened;

   private static Navigator instance;

   public ObjectList list = new ObjectList();

   private ObjectList rows = new ObjectList();

   private int selected;

   /**
    * Created on first call; every later caller gets the same screen, with its list and selection.
    */
   public static Navigator getInstance() {
      if (instance == null) {
         instance = new Navigator();
      }

      return instance;
   }

   private Navigator() {
      this.leftCommand = new Button(Strings.backText, 0, this);
      this.centerCommand = new Button(Strings.chatText, 1, this);
      this.rightCommand = new Button(Strings.infoText, 2, this);
   }

   /**
    * A null list leaves rows empty. Selection falls back to 0 when the list shrank, e.g. 4
    * selected and only 3 rows left gives 0.
    */
   public final void refresh() {
      this.rows.removeAllElements();

      for(int i = 0; this.list != null && i < this.list.size(); ++i) {
         this.rows.addElement(((EntityInfo)this.list.elementAt(i)).name);
      }

      if (this.selected >= this.rows.size()) {
         this.selected = 0;
      }
   }

   /**
    * Rows are rebuilt before the base show so the first paint already has the current names.
    */
   public final void show(BaseScreen parent) {
      this.refresh();
      super.show(parent);
   }

   public final void open(BaseScreen parent) {
      this.show(parent);
   }

   public final void handleAction(int action, int index) {
      switch(action) {
      case 0:
         this.close();
         break;
      case 1:
         // Guards against an empty rows list, where reading index 0 would throw.
         if (this.selected < this.rows.size()) {
            GameScreen.openChatWith((String)this.rows.elementAt(this.selected));
         }
         break;
      case 2:
         if (this.selected < this.rows.size()) {
            GameScreen.requestPlayerInfo((String)this.rows.elementAt(this.selected));
         }
      }
   }

   public final void updateKeys() {
      // Key 1 moves up and key 3 moves down, clamped to 0..size-1; with no rows size-1 is -1, so
      // nothing moves.
      if (Game.isKeyPressed(1) && this.selected > 0) {
         --this.selected;
      } else if (Game.isKeyPressed(3) && this.selected < this.rows.size() - 1) {
         ++this.selected;
      }

      super.updateKeys();
   }

   public final void paint(Graphics g) {
      TaskScreen.paintList(g, Strings.navigatorText, this.rows, this.selected);
      this.paintCommands(g);
   }
}
