/*
 * When RAM boost is enabled, computes how much of the device memory is in use and starts the
 * booster with code 2 if that share reaches the threshold chosen in settings.
 */
package com.velnotec.pingbooster;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.boost.AppSettings;
import app.boost.BoostApplication;

public class ReceiverRAMLevel extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppSettings mSettings = ((BoostApplication)context.getApplicationContext()).getPrefs();

        if (mSettings.isRamBoostEnabled() == true) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            long totalMem = mi.totalMem;

            // The float division avoids integer truncation to 0: with 4000 MB total and 1000 MB
            // available, 3000 / 4000 * 100 gives 75, then cast to int.
            int usedPercent = (int)((float) (totalMem - mi.availMem) / totalMem * 100.0F);
            // getRamPercentLevel is an index into the ram_percentage_values string array, whose
            // entry is parsed as an integer; a bad index or non-numeric entry throws.
            int threshold = Integer.parseInt(context.getResources().getStringArray(R.array.ram_percentage_values)[mSettings.getRamPercentLevel()]);

            // The comparison is inclusive, so usage exactly at the threshold triggers.
            if (usedPercent >= threshold)
                ((BoostApplication)context.getApplicationContext()).getPingController().startBooster(context, 2); //ram boost
        }
    }
}
