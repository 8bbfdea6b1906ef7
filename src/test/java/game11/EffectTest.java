package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.s;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The skill effects (BattleScene): a skill message makes GameScreen start an effect, the world's
 * update advances it one tick a frame through its per-type switch, and a finished effect leaves
 * GameScreen's effect list.
 */
public class EffectTest extends TestBase {

    @BeforeClass
    public static void enterWorld() throws Exception {
        logIn();
        enterWorld(openMap());
    }

    private static BattleScene runningEffect() {
        for (int k = 0; k < GameScreen.vecEffect.size(); k++) {
            Object effect = GameScreen.vecEffect.elementAt(k);
            if (effect instanceof BattleScene && ((BattleScene) effect).owner == GameScreen.player) {
                return (BattleScene) effect;
            }
        }
        return null;
    }

    /**
     * Waits for the player's effect, which its type gives the lifetime, and for it to leave the
     * effect list: it finishes only once the world's update has advanced it to that lifetime.
     */
    private static void playsAndEnds(int lifetime) throws Exception {
        final BattleScene[] effect = new BattleScene[1];
        until(new Condition() {
            public boolean holds() {
                return (effect[0] = runningEffect()) != null;
            }
        });
        assertEquals(lifetime, effect[0].stepLimit);
        until(new Condition() {
            public boolean holds() {
                return effect[0].finished && GameScreen.vecEffect.indexOf(effect[0]) < 0;
            }
        });
    }

    @Test
    public void skillMessagesPlayEffectsThatTickAndEnd() throws Exception {
        Player me = GameScreen.player;
        // A skill use plays type 56 on the fighter, which lasts 4 ticks.
        server.send(CommandIds.SKILL_USE, s(me.charId), b(me.sideType), s(me.posX + 40), s(me.posY));
        playsAndEnds(4);
        // Skill 10016 plays type 70 at each point, which lasts 40 ticks.
        server.send(CommandIds.SKILL_CAST, s(me.charId), b(me.sideType), s(10016), s(0), b(0), s(0), s(0), b(1),
                s(me.posX - 30), s(me.posY));
        playsAndEnds(40);
    }
}
