/*
 * Holds the one connection to the game server and the session flags the packet handlers share.
 * Outgoing commands are built by begin(), which starts an in-memory payload, and end(), which
 * wraps that payload in a frame and writes it under a lock, opening the socket first when none is
 * up. Incoming frames are read by a separate thread into the inbox, and dispatch() drains that
 * inbox on the game loop's thread, so handlers never run on the reader thread. connect() and
 * close() swap or clear the streams, and a reader whose stream was replaced stops without touching
 * the connected flag.
 */
package game11;

import game11.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the game server and the client's session state. A frame is
 * [short command id][int payload length][payload], both ways; the ids stand in CommandIds.
 * The reader thread queues every received frame as a Packet2; dispatch() hands the queued
 * packets to the PacketHandler on the game loop's thread. Every send method writes its
 * command id and then its arguments' fields in order.
 */
public final class ClientState implements Runnable {

    /**
     * The one object getInstance creates on its first call; dispatch reads its inbox through this
     * field and does nothing while it is still null.
     */
    private static ClientState instance;

    // Versions of the cached data tables; -1 means nothing is saved yet.
    public static short monsterVersion = -1;
    public static short potionVersion = -1;
    public static short attributeVersion = -1;
    public static short mapNameVersion = -1;
    public static short potionQuestVersion = -1;
    public static short imageVersion = -1;
    public static short upgradeVersion = -1;
    public static short clanPotionVersion = -1;

    public static boolean itemsLoaded;
    public static boolean sessionReady;

    // Session and map state the handlers share.
    public static boolean connected;
    public static boolean ready;
    public static boolean mapReady;
    public static boolean skipLoad;
    public static byte pendingError;
    public static byte ambientType;
    public static short ambientValue;
    public static byte ambientFlag;
    public static byte mapType;
    public static short timeout;
    public static int frame;
    public static byte regionType;
    public static byte[] primaryData;
    public static byte[] secondaryData;

    /**
     * in and out are replaced together by connect and cleared by close; the reader thread compares
     * its own stream with in to learn that it has been replaced.
     */
    private StreamConnection socket;
    private DataInputStream in;
    private DataOutputStream out;
    private Thread thread;
    /**
     * Frames queued by the reader thread and taken by dispatch; every access is synchronized on
     * the Vector itself, since two threads use it.
     */
    private final Vector inbox = new Vector();
    private final Vector knownIds = new Vector();

    public static ClientState getInstance() {
        if (instance == null) {
            instance = new ClientState();
        }
        return instance;
    }

