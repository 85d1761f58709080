package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Stand-in for the OpenVPN engine's session (the engine is not rebuilt here; it drives no device).
 * It connects to the profile's remote over TCP, walks the states CONNECTING ... CONNECTED through
 * VpnStatus as the handshake bytes come back, then sends a keep-alive packet each second and
 * counts the bytes both ways. stopVPN ends it with the state NOPROCESS.
 */
public class OpenVpnManagementThread extends Thread {

    public static final int PACKET_SIZE = 64;
    public static final int INTERVAL_MS = 1000;

    private final VpnProfile profile;
    private volatile Socket socket;
    private volatile boolean stopped;
    private long bytesIn, bytesOut;

    public OpenVpnManagementThread(VpnProfile profile) {
        super("openvpn-" + profile.getName());
        this.profile = profile;
    }

    @Override
    public void run() {
        try {
            state("CONNECTING", VpnStatus.ConnectionStatus.LEVEL_START);
            socket = new Socket();
            socket.connect(new InetSocketAddress(profile.mServerName, profile.mServerPort), 10000);
            state("TCP_CONNECT", VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            state("WAIT", VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            exchange(in, out);
            for (String step : new String[]{"AUTH", "GET_CONFIG", "ASSIGN_IP", "ADD_ROUTES"}) {
                state(step, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
                exchange(in, out);
            }
            state("CONNECTED", VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
            while (!stopped) {
                Thread.sleep(INTERVAL_MS);
                exchange(in, out);
                VpnStatus.updateByteCount(bytesIn, bytesOut);
            }
        } catch (IOException | InterruptedException e) {
            if (!stopped)
                VpnStatus.updateStateString("NOPROCESS", e.toString(), 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    /** Sends one packet and waits until the remote has sent as many bytes back. */
    private void exchange(InputStream in, OutputStream out) throws IOException {
        byte[] packet = new byte[PACKET_SIZE];
        Arrays.fill(packet, (byte) bytesOut);
        out.write(packet);
        out.flush();
        bytesOut += packet.length;
        int read = 0;
        while (read < packet.length) {
            int n = in.read(packet, read, packet.length - read);
            if (n < 0)
                throw new IOException("remote closed");
            read += n;
        }
        bytesIn += read;
    }

    /** Reports a state, unless the session was stopped: then nothing follows NOPROCESS. */
    private synchronized void state(String state, VpnStatus.ConnectionStatus level) throws IOException {
        if (stopped)
            throw new IOException("stopped");
        VpnStatus.updateStateString(state, "", 0, level);
    }

    public synchronized boolean stopVPN(boolean replaceConnection) {
        stopped = true;
        interrupt();
        try {
            if (socket != null)
                socket.close();
        } catch (IOException ignored) {
        }
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }
}
