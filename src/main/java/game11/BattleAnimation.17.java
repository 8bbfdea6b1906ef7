package game11;

public final class BattleAnimation extends Actor2 
{
    private int accumulatedX;
    private int auxValue;
    private Fighter target;
    private ObjectList effects;
    private ObjectList debris;

    /** Explosion on every target once the phase ends. */
    private void updateExplosion()
    {
        int x,y;
        if(step == 7)
        {
            x = this.x;
            y = this.y;
            if(facing == 0) x -= 15;
            else x += 15;
            renderer.spawnEffect((short)89,0,x,y + 20,facing,this.player2);
        }
        if(step >= 7)
        {
            animFrame = 6;
        }
        if(step >= phaseEnd)
        {
            applyAimOffset(3,5,10,false);
            for(int i = 0;i < spawnPoints.size();i++)
            {
                SpawnEntry p = (SpawnEntry)spawnPoints.get(i);
                if(p == null)
                {
                    continue;
                }
                Fighter g = Fighter.findByServerId((int)p.id,p.kind);
                if(g == null)
                {
                    continue;
                }
                x = g.posX;
                y = g.posY + 10;
                renderer.spawnEffect((short)52,0,x,y,facing,this.player2);
                x = g.posX;
                y = g.posY - g.height / 2;
                renderer.spawnEffect((short)8 ,0,x,y,facing,this.player2);
            }

            resolveHits();
            return;
        }
    }

    private int burstSpawnIdx;
    private int[][] burstTable;
    /** Burst attack A: hit on every target, then effects spawned in pairs from the table. */
    private void updateBurstA()
    {
        if(step == 1)
        {
            burstTable = (new int[][] {
                {
                    34, -30, 1
                }, {
                    67, -44, 1
                }, {
                    100, -42, 2
                }, {
                    126, -17, 1
                }
            });
        }
        // Firing at step 10 pushes phaseEnd back by 10 frames to leave flight time; if the target
        // is gone the phase end stays put.
        if(step == 10 && !targetGone(3))
        {
            final int offsetX = (targetX - x);
            // Aim 30 units above the top of the target: target height is subtracted from its foot
            // position.
            final int offsetY = (targetY - target.height - y - 30);
            aimShot(offsetX,offsetY,null);
            aimIndex = directionOf(Rand.angle(offsetX,offsetY));
            phaseEnd += 10;
        }
        if(step == phaseEnd)
        {
            applyAimOffset(5,5,10,true);
            renderer.spawnEffect((short)120,0,x,y,facing,this.player2);
            for(int i = 0;i < spawnPoints.size();i++)
            {
                SpawnEntry p = (SpawnEntry)spawnPoints.get(i);
                if(p == null)
                {
                    continue;
                }
                Fighter g = Fighter.findByServerId((int)p.id,p.kind);
                if(g == null)
                {
                    continue;
                }
                int x = g.posX + Rand.spread(10);
                int y = g.posY - g.height / 2 + Rand.spread(10);
                renderer.spawnEffect((short)93,2,x,y,facing,this.player2);
            }

            burstSpawnIdx = 0;
            subStep = 0;
            animFrame = 0;
        }
        // One table row per odd step, mirrored to both sides
        if(step > phaseEnd && step % 2 == 1)
        {
            // While the game is frozen no effects spawn but the row index still advances, so
            // timing is unchanged.
            if(!game.frozen)
            {
                for(int i = 0;i < 2;i++)
                {
                   // i = 0 places the effect at +dx, i = 1 mirrors it to -dx; the y offset is
                   // shared.
                   final int x = this.x + burstTable[burstSpawnIdx][0] * (i != 0 ? -1 : 1);
                   final int y = this.y + burstTable[burstSpawnIdx][1];
                    renderer.spawnEffect((short)120,burstTable[burstSpawnIdx][2],x,y,facing,this.player2);
                }

            }
            burstSpawnIdx++;
            // Once the index passes the last row it is not reset, so any later odd step with step
            // > phaseEnd would read beyond the table.
            if(burstSpawnIdx >= burstTable.length)
            {
                resolveHits();
            }
        }
    }