    /** Opens the socket to the server chosen on the login screen and starts the reader thread. */
    public final void connect() throws IOException {
        // Calling close() first ends any older connection, so the old reader's blocked read fails,
        // and because its stream is no longer in, that reader leaves connected alone.
        close();
        socket = (StreamConnection) Connector.open("socket://" + GameMidlet.serverAddresses[ServerSelect.selectedIndex]);
        in = socket.openDataInputStream();
        out = socket.openDataOutputStream();
        // connected is set before the thread starts, because the reader loop stops as soon as it
        // finds the flag false.
        connected = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Each stream is closed only when present and errors are swallowed, so close never throws, and
     * a second call only clears connected again.
     */
    public final void close() {
        connected = false;
        try {
            if (in != null) in.close();
            if (out != null) out.close();
            if (socket != null) socket.close();
        } catch (IOException e) {
        }
        in = null;
        out = null;
        socket = null;
    }

    /** Reader thread: queues each frame until the socket closes. */
    public final void run() {
        // Keeps the stream this thread was started for; after a reconnect, in points to a new
        // stream and this loop ends at its next check.
        DataInputStream input = in;
        try {
            while (connected && input == in) {
                short id = input.readShort();
                // The length field sizes the buffer and readFully blocks until that many payload
                // bytes have arrived, so each queued Packet2 holds one whole frame; a stream that
                // ends mid-frame throws EOFException and ends the loop.
                byte[] data = new byte[input.readInt()];
                input.readFully(data);
                synchronized (inbox) {
                    inbox.addElement(new Packet2(id, data));
                }
            }
        } catch (IOException e) {
            // Only the reader of the current stream marks the session down; an old reader failing
            // after a reconnect leaves the new connection marked up.
            if (input == in) {
                connected = false;
            }
        }
    }

    /** Called once per frame by the game loop: hands every queued packet to the handler. */
    public static void dispatch() {
        // Before the first getInstance there is no queue to drain.
        if (instance == null) {
            return;
        }
        while (true) {
            Packet2 packet;
            // The lock is held only to take the head packet; the handler runs outside it, so the
            // reader can keep queueing, and packets that arrive during handling are still
            // dispatched in this same call.
            synchronized (instance.inbox) {
                if (instance.inbox.size() == 0) {
                    return;
                }
                packet = (Packet2) instance.inbox.elementAt(0);
                instance.inbox.removeElementAt(0);
            }
            PacketHandler.dispatch(packet);
        }
    }

    /** Index of a quick chat text, or -1 when the text is free text. */
    public static short findChatId(String text) {
        // Returns the first matching index, compared with equals, so case and spacing must match
        // exactly; an empty quickMessages array gives -1.
        for (short i = 0; i < Strings.quickMessages.length; i++) {
            if (Strings.quickMessages[i].equals(text)) {
                return i;
            }
        }
        return -1;
    }

    public final void addKnownId(short id) {
        // Vector holds objects only, so the id is boxed before it is stored.
        knownIds.addElement(new Short(id));
    }

    /** Asks the server for the item lists again. */
    public final void refresh() {
        // Sends SEND with action 0, kind 0 and no extra bytes, which makes a two-byte payload.
        send((byte) 0, (byte) 0, null);
    }

    public final void requestData(byte type) {
        // As in every send method, the fields go into a memory buffer first; the catch is needed
        // because DataOutputStream declares IOException, and end() writes the frame in any case.
        DataOutputStream o = begin(CommandIds.REQUEST_DATA);
        try {
            o.writeByte(type);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendLogin(String user, String pass) {
        // writeUTF puts a two-byte length before the modified UTF-8 bytes, so user "ab" and pass
        // "cd" make an 8-byte payload and a 14-byte frame.
        DataOutputStream o = begin(CommandIds.LOGIN);
        try {
            o.writeUTF(user);
            o.writeUTF(pass);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendSelectChar(short charId, byte mode, short otherId) {
        DataOutputStream o = begin(CommandIds.SELECT_CHAR);
        try {
            o.writeShort(charId);
            o.writeByte(mode);
            o.writeShort(otherId);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendMode(byte mode) {
        DataOutputStream o = begin(CommandIds.MODE);
        try {
            o.writeByte(mode);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendCharCommand(byte action, short charId) {
        DataOutputStream o = begin(CommandIds.CHAR_COMMAND);
        try {
            o.writeByte(action);
            o.writeShort(charId);
        } catch (IOException e) {
        }
        end();
    }

    /**
     * Shares CHAR_COMMAND with the two-argument form; the trailing type byte makes the payload
     * four bytes instead of three.
     */
    public final void sendCharCommand(byte action, short id, byte type) {
        DataOutputStream o = begin(CommandIds.CHAR_COMMAND);
        try {
            o.writeByte(action);
            o.writeShort(id);
            o.writeByte(type);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendAccount(String name, String code) {
        DataOutputStream o = begin(CommandIds.ACCOUNT);
        try {
            o.writeUTF(name);
            o.writeUTF(code);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendReturn() {
        // A command without arguments still goes out as a full frame with payload length 0, six
        // bytes in all.
        begin(CommandIds.RETURN);
        end();
    }

    public final void sendExit(byte mode) {
        DataOutputStream o = begin(CommandIds.EXIT);
        try {
            o.writeByte(mode);
        } catch (IOException e) {
        }
        end();
    }

    public final void requestMap(short mapId) {
        DataOutputStream o = begin(CommandIds.REQUEST_MAP);
        try {
            o.writeShort(mapId);
        } catch (IOException e) {
        }
        end();
    }

    public final void requestMonster(short id) {
        DataOutputStream o = begin(CommandIds.REQUEST_MONSTER);
        try {
            o.writeShort(id);
        } catch (IOException e) {
        }
        end();
    }

    public final void requestPlayer(short id) {
        DataOutputStream o = begin(CommandIds.REQUEST_PLAYER);
        try {
            o.writeShort(id);
        } catch (IOException e) {
        }
        end();
    }

    public final void requestPlayerInfo(String name) {
        DataOutputStream o = begin(CommandIds.REQUEST_PLAYER_INFO);
        try {
            o.writeUTF(name);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendPlayerInfo(short id) {
        DataOutputStream o = begin(CommandIds.PLAYER_INFO_REQUEST);
        try {
            o.writeShort(id);
        } catch (IOException e) {
        }
        end();
    }

    /**
     * extra is appended as it is, with no length of its own, so its size shows only in the frame's
     * payload length, here 2 plus extra's length; a null extra sends just the two bytes.
     */
    public final void send(byte action, byte kind, byte[] extra) {
        DataOutputStream o = begin(CommandIds.SEND);
        try {
            o.writeByte(action);
            o.writeByte(kind);
            if (extra != null) o.write(extra);
        } catch (IOException e) {
        }
        end();
    }

    /**
     * Also SEND, but with a one-byte payload, so the kind byte is absent rather than zero.
     */
    public final void send(byte action) {
        DataOutputStream o = begin(CommandIds.SEND);
        try {
            o.writeByte(action);
        } catch (IOException e) {
        }
        end();
    }

    /**
     * A move frame is 2 id bytes, 4 length bytes and 4 payload bytes, 10 bytes in all.
     */
    public final void sendPosition(short x, short y) {
        DataOutputStream o = begin(CommandIds.POSITION);
        try {
            o.writeShort(x);
            o.writeShort(y);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendPickup(short id, byte type) {
        DataOutputStream o = begin(CommandIds.PICKUP);
        try {
            o.writeShort(id);
            o.writeByte(type);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendRevive(byte mode) {
        DataOutputStream o = begin(CommandIds.REVIVE);
        try {
            o.writeByte(mode);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendHeartbeat(byte mode) {
        DataOutputStream o = begin(CommandIds.HEARTBEAT);
        try {
            o.writeByte(mode);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendGhostKey(byte key) {
        DataOutputStream o = begin(CommandIds.GHOST_KEY);
        try {
            o.writeByte(key);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendVoyageEvent(byte event, byte arg) {
        DataOutputStream o = begin(CommandIds.VOYAGE_EVENT);
        try {
            o.writeByte(event);
            o.writeByte(arg);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendMenuOpened() {
        begin(CommandIds.MENU_OPENED);
        end();
    }

    /**
     * ITEM_ACTION with a six-byte payload; the five-argument overload sends a different command
     * id.
     */
    public final void sendItemAction(byte action, short itemId, byte category, short quantity) {
        DataOutputStream o = begin(CommandIds.ITEM_ACTION);
        try {
            o.writeByte(action);
            o.writeShort(itemId);
            o.writeByte(category);
            o.writeShort(quantity);
        } catch (IOException e) {
        }
        end();
    }

    /**
     * ITEM_USE, not ITEM_ACTION: the overload is chosen by its parameter list, and the extra
     * target byte makes the payload seven bytes.
     */
    public final void sendItemAction(byte action, byte target, short id, byte flag, short count) {
        DataOutputStream o = begin(CommandIds.ITEM_USE);
        try {
            o.writeByte(action);
            o.writeByte(target);
            o.writeShort(id);
            o.writeByte(flag);
            o.writeShort(count);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendStatus(byte mode, byte flag) {
        DataOutputStream o = begin(CommandIds.STATUS);
        try {
            o.writeByte(mode);
            o.writeByte(flag);
        } catch (IOException e) {
        }
        end();
    }

    public final void onLoadFailed() {
        begin(CommandIds.LOAD_FAILED);
        end();
    }

    public final void answerInvite(short id, byte answer) {
        DataOutputStream o = begin(CommandIds.ANSWER_INVITE);
        try {
            o.writeShort(id);
            o.writeByte(answer);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendReply(byte kind, short id, byte answer) {
        DataOutputStream o = begin(CommandIds.REPLY);
        try {
            o.writeByte(kind);
            o.writeShort(id);
            o.writeByte(answer);
        } catch (IOException e) {
        }
        end();
    }

    /**
     * Same REPLY id as sendReply with one more byte, five instead of four, so only the payload
     * length tells the two forms apart.
     */
    public final void sendReplyWithFlag(byte kind, short id, byte answer, byte flag) {
        DataOutputStream o = begin(CommandIds.REPLY);
        try {
            o.writeByte(kind);
            o.writeShort(id);
            o.writeByte(answer);
            o.writeByte(flag);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendPair(byte kind, short first, short second) {
        DataOutputStream o = begin(CommandIds.PAIR);
        try {
            o.writeByte(kind);
            o.writeShort(first);
            o.writeShort(second);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendCommand(byte command) {
        DataOutputStream o = begin(CommandIds.COMMAND);
        try {
            o.writeByte(command);
        } catch (IOException e) {
        }
        end();
    }

    /**
     * COMMAND with four payload bytes, where the one-argument form sends one.
     */
    public final void sendCommand(byte command, short arg, byte flag) {
        DataOutputStream o = begin(CommandIds.COMMAND);
        try {
            o.writeByte(command);
            o.writeShort(arg);
            o.writeByte(flag);
        } catch (IOException e) {
        }
        end();
    }

    public final void acceptQuest(short charId) {
        DataOutputStream o = begin(CommandIds.ACCEPT_QUEST);
        try {
            o.writeShort(charId);
        } catch (IOException e) {
        }
        end();
    }

    public final void requestTalk(short charId) {
        DataOutputStream o = begin(CommandIds.REQUEST_TALK);
        try {
            o.writeShort(charId);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendSelectMode(byte mode) {
        DataOutputStream o = begin(CommandIds.SELECT_MODE);
        try {
            o.writeByte(mode);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendChangeStatus(byte status, byte flag) {
        DataOutputStream o = begin(CommandIds.CHANGE_STATUS);
        try {
            o.writeByte(status);
            o.writeByte(flag);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendCharRequest(byte kind, short id) {
        DataOutputStream o = begin(CommandIds.CHAR_REQUEST);
        try {
            o.writeByte(kind);
            o.writeShort(id);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendRequest(byte kind, int id) {
        DataOutputStream o = begin(CommandIds.REQUEST);
        try {
            o.writeByte(kind);
            // writeShort keeps only the low 16 bits of the int id, so an id must fit a short to
            // arrive unchanged; 70000 would go out as 4464.
            o.writeShort(id);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendListRequest(byte kind, byte page, byte flag) {
        DataOutputStream o = begin(CommandIds.LIST_REQUEST);
        try {
            o.writeByte(kind);
            o.writeByte(page);
            o.writeByte(flag);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendLeaveView() {
        begin(CommandIds.LEAVE_VIEW);
        end();
    }

    public final void sendText(byte channel, String text) {
        DataOutputStream o = begin(CommandIds.TEXT);
        try {
            o.writeByte(channel);
            o.writeUTF(text);
        } catch (IOException e) {
        }
        end();
    }

    /**
     * The payload is 8 fixed bytes (action, id, type and the four-byte value) followed by text
     * with its two-byte length, so even an empty text adds two bytes.
     */
    public final void sendAction(byte action, short id, byte type, int value, String text) {
        DataOutputStream o = begin(CommandIds.ACTION);
        try {
            o.writeByte(action);
            o.writeShort(id);
            o.writeByte(type);
            o.writeInt(value);
            o.writeUTF(text);
        } catch (IOException e) {
        }
        end();
    }

    /**
     * Here text comes before id, the reverse of sendAction's order; the fields have to stay in
     * this order for the frame to read back the same way.
     */
    public final void sendClanAction(byte action, String text, int id, byte flag) {
        DataOutputStream o = begin(CommandIds.CLAN_ACTION);
        try {
            o.writeByte(action);
            o.writeUTF(text);
            o.writeInt(id);
            o.writeByte(flag);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendSetting(byte kind, byte value) {
        DataOutputStream o = begin(CommandIds.SETTING);
        try {
            o.writeByte(kind);
            o.writeByte(value);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendEmote(byte kind, byte index, byte channel, String name) {
        DataOutputStream o = begin(CommandIds.EMOTE);
        try {
            o.writeByte(kind);
            o.writeByte(index);
            o.writeByte(channel);
            o.writeUTF(name);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendChat(String text) {
        DataOutputStream o = begin(CommandIds.CHAT);
        try {
            o.writeUTF(text);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendChoice(byte choice) {
        DataOutputStream o = begin(CommandIds.CHOICE);
        try {
            o.writeByte(choice);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendChoice(byte kind, short id, byte choice) {
        DataOutputStream o = begin(CommandIds.CHOICE);
        try {
            o.writeByte(kind);
            o.writeShort(id);
            o.writeByte(choice);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendSpecial(byte kind, byte value) {
        DataOutputStream o = begin(CommandIds.SPECIAL);
        try {
            o.writeByte(kind);
            o.writeByte(value);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendPlayerList(ObjectList players) {
        DataOutputStream o = begin(CommandIds.PLAYER_LIST);
        try {
            // A count, then each charId; every element must be a Fighter, or the cast throws
            // ClassCastException, which the IOException catch does not handle; three players give
            // an 8-byte payload.
            o.writeShort(players.size());
            for (int i = 0; i < players.size(); i++) {
                o.writeShort(((Fighter) players.get(i)).charId);
            }
        } catch (IOException e) {
        }
        end();
    }

    public final void sendTradeAction(byte action, short itemId, byte itemType, int amount, String text) {
        DataOutputStream o = begin(CommandIds.TRADE_ACTION);
        try {
            o.writeByte(action);
            o.writeShort(itemId);
            o.writeByte(itemType);
            o.writeInt(amount);
            o.writeUTF(text);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendLuckyAction(byte action) {
        DataOutputStream o = begin(CommandIds.LUCKY_ACTION);
        try {
            o.writeByte(action);
        } catch (IOException e) {
        }
        end();
    }

    public final void sendSlotAction(byte mode, byte action) {
        DataOutputStream o = begin(CommandIds.SLOT_ACTION);
        try {
            o.writeByte(mode);
            o.writeByte(action);
        } catch (IOException e) {
        }
        end();
    }

    /** The skill the own player starts on its targets: skill id, kind of the first target, target ids. */
    public final void sendSkill(short skillId, ObjectList targets) {
        DataOutputStream o = begin(CommandIds.SKILL);
        try {
            o.writeShort(skillId);
            // An empty list sends kind 0 and count 0; otherwise only the first target's type is
            // written, so the other targets' types never reach the frame. Two targets give
            // 2+1+2+2*2 = 9 payload bytes.
            o.writeByte(targets.size() > 0 ? ((SpawnEntry) targets.get(0)).type : 0);
            o.writeShort(targets.size());
            for (int i = 0; i < targets.size(); i++) {
                o.writeShort(((SpawnEntry) targets.get(i)).id);
            }
        } catch (IOException e) {
        }
        end();
    }

    /**
     * Shared by begin and end: a send must run begin and then end before another send begins, or
     * the later begin replaces the buffer and command of the earlier one.
     */
    private ByteArrayOutputStream buffer;
    private short command;

    private DataOutputStream begin(short id) {
        command = id;
        buffer = new ByteArrayOutputStream();
        return new DataOutputStream(buffer);
    }

    /** Writes the frame begun by begin(): [short id][int length][payload]; the first send connects. */
    private void end() {
        // The payload is copied out before the lock is taken, so the lock covers only the socket
        // writes.
        byte[] data = buffer.toByteArray();
        try {
            // The lock keeps one frame's id, length and payload together on the stream when end
            // runs on more than one thread; connect() also runs under it.
            synchronized (this) {
                if (out == null || !connected) {
                    // Connects lazily: the first send, or the first one after a failure cleared
                    // connected, opens the socket; if connect throws, this frame is dropped and
                    // connected stays false.
                    connect();
                }
                out.writeShort(command);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            // A failed write drops this frame without a retry; the next send reconnects because
            // connected is now false.
            connected = false;
        }
    }

    /**
     * Pushes buffered bytes out; with no stream open it does nothing, and a failure marks the
     * connection down the same way end does.
     */
    public final void flush() {
        try {
            if (out != null) out.flush();
        } catch (IOException e) {
            connected = false;
        }
    }
}
