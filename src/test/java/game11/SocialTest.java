package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NPC talk and quests, party, friends and inbox: an NPC next to the player, its
 * speech, the server's menu options and quest list, the friend and party lists and an inbox
 * notice, each sent as the server sends them and used with the keys or the world menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest extends TestBase {

    @BeforeClass
    public static void enterWorld() throws Exception {
        // The login and world entry happen once, so every test starts with the player standing on
        // the map opened here.
        logIn();
        enterWorld(openMap());
    }

    /**
     * Uses the key code the canvas maps to FIRE instead of a fixed number, so the press matches
     * what the device would send.
     */
    private static void fire() {
        int fire = Game.instance.getKeyCode(Canvas.FIRE);
        pressKey(fire);
        releaseKey(fire);
    }

    /**
     * The test also checks showing, so a title left on a closed menu does not satisfy the wait.
     */
    private static void untilMenuTitle(final String title) throws Exception {
        until(new Condition() {
            public boolean holds() {
                return Game.menu.showing && title.equals(Game.menu.title);
            }
        });
    }

    /** The rows a list screen shows (its private rows). */
    private static ObjectList rows(Object screen) {
        // getDeclaredField looks only at the runtime class's own fields, so a screen that inherits
        // rows from a superclass fails here.
        try {
            java.lang.reflect.Field field = screen.getClass().getDeclaredField("rows");
            field.setAccessible(true);
            return (ObjectList) field.get(screen);
        } catch (Exception e) {
            // Any reflection failure becomes an AssertionError, so the test fails with a clear
            // cause.
            throw new AssertionError(e);
        }
    }

    // Fire talks to the focused NPC; its speech pages on to the last page; a menu of
    // the server answers the chosen option; quests are removed and updated in the held list and
    // offered at their giver, as the quest table names it.
    @Test
    public void a1_npcTalkSpeechPagesOptionsAndQuests() throws Exception {
        // Loads quest 32, "Rat hunt", into the quest table. Its s(7) matches the NPC id used
        // below, and that link is what lets the quest show at that NPC's talk menu later.
        server.send(CommandIds.DATA_PACKET, b(7), s(1), s(32), "Rat hunt", b(0), s(7), s(8), b(0), b(0), b(0));
        // Places object 7 forty pixels right of the player. The client then asks for its details,
        // which the next message answers.
        server.send(CommandIds.READ_PROJECTILES, b(2), s(GameScreen.player.posX + 40), s(GameScreen.player.posY), s(7));
        assertNotNull(server.waitFor(CommandIds.REQUEST_PLAYER, 5000));
        // The details name the object Mayor Quill.
        server.send(CommandIds.READ_OBJECT_INFO, s(7), b(2), b(2), b(0), b(0), b(2), b(0), "Mayor Quill", s(5), i(100),
                i(100), s(0), i(0), b(0), s(0), b(1), s(7), b(0), s(-1), s(-1), s(-1));
        until(new Condition() {
            public boolean holds() {
                // Fire goes to the focused character, so the test waits until focus falls on id 7.
                return GameScreen.focusChar != null && GameScreen.focusChar.charId == 7;
            }
        });
        fire();
        until(new Condition() {
            public boolean holds() {
                return Game.menu.showing && Game.menu.items.size() == 1;
            }
        });
        // The single entry's listener is the NPC object itself, which shows that the menu belongs
        // to that NPC.
        assertSame(GameScreen.focusChar, ((Button) Game.menu.items.get(0)).listener);

        // "\b" separates the three pages, and each page becomes the menu title in turn as Fire is
        // pressed.
        server.send(CommandIds.NPC_SPEECH, s(7), "Welcome\bBusy harbour\bCome back");
        untilMenuTitle("Welcome");
        fire();
        untilMenuTitle("Busy harbour");
        fire();
        untilMenuTitle("Come back");

        // Sends menu id 40 with two options.
        server.send(CommandIds.MENU_OPTIONS, b(2), s(40), b(0), "Quill", b(2), "Ask about work", "Goodbye");
        until(new Condition() {
            public boolean holds() {
                return Game.menu.showing && Game.menu.items != null && Game.menu.items.size() == 2;
            }
        });
        int down = Game.instance.getKeyCode(Canvas.DOWN);
        pressKey(down);
        releaseKey(down);
        until(new Condition() {
            public boolean holds() {
                // Down moves the selection from 0 to 1, "Goodbye".
                return Game.menu.selected == 1;
            }
        });
        fire();
        FakeServer.Request choice = server.waitFor(CommandIds.CHOICE, 5000);
        assertNotNull(choice);
        DataInputStream in = choice.reader();
        // The CHOICE body is a 0 byte, the menu id 40, and then the chosen index 1.
        assertEquals(0, in.readByte());
        assertEquals(40, in.readShort());
        assertEquals(1, in.readByte());

        // Subkind 0 sends the full list with quests 31 and 32, where 32 has progress 2. Subkind 2
        // then removes 31, and subkind 1 updates 32 to progress 4.
        server.send(CommandIds.TASK_LIST, b(0), b(1), s(31), b(0), b(0), "Lost anchor", s(5), "Find it", b(0), "Quill",
                "50 gold", s(0), b(1), s(32), b(1), b(0), "Rat hunt", s(3), "Docks", "Rue", b(1), b(1), s(601), s(2),
                s(5), "Boots", s(0), b(0));
        server.send(CommandIds.TASK_LIST, b(2), s(31));
        server.send(CommandIds.TASK_LIST, b(1), b(1), s(32), b(1), b(0), "Rat hunt", s(3), "Docks", "Rue", b(1), b(1),
                s(601), s(4), s(5), "Boots", s(0));
        until(new Condition() {
            public boolean holds() {
                // Both conditions must hold: 31 is gone, and 32's first condition shows the
                // updated 4 instead of the 2 from the full list.
                return Player.questList.size() == 1
                        && ((QuestCondition) ((PotionQuestData) Player.questList.get(0)).conditions.get(0)).progress == 4;
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.menu.close();
                // Reopening the talk rebuilds its menu from the current quest list. Entry 1 lists
                // the quests, and action 10 opens the task screen.
                GameScreen.focusChar.openTalk();
                ((Button) Game.menu.items.get(1)).press();
                Game.gameScreen.handleAction(10, 0);
            }
        });
        // The caption is the name followed by progress/goal, 4 from the update and 5 from the
        // quest.
        assertEquals("Rat hunt 4/5", ((Button) Game.menu.items.get(0)).caption);
        assertEquals("Rat hunt 4/5", rows(TaskScreen.getInstance()).get(0));
        runOnGameLoop(new Runnable() {
            public void run() {
                // Both are closed so later tests start with no menu or task screen open.
                Game.menu.close();
                TaskScreen.getInstance().close();
            }
        });
    }

    // The world menu's entry shows the friend list and its updates; a friend the
    // navigator's list removes goes.
    @Test
    public void b1_friendListShownAndUpdatedAndAFriendRemoved() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                // Clearing the list first makes the size of 1 checked later count only this test's
                // entries.
                Player.friendList.clear();
                Game.gameScreen.handleAction(4, 0);
                // The controller entry is looked up by indexOf on cmdController. The menu is then
                // closed before the entry is pressed, so the Controller screen opens with no menu
                // over it.
                Button entry = (Button) Game.menu.items.get(Game.menu.items.indexOf(Game.gameScreen.cmdController));
                Game.menu.close();
                entry.press();
            }
        });
        assertSame(Controller.getInstance(), Game.currentScreen);
        // Subkind 5 adds 301 and 302, and subkind 2 then removes 301.
        server.send(CommandIds.FRIEND_UPDATE, b(5), b(2), s(301), "Dain", s(14), b(0), b(1), s(302), "Esme", s(7), b(1),
                b(0));
        server.send(CommandIds.FRIEND_UPDATE, b(2), s(301));
        until(new Condition() {
            public boolean holds() {
                // The rows hold names only, so Esme alone is left after the removal.
                ObjectList rows = rows(Controller.getInstance());
                return rows.size() == 1 && "Esme".equals(rows.get(0));
            }
        });

        // Subkind 2 adds two entries with int ids 501 and 502, and subkind 1 then removes 501 from
        // Player.friendList.
        server.send(CommandIds.ENTITY_LIST, b(2), b(2), i(501), "Hale", s(20), s(1), s(2), s(3), b(0), "", s(0), i(502),
                "Ivo", s(11), s(1), s(2), s(3), b(1), "", s(0));
        server.send(CommandIds.ENTITY_LIST, b(1), i(501));
        until(new Condition() {
            public boolean holds() {
                return Player.friendList.size() == 1;
            }
        });
        // Ivo, 502, is the entry that remains.
        assertEquals("Ivo", ((EntityInfo) Player.friendList.get(0)).name);
    }

    // A party update changes the rows; the world menu opens the party again; its
    // commands stand at the bottom.
    @Test
    public void c1_partyRowsFollowTheUpdatesAndTheMenuOpensIt() throws Exception {
        // Subkind 0 creates party 10, "Sea Wolves", with two members and opens it as the current
        // screen.
        server.send(CommandIds.PARTY_UPDATE, b(0), s(10), "Sea Wolves", b(2), s(101), "Alden", s(12), s(205), "Corra", s(9));
        until(new Condition() {
            public boolean holds() {
                // The null check is needed because the first clause also holds when both sides are
                // still null.
                return Game.currentScreen == Party.current && Party.current != null;
            }
        });
        // Subkind 1 for party 10 with member 205 turns Corra's row into "* Corra".
        server.send(CommandIds.PARTY_UPDATE, b(1), s(10), s(205));
        until(new Condition() {
            public boolean holds() {
                return "* Corra".equals(rows(Party.current).get(1));
            }
        });
        final int[] pixel = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                // Paints the party screen into an off-screen image and reads one pixel at x 4,
                // just above the middle of the bottom button row.
                Image image = Image.createImage(Layout.screenWidth, Layout.screenHeight);
                Party.current.paint(image.getGraphics());
                image.getRGB(pixel, 0, 1, 4, Layout.screenHeight - Button.defaultHeight / 2 - 1, 1, 1);
                // Action 0 closes the screen, and pressing the main-menu entry whose caption
                // equals the party title opens it again.
                Party.current.handleAction(0, 0);
                ObjectList menu = Game.gameScreen.createMainMenu();
                for (int k = 0; k < menu.size(); k++) {
                    if (Party.current.title.equals(((Button) menu.get(k)).caption)) {
                        ((Button) menu.get(k)).press();
                    }
                }
            }
        });
        // Masking with 0xFFFFFF drops the alpha, so only the colour is compared with 0x102030.
        assertTrue((pixel[0] & 0xFFFFFF) != 0x102030);
        assertSame(Party.current, Game.currentScreen);
        runOnGameLoop(new Runnable() {
            public void run() {
                // Closes the reopened party screen before the next test.
                Party.current.handleAction(0, 0);
            }
        });
    }

    // Fire on an inbox notice shows its text.
    @Test
    public void d1_fireOnAnInboxNoticeShowsItsText() throws Exception {
        // Subkind 0 adds notice 701 from "Harbor Master".
        server.send(CommandIds.NOTICE, b(0), s(701), "Harbor Master", s(5), b(0));
        until(new Condition() {
            public boolean holds() {
                return Game.inboxPanel.messages.size() > 0
                        && "Harbor Master".equals(((InboxMessage) Game.inboxPanel.messages.get(0)).name);
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                // Action 23 opens the inbox panel, and the Fire press below then opens its
                // selected notice.
                Game.gameScreen.handleAction(23, 0);
            }
        });
        fire();
        until(new Condition() {
            public boolean holds() {
                // The dialog title contains the notice title, so the wait matches with indexOf.
                return Game.currentDialog != null && Game.currentDialog.title.indexOf(Strings.noticeTitle) >= 0;
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                // Closes the dialog and then the panel under it.
                Game.closeDialog();
                Game.inboxPanel.close();
            }
        });
    }

    // A line of a channel without a tab reads "channel: text" once; the line the
    // server names for the player menu heads it as its chat entry.
    @Test
    public void e1_channelLineAndChatWithTheTarget() throws Exception {
        // "Market" has no tab of its own, so the line is written into the chat panel with its
        // channel name in front.
        server.send(CommandIds.CHAT_CHANNEL, "Market", "Selling nets");
        // Subkind 0 sets the caption that heads the player menu, and it is kept in
        // PacketHandler.lastMessage.
        server.send(CommandIds.SERVER_INFO2, b(0), "Chat with");
        server.send(CommandIds.READ_PROJECTILES, b(0), s(GameScreen.player.posX + 30), s(GameScreen.player.posY), s(231));
        assertNotNull(server.waitFor(CommandIds.REQUEST_PLAYER, 5000));
        server.send(CommandIds.READ_OBJECT_INFO, s(231), b(0), b(0), b(0), b(0), b(0), b(0), "Cora", s(5), i(100),
                i(100), s(0), i(0), b(0), b(0), b(0));
        until(new Condition() {
            public boolean holds() {
                Fighter cora = Fighter.findChar(231, (byte) 0);
                // The wait needs both Cora's details and the caption before the menu is opened.
                return cora != null && "Cora".equals(cora.name) && "Chat with".equals(PacketHandler.lastMessage);
            }
        });
        // The newest line is the last one, and its second element holds the text.
        String[] line = (String[]) Game.chatPanel.lines.get(Game.chatPanel.lines.size() - 1);
        assertEquals("Market: Selling nets", line[1]);
        runOnGameLoop(new Runnable() {
            public void run() {
                Fighter.findChar(231, (byte) 0).openPlayerMenu();
            }
        });
        untilMenuTitle(Strings.actionTitle);
        assertEquals("Chat with", ((Button) Game.menu.items.get(0)).caption);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.menu.close();
            }
        });
    }

    @Test
    public void e2_firstOnABusyPlayerGetsItsReplyElseItsMenu() throws Exception {
        // Places Brin, 232, twenty pixels right of the player.
        server.send(CommandIds.READ_PROJECTILES, b(0), s(GameScreen.player.posX + 20), s(GameScreen.player.posY), s(232));
        assertNotNull(server.waitFor(CommandIds.REQUEST_PLAYER, 5000));
        // The second byte is set to 1 and then to 0, and each value is followed by a direct
        // interact.
        for (int mode = 1; mode >= 0; mode--) {
            server.send(CommandIds.READ_OBJECT_INFO, s(232), b(0), b(mode), b(0), b(0), b(0), b(0), "Brin", s(5), i(100),
                    i(100), s(0), i(0), b(0), b(0), b(0));
            final int talkMode = mode;
            until(new Condition() {
                public boolean holds() {
                    Fighter brin = Fighter.findChar(232, (byte) 0);
                    // Waiting for talkMode to match ensures interact sees the mode just sent.
                    return brin != null && ((PlayerShip) brin).talkMode == talkMode;
                }
            });
            runOnGameLoop(new Runnable() {
                public void run() {
                    // Sets focus directly instead of relying on the client to focus the nearest
                    // character.
                    GameScreen.focusChar = Fighter.findChar(232, (byte) 0);
                    GameScreen.player.interact();
                }
            });
        }
        // The bubble comes from the first interact, made with talkMode 1, and the menu comes from
        // the second, made with talkMode 0.
        assertEquals(Strings.busyReply, Fighter.findChar(232, (byte) 0).bubble.text);
        untilMenuTitle(Strings.actionTitle);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.menu.close();
                // Clears focus so later tests do not interact with Brin.
                GameScreen.focusChar = null;
            }
        });
    }

    // The icon menu's entry 6, offered while the party list holds someone, shows
    // that list's rows.
    @Test
    public void f1_iconMenuEntrySixListsTheParty() throws Exception {
        // Subkind 5 fills Player.partyList, because entry 6 is only offered while that list holds
        // someone.
        server.send(CommandIds.FRIEND_UPDATE, b(5), b(2), s(301), "Dain", s(14), b(0), b(1), s(302), "Esme", s(7), b(1),
                b(0));
        until(new Condition() {
            public boolean holds() {
                return Player.partyList.size() == 2;
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                // Opens the icon menu and presses each entry with actionId 6.
                GameScreen.player.openMenu((byte) 11);
                for (int k = 0; k < Game.menuScreen.items.size(); k++) {
                    if (((Button) Game.menuScreen.items.get(k)).actionId == 6) {
                        ((Button) Game.menuScreen.items.get(k)).press();
                    }
                }
            }
        });
        assertSame(Game.panels.partyPanel, Game.tabDialog.selectedTab());
        // The panel holds the two entries in the order they were sent.
        assertEquals(2, Game.panels.partyPanel.items.size());
        assertEquals("Esme", ((EntityInfo) Game.panels.partyPanel.items.get(1)).name);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.tabDialog.close();
                // Empties the list so later tests see no party entries.
                Player.partyList.clear();
            }
        });
    }
}
