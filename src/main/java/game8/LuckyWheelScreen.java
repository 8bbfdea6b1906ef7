/*
 * Runs a prize wheel dialog. The constructor centers a panel on the display, loads the shared
 * wheel artwork and builds a close button and two choice buttons. onCommand sends the chosen
 * option over the network and reverses the spin direction. Each frame, update moves through a
 * state machine (1, 2, 3, 4, 5, 0) that steps wheelOffset with advanceSelection until it reaches
 * selectedIndex, and paint and paintWheel draw the layers for the current state. setCollected must
 * run before any spin, because advanceSelection reads collected without a null check; selectPrize
 * supplies the target slot and starts the sequence.
 */
package game8;

public final class LuckyWheelScreen extends LuckyScreen
{

    public LuckyWheelScreen()
    {
        selectedIndex = -1;
        forward = false;
        title = "";
        remaining = 0;
        // The height is clamped so the panel never exceeds the screen; a smaller height also
        // shrinks lineHeight below.
        width = 280;
        height = 230;
        if(height > Display.screenHeight)
            height = Display.screenHeight;
        left = Display.screenCenterX - width / 2;
        top = Display.screenCenterY - height / 2;
        // The wheel hub sits 110 px right of the panel's left edge and 6 px below its middle; for
        // example, left=100 gives centerX=210.
        centerX = left + 110;
        centerY = (top + height / 2) + 6;
        // With the default height of 230 this is 205/5+5 = 46.
        lineHeight = (height - 25) / 5 + 5;
        textX = (left + width) - 50;
        // The counter column is 50 px in from the right edge, and textY is one lineHeight below
        // top+22; with top=0 and lineHeight 46 that is 68.
        textY = (top + 22) + lineHeight;
        loadImages();
        spinButton = new Button(Strings.close, -1, this);
        firstSlot = new Button("", 1, 4, this);
        betButton = new Button("", 1, 3, this);
        // With lineHeight 46, firstSlot sits 76 px below the counter and betButton 117 px below
        // it.
        firstSlot.setup(textX, textY + lineHeight + 30, image8, "");
        betButton.setup(textX, textY + (lineHeight << 1) + 25, image6, "");
        buttons = new ObjectList();
        buttons.addElement(firstSlot);
        buttons.addElement(betButton);
        buttons.addElement(spinButton);
        // In touch mode the close button becomes an icon in the top-right corner, with x clamped
        // to screenWidth-9 so it stays on screen. In key mode it is styled instead, takes focus,
        // and betButton is made active.
        if(Game.touchMode)
        {
            int x = (left + width) - 13;
            if(x > Display.screenWidth - 9)
                x = Display.screenWidth - 9;
            spinButton.setup(x, top + 13, MissionView.closeIcon, "");
        }
        else
        {
            Art.styleButton(spinButton, 2);
            focusedButton = spinButton;
            selected = 1;
            betButton.active = true;
        }
        checkReady();
        results = null;
        forward = false;
    }

    /**
     * Command -1 comes from the close button: it pops one sub-screen level if a sub-screen is
     * open, otherwise it goes back through the manager. Command 1 comes from the choice buttons:
     * value 4 records choice 4 and any other value records 3, and every press reverses the spin
     * direction.
     */
    public final void onCommand(int command, int value)
    {
        switch(command)
        {
        case -1: 
            if(subScreen != null)
                subScreen.setSubScreen(subScreen.subScreen);
            else
                Game.manager.goBack();
            break;

        case 1:
            Network.getInstance().sendLuckyChoice((byte)value);
            forward = !forward;
            if(value == 4)
            {
                choice = 4;
                break;
            }
            choice = 3;
            break;
        }
    }

