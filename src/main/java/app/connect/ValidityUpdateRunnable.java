/*
 * Hides the expiry spinner, marks provisioning done and fills the validity views from the session
 * store. A valid session shows its deactivation date; an expired one shows "Expired" with a zero
 * donut.
 */
package app.connect;

import android.view.View;

import com.x99.core.NewDashboard.ConnectActivity;

public class ValidityUpdateRunnable implements Runnable {
    public final ConnectActivity activity;

    @Override
    public void run() {
        this.activity.expiryProgress.setVisibility(View.GONE);
        // Set before the expiry check, so provisioning counts as finished in both branches.
        this.activity.sessionStore.setProvisioningDone(true);
        if (!activity.sessionStore.isValidityExpired()) {
            activity.refreshValidityView();
            activity.validityText.setText(activity.sessionStore.getDeactivationTime());
        } else {
            activity.validityText.setText("Expired");
            activity.donutProgress.setText("0");
            activity.timeUnitText.setText(activity.timeUnit);
            activity.donutProgress.setProgress(0.0F);
        }
    }
    public ValidityUpdateRunnable(ConnectActivity activity) {
        this.activity = activity;
    }
}
