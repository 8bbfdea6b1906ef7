/*
 * Plays the timed visuals of one combat action, one tick at a time. Each private routine runs a
 * fixed script keyed on the inherited tickCount, with mode choosing variants inside the shared
 * routines. At set ticks a routine spawns GameScreen effects, moves the player or the posX/posY
 * spawn point, and launches Bullet or Particle objects into effects. Later ticks advance and
 * retire those objects. Routines call applyHits once tickCount reaches stepScale, and most of them
 * first wait for effects to empty, so every scheduled impact is shown before the hits land.
 */
package game4;

public final class BattleScene extends Actor2 {

    /**
     * Compared against the inherited mode field to pick variants inside shared routines, such as
     * impact sprite ids, effect frames, aim height and extra effects; no routine is tied to
     * exactly one constant.
     */
    private static final int MODE_NIGHT         = 16,
                             MODE_STAB          = 29,
                             MODE_SHOT          = 31,
                             MODE_BUFF_ENEMY    = 33,
                             MODE_SUMMON2       = 49,
                             MODE_SUMMON3       = 50,
                             MODE_SHOT3         = 51,
                             MODE_BOW_ATTACK2   = 55,
                             MODE_BOW_ATTACK3   = 56,
                             MODE_TORNADO       = 176,
                             MODE_HEAL_AOE      = 189,
                             MODE_SHOT2         = 191,
                             MODE_FLAME_ATTACK2 = 192,
                             MODE_BUFF_AOE      = 221,
                             MODE_ACCEL_ATTACK  = 223,
                             MODE_CHAIN_ATTACK2 = 301;

    /**
     * Cursor into entityList for the routines that launch one projectile per listed Cell. It is
     * only ever incremented, so each cell is consumed at most once, even when it is null or its
     * character cannot be found.
     */
    private int     spawnIndex;

    /**
     * Position the player is snapped back to at tick 17 in updateSlashAttack and at tick 15 in
     * updateFlameAttack, after the tick-7 jump in those routines.
     */
    private int    savedX;
    private int    savedY;

    /**
     * Read only in updateChainAttack, indexed by (tickCount - 2) / 2, with column 0 used as both
     * the x and the y offset. Tick 4 reads row 1, so row 0 is never reached there.
     */
    private int[][]  offsets2;

    /**
     * Most routines read this character's position and height without a null check, so it must be
     * set before they run; only updateCastEffects and updateGuardEffects test it for null.
     */
    private Character target;

    /**
     * Holds Bullet objects in some routines and Particle objects in others, and each routine casts
     * every element to its own type, so one action must only ever fill it with one kind.
     */
    private ObjectList effects;
    /**
     * Advanced only by updateChainAttack in MODE_CHAIN_ATTACK2, and never pruned here.
     */
    private ObjectList effects2;

    /**
     * Base x for updateSpellProjectiles, which places posX 20 px to the facing side of it on every
     * non-idle tick.
     */
    private int  anchorX;

    private int  phase;

    /**
     * Script: at tick 1 a 300-duration timed effect at the player's mid-height, at tick 11 a
     * two-frame flash, at tick 12 an effect bound to the target, and at the end one final effect
     * at limitX/limitY before applyHits.
     */
    private void drawGuardPose()
    {

        if(tickCount == 1) {
            if(!isIdle(1)){ GameScreen.spawnTimedEffect((short) 30, 0, player.x, (player.y - player.height/2), 300,side,anchor);}
        }
        if(tickCount == 11) {
            // Despite its name this value is an x offset for the second flash frame, +20 for side
            // 1 and -20 for side 0, which keeps it on the facing side.
            int damage = 20;
            if(side == 0){
                damage = -20;
            }
            if(!isIdle(1)){
                GameScreen.spawnEffect((short) 16, 0, posX, (player.y - player.height/2) - 10, side,anchor);
                GameScreen.spawnEffect((short) 16, 1, (posX + damage), (player.y - player.height/2) - 10,  side,anchor);
            }
        }

        if(!isIdle(3) && tickCount == 12) {
                // Passed as the last argument of spawnTargetEffect: 2 when the target stands at a
                // larger x than the player, otherwise 0.
                int b = 0;
                if(player.x < target.x){
                    b = 2;
                }
                int damage = 18;
                if(side == 0){
                    damage = -18;
                }
                GameScreen.spawnTargetEffect((short) 27, 0, (player.x + damage),(player.y - player.elevation - player.height/2), target.kind, target.id, (byte)b,anchor);
        }

        // Nothing in this routine adds to effects, so this normally fires on the first tick that
        // reaches stepScale; it spawns the final effect on every such call.
        if(tickCount >= stepScale && effects.size() == 0) {
            GameScreen.spawnEffect((short) 1, 0, limitX, limitY, side,anchor);
            applyHits();
        }
    }

