/*
 * A dialog that shows a board of item slots and tracks how many of each required item the server
 * reports. setSlots() builds the layout and buttons from a table of slot rows. setCounts() spreads
 * the reported counts over the slots and makes the board active once every slot has its required
 * count. draw() and update() switch between the count display and an active view with animated
 * rows, two chain sprites and spawned droplet effects. Both action buttons send a slot action with
 * the board's mode to ClientState. setSlots() must run before draw() or setCounts(), since both
 * read slots and hits.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class SlotBoard extends ItemEvent
{

    /**
     * Sent back as the first byte of every slot action.
     */
    private byte mode = 0;
    private short[][] slots;
    /**
     * Reported count per slot, parallel to slots and rebuilt by setSlots() and setCounts().
     */
    private byte[] hits;

    private Button firstActionButton;
    private Button secondActionButton;

    /**
     * True once every slot is filled. It selects which rows draw, and it enables the chains and
     * droplets.
     */
    private boolean active = false;

    private ObjectList effects = new ObjectList();

    static
    {
        Static.regClass(59);
        cinitclone();
    }

    public static void cinitclone()
    {
    }

    public SlotBoard()
    {
    }

    public SlotBoard(byte mode)
    {
        this.mode = mode;
    }


    /**
     * Centres a 220x200 dialog and clears the controls, counts and effects. Any earlier active
     * state is dropped until the next setCounts().
     */
    public final void setSlots(short[][] slots)
    {
        dialogWidth = 220;
        dialogHeight = 200;
        x = Layout.centerX - dialogWidth / 2;
        y = Layout.centerY - dialogHeight / 2;

        this.slots = slots;

        controls.clear();
        hits = new byte[this.slots.length];

        firstActionButton = new Button(Strings.slotFirstAction, 0, this);
        secondActionButton = new Button(Strings.slotSecondAction, 1, this);
        exitButton = new Button(Strings.close, -1, this);

        // In touch mode the second action sits at the bottom-left corner and the first at the
        // bottom-right. On a keypad, the first action is the left soft key and the second is the
        // right.
        if (Game.touchMode)
        {
            exitButton.place(x + dialogWidth - 13, y + 11, Assets.closeIcon, "");
            controls.add(exitButton);

            if (secondActionButton != null)
            {
                secondActionButton.place(Game.softKeyOffset - 3, Layout.screenHeight - Button.defaultHeight / 2 + 2, null, secondActionButton.caption);
                controls.add(secondActionButton);
            }
            if (firstActionButton != null)
            {
                firstActionButton.place(Layout.screenWidth - Game.softKeyOffset + 3, Layout.screenHeight - Button.defaultHeight / 2 + 2, null, firstActionButton.caption);
                controls.add(firstActionButton);
            }

            closeAction = exitButton;
            confirmAction = secondActionButton;
            extraAction = firstActionButton;

        }
        else
        {
            leftSoftKey = firstActionButton;
            rightSoftKey = secondActionButton;
            backSoftKey = exitButton;

        }


        effects.clear();

        active = false;
    }

    /**
     * Command -1 closes the dialog; commands 0 and 1 send that number as the slot action with
     * mode.
     */
    public final void handleAction(int command, int arg)
    {
        switch (command)
        {
            case -1:
            {
                Game.closeDialog();
                return;
            }
            case 0:
            {
                ClientState.getInstance().sendSlotAction(mode, (byte) 0);
                return;
            }
            case 1:
            {
                ClientState.getInstance().sendSlotAction(mode, (byte) 1);
                return;
            }
        }
    }

    public final void draw(Graphics g)
    {
        Game.resetGraphics(g);
        int py = y + dialogHeight / 2;
        int px = x + dialogWidth / 2;

        // Effects are painted before the slot icons, so they appear behind them.
        Assets.drawPanel(g, x, y, dialogWidth, dialogHeight);

        if (active)
        {
            for (int i = 0; i < effects.size(); i++)
            {
                BattleScene e = (BattleScene)effects.get(i);
                e.paint(g);
            }
        }


        // slot row layout: 0 id, 1 frame count, 2-3 offset, 4 anchor, 5 required count, 6-7 label offset
        for (int slot = slots.length - 1; slot >= 0; slot--)
        {
            Frame frame = ResourceCache.get(slots[slot][0],ResourceCache.itemIcons,(short)9000);
            if (frame != null && frame.image != null)
            {
                // Active boards draw only rows with a negative required count; inactive boards
                // draw only rows with a zero or positive count.
                if (active && slots[slot][5] < 0)
                {
                    // The cell height is the image height divided by the frame count: 96 pixels
                    // with 4 frames gives 24-pixel cells.
                    int w = frame.height / slots[slot][1];

                    // Animated row: the cell cycles with the global frame counter, so with 4
                    // frames tick 9 shows cell 1.
                    g.drawRegion(frame.image.handle, 0, (Game.tick % slots[slot][1]) * w, frame.width, w, 0,
                            px + slots[slot][2], py + slots[slot][3],
                            slots[slot][4]);
                }
                else if (!active && slots[slot][5] >= 0)
                {
                    // Rows with more than two frames animate. One- or two-frame rows are static,
                    // and two-frame rows switch to cell 1 when the count is exactly met.
                    if (slots[slot][1] > 2)
                    {
                        int w = frame.height / slots[slot][1];

                        g.drawRegion(frame.image.handle, 0, (Game.tick % slots[slot][1]) * w, frame.width, w, 0,
                                px + slots[slot][2], py + slots[slot][3],
                                slots[slot][4]);
                    }
                    else
                    {
                        int w = frame.height / slots[slot][1];
                        int cell = 0;

                        if (slots[slot][1] == 2 && hits[slot] == slots[slot][5])
                        {
                            cell = 1;
                        }

                        g.drawRegion(frame.image.handle, 0, cell * w, frame.width, w, 0,
                                px + slots[slot][2], py + slots[slot][3],
                                slots[slot][4]);


                        // A label such as "1/3" appears only when more than one item is required
                        // and the count is not yet met.
                        if (slots[slot][5] > 1 && hits[slot] < slots[slot][5])
                        {
                            Fonts.normal.drawString(g, hits[slot] + "/" + slots[slot][5],
                                    px + slots[slot][2] + slots[slot][6],
                                    py + slots[slot][3] + slots[slot][7],
                                    2);

                        }
                    }
                }

            }
        }

        if (active)
        {
            Frame chain = ResourceCache.get((short) 192, ResourceCache.effectSprites, (short) 24000);

            if (chain != null && chain.image != null)
            {
                int w = chain.height / 2;
                // Two-cell sprite flipping every two ticks: tick 0-1 shows cell 0, 2-3 cell
                // 1; drawn once on each side of the centre.
                g.drawRegion(chain.image.handle, 0, ((Game.tick / 2) % 2) * w, chain.width, w, 0, px - 71, py - 58, Graphics.HCENTER | Graphics.VCENTER);
                g.drawRegion(chain.image.handle, 0, ((Game.tick / 2) % 2) * w, chain.width, w, 0, px + 70, py - 58, Graphics.HCENTER | Graphics.VCENTER);
            }
        }


        Game.resetGraphics(g);
        if (controls != null)
        {
            for (int i = 0; i < controls.size(); i++)
            {
                Button btn = (Button) controls.get(i);
                btn.draw(g, btn.x, btn.y);
            }
        }


        // Buttons are drawn first; the base class overlay is drawn on top.
        super.drawOverlay(g);
    }

    public final void update()
    {
        super.update();

        // Every sixth tick while active, spawns Rand.nextInt(5) droplet effects at random points
        // inset 50 pixels from the dialog's left and right edges.
        if (active && Game.tick % 6 == 0)
        {
            int droplets = Rand.nextInt(5);
            for (int i = 0; i < droplets; i++)
            {
                int tx = Rand.between(x + 50, x + dialogWidth - 50);
                // The vertical range is bounded with dialogHeight, so it stays within the dialog's
                // height.
                int ty = Rand.between(y + 50, y + dialogHeight - 50);


                effects.add(new BattleScene((short) 169, (byte) 0, tx, ty, (byte) 0));
            }
        }

        for (int i = 0; i < effects.size(); i++)
        {
            Scene2 effect = (BattleScene) effects.get(i);
            effect.update();
            if (effect.finished)
            {
                effects.remove(effect);
                i--;
            }
        }

    }

    /**
     * Each reported value is spread over matching slots in order, capped at each slot's
     * requirement. For example, slots needing 2 and 3 of id 7 with a report of 4 get 2 and 2.
     * values is decremented in place.
     */
    public final void setCounts(short[] types, byte[] values)
    {
        // Every report starts from empty slots, so a slot whose item is no longer reported holds
        // 0; an empty report deactivates.
        hits = new byte[slots.length];
        if (types.length == 0)
        {
            active = false;
            return;
        }


        for (int h = 0; h < types.length; h++)
        {
            for (int i = 0; i < slots.length; i++)
            {
                if (slots[i][0] == types[h])
                {
                    if (values[h] > slots[i][5])
                    {
                        hits[i] = (byte) slots[i][5];
                    }
                    else
                    {
                        hits[i] = values[h];
                    }
                    values[h] -= hits[i];


                    // Once a value is used up, later slots with this id are not touched and stay
                    // at 0.
                    if (values[h] == 0)
                    {
                        break;
                    }
                }
            }
        }

        // the board becomes active once every slot holds its required count
        boolean allFilled = true;
        for (int i = 0; i < slots.length; i++)
        {
            if (hits[i] < slots[i][5])
            {
                allFilled = false;
                break;
            }
        }


        active = allFilled;
    }

    public static void clears()
    {
    }

}
