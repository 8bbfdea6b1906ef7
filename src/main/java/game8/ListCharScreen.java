/*
 * Runs the character-selection screen: up to three characters stand on fixed slots, and the player
 * picks one or two of them, which then walk to a bobbing mount (pointer) and climb on.
 * handleAction moves a stage counter from 0 to 2 and sends the choices through Camera, while
 * update steps each ship through the idle (0), walk-in (2), walk-to-mount (1) and jump (5)
 * animation states and fires the next action when a walk finishes. rebuildButtons picks the soft
 * keys and touch items for the current stage and delete mode, and draw, handleKeys and handleTouch
 * read the same slot table. The character list, first pick and delete flag are static, so they
 * survive new instances until cinitclone or clears resets them.
 */
package game8;

public final class ListCharScreen extends ScreenBase {

		/**
		 * PlayerShip entries indexed by slot; index i is drawn and hit-tested at buttonPos[i], so
		 * it must hold at most three entries.
		 */
		public static ObjectList charList;

		/**
		 * Slot chosen as the first pick in stage 0, which the second pick must avoid; cinitclone
		 * sets it to -1 and clears sets it to 0.
		 */
		public static byte lastIndex;

		/**
		 * Entity id of the first pick, sent together with the second pick or with 0 when only one
		 * is chosen.
		 */
		private static short selectedId;
		private static boolean deleteMode;

		private MenuItem primaryButton;
		private MenuItem secondaryButton;

		private MenuItem confirmButton;

		private MenuItem helpButton;

		private EntityData pointer;

		/**
		 * Ping-pong state for the multi-frame selection arrow, kept static so the animation
		 * continues across instances.
		 */
		private static int arrowFrame;
		private static boolean arrowIncreasing;

		private int selected;

		private ObjectList buttonList;

		/**
		 * Counts update ticks; every 100 ticks it picks the next slot whose price label is
		 * refreshed.
		 */
		private int frameCounter = 0;
		/**
		 * Mount bob in tenths of a pixel, divided by 10 both for the pointer and for a mounted
		 * rider so they move together.
		 */
		private int bobOffset;
		private int bobStep = 4;

		/**
		 * Three slot positions as {x, y}, filled in by initScreen.
		 */
		private int[][] buttonPos;
		private byte stage = 0;
		/**
		 * Fifteen frames played once in state 2 before the ship starts walking to the mount.
		 */
		private int[] walkFrames = new int[] {
				8,8,8,9,9,9,10,10,10,10,10,10,10,10,10
		};

		/**
		 * Touch box per slot: 40 wide and 80 high, reaching from 70 px above the slot's y to 10 px
		 * below it.
		 */
		private int hitWidth = 40;

		private int hitHeight = 80;

		static {
			Static.regClass(8);
			cinitclone();
		}

		/**
		 * Resets all static state, including a new empty character list; the static initializer
		 * runs it once on class load.
		 */
		public static void cinitclone() {
			charList = new ObjectList("ListChar_Screen.vecListChar");
			lastIndex = -1;
			selectedId = 0;
			deleteMode = false;
			arrowFrame = 0;
			arrowIncreasing = true;
		}

		public ListCharScreen() {
			buttonList = new ObjectList("ListChar_Screen.vecDelButton");
			// Pointer starts at four sevenths of the screen width, 105 px above the bottom; update
			// keeps it at the same spot.
			pointer = new EntityData((short) 0, (Display.width / 7) << 2, Display.height - 105, 0, (byte) 2);
		}

		public static ListCharScreen getInstance() {
			if (Game.listCharScreen == null) {
				Game.listCharScreen = new ListCharScreen();
			}
			return Game.listCharScreen;
		}

		public final void requestExit() {
			Game.nextState = 2;
		}

