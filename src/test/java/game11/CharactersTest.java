package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The characters of the world and what is shown on them: others appear and walk from the move
 * messages, a hit shows its damage, a buff shows and runs out, an NPC's talk menu answers the
 * server; and the rules under them: the walk grid's path search and the prize item menu. Then the
 * saved data tables, a map of type 3, names and bars over the characters, others walking and leaving,
 * the character list's soft keys and its cursor after a new login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharactersTest extends TestBase {

    /** A 20 x 15 map (24 px tiles) with a wall down column 5 from row 0 to row 9. */
    private static byte[] mapBytes() {
        byte[] map = openMap();
        for (int row = 0; row < 10; row++) {
            map[3 + row * 20 + 5] = 1;
        }
        return map;
    }

    @BeforeClass
    public static void enterWorld() throws Exception {
        logIn();
        enterWorld(mapBytes());
    }

    private static Fighter waitForChar(final int id, final int type) throws Exception {
        until(new Condition() {
            public boolean holds() {
                return Fighter.findChar(id, (byte) type) != null;
            }
        });
        return Fighter.findChar(id, (byte) type);
    }

    @Test
    public void a1_othersAppearAndWalkFromTheirMoves() throws Exception {
        // Moves are records of type, x, y and id; an unknown monster or player is made there.
        server.send(CommandIds.READ_PROJECTILES, b(1), s(300), s(240), s(501), b(0), s(360), s(240), s(601));
        final Fighter monster = waitForChar(501, 1);
        assertEquals(300, monster.posX);
        assertTrue(waitForChar(601, 0) instanceof PlayerShip);
        // the client asks for the full data of the monster it has just made
        assertNotNull(server.waitFor(CommandIds.REQUEST_MONSTER, 5000));
        // A later move of the same monster sends it walking there instead of making another one.
        server.send(CommandIds.READ_PROJECTILES, b(1), s(420), s(264), s(501));
        until(new Condition() {
            public boolean holds() {
                return monster.targetX == 420 && monster.targetY == 264;
            }
        });
        assertSame(monster, Fighter.findChar(501, (byte) 1));
    }

    @Test
    public void a2_aHitShowsItsDamageOverTheTarget() throws Exception {
        final Fighter monster = waitForChar(501, 1);
        server.send(CommandIds.DAMAGE_NUMBERS, s(501), b(1), b(0), i(50), i(15), i(-35));
        until(new Condition() {
            public boolean holds() {
                return number("-35") != null;
            }
        });
        final NumberEffect number = number("-35");
        assertEquals(monster.posX - 12, number.posX);
        // The number rises and is finished after its time on screen.
        until(new Condition() {
            public boolean holds() {
                return number.finished;
            }
        });
    }

    private static NumberEffect number(String text) {
        for (int k = 0; k < GameScreen.vecNum.size(); k++) {
            Object o = GameScreen.vecNum.get(k);
            if (o instanceof NumberEffect && text.equals(((NumberEffect) o).text)) {
                return (NumberEffect) o;
            }
        }
        return null;
    }

    @Test
    public void a3_aBuffShowsOnItsTargetAndRunsOut() throws Exception {
        final Fighter monster = waitForChar(501, 1);
        // mode 0, buff 999, caster 0/1, slot 0, 0, 400 ms, target type 1, one target: 501, no area
        server.send(CommandIds.CHAR_UPDATE, b(0), s(999), s(0), b(1), s(0), s(0), i(400), b(1), b(1), s(501), b(0));
        until(new Condition() {
            public boolean holds() {
                return monster.buffs.size() == 1;
            }
        });
        assertEquals(999, ((BuffEffect) monster.buffs.elementAt(0)).typeId);
        until(new Condition() {
            public boolean holds() {
                return monster.buffs.size() == 0;
            }
        });
    }

    @Test
    public void b1_anNpcsTalkMenuAnswersTheServer() throws Exception {
        final Fighter[] npc = new Fighter[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                npc[0] = new Walker();
                npc[0].charId = 77;
                npc[0].sideType = 2;
                npc[0].greeting = "Welcome aboard";
                npc[0].talkLabel = "Talk";
                npc[0].openTalk();
            }
        });
        assertTrue(Game.menu.showing);
        assertEquals("Welcome aboard", Game.menu.title);
        // An NPC without quests offers only its talk command.
        assertEquals(1, Game.menu.items.size());
        runOnGameLoop(new Runnable() {
            public void run() {
                ((Button) Game.menu.items.get(0)).press();
                Game.menu.close();
            }
        });
        FakeServer.Request talk = server.waitFor(CommandIds.ACCEPT_QUEST, 5000);
        assertNotNull(talk);
        assertEquals(77, talk.reader().readShort());
    }

    @Test
    public void c1_pathGoesAroundAWallAndFailsWhereNoneExists() {
        TileMap map = new TileMap();
        map.load(mapBytes());
        // From (2, 2) to (8, 2) the wall in column 5 is passed below row 9.
        short[] path = map.findPath(8, 2, 2, 2, 200, null);
        assertNotNull(path);
        assertEquals(0x0802, path[path.length - 1]);
        for (int k = 0; k < path.length; k++) {
            assertEquals(0, map.tileAt((path[k] >> 8) * 24 + 12, (path[k] & 0xff) * 24 + 12));
        }
        assertTrue(path.length > 6);
        // A path longer than the limit, a goal on the wall and the start itself give none.
        assertNull(map.findPath(8, 2, 2, 2, 6, null));
        assertNull(map.findPath(5, 2, 2, 2, 200, null));
        assertNull(map.findPath(2, 2, 2, 2, 200, null));
        // Outside the map counts as blocked.
        assertEquals(1, map.tileAt(-1, 10));
        assertEquals(1, map.tileAt(20 * 24, 10));
    }

    @Test
    public void c2_prizeMenuDependsOnStateFlagAndCategory() {
        PrizeSlot prize = new PrizeSlot((short) 5, (short) 0, "Gold", "Some gold", new short[0]);
        assertEquals(0, prize.buildMenu((byte) 114).size());
        assertEquals(ListMenu.ACTION_INFO, ((Integer) prize.buildMenu((byte) 1).get(0)).intValue());
        prize.category = 4;
        assertEquals(ListMenu.ACTION_SELL, ((Integer) prize.buildMenu((byte) 1).get(0)).intValue());
        prize.flagged = 1;
        assertEquals(ListMenu.ACTION_EXAMINE, ((Integer) prize.buildMenu((byte) 114).get(0)).intValue());
    }

    @Test
    public void d1_savedTablesAreReadBackAtTheStartAndNotAskedForAgain() throws Exception {
        server.send(CommandIds.DATA_SYNC, s(41), s(42), s(43), s(0), s(44), s(45), s(0), s(46), s(47), s(48));
        byte[] tables = {15, 28, 2, 6, 7, 12, 29};
        for (int k = 0; k < tables.length; k++) {
            assertEquals(tables[k], server.waitFor(CommandIds.REQUEST_DATA, 5000).reader().readByte());
            server.send(CommandIds.DATA_PACKET, b(tables[k]), s(0));
        }
        until(new Condition() {
            public boolean holds() {
                return DataSaver.load("VerdataPotionClan") != null;
            }
        });
        // A new start reads the kept versions back; the same versions then ask for nothing.
        runOnGameLoop(new Runnable() {
            public void run() {
                DataSaver.loadVersions();
            }
        });
        assertEquals(48, ClientState.clanPotionVersion);
        server.send(CommandIds.DATA_SYNC, s(41), s(42), s(43), s(0), s(44), s(45), s(0), s(46), s(47), s(48));
        assertNull(server.waitFor(CommandIds.REQUEST_DATA, 1000));
    }

    @Test
    public void d2_aMapOfTypeThreeOffersReturnAndTheFocusAction() throws Exception {
        // A map of type 3 carries the waypoints the player walks between, and a text.
        byte[] map = mapBytes();
        server.send(CommandIds.READ_LEVEL_SWITCH, s(1), b(0), b(0), s(240), s(240), i(500), i(500), i(200), i(200),
                b(1), b(3), i(map.length), map, i(0), b(0), b(0), s(0), b(-1), b(0), b(0),
                b(2), b(8), b(8), b(12), b(8), "", "Harbor Town");
        server.send(CommandIds.MAP_ENTER, b(0), b(0), s(240), s(240), i(500), i(200), i(500), i(200), b(0), s(0));
        until(new Condition() {
            public boolean holds() {
                return Game.gameScreen.leftCommand == Game.gameScreen.cmdReturn;
            }
        });
        assertSame(Game.gameScreen.cmdFocusAction, Game.gameScreen.rightCommand);
        pressKey(-6);
        releaseKey(-6);
        assertNotNull(server.waitFor(CommandIds.RETURN, 5000));
        enterWorld(mapBytes());
        until(new Condition() {
            public boolean holds() {
                return Game.gameScreen.leftCommand == Game.gameScreen.cmdMenu;
            }
        });
    }

    @Test
    public void d3_theOwnNameAndAMonstersBarAreDrawn() throws Exception {
        final int[] drawn = new int[2];
        runOnGameLoop(new Runnable() {
            public void run() {
                Monster crab = new Monster(777, 100, 100);
                crab.maxHp = 80;
                crab.hp = 40;
                Fighter[] chars = {GameScreen.player, crab};
                for (int c = 0; c < chars.length; c++) {
                    Image image = Image.createImage(240, 320);
                    Graphics g = image.getGraphics();
                    g.fillRect(0, 0, 240, 320);
                    g.translate(120 - chars[c].posX, 160 - chars[c].posY);
                    chars[c].paint(g);
                    // the band over the body, where the name and the bar stand
                    int[] pixels = new int[240 * 40];
                    image.getRGB(pixels, 0, 240, 0, 160 - chars[c].bodyHeight - 30, 240, 40);
                    for (int k = 0; k < pixels.length; k++) {
                        if ((pixels[k] & 0xffffff) != 0) {
                            drawn[c]++;
                        }
                    }
                }
            }
        });
        assertTrue(drawn[0] > 0);
        assertTrue(drawn[1] > 0);
    }

    @Test
    public void d4_anotherPlayerWalksToItsMoveAndGoneOnesLeaveTheMap() throws Exception {
        server.send(CommandIds.READ_PROJECTILES, b(0), s(200), s(280), s(602), b(1), s(300), s(280), s(502));
        final Fighter other = waitForChar(602, 0);
        final Fighter monster = waitForChar(502, 1);
        server.send(CommandIds.READ_PROJECTILES, b(0), s(260), s(280), s(602));
        until(new Condition() {
            public boolean holds() {
                return Math.abs(other.posX - 260) <= other.moveSpeed;
            }
        });
        server.send(CommandIds.ENTITY_GONE, s(602), b(0));
        server.send(CommandIds.ENTITY_GONE, s(502), b(1));
        until(new Condition() {
            public boolean holds() {
                return GameScreen.vecPlayers.indexOf(other) < 0 && GameScreen.vecPlayers.indexOf(monster) < 0;
            }
        });
    }

    @Test
    public void e1_characterListBackAndDeleteAreOnTheSoftKeys() throws Exception {
        Object[] list = {b(3), s(101), "Alden", b(1), s(12), s(3), s(4), s(-1), b(6), new byte[6], b(0),
                s(102), "Brisk", b(1), s(9), s(3), s(4), s(-1), b(6), new byte[6], b(0),
                s(103), "Corin", b(1), s(5), s(3), s(4), s(-1), b(6), new byte[6], b(0)};
        server.send(CommandIds.READ_ENTITY_LIST, list);
        until(new Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.listCharScreen && ListCharScreen.charList.size() == 3;
            }
        });
        // Left puts the cursor on the second character; Back (left soft key) goes to the login
        // screen, and a new login starts the cursor on the first character again.
        int left = Game.instance.getKeyCode(Canvas.LEFT);
        pressKey(left);
        releaseKey(left);
        pressKey(-6);
        releaseKey(-6);
        until(new Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.loginScreen;
            }
        });
        server.send(CommandIds.READ_ENTITY_LIST, list);
        until(new Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.listCharScreen;
            }
        });
        // Delete (right soft key) asks; its OK turns on delete mode, where fire deletes the character.
        pressKey(-7);
        releaseKey(-7);
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog != null;
            }
        });
        int fire = Game.instance.getKeyCode(Canvas.FIRE);
        pressKey(fire);
        releaseKey(fire);
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog == null;
            }
        });
        pressKey(fire);
        releaseKey(fire);
        FakeServer.Request delete = server.waitFor(CommandIds.CHAR_COMMAND, 5000);
        assertNotNull(delete);
        DataInputStream in = delete.reader();
        assertEquals(0, in.readByte());
        assertEquals(101, in.readShort());
    }
}
