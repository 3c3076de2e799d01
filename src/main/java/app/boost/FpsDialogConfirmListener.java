/*
 * Reads the four choices from the dialog's radio groups, saves them through the fragment, then
 * sets the FPS overlay flag and toggles the floating ping.
 */
package app.boost;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import com.velnotec.pingbooster.MainActivity;
import com.velnotec.pingbooster.R;

public class FpsDialogConfirmListener implements DialogInterface.OnClickListener {

    public final MainActivity.RamBoosterFragment fragment;
    /**
     * The dialog's content view; each radio group is looked up in it when the button is clicked,
     * so it must hold all four groups.
     */
    public final View view;

    /**
     * Instantiates a new Fps dialog confirm listener.
     *
     * @param mainActivityFragment the main activity fragment
     * @param viewHost           the view host
     */
    public FpsDialogConfirmListener(MainActivity.RamBoosterFragment mainActivityFragment, View viewHost) {
        fragment = mainActivityFragment;
        view = viewHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A group with no checked button gives -1 as its id, and that value is passed on as is.
        RadioGroup radioGroup = view.findViewById(R.id.rg_fps_pos);
        // Ids go in position, size, color, region order, the same order the defaults listener
        // uses. They are saved before the overlay is enabled.
        MainActivity.RamBoosterFragment.saveFpsSettings(fragment,

                radioGroup.getCheckedRadioButtonId(),
                ((RadioGroup) view.findViewById(R.id.rg_fps_size)).getCheckedRadioButtonId(),
                ((RadioGroup) view.findViewById(R.id.rg_fps_color)).getCheckedRadioButtonId(),
                ((RadioGroup) view.findViewById(R.id.rg_fps_region)).getCheckedRadioButtonId()

        );

        // enable the overlay
        ((BoostApplication) fragment.getActivity().getApplication()).getPrefs().setFpsOverlayEnabled(true);

        ((BoostApplication) fragment.getActivity().getApplication()).getPingController()
                .toggleFloatingPing();
    }
}
