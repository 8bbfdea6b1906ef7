/*
 * Runs a prize-wheel screen. Either pick button sends its pick index to the data registry and
 * flips the spin direction; the wheel animation starts only when select names the chosen slot.
 * advanceAnimation then steps a per-tick state machine: state 1 launches, 2 opens the wheel, 3
 * spins fast, 4 slows until the cursor reaches the chosen slot, and 5 reveals the prize. drawWheel
 * renders from the same state, tick, animFrame and spinOffset fields. setOpenedFlags must supply
 * one flag per wheel slot before any spin, because cursor movement reads those flags.
 */
package game7;

public final class LuckyPickScreen
  extends LuckyScreen
{
  /**
   * Slot the wheel must stop on; it is -1 until select is called.
   */
  private byte chosenIndex = -1;

  /**
   * Direction used by advanceCursor; each pick flips it, so consecutive spins turn opposite ways.
   */
  private boolean forward = false;

  private static ImageLoader highlightImage;

  private static ImageLoader backgroundImage;

  /**
   * One flag per wheel slot, where 1 means already opened; it is indexed by cursor position, so it
   * must be at least as long as wheelItems.
   */
  private byte[] openedFlags;

  public static LuckyPickScreen instance3 = null;
  public String message = "";
  /**
   * Picks left: setOpenedFlags raises it and select lowers it.
   */
  private int remaining = 0;

  private BulletinEntry firstButton;

  private Item markerItem;

  public LuckyPickScreen() {
    this.panelWidth = 280;
    this.panelHeight = 230;

    // A screen shorter than 230 px shrinks the panel to fit.
    if (this.panelHeight > Config2.screenHeight) {
      this.panelHeight = Config2.screenHeight;
    }

    this.panelX = Config2.screenCenterX - this.panelWidth / 2;
    this.panelY = Config2.screenCenterY - this.panelHeight / 2;
    this.centerX = this.panelX + 110;
    this.centerY = this.panelY + this.panelHeight / 2 + 6;

    // With a 230 px panel, rowHeight = 205/5 + 5 = 46. That puts the label 68 px below the panel
    // top, and the pick buttons 76 and 117 px below the label.
    this.rowHeight = (this.panelHeight - 25) / 5 + 5;
    this.labelX = this.panelX + this.panelWidth - 50;
    this.labelY = this.panelY + 22 + this.rowHeight;

    loadImages();

    this.headerButton = new BulletinEntry(Strings.closeLabel, -1, this);

    this.firstButton = new BulletinEntry("", 1, 4, this);
    this.secondButton = new BulletinEntry("", 1, 3, this);

    this.firstButton.place(this.labelX, this.labelY + this.rowHeight + 30, this.smallIcon, "");
    this.secondButton.place(this.labelX, this.labelY + (this.rowHeight << 1) + 25, this.bigIconA, "");

    this.buttons = new ObjectList();
    this.buttons.add(this.firstButton);
    this.buttons.add(this.secondButton);
    this.buttons.add(this.headerButton);

    // On touch screens the close button sits at the panel's top-right corner, at least 9 px inside
    // the screen edge. Otherwise keys drive focus, starting on the close button.
    if (Client.touchScreen) {
      int t = this.panelX + this.panelWidth - 13;

      if (t > Config2.screenWidth - 9) {
        t = Config2.screenWidth - 9;
      }
      this.headerButton.place(t, this.panelY + 13, Layout.closeIcon, "");
    } else {
      Assets.setButtonSkin(this.headerButton, 2);
      this.focusedButton = this.headerButton;
      this.selected = 1;

      this.secondButton.focused = true;
    }

    refreshState();

    // This reset runs after refreshState, so a new screen starts with no prizes, and its first
    // pick flips the direction to forward.
    this.prizes = null;
    this.forward = false;
  }

  public final void handleAction(int command, int index) {
    switch (command) {
      case -1:
        // With a parent screen, the parent is shown again, passing it its own parent, instead of
        // closing through the screen stack.
        if (this.parentScreen != null) {
          this.parentScreen.show(this.parentScreen.parentScreen);
          return;
        }

        Client.screens.closeCurrent();
        break;

      case 1:
        DataRegistry.getInstance().sendLuckyPick((byte)index);

        this.forward = !this.forward;

        // pickSlot records which button was used, so the launch effect in advanceAnimation starts
        // from that button.
        if (index == 4) {
          this.pickSlot = 4;
        } else {
          this.pickSlot = 3;
        }
        break;
    }
  }

  public final void layoutWheelItems() {
    for (int i = 0; i < this.wheelItems.size(); i++) {
      Item item = (Item)this.wheelItems.elementAt(i);

      // The first 16 items sit on the outer ring, the rest on an inner ring
      if (i < 16) {
        // Outer slots sit at radius 66. For example, slot 4 gets angle 4*360/16 = 90; the sine and
        // cosine are multiplied by the radius and then divided by 1000.
        item.drawX = this.centerX + RandomUtil.cos(RandomUtil.toFixedAngle(i * 360 / 16)) * 66 / 1000;
        item.drawY = this.centerY + RandomUtil.sin(RandomUtil.toFixedAngle(i * 360 / 16)) * 66 / 1000;
      } else {
        // Inner slots use radius 32 (shift by 5) at 60-degree steps offset by 30, with x moved
        // right by 1.
        item.drawX = this.centerX + 1 + (RandomUtil.cos(RandomUtil.toFixedAngle(30 + i * 360 / 6)) << 5) / 1000;
        item.drawY = this.centerY + (RandomUtil.sin(RandomUtil.toFixedAngle(30 + i * 360 / 6)) << 5) / 1000;
      }
    }
  }

  public final void loadImages() {
    // Each group loads only while its field is null, so repeated calls reuse what is already
    // loaded.
    if (this.images == null) {
      this.images = new ImageLoader[6];
      for (int i = 0; i < this.images.length; i++) {
        this.images[i] = ImageLoader.load(new StringBuffer("/interface/lucky").append(i).append(".png").toString());
      }
    }
    if (this.smallIcon == null) {
      this.smallIcon = new Sprite(ImageLoader.load("/interface/oc_sen.png"), 28, 27);
      this.bigIconA = new Sprite(ImageLoader.load("/interface/lucky6.png"), 40, 42);
      this.bigIconB = new Sprite(ImageLoader.load("/interface/lucky7.png"), 40, 42);
    }
  }

  public final void draw(Graphics g) {
    if (this.parentScreen != null) {
      this.parentScreen.draw(g);
    }

    Client.drawBackground(g);

    if (!Client.noPanelBackground) {
      Assets.drawPanel(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0);
    }

    MessageType.titleFont.drawString(g, this.message, Config2.screenCenterX, this.panelY - 20, 2);

    drawWheel(g);

    for (int index = 0; index < this.buttons.size(); index++) {
      BulletinEntry button = (BulletinEntry)this.buttons.elementAt(index);
      button.render(g, button.posX, button.posY);
    }
    Layout.drawStatusBar(g, Config2.screenWidth - 78, 4 + GameScreen.topOffset, false);

    drawEffects(g, 0);
  }

  public final void drawWheel(Graphics g) {
    // Missing images are loaded here and nothing else is drawn this frame.
    if (this.images == null) {

      loadImages();

      return;
    }
    // Icon-store images are cached statically once found; until then, the lookup repeats every
    // frame and the image is skipped.
    if (backgroundImage == null) {
      QuestInfo info = IconStore.find((short)800, IconStore.defaultGroup, (short)23000);

      if (info != null) {
        backgroundImage = info.image;
      }
    }

    if (backgroundImage != null) {
      g.drawImage(backgroundImage, this.labelX, this.labelY, 3);
    }

    Assets.drawOutlinedText(g, getHeroX() + "", this.labelX + 1, this.labelY + 13, 2, 5);
    if (this.state == 3 || this.state == 4) {
      if (this.wheelItems != null) {
        // Shows the item under the cursor and its two neighbours in the centre
        for (int offset = -1; offset < 2; offset++) {
          // Indices wrap around: with N items and the cursor at 0, the items drawn are N-1, 0 and
          // 1, with the next item 14 px above the centre.
          int index = this.spinOffset + offset;
          int count = this.wheelItems.size();

          if (index < 0) {
            index += count;
          } else if (index >= count) {
            index -= count;
          }

          Item item = (Item)this.wheelItems.elementAt(index);
          item.drawAt(g, this.centerX, this.centerY - offset * 14, 24, 0, (byte)0);
        }
      }
    }

    // The shell and core use frame 0, except in state 5, where animFrame picks from spinFrames and
    // glowFrames.
    int shellFrame = 0;
    int coreFrame = 0;
    if (this.state == 5) {
      shellFrame = spinFrames[this.animFrame];
      coreFrame = glowFrames[this.animFrame];
    }

    // One 95x190 strip forms both halves of the shell: the left half is drawn as is, and the right
    // half mirrored (transform 2) from the centre.
    g.drawRegion(this.images[0], shellFrame * 95, 0, 95, 190, 0, this.centerX - 94, this.centerY - 94, 0);
    g.drawRegion(this.images[0], shellFrame * 95, 0, 95, 190, 2, this.centerX, this.centerY - 94, 0);
    g.drawRegion(this.images[1], 0, coreFrame * 99, 99, 99, 0, this.centerX, this.centerY, 3);

    int cy = this.centerY;

    // States 0 and 1 show the second 33 px frame of images[4]. State 2 plays images[2] frames
    // through tick 23, then layers both images[4] frames. Later states show the first frame.
    if (this.state == 1 || this.state == 0) {
      g.drawRegion(this.images[4], 0, 33, 33, 33, 0, this.centerX, cy, 3);
    } else if (this.state == 2) {
      cy = this.centerY;
      if (this.tick <= 23) {
        g.drawRegion(this.images[2], 0, sprite1Map[this.animFrame] * 33, 33, 33, 0, this.centerX, cy, 3);
      } else {
        g.drawRegion(this.images[4], 0, 33, 33, 33, 0, this.centerX, this.centerY + 1, 3);
        g.drawRegion(this.images[4], 0, 0, 33, 33, 0, this.centerX, cy, 3);
      }
    } else {
      g.drawRegion(this.images[4], 0, 0, 33, 33, 0, this.centerX, cy, 3);
    }

    // The ring is hidden in state 5, which draws the prize at the centre instead.
    if (this.state != 5) {
      for (int slot = 0; slot < this.wheelItems.size(); slot++) {
        Item item = (Item)this.wheelItems.elementAt(slot);

        // Only odd slots below 16 get a marker; inner slots never do.
        if (slot < 16 && slot % 2 != 0) {
          Assets.wheelMarker.drawFrame(0, item.drawX, item.drawY, 0, 3, g);
        }
        if (slot == this.spinOffset) {
          if (highlightImage == null) {
            QuestInfo info = IconStore.find((short)801, IconStore.defaultGroup, (short)23000);
            if (info != null) {
              highlightImage = info.image;
            }
          }
          if (highlightImage != null) {
            g.drawRegion(highlightImage, 0, 0, 27, 27, 0, item.drawX, item.drawY, 3);
          }
        }
        // Already opened slots are drawn as empty
        if (this.openedFlags != null && this.openedFlags[slot] == 1) {
          // continue skips the item icon, so an opened slot shows only the empty frame, drawn over
          // any highlight.
          g.drawRegion(this.images[3], 0, 0, 33, 33, 0, item.drawX, item.drawY, 3);
          continue;
        }
        item.drawAt(g, item.drawX, item.drawY, 24, 0, (byte)0);
      }
    }

    if (this.state == 5) {
      g.drawRegion(this.images[2], 0, sprite1Map[this.animFrame] * 33, 33, 33, 0, this.centerX, this.centerY, 3);

      // The highlight blinks, appearing only on even animFrame values.
      if (this.animFrame % 2 == 0) {
        if (highlightImage == null) {
          QuestInfo info = IconStore.find((short)801, IconStore.defaultGroup, (short)23000);
          if (info != null) {
            highlightImage = info.image;
          }
        }
        if (highlightImage != null) {
          g.drawImage(highlightImage, this.centerX, this.centerY, 3);
        }
      }

      // Here spinOffset equals chosenIndex, because state 4 hands over to state 5 only on that
      // match.
      Item prize = (Item)this.wheelItems.elementAt(this.spinOffset);
      prize.drawAt(g, this.centerX, this.centerY, 24, 0, (byte)0);
    }
  }

  public final void advanceAnimation() {
    // Called once per tick. Some transitions set tick negative so the next state waits before
    // animating.
    this.tick++;

    if (this.state == 1) {
      // When select has used the last pick, launch and opening are skipped. State 4 starts at tick
      // 20, past its 15-tick minimum, so the wheel can stop as soon as the cursor reaches the
      // chosen slot.
      if (this.remaining < 1) {
        this.state = 4;
        this.tick = 20;

        return;
      }
      if (this.tick == 5) {
        if (this.pickSlot == 4) {
          this.effects.add(GameScreen.createEffect((short)78, 1, this.firstButton.posX, this.firstButton.posY, this.centerX - 5, this.centerY - 5));
        } else {
          this.effects.add(GameScreen.createEffect((short)78, 2, this.secondButton.posX, this.secondButton.posY, this.centerX - 5, this.centerY - 5));
        }
      }

      // Tick 33 starts state 2 at tick -10, holding its first frame for 10 ticks.
      if (this.tick == 33) {
        this.state = 2;
        this.tick = -10;
        this.animFrame = 0;
        this.effects.add(GameScreen.createEffect((short)53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
      }

      if (this.tick >= 100) {
        this.state = 2;
        this.tick = -10;
        this.animFrame = 0;
        this.effects.add(GameScreen.createEffect((short)53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
      }
    } else if (this.state == 2) {
      // animFrame rises by one per tick from tick 0 and stays on the last sprite1Map frame. State
      // 3 begins at tick 30 after a 5-tick pause.
      if (this.tick >= 0) {
        this.animFrame++;
      }

      if (this.animFrame >= sprite1Map.length) {
        this.animFrame = sprite1Map.length - 1;
      }

      if (this.tick >= 30) {
        this.state = 3;
        this.tick = -5;
        this.animFrame = 0;
      }
    } else if (this.state == 3) {
      if (this.tick >= 0) {
        int step = 0;

        // The cursor moves faster as the spin goes on
        if (this.tick < 12) {
          // The cursor moves at ticks 0 and 6, then at 12 and 16, then every 3 ticks until tick
          // 100 hands over to state 4.
          step = 6;
        } else if (this.tick < 20) {
          step = 4;
        } else {
          step = 3;
        }
        if (step == 6) {
          if (this.tick % 6 == 0) {
            advanceCursor();
          }
        } else if (step == 4) {
          if (this.tick % 4 == 0) {
            advanceCursor();
          }
        } else if (step == 3 &&
          this.tick % 3 == 0) {
          advanceCursor();
        }
      }

      if (this.tick >= 100) {
        this.state = 4;
        this.tick = 0;
      }
    } else if (this.state == 4) {
      if (this.tick >= 0) {
        int step = 0;

        // State 4 slows down: moves come at ticks 0, 4 and 8, then every 6 (12, 18, 24...).
        if (this.tick < 10) {
          step = 4;
        } else {
          step = 6;
        }

        if (step == 6) {
          if (this.tick % 6 == 0) {
            advanceCursor();
          }
        } else if (step == 4 &&
          this.tick % 4 == 0) {
          advanceCursor();
        }
      }

      // Stop once the cursor reaches the chosen slot
      if (this.tick > 15 && this.spinOffset == this.chosenIndex) {
        // The check runs after the move. If the move at tick 12 lands on the chosen slot, the spin
        // stops at tick 16.
        Item chosen = (Item)this.wheelItems.elementAt(this.chosenIndex);
        this.effects.add(GameScreen.createEffect((short)53, 0, chosen.drawX, chosen.drawY, chosen.drawX, chosen.drawY));

        this.state = 5;
        this.effects.add(GameScreen.createEffect((short)78, 1, chosen.drawX, chosen.drawY, this.centerX, this.centerY));

        this.tick = 0;
      }

      if (this.animFrame % 15 == 0) {

      }
    } else if (this.state == 5) {

      // animFrame steps every 4 ticks and is capped at the last spinFrames entry.
      if (this.tick >= 0 && this.tick % 4 == 0) {
        this.animFrame++;
      }

      if (this.animFrame >= spinFrames.length) {
        this.animFrame = spinFrames.length - 1;
      }

      if (this.tick == 24) {
        this.effects.add(GameScreen.createEffect((short)53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
      }

      // At tick 34 the prize quantity appears as floating text at the centre, with the prize icon.
      // The icon's frame size is computed first if it is still -1.
      if (this.tick == 34) {
        Item prize = (Item)this.wheelItems.elementAt(this.chosenIndex);
        QuestInfo info = prize.getIcon();
        if (info != null && info.image != null) {
          if (info.frameSize == -1) {
            info.computeFrameSize();
          }
          addFloatingText(" x " + BattleState2.formatNumber(prize.quantity), this.centerX, this.centerY, (byte)3, new Sprite(info.image, info.frameSize), 0);
        }
      }

      // Tick 70 returns to state 0 and marks the slot opened. If picks remain, it moves the cursor
      // off the opened slot.
      if (this.tick == 70) {

        this.state = 0;
        this.tick = 0;
        if (this.chosenIndex >= 0 && this.chosenIndex < this.openedFlags.length) {
          this.openedFlags[this.chosenIndex] = 1;
        }
        if (this.remaining > 0)

          advanceCursor();
      }
    }
    // This wrap runs after every tick, so spinOffset stays a valid index into wheelItems.
    if (this.wheelItems != null) {
      if (this.spinOffset >= this.wheelItems.size()) {
        this.spinOffset = 0;
      }
      if (this.spinOffset < 0) {
        this.spinOffset = this.wheelItems.size() - 1;
      }
    }
  }

  /**
   * The array is kept by reference, and one is added to remaining for each flag equal to 0.
   */
  public final void setOpenedFlags(byte[] status) {
    this.openedFlags = status;
    for (int index = 0; index < this.openedFlags.length; index++) {
      if (this.openedFlags[index] == 0)
        this.remaining++;
    }
  }
  /**
   * A repeat of the current choice is ignored and spends no pick.
   */
  public final void select(byte slot) { if (this.chosenIndex == slot)
      return;  this.chosenIndex = slot;
    this.remaining--;
    this.state = 1;
    this.tick = 0;
  }

  public final void addFloatingText(String msg, int x, int y, byte type, Sprite spr, int offset) {
    FloatingText text = new FloatingText(msg, x, y, type, spr, offset);
    // The text is appended when findInsertIndex returns the list size, and inserted at that
    // position otherwise.
    int insertIndex = GameScreen.findInsertIndex(this.effects);

    if (insertIndex == this.effects.size()) {
      this.effects.add(text);
    } else {

      this.effects.insertAt(text, insertIndex);
    }
  }

  // Moves the cursor one step, skipping slots that are already opened
  private void advanceCursor() {
    // The loop ends only at a slot whose flag isn't 1, so openedFlags must hold at least one such
    // slot.
    do {
      this.spinOffset += this.forward ? 1 : -1;
      if (this.spinOffset >= this.wheelItems.size()) {
        this.spinOffset = 0;
      }
      if (this.spinOffset < 0) {
        this.spinOffset = this.wheelItems.size() - 1;
      }
    } while (this.openedFlags[this.spinOffset] == 1);
  }

  public final int getHeroX() {
    // The first inventory item with category 4 and type 441 is cached until heroStale is set. Its
    // count labels the wheel, or 0 is returned if no such item exists.
    if (this.markerItem == null || this.heroStale) {
      for (int index = 0; index < Player.inventory3.size(); index++) {
        Item item = (Item)Player.inventory3.elementAt(index);
        if (item.category == 4 && item.typeId == 441) {
          this.markerItem = item;
          this.heroStale = false;

          break;
        }
      }
    }
    if (this.markerItem != null) {
      return this.markerItem.count;
    }
    return 0;
  }

  public static void cinitclone() {}

  /**
   * Clearing the cached images makes the next draw look them up again.
   */
  public static void clears() {
    instance3 = null;
    highlightImage = null;
    backgroundImage = null;
  } static {
    Static.regClass(96);
    cinitclone();
  }
}
