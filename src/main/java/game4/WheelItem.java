/*
 * Extends Item with a fixed category of 105; the constructor copies id, variant, name (reused as
 * the short name), description and stats into inherited fields. drawIcon draws a frame, then the
 * resolved icon image, or an animated item-sheet frame when no image resolves. buildMenu picks a
 * use, equip or unequip entry.
 */
package game4;

public final class WheelItem extends Item {
    public WheelItem(short param0, short param1, String param2, String param3, short[] param4) {
        id = param0;
        variant = param1;
        category = 105;
        name = param2;
        description = param3;
        shortName = param2;
        stats = param4;
    }

    public final void drawIcon(Graphics param0, int param1, int param2, int param3) {
        ImageRef ref;
        ref = resolveIcon();
        drawFrame(param0, param1, param2, param3);
        if (ref != null && ref.image != null) {
            drawIconImage(param0, ref, param1, param2);
        } else {
            // Game.tick modulo frameCount cycles the fallback frames, so tick 7 on a 4-frame sheet
            // shows frame 3.
            BaseHandler.itemSheet.draw(Game.tick % BaseHandler.itemSheet.frameCount, param1, param2, 0, 3, param0);
        }

    }

    public final ObjectList buildMenu(byte param0) {
        ObjectList list = new ObjectList();
        // With request code 114 and neither rank nor charges, the menu is returned empty.
        if (param0 == 114 && rank == 0 && charges == 0) {
            return list;
        }
        if (rank == 0 && charges == 0) {
            if (kind == 4) {
                list.add(MessageScene.USE);
            } else {
                list.add(MessageScene.EQUIP);
            }
        } else {
            list.add(MessageScene.UNEQUIP);
        }

        return list;
    }
}
