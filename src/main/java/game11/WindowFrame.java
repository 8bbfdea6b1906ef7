package game11;

import game11.com.silvershield.onepiece.GameMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A form over the current screen (Game.showForm): a title, lines of text, a text input (or
 * several fields) and an OK button that the fire key or the pointer presses. The left soft key
 * or a tap on the input opens the device's text entry for it.
 */
public class WindowFrame implements CommandListener {
    public String title;
    public String prompt;
    public Vector lines = new Vector();
    public InputField input;
    public InputField[] fields;
    public Button okButton;
    public int x;
    public int y;
    public int width = 160;
    public int height = 90;
    public boolean numeric;

    public WindowFrame() {
        x = Layout.centerX - width / 2;
        y = Layout.centerY - height / 2;
        input = new InputField(x + 8, y + 40, width - 16);
    }

    /** A prompt with a text input and an OK button. */
    public void open(String prompt, Button okButton, boolean numeric, String title) {
        this.prompt = prompt;
        this.okButton = okButton;
        this.title = title;
        this.numeric = numeric;
        input.setText("");
        lines.removeAllElements();
        fields = new InputField[]{input};
        okButton.place(x + width / 2, y + height - Button.defaultHeight / 2 - 4, null, okButton.caption);
    }

    /** A message: title, text, an OK button and a footer line. */
    public void open(String title, String message, short kind, Button okButton, String footer) {
        this.title = title;
        this.okButton = okButton;
        this.prompt = null;
        lines.removeAllElements();
        lines.addElement(message);
        if (footer != null) {
            lines.addElement(footer);
        }
        fields = null;
        okButton.place(x + width / 2, y + height - Button.defaultHeight / 2 - 4, null, okButton.caption);
    }

    public void addText(String text) {
        lines.addElement(text);
    }

    /** The pointer or fire presses OK. */
    public void update() {
        if (fields != null && (Game.isKeyPressed(12) || Game.isPointerIn(input.x, input.y, input.width, InputField.height()))) {
            Game.releaseKey(12);
            editInput();
        }
        if (okButton != null) {
            okButton.handlePointer();
            if (Game.isKeyPressed(5)) {
                Game.releaseKey(5);
                okButton.press();
            }
        }
    }

    /** Opens the device's text entry with the input's text; its OK puts the text back. */
    public void editInput() {
        TextBox box = new TextBox(title, input.getText(), 64, numeric ? TextField.NUMERIC : TextField.ANY);
        box.addCommand(new Command(Strings.okText, Command.OK, 1));
        box.setCommandListener(this);
        Display.getDisplay(GameMidlet.instance).setCurrent(box);
    }

    public void commandAction(Command c, Displayable d) {
        input.setText(((TextBox) d).getString());
        Display.getDisplay(GameMidlet.instance).setCurrent(Game.instance);
    }

    public void paint(Graphics g) {
        Assets.drawPanel(g, x, y, width, height);
        int ly = y + 4;
        if (title != null) {
            Fonts.bold.drawString(g, title, x + width / 2, ly, 2);
            ly += 16;
        }
        if (prompt != null) {
            Fonts.small.drawString(g, prompt, x + 8, ly, 0);
            ly += 14;
        }
        for (int i = 0; i < lines.size(); i++) {
            Fonts.small.drawString(g, (String) lines.elementAt(i), x + 8, ly, 0);
            ly += 14;
        }
        if (fields != null) {
            input.paint(g);
        }
        if (okButton != null) {
            okButton.draw(g, okButton.x, okButton.y);
        }
        // the soft keys' captions, as a dialog's (ItemEvent.drawOverlay): the text entry on the
        // left, OK on fire; they cover the screen's commands, which do not act under the form
        if (!Game.touchMode) {
            g.setColor(0);
            g.fillRect(0, Layout.screenHeight - Button.defaultHeight - 1, Layout.screenWidth, Button.defaultHeight + 1);
            if (fields != null) {
                Fonts.small.drawString(g, Strings.inputText, 2, Layout.screenHeight - Fonts.small.getHeight(), 0);
            }
            if (okButton != null) {
                Fonts.small.drawString(g, okButton.caption, Layout.screenWidth / 2, Layout.screenHeight - Fonts.small.getHeight(), 2);
            }
        }
    }
}
