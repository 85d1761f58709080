package app.vpn.tunnel;

/**
 * Holds the marker that screens which talk to the account servers carry.
 */
public class SslHelper {

    /** Declared by the screens that reach the account servers; it has no methods. */
    public interface Marker {
    }
}
