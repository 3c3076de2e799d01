package app.boost;

import com.velnotec.pingbooster.WhitelistFragment;

import java.util.Comparator;

public class SelectedFirstComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        WhitelistEntry a = (WhitelistEntry) o1;
        WhitelistEntry b = (WhitelistEntry) o2;
        // Whitelisted entries first; equal flags return 0 so a stable sort keeps the earlier
        // order.
        return a.whitelisted && !b.whitelisted ? -1 :
             !a.whitelisted && b.whitelisted ? 1 : 0;
    }

    public SelectedFirstComparator(WhitelistFragment whitelistFragment) {
    }
}
