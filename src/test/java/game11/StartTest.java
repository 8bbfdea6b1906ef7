package game11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start (the MIDlet shows the login screen), logging in from the login screen with the keys,
 * and the hub's rules under them: key state and the dialog that takes the keys from the screen.
 */
public class StartTest extends TestBase {

    private static FakeServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new FakeServer();
        startClient(server.port());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    @Test
    public void startShowsLoginScreen() {
        assertNotNull(Game.loginScreen);
        assertSame(Game.loginScreen, firstScreen);
    }

    @Test
    public void fireOnLoginRowSendsNameAndPassword() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.closeAll();
                Game.loginScreen.switchToMe();
                Game.loginScreen.userField.setString("nami");
                Game.loginScreen.passwordField.setString("tangerine");
                Game.loginScreen.row = 3;
            }
        });
        pressKey(Canvas.KEY_NUM5);
        releaseKey(Canvas.KEY_NUM5);
        server.accept(10000);
        FakeServer.Request login = server.waitFor(CommandIds.LOGIN, 5000);
        assertNotNull(login);
        assertEquals("nami", login.reader().readUTF());
        assertEquals("tangerine", login.reader().readUTF());
        assertEquals(1, Game.loginScreen.step);
    }

    @Test
    public void pressLastsOneFrameAndHoldLastsUntilRelease() throws Exception {
        final int[] seen = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                seen[0] = Game.tick;
                pressKey(Canvas.KEY_STAR);
                assertTrue(Game.isKeyPressed(10));
                assertTrue(Game.isKeyDown(10));
            }
        });
        until(new Condition() {
            public boolean holds() {
                return Game.tick > seen[0] + 1;
            }
        });
        assertFalse(Game.isKeyPressed(10));
        assertTrue(Game.isKeyDown(10));
        releaseKey(Canvas.KEY_STAR);
        assertFalse(Game.isKeyDown(10));
    }

    @Test
    public void openDialogTakesTheKeysAndCloseButtonClosesIt() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.closeAll();
                Game.loginScreen.switchToMe();
                Game.loginScreen.row = 1;
                Game.showMessage("hello");
            }
        });
        int down = Game.instance.getKeyCode(Canvas.DOWN);
        pressKey(down);
        releaseKey(down);
        pressKey(Canvas.KEY_NUM5);
        releaseKey(Canvas.KEY_NUM5);
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog == null;
            }
        });
        assertEquals(1, Game.loginScreen.row);
        assertNull(Game.currentDialog);
    }
}
