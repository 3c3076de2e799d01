/*
 * On its broadcast, if the "settings_boot" preference is true, reinitializes Daedalus and
 * activates its service. It then asks the scheduler to reapply the app launch detector, alarms,
 * screen event detector and floating booster. The two parts have separate try blocks, so a failure
 * in the Daedalus part does not stop the scheduler calls.
 */
package com.velnotec.pingbooster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnotec.daedalus.Daedalus;

import app.core.base.util.Logger;
import app.boost.BoostApplication;

public class ReceiverRestart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        try {
            // A null Daedalus.instance or prefs throws here and the outer catch skips activation.
            if (Daedalus.instance.prefs.getBoolean("settings_boot", false)) {
                try {
                    // A failed initialization is ignored and activation is still attempted.
                    Daedalus.initialize(Daedalus.instance);
                } catch (Exception e) {}

                Daedalus.activateService(context,true);
                Logger.info("Triggered boot receiver");
            }
        } catch (Exception e) {}
        // All four calls share one try, so the first one that throws skips the rest.
        try {
            ((BoostApplication) context.getApplicationContext()).getPingController().toggleAppLaunchDetector();
            ((BoostApplication) context.getApplicationContext()).getPingController().scheduleAlarms();
            ((BoostApplication) context.getApplicationContext()).getPingController().toggleScreenEventDetector();
            ((BoostApplication) context.getApplicationContext()).getPingController().toggleFloatingBooster();
        } catch (Throwable e) {}
    }
}
