/*
 * Runs on the UI thread for a WhitelistListFragment.LoadAppsTask. It gives that fragment's
 * RecyclerView a new AppListAdapter over the loaded apps and the fragment's current listener.
 */
package app.boost;

public class AdapterUpdateRunnable implements Runnable {

    public final WhitelistListFragment.LoadAppsTask task;
    public AdapterUpdateRunnable(WhitelistListFragment.LoadAppsTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        task.outer.recyclerView.setAdapter(new AppListAdapter(task.apps,
                task.outer.mListener));
    }
}
