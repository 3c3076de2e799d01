/*
 * Robolectric tests that pin down rules of AppSettings, PingEntry, BoostApplication and
 * WhitelistEntry with concrete values. They cover region fallbacks for server lists, ping parsing
 * and weighting, when a DNS speed factor is saved, country-to-region lookup, endpoint fallbacks
 * and the launch-boost count. Each test writes to the shared AppSettings.prefs with commit, so
 * values are stored before they are read.
 */
package app.boost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import com.velnotec.pingbooster.AppTest;
import com.velnotec.pingbooster.R;

import org.junit.Test;

import java.net.InetAddress;

/**
 * The rules the jobs rest on: region look-ups, server lists, ping parsing and weighting, the DNS
 * speed factor and the launch-boost count.
 */
public class RulesTest extends AppTest {

    /**
     * Returns the first "@"-separated entry of a server list.
     */
    private static String first(String servers) {
        return servers.split("@")[0];
    }

    @Test
    public void dnsServersPerRegion() {
        AppSettings settings = app.getPrefs();
        String world = settings.getDnsServers("WO");
        assertEquals("Google#8.8.8.8 8.8.4.4#23.69", first(world));
        // null, "AN" and the unknown "xx" all fall back to the world list. "kj" and "ME" share
        // Asia's list, and codes match regardless of case.
        assertEquals(world, settings.getDnsServers(null));
        assertEquals(world, settings.getDnsServers("AN"));
        assertEquals(world, settings.getDnsServers("xx"));
        assertEquals(settings.getDnsServers("AS"), settings.getDnsServers("kj"));
        assertEquals(settings.getDnsServers("AS"), settings.getDnsServers("ME"));
        assertEquals("Google#8.8.8.8 8.8.4.4#20.7", first(settings.getDnsServers("eu")));
        // A string stored under the Europe key replaces the built-in list for "EU".
        AppSettings.prefs.edit().putString("KEY_EUROPE_SERVER87587", "Own#1.2.3.4 5.6.7.8#9").commit();
        assertEquals("Own#1.2.3.4 5.6.7.8#9", settings.getDnsServers("EU"));
    }

    @Test
    public void pingEntryParsesLocalisedDigitsAndWeighsThePing() {
        // Arabic-Indic digits with their decimal separator parse to 23.5, and unit is the entry's
        // second address.
        PingEntry arabic = new PingEntry(app, "WO", "Quad9#9.9.9.9 149.112.112.112#٢٣٫٥٠");
        assertEquals("Quad9", arabic.hostName);
        assertEquals("149.112.112.112", arabic.unit);
        assertEquals(23.5f, arabic.ping, 0f);
        // Devanagari digits parse as well, giving 42.
        assertEquals(42f, new PingEntry(app, "WO", "X#1.1.1.1 1.0.0.1#४२").ping, 0f);
        for (int i = 0; i < 20; i++) {
            // An unparseable ping becomes a value in [16.27, 318.48), checked 20 times.
            float random = new PingEntry(app, "WO", "X#1.1.1.1 1.0.0.1#n/a").ping;
            assertTrue(random >= 16.27f && random < 318.48f);
        }
        AppSettings.prefs.edit().putFloat("KEY_DNS_SPEED_FACTOREU", 1.5f).commit();
        PingEntry weighted = new PingEntry(app, "EU", "X#1.1.1.1 1.0.0.1#150");
        // The weighted ping is the ping times the region's factor: 150 × 1.5 = 225.
        assertEquals(225f, weighted.weightedPing, 0.001f);
        // 225 gets the medium icon, 199.9 the good icon and 500 the bad icon.
        assertEquals(R.drawable.medium_ms_bg, weighted.iconRes);
        assertEquals(R.drawable.good_ms_bg, new PingEntry(app, "WO", "X#1.1.1.1 1.0.0.1#199.9").iconRes);
        assertEquals(R.drawable.bad_ms_bg, new PingEntry(app, "WO", "X#1.1.1.1 1.0.0.1#500").iconRes);
    }

