/*
 * Runs a set of scripted battle sequences, one private routine per sequence, each meant to be
 * called once per tick and branching on the inherited tick counter to spawn shots, effects and
 * hits at fixed moments. The routines share two lists, effects and particles, and the type of
 * object in effects depends on which routine filled it, so a list has to be drained by the same
 * routine that fills it. Spawn points are resolved to actors through Player3.findActor, and damage
 * goes through applyHit. Several routines change Player's canShoot, locked and gap flags partway
 * through and restore them later, but only when checkTargetsGone reports false. Every routine
 * calls finishLevel once tick reaches duration, though some wait until their lists are empty.
 */
package game5;

// Battle screen: per-tick update routines for the timed attack and effect sequences. Each routine
// advances its projectiles and particles and ends the sequence once its duration has run out.
public final class BattleScreen extends ActorBase
{
    /**
     * Cursor into spawnPoints shared by updateShooterBurst and updateSpreadShot; as a field it
     * keeps its value between ticks, so each firing tick resumes at the next spawn point instead
     * of starting over.
     */
    private int spawnIndex;
    /**
     * Main target used for aiming, placement and hits in several routines; updateSmokeEffects is
     * the only routine that checks it for null before use.
     */
    private Player3 target;
    /**
     * Holds Projectile objects in the two wave routines, spawnSweepShots, updatePlayerAttack and
     * updateLaserPhase, but Particle objects in updateBombing, updateSmokeEffects,
     * updateExplosionSequence and updateSpreadShot; each routine casts elements to the type it
     * adds.
     */
    private ObjectList effects;
    /**
     * Short-lived trail and spark particles; every routine that reads this list casts its elements
     * to Particle.
     */
    private ObjectList particles;
    private int counter;
    
    /**
     * Volley sequence: rising sparks from the origin for the first five ticks, shooting and then
     * movement disabled at ticks 8 and 10, volleys from a randomised point above the origin at
     * each actor, and input restored at tick 26. Each shot drops a trail and, on reaching its
     * limit, triggers a delayed offset, a screen shake and three impact effects.
     */
    private void spawnWaveOne()
    {
        for (int i=0;i<particles.size();i++)
        {
            Particle p=(Particle)particles.get(i);
            p.update();
            if (p.age>=p.life)
            {
                particles.remove(p);
                // Removing an element shifts the later ones down one slot, so i is stepped back to
                // revisit the same index; with three particles and index 1 removed, the old index
                // 2 moves to 1 and is still updated this tick.
                i--;
            }
        }
        
        for (int i=0;i<effects.size();i++)
        {
            Projectile b=(Projectile)effects.get(i);
            b.update();
            
            // When stage is 234 and Game.frozen is false, each projectile adds an extra 3-tick
            // particle with frame 1 on top of the normal rising trail below.
            if (stage==234&&!Game.frozen)
            {
                Particle p=new Particle();
                
                p.x=b.x;
                p.y=b.y;
                
                p.life=3;
                p.frame=1;
                particles.add(p);
            }
            
            // Every live projectile drops one trail particle per tick, with upward speed and life
            // drawn from MathUtil.between.
            Particle p=new Particle();
            
            p.x=b.x;
            p.y=b.y;
            p.vx=0;
            p.vy=-MathUtil.between(1,3);
            p.life=MathUtil.between(3,6);
            
            particles.add(p);
            
            // The impact runs before removal, so b still holds its final position for the effects
            // placed here.
            if (b.age>=b.limit)
            {
                applyDelayedOffset(5,6,12,true);
                
                // The shake is assigned, not added, so when several shots land on the same tick
                // the last one's random value is the one kept.
                ClientInfo.shake=MathUtil.between(6,12);

                GameScreen.addEffectSimple((short)18,0,b.x,b.y,facing,Player2);
                GameScreen.addEffectSimple((short)63,0,b.x,b.y,facing,Player2);
                GameScreen.addEffectSimple((short)110,0,b.x,b.y,facing,Player2);
                
                effects.remove(b);
                i--;
                continue;
            }
        }
        
        if (tick<=5)
        {
            // Sparks are added only on ticks where roll(3) returns 0, so the opening burst is
            // sparse and irregular.
            if (MathUtil.roll(3)==0)
            {
                Particle p=new Particle();
                
                p.x=originX+MathUtil.below(15);
                p.y=originY+MathUtil.roll(20);
                p.vx=MathUtil.below(3);
                p.vy=-MathUtil.between(3,7);
                p.life=MathUtil.between(6,10);
                
                particles.add(p);
            }
        }
        
        if (tick==8)
        {
            // Input is removed in two steps, shooting at tick 8 and movement at tick 10, each only
            // while checkTargetsGone(1) returns false; tick 26 undoes both and clears Player.gap.
            if (!checkTargetsGone(1)) Player.canShoot=false;
        }
        
        if (tick==10)
        {
            if (!checkTargetsGone(1)) Player.locked=true;
        }
        
        // Volleys fire at ticks 15 and 20, plus ticks 12 and 17 under the stage 234 condition,
        // giving four volleys instead of two.
        if (tick==15 || tick==20 || ((tick==12 || tick==17)&&stage==234&&!Game.frozen))
        {
            // One launch point per volley, shared by all its shots: scale*40 to one side of
            // originX (the sign of scale picks the side) and about 160 above originY in y, both
            // with random jitter.
            int tx=originX-scale*40+MathUtil.below(30);
            int ty=originY-160+MathUtil.below(20);
            
            for (int i=0;i<spawnPoints.size();i++)
            {
                SpawnEntry e;
                Player3 a;
                
                e=(SpawnEntry)spawnPoints.get(i);
                // Null spawn entries and entries whose coordinates findActor cannot resolve are
                // skipped, so the remaining spawn points still get their shot.
                if (e==null) continue;
                
                a=Player3.findActor((int)e.x,e.y);
                if (a==null) continue;
                
                Projectile b2=new Projectile();

                int xx=MathUtil.below(15);
                int yy=MathUtil.below(10);
                
                // aimBullet gets the delta from the launch point to a jittered point on the actor,
                // plus both endpoints; for example with tx=100, ty=40, an actor at (180,120), xx=5
                // and yy=3, the delta is (85,83). Its return value replaces b2.
                b2=aimBullet(a.x+xx-tx,a.y+yy-ty,b2,tx,ty,a.x+xx,a.y+yy);
                effects.add(b2);
            }
        }
        
        if (tick==26)
        {
            if (!checkTargetsGone(1))
            {
                Player.gap=0;
                Player.locked=false;
                Player.canShoot=true;
            }
        }
        
        if (tick>=duration)
        {
            // Finishing waits for both lists to be empty, so the last shots and trails play out;
            // finishLevel can therefore come several ticks after duration.
            if (effects.size()==0&&particles.size()==0)
            {
                finishLevel();
            }
        }
    }    
    
