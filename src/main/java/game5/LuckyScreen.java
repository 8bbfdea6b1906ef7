/*
 * Drives a lucky-draw wheel screen. The constructor lays out a 260×215 panel with three draw
 * buttons and a close button, and each draw button sends a request through ClientState2. update
 * steps a phase machine held in phase, timer and reelIndex, and drawBoard reads those fields to
 * pick wheel, ball and item frames. From phase 1, advanceAnimation starts an effect, hides the
 * ring balls one by one, scrolls three items past the centre, and in phase 4 returns to idle and
 * opens a dialog built from rewards. images and balls are static, so every instance shares them
 * until clears resets them. Touch is ignored outside phase 0, while handleInput has no phase
 * check.
 */
package game5;

/**
 * 幸运转盘界面
 */
public class LuckyScreen extends Screen3 {
    public static LuckyScreen instance;

    public ObjectList buttons;//参与的按钮列表

    public ObjectList effects;//转盘特效

    protected int panelX;

    protected int panelY;//窗口的位移

    protected int panelWidth;

    protected int panelHeight;//窗口的大小

    protected int selected;//当前选项所在的序号

    //该序号只针对上下键操作选项而言，如果是触摸，则序号是-1

    protected int reelIndex;//转轮动画的帧序号

    protected int centerX;

    protected int centerY;//转盘图像的中心点

    protected int labelX;//幸运值标签图像的中点

    protected int labelY;//幸运值标签图像的起始点

    protected int rowGap;//按钮之间的间隔

    protected int scrollOffset;//滚动显示的小球偏移

    public int timer;//动画播放的计时

    public int luckyIndex;//转盘结果

    public int phase;//转盘动画阶段

    protected Button spinButton;//关闭按钮

    protected Button oneButton;//抽奖按钮

    private Button twoButton;//抽奖按钮

    private Button zeroButton;//抽奖按钮

    protected Animation iconMark;//按钮图标

    protected Animation iconRed;//按钮图标

    protected Animation iconBlue;//按钮图标

    public static ResourceLoader[] images;//相关图像

    /**
     * Frame row per reelIndex for the spinning ball: each entry is 0 or 1 and selects the first or
     * second 33-pixel row of images[2] in phase 2.
     */
    protected int ballFrames[];//小球旋转的帧数

    /**
     * Frame column per reelIndex in phase 3: each entry is 0 or 1 and selects which 95-pixel
     * column of images[0] is drawn.
     */
    protected int bigFrames[];//大转轮旋转的帧数

    /**
     * Frame row per reelIndex in phase 3: each entry is 0 or 1 and selects which 99-pixel row of
     * images[1] is drawn.
     */
    protected int smallFrames[];//小转轮旋转的帧数

    public static ObjectList balls;//转盘上的小球物品

    /**
     * drawBoard skips balls whose index is below this value. advanceAnimation raises it in phase 2
     * and sets it back to 0 in phases 1 and 4.
     */
    private int ballsShown;//已隐藏的小球数量

    /**
     * Cached by getLuckyValue and searched for again whenever it is null or luckyStale is set.
     */
    private Item luckyBall;//幸运球

    public static boolean luckyStale;//幸运值需要刷新

    public DialogOption[] rewards;//抽奖奖品

    static {
        Static.regClass(60);
        cinitclone();
    }

    /**
     * Resets the shared statics. The static initializer runs it once when the class loads.
     */
    public static void cinitclone() {
        balls = null;
        luckyStale = false;
    }

