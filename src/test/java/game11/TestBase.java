package game11;

import static org.junit.Assert.assertTrue;

import game11.com.silvershield.onepiece.GameMidlet;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless mode, in this process, with the
 * server setting pointed at 127.0.0.1 and the port a test chooses; and small helpers: wait for a
 * condition, run code on the game loop, press and release keys through the canvas.
 */
public abstract class TestBase {

    /** The screen that was current right after the start. */
    protected static BaseScreen firstScreen;

    private static boolean started;

    /** A condition the test waits for; polled up to ten seconds. */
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
            runOnGameLoop(new Runnable() {
                public void run() {
                    ClientState.getInstance().close();
                    Game.closeAll();
                    Game.clearInput();
                    // each test class starts from a fresh character list (cursor, pick state)
                    Game.listCharScreen = null;
                    ListCharScreen.getInstance();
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

    /** Waits (at most ten seconds) until the condition holds, else fails. */
    static void until(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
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
