/*
 * Runs one buff visual chosen by an effect id. The constructor picks the sprites, frame timing and
 * first particle list. update advances particles and checks expiry, and render and renderOverlay
 * draw the result relative to a point the caller passes. Every behaviour is a switch on effectId,
 * so for each id the constructor, update and render cases must agree on which of sprite, offSet,
 * sprites and frameIndices they use. Ids without a constructor case, and 2057, return early with
 * no sprite, and the drawing and particle switches skip them.
 */
package game5;

public final class GameObject {
  /**
   * Ticks per animation step: Game.tick is divided by it before a frame is taken modulo. The
   * constructor replaces this default with 6 before any id-specific value is applied.
   */
  private byte frameRate = 1;
  /**
   * Set by update once more than duration has passed since start; nothing here clears it.
   */
  public boolean finished = false;
  public boolean visible = false;
  private Sprite sprite;
  public ObjectList infoAttributes = new ObjectList("MainBuff.vecInfoAtt");
  /**
   * Live particles for the particle-based ids. update removes elements in place and decrements its
   * loop index so the next element is not skipped.
   */
  private ObjectList vecEffBuff = new ObjectList("MainBuff.vecEffBuff");
  public short effectId;
  /**
   * -1 for several frame-animated ids. Only id 2017 changes it later, toggling it between -1 and
   * 0.
   */
  public byte state;
  public int duration;
  public short spawnY;
  public short speedY;
  private long startTime;
  /**
   * Vertical shift that the frame-animated ids add to y; set by the constructor or by
   * positionAbove.
   */
  private int yOffset;
  public short startX;
  public short startY;
  /**
   * Spawn point for id 2054 particles. It stays zero until the first render copies in the draw
   * position, and update shifts originX by driftX.
   */
  private int originX;
  private int originY;
  /**
   * Horizontal drift for id 2054: zero until the eighth update, then -25.
   */
  private int driftX;
  /**
   * Count of updates, used by ids 2054, 2028 and 2032 to schedule spawns.
   */
  private int counter = 0;
  /**
   * Frame sequence cycled by ids 2042 and 2053, which lets a cycle repeat frames as 0,1,2,1 does.
   */
  private int[] frameIndices;
  private int color;
  /**
   * Size of the first particle batch for ids 1010 to 1023. update recycles particles below this
   * index and removes those at or beyond it.
   */
  private int particleCount = 0;
  /**
   * Second sprite, drawn for kind-0 particles of id 2054 and for kind-1 particles of id 2010.
   */
  private Sprite offSet;
  /**
   * Per-step sprites for id 2053: render draws frame 0 of the chosen one and renderOverlay draws
   * frame 1.
   */
  private Sprite[] sprites;

