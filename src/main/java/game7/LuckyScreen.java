/*
 * Runs a lucky-wheel screen: a panel with a spinning wheel, a count of one held item, three spin
 * buttons and a close button. The buttons send spin requests through DataRegistry. update advances
 * effects and then the state machine in advanceAnimation, which moves from 1 (launch effect) to 2
 * (items vanish), 3 (spinning), 4 (prize dialog) and back to 0. This class never enters state 1
 * itself, only leaves it. draw reads state, tick, animFrame, visibleCount and spinOffset. Button
 * input is accepted only in state 0.
 */
package game7;

public class LuckyScreen extends BaseScreen {
    /**
     * Static fields are reset by clears and, except images and instance, by cinitclone.
     */
    public static LuckyScreen instance;
    protected int centerY;
    protected int labelX;
    protected int labelY;
    protected int rowHeight;
    public int tick;
    /**
     * Per-tick frame tables of 0s and 1s, indexed by animFrame. Each table's length is the clamp
     * that advanceAnimation applies to animFrame in its state. This one selects the hub sprite row
     * in state 2.
     */
    protected int[] sprite1Map;
    /**
     * Selects the wheel sprite column in state 3.
     */
    protected int[] spinFrames;
    /**
     * Selects the glow sprite row in state 3.
     */
    protected int[] glowFrames;
    /**
     * In state 1, 0 launches the effect from the middle button; any other value launches it from
     * the last button.
     */
    public int pickSlot;
    public static ObjectList wheelItems;
    public static boolean heroStale;
    public MenuItem2[] prizes;
    public int state;
    protected Sprite smallIcon;
    protected Sprite bigIconA;
    protected Sprite bigIconB;
    /**
     * Index into buttons of the key-focused button; -1 in touch mode, so the fire key never
     * activates anything there.
     */
    protected int selected;
    /**
     * Number of wheel items, counted from the start of wheelItems, that are hidden; state 2 raises
     * it so items disappear one by one.
     */
    private int visibleCount;
    /**
     * Cached inventory item whose quantity getHeroX reports; it is rescanned when null or when
     * heroStale is set.
     */
    private Item hero;
    public ObjectList buttons = new ObjectList();
    public ObjectList effects = new ObjectList("LuckyScreen.vecEff");
    protected int panelX;
    protected int panelY;
    protected int panelWidth;
    protected int panelHeight;
    protected int animFrame;
    protected int centerX;
    /**
     * Index in wheelItems of the item shown at the wheel center while spinning.
     */
    protected int spinOffset;
    protected BulletinEntry closeButton;
    protected BulletinEntry middleButton;
    private BulletinEntry lastButton;
    private BulletinEntry hitButton;
    public static ImageLoader[] images;

    static {
        Static.regClass(60);
        cinitclone();
    }

    public static void cinitclone() {
        wheelItems = null;
        heroStale = false;
    }

