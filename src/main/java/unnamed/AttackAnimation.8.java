/*
 * Runs the per-tick logic of seventeen attack phases, each in a private updateBattlePhaseN method
 * that compares the inherited ticks counter against fixed tick numbers to decide when to emit
 * effects, move the Player or call applyMode on characters. Targets come from EntityList, whose
 * entries are Spawn records turned into Character instances through Character.a, and either step
 * giving null skips that entry. Several phases animate Projectile and Particle objects held in
 * effects2 and effects3, calling a() on each once per call and removing it when its counters run
 * out. Every phase ends by calling applyEffects once ticks reaches maxSteps, and the phases with
 * in-flight objects also wait for those lists to empty. Static flags on Player, Config2 and Game
 * are set at one tick and undone at a later one, as with Player.dr_2 and Player.du in the first
 * two phases.
 */
package unnamed;

public final class AttackAnimation extends Entity
{
	/**
	 * Cursor into EntityList used by phases 10 and 17 to take spawns one at a time across calls;
	 * it starts at the field default of zero and nothing here resets it, so an instance walks the
	 * list once.
	 */
	private int spawnIndex;

	/**
	 * Character aimed at by several phases; most reads are preceded by a targetGone(2) check, and
	 * phase 14 tests it for null before scattering extra particles around it.
	 */
	private Character target;

	// Lists of in-flight projectiles and particles; each phase uses them its own way
	private ObjectList effects2;
	/**
	 * Phases 8, 14, 16 and 17 cast the entries of effects2 to Particle rather than Projectile, so
	 * what the list holds depends on which phase filled it.
	 */
	private ObjectList effects3;

	private int auxCounter;

	/**
	 * Emits particles near posX, posY during the first ticks, then sends volleys of projectiles
	 * onto every listed character. Volleys fire at ticks 15 and 20, plus 12 and 17 when
	 * pendingState is 234 and Game.frozen is false, so that state doubles the volleys from two to
	 * four.
	 */
	private void updateBattlePhase1()
	{
		Particle particle;

		// Each particle is advanced and dropped once n reaches o; the i-- after removal revisits
		// slot i so the entry that moves into it is not skipped.
		for (int i = 0; i < this.effects3.a() ; i++) {
			particle = (Particle)this.effects3.a(i);
			particle.a();
			if (particle.n >= particle.o) {
				this.effects3.c(particle);
				i--;
			}
		}
		Projectile projectile;
		for (int i = 0; i < this.effects2.a() ; i++) {
			projectile = (Projectile)this.effects2.a(i);
			projectile.a();
			// In pendingState 234 while not frozen, every projectile also leaves an extra short
			// particle (o = 3, p = 1) at its current c, d on each call, on top of the normal trail
			// particle below.
			if (this.pendingState == 234 && !Game.frozen) {
				particle = new Particle();
				particle.a = projectile.c;
				particle.b = projectile.d;
				particle.o = 3;
				particle.p = 1;
				this.effects3.a(particle);
			}
			particle = new Particle();
			particle.a = projectile.c;
			particle.b = projectile.d;
			particle.g = 0;
			particle.h = -RandomUtil.randomInRange(1, 3);
			particle.o = RandomUtil.randomInRange(3, 6);
			this.effects3.a(particle);
			// Using >= rather than == means a projectile whose g steps past f in one call still
			// lands: setEffectRange runs, Config2.u is re-rolled, three GameScreen.a codes fire at
			// the landing point and the projectile is removed.
			if (projectile.g >= projectile.f) {
				this.setEffectRange(5, 6, 12, true);
				Config2.u = RandomUtil.randomInRange(6, 12);
				GameScreen.a((short)18, 0, projectile.c, projectile.d, this.side, this.Player2);
				GameScreen.a((short)63, 0, projectile.c, projectile.d, this.side, this.Player2);
				GameScreen.a((short)110, 0, projectile.c, projectile.d, this.side, this.Player2);
				this.effects2.c(projectile);
				--i;
			}
		}
		// During the first five ticks a particle is added only when randomInt(3) returns 0, so the
		// count emitted varies from run to run.
		if (this.ticks <= 5 && RandomUtil.randomInt(3) == 0) {
			particle = new Particle();
			particle.a = this.posX + RandomUtil.randomNonZero(15);
			particle.b = this.posY + RandomUtil.randomInt(20);
			particle.g = RandomUtil.randomNonZero(3);
			particle.h = -RandomUtil.randomInRange(3, 7);
			particle.o = RandomUtil.randomInRange(6, 10);
			this.effects3.a(particle);
		}
		// Player.du is cleared at tick 8 and Player.dr_2 set at tick 10, and both are restored at
		// tick 26 along with Player.bg = 0; changing one of these tick numbers without the others
		// can leave a Player flag in the wrong state.
		if (this.ticks == 8 && !this.targetGone(1)) {
			Player.du = false;
		}
		if (this.ticks == 10 && !this.targetGone(1)) {
			Player.dr_2 = true;
		}
		if (this.ticks == 15 || this.ticks == 20 || ((this.ticks == 12 || this.ticks == 17) && this.pendingState == 234 && !Game.frozen)) {
			// The volley origin sits waitTicks * 40 behind posX and 160 less than posY, then
			// jittered; for example posX 200 and waitTicks 1 give an x near 160, shared by every
			// projectile in this volley.
			var startX = this.posX - this.waitTicks * 40 + RandomUtil.randomNonZero(30);
			var startY = this.posY - 160 + RandomUtil.randomNonZero(20);
			for (int k2 = 0; k2 < EntityList.a(); ++k2) {
				var spawn = (Spawn)EntityList.a(k2);
				if (spawn == null) {
					continue;
				}
				var character = Character.a((int)spawn.a, spawn.b);
				if (character == null) {
					continue;
				}
				var projectile2 = new Projectile();
				var randomX = RandomUtil.randomNonZero(15);
				var randomY = RandomUtil.randomNonZero(10);
				// The first two arguments are the offset from the origin to a jittered point on
				// the character, so character.bd 300, randomX 5 and startX 160 give an x offset of
				// 145; the object returned by configureWith is what gets stored.
				var projectile3 = this.configureWith(character.bd + randomX - startX, character.be + randomY - startY, projectile2, startX, startY, character.bd + randomX, character.be + randomY);
				this.effects2.a(projectile3);
			}
		}
		if (this.ticks == 26 && !this.targetGone(1)) {
			Player.bg = 0;
			Player.dr_2 = false;
			Player.du = true;
		}
		// Both lists must be empty, so the attack keeps updating past maxSteps until every
		// projectile has landed and every particle has expired.
		if (this.ticks >= this.maxSteps && this.effects2.a() == 0 && this.effects3.a() == 0) {
			this.applyEffects();
		}
	}

