/*
 * Formats bytes as lowercase two-digit hex followed by a space, with a newline before every 20th
 * byte. Any non-empty dump therefore starts with a newline; for example, {0x01, 0xAB} gives "\n01
 * ab ".
 */
package app.vpn.config;

public class HexDumper implements Runnable {
    public static String hexDump(byte[] data, int lenb) {
        try {
            StringBuilder output = new StringBuilder();
            for (int i=0;i<lenb;i++){
                if(i%20==0)output.append("\n");
                output.append(String.format("%02x ", data[i] & 0xff));
            }
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When lenb is larger than data.length, the loop throws and this fallback text is returned
        // instead of a partial dump.
        return "failed to print hexdump";
    }

    @Override
    public void run() {
    }

}
