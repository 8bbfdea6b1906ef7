package unnamed;

/**
 * Text list item with background rendering and alignment support
 */
public final class TextListItem extends Item2 {
    public int offsetX;
    public int offsetY;
    public int selectedIndex;
    public String[] lines = null;  // Multi-line text content
    
    public TextListItem(String text, byte type, short width, short height, byte alignment) {
        this.title = text;
        this.kind = type;
        this.width = width;
        this.height = height;
        this.align = alignment;
    }
    
    /**
     * Draw item with panel background and frame
     */
    public void drawWithFrame(Canvas g, int x, int y, int flags) {
        // Draw panel background
        g.drawImage(BaseCanvas.panelImage, x, y, 3);
        
        // Draw base item content
        super.drawWithFrame(g, x, y, flags);
        
        // Draw frame
        drawFrame(g, x, y, 3);
    }
    
    /**
     * Draw text lines with icon
     */
    public void drawLines(Canvas g, int x, int y) {
        Icon icon = this.getIcon();
        
        // Draw icon if available
        if (icon != null && icon.image != null) {
            // The 20x20 icon is inset 4 pixels; text starts at x + 30 to leave room for it.
            g.drawRegion(icon.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
        }
        
        // Draw text lines
        if (lines == null) return;
        
        if (lines.length == 1) {
            // Single line - just draw it
            BaseCanvas.drawText(g, lines[0], x + 30, y + 4 + 4, 0, align);
        } else {
            // Multiple lines - draw each with spacing
            int currentY = y + 4;
            for (int i = 0; i < lines.length; i++) {
                BaseCanvas.drawText(g, lines[i], x + 30, currentY, 0, align);
                currentY += 13;  // 13 pixel line spacing
            }
        }
    }
}
