/*
 * Drives one visual effect chosen by the id given to the constructor, which picks the sprites and
 * the frame pacing (frameStride, frameOrder, offsetY) and seeds the private effects list with
 * Particle objects. Each call to update() moves, recycles, spawns or removes those particles. It
 * also sets finished once Game.ticks minus the time recorded by setDuration exceeds duration.
 * render() and renderOverlay() draw the particles, or a sprite animation timed by
 * Game.frameCounter, mostly relative to the caller's x and y; only the two firework ids and the
 * dragon draw a second layer. Without a setDuration call, startTime and duration both stay 0, so
 * finished turns true on the first update after Game.ticks passes 0.
 */
package game4;

public final class GameObject {

   // Effect IDs
	public static final short EFF_SNOW_SLOW = 1002;
	/**
	 * Ids 1019, 1021 and 1022 have no constant but take the same branches as EFF_ICE_1020 and
	 * EFF_STAR_1023 in the constructor, render and update.
	 */
	public static final short EFF_ANIM_1003 = 1003;
	public static final short EFF_FIRE_1010 = 1010;
	public static final short EFF_FIRE_1011 = 1011;
	public static final short EFF_FIRE_1012 = 1012;
	public static final short EFF_FIRE_1013 = 1013;
	public static final short EFF_FIRE_1014 = 1014;
	public static final short EFF_ICE_1020  = 1020;
	public static final short EFF_STAR_1023 = 1023;
	public static final short EFF_SNOW_FAST = 2008;
	public static final short EFF_FIRE_PILLAR = 2017;
	public static final short EFF_ICE_CROSS  = 2018;
	public static final short EFF_ICE_CROSS2 = 2019;
	public static final short EFF_ICE_CROSS3 = 2020;
	public static final short EFF_FIREWORK   = 2028;
	public static final short EFF_FIREWORK2  = 2032;
	public static final short EFF_BOLT_LEFT  = 2035;
	public static final short EFF_BOLT_RIGHT = 2042;
	public static final short EFF_DRAGON     = 2053;
	public static final short EFF_SUN         = 2054;

   // Objects
   public short effectId;
   public short value;
   public boolean finished = false;                        // True when the effect is complete.
   private long startTime;                       // The time the duration was set.
   public int duration;                           // The duration of the effect.
   public ObjectList infoAtts = new ObjectList("MainBuff.vecInfoAtt");
   /**
    * Particles owned by this effect; the sprite-only ids never add to it, and the firework ids
    * start it empty and fill it from update().
    */
   private ObjectList effects = new ObjectList("MainBuff.vecEffBuff");

   public short speed;
   public short initX;
   public short initY;

   // Ints
   public byte state;                       // 0 or -1
   /**
    * Vertical shift added to y when drawing the sprite-only effects; set per id in the constructor
    * and rewritten by adjustOffset.
    */
   private int offsetY;
   /**
    * Number of Game.frameCounter counts each animation frame is held; the constructor always
    * replaces this initializer with 6 or a per-id value.
    */
   private byte frameStride = 1;

   // Ints
   private int count = 0;
   /**
    * Anchor for EFF_SUN spawns: render stores its last draw position here and update shifts lastX
    * by driftX on each call.
    */
   private int lastX;
   private int lastY;
   /**
    * Zero until the eighth EFF_SUN update, then -25.
    */
   private int driftX;
   /**
    * Per-instance update counter for the firework and sun effects, separate from
    * Game.frameCounter.
    */
   private int tick;
   /**
    * Fill color for the 1019–1023 dot effects, fixed in the constructor.
    */
   private int color;

   // Booleans
   public boolean visible = false;

   // Sprites
   private Sprite sprite;
   private Sprite altSprite;
   /**
    * The dragon keeps one Sprite per step; frameOrder maps the time-based step to an index into
    * sprites for the dragon, or to a frame of sprite for EFF_BOLT_RIGHT.
    */
   private Sprite[] sprites;
   private int[] frameOrder;

