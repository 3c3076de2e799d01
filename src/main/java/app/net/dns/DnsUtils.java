/*
 * Reads the DNS servers of the device's active network from its LinkProperties and returns them as
 * address strings. The result is an empty array below API 23 or when there is no active network or
 * no link properties.
 */
package app.net.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import java.net.InetAddress;
import java.util.List;

public class DnsUtils {

    /**
     * The host addresses of the active network's DNS servers; empty when there are none.
     */
    public static String[] getCurrentDnsServers(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API 23, so older devices stop here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[0];
        }
        Network network = manager.getActiveNetwork();
        // A null network short-circuits, so getLinkProperties is never passed null.
        LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
        if (properties == null) {
            return new String[0];
        }
        List<InetAddress> servers = properties.getDnsServers();
        String[] addresses = new String[servers.size()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = servers.get(i).getHostAddress();
        }
        return addresses;
    }
}