		/**
		 * Ids come from the MenuItems built here: 0 primary, 1 secondary, 2 confirm, 3 the popup's
		 * Ok, 4 a guest slot item, 5 the help button. Every case ends in super.handleAction,
		 * except case 4 with an index out of range.
		 */
		public final void handleAction(int id, int index) {
			switch (id) {
				default:
					break;
				case 0:
				PlayerShip ship;
					// In delete mode the primary key only leaves delete mode.
					if(deleteMode) {
						deleteMode = false;
						rebuildButtons();
						break;
					}
					// An empty slot opens the Navigator instead of picking.
					if(selected > ListCharScreen.charList.size() - 1) {
						Navigator.getInstance().show(this);
						break;
					}
					// A type 1 ship is sent with code 1 at once, without the walk-in stages.
					if ((ship = (PlayerShip) ListCharScreen.charList.get(selected)).type == 1) {
						Camera.getInstance().send((byte) 1, ship.entityId);
						break;
					}
					// Stage 0 records the picked slot and its entity id and starts the walk-in
					// animation, then moves on to stage 1 for the second pick.
					if(stage == 0) {
						lastIndex = (byte) selected;
						ListCharScreen.selectedId = ship.entityId;
						ship.state = 2;
						ship.frameTick = 0;
						stage = 1;
						rebuildButtons();
						break;
					}
					// In stage 1 the second pick must be a different entity; picking the first one
					// again does nothing.
					if(stage == 1) {
						if(ship.entityId == ListCharScreen.selectedId) {
							break;
						}
						ship.state = 2;
						ship.frameTick = 0;
						stage = 2;
						ship.label = Strings.labelSelected;
						break;
					}
						// Stage 2 is reached again when update fires primaryButton after the
						// second walk-in, and it sends the pair of picks, then code 3, and saves
						// the login fields.
						if(stage == 2) {
						Camera.getInstance().send(ListCharScreen.selectedId, (byte) 1, ship.entityId);
						Camera.getInstance().send((byte) 3);
						Game.showMessage(Strings.selectPrompt, false);
						LoginData.save(Game.loginScreen.nameInput.value(), Game.loginScreen.passInput.value());
					}
					break;
				case 2:
					// Non-guests in delete mode confirm by reusing case 4 with the current slot;
					// outside delete mode a popup's Ok leads to id 3, which turns delete mode on.
					if(deleteMode) {
						if(!Game.guest) {
							handleAction(4, selected);
						}
						break;
					}
					Game.showPopup(Strings.okPrompt, new MenuItem("Ok", 3, this), true);
					break;
				case 1:
					Game.loginScreen.onEnter();
					break;
				case 5:
					// Chooses only the first pick, sending 0 as the partner id.
					Camera.getInstance().send(selectedId, (byte) 0, (short) 0);
					Camera.getInstance().send((byte) 3);
					LoginData.save(Game.loginScreen.nameInput.value(), Game.loginScreen.passInput.value());
					break;
				case 4:
					selected = index;
					if(selected < 0 || selected >= charList.size()) {
						return;
					}
					ship = (PlayerShip) charList.get(selected);
					Camera.getInstance().send((byte) 0, ship.entityId);
					Game.showMessage(Strings.selectPrompt, true);
					break;
				case 3:
					deleteMode = true;
					rebuildButtons();
					Game.refreshScreen();
					break;
			}
			super.handleAction(id, index);
		}

