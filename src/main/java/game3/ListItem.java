package game3;

public final class ListItem extends Item
{
    public String[] lines = null;
    
    public int rowCount;
    
    public int colorIndex;
    
    public int padding;
    
    public ListItem(String title, byte style, short width, short x, byte align)
	{
		this.title = title;
		this.style = style;
		this.width = width;
		this.x = x;
		this.align = align;
	}
    
    public final void drawFrame(Graphics g, int px, int py, int here)
	{
		g.drawImage(UiUtil.frameImage, px, py, 3);
		super.drawFrame(g, px, py, here);
		drawOverlay(g, px, py, 3);
	}
    
    public final void drawContent(Graphics g, int px, int py)
	{
		ImageData ico = getIcon();

		if ((ico != null) && (ico.image != null))
			g.drawRegion(ico.image, 0, 0, 20, 20, 0, px + 4, py + 4, 0);

		if (lines != null)
		{
			// A single line gets an extra 4 px offset, while several lines stack 13 px apart from
			// py + 4. With null lines only the icon is drawn.
			if (lines.length == 1)
				UiUtil.drawText(g, lines[0], px + 30, py + 4 + 4, 0, align);
			else
			{
				int y = py + 4;

				for (int i = 0; i < lines.length; ++i)
				{
					UiUtil.drawText(g, lines[i], px + 30, y, 0, align);
					y += 13;
				}
			}
		}
	}
}