   public GameObject(short effectId) {
      this.effectId = effectId;
      state = 0;
      // 6 is the pacing for every id that does not override it below; EFF_ANIM_1003, for one,
      // advances one frame every 6 counts of Game.frameCounter.
      frameStride = 6;

      // modify effect
      int particleCount;
      // Each case sets up only what its render and update branches read; an id matching no case
      // leaves sprite null and the list empty, and render and update then do nothing for it beyond
      // the finished check.
      switch(this.effectId) {
         case EFF_SNOW_FAST:
            sprite = new Sprite(105, 5, 5);
            // Game.isReduced() halves the count to 8, and then the i >= 8 branch below never runs,
            // so the staggered second half is dropped.
            particleCount = Game.isReduced() ? 8 : 16;
            for(int i = 0; i < particleCount; i++) {
               Particle particle = new Particle();
               int index = i;
               particle.frame = RandomUtil.randomBelow(4);
               // Pairs of indices share a column, 8 apart: index 0 gives -16 + (1/2 << 3) = -16,
               // indices 1 and 2 give -8, 3 and 4 give 0, 5 and 6 give 8, 7 gives 16; indices 8–15
               // repeat this through index % 8.
               particle.x = -16 + ((index % 8 + 1) / 2 << 3);
               particle.y = 0;
               if(index % 2 == 1) {
                  particle.y = -50;
               }
               // startX and startY are what update() restores when a particle's age reaches
               // lifetime, so each particle loops over the same path.
               particle.startX = particle.x;
               particle.startY = particle.y;
               particle.velX = 0;
               if(index % 2 == 1) {
                  particle.velY = 3;
               } else {
                  particle.velY = -3;
               }
               particle.lifetime = 20;
               // The second eight start at y -25 with age preset to 10 (half of lifetime 20), out
               // of step with the first eight; their startY keeps the 0 or -50 set above, so they
               // return there after their first reset.
               if(i >= 8) {
                  particle.y = -25;
                  particle.age = particle.lifetime / 2;
               }
               effects.add(particle);
            }
            break;
         case EFF_SUN:
            sprite = new Sprite(ResourceLoader.loadImage("/eff/n2.png"), 66, 15, 55, 1);
            altSprite = new Sprite(ResourceLoader.loadImage("/eff/n3.png"), 67, 3, 25, 1);
            // altSprite must be assigned before this call, because spawnParticles() reads
            // altSprite.frameCount for every particle; lastX and lastY are still 0 here, so the
            // first batch sits around the origin.
            spawnParticles();
            break;
         case EFF_SNOW_SLOW:
            sprite = new Sprite(110, 5, 5);
            particleCount = Game.isReduced() ? 6 : 12;
            for(int i = 0; i < particleCount; i++) {
               // Each flake gets its own start position, start frame, lifetime and a velY equal to
               // the negative of randomRange(2, 4), so flakes loop out of step; startX and startY
               // keep the spawn point that update() returns them to.
               Particle particle = new Particle(RandomUtil.randomOffset(22), 8 - RandomUtil.randomBelow(18));
               particle.frame = RandomUtil.randomBelow(sprite.frameCount);
               particle.startX = particle.x;
               particle.startY = particle.y;
               particle.velX = 0;
               particle.velY = -RandomUtil.randomRange(2, 4);
               particle.lifetime = RandomUtil.randomRange(15, 20);
               effects.add(particle);
            } // end of for
            break;
         case EFF_FIRE_PILLAR:
            // The pillar holds each frame for 2 counts of Game.frameCounter and is drawn 5 below
            // y.
            frameStride = 2;
            offsetY = 5;
            sprite = new Sprite(180, 32, 63);
            break;
         case EFF_ANIM_1003:
            sprite = new Sprite(90, 26, 19);
            break;
         case EFF_FIREWORK:
            sprite = new Sprite(249, 42, 19);
            // Firework ids start with an empty list; update() adds their particles on a 12-tick
            // schedule.
            state = -1;
            break;
         case EFF_FIREWORK2:
            sprite = new Sprite(248, 40, 15);
            state = -1;
            break;
         case EFF_BOLT_LEFT:
            sprite = new Sprite(308, 43, 30);
            state = -1;
            frameStride = 2;
            break;
         case EFF_BOLT_RIGHT:
            sprite = new Sprite(250, 57, 57);
            frameStride = 4;
            // EFF_BOLT_RIGHT plays frames 0, 1, 2, 1 as a back-and-forth loop, each held for 4
            // counts and drawn 10 below y.
            frameOrder = new int[]{0, 1, 2, 1};
            offsetY = 10;
            break;
         case EFF_FIRE_1010:
         case EFF_FIRE_1011:
         case EFF_FIRE_1012:
         case EFF_FIRE_1013:
         case EFF_FIRE_1014: {
            sprite = new Sprite(176, 3, 25, 1);
            particleCount = Game.isReduced() ? 8 : 16;
            // count is how many leading particles update() recycles; any particle at index count
            // or above is removed instead.
            count = particleCount;
            for(int i = 0; i < particleCount; i++) {
               Particle particle = new Particle();
               // initParticle() sets frame, position and type but not velY, so the -5 set here is
               // kept through every recycle.
               initParticle(particle);
               particle.velY = -5;
               effects.add(particle);
            }
            break;
         }
         case EFF_ICE_1020:
         case EFF_STAR_1023:
         case 1022:
         case 1021:
         case 1019: {
            int particleColor;
            // Each of the five ids handled here gets its own fixed fill color, applied by render()
            // through g.setColor().
            if(this.effectId == 1019) {
               particleColor = -7886265;
            } else if(this.effectId == 1020) {
               particleColor = -4816733;
            } else if(this.effectId == 1021) {
               particleColor = -1992897;
            } else if(this.effectId == 1022) {
               particleColor = -9466447;
            } else if(this.effectId == 1023) {
               particleColor = -4970203;
            } else {
               particleColor = 0;
            }
            this.color = particleColor;
            particleCount = Game.isReduced() ? 8 : 16;
            count = particleCount;
            for(int i = 0; i < particleCount; i++) {
               Particle particle = new Particle();
               particle.x = RandomUtil.randomOffset(15);
               particle.y = 10 - RandomUtil.randomBelow(40);
               // type, 1 plus randomBelow(3), is reused by render() as the side length of the
               // filled square.
               particle.type = 1 + RandomUtil.randomBelow(3);
               particle.velY = -4;
               effects.add(particle);
            }
            break;
         }
         case EFF_DRAGON:
            // Each dragon sprite is drawn whole, frame 0 in render() and frame 1 in
            // renderOverlay(), so each step has two layers.
            sprites = new Sprite[] {new Sprite(360, 32, 40), new Sprite(361, 32, 40), new Sprite(362, 32, 40), new Sprite(363, 32, 40), new Sprite(364, 32, 40), new Sprite(365, 32, 40)};
            state = -1;
            frameStride = 2;
            frameOrder = new int[]{0, 1, 2, 3, 4, 5};
            break;
         case EFF_ICE_CROSS:
         case EFF_ICE_CROSS2:
         case EFF_ICE_CROSS3:
            state = -1;
            // The three ice-cross ids share one sprite and a 24-count cycle in render();
            // frameStride 3 switches each one between its two frames every 3 counts.
            frameStride = 3;
            sprite = new Sprite(203, 33, 24);
            break;
         // Id 2010 mixes two sprites: even indices use sprite (type 0) and start at y 0, odd ones
         // use altSprite (type 1) and start at y -50.
         case 2010:
            sprite = new Sprite(105, 5, 5);
            altSprite = new Sprite(110, 5, 5);
            particleCount = Game.isReduced() ? 8 : 16;
            for(int i = 0; i < particleCount; i++) {
               Particle particle = new Particle();
               int index = i;
               // Columns step every four indices: indices 0–1 give -16, 2–5 give (1 or 3)/2 = 1,
               // so -8, 6–9 give 0, 10–13 give 8, 14–15 give (8/2 << 3) - 16 = 16.
               particle.x = -16 + ((index / 2 + 1) / 2 << 3);
               particle.y = 0;
               if(index % 2 == 1) {
                  particle.type = 1;
                  particle.y = -50;
                  particle.frame = RandomUtil.randomBelow(altSprite.frameCount);
               } else {
                  particle.type = 0;
                  particle.frame = RandomUtil.randomBelow(sprite.frameCount);
               }
               particle.startX = particle.x;
               particle.startY = particle.y;
               particle.velX = 0;
               if(index % 2 == 1) {
                  particle.velY = 5;
               } else {
                  particle.velY = -5;
               }
               particle.lifetime = 10;
               effects.add(particle);
            }
            break;
      } // end of switch
   }

