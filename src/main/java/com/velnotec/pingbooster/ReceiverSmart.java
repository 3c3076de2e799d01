/*
 * When smart boost is enabled and the system reports it is low on memory, starts the booster with
 * code 1. Only the lowMemory flag of MemoryInfo is checked, so no percentage threshold from
 * settings applies here.
 */
package com.velnotec.pingbooster;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.boost.AppSettings;
import app.boost.BoostApplication;

public class ReceiverSmart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppSettings mSettings = ((BoostApplication)context.getApplicationContext()).getPrefs();

        if (mSettings.isSmartBoostEnabled() == true) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            // lowMemory is set by the system once available memory falls to its own threshold.
            if (mi.lowMemory == true) {
                ((BoostApplication)context.getApplicationContext()).getPingController().startBooster(context, 1); //smart trigger
            }
        }
    }
}
