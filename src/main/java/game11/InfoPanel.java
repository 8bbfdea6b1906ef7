/*
 * Draws one boxed list entry. drawItem first paints the shared item background centred on (x, y),
 * then lets the parent class draw, then adds a border. drawLines draws a 20 x 20 icon taken from
 * the top-left of the current frame's image, inset 4 pixels. It then draws the option strings in a
 * column starting 30 pixels to the right.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class InfoPanel extends Item2
{
  
    public String options[];
    public int itemWidth;
    public int itemHeight;
    public int indent;
    public int x;
    public int y;
    public int z;

    public InfoPanel(String text, byte labelAlignment, short width, short selectable, byte textStyle)
    {
        options = null;
        this.text = text;
        this.labelAlignment = labelAlignment;
        this.width = width;
        this.selectable = selectable;
        this.textStyle = textStyle;
    }

    @Override
    public final void drawItem(Graphics g, int x, int y, int w)
    {
        g.drawImage(Assets.itemBackground, x, y, Graphics.HCENTER | Graphics.VCENTER);
        super.drawItem(g, x, y, w);
        drawBorder(g, x, y, 3);
    }

    @Override
    public final void drawLines(Graphics g, int contentX, int contentY)
    {
        Frame frame;
        if((frame = getFrame()) != null && frame.image != null)
            g.drawRegion(frame.image.handle, 0, 0, 20, 20, 0, contentX + 4, contentY + 4, 0);
        // A single option is pushed 4 pixels lower than the first of several, which sets it closer
        // to the icon's middle. Several options are stacked 13 pixels apart, so three lines start
        // at contentY + 4, + 17 and + 30.
        if(options != null)
            if(options.length == 1)
                Assets.drawText(g, options[0], contentX + 30, contentY + 4 + 4, 0, textStyle);
            else
            {
                int currY = contentY + 4;
                for(int j = 0; j < options.length; j++)
                {
                    Assets.drawText(g, options[j], contentX + 30, currY, 0, textStyle);
                    currY += 13;
                }

            }
    }

}
