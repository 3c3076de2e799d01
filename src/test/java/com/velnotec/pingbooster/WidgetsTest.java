/*
 * Checks two widgets. ClearAutoCompleteTextView shows its clear icon as the right compound
 * drawable only while focused with text, and a touch release at its right edge empties the field.
 * A ClickPreference attached to a screen must not route clicks to the manager's dialog listener.
 */
package com.velnotec.pingbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.velnotec.daedalus.widget.ClearAutoCompleteTextView;
import com.velnotec.daedalus.widget.ClickPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WidgetsTest extends AppTest {

    @Test
    public void clearIconShowsWhileFocusedWithTextAndEmptiesTheField() {
        // A set-up activity hosts the field so it can take focus.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearAutoCompleteTextView field = new ClearAutoCompleteTextView(activity, null);
        activity.setContentView(field);
        field.setText("1.1.1.1");
        // Index 2 of getCompoundDrawables is the right drawable; with text but no focus it stays
        // empty.
        assertNull(field.getCompoundDrawables()[2]);
        field.requestFocus();
        assertSame(field.clearIcon, field.getCompoundDrawables()[2]);
        field.setText("");
        assertNull(field.getCompoundDrawables()[2]);
        // Text is restored so the clear touch below has something to remove.
        field.setText("8.8.8.8");

        // Gives the field a 500-pixel width; x = 495 then falls within the right edge where the
        // icon sits, while an unlaid-out field has zero width.
        field.layout(0, 0, 500, 100);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent, so the widget clears on release alone.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 495, 50, 0));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void clickPreferenceOpensNoListDialog() {
        PreferenceManager manager = new PreferenceManager(app);
        PreferenceScreen screen = manager.createPreferenceScreen(app);
        ClickPreference preference = new ClickPreference(app);
        screen.addPreference(preference);
        // An array, so the listener lambda can write the flag.
        boolean[] shown = {false};
        // In androidx, a dialog preference's click reaches this listener, so it staying false
        // shows no dialog was requested.
        manager.setOnDisplayPreferenceDialogListener(p -> shown[0] = true);
        preference.performClick();
        assertFalse(shown[0]);
    }
}
