package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;

/**
 * Stand-in for the OpenVPN engine's service (the engine is not rebuilt here). A start with a
 * profile's UUID runs one session for it; binding gives the service itself, whose management
 * stops the session.
 */
public class OpenVPNService extends Service {

    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private OpenVpnManagementThread management;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null)
            return START_NOT_STICKY;
        if (management != null)
            management.stopVPN(true);
        management = new OpenVpnManagementThread(profile);
        management.start();
        return START_NOT_STICKY;
    }

    public OpenVpnManagementThread getManagement() {
        return management;
    }

    @Override
    public void onDestroy() {
        if (management != null)
            management.stopVPN(false);
        super.onDestroy();
    }
}
