/*
 * Restores a server row to its not-connected look: transparent background, hidden connected label
 * and an unchecked switch. Because it is a Runnable, it can be posted to run later on the thread
 * that owns the row's views; ShowItemRunnable is its counterpart.
 */
package app.connection.ui;

import android.view.View;

import com.x99.core.R;

public class HideItemRunnable implements Runnable{
    private final ServerListFragment.ServerAdapter adapter;
    private final ServerListFragment.ServerAdapter.ServerViewHolder holder;
    public HideItemRunnable(ServerListFragment.ServerAdapter adapter, ServerListFragment.ServerAdapter.ServerViewHolder holder){
        this.adapter=adapter;
        this.holder=holder;
    }
    @Override
    public void run() {
        holder.rowContent.setBackgroundColor(this.adapter.fragment.getResources().getColor(R.color.transparent));
        holder.connectedText.setVisibility(View.GONE);
        holder.connectSwitch.setChecked(false);
    }
}