    /**
     * 构造函数
     */
    public LuckyScreen() {
        effects = new ObjectList("LuckyScreen.vecEff");
        selected = -1;
        scrollOffset = 0;
        // The three frame tables share reelIndex. advanceAnimation clamps reelIndex to the ball
        // table (38) in phase 2 and to the big table (139) in phase 3, and smallFrames (186) is
        // read with the same index.
        int i = 38;
        ballFrames = new int[i];
        ballFrames[5] = 1;
        ballFrames[6] = 1;
        ballFrames[12] = 1;
        ballFrames[13] = 1;
        ballFrames[17] = 1;
        ballFrames[18] = 1;
        ballFrames[19] = 1;
        ballFrames[22] = 1;
        ballFrames[23] = 1;
        i = 139;
        bigFrames = new int[i];
        bigFrames[3] = 1;
        bigFrames[4] = 1;
        bigFrames[5] = 1;
        bigFrames[8] = 1;
        bigFrames[9] = 1;
        bigFrames[12] = 1;
        bigFrames[13] = 1;
        bigFrames[16] = 1;
        bigFrames[17] = 1;
        bigFrames[20] = 1;
        bigFrames[21] = 1;
        bigFrames[24] = 1;
        bigFrames[25] = 1;
        bigFrames[29] = 1;
        bigFrames[31] = 1;
        bigFrames[33] = 1;
        bigFrames[35] = 1;
        bigFrames[37] = 1;
        bigFrames[39] = 1;
        bigFrames[41] = 1;
        bigFrames[43] = 1;
        bigFrames[45] = 1;
        bigFrames[47] = 1;
        bigFrames[49] = 1;
        bigFrames[51] = 1;
        bigFrames[53] = 1;
        bigFrames[55] = 1;
        bigFrames[57] = 1;
        bigFrames[59] = 1;
        bigFrames[61] = 1;
        bigFrames[63] = 1;
        bigFrames[65] = 1;
        bigFrames[67] = 1;
        bigFrames[69] = 1;
        bigFrames[71] = 1;
        bigFrames[73] = 1;
        bigFrames[75] = 1;
        bigFrames[77] = 1;
        bigFrames[79] = 1;
        bigFrames[81] = 1;
        bigFrames[83] = 1;
        bigFrames[85] = 1;
        bigFrames[87] = 1;
        bigFrames[89] = 1;
        bigFrames[91] = 1;
        bigFrames[93] = 1;
        bigFrames[95] = 1;
        bigFrames[97] = 1;
        bigFrames[99] = 1;
        bigFrames[101] = 1;
        bigFrames[103] = 1;
        bigFrames[105] = 1;
        bigFrames[107] = 1;
        bigFrames[109] = 1;
        bigFrames[111] = 1;
        bigFrames[113] = 1;
        bigFrames[115] = 1;
        bigFrames[117] = 1;
        bigFrames[119] = 1;
        bigFrames[121] = 1;
        bigFrames[123] = 1;
        bigFrames[125] = 1;
        bigFrames[127] = 1;
        bigFrames[129] = 1;
        bigFrames[131] = 1;
        bigFrames[133] = 1;
        bigFrames[135] = 1;
        bigFrames[137] = 1;
        i = 186;
        smallFrames = new int[i];
        smallFrames[3] = 1;
        smallFrames[4] = 1;
        smallFrames[5] = 1;
        smallFrames[8] = 1;
        smallFrames[9] = 1;
        smallFrames[12] = 1;
        smallFrames[13] = 1;
        smallFrames[16] = 1;
        smallFrames[17] = 1;
        smallFrames[20] = 1;
        smallFrames[21] = 1;
        smallFrames[24] = 1;
        smallFrames[25] = 1;
        smallFrames[28] = 1;
        smallFrames[29] = 1;
        smallFrames[32] = 1;
        smallFrames[33] = 1;
        smallFrames[36] = 1;
        smallFrames[37] = 1;
        smallFrames[40] = 1;
        smallFrames[41] = 1;
        smallFrames[44] = 1;
        smallFrames[45] = 1;
        smallFrames[48] = 1;
        smallFrames[49] = 1;
        smallFrames[52] = 1;
        smallFrames[53] = 1;
        smallFrames[56] = 1;
        smallFrames[57] = 1;
        smallFrames[60] = 1;
        smallFrames[61] = 1;
        smallFrames[64] = 1;
        smallFrames[65] = 1;
        smallFrames[68] = 1;
        smallFrames[69] = 1;
        smallFrames[72] = 1;
        smallFrames[73] = 1;
        smallFrames[76] = 1;
        smallFrames[77] = 1;
        smallFrames[80] = 1;
        smallFrames[81] = 1;
        smallFrames[84] = 1;
        smallFrames[85] = 1;
        smallFrames[88] = 1;
        smallFrames[89] = 1;
        smallFrames[92] = 1;
        smallFrames[93] = 1;
        smallFrames[96] = 1;
        smallFrames[97] = 1;
        smallFrames[100] = 1;
        smallFrames[101] = 1;
        smallFrames[104] = 1;
        smallFrames[105] = 1;
        smallFrames[108] = 1;
        smallFrames[109] = 1;
        smallFrames[112] = 1;
        smallFrames[113] = 1;
        smallFrames[116] = 1;
        smallFrames[117] = 1;
        smallFrames[120] = 1;
        smallFrames[121] = 1;
        smallFrames[124] = 1;
        smallFrames[125] = 1;
        smallFrames[128] = 1;
        smallFrames[129] = 1;
        smallFrames[132] = 1;
        smallFrames[133] = 1;
        smallFrames[136] = 1;
        smallFrames[137] = 1;
        smallFrames[140] = 1;
        smallFrames[141] = 1;
        smallFrames[144] = 1;
        smallFrames[145] = 1;
        smallFrames[148] = 1;
        smallFrames[149] = 1;
        smallFrames[152] = 1;
        smallFrames[153] = 1;
        smallFrames[156] = 1;
        smallFrames[157] = 1;
        smallFrames[160] = 1;
        smallFrames[161] = 1;
        smallFrames[164] = 1;
        smallFrames[165] = 1;
        smallFrames[168] = 1;
        smallFrames[169] = 1;
        smallFrames[172] = 1;
        smallFrames[173] = 1;
        smallFrames[176] = 1;
        smallFrames[177] = 1;
        smallFrames[180] = 1;
        smallFrames[181] = 1;
        smallFrames[184] = 1;
        smallFrames[185] = 1;
        ballsShown = 0;
        phase = 0;
        panelWidth = 260;
        panelHeight = 215;
        // With the fixed panel size, rowGap = (215 - 25) / 5 + 5 = 43. The wheel centre sits at
        // panelX + 100, panelY + 119, and the luck label at panelX + 220, panelY + 58.
        panelX = Display.centerX - panelWidth / 2;
        panelY = Display.centerY - panelHeight / 2;
        centerX = panelX + 100;
        centerY = (panelY + panelHeight / 2) + 12;
        rowGap = (panelHeight - 25) / 5 + 5;
        labelX = (panelX + panelWidth) - 40;
        labelY = panelY + 15 + rowGap;
        loadImages();
        spinButton = new Button(Strings.close, -1, this);
        zeroButton = new Button("", 1, this);
        oneButton = new Button("", 2, 1, this);
        twoButton = new Button("", 2, 2, this);
        // The draw buttons stack under the label at labelY + 48, + 86 and + 129, one, two and
        // three row gaps down, with 5 extra pixels on the first.
        zeroButton.setup(labelX, labelY + rowGap + 5, iconMark, "");
        oneButton.setup(labelX, labelY + (rowGap << 1), iconRed, "");
        twoButton.setup(labelX, labelY + (rowGap * 3), iconBlue, "");
        buttons = new ObjectList();
        buttons.addElement(zeroButton);
        buttons.addElement(oneButton);
        buttons.addElement(twoButton);
        // List order matters because handleInput uses selected as an index into this list. Values
        // 0 to 2 reach the draw buttons, and the close button at 3 is never reached by the up/down
        // keys.
        buttons.addElement(spinButton);
        if (Game.touchMode) {
            int closeX;
            // The close icon goes 13 pixels in from the panel's top-right corner, but never
            // further right than 9 pixels from the screen edge.
            if ((closeX = panelX + panelWidth - 13) > Display.width - 9) {
                closeX = Display.width - 9;
            }
            spinButton.setup(closeX, panelY + 13, Messages.closeIcon, "");
        } else {
            // Without touch, the close button becomes the close soft key and the middle draw
            // button starts highlighted as selected = 1.
            PacketHandlerBase.styleButton(spinButton, 2);
            closeSoftKey = spinButton;
            selected = 1;
            oneButton.selected = true;
        }
        hasPendingBall();
        rewards = null;
    }

