/*
 * Draws one game effect per call. paint reads the inherited effectType and picks a drawing recipe,
 * while paintAt covers a few more types and adds a caller-supplied offset to every position. Most
 * recipes derive a sprite cell from the running frame counter, usually frame / frameDiv wrapped by
 * a sheet's frameCount or columns, and draw it at the base, alternate or end point. Others loop
 * over the particles list and draw each Particle, Shot or Beam at its own position. The private
 * helpers paintSteps and paintStageCircle hold the recipes for types 147 and 63, and the only
 * field these methods assign is stage (types 121, 140 and 167).
 */
package game6;

/**
 * A final subclass of Actor2; both paint methods read its inherited counters, positions and sprite
 * sheets, while the private fields below hold the per-effect extras.
 */
public final class EffectPainter extends Actor2 {

    /**
     * Variant selector within a type. It picks cells or rows, for example cell kind * 3 + 2 in
     * type 87 or row kind in types 123 and 151, and it switches branches in types 25, 27, 40, 54
     * and 60.
     */
    private byte kind = (byte) 0;
    /**
     * Holds the moving pieces of an effect. The element class depends on effectType, so each case
     * casts to Particle, Shot or Beam; a mismatched element throws a ClassCastException, which the
     * catch in paint absorbs. An empty list makes every particle loop draw nothing.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Second particle list. paint draws it for type 54 from digitSheet after the main particles,
     * and skips it when digitSheet is null.
     */
    private ObjectList extraParticles = new ObjectList();
    /**
     * Added to the animation cell in types 13 and 23 so the loop starts further into the sheet. It
     * is passed as the flags argument in type 20, and it is subtracted from the 20-frame first
     * phase of type 161.
     */
    private int frameOffset = 0;
    /**
     * Row of frameSequences that type 161 steps through in its second phase.
     */
    private int sequenceRow = 0;
    /**
     * Length of type 161's second phase; frames past 20 + sequenceLength - frameOffset draw no
     * main sprite.
     */
    private int sequenceLength;
    /**
     * Object whose posX and posY anchor the drawing in types 69, 70, 83, 101, 130 and 131; types
     * 101, 130 and 131 draw nothing when it is null.
     */
    private GameObject target;
    /**
     * When false, type 22 stops drawing its main itemSheet sprite while its particles keep
     * drawing.
     */
    private boolean active = true;
    /**
     * Per-frame script indexed by frame. Most types read each entry as a sprite cell, type 121
     * reads entries as fill colours, types 139 and 152 skip negative entries, and type 119 indexes
     * it by particle tick instead.
     */
    private int[] frameSequence;
    /**
     * Two-level script. For type 136 each row lists the cells layered on one frame; for type 161 a
     * single row is chosen by sequenceRow.
     */
    private int[][] frameSequences;
    /**
     * Vertical lift per frame for type 127; frames past its end draw at baseY unchanged.
     */
    private int[] yOffsets;
    /**
     * Colour table. Beam types 30, 85, 144 and 145 give each pair of beams one entry, and types
     * 154 and 155 cycle through it by frame.
     */
    private int[] palet;

