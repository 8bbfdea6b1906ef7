/*
 * Runs a lucky-draw wheel screen drawn over its parent screen, where three buttons send draw
 * requests through Minimap and a state machine in animate plays the draw. State 0 is idle. State 1
 * sends an effect from a button to the wheel centre, state 2 hides the wheel items one after
 * another, state 3 scrolls a column of items in the centre, and state 4 shows the reward dialog
 * before returning to 0. update drives effects and animate once per tick, and paint and paintWheel
 * choose images and frames from state, phase and frame. setRewards supplies the array that the
 * state 4 dialog shows.
 */
package game6;

public class LuckyScreen extends BaseScreen
{
  public static LuckyScreen instance;
  public ObjectList buttons = new ObjectList();
  public ObjectList vecEffects = new ObjectList("LuckyScreen.vecEff");
  protected int panelX;
  protected int panelY;
  protected int panelW;
  protected int panelH;
  protected int selected = -1;
  protected int frame;
  protected int centerX;
  protected int centerY;
  protected int btnX;
  protected int btnY;
  protected int btnStep;
  protected int spinOffset = 0;
  public int phase;
  public int resultIndex;
  public int state;
  protected Label spinButton;
  protected Label stopButton;
  private Label pick1Button;
  private Label pick2Button;
  protected Sprite markerSprite;
  protected Sprite highlightSprite;
  protected Sprite frameSprite;
  /**
   * Shared by all instances and filled once by loadImages from lucky0.png to lucky5.png; clears
   * sets it back to null so the next paint reloads it.
   */
  public static ResourceLoader[] images;
  // per-frame animation tables
  protected int[] spriteMapA = {
    0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1,
    0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };
  /**
   * Indexed by frame in state 3 to pick the column pair of images[0] for the wheel.
   */
  protected int[] spriteMapB = {
    0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
    1, 1, 0, 0, 1, 1, 0, 0, 0, 1,
    0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
    0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
    0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
    0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
    0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
    0, 1, 0, 1, 0, 1, 0, 1, 0
  };
  /**
   * Indexed by frame in state 3 to pick the row of images[1] for the centre. It is longer than
   * spriteMapB, so the clamp against spriteMapB keeps this index in range too.
   */
  protected int[] spriteMapC = {
    0, 0, 0, 1, 1, 1,
    0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
    0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
    0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
    0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
    0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
    0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
    0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
    0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
    0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1
  };
  public static ObjectList wheelItems = null;
  /**
   * Number of leading wheelItems hidden in states 0 to 2; raised during state 2 and reset to 0
   * when state 1 ends and in state 4.
   */
  private int stopCount = 0;
  private Item2 luckyItem;
  /**
   * When set, getLuckyCount searches the inventory again instead of using its cached item.
   */
  public static boolean dirty = false;
  public MenuItem[] rewards = null;