	/**
	 * Single-volley variant of the first phase with no pendingState branch, a lighter
	 * setEffectRange(5, 5, 10, false) and one GameScreen.a code on landing, and Player flags
	 * toggled at ticks 9, 11 and 18.
	 */
	private void updateBattlePhase2()
	{
		Particle particle;

		for (int i = 0; i < this.effects3.a() ; i++) {
			particle = (Particle)this.effects3.a(i);
			particle.a();
			if (particle.n >= particle.o) {
				this.effects3.c(particle);
				i--;
			}
		}
		Projectile projectile;
		for (int i = 0; i < this.effects2.a() ; i++) {
			projectile = (Projectile)this.effects2.a(i);
			projectile.a();
			particle = new Particle();
			particle.a = projectile.c;
			particle.b = projectile.d;
			particle.g = 0;
			particle.h = -RandomUtil.randomInRange(1, 3);
			particle.o = RandomUtil.randomInRange(3, 6);
			this.effects3.a(particle);
			if (projectile.g >= projectile.f) {
				this.setEffectRange(5, 5, 10, false);
				GameScreen.a((short)18, 0, projectile.c, projectile.d, this.side, this.Player2);
				this.effects2.c(projectile);
				--i;
			}
		}
		if (this.ticks <= 7 && RandomUtil.randomInt(4) == 0) {
			particle = new Particle();
			particle.a = this.posX + RandomUtil.randomNonZero(15);
			particle.b = this.posY + RandomUtil.randomInt(20);
			particle.g = RandomUtil.randomNonZero(3);
			particle.h = -RandomUtil.randomInRange(3, 7);
			particle.o = RandomUtil.randomInRange(6, 10);
			this.effects3.a(particle);
		}
		if (this.ticks == 9 && !this.targetGone(1)) {
			Player.du = false;
		}
		if (this.ticks == 11 && !this.targetGone(1)) {
			Player.dr_2 = true;
		}
		// The origin x here equals character.bd, so the x offset passed to configureWith collapses
		// to randomX alone and each projectile comes in nearly vertically onto its own character
		// from a shared startY.
		if (this.ticks == 15) {
			var startY = this.posY - 160 + RandomUtil.randomNonZero(20);
			for (int k2 = 0; k2 < EntityList.a(); ++k2) {
				var spawn = (Spawn)EntityList.a(k2);
				if (spawn == null) {
					continue;
				}
				var character = Character.a((int)spawn.a, spawn.b);
				if (character == null) {
					continue;
				}
				var projectile2 = new Projectile();
				var randomX = RandomUtil.randomNonZero(15);
				var randomY = RandomUtil.randomNonZero(10);
				var projectile3 = this.configureWith(character.bd + randomX - character.bd, character.be + randomY - startY, projectile2, character.bd, startY, character.bd + randomX, character.be + randomY);
				this.effects2.a(projectile3);
			}
		}
		if (this.ticks == 18 && !this.targetGone(1)) {
			Player.bg = 0;
			Player.dr_2 = false;
			Player.du = true;
		}
		if (this.ticks >= this.maxSteps && this.effects2.a() == 0 && this.effects3.a() == 0) {
			this.applyEffects();
		}
	}

