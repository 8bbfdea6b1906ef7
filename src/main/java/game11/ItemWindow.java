package game11;

/** A window with a text and its title: a dialog body, a quest text, or a notice. */
public class ItemWindow extends ItemEvent {

    /** Set while a notice window shows. */
    public static boolean visible;

    public PotionQuestData quest;

    public void setContent(String body, String title) {
        ObjectList lines = new ObjectList();
        lines.add(body);
        setup(title, lines, null, true);
    }

    /** Shows the quest's title and conditions; done marks a quest handed in. */
    public Object setQuest(PotionQuestData quest, boolean done) {
        this.quest = quest;
        ObjectList lines = new ObjectList();
        lines.add(quest.desc);
        lines.add(quest.progressText());
        setup(quest.title, lines, null, true);
        return this;
    }

    /** Opens a window with the notice's text. */
    public static void show(NoticeWindow notice) {
        ItemWindow window = new ItemWindow();
        window.setContent(notice.text, null);
        visible = true;
        Game.showWindow(window);
    }
}
