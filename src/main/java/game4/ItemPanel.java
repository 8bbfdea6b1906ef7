package game4;

/**
  * Item set panel
  * Dialog that shows the slots of an item set and how many of each are collected
  *
  */
public final class ItemPanel extends MoveAction {
	/** Slot group sent with the button requests */
	private byte slotIndex = 0;
	/** Rendering slots */
	private short[][] slots;
	/** User inventory counts */
	private byte[] slotCounts;
	/** Previous Item Button */
	private MenuItem prevButton;
	/** Next Item Button */
	private MenuItem nextButton;
	/** Whether all items acquired */
	private boolean complete = false;
	/** Particles */
	private ObjectList particles = new ObjectList();

	static {
		Static.regClass(59);
		cinitclone();
	}

	public static void cinitclone() {}

	/**
	  * Constructor
	  */
	public ItemPanel() {}

	/**
	  * Constructor with slot group provided
	  *
	  * @param slotIndex
	  */
	public ItemPanel(byte slotIndex) {
		this.slotIndex = slotIndex;
	}

	/**
	  * Set up the slots and buttons
	  *
	  * @param slotRefs
	  */
	public final void setupSlots(short[][] slotRefs) {
		// Calculate screen
		width = 220;
		height = 200;
		left = Display.centerX - width / 2;
		top = Display.centerY - height / 2;

		// Assign slots
		this.slots = slotRefs;

		// Construct
		buttons.removeAll();
		// A fresh zeroed array, so counts from a previous slot layout never carry over.
		slotCounts = new byte[this.slots.length];
		prevButton = new MenuItem(Strings.prevItem, 0, this);
		nextButton = new MenuItem(Strings.nextItem, 1, this);
		closeButton = new MenuItem(Strings.close, -1, this);

		// Touch Mappings
		if (Game.touchMode) {
			closeButton.layout(left + width - 13, top + 11, Config2.closeIcon, "");
			buttons.add(closeButton);
			if (nextButton != null) {
				nextButton.layout(Game.softKeyInset - 3, Display.screenHeight - MenuItem.defaultHeight / 2 + 2, null, nextButton.label);
				buttons.add(nextButton);
			}
			if (prevButton != null) {
				prevButton.layout(Display.screenWidth - Game.softKeyInset + 3, Display.screenHeight - MenuItem.defaultHeight / 2 + 2, null, prevButton.label);
				buttons.add(prevButton);
			}
			closeRef = closeButton;
			focusRef = nextButton;
			prevRef = prevButton;
		} else {
			prevAltRef = prevButton;
			nextAltRef = nextButton;
			closeAltRef = closeButton;
		}

		// Reset particles
		particles.removeAll();
		// Completion is recalculated only by updateCounts, so a new layout starts incomplete.
		complete = false;
	}

	/**
	  * Button action handler
	  *
	  * @param actionId
	  * @param press
	  */
	public final void onAction(int actionId, int press) {
		switch (actionId) {
			case -1:
				Game.closeDialog();
				return;
			case 0:
				// Paging is done by the server. Action 0 sends direction 0 for previous and action
				// 1 sends 1 for next, both tagged with this panel's slot group.
				NetClient.getInstance().sendSlotAction(slotIndex, (byte)0);
				return;
			case 1:
				NetClient.getInstance().sendSlotAction(slotIndex, (byte)1);
				return;
		}
	}

