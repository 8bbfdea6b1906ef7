/*
 * Runs the tick-by-tick scripts of several attack animations on one entity, each private method
 * being the body for one kind of attack. Every script compares the inherited ticks counter against
 * fixed tick numbers and maxSteps: early ticks set up aim, offset tables or projectiles, later
 * ticks advance the Projectile or Particle objects held in effects2/effects3 and apply hits
 * through applyMode, and the script closes by calling applyEffects. Positions flow through
 * posX/posY, targetX/targetY, savedX/savedY and the target/target2 entities, which several scripts
 * move or overwrite. Most steps use equality tests on ticks, so a step whose tick is never reached
 * does not run.
 */
package unnamed;

public final class AttackAnimation extends Entity {

    /**
     * Cursor shared by two uses: the row of offsets2 a volley emits next, and the next entityList
     * slot updateMissiles2 hits; the volleys reset it to 0 at maxSteps, updateMissiles2 never
     * does.
     */
    private int spawnIndex;
    /**
     * Only written in updateHomingWave, which adds savedX to it once at tick 2.
     */
    private int totalOffsetX;
    /**
     * Rows of {x offset, y offset, effect variant}; the volleys build it at tick 1 and emit each
     * row as a left/right mirrored pair.
     */
    private int[][] offsets2;
    /**
     * Character used for aim height and passed to applyMode as the hit receiver; most scripts read
     * it only after a targetGone check.
     */
    private Character target2;
    /**
     * Work list whose element type depends on the script: Projectile in the shooting scripts,
     * Particle in updateSpawner and updateEntrance2, so each script casts its entries to its own
     * type.
     */
    private ObjectList effects2;
    /**
     * Second-stage shards of updateHomingWave, created when the first projectile in effects2
     * lands.
     */
    private ObjectList effects3;
    /**
     * Anchor point: origin of the tick-18 effect and the shot height in updateMissiles2, the
     * restore point for jittered spawns in updateChaseWave, and where updateSpawner puts target
     * back at maxSteps.
     */
    private int savedX;
    private int savedY;
    private int counter;
    /**
     * Extra projectiles of renderTwinVolley, aimed 80 px right and left of targetX at the same
     * height as the main aim.
     */
    private Projectile extraA;
    private Projectile extraB;
    /**
     * Holds lookupValue of extraA's aim angle, as repeatCount does for the main aim.
     */
    private int dodgeCount;
    /**
     * Holds lookupValue of extraB's aim angle.
     */
    private int cooldown2;

    /**
     * Drops the entity from tick 7 by setting velocityY to 6 on every tick, then hits every listed
     * entity once ticks reaches maxSteps.
     */
    private void renderCollapse() {
        if (ticks == 7) {
            int posX = this.posX;
            // The effect sits 15 px to the left for side 0 and 15 px to the right otherwise.
            if (side == 0) {
                posX -= 15;
            } else {
                posX += 15;
            }
            GameScreen.addEffect((short) 89, 0, posX, posY + 20, side, owner);
        }
        if (ticks >= 7) {
            velocityY = 6;
        }
        // Tested with >= rather than ==, so the hit block also fires if ticks passes maxSteps
        // without landing on it.
        if (ticks >= maxSteps) {
            setEffectRange(3, 5, 10, false);
            for (int index = 0; index < entityList.size(); ++index) {
                Spawn spawn;
                Character character;
                // Each entityList entry is a Spawn whose id and type are looked up with
                // Character.find; null entries and unresolved characters are skipped and get no
                // effects.
                if ((spawn = (Spawn) entityList.get(index)) != null && (character = Character.find((int) spawn.id, spawn.type)) != null) {
                    GameScreen.addEffect((short) 52, 0, character.x, character.y + 10, side, owner);
                    GameScreen.addEffect((short) 8, 0, character.x, character.y - character.height / 2, side, owner);
                }
            }
            applyEffects();
        }
    }

