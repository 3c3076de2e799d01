/*
 * Holds the app-wide settings and scheduler, and maps region codes to server lists. A region code
 * such as NA, EU or KJ picks a fixed array of ping IPs and a fixed array of endpoint URLs. A
 * country ISO code is first turned into a region code by getCountryRegion, using a table parsed
 * once into countryRegions. prefs and pingController are created in onCreate, and the getters also
 * create them if they are still null, so callers can use getPrefs or getPingController without
 * relying on creation order.
 */
package app.boost;

import com.velnotec.daedalus.Daedalus;

import java.util.HashMap;
import java.util.Map;

public class BoostApplication extends Daedalus {
    /**
     * Static IP lists per region code, which getPingIps hands out directly. Because callers
     * receive the array itself and not a copy, writing to it changes it for every later caller.
     * anSaIps serves both AN and SA, and some addresses appear in more than one list.
     */
    public static final String[] naIps = {"52.1.255.254", "52.14.64.0", "52.52.63.252", "54.68.63.252"};
    public static final String[] euIps = {"52.57.255.254", "52.56.34.0", "52.30.63.252"};
    public static final String[] kjIps = {"52.78.63.252", "52.196.63.252", "54.94.191.252"};
    public static final String[] meIps = {"15.185.32.254", "157.175.10.11"};
    public static final String[] asIps = {"13.126.0.252", "13.232.0.253", "52.66.66.2"};
    public static final String[] anSaIps = {"54.94.191.252", "54.233.127.252", "54.240.16.0", "52.78.63.252"};
    public static final String[] afIps = {"13.245.0.253"};
    public static final String[] ocIps = {"52.64.191.252", "54.206.127.254"};
    /**
     * Endpoint URL lists chosen by getDynamoEndpoints. Not every region code has its own list, so
     * several codes share one.
     */
    public static final String[] naEndpoints = {"https://dynamodb.us-west-1.amazonaws.com/", "https://dynamodb.us-east-1.amazonaws.com/", "https://dynamodb.us-east-2.amazonaws.com/", "https://dynamodb.us-west-2.amazonaws.com/"};
    public static final String[] euEndpoints = {"https://dynamodb.eu-central-1.amazonaws.com/", "https://dynamodb.eu-west-2.amazonaws.com/", "https://dynamodb.eu-west-1.amazonaws.com/"};
    public static final String[] apNortheastEndpoints = {"https://dynamodb.ap-northeast-1.amazonaws.com/", "https://dynamodb.ap-northeast-2.amazonaws.com/"};
    public static final String[] meEndpoints = {"https://dynamodb.me-south-1.amazonaws.com/"};
    public static final String[] apSouthEndpoints = {"https://dynamodb.ap-south-1.amazonaws.com/", "https://dynamodb.ap-southeast-1.amazonaws.com/"};
    public static final String[] saEndpoints = {"https://dynamodb.sa-east-1.amazonaws.com/"};
    /**
     * Both are set in onCreate, and the getters also create them if they are still null.
     */
    public AppSettings prefs;
    public ServiceScheduler pingController;
    /**
     * Maps a country ISO code to a region code. It is filled by the first getCountryRegion call
     * that finds it empty.
     */
    public Map<String, String> countryRegions = new HashMap();

    /**
     * Matching ignores case. Null and unknown codes give apSouthEndpoints, as do AS and OC; AF
     * shares euEndpoints and AN shares saEndpoints. For example, "eu" upper-cases to EU and yields
     * the three euEndpoints URLs.
     */
    public static String[] getDynamoEndpoints(String region) {
        String[] endpoint = apSouthEndpoints;
        if (region != null) {
            switch (region.toUpperCase()) {
                case "AF":
                    endpoint = euEndpoints;
                    break;
                case "AN":
                    endpoint = saEndpoints;
                    break;
                case "AS":
                    endpoint = apSouthEndpoints;
                    break;
                case "EU":
                    endpoint = euEndpoints;
                    break;
                case "KJ":
                    endpoint = apNortheastEndpoints;
                    break;
                case "ME":
                    endpoint = meEndpoints;
                    break;
                case "NA":
                    endpoint = naEndpoints;
                    break;
                case "OC":
                    endpoint = apSouthEndpoints;
                    break;
                case "SA":
                    endpoint = saEndpoints;
                    break;
                default:
                    endpoint = apSouthEndpoints;
                    break;
            }
        }
        return endpoint;
    }