  public GameObject(short effectId) {
    this.effectId = effectId;
    state = 0;
    frameRate = 6;
    // Default particle count. Low-graphics mode halves it for the particle ids, so 12 becomes 6
    // and 16 becomes 8.
    int count = 12;
    switch (this.effectId) {
      case 1002:
        this.sprite = new Sprite(110, 5, 5);
        if (Game.isLowGraphics()) {
          count = 6;
        }
        for (int i = 0; i < count; i++) {
          // Particles start at random offsets around the anchor with a random upward speed. Each
          // one records its start so update can loop it back there when it expires.
          Particle particle = new Particle(RandomUtil.nextSigned(22), 8 - RandomUtil.nextInt(18));
          particle.frame = RandomUtil.nextInt(this.sprite.frameCount);
          particle.startX = particle.x;
          particle.startY = particle.y;
          particle.speedX = 0;
          particle.speedY = -RandomUtil.nextRange(2, 4);
          particle.lifetime = RandomUtil.nextRange(15, 20);
          this.vecEffBuff.addElement(particle);
        }
        break;
      case 2054:
        this.sprite = new Sprite(ResourceLoader.loadImage("/eff/n2.png"), 66, 15, 55, 1);
        this.offSet = new Sprite(ResourceLoader.loadImage("/eff/n3.png"), 67, 3, 25, 1);
        spawnRising();
        break;
      case 1003:
        this.sprite = new Sprite(90, 26, 19);
        break;
      case 2008:
        this.sprite = new Sprite(105, 5, 5);
        count = 16;
        if (Game.isLowGraphics()) {
          count = 8;
        }
        for (int i = 0; i < count; i++) {
          Particle particle = new Particle();
          int m = i;
          particle.frame = RandomUtil.nextInt(4);
          // Worked: m of 0, 1, 3, 5 and 7 gives x of -16, -8, 0, 8 and 16, and m of 2, 4 and 6
          // repeats -8, 0 and 8. The columns therefore span 32 pixels in steps of 8. Odd m starts
          // at -50 and moves down, even m starts at 0 and moves up.
          particle.x = -16 + ((m % 8 + 1) / 2 << 3);
          particle.y = 0;
          if (m % 2 == 1) {
            particle.y = -50;
          }
          particle.startX = particle.x;
          particle.startY = particle.y;
          particle.speedX = 0;
          if (m % 2 == 1) {
            particle.speedY = 3;
          } else {
            particle.speedY = -3;
          }
          particle.lifetime = 20;
          // The second batch of eight starts at y -25 and halfway through its lifetime, so it runs
          // out of phase with the first. Low-graphics mode creates only the first batch.
          if (i >= 8) {
            particle.y = -25;
            particle.age = particle.lifetime / 2;
          }
          this.vecEffBuff.addElement(particle);
        }
        break;
      case 2010:
        this.sprite = new Sprite(105, 5, 5);
        this.offSet = new Sprite(110, 5, 5);
        count = 16;
        if (Game.isLowGraphics()) {
          count = 8;
        }
        for (int i = 0; i < count; i++) {
          Particle particle = new Particle();
          int m = i;
          // m/2 pairs neighbouring particles in one column: m 0 and 1 share x -16, m 2 to 5 share
          // -8, m 6 to 9 share 0, and m 14 and 15 reach 16. In each pair the odd particle uses
          // offSet and starts at -50 moving down, and the even one uses sprite and starts at 0
          // moving up.
          particle.x = -16 + ((m / 2 + 1) / 2 << 3);
          particle.y = 0;
          if (m % 2 == 1) {
            particle.kind = 1;
            particle.y = -50;
            particle.frame = RandomUtil.nextInt(this.offSet.frameCount);
          } else {
            particle.kind = 0;
            particle.frame = RandomUtil.nextInt(this.sprite.frameCount);
          }
          particle.startX = particle.x;
          particle.startY = particle.y;
          particle.speedX = 0;
          if (m % 2 == 1) {
            particle.speedY = 5;
          } else {
            particle.speedY = -5;
          }
          particle.lifetime = 10;
          this.vecEffBuff.addElement(particle);
        }
        break;
      case 2017:
        this.frameRate = 2;
        this.yOffset = 5;
        this.sprite = new Sprite(180, 32, 63);
        break;
      case 2018:
      case 2019:
      case 2020:
        // These three ids share one sprite, and render shows each one in its own third of a
        // 24-tick cycle.
        this.state = -1;
        this.frameRate = 3;
        this.sprite = new Sprite(203, 33, 24);
        break;
      case 2035:
        this.state = -1;
        this.sprite = new Sprite(308, 43, 30);
        this.frameRate = 2;
        break;
      case 2032:
        this.state = -1;
        this.sprite = new Sprite(248, 40, 15);
        break;
      case 2028:
        this.state = -1;
        this.sprite = new Sprite(249, 42, 19);
        break;
      case 2042:
        this.sprite = new Sprite(250, 57, 57);
        this.frameRate = 4;
        this.frameIndices = new int[]{0, 1, 2, 1};
        this.yOffset = 10;
        break;
      case 2053:
        this.sprites = new Sprite[]{
            new Sprite(360, 32, 40),
            new Sprite(361, 32, 40),
            new Sprite(362, 32, 40),
            new Sprite(363, 32, 40),
            new Sprite(364, 32, 40),
            new Sprite(365, 32, 40)
        };
        this.frameRate = 2;
        this.state = -1;
        this.frameIndices = new int[]{0, 1, 2, 3, 4, 5};
        break;
      case 2057:
        // Id 2057 leaves every sprite null. No render or update case handles it, so only its
        // expiry check runs.
        return;
      case 1010:
      case 1011:
      case 1012:
      case 1013:
      case 1014:
        this.sprite = new Sprite(176, 3, 25, 1);
        count = 16;
        if (Game.isLowGraphics()) {
          count = 8;
        }
        // Kept so update can tell the original particles, which it recycles, from any at later
        // indices.
        this.particleCount = count;
        for (int i = 0; i < count; i++) {
          Particle particle = new Particle();
          this.initParticle(particle);
          // initParticle does not touch speed, so this -5 stays for the particle's whole life,
          // across recycling too.
          particle.speedY = -5;
          this.vecEffBuff.addElement(particle);
        }
        break;
      case 1019:
      case 1020:
      case 1021:
      case 1022:
      case 1023:
        // particle colour depends on the effect id
        if (effectId == 1019) {
          this.color = -7886265;
        } else if (effectId == 1020) {
          this.color = -4816733;
        } else if (effectId == 1021) {
          this.color = -1992897;
        } else if (effectId == 1022) {
          this.color = -9466447;
        } else if (effectId == 1023) {
          this.color = -4970203;
        }
        count = 16;
        if (Game.isLowGraphics()) {
          count = 8;
        }
        this.particleCount = count;
        for (int i = 0; i < count; i++) {
          Particle particle = new Particle();
          particle.x = RandomUtil.nextSigned(15);
          particle.y = 10 - RandomUtil.nextInt(40);
          // kind doubles as the side length of the filled square that render draws.
          particle.kind = 1 + RandomUtil.nextInt(3);
          particle.speedY = -4;
          this.vecEffBuff.addElement(particle);
        }
        break;
      default:
        return;
    }
  }

