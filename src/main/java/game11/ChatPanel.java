package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The chat window (action 14): one tab per channel or conversation partner, each with its last
 * lines. Left and right change the tab; the input command writes a line (GameScreen action 33),
 * back returns to the screen it is attached to.
 */
public final class ChatPanel extends BaseScreen {

   public static ChatPanel instance;

   private static final int MAX_LINES = 60;

   private ObjectList names = new ObjectList();

   /** Every line in arrival order, each as {tab name, text}; the oldest goes past MAX_LINES. */
   public ObjectList lines = new ObjectList();

   private int tab;

   public ChatPanel() {
      instance = this;
      this.leftCommand = new Button(Strings.backText, 0, this);
      this.rightCommand = new Button(Strings.inputText, 1, this);
   }

   /**
    * Adds a line to the tab of the name, making the tab when it is new. An empty text only makes
    * the tab; select shows that tab.
    */
   public final void addMessage(String name, String sender, String text, byte kind, boolean select) {
      int index = this.names.indexOf(name);
      if (index < 0) {
         this.names.addElement(name);
         index = this.names.size() - 1;
      }

      if (text.length() > 0) {
         this.lines.addElement(new String[]{name, sender + text});
         if (this.lines.size() > MAX_LINES) {
            this.lines.removeElementAt(0);
         }
      }

      if (select) {
         this.tab = index;
      }
   }

   public final void selectTab(int index) {
      if (index >= 0 && index < this.names.size()) {
         this.tab = index;
      }
   }

   /** Keeps the shown tab among the tabs there are. */
   public final void refresh() {
      if (this.tab >= this.names.size()) {
         this.tab = 0;
      }
   }

   public final void attachTo(BaseScreen parent) {
      this.parentScreen = parent;
   }

   public final void handleAction(int action, int index) {
      if (action == 0) {
         this.close();
      } else if (action == 1) {
         Game.gameScreen.handleAction(33, 0);
      }
   }

   public final void updateKeys() {
      if (Game.isKeyPressed(0) && this.tab > 0) {
         --this.tab;
      } else if (Game.isKeyPressed(2) && this.tab < this.names.size() - 1) {
         ++this.tab;
      }

      super.updateKeys();
   }

   public final void paint(Graphics g) {
      String title = this.tab < this.names.size() ? (String)this.names.elementAt(this.tab) : Strings.chatText;
      ObjectList shown = new ObjectList();

      for(int i = 0; i < this.lines.size(); ++i) {
         String[] line = (String[])this.lines.elementAt(i);
         if (line[0].equals(title)) {
            shown.addElement(line[1]);
         }
      }

      TaskScreen.paintList(g, title, shown, -1);
      this.paintCommands(g);
   }
}
