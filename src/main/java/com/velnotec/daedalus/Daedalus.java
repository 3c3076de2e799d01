package com.velnotec.daedalus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.preference.PreferenceManager;

import com.velnotec.daedalus.service.DaedalusVpnService;

/**
 * The application as the DNS VPN sees it: its preferences and the calls that start and stop
 * DaedalusVpnService.
 */
public class Daedalus extends Application {

    public static Daedalus instance;
    public SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this);
    }

    public static void initialize(Daedalus daedalus) {
        instance = daedalus;
        // The same file as AppSettings reads.
        daedalus.prefs = PreferenceManager.getDefaultSharedPreferences(daedalus);
    }

    /**
     * The intent that asks the user's consent for the VPN; null once it has been given.
     */
    public static Intent prepareVpn(Context context) {
        return VpnService.prepare(context);
    }

    /**
     * Starts the VPN service when consent has been given; returns whether it did.
     */
    public static boolean activateService(Context context, boolean forceForeground) {
        if (prepareVpn(context) != null) {
            return false;
        }
        Intent intent = new Intent(context, DaedalusVpnService.class);
        if (forceForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        return true;
    }

    /**
     * For callers that may run in the background, where only a foreground start is allowed.
     */
    public static void startVpn(Context context) {
        activateService(context, true);
    }

    public static void stopVpn(Context context) {
        if (DaedalusVpnService.instance != null) {
            // The system stays bound to the service until its tunnel is closed.
            DaedalusVpnService.instance.closeTunnel();
        }
        context.stopService(new Intent(context, DaedalusVpnService.class));
    }
}
