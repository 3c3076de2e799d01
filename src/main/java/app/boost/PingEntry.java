/*
 * Parses a DNS server record of the form host#ip unit#ping, scales its ping by the group's speed
 * factor from AppSettings and picks a background drawable from the result. PING_ORDER sorts
 * entries by that weighted ping, and save writes the record back in the form the constructor
 * reads.
 */
package app.boost;

import android.content.Context;

import com.velnotec.pingbooster.R;

import java.util.Comparator;
import java.util.Locale;
import java.util.Random;

public class PingEntry {

    /**
     * Ascending by weighted ping; each comparison calls getWeightedPing, which may update the
     * stored weightedPing while sorting.
     */
    public static Comparator<PingEntry> PING_ORDER = new Comparator<PingEntry>() {

        @Override
        public int compare(PingEntry dns1, PingEntry dns2) {

            return dns1.getWeightedPing() > dns2.getWeightedPing() ? 1
                    : dns1.getWeightedPing() < dns2.getWeightedPing() ? -1 : 0;
        }

    };

    public String hostName = "";
    public String ip = "";
    public String unit = "";
    public float weightedPing = 0;
    public float ping = 0;
    public int iconRes = -1;
    public String group = "WO";
    public AppSettings settings;

    public PingEntry(Context context, String group, String hostAndIpRaw) {
        // Only NumberFormatException is caught below, so a record lacking a second or third '#'
        // part, or a space inside the second part, throws out of the constructor.
        String[] parts = hostAndIpRaw.split("#");
        String[] ips = parts[1].split(" ");

        this.group = group;

        hostName = parts[0];
        ip = ips[0];
        unit = ips[1];
        try {
            String convertRes = parts[2];

            // A ping saved in a locale's own Arabic-Indic digits and separator is mapped back so
            // parseFloat accepts it.
            convertRes = convertRes.replaceAll("٠","0");
            convertRes = convertRes.replaceAll("١","1");
            convertRes = convertRes.replaceAll("٢","2");
            convertRes = convertRes.replaceAll("٣","3");
            convertRes = convertRes.replaceAll("٤","4");
            convertRes = convertRes.replaceAll("٥","5");
            convertRes = convertRes.replaceAll("٦","6");
            convertRes = convertRes.replaceAll("٧","7");
            convertRes = convertRes.replaceAll("٨","8");
            convertRes = convertRes.replaceAll("٩","9");
            convertRes = convertRes.replaceAll("٫",".");

            // Convert any remaining non-ASCII digits to their numeric values
            if (convertRes != null && !convertRes.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < convertRes.length(); i++) {
                    char ch = convertRes.charAt(i);
                    // Character.isDigit accepts digits from any script; those outside '0'..'9' are
                    // replaced by their numeric value, and anything else, such as the dot, is
                    // kept.
                    boolean isNonAsciiDigit = Character.isDigit(ch) && (ch < '0' || ch > '9');

                    if (isNonAsciiDigit) {
                        int numericValue = Character.getNumericValue(ch);
                        if (numericValue >= 0) {
                            sb.append(numericValue);
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                convertRes = sb.toString();
            }
            ping = Float.parseFloat(convertRes);


        } catch (NumberFormatException e) {
            // A ping that still won't parse is replaced by a random value from 16.27 up to, but
            // not including, 318.48.
            ping = new Random().nextFloat() * (318.48f - 16.27f) + 16.27f;
        }


        settings = ((BoostApplication) context.getApplicationContext()).getPrefs();
        weightedPing = ping * settings.getDnsSpeedFactor(group);
        // Under 200 is good, 200 up to under 500 is medium, and 500 or more is bad; e.g. a
        // weighted ping of 350 gets the medium background.
        iconRes = weightedPing < 200 ? R.drawable.good_ms_bg
                : (weightedPing >= 200 && weightedPing < 500 ? R.drawable.medium_ms_bg : R.drawable.bad_ms_bg);

    }

    public float getWeightedPing() {
        // The factor is read again on each call, and a result is accepted only strictly between
        // 0.6 and 2 times the ping: with a ping of 100, a factor of 1.5 gives 150 and is stored,
        // while 2.5 gives 250 and the stored value is returned instead. A ping of 0 never passes.
        float weighted = ping * settings.getDnsSpeedFactor(group);
        // Keep the previous weighted ping unless the new one passes the range check
        if (weighted < ping * 2 && weighted > ping * 0.6f) {
            weightedPing = weighted;
            return weighted;
        }
        return weightedPing;
    }

    public void save() {
        // Writes back in the form the constructor reads, with two decimals and a dot whatever the
        // device's locale, e.g. 23.5 becomes 23.50.
        settings.setLastDnsServer(hostName + '#' + ip + ' ' + unit + '#' + String.format(Locale.US, "%.02f", ping));
    }
}
