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
 * Hosts MainActivity.AutomaticFragment below a custom toolbar. The listener method is left empty.
 */
public class SettingsActivity extends l
        implements WhitelistFragment.OnListFragmentInteractionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        m.d(toolbar, g_2.c(this, R.font.roboto1));
        s().y(toolbar);
        t().m(true);

        // The fragment is added only on first creation. On recreation the saved state restores it,
        // so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            r fragmentManager = o();
            a0 transaction = new d.l.b.a(fragmentManager);
            Fragment fragment = new MainActivity.AutomaticFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", 1);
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
        // Every menu item counts as handled. Only the home button closes the activity.
        return true;
    }
}
