package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The guild chat tab: each entry is a sender row (name, rank) followed by its wrapped text rows,
 * all carrying the entry's message id so a removal can find them; the input box sits below.
 */
public class EventLog extends Tab
{
    public InputField input;
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;
    public Button fourthButton;
    public Button softButton;
    public WindowFrame form;

    public EventLog(String title, byte type)
    {
        super(title, type);
    }

    /**
     * style says who wrote it (0 member, 1 self, 2 to 5 other kinds), flag is kept on the sender
     * row's line type when it is not -1.
     */
    public void add(short messageId, String text, String sender, String rank, byte style, byte flag, short senderId, long time)
    {
        String head = rank.length() > 0 ? sender + " [" + rank + "]" : sender;
        Item3 first = new Item3(head, flag != -1 ? flag : style);
        first.messageId = messageId;
        first.stamp = time;
        String lines[] = Fonts.textFont.wrap(text, width - (padding << 1));
        first.lineCount = (byte)(lines.length + 1);
        items.add(first);
        for(int i = 0; i < lines.length; i++)
        {
            Item3 line = new Item3(lines[i], style);
            line.messageId = messageId;
            items.add(line);
        }
        hasNew = true;
        relayout();
        if(overflow > 0)
            addLines(lines.length + 1, (byte)1);
    }

    public void relayout()
    {
        super.relayout();
        // the input box takes the bottom row
        if(input != null)
        {
            viewHeight = height - InputField.height();
            overflow += InputField.height();
            scrollBar.extent = overflow;
            scrollBar.update();
        }
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        if(input != null)
            input.paint(g);
    }

    /**
     * Fire presses the soft button (keys only).
     */
    public void handleKeys()
    {
        super.handleKeys();
        if(Game.isKeyPressed(5) && softButton != null)
        {
            Game.releaseKey(5);
            softButton.press();
        }
    }

    /**
     * Button 3 opens a form (its left soft key types the text) whose OK is button 0; button 0
     * sends the form's text, when not empty, as a guild chat line (sendClanAction with action 8)
     * and closes the form; the others have no action.
     */
    public void handleAction(int id, int value)
    {
        if(id == 0 && form != null && form.input.getText().length() > 0)
        {
            ClientState.getInstance().sendClanAction((byte)8, form.input.getText(), 0, (byte)0);
        }
        if(id == 0)
            Game.closeDialog();
        else if(id == 3)
        {
            form = new WindowFrame();
            form.open(Strings.inputHint, firstButton, false, title);
            Game.showForm(form);
        }
    }
}
