/*
 * Starts a connection to the server at this listener's position when a row's switch turns on,
 * provided the stored account is neither expired nor flagged for a changed password; otherwise it
 * shows a long toast. Turning the switch off does nothing here.
 */
package app.connection.ui;

import android.widget.CompoundButton;
import android.widget.Toast;

public class ServerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final ServerListFragment.ServerAdapter adapter;
    private final int position;
    public ServerCheckedListener(ServerListFragment.ServerAdapter adapter, int position){
        this.adapter=adapter;
        this.position=position;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The position is fixed at construction, so the listener must be rebuilt when the row is
        // bound to another index.
        if (isChecked) {
            if(!this.adapter.fragment.preferences.isValidityExpired()&&!this.adapter.fragment.preferences.isInvalidPassword()) {

                this.adapter.fragment.startConnection(this.adapter.fragment.servers.get(position));
            }
            else {
                // Expiry is tested first, so it wins when both flags are set.
                String message =this.adapter.fragment.preferences.isValidityExpired() ? "Your validity expired":this.adapter.fragment.preferences.isInvalidPassword()?"Password has changed,please logout and login again with changed password":"Reattempt exceeded specified number";
                Toast.makeText(this.adapter.fragment.getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
