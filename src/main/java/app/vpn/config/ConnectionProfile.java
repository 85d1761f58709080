package app.vpn.config;

/**
 * The remote end of a tunnel: the host and port it connects to and the SNI it presents.
 */
public class ConnectionProfile {
    public final String host;
    public final int port;
    public final String sni;

    public ConnectionProfile(String host, int port, String sni) {
        this.host = host;
        this.port = port;
        this.sni = sni;
    }
}
