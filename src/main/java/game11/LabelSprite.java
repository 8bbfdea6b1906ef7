package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A text label standing on the map's object layer in place of a picture; it is drawn centred
 * above its point.
 */
public final class LabelSprite extends Sprite {

   public String text;

   public LabelSprite(String text) {
      this.text = text;
   }

   public void update() {
   }

   public void paint(Graphics g) {
      g.setColor(0);
      g.drawString(this.text, this.x + 1, this.y + 1, Graphics.HCENTER | Graphics.BOTTOM);
      g.setColor(0xFFFFFF);
      g.drawString(this.text, this.x, this.y, Graphics.HCENTER | Graphics.BOTTOM);
   }
}