    private Shot wrapperA;
    private Shot wrapperB;
    private int angleA;
    private int angleB;
    /** Burst attack B: like A, with two extra shots aimed beside the target. */
    private void updateBurstB()
    {
        if(step == 1)
        {
            // Unlike attack A, the effect variants in the third column are rolled when the table
            // is built at step 1.
            burstTable = (new int[][] {
                {
                    40, -60, Rand.between(2,4)
                }, {
                    80, -25, Rand.between(1,3)
                }, {
                    120, -60, Rand.between(2,4)
                }, {
                    160, -25, Rand.between(2,4)
                }
            });
        }
        if(step == 10 && !targetGone(3))
        {
            final int offsetX = targetX - x;
            final int offsetY = targetY - target.height - y - 30;
            aimShot(offsetX,offsetY,null);
            aimIndex = directionOf(Rand.angle(offsetX,offsetY));
            phaseEnd += 10;
            spawnDelay = 14;
            // The side shots aim 80 units either side of the target at the same height; they are
            // advanced only while 10 < step < phaseEnd.
            wrapperA = aimShot(targetX + 80 - x,offsetY,new Shot());
            wrapperB = aimShot(targetX - 80 - x,offsetY,new Shot());
            angleA = directionOf(Rand.angle(targetX + 80 - x,offsetY));
            angleB = directionOf(Rand.angle(targetX - 80 - x,offsetY));
        }
        if(step > 10 && step < phaseEnd)
        {
            // wrapperA/B are assigned only at step 10 when the target is present; if targetGone(3)
            // was true there, these calls meet null fields.
            wrapperA.update();
            wrapperB.update();
        }
        if(step == phaseEnd)
        {
            applyAimOffset(5,5,10,true);
            renderer.spawnEffect((short)168,1,x,y,facing,this.player2);
            for(int i = 0;i < spawnPoints.size();i++)
            {
                SpawnEntry p = (SpawnEntry)spawnPoints.get(i);
                if(p == null)
                {
                    continue;
                }
                Fighter g = Fighter.findByServerId((int)p.id,p.kind);
                if(g == null)
                {
                    continue;
                }
               final int x = g.posX + Rand.spread(10);
               final int y = g.posY - g.height / 2 + Rand.spread(10);
                renderer.spawnEffect((short)93,2,x,y,facing,this.player2);
            }

            burstSpawnIdx = 0;
            subStep = 0;
            animFrame = 0;
        }
        if(step > phaseEnd && step % 2 == 1)
        {
            if(!game.frozen)
            {
                for(int i = 0;i < 2;i++)
                {
                   final int x = this.x + burstTable[burstSpawnIdx][0] * (i != 0 ? -1 : 1);
                   final int y = this.y + burstTable[burstSpawnIdx][1];
                    renderer.spawnEffect((short)168,burstTable[burstSpawnIdx][2],x,y,facing,this.player2);
                }

            }
            burstSpawnIdx++;
            if(burstSpawnIdx >= burstTable.length)
            {
                resolveHits();
            }
        }
    }

