package game11;

import game11.com.silvershield.onepiece.GameMidlet;
import javax.microedition.lcdui.Display;

/**
 * Vibration on a hit (GameScreen.feedbackMode 2): a short pulse, or a long one when strong.
 */
public final class Feedback {

   public static void trigger(boolean strong) {
      try {
         Display.getDisplay(GameMidlet.instance).vibrate(strong ? 300 : 100);
      } catch (Exception e) {
      }
   }
}
