/*
 * Starts, stops and schedules the booster's background parts according to the on/off flags in
 * AppSettings. Alarm-driven modes first call a static cancel helper, then reuse the PendingIntent
 * it returns to set a new exact alarm. Service-driven modes are started as foreground services on
 * Android O and later and as plain services before. scheduleAlarms covers the smart and RAM modes
 * and always ends by rescheduling the periodic interval.
 */
package app.boost;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velnotec.pingbooster.FloatingService;
import com.velnotec.pingbooster.R;
import com.velnotec.pingbooster.ReceiverPeriodicInterval;
import com.velnotec.pingbooster.ReceiverRAMLevel;
import com.velnotec.pingbooster.ReceiverScreenEvent;
import com.velnotec.pingbooster.ReceiverSmart;
import com.velnotec.pingbooster.ServiceAppLaunchDetector;
import com.velnotec.pingbooster.ServiceBooster;
import com.velnotec.pingbooster.ServiceScreenEventDetector;
import com.velnotec.pingmeter.ServiceFloatingPing;

import app.util.AppUtils;

public class ServiceScheduler {

    public Context context;
    public AppSettings settings;

    public ServiceScheduler(Context context, AppSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public void scheduleAlarms() {
        // Schedule boost receivers for the enabled boost modes
        // Smart Booster
        if (settings.isSmartBoostEnabled()) {
            // The helper both clears any earlier smart alarm and builds the PendingIntent that the
            // new alarm is set with.
            PendingIntent pendingIntent = ServiceScheduler.cancelSmartReceiver(context);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            try {
                // One shot 130 s from now. Before Android M setExact is used; from M on,
                // setExactAndAllowWhileIdle lets the alarm fire during Doze too. Any failure is
                // swallowed, leaving the mode with no alarm.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 130000, pendingIntent);
                else
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 130000, pendingIntent);
            } catch (Exception ignored) {}
        } else {
            // Turning the mode off only cancels the alarm; no service is stopped here.
            ServiceScheduler.cancelSmartReceiver(context);
        }

        // RAM Level Boosting
        if (settings.isRamBoostEnabled()) {
            PendingIntent pendingIntent = ServiceScheduler.cancelRamReceiver(context);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            try {
                // Same as the smart mode, but 60 s ahead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pendingIntent);
                else
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pendingIntent);
            } catch (Exception ignored) {}
        } else {
            ServiceScheduler.cancelRamReceiver(context);
        }

