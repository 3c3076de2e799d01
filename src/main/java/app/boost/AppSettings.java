package app.boost;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.velnotec.pingbooster.R;

import app.net.dns.DnsUtils;

/**
 * Wrapper over the default shared preferences. Every value has a fixed key and a default that is
 * returned when nothing is stored. Getters never write.
 */
public class AppSettings {

    public static SharedPreferences prefs;

    public static AppSettings instance;

    /**
     * Gets ping color tint.
     *
     * @param colorResources the color resources
     * @param pingValue      the ping value
     * @return the ping color tint
     */
    public int getSpeedColor(Resources colorResources, float pingValue) {
        // Red unless a lower band matches: below 200 is green, and 200 up to but not including 500
        // is yellow. Example: 199.9 is green, 200 is yellow, 500 is red. NaN fails both tests and
        // stays red.
        int pingColor = R.color.colorRed;
        if (pingValue < 200)
            pingColor = R.color.colorGreen;
        else if (pingValue >= 200 && pingValue < 500)
            pingColor = R.color.colorYellow;
        return colorResources.getColor(pingColor);
    }

    public AppSettings(Context context) {
        // The preferences are shared by all instances. Each constructor call replaces them with
        // those of the context it was given.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gets instance.
     *
     * @param ctx the ctx
     * @return the instance
     */
    public static AppSettings getInstance(Context ctx) {
        // Built once from the application context so the singleton holds no activity. Later calls
        // ignore ctx.
        if (instance == null)
            instance = new AppSettings(ctx.getApplicationContext());
        return instance;
    }

    /**
     * Is package white-listed boolean.
     *
     * @param appPackage the package id
     * @return the boolean
     */
    public boolean isPackageWhitelisted(String appPackage) {
        // The package name is appended to a fixed prefix, so each package has its own flag.
        // Unknown packages read false. The key must match the one in setPackageWhitelisted.
        return prefs.getBoolean(
                "KEY_PACK34WHITELIST97" + appPackage,
                false);
    }

    /**
     * Sets package white-listed.
     *
     * @param appPackage the package id
     * @param isEnabled    the is enabled
     */
    public void setPackageWhitelisted(String appPackage, boolean isEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_PACK34WHITELIST97" + appPackage, isEnabled);
        editor.apply();
    }

    /**
     * Sets boost enabled.
     *
     * @param isEnabled the is enabled
     */
    public void setRamEnabled(boolean isEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_RA24D09", isEnabled);
        editor.apply();
    }

    /**
     * Get ram percentage limit int.
     *
     * @return percentage level in int value.
     */
    public int getRamPercentLevel() {
        // Returns 4 when no level has been stored.
        return prefs.getInt("KEY_RAM_PERCEN46gOST_LVL86", 4);
    }

    /**
     * Is ram boost enabled boolean.
     *
     * @return boolean
     */
    public boolean isRamBoostEnabled() {
        return prefs.getBoolean(
                "KEY_RAM_2424NTAGE_BOOST_ONOFF34",
                false);
    }

    /**
     * Gets last selected games continent code.
     *
     * @return the last selected games continent code
     */
    public String getLastGameContinentCode() {
        return prefs.getString("KEY_LAST_SELECTED_GAMECONTINENT_CODE9869", "WO");
    }

    /**
     * Gets fps overlay enabled.
     *
     * @return the fps overlay enabled
     */
    public boolean isFpsOverlayEnabled() {
        return prefs.getBoolean("KEY_FP35ERLAY24", false);
    }

    /**
     * Set fps overlay.
     *
     * @param isEnabled the is enabled
     */
    public void setFpsOverlayEnabled(boolean isEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_FP35ERLAY24", isEnabled);
        editor.apply();
    }

    /**
     * Is game boost enabled boolean.
     *
     * @return the boolean
     */
    public boolean isGameBoostEnabled() {
        return prefs.getBoolean("KEY_GAME_adCH_BOOST865", false);
    }

    /**
     * Sets game boost enabled.
     *
     * @param isEnabled the is enabled
     */
    public void setGameBoostEnabled(boolean isEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_GAME_adCH_BOOST865", isEnabled);
        editor.apply();
    }

    /**
     * Is package enabled boolean.
     *
     * @param appPackage the package id
     * @return the boolean
     */
    public boolean isPackageEnabled(String appPackage) {
        // Same prefix-plus-package scheme as the whitelist, but under a separate prefix. Defaults
        // to false.
        return prefs.getBoolean(
                "KEY_PACKAadME858" + appPackage,
                false);
    }

    /**
     * Gets ram boost summary.
     *
     * @param wrapper the wrapper
     * @return String
     */
    public String getRamBoostSummary(ContextWrapper wrapper) {
        // Example: a stored count of 3 gives "3 " followed by the plural form chosen for 3. With
        // nothing stored the count is 0.
        return "" + prefs.getInt("KEY_RAM_CdadRED65", 0) + " "
                + wrapper.getResources().getQuantityString(R.plurals.times,
                prefs.getInt("KEY_RAM_CdadRED65", 0));
    }

    /**
     * Is interval boost enabled boolean.
     *
     * @return the boolean
     */
    public boolean isIntervalBoostEnabled() {
        return prefs.getBoolean("KEY_INT75h_BOOST_ONOFF212", false);
    }

    /**
     * Increment ram count int.
     *
     * @param boostedAppsCount the apps count
     */
    public void incrementRamCount(int boostedAppsCount) {
        SharedPreferences.Editor editor = prefs.edit();
        // Adds to the stored total rather than replacing it. A negative argument lowers the total,
        // and int overflow wraps.
        editor.putInt("KEY_RAM_CdadRED65",
                prefs.getInt("KEY_RAM_CdadRED65", 0) + boostedAppsCount);
        editor.apply();
    }

    /**
     * Gets boost event count.
     *
     * @return the boost event count
     */
    public int getBoostEventCount() {
        return prefs.getInt("KEY_S242_BOOST_EVNT87",0);
    }

    /**
     * Is auto boost enabled boolean.
     *
     * @return the boolean
     */
    public boolean isAutoBoostEnabled() {
        return prefs.getBoolean("KEY_Ssew43_BOOST_ONOFF543", false);
    }

    /**
     * Gets last selected continent code.
     *
     * @return the last selected continent code
     */
    public String getLastContinentCode() {
        return prefs.getString("KEY_LAST_SELECTED_CONTINENT_CODE98798", "WO");
    }

    /**
     * Gets intervals boost.
     *
     * @return the int value of interval
     */
    public int getBoostInterval() {
        return prefs.getInt("KEY_87hvh_BOOST_INTRVLy80", 5);
    }

    /**
     * Gets the number of games in launch boost.
     */
    public int getGamesInLaunchBoostCount() {
        return prefs.getInt("KEY_NUMBER_OF_GAMES_IN_LAUNCH_BOOST876", 0);
    }

    /**
     * Is smart boost enabled boolean.
     *
     * @return the boolean
     */
    public boolean isSmartBoostEnabled() {
        return prefs.getBoolean("KEY_SMARTT31_BOOST_ONOFF23", false);
    }

    /**
     * Sets last continent code.
     *
     * @param code the code
     */
    public void setLastContinentCode(String code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_LAST_SELECTED_CONTINENT_CODE98798", code);
        editor.apply();
    }

    /**
     * Sets last selected games continent code.
     *
     * @param code the code
     */
    public void setLastGameContinentCode(String code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_LAST_SELECTED_GAMECONTINENT_CODE9869", code);
        editor.apply();
    }

    /**
     * Gets dns server.
     *
     * @param continentCode the continent code
     * @return the dns server
     */
    public String getDnsServers(String continentCode) {

        // Each value is a list of entries joined by '@'. Each entry is name#addresses#number, with
        // the addresses separated by a space. A value stored under the region's key overrides the
        // built-in default.
        String getOpt = "KEY_WORLD_SERVER98698", prefValue = "Google#8.8.8.8 8.8.4.4#23.69@Cloudflare#1.1.1.1 1.0.0.1#18.03@OpenDNS/Umbrella#208.67.222.222 208.67.220.220#23.56@NuSEC#8.26.56.26 8.20.247.20#55.77@Norton#199.85.126.10 199.85.127.10#32.93@Neustar#156.154.70.5 156.154.71.5#32.94@Quad9#9.9.9.9 9.9.9.9#40.32@Verisign#64.6.64.6 64.6.65.6#60.06@Yandex#77.88.8.8 77.88.8.1#134.33";

        // A null code reads the world key and default.
        if (continentCode == null) {
            return prefs.getString(getOpt, prefValue);
        }
        String newPrefValue, newGetOpt;

        // Codes are matched regardless of case.
        switch (continentCode.toUpperCase()) {
            // These three codes share one key and one default.
            case "ME":
            case "KJ":
            case "AS":

                newPrefValue = "Google#8.8.8.8 8.8.4.4#33.07@Cloudflare#1.1.1.1 1.0.0.1#41.92@OpenDNS/Umbrella#208.67.222.222 208.67.220.220#44.93@NuSEC#8.26.56.26 8.20.247.20#55.77@Norton#199.85.126.10 199.85.127.10#61.63@Neustar#156.154.70.5 156.154.71.5#62.17@Quad9#9.9.9.9 9.9.9.9#77.11@Verisign#64.6.64.6 64.6.65.6#116.97@Yandex#77.88.8.8 77.88.8.1#223.14";
                newGetOpt = "KEY_ASIA_SERVER75875";
                break;
            case "AN":
                // This code has its own key but falls back to the world default.
                newGetOpt = "KEY_ANTARCTICA_SERVER98698";
                newPrefValue = prefValue;
                break;
            case "AF":
                newPrefValue = "Google#8.8.8.8 8.8.4.4#126.48@Cloudflare#1.1.1.1 1.0.0.1#13.54@OpenDNS/Umbrella#208.67.222.222 208.67.220.220#29.41@NuSEC#8.26.56.26 8.20.247.20#172.47@Norton#199.85.126.10 199.85.127.10#42.72@Neustar#156.154.70.5 156.154.71.5#44.16@Quad9#9.9.9.9 9.9.9.9#116.08@Verisign#64.6.64.6 64.6.65.6#202.38@Yandex#77.88.8.8 77.88.8.1#210.29";
                newGetOpt = "KEY_AFRICA_SERVER87587";
                break;
            case "EU":
                newPrefValue = "Google#8.8.8.8 8.8.4.4#20.7@Cloudflare#1.1.1.1 1.0.0.1#11.13@OpenDNS/Umbrella#208.67.222.222 208.67.220.220#19.07@NuSEC#8.26.56.26 8.20.247.20#23.92@Norton#199.85.126.10 199.85.127.10#24.4@Neustar#156.154.70.5 156.154.71.5#24.45@Quad9#9.9.9.9 9.9.9.9#31.53@Verisign#64.6.64.6 64.6.65.6#32.06@Yandex#77.88.8.8 77.88.8.1#44.15";
                newGetOpt = "KEY_EUROPE_SERVER87587";
                break;
            case "OC":
                newPrefValue = "Google#8.8.8.8 8.8.4.4#23.47@Cloudflare#1.1.1.1 1.0.0.1#16.47@OpenDNS/Umbrella#208.67.222.222 208.67.220.220#24.15@NuSEC#8.26.56.26 8.20.247.20#22.12@Norton#199.85.126.10 199.85.127.10#43.94@Neustar#156.154.70.5 156.154.71.5#42.57@Quad9#9.9.9.9 9.9.9.9#28.16@Verisign#64.6.64.6 64.6.65.6#167.96@Yandex#77.88.8.8 77.88.8.1#318.48";
                newGetOpt = "KEY_OCEANIA_SERVER65365";
                break;
            case "SA":
                newPrefValue = "Google#8.8.8.8 8.8.4.4#36.05@Cloudflare#1.1.1.1 1.0.0.1#37.61@OpenDNS/Umbrella#208.67.222.222 208.67.220.220#55.37@NuSEC#8.26.56.26 8.20.247.20#159.88@Norton#199.85.126.10 199.85.127.10#85.51@Neustar#156.154.70.5 156.154.71.5#87.59@Quad9#9.9.9.9 9.9.9.9#137.41@Verisign#64.6.64.6 64.6.65.6#140.4@Yandex#77.88.8.8 77.88.8.1#239.83";
                newGetOpt = "KEY_SOUTH_AMERICA_SERVER676";
                break;
            case "NA":
                newPrefValue = "Google#8.8.8.8 8.8.4.4#16.27@Cloudflare#1.1.1.1 1.0.0.1#11.67@OpenDNS/Umbrella#208.67.222.222 208.67.220.220#13.42@NuSEC#8.26.56.26 8.20.247.20#18.47@Norton#199.85.126.10 199.85.127.10#19.61@Neustar#156.154.70.5 156.154.71.5#19.35@Quad9#9.9.9.9 9.9.9.9#21.54@Verisign#64.6.64.6 64.6.65.6#24.82@Yandex#77.88.8.8 77.88.8.1#149.9";
                newGetOpt = "KEY_NORTH_AMERICA_SERVER764764";
                break;
            // Any other code, including an empty one, reads the same key and default as null.
            default:
                newPrefValue = "Google#8.8.8.8 8.8.4.4#23.69@Cloudflare#1.1.1.1 1.0.0.1#18.03@OpenDNS/Umbrella#208.67.222.222 208.67.220.220#23.56@NuSEC#8.26.56.26 8.20.247.20#55.77@Norton#199.85.126.10 199.85.127.10#32.93@Neustar#156.154.70.5 156.154.71.5#32.94@Quad9#9.9.9.9 9.9.9.9#40.32@Verisign#64.6.64.6 64.6.65.6#60.06@Yandex#77.88.8.8 77.88.8.1#134.33";
                newGetOpt = "KEY_WORLD_SERVER98698";
                break;
        }
        return prefs.getString(newGetOpt, newPrefValue);

    }

    /**
     * Sets last DNS.
     *
     * @param server the server
     */
    public void setLastDnsServer(String server) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_LAST_SELECTED_DNS87678", server);
        editor.apply();
    }

