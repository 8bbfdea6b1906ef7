/*
 * Drives the client's network path against the FakeServer. Each test pushes server messages with
 * server.send, whose fields are built with the b, s and i helpers, and then either polls the
 * client's static state with until or reads back the requests the client sent with waitFor. All
 * tests share one login and the client's static lists, so the NAME_ASCENDING order is part of the
 * setup: b2 tells its list apart from the one b1 left, and e1 expects the party list d1 filled to
 * be replaced. Input is injected through runOnGameLoop instead of through real key or touch
 * events.
 */
package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The network jobs, in the order a client meets them: log in (version sync and the data
 * requests it triggers; the login request itself is StartTest's), the character list and the
 * selection, entering the world, then the messages that arrive in the world (friends,
 * inventory, dialogs; chat is WorldTest's), and the framing rules they rest on. One FakeServer
 * stands for the game server; the MIDlet runs through TestBase.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest extends TestBase {

    @BeforeClass
    public static void connect() throws Exception {
        // Runs once for the whole class, so every test below talks over this same connection and
        // starts from whatever state the earlier tests left.
        logIn();
    }

    @Test
    public void a1_versionSyncAsksForEveryChangedTable() throws Exception {
        // A fresh client has no saved table, so every version differs and each table is asked for.
        server.send(CommandIds.DATA_SYNC, s(1), s(1), s(1), s(1), s(1), s(1), s(1), s(1), s(1), s(1));
        // These are the table ids the client asks for, and they are checked in this order. Ten
        // versions are sent, but only these seven requests are expected, so a change in the
        // client's request order fails this test.
        int[] expected = {15, 28, 2, 6, 7, 12, 29};
        for (int k = 0; k < expected.length; k++) {
            // The assertion below treats a null result as no REQUEST_DATA arriving within 5000 ms.
            FakeServer.Request request = server.waitFor(CommandIds.REQUEST_DATA, 5000);
            assertNotNull("request for table " + expected[k], request);
            // The table id is the first byte of each request body.
            assertEquals(expected[k], request.reader().readByte());
        }
        // The potion table answer is read into PotionData.
        server.send(CommandIds.DATA_PACKET, b(28), s(1), s(7), s(0), "Meat", "Restores HP", s(50), b(1), b(0));
        // The packet is handled off the test thread, so the test polls until potion 7 has been
        // read in.
        until(new Condition() {
            public boolean holds() {
                return PotionData.find((short) 7) != null;
            }
        });
        // The s(50) that follows the two strings lands in amountHp.
        assertEquals(50, PotionData.find((short) 7).amountHp);
    }

    @Test
    public void b1_characterListShowsTheCharactersSentAndSelectingOneSendsIt() throws Exception {
        // Sends two entries, ids 101 and 102. Each has a name, a byte, three shorts, s(-1), a
        // count of 6 followed by six zero bytes, and a closing zero byte.
        server.send(CommandIds.READ_ENTITY_LIST, b(2),
                s(101), "Alden", b(1), s(12), s(3), s(4), s(-1), b(6), new byte[6], b(0),
                s(102), "Brann", b(2), s(9), s(5), s(6), s(-1), b(6), new byte[6], b(0));
        until(new Condition() {
            public boolean holds() {
                return ListCharScreen.charList.size() == 2;
            }
        });
        // Entries keep the message order, so Brann is at index 1.
        assertEquals("Brann", ((Fighter) ListCharScreen.charList.get(1)).name);
        // The first press picks the character and starts its animation; Skip then sends it
        // without a second pick.
        runOnGameLoop(new Runnable() {
            public void run() {
                // Action 0 with index 0 picks the first slot, Alden.
                ListCharScreen.getInstance().handleAction(0, 0);
                ListCharScreen.getInstance().handleAction(5, 0);
            }
        });
        FakeServer.Request select = server.waitFor(CommandIds.SELECT_CHAR, 5000);
        assertNotNull(select);
        // The id sent is 101, the character that action 0 picked.
        assertEquals(101, select.reader().readShort());
        FakeServer.Request mode = server.waitFor(CommandIds.MODE, 5000);
        assertNotNull(mode);
        // The selection is followed by a MODE request whose first byte is 3.
        assertEquals(3, mode.reader().readByte());
    }

    @Test
    public void b2_aSecondPickIsSentWithTheFirst() throws Exception {
        // The old entry is kept so the wait below can tell the resent list apart from the list b1
        // left behind.
        final Object before = ListCharScreen.charList.get(0);
        server.send(CommandIds.READ_ENTITY_LIST, b(2),
                s(101), "Alden", b(1), s(12), s(3), s(4), s(-1), b(6), new byte[6], b(0),
                s(102), "Brann", b(2), s(9), s(5), s(6), s(-1), b(6), new byte[6], b(0));
        until(new Condition() {
            public boolean holds() {
                // The wait needs fresh objects and Brann laid out at centerX - 60, or the tap
                // coordinates below would miss his slot.
                return ListCharScreen.charList.size() == 2 && ListCharScreen.charList.get(0) != before
                        && ((Fighter) ListCharScreen.charList.get(1)).posX == Layout.centerX - 60;
            }
        });
        final Fighter brann = (Fighter) ListCharScreen.charList.get(1);
        // Touch Brann's slot (left): he walks to the avatar and mounts it; then touch Alden's
        // (centre), whose animation ends by sending Brann with Alden.
        tapSlot(Layout.centerX - 60, Layout.screenHeight - 40);
        until(new Condition() {
            public boolean holds() {
                // A non-null mount means Brann has finished walking and mounted, and only after
                // that is the next tap taken as a second pick.
                return brann.mount != null;
            }
        });
        // This tap is on the centre slot, Alden's.
        tapSlot(Layout.centerX, Layout.screenHeight - 50);
        FakeServer.Request select = server.waitFor(CommandIds.SELECT_CHAR, 5000);
        assertNotNull(select);
        DataInputStream in = select.reader();
        // The first pick, 102, leads the request, followed by the byte 1 and then Alden's 101.
        assertEquals(102, in.readShort());
        assertEquals(1, in.readByte());
        assertEquals(101, in.readShort());
        assertNotNull(server.waitFor(CommandIds.MODE, 5000));
    }

    /**
     * Sets a one-shot click and lets the screen handle it on the game loop. The click lands 20
     * pixels above the point passed in: for example, centerX - 60 and screenHeight - 40 click at
     * screenHeight - 60.
     */
    private static void tapSlot(final int x, final int y) throws InterruptedException {
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.pointerX = x;
                Game.pointerY = y - 20;
                Game.pointerClicked = true;
                ListCharScreen.getInstance().handleTouch();
            }
        });
    }

    @Test
    public void c1_enteringTheWorldMakesThePlayerAndAsksForItsData() throws Exception {
        // The own player's info comes from sendOwnPlayer in TestBase, shared with ScreensTest.
        sendOwnPlayer();
        // The own player's info is followed by eight data requests (kinds 1 to 8).
        for (int k = 0; k < 8; k++) {
            // Only the count of SEND requests is checked, not their kinds.
            assertNotNull(server.waitFor(CommandIds.SEND, 5000));
        }
        // The level switch places the player at 120,120, and the map name closes the message.
        server.send(CommandIds.READ_LEVEL_SWITCH, s(1), b(0), b(0), s(120), s(120), i(500), i(500), i(200), i(200),
                b(1), b(0), i(83), new byte[] {10, 8, 0}, new byte[80], i(0), b(0), b(0), s(0), b(-1), b(0), b(0),
                "Harbor Town");
        until(new Condition() {
            public boolean holds() {
                // Waiting on posX 120 and mapReady ensures the assertion reads a player placed by
                // this switch and not an older one.
                return GameScreen.player != null && GameScreen.player.posX == 120 && ClientState.mapReady;
            }
        });
        // The name comes from the own-player message, not from the level switch.
        assertEquals("Alden", GameScreen.player.name);
    }

    @Test
    public void d1_friendListArrives() throws Exception {
        // Subkind 5 with two entries, ids 7 and 8. Although this is a friend update, the entries
        // land in Player.partyList.
        server.send(CommandIds.FRIEND_UPDATE, b(5), b(2), s(7), "Cora", s(10), b(0), b(1), s(8), "Dell", s(9), b(0), b(0));
        until(new Condition() {
            public boolean holds() {
                return Player.partyList.size() == 2;
            }
        });
        assertEquals("Dell", ((EntityInfo) Player.partyList.get(1)).name);
        // find matches on the id sent first in each entry.
        assertNotNull(EntityInfo.find((short) 7, Player.partyList));
        // 9 is sent in Dell's entry, but after the name and not as its id, so find returns null.
        assertNull(EntityInfo.find((short) 9, Player.partyList));
    }

    @Test
    public void d2_inventoryArrives() throws Exception {
        // One item: ids, kind, class, label, costs, details, no slots, no extras, rank, quality.
        server.send(CommandIds.DATA_PACKET, b(3), b(1), s(50), s(1), s(2), b(0), b(0), "Sword", s(0), s(0),
                b(0), s(0), i(0), s(0), i(0), b(0), "A sword", b(0), s(0), b(1), b(0), b(0), b(0), b(0));
        until(new Condition() {
            public boolean holds() {
                return Player.inventory.size() == 1;
            }
        });
        // label holds the "Sword" string from the message.
        assertEquals("Sword", ((Item) Player.inventory.get(0)).label);
    }

    @Test
    public void d3_serverDialogShows() throws Exception {
        // Sends a title and one line of body text.
        server.send(CommandIds.DIALOG_OPEN, s(1), b(1), "Notice", "Welcome aboard", b(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog instanceof ItemWindow;
            }
        });
        assertEquals("Notice", Game.currentDialog.title);
        // The body line becomes the first entry of items.
        assertEquals("Welcome aboard", Game.currentDialog.items.get(0));
        runOnGameLoop(new Runnable() {
            public void run() {
                // The dialog is closed so it does not stand over later tests, which share Game's
                // state.
                Game.closeDialog();
            }
        });
    }

    @Test
    public void e1_unknownIdIsSkippedAndAFrameSplitAcrossWritesStillArrives() throws Exception {
        // Id 9999 has no handler. Its three body bytes must be consumed, or the frame that follows
        // would be parsed from the wrong offset.
        server.send((short) 9999, b(1), b(2), b(3));
        // frame only builds the bytes, so sendRaw can cut them.
        byte[] frame = FakeServer.frame(CommandIds.FRIEND_UPDATE, b(5), b(1), s(11), "Fenn", s(30), b(0), b(0));
        // The 4 sets how the frame is split across writes, so the reader has to join the pieces.
        server.sendRaw(frame, 4);
        until(new Condition() {
            public boolean holds() {
                // A size of 1 shows this update replaced the two entries d1 left instead of adding
                // to them.
                return Player.partyList.size() == 1;
            }
        });
        assertEquals("Fenn", ((EntityInfo) Player.partyList.get(0)).name);
    }

    @Test
    public void e2_firePacketsQueueOnlyWhileConnected() throws Exception {
        // The array carries values out of the Runnable, whose captured locals must be final.
        final int[] sizes = new int[3];
        final Packet2 packet = new Packet2(CommandIds.QUEUE_FIRE_PACKET, new byte[0]);
        runOnGameLoop(new Runnable() {
            public void run() {
                sizes[0] = GameScreen.vecObjFire.size();
                // While disconnected, queueFirePacket must leave the list unchanged.
                ClientState.connected = false;
                PacketHandler.queueFirePacket(packet);
                sizes[1] = GameScreen.vecObjFire.size();
                ClientState.connected = true;
                PacketHandler.queueFirePacket(packet);
                sizes[2] = GameScreen.vecObjFire.size();
                // The test removes its packet so later code sees vecObjFire as it was.
                GameScreen.vecObjFire.remove(packet);
            }
        });
        assertEquals(sizes[0], sizes[1]);
        assertEquals(sizes[0] + 1, sizes[2]);
        // Queueing a packet sets its status to 1.
        assertEquals(1, packet.status);
    }
}
