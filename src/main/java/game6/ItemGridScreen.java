/*
 * Shows a grid of item icons with collected and required counts, and switches to a completion view
 * once every requirement is met. init lays out the panel and buttons and zeroes the counts,
 * applyCounts fills the counts from parallel id and count arrays and sets complete, paint picks
 * which rows to draw from that flag, and update spawns and ages effects while complete. Each row
 * of itemTable holds, in columns 0 to 7, icon id, frame count, x and y offsets from the panel
 * centre, anchor, required count and two text offsets.
 */
package game6;

public final class ItemGridScreen extends Battle
{
  private short[][] itemTable;
  /**
   * One count per itemTable row, reallocated by init, so init must run before applyCounts or
   * paint.
   */
  private byte[] itemCounts;
  private byte itemType = 0;
  private Label prevButton;
  private Label nextButton;
  /**
   * Set by applyCounts when every row's count reaches its required count; paint uses it to choose
   * which rows to draw, and update uses it to decide whether to spawn effects.
   */
  private boolean complete = false;
  private ObjectList effects = new ObjectList();

  public ItemGridScreen()
  {
  }
  
  public ItemGridScreen(byte type)
  {
    itemType = type;
  }

  public final void init(short[][] itemData)
  {
    width = 220;
    height = 200;
    x = Display.centerX - width / 2;
    y = Display.centerY - height / 2;
    itemTable = itemData;
    widgets.clear();
    // A fresh array drops counts left from any earlier table, so all rows start at zero.
    itemCounts = new byte[itemTable.length];
    prevButton = new Label(Strings.prevLabel, 0, this);
    nextButton = new Label(Strings.nextLabel, 1, this);
    closeButton = new Label(Strings.closeLabel, -1, this);
    if (Game.touchMode)
    {
      closeButton.place(x + width - 13, y + 11, DisplayConfig.closeIcon, "");
      widgets.add(closeButton);
      if (nextButton != null)
      {
        nextButton.place(Game.softKeyMargin - 3, Display.height - Label.buttonHeight / 2 + 2, null, nextButton.text);
        widgets.add(nextButton);
      }
      if (prevButton != null)
      {
        prevButton.place(Display.width - Game.softKeyMargin + 3, Display.height - Label.buttonHeight / 2 + 2, null, prevButton.text);
        widgets.add(prevButton);
      }
      // The touch targets follow the placement above: next sits at the left soft-key position and
      // prev at the right.
      touchClose = closeButton;
      touchLeft = nextButton;
      touchRight = prevButton;
    }
    else
    {
      leftSoftKey = prevButton;
      centerSoftKey = nextButton;
      rightSoftKey = closeButton;
    }
    effects.clear();
    complete = false;
  }

  public final void onAction(int action, int d)
  {
    switch (action)
    {
      // These action ids are the ones given to the Labels in init. The button id reaches
      // requestItemAction as a byte, together with itemType.
      case -1:
        Game.popScreen();
        break;

      case 0:
        Minimap.getInstance().requestItemAction(itemType, (byte)0);
        break;

      case 1:
        Minimap.getInstance().requestItemAction(itemType, (byte)1);
        break;
    }
  }

