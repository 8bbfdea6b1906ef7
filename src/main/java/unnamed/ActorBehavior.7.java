/*
 * Configures many kinds of particle visual effects on an inherited entity. Each private method
 * picks the sprites, counters, speed scale and origin for one effect, branching on mode, stageId,
 * facing or variant, and then appends starting particles with randomized offsets and velocities to
 * the particles list. Several methods read state that must be set beforehand: mode, stageId,
 * target, player and the inherited origin. Some methods also rewrite origin, mode or variant, so
 * what a later call sees depends on the calls made before it. The static clears method resets the
 * angle table shared by every instance.
 */
package unnamed;

public final class ActorBehavior extends Entity {
	/**
	 * Selects branches in most spawn methods; spawnWaveC can reset it to 0 while the game is
	 * running.
	 */
	private byte mode = 0;
	/**
	 * Particles appended by every spawn method that creates emitters; spawnChaser adds a
	 * Projectile here instead.
	 */
	private ObjectList particles = new ObjectList();
	private ObjectList bufferB = new ObjectList();
	private int offsetX = 0;
	private int offsetY = 0;
	private int counter;
	/**
	 * Read by spawnFollower, aimAtTargetB, spawnChaser and initTracker; only spawnFollower and
	 * spawnChaser check it for null, so the other two need it set before they run.
	 */
	private Character target;
	private boolean active = true;
	/**
	 * Per-step table assigned by initPattern and spawnSnake; its length drives spawnCount or the
	 * particle ttl.
	 */
	private int[] frameDelays;
	private int[][] colorTable;
	private long startTime;
	private int count;
	/**
	 * Filled by initTracker with one width per step, rising and then falling.
	 */
	private int[] cellWidths;
	/**
	 * Records how many particles spawnScatter created, 10 or 20.
	 */
	private int extraCount = 0;
	private int[] angles;
	private int level;
	/**
	 * Static, so one table is shared by every instance; clears drops it for all of them at once.
	 */
	private static int[][] angleTable;
	private int[] palette;
	private int lastVariant;
	private int anchorX;
	private int anchorY;
	
	/**
	 * The default sprite and counts come first, and stages 107, 110 and 115 then override them.
	 * The per-item block below adjusts each particle after the shared randomized values are set.
	 */
	private void spawnWaveA() {
		spawnCount = MathUtil.randomRange(24, 40);
		mainSprite = new Sprite(139, 10, 10);
		int random = MathUtil.randomRange(4, 8);
		spawnCount = MathUtil.randomRange(34, 60);
		if (stageId == 107){
			mainSprite = new Sprite(162, 10, 20);
			random = MathUtil.randomRange(3, 5);
			spawnCount = MathUtil.randomRange(10, 16);
		} else if (stageId == 110){
			mainSprite = new Sprite(227, 10, 10, 4);
			subSprite = new Sprite(226, 13, 11, 3);
			spawnCount = MathUtil.randomRange(34, 60);
		} else if (stageId == 115){
			// Stage 115 makes a larger burst with a longer-lived spawnCount than the other stages.
			random = MathUtil.randomRange(10, 14);
			mainSprite = new Sprite(262, 20, 15);
			subSprite = new Sprite(261, 61, 33);
			spawnCount = MathUtil.randomRange(104, 130);
		}
		for (int i = 0; i < random; i++) {
			Particle item = new Particle();
			item.x = originX + MathUtil.randomBelow(5);
			item.y = originY + MathUtil.randomBelow(7);
			item.kind = MathUtil.randomIndex(mainSprite.frameCount);
			item.base = MathUtil.randomRange(12, 16);
			item.phase = MathUtil.randomIndex(2);
			// The -6 shift gives most particles an upward start; stage 107 later replaces vy
			// without the shift.
			item.vy = MathUtil.randomSpan(2, 5) - 6;
			item.vx = MathUtil.randomIndex(5);
			item.ttl = spawnCount;
			if (stageId == 110) {
				item.kind = MathUtil.randomIndex(4);
				item.ttl = spawnCount;
			} else if (stageId == 115) {
				// For stage 115 the first particle gets kind 3 and the rest pick among the lower
				// kinds. Its ttl is its base plus 70 to 100, so each particle expires on its own
				// schedule rather than at spawnCount.
				item.y -= 15;
				if (i == 0) item.kind = 3;
				else item.kind = MathUtil.randomIndex(3);
				item.base = MathUtil.randomRange(8, 12);
				item.ttl = item.base + MathUtil.randomRange(70, 100);
				item.vx = 1 + MathUtil.randomIndex(5);
				spawnMode = -1;
			} else if (stageId == 107) {
				item.phase = MathUtil.randomIndex(2);
				item.vy = MathUtil.randomSpan(2, 5);
				item.vx = MathUtil.randomRange(2, 5);
			}
			// This runs after the stage overrides, so the stage-specific vx values are mirrored
			// too. Even indices go left and odd ones go right.
			if (i % 2 == 0)
				item.vx = -item.vx;
			particles.add(item);
		}
	}

