package app.boost;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {

    public final AppListAdapter groupAdapter;
    public final AppListAdapter.AppViewHolder item;

    /**
     * Creates a new item-click listener for items in AppListAdapter.
     *
     * @param groupAdapter the adapter
     * @param item the view holder of the clicked item
     */
    public ItemClickListener(AppListAdapter groupAdapter, AppListAdapter.AppViewHolder item) {
        this.groupAdapter = groupAdapter;
        this.item = item;
    }

    /**
     * The entry is read from the holder at click time, so a recycled holder reports its current
     * item. Clicks are dropped when the adapter has no listener.
     */
    @Override
    public void onClick(View v) {
        WhitelistListFragment.OnAppInteractionListener listener = groupAdapter.listener;
        if (listener != null) {
            WhitelistEntry appItem = item.item;
            listener.onItemSelected(appItem);
        }
    }
}
