/*
 * Flips the row entry's boost flag when its button is clicked, sets the button and status text to
 * match, and marks a rescan as pending.
 */
package app.boost;

import android.view.View;

import com.velnotec.pingbooster.MainActivity;
import com.velnotec.pingbooster.R;

public class ToggleItemClickListener implements View.OnClickListener {

    public final AppListAdapter.AppViewHolder item;

    /**
     * The adapter argument is not kept; only the view holder is.
     */
    public ToggleItemClickListener(AppListAdapter appListAdapter, AppListAdapter.AppViewHolder item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The entry is read at click time, so a recycled holder acts on the entry it was last
        // bound to.
        final WhitelistEntry entry = item.item;
        entry.setBoostEnabled( !entry.isBoostEnabled());

        if (item.item.isBoostEnabled()) {
            item.button.setText(R.string.button_remove);
            item.statusView.setText(R.string.present_in_game_list);
        } else {
            item.button.setText(R.string.button_add);
            item.statusView.setText("");
        }
        MainActivity.RamBoosterFragment.rescanPending = true;
    }
}