  /**
   * Adds ten kind-0 particles scattered around originX and originY, each with a random upward
   * speed, frame and lifetime. It is called once at construction, while the origin is still zero,
   * and every fifth tick by update.
   */
  private void spawnRising() {
    for (int i = 0; i < 10; i++) {
      Particle particle = new Particle(this.originX + RandomUtil.nextSigned(20), this.originY - RandomUtil.nextInt(30) + 10);
      particle.speedY = -2 - RandomUtil.nextInt(4);
      particle.kind = 0;
      particle.frame = RandomUtil.nextInt(this.offSet.frameCount);
      particle.lifetime = RandomUtil.nextRange(12, 20);
      this.vecEffBuff.addElement(particle);
    }
  }

  /**
   * Must be called for expiry to be measured from now; otherwise startTime stays 0. Example:
   * start(3000) at time 10000 makes update set finished once currentTime passes 13000.
   */
  public final void start(int duration) {
    this.startTime = Game.currentTime;
    this.duration = duration;
  }

  /**
   * Only ids 1002, 1003 and 2053 react, and a null actor changes nothing. Example: an actor height
   * of 40 gives a yOffset of -20 + 5 = -15.
   */
  public final void positionAbove(Actor actor) {
    if (actor != null) {
      switch (this.effectId) {
        case 1002:
          this.yOffset = 0;
          break;
        case 1003:
          this.yOffset = -actor.height / 2 + 5;
          break;
        case 2053:
          this.yOffset = -actor.height / 2 + 5;
      }
    }
  }