    /** Special attack whose effects depend on the attack type (67, 68, 69 or 194). */
    private void updateSpecialAttack()
    {
        int i, offsetX, offsetY;
        if(step == 10 && !targetGone(3))
        {
            offsetX = targetX - x;
            offsetY = targetY - target.height - y - 30;
            aimShot(offsetX,offsetY,null);
            aimIndex = directionOf(Rand.angle(offsetX,offsetY));
            // 0x45 and 0xC2 skip the launch effect here and spawn their own side effects once the
            // phase ends.
            if (attackType != 0x45 && attackType != 0xC2)
            {
                renderer.spawnEffect((short)5,0,x,y,facing,this.player2);
            }
            phaseEnd += 10;
        }
        // Everything below runs every frame once step reaches phaseEnd, until resolveHits ends the
        // animation.
        if(step < phaseEnd)
        {
            return;
        }
        int x,y;
        int v = 0;  // variant of the central effect
        if (attackType == 0x44)
        {
            v = 1;
        }
        else if (attackType == 0x45)
        {
            applyAimOffset(5,5,10,true);
            v = 2;
            x = this.x;
            y = this.y;
            // x -= 30 - spread is x - 30 + spread: the effect lands about 30 left and 30 up,
            // jittered by the spread.
            x -= 30 - Rand.spread(10);
            y -= 30 - Rand.spread(10);
            renderer.spawnEffect((short)48,0,x,y,facing,this.player2);
            x = this.x;
            y = this.y;
            x += 30 + Rand.spread(10);
            y -= 30 - Rand.spread(10);
            renderer.spawnEffect((short)48,0,x,y,facing,this.player2);
        }
        else if (attackType == 0xC2)
        {
            applyAimOffset(5,5,10,true);
            v = 2;
            x = this.x;
            y = this.y;
            x -= 30 - Rand.spread(10);
            y -= 30 - Rand.spread(10);
            renderer.spawnEffect((short)120,0,x,y,facing,this.player2);
            x = this.x;
            y = this.y;
            x += 30 + Rand.spread(10);
            y -= 30 - Rand.spread(10);
            renderer.spawnEffect((short)120,0,x,y,facing,this.player2);
            x = this.x;
            y = this.y;
            x -= 60 - Rand.spread(10);
            // y -= 0 - spread reduces to y + spread: the outer pair stays at the attacker's
            // height, 60 units to each side.
            y -= 0 - Rand.spread(10);
            renderer.spawnEffect((short)120,0,x,y,facing,this.player2);
            x = this.x;
            y = this.y;
            x += 60 + Rand.spread(10);
            y -= 0 - Rand.spread(10);
            renderer.spawnEffect((short)120,0,x,y,facing,this.player2);
        }
        x = this.x;
        y = this.y;
        renderer.spawnEffect((short)48,v,x,y,facing,this.player2);
        for(i = 0;i < spawnPoints.size();i++)
        {
            SpawnEntry p = (SpawnEntry)spawnPoints.get(i);
            if(p == null)
            {
                continue;
            }
            Fighter g = Fighter.findByServerId((int)p.id,p.kind);
            if(g == null)
            {
                continue;
            }
            if (attackType == 0x43)
            {
                hitTarget(0,g);
                x = g.posX;
                y = g.posY - g.height / 2;
                renderer.spawnEffect((short)1,0,x,y,facing,this.player2);
            }
            else if (attackType == 0x44)
            {
                hitTarget(1,g);
                x = g.posX;
                y = g.posY - g.height / 2;
                x += Rand.spread(10);
                y += Rand.spread(10);
                renderer.spawnEffect((short)1,0,x,y,facing,this.player2);
                x = g.posX;
                y = g.posY - g.height / 2;
                x += Rand.spread(10);
                y += Rand.spread(10);
                renderer.spawnEffect((short)1,0,x,y,facing,this.player2);
            }
            else if (attackType == 0x45)
            {
                // For 0x45 only the first spawn entry takes the hit; every other target gets
                // effect 49 aimed from the attacker using its server id and variant.
                if(i == 0)
                {
                    hitTarget(2,g);
                }
                else
                {
                    x = this.x;
                    y = this.y;
                    renderer.spawnEffect((short)49,0,x, y, g.serverId, g.variant, facing,this.player2);
                }
            }
            x = g.posX;
            y = g.posY - g.height / 2;
            x += Rand.spread(10);
            y += Rand.spread(10);
            renderer.spawnEffect((short)93,2,x,y,facing,this.player2);
        }

        resolveHits();
    }

    /** Attacker jumps to the target, strikes twice and returns. */
    private void updateEntrance()
    {
        int x,y;
        // Ends early if the target vanished; hidden is cleared only when the target is still
        // present.
        if(step >= phaseEnd || targetGone(1))
        {
            if(!targetGone(1))
            {
                player.hidden = false;
            }

            resolveHits();
            return;
        }
        // Attacker is hidden while moving there (steps 3-11) and back (26-30)
        if(step >= 3 && step <= 2 + 9 || step >= 2 + 24 && step <= 2 + 28)
        {
            player.hidden = true;
        }
        else
        {
            player.hidden = false;
        }
        if(step == 8)
        {
            // Stand 20 units beside the target, on the side set by facing (-20 when facing is 2).
            x = 20;
            if(facing == 2)
            {
                x = -20;
            }
            player.posX = targetX + x;
            player.posY = targetY;
        }
        if(step == 12)
        {
            x = targetX;
            y = targetY - 5;
            x += Rand.spread(10);
            y += Rand.spread(10);
            renderer.spawnEffect((short)1,0,x,y,facing,this.player2);
        }
        if(step == 20)
        {
            x = targetX;
            y = targetY - 5;
            x += Rand.spread(10);
            y += Rand.spread(10);
            renderer.spawnEffect((short)1,0,x,y,facing,this.player2);
            hitTarget(0,target);
        }
        // Return to the stored start position at step 30, inside the second hidden window so the
        // jump back is not seen.
        if(step == 30)
        {
            player.posX = this.x;
            player.posY = this.y;
        }
    }

