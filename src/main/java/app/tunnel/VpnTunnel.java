/*
 * Forwards loopback connections to a remote TLS endpoint. start binds the listener and then runs
 * this object on its own thread, so run finds listener set; run builds one SSLContext and hands
 * each accepted socket to carry on a new thread. carry opens the TLS socket, presents the SNI,
 * handshakes and reports to the callback. It then copies bytes both ways with two pipe calls until
 * either side closes. stop closes the listener, which makes the pending accept throw and ends run.
 */
package app.tunnel;

import android.content.Context;

import app.logging.AsyncLogger;
import app.vpn.config.ConnectionProfile;
import app.vpn.config.SessionConfig;
import app.vpn.config.TrustAllManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * The local tunnel: listens on loopback at localPort and carries each connection it accepts to the
 * remote host over TLS, presenting the SNI given. remoteIp, when not empty, is dialled instead of
 * the host name; the fifth argument is not used. A context that is a SessionConfig.Callback hears
 * whether each TLS link came up.
 */
public class VpnTunnel implements Runnable {

    public final String name;
    public final int localPort;
    public final SessionConfig config;
    public final String remoteIp;
    public ServerSocket listener;

    public VpnTunnel(String name, int localPort, String remoteHost, int remotePort, String reserved, String remoteIp, String sni, Context context) {
        this.name = name;
        this.localPort = localPort;
        this.remoteIp = remoteIp;
        SessionConfig.Callback callback = context instanceof SessionConfig.Callback ? (SessionConfig.Callback) context : null;
        this.config = new SessionConfig(new ConnectionProfile(remoteHost, remotePort, sni), callback);
    }

    public synchronized void start() throws IOException {
        // Binding throws an IOException when the port is already taken, before any thread starts.
        listener = new ServerSocket(localPort, 50, InetAddress.getLoopbackAddress());
        new Thread(this, "tunnel-" + name).start();
    }

    public synchronized void stop() {
        try {
            if (listener != null)
                listener.close();
        } catch (IOException e) {
            AsyncLogger.instance.info("VpnTunnel", "stop : " + e);
        }
    }

    @Override
    public void run() {
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new TrustAllManager(config)}, null);
            // After stop, accept throws instead of returning, and the catch below logs the
            // closure.
            while (!listener.isClosed()) {
                final Socket local = listener.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        carry(sslContext, local);
                    }
                }, "tunnel-link").start();
            }
        } catch (Exception e) {
            AsyncLogger.instance.info("VpnTunnel", name + " closed : " + e);
        }
    }

    public void carry(SSLContext sslContext, Socket local) {
        ConnectionProfile remote = config.tunnel;
        String host = remoteIp == null || remoteIp.isEmpty() ? remote.host : remoteIp;
        try (Socket client = local; SSLSocket secure = (SSLSocket) sslContext.getSocketFactory().createSocket(host, remote.port)) {
            SSLParameters parameters = secure.getSSLParameters();
            parameters.setServerNames(Collections.singletonList(new SNIHostName(remote.sni)));
            secure.setSSLParameters(parameters);
            // Handshaking here, before any copying, makes a TLS failure reach the catch and the
            // callback with false.
            secure.startHandshake();
            if (config.callback != null)
                config.callback.onResult(true);
            // Client-to-server bytes move on a second thread while this thread copies
            // server-to-client. The join waits for both, so the try block does not close the
            // sockets under a running copy.
            Thread up = new Thread(new Runnable() {
                @Override
                public void run() {
                    pipe(client, secure);
                }
            }, "tunnel-up");
            up.start();
            pipe(secure, client);
            up.join();
        } catch (Exception e) {
            AsyncLogger.instance.info("VpnTunnel", name + " link : " + e);
            // Any exception reports false, including one after the handshake such as an
            // interrupted join, so a callback can hear true and then false for one link.
            if (config.callback != null)
                config.callback.onResult(false);
        }
    }

    /** Copies from one socket to the other until either side closes, then closes both. */
    public static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
        // Closing both sockets ends the read of the opposite pipe, so both directions finish when
        // either one does.
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
        }
    }
}
