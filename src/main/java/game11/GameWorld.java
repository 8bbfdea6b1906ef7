package game11;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world screen's heads-up layer: the own character's bars and status line, the chat log,
 * notices and centred messages, the active items (buffs, summons), marks over team mates and
 * the values the server sends for them (coins, area, chat state).
 */
public class GameWorld
{
    public static byte touchType;
    public static String statusText = "";
    public static int alertTicks;
    public static Image teamMark;
    public static ObjectList chatLog = new ObjectList();
    public static String chatLine = "";
    public static byte chatMode;
    public static ChatMessage chatMessage = new ChatMessage();
    public static ChatMessage partyMessage = new ChatMessage();
    public static Summon[] monsters;
    public static ObjectList friendList = new ObjectList();
    public static ObjectList messages = new ObjectList();
    public static ObjectList notices = new ObjectList();
    public static Object selectedMessage;
    public static Object selectedNotice;
    public static Object replyTarget;
    public static Object activeConversation;
    public static ObjectList activeItems = new ObjectList();
    public static int coins;
    public static int gems;
    public static byte resultCode;
    public static int pendingLevel = -1;
    public static boolean listOpen;
    public static int listIndex = -1;
    public static int listTimer;
    public static int areaX;
    public static int areaY;
    public static int areaWidth;
    public static int areaHeight;
    public static int[][] slotValues = new int[8][2];
    public static int bubbleTicks;
    public static int bubbleSide;
    public static boolean attacking;
    public static boolean autoEnabled;
    public static int flashTimer;
    public static int flashFrame;
    public static byte state;
    public static String activeNotice;
    public static int noticeWidth = 120;
    public static Fonts noticeFont = Fonts.notice;
    public static int noticeTicks;
    public static String message;
    public static Fonts messageFont = Fonts.normal;
    public static int messageTicks;
    public static int hudTop;
    public byte mode;

    /** A message in the middle of the screen for two seconds. */
    public static void showMessage(String text, Fonts font)
    {
        message = text;
        messageFont = font;
        messageTicks = 60;
        messages.add(text);
    }

    /** A notice along the top of the screen for three seconds. */
    public static void showNotice(String text, Fonts font)
    {
        activeNotice = text;
        noticeFont = font;
        noticeWidth = font.getWidth(text) + 12;
        noticeTicks = 90;
        notices.add(text);
    }

    /** A line at the top of the chat log. */
    public static void showLine(String text, Fonts font)
    {
        chatLog.insertAt(text, 0);
        if(chatLog.size() > 20)
            chatLog.removeAt(chatLog.size() - 1);
    }

    public static void setState(byte value)
    {
        state = value;
    }

    public static void addActor(Actor item)
    {
        activeItems.add(item);
    }

    /** An item whose amount changed is shown again among the active items. */
    public static void updateActor(Actor item)
    {
        activeItems.removeElement(item);
        if(item.quantity > 0)
            activeItems.add(item);
    }

    public static void applyHudOffset()
    {
        hudTop = GameScreen.hudOffsetY;
    }

    public static void refreshLayout()
    {
        noticeWidth = activeNotice == null ? 120 : noticeFont.getWidth(activeNotice) + 12;
    }

    public static void reloadControls()
    {
        alertTicks = 0;
    }

    public static void relayoutControls()
    {
        refreshLayout();
    }

    public static void skipCutscene()
    {
        flashTimer = 0;
    }

    public static void updateAlert()
    {
        alertTicks--;
    }

    public static void updateNotices()
    {
        if(noticeTicks > 0 && --noticeTicks == 0)
            activeNotice = null;
        if(messageTicks > 0 && --messageTicks == 0)
            message = null;
    }

    public static void updateChat()
    {
        if(bubbleTicks > 0)
            bubbleTicks--;
        if(listTimer > 0)
            listTimer--;
    }

    public static void updateEffects()
    {
        if(flashTimer > 0)
        {
            flashTimer--;
            flashFrame++;
        }
    }

    public static void beginClip(Graphics g, int x, int y)
    {
        g.translate(x, y);
    }