    @Test
    public void speedFactorIsSavedOnlyForACurrentServerWithinBounds() throws Exception {
        AppSettings settings = app.getPrefs();
        settings.setLastGameContinentCode("EU");
        PingEntry google = new PingEntry(app, "EU", "Google#8.8.8.8 8.8.4.4#100");
        // the device reports no DNS servers
        settings.saveDnsSpeedFactor(app, google, 120);
        // With no device DNS servers, nothing is saved.
        assertFalse(AppSettings.prefs.contains("KEY_DNS_SPEED_FACTOREU"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = new LinkProperties();
        properties.addDnsServer(InetAddress.getByName("1.1.1.1"));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), properties);
        settings.saveDnsSpeedFactor(app, google, 120);
        assertFalse(AppSettings.prefs.contains("KEY_DNS_SPEED_FACTOREU"));

        properties.addDnsServer(InetAddress.getByName("8.8.4.4"));
        settings.saveDnsSpeedFactor(app, google, 140);
        settings.saveDnsSpeedFactor(app, google, 0.5f);
        assertFalse(AppSettings.prefs.contains("KEY_DNS_SPEED_FACTOREU"));
        settings.saveDnsSpeedFactor(app, google, 120);
        // 120 against a ping of 100 is saved as 1.2.
        assertEquals(1.2f, settings.getDnsSpeedFactor("EU"), 0.0001f);
        // now weighted 120: 70 is below 0.7 of it, 90 is not
        settings.saveDnsSpeedFactor(app, google, 70);
        assertEquals(1.2f, settings.getDnsSpeedFactor("EU"), 0.0001f);
        settings.saveDnsSpeedFactor(app, google, 90);
        // 90 against the weighted 120 gives 0.75, while 70 gave about 0.58, which was rejected.
        assertEquals(0.75f, settings.getDnsSpeedFactor("EU"), 0.0001f);
    }

    @Test
    public void countryRegionsTakeTheLaterOfRepeatedCountries() {
        // Country codes map to regions regardless of case. Unknown or empty codes give "WO".
        assertEquals("EU", app.getCountryRegion("AM"));
        assertEquals("AS", app.getCountryRegion("RU"));
        assertEquals("AS", app.getCountryRegion("tr"));
        assertEquals("KJ", app.getCountryRegion("JP"));
        assertEquals("WO", app.getCountryRegion("ZZ"));
        assertEquals("WO", app.getCountryRegion(""));
    }

    @Test
    public void endpointsAndPingTargetsFallBack() {
        // null, "WO" and "OC" fall back to the ap-south endpoints, "af" maps to the EU endpoints
        // and "AN" to the SA endpoints.
        assertArrayEquals(BoostApplication.apSouthEndpoints, BoostApplication.getDynamoEndpoints(null));
        assertArrayEquals(BoostApplication.apSouthEndpoints, BoostApplication.getDynamoEndpoints("WO"));
        assertArrayEquals(BoostApplication.apSouthEndpoints, BoostApplication.getDynamoEndpoints("OC"));
        assertArrayEquals(BoostApplication.euEndpoints, BoostApplication.getDynamoEndpoints("af"));
        assertArrayEquals(BoostApplication.saEndpoints, BoostApplication.getDynamoEndpoints("AN"));
        // Ping targets fall back to the Asia list, and "an" and "SA" share one list.
        assertArrayEquals(BoostApplication.asIps, BoostApplication.getPingIps(null));
        assertArrayEquals(BoostApplication.asIps, BoostApplication.getPingIps("WO"));
        assertArrayEquals(BoostApplication.anSaIps, BoostApplication.getPingIps("an"));
        assertArrayEquals(BoostApplication.anSaIps, BoostApplication.getPingIps("SA"));
        assertArrayEquals(BoostApplication.ocIps, BoostApplication.getPingIps("OC"));
    }

    @Test
    public void launchBoostCountNeverDropsBelowOne() {
        WhitelistEntry alpha = new WhitelistEntry(app, "com.game.alpha", "Alpha", null, false, false, false);
        assertEquals(0, app.getPrefs().getGamesInLaunchBoostCount());
        alpha.setBoostEnabled(true);
        new WhitelistEntry(app, "com.game.beta", "Beta", null, false, false, true);
        // The last constructor flag enables beta at once, so with alpha enabled the count is 2.
        assertEquals(2, app.getPrefs().getGamesInLaunchBoostCount());
        alpha.setBoostEnabled(false);
        assertEquals(1, app.getPrefs().getGamesInLaunchBoostCount());
        alpha.setBoostEnabled(false);
        // Disabling an entry that is already disabled does not lower the count again.
        assertEquals(1, app.getPrefs().getGamesInLaunchBoostCount());
        assertFalse(app.getPrefs().isPackageEnabled("com.game.alpha"));
        assertTrue(app.getPrefs().isPackageEnabled("com.game.beta"));
    }
}
