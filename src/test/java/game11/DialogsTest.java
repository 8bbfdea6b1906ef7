package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Server dialogs, menus, notices and the tutorial: the server's messages open
 * them in the world, the keys go through the canvas, and the test reads the answer the server
 * gets or the texts a frame paints.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogsTest extends TestBase {

    @BeforeClass
    public static void enter() throws Exception {
        logIn();
        enterWorld(openMap());
    }

    /** Holds the key a few frames, as a hand does. */
    private static void press(int gameAction) throws InterruptedException {
        pressKey(Game.instance.getKeyCode(gameAction));
        Thread.sleep(150);
        releaseKey(Game.instance.getKeyCode(gameAction));
        Thread.sleep(150);
    }

    /** Presses the keys, then checks the request the server got (kind and id) and that no box stays. */
    private static void answer(int[] keys, short request, int kind, int id, int choice) throws Exception {
        for (int k = 0; k < keys.length; k++) {
            press(keys[k]);
        }
        FakeServer.Request r = server.waitFor(request, 5000);
        assertNotNull(r);
        DataInputStream in = r.reader();
        if (kind >= 0) {
            assertEquals(kind, in.readByte());
        }
        assertEquals(id, in.readShort());
        assertEquals(choice, in.readByte());
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog == null && Game.activeDialog == null;
            }
        });
    }

    private static void opened() throws Exception {
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog != null || Game.activeDialog != null;
            }
        });
    }

    /** The texts one frame of the game paints. */
    static String painted() throws Exception {
        final StringBuffer text = new StringBuffer();
        final J2SEMutableImage image = new J2SEMutableImage(Layout.screenWidth, Layout.screenHeight);
        runOnGameLoop(new Runnable() {
            public void run() {
                Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
                awt.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
                Game.instance.paint(new J2SEDisplayGraphics(awt, image) {
                    public void drawString(String str, int x, int y, int anchor) {
                        text.append(str).append('|');
                    }
                });
            }
        });
        return text.toString();
    }

    // Yes answers the yes/no dialog with its id; Refuse answers the prompt; both close.
    @Test
    public void a_yesNoAnswersWithTheDialogsIdAndCloses() throws Exception {
        server.send(CommandIds.DIALOG_OPEN, s(7), b(0), "Ferry", "Board the ferry?", b(2), "Yes", b(1), b(-1),
                "No", b(2), b(-1));
        opened();
        answer(new int[] {Canvas.FIRE}, CommandIds.ANSWER_INVITE, -1, 7, 1);
        server.send(CommandIds.DIALOG_OPEN, s(9), b(3), "Toll", "Pay the toll?", b(2), "Pay", b(1), b(-1),
                "Refuse", b(0), b(-1), i(55));
        opened();
        answer(new int[] {Canvas.RIGHT, Canvas.FIRE}, CommandIds.ANSWER_INVITE, -1, 9, 0);
    }

    // The options of a dialog menu and of a dialog about a target are chosen and sent;
    // the timed dialog's Cancel closes it unanswered.
    @Test
    public void b_dialogOptionsAreChosenAndSent() throws Exception {
        server.send(CommandIds.DIALOG_MENU, b(0), "Shipwright", "Choose a hull", b(2), b(0), "Sloop", s(1), i(100),
                b(0), b(0), "Brig", s(2), i(250), b(0));
        opened();
        answer(new int[] {Canvas.RIGHT, Canvas.FIRE}, CommandIds.CHOICE, 0, -1, 1);
        server.send(CommandIds.DIALOG_WITH_TARGET, "Corra", "Trade with Corra?", b(2), b(0), "Trade", s(1), b(0),
                s(0), b(0), b(0), "Duel", s(2), b(0), s(0), b(0), s(205), b(0));
        opened();
        answer(new int[] {Canvas.FIRE}, CommandIds.CHOICE, 1, 205, 0);
        server.send(CommandIds.DIALOG, b(0), "Set a timer");
        opened();
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog == null;
            }
        });
        assertNull(server.waitFor(CommandIds.REPLY, 300));
    }

    // The dialog menu kept as the active dialog shows and answers; the options list shows
    // its rows' lines; the notice shows its text.
    @Test
    public void c_keptMenuOptionsListAndNoticeShow() throws Exception {
        server.send(CommandIds.DIALOG_MENU, b(22), "Shipwright", "Choose a hull", b(1), b(0), "Sloop", s(1), i(100),
                b(0));
        opened();
        assertTrue(painted().indexOf("Choose a hull|Sloop|") >= 0);
        answer(new int[] {Canvas.FIRE}, CommandIds.CHOICE, 22, -1, 0);
        server.send(CommandIds.OPTIONS_LIST, b(2), b(0), "North", "cold", b(1), b(1), "South", "warm", "far", "calm",
                b(2));
        server.send(CommandIds.SHOW_NOTICE, "Tide is rising", s(3));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog instanceof Result && NoticeBoard.active != null;
            }
        });
        String text = painted();
        assertTrue(text.indexOf("North cold|South warm far calm|") >= 0);
        assertTrue(text.indexOf(Strings.messagePrefix + "Tide is rising") >= 0);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.closeDialog();
                NoticeBoard.active = null;
            }
        });
    }

    // The tutorial's guide and line show on the world screen.
    @Test
    public void d_tutorialShowsItsGuideAndLine() throws Exception {
        server.send(CommandIds.CHARACTER_CLASS, b(3), "Guide Mara", b(2));
        server.send(CommandIds.CHARACTER_CLASS, b(6), "Press 5 to attack");
        until(new Condition() {
            public boolean holds() {
                return Tutorial.instance != null && "Press 5 to attack".equals(Tutorial.instance.line);
            }
        });
        String text = painted();
        Tutorial.instance = null;
        assertTrue(text.indexOf("Guide Mara|Press 5 to attack|") >= 0);
    }

    // A tutorial ended by state 4 (done) leaves the world screen.
    @Test
    public void e_endedTutorialLeavesTheScreen() throws Exception {
        server.send(CommandIds.CHARACTER_CLASS, b(6), "Press 5 to attack");
        server.send(CommandIds.CHARACTER_CLASS, b(4), b(0));
        until(new Condition() {
            public boolean holds() {
                return Tutorial.instance != null && Tutorial.instance.done;
            }
        });
        String text = painted();
        Tutorial.instance = null;
        assertTrue(text.indexOf("Press 5 to attack") < 0);
    }

    // A dialog's buttons that don't fit in one row go in more rows, each as wide
    // as its caption, none over another and all inside the grown panel.
    @Test
    public void f_manyDialogButtonsDoNotOverlap() throws Exception {
        server.send(CommandIds.DIALOG_MENU, b(0), "Harbourmaster", "Pick a berth", b(4), b(0), "North", s(1), i(10),
                b(0), b(0), "South", s(2), i(20), b(0), b(0), "East", s(3), i(30), b(0), b(0), "Salted fish x12",
                s(4), i(40), b(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog instanceof DialogMenu && ((Button) Game.currentDialog.controls.get(4)).y != 0;
            }
        });
        ItemEvent d = Game.currentDialog;
        for (int i = 0; i < 5; i++) {
            Button a = (Button) d.controls.get(i);
            assertTrue(a.width >= Fonts.normal.getWidth(a.caption));
            assertTrue(a.x - a.width / 2 >= d.x && a.x + a.width / 2 <= d.x + d.dialogWidth);
            assertTrue(a.y - a.height / 2 >= d.y + 36 && a.y + a.height / 2 <= d.y + d.dialogHeight);
            for (int j = 0; j < i; j++) {
                Button o = (Button) d.controls.get(j);
                assertTrue(Math.abs(a.x - o.x) >= a.width || Math.abs(a.y - o.y) >= a.height);
            }
        }
        answer(new int[] {Canvas.FIRE}, CommandIds.CHOICE, 0, -1, 0);
    }
}
