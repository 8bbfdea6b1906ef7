package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The own party: its members (EntityInfo, the first one leads) and the window that lists them
 * under the party's title, opened when the server sends the member list.
 */
public final class Party extends BaseScreen {

   public static ObjectList members = new ObjectList();

   public static boolean isLeader;

   public static Party current;

   public byte kind;

   public String title;

   private ObjectList rows = new ObjectList();

   private int selected;

   private BaseScreen parent;

   public Party(byte kind, ObjectList members, String title) {
      this.kind = kind;
      this.title = title;
      this.refresh();
      this.leftCommand = new Button(Strings.backText, 0, this);
      this.centerCommand = new Button(Strings.chatText, 1, this);
   }

   /** Builds the rows from the members again; the leader (status 1) is marked. */
   public final void refresh() {
      this.rows.removeAllElements();
      for(int i = 0; i < members.size(); ++i) {
         EntityInfo member = (EntityInfo)members.elementAt(i);
         this.rows.addElement(member.status == 1 ? "* " + member.name : member.name);
      }
   }

   public final void open(BaseScreen parent) {
      this.parent = parent;
      this.switchToMe();
   }

   public final void handleAction(int action, int index) {
      if (action == 0) {
         if (this.parent != null) {
            this.parent.switchToMe();
         }
      } else if (action == 1 && this.selected < members.size()) {
         GameScreen.openChatWith(((EntityInfo)members.elementAt(this.selected)).name);
      } else if (action == 2) {
         this.open(Game.gameScreen);
      }
   }

   public final void updateKeys() {
      if (Game.isKeyPressed(1) && this.selected > 0) {
         --this.selected;
      } else if (Game.isKeyPressed(3) && this.selected < this.rows.size() - 1) {
         ++this.selected;
      }

      super.updateKeys();
   }

   public final void paint(Graphics g) {
      TaskScreen.paintList(g, this.title, this.rows, this.selected);
      this.paintCommands(g);
   }
}
