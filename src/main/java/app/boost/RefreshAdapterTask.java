package app.boost;

import com.velnotec.pingbooster.MainActivity;

public class RefreshAdapterTask implements Runnable {

    public final MainActivity.RamBoosterFragment.DnsLoadTask host;


    public RefreshAdapterTask(MainActivity.RamBoosterFragment.DnsLoadTask res) {
        host = res;

    }

    @Override
    public void run() {
        // Replaces the list's adapter with a new one built over the task's current server list.
        host.fragment.list.setAdapter(new GameListAdapter((MainActivity)
                host.fragment.getActivity(), host.fragment, host.servers));
    }
}
