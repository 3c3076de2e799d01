/*
 * Puts entries with boostEnabled before those without and reports every other pair as equal, so a
 * stable sort keeps any earlier order inside each group.
 */
package app.boost;

import java.util.Comparator;

public class EnabledFirstComparator implements Comparator<WhitelistEntry> {

    @Override
    public int compare(WhitelistEntry a, WhitelistEntry b) {
        return a.boostEnabled && !b.boostEnabled ? -1 :
             !a.boostEnabled && b.boostEnabled ? 1 : 0;
    }

    public EnabledFirstComparator(WhitelistListFragment listFragment) {
    }
}
