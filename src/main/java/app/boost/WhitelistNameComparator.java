package app.boost;

import com.velnotec.pingbooster.WhitelistFragment;

import java.util.Comparator;

public class WhitelistNameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        AppEntry a = (AppEntry) o1;
        AppEntry b = (AppEntry) o2;
        // Orders by label with String.compareTo, so uppercase sorts before lowercase.
        return a.label.compareTo(b.label);
    }

    public WhitelistNameComparator(WhitelistFragment whitelistFragment) {
    }
}