		public final void initScreen() {
			leftButton = null;
			rightButton = null;
			centerButton = null;
			extraButton = null;
			// Resets the stage machine and clears every soft key before rebuildButtons assigns new
			// ones.
			stage = 0;
			deleteMode = false;
			frameCounter = 0;
			// Slot 0 sits centred 50 px above the bottom, and slots 1 and 2 sit 60 px to either
			// side, 40 px above the bottom.
			buttonPos = ArrayFactory.create(3, 2);
			buttonPos[0][0] = Display.centerX;
			buttonPos[0][1] = Display.height - 50;
			buttonPos[1][0] = Display.centerX - 60;
			buttonPos[1][1] = Display.height - 40;
			buttonPos[2][0] = Display.centerX + 60;
			buttonPos[2][1] = Display.height - 40;
			primaryButton = new MenuItem(Strings.labelBack, 0, this);
			secondaryButton = new MenuItem(Strings.labelDelete, 1, this);
			secondaryButton = Art.place(secondaryButton, 1);
			helpButton = new MenuItem(Strings.labelUse, 5, this);
			// For non-guests the help button is placed again with position 2 after position 0.
			helpButton = Art.place(helpButton, 0);
			if(!Game.guest) {
				helpButton = Art.place(helpButton, 2);
			}
			confirmButton = new MenuItem(Strings.labelConfirm, 2, this);
			confirmButton = Art.place(confirmButton, 2);
			rebuildButtons();
			for (int _i = 0; _i < charList.size(); _i++) {
				PlayerShip ship2;
				ship2 = (PlayerShip) charList.get(_i);
				ship2.posX = buttonPos[_i][0];
				ship2.posY = buttonPos[_i][1];
			}
			Renderer.player = null;
			if (Game.backdrop == null) {
				Game.backdrop = new Backdrop();
			}
			// The backdrop keeps its state only when arriving from the login screen or the
			// Navigator.
			if (!(Game.current == Game.loginScreen || Game.current == Navigator.getInstance())) {
				Game.backdrop.reset();
			}
			// The selection goes back to slot 0 only when arriving from the login screen.
			if (Game.current != Game.loginScreen) {
			} else {
				selected = 0;
			}
			pointer.visible = true;
			if (Lock.count != 0) {
				Lock.count = 0;
				LockHandler.reset();
			}
			super.initScreen();
			Game.onScreenReady();
		}

		/**
		 * Paint order: backdrop, effects, guest slot items, mount, ships or empty slots with the
		 * arrow, foreground, then bodies, labels, badges and the centre button on top. Exceptions
		 * from drawing the backdrop are swallowed.
		 */
		public final void draw(Graphics g) {
			try {
				if (Game.backdrop != null) {
					Game.backdrop.drawBackground(g);
					Game.backdrop.drawScenery(g);
				}
			} catch (Exception _ex) {
			}
			EffectSpawner.drawBack(g, Display.centerX);
			for (int _i = 0; _i < buttonList.size(); _i++) {
				MenuItem item;
				item = (MenuItem) buttonList.get(_i);
				item.draw(g, item.x, item.y);
			}
			if (pointer.visible) {
				pointer.draw(g);
				pointer.drawShadow(g);
				pointer.draw(g, Game.lightLevel);
			}
			for (int _i = 0; _i < 3; _i++) {
				if (_i < charList.size()) {
					PlayerShip ship;
					ship = (PlayerShip) charList.get(_i);
					ship.drawShadow(g, ship.posX);
					int yPos = ship.posY - ship.yOffset;
					if (ship.mount != null) {
						ship.mount.draw(g);
						ship.mount.drawShadow(g);
						// A mounted ship rides the pointer's bob; for example bobOffset -30 draws
						// it at posY + 3.
						yPos = ship.posY - bobOffset / 10;
					}
					ship.drawSprite(g, ship.posX, yPos, ship.facing, ship.frame);
					if (ship.mount != null) {
						ship.mount.draw(g, Game.lightLevel);
					}
				} else if (!deleteMode) {
					g.drawImage(Character.shadowImage, buttonPos[_i][0] + 1, buttonPos[_i][1], 3);
					if (_i >= 2 && charList.size() <= 1) {
					} else {
						Art.drawPanel(g, buttonPos[_i][0] - 18, buttonPos[_i][1] - 32, 36, 16, (byte) 1, 4);
						Hud.text.drawText(g, Strings.labelName, buttonPos[_i][0], buttonPos[_i][1] - 30, 2);
					}
				}
				if (_i == selected && Game.isMenuVisible()) {
					if (deleteMode) {
						g.drawImage(Art.selectIcon, buttonPos[_i][0], buttonPos[_i][1] - 52, 3);
					} else {
						int arrowX = buttonPos[_i][0];
						int arrowY = buttonPos[_i][1] - 52;
						if (Art.arrowAnim.frameCount == 1) {
							// A single-frame arrow bobs up by Game.tick % 5 pixels instead.
							g.drawImage(Art.arrowAnim.image, arrowX, arrowY - Game.tick % 5, 3);
						} else {
							// step the arrow animation back and forth every third tick
							if (arrowIncreasing) {
								if (Game.tick % 3 == 0) {
									arrowFrame++;
								}
								// Turns around at the last frame and at frame 0.
								if (arrowFrame >= Art.arrowAnim.frameCount - 1) {
									arrowIncreasing = false;
								}
							} else {
								if (Game.tick % 3 == 0) {
									arrowFrame--;
								}
								if (arrowFrame <= 0) {
									arrowIncreasing = true;
								}
							}
							Art.arrowAnim.drawFrame(arrowFrame, arrowX, arrowY - 3, 0, 3, g);
						}
					}
				}
			}
			if (Game.backdrop != null) {
				Game.backdrop.drawForeground(g);
			}
			for (int _i = 0; _i < charList.size(); _i++) {
				if (_i < charList.size()) {
					PlayerShip ship;
					ship = (PlayerShip) charList.get(_i);
					byte animType;
					animType = 0;
					// Animation type follows the ship type: 1 gives 6, 2 gives 3, and anything
					// else gives 0.
					if (ship.type == 1) {
						animType = 6;
					} else if (ship.type == 2) {
						animType = 3;
					}
					ship.drawBody(g, animType, -1);
					ship.drawBody(g, animType);
					if (ship.badge != null) {
						ship.badge.draw(g);
					}
				}
			}
			if (centerButton != null) {
				centerButton.draw(g, centerButton.x, centerButton.y);
			}
		}