	private void spawnWaveB() {
		spawnCount = MathUtil.randomRange(10, 14);
		int random = MathUtil.randomRange(5, 9);
		// Mode 1 gives a smaller, shorter burst, and the other modes only change the sprites.
		if (mode == 1) {
			random = MathUtil.randomRange(3, 7);
			spawnCount = MathUtil.randomRange(6, 10);
			subSprite = new Sprite(79, 25, 25);
			mainSprite = new Sprite(142, 10, 10);
		} else if (mode == 2) {
			subSprite = new Sprite(87, 35, 35, 28, 28);
			mainSprite = new Sprite(214, 8, 8);
		} else {
			subSprite = new Sprite(141, 50, 54, 36, 39);
			mainSprite = new Sprite(142, 10, 10);
		}
		for (int i = 0; i < random; i++) {
			Particle item = new Particle();
			item.x = originX + MathUtil.randomBelow(20);
			item.y = originY + MathUtil.randomBelow(20);
			item.kind = MathUtil.randomIndex(mainSprite.frameCount);
			item.phase = MathUtil.randomIndex(2);
			item.vy = MathUtil.randomSpan(1, 4);
			item.vx = MathUtil.randomRange(1, 4);
			if (i % 2 == 0)
				item.vx = -item.vx;
			particles.add(item);
		}
	}

	private void spawnWaveC() {
		mainSprite = new Sprite(27, 24, 32);
		spawnCount = 10;
		// While the game is running, modes 4 and above fall back to 0. For example, mode 11 then
		// takes the default sprite instead of the mode 1/11/12 branch.
		if (game.isRunning() && mode >= 4)
			mode = 0;
		if (mode == 1 || mode == 11 || mode == 12) {
			mainSprite = new Sprite(99, 32, 32);
			subSprite = new Sprite(138, 62, 64, 47, 48);
			spawnCount = 14;
		} else if (mode == 2) {
			mainSprite = new Sprite(225, 24, 32);
		} else if (mode == 3) {
			mainSprite = new Sprite(85, 34, 34, 28, 28);
		} else if (mode >= 4 && mode <= 7) {
			// Modes 4 to 7 map onto variants 0 to 3 of the same sprite. Mode 8 leaves variant
			// untouched, and mode 9 forces variant 2.
			variant = mode - 4;
			mainSprite = new Sprite(273, 24, 32, 3);
		} else if (mode == 8) {
			mainSprite = new Sprite(273, 24, 32, 3);
		} else if (mode == 9) {
			variant = 2;
			mainSprite = new Sprite(273, 24, 32, 3);
		} else if (mode == 10) {
			mainSprite = new Sprite(99, 32, 32);
		}
		// The three particles use the constructor position only; their velocity and kind are left
		// at whatever Particle defaults to.
		for (int i = 0; i < 3; i++) {
			Particle item = new Particle(originX + MathUtil.randomBelow(15), originY + MathUtil.randomBelow(15));
			particles.add(item);
		}
	}

