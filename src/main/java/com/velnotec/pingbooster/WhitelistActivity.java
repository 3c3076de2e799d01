package com.velnotec.pingbooster;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import d.b.c.l;
import d.h.c.b.g_2;
import d.l.b.a0;
import d.l.b.r;
import d.s.m;

import app.boost.WhitelistEntry;

/**
 * Hosts WhitelistFragment, which throws when it is attached unless its host implements
 * OnListFragmentInteractionListener.
 */
public class WhitelistActivity extends l
        implements WhitelistFragment.OnListFragmentInteractionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whitelist_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        m.d(toolbar, g_2.c(this, R.font.roboto1));
        s().y(toolbar);
        t().m(true);

        // The fragment is added only on first creation, so recreation does not stack a second
        // copy.
        if (savedInstanceState == null) {
            // A column count of 1 gives a single linear list.
            int mColumnCount = 1;
            r fragmentManager = o();
            a0 transaction = new d.l.b.a(fragmentManager);
            Fragment fragment = new WhitelistFragment();
            Bundle args = new Bundle();
            args.putInt("column-count", mColumnCount);
            fragment.p0(args);
            transaction.g(R.id.container, fragment);
            transaction.d();
        }
    }

    @Override
    public void onListFragmentInteraction(WhitelistEntry item) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
