package game11;

public final class PacketHandler extends Assets {
    public short value = 0;
    public static byte currentUiState;
    public static boolean musicEnabled;
    private static short backgroundImg;
    private static short frameX;
    private static short frameY;
    public static int frameW;
    private static byte[] buffer;
    public static short frameH;
    public static Element[] elements;
    private static short tileInset;
    private static short tileGap;
    public static byte gridCols;
    public static int gridRows;
    public static byte currentMenuIndex;
    public static String message;

    public static void handleSpawnEntity(Packet2 p) {
        try {
            byte which = p.input().readByte();
            if (which == 0) {
                byte n = p.input().readByte();
                ObjectList entities = new ObjectList();
                for (int i = 0; i < n; i++) {
                    byte type = p.input().readByte();
                    EntityInfo e = new EntityInfo(type);
                    int x = p.input().readInt();
                    int y = p.input().readInt();
                    int z = p.input().readInt();
                    byte w = p.input().readByte();
                    String label = p.input().readUTF();
                    short col = p.input().readShort();
                    short row = p.input().readShort();
                    byte cols = p.input().readByte();
                    byte rows = p.input().readByte();
                    e.panel = new InfoPanel(label, w, col, row, cols);
                    e.panel.x = x; e.panel.y = y; e.panel.z = z;
                    e.panelFlag = rows;
                    entities.add(e);
                }
                SceneManager.instance = new SceneManager(entities);
                SceneManager.instance.show(Game.current);
            } else if (which == 1) {
                byte type = p.input().readByte();
                short slot = p.input().readShort();
                int x = p.input().readInt();
                int y = p.input().readInt();
                SceneManager.instance.update(type, slot, x, y);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleSpawnPlayer(Packet2 p) {
        try {
            byte which = p.input().readByte();
            if (which == 0) {
                // full roster
                int count = p.input().readInt();
                byte n = p.input().readByte();
                ObjectList entities = new ObjectList();
                for (int i = 0; i < n; i++) {
                    byte flag = p.input().readByte();
                    EntityInfo e = new EntityInfo(flag);
                    int hp = p.input().readInt();
                    byte status = p.input().readByte();
                    short m = p.input().readShort();
                    e.group = new ObjectGroup(hp, status, m);
                    // sub-list of member entries
                    ObjectList members = new ObjectList();
                    for (int j = 0; j < m; j++) {
                        String label = p.input().readUTF();
                        byte w = p.input().readByte();
                        short col = p.input().readShort();
                        short row = p.input().readShort();
                        byte cols = p.input().readByte();
                        members.add(new InfoPanel(label, w, col, row, cols));
                    }
                    e.group.members = members;
                    entities.add(e);
                }
                ListView.instance = new ListView(entities, count);
                ListView.instance.show(Game.current);
            } else if (which == 2) {
                byte status = p.input().readByte();
                ListView.instance.select(status);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void applyFighterState(Packet2 p) {
        try {
            byte kind = p.input().readByte();
            ObjectList list = new ObjectList();
            switch (kind) {
            case 0:
                int count = p.input().readShort();
                for (int i = 0; i < count; i++) {
                    EntityInfo e = readEntry(p);
                    e.listFlag = p.input().readByte();
                    if (e != null) list.add(e);
                }
                WindowState.instance = new WindowState(kind, list);
                WindowState.instance.show(Game.current);
                WindowState.instance.busy = false;
                break;

            case 4:
            case 5:
                // fall through
            case 1:
                try {
                    short id = p.input().readShort();
                    EntityInfo e = new EntityInfo(id);
                    e.fighter = new Fighter();
                    e.fighter.name = p.input().readUTF();
                    e.fighter.uid = p.input().readInt();
                    e.fighter.level = p.input().readShort();

                    short secA   = p.input().readShort();
                    short secB   = p.input().readShort();

                    byte n = p.input().readByte();
                    short[] flat = new short[n];
                    for (int i = 0; i < n; i++) {
                        flat[i] = p.input().readShort();
                    }
                    // entries 0, 1, 3 and 5 of flat[] go into the appearance fields
                    short weapon = flat[0];
                    short head   = flat[1];
                    short body   = flat[3];
                    short legs   = flat[5];

                    Fighter f2 = e.fighter;
                    if (f2 == null) e.fighter = f2 = new Fighter();
                    f2.setTileX(secA);
                    f2.setTileY(secB);
                    f2.headId = head;
                    f2.bodyId = body;
                    f2.legsId = legs;
                    f2.weaponId = weapon;

                    if (kind == 4 || kind == 5) {
                        e.status = p.input().readByte();
                    }
                    if (kind == 5) {
                        e.subStatus = p.input().readByte();
                    }
                    EffectRequest.instance = new EffectRequest(kind, e);
                    EffectRequest.instance.show(Game.current);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 3:
                count = p.input().readShort();
                for (int i = 0; i < count; i++) {
                    EntityInfo e = readEntry(p);
                    e.note = p.input().readUTF();
                    e.status = p.input().readByte();
                    e.subStatus = p.input().readByte();
                    if (e != null) list.add(e);
                }
                WindowState.instance = new WindowState(kind, list);
                WindowState.instance.show(Game.current);
                WindowState.instance.busy = false;
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Reads one roster entry; it is marked as the local player's when the names match.
    private static EntityInfo readEntry(Packet2 p) {
        EntityInfo e = null;
        try {
            short idA = p.input().readShort();
            e = new EntityInfo(idA);
            e.name = p.input().readUTF();
            if (e.name.compareTo(GameScreen.player.name) == 0) {
                e.isSelf = true;
            }
            if (e.fighter == null) e.fighter = new Fighter();
            e.fighter.uid = p.input().readInt();
            e.fighter.name = p.input().readUTF();
            e.fighter.level = p.input().readShort();

            short a = p.input().readShort();
            short b = p.input().readShort();
            short c = p.input().readShort();

            Fighter f2 = e.fighter;
            if (e.fighter == null) e.fighter = f2 = new Fighter();
            f2.tileX = a;
            f2.tileY = b;
            f2.headId = c;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return e;
    }

    public static void handleWorldData(Packet2 p) {
        try {
            byte what = p.input().readByte();
            switch (what) {
            case 0: {
                short n = p.input().readShort();
                if (n > 0) {
                    Fighter.iconIds = new short[n];
                    for (int i = 0; i < n; i++) {
                        Fighter.iconIds[i] = p.input().readShort();
                    }
                }
                break;
            }
            case 1: {
                short n2 = p.input().readShort();
                Actor.primaryIds = new short[n2];
                for (int i = 0; i < n2; i++) Actor.primaryIds[i] = p.input().readShort();
                short n3 = p.input().readShort();
                Actor.secondaryIds = new short[n3];
                for (int i = 0; i < n3; i++) Actor.secondaryIds[i] = p.input().readShort();
                break;
            }
            case 2: {
                short n4 = p.input().readShort();
                Fighter.headOptions = new short[n4];
                for (int i = 0; i < n4; i++) Fighter.headOptions[i] = p.input().readShort();
                short n5 = p.input().readShort();
                Fighter.bodyOptions = new short[n5];
                for (int i = 0; i < n5; i++) Fighter.bodyOptions[i] = p.input().readShort();
                short n6 = p.input().readShort();
                Fighter.legsOptions = new short[n6];
                for (int i = 0; i < n6; i++) Fighter.legsOptions[i] = p.input().readShort();
                break;
            }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void handlePlayerVitals(Packet2 p) {
        try {
            byte flag = p.input().readByte();
            switch (flag) {
            case 0:
                Game.current.noMana = false;
                Game.current.health = p.input().readShort();
                Game.current.maxHealth = p.input().readShort();
                Game.current.mana = p.input().readShort();
                Game.current.maxMana = p.input().readShort();
                Game.current.experience = p.input().readInt();

                if (Game.current.mana == 0 && Game.current.maxMana == 0) {
                    Game.current.noMana = true;
                }
                break;

            case 1:
                return;
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void handleServerCommand(Packet2 p) {
        try {
            byte code = p.input().readByte();
            switch (code) {
            case 0: {                          // rest of the packet as one payload
                byte[] buf = new byte[p.input().available()];
                p.input().read(buf);
                Decoder.load(buf);
                break;
            }
            case 1: {
                short fieldId  = p.input().readShort();
                short itemId   = p.input().readShort();
                int   quantity = p.input().readInt();
                byte  dir      = p.input().readByte();
                byte  extra    = p.input().readByte();

                Fighter nodes = GameScreen.findFighter(fieldId);
                if (nodes != null) {
                    nodes.addItem(itemId, quantity, dir, extra);
                }
                break;
            }
            case 2: {
                short fieldId = p.input().readShort();
                short amount  = p.input().readShort();
                Fighter nodes = GameScreen.findFighter(fieldId);
                if (nodes != null) {
                    nodes.removeItem(amount);
                }
                break;
            }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void clears() {
        currentUiState   = 0;
        musicEnabled     = false;
        backgroundImg    = 0;
        frameX  = 0;
        frameY  = 0;
        frameW  = 0;
        buffer  = null;
        frameH  = 0;
        elements = null;
        tileInset = 0;
        tileGap = 0;
        gridCols = 0;
        gridRows = 0;
        currentMenuIndex = 0;
        message = null;
    }
}
