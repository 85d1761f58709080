/*
 * Writes OpenVPN client configuration text from public fields that the setters fill. build emits
 * its lines in a fixed order and ends with the inline CA block when one is given; buildTls appends
 * two TLS lines after that. Port 1194, tcp, AES-128-CBC and verbosity 3 apply unless set.
 */
package app.ovpn;

import android.content.Context;

/**
 * Builds the OpenVPN client configuration text from the values set. A setter called twice keeps
 * the later value. build() gives the plain configuration, buildTls() the one that also asks for
 * TLS 1.2; both carry the server certificate passed in as the inline CA.
 */
public class OvpnConfigBuilder {

    public String mode = "client";
    public String proto = "tcp";
    public int port = 1194;
    public String cipher = "AES-128-CBC";
    public boolean compLzo;
    public boolean lzo;
    public int verbosity = 3;
    public String host;
    public String netmask;
    public String remoteName;

    public void setMode(String mode) { this.mode = mode; }

    public void setProto(String proto) { this.proto = proto; }

    public void setPort(int port) { this.port = port; }

    public void setCipher(String cipher) { this.cipher = cipher; }

    public void setComp_lzo(boolean compLzo) { this.compLzo = compLzo; }

    public void setLzo(boolean lzo) { this.lzo = lzo; }

    public void setVerbosity(int verbosity) { this.verbosity = verbosity; }

    public void setHost(String host) { this.host = host; }

    public void setNetmask(String netmask) { this.netmask = netmask; }

    public void setRemoteName(String remoteName) { this.remoteName = remoteName; }

    public StringBuilder build(Context context, String ca) {
        StringBuilder config = new StringBuilder();
        config.append(mode).append('\n');
        config.append("dev tun\n");
        config.append("proto ").append(proto).append('\n');
        config.append("remote ").append(host).append(' ').append(port).append('\n');
        config.append("route ").append(host).append(' ').append(netmask).append(" net_gateway\n");
        config.append("verify-x509-name ").append(remoteName).append(" name\n");
        config.append("cipher ").append(cipher).append('\n');
        // With compLzo set, lzo picks the form: true writes comp-lzo and false writes comp-lzo no.
        // With compLzo clear, neither line appears.
        if (compLzo)
            config.append("comp-lzo").append(lzo ? "\n" : " no\n");
        config.append("verb ").append(verbosity).append('\n');
        config.append("nobind\npersist-key\npersist-tun\n");
        // A null or empty CA leaves the block out; trimming keeps the closing tag on its own line
        // even when the text ends in a newline.
        if (ca != null && !ca.isEmpty())
            config.append("<ca>\n").append(ca.trim()).append("\n</ca>\n");
        return config;
    }

    public StringBuilder buildTls(Context context, String ca) {
        // The TLS lines come after the </ca> block because they are appended to the finished build
        // result.
        return build(context, ca).append("tls-client\ntls-version-min 1.2\n");
    }
}