    /**
     * Flies toward the target, then at maxSteps stops and fires the four offsets2 rows as mirrored
     * pairs on odd ticks before finishing.
     */
    private void renderVolley() {
        if (ticks == 1) {
            offsets2 = new int[][]{{34, -30, 1}, {67, -44, 1}, {100, -42, 2}, {126, -17, 1}};
        }
        // Aims 30 px above a point one target2 height above targetY; if the target is gone at tick
        // 10 no aim is set and maxSteps is not extended.
        if (ticks == 10 && !targetGone(3)) {
            int deltaX = targetX - posX;
            int deltaY = targetY - target2.height - posY - 30;
            configure(deltaX, deltaY, null);
            repeatCount = lookupValue(RandomUtil.angle(deltaX, deltaY));
            // Pushes the end 10 ticks later, e.g. maxSteps 20 becomes 30, so the impact happens
            // after the flight configured above.
            maxSteps += 10;
        }
        if (ticks == maxSteps) {
            // Motion is zeroed and spawnIndex reset here so the pair sequence below starts at row
            // 0 from a fixed point.
            setEffectRange(5, 5, 10, true);
            GameScreen.addEffect((short) 120, 0, posX, posY, side, owner);
            for (int index = 0; index < entityList.size(); ++index) {
                Spawn spawn;
                Character character;
                if ((spawn = (Spawn) entityList.get(index)) != null && (character = Character.find((int) spawn.id, spawn.type)) != null) {
                    GameScreen.addEffect((short) 93, 2, character.x + RandomUtil.randomNonZero(10), character.y - character.height / 2 + RandomUtil.randomNonZero(10), side, owner);
                }
            }
            spawnIndex = 0;
            velocityX = 0;
            velocityY = 0;
        }
        // one mirrored pair of effects every other tick
        if (ticks > maxSteps && ticks % 2 == 1) {
            // While game.frozen is set no effects are added, but spawnIndex still advances, so the
            // sequence ends on the same tick.
            if (!game.frozen) {
                for (int index = 0; index < 2; ++index) {
                    // index 0 adds the x offset and index 1 subtracts it; row {34, -30, 1} gives
                    // variant-1 effects at posX+34 and posX-34, both at posY-30.
                    GameScreen.addEffect((short) 120, offsets2[spawnIndex][2], posX + offsets2[spawnIndex][0] * (index == 0 ? 1 : -1), posY + offsets2[spawnIndex][1], side, owner);
                }
            }
            ++spawnIndex;
            if (spawnIndex >= offsets2.length) {
                applyEffects();
            }
        }
    }

    /**
     * Same timeline as renderVolley with a second effect id, random variants per row, and two
     * extra projectiles flying to either side of the target.
     */
    private void renderTwinVolley() {
        if (ticks == 1) {
            offsets2 = new int[][]{{40, -60, RandomUtil.randomInRange(2, 4)}, {80, -25, RandomUtil.randomInRange(1, 3)}, {120, -60, RandomUtil.randomInRange(2, 4)}, {160, -25, RandomUtil.randomInRange(2, 4)}};
        }
        if (ticks == 10 && !targetGone(3)) {
            int deltaX = targetX - posX;
            int deltaY = targetY - target2.height - posY - 30;
            configure(deltaX, deltaY, null);
            repeatCount = lookupValue(RandomUtil.angle(deltaX, deltaY));
            maxSteps += 10;
            // Set before the two extra configure calls below, as updateHomingWave sets it before
            // each of its configure calls.
            scaleBase = 14;
            extraA = configure(targetX + 80 - posX, deltaY, new Projectile());
            extraB = configure(targetX - 80 - posX, deltaY, new Projectile());
            dodgeCount = lookupValue(RandomUtil.angle(targetX + 80 - posX, deltaY));
            cooldown2 = lookupValue(RandomUtil.angle(targetX - 80 - posX, deltaY));
        }
        // The extras advance only on ticks strictly between 10 and maxSteps, so they stop updating
        // at the moment of impact.
        if (ticks > 10 && ticks < maxSteps && extraA != null) {
            extraA.update();
            extraB.update();
        }
        if (ticks == maxSteps) {
            setEffectRange(5, 5, 10, true);
            GameScreen.addEffect((short) 168, 1, posX, posY, side, owner);
            for (int index = 0; index < entityList.size(); ++index) {
                Spawn spawn;
                Character character;
                if ((spawn = (Spawn) entityList.get(index)) != null && (character = Character.find((int) spawn.id, spawn.type)) != null) {
                    GameScreen.addEffect((short) 93, 2, character.x + RandomUtil.randomNonZero(10), character.y - character.height / 2 + RandomUtil.randomNonZero(10), side, owner);
                }
            }
            spawnIndex = 0;
            velocityX = 0;
            velocityY = 0;
        }
        if (ticks > maxSteps && ticks % 2 == 1) {
            if (!game.frozen) {
                for (int index = 0; index < 2; ++index) {
                    GameScreen.addEffect((short) 168, offsets2[spawnIndex][2], posX + offsets2[spawnIndex][0] * (index == 0 ? 1 : -1), posY + offsets2[spawnIndex][1], side, owner);
                }
            }
            ++spawnIndex;
            if (spawnIndex >= offsets2.length) {
                applyEffects();
            }
        }
    }

