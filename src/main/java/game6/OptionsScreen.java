/*
 * Shows a small sound options panel with music and effects checkboxes, toggled by keys or taps,
 * and a save button. init sizes and centres the panel and adds the single button. update sends
 * each tick either to the closing animation or to the opening animation plus input, and paint
 * draws both rows from the current Settings values. Toggling changes Settings at once; only action
 * 12 writes the values to the "MAIN_SOUND" record.
 */
package game6;

public final class OptionsScreen extends Battle
{
    private boolean savedSound;

    public final void init()
    {
        font = Fonts.menu;
        resetState();
        // create widgets: just a close button
        widgets = new ObjectList();
        // Action 12 is the only one onAction handles, and this button is also the touch left-key
        // target.
        Label closeBtn = new Label(Strings.saveLabel, 12, this);
        widgets.add(closeBtn);
        touchLeft = closeBtn;
        width = 100;
        baseWidth = width;
        stripWidth = 5;
        rowHeight = 28;
        height = 130;
        x = Display.centerX - width / 2;
        y = Display.centerY - height / 2 - 5;
        savedSound = Settings.musicOn;
        setFocus(-2, false);
    }

    public final void onAction(int action, int buttonId)
    {
        switch (action)
        {
            case 12:
            {
                // The record holds two bytes, music first and effects second, each 1 for on and 0
                // for off.
                byte[] data = new byte[2];
                data[0] = (byte)(Settings.musicOn ? 1 : 0);
                data[1] = (byte)(Settings.effectsOn ? 1 : 0);
                RandomUtil.saveRecord("MAIN_SOUND", data);
                closeMenu();
                break;
            }
            default:
                break;
        }
    }

    public final void paint(Graphics g)
    {
        Game.drawBackground(g);
        int cy = y;
        int cx = x + 20;
        drawFrame(g, Display.centerX - stripWidth / 2, cy, stripWidth, height, 0);
        g.drawDivider(Display.centerX - stripWidth / 2, 0, stripWidth, Display.height);
        cy += 12;
        g.setColor(-805042);
        g.fillRoundRect(x + 10, cy, width - 20, 16, 4, 4);
        cy += 3;
        PacketHandler2.drawTitle(g, Strings.soundTitle, x + width / 2, cy, 2, 6, 5);
        // With rowHeight 28, the first row's text starts at y + 43 and the second at y + 71.
        int startY = cy + rowHeight;
        if (Game.keyMode())
        {
            // highlight the selected row
            int selY = startY - rowHeight / 4 - 1;
            // The band starts 8 pixels above the first row's text and moves down 28 pixels for
            // each step of selectedRow.
            int selW = 58 + rowHeight;
            g.setColor(-2458);
            g.fillRect(cx - rowHeight / 2 + highlightInset / 2, selY + selectedRow * rowHeight, selW - highlightInset / 2, rowHeight);
        }
        g.drawImage(PacketHandler2.checkBox, cx, startY + 5, 3);
        Fonts.regular.drawString(g, Strings.musicOption, cx + 12, startY, 0);
        if (Settings.musicOn)
        {
            PacketHandler2.checkMark.draw(2, cx, startY + 5, 0, 3, g);
        }
        int secondRow = startY + rowHeight;
        g.drawImage(PacketHandler2.checkBox, cx, secondRow + 5, 3);
        if (Settings.effectsOn)
        {
            PacketHandler2.checkMark.draw(2, cx, secondRow + 5, 0, 3, g);
        }
        Fonts.regular.drawString(g, Strings.effectsOption, cx + 12, secondRow, 0);
        if (widgets != null)
        {
            for (int i = 0; i < widgets.size(); ++i)
            {
                Label w = (Label)widgets.get(i);
                w.paint(g, w.posX, w.posY);
            }
        }
    }



    public final void update()
    {
        updateAnimation();
        // Closing and opening updates never run on the same tick; input is read only while not
        // closing, and keys only in key mode.
        if (closing)
            updateClosing();
        else
        {
            updateOpening();
            if (Game.keyMode())
                handleInput();
            handlePointer();
        }
    }

    public final void handleInput()
    {
        if (Game.isKeyDown(1))
        {
            if (selectedRow > 0) selectedRow--;
            Game.resetKey(1);
        }
        else if (Game.isKeyDown(3))
        {
            // selectedRow stays in 0 to 1, matching the two rows.
            if (selectedRow < 1) selectedRow++;
            Game.resetKey(3);
        }
        else if (Game.isKeyDown(0) || Game.isKeyDown(2))
        {
            // Keys 0 and 2 both toggle the selected row. Both keys are reset, so one press toggles
            // only once.
            if (selectedRow == 0)
            {
                Settings.musicOn = !Settings.musicOn;
            }
            else if (selectedRow == 1)
            {
                Settings.effectsOn = !Settings.effectsOn;
            }
            Game.resetKey(0);
            Game.resetKey(2);
        }
        else if (Game.keyStates[5])
        {
            Game.consumeKey(5);
            // Fire activates the widget at focusIndex only when that index is inside the widget
            // list.
            if (widgets != null && focusIndex < widgets.size())
                ((Label)widgets.get(focusIndex)).activate();
        }
        updateFocus();
    }

    public final void handlePointer()
    {
        int toggleX = x + 10;
        // The tap rows start at y + 36 and y + 64, each 80 wide and rowHeight tall from x + 10.
        // Music is tested first, so one tap toggles at most one setting.
        int toggleY = y + 15 + rowHeight - rowHeight / 4;
        if (Game.isTapped(toggleX, toggleY, 80, rowHeight))
        {
            Settings.musicOn = !Settings.musicOn;
        }
        else
        {
            int secondToggleY = toggleY + rowHeight;
            if (Game.isTapped(toggleX, secondToggleY, 80, rowHeight))
            {
                Settings.effectsOn = !Settings.effectsOn;
            }
        }
        super.handlePointer();
    }




}
