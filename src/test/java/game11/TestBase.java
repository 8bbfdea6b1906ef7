package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertTrue;

import game11.com.silvershield.onepiece.GameMidlet;
import java.io.IOException;
import org.junit.AfterClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless mode, in this process, with the
 * server setting pointed at 127.0.0.1 and the port a test chooses; and small helpers: wait for a
 * condition, run code on the game loop, press and release keys through the canvas; and the
 * messages that take the client from the login to the world, which several test classes share.
 */
public abstract class TestBase {

    /** The screen that was current right after the start. */
    protected static BaseScreen firstScreen;

    private static boolean started;

    /** The running test class's game server (a FakeServer on 127.0.0.1); closed after the class. */
    protected static FakeServer server;

    /** A condition the test waits for; polled up to twenty seconds. */
    interface Condition {
        boolean holds();
    }

    /** Starts the client (once), its server setting pointing at 127.0.0.1:port. */
    protected static synchronized void startClient(int port) throws Exception {
        System.setProperty("game.host", "127.0.0.1");
        System.setProperty("game.port", String.valueOf(port));
        if (started) {
            GameMidlet.host = "127.0.0.1";
            GameMidlet.port = port;
            GameMidlet.serverAddresses = new String[] {"127.0.0.1:" + port};
            ServerSelect.selectedIndex = 0;
            runOnGameLoop(new Runnable() {
                public void run() {
                    ClientState.getInstance().close();
                    Game.closeAll();
                    Game.clearInput();
                    // each test class starts from a fresh character list (cursor, pick state; it
                    // also drops the own player) on the login screen, outside any map
                    Game.listCharScreen = null;
                    ListCharScreen.getInstance();
                    ClientState.mapReady = false;
                    Game.loginScreen.switchToMe();
                }
            });
            return;
        }
        started = true;
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "game11.com.silvershield.onepiece.GameMidlet"});
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        until(new Condition() {
            public boolean holds() {
                return Game.instance != null && Game.currentScreen != null && Game.tick > 0;
            }
        });
        firstScreen = Game.currentScreen;
    }

    @AfterClass
    public static void closeServer() throws Exception {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    /** Starts the client against a new FakeServer and logs in; the server has accepted it. */
    protected static void logIn() throws Exception {
        server = new FakeServer();
        startClient(server.port());
        runOnGameLoop(new Runnable() {
            public void run() {
                ClientState.getInstance().sendLogin("tester", "secret");
            }
        });
        server.accept(10000);
    }

    /** The own player's info (Alden, id 101), which the server sends after the selection. */
    protected static void sendOwnPlayer() throws IOException {
        server.send(CommandIds.LOCAL_CHAR_INFO, s(101), "Alden", i(500), i(200), i(10), i(12), s(10), s(11), s(12),
                s(13), i(1000), b(1), i(2000), s(20), b(0), b(0), b(0), b(0), b(0), s(0), b(0), b(0));
    }

    /** An open 20 x 15 map of 24 px tiles. */
    protected static byte[] openMap() {
        byte[] map = new byte[3 + 20 * 15];
        map[0] = 20;
        map[1] = 15;
        return map;
    }

    /**
     * Sends the own player, the map "Harbor Town" with these tiles (player at 240, 240) and the
     * map entry, then waits until the world screen shows the loaded map.
     */
    protected static void enterWorld(byte[] map) throws Exception {
        sendOwnPlayer();
        server.send(CommandIds.READ_LEVEL_SWITCH, s(1), b(0), b(0), s(240), s(240), i(500), i(500), i(200), i(200),
                b(1), b(0), i(map.length), map, i(0), b(0), b(0), s(0), b(-1), b(0), b(0), "Harbor Town");
        server.send(CommandIds.MAP_ENTER, b(0), b(0), s(240), s(240), i(500), i(200), i(500), i(200), b(0), s(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.gameScreen && ClientState.mapReady && Game.tileMap.isLoaded();
            }
        });
    }

    /** Waits (at most twenty seconds) until the condition holds, else fails. */
    static void until(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs code on the game loop's thread and waits until it has run. */
    static void runOnGameLoop(final Runnable code) throws InterruptedException {
        final boolean[] done = new boolean[1];
        final Throwable[] failure = new Throwable[1];
        Game.callSerially(new Runnable() {
            public void run() {
                try {
                    code.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                done[0] = true;
            }
        });
        until(new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        }
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
    }

    /** Presses a key (a MIDP key code) on the canvas, as the emulator does. */
    static void pressKey(int keyCode) {
        Game.instance.keyPressed(keyCode);
    }

    static void releaseKey(int keyCode) {
        Game.instance.keyReleased(keyCode);
    }
}
