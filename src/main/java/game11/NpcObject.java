package game11;

/** A non-player character of the map (side type 1) and its movement state; spawn() makes one (a Monster). */
public class NpcObject extends Fighter {
    public boolean disposed;
    public ObjectList movePath = new ObjectList();
    public int moveState;
    public Object moveTarget;
    public boolean moving;
    public Object nextWaypoint;

    public void clearPath() {
        movePath = null;
    }

    public static MonsterData find(int id) {
        return MonsterData.get(id);
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void refreshState() {
        moveState = 0;
    }

    public static Fighter spawn(short serverId, short x, short y, short templateId) {
        NpcObject npc = new Monster(serverId, x, y);
        npc.templateId = templateId;
        return npc;
    }

    /** Its hit (a queued fire packet) plays the skill's animation on the targets. */
    public void onAttacked(Packet packet, ObjectList targets) {
        GameScreen.addSkillAnimation(packet, this, targets);
    }
}