    // Draws the effect according to its type.
    public final void paint(GameGraphics g) {
        // Scratch cell index reused by types 17, 27, 37 and 39.
        int hightTmp;
        // Scratch cell offset for type 66, and the whole cell for type 133.
        int frloading;

        // Every case runs inside this try. An exception from any case, such as an index past the
        // end of frameSequence or a null sheet, is caught below and its stack trace printed. paint
        // then returns normally, and the rest of that case is skipped.
        try {
            // A type with no case here falls to default and draws nothing.
            switch (effectType) {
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
                    // Shared looping recipe: cell = frame / frameDiv wrapped by
                    // itemSheet.frameCount. For example, frame 7 with frameDiv 2 and 3 cells gives
                    // 3 % 3 = cell 0.
                    itemSheet.drawFrame(frame / frameDiv % itemSheet.frameCount, baseX, baseY, flags, 3, g);
                    break;
                case 2:
                    // Type 2 shows an item burst 5 above the base for frames 0 to 3 (cells 0, 0,
                    // 1, 1), then digitSheet cell frame with anchor value 33.
                    if (frame < 4) {
                        itemSheet.drawFrame(frame / 2, baseX, baseY - 5, 0, 3, g);
                    }
                    digitSheet.drawFrame(frame, baseX, baseY, 0, 33, g);
                    break;
                case 6:
                    // With kind 3, type 6 also draws a trail from spriteSheetMid. Each particle
                    // picks a column of row rowOffset by its tick: rowOffset 2, 4 columns and tick
                    // 5 give 2 * 4 + 1 = cell 9.
                    if (kind == 3) {
                        for (int k = 0; k < particles.size(); k++) {
                            Particle p = (Particle) particles.get(k);
                            spriteSheetMid.drawGridFrame(rowOffset * itemSheet.columns + p.tick % itemSheet.columns, p.posX / 100, p.posY / 100, 0, 3, g);
                        }
                    }
                    // Type 6 stores positions scaled by 100 and divides them down here. The cell
                    // cycles across one grid row, not the whole sheet.
                    itemSheet.drawGridFrame(rowOffset * itemSheet.columns + frame / frameDiv % itemSheet.columns, baseX / 100, baseY / 100, flags, 3, g);
                    if (digitSheet != null) {
                        // The overlay cell comes from MathUtil.random on each paint, so it can
                        // change between calls.
                        digitSheet.drawFrame(MathUtil.random(digitSheet.frameCount), baseX / 100, baseY / 100, flags, 3, g);
                    }
                    break;
                case 7:
                    // Each Shot is handed to paintShot with its own type and position, using
                    // itemSheet.
                    for (int k = 0; k < particles.size(); k++) {
                        Shot t = (Shot) particles.get(k);
                        paintShot(g, itemSheet, t.type, t.posX, t.posY);
                    }
                    break;
                case 9:
                case 45:
                case 52:
                case 58:
                case 65:
                case 68:
                case 170:
                    // Same loop as the first group, but with anchor value 33 instead of 3.
                    itemSheet.drawFrame(frame / frameDiv % itemSheet.frameCount, baseX, baseY, flags, 33, g);
                    break;
                case 11:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Each Particle carries its own sheet and advances by its own tick, so
                        // particles can play out of phase with one another.
                        p.sprite.drawFrame(p.tick / frameDiv % p.sprite.frameCount, p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 13:
                    // Type 13 draws its particles first, under the main sprite, and skips them
                    // when digitSheet is null.
                    if (digitSheet != null) {
                        for (int k = 0; k < particles.size(); k++) {
                            Particle p = (Particle) particles.get(k);
                            digitSheet.drawFrame(p.tick % digitSheet.frameCount, p.posX, p.posY, flags, 3, g);
                        }
                    }
                    // The main sprite stops after frameLimit, and frameOffset shifts its starting
                    // cell: frame 4, frameDiv 2, frameOffset 1 and 4 cells give cell 3.
                    // spriteSheetMid, when set, loops on the undivided frame.
                    if (frame <= frameLimit) {
                        itemSheet.drawFrame((frame / frameDiv + frameOffset) % itemSheet.frameCount, baseX, baseY, flags, 3, g);
                        if (spriteSheetMid != null) {
                            spriteSheetMid.drawFrame(frame % spriteSheetMid.frameCount, baseX, baseY, flags, 3, g);
                        }
                    }
                    break;
                case 14:
                    // Type 14 plays cell frame / frameDiv for frames 0 to 3, then draws nothing.
                    if (frame < 4) {
                        itemSheet.drawFrame(frame / frameDiv, baseX, baseY, 0, 33, g);
                    }
                    break;
                case 16:
                    // The cell is chosen from kind by MathUtil.frameOf, within grid row rowOffset.
                    itemSheet.drawGridFrame(rowOffset * itemSheet.columns + MathUtil.frameOf(kind), baseX, baseY, flags, 3, g);
                    break;
                case 17:
                    // Type 17 ramps up to cell 2, holds there, and after frameLimit ramps back
                    // down one cell per 3 frames. With frameLimit 10, frame 10 gives 2, frame 13
                    // gives 1 and frame 16 gives 0.
                    hightTmp = frame;
                    if (frame >= frameLimit) {
                        hightTmp = 2 - (frame - frameLimit) / 3;
                    } else if (hightTmp > 2) {
                        hightTmp = 2;
                    }
                    itemSheet.drawFrame(hightTmp, baseX, baseY, 0, 3, g);
                    break;
                case 19:
                    // Type 19 shows an item animation for the first six frames and a digitSheet
                    // animation from frame 2 onward.
                    if (frame < 6) {
                        itemSheet.drawFrame(frame / frameDiv % itemSheet.frameCount, baseX, baseY, flags, 3, g);
                    }
                    if (frame > 1) {
                        digitSheet.drawFrame((frame - 2 / frameDiv) % digitSheet.frameCount, baseX, baseY, flags, 3, g);
                    }
                    break;
                case 20:
                    // Type 20 passes frameOffset where other types pass flags.
                    itemSheet.drawFrame(frame / frameDiv % itemSheet.frameCount, baseX, baseY, frameOffset, 3, g);
                    break;
                case 21:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Each particle draws the fixed cell stored in its index; the digit burst
                        // at the base plays only on frames 0 to 5.
                        itemSheet.drawFrame(p.index, p.posX, p.posY, 0, 3, g);
                    }
                    if (frame < 6) {
                        digitSheet.drawFrame(frame / frameDiv % digitSheet.frameCount, baseX, baseY, flags, 3, g);
                    }
                    break;
                case 22:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Type 22 loops each particle's tick-driven digit animation whether or not
                        // active is set.
                        digitSheet.drawFrame(p.tick / frameDiv % digitSheet.frameCount, p.posX, p.posY, flags, 3, g);
                    }
                    if (active) {
                        itemSheet.drawFrame(frame / frameDiv % itemSheet.frameCount, baseX, baseY, flags, 3, g);
                    }
                    break;
                case 23:
                    if (frame < 6) {
                        // Type 23 draws the spriteSheetMid flash at altX, altY during frames 0 to
                        // 5, then the main sprite at the base until frameLimit, then the
                        // particles.
                        spriteSheetMid.drawFrame((frame / frameDiv + frameOffset) % spriteSheetMid.frameCount, altX, altY, flags, 3, g);
                    }
                    if (frame <= frameLimit) {
                        itemSheet.drawFrame((frame / frameDiv + frameOffset) % itemSheet.frameCount, baseX, baseY, flags, 3, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        digitSheet.drawFrame(p.tick / frameDiv % digitSheet.frameCount, p.posX, p.posY, flags, 3, g);
                    }
                    break;
                case 25:
                    itemSheet.drawFrame(frame / frameDiv % itemSheet.frameCount, baseX, baseY, flags, 3, g);
                    // Every kind draws the base loop. Kinds 1 to 3 add a digit flash at altX
                    // during frames 0 to 3, and kind 2 also draws its particles.
                    if (kind != 1 && kind != 2 && kind != 3) {
                        break;
                    }
                    if (frame < 4) {
                        digitSheet.drawFrame(frame % digitSheet.frameCount, altX, baseY, flags, 3, g);
                    }
                    if (kind == 2) {
                        for (int k = 0; k < particles.size(); k++) {
                            Particle p = (Particle) particles.get(k);
                            spriteSheetMid.drawFrame(p.tick % spriteSheetMid.frameCount, p.posX, p.posY, flags, 3, g);
                        }
                    }
                    break;
                case 26:
                    // Type 26 draws the current scripted cell and the previous one with flags
                    // swapped: 0 becomes 2 and any nonzero value becomes 0. Frame 0 shows only
                    // entry 0, and a frame equal to the script length shows only the last entry.
                    if (frame < frameSequence.length) {
                        itemSheet.drawFrame(frameSequence[frame], baseX, baseY, flags, 33, g);
                    }
                    if (frame > 0 && frame < frameSequence.length + 1) {
                        itemSheet.drawFrame(frameSequence[frame - 1], baseX, baseY, flags == 0 ? 2 : 0, 33, g);
                    }
                    break;
                case 27:
                    if (frame <= frameLimit) {
                        // The cell climbs one step every 2 frames and is capped at kind: kind 2
                        // gives cells 0, 0, 1, 1, 2, 2, and so on. Nothing is drawn after
                        // frameLimit.
                        hightTmp = frame / 2;
                        if (hightTmp > kind) {
                            hightTmp = kind;
                        }
                        itemSheet.drawFrame(hightTmp, baseX, baseY, flags, 3, g);
                    }
                    // Only kind 2 draws particles in type 27.
                    if (kind == 2) {
                        for (int k = 0; k < particles.size(); k++) {
                            Particle p = (Particle) particles.get(k);
                            digitSheet.drawFrame(p.tick % digitSheet.frameCount, p.posX, p.posY, flags, 3, g);
                        }
                    }
                    break;
                case 29:
                    // Type 29 draws its start flash at the alternate point for frames 0 to 3
                    // (cells 0, 0, 1, 1). It draws a fixed digit cell from frame 2 through
                    // frameLimit - 1, then the particles.
                    if (frame >= 0 && frame < 4) {
                        itemSheet.drawFrame(frame / 2, altX, altY, flags, 3, g);
                    }
                    if (frame < frameLimit && frame > 1) {
                        digitSheet.drawFrame(0, baseX, baseY, flags, 3, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        spriteSheetMid.drawFrame(p.tick % spriteSheetMid.frameCount, p.posX, p.posY, flags, 3, g);
                    }
                    break;
                case 30:
                    // Beam ends are stored scaled by 1000. Beams 2n and 2n + 1 share palet[n], so
                    // beams 0 and 1 use palet[0] and beams 2 and 3 use palet[1]. Beams past the
                    // table use colour 0, and null slots are skipped.
                    for (int i = 0; i < particles.size(); i++) {
                        Beam b = (Beam) particles.get(i);
                        if (b != null) {
                            int colr = 0;
                            if (i / 2 < palet.length) {
                                colr = palet[i / 2];
                            }
                            g.setColor(colr);
                            g.drawLine(b.x1 / 1000, b.y1 / 1000, b.x2 / 1000, b.y2 / 1000);
                            // A thick beam gets a second line shifted one unit to the right.
                            if (b.thick) {
                                g.drawLine(b.x1 / 1000 + 1, b.y1 / 1000, b.x2 / 1000 + 1, b.y2 / 1000);
                            }
                        }
                    }
                    break;
                case 31:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Mode 1 particles play the item grid at half speed. Mode 0 particles play
                        // digitSheet offset by their index, so they start on different cells. Any
                        // other mode draws nothing.
                        if (p.mode == 1) {
                            itemSheet.drawGridFrame(p.tick / 2 % itemSheet.frameCount, p.posX, p.posY, 0, 33, g);
                        } else if (p.mode == 0) {
                            digitSheet.drawGridFrame((p.index + p.tick / 2) % digitSheet.frameCount, p.posX, p.posY, 0, 3, g);
                        }
                    }
                    break;
                case 32:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Skipping when frameCount is 0 avoids an ArithmeticException from the
                        // modulo, so a zero-cell item sheet draws no particles of either mode.
                        if (itemSheet.frameCount != 0) {
                            if (p.mode == 1) {
                                // This plays the item animation backwards by counting down from
                                // the last cell.
                                itemSheet.drawGridFrame(itemSheet.frameCount - 1 - p.tick / 2 % itemSheet.frameCount, p.posX, p.posY, 0, 33, g);
                            } else if (p.mode == 0) {
                                digitSheet.drawGridFrame((p.index + p.tick / 2) % digitSheet.frameCount, p.posX, p.posY, 0, 3, g);
                            }
                        }
                    }
                    break;
                case 35:
                    // Type 35 repeats the shared looping recipe under its own case.
                    itemSheet.drawFrame(frame / frameDiv % itemSheet.frameCount, baseX, baseY, flags, 3, g);
                    break;
                case 37:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Type 37 draws particles first, then a flash at the alternate point for
                        // frames 0 to 5 (cells 0 to 2). Last comes a digit cell that climbs every
                        // 2 frames, holds at 2 and stops at frameLimit.
                        spriteSheetMid.drawFrame(p.tick % spriteSheetMid.frameCount, p.posX, p.posY, flags, 3, g);
                    }
                    if (frame >= 0 && frame < 6) {
                        itemSheet.drawFrame(frame / 2, altX, altY, flags, 3, g);
                    }
                    if (frame < frameLimit && frame > 1) {
                        hightTmp = frame / 2;
                        if (hightTmp > 2) {
                            hightTmp = 2;
                        }
                        digitSheet.drawFrame(hightTmp, baseX, baseY, flags, 3, g);
                    }
                    break;
                case 38:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        itemSheet.drawFrame(p.tick % itemSheet.frameCount, p.posX, p.posY, flags, 3, g);
                    }
                    break;
                case 39:
                    hightTmp = frame;
                    if (hightTmp > 2) {
                        // Type 39 shows cells 0 to 2 on the first three frames, then 2 +
                        // MathUtil.random(2), chosen afresh on each paint.
                        hightTmp = 2 + MathUtil.random(2);
                    }
                    itemSheet.drawFrame(hightTmp, baseX, baseY, flags, 3, g);
                    break;
                case 40:
                    // Type 40 blinks. On even frames it draws a digit cell 12 below the base and a
                    // projectile cell that moves 14 further down each frame. Kinds 1 and 2 draw a
                    // pair 12 to either side, with kind 2 using grid cell 1 on the right. Item
                    // cell 3 is drawn on every frame.
                    if (frame % 2 == 0) {
                        digitSheet.drawFrame(0, baseX, baseY + 12, flags, 3, g);
                    }
                    itemSheet.drawFrame(3, baseX, baseY, flags, 3, g);
                    if (frame % 2 == 0) {
                        if (kind != 1 && kind != 2) {
                            spriteSheetMid.drawGridFrame(0, baseX, baseY + 12 + frame * 14, flags, 33, g);
                        } else {
                            spriteSheetMid.drawGridFrame(0, baseX - 12, baseY + 12 + frame * 14, flags, 33, g);
                            if (kind == 2) {
                                spriteSheetMid.drawGridFrame(1, baseX + 12, baseY + 12 + frame * 14, flags, 33, g);
                            } else {
                                spriteSheetMid.drawGridFrame(0, baseX + 12, baseY + 12 + frame * 14, flags, 33, g);
                            }
                        }
                    }
                    break;
                case 46:
                case 159:
                    // The item cell is hidden on frames 2 and 5 and shows on every frame from 6
                    // on. The digit overlay runs on frames 2 to 7: (frame - 2) / 3 gives cell 0
                    // for frames 2 to 4 and cell 1 for frames 5 to 7.
                    if (frame % 3 <= 1 || frame >= 6) {
                        itemSheet.drawFrame(0, baseX, baseY, flags, 33, g);
                    }
                    if (frame >= 2 && frame <= 7) {
                        digitSheet.drawFrame((frame - 2) / 3, baseX, baseY + 5, flags, 33, g);
                    }
                    break;
                case 47:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Each particle runs the shared looping recipe on its own tick.
                        itemSheet.drawFrame(p.tick / frameDiv % itemSheet.frameCount, p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 48:
                case 50:
                    // The burst plays cells 0 to 4 over frames 0 to 9. Particles with index below
                    // 2 use digitSheet and the rest use spriteSheetMid, both at half speed.
                    if (frame < 10) {
                        itemSheet.drawFrame(frame / 2, baseX, baseY, flags, 3, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        if (p.index < 2) {
                            digitSheet.drawFrame(p.tick / 2 % digitSheet.frameCount, p.posX, p.posY, 0, 3, g);
                        } else {
                            spriteSheetMid.drawFrame(p.tick / 2 % spriteSheetMid.frameCount, p.posX, p.posY, 0, 3, g);
                        }
                    }
                    break;
                case 49:
                    // Type 49 hands one shot to paintShot, using stage as its type and the base
                    // point as its position.
                    paintShot(g, itemSheet, stage, baseX, baseY);
                    break;
                case 51:
                    // Until frameLimit, type 51 loops digitSheet by frame and overlays a random
                    // item cell on each paint when itemSheet is set.
                    if (frame < frameLimit) {
                        digitSheet.drawFrame(frame % digitSheet.frameCount, baseX, baseY, flags, 3, g);
                        if (itemSheet != null) {
                            itemSheet.drawFrame(MathUtil.random(itemSheet.frameCount), baseX, baseY, flags, 3, g);
                        }
                    }
                    break;
                case 54:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Kinds 1, 3, 10, 11 and 12 freeze every particle on cell 3. Kinds 4 to 7
                        // animate along grid row stage. Kind 8 puts even positions k on row 2 and
                        // odd ones on row 3, and kind 9 alternates rows stage and stage + 1 the
                        // same way. Any other kind loops the whole sheet.
                        if (kind != 1 && kind != 3 && kind != 10 && kind != 11 && kind != 12) {
                            if (kind >= 4 && kind <= 7) {
                                itemSheet.drawGridFrame(stage * itemSheet.columns + p.tick % itemSheet.columns, p.posX, p.posY, flags, 3, g);
                            } else if (kind == 8) {
                                itemSheet.drawGridFrame((2 + k % 2) * itemSheet.columns + p.tick % itemSheet.columns, p.posX, p.posY, flags, 3, g);
                            } else if (kind == 9) {
                                itemSheet.drawGridFrame((stage + k % 2) * itemSheet.columns + p.tick % itemSheet.columns, p.posX, p.posY, flags, 3, g);
                            } else {
                                itemSheet.drawFrame(p.tick % itemSheet.frameCount, p.posX, p.posY, flags, 3, g);
                            }
                        } else {
                            itemSheet.drawFrame(3, p.posX, p.posY, flags, 3, g);
                        }
                    }
                    if (digitSheet != null) {
                        for (int k = 0; k < extraParticles.size(); k++) {
                            Particle p = (Particle) extraParticles.get(k);
                            // The extra particles play digitSheet at half tick speed with anchor
                            // 33, after the main particles.
                            digitSheet.drawFrame(p.tick / 2 % digitSheet.frameCount, p.posX, p.posY, flags, 33, g);
                        }
                    }
                    break;
                case 56:
                    // Type 56 plays cells 0 to 2 at the end point, then from frame 3 runs
                    // backwards at the base point with cell 5 - frame: frame 3 gives 2, frame 4
                    // gives 1 and frame 5 gives 0.
                    if (frame < 3) {
                        itemSheet.drawFrame(frame, endX, endY, flags, 33, g);
                    } else {
                        itemSheet.drawFrame(5 - frame, baseX, baseY, flags, 33, g);
                    }
                    break;
                case 59:
                case 107:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Each particle shows the fixed cell in its index.
                        itemSheet.drawFrame(p.index, p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 60:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        itemSheet.drawFrame(p.index, p.posX, p.posY, 0, 3, g);
                    }
                    // With kind 2 the digit burst lasts while frame is below
                    // digitSheet.frameCount; other kinds stop it after frame 5.
                    if (kind == 2) {
                        if (frame < digitSheet.frameCount) {
                            digitSheet.drawFrame(frame / frameDiv % digitSheet.frameCount, baseX, baseY, flags, 3, g);
                        }
                        break;
                    }
                    if (frame < 6) {
                        digitSheet.drawFrame(frame / frameDiv % digitSheet.frameCount, baseX, baseY, flags, 3, g);
                    }
                    break;
                case 62:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        int index = p.index;
                        // In the final frames, those above frameLimit - 4, each particle moves 3
                        // cells further along; with frameLimit 20 that starts at frame 17.
                        if (frame > frameLimit - 4) {
                            index += 3;
                        }
                        itemSheet.drawFrame(index, p.posX, p.posY, flags, 3, g);
                    }
                    break;
                case 63:
                    // Type 63 uses type 66's opening and closing cell ramp, but picks the grid
                    // block by stage instead of kind.
                    paintStageCircle(g);
                    break;
                case 64:
                    // The same cell is drawn twice at one point, once with flags 0 and once with
                    // flags 2.
                    itemSheet.drawFrame(frame / frameDiv, baseX, baseY, 0, 3, g);
                    itemSheet.drawFrame(frame / frameDiv, baseX, baseY, 2, 3, g);
                    break;
                case 66:
                    // The offset within the kind's block of three is 1 on frames 0 and 1 and 0 in
                    // the middle. In the last frames it is 2 - (frameLimit - frame) / 2, so with
                    // frameLimit 20, frames 17 and 18 give 1 and frames 19 and 20 give 2.
                    frloading = 0;
                    if (frame < 2) {
                        frloading = 1;
                    } else if (frame > frameLimit - 4) {
                        frloading = 2 - (frameLimit - frame) / 2;
                    }
                    itemSheet.drawGridFrame(kind * 3 + frloading, baseX, baseY, flags, 3, g);
                    break;
                case 69:
                case 70:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Particles hang on the target: x follows target.posX, and y adds the
                        // particle's posY to target.posY.
                        itemSheet.drawFrame(p.index, target.posX, target.posY + p.posY, flags, 33, g);
                    }
                    break;
                case 72:
                    // Type 72 draws a single cell chosen from kind by MathUtil.frameOf.
                    itemSheet.drawFrame(MathUtil.frameOf(kind), baseX, baseY, flags, 3, g);
                    break;
                case 73:
                    // Types 73 and 74 each draw one line from the base point to the end point,
                    // with colour 0 and -1 respectively.
                    g.setColor(0);
                    g.drawLine(baseX, baseY, endX, endY);
                    break;
                case 74:
                    g.setColor(-1);
                    g.drawLine(baseX, baseY, endX, endY);
                    break;
                case 75:
                case 78:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Index-0 particles use digitSheet and the rest use spriteSheetMid, both
                        // advancing one cell per tick.
                        if (p.index == 0) {
                            digitSheet.drawFrame(p.tick % digitSheet.frameCount, p.posX, p.posY, 0, 3, g);
                        } else {
                            spriteSheetMid.drawFrame(p.tick % spriteSheetMid.frameCount, p.posX, p.posY, 0, 3, g);
                        }
                    }
                    // The main sprite toggles between cells 0 and 1 every 2 frames (0, 0, 1, 1)
                    // and keeps going until 10 frames past frameLimit.
                    if (frame < frameLimit + 10) {
                        itemSheet.drawFrame(frame / 2 % 2, baseX, baseY, 0, 3, g);
                    }
                    break;
                case 76:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Type 76 draws index-0 particles from itemSheet and all others from
                        // digitSheet.
                        if (p.index == 0) {
                            itemSheet.drawFrame(p.tick % itemSheet.frameCount, p.posX, p.posY, 0, 3, g);
                        } else {
                            digitSheet.drawFrame(p.tick % digitSheet.frameCount, p.posX, p.posY, 0, 3, g);
                        }
                    }
                    break;
                case 79:
                    // Nothing is drawn on frames 1, 3 and 5, so cell stage blinks in; from frame 6
                    // on it draws on every frame.
                    if (frame <= 6 && frame % 2 != 0) {
                        break;
                    }
                    itemSheet.drawFrame(stage, baseX, baseY, 0, 3, g);
                    break;
                case 82:
                    // The digit loop starts 3 cells in: frame 0 with 5 cells gives cell 3. An item
                    // cell overlays it for frames 0 to 3.
                    digitSheet.drawFrame((frame / frameDiv + 3) % digitSheet.frameCount, baseX, baseY, flags, 33, g);
                    if (frame < 4) {
                        itemSheet.drawFrame(frame / frameDiv % itemSheet.frameCount, baseX, baseY, flags, 33, g);
                    }
                    break;
                case 83:
                    if (frame < 6) {
                        // A digit flash plays cells 0 to 5 half the target's height above its
                        // position; the particles then stack on the target as in types 69 and 70.
                        digitSheet.drawFrame(frame, target.posX, target.posY - target.height / 2, flags, 3, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        itemSheet.drawFrame(p.index, target.posX, target.posY + p.posY, flags, 33, g);
                    }
                    break;
                case 84:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // The particle's mode is passed as its flags.
                        itemSheet.drawFrame(p.index, p.posX, p.posY, p.mode, 3, g);
                    }
                    break;
                case 85:
                    for (int i = 0; i < particles.size(); i++) {
                        Beam b = (Beam) particles.get(i);
                        if (b != null) {
                            // The beam's stage picks its look: below 4 an item cell at the start
                            // point, 4 to 7 a digit cell, and 8 or more a line coloured as in type
                            // 30.
                            if (b.stage < 4) {
                                itemSheet.drawFrame(b.tick % itemSheet.frameCount, b.x1 / 1000, b.y1 / 1000, 0, 3, g);
                            } else if (b.stage < 8) {
                                digitSheet.drawFrame(b.tick % digitSheet.frameCount, b.x1 / 1000, b.y1 / 1000, 0, 3, g);
                            } else {
                                int colr = 0;
                                if (i / 2 < palet.length) {
                                    colr = palet[i / 2];
                                }
                                g.setColor(colr);
                                g.drawLine(b.x1 / 1000, b.y1 / 1000, b.x2 / 1000, b.y2 / 1000);
                                if (b.thick) {
                                    g.drawLine(b.x1 / 1000 + 1, b.y1 / 1000, b.x2 / 1000 + 1, b.y2 / 1000);
                                }
                            }
                        }
                    }
                    break;
                case 87:
                    // kind selects a block of three cells and the third is drawn, so kind 2 gives
                    // cell 8; positions are scaled by 100.
                    itemSheet.drawFrame(kind * 3 + 2, baseX / 100, baseY / 100, flags, 3, g);
                    break;
                case 88:
                    if (frame < frameSequence.length && itemSheet.getImage() != null) {
                        // Cells are cut straight from the sheet image as if laid in one row: entry
                        // n starts at x = n * frameWidth, y 0. Frames past the script draw
                        // nothing.
                        g.drawRegion(itemSheet.getImage(), frameSequence[frame] * itemSheet.frameWidth, 0, itemSheet.frameWidth, itemSheet.frameHeight, 0, baseX, baseY, 33);
                    }
                    break;
                case 91:
                case 92:
                    // Types 91 and 92 play frameSequence once and then stop drawing.
                    if (frame < frameSequence.length) {
                        itemSheet.drawFrame(frameSequence[frame], baseX, baseY, flags, 3, g);
                    }
                    break;
                case 93:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        itemSheet.drawFrame(p.index, p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 96:
                    for (int k = 0; k < particles.size(); k++) {
                        Shot t = (Shot) particles.get(k);
                        // Shots in type 96 ignore their own type and share a 3-cell loop that
                        // advances every 3 frames.
                        itemSheet.drawFrame(frame / 3 % 3, t.posX, t.posY, 0, 3, g);
                    }
                    break;
                case 97:
                    // Odd frames show digit cell 0 and even frames show item cell 0.
                    if (frame % 2 == 1) {
                        digitSheet.drawFrame(0, baseX, baseY, flags, 33, g);
                    } else {
                        itemSheet.drawFrame(0, baseX, baseY, flags, 33, g);
                    }
                    break;
                case 98:
                    // The grid burst plays cells 0 to 3 over frames 0 to 11, and the particles
                    // loop 5 digit cells by tick.
                    if (frame < 12) {
                        itemSheet.drawGridFrame(frame / 3, baseX, baseY, 0, 33, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        digitSheet.drawFrame(p.tick % 5, p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 99:
                    if (frame < 8) {
                        // For frames 0 to 7 both sheets draw cell frame / 2 together; the
                        // particles loop 5 spriteSheetMid cells.
                        digitSheet.drawGridFrame(frame / 2, baseX, baseY, 0, 33, g);
                        itemSheet.drawFrame(frame / 2, baseX, baseY, 0, 33, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        spriteSheetMid.drawFrame(p.tick % 5, p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 101:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        if (target != null) {
                            // Particle positions here are offsets from the target, and the
                            // particle's tick is used directly as the cell.
                            itemSheet.drawFrame(p.tick, target.posX + p.posX, target.posY + p.posY, 0, 3, g);
                        }
                    }
                    break;
                case 102:
                    // Type 102 has three phases. Frames 0 to 9 draw item cells frame / 2. Frames
                    // 10 to 25 cycle digit cells 0, 1 and 2 every 2 frames (frame 14 gives 7 % 3 =
                    // 1). From frame 26, digit cells 3 and 4 alternate.
                    if (frame < 10) {
                        itemSheet.drawFrame(frame / 2 % itemSheet.frameCount, baseX, baseY, 0, 3, g);
                    } else if (frame < 26) {
                        digitSheet.drawFrame(frame / 2 % 3, baseX, baseY, 0, 3, g);
                    } else {
                        digitSheet.drawFrame(3 + frame / 2 % 2, baseX, baseY, 0, 3, g);
                    }
                    break;
                case 103:
                    // Negative frames are skipped, as well as frames past the script.
                    if (frame < frameSequence.length && frame >= 0) {
                        itemSheet.drawFrame(frameSequence[frame], baseX, baseY, flags, 33, g);
                    }
                    break;
                case 104:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // x is offset by GameScreen.camera.x, while y is used as stored.
                        itemSheet.drawFrame(p.tick, GameScreen.camera.x + p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 105:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        itemSheet.drawFrame(p.index, GameScreen.camera.x + p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 106:
                    // Type 106 loops at half speed regardless of frameDiv, with anchor 33.
                    itemSheet.drawFrame(frame / 2 % itemSheet.frameCount, baseX, baseY, 0, 33, g);
                    break;
                case 108:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        if (p.mode == 0) {
                            // kind << 2 is kind * 4, so each kind owns a block of four grid cells.
                            // Mode 0 draws from digitSheet and any other mode from itemSheet.
                            digitSheet.drawGridFrame(p.index + (kind << 2), p.posX, p.posY, 0, 3, g);
                        } else {
                            itemSheet.drawGridFrame(p.index + (kind << 2), p.posX, p.posY, 0, 3, g);
                        }
                    }
                    break;
                case 109:
                    // Type 109 passes anchor 0 instead of 3.
                    itemSheet.drawFrame(frame / frameDiv % itemSheet.frameCount, baseX, baseY, flags, 0, g);
                    break;
                case 110:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        if (p.type == 1) {
                            // Particles of type 1 use blocks of three digit cells per kind, and
                            // others use blocks of four item cells. With kind 2 and index 1, that
                            // gives digit cell 7 or item cell 9.
                            digitSheet.drawGridFrame(kind * 3 + p.index, p.posX, p.posY, 0, 3, g);
                        } else {
                            itemSheet.drawGridFrame((kind << 2) + p.index, p.posX, p.posY, 0, 3, g);
                        }
                    }
                    break;
                case 111:
                    for (int k = 0; k < 5; k++) {
                        // Five copies of item cell 0 are stacked, starting 5 below baseY and
                        // rising one frameHeight per copy. Each copy's flags are
                        // MathUtil.random(2) doubled by the shift. A half-speed spriteSheetMid
                        // loop then sits 9 below the base, and the particles are placed relative
                        // to the base point.
                        itemSheet.drawFrame(0, baseX, baseY - k * itemSheet.frameHeight + 5, MathUtil.random(2) << 1, 33, g);
                    }
                    spriteSheetMid.drawFrame(frame / 2 % spriteSheetMid.frameCount, baseX, baseY + 9, 0, 33, g);
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        digitSheet.drawGridFrame(p.index, baseX + p.posX, baseY + p.posY, flags, 33, g);
                    }
                    break;
                case 112:
                    // Grid cell kind * 4 + stage.
                    itemSheet.drawGridFrame((kind << 2) + stage, baseX, baseY, flags, 3, g);
                    break;
                case 113:
                    // The list is walked backwards, so the first particle is drawn last. Each
                    // particle picks its row by index and steps through its columns every 3 ticks;
                    // positions are scaled by 1000.
                    for (int k = particles.size() - 1; k >= 0; k--) {
                        Particle p = (Particle) particles.get(k);
                        digitSheet.drawGridFrame(p.index * digitSheet.columns + p.tick / 3 % digitSheet.columns, p.posX / 1000, p.posY / 1000, 0, 33, g);
                    }
                    // The base animation advances every 3 frames and stops once frame / 3 reaches
                    // itemSheet.frameCount.
                    if (frame / 3 < itemSheet.frameCount) {
                        itemSheet.drawFrame(frame / 3, baseX, baseY, flags, 33, g);
                    }
                    break;
                case 115:
                    // Digit cell 0 is drawn first at the base, under the particles.
                    digitSheet.drawFrame(0, baseX, baseY, 0, 33, g);
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        itemSheet.drawFrame(p.index, p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 116:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        itemSheet.drawFrame(p.tick % itemSheet.frameCount, p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 117:
                    // Type 117 holds cell 0 except on its last two frames: frame frameLimit - 1
                    // draws cell 1, and frame frameLimit draws cell 0.
                    if (frame > frameLimit - 2 && frame <= frameLimit) {
                        itemSheet.drawFrame(frameLimit - frame, baseX, baseY, 0, 3, g);
                    } else {
                        itemSheet.drawFrame(0, baseX, baseY, 0, 3, g);
                    }
                    break;
                case 119:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Each particle's tick indexes the shared script; a particle whose tick
                        // has run past the end draws nothing.
                        if (p.tick < frameSequence.length) {
                            itemSheet.drawGridFrame(frameSequence[p.tick], p.posX, p.posY, 0, 3, g);
                        }
                    }
                    break;
                case 120:
                    if (frame < 10) {
                        itemSheet.drawFrame(frame / 2, baseX, baseY, flags, 3, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        if (p.index < 2) {
                            // The particle's row selects the grid row and tick / 2 the column.
                            // Index below 2 uses digitSheet, and others use spriteSheetMid.
                            digitSheet.drawGridFrame(p.row * digitSheet.columns + p.tick / 2 % digitSheet.columns, p.posX, p.posY, 0, 3, g);
                        } else {
                            spriteSheetMid.drawGridFrame(p.row * spriteSheetMid.columns + p.tick / 2 % spriteSheetMid.columns, p.posX, p.posY, 0, 3, g);
                        }
                    }
                    break;
                case 121:
                    // Type 121 fills the screen with a scripted colour. stage becomes frame / 2,
                    // clamped to the last entry: with 4 entries, frame 9 gives 4, clamped to 3.
                    // stage changes even on frames where nothing is filled.
                    this.stage = frame / 2;
                    if (this.stage >= frameSequence.length) {
                        this.stage = frameSequence.length - 1;
                    }
                    // From frame 10 on, odd frames skip the fill, so the colour flickers.
                    if (frame >= 10 && frame % 2 != 0) {
                        break;
                    }
                    g.setColor(frameSequence[this.stage]);
                    // The rectangle starts at the camera position and spans ScreenInfo's width and
                    // height.
                    g.fillRect(GameScreen.camera.x, GameScreen.camera.y, ScreenInfo.width, ScreenInfo.height);
                    break;
                case 122:
                    // Type 122 walks grid cells frame / frameDiv without wrapping.
                    itemSheet.drawGridFrame(frame / frameDiv, baseX, baseY, flags, 3, g);
                    break;
                case 123:
                    // Row kind, column frame / frameDiv, also without wrapping.
                    itemSheet.drawGridFrame(kind * itemSheet.columns + frame / frameDiv, baseX, baseY, flags, 3, g);
                    break;
                case 124:
                    // Script entry 5 is drawn as two slices of the sheet image, 15 to either side
                    // of baseX; any other entry is drawn as a grid cell.
                    if (frameSequence[frame] == 5) {
                        if (itemSheet.getImage() != null) {
                            g.drawRegion(itemSheet.getImage(), 0, 0, 30, 21, 0, baseX - 15, baseY, 3);
                            g.drawRegion(itemSheet.getImage(), 19, 0, 30, 21, 0, baseX + 15, baseY, 3);
                        }
                        break;
                    }
                    itemSheet.drawGridFrame(frameSequence[frame], baseX, baseY, 0, 3, g);
                    break;
                case 125: {
                    int shakeX = baseX;
                    // Type 125 jitters x by MathUtil.randomSigned(3) on frames 0 to 2 and 11 to
                    // 13.
                    if (frame < 3 || frame > 10 && frame < 14) {
                        shakeX += MathUtil.randomSigned(3);
                    }
                    itemSheet.drawGridFrame(frameSequence[frame], shakeX, baseY, 0, 33, g);
                    break;
                }
                case 126:
                    // Directions 0 and 3 use even cell kind * 2, and other directions use the odd
                    // cell after it; positions are scaled by 100.
                    if (direction != 0 && direction != 3) {
                        itemSheet.drawFrame((kind << 1) + 1, baseX / 100, baseY / 100, flags, 3, g);
                    } else {
                        itemSheet.drawFrame(kind << 1, baseX / 100, baseY / 100, flags, 3, g);
                    }
                    if (this.stage == 1) {
                        digitSheet.drawFrame(this.stage / 2 % digitSheet.frameCount, altX, altY, flags, 3, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Shot t = (Shot) particles.get(k);
                        // Shots of type 0 loop digitSheet at half speed, type 1 draws
                        // spriteSheetMid cell 0, and any other type draws nothing.
                        if (t.type == 0) {
                            digitSheet.drawFrame(t.tick / 2 % digitSheet.frameCount, t.posX, t.posY, flags, 3, g);
                        }
                        if (t.type == 1) {
                            spriteSheetMid.drawFrame(0, t.posX, t.posY, flags, 3, g);
                        }
                    }
                    break;
                case 127: {
                    int drawY = baseY;
                    if (frame < yOffsets.length) {
                        // While the table lasts, yOffsets[frame] lifts the cell above baseY.
                        drawY -= yOffsets[frame];
                    }
                    // When kind % 10 exceeds 3 (kind 14 qualifies), the cell toggles between stage
                    // * 2 and stage * 2 + 1 every 3 frames; otherwise it stays on stage * 2.
                    if (kind % 10 > 3) {
                        itemSheet.drawGridFrame((this.stage << 1) + frame / 3 % 2, baseX, drawY, 0, 3, g);
                    } else {
                        itemSheet.drawGridFrame(this.stage << 1, baseX, drawY, 0, 3, g);
                    }
                    break;
                }
                case 128:
                    // Type 128 draws even cell kind * 2, with positions scaled by 100.
                    itemSheet.drawFrame(kind << 1, baseX / 100, baseY / 100, flags, 3, g);
                    break;
                case 130:
                    if (target != null) {
                        for (int k = 0; k < particles.size(); k++) {
                            Particle p = (Particle) particles.get(k);
                            // Particle positions are offsets from the target, and the whole effect
                            // is skipped when target is null.
                            itemSheet.drawGridFrame(p.index, target.posX + p.posX, target.posY + p.posY, 0, 33, g);
                        }
                    }
                    break;
                case 131:
                    if (target != null) {
                        // Cells start at 3, step every 2 frames and are drawn 4 below the target.
                        itemSheet.drawGridFrame(3 + frame / 2 % itemSheet.columns, target.posX, target.posY + 4, 0, 33, g);
                    }
                    break;
                case 132:
                    // Kind 1 picks a random cell in its row; other kinds count down with 3 - frame
                    // along row kind.
                    if (kind == 1) {
                        itemSheet.drawGridFrame(kind * itemSheet.columns + MathUtil.random(3), baseX, baseY, 0, 3, g);
                    } else {
                        itemSheet.drawGridFrame(kind * itemSheet.columns + (3 - frame), baseX, baseY, 0, 3, g);
                    }
                    break;
                case 133:
                    frloading = 1;
                    // Cell 1 shows in the middle, and cell 0 on frames 0 and 1 and on frames above
                    // frameLimit - 3. With frameLimit 10, frames 0, 1, 8, 9 and 10 show cell 0.
                    if (frame < 2 || frame > frameLimit - 3) {
                        frloading = 0;
                    }
                    itemSheet.drawFrame(frloading, baseX, baseY, 0, 3, g);
                    break;
                case 134:
                    // Type 134 uses the same window as type 133. Inside it, it adds a random digit
                    // cell from row kind, 38 to the left of and 40 above the base, with anchor 0.
                    if (frame >= 2 && frame <= frameLimit - 3) {
                        itemSheet.drawFrame(1, baseX, baseY, 0, 3, g);
                        digitSheet.drawGridFrame(kind * digitSheet.columns + MathUtil.random(3), baseX - 38, baseY - 40, 0, 0, g);
                    } else {
                        itemSheet.drawFrame(0, baseX, baseY, 0, 3, g);
                    }
                    break;
                case 136:
                    if (frame < frameSequences.length) {
                        // Every cell listed for the frame is drawn in list order, so later entries
                        // are drawn after earlier ones.
                        for (int k = 0; k < frameSequences[frame].length; k++) {
                            itemSheet.drawGridFrame(frameSequences[frame][k], baseX, baseY, 0, 3, g);
                        }
                    }
                    break;
                case 137:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Type 137 advances each particle one cell per 4 ticks.
                        itemSheet.drawGridFrame(p.tick / 4 % itemSheet.frameCount, p.posX, p.posY, flags, 33, g);
                    }
                    break;
                case 138:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // index << 2 gives each particle a block of four cells, and the tick then
                        // wraps by the whole frameCount.
                        itemSheet.drawGridFrame((p.index << 2) + p.tick % itemSheet.frameCount, p.posX, p.posY, flags, 3, g);
                    }
                    break;
                case 139:
                    // Negative script entries are gaps: nothing is drawn on those frames.
                    if (frameSequence[frame] >= 0) {
                        itemSheet.drawGridFrame(frameSequence[frame], baseX, baseY, 0, 33, g);
                    }
                    break;
                case 140:
                case 167: {
                    // The loop starts at a random position: idx = k + start drops to 0 when it
                    // passes the end, so start 1 with 3 particles gives the order 1, 2, 0. stage
                    // is picked again for each particle, a random cell until frame exceeds
                    // frameLimit - 2, after which it is 3.
                    int start = MathUtil.random(2);
                    for (int k = 0; k < particles.size(); k++) {
                        int idx = k + start;
                        if (idx >= particles.size()) {
                            idx = 0;
                        }
                        Particle p = (Particle) particles.get(idx);
                        if (p.index == 1) {
                            if (frame > frameLimit - 2) {
                                this.stage = 3;
                            } else {
                                this.stage = MathUtil.random(3);
                            }
                            // Type 140 draws index-1 particles from itemSheet; type 167 only
                            // advances stage for them.
                            if (effectType == 140) {
                                itemSheet.drawGridFrame(this.stage, p.posX, p.posY, 0, 33, g);
                            }
                        } else {
                            if (frame > frameLimit - 2) {
                                this.stage = 3;
                            } else {
                                this.stage = MathUtil.random(3);
                            }
                            int dx = 0;
                            int dy = 0;
                            // Type 167 moves the digit cell 10 down and 10 sideways by flags: +10
                            // for flags 0, -10 for flags 2, and no sideways shift otherwise.
                            if (effectType == 167) {
                                if (flags == 0) {
                                    dx = 10;
                                } else if (flags == 2) {
                                    dx = -10;
                                }
                                dy = 10;
                            }
                            digitSheet.drawGridFrame(this.stage, p.posX + dx, p.posY + dy, 0, 33, g);
                        }
                    }
                    break;
                }
                case 141:
                    // Of the four looping cells, 2 and 3 are drawn through drawGridFrame and 0 and
                    // 1 through drawAltFrame.
                    if (frame / frameDiv % 4 > 1) {
                        itemSheet.drawGridFrame(frame / frameDiv % 4, baseX, baseY, flags, 33, g);
                    } else {
                        itemSheet.drawAltFrame(frame / frameDiv % 4, baseX, baseY, flags, 33, g);
                    }
                    break;
                case 142:
                    if (frame < frameSequence.length && itemSheet.getImage() != null) {
                        // Script entry 4 copies only the lower half of its cell. The source y is
                        // frameHeight - frameHeight / 2 and the height is frameHeight / 2, so a
                        // 21-high cell gives y 11 and height 10.
                        if (frameSequence[frame] == 4) {
                            g.drawRegion(itemSheet.getImage(), frameSequence[frame] * itemSheet.frameWidth, itemSheet.frameHeight - itemSheet.frameHeight / 2, itemSheet.frameWidth, itemSheet.frameHeight / 2, 0, baseX, baseY, 33);
                        } else {
                            g.drawRegion(itemSheet.getImage(), frameSequence[frame] * itemSheet.frameWidth, 0, itemSheet.frameWidth, itemSheet.frameHeight, 0, baseX, baseY, 33);
                        }
                    }
                    break;
                case 146:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Particle positions are scaled by 1000, and the cells loop through 3 to 5
                        // by tick.
                        itemSheet.drawFrame(3 + p.tick % 3, p.posX / 1000, p.posY / 1000, flags, 3, g);
                    }
                    break;
                case 147:
                    // Type 147 is drawn by paintSteps.
                    paintSteps(g);
                    break;
                case 148:
                    // Type 148 is a static grid cell 0.
                    itemSheet.drawGridFrame(0, baseX, baseY, 0, 3, g);
                    break;
                case 149:
                    itemSheet.drawGridFrame(frame / frameDiv % itemSheet.frameCount, baseX, baseY, flags, 33, g);
                    break;
                case 151:
                    itemSheet.drawGridFrame(kind * itemSheet.columns + frame / frameDiv % itemSheet.columns, baseX, baseY, flags, 3, g);
                    break;
                case 152:
                    // frame wraps around the script, so it repeats: with 4 entries, frame 6 reads
                    // entry 2. Negative entries draw nothing.
                    if (frameSequence[frame % frameSequence.length] >= 0) {
                        itemSheet.drawFrame(frameSequence[frame % frameSequence.length], baseX, baseY, flags, 33, g);
                    }
                    break;
                case 153:
                    // stage selects the item cell. Each particle is drawn only when
                    // MathUtil.random(2) returns 0, with a random cell from its block of four.
                    itemSheet.drawFrame(this.stage, baseX, baseY, 0, 33, g);
                    digitSheet.drawFrame(MathUtil.random(4), baseX, baseY - 4, 0, 33, g);
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        if (MathUtil.random(2) == 0) {
                            spriteSheetMid.drawGridFrame(MathUtil.random(4) + (p.index << 2), p.posX, p.posY, flags, 3, g);
                        }
                    }
                    break;
                case 154:
                    // The colour cycles through palet by frame: with 3 colours, frame 7 gives
                    // palet[1]. Particles are joined in order and the last back to the first,
                    // closing the outline, so a single particle draws a line to itself.
                    g.setColor(palet[frame % palet.length]);
                    for (int k = 0; k < particles.size(); k++) {
                        Particle a = (Particle) particles.get(k);
                        Particle b = null;
                        if (k < particles.size() - 1) {
                            b = (Particle) particles.get(k + 1);
                        } else {
                            b = (Particle) particles.get(0);
                        }
                        g.drawLine(a.posX, a.posY, b.posX, b.posY);
                    }
                    break;
                case 155:
                    g.setColor(palet[frame % palet.length]);
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // The grid cell is the particle's tick % 9 plus frame wrapped by
                        // itemSheet.frameCount.
                        itemSheet.drawGridFrame(p.tick % 9 + frame % itemSheet.frameCount, p.posX, p.posY, 0, 3, g);
                    }
                    break;
                case 156:
                    // Type 156 takes its cell from Game.globalFrame and uses altY as a vertical
                    // offset from baseY.
                    itemSheet.drawFrame(Game.globalFrame, baseX, baseY + altY, flags, 33, g);
                    break;
                case 157:
                    if (frame >= 10) {
                        // Cells 0 to 2 loop every 2 frames until frame 10; from then on the cell
                        // climbs from 3 by one every 2 frames.
                        itemSheet.drawGridFrame(3 + (frame - 10) / 2, baseX, baseY, flags, 33, g);
                    } else {
                        itemSheet.drawGridFrame(frame / 2 % 3, baseX, baseY, flags, 33, g);
                    }
                    break;
                case 158:
                    if (frame < 35) {
                        // Type 158 uses the inherited unit as a horizontal step. The digit cell
                        // sits unit * 3 left of altX until frame 35. The hit sprite sits unit * 13
                        // left of it until frame 30, its y dropping by one every 8 frames.
                        // Particles flicker as in type 153.
                        digitSheet.drawFrame(0, altX - unit * 3, altY + 12, flags, 33, g);
                    }
                    itemSheet.drawFrame(frame / 3 % itemSheet.frameCount, baseX, baseY + 5, flags, 33, g);
                    if (frame < 30) {
                        spriteSheetHit.drawFrame(MathUtil.random(4), altX - unit * 13, altY + 6 - frame / 8, flags, 3, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        if (MathUtil.random(2) == 0) {
                            spriteSheetMid.drawGridFrame(MathUtil.random(4) + (p.index << 2), p.posX, p.posY, flags, 3, g);
                        }
                    }
                    break;
                case 160:
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        if (!p.hidden) {
                            // Hidden particles are skipped; each visible one draws cell index of
                            // row kind, with its mode as flags.
                            itemSheet.drawGridFrame(kind * itemSheet.columns + p.index, p.posX, p.posY, p.mode, 3, g);
                        }
                    }
                    break;
                case 161:
                    // Type 161 runs in two phases. Until frame 20 - frameOffset it shows cell
                    // stage of row kind; for the next sequenceLength frames it steps through
                    // frameSequences[sequenceRow] in digitSheet. With frameOffset 5 and
                    // sequenceLength 4, frames 0 to 14 form the first phase and frames 15 to 18
                    // read entries 0 to 3.
                    if (frame < 20 - frameOffset) {
                        itemSheet.drawGridFrame(kind * itemSheet.columns + this.stage, baseX, baseY, 0, 3, g);
                    } else if (frame < 20 + sequenceLength - frameOffset) {
                        digitSheet.drawGridFrame(kind * digitSheet.columns + frameSequences[sequenceRow][frame - (20 - frameOffset)], baseX, baseY, 0, 3, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        // Particles are drawn in every phase, with positions scaled by 100.
                        itemSheet.drawGridFrame(kind * itemSheet.columns + p.index, p.posX / 100, p.posY / 100, 0, 3, g);
                    }
                    break;
                case 162:
                    // The item loop plays only on frames 116 to 164, stepping every 3 frames and
                    // wrapping by columns.
                    if (frame > 115 && frame < 165) {
                        itemSheet.drawFrame(frame / 3 % itemSheet.columns, baseX / 100, baseY / 100, flags, 3, g);
                    }
                    if (frame >= 20 && frame < 25) {
                        // Over frames 20 to 24 the digit image is copied from its top edge with a
                        // growing height of 30 + (frame - 20) * 15, that is 30, 45, 60, 75 and 90;
                        // from frame 25 on the height stays at 90.
                        if (digitSheet.getImage() != null) {
                            g.drawRegion(digitSheet.getImage(), 0, 0, digitSheet.frameWidth, 30 + (frame - 20) * 15, 0, altX, altY, 33);
                        }
                    } else if (frame >= 25 && digitSheet.getImage() != null) {
                        g.drawRegion(digitSheet.getImage(), 0, 0, digitSheet.frameWidth, 90, 0, altX, altY, 33);
                    }
                    spriteSheetMid.drawFrame(frame / 3 % spriteSheetMid.columns, altX, altY + 5, flags, 33, g);
                    if (frame < 60) {
                        // Until frame 60 the hit sprite jitters horizontally by
                        // MathUtil.randomSigned(2).
                        spriteSheetHit.drawFrame(0, baseX + MathUtil.randomSigned(2), baseY, flags, 3, g);
                    }
                    break;
                case 163:
                    // Type 163 loops by columns at altX, 6 above altY.
                    itemSheet.drawFrame(frame / 3 % itemSheet.columns, altX, altY - 6, flags, 33, g);
                    break;
                case 164:
                    // Without itemSheet nothing is drawn. Otherwise only particles whose tick is 0
                    // show fixedFrame, at positions scaled by 1000.
                    if (itemSheet == null) {
                        break;
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        if (p.tick == 0) {
                            itemSheet.drawFrame(fixedFrame, p.posX / 1000, p.posY / 1000, 0, 3, g);
                        }
                    }
                    break;
                case 165:
                    // Type 165 draws fixedFrame half the owner's height above the owner's
                    // position.
                    itemSheet.drawFrame(fixedFrame, owner.posX, owner.posY - owner.height / 2, 0, 3, g);
                    break;
                case 166:
                    // Type 166 draws fixedFrame at the base point.
                    itemSheet.drawFrame(fixedFrame, baseX, baseY, 0, 3, g);
                    break;
                case 168:
                    if (frame < 10) {
                        // Type 168 repeats type 120's recipe.
                        itemSheet.drawFrame(frame / 2, baseX, baseY, flags, 3, g);
                    }
                    for (int k = 0; k < particles.size(); k++) {
                        Particle p = (Particle) particles.get(k);
                        if (p.index < 2) {
                            digitSheet.drawGridFrame(p.row * digitSheet.columns + p.tick / 2 % digitSheet.columns, p.posX, p.posY, 0, 3, g);
                        } else {
                            spriteSheetMid.drawGridFrame(p.row * spriteSheetMid.columns + p.tick / 2 % spriteSheetMid.columns, p.posX, p.posY, 0, 3, g);
                        }
                    }
                    break;
                case 169:
                    if (frame < 10) {
                        // Type 169 plays only type 120's opening burst: cells 0 to 4 over frames 0
                        // to 9.
                        itemSheet.drawFrame(frame / 2, baseX, baseY, flags, 3, g);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            new StringBuffer("loi End typeeff=").append(effectType).toString();
            e.printStackTrace();
        }
    }

    /**
     * Draws type 147. Every particle shows grid cell 6 + index, and stage 1 first lays a random
     * digit column under each particle. While frame is below frameLimit, a stepped cell from
     * stepFrames is drawn at the base point.
     */
    private void paintSteps(GameGraphics g) {
        if (this.stage == 1) {
            for (int k = 0; k < particles.size(); k++) {
                Particle p = (Particle) particles.get(k);
                // The digit overlay is skipped when digitSheet or its image is missing.
                if (digitSheet != null && digitSheet.image != null) {
                    digitSheet.drawGridFrame(MathUtil.random(digitSheet.columns), p.posX, p.posY, 0, 3, g);
                }
                itemSheet.drawGridFrame(6 + p.index, p.posX, p.posY, 0, 3, g);
            }
        } else {
            for (int k = 0; k < particles.size(); k++) {
                Particle p = (Particle) particles.get(k);
                itemSheet.drawGridFrame(6 + p.index, p.posX, p.posY, 0, 3, g);
            }
        }
        if (frame < frameLimit) {
            // stepFrames is indexed by frame, so it needs at least frameLimit entries for every
            // frame to draw; its cells are also offset by 6.
            itemSheet.drawGridFrame(6 + stepFrames[frame], baseX, baseY, flags, 3, g);
        }
    }

    /**
     * Draws type 63. stage picks a grid block of three cells, and the offset ramps as in type 66:
     * 1 on frames 0 and 1, 0 in the middle, rising to 2 on the last frames.
     */
    private void paintStageCircle(GameGraphics g) {
        int frloading = 0;
        if (frame < 2) {
            frloading = 1;
        } else if (frame > frameLimit - 4) {
            frloading = 2 - (frameLimit - frame) / 2;
        }
        itemSheet.drawGridFrame(this.stage * 3 + frloading, baseX, baseY, flags, 3, g);
    }

    // Draws the effect shifted by the given offset.
    public final void paintAt(GameGraphics g, int offsetX, int offsetY) {
        // Unlike paint, this switch has no try, so an exception here reaches the caller. Types
        // other than 95, 100, 144 and 145 draw nothing.
        switch (effectType) {
            case 95:
                for (int k = 0; k < particles.size(); k++) {
                    Particle p = (Particle) particles.get(k);
                    // Type 95 draws each particle as a fixed-colour column 1 wide, whose height is
                    // the particle's mode.
                    g.setColor(-1767416);
                    g.fillRect(p.posX + offsetX, p.posY + offsetY, 1, p.mode);
                }
                break;
            case 100:
                // Type 100 is the shared looping recipe shifted by the offset.
                itemSheet.drawFrame(frame / frameDiv % itemSheet.frameCount, baseX + offsetX, baseY + offsetY, flags, 3, g);
                break;
            case 144:
            case 145:
                for (int i = 0; i < particles.size(); i++) {
                    Beam b = (Beam) particles.get(i);
                    if (b != null) {
                        int colr = 0;
                        if (i / 2 < palet.length) {
                            colr = palet[i / 2];
                        }
                        g.setColor(colr);
                        // The offset is added after the 1000 scale is divided out, so it is in
                        // drawing units. Colours pair beams as in type 30.
                        g.drawLine(offsetX + b.x1 / 1000, offsetY + b.y1 / 1000, offsetX + b.x2 / 1000, offsetY + b.y2 / 1000);
                        if (b.thick) {
                            g.drawLine(offsetX + b.x1 / 1000 + 1, offsetY + b.y1 / 1000, offsetX + b.x2 / 1000 + 1, offsetY + b.y2 / 1000);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