    /**
     * Flies to the target and at maxSteps applies one of several finishes chosen by pendingState
     * (67, 68, 69, 194).
     */
    private void renderSpecialAttack() {
        if (ticks == 10 && !targetGone(3)) {
            int deltaX = targetX - posX;
            int deltaY = targetY - target2.height - posY - 30;
            configure(deltaX, deltaY, null);
            repeatCount = lookupValue(RandomUtil.angle(deltaX, deltaY));
            // The tick-10 launch effect is skipped for states 69 and 194.
            if (pendingState != 69 && pendingState != 194) {
                GameScreen.addEffect((short) 5, 0, posX, posY, side, owner);
            }
            maxSteps += 10;
        }
        if (ticks >= maxSteps) {
            // Effect variant for the closing effect: 0 by default, 1 for state 68, 2 for states 69
            // and 194.
            int effect = 0;
            if (pendingState == 68) {
                effect = 1;
            } else if (pendingState == 69) {
                setEffectRange(5, 5, 10, true);
                effect = 2;
                GameScreen.addEffect((short) 48, 0, posX - 30 + RandomUtil.randomNonZero(10), posY - 30 + RandomUtil.randomNonZero(10), side, owner);
                GameScreen.addEffect((short) 48, 0, posX + 30 + RandomUtil.randomNonZero(10), posY - 30 + RandomUtil.randomNonZero(10), side, owner);
            } else if (pendingState == 194) {
                setEffectRange(5, 5, 10, true);
                effect = 2;
                GameScreen.addEffect((short) 120, 0, posX - 30 + RandomUtil.randomNonZero(10), posY - 30 + RandomUtil.randomNonZero(10), side, owner);
                GameScreen.addEffect((short) 120, 0, posX + 30 + RandomUtil.randomNonZero(10), posY - 30 + RandomUtil.randomNonZero(10), side, owner);
                // State 194 adds four jittered effects: two 30 px left and right and 30 px up, two
                // 60 px left and right at posY.
                GameScreen.addEffect((short) 120, 0, posX - 60 + RandomUtil.randomNonZero(10), posY + RandomUtil.randomNonZero(10), side, owner);
                GameScreen.addEffect((short) 120, 0, posX + 60 + RandomUtil.randomNonZero(10), posY + RandomUtil.randomNonZero(10), side, owner);
            }
            GameScreen.addEffect((short) 48, effect, posX, posY, side, owner);
            for (int index2 = 0; index2 < entityList.size(); ++index2) {
                Spawn spawn;
                Character character;
                if ((spawn = (Spawn) entityList.get(index2)) != null && (character = Character.find((int) spawn.id, spawn.type)) != null) {
                    // State 67 hits each character with mode 0 and one centred effect; 68 uses
                    // mode 1 with two jittered effects; any other state adds only the shared
                    // closing effect after this chain.
                    if (pendingState == 67) {
                        applyMode(0, character);
                        GameScreen.addEffect((short) 1, 0, character.x, character.y - character.height / 2, side, owner);
                    } else if (pendingState == 68) {
                        applyMode(1, character);
                        GameScreen.addEffect((short) 1, 0, character.x + RandomUtil.randomNonZero(10), character.y - character.height / 2 + RandomUtil.randomNonZero(10), side, owner);
                        GameScreen.addEffect((short) 1, 0, character.x + RandomUtil.randomNonZero(10), character.y - character.height / 2 + RandomUtil.randomNonZero(10), side, owner);
                    } else if (pendingState == 69) {
                        // In state 69 only the first entityList slot gets applyMode(2); every
                        // later character instead gets effect 49 started at posX/posY and given
                        // that character's objectId and kind.
                        if (index2 == 0) {
                            applyMode(2, character);
                        } else {
                            GameScreen.addEffect((short) 49, 0, posX, posY, character.objectId, character.kind, side, owner);
                        }
                    }
                    GameScreen.addEffect((short) 93, 2, character.x + RandomUtil.randomNonZero(10), character.y - character.height / 2 + RandomUtil.randomNonZero(10), side, owner);
                }
            }
            applyEffects();
        }
    }

