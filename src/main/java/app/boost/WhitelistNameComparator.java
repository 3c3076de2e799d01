/*
 * Sorts whitelist entries by label with String.compareTo, so uppercase letters sort before
 * lowercase and equal labels compare as equal.
 */
package app.boost;

import com.velnotec.pingbooster.WhitelistFragment;

import java.util.Comparator;

public class WhitelistNameComparator implements Comparator<WhitelistEntry> {

    @Override
    public int compare(WhitelistEntry a, WhitelistEntry b) {
        return a.label.compareTo(b.label);
    }

    public WhitelistNameComparator(WhitelistFragment whitelistFragment) {
    }
}
