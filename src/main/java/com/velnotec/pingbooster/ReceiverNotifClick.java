/*
 * A broadcast receiver that, on every broadcast it gets, asks the application's ServiceScheduler
 * to start the booster with code 0.
 */
package com.velnotec.pingbooster;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import app.boost.ServiceScheduler;
import app.boost.BoostApplication;

public class ReceiverNotifClick extends BroadcastReceiver {

    public ServiceScheduler booster;

    @SuppressLint("NewApi")
    public ReceiverNotifClick() {
        Handler handler = new Handler();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onReceive(Context context, Intent intent){
        // The scheduler is fetched again on each broadcast; the application context must be a
        // BoostApplication, or the cast throws.
        booster = ((BoostApplication)context.getApplicationContext()).getPingController();
        booster.startBooster(context, 0); //notification spawn,
    }
}