    /**
     * Lighter form of spawnWaveOne: sparks for the first seven ticks on roll(4)==0, input removed
     * at ticks 9 and 11, one volley at tick 15 that drops onto each actor from above, and input
     * restored at tick 18.
     */
    private void spawnWaveTwo()
    {
        for (int i=0;i<particles.size();i++)
        {
            Particle p=(Particle)particles.get(i);
            p.update();
            if (p.age>=p.life)
            {
                particles.remove(p);
                i--;
            }
        }
        
        for (int i=0;i<effects.size();i++)
        {
            Projectile b=(Projectile)effects.get(i);
            b.update();
            
            Particle p=new Particle();
            
            p.x=b.x;
            p.y=b.y;
            p.vx=0;
            p.vy=-MathUtil.between(1,3);
            p.life=MathUtil.between(3,6);
            
            particles.add(p);
            
            if (b.age>=b.limit)
            {
                // Impacts here pass false to applyDelayedOffset and add one effect with no screen
                // shake, unlike spawnWaveOne.
                applyDelayedOffset(5,5,10,false);
                
                GameScreen.addEffectSimple((short)18,0,b.x,b.y,facing,Player2);
                effects.remove(b);
                i--;
                continue;
            }
        }
        
        if (tick<=7)
        {
            if (MathUtil.roll(4)==0)
            {
                Particle p=new Particle();
                
                p.x=originX+MathUtil.below(15);
                p.y=originY+MathUtil.roll(20);
                p.vx=MathUtil.below(3);
                p.vy=-MathUtil.between(3,7);
                p.life=MathUtil.between(6,10);
                
                particles.add(p);
            }
        }
        
        if (tick==9)
        {
            if (!checkTargetsGone(1)) Player.canShoot=false;
        }
        
        if (tick==11)
        {
            if (!checkTargetsGone(1)) Player.locked=true;
        }
        
        if (tick==15)
        {
            // Only the height is shared and randomised; each shot starts directly above its own
            // actor at a.x, so the horizontal delta a.x+xx-a.x reduces to the jitter xx, for
            // example 7 when xx is 7.
            int ty=originY-160+MathUtil.below(20);
            
            for (int i=0;i<spawnPoints.size();i++)
            {
                SpawnEntry e;
                Player3 a;
                
                e=(SpawnEntry)spawnPoints.get(i);
                if (e==null) continue;
                
                a=Player3.findActor((int)e.x,e.y);
                if (a==null) continue;
                
                Projectile b2=new Projectile();
                
                int xx=MathUtil.below(15);
                int yy=MathUtil.below(10);
                
                b2=aimBullet(a.x+xx-a.x,a.y+yy-ty,b2,a.x,ty,a.x+xx,a.y+yy);
                effects.add(b2);
            }
        }
        
        if (tick==18)
        {
            if (!checkTargetsGone(1))
            {
                Player.gap=0;
                Player.locked=false;
                Player.canShoot=true;
            }
        }
        
        if (tick>=duration)
        {
            if (effects.size()==0&&particles.size()==0)
            {
                finishLevel();
            }
        }
    }    
    
