package game11;

/** The window of placed entities; roomScene is the room screen while it shows. */
public class SceneManager extends ItemEvent {

    public static SceneManager instance;
    public static BaseScreen roomScene;

    public SceneManager(ObjectList entities) {
        setup(null, entities, null, true);
    }

    /** Moves the entity of this type in this slot to x, y. */
    public void update(byte type, short slot, int x, int y) {
        if (slot >= 0 && slot < items.size()) {
            EntityInfo entity = (EntityInfo) items.get(slot);
            if (entity.panel != null && entity.typeId == type) {
                entity.panel.x = x;
                entity.panel.y = y;
            }
        }
    }

    public void show(Object parent) {
        prepare();
        Game.showWindow(this);
    }
}