   // Private Functions
   private void spawnParticles() {
	   // Adds ten type 0 particles scattered around lastX and lastY, each with negative velY and a
	   // random frame and lifetime; called from the constructor and from update() whenever
	   // Game.frameCounter % 5 is 0.
	   for(int i = 0; i < 10; i++) {
           Particle particle = new Particle(lastX + RandomUtil.randomOffset(20), lastY - RandomUtil.randomBelow(30) + 10);
           particle.velY = -2 - RandomUtil.randomBelow(4);
           particle.type = 0;
           particle.frame = RandomUtil.randomBelow(altSprite.frameCount);
           particle.lifetime = RandomUtil.randomRange(12, 20);
           effects.add(particle);
        }
   }

   // Public Functions
   public final void setDuration(int duration) {
      // Records Game.ticks as the start; update() compares Game.ticks - startTime with duration,
      // so calling this again restarts the countdown but does not clear finished.
      startTime = Game.ticks;
      this.duration = duration;
   }

   public final void adjustOffset(Actor actor) {
      // A null actor leaves offsetY unchanged; EFF_ANIM_1003 and EFF_DRAGON are lifted to minus
      // half the actor's height plus 5, e.g. height 40 gives -20 + 5 = -15; EFF_SNOW_SLOW is reset
      // to 0, and any other id keeps its constructor offset.
      if(actor != null) {
         switch(effectId) {
            case EFF_ANIM_1003:
               offsetY = -actor.height / 2 + 5;
               break;
            case EFF_SNOW_SLOW:
               offsetY = 0;
               break;
            case EFF_DRAGON:
               offsetY = -actor.height / 2 + 5;
               break;
         }
      }
   }

