/*
 * Builds a prize item from explicit id, count, text and option values, paints it with its icon or
 * an animated placeholder, and offers one context option chosen by lock state and category.
 */
package game6;

public final class PrizeItem extends Item2
{
	public PrizeItem(short itemId, short count, String name, String description, short[] options)
	{
		super();
		this.itemId = itemId;
		this.count = count;
		kind = 105;
		this.name = name;
		this.description = description;
		label = name;
		this.options = options;
	}

	public final void paintPrize(Graphics g, int i, int j, int k)
	{
		Icon icon = currentIcon();
		draw(g, i, j, k);
		if(icon != null && icon.image != null)
		{
			paintIcon(g, icon, i, j);
			return;
		} else
		{
			BaseHandler.itemSheet.draw(Game.animTick % BaseHandler.itemSheet.count, i, j, 0, 3, g);
			return;
		}
	}

	public final ObjectList createOptions(byte byte0)
	{
		ObjectList objectlist = new ObjectList();
		// Key 114 on an unlocked item gives an empty list; any lock gives only the locked option.
		if(byte0 != 114 || lockLevel != 0 || lockFlag != 0)
			if(lockLevel == 0 && lockFlag == 0)
			{
				if(category == 4)
					objectlist.add(ListMenu.CATEGORY_OPTION);
				else
					objectlist.add(ListMenu.DEFAULT_OPTION);
			} else
			{
				objectlist.add(ListMenu.LOCKED_OPTION);
			}
		return objectlist;
	}
}
