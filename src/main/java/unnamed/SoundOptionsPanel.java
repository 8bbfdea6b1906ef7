/*
 * Shows a small sound settings dialog with sound and music checkboxes and an OK button that saves
 * both flags and closes it. setup must run before use: it builds the layout and the OK button,
 * whose action 12 handleAction maps to saving. Flags toggle straight away via keypad input in
 * handleInput or taps in handleClick, and update routes to those only after any open/close
 * transition has finished. render and handleClick use the same row geometry, so the tap zones line
 * up with the drawn rows.
 */
package unnamed;

public final class SoundOptionsPanel extends Notice {
    private boolean savedSoundOn;

    public void setup() {
        this.font = Fonts.defaultFont;
        initDefaults();
        buttons = new ObjectList();
        // Action id 12 is the only one handleAction reacts to.
        Attribute okButton = new Attribute(Texts.okLabel, ((12)), this);
        buttons.add((((okButton))));
        leftTouchKey = okButton;
        this.width = 100;
        this.baseWidth = width;
        this.stripWidth = 5;
        this.rowHeight = 28;
        height = 130;
        x = ((ScreenMetrics.centerX - (width / 2)));
        // Centered horizontally, and raised 5 pixels above vertical center.
        y = ((ScreenMetrics.centerY - (height / 2) - 5));
        savedSoundOn = Settings.soundEnabled;
        setFocus((((-2))), (false));
    }

    public void handleAction(int action, int value) {
        switch (action) {
            case 12:
            byte[] p;
            ((p = new byte[2]))[0] = ((byte) ((Settings.soundEnabled ? 1 : 0)));
            p[1] = ((byte) ((Settings.musicEnabled ? 1 : 0)));
            Util.saveRecord("MAIN_SOUND", ((p)));
            closeTop();
            break;
        }
    }

    public void render(Canvas g) {
        GameCore.resetClip(g);
        int baseY = y;
        int baseX = x + 20;
        drawStrip(((g)), ((ScreenMetrics.centerX - (stripWidth / 2))), ((baseY)), ((stripWidth)), ((height)), ((0)));
        g.drawRect((((ScreenMetrics.centerX - (stripWidth / 2)))), ((0)), ((stripWidth)), ((ScreenMetrics.scaledHeight)));
        // Layout offsets from the top: title bar at 12, sound row at 43, music row at 71 with
        // rowHeight 28.
        baseY += 12;
        g.setColor(((-805042)));
        g.fillRoundRect(((x + 10)), ((baseY)), ((width - 20)), ((16)), ((4)), ((4)));
        baseY += 3;
        Painter.drawTitle(((g)), (((Texts.soundTitle))), ((x + (width / 2))), ((baseY)), ((2)), ((6)), ((5)));
        baseY += ((rowHeight));
        if (((GameCore.hasKeypad()))) {
            // The keypad highlight covers the selected row, starting a quarter row plus one pixel
            // above the row's text line.
            int highlightY = baseY - ((rowHeight / 4)) - 1;
            int highlightWidth = 58 + rowHeight;
            g.setColor(-2458);
            // Highlight width is 58 + rowHeight less half the inset, 86 - highlightInset / 2 when
            // rowHeight is 28.
            g.fillRect((((baseX - ((rowHeight / 2)) + (highlightInset / 2)))), ((highlightY + (selectedRow * rowHeight))), ((highlightWidth - (highlightInset / 2))), ((rowHeight)));
        }
        g.drawImage((((Painter.checkbox))), ((baseX)), ((baseY + 5)), ((3)));
        Fonts.normal.drawString(((g)), (((Texts.soundLabel))), ((baseX + 12)), ((baseY)), ((0)));
        if (((Settings.soundEnabled))) Painter.checkMark.draw(((2)), ((baseX)), ((baseY + 5)), ((0)), ((3)), ((g)));
        baseY += ((rowHeight));
        g.drawImage((((Painter.checkbox))), ((baseX)), ((baseY + 5)), ((3)));
        if (((Settings.musicEnabled))) Painter.checkMark.draw(((2)), ((baseX)), ((baseY + 5)), ((0)), ((3)), ((g)));
        Fonts.normal.drawString(((g)), (((Texts.musicLabel))), ((baseX + 12)), ((baseY)), ((0)));
        if ((((buttons != null)))) {
            for (int i = 0; i < ((buttons)).size(); i++) {
                Attribute b;
                ((b = (Attribute) ((buttons)).get(i))).draw(((g)), ((b.drawX)), ((b.drawY)));
            }
        } else return;
    }

    public void update() {
        updateTransition();
        if ((((inTransition)))) {
            playTransition();
            return;
        }
        updateChildren();
        if ((((GameCore.hasKeypad())))) handleInput();
        handleClick();
    }

    public void handleInput() {
        // Keys 1 and 3 move the selection between rows 0 and 1, clamped at both ends; each key is
        // cleared so a held press acts once.
        if ((((GameCore.isKeyPressed(1))))) {
            if ((((selectedRow > 0)))) selectedRow--;
            GameCore.clearKey(1);
        } else if ((((GameCore.isKeyPressed(3))))) {
            if ((((selectedRow < 1)))) selectedRow++;
            GameCore.clearKey(3);
        } else if ((((GameCore.isKeyPressed(0) || GameCore.isKeyPressed(2))))) {
            Notice ev = this;
            if (((selectedRow == 0))) Settings.soundEnabled = !Settings.soundEnabled;
            else if ((((ev.selectedRow == 1)))) Settings.musicEnabled = !Settings.musicEnabled;
            GameCore.clearKey(0);
            GameCore.clearKey(2);
        } else if ((((GameCore.keys[5])))) {
            GameCore.consumeKey(5);
            if ((((buttons != null && focusIndex < ((buttons)).size())))) ((Attribute) ((buttons)).get(focusIndex)).press();
        }
        finishInput();
    }

    public void handleClick() {
        int baseX = x;
        // Tap rows start at y + 15 + rowHeight - rowHeight / 4, which is y + 36 for rowHeight 28,
        // each 80 wide and one row high.
        int baseY = y + ((15 + rowHeight - (rowHeight / 4)));
        if (((GameCore.isTapped((((baseX + 10))), ((baseY)), ((80)), (((rowHeight)))) ))) Settings.soundEnabled = !Settings.soundEnabled;
        else if (((GameCore.isTapped((((baseX + 10))), ((baseY + rowHeight)), ((80)), (((rowHeight)))) ))) Settings.musicEnabled = !Settings.musicEnabled;
        // The base class still handles taps on the OK button.
        super.handleClick();
    }
}
