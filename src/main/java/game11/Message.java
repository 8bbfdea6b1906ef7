package game11;

import java.io.DataInputStream;
import java.io.IOException;

/** The message texts of data type 97: a count, then that many texts. */
public class Message {

    public static String[] texts = new String[0];

    public static void load(DataInputStream in) throws IOException {
        int n = in.readShort();
        texts = new String[n];
        for (int i = 0; i < n; i++) {
            texts[i] = in.readUTF();
        }
    }
}
