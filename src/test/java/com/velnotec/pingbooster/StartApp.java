/*
 * Launches MainActivity under Robolectric and runs its pending background and main-thread work. It
 * then walks the window's view tree depth-first and prints the text of every visible, non-empty
 * TextView.
 */
package com.velnotec.pingbooster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start command (README), not a test: launches the launcher activity under Robolectric, the
 * app's host here, and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // AsyncTasks then run inline on the calling thread, so their results are already posted
        // before the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work posted to the main thread, such as AsyncTask completions, so the printed
        // texts are the settled ones.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, since children of a hidden view are not shown
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
