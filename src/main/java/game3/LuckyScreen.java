/*
 * Runs the lucky wheel dialog. The constructor lays out a centered 260x215 panel, the wheel, and a
 * column of three spin buttons plus a close button. onAction turns button presses into
 * Battle.spinLucky calls. Each update advances the effects and then advanceAnimation, which walks
 * states 1 to 4 using actionCount and frame; drawWheel reads the same fields to pick images, hide
 * seats and show the turning ring. The static seats list and images array are shared by all
 * instances and reset by clears(), and state 4 opens the stored prizes in an OptionMenu.
 */
package game3;

// Lucky wheel screen: shows the wheel, the jackpot count and the spin buttons
public class LuckyScreen extends GameAssets {

    // The three action buttons and the close button
    public ObjectList buttons = new ObjectList();
    // Running effect animations
    public ObjectList effects = new ObjectList("LuckyScreen.vecEff");
    // Panel bounds
    protected int panelX;
    protected int panelY;
    protected int panelW;
    protected int panelH;
    // Index of the selected button, -1 for none
    protected int selectedButton = -1;
    // Frame index into the current frame table
    protected int frame;
    // Wheel center
    protected int centerX;
    protected int centerY;
    // Position of the jackpot counter and the button column
    protected int infoX;
    protected int infoY;
    // Vertical spacing of the button column
    protected int dist;
    // Seat shown in the middle while the wheel turns
    protected int ringOffset = 0;
    // Ticks in the current phase
    public int actionCount;
    // Selects the start effect: 0 from spinDoubleBtn, otherwise from infoBtn
    public int actionMode;
    // Animation phase: 0 idle, 1 to 4 spin stages
    public int state;

    /**
     * The action ids given to these Button constructors (-1, 1, 2 and 2) pick the branch taken in
     * onAction.
     */
    protected Button closeBtn;
    private Button spinSingleBtn;
    protected Button spinDoubleBtn;
    private Button infoBtn;

    // Wheel images
    public static ResourceLoader[] images;
    // Button images
    protected Sprite symbolImage;
    protected Sprite spinImage;
    protected Sprite lightImage;

    // Frame tables for the wheel animations
    protected int[] symbolFrames;
    /**
     * lightFrames and spinFrames are both indexed by frame during state 3. advanceAnimation clamps
     * frame only to lightFrames.length - 1 (138), which also stays inside spinFrames (186
     * entries).
     */
    protected int[] lightFrames;
    protected int[] spinFrames;

    // Items placed on the wheel
    public static ObjectList seats;
    // Number of seats already hidden while the wheel fills up
    private int litCount;
    // Inventory item holding the jackpot count
    private Item jackpotSlot;
    // When true, the jackpot item is looked up again
    public static boolean jackpotStale;
    // Prizes shown in the menu after the spin
    public MenuOption[] prizes;

    static {
        // Class loading resets seats and jackpotStale through cinitclone, the same statics that
        // clears() resets.
        Static.regClass(60);
        cinitclone();
    }

    public static void cinitclone() {
        seats = null;
        jackpotStale = false;
    }