    public static void endClip(Graphics g)
    {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    /** Marks over the team mates (drawn by the world screen itself). */
    public static void paintMarks(Graphics g)
    {
    }

    /** The screen flash of a level-up. */
    public static void paintEffects(Graphics g, boolean front)
    {
        if(flashTimer > 0 && front && flashFrame % 4 < 2)
        {
            g.setColor(0xffffff);
            g.drawRect(0, 0, Layout.screenWidth - 1, Layout.screenHeight - 1);
        }
    }

    /** The map in small in the top right corner, with the own position. */
    public static void paintMiniMap(Graphics g)
    {
        TileMap map = Game.tileMap;
        if(map == null || map.width == 0 || map.height == 0 || GameScreen.player == null)
            return;
        int w = 40;
        int h = 30;
        int x = Layout.screenWidth - w - 2;
        int y = 2 + GameScreen.hudOffsetY;
        g.setColor(0x203040);
        g.fillRect(x, y, w, h);
        g.setColor(0xffff00);
        g.fillRect(x + GameScreen.player.posX * w / map.width - 1, y + GameScreen.player.posY * h / map.height - 1, 3, 3);
    }

    public static void paintProgress(Graphics g, int value, int max, int x, int y, int w, int h, int border)
    {
        HealthBar.draw(g, (byte) 0, value, max, x, y, 0, h, w, -1, false, 0, false, 0);
    }

    /** Name, level, hp and mp of the own character in the top left corner. */
    public static void paintPlayerInfo(Graphics g)
    {
        Player p = GameScreen.player;
        if(p == null)
            return;
        int y = 3 + hudTop;
        Fonts.small.drawString(g, p.name + " " + p.level, 3, y, 0);
        HealthBar.draw(g, (byte) 0, p.hp, p.maxHp, 3, y + 14, 0, 4, 60, -1, false, p.hpShown, false, 0);
        HealthBar.draw(g, (byte) 0, p.mp, p.maxMp, 3, y + 20, 0, 4, 60, -1, false, 0, false, 1);
    }

    /** The status line under the own bars. */
    public static void paintStatus(Graphics g, int x, int y, boolean bar, Fonts font)
    {
        if(statusText != null && statusText.length() > 0)
            font.drawString(g, statusText, x, y + 28, 0);
    }

    public static void paintDualInfo(Graphics g, Fighter first, Fighter second)
    {
        HealthBar.draw(g, (byte) 0, first.hp, first.maxHp, 3, 3, 0, 4, 60, -1, false, 0, false, 0);
        if(second != null)
            HealthBar.draw(g, (byte) 102, second.hp, second.maxHp, Layout.screenWidth - 63, 3, 0, 4, 60, -1, false, 0, false, 0);
    }

    public static void paintSpectateInfo(Graphics g)
    {
        Fonts.small.drawString(g, statusText, Layout.screenWidth / 2, 3, 2);
    }

    public static void paintNotices(Graphics g)
    {
        if(activeNotice == null)
            return;
        int x = (Layout.screenWidth - noticeWidth) / 2;
        g.setColor(0x000000);
        g.fillRect(x, hudTop, noticeWidth, 16);
        noticeFont.drawString(g, activeNotice, Layout.screenWidth / 2, hudTop + 2, 2);
    }

    /** Empties the chat log and the active items when a new map is entered. */
    public final void clear()
    {
        chatLog.clear();
        activeItems.clear();
        message = null;
        activeNotice = null;
    }

    /** The hot bar's active items along the bottom edge. */
    public final void paintHud(Graphics g)
    {
        for(int i = 0; i < activeItems.size(); i++)
            ((Actor) activeItems.get(i)).drawIcon(g, 14 + i * 26, Layout.screenHeight - 14, 24);
    }

    /** The newest chat lines above the bottom edge. */
    public final void paintChat(Graphics g)
    {
        int y = Layout.screenHeight - 44;
        for(int i = 0; i < chatLog.size() && i < 3; i++)
        {
            Object line = chatLog.get(i);
            Fonts.small.drawString(g, line instanceof ChatMessage ? ((ChatMessage) line).text : String.valueOf(line), 3, y, 0);
            y -= 12;
        }
    }

    /** The centred message over everything. */
    public final void paintOverlay(Graphics g)
    {
        if(message != null)
            messageFont.drawString(g, message, Layout.screenWidth / 2, Layout.screenHeight / 2, 2);
    }

    /** Fire closes the list of lines when it is open; a keypad key goes to the focused player. */
    public final void onKey()
    {
        if(listOpen && listTimer == 0 && Game.isKeyPressed(5))
            listOpen = false;
        for(int i = 0; i < 10 && GameScreen.focusChar instanceof PlayerShip; i++)
            if(Game.wasPressed(i))
                ((PlayerShip) GameScreen.focusChar).onKey(i);
    }

    public final void onSpectateKey()
    {
        onKey();
    }
}
