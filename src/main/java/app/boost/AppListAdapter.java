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

import java.util.List;

/**
 * A custom adapter to be used by the RecyclerView to display the list of
 * packages available.
 */

public class AppListAdapter extends
        RecyclerView.Adapter {

    /**
     * The list is kept by reference, so getItemCount reflects any later changes made to it.
     */
    public final List<WhitelistEntry> items;
    public final WhitelistListFragment.OnAppInteractionListener listener;

    /**
     * Instantiates a new App list adapter.
     *
     * @param items the items
     * @param listener the listener
     */
    public AppListAdapter(List<WhitelistEntry> items,
                          WhitelistListFragment.OnAppInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                            int viewType) {
        // The view is not attached to the parent here because RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_game, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AppViewHolder itemHolder = (AppViewHolder) holder;
        // The holder is rebound to the item at this position. Its button and status text must
        // follow the same rules as ToggleItemClickListener.
        itemHolder.item = items.get(position);
        if (itemHolder.item.isBoostEnabled()) {
            itemHolder.button.setText(R.string.button_remove);
            itemHolder.statusView.setText(R.string.present_in_game_list);
        } else {
            itemHolder.button.setText(R.string.button_add);
            itemHolder.statusView.setText("");
        }
            itemHolder.nameView.setText(itemHolder.item.label);
        Drawable myIcon = itemHolder.item.icon;

            // A null icon shows the platform default app icon, not the recycled row's last one.
            if(myIcon!=null)
                itemHolder.iconView.setImageDrawable(myIcon);
            else
                itemHolder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        // Fresh listeners are attached on every bind, so each one acts on the holder's current
        // item.
        itemHolder.itemView.setOnClickListener(new ItemClickListener(this, itemHolder));
        itemHolder.button.setOnClickListener(new ToggleItemClickListener(this, itemHolder));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The type App view holder.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Item.
         */
        public WhitelistEntry item;
        /**
         * The Icon view.
         */
        public final ImageView iconView;
        /**
         * The Name view.
         */
        public final TextView nameView;
        /**
         * The Status view.
         */
        public final TextView statusView;
        /**
         * The Button.
         */
        public final Button button;
        /**
         * Keeps its own reference to the root view. The button, text and image views are looked up
         * once, when the holder is created.
         */
        public final View itemView;

        /**
         * Instantiates a new App view holder.
         *
         * @param itemView the item view
         */
        public AppViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.iconView);
            nameView = itemView.findViewById(R.id.appNameView);
            statusView = itemView.findViewById(R.id.statusView);
            button = itemView.findViewById(R.id.buttonView);
        }
    }
}
