/*
 * Dialog button listener that ends the session: an attempt still connected or connecting is
 * cancelled first, then the activity logs out.
 */
package app.connect;

import android.content.DialogInterface;

import com.x99.core.NewDashboard.ConnectActivity;

public class DisconnectClickListener implements DialogInterface.OnClickListener {
    public final ConnectActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other connection state skips the cancellation, so logout runs on its own.
        if (activity.sessionStore.getConnectionState() == ConnectActivity.ConnectionState.CONNECTED ||
                activity.sessionStore.getConnectionState() == ConnectActivity.ConnectionState.CONNECTING) {
            activity.cancelConnectionAttempt();
        }
        activity.logout();
    }

    public DisconnectClickListener(ConnectActivity activity) {
        this.activity = activity;
    }
}
