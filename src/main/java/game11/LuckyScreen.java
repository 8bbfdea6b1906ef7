/*
 * A modal lucky-spin screen drawn over its parent screen. It shows a wheel of item icons, a prize
 * counter, three action buttons and a close button. Button presses go to ClientState as lucky
 * actions. Each update() ticks the parent, then the effect list, then advanceState(), which runs
 * an animation from state 1 through states 2, 3 and 4 and back to idle state 0. On that return it
 * shows a reward dialog built from items. Keys and touch press buttons only in state 0. The static
 * images and spinners are shared by all instances and reset by clears().
 */
package game11;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LuckyScreen extends BaseScreen
{

  public ObjectList buttons = new ObjectList();
  /**
   * Scene2 effects that update() advances and removes when finished, and that drawEffects()
   * paints.
   */
  public ObjectList effects = new ObjectList("LuckyScreen.vecEff");
  public static LuckyScreen instance;
  /**
   * Tick counter within the current state, raised first in every advanceState() call. Setting it
   * to a negative value (-10 or -5) delays the next state's animation by that many ticks.
   */
  public int phase;
  /**
   * Animation state: 0 idle, 1 launch effect, 2 wheel icons vanish, 3 reel strip scrolls, 4 short
   * pause before the reward dialog.
   */
  public int state;

  /**
   * Picks where the state-1 launch effect starts: 0 starts it at the spin button, any other value
   * at the right button.
   */
  public int stage;
  /**
   * Keypad focus index into buttons. It stays -1 in touch mode, and the keypad constructor path
   * sets it to 1 (the spin button).
   */
  protected int selected = -1;
  /**
   * Step into frameSeqA during state 2, or into frameSeqB and frameSeqC during state 3, clamped to
   * the last index of the table in use.
   */
  protected int symbolIndex;
  protected int width;
  protected int height;
  protected int left;
  protected int top;
  protected int rowHeight;
  protected int panelX;
  protected int panelY;
  protected int centerX;
  protected int centerY;

  protected Button closeButton;
  protected Button spinButton;
  private Button rightButton;
  private Button leftButton;
  protected Sprite backImage;
  protected Sprite lowerImage;
  protected Sprite upperImage;

  /**
   * Index of the middle icon in the three-icon strip drawn in state 3; it wraps to 0 at
   * spinners.size().
   */
  protected int spinOffset = 0;
  public static Image[] images;
  // per-step frame rows of the spin animations
  protected int[] frameSeqA = new int[38];
  protected int[] frameSeqB = new int[139];
  protected int[] frameSeqC;

  /**
   * Shared list of Actor icons. layoutSpinners() places them on the wheel and drawReels() draws
   * them.
   */
  public static ObjectList spinners = null;
  /**
   * Count of wheel icons already hidden. drawReels() draws only indices at or above it, so raising
   * it removes icons one at a time.
   */
  private int spinIndex = 0;
  /**
   * Cached inventory item whose quantity getPrize() shows; it is searched again whenever it is
   * null or dirty is set.
   */
  private Actor bonusItem;
  /**
   * Setting this forces getPrize() to rescan the inventory. It is cleared only when the search
   * finds the item.
   */
  public static boolean dirty = false;
  /**
   * Reward options passed to the dialog shown when state 4 returns to 0.
   */
  public DialogOption[] items = null;

  /**
   * Registers the class under id 60 and resets the static fields through cinitclone().
   */
  static
  {
    Static.regClass(60);
    cinitclone();
  }

  public static void cinitclone()
  {
    spinners = null;
    dirty = false;
  }

  /**
   * Fills the frame tables, lays out a 260x215 panel centred on Layout's centre, then creates and
   * places the buttons.
   */
  public LuckyScreen()
  {
    // A 1 in frameSeqA selects the second 33-pixel cell of images[2] for that step of state 2;
    // other steps show the first.
    frameSeqA[5] = 1;
    frameSeqA[6] = 1;
    frameSeqA[12] = 1;
    frameSeqA[13] = 1;
    frameSeqA[17] = 1;
    frameSeqA[18] = 1;
    frameSeqA[19] = 1;
    frameSeqA[22] = 1;
    frameSeqA[23] = 1;

    // frameSeqB gives the 95-pixel column of images[0] for each step of state 3. From step 29 on,
    // the column toggles on every step.
    frameSeqB[3] = 1;
    frameSeqB[4] = 1;
    frameSeqB[5] = 1;


    frameSeqB[8] = 1;
    frameSeqB[9] = 1;
    frameSeqB[12] = 1;
    frameSeqB[13] = 1;

    frameSeqB[16] = 1;
    frameSeqB[17] = 1;
    frameSeqB[20] = 1;
    frameSeqB[21] = 1;

    frameSeqB[24] = 1;
    frameSeqB[25] = 1;
    frameSeqB[29] = 1;
    frameSeqB[31] = 1;
    frameSeqB[33] = 1;
    frameSeqB[35] = 1;
    frameSeqB[37] = 1;
    frameSeqB[39] = 1;
    frameSeqB[41] = 1;
    frameSeqB[43] = 1;
    frameSeqB[45] = 1;
    frameSeqB[47] = 1;
    frameSeqB[49] = 1;
    frameSeqB[51] = 1;
    frameSeqB[53] = 1;
    frameSeqB[55] = 1;
    frameSeqB[57] = 1;
    frameSeqB[59] = 1;
    frameSeqB[61] = 1;
    frameSeqB[63] = 1;
    frameSeqB[65] = 1;
    frameSeqB[67] = 1;
    frameSeqB[69] = 1;
    frameSeqB[71] = 1;
    frameSeqB[73] = 1;
    frameSeqB[75] = 1;
    frameSeqB[77] = 1;
    frameSeqB[79] = 1;
    frameSeqB[81] = 1;
    frameSeqB[83] = 1;
    frameSeqB[85] = 1;
    frameSeqB[87] = 1;
    frameSeqB[89] = 1;
    frameSeqB[91] = 1;
    frameSeqB[93] = 1;
    frameSeqB[95] = 1;
    frameSeqB[97] = 1;
    frameSeqB[99] = 1;
    frameSeqB[101] = 1;
    frameSeqB[103] = 1;
    frameSeqB[105] = 1;
    frameSeqB[107] = 1;
    frameSeqB[109] = 1;
    frameSeqB[111] = 1;
    frameSeqB[113] = 1;
    frameSeqB[115] = 1;
    frameSeqB[117] = 1;
    frameSeqB[119] = 1;
    frameSeqB[121] = 1;
    frameSeqB[123] = 1;
    frameSeqB[125] = 1;

    frameSeqB[127] = 1;
    frameSeqB[129] = 1;
    frameSeqB[131] = 1;
    frameSeqB[133] = 1;
    frameSeqB[135] = 1;
    frameSeqB[137] = 1;

    // frameSeqC gives the 99-pixel row of images[1] for each step of state 3. Its 1s come in pairs
    // every four steps, so the row toggles every two steps.
    frameSeqC = new int[186];
    frameSeqC[3] = 1;
    frameSeqC[4] = 1;
    frameSeqC[5] = 1;


    frameSeqC[8] = 1;
    frameSeqC[9] = 1;
    frameSeqC[12] = 1;


    frameSeqC[13] = 1;
    frameSeqC[16] = 1;
    frameSeqC[17] = 1;
    frameSeqC[20] = 1;
    frameSeqC[21] = 1;
    frameSeqC[24] = 1;
    frameSeqC[25] = 1;
    frameSeqC[28] = 1;
    frameSeqC[29] = 1;
    frameSeqC[32] = 1;
    frameSeqC[33] = 1;
    frameSeqC[36] = 1;
    frameSeqC[37] = 1;
    frameSeqC[40] = 1;
    frameSeqC[41] = 1;
    frameSeqC[44] = 1;
    frameSeqC[45] = 1;
    frameSeqC[48] = 1;
    frameSeqC[49] = 1;
    frameSeqC[52] = 1;
    frameSeqC[53] = 1;
    frameSeqC[56] = 1;
    frameSeqC[57] = 1;
    frameSeqC[60] = 1;
    frameSeqC[61] = 1;
    frameSeqC[64] = 1;
    frameSeqC[65] = 1;
    frameSeqC[68] = 1;
    frameSeqC[69] = 1;
    frameSeqC[72] = 1;
    frameSeqC[73] = 1;
    frameSeqC[76] = 1;
    frameSeqC[77] = 1;
    frameSeqC[80] = 1;
    frameSeqC[81] = 1;
    frameSeqC[84] = 1;
    frameSeqC[85] = 1;
    frameSeqC[88] = 1;
    frameSeqC[89] = 1;
    frameSeqC[92] = 1;
    frameSeqC[93] = 1;
    frameSeqC[96] = 1;
    frameSeqC[97] = 1;
    frameSeqC[100] = 1;
    frameSeqC[101] = 1;
    frameSeqC[104] = 1;
    frameSeqC[105] = 1;
    frameSeqC[108] = 1;
    frameSeqC[109] = 1;
    frameSeqC[112] = 1;
    frameSeqC[113] = 1;
    frameSeqC[116] = 1;
    frameSeqC[117] = 1;
    frameSeqC[120] = 1;
    frameSeqC[121] = 1;
    frameSeqC[124] = 1;
    frameSeqC[125] = 1;
    frameSeqC[128] = 1;
    frameSeqC[129] = 1;
    frameSeqC[132] = 1;
    frameSeqC[133] = 1;
    frameSeqC[136] = 1;

    frameSeqC[137] = 1;
    frameSeqC[140] = 1;
    frameSeqC[141] = 1;
    frameSeqC[144] = 1;
    frameSeqC[145] = 1;
    frameSeqC[148] = 1;
    frameSeqC[149] = 1;
    frameSeqC[152] = 1;
    frameSeqC[153] = 1;
    frameSeqC[156] = 1;
    frameSeqC[157] = 1;
    frameSeqC[160] = 1;
    frameSeqC[161] = 1;
    frameSeqC[164] = 1;
    frameSeqC[165] = 1;
    frameSeqC[168] = 1;
    frameSeqC[169] = 1;
    frameSeqC[172] = 1;
    frameSeqC[173] = 1;
    frameSeqC[176] = 1;
    frameSeqC[177] = 1;
    frameSeqC[180] = 1;
    frameSeqC[181] = 1;
    frameSeqC[184] = 1;
    frameSeqC[185] = 1;

    state = 0;

    width = 260;
    height = 215;
    left = Layout.centerX - width / 2;
    top = Layout.centerY - height / 2;

    centerX = left + 100;
    centerY = top + height / 2 + 12;
    // With height 215: rowHeight = 190/5 + 5 = 43, centerY = top + 107 + 12 = top + 119, panelX =
    // left + 220 and panelY = top + 58.
    rowHeight = (height - 25) / 5 + 5;

    panelX = left + width - 40;
    panelY = top + 15 + rowHeight;

    // Must run before the place() calls below, which use backImage, lowerImage and upperImage.
    loadImages();

    closeButton = new Button(Strings.close, -1, this);
    leftButton = new Button("", 1, this);
    spinButton = new Button("", 2, 1, this);
    rightButton = new Button("", 2, 2, this);

    // The three buttons stack under the prize counter at panelY, at offsets rowHeight + 5, 2 rows
    // and 3 rows.
    leftButton.place(panelX, panelY + rowHeight + 5, backImage, "");
    spinButton.place(panelX, panelY + rowHeight * 2, lowerImage, "");
    rightButton.place(panelX, panelY + rowHeight * 3, upperImage, "");


    // The order matters: selected indexes this list, and the key range 0-2 covers only the three
    // action buttons, not close.
    buttons = new ObjectList();
    buttons.add(leftButton);
    buttons.add(spinButton);
    buttons.add(rightButton);
    buttons.add(closeButton);

    if (Game.touchMode)
    {
      // The close icon goes at the panel's top-right corner, pulled in so it is never closer than
      // 9 pixels to the screen's right edge.
      int cx = left + width - 13;

      if (cx > Layout.screenWidth - 9)
        cx = Layout.screenWidth - 9;
      closeButton.place(cx, top + 13, Assets.closeIcon, "");
    }
    else
    {
      // Without touch, close becomes a soft key and the spin button starts focused.
      Assets.toSoftKey(closeButton, 2);
      rightCommand = closeButton;
      selected = 1;
      spinButton.focused = true;
    }

    refreshSpinState();

    items = null;
  }

  /**
   * Command 1 sends lucky action 4, and command 2 forwards arg as the action byte. Command -1
   * returns to the parent's own parent when there is a parent, and otherwise closes.
   */
  public void handleAction(int command, int arg)
  {
    switch (command)
    {
      case  1:
        ClientState.getInstance().sendLuckyAction((byte) 4);
        return;
      case  2:
        ClientState.getInstance().sendLuckyAction((byte) arg);
        return;
      case -1:
        if (parentScreen != null)
        {
          parentScreen.returnTo(parentScreen.parentScreen);
          return;
        }
        close();
        return;
    }
  }

  public final void refreshSpinState()
  {
    for (int i = 0; i < Player.inventory.size(); i++)
    {
      Actor item = (Actor) Player.inventory.get(i);
      if (item.category == 4 && item.templateId == 0)
      {
        return;
      }
    }
  }

  /**
   * Sin and cos results are divided by 1000, so they are treated as thousandths. The outer ring
   * uses radius 66 in 45-degree steps; for example, i=2 gives angle 90. The inner ring uses radius
   * 32, a 30-degree start and 60-degree steps from i/6; for example, i=8 gives 30+480, which
   * wrapAngle reduces.
   */
  public void layoutSpinners()
  {
    // the first eight spinners sit on the outer ring, the rest on the inner one
    for (int i = 0; i < spinners.size(); i++)
    {
      Actor item = (Actor) spinners.get(i);

      if (i < 8)
      {
        item.drawX = centerX + (66 * Rand.cos(Rand.wrapAngle(360 * i / 8)) / 1000);
        item.drawY = centerY + (66 * Rand.sin(Rand.wrapAngle(360 * i / 8)) / 1000);
      }
      else
      {
        item.drawX = centerX + 1 + (32 * Rand.cos(Rand.wrapAngle(30 + 360 * i / 6)) / 1000);
        item.drawY = centerY + (32 * Rand.sin(Rand.wrapAngle(30 + 360 * i / 6)) / 1000);
      }
    }
  }

  /**
   * The parent is painted first so this screen overlays it; the panel background is skipped in
   * low-graphics mode.
   */
  public void paint(Graphics g)
  {
    if (parentScreen != null)
    {
      parentScreen.paint(g);
    }

    Game.resetGraphics(g);

    if (!Game.lowGraphics)
    {
      Assets.drawPanel(g, left, top, width, height);
    }

    drawReels(g);

    for (int i = 0; i < buttons.size(); i++)
    {
      Button btn = (Button) buttons.get(i);
      btn.draw(g, btn.x, btn.y);
    }

    drawEffects(g, 0);
  }

  public void drawReels(Graphics g)
  {

    // On the first paint after the images were cleared, they are loaded and this frame's reels are
    // skipped.
    if (images == null)
    {
      loadImages();
      return;
    }

    g.drawImage(images[5], panelX, panelY, Graphics.HCENTER | Graphics.VCENTER);

    Assets.drawOutlinedText(g, getPrize() + "", panelX, panelY + 12, 2, 5);

    // Draws three consecutive spinners around spinOffset, wrapping at both ends: with 10 spinners
    // and spinOffset 0 the indices are 9, 0 and 1. Because the y position is centerY - 14*i, index
    // i=-1 lands 14 pixels below centre.
    if (state == 3 && spinners != null)
    {
      for (int i = -1; i < 2; i++)
      {
        int idx = spinOffset + i;
        int n = spinners.size();

        if (idx < 0)
        {
          idx = n + idx;
        }
        else if (idx >= n)
        {
          idx -= n;
        }


        Actor item = (Actor) spinners.get(idx);

        item.drawIcon(g, centerX, centerY - (14 * i), 24, 0, (byte) 0);
      }
    }

    int frameColumn = 0;
    int frameRow = 0;

    if (state == 3)
    {
      frameColumn = frameSeqB[symbolIndex];
      frameRow = frameSeqC[symbolIndex];
    }


    // The left half of the wheel comes from a 95x190 column; the right half below uses the same
    // column with transform 2 (mirror).
    g.drawRegion(images[0],
            frameColumn * 95, 0, 95, 190, 0,
            centerX - 94, centerY - 94,
            0);

    g.drawRegion(images[0],
            frameColumn * 95, 0, 95, 190, 2,
            centerX, centerY - 94,
            0);

    g.drawRegion(images[1], 0, frameRow * 99, 99, 99, 0,
            centerX, centerY,
            Graphics.HCENTER | Graphics.VCENTER);


    // The centre cap uses images[3] in states 0-1. In state 2 it uses images[2] cells up to phase
    // 23, then two images[4] cells one pixel apart. In states 3-4 it uses a single images[4] cell.
    if (state == 1 || state == 0)
      g.drawRegion(images[3], 0, 0, 33, 33, 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    else if (state == 2)
    {
      if (phase <= 23)
      {
        g.drawRegion(images[2], 0, frameSeqA[symbolIndex] * 33, 33, 33, 0,
                centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
      }
      else
      {
        g.drawRegion(images[4], 0, 33, 33, 33, 0, centerX, centerY + 1, Graphics.HCENTER | Graphics.VCENTER);
        g.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    else
    {
      g.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    if (state == 2 || state == 0 || state == 1)
    {
      for (int i = 0; i < spinners.size(); i++)
      {
        Actor item = (Actor) spinners.get(i);

        if (i >= spinIndex)
        {
          item.drawIcon(g, item.drawX, item.drawY, 24, 0, (byte) 0);
        }
      }
    }
  }

  /**
   * Paints only effects whose posX is at least -1; effects with posX below -1 are skipped.
   */
  public final void drawEffects(Graphics g, int whichLayer)
  {
    for (int i = 0; i < effects.size(); i++)
    {
      Scene2 effect = (Scene2) effects.get(i);

      if (effect.posX > -1)
      {
        effect.paint(g);
      }
      else if (effect.posX == -1)
      {
        effect.paint(g);
      }
    }
  }

  /**
   * Loads the six static images only once per clears() cycle. The three button sprites belong to
   * the instance, and all three are guarded by the backImage check.
   */
  public void loadImages()
  {
    if (images == null)
    {
      images = new Image[6];
      for (int i = 0; i < images.length; i++)
      {
        images[i] = ResourceLoader.load("/interface/lucky" + i + ".png");
      }
    }


    if (backImage == null)
    {
      backImage = new Sprite(ResourceLoader.load("/interface/lucky8.png"), 37, 27);
      lowerImage = new Sprite(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
      upperImage = new Sprite(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
    }
  }

  /**
   * The parent is updated first. Removing a finished effect shifts the list, so i-- keeps the next
   * effect from being skipped.
   */
  public final void update()
  {
    if (parentScreen != null)
    {
      parentScreen.update();
    }


    for (int i = 0; i < effects.size(); i++)
    {
      Scene2 effect = (Scene2) effects.get(i);
      effect.update();
      if (effect.finished)
      {
        effects.remove(effect);
        i--;
      }
    }

    advanceState();
  }

  public void advanceState()
  {
    phase++;

    if (state == 1)
    {
      // At phase 5 an effect flies from the spin button (stage 0) or the right button to near the
      // centre. At phase 33 the screen moves on to state 2.
      if (phase == 5)
      {
        if (stage == 0)
          effects.add(new BattleScene((short) 78, (byte) 1, spinButton.x, spinButton.y, centerX - 5, centerY - 5, (byte) 0, GameScreen.player));
        else
          effects.add(new BattleScene((short) 78, (byte) 2, rightButton.x, rightButton.y, centerX - 5, centerY - 5, (byte) 0, GameScreen.player));
      }

      if (phase == 33)
      {
        state = 2;
        // Phase -10 holds symbolIndex and spinIndex still for ten ticks before the icons start to
        // vanish.
        phase = -10;
        symbolIndex = 0;
        effects.add(new BattleScene((short) 53, (byte) 0, centerX, centerY, centerX, centerY, (byte) 0, GameScreen.player));
        spinIndex = 0;
      }

      if (phase >= 100)
      {
        state = 2;
        phase = -10;
        symbolIndex = 0;
        effects.add(new BattleScene((short) 53, (byte) 0, centerX, centerY, centerX, centerY, (byte) 0, GameScreen.player));
        spinIndex = 0;
      }
    }
    else if (state == 2)
    {
      if (phase >= 0)
      {
        symbolIndex++;
      }

      if (symbolIndex >= frameSeqA.length)
      {
        symbolIndex = frameSeqA.length - 1;
      }

      // State 2 therefore lasts 40 ticks, from phase -10 to 30. The reset to -5 happens before the
      // spinIndex block, so phase 30 itself hides no icon.
      if (phase >= 30)
      {
        state = 3;
        phase = -5;
        symbolIndex = 0;
      }

      if (phase >= 0)
      {
        int was = spinIndex;

        // The hiding speeds up: it happens at phases 0 and 5, then every third phase up to 15 (6,
        // 9, 12, 15), then every even phase (16 to 28). That hides 13 icons in total.
        if (phase < 6)
        {
          if (phase % 5 == 0)
          {
            spinIndex++;
          }

        }
        else if (phase < 16)
        {
          if (phase % 3 == 0)
          {
            spinIndex++;
          }

        }
        else if (phase % 2 == 0)
        {
          spinIndex++;
        }

        if (spinIndex != was)
        {
          return;
        }
      }
    }
    else if (state == 3)
    {
      // The strip moves one icon every second global tick, independent of phase.
      if (Game.tick % 2 == 0)
      {
        spinOffset++;
      }

      if (spinners != null && spinOffset >= spinners.size())
      {
        spinOffset = 0;
      }

      if (phase >= 0)
      {
        symbolIndex++;
      }

      if (symbolIndex >= frameSeqB.length)
      {
        symbolIndex = frameSeqB.length - 1;
      }

      // State 3 runs from phase -5 to 100, which is 105 ticks; state 4 then waits five ticks.
      if (phase >= 100)
      {
        state = 4;
        phase = 0;
      }

    } else if (state == 4)
    {
                    // The reward dialog is created and shown once, when state 4 returns to
                    // state 0.
                    spinIndex = 0;

      if (phase >= 5)
      {
        state = 0;
        phase = 0;

        DialogMenu rewardDialog = new DialogMenu();
        rewardDialog.setup((byte) 20, Strings.luckyReward, "", items, (short) -1);

        Game.showWindow(rewardDialog);
      }
    }
  }

  /**
   * Up and down keys (1 and 3) move focus within 0-2 and are released so that one press moves one
   * step. Focus flags are refreshed only after such a move.
   */
  public final void updateKeys()
  {
    boolean moved = false;

    if (Game.isKeyDown(1))
    {
      moved = true;
      if (selected > 0)
      {
        selected--;
      }
      Game.releaseKey(1);

    }
    else if (Game.isKeyDown(3))
    {
      moved = true;
      if (selected < 2)
      {
        selected++;
      }
      Game.releaseKey(3);

    }

    // Like touch, the fire key presses a button only while no spin is running.
    if (Game.keys[5] && selected != -1 && state == 0)
    {
      Game.releaseKey(5);
      Button btn = (Button) buttons.get(selected);
      btn.press();
    }

    if (moved)
    {
      for (int i = 0; i < buttons.size(); i++)
      {
        Button btn = (Button) buttons.get(i);

        if (i == selected)
        {
          btn.focused = true;
        }
        else
        {
          btn.focused = false;
        }
      }
    }

    super.updateKeys();
  }

  /**
   * While any animation runs, touches reach neither the buttons nor the base screen.
   */
  public final void handleTouch()
  {

    if (state != 0)
    {
      return;
    }

    if (buttons != null)
    {
      for (int i = 0; i < buttons.size(); i++)
      {
        Button btn = (Button) buttons.get(i);
        btn.handlePointer();
      }
    }

    super.handleTouch();
  }

  /**
   * Returns the quantity of the first inventory item with category 4 and templateId 232, or 0 if
   * there is none. If no such item exists, dirty stays set, so every call rescans.
   */
  public int getPrize()
  {
    if (bonusItem == null || dirty)
    {
      bonusItem = null;
      for (int i = 0; i < Player.inventory.size(); i++)
      {
        Actor item = (Actor) Player.inventory.get(i);

        if (item.category == 4 && item.templateId == 232)
        {
          bonusItem = item;
          dirty = false;
          break;
        }
      }

    }

    if (bonusItem != null)
    {
      return bonusItem.quantity;
    }
    return 0;
  }

  public final void setItems(DialogOption[] items)
  {
    this.items = null;
    this.items = items;
  }

  /**
   * Resets the shared statics so that the next screen reloads its images and spinners.
   */
  public static void clears()
  {
    instance = null;
    images = null;
    spinners = null;
    dirty = false;
  }
}
