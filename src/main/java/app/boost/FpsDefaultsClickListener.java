package app.boost;

import android.content.DialogInterface;

import com.velnotec.pingbooster.MainActivity;
import com.velnotec.pingbooster.R;

public class FpsDefaultsClickListener implements DialogInterface.OnClickListener {

    public final MainActivity.RamBoosterFragment fragment;

    /**
     * Instantiates a new Fps defaults click listener.
     *
     * @param mainActivityFragment the main activity fragment
     */
    public FpsDefaultsClickListener(MainActivity.RamBoosterFragment mainActivityFragment) {
        fragment = mainActivityFragment;
    }

    /**
     * The button index is ignored. Fixed default position, size, color and region are saved before
     * the overlay is enabled and the ping overlay started.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // save the default fps overlay settings
        MainActivity.RamBoosterFragment.saveFpsSettings(fragment,
                R.id.rb_fps_pos_top_right,
                R.id.rb_fps_size_small, R.id.rb_fps_color_white, R.id.rb_fps_region_show);

        // enable the overlay
        ((BoostApplication) fragment.getActivity().getApplication()).getPrefs()
                .setFpsOverlayEnabled(true);
        ((BoostApplication) fragment.getActivity().getApplication()).
                getPingController().toggleFloatingPing();
    }
}