  public LuckyScreen()
  {
    this.stopCount = 0;
    this.state = 0;
    this.panelW = 260;
    this.panelH = 215;
    this.panelX = (Display.centerX - this.panelW / 2);
    this.panelY = (Display.centerY - this.panelH / 2);
    this.centerX = (this.panelX + 100);
    this.centerY = (this.panelY + this.panelH / 2 + 12);
    // btnStep = (215 - 25) / 5 + 5 = 43. With btnY at panelY + 58, the three pick buttons sit at
    // panelY + 106, + 144 and + 187, and btnX is panelX + 220.
    this.btnStep = ((this.panelH - 5 * 5) / 5 + 5);
    this.btnX = (this.panelX + this.panelW - 40);
    this.btnY = (this.panelY + 15 + this.btnStep);
    loadImages();

    // spinButton carries the close label and action -1. stopButton and pick1Button both use action
    // 2 and differ only in their third argument.
    this.spinButton = new Label(Strings.closeLabel, -1, this);
    this.pick2Button = new Label("", 1, this);
    this.stopButton = new Label("", 2, 1, this);
    this.pick1Button = new Label("", 2, 2, this);

    this.pick2Button.place(this.btnX, this.btnY + this.btnStep + 5, this.markerSprite, "");
    this.stopButton.place(this.btnX, this.btnY + this.btnStep * 2, this.highlightSprite, "");
    this.pick1Button.place(this.btnX, this.btnY + this.btnStep * 3, this.frameSprite, "");

    // This order fixes the selection indices: 0 pick2Button, 1 stopButton, 2 pick1Button, 3
    // spinButton.
    this.buttons = new ObjectList();
    this.buttons.add(this.pick2Button);
    this.buttons.add(this.stopButton);
    this.buttons.add(this.pick1Button);
    this.buttons.add(this.spinButton);
    if (Game.touchMode)
    {
      int rx = this.panelX + this.panelW - 13;
      // Keeps the close icon near the panel's top-right corner, but at most Display.width - 9, so
      // it stays on narrow screens.
      if (rx > Display.width - 9)
      {
        rx = Display.width - 9;
      }
      this.spinButton.place(rx, this.panelY + 13, DisplayConfig.closeIcon, "");
    }
    else
    {
      PacketHandler2.bindSoftKey(this.spinButton, 2);
      this.rightSoftKey = this.spinButton;
      // Without touch, keyboard focus starts on stopButton, which is index 1.
      this.selected = 1;
      this.stopButton.focused = true;
    }
    checkInventory();
    this.rewards = null;
  }

  public void onAction(int action, int d)
  {
    switch (action)
    {
      case -1:
        if (parentScreen != null)
        {
          // Close goes back to the parent's own parent through switchTo, or to the main view when
          // there is no parent.
          parentScreen.switchTo(parentScreen.parentScreen);
        }
        else
        {
          Game.mainView.show();
        }

        break;

      case 1:
        // Action 1 always sends request code 4, while action 2 forwards the button's d value as
        // the code.
        Minimap.getInstance().requestLucky((byte)4);
        break;

      case 2:
        Minimap.getInstance().requestLucky((byte)d);
        break;

      default:
        break;
    }
  }

  public final void checkInventory()
  {
    for (int i = 0; i < Player2.inventory.size(); ++i)
    {
      Item2 item = (Item2)Player2.inventory.get(i);
      if (item.category != 4 || item.templateId != 0)
        continue;
      return;
    }
  }

  /**
   * The trig helpers are treated as scaled by 1000, since each product is divided by 1000.
   */
  public void layoutWheel()
  {
    for (int i = 0; i < wheelItems.size(); ++i)
    {
      Item2 item = (Item2)wheelItems.get(i);

      // first eight items on the outer ring, the rest on the inner ring
      if (i < 8)
      {
        // Outer ring: radius 66 at 45-degree steps, with item 0 at angle 0.
        item.drawX = (this.centerX + (66 * RandomUtil.cos(RandomUtil.normalizeAngle(i * 360 / 8))) / 1000);
        item.drawY = (this.centerY + (66 * RandomUtil.sin(RandomUtil.normalizeAngle(i * 360 / 8))) / 1000);
      }
      else
      {
        // Inner ring: radius 32 at angle 30 + i * 60. The angle uses the full index, so its six
        // slots repeat every six items, and item 8 starts at 510 before normalizeAngle.
        item.drawX = (this.centerX + 1 + (32 * RandomUtil.cos(RandomUtil.normalizeAngle(30 + i * 360 / 6))) / 1000);
        item.drawY = (this.centerY + (32 * RandomUtil.sin(RandomUtil.normalizeAngle(30 + i * 360 / 6))) / 1000);
      }
    }
  }

