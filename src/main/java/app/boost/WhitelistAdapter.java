/*
 * Shows a list of WhitelistEntry apps. Each row has an icon, a name, a whitelist status and an add
 * or remove button. Binding reads the whitelist flag from settings through isWhitelisted rather
 * than from the cached field. It attaches a row listener that passes the entry to the fragment's
 * listener, and a button listener that flips the flag. Both listeners read holder.entry at click
 * time, so after a rebind they act on the row's current entry.
 */
package app.boost;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnotec.pingbooster.R;
import com.velnotec.pingbooster.WhitelistFragment;

import java.util.List;

public class WhitelistAdapter extends RecyclerView.Adapter {
    public final List<WhitelistEntry> items;
    /**
     * May be null, in which case row clicks do nothing.
     */
    public final WhitelistFragment.OnListFragmentInteractionListener listener;

    public WhitelistAdapter(List<WhitelistEntry> items, WhitelistFragment.OnListFragmentInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_whitelist, parent, false);
        return new WhitelistViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WhitelistViewHolder rowHolder = (WhitelistViewHolder) holder;
        rowHolder.entry = this.items.get(position);
        // The button and status follow the stored flag: when it is set, the button reads Remove
        // and the status shows the whitelisted label; otherwise the button reads Add and the
        // status is empty.
        if (rowHolder.entry.isWhitelisted()) {
            rowHolder.toggleButton.setText(R.string.button_remove);
            rowHolder.statusView.setText(R.string.whitelisted);
        } else {
            rowHolder.toggleButton.setText(R.string.button_add);
            rowHolder.statusView.setText("");
        }
        rowHolder.nameView.setText(rowHolder.entry.label);
        // When the icon is null, the ImageView keeps whatever it showed before.
        Drawable icon = rowHolder.entry.icon;
        if (icon != null) {
            rowHolder.iconView.setImageDrawable(icon);
        }
        // New listeners are created on every bind, each tied to this holder.
        rowHolder.itemView.setOnClickListener(new WhitelistRowClickListener(this, rowHolder));
        rowHolder.toggleButton.setOnClickListener(new WhitelistToggleClickListener(this, rowHolder));
    }

    public class WhitelistViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView statusView;
        public final Button toggleButton;
        public WhitelistEntry entry;

        public WhitelistViewHolder(View view) {
            super(view);
            itemView = view;
            iconView = view.findViewById(R.id.iconView);
            nameView = view.findViewById(R.id.appNameView);
            statusView = view.findViewById(R.id.statusView);
            toggleButton = view.findViewById(R.id.buttonView);
        }
    }
}