    /**
     * Fires one shot from the origin at each actor's mid-height at tick 8; shots drop a motionless
     * trail particle on even ticks and give one effect on impact.
     */
    private void spawnSweepShots()
    {
        for (int i=0;i<particles.size();i++)
        {
            Particle p=(Particle)particles.get(i);
            // Particles here are aged by hand rather than through update(), and expire when age/2
            // reaches Config.lifetime; with integer division and a lifetime of 5, a particle is
            // dropped once age reaches 10.
            p.age++;
            if (p.age/2>=Config.lifetime)
            {
                particles.remove(p);
                i--;
            }
        }
        
        for (int i=0;i<effects.size();i++)
        {
            Projectile b=(Projectile)effects.get(i);
            b.update();
            
            // Trail particles are added only on even ticks, so each shot leaves one every other
            // tick.
            if (tick%2==0)
            {
                Particle p=new Particle();
                
                p.x=b.x;
                p.y=b.y;
                
                particles.add(p);
            }
            
            // The impact test is an equality, so the effect fires once, on the tick the age
            // matches limit.
            if (b.age==b.limit)
            {
                GameScreen.addEffectSimple((short)18,0,b.x,b.y,facing,Player2);
                effects.remove(b);
                i--;
                continue;
            }
        }
        
        if (tick==8)
        {
            for (int i=0;i<spawnPoints.size();i++)
            {
                SpawnEntry e;
                Player3 a;
                
                e=(SpawnEntry)spawnPoints.get(i);
                if (e==null) continue;
                
                a=Player3.findActor((int)e.x,e.y);
                if (a==null) continue;
                
                Projectile b2=new Projectile();
                
                // Aimed at a.y-a.height/2, half the actor's height away from a.y; the end point
                // passed as the last two arguments is the same spot.
                b2=aimBullet(a.x-originX,a.y-a.height/2-originY,b2,originX,originY,a.x,a.y-a.height/2);                
                effects.add(b2);
            }
        }
        
        if (tick>=duration)
        {
            if (effects.size()==0&&particles.size()==0)
            {
                finishLevel();
            }
        }
    }    
    
    /**
     * At tick 3 spawns an effect beside originX at the player's mid-height; at duration sets
     * Player.caught, adds a jittered effect near the anchor point and finishes.
     */
    private void fireAtPlayer()
    {
        if (tick==3)
        {
            if (!checkTargetsGone(1))
            {
                int val=20;
                // facing 0 places the effect at originX-20; any other facing value places it at
                // originX+20.
                if (facing==0) val=-20;
                
                GameScreen.addEffectSimple
                (
                    (short)72,2,
                    originX+val,
                    Player.y-Player.height/2,
                    facing,
                    Player2
                );
            }
        }
        
        if (tick>=duration)
        {
            // finishLevel and the anchor effect run regardless of checkTargetsGone(1); only the
            // caught flag depends on it.
            if (!checkTargetsGone(1))
            {
                Player.caught=true;
            }
            
            GameScreen.addEffectSimple
            (
                (short)1,0,
                anchorX+MathUtil.below(15),
                anchorY+MathUtil.below(15),
                facing,
                Player2
            );
            
            finishLevel();
        }
    }
    
    /**
     * At tick 16 every resolved actor gets two effects and one applyHit(1,...) call, while the
     * shake of 10 and the 4-unit change to Player.y happen once for the tick, not per actor.
     */
    private void drawEnemyExplosions()
    {
        if (tick==16)
        {
            for (int i=0;i<spawnPoints.size();i++)
            {
                SpawnEntry e=(SpawnEntry)spawnPoints.get(i);
                if (e==null) continue;
                
                Player3 a=Player3.findActor((int)e.x,e.y);
                if (a==null) continue;
                
                GameScreen.addEffectSimple((short)63,0,a.x,a.y,facing,Player2);
                GameScreen.addEffectSimple((short)59,0,a.x,a.y,facing,Player2);
                applyHit(1,a);
            }
            
            ClientInfo.shake=10;
            if (!checkTargetsGone(1)) Player.y+=4;
        }
        
        if (tick>=duration)
        {
            finishLevel();
        }
    }
    