	private void spawnWaveD() {
		mainSprite = new Sprite(113, 25, 25);
		subSprite = new Sprite(52, 5, 5);
		spawnCount = 16;
		layout = 2;
		int number = 10;
		for (int i = 0; i < number; i++) {
			Particle emitter = new Particle(originX + MathUtil.randomBelow(3), originY + MathUtil.randomBelow(3));
			emitter.vx = MathUtil.randomBelow(5);
			emitter.vy = -5 + MathUtil.randomBelow(5);
			emitter.state = MathUtil.randomIndex(4);
			particles.add(emitter);
		}
	}
	
	private void aimAtTarget(){
		mainSprite = new Sprite(112, 20, 14);
		speedScale = 12;
		// The delta from origin to target is passed to launch and also turned into a fixed-point
		// angle. angleIndex maps that angle to the sprite variant, so the drawn frame matches the
		// direction of travel.
		int dx = targetX - originX;
		int dy = targetY - originY;
		launch(dx, dy, null);
		int angle = MathUtil.atan2Fixed(dx, dy);
		variant = angleIndex(angle);
	}
	
	private void spawnWaveE(){
		if (mode == 1) mainSprite = new Sprite(107, 50, 54, 38, 41);
		else mainSprite = new Sprite(108, 38, 38, 32, 32);
		subSprite = new Sprite(110, 5, 5);
		extraSprite = new Sprite(109, 9, 9);
		spawnCount = 30;
		layout = 2;
		int number = 30;
		for (int i = 0; i < number; i++) {
			Particle emitter = new Particle(originX + MathUtil.randomBelow(3), originY + MathUtil.randomBelow(3));
			emitter.vx = MathUtil.randomBelow(5);
			emitter.vy = -5 + MathUtil.randomBelow(5);
			emitter.state = MathUtil.randomIndex(4);
			// variant is not assigned in this method, so the value left by an earlier call decides
			// whether kinds come from the sub sprite's frame count or from 2 + mode.
			if (variant == 1) emitter.kind = MathUtil.randomIndex(subSprite.frameCount);
			else emitter.kind = MathUtil.randomIndex(2 + mode);
			particles.add(emitter);
		}
	}
	
	private void spawnWaveF(){
		// Mode 1 forces the second sprite set and mode 2 the first. Any other mode picks one at
		// random.
		if (mode == 1) variant = 1;
		else if (mode == 2) variant = 0;
		else variant = MathUtil.randomIndex(2);
		if (variant == 0) {
			mainSprite = new Sprite(108, 38, 38, 32, 32);
			subSprite = new Sprite(110, 5, 5);
			extraSprite = new Sprite(109, 9, 9);
		} else {
			mainSprite = new Sprite(113, 25, 25);
			subSprite = new Sprite(221, 5, 5, 4);
			extraSprite = new Sprite(220, 9, 9, 4);
		}
		spawnCount = 30;
		layout = 2;
		int number = 30;
		for (int i = 0; i < number; i++) {
			Particle emitter = new Particle(originX + MathUtil.randomBelow(3), originY + MathUtil.randomBelow(3));
			emitter.vx = MathUtil.randomBelow(6);
			emitter.vy = -7 + MathUtil.randomBelow(5);
			emitter.state = MathUtil.randomIndex(4);
			// Only variant 1 gives emitters a random base; the others keep the Particle default.
			if (variant == 1) emitter.base = MathUtil.randomIndex(9);
			emitter.kind = MathUtil.randomIndex(3);
			particles.add(emitter);
		}
	}
	
