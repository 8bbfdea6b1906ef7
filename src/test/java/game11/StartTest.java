/*
 * Drives the emulated client from outside against a FakeServer started once for the class: keys go
 * into the canvas through pressKey and releaseKey, and screen state is set or read inside
 * runOnGameLoop so it changes between frames. The tests run in name order, so each one first
 * resets the screens with Game.closeAll and sets the fields it depends on. Requests the client
 * sent are fetched from the server with waitFor and read field by field in the order the client
 * wrote them. The static server field is shared with TestBase, which closes it after the class.
 */
package game11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game11.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start (the MIDlet shows the login screen), logging in from the login screen with the keys,
 * a server menu answered from the popup menu, and the hub's rules under them: key state and the
 * dialog that takes the keys from the screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends TestBase {

    @BeforeClass
    public static void start() throws Exception {
        // The server must exist before startClient, because the client is pointed at its port; on
        // a JVM where the emulator already runs, startClient only resets the client to this port.
        server = new FakeServer();
        startClient(server.port());
    }

    @Test
    public void a1_startShowsLoginScreen() {
        // firstScreen is captured once, after the first frame of the first start in this JVM, so
        // this holds only if the login screen was the screen at that start.
        assertNotNull(Game.loginScreen);
        assertSame(Game.loginScreen, firstScreen);
    }

    @Test
    public void a2_fireOnLoginRowSendsNameAndPassword() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.closeAll();
                // A server is already chosen here; with -1 (see a3) fire on the login screen picks
                // a server instead of logging in.
                ServerSelect.selectedIndex = 0;
                Game.loginScreen.switchToMe();
                Game.loginScreen.userField.setString("cora");
                Game.loginScreen.passwordField.setString("tangerine");
                // Row 3 is the row on which fire logs in, as this test and d1 use it.
                Game.loginScreen.row = 3;
            }
        });
        pressKey(Game.instance.getKeyCode(Canvas.FIRE));
        releaseKey(Game.instance.getKeyCode(Canvas.FIRE));
        // Fire opens the connection; accept waits for the client to connect before anything is
        // sent to it.
        server.accept(10000);
        // fire only connects; the name and password go once the server's data versions are synced
        assertNull(server.waitFor(CommandIds.LOGIN, 500));
        Short v = FakeServer.s(1);
        // Ten short data versions, all 1; only after this reply does the client send the login.
        server.send(CommandIds.DATA_SYNC, v, v, v, v, v, v, v, v, v, v);
        FakeServer.Request login = server.waitFor(CommandIds.LOGIN, 5000);
        assertNotNull(login);
        // A second LOGIN within 500 ms fails the test, so the login is sent exactly once per sync.
        assertNull(server.waitFor(CommandIds.LOGIN, 500));
        // The fields are read in the order written: name, then password, each as UTF.
        DataInputStream in = login.reader();
        assertEquals("cora", in.readUTF());
        assertEquals("tangerine", in.readUTF());
        assertEquals(1, Game.loginScreen.step);
    }

    @Test
    public void a3_afterLogoutTheServerIsChosenBeforeTheName() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.closeAll();
                // -1 marks no chosen server, the state the test name ties to a logout.
                ServerSelect.selectedIndex = -1;
                Game.loginScreen.switchToMe();
            }
        });
        // With no server chosen, switchToMe puts the cursor on the server row 0.
        assertEquals(0, Game.loginScreen.row);
        pressKey(Game.instance.getKeyCode(Canvas.FIRE));
        releaseKey(Game.instance.getKeyCode(Canvas.FIRE));
        // The key is handled by the game loop on a later frame, so the test polls instead of
        // asserting at once.
        until(new Condition() {
            public boolean holds() {
                return Game.loginScreen.row == 1;
            }
        });
        // Fire on row 0 chose the first entry, 0, and moved the cursor on to row 1.
        assertEquals(0, ServerSelect.selectedIndex);
    }

    @Test
    public void b1_serverMenuAnswersWithTheChosenEntry() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.closeAll();
                // Two entries, a title, and 7, which the test expects back as the short in the
                // CHOICE request.
                Game.buildMenu(new String[] {"left", "right"}, "Which way?", 7);
            }
        });
        assertTrue(Game.menu.showing);
        int down = Game.instance.getKeyCode(Canvas.DOWN);
        pressKey(down);
        releaseKey(down);
        until(new Condition() {
            public boolean holds() {
                // Down moves the selection from entry 0 to entry 1.
                return Game.menu.selected == 1;
            }
        });
        pressKey(Game.instance.getKeyCode(Canvas.FIRE));
        releaseKey(Game.instance.getKeyCode(Canvas.FIRE));
        FakeServer.Request choice = server.waitFor(CommandIds.CHOICE, 5000);
        assertNotNull(choice);
        DataInputStream in = choice.reader();
        // CHOICE carries a byte 0, the 7 given to buildMenu, then the chosen entry's index, 1.
        assertEquals(0, in.readByte());
        assertEquals(7, in.readShort());
        assertEquals(1, in.readByte());
        assertFalse(Game.menu.showing);
    }

    @Test
    public void c1_pressLastsOneFrameHoldUntilReleaseAndArrowsAndKeypadAreApart() throws Exception {
        // An array lets the anonymous Runnable hand the tick it saw back to the test thread.
        final int[] seen = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                seen[0] = Game.tick;
                // Pressed inside the loop callback so no frame passes before the checks: star maps
                // to index 10, which counts as pressed this frame, down, and as a keypad press.
                pressKey(Canvas.KEY_STAR);
                assertTrue(Game.isKeyPressed(10));
                assertTrue(Game.wasPressed(10));
                assertTrue(Game.isKeyDown(10));
                // The up arrow is index 1 for the screens but not the keypad's 1 (the hot bar).
                int up = Game.instance.getKeyCode(Canvas.UP);
                pressKey(up);
                releaseKey(up);
                assertTrue(Game.isKeyPressed(1));
                assertFalse(Game.wasPressed(1));
            }
        });
        // Waiting until two ticks have passed lets the one-frame pressed state expire while the
        // key is still held.
        until(new Condition() {
            public boolean holds() {
                return Game.tick > seen[0] + 1;
            }
        });
        assertFalse(Game.isKeyPressed(10));
        assertTrue(Game.isKeyDown(10));
        releaseKey(Canvas.KEY_STAR);
        // Release acts at once, without waiting for a frame.
        assertFalse(Game.isKeyDown(10));
        runOnGameLoop(new Runnable() {
            public void run() {
                // Cleared first so the held or pressed state of earlier keys cannot make the
                // keypad checks pass.
                Game.clearInput();
                pressKey(Canvas.KEY_NUM1);
                pressKey(Canvas.KEY_NUM5);
                // 1 and 5 are the hot bar's, not up and fire: a held 1 does not walk
                assertTrue(Game.wasPressed(1) && Game.wasPressed(5));
                assertFalse(Game.isKeyDown(1) || Game.isKeyPressed(1) || Game.isKeyPressed(5));
                releaseKey(Canvas.KEY_NUM1);
                releaseKey(Canvas.KEY_NUM5);
                // Released and cleared so no keypad state leaks into later tests.
                Game.clearInput();
            }
        });
    }

    @Test
    public void c2_openDialogTakesTheKeysAndCloseButtonClosesIt() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.closeAll();
                Game.loginScreen.switchToMe();
                // Row 1 is set so the test can tell whether the down key reached the login screen.
                Game.loginScreen.row = 1;
                // The message opens as Game.currentDialog, which then takes the keys.
                Game.showMessage("hello");
            }
        });
        // Down moves inside the dialog to its close button and fire presses it.
        int down = Game.instance.getKeyCode(Canvas.DOWN);
        pressKey(down);
        releaseKey(down);
        pressKey(Game.instance.getKeyCode(Canvas.FIRE));
        releaseKey(Game.instance.getKeyCode(Canvas.FIRE));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog == null;
            }
        });
        // The row is still 1, so the login screen never saw the down key.
        assertEquals(1, Game.loginScreen.row);
        assertNull(Game.currentDialog);
    }

    @Test
    public void d1_loginConnectsToTheServerChosenOnTheServerRow() throws Exception {
        // A second server; the test passes only if the client connects to this one, not to the
        // class's server.
        FakeServer chosen = new FakeServer();
        try {
            // Entry 0 points at the class's server, entry 1 at the new one.
            final String[] addresses = {"127.0.0.1:" + server.port(), "127.0.0.1:" + chosen.port()};
            runOnGameLoop(new Runnable() {
                public void run() {
                    // The open connection is closed so the login must open a new one.
                    ClientState.getInstance().close();
                    Game.closeAll();
                    GameMidlet.serverNames = new String[] {"first", "second"};
                    GameMidlet.serverAddresses = addresses;
                    ServerSelect.selectedIndex = 0;
                    Game.loginScreen.switchToMe();
                    Game.loginScreen.row = 0;
                }
            });
            // Right on the server row moves the choice from entry 0 to entry 1.
            pressKey(Game.instance.getKeyCode(Canvas.RIGHT));
            releaseKey(Game.instance.getKeyCode(Canvas.RIGHT));
            until(new Condition() {
                public boolean holds() {
                    return ServerSelect.selectedIndex == 1;
                }
            });
            Game.loginScreen.row = 3;
            pressKey(Game.instance.getKeyCode(Canvas.FIRE));
            releaseKey(Game.instance.getKeyCode(Canvas.FIRE));
            // The connection must arrive at the chosen server.
            chosen.accept(10000);
        } finally {
            // Restores one server entry for the class's server, even when the test failed, so
            // later tests and classes connect to it.
            chosen.close();
            ServerSelect.selectedIndex = 0;
            GameMidlet.serverNames = new String[] {"127.0.0.1"};
            GameMidlet.serverAddresses = new String[] {"127.0.0.1:" + server.port()};
        }
    }
}
