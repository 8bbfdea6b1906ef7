package game4;

/**
 * Mutable actor record whose public fields are read and written directly by its own movement
 * helpers and by the hit helpers that act on another Actor.
 */
public class Actor2 {
	public int state = 0;
	public int type;
	public int stepScale;
	public int posX;
	public int posY;
	/**
	 * Horizontal target coordinate: copied into a Bullet's targetX by fitToBounds and compared
	 * with posX by updateSide.
	 */
	public int maxDistFromLimit;
	public int yLimit;
	public int age;
	public int damage;
	public int speed;
	public int velX;
	public int velY;
	public int width;
	public int height;
	public int frame;
	public int frameCount;
	public int timer = 0;
	public int delay;
	public byte layer = 0;
	public int power;
	public int score;
	public short id;
	public byte direction;
	public int counter = 0;
	public int range;
	public long startTime;
	public int[] params;
	public boolean visible;
	public boolean solid;
	public boolean paused = false;
	public SpriteSheet bodyLayer;
	public SpriteSheet shadowLayer;
	public SpriteSheet effectLayer;
	public SpriteSheet overlayLayer;
	public SpriteSheet iconLayer;
	public Actor anchor;
	public Actor target;
	public boolean flipped;
	public byte spriteIndex = 1;
	public ObjectList listener;
	/**
	 * Counts steerToward calls; once it exceeds stepScale, steering ends even if the target was
	 * not reached.
	 */
	public int ticksSinceSteer = 0;
	public int heading;
	public int deltaX;
	public int deltaY;
	/**
	 * Grows by 2048 per steerToward call until it is no longer below speed, so movement starts
	 * slowly.
	 */
	public int throttle;

	/**
	 * Fills the three 24-entry lookup tables that drawFrame and distanceToIndex index by pattern
	 * or frame number.
	 */
	public Actor2() {
		sinTable = new int[] { 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2,
			0, 0, 2, 1, 1, 2 };
		delayTable = new int[] { 2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7,
			6, 6, 6, 6, 6, 2 };
		indexTable = new int[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21,
			20, 19, 18, 17, 16, 15, 14, 13 };
	}

	public void attachListener(ObjectList v_o) {
	}

	// Draw this entity at screen-buffer offset (x, y).
	public void renderAt(RenderTarget g, int x, int y) {
	}

	public void render(RenderTarget g) {
	}

	public boolean isActive() {
		return true;
	}

	public void tick() {
		age++;
		posX += velX;
		posY += velY;
	}

	// Splits (dx, dy) into per-step increments at the current speed and
	// stores them in entity, or in this object when entity is null.
	public final Bullet fitToBounds(int dx, int dy, Bullet entity) {
		int mag;

		// Zero components become 1 before the step count is derived from them.
		if (dy == 0)
			dy = 1;
		if (dx == 0)
			dx = 1;

		int spare = 0;
		int dt = 0;

		// Step count is distance divided by speed, at least 1; speed must be nonzero. If
		// Actor.distance gives 500 at speed 100, mag is 5, so dx 300, dy 400 yields steps 60 and
		// 80.
		if ((mag = Actor.distance(dx, dy) / speed) == 0)
			mag = 1;

		int vx = dx / mag;
		int vy = dy / mag;

		// Keeps each step no larger than the whole displacement along that axis.
		if (RandomUtil.abs(vx) > RandomUtil.abs(dx))
			vx = dx;

		if (RandomUtil.abs(vy) > RandomUtil.abs(dy))
			vy = dy;

		if (entity != null) {
			entity.startX = posX;
			entity.startY = posY;
			entity.stepX = vx;
			entity.stepY = vy;
			entity.targetX = maxDistFromLimit;
			entity.targetY = yLimit;
			entity.stepCount = mag;
		} else {
			// No target entity: seed this object so it can move on its own.
			stepScale = mag;
			velX = vx;
			velY = vy;
		}

		return entity;
	}

	/**
	 * Same step computation as fitToBounds, but the start and target come from the arguments, and
	 * entity must not be null.
	 */
	public final Bullet setBounds(int dx, int dy, Bullet entity, int boundX, int boundY, int boundW,
			int boundH) {
		int mag;
		if (dy == 0)
			dy = 1;
		if (dx == 0)
			dx = 1;
		int spare = 0;
		int dt = 0;
		if ((mag = Actor.distance(dx, dy) / speed) == 0)
			mag = 1;
		int vx = dx / mag;
		int vy = dy / mag;
		if (RandomUtil.abs(vx) > RandomUtil.abs(dx))
			vx = dx;
		if (RandomUtil.abs(vy) > RandomUtil.abs(dy))
			vy = dy;

		entity.startX = boundX;
		entity.startY = boundY;
		entity.stepX = vx;
		entity.stepY = vy;
		entity.targetX = boundW;
		entity.targetY = boundH;
		entity.stepCount = mag;
		return entity;
	}

