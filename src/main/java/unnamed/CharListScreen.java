/*
 * Runs a three-slot character selection screen. Characters in charList sit at fixed slot
 * positions, and keys, touches and button presses become handleAction ids that send selection or
 * character commands through EventBus. The field state drives the flow: 0 while browsing, 1 once a
 * first character is locked and walks onto the selector bar, 2 once a second character is chosen.
 * update moves each character through its animation states and sends the follow-up selection when
 * a jump lands, while render draws the scene. confirming switches to a delete mode, and
 * refreshButtons must run after state or confirming changes so the soft commands match.
 */
package unnamed;

public final class CharListScreen extends Arena {
	/**
	 * Shared with other code and indexed by slot, so it must hold at most three entries; init
	 * indexes buttonPositions, which has only three rows.
	 */
	public static ObjectList charList;
	/**
	 * Cursor slot, 0 to 2; a value equal to charList.size() points at the first empty slot.
	 */
	private int selected;
	
	private int[][] buttonPositions;
	private Attribute primaryButton;
	private Attribute secondaryButton;
	private Attribute tertiaryButton;
	private Attribute cancelButton;
	
	private int tick = 0;
	private ObjectList buttonList = new ObjectList("ListChar_Screen.vecDelButton");
	
	/**
	 * Screen flow: 0 browsing, 1 a character is locked, 2 a second character is chosen and input
	 * is ignored.
	 */
	private byte state = 0;
	