  public final void paint(Graphics g)
  {
    Game.drawBackground(g);
    int cy = y + height / 2;
    int cx = x + width / 2;

    PacketHandler2.drawPanel(g, x, y, width, height);
    if (complete)
    {
      for (int i = 0; i < effects.size(); ++i)
      {
        EffectPainter eff = (EffectPainter)effects.get(i);
        eff.paint(g);
      }

    }

    // Rows are drawn from last to first, so earlier rows end up on top where they overlap.
    for (int i = itemTable.length - 1; i >= 0; --i)
    {
 
      Icon img = ResourceCache.getIcon(itemTable[i][0], ResourceCache.itemCache, (short) 9000);
      if (img == null || img.image == null) continue;

      // entries with a negative required count are only drawn once the grid is complete
      if (complete && itemTable[i][5] < 0)
      {
        // Column 1 splits the image height into stacked frames, so it must be at least 1. The
        // frame cycles with animTick: with 4 frames, animTick 10 shows frame 2.
        int frameH = img.height / itemTable[i][1];
        g.drawRegion(img.image, 0, frameH * (Game.animTick % (int)itemTable[i][1]), img.width, frameH, 0, cx + (int)itemTable[i][2], cy + (int)itemTable[i][3], (int)itemTable[i][4]);
        continue;
      }

      // Before completion, rows with a negative required count are hidden; after completion, every
      // other row is hidden.
      if (complete || itemTable[i][5] < 0)
        continue;

      // Strips of more than two frames animate whatever the progress.
      if (itemTable[i][1] > 2)
      {
        int frameH = img.height / itemTable[i][1];
        g.drawRegion(img.image, 0, frameH * (Game.animTick % (int)itemTable[i][1]), img.width, frameH, 0, cx + (int)itemTable[i][2], cy + (int)itemTable[i][3], (int)itemTable[i][4]);
        continue;
      }

      int frameH = img.height / itemTable[i][1];
      int frame = 0;
      // Two-frame icons switch to their second frame once the row's count equals its requirement,
      // such as 3 of 3.
      if (itemTable[i][1] == 2 && itemCounts[i] == itemTable[i][5])
      {
        frame = 1;
      }

      g.drawRegion(img.image, 0, frameH * frame, img.width, frameH, 0, cx + (int)itemTable[i][2], cy + (int)itemTable[i][3], (int)itemTable[i][4]);

      // Progress text such as "1/3" appears only on rows that need more than one and are not yet
      // filled.
      if (itemTable[i][5] > 1 && itemCounts[i] < itemTable[i][5])
      {
        Fonts.regular.drawString(g, new StringBuffer().append(itemCounts[i]).append("/").append(itemTable[i][5]).toString(), cx + (int)itemTable[i][2] + (int)itemTable[i][6], cy + (int)itemTable[i][3] + (int)itemTable[i][7], 2);
      }
    }

    if (complete)
    {

      Icon img = ResourceCache.getIcon((short) 192, ResourceCache.effectCache, (short) 24000);
      if (img != null && img.image != null)
      {
        int frameHeight = img.height / 2;
        // The frame toggles every two animation ticks: animTick 0 and 1 show frame 0, 2 and 3 show
        // frame 1.
        int frame = Game.animTick / 2 % 2;
        g.drawRegion(img.image, 0, frameHeight * frame, img.width, frameHeight, 0, cx - 71, cy - 58, 3);
        g.drawRegion(img.image, 0, frameHeight * frame, img.width, frameHeight, 0, cx + 70, cy - 58, 3);
      }

    }

    Game.drawBackground(g);

    if (widgets != null)
    {
      for (int i = 0; i < widgets.size(); ++i)
      {
        Label w = (Label)widgets.get(i);
        w.paint(g, w.posX, w.posY);
      }
    }

    super.paintSoftKeys(g);
  }

  public final void update()
  {
    super.update();
    // While complete, every sixth game tick adds a random batch of effect 169 at random points
    // chosen with randomBetween.
    if (complete && Game.tick % 6 == 0)
    {
      int n2 = RandomUtil.randomBelow(5);
      for (int i = 0; i < n2; ++i)
      {
        int rx = RandomUtil.randomBetween(x + 50, x + width - 50);
        int ry = RandomUtil.randomBetween(y + 50, y + width - 50);
        effects.add(new EffectPainter((short) 169, (byte)0, rx, ry, (byte)0));
      }

    }

    for (int i = 0; i < effects.size(); ++i)
    {
      EffectPainter eff = (EffectPainter)effects.get(i);
      eff.update();
      if (eff.finished)
      {
        // Stepping i back after a removal keeps the effect that shifts into slot i from being
        // skipped.
        effects.remove(eff);
        --i;
      }
    }
  }

  /**
   * ids and counts are parallel arrays. An empty ids array only clears complete and leaves earlier
   * counts in place, and rows whose id is absent keep their previous count.
   */
  public final void applyCounts(short[] ids, byte[] counts)
  {
    if (ids.length == 0)
    {
      complete = false;
      return;
    }

    for (int i = 0; i < ids.length; ++i)
    {
      for (int j = 0; j < itemTable.length; ++j)
      {
        if (itemTable[j][0] != ids[i])
          continue;

        // limit applied count to max required
        if (counts[i] > itemTable[j][5])
        {
          itemCounts[j] = (byte)itemTable[j][5];
        }
        else
        {
          itemCounts[j] = counts[i];
        }

        // The leftover spills into the next row with the same id. With two rows of id 7 needing 2
        // each and a count of 3, the first row gets 2 and the second gets the leftover 1. This
        // step writes into the caller's counts array.
        counts[i] = (byte)(counts[i] - itemCounts[j]);
        if (counts[i] == 0)
          break;
      }
    }

    // A row with a negative required count never blocks completion, because its count is never
    // below that requirement.
    boolean done = true;
    for (int i = 0; i < itemTable.length; ++i)
    {
      if (itemCounts[i] < itemTable[i][5])
      {
        done = false;
        break;
      }
    }
    complete = done;
  }

  public static void clears() {
  }

  static {
    // At class load this registers id 59 with Static, then runs cinitclone, which is empty here.
    Static.regClass(59);
    cinitclone();
  }

  public static void cinitclone() {
  }
}