	/**
	 * Fires one projectile per character from posX, posY at tick 8, aimed at be minus half of
	 * bo_2, and finishes once both lists drain after maxSteps.
	 */
	private void updateBattlePhase3()
	{
		Projectile projectile;
		Particle particle;
		for (int i = 0; i < this.effects3.a() ; i++) {
			particle = (Particle)this.effects3.a(i);
			// Particles here are not advanced through a(); n is raised by hand and they expire
			// once n / 2 reaches Constants.c, which with integer division takes 2 * Constants.c
			// increments, for example 10 calls when Constants.c is 5.
			++particle.n;
			if (particle.n / 2 >= Constants.c) {
				this.effects3.c(particle);
				--i;
			}
		}
		for (int i = 0; i < this.effects2.a() ; i++) {
			projectile = (Projectile)this.effects2.a(i);
			projectile.a();
			// Trail particles are added only on even ticks, so each projectile leaves one every
			// other call.
			if (this.ticks % 2 == 0) {
				particle = new Particle();
				particle.a = projectile.c;
				particle.b = projectile.d;
				this.effects3.a(particle);
			}
			// Landing is tested with exact equality, so a projectile is removed only on the call
			// where g equals f.
			if (projectile.g == projectile.f) {
				GameScreen.a((short)18, 0, projectile.c, projectile.d, this.side, this.Player2);
				this.effects2.c(projectile);
				--i;
			}
		}
		if (this.ticks == 8) {
			for (int k2 = 0; k2 < EntityList.a(); ++k2) {
				var spawn = (Spawn)EntityList.a(k2);
				if (spawn == null) {
					continue;
				}
				var character = Character.a((int)spawn.a, spawn.b);
				if (character == null) {
					continue;
				}
				var projectile2 = new Projectile();
				var projectile3 = this.configureWith(character.bd - this.posX, character.be - character.bo_2 / 2 - this.posY, projectile2, this.posX, this.posY, character.bd, character.be - character.bo_2 / 2);
				this.effects2.a(projectile3);
			}
		}
		if (this.ticks >= this.maxSteps && this.effects2.a() == 0 && this.effects3.a() == 0) {
			this.applyEffects();
		}
	}

	/**
	 * At tick 3 the GameScreen.a call is placed 20 past posX, or 20 before it when side is 0; at
	 * maxSteps Player.ds is set and one more call lands at a jittered limitX, limitY before
	 * applyEffects.
	 */
	private void updateBattlePhase4()
	{
		if (this.ticks == 3 && !this.targetGone(1)) {
			int x = 20;
			if (this.side == 0) {
				x = -20;
			}
			GameScreen.a((short)72, 2, this.posX + x, Player.be - Player.bo_2 / 2, this.side, this.Player2);
		}
		if (this.ticks >= this.maxSteps) {
			if (!this.targetGone(1)) {
				Player.ds = true;
			}
			GameScreen.a((short)1, 0, this.limitX + RandomUtil.randomNonZero(15), this.limitY + RandomUtil.randomNonZero(15), this.side, this.Player2);
			this.applyEffects();
		}
	}

	/**
	 * Everything happens at tick 16: every listed character gets two GameScreen.a calls and
	 * applyMode(1, ...), Config2.u is fixed at 10 and, while the target is present, Player.be is
	 * increased by 4.
	 */
	private void updateBattlePhase5()
	{
		if (this.ticks == 16) {
			for (int i = 0; i < EntityList.a(); ++i) {
				var spawn = (Spawn)EntityList.a(i);
				if (spawn == null) {
					continue;
				}
				var character = Character.a((int)spawn.a, spawn.b);
				if (character == null) {
					continue;
				}
				GameScreen.a((short)63, 0, character.bd, character.be, this.side, this.Player2);
				GameScreen.a((short)59, 0, character.bd, character.be, this.side, this.Player2);
				this.applyMode(1, character);
			}
			Config2.u = 10;
			if (!this.targetGone(1)) {
				Player.be += 4;
			}
		}
		if (this.ticks >= this.maxSteps) {
			this.applyEffects();
		}
	}

