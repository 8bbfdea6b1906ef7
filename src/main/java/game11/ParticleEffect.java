package game11;

/**
 * A queued move of a fighter the server reported: its type and id and where it goes. The world
 * screen consumes the queue (GameScreen.vecObjMove) and marks each one done.
 */
public class ParticleEffect {

    public byte type;
    public short id;
    public int x;
    public int y;
    public boolean done;

    public ParticleEffect(byte type, short x, short y, short id) {
        this.type = type;
        this.id = id;
        this.x = x;
        this.y = y;
    }
}