    /**
     * Fills the frame tables and derives the layout from a 260×215 panel. For example, rowHeight =
     * (215 − 25) / 5 + 5 = 43, labelY = panelY + 58 and centerY = panelY + 119. loadImages must
     * run before the buttons are placed, because the icons passed to place come from it.
     */
    public LuckyScreen() {
        int[] sprite1 = new int[38];
        sprite1[5] = 1;
        sprite1[6] = 1;
        sprite1[12] = 1;
        sprite1[13] = 1;
        sprite1[17] = 1;
        sprite1[18] = 1;
        sprite1[19] = 1;
        sprite1[22] = 1;
        sprite1[23] = 1;
        this.sprite1Map = sprite1;
        int[] spin = new int[139];
        spin[3] = 1;
        spin[4] = 1;
        spin[5] = 1;
        spin[8] = 1;
        spin[9] = 1;
        spin[12] = 1;
        spin[13] = 1;
        spin[16] = 1;
        spin[17] = 1;
        spin[20] = 1;
        spin[21] = 1;
        spin[24] = 1;
        spin[25] = 1;
        spin[29] = 1;
        spin[31] = 1;
        spin[33] = 1;
        spin[35] = 1;
        spin[37] = 1;
        spin[39] = 1;
        spin[41] = 1;
        spin[43] = 1;
        spin[45] = 1;
        spin[47] = 1;
        spin[49] = 1;
        spin[51] = 1;
        spin[53] = 1;
        spin[55] = 1;
        spin[57] = 1;
        spin[59] = 1;
        spin[61] = 1;
        spin[63] = 1;
        spin[65] = 1;
        spin[67] = 1;
        spin[69] = 1;
        spin[71] = 1;
        spin[73] = 1;
        spin[75] = 1;
        spin[77] = 1;
        spin[79] = 1;
        spin[81] = 1;
        spin[83] = 1;
        spin[85] = 1;
        spin[87] = 1;
        spin[89] = 1;
        spin[91] = 1;
        spin[93] = 1;
        spin[95] = 1;
        spin[97] = 1;
        spin[99] = 1;
        spin[101] = 1;
        spin[103] = 1;
        spin[105] = 1;
        spin[107] = 1;
        spin[109] = 1;
        spin[111] = 1;
        spin[113] = 1;
        spin[115] = 1;
        spin[117] = 1;
        spin[119] = 1;
        spin[121] = 1;
        spin[123] = 1;
        spin[125] = 1;
        spin[127] = 1;
        spin[129] = 1;
        spin[131] = 1;
        spin[133] = 1;
        spin[135] = 1;
        spin[137] = 1;
        this.spinFrames = spin;
        int[] glow = new int[186];
        glow[3] = 1;
        glow[4] = 1;
        glow[5] = 1;
        glow[8] = 1;
        glow[9] = 1;
        glow[12] = 1;
        glow[13] = 1;
        glow[16] = 1;
        glow[17] = 1;
        glow[20] = 1;
        glow[21] = 1;
        glow[24] = 1;
        glow[25] = 1;
        glow[28] = 1;
        glow[29] = 1;
        glow[32] = 1;
        glow[33] = 1;
        glow[36] = 1;
        glow[37] = 1;
        glow[40] = 1;
        glow[41] = 1;
        glow[44] = 1;
        glow[45] = 1;
        glow[48] = 1;
        glow[49] = 1;
        glow[52] = 1;
        glow[53] = 1;
        glow[56] = 1;
        glow[57] = 1;
        glow[60] = 1;
        glow[61] = 1;
        glow[64] = 1;
        glow[65] = 1;
        glow[68] = 1;
        glow[69] = 1;
        glow[72] = 1;
        glow[73] = 1;
        glow[76] = 1;
        glow[77] = 1;
        glow[80] = 1;
        glow[81] = 1;
        glow[84] = 1;
        glow[85] = 1;
        glow[88] = 1;
        glow[89] = 1;
        glow[92] = 1;
        glow[93] = 1;
        glow[96] = 1;
        glow[97] = 1;
        glow[100] = 1;
        glow[101] = 1;
        glow[104] = 1;
        glow[105] = 1;
        glow[108] = 1;
        glow[109] = 1;
        glow[112] = 1;
        glow[113] = 1;
        glow[116] = 1;
        glow[117] = 1;
        glow[120] = 1;
        glow[121] = 1;
        glow[124] = 1;
        glow[125] = 1;
        glow[128] = 1;
        glow[129] = 1;
        glow[132] = 1;
        glow[133] = 1;
        glow[136] = 1;
        glow[137] = 1;
        glow[140] = 1;
        glow[141] = 1;
        glow[144] = 1;
        glow[145] = 1;
        glow[148] = 1;
        glow[149] = 1;
        glow[152] = 1;
        glow[153] = 1;
        glow[156] = 1;
        glow[157] = 1;
        glow[160] = 1;
        glow[161] = 1;
        glow[164] = 1;
        glow[165] = 1;
        glow[168] = 1;
        glow[169] = 1;
        glow[172] = 1;
        glow[173] = 1;
        glow[176] = 1;
        glow[177] = 1;
        glow[180] = 1;
        glow[181] = 1;
        glow[184] = 1;
        glow[185] = 1;
        this.glowFrames = glow;
        this.selected = -1;
        this.spinOffset = 0;
        this.visibleCount = 0;
        this.state = 0;
        this.panelWidth = 260;
        this.panelHeight = 215;
        this.panelX = Config2.centerX - this.panelWidth / 2;
        this.panelY = Config2.centerY - this.panelHeight / 2;
        this.centerX = this.panelX + 100;
        this.centerY = this.panelY + this.panelHeight / 2 + 12;
        this.rowHeight = (this.panelHeight - 25) / 5 + 5;
        this.labelX = this.panelX + this.panelWidth - 40;
        this.labelY = this.panelY + 15 + this.rowHeight;
        this.loadImages();
        this.closeButton = new BulletinEntry(Strings.close, -1, this);
        this.hitButton = new BulletinEntry("", 1, this);
        // The middle and last buttons share action 2 and differ only by their third argument,
        // which handleAction forwards as the spin value.
        this.middleButton = new BulletinEntry("", 2, 1, this);
        this.lastButton = new BulletinEntry("", 2, 2, this);
        this.hitButton.place(this.labelX, this.labelY + this.rowHeight + 5, this.smallIcon, "");
        this.middleButton.place(this.labelX, this.labelY + this.rowHeight * 2, this.bigIconA, "");
        this.lastButton.place(this.labelX, this.labelY + this.rowHeight * 3, this.bigIconB, "");
        this.buttons = new ObjectList();
        this.buttons.add(this.hitButton);
        this.buttons.add(this.middleButton);
        this.buttons.add(this.lastButton);
        this.buttons.add(this.closeButton);
        if (Client.touchScreen) {
            int closeX;
            // The touch close icon is clamped so it stays at least 9 px inside the right screen
            // edge.
            if ((closeX = this.panelX + this.panelWidth - 13) > Config2.screenWidth - 9) {
                closeX = Config2.screenWidth - 9;
            }

            this.closeButton.place(closeX, this.panelY + 13, Layout.closeIcon, "");
        } else {
            // In key mode, focus starts on the middle button (index 1), matching selected.
            Assets.styleButton(this.closeButton, 2);
            this.keyCloseButton = this.closeButton;
            this.selected = 1;
            this.middleButton.focused = true;
        }

        this.refreshState();
        this.prizes = null;
    }

