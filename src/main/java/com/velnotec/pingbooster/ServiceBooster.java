/*
 * Finds the best DNS server for the stored continent, saves it, restarts the VPN so it takes
 * effect and may post a notification about it. Each start command records where the boost came
 * from and which game package it is for, then runs DnsSelectTask, which calls updateBestDns on a
 * background thread. When that task finishes, the service schedules stopSelfRunnable to stop
 * itself five seconds later. The static instance, the handler and the two Runnables are shared by
 * the service, the task and the static method, and onStartCommand sets instance before it starts
 * the task that reads it.
 */
package com.velnotec.pingbooster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.velnotec.daedalus.Daedalus;

import androidx.core.app.NotificationCompat;

import app.util.AppUtils;

import app.boost.PingEntry;
import app.boost.AppSettings;
import app.boost.BoostApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ServiceBooster extends Service {

    /**
     * Set in onStartCommand to the running service; updateBestDns uses it as the Context for the
     * notification, so it stays null until a start command arrives.
     */
    public static ServiceBooster instance;
    public AppSettings prefs;
    /**
     * Posts the delayed VPN restart and the delayed stop; onPostExecute replaces it with a new
     * Handler on the main thread.
     */
    public Handler handler = new Handler();
    /**
     * Stops the service, then removes any further copies of itself still queued on handler.
     */
    public Runnable stopSelfRunnable = new Runnable() {
        @Override
        public void run() {
            ServiceBooster.this.stopSelf();
            handler.removeCallbacks(stopSelfRunnable);
        }
    };
    /**
     * Source of the current boost, parsed from the FROM_WHERE_EXTRA string extra; 0 is both the
     * default and the result of an unparseable value. It picks the notification title and offsets
     * the notification id.
     */
    public int fromWhere = 0;
    /**
     * Package whose label goes into the notification title when fromWhere is 5; defaults to this
     * app's own package name.
     */
    public String gamePackage = "com.velnotec.pingbooster";
    /**
     * Prepares and starts the VPN through Daedalus, then clears further queued copies of itself;
     * updateBestDns posts it one second after stopping the VPN.
     */
    public Runnable startVpnRunnable = new Runnable() {
        @Override
        public void run() {
            Daedalus.prepareVpn(Daedalus.instance);
            Daedalus.startVpn(getApplicationContext());
            handler.removeCallbacks(startVpnRunnable);
        }
    };

    public ServiceBooster() {
    }

    public static void updateBestDns(ServiceBooster ctx, boolean notify) {
        ArrayList<PingEntry> pingList = new ArrayList<>();
        String continent = ctx.prefs.getLastContinentCode();
        String[] dnsArray = ctx.prefs.getDnsServers(continent).split("@");
        for (int i = 0; i < dnsArray.length; i++) {
            if (dnsArray[i] != null
                    && !dnsArray[i].isEmpty()
                    && dnsArray[i].contains("#")) {
                pingList.add(new PingEntry(ctx, continent, dnsArray[i]));
            }
        }
        if (!pingList.isEmpty()) {
            try {
                // Index 0 after this sort is taken as the best entry; a failure while sorting or
                // formatting is swallowed, and the second write below still runs.
                Collections.sort(pingList, PingEntry.PING_ORDER);
                // The stored value has the form "hostName#ip unit#ping", with the ping given to
                // two decimals and a dot, so 12.3 is written as "12.30" in any locale.
                ctx.prefs.setLastDnsServer(
                        pingList.get(0).hostName + "#" + pingList.get(0).ip
                                + " " + pingList.get(0).unit
                                + "#" + String.format(Locale.US, "%.02f", pingList.get(0).ping)
                );
            } catch (Throwable ig) {
            }
        } else {
            // no usable server for this continent, fall back to the last DNS server
            pingList.add(new PingEntry(ctx, continent, ctx.prefs.getLastDnsServer()));
        }
        if (!pingList.isEmpty()) {
            // Writes the chosen server through the entry's own settings object in the same format;
            // in the fallback case this rewrites the last DNS server from the entry built out of
            // it.
            pingList.get(0).settings.setLastDnsServer(
                    pingList.get(0).hostName + "#" + pingList.get(0).ip
                            + " " + pingList.get(0).unit
                            + "#" + String.format(Locale.US, "%.02f", pingList.get(0).ping)
            );
            // prepare returns null once the user has granted VPN permission; without that grant
            // the restart is skipped, since starting would need the consent screen.
            if (VpnService.prepare(Daedalus.instance) == null) {
                try {
                    // A failed stop is ignored so that the restart below is still scheduled.
                    Daedalus.stopVpn(Daedalus.instance);
                } catch (Exception ee) {
                }
                // Starts the VPN again one second later on the service's handler, after the stop
                // above.
                ctx.handler.postDelayed(ctx.startVpnRunnable, 1000);
            }
            ctx.prefs.incrementRamCount(1);

            String summary = ctx.getString(R.string.best_dns_set);
            if (notify) {
                // onStartCommand sets instance to this service before it starts the task that
                // calls this method.
                Context context = instance;
                String title;
                // 5: boost started for a game, 6: boost started from the widget
                if (ctx.fromWhere != 0) {
                    if (ctx.fromWhere != 5) {
                        Resources resources = context.getResources();
                        title = ctx.fromWhere != 6 ? resources.getString(R.string.app_name)
                                : resources.getString(R.string.widget_title);
                    } else {
                        StringBuilder builder = new StringBuilder()
                                .append(context.getResources().getString(R.string.game_launch_boost_header)).append(": ");
                        PackageManager packageManager = context.getApplicationContext().getPackageManager();
                        ApplicationInfo appInfo = null;
                        try {
                            // A package that is not installed leaves appInfo null, and the title
                            // then ends in "(unknown)".
                            appInfo = packageManager.getApplicationInfo(ctx.gamePackage, 0);
                        } catch (PackageManager.NameNotFoundException ign) {
                        }
                        title = builder.append((String) (appInfo != null ? packageManager.getApplicationLabel(appInfo)
                                : "(unknown)")).toString();
                    }
                } else {
                    title = context.getResources().getString(R.string.app_name);
                }
                // Each fromWhere gets its own id, e.g. 0 gives 250 and 5 gives 255, so a later
                // boost from the same source replaces its earlier notification instead of adding
                // another.
                int notificationId = ctx.fromWhere + 250;
                // The notification is posted unless this preference is stored as false; a missing
                // key counts as true.
                if (AppSettings.prefs.getBoolean("KEY_NO42Y_BOOST987h", true)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClass(context.getApplicationContext(), MainActivity.class);
                    // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and drops the
                    // activities above it instead of opening a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder notificationBuilder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel id is the package name; the channel is created on first use
                        // with low importance and reused on later calls.
                        if (notificationManager.getNotificationChannel(context.getPackageName()) == null) {
                            NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                            channel.setDescription(context.getString(R.string.app_name));
                            notificationManager.createNotificationChannel(channel);
                        }
                        notificationBuilder = new NotificationCompat.Builder(context, context.getPackageName());
                    } else {
                        // Before Android O there are no channels, so no channel id is passed.
                        notificationBuilder = new NotificationCompat.Builder(context, (String) null);
                    }
                    // The notification body is a custom layout with the title, the summary and a
                    // button whose click sends a broadcast to ReceiverNotifClick.
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                    views.setTextViewText(R.id.not_title, title);
                    views.setTextViewText(R.id.not_summary, summary);
                    views.setOnClickPendingIntent(R.id.not_button,
                            PendingIntent.getBroadcast(context, 0, new Intent(context, ReceiverNotifClick.class), 0));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_transparent);
                    notificationBuilder.setContent(views);
                    notificationBuilder.setContentIntent(contentIntent);
                    Notification notification = notificationBuilder.build();
                    // Assigning replaces every flag the builder set with FLAG_AUTO_CANCEL alone,
                    // so tapping the notification removes it.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(notificationId, notification);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Loads the shared settings before any start command; from Android O on it enters the
     * foreground at once with id 232, as a foreground-started service there must do soon after
     * starting.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        prefs = ((BoostApplication) getApplicationContext()).getPrefs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(232, AppUtils.buildForegroundNotification(this, getString(R.string.booster_running), false));
        }
    }

    /**
     * Removes the foreground notification from onCreate on the same Android versions.
     */
    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    /**
     * Overwrites fromWhere and gamePackage only when their extras are present, so otherwise the
     * values from an earlier start carry over; it then launches a new DnsSelectTask. START_STICKY
     * asks the system to recreate the service after it is killed, and the intent is then null, so
     * the extras are skipped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        if (intent != null) {
            if (intent.hasExtra("FROM_WHERE_EXTRA")) {
                try {
                    // The extra is a string that holds a number; e.g. "5" gives 5, while a null or
                    // "abc" makes parseInt throw and resets the value to 0.
                    fromWhere = Integer.parseInt(intent.getStringExtra("FROM_WHERE_EXTRA"));
                } catch (Throwable igg) {
                    fromWhere = 0;
                }
            }
            if (intent.hasExtra("FOREFRONT_GAME_PACKAGENAME")) {
                try {
                    gamePackage = intent.getStringExtra("FOREFRONT_GAME_PACKAGENAME");
                } catch (Throwable ign) {
                    gamePackage = "com.velnotec.pingbooster";
                }
            }
        }
        try {
            new DnsSelectTask().execute();
        } catch (Throwable ig) {
        }
        return START_STICKY;
    }

    /**
     * Runs updateBestDns off the main thread with notify set and swallows any error, then
     * schedules the service to stop five seconds after it finishes.
     */
    public class DnsSelectTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            try {
                updateBestDns(ServiceBooster.this, true);
            } catch (Throwable ig) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            handler = new Handler();
            handler.postDelayed(stopSelfRunnable, 1000 * 5);
        }
    }
}
