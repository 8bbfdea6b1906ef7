/*
 * An actor that plays skill animations in battle, one skill per init/update pair, driven by the
 * shared tick counter. Each init method sets the animations, the size and offsets to the actor's
 * position, and sometimes the first aim, so it has to run before its matching update. The update
 * methods run once per tick and key their actions off tick numbers and level. They spawn visuals
 * through GameScreen, advance the projectiles held in effects, and remove each one when its frame
 * reaches its lifetime. Most of them call requestNextAction only once tick has reached duration
 * and the effects list is empty, and they check checkTargetsGone before they touch player or
 * target.
 */
package game5;

/*
 * 클래스 설명: 전투 중 스킬 연출(이펙트, 투사체, 이동)을 처리하는 액터.
 *
 * 구성 개요
 * - 멤버 변수: 연출 대상, 투사체/파티클 목록, 스폰 순번, 기준 좌표 등을 보관합니다.
 * - init.../update... 계열: 스킬별 초기 설정과 틱마다의 연출 갱신을 담당합니다.
 */
public final class BattleScreen extends ActorBase {
    /**
     * Set by initBlock to record which way the target X was nudged: 0 means +6 and 1 means -6.
     */
    private int effectType;
    /**
     * Cursor into spawnList. It advances by one each time an entry is consumed, even when the
     * entry is null or its player is not found, so a missing entry still uses up its slot.
     */
    private int spawnIndex;
    private int savedX, savedY; // 이펙트 스폰 위치 저장
    /**
     * The skill's target. Most reads are guarded by checkTargetsGone(2) or (3); updateTargetSparks
     * and updateHealEffect test it for null directly.
     */
    private Player3 target;

    /**
     * Holds the live objects of the current skill. In updateTargetSparks they are cast to Particle
     * and elsewhere to Projectile, so one mode must not leave objects behind for another. Several
     * update methods end the skill only once this list is empty.
     */
    private ObjectList effects;
    /**
     * Trail particles for updateDoubleShot and updateWaveSpawn. Each is aged every tick and
     * removed against anim4.frameCount.
     */
    private ObjectList particles;
    /**
     * Set only in initSetup, from posX before posX is shifted.
     */
    private int anchorX, anchorY;
    private int hitCount;

    /*
     * 기능: 작은 투사체 애니메이션 설정 및 목표 좌표 보정
     */
    private void initBlock() {
        anim = new Animation(207, 14, 14);
        size = 14;
        // Moves the start 5 pixels toward the facing side (left when facing is 0) and 20 pixels
        // up, so the shot leaves from hand height.
        if (facing == 0) posX -= 5; else posX += 5;
        posY -= 20;

        // A coin flip chooses whether the aim point lands 6 pixels right or 6 pixels left of the
        // target.
        if (GameMath.random(2) == 0) {
            effectType = 0;
            targetX += 6;
        } else {
            effectType = 1;
            targetX -= 6;
        }

        // The target Y is re-derived from the target only when checkTargetsGone(2) reports it
        // present. The 14-pixel drop below applies in both cases.
        if (!checkTargetsGone(2)) {
            moveTargetYFromTarget();
        }
        targetY += 14;

        // The differences use the already shifted posX and posY, so the offsets above must come
        // first.
        aimProjectile(targetX - posX, targetY - posY, null);
    }

    /*
     * 기능: 시전 애니메이션 설정 및 진행 방향 계산
     */
    private void initCast() {
        anim = new Animation(205, 20, 20);
        this.anim2 = new Animation(206, 20, 20);
        size = 18;
        // Launch point 10 pixels in front of the caster and 10 pixels up. The aim and the heading
        // are both computed from that shifted point.
        if (facing == 0) posX -= 10; else posX += 10;
        posY -= 10;

        int diffX = targetX - posX;
        int diffY = targetY - posY;
        int angle = GameMath.angle(diffX, diffY);

        aimProjectile(diffX, diffY, null);
        // The heading is chosen from the same angle the projectile was aimed with, so sprite
        // direction and travel agree.
        this.heading = directionFromAngle(angle);
    }

    /*
     * 기능: 스킬 준비 단계 (애니메이션, 기준 좌표 셋업)
     */
    private void initSetup() {
        // Facing comes from the player's spawn facing, so the offset logic below follows the side
        // the player spawned on.
        facing = (byte)player.spawnFacing;
        // Levels 185 and 217 use a larger main animation, built with an extra constructor
        // argument.
        if (level == 185 || level == 217) anim = new Animation(280, 50, 74, 2);
        else anim = new Animation(165, 27, 50);
        anim2 = new Animation(167, 78, 22);
        anim3 = new Animation(16, 55, 55);
        anim4 = new Animation(17, 55, 55);
        anim5 = new Animation(8, 40, 47, 40, 47);
        duration = 30; size = 12;

        // Worked case with posX 100: for facing 2 the anchor becomes 27 and posX becomes 115. For
        // any other facing the anchor becomes 95 and posX becomes 85.
        int offset = -15;
        savedX = player.x;
        savedY = player.y;
        anchorX = posX - 5;
        anchorY = player.y - 22;

        // Lift is cleared so the player sits on the ground that anchorY (player.y - 22) assumes.
        player.lift = 0;

        if (facing == 2) {
            offset = 15;
            anchorX = posX - 73;
        }

        posX += offset;
        posY -= 5;
    }

