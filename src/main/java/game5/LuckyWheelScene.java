/*
 * Runs a lucky-wheel screen: balls sit on two rings around a centre reel, the player starts a pick
 * with one of two buttons, and a highlight circles the rings until it stops on the slot passed to
 * select. The constructor lays out the panel, buttons and images, and onCommand sends the pick.
 * setOpenedFlags records which slots are already taken, and select sets the target.
 * advanceAnimation runs once per tick and steps a phase machine: 1 fly-in, 2 reel, 3 fast search,
 * 4 slowing search, 5 reveal, 0 idle. drawBoard reads the same phase, timer, reelIndex and shared
 * selected index to choose what to paint.
 */
package game5;

public final class LuckyWheelScene extends LuckyScreen {
	public static LuckyWheelScene instance;
	private Button markButton;
	/**
	 * -1 until the first target arrives; select ignores a repeat of the current target.
	 */
	private byte targetIndex = -1;
	/**
	 * Sets the direction advance steps in; each pick flips it, so successive spins alternate
	 * between +1 and -1.
	 */
	private boolean forward = false;
	private static ResourceLoader fwheel;
	private static ResourceLoader bwheel;
	/**
	 * Holds one flag per ball index, where 1 means opened; drawBoard and advance index it by ball
	 * position, so it must be at least as long as balls.
	 */
	private byte[] openedFlags;
	public String title = "";
	/**
	 * Counts unopened slots; setOpenedFlags adds to it and each new select takes one away.
	 */
	private int remaining = 0;
	/**
	 * Caches the inventory item whose luckyValue is shown on the board.
	 */
	private Item marker;

	public LuckyWheelScene() {
		this.panelWidth = 280;
		this.panelHeight = 230;
		// Keeps the panel no taller than the screen, so small displays shrink it instead of
		// clipping it.
		if (this.panelHeight > Display.screenHeight) {
			this.panelHeight = Display.screenHeight;
		}

		this.panelX = Display.centerX - this.panelWidth / 2;
		this.panelY = Display.centerY - this.panelHeight / 2;
		this.centerX = this.panelX + 110;
		this.centerY = this.panelY + this.panelHeight / 2 + 6;
		// With the default height 230, rowGap is (230 - 25) / 5 + 5 = 46, so labelY = panelY + 68.
		this.rowGap = (this.panelHeight - 25) / 5 + 5;
		this.labelX = this.panelX + this.panelWidth - 50;
		this.labelY = this.panelY + 22 + this.rowGap;
		this.loadImages();
		// The back button issues command -1, while markButton and oneButton carry values 4 and 3,
		// the two values that case 1 of onCommand tells apart.
		this.spinButton = new Button(Strings.back, -1, this);
		this.markButton = new Button("", 1, 4, this);
		this.oneButton = new Button("", 1, 3, this);
		this.markButton.place(this.labelX, this.labelY + this.rowGap + 30, iconMark, "");
		this.oneButton.place(this.labelX, this.labelY + (this.rowGap << 1) + 25, iconRed, "");
		this.buttons = new ObjectList();
		this.buttons.add(this.markButton);
		this.buttons.add(this.oneButton);
		this.buttons.add(this.spinButton);
		if (Game.touchEnabled) {
			// Sets the back icon 13 px in from the panel's right edge, clamped to stay at least 9
			// px inside the screen.
			int x = this.panelX + this.panelWidth - 13;
			if (x > Display.screenWidth - 9) {
				x = Display.screenWidth - 9;
			}
			this.spinButton.place(x, this.panelY + 13, Messages.backIcon, "");
		} else {
			// Without touch, back becomes soft key 2 and starts focused, and oneButton is
			// disabled.
			PacketHandlerBase.addButton(this.spinButton, 2);
			this.focusButton = this.spinButton;
			this.stage = 1;
			this.oneButton.disabled = true;
		}
		hasPendingBall();
		this.dialog = null;
		this.forward = false;
	}

