/*
 * Dialog button handler that turns the RAM setting on in the app settings, whatever button id was
 * clicked.
 */
package app.boost;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public DialogDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ((BoostApplication) this.activity.getApplication()).getPrefs().setRamEnabled(true);
    }
}
