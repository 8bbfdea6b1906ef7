package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The quest list of the world menu (action 10): one row per quest of Player.questList with the
 * progress of its conditions. Back returns to the screen it was shown from.
 */
public final class TaskScreen extends BaseScreen {

   private static TaskScreen instance;

   private ObjectList rows = new ObjectList();

   private int selected;

   public static TaskScreen getInstance() {
      if (instance == null) {
         instance = new TaskScreen();
      }

      return instance;
   }

   private TaskScreen() {
      this.leftCommand = new Button(Strings.backText, 0, this);
   }

   public final void refresh() {
      this.rows.removeAllElements();

      for(int i = 0; i < Player.questList.size(); ++i) {
         PotionQuestData quest = (PotionQuestData)Player.questList.elementAt(i);
         StringBuffer row = new StringBuffer(quest.title);

         for(int j = 0; quest.conditions != null && j < quest.conditions.size(); ++j) {
            QuestCondition condition = (QuestCondition)quest.conditions.elementAt(j);
            row.append(' ').append(condition.count).append('/').append(condition.required);
         }

         this.rows.addElement(row.toString());
      }

      if (this.selected >= this.rows.size()) {
         this.selected = 0;
      }
   }

   public final void handleAction(int action, int index) {
      if (action == 0) {
         this.close();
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
      paintList(g, Strings.taskText, this.rows, this.selected);
      this.paintCommands(g);
   }

   /** Draws a titled list of text rows with the selected row marked; the world's list screens share it. */
   public static void paintList(Graphics g, String title, ObjectList rows, int selected) {
      g.setColor(0x102030);
      g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
      g.setColor(0xFFFFFF);
      g.drawString(title, Layout.screenWidth / 2, 4, Graphics.HCENTER | Graphics.TOP);
      int lineHeight = g.getFont().getHeight() + 4;

      for(int i = 0; i < rows.size(); ++i) {
         int y = 8 + (i + 1) * lineHeight;
         if (i == selected) {
            g.setColor(0x305080);
            g.fillRect(2, y - 2, Layout.screenWidth - 4, lineHeight);
         }

         g.setColor(0xFFFFFF);
         g.drawString((String)rows.elementAt(i), 6, y, Graphics.LEFT | Graphics.TOP);
      }
   }

   /** The task shown first, and the panel of the task list. */
   public int taskIndex;
   public Panel panel = new Panel();

   public final void resetState() {
      this.taskIndex = 0;
      this.selected = 0;
   }
}