    /**
     * Returns the region's IP array itself. Null and unknown codes fall back to asIps, and AN and
     * SA both return anSaIps.
     */
    public static String[] getPingIps(String region) {
        String[] ips = anSaIps;
        String[] defaultIps = asIps;
        if (region == null) {
            return defaultIps;
        }
        switch (region.toUpperCase()) {
            case "AF":
                return afIps;
            case "AN":
                return ips;
            case "AS":
                return asIps;
            case "EU":
                return euIps;
            case "KJ":
                return kjIps;
            case "ME":
                return meIps;
            case "NA":
                return naIps;
            case "OC":
                return ocIps;
            case "SA":
                return ips;
            default:
                return defaultIps;
        }
    }

    /**
     * The overlay's ping targets: the comma-separated hosts of the system property
     * pingbooster.hosts when it is set, else getPingIps(region).
     */
    public static String[] getPingHosts(String region) {
        // A property value of "a,b" gives {"a", "b"}, and an empty value counts as unset. split
        // keeps surrounding spaces, so "a, b" yields " b" as its second host.
        String hosts = System.getProperty("pingbooster.hosts");
        return hosts == null || hosts.isEmpty() ? getPingIps(region) : hosts.split(",");
    }

    /**
     * Creates the settings first if needed, because the scheduler is constructed with them. Once
     * the scheduler exists, every call returns that same instance.
     */
    public ServiceScheduler getPingController() {
        AppSettings appSettings = this.prefs;
        if (appSettings == null) {
            this.prefs = AppSettings.getInstance(this);
        }
        if (this.pingController == null) {
            this.pingController = new ServiceScheduler(this, this.prefs);
        }
        return this.pingController;
    }

