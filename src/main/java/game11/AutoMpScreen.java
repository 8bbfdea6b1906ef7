package game11;

/**
 * The auto MP form of the settings (action 25): the MP percent at or below which a potion is
 * used by itself. OK keeps the percent and switches auto MP on.
 */
public class AutoMpScreen extends WindowFrame implements ButtonListener {

   public void init() {
      this.open(Strings.autoMpText, new Button(Strings.okText, 0, this), true, Strings.autoMpText);
      this.input.setText(String.valueOf(Settings.mpThreshold));
   }

   public void handleAction(int action, int index) {
      try {
         Settings.mpThreshold = Integer.parseInt(this.input.getText().trim());
      } catch (Exception e) {
         return;
      }

      Player.autoMp = true;
      DataSaver.saveAutoMp();
      Game.closeDialog();
   }
}
