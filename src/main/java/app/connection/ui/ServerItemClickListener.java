/*
 * Handles a tap on a whole server row. It first marks the row as the single selection by running
 * SelectItemClickListener. Then, if the account is neither expired nor flagged for a changed
 * password, it starts a connection to the server at this position; otherwise it shows a long
 * toast.
 */
package app.connection.ui;

import android.view.View;
import android.widget.Toast;

public class ServerItemClickListener implements View.OnClickListener{
    private final ServerListFragment.ServerAdapter adapter;
    private final ServerListFragment.ServerAdapter.ServerViewHolder holder;
    private final int position;
    public ServerItemClickListener(ServerListFragment.ServerAdapter adapter, ServerListFragment.ServerAdapter.ServerViewHolder holder, int position){
        this.adapter=adapter;
        this.holder=holder;
        this.position=position;
    }
    @Override
    public void onClick(View view) {
        // Selection happens before the account check, so a refused connection still leaves the row
        // selected.
        new SelectItemClickListener(adapter, position).onClick(view);
        if(!this.adapter.fragment.preferences.isValidityExpired()&&!this.adapter.fragment.preferences.isInvalidPassword()) {

            this.adapter.fragment.startConnection(this.adapter.fragment.servers.get(position));

        }
        else {
            // Expiry is tested first and wins when both flags are set.
            String message =this.adapter.fragment.preferences.isValidityExpired() ? "Your validity expired":this.adapter.fragment.preferences.isInvalidPassword()?"Password has changed,please logout and login again with changed password":"Reattempt exceeded specified number";
            Toast.makeText(this.adapter.fragment.getActivity(), message, Toast.LENGTH_LONG).show();
        }

    }
}