    private void drawEnemyHits()
    {
        // On each call where tick has reached duration, finishLevel is called first and then each
        // resolved actor gets one effect and one applyHit(1,...) call within that same call.
        if (tick>=duration)
        {
            finishLevel();
            
            for (int i=0;i<spawnPoints.size();i++)
            {
                SpawnEntry e;
                Player3 a;
                
                e=(SpawnEntry)spawnPoints.get(i);
                if (e==null) continue;
                a=Player3.findActor((int)e.x,e.y);
                if (a==null) continue;
                
                // The range limit is a.height/4*3 with the division done first, so a height of 42
                // gives 10*3=30 rather than 31; the effect y is a.y minus a value from 0 to that
                // limit, minus a further 10.
                GameScreen.addEffectSimple
                (
                    (short)4,0,
                    a.x+MathUtil.below(15),
                    a.y-MathUtil.between(0,a.height/4*3)-10,
                    facing,
                    Player2
                );
                
                applyHit(1,a);
                            
            }
        }
    }
    
    /**
     * Moves the player next to target at tick 9, launching a trailing projectile along the path
     * under stage 235, unlocks movement at tick 12, places hits and effects at tick 15, and
     * unlocks movement again at duration.
     */
    private void updatePlayerAttack()
    {
        for (int i=0;i<particles.size();i++)
        {
            Particle p=(Particle)particles.get(i);
            p.update();
            
            if (p.age>=p.life)
            {
                particles.removeAt(i);
                i--;
            }
        }
        
        for (int i=0;i<effects.size();i++)
        {
            Projectile p=(Projectile)effects.get(i);
            p.update();
            
            // Trail particles are added on even projectile ages, each with a life of 4.
            if (p.age%2==0)
            {
                Particle p2=new Particle(p.x,p.y);
                p2.life=4;
                particles.add(p2);
            }
            
            if (p.age>=p.limit)
            {
                effects.removeAt(i);
                i--;
            }
        }
        
        if (tick==9)
        {
            if (!checkTargetsGone(2))
            {
                if (stage==235&&!Game.frozen)
                {
                    Projectile p;
                    
                    int tx,ty;
                    
                    // The path is in tenths: deltas and endpoints are all multiplied by 10 so
                    // start, direction and end agree; with Player.x 50, target.x 200 and scale 1,
                    // tx is (200-48-50)*10 = 1020.
                    tx=target.x-scale*48-Player.x;
                    ty=target.y-Player.y;
                    
                    tx*=10;
                    ty*=10;
                    
                    // Built before Player.x and Player.y change below, so the projectile starts
                    // from the player's old position and ends where the player is moved to.
                    p=new Projectile(Player.x*10,Player.y*10);
                    aimBullet
                    (
                        tx,ty,p,
                        Player.x*10,Player.y*10,
                        (target.x-scale*48)*10,target.y*10
                    );
                    effects.add(p);
                }
                
                Player.x=target.x-scale*48;
                Player.y=target.y;
            }
        }
        
        if (tick==12)
        {
            // Player.locked is cleared here and again at duration, each time only while
            // checkTargetsGone(1) returns false.
            if (!checkTargetsGone(1)) Player.locked=false;
        }
        
        if (tick==15)
        {
            if (!checkTargetsGone(2))
            {
                applyDelayedOffset(10,5,10,true);
                
                // With more than one spawn point, each resolved actor is hit and owns its own
                // effects (last argument a); with zero or one, a fixed cluster of effects is
                // placed around target instead and this branch makes no per-actor hit.
                if (spawnPoints.size()>1)
                {
                    for (int i=0;i<spawnPoints.size();i++)
                    {
                        SpawnEntry e;
                        Player3 a;
                        
                        e=(SpawnEntry)spawnPoints.get(i);
                        if (e==null) continue;
                        a=Player3.findActor((int)e.x,e.y);
                        if (a==null) continue;
                        
                        GameScreen.addEffectSimple((short)63,0,a.x+10,a.y,facing,a);
                        GameScreen.addEffectSimple((short)98,0,a.x,a.y+5,facing,a);
                        GameScreen.addEffectSimple((short)110,0,a.x,a.y+5,facing,a);
                        
                        GameScreen.addEffectSimple
                        (
                            (short)108,5,
                            a.x,
                            a.y-a.height/2,
                            facing,
                            a
                        );
                        
                        applyHit(1,a);
                    }
                }
                else
                {
                    GameScreen.addEffectSimple((short)63,0,target.x,target.y,facing,Player2);
                    GameScreen.addEffectSimple((short)63,0,target.x-10,target.y,facing,Player2);
                    GameScreen.addEffectSimple((short)63,0,target.x+10,target.y,facing,Player2);
                    GameScreen.addEffectSimple((short)98,0,target.x,target.y+5,facing,Player2);
                    GameScreen.addEffectSimple((short)59,0,target.x,target.y+5,facing,Player2);
                    GameScreen.addEffectSimple((short)110,0,target.x,target.y+5,facing,Player2);
                    GameScreen.addEffectSimple
                    (
                        (short)108,5,
                        target.x,
                        target.y-target.height/2,
                        facing,
                        Player2
                    );
                }
                
                if (stage==235&&!Game.frozen)
                {
                    GameScreen.addEffectSimple
                    (
                        (short)54,10,
                        target.x,
                        target.y,
                        facing,
                        Player2
                    );
                }
            }
            
            // This hit sits outside the checkTargetsGone(2) test, so target takes it at tick 15
            // whatever that check returns, in addition to any per-actor hits above.
            applyHit(2,target);
        }
        
        if (tick>=duration)
        {
            if (!checkTargetsGone(1)) Player.locked=false;
            finishLevel();
        }
    }
    
