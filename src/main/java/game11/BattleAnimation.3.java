package game11;

public final class BattleAnimation extends Entity {
    private int[][] frameTable;
    private Fighter target;
    private ObjectList effects;
    private ObjectList debris;
    private int savedX2;
    private int cellSize;
    private int bitmask;
    private int angle;

    private void initAngle() {
        // random(4) picks one of four axis-aligned directions. A result outside 0..3 would leave
        // angle at its previous value.
        switch (RandomUtil.random(4)) {
            case 0:
                angle = 90;
                break;
            case 1:
                angle = 270;
                break;
            case 2:
                angle = 180;
                break;
            case 3:
                angle = 0;
                break;
        }
        // scale has to be set before the two products below, because they read it.
        scale = 4096;
        offsetX = 0;
        offsetY = 0;
        spin = 0;
        //随机方向的定点分量(右移10位)
        cellSize = scale * RandomUtil.cos(angle) >> 10;
        bitmask = scale * RandomUtil.sin(angle) >> 10;
    }

    private void layoutEntries() {
        sprite = new Sprite(100, 15, 20);
        lifetime = 20;
        baseY = owner.posY - 55;
        if (owner.kindId == 58) {
            sprite = new Sprite(366, 15, 20);
            baseY = owner.posY - 80;
        }
        for (int i = 0; i < spawns.size(); i++) {
            SpawnEntry entry = (SpawnEntry) spawns.get(i);
            if (entry != null) {
                // Entries whose fighter can't be found get no shot, so effects can end up shorter
                // than spawns.
                Fighter target = Fighter.findByServerId((int) entry.serverId, entry.type);
                if (target != null) {
                    int px = target.posX;

                    Shot shot = new Shot(baseX, baseY);
                    // The aim point is the middle of the target's body, so the height is halved
                    // and subtracted from posY. The delta passed in and the absolute coordinates
                    // given after it must describe the same point.
                    placeShot(px - baseX, target.posY - target.bodyHeight / 2 - baseY, shot, baseX, baseY, target.posX, target.posY - target.bodyHeight / 2);
                    shot.facing = 0;
                    // Facing stays 0 unless the target is strictly to the right. A target at the
                    // same x keeps facing 0.
                    if (target.posX > baseX) {
                        shot.facing = 2;
                    }
                    effects.add(shot);
                }
            }
        }
    }

    private void initSmallSprites() {
        sprite = new Sprite(356, 40, 80);
        altSprite = new Sprite(183, 20, 54);
        targetY = target.posY;
        phase = 22;
    }

    private void initLargeSprites() {
        phase = 20;
        baseY = owner.posY;
        sprite = new Sprite(200, 54, 70, 40, 52);
        owner.busyFlag = true;
        if (typeId == 235) {
            lifetime = 120;
            altSprite = new Sprite(118, 62, 64);
        }
    }

    private void initOffsets() {
        sprite = new Sprite(183, 20, 54);
        altSprite = new Sprite(330, 46, 49);
        frameTable = new int[][]{{-5, -15}, {5, 15}, {15, -5}, {-15, 5}, {-10, -10}, {10, 10}};
        baseY = owner.posY;
        phase = 18;
        lifetime = 24;
        if (typeId == 301) {
            // savedX2 must be set before the two debris shots, since both take their horizontal
            // offset from it.
            savedX2 = baseX + 30 * dir;
            overlay = new Sprite(ResourceLoader.loadImage("/eff/g_dan2.png"), 4);
            // The two debris shots start from three quarters and one half of the owner's height.
            // Integer division truncates first, so a height of 10 gives 7 and 5.
            Shot child = placeShot(savedX2 - baseX, 0, new Shot(), baseX, baseY - owner.bodyHeight / 4 * 3, targetX, targetY);
            debris.add(child);
            child = placeShot(savedX2 - baseX, 0, new Shot(), baseX, baseY - owner.bodyHeight / 2, targetX, targetY);
            debris.add(child);
        }
    }

