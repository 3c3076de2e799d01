package com.velnotec.pingbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowUsageStatsManager;

import app.boost.AppSettings;

/**
 * Checks the two ways a boost is triggered by the app in front. ServiceAppLaunchDetector polls
 * usage stats and boosts an added game. FloatingService shows an overlay whose button boosts the
 * app in front and whose frame can be dragged. Usage stats are faked so that the package last used
 * is the one the test names.
 */
public class DetectorsTest extends AppTest {
    /**
     * Clock for the faked usage stats; each call to inFront moves it on by a second, so the newest
     * entry is the one just added.
     */
    private long time = 1000;

    @Before
    public void resetLaunch() {
        // The detector keeps the last boosted package in a static field, which would otherwise
        // carry over from an earlier test.
        ServiceAppLaunchDetector.boostedPackage = "";
    }

    /** The package last used, as the usage stats report it. */
    private void inFront(String packageName) {
        time += 1000;
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(time).setLastTimeStamp(time).setLastTimeUsed(time).build());
    }

    @Test
    public void addedGameIsBoostedOncePerLaunch() {
        // Sets the detector's switch key and Alpha's added-game key.
        AppSettings.prefs.edit().putBoolean("KEY_GAME_adCH_BOOST865", true)
                .putBoolean("KEY_PACKAadME858com.game.alpha", true).commit();
        ServiceAppLaunchDetector detector = Robolectric.buildService(ServiceAppLaunchDetector.class)
                .create().startCommand(0, 1).startCommand(0, 2).get();
        // the test drives the polling
        detector.timer.cancel();

        inFront("com.game.alpha");
        // The first poll with Alpha in front starts one boost from source "5" naming Alpha; a
        // second poll with Alpha still in front starts nothing.
        detector.detectionTask.run();
        Intent boost = nextStartedService(ServiceBooster.class);
        assertEquals("5", boost.getStringExtra("FROM_WHERE_EXTRA"));
        assertEquals("com.game.alpha", boost.getStringExtra("FOREFRONT_GAME_PACKAGENAME"));
        detector.detectionTask.run();
        assertNull(shadowOf(app).getNextStartedService());

        // Another app in front boosts nothing, and Alpha coming back counts as a new launch and is
        // boosted again.
        inFront("com.other.app");
        detector.detectionTask.run();
        assertNull(shadowOf(app).getNextStartedService());
        inFront("com.game.alpha");
        detector.detectionTask.run();
        nextStartedService(ServiceBooster.class);
    }

    @Test
    public void floatingButtonBoostsTheAppInFrontAndDrags() {
        inFront("com.game.alpha");
        FloatingService floating = Robolectric.buildService(FloatingService.class).create().get();
        View overlay = floating.overlayView;
        // laid out as the window would
        overlay.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        overlay.layout(0, 0, overlay.getMeasuredWidth(), overlay.getMeasuredHeight());
        View button = overlay.findViewById(R.id.im_floating_widget);

        // a tap on the button
        float buttonX = button.getLeft() + button.getWidth() / 2f;
        float buttonY = button.getTop() + button.getHeight() / 2f;
        touch(overlay, MotionEvent.ACTION_DOWN, buttonX, buttonY);
        touch(overlay, MotionEvent.ACTION_UP, buttonX, buttonY);
        // The tap boosts from source "7", with the app in front as the target.
        idle();
        Intent boost = nextStartedService(ServiceBooster.class);
        assertEquals("7", boost.getStringExtra("FROM_WHERE_EXTRA"));
        assertEquals("com.game.alpha", boost.getStringExtra("FOREFRONT_GAME_PACKAGENAME"));

        // a drag from the frame, outside the button
        touch(overlay, MotionEvent.ACTION_DOWN, 2, 2);
        // The pointer moves 50 px right and 30 px down from a press on the frame; the window's
        // layout params must take the new position.
        touch(overlay, MotionEvent.ACTION_MOVE, 52, 32);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(40, params.x);
        assertEquals(380, params.y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