    /** Two hits on the target. */
    private void updateStrafe()
    {
        int x,y;
        if(step == 2)
        {
            x = targetX;
            y = targetY;
            x += Rand.spread(10);
            y += Rand.spread(10);
            renderer.spawnEffect((short)1,0,x,y,facing,this.player2);
            hitTarget(0,target);
        }
        if(step == 6)
        {
            x = targetX;
            y = targetY;
            x += Rand.spread(10);
            y += Rand.spread(10);
            renderer.spawnEffect((short)1,0,x,y,facing,this.player2);
            hitTarget(0,target);
        }
        if(step >= phaseEnd)
        {
            resolveHits();
        }
    }

    /** A shot flies to the target and a second one flies back. */
    private void updateBulletStream()
    {
        int offsetX, offsetY;
        if(step == 2)
        {
            if(!targetGone(1))
            {
                if(player.soundPlayer != null)
                {
                    player.soundPlayer.setState((byte)1);
                }
            }
            Shot shot2 = new Shot();
            offsetX = targetX - x;
            offsetY = targetY - y;
            shot2.facing = facing;
            shot2.kind = 1;
            aimShot(offsetX,offsetY,shot2);
            effects.add(shot2);
        }
        for(int i = 0;i < effects.size();i++)
        {
            Shot p = (Shot)effects.get(i);
            p.update();
            int life = p.age;
            if(life >= p.lifetime)
            {
                // Only kind 1 spawns a return shot; the return shot has kind 2, so it is removed
                // on arrival without chaining further.
                if(p.kind == 1) // first shot arrived: send the return shot
                {
                    Shot shot2 = new Shot();
                    renderer.spawnEffect((short)1,0,targetX,targetY,facing,this.player2);
                    hitTarget(1,target);
                    // swap start and target
                    int a = x;
                    int b = y;
                    x = targetX;
                    y = targetY;
                    targetX = a;
                    targetY = b;
                    offsetX = targetX - x;
                    offsetY = targetY - y;
                    shot2.facing = facing;
                    shot2.kind = 2;
                    aimShot(offsetX,offsetY,shot2);
                    effects.add(shot2);
                }

                effects.remove(p);
                // Removing the shot shifts later entries down by one, so the index is decremented
                // to visit the shot now at this position.
                i--;
            }
        }

        // Resolution waits for both the phase end and an empty effect list, so a return shot still
        // in flight delays the end.
        if(step >= phaseEnd && effects.size() == 0)
        {
            if(!targetGone(1))
            {
                if(player.soundPlayer != null)
                {
                    player.soundPlayer.setState((byte)0);
                }
            }

            resolveHits();
        }
    }

    /** A horizontal shot, then the targets are hit one by one. */
    private void updateSweep()
    {
        int x,y;
        if(step == 18)
        {
            x = savedX2;
            // savedX2/savedY2 come from updateRadialShot's step 2; if that never ran in this
            // animation they keep earlier values.
            y = savedY2;
            renderer.spawnEffect((short)30,0,x,y,300,facing,this.player2);
        }
        if(step == 28)
        {
            applyAimOffset(2,6,10,false);
            Shot shot2 = new Shot();
            // The shot travels 260 units horizontally, left unless facing is 2, and is then pinned
            // to savedY2.
            int actor7 = -260;
            if(facing == 2)
            {
                actor7 = 260;
            }
            shot2 = aimShot(actor7,0,shot2);
            shot2.y = savedY2;
            effects.add(shot2);
        }

        // The check runs before this frame's shots are updated, so resolution can come one frame
        // after the last shot is removed.
        if(step >= phaseEnd && effects.size() == 0)
        {
            resolveHits();
        }

        for(int i = 0;i < effects.size();i++)
        {
            Shot shot2 = (Shot)effects.get(i);
            shot2.update();
            int life;
            life = shot2.age;
            if(life >= shot2.lifetime)
            {
                effects.remove(shot2);
                i--;
            }
        }


        // One target is hit on each even step after 28; burstSpawnIdx is shared with the burst
        // attacks and this method does not reset it.
        if(step > 28 && step % 2 == 0 && burstSpawnIdx < spawnPoints.size())
        {
            SpawnEntry p = (SpawnEntry)spawnPoints.get(burstSpawnIdx);
            burstSpawnIdx++;
            if(p != null)
            {
                Fighter g = Fighter.findByServerId((int)p.id,p.kind);
                if(g != null)
                {
                    hitTarget(1,g);

                    x = g.posX;
                    y = g.posY - g.height / 2;
                    renderer.spawnEffect((short)48,1,x,y,facing,this.player2);
                }
            }
        }

    }