    /**
     * 按钮事件响应
     */
    public void onCommand(int cmdId, int userData) {
        // Command -1 switches the parent to its own parent, or activates the main screen when
        // there is no parent. Command 1 sends the fixed value 4, and command 2 sends the button's
        // userData.
        switch (cmdId) {
            default:
                break;
            case -1: //spinButton
                if (parentScreen != null) {
                    parentScreen.switchTo(parentScreen.parentScreen);
                    break;
                } else {
                    Game.mainScreen.activate();
                }
                break;
            case 1: //zeroButton
                ClientState2.getInstance().sendLuckyDraw((byte) 4);
                break;
            case 2: //oneButton, twoButton
                ClientState2.getInstance().sendLuckyDraw((byte) userData);
                break;
        }
    }

    /**
     * 查找待处理的幸运球
     */
    public final void hasPendingBall() {
        for (int i = 0; i < World.items.size(); i++) {
            Item obj = (Item) World.items.elementAt(i);
            if (obj.category == 4) {
                if (obj.templateId == 0) {
                    return;
                }
            }
        }
    }

    /**
     * 使物品排列成圆形：前8个在外圈，其余在内圈
     */
    public void layoutBalls() {
        // cos and sin results are divided by 1000 here. Outer balls sit 66 pixels from the centre
        // in 45-degree steps, so i = 2 lands at 90 degrees. Inner balls sit 32 pixels out (<< 5)
        // at angle 30 + i * 60, one pixel right of centre.
        for (int i = 0; i < balls.size(); i++) {
            Item obj = (Item) balls.elementAt(i);
            if (i < 8) {
                obj.drawX = centerX + (MathUtil.cos(MathUtil.toAngleIndex(0 + i * 360 / 8)) * 66) / 1000;
                obj.drawY = centerY + (MathUtil.sin(MathUtil.toAngleIndex(0 + i * 360 / 8)) * 66) / 1000;
            } else {
                obj.drawX = (centerX + 1) + (MathUtil.cos(MathUtil.toAngleIndex(30 + i * 360 / 6)) << 5) / 1000;
                obj.drawY = centerY + (MathUtil.sin(MathUtil.toAngleIndex(30 + i * 360 / 6)) << 5) / 1000;
            }
        }
    }

