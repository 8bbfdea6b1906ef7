/*
 * Draws one visual effect per call to paint, picking a drawing recipe by the numeric type and the
 * current frame counter. Each case combines up to four sprite sheets (front, mid, back, extra), a
 * list of particles, bullets or beams, and per-effect tables (cellX, cellGrid, cellY, palette)
 * that decide which cell or color each frame shows. Positions come from drawX/drawY, altX/altY,
 * anchorX/anchorY, a target or owner actor, or each particle's own coordinates, some of them
 * stored scaled by 100 or 1000. Types 95, 100, 144 and 145 are drawn only through paintAt, which
 * adds a caller-supplied offset. paint itself writes stage for types 121, 140 and 167.
 */
package game8;

/**
 * Renders effect sprites through {@link #paint}.
 */
public final class EffectPainter extends Actor2 {

    /**
     * Sub-style selector. It picks a group of cells (variant * columns, variant * 3, variant <<
     * 2), switches extra layers on in types 6, 25, 27, 40 and 60, and chooses among the cell rules
     * of type 54.
     */
    private byte variant = 0;

    /**
     * Holds Particle, Bullet or Beam objects depending on type, and each case casts to the class
     * it expects. A list filled with the wrong kind throws ClassCastException, which the catch in
     * paint absorbs.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Second particle list, read only by type 54. It is drawn on the mid sheet after the main
     * particles.
     */
    private ObjectList effects = new ObjectList();

    /**
     * Extra phase offset added to the animation index in types 13 and 23. It is passed as the
     * flags argument in type 20 and subtracted from the 20-frame first phase of type 161.
     */
    private int frameTick = 0;
    /**
     * Row of cellGrid that type 161 plays as its second-phase cell sequence.
     */
    private int frameIndex = 0;

    /**
     * Length, in frames, of type 161's second phase; that phase runs while frame is below 20 +
     * baseY - frameTick.
     */
    private int baseY;
    /**
     * Actor the effect follows in types 69, 70, 83, 101, 130 and 131. Only 101, 130 and 131 test
     * it for null before reading its position, so the others need it set.
     */
    private Actor target;
    /**
     * When false, type 22 draws only its particles and skips the front layer.
     */
    private boolean active = true;

    /**
     * Table indexed by frame. It holds cell numbers in types 26, 88, 91, 92, 103, 124, 125, 139,
     * 142 and 152, cell numbers per particle index in type 119, and colors in type 121.
     */
    private int[] cellX;
    /**
     * Rows of cell numbers. Type 136 draws every cell in row frame at one point, and type 161
     * steps through row frameIndex one entry per frame.
     */
    private int[][] cellGrid;
    /**
     * Per-frame upward lift in pixels for type 127; frames past the end of the table get no lift.
     */
    private int[] cellY;
    /**
     * Line colors. Beams in types 30, 85, 144 and 145 take palette[i / 2], so each pair of beams
     * shares a color. Types 154 and 155 cycle through it by frame.
     */
    private int[] palette;

