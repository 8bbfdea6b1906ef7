package game11;

/** The status window: an amount and a state the server reports. */
public class StatusPanel extends ItemEvent {

    public static StatusPanel instance;

    public int amount;
    public byte status;

    public void showAmount(int amount) {
        this.amount = amount;
        title = String.valueOf(amount);
        Game.showWindow(this);
    }

    public void showStatus(byte status) {
        this.status = status;
        Game.showWindow(this);
    }
}
