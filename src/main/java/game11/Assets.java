package game11;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared drawing: the interface icons and sheets, text in the game's colours, panels and boxes,
 * soft-key buttons. The handlers (PacketHandler, Fighter) extend it. Icons that no resource of
 * the game holds are blank (transparent) sheets of their frame size, so they draw nothing.
 */
public class Assets {
    /** Text colours by colour index. */
    public static final int[] COLORS = {0xFFFFFF, 0xFFFF00, 0x40FF40, 0xFF4040, 0x40FFFF, 0xFF9900,
            0xFF80C0, 0xC080FF, 0xA0A0A0, 0x4080FF, 0xFFD700};
    /** Chat message colours by colour index. */
    private static final int[] CHAT_COLORS = {0xFFFFFF, 0xFF4040, 0x40FF40, 0xFFFF00, 0x40FFFF,
            0xFF9900, 0xFF80C0, 0xC080FF};
    private static Fonts[] colorFonts = new Fonts[COLORS.length];
    private static Fonts[] chatFonts = new Fonts[CHAT_COLORS.length];

    public static Sprite iconSheet = sheet(16, 16, 30);
    public static Sprite checkMark = sheet(16, 16, 3);
    public static Sprite questIcons = sheet(16, 16, 4);
    public static Sprite pkIcons = sheet(16, 16, 40);
    public static Sprite pkIcons2;
    public static Sprite stateIcons = sheet(16, 16, 8);
    public static Sprite stackIcons = sheet(16, 16, 4);
    public static Sprite clanFrames = new Sprite(blank(60, 200), 20, 20);
    public static Sprite targetArrow = sheet(16, 16, 4);
    public static Sprite extraIcons = sheet(16, 16, 8);
    public static Sprite statusIcons = sheet(16, 16, 8);
    public static Sprite cursorAnim = sheet(16, 16, 4);
    public static Sprite ghostSprite = sheet(24, 32, 4);
    public static Sprite carryEffect = sheet(40, 16, 3);
    public static Sprite goldIcon = sheet(12, 12, 1);
    public static Sprite prizeSheet = sheet(24, 24, 4);
    public static Sprite slotDot = sheet(8, 8, 1);
    public static Sprite dustSheet = sheet(8, 8, 9);
    public static Sprite tabFont = sheet(40, 14, 12);
    public static Sprite serverIcons = sheet(16, 16, 9);
    public static Sprite fontHandle = sheet(8, 10, 12);
    public static Sprite iconImage = sheet(16, 16, 4);
    public static Sprite levelUpSprite;
    public static Sprite[] images = {sheet(16, 16, 1), sheet(16, 16, 1)};
    public static Fonts buttonFont = Fonts.bold;

    public static Image alertIcon = blank(16, 16);
    public static Image arrowImage = blank(12, 16);
    public static Image checkBox = blank(16, 16);
    public static Image deleteArrow = blank(16, 16);
    public static Image eyeImage = blank(30, 15);
    public static Image itemBackground = blank(24, 24);
    public static Image shadowImage = blank(24, 8);
    public static Image smallShadow = blank(16, 6);
    public static Image stackIcon = blank(40, 40);
    public static Image tabImage = blank(100, 38);
    public static Image safeImage;
    public static Image tradeIcon;
    public static Image[] rankFrames = {blank(63, 120), blank(63, 120)};

    /** A transparent image of the given size. */
    private static Image blank(int width, int height) {
        return Image.createRGBImage(new int[width * height], width, height, true);
    }

    /** A blank sheet of frames frames of width x height, stacked in a column. */
    private static Sprite sheet(int width, int height, int frames) {
        return new Sprite(blank(width, height * frames), width, height);
    }

    /** The small font in colour number color. */
    public static Fonts fontForColor(int color) {
        int i = color < 0 || color >= COLORS.length ? 0 : color;
        if (colorFonts[i] == null) {
            colorFonts[i] = new Fonts(javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.STYLE_PLAIN, COLORS[i]);
        }
        return colorFonts[i];
    }

    /** The font of chat colour number color. */
    public static Fonts secondaryStatus(int color) {
        int i = color < 0 || color >= CHAT_COLORS.length ? 0 : color;
        if (chatFonts[i] == null) {
            chatFonts[i] = new Fonts(javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.STYLE_PLAIN, CHAT_COLORS[i]);
        }
        return chatFonts[i];
    }

