/*
 * Shows a list of PingEntry servers plus one footer row. Each server row displays its name, IP and
 * unit, a weighted ping with a colour band, and a Use or Active button that depends on whether
 * DaedalusVpnService is running. Pressing Use saves the entry, records it and its continent code,
 * refreshes the fragment's label, and asks the activity to prepare the VPN. Once the footer holder
 * is created, a self-reposting task checks every 10 seconds whether the speed factor for the last
 * continent code has changed; if it has, the task re-sorts the list by PING_ORDER and redraws it.
 */
package app.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnotec.daedalus.service.DaedalusVpnService;
import com.velnotec.pingbooster.MainActivity;
import com.velnotec.pingbooster.R;
import com.google.android.material.button.MaterialButton;

import java.util.Collections;
import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared list owned by the caller; pingRefresher sorts it in place.
     */
    public final List<PingEntry> servers;
    public ActivityManager activityManager;
    public MainActivity activity;
    public MainActivity.RamBoosterFragment fragment;
    public AppSettings settings;

    /**
     * Position of the row whose host name is a prefix of the last saved DNS server string, set
     * during binding. The refresher uses it only as a bounds check.
     */
    public int selectedIndex = 0;
    /**
     * Speed factor seen at the last sort. Because it starts at 1, the first refresher run re-sorts
     * as soon as the factor differs from 1.
     */
    public float lastSpeedFactor = 1;
    public Handler handler = new Handler();
    /**
     * Any exception is swallowed, and the task always reposts itself, so it keeps running every 10
     * seconds until onDetachedFromRecyclerView removes it.
     */
    public Runnable pingRefresher = new Runnable() {
        @Override
        public void run() {
            try {
                if (selectedIndex < getItemCount()) {
                    if (lastSpeedFactor != settings.getDnsSpeedFactor(settings.getLastContinentCode())) {
                        lastSpeedFactor =  settings.getDnsSpeedFactor(settings.getLastContinentCode());
                        if (servers != null && servers.size() > selectedIndex) {
                            // Sorting reorders servers in place, so earlier positions no longer
                            // match until notifyDataSetChanged rebinds every row.
                            Collections.sort(GameListAdapter.this.servers, PingEntry.PING_ORDER);
                            notifyDataSetChanged();
                        }
                    }
                }

            } catch (Exception ex) {

            }
            handler.postDelayed(pingRefresher, 1000 * 10);
        }
    };

    // one extra row for the footer
    @Override
    public int getItemCount() {
        return servers.size() + 1;
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position. The footer's type is servers.size().
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public GameListAdapter(MainActivity activity, MainActivity.RamBoosterFragment fragment, List<PingEntry> items) {
        this.activity = activity;
        this.fragment = fragment;
        this.servers = items;
        // settings stays null here; it is first set in onCreateViewHolder.
        activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // settings is first set here, so pingRefresher and onBindViewHolder need at least one
        // holder to have been created.
        settings = ((BoostApplication) activity.getApplicationContext()).getPrefs();
        // Both layouts are inflated on every call, but only one of them is returned.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_game, parent, false);
        View footer = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_list_footer, parent, false);
        // The footer's view type equals servers.size(); with an empty list the only row, position
        // 0, is the footer. Creating the footer holder is what starts the refresher.
        if (viewType == servers.size()) {
            handler.postDelayed(pingRefresher, 1000 * 10);
            return new FooterViewHolder(footer);
        }
        return new GameViewHolder(view);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View footer) {
            super(footer);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        try {
            // Stops the 10-second refresher so it no longer reposts after the list is detached.
            handler.removeCallbacks(pingRefresher);
        } catch (Exception ex) {

        }
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameView;
        public final TextView ipView;
        public final TextView pingView;
        public final View statusView;
        public final MaterialButton useButton;

        public PingEntry entry;

        public GameViewHolder(View view) {
            super(view);
            this.itemView = view;

            this.nameView = view.findViewById(R.id.tv_dns_name);
            this.ipView = view.findViewById(R.id.tv_dns_ip);
            this.pingView = view.findViewById(R.id.tv_ping_speed);
            this.statusView = view.findViewById(R.id.v_ping_status);
            this.useButton = view.findViewById(R.id.button_use);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The last position is the footer, which has nothing to bind.
        if (position != servers.size()) {
            final GameViewHolder gameHolder = (GameViewHolder) holder;
            gameHolder.entry = servers.get(position);
            // Marks this row as selected when its host name is a prefix of the last DNS server
            // string.
            if (settings.getLastDnsServer().startsWith(gameHolder.entry.hostName)) {
                selectedIndex = position;
            }

            // Entries with an empty IP keep their place in the list but are hidden.
            if (gameHolder.entry.ip.equals("")) {
                gameHolder.itemView.setVisibility(View.INVISIBLE);
                return;
            }
            // A re-sort can bring a valid entry to a holder hidden for an empty one.
            gameHolder.itemView.setVisibility(View.VISIBLE);

            gameHolder.nameView.setText(gameHolder.entry.hostName);
            gameHolder.ipView.setText(gameHolder.entry.ip + " | " + gameHolder.entry.unit);
            // The entry's group is overwritten with the current continent code on every bind.
            String group = gameHolder.entry.group = settings.getLastContinentCode();
            // The weighted ping is accepted only when it lies strictly between 0.6 and 2 times the
            // raw ping; otherwise the last accepted value is shown. With a ping of 100, a factor
            // of 1.5 gives 150, which is stored. A factor of 3 gives 300, which fails the upper
            // bound, so the earlier weightedPing stays. A raw ping of 0 never passes either bound,
            // so its stored value is kept.
            float weightedPing = gameHolder.entry.settings.getDnsSpeedFactor(group) * gameHolder.entry.ping;
            if (weightedPing < gameHolder.entry.ping * 2 && weightedPing > gameHolder.entry.ping * 0.6f) {
                gameHolder.entry.weightedPing = weightedPing;
            } else {
                weightedPing = gameHolder.entry.weightedPing;
            }
            // The value is truncated to an int before display, so 149.8 becomes 149ms.
            gameHolder.pingView.setText(new StringBuilder().append(String.format("%d", (int) weightedPing))
                    .append("ms").toString());
            // Colour bands are based on the stored weightedPing and also saved in entry.iconRes:
            // below 200 is good, 200 up to but not including 500 is medium, and 500 or more is
            // bad.
            gameHolder.statusView.setBackgroundResource(gameHolder.entry.iconRes = (gameHolder.entry.weightedPing < 200 ? R.drawable.good_ms_bg : (gameHolder.entry.weightedPing >= 200 && gameHolder.entry.weightedPing < 500) ? R.drawable.medium_ms_bg : R.drawable.bad_ms_bg));

            boolean isMyVpnRunning = false;
            // The VPN counts as running when DaedalusVpnService appears in the running-services
            // list.
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (DaedalusVpnService.class.getName().equals(service.service.getClassName())) {
                    isMyVpnRunning = true;
                    break;
                }
            }

            // The button shows Active and is disabled only when the VPN is running and the last
            // DNS server string contains this entry's IP. In every other case it shows Use and is
            // enabled.
            if (!isMyVpnRunning || !settings.getLastDnsServer().contains(gameHolder.entry.ip)) {
                gameHolder.useButton.setText(R.string.button_use);
                gameHolder.useButton.setEnabled(true);
            } else {
                gameHolder.useButton.setText(R.string.active);
                gameHolder.useButton.setEnabled(false);
            }

            gameHolder.useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: the entry is saved and recorded before the VPN starts. The
                    // continent code comes from the fragment's selected server index.
                    gameHolder.entry.save();
                    fragment.selectedDns = gameHolder.entry;
                    // selectedServerIndex must be a valid index into the continents_code array.
                    settings.setLastContinentCode(activity.getResources().getStringArray(R.array.continents_code)[fragment.selectedServerIndex]);
                    fragment.getActivity().runOnUiThread(new UpdateFpsLabelTask(fragment));
                    activity.prepareVpn();

                    // Rebinds every row so that the Use and Active buttons reflect the new
                    // selection.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
