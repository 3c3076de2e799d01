/*
 * Shows a draggable floating overlay with a measured latency and a region label, running as a
 * service. A background thread times reachability checks against the current host list, averages
 * the answering hosts and folds the result into the smoothed lastPing. When the VPN service is
 * running, it also saves a speed factor. A main-thread Runnable runs each second: it reads
 * lastPing and the connectivity state, updates the text, colour, size and region label, and
 * replaces the hosts array the thread reads on its next pass. onCreate must build the views before
 * the thread and the Runnable start, and onDestroy stops both and removes the view.
 */
package com.velnotec.pingmeter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnotec.daedalus.service.DaedalusVpnService;
import com.velnotec.pingbooster.R;

import app.util.AppUtils;

import app.boost.PingEntry;
import app.boost.AppSettings;
import app.boost.BoostApplication;
import app.core.overlay.Corner;

import java.net.InetAddress;
import java.text.DecimalFormat;

public class ServiceFloatingPing extends Service {
    /**
     * Static, so it is shared by every instance. While it is true, a pass of the ping thread does
     * no checks, leaves pingTotal at 0 and so leaves lastPing unchanged.
     */
    public static boolean isPinging = false;

    public View floatingView;
    public android.view.WindowManager windowManager;
    public android.view.WindowManager.LayoutParams layoutParams;
    public ConnectivityManager mConnectivityManager;
    /**
     * Formats with no decimals and adds a literal suffix, e.g. 42 becomes "42ms".
     */
    public final DecimalFormat PING_FORMAT = new DecimalFormat("#'ms'");
    /**
     * Volatile so the ping thread's loop sees the false written by onDestroy on the main thread.
     */
    public volatile boolean running = true;
    public TextView pingText, regionText;
    /**
     * Smoothed latency in milliseconds. It stays 0 until the first pass in which a host answers.
     * The ping thread writes it and the main-thread Runnable reads it.
     */
    public long lastPing = 0;
    public Thread pingThread;
    /**
     * Replaced every second by updateTask; the ping thread copies the reference at the start of
     * each pass, so one pass always uses one array.
     */
    public String[] hosts;
    public Handler handler = new Handler();
    public AppSettings settings;
    public PingEntry pingReporter;
    /**
     * Runs on the handler's thread and reposts itself every 1000 ms until onDestroy removes it.
     */
    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (pingText != null) {
                    boolean isConnected = false;
                    // Before API 23 each connection type is queried separately; from API 23 only
                    // the active network's transports are checked. In both cases only Wi-Fi or
                    // cellular counts as connected, and anything else shows "--ms".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        NetworkInfo mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mMobile = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        isConnected = (mWifi != null && mWifi.isConnectedOrConnecting())
                                || (mMobile != null && mMobile.isConnectedOrConnecting());
                    } else {
                        Network network = mConnectivityManager.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(network);
                            isConnected = networkCapabilities != null &&
                                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
                        }
                    }
                    if (isConnected) {
                        // While lastPing is still 0, the label keeps whatever text it already had.
                        if (lastPing >= 1) {
                            pingText.setText(PING_FORMAT.format(lastPing));
                        }
                    } else {
                        pingText.setText("--ms");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
//region indicator
            try {
                if (regionText != null) {
                    String continentCode = settings.getLastGameContinentCode();
                    // The two arrays are read as parallel: codes[i] belongs to continents[i]. A
                    // null or unmatched code matches nothing and keeps index 0.
                    String[] codes = instance.getResources().getStringArray(R.array.continents_code);
                    String[] continents = instance.getResources().getStringArray(R.array.continents);
                    // Unknown codes fall back to the first continent entry
                    int index = 0;
                    for (int i = 0; i < codes.length; i++) {
                        if (codes[i].equalsIgnoreCase(continentCode)) {
                            index = i;
                            break;
                        }
                    }
                    regionText.setText(continents[index]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Colour, text size and region visibility are reapplied on every tick, so a changed
            // preference shows within about a second.
            int color = settings.getSpeedColor(getResources(), lastPing);
            pingText.setTextColor(color);
            regionText.setTextColor(color);
            // Stored as an int with a default of 14; TextView.setTextSize(float) reads it as sp.
            float textSize = AppSettings.prefs.getInt("KEY_FPS_SadqZE", 14);
            pingText.setTextSize(textSize);
            // A stored 1 hides the region label; any other value shows it.
            int fpsRegionVisibility = AppSettings.prefs.getInt("KEY_FPS_REGION87587", 0) == 1 ? View.GONE : View.VISIBLE;
            regionText.setVisibility(fpsRegionVisibility);
            BoostApplication.getDynamoEndpoints(settings.getLastGameContinentCode());
            // Rebuilt from the current continent code, so a continent change reaches the ping
            // thread on its next pass.
            hosts = BoostApplication.getPingHosts(settings.getLastGameContinentCode());
            handler.postDelayed(this, 1000);
        }
    };
    public boolean overlayEnabled = true;
    public boolean overlayAdded = false;
    public static ServiceFloatingPing instance;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static reference used by updateTask to read resources.
        instance = this;
        mConnectivityManager = (android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        settings = ((BoostApplication) getApplicationContext()).getPrefs();
        try {
            // Returning here leaves floatingView null, so onDestroy skips removeView.
            if (!settings.isFpsOverlayEnabled()) {
                stopSelf();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a started service must go foreground. The notification id is
                // reused by stopForeground(true) in onDestroy, which also removes the
                // notification.
                startForeground(239, AppUtils.buildForegroundNotification(ServiceFloatingPing.this, getString(R.string.floating_ping), true));
            }
            layoutParams = new android.view.WindowManager.LayoutParams();
            layoutParams.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over
                // other apps; older releases use TYPE_PHONE.
                layoutParams.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = android.view.WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.flags = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = android.graphics.PixelFormat.TRANSLUCENT;
            // This gravity is replaced below by the chosen corner's gravity; x keeps a 10 px
            // offset from the horizontal edge.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            layoutParams.x = 10;
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            floatingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.stage, null);
            pingText = floatingView.findViewById(R.id.tv_ping);
            regionText = floatingView.findViewById(R.id.tv_region);
            Corner corner;
            // A stored 1 gives bottom right, 2 top left and 3 bottom left; 0 or any other value
            // gives top right.
            switch (AppSettings.prefs.getInt("KEY_FPS_POSdweTION", 0)) {
                case 1:
                    corner = Corner.BOTTOM_RIGHT;
                    break;
                case 2:
                    corner = Corner.TOP_LEFT;
                    break;
                case 3:
                    corner = Corner.BOTTOM_LEFT;
                    break;
                default:
                    corner = Corner.TOP_RIGHT;
                    break;
            }
            layoutParams.gravity = corner.gravity;
            int color = settings.getSpeedColor(getResources(), lastPing);
            pingText.setTextColor(color);
            regionText.setTextColor(color);
            float textSize = AppSettings.prefs.getInt("KEY_FPS_SadqZE", 14);
            pingText.setTextSize(textSize);
            int fpsRegionVisibility = AppSettings.prefs.getInt("KEY_FPS_REGION87587", 0) == 1 ? View.GONE : View.VISIBLE;
            regionText.setVisibility(fpsRegionVisibility);
            BoostApplication.getDynamoEndpoints(settings.getLastGameContinentCode());
            hosts = BoostApplication.getPingHosts(settings.getLastGameContinentCode());
            // Built once here from the current continent and DNS server, and rebuilt after every
            // pass that yields a latency.
            pingReporter = new PingEntry(this, settings.getLastGameContinentCode(), settings.getLastDnsServer());
            if (overlayEnabled && !overlayAdded) {
                windowManager.addView(floatingView, layoutParams);
                overlayAdded = true;
            }
            floatingView.findViewById(R.id.ll_stage).setOnTouchListener(new View.OnTouchListener() {
                public int initialX;
                public int initialY;
                public float initialTouchX;
                public float initialTouchY;
                public int signX;
                public int signY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The corner's gravity stays, so x and y count from its edges: from a
                            // right or bottom edge they grow against the finger's travel.
                            int edges = Gravity.getAbsoluteGravity(layoutParams.gravity, v.getLayoutDirection());
                            signX = (edges & Gravity.RIGHT) == Gravity.RIGHT ? -1 : 1;
                            signY = (edges & Gravity.BOTTOM) == Gravity.BOTTOM ? -1 : 1;
                            initialX = layoutParams.x;
                            initialY = layoutParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // The new position is the start position plus the finger's travel,
                            // e.g. x 10 from the left edge and a 50 px move right gives 60; from
                            // the right edge it gives -40.
                            layoutParams.x = initialX + signX * (int) (event.getRawX() - initialTouchX);
                            layoutParams.y = initialY + signY * (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(floatingView, layoutParams);
                            return true;
                    }
                    // Any other action, such as a cancel, is left unconsumed.
                    return false;
                }
            });
            // Passes run back to back with no pause. Each lasts as long as its host checks, up to
            // 5 s per host that does not answer.
            pingThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (running) {
                            String[] currentHosts = hosts;
                            long pingTotal = 0;
                            if (!isPinging) {
                                isPinging = true;
                                try {
                                    int reachable = 0;
                                    // A null array throws here, and the catch below clears the
                                    // flag with pingTotal still 0. An empty array gives 0
                                    // answering hosts and likewise no update.
                                    int length = currentHosts.length;
                                    int i = 0;
                                    while (i < length) {
                                        String host = currentHosts[i];
                                        long then = System.currentTimeMillis();
                                        // The start time is taken before getByName, so a name
                                        // lookup is counted in the measured time. A host that does
                                        // not answer within 5000 ms adds nothing and is not
                                        // counted.
                                        if (InetAddress.getByName(host).isReachable(5000)) {
                                            long now = System.currentTimeMillis();
                                            // A clock that did not advance is clamped to 1 ms. A
                                            // host that answers then always adds at least 1, so
                                            // pingTotal > 0 means at least one host answered.
                                            if (now <= then) {
                                                now = then + 1;
                                            }
                                            pingTotal += (now - then);
                                            reachable++;
                                        }
                                        i++;
                                    }
                                    isPinging = false;
                                    if (reachable > 0) {
                                        // Averages over the hosts that answered only. For example,
                                        // 30 ms and 50 ms with one silent host give 80 / 2 = 40.
                                        pingTotal /= reachable;
                                    }
                                } catch (Exception e) {
                                    isPinging = false;
                                }
                            }
                            if (pingTotal > 0) {
                                // Takes the mean of the new average and the old value. From 60, a
                                // new 40 gives 50; starting from 0, a first 40 gives 20.
                                lastPing = (pingTotal + lastPing) / 2;
                                pingReporter = new PingEntry(ServiceFloatingPing.this, settings.getLastGameContinentCode(), settings.getLastDnsServer());
                                // The speed factor is saved only while DaedalusVpnService is
                                // running.
                                if (AppUtils.isServiceRunning(ServiceFloatingPing.this, DaedalusVpnService.class))
                                    settings.saveDnsSpeedFactor(ServiceFloatingPing.this, pingReporter, lastPing);
                            }
                        }
                    } catch (Exception e) {
                        // An exception that escapes the loop ends the thread for good, and
                        // lastPing then stops changing.
                        e.printStackTrace();
                    }
                }
            };
            pingThread.start();
            // The first update runs as soon as the main thread is free; after that the task
            // reposts itself.
            handler.post(updateTask);
        } catch (Exception e) {
            // No overlay (e.g. no permission to draw over other apps): the service does not stay.
            stopSelf();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The loop ends only after its current pass completes; the thread is neither
            // interrupted nor joined.
            running = false;
            if (overlayEnabled && floatingView != null && windowManager != null) {
                windowManager.removeView(floatingView);
                overlayAdded = false;
            }
            handler.removeCallbacks(updateTask);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the notification posted by startForeground in onCreate.
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, which runs onCreate
        // again.
        return START_STICKY;
    }
}
