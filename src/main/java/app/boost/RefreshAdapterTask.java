/*
 * Replaces the fragment's list adapter with a new GameListAdapter built from the load task's
 * servers.
 */
package app.boost;

import com.velnotec.pingbooster.MainActivity;

public class RefreshAdapterTask implements Runnable {

    public final MainActivity.RamBoosterFragment.DnsLoadTask task;


    public RefreshAdapterTask(MainActivity.RamBoosterFragment.DnsLoadTask task) {
        this.task = task;

    }

    @Override
    public void run() {
        // The cast needs the fragment attached to a MainActivity when this runs.
        task.fragment.list.setAdapter(new GameListAdapter((MainActivity)
                task.fragment.getActivity(), task.fragment, task.servers));
    }
}
