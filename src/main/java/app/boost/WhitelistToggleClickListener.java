/*
 * Toggle button handler that flips an app's whitelist flag in settings and updates the row's
 * button and status text to match.
 */
package app.boost;

import android.view.View;

import com.velnotec.pingbooster.R;

public class WhitelistToggleClickListener implements View.OnClickListener {
    public final WhitelistAdapter.WhitelistViewHolder holder;

    public WhitelistToggleClickListener(WhitelistAdapter adapter, WhitelistAdapter.WhitelistViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        WhitelistEntry entry = holder.entry;
        // The current value is read from settings, not from the cached field, before it is
        // inverted.
        boolean whitelisted = !entry.isWhitelisted();
        ((BoostApplication) entry.context.getApplicationContext()).getPrefs().setPackageWhitelisted(entry.packageName, whitelisted);
        entry.whitelisted = whitelisted;
        // Re-reads the flag from settings so that the text shows what was actually stored.
        if (holder.entry.isWhitelisted()) {
            holder.toggleButton.setText(R.string.button_remove);
            holder.statusView.setText(R.string.whitelisted);
        } else {
            holder.toggleButton.setText(R.string.button_add);
            holder.statusView.setText("");
        }
    }
}
