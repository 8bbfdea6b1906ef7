/*
 * A list entry that draws a slot background beneath the inherited label plus an overlay, and in
 * drawLines a 20x20 icon region with its text lines to the right.
 */
package game4;

public final class LabelItem extends Item2
{
	public String[] lines = null;
	public int count;
	public int price;
	public int level;
	
	public LabelItem(String label,byte i_like,short icon_id, short ss,byte hs)
	{
		this.title = label;
		this.category = i_like;
		this.iconId = icon_id;
		this.itemId = ss;
		this.textColor = hs;
	}
	public final void drawLabel(Graphics g,int x,int y,int height)
	{
		g.drawImage(BaseHandler.slotBackground,x,y,3);
		super.drawLabel(g,x,y,height);
		drawOverlay(g,x,y,3);
	}

	public final void drawLines(Graphics g,int x, int y)
	{
		Icon icon = getIcon();
		if(icon!=null && icon.image!=null){
			g.drawRegion(icon.image,0,0,20,20,0,x+4,y+4,0);
		}
		if(lines!=null)
		{
			// A single line sits 4 pixels lower than the first of several; several lines start at
			// y+4 and step 13, e.g. y+4, y+17, y+30.
			if(lines.length==1)
			{
				BaseHandler.drawText(g,lines[0],x+30,y+4+4,0,textColor);				
			}
			else
			{
				int itemY=y+4;
				for(int i=0;i<lines.length;i++)
				{
					BaseHandler.drawText(g,lines[i],x+30,itemY,0,textColor);	
					itemY+=13; 			
				}
			}
			
		}
	}
	
}