		public final void update() {
			EffectSpawner.update(EffectSpawner.pending);
			pointer.update((Display.width / 7) << 2, Display.height - 105, bobOffset / 10, (byte) pointer.pose);
			// On a 1-in-40 chance per tick the bob direction is picked at random, and the checks
			// below turn it back so bobOffset stays within about -54 to 4.
			if (MathUtil.nextInt(40) == 0) {
				if (MathUtil.nextInt(2) == 0) {
					bobStep = 4;
				} else {
					bobStep = -4;
				}
			}
			if (bobOffset > 0 && bobStep > 0) {
				bobStep = -4;
			} else if (bobOffset < -50 && bobStep < 0) {
				bobStep = 4;
			}
			bobOffset += bobStep;
			if (Game.backdrop != null) {
				Game.backdrop.update();
			}
			// Each 100 ticks refreshes one slot's price label, cycling 0, 1, 2; for example
			// frameCounter 200 gives slot 2. A slot of another type adds 90 so the next slot comes
			// up about 10 ticks later.
			if (frameCounter % 100 == 0) {
				int index;
				index = frameCounter / 100 % 3;
				if (index < charList.size()) {
					PlayerShip ship;
					ship = (PlayerShip) charList.get(index);
					if (ship.type == 1) {
						ship.label = Strings.labelPriceA + " " + MathUtil.formatNumber((int) ship.gold);
					} else if (ship.type == 2) {
						ship.label = Strings.labelPriceB + " " + MathUtil.formatNumber((int) ship.gold);
					} else {
						frameCounter += 90;
					}
				}
			}

			for (int _i = 0; _i < charList.size(); _i++) {
				PlayerShip ship;
				ship = (PlayerShip) charList.get(_i);
				ship.prevY = ship.posY;
				ship.setPose(14);
				ship.updateAnim();
				ship.frameTick++;
				if (ship.state == 0) {
					if (ship.frameTick > ship.idleFrames.length - 1) {
						ship.frameTick = 0;
					}
					ship.frame = ship.idleFrames[ship.frameTick];
					continue;
				}
				// After the 15 walk-in frames the ship heads for a point 10 px left of and 24 px
				// below the pointer; in stage 2 it also fires primaryButton, id 0.
				if (ship.state == 2) {
					if (ship.frameTick > walkFrames.length - 1) {
						ship.frameTick = 0;
						ship.state = 1;
						ship.targetX = pointer.posX - 10;
						ship.targetY = pointer.posY + 24;
						if (stage == 2) {
							primaryButton.trigger();
							continue;
						}
						continue;
					}
					ship.frame = walkFrames[ship.frameTick];
					continue;
				}
				if (ship.state == 1) {
					if (ship.frameTick > ship.walkFrames.length - 1) {
						ship.frameTick = 0;
					}
					ship.frame = ship.walkFrames[ship.frameTick];
					ship.posX += ship.velX;
					ship.posY += ship.velY;
					// Within 12 px of the target it jumps (state 5), moving a sixth of the gap to
					// the mount per tick; for example a 60 px gap gives 10 px per tick. In stage 1
					// it aims at the pointer's y, otherwise 2 px above it.
					if (Character.distanceBetween(ship.posX, ship.posY, ship.targetX, ship.targetY) < 12) {
						ship.velX = 0;
						ship.velY = 0;
						ship.state = 5;
						if (stage == 1) {
							ship.velX = (pointer.posX - 10 - ship.posX) / 6;
							ship.velY = (pointer.posY - ship.posY) / 6;
						} else {
							ship.velX = (pointer.posX - 10 - ship.posX) / 6;
							ship.velY = (pointer.posY - 2 - ship.posY) / 6;
						}
						ship.frameTick = 0;
						ship.facing = 2;
						ship.moveDir = 2;
						continue;
					}
					ship.moveStep();
					continue;
				}
				if (ship.state != 5) {
					continue;
				}
				// jump onto the mount: rise, hold, then drop back down
				ship.posX += ship.velX;
				ship.posY += ship.velY;
				ship.frame = 60;
				// frameTick starts at 1 here, so the yOffset values are 10, 12, 12, 7 and 2, and
				// the ship lands on tick 5.
				if (ship.frameTick < 2) {
					ship.yOffset = (ship.frameTick + 1) * 5;
				} else if (ship.frameTick == 2 || ship.frameTick == 3) {
					ship.yOffset = 12;
				} else if (ship.yOffset > 3) {
					ship.yOffset = 12 - (ship.frameTick - 3) * 5;
				}
				if (ship.frameTick != 5) {
					continue;
				}
				ship.yOffset = 0;
				ship.state = 0;
				ship.velX = 0;
				ship.velY = 0;
				// The first pick sits on the mount and hides the pointer; a second pick stands 30
				// px to its left.
				if (stage == 1) {
					ship.posX = pointer.posX - 10;
					ship.posY = pointer.posY;
					pointer.visible = false;
					ship.mount = pointer;
					if (charList.size() > 1) {
						ship.label = Strings.labelWaiting;
					}
				} else {
					ship.posX = pointer.posX - 30;
					ship.posY = pointer.posY - 2;
				}
				// A landing ends this tick's loop, and with a single character it sends that
				// choice at once, since no second pick can follow.
				if (charList.size() != 1) {
					break;
				}
				Camera.getInstance().send(selectedId, (byte) 0, ship.entityId);
				Camera.getInstance().send((byte) 3);
				Game.showMessage(Strings.selectPrompt, false);
				break;
			}
			frameCounter++;
			// While a second pick is awaited, the selection is pushed off the first pick's slot or
			// off an invalid index.
			if (stage == 1 && charList.size() > 1 && (selected < 0 || selected >= charList.size() || selected == lastIndex)) {
				selected++;
			}
		}

