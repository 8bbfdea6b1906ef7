/*
 * GameServerStub: a stand-in for the game server, which is not part of this project.
 *
 * It is NOT the game's server: it only speaks the client's framing and sends what a script says.
 * Run it with the single-file launcher (Java 11 or later), from the repository root:
 *
 *     java stubs/GameServerStub.java <port> <script> [path/to/CommandIds.java]
 *
 * It listens on 127.0.0.1:<port>, accepts one client at a time and plays the script to it.
 * A frame is [short command id][int payload length][payload], both ways. The command names and
 * ids, and the fields of the client's requests, are read from game11's CommandIds.java (default
 * src/main/java/game11/CommandIds.java), so the ids are defined once.
 *
 * Script lines (one message a line, '#' starts a comment):
 *     send NAME field...   send one message; fields are b:1 (byte) s:5 (short) i:100 (int)
 *                          l:7 (long) u:text (UTF; u:"text with spaces") x:0a0b (raw bytes)
 *                          z:2 (z:N writes N zero bytes)
 *     wait NAME            wait until the client sends request NAME
 *     sleep MS             pause
 *     include FILE         the lines of another script (path relative to this one)
 * Every request the client sends is printed as: <- NAME(id) fields.
 */
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class GameServerStub {

    static final Map<String, Short> ids = new HashMap<>();
    static final Map<Short, String> names = new HashMap<>();
    static final Map<Short, String> formats = new HashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/GameServerStub.java <port> <script> [CommandIds.java]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        List<String> script = readScript(Paths.get(args[1]));
        loadIds(args.length > 2 ? args[2] : "src/main/java/game11/CommandIds.java");
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("stand-in game server on 127.0.0.1:" + port + ", script " + args[1]);
            while (true) {
                Socket client = server.accept();
                System.out.println("client connected");
                serve(client, script);
            }
        }
    }

    static List<String> readScript(Path path) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(path)) {
            List<String> words = split(line);
            if (words.size() == 2 && words.get(0).equals("include")) {
                lines.addAll(readScript(path.resolveSibling(words.get(1))));
            } else {
                lines.add(line);
            }
        }
        return lines;
    }

    static void loadIds(String path) throws IOException {
        Pattern p = Pattern.compile("short\\s+(\\w+)\\s*=\\s*(\\d+);(?:\\s*//\\s*(\\S+))?");
        for (String line : Files.readAllLines(Paths.get(path))) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                short id = Short.parseShort(m.group(2));
                ids.put(m.group(1), id);
                names.put(id, m.group(1));
                if (id >= 200 && m.group(3) != null) {
                    formats.put(id, m.group(3));
                }
            }
        }
    }

    static void serve(Socket client, List<String> script) {
        final LinkedList<Short> received = new LinkedList<>();
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        short id = in.readShort();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        System.out.println("<- " + names.getOrDefault(id, "?") + "(" + id + ") " + describe(id, data));
                        synchronized (received) {
                            received.add(id);
                            received.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    System.out.println("client closed");
                    synchronized (received) {
                        received.add((short) -1);
                        received.notifyAll();
                    }
                }
            });
            reader.start();
            int lineNo = 0;
            for (String raw : script) {
                lineNo++;
                List<String> words = split(raw);
                if (words.isEmpty()) {
                    continue;
                }
                String cmd = words.get(0);
                if (cmd.equals("send")) {
                    short id = id(words.get(1), lineNo);
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    DataOutputStream body = new DataOutputStream(buf);
                    for (String f : words.subList(2, words.size())) {
                        field(body, f, lineNo);
                    }
                    byte[] data = buf.toByteArray();
                    out.writeShort(id);
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                    System.out.println("-> " + words.get(1) + "(" + id + ") " + data.length + " bytes");
                } else if (cmd.equals("wait")) {
                    short id = id(words.get(1), lineNo);
                    System.out.println(".. waiting for " + words.get(1));
                    synchronized (received) {
                        while (true) {
                            if (received.remove((Short) id)) {
                                break;
                            }
                            if (received.contains((short) -1)) {
                                return;
                            }
                            received.wait();
                        }
                    }
                } else if (cmd.equals("sleep")) {
                    Thread.sleep(Long.parseLong(words.get(1)));
                } else {
                    throw new IllegalArgumentException("line " + lineNo + ": unknown command " + cmd);
                }
            }
            System.out.println("script done; printing requests until the client closes");
            reader.join();
        } catch (Exception e) {
            System.out.println("stand-in: " + e.getMessage());
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }

    static short id(String name, int lineNo) {
        Short id = ids.get(name);
        if (id == null) {
            if (name.matches("\\d+")) {
                return Short.parseShort(name);
            }
            throw new IllegalArgumentException("line " + lineNo + ": unknown command name " + name);
        }
        return id;
    }

    static void field(DataOutputStream o, String f, int lineNo) throws IOException {
        int colon = f.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("line " + lineNo + ": field without type: " + f);
        }
        String t = f.substring(0, colon);
        String v = f.substring(colon + 1);
        switch (t) {
            case "b": o.writeByte(Integer.parseInt(v)); break;
            case "s": o.writeShort(Integer.parseInt(v)); break;
            case "i": o.writeInt(Integer.parseInt(v)); break;
            case "l": o.writeLong(Long.parseLong(v)); break;
            case "u": o.writeUTF(v); break;
            case "z": o.write(new byte[Integer.parseInt(v)]); break;
            case "x":
                for (int i = 0; i + 1 < v.length(); i += 2) {
                    o.writeByte(Integer.parseInt(v.substring(i, i + 2), 16));
                }
                break;
            default: throw new IllegalArgumentException("line " + lineNo + ": unknown field type " + t);
        }
    }

    /** Words of a script line; u:"..." keeps its spaces; '#' ends the line. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder w = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '#') {
                break;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (w.length() > 0) {
                    words.add(w.toString());
                    w.setLength(0);
                }
            } else {
                w.append(c);
            }
        }
        if (w.length() > 0) {
            words.add(w.toString());
        }
        return words;
    }

    /** The request's fields by the first form in CommandIds that reads the payload exactly. */
    static String describe(short id, byte[] data) {
        String format = formats.get(id);
        if (format != null) {
            for (String form : format.split("\\|")) {
                String s = tryForm(form, data);
                if (s != null) {
                    return s;
                }
            }
        }
        StringBuilder hex = new StringBuilder("x:");
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String tryForm(String form, byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < form.length(); i++) {
                char c = form.charAt(i);
                if (c == '-') {
                    continue;
                }
                if (c == '[') {
                    int n = in.readShort() & 0xffff;
                    s.append("[");
                    for (int k = 0; k < n; k++) {
                        s.append(k == 0 ? "" : " ").append(in.readShort());
                    }
                    s.append("] ");
                    i += 2;
                    continue;
                }
                switch (c) {
                    case 'b': s.append("b:").append(in.readByte()); break;
                    case 's': s.append("s:").append(in.readShort()); break;
                    case 'i': s.append("i:").append(in.readInt()); break;
                    case 'l': s.append("l:").append(in.readLong()); break;
                    case 'u': s.append("u:\"").append(in.readUTF()).append('"'); break;
                    case '*':
                        s.append("x:");
                        int r;
                        while ((r = in.read()) >= 0) {
                            s.append(String.format("%02x", r));
                        }
                        break;
                    default: return null;
                }
                s.append(' ');
            }
            return in.available() == 0 ? s.toString().trim() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
