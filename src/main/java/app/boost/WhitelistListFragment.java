/*
 * Shows the installed non-system apps other than this one in a RecyclerView, each with its label,
 * icon, and whitelist and boost flags from AppSettings. onCreateView sets up a list or grid and
 * starts LoadAppsTask. The task shows a progress dialog, builds and sorts the entries off the main
 * thread, hands them to AdapterUpdateRunnable on the UI thread, and dismisses the dialog when
 * done. The host activity must implement OnAppInteractionListener, which onAttach requires and
 * onDetach clears.
 */
package app.boost;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.velnotec.pingbooster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the {@link OnAppInteractionListener}
 * interface.
 */
public class WhitelistListFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * 1 or less gives a vertical list; more gives a grid with that many columns.
     */
    public int mColumnCount = 1;
    public OnAppInteractionListener mListener;

    public View rootView;
    public RecyclerView recyclerView;
    public LoadAppsTask loadAppsTask;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WhitelistListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which still yields the vertical list.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // A load still running is cancelled, so onPostExecute won't run: its dialog goes here.
        if (loadAppsTask != null && loadAppsTask.cancel(true) && loadAppsTask.progressDialog != null) {
            loadAppsTask.progressDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that doesn't implement the listener makes attachment throw a RuntimeException.
        if (context instanceof OnAppInteractionListener) {
            mListener = (OnAppInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // If the inflated root is not a RecyclerView, no layout manager is set and no loading
        // starts.
        rootView = inflater.inflate(R.layout.fragment_whitelist_list, container, false);

        // Set the adapter
        if (rootView instanceof RecyclerView) {
            Context context = rootView.getContext();
            recyclerView = (RecyclerView) rootView;
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }


                try {

                    // A fresh task is made for each view creation, since an AsyncTask can execute
                    // only once.
                    loadAppsTask = new LoadAppsTask();
                    loadAppsTask.execute();
                    } catch (Exception e) {
                            e.printStackTrace();
                    }


        }

        return rootView;
    }

    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        // Enclosing fragment, read by AdapterUpdateRunnable
        final WhitelistListFragment outer = WhitelistListFragment.this;

        public ArrayList<WhitelistEntry> apps = new ArrayList<>();
        public android.app.ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new android.app.ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading_apps_));
            // Neither back nor outside taps close the dialog, so it stays until onPostExecute or
            // onDetach dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog is not shown while the activity is finishing, and any error from show is
            // ignored.
            if (!getActivity().isFinishing()) {
                try {
                    progressDialog.show();
                } catch (Exception ignored) {}
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // apps is replaced by loadApps' result, so the clear matters only when loading throws.
            // Every Throwable here is swallowed; then no adapter is set, but onPostExecute still
            // closes the dialog.
            apps.clear();
            try {
                apps = loadApps();
                try {
                    // RecyclerView may only be touched on the UI thread, so the adapter is set by
                    // posting AdapterUpdateRunnable rather than from this background thread.
                    getActivity().runOnUiThread(new AdapterUpdateRunnable(LoadAppsTask.this));
                } catch (Throwable ignored) {}
            } catch (Throwable ignored) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (Throwable ignored) {}
        }
    }

    private ArrayList<WhitelistEntry> loadApps() {
        ArrayList<WhitelistEntry> apps = new ArrayList<>();
        List<PackageInfo> packageInfoList = getActivity().getPackageManager().getInstalledPackages(0);

        for (int n = 0; n < packageInfoList.size(); n++) {
            // A package that throws anywhere in this block is left out instead of ending the scan.
            try {
                PackageInfo packageInfo = packageInfoList.get(n);
                // Skips this app itself and, via AppUtils.isSystemApp, system packages.
                if (!packageInfo.packageName.equals(getActivity().getPackageName())) {
                    if (!AppUtils.isSystemApp(packageInfo)) {
                        String label = packageInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
                        String packageName = packageInfo.packageName;
                        Drawable icon;
                        try {
                            // Falls back to the platform's default app icon when the icon can't be
                            // loaded.
                            icon = packageInfo.applicationInfo.loadIcon(getActivity().getPackageManager());
                        } catch (Throwable ex) {
                            icon = getActivity().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                        }
                        // Both flags are looked up per package in AppSettings; the argument after
                        // whitelisted is always false here.
                        boolean whitelisted = ((BoostApplication) getActivity().getApplication()).getPrefs().isPackageWhitelisted(packageName),
                                boostEnabled = ((BoostApplication) getActivity().getApplication()).getPrefs().isPackageEnabled(packageName);
                        WhitelistEntry entry = new WhitelistEntry(getActivity(), packageName,
                                label, icon, whitelisted,
                                false, boostEnabled);
                        apps.add(entry);
                    }
                }
            } catch (Throwable ignored) {}
        }

        try {
            // Collections.sort is stable, so sorting by label and then enabled-first gives
            // boost-enabled apps in label order, followed by the rest in label order. A sort error
            // is ignored, leaving whatever order the list then has.
            Collections.sort(apps, new AppNameComparator(this));
            Collections.sort(apps, new EnabledFirstComparator(this));
        } catch (Throwable ignored) {}

        return apps;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnAppInteractionListener {
        void onItemSelected(WhitelistEntry item);
    }
}