   // render
   public final void render(Graphics g, int x, int y) {
      // Draws the main layer: particle effects add each particle's offset to x and y, sprite-only
      // effects pick a frame from Game.frameCounter, and EFF_SUN uses particle coordinates as they
      // are.
      int frameIndex;
      switch(effectId) {
         case EFF_SNOW_SLOW:
         case EFF_SNOW_FAST:
            int particleY;
            int particleX;
            for(int i = 0; i < effects.size(); i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               particleX = x + particle.x;
               particleY = y + particle.y;
               // Adding age to the random start frame makes each flake step through frames as it
               // ages, wrapping at sprite.frameCount.
               frameIndex = (particle.frame + particle.age) % sprite.frameCount;
               sprite.draw(frameIndex, particleX, particleY, 0, 3, g);
            }
            break;
         case EFF_ANIM_1003:
            // With frameStride 6, Game.frameCounter 0–5 shows frame 0, 6–11 frame 1, and so on,
            // wrapping at frameCount.
            frameIndex = Game.frameCounter / frameStride;
            sprite.draw(frameIndex % sprite.frameCount, x, y + offsetY, 0, 3, g);
            break;
         case EFF_FIRE_1010:
         case EFF_FIRE_1011:
         case EFF_FIRE_1012:
         case EFF_FIRE_1013:
         case EFF_FIRE_1014:
            for(int i = 0; i < effects.size(); i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               // Each type owns a block of five frames, e.g. EFF_FIRE_1012 gives type 3, so frame
               // + 15.
               frameIndex = particle.frame + particle.type * 5;
               particleX = x + particle.x;
               particleY = y + particle.y;
               sprite.drawFrame(frameIndex, particleX, particleY, 0, 3, g);
            }
            break;
         case EFF_ICE_1020:
         case EFF_STAR_1023:
         case 1022:
         case 1021:
         case 1019:
            g.setColor(color);
            for(int i = 0; i < effects.size(); i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               particleX = x + particle.x;
               particleY = y + particle.y;
               int dimension = particle.type;
               g.fillRect(particleX, particleY, dimension, dimension);
            }
            break;
         case 2010:
            for(int i = 0; i < effects.size(); i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               if(particle.type == 0) {
                  int particleX1 = x + particle.x;
                  int particleY1 = y + particle.y;
                  frameIndex = (particle.frame + particle.age) % sprite.frameCount;
                  sprite.draw(frameIndex, particleX1, particleY1, 0, 3, g);
               } else {
                  int particleX2 = x + particle.x;
                  int particleY2 = y + particle.y;
                  frameIndex = (particle.frame + particle.age) % altSprite.frameCount;
                  altSprite.draw(frameIndex, particleX2, particleY2, 0, 3, g);
               }
            }
            break;
         case EFF_FIRE_PILLAR:
            // Taking the modulus over frameCount + 1 adds one index with nothing drawn, a blank
            // beat; if frameCount were 4, indices 0–3 draw and index 4 shows nothing before the
            // loop restarts.
            frameIndex = Game.frameCounter / frameStride % (sprite.frameCount + 1);
            if(frameIndex < sprite.frameCount) {
               sprite.draw(frameIndex, x, y + offsetY, 0, 33, g);
            }
            break;
         case EFF_ICE_CROSS:
            // The three ice-cross ids split each 24-count cycle into thirds: EFF_ICE_CROSS draws
            // in 0–7 with frames 0/1, EFF_ICE_CROSS3 in 8–15 with frames 2/3, EFF_ICE_CROSS2 in
            // 16–23 with frames 4/5.
            if((Game.frameCounter % 24) < 8) {
               sprite.draw(Game.frameCounter / frameStride % 2, x, y + offsetY, 0, 3, g);
            }
            break;
         case EFF_ICE_CROSS2:
            if((Game.frameCounter % 24) >= 16) {
               sprite.draw(4 + Game.frameCounter / frameStride % 2, x, y + offsetY, 0, 3, g);
            }
            break;
         case EFF_ICE_CROSS3:
            if((Game.frameCounter % 24) >= 8 && (Game.frameCounter % 24) < 16) {
               sprite.draw(2 + Game.frameCounter / frameStride % 2, x, y + offsetY, 0, 3, g);
            }
            break;
         case EFF_FIREWORK:
            for(int i = 0; i < effects.size(); i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               // The source y steps by particle.frame times sprite.frameWidth, and the strip is
               // placed at the particle's y offset by -9 + 3 = -6; renderOverlay() draws the
               // matching strip from a sourceY 10 further and offset by +3.
               if(sprite.getImage() != null) {
                  int sourceX = 0;
                  int sourceY = particle.frame * sprite.frameWidth;
                  int frameWidth = sprite.frameHeight;
                  int particleWidth = 10;
                  int particleHeight = 0;
                  int particleX3 = x + particle.x;
                  int particleY3 = y + particle.y - 9 + 3;
                  g.drawImage(sprite.getImage(), sourceX, sourceY, frameWidth, particleWidth, particleHeight, particleX3, particleY3, 33);
               }
            }
            break;
         case EFF_FIREWORK2:
            for(int i = 0; i < effects.size(); i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               // Same as EFF_FIREWORK with a smaller strip: offset -7 + 3 = -4 here, and
               // renderOverlay() reads from a sourceY 8 further.
               if(sprite.getImage() != null) {
                  int sourceX = 0;
                  int sourceY = particle.frame * sprite.frameWidth;
                  int frameWidth = sprite.frameHeight;
                  int particleWidth = 8;
                  int particleHeight = 0;
                  int particleX4 = x + particle.x;
                  int particleY4 = y + particle.y - 7 + 3;
                  g.drawImage(sprite.getImage(), sourceX, sourceY, frameWidth, particleWidth, particleHeight, particleX4, particleY4, 33);
               }
            }
            break;
         case EFF_BOLT_LEFT:
            frameIndex = Game.frameCounter / frameStride % sprite.frameCount;
            sprite.draw(frameIndex, x, y + offsetY, 0, 3, g);
            break;
         case EFF_BOLT_RIGHT:
            // frameLength is reused, first holding frameOrder's length and then the frame looked
            // up from it; e.g. Game.frameCounter 13 with frameStride 4 gives 13/4 = 3, 3 % 4 = 3,
            // frame frameOrder[3] = 1.
            int frameLength = frameOrder.length;
            frameIndex = Game.frameCounter / frameStride % frameLength;
            frameLength = frameOrder[frameIndex];
            sprite.draw(frameLength, x, y + offsetY, 0, 33, g);
            break;
         case EFF_DRAGON:
            // frameLength is the variable declared in the EFF_BOLT_RIGHT case; it is in scope for
            // the whole switch block and is assigned here before use.
            frameLength = frameOrder.length;
            frameIndex = Game.frameCounter / frameStride % frameLength;
            frameLength = frameOrder[frameIndex];
            sprites[frameLength].draw(0, x, y + offsetY, 0, 3, g);
            break;
         case EFF_SUN:
            for(int i = 0; i < effects.size(); i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               if(particle.type == 1) {
                  // Sun particles are drawn at their own coordinates, not offset by x and y, since
                  // they were spawned around lastX and lastY; type 1 animates at half speed from
                  // frame 0, type 0 from its random start frame.
                  int particleX5 = particle.x;
                  int particleY5 = particle.y;
                  frameIndex = particle.age / 2 % sprite.frameCount;
                  sprite.drawFrame(frameIndex, particleX5, particleY5, 0, 33, g);
               } else {
                  if(particle.type == 0) {
                     int particleX6 = particle.x;
                     int particleY6 = particle.y;
                     frameIndex = (particle.frame + particle.age / 2) % altSprite.frameCount;
                     altSprite.drawFrame(frameIndex, particleX6, particleY6, 0, 3, g);
                  }
               } // end of if-else
            }
            // Recorded after drawing, so the next update() spawns and drifts relative to where the
            // sun was last drawn.
            lastX = x;
            lastY = y;
            break;
         default:
            break;
      } // end of switch
   }