    /*
     * 기능: 대기 루프 애니메이션
     */
    private void initIdle() {
        duration = 24; size = 12;
        anim = new Animation(8, 40, 47, 40, 47);
    }

    /*
     * 기능: 스폰 목록의 대상마다 3틱 간격으로 이펙트를 띄우고 파티클을 갱신
     */
    private void updateTargetSparks() {
        // One entry is consumed on each tick divisible by 3, so a list of four entries is used up
        // over four such ticks.
        if (target != null && tick % 3 == 0 && spawnIndex < spawnList.size()) {
            SpawnPoint targetPoint = (SpawnPoint)spawnList.get(spawnIndex);
            spawnIndex++;
            if (targetPoint != null) {
                Player3 matchingPlayer = Player3.find((int)targetPoint.kind, targetPoint.id);
                if (matchingPlayer != null) {
                    // 대상이 오른쪽에 있으면 이펙트 방향을 뒤집는다
                    int effectAngle = 0;
                    if (player.x < matchingPlayer.x) effectAngle = 2;

                    // Source X is 12 pixels to the facing side of the caster.
                    int xOffset = 12;
                    if (facing == 0) xOffset = -12;
                    int effectIdx = 0;
                    // Level 37 uses effect variant 2 instead of 0.
                    if (level == 37) effectIdx = 2;
                    // Source Y is two thirds up the body, minus lift, plus 10. Example: y 200,
                    // height 60, lift 0 gives 200 - 40 + 10 = 170.
                    GameScreen.addEffectFull((short) 13, effectIdx, player.x + xOffset, (player.y - player.lift) - ((player.height / 3) << 1) + 10, matchingPlayer.objectType, matchingPlayer.objectId, (byte)effectAngle, source);
                }
            }
        }

        // Past duration, the skill waits until the remaining fire particles expire before it moves
        // on.
        if (tick >= duration) {
            if (effects.size() == 0) requestNextAction();
        } else {
            // Only level 37 drops particles, on every even tick, jittered around the actor.
            if (level == 37 && tick % 2 == 0) {
                Particle fireDrop = new Particle(posX + GameMath.randomOffset(15), posY + GameMath.randomOffset(20));
                effects.add(fireDrop);
            }
        }

        // 파티클 수명 갱신
        for (int i = 0; i < effects.size(); i++) {
            Particle p = (Particle)effects.get(i);
            p.age++;
            if (p.age >= 3) {
                effects.remove(p);
                i--;
            }
        }
    }

    /*
     * 기능: 타격 이펙트 갱신
     */
    private void updateHitEffect() {
        // Tick 1 places effect 30 15 pixels ahead at half the player's height, with parameter 300.
        if (tick == 1) {
            int effectOff = 15;
            if (facing == 0) effectOff = -15;
            GameScreen.addEffect((short)30, 0, posX + effectOff, posY - player.height / 2, 300, facing, source);
        }
        if (tick == 8 && player != null) {
            int effectOff = 27;
            if (facing == 0) effectOff = -27;
            // The second hit effect at tick 8 exists only for levels 47 (variant 0) and 48
            // (variant 1), and only while the target is present.
            if (level == 47 || level == 48) {
                int effectIdx = 0;
                if (level == 48) effectIdx = 1;
                if (!checkTargetsGone(2)) GameScreen.addEffectFull((short)37, effectIdx, posX + effectOff, posY - player.height / 2, target.objectType, target.objectId, facing, source);
            }
        }
        if (tick >= duration) {
            // Shake is cleared before the action ends so the player does not keep shaking.
            player.shake = 0;
            requestNextAction();
        }
    }

    /*
     * 기능: 포즈 유지(입력 잠금) 및 종료 시 이펙트 트리거
     */
    private void updateBlockPose() {
        // While the caster is present, input stays locked and the pose is forced to loader on
        // every tick of the skill.
        if (!checkTargetsGone(1)) { player.inputLocked = true; player.state = 2; player.pose = loader; }
        if (tick >= duration) {
            // At the end, input is released and state is reset to 0. Effect 86 appears 20 pixels
            // from the actor (right when facing is 0) and effect 9 appears 25 pixels below the
            // target point.
            if (!checkTargetsGone(1)) { player.inputLocked = false; player.state = 0; }
            GameScreen.addEffectSimple((short)86, 0, posX + (facing == 0 ? 20 : -20), posY, facing, source);
            GameScreen.addEffectSimple((short)9, 0, targetX, targetY + 25, facing, source);
            requestNextAction();
        }
    }

