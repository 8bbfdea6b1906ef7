package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle animations (BattleAnimation): a fire message names an attacker, a skill and its hits;
 * GameScreen hands it to the attacker, whose action starts the skill's animation on its first tick.
 * The world's update then advances the animation one tick a frame until its hits are resolved and
 * it leaves GameScreen's effect list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleAnimationTest extends TestBase {

    private static FakeServer server;
    private static Fighter attacker;

    @BeforeClass
    public static void enterWorld() throws Exception {
        server = new FakeServer();
        startClient(server.port());
        runOnGameLoop(new Runnable() {
            public void run() {
                ClientState.getInstance().sendLogin("tester", "secret");
            }
        });
        server.accept(10000);
        // A client left in the world by an earlier test class must not pass the wait below early.
        runOnGameLoop(new Runnable() {
            public void run() {
                ClientState.mapReady = false;
            }
        });
        server.send(CommandIds.LOCAL_CHAR_INFO, s(101), "Alden", i(500), i(200), i(10), i(12), s(10), s(11), s(12), s(13),
                i(1000), b(1), i(2000), s(20), b(0), b(0), b(0), b(0), b(0), s(0), b(0), b(0));
        server.send(CommandIds.READ_LEVEL_SWITCH, s(1), b(0), b(0), s(240), s(240), i(500), i(500), i(200), i(200),
                b(1), b(0), i(0), i(0), b(0), b(0), s(0), b(-1), b(0), b(0), "Harbor Town");
        server.send(CommandIds.MAP_ENTER, b(0), b(0), s(240), s(240), i(500), i(200), i(500), i(200), b(0), s(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.gameScreen && ClientState.mapReady;
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                attacker = new PlayerShip((short) 202, (byte) 1, "Buggy", GameScreen.player.posX + 60, GameScreen.player.posY);
                attacker.sideType = 1;
                attacker.hp = 100;
                attacker.maxHp = 100;
                GameScreen.addChar(attacker);
            }
        });
    }

    @AfterClass
    public static void leave() throws Exception {
        server.close();
    }

    private static BattleAnimation runningAnimation() {
        for (int k = 0; k < GameScreen.vecEffect.size(); k++) {
            Object effect = GameScreen.vecEffect.elementAt(k);
            if (effect instanceof BattleAnimation && ((BattleAnimation) effect).caster == attacker) {
                return (BattleAnimation) effect;
            }
        }
        return null;
    }

    /** The attacker hits the player with a skill; its animation must tick and then leave the list. */
    private static void firesAndEnds(int skillId) throws Exception {
        Player me = GameScreen.player;
        server.send(CommandIds.QUEUE_FIRE_PACKET, s(202), b(1), i(100), i(100), s(skillId), b(1),
                s(me.charId), b(me.sideType), i(5), i(0), i(95), b(0));
        until(new Condition() {
            public boolean holds() {
                return runningAnimation() != null;
            }
        });
        final BattleAnimation animation = runningAnimation();
        assertTrue(animation.skillId == skillId);
        final int[] ticks = new int[2];
        runOnGameLoop(new Runnable() {
            public void run() {
                ticks[0] = animation.tick;
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                ticks[1] = animation.tick;
            }
        });
        assertTrue(ticks[1] > ticks[0]);
        until(new Condition() {
            public boolean holds() {
                return animation.finished && GameScreen.vecEffect.indexOf(animation) < 0;
            }
        });
    }

    @Test
    public void a1_fireMessagesPlayAnimationsThatTickAndEnd() throws Exception {
        // Type 17 ends after 20 ticks, type 24 after 14 (their duration), once the hits are resolved.
        firesAndEnds(17);
        firesAndEnds(24);
    }

    @Test
    public void a2_aHitOnAFighterThatIsGoneStartsNoAnimation() throws Exception {
        // The attacker still performs its action, but an animation whose target cannot be found
        // fails prepare() and never joins the effect list.
        final Walker walker = (Walker) attacker;
        server.send(CommandIds.QUEUE_FIRE_PACKET, s(202), b(1), i(100), i(100), s(17), b(1),
                s(999), b(0), i(5), i(0), i(95), b(0));
        until(new Condition() {
            public boolean holds() {
                return walker.currentAction != null;
            }
        });
        until(new Condition() {
            public boolean holds() {
                return walker.currentAction == null;
            }
        });
        for (int k = 0; k < GameScreen.vecEffect.size(); k++) {
            assertFalse(GameScreen.vecEffect.elementAt(k) instanceof BattleAnimation);
        }
    }
}