    /**
     * Draws the effect for its current frame in one pass. Apart from stage, which types 121, 140
     * and 167 overwrite (so the next call sees the new value), the frame counter, sheets and
     * tables are only read here.
     */
    public final void paint(Graphics graphics) {
        // All drawing sits inside one try. A null sheet, a zero frameDivisor or frameCount, or an
        // index past a table's end stops only this effect's drawing for this call; the catch
        // prints the stack trace and returns.
        try {
            // Every case draws and returns. Types not listed fall to default and draw nothing, and
            // type 164 with no front sheet breaks out to the same plain return.
            switch (this.type) {
                // Plain looping animation: frame / frameDivisor holds each cell for frameDivisor
                // frames and the modulo wraps. For example, frame 7 with divisor 2 and 3 cells
                // gives 7 / 2 = 3, then 3 % 3 = 0.
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 8:
                case 10:
                case 12:
                case 18:
                case 24:
                case 28:
                case 34:
                case 36:
                case 41:
                case 42:
                case 53:
                case 55:
                case 57:
                case 61:
                case 71:
                case 77:
                case 80:
                case 81:
                case 86:
                case 89:
                case 90:
                case 114:
                case 118:
                case 135:
                case 143:
                case 150:
                    frontSheet.paint(frame / frameDivisor % frontSheet.frameCount, drawX, drawY, flags, 3, graphics);
                    return;
                // For frames 0 to 3 the front sheet shows cells 0, 0, 1, 1, raised 5 pixels. The
                // mid sheet is indexed by frame directly, with no wrap.
                case 2:
                    if (frame < 4) {
                        frontSheet.paint(frame / 2, drawX, drawY - 5, 0, 3, graphics);
                    }
                    midSheet.paint(frame, drawX, drawY, 0, 33, graphics);
                    return;
                // Coordinates here are divided by 100 before drawing. Cells are numbered row by
                // row, so column picks the row and frame / frameDivisor % columns picks the cell
                // within it. With 4 columns, column 2 and a phase of 5, the cell is 2 * 4 + 1 = 9.
                case 6:
                    // Variant 3 adds particles on the back sheet, each at its own phase. The row
                    // width used for them is the front sheet's column count.
                    if (variant == 3) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            backSheet.paintCell(column * frontSheet.columns + particle.index % frontSheet.columns,
                                    particle.x / 100, particle.y / 100, 0, 3, graphics);
                        }
                    }
                    frontSheet.paintCell(column * frontSheet.columns + frame / frameDivisor % frontSheet.columns,
                            drawX / 100, drawY / 100, flags, 3, graphics);
                    // The optional mid layer shows a cell chosen by RandomUtil.nextInt on every
                    // paint instead of following frame.
                    if (midSheet != null) {
                        midSheet.paint(RandomUtil.nextInt(midSheet.frameCount), drawX / 100, drawY / 100, flags, 3, graphics);
                        return;
                    }
                    return;
                // Each bullet is drawn by paintSprite, with its kind as the sprite selector and
                // its x, y used unscaled.
                case 7:
                    for (int i = 0; i < particles.size(); i++) {
                        Bullet bullet = (Bullet) particles.get(i);
                        paintSprite(graphics, frontSheet, bullet.kind, bullet.x, bullet.y);
                    }
                    return;
                // Same loop as the case 0 group, but drawn with anchor value 33 instead of 3.
                case 9:
                case 45:
                case 52:
                case 58:
                case 65:
                case 68:
                case 170:
                    frontSheet.paint(frame / frameDivisor % frontSheet.frameCount, drawX, drawY, flags, 33, graphics);
                    return;
                // Each particle carries its own sheet in itemRef and its own phase in index, so
                // particles in one effect can use different sheets.
                case 11:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        particle.itemRef.paint(particle.index / frameDivisor % particle.itemRef.frameCount,
                                particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                // Mid-sheet particles are drawn first, so the front and back layers paint over
                // them. Front and back stop once frame passes maxFrame, and frameTick shifts only
                // the front layer's starting cell.
                case 13:
                    if (midSheet != null) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            midSheet.paint(particle.index % midSheet.frameCount, particle.x, particle.y, flags, 3, graphics);
                        }
                    }
                    if (frame <= maxFrame) {
                        frontSheet.paint((frame / frameDivisor + frameTick) % frontSheet.frameCount, drawX, drawY, flags, 3, graphics);
                        if (backSheet != null) {
                            backSheet.paint(frame % backSheet.frameCount, drawX, drawY, flags, 3, graphics);
                            return;
                        }
                    }
                    return;
                // Shows only during frames 0 to 3; with frameDivisor 2 that means cells 0 and 1.
                case 14:
                    if (frame < 4) {
                        frontSheet.paint(frame / frameDivisor, drawX, drawY, 0, 33, graphics);
                        return;
                    }
                    return;
                // Within the row picked by column, the cell comes from RandomUtil.pickFor(variant)
                // instead of the frame counter.
                case 16:
                    frontSheet.paintCell(column * frontSheet.columns + RandomUtil.pickFor(variant), drawX, drawY, flags, 3, graphics);
                    return;
                // Plays cells 0 to 2, holds cell 2, then from maxFrame steps back one cell every 3
                // frames. With maxFrame 10, frame 13 gives 2 - 3 / 3 = 1 and frame 16 gives 0.
                case 17:
                    {
                        int frame3 = frame;
                        if (frame >= maxFrame) {
                            frame3 = 2 - (frame - maxFrame) / 3;
                        } else if (frame3 > 2) {
                            frame3 = 2;
                        }
                        frontSheet.paint(frame3, drawX, drawY, 0, 3, graphics);
                        return;
                    }
                // The front layer runs only for frames 0 to 5.
                case 19:
                    if (frame < 6) {
                        frontSheet.paint(frame / frameDivisor % frontSheet.frameCount, drawX, drawY, flags, 3, graphics);
                    }
                    if (frame > 1) {
                        // When frame is above 1, this second layer starts two frames after the
                        // first, at its first cell. Indices wrap by midSheet.frameCount.
                        midSheet.paint(((frame - 2) / frameDivisor) % midSheet.frameCount, drawX, drawY, flags, 3, graphics);
                        return;
                    }
                    return;
                // frameTick is passed where other cases pass flags.
                case 20:
                    frontSheet.paint(frame / frameDivisor % frontSheet.frameCount, drawX, drawY, frameTick, 3, graphics);
                    return;
                // Particles show the fixed cell given by their kind. The mid layer animates only
                // for frames 0 to 5.
                case 21:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.kind, particle.x, particle.y, 0, 3, graphics);
                    }
                    if (frame < 6) {
                        midSheet.paint(frame / frameDivisor % midSheet.frameCount, drawX, drawY, flags, 3, graphics);
                        return;
                    }
                    return;
                // Mid-sheet particles animate from their own index. The front layer is drawn only
                // while active is true.
                case 22:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        midSheet.paint(particle.index / frameDivisor % midSheet.frameCount, particle.x, particle.y, flags, 3, graphics);
                    }
                    if (active) {
                        frontSheet.paint(frame / frameDivisor % frontSheet.frameCount, drawX, drawY, flags, 3, graphics);
                        return;
                    }
                    return;
                // Three layers: the back sheet at altX, altY for frames 0 to 5, the front sheet up
                // to maxFrame (both shifted by frameTick), then the mid-sheet particles on top.
                case 23:
                    if (frame < 6) {
                        backSheet.paint((frame / frameDivisor + frameTick) % backSheet.frameCount, altX, altY, flags, 3, graphics);
                    }
                    if (frame <= maxFrame) {
                        frontSheet.paint((frame / frameDivisor + frameTick) % frontSheet.frameCount, drawX, drawY, flags, 3, graphics);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        midSheet.paint(particle.index / frameDivisor % midSheet.frameCount, particle.x, particle.y, flags, 3, graphics);
                    }
                    return;
                // Variants other than 1, 2 and 3 stop after the front layer. Those three add a mid
                // layer at altX for frames 0 to 3, and variant 2 also draws particles on the back
                // sheet.
                case 25:
                    frontSheet.paint(frame / frameDivisor % frontSheet.frameCount, drawX, drawY, flags, 3, graphics);
                    if (variant != 1 && variant != 2 && variant != 3) {
                        return;
                    }
                    if (frame < 4) {
                        midSheet.paint(frame % midSheet.frameCount, altX, drawY, flags, 3, graphics);
                    }
                    if (variant == 2) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            backSheet.paint(particle.index % backSheet.frameCount, particle.x, particle.y, flags, 3, graphics);
                        }
                        return;
                    }
                    return;
                // cellX lists the cells in play order. Each frame draws the current cell, then the
                // previous one with flags 0 turned into 2 and any other value into 0. With 4
                // entries, frame 0 draws only cellX[0], frames 1 to 3 draw two cells, and frame 4
                // draws only cellX[3].
                case 26:
                    if (frame < cellX.length) {
                        frontSheet.paint(cellX[frame], drawX, drawY, flags, 33, graphics);
                    }
                    if (frame > 0 && frame < cellX.length + 1) {
                        frontSheet.paint(cellX[frame - 1], drawX, drawY, flags == 0 ? 2 : 0, 33, graphics);
                        return;
                    }
                    return;
                // The cell grows by one every 2 frames but is capped at variant. With variant 2,
                // frame 7 gives 7 / 2 = 3, which is capped to 2.
                case 27:
                    if (frame <= maxFrame) {
                        int cell;
                        if ((cell = frame / 2) > variant) {
                            cell = variant;
                        }
                        frontSheet.paint(cell, drawX, drawY, flags, 3, graphics);
                    }
                    if (variant == 2) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            midSheet.paint(particle.index % midSheet.frameCount, particle.x, particle.y, flags, 3, graphics);
                        }
                        return;
                    }
                    return;
                // The front sheet at altX, altY shows cells 0, 0, 1, 1 over frames 0 to 3. The mid
                // layer holds cell 0 from frame 2 until maxFrame - 1.
                case 29:
                    if (frame >= 0 && frame < 4) {
                        frontSheet.paint(frame / 2, altX, altY, flags, 3, graphics);
                    }
                    if (frame < maxFrame && frame > 1) {
                        midSheet.paint(0, drawX, drawY, flags, 3, graphics);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        backSheet.paint(particle.index % backSheet.frameCount, particle.x, particle.y, flags, 3, graphics);
                    }
                    return;
                // Beam coordinates are stored times 1000 and divided back to pixels. Beams whose
                // indexes share the same i / 2 share palette[i / 2]; beams at index twice the
                // palette length or beyond are drawn in color 0.
                case 30:
                    for (int i = 0; i < particles.size(); i++) {
                        Beam beam;
                        if ((beam = (Beam) particles.get(i)) != null) {
                            int color = 0;
                            if (i / 2 < palette.length) {
                                color = palette[i / 2];
                            }
                            graphics.setColor(color);
                            graphics.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
                            // A wide beam gets a second line one pixel to the right.
                            if (beam.wide) {
                                graphics.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
                            }
                        }
                    }
                    return;
                // Particles with flag 1 use the front sheet and flag 0 the mid sheet; both advance
                // one cell per 2 index steps, and the mid cell starts at kind. Any other flag
                // draws nothing.
                case 31:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).flag == 1) {
                            frontSheet.paintCell(particle.index / 2 % frontSheet.frameCount, particle.x, particle.y, 0, 33, graphics);
                        } else if (particle.flag == 0) {
                            midSheet.paintCell((particle.kind + particle.index / 2) % midSheet.frameCount, particle.x, particle.y, 0, 3, graphics);
                        }
                    }
                    return;
                // Like type 31, but front-sheet particles run their cells in reverse: with 4
                // cells, index 2 gives 4 - 1 - 1 = 2. An empty front sheet skips every particle,
                // mid ones included, which also avoids a modulo by zero.
                case 32:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        if (frontSheet.frameCount != 0) {
                            if (particle.flag == 1) {
                                frontSheet.paintCell(frontSheet.frameCount - 1 - particle.index / 2 % frontSheet.frameCount,
                                        particle.x, particle.y, 0, 33, graphics);
                            } else if (particle.flag == 0) {
                                midSheet.paintCell((particle.kind + particle.index / 2) % midSheet.frameCount,
                                        particle.x, particle.y, 0, 3, graphics);
                            }
                        }
                    }
                    return;
                // Same drawing as the case 0 group.
                case 35:
                    frontSheet.paint(frame / frameDivisor % frontSheet.frameCount, drawX, drawY, flags, 3, graphics);
                    return;
                // Back-sheet particles are drawn first. The front sheet at altX, altY plays cells
                // 0 to 2 over frames 0 to 5, and from frame 2 the mid layer shows frame / 2 capped
                // at 2.
                case 37:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        backSheet.paint(particle.index % backSheet.frameCount, particle.x, particle.y, flags, 3, graphics);
                    }
                    if (frame >= 0 && frame < 6) {
                        frontSheet.paint(frame / 2, altX, altY, flags, 3, graphics);
                    }
                    if (frame < maxFrame && frame > 1) {
                        int b;
                        if ((b = frame / 2) > 2) {
                            b = 2;
                        }
                        midSheet.paint(b, drawX, drawY, flags, 3, graphics);
                        return;
                    }
                    return;
                case 38:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.index % frontSheet.frameCount, particle.x, particle.y, flags, 3, graphics);
                    }
                    return;
                // Frames 0 to 2 show cells 0 to 2. After that the cell is 2 plus a fresh
                // RandomUtil.nextInt(2) value on every paint.
                case 39:
                    {
                        int frame3;
                        if ((frame3 = frame) > 2) {
                            frame3 = 2 + RandomUtil.nextInt(2);
                        }
                        frontSheet.paint(frame3, drawX, drawY, flags, 3, graphics);
                        return;
                    }
                // Front cell 3 is drawn every frame. On even frames only, a mid cell is added 12
                // pixels lower, plus back-sheet cells that move down 14 pixels per frame: frame 4
                // places them at drawY + 12 + 56. Variants 1 and 2 draw two back cells 12 pixels
                // left and right, with variant 2 using cell 1 on the right.
                case 40:
                    if (frame % 2 == 0) {
                        midSheet.paint(0, drawX, drawY + 12, flags, 3, graphics);
                    }
                    frontSheet.paint(3, drawX, drawY, flags, 3, graphics);
                    if (frame % 2 == 0) {
                        if (variant != 1 && variant != 2) {
                            backSheet.paintCell(0, drawX, drawY + 12 + frame * 14, flags, 33, graphics);
                            return;
                        }
                        backSheet.paintCell(0, drawX - 12, drawY + 12 + frame * 14, flags, 33, graphics);
                        if (variant == 2) {
                            backSheet.paintCell(1, drawX + 12, drawY + 12 + frame * 14, flags, 33, graphics);
                            return;
                        }
                        backSheet.paintCell(0, drawX + 12, drawY + 12 + frame * 14, flags, 33, graphics);
                        return;
                    }
                    return;
                // The front cell is hidden on frames 2 and 5 and shown on all others. The mid
                // layer, 5 pixels lower, shows cell 0 for frames 2 to 4 and cell 1 for frames 5 to
                // 7.
                case 46:
                case 159:
                    if (frame % 3 <= 1 || frame >= 6) {
                        frontSheet.paint(0, drawX, drawY, flags, 33, graphics);
                    }
                    if (frame >= 2 && frame <= 7) {
                        midSheet.paint((frame - 2) / 3, drawX, drawY + 5, flags, 33, graphics);
                        return;
                    }
                    return;
                case 47:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.index / frameDivisor % frontSheet.frameCount, particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                // The front sheet plays cells 0 to 4 over frames 0 to 9. Particles with kind below
                // 2 use the mid sheet and the rest the back sheet, each advancing every 2 index
                // steps.
                case 48:
                case 50:
                    if (frame < 10) {
                        frontSheet.paint(frame / 2, drawX, drawY, flags, 3, graphics);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).kind < 2) {
                            midSheet.paint(particle.index / 2 % midSheet.frameCount, particle.x, particle.y, 0, 3, graphics);
                        } else {
                            backSheet.paint(particle.index / 2 % backSheet.frameCount, particle.x, particle.y, 0, 3, graphics);
                        }
                    }
                    return;
                // stage is passed to paintSprite as the sprite selector.
                case 49:
                    paintSprite(graphics, frontSheet, stage, drawX, drawY);
                    return;
                // Runs until maxFrame: the mid sheet follows frame, and if a front sheet exists, a
                // randomly chosen front cell is drawn over it.
                case 51:
                    if (frame < maxFrame) {
                        midSheet.paint(frame % midSheet.frameCount, drawX, drawY, flags, 3, graphics);
                        if (frontSheet != null) {
                            frontSheet.paint(RandomUtil.nextInt(frontSheet.frameCount), drawX, drawY, flags, 3, graphics);
                            return;
                        }
                    }
                    return;
                // Cell rule per variant: 1, 3, 10, 11 and 12 draw fixed cell 3; 4 to 7 use row
                // stage; 8 alternates rows 2 and 3 by particle position; 9 alternates rows stage
                // and stage + 1; any other value animates over all cells by index.
                case 54:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        if (variant != 1 && variant != 3 && variant != 10 && variant != 11 && variant != 12) {
                            if (variant >= 4 && variant <= 7) {
                                frontSheet.paintCell(stage * frontSheet.columns + particle.index % frontSheet.columns,
                                        particle.x, particle.y, flags, 3, graphics);
                            } else if (variant == 8) {
                                frontSheet.paintCell((2 + i % 2) * frontSheet.columns + particle.index % frontSheet.columns,
                                        particle.x, particle.y, flags, 3, graphics);
                            } else if (variant == 9) {
                                frontSheet.paintCell((stage + i % 2) * frontSheet.columns + particle.index % frontSheet.columns,
                                        particle.x, particle.y, flags, 3, graphics);
                            } else {
                                frontSheet.paint(particle.index % frontSheet.frameCount, particle.x, particle.y, flags, 3, graphics);
                            }
                        } else {
                            frontSheet.paint(3, particle.x, particle.y, flags, 3, graphics);
                        }
                    }
                    // The second list, effects, is drawn on the mid sheet with anchor 33,
                    // advancing every 2 index steps, and only when that sheet exists.
                    if (midSheet != null) {
                        for (int i = 0; i < effects.size(); i++) {
                            Particle particle = (Particle) effects.get(i);
                            midSheet.paint(particle.index / 2 % midSheet.frameCount, particle.x, particle.y, flags, 33, graphics);
                        }
                        return;
                    }
                    return;
                // Frames 0 to 2 show cells 0 to 2 at anchorX, anchorY. From frame 3 the cell is 5
                // - frame at drawX, drawY, so frames 3, 4 and 5 replay cells 2, 1 and 0.
                case 56:
                    if (frame < 3) {
                        frontSheet.paint(frame, anchorX, anchorY, flags, 33, graphics);
                        return;
                    }
                    frontSheet.paint(5 - frame, drawX, drawY, flags, 33, graphics);
                    return;
                // Each particle shows the fixed cell given by its kind, unflipped.
                case 59:
                case 107:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.kind, particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                // After the kind-cell particles, variant 2 runs the mid layer while frame is below
                // the mid sheet's cell count; other variants run it for frames 0 to 5.
                case 60:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.kind, particle.x, particle.y, 0, 3, graphics);
                    }
                    if (variant == 2) {
                        if (frame < midSheet.frameCount) {
                            midSheet.paint(frame / frameDivisor % midSheet.frameCount, drawX, drawY, flags, 3, graphics);
                            return;
                        }
                        return;
                    }
                    if (frame < 6) {
                        midSheet.paint(frame / frameDivisor % midSheet.frameCount, drawX, drawY, flags, 3, graphics);
                        return;
                    }
                    return;
                // Once frame exceeds maxFrame - 4, each particle's cell moves 3 along. With
                // maxFrame 10, frames 7 and later draw kind + 3.
                case 62:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        int kind = (particle = (Particle) particles.get(i)).kind;
                        if (frame > maxFrame - 4) {
                            kind += 3;
                        }
                        frontSheet.paint(kind, particle.x, particle.y, flags, 3, graphics);
                    }
                    return;
                // drawFrame picks the cell in group stage from the frame counter.
                case 63:
                    drawFrame(graphics);
                    return;
                // The same cell is drawn twice at drawX, drawY, once with flags 0 and once with
                // flags 2.
                case 64:
                    frontSheet.paint(frame / frameDivisor, drawX, drawY, 0, 3, graphics);
                    frontSheet.paint(frame / frameDivisor, drawX, drawY, 2, 3, graphics);
                    return;
                // Three cells per variant: cell 1 for frames 0 and 1, cell 0 in the middle, then
                // rising toward 2 near the end. With maxFrame 12, frame 9 gives 2 - 3 / 2 = 1, and
                // frames 11 and 12 give 2.
                case 66:
                    {
                        int dxx = 0;
                        if (frame < 2) {
                            dxx = 1;
                        } else if (frame > maxFrame - 4) {
                            dxx = 2 - (maxFrame - frame) / 2;
                        }
                        frontSheet.paintCell(variant * 3 + dxx, drawX, drawY, flags, 3, graphics);
                        return;
                    }
                // Particles are drawn at the target's x and at its y plus the particle's y;
                // particle.x is not used. target must be set here, otherwise the catch ends this
                // paint.
                case 69:
                case 70:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.kind, target.posX, target.posY + particle.y, flags, 33, graphics);
                    }
                    return;
                // Cell comes from RandomUtil.pickFor(variant).
                case 72:
                    frontSheet.paint(RandomUtil.pickFor(variant), drawX, drawY, flags, 3, graphics);
                    return;
                // Both line types run from drawX, drawY to anchorX, anchorY and differ only in the
                // color value set.
                case 73:
                    graphics.setColor(0);
                    graphics.drawLine(drawX, drawY, anchorX, anchorY);
                    return;
                case 74:
                    graphics.setColor(-1);
                    graphics.drawLine(drawX, drawY, anchorX, anchorY);
                    return;
                // Particles of kind 0 use the mid sheet and others the back sheet. The front layer
                // alternates cells 0 and 1 every 2 frames until frame reaches maxFrame + 10.
                case 75:
                case 78:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).kind == 0) {
                            midSheet.paint(particle.index % midSheet.frameCount, particle.x, particle.y, 0, 3, graphics);
                        } else {
                            backSheet.paint(particle.index % backSheet.frameCount, particle.x, particle.y, 0, 3, graphics);
                        }
                    }
                    if (frame < maxFrame + 10) {
                        frontSheet.paint(frame / 2 % 2, drawX, drawY, 0, 3, graphics);
                        return;
                    }
                    return;
                // Particles of kind 0 use the front sheet; every other kind uses the mid sheet.
                case 76:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).kind == 0) {
                            frontSheet.paint(particle.index % frontSheet.frameCount, particle.x, particle.y, 0, 3, graphics);
                        } else {
                            midSheet.paint(particle.index % midSheet.frameCount, particle.x, particle.y, 0, 3, graphics);
                        }
                    }
                    return;
                // Skips odd frames up to 6, so cell stage is missing on frames 1, 3 and 5 and then
                // stays on.
                case 79:
                    if (frame <= 6 && frame % 2 != 0) {
                        return;
                    }
                    frontSheet.paint(stage, drawX, drawY, 0, 3, graphics);
                    return;
                // The mid layer starts 3 cells in, and the front layer plays over it for frames 0
                // to 3.
                case 82:
                    midSheet.paint((frame / frameDivisor + 3) % midSheet.frameCount, drawX, drawY, flags, 33, graphics);
                    if (frame < 4) {
                        frontSheet.paint(frame / frameDivisor % frontSheet.frameCount, drawX, drawY, flags, 33, graphics);
                        return;
                    }
                    return;
                // For frames 0 to 5 the mid layer shows frame as its cell, at target.posY minus
                // half the target's height. Particles stack on the target as in type 69, so target
                // must be set.
                case 83:
                    if (frame < 6) {
                        midSheet.paint(frame, target.posX, target.posY - target.height / 2, flags, 3, graphics);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.kind, target.posX, target.posY + particle.y, flags, 33, graphics);
                    }
                    return;
                // Each particle supplies its own flags value through particle.flag.
                case 84:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.kind, particle.x, particle.y, particle.flag, 3, graphics);
                    }
                    return;
                // Beam kind selects the drawing: below 4 a front cell and 4 to 7 a mid cell, both
                // at the beam's start point; 8 and up a colored line, as in type 30.
                case 85:
                    for (int i = 0; i < particles.size(); i++) {
                        Beam beam;
                        if ((beam = (Beam) particles.get(i)) != null) {
                            if (beam.kind < 4) {
                                frontSheet.paint(beam.index % frontSheet.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, graphics);
                            } else if (beam.kind < 8) {
                                midSheet.paint(beam.index % midSheet.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, graphics);
                            } else {
                                int color = 0;
                                if (i / 2 < palette.length) {
                                    color = palette[i / 2];
                                }
                                graphics.setColor(color);
                                graphics.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
                                if (beam.wide) {
                                    graphics.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
                                }
                            }
                        }
                    }
                    return;
                // Cell variant * 3 + 2, the third cell of the variant's group of 3, at coordinates
                // stored times 100.
                case 87:
                    frontSheet.paint(variant * 3 + 2, drawX / 100, drawY / 100, flags, 3, graphics);
                    return;
                // Copies one cell straight from the front image. The source x is cellX[frame] *
                // cellWidth and y is 0, so only cells in the image's top row are reachable; cell 2
                // with width 16 starts the region at x 32.
                case 88:
                    if (frame < cellX.length && frontSheet.getImage() != null) {
                        graphics.drawRegion(frontSheet.getImage(), cellX[frame] * frontSheet.cellWidth, 0,
                                frontSheet.cellWidth, frontSheet.cellHeight, 0, drawX, drawY, 33);
                        return;
                    }
                    return;
                // Plays cellX in order and draws nothing once frame reaches its length.
                case 91:
                case 92:
                    if (frame < cellX.length) {
                        frontSheet.paint(cellX[frame], drawX, drawY, flags, 3, graphics);
                        return;
                    }
                    return;
                case 93:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.kind, particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                // Every bullet shows the same cell, cycling through 0, 1 and 2 with 3 frames per
                // cell.
                case 96:
                    for (int i = 0; i < particles.size(); i++) {
                        Bullet bullet = (Bullet) particles.get(i);
                        frontSheet.paint(frame / 3 % 3, bullet.x, bullet.y, 0, 3, graphics);
                    }
                    return;
                // Odd frames show mid cell 0 and even frames front cell 0, switching every frame.
                case 97:
                    if (frame % 2 == 1) {
                        midSheet.paint(0, drawX, drawY, flags, 33, graphics);
                        return;
                    }
                    frontSheet.paint(0, drawX, drawY, flags, 33, graphics);
                    return;
                // Front cells 0 to 3 play over frames 0 to 11. Particles cycle through 5 mid cells
                // whatever the mid sheet's count.
                case 98:
                    if (frame < 12) {
                        frontSheet.paintCell(frame / 3, drawX, drawY, 0, 33, graphics);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        midSheet.paint(particle.index % 5, particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                // For frames 0 to 7, mid and front both show frame / 2 at the same point, mid
                // first. Particles cycle through 5 back cells.
                case 99:
                    if (frame < 8) {
                        midSheet.paintCell(frame / 2, drawX, drawY, 0, 33, graphics);
                        frontSheet.paint(frame / 2, drawX, drawY, 0, 33, graphics);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        backSheet.paint(particle.index % 5, particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                // Particles are offsets from the target, with index used directly as the cell.
                // Nothing is drawn while target is null.
                case 101:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        if (target != null) {
                            frontSheet.paint(particle.index, target.posX + particle.x, target.posY + particle.y, 0, 3, graphics);
                        }
                    }
                    return;
                // Three phases: front cells for frames 0 to 9, mid cells 0 to 2 for frames 10 to
                // 25, then mid cells 3 and 4 alternating. Frame 30 gives 3 + 15 % 2 = 4.
                case 102:
                    if (frame < 10) {
                        frontSheet.paint(frame / 2 % frontSheet.frameCount, drawX, drawY, 0, 3, graphics);
                        return;
                    }
                    if (frame < 26) {
                        midSheet.paint(frame / 2 % 3, drawX, drawY, 0, 3, graphics);
                        return;
                    }
                    midSheet.paint(3 + frame / 2 % 2, drawX, drawY, 0, 3, graphics);
                    return;
                // Like types 91 and 92 but with anchor 33, and it also skips negative frame
                // values.
                case 103:
                    if (frame < cellX.length && frame >= 0) {
                        frontSheet.paint(cellX[frame], drawX, drawY, flags, 33, graphics);
                        return;
                    }
                    return;
                // Particle x is relative to GameWorld.camera.x, while y is used as stored.
                case 104:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.index, GameWorld.camera.x + particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                case 105:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.kind, GameWorld.camera.x + particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                case 106:
                    frontSheet.paint(frame / 2 % frontSheet.frameCount, drawX, drawY, 0, 33, graphics);
                    return;
                // variant << 2 starts a group of 4 cells per variant, and kind picks within it.
                // Particles with flag 0 use the mid sheet, the rest the front sheet.
                case 108:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).flag == 0) {
                            midSheet.paintCell(particle.kind + (variant << 2), particle.x, particle.y, 0, 3, graphics);
                        } else {
                            frontSheet.paintCell(particle.kind + (variant << 2), particle.x, particle.y, 0, 3, graphics);
                        }
                    }
                    return;
                // Same loop as the case 0 group, but with anchor value 0.
                case 109:
                    frontSheet.paint(frame / frameDivisor % frontSheet.frameCount, drawX, drawY, flags, 0, graphics);
                    return;
                // Particles on layer 1 use groups of 3 mid cells per variant; the rest use groups
                // of 4 front cells.
                case 110:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).layer == 1) {
                            midSheet.paintCell(variant * 3 + particle.kind, particle.x, particle.y, 0, 3, graphics);
                        } else {
                            frontSheet.paintCell((variant << 2) + particle.kind, particle.x, particle.y, 0, 3, graphics);
                        }
                    }
                    return;
                // Five copies of front cell 0 are stacked upward one cell height apart, each with
                // flags from RandomUtil.nextInt(2) << 1. Then come the back sheet 9 pixels lower
                // and mid-sheet particles placed relative to drawX, drawY.
                case 111:
                    for (int i = 0; i < 5; i++) {
                        frontSheet.paint(0, drawX, drawY - i * frontSheet.cellHeight + 5, RandomUtil.nextInt(2) << 1, 33, graphics);
                    }
                    backSheet.paint(frame / 2 % backSheet.frameCount, drawX, drawY + 9, 0, 33, graphics);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        midSheet.paintCell(particle.kind, drawX + particle.x, drawY + particle.y, flags, 33, graphics);
                    }
                    return;
                case 112:
                    frontSheet.paintCell((variant << 2) + stage, drawX, drawY, flags, 3, graphics);
                    return;
                // Particles are walked from last to first, so the first one is drawn last. Their
                // coordinates are stored times 1000, and kind picks the mid-sheet row.
                case 113:
                    for (int i = particles.size() - 1; i >= 0; i--) {
                        Particle particle = (Particle) particles.get(i);
                        midSheet.paintCell(particle.kind * midSheet.columns + particle.index / 3 % midSheet.columns,
                                particle.x / 1000, particle.y / 1000, 0, 33, graphics);
                    }
                    // The front layer stops once frame / 3 runs past its cell count, so it plays
                    // once instead of looping.
                    if (frame / 3 < frontSheet.frameCount) {
                        frontSheet.paint(frame / 3, drawX, drawY, flags, 33, graphics);
                        return;
                    }
                    return;
                case 115:
                    midSheet.paint(0, drawX, drawY, 0, 33, graphics);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.kind, particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                case 116:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(particle.index % frontSheet.frameCount, particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                // Shows cell 0 except at frame maxFrame - 1, which shows cell 1; at maxFrame
                // itself, maxFrame - frame is 0.
                case 117:
                    if (frame > maxFrame - 2 && frame <= maxFrame) {
                        frontSheet.paint(maxFrame - frame, drawX, drawY, 0, 3, graphics);
                        return;
                    }
                    frontSheet.paint(0, drawX, drawY, 0, 3, graphics);
                    return;
                // Particles whose index runs past the end of cellX are skipped.
                case 119:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).index < cellX.length) {
                            frontSheet.paintCell(cellX[particle.index], particle.x, particle.y, 0, 3, graphics);
                        }
                    }
                    return;
                // Like types 48 and 50, but each particle's rank selects the row on its sheet.
                case 120:
                    if (frame < 10) {
                        frontSheet.paint(frame / 2, drawX, drawY, flags, 3, graphics);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).kind < 2) {
                            midSheet.paintCell(particle.rank * midSheet.columns + particle.index / 2 % midSheet.columns,
                                    particle.x, particle.y, 0, 3, graphics);
                        } else {
                            backSheet.paintCell(particle.rank * backSheet.columns + particle.index / 2 % backSheet.columns,
                                    particle.x, particle.y, 0, 3, graphics);
                        }
                    }
                    return;
                // Fills the whole screen from the camera corner in color cellX[stage], where stage
                // is frame / 2 clamped to the last entry; frame 7 gives entry 3. From frame 10,
                // odd frames are skipped.
                case 121:
                    stage = frame / 2;
                    if (stage >= cellX.length) {
                        stage = cellX.length - 1;
                    }
                    if (frame >= 10 && frame % 2 != 0) {
                        return;
                    }
                    graphics.setColor(cellX[stage]);
                    graphics.fillRect(GameWorld.camera.x, GameWorld.camera.y, Screen.width, Screen.height);
                    return;
                // The cell index grows with frame and is not wrapped, so frame must stay within
                // the sheet's cells.
                case 122:
                    frontSheet.paintCell(frame / frameDivisor, drawX, drawY, flags, 3, graphics);
                    return;
                case 123:
                    frontSheet.paintCell(variant * frontSheet.columns + frame / frameDivisor, drawX, drawY, flags, 3, graphics);
                    return;
                // An entry of 5 in cellX is drawn as two 30 by 21 regions taken from the image at
                // source x 0 and x 19, placed 15 pixels left and right of drawX. Any other entry
                // draws that cell.
                case 124:
                    if (cellX[frame] == 5) {
                        if (frontSheet.getImage() != null) {
                            graphics.drawRegion(frontSheet.getImage(), 0, 0, 30, 21, 0, drawX - 15, drawY, 3);
                            graphics.drawRegion(frontSheet.getImage(), 19, 0, 30, 21, 0, drawX + 15, drawY, 3);
                            return;
                        }
                        return;
                    }
                    frontSheet.paintCell(cellX[frame], drawX, drawY, 0, 3, graphics);
                    return;
                // The x position is shifted by RandomUtil.nextOffset(3) during frames 0 to 2 and
                // 11 to 13.
                case 125:
                    {
                        int offX = drawX;
                        if (frame < 3 || frame > 10 && frame < 14) {
                            offX += RandomUtil.nextOffset(3);
                        }
                        frontSheet.paintCell(cellX[frame], offX, drawY, 0, 33, graphics);
                        return;
                    }
                // Body cells come in pairs per variant: mode 0 or 3 shows the even cell variant *
                // 2, any other mode the odd cell after it. When stage is 1, stage / 2 is 0, so the
                // mid layer shows cell 0.
                case 126:
                    if (mode != 0 && mode != 3) {
                        frontSheet.paint((variant << 1) + 1, drawX / 100, drawY / 100, flags, 3, graphics);
                    } else {
                        frontSheet.paint(variant << 1, drawX / 100, drawY / 100, flags, 3, graphics);
                    }
                    if (stage == 1) {
                        midSheet.paint(stage / 2 % midSheet.frameCount, altX, altY, flags, 3, graphics);
                    }
                    // Bullets of kind 0 animate on the mid sheet from their phase, kind 1 shows
                    // back cell 0, and other kinds draw nothing.
                    for (int i = 0; i < particles.size(); i++) {
                        Bullet bullet;
                        if ((bullet = (Bullet) particles.get(i)).kind == 0) {
                            midSheet.paint(bullet.phase / 2 % midSheet.frameCount, bullet.x, bullet.y, flags, 3, graphics);
                        }
                        if (bullet.kind == 1) {
                            backSheet.paint(0, bullet.x, bullet.y, flags, 3, graphics);
                        }
                    }
                    return;
                // The cell is lifted by cellY[frame] while frame is inside the table. When variant
                // % 10 is above 3, the cell alternates every 3 frames between stage * 2 and the
                // next one; stage 2 at frame 4 gives 4 + 1 = 5.
                case 127:
                    {
                        int offY = drawY;
                        if (frame < cellY.length) {
                            offY -= cellY[frame];
                        }
                        if (variant % 10 > 3) {
                            frontSheet.paintCell((stage << 1) + frame / 3 % 2, drawX, offY, 0, 3, graphics);
                            return;
                        }
                        frontSheet.paintCell(stage << 1, drawX, offY, 0, 3, graphics);
                        return;
                    }
                // Always the even cell of the variant's pair, at coordinates stored times 100.
                case 128:
                    frontSheet.paint(variant << 1, drawX / 100, drawY / 100, flags, 3, graphics);
                    return;
                // Particles are offsets from the target; nothing is drawn without a target.
                case 130:
                    if (target != null) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            frontSheet.paintCell(particle.kind, target.posX + particle.x, target.posY + particle.y, 0, 33, graphics);
                        }
                        return;
                    }
                    return;
                // Cells from 3 upward advance every 2 frames and are drawn 4 pixels below the
                // target's position.
                case 131:
                    if (target != null) {
                        frontSheet.paintCell(3 + frame / 2 % frontSheet.columns, target.posX, target.posY + 4, 0, 33, graphics);
                        return;
                    }
                    return;
                // Variant 1 picks a random cell in its row. Other variants count down from cell 3
                // at frame 0 to cell 0 at frame 3.
                case 132:
                    if (variant == 1) {
                        frontSheet.paintCell(variant * frontSheet.columns + RandomUtil.nextInt(3), drawX, drawY, 0, 3, graphics);
                        return;
                    }
                    frontSheet.paintCell(variant * frontSheet.columns + (3 - frame), drawX, drawY, 0, 3, graphics);
                    return;
                // Cell 0 for frames 0 and 1 and for frames above maxFrame - 3, cell 1 in between.
                // Type 134 draws the same front cells and adds a random mid cell, offset by -38,
                // -40, during the middle span.
                case 133:
                    {
                        int cell = 1;
                        if (frame < 2 || frame > maxFrame - 3) {
                            cell = 0;
                        }
                        frontSheet.paint(cell, drawX, drawY, 0, 3, graphics);
                        return;
                    }
                case 134:
                    if (frame >= 2 && frame <= maxFrame - 3) {
                        frontSheet.paint(1, drawX, drawY, 0, 3, graphics);
                        midSheet.paintCell(variant * midSheet.columns + RandomUtil.nextInt(3), drawX - 38, drawY - 40, 0, 0, graphics);
                        return;
                    }
                    frontSheet.paint(0, drawX, drawY, 0, 3, graphics);
                    return;
                // Every cell listed in cellGrid[frame] is drawn at the same point, in row order.
                // Past the last row, nothing is drawn.
                case 136:
                    if (frame < cellGrid.length) {
                        for (int i = 0; i < cellGrid[frame].length; i++) {
                            frontSheet.paintCell(cellGrid[frame][i], drawX, drawY, 0, 3, graphics);
                        }
                        return;
                    }
                    return;
                // Particles advance one cell per 4 index steps.
                case 137:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paintCell(particle.index / 4 % frontSheet.frameCount, particle.x, particle.y, flags, 33, graphics);
                    }
                    return;
                // kind << 2 starts each particle's group of 4 cells.
                case 138:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paintCell((particle.kind << 2) + particle.index % frontSheet.frameCount,
                                particle.x, particle.y, flags, 3, graphics);
                    }
                    return;
                // Negative entries in cellX mark frames where nothing is drawn.
                case 139:
                    if (cellX[frame] >= 0) {
                        frontSheet.paintCell(cellX[frame], drawX, drawY, 0, 33, graphics);
                        return;
                    }
                    return;
                // start shifts the drawing order; with 3 particles and start 1, the order is 1, 2,
                // 0. stage is overwritten per particle: 3 in frames above maxFrame - 2, otherwise
                // random. Type 140 draws kind 1 particles on the front sheet; type 167 skips them
                // and shifts the rest 10 pixels down and 10 to the side, according to flags 0 or
                // 2.
                case 140:
                case 167:
                    {
                        int start = RandomUtil.nextInt(2);
                        for (int i = 0; i < particles.size(); i++) {
                            int i3;
                            if ((i3 = i + start) >= particles.size()) {
                                i3 = 0;
                            }
                            Particle particle;
                            if ((particle = (Particle) particles.get(i3)).kind == 1) {
                                if (frame > maxFrame - 2) {
                                    stage = 3;
                                } else {
                                    stage = RandomUtil.nextInt(3);
                                }
                                if (type == 140) {
                                    frontSheet.paintCell(stage, particle.x, particle.y, 0, 33, graphics);
                                }
                            } else {
                                if (frame > maxFrame - 2) {
                                    stage = 3;
                                } else {
                                    stage = RandomUtil.nextInt(3);
                                }
                                int dx = 0;
                                int dy = 0;
                                if (type == 167) {
                                    if (flags == 0) {
                                        dx = 10;
                                    } else if (flags == 2) {
                                        dx = -10;
                                    }
                                    dy = 10;
                                }
                                midSheet.paintCell(stage, particle.x + dx, particle.y + dy, 0, 33, graphics);
                            }
                        }
                        return;
                    }
                // The phase frame / frameDivisor % 4 uses paintCell for phases 2 and 3 and
                // paintAlt for phases 0 and 1.
                case 141:
                    if (frame / frameDivisor % 4 > 1) {
                        frontSheet.paintCell(frame / frameDivisor % 4, drawX, drawY, flags, 33, graphics);
                        return;
                    }
                    frontSheet.paintAlt(frame / frameDivisor % 4, drawX, drawY, flags, 33, graphics);
                    return;
                // Like type 88, except that entry 4 copies only the lower part of the cell. With
                // cellHeight 21, the source starts at row 21 - 10 = 11 and is 10 rows tall.
                case 142:
                    if (frame < cellX.length && frontSheet.getImage() != null) {
                        if (cellX[frame] == 4) {
                            graphics.drawRegion(frontSheet.getImage(), cellX[frame] * frontSheet.cellWidth,
                                    frontSheet.cellHeight - frontSheet.cellHeight / 2, frontSheet.cellWidth,
                                    frontSheet.cellHeight / 2, 0, drawX, drawY, 33);
                            return;
                        }
                        graphics.drawRegion(frontSheet.getImage(), cellX[frame] * frontSheet.cellWidth, 0,
                                frontSheet.cellWidth, frontSheet.cellHeight, 0, drawX, drawY, 33);
                        return;
                    }
                    return;
                // Particles cycle cells 3, 4 and 5 at coordinates stored times 1000.
                case 146:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paint(3 + particle.index % 3, particle.x / 1000, particle.y / 1000, flags, 3, graphics);
                    }
                    return;
                // drawOverlay paints the particle and body cells from cell 6 onward.
                case 147:
                    drawOverlay(graphics);
                    return;
                case 148:
                    frontSheet.paintCell(0, drawX, drawY, 0, 3, graphics);
                    return;
                case 149:
                    frontSheet.paintCell(frame / frameDivisor % frontSheet.frameCount, drawX, drawY, flags, 33, graphics);
                    return;
                case 151:
                    frontSheet.paintCell(variant * frontSheet.columns + frame / frameDivisor % frontSheet.columns,
                            drawX, drawY, flags, 3, graphics);
                    return;
                // frame wraps around cellX, so the sequence loops; negative entries draw nothing.
                case 152:
                    if (cellX[frame % cellX.length] >= 0) {
                        frontSheet.paint(cellX[frame % cellX.length], drawX, drawY, flags, 33, graphics);
                        return;
                    }
                    return;
                // Each particle is drawn only on paints where RandomUtil.nextInt(2) returns 0, as
                // a random cell within its kind's group of 4 back cells.
                case 153:
                    frontSheet.paint(stage, drawX, drawY, 0, 33, graphics);
                    midSheet.paint(RandomUtil.nextInt(4), drawX, drawY - 4, 0, 33, graphics);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        if (RandomUtil.nextInt(2) == 0) {
                            backSheet.paintCell(RandomUtil.nextInt(4) + (particle.kind << 2), particle.x, particle.y, flags, 3, graphics);
                        }
                    }
                    return;
                // The line color steps through palette once per frame, wrapping at its end.
                case 154:
                    graphics.setColor(palette[frame % palette.length]);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        Object o = null;
                        // each particle is joined to the next one, the last to the first
                        Particle next;
                        // A single particle gives a zero-length line to itself, and an empty list
                        // draws nothing.
                        if (i < particles.size() - 1) {
                            next = (Particle) particles.get(i + 1);
                        } else {
                            next = (Particle) particles.get(0);
                        }
                        graphics.drawLine(particle.x, particle.y, next.x, next.y);
                    }
                    return;
                // Each particle's cell is index % 9 plus the frame phase.
                case 155:
                    graphics.setColor(palette[frame % palette.length]);
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paintCell(particle.index % 9 + frame % frontSheet.frameCount, particle.x, particle.y, 0, 3, graphics);
                    }
                    return;
                // AnimationClock.frame is read through the class, so every type-156 effect on the
                // same sheet shows the same cell at once. altY is added to drawY as an offset
                // here.
                case 156:
                    frontSheet.paint(AnimationClock.frame, drawX, drawY + altY, flags, 33, graphics);
                    return;
                // Frames 0 to 9 loop cells 0 to 2, two frames each. From frame 10 the cell climbs
                // from 3, one cell per 2 frames, without wrapping.
                case 157:
                    if (frame >= 10) {
                        frontSheet.paintCell(3 + (frame - 10) / 2, drawX, drawY, flags, 33, graphics);
                        return;
                    }
                    frontSheet.paintCell(frame / 2 % 3, drawX, drawY, flags, 33, graphics);
                    return;
                // Positions hang off altX, altY in steps of spacing. The mid cell sits 3 steps
                // left until frame 35, and the extra sheet sits 13 steps left, rising one pixel
                // every 8 frames until frame 30. Back-sheet particles are drawn as in type 153.
                case 158:
                    if (frame < 35) {
                        midSheet.paint(0, altX - spacing * 3, altY + 12, flags, 33, graphics);
                    }
                    frontSheet.paint(frame / 3 % frontSheet.frameCount, drawX, drawY + 5, flags, 33, graphics);
                    if (frame < 30) {
                        extraSheet.paint(RandomUtil.nextInt(4), altX - spacing * 13, altY + 6 - frame / 8, flags, 3, graphics);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        if (RandomUtil.nextInt(2) == 0) {
                            backSheet.paintCell(RandomUtil.nextInt(4) + (particle.kind << 2), particle.x, particle.y, flags, 3, graphics);
                        }
                    }
                    return;
                // Hidden particles are skipped; the rest use a cell in the variant's row and their
                // own flags value.
                case 160:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if (!(particle = (Particle) particles.get(i)).hidden) {
                            frontSheet.paintCell(variant * frontSheet.columns + particle.kind, particle.x, particle.y, particle.flag, 3, graphics);
                        }
                    }
                    return;
                // Two timed phases. Cell stage shows on the front sheet until frame 20 -
                // frameTick, then cellGrid[frameIndex] plays one entry per frame for baseY frames.
                // With frameTick 5 and baseY 4, frames 0 to 14 show the front cell and frames 15
                // to 18 show entries 0 to 3; after that only particles remain, at coordinates
                // stored times 100.
                case 161:
                    if (frame < 20 - frameTick) {
                        frontSheet.paintCell(variant * frontSheet.columns + stage, drawX, drawY, 0, 3, graphics);
                    } else if (frame < 20 + baseY - frameTick) {
                        midSheet.paintCell(variant * midSheet.columns + cellGrid[frameIndex][frame - (20 - frameTick)],
                                drawX, drawY, 0, 3, graphics);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        frontSheet.paintCell(variant * frontSheet.columns + particle.kind, particle.x / 100, particle.y / 100, 0, 3, graphics);
                    }
                    return;
                // A scripted timeline. From frame 20 to 24 the top of the mid image is revealed
                // 30, 45, 60, 75 and 90 rows tall, and from frame 25 it stays at 90 rows. The
                // front layer shows only from frame 116 to 164, and the extra sheet is shifted
                // sideways at random until frame 60.
                case 162:
                    if (frame > 115 && frame < 165) {
                        frontSheet.paint(frame / 3 % frontSheet.columns, drawX / 100, drawY / 100, flags, 3, graphics);
                    }
                    if (frame >= 20 && frame < 25) {
                        if (midSheet.getImage() != null) {
                            graphics.drawRegion(midSheet.getImage(), 0, 0, midSheet.cellWidth, 30 + (frame - 20) * 15,
                                    0, altX, altY, 33);
                        }
                    } else if (frame >= 25) {
                        graphics.drawRegion(midSheet.getImage(), 0, 0, midSheet.cellWidth, 90, 0, altX, altY, 33);
                    }
                    backSheet.paint(frame / 3 % backSheet.columns, altX, altY + 5, flags, 33, graphics);
                    if (frame < 60) {
                        extraSheet.paint(0, drawX + RandomUtil.nextOffset(2), drawY, flags, 3, graphics);
                        return;
                    }
                    return;
                case 163:
                    frontSheet.paint(frame / 3 % frontSheet.columns, altX, altY - 6, flags, 33, graphics);
                    return;
                // Only particles with index 0 are drawn, all with the same cellIndex, at
                // coordinates stored times 1000.
                case 164:
                    if (frontSheet == null) {
                        break;
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).index == 0) {
                            frontSheet.paint(cellIndex, particle.x / 1000, particle.y / 1000, 0, 3, graphics);
                        }
                    }
                    return;
                // Follows the owner actor, placed half its height above its position.
                case 165:
                    frontSheet.paint(cellIndex, owner.posX, owner.posY - owner.height / 2, 0, 3, graphics);
                    return;
                case 166:
                    frontSheet.paint(cellIndex, drawX, drawY, 0, 3, graphics);
                    return;
                case 168:
                    if (frame < 10) {
                        frontSheet.paint(frame / 2, drawX, drawY, flags, 3, graphics);
                    }
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        if ((particle = (Particle) particles.get(i)).kind < 2) {
                            midSheet.paintCell(particle.rank * midSheet.columns + particle.index / 2 % midSheet.columns,
                                    particle.x, particle.y, 0, 3, graphics);
                        } else {
                            backSheet.paintCell(particle.rank * backSheet.columns + particle.index / 2 % backSheet.columns,
                                    particle.x, particle.y, 0, 3, graphics);
                        }
                    }
                    return;
                case 169:
                    if (frame < 10) {
                        frontSheet.paint(frame / 2, drawX, drawY, flags, 3, graphics);
                        return;
                    }
                    return;
                default:
                    return;
            }
            return;
        } catch (Exception e) {
            new StringBuffer("loi End typeeff=").append(this.type).toString();
            e.printStackTrace();
            return;
        }
    }

    /**
     * Draws each particle as front cell 6 + kind; when stage is 1 and the mid sheet's image is
     * non-null, a random mid cell goes under it first. Then, while frame is below maxFrame, it
     * draws the body cell 6 + offsets[frame], so offsets needs at least maxFrame entries.
     */
    private void drawOverlay(Graphics graphics) {
        if (this.stage == 1) {
            for (int i = 0; i < this.particles.size(); i++) {
                Particle particle = (Particle) this.particles.get(i);
                if (this.midSheet != null && this.midSheet.image != null) {
                    this.midSheet.paintCell(RandomUtil.nextInt(this.midSheet.columns), particle.x, particle.y, 0, 3, graphics);
                }
                this.frontSheet.paintCell(6 + particle.kind, particle.x, particle.y, 0, 3, graphics);
            }
        } else {
            for (int i = 0; i < this.particles.size(); i++) {
                Particle particle = (Particle) this.particles.get(i);
                this.frontSheet.paintCell(6 + particle.kind, particle.x, particle.y, 0, 3, graphics);
            }
        }
        if (this.frame < this.maxFrame) {
            this.frontSheet.paintCell(6 + this.offsets[this.frame], this.drawX, this.drawY, this.flags, 3, graphics);
        }
    }

    /**
     * Same timing as type 66, with stage choosing the group of 3: cell 1 at frames 0 and 1, cell 0
     * in the middle, and 2 - (maxFrame - frame) / 2 once frame passes maxFrame - 4. The starting
     * value of -1 is always replaced by one of the three branches.
     */
    private void drawFrame(Graphics graphics) {
        int dd = -1;
        if (frame < 2) {
            dd = 1;
        } else if (frame > maxFrame - 4) {
            dd = 2 - (maxFrame - frame) / 2;
        } else {
            dd = 0;
        }
        frontSheet.paintCell(stage * 3 + dd, drawX, drawY, flags, 3, graphics);
    }

    /**
     * Draws this effect shifted by the given offset.
     */
    public final void paintAt(Graphics graphics, int offsetX, int offsetY) {
        // Only types 95, 100, 144 and 145 draw here, and paint has no case for them; all other
        // types draw nothing. offsetX and offsetY are added to every screen position.
        switch (this.type) {
            // Each particle is a 1-pixel-wide vertical bar whose height is particle.flag.
            case 95:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    graphics.setColor(-1767416);
                    graphics.fillRect(particle.x + offsetX, particle.y + offsetY, 1, particle.flag);
                }
                return;
            // The case 0 loop, shifted by the offset.
            case 100:
                frontSheet.paint(frame / frameDivisor % frontSheet.frameCount, drawX + offsetX, drawY + offsetY, flags, 3, graphics);
                return;
            // Beams as in type 30; the offset is added after the stored coordinates are scaled
            // down by 1000.
            case 144:
            case 145:
                for (int i = 0; i < particles.size(); i++) {
                    Beam beam = (Beam) particles.get(i);
                    if (beam != null) {
                        int color = 0;
                        if (i / 2 < palette.length) {
                            color = palette[i / 2];
                        }
                        graphics.setColor(color);
                        graphics.drawLine(offsetX + beam.x1 / 1000, offsetY + beam.y1 / 1000, offsetX + beam.x2 / 1000, offsetY + beam.y2 / 1000);
                        if (beam.wide) {
                            graphics.drawLine(offsetX + beam.x1 / 1000 + 1, offsetY + beam.y1 / 1000, offsetX + beam.x2 / 1000 + 1, offsetY + beam.y2 / 1000);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
