/*
 * Decodes server packets into client state. Each handler first reads a selector byte from the
 * packet's reader, then a fixed run of fields, so the read order must match the server's layout
 * field for field. Roster and spawn messages build ObjectLists of EntityInfo, store them as the
 * static instance of SceneManager, ListView, WindowState or EffectRequest, and show that over
 * Game.gameScreen; later sub-messages act on the stored instance. The other handlers overwrite
 * static id tables on Fighter and Actor, the local player's vitals, or a character's items, and
 * clears resets this class's static fields.
 */
package game11;

public final class WorldPacketHandler extends Assets {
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

    /**
     * Selector 0 reads a byte count, then for each entity: type byte, x, y and z ints, width byte,
     * label, col and row shorts, and cols and rows bytes. Selector 1 moves one slot of the current
     * scene; any other selector reads nothing more.
     */
    public static void handleSpawnEntity(Packet2 p) {
        try {
            byte which = p.reader().readByte();
            if (which == 0) {
                // The count is a signed byte, so a value above 127 arrives negative and the loop
                // reads no entries.
                byte n = p.reader().readByte();
                ObjectList entities = new ObjectList();
                for (int i = 0; i < n; i++) {
                    byte type = p.reader().readByte();
                    EntityInfo e = new EntityInfo(type);
                    int x = p.reader().readInt();
                    int y = p.reader().readInt();
                    int z = p.reader().readInt();
                    byte w = p.reader().readByte();
                    String label = p.reader().readUTF();
                    short col = p.reader().readShort();
                    short row = p.reader().readShort();
                    byte cols = p.reader().readByte();
                    byte rows = p.reader().readByte();
                    e.panel = new InfoPanel(label, w, col, row, cols);
                    e.panel.x = x; e.panel.y = y; e.panel.z = z;
                    // The rows byte does not go into the InfoPanel constructor; it is kept on the
                    // entry as panelFlag.
                    e.panelFlag = rows;
                    entities.add(e);
                }
                // Selector 1 acts on whichever scene was created last, so it needs an earlier
                // selector 0; otherwise the null instance throws and the catch below prints it.
                SceneManager.instance = new SceneManager(entities);
                SceneManager.instance.show(Game.gameScreen);
            } else if (which == 1) {
                byte type = p.reader().readByte();
                short slot = p.reader().readShort();
                int x = p.reader().readInt();
                int y = p.reader().readInt();
                SceneManager.instance.update(type, slot, x, y);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Selector 0 is a full roster of groups, each with its member panels; selector 2 picks a
     * status in the ListView already shown; any other selector is ignored.
     */
    public static void handleSpawnPlayer(Packet2 p) {
        try {
            byte which = p.reader().readByte();
            if (which == 0) {
                // full roster
                int count = p.reader().readInt();
                byte n = p.reader().readByte();
                ObjectList entities = new ObjectList();
                for (int i = 0; i < n; i++) {
                    byte flag = p.reader().readByte();
                    EntityInfo e = new EntityInfo(flag);
                    int hp = p.reader().readInt();
                    byte status = p.reader().readByte();
                    short memberCount = p.reader().readShort();
                    e.group = new ObjectGroup(hp, status, memberCount);
                    // sub-list of member entries
                    ObjectList members = new ObjectList();
                    // Member records carry no position; each one is label, width, col, row and
                    // cols.
                    for (int j = 0; j < memberCount; j++) {
                        String label = p.reader().readUTF();
                        byte w = p.reader().readByte();
                        short col = p.reader().readShort();
                        short row = p.reader().readShort();
                        byte cols = p.reader().readByte();
                        members.add(new InfoPanel(label, w, col, row, cols));
                    }
                    e.group.members = members;
                    entities.add(e);
                }
                ListView.instance = new ListView(entities, count);
                ListView.instance.show(Game.gameScreen);
            } else if (which == 2) {
                byte status = p.reader().readByte();
                ListView.instance.select(status);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Kinds 0 and 3 open a WindowState list whose entries are read through readEntry; kinds 1, 4
     * and 5 show one fighter in an EffectRequest; any other kind only consumes its first byte.
     */
    public final void applyFighterState(Packet2 p) {
        try {
            byte kind = p.reader().readByte();
            ObjectList list = new ObjectList();
            switch (kind) {
            case 0:
                int count = p.reader().readShort();
                for (int i = 0; i < count; i++) {
                    EntityInfo e = readEntry(p);
                    e.listFlag = p.reader().readByte();
                    if (e != null) list.add(e);
                }
                WindowState.instance = new WindowState(kind, list);
                WindowState.instance.show(Game.gameScreen);
                // A WindowState starts busy; the flag is cleared only after the entries are in and
                // the window is shown.
                WindowState.instance.busy = false;
                break;

            // Kinds 4 and 5 share the body of kind 1 and then read trailing bytes: kind 4 one
            // status byte, kind 5 a status and a subStatus.
            case 4:
            case 5:
                // fall through
            case 1:
                // This inner catch makes a failure here end this case alone, so no EffectRequest
                // is shown and the outer catch is not reached.
                try {
                    short id = p.reader().readShort();
                    EntityInfo e = new EntityInfo(id);
                    e.fighter = new Fighter();
                    e.fighter.name = p.reader().readUTF();
                    // The id comes as an int and is narrowed to a short, e.g. 70000 becomes 4464
                    // (70000 - 65536).
                    e.fighter.charId = (short) p.reader().readInt();
                    e.fighter.level = p.reader().readShort();

                    short tileX   = p.reader().readShort();
                    short tileY   = p.reader().readShort();

                    // Every short is read, but only indices 0, 1, 3 and 5 are used. With fewer
                    // than six, flat[5] throws, and the inner catch stops the case.
                    byte n = p.reader().readByte();
                    short[] flat = new short[n];
                    for (int i = 0; i < n; i++) {
                        flat[i] = p.reader().readShort();
                    }
                    // entries 0, 1, 3 and 5 of flat[] go into the appearance fields
                    short weapon = flat[0];
                    short head   = flat[1];
                    short body   = flat[3];
                    short legs   = flat[5];

                    Fighter fighter = e.fighter;
                    if (fighter == null) e.fighter = fighter = new Fighter();
                    fighter.setTileX(tileX);
                    fighter.setTileY(tileY);
                    fighter.headId = head;
                    fighter.bodyId = body;
                    fighter.legId = legs;
                    fighter.weaponId = weapon;

                    if (kind == 4 || kind == 5) {
                        e.status = p.reader().readByte();
                    }
                    if (kind == 5) {
                        e.subStatus = p.reader().readByte();
                    }
                    // The kind is passed on so the request knows which of the three variants it
                    // shows.
                    EffectRequest.instance = new EffectRequest(kind, e);
                    EffectRequest.instance.show(Game.gameScreen);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            // Each entry here is a readEntry record followed by a note string and two status
            // bytes.
            case 3:
                count = p.reader().readShort();
                for (int i = 0; i < count; i++) {
                    EntityInfo e = readEntry(p);
                    e.note = p.reader().readUTF();
                    e.status = p.reader().readByte();
                    e.subStatus = p.reader().readByte();
                    if (e != null) list.add(e);
                }
                WindowState.instance = new WindowState(kind, list);
                WindowState.instance.show(Game.gameScreen);
                WindowState.instance.busy = false;
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Reads one roster entry; it is marked as the local player's when the names match.
    private static EntityInfo readEntry(Packet2 p) {
        // If the id cannot be read, null comes back. A later failure returns the entry filled up
        // to the failing field.
        EntityInfo e = null;
        try {
            short id = p.reader().readShort();
            e = new EntityInfo(id);
            e.name = p.reader().readUTF();
            // compareTo of 0 means the names are equal character for character.
            if (e.name.compareTo(GameScreen.player.name) == 0) {
                e.isSelf = true;
            }
            if (e.fighter == null) e.fighter = new Fighter();
            // The order here is charId, then the fighter name, while kind 1 of applyFighterState
            // reads the name before the charId.
            e.fighter.charId = (short) p.reader().readInt();
            e.fighter.name = p.reader().readUTF();
            e.fighter.level = p.reader().readShort();

            short tileX = p.reader().readShort();
            short tileY = p.reader().readShort();
            short headId = p.reader().readShort();

            Fighter fighter = e.fighter;
            if (e.fighter == null) e.fighter = fighter = new Fighter();
            fighter.tileX = tileX;
            fighter.tileY = tileY;
            fighter.headId = headId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return e;
    }

    /**
     * Selector 0 replaces the icon ids, 1 the primary and secondary actor ids, and 2 the head,
     * body and legs options, in that order. Each table is a short count followed by that many
     * shorts. Errors return without any trace.
     */
    public static void handleWorldData(Packet2 p) {
        try {
            byte what = p.reader().readByte();
            switch (what) {
            case 0: {
                short n = p.reader().readShort();
                // A count of zero or less keeps the previous icon table instead of emptying it.
                if (n > 0) {
                    Fighter.iconIds = new short[n];
                    for (int i = 0; i < n; i++) {
                        Fighter.iconIds[i] = p.reader().readShort();
                    }
                }
                break;
            }
            case 1: {
                short primaryCount = p.reader().readShort();
                // A negative count throws here, so the tables already replaced in this packet stay
                // replaced and the later ones keep their old values.
                Actor.primaryIds = new short[primaryCount];
                for (int i = 0; i < primaryCount; i++) Actor.primaryIds[i] = p.reader().readShort();
                short secondaryCount = p.reader().readShort();
                Actor.secondaryIds = new short[secondaryCount];
                for (int i = 0; i < secondaryCount; i++) Actor.secondaryIds[i] = p.reader().readShort();
                break;
            }
            case 2: {
                short headCount = p.reader().readShort();
                Fighter.headOptions = new short[headCount];
                for (int i = 0; i < headCount; i++) Fighter.headOptions[i] = p.reader().readShort();
                short bodyCount = p.reader().readShort();
                Fighter.bodyOptions = new short[bodyCount];
                for (int i = 0; i < bodyCount; i++) Fighter.bodyOptions[i] = p.reader().readShort();
                short legsCount = p.reader().readShort();
                Fighter.legsOptions = new short[legsCount];
                for (int i = 0; i < legsCount; i++) Fighter.legsOptions[i] = p.reader().readShort();
                break;
            }
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Selector 0 reads four shorts (hp, maxHp, mp, maxMp) and then an int of xp; selector 1
     * carries nothing more.
     */
    public static void handlePlayerVitals(Packet2 p) {
        try {
            byte flag = p.reader().readByte();
            switch (flag) {
            case 0:
                // The flag is reset before the reads so that each packet decides it anew. It ends
                // true only when both mp and maxMp are 0; mp 0 with maxMp 50 leaves it false.
                GameScreen.player.noMana = false;
                GameScreen.player.hp = p.reader().readShort();
                GameScreen.player.maxHp = p.reader().readShort();
                GameScreen.player.mp = p.reader().readShort();
                GameScreen.player.maxMp = p.reader().readShort();
                GameScreen.player.xp = p.reader().readInt();

                if (GameScreen.player.mp == 0 && GameScreen.player.maxMp == 0) {
                    GameScreen.player.noMana = true;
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
            byte code = p.reader().readByte();
            switch (code) {
            // Whatever the reader reports as still available is copied and handed to Decoder.load
            // in one piece.
            case 0: {                          // rest of the packet as one payload
                byte[] buf = new byte[p.reader().available()];
                p.reader().read(buf);
                Decoder.load(buf);
                break;
            }
            case 1: {
                short charId   = p.reader().readShort();
                short itemId   = p.reader().readShort();
                int   quantity = p.reader().readInt();
                byte  dir      = p.reader().readByte();
                byte  extra    = p.reader().readByte();

                // The fields are read before the lookup, so a message for an unknown character is
                // fully consumed and then dropped.
                Fighter fighter = GameScreen.findChar(charId);
                if (fighter != null) {
                    fighter.addItem(itemId, quantity, dir, extra);
                }
                break;
            }
            case 2: {
                // Case 2 carries only the character id and an amount for removeItem.
                short charId = p.reader().readShort();
                short amount  = p.reader().readShort();
                Fighter fighter = GameScreen.findChar(charId);
                if (fighter != null) {
                    fighter.removeItem(amount);
                }
                break;
            }
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Resets each of the fifteen static fields to zero, false or null; the instance field value is
     * left as it is.
     */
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