    /**
     * Adds rising smoke on even ticks until three ticks before duration, puts one effect on the
     * player at tick 13, and at tick 15 hits every resolved actor.
     */
    private void updateBombing()
    {
        // Spawning stops at duration-3 so the last particles can expire and the emptiness check
        // below can pass; with duration 30, the last spawn is on tick 26.
        if (tick%2==0 && tick<=duration-3)
        {
            Particle p=new Particle
            (
                originX+MathUtil.below(10),
                originY+10+MathUtil.below(10)
            );
            
            p.vx=MathUtil.below(3);
            p.vy=-MathUtil.between(3,5);
            p.life=MathUtil.between(10,14);
            
            effects.add(p);
        }
            
        if (tick>=duration)
        {
            // This check runs before this call's update loop, so it sees the list as left by the
            // previous call's removals.
            if (effects.size()==0)
            {
                finishLevel();
            }
        }
        
        for (int i=0;i<effects.size();i++)
        {
            Particle p;
            
            p=(Particle)effects.get(i);
            p.update();
            
            if (p.age>=p.life)
            {
                effects.remove(p);
                i--;
            }
        }
        
        if (tick==13)
        {
            if (!checkTargetsGone(1))
            {
                int i=1;
                // The effect parameter is 11 under stage 236 when Game.frozen is false, and 1
                // otherwise.
                if (stage==236&&!Game.frozen) i=11;
                
                GameScreen.addEffectSimple
                (
                    (short)54,i,
                    Player.x,
                    Player.y-Player.height/2,
                    facing,
                    Player2
                );
            }
        }
        
        if (tick==15)
        {
            for (int i=0;i<spawnPoints.size();i++)
            {
                SpawnEntry e=(SpawnEntry)spawnPoints.get(i);
                if (e==null) continue;
                
                Player3 a=Player3.findActor((int)e.x,e.y);
                if (a==null) continue;
                
                // The 63 effect uses target's position, not the actor's, so it is placed at the
                // same point once for each resolved actor.
                GameScreen.addEffectSimple((short)63,0,target.x,target.y,facing,Player2);
                GameScreen.addEffectSimple((short)99,0,a.x,a.y,facing,Player2);
                GameScreen.addEffectSimple((short)59,0,a.x,a.y,facing,Player2);
                
                applyHit(1,a);
            }
        }
    }
    
    /**
     * Hits target once at tick 5 with an effect at its mid-height, clears hitCount at tick 8, and
     * finishes at duration.
     */
    private void updatePlayerHit()
    {
        if (tick==5)
        {
            if (!checkTargetsGone(2))
            {
                GameScreen.addEffectSimple
                (
                    (short)57,0,
                    target.x,
                    target.y-target.height/2,
                    facing,
                    Player2
                );
                
                applyHit(1,target);
            }
        }
        
        if (tick==8)
        {
            // hitCount is also written by updateBeamPhase.
            hitCount=0;
        }
        
        if (tick>=duration)
        {
            finishLevel();
        }
    }
    
    /**
     * After tick 10, every third tick (12, 15, 18 and so on) uses one spawn point through
     * spawnIndex and hits its actor with applyHit(2,...); once all spawn points are used, later
     * firing ticks add a randomly offset effect near target, only when roll(2) returns 0.
     */
    private void updateShooterBurst()
    {
        if (tick>10)
        {
            if (tick%3==0)
            {
                int fix=0;
                // stage 240 switches the effect parameter from 0 to 1 for every shot in this
                // sequence.
                if (stage==240) fix=1;
                
                if (spawnIndex<spawnPoints.size())
                {
                    SpawnEntry e=(SpawnEntry)spawnPoints.get(spawnIndex);
                    // The index advances even for null entries or unresolved actors, so such a
                    // spawn point uses up one firing tick without a hit.
                    spawnIndex++;

                    if (e!=null)
                    {
                        Player3 a=Player3.findActor((int)e.x,e.y);
                        if (a!=null)
                        {
                            GameScreen.addEffectSimple
                            (
                                (short)113,fix,
                                a.x,a.y,
                                facing,
                                Player2
                            );
                            
                            applyHit(2,a);
                        }
                    }
                }
                else
                {
                    if (MathUtil.roll(2)==0)
                    {
                        GameScreen.addEffectSimple
                        (
                            (short)113,fix,
                            target.x+MathUtil.below(160),
                            target.y+MathUtil.below(80),
                            facing,
                            Player2
                        );
                    }
                }
                
                // The delayed offset is applied on every firing tick, whether or not a spawn point
                // was left.
                applyDelayedOffset(3,5,10,false);
            }
        }
        
        if (tick>=duration)
        {
            finishLevel();
        }
    }
    