	public static byte lockedIndex;
	private static short lockedCharId;
	private static boolean confirming;
	/**
	 * Frames played while a character is in animation state 2; when they run out, the character
	 * starts walking to the selector bar.
	 */
	private int[] frameSequence = {8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
	/**
	 * The bar starts at x = (screenWidth / 7) * 4, for example 34 * 4 = 136 on a 240-pixel-wide
	 * screen.
	 */
	private Drop selectorBar = new Drop((short) 0, Config.screenWidth / 7 << 2, Config.screenHeight - 105, 0, (byte) 2);
	
	/**
	 * Frame index and direction for the back-and-forth cursor animation in render.
	 */
	private static int blinkFrame;
	private static boolean blinkUp;
	
	private int buttonWidth = 40;
	private int buttonHeight = 80;
	private int scrollStep = 4;
	/**
	 * Bob offset kept near the range -54 to 4 by update; divided by 10, it shifts the bar and any
	 * character riding it by up to about 5 pixels.
	 */
	private int scrollOffset;
	
	/**
	 * Resets the shared static state; the static initializer runs it, and it must run again after
	 * clears before the screen is used, since every method reads charList.
	 */
	public static void cinitclone() {
		charList = new ObjectList("ListChar_Screen.vecListChar");
		lockedIndex = -1;
		lockedCharId = 0;
		confirming = false;
		blinkFrame = 0;
		blinkUp = true;
	}
	
	/**
	 * Created lazily and kept on Game, so every caller shares one screen.
	 */
	public static CharListScreen getInstance() {
		if (Game.charListScreen == null) {
			Game.charListScreen = new CharListScreen();
		}
		return Game.charListScreen;
	}
	
	public void markPhaseTwo() {
		Game.phase = 2;
	}
	
	/**
	 * Ids: 0 primary, 1 back to login, 2 delete request, 3 delete confirmed, 4 delete slot
	 * a_param, 5 cancel. An out-of-range id 4 returns without reaching super.handleAction.
	 */
	public void handleAction(int a_id, int a_param) {
		switch (a_id) {
		case 4:
			selected = a_param;
			if (selected >= 0 && selected < charList.size()) {
				PlayerShip character = (PlayerShip) charList.elementAt(selected);
				EventBus.getInstance().sendCharCommand((byte) 0, character.charId);
				Game.showWaiting(Strings.waitingText, true);
			} else {
				return;
			}
			break;
		
		case 5:
			// Cancelling resends the locked character with mode 0 and no second character.
			EventBus.getInstance().sendSelection(lockedCharId, (byte) 0, (short) 0);
			EventBus.getInstance().sendRequest((byte) 3);
			DataCache.save(Game.loginScreen.userField.getText(), Game.loginScreen.passwordField.getText());
			break;
		
		case 0:
			if (confirming) {
				confirming = false;
				refreshButtons();
				break;
			}
			// A selection past the last character means an empty slot was chosen.
			if (selected > charList.size() - 1) {
				Navigator.getInstance().open(this);
				break;
			}
			PlayerShip selectChar = (PlayerShip) charList.elementAt(selected);
			// Status 1 characters get command 1 instead of being selected.
			if (selectChar.status == 1) {
				EventBus.getInstance().sendCharCommand((byte) 1, selectChar.charId);
				break;
			}
			// The first press locks the character and starts its animation; update walks it to the
			// bar. The second press picks another character, and any later press sends the pair
			// with mode 1.
			if (state == 0) {
				lockedIndex = (byte) selected;
				lockedCharId = selectChar.charId;
				selectChar.state = 2;
				selectChar.frameIndex = 0;
				state = 1;
				refreshButtons();
			} else if (state == 1) {
				// Choosing the already locked character again does nothing.
				if (selectChar.charId != lockedCharId) {
					selectChar.state = 2;
					selectChar.frameIndex = 0;
					state = 2;
					selectChar.label = Strings.chosenLabel;
				}
			} else if (state == 2) {
				EventBus.getInstance().sendSelection(lockedCharId, (byte) 1, selectChar.charId);
				EventBus.getInstance().sendRequest((byte) 3);
				Game.showWaiting(Strings.waitingText, false);
				DataCache.save(Game.loginScreen.userField.getText(), Game.loginScreen.passwordField.getText());
			}
			break;
		
		case 1:
			Game.loginScreen.show();
			break;
		
		case 3:
			confirming = true;
			refreshButtons();
			Game.closeMessage();
			break;
		
		case 2:
			if (confirming) {
				// Key mode deletes the cursor slot directly; touch mode deletes through the
				// per-character buttons instead.
				if (!Game.isTouch) {
					handleAction(4, selected);
				}
			} else {
				// The message's Ok button carries id 3, which enters confirming mode.
				Game.showMessage(Strings.deleteWarning, new Attribute("Ok", 3, this), true);
			}
			break;
		
		}
		super.handleAction(a_id, a_param);
	}
	
	public void init() {
		selectCommand = null;
		backCommand = null;
		actionCommand = null;
		extraCommand = null;
		state = 0;
		confirming = false;
		tick = 0;
		// Slot 0 is centred and lower; slots 1 and 2 sit 60 pixels to either side and 10 pixels
		// higher.
		buttonPositions = ArrayFactory.create(3, 2);
		buttonPositions[0][0] = Config.centerX;
		buttonPositions[0][1] = Config.screenHeight - 50;
		buttonPositions[1][0] = Config.centerX - 60;
		buttonPositions[1][1] = Config.screenHeight - 40;
		buttonPositions[2][0] = Config.centerX + 60;
		buttonPositions[2][1] = Config.screenHeight - 40;
		primaryButton = new Attribute(Strings.selectLabel, 0, this);
		secondaryButton = new Attribute(Strings.backLabel, 1, this);
		secondaryButton = BaseCanvas.placeButton(secondaryButton, 1);
		cancelButton = new Attribute(Strings.cancelLabel, 5, this);
		cancelButton = BaseCanvas.placeButton(cancelButton, 0);
		if (!Game.isTouch) {
			cancelButton = BaseCanvas.placeButton(cancelButton, 2);
		}
		tertiaryButton = new Attribute(Strings.deleteLabel, 2, this);
		tertiaryButton = BaseCanvas.placeButton(tertiaryButton, 2);
		refreshButtons();
		for (int i = 0; i < charList.size(); i++) {
			PlayerShip character = (PlayerShip) charList.elementAt(i);
			// Throws if charList has more than three entries.
			character.x = buttonPositions[i][0];
			character.y = buttonPositions[i][1];
		}
		GameScreen.localPlayer = null;
		if (Game.background == null) {
			Game.background = new Background();
		}
		// Returning from the login screen or the Navigator keeps the background as it is.
		if (Game.currentScreen != Game.loginScreen && Game.currentScreen != Navigator.getInstance()) {
			Game.background.reset();
		}
		if (Game.currentScreen == Game.loginScreen) {
			selected = 0;
		}
		selectorBar.visible = true;
		if (BattleState.mode != 0) {
			BattleState.mode = 0;
			BattleView.reset();
		}
		super.init();
		Game.clearInput();
	}
	
	public void render(Canvas canvas) {
		// Any exception from the back layers is swallowed so the rest of the frame still draws.
		try {
			if (Game.background != null) {
				Game.background.drawBack(canvas);
				Game.background.drawMiddle(canvas);
			}
		} catch (Exception e) {}
		EffectPlayer.draw(canvas, Config.centerX);
		for (int i = 0; i < buttonList.size(); i++) {
			Attribute button = (Attribute) buttonList.elementAt(i);
			button.draw(canvas, button.x, button.y);
		}
		if (selectorBar.visible) {
			selectorBar.drawShadow(canvas);
			selectorBar.drawBody(canvas);
			selectorBar.drawTop(canvas, Game.context);
		}
		int i;
		for (i = 0; i < 3; i++) {
			if (i < charList.size()) {
				PlayerShip character = (PlayerShip) charList.elementAt(i);
				character.drawShadow(canvas, character.x);
				int characterY = character.y - character.jumpOffset;
				if (character.pet != null) {
					character.pet.drawShadow(canvas);
					character.pet.drawBody(canvas);
					// A character carrying the bar follows the bar's bob rather than its jump
					// offset.
					characterY = character.y - scrollOffset / 10;
				}
				character.drawBody(canvas, character.x, characterY, character.facing, character.frame);
				if (character.pet != null) {
					character.pet.drawTop(canvas, Game.context);
				}
			} else {
				if (!confirming) {
					canvas.drawImage(Character.emptySlot, buttonPositions[i][0] + 1, buttonPositions[i][1], 3);
					// Slots 0 and 1 always show the label, while slot 2 shows it only when there
					// are two characters.
					if (i < 2 || charList.size() > 1) {
						BaseCanvas.drawPanel(canvas, buttonPositions[i][0] - 18, buttonPositions[i][1] - 32, 36, 16, (byte) 1, 4);
						Icons.font.drawString(canvas, Strings.newCharLabel, buttonPositions[i][0], buttonPositions[i][1] - 30, 2);
					}
				}
			}
			// The cursor is drawn only in key mode, over the selected slot.
			if (!(i != selected || !Game.isKeyMode())) {
				if (confirming) {
					canvas.drawImage(BaseCanvas.deleteCursor, buttonPositions[i][0], buttonPositions[i][1] - 52, 3);
				} else {
					int x = buttonPositions[i][0];
					int y = buttonPositions[i][1] - 52;
					
					// Selection cursor: a still image bobs, an animation runs back and forth.
					if (BaseCanvas.cursorAnim.frameCount == 1) {
						// Moves the image up by 0 to 4 pixels as frameCount cycles.
						canvas.drawImage(BaseCanvas.cursorAnim.firstFrame, x, y - Game.frameCount % 5, 3);
					} else {
						// Steps one frame every third game frame and reverses at either end.
						if (blinkUp) {
							if (Game.frameCount % 3 == 0)
								blinkFrame++;
							if (blinkFrame >= BaseCanvas.cursorAnim.frameCount - 1) {
								blinkUp = false;
							}
						} else {
							if (Game.frameCount % 3 == 0)
								blinkFrame--;
							if (blinkFrame <= 0) {
								blinkUp = true;
							}
						}
						BaseCanvas.cursorAnim.drawFrame(blinkFrame, x, y - 3, 0, 3, canvas);
					}
				}
			}
		}
		if (Game.background != null) {
			Game.background.drawFront(canvas);
		}
		for (i = 0; i < charList.size(); i++) {
			if (i < charList.size()) {
				PlayerShip character = (PlayerShip) charList.elementAt(i);
				int lvlColor = 0;
				// Name colour by status: 1 gives 6, 2 gives 3, and any other status gives 0.
				if (character.status == 1) {
					lvlColor = 6;
				} else if (character.status == 2) {
					lvlColor = 3;
				}
				character.drawName(canvas, (byte) lvlColor, -1);
				character.drawLevel(canvas, (byte) lvlColor);
				if (character.chatBubble != null) {
					character.chatBubble.draw(canvas);
				}
			}
		}
		if (actionCommand != null) {
			actionCommand.draw(canvas, actionCommand.x, actionCommand.y);
		}
	}
	
	public void update() {
		EffectPlayer.play(EffectPlayer.menuTrack);
		// Sorting every tick means slot indexes refer to sorted order.
		if (charList.size() > 1)
			RandomUtil.sort(charList);
		selectorBar.moveTo(Config.screenWidth / 7 << 2, Config.screenHeight - 105, scrollOffset / 10, (byte) selectorBar.direction);
		// On about one tick in 40 the bob direction is picked at random; the checks below still
		// reverse it at the limits.
		if (RandomUtil.nextInt(40) == 0) {
			if (RandomUtil.nextInt(2) == 0)
				scrollStep = 4;
			else
				scrollStep = -4;
		}
		if (scrollOffset > 0 && scrollStep > 0)
			scrollStep = -4;
		else if (scrollOffset < -50 && scrollStep < 0)
			scrollStep = 4;
		scrollOffset += scrollStep;
		if (Game.background != null) {
			Game.background.update();
		}
		int id;
		// Every 100 ticks one slot, (tick / 100) % 3, refreshes its timer label. A slot with no
		// timed status adds 90, so the next slot is checked 10 ticks later: at 100 the tick jumps
		// to 190, then 191, and slot 2 is checked at 200.
		if (tick % 100 == 0 && (id = (tick / 100) % 3) < charList.size()) {
			PlayerShip character;
			if (((character = (PlayerShip) charList.elementAt(id)).status == 1)) {
				character.label = new StringBuffer(String.valueOf(Strings.pendingDeleteLabel)).append(" ").append(RandomUtil.formatTime((int) character.statusTime)).toString();
			} else if (character.status == 2) {
				character.label = new StringBuffer(String.valueOf(Strings.lockedLabel)).append(" ").append(RandomUtil.formatTime((int) character.statusTime)).toString();
			} else {
				tick += 90;
			}
		}
		
		for (int i = 0; i < charList.size(); i++) {
			PlayerShip player = (PlayerShip) charList.elementAt(i);
			// lastY keeps the position from before this tick's movement.
			player.lastY = player.y;
			player.updateTimers(14);
			player.updateEffects();
			player.frameIndex++;
			if (player.state == 0) {
				if (player.frameIndex > player.idleFrames.length - 1) {
					player.frameIndex = 0;
				}
				player.frame = player.idleFrames[player.frameIndex];
			} else if (player.state == 2) {
				if (player.frameIndex > frameSequence.length - 1) {
					player.frameIndex = 0;
					player.state = 1;
					player.targetX = selectorBar.x - 10;
					player.targetY = selectorBar.y + 24;
					// In state 2, the end of the animation presses primary, which sends the pair.
					if (state == 2)
						primaryButton.press();
				} else
					player.frame = frameSequence[player.frameIndex];
			} else if (player.state == 1) {
				if (player.frameIndex > player.walkFrames.length - 1) {
					player.frameIndex = 0;
				}
				player.frame = player.walkFrames[player.frameIndex];
				player.x += player.velX;
				player.y += player.velY;
				// Within 12 pixels the walk ends and a jump begins; the velocity covers a sixth of
				// the remaining gap per tick, and landing snaps to the final spot.
				if (Character.distance(player.x, player.y, player.targetX, player.targetY) < 12) {
					player.velX = 0;
					player.velY = 0;
					player.state = 5;
					// In state 1 the character lands on the bar; otherwise it lands 2 pixels
					// higher.
					if (state == 1) {
						player.velX = (selectorBar.x - 10 - player.x) / 6;
						player.velY = (selectorBar.y - player.y) / 6;
					} else {
						player.velX = (selectorBar.x - 10 - player.x) / 6;
						player.velY = (selectorBar.y - 2 - player.y) / 6;
					}
					player.frameIndex = 0;
					player.facing = 2;
					player.direction = 2;
				} else {
					player.chooseMoveAxis();
				}
			} else if (player.state == 5) {
				player.x += player.velX;
				player.y += player.velY;
				player.frame = 60;
				// Jump heights for frameIndex 1 to 5 are 10, 12, 12, 7 and 2, then 0 on landing.
				if (player.frameIndex < 2) {
					player.jumpOffset = (player.frameIndex + 1) * 5;
				} else if (!(player.frameIndex == 2 || player.frameIndex == 3)) {
					if (player.jumpOffset > 3) {
						player.jumpOffset = 12 - (player.frameIndex - 3) * 5;
					}
				} else {
					player.jumpOffset = 12;
				}
				if (player.frameIndex == 5) {
					player.jumpOffset = 0;
					player.state = 0;
					player.velX = 0;
					player.velY = 0;
					if (state == 1) {
						player.x = selectorBar.x - 10;
						player.y = selectorBar.y;
						// The rider takes over drawing the bar as its pet.
						selectorBar.visible = false;
						player.pet = selectorBar;
						if (charList.size() > 1)
							player.label = Strings.readyLabel;
					} else {
						player.x = selectorBar.x - 30;
						player.y = selectorBar.y - 2;
					}
					// With a single character no second choice exists, so landing sends the
					// selection at once.
					if (charList.size() == 1) {
						EventBus.getInstance().sendSelection(lockedCharId, (byte) 0, player.charId);
						EventBus.getInstance().sendRequest((byte) 3);
						Game.showWaiting(Strings.waitingText, false);
					}
					// Leaves the loop, so later characters skip this tick.
					break;
				}
			}
		}
		tick++;
		// Moves the cursor off the locked slot or an invalid index; the next handleInput wraps it
		// back into range.
		if (state == 1 && charList.size() > 1 && (selected < 0 || selected >= charList.size() || selected == lockedIndex))
			selected++;
	}
	
	public void handleInput() {
		if (state == 2) {
			return;
		}
		if (Game.isKeyPressed(0)) {
			// Key 0 steps the cursor through slots 0, 1, 2. When slot 1 is locked, it only jumps
			// from 2 to 0. With one character or none, it moves only from slot 0 to slot 1.
			if (state == 1 && lockedIndex == 1) {
				if (selected == 2)
					selected = 0;
			} else if (selected == 0 || charList.size() > 1) {
				if (selected == 0)
					selected = 1;
				else if (selected == 1)
					selected = 2;
				else if (selected == 2)
					selected = 0;
			}
			Game.clearKey(0);
		} else if (Game.isKeyPressed(2)) {
			// Key 2 steps the other way, skipping a locked slot 0. With one character or none, it
			// moves only from slot 1 to slot 0.
			if (state == 1 && lockedIndex == 0) {
				if (selected == 1)
					selected = 2;
			} else if (selected == 1 || charList.size() > 1) {
				if (selected == 0)
					selected = 2;
				else if (selected == 1)
					selected = 0;
				else if (selected == 2)
					selected = 1;
			}
			Game.clearKey(2);
		}
		// In delete mode only existing characters can be selected.
		if (confirming)
			selected = BaseCanvas.wrapIndex(selected, charList.size() - 1, true);
		else
			selected = BaseCanvas.wrapIndex(selected, 2, true);
		super.handleInput();
	}
	
	public void checkTouch() {
		if (state == 2)
			return;
		if (Game.pointerPressed) {
			for (int i = 0; i < buttonPositions.length; i++) {
				// Each slot's hit box is 40 wide and reaches from 70 pixels above its anchor to 10
				// pixels below it.
				if (Game.isPointerInside(buttonPositions[i][0] - buttonWidth / 2, buttonPositions[i][1] - buttonHeight + 10, buttonWidth, buttonHeight)) {
					if (confirming) {
						if (i < charList.size()) {
							selected = i;
							tertiaryButton.press();
						}
					} else if (i <= charList.size()) {
						selected = i;
						primaryButton.press();
					}
					// Consuming the press stops super.checkTouch from handling it again.
					Game.pointerPressed = false;
					break;
				}
			}
		}
		for (int i = 0; i < buttonList.size(); i++) {
			Attribute button = (Attribute) buttonList.elementAt(i);
			button.updateTouch();
		}
		super.checkTouch();
	}
	
	/**
	 * Rebuilds the buttons to match confirming and state. Delete mode takes priority over state.
	 */
	private void refreshButtons() {
		buttonList.removeAllElements();
		if (confirming) {
			if (Game.isKeyMode()) {
				tertiaryButton = new Attribute(Strings.deleteLabel, 2, this);
				selectCommand = tertiaryButton;
			}
			// Action 0 while confirming leaves delete mode.
			primaryButton = new Attribute(Strings.doneLabel, 0, this);
			primaryButton = BaseCanvas.placeButton(primaryButton, 2);
			actionCommand = primaryButton;
			backCommand = secondaryButton;
			if (Game.isTouch) {
				for (int i = 0; i < charList.size(); i++) {
					PlayerShip character = (PlayerShip) charList.elementAt(i);
					Attribute button = new Attribute(Strings.deleteCharLabel, 4, i, this);
					// One delete button per character, placed 92 pixels above it and carrying its
					// slot index as the id 4 parameter.
					button.place(character.x, character.y - 92, null, button.icon);
					button.align = 3;
					buttonList.addElement(button);
				}
			}
		} else if (state == 0) {
			primaryButton = new Attribute(Strings.selectLabel, 0, this);
			if (Game.isKeyMode()) {
				selectCommand = primaryButton;
			}
		} else if (state == 1) {
			if (charList.size() > 1) {
				primaryButton = new Attribute(Strings.confirmLabel, 0, this);
				if (Game.isKeyMode()) {
					selectCommand = primaryButton;
				}
				backCommand = null;
				actionCommand = cancelButton;
			} else {
				// A single locked character is selected automatically on landing, so no commands
				// are offered.
				selectCommand = null;
				backCommand = null;
				actionCommand = null;
			}
		} else if (state == 2) {
			selectCommand = null;
			backCommand = null;
			actionCommand = null;
		}
	}
	
	/**
	 * Afterwards charList is null until cinitclone runs again.
	 */
	public static void clears() {
		charList = null;
		lockedIndex = 0;
		lockedCharId = 0;
		confirming = false;
		blinkFrame = 0;
		blinkUp = false;
	}
	
	static {
		// Registers with id 8 and then sets up the static state.
		Static.regClass(8);
		cinitclone();
	}
}
