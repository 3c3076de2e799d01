/*
 * Runs a VPN whose tunnel changes only the device's DNS servers to the two addresses of the last
 * DNS server stored in AppSettings. Each start command closes any earlier tunnel and builds a new
 * one, so a restart picks up a newly chosen server. The static instance lets Daedalus.stopVpn
 * close the tunnel before stopping the service, and descriptor holds the open tunnel until
 * closeTunnel or onDestroy releases it.
 */
package com.velnotec.daedalus.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.velnotec.pingbooster.R;

import app.boost.BoostApplication;
import app.boost.PingEntry;
import app.boost.AppSettings;
import app.core.base.util.Logger;
import app.util.AppUtils;

import java.net.InetAddress;

/**
 * A VPN with no routes whose only effect is its DNS servers: the last DNS server's two addresses.
 * No other traffic enters the tunnel.
 */
public class DaedalusVpnService extends VpnService {

    public static DaedalusVpnService instance;
    public ParcelFileDescriptor descriptor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Published here and cleared in onDestroy, so a non-null instance means the service object
        // exists.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, a service started with startForegroundService must call
            // startForeground soon after it starts.
            startForeground(234, AppUtils.buildForegroundNotification(this, getString(R.string.dns_vpn_running), true));
        }
        AppSettings settings = ((BoostApplication) getApplication()).getPrefs();
        PingEntry server = new PingEntry(this, settings.getLastContinentCode(), settings.getLastDnsServer());
        // Closing first keeps one tunnel at a time, because a repeated start command would
        // otherwise leave the previous descriptor open.
        closeTunnel();
        try {
            // Addresses as InetAddress: the String forms parse with a call that only Android's
            // runtime has.
            descriptor = new Builder()
                    .setSession(server.hostName)
                    .addAddress(InetAddress.getByName("10.111.222.1"), 32)
                    .addDnsServer(InetAddress.getByName(server.ip))
                    .addDnsServer(InetAddress.getByName(server.unit))
                    .establish();
        } catch (Exception e) {
            // On failure descriptor stays null, since closeTunnel has just cleared it.
            Logger.info("DNS VPN not established: " + e);
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Can be called more than once. The field is cleared even when close throws, so a later call
     * does not close the same descriptor again.
     */
    public void closeTunnel() {
        try {
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception ignored) {}
        descriptor = null;
    }

    @Override
    public void onDestroy() {
        // The tunnel is closed before instance is cleared, so the last descriptor is released.
        closeTunnel();
        instance = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }
}
