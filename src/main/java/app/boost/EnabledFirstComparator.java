package app.boost;

import java.util.Comparator;

public class EnabledFirstComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        WhitelistEntry a = (WhitelistEntry) o1;
        WhitelistEntry b = (WhitelistEntry) o2;
        // Enabled entries sort first; equal flags return 0 so a stable sort keeps earlier order.
        return a.boostEnabled && !b.boostEnabled ? -1 :
             !a.boostEnabled && b.boostEnabled ? 1 : 0;
    }

    public EnabledFirstComparator(WhitelistListFragment listFragment) {
    }
}
