/*
 * An inventory item for the lucky wheel. It draws its icon inside a slot and builds a one-entry
 * action menu from its status, lock state and location.
 */
package game7;

public final class LuckyItem
  extends Item {
  public LuckyItem(short type, short spr, String desc, String name, short[] weight) {
    this.typeId = type;
    this.spriteId = spr;

    this.category = 105;

    this.description = desc;
    this.name = name;
    this.tooltip = desc;

    this.weights = weight;
  }

  public final void draw(Graphics g, int x, int y, int size) {
    QuestInfo info = lookupIcon();

    drawSlot(g, x, y, size);

    if (info != null && info.image != null) {
      drawIcon(g, info, x, y);
    } else {

      // Until the icon image exists, a loading animation is drawn instead, its frame cycling with
      // the client frame counter.
      Assets.loadingAnim.drawFrame(Client.frameCounter % Assets.loadingAnim.frameCount, x, y, 0, 3, g);
    }
  }

  public final ObjectList buildMenu(byte actionCode) {
    ObjectList result = new ObjectList();

    // The list is empty only for action code 114 on an item whose status and lock state are both
    // 0.
    if (actionCode != 114 || this.status != 0 || this.lockState != 0) {
      if (this.status == 0 && this.lockState == 0) {
        if (this.location == 4) {
          result.add(ScriptedDialog.placedAction);
        } else {
          result.add(ScriptedDialog.defaultAction);
        }
      } else {
        result.add(ScriptedDialog.lockedAction);
      }
    }

    return result;
  }
}
