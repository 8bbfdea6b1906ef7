package game11;

/**
 * One entry of the inbox (Game.inboxPanel.messages): a mail or a private conversation with a
 * player. A new entry is unread until the inbox shows it.
 */
public final class InboxMessage {

   public int id;

   public byte kind;

   public String name;

   public String text;

   public int time;

   public int count;

   public boolean unread;

   public InboxMessage(int id, byte kind, String name, String text, int time, int count) {
      this.id = id;
      this.kind = kind;
      this.name = name;
      this.text = text;
      this.time = time;
      this.count = count;
      this.unread = true;
   }

   /**
    * Adds the entry at the top of the inbox. An entry of the same kind and name is replaced, so a
    * conversation stands once.
    */
   public static InboxMessage add(int id, byte kind, String name, String text, int time, int count) {
      ObjectList messages = Game.inboxPanel.messages;

      for(int i = 0; i < messages.size(); ++i) {
         InboxMessage message = (InboxMessage)messages.elementAt(i);
         if (message.kind == kind && message.name.equals(name)) {
            messages.removeElementAt(i);
            break;
         }
      }

      InboxMessage message = new InboxMessage(id, kind, name, text, time, count);
      messages.insertElementAt(message, 0);
      GameScreen.countUnread();
      return message;
   }
}
