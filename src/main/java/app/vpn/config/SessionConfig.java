/*
 * Holds a connection profile, a boolean result callback and a byte buffer. Creating one resets the
 * shared PacketUtils.clientId to 0, so an id parsed in an earlier session is not carried over.
 */
package app.vpn.config;

public class SessionConfig {
    public ConnectionProfile tunnel;
    public Callback callback;
    public byte[] buffer;

    public SessionConfig(ConnectionProfile t, Callback callback) {
        PacketUtils.clientId = 0;
        this.tunnel = t;
        this.callback = callback;
    }

    public interface Callback {
        public void onResult(boolean result);
    }

}