	private void spawnWaveG(){
		// Any non-zero mode becomes the variant directly. Modes other than 1 and 2 therefore use
		// the last sprite set, just like a random pick of 0.
		if (mode != 0) variant = mode;
		else variant = MathUtil.randomIndex(3);
		if (variant == 1) {
			mainSprite = new Sprite(19, 5);
			subSprite = new Sprite(110, 5, 5);
			extraSprite = new Sprite(109, 9, 9);
		} else if (variant == 2) {
			mainSprite = new Sprite(50, 3);
			subSprite = new Sprite(109, 9, 9);
			extraSprite = new Sprite(220, 9, 9, 4);
		} else {
			mainSprite = new Sprite(113, 25, 25);
			subSprite = new Sprite(221, 5, 5, 4);
			extraSprite = new Sprite(51, 9, 9);
		}
		spawnCount = 30;
		layout = 2;
		int number = 30;
		for (int i = 0; i < number; i++) {
			Particle emitter = new Particle(originX + MathUtil.randomBelow(3), originY + MathUtil.randomBelow(3));
			emitter.vx = MathUtil.randomBelow(6);
			emitter.vy = -7 + MathUtil.randomBelow(5);
			emitter.state = MathUtil.randomIndex(4);
			if (variant == 1) emitter.base = MathUtil.randomIndex(9);
			emitter.kind = MathUtil.randomIndex(3);
			particles.add(emitter);
		}
	}
	
	private void spawnWaveH(){
		variant = MathUtil.randomIndex(3);
		if (variant == 0) mainSprite = new Sprite(108, 5);
		else if (variant == 1) mainSprite = new Sprite(50, 3);
		else mainSprite = new Sprite(113, 5);
		spawnCount = 10;
	}
	
	private void spawnPairs(){
		mainSprite = new Sprite(78, 22, 28);
		// The first pair leaves in mirrored diagonals, one with vx n and vy -3 and the other with
		// -n and 3. Mode 1 adds the two opposite diagonals with slightly longer lifetimes, making
		// an X of four particles.
		int n = MathUtil.randomSpan(1, 4);
		Particle py = new Particle(originX, originY);
		py.vx = n;
		py.vy = -3;
		py.ttl = MathUtil.randomRange(7, 12);
		particles.add(py);
		Particle pyy = new Particle(originX, originY);
		pyy.vx = -n;
		pyy.vy = 3;
		pyy.ttl = MathUtil.randomRange(7, 12);
		particles.add(pyy);
		if (mode == 1){
			Particle pw = new Particle(originX, originY);
			pw.vx = -n;
			pw.vy = -3;
			pw.ttl = MathUtil.randomRange(10, 14);
			particles.add(pw);
			Particle pww = new Particle(originX, originY);
			pww.vx = n;
			pww.vy = 3;
			pww.ttl = MathUtil.randomRange(10, 14);
			particles.add(pww);
		}
	}
	
	private void spawnRowsA() {
		// While the game is running the entity is killed at once, and no sprite or particle is set
		// up.
		if (game.isRunning()) {
			kill();
			return;
		}
		if (mode == 2) {
			mainSprite = new Sprite(110, 5, 5);
		} else if (mode == 1) {
			mainSprite = new Sprite(52, 5, 5);
		} else {
			mainSprite = new Sprite(54, 5, 5);
		}
		int number = MathUtil.randomRange(4, 7);
		for (int i = 0; i < number; i++) {
			Particle emitter = new Particle(originX + MathUtil.randomBelow(5), originY + MathUtil.randomBelow(5));
			emitter.vx = MathUtil.randomSpan(1, 5);
			emitter.vy = -7 + MathUtil.randomRange(1, 4);
			emitter.ttl = MathUtil.randomRange(10, 14);
			emitter.kind = MathUtil.randomIndex(mainSprite.frameCount);
			particles.add(emitter);
		}
	}

	private void spawnBossA() {
		spawnCount = 15;
		mainSprite = new Sprite(66, 15, 55, 1);
		subSprite = new Sprite(67, 3, 25, 1);
		// The origin itself moves 150 units toward smaller y before the single emitter is placed
		// there. Its vy is set to the new velocity of 30.
		originY -= 150;
		velocity = 30;
		Particle emitter = new Particle(originX, originY);
		emitter.vy = velocity;
		emitter.phase = 1;
		emitter.kind = 0;
		emitter.ttl = 10;
		particles.add(emitter);
	}

