/*
 * Sets up one battle effect for its mode: each init method picks animations, a state code, a delay
 * and positions from the shared inherited fields player, baseX, baseY, targetX, targetY, level and
 * effectId. Some methods also queue projectiles into effects or particles, or register extra
 * effects through GameScreen. initPosition and initTall read target, so it must be set before
 * either is called.
 */
package game5;

/**
 * Setup routines that prepare animations, timing, effects and projectiles.
 */
public final class BattleScreen extends ActorBase {
   private int[][] offsets2;
   private Player3 target;
   private ObjectList effects;
   private ObjectList particles;
   private int anchorX;
   private int burstCount;
   private int deltaY;
   private int angle;
   
   /**
    * Picks one of four axis angles at random and resets scale, offsets and phase; angle 0 gives
    * burstCount = 4096*1024>>10 = 4096 and deltaY = 0.
    */
   private void initDirection() {
      switch (MathUtil.nextInt(4)) {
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
      
      scale = 4096;
      offsetX = 0;
      offsetY = 0;
      phase = 0;
      // components along the chosen angle, trig results are scaled by 1024
      burstCount = scale * MathUtil.cos(angle) >> 10;
      deltaY = scale * MathUtil.sin(angle) >> 10;
   }
   
   /**
    * Queues one projectile per found actor, launched from (baseX, baseY) and aimed at the actor's
    * vertical middle; type 58 players launch from 80 above their y instead of 55.
    */
   private void spawnSpawnPoints() {
      anim = new Animation(100, 15, 20);
      
      baseY = player.y-55;
      if(player.type == 58) {
	 anim = new Animation(366, 15, 20);
	 baseY = player.y-80;
      }
      
      delay = 20;
      
      int i=0;
      SpawnEntry spawn;
      Player3 actor;
      
      for(; i<spawnList.size(); i++) {
	 spawn = (SpawnEntry) spawnList.get(i);
	 
	 if(spawn != null) {
	    // Entries with no actor at their point are skipped, so the number of projectiles can be
	    // lower than spawnList.size().
	    actor = Player3.findActor((int) spawn.x, spawn.y);
	    
	    if(actor != null) {
	       Projectile projectile = new Projectile(baseX, baseY);
	       
	       aimProjectile(actor.x-baseX, (actor.y-actor.height/2)-baseY, projectile, baseX, baseY, actor.x, actor.y - (actor.height/2));
	       
	       projectile.type = 0;
	       // Type 2 marks targets right of baseX; an actor at exactly baseX keeps type 0.
	       if(actor.x > baseX) {
		  projectile.type = 2;
	       }
	       
	       effects.add(projectile);
	    }
	 }
      }
   }
   
   private void initPosition() {
      anim = new Animation(356, 40, 80);
      anim2 = new Animation(183, 20, 54);
      
      targetY = target.y;
      state = 22;
   }
   
   private void initBoss() {
      state = 20;
      
      baseY = player.y;
      anim = new Animation(200, 54, 70, 40, 52);
      player.dodging = true;
      
      // Only effect 235 gets a delay and a second animation here.
      if(effectId == 235) {
	 delay = 120;
	 anim2 = new Animation(118, 62, 64);
      }
   }
   
   private void initEffects() {
      anim = new Animation(183, 20, 54);
      anim2 = new Animation(330, 46, 49);
      
      offsets2 = new int[][] {{-5, -15}, {5, 15}, {15, -5}, {-15, 5}, {-10, -10}, {10, 10}};
      baseY = player.y;
      state = 18;
      delay = 24;
      
      if(effectId == 301) {
	 // The anchor moves 30 pixels right per level, e.g. level 2 gives baseX + 60.
	 anchorX = baseX + (30 * level);
	 anim3 = new Animation(ResourceLoader.loadImage("/eff/g_dan2.png"), 4);
	 
	 // Both missiles share the horizontal delta anchorX - baseX and zero vertical delta; they
	 // differ only in launch height.
	 int missileX = anchorX - baseX;
	 int missileY = 0;
	 Projectile missile1 = new Projectile();
	 
	 Projectile missile2 = missile1;	
	 // Integer division runs first, so height 50 gives 50/4*3 = 36, not 37.
	 particles.add(aimProjectile(missileX, missileY, missile2, baseX, baseY-(player.height/4*3), targetX, targetY));
	 
	 missile1 = new Projectile();
	 
	 missile2 = missile1;
	 particles.add(aimProjectile(missileX, missileY, missile2, baseX, baseY-(player.height/2), targetX, targetY));
      }
   }
   
   private void initShots() {
      anim = new Animation(118, 62, 64);
      if(effectId == 244) {
	 anim2 = new Animation(138, 62, 64);
      }
      
      state = 30;
      
      // Two effects, 10 pixels either side of baseX at the player's mid-height.
      GameScreen.addEffect((short) 30, 0, baseX+10, player.y-player.height/2, 600, unitEffect, owner);
      GameScreen.addEffect((short) 30, 0, baseX-10, player.y-player.height/2, 600, unitEffect, owner);
      baseY = player.y;
   }
   
   private void initRockets() {
      anim = new Animation(310, 73, 59);
      anim2 = new Animation(311, 149, 179);
      
      GameScreen.addEffect((short) 30, 0, baseX+10, player.y-player.height/2, 400, unitEffect, owner);
      GameScreen.addEffect((short) 30, 0, baseX-10, player.y-player.height/2, 400, unitEffect, owner);
      
      state = 50;
      // The local player's rockets take state 70 instead of 50.
      if(player == GameScreen.localPlayer) {
	 state = 70;
      }
   }
   
   private void initLevels() {
      anim = new Animation(274, 23, 74, 3);
      variant = 0;
      
      offsetX = (level*12);
      anchorX = baseX;
      // This effect uses baseX before the next line shifts it; swapping the lines would move the
      // effect 24*level left.
      GameScreen.addEffect((short) 30, 0, baseX+(20 * level), player.y-player.height/2, 400, unitEffect, owner);
      baseX = anchorX - (24 * level);
      
      state = 20;
      
      // variant becomes 1 only when a buff with effectId 2040 is present; the loop stops at the
      // first match.
      if(player.buffs != null) {
	 BuffEffect buff;
	 for (int i=0; i < player.buffs.size(); i++) {
	    buff = (BuffEffect) player.buffs.get(i);
	    if(buff.effectId == 2040) {
	       anim2 = new Animation(273, 24, 24, 4);
	       variant = 1;
	       break;
	    }
	 }
      }
      
      if(variant == 0) {
	 // The default sequence has 23 entries over frames 0 to 2, the buffed one 20 entries over
	 // frames 0 to 4.
	 frameSequence = new int[] {1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
      } else {
	 frameSequence = new int[] {1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, };
      }
      
      if(effectId == 242) {
	 // The variant picked above is passed on, so this follow-up effect matches the buffed or plain
	 // look.
	 GameScreen.addEffect((short) 147, (byte) variant, baseX+(120 * level), player.y-player.height/2, 400, unitEffect, owner);
      }
   }
   
   private void initSimple() {
      anim = new Animation(100, 15, 20);
      delay = 20;
      baseY = player.y-55;
      
      fireAt(targetX-baseX, targetY-baseY, null);
   }
   
   private void initTall() {
      anim = new Animation(118, 62, 64, 47, 48);
      // Aims 5 pixels below the target's y rather than at it.
      targetY = target.y+5;
      
      mode = 2;
      state = 8;
   }
   
   private void initLow() {
      delay = 16;
      anim = new Animation(213, 15, 15);
      // Unlike initSimple, baseY is not reset here, so the aim starts from whatever baseY already
      // holds.
      fireAt(targetX-baseX, targetY-baseY, null);
   }
}