	/**
	 * Does nothing until maxSteps, then calls applyEffects before hitting every character once
	 * with GameScreen.a code 4 and applyMode(1, ...).
	 */
	private void updateBattlePhase6()
	{
		if (this.ticks >= this.maxSteps) {
			this.applyEffects();
			for (int i = 0; i < EntityList.a(); ++i) {
				var spawn = (Spawn)EntityList.a(i);
				if (spawn == null) {
					continue;
				}
				var character = Character.a((int)spawn.a, spawn.b);
				if (character == null) {
					continue;
				}
				// The y offset is randomInRange(0, bo_2 / 4 * 3) plus 10 subtracted from be;
				// integer division runs first, so bo_2 = 30 gives 7 * 3 = 21 rather than 22.
				GameScreen.a((short)4, 0, character.bd + RandomUtil.randomNonZero(15), character.be - RandomUtil.randomInRange(0, character.bo_2 / 4 * 3) - 10, this.side, this.Player2);
				this.applyMode(1, character);
			}
		}
	}

	/**
	 * Moves the Player next to the target at tick 9 and hits at tick 15; applyMode(2, target) at
	 * tick 15 runs even when targetGone(2) is true.
	 */
	private void updateBattlePhase7()
	{
		Particle particle;
		Projectile projectile;

		for (int i = 0; i < this.effects3.a() ; i++) {
			particle = (Particle)this.effects3.a(i);
			particle.a();
			if (particle.n >= particle.o) {
				// This phase removes by index with b(i) instead of by object with c(...); the i--
				// serves the same purpose.
				this.effects3.b(i);
				--i;
			}
		}
		for (int i = 0; i < this.effects2.a() ; i++) {
			projectile = (Projectile)this.effects2.a(i);
			projectile.a();
			// Trail particles are dropped on even values of the projectile's own g, not of ticks.
			if (projectile.g % 2 == 0) {
				particle = new Particle(projectile.c, projectile.d);
				particle.o = 4;
				this.effects3.a(particle);
			}
			if (projectile.g >= projectile.f) {
				this.effects2.b(i);
				--i;
			}
		}
		if (this.ticks == 9 && !this.targetGone(2)) {
			// The projectile is built before Player.bd and Player.be are overwritten below, so it
			// runs from the old Player position toward the new one; its coordinates are multiplied
			// by 10.
			if (this.pendingState == 235 && !Game.frozen) {
				int x = this.target.bd - this.waitTicks * 48 - Player.bd;
				int y = this.target.be - Player.be;
				projectile = new Projectile(Player.bd * 10, Player.be * 10);
				this.configureWith(x * 10, y * 10, projectile, Player.bd * 10, Player.be * 10, (this.target.bd - this.waitTicks * 48) * 10, this.target.be * 10);
				this.effects2.a(projectile);
			}
			// The Player is placed waitTicks * 48 short of target.bd; with target.bd 300 and
			// waitTicks 1 that is 252.
			Player.bd = this.target.bd - this.waitTicks * 48;
			Player.be = this.target.be;
		}
		if (this.ticks == 12 && !this.targetGone(1)) {
			Player.dr_2 = false;
		}
		if (this.ticks == 15) {
			if (!this.targetGone(2)) {
				this.setEffectRange(10, 5, 10, true);
				// With more than one spawn, each character gets four GameScreen.a calls carrying
				// the character as last argument plus applyMode(1, ...); otherwise seven calls
				// centre on target and the only applyMode is the mode 2 call below.
				if (EntityList.a() > 1) {
					for (int j = 0; j < EntityList.a(); ++j) {
						var spawn = (Spawn)EntityList.a(j);
						if (spawn == null) {
							continue;
						}
						var character = Character.a((int)spawn.a, spawn.b);
						if (character == null) {
							continue;
						}
						GameScreen.a((short)63, 0, character.bd + 10, character.be, this.side, character);
						GameScreen.a((short)98, 0, character.bd, character.be + 5, this.side, character);
						GameScreen.a((short)110, 0, character.bd, character.be + 5, this.side, character);
						GameScreen.a((short)108, 5, character.bd, character.be - character.bo_2 / 2, this.side, character);
						this.applyMode(1, character);
					}
				}
				else {
					GameScreen.a((short)63, 0, this.target.bd, this.target.be, this.side, this.Player2);
					GameScreen.a((short)63, 0, this.target.bd - 10, this.target.be, this.side, this.Player2);
					GameScreen.a((short)63, 0, this.target.bd + 10, this.target.be, this.side, this.Player2);
					GameScreen.a((short)98, 0, this.target.bd, this.target.be + 5, this.side, this.Player2);
					GameScreen.a((short)59, 0, this.target.bd, this.target.be + 5, this.side, this.Player2);
					GameScreen.a((short)110, 0, this.target.bd, this.target.be + 5, this.side, this.Player2);
					GameScreen.a((short)108, 5, this.target.bd, this.target.be - this.target.bo_2 / 2, this.side, this.Player2);
				}
				// An extra GameScreen.a code 54 on the target is added only in pendingState 235
				// while Game.frozen is false.
				if (this.pendingState == 235 && !Game.frozen) {
					GameScreen.a((short)54, 10, this.target.bd, this.target.be, this.side, this.Player2);
				}
			}
			this.applyMode(2, this.target);
		}
		// Player.dr_2 is cleared here as well as at tick 12, so it ends false whether or not tick
		// 12 came before maxSteps.
		if (this.ticks >= this.maxSteps) {
			if (!this.targetGone(1)) {
				Player.dr_2 = false;
			}
			this.applyEffects();
		}
	}

