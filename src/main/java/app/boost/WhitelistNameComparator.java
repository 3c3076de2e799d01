package app.boost;

import com.velnotec.pingbooster.WhitelistFragment;

import java.util.Comparator;

public class WhitelistNameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        WhitelistEntry a = (WhitelistEntry) o1;
        WhitelistEntry b = (WhitelistEntry) o2;
        // Orders by label with String.compareTo, so uppercase sorts before lowercase.
        return a.label.compareTo(b.label);
    }

    public WhitelistNameComparator(WhitelistFragment whitelistFragment) {
    }
}