    /**
     * Looks up the region for a two-letter country code without regard to case. countryIso must
     * not be null.
     */
    public String getCountryRegion(String countryIso) {
        Map<String, String> map = this.countryRegions;
        if (map == null) {
            this.countryRegions = new HashMap();
        }
        // The table is parsed only while the map is empty. Entries are CC#RR pairs joined by @.
        // Some countries appear twice, and since put overwrites, the later pair wins: AM#AS
        // followed by AM#EU leaves AM mapped to EU.
        if (this.countryRegions.isEmpty()) {
            for (String data : "AD#EU@AE#ME@AF#ME@AG#NA@AI#NA@AL#EU@AM#AS@AM#EU@AN#NA@AO#AF@AQ#AN@AR#SA@AS#OC@AT#EU@AU#OC@AW#NA@AX#EU@AZ#EU@AZ#AS@BA#EU@BB#NA@BD#AS@BE#EU@BF#AF@BG#EU@BH#ME@BI#AF@BJ#AF@BL#NA@BM#NA@BN#AS@BO#SA@BQ#NA@BR#SA@BS#NA@BT#AS@BV#AN@BW#AF@BY#EU@BZ#NA@CA#NA@CC#AS@CD#AF@CF#AF@CG#AF@CH#EU@CI#AF@CK#OC@CL#SA@CM#AF@CN#AS@CO#SA@CR#NA@CU#NA@CV#AF@CW#NA@CX#AS@CY#EU@CY#AS@CZ#EU@DE#EU@DJ#AF@DK#EU@DM#NA@DO#NA@DZ#AF@EC#SA@EE#EU@EG#AF@EH#AF@ER#AF@ES#EU@ET#AF@FI#EU@FJ#OC@FK#SA@FM#OC@FO#EU@FR#EU@GA#AF@GB#EU@GD#NA@GE#EU@GE#AS@GF#SA@GG#EU@GH#AF@GI#EU@GL#NA@GM#AF@GN#AF@GP#NA@GQ#AF@GR#EU@GS#AN@GT#NA@GU#OC@GW#AF@GY#SA@HK#AS@HM#AN@HN#NA@HR#EU@HT#NA@HU#EU@ID#AS@IE#EU@IL#AS@IM#EU@IN#AS@IO#AS@IQ#ME@IR#AS@IS#EU@IT#EU@JE#EU@JM#NA@JO#AS@JP#KJ@KE#AF@KG#AS@KH#AS@KI#OC@KM#AF@KN#NA@KP#AS@KR#KJ@KW#ME@KY#NA@KZ#EU@KZ#AS@LA#AS@LB#AS@LC#NA@LI#EU@LK#AS@LR#AF@LS#AF@LT#EU@LU#EU@LV#EU@LY#AF@MA#AF@MC#EU@MD#EU@ME#EU@MF#NA@MG#AF@MH#OC@MK#EU@ML#AF@MM#AS@MN#AS@MO#AS@MP#OC@MQ#NA@MR#AF@MS#NA@MT#EU@MU#AF@MV#AS@MW#AF@MX#NA@MY#AS@MZ#AF@NA#AF@NC#OC@NE#AF@NF#OC@NG#AF@NI#NA@NL#EU@NO#EU@NP#AS@NR#OC@NU#OC@NZ#OC@OM#ME@PA#NA@PE#SA@PF#OC@PG#OC@PH#AS@PK#AS@PL#EU@PM#NA@PN#OC@PR#NA@PS#AS@PT#EU@PW#OC@PY#SA@QA#ME@RE#AF@RO#EU@RS#EU@RU#EU@RU#AS@RW#AF@SA#ME@SB#OC@SC#AF@SD#AF@SE#EU@SG#AS@SH#AF@SI#EU@SJ#EU@SK#EU@SL#AF@SM#EU@SN#AF@SO#AF@SR#SA@SS#AF@ST#AF@SV#NA@SX#NA@SY#AS@SZ#AF@TC#NA@TD#AF@TF#AN@TG#AF@TH#AS@TJ#AS@TK#OC@TL#AS@TM#AS@TN#AF@TO#OC@TR#EU@TR#AS@TT#NA@TV#OC@TW#AS@TZ#AF@UA#EU@UG#AF@UM#OC@UM#NA@US#NA@UY#SA@UZ#AS@VA#EU@VC#NA@VE#SA@VG#NA@VI#NA@VN#AS@VU#OC@WF#OC@WS#OC@XD#AS@XE#AS@XS#AS@XX#OC@YE#AS@YT#AF@ZA#AF@ZM#AF@ZW#AF".split("@")) {
                if (!(data == null || data.isEmpty())) {
                    String[] cr = data.split("#");
                    // Skips any pair whose country code or region is empty.
                    if (!(cr[0] == null || cr[0].isEmpty() || cr[1] == null || cr[1].isEmpty())) {
                        this.countryRegions.put(cr[0], cr[1]);
                    }
                }
            }
        }
        String res = this.countryRegions.get(countryIso.toUpperCase());
        // Codes that are not in the table, or that map to an empty region, give "WO".
        return (res == null || res.isEmpty()) ? "WO" : res;
    }

    public AppSettings getPrefs() {
        if (this.prefs == null) {
            this.prefs = AppSettings.getInstance(this);
        }
        return this.prefs;
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first. Each application start then builds fresh settings and a new
        // scheduler, replacing anything a getter created earlier.
        super.onCreate();
        this.prefs = AppSettings.getInstance(this);
        this.pingController = new ServiceScheduler(this, this.prefs);
    }
}