	private void spawnRowsB() {
		spawnCount = 15;
		mainSprite = new Sprite(66, 15, 55, 1);
		subSprite = new Sprite(67, 3, 25, 1);
		for (int i = 0; i < 10; i += 1) {
			// The y offset ranges from 10 downward, so emitters start a little below to well above
			// the origin, and then all move toward smaller y.
			Particle emitter = new Particle(originX + MathUtil.randomBelow(20), originY - MathUtil.randomIndex(30) + 10);
			emitter.vy = -2 - MathUtil.randomIndex(4);
			emitter.phase = 0;
			emitter.kind = MathUtil.randomIndex(subSprite.frameCount);
			emitter.ttl = MathUtil.randomRange(12, 20);
			particles.add(emitter);
		}
	}
	
	private void spawnRowsC() {
		mainSprite = new Sprite(199, 30, 16);
		spawnCount = 10;
		int number = 4;
		for (int i = 0; i < number; i++) {
			Particle emitter = new Particle();
			emitter.x = originX + MathUtil.randomBelow(10);
			emitter.y = originY + MathUtil.randomBelow(5);
			// 奇偶交替向左右偏移
			emitter.vx = -2 + ( ( i % 2 ) << 2 ) + MathUtil.randomBelow(2);
			emitter.vy = -1 + MathUtil.randomBelow(3);
			emitter.kind = MathUtil.randomIndex(2);
			emitter.ttl = MathUtil.randomRange(6, 10);
			particles.add(emitter);
		}
	}
	
	private void spawnBossB() {
		// The game's status is copied at spawn time, so later changes to game.status are not seen
		// through this field.
		status = game.status;
		mainSprite = new Sprite(179, 54, 25);
		subSprite = new Sprite(121, 32, 32);
		duration = 1000;
		for (int i = 0; i < 3; i++) {
			Particle emitter = new Particle();
			// These positions are not offset by originX/originY. y starts at zero or a negative
			// value, and the kind is 3 or higher.
			emitter.y = -MathUtil.randomIndex(30);
			emitter.vy = MathUtil.randomSpan(3, 8);
			emitter.kind = 3 + MathUtil.randomIndex(3);
			particles.add(emitter);
		}
	}
	
	private void spawnRowsD() {
		mainSprite = new Sprite(51, 9, 9);
		subSprite = new Sprite(52, 5, 5);
		int number = MathUtil.randomRange(25, 40);
		for (int i = 0; i < number; i++) {
			Particle emitter = new Particle(originX + MathUtil.randomBelow(6), originY + MathUtil.randomBelow(6));
			emitter.ttl = MathUtil.randomRange(20, 30);
			emitter.vx = MathUtil.randomSpan(1, 6);
			emitter.vy = MathUtil.randomSpan(1, 6);
			emitter.kind = MathUtil.randomIndex(3);
			particles.add(emitter);
		}
	}
	
	private void spawnRowsE() {
		// Kinds and phases are drawn from fixed ranges rather than the sprite's frame count; the 4
		// here matches the frame argument of both sprites.
		spawnCount = MathUtil.randomRange(12, 18);
		subSprite = new Sprite(220, 9, 9, 4);
		mainSprite = new Sprite(221, 5, 5, 4);
		int number = MathUtil.randomRange(8, 12);
		for (int i = 0; i < number; i++) {
			Particle emitter = new Particle();
			emitter.x = originX + MathUtil.randomBelow(3);
			emitter.y = originY + MathUtil.randomBelow(5);
			emitter.kind = MathUtil.randomIndex(4);
			emitter.phase = MathUtil.randomIndex(3);
			emitter.vy = MathUtil.randomSpan(1, 4) - 5;
			emitter.vx = MathUtil.randomIndex(6);
			// Even indices are mirrored, so emitters split left and right. A vx of 0 stays
			// centered.
			if (i % 2 == 0) emitter.vx = -emitter.vx;
			particles.add(emitter);
		}
	}
	