  public void paint(Graphics g)
  {
    // The parent is painted first so the dimmed background and the wheel overlay it.
    if (parentScreen != null)
    {
      parentScreen.paint(g);
    }
    Game.drawBackground(g);

    if (!Game.hidePanels)
      PacketHandler2.drawWindow(g, this.panelX, this.panelY, this.panelW, this.panelH);

    paintWheel(g);

    for (int i = 0; i < this.buttons.size(); ++i)
    {
      Label w = (Label)this.buttons.get(i);
      w.paint(g, w.posX, w.posY);
    }

    paintEffects(g, 0);
  }

  public void paintWheel(Graphics g)
  {
    if (images == null)
    {
      // When images were cleared, this call only reloads them and draws nothing of the wheel until
      // the next paint.
      loadImages();
      return;
    }

    g.drawImage(images[5], this.btnX, this.btnY, 3);
    // The lucky item count from getLuckyCount is drawn under images[5] in the button column.
    PacketHandler2.drawOutlinedText(g, new StringBuffer().append(getLuckyCount()).toString(), this.btnX, this.btnY + 12, 2, 5);
    if ((this.state == 3) && (wheelItems != null))
    {
      // In state 3, three consecutive items around spinOffset are stacked at the centre, wrapping
      // at the list ends: with 10 items and spinOffset 0, the indices are 9, 0 and 1.
      for (int i = -1; i < 2; ++i)
      {
        int idx = spinOffset + i;
        int max = wheelItems.size();
        if (idx < 0)
        {
          idx += max;
        }
        else if (idx >= max)
        {
          idx -= max;
        }

        Item2 item = (Item2)wheelItems.get(idx);
        item.paintIcon(g, this.centerX, this.centerY - i * 14, 24, 0, (byte) 0);
      }
    }

    int spriteIndex = 0;
    int spriteIndex2 = 0;
    if (this.state == 3)
    {
      spriteIndex = this.spriteMapB[this.frame];
      spriteIndex2 = this.spriteMapC[this.frame];
    }

    // The wheel comes from two 95-pixel-wide pieces of images[0]: one drawn as is, one with
    // transform 2 starting at centerX.
    g.drawRegion(images[0], spriteIndex * 95, 0, 95, 190, 0, this.centerX - 94, this.centerY - 94, 0);
    g.drawRegion(images[0], spriteIndex * 95, 0, 95, 190, 2, this.centerX, this.centerY - 94, 0);

    g.drawRegion(images[1], 0, spriteIndex2 * 99, 99, 99, 0, this.centerX, this.centerY, 3);
    if ((this.state == 1) || (this.state == 0))
    {
      g.drawRegion(images[3], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
    }
    else if (this.state == 2)
    {
      int doll = this.centerY;
      // In state 2, up to phase 23 the centre shows images[2] frames chosen by spriteMapA; after
      // that it shows two layers of images[4].
      if (this.phase <= 23)
      {
        g.drawRegion(images[2], 0, 33 * this.spriteMapA[this.frame], 33, 33, 0, this.centerX, doll, 3);
      }
      else
      {
        g.drawRegion(images[4], 0, 33, 33, 33, 0, this.centerX, this.centerY + 1, 3);
        g.drawRegion(images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
      }
    }
    else
    {
      g.drawRegion(images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
    }

    // In states 0 to 2, items from stopCount onward are drawn at their layoutWheel positions.
    // wheelItems is read here with no null check, so it must be assigned before these states
    // paint.
    if ((this.state == 2) || (this.state == 0) || (this.state == 1))
    {
      for (int i = 0; i < wheelItems.size(); ++i)
      {
        Item2 item = (Item2)wheelItems.get(i);
        if (i < this.stopCount)
          continue;
        item.paintIcon(g, item.drawX, item.drawY, 24, 0, (byte) 0);
      }
    }
  }

  public final void paintEffects(Graphics g, int xOffset)
  {
    // Only effects whose x is -1 or greater are drawn; those further left are skipped.
    for (int i = 0; i < this.vecEffects.size(); ++i)
    {
      Actor2 e = (Actor2)this.vecEffects.get(i);
      if (e.x > -1)
      {
        e.paint(g);
      }
      else if (e.x == -1)
      {
        e.paint(g);
      }
    }
  }

  public void loadImages()
  {
    // Images are loaded once per class until clears runs; the three button sprites are loaded once
    // per instance.
    if (images == null)
    {
      images = new ResourceLoader[6];
      for (int i = 0; i < images.length; ++i)
      {
        images[i] = ResourceLoader.load(new StringBuffer().append("/interface/lucky").append(i).append(".png").toString());
      }
    }

    if (this.markerSprite == null)
    {
      this.markerSprite = new Sprite(ResourceLoader.load("/interface/lucky8.png"), 37, 27);
      this.highlightSprite = new Sprite(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
      this.frameSprite = new Sprite(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
    }
  }

  public final void update()
  {
    if (parentScreen != null)
    {
      parentScreen.update();
    }
    for (int i = 0; i < this.vecEffects.size(); ++i)
    {
      Actor2 e = (Actor2)this.vecEffects.get(i);
      e.update();
      if (!e.finished)
        continue;
      this.vecEffects.remove(e);
      // Stepping i back after a removal keeps the next effect from being skipped.
      --i;
    }

    animate();
  }

  public void animate()
  {
    ++this.phase;
    int gp;
    if (this.state == 1)
    {
      if (this.phase == 5)
      {
        // At phase 5 a travel effect starts toward the centre, from stopButton when resultIndex is
        // 0 and from pick1Button otherwise.
        if (this.resultIndex == 0)
        {
          this.vecEffects.add(GameScreen.createEffect((short) 78, 1, this.stopButton.posX, this.stopButton.posY, this.centerX - 5, this.centerY - 5));
        }
        else
        {
          this.vecEffects.add(GameScreen.createEffect((short) 78, 2, this.pick1Button.posX, this.pick1Button.posY, this.centerX - 5, this.centerY - 5));
        }
      }

      if (this.phase == 33)
      {
        this.state = 2;
        // The phase of -10 makes state 2 wait ten ticks before frames advance and items start to
        // vanish.
        this.phase = -10;
        this.frame = 0;
        this.vecEffects.add(GameScreen.createEffect((short)53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
        this.stopCount = 0;
      }

      // Any phase of 100 or more makes the same move to state 2, which covers a phase that was
      // already past 33 when state 1 began.
      if (this.phase >= 100)
      {
        this.state = 2;
        this.phase = -10;
        this.frame = 0;
        this.vecEffects.add(GameScreen.createEffect((short)53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
        this.stopCount = 0;
      }
    }
    else if (this.state == 2)
    {
      if (this.phase >= 0)
        ++this.frame;
      // Clamping to the last spriteMapA entry keeps paintWheel's lookup in range.
      if (this.frame >= this.spriteMapA.length)
        this.frame = (this.spriteMapA.length - 1);
      if (this.phase >= 30)
      {
        this.state = 3;
        // The phase of -5 delays frame advance in state 3 by five ticks, while spinOffset already
        // moves.
        this.phase = -5;
        this.frame = 0;
      }
      if (this.phase >= 0)
      {
        gp = this.stopCount;
        // Items are hidden at a quickening pace: every fifth phase up to 5, every third up to 15,
        // then every second. Phases 0 and 5, then 6, 9, 12 and 15, then 16 to 28 hide 13 items in
        // all before phase 30 ends the state.
        if (this.phase < 6)
        {
          if (this.phase % 5 == 0)
          {
            ++this.stopCount;
          }
        }
        else if (this.phase < 16)
        {
          if (this.phase % 3 == 0)
          {
            ++this.stopCount;
          }
        }
        else if (this.phase % 2 == 0)
        {
          ++this.stopCount;
        }
        if (this.stopCount != gp)
          return;
      }
    }
    else if (this.state == 3)
    {
      // spinOffset moves every second game tick and wraps to 0 at the list size.
      if (Game.tick % 2 == 0)
        ++spinOffset;
      if ((wheelItems != null) && (spinOffset >= wheelItems.size()))
        spinOffset = 0;
      if (this.phase >= 0)
        ++this.frame;
      if (this.frame >= this.spriteMapB.length)
        this.frame = (this.spriteMapB.length - 1);
      // At phase 100 state 4 begins, with phase reset to 0.
      if (this.phase >= 100)
      {
        this.state = 4;
        this.phase = 0;
      }
    }
    else if (this.state == 4)
    {
      // Game.showDialog runs on each tick of state 4, five times as phase goes from 1 to 5, and
      // state returns to 0 at phase 5.
      this.stopCount = 0;
      if (this.phase >= 5)
      {
        this.state = 0;
        this.phase = 0;
      }
      Dialog2 d = new Dialog2();
      d.configure((byte) 20, Strings.rewardTitle, "", rewards, (short) -1);

      Game.showDialog(d);
    }
  }

  public final void handleInput()
  {
    // This local dirty only tracks whether the selection moved; it is unrelated to the static
    // field of the same name.
    boolean dirty = false;
    if (Game.isKeyDown(1))
    {
      // Key selection stays in 0 to 2, so spinButton at index 3 cannot be reached by keys.
      if (this.selected > 0)
        --this.selected;
      Game.resetKey(1);
      dirty = true;
    }
    else if (Game.isKeyDown(3))
    {
      if (this.selected < 2)
        ++this.selected;
      Game.resetKey(3);
      dirty = true;
    }

    if ((Game.keyStates[5]) && (this.selected != -1))
    {
      Game.consumeKey(5);
      Label b = (Label)this.buttons.get(this.selected);
      b.activate();
    }

    if (dirty)
    {
      // Focus flags are refreshed only after the selection moved.
      for (int i = 0; i < this.buttons.size(); ++i)
      {
        Label b = (Label)this.buttons.get(i);
        if (i == this.selected)
        {
          b.focused = true;
        }
        else
        {
          b.focused = false;
        }
      }
    }
    super.handleInput();
  }

  public final void handlePointer()
  {
    // Touches are ignored, including by the base handler, unless state is 0, so no button can be
    // hit during a draw.
    if (this.state != 0)
      return;
    if (this.buttons != null)
    {
      for (int i = 0; i < this.buttons.size(); ++i)
      {
        Label b = (Label)this.buttons.get(i);
        b.checkPointer();
      }
    }
    super.handlePointer();
  }

  public int getLuckyCount()
  {
    // The lucky item is cached; setting the static dirty flag forces a fresh inventory search. If
    // none is found the cached reference is cleared.
    if ((this.luckyItem == null) || (dirty))
    {
      this.luckyItem = null;
      for (int i = 0; i < Player2.inventory.size(); ++i)
      {
        Item2 item = (Item2)Player2.inventory.get(i);
        // Looks for the first inventory item of category 4 with template 232. dirty is cleared
        // only when such an item is found, so when there is none every call rescans the inventory.
        if ((item.category != 4) || (item.templateId != 232))
          continue;
        this.luckyItem = item;
        dirty = false;
        break;
      }
    }

    if (this.luckyItem != null)
    {
      return this.luckyItem.quantity;
    }
    return 0;
  }

  public final void setRewards(MenuItem[] rewards)
  {
    this.rewards = null;
    this.rewards = rewards;
  }

  public static void clears()
  {
    // Resets the shared statics, so the next instance reloads images and starts with no wheel
    // items.
    instance = null;
    images = null;
    wheelItems = null;
    dirty = false;
  }

  static
  {
    // At class load this registers id 60 with Static, then runs cinitclone, which resets
    // wheelItems and dirty.
    Static.regClass(60);
    cinitclone();
  }

  public static void cinitclone() {
    wheelItems = null;
    dirty = false;
  }
}
