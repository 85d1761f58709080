package app.vpn.client.setup;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.Locale;

/**
 * Hands the VPN engine's state changes and byte counts to ConnectActivity's status receiver, as
 * intents with "_id" 1 (the status) and 4 (the traffic). Only the newest dashboard is served.
 */
public class SetupHelper implements VpnStatus.StateListener, VpnStatus.ByteCountListener {

    public static final String ACTION = "android.intent.action.MadeenaVPN.ConnectActivity";
    public static SetupHelper current;

    public final Context context;

    public SetupHelper(Context context) {
        this.context = context;
        if (current != null) {
            VpnStatus.removeStateListener(current);
            VpnStatus.removeByteCountListener(current);
        }
        current = this;
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("_id", 1);
        intent.putExtra("status", level.name());
        context.sendBroadcast(intent);
    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("_id", 4);
        intent.putExtra("download_session", humanReadable(in));
        intent.putExtra("upload_session", humanReadable(out));
        intent.putExtra("download_all", humanReadable(diffIn) + "/s");
        intent.putExtra("upload_all", humanReadable(diffOut) + "/s");
        context.sendBroadcast(intent);
    }

    /** Bytes in B, kB or MB with one decimal, e.g. 1536 gives "1.5 kB". */
    public static String humanReadable(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        if (bytes < 1024 * 1024)
            return String.format(Locale.US, "%.1f kB", bytes / 1024.0);
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }
}