	private void spawnColumnA() {
		// The origin is placed from the screen center and ignores its incoming value. Mode 0 sits
		// 60 left of center, and any other mode 100 right, both at y 40.
		if (mode == 0) originX = Config.screenWidth / 2 - 60;
		else originX = Config.screenWidth / 2 + 100;
		originY = 40;
		spawnCount = MathUtil.randomRange(16, 22);
		mainSprite = new Sprite(139, 10, 10);
		int random = MathUtil.randomRange(5, 9);
		for (int i = 0; i < random; i++) {
			Particle emitter = new Particle();
			emitter.x = originX + MathUtil.randomBelow(5);
			emitter.y = originY + MathUtil.randomBelow(7);
			emitter.kind = MathUtil.randomIndex(mainSprite.frameCount);
			emitter.phase = MathUtil.randomIndex(2);
			emitter.vy = -MathUtil.randomRange(6, 9);
			emitter.vx = MathUtil.randomRange(1, 4);
			if (i % 2 == 0) emitter.vx = -emitter.vx;
			particles.add(emitter);
		}
	}
	
	private void spawnColumnB() {
		if (mode == 0) originX = Config.screenWidth / 2 - 60;
		else originX = Config.screenWidth / 2 + 100;
		originY = 40;
		mainSprite = new Sprite(204, 7, 7);
		spawnCount = 12;
		for (int i = 0; i < 6; i++) {
			Particle emitter = new Particle(originX + MathUtil.randomBelow(30), originY + MathUtil.randomBelow(10));
			emitter.ttl = MathUtil.randomRange(8, 11);
			// vy is always negative, so each emitter starts moving toward smaller y at 5 to 7 per
			// step.
			emitter.vy = -MathUtil.randomRange(5, 7);
			particles.add(emitter);
		}
	}
	
	private void initPattern() {
		mainSprite = new Sprite(210, 63, 75, 44, 52);
		int pattern[] = {0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0,
				0};
		frameDelays = pattern;
		// spawnCount is tied to the table length (20 entries), so the two stay in step if the
		// table is edited.
		spawnCount = frameDelays.length;
	}
	
	private void spawnFollower() {
		mainSprite = new Sprite(207, 14, 14);
		subSprite = new Sprite(78, 22, 28);
		spawnCount = 30;
		if (target != null) {
			// With a target, the origin is pinned 6 to the right of it (mode 0) or 6 to the left,
			// and 14 below half its height above its y. Without a target the origin is left as it
			// was.
			if (mode == 0) originX = target.x + 6;
			else originX = target.x - 6;
			originY = target.y - target.height / 2 + 14;
		}
	}
	
	private void spawnRowsF() {
		mainSprite = new Sprite(204, 7, 7);
		spawnCount = 12;
		for (int i = 0; i < 4; i++) {
			Particle emitter = new Particle(originX + MathUtil.randomBelow(20), originY + MathUtil.randomBelow(10));
			emitter.ttl = MathUtil.randomRange(8, 11);
			emitter.vy = -MathUtil.randomRange(5, 7);
			particles.add(emitter);
		}
	}
	
	private void aimAtTargetB() {
		speedScale = 18;
		// target is dereferenced without a null check, so a target must be set before this runs.
		launch(target.x - originX, target.y - originY, null);
		mainSprite = new Sprite(10, 40, 47);
		subSprite = new Sprite(183, 20, 54);
	}
	
	private void spawnChaser() {
		if (target != null) {
			originY -= 25;
			speedScale = 16;
			mainSprite = new Sprite(188, 9, 16);
			Projectile projectile = new Projectile();
			// The aim point is the target's mid-height. The launched object returned by launch,
			// not the freshly built one, is what gets stored in particles.
			projectile = launch(target.x - originX, target.y - target.height
					/ 2 - (originY - target.baseline), projectile, originX,
					originY, target.x, target.y - target.height / 2);
			particles.add(projectile);
		} else
			finished = true;
	}
	
