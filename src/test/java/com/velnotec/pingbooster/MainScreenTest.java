package com.velnotec.pingbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnotec.daedalus.service.DaedalusVpnService;
import com.velnotec.pingmeter.ServiceFloatingPing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.boost.AppSettings;
import app.boost.GameListAdapter;
import app.boost.PingEntry;
import app.core.overlay.Corner;

/**
 * Exercises the main screen: the region spinner and its fragment's server list, the Use button
 * with its VPN consent flow, the ping overlay dialog with ServiceFloatingPing, and how stored
 * speed factors reorder the list. Each test seeds AppSettings.prefs and then calls launch. That
 * helper builds MainActivity, lets the main looper settle and keeps the container fragment for
 * later row lookups.
 */
public class MainScreenTest extends AppTest {
    private MainActivity activity;
    private MainActivity.RamBoosterFragment fragment;

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        fragment = (MainActivity.RamBoosterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns null for rows the list has not bound, so only visible positions can be read.
     */
    private GameListAdapter.GameViewHolder row(int position) {
        return (GameListAdapter.GameViewHolder) fragment.list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsTheServersOfThePickedRegionFastestFirst() {
        // Europe is the saved region and the boost count is 3, which the count view should show as
        // "3 times".
        AppSettings.prefs.edit().putString("KEY_LAST_SELECTED_GAMECONTINENT_CODE9869", "EU")
                .putInt("KEY_RAM_CdadRED65", 3).commit();
        launch();
        Spinner regions = activity.findViewById(R.id.spinner_region);
        assertEquals("Europe", regions.getSelectedItem());
        List<PingEntry> servers = ((GameListAdapter) fragment.list.getAdapter()).servers;
        assertEquals(9, servers.size());
        // Each server's weighted ping must be no larger than the next one's, so the list is sorted
        // ascending.
        for (int i = 1; i < servers.size(); i++) {
            assertTrue(servers.get(i - 1).weightedPing <= servers.get(i).weightedPing);
        }
        assertEquals("Cloudflare", row(0).nameView.getText().toString());
        assertEquals("11ms", row(0).pingView.getText().toString());
        assertEquals("Google", fragment.dnsNameText.getText().toString());
        assertEquals("8.8.8.8 | 8.8.4.4", fragment.dnsIpText.getText().toString());
        assertEquals("3 times", ((TextView) activity.findViewById(R.id.tv_boost_count)).getText().toString());

        // Index 9 of the region spinner maps to code SA, whose list puts Google ahead of
        // Cloudflare.
        regions.setSelection(9);
        idle();
        assertEquals("SA", app.getPrefs().getLastGameContinentCode());
        assertEquals("Google", row(0).nameView.getText().toString());
        assertEquals("Cloudflare", row(1).nameView.getText().toString());
    }

    @Test
    public void firstRegionComesFromTheDevicesCountry() {
        // The default locale is swapped for Japan only while launching and is restored in finally,
        // so other tests are not affected.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ja", "JP"));
        try {
            launch();
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("Korea & Japan", ((Spinner) activity.findViewById(R.id.spinner_region)).getSelectedItem());
        assertEquals("KJ", app.getPrefs().getLastGameContinentCode());
    }

    @Test
    public void useSavesTheServerAndRestartsTheVpn() throws InterruptedException {
        launch();
        Locale before = Locale.getDefault();
        // Saving under a locale with a decimal comma must still write the number with a dot, as
        // the asserted string shows.
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            row(1).useButton.performClick();
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("OpenDNS/Umbrella#208.67.222.222 208.67.220.220#13.42", app.getPrefs().getLastDnsServer());
        assertEquals("NA", app.getPrefs().getLastContinentCode());
        idle();
        assertEquals("OpenDNS/Umbrella", fragment.dnsNameText.getText().toString());

        // Consent is asked and given; the VPN is restarted off the UI thread, and once it runs the
        // result is dialog 1.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        ShadowVpnService.setPrepareResult(null);
        // Returning OK from the consent activity starts the VPN restart off the UI thread, so the
        // test polls up to 50 times, every 20 ms, for the start request.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        Intent vpn = null;
        for (int i = 0; i < 50 && vpn == null; i++) {
            Thread.sleep(20);
            idle();
            vpn = shadowOf(app).peekNextStartedService();
        }
        assertEquals(DaedalusVpnService.class.getName(), vpn.getComponent().getClassName());
        // Reports the VPN service as running, after which the result dialog is expected; the loop
        // then waits up to 100 steps of 50 ms for it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DaedalusVpnService.class);
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(app.getString(R.string.dns_set),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void refusedVpnConsentShowsAToast() {
        launch();
        row(0).useButton.performClick();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled consent result must show the refusal toast and start no service.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.vpn_refused), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void overlayDialogSavesSettingsAndRunsTheOverlay() throws InterruptedException {
        launch();
        activity.findViewById(R.id.button_ping_overlay).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.rg_fps_pos)).check(R.id.rb_fps_pos_bottom_left);
        ((RadioGroup) dialog.findViewById(R.id.rg_fps_size)).check(R.id.rb_fps_size_large);
        ((RadioGroup) dialog.findViewById(R.id.rg_fps_region)).check(R.id.rb_fps_region_hide);
        // Bottom-left, large and hidden region are expected to be stored as 3, 20 and 1, with the
        // overlay switched on and its service started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, AppSettings.prefs.getInt("KEY_FPS_POSdweTION", -1));
        assertEquals(20, AppSettings.prefs.getInt("KEY_FPS_SadqZE", -1));
        assertEquals(1, AppSettings.prefs.getInt("KEY_FPS_REGION87587", -1));
        assertTrue(app.getPrefs().isFpsOverlayEnabled());
        nextStartedService(ServiceFloatingPing.class);

        // A service built now reads those stored settings: corner gravity, 20 px text and a hidden
        // region label.
        ServiceFloatingPing overlay = Robolectric.buildService(ServiceFloatingPing.class).create().get();
        idle();
        assertEquals(Corner.BOTTOM_LEFT.gravity, overlay.layoutParams.gravity);
        assertEquals(20f, overlay.pingText.getTextSize(), 0f);
        assertEquals("North America", overlay.regionText.getText().toString());
        assertEquals(View.GONE, overlay.regionText.getVisibility());
        // Clearing running and joining the ping thread stops background pings, so the value placed
        // in lastPing is the one the update task shows.
        overlay.running = false;
        overlay.pingThread.join(10000);
        overlay.lastPing = 42;
        overlay.updateTask.run();
        assertEquals("42ms", overlay.pingText.getText().toString());
        overlay.onDestroy();

        activity.findViewById(R.id.button_ping_overlay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The dialog's negative button stops the overlay service.
        assertEquals(ServiceFloatingPing.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The overlay window can't be added without the permission to draw over other apps. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class NoOverlayWindows extends ShadowWindowManagerImpl {
        /**
         * Throws the exception the window manager raises when the overlay permission is missing,
         * for any view added.
         */
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            throw new WindowManager.BadTokenException("permission denied for window type");
        }
    }

    @Test
    @Config(shadows = NoOverlayWindows.class)
    public void overlayWithoutPermissionStopsItself() {
        app.getPrefs().setFpsOverlayEnabled(true);
        // With the overlay enabled but no window allowed, creating the service must end with the
        // service stopping itself.
        ServiceFloatingPing overlay = Robolectric.buildService(ServiceFloatingPing.class).create().get();
        assertTrue(shadowOf(overlay).isStoppedBySelf());
    }

    @Test
    public void rowOfAHiddenEmptyEntryShowsTheEntryReSortedIntoIt() {
        // Stores two Europe entries in name#addresses#number form, separated by @; with this list,
        // row 0 is expected to start invisible.
        AppSettings.prefs.edit().putString("KEY_LAST_SELECTED_GAMECONTINENT_CODE9869", "EU")
                .putString("KEY_EUROPE_SERVER87587", "Blank# 1.0.0.1#5@Own#1.2.3.4 5.6.7.8#9").commit();
        launch();
        assertEquals(View.INVISIBLE, row(0).itemView.getVisibility());
        GameListAdapter adapter = (GameListAdapter) fragment.list.getAdapter();
        // Raising the first entry's ping to 50 and storing a Europe speed factor of 1.1 must,
        // after a refresh, move the Own entry to row 0 and make it visible.
        adapter.servers.get(0).ping = 50;
        AppSettings.prefs.edit().putFloat("KEY_DNS_SPEED_FACTORWO", 1.1f).commit();
        adapter.pingRefresher.run();
        idle();
        assertEquals("Own", row(0).nameView.getText().toString());
        assertEquals(View.VISIBLE, row(0).itemView.getVisibility());
    }

    @Test
    public void changedSpeedFactorReweighsTheList() {
        launch();
        row(0).useButton.performClick();
        // A speed factor saved for NA changes the ping the first row shows once the refresher
        // runs, here to 14ms.
        AppSettings.prefs.edit().putFloat("KEY_DNS_SPEED_FACTORNA", 1.2f).commit();
        ((GameListAdapter) fragment.list.getAdapter()).pingRefresher.run();
        idle();
        assertEquals("14ms", row(0).pingView.getText().toString());
    }
}
