/*
 * Shows the message in a long toast unless the activity is finishing, then hides the progress
 * indicator.
 */
package app.boost;

import android.widget.Toast;

import com.velnotec.pingbooster.MainActivity;

public class ShowToastTask implements Runnable {

    public final MainActivity activity;
    public final String message;


    public ShowToastTask(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            // Any exception from the toast is swallowed, so the indicator is still hidden
            // afterwards.
            try {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {

            }
        }
        activity.setProgressBarIndeterminateVisibility(false);
    }
}
