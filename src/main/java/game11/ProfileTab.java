/*
 * Paints three parts top to bottom inside the tab's clip: label and value pairs, the fixed rows,
 * then the wrapped text lines, each part one lineHeight per line. The scroll offset comes from the
 * scroller when one is set, otherwise from scrollY. The static fonts and labelWidths must be set
 * before paint, and labelWidths needs an entry for every label.
 */
package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The guild info tab: a label column (Strings.profileLabels) with the guild's values beside it,
 * the fixed rows (Strings.profileRows), then the guild text wrapped to the tab width.
 */
public class ProfileTab extends Tab
{
    /**
     * Shared by all instances, so setting them once serves every profile tab.
     */
    public static Fonts labelFont;
    public static Fonts valueFont;
    public FriendInfo info;
    public int lineCount;
    public int lineHeight;
    public String lines[];
    public int labelWidths[];
    public Scroller scroller;
    public int scrollY;
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;

    public ProfileTab(String title, byte type, FriendInfo info)
    {
        super(title, type);
        this.info = info;
    }

    public void wrap(String text, int width)
    {
        // Null text clears the lines, so the text part is left out of paint.
        lines = text == null ? null : Fonts.textFont.wrap(text, width);
    }

    /**
     * New guild text (guild message type 14).
     */
    public void setText(String text, int width)
    {
        wrap(text, width);
        // At least 2: no text or one line gives 2, while five lines give 5.
        lineCount = lines == null || lines.length < 2 ? 2 : lines.length;
    }

    private String value(int row)
    {
        // Without info every value is empty, while the labels are still drawn.
        if(info == null)
            return "";
        switch(row)
        {
        case 0:
            return info.guildName;
        case 1:
            return info.ownerName;
        case 2:
            return "" + info.stars;
        case 3:
            return "" + info.score;
        case 4:
            return "" + info.tier;
        default:
            // Rows 5 and beyond all show remaining.
            return "" + info.remaining;
        }
    }

    public void paint(Graphics g)
    {
        g.setClip(x, y, width, height);
        // Subtracting the offset moves all content up as it scrolls; the scroller takes precedence
        // over scrollY.
        int lineY = y - (scroller != null ? scroller.offset : scrollY);
        for(int i = 0; i < Strings.profileLabels.length; i++)
        {
            labelFont.drawString(g, Strings.profileLabels[i], x + padding, lineY, 0);
            // Each value starts 4 pixels past its own label's measured width, so values do not
            // line up in one column.
            valueFont.drawString(g, value(i), x + padding + labelWidths[i] + 4, lineY, 0);
            lineY += lineHeight;
        }
        for(int i = 0; i < Strings.profileRows.length; i++)
        {
            labelFont.drawString(g, Strings.profileRows[i], x + padding, lineY, 0);
            lineY += lineHeight;
        }
        if(lines != null)
        {
            for(int i = 0; i < lines.length; i++)
            {
                valueFont.drawString(g, lines[i], x + padding, lineY, 0);
                lineY += lineHeight;
            }
        }
        // Restores the full-screen clip so whatever is painted after the tab is not cut to its
        // area.
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    /**
     * Without a scroller, ticks and pointer input have no effect and scrollY alone decides the
     * offset.
     */
    public void tick()
    {
        if(scroller != null)
            scroller.update();
    }

    public void handlePointer()
    {
        if(scroller != null)
            scroller.handlePointer();
    }
}
