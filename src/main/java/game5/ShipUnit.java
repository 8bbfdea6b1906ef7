/*
 * Drives a map unit that keeps a home position. The constructor sets its frame grid by
 * ClientInfo.mode and starts it idle at its spawn point, setAction chooses a frame count and
 * animation table, drawShip draws it and updateShip advances it. Drawing splits on combat and on
 * state 4, and reads the party lists in Player2 to pick the state handed to drawEntity. updateShip
 * runs movement, queued actions and the return to home, then passes on to the Monster update.
 */
package game5;

public final class ShipUnit extends Monster  {


    public ShipUnit(short id, byte kind, String name, int x, int y) {
        new ObjectList("Other_Player.vecEffShip");
        this.frameHeight = 52;
        // Mode 4 gets setFrameSize(4, 3) and 100-pixel frames, other modes setFrameSize(7, 7) and
        // 26-pixel frames; frame height is 52 either way.
        if(ClientInfo.mode == 4){
            this.setFrameSize(4, 3);
            this.frameWidth = 100;
        }else{
            this.setFrameSize(7, 7);
            this.frameWidth = 26;

        }
        this.side = kind;
        this.name = name;
        this.id = id;
        this.posX = x;
        this.posY = y;
        // Destination and home both start at the spawn point, so a fresh unit has nowhere to walk
        // and later returns here.
        this.destX = x;
        this.destY = y;
        this.homeX = x;
        this.homeY = y;
        this.frameTimer = 0;
        // A random start frame from randomFrames keeps units spawned together from animating in
        // step.
        this.frameIndex = MathUtil.randomInt(randomFrames.length);
        this.state = 0;
        this.defaultState = 5;
        initFrames();
    }