    /**
     * Moves the target entity beside the aim point, hits target2 once at tick 20, then returns
     * target to posX/posY at tick 30.
     */
    private void updateAiming() {
        if (ticks < maxSteps && !targetGone(1)) {
            // target.isDead is true on ticks 3-11 and 26-30 and false on all other ticks before
            // maxSteps.
            if (ticks >= 3 && ticks <= 11 || ticks >= 26 && ticks <= 30) {
                target.isDead = true;
            } else {
                target.isDead = false;
            }
            if (ticks == 8) {
                int offset = 20;
                // Offset is +20 px, or -20 for side 2, so target lands on one side of targetX.
                if (side == 2) {
                    offset = -20;
                }
                target.x = targetX + offset;
                target.y = targetY;
            }
            if (ticks == 12) {
                GameScreen.addEffect((short) 1, 0, targetX + RandomUtil.randomNonZero(10), targetY - 5 + RandomUtil.randomNonZero(10), side, owner);
            }
            if (ticks == 20) {
                GameScreen.addEffect((short) 1, 0, targetX + RandomUtil.randomNonZero(10), targetY - 5 + RandomUtil.randomNonZero(10), side, owner);
                applyMode(0, target2);
            }
            if (ticks == 30) {
                target.x = posX;
                target.y = posY;
            }
        } else {
            if (!targetGone(1)) {
                target.isDead = false;
            }
            applyEffects();
        }
    }

    /**
     * Two hits on target2 at ticks 2 and 6, each with an effect jittered around the target point,
     * then closes at maxSteps.
     */
    private void updateShots3() {
        if (ticks == 2) {
            GameScreen.addEffect((short) 1, 0, targetX + RandomUtil.randomNonZero(10), targetY + RandomUtil.randomNonZero(10), side, owner);
            applyMode(0, target2);
        }
        if (ticks == 6) {
            GameScreen.addEffect((short) 1, 0, targetX + RandomUtil.randomNonZero(10), targetY + RandomUtil.randomNonZero(10), side, owner);
            applyMode(0, target2);
        }
        if (ticks >= maxSteps) {
            applyEffects();
        }
    }

    /**
     * Fires a mode-1 shot at the target that, on arrival, hits and spawns a mode-2 shot flying
     * back to the origin; closes when both are done.
     */
    private void updateBouncingShots() {
        if (ticks == 2) {
            // Target's script is put in state 1 for the duration and back to 0 at the end, only
            // when a script exists.
            if (!targetGone(1) && target.script != null) {
                target.script.setState((byte) 1);
            }
            Projectile projectile = new Projectile();
            int deltaX = targetX - posX;
            int deltaY = targetY - posY;
            projectile.side = side;
            projectile.mode = 1;
            configure(deltaX, deltaY, projectile);
            effects2.add(projectile);
        }
        for (int index = 0; index < effects2.size(); ++index) {
            Projectile projectile;
            (projectile = (Projectile) effects2.get(index)).update();
            // A finished projectile is removed and index stepped back so the element that slides
            // into its slot is not skipped.
            if (projectile.tick >= projectile.duration) {
                // Only mode-1 shots spawn a return shot; a finished mode-2 shot is just removed.
                if (projectile.mode == 1) {
                    Projectile projectile2 = new Projectile();
                    GameScreen.addEffect((short) 1, 0, targetX, targetY, side, owner);
                    applyMode(1, target2);
                    // swap origin and target so the shot flies back
                    int tempX = posX;
                    int tempY = posY;
                    posX = targetX;
                    posY = targetY;
                    targetX = tempX;
                    targetY = tempY;
                    int deltaX = targetX - posX;
                    int deltaY = targetY - posY;
                    projectile2.side = side;
                    projectile2.mode = 2;
                    configure(deltaX, deltaY, projectile2);
                    // Appended to the list being iterated, so the return shot gets its first
                    // update later in this same loop pass.
                    effects2.add(projectile2);
                }
                effects2.remove(projectile);
                --index;
            }
        }
        if (ticks >= maxSteps && effects2.size() == 0) {
            if (!targetGone(1) && target.script != null) {
                target.script.setState((byte) 0);
            }
            applyEffects();
        }
    }

    /**
     * Launches one horizontal shot at tick 28 and, from then on, hits one listed entity every
     * other tick.
     */
    private void updateMissiles2() {
        if (ticks == 18) {
            GameScreen.addEffect((short) 30, 0, savedX, savedY, 300, side, owner);
        }
        if (ticks == 28) {
            setEffectRange(2, 6, 10, false);
            Projectile projectile = new Projectile();
            // The shot covers 260 px, to the left unless side is 2, and its y is pinned to savedY
            // after configure.
            int deltaX = -260;
            if (side == 2) {
                deltaX = 260;
            }
            Projectile projectile2;
            (projectile2 = configure(deltaX, 0, projectile)).y = savedY;
            effects2.add(projectile2);
        }
        // Checked before this tick's updates, so the close happens on the tick after the last shot
        // has been removed.
        if (ticks >= maxSteps && effects2.size() == 0) {
            applyEffects();
        }
        for (int index = 0; index < effects2.size(); ++index) {
            Projectile projectile;
            (projectile = (Projectile) effects2.get(index)).update();
            if (projectile.tick >= projectile.duration) {
                effects2.remove(projectile);
                --index;
            }
        }
        // hit one target every other tick
        if (ticks > 28 && ticks % 2 == 0 && spawnIndex < entityList.size()) {
            Spawn spawn = (Spawn) entityList.get(spawnIndex);
            ++spawnIndex;
            Character character;
            if (spawn != null && (character = Character.find((int) spawn.id, spawn.type)) != null) {
                applyMode(1, character);
                GameScreen.addEffect((short) 48, 1, character.x, character.y - character.height / 2, side, owner);
            }
        }
    }

