/*
 * Handles a tap on a row's disconnect control by disconnecting through the list fragment, then
 * resetting the host ConnectActivity's connection state, both with false.
 */
package app.connection.ui;

import android.view.View;

import com.x99.core.NewDashboard.ConnectActivity;

public class DisconnectClickListener implements View.OnClickListener {
    private final ServerListFragment.ServerAdapter adapter;

    public DisconnectClickListener(ServerListFragment.ServerAdapter adapter){
        this.adapter=adapter;
    }

    @Override
    public void onClick(View view) {
        this.adapter.fragment.disconnect(false);
        ((ConnectActivity)adapter.fragment.getActivity()).resetConnectionState(false);
    }
}
