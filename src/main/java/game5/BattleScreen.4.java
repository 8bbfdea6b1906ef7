/*
 * Renders one battle effect actor by switching on its inherited type code and drawing sprite
 * frames, cells, image regions or filled rectangles to the given canvas. Each branch takes frame
 * indices from the actor's tick counter frame, from per-item counters of the Particle3 or
 * Projectile objects held in effects1, spark and rect, or from the global Game.g_time. It places
 * them at drawX/drawY, at the player or target1 actor, or at the stored mark and anchor points.
 * paint never adds to or removes from these lists, so whatever advances frame, fills the lists and
 * sets the offset tables must run before it for the picture to match. Several type codes share a
 * branch and differ only through small type tests inside it, and type codes with no case draw
 * nothing.
 */
package game5;

public final class BattleScreen extends ActorBase {
    /**
     * Per-step offsets for type 168: row frame / 2 is read, column 1 as the x offset (negated when
     * flipped) and column 2 as the y offset, so frames 0 to 11 need at least six rows.
     */
    private int[][] offsetTable;
    /**
     * Pairs of x, y offsets from drawX/drawY for separate sprite parts. Types 5 and 232 read rows
     * 0 to 2 and multiply the x by direction, while type 120 reads rows 0 to 4 and adds them
     * unscaled.
     */
    private int[][] partOffsets;
    /**
     * Row-per-step motion data. Types 224 and 301 read columns 0 and 1 as x and y offsets for the
     * head. Types 245, 251, 249 and 252 read column 0 as a cell index, column 1 as an x offset
     * added to 20 and column 2 as a height.
     */
    private int[][] motionTable;
    /**
     * Tick count below which a still sprite is drawn for types 23, 57, 64, 66, 206 and 207; once
     * frame reaches it those branches stop drawing that sprite.
     */
    private int miss_toTalk;
    /**
     * Extra sprites read only by type 140: index 2 for its projectiles, index 1 for scattered
     * pieces above target1 and index 0 for the frames held over target1.
     */
    private Sprite[] anim;
    /**
     * Second actor that types 59, 60 and 140 draw at; those branches test checkTargetsGone(2)
     * before reading its position for most of their drawing.
     */
    private Player3 target1;
    /**
     * Main item list. Depending on type, its elements are cast to Particle3 or to Projectile, so
     * the code that fills it must use the class the branch for that type expects; a wrong class
     * throws and the catch ends the draw.
     */
    private ObjectList effects1;
    /**
     * Secondary item list drawn by many branches beside effects1, with the same rule that its
     * element class must match the cast in the branch for the current type; types 106 and 301
     * treat its items as Projectile.
     */
    private ObjectList spark;
    /**
     * Projectile list read only by types 10006, 10007, 10011 and 10024.
     */
    private ObjectList rect;
    /**
     * Stored point whose use depends on type: the far end of the bar in type 40, a spot for head
     * or fire sprites in types 30, 75, 122, 123, 167 and 219, an x offset in types 101 and 116,
     * and a value scaled by 1000 in types 205 and 10012.
     */
    private int markX;
    /**
     * Paired with markX in most types. In types 171 and 239 it is the height of the filled column,
     * and in types 169, 237 and 10028 it lifts the column; when it is 0 those types also draw the
     * base spark1 cell at drawY + 7.
     */
    private int markY;
    /**
     * Positions of the two extra copies that type 303 draws beside the actor itself.
     */
    private Projectile cloneA;
    private Projectile cloneB;
    /**
     * Cell index drawn at cloneA by type 303; jumpType plays the same role for cloneB.
     */
    private int combo2;
    private int jumpType;