	private void spawnGuard() {
		spawnCount = 8;
		if (stageId == 159) {
			mainSprite = new Sprite(387, 24, 240);
			subSprite = new Sprite(26, 40, 20);
		} else {
			mainSprite = new Sprite(24, 15, 240);
			subSprite = new Sprite(26, 40, 20);
		}
		// Both stage branches use the same sub sprite and differ only in the main sprite.
		Renderer.showMessage((short) 59, 0, originX, originY, facing, player);
	}
	
	private void spawnPair() {
		mainSprite = new Sprite(283, 22, 28);
		if (stageId == 140) subSprite = new Sprite(78, 22, 28);
		else subSprite = new Sprite(78, 22, 28, 5);
		// The origin itself is jittered first, so both emitters and any later use of the origin
		// share the shifted point.
		originX += MathUtil.randomBelow(5);
		originY += MathUtil.randomBelow(5);
		Particle emitterA = new Particle(originX + MathUtil.randomBelow(3), originY + MathUtil.randomBelow(3));
		emitterA.kind = 0;
		particles.add(emitterA);
		Particle emitterB = new Particle(originX + MathUtil.randomBelow(3), originY + MathUtil.randomBelow(3));
		emitterB.kind = 1;
		particles.add(emitterB);
		spawnCount = MathUtil.randomRange(8, 20);
	}
	
	private void spawnTriple() {
		// spread is -10, or +10 when facing is 2, and it sets which way the message text slides.
		spread = -10;
		if (facing == 2) spread = 10;
		mainSprite = new Sprite(322, 32, 60);
		layout = 1;
		spawnCount = 12;
		for (int i = 0; i < 3; i++) {
			// The emitters stack at y offsets -15, 0 and +15 and step 6 units per index along the
			// facing direction. For example, with facing 2 and i = 2, x = originX - 12 and y =
			// originY + 15, and the text runs from originX - 2 to 120 units further along.
			Particle emitter = new Particle(originX, originY - 15 + i * 15);
			if (facing == 2) emitter.x -= i * 6;
			else emitter.x += i * 6;
			emitter.ttl = 12;
			particles.add(emitter);
			int textX = emitter.x;
			if (facing == 2) textX += 10;
			else textX -= 10;
			Renderer.showMessage((short) 62, 0, textX, emitter.y - 17, textX + 12 * spread, emitter.y - 17, facing, player);
		}
	}
	
	private void spawnScatter() {
		mainSprite = new Sprite(307, 4, 5, 6);
		int number = 20;
		// The count is halved while the game runs, and extraCount keeps the actual number for
		// later use.
		if (game.isRunning())
			number = 10;
		extraCount = number;
		for (int i = 0; i < number; i++) {
			Particle emitter = new Particle();
			// These positions are relative and not offset by the origin; every particle starts
			// moving at vy -4.
			emitter.x = MathUtil.randomBelow(15);
			emitter.y = 10 - MathUtil.randomIndex(40);
			emitter.phase = 1 + MathUtil.randomIndex(3);
			emitter.vy = -4;
			emitter.kind = MathUtil.randomIndex(12);
			particles.add(emitter);
		}
	}
	
	private void spawnSwarm() {
		mainSprite = new Sprite(302, 16, 16);
		subSprite = new Sprite(192, 25, 25);
		extraSprite = new Sprite(303, 49, 25);
		spawnCount = 40;
		// 坐标放大100倍计算
		originX *= 100;
		originY *= 100;
		spread = MathUtil.randomSpan(100, 300);
		velocity = -MathUtil.randomRange(600, 700);
		speedScale = 50;
	}
	
	private void spawnRain() {
		mainSprite = new Sprite(302, 16, 16);
		spawnCount = MathUtil.randomRange(10, 16);
		// The same in-place scaling as spawnSwarm applies here, so it must run only once per
		// effect.
		originX *= 100;
		originY *= 100;
		spread = MathUtil.randomSpan(200, 500);
		velocity = -MathUtil.randomRange(400, 600);
		speedScale = 50;
	}
	