    /**
     * Action -1 either steps the sub-screen back to its own sub-screen or closes this screen.
     * Action 1 always requests spin kind 4, and action 2 requests the button's value.
     */
    public void handleAction(int action, int value) {
        switch (action) {
            case -1:
                if (this.subScreen != null) {
                    this.subScreen.switchTo(this.subScreen.subScreen);
                } else {
                    Client.screenManager.closeCurrent();
                }
                break;
            case 1:
                DataRegistry.getInstance().sendLuckySpin((byte) 4);
                break;
            case 2:
                DataRegistry.getInstance().sendLuckySpin((byte) value);
        }

    }

    public final void refreshState() {
        for (int i = 0; i < Player.inventory3.size(); ++i) {
            Item item;
            if ((item = (Item) Player.inventory3.get(i)).category == 4 && item.templateId == 0) {
                return;
            }
        }

    }

    /**
     * wheelItems must be non-null here. The trig results are in thousandths, hence the divide by
     * 1000. For example, item 2 is at 90° on the 66 px outer ring. Later items sit 32 px out (<<
     * 5) at 30 + i × 60 degrees.
     */
    public void layoutWheelItems() {
        // the first eight items sit on the outer ring, the rest on an inner ring
        for (int i = 0; i < wheelItems.size(); ++i) {
            Item item = (Item) wheelItems.get(i);
            if (i < 8) {
                item.iconX = this.centerX + RandomUtil.cos(RandomUtil.toAngle(i * 360 / 8)) * 66 / 1000;
                item.iconY = this.centerY + RandomUtil.sin(RandomUtil.toAngle(i * 360 / 8)) * 66 / 1000;
            } else {
                item.iconX = this.centerX + 1 + (RandomUtil.cos(RandomUtil.toAngle(30 + i * 360 / 6)) << 5) / 1000;
                item.iconY = this.centerY + (RandomUtil.sin(RandomUtil.toAngle(30 + i * 360 / 6)) << 5) / 1000;
            }
        }

    }

