/*
 * Represents a wheel slot as an Item of kind 105 that paints its icon, or an animated placeholder
 * while no icon image exists, and builds its context menu from levelA, levelB and category.
 */
package game5;

public final class WheelSlot extends Item {

	public WheelSlot(short id, short niche, String title, String hint,
			short[] box) {
		this.itemId = id;
		this.subId = niche;
		this.kind = 105;
		this.title = title;
		this.subtitle = hint;
		this.shortName = title;
		this.slots = box;
	}

	public final void paintSlot(Canvas canvas, int x, int y, int size) {
		Icon icon = this.getDisplayIcon();
		this.drawBase(canvas, x, y, size);
		// Cycles the placeholder frame with Game.tick.
		if ((icon == null) || (icon.image == null)) {
			PacketHandlerBase.slotSprite.draw(Game.tick % PacketHandlerBase.slotSprite.count, x, y, 0, 3, canvas);
			return;
		}
		this.drawIcon(canvas, icon, x, y);
	}

	public final ObjectList buildMenu(byte mode) {
		ObjectList ops = new ObjectList();
		switch (mode) {
		// In mode 114 a slot with both levels at zero gets an empty menu; otherwise this case
		// falls through to default.
		case 114:
			if ((this.levelA == 0) && (this.levelB == 0))
				break;
		default:
			if ((this.levelA == 0) && (this.levelB == 0)) {
				if (this.category == 4)
					ops.add(ListScreen.useMenu);
				else
					ops.add(ListScreen.equipMenu);
			} else
				ops.add(ListScreen.closeMenu);
		}

		return ops;
	}
}