		public final void handleKeys() {
			// Input is ignored once both picks are made.
			if(stage == 2) {
				return;
			}
			if (Game.isKeyDown(0)) {
				// In stage 1 this key only moves slot 2 to 0 when slot 1 was taken, and with one
				// character it only moves slot 0 to 1.
				if(stage == 1 && lastIndex == 1) {
					if(selected == 2) {
						selected = 0;
					}
				} else if(selected == 0 || charList.size() > 1) {
					if(selected == 0) {
						selected = 1;
					} else if(selected == 1) {
						selected = 2;
					} else if(selected == 2) {
						selected = 0;
					}
				}
				Game.consumeKey(0);
			} else if (Game.isKeyDown(2)) {
				// The reverse key mirrors this: with slot 0 taken it only moves 1 to 2, and with
				// one character only from slot 1.
				if(stage == 1 && lastIndex == 0) {
					if(selected == 1) {
						selected = 2;
					}
				} else if(selected == 1 || charList.size() > 1) {
					if(selected == 0) {
						selected = 2;
					} else if(selected == 1) {
						selected = 0;
					} else if(selected == 2) {
						selected = 1;
					}
				}
				Game.consumeKey(2);
			}
			// Delete mode bounds the selection to occupied slots, and otherwise to the three
			// slots.
			if(deleteMode) {
				selected = Art.wrapIndex(selected, charList.size() - 1, true);
			} else {
				selected = Art.wrapIndex(selected, 2, true);
			}
			super.handleKeys();
		}

