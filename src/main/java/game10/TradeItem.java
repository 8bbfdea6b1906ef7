/*
 * TradeItem is an Item used as a trade entry, fixed to category 2 and quantity 1 with its label
 * equal to its name. Messages go to its chat list, drawing adds a badge over the base item, and
 * its preview is loaded from the preview cache, giving null if loading throws.
 */
package game10;

public final class TradeItem extends Item {
	public TradeItem(byte type, short itemId, String name) {
		super(type, itemId, itemId, name, (byte)0);
		this.category = 2;
		this.quantity = 1;
		this.label = name;
	}

	public final void sendMessage(String text, byte kind, byte flags) {
		this.chat.add(new ObjectBlock(-1, 0, text, kind, flags));
	}

	public final void draw(Canvas canvas, int x, int y, int size) {
		super.draw(canvas, x, y, size);
		this.drawBadge(canvas, x, y, size);
	}

	public final Icon loadPreview() {
		Icon preview = null;

		try {
			preview = ResourceCache.load(this.iconName, ResourceCache.previewGroup, (short)6000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return preview;
	}
}
