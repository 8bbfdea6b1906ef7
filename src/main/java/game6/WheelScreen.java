/*
 * Runs a prize wheel: the constructor lays out panel, wheel centre and buttons, onAction sends the
 * player's choice over the network, and setPickedFlags and setPicked bring in the server's data,
 * the latter starting a spin. Each advanceState call moves the inherited state and phase counters
 * through states 1 to 5 and back to 0, stepping spinOffset, while paintWheel draws what the
 * current state calls for. setPickedFlags must come first, since pickedFlags is indexed unchecked
 * during a spin.
 */
package game6;

public final class WheelScreen extends LuckyScreen
{

	public WheelScreen()
	{
		pickedIndex = -1;
		clockwise = false;
		message = "";
		remainingPicks = 0;
		panelW = 280;
		panelH = 230;
		if(panelH > Layout.height)
			panelH = Layout.height;
		// Centres the panel; with the default 280x230 the wheel centre sits 110 px right of the
		// panel's left edge and 6 px below its middle.
		panelX = Layout.centerX - panelW / 2;
		panelY = Layout.centerY - panelH / 2;
		centerX = panelX + 110;
		centerY = (panelY + panelH / 2) + 6;
		// Vertical button spacing: with panelH 230, (230 - 25) / 5 + 5 = 46, so labelY is panelY +
		// 68, the take button goes 76 below labelY and the double button 117 below.
		btnStep = (panelH - 25) / 5 + 5;
		labelX = (panelX + panelW) - 50;
		labelY = panelY + 22 + btnStep;
		loadImages();
		spinButton = new Button(Strings.back, -1, this);
		takeButton = new Button("", 1, 4, this);
		doubleButton = new Button("", 1, 3, this);
		takeButton.place(labelX, labelY + btnStep + 30, takeSprite, "");
		doubleButton.place(labelX, labelY + (btnStep << 1) + 25, doubleSprite, "");
		buttons = new ObjectList();
		buttons.add(takeButton);
		buttons.add(doubleButton);
		buttons.add(spinButton);
		// Wide layouts put the back button near the panel's top-right corner, at most Layout.width
		// - 9; otherwise it takes focus and the double button starts disabled.
		if(Game.wideLayout)
		{
			int i;
			if((i = (panelX + panelW) - 13) > Layout.width - 9)
				i = Layout.width - 9;
			spinButton.place(i, panelY + 13, DisplayConfig.labelOffset, "");
		} else
		{
			BaseHandler.focus(spinButton, 2);
			focusButton = spinButton;
			selected = 1;
			doubleButton.disabled = true;
		}
		hasPending();
		rewards = null;
		clockwise = false;
	}

	/**
	 * Action -1 returns to the screen below the parent, or pops the game stack without one; action
	 * 1 sends j as the choice, flips the spin direction and stores resultIndex, which picks the
	 * button the opening effect starts from.
	 */
	public final void onAction(int i, int j)
	{
		switch(i)
		{
		case -1: 
			if(parentScreen != null)
			{
				parentScreen.pop(parentScreen.parentScreen);
				return;
			} else
			{
				Game.screenStack.pop();
				return;
			}

		case 1: 
			Network.get().sendPick((byte)j);
			clockwise = !clockwise;
			if(j == 4)
			{
				resultIndex = 4;
				return;
			} else
			{
				resultIndex = 3;
				break;
			}
		}
	}

	public final void layoutWheel()
	{
		for(int i = 0; i < LuckyScreen.wheelItems.size(); i++)
		{
			Item2 item = (Item2)LuckyScreen.wheelItems.get(i);
			// the first 16 items form the outer ring, the rest the inner ring
			if(i < 16)
			{
				// Outer ring: radius 66 at (i * 360) / 16 degrees, so item 1 sits at 22 after
				// integer division and item 4 at 90, with trig results treated as scaled by 1000.
				item.x = centerX + (MathUtil.cos(MathUtil.angle((i * 360) / 16)) * 66) / 1000;
				item.y = centerY + (MathUtil.sin(MathUtil.angle((i * 360) / 16)) * 66) / 1000;
			} else
			{
				// Inner ring: radius 32 (the shift by 5) at 30 + i * 60, one pixel right of
				// centre; item 16 gets 30 + 960 = 990.
				item.x = (centerX + 1) + (MathUtil.cos(MathUtil.angle(30 + (i * 360) / 6)) << 5) / 1000;
				item.y = centerY + (MathUtil.sin(MathUtil.angle(30 + (i * 360) / 6)) << 5) / 1000;
			}
		}

	}

