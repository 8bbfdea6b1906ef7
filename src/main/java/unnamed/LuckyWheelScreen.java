/*
 * Shows a prize wheel, animates a spin onto a slot chosen elsewhere, and marks won slots so later
 * spins skip them. setRewards supplies one flag per slot; a flag of 0 is counted as unopened.
 * setSelection then sets the target slot and starts the spin at state 1. update, called every
 * tick, moves state 1 → 2 → 3 → 4 → 5 and back to 0, using the shared frame counter as a timer
 * that each transition resets. paint reads the same state to pick wheel frames and the marker. The
 * static images persist across instances until clears() drops them.
 */
package unnamed;

public final class LuckyWheelScreen extends Screen {

	public static LuckyWheelScreen instance;

	private Button stakeField;

	// slot the wheel stops on
	private byte selectedIndex = -1;
	boolean spinForward = false;

	private static ResourceLoader markerImage;
	private static ResourceLoader background;
	private byte[] rewardFlags;
	public String message = "";
	private int unopenedCount = 0;
	private Item2 indicatorRef;

	public LuckyWheelScreen() {
		width = 280;
		height = 230;
		if(height>Config.screenHeight) {
			height = Config.screenHeight;
		}
		x = Config.centerX - width / 2;
		y = Config.centerY - height / 2;
		centerX = x + 110;
		centerY = y + height / 2 + 6;
		// With height 230: (230 - 25) / 5 + 5 = 46, so the panel starts at y + 68.
		rowHeight = (height - 25) / 5 + 5;
		panelX = x + width - 50;
		panelY = y + 22 + rowHeight;
		loadImages();
		closeButton = new Button(Strings.back, -1, this);
		stakeField = new Button("", 1, 4, this);
		spinButton = new Button("", 1, 3, this);
		stakeField.setPositionAndIcon(panelX, panelY + rowHeight + 30, stakeIcon, "");
		spinButton.setPositionAndIcon(panelX, panelY + (rowHeight << 1) + 25, spinIcon, "");
		widgets = new ObjectList();
		widgets.add(stakeField);
		widgets.add(spinButton);
		widgets.add(closeButton);
		if(Game.hasTouch) {
			int clsX;
			// Keeps the touch close icon at least 9 pixels inside the right screen edge.
			if ((clsX = x + width - 13) > Config.screenWidth - 9)
				clsX = Config.screenWidth - 9;
			closeButton.setPositionAndIcon(clsX, y + 13, ScreenView.closeIcon, "");
		} else {
			BaseCanvas.register(closeButton, 2);
			focusButton = closeButton;
			inputState = 1;
			spinButton.locked = true;
		}
		resetWheel();
		dialog = null;
		spinForward = false;
	}

	/**
	 * Command -1 closes an open sub-screen first and pops this screen only when none is open.
	 * Command 1 sends the choice and flips the spin direction that advanceSelection uses. A param
	 * of 4 makes update start its state-1 effect from stakeField; any other param starts it from
	 * spinButton.
	 */
	public final void handleCommand(int cmd, int param) {
		switch(cmd) {
		case -1:
			if(subScreen != null) {
				subScreen.close(subScreen.parentScreen);
				return;
			}
			Game.screenStack.pop();
			return;
		case 1:
			Network.getInstance().sendChoice((byte)param);
			spinForward = !spinForward;
			if(param == 4) betChoice = 4;
			else betChoice = 3;
			break;
		}
	}

	/**
	 * Places the first 16 items on an outer ring of radius 66 at 22.5-degree steps, and later
	 * items on an inner ring of radius 32. The trig results are divided by 1000. For example, i =
	 * 4 uses angle 4 * 360 / 16 = 90, and i = 16 uses 16 * 360 / 6 + 30 = 990.
	 */
	public final void layoutItems() {
		for(int i = 0; i < items.size(); i++) {
			Item2 item1 = ((Item2)items.get(i));
			if(i < 16) {
				item1.screenX = centerX + (66 * RandomUtil.cos(RandomUtil.toIndex(i * 360 / 16))) / 1000;
				item1.screenY = centerY + (66 * RandomUtil.sin(RandomUtil.toIndex(i * 360 /16))) / 1000;
			} else {
				item1.screenX = centerX + 1 + (32 * RandomUtil.cos(RandomUtil.toIndex((i * 360 / 6) + 30))) / 1000;
				item1.screenY = centerY + (32 * RandomUtil.sin(RandomUtil.toIndex((i * 360 / 6) + 30))) / 1000;
			}
		}
	}

