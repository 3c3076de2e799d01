/*
 * Row click handler that forwards the holder's current entry to the adapter's interaction
 * listener, and does nothing when that listener is null.
 */
package app.boost;

import android.view.View;

import com.velnotec.pingbooster.WhitelistFragment;

public class WhitelistRowClickListener implements View.OnClickListener {
    public final WhitelistAdapter adapter;
    public final WhitelistAdapter.WhitelistViewHolder holder;

    public WhitelistRowClickListener(WhitelistAdapter adapter, WhitelistAdapter.WhitelistViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        WhitelistFragment.OnListFragmentInteractionListener listener = adapter.listener;
        if (listener != null) {
            listener.onListFragmentInteraction(holder.entry);
        }
    }
}
