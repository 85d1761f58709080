package app.connection.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.x99.core.NewDashboard.ConnectActivity;
import com.x99.core.R;

/**
 * The button's current label selects the action, compared without regard to case. Only "Connect"
 * and "Cancel" do anything.
 */
public class ConnectButtonListener implements View.OnClickListener {
    private final ServerListFragment fragment;

    public ConnectButtonListener(ServerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Button button = (Button) v;
        if (button.getText().toString().equalsIgnoreCase("Connect")) {
            // Connecting requires both an unexpired validity and a password that is still
            // accepted. Otherwise a toast names the first check that failed.
            if(!this.fragment.vpnPreferences.isValidityExpired()&&!fragment.vpnPreferences.isInvalidPassword()) {
                Log.d(this.fragment.TAG, "onClick: " + this.fragment.vpnPreferences.isValidityExpired());
                fragment.progressLayout.setVisibility(View.VISIBLE);
                fragment.actionButton.setText("Cancel");
                // The selected index must be a valid position in servers, or the lookup throws.
                String serverDetail = String.valueOf(fragment.servers.get(fragment.selection.getSelectedIndex()));
                Log.d("ServerListFragment", "Server Detail" + serverDetail + "Name ==" + fragment.servers.get(fragment.selection.getSelectedIndex()).name);
                fragment.connectTo(fragment.servers.get(fragment.selection.getSelectedIndex()));
            }
            else {
                String message =this.fragment.vpnPreferences.isValidityExpired() ? "Your validity expired":this.fragment.vpnPreferences.isInvalidPassword()?"Password has changed,please logout and login again with changed password":"Reattempt exceeded specified number";
                Toast.makeText(this.fragment.vpnPreferences.isValidityExpired()?this.fragment.getActivity():this.fragment.vpnPreferences.isInvalidPassword()?this.fragment.getActivity():this.fragment.getActivity(), message, Toast.LENGTH_LONG).show();
            }
        } else if (button.getText().toString().equalsIgnoreCase("Cancel")) {

            // The button is disabled and dimmed first so it cannot be pressed again while
            // disconnecting.
            this.fragment.actionButton.setEnabled(false);
            this.fragment.actionButton.setAlpha(0.2f);
            this.fragment.progressValue = 0;
            this.fragment.statusText.setText("Disconnecting ,please wait...");
            this.fragment.statusText.setTextColor(this.fragment.getResources().getColor(R.color.red));
            this.fragment.progressView.setProgress(this.fragment.progressValue);
            // The connection is stopped locally before the host activity is told to cancel. The
            // host must be a ConnectActivity.
            this.fragment.stopConnection();
            ((ConnectActivity)this.fragment.getActivity()).cancelConnectionAttempt();
            this.fragment.actionButton.setText(this.fragment.getString(R.string.connect));
            this.fragment.statusText.setText("");
            this.fragment.progressLayout.setVisibility(View.INVISIBLE);
        }
    }
}
