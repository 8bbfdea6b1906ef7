/*
 * Actor2 holds the position, velocity and heading of a moving game object, and does the movement
 * math for it. computeSize and fillSize split a delta into a step count and per-step increments.
 * advance then adds velX/velY to the position each tick. steerToward homes on a Character and
 * calls onArrive when it stops. applyState and applyPriority put another Character into state 3.
 * paint and lookupLevel index the three private 24-entry tables.
 */
package game9;

public class Actor2 {
	public int frameCount;
	public int timer;
	public int maxSteps;
	public int posX;
	public int posY;
	public int originX;
	public int originY;
	public int tickCount;
	public int lastIndex;
	public int scaleBase;
	public int velX;
	public int velY;
	public int hitCount;
	public int resetCount;
	public int phase;
	public int phaseStep;
	public int offsetX;
	public int offsetY;
	public byte mask;
	public int flags;
	public int spare;
	public short level;
	public byte facing;
	public int pivot;
	public int layer;
	public long startTime;
	public int[] history;
	public boolean active;
	public boolean paused;
	public boolean finished;
	public Animation anim1;
	public Animation anim2;
	public Animation anim3;
	public Animation iconPainter;
	public Animation labelPainter;
	public Character target;
	public Character anchor;
	public boolean dirty;
	public byte blendMode2;
	public ObjectList listener;
	public int stepCount;
	public int heading;
	public int deltaX;
	public int deltaY;
	public int speed;
	private int[] offsetTable;
	private int[] sizeTable;
	private int[] levelTable;

	public Actor2() {
		frameCount = 0;
		offsetX = 0;
		mask = 0;
		pivot = 0;
		finished = false;
		blendMode2 = 1;
		stepCount = 0;
		offsetTable = new int[] { 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2 };
		sizeTable = new int[] { 2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2 };
		levelTable = new int[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13 };
	}

	public void onAttach(Canvas cv) {
	}

	public void draw(Canvas cv, int cx, int cy) {
	}

	public boolean isReady() {
		return true;
	}

	public void advance() {
		++tickCount;
		posX += velX;
		posY += velY;
	}

	public void setListener(ObjectList listener) {
	}

	public final Shot computeSize(int k, int l, Shot q) {
		if (l == 0) {
			l = 1;
		}
		if (k == 0) {
			k = 1;
		}
		int i = 0;
		int j = 0;
		int i2;
		// The step count is the distance divided by scaleBase, at least 1. For example, if
		// distance returns 5000 and scaleBase is 1000, there are 5 steps, and k=3000 gives a step
		// of 600.
		if ((i2 = Character.distance(k, l) / scaleBase) == 0) {
			i2 = 1;
		}
		int k2 = k / i2;
		int l2 = l / i2;
		if (Random.abs(k2) > Random.abs(k)) {
			k2 = k;
		}
		if (Random.abs(l2) > Random.abs(l)) {
			l2 = l;
		}
		// With no Shot given, the result goes into this actor's velocity and step budget, and null
		// is returned.
		if (q != null) {
			q.x = posX;
			q.y = posY;
			q.stepX = k2;
			q.stepY = l2;
			q.targetX = originX;
			q.targetY = originY;
			q.steps = i2;
		} else {
			maxSteps = i2;
			velX = k2;
			velY = l2;
		}
		return q;
	}

	/**
	 * Does the same split as computeSize, but takes the start and target from the arguments and
	 * always writes into q, so q must not be null.
	 */
	public final Shot fillSize(int k, int l, Shot q, int s, int t, int u, int v) {
		if (l == 0) {
			l = 1;
		}
		if (k == 0) {
			k = 1;
		}
		int i = 0;
		int j = 0;
		int i2;
		if ((i2 = Character.distance(k, l) / scaleBase) == 0) {
			i2 = 1;
		}
		int k2 = k / i2;
		int l2 = l / i2;
		if (Random.abs(k2) > Random.abs(k)) {
			k2 = k;
		}
		if (Random.abs(l2) > Random.abs(l)) {
			l2 = l;
		}
		q.x = s;
		q.y = t;
		q.stepX = k2;
		q.stepY = l2;
		q.targetX = u;
		q.targetY = v;
		q.steps = i2;
		return q;
	}

