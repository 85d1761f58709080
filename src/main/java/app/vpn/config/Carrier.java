package app.vpn.config;

/**
 * The carrier a server's protocol number stands for: 0 direct, 1 du, 2 Etisalat.
 */
public enum Carrier {
    DIRECT,
    DU,
    ETISALAT
}