	private void initTracker() {
		mainSprite = new Sprite(302, 16, 16);
		spawnCount = 40;
		speedScale = 8;
		// This mutates the player's anim and stance and turns the effect to face the target. The
		// origin is nudged 10 units to that side before launch.
		originY = player.y - player.height / 2 + 6;
		variant = mode % 10;
		player.anim = 33;
		if (target.x < player.x) {
			facing = 0;
			player.stance = 0;
			originX -= 10;
		} else {
			facing = 2;
			player.stance = 2;
			originX += 10;
		}
		launch(target.x - originX, target.y - 10 - originY, null);
		// The clamp keeps the array at least one long, so the write to cellWidths[0] cannot fail.
		if (spawnCount <= 0)
			spawnCount = 1;
		// 宽度前半段递增，后半段递减
		cellWidths = new int[spawnCount];
		cellWidths[0] = 3;
		// Widths rise by 3 up to index half and then fall by 3, never below 0. For example,
		// spawnCount 6 gives half 3 and widths 3, 6, 9, 12, 9, 6. With 40 steps the peak is 63 at
		// index 20.
		int half = spawnCount / 2;
		for (int i = 1; i < cellWidths.length; i++) {
			if (i <= half)
				cellWidths[i] = cellWidths[i - 1] + 3;
			else {
				int width = cellWidths[i - 1] - 3;
				if (width < 0)
					width = 0;
				cellWidths[i] = width;
			}
		}
	}
	
	private void spawnSnake() {
		mainSprite = new Sprite(274, 22, 74, 3);
		layout = 1;
		spawnCount = 7;
		Particle emitter = new Particle();
		emitter.x = originX;
		emitter.y = originY;
		if (facing == 0)
			emitter.vx = -6;
		else
			emitter.vx = 6;
		// Modes 1 and 2 shorten spawnCount to their table length (5 or 4). The 7-entry tables keep
		// the default 7. Modes 3 and 4 also change the speed, and the particle's ttl always equals
		// the table length.
		if (mode == 1) {
			int pattern[] = {3, 4, 4, 4, 3};
			frameDelays = pattern;
			spawnCount = pattern.length;
		} else if (mode == 2) {
			int pattern[] = {3, 4, 4, 3};
			frameDelays = pattern;
			spawnCount = pattern.length;
		} else if (mode == 3) {
			int pattern[] = {0, 4, 2, 6, 2, 4, 0};
			frameDelays = pattern;
			if (facing == 0)
				emitter.vx = -8;
			else
				emitter.vx = 8;
		} else if (mode == 4) {
			int pattern[] = {3, 10, 5, 11, 5, 10, 3};
			frameDelays = pattern;
			if (facing == 0)
				emitter.vx = -4;
			else
				emitter.vx = 4;
		} else {
			int pattern[] = {0, 1, 2, 2, 2, 1, 0};
			frameDelays = pattern;
		}
		emitter.ttl = frameDelays.length;
		particles.add(emitter);
	}
	
	private void spawnRing() {
		spawnCount = 25;
		speedScale = 5;
		// 16个方向，坐标放大1000倍
		for (int i = 0; i < 16; i++) {
			Particle emitter = new Particle();
			// Positions are in thousandths of the origin, matching the scale of the fixed-point
			// sin/cos velocities.
			emitter.x = originX * 1000;
			emitter.y = originY * 1000;
			// Integer division spreads the 16 angle arguments as 0, 22, 45, 67 and so on up to
			// 337. The horizontal factor of 2 against 1 vertically stretches the ring sideways.
			emitter.vx = 2 * MathUtil.cosFixed(i * 225 / 10) * speedScale;
			emitter.vy = 1 * MathUtil.sinFixed(i * 225 / 10) * speedScale;
			emitter.state = 0;
			particles.add(emitter);
		}
	}
	
	public static void clears(){
		// Because the field is static, this affects every instance, not just one effect.
		angleTable = null;
	}
}
