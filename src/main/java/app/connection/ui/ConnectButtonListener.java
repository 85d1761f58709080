/*
 * Drives the server list's single connect/cancel button by reading its current label. On "Connect"
 * it checks the stored account state and starts a connection to the checked server; on "Cancel" it
 * resets the progress views and asks the host activity to stop the attempt. It reads and writes
 * the ServerListFragment's public views, server list, adapter and preferences directly, so the
 * fragment's view must exist before a click arrives.
 */
package app.connection.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.x99.core.NewDashboard.ConnectActivity;
import com.x99.core.R;

public class ConnectButtonListener implements View.OnClickListener {
    private final ServerListFragment fragment;

    public ConnectButtonListener(ServerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Button button = (Button) v;
        // The label is compared ignoring case, so the text set elsewhere decides the branch; any
        // other label makes the click do nothing.
        if (button.getText().toString().equalsIgnoreCase("Connect")) {
            if(!this.fragment.preferences.isValidityExpired()&&!fragment.preferences.isInvalidPassword()) {
                Log.d(this.fragment.tag, "onClick: " + this.fragment.preferences.isValidityExpired());
                fragment.progressLayout.setVisibility(View.VISIBLE);
                fragment.connectButton.setText("Cancel");
                // The server comes from the adapter's checked position, the one
                // SelectItemClickListener marks true.
                String serverDetail = String.valueOf(fragment.servers.get(fragment.adapter.findCheckedPosition()));
                Log.d("ServerListFragment", "Server Detail" + serverDetail + "Name ==" + fragment.servers.get(fragment.adapter.findCheckedPosition()).name);
                fragment.startConnection(fragment.servers.get(fragment.adapter.findCheckedPosition()));
            }
            else {
                // Expiry is tested first, so an expired account shows the validity message even
                // when the password is also flagged.
                String message =this.fragment.preferences.isValidityExpired() ? "Your validity expired":this.fragment.preferences.isInvalidPassword()?"Password has changed,please logout and login again with changed password":"Reattempt exceeded specified number";
                Toast.makeText(this.fragment.getActivity(), message, Toast.LENGTH_LONG).show();
            }
        } else if (button.getText().toString().equalsIgnoreCase("Cancel")) {

            this.fragment.connectButton.setEnabled(false);
            this.fragment.connectButton.setAlpha(0.2f);
            this.fragment.progress = 0;
            this.fragment.connectText.setText("Disconnecting ,please wait...");
            this.fragment.connectText.setTextColor(this.fragment.getResources().getColor(R.color.red));
            this.fragment.connectProgress.setProgress(this.fragment.progress);
            // The button comes back after a short delay; the host activity's cancel stops the
            // connection. The host must be a ConnectActivity.
            this.fragment.scheduleProgressReset();
            ((ConnectActivity)this.fragment.getActivity()).cancelConnectionAttempt();
            // The next click reaches the connect branch only if this string reads "Connect",
            // ignoring case.
            this.fragment.connectButton.setText(this.fragment.getString(R.string.connect));
            this.fragment.connectText.setText("");
            this.fragment.progressLayout.setVisibility(View.INVISIBLE);
        }
    }
}
