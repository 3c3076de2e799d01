/*
 * Foreground service that owns a ReceiverScreenEvent for screen on and off broadcasts, registering
 * it on creation and unregistering it on destruction. The receiver field keeps the instance so the
 * same object is unregistered.
 */
package com.velnotec.pingbooster;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.util.AppUtils;

/**
 * Keeps a ReceiverScreenEvent registered while it runs: screen on and off are broadcast only to
 * receivers registered at run time.
 */
public class ServiceScreenEventDetector extends Service {

    public ReceiverScreenEvent receiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the service runs in the foreground with a notification that can
            // be swiped away, since ongoing is false.
            startForeground(233, AppUtils.buildForegroundNotification(this, getString(R.string.screen_event_detection_running), false));
        }
        receiver = new ReceiverScreenEvent();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service and the receiver is registered again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Must pair with the registration in onCreate, which runs once per service instance.
        unregisterReceiver(receiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }
}
