/*
 * Defines an inventory entry of kind 105 built from an icon id, a slot, a label, a description and
 * a stat array. drawPrize draws the base, then the resolved icon, or an animated placeholder while
 * no icon image exists. buildMenu returns a one-entry action list chosen from stage, variant,
 * category and the current screen, or an empty list on screen 114 for stage 0, variant 0.
 */
package game10;

public final class Prize extends Item {


    /**
     * The label fills both label and name. The stats array is stored as ids without copying.
     */
    public Prize(short icon, short slot, String label, String desc, short[] stats) {
        itemId   = icon;
        subId  = slot;


        kind   = 105;
        this.label       = label;
        description = desc;


        name          = label;
        ids   = stats;
    }


    /**
     * The base is always drawn. Without an icon image, the placeholder frame cycles with
     * Game.animFrame modulo its frame count.
     */
    public void drawPrize(Canvas canvas, int x, int y, int sizeFlag) {

        Icon icon = resolveIcon();

        drawBase(canvas, x, y, sizeFlag);
        if ((icon != null) && (icon.image != null)) {

            drawIcon(canvas, icon, x, y);
            return;
        }

        BaseCanvas.placeholderSheet.draw(Game.animFrame % BaseCanvas.placeholderSheet.frameCount, x, y, 0, 3, canvas);
    }


    public ObjectList buildMenu(byte currentScreen) {
        ObjectList actions = new ObjectList();

        // Screen 114 with stage 0 and variant 0 gives an empty list. Elsewhere, stage 0 and
        // variant 0 give use for category 4 and equip for any other category. A nonzero stage or
        // variant gives locked: screen 114 with stage 1 yields lockedMenu.
        if ((currentScreen != 114) || (stage != 0) || (variant != 0)) {
            if ((stage == 0) && (variant == 0)) {
                if (category == 4) {
                    actions.add(ListMenu.useMenu);
                }
                else {
                    actions.add(ListMenu.equipMenu);
                }
            }
            else {
                actions.add(ListMenu.lockedMenu);
            }
        }

        return actions;
    }

}