    /*
     * 기능: 대시 연출 및 이동 로직
     */
    private void updateDash() {
        // Bob goes -3 at tick 0 and 0 at tick 1, a short crouch before the dash.
        if (tick < 2) bob = -3 + tick * 3;
        // At tick 4 the dash lands. Only the local player is moved here and its position is sent
        // to the server.
        if (tick == 4) {
            if (!checkTargetsGone(1) && player == GameScreen.localPlayer) {
                int startX = posX;
                int startY = posY;
                int targetX_ = this.targetX;
                int targetY_ = this.targetY + anim.frameSize / 2;

                if (player != GameScreen.localPlayer) {
                    player.x = targetX_;
                    player.y = targetY_;
                } else {
                    // A dash of 30 or less jumps straight to the target with no intermediate
                    // positions.
                    if (Player3.distance(startX, startY, targetX_, targetY_) <= 30) {
                        player.x = targetX_;
                        player.y = targetY_;
                    } else {

                    // The step count comes from the larger axis distance, so the longer axis moves
                    // at most about 20 pixels per sent position.
                    int dx = GameMath.abs(startX - targetX_);
                    if (dx < GameMath.abs(startY - targetY_)) dx = GameMath.abs(startY - targetY_);

                    // 20 단위로 나누어 중간 위치를 전송
                    int steps = dx / 20;
                    if (steps == 0) steps = 1;

                    // Integer division can leave a remainder. From (0,0) to (45,0) there are 2
                    // steps of 22 and the loop stops at 44.
                    int dirX = (targetX_ - startX) / steps;
                    int dirY = (targetY_ - startY) / steps;

                    for (int i = 0; i < steps; i++) {
                        player.x += dirX;
                        player.y += dirY;
                        ClientState2.getInstance().sendPosition((short)player.x, (short)player.y);
                    }
                    }
                    // Runs after both the short jump and the stepped path, and snaps to the exact
                    // target. This removes the remainder left by the division and always sends one
                    // final position.
                    player.x = targetX_;
                    player.y = targetY_;
                    ClientState2.getInstance().sendPosition((short)player.x, (short)player.y);
                }
            }
            // The actor itself snaps to the target whether or not the player was moved.
            bob = 0;
            posX = targetX;
            posY = targetY;
        }
        // Rise after landing: bob is 0 at tick 6, -3 at tick 7 and keeps falling by 3 per tick.
        if (tick > 5) bob = 3 - (tick - 5) * 3;
        if (tick >= duration) {
            if (!checkTargetsGone(1)) {
                player.inputLocked = false;
                // The weapon is reset to mode 0 only when the player has one.
                if (player.weapon != null) player.weapon.setMode((byte)0);
            }
            if (!checkTargetsGone(2)) GameScreen.addEffectSimple((short)9, 0, target.x, target.y + 25, facing, source);
            GameScreen.addEffectSimple((short)86, 0, posX + (facing == 0 ? -10 : 10), posY - 25, facing, source);
            requestNextAction();
        }
    }

    /*
     * 기능: 정해진 틱마다 투사체 발사 및 착탄 처리
     */
    private void updateSpawnBullets() {
        // Each projectile advances one frame per tick. When its frame reaches its lifetime it is
        // removed and effect 1 plays at its hit point.
        for (int i = 0; i < effects.size(); i++) {
            Projectile p = (Projectile)effects.get(i);
            p.advance();
            if (p.frame >= p.lifetime) {
                effects.remove(p);
                GameScreen.addEffectSimple((short)1, 0, p.hitX, p.hitY, facing, source);
                i--;
            }
        }
        // Three shots, at ticks 10, 13 and 15, each re-aimed at the target's current mid-body with
        // GameMath.randomOffset(8) added to Y.
        if (tick == 10 || tick == 13 || tick == 15) {
            if (!checkTargetsGone(2)) {
                targetX = target.x;
                targetY = target.y - target.height / 2 + GameMath.randomOffset(8);
            }
            faceTarget();
            // The player keeps the facing used for the shot after the skill ends.
            if (!checkTargetsGone(1)) player.lastFacing = facing;

            int diffX1 = targetX - posX;
            int diffY1 = targetY - posY;
            int angle1 = GameMath.angle(diffX1, diffY1);
            Projectile p1 = aimProjectile(diffX1, diffY1, new Projectile());
            p1.mode = directionFromAngle(angle1);
            this.effects.add(p1);

            GameScreen.addEffectSimple((short)3, 0, posX, posY, facing, source);
            GameScreen.addEffectSimple((short)93, 2, posX, posY, facing, source);
        }
        // Waits for every shot to land, not just for duration.
        if (tick >= duration && effects.size() == 0) requestNextAction();
    }