   // render2
   public final void renderOverlay(Graphics g, int x, int y) {
      // Any id other than the two fireworks and the dragon draws nothing here.
      switch(effectId) {
         case EFF_FIREWORK:
            for(int i = 0; i < effects.size(); i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               if(sprite.getImage() != null) {
                  int sourceX = 0;
                  int sourceY = particle.frame * sprite.frameWidth + 10;
                  int frameWidth = sprite.frameHeight;
                  int particleWidth = 9;
                  int particleHeight = 0;
                  int particleX = x + particle.x;
                  int particleY = y + particle.y + 3;
                  g.drawImage(sprite.getImage(), sourceX, sourceY, frameWidth, particleWidth, particleHeight, particleX, particleY, 33);
               }
            }
            break;
         case EFF_FIREWORK2:
            for(int i = 0; i < effects.size(); i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               if(sprite.getImage() != null) {
                  int sourceX = 0;
                  int sourceY = particle.frame * sprite.frameWidth + 8;
                  int frameWidth = sprite.frameHeight;
                  int particleWidth = 7;
                  int particleHeight = 0;
                  int particleX = x + particle.x;
                  int particleY = y + particle.y + 3;
                  g.drawImage(sprite.getImage(), sourceX, sourceY, frameWidth, particleWidth, particleHeight, particleX, particleY, 33);
               }
            }
            break;
         case EFF_DRAGON:
            // Same step lookup as render(), so both layers show the same dragon sprite for the
            // same Game.frameCounter.
            int frameLength = frameOrder.length;
            int frameIndex = Game.frameCounter / frameStride % frameLength;
            frameLength = frameOrder[frameIndex];
            sprites[frameLength].draw(1, x, y + offsetY, 0, 3, g);
            break;
      } // end of switch
   }