	public final void onCommand(int id, int value) {
		switch (id) {
			case -1 :
				// Back closes an open child first and pops the screen only when no child is open.
				if (this.child != null) {
					this.child.close(this.child.child);
				} else {
					Game.screens.pop();
				}
				break;
			case 1 :
				// Besides sending the pick, this stores the pressed button in luckyIndex, so the
				// phase-1 fly-in effect starts from that button.
				ClientState2.getInstance().sendPick((byte) value);
				this.forward = !this.forward;
				if (value == 4) {
					luckyIndex = 4;
					return;
				}

				luckyIndex = 3;
				break;
		}

	}

	public final void layoutBalls() {
		for (int index = 0; index < balls.size(); ++index) {
			Item item = (Item) balls.get(index);
			// The first 16 balls sit on a radius-66 ring in 22.5° steps; for example, index 4
			// gives angle 90. Any further balls go on a radius-32 inner ring, 60° apart and offset
			// by 30°.
			if (index < 16) {
				item.posX = this.centerX
						+ MathUtil.cos(MathUtil.angle(index * 360 / 16)) * 66 / 1000;
				item.posY = this.centerY
						+ MathUtil.sin(MathUtil.angle(index * 360 / 16)) * 66 / 1000;
			} else {
				item.posX = this.centerX + 1
						+ (MathUtil.cos(MathUtil.angle(30 + index * 360 / 6)) << 5) / 1000;
				item.posY = this.centerY
						+ (MathUtil.sin(MathUtil.angle(30 + index * 360 / 6)) << 5) / 1000;
			}
		}

	}

