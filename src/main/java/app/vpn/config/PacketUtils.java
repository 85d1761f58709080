package app.vpn.config;

import android.util.Log;

import app.logging.Logger;

public class PacketUtils {

    public static int clientId = 0;

    public static void parseResponse(byte[] buffer) {
        int i = 0;
        int msgType = ((buffer[i++] & 0xff) << 8) | (buffer[i++] & 0xff);
        int msgSize = ((buffer[i++] & 0xff) << 8) | (buffer[i++] & 0xff);
        switch (msgType) {
            case 0x01:
            case 0x02:
                break;
            case 0x04:
                while (i < msgSize) {
                    int attribType = ((buffer[i++] & 0xff) << 8) | (buffer[i++] & 0xff);
                    int attribLen = ((buffer[i++] & 0xff) << 8) | (buffer[i++] & 0xff);
                    int valueOffset = i;
                    // the next attribute starts right after this attribute's value
                    i += attribLen;
                    switch (attribType) {
                        case 0x01:
                            PacketUtils.clientId = ((buffer[valueOffset] & 0xff) << 8) | (buffer[valueOffset + 1] & 0xff);
                            Logger.INSTANCE.log("[SETTINGS UPDATE] : Success");
                            Logger.INSTANCE.log("[CLIENT_ID] : " + PacketUtils.clientId);
                            break;
                        default:
                            Logger.INSTANCE.log("Wrong Attribute Type");
                            break;
                    }
                }
                break;
            case 0x05:
                Logger.INSTANCE.log("[SETTINGS UPDATE] : Failed");
                break;
            default:
                Logger.INSTANCE.log("Wrong Response");
                break;
        }
    }

    public static byte[] addProxyHeader(byte[] packet, String ip, int port, int isFirstPacket, int action) {
        byte[] data = null;
        try {
            Logger.INSTANCE.log("Stuffing SIP Proxy Header");
            Logger.INSTANCE.log("Original Length : "+packet.length);
            Logger.INSTANCE.log("IsFirstPacket : " + (boolean) true);
            data = new byte[packet.length + 8];
            int i = 0;
            String[] ipbytes = ip.split("\\.");
            for (String ipbyte : ipbytes) {
                data[i++] = (byte)Integer.parseInt(ipbyte);
            }
            data[i++] = (byte)((port >> 8) & 0xFF);
            data[i++] = (byte)(port & 0xFF);
            data[i++] = (byte)(isFirstPacket & 0xFF);
            data[i++] = (byte)(action & 0xFF);

            Logger.INSTANCE.log("Value of i : " +i);
            if (action == 3)
                Logger.INSTANCE.logWithTag("ng","ACTION_FORWARD");

            System.arraycopy(packet, 0, data, i, packet.length);

            Logger.INSTANCE.log("Length of data copied: " + packet.length+" bytes");

            Logger.INSTANCE.log("Final Length : "+data.length);
        } catch (Exception e) {
            Logger.INSTANCE.log("Add Header Exception:" + Log.getStackTraceString(e));
            data = null;
        }

        return data;
    }
}
