package game11;

import static game11.FakeServer.b;
import static game11.FakeServer.i;
import static game11.FakeServer.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
 * Combat as the server drives it: a hot-bar skill's cooldown, keys on a focused player, a
 * monster's hit on the own player, the HP/MP messages, a buff on the own player, the monster
 * spawn and the automatic HP potion. The client logs in to a FakeServer and enters a map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest extends TestBase {

    private static Fighter monster;

    @BeforeClass
    public static void enterWorld() throws Exception {
        logIn();
        enterWorld(openMap());
        // A skill (id 21, cooldown id 9) into the first free hot-bar cell, and a monster.
        server.send(CommandIds.ITEM_UPDATE, b(1), s(21), s(21), s(21), b(1), b(1), "Jab", s(0), s(9), b(0), s(100), i(0),
                s(1), i(0), b(1), "Jab", b(0), s(0), b(1), b(0), b(0), b(0), b(0));
        server.send(CommandIds.READ_NPC_SPAWN, s(611), s(2), s(GameScreen.player.posX + 40), s(GameScreen.player.posY),
                s(4), i(260), i(260), s(0), s(0), b(0));
        until(new Condition() {
            public boolean holds() {
                return Fighter.findChar(611, (byte) 1) != null && Item.findById((short) 21) != null;
            }
        });
        monster = Fighter.findChar(611, (byte) 1);
    }

    private static void press(int keyCode) {
        pressKey(keyCode);
        releaseKey(keyCode);
    }

    @Test
    public void a1_theMonsterIsListedOnce() throws Exception {
        int count = 0;
        for (int k = 0; k < GameScreen.vecPlayers.size(); k++) {
            if (GameScreen.vecPlayers.elementAt(k) == monster) {
                count++;
            }
        }
        assertEquals(1, count);
    }

    @Test
    public void a2_aUsedSkillWaitsForItsCooldownAndIsReadyAgain() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                GameScreen.focusChar = monster;
                // the skill's timer is looked at (made) before its first use, as the auto fight does
                Variable.get(9);
            }
        });
        Thread.sleep(200);
        press(Canvas.KEY_NUM1);
        assertNotNull(server.waitFor(CommandIds.SKILL, 5000));
        // Right away the cooldown holds the second press back; after it the skill goes again.
        press(Canvas.KEY_NUM1);
        assertNull(server.waitFor(CommandIds.SKILL, 300));
        Thread.sleep(1200);
        press(Canvas.KEY_NUM1);
        assertNotNull(server.waitFor(CommandIds.SKILL, 5000));
    }

    @Test
    public void b1_aKeyOnTheFocusedPlayerCyclesTheTarget() throws Exception {
        final Fighter[] other = new Fighter[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                other[0] = new PlayerShip((short) 303, (byte) 0, "Corwin", GameScreen.player.posX - 20,
                        GameScreen.player.posY);
                GameScreen.addChar(other[0]);
                GameScreen.focusChar = other[0];
            }
        });
        press(Canvas.KEY_NUM2);
        until(new Condition() {
            public boolean holds() {
                return GameScreen.focusChar == monster;
            }
        });
        runOnGameLoop(new Runnable() {
            public void run() {
                other[0].offMap = true;
            }
        });
    }

    @Test
    public void c1_aMonstersHitOnThePlayerShowsAndLowersItsHp() throws Exception {
        final int before = GameScreen.player.hp;
        server.send(CommandIds.QUEUE_FIRE_PACKET, s(611), b(1), i(260), i(260), s(6), b(1), s(101), b(0), i(60), i(0),
                i(before - 60), b(0));
        until(new Condition() {
            public boolean holds() {
                for (int k = 0; k < GameScreen.vecEffect.size(); k++) {
                    Object effect = GameScreen.vecEffect.elementAt(k);
                    if (effect instanceof BattleAnimation && ((BattleAnimation) effect).caster == monster) {
                        return true;
                    }
                }
                return false;
            }
        });
        until(new Condition() {
            public boolean holds() {
                return GameScreen.player.hp == before - 60;
            }
        });
    }

    @Test
    public void c2_healthMessagesReachHpAndMp() throws Exception {
        server.send(CommandIds.READ_HEALTH_CHANGE, s(101), b(0), i(500), i(250), i(-110), i(200), i(150), i(-50));
        until(new Condition() {
            public boolean holds() {
                return GameScreen.player.hp == 250 && GameScreen.player.mp == 150;
            }
        });
        // damage numbers: mode, max hp, hp, change; max mp, mp, change
        server.send(CommandIds.DAMAGE_NUMBERS, s(101), b(0), b(0), i(600), i(240), i(-10), i(300), i(140), i(-10));
        until(new Condition() {
            public boolean holds() {
                return GameScreen.player.hp == 240 && GameScreen.player.maxHp == 600 && GameScreen.player.mp == 140
                        && GameScreen.player.maxMp == 300;
            }
        });
    }

    @Test
    public void d1_aBuffOnThePlayerIsDrawn() throws Exception {
        // buff 1020 (sparks) from 303 for 9000 ms on the own player (101)
        server.send(CommandIds.CHAR_UPDATE, b(1), s(1020), s(303), b(0), s(0), s(0), i(9000), b(0), b(1), s(101), b(0),
                b(0));
        until(new Condition() {
            public boolean holds() {
                return GameScreen.player.buffs.size() > 0;
            }
        });
        final int[] sparks = new int[1];
        runOnGameLoop(new Runnable() {
            public void run() {
                Image image = Image.createImage(600, 600);
                image.getGraphics().setColor(0);
                image.getGraphics().fillRect(0, 0, 600, 600);
                GameScreen.player.paint(image.getGraphics());
                int[] pixels = new int[600 * 600];
                image.getRGB(pixels, 0, 600, 0, 0, 600, 600);
                for (int k = 0; k < pixels.length; k++) {
                    if (pixels[k] == (0xff000000 | -4816733)) {
                        sparks[0]++;
                    }
                }
            }
        });
        assertTrue(sparks[0] > 0);
    }

    @Test
    public void e1_lowHpUsesAnHpPotionFromTheBag() throws Exception {
        runOnGameLoop(new Runnable() {
            public void run() {
                Item potion = new Item((short) 70, (short) 70, (short) 70, (byte) 0, (byte) 4, "Red Tonic", (short) 0,
                        (short) 0, (short) 0);
                potion.quantity = 3;
                // level 1: an HP potion
                potion.level = 1;
                Player.autoHp = true;
                Player.inventory.clear();
                Player.inventory.add(potion);
            }
        });
        server.send(CommandIds.UPDATE_HP_EFFECT, s(101), b(0), i(130), i(600), s(-1), s(0));
        FakeServer.Request use = server.waitFor(CommandIds.ITEM_ACTION, 5000);
        assertNotNull(use);
        DataInputStream in = use.reader();
        assertEquals(1, in.readByte());
        assertEquals(70, in.readShort());
        assertEquals(4, in.readByte());
        // the potion waits for its timer: not asked for again on the next ticks
        assertNull(server.waitFor(CommandIds.ITEM_ACTION, 300));
        // HP back up: no more potions, then the ones already asked for are dropped.
        server.send(CommandIds.UPDATE_HP_EFFECT, s(101), b(0), i(600), i(600), s(-1), s(0));
        Thread.sleep(300);
        while (server.waitFor(CommandIds.ITEM_ACTION, 300) != null) {
        }
    }

    @Test
    public void e1b_aStackedPotionIsAskedForOneAtATime() throws Exception {
        // The bag holds a stack of 3 potions: a use asks the server for one of them.
        until(new Condition() {
            public boolean holds() {
                return Variable.get(0).isReady();
            }
        });
        server.send(CommandIds.UPDATE_HP_EFFECT, s(101), b(0), i(130), i(600), s(-1), s(0));
        DataInputStream in = server.waitFor(CommandIds.ITEM_ACTION, 5000).reader();
        in.skipBytes(4);
        assertEquals(1, in.readShort());
        server.send(CommandIds.UPDATE_HP_EFFECT, s(101), b(0), i(600), i(600), s(-1), s(0));
        Thread.sleep(300);
        while (server.waitFor(CommandIds.ITEM_ACTION, 300) != null) {
        }
    }

    @Test
    public void e2_keySetupPutsTheBagPotionOnAKeyThatUsesIt() throws Exception {
        // Key 9's cell: the first OK gives it the skill, the next one the potion after it.
        runOnGameLoop(new Runnable() {
            public void run() {
                Game.gameScreen.handleAction(19, 0);
                Game.form.input.setText("9");
                Game.form.okButton.press();
                Game.form.okButton.press();
                Game.closeDialog();
            }
        });
        assertEquals(70, Player.itemSlots[Player.slot][4].actor.itemId);
        // the potion's timer (id 0), started by the last use, has run out
        until(new Condition() {
            public boolean holds() {
                return Variable.get(0).isReady();
            }
        });
        press(Canvas.KEY_NUM9);
        FakeServer.Request use = server.waitFor(CommandIds.ITEM_ACTION, 5000);
        assertNotNull(use);
        assertEquals(1, use.reader().readByte());
    }
}