    /**
     * Fires one shot at each listed character's mid-height at tick 2 and adds an impact effect
     * where each one lands.
     */
    private void updateScatterShots() {
        // Updates run before the tick-2 spawn, so new shots get their first update on tick 3.
        for (int index = 0; index < effects2.size(); ++index) {
            Projectile projectile;
            (projectile = (Projectile) effects2.get(index)).update();
            if (projectile.tick >= projectile.duration) {
                // The effect is placed at the target character's current position, not where the
                // shot was aimed, in case the character moved.
                GameScreen.addEffect((short) 1, 0, projectile.target.x + RandomUtil.randomNonZero(5), projectile.target.y - projectile.target.height / 2 + RandomUtil.randomNonZero(5), side, owner);
                effects2.remove(projectile);
                --index;
            }
        }
        if (ticks == 2) {
            for (int index = 0; index < entityList.size(); ++index) {
                Spawn spawn;
                Character character;
                if ((spawn = (Spawn) entityList.get(index)) != null && (character = Character.find((int) spawn.id, spawn.type)) != null) {
                    Projectile projectile = new Projectile();
                    Projectile projectile2;
                    (projectile2 = configure(character.x - posX, character.y - character.height / 2 - posY, projectile)).target = character;
                    // Mode is random per shot.
                    projectile2.mode = RandomUtil.randomInt(2);
                    effects2.add(projectile2);
                }
            }
        }
        if (ticks >= maxSteps && effects2.size() == 0) {
            applyEffects();
        }
    }

    private void updateSweep() {
        if (ticks == 18) {
            int deltaX = -45;
            if (side == 2) {
                deltaX = 45;
            }
            GameScreen.addEffect((short) 57, 0, posX + deltaX, posY + 12, side, owner);
        }
        if (ticks > 18 && ticks < 28 && ticks % 2 == 1) {
            int deltaX = -40 - ((ticks - 18) / 2 + 1) * 30;
            if (side == 2) {
                deltaX = 40 + ((ticks - 18) / 2 + 1) * 30;
            }
            GameScreen.addEffect((short) 58, 0, posX + deltaX, posY + 30, side, owner);
            GameScreen.addEffect((short) 59, 0, posX + deltaX, posY + 30, side, owner);
            setEffectRange(2, 5, 10, false);
        }
        if (ticks >= maxSteps) {
            applyEffects();
        }
    }

    /**
     * Fires one projectile at target2; where it lands, shards burst toward every listed character,
     * with untargeted filler shards around the point.
     */
    private void updateHomingWave() {
        if (ticks == 2) {
            totalOffsetX += savedX;
        }
        // If the target is gone at tick 10 nothing is launched, and the script closes once
        // maxSteps passes with both lists empty.
        if (ticks == 10 && !targetGone(2)) {
            setEffectRange(3, 5, 10, false);
            Projectile projectile = new Projectile();
            Projectile projectile2 = configure(target2.x - posX, target2.y - target2.height / 2 - posY, projectile);
            GameScreen.addEffect((short) 12, 1, posX, posY, side, owner);
            effects2.add(projectile2);
        }
        for (int index = 0; index < effects2.size(); ++index) {
            Projectile projectile;
            (projectile = (Projectile) effects2.get(index)).update();
            if (projectile.tick >= projectile.duration) {
                // The landing point becomes the new origin, so the shards below start where the
                // first projectile ended.
                posX = projectile.x;
                posY = projectile.y;
                for (int index2 = 0; index2 < entityList.size(); ++index2) {
                    Spawn spawn;
                    Character character;
                    if ((spawn = (Spawn) entityList.get(index2)) != null && (character = Character.find((int) spawn.id, spawn.type)) != null) {
                        // Each shard gets its own random scaleBase before configure.
                        scaleBase = 8 + RandomUtil.randomInt(5);
                        Projectile projectile2 = new Projectile();
                        Projectile projectile3;
                        (projectile3 = configure(character.x - posX, character.y - character.height / 2 - posY, projectile2)).target = character;
                        effects3.add(projectile3);
                    }
                }
                GameScreen.addEffect((short) 57, 0, posX, posY, side, owner);
                // pad with untargeted shards
                if (effects3.size() < 8) {
                    for (int index2 = 0, count = 8 - effects3.size(); index2 < count; ++index2) {
                        scaleBase = 8 + RandomUtil.randomInt(5);
                        Projectile projectile2 = new Projectile();
                        Projectile projectile3 = configure(RandomUtil.randomNonZero(120), RandomUtil.randomNonZero(50), projectile2);
                        effects3.add(projectile3);
                    }
                }
                effects2.remove(projectile);
                --index;
            }
        }
        for (int index = 0; index < effects3.size(); ++index) {
            Projectile projectile;
            (projectile = (Projectile) effects3.get(index)).update();
            // The hit uses == so it fires exactly once per targeted shard, on the update where
            // tick reaches duration.
            if (projectile.tick == projectile.duration && projectile.target != null) {
                GameScreen.addEffect((short) 1, 0, projectile.x + RandomUtil.randomNonZero(5), projectile.y + RandomUtil.randomNonZero(5), side, owner);
                applyMode(0, projectile.target);
            }
            // Shards stay in the list for up to 8 ticks after duration before removal; e.g.
            // duration 6 keeps a shard until tick exceeds 14.
            if (projectile.tick > projectile.duration + 8) {
                effects3.remove(projectile);
                --index;
            }
        }
        // Closes only when both the first-stage list and the shard list are empty.
        if (ticks >= maxSteps && effects3.size() == 0 && effects2.size() == 0) {
            applyEffects();
        }
    }

