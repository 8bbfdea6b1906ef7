/*
 * Item of type 5 laid out as 2 rows by 1 column; it appends log entries, draws an extra layer
 * after the base item, and loads its icon, returning null if loading throws.
 */
package game3;

public final class TextMessageItem extends Item {
    public TextMessageItem(byte i, short j, String s) {
        super((byte) 5, j, j, s, (byte) 0);
        rows = 2;
        cols = 1;
        label = s;
    }

    public final void sendMessage(String text, byte kind, byte option) {
        log.add(new ObjectBlock(-1, 0, text, kind, option));
    }
    
    public final void draw(Graphics g, int j, int k, int l) {
        super.draw(g, j, k, l);
        drawExtra(g, j, k, l);
    }
    
    public final ImageData loadIcon()
    {
      ImageData img = null;

      try
      {
        img = ImageLoader.load(iconId, ImageLoader.ICON_TYPE, (short) 6000);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      return img;
    }
}