    private void initEffects() {
        sprite = new Sprite(118, 62, 64);
        if (typeId == 244) {
            altSprite = new Sprite(138, 62, 64);
        }
        phase = 30;
        screen.spawnEffect((short) 30, 0, baseX + 10, owner.posY - owner.bodyHeight / 2, 600, team, sourceUnit);
        screen.spawnEffect((short) 30, 0, baseX - 10, owner.posY - owner.bodyHeight / 2, 600, team, sourceUnit);
        baseY = owner.posY;
    }

    private void initBossSprites() {
        sprite = new Sprite(310, 73, 59);
        altSprite = new Sprite(311, 149, 179);
        screen.spawnEffect((short) 30, 0, baseX + 10, owner.posY - owner.bodyHeight / 2, 400, team, sourceUnit);
        screen.spawnEffect((short) 30, 0, baseX - 10, owner.posY - owner.bodyHeight / 2, 400, team, sourceUnit);
        phase = 50;
        // The local player's copy runs 20 phases longer than the copy seen for other fighters.
        if (owner == screen.localPlayer) {
            phase = 70;
        }
    }

    private void initBonusLayout() {
        sprite = new Sprite(274, 23, 74, 3);
        variant = 0;
        offsetX = dir * 12;
        // The original x is kept here because baseX is moved back by 24 units against dir right
        // after the effect is spawned.
        savedX2 = baseX;
        screen.spawnEffect((short) 30, 0, baseX + dir * 20, owner.posY - owner.bodyHeight / 2, 400, team, sourceUnit);
        baseX = savedX2 - dir * 24;
        phase = 20;
        if (owner.buffs != null) {
            for (int i = 0; i < owner.buffs.size(); i++) {
                BuffEffect bf = (BuffEffect) owner.buffs.get(i);
                // Only the first buff with type 2040 counts, and it switches to variant 1 with its
                // own sprite and layout. Any element in buffs must be a BuffEffect or the cast
                // fails.
                if (bf.typeId == 2040) {
                    altSprite = new Sprite(273, 24, 24, 4);
                    variant = 1;
                    break;
                }
            }
        }
        if (variant == 0) {
            // The layout is indexed per step. Slots that are never assigned stay 0, and variant 0
            // has 23 slots while variant 1 has 20.
            layout = new int[23];
            layout[0] = 1;
            layout[2] = 1;
            layout[4] = 1;
            layout[7] = 1;
            layout[8] = 1;
            layout[9] = 2;
            layout[10] = 2;
            layout[11] = 2;
            layout[12] = 2;
            layout[13] = 2;
            layout[14] = 2;
            layout[15] = 2;
            layout[16] = 2;
            layout[17] = 2;
            layout[18] = 2;
            layout[19] = 2;
            layout[20] = 2;
            layout[21] = 2;
            layout[22] = 2;
        } else {
            layout = new int[20];
            layout[0] = 1;
            layout[2] = 1;
            layout[4] = 1;
            layout[7] = 1;
            layout[8] = 2;
            layout[9] = 2;
            layout[10] = 3;
            layout[11] = 3;
            layout[12] = 4;
            layout[13] = 4;
            layout[14] = 4;
            layout[15] = 4;
            layout[16] = 4;
            layout[17] = 4;
            layout[18] = 4;
            layout[19] = 4;
        }
        if (typeId == 242) {
            screen.spawnEffect((short) 147, (byte) variant, baseX + dir * 120, owner.posY - owner.bodyHeight / 2, 400, team, sourceUnit);
        }
    }

    private void initTimedSprites() {
        sprite = new Sprite(100, 15, 20);
        lifetime = 20;
        baseY = owner.posY - 55;
        placeAt(targetX - baseX, targetY - baseY, null);
    }

    private void initPointSprites() {
        sprite = new Sprite(118, 62, 64, 47, 48);
        // This reads target directly, so target must be set before the call. The same holds for
        // initSmallSprites.
        targetY = target.posY + 5;
        mode = 2;
        phase = 8;
    }

    private void initRingSprites() {
        lifetime = 16;
        sprite = new Sprite(213, 15, 15);
        placeAt(targetX - baseX, targetY - baseY, null);
    }
}