    /**
     * At tick 10 fires two jittered shots at every listed character plus filler shots, all from
     * one anchored origin.
     */
    private void updateChaseWave() {
        if (ticks == 2) {
            // savedX is read as an x offset here, then overwritten with the shifted position as
            // the anchor for the rest of the script.
            posX += savedX;
            savedX = posX;
            savedY = posY;
        }
        if (ticks == 10) {
            for (int index = 0; index < entityList.size(); ++index) {
                Spawn spawn;
                Character character;
                if ((spawn = (Spawn) entityList.get(index)) != null && (character = Character.find((int) spawn.id, spawn.type)) != null) {
                    for (int index2 = 0; index2 < 2; ++index2) {
                        Projectile projectile = new Projectile();
                        // Origin jitters right for side 0 and left otherwise, plus a vertical
                        // jitter, per shot.
                        if (side == 0) {
                            posX += RandomUtil.randomInt(10);
                        } else {
                            posX -= RandomUtil.randomInt(10);
                        }
                        posY += RandomUtil.randomNonZero(25);
                        int deltaX = character.x - posX;
                        int deltaY = character.y - character.height / 2 - posY;
                        Projectile projectile2;
                        (projectile2 = configure(deltaX, deltaY, projectile)).mode = lookupValue(RandomUtil.angle(deltaX, deltaY));
                        GameScreen.addEffect((short) 3, 0, posX, posY, side, owner);
                        // Only the first of each character's two shots carries a target, so each
                        // character is hit once.
                        if (index2 == 0) {
                            projectile2.target = character;
                        }
                        effects2.add(projectile2);
                        // Restoring the anchor after every shot keeps the jitter from adding up
                        // across shots.
                        posX = savedX;
                        posY = savedY;
                    }
                }
            }
            if (effects2.size() < 8) {
                for (int index = 0, count = 8 - effects2.size(); index < count; ++index) {
                    Projectile projectile = new Projectile();
                    if (side == 0) {
                        posX += RandomUtil.randomInt(10);
                    } else {
                        posX -= RandomUtil.randomInt(10);
                    }
                    posY += RandomUtil.randomNonZero(25);
                    int offsetX = 120 + RandomUtil.randomNonZero(30);
                    int offsetY = RandomUtil.randomNonZero(50);
                    // Filler shots go about 120 px away, to the left for side 0 and to the right
                    // otherwise.
                    if (side == 0) {
                        offsetX = -offsetX;
                    }
                    Projectile projectile2 = configure(offsetX, offsetY, projectile);
                    projectile2.mode = lookupValue(RandomUtil.angle(offsetX, offsetY));
                    GameScreen.addEffect((short) 3, 0, posX, posY, side, owner);
                    effects2.add(projectile2);
                    posX = savedX;
                    posY = savedY;
                }
            }
        }
        for (int index = 0; index < effects2.size(); ++index) {
            Projectile projectile;
            (projectile = (Projectile) effects2.get(index)).update();
            // Hit fires once when tick equals duration; the shot lingers until tick exceeds
            // duration + 10 before it is removed.
            if (projectile.tick == projectile.duration && projectile.target != null) {
                GameScreen.addEffect((short) 1, 0, projectile.x + RandomUtil.randomNonZero(5), projectile.y + RandomUtil.randomNonZero(5), side, owner);
                applyMode(0, projectile.target);
            }
            if (projectile.tick > projectile.duration + 10) {
                effects2.remove(projectile);
                --index;
            }
        }
        if (ticks >= maxSteps && effects2.size() == 0) {
            applyEffects();
        }
    }