    /**
     * Zeroing frameWidth makes drawShip rederive the frame size from the sheet, dividing its
     * height by frameCount: a 280-pixel sheet with frameCount 7 gives 40-pixel frames. Unlisted
     * actions fall back to five STAND frames.
     */
    public final void setAction(byte action){
        this.frameWidth = 0;
        this.action = action;
        switch(action){
            case 0:
                this.frameCount = 5;
                this.animTable = AnimStates.IDLE;
                break;
            case 1:
                this.frameCount = 7;
                this.animTable = AnimStates.WALK;
                break;
            case 2:
                this.frameCount = 8;
                this.animTable = AnimStates.ATTACK;
                break;
            case 4:
                this.frameCount = 7;
                this.animTable = AnimStates.HURT;
                break;
            case 13:
                this.frameCount = 9;
                this.animTable = Frames.HIT;
                break;
            case 19:
                this.frameCount = 2;
                this.animTable = AnimStates.DEATH;
                // Death restarts the effect at index 0; drawShip draws it while effectIndex is not
                // negative.
                this.effectIndex = 0;
                break;
            default:
                this.frameCount = 5;
                this.animTable = AnimStates.STAND;
        }
    }

    
   /**
    * Picks a state for drawEntity: defaultState, 4 when a member of Player2.vecParty has this
    * name, or 6 when this id is in Player2.partyIds, the id check winning. Then it draws the body
    * by one of three paths: combat, death (action 19), or a normal frame taken from the sheet or
    * from a layered sprite.
    */
   @Override
    public final void drawShip(Canvas g) {
        if (!(this.visible)) {
            return;
        }
        byte state = this.defaultState;
        if(Player2.vecParty.size() > 0){
            for (int i = 0; i < Player2.vecParty.size(); ++i) {
                if( ((GameObject)Player2.vecParty.get(i)).name.compareTo(this.name) == 0){
                    state = 4;
                    break;
                }
            }
        }
        if(Player2.partyIds.length > 0){
            for (int i = 0; i < Player2.partyIds.length; ++i) {
                if(this.id == Player2.partyIds[i]){
                    state = 6;
                }
            }
        }
        if (this.isInCombat()) {
            if(this.state == 4){                
                if(!this.selected){
                    g.drawImage(Player3.shadowImage, this.drawX + 1, this.drawY, 3);
                    this.drawLabel(g, this.drawX, this.drawY - this.labelOffsetY);
                }else{
                    if(ClientInfo.mode != 4){
                        drawUnderlay(g, this.posX);
                    }
                    // Draws one strip of the shared sprite sheet, moving on every 5 frameIndex
                    // steps and wrapping by count: frameIndex 12 with 2 rows picks 12 / 5 % 2 = 0.
                    // heightOffset / 10 changes the drawn height.
                    g.drawRegion(PacketHandlerBase.spriteSheet.image, 0, (this.frameIndex / 5 % PacketHandlerBase.spriteSheet.count) * PacketHandlerBase.spriteSheet.height, PacketHandlerBase.spriteSheet.width, PacketHandlerBase.spriteSheet.height - 2 + this.heightOffset / 10, 0, this.posX - 4, this.posY - this.drawOffsetY, 36);
                }
            }else{
                this.drawFrame(g, 0);
            }
        }else {
            AnimFrame action;
           if(this.action == 19){
               if(this.state == 4){
                    if(this.effectIndex >= 0) drawEffect(g, this.posX, 0, this.effectIndex);
                    // Nothing is drawn until ImageCache has the sheet; facing 2 draws it mirrored.
                    if (!(((action = ImageCache.get(this.typeId, ImageCache.sheetKind, (short)1000)) == null) || (action.image == null)))
                         g.drawRegion(action.image, 0, this.animTable[this.state][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.facing == 2 ? 2 : 0, this.posX, this.posY - this.drawOffsetY, 33);
                    
               }
               // The vertical draw offset is cleared on every action-19 frame.
               this.drawOffsetY = 0;
            }
            if (this.state != 4) {
                if (this.animTable != null) {
                    action = ImageCache.get(this.typeId, ImageCache.sheetKind, (short)1000);
                    int index = this.state;
                    // A walking unit with a sprite, in mode 4 or while moveFlag is set, uses row 0
                    // of animTable.
                    if ((ClientInfo.mode == 4 || this.moveFlag != 0) && this.sprite != null && this.state == 1) {                                       
                          index = 0;
                    }
                    // Out-of-range rows and frames reset to 0 rather than indexing past the table.
                    if (index > this.animTable.length - 1) {
                        index = 0;
                    }
                    if (this.frameIndex > this.animTable[index].length - 1) {
                        this.frameIndex = 0;
                    }
                    // typeId 999 gets no shadow.
                    if (this.typeId != 999){
                        g.drawImage(PacketHandlerBase.shadowImage, this.posX, this.posY - 3, 3);
                    }

                    if (!(((action == null) || (action.image == null)))) {
                        // Frame size is derived once the image is loaded and then kept until
                        // setAction zeroes it again.
                        if ((this.frameWidth <= 0) || (this.frameHeight <= 0)) {
                            this.frameHeight = (ResourceLoader.getHeight(action.image.raw) / this.frameCount);
                            this.frameWidth = ResourceLoader.getWidth(action.image.raw);
                        }
                        int basey = this.posY - this.drawOffsetY;
                        // The sheet frame is drawn unless a layered sprite with this id should
                        // draw; its parts go body, equipment, head, effects, each over the last.
                        if ((ClientInfo.mode != 4 && this.moveFlag == 0) || this.sprite == null || this.sprite.id != this.id) {

                            g.drawRegion(action.image, 0, this.animTable[index][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.drawFlip, this.posX, basey, 33);
                        } else {                        
                            this.sprite.drawBody(g);
                            this.sprite.drawEquipment(g);
                            this.sprite.drawHead(g);
                            this.sprite.drawEffects(g);                        
                        }
                    }
                }
            }

        }
        this.drawEntity(g, state, 0);
    }
  

    /**
     * In state 4 only combat is updated. Otherwise movement, return checks and idle behaviour run,
     * then queued actions: the head of actionQueue becomes currentAction when none is active, and
     * it fires once the unit is within range of its destination on both axes.
     */
    public final void updateShip() {
        if(this.state == 4){
           if (this.isInCombat()) {
                this.updateCombat();
           }
        }else {
            if (this.moveFlag != 0) {
                this.updateState();
                if (this.state != 5) {
                    this.updateTimer();
                }
            }
            this.checkReturn();
            if (ClientInfo.mode == 3) {
                this.updateIdle();
            }
            // While hidden, every 20th game frame checks the time since the last sync; the
            // whole-second division means 10999 ms gives 10 and waits, 11000 ms gives 11 and
            // requests this unit's data. lastSync is set first so requests stay that far apart.
            if (!(this.visible) && Game.frameCount % 20  == 0) {
                if((Game.time - this.lastSync) / 1000L > 10L){
                    this.lastSync = Game.time;
                    ClientState2.get().requestPlayer(this.id);
                }
            }
             if (this.isInCombat()) {
                this.updateCombat();                    
            }else{
                this.updateMovement(false);
                this.updateHealth();
                // Skills are not updated in state 2.
                if (this.state != 2) {
                      this.updateSkills();
                }
            }
            
            // The action leaves the queue only after onTargetSet and refreshPath have used it.
            if ((this.currentAction == null) && (this.actionQueue.size() > 0)) {
                this.currentAction = (Effect) this.actionQueue.get(0);
                this.onTargetSet();
                this.refreshPath();
                this.actionQueue.removeElementAt(0);
            }
            if (this.currentAction != null) {
                if (this.currentAction.isDead) {
                    this.currentAction = null;
                } else if ((MathUtil.abs(this.posX - this.destX) < this.range) && (MathUtil.abs(this.posY - this.destY) < this.range)) {
                    this.faceTarget();
                    this.currentAction.trigger();
                }
            }
            // When the unit is inside bounds and neither its destination nor its home collides, it
            // is put back at home with zero velocity and returns without the base update.
            if (!(Player3.isOutOfBounds(this)) && !(Player3.collides(this.destX, this.destY, this.frameWidth, this.frameHeight)) && !(Player3.collides(this.homeX, this.homeY, this.frameWidth, this.frameHeight))) {
                this.destX = this.homeX;
                this.destY = this.homeY;
                this.posX = this.destX;
                this.posY = this.destY;
                this.velX = (this.velY = 0);
                if (this.state != 4) {
                    this.state = 0;
                }
                return;
            } else if ((this.moveFlag == 0) && (this.state != 2)) {
                this.clearPath();
                this.applyTile(Game.TileMap.tileAt(this.posX + this.velX, this.posY + this.velY));
            }
           
        }
        super.updateShip();

    }


    /**
     * Side 2 uses castPrimary; other units act by interactionType, 0 calling castSecondary and 1
     * or 2 sending a message text, while other values do nothing.
     */
    public final void activate() {
        
        if (this.side == 2) {
            this.castPrimary();            
        } else if (this.interactionType == 0) {
            this.castSecondary();
        } else if (this.interactionType == 1) {
            this.sendText(Strings.lockmsg, true);
        } else if (this.interactionType == 2) {
            this.sendText(Strings.hitmsg, true);
        }
    }

    /**
     * Input is unlocked either way; the local player's target is cleared only when it is this
     * unit.
     */
    public final void deactivate() {
        if (Renderer.localPlayer.isTargeted(this)) {
            Game.inputLocked = false;
            Renderer.localPlayer.clearTarget();            
        } else {
            Game.inputLocked = false;
        }
    }

    /**
     * Keys go to the local player while it targets this unit and the tile map is not blocked;
     * otherwise key 2 activates the unit.
     */
    public final void handleKey(int index) {
        if ((Renderer.localPlayer.isTargeted(this)) && !(Game.TileMap.isBlocked())) {
            Renderer.localPlayer.applyKey(index);
        } else if (index == 2) {
            this.activate();
        }
    }

  

}
