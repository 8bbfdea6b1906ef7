package game11;

import javax.microedition.lcdui.Graphics;

/**
 * Draws one piece of a character's outfit: the numbered part image the server sent; nothing
 * while it has not arrived.
 */
public final class ImageDraw
{
    public static void drawPart(Graphics g, short imageId, int x, int y, int transform, int anchor)
    {
        Frame frame = ResourceCache.load(imageId, ResourceCache.TYPE_PART, (short) 10000);
        if(frame != null && frame.image != null && frame.image.handle != null)
            g.drawRegion(frame.image.handle, 0, 0, frame.image.width, frame.image.height, transform, x, y, anchor);
    }
}