    /**
     * Shakes the target, then over the main phase sprays particle patterns at the target point
     * with repeated hits, randomly toggling target.isDead and jumping it nearby, and puts it back
     * at savedX/savedY at maxSteps.
     */
    private void updateSpawner() {
        // Evaluated first, so a missing target closes the animation at once; the rest of this call
        // still runs afterwards.
        if (ticks >= maxSteps && effects2.size() == 0 || targetGone(1)) {
            if (!targetGone(1)) {
                target.isDead = false;
            }
            applyEffects();
        }
        if (ticks <= 8) {
            // Ticks 0 and 4 set target.x to posX+3 and ticks 2 and 8 set it to posX-3.
            if (ticks == 0 || ticks == 4) {
                target.x = posX + 3;
            }
            if (ticks == 2 || ticks == 8) {
                target.x = posX - 3;
            }
        } else if (ticks < maxSteps) {
            // Tick 10 always uses pattern 0; afterwards every fourth tick (12, 16, 20, ...) uses a
            // random pattern, each with a hit on target2.
            if (ticks == 10) {
                spawnPattern(0, targetX + RandomUtil.randomNonZero(30), targetY - 10 + RandomUtil.randomNonZero(30), RandomUtil.randomInRange(2, 5));
                applyMode(0, target2);
            } else if (ticks % 4 == 0) {
                spawnPattern(RandomUtil.randomInt(4), targetX + RandomUtil.randomNonZero(30), targetY - 10 + RandomUtil.randomNonZero(30), RandomUtil.randomInRange(2, 5));
                applyMode(0, target2);
            }
            // While isDead is set, each tick has a random chance to clear it; otherwise a random
            // chance sets it and moves target up to 30 px from the target point.
            if (target.isDead) {
                if (RandomUtil.randomInt(5) == 0) {
                    target.isDead = false;
                }
            } else if (RandomUtil.randomInt(3) == 0) {
                target.isDead = true;
                target.x = targetX + RandomUtil.randomNonZero(30);
                target.y = targetY + RandomUtil.randomNonZero(30);
            }
            if (RandomUtil.randomInt(5) == 0) {
                Particle particle;
                (particle = new Particle()).x = targetX + RandomUtil.randomNonZero(30);
                particle.y = targetY + RandomUtil.randomNonZero(30);
                particle.type = 4;
                particle.lifetime = 3;
                particle.facing = RandomUtil.randomInt(2) == 0 ? 0 : 2;
                effects2.add(particle);
                setEffectRange(3, 5, 10, false);
            }
        }
        // Final particle at the anchor two ticks before the target is moved back there.
        if (ticks == maxSteps - 2) {
            Particle particle;
            (particle = new Particle()).x = savedX;
            particle.y = savedY;
            particle.type = 4;
            particle.lifetime = 2;
            particle.facing = side;
            effects2.add(particle);
        }
        if (ticks == maxSteps) {
            target.isDead = false;
            target.x = savedX;
            target.y = savedY;
        }
        // Runs after all spawning this tick, so new particles get their first update in the same
        // call.
        for (int index = 0; index < effects2.size(); ++index) {
            Particle particle;
            (particle = (Particle) effects2.get(index)).update();
            if (particle.age >= particle.lifetime) {
                effects2.remove(particle);
                --index;
            }
        }
    }

