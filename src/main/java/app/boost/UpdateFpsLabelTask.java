/*
 * Shows the selected DNS host name and its ip and unit, joined by " | ", in the fragment's two
 * labels; with no selection the labels stay unchanged.
 */
package app.boost;

import com.velnotec.pingbooster.MainActivity;

public class UpdateFpsLabelTask implements Runnable {

    public final MainActivity.RamBoosterFragment fragment;

    public UpdateFpsLabelTask(MainActivity.RamBoosterFragment clientFragment) {
        fragment = clientFragment;
    }

    @Override
    public void run() {
        if (fragment.selectedDns != null) {
            fragment.dnsNameText.setText(fragment.selectedDns.hostName);
            fragment.dnsIpText.setText(fragment.selectedDns.ip + " | " + fragment.selectedDns.unit);
        }
    }
}