	// Turns toward the target's centre by at most 15 degrees per call and moves.
	// Returns true once the target is reached or after stepScale calls.
	public final boolean steerToward(Actor seekTarget, int cost) {
		if (seekTarget == null) {
			onArrive();
			return true;
		}
		int dx = seekTarget.posX - posX;
		// Aims at the target's vertical middle by subtracting half its height.
		int dy = seekTarget.posY - (seekTarget.height >> 1) - posY;
		ticksSinceSteer++;
		// Arrival radius is speed/1000 on each axis, so at speed 8000 the target counts as reached
		// within 7 units.
		if ((RandomUtil.abs(dx) < speed / 1000 && RandomUtil.abs(dy) < speed / 1000)
				|| ticksSinceSteer > stepScale) {
			onArrive();
			return true;
		}
		int desired;
		// Heading changes only when the target lies within 90 degrees of it or is farther than 64
		// units (64 squared is 4096).
		if (Math.abs((desired = RandomUtil.angleTo(dx, dy)) - heading) < 90 || dx * dx + dy * dy > 4096) {
			if (Math.abs(desired - heading) < 15)
				heading = desired;
			else if (((desired - heading < 0 || desired - heading >= 180) && desired - heading >= -180))
				heading = RandomUtil.wrapAngle(heading - 15);
			else
				heading = RandomUtil.wrapAngle(heading + 15);
		}
		int turnCost = 1024 * 2;
		if (throttle < speed)
			throttle += turnCost;
		// Velocity is throttle times the trig value, shifted right by 10.
		deltaX = throttle * RandomUtil.cos(heading) >> 10;
		deltaY = throttle * RandomUtil.sin(heading) >> 10;
		dx += deltaX;
		int wrapX = dx >> 10;
		posX += wrapX;
		dy += deltaY;
		int wrapY = dy >> 10;
		posY += wrapY;
		return false;
	}

	public void onArrive() {
	}

	// Applies a hit of the given strength (-1..2) to target, pushing it
	// sideways according to this object's facing direction.
	public final void applyTurn(int dx, Actor target) {
		if (target == null || target.isInputLocked())
			return;

		if (dx == -1) {
			target.knockbackX = 0;
		}

		if (dx == 0) {
			// A hop already in progress is not restarted.
			if (target.jumpOffset == 0)
				target.jumpOffset = 12;
		} else if (dx == 1) {
			if (direction == 0) {
				target.knockbackX = -4;
			} else {
				target.knockbackX = 4;
			}
			if (target.jumpOffset == 0)
				target.jumpOffset = 16;
		} else if (dx == 2) {
			if (direction == 0) {
				target.knockbackX = -6;
			} else {
				target.knockbackX = 6;
			}
			if (target.jumpOffset == 0)
				target.jumpOffset = 20;
		}
		// Game mode 4, and levels 8, 9 and 19 for kind 1 targets, cancel the sideways push.
		if (GameData.gameMode == 4) {
			target.knockbackX = 0;
		}
		if (target.kind == 1) {
			if (target.getLevel() == 9 || target.getLevel() == 8 || target.getLevel() == 19) {
				target.knockbackX = 0;
			}
		}
		// Targets in state 2 or 4 or without health get their push and hop cleared; others enter
		// state 3 with animTick reset.
		if (target.state != 4 && target.state != 2 && target.health > 0) {
			target.state = 3;
			target.animTick = 0;

			target.onHurt();
		} else {
			target.knockbackX = 0;
			target.jumpOffset = 0;
		}
	}

	/**
	 * Unlike applyTurn, overwrites jumpOffset whatever its current value.
	 */
	public static void setAnimation(int pose, Actor target) {
		if (target == null || target.isInputLocked())
			return;
		target.jumpOffset = pose;
		if (target.state != 4 && target.state != 2) {
			target.state = 3;
			target.animTick = 0;
		}
	}

	private int[] sinTable;

	private int[] delayTable;

	private int[] indexTable;

	/**
	 * patt must lie in 0..23, the length of both tables.
	 */
	public final void drawFrame(RenderTarget ctx, SpriteSheet sourceSprite, int patt, int x, int y) {
		byte flip = 3;
		sourceSprite.draw(sinTable[patt], x, y, delayTable[patt], flip, ctx);
	}

	// Maps an angle in degrees to one of the 24 direction frames.
	public final int distanceToIndex(int dist) {
		// Angles up to 15 or above 345 give frame 12; 50 gives (50-15)/15+1 = 3, and indexTable[3]
		// is 9.
		int index = 12;
		if (dist <= 15 || dist > 345)
			index = 12;
		else {
			if ((index = (dist - 15) / 15 + 1) > 24)
				index = 24;
			index = indexTable[index];
		}
		return index;
	}

	/**
	 * Direction is 2 when this object is left of maxDistFromLimit, otherwise 0.
	 */
	public final void updateSide() {
		direction = 0;

		if (posX < maxDistFromLimit) {
			direction = 2;
		}
	}
}
