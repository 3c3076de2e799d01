/*
 * Shows a WhitelistListFragment in a single column below a toolbar that has a back arrow, and
 * closes the screen when that arrow is pressed. The fragment's item-selection callback is received
 * here but does nothing.
 */
package com.velnotec.pingbooster;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;

import app.boost.WhitelistEntry;
import app.boost.WhitelistListFragment;

public class AddGameActivity extends AppCompatActivity implements WhitelistListFragment.OnAppInteractionListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_game_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        Typeface typeface = ResourcesCompat.getFont(this, R.font.roboto1);
        AppUtils.setToolbarTypeface(toolbar, typeface);
        // getSupportActionBar on the next line returns this toolbar only because it was installed
        // here first.
        getDelegate().setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the existing one, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fg = new WhitelistListFragment();
            Bundle bundle = new Bundle();
            // The fragment gets a column count of 1 under the "column-count" key.
            bundle.putInt("column-count", 1);
            fg.setArguments(bundle);
            ft.replace(R.id.container, fg);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // True is returned for every item, not only home, so no menu item reaches any other
        // handler.
        return true;
    }

    @Override
    public void onItemSelected(WhitelistEntry item) {

    }
}