    /*
     * 기능: 연속 투사체 발사(일부 틱은 2발) 및 착탄 처리
     */
    private void updateVolleyBullets() {
        for (int i = 0; i < effects.size(); i++) {
            Projectile p = (Projectile)effects.get(i);
            p.advance();
            if (p.frame >= p.lifetime) {
                // Each landing plays effects 81 and 1 at the projectile's hit point.
                GameScreen.addEffectSimple((short)81, 0, p.hitX, p.hitY, facing, source);
                GameScreen.addEffectSimple((short)1, 0, p.hitX, p.hitY, facing, source);
                effects.remove(p);
                i--;
            }
        }
        // Volleys at ticks 4, 9, 14 and 19. Ticks 9 and 19 fire two shots, so six projectiles in
        // all.
        if (tick == 4 || tick == 9 || tick == 14 || tick == 19) {
            if (!checkTargetsGone(3)) {
                targetX = target.x;
                targetY = target.y - target.height / 2 + GameMath.randomOffset(8);
                // The muzzle is re-anchored to the moving player, 22 pixels in front and 6 above
                // mid-body, but only when checkTargetsGone(3) reports present.
                posY = player.y - player.height / 2 - 6;
                if (facing == 0) posX = player.x - 22; else posX = player.x + 22;
            }
            GameScreen.addEffectSimple((short)3, 0, posX, posY, facing, source);
            faceTarget();
            if (!checkTargetsGone(1)) player.lastFacing = facing;

            int maxShots = 1;
            if (tick == 9 || tick == 19) maxShots = 2;

            for (int i = 0; i < maxShots; i++) {
                // The second shot starts 10 pixels higher. The raised posY stays until the next
                // volley re-anchors it.
                if (i == 1) posY = posY - 10;
                int diffX = targetX - posX;
                int diffY = targetY - posY;
                int angle = GameMath.angle(diffX, diffY);
                Projectile p = aimProjectile(diffX, diffY, new Projectile());
                p.mode = directionFromAngle(angle);
                this.effects.add(p);
            }
        }
        if (tick >= duration && effects.size() == 0) requestNextAction();
    }

    /*
     * 기능: 부채꼴로 퍼지는 투사체 다발 발사
     */
    private void updateRainEffect() {
        // At tick 10 effect 108 variant 1 plays on the target's mid-body.
        if (tick == 10 && !checkTargetsGone(2)) {
            GameScreen.addEffectSimple((short) 108, 1, target.x, target.y - target.height / 2, facing, source);
        }

        // Drops are removed silently when their lifetime runs out; this mode plays no impact
        // effect for them.
        for (int i = 0; i < effects.size(); i++) {
            Projectile drop = (Projectile)effects.get(i);
            drop.advance();
            if (drop.frame >= drop.lifetime) {
                effects.remove(drop);
                i--;
            }
        }

        // Bursts at ticks 6, 9, 12, 15 and 18, five in all, each with a count from
        // GameMath.randomRange(6, 9).
        if (tick > 4 && tick % 3 == 0 && tick <= 19) {
            GameScreen.addEffectSimple((short)3, 0, this.posX, posY, facing, source);
            int rainCount = GameMath.randomRange(6, 9);

            // 좌표는 10배 고정소수점으로 저장
            for (int i = 0; i < rainCount; i++) {
                Projectile drop = new Projectile();
                drop.x = this.posX * 10;
                drop.y = this.posY * 10;
                // Horizontal speed in tenths of a pixel. With size 12 it is about 120, so 12
                // pixels per tick toward directionSign, plus jitter.
                drop.vx = size * 10 * directionSign + GameMath.randomOffset(7);
                // Spreads the drops evenly around zero. With 6 drops vy is -39, -26, -13, 0, 13,
                // 26.
                drop.vy = -(rainCount * 13) / 2 + i * 13;
                drop.mode = 0;
                drop.lifetime = 16;

                drop.facing = this.facing;
                effects.add(drop);
            }
            applyDelayedOffset(5, 5, 10, true);
        }

        if (tick >= this.duration && effects.size() == 0) requestNextAction();
    }