	public final void loadImages()
	{
		if(LuckyScreen.images == null)
		{
			LuckyScreen.images = new ResourceLoader[6];
			for(int i = 0; i < LuckyScreen.images.length; i++)
			{
				LuckyScreen.images[i] = ResourceLoader.load((new StringBuffer()).append("/interface/lucky").append(i).append(".png").toString());
			}

		}
		if(takeSprite == null)
		{
			takeSprite = new Sprite(ResourceLoader.load("/interface/oc_sen.png"), 28, 27);
			doubleSprite = new Sprite(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
			stopSprite = new Sprite(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
		}
	}

	public final void paint(Graphics g)
	{
		
		if (parentScreen != null) 
	    {
			parentScreen.paint(g);
	    }
		
		Game.paint(g);
	 	    
	    if (!Game.paused) 
	    {
	      BaseHandler.drawPanel(g, panelX, panelY, panelW, panelH, 0);
	    }
	    
	      Fonts.title.draw(g, message, Layout.centerX, panelY - 20, 2);
	      paintWheel(g);
	      
	      for (int i = 0; i < buttons.size(); i++)
	      {
	        Button btn = (Button)buttons.get(i);
	        btn.draw(g, btn.x, btn.y);
	      }
	      
	    DisplayConfig.drawFrame(g, Layout.width - 78, Renderer.topInset + 4, false);

		paintEffects(g, 0);
	}

	public final void paintWheel(Graphics g)
	{
		Icon icon;
		if(LuckyScreen.images == null)
		{
			loadImages();
			return;
		}
		
		if(panelImage == null && (icon = ResourceCache.get(
			  (short)800, ResourceCache.group, (short)23000)) != null)
		{
			panelImage = icon.image;
		}
		
		if(panelImage != null)
			g.draw(panelImage, labelX, labelY, 3);
		
		BaseHandler.drawText(g, (new StringBuffer()).append(getLuckyValue()).toString(), labelX + 1, labelY + 13, 2, 5);
		if((state == 3 || state == 4) && LuckyScreen.wheelItems != null)
		{
			// While spinning (states 3 and 4) three neighbouring items are stacked at the centre
			// 14 px apart, with wrapping indices: spinOffset 0 shows the last item for i = -1.
			for(int i = -1; i < 2; i++)
			{
				int j;
				if((j = spinOffset + i) < 0)
					j = LuckyScreen.wheelItems.size() + j;
				else
				if(j >= LuckyScreen.wheelItems.size())
					j -= LuckyScreen.wheelItems.size();
				Item2 item;
				(item = (Item2)LuckyScreen.wheelItems.get(j)).draw(g, centerX, this.centerY - i * 14, 24, 0, (byte)0);
			}

		}
		
		int i = 0;
		int j = 0;
		// Only the reveal state 5 animates rim and hub, taking frames from spriteMapB and
		// spriteMapC; other states use frame 0.
		if(state == 5)
		{
			i = LuckyScreen.spriteMapB[this.frame];
			j = LuckyScreen.spriteMapC[this.frame];
		}
		g.draw(LuckyScreen.images[0], i * 95, 0, 95, 190, 0, centerX - 94, this.centerY - 94, 0);
		g.draw(LuckyScreen.images[0], i * 95, 0, 95, 190, 2, centerX, this.centerY - 94, 0);
		g.draw(LuckyScreen.images[1], 0, j * 99, 99, 99, 0, centerX, this.centerY, 3);
		if(state != 1 && state != 0) 
		{
			if(state == 2)
			{
				int k = this.centerY;
				if(phase <= 23)
				{
					g.draw(LuckyScreen.images[2], 0, LuckyScreen.spriteMapA[this.frame] * 33, 33, 33, 0, centerX, k, 3);
				}else
				{
					g.draw(LuckyScreen.images[4], 0, 33, 33, 33, 0, centerX, this.centerY + 1, 3);
					g.draw(LuckyScreen.images[4], 0, 0, 33, 33, 0, centerX, this.centerY, 3);
				}
			} else
			{
				g.draw(LuckyScreen.images[4], 0, 0, 33, 33, 0, centerX, this.centerY, 3);
			}
		} else
		{
			g.draw(LuckyScreen.images[4], 0, 33, 33, 33, 0, centerX, this.centerY, 3);
		}
		if(state != 5)
		{
			for(int k = 0; k < LuckyScreen.wheelItems.size(); k++)
			{
				Item2 item = (Item2)LuckyScreen.wheelItems.get(k);
				// Slot backgrounds go only behind odd outer-ring positions; entries flagged 1 in
				// pickedFlags are drawn as image 3 instead of their item.
				if(k < 16 && k % 2 != 0)
				{
					BaseHandler.slotSheet.draw(0, item.x, item.y, 0, 3, g);
				}
				if(k == spinOffset)
				{
					if(selectorImage == null && (icon = ResourceCache.get(
							  (short)801, ResourceCache.group, (short)23000)) != null)
				    {
						selectorImage = icon.image;
				    }
					
					if(selectorImage != null)
						g.draw(selectorImage, 0, 0, 27, 27, 0, item.x, item.y, 3);
				}
				if(pickedFlags != null && pickedFlags[k] == 1)
					g.draw(LuckyScreen.images[3], 0, 0, 33, 33, 0, item.x, item.y, 3);
				else
					item.draw(g, item.x, item.y, 24, 0, (byte)0);
			}

		}
		if(state == 5)
		{
			g.draw(LuckyScreen.images[2], 0, LuckyScreen.spriteMapA[this.frame] * 33, 33, 33, 0, centerX, this.centerY, 3);
			if(this.frame % 2 == 0)
			{
				if(selectorImage == null && (icon = ResourceCache.get(
						  (short)801, ResourceCache.group, (short)23000)) != null)
			    {
					selectorImage = icon.image;
			    }
				
				if(selectorImage != null)
					g.draw(selectorImage, centerX, this.centerY, 3);
			}
			Item2 item1 = (Item2)LuckyScreen.wheelItems.get(spinOffset);
			item1.draw(g, centerX, this.centerY, 24, 0, (byte)0);
		}
	}

	/**
	 * Each call adds one to phase and runs one step: state 1 plays the opening effect, 2 the start
	 * animation, 3 an accelerating spin, 4 a slowdown stopping on pickedIndex, 5 the reveal.
	 */
	public final void advanceState()
	{
		phase++;
		if(state == 1) 
		{
			// With no picks left the opening is skipped: state 4 at phase 20 is already past its
			// 15 guard, so it stops as soon as spinOffset reaches pickedIndex.
			if(remainingPicks < 1)
			{
				state = 4;
				phase = 20;
				return;
			} else
			{
				if(phase == 5)
					if(resultIndex == 4)
						effects.add(Renderer.makeEvent((short)78, 1, takeButton.x, takeButton.y, centerX - 5, centerY - 5));
					else
						effects.add(Renderer.makeEvent((short)78, 2, doubleButton.x, doubleButton.y, centerX - 5, centerY - 5));
				if(phase == 33)
				{
					state = 2;
					phase = -10;
					this.frame = 0;
					effects.add(Renderer.makeEvent((short)53, 0, centerX, centerY, centerX, centerY));
				}
				if(phase >= 100)
				{
					state = 2;
					phase = -10;
					this.frame = 0;
					effects.add(Renderer.makeEvent((short)53, 0, centerX, centerY, centerX, centerY));
				}
			}
		} else
		if(state == 2)
		{
			if(phase >= 0)
				this.frame++;
			if(this.frame >= LuckyScreen.spriteMapA.length)
				this.frame = LuckyScreen.spriteMapA.length - 1;
			if(phase >= 30)
			{
				state = 3;
				phase = -5;
				this.frame = 0;
			}
		} else
		if(state == 3)
		{
			// Steps come every 6 calls before phase 12, every 4 before 20 and every 3 after, so
			// the spin speeds up until phase 100.
			if(phase >= 0)
				if(phase < 12)
				{
					if(phase % 6 == 0)
						advanceSelection();
				} else
				if(phase < 20)
				{
					if(phase % 4 == 0)
						advanceSelection();
				} else
				if(phase % 3 == 0)
					advanceSelection();
			if(phase >= 100)
			{
				state = 4;
				phase = 0;
			}
		} else
		if(state == 4)
		{
			// Steps come every 4 calls below phase 10 and every 6 after; past phase 15 the wheel
			// stops on the first step landing on pickedIndex.
			if(phase >= 0)
				if(phase < 10)
				{
					if(phase % 4 == 0)
						advanceSelection();
				} else
				if(phase % 6 == 0)
					advanceSelection();
			if(phase > 15)
				if(spinOffset == pickedIndex)
				{
					Item2 item = (Item2)LuckyScreen.wheelItems.get(pickedIndex);
					effects.add(Renderer.makeEvent((short)53, 0, item.x, item.y, item.x, item.y));
					state = 5;
					effects.add(Renderer.makeEvent((short)78, 1, item.x, item.y, centerX, centerY));
					phase = 0;
				}
			if(this.frame % 15 == 0);
		} else
		if(state == 5)
		{
			if(phase >= 0 && phase % 4 == 0)
				this.frame++;
			if(this.frame >= LuckyScreen.spriteMapB.length)
				this.frame = LuckyScreen.spriteMapB.length - 1;
			if(phase == 24)
				effects.add(Renderer.makeEvent((short)53, 0, centerX, centerY, centerX, centerY));
			Item2 item;
			Icon img;
			if(phase == 34 && (img = (item = (Item2)LuckyScreen.wheelItems.get(pickedIndex)).getIcon()) != null && img.image != null)
			{
				if(img.index == -1)
					img.load();
				showMessage((new StringBuffer()).append(" x ").append(ChatState.format(item.amount)).toString(), centerX, centerY, (byte)3, new Sprite(img.image, img.index), 0);
			}
			// At phase 70 the picked slot is marked taken and, if picks remain, the selector moves
			// off it because advanceSelection skips flagged entries.
			if(phase == 70)
			{
				state = 0;
				phase = 0;
				if(pickedIndex >= 0 && pickedIndex < pickedFlags.length)
					pickedFlags[pickedIndex] = 1;
				if(remainingPicks > 0)
					advanceSelection();
			}
		}
		
		if(LuckyScreen.wheelItems != null)
			if(spinOffset >= LuckyScreen.wheelItems.size())
				spinOffset = 0;
			else
			if(spinOffset < 0)
				spinOffset = LuckyScreen.wheelItems.size() - 1;
	}

	/**
	 * Adds the number of zero flags to remainingPicks rather than resetting it: flags {0, 1, 0}
	 * add 2.
	 */
	public final void setPickedFlags(byte abyte0[])
	{
		pickedFlags = abyte0;
		for(int i = 0; i < pickedFlags.length; i++)
			if(pickedFlags[i] == 0)
				remainingPicks++;

	}

	/**
	 * A repeat of the current pickedIndex is ignored; a new one uses up a pick and starts the spin
	 * at state 1, phase 0.
	 */
	public final void setPicked(byte byte0)
	{
		if(pickedIndex == byte0)
		{
			return;
		} else
		{
			pickedIndex = byte0;
			remainingPicks--;
			state = 1;
			phase = 0;
			return;
		}
	}

	public final void showMessage(String s, int i, int j, byte byte0, Sprite sprite, int k)
	{
		MessageScreen messagescreen = new MessageScreen(s, i, j, byte0, sprite, k);
		int l;
		if((l = Renderer.indexOf(effects)) == effects.size())
			effects.add(messagescreen);
		else
			effects.insert(messagescreen, l);
	}

	/**
	 * Steps once in the current direction with wrap-around and keeps going past every entry
	 * flagged 1, so it needs pickedFlags set and at least one entry not flagged.
	 */
	private void advanceSelection()
	{
	    do 
	    {
	      spinOffset += (clockwise ? 1 : -1);
	      if (spinOffset >= wheelItems.size()) 
	      {
	        spinOffset = 0;
	      }
	      if (spinOffset < 0) 
	      {
	        spinOffset = wheelItems.size() - 1;
	      }
	    }
	    while (pickedFlags[spinOffset] == 1);
	}

	/**
	 * Caches the first world object of kind 4 with item id 441 and returns its value, or 0 if
	 * none; a rescan runs when nothing is cached or dirty is set, and dirty clears only on a
	 * match.
	 */
	public final int getLuckyValue()
	{
		if(marker == null || LuckyScreen.dirty)
		{
			for(int i = 0; i < World.objects.size(); i++)
			{
				Item2 item;
				if((item = (Item2)World.objects.get(i)).kind == 4 && item.itemId == 441)
				{
					marker = item;
					LuckyScreen.dirty = false;
					break;
				}
			}

		}
		if(marker != null)
			return marker.value;
		else
			return 0;
	}

	private static ResourceLoader selectorImage;
	private static ResourceLoader panelImage;
	private byte pickedIndex;
	private boolean clockwise;
	private byte pickedFlags[];
	private Button takeButton;
	public String message;
	private int remainingPicks;
	private Item2 marker;
	public static WheelScreen instance2;

static 
{ 
	Static.regClass(96);
	cinitclone();
}

public static void cinitclone()
{
	
}

public static void clears()
{
	instance2 = null;
	selectorImage = null;
	panelImage = null;
}

}