	public final void loadImages() {
		if(images == null) {
			images = new ResourceLoader[6];
			for(int i = 0; i < images.length; i++)
				images[i] = ResourceLoader.load("/interface/lucky" + i + ".png");
		}
		if(stakeIcon == null) {
			stakeIcon = new Sprite(ResourceLoader.load("/interface/oc_sen.png"), 28, 27);
			spinIcon = new Sprite(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
			collectIcon = new Sprite(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
		}
	}

	public final void paint(Canvas canvas) {
		if(subScreen != null) subScreen.paint(canvas);
		Game.drawFrame(canvas);
		if(!Game.noBackground)
			BaseCanvas.drawFrame(canvas, x, y, width, height, 0);
		Fonts.title.drawString(canvas, message,Config.centerX ,y - 20, 2);
		paintWheel(canvas);
		for(int i = 0; i < widgets.size(); i++) {
			Button w2;
			(w2 = (Button)widgets.get(i)).draw(canvas, w2.x, w2.y);
		}
		ScreenView.drawStatus(canvas, Config.screenWidth - 78, 4 + GameScreen.statusOffset, false);
		renderOverlay(canvas, 0);
	}

	/**
	 * Loading images here returns without drawing, so the first frame after a clear is blank. The
	 * background and marker come from ResourceCache on demand and are stored only once a load
	 * succeeds.
	 */
	public final void paintWheel(Canvas canvas) {
		if(images == null) {
			loadImages();
			return;
		}
		Icon icon;
		if(background == null && (icon = ResourceCache.load((short)800, ResourceCache.bank, (short)23000)) != null)
			background = icon.image;
		if(background != null)
			canvas.draw(background, panelX, panelY, 3);
		BaseCanvas.drawText(canvas, "" + getIndicatorX(),  panelX + 1, panelY + 13, 2, 5);
		if((state == 3 || state == 4) && items != null) {
			// During states 3 and 4, draws the marked item with its neighbours, stacked 14 pixels
			// apart and wrapping at both ends. For example, itemIndex 0 with 22 items draws 1, 0
			// and 21.
			for(int i = -1; i < 2; i++) {
				int idx;
				if((idx = (itemIndex + i)) < 0) {
					idx += items.size();
				} else if(idx >= items.size()) {
					idx -= items.size();
				}
				Item2 item;
				(item = (Item2)items.get(idx)).draw(canvas, centerX, centerY - (i * 14), 24, 0, (byte)0);
			}

		}
		int animX = 0;
		int animY = 0;
		if(state == 5) {
			animX = spinColumns[animIndex];
			animY = spinRows[animIndex];
		}
		canvas.draw(images[0], animX * 95, 0, 95, 190, 0, centerX - 94, centerY - 94, 0);
		canvas.draw(images[0], animX * 95, 0, 95, 190, 2, centerX, centerY - 94, 0);
		canvas.draw(images[1], 0, animY * 99, 99, 99, 0, centerX, centerY, 3);

		if(state == 1 || state == 0) {
			canvas.draw(images[4], 0, 33, 33, 33, 0, centerX, centerY, 3);
		} else if(state == 2) {
			if(frame <= 23) {
				canvas.draw(images[2], 0, wheelFrames[animIndex] * 33, 33, 33, 0, centerX, centerY, 3);
			} else {
				canvas.draw(images[4], 0, 33, 33, 33, 0, centerX, centerY + 1, 3);
				canvas.draw(images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
			}
		} else {
			canvas.draw(images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
		}
		if(state != 5) {
			for(int i = 0; i < items.size(); i++) {
				Item2 item3 = ((Item2)items.get(i));
				// Only odd-numbered outer slots get the sparkle.
				if(i < 16 && (i % 2) != 0) {
					BaseCanvas.sparkleEffect.draw(0, item3.screenX, item3.screenY, 0, 3, canvas);
				}
				if(i == itemIndex) {
					Icon icon2;
					if(markerImage == null && (icon2 = ResourceCache.load((short)801, ResourceCache.bank, (short)23000)) != null)
						markerImage = icon2.image;
					if(markerImage != null)
						canvas.draw(markerImage, 0, 0, 27, 27, 0, item3.screenX, item3.screenY, 3);
				}
				// Slots already won show the images[3] cover instead of their item.
				if(rewardFlags != null && rewardFlags[i] == 1) {
					canvas.draw(images[3], 0, 0, 33, 33, 0, item3.screenX, item3.screenY, 3);
				} else {
					item3.draw(canvas, item3.screenX, item3.screenY, 24, 0, (byte)0);
				}
			}
		}
		// In state 5 the marker blinks, because it is drawn only on even animIndex values.
		if(state == 5) {
			canvas.draw(images[2], 0, wheelFrames[animIndex] * 33, 33, 33, 0, centerX, centerY, 3);
			if(animIndex % 2 == 0) {
				Icon icon2;
				if(markerImage == null && (icon2 = ResourceCache.load((short)801, ResourceCache.bank, (short)23000)) != null)
					markerImage = icon2.image;
				if(markerImage != null)
					canvas.draw(markerImage, centerX, centerY, 3);
			}
			Item2 item4 = ((Item2)items.get(itemIndex));
			item4.draw(canvas, centerX, centerY, 24, 0, (byte)0);
		}
	}

	/**
	 * Each state waits on frame. Some transitions set frame negative, so the next state waits that
	 * many ticks before its steps begin.
	 */
	public final void update() {
		frame++;
		if(state == 1) {
			// With nothing left to open, skips straight to the slowing phase with frame 20.
			if(unopenedCount < 1) {
				state = 4;
				frame = 20;
				return;
			}
			if(frame == 5) {
				if(betChoice == 4) {
					screenManager.add(GameScreen.createEffect((short)78, 1, stakeField.x, stakeField.y, centerX - 5, centerY - 5));
				} else {
					screenManager.add(GameScreen.createEffect((short)78, 2, spinButton.x, spinButton.y, centerX - 5, centerY - 5));
				}
			}
			if(frame == 33) {
				state = 2;
				frame = -10;
				animIndex = 0;
				screenManager.add(GameScreen.createEffect((short)53, 0, centerX, centerY, centerX, centerY));
			}
			if(frame >= 100) {
				state = 2;
				frame = -10;
				animIndex = 0;
				screenManager.add(GameScreen.createEffect((short)53, 0, centerX, centerY, centerX, centerY));
			}
		} else if(state == 2) {
			// animIndex is clamped so wheelFrames is never read past its end.
			if(frame >= 0) animIndex++;
			if(animIndex >= wheelFrames.length) animIndex = wheelFrames.length - 1;
			if(frame >= 30) {
				state = 3;
				frame = -5;
				animIndex = 0;
			}
		} else if(state == 3) {
			if(frame >= 0) {
				int l = 0;
				// Steps come every 6, then every 4, then every 3 ticks, so the marker speeds up
				// until frame 100.
				if(frame < 12) {
					if(frame % 6 == 0) advanceSelection();
				} else if(frame < 20) {
					if(frame % 4 == 0) advanceSelection();
				} else {
					if(frame % 3 == 0) advanceSelection();
				}
			}
			if(frame >= 100) {
				state = 4;
				frame = 0;
			}
		} else if(state == 4) {
			if(frame >= 0) {
				int m = 0;
				// Slows again to every 4, then every 6 ticks, and stops only after frame 15, on
				// the tick the marker reaches selectedIndex.
				if(frame < 10) {
					if(frame % 4 == 0) advanceSelection();
				} else {
					if(frame % 6 == 0) advanceSelection();
				}
			}
			if(frame > 15 && itemIndex == selectedIndex) {
				Item2 item = ((Item2)items.get(selectedIndex));
				screenManager.add(GameScreen.createEffect((short)53, 0, item.screenX, item.screenY, item.screenX, item.screenY));
				state = 5;
				screenManager.add(GameScreen.createEffect((short)78, 1, item.screenX, item.screenY, centerX, centerY));
				frame = 0;
			}
			if(animIndex % 15 == 0) {
			}
		} else if(state == 5) {
			Item2 item2;
			if(frame >= 0 && frame % 4 == 0) animIndex++;
			if(animIndex >= spinColumns.length) animIndex = spinColumns.length - 1;
			if(frame == 24) {
				screenManager.add(GameScreen.createEffect((short)53, 0, centerX, centerY, centerX, centerY));
			}
			// At frame 34 the won item pops up with its formatted amount. The pop-up is skipped if
			// the item has no image.
			if(frame == 34) {
				item2 = ((Item2)items.get(selectedIndex));
				Icon itemIcon;
				if ((itemIcon = item2.getIcon()) != null && itemIcon.image != null) {
					if(itemIcon.frame == -1) itemIcon.load();
					showMessage(" x " + ChatState.format(item2.amount), centerX, centerY, (byte)3, new Sprite(itemIcon.image, itemIcon.frame),0);
				}
			}
			// The slot is marked won before advanceSelection runs, so the marker moves off it.
			if(frame == 70) {
				state = 0;
				frame = 0;
				if(selectedIndex >= 0 && selectedIndex < rewardFlags.length)
					rewardFlags[selectedIndex] = 1;
				if (unopenedCount > 0) {
					advanceSelection();
				}
			}
		}
		// Wraps itemIndex back into range after the steps above.
		if(items != null) {
			if(itemIndex >= items.size()) itemIndex = 0;
			if(itemIndex < 0) itemIndex = items.size() - 1;
		}
	}

	/**
	 * Adds to unopenedCount without resetting it, and keeps the caller's array, not a copy.
	 */
	public final void setRewards(byte[] rewards) {
		int j;
		for(this.rewardFlags = rewards, j = 0; j < this.rewardFlags.length; j++) {
			if(this.rewardFlags[j] == 0) ++this.unopenedCount;
		}
	}

	/**
	 * Ignores a repeat of the current target. Otherwise it spends one unopened slot and restarts
	 * the sequence at state 1.
	 */
	public final void setSelection(byte index) {
		if(selectedIndex == index)  return;
		selectedIndex = index;
		unopenedCount--;
		state = 1;
		frame = 0;
	}

	/**
	 * Inserts the pop-up at the index findInsertIndex returns, and appends it when that index
	 * equals the list size.
	 */
	public final void showMessage(String message, int x, int y, byte alignment, Sprite sprite, int delay) {
		MessagePopup effect = new MessagePopup(message, x, y, alignment, sprite, delay);
		int i;
		if ((i = GameScreen.findInsertIndex(screenManager)) == screenManager.size()) {
			screenManager.add(effect);
		} else {
			screenManager.add(effect, i);
		}
	}

	// moves the marker to the next slot that has not been won yet
	private void advanceSelection() {
		// Needs rewardFlags to cover every item index, and returns only on reaching a slot whose
		// flag is not 1.
		do {
			itemIndex += spinForward ? 1 : -1;
			if (itemIndex >= items.size()) {
				itemIndex = 0;
			}
			if (itemIndex < 0) {
				itemIndex = items.size() - 1;
			}
		} while (rewardFlags[itemIndex] == 1);
	}

	/**
	 * Caches the inventory item with category 4 and id 441. The cache is dropped and the dirty
	 * flag cleared on every search, and the inventory is searched again while the item is absent.
	 * Returns 0 while the item is absent.
	 */
	public final int getIndicatorX() {
		if (indicatorRef == null || Screen.itemsDirty) {
			indicatorRef = null;
			for (int i = 0; i < Player2.inventory.size(); i++) {
				Item2 currentItem;
				if ((currentItem = ((Item2)Player2.inventory.get(i))).category == 4 && currentItem.id == 441) {
					indicatorRef = currentItem;
					break;
				}
			}
			// The dirty flag is shared through Screen, so clearing it here also clears it for
			// every other reader.
			Screen.itemsDirty = false;
		}
		return indicatorRef != null ? indicatorRef.value : 0;
	}

	public static void cinitclone() {
	}

	/**
	 * Nulling the static images makes the next paint fetch them again.
	 */
	public static void clears() {
		instance = null;
		markerImage = null;
		background = null;
	}

	static {
		// Registers this class under 96 when the class is first loaded.
		Static.regClass(96);
		cinitclone();
	}
}
