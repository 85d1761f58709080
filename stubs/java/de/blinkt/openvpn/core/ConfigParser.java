/*
 * Unlike the OpenVPN engine's parser, which keeps every line of a repeated option and honours
 * quoted arguments, this stub keeps only the last line of each option and splits arguments on
 * whitespace alone.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the OpenVPN engine's configuration parser (the engine is not rebuilt here). It
 * reads OpenVPN configuration text: one option with its arguments a line, "#" and ";" comments, and
 * inline blocks such as {@code <ca>...</ca>}; convertProfile turns it into a VpnProfile.
 */
public class ConfigParser {

    public final HashMap<String, List<String>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                continue;
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder inline = new StringBuilder();
                String content;
                while ((content = lines.readLine()) != null && !content.trim().equals("</" + tag + ">"))
                    inline.append(content).append('\n');
                if (content == null)
                    throw new IOException("missing </" + tag + ">");
                options.put(tag, Arrays.asList(tag, inline.toString()));
                continue;
            }
            List<String> args = new ArrayList<>(Arrays.asList(line.split("\\s+")));
            options.put(args.get(0), args);
        }
    }

    public VpnProfile convertProfile() throws IOException {
        List<String> remote = options.get("remote");
        if (!options.containsKey("client") || remote == null || remote.size() < 2)
            throw new IOException("not a client configuration with a remote");
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(1);
        if (remote.size() > 2)
            profile.mServerPort = Integer.parseInt(remote.get(2));
        List<String> proto = options.get("proto");
        profile.mUseUdp = proto != null && proto.size() > 1 && proto.get(1).startsWith("udp");
        List<String> cipher = options.get("cipher");
        if (cipher != null && cipher.size() > 1)
            profile.mCipher = cipher.get(1);
        List<String> ca = options.get("ca");
        if (ca != null && ca.size() > 1)
            profile.mCaFilename = ca.get(1);
        profile.mAuthUserPass = options.containsKey("auth-user-pass");
        return profile;
    }
}
