package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The slot board and the guild panel by keys: the keys are set as a
 * key press sets them and the game loop reads them in its next frame.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildTest extends TestBase {

    @BeforeClass
    public static void enterWorld() throws Exception {
        logIn();
        sendOwnPlayer();
        until(new Condition() {
            public boolean holds() {
                return GameScreen.player != null && "Alden".equals(GameScreen.player.name);
            }
        });
        forgetGuild();
    }

    /** No guild panel or slot board yet, as in a fresh client (other classes open them). */
    @AfterClass
    public static void forgetGuild() {
        Player.clanState = 0;
        Game.tabPanel = null;
        Game.slotBoard = null;
    }

    /** Presses keys for one frame and waits until that frame is over. */
    static void keys(final int... pressed) throws InterruptedException {
        runOnGameLoop(new Runnable() {
            public void run() {
                for (int k = 0; k < pressed.length; k++) {
                    Game.keys[pressed[k]] = true;
                }
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
            }
        });
    }

    // Fire sends the board's second action, the right soft key closes it.
    @Test
    public void a_slotBoardClosesByTheRightSoftKey() throws Exception {
        server.send(CommandIds.SHORT_ARRAY_UPDATE, b(6), b(3), s(1), s(8), s(100), s(1), s(0), s(0), s(3), s(1),
                s(0), s(0));
        until(new Condition() {
            public boolean holds() {
                return Game.slotBoard != null && Game.currentDialog == Game.slotBoard;
            }
        });
        keys(5);
        DataInputStream in = server.waitFor(CommandIds.SLOT_ACTION, 5000).reader();
        in.readByte();
        assertEquals(1, in.readByte());
        keys(13);
        assertNull(Game.currentDialog);
    }

    // The menu's Clan entry asks for the guild (fire closes its notice); fire on a member
    // asks for its info, fire on the chat tab opens the input form whose OK sends the line, the
    // back key closes the panel and the Clan entry reopens it.
    @Test
    public void b_guildPanelKeysSendAndTheMenuReopensIt() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.gameScreen.handleAction(40, 0);
            }
        });
        assertEquals(9, server.waitFor(CommandIds.CLAN_ACTION, 5000).reader().readByte());
        keys(5);
        server.send(CommandIds.GUILD_PACKET, b(0), s(7), "Crew");
        server.send(CommandIds.GUILD_PACKET, b(3), b(1), s(102), "Brann", s(9), b(1), s(3), s(4), s(5), s(1),
                s(2), s(3), b(0));
        server.send(CommandIds.GUILD_PACKET, b(2), s(101), "Alden", s(1), i(3), i(50), b(1), b(0), i(10),
                "Harbour Crew", b(0), i(0));
        until(new Condition() {
            public boolean holds() {
                return Game.tabPanel != null && Game.currentScreen == Game.tabPanel;
            }
        });
        keys(6, 5);
        assertEquals("Brann", server.waitFor(CommandIds.REQUEST_PLAYER_INFO, 5000).reader().readUTF());
        keys(4, 5);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.form.input.setText("ahoy");
                Game.keys[5] = true;
            }
        });
        DataInputStream in = server.waitFor(CommandIds.CLAN_ACTION, 5000).reader();
        assertEquals(8, in.readByte());
        assertEquals("ahoy", in.readUTF());
        keys(13);
        assertSame(Game.gameScreen, Game.currentScreen);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.gameScreen.handleAction(40, 0);
            }
        });
        assertSame(Game.tabPanel, Game.currentScreen);
    }
}
