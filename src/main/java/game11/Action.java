package game11;

/**
 * A skill use, talk or scripted animation that a fighter performs: the skill or item used
 * (packet), the one who performs it and the targets it hits. update() runs it a tick; on its
 * first tick the skill's animation starts; it is done after its frames.
 */
public class Action
{
    public Packet packet;
    public Fighter owner;
    public ObjectList targets;
    public boolean scripted;
    public boolean done;
    public int tick;
    public int frame = -1;
    public int frameCount = 8;

    public Action(Packet packet, Fighter owner, ObjectList targets)
    {
        this.packet = packet;
        this.owner = owner;
        this.targets = targets;
    }

    public Action(Packet packet, Fighter owner, ObjectList targets, boolean scripted)
    {
        this(packet, owner, targets);
        this.scripted = scripted;
    }

    public void update()
    {
        if(done)
            return;
        tick++;
        if(tick == 1 && packet != null && owner != null && !scripted)
        {
            // The own player's cast is requested from the server, which answers with the hits.
            if(owner == GameScreen.player)
                ClientState.getInstance().sendSkill(packet.id, targets);
            GameScreen.addSkillAnimation(packet, owner, targets);
        }
        if(nextFrame() == -1)
            done = true;
    }

    /** The next frame of the animation; -1 once its frames have run out. */
    public int nextFrame()
    {
        frame++;
        if(frame >= frameCount)
            return -1;
        return frame;
    }

    public void cancel()
    {
        done = true;
    }
}
