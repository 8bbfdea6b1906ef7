package game11;

/** A queued refresh of one fighter, run by the game loop (Game.enqueue). */
public class ActorUpdate {
    public Fighter fighter;

    public ActorUpdate(Fighter fighter) {
        this.fighter = fighter;
    }

}