    public LuckyScreen() {
        // Every entry in these tables is 0 or 1, and drawWheel multiplies it by a cell size to
        // pick one of two image cells for the current frame.
        int[] symbolTable = new int[38];
        symbolTable[5] = 1;
        symbolTable[6] = 1;
        symbolTable[12] = 1;
        symbolTable[13] = 1;
        symbolTable[17] = 1;
        symbolTable[18] = 1;
        symbolTable[19] = 1;
        symbolTable[22] = 1;
        symbolTable[23] = 1;
        this.symbolFrames = symbolTable;
        int[] lightTable = new int[139];
        lightTable[3] = 1;
        lightTable[4] = 1;
        lightTable[5] = 1;
        lightTable[8] = 1;
        lightTable[9] = 1;
        lightTable[12] = 1;
        lightTable[13] = 1;
        lightTable[16] = 1;
        lightTable[17] = 1;
        lightTable[20] = 1;
        lightTable[21] = 1;
        lightTable[24] = 1;
        lightTable[25] = 1;
        lightTable[29] = 1;
        lightTable[31] = 1;
        lightTable[33] = 1;
        lightTable[35] = 1;
        lightTable[37] = 1;
        lightTable[39] = 1;
        lightTable[41] = 1;
        lightTable[43] = 1;
        lightTable[45] = 1;
        lightTable[47] = 1;
        lightTable[49] = 1;
        lightTable[51] = 1;
        lightTable[53] = 1;
        lightTable[55] = 1;
        lightTable[57] = 1;
        lightTable[59] = 1;
        lightTable[61] = 1;
        lightTable[63] = 1;
        lightTable[65] = 1;
        lightTable[67] = 1;
        lightTable[69] = 1;
        lightTable[71] = 1;
        lightTable[73] = 1;
        lightTable[75] = 1;
        lightTable[77] = 1;
        lightTable[79] = 1;
        lightTable[81] = 1;
        lightTable[83] = 1;
        lightTable[85] = 1;
        lightTable[87] = 1;
        lightTable[89] = 1;
        lightTable[91] = 1;
        lightTable[93] = 1;
        lightTable[95] = 1;
        lightTable[97] = 1;
        lightTable[99] = 1;
        lightTable[101] = 1;
        lightTable[103] = 1;
        lightTable[105] = 1;
        lightTable[107] = 1;
        lightTable[109] = 1;
        lightTable[111] = 1;
        lightTable[113] = 1;
        lightTable[115] = 1;
        lightTable[117] = 1;
        lightTable[119] = 1;
        lightTable[121] = 1;
        lightTable[123] = 1;
        lightTable[125] = 1;
        lightTable[127] = 1;
        lightTable[129] = 1;
        lightTable[131] = 1;
        lightTable[133] = 1;
        lightTable[135] = 1;
        lightTable[137] = 1;
        this.lightFrames = lightTable;
        int[] spinTable = new int[186];
        spinTable[3] = 1;
        spinTable[4] = 1;
        spinTable[5] = 1;
        spinTable[8] = 1;
        spinTable[9] = 1;
        spinTable[12] = 1;
        spinTable[13] = 1;
        spinTable[16] = 1;
        spinTable[17] = 1;
        spinTable[20] = 1;
        spinTable[21] = 1;
        spinTable[24] = 1;
        spinTable[25] = 1;
        spinTable[28] = 1;
        spinTable[29] = 1;
        spinTable[32] = 1;
        spinTable[33] = 1;
        spinTable[36] = 1;
        spinTable[37] = 1;
        spinTable[40] = 1;
        spinTable[41] = 1;
        spinTable[44] = 1;
        spinTable[45] = 1;
        spinTable[48] = 1;
        spinTable[49] = 1;
        spinTable[52] = 1;
        spinTable[53] = 1;
        spinTable[56] = 1;
        spinTable[57] = 1;
        spinTable[60] = 1;
        spinTable[61] = 1;
        spinTable[64] = 1;
        spinTable[65] = 1;
        spinTable[68] = 1;
        spinTable[69] = 1;
        spinTable[72] = 1;
        spinTable[73] = 1;
        spinTable[76] = 1;
        spinTable[77] = 1;
        spinTable[80] = 1;
        spinTable[81] = 1;
        spinTable[84] = 1;
        spinTable[85] = 1;
        spinTable[88] = 1;
        spinTable[89] = 1;
        spinTable[92] = 1;
        spinTable[93] = 1;
        spinTable[96] = 1;
        spinTable[97] = 1;
        spinTable[100] = 1;
        spinTable[101] = 1;
        spinTable[104] = 1;
        spinTable[105] = 1;
        spinTable[108] = 1;
        spinTable[109] = 1;
        spinTable[112] = 1;
        spinTable[113] = 1;
        spinTable[116] = 1;
        spinTable[117] = 1;
        spinTable[120] = 1;
        spinTable[121] = 1;
        spinTable[124] = 1;
        spinTable[125] = 1;
        spinTable[128] = 1;
        spinTable[129] = 1;
        spinTable[132] = 1;
        spinTable[133] = 1;
        spinTable[136] = 1;
        spinTable[137] = 1;
        spinTable[140] = 1;
        spinTable[141] = 1;
        spinTable[144] = 1;
        spinTable[145] = 1;
        spinTable[148] = 1;
        spinTable[149] = 1;
        spinTable[152] = 1;
        spinTable[153] = 1;
        spinTable[156] = 1;
        spinTable[157] = 1;
        spinTable[160] = 1;
        spinTable[161] = 1;
        spinTable[164] = 1;
        spinTable[165] = 1;
        spinTable[168] = 1;
        spinTable[169] = 1;
        spinTable[172] = 1;
        spinTable[173] = 1;
        spinTable[176] = 1;
        spinTable[177] = 1;
        spinTable[180] = 1;
        spinTable[181] = 1;
        spinTable[184] = 1;
        spinTable[185] = 1;
        this.spinFrames = spinTable;
        this.litCount = 0;
        this.state = 0;
        this.panelW = 260;
        this.panelH = 215;
        // With the 260x215 panel: centerX = panelX + 100, centerY = panelY + 107 + 12 = panelY +
        // 119, dist = 190 / 5 + 5 = 43, infoX = panelX + 220 and infoY = panelY + 58.
        this.panelX = Layout.screenCenterX - this.panelW / 2;
        this.panelY = Layout.screenCenterY - this.panelH / 2;
        this.centerX = this.panelX + 100;
        this.centerY = this.panelY + this.panelH / 2 + 12;
        this.dist = (this.panelH - 25) / 5 + 5;
        this.infoX = this.panelX + this.panelW - 40;
        this.infoY = this.panelY + 15 + this.dist;
        // Images must load before the buttons are placed, because the three sprites passed to
        // place() are created in loadImages.
        this.loadImages();
        this.closeBtn = new Button(Strings.close, -1, this);
        this.spinSingleBtn = new Button("", 1, this);
        this.spinDoubleBtn = new Button("", 2, 1, this);
        this.infoBtn = new Button("", 2, 2, this);
        // Buttons sit below the jackpot counter at infoY: single at +48, double at +86 (dist <<
        // 1), info at +129.
        this.spinSingleBtn.place(this.infoX, this.infoY + this.dist + 5, this.symbolImage, "");
        this.spinDoubleBtn.place(this.infoX, this.infoY + (this.dist << 1), this.spinImage, "");
        this.infoBtn.place(this.infoX, this.infoY + this.dist * 3, this.lightImage, "");
        // This order fixes the indices handleInput uses: 0 single, 1 double, 2 info, 3 close.
        this.buttons = new ObjectList();
        this.buttons.addElement(this.spinSingleBtn);
        this.buttons.addElement(this.spinDoubleBtn);
        this.buttons.addElement(this.infoBtn);
        this.buttons.addElement(this.closeBtn);
        if(Game.touchScreen) {
            // keep the close button inside the screen
            int closeX = this.panelX + this.panelW - 13;
            // Example: with a screen width of 240, panelX is -10 and closeX is 237, which is
            // clamped to 231.
            if(closeX > Layout.screenWidth - 9) {
                closeX = Layout.screenWidth - 9;
            }
            this.closeBtn.place(closeX, this.panelY + 13, Actor.closeIcon, "");
        } else {
            // Without touch, the close button becomes the default target, and the key cursor
            // starts on spinDoubleBtn (index 1) to match its focused flag.
            BaseHandler.styleButton(this.closeBtn, 2);
            this.defaultTarget = this.closeBtn;
            this.selectedButton = 1;
            this.spinDoubleBtn.focused = true;
        }
        this.checkCompleted();
        this.prizes = null;
    }