    public final void layoutItems()
    {
        // The first 16 items sit on an outer ring of radius 66 at (i*360)/16 degrees, using
        // integer division, so i=1 gives 22. The sin and cos results are scaled by 1000, and the
        // division brings them back to pixels. Later items go on an inner ring of radius 32 (<<5)
        // at 30+(i*360)/6 degrees; for i=16 that is 990 before wrapAngle.
        for(int i = 0; i < LuckyScreen.sharedItems.size(); i++)
        {
            Item item = (Item)LuckyScreen.sharedItems.elementAt(i);
            if(i < 16)
            {
                item.screenX = centerX + (MathUtil.cos(MathUtil.wrapAngle((i * 360) / 16)) * 66) / 1000;
                item.screenY = centerY + (MathUtil.sin(MathUtil.wrapAngle((i * 360) / 16)) * 66) / 1000;
            } else
            {
                item.screenX = (centerX + 1) + (MathUtil.cos(MathUtil.wrapAngle(30 + (i * 360) / 6)) << 5) / 1000;
                item.screenY = centerY + (MathUtil.sin(MathUtil.wrapAngle(30 + (i * 360) / 6)) << 5) / 1000;
            }
        }

    }

    public final void loadImages()
    {
        // The six lucky0..lucky5 images are static, so they are loaded once for every instance.
        // The three frame images belong to the instance and are loaded together whenever image8 is
        // null.
        if(LuckyScreen.images == null)
        {
            LuckyScreen.images = new GameImage[6];
            for(int i = 0; i < LuckyScreen.images.length; i++)
                LuckyScreen.images[i] = GameImage.load((new StringBuffer("/interface/lucky")).append(i).append(".png").toString());

        }
        if(image8 == null)
        {
            image8 = new FrameImage(GameImage.load("/interface/oc_sen.png"), 28, 27);
            image6 = new FrameImage(GameImage.load("/interface/lucky6.png"), 40, 42);
            image7 = new FrameImage(GameImage.load("/interface/lucky7.png"), 40, 42);
        }
    }

    public final void paint(GraphicsContext g)
    {
        // The sub-screen is painted first, then the background, panel, title, wheel, buttons,
        // status and effects are drawn on top of it.
        if(subScreen != null)
            subScreen.paint(g);
        Game.drawBackground(g);
        if(!Game.noFrame)
            Art.drawPanel(g, left, top, width, height, 0);
        Hud.font.drawString(g, title, Display.screenCenterX, top - 20, 2);
        paintWheel(g);
        for(int i = 0; i < buttons.size(); i++)
        {
            Button button = (Button)buttons.elementAt(i);
            button.paint(g, button.x, button.y);
        }

        MissionView.drawStatus(g, Display.screenWidth - 78, 4 + GameScreen.topOffset, false);
        drawEffects(g, 0);
    }