   // update
   public final void update() {
      int particleY;
      int particleX;
      int frameIndex;
      switch(effectId) {
         case EFF_SNOW_SLOW:
         case EFF_SNOW_FAST:
         case 2010:
            // Once age reaches lifetime, age and position return to the spawn point while velY and
            // frame are kept, so each flake repeats its path.
            for(int i = 0; i < effects.size(); i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               particle.update();
               if(particle.age >= particle.lifetime) {
                  particle.age = 0;
                  particle.x = particle.startX;
                  particle.y = particle.startY;
               }
            }
            break;
         case EFF_ICE_1020:
         case EFF_STAR_1023:
         case 1022:
         case 1021:
         case 1019: {
            // particleCount is re-read after each removal and i steps back, so the particle
            // shifted into slot i is not skipped.
            int particleCount = effects.size();
            for(int i = 0; i < particleCount; i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               particle.x += particle.velX;
               particle.y += particle.velY;
               // A dot starting at y 10 with velY -4 reaches -70 after 20 updates; below index
               // count it then gets a new random spot and size but keeps its velocity.
               if(particle.y <= -70) {
                  if(i >= count) {
                     effects.removeAt(i);
                     i--;
                     particleCount = effects.size();
                  } else {
                     particleX = RandomUtil.randomOffset(15);
                     particle.x = particleX;
                     particleY = RandomUtil.randomBelow(40);
                     particleY = 10 - particleY;
                     particle.y = particleY;
                     int randomType = RandomUtil.randomBelow(3);
                     int randomTypeSum = 1 + randomType;
                     particle.type = randomTypeSum;
                  }
               }
            }
         }
         break;
         case EFF_FIRE_1010:
         case EFF_FIRE_1011:
         case EFF_FIRE_1012:
         case EFF_FIRE_1013:
         case EFF_FIRE_1014: {
            int particleCount = effects.size();
            for(int i = 0; i < particleCount; i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               particle.x += particle.velX;
               particle.y += particle.velY;
               // A particle starting at y 10 with velY -5 reaches -90 after 20 updates, then
               // initParticle() places it again.
               if(particle.y <= -90) {
                  if(i >= count) {
                     effects.removeAt(i);
                     i--;
                     particleCount = effects.size();
                  } else {
                     initParticle(particle);
                  }
               }
            }
         }
         break;
         case EFF_FIRE_PILLAR:
            // Uses the same index as render(), so state flips between 0 and -1 on every update()
            // call that lands on the blank beat.
            frameIndex = Game.frameCounter / frameStride % (sprite.frameCount + 1);
            int maxFrame = sprite.frameCount;
            if(frameIndex == maxFrame) {
               if(state != -1) {
                  state = -1;
               } else {
                  state = 0;
               }
            }
            break;
         case EFF_FIREWORK:
         case EFF_FIREWORK2:
            // Only type 1 particles age here, one per call, without particle.update(); every
            // firework particle added below is type 1, so each is removed when its age reaches its
            // lifetime.
            tick++;
            int particleCount = effects.size();
            for(int i = 0; i < particleCount; i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               if(particle.type == 1) {
                  particle.age += 1;
                  if(particle.age >= particle.lifetime) {
                     effects.remove(particle);
                     i--;
                     particleCount = effects.size();
                  }
               }
            }
            // tick is incremented first, so the first particle appears at tick 2; on each even
            // tick of the 12-tick cycle, y steps down by 6 from 4 to -26 while lifetime drops from
            // 8 to 3, e.g. tick 12 adds one living 8 updates, tick 22 one living 3.
            if(tick % 12 == 0) {
               Particle particle = new Particle();
               particle.y = 4;
               particle.frame = 0;
               particle.type = 1;
               particle.lifetime = 8;
               effects.add(particle);
            } else if(tick % 12 == 2) {
               Particle particle = new Particle();
               particle.y = -2;
               particle.frame = 0;
               particle.type = 1;
               particle.lifetime = 7;
               effects.add(particle);
            } else if(tick % 12 == 4) {
               Particle particle = new Particle();
               particle.y = -8;
               particle.frame = 1;
               particle.type = 1;
               particle.lifetime = 6;
               effects.add(particle);
            } else if(tick % 12 == 6) {
               Particle particle = new Particle();
               particle.y = -14;
               particle.frame = 2;
               particle.type = 1;
               particle.lifetime = 5;
               effects.add(particle);
            } else if(tick % 12 == 8) {
               Particle particle = new Particle();
               particle.y = -20;
               particle.frame = 3;
               particle.type = 1;
               particle.lifetime = 4;
               effects.add(particle);
            } else if(tick % 12 == 10) {
               Particle particle = new Particle();
               particle.y = -26;
               particle.frame = 3;
               particle.type = 1;
               particle.lifetime = 3;
               effects.add(particle);
            }
            break;
         case EFF_SUN:
            tick++;
            // Game.frameCounter, not tick, paces these ten-particle bursts, so the first one after
            // construction can fall on any update.
            if(Game.frameCounter % 5 == 0) {
               spawnParticles();
            }
            // driftX is still 0 through tick 8, so lastX first moves on tick 9, by 25 per update;
            // render() overwrites lastX with its draw position, so the drift holds only until the
            // next render().
            lastX += driftX;
            // Tick 6 adds the single type 1 particle, drawn with the main sprite for a lifetime of
            // 10.
            if(tick == 6) {
               Particle particle = new Particle(lastX, lastY);
               particle.velY = 0;
               particle.type = 1;
               particle.frame = 0;
               particle.lifetime = 10;
               effects.add(particle);
            }
            if(tick == 8)
               driftX = -25;
            particleCount = effects.size();
            for(int i = 0; i < particleCount; i = i + 1) {
               Particle particle = (Particle) effects.get(i);
               particle.update();
               // Type 1 particles get velY set to driftX on each update: 0 until tick 8, -25
               // afterwards.
               if(particle.type == 1) {
                  particle.velY = driftX;
               }
               if(particle.age >= particle.lifetime) {
                  effects.remove(particle);
                  i--;
                  particleCount = effects.size();
               }
            }
            // Ticks 2, 5 and 8 add four more type 0 particles, made the same way as in
            // spawnParticles().
            if(tick < 10 && tick % 3 == 2) {
               for(int i = 0; i < 4; i++) {
                  Particle particle = new Particle(lastX + RandomUtil.randomOffset(20), lastY - RandomUtil.randomBelow(30) + 10);
                  particle.velY = -2 - RandomUtil.randomBelow(4);
                  particle.type = 0;
                  particle.frame = RandomUtil.randomBelow(altSprite.frameCount);
                  particle.lifetime = RandomUtil.randomRange(12, 20);
                  effects.add(particle);
               }
            }
            break;
         default:
            break;
      } // end of switch
      // The comparison is strict, e.g. duration 100 set at tick 1000 turns finished true at tick
      // 1101, and nothing here sets it back to false.
      if(Game.ticks - startTime > duration)
         finished = true;
   }

   // Places a particle at a random start; its type follows the effect id
   private Particle initParticle(Particle particle) {
      // Only the five fire ids reach here, and the type picks the five-frame block render() uses:
      // 0 for 1010, 1 for 1011, 2 for 1013, 3 for 1012, 4 for 1014; velocities are left unchanged.
      int randomFrame = RandomUtil.randomBelow(5);
      particle.frame = randomFrame;
      int randomX = RandomUtil.randomOffset(15);
      particle.x = randomX;
      int randomY = RandomUtil.randomBelow(40);
      particle.y = 10 - randomY;
      if(effectId == EFF_FIRE_1014) {
         particle.type = 4;
      } else if(effectId == EFF_FIRE_1012) {
         particle.type = 3;
      } else if(effectId == EFF_FIRE_1011) {
         particle.type = 1;
      } else if(effectId == EFF_FIRE_1013) {
         particle.type = 2;
      } else if(effectId == EFF_FIRE_1010) {
         particle.type = 0;
      }
      return particle;
   }
}