    /**
     * The sub-screen is painted first, so the dimming and this panel cover it.
     */
    public void draw(Graphics g) {
        if (this.subScreen != null) {
            this.subScreen.draw(g);
        }

        Client.dimScreen(g);
        if (!Client.hidePanel) {
            Assets.drawPanelFrame(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        }

        this.drawWheel(g);
        for (int i = 0; i < this.buttons.size(); ++i) {
            BulletinEntry button;
            (button = (BulletinEntry) this.buttons.get(i)).paint(g, button.posX, button.posY);
        }

        this.drawEffects(g, 0);
    }

    /**
     * If images is null it is loaded and nothing is drawn for this frame.
     */
    public void drawWheel(Graphics g) {
        if (images == null) {
            this.loadImages();
        } else {
            g.drawImage(images[5], this.labelX, this.labelY, 3);
            // The number under the label comes from getHeroX, so it may rescan the inventory while
            // drawing.
            Assets.drawNumber(g, (new StringBuffer()).append(this.getHeroX()).toString(), this.labelX, this.labelY + 12, 2, 5);
            if (this.state == 3 && wheelItems != null) {
                // While spinning, three items are drawn around spinOffset, with indices wrapping.
                // For example, with 10 items and spinOffset 0, indices 9, 0 and 1 are drawn at y
                // +14, 0 and −14.
                for (int offset = -1; offset < 2; ++offset) {
                    int itemIndex = this.spinOffset + offset;
                    int count = wheelItems.size();
                    if (itemIndex < 0) {
                        itemIndex = count + itemIndex;
                    } else if (itemIndex >= count) {
                        itemIndex -= count;
                    }

                    Item item;
                    (item = (Item) wheelItems.get(itemIndex)).drawIcon(g, this.centerX, this.centerY - offset * 14, 24, 0, (byte) 0);
                }
            }

            int spinFrame = 0;
            int glowFrame = 0;
            if (this.state == 3) {
                spinFrame = this.spinFrames[this.animFrame];
                glowFrame = this.glowFrames[this.animFrame];
            }

            // The wheel is one 95×190 half, drawn once normally and once with transform 2 (the
            // mirror in MIDP's drawRegion) to form the right half.
            g.drawRegion(images[0], spinFrame * 95, 0, 95, 190, 0, this.centerX - 94, this.centerY - 94, 0);
            g.drawRegion(images[0], spinFrame * 95, 0, 95, 190, 2, this.centerX, this.centerY - 94, 0);
            g.drawRegion(images[1], 0, glowFrame * 99, 99, 99, 0, this.centerX, this.centerY, 3);
            if (this.state == 1 || this.state == 0) {
                g.drawRegion(images[3], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
            } else if (this.state == 2) {
                int wheelY = this.centerY;
                // During state 2 the hub animates from sprite1Map until tick 23, then shows a
                // two-layer image offset by 1 px.
                if (this.tick <= 23) {
                    g.drawRegion(images[2], 0, this.sprite1Map[this.animFrame] * 33, 33, 33, 0, this.centerX, wheelY, 3);
                } else {
                    g.drawRegion(images[4], 0, 33, 33, 33, 0, this.centerX, this.centerY + 1, 3);
                    g.drawRegion(images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
                }
            } else {
                g.drawRegion(images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
            }

            // In states 0–2, every item from visibleCount onward is shown at the position set by
            // layoutWheelItems, so wheelItems must be non-null in these states.
            if (this.state == 2 || this.state == 0 || this.state == 1) {
                for (int i = 0; i < wheelItems.size(); ++i) {
                    Item item = (Item) wheelItems.get(i);
                    if (i >= this.visibleCount) {
                        item.drawIcon(g, item.iconX, item.iconY, 24, 0, (byte) 0);
                    }
                }
            }

        }
    }

    /**
     * The index argument is overwritten by the loop. Effects with layer −1 or higher are painted;
     * lower layers are skipped.
     */
    public final void drawEffects(Graphics g, int index) {
        for (index = 0; index < this.effects.size(); ++index) {
            BaseScene effect;
            if ((effect = (BaseScene) this.effects.get(index)).layer > -1) {
                effect.paintEffect(g);
            } else if (effect.layer == -1) {
                effect.paintEffect(g);
            }
        }

    }

    /**
     * The six shared wheel images are loaded once into the static array, while the three button
     * icons are per instance. smallIcon also serves as the loaded-once check for bigIconA and
     * bigIconB.
     */
    public void loadImages() {
        if (images == null) {
            images = new ImageLoader[6];

            for (int i = 0; i < images.length; ++i) {
                images[i] = ImageLoader.load((new StringBuffer("/interface/lucky")).append(i).append(".png").toString());
            }
        }

        if (this.smallIcon == null) {
            this.smallIcon = new Sprite(ImageLoader.load("/interface/lucky8.png"), 37, 27);
            this.bigIconA = new Sprite(ImageLoader.load("/interface/lucky6.png"), 40, 42);
            this.bigIconB = new Sprite(ImageLoader.load("/interface/lucky7.png"), 40, 42);
        }

    }

    /**
     * Order per tick: sub-screen, then effects (finished ones are removed and the index steps
     * back), then the state machine.
     */
    public final void update() {
        if (this.subScreen != null) {
            this.subScreen.update();
        }

        for (int i = 0; i < this.effects.size(); ++i) {
            BaseScene effect;
            (effect = (BaseScene) this.effects.get(i)).advance();
            if (effect.finished) {
                this.effects.remove(effect);
                --i;
            }
        }

        this.advanceAnimation();
    }

    /**
     * tick counts updates within the current state; each transition resets it, sometimes to a
     * negative value that acts as a pause.
     */
    public void advanceAnimation() {
        ++this.tick;
        if (this.state == 1) {
            // At tick 5, effect 78 flies from the chosen button to just off the wheel center.
            if (this.tick == 5) {
                if (this.pickSlot == 0) {
                    this.effects.add(GameScreen.createEffect((short) 78, 1, this.middleButton.posX, this.middleButton.posY, this.centerX - 5, this.centerY - 5));
                } else {
                    this.effects.add(GameScreen.createEffect((short) 78, 2, this.lastButton.posX, this.lastButton.posY, this.centerX - 5, this.centerY - 5));
                }
            }

            // At tick 33 the reveal starts. tick −10 gives a ten-update pause before animFrame and
            // visibleCount begin to move.
            if (this.tick == 33) {
                this.state = 2;
                this.tick = -10;
                this.animFrame = 0;
                this.effects.add(GameScreen.createEffect((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
                this.visibleCount = 0;
            }

            // Same transition for a state-1 entry whose tick has already passed 33, so the state
            // cannot get stuck.
            if (this.tick >= 100) {
                this.state = 2;
                this.tick = -10;
                this.animFrame = 0;
                this.effects.add(GameScreen.createEffect((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
                this.visibleCount = 0;
                return;
            }
        } else if (this.state == 2) {
            if (this.tick >= 0) {
                ++this.animFrame;
            }

            if (this.animFrame >= this.sprite1Map.length) {
                this.animFrame = this.sprite1Map.length - 1;
            }

            // After tick 30, spinning starts with a five-update pause; tick becomes −5, so the
            // hiding step below is skipped on this update.
            if (this.tick >= 30) {
                this.state = 3;
                this.tick = -5;
                this.animFrame = 0;
            }

            // Items hide at ticks 0 and 5, then at 6, 9, 12 and 15, then at every even tick from
            // 16 to 28: 13 in total before state 3.
            if (this.tick >= 0) {
                int previousCount = this.visibleCount;
                if (this.tick < 6) {
                    if (this.tick % 5 == 0) {
                        ++this.visibleCount;
                    }
                } else if (this.tick < 16) {
                    if (this.tick % 3 == 0) {
                        ++this.visibleCount;
                    }
                } else if (this.tick % 2 == 0) {
                    ++this.visibleCount;
                }

                if (this.visibleCount != previousCount) {
                    return;
                }
            }
        } else if (this.state == 3) {
            // spinOffset advances every other client tick and wraps to 0 at the item count.
            if (Client.tickCounter % 2 == 0) {
                ++this.spinOffset;
            }

            if (wheelItems != null && this.spinOffset >= wheelItems.size()) {
                this.spinOffset = 0;
            }

            if (this.tick >= 0) {
                ++this.animFrame;
            }

            if (this.animFrame >= this.spinFrames.length) {
                this.animFrame = this.spinFrames.length - 1;
            }

            // Spinning lasts 105 updates (tick −5 to 100) before the prize state.
            if (this.tick >= 100) {
                this.state = 4;
                this.tick = 0;
                return;
            }
        } else if (this.state == 4) {
            // A new prize dialog is built and shown on every update in state 4, including the one
            // that returns to state 0 at tick 5. It uses prizes as last set by setPrizes.
            this.visibleCount = 0;
            if (this.tick >= 5) {
                this.state = 0;
                this.tick = 0;
            }

            MenuState dialog;
            (dialog = new MenuState()).setup((byte) 20, Strings.luckyResultTitle, "", this.prizes, (short) -1);
            Client.showMenu(dialog);
        }

    }

    /**
     * Keys 1 and 3 move selected within 0–2, so the close button at index 3 is never key-selected.
     * Key 5 activates the selected button only in state 0.
     */
    public final void handleInput() {
        int moved = 0;
        if (Client.isKeyPressed(1)) {
            if (this.selected > 0) {
                --this.selected;
            }

            Client.clearKey(1);
            moved = 1;
        } else if (Client.isKeyPressed(3)) {
            if (this.selected < 2) {
                ++this.selected;
            }

            Client.clearKey(3);
            moved = 1;
        }

        BulletinEntry button;
        if (Client.keyStates[5] && this.selected != -1 && this.state == 0) {
            Client.releaseKey(5);
            (button = (BulletinEntry) this.buttons.get(this.selected)).activate();
        }

        // Focus flags are refreshed only after a move, so the initial focus set in the constructor
        // stays until then.
        if (moved != 0) {
            for (int i = 0; i < this.buttons.size(); ++i) {
                button = (BulletinEntry) this.buttons.get(i);
                if (i == this.selected) {
                    button.focused = true;
                } else {
                    button.focused = false;
                }
            }
        }

        super.handleInput();
    }

    /**
     * Outside state 0, neither the buttons nor the base class receive touches, which locks the
     * screen during an animation.
     */
    public final void handleTouch() {
        if (this.state == 0) {
            if (this.buttons != null) {
                for (int i = 0; i < this.buttons.size(); ++i) {
                    BulletinEntry button;
                    (button = (BulletinEntry) this.buttons.get(i)).updateTouch();
                }
            }

            super.handleTouch();
        }

    }

    /**
     * Looks for the first inventory3 item with category 4 and template 232 and returns its
     * quantity, or 0 if there is none. When nothing is found the cache stays null, so each call
     * scans again.
     */
    public int getHeroX() {
        if (this.hero == null || heroStale) {
            this.hero = null;
            heroStale = false;
            for (int i = 0; i < Player.inventory3.size(); ++i) {
                Item item;
                if ((item = (Item) Player.inventory3.get(i)).category == 4 && item.templateId == 232) {
                    this.hero = item;
                    heroStale = false;
                    break;
                }
            }
        }

        return this.hero != null ? this.hero.quantity : 0;
    }

    /**
     * The stored array becomes the item list of every dialog shown in state 4.
     */
    public final void setPrizes(MenuItem2[] prizes) {
        this.prizes = null;
        this.prizes = prizes;
    }

    /**
     * images becomes null, so the next loadImages or drawWheel reloads the shared images.
     */
    public static void clears() {
        instance = null;
        images = null;
        wheelItems = null;
        heroStale = false;
    }
}