		public final void handleTouch() {
			if(stage == 2) {
				return;
			}
			if(Game.touched) {
				for (int _i = 0; _i < buttonPos.length; _i++) {
					if(Game.isTouched(buttonPos[_i][0] - hitWidth / 2, buttonPos[_i][1] - hitHeight + 10, hitWidth, hitHeight)) {
						if(deleteMode) {
							if(_i < charList.size()) {
								selected = _i;
								confirmButton.trigger();
							}
						} else if(_i <= charList.size()) {
							selected = _i;
							primaryButton.trigger();
						}
						Game.touched = false;
						break;
					}
				}
			}
			for (int _i = 0; _i < buttonList.size(); _i++) {
			MenuItem item;
					item = (MenuItem) buttonList.get(_i);
					item.update();
			}
			super.handleTouch();
		}

		/**
		 * Rebuilds the soft keys and the guest slot items from deleteMode and stage; it is called
		 * after each change to either.
		 */
		private void rebuildButtons() {
			MenuItem item;
			int i;
			buttonList.clear();
			if(deleteMode) {
				if(Game.isMenuVisible()) {
					confirmButton = new MenuItem(Strings.labelConfirm, 2, this);
					leftButton = confirmButton;
				}
				primaryButton = new MenuItem(Strings.labelLeave, 0, this);
				primaryButton = Art.place(primaryButton, 2);
				centerButton = primaryButton;
				rightButton = secondaryButton;
				if(Game.guest) {
					// Guests get one slot item per character, 92 px above it, carrying the slot
					// index for action 4.
					for (i = 0; i < charList.size(); i++) {
						PlayerShip p = (PlayerShip) charList.get(i);
						item = new MenuItem(Strings.labelSlot, 4, i, this);
						item.place(p.posX, p.posY - 92, null, item.anchorMode);
						item.style = 3;
						buttonList.add(item);
					}
				}
			} else {
				if(stage == 0) {
					primaryButton = new MenuItem(Strings.labelBack, 0, this);
					if(Game.isMenuVisible()) {
						leftButton = primaryButton;
					}
				} else {
					if (stage == 1) {
						if (charList.size() > 1) {
							primaryButton = new MenuItem(Strings.labelSwitch, 0, this);
							if (Game.isMenuVisible()) {
								leftButton = primaryButton;
							}
							rightButton = null;
							centerButton = helpButton;
						} else {
							// With one character, or in stage 2, no soft keys remain while the
							// animations finish.
							leftButton = null;
							rightButton = null;
							centerButton = null;
						}
					} else if(stage == 2) {
						leftButton = null;
						rightButton = null;
						centerButton = null;
					}
				}
			}
		}

		/**
		 * Unlike cinitclone this leaves charList null and the arrow counting down, until
		 * cinitclone runs again.
		 */
		public static void clears() {
			charList = null;
			lastIndex = 0;
			selectedId = 0;
			deleteMode = false;
			arrowFrame = 0;
			arrowIncreasing = false;
		}
	}
