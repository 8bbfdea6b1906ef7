/*
 * Builds a two-row, one-column text entry on DataLoader with kind 5, the id passed twice and the
 * text also kept as label; draw adds details over the base rendering.
 */
package game9;

public final class TextPanel extends DataLoader {

	public TextPanel(byte kind, short id, String text) {
		super((byte) 5, id, id, text, (byte) 0);
		this.rowCount = 2;
		this.columnCount = 1;
		this.label = text;
	}

	public final void sendMessage(String text, byte type, byte channel) {
		this.messageList.add(new MessageEntry(-1, 0, text, type, channel));
	}

	@Override
	public final void draw(Canvas canvas, int x, int y, int size) {
		super.draw(canvas, x, y, size);
		this.drawDetails(canvas, x, y, size);
	}

	public final ImageHolder loadPortrait() {
		ImageHolder portrait = null;
		// A failing fetch is printed and yields null, as does a missing portrait.
		try {
			portrait = ResourceCache.fetch(this.portraitId,
					ResourceCache.portraitGroup, (short) 6000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return portrait;
	}
}
