/*
 * Represents one installed app in the whitelist screen and keeps its whitelist and boost flags in
 * the app settings. The boolean fields only cache these values: isWhitelisted and isBoostEnabled
 * re-read settings and overwrite the fields on each call, while setBoostEnabled writes to settings
 * before updating its field.
 */
package app.boost;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import java.util.Objects;

public class WhitelistEntry {
    public Context context;
    public String packageName = "";
    public String label = "";
    public Drawable icon;
    public boolean whitelisted;
    public boolean boostEnabled;

    /**
     * Construction writes the whitelist flag to settings, overwriting what was stored for this
     * package. The boost flag, and with it the launch-boost game count, is written only when it
     * differs from the stored one, so loading a list leaves the count as it is.
     */
    public WhitelistEntry(Context context, String packageName, String appName, Drawable icon, boolean whitelisted, boolean background, boolean listBoostEnabled) {
        this.context = context;

        this.packageName = packageName;
        label = appName;
        this.icon = icon;

        ((BoostApplication) context.getApplicationContext()).getPrefs().setPackageWhitelisted(packageName, whitelisted);
        this.whitelisted = whitelisted;
        if (listBoostEnabled != isBoostEnabled())
            setBoostEnabled(listBoostEnabled);
    }

    /**
     * Stores the per-package flag under the key prefix followed by the package name, then adjusts
     * the launch-boost game count. Enabling always adds one, even if the package was already
     * enabled. Disabling subtracts one only while the count is above 1, so a count of 3 becomes 2
     * but a count of 1 stays 1.
     */
    public void setBoostEnabled(boolean boostEnabled) {
        AppSettings settings = ((BoostApplication) context.getApplicationContext()).getPrefs();
        String packageName = this.packageName;
        // Only the settings object is checked here; the writes go through the static
        // AppSettings.prefs.
        Objects.requireNonNull(settings);
        SharedPreferences.Editor editor = AppSettings.prefs.edit();
        editor.putBoolean("KEY_PACKAadME858" + packageName, boostEnabled);
        editor.apply();
        if (boostEnabled) {
            SharedPreferences.Editor countEditor = AppSettings.prefs.edit();
            countEditor.putInt("KEY_NUMBER_OF_GAMES_IN_LAUNCH_BOOST876", settings.getGamesInLaunchBoostCount() + 1);
            countEditor.apply();
        } else {
            SharedPreferences.Editor countEditor = AppSettings.prefs.edit();
            if (settings.getGamesInLaunchBoostCount() > 1) {
                countEditor.putInt("KEY_NUMBER_OF_GAMES_IN_LAUNCH_BOOST876", settings.getGamesInLaunchBoostCount() - 1);
                countEditor.apply();
            }
        }
        this.boostEnabled = boostEnabled;
    }

    public boolean isBoostEnabled() {
        boostEnabled = ((BoostApplication) context.getApplicationContext()).getPrefs().isPackageEnabled(packageName);
        return boostEnabled;
    }

    public boolean isWhitelisted() {
        whitelisted = ((BoostApplication) context.getApplicationContext()).getPrefs().isPackageWhitelisted(packageName);
        return whitelisted;
    }
}
