/*
 * Represents an inventory item whose category is fixed at 105 when it is constructed. paint draws
 * the slot, then either the icon or a loading animation while the icon is unavailable. getCommands
 * returns a list with at most one command.
 */
package game8;

public final class PrizeSprite extends Item
{

    public PrizeSprite(short type, short variant, String name, String description, short buyPrice[])
    {
        typeId = type;
        variantId = variant;
        category = 105;
        itemName = name;
        itemDescription = description;
        shortName = name;
        prices = buyPrice;
    }

    public final void paint(GraphicsContext g, int x, int y, int tickDelta)
    {
        Icon icon = loadIcon();
        drawSlot(g, x, y, tickDelta);
        if(icon != null && icon.image != null)
        {
            drawIcon(g, icon, x, y);
            return;
        } else
        {
            // The loading animation frame is chosen as Game.tick modulo frameCount.
            Art.loadingAnim.drawFrame(Game.tick % Art.loadingAnim.frameCount, x, y, 0, 3, g);
            return;
        }
    }

    public final ObjectList getCommands(byte action)
    {
        ObjectList commands = new ObjectList();
        // Action 114 on an unlocked, unbound item gives an empty list. Locked or bound items get
        // lockedCommand; any other item gets equippedCommand when slotType is 4, otherwise
        // defaultCommand.
        if(action != 114 || lockState != 0 || bindState != 0)
            if(lockState == 0 && bindState == 0)
            {
                if(slotType == 4)
                    commands.addElement(ListMenu.equippedCommand);
                else
                    commands.addElement(ListMenu.defaultCommand);
            } else
            {
                commands.addElement(ListMenu.lockedCommand);
            }
        return commands;
    }
}
