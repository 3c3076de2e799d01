/*
 * Orders whitelist entries by label using String.compareTo, so ordering is case-sensitive: "Zoom"
 * sorts before "app".
 */
package app.boost;

import java.util.Comparator;

public class AppNameComparator implements Comparator<WhitelistEntry> {

    @Override
    public int compare(WhitelistEntry a, WhitelistEntry b) {
        return a.label.compareTo(b.label);
    }

    public AppNameComparator(WhitelistListFragment listFragment) {
    }
}