    /**
     * -1 returns to the parent's parent when this screen has a parent, otherwise it reactivates
     * the main screen. 1 spins with argument 4, and 2 forwards value as the spin argument.
     */
    public void onAction(int actionId, int value) {
        switch(actionId) {
        case -1:
            if(this.parent != null) {
                this.parent.switchTo(this.parent.parent);
            } else {
                Game.mainScreen.activate();
            }
            break;
        case 1:
            Battle.getInstance().spinLucky((byte) 4);
            break;
        case 2:
            Battle.getInstance().spinLucky((byte) value);
            break;
        default:
            break;
        }

    }

    public final void checkCompleted() {
        for(int i = 0; i < Player.inventory2.size(); ++i) {
            Item item = (Item) Player.inventory2.elementAt(i);
            if(item.category == 4 && item.itemId == 0) {
                return;
            }
        }
    }

    // First 8 seats on the outer ring, the rest on an inner ring turned by 30 degrees
    public void layoutRing() {
        // The outer ring uses angles i*360/8 (45-degree steps); the rest use 30 + i*60. MathUtil
        // cos/sin results are multiplied by 66, or by 32 via << 5, and then divided by 1000.
        // Because inner indices start at 8 with 60-degree steps, seat 8 gets 510 and seat 14 gets
        // 870, which differ by 360, so at most six inner positions are distinct.
        for(int i = 0; i < seats.size(); ++i) {
            Item seat = (Item) seats.elementAt(i);
            if(i < 8) {
                seat.ringX = this.centerX + (MathUtil.cos(MathUtil.wrapAngle(i * 360 / 8)) * 66 / 1000);
                seat.ringY = this.centerY + (MathUtil.sin(MathUtil.wrapAngle(i * 360 / 8)) * 66 / 1000);
            } else {
                seat.ringX = this.centerX + 1 + (MathUtil.cos(MathUtil.wrapAngle(30 + i * 360 / 6)) << 5) / 1000;
                seat.ringY = this.centerY + (MathUtil.sin(MathUtil.wrapAngle(30 + i * 360 / 6)) << 5) / 1000;
            }
        }

    }