        // Runs on every call whatever the two modes above are, so the interval alarm is reset as
        // well.
        schedulePeriodicInterval();
    }

    public void toggleFloatingPing() {
        // Started without stopping first, unlike the booster and launch-detector toggles below;
        // failures while stopping are ignored.
        if (settings.isFpsOverlayEnabled()) {
            Intent service = new Intent("com.velnotec.pingmeter.ServiceFloatingPing");
            service.setClass(context, ServiceFloatingPing.class);
            // From Android O a background start needs startForegroundService, after which the
            // service is expected to call startForeground shortly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            }
            else {
                context.startService(service);
            }

        } else {
            try {
                context.stopService(new Intent(context, ServiceFloatingPing.class));
            } catch (Throwable ignored) {}
        }
    }

    public void toggleFloatingBooster() {
        // This flag is read straight from the static AppSettings.prefs by key, default false,
        // rather than through the settings field.
        if (AppSettings.prefs.getBoolean("KEY_FLO24sfG_BOOSTER87587", false)) {
            // Stopping before starting restarts a service that is already running instead of
            // leaving the old instance.
            try {
                context.stopService(new Intent(context, FloatingService.class));
            } catch (Throwable ignored) {}
            Intent service = new Intent("com.velnotec.pingbooster.FloatingService");
            service.setClass(context, FloatingService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            }
            else {
                context.startService(service);
            }
        } else {
            try {
                context.stopService(new Intent(context, FloatingService.class));
            } catch (Throwable ignored) {}
        }
    }

    public void toggleAppLaunchDetector() {
        if (settings.isGameBoostEnabled()) {
            try {
                // Same stop-then-start restart as the floating booster.
                context.stopService(new Intent(context, ServiceAppLaunchDetector.class));
            } catch (Throwable ignored) {}
            Intent service = new Intent("com.velnotec.pingbooster.ServiceAppLaunchDetector");
            service.setClass(context, ServiceAppLaunchDetector.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            }
            else {
                context.startService(service);
            }
        } else {
            try {
                context.stopService(new Intent(context, ServiceAppLaunchDetector.class));
            } catch (Throwable ignored) {}
        }
    }

    public void toggleScreenEventDetector() {
        if (settings.isAutoBoostEnabled()) {
            // The cancel helper both clears the screen-event alarm and stops the detector service,
            // so enabling restarts the service.
            ServiceScheduler.cancelScreenEventReceiver(context);
            Intent service = new Intent("com.velnotec.pingbooster.ServiceScreenEventDetector");
            service.setClass(context, ServiceScreenEventDetector.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            }
            else {
                context.startService(service);
            }
        } else {
            ServiceScheduler.cancelScreenEventReceiver(context);
        }
    }

    public void schedulePeriodicInterval() {
        if (settings.isIntervalBoostEnabled()) {
            // This local settings, taken from the application, shadows the field for the interval
            // lookup below.
            AppSettings settings = ((BoostApplication) context.getApplicationContext()).getPrefs();
            PendingIntent pendingIntent = cancelPeriodicReceiver(context);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            try {
                // The interval comes from the timely_values string array indexed by
                // getBoostInterval, in seconds. It is turned into milliseconds and brought forward
                // by 6 s, e.g. a value of 300 gives 300000 − 6000 = 294000 ms. A bad index or
                // non-numeric value is caught and leaves no alarm, since the earlier one was
                // already cancelled.
                long time = 1000 * Long.parseLong(context.getResources()
                        .getStringArray(R.array.timely_values)[settings.getBoostInterval()]);
                time -= 6000;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
                else
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
            } catch (Exception ignored) {}
        } else {
            cancelPeriodicReceiver(context);
        }
    }

    /**
     * Cancel Smart Booster Receiver
     */

    public static PendingIntent cancelSmartReceiver(Context contextCancel) {
        // Action and explicit class match those used when scheduling, so this PendingIntent
        // matches the scheduled one and cancel removes it. It is returned so callers can
        // reschedule with it.
        Intent refreshIntent = new Intent("com.velnotec.pingbooster.ReceiverSmart");
        refreshIntent.setClass(contextCancel, ReceiverSmart.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(contextCancel, 0, refreshIntent, 0);
        AlarmManager alarmManager = (AlarmManager)contextCancel.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception ignored) {}
        return pendingIntent;
    }

    /**
     * Cancel RAM Level Boosting Receiver
     */

    public static PendingIntent cancelRamReceiver(Context contextCancel) {
        Intent refreshIntent = new Intent("com.velnotec.pingbooster.ReceiverRAMLevel");
        refreshIntent.setClass(contextCancel, ReceiverRAMLevel.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(contextCancel, 0, refreshIntent, 0);
        AlarmManager alarmManager = (AlarmManager)contextCancel.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception ignored) {}
        return pendingIntent;
    }

    /**
     * Cancel Auto Boosting Receiver
     */

    public static PendingIntent cancelScreenEventReceiver(Context contextCancel) {
        // Unlike the other cancel helpers, this one also stops ServiceScreenEventDetector.
        Intent refreshIntent = new Intent("com.velnotec.pingbooster.ReceiverScreenEvent");
        refreshIntent.setClass(contextCancel, ReceiverScreenEvent.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(contextCancel, 0, refreshIntent, 0);
        AlarmManager alarmManager = (AlarmManager)contextCancel.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception ignored) {}

        try {
            contextCancel.stopService(new Intent(contextCancel, ServiceScreenEventDetector.class));
        } catch (Throwable ignored) {}

        return pendingIntent;
    }

    /**
     * Cancel Timely Interval Receiver
     */

    public static PendingIntent cancelPeriodicReceiver(Context contextCancel) {
        // Used both to turn the interval mode off and, from schedulePeriodicInterval, to clear the
        // old alarm before the next one is set.
        Intent refreshIntent = new Intent("com.velnotec.pingbooster.ReceiverPeriodicInterval");
        refreshIntent.setClass(contextCancel, ReceiverPeriodicInterval.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(contextCancel, 0, refreshIntent, 0);
        AlarmManager alarmManager = (AlarmManager)contextCancel.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception ignored) {}
        return pendingIntent;
    }

    /**
     * Starts ServiceBooster only when AppUtils reports it is not already running. The caller's
     * code goes in as a string extra, and the foreground game package is left empty.
     */
    public void startBooster(Context c, int from) {
        Intent serviceIntent = new Intent("com.velnotec.pingbooster.ServiceBooster");
        serviceIntent.setClass(c, ServiceBooster.class);
        serviceIntent.putExtra("FROM_WHERE_EXTRA", Integer.toString(from));
        serviceIntent.putExtra("FOREFRONT_GAME_PACKAGENAME", "");
        if (!AppUtils.isServiceRunning(c, ServiceBooster.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                c.startForegroundService(serviceIntent);
            else c.startService(serviceIntent);
        }
    }

}
