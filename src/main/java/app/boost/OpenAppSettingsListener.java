/*
 * Dialog button handler that turns the RAM setting on, then passes this app's own package name to
 * AppUtils.openAppPage along with the stored context.
 */
package app.boost;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.util.AppUtils;

public final class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Context context;

    /**
     * activity supplies the application that holds the settings; context supplies the package name
     * and is passed to the page call.
     */
    public OpenAppSettingsListener(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ((BoostApplication) this.activity.getApplication()).getPrefs().setRamEnabled(true);
        AppUtils.openAppPage(this.context, this.context.getPackageName());
    }
}
