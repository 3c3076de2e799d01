/*
 * Receives system UI visibility changes and ignores them; the host activity is not kept.
 */
package app.boost;

import android.view.View;

import com.velnotec.pingbooster.MainActivity;

public class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public UiVisibilityListener(MainActivity host) {
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // visibility changes are ignored
    }
}