    /** One shot at every target; an effect where each one lands. */
    private void updateCircleShot()
    {
        int x,y;

        for(int i = 0;i < effects.size();i++)
        {
            Shot shot2;
            shot2 = (Shot)effects.get(i);
            shot2.update();
            int life;
            life = shot2.age;
            if(life >= shot2.lifetime)
            {
                // aimTarget is read even if that fighter has since left the battle; only a live
                // reference is kept, not a fresh lookup.
                x = shot2.aimTarget.posX;
                x += Rand.spread(5);
                y = shot2.aimTarget.posY - shot2.aimTarget.height / 2;
                y += Rand.spread(5);
                renderer.spawnEffect((short)1,0,x,y,facing,this.player2);

                effects.remove(shot2);
                i--;
            }
        }


        if(step == 2)
        {
            for(int i = 0;i < spawnPoints.size();i++)
            {
                        SpawnEntry p = (SpawnEntry)spawnPoints.get(i);
                        if(p == null)
                        {
                            continue;
                        }
                        Fighter g = Fighter.findByServerId((int)p.id,p.kind);
                        if(g == null)
                        {
                            continue;
                        }
                        Shot shot2 = new Shot();
                       final int offsetX = g.posX - this.x;
                       final int offsetY = g.posY - g.height / 2 - this.y;
                        shot2 = aimShot(offsetX,offsetY,shot2);
                        shot2.aimTarget = g;
                        // kind is 0 or 1 at random, chosen per shot.
                        shot2.kind = Rand.below(2);
                        effects.add(shot2);
                    }

        }

        if(step >= phaseEnd && effects.size() == 0)
        {
            resolveHits();
        }
    }

    /** Four pairs of effects moving outward from the attacker. */
    private void updateFanShot()
    {
        int x,y;
        if(step == 18)
        {
            if(facing == 2) x = this.x + 45;
            else x = this.x + (-45);
            y = this.y + 12;
            renderer.spawnEffect((short)57,0,x,y,facing,this.player2);
        }

        if(step > 18 && step < 28 && step % 2 == 1)
        {
            // For steps 19, 21, 23, 25, 27: (step-18)/2 is 0..4, so the offset is -70, -100, -130,
            // -160, -190 (positive when facing is 2).
            int offsetX = -40 - (((step - 18) / 2) + 1) * 30;
            final int offsetY = 30;
            if(facing == 2) offsetX = 40 + (((step - 18) / 2) + 1) * 30;

            x = this.x;
            y = this.y;
            x += (offsetX);
            y += (offsetY);
            renderer.spawnEffect((short)58,0,x,y,facing,this.player2);

            x = this.x;
            y = this.y;
            x += (offsetX);
            y += (offsetY);
            renderer.spawnEffect((short)59,0,x,y,facing,this.player2);

            applyAimOffset(2,5,10,false);
        }
        if(step >= phaseEnd)
        {
            resolveHits();
        }
    }

