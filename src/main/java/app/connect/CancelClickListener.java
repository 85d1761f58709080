/*
 * Dialog button listener that only cancels the dialog it belongs to; the activity passed in is not
 * kept.
 */
package app.connect;

import android.content.DialogInterface;

import com.x99.core.NewDashboard.ConnectActivity;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(ConnectActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