    /*
     * 기능: 시작 이펙트 및 종료 직전/종료 시 착탄 이펙트
     */
    private void updateCriticalSparks() {
        // Tick 3 plays effect 3 at the caster. Impact effects follow at duration - 2 and at
        // duration.
        if (tick == 3) {
            GameScreen.addEffectSimple((short)3, 0,posX, posY, facing, source);
        }
        if (tick == duration - 2) {
            // Each effect gets its own random offset of up to 12 around the target point, so the
            // sparks scatter.
            GameScreen.addEffectSimple((short)1, 0,targetX + GameMath.randomOffset(12), targetY + GameMath.randomOffset(12), facing, source);
            GameScreen.addEffectSimple((short)93, 1,targetX + GameMath.randomOffset(12), targetY + GameMath.randomOffset(12), facing, source);
        }
        if (tick >= duration) {
            GameScreen.addEffectSimple((short)1, 0,targetX + GameMath.randomOffset(12), targetY + GameMath.randomOffset(12), facing, source);
            GameScreen.addEffectSimple((short)93, 1,targetX + GameMath.randomOffset(12), targetY + GameMath.randomOffset(12), facing, source);
            requestNextAction();
        }
    }

    /*
     * 기능: 종료 시 스킬별 착탄 이펙트 처리
     */
    private void updateFinish() {
        // Tick 1 plays effect 5 at the caster. The landing effects come at duration.
        if (tick == 1) GameScreen.addEffectSimple((short)5, 0, posX, posY, facing, source);
        if (tick >= duration) {
            GameScreen.addEffectSimple((short)1, 0, targetX + GameMath.randomOffset(12), targetY + GameMath.randomOffset(12), facing, source);
            // Level 64 adds effect 12 variant 1. Level 66 instead applies a hit and adds effect 4
            // variant 2.
            if (level == 64) GameScreen.addEffectSimple((short)12, 1, targetX + GameMath.randomOffset(12), targetY + GameMath.randomOffset(12), facing, source);
            else if (level == 66) {
                applyHit(1, target);
                GameScreen.addEffectSimple((short)4, 2, targetX + GameMath.randomOffset(12), targetY + GameMath.randomOffset(12), facing, source);
            }
            GameScreen.addEffectSimple((short)93, 2, targetX + GameMath.randomOffset(12), targetY + GameMath.randomOffset(12), facing, source);
            requestNextAction();
        }
    }

    /*
     * 기능: 단발 투사체 착탄 시 스킬별 이펙트 처리
     */
    private void updateSingleShot() {
        // Nothing is processed before tick 2. From then on the skill ends as soon as no projectile
        // remains, whatever the duration, so an empty list ends it at tick 2.
        if (tick > 1) {
            for (int i = 0; i < effects.size(); i++) {
                Projectile p = (Projectile)effects.get(i);
                p.advance();
                if (p.frame >= p.lifetime) {
                    applyHit(1, target);
                    // Effect 6 uses variant 0 by default and variant 1 for levels 53 and 163.
                    // Level 9 adds effect 3, level 53 adds effect 38 and level 163 adds an offset
                    // plus effect 42.
                    int effectIdx = 0;
                    if (level == 9) {
                        GameScreen.addEffectSimple((short)3, 0, targetX, targetY, facing, source);
                    } else if (level == 53) {
                        GameScreen.addEffectSimple((short)38, 1, targetX, targetY, facing, source);
                        effectIdx = 1;
                    } else if (level == 163) {
                        applyDelayedOffset(5, 5, 10, true);
                        GameScreen.addEffectSimple((short)42, 0, targetX, targetY, facing, source);
                        effectIdx = 1;
                    }
                    GameScreen.addEffectSimple((short)6, effectIdx, targetX, targetY, facing, source);
                    GameScreen.addEffectSimple((short)93, 1, targetX, targetY, facing, source);
                    effects.remove(p);
                    i--;
                }
            }
            if (effects.size() == 0) {
                requestNextAction();
            }
        }
    }