    // Draws the current effect according to its type.
    public final void paint(Canvas canvas) {
        // Any exception thrown while drawing, such as a cast to the wrong item class, a null
        // sprite, a zero divisor or an out-of-range table index, is caught at the end and dropped,
        // so the rest of the effect is simply not drawn on that call.
        try {
            // Grouped labels share one drawing routine, and a few branches test type again for
            // small differences. Branches that end in break instead of return reach the end of the
            // switch, after which paint returns with nothing more drawn.
            switch (type) {
                // Particles animate at half speed here: counters 0 and 1 give head frame 0, 2 and
                // 3 give frame 1, wrapping after head.countX frames.
                case -1:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x, particle.y, 0, 3, canvas);
                    }
                    return;
                // Plain looping body animation where act_statusA_A sets how many ticks each frame
                // is held; with act_statusA_A 3 and countX 4, tick 7 shows 7 / 3 % 4 = 2.
                case 0:
                case 36:
                case 61:
                case 71:
                case 76:
                case 81:
                case 143:
                case 145:
                case 146:
                case 148:
                    bodyN.drawFrame(this.frame / act_statusA_A % bodyN.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    return;
                // Same looping body as the plain group, with each particle then drawn on top using
                // head at one frame per tick and the actor's flip.
                case 1:
                case 37:
                    bodyN.drawFrame(this.frame / act_statusA_A % bodyN.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        head.drawFrame(particle.act_statusA % head.countX, particle.x, particle.y, this.drawFlip, 3, canvas);
                    }
                    return;
                // Each particle's m_statusA is used directly as the cell index, so nothing
                // animates unless the updater changes m_statusA.
                case 2:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        bodyN.drawCell(particle.m_statusA, particle.x, particle.y, 0, 33, canvas);
                    }
                    return;
                // Particles in effects1 hold positions scaled by 1000 and a lifetime in m_statusB;
                // m_statusA 0 draws with head and any other value with bodyN.
                case 3:
                case 229:
                case 262:
                case 263:
                case 264:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        if (particle.m_statusA == 0) {
                            int frameIndex;
                            // While more than three ticks of life remain the particle alternates
                            // two looping frames; in its last three ticks it steps through the
                            // final frames of the sheet. With head.pic 6 and m_statusB 20,
                            // counters 17, 18 and 19 give frames 3, 4 and 5.
                            if (particle.act_statusA < particle.m_statusB - 3) {
                                frameIndex = particle.act_statusA % 2;
                            } else {
                                frameIndex = head.pic - (particle.m_statusB - particle.act_statusA);
                            }
                            head.drawPicFrame(frameIndex, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                        } else {
                            int frameIndex;
                            if (particle.act_statusA < particle.m_statusB - 3) {
                                // addtion shifts the three-frame cycle per particle, so particles
                                // with different addtion show different frames on the same tick.
                                frameIndex = (particle.act_statusA + particle.addtion) % 3;
                            } else {
                                frameIndex = bodyN.pic - (particle.m_statusB - particle.act_statusA);
                            }
                            bodyN.drawPicFrame(frameIndex, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                        }
                    }
                    // Sparks keep unscaled positions; m_statusA 0 uses head, 1 uses three fire
                    // frames at half speed, and any other value draws nothing.
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        if (particle.m_statusA == 0) {
                            head.drawPicFrame(particle.act_statusA % head.pic, particle.x, particle.y, 0, 3, canvas);
                        } else if (particle.m_statusA == 1) {
                            fire.drawPicFrame(particle.act_statusA / 2 % 3, particle.x, particle.y, 0, 33, canvas);
                        }
                    }
                    // The ticks 13 to 23 window returns first, so the bodyN flash below is seen
                    // only on ticks 8 to 12 and 24 to 28.
                    if (this.frame >= 13 && this.frame <= 23) {
                        spark1.drawPicFrame(this.frame / 2 % 3, this.drawX, this.drawY + 8, 0, 33, canvas);
                        return;
                    }
                    if (this.frame >= 8 && this.frame <= 28) {
                        bodyN.drawPicFrame(this.frame % 5, this.drawX, this.drawY + 3, 0, 33, canvas);
                        return;
                    }
                    break;
                case 4:
                case 230:
                    // m_time maps each tick to a fire frame, and the bound test leaves fire
                    // undrawn on ticks outside the table.
                    if (this.frame >= 0 && this.frame < m_time.length) {
                        fire.drawFrame(m_time[this.frame], this.drawX, this.drawY + 4, 0, 33, canvas);
                    }
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        spark1.drawFrame(particle.act_statusA / 2 % spark1.countX, particle.x, particle.y, 0, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // A particle appears only once its counter reaches its own addtion value,
                        // giving each one a separate start delay; m_statusA 1 draws a copy of the
                        // top of the image cut short by drawStatusB rows.
                        if (particle.act_statusA >= particle.addtion) {
                            if (particle.m_statusA == 0) {
                                bodyN.drawFrame(0, particle.x, particle.y, 0, 3, canvas);
                            } else if (particle.m_statusA == 1 && bodyN.getImage() != null) {
                                canvas.drawRegion(bodyN.getImage(), 0, 0, bodyN.pw, bodyN.ph - particle.drawStatusB, 0, particle.x, particle.y, 33);
                            }
                        }
                    }
                    return;
                case 5:
                case 231:
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        spark1.drawFrame(particle.act_statusA / 2 % spark1.countX, particle.x, particle.y, 0, 3, canvas);
                    }
                    if (this.frame >= 10 && this.frame <= 15) {
                        // Three tick windows pick the part shown: body frame 0 on ticks 10 to 15,
                        // body frame 1 on ticks 16 and 17, then head frames 0 to 2 over ticks 18
                        // to 26, three ticks each, each at its partOffsets row with x mirrored by
                        // direction.
                        bodyN.drawFrame(0, this.drawX + partOffsets[0][0] * direction, this.drawY + partOffsets[0][1], this.drawFlip, 3, canvas);
                    }
                    if (this.frame > 15 && this.frame <= 17) {
                        bodyN.drawFrame(1, this.drawX + partOffsets[1][0] * direction, this.drawY + partOffsets[1][1], this.drawFlip, 3, canvas);
                    }
                    if (this.frame > 17 && this.frame <= 26) {
                        head.drawFrame((this.frame - 18) / 3, this.drawX + partOffsets[2][0] * direction, this.drawY + partOffsets[2][1], this.drawFlip, 3, canvas);
                        return;
                    }
                    break;
                case 6:
                case 232:
                    // Ticks 20 to 24 give body frames 0, 0, 1, 1, 2.
                    if (this.frame >= 20 && this.frame <= 24) {
                        bodyN.drawFrame((this.frame - 20) / 2, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    }
                    // Sparks with m_statusA 1 use spark1 frames 3 to 5; all others cycle fire at
                    // one frame per tick.
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        if (particle.m_statusA == 1) {
                            spark1.drawFrame(3 + particle.act_statusA % 3, particle.x, particle.y, 0, 3, canvas);
                        } else {
                            fire.drawFrame(particle.act_statusA % fire.countX, particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    // Projectiles show head at half their own frame field with no wrap, so the
                    // projectile's frame alone decides the head frame.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        head.drawFrame(projectile.frame / 2, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 7:
                case 141:
                    // Each projectile goes through drawSprite using bodyN and its own frame field
                    // as the cell.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        drawSprite(canvas, bodyN, projectile.frame, projectile.x, projectile.y);
                    }
                    return;
                case 9:
                case 53:
                case 163:
                    // For the first three ticks only body frames 0 to 2 are drawn and the
                    // projectiles are not; from tick 3 onward only the projectiles are drawn.
                    if (this.frame < 3) {
                        bodyN.drawFrame(this.frame, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        return;
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        // act_statusB picks a row of head.pic cells and each projectile cycles
                        // inside it; with head.pic 4, act_statusB 2 and counter 5 the cell is 8 +
                        // 1 = 9. Types 53 and 163 also lay a random fire frame on top each call,
                        // so that layer changes every draw.
                        head.drawCell(act_statusB * head.pic + projectile.act_statusA % head.pic, projectile.x, projectile.y, 0, 3, canvas);
                        if (type != 9) {
                            fire.drawFrame(MtUtil.random(fire.countX), projectile.x, projectile.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 10:
                case 234:
                    // The sprites placed on the player are drawn only while checkTargetsGone(1)
                    // returns false; sparks and projectiles below are drawn either way.
                    if (!checkTargetsGone(1)) {
                        if (this.frame >= 7) {
                            // Body frames begin at tick 7 and advance every two ticks: ticks 7 and
                            // 8 give 0, ticks 9 and 10 give 1.
                            bodyN.drawFrame((this.frame - 7) / 2, player.x, player.y, this.drawFlip, 33, canvas);
                        }
                        if (this.frame >= 7 && this.frame <= 16) {
                            head.drawFrame((this.frame - 11) / 2 % head.countX, player.x, player.y - player.offy + 5, this.drawFlip, 33, canvas);
                        }
                        if (this.frame >= 24 && this.frame <= 29) {
                            head.drawFrame((2 - (this.frame - 34)) / 2 % head.countX, player.x, player.y - player.offy + 5, this.drawFlip, 33, canvas);
                        }
                    }
                    // Sparks with m_statusA 1 use fire2 frames 3 to 5; all others cycle spark1 at
                    // one frame per tick.
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        if (particle.m_statusA == 1) {
                            fire2.drawFrame(3 + particle.act_statusA % 3, particle.x, particle.y, 0, 3, canvas);
                        } else {
                            spark1.drawFrame(particle.act_statusA % spark1.countX, particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    // Projectiles cycle fire at half speed from their own counters, using the
                    // actor's flip.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        fire.drawFrame(projectile.act_statusA / 2 % fire.countX, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 11:
                    // On ticks 4 to 11 fire plays row act_statusB at the anchor point with a
                    // random spark1 frame over it, and head loops at drawX/drawY; projectiles then
                    // loop bodyN one frame per tick.
                    if (this.frame > 3 && this.frame < 12) {
                        fire.drawCell(act_statusB * fire.pic + this.frame % fire.pic, anchorX, anchorY, this.drawFlip, 3, canvas);
                        spark1.drawFrame(MtUtil.random(spark1.countX), anchorX, anchorY, this.drawFlip, 3, canvas);
                        head.drawFrame(this.frame % head.countX, this.drawX, this.drawY, 0, 33, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(projectile.act_statusA % bodyN.countX, projectile.x, projectile.y, 0, 33, canvas);
                    }
                    return;
                case 12:
                case 49:
                case 50:
                case 188:
                case 220:
                    // Every type in this group is drawn entirely by drawFinisher.
                    drawFinisher(canvas);
                    return;
                case 13:
                case 258:
                    if (!checkTargetsGone(1)) {
                        // Body frames 0 to 2 play over ticks 7 to 12, two ticks each, at the
                        // player's feet position.
                        if (this.frame >= 7 && this.frame <= 12) {
                            bodyN.drawFrame((this.frame - 7) / 2, player.x, player.y, this.drawFlip, 33, canvas);
                        }
                        // Head frames play forward on ticks 9 to 11 (0, 1, 2) and backward on
                        // ticks 18 to 20 (2, 1, 0), 5 below the player's raised position.
                        if (this.frame >= 9 && this.frame <= 11) {
                            head.drawFrame((this.frame - 9) % head.countX, player.x, player.y - player.offy + 5, this.drawFlip, 33, canvas);
                        }
                        if (this.frame >= 18 && this.frame <= 20) {
                            head.drawFrame((2 - (this.frame - 18)) % head.countX, player.x, player.y - player.offy + 5, this.drawFlip, 33, canvas);
                        }
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        // Type 13 draws whole fire frame 0; type 258 instead copies the top 62
                        // rows of the fire image, and only when that image is loaded.
                        if (type == 13) {
                            fire.drawFrame(0, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                        } else if (fire.getImage() != null) {
                            canvas.drawRegion(fire.getImage(), 0, 0, fire.pw, 62, 0, projectile.x, projectile.y, 33);
                        }
                    }
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        spark1.drawFrame(particle.act_statusA % spark1.countX, particle.x, particle.y, 0, 3, canvas);
                    }
                    return;
                case 16:
                case 51:
                    // Until frame reaches limit, head plays row act_statusB and bodyN adds a
                    // random cell from the same row on top; when bodyN is null only head is drawn
                    // and the branch breaks.
                    if (this.frame < this.limit) {
                        head.drawCell(act_statusB * head.pic + this.frame % head.pic, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        if (bodyN != null) {
                            bodyN.drawCell(act_statusB * bodyN.pic + MtUtil.random(bodyN.pic), this.drawX, this.drawY, this.drawFlip, 3, canvas);
                            return;
                        }
                    }
                    break;
                case 18:
                    // Sparks loop head at half speed; projectiles use act_statusC as their flip
                    // instead of drawFlip.
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x, particle.y, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(0, projectile.x, projectile.y, this.act_statusC, 3, canvas);
                    }
                    return;
                case 19:
                    // Drawn on the player only on ticks 1 to 12 and only while checkTargetsGone(1)
                    // is false.
                    if (!checkTargetsGone(1) && this.frame >= 1 && this.frame <= 12) {
                        bodyN.drawFrame(this.frame / 2 % bodyN.countX, player.x, player.y, 0, 33, canvas);
                        return;
                    }
                    break;
                case 20:
                    // (frame - 17) / 2 yields frames 0 to 3 over ticks 17 to 24.
                    if (this.frame >= 17 && this.frame <= 24) {
                        bodyN.drawFrame((this.frame - 17) / 2, this.drawX, this.drawY, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 22:
                case 98:
                    // Head on ticks 0 to 4 and body on ticks 10 to 14, both at the player's raised
                    // position player.y - offy.
                    if (!checkTargetsGone(1)) {
                        if (this.frame < 5) {
                            head.drawFrame(this.frame % head.countX, player.x, player.y - player.offy, 0, 33, canvas);
                        }
                        if (this.frame >= 10 && this.frame <= 14) {
                            bodyN.drawFrame(this.frame % bodyN.countX, player.x, player.y - player.offy, 0, 33, canvas);
                            return;
                        }
                    }
                    break;
                case 23:
                    // Body frame 3 stays until frame reaches miss_toTalk.
                    if (this.frame < miss_toTalk) {
                        bodyN.drawFrame(3, this.drawX, this.drawY, 0, 3, canvas);
                        return;
                    }
                    break;
                case 25:
                case 235:
                    // Both type codes hand the whole drawing to drawDigits; the next pair does the
                    // same with drawRings.
                    drawDigits(canvas);
                    return;
                case 26:
                case 236:
                    drawRings(canvas);
                    return;
                case 27:
                    // Alternates sprites every two ticks: frame % 4 of 0 or 1 uses bodyN and 2 or
                    // 3 uses head, both with cell act_statusC.
                    if (this.frame % 4 < 2) {
                        drawSprite(canvas, bodyN, this.act_statusC, this.drawX, this.drawY);
                        return;
                    }
                    drawSprite(canvas, head, this.act_statusC, this.drawX, this.drawY);
                    return;
                case 28:
                    bodyN.drawFrame(this.frame / 2 % bodyN.countX, this.drawX, this.drawY, 0, 3, canvas);
                    return;
                case 29:
                    // One frame per tick, drawn 5 below the player's y.
                    bodyN.drawFrame(this.frame % bodyN.countX, player.x, player.y + 5, this.drawFlip, 33, canvas);
                    return;
                case 30:
                    // The looping body plays at the actor for three ticks; from tick 3 a single
                    // head frame stays at the mark point instead.
                    if (this.frame < 3) {
                        bodyN.drawFrame(this.frame / act_statusA_A % bodyN.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        return;
                    }
                    head.drawFrame(0, markX, markY, this.drawFlip, 3, canvas);
                    return;
                case 31:
                case 55:
                case 56:
                case 191:
                case 223:
                    // As with types 16 and 51, head plays row act_statusB until limit; the fire
                    // layer is optional and is skipped both here and in the projectile loop when
                    // fire is null.
                    if (this.frame < this.limit) {
                        head.drawCell(act_statusB * head.pic + this.frame % head.pic, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        if (fire != null) {
                            fire.drawFrame(this.frame % head.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        }
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(projectile.act_statusA % bodyN.countX, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                        if (fire != null) {
                            fire.drawFrame(projectile.act_statusA % fire.countX, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                        }
                    }
                    return;
                case 32:
                    // m_statusA 0 marks a particle drawn as still body frame 0; others loop head
                    // at half speed.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        if (particle.m_statusA == 0) {
                            bodyN.drawFrame(0, particle.x, particle.y, this.drawFlip, 33, canvas);
                        } else {
                            head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x, particle.y, this.drawFlip, 33, canvas);
                        }
                    }
                    return;
                case 34:
                    // Tick 0 draws head frame 0 at the actor, lowered by half the player's height,
                    // and tick 1 draws head frame 1 at the player. From tick 7 body frame 2 sits
                    // at the player's mid-height, at player.x - 16 when drawFlip is 0 and player.x
                    // + 16 otherwise.
                    if (this.frame <= 1 && player != null) {
                        if (this.frame == 0) {
                            head.drawFrame(this.frame, this.drawX, this.drawY + player.ch / 2, this.drawFlip, 33, canvas);
                        } else {
                            head.drawFrame(this.frame, player.x, player.y, this.drawFlip, 33, canvas);
                        }
                    }
                    if (this.frame >= 7 && player != null) {
                        int offsetX = 16;
                        if (this.drawFlip == 0) {
                            offsetX = -16;
                        }
                        bodyN.drawFrame(2, player.x + offsetX, player.y - player.ch / 2 + 2, this.drawFlip, 3, canvas);
                        return;
                    }
                    break;
                case 35:
                    // Uses the same side rule as type 34, with the body from tick 5, and adds
                    // effects1 particles drawn with head at half speed without wrap.
                    if (this.frame == 0 && player != null) {
                        head.drawFrame(0, this.drawX, this.drawY + player.ch / 2, this.drawFlip, 33, canvas);
                    }
                    if (this.frame >= 5 && player != null) {
                        int offsetX = 16;
                        if (this.drawFlip == 0) {
                            offsetX = -16;
                        }
                        bodyN.drawFrame(2, player.x + offsetX, player.y - player.ch / 2 + 2, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        head.drawFrame(particle.act_statusA / 2, particle.x, particle.y, this.drawFlip, 33, canvas);
                    }
                    return;
                case 39:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(2, projectile.x, projectile.y, this.drawFlip, 33, canvas);
                    }
                    return;
                case 40:
                    // Draws three stacked bars between drawX and markX, 6, 4 and 2 tall and
                    // centred on drawY, each narrower one in its own colour. drawFlip 0 gives the
                    // width markX - drawX, positive when markX lies to the right; any other flip
                    // starts at markX, positive when markX lies to the left.
                    if (this.drawFlip == 0) {
                        canvas.setColor(-820712);
                        canvas.fillRect(this.drawX, this.drawY - 3, markX - this.drawX, 6);
                        canvas.setColor(-791797);
                        canvas.fillRect(this.drawX, this.drawY - 2, markX - this.drawX, 4);
                        canvas.setColor(-1);
                        canvas.fillRect(this.drawX, this.drawY - 1, markX - this.drawX, 2);
                        return;
                    }
                    canvas.setColor(-820712);
                    canvas.fillRect(markX, this.drawY - 3, this.drawX - markX, 6);
                    canvas.setColor(-791797);
                    canvas.fillRect(markX, this.drawY - 2, this.drawX - markX, 4);
                    canvas.setColor(-1);
                    canvas.fillRect(markX, this.drawY - 1, this.drawX - markX, 2);
                    return;
                case 45:
                    // Each projectile carries its own flip in drawStatusB.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(1, projectile.x, projectile.y, projectile.drawStatusB, 3, canvas);
                    }
                    return;
                case 52:
                case 189:
                case 221:
                    // While frame is under limit head plays row act_statusB over a random bodyN
                    // cell from 12 upward; for type 221 a MtUtil.random(2) of 0 moves that cell
                    // down by 4. Each particle's cell is 12 - 4 * m_statusA + act_statusA, so
                    // m_statusA 1 with counter 2 gives cell 10.
                    if (this.frame < this.limit) {
                        head.drawCell(act_statusB * head.pic + this.frame % head.pic, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        int cellIndex = 12 + MtUtil.random(bodyN.pic);
                        if (type == 221 && MtUtil.random(2) == 0) {
                            cellIndex -= 4;
                        }
                        bodyN.drawCell(cellIndex, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        bodyN.drawCell(12 - (particle.m_statusA << 2) + particle.act_statusA, particle.x, particle.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 54:
                    // Projectiles whose frame field is 0 show still body frame 0; others cycle
                    // three fire frames at half speed, each with its own flip.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        if (projectile.frame == 0) {
                            bodyN.drawFrame(0, projectile.x, projectile.y, projectile.drawStatusB, 3, canvas);
                        } else {
                            fire.drawFrame(projectile.act_statusA / 2 % 3, projectile.x, projectile.y, projectile.drawStatusB, 3, canvas);
                        }
                    }
                    // Sparks follow their own target actor's position and are skipped once that
                    // target is null or dead; m_statusA 0 draws body frame 2 at its mid-height and
                    // 1 loops head 5 lower.
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        if (particle.target != null && !particle.target.isDead()) {
                            if (particle.m_statusA == 0) {
                                bodyN.drawFrame(2, particle.target.x, particle.target.y - particle.target.ch / 2, particle.drawStatusB, 3, canvas);
                            } else if (particle.m_statusA == 1) {
                                head.drawFrame(particle.act_statusA / 2 % head.countX, particle.target.x, particle.target.y - particle.target.ch / 2 + 5, particle.drawStatusB, 33, canvas);
                            }
                        }
                    }
                    return;
                case 57:
                case 64:
                case 66:
                    // Still body frame 0 until frame reaches miss_toTalk.
                    if (this.frame < miss_toTalk) {
                        bodyN.drawFrame(0, this.drawX, this.drawY, 0, 3, canvas);
                        return;
                    }
                    break;
                case 58:
                    bodyN.drawFrame(2, this.drawX, this.drawY, 0, 3, canvas);
                    return;
                case 59:
                    // While target1 remains, the first six ticks play body frames 0 to 2 at its
                    // mid-height, two ticks each, and after that frame 3 shows on two ticks out of
                    // every four.
                    if (!checkTargetsGone(2)) {
                        if (this.frame < 6) {
                            bodyN.drawFrame(this.frame / 2, target1.x, target1.y - target1.ch / 2, 0, 3, canvas);
                            return;
                        }
                        if (this.frame % 4 < 2) {
                            bodyN.drawFrame(3, target1.x, target1.y - target1.ch / 2, 0, 3, canvas);
                            return;
                        }
                    }
                    break;
                case 60:
                    // Body frames 4 to 6 over the first nine ticks, three ticks each, then frame 7
                    // on three ticks of every four.
                    if (!checkTargetsGone(2)) {
                        if (this.frame < 9) {
                            bodyN.drawFrame(4 + this.frame / 3, target1.x, target1.y - target1.ch / 2, 0, 3, canvas);
                            return;
                        }
                        if (this.frame % 4 < 3) {
                            bodyN.drawFrame(7, target1.x, target1.y - target1.ch / 2, 0, 3, canvas);
                            return;
                        }
                    }
                    break;
                case 62:
                    // Looping body at notableX/notableY rather than at the actor's own position.
                    bodyN.drawFrame(this.frame / act_statusA_A % bodyN.countX, notableX, notableY, 0, 33, canvas);
                    return;
                case 63:
                case 190:
                case 222:
                    // Body frames show only on ticks 10 to 12 and 20 to 22, where frame % 10 gives
                    // frames 0 to 2 in both windows. Type 222 adds sparks, and every type in the
                    // group draws projectiles with head row act_statusB plus a random fire frame.
                    if (this.frame >= 20 && this.frame < 23 || this.frame >= 10 && this.frame < 13) {
                        bodyN.drawFrame(this.frame % 10, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    }
                    if (type == 222) {
                        for (int i = 0; i < spark.size(); i++) {
                            final Particle3 particle = (Particle3) spark.get(i);
                            spark1.drawFrame(particle.act_statusA / 2, particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        head.drawCell(act_statusB * head.pic + projectile.act_statusA % head.pic, projectile.x, projectile.y, 0, 3, canvas);
                        fire.drawFrame(MtUtil.random(fire.countX), projectile.x, projectile.y, 0, 3, canvas);
                    }
                    return;
                case 65:
                case 107:
                    // Two body frames over the first four ticks, two ticks each; later ticks draw
                    // nothing.
                    if (this.frame < 4) {
                        bodyN.drawFrame(this.frame / 2, this.drawX, this.drawY, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 67:
                case 68:
                case 69:
                case 194:
                case 226:
                    // drawSprite shows cell act_statusC from tick 10 through limit.
                    if (this.frame >= 10 && this.frame <= this.limit) {
                        drawSprite(canvas, bodyN, this.act_statusC, this.drawX, this.drawY);
                        return;
                    }
                    break;
                case 70:
                    // After the two opening body frames on ticks 0 to 3, head loops one frame per
                    // tick.
                    if (this.frame < 4) {
                        bodyN.drawFrame(this.frame / 2, this.drawX, this.drawY, this.drawFlip, 33, canvas);
                        return;
                    }
                    head.drawFrame(this.frame % head.countX, this.drawX, this.drawY, this.drawFlip, 33, canvas);
                    return;
                case 72:
                case 92:
                    bodyN.drawFrame(3, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    return;
                case 73:
                case 74:
                    // Body frame 0 only on ticks 0 and 1.
                    if (this.frame < 2) {
                        bodyN.drawFrame(0, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        return;
                    }
                    break;
                case 75:
                    // Head frame 0 at the mark point on the first two ticks; body cell act_statusC
                    // is drawn on every tick.
                    if (this.frame < 2) {
                        head.drawFrame(0, markX, markY, this.drawFlip, 3, canvas);
                    }
                    bodyN.drawFrame(this.act_statusC, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    return;
                case 77:
                    {
                        int x = this.drawX;
                        int y = this.drawY;
                        // From tick 8 body frame 0 and head frame 0 are drawn as a pair, the head
                        // 15 below the body.
                        if (this.frame > 7) {
                            bodyN.drawFrame(0, x, y, this.drawFlip, 3, canvas);
                            y += 15;
                            head.drawFrame(0, x, y, this.drawFlip, 3, canvas);
                            return;
                        }
                        break;
                    }
                case 82:
                case 144:
                    // Looping body that stops once frame passes limit.
                    if (this.frame <= this.limit) {
                        bodyN.drawFrame(this.frame / act_statusA_A % bodyN.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        return;
                    }
                    break;
                case 84:
                case 181:
                case 213:
                    // Both of these groups hand all drawing to their helpers, drawIntro here and
                    // drawEffects2 for the next group.
                    drawIntro(canvas);
                    return;
                case 85:
                case 182:
                case 214:
                    drawEffects2(canvas);
                    return;
                case 86:
                case 157:
                case 183:
                case 215:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        // Each projectile shows its frame from the bottom up: the height starts at
                        // a third of ph, grows by a third per counter step and is capped at ph.
                        // With ph 30, counter 0 shows 10 rows, counter 1 shows 20, and counter 2
                        // or later shows 30.
                        int height = projectile.act_statusA * bodyN.ph / 3 + bodyN.ph / 3;
                        if (height > bodyN.ph) {
                            height = bodyN.ph;
                        }
                        if (bodyN.getImage() != null) {
                            // The source y starts ph - height into the chosen frame and frames are
                            // stepped by ph, counter % countX, so only the lowest height rows of
                            // that frame are copied.
                            canvas.drawRegion(bodyN.getImage(), 0, bodyN.ph - height + projectile.act_statusA % bodyN.countX * bodyN.ph, bodyN.pw, height, 0, projectile.x, projectile.y, 33);
                        }
                    }
                    return;
                case 87:
                case 184:
                case 216:
                case 282:
                    // Four two-tick bursts at the player, on ticks 13 to 14, 23 to 24, 29 to 30
                    // and 35 to 36, each showing body frames 0 and 1 ten above player.y.
                    if (this.frame > 12 && this.frame < 15) {
                        bodyN.drawFrame(this.frame - 13, player.x, player.y - 10, this.drawFlip, 33, canvas);
                        return;
                    }
                    if (this.frame > 22 && this.frame < 25) {
                        bodyN.drawFrame(this.frame - 23, player.x, player.y - 10, this.drawFlip, 33, canvas);
                        return;
                    }
                    if (this.frame > 28 && this.frame < 31) {
                        bodyN.drawFrame(this.frame - 29, player.x, player.y - 10, this.drawFlip, 33, canvas);
                        return;
                    }
                    if (this.frame > 34 && this.frame < 37) {
                        bodyN.drawFrame(this.frame - 35, player.x, player.y - 10, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 93:
                    // Frames 0 to 2 play forward on ticks 3 to 5 and backward (2, 1, 0) on ticks 9
                    // to 11, then ticks 27 and 28 show frames 0 and 1.
                    if (this.frame > 2 && this.frame < 6) {
                        bodyN.drawFrame(this.frame - 3, player.x, player.y - 10, this.drawFlip, 33, canvas);
                    }
                    if (this.frame > 8 && this.frame < 12) {
                        bodyN.drawFrame(11 - this.frame, player.x, player.y - 10, this.drawFlip, 33, canvas);
                    }
                    if (this.frame > 26 && this.frame < 29) {
                        bodyN.drawFrame(this.frame - 27, player.x, player.y - 10, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 94:
                    // Ticks 0 to 3 give frames 0 and 1 with drawFlip; ticks 4 to 7 repeat them
                    // with drawFlip 0 turned into 2 and any other value turned into 0.
                    if (this.frame <= 3) {
                        bodyN.drawFrame(this.frame / 2, this.drawX, this.drawY, this.drawFlip, 33, canvas);
                    }
                    if (this.frame > 3 && this.frame <= 7) {
                        bodyN.drawFrame((this.frame - 4) / 2, this.drawX, this.drawY, this.drawFlip == 0 ? 2 : 0, 33, canvas);
                        return;
                    }
                    break;
                case 95:
                    if (this.frame < 2) {
                        bodyN.drawFrame(this.frame, this.drawX, this.drawY + 3, this.drawFlip, 3, canvas);
                    }
                    // Each projectile's frame field is used directly as its body frame.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(projectile.frame, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 96:
                    drawSlash(canvas);
                    return;
                case 97:
                    // Fire frames 0 to 3 on the first four ticks; projectiles use bodyN when their
                    // frame field is 0 and head otherwise, both stepped by the actor's tick rather
                    // than their own counters.
                    if (this.frame < 4) {
                        fire.drawFrame(this.frame, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        if (projectile.frame == 0) {
                            bodyN.drawFrame(this.frame % bodyN.countX, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                        } else {
                            head.drawFrame(this.frame % head.countX, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                        }
                    }
                    return;
                case 99:
                    {
                        // For the first eight ticks two copies of the same frame are drawn, the
                        // second 20 higher and with flip 1, or 3 when drawFlip is 2. The pair also
                        // rises 2 per frame step, so frame 3 sits 6 higher than frame 0.
                        int frameIndex = this.frame % 4;
                        if (frameIndex < 4 && this.frame < 8) {
                            bodyN.drawFrame(frameIndex, this.drawX, this.drawY - (frameIndex << 1) + 5, this.drawFlip, 3, canvas);
                            int mirrored = 1;
                            if (this.drawFlip == 2) {
                                mirrored = 3;
                            }
                            bodyN.drawFrame(frameIndex, this.drawX, this.drawY - (frameIndex << 1) - 15, mirrored, 3, canvas);
                            return;
                        }
                        break;
                    }
                case 100:
                    if (this.frame >= 5 && this.frame <= 11) {
                        bodyN.drawFrame(0, player.x, player.y, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 101:
                    // Same paired drawing as type 99, placed markX from the player at mid-height
                    // on ticks 6 to 15; (frame - 2) % 4 makes tick 6 start at frame 0.
                    if (this.frame >= 6 && this.frame <= 15) {
                        int frameIndex = (this.frame - 2) % 4;
                        bodyN.drawFrame(frameIndex, player.x + markX, player.y - player.ch / 2 - (frameIndex << 1) + 5, this.drawFlip, 3, canvas);
                        int mirrored = 1;
                        if (this.drawFlip == 2) {
                            mirrored = 3;
                        }
                        bodyN.drawFrame(frameIndex, player.x + markX, player.y - player.ch / 2 - (frameIndex << 1) - 15, mirrored, 3, canvas);
                        return;
                    }
                    break;
                case 102:
                    if (this.frame < 4) {
                        fire.drawFrame(this.frame, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(projectile.act_statusA % bodyN.countX, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                    }
                    // Sparks add m_statusA to their counter, so sparks with different m_statusA
                    // show different head frames on the same tick.
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        head.drawFrame((particle.act_statusA + particle.m_statusA) % head.countX, particle.x, particle.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 103:
                    // Head frame 0 on the first four ticks. For each particle m_statusA is the
                    // body frame, and m_statusA 2 also switches to flip 5 instead of drawFlip.
                    if (this.frame < 4) {
                        head.drawFrame(0, this.drawX, this.drawY, this.drawFlip, 33, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        byte flip = this.drawFlip;
                        if (particle.m_statusA == 2) {
                            flip = 5;
                        }
                        bodyN.drawFrame(particle.m_statusA, particle.x, particle.y, flip, 3, canvas);
                    }
                    return;
                case 104:
                    // Head shows on odd ticks below 8. For particles, m_statusA 4 draws head frame
                    // 0; 2 draws body frame 2 with flip 5; 3 draws body frame 2 with drawStatusB;
                    // other values use m_statusA as the body frame with drawStatusB.
                    if (this.frame < 8 && this.frame % 2 == 1) {
                        head.drawFrame(0, this.drawX, this.drawY, this.drawFlip, 33, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        if (particle.m_statusA == 4) {
                            head.drawFrame(0, particle.x, particle.y, this.drawFlip, 33, canvas);
                        } else {
                            int flip = particle.drawStatusB;
                            int frameIndex = particle.m_statusA;
                            if (particle.m_statusA == 2) {
                                flip = 5;
                            } else if (particle.m_statusA == 3) {
                                frameIndex = 2;
                            }
                            bodyN.drawFrame(frameIndex, particle.x, particle.y, flip, 3, canvas);
                        }
                    }
                    return;
                case 106:
                    // Particles are drawn on every tick for the first ten ticks, then only on
                    // ticks where frame % 4 is 2 or 3, so they blink.
                    if (this.frame < 10 || this.frame % 4 > 1) {
                        for (int i = 0; i < effects1.size(); i++) {
                            final Particle3 particle = (Particle3) effects1.get(i);
                            bodyN.drawFrame((this.frame / 2 + particle.m_statusA) % 3, particle.x, particle.y, this.drawFlip, 3, canvas);
                        }
                    }
                    // Items in spark are Projectiles here; each draws a body frame 4 above its
                    // point, and on even counters head frame 0 is added 4 below.
                    for (int i = 0; i < spark.size(); i++) {
                        final Projectile projectile = (Projectile) spark.get(i);
                        bodyN.drawFrame((this.frame + projectile.frame) % 3, projectile.x, projectile.y - 4, this.drawFlip, 3, canvas);
                        if (projectile.act_statusA % 2 == 0) {
                            head.drawFrame(0, projectile.x, projectile.y + 4, this.drawFlip, 3, canvas);
                        }
                    }
                    return;
                case 108:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // drawStatusB is each particle's tick divisor, so a zero value throws and
                        // the catch stops the draw. With m_statusA 1, drawStatusB 3 and tick 7 the
                        // frame is (1 + 2) % countX.
                        bodyN.drawFrame((particle.m_statusA + this.frame / particle.drawStatusB) % bodyN.countX, particle.x, particle.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 109:
                    drawBodyShadow(canvas);
                    return;
                case 110:
                    // Types 109, 110 and 111 are drawn wholly by drawBodyShadow, drawBody and
                    // drawTrail.
                    drawBody(canvas);
                    return;
                case 111:
                    drawTrail(canvas);
                    return;
                case 112:
                    bodyN.drawFrame(this.frame / act_statusA_A % bodyN.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    return;
                case 113:
                case 150:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(this.frame % bodyN.countX, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 114:
                case 115:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(4, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 116:
                    // Two windows, ticks 11 to 16 and 26 to 31, each play body frames 0 and 1 for
                    // three ticks apiece, offset markX from the actor.
                    if (this.frame >= 11 && this.frame <= 16) {
                        bodyN.drawFrame((this.frame - 11) / 3, this.drawX + markX, this.drawY, this.drawFlip, 3, canvas);
                        return;
                    }
                    if (this.frame >= 26 && this.frame <= 31) {
                        bodyN.drawFrame((this.frame - 26) / 3, this.drawX + markX, this.drawY, this.drawFlip, 3, canvas);
                        return;
                    }
                    break;
                case 117:
                    drawSmoke(canvas);
                    return;
                case 118:
                    // With more than one entry in roles each particle is drawn at its own place
                    // and flip at half speed; otherwise one body animation plays at the actor at
                    // half speed.
                    if (roles.size() > 1) {
                        for (int i = 0; i < effects1.size(); i++) {
                            final Particle3 particle = (Particle3) effects1.get(i);
                            bodyN.drawFrame(particle.act_statusA / 2, particle.x, particle.y, particle.drawStatusB, 3, canvas);
                        }
                        return;
                    }
                    bodyN.drawFrame(this.frame / 2, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    return;
                case 119:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        // Each projectile draws a body with head 30 below it. On even ticks a
                        // random fire frame is added at x - 25 for drawStatusB 0, or at x + 25
                        // with flip 2 for drawStatusB 2; other values get no fire.
                        bodyN.drawFrame(0, projectile.x, projectile.y, projectile.drawStatusB, 3, canvas);
                        head.drawFrame(0, projectile.x, projectile.y + 30, projectile.drawStatusB, 3, canvas);
                        if (this.frame % 2 == 0) {
                            if (projectile.drawStatusB == 0) {
                                fire.drawFrame(MtUtil.random(2), projectile.x - 25, projectile.y, 0, 3, canvas);
                            } else if (projectile.drawStatusB == 2) {
                                fire.drawFrame(MtUtil.random(2), projectile.x + 25, projectile.y, 2, 3, canvas);
                            }
                        }
                    }
                    return;
                case 120:
                    // Parts switch by tick: head frame 0 at partOffsets row 2 through tick 9, then
                    // body 0 with head 1 at rows 0 and 3 on ticks 10 and 11, then body 1 with head
                    // 2 at rows 1 and 4 on ticks 12 and 13. Unlike type 5 these offsets are not
                    // mirrored by direction.
                    if (this.frame <= 9) {
                        head.drawFrame(0, this.drawX + partOffsets[2][0], this.drawY + partOffsets[2][1], this.drawFlip, 3, canvas);
                    } else if (this.frame >= 10 && this.frame <= 11) {
                        bodyN.drawFrame(0, this.drawX + partOffsets[0][0], this.drawY + partOffsets[0][1], this.drawFlip, 3, canvas);
                        head.drawFrame(1, this.drawX + partOffsets[3][0], this.drawY + partOffsets[3][1], this.drawFlip, 3, canvas);
                    } else if (this.frame >= 12 && this.frame <= 13) {
                        bodyN.drawFrame(1, this.drawX + partOffsets[1][0], this.drawY + partOffsets[1][1], this.drawFlip, 3, canvas);
                        head.drawFrame(2, this.drawX + partOffsets[4][0], this.drawY + partOffsets[4][1], this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        fire.drawFrame(particle.m_statusA, particle.x, particle.y, this.drawFlip, 33, canvas);
                    }
                    return;
                case 121:
                    // Body loops at half speed from tick 13 onward.
                    if (this.frame >= 13) {
                        bodyN.drawFrame(this.frame / 2 % bodyN.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        return;
                    }
                    break;
                case 122:
                    // From tick 16 the body loops at the actor and head alternates two frames at
                    // the mark point; projectiles loop fire one frame per tick.
                    if (this.frame >= 16) {
                        bodyN.drawFrame(this.frame / 2 % bodyN.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        head.drawFrame(this.frame / 2 % 2, markX, markY, this.drawFlip, 0, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        fire.drawFrame(projectile.act_statusA % fire.countX, projectile.x, projectile.y, this.drawFlip, 33, canvas);
                    }
                    return;
                case 123:
                case 185:
                case 217:
                    // fire2 appears on the player on ticks 9 to 11 and 24 to 26, while the actor
                    // and mark-point sprites are hidden on ticks 12 to 25.
                    if (this.frame >= 9 && this.frame <= 11 || this.frame >= 24 && this.frame <= 26) {
                        fire2.drawFrame(0, player.x, player.y, this.drawFlip, 33, canvas);
                    }
                    if (this.frame <= 11 || this.frame >= 26) {
                        // Types 185 and 217 draw a bodyN cell shifted 5 along direction instead of
                        // a frame, with 217 using the cell two further on.
                        if (type != 185 && type != 217) {
                            bodyN.drawFrame(this.frame / 2 % bodyN.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        } else {
                            int cellIndex = this.frame / 2 % bodyN.countX;
                            if (type == 217) {
                                cellIndex += 2;
                            }
                            bodyN.drawCell(cellIndex, this.drawX + direction * 5, this.drawY, this.drawFlip, 3, canvas);
                        }
                        head.drawFrame(this.frame / 2 % 2, markX, markY, this.drawFlip, 0, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // Each particle shows spark1 frames 0 to 2 over counters 0 to 5 and fire
                        // frames 0 to 2 over counters 3 to 8, so the two overlap on counters 3 to
                        // 5.
                        if (particle.act_statusA >= 3 && (particle.act_statusA - 3) / 2 < 3) {
                            fire.drawFrame((particle.act_statusA - 3) / 2, particle.x, particle.y, this.drawFlip, 3, canvas);
                        }
                        if (particle.act_statusA / 2 < 3) {
                            spark1.drawFrame(particle.act_statusA / 2, particle.x, particle.y, this.drawFlip, 3, canvas);
                        }
                    }
                    return;
                case 124:
                case 186:
                case 218:
                    // Body frame 0 at the player's raised position on ticks 0 to 5.
                    if (this.frame >= 0 && this.frame <= 5) {
                        bodyN.drawFrame(0, player.x, player.y - player.offy, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 125:
                case 162:
                case 187:
                    // Body frame 0 stays on the player's raised position for as long as
                    // player.active is true.
                    if (player.active) {
                        bodyN.drawFrame(0, player.x, player.y - player.offy, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 126:
                case 159:
                case 192:
                    // The loop draws the same body frame at drawX/drawY once per particle, so the
                    // particle count only sets how many identical copies are stacked.
                    for (int i = 0; i < effects1.size(); i++) {
                        bodyN.drawFrame(2, this.drawX, this.drawY, 0, 3, canvas);
                    }
                    if (player.active) {
                        head.drawFrame(0, player.x, player.y - player.offy, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 127:
                case 193:
                case 225:
                case 302:
                    // Type 302 first draws spark1 at the first projectile on ticks 3 to 14, frame
                    // / 3 held at the last frame once it reaches countX, with drawFlip ^ 2 as the
                    // flip.
                    if (type == 302 && this.frame > 2 && this.frame < 15) {
                        final Projectile projectile = (Projectile) effects1.get(0);
                        spark1.drawFrame(this.frame / 3 < spark1.countX ? this.frame / 3 : spark1.countX - 1, projectile.x, projectile.y, this.drawFlip ^ 2, 3, canvas);
                    }
                    // Body loops at half speed 40 along direction from the player and 10 above its
                    // mid-height on ticks 7 to 15.
                    if (this.frame >= 7 && this.frame <= 15) {
                        bodyN.drawFrame(this.frame / 2 % bodyN.countX, player.x + direction * 40, player.y - player.ch / 2 - 10, this.drawFlip, 3, canvas);
                    }
                    // From tick 15 fire frame 0 stands 50 below the actor and head follows m_time,
                    // one entry per two ticks, wrapped by the table length.
                    if (this.frame >= 15) {
                        fire.drawFrame(0, this.drawX, this.drawY + 50, this.drawFlip, 3, canvas);
                        head.drawFrame(m_time[this.frame / 2 % m_time.length], this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        return;
                    }
                    break;
                case 133:
                    // Projectiles shake: each call adds MtUtil.jitter(3) to both coordinates, and
                    // each advances one frame per two counter ticks from its own start frame.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame((projectile.frame + projectile.act_statusA / 2) % bodyN.countX, projectile.x + MtUtil.jitter(3), projectile.y + MtUtil.jitter(3), projectile.drawStatusB, 3, canvas);
                    }
                    if (this.frame >= 2 && this.frame <= 4) {
                        head.drawFrame(this.frame - 7, this.drawX + direction * 17, this.drawY, this.drawFlip == 2 ? 0 : 2, 3, canvas);
                    }
                    if (this.frame >= 10 && this.frame <= 12) {
                        head.drawFrame(this.frame - 15, this.drawX + direction * 17, this.drawY, this.drawFlip == 2 ? 0 : 2, 3, canvas);
                        return;
                    }
                    break;
                case 134:
                case 135:
                    // spark1 is optional here; when present each spark shows frames from 1 upward
                    // at half speed.
                    if (spark1 != null) {
                        for (int i = 0; i < spark.size(); i++) {
                            final Particle3 particle = (Particle3) spark.get(i);
                            spark1.drawFrame(1 + particle.act_statusA / 2, particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    // Projectiles with size 1 draw a fire cell, all others a body frame, both
                    // shaken by MtUtil.jitter(5) and using their own flip.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        if (projectile.size == 1) {
                            fire.drawCell(projectile.frame % fire.countX, projectile.x + MtUtil.jitter(5), projectile.y + MtUtil.jitter(5), projectile.drawStatusB, 3, canvas);
                        } else {
                            bodyN.drawFrame((projectile.frame + projectile.act_statusA / 2) % bodyN.countX, projectile.x + MtUtil.jitter(5), projectile.y + MtUtil.jitter(5), projectile.drawStatusB, 3, canvas);
                        }
                    }
                    if (this.frame >= 2 && this.frame <= 4) {
                        head.drawFrame(this.frame - 7, this.drawX + direction * 17, this.drawY, this.drawFlip == 2 ? 0 : 2, 3, canvas);
                    }
                    if (this.frame >= 5 && this.frame <= 7) {
                        head.drawFrame(this.frame - 15, this.drawX + direction * 17, this.drawY, this.drawFlip == 2 ? 0 : 2, 3, canvas);
                    }
                    if (!checkTargetsGone(1) && this.frame >= 10 && this.frame <= 13) {
                        head.drawFrame(this.frame - 15, this.drawX + direction * 17, this.drawY - player.offy, this.drawFlip == 2 ? 0 : 2, 3, canvas);
                        return;
                    }
                    break;
                case 136:
                    // Head at the player on ticks 4, 10 and 14; body frame 0 on ticks 1, 3, 11 and
                    // 13; every other tick breaks without the body.
                    if (this.frame == 4 || this.frame == 10 || this.frame == 14) {
                        head.drawFrame(0, player.x, player.y, this.drawFlip, 33, canvas);
                    }
                    if (this.frame != 1 && this.frame != 3 && this.frame != 11 && this.frame != 13) {
                        break;
                    }
                    bodyN.drawFrame(0, player.x, player.y, 0, 33, canvas);
                    return;
                case 137:
                case 138:
                    // Head at the player on ticks 2, 13 and 18 and body frame 0 on ticks 3, 12 and
                    // 19.
                    if (this.frame == 2 || this.frame == 13 || this.frame == 18) {
                        head.drawFrame(0, player.x, player.y, this.drawFlip, 33, canvas);
                    }
                    if (this.frame != 3 && this.frame != 12 && this.frame != 19) {
                        break;
                    }
                    bodyN.drawFrame(0, player.x, player.y, 0, 33, canvas);
                    return;
                case 139:
                    // Like type 11 but over ticks 3 to 15, with each projectile also trailing a
                    // random spark1 frame offset by MtUtil.jitter(10) across and MtUtil.random(10)
                    // upward.
                    if (this.frame > 2 && this.frame < 16) {
                        fire.drawCell(act_statusB * fire.pic + this.frame % fire.pic, anchorX, anchorY, this.drawFlip, 3, canvas);
                        spark1.drawFrame(MtUtil.random(spark1.countX), anchorX, anchorY, this.drawFlip, 3, canvas);
                        head.drawFrame(this.frame % head.countX, this.drawX, this.drawY, 0, 33, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(projectile.act_statusA % bodyN.countX, projectile.x, projectile.y, 0, 33, canvas);
                        spark1.drawFrame(MtUtil.random(spark1.countX), projectile.x + MtUtil.jitter(10), projectile.y - MtUtil.random(10), 0, 33, canvas);
                    }
                    return;
                case 140:
                    // Fire row act_statusB and a random spark1 frame play at the anchor point on
                    // ticks 3 to 17; projectiles loop anim[2].
                    if (this.frame > 2 && this.frame < 18) {
                        fire.drawCell(act_statusB * fire.pic + this.frame % fire.pic, anchorX, anchorY, this.drawFlip, 3, canvas);
                        spark1.drawFrame(MtUtil.random(spark1.countX), anchorX, anchorY, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        anim[2].drawFrame(projectile.act_statusA % anim[2].countX, projectile.x, projectile.y, 0, 3, canvas);
                    }
                    // On ticks 32 to 36, while target1 remains and MtUtil.random(4) is not 0,
                    // MtUtil.randint(1, 5) random anim[1] frames are scattered around target1's x
                    // and 70 above its feet.
                    if (this.frame >= 32 && this.frame <= 36 && !checkTargetsGone(2) && MtUtil.random(4) != 0) {
                        int count = MtUtil.randint(1, 5);
                        for (int i = 0; i < count; i++) {
                            int x = MtUtil.randpro(0, 25) + target1.x;
                            anim[1].drawFrame(MtUtil.random(anim[1].countX), x, target1.y - 70, 0, 0, canvas);
                        }
                    }
                    // anim[0] sits 60 above target1: frame 0 on ticks 20 to 23 and 36 to 38, frame
                    // 1 on ticks 24 to 27 and frame 2 on ticks 28 to 35.
                    if (this.frame >= 20 && this.frame <= 38) {
                        if (this.frame >= 24 && this.frame < 36) {
                            if (this.frame < 28) {
                                anim[0].drawFrame(1, target1.x, target1.y - 60, 0, 33, canvas);
                                return;
                            }
                            if (this.frame < 36) {
                                anim[0].drawFrame(2, target1.x, target1.y - 60, 0, 33, canvas);
                                return;
                            }
                            break;
                        }
                        anim[0].drawFrame(0, target1.x, target1.y - 60, 0, 33, canvas);
                        return;
                    }
                    break;
                case 142:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        // Projectile positions are kept scaled by 10 and divided before drawing;
                        // each starts at its own frame field and advances with the actor's tick.
                        bodyN.drawFrame((projectile.frame + this.frame) % bodyN.countX, projectile.x / 10, projectile.y / 10, projectile.drawStatusB, 3, canvas);
                    }
                    return;
                case 147:
                    bodyN.drawFrame(5, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    return;
                case 149:
                    {
                        // Body frame follows the tick but stops at 2, so ticks 2 and later all
                        // show frame 2.
                        int frameIndex = this.frame;
                        if (frameIndex > 2) {
                            frameIndex = 2;
                        }
                        bodyN.drawFrame(frameIndex, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        return;
                    }
                case 151:
                case 152:
                case 153:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        // act_statusC selects a group of three body frames and within it two
                        // frames alternate every two ticks; act_statusC 2 gives frames 6 and 7.
                        bodyN.drawFrame(this.act_statusC * 3 + this.frame / 2 % 2, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 154:
                    bodyN.drawFrame(this.frame % bodyN.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    return;
                case 155:
                    // Ticks 2 to 5 swap the body for head frames: adding 1 after tick 3 gives head
                    // frames 0, 1, 1, 0 for ticks 2, 3, 4, 5. Both sprites sit anchorX to the side
                    // of drawX.
                    if (this.frame < 2 || this.frame > 5) {
                        bodyN.drawFrame(this.frame % bodyN.countX, this.drawX + anchorX, this.drawY, this.drawFlip, 3, canvas);
                    }
                    if (this.frame < 6 && this.frame > 1) {
                        head.drawFrame((this.frame + (this.frame > 3 ? 1 : 0)) % 2, this.drawX + anchorX, this.drawY, 0, 3, canvas);
                        return;
                    }
                    break;
                case 158:
                case 177:
                    // Body frame 0 at the player's raised position on ticks 20 to 25.
                    if (this.frame >= 20 && this.frame <= 25) {
                        bodyN.drawFrame(0, player.x, player.y - player.offy, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 160:
                    drawHeadFrames(canvas);
                    // Types 160 and 161 are drawn wholly by drawHeadFrames and drawLabels.
                    return;
                case 161:
                    drawLabels(canvas);
                    return;
                case 164:
                case 227:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // drawStatusB 0 chooses bodyN and any other value head, with m_statusA as
                        // the frame.
                        if (particle.drawStatusB == 0) {
                            bodyN.drawFrame(particle.m_statusA, particle.x, particle.y, this.drawFlip, 3, canvas);
                        } else {
                            head.drawFrame(particle.m_statusA, particle.x, particle.y, this.drawFlip, 3, canvas);
                        }
                    }
                    return;
                case 165:
                case 166:
                    {
                        // The index cycles 0 to 5 every two ticks but only 0 and 1 are drawn, so
                        // the sprite shows on four ticks out of every twelve.
                        int frameIndex = this.frame / 2 % 6;
                        if (frameIndex < 2) {
                            bodyN.drawFrame(frameIndex, this.drawX, this.drawY, this.drawFlip, 33, canvas);
                            return;
                        }
                        break;
                    }
                case 167:
                    // Sparks show fire at their m_statusA frame; particles show a spark1 cell that
                    // advances every three counter ticks.
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        fire.drawFrame(particle.m_statusA, particle.x, particle.y, 0, 33, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        spark1.drawCell(particle.act_statusA / 3, particle.x, particle.y, 0, 33, canvas);
                    }
                    // On ticks 4 and 5 the top of fire2 is drawn at the mark point, at full height
                    // on tick 4 and half height on tick 5.
                    if (this.frame >= 4 && this.frame <= 5) {
                        canvas.drawRegion(fire2.getImage(), 0, 0, fire2.pw, fire2.ph / (this.frame - 3), 0, markX, markY, 33);
                    }
                    // After tick 4 fire frame 3 stays at the mark point until the last three ticks
                    // before limit, which count down; with limit 30, ticks 27, 28, 29 and 30 show
                    // frames 3, 2, 1 and 0.
                    if (this.frame > 4) {
                        if (this.frame > this.limit - 4) {
                            fire.drawFrame(this.limit - this.frame, markX, markY, 0, 33, canvas);
                        } else {
                            fire.drawFrame(3, markX, markY, 0, 33, canvas);
                        }
                    }
                    // Head frames 0 to 3 over the first eight ticks, two ticks each.
                    if (this.frame < 8) {
                        head.drawFrame(this.frame / 2, markX, markY, 0, 33, canvas);
                        return;
                    }
                    break;
                case 168:
                    // For the first twelve ticks bodyN cell frame / 2 is placed with offsetTable
                    // row frame / 2; when a target remains and player.mode is 2 the cell uses flip
                    // 2 and the x offset is negated.
                    if (this.frame < 12) {
                        int offsetX = offsetTable[this.frame / 2][1];
                        int offsetY = offsetTable[this.frame / 2][2];
                        int flip = 0;
                        if (!checkTargetsGone(1) && player.mode == 2) {
                            flip = 2;
                            offsetX = -offsetTable[this.frame / 2][1];
                        }
                        bodyN.drawCell(this.frame / 2 % bodyN.countX, this.drawX + offsetX, this.drawY + offsetY, flip, 3, canvas);
                        return;
                    }
                    break;
                case 169:
                case 237:
                    // fire2 flickers at the player's mid-height on ticks 0 to 20 while a target
                    // remains.
                    if (this.frame <= 20 && !checkTargetsGone(1)) {
                        fire2.drawFrame(MtUtil.random(fire2.countX), player.x, player.y - player.ch / 2 + 3, 0, 3, canvas);
                    }
                    // Sparks are split by index: odd ones are drawn before the column and even
                    // ones after it, so the column covers the first set and the second set covers
                    // the column. Each draws head at its m_statusA row and four bodyN cells
                    // stacked 73 apart upward, flipped 0 or 2 at random, from positions scaled by
                    // 10.
                    for (int i = 0; i < spark.size(); i++) {
                        if (i % 2 == 1) {
                            final Particle3 particle = (Particle3) spark.get(i);
                            head.drawCell(particle.m_statusA * head.pic + Game.g_time / 2 % head.pic, particle.x / 10, particle.y / 10, 0, 3, canvas);
                            for (int j = 0; j < 4; j++) {
                                bodyN.drawCell(particle.m_statusA * bodyN.pic, particle.x / 10, particle.y / 10 - j * 73, MtUtil.random(2) == 0 ? 0 : 2, 33, canvas);
                            }
                        }
                    }
                    // After tick 16 a 360-tall column of six filled rectangles is drawn from 350
                    // above drawY, lifted by markY. Subtracting -4 adds 4, so the outer layer
                    // starts at drawX - 16 and is 32 wide; on odd g_time the inner three move
                    // right by 2 and shrink by 4, so they stay centred while flickering.
                    if (this.frame > 16) {
                        int shift = Game.g_time % 2 << 1;
                        if (markY == 0) {
                            spark1.drawCell(Game.g_time / 3 % spark1.countX, this.drawX, this.drawY + 7, 0, 3, canvas);
                        }
                        canvas.setColor(-16369695);
                        canvas.fillRect(this.drawX - 20 - -4, this.drawY - 350 - markY, 32, 360);
                        canvas.setColor(-16745233);
                        canvas.fillRect(this.drawX - 18 - -4, this.drawY - 350 - markY, 28, 360);
                        canvas.setColor(-5116164);
                        canvas.fillRect(this.drawX - 16 - -4, this.drawY - 350 - markY, 24, 360);
                        canvas.setColor(-16745233);
                        canvas.fillRect(this.drawX - 14 - -4 + shift, this.drawY - 350 - markY, 20 - (shift << 1), 360);
                        canvas.setColor(-5116164);
                        canvas.fillRect(this.drawX - 12 - -4 + shift, this.drawY - 350 - markY, 16 - (shift << 1), 360);
                        canvas.setColor(-262402);
                        canvas.fillRect(this.drawX - 10 - -4 + shift, this.drawY - 350 - markY, 12 - (shift << 1), 360);
                    }
                    // Particles draw fire at half speed with no wrap.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        fire.drawFrame(particle.act_statusA / 2, particle.x, particle.y, 0, 3, canvas);
                    }
                    for (int i = 0; i < spark.size(); i++) {
                        if (i % 2 == 0) {
                            final Particle3 particle = (Particle3) spark.get(i);
                            head.drawCell(particle.m_statusA * head.pic + Game.g_time / 2 % head.pic, particle.x / 10, particle.y / 10, 0, 3, canvas);
                            for (int j = 0; j < 4; j++) {
                                bodyN.drawCell(particle.m_statusA * bodyN.pic, particle.x / 10, particle.y / 10 - j * 73, MtUtil.random(2) == 0 ? 0 : 2, 33, canvas);
                            }
                        }
                    }
                    return;
                case 170:
                case 238:
                    // fire2 flickers at the player's mid-height on ticks 0 to 20 while a target
                    // remains.
                    if (this.frame <= 20 && !checkTargetsGone(1)) {
                        fire2.drawFrame(MtUtil.random(fire2.countX), player.x, player.y - player.ch / 2 + 3, 0, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        // Projectiles use flip 2 when drawFlip is 2 and flip 0 for any other
                        // value.
                        int flip = 0;
                        if (this.drawFlip == 2) {
                            flip = 2;
                        }
                        // Before its counter reaches delay a projectile draws a whole cell from
                        // its row; for the eight ticks after that it copies a region size rows
                        // tall. In both stages counters with remainder 2 modulo 5 are skipped, so
                        // the projectile blinks every fifth tick.
                        if (projectile.act_statusA >= projectile.delay) {
                            if (bodyN.getImage() != null && projectile.act_statusA % 5 != 2 && projectile.act_statusA < projectile.delay + 8) {
                                // The region starts at row * pw across and frame * ph down, so
                                // only the top size rows of that cell are copied.
                                canvas.drawRegion(bodyN.getImage(), projectile.row * bodyN.pw, projectile.frame * bodyN.ph, bodyN.pw, projectile.size, flip, projectile.x, projectile.y, 33);
                            }
                        } else if (projectile.act_statusA % 5 != 2) {
                            bodyN.drawCell(projectile.row * bodyN.pic + projectile.frame, projectile.x, projectile.y, flip, 3, canvas);
                        }
                    }
                    // Every spark uses the stacked pattern of type 169, with spark1 on top and
                    // four fire cells below.
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        spark1.drawCell(particle.m_statusA * spark1.pic + Game.g_time / 2 % spark1.pic, particle.x / 10, particle.y / 10, 0, 3, canvas);
                        for (int j = 0; j < 4; j++) {
                            fire.drawCell(particle.m_statusA * fire.pic, particle.x / 10, particle.y / 10 - j * 73, MtUtil.random(2) == 0 ? 0 : 2, 33, canvas);
                        }
                    }
                    return;
                case 171:
                case 239:
                    // spark1 plays at the player on ticks 0 to 8 and 13 to 19, skipping 9 to 12,
                    // while a target remains.
                    if (this.frame < 20 && !checkTargetsGone(1) && (this.frame <= 8 || this.frame >= 13)) {
                        spark1.drawFrame(this.frame / 2 % spark1.countX, player.x, player.y + player.offy, this.drawFlip, 33, canvas);
                    }
                    // Particle positions are scaled by 1000 and both loops run from the end of the
                    // list. This first pass draws m_statusA 0 with addtion 2 or more and m_statusA
                    // 1 with addtion 3 behind the column; the second pass draws the other
                    // particles of those two kinds in front.
                    for (int i = effects1.size() - 1; i >= 0; i--) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        if (particle.m_statusA == 0 && particle.addtion >= 2) {
                            bodyN.drawFrame(particle.act_statusA / 2 % bodyN.countX, particle.x / 1000, particle.y / 1000, 0, 33, canvas);
                        } else if (particle.m_statusA == 1 && particle.addtion == 3) {
                            head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x / 1000, particle.y / 1000, 0, 33, canvas);
                        }
                    }
                    // Between tick 7 and limit the column is markY tall and ends at drawY, with
                    // fire at its base and the same layered, flickering widths as type 169.
                    if (this.frame > 6 && this.frame < this.limit) {
                        int shift = Game.g_time % 2 << 1;
                        fire.drawFrame(Game.g_time / 3 % fire.countX, this.drawX, this.drawY - 3, 0, 3, canvas);
                        canvas.setColor(-54784);
                        canvas.fillRect(this.drawX - 20 - -4, this.drawY - markY, 32, markY);
                        canvas.setColor(-31744);
                        canvas.fillRect(this.drawX - 18 - -4, this.drawY - markY, 28, markY);
                        canvas.setColor(-12032);
                        canvas.fillRect(this.drawX - 16 - -4, this.drawY - markY, 24, markY);
                        canvas.setColor(-31744);
                        canvas.fillRect(this.drawX - 14 - -4 + shift, this.drawY - markY, 20 - (shift << 1), markY);
                        canvas.setColor(-12032);
                        canvas.fillRect(this.drawX - 12 - -4 + shift, this.drawY - markY, 16 - (shift << 1), markY);
                        canvas.setColor(-131);
                        canvas.fillRect(this.drawX - 10 - -4 + shift, this.drawY - markY, 12 - (shift << 1), markY);
                    }
                    for (int i = effects1.size() - 1; i >= 0; i--) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        if (particle.m_statusA == 0 && particle.addtion < 2) {
                            bodyN.drawFrame(particle.act_statusA / 2 % bodyN.countX, particle.x / 1000, particle.y / 1000, 0, 33, canvas);
                        } else if (particle.m_statusA == 1 && particle.addtion != 3) {
                            head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x / 1000, particle.y / 1000, 0, 33, canvas);
                        }
                    }
                    return;
                case 172:
                case 240:
                    // Same tick rule as type 171, drawing the looping body at the player instead
                    // of spark1.
                    if (this.frame < 20 && !checkTargetsGone(1) && (this.frame <= 8 || this.frame >= 13)) {
                        bodyN.drawFrame(this.frame / 2 % bodyN.countX, player.x, player.y + player.offy, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 173:
                    drawEffects(canvas);
                    return;
                case 174:
                    // Frame 0 on ticks 4 and 5, then frame 1 until limit, placed 36 along
                    // direction from the player and 25 above its feet with the player's own flip.
                    if (this.frame >= 4 && this.frame <= this.limit && !checkTargetsGone(1)) {
                        int frameIndex = 1;
                        if (this.frame < 6) {
                            frameIndex = 0;
                        }
                        bodyN.drawFrame(frameIndex, player.x + direction * 36, player.y - 25, player.flip, 3, canvas);
                        return;
                    }
                    break;
                case 175:
                    drawFrontSprites(canvas);
                    return;
                case 178:
                    drawDecor(canvas);
                    return;
                case 179:
                case 241:
                    // Body frame 0, shifted 5 along direction, appears on ticks 1 to 2 and 24 to
                    // 25.
                    if (this.frame >= 1 && this.frame <= 2 || this.frame >= 24 && this.frame <= 25) {
                        bodyN.drawFrame(0, this.drawX + direction * 5, this.drawY, this.drawFlip, 3, canvas);
                    }
                    // act_statusC 1 switches every layer to its alternate sprites. Sparks with
                    // m_statusA 0 then use fire2 before the particles and those with m_statusA 1
                    // use fire2 after them, on top; with any other act_statusC only m_statusA 0
                    // sparks are drawn, as head cells.
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        if (particle.m_statusA == 0) {
                            if (this.act_statusC == 1) {
                                fire2.drawCell(particle.act_statusA / 2 % fire2.countX, particle.x, particle.y, particle.drawStatusB, 3, canvas);
                            } else {
                                head.drawCell((particle.act_statusA + particle.m_statusA) % head.countX, particle.x, particle.y, particle.drawStatusB, 3, canvas);
                            }
                        }
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        if (this.act_statusC == 1) {
                            head.drawFrame(particle.act_statusA % head.countX, particle.x, particle.y, particle.drawStatusB, 3, canvas);
                            spark1.drawFrame(0, particle.x, particle.y + 60, particle.drawStatusB, 3, canvas);
                            // Under act_statusC 1 every even counter adds a fire cell from row
                            // effectRow that advances every three counters, 10 along direction and
                            // 5 below the particle.
                            if (particle.act_statusA % 2 == 0) {
                                fire.drawCell(effectRow * fire.pic + particle.act_statusA / 3 % fire.pic, particle.x + direction * 10, particle.y + 5, particle.drawStatusB, 3, canvas);
                            }
                        } else {
                            head.drawCell(particle.act_statusA % head.countX, particle.x, particle.y, particle.drawStatusB, 3, canvas);
                        }
                    }
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        if (particle.m_statusA == 1 && this.act_statusC == 1) {
                            fire2.drawCell(particle.act_statusA / 2 % fire2.countX, particle.x, particle.y, particle.drawStatusB, 3, canvas);
                        }
                    }
                    return;
                case 195:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // Each particle stacks four body frames 73 apart, starting 73 above its
                        // point, each with MtUtil.random(2) << 1 as flip, plus a head frame 15
                        // right and 4 down; positions are scaled by 10.
                        for (int j = 0; j < 4; j++) {
                            bodyN.drawFrame(0, particle.x / 10, particle.y / 10 - 73 - j * 73, MtUtil.random(2) << 1, 0, canvas);
                        }
                        head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x / 10 + 15, particle.y / 10 + 4, MtUtil.random(2) << 1, 33, canvas);
                    }
                    return;
                case 196:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        bodyN.drawFrame(particle.act_statusA % bodyN.countX, particle.x, particle.y, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        // m_statusA 0 sparks loop fire at their point; others draw head twice 50
                        // above the spark, once at x - 50 and once at x with flip 2.
                        if (particle.m_statusA == 0) {
                            fire.drawFrame(particle.act_statusA % fire.countX, particle.x, particle.y, this.drawFlip, 3, canvas);
                        } else {
                            head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x - 50, particle.y - 50, 0, 0, canvas);
                            head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x, particle.y - 50, 2, 0, canvas);
                        }
                    }
                    return;
                case 197:
                    {
                        // The region grows 15 wider every two ticks from 30 up to a cap of 76:
                        // ticks 0, 2, 4 and 6 give 30, 45, 60 and 75, and tick 8 onward gives 76.
                        // The x passed is drawX - width when drawFlip is 0 and drawX otherwise.
                        int width = 30 + this.frame / 2 * 15;
                        int offsetX = 0;
                        if (width > 76) {
                            width = 76;
                        }
                        if (this.drawFlip == 0) {
                            offsetX = width;
                        }
                        if (bodyN.getImage() != null) {
                            canvas.drawRegion(bodyN.getImage(), 0, 0, width, 27, this.drawFlip, this.drawX - offsetX, this.drawY - 13, 0);
                            return;
                        }
                        break;
                    }
                case 198:
                    // Body frames 0 and 1 over the first eight ticks, four ticks each; projectiles
                    // use their frame field directly.
                    if (this.frame < 8) {
                        bodyN.drawFrame(this.frame / 4, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(projectile.frame, projectile.x, projectile.y, 0, 3, canvas);
                    }
                    return;
                case 199:
                    // Body frame 0 at the actor while a target remains and the player is active.
                    if (!checkTargetsGone(1) && player.active) {
                        bodyN.drawFrame(0, this.drawX, this.drawY, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 200:
                    if (this.frame < 20) {
                        // Head bobs for twenty ticks: its y is drawY + 2 when frame % 4 is 0 or 1
                        // and drawY - 1 when it is 2 or 3.
                        head.drawFrame(this.frame / 2 % head.countX, this.drawX + 4 * direction, this.drawY - this.frame % 4 / 2 * 3 + 2, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame((projectile.frame + projectile.act_statusA) % bodyN.countX, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 202:
                    // Projectiles alternate body frames 0 and 1 every two counter ticks.
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        bodyN.drawFrame(projectile.act_statusA / 2 % 2, projectile.x, projectile.y, 0, 3, canvas);
                    }
                    if (!checkTargetsGone(1)) {
                        // While a target remains, body frames 0 to 4 play 15 above the player's
                        // top over the first ten ticks, then frame 2 shows 20 along direction on
                        // ticks 10 and 11.
                        if (this.frame < 10) {
                            bodyN.drawFrame(this.frame / 2, this.drawX, player.y - player.ch - 15, 0, 3, canvas);
                            return;
                        }
                        if (this.frame < 12) {
                            bodyN.drawFrame(2, this.drawX + direction * 20, player.y - player.ch / 2 - 20, 0, 3, canvas);
                            return;
                        }
                    }
                    break;
                case 203:
                    if (!checkTargetsGone(1) && player.active) {
                        bodyN.drawFrame(0, this.drawX, this.drawY, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 204:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // Each particle draws head at its counter and fire frame 0 sixty below,
                        // both with the particle's flip.
                        head.drawFrame(particle.act_statusA % head.countX, particle.x, particle.y, particle.drawStatusB, 3, canvas);
                        fire.drawFrame(0, particle.x, particle.y + 60, particle.drawStatusB, 3, canvas);
                    }
                    return;
                case 205:
                    // markX and markY are offsets from the actor scaled by 1000 here; particles
                    // show body frames from 1 upward, one step per three counter ticks.
                    if (this.frame > 10 && this.frame <= this.limit) {
                        bodyN.drawFrame(0, this.drawX + markX / 1000, this.drawY + markY / 1000, 0, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        bodyN.drawFrame(1 + particle.act_statusA / 3, particle.x, particle.y, 0, 3, canvas);
                    }
                    return;
                case 206:
                    // drawSprite shows cell act_statusC until frame reaches miss_toTalk, while
                    // particles loop head at half speed throughout.
                    if (this.frame < miss_toTalk) {
                        drawSprite(canvas, bodyN, this.act_statusC, this.drawX, this.drawY);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x, particle.y, 0, 3, canvas);
                    }
                    return;
                case 207:
                    // Still body frame 3 until miss_toTalk, with particles looping head at half
                    // speed throughout.
                    if (this.frame < miss_toTalk) {
                        bodyN.drawFrame(3, this.drawX, this.drawY, 0, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x, particle.y, 0, 3, canvas);
                    }
                    return;
                case 208:
                    drawFlash(canvas);
                    return;
                case 209:
                case 242:
                    // Type 242 first redraws the player 120 along direction for the first eleven
                    // ticks, its flip reversed so 0 becomes 2 and any other value 0.
                    if (type == 242 && player != null && this.frame < 11) {
                        player.draw(canvas, player.x + direction * 120, player.y, player.frame, player.flip == 0 ? 2 : 0, true);
                    }
                    // act_statusC 1 adds a random head cell under each particle, drawn only when
                    // head and its image exist.
                    if (this.act_statusC == 1) {
                        for (int i = 0; i < effects1.size(); i++) {
                            final Particle3 particle = (Particle3) effects1.get(i);
                            if (head != null && head.image != null) {
                                head.drawCell(MtUtil.random(head.pic), particle.x, particle.y, 0, 3, canvas);
                            }
                            // Cells here start at 6: particles show 6 + m_statusA and the actor
                            // shows 6 + m_time[frame] until limit, so m_time needs at least limit
                            // entries.
                            bodyN.drawCell(6 + particle.m_statusA, particle.x, particle.y, 0, 3, canvas);
                        }
                    } else {
                        for (int i = 0; i < effects1.size(); i++) {
                            final Particle3 particle = (Particle3) effects1.get(i);
                            bodyN.drawCell(6 + particle.m_statusA, particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    if (this.frame < this.limit) {
                        bodyN.drawCell(6 + m_time[this.frame], this.drawX, this.drawY, this.drawFlip, 3, canvas);
                        return;
                    }
                    break;
                case 210:
                case 243:
                    drawHud(canvas);
                    return;
                case 211:
                case 244:
                    drawShadows(canvas);
                    return;
                case 212:
                case 271:
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        bodyN.drawFrame(particle.act_statusA % bodyN.countX, particle.x, particle.y, 0, 3, canvas);
                    }
                    return;
                case 219:
                case 292:
                    // Head flashes at the actor on tick 4 and at the mark point on tick 24; m_time
                    // gives the body frame per tick, and a negative entry leaves the body out for
                    // that tick.
                    if (this.frame == 4) {
                        head.drawFrame(0, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    }
                    if (this.frame == 24) {
                        head.drawFrame(0, markX, markY, this.drawFlip, 33, canvas);
                    }
                    if (m_time[this.frame] >= 0) {
                        bodyN.drawFrame(m_time[this.frame], this.drawX, this.drawY + 5, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 224:
                    // Body frame 0 on ticks 1 and 15. While the player is active head moves along
                    // motionTable, ticks 2 and 3 reading row 0, ticks 4 and 5 row 1, and so on.
                    if (this.frame == 1 || this.frame == 15) {
                        bodyN.drawFrame(0, this.drawX, this.drawY, 0, 33, canvas);
                    }
                    if (player.active) {
                        head.drawFrame(this.frame / 2 % head.countX, this.drawX + motionTable[(this.frame - 2) / 2][0], this.drawY + motionTable[(this.frame - 2) / 2][1],
                                this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 228:
                case 259:
                case 260:
                case 261:
                    // Sparks use fire with their counter as the frame and particles use bodyN with
                    // m_statusA; on ticks 4 to 12 head plays at player.x - direction * 20, 15
                    // above the raised position, with the player's flip.
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        fire.drawPicFrame(particle.act_statusA, particle.x, particle.y, 0, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        bodyN.drawPicFrame(particle.m_statusA, particle.x, particle.y, 0, 33, canvas);
                    }
                    if (!checkTargetsGone(1) && this.frame >= 4 && this.frame <= 12) {
                        head.drawPicFrame(this.frame % head.pic, player.x - direction * 20, player.y - player.offy - 15, player.flip, 3, canvas);
                        return;
                    }
                    break;
                case 233:
                    return;
                case 245:
                case 251:
                    // On ticks 8 to 19, also bounded by motionTable's length, row frame - 8 gives
                    // the cell, an x offset added to 20 along direction, and a height above the
                    // player's raised mid-point.
                    if (!checkTargetsGone(1) && this.frame >= 8 && this.frame <= 19 && this.frame - 8 < motionTable.length) {
                        bodyN.drawCell(motionTable[this.frame - 8][0], player.x + direction * (motionTable[this.frame - 8][1] + 20),
                                player.y - player.ch / 2 - motionTable[this.frame - 8][2] - player.offy, player.flip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // Particles loop head at half speed with their own flip.
                        head.drawFrame(particle.act_statusA / 2 % head.countX, particle.x, particle.y, particle.drawStatusB, 3, canvas);
                    }
                    return;
                case 246:
                case 253:
                    // Head shows from tick 10 to limit - 4, skipping ticks where frame % 3 is 2.
                    if (this.frame >= 10 && this.frame <= this.limit - 4 && this.frame % 3 != 2) {
                        head.drawFrame(this.frame / 2 % head.countX, this.drawX, this.drawY + 3, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // m_statusA 0 draws whole body frame 0; 1, 2 and 3 copy the frame at row
                        // 0, 1 and 2, each cut short by drawStatusB rows.
                        if (particle.m_statusA == 0) {
                            bodyN.drawFrame(0, particle.x, particle.y, 0, 3, canvas);
                        } else if (particle.m_statusA == 1) {
                            if (bodyN.getImage() != null) {
                                canvas.drawRegion(bodyN.getImage(), 0, 0, bodyN.pw, bodyN.ph - particle.drawStatusB, 0, particle.x, particle.y, 33);
                            }
                        } else if ((particle.m_statusA == 2 || particle.m_statusA == 3) && bodyN.getImage() != null) {
                            canvas.drawRegion(bodyN.getImage(), 0, (particle.m_statusA - 1) * bodyN.ph, bodyN.pw, bodyN.ph - particle.drawStatusB, 0, particle.x, particle.y, 33);
                        }
                    }
                    return;
                case 247:
                case 254:
                    // On ticks 5 to 7 the body image is revealed a quarter of pw per tick, giving
                    // widths pw / 4, pw / 2 and 3 * pw / 4, with fire frame 0 near the player's
                    // top while a target remains.
                    if (this.frame >= 5 && this.frame <= 7) {
                        if (bodyN.getImage() != null) {
                            canvas.drawRegion(bodyN.getImage(), 0, 0, bodyN.pw / 4 * (this.frame - 4), bodyN.ph, this.drawFlip, this.drawX, this.drawY, 3);
                        }
                        if (!checkTargetsGone(1)) {
                            fire.drawFrame(0, this.drawX - direction * 10, player.y - player.ch + 10, this.drawFlip, 3, canvas);
                        }
                    }
                    // Ticks 7, 8, 14 and 15 draw body frame frame / 2 shifted 14 back along
                    // direction, so tick 7 shows both this frame and the partial region.
                    if (this.frame == 7 || this.frame == 8 || this.frame == 14 || this.frame == 15) {
                        bodyN.drawFrame(this.frame / 2 % bodyN.countX, this.drawX - direction * 14, this.drawY, this.drawFlip, 3, canvas);
                        if (!checkTargetsGone(1)) {
                            fire.drawFrame(0, this.drawX - direction * 10, player.y - player.ch + 10, this.drawFlip, 3, canvas);
                        }
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        // Projectile positions are scaled by 10; type 254 may add spark1 frames 5
                        // and 20 along direction before and after each body, each on its own
                        // MtUtil.random(2) of 0.
                        if (type == 254 && MtUtil.random(2) == 0) {
                            spark1.drawFrame(MtUtil.random(5), projectile.x / 10 + MtUtil.jitter(5) + direction * 5, projectile.y / 10 - 8, projectile.flip, 3, canvas);
                        }
                        bodyN.drawFrame(projectile.act_statusA / 2 % bodyN.countX, projectile.x / 10, projectile.y / 10, projectile.flip, 3, canvas);
                        if (type == 254 && MtUtil.random(2) == 0) {
                            spark1.drawFrame(MtUtil.random(5), projectile.x / 10 + MtUtil.jitter(5) + direction * 20, projectile.y / 10 - 8, projectile.flip, 3, canvas);
                        }
                    }
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        // m_statusB 5 marks sparks drawn with spark1; all others use head.
                        if (particle.m_statusB == 5) {
                            spark1.drawFrame(particle.act_statusA % spark1.countX, particle.x, particle.y, 0, 3, canvas);
                        } else {
                            head.drawFrame(particle.act_statusA % head.countX, particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    return;
                case 248:
                case 255:
                    if (!checkTargetsGone(1)) {
                        // Head at the player's raised position on ticks 5, 6, 10, 11 and 14, then
                        // looping body frames on ticks 15 to 19.
                        if (this.frame == 5 || this.frame == 6 || this.frame == 10 || this.frame == 11 || this.frame == 14) {
                            head.drawFrame(0, player.x, player.y - player.offy, 0, 33, canvas);
                        }
                        if (this.frame >= 15 && this.frame <= 19) {
                            bodyN.drawFrame(this.frame / 2 % bodyN.countX, player.x, player.y - player.offy, 0, 33, canvas);
                            return;
                        }
                    }
                    break;
                case 249:
                case 252:
                    // Fire frame 0 flashes at the player on ticks 6, 8, 19 and 21 while a target
                    // remains.
                    if (!checkTargetsGone(1) && (this.frame == 6 || this.frame == 8 || this.frame == 19 || this.frame == 21)) {
                        fire.drawFrame(0, player.x, player.y, 0, 33, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // The motionTable row is (counter + m_statusA) modulo the table length, so
                        // with length 6, counter 4 and m_statusA 3 the row is 1. addtion
                        // multiplies the x offset and offsetY raises both cells.
                        int row = (particle.act_statusA + particle.m_statusA) % motionTable.length;
                        head.drawCell(particle.act_statusA % head.countX, particle.x, particle.y - particle.offsetY, particle.drawStatusB, 3, canvas);
                        bodyN.drawCell(motionTable[row][0], particle.x + particle.addtion * (motionTable[row][1] + 20), particle.y - motionTable[row][2] - particle.offsetY, particle.drawStatusB, 3, canvas);
                    }
                    return;
                case 250:
                    drawSprites(canvas);
                    return;
                case 281:
                    // Head follows m_time, left out when its entry is negative, and projectiles
                    // use the bottom-up reveal of types 86 and 157.
                    if (m_time[this.frame] >= 0) {
                        head.drawFrame(m_time[this.frame], this.drawX, this.drawY, this.drawFlip, 33, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Projectile projectile = (Projectile) effects1.get(i);
                        int height = projectile.act_statusA * bodyN.ph / 3 + bodyN.ph / 3;
                        if (height > bodyN.ph) {
                            height = bodyN.ph;
                        }
                        if (bodyN.getImage() != null) {
                            canvas.drawRegion(bodyN.getImage(), 0, bodyN.ph - height + projectile.act_statusA % bodyN.countX * bodyN.ph, bodyN.pw, height, 0, projectile.x, projectile.y, 33);
                        }
                    }
                    return;
                case 301:
                    // Body and head follow the same pattern as type 224; the head waits for
                    // player.active but the sparks below do not.
                    if (this.frame == 1 || this.frame == 15) {
                        bodyN.drawFrame(0, this.drawX, this.drawY, 0, 33, canvas);
                    }
                    if (player.active) {
                        head.drawFrame(this.frame / 2 % head.countX, this.drawX + motionTable[(this.frame - 2) / 2][0], this.drawY + motionTable[(this.frame - 2) / 2][1],
                                this.drawFlip, 33, canvas);
                    }
                    for (int i = 0; i < spark.size(); i++) {
                        // Items in spark are Projectiles here; item i appears once frame exceeds 4
                        // * i, so item 0 shows from tick 1, item 1 from tick 5, and so on. Their
                        // fire uses flip 2 when drawFlip is 0 and 0 otherwise.
                        if (this.frame > i << 2) {
                            final Projectile projectile = (Projectile) spark.get(i);
                            int flip = 0;
                            if (this.drawFlip == 0) {
                                flip = 2;
                            }
                            fire.drawFrame(this.frame % fire.countX, projectile.x, projectile.y, flip, 3, canvas);
                        }
                    }
                    return;
                case 303:
                    // From tick 10 through limit the actor and its two clones are each drawn
                    // through drawSprite with their own cell.
                    if (this.frame >= 10 && this.frame <= this.limit) {
                        drawSprite(canvas, bodyN, this.act_statusC, this.drawX, this.drawY);
                        drawSprite(canvas, bodyN, combo2, cloneA.x, cloneA.y);
                        drawSprite(canvas, bodyN, jumpType, cloneB.x, cloneB.y);
                        return;
                    }
                    break;
                case 401:
                    return;
                case 10001:
                    drawAura(canvas);
                    return;
                case 10002:
                    // Body at the actor, lifted by player.offy, for the first six ticks; head at
                    // the player's raised position on ticks 13 to 18.
                    if (this.frame < 6) {
                        bodyN.drawFrame(this.frame % bodyN.countX, this.drawX, this.drawY - player.offy, this.drawFlip, 33, canvas);
                    }
                    if (this.frame >= 13 && this.frame <= 18) {
                        head.drawFrame(this.frame % head.countX, player.x, player.y - player.offy, this.drawFlip, 33, canvas);
                        return;
                    }
                    break;
                case 10003:
                    drawMarker(canvas);
                    return;
                case 10004:
                    // Head frames 0 and 1 at half speed on the first four ticks; particles loop
                    // the body at half speed.
                    if (this.frame < 4) {
                        head.drawFrame(this.frame / 2 % head.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        bodyN.drawFrame(particle.act_statusA / 2 % bodyN.countX, particle.x, particle.y, this.drawFlip, 33, canvas);
                    }
                    return;
                case 10006:
                case 10011:
                    // Each rect item draws the same head frame four times with flips 0, 2, 1 and 3
                    // and four different anchor values, then a 3 by 3 fill in colour value 0
                    // covering x - 1 to x + 1. The frame is the item's frame field plus 0 or 1,
                    // switching every three counter ticks.
                    for (int i = 0; i < rect.size(); i++) {
                        final Projectile projectile = (Projectile) rect.get(i);
                        head.drawFrame(projectile.frame + projectile.act_statusA / 3 % 2, projectile.x, projectile.y, 0, 40, canvas);
                        head.drawFrame(projectile.frame + projectile.act_statusA / 3 % 2, projectile.x, projectile.y, 2, 36, canvas);
                        head.drawFrame(projectile.frame + projectile.act_statusA / 3 % 2, projectile.x, projectile.y, 1, 24, canvas);
                        head.drawFrame(projectile.frame + projectile.act_statusA / 3 % 2, projectile.x, projectile.y, 3, 0, canvas);
                        canvas.setColor(0);
                        canvas.fillRect(projectile.x - 1, projectile.y - 1, 3, 3);
                    }
                    return;
                case 10007:
                    for (int i = 0; i < rect.size(); i++) {
                        final Projectile projectile = (Projectile) rect.get(i);
                        // Each rect item draws a body frame and a head frame over it at the same
                        // point, both at half speed.
                        bodyN.drawFrame(projectile.act_statusA / 2 % bodyN.countX, projectile.x, projectile.y, this.drawFlip, 33, canvas);
                        head.drawFrame(projectile.act_statusA / 2 % head.countX, projectile.x, projectile.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 10008:
                    for (int i = 0; i < spark.size(); i++) {
                        final Particle3 particle = (Particle3) spark.get(i);
                        // Sparks use m_statusA directly as the body frame.
                        bodyN.drawFrame(particle.m_statusA, particle.x, particle.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 10010:
                case 10013:
                    // Follows the player at mid-height and steps with the global Game.g_time, so
                    // the animation keeps running whatever this actor's frame is.
                    bodyN.drawFrame(Game.g_time / act_statusA_A % bodyN.countX, player.x, player.y - player.ch / 2, this.drawFlip, 3, canvas);
                    return;
                case 10012:
                    // Only markX is scaled by 1000 here; markY is used as given. Each particle
                    // draws through its own anim sprite at half speed.
                    if (this.frame <= this.limit) {
                        bodyN.drawFrame(1, markX / 1000, markY, this.drawFlip, 3, canvas);
                    }
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        particle.anim.drawFrame(particle.act_statusA / 2, particle.x, particle.y, this.drawFlip, 3, canvas);
                    }
                    return;
                case 10015:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // Particles use the player's x and add their own y to the player's y, so
                        // only their vertical value affects placement.
                        bodyN.drawFrame(particle.m_statusA, player.x, player.y + particle.y, this.drawFlip, 33, canvas);
                    }
                    return;
                case 10017:
                    // Like type 10010 but a quarter of the player's height above its feet.
                    bodyN.drawFrame(Game.g_time / act_statusA_A % bodyN.countX, player.x, player.y - player.ch / 4, this.drawFlip, 3, canvas);
                    return;
                case 10018:
                    for (int i = 0; i < effects1.size(); i++) {
                        final Particle3 particle = (Particle3) effects1.get(i);
                        // Particles use m_statusA directly as the body frame.
                        bodyN.drawFrame(particle.m_statusA, particle.x, particle.y, this.drawFlip, 33, canvas);
                    }
                    return;
                case 10020:
                case 10021:
                case 10022:
                case 10026:
                    bodyN.drawFrame(Game.g_time / act_statusA_A % bodyN.countX, player.x, player.y - player.ch / 2, this.drawFlip, 3, canvas);
                    return;
                case 10024:
                    // Combines the player-following body of type 10020 with the four-way drawing
                    // of rect items from type 10006, without the centre fill.
                    bodyN.drawFrame(Game.g_time / act_statusA_A % bodyN.countX, player.x, player.y - player.ch / 2, this.drawFlip, 3, canvas);
                    for (int i = 0; i < rect.size(); i++) {
                        final Projectile projectile = (Projectile) rect.get(i);
                        head.drawFrame(projectile.frame + projectile.act_statusA / 3 % 2, projectile.x, projectile.y, 0, 40, canvas);
                        head.drawFrame(projectile.frame + projectile.act_statusA / 3 % 2, projectile.x, projectile.y, 2, 36, canvas);
                        head.drawFrame(projectile.frame + projectile.act_statusA / 3 % 2, projectile.x, projectile.y, 1, 24, canvas);
                        head.drawFrame(projectile.frame + projectile.act_statusA / 3 % 2, projectile.x, projectile.y, 3, 0, canvas);
                    }
                    return;
                case 10025:
                    // Body loops at half speed at the actor.
                    bodyN.drawFrame(this.frame / 2 % bodyN.countX, this.drawX, this.drawY, this.drawFlip, 3, canvas);
                    return;
                case 10028:
                    // Same column geometry and flicker as type 169, in different colours, with
                    // nothing else drawn.
                    if (this.frame > 16) {
                        int shift = Game.g_time % 2 << 1;
                        if (markY == 0) {
                            spark1.drawCell(Game.g_time / 3 % spark1.countX, this.drawX, this.drawY + 7, 0, 3, canvas);
                        }
                        canvas.setColor(-15263716);
                        canvas.fillRect(this.drawX - 20 - -4, this.drawY - 350 - markY, 32, 360);
                        canvas.setColor(-14868960);
                        canvas.fillRect(this.drawX - 18 - -4, this.drawY - 350 - markY, 28, 360);
                        canvas.setColor(-9736336);
                        canvas.fillRect(this.drawX - 16 - -4, this.drawY - 350 - markY, 24, 360);
                        canvas.setColor(-14276565);
                        canvas.fillRect(this.drawX - 14 - -4 + shift, this.drawY - 350 - markY, 20 - (shift << 1), 360);
                        canvas.setColor(-7236459);
                        canvas.fillRect(this.drawX - 12 - -4 + shift, this.drawY - 350 - markY, 16 - (shift << 1), 360);
                        canvas.setColor(-262402);
                        canvas.fillRect(this.drawX - 10 - -4 + shift, this.drawY - 350 - markY, 12 - (shift << 1), 360);
                        return;
                    }
                    break;
                case 10030:
                    return;
                // Type codes with no case draw nothing.
                default:
                    return;
            }
        } catch (Exception ex) {}
    }
}
