/*
 * Shows the app whitelist screen: a toolbar with an up arrow above a WhitelistFragment laid out as
 * a single column. It implements the fragment's listener interface, which the fragment's onAttach
 * requires, with an empty body.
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

public class WhitelistActivity extends AppCompatActivity
        implements WhitelistFragment.OnListFragmentInteractionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whitelist_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        AppUtils.setToolbarTypeface(toolbar, ResourcesCompat.getFont(this, R.font.roboto1));
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a first launch, because after recreation the fragment manager restores the
        // fragment together with its arguments.
        if (savedInstanceState == null) {
            int mColumnCount = 1;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new WhitelistFragment();
            Bundle args = new Bundle();
            // A column count of 1 makes the fragment use a vertical list rather than a grid.
            args.putInt("column-count", mColumnCount);
            fragment.setArguments(args);
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onListFragmentInteraction(WhitelistEntry item) {

    }

    /**
     * Finishes on the up arrow and reports every item as handled by returning true.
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
