/*
 * On each broadcast, if interval boost is enabled, starts the booster with code 3 and, 6 seconds
 * later, has the scheduler set up the next periodic interval, so each run schedules its successor.
 * The booster field set in onReceive is the one the delayed runnable uses.
 */
package com.velnotec.pingbooster;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import app.boost.AppSettings;
import app.boost.ServiceScheduler;
import app.boost.BoostApplication;

public class ReceiverPeriodicInterval extends BroadcastReceiver {

    public ServiceScheduler booster;
    /**
     * Handler() binds to the looper of the thread that constructs the receiver.
     */
    public Handler handler = new Handler();

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onReceive(Context context, Intent intent) {
        booster = ((BoostApplication)context.getApplicationContext()).getPingController();
        AppSettings mSettings = ((BoostApplication)context.getApplicationContext()).getPrefs();
        if (mSettings.isIntervalBoostEnabled() == true) {
            booster.startBooster(context, 3);
            // The delay is 6000 ms, 6 seconds after the booster start.
            handler.postDelayed(rescheduleRunnable, 6000);
        }
    }

    public Runnable rescheduleRunnable = new Runnable() {
        @Override
        public void run() {
            booster.schedulePeriodicInterval();
            // removeCallbacks drops any other pending posts of this runnable, so several quick
            // broadcasts still lead to a single reschedule once this one runs.
            handler.removeCallbacks(rescheduleRunnable);
        }
    };
}