	public final void loadImages() {
		int i;
		// Images are static, so they load once and every instance shares them.
		if (images == null) {
			images = new ResourceLoader[6];

			for (i = 0; i < images.length; ++i) {
				images[i] = ResourceLoader
						.load(new StringBuffer("/interface/lucky").append(i).append(".png")
								.toString());
			}
		}

		if (iconMark == null) {
			iconMark = new Animation(ResourceLoader.load("/interface/oc_sen.png"), 28, 27);
			iconRed = new Animation(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
			iconBlue = new Animation(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
		}

	}

	public final void drawScreen(Canvas canvas) {
		int i = 0;
		if (this.child != null) {
			this.child.drawScreen(canvas);
		}

		Game.paint(canvas);
		if (!Game.noBackground) {
			PacketHandlerBase.drawFrame(canvas, this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0);
		}

		Fonts.title.drawString(canvas, this.title, Display.centerX, this.panelY - 20, 2);
		this.drawBoard(canvas);
		while (i < this.buttons.size()) {
			Button button = (Button) this.buttons.get(i);
			button.draw(canvas, button.x, button.y);
			++i;
		}

		Messages.drawInfo(canvas, Display.screenWidth - 78, 4 + GameScreen.scrollOffset, false);
		drawEffects(canvas, 0);
	}

	public final void drawBoard(Canvas canvas) {
		int cy;
		int cx;
		// On the first call the images are loaded and nothing is drawn for that frame.
		if (images == null) {
			this.loadImages();
		} else {
			Icon icon;
			// The cached image is fetched lazily and retried every frame until the cache returns
			// it.
			if (fwheel == null && (icon = ImageCache.fetch((short) 800, ImageCache.pool,
									(short) 23000)) != null) {
				fwheel = icon.image;
			}

			if (fwheel != null) {
				canvas.drawImage(fwheel, this.labelX, this.labelY, 3);
			}

			PacketHandlerBase.drawText(canvas, new StringBuffer().append(this.getLuckyValue())
							.toString(), this.labelX + 1, this.labelY + 13, 2, 5);
			// Draws the selected ball and its two neighbours in a column, wrapping at the ends.
			// For example, with 20 balls and selected 0, balls 19, 0 and 1 go at centerY+14,
			// centerY and centerY-14.
			if ((phase == 3 || phase == 4) && balls != null) {
				for (cx = -1; cx < 2; ++cx) {
					cy = selected + cx;
					int size = balls.size();
					if (cy < 0) {
						cy = size + cy;
					} else if (cy >= size) {
						cy -= size;
					}

					Item item = (Item) balls.get(cy);
					item.paint(canvas, this.centerX, this.centerY - cx * 14, 24, 0, (byte) 0);
				}
			}

			int frameCol = 0;
			int frameRow = 0;
			if (phase == 5) {
				frameCol = bigFrames[this.reelIndex];
				frameRow = smallFrames[this.reelIndex];
			}

			// Draws the same 95×190 strip twice, the second copy with transform 2 and starting at
			// centerX, to make the two halves of the wheel.
			canvas.drawRegion(images[0], frameCol * 95, 0, 95, 190, 0, this.centerX - 94, this.centerY - 94, 0);
			canvas.drawRegion(images[0], frameCol * 95, 0, 95, 190, 2, this.centerX, this.centerY - 94, 0);
			canvas.drawRegion(images[1], 0, frameRow * 99, 99, 99, 0, this.centerX, this.centerY, 3);
			if (phase == 1 || phase == 0) {
				canvas.drawRegion(images[4], 0, 33, 33, 33, 0, this.centerX, this.centerY, 3);
			} else if (phase == 2) {
				cy = this.centerY;
				// Shows the ball animation frame until timer passes 23, then the two static centre
				// layers.
				if (timer <= 23) {
					canvas.drawRegion(images[2], 0, ballFrames[this.reelIndex] * 33, 33, 33, 0, this.centerX, cy, 3);
				} else {
					canvas.drawRegion(images[4], 0, 33, 33, 33, 0, this.centerX, this.centerY + 1, 3);
					canvas.drawRegion(images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
				}
			} else {
				canvas.drawRegion(images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
			}

			int i;
			if (phase != 5) {
				for (i = 0; i < balls.size(); ++i) {
					Item item = (Item) balls.get(i);
					// Odd outer-ring positions get an extra effect-sprite marker.
					if (i < 16 && i % 2 != 0) {
						PacketHandlerBase.effectSprite.draw(0, item.posX, item.posY, 0, 3, canvas);
					}

					if (i == selected) {
						if (bwheel == null && (icon = ImageCache.fetch((short) 801, ImageCache.pool,
												(short) 23000)) != null) {
							bwheel = icon.image;
						}

						if (bwheel != null) {
							canvas.drawRegion(bwheel, 0, 0, 27, 27, 0, item.posX, item.posY, 3);
						}
					}

					// Opened slots are drawn as an empty ball
					if (this.openedFlags != null && this.openedFlags[i] == 1) {
						canvas.drawRegion(images[3], 0, 0, 33, 33, 0, item.posX, item.posY, 3);
					} else {
						item.paint(canvas, item.posX, item.posY, 24, 0, (byte) 0);
					}
				}
			}

			if (phase == 5) {
				canvas.drawRegion(images[2], 0, ballFrames[this.reelIndex] * 33, 33, 33, 0, this.centerX, this.centerY, 3);
				// Shows bwheel only on even reelIndex; since reelIndex rises every 4 ticks, the
				// highlight flashes.
				i = this.reelIndex % 2;
				if (i == 0) {
					if (bwheel == null && (icon = ImageCache.fetch((short) 801, ImageCache.pool,
											(short) 23000)) != null) {
						bwheel = icon.image;
					}

					if (bwheel != null) {
						canvas.drawImage(bwheel, this.centerX, this.centerY, 3);
					}
				}

				Item item = (Item) balls.get(selected);
				item.paint(canvas, this.centerX, this.centerY, 24, 0, (byte) 0);
			}

		}
	}

	public final void advanceAnimation() {
		++this.timer;
		if (super.phase == 1) {
			// When this pick used the last unopened slot, remaining is 0. The scene then skips the
			// fly-in and reel and goes straight to phase 4 with timer 20, so the stop check can
			// fire at once.
			if (this.remaining < 1) {
				super.phase = 4;
				this.timer = 20;
				return;
			}

			if (this.timer == 5) {
				if (luckyIndex == 4) {
					effects.add(GameScreen.createTimedEffect((short) 78, 1, this.markButton.x, this.markButton.y,
							this.centerX - 5, this.centerY - 5));
				} else {
					effects.add(GameScreen.createTimedEffect((short) 78, 2, this.oneButton.x, this.oneButton.y,
							this.centerX - 5, this.centerY - 5));
				}
			}

			// Timer -10 holds the reel frames still for ten ticks before phase 2 starts advancing
			// them.
			if (this.timer == 33) {
				super.phase = 2;
				this.timer = -10;
				this.reelIndex = 0;
				effects.add(GameScreen.createTimedEffect((short) 53, 0, this.centerX, this.centerY,
						this.centerX, this.centerY));
			}

			if (this.timer >= 100) {
				super.phase = 2;
				this.timer = -10;
				this.reelIndex = 0;
				effects.add(GameScreen.createTimedEffect((short) 53, 0, this.centerX, this.centerY,
						this.centerX, this.centerY));
			}
		} else if (super.phase == 2) {
			if (this.timer >= 0) {
				++this.reelIndex;
			}

			if (this.reelIndex >= ballFrames.length) {
				this.reelIndex = ballFrames.length - 1;
			}

			// Timer -5 adds a five-tick pause before the search starts.
			if (this.timer >= 30) {
				super.phase = 3;
				this.timer = -5;
				this.reelIndex = 0;
			}
		} else {
			Item item;
			int i;
			if (super.phase == 3) {
				// The highlight speeds up over time: it steps at ticks 0 and 6, then 12 and 16,
				// then every 3 ticks from 21.
				if (this.timer >= 0) {
					i = 0;
					if (this.timer < 12) {
						if (this.timer % 6 == 0) {
							this.advance();
						}
					} else if (this.timer < 20) {
						if (this.timer % 4 == 0) {
							this.advance();
						}
					} else if (this.timer % 3 == 0) {
						this.advance();
					}
				}

				if (this.timer >= 100) {
					super.phase = 4;
					this.timer = 0;
				}
			} else if (super.phase == 4) {
				if (this.timer >= 0) {
					i = 0;
					// The highlight slows down: it steps at ticks 0, 4 and 8, then every 6 ticks
					// from 12.
					if (this.timer < 10) {
						if (this.timer % 4 == 0) {
							this.advance();
						}
					} else if (this.timer % 6 == 0) {
						this.advance();
					}
				}

				// The search stops only after tick 15 and only when the highlight reaches the
				// target. Because advance skips opened slots, the target has to be unopened to be
				// reached.
				if (this.timer > 15 && selected == this.targetIndex) {
					item = (Item) balls.get(this.targetIndex);
					effects.add(GameScreen.createTimedEffect((short) 53, 0, item.posX, item.posY,
							item.posX, item.posY));
					super.phase = 5;
					effects.add(GameScreen.createTimedEffect((short) 78, 1, item.posX, item.posY,
							this.centerX, this.centerY));
					this.timer = 0;
				}

				if (this.reelIndex % 15 == 0) {
				}
			} else if (super.phase == 5) {
				// reelIndex steps every 4 ticks and is clamped to the last bigFrames entry.
				if (this.timer >= 0 && this.timer % 4 == 0) {
					++this.reelIndex;
				}

				if (this.reelIndex >= bigFrames.length) {
					this.reelIndex = bigFrames.length - 1;
				}

				if (this.timer == 24) {
					effects.add(GameScreen.createTimedEffect((short) 53, 0, this.centerX, this.centerY,
							this.centerX, this.centerY));
				}

				if (this.timer == 34) {
					item = (Item) balls.get(this.targetIndex);
					Icon icon = item.getIcon();
					if (icon != null && icon.image != null) {
						// When frameIndex is -1, load is called before an Animation is built from
						// the icon.
						if (icon.frameIndex == -1) {
							icon.load();
						}

						this.showBubble(new StringBuffer(" x ").append(ChatState.format(item.count))
										.toString(), this.centerX, this.centerY, (byte) 3,
								new Animation(icon.image, icon.frameIndex), 0);
					}
				}

				if (this.timer == 70) {
					super.phase = 0;
					this.timer = 0;
					// Marks the won slot as opened. If any slots remain, it moves the highlight
					// off that slot to an unopened one.
					if (this.targetIndex >= 0 && this.targetIndex < this.openedFlags.length) {
						this.openedFlags[this.targetIndex] = 1;
					}

					if (this.remaining > 0) {
						this.advance();
					}
				}
			}
		}

		// Wraps selected back into range in case the ball list shrank.
		if (balls != null) {
			if (selected >= balls.size()) {
				selected = 0;
			}

			if (selected < 0) {
				selected = balls.size() - 1;
			}
		}

	}

	public final void setOpenedFlags(byte[] bytes) {
		this.openedFlags = bytes;
		// Adds the count of zero flags to remaining without resetting it first.
		for (int index = 0; index < this.openedFlags.length; ++index) {
			if (this.openedFlags[index] == 0) {
				++this.remaining;
			}
		}

	}

	/**
	 * For example, with remaining 3, select(5) sets targetIndex 5, drops remaining to 2 and
	 * restarts phase 1 at timer 0; a second select(5) does nothing.
	 */
	public final void select(byte index) {
		if (this.targetIndex == index) {
			return;
		}

		this.targetIndex = index;
		--this.remaining;
		super.phase = 1;
		this.timer = 0;
	}

	public final void showBubble(String s, int x, int y, byte type, Animation anim, int timer) {
		Bubble bubble = new Bubble(s, x, y, type, anim, timer);
		int i;
		// Puts the bubble at the position topIndex reports, appending it when that position is the
		// end of the list.
		if ((i = GameScreen.topIndex(effects)) == effects.size()) {
			effects.add(bubble);
		} else {
			effects.insert(bubble, i);
		}

	}

	// Moves the selection one step in the current direction, skipping opened slots
	private void advance() {
		// The do-while always takes at least one step, then keeps stepping while the landing slot
		// is flagged opened.
		boolean shouldAdvance;
		do {
			byte direction = 1;
			if (!this.forward) {
				direction = -1;
			}

			selected = selected + direction;
			if (selected >= balls.size()) {
				selected = 0;
			}

			if (selected < 0) {
				selected = balls.size() - 1;
			}

			if (this.openedFlags[selected] == 1) {
				shouldAdvance = true;
			} else {
				shouldAdvance = false;
			}
		} while (shouldAdvance);

	}

	public final int getLuckyValue() {
		// Rescans the inventory when nothing is cached or luckyStale is set, and takes the first
		// kind-4 item with id 441. luckyStale is cleared only when such an item is found;
		// otherwise the value shown is 0.
		if (this.marker == null || luckyStale) {
			Item item;
			this.marker = null;
			for (int i = 0; i < Player2.vecInventory.size(); ++i) {
				if ((item = (Item) Player2.vecInventory.get(i)).kind == 4
						&& item.itemId == 441) {
					this.marker = item;
					luckyStale = false;
					break;
				}
			}
		}

		return this.marker != null ? this.marker.luckyValue : 0;
	}

	public static void cinitclone() {
	}

	/**
	 * Drops the static instance and the two cached wheel images, so they are fetched again on the
	 * next draw.
	 */
	public static void clears() {
		instance = null;
		fwheel = null;
		bwheel = null;
	}

	static {
		Static.regClass(96);
		cinitclone();
	}
}
