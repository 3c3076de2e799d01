/*
 * Polls the most recently used app once a second and, when it changes to a package enabled in
 * settings, starts ServiceBooster with that package name. onStartCommand starts the timer when
 * game boost is enabled, or stops the service after 5 seconds when it is not. The static fields
 * foregroundPackage and boostedPackage hold the last seen and last boosted package across
 * instances; the second keeps one package from triggering twice in a row. detectionTask runs on
 * the timer's own thread, not the main thread.
 */
package com.velnotec.pingbooster;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import app.util.AppUtils;

import app.boost.ServiceScheduler;
import app.boost.AppSettings;
import app.boost.BoostApplication;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class ServiceAppLaunchDetector extends Service {

    // last package seen in the foreground
    public static String foregroundPackage = "65ghcinoo88";

    /**
     * The timer stays null until game boost is enabled; onDestroy cancels it.
     */
    public Timer timer;
    /**
     * Set in onCreate, which runs before any timer run, so detectionTask never reads it as null.
     */
    public Context context = null;

    public AppSettings settings;
    /**
     * An empty value means nothing is currently boosted.
     */
    public static String boostedPackage = "";
    public Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On Oreo and later, run as a foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification id 231 is used for this service's foreground notification.
            startForeground(231, AppUtils.buildForegroundNotification(this, getString(R.string.game_launch_detection_running), false));
        }

        this.context = this;
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }

        super.onDestroy();
        try {
            // If the timer was never started this throws, and the catch ignores it.
            timer.cancel();
            timer = null;
        } catch (Throwable e) {}
    }

    // checks the foreground app every second, or stops itself when game boost is off
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Settings are assigned before the timer is scheduled, so detectionTask always has them.
        settings = ((BoostApplication) getApplication()).getPrefs();
        if (settings.isGameBoostEnabled()) {
            // A repeated start keeps the running timer: detectionTask can be scheduled only once.
            if (timer == null) {
                timer = new Timer("ServiceAppLaunchDetector");
                // The first check runs 1 second after scheduling and then every 1000 ms.
                timer.schedule(detectionTask, 1000, 1000);
            }
        } else {
            handler = new Handler();
            // onStartCommand runs on the main thread, so the stop is posted to the main looper.
            handler.postDelayed(stopRunnable, 5000);
        }
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            ServiceAppLaunchDetector.this.stopSelf();
            handler.removeCallbacks(stopRunnable);
        }
    };

    public TimerTask detectionTask = new TimerTask() {
        @Override
        public void run() {
            boolean launchDetected = false;
            try {
                String packageName = null;
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(5);
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                // This process name is kept only if queryUsageStats returns null.
                packageName = processes.get(0).processName;

                final UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, time);
                if (stats != null) {
                    // Sorting by last-used time makes lastKey the latest use: times 100, 250 and
                    // 180 pick the package at 250.
                    TreeMap<Long, UsageStats> statsByLastUse = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : stats) {
                        statsByLastUse.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (statsByLastUse.isEmpty()) {
                        packageName = "";
                    } else {
                        packageName = statsByLastUse.get(statsByLastUse.lastKey()).getPackageName();
                    }
                }
                foregroundPackage = packageName;
                // With x boosted, polls of x do nothing; a poll of y, not enabled, clears
                // boostedPackage, so the next x poll boosts again.
                if (!foregroundPackage.equals(boostedPackage)) {
                    boostedPackage = "";
                    if (settings.isPackageEnabled(packageName)) {
                        boostedPackage = packageName;
                        launchDetected = true;
                    }
                }
            } catch (Throwable e) {}
            if (launchDetected) {
                ServiceScheduler booster = ((BoostApplication) context.getApplicationContext()).getPingController();
                Intent intent = new Intent("com.velnotec.pingbooster.ServiceBooster");
                intent.setClass(context, ServiceBooster.class);
                // FROM_WHERE_EXTRA carries "5" as a string for launches found here.
                intent.putExtra("FROM_WHERE_EXTRA", Integer.toString(5));
                intent.putExtra("FOREFRONT_GAME_PACKAGENAME", boostedPackage);
                // ServiceBooster is started only when it is not already running.
                if (!AppUtils.isServiceRunning(context, ServiceBooster.class)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                }
            }
        }
    };
}