    private void updateEnemyFire()
    {
        // The early return means no hit is made on the tick that finishes the sequence, even when
        // that tick is a multiple of 4.
        if (tick>=duration)
        {
            finishLevel();
            return;
        }
        
        if (tick%4==0)
        {
            for (int i=0;i<spawnPoints.size();i++)
            {
                SpawnEntry e=(SpawnEntry)spawnPoints.get(i);
                if (e==null) continue;
                
                Player3 a=Player3.findActor((int)e.x,e.y);
                if (a==null) continue;
                applyHit(1,a);
                
                // The check runs after applyHit, so it sees the state after this actor's hit; the
                // effect is added only while it returns false.
                if (!checkTargetsGone(2))
                {
                    GameScreen.addEffectSimple
                    (
                        (short)1,0,
                        a.x+MathUtil.below(10),
                        a.y-a.height/2+MathUtil.below(10),
                        facing,
                        Player2
                    );
                }
            }
        }
    }
    
    /**
     * At tick 2 aims one projectile from the origin at each actor's mid-height and stores that
     * actor in it; each projectile hits its own actor when its age equals limit and stays six more
     * ticks before removal, and the sequence ends once the list is empty after duration.
     */
    private void updateLaserPhase()
    {
        for (int i=0;i<effects.size();i++)
        {
            Projectile p=(Projectile)effects.get(i);
            p.update();
            
            if (p.age==p.limit)
            {
                GameScreen.addEffectSimple
                (
                    (short)1,0,
                    p.x+MathUtil.below(10),
                    p.y+MathUtil.below(10),
                    facing,
                    Player2
                );
                
                applyHit(1,p.target);
            }
            
            if (p.age>=p.limit+6)
            {
                effects.remove(p);
                i--;
                continue;
            }
        }
        
        if (tick==2)
        {
            for (int i=0;i<spawnPoints.size();i++)
            {
                SpawnEntry e=(SpawnEntry)spawnPoints.get(i);
                if (e==null) continue;
                
                Player3 a=Player3.findActor((int)e.x,e.y);
                if (a==null) continue;
                
                Projectile p=new Projectile();
                
                p.x=originX;
                p.y=originY;
                // This three-argument aimBullet takes only the delta and the projectile; p.x and
                // p.y are set first because the delta is computed from them.
                p=aimBullet
                (
                    a.x-p.x,
                    a.y-a.height/2-p.y,
                    p
                );
                
                p.target=a;
                p.dir=0;
                // dir is 2 when the actor's x is larger than originX, and 0 otherwise, including
                // when the two are equal.
                if (originX<a.x) p.dir=2;
                effects.add(p);
            }
        }
        
        if (tick>=duration && effects.size()==0)
        {
            finishLevel();
        }
    }    
    
    /**
     * While checkTargetsGone(1) returns false, Player.sideOffset is rate*scale for ticks 4 through
     * 10 and 0 on every other tick; at duration an effect is placed above target's mid-height,
     * offset further by target.gap.
     */
    private void updateBonusTimer()
    {
        if (!checkTargetsGone(1))
        {
            if (tick>=4 && tick<=10)
            {
                Player.sideOffset=rate*scale;
            }
            else
            {
                Player.sideOffset=0;
            }
        }
        
        if (tick>=duration)
        {
            if (!checkTargetsGone(2))
            {
                GameScreen.addEffectSimple
                (
                    (short)10,0,
                    target.x,
                    target.y-target.gap-target.height/2,
                    facing,
                    Player2
                );
            }
            finishLevel();
        }
    }

