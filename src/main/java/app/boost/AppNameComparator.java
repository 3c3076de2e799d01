package app.boost;

import java.util.Comparator;

/**
 * Plain String.compareTo, so uppercase labels sort before lowercase ones.
 */
public class AppNameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        WhitelistEntry a = (WhitelistEntry) o1;
        WhitelistEntry b = (WhitelistEntry) o2;
        return a.label.compareTo(b.label);
    }

    public AppNameComparator(WhitelistListFragment listFragment) {
    }
}