	/**
	 * Emits particles into effects2 on even ticks up to maxSteps - 3, which stops new ones a few
	 * ticks early so the list can drain before the finish test passes.
	 */
	private void updateBattlePhase8()
	{
		if (this.ticks % 2 == 0 && this.ticks <= this.maxSteps - 3) {
			var particle = new Particle(this.posX + RandomUtil.randomNonZero(10), this.posY + 10 + RandomUtil.randomNonZero(10));
			particle.g = RandomUtil.randomNonZero(3);
			particle.h = -RandomUtil.randomInRange(3, 5);
			particle.o = RandomUtil.randomInRange(10, 14);
			this.effects2.a(particle);
		}
		// This test runs before the particle update below, so a list emptied during this call is
		// only seen as empty on the next one, and the rest of the method still runs after
		// applyEffects.
		if (this.ticks >= this.maxSteps && this.effects2.a() == 0) {
			this.applyEffects();
		}
		for (int k2 = 0; k2 < this.effects2.a(); ++k2) {
			var particle2 = (Particle)this.effects2.a(k2);
			particle2.a();
			if (particle2.n >= particle2.o) {
				this.effects2.c(particle2);
				--k2;
			}
		}
		if (this.ticks == 13 && !this.targetGone(1)) {
			int fx = 1;
			// fx is 1 normally and 11 in pendingState 236 while not frozen; it goes in as the
			// second argument of GameScreen.a.
			if (this.pendingState == 236 && !Game.frozen) {
				fx = 11;
			}
			GameScreen.a((short)54, fx, Player.bd, Player.be - Player.bo_2 / 2, this.side, this.Player2);
		}
		// Each listed character gets applyMode(1, ...) and three GameScreen.a calls, one of them
		// placed at target rather than the character, so that call repeats once per spawn.
		if (this.ticks == 15) {
			for (int i = 0; i < EntityList.a(); ++i) {
				var spawn = (Spawn)EntityList.a(i);
				if (spawn == null) {
					continue;
				}
				var character = Character.a((int)spawn.a, spawn.b);
				if (character == null) {
					continue;
				}
				GameScreen.a((short)63, 0, this.target.bd, this.target.be, this.side, this.Player2);
				GameScreen.a((short)99, 0, character.bd, character.be, this.side, this.Player2);
				GameScreen.a((short)59, 0, character.bd, character.be, this.side, this.Player2);
				this.applyMode(1, character);
			}
		}
	}

	/**
	 * Hits only the target, at tick 5 and only while targetGone(2) is false, then sets velocityX
	 * to 0 at tick 8 and finishes at maxSteps.
	 */
	private void updateBattlePhase9()
	{
		if (this.ticks == 5 && !this.targetGone(2)) {
			GameScreen.a((short)57, 0, this.target.bd, this.target.be - this.target.bo_2 / 2, this.side, this.Player2);
			this.applyMode(1, this.target);
		}
		if (this.ticks == 8) {
			this.velocityX = 0;
		}
		if (this.ticks >= this.maxSteps) {
			this.applyEffects();
		}
	}

	/**
	 * After tick 10, on every third tick (12, 15, 18 and so on), one more spawn is taken through
	 * spawnIndex and given applyMode(2, ...); once spawns run out, a trigger strikes a random
	 * point within 160 by 80 of target when randomInt(2) returns 0.
	 */
	private void updateBattlePhase10()
	{
		if (this.ticks > 10 && this.ticks % 3 == 0) {
			int fx = 0;
			if (this.pendingState == 240) {
				fx = 1;
			}
			if (this.spawnIndex < EntityList.a()) {
				var spawn = (Spawn)EntityList.a(this.spawnIndex);
				// spawnIndex advances even when the spawn or its Character is null, so a missing
				// entry still uses up one trigger tick.
				++this.spawnIndex;
				Character character;
				if (spawn != null && (character = Character.a((int)spawn.a, spawn.b)) != null) {
					GameScreen.a((short)113, fx, character.bd, character.be, this.side, this.Player2);
					this.applyMode(2, character);
				}
			}
			else if (RandomUtil.randomInt(2) == 0) {
				GameScreen.a((short)113, fx, this.target.bd + RandomUtil.randomNonZero(160), this.target.be + RandomUtil.randomNonZero(80), this.side, this.Player2);
			}
			// setEffectRange runs on every trigger tick, whether or not anything was hit.
			this.setEffectRange(3, 5, 10, false);
		}
		if (this.ticks >= this.maxSteps) {
			this.applyEffects();
		}
	}

