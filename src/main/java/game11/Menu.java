package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The popup menu the hub shows over every screen: a title (or a talk text) and a list of
 * commands. Up and down choose, fire presses the chosen command, the right soft key closes it.
 */
public class Menu implements ButtonListener {

	public ObjectList items;
	public String title;
	public boolean showing;
	public int selected;
	public byte mode;
	public int listId;
	public Fighter owner;

	/** A titled list of commands; layout is not used here. */
	public void show(ObjectList items, int layout, String title) {
		this.items = items;
		this.title = title;
		selected = 0;
		showing = true;
	}

	public void show(ObjectList items, int layout, byte mode, int listId, String title) {
		show(items, layout, title);
		this.mode = mode;
		this.listId = listId;
	}

	/** A text (an NPC's words, a dialog page) with the commands that answer it. */
	public void showTalk(ObjectList items, String text, int id, byte layout, boolean closable, int focus, boolean flag) {
		show(items, layout, text);
		listId = id;
	}

	public void setItems(ObjectList items) {
		this.items = items;
		if (items == null || selected >= items.size()) {
			selected = 0;
		}
	}

	public void open() {
		showing = true;
	}

	public void close() {
		showing = false;
		owner = null;
	}

	public void refresh() {
		setItems(items);
	}

	public void update() {
		int count = items == null ? 0 : items.size();
		if (Game.isKeyPressed(1)) {
			Game.releaseKey(1);
			if (count > 0) {
				selected = (selected + count - 1) % count;
			}
		} else if (Game.isKeyPressed(3)) {
			Game.releaseKey(3);
			if (count > 0) {
				selected = (selected + 1) % count;
			}
		} else if (Game.isKeyPressed(5) || Game.isKeyPressed(12)) {
			Game.releaseKey(5);
			Game.releaseKey(12);
			close();
			if (selected < count) {
				choose(selected);
			}
		} else if (Game.isKeyPressed(13)) {
			Game.releaseKey(13);
			close();
		} else if (Game.pointerClicked) {
			int row = (Game.pointerY - top()) / rowHeight() - header().length;
			if (row >= 0 && row < count) {
				selected = row;
				close();
				choose(row);
			}
		}
	}

	/** Presses the chosen entry; an entry the server sent (no listener) is answered by handleAction. */
	private void choose(int row) {
		Button item = (Button) items.get(row);
		if (item.listener == null) {
			handleAction(item.actionId, row);
		} else {
			item.press();
		}
	}

	private int rowHeight() {
		return Fonts.normal.getHeight() + 2;
	}

	/** The title (or talk text) broken into lines that fit the menu. */
	private String[] header() {
		return title == null ? new String[0] : Fonts.normal.wrap(title, Layout.screenWidth * 3 / 4 - 8);
	}

	private int top() {
		int count = items == null ? 0 : items.size();
		return Layout.centerY - (count + header().length) * rowHeight() / 2;
	}

	/** An entry of a menu the server sent: the server is told which one was chosen. */
	public void handleAction(int action, int index) {
		ClientState.getInstance().sendChoice((byte) action, (short) listId, (byte) index);
	}

	public void paint(Graphics g) {
		int count = items == null ? 0 : items.size();
		String[] lines = header();
		int w = Layout.screenWidth * 3 / 4;
		int x = Layout.centerX - w / 2;
		int y = top();
		Assets.drawPanel(g, x, y - 2, w, (count + lines.length) * rowHeight() + 4);
		for (int i = 0; i < lines.length; i++) {
			Fonts.title.drawString(g, lines[i], Layout.centerX, y, 2);
			y += rowHeight();
		}
		for (int i = 0; i < count; i++) {
			if (i == selected) {
				g.setColor(0x505080);
				g.fillRect(x + 2, y, w - 4, rowHeight());
			}
			Fonts.normal.drawString(g, ((Button) items.get(i)).caption, Layout.centerX, y + 1, 2);
			y += rowHeight();
		}
	}
}
