/*
 * Echoes each TLS client's bytes back on a thread of its own; the accepting thread ends once stop
 * closes the server socket.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the remote end of the tunnel, which cannot be had here: a TLS server on loopback,
 * with the key in the given PKCS12 file, that echoes every byte back to the VPN engine. It keeps
 * the last SNI a client asked for and counts the bytes it received.
 */
public class TunnelRemote {

    public final SSLServerSocket server;
    public final AtomicLong bytesReceived = new AtomicLong();
    public volatile String lastSni;

    public TunnelRemote(int port, File keyStore, char[] password) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    SSLSocket socket = (SSLSocket) server.accept();
                    new Thread(() -> echo(socket), "tunnel-remote-link").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "tunnel-remote");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void echo(SSLSocket socket) {
        try (Socket link = socket) {
            socket.startHandshake();
            // With several names the last one wins; a client that sends none leaves lastSni as the
            // previous client set it.
            for (SNIServerName name : ((ExtendedSSLSession) socket.getSession()).getRequestedServerNames())
                lastSni = new SNIHostName(name.getEncoded()).getAsciiName();
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytesReceived.addAndGet(n);
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            System.err.println("[tunnel remote stand-in] " + e);
        }
    }

    public void stop() throws IOException {
        server.close();
    }
}
