/*
 * Draws a draggable button over other apps in a system overlay window; tapping the button takes
 * the most recently used app from usage stats and starts ServiceBooster with that package name.
 * onCreate inflates the view, sets the window parameters and attaches the click and drag handlers;
 * an exception anywhere in it stops the service. On Android O and later the service runs in the
 * foreground with a notification. The windowManager and overlayView fields are shared by onCreate,
 * the drag handler and onDestroy, which removes the overlay and the notification and ignores
 * failures.
 */
package com.velnotec.pingbooster;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import app.util.AppUtils;

import app.boost.ServiceScheduler;
import app.boost.BoostApplication;

import java.util.List;
import java.util.TreeMap;

public class FloatingService extends Service {
    public static final int defaultFlags = 0;
    public WindowManager windowManager;
    public View overlayView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // startForeground is called first, because a service started with
                // startForegroundService must promote itself soon after starting.
                startForeground(299, AppUtils.buildForegroundNotification(this, getString(R.string.floating_widget_running), false));
            }

            this.overlayView = LayoutInflater.from(this).inflate(R.layout.floating_widget, null);
            // Apps must use TYPE_APPLICATION_OVERLAY on O and later; older releases take
            // TYPE_PHONE.
            int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            @SuppressLint("WrongConstant") WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Positions count from the top-left: x of -10 puts the button 10 px past the left
            // edge, and y of 350 puts it 350 px from the top.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = -10;
            params.y = 350;
            this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            this.windowManager.addView(this.overlayView, params);

            AppCompatImageButton boostButton = this.overlayView.findViewById(R.id.im_floating_widget);
            boostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String packageName = null;
                    ServiceScheduler bc = ((BoostApplication) getApplicationContext()).getPingController();
                    try {
                        ActivityManager am = (ActivityManager) FloatingService.this.getSystemService(ACTIVITY_SERVICE);
                        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(5);
                        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                        // The first running process's name is kept only if queryUsageStats returns
                        // null; any non-null result replaces it.
                        packageName = processes.get(0).processName;

                        UsageStatsManager mUsageStatsManager = (UsageStatsManager) FloatingService.this.getSystemService(Context.USAGE_STATS_SERVICE);
                        long time = System.currentTimeMillis();
                        // Daily buckets from time 0 up to now are queried; an empty list, as
                        // returned without usage access, yields the empty package name.
                        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, time);
                        if (stats != null) {
                            // The TreeMap sorts by last-used time, so lastKey is the most recent
                            // use: times 100 for a, 250 for b and 180 for c select b; on equal
                            // times, the later entry in the list wins.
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
                    } catch (Throwable e) {
                        // On any failure the name is null, so nothing is started.
                        packageName = null;
                    }
                    if (packageName != null) {
                        Context context = FloatingService.this;
                        Intent intent = new Intent("com.velnotec.pingbooster.ServiceBooster");
                        intent.setClass(context, ServiceBooster.class);
                        // FROM_WHERE_EXTRA carries "7" as a string; the other starters here send
                        // "4" and "5".
                        intent.putExtra("FROM_WHERE_EXTRA", Integer.toString(7));
                        intent.putExtra("FOREFRONT_GAME_PACKAGENAME", packageName);
                        // ServiceBooster is started only when it is not already running.
                        if (!AppUtils.isServiceRunning(context, ServiceBooster.class)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // From O onward, startForegroundService is used because a plain
                                // startService from the background can be refused.
                                context.startForegroundService(intent);
                            } else {
                                context.startService(intent);
                            }
                        }
                    }
                }
            });
            LinearLayout frame = this.overlayView.findViewById(R.id.floating_widget);
            frame.setOnTouchListener(new View.OnTouchListener() {
                // These four fields hold the window position and raw finger position at
                // ACTION_DOWN, and each move is measured from them.
                private int startX;
                private int startY;
                private float touchStartX;
                private float touchStartY;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            this.startX = params.x;
                            this.startY = params.y;
                            this.touchStartX = event.getRawX();
                            this.touchStartY = event.getRawY();
                            // Returning true on ACTION_DOWN is what makes the later MOVE and UP
                            // events of the gesture come to this listener.
                            return true;
                        case MotionEvent.ACTION_UP:
                            int diffX = (int) (event.getRawX() - this.touchStartX);
                            int diffY = (int) (event.getRawY() - this.touchStartY);
                            // A release 4 px right and 2 px down from the press gives 4 and 2,
                            // both below 10, so it counts as a tap.
                            if (diffX < 10 && diffY < 10) {
                                FloatingService.this.performClick();
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // If the press was at x -10 and the finger has moved 60 px right, x
                            // becomes 50; the window follows the finger without drift.
                            params.x = this.startX + ((int) (event.getRawX() - this.touchStartX));
                            params.y = this.startY + ((int) (event.getRawY() - this.touchStartY));
                            FloatingService.this.windowManager.updateViewLayout(FloatingService.this.overlayView, params);
                            return true;
                        default:
                            return false;
                    }
                }
            });
        } catch (Exception e) {
            // Stopping here also covers a refused addView, after which the service would have no
            // window to show.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // overlayView is assigned before addView, so it can be non-null yet unattached;
            // removeView then throws and the empty catch absorbs it.
            if (this.overlayView != null) {
                this.windowManager.removeView(this.overlayView);
            }
        } catch (Exception e) {
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Passing true also removes the notification.
                stopForeground(true);
            }
        } catch (Exception e2) {
        }
    }

    // A tap without dragging triggers no action.
    private void performClick() {
    }

}