    /**
     * 画窗口
     */
    public void draw(Graphics g) {
        // The parent is drawn first so this panel overlays it. Frame, wheel and buttons follow,
        // and effects are drawn last so they sit on top.
        if (parentScreen != null) {
            parentScreen.draw(g);
        }
        Game.resetClip(g);
        if (!Game.hideFrame) {
            PacketHandlerBase.drawScreenFrame(g, panelX, panelY, panelWidth, panelHeight);
        }
        drawBoard(g);
        for (int i = 0; i < buttons.size(); i++) {
            Button button = (Button) buttons.elementAt(i);
            button.draw(g, button.posX, button.posY);
        }
        drawEffects(g, 0);
    }

    //绘制转盘
    public void drawBoard(Graphics g) {
        // If the shared images were cleared, this call only reloads them and skips the wheel; the
        // next draw shows it.
        if (images == null) {
            loadImages();
            return;
        }
        g.drawImage(images[5], labelX, labelY, 3);//标签图片
        PacketHandlerBase.drawValue(g, "" + getLuckyValue(), labelX, labelY + 12, 2, 5);//实际幸运值
        // Phase 3 stacks three items at the centre, 14 pixels apart. i = -1, 0 and 1 pick balls
        // scrollOffset - 1, scrollOffset and scrollOffset + 1, wrapped once. With 10 balls and
        // scrollOffset 0 these are balls 9, 0 and 1, and i = -1 lands lowest at centerY + 14.
        if (phase == 3 && balls != null) {
            int i = -1;
            do {
                if (i >= 2) {
                    break;
                }
                int index = scrollOffset + i;
                int count = balls.size();
                if (index < 0) {
                    index = count + index;
                } else if (index >= count) {
                    index -= count;
                }
                Item item = (Item) balls.elementAt(index);
                item.drawIcon(g, centerX, centerY - i * 14, 24, 0, (byte) 0);
                i++;
            } while (true);
        }
        // Outside phase 3 both reels stay on frame 0.
        int bigFrame = 0;
        int smallFrame = 0;
        if (phase == 3) {
            bigFrame = bigFrames[reelIndex];//大转轮图像，需要剪切
            smallFrame = smallFrames[reelIndex];//小转轮图像
        }
        // The 190-pixel big wheel is stored as a 95-pixel half. The left half is drawn as-is and
        // ends at centerX, and the same region with transform 2 fills the right half starting at
        // centerX.
        g.drawRegion(images[0], bigFrame * 95, 0, 95, 190, 0, centerX - 94, centerY - 94, 0);//左，右边部分
        g.drawRegion(images[0], bigFrame * 95, 0, 95, 190, 2, centerX, centerY - 94, 0);
        g.drawRegion(images[1], 0, smallFrame * 99, 99, 99, 0, centerX, centerY, 3); //小转轮
        if (phase == 1 || phase == 0) {
            g.drawRegion(images[3], 0, 0, 33, 33, 0, centerX, centerY, 3);//中间的小球
        } else if (phase == 2) {//小球旋转
            // Phase 2's timer starts at -10, so the spin frames show until it passes 23. After
            // that, the images[4] pair is drawn, the lower copy first so the second lies over it.
            if (timer <= 23) {
                g.drawRegion(images[2], 0, ballFrames[reelIndex] * 33, 33, 33, 0, centerX, centerY, 3);
            } else {
                g.drawRegion(images[4], 0, 33, 33, 33, 0, centerX, centerY + 1, 3);//小球阴影（上，下）
                g.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
            }
        } else {//旋转结束
            g.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
        }
        // Ring balls appear only outside the phase 3 scroll, and those below ballsShown have
        // already vanished.
        if ((phase == 2 || phase == 0 || phase == 1) && balls != null) {
            for (int i = 0; i < balls.size(); i++) {
                Item item1;
                item1 = (Item) balls.elementAt(i);
                if (i >= ballsShown) {
                    item1.drawIcon(g, item1.drawX, item1.drawY, 24, 0, (byte) 0);//小球
                }
            }
            return;
        }
    }

