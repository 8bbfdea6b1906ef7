package game11;

/**
 * The auto HP form of the settings (action 18): the HP percent at or below which a potion is
 * used by itself. OK keeps the percent and switches auto HP on.
 */
public class AutoHpScreen extends WindowFrame implements ButtonListener {

   public void init() {
      this.open(Strings.autoHpText, new Button(Strings.okText, 0, this), true, Strings.autoHpText);
      this.input.setText(String.valueOf(Settings.hpThreshold));
   }

   public void handleAction(int action, int index) {
      try {
         Settings.hpThreshold = Integer.parseInt(this.input.getText().trim());
      } catch (Exception e) {
         return;
      }

      Player.autoHp = true;
      DataSaver.saveAutoHp();
      Game.closeDialog();
   }
}
