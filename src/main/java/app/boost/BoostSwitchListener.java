/*
 * Saves a switch's on/off state to shared preferences each time it is toggled, under a fixed
 * boolean key.
 */
package app.boost;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import java.util.Objects;

public final class BoostSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity activity;

    public BoostSwitchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton defaultBoostSwitch, boolean checked) {
        Activity activity = this.activity;
        // getPrefs creates the settings object if needed, but its result is only null-checked. The
        // write below goes through the static AppSettings.prefs, and apply saves it in the
        // background.
        Objects.requireNonNull(((BoostApplication) activity.getApplication()).getPrefs());
        SharedPreferences prefs = AppSettings.prefs;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_DA24NSFERR_ALLOWED87", checked);
        editor.apply();
    }
}