    /**
     * 绘制特效
     */
    public final void drawEffects(Graphics g, int param) {
        // Effects with x of -1 or more are drawn, and those further left are skipped.
        for (int i = 0; i < effects.size(); i++) {
            ActorBase effect = (ActorBase) effects.elementAt(i);
            if (effect.x > -1) {
                effect.draw(g);
            } else if (effect.x == -1) {
                effect.draw(g);
            }
        }
        return;
    }

    /**
     * 加载转盘相关图像
     */
    public void loadImages() {
        // images is static, so lucky0 to lucky5 load once for all instances. The three button
        // icons are per instance and are reloaded only when iconMark is null.
        if (images == null) {
            images = new ResourceLoader[6];
            for (int i = 0; i < images.length; i++) {
                images[i] = ResourceLoader.load((new StringBuffer())
                        .append("/interface/lucky").append(i).append(".png")
                        .toString());
            }
        }
        if (iconMark == null) {
            iconMark = new Animation(ResourceLoader.load("/interface/lucky8.png"), 37, 27);
            iconRed = new Animation(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
            iconBlue = new Animation(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
        }
    }

    /**
     * 更新窗口
     */
    public final void update() {
        // The parent keeps updating underneath this screen. When a finished effect is removed, i
        // steps back so the element that moves into its slot is not skipped.
        if (parentScreen != null) {
            parentScreen.update();
        }
        for (int i = 0; i < effects.size(); i++) {
            ActorBase effect = (ActorBase) effects.elementAt(i);
            effect.update();
            if (effect.finished) {
                effects.removeElement(effect);
                i--;
            }
        }
        advanceAnimation();
    }

    /**
     * 阶段动画播放
     */
    public void advanceAnimation() {
        // timer counts every tick in every phase, including phase 0. Each phase change resets it,
        // sometimes to a negative value that holds reelIndex still for a few ticks.
        timer++;
        // At timer 5, an effect flies from oneButton (when luckyIndex is 0) or from twoButton to
        // just above-left of the wheel centre. At timer 33, phase 2 begins.
        if (phase == 1) {
            if (timer == 5) {
                if (luckyIndex == 0) {
                    effects.addElement(GameScreen.createTimedEffect((short) 78, 1,
                            oneButton.posX, oneButton.posY, centerX - 5,
                            centerY - 5));
                } else {
                    effects.addElement(GameScreen.createTimedEffect((short) 78, 2,
                            twoButton.posX, twoButton.posY, centerX - 5,
                            centerY - 5));
                }
            }
            if (timer == 33) {
                phase = 2;
                timer = -10;
                reelIndex = 0;
                effects.addElement(GameScreen.createTimedEffect((short) 53, 0,
                        centerX, centerY, centerX, centerY));
                ballsShown = 0;
            }
            // timer keeps counting through phase 0, so phase 1 can begin with timer already past
            // 33, and 33 is then never hit. This branch moves such a run on to phase 2 once timer
            // reaches 100.
            if (timer >= 100) {
                phase = 2;
                timer = -10;
                reelIndex = 0;
                effects.addElement(GameScreen.createTimedEffect((short) 53, 0,
                        centerX, centerY, centerX, centerY));
                ballsShown = 0;
            }
        } else if (phase == 2) {
            // From timer -10, reelIndex rises once per tick from timer 0 on and is reset when
            // phase 3 starts at timer 30. The last drawn value is 30, well inside the 38 ball
            // frames.
            if (timer >= 0) {
                reelIndex++;
            }
            if (reelIndex >= ballFrames.length) {
                reelIndex = ballFrames.length - 1;
            }
            if (timer >= 30) {
                phase = 3;
                timer = -5;
                reelIndex = 0;
            }
            // Balls vanish at timers 0 and 5, then at every third tick from 6 to 15, then at every
            // second tick from 16 to 28, 13 in all. For example, 6 are hidden by timer 15.
            if (timer >= 0) {
                // 小球逐个消失，越往后越快
                int shown = ballsShown;
                if (timer < 6) {
                    if (timer % 5 == 0) {
                        ballsShown++;
                    }
                } else if (timer < 16) {
                    if (timer % 3 == 0) {
                        ballsShown++;
                    }
                } else if (timer % 2 == 0) {
                    ballsShown++;
                }
                if (ballsShown != shown) {
                    return;
                }
            }
        } else if (phase == 3) {
            // scrollOffset moves every second game tick regardless of timer, and wraps to 0 at
            // balls.size().
            if (Game.tickCount % 2 == 0) {
                scrollOffset++;
            }
            if (balls != null && scrollOffset >= balls.size()) {
                scrollOffset = 0;
            }
            // reelIndex counts from timer 0 to 99 and phase 4 starts at 100, so the index stays
            // below the 139 big-frame entries.
            if (timer >= 0) {
                reelIndex++;
            }
            if (reelIndex >= bigFrames.length) {
                reelIndex = bigFrames.length - 1;
            }
            if (timer >= 100) {
                phase = 4;
                timer = 0;
                return;
            }
        } else if (phase == 4) {
            // Phase 4 brings back every ring ball. After 5 ticks it returns to phase 0 and shows a
            // dialog built from rewards, which the constructor leaves null until setRewards runs.
            ballsShown = 0;
            if (timer >= 5) {
                phase = 0;
                timer = 0;
                Dialog2 d = new Dialog2();
                d.setup((byte) 20, Strings.rewardTitle, "", rewards, (short) -1);
                Game.showDialog(d);
            }
            return;
        }
    }

    /**
     * 输入处理
     */
    public final void handleInput() {
        // Keys 1 and 3 move selected within 0 to 2 and are released, so one press moves one step.
        // From -1 (touch mode) only key 3 works, and it goes to 0. Highlights are rewritten only
        // after a move.
        boolean b1 = false;
        // 导航
        if (Game.isKeyDown(1)) {
            if (selected > 0) {
                selected--;
            }
            Game.releaseKey(1);
            b1 = true;
        } else if (Game.isKeyDown(3)) {
            if (selected < 2) {
                selected++;
            }
            Game.releaseKey(3);
            b1 = true;
        }
        // 确定
        if (Game.keyFlags[5] && selected != -1) {
            // Key flag 5 is consumed before the press, so a held flag fires the selected button
            // only once.
            Game.clearKeyFlag(5);
            Button button = (Button) buttons.elementAt(selected);
            button.press();
        }
        // 选择项目改变
        if (b1) {
            for (int i = 0; i < buttons.size(); i++) {
                Button button = (Button) buttons.elementAt(i);
                if (i == selected) {
                    button.selected = true;
                } else {
                    button.selected = false;
                }
            }
        }
        super.handleInput();
    }

    /**
     * 触摸处理，仅在转盘静止时响应
     */
    public final void handleTouch() {
        // While the wheel is moving, this return skips the buttons and the base-class touch
        // handling alike.
        if (phase != 0) {
            return;
        }
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button button = (Button) buttons.elementAt(i);
                button.checkTouch();
            }
        }
        super.handleTouch();
    }

    /**
     * 获取幸运值
     */
    public int getLuckyValue() {
        // The value comes from the amount of the first category-4 item with template 232, or 0 if
        // there is none. While none exists, luckyBall stays null, so the list is searched again on
        // every call and luckyStale keeps its value.
        if (luckyBall == null || luckyStale) {
            luckyBall = null;
            for (int i = 0; i < World.items.size(); i++) {
                Item obj = (Item) World.items.elementAt(i);
                if (obj.category == 4) {
                    if (obj.templateId == 232) {
                        luckyBall = obj;
                        luckyStale = false;
                        break;
                    }
                }
            }

        }
        if (luckyBall != null) {
            return luckyBall.amount;
        } else {
            return 0;
        }
    }

    /**
     * 设置奖品列表
     */
    public final void setRewards(DialogOption[] items) {
        rewards = null;
        rewards = items;
    }

    /**
     * Drops the static instance, images and balls and clears luckyStale. The next loadImages call
     * reloads the wheel images.
     */
    public static void clears() {
        instance = null;
        images = null;
        balls = null;
        luckyStale = false;
    }

}