	/**
	  * Rendering
	  *
	  * @param g Graphics interface
	  */
	public final void render(RenderContext g) {
		Game.resetClip(g);

		// Vars
		int mY = (top + (height / 2));
		int mX = (left + (width / 2));

		// Draw back
		BaseHandler.drawPanel(g, left, top, width, height);

		// Draw particles
		if (complete) {
			for (int i = 0; i < particles.size(); i++) {
				EffectPainter ef = (EffectPainter)particles.get(i);
				ef.render(g);
			}
		}

		// Draw active slots
		for (int i = slots.length - 1; i >= 0; i--) {
			// Grab the image
			ImageRef im = Resources.load(slots[i][0], Resources.itemSet, (short)9000);
			// Is it loaded
			if (im != null && im.image != null) {
				// Slots with a negative requirement are only drawn once the set is
				// complete, the others only while it is incomplete
				if (complete && slots[i][5] < 0) {
					// Frames are stacked vertically, so frame height is image height divided by
					// frame count. For example, a 120 pixel image with 4 frames gives 30 pixel
					// frames.
					int frameW = im.height / slots[i][1];
					g.drawRegion(im.image, 0, frameW * (Game.animFrame % slots[i][1]), im.width, frameW, 0, mX + slots[i][2], mY + slots[i][3], slots[i][4]);
				} else if (!complete && slots[i][5] >= 0) {
					// Check if it has more than just active and inactive
					if (slots[i][1] > 2) {
						int frameW = im.height / slots[i][1];
						g.drawRegion(im.image, 0, frameW * (Game.animFrame % slots[i][1]), im.width, frameW, 0, mX + slots[i][2], mY + slots[i][3], slots[i][4]);
					} else {
						int frameW = im.height / slots[i][1];
						int index = 0;
						// If it's enabled, set the frame pointer accordingly
						if (slots[i][1] == 2 && slotCounts[i] == slots[i][5]) {
							index = 1;
						}
						// Render the marker
						g.drawRegion(im.image, 0, frameW * index, im.width, frameW, 0, mX + slots[i][2], mY + slots[i][3], slots[i][4]);
						// Check if we need to render a slot count
						if (slots[i][5] > 1 && slotCounts[i] < slots[i][5]) {
							// Render the text
							Fonts.normal.drawString(g, slotCounts[i] + "/" + slots[i][5], mX + slots[i][2] + slots[i][6], mY + slots[i][3] + slots[i][7], 2);
						}
					}
				}
			}
		}

		// Draw main graphics if we have the set
		if (complete) {
			ImageRef im = Resources.load((short)192, Resources.effectSet, (short)24000);
			if (im != null && im.image != null) {
				int frameW = im.height / 2;
				// The image has two stacked frames that alternate every 2 ticks. The same frame is
				// drawn on both sides of the centre.
				g.drawRegion(im.image, 0, frameW * ((Game.animFrame / 2) % 2), im.width, frameW, 0, mX - 71, mY - 58, 3);
				g.drawRegion(im.image, 0, frameW * ((Game.animFrame / 2) % 2), im.width, frameW, 0, mX + 70, mY - 58, 3);
			}
		}

		// Render buttons overtop
		Game.resetClip(g);
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				MenuItem mi = (MenuItem)buttons.get(i);
				mi.paint(g, mi.drawX, mi.drawY);
			}
		}

		super.drawOverlay(g);
	}

	public final void update() {
		super.update();
		if (complete) {
			// Generate some particles
			if (Game.tickCount % 6 == 0) {
			// Particles spawn on every sixth tick, a random batch each time.
			int numParticles = MathUtil.randomInt(5);
			for (int i = 0; i < numParticles; i++) {
				int x = MathUtil.randomRange(left + 50, left + width - 50);
				int y = MathUtil.randomRange(top + 50, top + height - 50);
				particles.add(new EffectPainter((short)169, (byte)0, x, y, (byte)0));
			}
			}
		}
		for (int i = 0; i < particles.size(); i++) {
			EffectPainter o = (EffectPainter)particles.get(i);
			Effect ent = o;
			// Update and remove the finished objects
			o.update();
			if (ent.dirty) {
				// Step back after removing so the element that moved into this index is not
				// skipped.
				particles.remove(ent);
				i--;
			}
		}
	}

	/**
	  * Update item counts
	  *
	  * @param idRefs
	  * @param countRefs
	  */
	public final void updateCounts(short[] idRefs, byte[] countRefs) {
		// Any counts?
		if (idRefs.length == 0) {
			// An empty update only clears the completed state. Counts from earlier updates stay in
			// slotCounts.
			complete = false;
			return;
		}
		// Look for the reference in the slots list
		for (int i = 0; i < idRefs.length; i++) {
			for (int j = 0; j < slots.length; j++) {
				// Several slots may share an item id. They are filled in slot order until the
				// count is used up.
				if (slots[j][0] == idRefs[i]) {
					// Add, don't overflow
					if (countRefs[i] > slots[j][5]) {
						// Caps the stored count at the slot's requirement. The cast cannot
						// overflow because the requirement is below a byte count here.
						slotCounts[j] = (byte)slots[j][5];
					} else {
						slotCounts[j] = countRefs[i];
					}
					// Subtracting the capped amount leaves the rest for a later slot with the same
					// item id. For example, a count of 5 against a slot needing 3 fills that slot
					// and carries 2 on. This changes the caller's countRefs array.
					countRefs[i] -= slotCounts[j];
					// Stop once the count is used up
					if (countRefs[i] == 0)
						break;
				}
			}
		}
		// Check for completion
		complete = true;
		// The set is complete only when every slot has reached its requirement. Slots with a
		// negative requirement never block completion, because counts start at 0.
		for (int i = 0; i < slots.length; i++) {
			if (slotCounts[i] < slots[i][5]) {
				complete = false;
				break;
			}
		}
	}

	public static void clears() {

	}
}
