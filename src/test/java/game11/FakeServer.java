package game11;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a socket on 127.0.0.1 that speaks the client's framing ([short id][int length]
 * [payload], ids from CommandIds). It accepts the client, sends frames built from an id and
 * typed fields (Byte, Short, Integer, Long, String as UTF, byte[] as raw bytes), and records
 * every request the client sends so a test can wait for one.
 */
public final class FakeServer implements AutoCloseable {

    /** One request the client sent. */
    public static final class Request {
        public final short id;
        public final byte[] data;

        Request(short id, byte[] data) {
            this.id = id;
            this.data = data;
        }

        public DataInputStream reader() {
            return new DataInputStream(new ByteArrayInputStream(data));
        }
    }

    private final ServerSocket server;
    private Socket client;
    private DataOutputStream out;
    private final List<Request> requests = new ArrayList<Request>();

    public FakeServer() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Waits for the client to connect and starts recording its requests. */
    public void accept(int timeoutMs) throws IOException {
        server.setSoTimeout(timeoutMs);
        client = server.accept();
        out = new DataOutputStream(client.getOutputStream());
        final DataInputStream in = new DataInputStream(client.getInputStream());
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        short id = in.readShort();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        synchronized (requests) {
                            requests.add(new Request(id, data));
                            requests.notifyAll();
                        }
                    }
                } catch (IOException e) {
                }
            }
        }, "FakeServer reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends one frame: the id, then each field in order by its type. */
    public void send(short id, Object... fields) throws IOException {
        sendRaw(frame(id, fields), 0);
    }

    /** Writes bytes as they are; a splitAt above 0 writes them in two pieces with a pause between. */
    public void sendRaw(byte[] bytes, int splitAt) throws IOException {
        synchronized (this) {
            if (splitAt > 0) {
                out.write(bytes, 0, splitAt);
                out.flush();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            out.write(bytes, splitAt, bytes.length - splitAt);
            out.flush();
        }
    }

    /** A whole frame: [short id][int length][fields]. */
    public static byte[] frame(short id, Object... fields) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(buf);
        for (Object f : fields) {
            if (f instanceof Byte) {
                body.writeByte((Byte) f);
            } else if (f instanceof Short) {
                body.writeShort((Short) f);
            } else if (f instanceof Integer) {
                body.writeInt((Integer) f);
            } else if (f instanceof Long) {
                body.writeLong((Long) f);
            } else if (f instanceof String) {
                body.writeUTF((String) f);
            } else if (f instanceof byte[]) {
                body.write((byte[]) f);
            } else {
                throw new IllegalArgumentException("field type " + f);
            }
        }
        byte[] data = buf.toByteArray();
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        DataOutputStream frame = new DataOutputStream(whole);
        frame.writeShort(id);
        frame.writeInt(data.length);
        frame.write(data);
        return whole.toByteArray();
    }

    /** The next request with this id not yet taken, waiting up to timeoutMs; null if none came. */
    public Request waitFor(short id, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                for (int i = 0; i < requests.size(); i++) {
                    if (requests.get(i).id == id) {
                        return requests.remove(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                requests.wait(left);
            }
        }
    }

    public void close() throws IOException {
        if (client != null) {
            client.close();
        }
        server.close();
    }

    public static Byte b(int v) {
        return Byte.valueOf((byte) v);
    }

    public static Short s(int v) {
        return Short.valueOf((short) v);
    }

    public static Integer i(int v) {
        return Integer.valueOf(v);
    }
}