    /**
     * At tick 2 puts a smoke particle under each resolved actor and, when target is not null, four
     * more scattered near target; each has a life of 30 plus roll(12), and finishing waits until
     * all have expired.
     */
    private void updateSmokeEffects()
    {
        for (int i=0;i<effects.size();i++)
        {
            Particle p=(Particle)effects.get(i);
            p.update();
            
            // The frame is age/2 for ages 0 to 3 (0, 0, 1, 1), stays 2 through life-2, then counts
            // down; with life 30, age 29 gives frame 1 and age 30 gives 0 on the same tick the
            // particle is removed.
            if (p.age<4)
            {
                p.frame=p.age/2;
            }
            else if (p.age>=4 && p.age<=p.life-2)
            {
                p.frame=2;
            }
            else
            {
                p.frame=p.life-p.age;
            }
            
            if (p.age>=p.life)
            {
                effects.removeAt(i);
                i--;
            }
        }
        
        if (tick==2)
        {
            for (int i=0;i<spawnPoints.size();i++)
            {
                SpawnEntry e=(SpawnEntry)spawnPoints.get(i);
                if (e==null) continue;
                
                Player3 a=Player3.findActor((int)e.x,e.y);
                if (a==null) continue;
                
                Particle p=new Particle();
                
                p.x=a.x;
                p.y=a.y+4;
                p.life=30+MathUtil.roll(12);
                
                GameScreen.addEffectSimple
                (
                    (short)10,0,
                    a.x,
                    a.y-a.gap-a.height/2,
                    facing,
                    Player2
                );
                
                effects.add(p);
            }
            
            // When target is null only the per-actor particles exist, so the sequence can end
            // sooner.
            if (target!=null)
            {
                for (int i=0;i<4;i++)
                {
                    Particle p=new Particle();

                    p.x=target.x+MathUtil.below(160);
                    p.y=target.y+4+MathUtil.below(80);
                    p.life=30+MathUtil.roll(12);

                    effects.add(p);
                }
            }
        }
        
        if (tick>=duration)
        {
            if (effects.size()==0) finishLevel();
        }
    }    
    
    /**
     * Stores scale*rate in hitCount at tick 10, draws four beams at tick 15, sets phase from the
     * tick on every call, and at duration finishes and then hits every resolved actor.
     */
    private void updateBeamPhase()
    {
        if (tick==10)
        {
            // When checkTargetsGone(2) returns true, hitCount keeps whatever value it already had,
            // and the beam length below uses that value.
            if (!checkTargetsGone(2)) hitCount=scale*rate;
        }
        
        if (tick==15)
        {
            // Four staggered beams: each starts 10*scale further along x with a y 10 greater than
            // the one before, from originX at originY-30 to originX+30*scale at originY, and all
            // end at originX+hitCount*20 on their own row; with scale 1 and rate 3, hitCount is 3
            // and the beams end at originX+60.
            GameScreen.addEffectFull
            (
                (short)62,0,
                originX,originY-30,
                originX+hitCount*20,originY-30,
                facing,
                Player2
            );
            GameScreen.addEffectFull
            (
                (short)62,0,
                originX+10*scale,originY-20,
                originX+hitCount*20,originY-20,
                facing,
                Player2
            );
            GameScreen.addEffectFull
            (
                (short)62,0,
                originX+20*scale,originY-10,
                originX+hitCount*20,originY-10,
                facing,
                Player2
            );
            GameScreen.addEffectFull
            (
                (short)62,0,
                originX+30*scale,originY,
                originX+hitCount*20,originY,
                facing,
                Player2
            );
        }
        
        // phase is -1 before tick 10, 0 for ticks 10 to 13, 1 for 14 to 29 and 2 for 30 to 34;
        // from tick 35 on it keeps its last value.
        if (tick<10)
        {
            phase=-1;
        }
        else if (tick<14)
        {
            phase=0;
        }
        else if (tick<30)
        {
            phase=1;
        }
        else
        if (tick<35)
        {
            phase=2;
        }
        
        if (tick>=duration)
        {
            finishLevel();
            
            for (int i=0;i<spawnPoints.size();i++)
            {
                SpawnEntry e=(SpawnEntry)spawnPoints.get(i);
                if (e==null) continue;
                
                Player3 a=Player3.findActor((int)e.x,e.y);
                if (a==null) continue;
                
                applyHit(2,a);
            }
        }
    }
    
