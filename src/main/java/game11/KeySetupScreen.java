package game11;

/**
 * The key setup form of the settings (action 19): the hot-bar keys 1, 3, 5, 7 and 9 with the
 * skill or item in each cell of the current page. OK gives the key typed in the next skill of
 * the skill list, after the skills the next bag item that the hot bar holds (categories 4 and 7);
 * the hot bar is saved by Player.setSlot. OK with no key typed closes it.
 */
public final class KeySetupScreen extends WindowFrame implements ButtonListener {

   private static final int[] KEYS = new int[]{1, 3, 5, 7, 9};

   public final void init() {
      // The frame grows by the five key lines, and the input sits below them.
      this.height += KEYS.length * 14;
      this.y -= KEYS.length * 7;
      this.input.y = this.y + 40 + KEYS.length * 14;
      this.open(Strings.keySetupText, new Button(Strings.okText, 0, this), true, Strings.keySetupText);
      this.showCells();
   }

   private void showCells() {
      this.lines.removeAllElements();

      for(int i = 0; i < KEYS.length; ++i) {
         TileCell cell = Player.itemSlots[Player.slot][i];
         String name = "-";
         Item skill;
         if (cell.packet != null && (skill = Item.findById(cell.packet.id)) != null) {
            name = skill.label;
         } else if (cell.actor != null) {
            name = cell.actor.label;
         }

         this.addText(KEYS[i] + ": " + name);
      }
   }

   public final void handleAction(int action, int index) {
      int cellIndex = -1;

      try {
         int key = Integer.parseInt(this.input.getText().trim());

         for(int i = 0; i < KEYS.length; ++i) {
            if (KEYS[i] == key) {
               cellIndex = i;
            }
         }
      } catch (Exception e) {
      }

      ObjectList choices = new ObjectList();
      for(int i = 0; i < Player.skillList.size(); ++i) {
         choices.add(Player.skillList.elementAt(i));
      }
      for(int i = 0; i < Player.inventory.size(); ++i) {
         Actor item = (Actor)Player.inventory.elementAt(i);
         if (item.category == 4 || item.category == 7) {
            choices.add(item);
         }
      }

      // OK without a hot-bar key typed (or with nothing to give) closes the form.
      if (cellIndex < 0 || choices.size() == 0) {
         Game.closeDialog();
         return;
      }

      // The skill or item after the one in the cell, wrapping round; an empty cell gets the first.
      TileCell cell = Player.itemSlots[Player.slot][cellIndex];
      int next = 0;

      for(int i = 0; i < choices.size(); ++i) {
         if (cell.actor == choices.elementAt(i) || cell.packet != null && i < Player.skillList.size() && ((Item)choices.elementAt(i)).id == cell.packet.id) {
            next = (i + 1) % choices.size();
         }
      }

      if (next >= Player.skillList.size()) {
         Player.setSlot(cellIndex, null, (Actor)choices.elementAt(next));
      } else {
         Item skill = (Item)choices.elementAt(next);
         Packet packet = new Packet(skill.iconId, skill.id);
         packet.cooldownId = skill.cooldownId;
         Player.setSlot(cellIndex, packet, null);
      }
      this.showCells();
   }
}
