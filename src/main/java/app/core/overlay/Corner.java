package app.core.overlay;

import android.view.Gravity;

/**
 * Screen corner of the ping overlay, with the window gravity that places it there.
 */
public enum Corner {
    TOP_RIGHT(Gravity.TOP | Gravity.END),
    BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.END),
    TOP_LEFT(Gravity.TOP | Gravity.START),
    BOTTOM_LEFT(Gravity.BOTTOM | Gravity.START);

    public final int gravity;

    Corner(int gravity) {
        this.gravity = gravity;
    }
}
