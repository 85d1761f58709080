package app.vpn.config;

/**
 * How the local tunnel carries the VPN: PSEUDO_SSL wraps each connection in TLS with the server's SNI.
 */
public enum TunnelProtocol {
    PSEUDO_SSL
}
