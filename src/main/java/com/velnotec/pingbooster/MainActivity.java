/*
 * Launcher screen that hosts RamBoosterFragment and sends menu choices to the settings, game,
 * whitelist and overlay screens. The VPN flow starts at prepareVpn and reaches onActivityResult
 * either at once or after the system consent screen. A background thread then restarts
 * DaedalusVpnService through Daedalus, waits, checks whether the service runs and passes that flag
 * to ShowDialogTask on the UI thread. RamBoosterFragment maps a region spinner onto
 * R.array.continents_code and loads that region's servers in a DnsLoadTask. AutomaticFragment ties
 * each boost control to a key in the shared AppSettings.prefs and reruns the matching
 * ServiceScheduler action when the stored value changes.
 */
package com.velnotec.pingbooster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotec.daedalus.Daedalus;
import com.velnotec.daedalus.service.DaedalusVpnService;

import app.boost.ActivityDialogClickListener;
import app.boost.AppSettings;
import app.boost.BoostApplication;
import app.boost.BoostSwitchListener;
import app.boost.DialogDismissListener;
import app.boost.FpsDefaultsClickListener;
import app.boost.FpsDialogConfirmListener;
import app.boost.OpenAppSettingsListener;
import app.boost.PingEntry;
import app.boost.RateAppDialogClickListener;
import app.boost.RefreshAdapterTask;
import app.boost.ServiceScheduler;
import app.boost.ShowDialogTask;
import app.boost.ShowToastTask;
import app.boost.UiVisibilityListener;
import app.boost.UpdateFpsLabelTask;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Launcher screen: the DNS servers of a region, the selected server and the boost count.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the consent screen; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_VPN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        AppUtils.setToolbarTypeface(toolbar, ResourcesCompat.getFont(this, R.font.roboto1));
        getDelegate().setSupportActionBar(toolbar);
        // UiVisibilityListener receives this activity and is notified of system UI visibility
        // changes.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));

        // After recreation the fragment manager restores the fragment it already held, so a new
        // one is added only on the first creation and no second copy replaces its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new RamBoosterFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_add_games) {
            startActivity(new Intent(this, AddGameActivity.class));
        } else if (id == R.id.action_whitelist) {
            startActivity(new Intent(this, WhitelistActivity.class));
        } else if (id == R.id.action_ping_overlay) {
            ((RamBoosterFragment) getSupportFragmentManager().findFragmentById(R.id.container)).showFpsDialog();
        }
        // Every item counts as handled, including ids not matched above.
        return true;
    }

    /**
     * Asks for VPN consent when it has not been given yet; with consent the VPN is restarted with
     * the last DNS server.
     */
    public void prepareVpn() {
        // Daedalus.prepareVpn wraps VpnService.prepare, which returns the consent intent, or null
        // when this app already holds consent.
        Intent consent = Daedalus.prepareVpn(this);
        if (consent != null) {
            startActivityForResult(consent, REQUEST_VPN);
        } else {
            // With consent already given, the granted-result path runs directly, so both cases
            // restart the VPN the same way, with data null.
            onActivityResult(REQUEST_VPN, Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go only to the superclass.
        if (requestCode != REQUEST_VPN) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // A refused consent shows a toast and skips the restart.
            runOnUiThread(new ShowToastTask(this, getString(R.string.vpn_refused)));
            return;
        }
        setProgressBarIndeterminateVisibility(true);
        // A worker thread keeps the one-second wait and the service calls off the UI thread.
        new Thread() {
            @Override
            public void run() {
                // Stopping first closes the running tunnel, so the new start builds a tunnel with
                // the currently stored DNS server.
                Daedalus.stopVpn(MainActivity.this);
                Daedalus.startVpn(MainActivity.this);
                try {
                    // Gives the service a moment to start before it is looked for.
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {}
                // The running check comes after the wait, and the flag is handed over on the UI
                // thread because only that thread may show dialogs.
                runOnUiThread(new ShowDialogTask(MainActivity.this,
                        AppUtils.isServiceRunning(MainActivity.this, DaedalusVpnService.class)));
            }
        }.start();
    }

    /**
     * Id 1: the VPN runs with the chosen server; id 0: it did not start.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // Both dialogs share this builder's title.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.app_name);
        // Only id 1 gives the success dialog; any other id falls through to the failure dialog.
        if (id == 1) {
            return builder.setMessage(R.string.dns_set)
                    .setPositiveButton(R.string.rate, new RateAppDialogClickListener(this, this))
                    .setNegativeButton(R.string.ok, new ActivityDialogClickListener(this))
                    .create();
        }
        return builder.setMessage(R.string.vpn_failed)
                .setPositiveButton(R.string.app_settings, new OpenAppSettingsListener(this, this))
                .setNegativeButton(R.string.dismiss, new DialogDismissListener(this))
                .create();
    }

    /**
     * The fragment put into R.id.container on first creation. The overlay menu item casts the
     * container's fragment to this type, so this must remain the fragment there.
     */
    public static class RamBoosterFragment extends Fragment {

        /**
         * Set when the game list changed, for the screens that rescan it.
         */
        public static boolean rescanPending;
        /**
         * Server shown as selected, built from the last stored continent code and DNS server
         * string.
         */
        public PingEntry selectedDns;
        public TextView dnsNameText, dnsIpText;
        public RecyclerView list;
        /**
         * Position of the picked region in R.array.continents.
         */
        public int selectedServerIndex;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            View root = inflater.inflate(R.layout.fragment_main, container, false);
            BoostApplication application = (BoostApplication) getActivity().getApplication();
            final AppSettings settings = application.getPrefs();
            // Codes are matched to R.array.continents by position, so the two arrays must list
            // regions in the same order.
            final String[] codes = getResources().getStringArray(R.array.continents_code);

            dnsNameText = root.findViewById(R.id.tv_selected_dns_name);
            dnsIpText = root.findViewById(R.id.tv_selected_dns_ip);
            selectedDns = new PingEntry(getActivity(), settings.getLastContinentCode(), settings.getLastDnsServer());
            // run() is called directly, so the label is updated on this thread before the view is
            // returned.
            new UpdateFpsLabelTask(this).run();
            ((TextView) root.findViewById(R.id.tv_boost_count)).setText(settings.getRamBoostSummary(getActivity()));

            list = root.findViewById(R.id.rv_dns_servers);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));

            // The first time, the region comes from the device's country.
            String code = AppSettings.prefs.contains("KEY_LAST_SELECTED_GAMECONTINENT_CODE9869")
                    ? settings.getLastGameContinentCode()
                    : application.getCountryRegion(Locale.getDefault().getCountry());
            // The loop keeps the last case-insensitive match, so "eu" finds "EU". With no match
            // the index keeps its default of 0, the first region.
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equalsIgnoreCase(code)) {
                    selectedServerIndex = i;
                }
            }
            Spinner regions = root.findViewById(R.id.spinner_region);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.continents, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            regions.setAdapter(adapter);
            // The selection is set before the listener, and the listener's initial call then loads
            // the list for this region.
            regions.setSelection(selectedServerIndex);
            // Also called once for the initial selection, which loads the first list.
            regions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes R.array.continents, and the same position gives the stored
                    // code from codes.
                    selectedServerIndex = position;
                    settings.setLastGameContinentCode(codes[position]);
                    // The index must be set before the task is created, because the task reads
                    // selectedServerIndex in its field initializers.
                    new DnsLoadTask().execute();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // Opens the same dialog as the overlay menu item.
            root.findViewById(R.id.button_ping_overlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFpsDialog();
                }
            });
            return root;
        }

        public void showFpsDialog() {
            // A null parent is used because the dialog supplies the view's container.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fps, null);
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.ping_overlay)
                    .setView(view)
                    .setPositiveButton(R.string.button_save, new FpsDialogConfirmListener(this, view))
                    .setNeutralButton(R.string.button_defaults, new FpsDefaultsClickListener(this))
                    .setNegativeButton(R.string.button_off, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BoostApplication application = (BoostApplication) getActivity().getApplication();
                            // The disabled flag is written before toggleFloatingPing is called.
                            application.getPrefs().setFpsOverlayEnabled(false);
                            application.getPingController().toggleFloatingPing();
                        }
                    })
                    .show();
        }

        /**
         * Stores the overlay settings that ServiceFloatingPing reads, from the dialog's radio ids.
         * The overlay colours its text by ping speed, so the colour is not stored.
         */
        public static void saveFpsSettings(RamBoosterFragment fragment, int pos, int size, int color, int region) {
            // Corner numbers follow the declaration order of Corner: top right 0, bottom right 1,
            // top left 2, bottom left 3. Any id not listed, including top right, gives 0.
            int corner = pos == R.id.rb_fps_pos_bottom_right ? 1
                    : pos == R.id.rb_fps_pos_top_left ? 2
                    : pos == R.id.rb_fps_pos_bottom_left ? 3 : 0;
            // apply writes to disk in the background, and readers of AppSettings.prefs see the
            // values at once. Size is 20 only for the large button and 14 otherwise; region is 1
            // only for hide.
            AppSettings.prefs.edit()
                    .putInt("KEY_FPS_POSdweTION", corner)
                    .putInt("KEY_FPS_SadqZE", size == R.id.rb_fps_size_large ? 20 : 14)
                    .putInt("KEY_FPS_REGION87587", region == R.id.rb_fps_region_hide ? 1 : 0)
                    .apply();
        }

        /**
         * Lists the servers of the picked region, fastest first.
         */
        public class DnsLoadTask extends AsyncTask<Void, Void, Void> {

            /**
             * These initializers run when the task is constructed on the UI thread, so the
             * fragment must be attached then, for getActivity and getResources. doInBackground
             * uses only the captured values.
             */
            public final RamBoosterFragment fragment = RamBoosterFragment.this;
            public final Activity activity = getActivity();
            /**
             * Fixed at construction, so a later spinner change starts a new task instead of
             * changing this one.
             */
            public final String code = getResources().getStringArray(R.array.continents_code)[selectedServerIndex];
            public ArrayList<PingEntry> servers = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                AppSettings settings = ((BoostApplication) activity.getApplication()).getPrefs();
                for (String server : settings.getDnsServers(code).split("@")) {
                    if (server.contains("#")) {
                        servers.add(new PingEntry(activity, code, server));
                    }
                }
                // Sorting happens on the worker thread, before the list is handed to the UI.
                Collections.sort(servers, PingEntry.PING_ORDER);
                // RefreshAdapterTask gets this task, and with it the sorted servers, and runs on
                // the UI thread because only that thread may touch views.
                activity.runOnUiThread(new RefreshAdapterTask(this));
                return null;
            }
        }
    }

    /**
     * The automatic boosts: each control shows the stored value, stores a change under the key its
     * reader uses and applies it at once through the ServiceScheduler.
     */
    public static class AutomaticFragment extends Fragment {

        /**
         * Assigned first in onCreateView, because bindSwitch and bindSpinner look their views up
         * in it.
         */
        public View root;
        /**
         * The application's ping controller, which carries out each stored change.
         */
        public ServiceScheduler scheduler;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            root = inflater.inflate(R.layout.fragment_automatic, container, false);
            BoostApplication application = (BoostApplication) getActivity().getApplication();
            final AppSettings settings = application.getPrefs();
            scheduler = application.getPingController();
            // Several controls share one runnable, so a change to any of them reschedules all
            // alarms.
            final Runnable alarms = new Runnable() {
                @Override
                public void run() {
                    scheduler.scheduleAlarms();
                }
            };
            final Runnable screenEvents = new Runnable() {
                @Override
                public void run() {
                    scheduler.toggleScreenEventDetector();
                }
            };

            bindSwitch(R.id.sw_smart_boost, "KEY_SMARTT31_BOOST_ONOFF23", false, alarms);
            bindSwitch(R.id.sw_ram_boost, "KEY_RAM_2424NTAGE_BOOST_ONOFF34", false, alarms);
            // Spinner defaults are array positions: 4 here, 5 for the interval and 0 for the
            // screen event.
            bindSpinner(R.id.sp_ram_level, R.array.ram_percentage_values, "KEY_RAM_PERCEN46gOST_LVL86", 4, alarms);
            bindSwitch(R.id.sw_interval_boost, "KEY_INT75h_BOOST_ONOFF212", false, alarms);
            bindSpinner(R.id.sp_interval, R.array.timely_values, "KEY_87hvh_BOOST_INTRVLy80", 5, alarms);
            bindSwitch(R.id.sw_screen_event_boost, "KEY_Ssew43_BOOST_ONOFF543", false, screenEvents);
            bindSpinner(R.id.sp_screen_event, R.array.screen_events, "KEY_S242_BOOST_EVNT87", 0, screenEvents);
            bindSwitch(R.id.sw_floating_booster, "KEY_FLO24sfG_BOOSTER87587", false, new Runnable() {
                @Override
                public void run() {
                    scheduler.toggleFloatingBooster();
                }
            });
            // No runnable, so a change is only stored. This switch is on by default.
            bindSwitch(R.id.sw_notification, "KEY_NO42Y_BOOST987h", true, null);
            // the same file as Daedalus.prefs, where ReceiverRestart reads it
            bindSwitch(R.id.sw_boot, "settings_boot", false, null);

            CompoundButton gameBoost = root.findViewById(R.id.sw_game_boost);
            // Game boost goes through AppSettings accessors instead of a raw key, and a change
            // restarts the app launch detector.
            gameBoost.setChecked(settings.isGameBoostEnabled());
            gameBoost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    settings.setGameBoostEnabled(checked);
                    scheduler.toggleAppLaunchDetector();
                }
            });
            CompoundButton defaultBoost = root.findViewById(R.id.sw_default_boost);
            // Reads its key directly, while BoostSwitchListener handles changes.
            defaultBoost.setChecked(AppSettings.prefs.getBoolean("KEY_DA24NSFERR_ALLOWED87", false));
            defaultBoost.setOnCheckedChangeListener(new BoostSwitchListener(getActivity()));

            root.findViewById(R.id.button_add_games).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), AddGameActivity.class));
                }
            });
            root.findViewById(R.id.button_whitelist).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), WhitelistActivity.class));
                }
            });
            return root;
        }

        /**
         * setChecked runs before the listener is attached, so showing the stored value neither
         * writes it back nor runs onChange.
         */
        public void bindSwitch(int id, final String key, boolean byDefault, final Runnable onChange) {
            CompoundButton button = root.findViewById(id);
            button.setChecked(AppSettings.prefs.getBoolean(key, byDefault));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // commit, so the change is stored before the scheduler reads it
                    AppSettings.prefs.edit().putBoolean(key, checked).commit();
                    // A null onChange leaves the change stored only.
                    if (onChange != null) {
                        onChange.run();
                    }
                }
            });
        }

        /**
         * The stored value is the picked index into the array.
         */
        public void bindSpinner(int id, int array, final String key, final int byDefault, final Runnable onChange) {
            Spinner spinner = root.findViewById(id);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // The stored value is used as the position in the array.
            spinner.setSelection(AppSettings.prefs.getInt(key, byDefault));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner also reports its initial selection. This check skips a position
                    // equal to the stored one, so opening the screen does not rerun the scheduler.
                    if (AppSettings.prefs.getInt(key, byDefault) != position) {
                        AppSettings.prefs.edit().putInt(key, position).commit();
                        // onChange runs without a null check, so every caller must pass a
                        // runnable.
                        onChange.run();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }
    }
}