  /**
   * Draws the base layer. The particle ids offset each particle from (x, y), and the frame ids
   * pick a frame from Game.tick / frameRate.
   */
  public final void render(Graphics graphics, int x, int y) {
    switch (this.effectId) {
      case 1002:
      case 2008:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          // Adding age to the random start frame animates each particle on its own, and the modulo
          // wraps it: frame 3 at age 4 with 5 frames shows frame 2.
          this.sprite.draw((particle.frame + particle.age) % this.sprite.frameCount, x + particle.x, y + particle.y, 0, 3, graphics);
        }
        break;
      case 2054:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          if (particle.kind == 1) {
            // 2054 particles already hold absolute positions taken from the origin, so x and y are
            // not added. Kind 1 animates at half speed from age alone.
            this.sprite.drawAlt(particle.age / 2 % this.sprite.frameCount, particle.x, particle.y, 0, 33, graphics);
          } else if (particle.kind == 0) {
            this.offSet.drawAlt((particle.frame + particle.age / 2) % this.offSet.frameCount, particle.x, particle.y, 0, 3, graphics);
          }
        }
        // Recording the draw position here is how the later spawns in update follow the effect.
        this.originX = x;
        this.originY = y;
        break;
      case 1003:
        this.sprite.draw(Game.tick / this.frameRate % this.sprite.frameCount, x, y + this.yOffset, 0, 3, graphics);
        break;
      case 1010:
      case 1011:
      case 1012:
      case 1013:
      case 1014:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          // kind selects a row of five frames; for example, kind 3 with frame 2 draws frame 17.
          this.sprite.drawAlt(particle.frame + particle.kind * 5, x + particle.x, y + particle.y, 0, 3, graphics);
        }
        break;
      case 1019:
      case 1020:
      case 1021:
      case 1022:
      case 1023:
        graphics.setColor(this.color);
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          graphics.fillRect(x + particle.x, y + particle.y, particle.kind, particle.kind);
        }
        break;
      case 2010:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          if (particle.kind == 0) {
            this.sprite.draw((particle.frame + particle.age) % this.sprite.frameCount, x + particle.x, y + particle.y, 0, 3, graphics);
          } else {
            this.offSet.draw((particle.frame + particle.age) % this.offSet.frameCount, x + particle.x, y + particle.y, 0, 3, graphics);
          }
        }
        break;
      case 2017:
        // The extra slot past the last frame draws nothing, which leaves a one-step gap each
        // cycle. With 4 frames, steps 0 to 3 draw and step 4 is blank.
        int frame = Game.tick / this.frameRate % (this.sprite.frameCount + 1);
        if (frame < this.sprite.frameCount) {
          this.sprite.draw(frame, x, y + this.yOffset, 0, 33, graphics);
        }
        break;
      case 2042:
        // With frameRate 4, tick 10 gives 10/4 = 2, so index 2 of 0,1,2,1 picks frame 2.
        int warFrame = Game.tick / this.frameRate % this.frameIndices.length;
        this.sprite.draw(this.frameIndices[warFrame], x, y + this.yOffset, 0, 33, graphics);
        break;
      case 2053:
        int frame2 = Game.tick / this.frameRate % this.frameIndices.length;
        this.sprites[this.frameIndices[frame2]].draw(0, x, y + this.yOffset, 0, 3, graphics);
        break;
      case 2018:
        // 2018 draws frames 0-1 in ticks 0-7 of each 24, 2020 draws frames 2-3 in ticks 8-15, and
        // 2019 draws frames 4-5 in ticks 16-23. Tick 30 is 6 into the cycle, so only 2018 draws,
        // with frame 30/3 % 2 = 0.
        if (Game.tick % 24 < 8) {
          this.sprite.draw(Game.tick / this.frameRate % 2, x, y + this.yOffset, 0, 3, graphics);
        }
        break;
      case 2019:
        if (Game.tick % 24 >= 16) {
          this.sprite.draw(4 + Game.tick / this.frameRate % 2, x, y + this.yOffset, 0, 3, graphics);
        }
        break;
      case 2020:
        if (Game.tick % 24 >= 8 && Game.tick % 24 < 16) {
          this.sprite.draw(2 + Game.tick / this.frameRate % 2, x, y + this.yOffset, 0, 3, graphics);
        }
        break;
      case 2028:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          if (this.sprite.getImage() != null) {
            // Only the top 10 rows of the particle's frame are drawn here. renderOverlay draws 9
            // rows starting at row 10, so the two layers together cover the frame.
            graphics.drawImage(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight, this.sprite.frameWidth, 10, 0, x + particle.x, y + particle.y - 9 + 3, 33);
          }
        }
        break;
      case 2035:
        this.sprite.draw(Game.tick / this.frameRate % this.sprite.frameCount, x, y + this.yOffset, 0, 3, graphics);
        break;
      case 2032:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          if (this.sprite.getImage() != null) {
            // Same split as id 2028: an 8-row top band here, and 7 rows from row 8 in
            // renderOverlay.
            graphics.drawImage(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight, this.sprite.frameWidth, 8, 0, x + particle.x, y + particle.y - 7 + 3, 33);
          }
        }
        break;
    }
  }

  /**
   * Draws the second layer for the ids that split their art (2028, 2032 and 2053); other ids draw
   * nothing here.
   */
  public final void renderOverlay(Graphics graphics, int x, int y) {
    switch (this.effectId) {
      case 2028:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          if (this.sprite.getImage() != null) {
            graphics.drawImage(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight + 10, this.sprite.frameWidth, 9, 0, x + particle.x, y + particle.y + 3, 33);
          }
        }
        break;
      case 2032:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          if (this.sprite.getImage() != null) {
            graphics.drawImage(this.sprite.getImage(), 0, particle.frame * this.sprite.frameHeight + 8, this.sprite.frameWidth, 7, 0, x + particle.x, y + particle.y + 3, 33);
          }
        }
        break;
      case 2053:
        int frame = Game.tick / this.frameRate % this.frameIndices.length;
        // Uses the same step as render, so this frame-1 layer matches the frame-0 layer drawn on
        // the same tick.
        this.sprites[this.frameIndices[frame]].draw(1, x, y + this.yOffset, 0, 3, graphics);
        break;
    }
  }

  /**
   * Advances one step per call, and for every id it ends by checking elapsed time against
   * duration.
   */
  public final void update() {
    switch (this.effectId) {
      case 1002:
      case 2008:
      case 2010:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          particle.update();
          // Expired particles are moved back to their start instead of being removed, so these ids
          // loop until finished.
          if (particle.age >= particle.lifetime) {
            particle.age = 0;
            particle.x = particle.startX;
            particle.y = particle.startY;
          }
        }
        break;
      case 2054:
        this.counter++;
        if (Game.tick % 5 == 0) {
          spawnRising();
        }
        // driftX is zero until counter 8, so the origin only drifts from the ninth update on.
        // render overwrites it each frame with the draw position.
        this.originX += this.driftX;
        // The sixth update adds one kind-1 particle at the origin that lives for 10 steps.
        if (this.counter == 6) {
          Particle particle = new Particle(this.originX, this.originY);
          particle.speedY = 0;
          particle.kind = 1;
          particle.frame = 0;
          particle.lifetime = 10;
          this.vecEffBuff.addElement(particle);
        }
        if (this.counter == 8) {
          this.driftX = -25;
        }
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          particle.update();
          if (particle.kind == 1) {
            // Kind-1 particles take driftX as their vertical speed after each update: zero until
            // the eighth update, then -25.
            particle.speedY = this.driftX;
          }
          if (particle.age >= particle.lifetime) {
            this.vecEffBuff.removeElement(particle);
            --index;
          }
        }
        // Extra bursts of four at counter values 2, 5 and 8.
        if (this.counter < 10 && this.counter % 3 == 2) {
          for (int j = 0; j < 4; j++) {
            Particle particle = new Particle(this.originX + RandomUtil.nextSigned(20), this.originY - RandomUtil.nextInt(30) + 10);
            particle.speedY = -2 - RandomUtil.nextInt(4);
            particle.kind = 0;
            particle.frame = RandomUtil.nextInt(this.offSet.frameCount);
            particle.lifetime = RandomUtil.nextRange(12, 20);
            this.vecEffBuff.addElement(particle);
          }
        }
        break;
      case 2017:
        // True only during the blank step that render leaves after the last frame, so state flips
        // on each update that falls in that step.
        if (Game.tick / this.frameRate % (this.sprite.frameCount + 1) == this.sprite.frameCount) {
          if (this.state == -1) {
            this.state = 0;
          } else {
            this.state = -1;
          }
        }
        break;
      case 2028:
      case 2032:
        counter++;
        for (int i = 0; i < this.vecEffBuff.size(); ++i) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(i);
          // Only kind-1 particles age here, counted directly instead of through Particle.update.
          if (particle.kind == 1) {
            ++particle.age;
            if (particle.age >= particle.lifetime) {
              this.vecEffBuff.removeElement(particle);
              --i;
            }
          }
        }
        // Every 12 updates, six particles are added at the even steps. Each sits 6 higher than the
        // one before (y from 4 to -26), steps frame from 0 to 3, and lives from 8 down to 3 steps,
        // so the lower ones last longer.
        if (counter % 12 == 0) {
          Particle particle = new Particle();
          particle.y = 4;
          particle.frame = 0;
          particle.kind = 1;
          particle.lifetime = 8;
          this.vecEffBuff.addElement(particle);
        } else if (counter % 12 == 2) {
          Particle particle = new Particle();
          particle.y = -2;
          particle.frame = 0;
          particle.kind = 1;
          particle.lifetime = 7;
          this.vecEffBuff.addElement(particle);
        } else if (counter % 12 == 4) {
          Particle particle = new Particle();
          particle.y = -8;
          particle.frame = 1;
          particle.kind = 1;
          particle.lifetime = 6;
          this.vecEffBuff.addElement(particle);
        } else if (counter % 12 == 6) {
          Particle particle = new Particle();
          particle.y = -14;
          particle.frame = 2;
          particle.kind = 1;
          particle.lifetime = 5;
          this.vecEffBuff.addElement(particle);
        } else if (counter % 12 == 8) {
          Particle particle = new Particle();
          particle.y = -20;
          particle.frame = 3;
          particle.kind = 1;
          particle.lifetime = 4;
          this.vecEffBuff.addElement(particle);
        } else if (counter % 12 == 10) {
          Particle particle = new Particle();
          particle.y = -26;
          particle.frame = 3;
          particle.kind = 1;
          particle.lifetime = 3;
          this.vecEffBuff.addElement(particle);
        }

        break;
      case 1010:
      case 1011:
      case 1012:
      case 1013:
      case 1014:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          particle.x += particle.speedX;
          particle.y += particle.speedY;
          // When a particle rises to -90, an original one is respawned by initParticle and any
          // beyond particleCount is removed. From y 10 at -5 per step, this takes 20 updates.
          if (particle.y <= -90) {
            if (index >= this.particleCount) {
              this.vecEffBuff.removeElementAt(index);
              --index;
            } else {
              this.initParticle(particle);
            }
          }
        }
        break;
      case 1019:
      case 1020:
      case 1021:
      case 1022:
      case 1023:
        for (int index = 0; index < this.vecEffBuff.size(); ++index) {
          Particle particle = (Particle) this.vecEffBuff.elementAt(index);
          particle.x += particle.speedX;
          particle.y += particle.speedY;
          // Same recycling as the 1010 group but at -70, and it randomises position and size again
          // in place.
          if (particle.y <= -70) {
            if (index >= this.particleCount) {
              this.vecEffBuff.removeElementAt(index);
              --index;
            } else {
              particle.x = RandomUtil.nextSigned(15);
              particle.y = 10 - RandomUtil.nextInt(40);
              particle.kind = 1 + RandomUtil.nextInt(3);
            }
          }
        }
        break;
    }
    // The comparison is strictly greater, so finished is set on the first update after duration
    // has fully passed.
    if (Game.currentTime - this.startTime > this.duration) {
      this.finished = true;
    }
  }

  // places a rising particle at a random spot and picks its colour row by effect id
  private Particle initParticle(Particle particle) {
    // frame picks one of the five columns in the row that kind selects in render; 1012 maps to row
    // 3 and 1013 to row 2.
    particle.frame = RandomUtil.nextInt(5);
    particle.x = RandomUtil.nextSigned(15);
    particle.y = 10 - RandomUtil.nextInt(40);
    if (this.effectId == 1010) {
      particle.kind = 0;
    } else if (this.effectId == 1011) {
      particle.kind = 1;
    } else if (this.effectId == 1012) {
      particle.kind = 3;
    } else if (this.effectId == 1013) {
      particle.kind = 2;
    } else if (this.effectId == 1014) {
      particle.kind = 4;
    }
    return particle;
  }
}