    /*
     Gets the stored dns speed factor for the given key suffix
     */
    public float getDnsSpeedFactor(String continentCode) {
        // The suffix is appended exactly as given. Returns 1 when nothing is stored.
        return prefs.getFloat(
                "KEY_DNS_SPEED_FACTOR" + continentCode,
                1f
        );

    }

    public String getLastDnsServer() {
        // The default is a single entry in the same name#addresses#number format.
        return prefs.getString("KEY_LAST_SELECTED_DNS87678", "Google#8.8.8.8 8.8.4.4#33.07");
    }

    /**
     * Saves the dns speed factor for the last selected game continent,
     * if the entry is one of the device's current dns servers.
     */
    public void saveDnsSpeedFactor(final Context ctx, final PingEntry entry, float measuredPing) {
          final float MAX_LIMIT = 1.3f, MIN_LIMIT = .7f;

        // Only values of 1 or more go on. NaN also fails this test.
        if (!(measuredPing >= 1))
            return;

        String serverIPs[] = DnsUtils.getCurrentDnsServers(ctx);
        // Nothing is saved when the device reports no DNS servers.
        if (serverIPs == null || serverIPs.length < 1)
            return;

        boolean validDNS = false;
        // The entry counts as current if any device server equals either its ip or its unit.
        for (String dns : serverIPs) {
            if (dns.equals(entry.ip) || dns.equals(entry.unit)) {
                validDNS = true;
                break;
            }
        }

        if(!validDNS){
            return;
        }

        float weightedPing = entry.getWeightedPing();

        // Example: a measured ping of 120 with a weighted ping of 100 gives 1.2, which is stored.
        // 140 gives 1.4, which is dropped. A weighted ping of 0 yields infinity and a negative one
        // yields a negative ratio; both fall outside the accepted range.
        float ratio = measuredPing / weightedPing;

        // ratios outside the accepted range are not stored
        if ((ratio > MAX_LIMIT)
                || (ratio < MIN_LIMIT))
            return;

        SharedPreferences.Editor editor = prefs.edit();
        // The key is suffixed with the last selected game continent code, not with the entry's
        // address.
        editor.putFloat(
                "KEY_DNS_SPEED_FACTOR" + getLastGameContinentCode(),
                ratio
        );
        editor.apply();
    }

}
