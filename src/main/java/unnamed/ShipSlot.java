/*
 * An Item2 of type 5 that passes its id for both id arguments, stacks to 2 and sets showSlot,
 * which TradeScreen.drawItemSlot checks before drawing a slot background. loadSprite returns null
 * when the item-group lookup throws.
 */
package unnamed;

public final class ShipSlot extends Item2 {
	public ShipSlot(byte type, short itemId, String label) {
		super((byte) 5, itemId, itemId, label, (byte) 0);
		this.maxStack = 2;
		this.showSlot = 1;
		this.name = label;
	}

	public final void addEntry(String text, byte first, byte second) {
		this.entries.add(new ObjectBlock(-1, 0, text, first, second));
	}

	public final void draw(Canvas canvas, int x, int y, int size) {
		super.draw(canvas, x, y, size);
		this.drawBadge(canvas, x, y, size);
	}

	public final Icon loadSprite() {
		Icon sprite = null;

		try {
			sprite = ResourceCache.get(this.spriteId, ResourceCache.itemGroup, (short) 6000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sprite;
	}
}