    /**
     * At tick 4 launches one particle toward the target's mid-height, or toward the anchor point
     * when checkTargetsGone(2) returns true; the particle strikes at age 10, and under stage 241
     * it sheds sparks, two per tick while phase is 1.
     */
    private void updateExplosionSequence()
    {
        // Player.locked is rewritten on every call, true for ticks 2 to 25 and false on all
        // others, so it overrides any other change to it made during the sequence.
        if (tick>1 && tick<26)
        {
            Player.locked=true;
        }
        else
        {
            Player.locked=false;
        }
        
        for (int i=0;i<particles.size();i++)
        {
            Particle p=(Particle)particles.get(i);
            p.update();
            
            // While phase is 1, each spark takes a random frame on every tick.
            if (phase==1) p.frame=MathUtil.roll(2);
            
            if (p.age>=p.life)
            {
                particles.remove(p);
                i--;
            }
        }
        
        for (int i=0;i<effects.size();i++)
        {
            Particle p=(Particle)effects.get(i);
            
            p.update();
            
            if (stage==241)
            {
                Particle p2=new Particle(p.x,p.y);
                
                if (phase==1)
                {
                    p2.x=p.x+p.vx+MathUtil.below(5);
                    p2.y=p.y+p.vy+5+MathUtil.below(15);
                    p2.life=10;
                    p2.vx=MathUtil.below(2);
                    p2.vy=-MathUtil.between2(2,5);
                    
                    Particle p3=new Particle
                    (
                        p.x+p.vx+MathUtil.below(5),
                        p.y+p.vy+5+MathUtil.below(15)
                    );

                    p3.life=10;                    
                    p3.vx=MathUtil.below(2);
                    p3.vy=-MathUtil.between2(2,5);
                    particles.add(p3);
                }
                else
                {
                    p2.life=3;
                    p2.frame=MathUtil.roll(3);
                }
                
                particles.add(p2);
            }
            
            // vy starts at 9 and is reduced by 1 on each call while age is at most 10 and by 2
            // after that; ten reductions of 1 bring it to -1, and two more of 2 bring it to -5.
            if (p.age>10)
            {
                p.vy-=2;
            }
            else
            {
                p.vy-=1;
            }
            
            // The strike happens once per particle, when age equals 10; phase 1 adds two effects,
            // other phases one, and target takes applyHit(2,...) in both cases.
            if (p.age==10)
            {
                if (!checkTargetsGone(2))
                {
                    if (phase==1)
                    {
                        GameScreen.addEffectSimple
                        (
                            (short)118,0,
                            target.x,
                            target.y-target.height/2,
                            facing,
                            Player2
                        );

                        GameScreen.addEffectSimple
                        (
                            (short)54,0,
                            target.x,
                            target.y-target.height/2,
                            facing,
                            Player2
                        );                        
                    }
                    else
                    {
                        GameScreen.addEffectSimple
                        (
                            (short)1,0,
                            target.x,
                            target.y-target.height/2,
                            facing,
                            Player2
                        );
                    }
                    
                    applyHit(2,target);
                }
            }
            
            if (p.age>=p.life)
            {
                effects.remove(p);
                i--;
            }
        }
        
        if (tick==4)
        {
            Particle p=new Particle();
            
            int xx=anchorX;
            int yy=anchorY;
            
            // Without a usable target the anchor point is the aim point, so the particle is still
            // launched.
            if (!checkTargetsGone(2))
            {
                xx=target.x;
                yy=target.y-target.height/2;
            }
            
            // The start is 240*scale from the aim point in x and vx is 24*scale, one tenth of that
            // distance, matching the strike at age 10.
            p.x=xx-scale*240;
            p.vx=24*scale;
            p.y=yy-55;
            p.vy=9;
            p.facing=facing;
            p.life=20;
            
            effects.add(p);
        }
        
        if (tick>=duration)
        {
            if (effects.size()==0)
            {
                finishLevel();
            }
        }
    }    
    
    /**
     * From tick 11 until duration, even ticks use spawn points through spawnIndex, hitting each
     * resolved actor with applyHit(2,...) and adding a particle at its position; once spawnIndex
     * reaches the end, even ticks add one randomly placed particle near target instead.
     */
    private void updateSpreadShot()
    {
        for (int i=0;i<effects.size();i++)
        {
            Particle p=(Particle)effects.get(i);
            p.update();
            
            if (p.age>=p.life)
            {
                effects.removeAt(i);
                i--;
            }
        }
        
        if (tick>10 && tick<duration)
        {
            if (tick%2==0)
            {
                if (spawnIndex<spawnPoints.size())
                {
                    for (int i=0;i<spawnPoints.size();i++)
                    {
                        SpawnEntry e=(SpawnEntry)spawnPoints.get(spawnIndex);
                        if (e!=null)
                        {
                            Player3 a=Player3.findActor((int)e.x,e.y);
                            if (a!=null)
                            {
                                Particle p3=new Particle();

                                // Coordinates are stored multiplied by 10, the same scale used for
                                // the particles placed near target below.
                                p3.x=a.x*10;
                                p3.y=(a.y+4)*10;
                                p3.vx=MathUtil.below(30);
                                p3.vy=MathUtil.below(30);
                                p3.life=15+MathUtil.roll(6);

                                GameScreen.addEffectSimple
                                (
                                    (short)10,0,
                                    a.x,
                                    a.y-a.gap-a.height/2,
                                    facing,
                                    Player2
                                );
                                
                                applyHit(2,a);
                                effects.add(p3);
                            }
                        }
                        
                        spawnIndex++;
                    }
                }
                else
                {
                        Particle p3=new Particle();

                        p3.x=(target.x+MathUtil.below(100))*10;
                        p3.y=(target.y+MathUtil.below(80))*10;
                        p3.vx=MathUtil.below(30);
                        p3.vy=MathUtil.below(30);
                        p3.life=10+MathUtil.roll(6);

                        effects.add(p3);
                }
            }
        }
        
        // Spawning stops at tick<duration, so finishing only waits for the existing particles to
        // expire.
        if (tick>=duration)
        {
            if (effects.size()==0)
            {
                finishLevel();
            }
        }
    }    
}
