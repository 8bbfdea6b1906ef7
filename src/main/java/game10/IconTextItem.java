/*
 * Draws an item over a shared frame image, then a 20x20 icon region and its text lines to the
 * icon's right, centring one line against the icon or stacking several.
 */
package game10;

public final class IconTextItem extends Item {
	public String[] lines = null;
	public int offsetX, offsetY, lineGap;

	public IconTextItem(String displayText, byte kind, short width, short height, byte align) {
		text = displayText;
		this.kind = kind;
		this.width = width;
		this.height = height;
		this.align = align;
	}

	public final void draw(Canvas g, int x, int y, int anchor) {
		g.drawImage(BaseCanvas.frameImage, x, y, 3);
		super.draw(g, x, y, anchor);
		drawExtras(g, x, y, 3);
	}

	public final void drawText(Canvas g, int x, int y) {
		Icon icon = getIcon();

		if (null != icon && icon.image != null)
			g.drawImageRegion(icon.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);

		if (lines != null) {
			// A single line is centred against the 20-pixel icon, taking a line as 12 pixels as
			// the loop below does: y + 4 + (20 - 12) / 2 = y + 8.
			if (lines.length == 1) BaseCanvas.drawText(g, lines[0], x + 20 + 10, y + 4 + (20 - 12) / 2, 0, align);
			else {
				y += 4;

				for (int i = 0; i < lines.length; i++) {
					BaseCanvas.drawText(g, lines[i], x + 20 + 10, y, 0, align);
					// Rows advance 13 pixels, 12 for the line plus 1 of gap.
					y += 12 + 1;
				}
			}
		}
	}
}
