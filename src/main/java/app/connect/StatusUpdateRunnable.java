package app.connect;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.x99.core.NewDashboard.ConnectActivity;

import app.logging.AsyncLogger;
import vpn.core.VpnManager;

public class StatusUpdateRunnable implements Runnable {
    public final ConnectActivity activity;
    public final VpnManager.Level vpnStatus;


    @Override
    public void run() {
        AsyncLogger.instance.info("CheckStatus", "Status ===" + vpnStatus);
        AsyncLogger.instance.info("CheckStatus", "vpn current state ===" + VpnManager.currentState);
        if (VpnManager.currentState.equalsIgnoreCase("CONNECTING")) {
            this.activity.connectProgress = 0;
        } else if (VpnManager.currentState.equalsIgnoreCase("TCP_CONNECT")) {
            this.activity.connectProgress = 15;
        } else if (VpnManager.currentState.equalsIgnoreCase("WAIT")) {
            this.activity.connectProgress = 30;
        } else if (VpnManager.currentState.equalsIgnoreCase("AUTH")) {
            this.activity.connectProgress = 45;
        } else if (VpnManager.currentState.equalsIgnoreCase("GET_CONFIG")) {
            this.activity.connectProgress = 60;
        } else if (VpnManager.currentState.equalsIgnoreCase("ASSIGN_IP")) {
            this.activity.connectProgress = 75;
        } else if (VpnManager.currentState.equalsIgnoreCase("ADD_ROUTES")) {
            this.activity.connectProgress = 90;
        } else if (VpnManager.currentState.equalsIgnoreCase("CONNECTED")) {
            this.activity.connectProgress = 100;
        } else if (VpnManager.currentState.equalsIgnoreCase("RECONNECTING")) {
        }
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            if (this.activity.connectProgress != 100) {
                ObjectAnimator progressAnimator = ObjectAnimator.ofInt(this.activity.connectionProgress, "progress", this.activity.connectProgress);
                progressAnimator.setDuration(700);
                progressAnimator.setInterpolator(new DecelerateInterpolator());
                progressAnimator.start();
            }

        } else {
            if (this.activity.connectProgress != 100)
                this.activity.connectionProgress.setProgress(this.activity.connectProgress);
        }
        if (this.activity.connectingText != null) {
            this.activity.connectingText.setText("Acme Link " + VpnManager.currentState + "...");
        }
        AsyncLogger.instance.info("ConnectActivity", "Vpn status===" + VpnManager.currentState);
        if (VpnManager.currentState.equalsIgnoreCase("CONNECTED")) {
            AsyncLogger.instance.info("ConnectActivity", "Changing to connected from status");
            this.activity.onConnected(this.activity.connectingServer);
        }
    }
    public StatusUpdateRunnable(ConnectActivity activity, VpnManager.Level vpnStatus) {
        this.activity = activity;
        this.vpnStatus = vpnStatus;
    }
}