    /**
     * Adds count particles at (x, y) in one of four layouts; a pattern outside 0..3 or a count of
     * 0 adds nothing.
     */
    private void spawnPattern(int pattern, int x, int y, int count) {
        // Pattern 0 is a horizontal row spaced 7 px, growing right for side 2 and left otherwise,
        // with velocityY -7; e.g. count 3, side 2 gives x, x+7, x+14.
        if (pattern == 0) {
            for (int index3 = 0; index3 < count; ++index3) {
                Particle particle;
                (particle = new Particle()).y = y;
                if (side == 2) {
                    particle.x = x + index3 * 7;
                } else {
                    particle.x = x - index3 * 7;
                }
                particle.velocityY = -7;
                particle.type = 2;
                particle.lifetime = 5;
                particle.facing = RandomUtil.randomInt(2) == 0 ? 0 : 2;
                effects2.add(particle);
            }
        } else if (pattern == 1) {
            // Patterns 1-3 are vertical columns spaced 7 px starting at y, all at the same x.
            for (int index3 = 0; index3 < count; ++index3) {
                Particle particle;
                (particle = new Particle()).y = y + index3 * 7;
                particle.x = x;
                // Pattern 1 always moves at velocityX -5, whatever the side.
                particle.velocityX = -5;
                particle.type = 3;
                particle.lifetime = 5;
                particle.facing = RandomUtil.randomInt(2) == 0 ? 0 : 2;
                effects2.add(particle);
            }
        } else if (pattern == 2) {
            for (int index3 = 0; index3 < count; ++index3) {
                Particle particle;
                (particle = new Particle()).y = y + index3 * 7;
                particle.x = x;
                particle.velocityX = -3;
                // Patterns 2 and 3 move at -3, or +3 for side 0, and differ only in particle type.
                if (side == 0) {
                    particle.velocityX = 3;
                }
                particle.type = 0;
                particle.lifetime = 4;
                particle.facing = RandomUtil.randomInt(2) == 0 ? 0 : 2;
                effects2.add(particle);
            }
        } else if (pattern == 3) {
            for (int index3 = 0; index3 < count; ++index3) {
                Particle particle;
                (particle = new Particle()).y = y + index3 * 7;
                particle.x = x;
                particle.velocityX = -3;
                if (side == 0) {
                    particle.velocityX = 3;
                }
                particle.type = 1;
                particle.lifetime = 4;
                particle.facing = RandomUtil.randomInt(2) == 0 ? 0 : 2;
                effects2.add(particle);
            }
        }
    }

    /**
     * Places this entity beside the target, lifts target and target2 over ticks 6-14 with hits at
     * ticks 8 and 13, and closes once its particles expire.
     */
    private void updateEntrance2() {
        if (ticks == 2) {
            int deltaX = 14;
            // Starts 14 px right of targetX (left for side 2) at the target's mid-height; tick 5
            // moves it back by the same 14 px onto targetX.
            if (side == 2) {
                deltaX = -14;
            }
            posX = targetX + deltaX;
            posY = targetY - target.height / 2;
            target.x = posX;
            target.y = targetY;
        }
        if (ticks == 4) {
            target.isDead = false;
        }
        if (ticks == 5) {
            int deltaX = -14;
            if (side == 2) {
                deltaX = 14;
            }
            posX += deltaX;
            // Three particles in a 7 px row at velocityY -10, laid out in the same direction as
            // spawnPattern pattern 0.
            for (int index2 = 0; index2 < 3; ++index2) {
                Particle particle;
                (particle = new Particle()).y = posY;
                if (side == 2) {
                    particle.x = posX + index2 * 7;
                } else {
                    particle.x = posX - index2 * 7;
                }
                particle.velocityY = -10;
                particle.type = 2;
                particle.lifetime = 5;
                effects2.add(particle);
            }
        }
        // lift both characters, then hold them in the air
        if (ticks > 5) {
            // Ticks 6-10 raise target by 10 per tick (0 to 40) and target2 by 12 (0 to 48); ticks
            // 11-14 hold them at 50 and 60 and set target.velX to -5, or 5 for side 0.
            if (ticks < 11) {
                target.elevation = 10 * (ticks - 6);
                target2.elevation = 12 * (ticks - 6);
            } else if (ticks < 15) {
                target.elevation = 50;
                target2.elevation = 60;
                target.velX = -5;
                if (side == 0) {
                    target.velX = 5;
                }
            }
        }
        if (ticks == 8) {
            applyMode(0, target2);
        }
        for (int index = 0; index < effects2.size(); ++index) {
            Particle particle;
            (particle = (Particle) effects2.get(index)).update();
            if (particle.age >= particle.lifetime) {
                effects2.remove(particle);
                --index;
            }
        }
        // Tick 13 particles start at posY minus the current elevation (50), stacked 7 px apart, so
        // they appear at the lifted target.
        if (ticks == 13) {
            applyMode(1, target2);
            for (int index = 0; index < 3; ++index) {
                Particle particle;
                (particle = new Particle()).y = posY - target.elevation + index * 7;
                particle.x = posX;
                particle.velocityX = -3;
                if (side == 0) {
                    particle.velocityX = 3;
                }
                particle.type = 0;
                particle.lifetime = 4;
                effects2.add(particle);
            }
        }
        // Resets only target's elevation before closing, and waits for every particle to expire.
        if (ticks >= maxSteps && effects2.size() == 0) {
            setEffectRange(3, 5, 10, false);
            target.elevation = 0;
            applyEffects();
        }
    }

}