    /*
     * 기능: 두 번 발사되는 투사체와 잔상 파티클 처리
     */
    private void updateDoubleShot() {
        // Shots at ticks 12 and 22. Each first moves posY down 5, so the second leaves 10 pixels
        // below the original point. The tick-22 shot is marked mode 1 for the heavier burst.
        if (tick == 12 || tick == 22) {
            posY += 5;
            Projectile p = aimProjectile(targetX - posX, targetY - posY, new Projectile());
            if (tick == 22) {
                p.mode = 1;
            }
            effects.add(p);
        }
        if (level == 222) {
            for (int i = 0; i < particles.size(); i++) {
                Particle trail = (Particle)particles.get(i);
                trail.age++;
                // A trail lives two ticks per anim4 frame. With 4 frames it is removed once its
                // age reaches 8.
                if (trail.age / 2 >= anim4.frameCount) {
                    particles.removeAt(i);
                    i--;
                }
            }
        }
        if (tick > 1) {
            for (int i = 0; i < effects.size(); i++) {
                Projectile p = (Projectile)effects.get(i);
                // For level 222 a trail is dropped at the projectile's position before it
                // advances, so trails mark where it was. Nothing is dropped while Game.frozen is
                // set.
                if (level == 222 && !Game.frozen) {
                    Particle trail = new Particle(p.x, p.y);
                    particles.add(trail);
                }
                p.advance();
                // A projectile lands once its frame exceeds its lifetime.
                if (p.frame > p.lifetime) {
                    applyHit(1, target);
                    // Effect 6 uses variant 1 by default, 2 for level 190 and 3 for level 222.
                    int effectIdx = 1;
                    if (level == 190) {
                        effectIdx = 2;
                    } else if (level == 222) {
                        effectIdx = 3;
                    }
                    applyDelayedOffset(5, 5, 10, true);
                    // The mode-1 shot adds burst effect 54, variant 8 for levels 190 and 222 (plus
                    // effect 108 variant 3) and variant 2 otherwise. Level 222's first shot
                    // instead adds effect 139 unless frozen.
                    if (p.mode == 1) {
                        int burstIdx = 2;
                        if (level == 190 || level == 222) {
                            burstIdx = 8;
                            GameScreen.addEffectSimple((short)108, 3, targetX, targetY, facing, source);
                        }
                        GameScreen.addEffectSimple((short)54, burstIdx, targetX, targetY, facing, source);
                    } else if (level == 222 && !Game.frozen) {
                        GameScreen.addEffectSimple((short)139, 0, targetX, targetY, facing, source);
                    }
                    GameScreen.addEffectSimple((short)42, 0, targetX, targetY, facing, source);
                    GameScreen.addEffectSimple((short)6, effectIdx, targetX, targetY, facing, source);
                    GameScreen.addEffectSimple((short)108, 8, targetX, targetY, facing, source);
                    effects.remove(p);
                    i--;
                }
            }
        }
        if (tick >= duration && effects.size() == 0) requestNextAction();
    }

    /*
     * 기능: 대상에게 투사체 한 발 발사 후 착탄 이펙트
     */
    private void updateTargetShot() {
        // A single shot at tick 10, aimed at the target's x and y with no height offset.
        if (tick == 10 && !checkTargetsGone(2)) {
            Projectile p = aimProjectile(target.x - posX, target.y - posY, new Projectile());
            effects.add(p);
        }
        for (int i = 0; i < effects.size(); i++) {
            Projectile p = (Projectile)effects.get(i);
            p.advance();
            if (p.frame >= p.lifetime) {
                effects.remove(p);
                i--;
            }
        }
        // Impact effects play at the target's mid-body only after duration has passed and the shot
        // has expired.
        if (tick >= duration && effects.size() == 0) {
            if (!checkTargetsGone(2)) {
                GameScreen.addEffectSimple((short)8, 0, target.x, target.y - target.height / 2, facing, source);
                GameScreen.addEffectSimple((short)93, 1, target.x, target.y - target.height / 2, facing, source);
            }
            requestNextAction();
        }
    }

    /*
     * 기능: 시전자를 잠시 숨기고 대상에게 투사체 발사
     */
    private void updateHiddenShot() {
        // The caster is hidden for ticks 2 to 16 while checkTargetsGone(1) reports it present.
        // Every other tick sets it visible with no check.
        if (tick >= 2 && tick <= 16) {
            if (!checkTargetsGone(1)) {
                player.visible = false;
            }
        } else {
            player.visible = true;
        }
        // The shot comes at tick 14, while the caster is still hidden.
        if (tick == 14 && !checkTargetsGone(2)) {
            Projectile p = aimProjectile(target.x - posX, target.y - posY, new Projectile());
            effects.add(p);
        }
        for (int i = 0; i < effects.size(); i++) {
            Projectile p = (Projectile)effects.get(i);
            p.advance();
            if (p.frame >= p.lifetime) {
                effects.remove(p);
                i--;
            }
        }
        if (tick >= duration && effects.size() == 0) {
            if (!checkTargetsGone(2)) {
                GameScreen.addEffectSimple((short)41, 0, target.x, target.y - target.height / 2, facing, source);
                GameScreen.addEffectSimple((short)8, 0, target.x, target.y - target.height / 2, facing, source);
            }
            requestNextAction();
        }
    }

