/*
 * Draws a framed menu entry: the frame image, then the base item drawing, then a border. drawLines
 * adds an optional 20x20 quest icon and the entry's text lines to the right of it.
 */
package game7;

public final class MenuItem extends Item
{

	public MenuItem(String text, byte pointer, short width, short height, byte halign)
	{
		lines = null;
		this.text = text;
		this.pointer = pointer;
		this.width = width;
		this.height = height;
		align = halign;
	}

	public final void draw(Graphics g, int x, int y, int option)
	{
		g.drawImage(Assets.itemFrame, x, y, 3);
		super.draw(g, x, y, option);
		drawBorder(g, x, y, 3);
	}

	public final void drawLines(Graphics g, int x, int y)
	{
		QuestInfo qi = getQuestInfo();
		if (qi != null && qi.icon != null)
		{
			g.drawRegion(qi.icon, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
		}
		if (lines != null)
		{
			// A single line is pushed 4 px lower than the first of several lines. Several lines
			// are stacked 13 px apart, so three lines sit at y+4, y+17 and y+30.
			if (lines.length == 1)
			{
				Assets.drawText(g, lines[0], x + 30, y + 4 + 4, 0, align);
			}
			else
			{
				int ly = y + 4;
				for (int i = 0; i < lines.length; i++)
				{
					Assets.drawText(g, lines[i], x + 30, ly, 0, align);
					ly += 13;
				}

			}
		}
	}

	public String lines[];
	public int itemWidth;
	public int itemHeight;
	public int textOffset;
}
