/*
 * Hides the activity's indeterminate progress indicator, then shows dialog id 1 when visible is
 * true, otherwise dialog id 0.
 */
package app.boost;

import com.velnotec.pingbooster.MainActivity;

public class ShowDialogTask implements Runnable {

    public final MainActivity activity;
    public final boolean visible;


    public ShowDialogTask(MainActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.setProgressBarIndeterminateVisibility(false);
        activity.showDialog(visible ? 1 : 0);
    }
}
