/*
 * Builds one display row per inbox entry and keeps the rows in step with messages, so one selected
 * index serves both lists. show rebuilds the rows and clears each entry's unread flag before
 * recounting unread entries. Up and down keys move the selection within the rows. The centre
 * command (action 1) shows the selected entry's text, or opens a chat with its name when the text
 * is empty. The left command (action 0) closes the screen.
 */
package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The inbox (action 23): mails and conversations (InboxMessage), newest first. Showing the inbox
 * marks the entries read; fire on a conversation opens its chat, on a message shows its text.
 */
public final class InboxPanel extends BaseScreen {

   public ObjectList messages = new ObjectList();

   /**
    * Row strings built in show, in the same order as messages; an entry with empty text shows its
    * name alone.
    */
   private ObjectList rows = new ObjectList();

   private int selected;

   public InboxPanel() {
      this.leftCommand = new Button(Strings.backText, 0, this);
      this.centerCommand = new Button(Strings.chatText, 1, this);
   }

   public final void show(BaseScreen parent) {
      this.rows.removeAllElements();

      for(int i = 0; i < this.messages.size(); ++i) {
         InboxMessage message = (InboxMessage)this.messages.elementAt(i);
         this.rows.addElement(message.text.length() > 0 ? message.name + ": " + message.text : message.name);
         message.unread = false;
      }

      // The unread count is taken only after every flag above is cleared, so it comes out as zero
      // unread for the listed entries.
      this.selected = 0;
      GameScreen.countUnread();
      super.show(parent);
   }

   public final void handleAction(int action, int index) {
      if (action == 0) {
         this.close();
      } else if (action == 1 && this.selected < this.messages.size()) {
         InboxMessage message = (InboxMessage)this.messages.elementAt(this.selected);
         if (message.text.length() > 0) {
            Game.showMessage(message.text);
         } else {
            GameScreen.openChatWith(message.name);
         }
      }
   }

   public final void updateKeys() {
      // Key 1 steps back and key 3 steps forward, stopping at the first and last row.
      if (Game.isKeyPressed(1) && this.selected > 0) {
         --this.selected;
      } else if (Game.isKeyPressed(3) && this.selected < this.rows.size() - 1) {
         ++this.selected;
      }

      super.updateKeys();
   }

   public final void paint(Graphics g) {
      TaskScreen.paintList(g, Strings.inboxText, this.rows, this.selected);
      this.paintCommands(g);
   }
}
