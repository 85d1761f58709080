/*
 * Builds messages in the same layout that parseResponse reads. writeHeader must run first on the
 * buffer: it writes the 2-byte type and a length of 4. Each buildMessage call then appends a
 * 6-byte attribute at the offset stored in bytes 2–3 and writes the new end back there.
 */
package app.vpn.config;

public class PacketWriter {

    public int readUint16(byte[] buffer, int offset) {
        return ((buffer[offset++] & 0xff) << 8) | (buffer[offset++] & 0xff);
    }

    public int writeHeader(byte[] buffer, int type) {
        int i = 0;
        buffer[i++] = (byte)((type >> 8) & 0xFF);
        buffer[i++] = (byte)((type) & 0xFF);
        buffer[i++] = 0x00;
        buffer[i++] = 0x04;
        return i;
    }

    /**
     * Example: after writeHeader the stored length is 4; buildMessage(1, 7, buf) writes bytes 4–9
     * and sets the length to 10.
     */
    public int buildMessage(int type, int value, byte[] buffer) {
        int i = readUint16(buffer, 2);
        buffer[i++] = (byte)((type >> 8) & 0xFF);
        buffer[i++] = (byte)((type) & 0xFF);
        buffer[i++] = 0x00;
        buffer[i++] = 0x02;
        buffer[i++] = (byte)((value >> 8) & 0xFF);
        buffer[i++] = (byte)((value) & 0xFF);
        // update payload length
        buffer[2] = (byte)((i >> 8) & 0xFF);
        buffer[3] = (byte)((i) & 0xFF);
        return i;
    }
}
