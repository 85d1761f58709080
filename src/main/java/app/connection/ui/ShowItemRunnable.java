/*
 * Puts a server row into its connected look: visible connected label, transparent background and a
 * checked switch. Because it is a Runnable, it can run later on the row's UI thread;
 * HideItemRunnable undoes it.
 */
package app.connection.ui;

import android.view.View;

import com.x99.core.R;

public class ShowItemRunnable implements Runnable {
    private final ServerListFragment.ServerAdapter adapter;
    private final ServerListFragment.ServerAdapter.ServerViewHolder holder;
    public ShowItemRunnable(ServerListFragment.ServerAdapter adapter, ServerListFragment.ServerAdapter.ServerViewHolder holder){
        this.adapter=adapter;
        this.holder=holder;
    }
    @Override
    public void run() {
        holder.connectedText.setVisibility(View.VISIBLE);
        holder.rowContent.setBackgroundColor(this.adapter.fragment.getResources().getColor(R.color.transparent));
        // Setting the switch in code still notifies any checked-change listener attached to it
        // when the state changes.
        holder.connectSwitch.setChecked(true);
    }
}