    /**
     * The parent is drawn first so this dialog overlays it. The panel box is skipped when
     * Game.noPanel is set, and then the wheel, buttons and effects are layered in that order.
     */
    public void draw(Graphics g) {
        if(this.parent != null) {
            this.parent.draw(g);
        }

        Game.resetGraphics(g);
        if(!Game.noPanel) {
            BaseHandler.drawDialog(g, this.panelX, this.panelY, this.panelW, this.panelH);
        }

        this.drawWheel(g);

        int i;
        Button btnB;
        for(i = 0; i < this.buttons.size(); ++i) {
            btnB = (Button)this.buttons.elementAt(i);
            btnB.paint(g, btnB.posX, btnB.posY);
        }

        this.drawEffects(g, 0);
    }

    public void drawWheel(Graphics g) {
        // When there are no images yet, this loads them and draws nothing this frame, so after
        // clears() the wheel reappears on the following draw.
        if(images == null) {
            this.loadImages();
        } else {
            // images[5] backs the jackpot counter, whose number comes from getJackpot() and is
            // drawn 12 pixels lower.
            g.drawImage(images[5], this.infoX, this.infoY, 3);
            BaseHandler.drawOutlined(g, "" + this.getJackpot(), this.infoX, this.infoY + 12, 2, 5);
            int i;
            int btnFrame;
            int btnFrames;
            // During state 3, three seats are stacked at the center: slot ringOffset + i for i =
            // -1, 0, 1, wrapped by one list length and drawn at centerY - i * 14. With 10 seats
            // and ringOffset 0, slots 9, 0 and 1 appear, with slot 9 lowest.
            if(this.state == 3 && seats != null) {
                // the seat under the pointer and its two neighbours
                i = -1;
                while(true) {
                    if(i >= 2) {
                        break;
                    }

                    int slot = this.ringOffset + i;
                    int count = seats.size();
                    if(slot < 0) {
                        slot = count + slot;
                    } else if(slot >= count) {
                        slot -= count;
                    }

                    Item entity = (Item) seats.elementAt(slot);
                    entity.drawIcon(g, this.centerX, this.centerY - i * 14, 24, 0, (byte) 0);
                    ++i;
                }
            }

            // Outside state 3 both cells stay 0. In state 3, lightFrames picks the 95-pixel column
            // of images[0] and spinFrames picks the 99-pixel row of images[1].
            btnFrame = 0;
            btnFrames = 0;
            if(this.state == 3) {
                btnFrame = this.lightFrames[this.frame];
                btnFrames = this.spinFrames[this.frame];
            }

            // The 95x190 cell is drawn twice: once at centerX - 94, and once starting at centerX
            // with transform 2.
            g.drawRegion(images[0], btnFrame * 95, 0, 95, 190, 0, this.centerX - 94, this.centerY - 94, 0);
            g.drawRegion(images[0], btnFrame * 95, 0, 95, 190, 2, this.centerX, this.centerY - 94, 0);
            g.drawRegion(images[1], 0, btnFrames * 99, 99, 99, 0, this.centerX, this.centerY, 3);
            // The center image is images[3] in states 0 and 1. In state 2 it is images[2] animated
            // by symbolFrames while actionCount <= 23, then both rows of images[4]. In states 3
            // and 4 it is the top row of images[4].
            if(this.state != 1 && this.state != 0) {
                if(this.state == 2) {
                    i = this.centerY;
                    if(this.actionCount <= 23) {
                        g.drawRegion(images[2], 0, this.symbolFrames[this.frame] * 33, 33, 33, 0, this.centerX, i, 3);
                    } else {
                        g.drawRegion(images[4], 0, 33, 33, 33, 0, this.centerX, this.centerY + 1, 3);
                        g.drawRegion(images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
                    }
                } else {
                    g.drawRegion(images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
                }
            } else {
                g.drawRegion(images[3], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
            }

            // Seats with an index below litCount are left out, which is how state 2 empties the
            // ring.
            if(this.state == 2 || this.state == 0 || this.state == 1) {
                for(i = 0; i < seats.size(); ++i) {
                    Item seat = (Item) seats.elementAt(i);
                    if(i >= this.litCount) {
                        seat.drawIcon(g, seat.ringX, seat.ringY, 24, 0, (byte) 0);
                    }
                }

            }
        }
    }

    /**
     * Draws every effect whose x is -1 or greater; effects with a smaller x are skipped but stay
     * in the list.
     */
    public final void drawEffects(Graphics g, int unused) {
        for(int i = 0; i < this.effects.size(); ++i) {
            AnimationData effect = (AnimationData) this.effects.elementAt(i);
            if(effect.x > -1) {
                effect.draw(g);
            } else if(effect.x == -1) {
                effect.draw(g);
            }
        }

    }

    /**
     * The six wheel images are shared statically and loaded once. The three button sprites belong
     * to each instance, are created together, and are checked only through symbolImage.
     */
    public void loadImages() {
        if(images == null) {
            images = new ResourceLoader[6];

            for(int i = 0; i < images.length; ++i) {
                images[i] = ResourceLoader.load("/interface/lucky" + i + ".png");
            }
        }

        if(this.symbolImage == null) {
            this.symbolImage = new Sprite(ResourceLoader.load("/interface/lucky8.png"), 37, 27);
            this.spinImage = new Sprite(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
            this.lightImage = new Sprite(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
        }

    }

    /**
     * The parent updates first. Finished effects are removed in place, and i is stepped back so
     * the element shifted into the freed index is not skipped.
     */
    public final void update() {
        int i;
        AnimationData effect;
        if(this.parent != null) {
            this.parent.update();
        }

        for(i = 0; i < this.effects.size(); ++i) {
            effect = (AnimationData)this.effects.elementAt(i);
            effect.update();
            if(effect.finished) {
                this.effects.removeElement(effect);
                --i;
            }
        }

        this.advanceAnimation();
    }

    /**
     * Each call raises actionCount by one and runs the current phase. In state 1, tick 5 launches
     * an effect from spinDoubleBtn (actionMode 0, type 1) or infoBtn (type 2) toward the center,
     * and tick 33 enters state 2 with actionCount -10. The >= 100 check also moves on if state 1
     * began with actionCount already past 33.
     */
    public void advanceAnimation() {
        ++this.actionCount;
        int i;
        OptionMenu menu;
        if(this.state == 1) {
            if(this.actionCount == 5) {
                if(this.actionMode == 0) {
                    this.effects.addElement(GameScreen.createEffect((short) 78, 1, this.spinDoubleBtn.posX, this.spinDoubleBtn.posY, this.centerX - 5, this.centerY - 5));
                } else {
                    this.effects.addElement(GameScreen.createEffect((short) 78, 2, this.infoBtn.posX, this.infoBtn.posY, this.centerX - 5, this.centerY - 5));
                }
            }

            if(this.actionCount == 33) {
                this.state = 2;
                this.actionCount = -10;
                this.frame = 0;
                this.effects.addElement(GameScreen.createEffect((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
                this.litCount = 0;
            }

            if(this.actionCount >= 100) {
                this.state = 2;
                this.actionCount = -10;
                this.frame = 0;
                this.effects.addElement(GameScreen.createEffect((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
                this.litCount = 0;
            }
        } else if(this.state == 2) {
            // frame advances only once actionCount reaches 0, which gives the ten-tick hold set
            // when entering state 2, and it is clamped to the last symbolFrames entry.
            if(this.actionCount >= 0) {
                ++this.frame;
            }

            if(this.frame >= this.symbolFrames.length) {
                this.frame = this.symbolFrames.length - 1;
            }

            // State 3 starts with actionCount -5, so its frames hold for five ticks. This check
            // runs before the seat hiding below, so tick 30 hides no seat.
            if(this.actionCount >= 30) {
                this.state = 3;
                this.actionCount = -5;
                this.frame = 0;
            }

            // Seats hidden by actionCount: ticks 0 and 5 (every 5th), then 6, 9, 12 and 15 (every
            // 3rd), then the even ticks 16 to 28. That makes 13 seats in total by the time state 3
            // starts.
            if(this.actionCount >= 0) {
                // seats disappear slowly at first, then faster
                i = this.litCount;
                if(this.actionCount < 6) {
                    if(this.actionCount % 5 == 0) {
                        ++this.litCount;
                    }
                } else if(this.actionCount < 16) {
                    if(this.actionCount % 3 == 0) {
                        ++this.litCount;
                    }
                } else if(this.actionCount % 2 == 0) {
                    ++this.litCount;
                }

                if(this.litCount != i) {
                    return;
                }
            }
        } else if(this.state == 3) {
            // ringOffset moves one seat every other game tick and wraps to 0 at the seat count.
            // frame reaches 101 when actionCount hits 100, below the 138 clamp.
            if(Game.tickCount % 2 == 0) {
                ++this.ringOffset;
            }

            if(seats != null && this.ringOffset >= seats.size()) {
                this.ringOffset = 0;
            }

            if(this.actionCount >= 0) {
                ++this.frame;
            }

            if(this.frame >= this.lightFrames.length) {
                this.frame = this.lightFrames.length - 1;
            }

            if(this.actionCount >= 100) {
                this.state = 4;
                this.actionCount = 0;
            }
        } else if(this.state == 4) {
            // Clearing litCount shows the full ring again. After 5 ticks in this state the wheel
            // returns to idle state 0, and meanwhile an OptionMenu titled Strings.luckyReward is
            // built from prizes and opened.
            this.litCount = 0;
            if(this.actionCount >= 5) {
                this.state = 0;
                this.actionCount = 0;
            }

            menu = new OptionMenu();

            menu.setup((byte) 20, Strings.luckyReward, "", this.prizes, (short) -1);
            // show the prize menu
            Game.openMenu(menu);
        }

    }

    /**
     * Keys 1 and 3 move selectedButton within 0 to 2, so keys reach the three spin buttons but not
     * close (index 3), which is the default target instead. From -1, key 3 goes to 0 and key 1
     * leaves it. Key 5 activates the selected button, focus flags are rewritten only after a move,
     * and then the base handler runs.
     */
    public final void handleInput() {
        boolean moved = false;
        if(Game.isKeyDown(1)) {
            if(this.selectedButton > 0) {
                this.selectedButton = this.selectedButton - 1;
            }

            Game.clearKey(1);
            moved = true;
        } else if(Game.isKeyDown(3)) {
            if(this.selectedButton < 2) {
                this.selectedButton = this.selectedButton + 1;
            }

            Game.clearKey(3);
            moved = true;
        }

        if(Game.keys[5] && this.selectedButton != -1) {
            Game.releaseKey(5);
            Button pressed = (Button)this.buttons.elementAt(this.selectedButton);
            pressed.activate();
        }

        if(moved) {
            for(int i = 0; i < this.buttons.size(); ++i) {
                Button btn = (Button)this.buttons.elementAt(i);
                if(i == this.selectedButton) {
                    btn.focused = true;
                } else {
                    btn.focused = false;
                }
            }
        }

        super.handleInput();
    }

    // Touch input only while the wheel is idle
    public final void handleTouch() {
        // While the wheel spins, the base class touch handling is skipped as well.
        if(this.state == 0) {
            if(this.buttons != null) {
                for(int i = 0; i < this.buttons.size(); ++i) {
                    Button btn = (Button)this.buttons.elementAt(i);
                    btn.checkTouch();
                }
            }

            super.handleTouch();
        }
    }

    /**
     * Caches the first inventory2 item with category 4 and itemId 232 and returns its amount, or 0
     * if there is none. The scan reruns while the cache is null or jackpotStale is set, and the
     * flag is cleared only on a match, so a missing item keeps the scan running on every call.
     */
    public int getJackpot() {
        if(this.jackpotSlot == null || jackpotStale) {
            for(int i = 0; i < Player.inventory2.size(); ++i) {
                Item item = (Item) Player.inventory2.elementAt(i);
                if(item.category == 4 && item.itemId == 232) {
                    this.jackpotSlot = item;
                    jackpotStale = false;
                    break;
                }
            }
        }

        return this.jackpotSlot != null ? this.jackpotSlot.amount : 0;
    }

    public final void setPrizes(MenuOption[] prizes) {
        this.prizes = null;
        this.prizes = prizes;
    }

    /**
     * Drops the shared instance, images and seats. The next drawWheel call reloads the images
     * through loadImages.
     */
    public static void clears() {
        instance = null;
        images = null;
        seats = null;
        jackpotStale = false;
    }

    public static LuckyScreen instance;
}
