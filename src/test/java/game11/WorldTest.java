/*
 * Exercises the world screen through one shared session: the class logs in to a FakeServer and
 * enters an open 20 x 15 map once, and every test then works on the same player, map, connection
 * and saved settings. Commands go in through GameScreen.handleAction with numeric action ids, keys
 * through pressKey and releaseKey, and server messages through server.send; results are read from
 * static game state or from the requests the server received. The tests run in name order and some
 * rely on what earlier ones left, for example auto HP being off after c2, and z1, which leaves the
 * world, sorts last. Characters a test adds are marked offMap when it is done.
 */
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

import game11.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world screen's jobs: walking with the keys, targets and the hot bar, the world menu and
 * its settings, chat, the menu on another player, friends and inbox, and leaving the world.
 * The client logs in to a FakeServer and enters a map as a real client does; the keys go
 * through Game's key states and the world's commands through GameScreen's action ids.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends TestBase {

    @BeforeClass
    public static void enterWorld() throws Exception {
        // logIn sets the class's server field and waits until the client has connected; enterWorld
        // then returns only once the world screen shows the loaded map.
        logIn();
        enterWorld(openMap());
    }

    /**
     * Runs one world action on the game loop and returns after it ran; action is an action id of
     * GameScreen and index the entry within it.
     */
    private static void action(final int action, final int index) throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.gameScreen.handleAction(action, index);
            }
        });
    }

    private static Fighter otherPlayer(final String name, final int x) throws Exception {
        final Fighter[] made = new Fighter[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                // Another player is a Walker with sideType 0 and charId 202, on the player's row
                // at x, at full HP of 100; monsters in this class use sideType 1.
                Fighter other = new Walker();
                other.name = name;
                other.charId = 202;
                other.sideType = 0;
                other.posX = x;
                other.posY = GameScreen.player.posY;
                other.hp = 100;
                other.maxHp = 100;
                GameScreen.addChar(other);
                made[0] = other;
            }
        });
        // Safe to read here because runOnGameLoop returns only after the code has run.
        return made[0];
    }

    @Test
    public void a1_rightKeyWalksAndTheCameraFollows() throws Exception {
        final int startX = GameScreen.player.posX;
        final int right = Game.instance.getKeyCode(Canvas.RIGHT);
        pressKey(right);
        until(new Condition() {
            public boolean holds() {
                // Waits for the player to be 56 px past the start and still in mode 1; mode 0 is
                // the state after release below.
                return GameScreen.player.posX >= startX + 56 && GameScreen.player.mode == 1;
            }
        });
        releaseKey(right);
        // Releasing the key ends the walk.
        until(new Condition() {
            public boolean holds() {
                return GameScreen.player.mode == 0;
            }
        });
        // The camera keeps the player at the horizontal centre.
        until(new Condition() {
            public boolean holds() {
                // For example, with the player at 296 and a 240 px wide screen the camera target
                // is 176.
                return BaseScreen.camera.targetX == GameScreen.player.posX - Layout.screenWidth / 2;
            }
        });
        // A walk of 50 px or more is reported to the server (earlier reports stand still).
        int reportedX;
        // Position reports are taken in order and the early ones skipped until one is at least 50
        // px past the start; a missing report fails assertNotNull.
        do {
            FakeServer.Request position = server.waitFor(CommandIds.POSITION, 5000);
            assertNotNull(position);
            // The first short of a POSITION request is the x coordinate.
            reportedX = position.reader().readShort();
        } while (reportedX < startX + 50);
    }

    @Test
    public void a2_aTapOnTheMapWalksThePlayerThere() throws Exception {
        final int startY = GameScreen.player.posY;
        // Screen coordinates are world coordinates less the camera offset; the tap is 48 px below
        // the player.
        final int x = GameScreen.player.posX - BaseScreen.camera.x;
        final int y = startY + 48 - BaseScreen.camera.y;
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.instance.pointerPressed(x, y);
            }
        });
        until(new Condition() {
            public boolean holds() {
                // At least 40 of the 48 px walked and the path cleared, so the walk reached its
                // end.
                return GameScreen.player.posY >= startY + 40 && GameScreen.player.path == null;
            }
        });
    }

    @Test
    public void b1_nearestMonsterBecomesTheTargetAndCyclesToTheNext() throws Exception {
        // Two monsters, ids 300 and 301, 30 and 70 px right of the player.
        final Fighter[] monsters = new Fighter[2];
        runOnGameLoop(new Runnable() {
            public void run() {
                for (int k = 0; k < 2; k++) {
                    Fighter monster = new Walker();
                    monster.charId = (short) (300 + k);
                    monster.sideType = 1;
                    monster.posX = GameScreen.player.posX + 30 + 40 * k;
                    monster.posY = GameScreen.player.posY;
                    monster.hp = 50;
                    monster.maxHp = 50;
                    GameScreen.addChar(monster);
                    monsters[k] = monster;
                }
                // The focus is cleared first so findNearestTarget has to choose.
                GameScreen.focusChar = null;
                GameScreen.player.findNearestTarget(false);
            }
        });
        // The 30 px monster is nearer, so it is chosen.
        assertSame(monsters[0], GameScreen.focusChar);
        runOnGameLoop(new Runnable() {
            public void run() {
                GameScreen.player.cycleTarget();
            }
        });
        // Cycling moves from the first target to the next one, the 70 px monster.
        assertSame(monsters[1], GameScreen.focusChar);
        runOnGameLoop(new Runnable() {
            public void run() {
                // Both are marked off the map and the focus cleared so later tests do not start
                // with these targets.
                monsters[0].offMap = true;
                monsters[1].offMap = true;
                GameScreen.focusChar = null;
            }
        });
    }

    private static Button menuEntry(int action) {
        // Searches the currently shown menu for the Button with this action id; returns null when
        // none matches, which the callers' assertNotNull catches.
        for (int k = 0; k < Game.menu.items.size(); k++) {
            Button entry = (Button) Game.menu.items.get(k);
            if (entry.actionId == action) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void c1_settingsMenuSendsAcceptPartyAndTogglesShowOthers() throws Exception {
        // The world menu (the Menu soft key) holds the settings entry.
        action(4, 0);
        assertTrue(Game.menu.showing);
        // 16 is the settings entry's action id in the world menu.
        final Button settings = menuEntry(16);
        assertNotNull(settings);
        runOnGameLoop(new Runnable() {
            public void run() {
                // Pressing settings replaces the shown entries, so the lookups below find the
                // setting entries in Game.menu.
                settings.press();
            }
        });
        final Button acceptParty = menuEntry(44);
        final Button showOthers = menuEntry(43);
        assertNotNull(acceptParty);
        // Read before the press to check that the press inverts it.
        final boolean shown = GameScreen.showOthers;
        runOnGameLoop(new Runnable() {
            public void run() {
                acceptParty.press();
                showOthers.press();
                Game.closeAll();
            }
        });
        // The accept-party press sends one SETTING request: byte 0, then the value 1.
        FakeServer.Request setting = server.waitFor(CommandIds.SETTING, 5000);
        assertNotNull(setting);
        DataInputStream in = setting.reader();
        assertEquals(0, in.readByte());
        assertEquals(1, in.readByte());
        assertEquals(!shown, GameScreen.showOthers);
        // Each press keeps the value sent: the reopened menu offers the other one.
        action(16, 0);
        // After reopening, the accept-party entry's index is 0, the value not just sent.
        assertEquals(0, menuEntry(44).index);
        // Runs for k = 1 and then k = 0: each trade press sends 1 and the value, and the next
        // press offers the other value.
        for (int k = 1; k >= 0; k--) {
            action(16, 0);
            final Button trade = menuEntry(45);
            runOnGameLoop(new Runnable() {
                public void run() {
                    trade.press();
                    Game.closeAll();
                }
            });
            in = server.waitFor(CommandIds.SETTING, 5000).reader();
            assertEquals(1, in.readByte());
            assertEquals(k, in.readByte());
        }
    }

    @Test
    public void c5_savedSettingsAreReadBackAtTheStart() throws Exception {
        // Auto HP is off after c2, so this opens the form, and its OK switches auto HP on and
        // stores it.
        action(18, 0);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.form.okButton.press();
            }
        });
        // Actions 55 and 24 change switches too; the values after them are what the reload must
        // bring back.
        action(55, 0);
        action(24, 0);
        final boolean extras = GameScreen.showExtras;
        final byte touch = GameWorld.touchType;
        runOnGameLoop(new Runnable() {
            public void run() {
                // a restart: the switches start over, then the start reads their records
                Player.autoHp = false;
                GameScreen.showExtras = !extras;
                GameWorld.touchType = (byte) (1 - touch);
                // Reads the saved records over the values overwritten just above.
                Settings.load();
            }
        });
        assertTrue(Player.autoHp);
        assertEquals(extras, GameScreen.showExtras);
        assertEquals(touch, GameWorld.touchType);
        // Switches auto HP off again so c6 starts with it off.
        action(18, 0);
    }

    @Test
    public void c6_aBagPotionIsUsedByItselfOnlyWithAutoHpOn() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Item potion = new Item((short) 71, (short) 71, (short) 71, (byte) 0, (byte) 4, "Tonic", (short) 0,
                        (short) 0, (short) 0);
                potion.level = 1;
                // A bag item the automatic use can take.
                Player.inventory.add(potion);
                Player.autoHp = false;
            }
        });
        // HP at 20 %, below the 30 % level: nothing while auto HP is off
        server.send(CommandIds.UPDATE_HP_EFFECT, s(101), b(0), i(100), i(500), s(-1), s(0));
        // Waits 500 ms for an ITEM_ACTION that must not come.
        assertNull(server.waitFor(CommandIds.ITEM_ACTION, 500));
        // Opens the form and its OK switches auto HP on; with HP still at 20 % the potion is then
        // used.
        action(18, 0);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.form.okButton.press();
            }
        });
        FakeServer.Request use = server.waitFor(CommandIds.ITEM_ACTION, 5000);
        assertNotNull(use);
        // The ITEM_ACTION request starts with byte 1.
        assertEquals(1, use.reader().readByte());
        // Switches auto HP off and restores full HP, 500 of 500, for the tests after this one.
        action(18, 0);
        server.send(CommandIds.UPDATE_HP_EFFECT, s(101), b(0), i(500), i(500), s(-1), s(0));
    }

    @Test
    public void c7_showOthersOffLeavesOtherPlayersUndrawn() throws Exception {
        final int[] drawn = new int[1];
        // A Walker that only counts its paint calls, so the test sees whether it is drawn.
        final Fighter other = new Walker() {
            public void paint(Graphics g) {
                drawn[0]++;
            }
        };
        runOnGameLoop(new Runnable() {
            public void run() {
                other.sideType = 0;
                other.posX = GameScreen.player.posX + 20;
                other.posY = GameScreen.player.posY;
                GameScreen.addChar(other);
                GameScreen.showOthers = false;
            }
        });
        // More than ten frames pass with showOthers off and no paint call.
        final int tick = Game.tick;
        until(new Condition() {
            public boolean holds() {
                return Game.tick > tick + 10;
            }
        });
        assertEquals(0, drawn[0]);
        // Action 43 inverts showOthers, turning it back on, after which the character is painted.
        action(43, 0);
        until(new Condition() {
            public boolean holds() {
                return drawn[0] > 0;
            }
        });
        other.offMap = true;
    }

    @Test
    public void c3_touchTypeFlipsAndIsKeptInItsRecord() throws Exception {
        final byte before = GameWorld.touchType;
        // Action 24 switches touchType between 0 and 1.
        action(24, 0);
        assertEquals(before == 0 ? 1 : 0, GameWorld.touchType);
        // The first byte of the "SUB_TYPETOUCH" record holds the new value.
        assertEquals(GameWorld.touchType, DataSaver.load("SUB_TYPETOUCH")[0]);
    }

    @Test
    public void c2_autoHpFormKeepsThePercentAndSwitchesAutoHpOn() throws Exception {
        // Set from the test thread so action 18 opens the form rather than switching auto HP off.
        Player.autoHp = false;
        action(18, 0);
        assertTrue(Game.form instanceof AutoHpScreen);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.form.input.setText("35");
                Game.form.okButton.press();
            }
        });
        assertTrue(Player.autoHp);
        // The 35 typed is kept as the threshold, and the "SUB_AUTOHP" record's first byte is 1.
        assertEquals(35, Settings.hpThreshold);
        assertEquals(1, DataSaver.load("SUB_AUTOHP")[0]);
        // A second press switches it off without the form.
        action(18, 0);
        assertFalse(Player.autoHp);
    }

    @Test
    public void c4_keySetupGivesTheKeyTypedInTheNextSkill() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                // Two skills with ids 60 and 61; cell 1 of the current slot row starts with skill
                // 60.
                Player.skillList.add(new Item((short) 60, (short) 0, (short) 2, (byte) 1, (byte) 1, "Kick", (short) 0, (short) 6, (short) 60));
                Player.skillList.add(new Item((short) 61, (short) 0, (short) 3, (byte) 1, (byte) 1, "Slash", (short) 0, (short) 7, (short) 61));
                Player.itemSlots[Player.slot][1].set(new Packet((short) 60, (short) 60), 1);
            }
        });
        action(19, 0);
        assertTrue(Game.form instanceof KeySetupScreen);
        runOnGameLoop(new Runnable() {
            public void run() {
                // Typing 3 names the cell at index 1, which OK then sets.
                Game.form.input.setText("3");
                Game.form.okButton.press();
                // Closes the dialog the setup leaves open.
                Game.closeDialog();
            }
        });
        // Key 3 is the second cell; it held Kick and now holds the skill after it.
        assertEquals(61, Player.itemSlots[Player.slot][1].packet.id);
    }

    @Test
    public void g1_cooldownsAreKeptAtLeastASecondAndNewTimersAreReady() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                // A 500 ms cooldown is raised to the minimum of 1000; the 4000 one is kept.
                Player.setCooldown(901, 500, true, (byte) 0);
                Player.setCooldown(902, 4000, true, (byte) 0);
            }
        });
        assertEquals(1000, Variable.get(901).duration);
        assertEquals(4000, Variable.get(902).duration);
        assertFalse(Variable.get(902).isReady());
        // Id 903 was never set, and its timer reports ready.
        assertTrue(Variable.get(903).isReady());
    }

    @Test
    public void d1_quickChatAndEmoteSendTheirRequests() throws Exception {
        // Quick chat 0 sends the first of Strings.quickMessages as UTF.
        action(51, 0);
        FakeServer.Request chat = server.waitFor(CommandIds.CHAT, 5000);
        assertNotNull(chat);
        assertEquals(Strings.quickMessages[0], chat.reader().readUTF());

        // Emote action at index 2; the EMOTE request holds two bytes, both 2.
        action(50, 2);
        FakeServer.Request emote = server.waitFor(CommandIds.EMOTE, 5000);
        assertNotNull(emote);
        DataInputStream in = emote.reader();
        assertEquals(2, in.readByte());
        assertEquals(2, in.readByte());
    }

    @Test
    public void d2_incomingChatShowsInThePanelAndChatWithOpensItsTab() throws Exception {
        // Counted first so the new line can be found as the last one.
        final int before = Game.chatPanel.lines.size();
        server.send(CommandIds.CHAT_CHANNEL, Strings.chanParty, "ahoy");
        until(new Condition() {
            public boolean holds() {
                return Game.chatPanel.lines.size() > before;
            }
        });
        // Each chat line is a String array whose index 1 holds the text.
        assertEquals("ahoy", ((String[]) Game.chatPanel.lines.get(Game.chatPanel.lines.size() - 1))[1]);
        Fighter other = otherPlayer("Cora", GameScreen.player.posX + 20);
        // Action 15 opens the chat panel for the menu target.
        GameScreen.menuTarget = other;
        action(15, 0);
        assertSame(Game.chatPanel, Game.currentScreen);
        runOnGameLoop(new Runnable() {
            public void run() {
                // Action 0 on the chat panel returns to the world screen.
                Game.chatPanel.handleAction(0, 0);
            }
        });
        assertSame(Game.gameScreen, Game.currentScreen);
    }

    @Test
    public void e1_playerMenuInfoAsksForThePlayerAndTheAnswerShowsItsWindow() throws Exception {
        final Fighter other = otherPlayer("Brann", GameScreen.player.posX + 40);
        runOnGameLoop(new Runnable() {
            public void run() {
                // Opening the player menu with the focus on the other player makes it the menu
                // target.
                GameScreen.focusChar = other;
                other.openPlayerMenu();
                Game.gameScreen.cmdViewPlayer.press();
            }
        });
        assertSame(other, GameScreen.menuTarget);
        FakeServer.Request info = server.waitFor(CommandIds.REQUEST_PLAYER_INFO, 5000);
        assertNotNull(info);
        // The info request carries the player's name as UTF.
        assertEquals("Brann", info.reader().readUTF());
        runOnGameLoop(new Runnable() {
            public void run() {
                // Closed first so the answer's window becomes the current dialog.
                Game.closeAll();
                GameScreen.focusChar = null;
            }
        });
        // name, max hp, mp, hp, exp, map, job, class, rank, no title, no slots, stance, weapon
        server.send(CommandIds.READ_PLAYER_INFO, "Brann", i(800), i(300), i(750), i(0), s(1), s(0), s(2), s(0),
                s(-1), b(0), b(0), s(0), b(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentDialog instanceof ActorUpdate;
            }
        });
        assertEquals("Brann", ((ActorUpdate) Game.currentDialog).title);
        runOnGameLoop(new Runnable() {
            public void run() {
                // Paints the overlay once; runOnGameLoop rethrows runtime exceptions and errors,
                // so a failure while drawing the window fails the test.
                Game.paintOverlay(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
            }
        });
    }

    @Test
    public void f1_friendsAreAskedForOnceThenShownFromTheList() throws Exception {
        // Cleared so the friends entry must ask the server.
        Navigator.opened = false;
        action(21, 0);
        FakeServer.Request request = server.waitFor(CommandIds.REQUEST, 5000);
        assertNotNull(request);
        // The request's byte 2 is the friends list.
        assertEquals(2, request.reader().readByte());
        // A reply list with one friend, after which the client shows Navigator.
        server.send(CommandIds.ENTITY_LIST, b(2), b(1), i(7), "Dell", s(9), s(1), s(2), s(3), b(0), "", s(0));
        until(new Condition() {
            public boolean holds() {
                return Game.currentScreen == Navigator.getInstance();
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                // Closing returns to the world for the second press.
                Navigator.getInstance().close();
            }
        });
        // Once the list is kept, the menu entry shows it without asking again.
        action(21, 0);
        assertSame(Navigator.getInstance(), Game.currentScreen);
        runOnGameLoop(new Runnable() {
            public void run() {
                Navigator.getInstance().close();
            }
        });
    }

    @Test
    public void f2_friendInviteLandsUnreadInTheInbox() throws Exception {
        // An invite with byte 0; it is stored first in the inbox and raises the flagged count.
        server.send(CommandIds.ENTITY_LIST, b(0), s(8), "Fenn");
        until(new Condition() {
            public boolean holds() {
                return Game.inboxPanel.messages.size() > 0
                        && "Fenn".equals(((InboxMessage) Game.inboxPanel.messages.get(0)).name);
            }
        });
        assertTrue(GameScreen.flaggedCount >= 1);
        action(23, 0);
        assertSame(Game.inboxPanel, Game.currentScreen);
        // Opening the inbox clears the flagged count.
        assertEquals(0, GameScreen.flaggedCount);
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.inboxPanel.close();
            }
        });
    }

    @Test
    public void z1_backExitAndLogoutLeaveTheWorld() throws Exception {
        // Back to the character list asks the server for it.
        action(6, 0);
        // Action 6 sends RETURN.
        assertNotNull(server.waitFor(CommandIds.RETURN, 5000));
        action(2, 1);
        FakeServer.Request exit = server.waitFor(CommandIds.EXIT, 5000);
        assertNotNull(exit);
        // The EXIT request carries the index passed, 1.
        assertEquals(1, exit.reader().readByte());
        // Action 13 ends on the login screen; this test sorts last because it leaves the world.
        action(13, 0);
        assertSame(Game.loginScreen, Game.currentScreen);
    }

    @Test
    public void f1_serverWindowOkAnswersAndCloses() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                // Nothing else is open, so the window's form receives the fire key.
                Game.closeAll();
            }
        });
        server.send(CommandIds.WINDOW_OPEN, b(0));
        until(new Condition() {
            public boolean holds() {
                return Game.form != null;
            }
        });
        int fire = Game.instance.getKeyCode(Canvas.FIRE);
        pressKey(fire);
        releaseKey(fire);
        // OK answers with SELECT_MODE byte 0, then the form closes.
        assertEquals(0, server.waitFor(CommandIds.SELECT_MODE, 5000).reader().readByte());
        until(new Condition() {
            public boolean holds() {
                return Game.form == null;
            }
        });
    }

    @Test
    public void a3_theMapEdgeStopsTheWalk() throws Exception {
        final int left = Game.instance.getKeyCode(Canvas.LEFT);
        pressKey(left);
        // Held left until the player is within one tile of the left edge.
        until(new Condition() {
            public boolean holds() {
                return GameScreen.player.posX < GameData.tileSize;
            }
        });
        // Held on, the key no longer moves the player past the edge of the map.
        Thread.sleep(300);
        releaseKey(left);
        // Another 300 ms of holding leaves x at zero or more.
        assertTrue(GameScreen.player.posX >= 0);
    }

    @Test
    public void a4_aStatusInTheSameModeShowsNoSafeMessage() throws Exception {
        final int[] shown = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                // Standing in mode 0, facing 0, so the state below changes only the direction.
                GameScreen.player.mode = 0;
                GameScreen.player.dirIndex = 0;
                shown[0] = GameWorld.messages.size();
            }
        });
        server.send(CommandIds.READ_CHAR_STATE, s(101), b(0), b(0), b(0), s(0), b(3), b(0));
        until(new Condition() {
            public boolean holds() {
                return GameScreen.player.dirIndex == 3;
            }
        });
        // The state in the same mode adds no message.
        assertEquals(shown[0], GameWorld.messages.size());
    }

    private static BattleAnimation ownAnimation() {
        // Returns the first BattleAnimation in vecEffect whose caster is the player, or null.
        for (int k = 0; k < GameScreen.vecEffect.size(); k++) {
            Object effect = GameScreen.vecEffect.elementAt(k);
            if (effect instanceof BattleAnimation && ((BattleAnimation) effect).caster == GameScreen.player) {
                return (BattleAnimation) effect;
            }
        }
        return null;
    }

    @Test
    public void b3_ownSkillIsSentAndTheServersHitShowsItsDamage() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                // Every cell of the current slot row is emptied so the skill lands in cell 0.
                for (int k = 0; k < Player.itemSlots[Player.slot].length; k++) {
                    Player.itemSlots[Player.slot][k].packet = null;
                }
            }
        });
        // The server's skill (item update, mode 1) goes into the first free hot-bar cell.
        server.send(CommandIds.ITEM_UPDATE, b(1), s(1), s(1), s(1), b(1), b(1), "Rush", s(0), s(8), b(0), s(100), i(0),
                s(1), i(0), b(1), "Rush", b(0), s(0), b(1), b(0), b(0), b(0), b(0));
        // Monster 501, 40 px right of the player, with 300 of 300 HP.
        server.send(CommandIds.READ_NPC_SPAWN, s(501), s(1), s(GameScreen.player.posX + 40), s(GameScreen.player.posY),
                s(3), i(300), i(300), s(0), s(0), b(0));
        until(new Condition() {
            public boolean holds() {
                // Type 1 in findChar matches the monster spawned above.
                return Fighter.findChar(501, (byte) 1) != null && Player.itemSlots[Player.slot][0].packet != null;
            }
        });
        final Fighter monster = Fighter.findChar(501, (byte) 1);
        runOnGameLoop(new Runnable() {
            public void run() {
                GameScreen.focusChar = monster;
            }
        });
        // Keypad 1 uses hot-bar cell 0.
        pressKey(Canvas.KEY_NUM1);
        releaseKey(Canvas.KEY_NUM1);
        DataInputStream request;
        // SKILL requests with another id are skipped until one for skill 1 comes.
        do {
            request = server.waitFor(CommandIds.SKILL, 5000).reader();
        } while (request.readShort() != 1);
        assertEquals(1, request.readByte());
        assertEquals(1, request.readShort());
        // The rest: byte 1, short 1, then the target id 501.
        assertEquals(501, request.readShort());
        // The caster turns to the monster on its right; its own animation plays and leaves the
        // monster's HP to the server.
        until(new Condition() {
            public boolean holds() {
                return ownAnimation() != null && GameScreen.player.facing == 2;
            }
        });
        until(new Condition() {
            public boolean holds() {
                return ownAnimation() == null;
            }
        });
        // The animation has ended and HP is still 300; the client did not apply damage itself.
        assertEquals(300, monster.hp);
        // A hit of 45 leaving 255, 300 - 45.
        server.send(CommandIds.QUEUE_FIRE_PACKET, s(101), b(0), i(500), i(500), s(1), b(1), s(501), b(1), i(45), i(0),
                i(255), b(0));
        until(new Condition() {
            public boolean holds() {
                // Waits for a damage number "45" drawn with a non-zero color and the monster at
                // 255 HP.
                for (int k = 0; k < GameScreen.vecNum.size(); k++) {
                    Object number = GameScreen.vecNum.elementAt(k);
                    if (number instanceof NumberEffect && "45".equals(((NumberEffect) number).text)
                            && ((NumberEffect) number).color != 0) {
                        return monster.hp == 255;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void d3_freeTextGoesToTheChannelAndItsFormCloses() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                // Action 33 opens a text form with nothing else open.
                Game.closeAll();
                Game.gameScreen.handleAction(33, 0);
            }
        });
        // the left soft key opens the device's text entry; its OK puts the text in the form
        pressKey(-6);
        releaseKey(-6);
        final Display display = Display.getDisplay(GameMidlet.instance);
        until(new Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof TextBox;
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                ((TextBox) display.getCurrent()).setString("ahoy");
                // Calls the form's command handler with the text box, as the device's OK would,
                // putting "ahoy" in the form.
                Game.form.commandAction(null, display.getCurrent());
            }
        });
        // Fire sends the form: TEXT byte 0, then the text as UTF.
        int fire = Game.instance.getKeyCode(Canvas.FIRE);
        pressKey(fire);
        releaseKey(fire);
        DataInputStream text = server.waitFor(CommandIds.TEXT, 5000).reader();
        assertEquals(0, text.readByte());
        assertEquals("ahoy", text.readUTF());
        until(new Condition() {
            public boolean holds() {
                return Game.form == null;
            }
        });
    }

    @Test
    public void g2_theListOfLinesStaysOpenUntilFireIsPressed() throws Exception {
        // Results are kept in an array and checked on the test thread after the loop ran.
        final boolean[] open = new boolean[2];
        runOnGameLoop(new Runnable() {
            public void run() {
                GameWorld.listOpen = true;
                // With listTimer 0, the list stays open and only fire closes it.
                GameWorld.listTimer = 0;
                GameScreen.gameWorld.onKey();
                open[0] = GameWorld.listOpen;
                // Index 5 is the screens' fire, set directly and released after the second call.
                Game.keys[5] = true;
                GameScreen.gameWorld.onKey();
                Game.releaseKey(5);
                open[1] = GameWorld.listOpen;
            }
        });
        assertTrue(open[0]);
        assertFalse(open[1]);
    }
}