    /*
     * 기능: 시전자를 숨기고 대상 위로 곡선 투사체를 떨어뜨림
     */
    private void updateArcShot() {
        if (tick >= 2 && tick <= 16) {
            if (!checkTargetsGone(1)) {
                player.visible = false;
            }
        } else {
            player.visible = true;
        }
        // For ticks 24 to 34, three ticks in four, 1 to 3 effects (effect 90) appear scattered up
        // to 25 pixels right of the target and 10 pixels above its feet.
        if (tick >= 24 && tick <= 34 && !checkTargetsGone(2) && GameMath.random(4) != 0) {
            int count = GameMath.randomRange(1, 3);
            for (int i = 0; i < count; i++) {
                GameScreen.addEffectSimple((short)90, 1, GameMath.randomBetween(0, 25) + target.x, target.y - 10, facing, source);
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Projectile p = (Projectile)effects.get(i);
            p.advance();
            if (p.frame >= p.lifetime) {
                effects.remove(p);
                i--;
            }
        }
        // Two arcing shots at ticks 10 and 16. They start at posX at the player's mid-height and
        // end 70 pixels above the target's feet, and mode 1 marks them as arcs.
        if ((tick == 10 || tick == 16) && !checkTargetsGone(3)) {
            Projectile p = aimProjectile(target.x - posX, target.y - 60 - posY, new Projectile(), posX, player.y - player.height / 2, target.x, target.y - 70);
            p.mode = 1;
            effects.add(p);
        }
        if (tick >= this.duration && effects.size() == 0) {
            if (!checkTargetsGone(2)) {
                applyDelayedOffset(5, 5, 10, true);
                GameScreen.addEffectSimple((short)41, 0, target.x, target.y - target.height / 2, facing, source);
                GameScreen.addEffectSimple((short)8, 0, target.x, target.y - target.height / 2, facing, source);
                GameScreen.addEffectSimple((short)108, 8, target.x, target.y - target.height / 2, facing, source);
            }
            requestNextAction();
        }
    }

    /*
     * 기능: 스폰 목록 대상(없으면 전방)으로 투사체를 순차 발사하고 잔상 파티클 처리
     */
    private void updateWaveSpawn() {
        // From tick 6 to duration the caster shakes on about half the ticks, and the actor's bob
        // copies the shake.
        if (tick == 4) applyDelayedOffset(5, 5, 10, true);
        if (tick >= 6 && tick <= duration) {
            if (!checkTargetsGone(1) && GameMath.random(2) == 0) {
                player.shake = GameMath.randomOffset(2);
                bob = player.shake;
            }
            // Every third tick a shot goes at the next spawn target. Once the list is used up, a
            // decoy shot flies about 140 pixels forward with vertical scatter, unless frozen.
            if (tick % 3 == 0) {
                if (spawnIndex < spawnList.size()) {
                    SpawnPoint upper = (SpawnPoint)spawnList.get(spawnIndex);
                    spawnIndex++;
                    if (upper != null) {
                        Player3 matchingPlayer = Player3.find((int)upper.kind, upper.id);
                        if (matchingPlayer != null) {
                            int diffX = matchingPlayer.x - posX;
                            int diffY = matchingPlayer.y - player.height / 2 - posY;
                            Projectile f1 = new Projectile();
                            // This local savedY shadows the field of the same name. It only
                            // restores posY after the launch height is jittered.
                            int savedY = posY;

                            // 발사 높이를 잠시 흔들어 투사체를 생성
                            posY += GameMath.randomOffset(15);
                            f1 = aimProjectile(diffX, diffY, f1);
                            posY = savedY;

                            // Facing 1 marks shots at real targets; only those get impact effects
                            // when they land. Level 220 keeps shots 5 ticks past their lifetime.
                            f1.facing = 1; f1.linger = 0;
                            if (level == 220) f1.linger = 5;
                            // spawnIndex is incremented before this, so consecutive shots
                            // alternate mode 0 and 1. Each shot's trail takes that value as its
                            // variant.
                            f1.mode = spawnIndex % 2;
                            effects.add(f1);
                        }
                    }
                } else if (!Game.frozen) {
                    spawnIndex++;
                    int diffX = directionSign * 140 + GameMath.randomOffset(20);
                    int diffY = GameMath.randomOffset(80);
                    Projectile f1 = new Projectile();
                    int savedY = posY;
                    posY += GameMath.randomOffset(15);
                    f1 = aimProjectile(diffX, diffY, f1);
                    posY = savedY;
                    f1.facing = 0;
                    if (level == 220) f1.linger = 5;
                    f1.mode = spawnIndex % 2;
                    effects.add(f1);
                }
            }
        }
        // The skill ends on an empty particle list. Each live projectile adds a trail particle
        // every tick below, so this also waits until the projectiles are gone and their trails
        // have aged out.
        if (tick >= duration && particles.size() == 0) {
            if (!checkTargetsGone(1)) player.shake = 0;
            requestNextAction();
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle star = (Particle)particles.get(i);
            star.age++;
            if (star.age >= anim4.frameCount) { particles.remove(star); i--; }
        }
        for (int i = 0; i < effects.size(); i++) {
            Projectile drop = (Projectile)effects.get(i);
            drop.advance();
            Particle star = new Particle(drop.x, drop.y); star.variant = drop.mode;
            particles.add(star);
            // The impact plays exactly once, on the frame equal to the lifetime. Lingering frames
            // after it do not repeat it.
            if (drop.frame == drop.lifetime && drop.facing == 1) {
                GameScreen.addEffectSimple((short)35, 0, drop.x, drop.y, facing, source);
                GameScreen.addEffectSimple((short)108, 7, drop.x, drop.y, facing, source);
            }
            if (drop.frame >= drop.lifetime + drop.linger) { effects.remove(drop); i--; }
        }
    }

    /*
     * 기능: 대상에게 4틱마다 이펙트와 타격 적용
     */
    private void updateHealEffect() {
        // Runs every fourth tick while the target exists and has positive height.
        if (target != null && target.height > 0 && tick % 4 == 0) {
            // Level 14 calls applyHit with 0 and level 44 calls it with 1; other levels only show
            // the effects.
            if (level == 14) applyHit(0, target);
            if (!checkTargetsGone(2)) {
                // Effects land up to 15 pixels to either side and up to three quarters up the
                // body. For height 60 that is 0 to 45 pixels above the feet.
                GameScreen.addEffectSimple((short)1, 0, target.x + GameMath.randomOffset(15), target.y - GameMath.randomRange(0, target.height / 4 * 3), facing, source);
                GameScreen.addEffectSimple((short)93, 2, target.x + GameMath.randomOffset(15), target.y - GameMath.randomRange(0, target.height / 4 * 3), facing, source);
            }
            if (level == 44) {
                applyHit(1, target);
                if (!checkTargetsGone(2)) GameScreen.addEffectSimple((short)1, 0, target.x + GameMath.randomOffset(15), target.y - GameMath.randomRange(0, target.height / 4 * 3), facing, source);
                int effectOff = 25;
                if (facing == 0) effectOff = -25;
                // Same source height as in updateTargetSparks: two thirds up the body, minus lift,
                // plus 10.
                if (!checkTargetsGone(1)) GameScreen.addEffectSimple((short)35, 0, player.x + effectOff, (player.y - player.lift) - ((player.height / 3) << 1) + 10, facing, source);
            }
        }
        if (tick >= duration) requestNextAction();
    }

    /*
     * 기능: 시전자를 띄운 채 두 번 베기 이펙트 연출
     */
    private void updateChargeAttack() {
        if ((tick == 4 || tick == 10) && !checkTargetsGone(1)) GameScreen.addEffect((short)30, 0, player.x, player.y - player.height / 2, 200, facing, source);
        // Lift rises 14, 28, 42, 56 over ticks 1 to 4, holds 56 for ticks 5 to 13, then falls 42,
        // 28, 14, 0 over ticks 14 to 17.
        if (tick >= 1 && tick <= 4 && !checkTargetsGone(1)) player.lift = tick * 14;
        if (tick >= 5 && tick <= 13 && !checkTargetsGone(1)) player.lift = 56;
        if (tick >= 14 && tick <= 17 && !checkTargetsGone(1)) player.lift = (17 - tick) * 14;
        // Slash effects at ticks 5 and 11, drawn at mid-body raised by the current lift so they
        // follow the airborne caster.
        if (tick == 5 || tick == 11) {
            int effectOff = 20;
            if (facing == 0) effectOff = -20;
            if (!checkTargetsGone(1)) {
                GameScreen.addEffectSimple((short)16, 0, posX, player.y - player.height / 2 - 10 - player.lift, facing, source);
                GameScreen.addEffectSimple((short)16, 1, posX + effectOff, player.y - player.height / 2 - 10 - player.lift, facing, source);
            }
        }

        // Ticks 6 and 12 add an offset and launch effect 27 toward the target. It is flipped when
        // the target is to the right.
        if (!checkTargetsGone(3) && (tick == 6 || tick == 12)) {
            applyDelayedOffset(5, 5, 10, true);
            int flipped = 0;
            if (player.x < target.x) flipped = 2;
            int effectOff = 18;
            if (facing == 0) effectOff = -18;
            GameScreen.addEffectFull((short)27, 2, player.x + effectOff, (player.y - player.lift) - player.height / 2, target.objectType, target.objectId, (byte)flipped, source);
        }
        if (tick >= duration && effects.size() == 0) {
            // Lift is cleared at the end in case the skill ended before the descent finished.
            if (!checkTargetsGone(1)) player.lift = 0;
            GameScreen.addEffectSimple((short)1, 0, targetX, targetY, facing, source);
            requestNextAction();
        }
    }

}
