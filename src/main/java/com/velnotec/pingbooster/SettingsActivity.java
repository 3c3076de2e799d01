/*
 * Shows the settings screen: a toolbar with an up arrow above a MainActivity.AutomaticFragment
 * placed in the container with section number 1. It implements the whitelist listener with an
 * empty body, which only satisfies the interface.
 */
package com.velnotec.pingbooster;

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

public class SettingsActivity extends AppCompatActivity
        implements WhitelistFragment.OnListFragmentInteractionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        AppUtils.setToolbarTypeface(toolbar, ResourcesCompat.getFont(this, R.font.roboto1));
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a first launch; after recreation the fragment manager restores the fragment, and
        // replacing it again would discard the restored state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new MainActivity.AutomaticFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", 1);
            fragment.setArguments(args);
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onListFragmentInteraction(WhitelistEntry item) {

    }

    /**
     * The up arrow closes this screen; every item, handled or not, returns true, so the menu event
     * counts as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
