/*
 * Runs on the UI thread for a WhitelistFragment.LoadAppsTask. It gives that fragment's
 * RecyclerView a WhitelistAdapter over the loaded apps and the fragment's current listener.
 */
package app.boost;

import com.velnotec.pingbooster.WhitelistFragment;

public class WhitelistAdapterRunnable implements Runnable {

    public final WhitelistFragment.LoadAppsTask task;
    public WhitelistAdapterRunnable(WhitelistFragment.LoadAppsTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        task.outer.recyclerView.setAdapter(new WhitelistAdapter(task.apps,
                task.outer.listener));
    }
}
