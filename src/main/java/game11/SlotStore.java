package game11;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Saves the hotbar (Player.itemSlots) in the record "SUB_SLOTS": per cell a short kind (0 empty,
 * 1 skill, 2 item) and a short id.
 */
public final class SlotStore {
	
	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for(int i = 0; i < Player.itemSlots.length; i++) {
				for(int j = 0; j < Player.itemSlots[i].length; j++) {
					TileCell cell = Player.itemSlots[i][j];
					if(cell.packet != null) {
						out.writeShort(1);
						out.writeShort(cell.packet.id);
					} else if(cell.actor != null) {
						out.writeShort(2);
						out.writeShort(cell.actor.itemId);
					} else {
						out.writeShort(0);
						out.writeShort(0);
					}
				}
			}
			Rand.saveRecord("SUB_SLOTS", bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Per hotbar page the kind and id of each cell, or null when nothing is saved */
	public static short[][] load() {
		try {
			byte[] data;
			if((data = Rand.loadData("SUB_SLOTS")) == null) {
				return null;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			short[][] saved = new short[Player.itemSlots.length][];
			for(int i = 0; i < saved.length; i++) {
				saved[i] = new short[Player.itemSlots[i].length * 2];
				for(int j = 0; j < saved[i].length; j++) {
					saved[i][j] = in.readShort();
				}
			}
			return saved;
		} catch (Exception e) {
			return null;
		}
	}
}