    public static void drawText(Graphics g, String text, int x, int y, int align) {
        Fonts.small.drawString(g, text, x, y, align);
    }

    public static void drawText(Graphics g, String text, int x, int y, int align, int color) {
        fontForColor(color).drawString(g, text, x, y, align);
    }

    public static void drawColoredText(Graphics g, String text, int x, int y, int align, int color) {
        fontForColor(color).drawString(g, text, x, y, align);
    }

    /** Text with a dark one-pixel shadow below and right of it. */
    public static void drawShadedText(Graphics g, String text, int x, int y, int align, int color) {
        Fonts shade = fontForColor(8);
        shade.drawString(g, text, x + 1, y + 1, align);
        fontForColor(color).drawString(g, text, x, y, align);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int align, int color) {
        drawOutlinedText(g, text, x, y, align, color, 8);
    }

    /** Text in colour color, outlined in colour outline. */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int align, int color, int outline) {
        Fonts edge = fontForColor(outline);
        edge.drawString(g, text, x - 1, y, align);
        edge.drawString(g, text, x + 1, y, align);
        edge.drawString(g, text, x, y - 1, align);
        edge.drawString(g, text, x, y + 1, align);
        fontForColor(color).drawString(g, text, x, y, align);
    }

    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        drawPanel(g, x, y, width, height, 0);
    }

    /** A filled panel with a border; style 1 is the highlighted one. */
    public static void drawPanel(Graphics g, int x, int y, int width, int height, int style) {
        g.setColor(style == 1 ? 0x305080 : 0x202840);
        g.fillRect(x, y, width, height);
        g.setColor(style == 1 ? 0xFFFF00 : 0xA0A0C0);
        g.drawRect(x, y, width - 1, height - 1);
    }

    /** A box of the given style and border width. */
    public static void drawBox(Graphics g, int x, int y, int width, int height, byte style, int border) {
        g.setColor(style == 1 ? 0x404860 : 0x202030);
        g.fillRect(x, y, width, height);
        g.setColor(0xA0A0C0);
        for (int i = 0; i < border && i < width / 2 && i < height / 2; i++) {
            g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
        }
    }

    /**
     * Makes button a soft key: at the bottom centre (0), left (1) or right (2) of the screen.
     */
    public static Button toSoftKey(Button button, int position) {
        if (button == null) {
            return null;
        }
        int x = position == 1 ? Button.defaultWidth / 2 : position == 2 ? Layout.screenWidth - Button.defaultWidth / 2 : Layout.screenWidth / 2;
        button.place(x, Layout.screenHeight - Button.defaultHeight / 2, button.image, button.caption);
        return button;
    }

    /**
     * Keeps index within 0..max: past either end it wraps to the other end when wrap is set, or
     * stays at the end.
     */
    public static int clamp(int index, int max, boolean wrap) {
        if (index < 0) {
            return wrap ? max : 0;
        }
        if (index > max) {
            return wrap ? 0 : max;
        }
        return index;
    }

    /** Gold with its thousands grouped, e.g. 1234567 as "1,234,567". */
    public static String formatGold(long gold) {
        String digits = String.valueOf(gold < 0 ? -gold : gold);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                text.append(',');
            }
            text.append(digits.charAt(i));
        }
        return gold < 0 ? "-" + text.toString() : text.toString();
    }

    public static Sprite closeIcon = sheet(12, 12, 1);
    public static Sprite animation = sheet(16, 16, 4);
    public static int dialogStyle;
    public static int panelWidth = 120;
    /** Where the own hp and mp changes float up from: beside the bars in the top left corner. */
    public static int originX = 60;
    public static int originY = 10;
    public static Scroller listScroll = new Scroller(0, 0, 0, 0, 1, 0, 0, true);
    public static Scroller tabScroll = new Scroller(0, 0, 0, 0, 1, 0, 0, true);
    public static Scroller pageScroll = new Scroller(0, 0, 0, 0, 1, 0, 0, true);
    public static Scroller menuScroll = new Scroller(0, 0, 0, 0, 1, 0, 0, true);

    /** The coins the player holds, with the gold icon before them. */
    public static void drawBadge(Graphics g, int x, int y, boolean small) {
        goldIcon.drawFrame(0, x, y, 0, Graphics.TOP | Graphics.LEFT, g);
        drawText(g, formatGold(GameWorld.coins), x + 14, y, 0);
    }
}
