package app.boost;

import java.util.Comparator;

/**
 * Plain String.compareTo, so uppercase labels sort before lowercase ones.
 */
public class AppNameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        AppEntry a = (AppEntry) o1;
        AppEntry b = (AppEntry) o2;
        return a.label.compareTo(b.label);
    }

    public AppNameComparator(WhitelistListFragment listFragment) {
    }
}