    /** A shot to the target that splits into shots at every target where it lands. */
    private void updateHomingShot()
    {
        int offsetX, offsetY;
        if(step == 2)
        {
            // savedX2 is added here, but updateRadialShot is the only method shown that writes
            // savedX2.
            accumulatedX += savedX2;
        }
        if(step == 10 && !targetGone(2))
        {
            applyAimOffset(3,5,10,false);
            Shot shot2 = new Shot();
            offsetX = target.posX - x;
            offsetY = target.posY - target.height / 2 - y;
            shot2 = aimShot(offsetX,offsetY,shot2);
            renderer.spawnEffect((short)12,1,x,y,facing,this.player2);
            effects.add(shot2);
        }

        for(int i = 0;i < effects.size();i++)
        {
            Shot shot2 = (Shot)effects.get(i);
            shot2.update();

            if(shot2.age >= shot2.lifetime)
            {
                // the split starts where the shot landed
                x = shot2.x;
                y = shot2.y;

                for(int i2 = 0;i2 < spawnPoints.size();i2++)
                {
                    SpawnEntry p = (SpawnEntry)spawnPoints.get(i2);
                    if(p == null)
                    {
                        continue;
                    }
                    Fighter g = Fighter.findByServerId((int)p.id,p.kind);
                    if(g == null)
                    {
                        continue;
                    }
                        spawnDelay = 8 + Rand.below(5);
                        Shot shot3 = new Shot();
                       final int offsetX2 = g.posX - x;
                       final int offsetY2 = g.posY - g.height / 2 - y;
                        shot3 = aimShot(offsetX2,offsetY2,shot3);
                        shot3.aimTarget = g;
                        debris.add(shot3);

                }

                renderer.spawnEffect((short)57,0,x,y,facing,this.player2);

                // extra shots without a target
                if(debris.size() < 8)
                for(int i2 = 0;i2 < 8 - effects.size();i2++)
                    {
                        spawnDelay = 8 + Rand.below(5);
                        Shot shot3 = new Shot();
                       final int offsetX2 = Rand.spread(120);
                       final int offsetY2 = Rand.spread(50);
                        shot3 = aimShot(offsetX2,offsetY2,shot3);
                        debris.add(shot3);                    }

                effects.remove(shot2);
                i--;
            }
        }

        for(int i = 0;i < debris.size();i++)
        {
            Shot shot2 = (Shot)debris.get(i);
            shot2.update();

            // The hit fires only on the exact frame age equals lifetime, so it happens once even
            // though the shot stays in the list for eight more frames.
            if(shot2.age == shot2.lifetime)
            {
                if(shot2.aimTarget != null)
                {
                    renderer.spawnEffect((short)1,0,shot2.x + Rand.spread(5),shot2.y + Rand.spread(5),facing,this.player2);
                    hitTarget(0,shot2.aimTarget);

                }
            }

            // The shot stays alive eight frames past its lifetime, and resolution waits until all
            // debris is gone.
            if(shot2.age > shot2.lifetime + 8)
            {
                debris.remove(shot2);
                i--;
            }
        }


        if(step >= phaseEnd && debris.size() == 0 && effects.size() == 0)
        {
            resolveHits();
        }
    }


    private int savedY2;
    private int savedX2;

    /** Two shots at every target from scattered start points, filled up with untargeted shots. */
    private void updateRadialShot()
    {
        int offsetX, offsetY;
        int aimTarget;
        if(step == 2)
        {
            // x is shifted by the saved offset and the result becomes the anchor; each shot start
            // below is jittered from it and then reset to it, so jitter never accumulates across
            // shots.
            x += savedX2;
            savedX2 = x;
            savedY2 = y;
        }
        if(step == 10)
        {
            for(int i2 = 0;i2 < spawnPoints.size();i2++)
            {
                SpawnEntry p = (SpawnEntry)spawnPoints.get(i2);
                if(p == null)
                {
                    continue;
                }
                Fighter g = Fighter.findByServerId((int)p.id,p.kind);
                if(g == null)
                {
                    continue;
                }
                for(int i = 0;i < 2;i++)
                {
                    Shot shot2 = new Shot();
                    if(facing == 0) x += Rand.below( 10);
                    else x -= Rand.below(10);
                    y += Rand.spread(25);
                    offsetX = g.posX - x;
                    offsetY = g.posY - g.height / 2 - y;
                    shot2 = aimShot(offsetX,offsetY,shot2);
                    aimTarget = directionOf(Rand.angle(offsetX,offsetY));
                    shot2.kind = aimTarget;
                    renderer.spawnEffect((short)3,0,x,y,facing,this.player2);
                    // Only the first of the two shots per target carries aimTarget, so each target
                    // takes one hit; the second is visual only.
                    if(i == 0) shot2.aimTarget = g;
                    effects.add(shot2);
                    // Restoring the anchor after every shot keeps each start within the random
                    // spread of savedX2/savedY2.
                    x = savedX2;
                    y = savedY2;
                }

            }

            // Filler shots top the list up toward eight, but the loop bound shrinks as shots are
            // added, so fewer than the gap are created; with no targets the effects list reaches
            // only four.
            if(effects.size() < 8)
            for(int i = 0;i < 8 - effects.size();i++)
            {
                Shot shot2 = new Shot();
                if(facing == 0) x += Rand.below( 10);
                else x -= Rand.below(10);
                y += Rand.spread(25);
                // Filler shots fly 90 to 150 units sideways, turned to negative x when facing is
                // 0.
                offsetX = 120 + Rand.spread(30);
                offsetY = Rand.spread(50);
                if(facing == 0) offsetX = -offsetX;
                shot2 = aimShot(offsetX,offsetY,shot2);
                aimTarget = directionOf(Rand.angle(offsetX,offsetY));
                shot2.kind = aimTarget;
                renderer.spawnEffect((short)3,0,x,y,facing,this.player2);
                effects.add(shot2);
                x = savedX2;
                y = savedY2;
            }

        }

        for(int i = 0;i < effects.size();i++)
        {
            Shot shot2 = (Shot)effects.get(i);
            shot2.update();

            // As in the homing shot, the hit fires on the single frame age equals lifetime;
            // removal waits ten more frames.
            if(shot2.age == shot2.lifetime)
            {
                if(shot2.aimTarget != null)
                {
                    renderer.spawnEffect((short)1,0,shot2.x + Rand.spread(5),shot2.y + Rand.spread(5),facing,this.player2);
                    hitTarget(0,shot2.aimTarget);
                }
            }

            if(shot2.age > shot2.lifetime + 10)
            {
                effects.remove(shot2);
                i--;
            }
        }


        if(step >= phaseEnd && effects.size() == 0)
        {
            resolveHits();
        }

    }

