/*
 * Dialog button handler that, like ActivityDialogClickListener, turns on the RAM setting through
 * the application's preferences. It then opens the store page for this app's own package via
 * AppUtils.openAppPage; the button index is ignored.
 */
package app.boost;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.util.AppUtils;

public final class RateAppDialogClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final Context context;

    public RateAppDialogClickListener(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        BoostApplication application = (BoostApplication) activity.getApplication();
        application.getPrefs().setRamEnabled(true);
        Context rateIntentContext = context;
        AppUtils.openAppPage(rateIntentContext, rateIntentContext.getPackageName());
    }
}
