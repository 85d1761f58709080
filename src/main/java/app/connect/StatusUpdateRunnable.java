/*
 * Maps the VPN library's last state name to a progress percentage on the activity, moves the
 * progress bar toward it, updates the status label and hands over to the activity once connected.
 * It reads the static VpnStatus.mLaststate; the status passed to the constructor is only logged.
 * Because it changes views, it must run on the UI thread.
 */
package app.connect;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.x99.core.NewDashboard.ConnectActivity;

import app.logging.AsyncLogger;
import de.blinkt.openvpn.core.VpnStatus;

public class StatusUpdateRunnable implements Runnable {
    public final ConnectActivity activity;
    public final VpnStatus.ConnectionStatus vpnStatus;


    @Override
    public void run() {
        AsyncLogger.instance.info("CheckStatus", "Status ===" + vpnStatus);
        AsyncLogger.instance.info("CheckStatus", "vpn current state ===" + VpnStatus.mLaststate);
        // Known states set fixed steps of 15 from 0 up to 90, and CONNECTED sets 100. RECONNECTING
        // and any unknown state leave the previous value unchanged, so the bar stays where it was.
        if (VpnStatus.mLaststate.equalsIgnoreCase("CONNECTING")) {
            this.activity.connectProgress = 0;
        } else if (VpnStatus.mLaststate.equalsIgnoreCase("TCP_CONNECT")) {
            this.activity.connectProgress = 15;
        } else if (VpnStatus.mLaststate.equalsIgnoreCase("WAIT")) {
            this.activity.connectProgress = 30;
        } else if (VpnStatus.mLaststate.equalsIgnoreCase("AUTH")) {
            this.activity.connectProgress = 45;
        } else if (VpnStatus.mLaststate.equalsIgnoreCase("GET_CONFIG")) {
            this.activity.connectProgress = 60;
        } else if (VpnStatus.mLaststate.equalsIgnoreCase("ASSIGN_IP")) {
            this.activity.connectProgress = 75;
        } else if (VpnStatus.mLaststate.equalsIgnoreCase("ADD_ROUTES")) {
            this.activity.connectProgress = 90;
        } else if (VpnStatus.mLaststate.equalsIgnoreCase("CONNECTED")) {
            this.activity.connectProgress = 100;
        } else if (VpnStatus.mLaststate.equalsIgnoreCase("RECONNECTING")) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A value of 100 skips the bar update, so the bar keeps its last value, for example 90
            // from ADD_ROUTES.
            if (this.activity.connectProgress != 100) {
                // Animates the bar's progress property from its current value to the target over
                // 700 ms, slowing toward the end; e.g. AUTH moves it to 45.
                ObjectAnimator progressAnimator = ObjectAnimator.ofInt(this.activity.connectionProgress, "progress", this.activity.connectProgress);
                progressAnimator.setDuration(700);
                progressAnimator.setInterpolator(new DecelerateInterpolator());
                progressAnimator.start();
            }

        } else {
            // Older platforms set the value directly, with the same rule that 100 is not written.
            if (this.activity.connectProgress != 100)
                this.activity.connectionProgress.setProgress(this.activity.connectProgress);
        }
        if (this.activity.connectingText != null) {
            this.activity.connectingText.setText("Acme Link " + VpnStatus.mLaststate + "...");
        }
        AsyncLogger.instance.info("ConnectActivity", "Vpn status===" + VpnStatus.mLaststate);
        // Uses the same case-insensitive match as the mapping above, so every run that sees
        // CONNECTED calls onConnected again.
        if (VpnStatus.mLaststate.equalsIgnoreCase("CONNECTED")) {
            AsyncLogger.instance.info("ConnectActivity", "Changing to connected from status");
            this.activity.onConnected(this.activity.connectingUserName);
        }
    }
    public StatusUpdateRunnable(ConnectActivity activity, VpnStatus.ConnectionStatus vpnStatus) {
        this.activity = activity;
        this.vpnStatus = vpnStatus;
    }
}