    /** Attacker shakes, then flickers around the target with repeated hits, then returns. */
    private void updateDiveAttack()
    {
        int offsetX, offsetY;
        int aimTarget;
        // If the target disappears, resolveHits is called, but the method goes on running the rest
        // of this frame.
        if(step >= phaseEnd && effects.size() == 0 || targetGone(1))
        {
            if(!targetGone(1))
            {
                player.hidden = false;
            }

            resolveHits();
        }
        if(step <= 8)
        {
            // Steps 0-8 shake the attacker 3 units either side of x as a wind-up.
            if(step == 0 || step == 4) player.posX = x + 3;
            if(step == 2 || step == 8) player.posX = x - 3;
        }
        else if(step < phaseEnd)
        {
            if(step == 10)
            {
                offsetX = Rand.spread(30);
                offsetY = Rand.spread(30);
                spawnHitEffect(0,targetX + offsetX,targetY - 10 + offsetY,Rand.between( 2,5));
                hitTarget(0,target);
            }
            else
            if((step % 4) == 0)
            {
                aimTarget = Rand.below(4);
                offsetX = Rand.spread(30);
                offsetY = Rand.spread(30);
                spawnHitEffect(aimTarget,targetX + offsetX,targetY - 10 + offsetY, Rand.between(2,5));
                hitTarget(0,target);
            }
            // Flicker: a hidden attacker reappears with chance 1 in 5; a visible one hides with
            // chance 1 in 3 and jumps within 30 units of the target.
            if(player.hidden)
            {
                if(Rand.below(5) == 0)
                {
                    player.hidden = false;
                }
            }
            else
            {
                if(Rand.below(3) == 0)
                {
                    player.hidden = true;
                    offsetX = Rand.spread(30);
                    offsetY = Rand.spread(30);
                    player.posX = targetX + offsetX;
                    player.posY = targetY + offsetY;
                }
            }

            if(Rand.below(5) == 0)
            {
                Particle shot2 = new Particle();
                shot2.x = targetX + Rand.spread(30);
                shot2.y = targetY + Rand.spread(30);
                shot2.style = 4;
                shot2.maxAge = 3;
                shot2.variant = (Rand.below(2) == 0) ? 0 : 2;
                effects.add(shot2);

                applyAimOffset(3,5,10,false);
            }
        }
        if(step == phaseEnd - 2)
        {
            Particle shot2 = new Particle();
            shot2.x = savedX2;
            shot2.y = savedY2;
            shot2.style = 4;
            shot2.maxAge = 2;
            shot2.variant = facing;
            effects.add(shot2);
        }

        // Back at the start; this relies on savedX2/savedY2 holding the attacker's position.
        if(step == phaseEnd)
        {
            // back at the start position
            player.hidden = false;
            player.posX = savedX2;
            player.posY = savedY2;

        }


        for(int i = 0;i < effects.size();i++)
        {
            Particle shot2 = (Particle)effects.get(i);

            shot2.update();
            int life = shot2.age;
            if(life >= shot2.maxAge)
            {
                effects.remove(shot2);
                i--;
            }
        }


    }

