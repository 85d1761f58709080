package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.HashMap;

/**
 * Stand-in for the OpenVPN engine's profile store (the engine is not rebuilt here): the profiles
 * of this process, by UUID string.
 */
public class ProfileManager {

    private static ProfileManager instance;

    public final HashMap<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null)
            instance = new ProfileManager();
        return instance;
    }

    public static VpnProfile get(Context context, String profileUUID) {
        return profileUUID == null ? null : getInstance(context).profiles.get(profileUUID);
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values())
            if (profile.getName().equals(name))
                return profile;
        return null;
    }

    public void saveProfile(Context context, VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }
}
