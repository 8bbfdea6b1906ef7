package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The items: the bag the server sends, the Inventory key's bag page and the item
 * window, the item-list, chest and prize dialogs, the upgrade window and the price confirm. The
 * client enters the world first and gets a bag of two: Longsword 41 (category 3) and a potion
 * 50 (category 4).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsTest extends TestBase {

    @BeforeClass
    public static void enterWorldWithABag() throws Exception {
        logIn();
        enterWorld(openMap());
        server.send(CommandIds.DATA_PACKET, b(3), b(2), item(41, 3, "Longsword"), item(50, 4, "Tonic"));
        until(new Condition() {
            public boolean holds() {
                return Player.inventory.size() == 2;
            }
        });
    }

    /** An item record of the bag: ids, kind 0, the category, the name, then empty details. */
    static byte[] item(int id, int category, String name) throws Exception {
        byte[] frame = FakeServer.frame((short) 0, s(id), s(id), s(id), b(0), b(category), name, s(0), s(0), b(0), s(0),
                i(0), s(0), i(0), b(0), "", b(0), s(0), b(1), b(0), b(0), b(0), b(0));
        return Arrays.copyOfRange(frame, 6, frame.length);
    }

    /** A key press that lasts a few frames, as a player's does. */
    private static void key(int gameAction) throws Exception {
        int code = gameAction < 0 ? gameAction : Game.instance.getKeyCode(gameAction);
        final int tick = Game.tick;
        pressKey(code);
        until(new Condition() {
            public boolean holds() {
                return Game.tick > tick + 2;
            }
        });
        releaseKey(code);
    }

    // A bag item carries its category and a quantity, so the checks that
    // read them (here the potion call-in of Player.collectPotions) find it.
    @Test
    public void a_bagItemsKeepCategoryAndQuantity() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Player.collectPotions();
            }
        });
        DataInputStream in = server.waitFor(CommandIds.ITEM_ACTION, 5000).reader();
        assertEquals(1, in.readByte());
        assertEquals(50, in.readShort());
        assertEquals(4, in.readByte());
        assertEquals(1, in.readShort());
    }

    // The Inventory soft key and fire show the bag page with the bag's items;
    // fire on the second opens its item window, whose Close (fire) closes it; back closes the page.
    @Test
    public void b_inventoryKeyShowsTheBagAndFireOpensTheItem() throws Exception {
        key(-7);
        key(Canvas.FIRE);
        until(new Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.tabDialog;
            }
        });
        assertSame(Player.inventory, Game.tabDialog.selectedTab().items);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertSame(Player.inventory.get(1), Game.currentDialog.item);
        key(Canvas.FIRE);
        assertNull(Game.currentDialog);
        key(-7);
        assertSame(Game.gameScreen, Game.currentScreen);
    }

    // The item-list message opens the list (list type 107), the chest (mode 99) and the
    // prize list (list type 105) with their entries.
    @Test
    public void c_itemListMessageOpensListChestAndPrizes() throws Exception {
        server.send(CommandIds.ITEM_LIST, b(0), "Potions", b(107), s(1), s(1), s(0), "Red Tonic", "Heals", s(100));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog instanceof ListMenu;
            }
        });
        assertEquals("Red Tonic", ((Actor) Game.currentDialog.items.get(0)).label);
        server.send(CommandIds.ITEM_LIST, b(99), "Chest", b(11), s(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog instanceof DialogPanel;
            }
        });
        assertSame(Player.chest, Game.currentDialog.items);
        server.send(CommandIds.ITEM_LIST, b(0), "Prizes", b(105), s(1), b(1), "Lucky Box", "A box", s(1), b(0), i(0),
                s(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog instanceof ListMenu && "Prizes".equals(Game.currentDialog.title);
            }
        });
        assertEquals("Lucky Box", ((Actor) Game.currentDialog.items.get(0)).label);
        key(Canvas.FIRE);
        assertNull(Game.currentDialog);
    }

    // The item menu window is kept and shown again for the next list: with one Close, not two.
    @Test
    public void c2_anItemMenuShownTwiceHasOneClose() throws Exception {
        for (int k = 0; k < 2; k++) {
            server.send(CommandIds.TRADE_MESSAGE, b(1), b(0), "Rewards", b(1), s(70), b(4), s(2));
            until(new Condition() {
                public boolean holds() {
                    return Game.currentDialog != null && Game.currentDialog == ItemMenu.instance;
                }
            });
            assertEquals(1, Game.currentDialog.controls.size());
            key(Canvas.FIRE);
            assertNull(Game.currentDialog);
        }
    }

    // The item window shows its item with a Close; the upgrade window holds bag item 41
    // and its Send asks for it and closes; the price confirm answers and closes.
    @Test
    public void d_itemUpgradeAndPriceWindowsAnswerAndClose() throws Exception {
        server.send(CommandIds.ITEM_UPDATE, b(0), item(77, 2, "Emerald"));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog != null && Game.currentDialog.item instanceof Item;
            }
        });
        assertEquals("Emerald", ((Item) Game.currentDialog.item).label);
        key(Canvas.FIRE);
        assertNull(Game.currentDialog);

        server.send(CommandIds.MENU_MESSAGE, b(7));
        server.send(CommandIds.MENU_MESSAGE, b(4), s(41));
        until(new Condition() {
            public boolean holds() {
                return Game.currentScreen == ExtraData.current && ExtraData.slots[0] != null;
            }
        });
        assertTrue(ExtraData.slotLimit > 0);
        key(Canvas.FIRE);
        DataInputStream in = server.waitFor(CommandIds.ITEM_ACTION, 5000).reader();
        assertEquals(5, in.readByte());
        assertEquals(41, in.readShort());
        assertSame(Game.gameScreen, Game.currentScreen);

        server.send(CommandIds.MENU_MESSAGE, b(1), "Upgrade?", i(1200), s(35), s(3));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog != null && Game.currentDialog.controls.size() == 3;
            }
        });
        key(Canvas.FIRE);
        in = server.waitFor(CommandIds.REPLY, 5000).reader();
        assertEquals(2, in.readByte());
        assertEquals(3, in.readShort());
        assertEquals(1, in.readByte());
        assertNull(Game.currentDialog);
    }

    // The chest's rows, read as kind-5 entries, show their names.
    @Test
    public void e_chestRowsShowTheirNames() throws Exception {
        server.send(CommandIds.READ_INVENTORY_REMOVE, b(0), b(5), b(1), s(4), "Silver Key", s(10));
        server.send(CommandIds.ITEM_LIST, b(99), "Strongbox", b(11), s(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog instanceof DialogPanel && Player.chest.size() == 1;
            }
        });
        assertTrue(DialogsTest.painted().indexOf("Strongbox|Silver Key|") >= 0);
    }

    // A chest list replaces the chest's rows, and an update of a held id replaces
    // that row.
    @Test
    public void f_chestListReplacesTheOldRows() throws Exception {
        server.send(CommandIds.READ_INVENTORY_REMOVE, b(0), b(5), b(2), s(7), "Amber Ring", s(40), s(9), "Quill", s(5));
        server.send(CommandIds.READ_INVENTORY_REMOVE, b(0), b(5), b(1), s(2), "Sea Glass", s(3));
        server.send(CommandIds.READ_INVENTORY_REMOVE, b(1), b(5), s(2), "Sea Glass", s(8));
        until(new Condition() {
            public boolean holds() {
                for (int j = 0; j < Player.chest.size(); j++) {
                    if (((Actor) Player.chest.get(j)).quantity == 8) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(1, Player.chest.size());
        assertEquals("Sea Glass", ((Actor) Player.chest.get(0)).shortName);
    }
}
