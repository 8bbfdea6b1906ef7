/*
 * Moves one map entity each tick and runs a four-mode scripted sequence in which it joins or
 * leaves a companion entity. While no mode is running, updateMovement steers it around blocked
 * tiles and updateIdle makes it wander and attack nearby players. setState starts a mode: it
 * stores a destination in statPoints/skillPoints and, for modes 2 and 4, the starting point in
 * facingSign/moveSpeedBase. updateState then moves the mode on each tick through an approach phase
 * (orientation 0), a jump (state 5, timed by frameIndex) and an after phase (orientation 1).
 * expireTarget ends a mode once animTimer passes 120 ticks, and updateMovement does nothing until
 * channeling is back at 0.
 */
package game6;

public class Creature extends Player3
    {

        /**
         * Both counters start at zero, and each of the two lists is built with its own name
         * string.
         */
        public Creature()
        {
            extraCount = 0;
            extraFlag = 0;
            allInfoList = new ObjectList("MainPlayer.vecAllInfo");
            partyInfoList = new ObjectList("MainPlayer.vecAllInfoParty");
        }

        /**
         * Corrects the velocity for the coming step. It slides the entity around a type-1 tile,
         * stops it against another player's companion in map mode 4, and rescues it from a blocked
         * tile it is standing on; the rescue check runs on every path that does not return early.
         */
        public final void updateMovement(boolean flag)
        {
            // A non-zero channeling means updateState is scripting the motion, so no correction is
            // applied.
            if(channeling != 0)
                return;
            int i;
            // Only tile type 1 at the next position starts the slide; the other tiles are left to
            // the blocked-tile rescue below.
            if((i = Game.map.tileAt(posX + velocityX, posY + velocityY)) == 1)
            {
                Creature person = this;
                // The cell index of the next position gives its column (j % columns), so the slide
                // never looks past the left or right edge of the map.
                int j = Game.map.cellIndex(((Player3)(person)).posX + ((Player3)(person)).velocityX, ((Player3)(person)).posY + ((Player3)(person)).velocityY);
                // Vertical motion into the wall is turned sideways: left is tried first, then
                // right, and if neither is open the vertical motion is simply dropped.
                if(((Player3)(person)).velocityY != 0)
                {
                    // Turning left needs a column to the left, and tile 0 or 2 both one tile left
                    // of the next position and one tile left on the current row; otherwise the
                    // entity could cut a corner into a wall.
                    if(j % Game.map.columns > 0 && (Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX - GameData.tileSize, ((Player3)(person)).posY + ((Player3)(person)).velocityY) == 0 || Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX - GameData.tileSize, ((Player3)(person)).posY + ((Player3)(person)).velocityY) == 2) && (Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX - GameData.tileSize, ((Player3)(person)).posY) == 0 || Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX - GameData.tileSize, ((Player3)(person)).posY) == 2))
                    {
                        ((Player3)(person)).velocityX = -((Player3)(person)).walkStep;
                        ((Player3)(person)).moveDirection = 0;
                        ((Player3)(person)).velocityY = 0;
                    } else
                    if(j % Game.map.columns < Game.map.columns - 1 && (Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX + GameData.tileSize, ((Player3)(person)).posY + ((Player3)(person)).velocityY) == 0 || Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX + GameData.tileSize, ((Player3)(person)).posY + ((Player3)(person)).velocityY) == 2) && (Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX + GameData.tileSize, ((Player3)(person)).posY) == 0 || Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX + GameData.tileSize, ((Player3)(person)).posY) == 2))
                    {
                        ((Player3)(person)).velocityX = ((Player3)(person)).walkStep;
                        ((Player3)(person)).moveDirection = 2;
                        ((Player3)(person)).velocityY = 0;
                    } else
                    {
                        ((Player3)(person)).velocityY = 0;
                    }
                } else
                if(((Player3)(person)).velocityX != 0)
                {
                    // Horizontal motion is turned vertically. Up is taken only when both tiles one
                    // row above (at the next x and at the current x) are 0 or 2; otherwise down is
                    // tried under the same rule, and if neither fits only the horizontal motion is
                    // dropped.
                    if(Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX, ((Player3)(person)).posY + ((Player3)(person)).velocityY - GameData.tileSize) != 0 && Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX, ((Player3)(person)).posY + ((Player3)(person)).velocityY - GameData.tileSize) != 2 || Game.map.tileAt(((Player3)(person)).posX, ((Player3)(person)).posY + ((Player3)(person)).velocityY - GameData.tileSize) != 0 && Game.map.tileAt(((Player3)(person)).posX, ((Player3)(person)).posY + ((Player3)(person)).velocityY - GameData.tileSize) != 2)
                    {
                        // Down is checked only after up failed, so up wins whenever both
                        // directions are open.
                        if((Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX, ((Player3)(person)).posY + ((Player3)(person)).velocityY + GameData.tileSize) == 0 || Game.map.tileAt(((Player3)(person)).posX + ((Player3)(person)).velocityX, ((Player3)(person)).posY + ((Player3)(person)).velocityY + GameData.tileSize) == 2) && (Game.map.tileAt(((Player3)(person)).posX, ((Player3)(person)).posY + ((Player3)(person)).velocityY + GameData.tileSize) == 0 || Game.map.tileAt(((Player3)(person)).posX, ((Player3)(person)).posY + ((Player3)(person)).velocityY + GameData.tileSize) == 2))
                        {
                            ((Player3)(person)).velocityY = ((Player3)(person)).walkStep;
                            ((Player3)(person)).moveDirection = 3;
                        }
                    } else
                    {
                        ((Player3)(person)).velocityY = -((Player3)(person)).walkStep;
                        ((Player3)(person)).moveDirection = 1;
                    }
                    ((Player3)(person)).velocityX = 0;
                }
                // A fully stopped entity falls back to state 0 unless it is in state 4, which is
                // kept as it is.
                if(((Player3)(person)).velocityX == 0 && ((Player3)(person)).velocityY == 0 && ((Player3)(person)).state != 4)
                    ((Player3)(person)).state = 0;
            } else
            if(GameData.mapMode == 4)
            {
                Creature person1 = this;
                Creature person2 = this;
                // Only applies while the entity rides its own companion, meaning the companion
                // carries the same entityId; the companion receives the current velocity through
                // setTarget.
                if(((Player3)(person2)).petEntity != null && ((Player3)(person2)).entityId == ((Player3)(person2)).petEntity.entityId)
                {
                    ((Player3)(person2)).petEntity.setTarget(((Player3)(person2)).velocityX, ((Player3)(person2)).velocityY);
                    for(int k = 0; k < GameScreen.players.size(); k++)
                    {
                        Player3 other;
                        // Other players are checked only if they also ride their own companion and
                        // are on screen within a 50 by 50 margin.
                        if((other = (Player3)GameScreen.players.elementAt(k)) != person1 && other.petEntity != null && other.entityId == other.petEntity.entityId && Player3.isOnScreen(other.posX, other.posY, 50, 50))
                        {
                            // The other rider's companion gets setTarget(0, 0) before the
                            // collision test.
                            other.petEntity.setTarget(0, 0);
                            // A collision stops the entity only if it is moving toward the other
                            // one. For example, with velocityX = 4 and posX 100 against the
                            // other's posX 130 it stops; moving away from a touching companion is
                            // still allowed.
                            if(Rng.collides(((Player3)(person2)).petEntity, other.petEntity) && (((Player3)(person2)).velocityX > 0 && ((Player3)(person2)).posX < other.posX || ((Player3)(person2)).velocityX < 0 && ((Player3)(person2)).posX > other.posX || ((Player3)(person2)).velocityY > 0 && ((Player3)(person2)).posY < other.posY || ((Player3)(person2)).velocityY < 0 && ((Player3)(person2)).posY > other.posY))
                            {
                                if(((Player3)(person1)).state != 4)
                                    ((Player3)(person1)).state = 0;
                                ((Player3)(person1)).velocityX = 0;
                                ((Player3)(person1)).velocityY = 0;
                                // The first blocking companion is enough, so the remaining players
                                // are skipped.
                                break;
                            }
                        }
                    }

                }
            }
            // The rescue runs only when the entity is not moving and GameData.isBlocked reports
            // the tile under its current position.
            if(((Player3)(this)).velocityX == 0 && ((Player3)(this)).velocityY == 0 && GameData.isBlocked(i = Game.map.tileAt(((Player3)(this)).posX, ((Player3)(this)).posY)))
            {
                // stuck on a blocked tile: search outward in rings until a walkable tile is found
                int radius = 24;
                // Positions are scaled by 1000 so the Rng.cos/Rng.sin products times the radius
                // can be added directly and divided back by 1000.
                int startX1000 = ((Player3)(this)).posX * 1000;
                int startY1000 = ((Player3)(this)).posY * 1000;
                int found = 0;
                int angle = 0;
                do
                {
                    found = 0;
                    // Each candidate lies on a ring of the current radius around the start point,
                    // at the current angle.
                    int testX = startX1000 + Rng.cos(angle) * radius;
                    int testY = startY1000 + Rng.sin(angle) * radius;
                    int tile;
                    // Candidates with a negative coordinate are skipped and never looked up.
                    if(testX >= 0 && testY >= 0)
                    {
                        // Only tile 0 or 2 is accepted; the entity is moved there and its motion
                        // and target are reset to the new spot.
                        if(((tile = Game.map.tileAt(testX / 1000, testY / 1000)) == 0 || tile == 2))
                        {
                            ((Player3)(this)).posX = testX / 1000;
                            ((Player3)(this)).posY = testY / 1000;
                            resetMotion();
                            found = 1;
                        }
                    }
                    // Angles 0, 44, …, 352 give nine samples per ring. The next step reaches 396,
                    // which resets the angle and widens the radius 24 → 48 → 72 and so on; the
                    // loop exits only once an open tile is found.
                    angle += 44;
                    if(angle >= 360)
                    {
                        angle = 0;
                        radius += 24;
                    }
                } while(found == 0);
            }
        }

        /**
         * Stops the entity where it stands by zeroing both velocities and moving the walk target
         * onto the current position.
         */
        public void resetMotion()
        {
            ((Player3)(this)).velocityY = 0;
            ((Player3)(this)).velocityX = 0;
            ((Player3)(this)).targetX = ((Player3)(this)).posX;
            ((Player3)(this)).targetY = ((Player3)(this)).posY;
            // States 2 and 4 are kept, so a dialog (state 2, set by beginDialog) survives a stop.
            if(((Player3)(this)).state != 2 && ((Player3)(this)).state != 4)
                ((Player3)(this)).state = 0;
        }

        /**
         * Hands the command and list to a new Dialog stored as moveTask, halts movement, and sets
         * state 2, which resetMotion keeps and which blocks the wander branch of updateIdle.
         */
        public final void beginDialog(SkillCast command, ObjectList vector)
        {
            moveTask = new Dialog(command, this, vector);
            stopMoving();
            state = 2;
        }

        /**
         * Any running aiState is cancelled before the new Action is appended to skillFires, so the
         * queued action is not mixed with the AI's own behaviour.
         */
        public void queueAction(SkillCast command, ObjectList vector)
        {
            if(((Player3)(this)).aiState != null)
                ((Player3)(this)).aiState.cancel();
            skillFires.addElement(new Action(this, vector, command));
        }

        /**
         * Runs per tick. It gives a random wander target at most once every 75 ticks, and
         * otherwise counts ticks until it scans for a player to attack.
         */
        public void updateIdle()
        {
            // idleSeed shifts each entity's 75-tick slot, so entities do not all check on the same
            // tick. Even then the wander happens only when Rng.nextInt(3) returns 0, the state is
            // not 2 and an aiState exists.
            if((Game.tick + ((Player3)(this)).idleSeed) % 75 == 0 && Rng.nextInt(3) == 0 && ((Player3)(this)).state != 2 && ((Player3)(this)).aiState != null)
            {
                // The wander target is a random row of Player3.frameTable, read as a target
                // position; returning here also skips the attack counter for this tick.
                int i = Rng.nextInt(Player3.frameTable.length);
                ((Player3)(this)).targetX = Player3.frameTable[i][0];
                ((Player3)(this)).targetY = Player3.frameTable[i][1];
                return;
            }
            idleTimer3++;
            // The scan fires on the 81st counted call, and only for entities that have
            // attackFrames. The counter restarts even if no player is in range.
            if(idleTimer3 > 80 && attackFrames != null)
            {
                idleTimer3 = 0;
                ((Player3)(this)).targetX = ((Player3)(this)).posX;
                ((Player3)(this)).targetY = ((Player3)(this)).posY;
                ObjectList targets = new ObjectList();
                for(int j = 0; j < GameScreen.players.size(); j++)
                {
                    Player3 other;
                    // Only players closer than Player2.attackRange with teamType 1 are attacked.
                    if(Player3.distance(((Player3)(this)).posX, ((Player3)(this)).posY, (other = (Player3)GameScreen.players.elementAt(j)).posX, other.posY) < Player2.attackRange && other.teamType == 1)
                    {
                        SpawnEntry target;
                        (target = new SpawnEntry(other.entityId, other.teamType)).setAmounts(other.hpTarget / 10, other.levelHpBase - other.hpTarget / 10, 0);
                        targets.addElement(target);
                        // The skill id is -1, and attackFrames is used in rotation: with three
                        // entries targetIndex runs 0, 1, 2, 0.
                        queueAction(new SkillCast((short)-1, attackFrames[targetIndex]), targets);
                        targetIndex++;
                        if(targetIndex >= attackFrames.length)
                            targetIndex = 0;
                        // Only the first qualifying player is attacked per scan.
                        return;
                    }
                }

            }
        }

        /**
         * Advances the current mode by one tick. Orientation 0 approaches the destination in
         * statPoints/skillPoints and jumps there; orientation 1 moves away afterwards. spriteScale
         * is reused in these modes as a tick counter.
         */
        public final void updateState()
        {
            if(channeling == 1)
            {
                // Mode 1 walks to a companion's side, jumps onto it, takes it as petEntity, then
                // moves 120 px right and is flagged for removal.
                Creature person = this;
                if(orientation == 0)
                {
                    if(((Player3)(person)).state == 5)
                    {
                        // The jump arc follows frameIndex: heights 5, 10, 12, 12, 7, 2 for frames
                        // 0 to 5, and frame 6 lands.
                        if(((Player3)(person)).frameIndex < 2)
                            ((Player3)(person)).jumpHeight = (((Player3)(person)).frameIndex + 1) * 5;
                        else
                        if(((Player3)(person)).frameIndex == 2 || ((Player3)(person)).frameIndex == 3)
                            ((Player3)(person)).jumpHeight = 12;
                        else
                        if(((Player3)(person)).frameIndex > 3)
                            ((Player3)(person)).jumpHeight = 12 - (((Player3)(person)).frameIndex - 3) * 5;
                        // On landing the entity is placed exactly on the destination, so rounding
                        // in the jump velocity cannot leave it off the spot.
                        if(((Player3)(person)).frameIndex == 6)
                        {
                            ((Player3)(person)).posX = ((Player3)(person)).statPoints;
                            ((Player3)(person)).posY = ((Player3)(person)).skillPoints;
                            ((Player3)(person)).targetX = ((Player3)(person)).posX;
                            ((Player3)(person)).targetY = ((Player3)(person)).posY;
                            ((Player3)(person)).jumpHeight = 0;
                            ((Player3)(person)).state = 0;
                            ((Player3)(person)).velocityX = 0;
                            ((Player3)(person)).velocityY = 0;
                            ((Player3)(person)).orientation = 1;
                            ((Player3)(person)).setAnimation(3, 3);
                            // The companion with the same entityId in GameScreen.boats is unparked
                            // and becomes petEntity.
                            for(int i = 0; i < GameScreen.boats.size(); i++)
                            {
                                Companion mount;
                                if((mount = (Companion)GameScreen.boats.elementAt(i)).entityId == ((Player3)(person)).entityId)
                                {
                                    mount.parked = false;
                                    ((Player3)(person)).petEntity = mount;
                                    break;
                                }
                            }

                            // If no matching companion exists any more, the entity is flagged for
                            // removal.
                            if(((Player3)(person)).petEntity == null)
                                ((Player3)(person)).markForRemoval();
                        }
                        ((Player3)(person)).facing = 2;
                        ((Player3)(person)).moveDirection = 2;
                    } else
                    {
                        ((Player3)(person)).spriteScale++;
                        // The jump starts within 48 px of the destination or after 40 ticks of
                        // waiting, but only once no path is pending. Dividing the gap by 6 spreads
                        // it over the jump frames; for example, a gap of 60 px gives velocityX 10.
                        if(((Player3)(person)).pathPoints == null && (Player3.distance(((Player3)(person)).posX, ((Player3)(person)).posY, ((Player3)(person)).statPoints, ((Player3)(person)).skillPoints) <= 48 || ((Player3)(person)).spriteScale > 40))
                        {
                            ((Player3)(person)).velocityX = (((Player3)(person)).statPoints - ((Player3)(person)).posX) / 6;
                            ((Player3)(person)).velocityY = (((Player3)(person)).skillPoints - ((Player3)(person)).posY) / 6;
                            ((Player3)(person)).frameIndex = 0;
                            ((Player3)(person)).state = 5;
                            ((Player3)(person)).facing = 2;
                            ((Player3)(person)).moveDirection = 2;
                            ((Player3)(person)).spriteScale = 0;
                        }
                    }
                } else
                if(orientation == 1)
                {
                    ((Player3)(person)).spriteScale++;
                    // At tick 20 of the after phase a target 120 px to the right is set; at tick
                    // 50 the entity is flagged for removal.
                    if(((Player3)(person)).spriteScale == 20)
                        ((Player3)(person)).setTarget(((Player3)(person)).posX + 120, ((Player3)(person)).posY);
                    if(((Player3)(person)).spriteScale == 50)
                        ((Player3)(person)).markForRemoval();
                }
            } else
            if(channeling == 2)
            {
                // Mode 2 starts on a companion 80 px left of the destination, rides to it, jumps
                // off, releases the companion, then walks back to the position it had before
                // setState. Channeling returns to 0 once it is within 48 px of that position with
                // no path pending.
                Creature person1 = this;
                if(orientation == 0)
                {
                    if(((Player3)(person1)).state == 5)
                    {
                        // Landing comes at frame 5. setTarget points the entity at the position
                        // saved in facingSign/moveSpeedBase by setState.
                        if(((Player3)(person1)).frameIndex == 5)
                        {
                            ((Player3)(person1)).jumpHeight = 0;
                            ((Player3)(person1)).state = 0;
                            ((Player3)(person1)).velocityX = 0;
                            ((Player3)(person1)).velocityY = 0;
                            ((Player3)(person1)).orientation = 1;
                            ((Player3)(person1)).setAnimation(7, 7);
                            ((Player3)(person1)).setTarget(((Player3)(person1)).facingSign, ((Player3)(person1)).moveSpeedBase);
                        } else
                        if(((Player3)(person1)).frameIndex < 2)
                            ((Player3)(person1)).jumpHeight = (((Player3)(person1)).frameIndex + 1) * 5;
                        else
                        if(((Player3)(person1)).frameIndex == 2 || ((Player3)(person1)).frameIndex == 3)
                            ((Player3)(person1)).jumpHeight = 12;
                        else
                        if(((Player3)(person1)).frameIndex > 3)
                            ((Player3)(person1)).jumpHeight = 12 - (((Player3)(person1)).frameIndex - 3) * 5;
                    } else
                    if(((Player3)(person1)).pathPoints == null)
                    {
                        ((Player3)(person1)).spriteScale++;
                        // The jump starts within 72 px of the destination or after 10 ticks, with
                        // a straight downward velocity of 6.
                        if(Player3.distance(((Player3)(person1)).posX, ((Player3)(person1)).posY, ((Player3)(person1)).statPoints, ((Player3)(person1)).skillPoints) <= 72 || ((Player3)(person1)).spriteScale >= 10)
                        {
                            ((Player3)(person1)).velocityX = 0;
                            ((Player3)(person1)).velocityY = 6;
                            ((Player3)(person1)).frameIndex = 0;
                            ((Player3)(person1)).state = 5;
                            ((Player3)(person1)).facing = 2;
                            ((Player3)(person1)).moveDirection = 2;
                            // The companion is handed to the sprite layer and dropped from
                            // petEntity, so it stays behind when the rider jumps off.
                            if(((Player3)(person1)).petEntity != null)
                            {
                                GameScreen.addSpriteToLayer(((Player3)(person1)).petEntity, true);
                                ((Player3)(person1)).petEntity = null;
                            }
                        }
                    }
                } else
                if(orientation == 1 && ((Player3)(person1)).pathPoints == null && Player3.distance(((Player3)(person1)).posX, ((Player3)(person1)).posY, ((Player3)(person1)).facingSign, ((Player3)(person1)).moveSpeedBase) <= 48)
                    channeling = 0;
            } else
            if(channeling == 3)
            {
                // Mode 3 follows mode 1 with three differences: the jump starts within 72 px, the
                // landing does not move the walk target, and setState/alignTarget aim 12 px below
                // the companion instead of above.
                Creature person2 = this;
                if(orientation == 0)
                {
                    if(((Player3)(person2)).state == 5)
                    {
                        // Past frame 3 the height only falls while it is above 3: frame 4 gives 7
                        // and frame 5 gives 2. After that the height stays at 2 until the frame-6
                        // landing sets it to 0.
                        if(((Player3)(person2)).frameIndex < 2)
                            ((Player3)(person2)).jumpHeight = (((Player3)(person2)).frameIndex + 1) * 5;
                        else
                        if(((Player3)(person2)).frameIndex == 2 || ((Player3)(person2)).frameIndex == 3)
                            ((Player3)(person2)).jumpHeight = 12;
                        else
                        if(((Player3)(person2)).jumpHeight > 3)
                            ((Player3)(person2)).jumpHeight = 12 - (((Player3)(person2)).frameIndex - 3) * 5;
                        // No target is set here, unlike mode 1, so the walk target stays where
                        // alignTarget put it.
                        if(((Player3)(person2)).frameIndex == 6)
                        {
                            ((Player3)(person2)).posX = ((Player3)(person2)).statPoints;
                            ((Player3)(person2)).posY = ((Player3)(person2)).skillPoints;
                            ((Player3)(person2)).jumpHeight = 0;
                            ((Player3)(person2)).state = 0;
                            ((Player3)(person2)).velocityX = 0;
                            ((Player3)(person2)).velocityY = 0;
                            ((Player3)(person2)).orientation = 1;
                            ((Player3)(person2)).setAnimation(3, 3);
                            for(int j = 0; j < GameScreen.boats.size(); j++)
                            {
                                Companion mount;
                                if((mount = (Companion)GameScreen.boats.elementAt(j)).entityId == ((Player3)(person2)).entityId)
                                {
                                    mount.parked = false;
                                    ((Player3)(person2)).petEntity = mount;
                                    break;
                                }
                            }

                            if(((Player3)(person2)).petEntity == null)
                                ((Player3)(person2)).markForRemoval();
                        }
                        ((Player3)(person2)).facing = 2;
                        ((Player3)(person2)).moveDirection = 2;
                    } else
                    {
                        ((Player3)(person2)).spriteScale++;
                        if(((Player3)(person2)).pathPoints == null && (Player3.distance(((Player3)(person2)).posX, ((Player3)(person2)).posY, ((Player3)(person2)).statPoints, ((Player3)(person2)).skillPoints) <= 72 || ((Player3)(person2)).spriteScale > 40))
                        {
                            ((Player3)(person2)).velocityX = (((Player3)(person2)).statPoints - ((Player3)(person2)).posX) / 6;
                            ((Player3)(person2)).velocityY = (((Player3)(person2)).skillPoints - ((Player3)(person2)).posY) / 6;
                            ((Player3)(person2)).frameIndex = 0;
                            ((Player3)(person2)).state = 5;
                            ((Player3)(person2)).facing = 2;
                            ((Player3)(person2)).moveDirection = 2;
                            ((Player3)(person2)).spriteScale = 0;
                        }
                    }
                } else
                if(orientation == 1)
                {
                    ((Player3)(person2)).spriteScale++;
                    if(((Player3)(person2)).spriteScale == 20)
                        ((Player3)(person2)).setTarget(((Player3)(person2)).posX + 120, ((Player3)(person2)).posY);
                    if(((Player3)(person2)).spriteScale == 50)
                        ((Player3)(person2)).markForRemoval();
                }
            } else
            if(channeling == 4)
            {
                // Mode 4 follows mode 2, but the jump starts only on distance (within 48 px, with
                // no tick limit) and goes upward with velocityY -12.
                Creature person3 = this;
                if(orientation == 0)
                {
                    if(((Player3)(person3)).state == 5)
                    {
                        if(((Player3)(person3)).frameIndex < 2)
                            ((Player3)(person3)).jumpHeight = (((Player3)(person3)).frameIndex + 1) * 5;
                        else
                        if(((Player3)(person3)).frameIndex == 2 || ((Player3)(person3)).frameIndex == 3)
                            ((Player3)(person3)).jumpHeight = 12;
                        else
                        if(((Player3)(person3)).jumpHeight > 3)
                            ((Player3)(person3)).jumpHeight = 12 - (((Player3)(person3)).frameIndex - 3) * 5;
                        // The landing check comes after the arc update, so frame 5 first gets its
                        // height and is then reset to 0.
                        if(((Player3)(person3)).frameIndex == 5)
                        {
                            ((Player3)(person3)).jumpHeight = 0;
                            ((Player3)(person3)).state = 0;
                            ((Player3)(person3)).velocityX = 0;
                            ((Player3)(person3)).velocityY = 0;
                            ((Player3)(person3)).orientation = 1;
                            ((Player3)(person3)).setAnimation(7, 7);
                            ((Player3)(person3)).setTarget(((Player3)(person3)).facingSign, ((Player3)(person3)).moveSpeedBase);
                        }
                    } else
                    if(((Player3)(person3)).pathPoints == null && Player3.distance(((Player3)(person3)).posX, ((Player3)(person3)).posY, ((Player3)(person3)).statPoints, ((Player3)(person3)).skillPoints) <= 48)
                    {
                        ((Player3)(person3)).velocityX = 0;
                        ((Player3)(person3)).velocityY = -12;
                        ((Player3)(person3)).frameIndex = 0;
                        ((Player3)(person3)).state = 5;
                        ((Player3)(person3)).facing = 2;
                        ((Player3)(person3)).moveDirection = 2;
                        // As in mode 2, the companion is released into the sprite layer at the
                        // moment of the jump.
                        if(((Player3)(person3)).petEntity != null)
                        {
                            GameScreen.addSpriteToLayer(((Player3)(person3)).petEntity, true);
                            ((Player3)(person3)).petEntity = null;
                        }
                    }
                } else
                if(orientation == 1 && ((Player3)(person3)).pathPoints == null && Player3.distance(((Player3)(person3)).posX, ((Player3)(person3)).posY, ((Player3)(person3)).facingSign, ((Player3)(person3)).moveSpeedBase) <= 48)
                    channeling = 0;
            }
            // Counts every call, whatever the mode; expireTarget compares it against 120 and
            // setState resets it.
            animTimer++;
        }

        /**
         * Starts mode 1 to 4 (mode 0 only clears state). x and y are read only by modes 2 and 4;
         * modes 1 and 3 take their destination from the matching companion.
         */
        public final void setState(byte mode, int x, int y)
        {
            // The counters, the pending path and the destination are cleared first, so a leftover
            // value from an earlier mode cannot trigger a jump or a landing.
            channeling = mode;
            spriteScale = 0;
            pathPoints = null;
            orientation = 0;
            statPoints = 0;
            skillPoints = 0;
            animTimer = 0;
            if(channeling == 1)
            {
                for(int k = 0; k < GameScreen.boats.size(); k++)
                {
                    Companion mount;
                    if((mount = (Companion)GameScreen.boats.elementAt(k)).entityId == entityId)
                    {
                        // The destination is offset from the companion's x by riderOffset:
                        // subtracted when its moveDirection is 2, added otherwise. For example,
                        // posX 200 with riderOffset 30 gives 170 or 230.
                        statPoints = mount.posX - (mount.moveDirection != 2 ? -mount.riderOffset : mount.riderOffset);
                        skillPoints = mount.posY;
                        break;
                    }
                }

                // Zero in either coordinate is treated as no companion found, so a companion
                // exactly on x 0 or y 0 also ends the mode.
                if(statPoints != 0 && skillPoints != 0)
                {
                    alignTarget();
                } else
                {
                    markForRemoval();
                    channeling = 0;
                }
            } else
            if(channeling == 2)
            {
                statPoints = x;
                skillPoints = y;
                // The current position is saved here and used later by updateState as the target
                // to walk back to.
                facingSign = posX;
                moveSpeedBase = posY;
                posY = skillPoints;
                // The entity is moved to 80 px left of the destination on the same row; for
                // example, x 300 gives a start x of 220.
                posX = statPoints - 40 * 2;
                // A fresh Companion is created at the new position, facing the same way, with the
                // entity's equipment and guildBadge appearance.
                petEntity = new Companion(entityId, posX, posY, 0, (byte)facing);
                petEntity.setAppearance(equipSlots, guildBadge);
                setTargetToPending();
                // Any existing companion with this entityId is taken out of GameScreen.boats,
                // leaving only the one just created.
                for(int l = 0; l < GameScreen.boats.size(); l++)
                {
                    Companion mount;
                    if((mount = (Companion)GameScreen.boats.elementAt(l)).entityId == entityId)
                    {
                        GameScreen.boats.removeElement(mount);
                        break;
                    }
                }

                setAnimation(3, 3);
                fallAccel = 4;
            } else
            if(channeling == 3)
            {
                // Same lookup and failure handling as mode 1; alignTarget then applies the mode-3
                // offset.
                for(int i1 = 0; i1 < GameScreen.boats.size(); i1++)
                {
                    Companion mount;
                    if((mount = (Companion)GameScreen.boats.elementAt(i1)).entityId == entityId)
                    {
                        statPoints = mount.posX - (mount.moveDirection != 2 ? -mount.riderOffset : mount.riderOffset);
                        skillPoints = mount.posY;
                        break;
                    }
                }

                if(statPoints != 0 && skillPoints != 0)
                {
                    alignTarget();
                } else
                {
                    markForRemoval();
                    channeling = 0;
                }
            } else
            if(channeling == 4)
            {
                // Same setup as mode 2; the walk target is set before the companion is created,
                // which changes nothing that either step reads.
                statPoints = x;
                skillPoints = y;
                facingSign = posX;
                moveSpeedBase = posY;
                posY = skillPoints;
                posX = statPoints - 40 * 2;
                setTargetToPending();
                petEntity = new Companion(entityId, posX, posY, 0, (byte)facing);
                petEntity.setAppearance(equipSlots, guildBadge);
                for(int j1 = 0; j1 < GameScreen.boats.size(); j1++)
                {
                    Companion mount;
                    if((mount = (Companion)GameScreen.boats.elementAt(j1)).entityId == entityId)
                    {
                        GameScreen.boats.removeElement(mount);
                        break;
                    }
                }

                setAnimation(3, 3);
                fallAccel = 4;
            }
        }

        /**
         * Ends a mode that still holds a companion after more than 120 ticks, outside map mode 4.
         * Modes 1 and 3 flag the entity for removal; modes 2 and 4 drop the companion and restart
         * the timer.
         */
        public final void expireTarget()
        {
            if(petEntity != null && GameData.mapMode != 4 && animTimer > 60 * 2)
            {
                if(channeling == 1 || channeling == 3)
                    markForRemoval();
                else
                if(channeling == 2 || channeling == 4)
                {
                    setAnimation(7, 7);
                    petEntity = null;
                    animTimer = 0;
                }
                // Channeling is cleared whenever the timeout fires, whatever the mode, so
                // updateMovement takes over again.
                channeling = 0;
            }
        }

        public void setTargetToPending()
        {
            ((Player3)(this)).targetX = statPoints;
            ((Player3)(this)).targetY = skillPoints;
        }

        /**
         * Removal is only requested by setting offMap; the entity itself is not touched here.
         */
        public void markForRemoval()
        {
            ((Player3)(this)).offMap = true;
        }

        /**
         * Mode 1 aims 24 px left of and 12 px above the destination, mode 3 24 px left and 12 px
         * below; other modes leave the target unchanged.
         */
        public void alignTarget()
        {
            if(channeling == 1)
            {
                ((Player3)(this)).targetX = statPoints - 24;
                ((Player3)(this)).targetY = skillPoints - 12;
            } else
            if(channeling == 3)
            {
                ((Player3)(this)).targetX = statPoints - 24;
                ((Player3)(this)).targetY = skillPoints + 12;
            }
        }

        public void setTarget(int x, int y)
        {
            ((Player3)(this)).targetX = x;
            ((Player3)(this)).targetY = y;
        }

        /**
         * Returns GameScreen.focusLabel while the map is active and null otherwise.
         */
        public final Label getVisibleSprite()
        {
            if(Game.map.isActive())
                return GameScreen.focusLabel;
            else
                return null;
        }

        /**
         * Drops the static table; cinitclone must run again before it is read.
         */
        public static void clears()
        {
            waypointTable = null;
        }

        /**
         * The class registers itself with Static under 32, then builds its table.
         */
        static 
        {
            Static.regClass(32);
            cinitclone();
        }

        /**
         * Builds waypointTable as six groups of three two-value short pairs.
         */
        public static void cinitclone()
        {
            Creature.waypointTable = (new short[][][] {
                new short[][] {
                    new short[] {
                        4, 11
                    }, new short[] {
                        16, 10
                    }, new short[] {
                        24, 10
                    }
                }, new short[][] {
                    new short[] {
                        9, 9
                    }, new short[] {
                        16, 7
                    }, new short[] {
                        23, 8
                    }
                }, new short[][] {
                    new short[] {
                        11, 9
                    }, new short[] {
                        20, 8
                    }, new short[] {
                        16, 7
                    }
                }, new short[][] {
                    new short[] {
                        7, 9
                    }, new short[] {
                        15, 13
                    }, new short[] {
                        24, 10
                    }
                }, new short[][] {
                    new short[] {
                        11, 11
                    }, new short[] {
                        16, 9
                    }, new short[] {
                        21, 12
                    }
                }, new short[][] {
                    new short[] {
                        10, 11
                    }, new short[] {
                        17, 10
                    }, new short[] {
                        23, 12
                    }
                }
            });
        }

        public int extraCount;
        public static short waypointTable[][][];
        /**
         * Counts updateIdle calls between attack scans.
         */
        private int idleTimer3;
        /**
         * Index of the next attackFrames entry, wrapping to 0 at the array's length.
         */
        private int targetIndex;
        public int extraFlag;
        public int startX;
        public int startY;
        public ObjectList allInfoList;
        public ObjectList partyInfoList;
        /**
         * Ticks since the mode started or since expireTarget last restarted it.
         */
        private int animTimer;
    }