    /**
     * Same shape as drawGuardPose with the ticks moved: the timed effect comes at tick 7 with
     * duration 250 at the top of the player, and the flash and target effect repeat twice, at
     * ticks 4/5 and 16/17, the latter using frame 1.
     */
    private void drawFallPose(){


        if(tickCount == 7) {
            if(!isIdle(1)){GameScreen.spawnTimedEffect((short) 30, 0, player.x, (player.y - player.height), 250,side,anchor);}
        }

        if((tickCount == 4 || tickCount == 16 ) && !isIdle(1)) {
            int damage = 20;
            if(side == 0){
                damage = -20;
            }
            if(!isIdle(1)){
                GameScreen.spawnEffect((short) 16, 0, posX, (player.y - player.height/2) - 10, side,anchor);
                GameScreen.spawnEffect((short) 16, 1, (posX + damage), (player.y - player.height/2) - 10,  side,anchor);
            }
        }

        if(!isIdle(3) && (tickCount == 5 || tickCount == 17)) {
                int b = 0;
                if(player.x < target.x){
                    b = 2;
                }
                int damage = 18;
                if(side == 0){
                    damage = -18;
                }
                GameScreen.spawnTargetEffect((short) 27, 1, (player.x + damage),(player.y - player.elevation - player.height/2), target.kind, target.id, (byte)b,anchor);
        }

        if(tickCount >= stepScale && effects.size() == 0) {
            GameScreen.spawnEffect((short) 1, 0, limitX, limitY, side,anchor);
            applyHits();
        }
    }


    /**
     * Three strikes at ticks 5, 10 and 15, each turning toward the target and hitting it with an
     * effect plus effect 93. The middle strike uses a 30 px offset and frame 2 and sits 10 px
     * lower than the other two. The routine ends at stepScale without waiting on effects.
     */
    private void drawThrowPose(){

        if(tickCount == 5) {
            int damage = 20;
            if(side == 0){
                damage = -20;
            }

            applyTurn(0, target);
            if(!isIdle(2)){
                GameScreen.spawnEffect((short) 10, 0, target.x, (target.y - target.height/2), side,anchor);
                GameScreen.spawnEffect((short) 93, 0, target.x, (target.y - target.height/2),side,anchor);
            }
            // y works out to 5 px above the player's mid-height.
            if(!isIdle(1)){GameScreen.spawnEffect((short) 16, 1, (posX + damage), (player.y - player.height/2) - 10 + 5,  side,anchor);}
        }
        if(tickCount == 10) {
            int damage = 30;
            if(side == 0){
                damage = -30;
            }

            applyTurn(0, target);
            if(!isIdle(2)){
                GameScreen.spawnEffect((short) 10, 0, target.x, (target.y - target.height/2), side,anchor);
                GameScreen.spawnEffect((short) 93, 0, target.x, (target.y - target.height/2),side,anchor);
            }
            if(!isIdle(1)){ GameScreen.spawnEffect((short) 16, 2, (posX + damage),(player.y - player.height/2) + 5,  side,anchor); }
        }
        if(tickCount == 15) {
            int damage = 20;
            if(side == 0){
                damage = -20;
            }

            applyTurn(1, target);
            if(!isIdle(2)){
                GameScreen.spawnEffect((short) 19, 0, target.x, (target.y - target.height/2), side,anchor);
                GameScreen.spawnEffect((short) 93, 0, target.x, (target.y - target.height/2),side,anchor);
            }
            if(!isIdle(1)){ GameScreen.spawnEffect((short) 16, 1, (posX + damage),(player.y - player.height/2) - 10 + 5,  side,anchor); }
        }

        if(tickCount >= stepScale) { applyHits();  }
    }

    /**
     * The end check runs first and does not return, so dx is still set on the same tick that
     * applyHits is called.
     */
    private void drawJumpPose() {

        if(tickCount >= stepScale || isIdle(1)) {
            applyHits();
            // Only the local player's busy flag is released, so remote players' actions never
            // touch it.
            if(player == GameScreen.localPlayer) {
                GameScreen.setPlayerBusy(false);
            }
        }

        // Dashes at three times normal speed for ticks 0 to 6, toward negative x on side 0; for
        // example, speed 4 gives dx = 12 or -12.
        if(tickCount < 7) {
            if(side == 0)
            {player.dx = -player.speed*3;}
            else
            {player.dx = player.speed*3;}
        }

        else{player.dx = 0;}

        if(tickCount == 7) {
            applyTurn(1,target);
            int lx = 20;
            if(side == 0){
                lx = -20;
            }

            // Hits scatter around the target: x is jittered by randomOffset(15), and y is raised
            // by up to three quarters of its height, so height 40 allows up to 30 px up.
            GameScreen.spawnEffect((short) 1, 0, target.x + MathUtil.randomOffset(15), target.y - MathUtil.randomBetween(0, (target.height / 4) * 3),side,anchor);
            GameScreen.spawnEffect((short) 93, 0, target.x + MathUtil.randomOffset(15), target.y - MathUtil.randomBetween(0, (target.height / 4) * 3),side,anchor);
            GameScreen.spawnEffect((short) 0, 0, player.x+lx, (player.y - player.height/2) + 2,  side,anchor);
        }
    }