    public final void paintWheel(GraphicsContext g)
    {
        // When the shared images are missing, they are loaded and this frame draws nothing,
        // because every later step indexes the images array.
        if(LuckyScreen.images == null)
        {
            loadImages();
            return;
        }
        // The cursor bitmap is fetched lazily; while getIcon returns null it is retried on every
        // frame.
        if(cursorImage == null)
        {
            Icon icon = Sound.getIcon((short)800, Sound.defaultGroup, (short)23000);
            if(icon != null)
                cursorImage = icon.image;
        }
        if(cursorImage != null)
            g.drawImage(cursorImage, textX, textY, 3);
        Art.drawNumber(g, (new StringBuffer()).append(getLuckyX()).toString(), textX + 1, textY + 13, 2, 5);
        // In states 3 and 4 the previous, current and next items are stacked 14 px apart at the
        // hub, with indices wrapped. For example, with 22 items and wheelOffset 0 it draws items
        // 21, 0 and 1, and item 21 is drawn 14 px lower.
        if((state == 3 || state == 4) && LuckyScreen.sharedItems != null)
        {
            for(int i = -1; i < 2; i++)
            {
                int pos = wheelOffset + i;
                int count = LuckyScreen.sharedItems.size();
                if(pos < 0)
                    pos = count + pos;
                else
                if(pos >= count)
                    pos -= count;
                Item item = (Item)LuckyScreen.sharedItems.elementAt(pos);
                item.draw(g, centerX, centerY - i * 14, 24, 0, (byte)0);
            }

        }
        // The panel and hub animate only in state 5, using reelIndex into reelSymbols and
        // reelFrames; every other state uses frame 0.
        int panelFrame = 0;
        int hubFrame = 0;
        if(state == 5)
        {
            panelFrame = reelSymbols[reelIndex];
            hubFrame = reelFrames[reelIndex];
        }
        g.drawRegion(LuckyScreen.images[0], panelFrame * 95, 0, 95, 190, 0, centerX - 94, centerY - 94, 0);
        // The same 95x190 strip is drawn a second time at centerX with transform 2 to form the
        // other half of the wheel.
        g.drawRegion(LuckyScreen.images[0], panelFrame * 95, 0, 95, 190, 2, centerX, centerY - 94, 0);
        g.drawRegion(LuckyScreen.images[1], 0, hubFrame * 99, 99, 99, 0, centerX, centerY, 3);
        // In states 0 and 1 the hub shows one cap frame. In state 2 it shows the reelWeights
        // animation until timer passes 23, and then two layered cap frames.
        if(state == 1 || state == 0)
        {
            g.drawRegion(LuckyScreen.images[4], 0, 33, 33, 33, 0, centerX, centerY, 3);
        } else
        if(state == 2)
        {
            if(timer > 23)
            {
                g.drawRegion(LuckyScreen.images[4], 0, 33, 33, 33, 0, centerX, centerY + 1, 3);
                g.drawRegion(LuckyScreen.images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
            } else
            {
                g.drawRegion(LuckyScreen.images[2], 0, reelWeights[reelIndex] * 33, 33, 33, 0, centerX, centerY, 3);
            }
        } else
        {
            g.drawRegion(LuckyScreen.images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
        }
        // Outside state 5 the ring is drawn: odd outer slots get a dot, the slot at wheelOffset
        // gets the marker, and won slots show images[3] instead of their item. While collected is
        // still null, every item is drawn.
        if(state != 5)
        {
            for(int i = 0; i < LuckyScreen.sharedItems.size(); i++)
            {
                Item item = (Item)LuckyScreen.sharedItems.elementAt(i);
                if(i < 16 && i % 2 != 0)
                    Art.wheelDot.drawFrame(0, item.screenX, item.screenY, 0, 3, g);
                if(i == wheelOffset)
                {
                    if(markerImage == null)
                    {
                        Icon icon = Sound.getIcon((short)801, Sound.defaultGroup, (short)23000);
                        if(icon != null)
                            markerImage = icon.image;
                    }
                    if(markerImage != null)
                        g.drawRegion(markerImage, 0, 0, 27, 27, 0, item.screenX, item.screenY, 3);
                }
                if(collected != null && collected[i] == 1)
                    g.drawRegion(LuckyScreen.images[3], 0, 0, 33, 33, 0, item.screenX, item.screenY, 3);
                else
                    item.draw(g, item.screenX, item.screenY, 24, 0, (byte)0);
            }

        }
        // In state 5 the marker is drawn only on even reelIndex values, so it blinks, and the item
        // at wheelOffset is drawn at the hub.
        if(state == 5)
        {
            g.drawRegion(LuckyScreen.images[2], 0, reelWeights[reelIndex] * 33, 33, 33, 0, centerX, centerY, 3);
            if(reelIndex % 2 == 0)
            {
                if(markerImage == null)
                {
                    Icon icon = Sound.getIcon((short)801, Sound.defaultGroup, (short)23000);
                    if(icon != null)
                        markerImage = icon.image;
                }
                if(markerImage != null)
                    g.drawImage(markerImage, centerX, centerY, 3);
            }
            Item item = (Item)LuckyScreen.sharedItems.elementAt(wheelOffset);
            item.draw(g, centerX, centerY, 24, 0, (byte)0);
        }
    }

    // States: 1 bet placed, 2 reel start, 3 fast spin, 4 slowing down, 5 prize shown, 0 idle
    public final void update()
    {
        // timer counts update calls. A state change resets it, sometimes to a negative value so
        // the next phase starts after a delay.
        timer++;
        if(state == 1)
        {
            // When no prizes remain, the sequence skips to the slowing phase at timer 20, which
            // stops as soon as the highlight is on selectedIndex.
            if(remaining < 1)
            {
                state = 4;
                timer = 20;
                return;
            }
            // At tick 5 an effect flies from the chosen button to the hub.
            if(timer == 5)
                if(choice == 4)
                    screenManager.addElement(GameScreen.createEffect((short)78, 1, firstSlot.x, firstSlot.y, centerX - 5, centerY - 5));
                else
                    screenManager.addElement(GameScreen.createEffect((short)78, 2, betButton.x, betButton.y, centerX - 5, centerY - 5));
            // Setting timer to -10 holds reelIndex still for 10 ticks, because state 2 advances it
            // only from timer 0.
            if(timer == 33)
            {
                state = 2;
                timer = -10;
                reelIndex = 0;
                screenManager.addElement(GameScreen.createEffect((short)53, 0, centerX, centerY, centerX, centerY));
            }
            if(timer >= 100)
            {
                state = 2;
                timer = -10;
                reelIndex = 0;
                screenManager.addElement(GameScreen.createEffect((short)53, 0, centerX, centerY, centerX, centerY));
            }
        } else
        if(state == 2)
        {
            // reelIndex advances once per tick and is clamped to the last reelWeights index. At
            // tick 30, a 5-tick delay is set before the fast spin starts.
            if(timer >= 0)
                reelIndex++;
            if(reelIndex >= reelWeights.length)
                reelIndex = reelWeights.length - 1;
            if(timer >= 30)
            {
                state = 3;
                timer = -5;
                reelIndex = 0;
            }
        } else
        if(state == 3)
        {
            if(timer >= 0)
            {
                // The spin speeds up: a step every 6 ticks below 12, every 4 below 20, then every
                // 3. That gives steps at ticks 0, 6, 12, 16, 21, 24 and so on.
                int reel = 0;
                if(timer < 12)
                {
                    if(timer % 6 == 0)
                        advanceSelection();
                } else
                if(timer < 20)
                {
                    if(timer % 4 == 0)
                        advanceSelection();
                } else
                if(timer % 3 == 0)
                    advanceSelection();
            }
            if(timer >= 100)
            {
                state = 4;
                timer = 0;
            }
        } else
        if(state == 4)
        {
            if(timer >= 0)
            {
                // The slowdown steps at ticks 0, 4 and 8, then every 6 ticks. It stops once the
                // timer is past 15 and the highlight reaches selectedIndex. advanceSelection skips
                // won slots, so selectedIndex must still be uncollected to be reached.
                int reel = 0;
                if(timer < 10)
                {
                    if(timer % 4 == 0)
                        advanceSelection();
                } else
                if(timer % 6 == 0)
                    advanceSelection();
            }
            if(timer > 15 && wheelOffset == selectedIndex)
            {
                Item item = (Item)LuckyScreen.sharedItems.elementAt(selectedIndex);
                screenManager.addElement(GameScreen.createEffect((short)53, 0, item.screenX, item.screenY, item.screenX, item.screenY));
                state = 5;
                screenManager.addElement(GameScreen.createEffect((short)78, 1, item.screenX, item.screenY, centerX, centerY));
                timer = 0;
            }
            if(reelIndex % 15 == 0);
        } else
        if(state == 5)
        {
            // In the prize phase reelIndex advances every 4 ticks and is clamped. An effect fires
            // at tick 24, the item count floats up at 34, and at 70 the slot is marked as won and
            // the highlight moves off it if prizes remain.
            if(timer >= 0 && timer % 4 == 0)
                reelIndex++;
            if(reelIndex >= reelSymbols.length)
                reelIndex = reelSymbols.length - 1;
            if(timer == 24)
                screenManager.addElement(GameScreen.createEffect((short)53, 0, centerX, centerY, centerX, centerY));
            if(timer == 34)
            {
                Item item = (Item)LuckyScreen.sharedItems.elementAt(selectedIndex);
                Icon icon = item.getIcon();
                if(icon != null && icon.image != null)
                {
                    // A frameSize of -1 makes the code call icon.load() before the FrameImage is
                    // built from that size.
                    if(icon.frameSize == -1)
                        icon.load();
                    addFloatingText((new StringBuffer(" x ")).append(Hud2.formatNumber(item.count)).toString(), centerX, centerY, (byte)3, new FrameImage(icon.image, icon.frameSize), 0);
                }
            }
            if(timer == 70)
            {
                state = 0;
                timer = 0;
                if(selectedIndex >= 0 && selectedIndex < collected.length)
                    collected[selectedIndex] = 1;
                if(remaining > 0)
                    advanceSelection();
            }
        }
        // This keeps wheelOffset within the item list after any change in this frame.
        if(LuckyScreen.sharedItems != null)
        {
            if(wheelOffset >= LuckyScreen.sharedItems.size())
                wheelOffset = 0;
            if(wheelOffset < 0)
                wheelOffset = LuckyScreen.sharedItems.size() - 1;
        }
    }

    /**
     * The array is kept as given, and each 0 entry adds to remaining without resetting it first;
     * for example, [1,0,0] raises remaining by 2.
     */
    public final void setCollected(byte data[])
    {
        collected = data;
        for(int i = 0; i < collected.length; i++)
            if(collected[i] == 0)
                remaining++;

    }

    /**
     * Repeating the current target does nothing. A new index uses up one remaining prize and
     * restarts the sequence at state 1 with timer 0.
     */
    public final void selectPrize(byte index)
    {
        if(selectedIndex == index)
        {
            return;
        } else
        {
            selectedIndex = index;
            remaining--;
            state = 1;
            timer = 0;
            return;
        }
    }

    public final void addFloatingText(String text, int x, int y, byte align, FrameImage image, int time)
    {
        FloatingText ft = new FloatingText(text, x, y, align, image, time);
        // The text is inserted at the index that findInsertIndex returns, or appended when that
        // index equals the list size.
        int currentAnim = GameScreen.findInsertIndex(screenManager);
        if(currentAnim == screenManager.size())
            screenManager.addElement(ft);
        else
            screenManager.insertElementAt(ft, currentAnim);
    }

    // Moves the highlight around the wheel, skipping prizes already won.
    private void advanceSelection()
    {
        do
        {
            wheelOffset += forward ? 1 : -1;
            if(wheelOffset >= LuckyScreen.sharedItems.size())
                wheelOffset = 0;
            if(wheelOffset < 0)
                wheelOffset = LuckyScreen.sharedItems.size() - 1;
        } while(collected[wheelOffset] == 1);
    }

    /**
     * The first inventory item with category 4 and typeId 441 is cached, and the scan repeats when
     * nothing is cached or luckyDirty is set. If no such item exists, the result is 0 and the scan
     * runs again on the next call.
     */
    public final int getLuckyX()
    {
        if(ownerSprite == null || LuckyScreen.luckyDirty)
        {
            ownerSprite = null;
            LuckyScreen.luckyDirty = false;
            for(int i = 0; i < Player.inventory.size(); i++)
            {
                Item item = (Item)Player.inventory.elementAt(i);
                if(item.category == 4 && item.typeId == 441)
                {
                    ownerSprite = item;
                    LuckyScreen.luckyDirty = false;
                    break;
                }
            }

        }
        if(ownerSprite != null)
            return ownerSprite.quantity;
        else
            return 0;
    }

    static 
    {
        Static.regClass(96);
        cinitclone();
    }

    public static void cinitclone()
    {
    }

    /**
     * Clearing the static bitmaps makes paintWheel fetch them again.
     */
    public static void clears()
    {
        instance4 = null;
        markerImage = null;
        cursorImage = null;
    }

    private static GameImage markerImage;
    private static GameImage cursorImage;
    /**
     * Holds one byte per wheel slot, indexed like sharedItems, where 1 marks a won slot.
     */
    private byte collected[];
    public String title;
    /**
     * Counts the slots not yet won; setCollected raises it and selectPrize lowers it.
     */
    private int remaining;
    private Button firstSlot;
    private byte selectedIndex;
    /**
     * Sets the step direction in advanceSelection: +1 when true, -1 when false.
     */
    private boolean forward;
    private Item ownerSprite;
    public static LuckyWheelScreen instance4;
}
