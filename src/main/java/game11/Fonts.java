/*
 * Pairs a MIDP proportional font with a colour, and measures, draws and wraps text with it.
 * Several named constants share one instance (standard, menuFont and others are all normal), so a
 * change to one's public colour shows through all of them. wrap first cuts text at newlines with
 * split, then breaks each part to fit a pixel width measured with this font.
 */
package game11;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text styles: a MIDP font with a colour. Align 0 draws from x to the right, 1 ends
 * at x, 2 centres on x; y is the top of the text.
 */
public final class Fonts {
    public static final Fonts normal = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0xFFFFFF);
    public static final Fonts small = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFFFF);
    public static final Fonts medium = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0xFFFF99);
    public static final Fonts bold = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xFFFFFF);
    public static final Fonts title = new Fonts(Font.SIZE_LARGE, Font.STYLE_BOLD, 0xFFFF00);
    public static final Fonts notice = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xFFFF00);
    public static final Fonts alert = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xFF4040);
    public static final Fonts standard = normal;
    public static final Fonts messageFont = normal;
    public static final Fonts dialogFont = normal;
    public static final Fonts textFont = normal;
    public static final Fonts menuFont = normal;
    public static final Fonts smallFont = small;
    public static final Fonts fontSmall = small;
    public static final Fonts fontName = small;
    public static final Fonts fontWhite = small;
    public static final Fonts fontRed = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFF4040);
    public static final Fonts fontGreen = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0x40FF40);

    public Font font;
    public int color;

    public Fonts(int size, int style, int color) {
        // The constructor takes size before style, but Font.getFont wants face, style, size, so
        // the arguments are swapped here.
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
    }

    public int getWidth(String text) {
        return font.stringWidth(text);
    }

    public int getHeight() {
        return font.getHeight();
    }

    public void drawString(Graphics g, String text, int x, int y, int align) {
        // Align 2 centres and 1 right-aligns; any other value, 0 included, draws from the left,
        // and TOP makes y the top edge.
        int anchor = align == 2 ? Graphics.HCENTER : align == 1 ? Graphics.RIGHT : Graphics.LEFT;
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor | Graphics.TOP);
    }

    /** Breaks text into lines no wider than width, at spaces where it can. */
    public String[] wrap(String text, int width) {
        Vector lines = new Vector();
        String[] paragraphs = split(text, "\n");
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            // Stopping at one character lets a single glyph wider than width go out as a line as
            // it is, so the loop always ends.
            while (font.stringWidth(rest) > width && rest.length() > 1) {
                int end = rest.length() - 1;
                // end never drops below 1, so each pass takes at least one character off rest.
                while (end > 1 && font.substringWidth(rest, 0, end) > width) {
                    end--;
                }
                // Breaks at the last space at or before end and drops that space; for "ab cd"
                // where "ab c" fits, end 4 becomes 2, giving "ab" and then "cd". A space at index
                // 0 is not used, so the break falls mid-word.
                int space = rest.lastIndexOf(' ', end);
                if (space > 0) {
                    end = space;
                }
                lines.addElement(rest.substring(0, end));
                rest = rest.substring(space > 0 ? end + 1 : end);
            }
            // The remainder always becomes a line, so an empty paragraph gives an empty line.
            lines.addElement(rest);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The parts of text between the separators. */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // Adjacent separators give empty parts, and text without any comes back whole as the only
        // part.
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
