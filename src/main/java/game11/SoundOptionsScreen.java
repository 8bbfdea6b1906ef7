/*
 * A small dialog with music and sound checkboxes and a confirm button. Keypad or touch toggles
 * change the Settings flags at once. Confirm stores both flags as a two-byte record under
 * "MAIN_SOUND" and dismisses the dialog. update() runs the animation, then either finishes closing
 * or runs layout, keys and touch in that order.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class SoundOptionsScreen extends ItemEvent
{
    /**
     * The music setting as it was when the dialog opened.
     */
    private boolean wasMusicOn;

    /**
     * Sets up a 100x130 dialog centred 5 pixels above screen centre, with 28-pixel rows and one
     * confirm button.
     */
    public final void initialize()
    {
        font = Fonts.dialogFont;

        resetState();

        controls = new ObjectList();
        Button b = new Button(Strings.confirm, 12, this);
        controls.add(b);
        confirmAction = b;

        dialogWidth = 100;
        contentWidth = dialogWidth;
        dividerWidth = 5;
        lineHeight = 28;
        dialogHeight = 130;
        x = Layout.centerX - dialogWidth / 2;
        y = Layout.centerY - dialogHeight / 2 - 5;
        wasMusicOn = Settings.musicOn;
        select(-2, false);
    }

    public final void handleAction(int command, int arg)
    {
        switch (command)
        {
            // Byte 0 holds music and byte 1 holds sound, each 1 for on and 0 for off.
            case 12:
                byte[] updated = new byte[2];
                updated[0] = (byte) (Settings.musicOn ? 1 : 0);
                updated[1] = (byte) (Settings.soundOn ? 1 : 0);

                Rand.saveRecord("MAIN_SOUND", updated);

                dismiss();
                return;
        }
    }

    public final void draw(Graphics g)
    {
        Game.resetGraphics(g);
        int lx = x + 20;
        int ly = y;

        // Draws a 5-pixel vertical strip at screen centre behind the dialog, then the title bar,
        // then two checkbox rows 28 pixels apart.
        Assets.drawPanel(g, Layout.centerX - dividerWidth / 2, ly, dividerWidth, dialogHeight, 0);
        g.fillRect(Layout.centerX - dividerWidth / 2, ly, dividerWidth, dialogHeight);
        ly += 12;

        g.setColor(-805042);
        g.fillRoundRect(x + 10, ly, dialogWidth - 20, 16, 4, 4);
        ly += 3;


        Assets.drawOutlinedText(g, Strings.soundSettings, x + dialogWidth / 2, ly, 2, 6, 5);
        ly += lineHeight;


        if (Game.hasKeypad())
        {
            // highlight the row under the cursor
            int selY = ly - lineHeight / 4 - 1;
            // The highlight is 86 pixels wide and moves down one row per cursor step.
            int selWidth = 58 + lineHeight;
            g.setColor(-2458);
            g.fillRect(lx - lineHeight / 2 + cursorInset / 2, selY + cursor * lineHeight, selWidth - cursorInset / 2, lineHeight);
        }
        g.drawImage(Assets.checkBox, lx, ly + 5, Graphics.HCENTER | Graphics.VCENTER);
        Fonts.normal.drawString(g, Strings.music, lx + 12, ly, 0);
        if (Settings.musicOn)
        {
            Assets.checkMark.drawFrame(2,lx, ly + 5, 0,Graphics.HCENTER | Graphics.VCENTER, g);
        }

        ly += lineHeight;

        g.drawImage(Assets.checkBox, lx, ly + 5, Graphics.HCENTER | Graphics.VCENTER);

        if (Settings.soundOn)
        {
            Assets.checkMark.drawFrame(2,lx, ly + 5, 0,Graphics.HCENTER | Graphics.VCENTER, g);
        }

        Fonts.normal.drawString(g, Strings.sound, lx + 12, ly, 0);

        if (controls != null)
        {
            for (int i = 0; i < controls.size(); i++)
            {
                Button btn = (Button) controls.get(i);
                btn.draw(g, btn.x, btn.y);
            }
        }
    }


    public final void update()
    {
        animate();

        // While closing, no input is processed.
        if (closing)
        {
            finishClosing();
            return;
        }
        else
        {
            updateLayout();

            if (Game.hasKeypad())
            {
                handleInput();
            }

            handleTouch();
        }
    }


    /**
     * Only one key is handled per tick because of the else-if chain. Cursor 0 is music and 1 is
     * sound; keys 0 and 2 both toggle the row under the cursor.
     */
    public final void handleInput()
    {
        if (Game.isKeyDown(1))
        {
            if (cursor > 0)
            {
                cursor--;
            }
            Game.releaseKey(1);
        }
        else if (Game.isKeyDown(3))
        {
            if (cursor < 1)
            {
                cursor++;
            }
            Game.releaseKey(3);
        }
        else if (Game.isKeyDown(0) || Game.isKeyDown(2))
        {
            if (cursor == 0)
            {
                Settings.musicOn = !Settings.musicOn;
            }

            else if (cursor == 1)
            {
                Settings.soundOn = !Settings.soundOn;

            }

            Game.releaseKey(0);
            Game.releaseKey(2);
        }

        else if (Game.keys[5])
        {
            Game.releaseKey(5);
            if (controls != null && focusIndex < controls.size())
            {
                ((Button) controls.get(focusIndex)).press();
            }
        }

        updateFocus();
    }

    public final void handleTouch()
    {
        int ly = y;
        int lx = x;

        // The music hit row starts at y + 15 + 28 - 7 = y + 36, and the sound row is 28 pixels
        // lower. Each row is 80 pixels wide starting at x + 10, so the rows cover the drawn
        // checkbox rows.
        ly += 15 + lineHeight - (lineHeight / 4);

        if (Game.isPointerIn(lx + 10, ly, 80, lineHeight))
        {
            Settings.musicOn = !Settings.musicOn;
        }
        else if (Game.isPointerIn(lx + 10, ly + lineHeight, 80, lineHeight))
        {
            Settings.soundOn = !Settings.soundOn;
        }

        super.handleTouch();
    }

}
