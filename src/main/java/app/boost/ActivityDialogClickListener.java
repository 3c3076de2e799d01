/*
 * Dialog button handler that turns on the RAM setting in the application's preferences whichever
 * button was pressed, since the button index is ignored.
 */
package app.boost;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public ActivityDialogClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        BoostApplication application = (BoostApplication) this.activity.getApplication();
        application.getPrefs().setRamEnabled(true);
    }
}
