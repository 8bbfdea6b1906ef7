/*
 * Defines a wheel prize item in category 105: it draws an animated placeholder until its icon
 * image exists, and it builds a context-dependent action menu.
 */
package unnamed;

public final class WheelPrizeItem extends Item2 {

	public WheelPrizeItem(short id, short subId, String name, String desc, short[] renderClasses) {
		this.id = id;
		this.subId = subId;
		category = 105;
		displayName = name;
		description = desc;
		shortName = name;
		slotIds = renderClasses;
	}

	public final void drawItem(Canvas canvas, int x, int y, int slot) {
		Icon icon = getDisplayIcon();
		drawBase(canvas, x, y, slot);
		if (icon == null || icon.image == null) {
			BaseCanvas.itemFrames.draw(Game.tick % BaseCanvas.itemFrames.frameCount, x, y, 0, 3, canvas);
		} else {
			drawIcon(canvas, icon, x, y);
		}
	}

	public final ObjectList buildMenu(byte context) {
		ObjectList menu = new ObjectList();
		// Context 114 on an item with state 0 and no flags yields an empty menu.
		if(context != 114 || state != 0 || flags != 0) {
			if(state == 0 && flags == 0) {
				if(kind == 4) {
					menu.add(ListMenu.primaryMenu);
				} else {
					menu.add(ListMenu.secondaryMenu);
				}
			} else {
				menu.add(ListMenu.infoMenu);
			}
		}
		return menu;
	}
}
