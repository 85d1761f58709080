/*
 * Reads and builds small big-endian binary messages. parseResponse reads a 2-byte type and a
 * 2-byte size, then for type 0x04 walks type-length-value attributes and stores attribute 0x01 in
 * the static clientId, which SessionConfig resets to 0. addProxyHeader returns a copy of a packet
 * with an 8-byte header in front: address, port, first-packet flag and action.
 */
package app.vpn.config;

import android.util.Log;

import app.logging.AsyncLogger;

public class PacketUtils {

    /**
     * This value is shared through a static field: parseResponse writes it and each new
     * SessionConfig resets it to 0.
     */
    public static int clientId = 0;

    public static void parseResponse(byte[] buffer) {
        int i = 0;
        int msgType = ((buffer[i++] & 0xff) << 8) | (buffer[i++] & 0xff);
        // msgSize is treated as the end offset of the whole message, counting the 4-byte header,
        // so attribute parsing stops once i reaches it.
        int msgSize = ((buffer[i++] & 0xff) << 8) | (buffer[i++] & 0xff);
        switch (msgType) {
            // Types 0x01 and 0x02 are accepted but nothing in them is read.
            case 0x01:
            case 0x02:
                break;
            case 0x04:
                // Example: the bytes 00 04 00 0A 00 01 00 02 00 07 give msgSize 10 and one
                // attribute of type 1 with length 2, so clientId becomes 7; i is then 10 and the
                // loop ends.
                while (i < msgSize) {
                    int attribType = ((buffer[i++] & 0xff) << 8) | (buffer[i++] & 0xff);
                    int attribLen = ((buffer[i++] & 0xff) << 8) | (buffer[i++] & 0xff);
                    int valueOffset = i;
                    // the next attribute starts right after this attribute's value
                    i += attribLen;
                    switch (attribType) {
                        case 0x01:
                            // Only the first two value bytes are read, whatever attribLen says.
                            PacketUtils.clientId = ((buffer[valueOffset] & 0xff) << 8) | (buffer[valueOffset + 1] & 0xff);
                            AsyncLogger.instance.info("[SETTINGS UPDATE] : Success");
                            AsyncLogger.instance.info("[CLIENT_ID] : " + PacketUtils.clientId);
                            break;
                        default:
                            AsyncLogger.instance.info("Wrong Attribute Type");
                            break;
                    }
                }
                break;
            case 0x05:
                AsyncLogger.instance.info("[SETTINGS UPDATE] : Failed");
                break;
            default:
                AsyncLogger.instance.info("Wrong Response");
                break;
        }
    }

    public static byte[] addProxyHeader(byte[] packet, String ip, int port, int isFirstPacket, int action) {
        byte[] data = null;
        try {
            AsyncLogger.instance.info("Stuffing SIP Proxy Header");
            AsyncLogger.instance.info("Original Length : "+packet.length);
            AsyncLogger.instance.info("IsFirstPacket : " + true);
            // The eight header bytes are four from the dotted address, two for the port in
            // big-endian order (for example 5060 becomes 0x13 0xC4) and one each for the flag and
            // the action.
            data = new byte[packet.length + 8];
            int i = 0;
            String[] ipbytes = ip.split("\\.");
            for (String ipbyte : ipbytes) {
                // Each part is parsed as a decimal number and cut down to one byte. A non-numeric
                // part or more than four parts throws, and the method then returns null.
                data[i++] = (byte)Integer.parseInt(ipbyte);
            }
            data[i++] = (byte)((port >> 8) & 0xFF);
            data[i++] = (byte)(port & 0xFF);
            data[i++] = (byte)(isFirstPacket & 0xFF);
            data[i++] = (byte)(action & 0xFF);

            AsyncLogger.instance.info("Value of i : " +i);
            if (action == 3)
                AsyncLogger.instance.info("ng","ACTION_FORWARD");

            System.arraycopy(packet, 0, data, i, packet.length);

            AsyncLogger.instance.info("Length of data copied: " + packet.length+" bytes");

            AsyncLogger.instance.info("Final Length : "+data.length);
        } catch (Exception e) {
            // Any exception is logged and turned into a null result, so callers get null rather
            // than an exception.
            AsyncLogger.instance.info("Add Header Exception:" + Log.getStackTraceString(e));
            data = null;
        }

        return data;
    }
}
