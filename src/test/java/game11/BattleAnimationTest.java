package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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

    private static Fighter attacker;

    @BeforeClass
    public static void enterWorld() throws Exception {
        logIn();
        enterWorld(openMap());
        runOnGameLoop(new Runnable() {
            public void run() {
                attacker = new PlayerShip((short) 202, (byte) 1, "Ember", GameScreen.player.posX + 60, GameScreen.player.posY);
                attacker.sideType = 1;
                attacker.hp = 100;
                attacker.maxHp = 100;
                GameScreen.addChar(attacker);
            }
        });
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
        // Type 126 aims its shots with the speed and return point its set-up gives; type 121
        // marks each hit fighter by its id and side. Both must run to their end.
        firesAndEnds(126);
        firesAndEnds(121);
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

    @Test
    public void a3_aHitOnThePlayerStartsAtItsCasterAndShowsItsDamage() throws Exception {
        // Shots and hits are placed from the animation's position, which starts at the caster.
        server.send(CommandIds.QUEUE_FIRE_PACKET, s(202), b(1), i(100), i(100), s(24), b(1),
                s(GameScreen.player.charId), b(0), i(7), i(0), i(93), b(0));
        until(new Condition() {
            public boolean holds() {
                return runningAnimation() != null;
            }
        });
        assertTrue(runningAnimation().posX == attacker.posX);
        until(new Condition() {
            public boolean holds() {
                for (int k = 0; k < GameScreen.vecNum.size(); k++) {
                    Object number = GameScreen.vecNum.elementAt(k);
                    if (number instanceof NumberEffect && "7".equals(((NumberEffect) number).text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void a3b_aSequenceBringsItsCasterBackToWhereItStood() throws Exception {
        // Types 123 and 219 move their caster away and, at tick 24, put it back on the spot it
        // set out from.
        final int[] types = {123, 219};
        final int[] moved = new int[4];
        for (int n = 0; n < types.length; n++) {
            final int type = types[n];
            runOnGameLoop(new Runnable() {
                public void run() {
                    moved[0] = attacker.posX;
                    moved[1] = attacker.posY;
                    ObjectList hits = new ObjectList();
                    hits.addElement(new SpawnEntry(GameScreen.player.charId, GameScreen.player.sideType));
                    BattleAnimation animation = new BattleAnimation(type, 0, attacker, hits);
                    if (!animation.prepare()) {
                        return;
                    }
                    while (animation.tick < 25) {
                        animation.update();
                    }
                    moved[2] = attacker.posX;
                    moved[3] = attacker.posY;
                }
            });
            assertTrue(moved[2] == moved[0] && moved[3] == moved[1]);
        }
    }

    @Test
    public void a3c_fallingShotsUseEveryOffsetOfTheirTable() throws Exception {
        // Type 10028 drops three shots per hit, each at an x offset from the target picked from
        // 0, 50, 75, 100, 20, 110 and 30; over 40 casts (120 picks) the last one, 30, comes up too.
        runOnGameLoop(new Runnable() {
            public void run() {
                for (int k = 0; k < 40; k++) {
                    ObjectList hits = new ObjectList();
                    hits.addElement(new SpawnEntry(GameScreen.player.charId, GameScreen.player.sideType));
                    new BattleAnimation(10028, 0, attacker, hits).prepare();
                }
            }
        });
        final boolean[] seen = new boolean[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                for (int k = 0; k < GameScreen.vecEffect.size(); k++) {
                    Object effect = GameScreen.vecEffect.elementAt(k);
                    if (effect instanceof BattleAnimation && ((BattleAnimation) effect).skillId == -1
                            && ((BattleAnimation) effect).posX - GameScreen.player.posX == 30) {
                        seen[0] = true;
                    }
                }
            }
        });
        until(new Condition() {
            public boolean holds() {
                return runningAnimation() == null;
            }
        });
        assertTrue(seen[0]);
    }

    /** Runs a new animation of this type on the attacker's hit on the player; the updates it took to end. */
    private static int updatesToEnd(final int skillId) throws Exception {
        final int[] updates = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                ObjectList hits = new ObjectList();
                hits.addElement(new SpawnEntry(GameScreen.player.charId, GameScreen.player.sideType));
                BattleAnimation animation = new BattleAnimation(skillId, 0, attacker, hits);
                if (!animation.prepare()) {
                    return;
                }
                while (!animation.finished && updates[0] < 100) {
                    animation.update();
                    updates[0]++;
                }
            }
        });
        return updates[0];
    }

    @Test
    public void a3d_animationsRunTheirStepsAndEnd() throws Exception {
        // Type 209 runs the 20 steps of its step table, type 211 its 30 steps with beams at
        // step 15; type 32 ends for a caster without a mount. The others run the steps their
        // set-up gives them.
        int steps = updatesToEnd(209);
        assertTrue(steps >= 20 && steps < 100);
        steps = updatesToEnd(211);
        assertTrue(steps >= 30 && steps < 100);
        assertTrue(updatesToEnd(32) < 100);
        int[] types = {25, 235, 62, 210, 243, 224, 301, 248, 255};
        int[] least = {20, 20, 8, 50, 50, 18, 18, 22, 22};
        for (int n = 0; n < types.length; n++) {
            steps = updatesToEnd(types[n]);
            assertTrue(steps >= least[n] && steps < 100);
        }
        // Type 25 locks its caster at set-up and frees it again.
        updatesToEnd(25);
        assertFalse(attacker.locked);
    }

    @Test
    public void a3e_thePlayersHitPushesBackAMonsterCloseBy() throws Exception {
        // The local player's hit on a monster within 32 units sets it moving away (state 3).
        final int[] mode = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                Fighter monster = new Walker();
                monster.charId = 305;
                monster.sideType = 1;
                monster.posX = GameScreen.player.posX + 10;
                monster.posY = GameScreen.player.posY;
                monster.hp = 50;
                monster.maxHp = 50;
                GameScreen.addChar(monster);
                ObjectList hits = new ObjectList();
                hits.addElement(new SpawnEntry(305, 1));
                new BattleAnimation(24, 0, GameScreen.player, hits).prepare();
                mode[0] = monster.mode;
                GameScreen.vecPlayers.removeElement(monster);
            }
        });
        assertTrue(mode[0] == 3);
    }

    @Test
    public void a3f_aVolleyKnocksBackTheFightersItHits() throws Exception {
        // Type 210's volley at step 22 knocks back each fighter in its hit list (hurt state 3).
        final int[] mode = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                ObjectList hits = new ObjectList();
                hits.addElement(new SpawnEntry(GameScreen.player.charId, GameScreen.player.sideType));
                BattleAnimation animation = new BattleAnimation(210, 0, attacker, hits);
                if (!animation.prepare()) {
                    return;
                }
                GameScreen.player.mode = 0;
                while (animation.tick < 22) {
                    animation.update();
                }
                mode[0] = GameScreen.player.mode;
            }
        });
        assertTrue(mode[0] == 3);
    }

    @Test
    public void a3g_aWaveStartsInFrontOfItsCaster() throws Exception {
        // Type 303 starts 30 ahead of its caster, who faces left toward the player.
        final int[] x = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                ObjectList hits = new ObjectList();
                hits.addElement(new SpawnEntry(GameScreen.player.charId, GameScreen.player.sideType));
                BattleAnimation animation = new BattleAnimation(303, 0, attacker, hits);
                animation.prepare();
                x[0] = attacker.posX - animation.posX;
            }
        });
        assertTrue(x[0] == 30);
    }

    @Test
    public void a4_anAnimationDrawsWithTheSheetsItsSetUpLoads() throws Exception {
        // Type 111 loads sheet 137 at set-up; from tick 11 its paint shows the sheet's frames at
        // two hit points beside the animation's position, around the caster.
        final int[] drawn = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                Image sheet = Image.createImage(150, 65);
                sheet.getGraphics().fillRect(0, 0, 150, 65);
                ResourceCache.cache24000.put("137", new Frame(new ResourceLoader(sheet)));
                ObjectList hits = new ObjectList();
                hits.addElement(new SpawnEntry(GameScreen.player.charId, GameScreen.player.sideType));
                BattleAnimation animation = new BattleAnimation(111, 0, attacker, hits);
                if (!animation.prepare()) {
                    return;
                }
                while (animation.tick < 12) {
                    animation.update();
                }
                Image image = Image.createImage(240, 320);
                Graphics g = image.getGraphics();
                g.translate(120 - attacker.posX, 160 - attacker.posY);
                animation.paint(g);
                int[] pixels = new int[240 * 320];
                image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
                for (int k = 0; k < pixels.length; k++) {
                    if ((pixels[k] & 0xffffff) != 0xffffff) {
                        drawn[0]++;
                    }
                }
            }
        });
        assertTrue(drawn[0] > 0);
    }
}