	/**
	 * The early return after applyEffects stops any further hits on the final call; before that,
	 * every fourth tick applies mode 1 to every character, and the GameScreen.a burst on each is
	 * shown only while targetGone(2) is false.
	 */
	private void updateBattlePhase11()
	{
		if (this.ticks >= this.maxSteps) {
			this.applyEffects();
			return;
		}
		if (this.ticks % 4 == 0) {
			for (int i = 0; i < EntityList.a(); ++i) {
				var spawn = (Spawn)EntityList.a(i);
				if (spawn == null) {
					continue;
				}
				var character = Character.a((int)spawn.a, spawn.b);
				if (character == null) {
					continue;
				}
				this.applyMode(1, character);
				if (!this.targetGone(2)) {
					GameScreen.a((short)1, 0, character.bd + RandomUtil.randomNonZero(10), character.be - character.bo_2 / 2 + RandomUtil.randomNonZero(10), this.side, this.Player2);
				}
			}
		}
	}

	/**
	 * Launches one projectile per character at tick 2 from posX, posY toward be minus half of
	 * bo_2, storing the character in r so the hit can be applied to it when the projectile
	 * arrives.
	 */
	private void updateBattlePhase12()
	{
		Projectile projectile;

		for (int i = 0; i < this.effects2.a() ; i++) {
			projectile = (Projectile)this.effects2.a(i);
			projectile.a();
			// The hit fires only on the call where g equals f, but the projectile stays six more
			// steps and is removed once g reaches f + 6; with f = 10 the hit is at 10 and removal
			// at 16.
			if (projectile.g == projectile.f) {
				GameScreen.a((short)1, 0, projectile.c + RandomUtil.randomNonZero(10), projectile.d + RandomUtil.randomNonZero(10), this.side, this.Player2);
				this.applyMode(1, projectile.r);
			}
			if (projectile.g >= projectile.f + 6) {
				this.effects2.c(projectile);
				--i;
			}
		}
		if (this.ticks == 2) {
			for (int i = 0; i < EntityList.a(); ++i) {
				var spawn = (Spawn)EntityList.a(i);
				if (spawn == null) {
					continue;
				}
				var character = Character.a((int)spawn.a, spawn.b);
				if (character == null) {
					continue;
				}
				projectile = new Projectile();
				projectile.c = this.posX;
				projectile.d = this.posY;
				Projectile projectile2 = this.configure(character.bd - projectile.c, character.be - character.bo_2 / 2 - projectile.d, projectile);
				projectile2.r = character;
				projectile2.e = 0;
				// e is 2 when posX is less than character.bd and stays 0 otherwise.
				if (this.posX < character.bd) {
					projectile2.e = 2;
				}
				this.effects2.a(projectile2);
			}
		}
		if (this.ticks >= this.maxSteps && this.effects2.a() == 0) {
			this.applyEffects();
		}
	}

	/**
	 * While the target is present, Player.bl holds scaleBase * waitTicks for ticks 4 through 10
	 * inclusive and is forced to 0 on every other call.
	 */
	private void updateBattlePhase13()
	{
		if (!this.targetGone(1)) {
			if (this.ticks >= 4 && this.ticks <= 10) {
				Player.bl = this.scaleBase * this.waitTicks;
			}
			else {
				Player.bl = 0;
			}
		}
		if (this.ticks >= this.maxSteps) {
			if (!this.targetGone(2)) {
				GameScreen.a((short)10, 0, this.target.bd, this.target.be - this.target.bg - this.target.bo_2 / 2, this.side, this.Player2);
			}
			this.applyEffects();
		}
	}