    /**
     * Dash with a fading trail. While the action runs, the player moves for ticks 0 to 5 and drops
     * a Particle on odd ticks. The impact comes at tick 6, and after that the routine calls
     * applyHits on each call.
     */
    private void updateDashMovement(){

        if(tickCount < stepScale && !isIdle(1)) {

            if(tickCount < 6) {
                if(side == 0)
                {player.dx = -player.speed*3;}
                else
                {player.dx = player.speed*3;}

                if(tickCount % 2 == 1){
                    // The trail point sits half a step behind the player. With dx = 12 it is 6 px
                    // back, which places it between the old and new positions.
                    Particle particle = new Particle( player.x-player.dx/2, player.y);
                    effects.addElement(particle);
                }

            }

            else{player.dx = 0;}

            for(int i = 0; i < effects.size(); i++) {
                Particle particle = (Particle)effects.elementAt(i);
                particle.age++;
                // Integer division means a particle is removed when its age reaches 6, so each
                // trail mark lasts six ticks.
                if(particle.age/2 >= 3) {
                    effects.removeElement(particle);
                    // Stepping i back after a removal keeps the element that shifted into slot i
                    // from being skipped.
                    i--;
                }
            }
            if(tickCount == 6) {
                applyTurn(2,target);
                int dx = 20;
                if(side == 0){
                    dx = -20;
                }
                GameScreen.spawnEffect((short) 8, 0, target.x , (target.y - player.height/2),side,anchor);
                GameScreen.spawnEffect((short) 0, 0, player.x+dx, (player.y - player.height/2) +2,  side,anchor);
            }

        }
        else{ applyHits();
            if(player == GameScreen.localPlayer) {
                GameScreen.setPlayerBusy(false);
            }
        }
    }

