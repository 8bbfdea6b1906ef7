package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The screens: each is opened the way the program opens it (a server message, or the
 * menu action that names it) and driven through its own button call-back (handleAction) or keys;
 * the test checks what it shows or the request it sends. The player enters the world first,
 * since the trade, guild and menu screens read the own player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest extends TestBase {

    @BeforeClass
    public static void enterWorld() throws Exception {
        logIn();
        sendOwnPlayer();
        until(new Condition() {
            public boolean holds() {
                return GameScreen.player != null && "Alden".equals(GameScreen.player.name);
            }
        });
    }

    // Named z to run last (the list drops the own player): a character list with one
    // character; delete asks first, the empty slot goes to the create path, back returns to login.
    @Test
    public void z_characterListDeleteCreateAndBack() throws Exception {
        // Six equipment slots, all empty, and no guild.
        server.send(CommandIds.READ_ENTITY_LIST, b(1), s(201), "Cora", b(2), s(9), s(5), s(6), s(-1),
                b(6), b(0), b(0), b(0), b(0), b(0), b(0), b(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.listCharScreen && ListCharScreen.charList.size() == 1;
            }
        });
        final ListCharScreen screen = ListCharScreen.getInstance();
        runOnGameLoop(new Runnable() {
            public void run() {
                screen.handleAction(2, 0);
            }
        });
        // Delete only asks; nothing is sent before the confirmation.
        assertNotNull(Game.currentDialog);
        assertNull(server.waitFor(CommandIds.CHAR_COMMAND, 300));
        runOnGameLoop(new Runnable() {
            public void run() {
                screen.handleAction(3, 0);
                screen.handleAction(4, 0);
            }
        });
        FakeServer.Request delete = server.waitFor(CommandIds.CHAR_COMMAND, 5000);
        assertNotNull(delete);
        DataInputStream in = delete.reader();
        assertEquals(0, in.readByte());
        assertEquals(201, in.readShort());

        // Select leaves delete mode; then the cursor moves onto the empty second slot, where the
        // primary button opens the create path (the navigator).
        runOnGameLoop(new Runnable() {
            public void run() {
                screen.handleAction(0, 0);
                Game.keys[0] = true;
                screen.updateKeys();
                screen.handleAction(0, 0);
            }
        });
        assertSame(Navigator.getInstance(), Game.currentScreen);

        runOnGameLoop(new Runnable() {
            public void run() {
                screen.handleAction(1, 0);
            }
        });
        assertSame(Game.loginScreen, Game.currentScreen);
    }

    // The player's menu key opens the icon menu; the keys move over its entries and an
    // entry opens its pages in the tab dialog.
    @Test
    public void a_iconMenuOpensThePanelsItNames() throws Exception {
        final int[] selected = new int[2];
        runOnGameLoop(new Runnable() {
            public void run() {
                GameScreen.player.openMenu((byte) 11);
                TeamMenu menu = TeamMenu.getInstance();
                selected[0] = menu.selectedIndex;
                Game.keys[3] = true;
                menu.handleInput();
                selected[1] = menu.selectedIndex;
                menu.handleAction(0, 0);
            }
        });
        assertSame(TeamMenu.getInstance(), Game.menuScreen);
        assertTrue(TeamMenu.getInstance().items.size() >= 10);
        assertEquals(0, selected[0]);
        assertEquals(1, selected[1]);
        assertSame(Game.tabDialog, Game.currentScreen);
        assertEquals(Strings.entry0Title, Game.tabDialog.title);
        assertEquals(2, Game.tabDialog.tabs.size());
        runOnGameLoop(new Runnable() {
            public void run() {
                TeamMenu.getInstance().handleAction(2, 0);
            }
        });
        assertEquals(1, Game.tabDialog.tabs.size());
        assertSame(Game.panels.entry2Panel, Game.tabDialog.tabs.get(0));
    }

    // The trade message opens the window; a bag item (with its type and amount), gold
    // (with an empty amount), lock, confirm, chat and cancel each send their trade request; the
    // own lock places Confirm and Cancel on the panel.
    @Test
    public void b_tradeSendsEachRequest() throws Exception {
        server.send(CommandIds.DATA_PACKET, b(3), b(1), ItemsTest.item(3, 4, "Rope"));
        until(new Condition() {
            public boolean holds() {
                return Player.inventory.size() == 1;
            }
        });
        server.send(CommandIds.SCENE_UPDATE, b(0), b(1), "Ember");
        until(new Condition() {
            public boolean holds() {
                return TradeWindow.instance != null && "Ember".equals(TradeWindow.instance.remotePlayer.name);
            }
        });
        final TradeWindow trade = TradeWindow.instance;
        runOnGameLoop(new Runnable() {
            public void run() {
                trade.handleAction(0, 0);
                Game.form.input.setText("2");
                trade.handleAction(3, 1);
                trade.handleAction(2, 0);
                // The gold prompt is left empty: the amount goes out as 0.
                trade.handleAction(3, 0);
            }
        });
        DataInputStream offer = server.waitFor(CommandIds.TRADE_ACTION, 5000).reader();
        assertEquals(1, offer.readByte());
        assertEquals(3, offer.readShort());
        assertEquals(4, offer.readByte());
        assertEquals(2, offer.readInt());
        DataInputStream gold = server.waitFor(CommandIds.TRADE_ACTION, 5000).reader();
        assertEquals(1, gold.readByte());
        assertEquals(0, gold.readShort());
        assertEquals(6, gold.readByte());
        assertEquals(0, gold.readInt());

        runOnGameLoop(new Runnable() {
            public void run() {
                trade.handleAction(1, 0);
                trade.handleAction(4, 0);
                trade.handleAction(6, 0);
                Game.form.input.setText("deal?");
                trade.handleAction(7, 0);
                trade.handleAction(5, 0);
            }
        });
        int[] actions = {3, 4, 2, 5};
        for (int k = 0; k < actions.length; k++) {
            FakeServer.Request request = server.waitFor(CommandIds.TRADE_ACTION, 5000);
            assertNotNull(request);
            DataInputStream in = request.reader();
            assertEquals(actions[k], in.readByte());
            if (actions[k] == 2) {
                in.readShort();
                in.readByte();
                in.readInt();
                assertEquals("deal?", in.readUTF());
            }
        }
        // The other side's gold offer shows on its side.
        server.send(CommandIds.SCENE_UPDATE, b(1), b(1), b(6), i(500));
        until(new Condition() {
            public boolean holds() {
                return TradeWindow.instance.remotePlayer.gold == 500;
            }
        });
        server.send(CommandIds.SCENE_UPDATE, b(3), b(0));
        until(new Condition() {
            public boolean holds() {
                return TradeWindow.instance.buttons.size() == 2;
            }
        });
        for (int k = 0; k < 2; k++) {
            assertTrue(((Button) TradeWindow.instance.buttons.get(k)).y > 0);
        }
    }

    // The lucky screen opens on its message, the player's action is sent, and the result
    // the server sends plays and shows the reward box.
    @Test
    public void c_luckyScreenSendsTheActionAndShowsTheResult() throws Exception {
        server.send(CommandIds.QUEST_UPDATE2, b(0));
        until(new Condition() {
            public boolean holds() {
                return LuckyScreen.instance != null && Game.currentScreen == LuckyScreen.instance;
            }
        });
        server.send(CommandIds.QUEST_UPDATE2, b(3), b(2), b(4), s(5), b(4), s(6));
        until(new Condition() {
            public boolean holds() {
                return LuckyScreen.spinners.size() == 2;
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                LuckyScreen.instance.handleAction(2, 1);
            }
        });
        assertEquals(1, server.waitFor(CommandIds.LUCKY_ACTION, 5000).reader().readByte());
        server.send(CommandIds.QUEST_UPDATE2, b(1), b(1), b(4), "Meat", s(5), i(100), b(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog instanceof DialogMenu;
            }
        });
        assertEquals(1, LuckyScreen.instance.items.length);
    }

    // While a result plays, the fire key sends no second action (as touch sends none).
    @Test
    public void c_luckyScreenTakesNoFireKeyWhileSpinning() throws Exception {
        server.send(CommandIds.QUEST_UPDATE2, b(1), b(1), b(4), "Meat", s(5), i(100), b(0));
        until(new Condition() {
            public boolean holds() {
                return LuckyScreen.instance.state != 0;
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                LuckyScreen.instance.selected = 1;
                Game.keys[5] = true;
                LuckyScreen.instance.updateKeys();
                Game.releaseKey(5);
            }
        });
        assertNull(server.waitFor(CommandIds.LUCKY_ACTION, 1000));
        until(new Condition() {
            public boolean holds() {
                return LuckyScreen.instance.state == 0;
            }
        });
    }

    // The lucky wheel fills its ring, sends the player's choice and spins to the slot
    // the server picked; its counter is the count of the bag's category-4 item 441, and the won
    // slot's count pops up.
    @Test
    public void d_luckyWheelSpinsToTheServersTarget() throws Exception {
        server.send(CommandIds.DATA_PACKET, b(3), b(1), ItemsTest.item(441, 4, "Token"));
        server.send(CommandIds.READ_OBJECT_REMOVE, s(441), s(7));
        ResourceCache.iconGroup.put("7", new Frame(new ResourceLoader(Image.createImage(20, 20))));
        server.send(CommandIds.TRADE_UPDATE, b(0), "Wheel");
        until(new Condition() {
            public boolean holds() {
                return WheelPanel.instance != null && Game.currentScreen == WheelPanel.instance;
            }
        });
        server.send(CommandIds.TRADE_UPDATE, b(1), b(3), b(0), b(4), s(5), i(1), b(0), b(0), b(4), s(6), i(2), b(0),
                b(0), b(4), s(7), i(3), b(0));
        until(new Condition() {
            public boolean holds() {
                return LuckyScreen.spinners.size() == 3;
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                WheelPanel.instance.handleAction(1, 3);
            }
        });
        assertEquals(3, server.waitFor(CommandIds.CHOICE, 5000).reader().readByte());
        server.send(CommandIds.TRADE_UPDATE, b(2), b(2));
        until(new Condition() {
            public boolean holds() {
                return WheelPanel.instance.state == 5;
            }
        });
        assertEquals(2, WheelPanel.instance.spinOffset);
        final Object[] popup = new Object[1];
        until(new Condition() {
            public boolean holds() {
                for (int k = 0; k < WheelPanel.instance.effects.size(); k++) {
                    if (WheelPanel.instance.effects.get(k) instanceof TextLineFx) {
                        popup[0] = WheelPanel.instance.effects.get(k);
                    }
                }
                return popup[0] != null;
            }
        });
        java.lang.reflect.Field text = TextLineFx.class.getDeclaredField("text");
        text.setAccessible(true);
        assertEquals(" x 3", text.get(popup[0]));
        assertEquals(7, WheelPanel.instance.getPrize());
    }

    // Once the bag is resent without the tokens, the wheel's counter shows 0 after an
    // item 441 is read elsewhere (here another trader's offer), which makes the wheel search again.
    @Test
    public void d_luckyWheelTokensGoneFromTheBagCountZero() throws Exception {
        server.send(CommandIds.DATA_PACKET, b(3), b(0));
        server.send(CommandIds.SCENE_UPDATE, b(1), b(1), b(4), b(1), s(441), s(7));
        until(new Condition() {
            public boolean holds() {
                return TradeWindow.instance != null && TradeWindow.instance.remotePlayer.trades.size() > 0;
            }
        });
        final int[] prize = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                prize[0] = WheelPanel.instance.getPrize();
            }
        });
        assertEquals(0, prize[0]);
    }

    // The slot board is laid out by its message, counts fill it, and its action is sent
    // with the board's version as the mode.
    @Test
    public void e_slotBoardLaysOutCountsAndSendsItsAction() throws Exception {
        server.send(CommandIds.SHORT_ARRAY_UPDATE, b(4), b(3), s(2),
                s(8), s(100), s(1), s(0), s(0), s(3), s(2), s(0), s(0),
                s(8), s(101), s(1), s(0), s(0), s(3), s(-1), s(0), s(0));
        until(new Condition() {
            public boolean holds() {
                return Game.slotBoard != null && Game.currentDialog == Game.slotBoard;
            }
        });
        server.send(CommandIds.SHORT_ARRAY_UPDATE, b(4), b(2), b(1), s(100), b(2));
        until(new Condition() {
            public boolean holds() {
                return active(Game.slotBoard);
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.slotBoard.handleAction(1, 0);
            }
        });
        DataInputStream in = server.waitFor(CommandIds.SLOT_ACTION, 5000).reader();
        assertEquals(4, in.readByte());
        assertEquals(1, in.readByte());
    }

    // The guild message creates and opens the panel; a member and a chat line show in
    // their tabs, and the keys switch tabs.
    @Test
    public void f_guildPanelShowsMembersAndChat() throws Exception {
        server.send(CommandIds.GUILD_PACKET, b(0), s(7), "Crew");
        server.send(CommandIds.GUILD_PACKET, b(2), s(101), "Alden", s(1), i(3), i(50), b(1), b(0), i(10),
                "Harbour Crew", b(0), i(0));
        until(new Condition() {
            public boolean holds() {
                return Game.tabPanel != null && Game.currentScreen == Game.tabPanel;
            }
        });
        server.send(CommandIds.GUILD_PACKET, b(12), b(0), s(102), "Brann", s(9), b(1), s(3), s(4), s(5), s(1), s(2),
                s(3), b(0));
        server.send(CommandIds.GUILD_PACKET, b(8), b(-1), s(1), s(102), "Brann", "ahoy", Long.valueOf(0L));
        until(new Condition() {
            public boolean holds() {
                return Game.tabPanel.listTab.items.size() == 1 && Game.tabPanel.panel.items.size() >= 2;
            }
        });
        assertEquals("Brann", ((EntityInfo) Game.tabPanel.listTab.items.get(0)).name);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.keys[6] = true;
                Game.tabPanel.updateKeys();
            }
        });
        assertSame(Game.tabPanel.listTab, Game.tabPanel.selectedTab);
    }

    // The options action opens the sound options; a toggle is saved to "MAIN_SOUND" and
    // read back as at the next start.
    @Test
    public void g_soundOptionsAreSavedAndReadBack() throws Exception {
        final boolean[] before = new boolean[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.gameScreen.handleAction(57, 0);
                SoundOptionsScreen options = (SoundOptionsScreen) Game.currentDialog;
                before[0] = Settings.musicOn;
                options.cursor = 0;
                Game.keyStates[0] = true;
                options.handleInput();
                options.handleAction(12, 0);
                Settings.musicOn = before[0];
                Settings.load();
            }
        });
        assertFalse(before[0] == Settings.musicOn);
    }

    /** The board turns active once every slot holds its required count. */
    private static boolean active(SlotBoard board) {
        try {
            java.lang.reflect.Field field = SlotBoard.class.getDeclaredField("active");
            field.setAccessible(true);
            return field.getBoolean(board);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void i_backKeyClosesTheIconMenu() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.closeAll();
                Game.menuScreen.enter();
            }
        });
        assertSame(Game.menuScreen, Game.menuWindow);
        pressKey(-7);
        releaseKey(-7);
        until(new Condition() {
            public boolean holds() {
                return Game.menuWindow == null;
            }
        });
    }
}
