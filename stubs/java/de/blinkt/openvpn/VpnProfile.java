package de.blinkt.openvpn;

import java.util.UUID;

/**
 * Stand-in for the OpenVPN engine's profile (the engine is not rebuilt here): the values that
 * ConfigParser reads from a configuration, and the credentials the launcher asks for.
 */
public class VpnProfile {

    public String mName = "converted Profile";
    public String mServerName = "";
    public int mServerPort = 1194;
    public boolean mUseUdp;
    public String mCipher = "";
    public String mCaFilename = "";
    public boolean mAuthUserPass;
    public String mUsername = "";
    public String mPassword = "";
    public String mTransientPW;
    public String mTransientPCKS12PW;
    private final UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    public String getName() {
        return mName;
    }

    /** True when the configuration asks for a user name and password and none is at hand. */
    public boolean needUserPWInput() {
        return mAuthUserPass && (mPassword == null || mPassword.isEmpty()) && mTransientPW == null;
    }
}