    /**
     * Launches one projectile per entityList entry and resolves them as they arrive. The routine
     * finishes only after launching has stopped and every bullet has landed.
     */
    private void updateSpellProjectiles() {

        if(!isIdle(1)){
            if(player.facing == 0){
                posX = (anchorX - 20);
            } else{ posX = (anchorX + 20); }
        }

        // Launches happen on multiples of 3 up to stepScale. MODE_BOW_ATTACK2 and MODE_SHOT start
        // at tick 6 (6, 9, 12...), while other modes must also reach tick 10, so their first
        // launch is at tick 12.
        if(tickCount > 5 && (mode == MODE_BOW_ATTACK2 || mode == MODE_SHOT || tickCount >= 10) && tickCount % 3 == 0 && tickCount <= stepScale) {
            if(spawnIndex < entityList.size()) {

                Cell cell = (Cell) entityList.elementAt(spawnIndex++);
                Character character;

                if(cell == null) { } else {
                    if((character = Character.findById((int) cell.kind, cell.id)) == null) { } else {
                        // The aim point is the target's mid-height; the three heavy modes aim 20
                        // px above its head instead, where their impact effect is drawn.
                        int negY = character.height / 2;

                        if(mode == MODE_BOW_ATTACK3 || mode == MODE_SHOT2 || mode == MODE_ACCEL_ATTACK) {
                            negY = character.height + 20;
                        }

                        Bullet bullet;
                        (bullet = fitToBounds(character.x - posX, (character.y - negY) - posY, new Bullet())).target = character;

                        this.effects.addElement(bullet);
                    }
                }
            } else {
                // Once every cell is used, MODE_ACCEL_ATTACK keeps firing untargeted bullets at
                // random offsets around the spawn point on each launch tick, except while the game
                // is paused.
                if(mode == MODE_ACCEL_ATTACK && !game.paused) {

                    int negY = 0;

                    Bullet bullet = fitToBounds(MathUtil.randomOffset(100), -50 + MathUtil.randomOffset(60), new Bullet());
                    this.effects.addElement(bullet);
                }
            }
        }

        Bullet bullet;
        for(int i = 0; i < effects.size(); i++) {
            (bullet = (Bullet)effects.elementAt(i)).update();
            // On arrival each mode picks its impact effect, and effect 93 frame 1 is always added
            // at the hit point before the bullet is removed.
            if(bullet.elapsed >= bullet.duration) {
                if(mode == MODE_SHOT) {
                    GameScreen.spawnEffect((short) 38, 0, bullet.hitX, bullet.hitY, side,anchor);
                } else if(mode == MODE_BOW_ATTACK2) {
                    GameScreen.spawnEffect((short) 41, 0, bullet.hitX, bullet.hitY,side,anchor);
                } else if(mode == MODE_BOW_ATTACK3 || mode == MODE_SHOT2 || mode == MODE_SHOT2 || mode == MODE_ACCEL_ATTACK) {
                    setTimedShake(5,5,10,true);

                    // Frame passed to effect 39: 0 for MODE_BOW_ATTACK3, 1 for MODE_SHOT2 and 2
                    // for MODE_ACCEL_ATTACK.
                    int face = 0;

                    if(mode == MODE_SHOT2) {
                        face = 1;
                    } else if(mode == MODE_ACCEL_ATTACK) {
                        face = 2;
                    }

                    // Untargeted bullets, such as the random MODE_ACCEL_ATTACK ones, land at their
                    // own hit point; targeted ones attach the effect 20 px above the character's
                    // head.
                    if(bullet.target == null) {
                        GameScreen.spawnEffect((short) 39, face, bullet.hitX, bullet.hitY,side,anchor);
                    } else {
                        GameScreen.spawnTargetEffect((short) 39, face, bullet.target.x, (bullet.target.y - bullet.target.height) - 20, bullet.target.kind, bullet.target.id, (byte)0,anchor);
                    }
                }

                GameScreen.spawnEffect((short) 93, 1, bullet.hitX, bullet.hitY,side,anchor);
                this.effects.removeElement(bullet);
                i--;
            }
        }

        // The strict comparison means this can first fire one tick after the last possible launch
        // tick (tickCount <= stepScale), so no new bullet appears after hits are applied.
        if(tickCount > stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    /**
     * On ticks 5, 10, 15 and so on, unless idle, it turns toward the target and scatters a hit on
     * it. MODE_NIGHT uses effect 3 with turn 0 and MODE_SHOT3 uses effect 1 with turn 1; every
     * mode gets effect 93.
     */
    private void drawChargeEffect()
    {

        // Returning right after applyHits keeps the end tick from spawning another strike.
        if(tickCount >= stepScale) { applyHits(); return; }

        if(tickCount > 4 && tickCount % 5 == 0 && !isIdle(2)) {
            if(mode == MODE_NIGHT) {
                applyTurn(0, this.target);
                GameScreen.spawnEffect((short) 3, 0, this.target.x + MathUtil.randomOffset(15), this.target.y - MathUtil.randomBetween(0, (this.target.height / 4) * 3), side,anchor);
            }else if(mode == MODE_SHOT3) {
                applyTurn(1, this.target);
                GameScreen.spawnEffect((short) 1, 0, this.target.x + MathUtil.randomOffset(15), this.target.y - MathUtil.randomBetween(0, (this.target.height / 4) * 3), side,anchor);
            }

            GameScreen.spawnEffect((short) 93, 1, this.target.x + MathUtil.randomOffset(15), this.target.y - MathUtil.randomBetween(0, (this.target.height / 4) * 3), side,anchor);
        }
    }

    /**
     * Moves the player by velX/velY each tick until stepScale. Once the action ends or goes idle,
     * it stops the player, resets the sprite action and spawns a finishing strike 30 px to the
     * facing side, then calls applyHits.
     */
    private void updateStandAttack() {
        if(tickCount >= stepScale || isIdle(1)) {
            if(!isIdle(1)) {
                player.dx = 0; player.dy = 0;
                player.attacking = false;

                if(player.sprite != null) {
                    player.sprite.setAction((byte) 0);
                }
            }

            int b = 30;
            if(side == 0){
                b = -30;
            }

            if(!isIdle(1)) {

                // MODE_STAB strikes near the feet (5 px up) with effect 26 and turn 2; other modes
                // strike at mid-height with effect 19 and turn 1.
                if(mode == MODE_STAB) {
                    applyTurn(2,target);
                    GameScreen.spawnEffect((short) 26, 0, player.x + b, (player.y - 5), side,anchor);
                } else {

                    GameScreen.spawnEffect((short) 19, 0, player.x + b, (player.y - player.height/2), side,anchor);
                    applyTurn(1, target);


                }
                GameScreen.spawnEffect((short) 93, 0, player.x + b, (player.y - player.height/2),side,anchor);
            }

            applyHits();
        }

        else {
            // Velocity is reapplied every tick because the blocked-tile check below may have
            // zeroed dx/dy on an earlier tick.
            player.dx = velX; player.dy = velY;
            // stop if the next step would enter a blocked tile
            if(config.isBlocked((game.tileMap.tileAt((player.x + player.dx), (player.y + player.dy))))) {
                player.dx = 0; player.dy = 0;
            }

        }
    }
    /**
     * Fires a single bullet at tick 3 from posX/posY toward limitX/limitY. On arrival it bursts
     * with a jittered effect 1 and effect 35 at the limit point; both variants produce the same
     * burst.
     */
    private void updateBurstEffects() {
        // The end check runs before the update loop, so hits land on the first call at or after
        // stepScale that finds the list already empty.
        if(tickCount >= stepScale && effects.size() == 0) { applyHits(); }

        Bullet bullet;
        for(int i = 0; i < effects.size(); i++) {
            (bullet = (Bullet)effects.elementAt(i)).update();

            if(bullet.elapsed >= bullet.duration) {
                if(bullet.variant == 0) {
                    GameScreen.spawnEffect((short) 1, 0, limitX + MathUtil.randomOffset(20), limitY + MathUtil.randomOffset(20),side,anchor);
                    GameScreen.spawnEffect((short) 35, 0, limitX, limitY, side,anchor);
                }else if(bullet.variant == 1) {
                    GameScreen.spawnEffect((short) 1, 0, limitX + MathUtil.randomOffset(20), limitY + MathUtil.randomOffset(20),side,anchor);
                    GameScreen.spawnEffect((short) 35, 0, limitX, limitY, side,anchor);
                }

                effects.removeElement(bullet);
                i--;
            }
        }

        if(tickCount == 3) {
            Bullet bullet2;
            (bullet2 = fitToBounds(this.limitX - posX, this.limitY - posY, new Bullet())).variant = 1;

            GameScreen.spawnEffect((short) 1, 0, posX, posY,side,anchor);

            effects.addElement(bullet2);
        }
    }

    /**
     * Shots leave at ticks 3, 10, 13 and 20. The player jumps away at tick 7 and returns at tick
     * 17, and attacking stays true for ticks 5–8 and 15–18. Each arrival shakes the view and
     * bursts at the bullet's end point.
     */
    private void updateSlashAttack() {
        if((tickCount >= stepScale && effects.size() == 0) || isIdle(1)) {
            applyHits();
        }

        Bullet bullet;
        for(int i = 0; i < effects.size(); i++) {
            (bullet = (Bullet)effects.elementAt(i)).update();

            if(bullet.elapsed >= bullet.duration) {
                setTimedShake(5,5,10,true);

                if(bullet.variant == 0) {
                    GameScreen.spawnEffect((short) 1, 0, bullet.endX + MathUtil.randomOffset(20), bullet.endY + MathUtil.randomOffset(20),side,anchor);
                    GameScreen.spawnEffect((short) 35, 0, bullet.endX, bullet.endY, side,anchor);
                }else if(bullet.variant == 1) {
                    GameScreen.spawnEffect((short) 1, 0, bullet.endX + MathUtil.randomOffset(20), bullet.endY + MathUtil.randomOffset(20),side,anchor);
                    GameScreen.spawnEffect((short) 35, 0, bullet.endX, bullet.endY,side,anchor);
                }

                effects.removeElement(bullet);
                i--;
            }
        }

        if(tickCount == 5 || tickCount == 15) player.attacking = true;

        if(tickCount == 7) {
            // Shifts x by ten times headingOffset; for example, headingOffset 1 moves 10 px toward
            // smaller x. y drops by a multiple of 20 taken from randomInRange(1,2).
            player.x -= (headingOffset * 10);
            player.y = player.y + (MathUtil.randomInRange(1,2) * 20);

            // The spawn point is rebuilt after every move: 6 px above mid-height and 30 px to the
            // facing side, and the muzzle flash at launch is drawn there.
            posY = player.y - player.height/2;
            posX = player.x;

            posY -= 6;

            if(side == 0) {
                posX -= 30;
            }
            else{
                posX += 30;
            }
        }

        if(tickCount == 9 || tickCount == 19) player.attacking = false;

        if(tickCount == 17) {
            player.x = savedX; player.y = savedY;

            posY = player.y - player.height/2;
            posX = player.x;

            posY -= 6;

            if(side == 0) {
                posX -= 30;
            }
            else {
                posX += 30;
            }
        }

        if((tickCount == 3 || tickCount == 10 || tickCount == 13 || tickCount == 20 || tickCount == 13) && !isIdle(3)) {
            int n6 = 30;

            if(side == 0)
                n6 = -30;

            Bullet bullet2;
            (bullet2 = setBounds((target.x - (player.x + n6)), (target.y - (target.height / 2)) - (player.y - (player.height / 2)), new Bullet(), (player.x + n6), (player.y - (player.height / 2)), (target.x), (target.y - (target.height / 2)))).variant = 1;

            GameScreen.spawnEffect((short) 1, 0, posX, posY,side,anchor);

            effects.addElement(bullet2);
        }
    }

    /**
     * Same jump-and-return scheme as updateSlashAttack, but with shots only at ticks 3, 10 and 13
     * and the return at tick 15. MODE_FLAME_ATTACK2 swaps in effects 25 and 108 for every impact.
     */
    private void updateFlameAttack() {
        if((tickCount >= stepScale && effects.size() == 0) || isIdle(1)) {
            applyHits();
        }
        Bullet bullet;
        for(int i = 0; i < effects.size(); i++) {
            (bullet = (Bullet)effects.elementAt(i)).update();

            if(bullet.elapsed >= bullet.duration) {
                setTimedShake(5,5,10,true);

                if(mode == MODE_FLAME_ATTACK2) {
                    GameScreen.spawnEffect((short) 25, 4, bullet.endX + MathUtil.randomOffset(20), bullet.endY + MathUtil.randomOffset(20),side,anchor);
                    GameScreen.spawnEffect((short) 108, 7, bullet.endX, bullet.endY,side,anchor);
                }
                else{
                    GameScreen.spawnEffect((short) 1, 0, bullet.endX + MathUtil.randomOffset(20), bullet.endY + MathUtil.randomOffset(20),side,anchor);

                    // Only the tick-10 shot carries variant 2, so in the plain mode only that
                    // impact adds effect 108 frame 5.
                    if(bullet.variant == 2) {
                        GameScreen.spawnEffect((short) 108, 5, bullet.endX, bullet.endY,side,anchor);
                    }
                }

                GameScreen.spawnEffect((short) 35, 0, bullet.endX, bullet.endY,side,anchor);

                effects.removeElement(bullet);
                i--;
            }
        }

        if(tickCount == 5 || tickCount == 14) player.attacking = true;
        if(tickCount == 7) {
            player.x -= (headingOffset * 10);
            player.y = player.y + MathUtil.randomInRange(1,2) * 20;

            posY = player.y - player.height/2;
            posX = player.x;

            posY -= 6;

            if(side == 0) {
                posX -= 30;
            }
            else {
                posX += 30;
            }
        }
        // The return and the attacking reset both happen on tick 15, ending the second window
        // after a single tick (14).
        if(tickCount == 15) {
            player.x = savedX; player.y = savedY;

            posY = player.y - player.height/2;
            posX = player.x;

            posY -= 6;

            if(side == 0) {
                posX -= 30;
            }
            else {
                posX += 30;
            }
        }
        if(tickCount == 9 || tickCount == 15) player.attacking = false;

        if((tickCount == 3 || tickCount == 10 || tickCount == 13) && !isIdle(3)) {
            int dx = 30;
            if(side == 0) {
                dx = -30;
            }

            Bullet bullet2;
            (bullet2 = setBounds((target.x - (player.x + dx)), (target.y - (target.height / 2) - (player.y - (player.height / 2))),new Bullet(), (player.x + dx), (player.y - (player.height/2)), target.x, target.y - (target.height/2))).variant = 1;
            if(tickCount == 10) {
                bullet2.variant = 2;
            }

            GameScreen.spawnEffect((short) 1, 0, posX, posY,side,anchor);
            effects.addElement(bullet2);
        }
    }

    /**
     * Fires a volley on even ticks from tick 4, reading one offsets2 row per shot. Each arrival
     * adds shake, effect 25, effect 108 frame 7 and effect 35, with frame 3 for the variant-2
     * shots at ticks 8 and 14 and frame 4 otherwise.
     */
    private void updateChainAttack() {
        if((tickCount >= stepScale && effects.size() == 0) || isIdle(1)){
            if(player != null){
                player.attacking = false;
            }
            applyHits();
        }
        Bullet bullet;
        for(int i = 0; i < effects.size(); i++) {
            (bullet = (Bullet)effects.elementAt(i)).update();
            if(bullet.elapsed >= bullet.duration) {
                setTimedShake(5,5,10,true);


                int face = 4;

                if(bullet.variant == 2) {
                    face = 3;
                }

                GameScreen.spawnEffect((short) 25, face, bullet.endX + MathUtil.randomOffset(20), bullet.endY + MathUtil.randomOffset(20),side,anchor);
                GameScreen.spawnEffect((short) 108, 7, bullet.endX, bullet.endY,side,anchor);
                GameScreen.spawnEffect((short) 35, 0, bullet.endX, bullet.endY,side,anchor);

                effects.removeElement(bullet);
                i--;
            }
        }

        if(tickCount == 2)
            player.attacking = true;
        else if(tickCount == 15) {
            player.attacking = false;
        }

        if(tickCount > 3 && tickCount % 2 == 0){
            if(!isIdle(3)) {
                // j counts up from 1 at tick 4. Once it reaches offsets2.length, the early return
                // also skips the effects2 update for that tick.
                int k = 25, j = (tickCount - 2) / 2;
                if(j < offsets2.length){
                    if(side == 0){
                        k = -25;
                    }
                    Bullet bullet2;
                    (bullet2 = setBounds(((player.x + offsets2[j][0]) - target.x + k), ((player.y - player.height/2) + offsets2[j][0]) - (target.y - (target.height/2)),new Bullet(), (player.x + offsets2[j][0] + k), (player.y - player.height/2) + offsets2[j][0], target.x, target.y - (target.height/2))).variant = 1;
                    if(tickCount == 8 || tickCount == 14) {
                        bullet2.variant = 2;
                    }

                    GameScreen.spawnEffect((short) 1,0,player.x + offsets2[j][0] + k, (player.y - player.height/2) + offsets2[j][0] - 10, side,anchor);
                    effects.addElement(bullet2);
                } else {
                    return;
                }
            }
        }

        // Staggers the extra bullets: element i starts updating only once tickCount exceeds 4*i,
        // so element 2 first moves on tick 9.
        if(mode == MODE_CHAIN_ATTACK2) {
            for(int i = 0; i < effects2.size(); i++) {
                if(tickCount > (i << 2)) {
                    (bullet = (Bullet)effects2.elementAt(i)).update();
                }
            }
        }
    }

    /**
     * Until stepScale, it strikes the target on ticks 5, 10, 15 and so on. The two area modes add
     * sprinkles every third tick, and every unpaused tick drops a Particle near the caster.
     * Particles keep aging and expiring even after the action ends.
     */
    private void updateCastEffects() {
        if(tickCount >= stepScale) {
            applyHits();
        } else {
            if(tickCount > 4 && tickCount % 5 == 0 && target != null) {
                setTimedShake(5,5,10,true);
                applyTurn(1, target);

                int face = 1;

                // MODE_BUFF_AOE draws each frame choice by coin flip, mixing two looks in one
                // cast.
                if(mode == MODE_BUFF_AOE && MathUtil.randomInt(2) == 0) {
                    face = 3;
                }

                GameScreen.spawnEffect((short) 38, face, target.x + MathUtil.randomOffset(15), target.y - MathUtil.randomBetween(0, (target.height / 4) * 3),side,anchor);
                // Effect 108 is added only on tick 10, except in MODE_BUFF_AOE, which adds it on
                // every strike tick.
                if(tickCount == 10 || mode == MODE_BUFF_AOE) {
                    int face2 = 3;

                    if(mode == MODE_BUFF_AOE && MathUtil.randomInt(2) == 0) {
                        face2 = 8;
                    }

                    GameScreen.spawnEffect((short) 108, face2, target.x + MathUtil.randomOffset(15), target.y - MathUtil.randomBetween(0, (target.height / 4) * 3),side,anchor);
                }
            }
            if((mode == MODE_HEAL_AOE || mode == MODE_BUFF_AOE) && tickCount > 4 && tickCount % 3 == 0 && target != null) {
                int face = 38;

                if(mode == MODE_BUFF_AOE && MathUtil.randomInt(2) == 0) {
                    face = 138;
                }

                // Here face is used as the effect id, 38 or 138, always with frame 2.
                GameScreen.spawnEffect((short) face, 2, target.x + MathUtil.randomOffset(15), target.y - MathUtil.randomBetween(0, (this.target.height / 4) * 3),side,anchor);
            }
            if(player != null && !game.paused) {
                // The particle x sits 20 px behind posX on the side away from the facing side. Its
                // vertical spread is half the player's height, or 25 when the height is 1 or less.
                int c = this.posX - 20;
                if(side == 0) {
                    c = this.posX + 20;
                }
                int d = 25;
                if(player.height > 1) {
                    d = player.height / 2;
                }

                Particle particle = new Particle(c+MathUtil.randomOffset(20), (this.posY + MathUtil.randomOffset(d)));
                if(mode == MODE_BUFF_AOE && MathUtil.randomInt(2) == 0) {
                    particle.variant = 1;
                }
                this.effects.addElement(particle);
            }
        }
        for(int i = 0; i < effects.size(); i++) {
            Particle particle2 = (Particle)this.effects.elementAt(i);
            ++particle2.age;
            // Particles are removed at age 4, so each one lasts four ticks.
            if(particle2.age >= 4) {
                this.effects.removeElement(particle2);
                i--;
            }
        }
    }

    /**
     * From tick 4 the player's form flickers at random, copied into spanX. On even ticks one
     * bullet is launched per entityList cell with a random variant from 0 to 5. At the end form is
     * reset to 0 before applyHits.
     */
    private void updateSummonProjectiles() {
        if(tickCount >= 4){
            if(player != null){
                if(MathUtil.randomInt(2) == 0){
                    player.form = MathUtil.randomOffset(2);
                    spanX = player.form;
                }
            }
            if(tickCount % 2 == 0 && spawnIndex < entityList.size()) {
                Cell cell = (Cell)entityList.elementAt(spawnIndex++);
                Character character;

                if(cell == null) { } else {
                    if((character = Character.findById((int) cell.kind, cell.id)) == null) { } else {
                        Bullet bullet;
                        (bullet = fitToBounds((character.x - posX), (character.y - (this.player.height / 2)) - posY, new Bullet())).variant = MathUtil.randomInt(6);
                        this.effects.addElement(bullet);
                    }
                }
            }
        }

        if(tickCount >= stepScale && effects.size() == 0) {
            if(player != null){
                player.form = 0;
            }
            applyHits();
        }

        Bullet bullet;
        for(int i = 0; i < effects.size(); i++) {
            (bullet = (Bullet)effects.elementAt(i)).update();

            if(bullet.elapsed >= bullet.duration) {
                // MODE_SUMMON2 lands with effect 1 and MODE_SUMMON3 with effect 35, and every
                // arrival adds effect 93 frame 2.
                if(mode == MODE_SUMMON2) {
                    GameScreen.spawnEffect((short) 1, 0, bullet.hitX,  bullet.hitY,side,anchor);
                } else if(mode == MODE_SUMMON3){
                    GameScreen.spawnEffect((short) 35, 0, bullet.hitX, bullet.hitY,side,anchor);
                }

                GameScreen.spawnEffect((short) 93, 2, bullet.hitX, bullet.hitY,side,anchor);

                effects.removeElement(bullet);
                i--;
            }
        }
    }

    /**
     * Every fifth tick, including tick 0, it turns toward a target of positive height and spawns a
     * strike near the player. The x offset of ±28 follows player.facing, not side.
     */
    private void updateGuardEffects() {
        if(target != null && target.height > 0) {
            if(tickCount % 5 == 0) {
                int face = 0;
                // MODE_BUFF_ENEMY switches to turn and frame 2 and also marks the target with
                // effect 8.
                if(mode == MODE_BUFF_ENEMY) {
                    face = 2;
                    if(!isIdle(2)){ GameScreen.spawnEffect((short) 8, 0, target.x, (target.y - target.height/2), side,anchor);}
                }

                applyTurn(face, target);
                if(!isIdle(1)) {
                    int dmg = 28;
                    if(this.player.facing == 0) {
                        dmg = -28;
                    }

                    if(mode == MODE_TORNADO) {
                        // The y is two thirds of the height above the player's base; height 60
                        // gives 40, so y = player.y - elevation - 35. MODE_TORNADO passes
                        // player.facing where other calls pass side, and pulls x back by eight
                        // times headingOffset.
                        GameScreen.spawnEffect((short) 114, 0, (player.x + dmg) - ((headingOffset << 3)),      (player.y - player.elevation) - ((player.height/3)<<1) +5, (byte)player.facing,anchor);
                        GameScreen.spawnEffect((short) 10, 0, target.x,      (target.y - target.elevation) - (target.height / 2), side,anchor);
                    } else {
                        GameScreen.spawnEffect((short) 25, face, (player.x + dmg),      (player.y - player.elevation) - ((player.height/3)<<1) + 10, side,anchor);
                        GameScreen.spawnEffect((short) 93, 0, (player.x + dmg),      (player.y - player.elevation) - ((player.height/3)<<1) + 10,side,anchor);
                    }
                }

            }
        }

        // At the end MODE_TORNADO adds one last effect 10 on the target before applyHits.
        if(tickCount >= stepScale) {
            if(mode == MODE_TORNADO) {
                if(!isIdle(1) && target != null) {
                    GameScreen.spawnEffect((short) 10, 0, target.x, (target.y - target.elevation) - (target.height / 2), side,anchor);
                }
            }
            applyHits();
        }
    }

}
