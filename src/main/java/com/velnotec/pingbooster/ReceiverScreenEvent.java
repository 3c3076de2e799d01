/*
 * Reacts to screen on and off broadcasts by setting a one-shot alarm one second ahead that starts
 * ServiceBooster with code "4" and an empty package name. The boost event count setting picks
 * which action counts: 0 for screen off, 1 for screen on, 2 for both. When auto boost is off or
 * the action does not match, the pending alarm is cancelled instead.
 */
package com.velnotec.pingbooster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.boost.AppSettings;
import app.boost.BoostApplication;

public class ReceiverScreenEvent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppSettings mSettings = ((BoostApplication)context.getApplicationContext()).getPrefs();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent localIntent = new Intent("com.velnotec.pingbooster.ServiceBooster");
        localIntent.setClass(context, ServiceBooster.class);
        localIntent.putExtra("FROM_WHERE_EXTRA", Integer.toString(4));
        localIntent.putExtra("FOREFRONT_GAME_PACKAGENAME",  "");
        // Request code 5 with the same intent gives the same PendingIntent identity on every
        // broadcast; FLAG_CANCEL_CURRENT cancels the earlier one, so an alarm set by an earlier
        // broadcast with it no longer fires.
        PendingIntent pending = PendingIntent.getService(context, 5, localIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (mSettings.isAutoBoostEnabled()) {
            switch (mSettings.getBoostEventCount()) {

                case 0:
                    if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                        // RTC_WAKEUP fires even while the device sleeps, 1000 ms after now.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pending);
                        return;
                    }
                    // The break reaches the cancel after the switch, for a screen-on broadcast
                    // under setting 0.
                    break;

                case 1:
                    if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pending);
                        return;
                    }
                    break;
                case 2:
                    if (intent.getAction().equals("android.intent.action.SCREEN_OFF") ||
                            intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                        // The earlier alarm is cancelled before the new one is set, so rapid
                        // on/off toggles leave only the latest alarm.
                        alarmManager.cancel(pending);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pending);
                        return;
                    }
                    break;
                default:
                    // Unknown setting values return without cancelling any alarm.
                    return;
            }
        }
        // Reached when auto boost is off or the action did not match the selected case.
        alarmManager.cancel(pending);

    }
}
