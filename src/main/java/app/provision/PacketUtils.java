/*
 * Builds and reads big-endian type-length-value packets: a 4-byte header of 16-bit message type
 * and 16-bit total length, then attributes with 16-bit type and length. writeHeader must run first
 * to set the length to 4; appendAttribute writes at the stored length and advances it.
 */
package app.provision;

import java.nio.charset.Charset;

public class PacketUtils {
    public static int appendAttribute(int type, byte[] val, byte[] data) {

        // The stored length is the write position; e.g. a 13-byte value at length 4 moves it to
        // 21.
        int i = readUnsignedShort(data, 2);

        data[i++] = (byte) ((type >> 8) & 0xFF);
        data[i++] = (byte) (type & 0xFF);
        data[i++] = (byte) ((val.length >> 8) & 0xFF);
        data[i++] = (byte) (val.length & 0xFF);
        for (int j = 0; j < val.length; j++) {
            data[i + j] = val[j];
        }

        i += val.length;
        data[2] = (byte) ((i >> 8) & 0xFF);
        data[3] = (byte) (i & 0xFF);

        return i;
    }

    private static final Charset ASCII = Charset.forName("ISO-8859-1");


    public static int writeHeader(byte[] bytes, int msgType) {
        bytes[0] = (byte) ((msgType >> 8) & 0xFF);
        bytes[1] = (byte) (msgType & 0xFF);
        bytes[2] = 0;
        bytes[3] = 4;
        return 4;
    }

    /**
     * XORs the first length bytes in place with the low byte of length, then returns a copy of
     * them; e.g. length 300 uses 44. Null data or a length of zero or less gives null.
     */
    public static byte[] xorBytes(byte[] data, int length) {
        if (data != null && length > 0) {
            try {
                for (int i = 0; i < length; i++) {
                    data[i] = (byte) (data[i] ^ length);
                }
                byte[] pkt = new byte[length];
                System.arraycopy(data, 0, pkt, 0, length);
                return pkt;
            } catch (Exception ex) {

            }
        }
        return null;
    }


    public static int readUnsignedShort(byte[] buf, int idx) {
        return ((buf[idx + 0] & 0xFF) << 8) | (buf[idx + 1] & 0xFF);
    }
}