    /** Hit effects: a row of particles in one of four styles. */
    private void spawnHitEffect(int style,int _targetX,int _targetY,int range)
    {
        int i;
        int j,stc,x,y;

        if(style == 0)        // horizontal
        for(j = 0;j < range;j++)
        {
            Particle shot2 = new Particle();
            y = _targetY + 0;
            i = j * 7;
            if(facing == 2) x = _targetX + i;
            else x = _targetX - i;
            shot2.y = y;
            shot2.x = x;
            shot2.vx = -7;
            shot2.style = 2;
            shot2.maxAge = 5;
            shot2.variant = (Rand.below(2) == 0) ? 0 : 2;
            effects.add(shot2);
        }
        else if(style == 1)  // vertical
        for(j = 0;j < range;j++)
        {
            Particle shot2 = new Particle();
            stc = 7;
            x = _targetX + 0;
            y = _targetY + j * stc;
            shot2.x = x;
            shot2.y = y;
            shot2.vy = -5;
            shot2.style = 3;
            shot2.maxAge = 5;
            shot2.variant = (Rand.below(2) == 0) ? 0 : 2;
            effects.add(shot2);
        }
        else if(style == 2)
        for(j = 0;j < range;j++)
        {
            Particle shot2 = new Particle();
            stc = 7;
            x = _targetX + 0;
            y = _targetY + j * stc;
            shot2.x = x;
            shot2.y = y;
            shot2.vy = -3;
            if(facing == 0)
            {
                shot2.vy = 3;
            }
            shot2.style = 0;
            shot2.maxAge = 4;
            shot2.variant = (Rand.below(2) == 0) ? 0 : 2;
            effects.add(shot2);
        }
        else if(style == 3)
        for(j = 0;j < range;j++)
        {
            Particle shot2 = new Particle();
            stc = 7;
            x = _targetX + 0;
            y = _targetY + j * stc;
            shot2.x = x;
            shot2.y = y;
            shot2.vy = -3;
            if(facing == 0)
            {
                shot2.vy = 3;
            }
            shot2.style = 1;
            shot2.maxAge = 4;
            shot2.variant = (Rand.below(2) == 0) ? 0 : 2;
            effects.add(shot2);
        }
    }

    /** Attacker moves next to the target and lifts it up with two hits. */
    private void updateCharge3()
    {
        int offsetX, offsetY;
        int i,j;
        if(step == 2)
        {
            offsetX = 14;
            if(facing == 2) offsetX = -14;
            x = offsetX + targetX;
            y = targetY - player.height / 2;
            player.posX = x;
            player.posY = targetY;
        }

        if(step == 4)
        {
            player.hidden = false;
        }

        if(step == 5)
        {
            offsetX = -14;
            if(facing == 2) offsetX =  14;
            x = offsetX + x;
            for(j = 0;j < 3;j++)
            {
                Particle shot2 = new Particle();
                int stc = 7;
                i = j * stc;
                shot2.y = y;
                if(facing == 2) shot2.x = x + i;
                else shot2.x = x - i;
                shot2.vx = -10;
                shot2.style = 2;
                shot2.maxAge = 5;
                effects.add(shot2);
            }
        }

        // both rise, then hold while the attacker moves back
        if(step > 5)
        {
            // Steps 6-10 rise 10 per step for the attacker (up to 40) and 12 for the target (up to
            // 48); steps 11-14 hold at 50/60 while the attacker slides back 5 per frame.
            if(step < 6 + 5)
            {
                player.bobOffset = 10 * (step - 6);
                target.bobOffset = 12 * (step - 6);
            }
            else if(step < 6 + 9)
            {
                player.bobOffset = 50;
                target.bobOffset = 60;
                player.velX = -5;
                if(facing == 0) player.velX = 5;
            }
        }

        if(step == 8)
        {
            hitTarget(0,target);
        }

        for(int i2 = 0;i2 < effects.size();i2++)
        {
            Particle shot2 = (Particle)effects.get(i2);

            shot2.update();
            int life = shot2.age;
            if(life >= shot2.maxAge)
            {
                effects.remove(shot2);
                i2--;
            }
        }

        if(step == 8 + 5)
        {
            hitTarget(1,target);
            for(j = 0;j < 3;j++)
            {
                Particle shot2 = new Particle();
                int stc = 7;
                // Particles start at the raised height: bobOffset is 50 by step 13.
                shot2.y = y - player.bobOffset + j * stc;
                shot2.x = x;
                shot2.vy = -3;
                if(facing == 0)
                {
                    shot2.vy = 3;
                }
                shot2.style = 0;
                shot2.maxAge = 4;
                effects.add(shot2);
            }
        }
        // The bob offset is cleared only here; the target's bobOffset is left at 60.
        if(step >= phaseEnd && effects.size() == 0)
        {
            applyAimOffset(3,5,10,false);
            player.bobOffset = 0;
            resolveHits();
        }
    }
}