	/**
	 * Places one particle under each character and four around the target at tick 2, and finishes
	 * once they have all expired after maxSteps.
	 */
	private void updateBattlePhase14()
	{
		Particle particle;

		for (int i = 0; i < this.effects2.a() ; i++) {
			particle = (Particle)this.effects2.a(i);
			particle.a();
			// p follows a ramp over each particle's life: n / 2 below 4, 2 up to o - 2, then o -
			// n; with o = 30 that gives 0, 0, 1, 1, then 2 up to n = 28, 1 at n = 29, and removal
			// at 30.
			if (particle.n < 4) {
				particle.p = particle.n / 2;
			}
			else {
				if (particle.n >= 4 && particle.n <= particle.o - 2) {
					particle.p = 2;
				}
				else {
					particle.p = particle.o - particle.n;
				}
			}
			if (particle.n >= particle.o) {
				this.effects2.b(i);
				--i;
			}
		}
		if (this.ticks == 2) {
			for (int i = 0; i < EntityList.a(); ++i) {
				var spawn = (Spawn)EntityList.a(i);
				if (spawn == null) {
					continue;
				}
				var character = Character.a((int)spawn.a, spawn.b);
				if (character == null) {
					continue;
				}
				particle = new Particle();
				particle.a = character.bd;
				particle.b = character.be + 4;
				// o is 30 plus randomInt(12), so lifetimes differ per particle and the finish
				// waits for the longest one.
				particle.o = 30 + RandomUtil.randomInt(12);
				GameScreen.a((short)10, 0, character.bd, character.be - character.bg - character.bo_2 / 2, this.side, this.Player2);
				this.effects2.a(particle);
			}
			// The four extra particles are scattered within 160 by 80 of target only when it is
			// non-null.
			if (this.target != null) {
				for (int i = 0; i < 4; ++i) {
					particle = new Particle();
					particle.a = this.target.bd + RandomUtil.randomNonZero(160);
					particle.b = this.target.be + 4 + RandomUtil.randomNonZero(80);
					particle.o = 30 + RandomUtil.randomInt(12);
					this.effects2.a(particle);
				}
			}
		}
		if (this.ticks >= this.maxSteps && this.effects2.a() == 0) {
			this.applyEffects();
		}
	}

	private void updateBattlePhase15()
	{
		if (this.ticks == 10 && !this.targetGone(2)) {
			// velocityX is set once, at tick 10, and the GameScreen.a code 62 calls at tick 15 end
			// at posX + velocityX * 20; with waitTicks 1 and scaleBase 3 that end x is posX + 60.
			this.velocityX = this.waitTicks * this.scaleBase;
		}
		if (this.ticks == 15) {
			// The four calls start 10 * waitTicks apart in x and 10 apart in y, from posY - 30 to
			// posY, all ending at the same x.
			GameScreen.a((short)62, 0, this.posX, this.posY - 30, this.posX + this.velocityX * 20, this.posY - 30, this.side, this.Player2);
			GameScreen.a((short)62, 0, this.posX + 10 * this.waitTicks, this.posY - 20, this.posX + this.velocityX * 20, this.posY - 20, this.side, this.Player2);
			GameScreen.a((short)62, 0, this.posX + 20 * this.waitTicks, this.posY - 10, this.posX + this.velocityX * 20, this.posY - 10, this.side, this.Player2);
			GameScreen.a((short)62, 0, this.posX + 30 * this.waitTicks, this.posY, this.posX + this.velocityX * 20, this.posY, this.side, this.Player2);
		}
		// repeatCount steps through -1, 0, 1 and 2 for ticks below 10, 10 to 13, 14 to 29 and 30
		// to 34; from tick 35 on it keeps its last value.
		if (this.ticks < 10) {
			this.repeatCount = -1;
		}
		else if (this.ticks < 14) {
			this.repeatCount = 0;
		}
		else if (this.ticks < 30) {
			this.repeatCount = 1;
		}
		else if (this.ticks < 35) {
			this.repeatCount = 2;
		}
		// applyEffects runs before mode 2 is applied to every listed character, all on the same
		// call.
		if (this.ticks >= this.maxSteps) {
			this.applyEffects();
			for (int i = 0; i < EntityList.a(); ++i) {
				var spawn = (Spawn)EntityList.a(i);
				if (spawn == null) {
					continue;
				}
				var character = Character.a((int)spawn.a, spawn.b);
				if (character == null) {
					continue;
				}
				this.applyMode(2, character);
			}
		}
	}

