/*
 * Puts whitelisted entries before the rest and reports all other pairs as equal, so under a stable
 * sort each group keeps its earlier order.
 */
package app.boost;

import com.velnotec.pingbooster.WhitelistFragment;

import java.util.Comparator;

public class SelectedFirstComparator implements Comparator<WhitelistEntry> {

    @Override
    public int compare(WhitelistEntry a, WhitelistEntry b) {
        return a.whitelisted && !b.whitelisted ? -1 :
             !a.whitelisted && b.whitelisted ? 1 : 0;
    }

    public SelectedFirstComparator(WhitelistFragment whitelistFragment) {
    }
}
