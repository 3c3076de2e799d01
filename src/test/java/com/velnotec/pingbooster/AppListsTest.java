/*
 * Checks the two app-picker screens that list installed packages: the game list of AddGameActivity
 * and the whitelist of WhitelistActivity. Each test seeds flags in AppSettings.prefs and builds
 * the activity. It then reads rows from the RecyclerView held by the container fragment, clicks a
 * row's button and checks the flag that click flips through the app's settings.
 */
package com.velnotec.pingbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.boost.AppSettings;

public class AppListsTest extends AppTest {

    /**
     * Runs after AppTest's setup, so the fresh application's package manager gets three labelled
     * packages. They are installed out of name order so that sorting by label is really exercised.
     */
    @Before
    public void installApps() {
        install("com.game.zeta", "Zeta");
        install("com.game.alpha", "Alpha");
        install("com.game.mid", "Mid");
    }

    /**
     * Builds a minimal PackageInfo whose non-localized label is the text a row's name view is
     * expected to show.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Works only for positions the RecyclerView has already bound; an unbound position gives a
     * null holder and this throws.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(androidx.fragment.app.FragmentActivity activity) {
        // Lets posted main-thread work, such as filling the list, finish before the fragment's
        // view is read.
        idle();
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void addGamesListsAddedFirstThenByNameAndFlipsLaunchBoost() {
        // Zeta is pre-added, so it sorts ahead of Alpha and Mid although it is last by name, and
        // its button reads Remove.
        AppSettings.prefs.edit().putBoolean("KEY_PACKAadME858com.game.zeta", true).commit();
        RecyclerView list = list(Robolectric.buildActivity(AddGameActivity.class).setup().get());
        assertEquals("Zeta", text(list, 0, R.id.appNameView));
        assertEquals("Remove", text(list, 0, R.id.buttonView));
        assertEquals("Alpha", text(list, 1, R.id.appNameView));
        assertEquals("Mid", text(list, 2, R.id.appNameView));

        View add = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buttonView);
        // Adding Alpha must store its flag, flip the button text, update the status line and mark
        // the main screen for a rescan.
        add.performClick();
        assertTrue(app.getPrefs().isPackageEnabled("com.game.alpha"));
        assertEquals("Remove", ((Button) add).getText().toString());
        assertEquals(app.getString(R.string.present_in_game_list), text(list, 1, R.id.statusView));
        assertTrue(MainActivity.RamBoosterFragment.rescanPending);
    }

    @Test
    public void loadingTheListCountsNoGameAgain() {
        // Two games are pre-added with a stored count of 2; loading the list must leave that count
        // at 2 rather than counting the pre-added games again.
        AppSettings.prefs.edit().putBoolean("KEY_PACKAadME858com.game.zeta", true)
                .putBoolean("KEY_PACKAadME858com.game.mid", true)
                .putInt("KEY_NUMBER_OF_GAMES_IN_LAUNCH_BOOST876", 2).commit();
        list(Robolectric.buildActivity(AddGameActivity.class).setup().get());
        assertEquals(2, app.getPrefs().getGamesInLaunchBoostCount());
    }

    @Test
    public void whitelistListsWhitelistedFirstAndFlipsTheFlag() {
        // Mid is pre-whitelisted and so heads the list with the whitelisted status.
        AppSettings.prefs.edit().putBoolean("KEY_PACK34WHITELIST97com.game.mid", true).commit();
        RecyclerView list = list(Robolectric.buildActivity(WhitelistActivity.class).setup().get());
        assertEquals("Mid", text(list, 0, R.id.appNameView));
        assertEquals(app.getString(R.string.whitelisted), text(list, 0, R.id.statusView));

        assertEquals("Alpha", text(list, 1, R.id.appNameView));
        // Clicking the second row adds Alpha; clicking the first row then removes Mid, so one
        // button both sets and clears the flag.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buttonView).performClick();
        assertTrue(app.getPrefs().isPackageWhitelisted("com.game.alpha"));
        assertEquals("Remove", text(list, 1, R.id.buttonView));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonView).performClick();
        assertFalse(app.getPrefs().isPackageWhitelisted("com.game.mid"));
    }
}