	// Turns the heading by at most 15 degrees per call toward the target's center and moves one step.
	public final boolean steerToward(Character g, int speedLimit) {
		if (g == null) {
			onArrive();
			return true;
		}
		int distX = g.posX - posX;
		// Aims at the target's vertical middle by subtracting half of heightOffset.
		int distY = g.posY - (g.heightOffset >> 1) - posY;
		++stepCount;
		// Arrival happens when both axes are within scaleBase/1000, or when the step budget set by
		// computeSize runs out.
		if ((Random.abs(distX) < scaleBase / 1000 && Random.abs(distY) < scaleBase / 1000)
				|| stepCount > maxSteps) {
			onArrive();
			return true;
		}
		int angle = Random.angle(distX, distY);
		// Wraps the difference into -180..180. For example, angle 10 and heading 350 give -340,
		// which becomes 20.
		int diff = angle - heading;
		if (diff > 180) {
			diff -= 360;
		} else if (diff < -180) {
			diff += 360;
		}
		// The actor only turns when the target lies within 90 degrees of the heading or is more
		// than 64 units away (squared distance over 4096).
		if (Math.abs(diff) < 90 || distX * distX + distY * distY > 4096) {
			if (Math.abs(diff) < 15) {
				heading = angle;
			} else if (angle - heading >= 0 && angle - heading < 180 || angle - heading < -180) {
				heading = Random.normalizeAngle(heading + 15);
			} else {
				heading = Random.normalizeAngle(heading - 15);
			}
		}
		// Speed grows by 2048 per call until it reaches scaleBase.
		if (speed < scaleBase) {
			speed += 2048;
		}
		deltaX = speed * Random.cos(heading) >> 10;
		deltaY = speed * Random.sin(heading) >> 10;
		// The + binds tighter than >>, so this shifts the sum (deltaX+distX) right by 10.
		posX += deltaX + distX >> 10;
		posY += deltaY + distY >> 10;
		return false;
	}

	public void onArrive() {
	}

	public final void applyState(int i, Character g) {
		// Does nothing when canMove is true. Jump heights are only set when the current one is 0.
		if (g == null || g.canMove()) {
			return;
		}
		if (i == -1) {
			g.moveSpeed = 0;
		}
		if (i == 0) {
			if (g.jumpHeight == 0) {
				g.jumpHeight = 12;
			}
		} else if (i == 1) {
			// facing 0 pushes the target toward negative x.
			g.moveSpeed = (facing == 0) ? -4 : 4;
			if (g.jumpHeight == 0) {
				g.jumpHeight = 16;
			}
		} else if (i == 2) {
			g.moveSpeed = (facing == 0) ? -6 : 6;
			if (g.jumpHeight == 0) {
				g.jumpHeight = 20;
			}
		}
		if (GameConfig.gameMode == 4) {
			g.moveSpeed = 0;
		}
		if (g.charType == 1 && (g.getKind() == 9 || g.getKind() == 8 || g.getKind() == 19)) {
			g.moveSpeed = 0;
		}
		// Targets in state 4 or 2, or with no hp, are stopped and left out of state 3.
		if (g.state == 4 || g.state == 2 || g.hpCurrent <= 0) {
			g.moveSpeed = 0;
			g.jumpHeight = 0;
			return;
		}
		g.state = 3;
		g.animTick = 0;
		g.refreshAnimation();
	}

	public static void applyPriority(final int priority, final Character g) {
		if (g != null) {
			if (g.canMove()) {
				return;
			}
			// Unlike applyState, this overwrites jumpHeight unconditionally.
			g.jumpHeight = priority;
			if (g.state != 4 && g.state != 2) {
				g.state = 3;
				g.animTick = 0;
				return;
			}
		}
	}

	public final void paint(Canvas g, Animation n, int i, int l2, int j2) {
		// i must be 0..23, the length of both tables.
		n.drawFrame(offsetTable[i], l2, j2, sizeTable[i], 3, g);
	}

	// Maps an angle in degrees to an entry of levelTable in 15-degree sectors.
	public final int lookupLevel(int n) {
		int n2;
		// Angles in (15,345] map to index 1..23. For example, n=100 gives (85/15)+1 = 6. Any other
		// angle returns 12.
		if (n > 15 && n <= 345) {
			int n3;
			if ((n3 = (n - 15) / 15 + 1) > 24) {
				n3 = 24;
			}
			n2 = levelTable[n3];
		} else {
			n2 = 12;
		}
		return n2;
	}

	public final void updateFacing() {
		// applyState reads facing 0 as a leftward push and 2 as a rightward push.
		facing = 0;
		if (posX < originX) {
			facing = 2;
		}
	}
}
