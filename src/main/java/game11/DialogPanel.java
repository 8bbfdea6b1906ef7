package game11;

/** The chest dialog and its buttons (ok, cancel, trade, gift, close). */
public class DialogPanel extends Dialog3 {

    public static Button okBtn;
    public static Button cancelBtn;
    public static Button tradeBtn;
    public static Button giftBtn;
    public static Button closeBtn;

    public int style;

    public DialogPanel(String title, ObjectList items, int style) {
        this.style = style;
        setup(title, items, null, true);
    }
}
