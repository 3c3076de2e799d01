/*
 * Lists installed apps in a RecyclerView with their name, icon and stored whitelist and enabled
 * state. onCreateView starts LoadAppsTask, which shows a progress dialog, builds the list through
 * loadInstalledApps on a background thread, hands itself to WhitelistAdapterRunnable on the UI
 * thread and dismisses the dialog when done. The host activity is held as listener from onAttach
 * until onDetach, and onDetach cancels a load that is still running.
 */
package com.velnotec.pingbooster;

import android.app.ProgressDialog;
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

import app.boost.WhitelistNameComparator;
import app.boost.SelectedFirstComparator;
import app.boost.WhitelistAdapterRunnable;
import app.boost.WhitelistEntry;
import app.boost.BoostApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class WhitelistFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Read from the column-count argument; 1 or less gives a vertical list, larger values give a
     * grid with that many columns.
     */
    public int columnCount = 1;
    public OnListFragmentInteractionListener listener;
    public View rootView;
    public RecyclerView recyclerView;
    /**
     * Kept so that onDetach can cancel the load and dismiss its dialog.
     */
    public LoadAppsTask loadAppsTask;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WhitelistFragment() {
    }

    /**
     * Builds one WhitelistEntry per installed package, skipping this app, Google Play services and
     * Chrome. A package whose label or settings lookup throws is dropped silently, and an icon
     * that fails to load falls back to the system default app icon. Each lookup goes through
     * getActivity, so the fragment must still be attached. The list is sorted by name and then by
     * SelectedFirstComparator; Collections.sort is stable, so entries that the second comparator
     * ranks equal keep their name order.
     */
    public static ArrayList loadInstalledApps(WhitelistFragment fragment) {
        ArrayList<WhitelistEntry> selectedWhitelist = new ArrayList<>();
        // Flag 0 requests only the basic package data, which includes the applicationInfo used for
        // the label and the icon.
        List<PackageInfo> packages = fragment.getActivity().getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            try {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals(fragment.getActivity().getPackageName())
                        || packageInfo.packageName.equals("com.google.android.gms")
                        || packageInfo.packageName.equals("com.android.chrome")
                        ) {
                    continue;
                }
                String appName = packageInfo.applicationInfo.loadLabel(fragment.getActivity().getPackageManager()).toString();
                String packageName = packageInfo.packageName;
                Drawable appIcon;
                try {
                    appIcon = packageInfo.applicationInfo.loadIcon(fragment.getActivity().getPackageManager());
                } catch (Throwable error) {
                    appIcon = fragment.getActivity().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                }
                boolean selected = ((BoostApplication) fragment.getActivity().getApplication()).getPrefs().isPackageWhitelisted(packageName);
                boolean enabled = ((BoostApplication) fragment.getActivity().getApplication()).getPrefs().isPackageEnabled(packageName);
                selectedWhitelist.add(new WhitelistEntry(fragment.getActivity(), packageName, appName, appIcon, selected, AppUtils.isSystemApp(packageInfo), enabled));
            } catch (Throwable er) {
            }
        }
        try {
            Collections.sort(selectedWhitelist, new WhitelistNameComparator(fragment));
            Collections.sort(selectedWhitelist, new SelectedFirstComparator(fragment));
        } catch (Throwable er) {
        }
        return selectedWhitelist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt returns 0 when the arguments lack this key, and onCreateView treats 0 as a
            // single column.
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so that no callbacks reach an activity that is going away.
        listener = null;
        // A load still running is cancelled, so onPostExecute won't run: its dialog goes here.
        if (loadAppsTask != null && loadAppsTask.cancel(true) && loadAppsTask.progressDialog != null) {
            loadAppsTask.progressDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(com.velnotec.pingbooster.R.layout.fragment_whitelist_list, container, false);
        rootView = view;
        // The list loads only when the layout root is a RecyclerView; otherwise the view is
        // returned empty and no task runs.
        if (rootView instanceof RecyclerView) {
            Context context = rootView.getContext();
            recyclerView = (RecyclerView) rootView;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            try {
                loadAppsTask = new LoadAppsTask();
                loadAppsTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rootView;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(WhitelistEntry item);
    }

    /**
     * Loads the app list for this fragment: the dialog is shown on the UI thread before the work
     * starts, the list is built in the background, and WhitelistAdapterRunnable then reads apps
     * through this task.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        // Enclosing fragment, read by WhitelistAdapterRunnable
        public final WhitelistFragment outer = WhitelistFragment.this;

        public ArrayList<WhitelistEntry> apps = new ArrayList<>();
        public ProgressDialog progressDialog;

        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(com.velnotec.pingbooster.R.string.loading_apps_));
            // Back and outside touches cannot close the dialog, so it stays up until the load ends
            // or onDetach dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            // A dialog is not shown for an activity that is finishing, and any failure of show is
            // ignored.
            if (!getActivity().isFinishing()) {
                try {
                    progressDialog.show();
                } catch (Exception ig) {
                }
            }
        }

        public Void doInBackground(Void... voids) {
            // apps is replaced by a new list below; clearing it first leaves it empty if loading
            // throws.
            apps.clear();
            try {
                apps = loadInstalledApps(WhitelistFragment.this);
                // RecyclerView may only be changed on the UI thread, so the adapter step is posted
                // there with this task as the source of the list.
                getActivity().runOnUiThread(new WhitelistAdapterRunnable(this));
            } catch (Throwable ig) {
            }
            return null;
        }

        /**
         * Runs on the UI thread only if the task was not cancelled; the guard covers a dialog
         * whose window is already gone.
         */
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Throwable ig) {
            }
        }
    }
}
