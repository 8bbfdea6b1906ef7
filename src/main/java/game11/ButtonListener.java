package game11;

/**
 * What a Button calls when it is pressed: the button's action id and its sub id.
 */
public interface ButtonListener {
    void handleAction(int action, int index);
}