	private void updateBattlePhase16()
	{
		// Player.dr_2 is true for ticks 2 through 25 and forced false on every other call,
		// including the final ones.
		if (this.ticks > 1 && this.ticks < 26) {
			Player.dr_2 = true;
		}
		else {
			Player.dr_2 = false;
		}
		Particle particle;
		for (int i = 0; i < this.effects3.a() ; i++) {
			particle = (Particle)this.effects3.a(i);
			particle.a();
			// While repeatCount is 1, each trail particle gets a fresh random p on every call.
			if (this.repeatCount == 1) {
				particle.p = RandomUtil.randomInt(2);
			}
			if (particle.n >= particle.o) {
				this.effects3.c(particle);
				--i;
			}
		}
		for (int i = 0; i < this.effects2.a() ; i++) {
			particle = (Particle)this.effects2.a(i);
			particle.a();
			// Trail particles are emitted only in pendingState 241; repeatCount 1 gives two
			// drifting particles with o = 10, any other value one three-step particle with a
			// random p.
			if (this.pendingState == 241) {
				var particle2 = new Particle(particle.a, particle.b);
				if (this.repeatCount == 1) {
					particle2.a = particle.a + particle.g + RandomUtil.randomNonZero(5);
					particle2.b = particle.b + particle.h + 5 + RandomUtil.randomNonZero(15);
					particle2.o = 10;
					particle2.g = RandomUtil.randomNonZero(2);
					particle2.h = -RandomUtil.randomSigned(2, 5);
					var particle3 = new Particle(particle.a + particle.g + RandomUtil.randomNonZero(5), particle.b + particle.h + 5 + RandomUtil.randomNonZero(15));
					particle3.o = 10;
					particle3.g = RandomUtil.randomNonZero(2);
					particle3.h = -RandomUtil.randomSigned(2, 5);
					this.effects3.a(particle3);
				}
				else {
					particle2.o = 3;
					particle2.p = RandomUtil.randomInt(3);
				}
				this.effects3.a(particle2);
			}
			// h is lowered by 1 on each call while n is 10 or less and by 2 once n passes 10,
			// starting from the 9 set at tick 4.
			if (particle.n > 10) {
				particle.h -= 2;
			}
			else {
				--particle.h;
			}
			// The hit fires once, on the call where n equals 10; repeatCount 1 picks codes 118 and
			// 54, anything else code 1, and applyMode(2, target) follows either way.
			if (particle.n == 10 && !this.targetGone(2)) {
				if (this.repeatCount == 1) {
					GameScreen.a((short)118, 0, this.target.bd, this.target.be - this.target.bo_2 / 2, this.side, this.Player2);
					GameScreen.a((short)54, 0, this.target.bd, this.target.be - this.target.bo_2 / 2, this.side, this.Player2);
				}
				else {
					GameScreen.a((short)1, 0, this.target.bd, this.target.be - this.target.bo_2 / 2, this.side, this.Player2);
				}
				this.applyMode(2, this.target);
			}
			if (particle.n >= particle.o) {
				this.effects2.c(particle);
				--i;
			}
		}
		// The single main particle aims at target's be minus half its bo_2, or at limitX, limitY
		// when targetGone(2) is true; it starts waitTicks * 240 from that x with g = 24 *
		// waitTicks, and 240 is ten times 24.
		if (this.ticks == 4) {
			particle = new Particle();
			int j = this.limitX;
			int l = this.limitY;
			if (!this.targetGone(2)) {
				j = this.target.bd;
				l = this.target.be - this.target.bo_2 / 2;
			}
			particle.a = j - this.waitTicks * 240;
			particle.g = 24 * this.waitTicks;
			particle.b = l - 55;
			particle.h = 9;
			particle.m = this.side;
			particle.o = 20;
			this.effects2.a(particle);
		}
		if (this.ticks >= this.maxSteps && this.effects2.a() == 0) {
			this.applyEffects();
		}
	}

	private void updateBattlePhase17()
	{
		Particle particle;
		for (int i = 0; i < this.effects2.a() ; i++) {
			particle = (Particle)this.effects2.a(i);
			particle.a();
			if (particle.n >= particle.o) {
				this.effects2.b(i);
				--i;
			}
		}
		// Acts on even ticks strictly between 10 and maxSteps; while spawnIndex is below the
		// EntityList count, a trigger runs the inner loop once per list entry, reading the entry
		// at spawnIndex rather than i and advancing spawnIndex on every pass.
		if (this.ticks > 10 && this.ticks < this.maxSteps && this.ticks % 2 == 0) {
			if (this.spawnIndex < EntityList.a()) {
				for (int i = 0; i < EntityList.a(); ++i) {
					var spawn = (Spawn)EntityList.a(this.spawnIndex);
					Character character;
					if (spawn != null && (character = Character.a((int)spawn.a, spawn.b)) != null) {
						particle = new Particle();
						// These particle coordinates are stored multiplied by 10, so character.bd
						// 120 becomes 1200.
						particle.a = character.bd * 10;
						particle.b = (character.be + 4) * 10;
						particle.g = RandomUtil.randomNonZero(30);
						particle.h = RandomUtil.randomNonZero(30);
						particle.o = 15 + RandomUtil.randomInt(6);
						GameScreen.a((short)10, 0, character.bd, character.be - character.bg - character.bo_2 / 2, this.side, this.Player2);
						this.applyMode(2, character);
						this.effects2.a(particle);
					}
					++this.spawnIndex;
				}
			}
			else {
				// Once spawns are used up, each trigger adds one particle within 100 by 80 of
				// target, also scaled by 10.
				particle = new Particle();
				particle.a = (this.target.bd + RandomUtil.randomNonZero(100)) * 10;
				particle.b = (this.target.be + RandomUtil.randomNonZero(80)) * 10;
				particle.g = RandomUtil.randomNonZero(30);
				particle.h = RandomUtil.randomNonZero(30);
				particle.o = 10 + RandomUtil.randomInt(6);
				this.effects2.a(particle);
			}
		}
		if (this.ticks >= this.maxSteps && this.effects2.a() == 0) {
			this.applyEffects();
		}
	}

}
